/*
 * Collects a bank choice, card number, holder name and an SMS code, then adds the card through a
 * chain of background requests. Tapping the bank row opens ChoseBankActivity for a result, and the
 * returned ID is kept in BankID for the final submit. The send-code button runs SendCodeAsy; when
 * it succeeds, handler and runnable start a once-per-second countdown that shares the time field.
 * The submit button checks the fields locally and runs IsRightCodeAyc to verify the code. Only
 * when the server answers "true" does AsyCommitBankCard run, and it closes the screen on
 * "success".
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrinor.app.xfb.entity.CommitBankCardInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 * 添加银行卡
 */
public class AddBankCardActivity extends BaseActivity {
	private RelativeLayout rl_choseBanks;// 选择银行
	/**
	 * Passed when opening the bank picker; onActivityResult never checks it and branches on
	 * resultCode instead.
	 */
	private int REQUESTCODE_CHOSEBANKS = 1000;
	private Button btn_commit, btn_send_code;
	private EditText et_chosebanks;
	private ImageView tv_arrow;
	private EditText et_phoneNum_Code, et_cardNum, et_username, et_yanzhengma;
	/**
	 * Overwritten by every picker result that carries data, then sent as BankID by
	 * AsyCommitBankCard.
	 */
	private String BankID;
	/**
	 * Seconds left in the resend countdown; reset to 60 before each send and decremented by
	 * runnable.
	 */
	private int time = 60;
	/**
	 * Created during construction on the main thread, so runnable's button updates run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	private LinearLayout ll_nodata,ll_existData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_activity_addbankcard, 1);
		setTitle("返回", "添加银行卡", "");
		initView();
		registListener();
	}

	private void initView() {
		rl_choseBanks = (RelativeLayout) findViewById(R.id.rl_choseBanks);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		et_chosebanks = (EditText) findViewById(R.id.et_chosebanks);
		tv_arrow = (ImageView) findViewById(R.id.tv_arrow);
		et_phoneNum_Code = (EditText) findViewById(R.id.et_phoneNum_Code);
		et_cardNum = (EditText) findViewById(R.id.et_cardNum);
		et_username = (EditText) findViewById(R.id.et_username);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		// Prefilled from the logged-in user; both the send and verify requests read this field, so
		// an edited number is what gets sent.
		et_phoneNum_Code.setText(mApp.getUserInfo_Xfb().telephone);
	}

	private void registListener() {
		rl_choseBanks.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		btn_send_code.setOnClickListener(this);
		et_chosebanks.setOnClickListener(this);
		tv_arrow.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_choseBanks:
		case R.id.et_chosebanks:
		case R.id.tv_arrow:
			// All three bank views open the same picker, so the whole row is clickable.
			startActivityForResultAndAnima(new Intent(this,
					ChoseBankActivity.class), REQUESTCODE_CHOSEBANKS);
			break;
		case R.id.btn_send_code:
			// 倒计时期间按钮文字不同，不重复发送
			if (btn_send_code.getText().toString().equals("获取验证码") || btn_send_code.getText().toString().equals("重新发送")) {
				// Reset here because runnable leaves time at 0 when it finishes, so a resend
				// counts down from 60 again.
				time = 60;
				String phoneNum = et_phoneNum_Code.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(phoneNum)) {
					toast("请绑定手机号");
					return;
				}
				if (!StringUtils.isNullOrEmpty(phoneNum)
						&& !isMobileNumber(phoneNum)) {
					toast("手机号码格式不正确");
					return;
				}
				new SendCodeAsy().execute();
			}
			break;
		case R.id.btn_commit:
			if (StringUtils.isNullOrEmpty(et_chosebanks.getText().toString().trim())) {
				toast("请选择银行！");
				return;
			}
			if (StringUtils.isNullOrEmpty(et_cardNum.getText().toString()
					.trim())) {
				toast("请输入银行卡号！");
				return;
			}
			// Requires at least 16 characters; for example a 15-digit entry is rejected while 16
			// or 19 digits pass.
			if (!StringUtils
					.isNullOrEmpty(et_cardNum.getText().toString()) && et_cardNum
					.getText().toString().length() < 16) {
				toast("请输入正确的储蓄卡号");
				return;
			}
			if (StringUtils
					.isNullOrEmpty(et_username.getText().toString().trim())) {
				toast("请输入姓名！");
				return;
			}
			if (StringUtils.isNullOrEmpty(et_yanzhengma.getText().toString()
					.trim())) {
				toast("请输入验证码！");
				return;
			}
			// Checks run in order (bank, card number, name, code), and the first failure stops
			// with a toast; the card is submitted only after the code is verified.
			new IsRightCodeAyc().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * True only for exactly 11 characters that are all digits; for example "12345678901" passes,
	 * while a 10-digit or 11-character entry with a dash fails.
	 */
	private boolean isMobileNumber(String mobiles) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		if(mobiles.length()==11){
			 p = Pattern.compile("[0-9]*"); // 验证手机号
			 m = p.matcher(mobiles);
			 b = m.matches();
		}
		return b;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String BankName = null;
		if (data != null) {
			BankName = data.getStringExtra("Name");
			BankID = data.getStringExtra("ID");
		}
		switch (resultCode) {
		// Only result code 123 updates the label, and only when both name and ID are non-empty;
		// BankID has already been overwritten above either way.
		case 123:
			if (!StringUtils.isNullOrEmpty(BankName)
					&& !StringUtils.isNullOrEmpty(BankID)) {
				et_chosebanks.setText(BankName);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the phone number and PassportID to the "288.aspx" endpoint; any exception is
	 * swallowed, so the result is null.
	 */
	class SendCodeAsy extends AsyncTask<Void, Void, CommitBankCardInfo> {

		private Dialog mDialog;

		@Override
		protected CommitBankCardInfo doInBackground(Void... params) {
			CommitBankCardInfo result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("MobilePhone", et_phoneNum_Code.getText().toString().trim());
			map.put("PassportID", mApp.getUserInfo_Xfb().userid);
			try {
				result = (CommitBankCardInfo) HttpApi.getBeanByPullXml(
						"288.aspx", map, CommitBankCardInfo.class);
			} catch (Exception e) {
			}
			// A null return covers both network and parsing failures, which onPostExecute reports
			// as a timeout.
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = Utils.showProcessDialog(mContext, "正在获取数据");
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing the progress dialog, for example with the back key, cancels the
					// task, so AsyncTask skips onPostExecute.
					SendCodeAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(CommitBankCardInfo result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if (result != null) {
				if (!StringUtils.isNullOrEmpty(result.Content)
						&& "success".equals(result.Content)) {
					toast("发送成功");
					btn_send_code
							.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
					btn_send_code.setTextColor(0xff999999);
					btn_send_code.setText("60秒后重新发送");
					// Starts the countdown with time at 60; the first tick shows 59, the tick that
					// reaches 0 still reschedules, and the next tick restores the resend label,
					// about 61 seconds after sending.
					handler.postDelayed(runnable, 1000);
				} else if (!StringUtils.isNullOrEmpty(result.Message)
						&& result.Message.contains("ERROR")
						&& result.Message.contains("：")) {
					// Server errors carry a full-width colon after ERROR; the toast shows the text
					// between the first and second colon.
					String[] msgs = result.Message.split("：");
					toast(msgs[1]);
				} else {
					toast(result.Message);
				}
			} else {
				toast("网络连接超时，请稍后再试!", 1000);
			}
		}
	}

	/**
	 * 提交银行卡信息
	 */
	class AsyCommitBankCard extends
			AsyncTask<String, Void, CommitBankCardInfo> {

		/**
		 * Progress dialog for the submit; dismissing it cancels the request.
		 */
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在提交,请稍后...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
			super.onPreExecute();
		}

		@Override
		protected CommitBankCardInfo doInBackground(String... params) {

			// Sends PassportID, the holder name, the picked BankID and the trimmed card number;
			// the endpoint comes from params[0], which IsRightCodeAyc sets to "277.aspx".
			Map<String, String> map = new HashMap<String, String>();
			map.put("PassportID", mApp.getUserInfo_Xfb().userid);
			map.put("Name", et_username.getText().toString().trim());
			map.put("BankID", BankID);
			map.put("CardNumber", et_cardNum.getText().toString().trim());
			CommitBankCardInfo result = null;
			try {
				result = (CommitBankCardInfo) HttpApi.getBeanByPullXml(
						params[0], map, CommitBankCardInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommitBankCardInfo result) {
			super.onPostExecute(result);
			// Guarded because the user may already have dismissed the dialog, which also cancels
			// the task.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if (!StringUtils.isNullOrEmpty(result.Content)
						&& "success".equals(result.Content)) {
					toast("添加成功");
					// Only a Content of exactly "success" closes the screen; all other replies
					// leave the form filled in for another try.
					finish();
				} else if (!StringUtils.isNullOrEmpty(result.Message)
						&& result.Message.contains("ERROR")
						&& result.Message.contains("：")) {
					String[] msgs = result.Message.split("：");
					toast(msgs[1]);
				} else {
					toast(result.Message);
				}
			} else {
				toast("网络连接超时，请稍后再试!");
			}
		}
	}

	/**
	 * 检测用户输入的验证码是否正确
	 */
	class IsRightCodeAyc extends AsyncTask<String, Void, CommitBankCardInfo> {
		/**
		 * Holds this task's progress dialog; AsyCommitBankCard opens its own once this one is
		 * dismissed.
		 */
		private Dialog mProcessDialog;

		@Override
		protected CommitBankCardInfo doInBackground(String... params) {
			// Sends the phone number, the entered code and PassportID to the "289.aspx" endpoint.
			Map<String, String> map = new HashMap<String, String>();
			map.put("MobilePhone", et_phoneNum_Code.getText().toString().trim());
			map.put("Code", et_yanzhengma.getText().toString().trim());
			map.put("PassportID", mApp.getUserInfo_Xfb().userid);
			CommitBankCardInfo result = null;

			try {
				result = (CommitBankCardInfo) HttpApi.getBeanByPullXml(
						"289.aspx", map, CommitBankCardInfo.class);
			} catch (Exception e) {

			}
			return result;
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
		protected void onPostExecute(CommitBankCardInfo result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			if (result != null) {
				if (!StringUtils.isNullOrEmpty(result.Content)
						&& "true".equals(result.Content)) {
					// The submit starts only after verification, and this task's dialog is already
					// dismissed above.
					new AsyCommitBankCard().execute("277.aspx");
				} else if (!StringUtils.isNullOrEmpty(result.Message)
						&& result.Message.contains("ERROR")
						&& result.Message.contains("：")) {
					String[] msgs = result.Message.split("：");
					toast(msgs[1]);
				} else {
					toast(result.Message);
				}
			}
		}
	}

	/**
	 * Runs on handler once per second while time is above 0, showing the remaining seconds. At 0
	 * it stops rescheduling and restores the "重新发送" label, which onClick accepts as the signal to
	 * allow another send.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (time == 0) {
				handler.removeCallbacks(this);
				btn_send_code.setText("重新发送");
				btn_send_code.setTextColor(0xffffffff);
				btn_send_code
						.setBackgroundResource(R.drawable.xfb_againsend_bg);
			} else {
				btn_send_code
						.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
				btn_send_code.setTextColor(0xffcbcbcb);
				btn_send_code.setText(String.valueOf(String.valueOf(--time)
						+ "秒后重新发送"));
				handler.postDelayed(this, 1000);
			}
		}
	};

}
