/*
 * Shows one customer's details, fetched by the "deliid" extra, and lets the user confirm or reject
 * the customer's channel before writing a follow-up. onResume calls requestData, which starts
 * GetDetailAsy. GetDetailAsy's result goes to setData, which stores the record in info and enables
 * both buttons only when deliver_status is "hold_me". Either button asks for confirmation, then
 * runs CancleOrderAsy against "228.aspx" (reject) or "226.aspx" (confirm). Its result code either
 * closes the screen, opens CloudCustomerInputActivity with request code 1000, or shows the server
 * message.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.entity.Projname;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.RobOrderInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * 云客户写跟进第一步信息填写
 * 
 * 
 */
public class CloudCustomerDetailSubmitActivity extends BaseActivity {
	/**
	 * Text views filled by setData. The two buttons are styled and made clickable or not by
	 * setData, depending on deliver_status.
	 */
	private TextView tv_customer_name, tv_customer_phone, tv_customer_yixiang,
			tv_project_name, tv_customer_time;
	private Button btn_cloud_customer_no, btn_cloud_customer_yes;

	/**
	 * Shown after a failed fetch. It is also the retry target, since tapping it calls requestData
	 * again.
	 */
	private LinearLayout ll_error = null;
	/**
	 * Made visible only after a fetch returns code "12000" with at least one record.
	 */
	private LinearLayout ll_content = null;

	/**
	 * Read once from the intent and sent as a parameter with every request made by both tasks.
	 */
	private String deliid = null;

	/**
	 * At most one detail fetch is tracked, so requestData can cancel the running one before
	 * starting another.
	 */
	private GetDetailAsy dataAsy = null;

