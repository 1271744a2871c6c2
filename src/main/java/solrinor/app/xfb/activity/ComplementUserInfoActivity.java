/*
 * Collects a username, real name, mobile number and SMS code to complete the current user's
 * profile, then submits them to the server and routes the user onward. initData prefills fields
 * from the app's stored user info and reads two intent extras. "notelephone" decides whether the
 * phone and code rows are shown and required, and "from" picks the endpoints and the next screen.
 * Text watchers keep four has-content flags that drive the submit button's look and gate
 * submission. Submitting runs a chain of AsyncTasks: an optional code check, the profile request,
 * then possibly a login request. Sending a code may first check the number, then starts a
 * 60-second countdown driven by the Handler and runnable.
 */
package solrinor.app.xfb.activity;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrinor.app.xfb.entity.Projname;
import solrinor.app.xfb.entity.RegisterContents;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * 补全信息界面(三个用户都可进入)
 *
 */
public class ComplementUserInfoActivity extends BaseActivity {
	private EditText et_phone, et_username, et_name,et_code;
	private Button btn_send_code, btn_submit;
	private Handler handler = new Handler();
	private TextView tv_protocol;
	private LinearLayout line_phone;
	private RelativeLayout rl_code;
	/**
	 * Seconds left on the resend countdown; the send-code click resets it to 60 and runnable
	 * decrements it once per second.
	 */
	private int time = 60;
	
	/**
	 * Has-content flags for the four inputs; the text watchers set them both ways, isNotclickable
	 * only raises them, and submit needs all four true.
	 */
	private boolean ishasUsername = false;
	private boolean ishasName = false;
	private boolean ishasPhone = false;
	private boolean ishasCode = false;
	
	/**
	 * Validation results: sendCodeRight is written by SendCodeAsy, the other two by the focus
	 * listener, where realnameRight gates the phone check and telephoneRight gates the code check.
	 */
	public boolean sendCodeRight = false;
	public boolean realnameRight = false;
	public boolean telephoneRight = false;
	
