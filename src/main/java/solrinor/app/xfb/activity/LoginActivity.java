/*
 * Drives the login screen: it restores saved credentials, edits the two input fields by hand on
 * delete and enter keys, and sends the login request through LoginAsy. LoginAsy posts the
 * space-stripped username and password, parses the reply into a UserInfo, and routes the user by
 * passportResultCode, isXfbUser, xfbUserType and emptyFieldStr. After a successful reply,
 * GetTxListAsy fetches pending items and rewrites the local RemindInfo rows. It retries once when
 * the list comes back empty or fails. The shared progress dialog links the two tasks: dismissing
 * it cancels the login task, and both tasks dismiss it when they finish.
 */
package solrinor.app.xfb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.DaibanCustomerInfo;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.RemindInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 新房帮登录类
 *
 */
public class LoginActivity extends BaseActivity {

	private EditText et_username;
	private EditText et_password;
	private Button btn_login;
	private TextView tv_forgot;
	private TextView tv_register;
	private String username;
	private String password;
	private ImageView iv_cancel_username;
	private ImageView iv_cancel_password;
	private ImageView iv_login_calculator;//贷款计算器
	private ImageView iv_login_function;//功能介绍
	/**
	 * Progress dialog created in LoginAsy.onPreExecute; its dismiss listener cancels the login
	 * task, so onDestroy dismissing it also stops an in-flight login.
	 */
	Dialog dialog= null;
	/**
	 * Counts GetTxListAsy retries for the life of this activity; once it reaches 1, a failed or
	 * empty reminder fetch is not repeated again.
	 */
	private int count = 0;
	private String isfromChatExit_UserName;
	/**
	 * True while the username field last gained focus, false once the password field did;
	 * dispatchKeyEvent uses it to choose which field a delete key edits.
	 */
	private boolean flag;
	private LoginAsy mLoginAsyncTask;
	private DB db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The steps run in this order: the views must exist before listeners attach, and display()
		// runs last so the new TextWatchers see the restored text and show the clear icons.
		setView(R.layout.xfb_login_new, 0);
		Analytics.showPageView("新房帮app-2.6.1-登录页");
		db = mApp.getDb_Xfb();
		isfromChatExit_UserName = getIntent().getStringExtra("isfromChatExit");
		initView();
		registerListener();
		display();
	}

	/**
	 * 如果用户名密码有记录  则显示对应的用户名密码
	 */
	private void display() {
		String[] login = mApp.getSettingManager_Xfb().getLoginInfo();
		// Saved info is only applied when exactly two entries (username, password) come back;
		// otherwise the fields stay empty.
		if (login != null && login.length == 2) {
			et_username.setText(login[0]);
			et_password.setText(login[1]);
		}
		// Puts the cursor at the end of the restored username rather than at the start.
		Selection.setSelection(et_username.getText(), et_username.length());
	}

	private void initView() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		iv_login_function = (ImageView) findViewById(R.id.iv_login_function);
		iv_login_calculator = (ImageView) findViewById(R.id.iv_login_calculator);
		tv_forgot = (TextView) findViewById(R.id.tv_forgot);
		tv_register = (TextView) findViewById(R.id.tv_register);
		iv_cancel_username = (ImageView) findViewById(R.id.iv_cancel_username);
		iv_cancel_password = (ImageView) findViewById(R.id.iv_cancel_password);
	}
	private void registerListener() {
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus changes flag, so flag keeps naming the field that most
				// recently had focus.
				if (hasFocus) {
					flag = true;
				}
			}
		});
		et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					flag = false;
				}
			}
		});
		et_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the field has text, and is hidden again when
				// it is emptied.
				if(StringUtils.isNullOrEmpty(s.toString())){
					iv_cancel_username.setVisibility(View.GONE);
				}else{
					iv_cancel_username.setVisibility(View.VISIBLE);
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
				if(StringUtils.isNullOrEmpty(s.toString())){
					iv_cancel_password.setVisibility(View.GONE);
				}else{
					iv_cancel_password.setVisibility(View.VISIBLE);
				}
			}
		});
		et_username.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter in the username field moves focus to the password field with the cursor at
				// its end; it does not log in.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {// 回车键
					et_password.requestFocus();
					et_password.setSelection(et_password.getText().toString().length());
				} else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {// 删除键
					UtilsLog.e("setOnKeyListener", "setOnKeyListener");
					// Deletes the character before the cursor by rebuilding the text. For "abc"
					// with the cursor at 2, this gives "ab" + "c" = "ac", and the cursor moves to
					// 1. At position 0 nothing is deleted, but the key is still consumed.
					if (et_username.getText().toString().length() > 0) {
						int selectionStart = et_username.getSelectionStart();// 光标所处的位置。
						UtilsLog.e("msg", selectionStart + "");
						if (selectionStart > 0) {
							et_username.setText(et_username.getText().toString().substring(0, selectionStart - 1)
									+ et_username.getText().toString().substring(selectionStart));
							et_username.setSelection(selectionStart - 1);
						}
					}
				} else {
					// Keys other than enter and delete go through to normal EditText handling.
					return false;
				}
				return true;
			}
		});
		et_password.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {// 回车键
					// Enter in the password field submits the form directly.
					login();
				} else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {// 删除键
					if (et_password.getText().toString().length() > 0) {
						int selectionStart = et_password.getSelectionStart();// 光标所处的位置。
						UtilsLog.e("msg", selectionStart + "");
						if (selectionStart > 0) {
							et_password.setText(et_password.getText().toString().substring(0, selectionStart - 1)
									+ et_password.getText().toString().substring(selectionStart));
							et_password.setSelection(selectionStart - 1);
						}
					}
				} else {
					return false;
				}
				return true;
			}
		});
		iv_cancel_password.setOnClickListener(this);
		iv_cancel_username.setOnClickListener(this);
		et_username.setOnClickListener(this);
		et_password.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		iv_login_function.setOnClickListener(this);
		iv_login_calculator.setOnClickListener(this);
		tv_forgot.setOnClickListener(this);
		tv_register.setOnClickListener(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		UtilsLog.e("dispatchKeyEvent", "keyCode:"+event.getKeyCode()+"  ---keyAction:"+event.getAction());
		// The activity sees the key before the focused field's OnKeyListener. When the cursor is
		// past position 1, the character is deleted here and the event is consumed. At position 1
		// or 0 it falls through to super, so the field's own listener removes the first character
		// (or nothing).
		if(event.getKeyCode() == KeyEvent.KEYCODE_DEL&&event.getAction() == KeyEvent.ACTION_DOWN){
			UtilsLog.e("dispatchKeyEvent", "67,0");
			if(flag){
				String str = et_username.getText().toString();
				int editStart = et_username.getSelectionStart();// 光标的位置
				if(editStart>1&&str!=null&&!str.equals("")){
					Editable editable = et_username.getEditableText();
					editable.delete(editStart-1, editStart);
					return true;
				}
			}else{
				String str = et_password.getText().toString();
				int editStart = et_password.getSelectionStart();// 光标的位置
				if(editStart>1&&str!=null&&!str.equals("")){
					Editable editable = et_password.getEditableText();
					editable.delete(editStart-1, editStart);
					return true;
				}
			}
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN){
			// Menu key presses are swallowed so no options menu opens on this screen.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_cancel_username:
			// Clearing the username also clears the password, since the saved pair belongs
			// together.
			et_username.setText("");
			et_password.setText("");
			break;
		case R.id.iv_cancel_password:
			et_password.setText("");
			break;
		case R.id.btn_login:
			Analytics.trackEvent("新房帮app-2.6.1-登录页", "点击", "登录");
			login();
			break;
		case R.id.tv_register:
			Analytics.trackEvent("新房帮app-2.6.1-登录页", "点击", "注册");
			register();
			break;
		case R.id.tv_forgot:
			Analytics.trackEvent("新房帮app-2.6.1-登录页", "点击", "忘记密码");
			startActivity(new Intent(mContext, ResetPasswordActivity.class).putExtra("isregister", true));
			break;
		case R.id.iv_login_calculator:
			Analytics.trackEvent("新房帮app-2.6.1-登录页", "点击", "房贷计算器");
			Intent mIntent_calculator = new Intent(mContext,LoanComputeActivity.class);
			mIntent_calculator.putExtra("from", 1);
			startActivityForAnima(mIntent_calculator);
			break;
		case R.id.iv_login_function:
			Analytics.trackEvent("新房帮app-2.6.1-登录页", "点击", "功能介绍");
			Intent mIntent = new Intent(mContext,ScoreRulesActivity.class);
			mIntent.putExtra("from", "isfunction");
			startActivityForAnima(mIntent);
			break;
		default:
			break;
		}
	}

	private void register() {
		// Registration needs the network; without it only a toast is shown and no screen opens.
		if (!Utils.isNetworkAvailable(mContext)) {
			toast("尚未连接网络，请确认网络连接!", 1000);
			return;
		} else {
			Intent intent = new Intent(LoginActivity.this, RegisterNewActivity.class);
			startActivity(intent);
		}

	}
	/**
	 * 登录方法
	 */
	private void login() {
		if (!Utils.isNetworkAvailable(mContext)) {
			toast("尚未连接网络，请确认网络连接!", 1000);
			return;
		}
		// All spaces are removed, not only leading and trailing ones, so "a b" is sent as "ab";
		// input made only of spaces counts as empty.
		username = et_username.getText().toString().replaceAll(" ", "");
		if (null == username || "".equals(username)) {
			toast("请输入用户名", 1500);
			return;
		}
		password = et_password.getText().toString().replaceAll(" ", "");
		if (null == password || "".equals(password)) {
			toast("请输入密码", 1500);
			// On a missing password, focus and the soft keyboard move to the password field so the
			// user can type right away.
			et_password.requestFocus();
			Utils.showKeyBoardLater(mContext, et_password);
			return;
		}
		// Each login creates a new task, because an AsyncTask instance can run only once.
		mLoginAsyncTask = new LoginAsy();
		mLoginAsyncTask.execute("149.aspx");
	}

	class LoginAsy extends AsyncTask<String, Void, UserInfo> {

		/**
		 * Reads the username and password fields of the activity, which login() set just before
		 * execute.
		 */
		protected UserInfo doInBackground(String... params) {
			UtilsLog.e("doInBackground", "doInBackground");
			UserInfo u = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("username", username);
				map.put("password", password);
				// Sends both credentials as parameters to the endpoint given as the first
				// argument.
				String xml = HttpApi.getString(params[0], map);
				u = XmlParserManager.getBean(xml, UserInfo.class);
				UtilsLog.i("msg", "login xml:" + xml);
				// Keeps the raw reply on the bean. If parsing returns null, this line throws and
				// the catch returns null, which onPostExecute reports as a timeout.
				u.xml = xml;
			} catch (Exception e) {
				e.printStackTrace();
				u = null;
			}
			return u;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			UtilsLog.e("onCancelled", "onCancelled");
			// Checks that the activity is not finishing so the dialog is not dismissed on a window
			// that is being torn down.
			if (null != dialog && dialog.isShowing() && !((Activity) mContext).isFinishing()) {
				dialog.dismiss();
				UtilsLog.e("dialog2", "dismiss");
			}
		}

		@Override
		protected void onPostExecute(final UserInfo u) {
			UtilsLog.e("onPostExecute", "onPostExecute");
			if (null != dialog && dialog.isShowing() && !((Activity) mContext).isFinishing()) {
				dialog.dismiss();
				UtilsLog.e("dialog1", "dismiss");
			}
			if (u != null) {
				// Only a passportResultCode of exactly "1" counts as success; any other value,
				// including null, takes the failure branch.
				if (!StringUtils.isNullOrEmpty(u.passportResultCode) && "1".equals(u.passportResultCode)) {
					// 登陆成功
					new GetTxListAsy().execute("263.aspx");

					// The password typed on this screen is stored on the user bean along with the
					// server data.
					u.password = password;
					if (u.city != null) {
						u.city = u.city.trim();
					}
					mApp.setUserInfo_Xfb(u);

					// Routing for a successful login. An isXfbUser of "1" with no missing fields
					// saves the credentials and opens IndexActivity. With missing fields, a
					// missing city or newcode for a type "0" user still logs in; other gaps open
					// ComplementUserInfoActivity. Non-"1" users also go there with from=passport.
					// Only the routes that log in save credentials and finish this screen.
					if (!StringUtils.isNullOrEmpty(u.isXfbUser) && "1".equals(u.isXfbUser)) {
						// 该用户为新房帮用户
						if(!StringUtils.isNullOrEmpty(u.emptyFieldStr)){//emptyFieldStr不为空-->个人信息不完善
							if (!StringUtils.isNullOrEmpty(u.xfbUserType) && "0".equals(u.xfbUserType)) {
								// emptyFieldStr is searched as plain text, so any field name
								// containing "city" or "newcode" also matches.
								if (!StringUtils.isNullOrEmpty(u.emptyFieldStr) && (u.emptyFieldStr.indexOf("city") > -1
										|| u.emptyFieldStr.indexOf("newcode") > -1)) {
									mApp.getSettingManager_Xfb().saveLoginInfo(username, password, true);
									mApp.setLogined(true);
									// Channel-distributor builds go straight to the index; others
									// first see the verification status page marked as coming from
									// login.
									if (mApp.isQudaoDianShang()) {
										startActivityForAnima(new Intent(mContext, IndexActivity.class));
									} else {
										startActivityForAnima(new Intent(mContext, AttestStatusActivity.class)
												.putExtra("from", "islogin"));
									}
									finish();
								} else {
									Intent mIntent = new Intent();
									mIntent.setClass(mContext, ComplementUserInfoActivity.class);// 跳转到完善信息页面
									mIntent.putExtra("from", "xfbUser");
									// The notelephone extra tells the completion page that the
									// phone number is among the missing fields.
									if (!StringUtils.isNullOrEmpty(u.emptyFieldStr) && u.emptyFieldStr.indexOf("telephone") > -1)
										mIntent.putExtra("notelephone", "notelephone");
									startActivityForAnima(mIntent);
								}
							}else{
								Intent mIntent = new Intent();
								mIntent.setClass(mContext, ComplementUserInfoActivity.class);// 跳转到完善信息页面
								mIntent.putExtra("from", "notxfbUser");
								if (!StringUtils.isNullOrEmpty(u.emptyFieldStr) && u.emptyFieldStr.indexOf("telephone") > -1)
									mIntent.putExtra("notelephone", "notelephone");
								startActivityForAnima(mIntent);
							}
						} else {
							mApp.getSettingManager_Xfb().saveLoginInfo(username, password, true);
							mApp.setLogined(true);
							startActivityForAnima(new Intent(mContext, IndexActivity.class));
							finish();
						}
					} else {
						// 该用户为其他房天下用户
						if(StringUtils.isNullOrEmpty(u.username)){
							u.username = "xfb_"+username;
						}
						mApp.setUserInfo_Xfb(u);
						Intent mIntent = new Intent();
						mIntent.setClass(mContext, ComplementUserInfoActivity.class);// 跳转到完善信息页面
						mIntent.putExtra("from", "passport");
						if (!StringUtils.isNullOrEmpty(u.emptyFieldStr) && u.emptyFieldStr.indexOf("telephone") > -1)
							mIntent.putExtra("notelephone", "notelephone");
						startActivityForAnima(mIntent);
					}
				} else {
					// 表示登陆失败
					toast("用户名或密码错误，请重新输入！");
					// The generic error toast is always shown; a result of "000" also shows the
					// server's own message.
					if (!StringUtils.isNullOrEmpty(u.result) && "000".equals(u.result))
						toast(u.message);
				}
			} else {
				// A null bean covers any network, parsing or server failure caught in
				// doInBackground.
				toast("网络连接超时，请稍后再试!", 1000);
			}
			super.onPostExecute(u);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在登录...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing the dialog (back key, onDestroy, or the task's own dismiss)
					// cancels this task; onPostExecute then does not run if it has not already.
					cancel(true);
				}
			});
			UtilsLog.e("onPreExecute", "onPreExecute");
		}
	}
	class GetTxListAsy extends AsyncTask<String, Void, QueryResult<DaibanCustomerInfo>>{
		@Override
		protected QueryResult<DaibanCustomerInfo> doInBackground(String... params) {
			QueryResult<DaibanCustomerInfo> result = null;
			// A null parameter array or a null first entry yields no result, which onPostExecute
			// treats like a failed fetch.
			if(params == null || params[0] == null)
				return null;
			HashMap<String,String> map = new HashMap<String, String>();
			try {
				// The request is keyed on the userid of the user currently stored in the
				// application.
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				result = HttpApi.getQueryResultByPullXml(params[0], map, "list", DaibanCustomerInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<DaibanCustomerInfo> result) {
			super.onPostExecute(result);
			// Dismisses the shared login dialog if it is still showing.
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Success needs result code "14900" and a non-empty list. Anything else, including a
			// null result, triggers the single retry below.
			if(result!= null && result.result.equals("14900") && (result.getList() != null && result.getList().size() != 0)){
				ArrayList<DaibanCustomerInfo> list = result.getList();
				try {
					// All stored reminders for this user are removed before re-inserting, so the
					// table mirrors the latest server list. The userid is quoted with
					// sqlEscapeString before it goes into the where clause.
					db.delete(RemindInfo.class, "userid = "+DatabaseUtils.sqlEscapeString(String.valueOf(mApp.getUserInfo_Xfb().userid)));
					for(DaibanCustomerInfo bean:list){
						// Only items whose finished flag is not exactly "y" become reminders; null
						// counts as unfinished.
						if(!"y".equals(bean.finished)){
							RemindInfo rbean = new RemindInfo();
							rbean.userid = mApp.getUserInfo_Xfb().userid;
							rbean.sid = bean.sid;
							rbean.finished = bean.finished;
							rbean.contactid = bean.contactid;
							String src = bean.msgtime;
							SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat dstFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							// Reformats the message time from the full seconds pattern to one
							// without seconds, for display.
							String des = StringUtils.getStringFormatString(srcFormat, dstFormat, src);
							rbean.msgtime = des;
							String name = bean.custname;
							if(StringUtils.isNullOrEmpty(name)){
								name = "";
							}
							String temp_str = bean.content;
							// Content longer than 20 characters is cut. A 25-character text keeps
							// its first 20 characters plus "......", while text of 20 or fewer
							// characters is kept whole.
							if(temp_str!= null && temp_str.length()>20){
								temp_str=temp_str.substring(0,20)+"......";
							}
							String content = bean.projname+"的客户"+name+"有一条待办事项："+temp_str+"，点击查看更多";
							rbean.content = content;
							db.add(rbean);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if(count == 0){
					count ++;
					new GetTxListAsy().execute("263.aspx");
				}
			}
		}
	}
	/**
	 * @param xml
	 * 解析自己写的有返回值的ArrayList的xml
	 * @return
	 */
	public ArrayList<String> getBeanList(String xml) {
		// Walks the XML and collects the names of known field tags. A START_TAG of emptyField
		// starts a fresh list, and its END_TAG returns that list at once. For
		// <emptyField><city/><telephone/></emptyField> the result is ["city","telephone"].
		ArrayList<String> list = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while (true) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// getEventType starts at START_DOCUMENT, so the list exists before any tag is
					// added to it.
					list = new ArrayList<String>();
					break;
				case XmlPullParser.START_TAG:
					// 记录出现的字段名
					if ("emptyField".equals(parser.getName())) {
						list = new ArrayList<String>();
					}else if("newcode".equals(parser.getName())){
						list.add("newcode");
					}else if("city".equals(parser.getName())){
						list.add("city");
					}else if("license_url".equals(parser.getName())){
						list.add("license_url");
					}else if("ismobilevalid".equals(parser.getName())){
						list.add("ismobilevalid");
					}else if("username".equals(parser.getName())){
						list.add("username");
					}else if("realname".equals(parser.getName())){
						list.add("realname");
					}else if("telephone".equals(parser.getName())){
						list.add("telephone");
					}else if("user_id".equals(parser.getName())){
						list.add("user_id");
					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					if ("emptyField".equals(parser.getName())) {
						return list;
					}
					break;

				default:
					break;
				}
				// Checked after the switch so END_DOCUMENT is still handled once before the loop
				// stops. Without an emptyField element, the result holds every recognised tag in
				// the document.
				if (eventType == XmlPullParser.END_DOCUMENT)
					break;
				eventType = parser.next();

			}


		} catch (Exception e) {
			// On a parse error, whatever was collected so far is returned, possibly null.
			Log.i("tag", "exception");
			e.printStackTrace();

		}
		return list;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here also cancels a running login task through its dismiss
		// listener.
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
