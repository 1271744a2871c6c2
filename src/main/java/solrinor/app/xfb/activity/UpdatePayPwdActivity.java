/*
 * Screen for changing the payment password. Tapping confirm validates the old, new and repeated
 * passwords in order and shows a toast for the first rule that fails. Only input that passes every
 * rule starts UpdatePwdAsy, which sends the passport ID and both passwords to the "281.aspx"
 * endpoint on a background thread. It closes the screen only when the response Content is
 * "success". The forgot-password link opens ScoreRulesActivity instead.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.entity.TakeCashInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.analytics.Analytics;

/*
 * 修改支付密码
 */
public class UpdatePayPwdActivity extends BaseActivity {

	private EditText et_old_pwd, et_new_pay_pwd, et_again_pay_pwd;
	private TextView tv_forget_pay_pwd;
	private Button btn_update_success;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_update_pay_pwd, 1);
		setTitle("返回", "修改密码", "");
		initview();
		registerListener();
		Analytics.showPageView("新房帮app-2.6.1-我的钱-管理支付密码");
	}

	private void registerListener() {
		btn_update_success.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Analytics.trackEvent("新房帮app-2.6.1-我的钱-管理支付密码", "点击", "确定");
				onUpdatepwd();
			}
		});

		tv_forget_pay_pwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Analytics.trackEvent("新房帮app-2.6.1-我的钱-管理支付密码", "点击", "忘记密码");
				// The "from" extra tells ScoreRulesActivity which entry point opened it.
				Intent intent = new Intent(mContext, ScoreRulesActivity.class);
				intent.putExtra("from", "忘记密码");
				startActivity(intent);
			}
		});
	}

	/**
	 * Each branch of the else-if chain ends the method, so at most one toast appears. For example,
	 * new "12345" fails the six-character rule, and new "123456" with repeat "123457" fails the
	 * match rule. A new password equal to the old one is also rejected.
	 */
	private void onUpdatepwd() {
		String old_pwd = et_old_pwd.getText().toString().trim();
		String new_pwd = et_new_pay_pwd.getText().toString().trim();
		String again_pwd = et_again_pay_pwd.getText().toString().trim();
		if ("".equals(old_pwd)) {
			toast("请输入原密码");
			btn_update_success.requestFocus();
		} else if ("".equals(new_pwd)) {
			toast("请输入修改密码");
			return;
		} else if (!StringUtils.isNullOrEmpty(new_pwd) && new_pwd.length() < 6) {
			toast("请输入修改密码至少六位");
			return;
		} else if ("".equals(again_pwd)) {
			toast("请再次输入修改密码");
			return;
		} else if (!new_pwd.equals(again_pwd)) {
			toast("支付密码输入不一致，请重新输入");
			btn_update_success.requestFocus();
		} else if (old_pwd.equals(new_pwd)) {
			toast("新支付密码不能与当前支付密码一致，请重新输入");
			btn_update_success.requestFocus();
		} else if (!StringUtils.isNullOrEmpty(new_pwd)
				&& !StringUtils.isNullOrEmpty(old_pwd)
				&& !StringUtils.isNullOrEmpty(again_pwd)
				&& new_pwd.equals(again_pwd) && !old_pwd.equals(new_pwd)) {
			// No values are passed to execute; the task reads the fields itself.
			new UpdatePwdAsy().execute();
		}
	}

	private void initview() {
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pay_pwd = (EditText) findViewById(R.id.et_new_pay_pwd);
		et_again_pay_pwd = (EditText) findViewById(R.id.et_again_pay_pwd);
		tv_forget_pay_pwd = (TextView) findViewById(R.id.tv_forget_pay_pwd);
		btn_update_success = (Button) findViewById(R.id.btn_update_success);
	}

	class UpdatePwdAsy extends AsyncTask<String, Void, TakeCashInfo> {

		@Override
		protected TakeCashInfo doInBackground(String... params) {
			TakeCashInfo result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("PassportID", mApp.getUserInfo_Xfb().userid);
				// The fields are read again inside the background task, so the request carries
				// whatever text they hold when the task runs.
				map.put("OldPassword", et_old_pwd.getText().toString().trim());
				map.put("NewPassword", et_new_pay_pwd.getText().toString()
						.trim());
				result = HttpApi.getBeanByPullXml("281.aspx", map,
						TakeCashInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(TakeCashInfo result) {
			super.onPostExecute(result);
			// A null result, from an exception or an empty response, shows nothing and leaves the
			// screen open. Any Content other than "success" is reported as a wrong old password.
			if (result != null) {
				if ("success".equals(result.Content)) {
					toast("支付密码设置成功!");
					finish();
				} else {
					toast("旧密码不正确");
				}
			}
		}
	}
}
