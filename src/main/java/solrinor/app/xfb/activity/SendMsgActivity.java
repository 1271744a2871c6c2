/*
 * Sends the typed text as SMS to one or more numbers, with the phone field prefilled from the
 * "phone" extra. Both the send button and header mode 1 call submit. submit validates the fields,
 * splits the numbers on semicolons and sends on a background thread. The screen then closes
 * without waiting for the sends.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.utils.Utils;

/**
 * 发送短信
 */
public class SendMsgActivity extends BaseActivity {
	Button btn_sub;
	EditText et_phone,et_content;
	String phone;
	String content ;
	int total = 140;
	int sum = 0 ;
	SmsManager smsManager ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setView(R.layout.xfb_sendmsg, 1);
		setTitle("返回", "发送短信", "发送", "");
		smsManager = SmsManager.getDefault();
		initViews();
		initData();
	}
	
	private void initData() {
		Intent intent = this.getIntent();
		phone = intent.getStringExtra("phone");
		// Stored but never shown in et_content, and submit overwrites it with the typed text.
		content = intent.getStringExtra("content");
		et_phone.setText(phone);
	}

	private void initViews() {
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_content = (EditText)findViewById(R.id.et_content);
		btn_sub = (Button)findViewById(R.id.btn_sub);
		btn_sub.setOnClickListener(onClicker);
	}

	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sub:
				submit();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// Header mode 0 closes the screen, and mode 1 sends like the button does.
		if (mode == 0)
			finish();
		if (mode == 1) {
			submit();
		}
	}

	private void submit() {
		content = et_content.getText().toString().trim();
		// Length after trimming, so text made only of spaces counts as empty.
		sum =content.length();
		phone = et_phone.getText().toString();
		
		// Numbers are kept in the phones field so the background thread can read them. For
		// example, "a;b" gives two recipients.
		if (phone !=null&&!phone.equals("")) {
			// 多个号码以分号分隔
			phones = phone.split(";");
			if (sum <= 0)
				Utils.toast(mContext, "请输入短信内容");
			else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < phones.length; i++) {
							// Text over 70 characters is split by divideMessage, and each part is
							// sent as a separate message to the same number.
							if(content.length()>70){
								List<String> contents = smsManager.divideMessage(content);
								for (String sms:contents) {
									smsManager.sendTextMessage(phones[i], null, sms, null, null);
								}
								
							}else{
								smsManager.sendTextMessage(phones[i], null, content, null, null);
							}
						}
					}
				}).start();
				// Runs right after the thread starts. No delivery or sent intents are passed, so
				// the success toast does not reflect the outcome of the sends.
				et_content.setText("");
				toast("发送成功");
				finish();
			}
		} else {
			Utils.toast(mContext, "请输入手机号码");
		}
	}

	String phones[];
}
