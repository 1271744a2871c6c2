/*
 * Runs a real-name verification screen in three network steps: request an SMS code for the
 * account's phone, check the typed code, then submit the name and ID number. Each step is an
 * AsyncTask that sends a map of parameters to a numbered .aspx endpoint through
 * HttpApi.getBeanByPullXml, and a null bean stands for any failure. The code check starts the
 * identity submission only when the server answers "true". On success the screen refreshes the
 * stored wallet info and closes; on failure it opens a failure screen. A Runnable on the shared
 * handler counts down the resend button using the time field.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrinor.app.xfb.entity.Certification;
import solrinor.app.xfb.entity.MyWalletInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 * 名称：实名认证页面
 * Title：CertificationActivity
 */
public class CertificationActivity extends BaseActivity {

	private TextView tv_account,tv_mobile;
	private EditText et_username,et_userID,et_confirmID,et_code;
	private Button bt_send_code,bt_submit;
	private UserInfo user;
	/**
	 * Created during field initialization on the UI thread, so the countdown runnable posted here
	 * updates the button on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Seconds left before a resend is allowed; reset to 60 on each accepted send click and
	 * decremented by the runnable.
	 */
	private int time=60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setView(R.layout.xfb_namecertification, 1);
		setTitle("返回", "实名认证","");
		user = mApp.getUserInfo_Xfb();
		initView();
		registerListener();
		
		// Prefills the form from extras RName, RID01 and RID02 when they are non-empty, so a
		// caller can reopen the screen with earlier input.
		if (getIntent()!=null) {
			if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("RName"))) {
				et_username .setText(getIntent().getStringExtra("RName"));
			}
			if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("RID01"))) {
				et_userID .setText(getIntent().getStringExtra("RID01"));
			}
			if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("RID02"))) {
				et_confirmID .setText(getIntent().getStringExtra("RID02"));
			}
		}
	}
	private void initView(){
		tv_account =(TextView) findViewById(R.id.tv_account);
		et_username =(EditText) findViewById(R.id.et_username);
		et_userID =(EditText) findViewById(R.id.et_userID);
		et_confirmID =(EditText) findViewById(R.id.et_confirmID);
		tv_mobile =(TextView) findViewById(R.id.tv_mobile);
		et_code =(EditText) findViewById(R.id.et_code);
		bt_send_code =(Button) findViewById(R.id.bt_send_code);
		bt_submit =(Button) findViewById(R.id.bt_submit);
		// Requires user to be non-null, since the account name and phone come straight from the
		// stored user info.
		tv_account.setText(user.username);
		tv_mobile.setText(user.telephone);
		
	}
	private void registerListener(){
		bt_send_code.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
	}
	



