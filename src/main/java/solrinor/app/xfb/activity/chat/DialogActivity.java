/*
 * Modal notice that always leads back to the login screen. The message is the "alerttext" extra,
 * or a default notice that another device has logged in. The OK button and Back both call toLogin.
 * toLogin passes "isfromChatExit" on when present and starts LoginActivity in a cleared task, so
 * no earlier page remains underneath.
 */
package solrinor.app.xfb.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.activity.LoginActivity;
import solrinor.app.xfb.utils.StringUtils;

/**
 * 帐号被踢出时的提示框。"alerttext" 为要显示的文字；ChatService 传 "isfromChatExit"(用户名)时
 * 显示"被其它终端登陆"。点确定(或返回)清掉所有页面回到登录页。
 */
public class DialogActivity extends BaseActivity {

	private String isfromChatExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_dialog_activity, 0);
		// A touch outside the dialog does not close it, so the only exits run through toLogin.
		setFinishOnTouchOutside(false);
		TextView tv_dialog_message = (TextView) findViewById(R.id.tv_dialog_message);
		Button btn_dialog_ok = (Button) findViewById(R.id.btn_dialog_ok);
		String alerttext = getIntent().getStringExtra("alerttext");
		isfromChatExit = getIntent().getStringExtra("isfromChatExit");
		if (!StringUtils.isNullOrEmpty(alerttext)) {
			tv_dialog_message.setText(alerttext);
		} else {
			tv_dialog_message.setText("当前帐号被其它终端登陆，这个设备将无法收到新的消息通知，如非本人操作请联系客服");
		}
		btn_dialog_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_dialog_ok) {
			toLogin();
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so Back cannot just dismiss the notice and return to
		// the old page.
		toLogin();
	}

	private void toLogin() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		if (isfromChatExit != null) {
			intent.putExtra("isfromChatExit", isfromChatExit);
		}
		// CLEAR_TASK works only together with NEW_TASK; together they finish every existing
		// activity of the task before login opens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
