/*
 * Lets the logged-in user cancel their identity after confirming in a dialog. Confirming runs
 * CancleAsy, which sends the user id to the 242.aspx endpoint in the background and parses the XML
 * reply into a Result. A result code of 13400 means success: five types of the user's chat records
 * are deleted and the screen closes. Any other code shows the server's message, and a null reply
 * shows a network failure toast.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.SolvivoDialog;

public class CancleConsultantActivity extends BaseActivity {
	private ChatDbManager chatDbManager;
	private Button btn_cancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_cancle_consultant, 1);
		setTitle("返回", "注销", "");
		initview();
		registerListener();
		chatDbManager = new ChatDbManager(mContext);
	}

	private void initview() {
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
	}

	private void registerListener() {
		// Passing this sends clicks to the overridden onClick, which calls the base handler first
		// and then checks the cancel button.
		btn_cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_cancle:
			showDialog();
			break;
		default:
			break;
		}
	}

	private void showDialog() {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext);
		builder.setMessage("确定注销?");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The confirmation dialog closes before the task starts, so the progress
						// dialog shown in onPreExecute takes its place.
						new CancleAsy().execute();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * onPreExecute creates the progress dialog, doInBackground makes the request, and
	 * onPostExecute always dismisses that dialog before reading the outcome.
	 */
	class CancleAsy extends AsyncTask<String, Void, solrinor.app.xfb.entity.Result> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在注销...");
			super.onPreExecute();
		}

		@Override
		protected solrinor.app.xfb.entity.Result doInBackground(String... params) {
			solrinor.app.xfb.entity.Result result = null;
			HashMap<String, String> parme = new HashMap<String, String>();
			// The user id is the only parameter sent, so it comes from the current login info held
			// by mApp.
			parme.put("userid", mApp.getUserInfo_Xfb().userid);
			try {
				// Any exception is printed and leaves result null, which onPostExecute reports as
				// a network failure.
				result = HttpApi.getBeanByPullXml("242.aspx", parme, solrinor.app.xfb.entity.Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(solrinor.app.xfb.entity.Result result) {

			dialog.dismiss();
			if (result != null) {
				if (result.result.equals("13400")) { // 返回result为13400时表示注销成功
					Utils.showToast(mContext, "身份注销成功！");
					// （删除登录人聊天的记录）
					chatDbManager.deleteUserChatType("chat");
					// Each chat type is removed by its own call, all before finish, so the records
					// are gone before the screen closes.
					chatDbManager.deleteUserChatType("chat_trust");
					chatDbManager.deleteUserChatType("chat_radar");
					chatDbManager
							.deleteUserChatType("chat_recommend");
					chatDbManager
							.deleteUserChatType("chat_secretary");

					finish();
				} else {
					// A non-success code shows the server's message, and the screen stays open so
					// the user can try again.
					toast(result.message);
				}
			} else {
				toast("网络连接失败！");
			}
			super.onPostExecute(result);
		}

	}
}
