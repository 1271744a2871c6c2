/*
 * Screen for changing the login password. onSub validates the old, new and confirm fields in order
 * and checks the old password against the one cached in the user info. It then builds a request
 * map with messagename "editpwd" and runs UpdatePwdAsy, which shows a progress dialog while the
 * map is posted. On a "100" reply the task stores the new password in the cached user info, marks
 * the app logged in and closes the screen. Dismissing the progress dialog cancels the task.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.entity.PasswordInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

public class UpdatePwdActivity extends BaseActivity {
	EditText et_old_pwd, et_confirm, et_new_pwd;
	Button btn_sub;
	/**
	 * Both messages are shared by the lower-bound and upper-bound length checks.
	 */
	private final String NEW_PWD = "新密码必须大于6位且小于16位";
	private final String OLD_PWD = "旧密码必须大于6位且小于16位";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-修改密码页");
		setView(R.layout.xfb_update_pwd, 1);
		setTitle("返回", "设置新密码", "");
		initView();
		registerListener();
		display();
	}

	private void initView() {
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_confirm = (EditText) findViewById(R.id.et_confirm);
		btn_sub = (Button) findViewById(R.id.btn_sub);
	}

	private void registerListener() {
		btn_sub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Analytics.trackEvent("新房帮app-2.6.1-修改密码", "点击", "确认修改");
				onSub();
			}
		});
	}

	private void display() {
	}

	/**
	 * Holds the submitted password from onSub until onPostExecute, which copies it into the cached
	 * user info only after the server accepts it.
	 */
	private String new_password;

	/**
	 * Every length check applies to trimmed text and accepts 6 to 16 characters inclusive: 5
	 * characters is rejected, 16 is accepted and 17 is rejected. The old password must equal the
	 * locally cached password, so a wrong one never reaches the server. Each failure returns early
	 * and focuses the relevant field.
	 */
	private void onSub() {
		String old_pwd = et_old_pwd.getText().toString().trim();
		if ("".equals(old_pwd)) {
			toast("请输入旧密码");
			et_old_pwd.requestFocus();
			return;
		} else if (old_pwd.length() < 6) {
			toast(OLD_PWD);
			et_old_pwd.requestFocus();
			return;
		} else if (old_pwd.length() > 16) {
			toast(OLD_PWD);
			et_old_pwd.requestFocus();
			return;
		} else if (!old_pwd.equals(mApp.getUserInfo_Xfb().password)) {

			toast("旧密码输入错误");
			et_old_pwd.requestFocus();
			return;
		}

		String new_pwd = et_new_pwd.getText().toString().trim();

		if ("".equals(new_pwd)) {
			toast("请输入新密码");
			et_new_pwd.requestFocus();
			return;
		} else if (new_pwd.length() < 6) {
			toast(NEW_PWD);
			et_new_pwd.requestFocus();
			return;
		} else if (new_pwd.length() > 16) {
			toast(NEW_PWD);
			et_new_pwd.requestFocus();
			return;
		}
		String new_confirm = et_confirm.getText().toString().trim();
		if ("".equals(new_confirm)) {
			toast("请输入确认密码");
			et_confirm.requestFocus();
			return;
		} else if (new_confirm.length() < 6) {
			toast(NEW_PWD);
			et_confirm.requestFocus();
			return;
		} else if (new_confirm.length() > 16) {
			toast(NEW_PWD);
			et_confirm.requestFocus();
			return;
		} else if (!new_confirm.equals(new_pwd)) {
			toast("两次输入的密码不一致，请重新输入");
			et_new_pwd.requestFocus();
			return;
		} else if (new_pwd.contains(".") || new_confirm.contains(".")) {
			toast("新密码包含特殊字符，请输入英文字符或数字");
			et_new_pwd.requestFocus();
			return;
		}
		new_password = new_pwd;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "editpwd");
		map.put("username", mApp.getUserInfo_Xfb().username);
		map.put("pwdold", old_pwd);
		map.put("pwdnew", new_pwd);
		// The map is the task's only parameter and becomes params[0] in doInBackground.
		new UpdatePwdAsy().execute(map);
	}

	class UpdatePwdAsy extends
			AsyncTask<HashMap<String, String>, Void, PasswordInfo> {
		Dialog dialog = null;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}

		/**
		 * On "100" the fields are cleared, a custom toast is shown, the cache is updated and the
		 * screen finishes. Any other code shows the server's error_reason. A null result, from an
		 * exception or no reply, shows a timeout message.
		 */
		@Override
		protected void onPostExecute(PasswordInfo result) {

			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			if (result != null) {
				if ("100".equals(result.return_result)) {
					setMessageEmpty();
					showToast("密码修改成功");
					mApp.getUserInfo_Xfb().password = new_password;
					mApp.setLogined(true);
					finish();
				} else {
					toast(result.error_reason);
				}
			} else {
				toast("网络连接超时，请稍后再试!");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// If the dialog is dismissed while the request is running, for example by pressing
			// back, the task is cancelled. onPostExecute is then skipped and onCancelled runs
			// instead.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected PasswordInfo doInBackground(HashMap<String, String>... params) {
			PasswordInfo result = null;
			// A null map skips the request and returns null, which onPostExecute reports as a
			// timeout.
			if (params[0] == null)
				return result;
			try {
				result = HttpApi.getBeanByPullXml(params[0], PasswordInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	public void setMessageEmpty() {
		et_old_pwd.setText("");
		et_confirm.setText("");
		et_new_pwd.setText("");
	}

	/**
	 * Builds a toast from the xfb_toast_view layout, hides tv_name and puts the text in
	 * tv_name_success. The toast sits at the top centre, 160 pixels down.
	 */
	private void showToast(String toastinfo) {
		Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);
		LinearLayout ll = new LinearLayout(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.xfb_toast_view, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_name_success=(TextView)view.findViewById(R.id.tv_name_success);
		tv_name.setVisibility(View.GONE);
		tv_name_success.setText(toastinfo);
		ll.addView(view);
		toast.setView(ll);
		toast.show();

	}

}
