/*
 * Shows a saved bank card from Intent extras (ID, BankID, BankName, Name, CardNumber) and deletes
 * it after confirmation. The delete button sets commitOrDel to 1, asks for confirmation through
 * SolvivoDialog, and on confirm runs AsyDelBankCard against "279.aspx" with PassportID and the
 * card ID. AsyDelBankCard then branches on commitOrDel: 1 toasts and finishes, and 0 chains
 * AsyCommitBankCard against "277.aspx". The shared dialog field holds the progress dialog so
 * whichever task ends the flow can dismiss it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.Map;

import solrinor.app.xfb.entity.CommitBankCardInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.BankDialog;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * 删除银行卡
 */
public class AlterBankCardActivity extends BaseActivity {

	private Button btn_del;
	private TextView et_choseBanks, et_cardNum, et_userName;
	private RelativeLayout rl_choseBanks;
	private EditText et_yanzhengma;
	private int time = 60;
	private Handler handler = new Handler();
	/**
	 * Copied from the launching Intent in onCreate; ID identifies the card in the delete request,
	 * and missing extras stay null.
	 */
	private String ID, BankID, CardNumber, Name,
	        BankName;
	/**
	 * Progress dialog shared by both tasks; AsyDelBankCard creates it and whichever task finishes
	 * the flow dismisses it.
	 */
	Dialog dialog;
	/**
	 * Starts at -1; the delete button sets it to 1, and it decides what a successful delete reply
	 * does.
	 */
	private int commitOrDel = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_activity_alterbankcard, 1);
		setTitle("返回", "删除银行卡", "");
		Intent intent = getIntent();
		ID = intent.getStringExtra("ID");
		BankID = intent.getStringExtra("BankID");
		BankName = intent.getStringExtra("BankName");
		Name = intent.getStringExtra("Name");
		CardNumber = intent.getStringExtra("CardNumber");
		initView();
		registListener();
	}

	private void initView() {
		et_choseBanks = (TextView) findViewById(R.id.et_choseBanks);
		rl_choseBanks = (RelativeLayout) findViewById(R.id.rl_choseBanks);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		btn_del = (Button) findViewById(R.id.btn_del);
		et_cardNum = (TextView) findViewById(R.id.et_cardNum);
		et_userName = (TextView) findViewById(R.id.et_userName);
		// Null or empty extras leave the layout's default text in place.
		if (!StringUtils.isNullOrEmpty(BankName)) {
			et_choseBanks.setText(BankName);
		}
		if (!StringUtils.isNullOrEmpty(CardNumber)) {
			et_cardNum.setText(CardNumber);
		}
		if (!StringUtils.isNullOrEmpty(Name)) {
			et_userName.setText(Name);
		}
	}

	private void registListener() {
		// Only btn_del has a case in onClick, so clicks on the bank views reach only
		// BaseActivity.onClick.
		et_choseBanks.setOnClickListener(this);
		rl_choseBanks.setOnClickListener(this);
		btn_del.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_del:
			commitOrDel = 1;
			new SolvivoDialog(this);
			new SolvivoDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确认删除？")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The confirmation dialog is dismissed before the delete
									// request starts.
									new AsyDelBankCard().execute("279.aspx");
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();

			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This local shadows the BankName field, so only BankID is overwritten by a picker result.
		String BankName = null;
		if (data != null) {
			BankName = data.getStringExtra("Name");
			BankID = data.getStringExtra("ID");
		}
		switch (resultCode) {
		case 123:
			if (!StringUtils.isNullOrEmpty(BankName)
					&& !StringUtils.isNullOrEmpty(BankID)) {
				et_choseBanks.setText(BankName);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交银行卡信息
	 */
	class AsyCommitBankCard extends
			AsyncTask<String, Void, CommitBankCardInfo> {

		/**
		 * Sends the displayed name and card number, which come from the extras, together with
		 * BankID.
		 */
		@Override
		protected CommitBankCardInfo doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("PassportID", mApp.getUserInfo_Xfb().userid);
			map.put("Name", et_userName.getText().toString().trim());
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
			// Dismisses the dialog AsyDelBankCard left showing when it chained to this task.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if (!StringUtils.isNullOrEmpty(result.Content)
						&& "success".equals(result.Content)) {
					toast("删除成功");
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

	class AsyDelBankCard extends AsyncTask<String, Void, CommitBankCardInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the shared field so AsyCommitBankCard can dismiss it after a chained
			// submit.
			dialog = Utils.showProcessDialog(mContext, "正在获取数据");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing the dialog cancels the task, and AsyncTask then skips
					// onPostExecute.
					cancel(true);
				}
			});
		}

		@Override
		protected CommitBankCardInfo doInBackground(String... params) {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("PassportID", mApp.getUserInfo_Xfb().userid);
			// The card's own ID from the Intent, not BankID.
			map.put("ID", ID);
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

			if (result != null) {
				if (!StringUtils.isNullOrEmpty(result.Content)
						&& "success".equals(result.Content)) {
					// With commitOrDel at 1, the dialog is closed and the screen finishes; with 0
					// the dialog stays up for AsyCommitBankCard to close.
					if (commitOrDel == 1) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						toast("删除成功");
						finish();
					} else if (commitOrDel == 0) {
						new AsyCommitBankCard().execute("277.aspx");
					}

				} else if (!StringUtils.isNullOrEmpty(result.Message)
						&& result.Message.contains("ERROR")
						&& result.Message.contains("：")) {
					// Each failure branch dismisses the dialog itself because there is no single
					// dismiss before the branches; the toast shows the text after the first
					// full-width colon.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					String[] msgs = result.Message.split("：");
					toast(msgs[1]);
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					toast(result.Message);
				}
			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A null result means the request threw or the reply could not be parsed.
				toast("访问网络出错！");
			}
		}

		private void showDelDialog() {
			new BankDialog(AlterBankCardActivity.this);
			BankDialog.Builder builder = new BankDialog.Builder(
					AlterBankCardActivity.this);

			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).create(R.layout.xfb_delbankdialog).show();

		}

	}
}