@Override
public void onClick(View v) {
	super.onClick(v);
	switch (v.getId()) {
	case R.id.bt_submit:
		// Checks run in order and stop at the first failure: name present, name is 2 to 6
		// characters in the U+4E00 to U+9FA5 range (Latin letters fail), ID present and well
		// formed, confirmation present and equal to the ID, code present.
		if (StringUtils.isNullOrEmpty(et_username.getText().toString())) {
			toast("请输入姓名");
			return;
		} else if (!et_username.getText().toString().matches("^[\u4e00-\u9fa5]{2,6}$")) {
			toast("请您输入正确的名字");
			return;
		} else if (StringUtils.isNullOrEmpty(et_userID.getText().toString())) {
			toast("请输入身份证号");
			return;
		} else if (!et_userID.getText().toString().matches("^([1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X))|([1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3})$")) {
			toast("身份证号码格式不正确");
			return;
		} else if (StringUtils.isNullOrEmpty(et_confirmID.getText().toString())) {
			toast("请输入身份证号");
			return;
		
		} else if (!et_confirmID.getText().toString().equals(et_userID.getText().toString())) {
			toast("请输入身份证号");
			return;
		
		} else if (StringUtils.isNullOrEmpty(et_code.getText().toString())) {
			toast("请输入验证码");
			return;
		}
		// Only the code check starts here; the real-name submission waits until the server accepts
		// the code.
		new isRightCode().execute();
		break;
	case R.id.bt_send_code:
		// Acts only when the button shows its initial or resend label, so clicks during the
		// countdown do nothing.
		if (bt_send_code.getText().toString().equals("获取验证码")||bt_send_code.getText().toString().equals("重新发送")){
			time=60;
			String toString = tv_mobile.getText().toString().trim();
			if(!StringUtils.isNullOrEmpty(toString)){
				if(isMobileNumber(toString)){
					new AcquireCode().execute();
				}else{
					toast("输入手机号码格式不对，请重新填写...!", 5000);
				}
			}else{
				toast("手机号码不能为空!", 5000);
			}
		}
		break;
	}
}
	//校验手机号码格式
	private boolean isMobileNumber(String mobiles) {
		boolean flag = false;
		// Needs exactly 11 characters, all digits: "13800000000" passes, "1380000000a" fails the
		// pattern, and a 10-digit number fails before the pattern is tried.
		if(mobiles.length() == 11){//限制手机号码为11位数字
			String str = "[0-9]*";
			Pattern p = Pattern.compile(str);
			Matcher m = p.matcher(mobiles);
			if(!m.matches()){
				flag = false;
			}else{
				flag = true;
			}
		}
		return flag;
	}
	
	class AcquireCode extends AsyncTask<Void, Void, Certification>{
		private Dialog mDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown only while the activity is not finishing, and mDialog stays null
			// otherwise, which the dismiss check in onPostExecute relies on.
			if (CertificationActivity.this != null && !CertificationActivity.this.isFinishing()) {
				mDialog = Utils.showProcessDialog(mContext, "正在获取验证码...");
			}
		}

		@Override
		protected Certification doInBackground(Void... params) {
			Certification certification = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("PassportID", user.userid);
			map.put("MobilePhone", tv_mobile.getText().toString().trim());
			try{
				// Any exception is dropped and leaves the result null, which onPostExecute reports
				// as a network problem.
				certification = HttpApi.getBeanByPullXml(288+".aspx", map, Certification.class);
			}catch(Exception e){
			}
			return certification;
		}
		
		@Override
		protected void onPostExecute(Certification result) {
			super.onPostExecute(result);
			if (mDialog != null && CertificationActivity.this !=null && !(CertificationActivity.this.isFinishing())) {
				mDialog.dismiss();
			}
			if(result == null){
				toast("尚未连接网络，请确认网络连接!", 5000);
			}else if(!StringUtils.isNullOrEmpty(result.Content) && result.Content.equals("success")){
				toast("获取验证码成功");
				bt_send_code.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
				bt_send_code.setTextColor(0xff999999);
				bt_send_code.setText("60秒后重新发送");
				handler.postDelayed(runnable, 1000);
			}else{
				toast(result.Message, 5000);
			}
		}

	}
	class CertificationAsy extends AsyncTask<Void, Void, Certification>{

		private Dialog mDialog;
		@Override
		protected void onPreExecute() {
			if (CertificationActivity.this !=null && !(CertificationActivity.this.isFinishing())) {
				mDialog = Utils.showProcessDialog(mContext, "正在提交...");
			}
			super.onPreExecute();
		}
		@Override
		protected Certification doInBackground(Void... arg0) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("PassportID", user.userid);
			map.put("RealName", et_username.getText().toString());
			map.put("IdCardNumber", et_userID.getText().toString());
			map.put("Source", "APP");
			// A null city is sent as an empty string instead of leaving the parameter out.
			map.put("CityName", user.city == null ? "" : user.city.trim());
			map.put("Title", "新房帮");
			Certification certification =null;
			try {
				certification = HttpApi.getBeanByPullXml(273+".aspx", map, Certification.class);
			} catch (Exception e) {
			}
			return certification;
		}
		@Override
		protected void onPostExecute(Certification result) {
			super.onPostExecute(result);
			if (mDialog != null && CertificationActivity.this !=null && !(CertificationActivity.this.isFinishing())) {
				mDialog.dismiss();
			}
			if (result!=null) {
				// VerifyFlag "true" means verified and "false" means rejected. Any other value, or
				// a missing flag, keeps the user on this screen and shows the server Message.
				if (!StringUtils.isNullOrEmpty(result.VerifyFlag)&&"true".equals(result.VerifyFlag)) {
					//认证成功
					Intent in=new Intent(mContext, CertificationSuccessActivity.class);
					in.putExtra("Name", et_username.getText().toString());
					in.putExtra("ID", et_userID.getText().toString());
					startActivityForAnima(in);
					// Refreshes wallet data in the background just before this activity finishes.
					new GetMoneyLoanAsy().execute();
					finish();
				}	else if (!StringUtils.isNullOrEmpty(result.VerifyFlag)&&"false".equals(result.VerifyFlag)) {
					//认证不成功
					Intent in=new Intent(mContext, CertificationFailActivity.class);
					in.putExtra("Name", et_username.getText().toString());
					in.putExtra("ID01", et_userID.getText().toString());
					in.putExtra("ID02", et_confirmID.getText().toString());
					// Forwards the server's count of remaining attempts to the failure screen.
					in.putExtra("Counter", result.Counter);//还可以认证几次
					startActivityForAnima(in);
					finish();
				}else{
					toast(result.Message);
				}
				
			}
			// 服务器连接异常
			else {
				toast("网络连接异常,请稍后重新提交...");
			}
		}
		
	}
	
	
	/**
	 * 名称：获取钱包信息
	 * Title：GetMoneyLoanAsy
	 */

	class GetMoneyLoanAsy extends AsyncTask<Void, Void, MyWalletInfo> {

		@Override
		protected MyWalletInfo doInBackground(Void... params) {
			MyWalletInfo couponInfo = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("PassportID", mApp.getUserInfo_Xfb().userid);
				couponInfo = HttpApi.getBeanByPullXml(272+".aspx", map, MyWalletInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return couponInfo;
		}
		@Override
		protected void onPostExecute(MyWalletInfo result) {
			// Overwrites the stored wallet info only when the fetch succeeded, so a failed request
			// keeps the previous value.
			if (result!=null) {
				mApp.setMyWalletInfo(result);
			}
			super.onPostExecute(result);
		}
	}
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			// Each tick runs one second after the last and predecrements time: at 60 it shows 59,
			// and the 60th tick shows 0. The 61st tick finds 0, restores the resend label and
			// colors, and stops rescheduling.
			if (time==0) {
				handler.removeCallbacks(this);
				bt_send_code.setText("重新发送");
				bt_send_code.setTextColor(Color.WHITE);
				bt_send_code.setBackgroundResource(R.drawable.xfb_againsend_bg);
			}else{
				bt_send_code.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
				bt_send_code.setTextColor(0xffcbcbcb);
				bt_send_code.setText(String.valueOf(--time)+"秒后重新发送");
				handler.postDelayed(this, 1000);
			}
			
		}
	};
	class isRightCode extends AsyncTask<Void, Void, Certification>{
		
		
		@Override
		protected Certification doInBackground(Void... params) {
			Certification certification = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("PassportID", user.userid);
			map.put("Code", et_code.getText().toString().trim());
			map.put("MobilePhone", tv_mobile.getText().toString().trim());
			try{
				// Sends the trimmed code with the same phone used when the code was requested.
				// This task shows no progress dialog.
				certification = HttpApi.getBeanByPullXml(289+".aspx", map, Certification.class);
			}catch(Exception e){
			}
			return certification;
		}
		
		@Override
		protected void onPostExecute(Certification result) {
			super.onPostExecute(result);
			if(result == null){
				toast("尚未连接网络，请确认网络连接!", 5000);
			}else if(!StringUtils.isNullOrEmpty(result.Content) && "true".equals(result.Content)){
				new CertificationAsy().execute();
			}else{
				toast(result.Message);
			}
		}

	}
}
