/*
 * Shows one house listing, identified by the "houseid" intent extra. onCreate binds the views and
 * starts GetDetailAsy, which fetches a TemplateInfo through HttpApi; on result code "1400" it
 * fills the text fields with setCSHouse, which then fills the picture groups with showPic. The
 * field info holds the fetched listing and is shared by the share handler and both display
 * methods. onClicker routes clicks: edit opens CSInputActivity for a result, share builds text for
 * ShareActivity from info, and delete asks for confirmation before DeleteCSHouseAsy sends the
 * request. A successful edit or any non-null delete response sets RESULT_OK with a "success" extra
 * and closes the page.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solrinor.app.xfb.entity.TemplateInfo;
import solrinor.app.xfb.entity.UpdatePassword;
import solrinor.app.xfb.manager.RemoteImageManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.view.SolvivoDialog;
import solrinor.app.xfb.view.SolvivoTextView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.Map;
import solrinor.app.xfb.activity.ShareActivity;

public class HouseDetailActivity extends BaseActivity {
	/**
	 * Text views filled by setCSHouse. tv_zhankai is the expand/collapse label, and onClicker
	 * reads its current text to decide which way to toggle.
	 */
	private TextView tv_topname1, tv_topname2, tv_totalprice, tv_price,
			tv_salestatus, tv_salepermit, tv_buildarea, tv_usearea, tv_huxing,
			tv_floor, tv_direction,tv_zhankai;
	/**
	 * Custom view whose SetText and SetLines methods are used instead of the plain TextView
	 * setters.
	 */
	private SolvivoTextView tv_describe;
	/**
	 * Picture group containers. showPic sets each one to GONE when its URL field is empty or the
	 * placeholder text. ll_describe is hidden when there is no description, and ll_zhankai is
	 * shown only when the description runs past two lines.
	 */
	private LinearLayout ll_huxingPic, ll_shijingPic, ll_zhoubianPic,
			ll_yangbanPic, ll_describe,ll_zhankai;
	/**
	 * Five image slots per picture group. Entry i of a split URL list goes into slot i+1.
	 */
	private RemoteImageView iv_huxing1, iv_huxing2, iv_huxing3, iv_huxing4,
			iv_huxing5;
	private RemoteImageView iv_shijing1, iv_shijing2, iv_shijing3, iv_shijing4,
			iv_shijing5;
	private RemoteImageView iv_zhoubian1, iv_zhoubian2, iv_zhoubian3,
			iv_zhoubian4, iv_zhoubian5;
	private RemoteImageView iv_yangban1, iv_yangban2, iv_yangban3, iv_yangban4,
			iv_yangban5;
	private Button btn_edit, btn_delete, btn_share;
	/**
	 * Pixel size requested from ImageUtils.getImgPath for every picture, set in initDatas from 200
	 * by 180 dp; at density 2.0 this gives 400 by 360.
	 */
	int imgWidth, imgHeight;
	private DisplayMetrics metrics;
	/**
	 * Wrappers around the image slots. showPic makes wrappers 2 through n visible for n URLs and
	 * never touches wrapper 1, so wrapper 1 keeps the visibility set by the layout.
	 */
	private RelativeLayout rl_huxing1, rl_huxing2, rl_huxing3, rl_huxing4,
			rl_huxing5, rl_shijing1, rl_shijing2, rl_shijing3, rl_shijing4,
			rl_shijing5, rl_zhoubian1, rl_zhoubian2, rl_zhoubian3, rl_zhoubian4,
			rl_zhoubian5, rl_yangban1, rl_yangban2, rl_yangban3, rl_yangban4,
			rl_yangban5;
	/**
	 * Starts at 1.0 and is replaced by the display density in initDatas before any size is
	 * computed.
	 */
	float density = 1.0f;
	/**
	 * Read from the intent without a null check. It is sent with the detail request, the edit
	 * intent and the delete request.
	 */
	private String houseid;
	private RemoteImageManager manager;
	/**
	 * Static, so every instance shares these, and each run of initDatas overwrites them with the
	 * default display size.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Null until the detail fetch returns. It is written on the background thread in
	 * doInBackground and again on the UI thread in onPostExecute; the share branch checks it for
	 * null before use.
	 */
	private TemplateInfo info;
	/**
	 * Request code for the edit screen, matched in onActivityResult.
	 */
	private int HOUSE_EDIT = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setView must load the layout before initViews calls findViewById, and initViews must run
		// before registerListener attaches listeners to the views it finds.
		super.onCreate(savedInstanceState);
		setView(R.layout.housedetail, LAYOUT_TYPE_HEADER);
		setTitle("返回", "房源详情", "");
		Analytics.showPageView("新房帮app-2.6.1-详情页-房源详情页");
		houseid = getIntent().getStringExtra("houseid");
		initViews();
		initDatas();
		registerListener();
	}

	private void initDatas() {
		// Whole-display size in pixels from the default display, stored in the static fields.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		manager = new RemoteImageManager(mContext);
		metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		// Converts dp to pixels by truncating the product with density.
		imgWidth = (int) (200 * density);
		imgHeight = (int) (180 * density);
		// Starts the fetch last, so the manager, image sizes and views are all ready when its
		// result arrives on the UI thread.
		new GetDetailAsy().execute();
	}

	private void registerListener() {
		btn_edit.setOnClickListener(onClicker);
		btn_delete.setOnClickListener(onClicker);
		btn_share.setOnClickListener(onClicker);
		ll_zhankai.setOnClickListener(onClicker);
	}

	/**
	 * One listener serves the edit, delete and share buttons and the expand row, dispatching on
	 * the clicked view's id.
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {
		// Shared across clicks; each branch that uses it assigns a fresh Intent first.
		Intent intent = null;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_edit:
				Analytics.trackEvent("新房帮app-2.6.1-详情页-房源详情页", "点击", "编辑房源");
				// CSInputActivity receives from=2 and the house id; its result comes back to
				// onActivityResult under HOUSE_EDIT.
				intent = new Intent(mContext, CSInputActivity.class);
				intent.putExtra("from", 2);
				intent.putExtra("houseid", houseid);
				startActivityForResult(intent, HOUSE_EDIT);
				break;
			case R.id.btn_share:
				Analytics.trackEvent("新房帮app-2.6.1-详情页-房源详情页", "点击", "分享房源");
				// Before the detail has loaded, or if the fetch returned nothing, a share click
				// only records the analytics event.
				if (info == null)
					break;

				// Each layout part becomes a number plus its unit character, or an empty string
				// when the field is null, empty or "0". For example, room "3", ting "0", chu ""
				// and wei "1" give "3室" + "" + "" + "1卫" = "3室1卫".
				String room =StringUtils.isNullOrEmpty(info.room)? "" : info.room + "室";
				String ting =StringUtils.isNullOrEmpty(info.ting)? "" : info.ting + "厅";
				String chu =StringUtils.isNullOrEmpty(info.chu)? "" : info.chu + "厨";
				String wei =StringUtils.isNullOrEmpty(info.wei)? "" : info.wei + "卫";
				if ("0".equals(info.room))
					room = "";
				if ("0".equals(info.ting))
					ting = "";
				if ("0".equals(info.chu))
					chu = "";
				if ("0".equals(info.wei))
					wei = "";
				intent = new Intent(mContext, ShareActivity.class);
				// The title and both message texts use the project name from the current user
				// info. "content" has one more sentence before the URL than the shorter
				// "msgContent", and "type" is passed as "3".
				intent.putExtra("title", mApp.getUserInfo().projname + " 房源分享");
				intent.putExtra(
						"content",
						"今天我给大家推荐一套# "
								+ mApp.getUserInfo().projname + "#新房房源,"
								+ info.jianzhumianji + "平米的" + room + ting+ chu +wei+ ",总价"
								+ info.price_t + "万。地理位置好、价格合理的好房等你来选。"
								+ info.url);
				intent.putExtra(
						"msgContent",
						"今天我给大家推荐一套# "
								+ mApp.getUserInfo().projname + "#新房房源,"
								+ info.jianzhumianji + "平米的" + room + ting+ chu +wei
								+ ",总价"
								+ info.price_t + "万。" + info.url);
				intent.putExtra("type", "3");
				startActivityForAnima(intent);
				break;
			case R.id.btn_delete:
				Analytics.trackEvent("新房帮app-2.6.1-详情页-房源详情页", "点击", "删除房源");
				String message = "您确认要删除此条房源吗？房源一经删除不能恢复 ";
				// Nothing is deleted until the user confirms. The positive button builds the
				// delhouse request from userid, newcode and houseid, starts DeleteCSHouseAsy, and
				// dismisses this dialog; the negative button only dismisses it.
				SolvivoDialog dialog = new SolvivoDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("messagename", "delhouse");
										map.put("userid", mApp.getUserInfo().userid);
										map.put("newcode", mApp.getUserInfo().newcode);
										map.put("houseid", houseid);
										new DeleteCSHouseAsy().execute(map);
										dialog.dismiss();

									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
				dialog.show();

				break;
			case R.id.ll_zhankai:
				// The state is kept only in the label text. When the label contains the expand
				// text, -1 is passed to SetLines and the label switches; the other branch restores
				// two lines and the expand label.
				if(tv_zhankai.getText().toString().contains("展开")){
					tv_describe.SetLines(-1);
					tv_zhankai.setText("收起");
				}else{
					tv_describe.SetLines(2);
					tv_zhankai.setText("展开");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called only from GetDetailAsy.onPostExecute after a "1400" result. The unit part of the
	 * title is added unless danyuan is empty or the placeholder. For example, dongname "5",
	 * danyuan "2", louceng "3", fanghao "301" and a 3/2/1/1 layout give "52单元3层301  3室2厅1卫1厨".
	 * Unlike the share text, zero parts are kept here, and string concatenation prints a null
	 * field as "null".
	 */
	private void setCSHouse() {
		if(StringUtils.isNullOrEmpty(info.danyuan)||"暂无".equals(info.danyuan))
			tv_topname1.setText(info.dongname+info.louceng
					+ "层"+info.fanghao+"  "+info.room
					+ "室"+info.ting+ "厅" + info.wei
					+ "卫"+info.chu+"厨");
		else
			tv_topname1.setText(info.dongname+ info.danyuan+"单元"+info.louceng
					+ "层"+info.fanghao+"  "+info.room
					+ "室"+info.ting+ "厅" + info.wei
					+ "卫"+info.chu+"厨");
		tv_topname2.setText("发布时间: " + info.create_time);
		tv_totalprice.setText(info.price_t + "万/套");
		tv_price.setText(info.price_s + "元/平");
		tv_salestatus.setText(info.salestatus_cn);
		// The presale permit falls back to the placeholder text when it is empty.
		if (StringUtils.isNullOrEmpty(info.preselling))
			tv_salepermit.setText("暂无");
		else
			tv_salepermit.setText(info.preselling);
		tv_buildarea.setText(info.jianzhumianji + "平");
		tv_usearea.setText(info.shiyongmianji + "平");
		tv_huxing.setText(info.room + "室" + info.ting + "厅" + info.wei
				+ "卫" + info.chu + "厨");
		// Shown as current floor over total floors, for example "3/18".
		tv_floor.setText(info.louceng + "/" + info.totlefloor);
		tv_direction.setText(info.direction);
		// An empty description hides its whole row. Otherwise the text is set first, and only if
		// the view then reports more than two lines is the toggle shown and the text collapsed to
		// two lines.
		if(StringUtils.isNullOrEmpty(info.fydesc)){
			ll_describe.setVisibility(View.GONE);
		}else{
			tv_describe.SetText(info.fydesc);
			if(tv_describe.getLines()>2){
				ll_zhankai.setVisibility(View.VISIBLE);
				tv_describe.SetLines(2);
			}
			
		}
		// Pictures are loaded after the text fields, using the same info.
		showPic();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful edit is passed up to the caller with the same "success" extra as a delete,
		// and this page closes instead of reloading in place.
		if(requestCode == HOUSE_EDIT && resultCode == RESULT_OK){
			setResult(RESULT_OK, new Intent().putExtra("success", "success"));
			finish();
		}
	}

	/**
	 * Handles four picture groups, each a comma-separated URL list in info. An empty or
	 * placeholder list hides the group. Otherwise the list is split, the first n slots are filled
	 * and wrappers 2 through n are shown. The huxing, shijing and yangban groups go through the
	 * picSizeN helpers; the zhoubian group downloads directly. A count above five falls to default
	 * and loads nothing, while the group container stays visible.
	 */
	private void showPic() {
		String[] hx_urls;
		String[] sj_urls;
		String[] zb_urls;
		String[] yb_urls;
		if (StringUtils.isNullOrEmpty(info.picture_hx)
				|| "暂无".equals(info.picture_hx)) {
			ll_huxingPic.setVisibility(View.GONE);
		} else {
			// For example, "a.jpg,b.jpg" splits into 2 entries, so picSize2 fills two slots and
			// rl_huxing2 is shown. String.split drops trailing empty strings, so "a.jpg," counts
			// as 1.
			hx_urls = info.picture_hx.split(",");
			switch (hx_urls.length) {
			case 1:
				picSize1(hx_urls, iv_huxing1);
				if (hx_urls[0].contains("|"))
				manager.download(
						ImageUtils.getImgPath(hx_urls[0].substring(4),
								imgWidth, imgHeight), iv_huxing1,
								R.drawable.dynamic_default);
				break;
			case 2:
				picSize2(hx_urls, iv_huxing1, iv_huxing2);
				rl_huxing2.setVisibility(View.VISIBLE);
				break;
			case 3:
				picSize3(hx_urls, iv_huxing1, iv_huxing2, iv_huxing3);
				rl_huxing2.setVisibility(View.VISIBLE);
				rl_huxing3.setVisibility(View.VISIBLE);
				break;
			case 4:
				picSize4(hx_urls, iv_huxing1, iv_huxing2, iv_huxing3, iv_huxing4);
				rl_huxing2.setVisibility(View.VISIBLE);
				rl_huxing3.setVisibility(View.VISIBLE);
				rl_huxing4.setVisibility(View.VISIBLE);
				break;
			case 5:
				picSize5(hx_urls, iv_huxing1, iv_huxing2, iv_huxing3, iv_huxing4, iv_huxing5);
				rl_huxing2.setVisibility(View.VISIBLE);
				rl_huxing3.setVisibility(View.VISIBLE);
				rl_huxing4.setVisibility(View.VISIBLE);
				rl_huxing5.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		if (StringUtils.isNullOrEmpty(info.picture_sj)
				|| "暂无".equals(info.picture_sj)) {
			ll_shijingPic.setVisibility(View.GONE);
		} else {
			// Same slot and wrapper rule as the huxing group.
			sj_urls = info.picture_sj.split(",");
			switch (sj_urls.length) {
			case 1:
				picSize1(sj_urls, iv_shijing1);
				break;
			case 2:
				picSize2(sj_urls, iv_shijing1, iv_shijing2);
				rl_shijing2.setVisibility(View.VISIBLE);
				break;
			case 3:
				picSize3(sj_urls, iv_shijing1, iv_shijing2, iv_shijing3);
				rl_shijing2.setVisibility(View.VISIBLE);
				rl_shijing3.setVisibility(View.VISIBLE);
				break;
			case 4:
				picSize4(sj_urls, iv_shijing1, iv_shijing2, iv_shijing3, iv_shijing4);
				rl_shijing2.setVisibility(View.VISIBLE);
				rl_shijing3.setVisibility(View.VISIBLE);
				rl_shijing4.setVisibility(View.VISIBLE);
				break;
			case 5:
				picSize5(sj_urls, iv_shijing1, iv_shijing2, iv_shijing3, iv_shijing4, iv_shijing5);
				rl_shijing2.setVisibility(View.VISIBLE);
				rl_shijing3.setVisibility(View.VISIBLE);
				rl_shijing4.setVisibility(View.VISIBLE);
				rl_shijing5.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		if (StringUtils.isNullOrEmpty(info.picture_zb)
				|| "暂无".equals(info.picture_zb)) {
			ll_zhoubianPic.setVisibility(View.GONE);
		} else {
			// Every zhoubian entry has its first six characters removed with no "|" check, so each
			// entry must be at least six characters long or substring throws
			// StringIndexOutOfBoundsException.
			zb_urls = info.picture_zb.split(",");
			switch (zb_urls.length) {
			case 1:
				manager.download(
						ImageUtils.getImgPath(zb_urls[0].substring(6),
								imgWidth, imgHeight), iv_zhoubian1,
								R.drawable.dynamic_default);
				break;
			case 2:
				manager.download(
						ImageUtils.getImgPath(zb_urls[0].substring(6),
								imgWidth, imgHeight), iv_zhoubian1,
								R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(zb_urls[1].substring(6),
								imgWidth, imgHeight), iv_zhoubian2,
								R.drawable.dynamic_default);
				rl_zhoubian2.setVisibility(View.VISIBLE);
				break;
			case 3:
				manager.download(
						ImageUtils.getImgPath(zb_urls[0].substring(6),
								imgWidth, imgHeight), iv_zhoubian1,
								R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(zb_urls[1].substring(6),
								imgWidth, imgHeight), iv_zhoubian2,
								R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(zb_urls[2].substring(6),
								imgWidth, imgHeight), iv_zhoubian3,
								R.drawable.dynamic_default);
				rl_zhoubian2.setVisibility(View.VISIBLE);
				rl_zhoubian3.setVisibility(View.VISIBLE);
				break;
			case 4:
				manager.download(
						ImageUtils.getImgPath(zb_urls[0].substring(6),
								imgWidth, imgHeight), iv_zhoubian1,
								R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(zb_urls[1].substring(6),
								imgWidth, imgHeight), iv_zhoubian2,
								R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(zb_urls[2].substring(6),
								imgWidth, imgHeight), iv_zhoubian3,
								R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(zb_urls[3].substring(6),
								imgWidth, imgHeight), iv_zhoubian4,
								R.drawable.dynamic_default);
				rl_zhoubian2.setVisibility(View.VISIBLE);
				rl_zhoubian3.setVisibility(View.VISIBLE);
				rl_zhoubian4.setVisibility(View.VISIBLE);
				break;
			case 5:
				manager.download(
						ImageUtils.getImgPath(zb_urls[0].substring(6),
								imgWidth, imgHeight), iv_zhoubian1,
								R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(zb_urls[1].substring(6),
								imgWidth, imgHeight), iv_zhoubian2,
								R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(zb_urls[2].substring(6),
								imgWidth, imgHeight), iv_zhoubian3,
								R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(zb_urls[3].substring(6),
								imgWidth, imgHeight), iv_zhoubian4,
								R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(zb_urls[4].substring(6),
								imgWidth, imgHeight), iv_zhoubian5,
								R.drawable.dynamic_default);
				rl_zhoubian2.setVisibility(View.VISIBLE);
				rl_zhoubian3.setVisibility(View.VISIBLE);
				rl_zhoubian4.setVisibility(View.VISIBLE);
				rl_zhoubian5.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		if (StringUtils.isNullOrEmpty(info.picture_yb)
				|| "暂无".equals(info.picture_yb)) {
			ll_yangbanPic.setVisibility(View.GONE);
		} else {
			// Same slot and wrapper rule as the huxing group.
			yb_urls = info.picture_yb.split(",");
			switch (yb_urls.length) {
			case 1:
				picSize1(yb_urls, iv_yangban1);
				break;
			case 2:
				picSize2(yb_urls, iv_yangban1, iv_yangban2);
				rl_yangban2.setVisibility(View.VISIBLE);
				break;
			case 3:
				picSize3(yb_urls, iv_yangban1, iv_yangban2, iv_yangban3);
				rl_yangban2.setVisibility(View.VISIBLE);
				rl_yangban3.setVisibility(View.VISIBLE);
				break;
			case 4:
				picSize4(yb_urls, iv_yangban1, iv_yangban2, iv_yangban3, iv_yangban4);
				rl_yangban2.setVisibility(View.VISIBLE);
				rl_yangban3.setVisibility(View.VISIBLE);
				rl_yangban4.setVisibility(View.VISIBLE);
				break;
			case 5:
				picSize5(yb_urls, iv_yangban1, iv_yangban2, iv_yangban3, iv_yangban4, iv_yangban5);
				rl_yangban2.setVisibility(View.VISIBLE);
				rl_yangban3.setVisibility(View.VISIBLE);
				rl_yangban4.setVisibility(View.VISIBLE);
				rl_yangban5.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * An entry containing "|" loses its first four characters before getImgPath adds the size;
	 * other entries are used whole. For example, "abc|p.jpg" becomes "p.jpg". The placeholder
	 * drawable shows until the download completes.
	 */
	private void picSize1(String[] picsUrls, ImageView imageView1) {
		if (picsUrls[0].contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls[0].substring(4),
					imgWidth, imgHeight), imageView1,
					R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils
							.getImgPath(picsUrls[0], imgWidth, imgHeight),
					imageView1, R.drawable.dynamic_default);
		}
	}

	/**
	 * Same per-entry rule as picSize1, applied to entries 0 and 1. The caller's switch guarantees
	 * the array has at least two entries.
	 */
	private void picSize2(String[] picsUrls, ImageView imageView1,
			ImageView imageView2) {
		if (picsUrls[0].contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls[0].substring(4),
					imgWidth, imgHeight), imageView1,
					R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils.getImgPath(picsUrls[0], imgWidth,
							imgHeight), imageView1,
					R.drawable.dynamic_default);
		}

		if (picsUrls[1].contains("|")) {
			manager.download(ImageUtils
					.getImgPath(picsUrls[1].substring(4), imgWidth, imgHeight),
					imageView2, R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils.getImgPath(picsUrls[1], imgWidth,
							imgHeight), imageView2,
					R.drawable.dynamic_default);
		}
	}

	/**
	 * Same rule for entries 0 to 2; the array must hold at least three.
	 */
	private void picSize3(String[] picsUrls, ImageView imageView1,
			ImageView imageView2, ImageView imageView3) {
		if (picsUrls[0].contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls[0].substring(4),
					imgWidth, imgHeight), imageView1,
					R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils.getImgPath(picsUrls[0], imgWidth,
							imgHeight), imageView1,
					R.drawable.dynamic_default);
		}

		if (picsUrls[1].contains("|")) {
			manager.download(ImageUtils
					.getImgPath(picsUrls[1].substring(4), imgWidth, imgHeight),
					imageView2, R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils.getImgPath(picsUrls[1], imgWidth,
							imgHeight), imageView2,
					R.drawable.dynamic_default);
		}

		if (picsUrls[2].contains("|")) {
			manager.download(ImageUtils
					.getImgPath(picsUrls[2].substring(4), imgWidth, imgHeight),
					imageView3, R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils.getImgPath(picsUrls[2], imgWidth,
							imgHeight), imageView3,
					R.drawable.dynamic_default);
		}
	}

	/**
	 * Same rule for entries 0 to 3; the array must hold at least four.
	 */
	private void picSize4(String[] picsUrls, ImageView imageView1,
			ImageView imageView2, ImageView imageView3, ImageView imageView4) {
		if (picsUrls[0].contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls[0].substring(4),
					imgWidth, imgHeight), imageView1,
					R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils.getImgPath(picsUrls[0], imgWidth,
							imgHeight), imageView1,
					R.drawable.dynamic_default);
		}

		if (picsUrls[1].contains("|")) {
			manager.download(ImageUtils
					.getImgPath(picsUrls[1].substring(4), imgWidth, imgHeight),
					imageView2, R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils.getImgPath(picsUrls[1], imgWidth,
							imgHeight), imageView2,
					R.drawable.dynamic_default);
		}

		if (picsUrls[2].contains("|")) {
			manager.download(ImageUtils
					.getImgPath(picsUrls[2].substring(4), imgWidth, imgHeight),
					imageView3, R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils.getImgPath(picsUrls[2], imgWidth,
							imgHeight), imageView3,
					R.drawable.dynamic_default);
		}

		if (picsUrls[3].contains("|")) {
			manager.download(ImageUtils
					.getImgPath(picsUrls[3].substring(4), imgWidth, imgHeight),
					imageView4, R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils.getImgPath(picsUrls[3], imgWidth,
							imgHeight), imageView4,
					R.drawable.dynamic_default);
		}
	}

	/**
	 * Same rule for entries 0 to 4; the array must hold at least five.
	 */
	private void picSize5(String[] picsUrls, ImageView imageView1,
			ImageView imageView2, ImageView imageView3, ImageView imageView4,
			ImageView imageView5) {
		if (picsUrls[0].contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls[0].substring(4),
					imgWidth, imgHeight), imageView1,
					R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils.getImgPath(picsUrls[0], imgWidth,
							imgHeight), imageView1,
					R.drawable.dynamic_default);
		}

		if (picsUrls[1].contains("|")) {
			manager.download(ImageUtils
					.getImgPath(picsUrls[1].substring(4), imgWidth, imgHeight),
					imageView2, R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils.getImgPath(picsUrls[1], imgWidth,
							imgHeight), imageView2,
					R.drawable.dynamic_default);
		}

		if (picsUrls[2].contains("|")) {
			manager.download(ImageUtils
					.getImgPath(picsUrls[2].substring(4), imgWidth, imgHeight),
					imageView3, R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils.getImgPath(picsUrls[2], imgWidth,
							imgHeight), imageView3,
					R.drawable.dynamic_default);
		}

		if (picsUrls[3].contains("|")) {
			manager.download(ImageUtils
					.getImgPath(picsUrls[3].substring(4), imgWidth, imgHeight),
					imageView4, R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils.getImgPath(picsUrls[3], imgWidth,
							imgHeight), imageView4,
					R.drawable.dynamic_default);
		}

		if (picsUrls[4].contains("|")) {
			// Only the fifth entry is logged, under the tag error_url, after its first four
			// characters are removed and before the download starts.
			UtilsLog.e("error_url",picsUrls[4].substring(4));
			manager.download(ImageUtils
					.getImgPath(picsUrls[4].substring(4), imgWidth, imgHeight),
					imageView5, R.drawable.dynamic_default);
		} else {
			manager.download(
					ImageUtils.getImgPath(picsUrls[4], imgWidth,
							imgHeight), imageView5,
					R.drawable.dynamic_default);
		}
	}

	/**
	 * Each cast must match the view type declared in the housedetail layout, or a
	 * ClassCastException is thrown here.
	 */
	private void initViews() {
		tv_topname1 = (TextView) findViewById(R.id.tv_topname1);
		tv_topname2 = (TextView) findViewById(R.id.tv_topname2);
		tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_salestatus = (TextView) findViewById(R.id.tv_salestatus);
		tv_salepermit = (TextView) findViewById(R.id.tv_salepermit);
		tv_buildarea = (TextView) findViewById(R.id.tv_buildarea);
		tv_usearea = (TextView) findViewById(R.id.tv_usearea);
		tv_huxing = (TextView) findViewById(R.id.tv_huxing);
		tv_floor = (TextView) findViewById(R.id.tv_floor);
		tv_direction = (TextView) findViewById(R.id.tv_direction);
		tv_describe = (SolvivoTextView) findViewById(R.id.tv_describe);
		tv_zhankai = (TextView) findViewById(R.id.tv_zhankai);

		ll_describe = (LinearLayout) findViewById(R.id.ll_describe);
		ll_zhankai = (LinearLayout) findViewById(R.id.ll_zhankai);
		ll_huxingPic = (LinearLayout) findViewById(R.id.ll_huxingPic);
		ll_shijingPic = (LinearLayout) findViewById(R.id.ll_shijingPic);
		ll_zhoubianPic = (LinearLayout) findViewById(R.id.ll_zhoubianPic);
		ll_yangbanPic = (LinearLayout) findViewById(R.id.ll_yangbanPic);

		rl_huxing1 = (RelativeLayout) findViewById(R.id.rl_huxing1);
		rl_huxing2 = (RelativeLayout) findViewById(R.id.rl_huxing2);
		rl_huxing3 = (RelativeLayout) findViewById(R.id.rl_huxing3);
		rl_huxing4 = (RelativeLayout) findViewById(R.id.rl_huxing4);
		rl_huxing5 = (RelativeLayout) findViewById(R.id.rl_huxing5);
		iv_huxing1 = (RemoteImageView) findViewById(R.id.iv_huxing1);
		iv_huxing2 = (RemoteImageView) findViewById(R.id.iv_huxing2);
		iv_huxing3 = (RemoteImageView) findViewById(R.id.iv_huxing3);
		iv_huxing4 = (RemoteImageView) findViewById(R.id.iv_huxing4);
		iv_huxing5 = (RemoteImageView) findViewById(R.id.iv_huxing5);

		rl_shijing1 = (RelativeLayout) findViewById(R.id.rl_shijing1);
		rl_shijing2 = (RelativeLayout) findViewById(R.id.rl_shijing2);
		rl_shijing3 = (RelativeLayout) findViewById(R.id.rl_shijing3);
		rl_shijing4 = (RelativeLayout) findViewById(R.id.rl_shijing4);
		rl_shijing5 = (RelativeLayout) findViewById(R.id.rl_shijing5);
		iv_shijing1 = (RemoteImageView) findViewById(R.id.iv_shijing1);
		iv_shijing2 = (RemoteImageView) findViewById(R.id.iv_shijing2);
		iv_shijing3 = (RemoteImageView) findViewById(R.id.iv_shijing3);
		iv_shijing4 = (RemoteImageView) findViewById(R.id.iv_shijing4);
		iv_shijing5 = (RemoteImageView) findViewById(R.id.iv_shijing5);

		rl_zhoubian1 = (RelativeLayout) findViewById(R.id.rl_zhoubian1);
		rl_zhoubian2 = (RelativeLayout) findViewById(R.id.rl_zhoubian2);
		rl_zhoubian3 = (RelativeLayout) findViewById(R.id.rl_zhoubian3);
		rl_zhoubian4 = (RelativeLayout) findViewById(R.id.rl_zhoubian4);
		rl_zhoubian5 = (RelativeLayout) findViewById(R.id.rl_zhoubian5);
		iv_zhoubian1 = (RemoteImageView) findViewById(R.id.iv_zhoubian1);
		iv_zhoubian2 = (RemoteImageView) findViewById(R.id.iv_zhoubian2);
		iv_zhoubian3 = (RemoteImageView) findViewById(R.id.iv_zhoubian3);
		iv_zhoubian4 = (RemoteImageView) findViewById(R.id.iv_zhoubian4);
		iv_zhoubian5 = (RemoteImageView) findViewById(R.id.iv_zhoubian5);

		rl_yangban1 = (RelativeLayout) findViewById(R.id.rl_yangban1);
		rl_yangban2 = (RelativeLayout) findViewById(R.id.rl_yangban2);
		rl_yangban3 = (RelativeLayout) findViewById(R.id.rl_yangban3);
		rl_yangban4 = (RelativeLayout) findViewById(R.id.rl_yangban4);
		rl_yangban5 = (RelativeLayout) findViewById(R.id.rl_yangban5);
		iv_yangban1 = (RemoteImageView) findViewById(R.id.iv_yangban1);
		iv_yangban2 = (RemoteImageView) findViewById(R.id.iv_yangban2);
		iv_yangban3 = (RemoteImageView) findViewById(R.id.iv_yangban3);
		iv_yangban4 = (RemoteImageView) findViewById(R.id.iv_yangban4);
		iv_yangban5 = (RemoteImageView) findViewById(R.id.iv_yangban5);

		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_share = (Button) findViewById(R.id.btn_share);
	}

	/**
	 * Sends the delete request built by the confirm dialog. doInBackground returns null for a null
	 * map or any exception, and onPostExecute reports that as a network timeout and keeps the page
	 * open.
	 */
	class DeleteCSHouseAsy extends AsyncTask<HashMap<String, String>, Void, UpdatePassword> {

		Dialog dialog = null;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Dismissing the progress dialog, for example with the back key, cancels the task.
			dialog = Utils.showProcessDialog(mContext, "正在处理,请稍候...");

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					DeleteCSHouseAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(UpdatePassword result) {

			// Dismissing the dialog here also fires the dismiss listener, which calls cancel on a
			// task that has already finished.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// "2400" shows the success toast; any other code shows the server's message. In
				// both cases the page returns RESULT_OK and closes.
				if ("2400".equals(result.result)) {
					Utils.toast(mContext, "删除房源成功");
				} else {
					toast(result.message);
				}
				setResult(RESULT_OK, new Intent().putExtra("success", "success"));
				finish();
			} else {
				toast("网络连接超时,请稍候重试!");
			}
			super.onPostExecute(result);
		}

		@Override
		protected UpdatePassword doInBackground(HashMap<String, String>... params) {
			// Only the first map is used; any further maps passed to execute are ignored.
			if (params[0] == null) {
				return null;
			}
			try {
				return HttpApi.getBeanByPullXml(params[0], UpdatePassword.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

	}

	/**
	 * Loads the listing detail. The result is stored straight into the shared info field.
	 */
	private class GetDetailAsy extends AsyncTask<Void, Void, TemplateInfo> {

		private Dialog mProcessDialog;

		@Override
		protected TemplateInfo doInBackground(Void... params) {
			try {
				Map<String, String> pairs = new HashMap<String, String>();
				pairs.put("messagename", "houseinfo");
				pairs.put("userid", mApp.getUserInfo().userid);
				pairs.put("houseid", houseid);
				// If the request throws, info keeps its previous value, which is null on the first
				// load, and that value is returned.
				info = HttpApi.getBeanByPullXml(pairs, TemplateInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing this dialog cancels the task, and onCancelled then dismisses it again.
			mProcessDialog = Utils.showProcessDialog(mContext, "获取房源详情...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					GetDetailAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProcessDialog.dismiss();
		}

		@Override
		protected void onPostExecute(TemplateInfo result) {
			super.onPostExecute(result);
			// A cancelled task leaves the views untouched.
			if (!isCancelled()) {
				mProcessDialog.dismiss();
				if (result != null) {
					// info is stored before the result code is checked, so the share button works
					// even when the code is not "1400" and the text fields stay empty.
					info = result;
					if ("1400".equals(result.result)) {
						setCSHouse();
					} else {
						Utils.toast(mContext, result.message);
					}
				} else {
					Utils.toast(mContext, "网络连接失败");
				}
			}
		}
	}
}
