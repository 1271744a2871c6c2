/*
 * Confirms the user's transaction password and then places a bid. Pressing confirm trims the typed
 * password, disables the button and runs PayPwdCheckAsy, which posts the stored user id and the
 * password to 282.aspx. Only a reply whose Content is "true" starts BidAsy, which posts the bid
 * fields copied from the launching Intent to 209.aspx. A "5300" reply opens BiddingResultActivity;
 * when it returns result code 3, this page hands result code 2 back to its caller and closes.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.entity.BidResult;
import solrinor.app.xfb.entity.TakeCashInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 * 确认交易密码
 * 
 */
public class TransactionPasswordActivity extends BaseActivity {

	private EditText et_transaction_password = null;
	private TextView tv_retrieve_password = null;
	private Button bt_transaction = null;

	/**
	 * Set on each confirm click and read by the background password check.
	 */
	private String transaction_password = null;
	/**
	 * These fields are copied from Intent extras in initDatas and are null when an extra is
	 * absent; they are forwarded to the bid request or the result page.
	 */
	private String money = null;
	private String hongbaoid = null;
	private String hongbaotype = null;
	private String hongbao = null;
	private String userid = null;
	private String resulttime = null;
	private String newcode = null;
	private String mybid = null;
	private String tip_tiptext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_transaction_password_activity, 1);
		setTitle("返回", "确认交易密码", "");
		initDatas();
		// Views must be found before resterListener attaches listeners to them; swapping these
		// calls would dereference null fields.
		initViews();
		resterListener();

	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {

		tip_tiptext = getIntent().getStringExtra("tip_tiptext");
		mybid = getIntent().getStringExtra("mybid");
		resulttime = getIntent().getStringExtra("resulttime");
		userid = getIntent().getStringExtra("userid");
		newcode = getIntent().getStringExtra("newcode");
		money = getIntent().getStringExtra("money");
		hongbaoid = getIntent().getStringExtra("hongbaoid");
		hongbaotype = getIntent().getStringExtra("hongbaotype");
		hongbao = getIntent().getStringExtra("hongbao");
	}

	/**
	 * 控件的注册方法
	 */
	private void resterListener() {

		// The activity is the listener, so both clicks arrive in onClick and are told apart by
		// view id.
		bt_transaction.setOnClickListener(this);
		tv_retrieve_password.setOnClickListener(this);
	}

	/**
	 * 初始化各个控件
	 */
	private void initViews() {

		et_transaction_password = (EditText) findViewById(R.id.et_transaction_password);// 交易密码
		tv_retrieve_password = (TextView) findViewById(R.id.tv_retrieve_password);// 找回交易密码
		bt_transaction = (Button) findViewById(R.id.bt_transaction);// 确认
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {

		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_transaction:// 确认

			transaction_password = et_transaction_password.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(transaction_password)) {
				// Disabling stops a second check or bid from starting while one is running; the
				// tasks re-enable the button on every path except a successful bid.
				bt_transaction.setEnabled(false);
				new PayPwdCheckAsy().execute();
			} else {
				toast("支付密码不能为空！");
			}

			break;
		case R.id.tv_retrieve_password:// 找回密码

			Intent intent = new Intent(mContext, ScoreRulesActivity.class);
			intent.putExtra("from", "忘记密码");
			startActivity(intent);
			break;
		}
	}

	/**
	 * 竞标
	 * 
	 */
	class BidAsy extends AsyncTask<String, Void, BidResult> {

		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在提交...");
		}

		@Override
		protected BidResult doInBackground(String... params) {
			BidResult bidRusult = null;

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", userid);
			map.put("newcode", newcode);
			map.put("money", money);
			// The bid is always sent with a score of "0".
			map.put("score", "0");

			map.put("hongbao", hongbao);
			map.put("hongbaoid", hongbaoid);
			map.put("hongbaotype", hongbaotype);

			try {
				bidRusult = HttpApi.getBeanByPullXml("209.aspx", map, BidResult.class);
			} catch (Exception e) {
				// Any request or parsing failure leaves bidRusult null, which onPostExecute
				// reports as a network error.
				e.printStackTrace();
			}
			return bidRusult;
		}

		@Override
		protected void onPostExecute(BidResult result) {
			super.onPostExecute(result);

			dialog.dismiss();
			// Only a "5300" result keeps the button disabled, because the page then moves on to
			// the result screen.
			if (result == null || !"5300".equals(result.result)) {
				bt_transaction.setEnabled(true);
			}
			if (result != null) {
				// 竞标成功
				if (result.result.equals("5300")) {

					toast(result.message);
					Intent intent = new Intent(TransactionPasswordActivity.this, BiddingResultActivity.class);
					intent.putExtra("resulttime", resulttime);
					intent.putExtra("mybid", mybid);
					// A null or empty hongbao is passed on as "0".
					if (!StringUtils.isNullOrEmpty(hongbao)) {
						intent.putExtra("hongbao", hongbao);
					} else {
						intent.putExtra("hongbao", "0");
					}
					intent.putExtra("tip_tiptext", tip_tiptext);
					intent.putExtra("type", "元");
					intent.putExtra("biddingresult", "true");
					// onActivityResult reacts to the returned result code rather than to this
					// request code.
					startActivityForResult(intent, STEP3);
				} else {
					// The failure text prefers errReasonMsg, then message, then a generic
					// bid-failed text.
					if (!StringUtils.isNullOrEmpty(result.errReasonMsg)) {
						toast(result.errReasonMsg);
					} else {
						if (!StringUtils.isNullOrEmpty(result.message)) {
							toast(result.message);
						} else {
							toast("竞标失败！");
						}
					}
				}
			} else {
				toast("网络连接异常，请重新竞标！");
			}
		}
	}

	/**
	 * STEP2 is the result code handed back to the caller; STEP3 is both the request code for the
	 * result page and the result code expected back from it.
	 */
	private final int STEP2 = 2;
	private final int STEP3 = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than 3 leaves this page open, so the user can try again.
		switch (resultCode) {
		case STEP3:
			// 竞标结果页返回后，把结果交回上一个界面并关闭本页
			Intent intent = new Intent(mContext, BiddingActivity.class);
			setResult(STEP2, intent);
			finish();
			break;
		}
	}

	/**
	 * 支付密码校验
	 */
	class PayPwdCheckAsy extends AsyncTask<String, Void, TakeCashInfo> {

		@Override
		protected TakeCashInfo doInBackground(String... params) {
			TakeCashInfo takeCashInfo = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// The password is checked against the signed-in user's id from the application,
				// not the userid extra used for the bid.
				map.put("PassportID", mApp.getUserInfo_Xfb().userid);
				map.put("Password", transaction_password);
				takeCashInfo = HttpApi.getBeanByPullXml("282.aspx", map, TakeCashInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return takeCashInfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(TakeCashInfo result) {
			super.onPostExecute(result);
			// Only a Content of exactly "true" counts as correct; anything else, null included,
			// re-enables the button.
			if (result == null || !"true".equals(result.Content)) {
				bt_transaction.setEnabled(true);
			}
			if (result != null) {
				if (!StringUtils.isNullOrEmpty(result.Content) && "true".equals(result.Content)) {
					toast("支付密码正确");
					// The button stays disabled into the bid, so the check and the bid run as one
					// chain.
					new BidAsy().execute();

				} else {
					toast("支付密码错误,请重新输入");
				}
			} else {
				toast("接口返回值错误...");
			}
		}
	}
}
