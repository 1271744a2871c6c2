/*
 * Runs a phone-verified account sign-up screen. Text watchers track which of five fields are
 * non-empty and restyle the submit button. Checks run when a field loses focus and show errors
 * inline, and AsyncTasks ask the server whether the username and phone are free and request the
 * SMS code. Submitting runs a chain of tasks, each started from the previous task's onPostExecute:
 * code check, account creation, a second call with the returned userid and real name, then login.
 * The flags usernameRight, telephoneRight, realnameRight and sendCodeRight are written by focus
 * checks and tasks, and isvalid reads them.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrinor.app.xfb.entity.RegisterContents;
import solrinor.app.xfb.entity.RegisterContentsResult;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.SolvivoDialog;

public class RegisterNewActivity extends BaseActivity{
	private TextView tv_forgetpassword,tv_protocol,tv_username_error,tv_password_error,tv_phone_error;
	private EditText et_phone,et_username,et_password,et_name,et_code;
	private Button btn_send_code,btn_submit;
	private Dialog mProcessDialog;
	private String userid;
	/**
	 * Each ishas flag is true while its field holds a non-empty string; the watchers set them, and
	 * both isNotclickable and the submit branch require all five.
	 */
	private boolean ishasUsername=false,ishasPassword=false,ishasName=false,ishasPhone=false,ishasCode=false;
	private Handler handler=new Handler();
	/**
	 * Seconds left on the resend countdown; each send click resets it to 60, and each tick of
	 * runnable decrements it once.
	 */
	private int time=60;
	/**
	 * Results set at different times: usernameRight by the focus check and UsernameIsRegisterAsy,
	 * sendCodeRight by PhoneRegisterAsy, realnameRight and telephoneRight by the focus listener.
	 * isvalid refuses submission unless usernameRight and sendCodeRight are true.
	 */
	public boolean usernameRight=false,sendCodeRight=false,realnameRight=false,telephoneRight=false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens and resizes the layout when the keyboard
		// does show.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setView(R.layout.xfb_registernew, 1);
		setTitle("返回", "注册", "");
		// initView must run first because registerListener attaches listeners to the views it
		// looks up.
		initView();
		registerListener();
	}


	private void registerListener() {
		btn_submit.setOnClickListener(this);	
		tv_protocol.setOnClickListener(this);
		tv_forgetpassword.setOnClickListener(this);
		btn_send_code.setOnClickListener(this);
		et_username.setOnFocusChangeListener(focus);
		et_password.setOnFocusChangeListener(focus);
		et_name.setOnFocusChangeListener(focus);
		et_phone.setOnFocusChangeListener(focus);
		et_code.setOnFocusChangeListener(focus);
		// Each of the five watchers below only flips its presence flag and restyles the submit
		// button; format rules are checked on focus loss and again on submit.
		et_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtils.isNullOrEmpty(s.toString())){
					ishasUsername=false;
				}else{
					ishasUsername=true;
				}
				isNotclickable();
			}
		});

		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtils.isNullOrEmpty(s.toString())){
					ishasPassword=false;
				}else{
					ishasPassword=true;
				}
				isNotclickable();
			}
		});

		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtils.isNullOrEmpty(s.toString())){
					ishasName=false;
				}else{
					ishasName=true;
				}
				isNotclickable();
			}
		});

		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtils.isNullOrEmpty(s.toString())){
					ishasPhone=false;
				}else{
					ishasPhone=true;
				}
				isNotclickable();
			}
		});

		et_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtils.isNullOrEmpty(s.toString())){
					ishasCode=false;
				}else{
					ishasCode=true;
				}
				isNotclickable();
			}
		});

	}

	//用户名输入的中英文长度
	public int lengh(String s) {
		// Counts each character StringUtils.isChinese accepts as two units and every other
		// character as one, so "张三ab" gives 2+2+1+1 = 6; null or whitespace-only input returns 0
		// without looping.
		int lengh = 0;
		if (s == null || "".equals(s.trim()))
			return 0;
		for (int i = 0; i < s.length(); i++) {
			if (StringUtils.isChinese(s.charAt(i)))
				lengh += 2;
			else
				lengh++;
		}
		return lengh;
	}
	
	/**
	 * Returns false as soon as any uppercase letter appears; lowercase letters, digits and Chinese
	 * characters pass, and an empty word returns true.
	 */
	private boolean isAcornym(String word){
		boolean result=true;
		for(int i=0;i<word.length();i++)
		{
			char  c=word.charAt(i);
			if(Character.isUpperCase(c)){
				result=false;
				break;
			}
		}
		return result;
	}

	/**
	 * One listener shared by all five fields, switching on the view id; value, name and phone are
	 * scratch strings reused across calls.
	 */
	View.OnFocusChangeListener focus=new View.OnFocusChangeListener() {
		String value="";
		String name="";
		String phone="";
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.et_username:
				// The username is checked only when it loses focus. Its lengh count must be 4 to
				// 20 with no uppercase, and it must not be all digits. Only then is the server
				// asked whether it is taken, and that reply sets usernameRight later.
				if(!hasFocus){
					tv_username_error.setVisibility(View.GONE);
					value=et_username.getText().toString().trim();
					if(!StringUtils.isNullOrEmpty(value)){
						//长度4～20个字节，字母须小写；
						if(lengh(value)<4 || lengh(value)>20||!isAcornym(value)){
							tv_username_error.setVisibility(View.VISIBLE);
							tv_username_error.setText("请输入4~20的中英文字符（一个汉字两个字符）,且字母必须为小写");
							usernameRight=false;
						}else if(StringUtils.isAllNumber(value)){
							tv_username_error.setVisibility(View.VISIBLE);
							tv_username_error.setText("用户名不能全是数字");
							usernameRight=false;
						}else{
							// 用户名是否注册
							new UsernameIsRegisterAsy().execute();
						}
						
					}else{
						tv_username_error.setVisibility(View.VISIBLE);
						tv_username_error.setText("用户名不能为空");
						usernameRight=false;
					}
				}
				break;
				
			case R.id.et_password:			
				// The password rule is 6 to 16 characters after trim; this branch shows an error
				// but sets no flag, and isvalid repeats the length check.
				if(!hasFocus){
					tv_password_error.setVisibility(View.GONE);
					value=et_password.getText().toString().trim();
					if(!StringUtils.isNullOrEmpty(value)){
						if(value.length()<6){
							tv_password_error.setVisibility(View.VISIBLE);
							tv_password_error.setText("密码太短");
						}else if(value.length()>16){
							tv_password_error.setVisibility(View.VISIBLE);
							tv_password_error.setText("密码太长");
						}
					}else{
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("密码不能为空");
					}
				}
				break;
				
			case R.id.et_name:
				if(!hasFocus){
					value=et_name.getText().toString().trim();
					// realnameRight starts true and is cleared by any failing rule: empty, more
					// than 5 characters, or any character StringUtils.isChinese rejects. Name
					// errors share tv_phone_error with the phone and code messages.
					realnameRight=true;
					tv_phone_error.setVisibility(View.GONE);
					if(StringUtils.isNullOrEmpty(value)){
						tv_phone_error.setVisibility(View.VISIBLE);
						tv_phone_error.setText("姓名不能为空");
						realnameRight=false;
					}else if(value.length()>5){
						tv_phone_error.setVisibility(View.VISIBLE);
						tv_phone_error.setText("姓名不能超过5个中文字");
						realnameRight=false;
					}else{
						for(int i=0;i<value.length();i++)
						{
							char  c=value.charAt(i);
							if(!StringUtils.isChinese(c)){
								tv_phone_error.setVisibility(View.VISIBLE);
								tv_phone_error.setText("请输入中文字");
								realnameRight=false;
								break;
							}
						}
					}
				}else{
					// When the name field gains focus, the password is re-checked and its error
					// label refreshed, even if the user skipped the password field.
					value=et_password.getText().toString().trim();
					if(StringUtils.isNullOrEmpty(value)){
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("密码不能为空");
					}else if(value.length()<6){
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("密码太短");
					}else if(value.length()>16){
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("密码太长");
					}else{
						tv_password_error.setVisibility(View.GONE);
					}
				}
				break;
				
			case R.id.et_phone:
				if(!hasFocus){
					// The phone is validated on blur only after a name has passed, so
					// telephoneRight stays unchanged while realnameRight is false.
					if(realnameRight){
						value=et_phone.getText().toString().trim();
						if(!StringUtils.isNullOrEmpty(value)){
							if(isMobileNumber(value)){
								telephoneRight=true;
								tv_phone_error.setVisibility(View.GONE);
							}else{
								tv_phone_error.setVisibility(View.VISIBLE);
								tv_phone_error.setText("手机号码格式不正确");
								telephoneRight=false;
							}
						}else{
							tv_phone_error.setVisibility(View.VISIBLE);
							tv_phone_error.setText("手机号码不能为空");
							telephoneRight=false;
						}
					}
				}else{
					// Gaining focus on the phone field re-checks password and name; an empty name
					// clears realnameRight, which also skips the next phone blur check.
					value=et_password.getText().toString().trim();
					if(StringUtils.isNullOrEmpty(value)){
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("密码不能为空");
					}else if(value.length()<6){
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("密码太短");
					}else if(value.length()>16){
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("密码太长");
					}else{
						tv_password_error.setVisibility(View.GONE);
					}
					
					name=et_name.getText().toString().trim();
					if(StringUtils.isNullOrEmpty(name)){
						tv_phone_error.setVisibility(View.VISIBLE);
						tv_phone_error.setText("姓名不能为空");
						realnameRight=false;
					}
				}
				break;
				
			case R.id.et_code:
				if(!hasFocus){
					// The code field is checked on blur only when telephoneRight is set, and only
					// for empty text; IsRightCodeAyc verifies the code itself on submit.
					if(telephoneRight){
						value=et_code.getText().toString().trim();
						if(StringUtils.isNullOrEmpty(value)){
							tv_phone_error.setVisibility(View.VISIBLE);
							tv_phone_error.setText("验证码不能为空");
						}else{
							tv_phone_error.setVisibility(View.GONE);
						}
					}
				}else{
					// Gaining focus on the code field re-runs the password, name and phone checks,
					// so telephoneRight reflects the current phone text before the code is typed.
					value=et_password.getText().toString().trim();
					if(StringUtils.isNullOrEmpty(value)){
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("密码不能为空");
					}else if(value.length()<6){
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("密码太短");
					}else if(value.length()>16){
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("密码太长");
					}else{
						tv_password_error.setVisibility(View.GONE);
					}
					
					name=et_name.getText().toString().trim();
					if(StringUtils.isNullOrEmpty(name)){
						tv_phone_error.setVisibility(View.VISIBLE);
						tv_phone_error.setText("姓名不能为空");
						realnameRight=false;
					}
					
					if(realnameRight){
						phone=et_phone.getText().toString().trim();
						if(!StringUtils.isNullOrEmpty(phone)){
							if(isMobileNumber(phone)){
								telephoneRight=true;
								tv_phone_error.setVisibility(View.GONE);
							}else{
								tv_phone_error.setVisibility(View.VISIBLE);
								tv_phone_error.setText("手机号码格式不正确");
								telephoneRight=false;
							}
						}else{
							tv_phone_error.setVisibility(View.VISIBLE);
							tv_phone_error.setText("手机号码不能为空");
							telephoneRight=false;
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	Runnable runnable = new Runnable() {

		// Ticks once a second. With time at 60 the first tick shows 59. The tick that finds time
		// at 1 shows 0 and posts once more. The next tick sees 0, stops reposting and sets the
		// resend label, which onClick accepts again as an idle label.
		public void run() {
			// handler自带方法实现定时器
			if (time == 0) {
				handler.removeCallbacks(runnable);// 停止定时器的方法
				btn_send_code.setText("重新发送");
				btn_send_code.setTextColor(Color.WHITE);
				btn_send_code.setBackgroundResource(R.drawable.xfb_againsend_bg);
			} else {
				btn_send_code.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
				btn_send_code.setTextColor(Color.parseColor("#cbcbcb"));
				btn_send_code.setText((--time) + "秒后重新发送");
				handler.postDelayed(runnable, 1000);
			}
		}
	};
	
	/**
	 * Only restyles the button; it stays clickable, so onClick repeats the same five-flag test.
	 */
	private void isNotclickable(){
		if(ishasUsername&&ishasPassword&&ishasName&&ishasPhone&&ishasCode){
			btn_submit.setBackgroundResource(R.drawable.xfb_btn_attest);
			btn_submit.setTextColor(Color.WHITE);
		}else{
			btn_submit.setBackgroundResource(R.drawable.xfb_iv_attest);
			btn_submit.setTextColor(Color.parseColor("#cbcbcb"));
		}
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_protocol:
			startActivity(new Intent(mContext, ScoreRulesActivity.class).putExtra("from", "isregister"));
			break;

		case R.id.btn_send_code:
			// Clicks count only when the label is one of the two idle texts, so presses during the
			// countdown are ignored. A valid phone starts PhoneIsRegisterAsy, which in turn starts
			// PhoneRegisterAsy to send the code.
			if (btn_send_code.getText().toString().equals("发送验证码 ")||btn_send_code.getText().toString().equals("重新发送")) {
				time = 60;
				String phone = et_phone.getText().toString().trim();
				if (!StringUtils.isNullOrEmpty(phone)) {
					if (isMobileNumber(phone)) {
						// 手机号是否注册
						new PhoneIsRegisterAsy().execute();
					} else {
						tv_phone_error.setVisibility(View.VISIBLE);
						tv_phone_error.setText("手机号码格式不正确");
					}
				} else {
					tv_phone_error.setVisibility(View.VISIBLE);
					tv_phone_error.setText("手机号码不能为空");
				}
			}
			break;

		case R.id.tv_forgetpassword:
			startActivity(new Intent(mContext,ResetPasswordActivity.class));
			break;

		case R.id.btn_submit:
			// Submission needs all five fields non-empty and isvalid to pass; IsRightCodeAyc then
			// begins the task chain that ends in LoginAsy.
			if (ishasUsername&&ishasPassword&&ishasName&&ishasPhone&&ishasCode) {
				boolean valid = isvalid();
				if (valid) {
					//验证码确认
					new IsRightCodeAyc().execute();
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Hides all three error labels, then applies the rules again. Username and password problems
	 * are shown but checking continues. Name and phone failures return false at once, so only the
	 * first of them appears in the shared tv_phone_error label.
	 */
	private boolean isvalid() {
		boolean isValid = false;
		String password = et_password.getText().toString().trim();
		String realname=et_name.getText().toString().trim();
		final int MAX_TEXT_LENGTH = 5;
		tv_username_error.setVisibility(View.GONE);
		tv_password_error.setVisibility(View.GONE);
		tv_phone_error.setVisibility(View.GONE);
	 
		// Shows the taken-name message with two suggestions whenever usernameRight is false: for
		// "abcd" it offers "abcd_123" and "abcd_" followed by the current year.
		if(!usernameRight){
			Calendar now = Calendar.getInstance();
			int currentYear=now.get(Calendar.YEAR);
			tv_username_error.setText("该用户名已被注册，请更换。"+"推荐使用："+ et_username.getText().toString().trim()+"_123，"+
					et_username.getText().toString().trim()+"_"+currentYear);
			tv_username_error.setVisibility(View.VISIBLE);
		}

		if (password.length() < 6) {
			tv_password_error.setText("密码太短");
			tv_password_error.setVisibility(View.VISIBLE);
		} else if (password.length() > 16) {
			tv_password_error.setText("密码太长");
			tv_password_error.setVisibility(View.VISIBLE);
		} 


		if (StringUtils.isNullOrEmpty(realname)) {
			tv_phone_error.setVisibility(View.VISIBLE);
			tv_phone_error.setText("姓名不能为空");
			return isValid;
		} else if (realname.length() > MAX_TEXT_LENGTH) {
			tv_phone_error.setVisibility(View.VISIBLE);
			tv_phone_error.setText("姓名不能超过5个中文字");
			return isValid;
		} else {
			for(int i=0;i<realname.length();i++)
			{
				char  c=realname.charAt(i);
				if(!StringUtils.isChinese(c)){
					tv_phone_error.setVisibility(View.VISIBLE);
					tv_phone_error.setText("请输入中文字");
					return isValid;
				}
			}
		}
		if (!isMobileNumber(et_phone.getText().toString().trim())) {
			tv_phone_error.setVisibility(View.VISIBLE);
			tv_phone_error.setText("手机号码格式不正确");
			return isValid;
		}

		// sendCodeRight is true only after PhoneRegisterAsy got "100" back; earlier name and phone
		// failures have already returned, so this message cannot hide them.
		if(!sendCodeRight){
			tv_phone_error.setText("请获取验证码");
			tv_phone_error.setVisibility(View.VISIBLE);	
		}

		// Only here do the username, password and code-sent results decide the outcome; the name
		// and phone rules have already passed if execution reaches this point.
		if (!usernameRight|| password.length() < 6 || password.length() > 16
				|| !sendCodeRight) {
			return isValid;
		} else {
			isValid = true;
		}
		return isValid;
	}

	// 判断手机格式是否正确
	private boolean isMobileNumber(String mobiles) {
		// Accepts exactly 11 characters that are all ASCII digits: "12345678901" passes, while
		// "1234567890a" or any 10-digit string fails; other lengths never reach the regex.
		boolean telRegex = false;
		if (mobiles.length() == 11) {
			String regExp = "[0-9]*";
			Pattern p = Pattern.compile(regExp);
			Matcher m = p.matcher(mobiles);
			telRegex = m.matches();
		}
		return telRegex;
	}

	/**
	 * Sends phone, code, username and password to "30.aspx". On return_result "100" it stores the
	 * returned userid and starts RegisterStep2Asy, leaving mProcessDialog open. Otherwise it
	 * closes the dialog and shows error_reason, or a timeout message when the result is null.
	 */
	class RegisterStep1Asy extends
			AsyncTask<String, Void, RegisterContentsResult> {

		@Override
		protected RegisterContentsResult doInBackground(String... params) {
			RegisterContentsResult register=null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobilephone", et_phone.getText().toString().trim());
			map.put("verificationcode", et_code.getText().toString().trim());
			map.put("username", et_username.getText().toString().trim());
			map.put("password", et_password.getText().toString().trim());
			// Any exception leaves register null, which onPostExecute treats as a timeout.
			try {
				register = HttpApi.getBeanByPullXml("30.aspx",map, RegisterContentsResult.class);
			}catch (Exception e) {
			}
			return register;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(RegisterContentsResult result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.return_result.equals("100")) {
					userid=result.userid;
					new RegisterStep2Asy().execute();
				} else {
					
					if (mProcessDialog != null) {
						mProcessDialog.dismiss();
					}
					toast(result.error_reason);

				}
			} else {
				if (mProcessDialog != null) {
					mProcessDialog.dismiss();
				}
				toast("网络连接超时，请稍后再试!", 1000);
			}
		}

	}
	
	/**
	 * Sends the userid from step 1 with phone, username and real name to "151.aspx". It reads the
	 * result and message fields rather than return_result. On "6800" it starts LoginAsy with
	 * "149.aspx" and keeps the dialog up.
	 */
	class RegisterStep2Asy extends
	AsyncTask<String, Void, RegisterContentsResult> {

@Override
protected RegisterContentsResult doInBackground(String... params) {
	RegisterContentsResult register=null;
	Map<String, String> map = new HashMap<String, String>();
	map.put("telephone", et_phone.getText().toString().trim());
	map.put("userid", userid);
	map.put("username", et_username.getText().toString().trim());
	map.put("realname", et_name.getText().toString().trim());
	try {
		register = HttpApi.getBeanByPullXml("151.aspx",map, RegisterContentsResult.class);
	}catch (Exception e) {
	}
	return register;
}

@Override
protected void onPreExecute() {
	super.onPreExecute();
}

@Override
protected void onPostExecute(RegisterContentsResult result) {
	super.onPostExecute(result);
	if (result != null) {
		if (result.result.equals("6800")) {
			new LoginAsy().execute("149.aspx");
		} else {
			
			if (mProcessDialog != null) {
				mProcessDialog.dismiss();
			}
			toast(result.message);
		}
	} else {
		if (mProcessDialog != null) {
			mProcessDialog.dismiss();
		}
		toast("网络连接超时，请稍后再试!", 1000);
	}
}

}

	/**
	 * Requests the SMS code from "32.aspx" behind its own progress dialog, which shadows the
	 * activity's field. On "100" it starts the countdown and sets sendCodeRight; any other reply
	 * or a null result clears it.
	 */
	class PhoneRegisterAsy extends AsyncTask<String, Void, RegisterContents> {
		private Dialog mProcessDialog;

		@Override
		protected RegisterContents doInBackground(String... params) {
			RegisterContents register=null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobilephone", et_phone.getText().toString().trim());
			try {
				register = HttpApi.getBeanByPullXml("32.aspx",map, RegisterContents.class);
			}catch (Exception e) {
			}
			return register;
		}

		@Override
		protected void onPreExecute() {
			mProcessDialog = Utils.showProcessDialog(mContext, "正在发送验证码...");
			// Dismissing the dialog early, such as with the back key, cancels the task, so the
			// framework skips onPostExecute and no countdown starts.
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					PhoneRegisterAsy.this.cancel(true);
				}
			});
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(RegisterContents result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			if (result != null) {
				if (result.return_result.equals("100")) {
					toast("发送成功");
					btn_send_code.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
					btn_send_code.setTextColor(Color.parseColor("#999999"));
					btn_send_code.setText("60秒后重新发送");
					// The label already shows 60 and the click reset time to 60, so the first tick
					// one second later shows 59.
					handler.postDelayed(runnable, 1000);
					sendCodeRight=true;
				} else {
					toast(result.error_reason);
					sendCodeRight=false;
				}

			} else {
				toast("网络连接超时，请稍后再试!", 1000);
				sendCodeRight=false;
			}
		}

	}

	/**
	 * Asks "31.aspx" about the phone. Only return_result "000" goes on to PhoneRegisterAsy; any
	 * other value shows the already-bound message, and a null result shows the no-network toast.
	 */
	class PhoneIsRegisterAsy extends AsyncTask<Void, Void, RegisterContents> {
		private Dialog mProcessDialog;

		@Override
		protected RegisterContents doInBackground(Void... params) {
			RegisterContents register = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobilephone", et_phone.getText().toString().trim());
			try {
				register = HttpApi.getBeanByPullXml("31.aspx",map, RegisterContents.class);
			} catch (Exception e) {
			}

			return register;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在验证手机号码...");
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
			} else {
				if (result.return_result.equals("000")) {
					new PhoneRegisterAsy().execute();
				} else {
					tv_phone_error.setVisibility(View.VISIBLE);
					tv_phone_error.setText("该手机号已被绑定，请更换手机号或找回密码");
				}
			}
		}

	}
	
	/**
	 * Asks "34.aspx" about the username. "000" hides the error and sets usernameRight. Any other
	 * value or a null result clears usernameRight, and a non-null reply also shows the name
	 * suggestions.
	 */
	class UsernameIsRegisterAsy extends AsyncTask<String, Void, RegisterContents> {
		private Dialog mProcessDialog;

		@Override
		protected RegisterContents doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", et_username.getText().toString().trim());
			RegisterContents register = null;
			try {
				register = HttpApi.getBeanByPullXml("34.aspx",map, RegisterContents.class);
			} catch (Exception e) {
			}
			return register;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在验证用户名...");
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
				usernameRight=false;
			} else {
				if (result.return_result.equals("000")) {
					tv_username_error.setVisibility(View.GONE);
					usernameRight=true;
				} else {
					tv_username_error.setVisibility(View.VISIBLE);
					Calendar now = Calendar.getInstance();
					int currentYear=now.get(Calendar.YEAR);
					tv_username_error.setText("该用户名已被注册，请更换。"+"推荐使用："+ et_username.getText().toString().trim()+"_123，"+
							et_username.getText().toString().trim()+"_"+currentYear);
					usernameRight=false;
				}
				}
			}
		}

	/**
	 * Logs in with the username and password from the fields against the endpoint passed as
	 * params[0].
	 */
	class LoginAsy extends AsyncTask<String, Void, UserInfo> {

		@Override
		protected UserInfo doInBackground(String... params) {
			UtilsLog.e("doInBackground", "doInBackground");
			UserInfo u = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("username", et_username.getText().toString().trim());
				map.put("password", et_password.getText()
						.toString().trim());
				// The raw response is kept on u.xml. A failed request or parse is caught and null
				// is returned, which leads to the timeout toast.
				String xml = HttpApi.getString(params[0], map);
				u = XmlParserManager.getBean(xml, UserInfo.class);
				u.xml = xml;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return u;
		}

		@Override
		protected void onPostExecute(UserInfo u) {
			// Closes the dialog IsRightCodeAyc opened, ending the progress display for the whole
			// submit chain.
			if (mProcessDialog != null) {
				mProcessDialog.dismiss();
			}
			if (u != null) {
				// When passportResultCode is "1", this saves the credentials, marks the app logged
				// in, stores the user and starts ChatService unless it is already running, then
				// shows the completion dialog. Otherwise the server's passportResultMsg is shown.
				if (!StringUtils.isNullOrEmpty(u.passportResultCode)&& "1".equals(u.passportResultCode)) {
					u.password = et_password.getText()
							.toString().trim();
					// 保存登录信息
					mApp.getSettingManager_Xfb().saveLoginInfo(
							et_username.getText().toString().trim(),
							et_password.getText().toString().trim(),
							true);
					mApp.setLogined(true);
					mApp.setUserInfo_Xfb(u);

					if (!Utils.isServiceRunning(mContext,
							ChatService.class.getName())) {
						startService(new Intent(mContext,
								ChatService.class));
					}
					showDialog();
				} else {
					toast(u.passportResultMsg);
				}
			} else {
				toast("网络连接超时，请稍后再试!", 1000);
			}
			super.onPostExecute(u);
		}
		
	}
	
	/**
	 * Both buttons open the next screen with "from" set to "isregister" and then finish this
	 * activity; the positive one opens UserInfoNewActivity and the negative one
	 * AttestStatusActivity.
	 */
	private void showDialog(){
		new SolvivoDialog.Builder(this).setTitle(" 提示")
		.setMessage(
				"您已注册成功，升级为置业顾问可免费绑定400电话，接听客户来电并与客户在线沟通。")
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForAnima(new Intent(mContext,
						UserInfoNewActivity.class).putExtra(
						"from", "isregister"));
				finish();

			}
		}).setNegativeButton("去认证", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForAnima(new Intent(
						mContext, AttestStatusActivity.class)
						.putExtra("from",
								"isregister"));
				finish();
			}
		}).show();
	}
	
	/**
	 * First step of the submit chain: sends phone and code to "33.aspx". On "100" it starts
	 * RegisterStep1Asy without dismissing the dialog, so the dialog spans the whole chain.
	 * Otherwise it dismisses the dialog and shows error_reason under the phone field.
	 */
	class IsRightCodeAyc extends AsyncTask<String, Void, RegisterContents>{
		
		@Override
		protected RegisterContents doInBackground(String... params) {
			RegisterContents register=null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobilephone", et_phone.getText().toString().trim());
			map.put("verificationcode", et_code.getText().toString().trim());
			try {
				register = HttpApi.getBeanByPullXml("33.aspx",map, RegisterContents.class);
			} catch (Exception e) {
			}
			return register;
		}
		
		@Override
		protected void onPreExecute() {
			 // Stored in the activity field rather than a task field, so the later steps can close
			 // it.
			 mProcessDialog = Utils.showProcessDialog(mContext, "正在验证码,请稍后...");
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
			if (result != null) {
				if (!StringUtils.isNullOrEmpty(result.return_result)&& result.return_result.equals("100")) {
					tv_phone_error.setVisibility(View.GONE);
					new RegisterStep1Asy().execute();
				} else {
					if (mProcessDialog != null) {
						mProcessDialog.dismiss();
					}
					tv_phone_error.setText(result.error_reason);
					tv_phone_error.setVisibility(View.VISIBLE);
				}
			} else {
				if (mProcessDialog != null) {
					mProcessDialog.dismiss();
				}
				toast("网络连接超时，请稍后再试!", 1000);
			}
		}
		
	}
	
	/**
	 * Binds the view fields; registerListener dereferences all of them, so this must run before
	 * it.
	 */
	private void initView() {
		tv_protocol=(TextView) findViewById(R.id.tv_protocol);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_username=(EditText) findViewById(R.id.et_username);
		et_password=(EditText) findViewById(R.id.et_password);
		et_name=(EditText) findViewById(R.id.et_name);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_username_error=(TextView)findViewById(R.id.tv_username_error);
		tv_password_error=(TextView)findViewById(R.id.tv_password_error);
		tv_phone_error=(TextView)findViewById(R.id.tv_phone_error);
		btn_send_code=(Button) findViewById(R.id.btn_send_code);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		tv_forgetpassword=(TextView)findViewById(R.id.tv_forgetpassword);
	}

}
