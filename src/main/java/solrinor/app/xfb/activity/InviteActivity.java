/*
 * Shows the signed-in user's invite code and two entry points, SMS invitation and QR scanning;
 * InviteTabActivity embeds it as the content of its partner tab. Each onResume starts
 * GetInvitecodeAsy, which requests the code off the UI thread. It then writes either the code or
 * "暂无" into tv_myinvitenum and keeps the code in invite_code for the SMS screen. Long-pressing
 * that text opens a one-item dialog that copies the shown text to the clipboard.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.entity.InviteCodeInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 我要邀请Activity
 */
public class InviteActivity extends BaseActivity {

	private RelativeLayout rl_messageinvite, rl_scan;
	private TextView tv_myinvitecode, tv_myinvitenum;
	Toast toast;
	/**
	 * Null until a fetch returns result "5000"; onClick passes it as the "invite_code" extra
	 * as-is, so an SMS invite opened before that carries null.
	 */
	private String invite_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_invite);
		Analytics.showPageView("新房帮app-2.6.1-邀请");
		// initView must run before registerListener, which dereferences the views it looks up.
		initView();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on create, so returning to the screen refreshes the code;
		// a new task is built each time because an AsyncTask executes only once.
		new GetInvitecodeAsy().execute();
	}

	/**
	 * 注册监听
	 */
	private void registerListener() {
		rl_messageinvite.setOnClickListener(this);
		rl_scan.setOnClickListener(this);
		tv_myinvitenum.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				copyshow();
				return false;
			}
		});
	}

	/*
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_messageinvite:// 短信邀请
			Analytics.trackEvent("新房帮app-2.6.1-邀请", "点击", "短信邀请");
			intent.setClass(mContext, MessageInviteActivity.class);
			intent.putExtra("invite_code", invite_code);
			startActivityForAnima(intent);
			break;
		case R.id.rl_scan:// 扫描二维码
			Analytics.trackEvent("新房帮app-2.6.1-邀请", "点击", "扫描二维码");
			intent.setClass(mContext, ScanningActivity.class);
			startActivityForAnima(intent);
			break;
		default:
			break;
		}
	}

	private void initView() {
		rl_messageinvite = (RelativeLayout) findViewById(R.id.rl_messageinvite);
		rl_scan = (RelativeLayout) findViewById(R.id.rl_scan);
		tv_myinvitecode = (TextView) findViewById(R.id.tv_myinvitecode);
		tv_myinvitenum = (TextView) findViewById(R.id.tv_myinvitenum);
	}

	/**
	 * 剪贴板
	 */
	protected void copyshow() {
		String[] items = new String[] { "复制" };
		new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Copies whatever the text view shows, which is "暂无" when no code was
						// fetched.
						final String str = tv_myinvitenum.getText().toString();
						copy(str, getBaseContext());

						toast = Toast
								.makeText(getApplicationContext(), "邀请码已复制",
										2000);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}).show();
	}

	public static void copy(String content, Context context) {

		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Stores the trimmed text through the older android.text clipboard API, replacing any
		// previous clipboard text.
		cmb.setText(content.trim());

	}

	/**
	 * 获取邀请码
	 * 
	 * 
	 */
	class GetInvitecodeAsy extends AsyncTask<Void, Void, InviteCodeInfo> {
		@Override
		protected InviteCodeInfo doInBackground(Void... params) {
			// Any exception, including one while reading the user id, is printed and leaves info
			// null, which onPostExecute shows as "暂无".
			InviteCodeInfo info = null;
			HashMap<String, String> params2 = new HashMap<String, String>();
			try {
				params2.put("userid", mApp.getUserInfo_Xfb().userid);
				info = HttpApi
						.getBeanByPullXml("105.aspx", params2, InviteCodeInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(InviteCodeInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only a result of "5000" yields a code; any other result and a null response both
				// show "暂无" and leave invite_code unchanged.
				if (result.result.equals("5000")) {
					invite_code = result.invite_code;
					tv_myinvitenum.setText(invite_code);
				} else {
					tv_myinvitenum.setText("暂无");
				}
			} else {
				tv_myinvitenum.setText("暂无");
			}
		}
	}
}
