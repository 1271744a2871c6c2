/*
 * Builds a shop page for the user held in mApp. On each resume, two AsyncTasks fetch the shop data
 * from 235.aspx and the user's bound project from 50.aspx. The parsed XML fills the header, up to
 * three huxing rows, two dongtai rows and one review. GetMyShopInfos stores the parsed Result and
 * three lists in fields that showDatas and onClick read later, so tapping a row resolves to the
 * entry shown in that slot. GetApproveHouseAsy writes the bound newcode and project name into mApp
 * and its UserInfo, and GetApartmentPicAsy later sends that newcode to 168.aspx to build a room
 * chooser whose pick opens ApartmentAblumListActivity.
 */
package com.solvivo.solrinor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.app.entity.DongtaiInfos;
import com.solvivo.app.entity.EvaluationInfo;
import com.solvivo.app.entity.HuxingInfos;
import com.solvivo.app.entity.ProjnameList;
import com.solvivo.app.entity.QueryResult;
import com.solvivo.app.entity.RoomInfo;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.manager.XmlParserManager;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.RemoteImageView;
import com.solvivo.app.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyShopActivity extends BaseActivity {
	/**
	 * Last Result parsed from the 235.aspx reply; GetMyShopInfos checks its result code and
	 * showDatas reads its header fields.
	 */
	com.solvivo.app.entity.Result myshop = null;
	/**
	 * Two-decimal pattern for the totals computed in setHuxing1 to setHuxing3, e.g. 222.5 becomes
	 * "222.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");// 格式化数字

	/**
	 * Filled from the same reply under the tags "huxing", "onedongtai" and "one_good"; they stay
	 * null until a load returns code "12700", and a parse that throws keeps the earlier list.
	 */
	private ArrayList<HuxingInfos> huxingLists;
	private ArrayList<DongtaiInfos> dongtaiLists;
	private ArrayList<EvaluationInfo> evaluationInfos;

	private RemoteImageView image_user;
	private RemoteImageView image_user1;
	private RemoteImageView image_user2;
	private RemoteImageView image_user3;

	private LinearLayout my_huxing;
	private LinearLayout my_dongtai;
	private LinearLayout my_pingjia;
	private LinearLayout ll_huxing1;
	private LinearLayout ll_huxing2;
	private LinearLayout ll_huxing3;
	private LinearLayout ll_huxing_none;
	private LinearLayout ll_pingjia;
	private LinearLayout ll_comment;

	private LinearLayout ll_dynamic1;
	private LinearLayout ll_dynamic2;
	private LinearLayout ll_dynamic_none;
	private Button btn_submit;
	private Button btn_recommend;
	private ImageView iv_error;

	private TextView tv_username;
	private TextView tv_proname;
	private TextView tv_shop_time;
	private TextView tv_huxing_num;
	private TextView tv_huxing_name;
	private TextView tv_area_price;
	private TextView tv_time;
	private TextView tv_huxing_name2;
	private TextView tv_area_price2;
	private TextView tv_time2;
	private TextView tv_huxing_name3;
	private TextView tv_area_price3;
	private TextView tv_time3;
	private TextView tv_dongtai_num;
	private TextView tv_projname1;
	private TextView tv_dynamic_time1;
	private TextView tv_dynamic_content1;
	private TextView tv_projname2;
	private TextView tv_dynamic_time2;
	private TextView tv_dynamic_content2;
	private TextView tv_name;
	private TextView tv_profession;
	private TextView tv_realy;
	private TextView tv_good;
	private TextView tv_content;
	private TextView tv_reply_time;
	private TextView tv_reply_num;
	private TextView tv_satisf;

	private RemoteImageView image_dynamic1;
	private RemoteImageView image_dynamic2;
	private RemoteImageView image_dynamic3;
	private RemoteImageView image_dynamic4;
	private RemoteImageView image_dynamic5;
	private RemoteImageView image_dynamic6;

	private View line1;
	private View line2;
	private View line3;
	private View line4;
	private View line5;
	private View line6;
	private View line7;

	private ScrollView sv_all;

	/**
	 * Rooms from 168.aspx whose num is not "0"; tempItemlist is the subset whose num equals
	 * num_added. Both are rebuilt or set to null on each room-list reply.
	 */
	private List<RoomInfo> itemlist = null;
	private List<RoomInfo> tempItemlist = null;

	/**
	 * Builder of the room chooser; set to null after a pick so the next request builds a fresh one
	 * with the current rooms.
	 */
	private AlertDialog.Builder ab_select = null;
	/**
	 * Most recent room-list task, kept so requestAdapterPic can cancel it before starting another.
	 */
	private GetApartmentPicAsy dataAsy = null;

	/**
	 * The layout must be set before initViews looks views up by id, and initViews must run before
	 * registerListener, which calls setOnClickListener on the fields it assigns; swapping them
	 * throws a NullPointerException.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_shop, 1);
		Analytics.showPageView("新房帮app-2.4.0-我的店铺页");
		setTitle("返回", "我的店铺", "");
		initViews();
		registerListener();

	}

	/**
	 * Both loads restart on every resume, so returning from a publish or detail screen refreshes
	 * the page; the two tasks are independent and may finish in either order.
	 */
	@Override
	protected void onResume() {
		new GetMyShopInfos().execute();
		new GetApproveHouseAsy().execute();
		super.onResume();
	}

	/**
	 * Every listener is this activity, so all taps reach onClick and are told apart by view id.
	 */
	private void registerListener() {

		btn_recommend.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

		ll_huxing1.setOnClickListener(this);
		ll_huxing2.setOnClickListener(this);
		ll_huxing3.setOnClickListener(this);

		my_dongtai.setOnClickListener(this);
		my_huxing.setOnClickListener(this);
		my_pingjia.setOnClickListener(this);
		iv_error.setOnClickListener(this);
		ll_comment.setOnClickListener(this);
		ll_pingjia.setOnClickListener(this);

		ll_dynamic1.setOnClickListener(this);
		ll_dynamic2.setOnClickListener(this);
	}

	/**
	 * Binds each field to its view in R.layout.my_shop; findViewById returns null for an id that
	 * layout lacks, leaving that field null.
	 */
	private void initViews() {
		image_user = (RemoteImageView) findViewById(R.id.image_user);
		image_user1 = (RemoteImageView) findViewById(R.id.image_user1);
		image_user2 = (RemoteImageView) findViewById(R.id.image_user2);
		image_user3 = (RemoteImageView) findViewById(R.id.image_user3);

		my_huxing = (LinearLayout) findViewById(R.id.my_huxing);
		my_dongtai = (LinearLayout) findViewById(R.id.my_dongtai);
		my_pingjia = (LinearLayout) findViewById(R.id.my_pingjia);

		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_proname = (TextView) findViewById(R.id.tv_proname);
		tv_shop_time = (TextView) findViewById(R.id.tv_shop_time);

		ll_huxing_none = (LinearLayout) findViewById(R.id.ll_huxing_none);
		ll_huxing1 = (LinearLayout) findViewById(R.id.ll_huxing1);
		ll_huxing2 = (LinearLayout) findViewById(R.id.ll_huxing2);
		ll_huxing3 = (LinearLayout) findViewById(R.id.ll_huxing3);
		btn_recommend = (Button) findViewById(R.id.btn_recommend);
		tv_huxing_num = (TextView) findViewById(R.id.tv_huxing_num);
		tv_huxing_name = (TextView) findViewById(R.id.tv_huxing_name);
		tv_area_price = (TextView) findViewById(R.id.tv_area_price);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_huxing_name2 = (TextView) findViewById(R.id.tv_huxing_name2);
		tv_area_price2 = (TextView) findViewById(R.id.tv_area_price2);
		tv_time2 = (TextView) findViewById(R.id.tv_time2);
		tv_huxing_name3 = (TextView) findViewById(R.id.tv_huxing_name3);
		tv_area_price3 = (TextView) findViewById(R.id.tv_area_price3);
		tv_time3 = (TextView) findViewById(R.id.tv_time3);

		tv_dongtai_num = (TextView) findViewById(R.id.tv_dongtai_num);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_projname1 = (TextView) findViewById(R.id.tv_projname1);
		tv_dynamic_time1 = (TextView) findViewById(R.id.tv_dynamic_time1);
		tv_dynamic_content1 = (TextView) findViewById(R.id.tv_dynamic_content1);
		tv_projname2 = (TextView) findViewById(R.id.tv_projname2);
		tv_dynamic_time2 = (TextView) findViewById(R.id.tv_dynamic_time2);
		tv_dynamic_content2 = (TextView) findViewById(R.id.tv_dynamic_content2);

		image_dynamic1 = (RemoteImageView) findViewById(R.id.image_dynamic1);
		image_dynamic2 = (RemoteImageView) findViewById(R.id.image_dynamic2);
		image_dynamic3 = (RemoteImageView) findViewById(R.id.image_dynamic3);
		image_dynamic4 = (RemoteImageView) findViewById(R.id.image_dynamic4);
		image_dynamic5 = (RemoteImageView) findViewById(R.id.image_dynamic5);
		image_dynamic6 = (RemoteImageView) findViewById(R.id.image_dynamic6);

		ll_dynamic_none = (LinearLayout) findViewById(R.id.ll_dynamic_none);
		ll_dynamic1 = (LinearLayout) findViewById(R.id.ll_dynamic1);
		ll_dynamic2 = (LinearLayout) findViewById(R.id.ll_dynamic2);

		tv_good = (TextView) findViewById(R.id.tv_good);
		tv_realy = (TextView) findViewById(R.id.tv_realy);
		tv_satisf = (TextView) findViewById(R.id.tv_satisf);
		tv_profession = (TextView) findViewById(R.id.tv_profession);

		tv_profession = (TextView) findViewById(R.id.tv_profession);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_content = (TextView) findViewById(R.id.tv_content);

		ll_pingjia = (LinearLayout) findViewById(R.id.ll_pingjia);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		tv_reply_time = (TextView) findViewById(R.id.tv_reply_time);
		tv_reply_num = (TextView) findViewById(R.id.tv_reply_num);

		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);
		line5 = findViewById(R.id.line5);
		line6 = findViewById(R.id.line6);
		line7 = findViewById(R.id.line7);
		iv_error = (ImageView) findViewById(R.id.iv_error);
		sv_all = (ScrollView) findViewById(R.id.sv_all);
	}

	/**
	 * Opens ApartmentDetailActivity for one huxing entry, passing its hid and a currentTag of 0.
	 */
	private void getHuxingDetail(String hid) {
		Intent intent = new Intent(mContext, ApartmentDetailActivity.class);
		intent.putExtra("hid", hid);
		intent.putExtra("currentTag", 0);
		startActivityForAnima(intent);

	}

	/**
	 * Opens ShopInfoDetailActivity for one dongtai entry by its dtid.
	 */
	private void getDongtaiDetail(String dtid) {
		Intent intent = new Intent(mContext, ShopInfoDetailActivity.class);
		intent.putExtra("dtid", dtid);
		startActivityForAnima(intent);

	}

	/**
	 * Routes taps by view id; after the switch, super.onClick runs for every click, so the base
	 * class sees the same tap.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.btn_submit:
			Analytics.trackEvent("新房帮app-2.4.0-我的店铺页", "点击", "立即发布");
			intent = new Intent(mContext, ShopInfoSpeechActivity.class);
			startActivityForAnima(intent);
			break;

		case R.id.iv_error:
			// Retries only the shop load; the bound-project load is not repeated here.
			new GetMyShopInfos().execute();
			break;
		case R.id.btn_recommend:
			Analytics.trackEvent("新房帮app-2.4.0-我的店铺页", "点击", "立即推荐");
			requestAdapterPic();
			break;
		case R.id.my_huxing:
			Analytics.trackEvent("新房帮app-2.4.0-我的店铺页", "点击", "户型推荐");
			intent = new Intent(mContext, RecommenApartmentdActivity.class);
			startActivityForAnima(intent);
			break;

		case R.id.ll_huxing1:
			Analytics.trackEvent("新房帮app-2.4.0-我的店铺页", "点击", "户型列表");
			// The null check does not bound the index: get(0), get(1) and get(2) rely on showDatas
			// making a row visible only when the list reaches that slot.
			if (huxingLists != null && huxingLists.get(0) != null)
				getHuxingDetail(huxingLists.get(0).hid);
			break;

		case R.id.ll_huxing2:
			Analytics.trackEvent("新房帮app-2.4.0-我的店铺页", "点击", "户型列表");
			if (huxingLists != null && huxingLists.get(1) != null)
				getHuxingDetail(huxingLists.get(1).hid);
			break;

		case R.id.ll_huxing3:
			Analytics.trackEvent("新房帮app-2.4.0-我的店铺页", "点击", "户型列表");
			if (huxingLists != null && huxingLists.get(2) != null)
				getHuxingDetail(huxingLists.get(2).hid);
			break;

		case R.id.my_dongtai:
			Analytics.trackEvent("新房帮app-2.4.0-我的店铺页", "点击", "我的动态");
			intent = new Intent(mContext, MyDynamicOfShopActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.ll_dynamic1:
			Analytics.trackEvent("新房帮app-2.4.0-我的店铺页", "点击", "动态列表");
			// Same reliance as the huxing rows: the second dongtai row is visible only when
			// showDatas saw two entries.
			if (dongtaiLists != null && dongtaiLists.get(0) != null)
				getDongtaiDetail(dongtaiLists.get(0).dtid);
			break;

		case R.id.ll_dynamic2:
			Analytics.trackEvent("新房帮app-2.4.0-我的店铺页", "点击", "动态列表");
			if (dongtaiLists != null && dongtaiLists.get(1) != null)
				getDongtaiDetail(dongtaiLists.get(1).dtid);
			break;

		// The section header, the comment block and the review row all open
		// ShopMyAppraiseActivity; only the tracked label of the header differs.
		case R.id.my_pingjia:
			Analytics.trackEvent("新房帮app-2.4.0-我的店铺页", "点击", "评价列表");
			intent = new Intent(mContext, ShopMyAppraiseActivity.class);
			startActivityForAnima(intent);
			break;

		case R.id.ll_comment:
			Analytics.trackEvent("新房帮app-2.4.0-我的店铺页", "点击", "我的评价");
			intent = new Intent(mContext, ShopMyAppraiseActivity.class);
			startActivityForAnima(intent);
			break;

		case R.id.ll_pingjia:
			Analytics.trackEvent("新房帮app-2.4.0-我的店铺页", "点击", "我的评价");
			intent = new Intent(mContext, ShopMyAppraiseActivity.class);
			startActivityForAnima(intent);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	class GetMyShopInfos extends AsyncTask<String, Void, String> {
		/**
		 * Progress dialog created in onPreExecute and dismissed first in onPostExecute.
		 */
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在加载，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String shoplist = null;
			HashMap<String, String> map = new HashMap<String, String>();
			// The user id from mApp is sent under the key "zygwid"; a request that throws is
			// logged and yields null, which onPostExecute shows as the error view.
			map.put("zygwid", mApp.getUserInfo().userid);
			map.put("action", "action");

			try {
				shoplist = HttpApi.getString("235.aspx", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return shoplist;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Three outcomes: an empty or unparsable reply shows iv_error and hides sv_all; a
			// parsed Result shows the content; only code "12700" re-reads the lists and redraws,
			// so any other code leaves the previous content on screen.
			if (!StringUtils.isNullOrEmpty(result)) {

				try {
					myshop = XmlParserManager.getBean(result,
							com.solvivo.app.entity.Result.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (myshop != null) {
					iv_error.setVisibility(View.GONE);
					sv_all.setVisibility(View.VISIBLE);
					if (myshop.result.equals("12700")) {

						// Each list is parsed in its own try, so a failure in one tag still lets
						// the other two lists update.
						try {
							huxingLists = XmlParserManager.getBeanList(result,
									"huxing", HuxingInfos.class);
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							dongtaiLists = XmlParserManager.getBeanList(result,
									"onedongtai", DongtaiInfos.class);
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							evaluationInfos = XmlParserManager.getBeanList(
									result, "one_good", EvaluationInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						showDatas();

					}
				} else {
					iv_error.setVisibility(View.VISIBLE);
					sv_all.setVisibility(View.GONE);
				}

			} else {
				iv_error.setVisibility(View.VISIBLE);
				sv_all.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Finds which of the user's projects has is_zygw_house "1" and stores its newcode and name as
	 * the bound project.
	 */
	class GetApproveHouseAsy extends AsyncTask<Void, Void, QueryResult<ProjnameList>> {

		/**
		 * Last matched newcode and name, also written into the JSON saved below.
		 */
		String approve_house;
		String approve_house_name;
		JSONObject object = new JSONObject();

		@Override
		protected QueryResult<ProjnameList> doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			QueryResult<ProjnameList> result = null;
			map.put("userid", mApp.getUserInfo().userid);
			try {
				result = HttpApi.getQueryResultByPullXml(
						"50.aspx", map, "usernewcode",
						ProjnameList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if (result != null && result.result.equals("2500")) {

				// Each matching entry overwrites the previous one, so the last match wins: for
				// flags "0", "1", "1" the third entry is stored. If none match, mApp and the user
				// info are left unchanged.
				for (ProjnameList p : result.getList()) {
					if (p != null
							&& !StringUtils.isNullOrEmpty(p.is_zygw_house)
							&& p.is_zygw_house.equals("1")) {
						approve_house = p.newcode;
						approve_house_name = p.projname;
						mApp.setApprove_house(approve_house);
						mApp.setApprove_house_name(approve_house_name);

						// The bindnewcode written here is what GetApartmentPicAsy sends as
						// newcode, and bindprojname is what showDatas puts in tv_proname.
						UserInfo userinfo = mApp.getUserInfo();
						userinfo.bindprojname = approve_house_name;
						userinfo.bindnewcode = approve_house;
						mApp.setUserInfo(userinfo);
					}
				}
				try {
					// With no match both values are null, and JSONObject.put with a null value
					// removes the key, so the stored JSON is then "{}".
					object.put("approve_house", approve_house);
					object.put("approve_house_name", approve_house_name);

					// The stored value is the current time string, "<=>", then the JSON, under a
					// key made of userid followed by city, e.g. "u1" and "c1" give "u1c1";
					// initDetail1 is then called with the same key.
					String lasttime = StringUtils.getStringDate();
					mApp.setDetail1(mApp.getUserInfo().userid
							+ mApp.getUserInfo().city, lasttime + "<=>"
							+ object.toString());
					mApp.initDetail1(mApp.getUserInfo().userid
							+ mApp.getUserInfo().city);
				} catch (JSONException e) {

					e.printStackTrace();
				}// 首页认证楼盘信息的json串
			}
		}
	}

	/**
	 * Fills the header from myshop, then sets each section's rows and separator lines from the
	 * list sizes. It is reached only after a "12700" reply.
	 */
	private void showDatas() {
		if (myshop != null) {
			if (!StringUtils.isNullOrEmpty(myshop.license_url)) {
				image_user.setNewImage(myshop.license_url, false);
			} else {
				image_user.setBackgroundResource(R.drawable.user_default);
			}
			tv_username.setText(myshop.realname);
			tv_proname.setText(mApp.getUserInfo().bindprojname);
			tv_shop_time.setText(myshop.kaidian);
			// Counts are wrapped in parentheses, e.g. huxing_count 5 shows "(5)".
			tv_huxing_num.setText("(" + myshop.huxing_count + ")");
			tv_dongtai_num.setText("(" + myshop.dongtai_count + ")");
			tv_reply_num.setText("(" + myshop.comment_count + ")");

			tv_good.setText("好评率" + myshop.comment_good_per);
			tv_realy.setText("真实度" + myshop.zhenshi_score);
			tv_satisf.setText("满意度" + myshop.manyi_score);
			tv_profession.setText("专业度" + myshop.zhuanye_score);

		}
		// Zero entries shows the placeholder; one to three entries show that many rows and
		// separators. A list longer than three matches no branch, so no row is filled and the
		// visibilities stay as they were.
		if (huxingLists == null || huxingLists.size() == 0) {
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			ll_huxing1.setVisibility(View.GONE);
			ll_huxing2.setVisibility(View.GONE);
			ll_huxing3.setVisibility(View.GONE);
			ll_huxing_none.setVisibility(View.VISIBLE);
		} else if (huxingLists.size() == 1) {
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			ll_huxing1.setVisibility(View.VISIBLE);
			ll_huxing2.setVisibility(View.GONE);
			ll_huxing3.setVisibility(View.GONE);
			ll_huxing_none.setVisibility(View.GONE);
			// setHuxing3 calls setHuxing2, which calls setHuxing1, so one call fills every visible
			// row.
			setHuxing1();
		}

		else if (huxingLists.size() == 2) {
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.GONE);
			ll_huxing1.setVisibility(View.VISIBLE);
			ll_huxing2.setVisibility(View.VISIBLE);
			ll_huxing3.setVisibility(View.GONE);
			ll_huxing_none.setVisibility(View.GONE);
			setHuxing2();
		}

		else if (huxingLists.size() == 3) {
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
			ll_huxing1.setVisibility(View.VISIBLE);
			ll_huxing2.setVisibility(View.VISIBLE);
			ll_huxing3.setVisibility(View.VISIBLE);
			ll_huxing_none.setVisibility(View.GONE);
			setHuxing3();
		}

		// Same scheme with two dongtai slots; more than two entries match no branch.
		if (dongtaiLists == null || dongtaiLists.size() == 0) {
			ll_dynamic1.setVisibility(View.GONE);
			ll_dynamic2.setVisibility(View.GONE);
			line4.setVisibility(View.VISIBLE);
			ll_dynamic_none.setVisibility(View.VISIBLE);
			line5.setVisibility(View.GONE);
		} else if (dongtaiLists.size() == 1) {
			ll_dynamic1.setVisibility(View.VISIBLE);
			ll_dynamic2.setVisibility(View.GONE);
			ll_dynamic_none.setVisibility(View.GONE);
			line4.setVisibility(View.VISIBLE);
			line5.setVisibility(View.GONE);

			setDongtai1();
		} else if (dongtaiLists.size() == 2) {
			ll_dynamic1.setVisibility(View.VISIBLE);
			ll_dynamic2.setVisibility(View.VISIBLE);
			ll_dynamic_none.setVisibility(View.GONE);
			line4.setVisibility(View.VISIBLE);
			line5.setVisibility(View.VISIBLE);

			setDongtai2();

		}

		// A null or empty list hides the review block. Otherwise the first entry is shown. Appending "" makes
		// each argument a String, so a null field shows as the text "null".
		if (evaluationInfos == null || evaluationInfos.isEmpty()) {
			ll_pingjia.setVisibility(View.GONE);
			ll_comment.setVisibility(View.GONE);
			line6.setVisibility(View.GONE);
			line7.setVisibility(View.GONE);
		} else {
			ll_comment.setVisibility(View.VISIBLE);
			line6.setVisibility(View.VISIBLE);
			line7.setVisibility(View.VISIBLE);
			ll_pingjia.setVisibility(View.VISIBLE);
			tv_name.setText(evaluationInfos.get(0).username + "");
			tv_reply_time.setText(evaluationInfos.get(0).addtime + "");
			tv_content.setText(evaluationInfos.get(0).content + "");
		}

	}

	/**
	 * Fills the first dongtai row with title, content, a formatted time, and up to three images
	 * taken from the comma-separated pics.
	 */
	private void setDongtai1() {
		DongtaiInfos info = dongtaiLists.get(0);
		tv_projname1.setText(info.title);
		tv_dynamic_content1.setText(info.content);
		// An empty time or the all-zero placeholder date shows blank instead of being formatted.
		if (StringUtils.isNullOrEmpty(info.add_time)
				|| info.add_time.equals("0000-00-00 00:00:00")) {
			tv_dynamic_time1.setText("");
		} else {
			tv_dynamic_time1.setText(StringUtils.getStringForDate(info.add_time));
		}
		String[] pics = info.pics.split(",");
		if (pics.length == 0) {
			image_dynamic1.setVisibility(View.GONE);
			image_dynamic2.setVisibility(View.GONE);
			image_dynamic3.setVisibility(View.GONE);
		} else if (pics.length == 1) {
			if (!StringUtils.isNullOrEmpty(pics[0]) && pics[0].startsWith("http://")) {
				image_dynamic1.setVisibility(View.VISIBLE);
				image_dynamic1.setNewImage(pics[0], false);
			} else
				image_dynamic1.setVisibility(View.GONE);
			image_dynamic2.setVisibility(View.GONE);
			image_dynamic3.setVisibility(View.GONE);
		}

		else if (pics.length == 2) {
			if (!StringUtils.isNullOrEmpty(pics[0]) && pics[0].startsWith("http://")) {
				image_dynamic1.setVisibility(View.VISIBLE);
				image_dynamic1.setNewImage(pics[0], false);
			} else
				image_dynamic1.setVisibility(View.GONE);
			if (!StringUtils.isNullOrEmpty(pics[1]) && pics[1].startsWith("http://")) {
				image_dynamic2.setVisibility(View.VISIBLE);
				image_dynamic2.setNewImage(pics[1], false);
			} else
				image_dynamic2.setVisibility(View.GONE);
			image_dynamic3.setVisibility(View.GONE);
		}

		else if (pics.length == 3) {
			if (!StringUtils.isNullOrEmpty(pics[0]) && pics[0].startsWith("http://")) {
				image_dynamic1.setVisibility(View.VISIBLE);
				image_dynamic1.setNewImage(pics[0], false);
			} else
				image_dynamic1.setVisibility(View.GONE);
			if (!StringUtils.isNullOrEmpty(pics[1]) && pics[1].startsWith("http://")) {
				image_dynamic2.setVisibility(View.VISIBLE);
				image_dynamic2.setNewImage(pics[1], false);
			} else
				image_dynamic2.setVisibility(View.GONE);
			if (!StringUtils.isNullOrEmpty(pics[2]) && pics[2].startsWith("http://")) {
				image_dynamic3.setVisibility(View.VISIBLE);
				image_dynamic3.setNewImage(pics[2], false);
			} else
				image_dynamic3.setVisibility(View.GONE);
		}

	}

	/**
	 * setDongtai1 fills the first row, then the second entry goes to the projname2 fields and to
	 * image_dynamic4 through image_dynamic6 under the same rules.
	 */
	private void setDongtai2() {
		setDongtai1();
		DongtaiInfos info = dongtaiLists.get(1);
		tv_projname2.setText(info.title);
		tv_dynamic_content2.setText(info.content);
		if (StringUtils.isNullOrEmpty(info.add_time)
				|| info.add_time.equals("0000-00-00 00:00:00")) {
			tv_dynamic_time2.setText("");
		} else {
			tv_dynamic_time2.setText(StringUtils.getStringForDate(info.add_time));
		}

		String[] pics = info.pics.split(",");
		if (pics.length == 0) {
			image_dynamic4.setVisibility(View.GONE);
			image_dynamic5.setVisibility(View.GONE);
			image_dynamic6.setVisibility(View.GONE);
		} else if (pics.length == 1) {
			if (!StringUtils.isNullOrEmpty(pics[0]) && pics[0].startsWith("http://")) {
				image_dynamic4.setVisibility(View.VISIBLE);
				image_dynamic4.setNewImage(pics[0], false);
			} else
				image_dynamic4.setVisibility(View.GONE);
			image_dynamic5.setVisibility(View.GONE);
			image_dynamic6.setVisibility(View.GONE);
		}

		else if (pics.length == 2) {
			if (!StringUtils.isNullOrEmpty(pics[0]) && pics[0].startsWith("http://")) {
				image_dynamic4.setVisibility(View.VISIBLE);
				image_dynamic4.setNewImage(pics[0], false);
			} else
				image_dynamic4.setVisibility(View.GONE);
			if (!StringUtils.isNullOrEmpty(pics[1]) && pics[1].startsWith("http://")) {
				image_dynamic5.setVisibility(View.VISIBLE);
				image_dynamic5.setNewImage(pics[1], false);
			} else
				image_dynamic5.setVisibility(View.GONE);
			image_dynamic6.setVisibility(View.GONE);
		}

		else if (pics.length == 3) {
			if (!StringUtils.isNullOrEmpty(pics[0]) && pics[0].startsWith("http://")) {
				image_dynamic4.setVisibility(View.VISIBLE);
				image_dynamic4.setNewImage(pics[0], false);
			} else
				image_dynamic4.setVisibility(View.GONE);
			if (!StringUtils.isNullOrEmpty(pics[1]) && pics[1].startsWith("http://")) {
				image_dynamic5.setVisibility(View.VISIBLE);
				image_dynamic5.setNewImage(pics[1], false);
			} else
				image_dynamic5.setVisibility(View.GONE);
			if (!StringUtils.isNullOrEmpty(pics[2]) && pics[2].startsWith("http://")) {
				image_dynamic6.setVisibility(View.VISIBLE);
				image_dynamic6.setNewImage(pics[2], false);
			} else
				image_dynamic6.setVisibility(View.GONE);
		}

	}

	/**
	 * Fills the first huxing row; the name joins the title and the room counts, e.g. room 3, hall
	 * 2, kitchen 1, toilet 2 gives the title followed by "3室2厅1厨2卫".
	 */
	private void setHuxing1() {
		HuxingInfos infos = huxingLists.get(0);
		image_user1.setNewImage(infos.url, false);
		tv_huxing_name
				.setText(infos.title + infos.room + "室" + infos.hall + "厅"
						+ infos.kitchen + "厨" + infos.toilet + "卫");

		// Each parse is separate, so an unparsable or null value zeroes only its own factor, and
		// the total then shows "0.00".
		double per_price = 0;
		double area = 0;
		try {
			area = Double.valueOf(infos.buildingarea);
		} catch (Exception e) {
		}

		try {
			per_price = Double.valueOf(infos.price_num);
		} catch (Exception e) {
		}
		// Area times price divided by 10000: "89" and "25000" give 222.5, shown as "89平 222.50万".
		// The area shown is the received text, not the parsed number.
		double all_price = area * per_price / 10000;
		String allprice = df.format(all_price);

		tv_area_price.setText(infos.buildingarea + "平 " + allprice + "万");

		if (StringUtils.isNullOrEmpty(infos.updatetime) || infos.updatetime.equals("0000-00-00 00:00:00")) {
			tv_time.setText("");
		} else {
			tv_time.setText(StringUtils.getStringForDate(infos.updatetime) + "更新");
		}

	}

	/**
	 * Calls setHuxing1 first, then fills the second row under the same rules.
	 */
	private void setHuxing2() {
		setHuxing1();
		HuxingInfos infos = huxingLists.get(1);
		image_user2.setNewImage(infos.url, false);
		tv_huxing_name2
				.setText(infos.title + infos.room + "室" + infos.hall + "厅"
						+ infos.kitchen + "厨" + infos.toilet + "卫");

		double per_price = 0;
		double area = 0;
		try {
			area = Double.valueOf(infos.buildingarea);
		} catch (Exception e) {
		}

		try {
			per_price = Double.valueOf(infos.price_num);
		} catch (Exception e) {
		}
		double all_price = area * per_price / 10000;
		String allprice = df.format(all_price);

		tv_area_price2.setText(infos.buildingarea + "平 " + allprice + "万");

		if (StringUtils.isNullOrEmpty(infos.updatetime) || infos.updatetime.equals("0000-00-00 00:00:00")) {
			tv_time2.setText("");
		} else {
			tv_time2.setText(StringUtils.getStringForDate(infos.updatetime) + "更新");
		}
	}

	/**
	 * Calls setHuxing2, which fills rows one and two, then fills the third.
	 */
	private void setHuxing3() {
		setHuxing2();
		HuxingInfos infos = huxingLists.get(2);
		image_user3.setNewImage(infos.url, false);
		tv_huxing_name3
				.setText(infos.title + infos.room + "室" + infos.hall + "厅"
						+ infos.kitchen + "厨" + infos.toilet + "卫");

		double per_price = 0;
		double area = 0;
		try {
			area = Double.valueOf(infos.buildingarea);
		} catch (Exception e) {
		}

		try {
			per_price = Double.valueOf(infos.price_num);
		} catch (Exception e) {
		}
		double all_price = area * per_price / 10000;
		String allprice = df.format(all_price);

		tv_area_price3.setText(infos.buildingarea + "平 " + allprice + "万");

		if (StringUtils.isNullOrEmpty(infos.updatetime) || infos.updatetime.equals("0000-00-00 00:00:00")) {
			tv_time3.setText("");
		} else {
			tv_time3.setText(StringUtils.getStringForDate(infos.updatetime) + "更新");
		}
	}

	/**
	 * 显示户型图对话框
	 */
	private void showPicDialog(final RoomInfo[] roomItems) {
		// The list has one more item than there are rooms: a trailing cancel entry whose index
		// equals roomItems.length.
		String[] items = new String[roomItems.length + 1];
		int size = roomItems.length;
		for (int i = 0; i < size; i++) {
			items[i] = roomItems[i].display;
		}
		items[size] = "取消";

		// While a builder is still held, the left test is false and show() runs on that builder,
		// showing a dialog with the items it was first made with; only a null ab_select builds a
		// new chooser from the current rooms.
		if (ab_select == null || ab_select.show() == null) {
			ab_select = new AlertDialog.Builder(mContext);
			ab_select.setCancelable(false);
			ab_select.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Picking a room opens ApartmentAblumListActivity with its param_room and
					// display; request_code 1000 travels as an extra, not as a result request.
					if (which != roomItems.length) {
						Intent intent = new Intent(mContext,
								ApartmentAblumListActivity.class);
						intent.putExtra("selectRoom", roomItems[which].param_room);
						intent.putExtra("selectRoomName", roomItems[which].display);
						intent.putExtra("title", "添加户型");
						intent.putExtra("request_code", 1000);
						startActivityForAnima(intent);
					}
					// Cleared after any pick, the cancel entry included, so the next tap builds a
					// new chooser.
					ab_select = null;
				}
			});

			ab_select.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					ab_select = null;
				}
			});
			ab_select.show();
		}
	}

	/**
	 * 当楼盘无户型图时弹出的dialog
	 */
	private void showNoDateDialog() {
		// A single confirm button that only dismisses; shown when the room reply has no room with
		// a non-zero num.
		SolvivoDialog.Builder dialog = new SolvivoDialog.Builder(mContext);
		dialog.setMessage("亲，本楼盘还没有户型图哦，您可以通知搜房网工作人员及时发布，谢谢！");
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 加载楼盘户型图
	 */
	private void requestAdapterPic() {
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a superseded reply
		// never opens a dialog.
		if (dataAsy != null)
			dataAsy.cancel(true);
		dataAsy = new GetApartmentPicAsy();
		// The endpoint is passed as the task parameter; doInBackground skips the request when it
		// is null.
		dataAsy.execute("168.aspx");
	}

	// 加载户型图列表
	class GetApartmentPicAsy extends AsyncTask<String, Void, QueryResult<RoomInfo>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Dismissing the progress dialog, whether by the user or by onPostExecute, cancels the
			// task.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected QueryResult<RoomInfo> doInBackground(String... params) {
			QueryResult<RoomInfo> loadList = null;
			if (params != null && params[0] != null)
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					// Sends the bindnewcode that GetApproveHouseAsy stores in the user info, so
					// the rooms belong to the bound project.
					map.put("userid", mApp.getUserInfo().userid);
					map.put("newcode", mApp.getUserInfo().bindnewcode);
					loadList = HttpApi.getQueryResultByPullXml(params[0], map,
							"room", RoomInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			return loadList;
		}

		@Override
		protected void onPostExecute(QueryResult<RoomInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null result is treated as no network; a code other than "8600" shows the server's
			// message.
			if (result != null) {

				if (result.result.equals("8600")) {
					ArrayList<RoomInfo> roomInfoList = result.getList();
					if (roomInfoList != null) {
						itemlist = new ArrayList<RoomInfo>();
						tempItemlist = new ArrayList<RoomInfo>();
						// Rooms with num "0" are dropped. Example: num "0", "2", "3" with
						// num_added "0", "2", "1" keeps the second and third in itemlist and only
						// the second in tempItemlist.
						for (RoomInfo temp : roomInfoList) {
							if (!"0".equals(temp.num)) {
								if (temp.num.equals(temp.num_added)) {
									tempItemlist.add(temp);
								}
								itemlist.add(temp);
							}
						}
					} else {
						itemlist = null;
						tempItemlist = null;
					}
					// A non-empty itemlist opens the chooser and an empty one the no-data notice;
					// a null room list shows neither.
					if (itemlist != null && itemlist.size() != 0) {
						showPicDialog(itemlist.toArray(new RoomInfo[0]));
					} else if (itemlist != null && itemlist.size() == 0) {
						showNoDateDialog();
					}
				} else {
					itemlist = null;
					tempItemlist = null;
					Utils.toast(mContext, result.message, true);
				}
			} else {
				itemlist = null;
				tempItemlist = null;
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}
}
