/*
 * Runs the login screen: two text fields collect a username and password, login() checks them and
 * starts LoginAsy, which posts them off the UI thread and parses the XML reply into a UserInfo. On
 * a successful reply, onPostExecute chooses the next screen from the reply's fields and starts
 * GetTxListAsy, which rebuilds the user's local reminder rows from a fetched to-do list. The
 * fields username and password are written by login() and later read by LoginAsy. The progress
 * dialog is shared by both tasks and onDestroy. The focus flag tells dispatchKeyEvent which field
 * a delete key applies to.
 */
package com.solvivo.solrinor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.solvivo.app.db.DB;
import com.solvivo.app.entity.DaibanCustomerInfo;
import com.solvivo.app.entity.QueryResult;
import com.solvivo.app.entity.RemindInfo;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.manager.XmlParserManager;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class LoginActivity extends BaseActivity {
	private EditText et_username, et_password;
	private Button btn_login;
	private ImageView iv_cancel_username, iv_cancel_password, iv_login_function, iv_login_calculator;
	private String username, isfromChatExit_UserName;
	private String password;
	Dialog dialog = null;
	private LoginAsy mLoginAsyncTask;
	private TextView tv_forgot;
	private TextView tv_register;
	/**
	 * True while the username field last gained focus and false once the password field did;
	 * dispatchKeyEvent uses it to choose the field that loses a character.
	 */
	private boolean flag;
	/**
	 * Caps GetTxListAsy at one retry; it is only ever incremented, so only the first failed fetch
	 * in this activity's lifetime is retried.
	 */
	private int count = 0;
	private DB db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.login_new, 0);
		Analytics.showPageView("新房帮app-2.6.1-登录页");
		db = mApp.getDb();
		isfromChatExit_UserName = getIntent().getStringExtra("isfromChatExit");
		initView();
		registerListener();
		display();
	}

	/**
	 * Prefills both fields only when the stored login info has exactly two entries, username then
	 * password, and then puts the username caret at the end of its text.
	 */
	private void display() {
		String[] loginInfo = mApp.getSettingManager().getLoginInfo();
		if (loginInfo != null && loginInfo.length == 2) {
			et_username.setText(loginInfo[0]);
			et_password.setText(loginInfo[1]);
		}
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

	/**
	 * Wires focus tracking, clear-button visibility, Enter and Delete key handling, and routes
	 * every clickable view to onClick.
	 */
	private void registerListener() {
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					flag = true;
				}
			}
		});
		et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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

			// The clear icon is shown only while the field holds text, so tapping it never acts on
			// an empty field.
			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNullOrEmpty(s.toString())) {
					iv_cancel_username.setVisibility(View.GONE);
				} else {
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
				if (StringUtils.isNullOrEmpty(s.toString())) {
					iv_cancel_password.setVisibility(View.GONE);
				} else {
					iv_cancel_password.setVisibility(View.VISIBLE);
				}
			}
		});

		// Returning true consumes the key; only Enter and Delete key-downs are consumed here, and
		// all other keys return false to get default handling.
		et_username.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = true;
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Enter moves focus to the password field and places its caret at the end of
					// its text.
					et_password.requestFocus();

					et_password.setSelection(et_password.getText().toString().length());

				} else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					UtilsLog.e("setOnKeyListener", "setOnKeyListener");
					if (et_username.getText().toString().length() > 0) {
						String editable = et_username.getText().toString();
						int pos = et_username.getSelectionStart();
						UtilsLog.e("msg", pos + "");
						// Deletes the character before the caret by rebuilding the text. For
						// example, "abcd" with the caret at 2 becomes "acd" with the caret at 1;
						// at position 0 nothing changes, but the key is still consumed.
						if (pos > 0) {
							String str = editable.substring(0, pos - 1) + editable.substring(pos);
							et_username.setText(str);
							et_username.setSelection(pos - 1);
						}
					}
				} else {
					ret = false;
				}
				return ret;
			}
		});
		et_password.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = true;
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Enter in the password field submits the form through the same path as the
					// login button.
					login();
				} else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (et_password.getText().toString().length() > 0) {
						String editable = et_password.getText().toString();
						int pos = et_password.getSelectionStart();
						UtilsLog.e("msg", pos + "");
						if (pos > 0) {
							String str = editable.substring(0, pos - 1) + editable.substring(pos);
							et_password.setText(str);
							et_password.setSelection(pos - 1);
						}
					}
				} else {
					ret = false;
				}
				return ret;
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

	/**
	 * Handles Delete at the activity level before the focused view sees it, so the chosen field
	 * loses one character through its Editable.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		UtilsLog.e("dispatchKeyEvent", "keyCode:" + event.getKeyCode() + "  ---keyAction:" + event.getAction());
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
			UtilsLog.e("dispatchKeyEvent", "67,0");
			if (flag) {// 用户名框
				String s = et_username.getText().toString();
				int pos = et_username.getSelectionStart();
				// Only a caret position above 1 is handled here; at 0 or 1 the event falls through
				// to super.dispatchKeyEvent.
				if (pos > 1 && s != null && !s.equals("")) {
					Editable mEditable = et_username.getEditableText();
					mEditable.delete(pos - 1, pos);
					return true;
				}

			} else {// 密码框
				String s = et_password.getText().toString();
				int pos = et_password.getSelectionStart();
				if (pos > 1 && s != null && !s.equals("")) {
					Editable mEditable = et_password.getEditableText();
					mEditable.delete(pos - 1, pos);
					return true;
				}

			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Clearing the username also clears the password, while the password's clear icon empties
		// only its own field.
		case R.id.iv_cancel_username:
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
			Intent intent1 = new Intent(mContext, LoanComputeActivity.class);
			intent1.putExtra("from", 1);
			startActivityForAnima(intent1);
			break;
		case R.id.iv_login_function:
			Analytics.trackEvent("新房帮app-2.6.1-登录页", "点击", "功能介绍");
			Intent intent = new Intent(mContext, ScoreRulesActivity.class);
			intent.putExtra("from", "isfunction");
			startActivityForAnima(intent);
			break;
		}
	}

	/**
	 * Opens registration only when a network connection is available; otherwise it shows a short
	 * toast.
	 */
	private void register() {
		if (Utils.isNetworkAvailable(mContext)) {
			Intent intent = new Intent(this, RegisterNewActivity.class);
			startActivity(intent);
		} else {
			toast("尚未连接网络，请确认网络连接!", 1000);
		}
	}

	/**
	 * Needs a network connection. Spaces are removed from both inputs before the empty checks, so
	 * " a b " becomes "ab", and input made only of spaces counts as empty.
	 */
	private void login() {

		if (Utils.isNetworkAvailable(mContext)) {
			username = et_username.getText().toString().replaceAll(" ", "");
			if (username == null || "".equals(username)) {
				toast("请输入用户名", 1500);
				return;
			} else {
				password = et_password.getText().toString().replaceAll(" ", "");

				if (password == null || "".equals(password)) {
					toast("请输入密码", 1500);
					et_password.requestFocus();
					// On an empty password, focus moves to the password field and the keyboard is
					// shown.
					Utils.showKeyBoardLater(mContext, et_password);
					return;
				}
				// Records in shared preferences whether the username starts with "*ceshi";
				// LoginAsy later strips that prefix before sending.
				if (username.contains("*ceshi") && username.indexOf("*ceshi") == 0)
					new ShareUtils(mContext).setBooleanForShare("testUrl", "isShareTest", true);
				else
					new ShareUtils(mContext).setBooleanForShare("testUrl", "isShareTest", false);

				mLoginAsyncTask = new LoginAsy();
				mLoginAsyncTask.execute(new String[] { "149.aspx" });
			}
		} else {
			toast("尚未连接网络，请确认网络连接!", 1000);
		}
	}

	/**
	 * Collects, in document order, the names of recognised start tags such as city or telephone. A
	 * start tag named emptyField resets the list, and its end tag returns the list at once. If
	 * parsing throws, whatever was gathered so far is returned, and that is null if START_DOCUMENT
	 * was never reached.
	 */
	public ArrayList<String> getBeanList(String xmlInfo) {
		ArrayList<String> fileSchoolids = null;
		int event = 0;
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(new StringReader(xmlInfo));
			event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					fileSchoolids = new ArrayList<String>();
					break;
				case XmlPullParser.START_TAG:
					if ("emptyField".equals(pullParser.getName())) {
						fileSchoolids = new ArrayList<String>();
					} else if ("newcode".equals(pullParser.getName())) {
						fileSchoolids.add("newcode");
					} else if ("city".equals(pullParser.getName())) {
						fileSchoolids.add("city");
					} else if ("license_url".equals(pullParser.getName())) {
						fileSchoolids.add("license_url");
					} else if ("ismobilevalid".equals(pullParser.getName())) {
						fileSchoolids.add("ismobilevalid");
					} else if ("username".equals(pullParser.getName())) {
						fileSchoolids.add("username");
					} else if ("realname".equals(pullParser.getName())) {
						fileSchoolids.add("realname");
					} else if ("telephone".equals(pullParser.getName())) {
						fileSchoolids.add("telephone");
					} else if ("user_id".equals(pullParser.getName())) {
						fileSchoolids.add("user_id");
					}
					break;
				case XmlPullParser.END_TAG:
					if ("emptyField".equals(pullParser.getName())) {
						return fileSchoolids;
					}
					break;
				}
				event = pullParser.next();
			}
		} catch (Exception e) {
			Log.i("tag", "exception");
			e.printStackTrace();
		}

		return fileSchoolids;
	}

	// 获取待办事项
	class GetTxListAsy extends AsyncTask<String, Void, QueryResult<DaibanCustomerInfo>> {

		/**
		 * Sends the current user's id to the given endpoint and parses the list elements into
		 * DaibanCustomerInfo; any exception yields null.
		 */
		@Override
		protected QueryResult<DaibanCustomerInfo> doInBackground(String... params) {
			QueryResult<DaibanCustomerInfo> customerList = null;
			if (params != null && params[0] != null) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userid", mApp.getUserInfo().userid);
					customerList = HttpApi.getQueryResultByPullXml(params[0], map, "list",
							DaibanCustomerInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return customerList;
		}

		@Override
		protected void onPostExecute(QueryResult<DaibanCustomerInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Only result code "14900" with a list counts as success; anything else goes to the
			// single retry.
			if (result != null && result.result.equals("14900") && result.getList() != null) {
				ArrayList<DaibanCustomerInfo> daibanCustomerList = result.getList();
				try {
					// Removes all of this user's existing RemindInfo rows first, so the stored
					// reminders mirror only the latest fetch.
					db.delete(RemindInfo.class, "userid = '" + mApp.getUserInfo().userid + "'");
					for (DaibanCustomerInfo bean : daibanCustomerList) {
						// Items whose finished field is "y" are skipped; every other item becomes
						// one reminder row.
						if (!"y".equals(bean.finished)) {
							RemindInfo rbean = new RemindInfo();
							rbean.userid = mApp.getUserInfo().userid;
							rbean.sid = bean.sid;
							rbean.finished = bean.finished;
							rbean.contactid = bean.contactid;
							String src = bean.msgtime;
							SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							// Reformats the message time from a pattern with seconds to one
							// without them.
							String des = StringUtils.getStringFormatString(df1, df2, src);
							rbean.msgtime = des;
							String name = bean.custname;
							if (StringUtils.isNullOrEmpty(name)) {
								name = "";
							}
							String temp_str = bean.content;
							// Content longer than 20 characters is cut to its first 20 followed by
							// six dots, so a 25-character text keeps 20 of them.
							if (temp_str != null && temp_str.length() > 20) {
								temp_str = temp_str.substring(0, 20) + "......";
							}
							String content = bean.projname + "的客户" + name + "有一条待办事项：" + temp_str + "，点击查看更多";
							rbean.content = content;
							db.add(rbean);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (count == 0) {
					count++;
					// Retries the same endpoint once; since count is never reset, later failures
					// are not retried.
					new GetTxListAsy().execute(new String[] { "263.aspx" });
				}
			}

		}
	}

	class LoginAsy extends AsyncTask<String, Void, UserInfo> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress dialog before the request starts. Dismissing the dialog, for
			// example with Back, cancels this task.
			dialog = Utils.showProcessDialog(mContext, "正在登录...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					LoginAsy.this.cancel(true);
				}
			});
			UtilsLog.e("onPreExecute", "onPreExecute");
		}

		protected UserInfo doInBackground(String... arg0) {
			UtilsLog.e("doInBackground", "doInBackground");
			UserInfo u = null;
			try {
				// Strips the six-character "*ceshi" prefix, but only when something follows it.
				if (username.contains("*ceshi") && username.indexOf("*ceshi") == 0 && username.length() > 6)
					username = username.substring(6);
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("username", username);
				param.put("password", password);
				String xml = HttpApi.getString(arg0[0], param);
				u = XmlParserManager.getBean(xml, UserInfo.class);
				// Keeps the raw reply XML on the parsed object. If parsing returns null, this line
				// throws and the catch turns the result into null.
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
			// Dismisses the dialog only while the activity is still running, and does the same
			// after a normal finish.
			if (dialog != null && dialog.isShowing() && !((Activity) mContext).isFinishing()) {
				dialog.dismiss();
				UtilsLog.e("dialog2", "dismiss");
			}
		}

		@Override
		protected void onPostExecute(UserInfo u) {
			UtilsLog.e("onPostExecute", "onPostExecute");
			if (dialog != null && dialog.isShowing() && !((Activity) mContext).isFinishing()) {
				dialog.dismiss();
				UtilsLog.e("dialog1", "dismiss");
			}
			if (u != null) {
				// A passportResultCode of "1" is the only success; it starts the to-do fetch and
				// stores the entered password and a trimmed city on the user before publishing it.
				if (!StringUtils.isNullOrEmpty(u.passportResultCode) && "1".equals(u.passportResultCode)) {
					new GetTxListAsy().execute(new String[] { "263.aspx" });
					u.password = password;
					if (u.city != null) {
						u.city = u.city.trim();
					}
					mApp.setUserInfo(u);
					// An isXfbUser of "1" with an empty emptyFieldStr saves the login and goes
					// straight to IndexActivity. A non-empty emptyFieldStr leads to the nested
					// checks below.
					if (!StringUtils.isNullOrEmpty(u.isXfbUser) && "1".equals(u.isXfbUser)) {
						if (!StringUtils.isNullOrEmpty(u.emptyFieldStr)) {
							if (!StringUtils.isNullOrEmpty(u.xfbUserType) && "0".equals(u.xfbUserType)) {
								// For user type "0", a missing-field list that names city or
								// newcode still saves the login and leaves this screen. Which
								// screen opens depends on isQudaoDianShang.
								if (!StringUtils.isNullOrEmpty(u.emptyFieldStr)
										&& (u.emptyFieldStr.indexOf("city") > -1
												|| u.emptyFieldStr.indexOf("newcode") > -1)) {
									mApp.getSettingManager().saveLoginInfo(username, password, true);
									mApp.setLogined(true);
									if (mApp.isQudaoDianShang()) {
										startActivityForAnima(new Intent(mContext, IndexActivity.class));
									} else {
										startActivityForAnima(new Intent(mContext, AttestStatusActivity.class).putExtra("from", "islogin"));
									}
									finish();

								} else {
									// These ComplementUserInfoActivity paths neither save the
									// login nor finish, so this screen stays on the back stack;
									// "notelephone" is added when the missing fields include
									// telephone.
									Intent intent = new Intent();
									intent.setClass(mContext, ComplementUserInfoActivity.class);
									intent.putExtra("from", "xfbUser");
									if (!StringUtils.isNullOrEmpty(u.emptyFieldStr)
											&& u.emptyFieldStr.indexOf("telephone") > -1) {
										intent.putExtra("notelephone", "notelephone");
									}
									startActivityForAnima(intent);
								}
							} else {
								Intent intent = new Intent();
								intent.setClass(mContext, ComplementUserInfoActivity.class);
								intent.putExtra("from", "notxfbUser");
								if (!StringUtils.isNullOrEmpty(u.emptyFieldStr)
										&& u.emptyFieldStr.indexOf("telephone") > -1) {
									intent.putExtra("notelephone", "notelephone");
								}
								startActivityForAnima(intent);
							}
						} else {
							mApp.getSettingManager().saveLoginInfo(username, password, true);
							mApp.setLogined(true);
							startActivityForAnima(new Intent(mContext, IndexActivity.class));
							finish();
						}
					} else {
						// Users without isXfbUser "1" get a default username of "xfb_" plus the
						// entered name before being sent to complete their profile.
						if (StringUtils.isNullOrEmpty(u.username)) {
							u.username = "xfb_" + username;
						}
						mApp.setUserInfo(u);
						Intent intent = new Intent();
						intent.setClass(mContext, ComplementUserInfoActivity.class);
						intent.putExtra("from", "passport");
						if (!StringUtils.isNullOrEmpty(u.emptyFieldStr) && u.emptyFieldStr.indexOf("telephone") > -1) {
							intent.putExtra("notelephone", "notelephone");
						}
						startActivityForAnima(intent);
					}
				} else {
					// Any non-success code shows the generic error toast; a result of "000" also
					// shows the server's own message.
					toast("用户名或密码错误，请重新输入！");
					if (!StringUtils.isNullOrEmpty(u.result) && "000".equals(u.result)) {
						toast(u.message);
					}
				}
			} else {
				// A null user means the request or parsing failed, which is reported as a timeout.
				toast("网络连接超时，请稍后再试!", 1000);
			}
			super.onPostExecute(u);
		}
	}

	/**
	 * Dismisses the shared dialog so it does not outlive the activity's window.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
