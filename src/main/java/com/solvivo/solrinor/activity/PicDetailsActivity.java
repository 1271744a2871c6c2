/*
 * Shows one picture record passed in through intent extras: an image sized from the screen width,
 * its name and description and, for floor-plan titles, room counts and areas. The edit button
 * opens an edit screen for a result, and a returned record is redrawn. The share button builds a
 * share text, and the delete button confirms before running a background delete request. Leaving
 * the screen returns the current record and its position with result code 99, while a successful
 * delete returns RESULT_OK with the position, so the list screen can update either way.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import solrinor.app.xfb.entity.PicList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.manager.RemoteImageManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.Map;

public class PicDetailsActivity extends BaseActivity {
	LinearLayout ll_riv, ll_inner_area, ll_build_area, ll_room;
	TextView tv_name, tv_describe, tv_room, tv_inner_area, tv_build_area;
	Button btn_edit, btn_share, btn_delete;
	PicList picList;
	String title;
	int position;
	/**
	 * Request code for the edit screen; onActivityResult only acts on results that carry this
	 * code.
	 */
	final int PICDETAILS = 0;
	RemoteImageManager manager;
	RemoteImageView riv_pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.pic_details, LAYOUT_TYPE_HEADER);
		setTitle("返回", "图片详情", "");
		initViews();
		// Must run before showValue, which reads picList and title; the manager is created before
		// showValue because showValue calls manager.download.
		initDetas();
		manager = new RemoteImageManager(mContext);
		showValue();
		btn_edit.setOnClickListener(clickListener);
		btn_delete.setOnClickListener(clickListener);
		btn_share.setOnClickListener(clickListener);
		initGA();
	}

	private void initGA() {
		// The page view is only recorded when the caller passed a non-empty title extra.
		if (!StringUtils.isNullOrEmpty(title)) {
			Analytics.showPageView("新房帮app-2.6.1-图片详情页");
		}
	}

	private void showValue() {
		if (picList == null) {
			return;
		}
		if (!StringUtils.isNullOrEmpty(picList.url)) {
			// Falls back to a height of 200 when the app reports width 0; otherwise uses 3/5 of
			// the width, so width 1080 gives 648.
			int high = 200;
			if (mApp.getWidth() != 0) {
				high = mApp.getWidth() * 3 / 5;
			}
			ll_riv.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, high));
			// The requested image width is high*5/3, restoring a 5:3 ratio; for example, 648*5/3 =
			// 1080. Integer division can shave a pixel, as with width 1001, where high is 600 and
			// the request is 1000.
			String url = ImageUtils.getImgPath(picList.url, high * 5 / 3, high);
			manager.download(url, riv_pic, R.drawable.pic_default);
		}
		// Name and description only switch to visible here and are never hidden again, so a redraw
		// after editing leaves them shown.
		if (!StringUtils.isNullOrEmpty(picList.title)) {
			tv_name.setVisibility(View.VISIBLE);
			tv_name.setText(picList.title);
		}
		if (!StringUtils.isNullOrEmpty(picList.picdescribe)) {
			tv_describe.setVisibility(View.VISIBLE);
			tv_describe.setText(picList.picdescribe);
		}
		// The room and area section only appears when the title contains "户型图"; for other titles
		// it keeps its layout visibility.
		if (title != null && title.contains("户型图")) {
			ll_room.setVisibility(View.VISIBLE);
			String roomStr = spellRoom();
			if (!StringUtils.isNullOrEmpty(roomStr)) {
				tv_room.setVisibility(View.VISIBLE);
				tv_room.setText(roomStr);
			} else {
				tv_room.setVisibility(View.GONE);
			}
			// A value starting with "0", such as "0" or "0.0", counts as missing and hides the
			// row.
			if (!StringUtils.isNullOrEmpty(picList.livingarea) && !picList.livingarea.startsWith("0")) {
				ll_inner_area.setVisibility(View.VISIBLE);
				tv_inner_area.setText(picList.livingarea + "平");
			} else {
				ll_inner_area.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(picList.buildingarea) && !picList.buildingarea.startsWith("0")) {
				ll_build_area.setVisibility(View.VISIBLE);
				tv_build_area.setText(picList.buildingarea + "平");
			} else {
				ll_build_area.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Appends each count that is present and not "0", with its unit, in the fixed order room,
	 * hall, toilet, kitchen. For example, room "3", hall "2", toilet "0" and a null kitchen give
	 * "3室2厅". The result is an empty string when no count qualifies. picList must be non-null
	 * here.
	 */
	private String spellRoom() {
		StringBuilder roombBuilder = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(picList.room) && !"0".equals(picList.room)) {
			roombBuilder.append(picList.room + "室");
		}
		if (!StringUtils.isNullOrEmpty(picList.hall) && !"0".equals(picList.hall)) {
			roombBuilder.append(picList.hall + "厅");
		}
		if (!StringUtils.isNullOrEmpty(picList.toilet) && !"0".equals(picList.toilet)) {
			roombBuilder.append(picList.toilet + "卫");
		}
		if (!StringUtils.isNullOrEmpty(picList.kitchen) && !"0".equals(picList.kitchen)) {
			roombBuilder.append(picList.kitchen + "厨");
		}
		return roombBuilder.toString();
	}

	private void initDetas() {
		picList = (PicList) getIntent().getSerializableExtra("PicList");
		title = getIntent().getStringExtra("title");
		position = getIntent().getIntExtra("position", 0);
	}

	/**
	 * Builds the share text as project name + title + "-" + picture title + " 户型-" + rooms + " " +
	 * url + " 搜房网", skipping each empty part; only the suffix is always present. For example,
	 * project "A", title "户型图", picture title "B", rooms "2室" and no url give "A户型图-B 户型-2室 搜房网".
	 */
	private String getShare() {
		StringBuilder sbBuilder = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().bindprojname)) {
			sbBuilder.append(mApp.getUserInfo().bindprojname);
		}
		if (!StringUtils.isNullOrEmpty(title)) {
			sbBuilder.append(title);
		}
		if (!StringUtils.isNullOrEmpty(picList.title)) {
			sbBuilder.append("-" + picList.title);
		}
		String roomStr = spellRoom();
		if (!StringUtils.isNullOrEmpty(roomStr)) {
			sbBuilder.append(" 户型-");
			sbBuilder.append(roomStr);
		}
		if (!StringUtils.isNullOrEmpty(picList.url)) {
			sbBuilder.append(" " + picList.url);
		}
		sbBuilder.append(" 搜房网");
		return sbBuilder.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The edit screen hands back the updated record under the same "PicList" key that this
		// screen reads at start.
		if (requestCode == PICDETAILS && resultCode == RESULT_OK && data != null) {
			picList = (PicList) data.getSerializableExtra("PicList");
			if (picList != null) {
				showValue();
			}
		}
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		// Sets result 99 with the current record, which may have been edited, and its position
		// before the base class handles the header press.
		if (mode == HEAD_LEFT) {
			Intent intent = new Intent(mContext, PicListActivity.class);
			intent.putExtra("PicList", picList);
			intent.putExtra("position", position);
			setResult(99, intent);
			super.handleHeaderEvent(mode);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Limited to the first key-down event of a back press; the base class still handles the
		// key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(mContext, PicListActivity.class);
			intent.putExtra("PicList", picList);
			intent.putExtra("position", position);
			setResult(99, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		ll_riv = (LinearLayout) findViewById(R.id.ll_riv);
		riv_pic = (RemoteImageView) findViewById(R.id.riv_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_describe = (TextView) findViewById(R.id.tv_describe);
		tv_room = (TextView) findViewById(R.id.tv_room);
		tv_inner_area = (TextView) findViewById(R.id.tv_inner_area);
		tv_build_area = (TextView) findViewById(R.id.tv_build_area);
		ll_inner_area = (LinearLayout) findViewById(R.id.ll_inner_area);
		ll_build_area = (LinearLayout) findViewById(R.id.ll_build_area);
		ll_room = (LinearLayout) findViewById(R.id.ll_room);

		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_share = (Button) findViewById(R.id.btn_share);
	}

	/**
	 * Dispatches on the clicked view's id, covering only the three buttons registered in onCreate.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_edit:
				Intent intent = new Intent(mContext, PicPublishActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("PicList", picList);
				intent.putExtra("edit", true);
				// edit=true tells the publish screen it is editing; the result comes back through
				// onActivityResult with PICDETAILS.
				startActivityForResult(intent, PICDETAILS);
				if (!StringUtils.isNullOrEmpty(title)) {
					Analytics.trackEvent("新房帮app-2.6.1-图片详情", "点击", "编辑");
				}
				break;
			case R.id.btn_share:
				// The share title uses bindprojname directly, so a null value would be
				// concatenated as the text "null".
				String shareTitle = mApp.getUserInfo().bindprojname + "楼盘图片分享";
				String shareContent = getShare();
				IntentUtils.getShareTargets(mContext, shareTitle, shareContent, shareContent, picList.url, null);
				if (!StringUtils.isNullOrEmpty(title)) {
					Analytics.trackEvent("新房帮app-2.6.1-图片详情", "点击", "分享");
				}
				break;
			case R.id.btn_delete:
				// The delete task only starts from the positive button; cancelling just closes the
				// dialog.
				new SolvivoDialog.Builder(mContext).setTitle("提示").setMessage("您确定要删除选定的图片吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new DeleteTask().execute();
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				if (!StringUtils.isNullOrEmpty(title)) {
					Analytics.trackEvent("新房帮app-2.6.1-图片详情", "点击", "删除");
				}
				break;
			}
		}
	};

	/**
	 * Sends a "delpic" request with the user id, the bound project code and the picture id, then
	 * maps the reply into a QueryResult.
	 */
	private class DeleteTask extends AsyncTask<String, Void, QueryResult> {
		private Dialog mProcessDialog;
		private boolean isCancel;

		@Override
		protected QueryResult doInBackground(String... params) {
			QueryResult result = null;
			if (!isCancel) {
				try {
					Map<String, String> pairs = new HashMap<>();
					pairs.put("messagename", "delpic");
					pairs.put("userid", mApp.getUserInfo().userid);
					pairs.put("newcode", mApp.getUserInfo().bindnewcode);
					pairs.put("picid", picList.picid);
					result = HttpApi.getBeanByPullXml(pairs, QueryResult.class);
				} catch (Exception e) {
					// Any exception leaves result null, which onPostExecute reports as a failed
					// delete.
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在删除图片...");
			// Dismissing the progress dialog, for example with the back key, cancels the task.
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(QueryResult result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			// The result is ignored once the task is flagged cancelled or the activity is already
			// finishing.
			if (!isCancel && !isFinishing()) {
				// Only the result code "100" counts as success: the server message is shown, and
				// the screen finishes with RESULT_OK and the position so the list can drop that
				// entry.
				if (result != null && "100".equals(result.result)) {
					Utils.toast(mContext, result.message);
					Intent intent = new Intent(mContext, PicListActivity.class);
					intent.putExtra("position", position);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Utils.toast(mContext, "删除图片失败");
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProcessDialog.dismiss();
			cancel(true);
			// Flags the cancel after dismissing the progress dialog, so later checks of isCancel
			// skip work.
			isCancel = true;
		}

	}
}
