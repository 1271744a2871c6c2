/*
 * Lets the signed-in user add a bank card or edit the one already on file. onCreate binds the
 * views, installs the card-number formatter and starts GetBankCardInfoAsy. That task's reply sets
 * the mode: if card, bank name or real name is empty the screen adds a card (currentType 2),
 * otherwise it edits one (currentType 1) and setDate shows a masked number. The bank name comes
 * back from SelectBackNameActivity through onActivityResult. The commit button runs isRight, which
 * checks the fields and rebuilds the full number, and then BindBankCardInfoAsy posts to the
 * endpoint that currentType selects.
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
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

/**
 * 编辑或者添加银行卡界面
 * 有bankName和bankCard字段，编辑逻辑
 */
public class MyBankCardEditActivity extends BaseActivity {
	private TextView tv_me_bankcard_username, tv_me_bankcard_bankname, tv_me_bankcard_tip;
	private EditText tv_me_bankcard_cardnumer;
	private Button btn_commit;
	private ImageView iv_select_backname, btn_input_error;
	private int currentType = 2;// 用户状态:1代表编辑银行卡（已添加过银行卡），2代表添加银行卡(未添加过银行卡)
	/**
	 * Controls the success toast in BindBankCardInfoAsy.onPostExecute, which is shown only while
	 * this is 0; nothing shown here changes it.
	 */
	private int cash = 0;
	private BankInfo bankInfo = null;
	private RelativeLayout rl_me_backname;
	private String cangetcash ;
	private TextView tv_show_msg;
	private ShareUtils share = null;
	/**
	 * Status bar height in pixels. It is passed with the header height to the success toast.
	 */
	private int statusbarHeight = 0;
	private View header_bar = null;
	/**
	 * Kept so loadData can cancel an earlier fetch before it starts another.
	 */
	private GetBankCardInfoAsy getBankAsy = null;
	private ImageView iv_header_left = null;
	private TextView tv_header_middle = null;
	private LinearLayout ll_header_right = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bankcard);
		initView();
		regiserListener();
		loadData();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		// The top edge of the visible frame is taken as the status bar height, and 48 is used when
		// it reads 0.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusbarHeight = frame.top;
		if (statusbarHeight == 0) {
			statusbarHeight = 48;
		}
	}

	private void regiserListener() {
		iv_header_left.setOnClickListener(this);
		ll_header_right.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		rl_me_backname.setOnClickListener(this);
		btn_input_error.setOnClickListener(this);
		// The watcher groups card digits in fours and also recolors the commit button on every
		// edit.
		bankCardNumAddSpace(tv_me_bankcard_cardnumer);
	}

	private void loadData() {
		// Cancelling the earlier task first keeps two fetches from both writing to the views.
		if(getBankAsy!=null){
			getBankAsy.cancel(true);
		}
		getBankAsy = new GetBankCardInfoAsy();
		getBankAsy.execute();
	}

	private void setDate(BankInfo info) {
		this.bankInfo = info;
		tv_me_bankcard_bankname.setEnabled(false);
		tv_me_bankcard_cardnumer.setEnabled(true);
		tv_me_bankcard_bankname.requestFocus();
		
		// Spaces are stripped first so the mask positions count digits only. For a 19-digit card
		// the text keeps the first 12 digits, puts four asterisks in place of digits 13 to 16 and
		// keeps the last 3, so the length stays 19. The formatter then spaces it to 23 characters:
		// dddd dddd dddd **** ddd.
		String mimi = bankInfo.bankCard.replaceAll(" ", "");
		String xianshi = mimi.substring(0, mimi.length() - 7) + "****" + mimi.substring(mimi.length() - 3, mimi.length());// 显示时用*遮挡卡号中间几位
		tv_me_bankcard_bankname.setText(bankInfo.bankName);
		tv_me_bankcard_cardnumer.setText(xianshi);
		// Puts the cursor after the last character of the formatted text.
		tv_me_bankcard_cardnumer.setSelection(tv_me_bankcard_cardnumer.getEditableText().toString().trim().length());
		
		if (share == null) {
			share = new ShareUtils(mContext);
		}
		// The full, unmasked number from the server is what gets saved here, not the masked text
		// shown in the field.
		share.setStringForShare("bankName", "bankName", info.bankName);
		share.setStringForShare("bankCard", "bankCard", info.bankCard);
		
		String cardnumer = tv_me_bankcard_cardnumer.getText().toString().trim();
		String bankname = tv_me_bankcard_bankname.getText().toString().trim();
		String sername = tv_me_bankcard_username.getText().toString().trim();
		// The button is painted blue when all three fields have text and gray otherwise. It stays
		// clickable either way, and isRight does the real checks.
		if (StringUtils.isNullOrEmpty(cardnumer) || StringUtils.isNullOrEmpty(sername) || StringUtils.isNullOrEmpty(bankname)) {
			btn_commit.setBackgroundResource(R.drawable.gray_button_bg);
			btn_commit.setTextColor(getResources().getColor(R.color.bank_gray_text));
			
		} else {
			btn_commit.setBackgroundResource(R.drawable.blue_bg);
			btn_commit.setTextColor(getResources().getColor(R.color.white));
		}
		btn_commit.setText("保存银行卡");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_me_backname:
			Intent intent = new Intent();
			intent.setClass(mContext, SelectBackNameActivity.class);
			// The chooser's pick arrives in onActivityResult, which tests the result code rather
			// than this request code.
			startActivityForResultAndAnima(intent, 100);
			break;
		case R.id.btn_input_error:
			tv_me_bankcard_cardnumer.setText("");
			break;
		case R.id.btn_commit:
			// isRight fills pairs with realName, bankName and bankCard only when every check
			// passes. userid is added afterwards, and the whole map goes to BindBankCardInfoAsy.
			HashMap<String, String> pairs = new HashMap<String, String>();
			if (isRight(pairs)) {
				pairs.put("userid", mApp.getUserInfo().userid);
				new BindBankCardInfoAsy().execute(pairs);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the three fields in order, toasts the first problem and returns false. When all
	 * checks pass it writes the request fields into pairs and returns true. The field holds the
	 * spaced form, so a valid 19-digit card is 23 characters long (19 digits plus the spaces
	 * between groups of four) and must start with 6.
	 */
	private boolean isRight(HashMap<String, String> pairs) {
		String sername = null;
		String bankname = null;
		String cardnumer = tv_me_bankcard_cardnumer.getText().toString().trim();
		bankname = tv_me_bankcard_bankname.getText().toString().trim();
		sername = tv_me_bankcard_username.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(sername)) {
			toast("用户名为空");
		} else if (StringUtils.isNullOrEmpty(bankname)) {
			toast("开户行为空");
		} else if (StringUtils.isNullOrEmpty(cardnumer)) {
			toast("银行卡号为空");
		} else if (StringUtils.isAllNumber(cardnumer.trim())) {
			toast("请输入以6开头的19位银联卡号");
		} else {
			if ("6".equals(cardnumer.trim().substring(0, 1)) && 23 == cardnumer.trim().length()) {
				// A masked number from setDate still carries asterisks. Their span is measured in
				// the spaced field text, and the characters at the same positions are copied out
				// of bankInfo.bankCard. In dddd dddd dddd **** ddd the stars sit at positions 15
				// to 18.
				if (cardnumer.contains("*")) {
					int endIndex = cardnumer.lastIndexOf("*");
					int beginIndex = cardnumer.indexOf("*");
					String srcStr = bankInfo.bankCard.substring(beginIndex, endIndex + 1);
					String desStr = cardnumer.trim().substring(beginIndex, endIndex + 1);
					cardnumer = cardnumer.replace(desStr, srcStr);
				}
				// Spaces are removed so only digits go into the request.
				if (cardnumer.contains(" ")) {
					cardnumer = cardnumer.replaceAll(" ", "");
				}
				pairs.put("realName", sername);
				pairs.put("bankName", bankname);
				pairs.put("bankCard", cardnumer);
				return true;
			} else {
				toast("请输入以6开头的19位银联卡号");
				return false;
			}
		}
		return false;
	}

	private void initView() {
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		tv_header_middle.setText("添加银行卡");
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
		tv_me_bankcard_cardnumer.setEnabled(true);
		tv_me_bankcard_bankname.setEnabled(true);
		tv_me_bankcard_username.setEnabled(true);
		
		tv_me_bankcard_username.setText(mApp.getUserInfo().realname);
		
		header_bar = findViewById(R.id.header_bar);
		ll_header_right.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 100 from the bank name chooser updates the form; any other result
		// leaves it as it is.
		if (resultCode == 100) {
			if (data.hasExtra("backname")) {
				String backnameString = data.getStringExtra("backname");
				tv_me_bankcard_bankname.setText(backnameString);
				tv_me_bankcard_tip.setVisibility(View.GONE);
			}
			String cardnumer = tv_me_bankcard_cardnumer.getText().toString().trim();
			String bankname = tv_me_bankcard_bankname.getText().toString().trim();
			String sername = tv_me_bankcard_username.getText().toString().trim();
			// Same repaint rule as setDate, but only the background is changed here, not the text
			// color.
			if (StringUtils.isNullOrEmpty(cardnumer) || StringUtils.isNullOrEmpty(sername) || StringUtils.isNullOrEmpty(bankname)) {
				btn_commit.setBackgroundResource(R.drawable.gray_button_bg);
			} else {
				btn_commit.setBackgroundResource(R.drawable.blue_bg);
			}
		}
	}

	class GetBankCardInfoAsy extends AsyncTask<Void, Void, BankInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing the progress dialog cancels the task, and onCancelled in turn closes the
			// dialog if it is still showing.
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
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
			cancel(isCancel);
		}

		private Dialog dialog;
		private boolean isCancel;

		@Override
		protected BankInfo doInBackground(Void... params) {
			BankInfo bankInfo = null;
			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("userid", mApp.getUserInfo().userid);
			try {
				bankInfo = HttpApi.getBeanByPullXml("179.aspx", pairs, BankInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bankInfo;
		}

		@Override
		protected void onPostExecute(BankInfo result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (null != result) {
				// A result code of 100 is the normal answer; any other code shows the server's
				// message instead.
				if ("100".equals(result.result)) {
					// A card counts as on file only when card, bank name and real name are all
					// present. If any is missing the screen stays in add mode and the commit
					// button starts out gray.
					if (StringUtils.isNullOrEmpty(result.bankCard) || StringUtils.isNullOrEmpty(result.bankName) || StringUtils.isNullOrEmpty(result.realName)) {
						currentType = 2;
						tv_header_middle.setText("添加银行卡");
						tv_me_bankcard_tip.setVisibility(View.VISIBLE);
						tv_me_bankcard_cardnumer.setHint("请输入银行储蓄卡号");// 银行储蓄卡号
						tv_me_bankcard_cardnumer.setEnabled(true);
						tv_me_bankcard_bankname.requestFocus();
						btn_commit.setBackgroundResource(R.drawable.gray_button_bg);
						btn_commit.setText("添加银行卡");
						btn_commit.setTextColor(getResources().getColor(R.color.bank_gray_text));
					}else{
						currentType = 1;
						tv_header_middle.setText("编辑银行卡");
						tv_me_bankcard_tip.setVisibility(View.GONE);
						setDate(result);
					}
				} else {
					toast(result.message);
				}
			} else {
				toast("网络连接失败，请检查网络");
			}
		}
	}

	/**
	 * 修改和绑定银行卡
	 * 
	 */
	class BindBankCardInfoAsy extends AsyncTask<HashMap<String, String>, Void, BankInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "提交数据中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					BindBankCardInfoAsy.this.cancel(true);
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
			cancel(isCancel);
		}

		private Dialog dialog;
		private boolean isCancel;

		@Override
		protected BankInfo doInBackground(HashMap<String, String>... params) {
			BankInfo bankInfo = null;
			try {
				String api = null;
				// currentType, set by the fetch result, selects the endpoint. For any other value
				// no request is sent, and the null result leads to the failure toast.
				if (currentType == 1) {
					api = "181.aspx";// 修改银行卡
				} else if (currentType == 2) {
					api = "180.aspx";// 绑定银行卡
				}
				if (api != null) {
					bankInfo = HttpApi.getBeanByPullXml(api, params[0], BankInfo.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bankInfo;
		}

		@Override
		protected void onPostExecute(BankInfo result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (null != result) {
				if ("100".equals(result.result)) {
					// finish() runs on every success. The toast is shown only while cash is 0 and
					// is positioned using the header height and statusbarHeight.
					if (cash == 0) {
						if (currentType == 1) {
							Utils.showWidthToast(mContext, "修改银行卡成功", header_bar.getHeight(), statusbarHeight);
						} else {
							Utils.showWidthToast(mContext, "添加银行卡成功", header_bar.getHeight(), statusbarHeight);
						}
					}
					finish();
				} else {
					toast(result.message);
				}
			} else {
				// An exception in doInBackground, or no endpoint, leaves the result null and leads
				// here.
				toast("添加失败");
			}
		}
	}

	/**
	 * 银行卡号四位添加一个空格
	 *
	 * @param mEditText
	 */
	protected void bankCardNumAddSpace(EditText mEditText) {
		// Keeps card digits grouped in fours and keeps the cursor on the same digit.
		// beforeTextChanged records the old length and space count. onTextChanged copies the new
		// text into buffer and sets isChanged when a reformat is needed. afterTextChanged rebuilds
		// the spacing and writes the text back.
		mEditText.addTextChangedListener(new TextWatcher() {
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;
			int location = 0;// 记录光标的位置
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;// 记录输入前EditText的内容中有多少个空格
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// The old length is compared with the new one in onTextChanged. Clearing buffer
				// here means it will hold only the new text.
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// There is no reformat when the length did not change, when the text has 3
				// characters or fewer, or when isChanged is already set. The last case is the
				// setText inside afterTextChanged re-entering the watcher: that pass clears the
				// flag and returns, so it does not format again and the loop ends.
				if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					location = mEditText.getSelectionEnd();
					int index = 0;
					// Strips every space. index is not advanced after a delete because the next
					// character has shifted into its place.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						// Inserting at 4, 9, 14 and 19 of the growing buffer puts a space after
						// every fourth digit, with at most four spaces. Typing the fifth digit of
						// 12345 gives 1234 5: one space where there were none, so the cursor moves
						// from 5 to 6.
						if (index == 4 || index == 9 || index == 14 || index == 19) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// The cursor moves right only by the number of spaces added. After a deletion
					// it stays where the edit left it and is then clamped to the text length.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					// This setText re-enters the watcher; the isChanged check in onTextChanged
					// stops it from formatting a second time.
					mEditText.setText(str);
					Editable etable = mEditText.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
				// Runs on every edit, formatted or not, so the button color follows the fields as
				// the user types.
				String bankName = tv_me_bankcard_bankname.getText().toString().trim();
				String sername = tv_me_bankcard_username.getText().toString().trim();
				if (!(mEditText.getText().toString().trim().length() == 0) && !StringUtils.isNullOrEmpty(bankName) && !StringUtils.isNullOrEmpty(sername)) {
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
