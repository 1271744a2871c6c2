/*
 * Resets a password by phone: the screen validates the number, asks the server to send a
 * verification code, then submits code, new password and phone, and on success logs in with the
 * new password and routes on the returned user fields. Three AsyncTasks run in order: SendCodeAsy,
 * then IsRightCodePasswordAsy, which starts LoginAsy. Each reads the EditText fields directly. The
 * send-code button doubles as a countdown display: a Handler reposts runnable every second,
 * decrementing the shared time field, and onClick reads the button's text to decide whether a new
 * send is allowed.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrinor.app.xfb.entity.Projname;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;

/**
 * 找回密码
 */
public class ResetPasswordActivity extends BaseActivity {
	private EditText et_code, et_password, et_phone;
	private ImageView iv_cancel_password, iv_cancel_phone;
	private Button btn_send_code, btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_reset_password, 1);
		setTitle("返回", "找回密码", "");
		initView();
		registerListener();
	}

	private void registerListener() {
		iv_cancel_phone.setOnClickListener(this);
		btn_send_code.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		iv_cancel_password.setOnClickListener(this);

		// Shows the clear icon only while the phone field holds text. Tapping the icon empties the
		// field in onClick, which fires this watcher and hides the icon again.
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNullOrEmpty(s.toString())) {
					iv_cancel_phone.setVisibility(View.GONE);
				} else {
					iv_cancel_phone.setVisibility(View.VISIBLE);
				}
			}
		});

		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNullOrEmpty(s.toString())) {
					iv_cancel_password.setVisibility(View.GONE);
				} else {
					iv_cancel_password.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_cancel_phone:
			et_phone.setText("");
			break;
		case R.id.btn_send_code:
			// The button text gates sending. While the countdown label "N秒后重新发送" is shown neither
			// string matches, so taps are ignored until runnable restores "重新发送".
			if (btn_send_code.getText().toString().equals("发送验证码 ") || btn_send_code.getText().toString().equals("重新发送")) {
				// Resets the countdown so that the next successful send counts down from 60.
				time = 60;
				String phone = et_phone.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(phone)) {
					toast("请输入手机号码");
				} else {
					if (!StringUtils.isNullOrEmpty(phone) && !isMobileNumber(phone)) {
						toast("手机号码格式不正确");
					} else {
						new SendCodeAsy().execute();
					}
				}

			} else {
				return;
			}
			break;
		case R.id.btn_submit:
			// isvalid already toasts the first failing rule, so a false result just ends the
			// click.
			boolean valid = isvalid();
			if (valid) {
				new IsRightCodePasswordAsy().execute();
			} else {
				return;
			}
			break;
		case R.id.iv_cancel_password:
			et_password.setText("");
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, toasting its message:
	 * phone present, phone format, code present, password present, then length. Lengths are
	 * measured after trim. For example, 5 characters fails as too short, 17 fails as too long, and
	 * 6 through 16 inclusive pass.
	 */
	private boolean isvalid() {
		boolean flag = false;
		String password = et_password.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(phone)) {
			toast("请输入手机号码");
		} else {
			if (!StringUtils.isNullOrEmpty(phone) && !isMobileNumber(phone)) {
				toast("手机号码格式不正确");
			} else {
				if (StringUtils.isNullOrEmpty(et_code.getText().toString().trim())) {
					toast("请输入验证码");
				} else {
					if (StringUtils.isNullOrEmpty(password)) {
						toast("密码不能为空");
					} else {
						if (password.length() < 6) {
							toast("密码太短");
						} else {
							if (password.length() > 16) {
								toast("密码太长");
							} else {
								flag = true;
							}
						}
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Accepts exactly 11 characters that are all digits. For example, "1381234567" (10 digits)
	 * fails on length, and "1381234567a" fails the digit pattern. No prefix is checked.
	 */
	private boolean isMobileNumber(String mobiles) {
		boolean flag = false;
		if (mobiles.length() == 11) {
			String telRegex = "[0-9]*";
			Pattern p = Pattern.compile(telRegex);
			Matcher m = p.matcher(mobiles);
			flag = m.matches();
		}
		return flag;
	}

	private void initView() {
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_phone = (EditText) findViewById(R.id.et_phone);
		iv_cancel_password = (ImageView) findViewById(R.id.iv_cancel_password);
		iv_cancel_phone = (ImageView) findViewById(R.id.iv_cancel_phone);
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	/**
	 * Posts the trimmed phone to the send-code endpoint. Any exception leaves the result null,
	 * which onPostExecute reports as a network timeout.
	 */
	class SendCodeAsy extends AsyncTask<Void, Void, Projname> {

		private Dialog mDialog;

		@Override
		protected Projname doInBackground(Void... params) {
			Projname p = null;
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("phone", et_phone.getText().toString().trim());
			try {
				p = HttpApi.getBeanByPullXml("152.aspx", maps, Projname.class);
			} catch (Exception e) {
			}
			return p;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = Utils.showProcessDialog(mContext, "正在获取验证码");
			// Dismissing the progress dialog, for example by pressing back, cancels the task.
			// AsyncTask then skips onPostExecute, so no countdown starts.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SendCodeAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if (result != null) {
				// Only a result of "7000" counts as sent. Any other result toasts the server's
				// message and leaves the button label, and so sending, unchanged.
				if (result.result.equals("7000")) {
					toast("发送成功");
					btn_send_code.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
					btn_send_code.setTextColor(0xff999999);
					btn_send_code.setText("60秒后重新发送");
					// Starts the countdown. The first tick, one second later, decrements time from
					// 60 to 59.
					handler.postDelayed(runnable, 1000);
				} else {
					toast(result.message);
				}
			} else {
				toast("网络连接超时，请稍后再试!", 1000);
			}
		}

	}

	/**
	 * Sends the code, the new password and the phone together in one request.
	 */
	class IsRightCodePasswordAsy extends AsyncTask<String, Void, Projname> {

		private Dialog mProcessDialog;

		@Override
		protected Projname doInBackground(String... params) {
			Projname p = null;
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("valcode", et_code.getText().toString().trim());
			maps.put("password", et_password.getText().toString().trim());
			maps.put("phone", et_phone.getText().toString().trim());
			try {
				p = HttpApi.getBeanByPullXml("153.aspx", maps, Projname.class);
			} catch (Exception e) {
			}
			return p;
		}

		@Override
		protected void onPreExecute() {
			mProcessDialog = Utils.showProcessDialog(mContext, "正在验证码,请稍后...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					IsRightCodePasswordAsy.this.cancel(true);
				}
			});
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			// Dismisses the dialog only while it is still showing and the activity is not
			// finishing.
			if (mProcessDialog != null && mProcessDialog.isShowing() && ResetPasswordActivity.this != null
					&& !ResetPasswordActivity.this.isFinishing()) {
				mProcessDialog.dismiss();
			}
			if (result != null) {
				toast(result.message, 1000);
				// The server message is always toasted. Only result "7100" goes on to log in,
				// passing the login endpoint as params[0].
				if (result.result.equals("7100")) {
					new LoginAsy().execute("149.aspx");
				}
			} else {
				toast("网络连接超时，请稍后再试!", 1000);
			}
		}
	}

	private Handler handler = new Handler();
	/**
	 * Seconds left in the resend countdown. onClick resets it and runnable decrements it.
	 */
	private int time = 60;

	/**
	 * Each tick decrements time and reposts itself one second later. At zero it stops and restores
	 * the resend label, which lets onClick send again. The button shows 59 down to 0, and the
	 * following tick sees 0 and resets the button.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (time == 0) {
				handler.removeCallbacks(this);
				btn_send_code.setText("重新发送");
				btn_send_code.setTextColor(Color.WHITE);
				btn_send_code.setBackgroundResource(R.drawable.xfb_againsend_bg);
				return;
			} else {
				btn_send_code.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
				btn_send_code.setTextColor(0xffcbcbcb);
				btn_send_code.setText(String.valueOf(--time) + "秒后重新发送");
				handler.postDelayed(runnable, 1000);
			}
		}
	};

	/**
	 * Logs in with the phone as username and the new password, and keeps the raw response XML on
	 * the parsed UserInfo.
	 */
	class LoginAsy extends AsyncTask<String, Void, UserInfo> {

		@Override
		protected UserInfo doInBackground(String... params) {
			UserInfo u = null;
			UtilsLog.e("doInBackground", "doInBackground");
			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("username", et_phone.getText().toString().trim());
				maps.put("password", et_password.getText().toString().trim());
				String xml = HttpApi.getString(params[0], maps);
				u = XmlParserManager.getBean(xml, UserInfo.class);
				u.xml = xml;
			} catch (Exception e) {
				e.printStackTrace();
				u = null;
			}
			return u;
		}

		@Override
		protected void onPostExecute(UserInfo u) {
			if (u != null) {
				// Only a passportResultCode of "1" proceeds. The new password is then stored on
				// the user and the user is saved in the app before routing.
				if (!StringUtils.isNullOrEmpty(u.passportResultCode) && "1".equals(u.passportResultCode)) {
					u.password = et_password.getText().toString().trim();
					mApp.setUserInfo_Xfb(u);
					// Users with isXfbUser "1" and no emptyFieldStr are fully logged in and sent
					// to the index. With emptyFieldStr set, type "0" users missing city or newcode
					// go to AttestStatusActivity. Other users go to ComplementUserInfoActivity
					// tagged "xfbUser" or "notxfbUser". An emptyFieldStr mentioning "telephone"
					// adds the notelephone extra.
					if (!StringUtils.isNullOrEmpty(u.isXfbUser) && "1".equals(u.isXfbUser)) {
						if (!StringUtils.isNullOrEmpty(u.emptyFieldStr)) {
							if (!StringUtils.isNullOrEmpty(u.xfbUserType) && "0".equals(u.xfbUserType)) {
								if (!StringUtils.isNullOrEmpty(u.emptyFieldStr)
										&& (u.emptyFieldStr.indexOf("city") > -1 || u.emptyFieldStr.indexOf("newcode") > -1)) {
									startActivityForAnima(new Intent(mContext, AttestStatusActivity.class).putExtra("from", "islogin"));
								} else {
									Intent intent = new Intent();
									intent.setClass(mContext, ComplementUserInfoActivity.class);
									intent.putExtra("from", "xfbUser");
									if (!StringUtils.isNullOrEmpty(u.emptyFieldStr) && u.emptyFieldStr.indexOf("telephone") > -1) {
										intent.putExtra("notelephone", "notelephone");
									}
									startActivityForAnima(intent);
								}
							} else {
								Intent intent = new Intent();
								intent.setClass(mContext, ComplementUserInfoActivity.class);
								intent.putExtra("from", "notxfbUser");
								if (!StringUtils.isNullOrEmpty(u.emptyFieldStr) && u.emptyFieldStr.indexOf("telephone") > -1) {
									intent.putExtra("notelephone", "notelephone");
								}
								startActivityForAnima(intent);
							}
						} else {
							// Saves the server's username when present, otherwise the phone
							// number, together with the new password.
							if (!StringUtils.isNullOrEmpty(u.username)) {
								mApp.getSettingManager_Xfb().saveLoginInfo(u.username, et_password.getText().toString().trim(), true);
							} else {
								mApp.getSettingManager_Xfb().saveLoginInfo(et_phone.getText().toString().trim(),
										et_password.getText().toString().trim(), true);
							}
							mApp.setLogined(true);
							startActivityForAnima(new Intent(mContext, IndexActivity.class));
							// Only this branch finishes this activity; the other branches leave it
							// on the back stack.
							finish();
						}

					} else {
						if (StringUtils.isNullOrEmpty(u.username)) {
							// Users without a server username get one built from "xfb_" plus the
							// phone, for example "xfb_13812345678". The user is then saved again
							// before moving on.
							u.username = "xfb_" + et_phone.getText().toString().trim();
						}
						mApp.setUserInfo_Xfb(u);
						Intent intent = new Intent();
						intent.setClass(mContext, ComplementUserInfoActivity.class);
						intent.putExtra("from", "passport");
						if (!StringUtils.isNullOrEmpty(u.emptyFieldStr) && u.emptyFieldStr.indexOf("telephone") > -1) {
							intent.putExtra("notelephone", "notelephone");
						}
						startActivityForAnima(intent);
					}
				} else {
					// On rejection the passport message is toasted, followed by the general
					// message when result is "000".
					toast(u.passportResultMsg);
					if (!StringUtils.isNullOrEmpty(u.result) && "000".equals(u.result)) {
						toast(u.message);
					}
				}
			} else {
				toast("网络连接超时，请稍后再试!", 1000);
			}
			super.onPostExecute(u);
		}
	}
}
