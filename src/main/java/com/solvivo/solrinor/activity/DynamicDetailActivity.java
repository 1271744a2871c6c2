/*
 * Shows one project news post, passed in the intent as a serializable DynamicInfo: the title
 * prefixed with the user's bound project name, the content, the publish time and up to five
 * thumbnails. Edit opens PublishDynamicActivity with request 104, and any returned data is handed
 * back to this screen's caller with flag edit. Share opens ShareActivity with texts built from the
 * same fields. Delete asks for confirmation, then a background task posts a delblog message; on
 * result 1200 it returns RESULT_OK with flag delete. The flag extra lets the caller tell an edit
 * from a removal.
 */
package com.solvivo.solrinor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import solrinor.app.xfb.entity.DynamicInfo;
import solrinor.app.xfb.entity.Result;
import solrinor.app.xfb.manager.RemoteImageManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import solrinor.app.xfb.activity.ShareActivity;

/**
 * 详情 -- 楼盘动态详情
 *
 */
public class DynamicDetailActivity extends BaseActivity{
	private View ll_pic1,ll_pic2;
	private RemoteImageView iv_room1,iv_room2,iv_room3,iv_room4,iv_room5;
	private Button btn_edit,btn_delete,btn_share;
	private TextView tv_loupan_title,tv_loupan_content,tv_loupan_time,tv_pic;
	private View rl_room1,rl_room2,rl_room3,rl_room4,rl_room5;
	/**
	 * Loads thumbnails into the RemoteImageViews, with dynamic_default passed as the placeholder
	 * resource.
	 */
	RemoteImageManager manager;
	/**
	 * Requested thumbnail size in pixels, computed in initDatas from 200 by 150 dp.
	 */
	int imgWidth;
	int imgHeight;
	float density = 1;
	/**
	 * Read from the intent in onCreate. initDatas, the click handlers and the delete task all
	 * dereference it without a null check.
	 */
	DynamicInfo dynamicInfo;
	private DisplayMetrics metrics;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.dynamic_detail,LAYOUT_TYPE_HEADER);
		setTitle("返回", "楼盘动态详情","");
		Analytics.showPageView("新房帮app-2.6.1-详情页-楼盘动态详情页");
		// Must be read before initDatas, which uses dynamicInfo right away to fill the text views
		// and pictures.
		dynamicInfo =(DynamicInfo)getIntent().getSerializableExtra("dynamicInfo");
		initViews();
		initDatas();
		registerListener();
	}

	private void initDatas() {
		manager = new RemoteImageManager(mContext);
		metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		// Converts dp to pixels. A density of 2.0 gives 400 by 300, and 1.5 gives 300 by 225; the
		// int cast drops any fraction.
		imgWidth = (int) (200 * density);
		imgHeight = (int) (150 * density);
		tv_loupan_title.setText(mApp.getUserInfo().bindprojname+":"+dynamicInfo.title);
		tv_loupan_content.setText(dynamicInfo.new_info);
		tv_loupan_time.setText("发布时间："+dynamicInfo.addtime);
		setPics();
	}

	/**
	 * Splits picurls on commas and, for 1 to 5 entries, loads entry i into iv_room i and shows
	 * that view with its rl_room frame. Image views after the last entry are hidden. More than
	 * five entries reach default, so nothing is loaded, but both picture rows stay visible. With
	 * no picurls both picture rows are hidden and the label says there are none.
	 */
	private void setPics() {
		if (!StringUtils.isNullOrEmpty(dynamicInfo.picurls)) {
			// Example: "a.jpg,b.jpg" gives two entries, so case 2 fills slots 1 and 2 and hides
			// slots 3 to 5. split drops trailing empty strings, so "a.jpg," counts as one entry.
			String[] urls=dynamicInfo.picurls.split(",");
			String url;
			String url2;
			String url3;
			String url4;
			String url5;
			UtilsLog.i("url", dynamicInfo.picurls);
			switch (urls.length) {
			case 1:
				url = urls[0];
				manager.download(ImageUtils.getImgPath(url, imgWidth, imgHeight), iv_room1,
						R.drawable.dynamic_default);
				iv_room1.setVisibility(View.VISIBLE);
				rl_room1.setVisibility(View.VISIBLE);
				iv_room1.setClickable(false);
				// 加号
				iv_room2.setBackgroundResource(R.drawable.houseinput_add);
				iv_room2.setVisibility(View.GONE);
				iv_room2.setClickable(false);
				// 设置隐藏
				iv_room3.setVisibility(View.GONE);
				iv_room3.setClickable(false);
				iv_room4.setVisibility(View.GONE);
				iv_room4.setClickable(false);
				iv_room5.setVisibility(View.GONE);
				iv_room5.setClickable(false);
				break;
			case 2:
				url = urls[0];
				manager.download(ImageUtils.getImgPath(url, imgWidth, imgHeight), iv_room1,
						R.drawable.dynamic_default);
				url2 = urls[1];
				manager.download(ImageUtils.getImgPath(url2, imgWidth, imgHeight), iv_room2,
						R.drawable.dynamic_default);
				iv_room1.setVisibility(View.VISIBLE);
				rl_room1.setVisibility(View.VISIBLE);
				iv_room1.setClickable(false);
				iv_room2.setVisibility(View.VISIBLE);
				rl_room2.setVisibility(View.VISIBLE);
				iv_room2.setClickable(false);
				iv_room3.setVisibility(View.GONE);
				iv_room3.setClickable(false);
				iv_room4.setVisibility(View.GONE);
				iv_room4.setClickable(false);
				iv_room5.setVisibility(View.GONE);
				iv_room5.setClickable(false);
				break;
				
			case 3:
				url = urls[0];
				manager.download(ImageUtils.getImgPath(url, imgWidth, imgHeight), iv_room1,
						R.drawable.dynamic_default);
				url2 = urls[1];
				manager.download(ImageUtils.getImgPath(url2, imgWidth, imgHeight), iv_room2,
						R.drawable.dynamic_default);
				url3 = urls[2];
				manager.download(ImageUtils.getImgPath(url3, imgWidth, imgHeight), iv_room3,
						R.drawable.dynamic_default);
				iv_room1.setVisibility(View.VISIBLE);
				rl_room1.setVisibility(View.VISIBLE);
				iv_room1.setClickable(false);
				iv_room2.setVisibility(View.VISIBLE);
				rl_room2.setVisibility(View.VISIBLE);
				iv_room2.setClickable(false);
				iv_room3.setVisibility(View.VISIBLE);
				rl_room3.setVisibility(View.VISIBLE);
				iv_room3.setClickable(false);
				iv_room4.setVisibility(View.GONE);
				iv_room4.setClickable(false);
				iv_room5.setVisibility(View.GONE);
				iv_room5.setClickable(false);
				break;
				
			case 4:
				url = urls[0];
				manager.download(ImageUtils.getImgPath(url, imgWidth, imgHeight), iv_room1,
						R.drawable.dynamic_default);
				url2 = urls[1];
				manager.download(ImageUtils.getImgPath(url2, imgWidth, imgHeight), iv_room2,
						R.drawable.dynamic_default);
				url3 = urls[2];
				manager.download(ImageUtils.getImgPath(url3, imgWidth, imgHeight), iv_room3,
						R.drawable.dynamic_default);
				url4 = urls[3];
				manager.download(ImageUtils.getImgPath(url4, imgWidth, imgHeight), iv_room4,
						R.drawable.dynamic_default);
				iv_room1.setVisibility(View.VISIBLE);
				rl_room1.setVisibility(View.VISIBLE);
				iv_room2.setVisibility(View.VISIBLE);
				rl_room2.setVisibility(View.VISIBLE);
				iv_room3.setVisibility(View.VISIBLE);
				rl_room3.setVisibility(View.VISIBLE);

				iv_room4.setVisibility(View.VISIBLE);
				rl_room4.setVisibility(View.VISIBLE);
				iv_room5.setVisibility(View.GONE);
				break;
			case 5:
				url = urls[0];
				manager.download(ImageUtils.getImgPath(url, imgWidth, imgHeight), iv_room1,
						R.drawable.dynamic_default);
				url2 = urls[1];
				manager.download(ImageUtils.getImgPath(url2, imgWidth, imgHeight), iv_room2,
						R.drawable.dynamic_default);
				url3 = urls[2];
				manager.download(ImageUtils.getImgPath(url3, imgWidth, imgHeight), iv_room3,
						R.drawable.dynamic_default);
				url4 = urls[3];
				manager.download(ImageUtils.getImgPath(url4, imgWidth, imgHeight), iv_room4,
						R.drawable.dynamic_default);
				url5 = urls[4];
				manager.download(ImageUtils.getImgPath(url5, imgWidth, imgHeight), iv_room5,
						R.drawable.dynamic_default);
				iv_room1.setVisibility(View.VISIBLE);
				rl_room1.setVisibility(View.VISIBLE);

				iv_room2.setVisibility(View.VISIBLE);
				rl_room2.setVisibility(View.VISIBLE);

				iv_room3.setVisibility(View.VISIBLE);
				rl_room3.setVisibility(View.VISIBLE);

				iv_room4.setVisibility(View.VISIBLE);
				rl_room4.setVisibility(View.VISIBLE);

				iv_room5.setVisibility(View.VISIBLE);
				rl_room5.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// Every slot and frame is made non-clickable after the switch, whatever the count, so
			// the thumbnails only display here. This also covers case 4, which sets no
			// clickability itself.
			iv_room1.setClickable(false);
			rl_room1.setClickable(false);
			iv_room2.setClickable(false);
			rl_room2.setClickable(false);
			iv_room3.setClickable(false);
			rl_room3.setClickable(false);
			iv_room4.setClickable(false);
			rl_room4.setClickable(false);
			iv_room5.setClickable(false);
			rl_room5.setClickable(false);
		}else{
			ll_pic1.setVisibility(View.GONE);
			ll_pic2.setVisibility(View.GONE);
			tv_pic.setText("图片：暂无");
		}
	}
	private void initViews() {
		ll_pic1 = findViewById(R.id.ll_pic1);
		ll_pic2 = findViewById(R.id.ll_pic2);
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		tv_loupan_title = (TextView) findViewById(R.id.tv_loupan_title);
		tv_loupan_content = (TextView) findViewById(R.id.tv_loupan_content);
		tv_loupan_time = (TextView) findViewById(R.id.tv_loupan_time);
		iv_room1 = (RemoteImageView) findViewById(R.id.iv_room1);
		iv_room2 = (RemoteImageView) findViewById(R.id.iv_room2);
		iv_room3 = (RemoteImageView) findViewById(R.id.iv_room3);
		iv_room4 = (RemoteImageView) findViewById(R.id.iv_room4);
		iv_room5 = (RemoteImageView) findViewById(R.id.iv_room5);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_share = (Button) findViewById(R.id.btn_share);
		rl_room1 = findViewById(R.id.rl_room1);
		rl_room2 = findViewById(R.id.rl_room2);
		rl_room3 = findViewById(R.id.rl_room3);
		rl_room4 = findViewById(R.id.rl_room4);
		rl_room5 = findViewById(R.id.rl_room5);
	}
	private void registerListener() {
		btn_edit.setOnClickListener(onClicker);
		btn_delete.setOnClickListener(onClicker);
		btn_share.setOnClickListener(onClicker);
	}
	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		switch (mode) {
		// The left header button closes the screen without setting a result, so the caller sees no
		// flag.
		case HEAD_LEFT:
			finish();
			break;
		}
	}
	View.OnClickListener onClicker = new View.OnClickListener() {
		// One Intent lives as long as the listener and is reused by every edit click. setClass and
		// putExtra overwrite the same keys each time.
		Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_edit:
				Analytics.trackEvent(
						"新房帮app-2.6.1-详情页-楼盘动态详情页",
						"点击",
						"编辑动态"); 
				intent.setClass(mContext, PublishDynamicActivity.class).putExtra("dynamicInfo", dynamicInfo);
				intent.putExtra("from", 2);
				// 104 is the request code that onActivityResult checks before forwarding the
				// edited data.
				startActivityForResultAndAnima(intent, 104);
				break;
			case R.id.btn_share:
				Analytics.trackEvent(
						"新房帮app-2.6.1-详情页-楼盘动态详情页",
						"点击",
						"分享动态");
				Intent shareIntent = new Intent(mContext,ShareActivity.class);
				shareIntent.putExtra("title", mApp.getUserInfo().bindprojname+"  楼盘动态分享");
				// The content starts with the bound project name between # marks, followed by the
				// post body; msgContent repeats the on-screen title format.
				shareIntent.putExtra("content", "# "+mApp.getUserInfo().bindprojname+"#"+dynamicInfo.new_info);
				shareIntent.putExtra("msgContent", mApp.getUserInfo().bindprojname+":"+dynamicInfo.title);
				shareIntent.putExtra("type", "1");
				startActivityForAnima(shareIntent);
				break;
			case R.id.btn_delete:
				Analytics.trackEvent(
						"新房帮app-2.6.1-详情页-楼盘动态详情页",
						"点击",
						"删除动态"); 
				setDialog();
				break;
			default:
				break;
			}
		}
	};


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null data from request 104 counts as a finished edit, whatever the resultCode.
		// The edit flag is added, and the same Intent becomes this screen's result before it
		// closes.
		switch (requestCode) {
		case 104:
			if (null != data) {
				data.putExtra("flag", "edit");
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			break;

		default:
			break;
		}
	}

	private void setDialog() {
		String message = "您确定删除选中的楼盘动态吗？";
		SolvivoDialog dialog = new SolvivoDialog.Builder(mContext)
		.setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This map is passed to the task, but doInBackground ignores its params
						// and builds its own map.
						HashMap<String, String> map =new HashMap<String, String>();
						new DynamicDeleteAsyncTask().execute(map);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();

	}
	private class DynamicDeleteAsyncTask extends AsyncTask<HashMap<String, String>, Void, Result> {
		/**
		 * Shown in onPreExecute. Dismissing it by any means cancels the task through the listener
		 * set there.
		 */
		private Dialog mProcessDialog;
		/**
		 * Set when the request throws. onPostExecute treats it the same as a null result.
		 */
		private Exception mException;
		@Override
		protected Result doInBackground(HashMap<String, String>... params) {
			// Request fields are the post's blogid, the user's id and bound newcode, and
			// messagename delblog. All are read on the background thread from dynamicInfo and the
			// app's user info.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("blogid", dynamicInfo.blogid);
			map.put("userid", mApp.getUserInfo().userid);
			map.put("newcode", mApp.getUserInfo().bindnewcode);
			map.put("messagename", "delblog");
			Result result = null;
			try {
				result = HttpApi.getBeanByPullXml(map, Result.class);
			} catch (Exception e) {
				mException = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在加载...");
			// cancel(true) interrupts the request thread if it is still running, and AsyncTask
			// then calls onCancelled instead of onPostExecute.
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		@Override
		protected void onCancelled() { super.onCancelled();
			mProcessDialog.dismiss(); }

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Skips the result if the task was cancelled before this callback ran; the dialog is
			// then handled by onCancelled.
			if (isCancelled()) {
				return;
			}
			// This dismiss fires the listener, which calls cancel(true) on a task that has already
			// finished. That call returns false and does not touch the result being handled.
			mProcessDialog.dismiss();
			if(mException==null&&result!=null){
				// Only result 1200 counts as deleted. The server's message is shown in both
				// branches.
				if ("1200".equals(result.result)) {
					Utils.toast(mContext, result.message);
					// The result reuses this activity's own launching Intent, so its extras,
					// dynamicInfo among them, go back along with flag set to delete.
					getIntent().putExtra("flag", "delete");
					setResult(Activity.RESULT_OK, getIntent());
					finish();
				}else{
					Utils.toast(mContext, result.message);
				}
			}else{
				// A thrown exception or a null result shows the timeout toast and keeps the screen
				// open.
				Utils.toast(mContext, "网络连接超时，请稍后再试！");
			}
		}
	}
}
