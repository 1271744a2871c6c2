/*
 * Takes a recharge amount from the user, checks it, and starts one of three payment channels. A
 * click on a channel row validates the amount through getOutMoney and checks the agreement flag,
 * then records payType and runs PayAsycTask. That task posts the amount, user and payType to the
 * server and parses the XML reply into a Pay. onPostExecute hands the reply's postContent to the
 * channel that payType names: an in-app intent answered in onActivityResult, MobileSecurePayer
 * answering through a Handler, or a WeChat PayReq. The amount, payType and info fields carry state
 * from the click through the background task to its result.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

import solrinor.app.xfb.lianlianpay.BaseHelper;
import solrinor.app.xfb.lianlianpay.MobileSecurePayer;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.pay.Pay;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

/*
 * 充值
 * */
public class RechargeActivity extends BaseActivity {
	private RelativeLayout rl_app_pay, rl_bank, rl_weixin_pay;
	private Handler mHandler;
	private ImageView iv_agree;
	private TextView tv_protocol;
	/**
	 * Starts true, so the agreement counts as accepted until the checkbox is tapped; only onClick
	 * changes it.
	 */
	private Boolean isagree = true;
	private EditText et_money;
	private IWXAPI api;
	/**
	 * Lowest accepted amount, checked against the whole value and again against the integer part.
	 */
	private static final double MinNumber = 2.0;
	/**
	 * Channel code ("1", "10" or "9", set in onClick), sent to the server and read again in
	 * onPostExecute to choose how postContent is used.
	 */
	String payType = "1";
	/**
	 * Set by onClick from getOutMoney before the task starts; doInBackground reads it on the
	 * worker thread.
	 */
	double amount;
	/**
	 * Order string from the server, consumed by secureAliPay or MobileSecurePayer.
	 */
	String info;
	/**
	 * Shared by the task's onPreExecute, onPostExecute and onCancelled.
	 */
	Dialog preDialog ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_recharge, 1);
		setTitle("返回", "充值", "");
		getWindow().setSoftInputMode(19);
		initView();
		registerListener();
		initData();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		Analytics.showPageView("新房帮app-2.6.1-充值页");
	}

	private void initData() {
		// The whole label becomes one link span.
		final String linkName = "示例网上支付协议";
		SpannableString ss = new SpannableString(linkName);
		URLSpan urlSpan = new URLSpan(
				"http://agent.example/Magent/KeywordAD/Payment/Protocol.htm");
		ss.setSpan(urlSpan, 0, linkName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_protocol.setText(ss);
		// Without this movement method the span is drawn but taps on it do nothing.
		tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void registerListener() {
		rl_app_pay.setOnClickListener(this);
		rl_bank.setOnClickListener(this);
		rl_weixin_pay.setOnClickListener(this);
		iv_agree.setOnClickListener(this);
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable erc) {
				// Cuts any fraction beyond two digits: "12.345" becomes "12.34" and the cursor
				// moves to the end. The setText call re-enters this watcher, but the second pass
				// finds two decimals and stops, so it does not loop.
				String tempCash = erc.toString().trim();
				if (!StringUtils.isNullOrEmpty(tempCash)
						&& tempCash.contains(".")) {
					String[] split = tempCash.split("\\.");
					// The length check covers "12.", where split returns only ["12"].
					if (split.length > 1 && split[1].length() > 2) {
						tempCash = split[0] + "." + split[1].substring(0, 2);
						et_money.setText(tempCash);
						et_money.setSelection(tempCash.length());
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// This first switch gates only the three payment rows: each returns early if the amount is
		// invalid (getOutMoney has already shown a toast) or the agreement is unchecked. iv_agree
		// falls through to the second switch unchecked.
		switch (v.getId()) {
		case R.id.rl_app_pay:
		case R.id.rl_bank:
		case R.id.rl_weixin_pay:
			amount = getOutMoney();
			if(amount ==-1){
				return ;
			}
			if (!isagree) {
				Utils.toast(mContext, "请您勾选《示例网上支付协议》");
				return;
			}
		}
		switch (v.getId()) {
		case R.id.rl_bank:
			Analytics.trackEvent("新房帮app-2.6.1-充值", "点击", "银行卡支付");
			payType = "10";
			new PayAsycTask().execute("123.aspx", payType);
			
			break;
		case R.id.rl_app_pay:
			payType = "1";
			Analytics.trackEvent("新房帮app-2.6.1-充值", "点击", "支付宝支付");
			new PayAsycTask().execute("123.aspx", payType);
			break;
		case R.id.rl_weixin_pay:
			Analytics.trackEvent("新房帮app-2.6.1-充值", "点击", "微信支付");
			// Stored in the application object before the WeChat support check.
			mApp.setAmount(String.valueOf(amount));
			// 微信客户端支持支付的最低 API 版本
			boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
			if (!isPaySupported) {
				toast("您没有安装微信，所以不能进行微信支付！");
			} else {
				payType = "9";
				// Same request as the other channels; only payType differs, and onPostExecute
				// branches on it.
				new PayAsycTask().execute("123.aspx", payType);
			}
			break;
		case R.id.iv_agree:
			Analytics.trackEvent("新房帮app-2.6.1-充值", "点击", "已阅读并同意示例网上支付协议");
			// Flag and checkbox image change together, so the drawable always matches isagree.
			if (!isagree) {
				iv_agree.setBackgroundResource(R.drawable.xfb_checkbox_bg_s);
				isagree = true;
			} else {
				iv_agree.setBackgroundResource(R.drawable.xfb_checkbox_bg_n);
				isagree = false;
			}
			break;
		default:
			break;
		}
	}

	private void initView() {
		iv_agree = (ImageView) findViewById(R.id.iv_agree);
		et_money = (EditText) findViewById(R.id.et_money);
		rl_app_pay = (RelativeLayout) findViewById(R.id.rl_app_pay);
		rl_bank = (RelativeLayout) findViewById(R.id.rl_bank);
		rl_weixin_pay = (RelativeLayout) findViewById(R.id.rl_weixin_pay);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
	}

	/**
	 * Returns the entered amount, or -1 after showing a toast. Accepts values from MinNumber up to
	 * below 10000000 with at most two decimals. For example, "250" returns 250.0, "1.5" fails the
	 * MinNumber check, and "3.456" fails the decimal check. "5." splits into ["5"], so split[1]
	 * throws and the catch shows the format toast, as it does for text that won't parse.
	 */
	public double getOutMoney() {
		double money = -1;
		try {
			if (et_money.getText() != null
					&& !StringUtils.isNullOrEmpty(et_money.getText().toString())
					&& !".".equals(et_money.getText().toString().trim()
							.substring(0, 1))
					&& Double.parseDouble(et_money.getText().toString().trim()) < 10000000) {
				String outMoney = et_money.getText().toString().trim();
				if (Double.parseDouble(outMoney) < MinNumber) {
					Utils.toast(this, "你输入的金额有错，请修改！");
					return money;
				}
				if (outMoney.contains(".")) {
					String[] split = outMoney.split("\\.");
					if (split[1].length() > 2
							|| Double.valueOf(split[0]) < MinNumber) {
						Utils.toast(this, "你输入的金额格式有错，请修改！");
					} else {
						money = Double.parseDouble(outMoney);
					}
				} else {
					money = Double.parseDouble(outMoney);

				}
			} else if (et_money.getText() != null
					&& StringUtils.isNullOrEmpty(et_money.getText().toString())) {
				Utils.toast(this, "充值金额不能为空！");
				return money;
			} else {
				Utils.toast(this, "你输入的金额格式有错，请修改！");
			}
		} catch (Exception e) {
			Utils.toast(this, "你输入的金额格式有错，请修改！");
		}
		return money;

	}

	/**
	 * Receives the answer to secureAliPay's intent. "6001" shows the memo, "9000" opens
	 * FinancialListActivity and closes this screen, and other codes do nothing. A null intent has
	 * no extras to read, so it returns at once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnIntent) {
		super.onActivityResult(requestCode, resultCode, returnIntent);
		if (returnIntent == null) {
			return;
		}
		String result = returnIntent.getStringExtra("resultStatus");
		String memo = returnIntent.getStringExtra("memo");
		if ("6001".equals(result)) {
			toast(memo);
		}
		if ("9000".equals(result)) {
			Intent intent = new Intent(this, FinancialListActivity.class);
			startActivityForAnima(intent);
			finish();
		}

	}
	
	/**
	 * Sends the order string as "order_info" to an activity resolved only within this app's
	 * package, with request code 0, so the answer returns through onActivityResult.
	 */
	private void secureAliPay() {
		Intent secIntent = new Intent();
		secIntent.setPackage(getPackageName());
		secIntent.setAction("com.alipay.mobilepay.android");
		secIntent.putExtra("order_info", info);
		startActivityForResult(secIntent, 0);
	}
	/**
	 * Builds the Handler that MobileSecurePayer answers with what == 1 and a JSON string in obj.
	 * Success needs both an accepted ret_code and a result_pay of SUCCESS or PROCESSING, ignoring
	 * case. An accepted ret_code with any other result_pay shows failure, and any other ret_code
	 * shows a cancel message. It is created in onPostExecute on the main thread, so handleMessage
	 * runs there too.
	 */
	private Handler createHandler() {
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					// 解析返回码
					JSONObject objContent = BaseHelper.string2JSON(strRet);
					String retCode = objContent.optString("ret_code");
					objContent.optString("ret_msg");
					// 成功
					if ("0000".equals(retCode) || "2008".equals(retCode)) {
						String resulPay = objContent.optString("result_pay");
						if ("SUCCESS".equalsIgnoreCase(resulPay) || "PROCESSING".equalsIgnoreCase(resulPay)) {
							toast("充值成功");
							Intent intent = new Intent(RechargeActivity.this, FinancialListActivity.class);
							startActivityForAnima(intent);
							finish();
						} else {
							toast("充值失败");
						}
					} else {
						toast("操作已经取消");
					}
				}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	};
	/**
	 * params[0] is the server path and params[1] the payType. Each click creates a new task.
	 */
	private final class PayAsycTask extends AsyncTask<String, Void, Pay> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected Pay doInBackground(String... params) {
			if (isCancel) {
				return null;
			}
			Pay pay = null;
			if (params != null && params[0] != null) {
				try {
					// amount is sent as Java's double text, so 100 becomes "100.0". Its value is
					// read when the background work runs.
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("sAmount", String.valueOf(amount));
					maps.put("cCode", "1005");
					maps.put("userName", mApp.getUserInfo_Xfb().username);
					maps.put("userId", mApp.getUserInfo_Xfb().userid);
					if(params[1] != null){
						maps.put("payType", params[1]);
					}
					String xml = HttpApi.getString(params[0], maps);
					// Any failure in the request or the parsing leaves pay null, so onPostExecute
					// shows the generic failure toast.
					pay = XmlParserManager.getBean(xml, Pay.class);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return pay;
		}

		@Override
		protected void onPreExecute() {
			preDialog = Utils.showProcessDialog(RechargeActivity.this,"订单获取中,请稍候...");
		}

		@Override
		protected void onPostExecute(Pay result) {
			// The dialog is dismissed first, so it closes whatever the outcome.
			if (preDialog!=null && preDialog.isShowing()) {
				preDialog.dismiss();
			}
			if (!isCancel) {
				if (result != null) {
					// Only resultCode "100" with non-null postContent continues; any other result
					// shows the server's resultMsg.
					if ("100".equals(result.resultCode)
							&& null != result.postContent) {
						if("1".equals(payType)){
							info = result.postContent;
							secureAliPay();
						}else if("10".equals(payType)){
							info = result.postContent;
							mHandler = createHandler();
							MobileSecurePayer msp = new MobileSecurePayer();
							// The what code 1 passed here matches case 1 in createHandler.
							msp.pay(info, mHandler, 1,
									RechargeActivity.this);
						}else if("9".equals(payType)){
							PayReq req = new PayReq();
							try {
								// A missing key ends parsing at that field; sendReq still runs
								// with the fields read so far.
								JSONObject json = new JSONObject(result.postContent);
								req.appId = json.getString("appId");
								req.partnerId = json.getString("partnerId");
								req.prepayId = json.getString("prepayId");
								req.nonceStr = json.getString("nonceStr");
								req.timeStamp = json.getString("timeStamp");
								req.packageValue = json.getString("packageValue");
								req.sign = json.getString("sign");
							} catch (Exception e) {
								UtilsLog.e("d", "wrong");
							}
							api.sendReq(req);
						}
					}else {
						toast(result.resultMsg);
					}
				} else {
					toast("数据获取失败,请稍后再试!");
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			preDialog.dismiss();
			cancel(true);
			isCancel = true;
		}
	}
}
