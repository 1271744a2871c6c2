/*
 * Lets the user confirm the new phone number passed in the Intent with a verification code, then
 * saves that number to the user's profile on the server. On open it shows the number and starts a
 * 60-second resend countdown, driven by runnable on handler, which also changes how the resend
 * button looks. The header's right button starts IsRightCodeAyc to check the code. When the server
 * accepts the code, that task starts CommitPhoneAsy, which sends the profile with the new number.
 * On success the activity returns result 100 with new_phone. The countdown, the click handler and
 * the three tasks share time, u and new_phone, and every task callback that touches them runs on
 * the UI thread.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.Map;

import solrinor.app.xfb.entity.Projname;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 *    验证码页面 
 */
public class UserVerificationActivity extends BaseActivity{
	
	private TextView tv_new_phone;

	private EditText et_verification;

	private Button btn_again_send_time;

	/**
	 * Seconds left before a resend is allowed. runnable counts it down from 60, and the resend
	 * button starts SendCodeAsy only when it is 0.
	 */
	private int time = 60;

	private ImageView iv_header_left;

	private View iv_header_right;

	/**
	 * User record held by the application; CommitPhoneAsy writes the confirmed number back into
	 * its telephone field.
	 */
	private UserInfo u;

	private String new_phone;

	/**
	 * Created while the activity is built on the UI thread, so runnable runs on that thread and
	 * may update the button.
	 */
	private Handler handler=new Handler();

	private String realname;

	private String sex;

	private View header_bar;
	