	private String notelephone; // 接口返回的手机号码，为空执行不同接口
	private String from; // 从哪里来补全信息(原因：同一个界面实现功能的接口不太一样)
	/**
	 * Snapshot of the app's user info, read once in initData and used only to prefill fields.
	 */
	private UserInfo userinfo;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizes the layout above the keyboard and keeps the keyboard hidden when the screen
		// opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setView(R.layout.xfb_complementuserinfo, 1);
		setTitle("返回", "补全信息", "");
		// initView must run first because initData and registerListener read the bound views;
		// registerListener comes last so its empty-username check sees the prefilled value.
		initView();
		initData();
		registerListener();

	}

	
	private void initData() {
		userinfo = mApp.getUserInfo_Xfb();
		from = getIntent().getStringExtra("from");
		notelephone = getIntent().getStringExtra("notelephone");
		// Without a notelephone value the phone and code rows are hidden, and the code stops being
		// required: isNotclickable treats it as present and isvalid skips it.
		if (!StringUtils.isNullOrEmpty(notelephone)) {
			line_phone.setVisibility(View.VISIBLE);
			rl_code.setVisibility(View.VISIBLE);
		}else {
			line_phone.setVisibility(View.GONE);
			rl_code.setVisibility(View.GONE);
		}
		// Runs before the prefill below, and the watchers are not yet attached, so setText here
		// does not update the flags through them.
		isNotclickable();
		if (!StringUtils.isNullOrEmpty(userinfo.username)) {
			et_username.setText(userinfo.username);
			// A stored username or phone is locked; the real name stays editable with the cursor
			// placed at its end.
			et_username.setEnabled(false);
		}
		if (!StringUtils.isNullOrEmpty(userinfo.realname)) {
			et_name.setText(userinfo.realname);
			et_name.setSelection(userinfo.realname.length());
		}
		if (!StringUtils.isNullOrEmpty(userinfo.telephone)) {
			et_phone.setText(userinfo.telephone);
			et_phone.setEnabled(false);
		}
		
	}


	/**
	 * Validates each field when it loses focus; it is attached only for passport users, and str is
	 * a shared scratch buffer reused by every case.
	 */
	View.OnFocusChangeListener focus= new View.OnFocusChangeListener() {
		String str = "";

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.et_username:
				if (!hasFocus) {
					str = et_username.getText().toString().trim();
					if (StringUtils.isNullOrEmpty(str)) {
						toast("用户名不能为空");
						usernameRight=false;
					} else {
						// lengh counts a Chinese character as 2 and anything else as 1, so "张三ab"
						// gives 2+2+1+1 = 6, inside 4..20; isAcornym rejects any uppercase letter,
						// and only a name that also is not all digits reaches the server check,
						// which sets usernameRight.
						if(lengh(str)>=4 && lengh(str)<=20 && isAcornym(str)){
							if(StringUtils.isAllNumber(str)){
								toast("用户名不能全是数字");
								usernameRight=false;
							}else{
								new UsernameIsRegisterAsy().execute();
							}
						}else{
							toast("请输入4~20的中英文字符（一个汉字两个字符）,且字母必须为小写");
							usernameRight=false;
						}
					}
				}
				break;
			case R.id.et_name:
				if (!hasFocus) {
					// Starts as true and is cleared by the first failing rule; the limit is 5 by
					// String length, and every character must pass isChinese.
					realnameRight=true;
					str = et_name.getText().toString().trim();
					if (StringUtils.isNullOrEmpty(str)) {
						toast("姓名不能为空");
						realnameRight=false;
					} else {
						if (str.length() > 5) {
							toast("姓名不能超过5个中文字");
							realnameRight=false;
						} else {
							for (int i = 0; i < str.length(); i++) {
								if (!StringUtils.isChinese(str.charAt(i))) {
									toast("请输入中文字");
									realnameRight=false;
									break;
								}
							}
						}
					}
				}
				break;
			case R.id.et_phone:
				// The phone is checked only when the name passed on its last blur; the code below
				// is only tested for emptiness after a valid phone and sets no flag.
				if (!hasFocus&&realnameRight) {
					str = et_phone.getText().toString().trim();
					if (StringUtils.isNullOrEmpty(str)) {
						toast("手机号码不能为空");
						telephoneRight=false;
					} else {
						if (!isMobileNumber(str)) {
							toast("手机号码格式不正确");
							telephoneRight=false;
						} else {
							telephoneRight=true;
						}
					}
				}
				break;
			case R.id.et_code:
				if (!hasFocus&&telephoneRight) {
					str = et_code.getText().toString().trim();
					if (StringUtils.isNullOrEmpty(str)) {
						toast("验证码不能为空");
					}
				}
				break;
				
			default:
				break;
			}

		}
	};
	/**
	 * 用户名是否被注册过
	 *
	 */
	public boolean usernameRight=false;
	class UsernameIsRegisterAsy extends AsyncTask<String, Void, RegisterContents> {
		private Dialog mProcessDialog;
		/**
		 * Posts the trimmed username to 34.aspx; any exception is swallowed and leaves null, which
		 * onPostExecute reports as having no network.
		 */
		@Override
		protected RegisterContents doInBackground(String... arg0) {

			Map<String, String> maps = new HashMap<String, String>();
			maps.put("username", et_username.getText().toString().trim()); 
			RegisterContents result = null;
			try {
				result = HttpApi.getBeanByPullXml("34.aspx",maps, RegisterContents.class);
			} catch (Exception e) {
			}
			return result;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext,"正在验证用户名...");
			// Dismissing the progress dialog, for example with the back key, cancels the task, and
			// AsyncTask then calls onCancelled instead of onPostExecute.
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
			if (result==null) {
				toast("尚未连接网络，请确认网络连接!",1000);
				usernameRight=false;
			}else {
				// Only "000" sets usernameRight true; any other code shows the already-registered
				// message.
				if (result.return_result.equals("000")) {
					usernameRight=true;
				}else {
					toast("该用户已注册，请更换一个");
					usernameRight=false;
				}
			}
		}
	}
	
	/**
	 * Both buttons finish this screen with from=islogin: the positive button, labelled 取消, opens
	 * UserInfoNewActivity, and the negative one, labelled 确定, opens AttestStatusActivity.
	 */
	private void showDialog() {
		new SolvivoDialog.Builder(mContext)
		.setTitle("提示")
		.setMessage("用户您好，升级为置业顾问可免费绑定400电话，接听客户来电并与客户在线沟通。")
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForAnima(new Intent(mContext,UserInfoNewActivity.class).putExtra("from","islogin"));
				dialog.dismiss();
				finish();
			}
		})
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForAnima(new Intent(mContext,AttestStatusActivity.class).putExtra("from","islogin"));
				dialog.dismiss();
				finish();
			}
		}).show();
	}

	/**
	 * 验证码是否正确
	 *
	 */
	class IsRightCodeAyc extends AsyncTask<String, Void, Projname> {
		private Dialog mProcessDialog;

		@Override
		protected Projname doInBackground(String... args) {
			Map<String, String> paramas = new HashMap<String, String>();
			paramas.put("userid", mApp.getUserInfo_Xfb().userid); // userid
			paramas.put("username", et_username.getText().toString().trim());



			paramas.put("telephone", et_phone.getText().toString().trim());// 手机号
			paramas.put("valcode", et_code.getText().toString().trim()); // 验证码

			Projname result = null;
			try {
				result = HttpApi.getBeanByPullXml("49.aspx",paramas, Projname.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			mProcessDialog = Utils.showProcessDialog(mContext,"正在验证码,请稍后...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					IsRightCodeAyc.this.cancel(true);
				}
			});
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			if (result!=null) {
				// Only "2800" continues, to 151.aspx for passport users or 150.aspx for others;
				// with an empty from nothing further runs and no message is shown, and other codes
				// show the server's message.
				if (!StringUtils.isNullOrEmpty(result.result)&&result.result.equals("2800")) {
					if (!StringUtils.isNullOrEmpty(from)) {
						if ("passport".equals(from)) { // 如果是通行证来的用户，则执行这条接口
							new ComplementinfoAsy().execute("151.aspx");
						} else {
							new ComplementinfoAsy().execute("150.aspx");
						}
					}
				}else {
					toast(result.message);
				}
			}else {
				toast("网络连接超时，请稍后再试!",1000);
			}
			
		}
	}
	
	
	/**
	 * Each run decrements time and reposts itself one second later. SendCodeAsy shows "60" and
	 * posts the first run, which displays 59. The 60th run reaches 0, and the 61st shows 重新发送
	 * without reposting, so the send button accepts clicks again.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (time == 0) {
				// The current run has already left the queue; this drops any other queued copy.
				handler.removeCallbacks(this); // 停止计时器
				btn_send_code.setText("重新发送");
				btn_send_code.setTextColor(Color.WHITE);
				btn_send_code.setBackgroundResource(R.drawable.xfb_againsend_bg);
			} else {
				btn_send_code.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
				btn_send_code.setTextColor(0xffCBCBCB);
				btn_send_code.setText(String.valueOf(String.valueOf(--time)) + "秒后重新发送");
				handler.postDelayed(this, 1000);
			}
		}
	};

	private void registerListener() {
		// Focus validation is only wired for passport users, and the username check only when no
		// stored username was prefilled, since a prefilled one is disabled.
		if (!StringUtils.isNullOrEmpty(from)&&"passport".equals(from)) {
			if (StringUtils.isNullOrEmpty(et_username.getText().toString().trim())) {
				et_username.setOnFocusChangeListener(focus);
			}
			et_name.setOnFocusChangeListener(focus);
			et_phone.setOnFocusChangeListener(focus);
			et_code.setOnFocusChangeListener(focus);
		}
		btn_submit.setOnClickListener(this);
		tv_protocol.setOnClickListener(this);
		btn_send_code.setOnClickListener(this);
		// Each watcher sets its flag from whether the new text is empty and then refreshes the
		// submit button.
		et_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNullOrEmpty(s.toString())) {
					ishasUsername = false;
				} else {
					ishasUsername = true;
				}
				isNotclickable();
			}
		});
		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNullOrEmpty(s.toString())) {
					ishasName = false;
				} else {
					ishasName = true;
				}
				isNotclickable();
			}
		});
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNullOrEmpty(s.toString())) {
					ishasPhone = false;
				} else {
					ishasPhone = true;
				}
				isNotclickable();
			}
		});
		et_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNullOrEmpty(s.toString())) {
					ishasCode = false;
				} else {
					ishasCode = true;
				}
				isNotclickable();
			}
		});
	}

	/**
	 * Raises a flag for each non-empty trimmed field but never lowers one; lowering happens only
	 * in the watchers. Without notelephone the code counts as present.
	 */
	private void isNotclickable() {
		if(!StringUtils.isNullOrEmpty(et_username.getText().toString().trim())){
			ishasUsername = true;
		}
		if (!StringUtils.isNullOrEmpty(et_name.getText().toString().trim())) {
			ishasName = true;
		} if (!StringUtils.isNullOrEmpty(et_phone.getText().toString().trim())) {
			ishasPhone = true;
		} if (!StringUtils.isNullOrEmpty(et_code.getText().toString().trim())) {
			ishasCode = true;
		}
		if(StringUtils.isNullOrEmpty(notelephone)){
			ishasCode=true;
		}
		if (ishasUsername&&ishasName && ishasPhone && ishasCode) {
			btn_submit.setBackgroundResource(R.drawable.xfb_btn_attest);
			btn_submit.setTextColor(Color.WHITE);
		} else {
			btn_submit.setBackgroundResource(R.drawable.xfb_iv_attest);
			btn_submit.setTextColor(0xffCBCBCB);
		}
	}


	public int lengh(String value) {
		// Blank or null input returns 0; for example "ab中" gives 1+1+2 = 4.
		int valueLength = 0;
		if (value != null && !"".equals(value.trim())) {
			// 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
			for (int i = 0; i < value.length(); i++) {
				// 获取一个字符
				char temp = value.charAt(i);
				// 判断是否为中文字符
				if (StringUtils.isChinese(temp)) {
					// 中文字符长度为2
					valueLength += 2;
				} else {
					// 其他字符长度为1
					valueLength += 1;
				}
			}
		}
		return valueLength;
	}
	/**
	 * 判断字符串中是否不含大写字母
	 * **/
	private boolean isAcornym(String word) {
		// Returns false at the first uppercase character; digits, Chinese characters and an empty
		// string all pass.
		boolean flag = true;
		for (int i = 0; i < word.length(); i++) {
			char wordchar = word.charAt(i);

			boolean isUpper = Character.isUpperCase(wordchar);

			if (isUpper) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * 手机是否被注册过
	 *
	 */
	class PhoneIsRegisterAsy extends AsyncTask<Void, Void, RegisterContents> {
		private Dialog mProcessDialog;

		@Override
		protected RegisterContents doInBackground(Void... arg0) {

			// Posts the phone to 31.aspx; only "000" goes on to SendCodeAsy, so passport users get
			// a code only after this check passes.
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("mobilephone", et_phone.getText().toString().trim());
			RegisterContents result = null;
			try {
				result = HttpApi.getBeanByPullXml("31.aspx",
						maps, RegisterContents.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext,
					"正在验证手机号码...");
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
				toast("尚未连接网络，请确认网络连接!",1000);
			} else {
				if (result.return_result.equals("000")) {
						new SendCodeAsy().execute();
				} else {
					toast("该手机号已被绑定，请更换手机号或找回密码");
				}
			}
		}
	}

	/**
	 * 发送验证码
	 *
	 */
	class SendCodeAsy extends AsyncTask<Void, Void, Projname> {
		private Dialog mDialog;

		@Override
		protected Projname doInBackground(Void... v) {
			// Sends the phone and username to 45.aspx; the server message is shown for any
			// non-null result.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("telephone", et_phone.getText().toString().trim());
			params.put("username", et_username.getText().toString().trim());
			Projname result = null;
			try {
				result = HttpApi.getBeanByPullXml("45.aspx",params, Projname.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = Utils.showProcessDialog(mContext, "正在获取验证码");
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
				toast(result.message);
				// Only "2600" starts the countdown; time was already reset to 60 by the click, so
				// the runnable counts down from there.
				if (result.result.equals("2600")) {
					btn_send_code.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
					btn_send_code.setTextColor(0xff999999);
					btn_send_code.setText("60秒后重新发送");
					handler.postDelayed(runnable, 1000);
					sendCodeRight=true;
				}else {
					sendCodeRight=false;
				}
			} else {
				toast("网络连接超时，请稍后再试!",1000);
				sendCodeRight=false;
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_send_code:
			// The click only proceeds when the label exactly equals one of the two idle texts,
			// trailing space included, so clicks during the countdown are ignored.
			if (btn_send_code.getText().toString().equals("发送验证码 ")
					|| btn_send_code.getText().toString().equals("重新发送")) {
				// If the request fails, the label is unchanged and the button stays usable.
				time = 60;
				String phone = et_phone.getText().toString().trim();
				String username = et_username.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(username)) {
					toast("请输入用户名");
				} else {
					if (StringUtils.isNullOrEmpty(phone)) {
						toast("请输入手机号码");
					} else {
						if (!StringUtils.isNullOrEmpty(phone)
								&& !isMobileNumber(phone)) {
							toast("手机号码格式不正确");
						}else {
							// Passport users check the phone before a code is sent, while other
							// users send directly; an empty from starts neither.
							if (!StringUtils.isNullOrEmpty(from)) {
								if ("passport".equals(from)) { // 如果是通行证来的用户，则执行这条接口
									new PhoneIsRegisterAsy().execute();
								} else {
									new SendCodeAsy().execute();
								}
							}
						}
					}
				}
			}
			break;
		case R.id.btn_submit:
			// With any flag down the click does nothing; otherwise isvalid shows a message for the
			// first failing rule. When notelephone is set, the code is verified before the profile
			// is submitted.
			if (ishasUsername&&ishasName && ishasPhone && ishasCode) {
				boolean valid = isvalid();
				if (valid) {
					if (!StringUtils.isNullOrEmpty(notelephone)) {
						new IsRightCodeAyc().execute();
					}else {
						if (!StringUtils.isNullOrEmpty(from)) {
							if ("passport".equals(from)) { // 如果是通行证来的用户，则执行这条接口
								new ComplementinfoAsy().execute("151.aspx");
							} else {
								new ComplementinfoAsy().execute("150.aspx");
							}
						}
					}
				}
			}
			break;
		case R.id.tv_protocol: // 协议
			startActivity(new Intent(mContext,ScoreRulesActivity.class).putExtra("from", "isregister"));//跳转到协议界面
			break;
		default:
			break;
		}
	}

	/**
	 * 完善信息(其它注册来的用户，点击完善信息)
	 * 
	 *
	 */
	class ComplementinfoAsy extends AsyncTask<String, Void, Projname> {
		private Dialog mDialog;
		private UserInfo u;
		@Override
		protected Projname doInBackground(String... str) {
			HashMap<String, String> signInMap = new HashMap<String, String>();
			// Passport users also send the username from the field, which holds the stored one
			// when it exists.
			if (!StringUtils.isNullOrEmpty(from)&&"passport".equals(from)) { // 通行证来的用户需额外提交用户名
				signInMap.put("username", et_username.getText().toString().trim());
			}
			// The userid comes from the app's current user info, and the name and phone come from
			// the fields as they are when the task runs.
			signInMap.put("userid", mApp.getUserInfo_Xfb().userid);
			signInMap.put("realname", et_name.getText().toString().trim());
			signInMap.put("telephone", et_phone.getText().toString().trim());

			Projname result = null;
			try {
				result = HttpApi.getBeanByPullXml(str[0],signInMap, Projname.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = Utils.showProcessDialog(mContext, "正在提交..");
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ComplementinfoAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			// Dismisses only while the dialog is showing and the activity is not finishing, which
			// requires mContext to be an Activity for the cast.
			if (mDialog != null && mDialog.isShowing()
					&& !((Activity) mContext).isFinishing()) {
				mDialog.dismiss();
			}
			if (result != null) {
				// On "6900" the login is saved, the entered name and phone are written into the
				// stored user info, and from decides the next step: xfbUser goes to IndexActivity,
				// notxfbUser gets the upgrade dialog, and any other value stays here. "6800" runs
				// LoginAsy against 149.aspx.
				if (result.result.equals("6900")) {
					mApp.getSettingManager_Xfb().saveLoginInfo(
							mApp.getUserInfo_Xfb().username,
							mApp.getUserInfo_Xfb().password, true);
					mApp.setLogined(true);
					u=mApp.getUserInfo_Xfb();
					u.realname=et_name.getText().toString().trim();
					u.telephone=et_phone.getText().toString().trim();
					mApp.setUserInfo_Xfb(u);

					toast(result.message);
					if (!StringUtils.isNullOrEmpty(from)) {
						if ("xfbUser".equals(from)) { // 看房帮用户直接进入首页
							startActivityForAnima(new Intent(mContext,IndexActivity.class));
							finish();
						} else if ("notxfbUser".equals(from)) { // 非看房帮用户弹出升级提示
							showDialog();
						}
					}

				} else if (result.result.equals("6800")) { // 登录
					new LoginAsy().execute("149.aspx");
				} else {
					toast(result.message);
				}
			} else {
				toast("网络连接超时，请稍后再试!",1000);
			}
		}
	}

	/**
	 * 登录
	 * 
	 *
	 */
	class LoginAsy extends AsyncTask<String, Void, UserInfo> {
		@Override
		protected UserInfo doInBackground(String... params) {
			UtilsLog.e("doInBackground", "doInBackground");
			UserInfo u = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("username",et_username.getText().toString().trim());  //用户改名成功后为新的用户名，没有改名为之前的用户名
				map.put("password",mApp.getUserInfo_Xfb().password);
				String xml = HttpApi.getString(params[0], map);
				u = XmlParserManager.getBean(xml, UserInfo.class);
				UtilsLog.i("msg", "login xml:" + xml);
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
				// Saves the login under the previously stored credentials. The parsed object then
				// replaces the stored user info, so the entered name and phone and the old
				// password are copied onto it first.
				if (!StringUtils.isNullOrEmpty(u.passportResultCode)
						&& "1".equals(u.passportResultCode)) { // 登录成功
					mApp.getSettingManager_Xfb().saveLoginInfo(
							mApp.getUserInfo_Xfb().username,
							mApp.getUserInfo_Xfb().password, true);
					mApp.setLogined(true);
					u.realname = et_name.getText().toString().trim();
					u.telephone = et_phone.getText().toString().trim();
					u.password = mApp.getUserInfo_Xfb().password;
					mApp.setUserInfo_Xfb(u);
					showDialog();
				} else {
					toast("完善信息失败");
				}
			} else {
				toast("网络连接超时，请稍后再试!",1000);
			}
			super.onPostExecute(u);
		}
	}

	/**
	 * Checks in order: username, name present, length at most 5, every character Chinese, phone
	 * present, phone format, and the code when notelephone is set. It toasts the first failure and
	 * returns false, and only a full pass returns true. For example, "李a" fails on 'a' with
	 * 请输入中文字.
	 */
	private boolean isvalid() {
		String realname = et_name.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(et_username.getText().toString().trim())) {
			toast("请输入用户名");
		}else {
			if (!StringUtils.isNullOrEmpty(realname)) {
				if (realname.length() > 5) { 
					toast("姓名不能超过5个中文字");
				}else {
					for (int i = 0; i < realname.length(); i++) {
						if (!StringUtils.isChinese(realname.charAt(i))) {
							toast("请输入中文字");
							return false;
						}
					}
					if (StringUtils.isNullOrEmpty(et_phone.getText().toString().trim())) {
						toast("请输入手机号");
					}else {
						if (!isMobileNumber(et_phone.getText().toString().trim())) {
							toast("手机号码格式不正确");
						}else {
							if (!StringUtils.isNullOrEmpty(notelephone)&&StringUtils.isNullOrEmpty(et_code.getText().toString().trim())) {
								toast("请输入验证码");
							}else {
								return true;
							}
						}
					}
				}
			} else {
				toast("姓名不能为空");
			}

		}
		return false;
	}

	/**
	 * True only for exactly 11 characters that are all digits, since matches() must cover the
	 * whole string: "12345678901" passes, while "1234567890" and "1234567890a" fail.
	 */
	private boolean isMobileNumber(String mobiles) {
		boolean flag = false;
		if (mobiles.length()==11) {// 大陆
			Pattern p = Pattern.compile("[0-9]*");
			Matcher m = p.matcher(mobiles);
			flag = m.matches();
		}
		return flag;
	}

	/**
	 * Binds every view that later code reads, so it must run before initData and registerListener.
	 */
	private void initView() {
		tv_protocol =(TextView) findViewById(R.id.tv_protocol);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_username = (EditText) findViewById(R.id.et_username);
		et_name = (EditText) findViewById(R.id.et_name);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		line_phone = (LinearLayout) findViewById(R.id.line_phone);
		rl_code = (RelativeLayout) findViewById(R.id.rl_code);
	}

}
