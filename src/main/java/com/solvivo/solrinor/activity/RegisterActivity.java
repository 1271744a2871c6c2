/*
 * Runs a registration screen: local checks on username and password when those fields lose focus,
 * then chains background HTTP tasks that each start the next on success. Requesting a code goes
 * 31.aspx (phone free?) then 32.aspx (send code). Submitting goes 33.aspx (check code), 30.aspx
 * (register) and 51.aspx (log in), which opens MainTabActivity. The flags usernameRight and
 * sendCodeRight are set by the server callbacks and must both be true before isvalid lets a submit
 * start. Every task reads the EditText fields directly when it runs, and each one turns a failed
 * request into a null result.
 */
package com.solvivo.solrinor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import solrinor.app.xfb.entity.ProjectInfo;
import solrinor.app.xfb.entity.RegisterContents;
import solrinor.app.xfb.entity.RegisterContentsResult;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
	/**
	 * Inputs whose trimmed text feeds the server requests below; the tasks read these fields
	 * themselves instead of taking parameters.
	 */
	private EditText register_user_et, register_password_et, register_phone_et,
			register_code_et;
	/**
	 * Status icons for the username, password and verification-code fields, switched between
	 * btn_ok and btn_no or hidden.
	 */
	private ImageView iv_hint, iv_hint1, iv_hint3;

	private Button btn_code, register_commit;
	/**
	 * Set to true only when 32.aspx answers "100" after a code is requested; a null response
	 * leaves it unchanged, and isvalid refuses to submit while it is false.
	 */
	public boolean sendCodeRight;
	private TextView show_error;
	/**
	 * Written by the password focus check; the submit path re-checks the password itself and does
	 * not read this flag.
	 */
	protected boolean passwordRight;
	/**
	 * True only after 34.aspx answers "000" for the entered name; any failed local username check
	 * or taken name sets it to false, and isvalid requires it.
	 */
	public boolean usernameRight;
	/**
	 * Both set from a successful 30.aspx response, just before the automatic login starts.
	 */
	private boolean isRegisterSucces;
	public String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.register, LAYOUT_TYPE_HEADER);
		setTitle("返回", "新房帮注册", "提交");
		initView();
		initListener();
	}

	private void initView() {
		btn_code = (Button) findViewById(R.id.get_code);
		register_commit = (Button) findViewById(R.id.register_commit);
		register_code_et = (EditText) findViewById(R.id.register_code_et);
		register_password_et = (EditText) findViewById(R.id.register_password_et);
		register_phone_et = (EditText) findViewById(R.id.register_phone_et);
		register_user_et = (EditText) findViewById(R.id.register_user_et);
		show_error = (TextView) findViewById(R.id.show_error);
		iv_hint = (ImageView) findViewById(R.id.iv_hint);
		iv_hint1 = (ImageView) findViewById(R.id.iv_hint1);
		iv_hint3 = (ImageView) findViewById(R.id.iv_hint3);
	}

	private void initListener() {
		register_user_et.setOnFocusChangeListener(focus);
		btn_code.setOnClickListener(this);
		register_commit.setOnClickListener(this);
		register_password_et.setOnFocusChangeListener(focus);
		register_phone_et.setOnFocusChangeListener(focus);
	}

	/**
	 * Checks a field when it loses focus. The phone field also gets this listener but has no case
	 * here, so leaving it does nothing.
	 */
	View.OnFocusChangeListener focus = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.register_password_et:
				if (!hasFocus) {
					String pass = register_password_et.getText().toString()
							.trim();
					// Password rules apply only once the server has accepted the username; before
					// that, leaving the password field shows nothing and leaves passwordRight as
					// it was.
					if (usernameRight) {
						if (StringUtils.isNullOrEmpty(pass)) {
							setError("密码不能为空");
							iv_hint1.setVisibility(View.VISIBLE);
							iv_hint1.setImageResource(R.drawable.btn_no);
							passwordRight = false;
							return;
						} else if (pass.length() < 6) {
							setError("密码太短");
							show_error.setTextSize(18);
							iv_hint1.setVisibility(View.VISIBLE);
							iv_hint1.setImageResource(R.drawable.btn_no);
							passwordRight = false;
							return;
						} else if (pass.length() > 16) {
							setError("密码太长");
							show_error.setTextSize(18);
							iv_hint1.setVisibility(View.VISIBLE);
							iv_hint1.setImageResource(R.drawable.btn_no);
							passwordRight = false;
							return;
						} else {
							setError("");
							show_error.setVisibility(View.GONE);
							iv_hint1.setVisibility(View.GONE);
							passwordRight = true;
						}
					}
				}
				break;
			case R.id.register_user_et:
				if (!hasFocus) {
					if (StringUtils.isNullOrEmpty(register_user_et.getText()
							.toString().trim())) {
						setError("用户名不能为空");
						iv_hint.setVisibility(View.VISIBLE);
						iv_hint.setImageResource(R.drawable.btn_no);
						usernameRight = false;
						return;
					} else if ((lengh(register_user_et.getText().toString()
							.trim()) < 4)
							| (lengh(register_user_et.getText().toString()
									.trim()) > 20)| !isAcornym(register_user_et.getText().toString()
											.trim())) {
						// Reached when the weighted length is outside 4..20 or the name has an
						// uppercase letter; the single | evaluates all three checks. Example:
						// "ab张三" weighs 1+1+2+2=6 and passes, while "abc" weighs 3 and fails.
						setError("请输入4~20的中英文字符（一个汉字两个字符）,且字母必须为小写");
						usernameRight = false;
						iv_hint.setVisibility(View.VISIBLE);
						iv_hint.setImageResource(R.drawable.btn_no);
						return;
					}else if(isAllNumber(register_user_et.getText().toString()
							.trim())){
						// Checked only after length and case pass, so "12345" gets this message
						// rather than the length one.
						setError("用户名不能全是数字");
						usernameRight = false;
						iv_hint.setVisibility(View.VISIBLE);
						iv_hint.setImageResource(R.drawable.btn_no);
						return;
					}
					// The server answer sets usernameRight later, so a submit made before it
					// returns still sees the earlier value.
					new UsernameIsRegisterAsy().execute();
				}
				break;
			}
		}

		// Weighted length: each char in the range 4e00-9fa5 counts 2, any other char counts 1, and
		// null or blank text gives 0.
		public int lengh(String s) {
			if (s == null || "".equals(s.trim())) {// 值为null or 空 or 空格
				return 0;
			}
			int length = 0;
			for (int i = 0; i < s.length(); i++) {
				if (isChinese(s.charAt(i))) {
					length += 2;
				} else {
					length += 1;
				}
			}
			return length;
		}

		public boolean isChinese(char c) {
			return (String.valueOf(c).matches("[\u4e00-\u9fa5]"));
		}
		
		// Returns false at the first char that Character.isUpperCase accepts; digits, Chinese
		// characters and punctuation pass, and an empty word returns true.
		private boolean isAcornym(String word) {
			boolean result=true;
			for (int i = 0; i < word.length(); i++) {
				char chacter = word.charAt(i);
				
				if (Character.isUpperCase(chacter)) {
					result = false;
					return result;
				}
			}
			return result;
		}
	};
	
	
	
	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// The left header button closes the screen; the right one runs the same submit as the
		// register_commit button.
		if (mode == HEAD_LEFT)
			finish();
		else if (mode == HEAD_RIGHT) {
			commit();
		}
	}
	
	/**
	 * The regex must match the whole string, so it is true for one or more decimal digits and
	 * nothing else; an empty string gives false.
	 */
	protected boolean isAllNumber(String num){
		String reg = "^\\d\\d*$";
	    return num.matches(reg);
	}

	private void simpleDialog(String string) {
		new SolvivoDialog.Builder(mContext).setTitle("提示").setMessage(string)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.get_code:// 获取验证码
			String phone=register_phone_et.getText().toString().trim();
			// An empty number and a badly formed one each get their own message; only an 11-digit
			// number starts the PhoneIsRegisterAsy then PhoneRegisterAsy chain.
			if (StringUtils.isNullOrEmpty(phone)) {
				setError("手机号码不能为空");
				
			}else if(isMobileNumber(phone)){
				new PhoneIsRegisterAsy().execute(phone);
			} else {
				
				setError("手机号码格式不正确");
			}
			break;
		case R.id.register_commit:
			commit();
			break;
		}
	}

	/**
	 * The error label is made visible first so that a failing check's message shows; when every
	 * check passes, isvalid has already hidden it through setError(""), and the 33.aspx, 30.aspx,
	 * 51.aspx chain begins.
	 */
	private void commit() {
		show_error.setVisibility(View.VISIBLE);
		boolean isvalid = isvalid();
		if (isvalid) {
			new IsRightCodeAyc().execute();
		}
	}

	/**
	 * Null or empty text hides the label; other text is shown after the prefix "注册失败："
	 * (registration failed).
	 */
	public void setError(String error) {
		if (StringUtils.isNullOrEmpty(error)) {
			show_error.setVisibility(View.GONE);
		}else{
		show_error.setVisibility(View.VISIBLE);
		show_error.setText("注册失败：" + error);
		}
	}

	/**
	 * Stops at the first failure, so only one message shows: username empty, password empty, short
	 * or long, phone empty, code empty, no code requested, username not accepted. The phone format
	 * is not checked again here; it was checked when the code was requested.
	 */
	private boolean isvalid() {// 提交前的判断
		String password = register_password_et.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(register_user_et.getText().toString().trim())) {
			setError("用户名不能为空");
			iv_hint.setVisibility(View.VISIBLE);
			iv_hint.setImageResource(R.drawable.btn_no);
			return false;
		} else if (StringUtils.isNullOrEmpty(password)) {
			setError("密码不能为空");
			iv_hint1.setVisibility(View.VISIBLE);
			iv_hint1.setImageResource(R.drawable.btn_no);
			return false;
		} else if (password.length() < 6) {
			setError("密码太短");
			show_error.setTextSize(18);
			iv_hint1.setVisibility(View.VISIBLE);
			iv_hint1.setImageResource(R.drawable.btn_no);
			return false;
		} else if (password.length() > 16) {
			setError("密码太长");
			show_error.setTextSize(18);
			iv_hint1.setVisibility(View.VISIBLE);
			iv_hint1.setImageResource(R.drawable.btn_no);
			return false;
		} else {
			setError("");
			show_error.setVisibility(View.GONE);
			iv_hint1.setVisibility(View.GONE);
		}
		if (StringUtils.isNullOrEmpty(register_phone_et.getText().toString().trim())) {
			setError("手机号码不能为空");
			return false;
		} else  if (StringUtils.isNullOrEmpty(register_code_et.getText().toString().trim())) {
			setError("验证码不能为空");
			return false;
		}else if(!sendCodeRight){
			setError("请获取验证码");
			return false;
		}else if (!usernameRight) {
			setError("用户名不可用");
			return false;
		}
		return true;
	}

	/**
	 * First step of a code request: 31.aspx answers "000" when the phone is free, which starts
	 * PhoneRegisterAsy; any other code shows the phone as taken.
	 */
	class PhoneIsRegisterAsy extends AsyncTask<String, Void, RegisterContents> {
		private Dialog mProcessDialog;
		@Override
		protected RegisterContents doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobilephone", register_phone_et.getText().toString().trim());
			RegisterContents content = null;
			// Any exception is swallowed and leaves content null, which onPostExecute reports as
			// no network.
			try {
				content = HttpApi.getBeanByPullXml("31.aspx", map,
						RegisterContents.class);
			} catch (Exception e) {
			}
			return content;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext,
					"正在验证手机号码...");
			// Dismissing the progress dialog cancels the task; a task cancelled before it finishes
			// gets onCancelled instead of onPostExecute, so the next step never starts.
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					PhoneIsRegisterAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(RegisterContents result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			if (result == null) {
				toast("尚未连接网络，请确认网络连接!", 1000);
				return;
			}else{
			if (result.return_result.equals("000")) {
				show_error.setVisibility(View.GONE);
				new PhoneRegisterAsy().execute();
			} else {// 手机号已经占用
				setError("手机号码已经占用");
			}
			}
		}
	}

	/**
	 * Asks 32.aspx to send a code to the phone; "100" sets sendCodeRight, and any other code
	 * clears it and shows the server's error_reason.
	 */
	class PhoneRegisterAsy extends AsyncTask<String, Void, RegisterContents> {
		private Dialog mProcessDialog;
		@Override
		protected void onPreExecute() {
			mProcessDialog = Utils.showProcessDialog(mContext,
					"正在发送验证码...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					PhoneRegisterAsy.this.cancel(true);
				}
			});
			super.onPreExecute();
		}

		@Override
		protected RegisterContents doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobilephone", register_phone_et.getText().toString().trim());
			RegisterContents content = null;
			try {
				content = HttpApi.getBeanByPullXml("32.aspx", map,
						RegisterContents.class);
			} catch (Exception e) {
			}
			return content;
		}

		@Override
		protected void onPostExecute(RegisterContents result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			if (result != null) {
				if (result.return_result.equals("100")) {
					sendCodeRight=true;
				} else {
					sendCodeRight=false;
					setError(result.error_reason);
				}
			} else {
				toast("网络连接超时，请稍后再试!",1000);
			}
		}
	}

	/**
	 * First submit step: 33.aspx checks the phone and code together; "100" hides the code hint and
	 * starts BindPhoneAsy, and anything else shows error_reason and the code hint.
	 */
	class IsRightCodeAyc extends AsyncTask<String, Void, RegisterContents> {
		private Dialog mProcessDialog;
		@Override
		protected RegisterContents doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobilephone", register_phone_et.getText().toString().trim());
			map.put("verificationcode", register_code_et.getText()
					.toString().trim());
			RegisterContents content = null;
			try {
				content = HttpApi.getBeanByPullXml("33.aspx", map,
						RegisterContents.class);
			} catch (Exception e) {
			}
			return content;
		}

		@Override
		protected void onPreExecute() {
			mProcessDialog = Utils.showProcessDialog(mContext,
					"正在验证码,请稍后...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					IsRightCodeAyc.this.cancel(true);
				}
			});
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(RegisterContents result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			if (result != null) {
				// The empty check runs first, so an empty return_result goes to the error branch
				// instead of reaching equals.
				if (!StringUtils.isNullOrEmpty(result.return_result)&&result.return_result.equals("100")) {
					iv_hint3.setVisibility(View.GONE);
					show_error.setVisibility(View.GONE);
					new BindPhoneAsy().execute();
				} else {
					setError(result.error_reason);
					iv_hint3.setVisibility(View.VISIBLE);
				}
			} else {
				toast("网络连接超时，请稍后再试!",1000);
			}
		}
	}

	/**
	 * Asks 34.aspx whether the trimmed username is free; "000" shows btn_ok and sets
	 * usernameRight, and any other code marks the name taken. A null result leaves usernameRight
	 * unchanged.
	 */
	class UsernameIsRegisterAsy extends
			AsyncTask<String, Void, RegisterContents> {
		private Dialog mProcessDialog;
		@Override
		protected RegisterContents doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", register_user_et.getText().toString().trim());
			RegisterContents content = null;
			try {
				content = HttpApi.getBeanByPullXml("34.aspx", map,
						RegisterContents.class);
			} catch (Exception e) {
			}
			return content;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext,
					"正在验证用户名...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					UsernameIsRegisterAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(RegisterContents result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			if (result == null) {
				toast("尚未连接网络，请确认网络连接!", 1000);
				return;
			}
			if (result.return_result.equals("000")) {
				iv_hint.setVisibility(View.VISIBLE);
				iv_hint.setImageResource(R.drawable.btn_ok);
				show_error.setVisibility(View.GONE);
				usernameRight = true;
			} else {
				show_error.setVisibility(View.VISIBLE);
				iv_hint.setVisibility(View.VISIBLE);
				iv_hint.setImageResource(R.drawable.btn_no);
				setError("用户名已经占用");
				usernameRight = false;
			}
		}
	}

	/**
	 * Sends phone, code, username and password to 30.aspx with no progress dialog. "100" records
	 * userid and starts LoginAsy; other codes show error_reason.
	 */
	class BindPhoneAsy extends AsyncTask<String, Void, RegisterContentsResult> {
		@Override
		protected RegisterContentsResult doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobilephone", register_phone_et.getText().toString().trim());
			map.put("verificationcode", register_code_et.getText()
					.toString().trim());
			map.put("username", register_user_et.getText().toString().trim());
			map.put("password", register_password_et.getText().toString().trim());
			RegisterContentsResult content = null;
			try {
				content = HttpApi.getBeanByPullXml("30.aspx", map,
						RegisterContentsResult.class);
			} catch (Exception e) {
			}
			return content;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(RegisterContentsResult result) {
			super.onPostExecute(result);
			Log.i("=====", "111"+(result != null ? result.return_result : null));
			if (result != null) {
				if (result.return_result.equals("100")) {
					toast("注册成功",1);
					isRegisterSucces = true;
					userid = result.userid;
					new LoginAsy().execute();
				} else {
					setError(result.error_reason);
				}
			} else {
				toast("网络连接超时，请稍后再试!",1000);
			}
		}
	}
	
	/**
	 * Logs the new account in through 51.aspx with the same username and password, so a successful
	 * registration goes straight to the main screen.
	 */
	class LoginAsy extends AsyncTask<String, Void, UserInfo> {

		private Dialog dialog;

		@Override
		protected UserInfo doInBackground(String... params) {
			UserInfo userInfo = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("username", register_user_et.getText().toString());
				map.put("password", register_password_et.getText().toString());

				// The response is parsed twice: once into UserInfo, and once for the "usernewcode"
				// elements, whose list replaces whatever projectInfos the first parse filled. The
				// raw xml is kept on the bean, and any exception, parse failures included, returns
				// null.
				String xml = HttpApi.getString("51.aspx", map);
				userInfo = XmlParserManager.getBean(xml, UserInfo.class);
				userInfo.projectInfos.clear();
				ArrayList<ProjectInfo> arr = XmlParserManager.getBeanList(xml,
						"usernewcode", ProjectInfo.class);
				if (arr != null)
					userInfo.projectInfos.addAll(arr);
				UtilsLog.i("msg", "login xml:" + xml);
				userInfo.xml = xml;
				return userInfo;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * The progress dialog is dismissed only if it still shows and the activity is not
		 * finishing.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing()
					&& !((Activity) mContext).isFinishing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			if (dialog != null && dialog.isShowing()
					&& !((Activity) mContext).isFinishing()) {
				dialog.dismiss();
			}
			// 3202:你的用户名密码错误
			// 3203:用户被禁止登录
			if (result != null) {
				// "3200" and "3201" both mark the app logged in, store the user with the typed
				// password and project count, open MainTabActivity and finish this screen. "3201"
				// also forces UserStatus to 0 and takes username from the field.
				if ("3200".equals(result.result)) {
					mApp.setLogined(true);
					result.password = register_password_et.getText().toString();
					result.size = result.projectInfos.size();
					mApp.setUserInfo(result);
					Intent intent = new Intent(mContext, MainTabActivity.class);
					startActivityForAnima(intent);
					finish();
				} else if ("3201".equals(result.result)) {
					mApp.setLogined(true);
					result.password = register_password_et.getText().toString();
					result.size = result.projectInfos.size();
					result.UserStatus = 0;
					result.username = register_user_et.getText().toString();
					mApp.setUserInfo(result);
					Intent intent = new Intent(mContext, MainTabActivity.class);
					startActivityForAnima(intent);
					finish();
				} else if ("3202".equals(result.result)) {
					toast("登录失败，用户名密码错误",1000);
				} else if ("3203".equals(result.result)) {
					toast("用户被禁止登录",1000);
				}  
				else {
					toast(result.message,1000);
				}
				// Runs for every non-null result, failed logins included, logging each project
				// name.
				for (int i = 0; i < result.projectInfos.size(); i++) {
					UtilsLog.i("msg", "newcode:"
							+ result.projectInfos.get(i).projname_);
				}

			} else {
				toast("网络连接超时，请稍后再试!",1000);
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在登录...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					LoginAsy.this.cancel(true);
				}
			});
		}

	}
	/**
	 * True only for exactly 11 characters that are all ASCII digits. Example: "12345678901"
	 * passes; a 10-character string returns false without matching.
	 */
	public static boolean isMobileNumber(String mobiles) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		p = Pattern.compile("[0-9]*"); // 验证手机号

		if (mobiles.length() == 11) {

			m = p.matcher(mobiles);

			b = m.matches();

		}

		return b;

	}

}