	/**
	 * Height above the visible content, refreshed in onWindowFocusChanged and used by showToast to
	 * place its toast below the header.
	 */
	private int statusbarHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.xfb_verification);
		u = mApp.getUserInfo_Xfb();
		// The number to verify and the realname and sex values come from the caller;
		// CommitPhoneAsy sends them to the server unchanged.
		new_phone = getIntent().getStringExtra("new_phone");
		realname=getIntent().getStringExtra("realname");
		sex= getIntent().getStringExtra("sex");
		initView();
		tv_new_phone.setText(new_phone);
		Utils.showKeyBoardLater(mContext, et_verification);
		btn_again_send_time.setText(time+"秒后重新发送");
		// The first tick runs one second after 60 is shown, so the label then steps through 59, 58
		// and on down to 0.
		handler.postDelayed(runnable, 1000);
	}
	
	private void initView() {
		header_bar = findViewById(R.id.header_bar);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		iv_header_right=findViewById(R.id.iv_header_right);
		tv_new_phone = (TextView) findViewById(R.id.tv_new_phone);
		et_verification = (EditText)findViewById(R.id.et_verification);
		btn_again_send_time = (Button)findViewById(R.id.btn_again_send_time);
		
		btn_again_send_time.setOnClickListener(this);
		iv_header_left.setOnClickListener(this);
		iv_header_right.setOnClickListener(this);
		
	}

	/**
	 * Countdown tick. Trace: with time 1 the else branch shows 0 and posts once more; the next
	 * tick sees 0, shows the resend label with the active background and stops posting, so a full
	 * run takes about 61 one-second ticks.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
					if (time == 0) {
						handler.removeCallbacks(this);
						btn_again_send_time.setText("重新发送");
						btn_again_send_time.setTextColor(Color.WHITE);
						btn_again_send_time.setBackgroundResource(R.drawable.xfb_againsend_bg);
					}else {
						btn_again_send_time.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
						btn_again_send_time.setTextColor(0xff999999);
						btn_again_send_time.setText(--time + "秒后重新发送");
						handler.postDelayed(this, 1000);
					}
				}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_header_left:
			finish();
			setResult(100);
			break;
		case R.id.iv_header_right:
			// Verification starts only when the entered number differs from the stored one and the
			// code field is not empty.
			if(!u.telephone.equals(new_phone)){
				if (!StringUtils.isNullOrEmpty(et_verification.getText().toString())) {
					new IsRightCodeAyc().execute();
				} else {
					toast("请填写验证码！");
				}
			}
			
			break;
		case R.id.btn_again_send_time:
			// Presses during the countdown do nothing, because time reaches 0 only once runnable
			// has stopped itself.
			if(time==0){
				new SendCodeAsy().execute();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// rect.top of the visible display frame is the space used above the content; it is read
		// here because window focus arrives after layout.
		statusbarHeight = rect.top;
	}
	
	/**
	 * Posts the profile with the new telephone to the endpoint passed as params[0], which
	 * IsRightCodeAyc chooses.
	 */
	class CommitPhoneAsy extends AsyncTask<String, Void, Projname>{

		@Override
		protected Projname doInBackground(String... params) {
			HashMap<String, String> maps = new HashMap<String,String>();
			maps.put("username", u.username);
			maps.put("userid", u.userid);
			maps.put("realname", realname);
			maps.put("telephone", new_phone);
			maps.put("city", u.city);
			// Only the two listed values map to a sex parameter ("1" or "0"); any other non-empty
			// value leaves the key out of the request.
			if (!StringUtils.isNullOrEmpty(sex)) {
				if ("男".equals(sex)) {
					maps.put("sex", "1");
				} else if ("女".equals(sex)) {
					maps.put("sex", "0");
				}
			}
			Projname projname = null;
			try {
				// Any exception leaves projname null, which onPostExecute reports as a connection
				// timeout.
				projname = HttpApi.getBeanByPullXml(params[0], maps, Projname.class);
			} catch (Exception e) {
			}
			return projname;
		}
		
		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			if(result!=null){
				// Either code counts as success: the number is stored in u, result 100 carries
				// new_phone back to the caller, and the activity closes.
				if(result.result.equals("2700")||result.result.equals("3400")){
					u.telephone=new_phone;
					showToast("成功");
					Intent intent = new Intent();
					intent.putExtra("new_phone", new_phone);
					setResult(100,intent);
					finish();
				}else{
					toast(result.message);
				}
			}else{
				toast("网络连接超时，请稍后再试!", 1000);
			}
		}
	}
	
	/**
	 * Checks the entered code for the new number with the server. If the user dismisses the
	 * progress dialog, the task is cancelled, and AsyncTask then calls onCancelled instead of
	 * onPostExecute.
	 */
	class IsRightCodeAyc extends AsyncTask<String, Void, Projname>{
		
		private Dialog mProcessDialog;

		@Override
		protected Projname doInBackground(String... params) {
			Map<String,String> maps = new HashMap<String, String>();
			// The code is trimmed, so stray spaces typed around it are not sent.
			maps.put("valcode", et_verification.getText().toString().trim());
			maps.put("userid", u.userid);
			maps.put("username", u.username);
			maps.put("telephone", new_phone);
			Projname projname =null;
			try {
				projname = HttpApi.getBeanByPullXml("49.aspx", maps, Projname.class);
			} catch (Exception e) {
			}
			return projname;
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
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			if (mProcessDialog!=null&&(UserVerificationActivity.this != null)&&!(isFinishing())) {
				mProcessDialog.dismiss();
			}
			if(result!=null){
				// Only 2800 means the code was accepted. An isXfbUser of "1" picks 40.aspx; any
				// other value, including null, picks 43.aspx.
				if(result.result.equals("2800")){
					if(!StringUtils.isNullOrEmpty(u.isXfbUser) && "1".equals(u.isXfbUser)){//新房帮客户
						new CommitPhoneAsy().execute("40.aspx");
					}else{
						new CommitPhoneAsy().execute("43.aspx");
					}
				}else{
					toast(result.message,1000);
				}
			}else{
				toast("网络连接超时，请稍后再试!", 1000);
			}
		}
	}
	
	/**
	 * 重新发送验证码
	 */
	class SendCodeAsy extends AsyncTask<Void, Void, Projname>{
		
		/**
		 * Progress dialog shown while the resend request runs; dismissing it cancels the task.
		 */
		private Dialog mDialog;
		
		@Override
		protected Projname doInBackground(Void... params) {
			HashMap<String, String> maps = new HashMap<String,String>();
			maps.put("username", u.username);
			maps.put("telephone", new_phone);
			Projname projname =null;
			try {
				projname = HttpApi.getBeanByPullXml("45.aspx", maps, Projname.class);
			} catch (Exception e) {
			}
			return projname;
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
			if(result!=null){
				// On 2600 the countdown starts again as in onCreate: time goes back to 60, the
				// button turns grey and runnable is posted again.
				if(result.result.equals("2600")){
					toast("发送成功");
					btn_again_send_time.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
					btn_again_send_time.setTextColor(0xff999999);
					time=60;
					btn_again_send_time.setText(60 + "秒后重新发送");
					handler.postDelayed(runnable, 1000);
				}else{
					toast(result.message);
				}
			}else{
				toast("网络连接超时，请稍后再试!", 1000);
			}
		}
	}
	
	/**
	 * Shows a custom toast at top center. Its y offset is header height + statusbarHeight + 45
	 * pixels; for example, a 96-pixel header and a 48-pixel status bar give 189. The view inflated
	 * from xfb_toast_view is wrapped in a new LinearLayout.
	 */
	private void showToast(String msg) {
		Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0, header_bar.getHeight() + statusbarHeight + 45);
		LinearLayout layout = new LinearLayout(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.xfb_toast_view, null);
		TextView tv_name_success = (TextView) view.findViewById(R.id.tv_name_success);
		tv_name_success.setText(msg);
		layout.addView(view);
		toast.setView(layout);
		toast.show();
	}
}
