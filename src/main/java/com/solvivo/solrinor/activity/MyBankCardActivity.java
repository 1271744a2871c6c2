/*
 * Shows the signed-in user's bound bank card as read-only values. On each resume a background task
 * fetches the card from the server. On success the bank name and a masked card number are filled
 * in, and the header's right button appears, which opens the edit screen. initView must run before
 * regiserListener, because regiserListener attaches listeners to the views initView looks up. A
 * text watcher on the card field groups digits in fours and tints the commit button by whether
 * card, bank and user name all hold text.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solrinor.app.xfb.entity.BankInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

public class MyBankCardActivity extends BaseActivity {
	private TextView tv_me_bankcard_username;
	private EditText tv_me_bankcard_cardnumer;
	private TextView tv_me_bankcard_bankname;
	private TextView tv_me_bankcard_tip;
	private ImageView btn_input_error;
	private ImageView iv_select_backname;
	private Button btn_commit;
	private RelativeLayout rl_me_backname;
	/**
	 * Holds the last card that passed the checks in onPostExecute; set only by setDate.
	 */
	private BankInfo bankInfo = null;
	private int statusbarHeight = 0;
	private GetBankCardInfoAsy getBankAsy = null;
	private ImageView iv_header_left = null;
	private TextView tv_header_middle = null;
	private LinearLayout ll_header_right = null;
	private TextView tv_show_msg;
	private boolean isCallBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bankcard);
		initView();
		regiserListener();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible frame starts below the status bar, so its top is that bar's height; a zero
		// top falls back to a fixed 48.
		statusbarHeight = frame.top;
		if (statusbarHeight == 0) {
			statusbarHeight = 48;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	private void regiserListener() {
		iv_header_left.setOnClickListener(this);
		ll_header_right.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		rl_me_backname.setOnClickListener(this);
		btn_input_error.setOnClickListener(this);
		bankCardNumAddSpace(tv_me_bankcard_cardnumer);
	}

	private void loadData() {
		// Cancelling the previous task keeps a resume during a pending fetch from running two
		// requests that both write the views.
		if (getBankAsy != null) {
			getBankAsy.cancel(true);
		}
		getBankAsy = new GetBankCardInfoAsy();
		getBankAsy.execute();
	}

	private void setDate(BankInfo bankInfo2) {
		ll_header_right.setVisibility(View.VISIBLE);
		bankInfo = bankInfo2;
		// Both fields stay disabled after loading so the masked number cannot be edited here;
		// changes go through the header's edit button.
		tv_me_bankcard_bankname.setEnabled(false);
		tv_me_bankcard_cardnumer.setEnabled(false);
		String mimi = bankInfo.bankCard.replace(" ", "");
		// Keeps all but the last seven characters, four stars, then the last three, so length is
		// unchanged; for "622202123456789" this gives "62220212****789". Needs at least seven
		// characters after spaces are removed.
		String xianshi = mimi.substring(0, mimi.length() - 7) + "****" + mimi.substring(mimi.length() - 3, mimi.length());
		tv_me_bankcard_bankname.setText(bankInfo.bankName);
		tv_me_bankcard_cardnumer.setText(xianshi);
	}

	private void initView() {
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		rl_me_backname = (RelativeLayout) findViewById(R.id.rl_me_backname);
		tv_me_bankcard_username = (TextView) findViewById(R.id.tv_me_bankcard_username);
		tv_me_bankcard_cardnumer = (EditText) findViewById(R.id.tv_me_bankcard_cardnumer);
		tv_me_bankcard_bankname = (TextView) findViewById(R.id.tv_me_bankcard_bankname);
		tv_me_bankcard_tip = (TextView) findViewById(R.id.tv_me_bankcard_tip);
		iv_select_backname = (ImageView) findViewById(R.id.iv_select_backname);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_input_error = (ImageView) findViewById(R.id.btn_input_error);
		tv_show_msg = (TextView) findViewById(R.id.tv_show_msg);
		// Everything starts disabled and the action views start hidden; only setDate brings back
		// the header's right button, and only after a good load.
		tv_me_bankcard_cardnumer.setEnabled(false);
		tv_me_bankcard_bankname.setEnabled(false);
		tv_me_bankcard_username.setEnabled(false);
		// The user name comes from the app's stored user info, not from the card response.
		tv_me_bankcard_username.setText(mApp.getUserInfo().realname);
		tv_header_middle.setText("我的银行卡");
		ll_header_right.setVisibility(View.GONE);
		btn_commit.setVisibility(View.GONE);
		btn_input_error.setVisibility(View.GONE);
		iv_select_backname.setVisibility(View.GONE);
		tv_show_msg.setVisibility(View.GONE);
		tv_me_bankcard_tip.setVisibility(View.GONE);
	}

	class GetBankCardInfoAsy extends AsyncTask<Void, Void, BankInfo> {
		private Dialog dialog;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Dismissing the progress dialog, by back press for example, cancels the task, so
			// onCancelled runs instead of onPostExecute.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					GetBankCardInfoAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			isCancel = true;
			this.cancel(isCancel);
		}

		@Override
		protected BankInfo doInBackground(Void... arg0) {
			HashMap<String, String> pairs = new HashMap<String, String>();
			// Any exception in the request or XML parse yields null, which onPostExecute reports
			// as a network failure.
			pairs.put("userid", mApp.getUserInfo().userid);
			try {
				return HttpApi.getBeanByPullXml("179.aspx", pairs, BankInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(BankInfo result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// Result code "100" is success, but the card is shown only if card number, bank
				// name and real name are all non-empty; other codes show the server's message.
				if ("100".equals(result.result)) {// 请求成功
					if (!StringUtils.isNullOrEmpty(result.bankCard) && !StringUtils.isNullOrEmpty(result.bankName)
							&& !StringUtils.isNullOrEmpty(result.realName)) {
						setDate(result);
					} else {
						toast("银行卡获取失败请重试");
					}
				} else {
					toast(result.message);
				}
			} else {
				toast("网络连接失败，请检查网络");
			}
		}
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		if (mode == HEAD_RIGHT) {// 编辑单击响应
			Intent intent = new Intent();
			intent.setClass(mContext, MyBankCardEditActivity.class);
			// Request code 100; on return onResume runs and reloads the card, so edits appear
			// without extra handling.
			startActivityForResultAndAnima(intent, 100);
		}
	}

	protected void bankCardNumAddSpace(EditText mEditText) {
		mEditText.addTextChangedListener(new TextWatcher() {
			int beforeTextLength = 0;
			int onTextLength = 0;
			// Set when the length changed and exceeds three characters. During the setText in
			// afterTextChanged it is still true, so the nested onTextChanged resets it to false
			// and the nested afterTextChanged skips reformatting, which prevents endless
			// recursion.
			boolean isChanged = false;
			int location = 0;
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
					isChanged = true;
				} else {
					isChanged = false;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs first on each change: clears the buffer and counts the spaces in the old
				// text for the cursor adjustment later.
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					location = mEditText.getSelectionEnd();
					int index = 0;
					// Strips every space; index advances only when no character was removed, so
					// adjacent spaces are all caught.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					// Indices count the inserted spaces too, so 4, 9, 14, 19 give groups of four:
					// "1234567890" becomes "1234 5678 90" with two spaces added.
					while (index < buffer.length()) {
						if (index == 4 || index == 9 || index == 14 || index == 19) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// If the new text has more spaces than the old, the cursor moves right by the
					// difference so it stays after the typed digit; e.g. old 1 space and new 2
					// moves it one place. Fewer spaces never move it left.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Clamps the cursor into the new text's range before it is set.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}
					mEditText.setText(str);
					Editable etable = mEditText.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
				String bankName = tv_me_bankcard_bankname.getText().toString().trim();
				String sername = tv_me_bankcard_username.getText().toString().trim();
				// Runs on every change, reformatted or not: blue when card text, bank name and
				// user name are all non-empty, gray otherwise.
				if (mEditText.getText().toString().trim().length() != 0 && !StringUtils.isNullOrEmpty(bankName) && !StringUtils.isNullOrEmpty(sername)) {
					btn_commit.setBackgroundResource(R.drawable.blue_bg);
					btn_commit.setTextColor(getResources().getColor(R.color.white));
				} else {
					btn_commit.setBackgroundResource(R.drawable.gray_button_bg);
					btn_commit.setTextColor(getResources().getColor(R.color.bank_gray_text));
				}
			}
		});
	}

}