	/**
	 * The last record passed to setData. It stays null until the first successful fetch, so
	 * isCanOpertion returns null and either button only shows the expired toast.
	 */
	private RobOrderInfo info = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_cloud_customer_detail_submit, 1);
		setTitle("返回", "客户信息确认", "");
		deliid = getIntent().getStringExtra("deliid");

		// The return after finish keeps initView and registerListener from running without an id.
		if (StringUtils.isNullOrEmpty(deliid)) {
			toast("数据请求失败，请重试！");
			finish();
			return;
		}
		initView();
		registerListener();
		Analytics.showPageView("新房帮app-2.6.1-客户信息确认");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume reloads the record each time the screen returns to the foreground.
		// An example is coming back from the input screen without result code 1000.
		requestData();
	}

	private void requestData() {
		// Cancelling the old task first stops two progress dialogs or two setData calls from
		// overlapping.
		if (null != dataAsy) {
			dataAsy.cancel(true);
			dataAsy = null;
		}
		dataAsy = new GetDetailAsy();
		dataAsy.execute("227.aspx");
	}

	private void registerListener() {
		btn_cloud_customer_no.setOnClickListener(this);
		btn_cloud_customer_yes.setOnClickListener(this);
		ll_error.setOnClickListener(this);
	}

	private void initView() {
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		tv_customer_phone = (TextView) findViewById(R.id.tv_customer_phone);
		tv_customer_yixiang = (TextView) findViewById(R.id.tv_customer_yixiang);
		tv_project_name = (TextView) findViewById(R.id.tv_project_name);
		tv_customer_time = (TextView) findViewById(R.id.tv_customer_time);
		btn_cloud_customer_no = (Button) findViewById(R.id.btn_cloud_customer_no);
		btn_cloud_customer_yes = (Button) findViewById(R.id.btn_cloud_customer_yes);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
	}

	/**
	 * Returns the latest deliver_status, or null before any data has loaded. Only "hold_me" lets
	 * either button act.
	 */
	private String isCanOpertion() {
		return info != null ? info.deliver_status : null;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		SolvivoDialog.Builder soufnBuilder;
		String opertion;
		switch (v.getId()) {
		case R.id.ll_error:
			requestData();
			break;
		//非搜房渠道
		case R.id.btn_cloud_customer_no:
			Analytics.trackEvent("新房帮app-2.6.1-客户信息确认","点击","否");

			opertion = isCanOpertion();
			// 能操作
			if ("hold_me".equals(opertion)) {
				soufnBuilder = new SolvivoDialog.Builder(this);
				soufnBuilder.setMessage("确定该客户非搜房渠道？");
				soufnBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The dialog is dismissed before the request starts, so only the
								// task's progress dialog stays on screen.
								new CancleOrderAsy().execute("228.aspx");
							}
						});
				soufnBuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				soufnBuilder.show();
			} else {
				toast("发布已过期，请选择其他客户!");
			}
			break;
		//搜房渠道
		case R.id.btn_cloud_customer_yes:
			Analytics.trackEvent("新房帮app-2.6.1-客户信息确认","点击","是");

			opertion = isCanOpertion();
			// 能操作
			if ("hold_me".equals(opertion)) {
				soufnBuilder = new SolvivoDialog.Builder(this);
				soufnBuilder.setMessage("确定为搜房渠道？将保存到您的客户。");
				soufnBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								new CancleOrderAsy().execute("226.aspx");
							}
						});
				soufnBuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				soufnBuilder.show();
			} else {
				toast("发布已过期，请选择其他客户!");
			}
			break;
		}
	}

	/**
	 * Loads the customer record for deliid. Dismissing its progress dialog cancels the task.
	 */
	class GetDetailAsy extends
			AsyncTask<String, Void, QueryScoreResult<RobOrderInfo>> {

		private Dialog dialog;
		private boolean isCancel;

		/**
		 * isCancel makes doInBackground return at once if cancellation comes before it starts.
		 */
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
			cancel(true);
			isCancel = true;
		};

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Dismissing the dialog by back key cancels the request. The dismiss in onPostExecute
			// also calls this, but a task that has already finished is not affected by cancel.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							GetDetailAsy.this.cancel(true);
						}
					});
		};

		@Override
		protected QueryScoreResult<RobOrderInfo> doInBackground(String... params) {
			// A null return is shown by onPostExecute as the network error.
			if (params == null || params[0] == null || isCancel) {
				return null;
			}
			QueryScoreResult<RobOrderInfo> result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				map.put("deliid", deliid);

				// Parses the XML "info" elements into RobOrderInfo records. Any exception leaves
				// result null, so parse and network failures show the same message.
				result = HttpApi.getQueryScoreResultByPullXml(params[0], map,
						"info", RobOrderInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<RobOrderInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				ll_error.setVisibility(View.GONE);
				// Success needs code "12000" and a non-empty list. Only the first record is used.
				if (result.result.equals("12000") && null != result.getList()
						&& result.getList().size() > 0) {
					ll_content.setVisibility(View.VISIBLE);
					RobOrderInfo info = result.getList().get(0);
					setData(info);
				} else {
					Utils.toast(mContext, result.message, true);
					ll_error.setVisibility(View.VISIBLE);
					ll_content.setVisibility(View.GONE);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
				ll_error.setVisibility(View.VISIBLE);
				ll_content.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stores the record as the state both buttons check, fills the labels, and sets the buttons'
	 * enabled look.
	 */
	private void setData(RobOrderInfo info) {
		this.info = info;
		tv_project_name.setText(info.projname);
		tv_customer_name.setText(info.realname);
		tv_customer_phone.setText(info.mobile);

		// The three discount lines are joined with newlines, and the label is blank only when all
		// three are empty.
		if (StringUtils.isNullOrEmpty(info.discount_msg_1)
				&& StringUtils.isNullOrEmpty(info.discount_msg_2)
				&& StringUtils.isNullOrEmpty(info.discount_msg_3)) {
			tv_customer_yixiang.setText("");
		} else {
			String discount = info.discount_msg_1 + "\n" + info.discount_msg_2
					+ "\n" + info.discount_msg_3;
			// Up to two leading newlines are stripped. For example, "", "", "A" joins to "\n\nA"
			// and becomes "A". A middle gap stays: "A", "", "B" gives "A\n\nB".
			if (discount.startsWith("\n")) {
				discount = discount.substring(1);
			}
			if (discount.startsWith("\n")) {
				discount = discount.substring(1);
			}
			tv_customer_yixiang.setText(discount);
		}

		// With no order_time the label keeps its layout text.
		if (!StringUtils.isNullOrEmpty(info.order_time)) {
			String formatDate = StringUtils.getStringFormatDate(info.order_time);
			tv_customer_time.setText(formatDate);
		}

		//按钮是否可操作，hold_me 可以操作
		if (!StringUtils.isNullOrEmpty(info.deliver_status)
				&& "hold_me".equals(info.deliver_status)) {
			btn_cloud_customer_no.setClickable(true);
			btn_cloud_customer_yes.setClickable(true);
			btn_cloud_customer_no.setTextColor(getResources().getColor(
					R.color.six_three));
			btn_cloud_customer_no
					.setBackgroundResource(R.drawable.xfb_btn_cloud_customer_no_bg);
			btn_cloud_customer_yes
					.setBackgroundResource(R.drawable.xfb_btn_cloud_customer_yes_bg);
		} else {
			// In any status other than "hold_me", both buttons get the same background and are not
			// clickable.
			btn_cloud_customer_no.setClickable(false);
			btn_cloud_customer_yes.setClickable(false);
			btn_cloud_customer_no.setTextColor(getResources().getColor(
					R.color.white));
			btn_cloud_customer_no
					.setBackgroundResource(R.drawable.xfb_btn_cloud_customer_no);
			btn_cloud_customer_yes
					.setBackgroundResource(R.drawable.xfb_btn_cloud_customer_no);
		}

	}

	/**
	 * Sends the channel decision for deliid to the endpoint passed to execute, and handles the
	 * result code that comes back.
	 */
	class CancleOrderAsy extends AsyncTask<String, Void, Projname> {

		private Dialog dialog;
		private boolean isCancel;

		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
			cancel(true);
			isCancel = true;
		};

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							CancleOrderAsy.this.cancel(true);
						}
					});
		};

		@Override
		protected Projname doInBackground(String... params) {
			// Same guard as GetDetailAsy: a null result shows the network error toast.
			if (params == null || params[0] == null || isCancel) {
				return null;
			}
			Projname projname = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				map.put("deliid", deliid);

				projname = HttpApi.getBeanByPullXml(params[0], map,
						Projname.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return projname;
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// "12100" closes the screen. "11900" moves on to the follow-up input step.
				if (result.result.equals("12100")) {
					finish();
				} else if(result.result.equals("11900")){
					// info is non-null here because this task only starts after a "hold_me" check.
					// The record's contact id wins unless it is "0", in which case the server's
					// contactid is used. For example, "0" and "57" give "57", and "0" and "0" ask
					// the user to retry.
					String contactid = info.contact_id;
					contactid = "0".equals(contactid)?result.contactid:contactid;
					
					if("0".equals(contactid)) {
						toast("请重试！");
						return;
					}
					Intent intent = new Intent(getApplicationContext(),
							CloudCustomerInputActivity.class);
					intent.putExtra("contactid", contactid);
					// Request code 1000 is matched in onActivityResult.
					startActivityForResultAndAnima(intent, 1000);
				}else {
					Utils.toast(mContext, result.message, true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//跟进已经提交后
		if (requestCode == 1000 && resultCode == 1000) {
			setResult(1000, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
