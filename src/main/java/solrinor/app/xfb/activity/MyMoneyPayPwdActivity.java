/*
 * Lets the signed-in user set a wallet payment password after confirming an SMS code. Tapping the
 * code button starts SendCodeAsy. When it succeeds, a once-per-second countdown runs on the shared
 * handler and the time field. The submit button checks the fields in onrun and then chains three
 * requests, each started only from the previous one's onPostExecute: IsRightCodeAyc checks the
 * code, PayPassword sends the password, and GetMoneyLoanAsy reloads the wallet and opens the
 * screen named by the "from" extra. telnumber is read once in onCreate and reused by both code
 * requests.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.Map;

import solrinor.app.xfb.entity.MyWalletInfo;
import solrinor.app.xfb.entity.TakeCashInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 * 我的钱包 设置 支付密码
 */
public class MyMoneyPayPwdActivity extends BaseActivity {
	private EditText et_pwd, et_again_pwd, et_code;
	private TextView tv_telnum;
	private Button btn_code, btn_pay_pwd;
	private String telnumber;// 手机号
	private Dialog mProcessDialog;
	/**
	 * Seconds left in the resend countdown. It is reset to 60 on each code request and decremented
	 * by runnable.
	 */
	private int time = 60;
	private Handler handler = new Handler();
	/**
	 * Read in onCreate from the "from" intent extra. GetMoneyLoanAsy compares it against
	 * "recharge", "takecashs" and "setpwd" and stays on this screen for any other value, including
	 * null.
	 */
	private String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_mymoney_pay_pwd, 1);
		setTitle("返回", "支付密码", "");
		initview();
		registerListener();
		// telnumber is read only here, so SendCodeAsy and IsRightCodeAyc both send the same phone
		// number that is shown to the user.
		telnumber = mApp.getUserInfo_Xfb().telephone;
		tv_telnum.setText(telnumber);
		from = getIntent().getStringExtra("from");
	}

	private void registerListener() {
		btn_code.setOnClickListener(onclick);
		btn_pay_pwd.setOnClickListener(onclick);
	}

	private void initview() {
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_again_pwd = (EditText) findViewById(R.id.et_again_pwd);
		tv_telnum = (TextView) findViewById(R.id.tv_telnum);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_pay_pwd = (Button) findViewById(R.id.btn_pay_pwd);
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_code:// 获取验证码
				// The button text doubles as its state. Only the idle labels "获取验证码" and "重新发送"
				// start a request, so taps during the countdown, while the text is "(60)重新获取" or
				// "N秒后重新发送", are ignored.
				if (btn_code.getText().toString().equals("获取验证码") || btn_code.getText().toString().equals("重新发送")) {
					time = 60;
					new SendCodeAsy().execute();
				}
				break;
			case R.id.btn_pay_pwd:// 确认提交
				onrun();
				break;
			}
		}
	};

	/**
	 * Checks run in this order: password present, at least 6 characters after trimming,
	 * confirmation present, both entries equal, code present. The first failure shows one toast
	 * and stops. IsRightCodeAyc starts only when every check passes; for example, "12345" stops at
	 * the length check without any request.
	 */
	private void onrun() {
		String pwd = et_pwd.getText().toString().trim();// 输入密码
		String again_pwd = et_again_pwd.getText().toString().trim();// 再次输入密码
		String code = et_code.getText().toString().trim();// 获取验证码code
		if (StringUtils.isNullOrEmpty(pwd)) {
			toast("请输入密码");
		} else if (!StringUtils.isNullOrEmpty(pwd) && pwd.length() < 6) {
			toast("请输入不小于六位密码");
		} else if (StringUtils.isNullOrEmpty(again_pwd)) {
			toast("请再次输入密码");
		} else if (!pwd.equals(again_pwd)) {
			toast("修改密码两次输入不一致，请重新输入");
		} else if (StringUtils.isNullOrEmpty(code)) {
			toast("请输入验证码");
		} else if (!StringUtils.isNullOrEmpty(pwd) && pwd.equals(again_pwd) && !StringUtils.isNullOrEmpty(code)) {
			new IsRightCodeAyc().execute();
		}
	}

	/**
	 * 获取验证码
	 * */
	class SendCodeAsy extends AsyncTask<Void, Void, TakeCashInfo> {
		private Dialog mDialog;

		@Override
		protected TakeCashInfo doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			TakeCashInfo getTokenInfo = null;
			map.put("PassportID", mApp.getUserInfo_Xfb().userid);
			map.put("MobilePhone", telnumber);
			try {
				// Any exception is swallowed and leaves null, which onPostExecute reports as a
				// network timeout.
				getTokenInfo = HttpApi.getBeanByPullXml("288.aspx", map, TakeCashInfo.class);
			} catch (Exception e) {
			}
			return getTokenInfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = Utils.showProcessDialog(mContext, "正在获取验证码");
			// If the user dismisses the progress dialog, cancel(true) cancels the task so its
			// result is not handled in onPostExecute.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(TakeCashInfo result) {
			super.onPostExecute(result);
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (result != null) {
				// "success" in Content means the code was sent. The button switches to the
				// countdown look, and runnable first fires one second later.
				if ("success".equals(result.Content)) {
					toast("发送成功");
					btn_code.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
					btn_code.setTextColor(0xff999999);
					btn_code.setText("(60)重新获取");
					handler.postDelayed(runnable, 1000);
				} else if (!StringUtils.isNullOrEmpty(result.Message) && result.Message.contains("ERROR") && result.Message.contains("：")) {
					String[] msg = result.Message.split("：");
					toast(msg[1]);
				} else if (!StringUtils.isNullOrEmpty(result.Message)) {
					toast(result.Message);
				}
			} else {
				toast("网络连接超时，请稍后再试!", 1000);
			}
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Each tick decrements time and reposts itself one second later. Starting from 60, the
			// first tick shows "59秒后重新发送" and the sixtieth shows "0秒后重新发送". The next tick restores
			// "重新发送", so the button accepts taps again.
			if (time == 0) {
				handler.removeCallbacks(this);
				btn_code.setText("重新发送");
				btn_code.setTextColor(0xffffffff);
				btn_code.setBackgroundResource(R.drawable.xfb_againsend_bg);
			} else {
				btn_code.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
				btn_code.setTextColor(0xffcbcbcb);
				btn_code.setText(String.valueOf(String.valueOf(--time)) + "秒后重新发送");
				handler.postDelayed(this, 1000);
			}
		}

	};

	/**
	 * 判断验证码是否正确
	 * */
	class IsRightCodeAyc extends AsyncTask<String, Void, TakeCashInfo> {

		private Dialog mProcessDialog;

		@Override
		protected TakeCashInfo doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			TakeCashInfo getAcountInfo = null;
			map.put("PassportID", mApp.getUserInfo_Xfb().userid);
			map.put("MobilePhone", telnumber);
			// The code is read again from the field here, so it is whatever the field holds when
			// the task runs.
			map.put("Code", et_code.getText().toString().trim());
			try {
				getAcountInfo = HttpApi.getBeanByPullXml("289.aspx", map, TakeCashInfo.class);
			} catch (Exception e) {

			}
			return getAcountInfo;
		}

		@Override
		protected void onPreExecute() {
			mProcessDialog = Utils.showProcessDialog(mContext, "正在验证码,请稍后...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(TakeCashInfo result) {
			super.onPostExecute(result);
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			if (result != null) {
				// This request reports a correct code with "true" in Content, not the "success"
				// used by the other calls. Only then is the password submitted.
				if ("true".equals(result.Content)) {
					new PayPassword().execute();
				} else if (!StringUtils.isNullOrEmpty(result.Message) && result.Message.contains("ERROR") && result.Message.contains("：")) {
					String[] msg = result.Message.split("：");
					toast(msg[1]);
				} else {
					toast(result.Message);
				}
			} else {
				toast("网络连接超时，请稍后再试!", 1000);
			}

		}
	}

	/**
	 * 支付密码
	 * */
	class PayPassword extends AsyncTask<String, Void, TakeCashInfo> {

		@Override
		protected TakeCashInfo doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			TakeCashInfo getManage = null;
			try {
				map.put("PassportID", mApp.getUserInfo_Xfb().userid);
				// The password is read again from et_pwd; it is the same trimmed text that onrun
				// checked for length and match.
				map.put("Password", et_pwd.getText().toString().trim());
				getManage = HttpApi.getBeanByPullXml("280.aspx", map, TakeCashInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return getManage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(TakeCashInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// Anything other than "success", including a missing Content, is treated as
				// failure and reported from Message. A null result shows nothing.
				if (StringUtils.isNullOrEmpty(result.Content) || !"success".equals(result.Content)) {
					if (!StringUtils.isNullOrEmpty(result.Message) && result.Message.contains("ERROR") && result.Message.contains("：")) {
						String[] msg = result.Message.split("：");
						toast(msg[1]);
					} else {
					toast(result.Message);
					}
				} else {
					toast("支付密码设置成功！");
					// The wallet is reloaded so the cached UserPayPasswordIsSet reflects the new
					// password before navigating.
					new GetMoneyLoanAsy().execute();
				}

			}
		}
	}

	/**
	 * 获取钱包信息，支付密码已设置时按来源跳转
	 * */
	class GetMoneyLoanAsy extends AsyncTask<String, Void, MyWalletInfo> {

		@Override
		protected MyWalletInfo doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			MyWalletInfo getManage = null;
			try {
				map.put("PassportID", mApp.getUserInfo_Xfb().userid);
				getManage = HttpApi.getBeanByPullXml("272.aspx", map, MyWalletInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return getManage;
		}

		@Override
		protected void onPostExecute(MyWalletInfo result) {
			// If the reload fails, the previously cached wallet is kept, so navigation still
			// depends on its old UserPayPasswordIsSet value.
			if (result != null) {
				mApp.setMyWalletInfo(result);
			}
			if (mApp.getMyWalletInfo() != null && !StringUtils.isNullOrEmpty(mApp.getMyWalletInfo().UserPayPasswordIsSet)
					&& mApp.getMyWalletInfo().UserPayPasswordIsSet.equals("true")) {
				// Each known origin opens its own screen and closes this one; an unknown or
				// missing origin leaves the user here.
				if ("recharge".equals(from)) {
					Intent pwd_again = new Intent(mContext, RechargeActivity.class);
					startActivity(pwd_again);
					finish();
				} else if ("takecashs".equals(from)) {
					Intent pwd_again = new Intent(mContext, MyMoneyTakeCashActivity.class);
					startActivity(pwd_again);
					finish();
				} else if ("setpwd".equals(from)) {
					Intent pwd_again = new Intent(mContext, MyWalletActivity.class);
					startActivity(pwd_again);
					finish();

				}
			}
			super.onPostExecute(result);
		}
	}
}
