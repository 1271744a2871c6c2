/*
 * Shows one customer to-do item, identified by the sid and contactid intent extras, and lets the
 * user call or text the customer, mark the item finished or not finished, or delete it. onCreate
 * and onNewIntent both read the two extras and start AsyncGetCustomerInfo only when both are
 * non-empty; that task fills the views from the server reply or switches to the no-data view. The
 * two complete buttons start AsyncYetOrAlreadyComplete, and the confirmed header action starts
 * DelAsy. All three tasks send the shared userid, contactid and sid fields. A change is reported
 * to the caller with setResult(1), and the complete and isDel fields carry the user's choice into
 * the tasks.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.BaseEntity;
import solrinor.app.xfb.entity.DaibanCustomerInfo;
import solrinor.app.xfb.entity.DaibanCustomerItem;
import solrinor.app.xfb.entity.RemindInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

// 客服待办详细信息
public class CustomerBacklogDetailActivity extends BaseActivity {
	private TextView tv_name, tv_sex, tv_trail_status, tv_phoneNum, tv_status,
			tv_content, tv_time;
	private Button btn_yetcomplete, btn_alreadycomplete;
	private ImageView iv_daiban_message, iv_daiban_phone;
	private RelativeLayout rl_dbshixiang;
	/**
	 * Holds -1 until a button is pressed, then 0 for not finished and 1 for finished.
	 * AsyncYetOrAlreadyComplete reads it both to build its finished parameter and to pick its
	 * result branch.
	 */
	private int complete = -1; // 区分已完成和未完成

	private Intent intent;
	private String newcode, userid, sid, contactid, gender, realname, ywc,
			mobile, content, alert_time, trail_status, status;
	private DaibanCustomerItem daiban;
	private TextView tv_nodata;
	private ScrollView scrollView;
	/**
	 * The delete confirmation dialog. DelAsy closes it when its call fails.
	 */
	private SolvivoDialog dialog;
	/**
	 * Gates the header's right-hand delete action. It becomes false once the item is marked
	 * finished and returns to true when onNewIntent loads another item.
	 */
	private boolean isDel = true;
	private DB db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setView must run before initView so that findViewById finds the layout's views. initView
		// must run before registerListener and the fetch task, which use those fields.
		setView(R.layout.customerbacklogdetailactivity, LAYOUT_TYPE_HEADER);
		initView();
		intent = getIntent();
		setTitle("返回", "待办详情", "删除");
		db = mApp.getDb();
		sid = intent.getStringExtra("sid");
		contactid = intent.getStringExtra("contactid");
		// userid stays null when the app's user info has none, and it is still put into every
		// request map.
		if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().userid)) {
			userid = mApp.getUserInfo().userid;
		}
		registerListener();
		// Both extras are required. With either one missing, the screen shows the no-data text and
		// blanks the right header title.
		if (!(StringUtils.isNullOrEmpty(sid) || StringUtils
				.isNullOrEmpty(contactid))) {
			new AsyncGetCustomerInfo().execute("263.aspx");
		} else {
			scrollView.setVisibility(View.GONE);
			tv_nodata.setVisibility(View.VISIBLE);
			tv_nodata.setText("暂无数据！");
			setTitle("返回", "待办详情", "");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new extras instead of the ones the activity was
		// created with.
		setIntent(intent);
		Intent intent1 = getIntent();
		sid = intent1.getStringExtra("sid");
		contactid = intent1.getStringExtra("contactid");
		if (!(StringUtils.isNullOrEmpty(sid) || StringUtils
				.isNullOrEmpty(contactid))) {
			setTitle("返回", "待办详情", "删除");
			// Restores what a previous item may have changed: a finished item hides and disables
			// the buttons, and empty status fields hide their views.
			isDel = true;
			complete = -1;
			btn_yetcomplete.setVisibility(View.VISIBLE);
			btn_alreadycomplete.setVisibility(View.VISIBLE);
			btn_yetcomplete.setClickable(true);
			btn_alreadycomplete.setClickable(true);
			tv_status.setVisibility(View.VISIBLE);
			tv_trail_status.setVisibility(View.VISIBLE);
			new AsyncGetCustomerInfo().execute("263.aspx");
		} else {
			scrollView.setVisibility(View.GONE);
			tv_nodata.setVisibility(View.VISIBLE);
			tv_nodata.setText("暂无数据！");
			setTitle("返回", "待办详情", "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		iv_daiban_message = (ImageView) findViewById(R.id.iv_daiban_message);
		iv_daiban_phone = (ImageView) findViewById(R.id.iv_daiban_phone);
		btn_yetcomplete = (Button) findViewById(R.id.btn_yetcomplete);
		btn_alreadycomplete = (Button) findViewById(R.id.btn_alreadycomplete);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_trail_status = (TextView) findViewById(R.id.tv_trail_status);
		tv_phoneNum = (TextView) findViewById(R.id.tv_phoneNum);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		// Stays invisible until a fetch with the success code makes it visible, so the empty
		// layout is not shown while loading.
		scrollView.setVisibility(View.INVISIBLE);
		rl_dbshixiang = (RelativeLayout) findViewById(R.id.rl_dbshixiang);
	}

	private void registerListener() {
		iv_daiban_message.setOnClickListener(this);
		iv_daiban_phone.setOnClickListener(this);
		btn_yetcomplete.setOnClickListener(this);
		btn_alreadycomplete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_daiban_phone:// 拨打电话
			// The number is read back from the view, which AsyncGetCustomerInfo sets to the
			// server's mobile value or to an empty string.
			String phoneNum = tv_phoneNum.getText().toString();
			if (StringUtils.isNullOrEmpty(phoneNum)) {
				Toast.makeText(this, "拨打电话出错", 2000).show();
				return;
			}
			intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"
					+ phoneNum));
			startActivity(intent);
			break;
		case R.id.iv_daiban_message: // 发送短信
			String smsPhoneNum = tv_phoneNum.getText().toString();
			if (!StringUtils.isNullOrEmpty(smsPhoneNum)) {
				intent = new Intent("android.intent.action.SENDTO",
						Uri.parse("smsto:" + smsPhoneNum));
				startActivity(intent);
			}
			break;
		case R.id.btn_yetcomplete:// 未完成
			// complete is set before execute so that doInBackground sees the user's choice.
			complete = 0;
			new AsyncYetOrAlreadyComplete().execute("257.aspx");
			break;
		case R.id.btn_alreadycomplete:// 已完成
			complete = 1;
			new AsyncYetOrAlreadyComplete().execute("257.aspx");
			break;
		default:
			break;
		}

	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		if (mode == HEAD_RIGHT) {
			// After the item is marked finished, isDel is false and the confirmation no longer
			// opens.
			if (isDel) {
				delshowDialog();
			}
		}
	}

	// 警告窗口
	public void delshowDialog() {

		dialog = new SolvivoDialog.Builder(this).setTitle("提示").setMessage("确认删除本条动态？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deletion runs only after confirmation, and DelAsy closes the screen when
						// it succeeds.
						new DelAsy().execute("264.aspx");
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).show();
	}

	// 转义 SQL 字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal; for example
		// a'b becomes a''b. A null value is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Loads the item for the current sid and contactid from the endpoint it is given, showing a
	 * progress dialog until onPostExecute.
	 */
	class AsyncGetCustomerInfo extends
			AsyncTask<String, Void, DaibanCustomerInfo> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}

		@Override
		protected DaibanCustomerInfo doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", userid);
			map.put("contactid", contactid);
			map.put("sid", sid);
			DaibanCustomerInfo Info = null;
			try {
				// Any exception from the request or the parsing is printed and leaves Info null,
				// which onPostExecute treats as a failed call.
				Info = HttpApi.getBeanByPullXml(params[0], map,
						DaibanCustomerInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Info;
		}

		@Override
		protected void onPostExecute(DaibanCustomerInfo Info) {
			super.onPostExecute(Info);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (Info != null) {
				// Only the reply code 14900 fills the views. Any other code shows the server
				// message and the no-data view.
				if (Info.result.equals("14900")) {
					scrollView.setVisibility(View.VISIBLE);
					if (!StringUtils.isNullOrEmpty(Info.custname)) {
						tv_name.setText(Info.custname);

					} else {
						tv_name.setText("暂无");
					}
					// A sex of 0 shows 女士 and 1 shows 先生. Anything else, including empty, shows
					// 不详.
					if (!StringUtils.isNullOrEmpty(Info.sex)
							&& "0".equals(Info.sex)) {
						tv_sex.setText("女士");
					} else if (!StringUtils.isNullOrEmpty(Info.sex)
							&& "1".equals(Info.sex)) {
						tv_sex.setText("先生");
					} else {
						tv_sex.setText("不详");
					}
					// An empty status hides its view instead of showing blank text, and
					// onNewIntent makes the view visible again for the next item.
					if (!StringUtils.isNullOrEmpty(Info.status)) {
						tv_status.setText(Info.status);

					} else {
						tv_status.setVisibility(View.GONE);
					}
					if (!StringUtils.isNullOrEmpty(Info.salestatus)) {
						tv_trail_status.setText(Info.salestatus);

					} else {
						tv_trail_status.setVisibility(View.GONE);
					}
					if (!StringUtils.isNullOrEmpty(Info.content)) {
						tv_content.setText(Info.content);
					} else {
						tv_content.setText("");
					}
					if (!StringUtils.isNullOrEmpty(Info.mobile)) {
						tv_phoneNum.setText(Info.mobile);
					} else {
						tv_phoneNum.setText("");
					}
					if (!StringUtils.isNullOrEmpty(Info.msgtime)) {
						tv_time.setText(StringUtils
								.getStringForDate(Info.msgtime));
					} else {
						tv_time.setText("");
					}
					// A finished item hides both complete buttons and blanks the delete header
					// title.
					if (!StringUtils.isNullOrEmpty(Info.finished)) {
						if ("y".equals(Info.finished)) {
							setTitle("返回", "待办详情", "");
							btn_yetcomplete.setVisibility(View.GONE);
							btn_alreadycomplete.setVisibility(View.GONE);
						}
					}
				} else {
					toast(Info.message);
					scrollView.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setText("暂无数据！");
					setTitle("返回", "待办详情", "");
				}
			} else {
				toast("获取接口失败", 1000);
				scrollView.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
				tv_nodata.setText("暂无数据！");
				setTitle("返回", "待办详情", "");
			}

		}
	}

	/**
	 * Sends the user's finished or not-finished choice for the item and updates the screen from
	 * the reply code.
	 */
	class AsyncYetOrAlreadyComplete extends
			AsyncTask<String, Void, BaseEntity> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}

		@Override
		protected BaseEntity doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", userid);
			map.put("contactid", contactid);
			// This request sends sid under the key id, unlike the fetch and delete requests, and
			// always sends a type of 0.
			map.put("id", sid);
			map.put("type", "0");
			// While complete is still -1, no finished parameter is sent.
			if (complete == 0) {// 0:未完成的
				map.put("finished", "n");
			} else if (complete == 1) {// 1：完成的
				map.put("finished", "y");
			}
			BaseEntity Info = null;
			try {
				Info = HttpApi.getBeanByPullXml(params[0], map,
						BaseEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Info;
		}

		@Override
		protected void onPostExecute(BaseEntity Info) {
			super.onPostExecute(Info);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (Info != null) {
				if (!StringUtils.isNullOrEmpty(Info.result)) {
					// The result is trimmed before parsing so that a code with surrounding
					// whitespace still matches the cases.
					int result = Integer.parseInt(Info.result.trim());
					switch (result) {
					case 14500:// 成功

						// Not finished just closes the screen. Finished removes the local reminder
						// rows for this user, contact and sid, then locks both buttons and the
						// delete action.
						if (complete == 0) {
							finish();
						} else if (complete == 1) {
							try {
								// The condition is built as SQL text, so each value goes through
								// escapeSql. A failing delete is printed and does not stop the
								// screen update below.
								db.delete(
										RemindInfo.class,
										"userid = '"
												+ escapeSql(mApp.getUserInfo().userid)
												+ "' and contactid ='"
												+ escapeSql(contactid) + "' and sid ='"
												+ escapeSql(sid) + "'");
							} catch (Exception e) {
								e.printStackTrace();
							}

							btn_alreadycomplete
									.setBackgroundResource(R.drawable.yetcomplete);
							btn_alreadycomplete.setClickable(false);
							btn_yetcomplete
									.setTextColor(getResources().getColor(
											R.color.item_text_color));
							btn_alreadycomplete.setTextColor(getResources()
									.getColor(R.color.complete));
							isDel = false;
							btn_yetcomplete.setClickable(false);
							setTitle("返回", "待办详情", "");
							btn_yetcomplete
									.setBackgroundResource(R.drawable.btn_alreadycomplete);
							// Result code 1 tells the calling screen that the item changed.
							setResult(1);
						}
						break;
					case 14501:// 失败
						toast(Info.message);
						break;
					case 14502:// 错误
						toast(Info.message);
						break;
					default:
						toast(Info.message);
						break;
					}
				}

			} else {
				toast("获取接口失败", 1000);
			}
		}
	}

	/**
	 * Deletes the item on the server after the user confirms. It shows no progress dialog of its
	 * own.
	 */
	private class DelAsy extends AsyncTask<String, Void, BaseEntity> {

		@Override
		protected BaseEntity doInBackground(String... params) {
			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("userid", userid);
			pairs.put("contactid", contactid);
			pairs.put("sid", sid);
			BaseEntity Info = null;
			try {
				Info = HttpApi.getBeanByPullXml(params[0], pairs,
						BaseEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Info;
		}

		@Override
		protected void onPostExecute(BaseEntity Info) {
			super.onPostExecute(Info);
			if (Info != null) {
				// 15000 is the only code treated as success here; the task reports 1 to the caller
				// and closes the screen.
				if (Info.result.equals("15000")) {
					toast("删除成功!");
					setResult(1);
					finish();
				} else {
					toast(Info.message);
				}
			} else {
				toast("获取接口失败", 1000);
				// On a failed call, the confirmation dialog is closed if it is still showing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}
}
