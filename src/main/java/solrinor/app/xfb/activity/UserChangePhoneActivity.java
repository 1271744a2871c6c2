/*
 * Screen for setting or replacing the user's phone number. It receives realname, sex and new_phone
 * extras from the caller. The right header button checks the entered number and runs SendCodeAsy,
 * which asks the "45.aspx" endpoint to send a code. On reply "2600" it opens
 * UserVerificationActivity for result 100. That result is relayed to the caller with code 200,
 * while back or the left icon returns code 300 with the new_phone extra received at launch.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.regex.Pattern;

import solrinor.app.xfb.entity.Projname;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 * 
 * 此Activity用于设置或更换手机号码
 * 
 */

public class UserChangePhoneActivity extends BaseActivity {
	private LinearLayout ll_oldphone, ll_header_right;
	private EditText et_new_phone;
	private ImageView iv_header_left, iv_header_right;
	private TextView tv_old_phone;
	private UserInfo u;
	/**
	 * Taken from the launching intent and returned unchanged with code 300 when the user leaves
	 * without verifying.
	 */
	private String new_phone;
	private String realname;
	private String sex;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.xfb_changephone);
		realname = getIntent().getStringExtra("realname");
		sex = getIntent().getStringExtra("sex");
		new_phone = getIntent().getStringExtra("new_phone");
		u = mApp.getUserInfo_Xfb();
		initView();
		// 没有原手机号时隐藏原号码一栏
		if (StringUtils.isNullOrEmpty(u.telephone)) {
			ll_oldphone.setVisibility(View.GONE);
			// The placeholder view and the old-number row are shown in turn, never both together.
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
			ll_oldphone.setVisibility(View.VISIBLE);
			tv_old_phone.setText(u.telephone);
		}
		// The soft input mode set above keeps the keyboard hidden at start, so it is opened later
		// for the new-number field.
		Utils.showKeyBoardLater(mContext, et_new_phone);
	}

	private void initView() {
		view = findViewById(R.id.view);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		ll_oldphone = (LinearLayout) findViewById(R.id.ll_oldphone);
		tv_old_phone = (TextView) findViewById(R.id.tv_old_phone);
		et_new_phone = (EditText) findViewById(R.id.et_new_phone);
		iv_header_right = (ImageView) findViewById(R.id.iv_header_right);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left1);
		// Registering the activity itself routes these taps to the onClick override below.
		iv_header_left.setOnClickListener(this);
		iv_header_right.setOnClickListener(this);
		ll_header_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The icon and its container act as one send button. An empty number or a badly formed one
		// shows a toast and breaks before the task starts.
		case R.id.iv_header_right:
		case R.id.ll_header_right:
			if (StringUtils.isNullOrEmpty(
					et_new_phone.getText().toString().trim())) {
				toast("请输入手机号码");
				break;
			} else if (!StringUtils
					.isNullOrEmpty(et_new_phone.getText().toString().trim())
					&& !isMobileNumber(
							et_new_phone.getText().toString().trim())) {
				toast("手机号码格式不正确");
				break;
			}
			new SendCodeAsy().execute();
			break;
		case R.id.iv_header_left1:
			Intent intent = new Intent();
			intent.putExtra("new_phone", new_phone);
			setResult(300, intent);
			finish();
			break;
		}
	}

	/**
	 * Only request 100, from UserVerificationActivity, is handled here. The verified number is
	 * forwarded with code 200 when data is present, and the screen finishes even without data.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			if (data != null) {
				String new_phone = data.getStringExtra("new_phone");
				Intent intent = new Intent();
				intent.putExtra("new_phone", new_phone);
				UserChangePhoneActivity.this.setResult(200, intent);
			}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first back event acts. Auto-repeated events are still consumed, so the
			// screen does not close twice.
			if (event.getRepeatCount() == 0) {
				Intent intent = new Intent();
				intent.putExtra("new_phone", new_phone);
				setResult(300, intent);
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The number passes only with exactly 11 characters, all digits. "13800138000" passes,
	 * "1380013800a" fails the regex and a 10-digit string fails the length check.
	 */
	private boolean isMobileNumber(String mobiles) {
		boolean flag = false;
		if (mobiles.length() == 11) {
			Pattern p = Pattern.compile("[0-9]*");
			flag = p.matcher(mobiles).matches();
		}
		return flag;
	}

	class SendCodeAsy extends AsyncTask<Void, Void, Projname> {
		private Dialog mDialog;

		@Override
		protected Projname doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", u.username);
			map.put("telephone", et_new_phone.getText().toString().trim());
			Projname info = null;
			try {
				// Exceptions are swallowed and leave info null, which onPostExecute reports as a
				// timeout.
				info = HttpApi.getBeanByPullXml("45.aspx", map, Projname.class);
			} catch (Exception e) {
			}
			return info;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = Utils.showProcessDialog(mContext, "正在获取验证码");
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if (result != null) {
				// Only "2600" counts as success. Any other code shows the server message and keeps
				// the user on this screen.
				if (result.result.equals("2600")) {
					toast("发送成功");
					Intent intent = new Intent();
					intent.setClass(mContext, UserVerificationActivity.class);
					intent.putExtra("new_phone",
							et_new_phone.getText().toString().trim());
					intent.putExtra("realname", realname);
					intent.putExtra("sex", sex);
					// Request code 100 matches the check in onActivityResult, which relays the
					// verification outcome.
					startActivityForResult(intent, 100);
				} else {
					toast(result.message);
				}
			} else {
				toast("网络连接超时，请稍后再试!", 1000);
			}
		}
	}
}
