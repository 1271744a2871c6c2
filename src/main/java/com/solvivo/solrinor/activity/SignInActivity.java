/*
 * Runs the daily sign-in screen: on each resume it fetches the user's sign-in info and sign-in
 * status from the server. The user picks a mood in a gallery and taps the button to submit the
 * sign-in with that mood. Background work runs in AsyncTask subclasses whose onPostExecute updates
 * the shared views and flags on the UI thread. isSignState tells the status refresh whether it
 * follows a sign-in, and isfirstgetstatus decides whether loading shows a progress dialog. A
 * per-user reminder toggle is kept through ShareUtils, and Timers hide or restore text after a
 * delay, posting back to the UI thread before touching views.
 */
package com.solvivo.solrinor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.app.activity.adapter.ImageAdapter;
import com.solvivo.app.entity.ApproveProjname;
import com.solvivo.app.entity.SignInfo;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.GalleryFlow;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 签到页面
 */
public class SignInActivity extends BaseActivity {
	private TextView tv_score, tv_people, tv_notice_tishi, tv_goto_attest,tv_expression;
	private ImageButton ib_notcie;
	public static Button btn_signin;
	private LinearLayout ll_all;
	private ImageView imageView1,iv_expression;
	private GalleryFlow galleryFlow;
	/**
	 * Drawables shown by the mood gallery; an index into this array is the same index used in
	 * emotions and in the stored mood read by setEmotion, so the two arrays must keep the same
	 * length and order.
	 */
	public static int[] images = { R.drawable.sad, R.drawable.born,
		R.drawable.depress, R.drawable.happy, R.drawable.suprise };
	/**
	 * Mood values sent to the server, parallel to images; index 2 gives "unhappy", which is also
	 * the starting emotion_position.
	 */
	public static String[] emotions = { "sad","bored", "unhappy", "happy","surprised"};
	/**
	 * Mirrors the stored reminder preference: true unless the stored value is "0".
	 */
	private boolean notice = true;
	HashMap<String, String> map_time = new HashMap<String, String>();
	HashMap<String, String> map_signed = new HashMap<String, String>();
	UserInfo userinfo;
	ShareUtils share = new ShareUtils(this);
	/**
	 * Set true just before the status refresh that follows a successful sign-in, so
	 * FristInSignInAsy takes its post-sign-in branch; that task resets it to false when it
	 * finishes.
	 */
	private boolean isSignState = false;
	private String approve_house;
	private boolean iszygw = true;
	/**
	 * Index of the chosen mood into images and emotions; the gallery listeners always reduce the
	 * position modulo images.length, so it stays within 0 to 4.
	 */
	public int emotion_position = 2;
	/**
	 * Hint text from the last status response, put back into tv_score by the handler after the
	 * sign-in score has been shown for a while.
	 */
	public String indexText;
	public boolean isOk;
	Dialog dialog;
	Timer timer;
	/**
	 * Pending task that hides the reminder hint; it is replaced on each toggle because a TimerTask
	 * that has been scheduled or cancelled cannot be scheduled again.
	 */
	MytimerTask mytimerTask = new MytimerTask();
	/**
	 * While true, GetSignInfoAsy shows a loading dialog; a successful sign-in clears it so later
	 * refreshes run without one.
	 */
	private boolean isfirstgetstatus = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userinfo = mApp.getUserInfo();
		// The intent extra takes precedence; the app-wide value is the fallback when the extra is
		// missing or empty.
		approve_house = getIntent().getStringExtra("approve_house");
		if (StringUtils.isNullOrEmpty(approve_house)) {
			approve_house = mApp.getApprove_house();

		}
		setView(R.layout.signin, 1);
		setTitle("返回", "签到", "");
		Analytics.showPageView("新房帮app-2.4.0-签到页");
		initView();
		registerListener();
		// iszygw is true only when a user exists and isApproved is exactly "Y"; a null user or any
		// other value gives false, which initData uses to show the attestation link.
		if (userinfo != null && !StringUtils.isNullOrEmpty(userinfo.isApproved)
				&& userinfo.isApproved.equals("Y")) {
			iszygw = true;
		} else {
			iszygw = false;

		}
		initData();
	}

	private void registerListener() {
		btn_signin.setOnClickListener(onClick);
		ib_notcie.setOnClickListener(onClick);
		tv_goto_attest.setOnClickListener(onClick);
	}

	@Override
	protected void onResume() {
		if (!mApp.isLogined()) {
			Intent intent = new Intent(mContext,
					LoginActivity.class);
			intent.putExtra("date", "2");
			if(mApp.getUserInfo()!=null){
				intent.putExtra("username", mApp.getUserInfo().username);
			}
			startActivity(intent);
			finish();
		}
		// Each resume reloads both the sign-in info and the sign-in status; both tasks read
		// userinfo.userid.
		new GetSignInfoAsy().execute();
		new FristInSignInAsy().execute();
		super.onResume();
	}

	private void initView() {
		
		tv_people = (TextView) findViewById(R.id.tv_people);
		tv_score = (TextView) findViewById(R.id.tv_score);
		ib_notcie = (ImageButton) findViewById(R.id.ib_notice);
		tv_notice_tishi = (TextView) findViewById(R.id.tv_notice_tishi);
		tv_goto_attest = (TextView) findViewById(R.id.tv_goto_attest);
		btn_signin = (Button) findViewById(R.id.btn_signin);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
        imageView1 = (ImageView)findViewById(R.id.imageView1);
        iv_expression=(ImageView)findViewById(R.id.iv_expression);
        tv_expression=(TextView)findViewById(R.id.tv_expression);
		ImageAdapter adapter = new ImageAdapter(SignInActivity.this, images);
		galleryFlow = (GalleryFlow) findViewById(R.id.Gallery01);
		galleryFlow.setAdapter(adapter);
		// Starts at the adapter's middle position; the listeners reduce any position modulo
		// images.length, e.g. position 7 maps to 7 % 5 = 2.
		galleryFlow.setSelection(adapter.getCount() / 2);
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				emotion_position = position % images.length;

			}
		});
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				emotion_position = position % images.length;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	private void initData() {

		// The value is read under the key "notice" plus the user id; only "0" means the reminder
		// is off, so a missing value counts as on.
		if (userinfo != null
				&& share.getStringForShare("notice" + userinfo.userid, userinfo.userid) != null
				&& share.getStringForShare("notice" + userinfo.userid,
						userinfo.userid).equals("0")) {
			ib_notcie.setBackgroundResource(R.drawable.iv_close_notice);
			tv_notice_tishi.setText("已关闭签到提醒");
			notice = false;
		} else {
			ib_notcie.setBackgroundResource(R.drawable.iv_open_notice);
			tv_notice_tishi.setText("已开启签到提醒");
			notice = true;
		}
		if (iszygw) {
			tv_goto_attest.setVisibility(View.GONE);
			tv_people.setText("每天签到一次可获50积分！");
		} else {
			tv_goto_attest.setVisibility(View.VISIBLE);
			tv_people.setText("认证为置业顾问后，每天签到一次可获50积分！");

		}

	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_signin:
				Analytics.trackEvent("新房帮app-2.4.0-签到", "点击", "立即签到");
				new SignInAsy().execute();
				break;
			case R.id.ib_notice:
				Analytics.trackEvent("新房帮app-2.4.0-签到", "点击", "提醒我");
				tv_notice_tishi.setVisibility(View.VISIBLE);
				if (notice) {
					ib_notcie.setBackgroundResource(R.drawable.iv_close_notice);
					share.setStringForShare("notice" + userinfo.userid,
							userinfo.userid, "0");
					tv_notice_tishi.setText("已关闭签到提醒");
					notice = false;
				} else {
					ib_notcie.setBackgroundResource(R.drawable.iv_open_notice);
					share.setStringForShare("notice" + userinfo.userid,
							userinfo.userid, "1");
					tv_notice_tishi.setText("已开启签到提醒");
					notice = true;
				}
				// A new Timer is made on every toggle, and the old task is cancelled and replaced,
				// so a quick second tap restarts the 3000 ms countdown instead of scheduling the
				// same task twice, which Timer rejects.
				timer = new Timer();
				if (mytimerTask != null) {
					mytimerTask.cancel();
					mytimerTask = new MytimerTask();
				}
				timer.schedule(mytimerTask, 3000);
				break;
			case R.id.tv_goto_attest:
				Intent intent = new Intent(mContext,
						AttestStatusActivity.class);
				startActivityForAnima(intent);
				break;
			}
		}
	};

	class MytimerTask extends TimerTask {
		@Override
		public void run() {
			// Timer runs on its own thread, so the view change is posted to the UI thread; the
			// timer is cancelled there so its thread ends after this one-shot task.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					UtilsLog.e("timer", "timer....");
					tv_notice_tishi.setVisibility(View.GONE);
					timer.cancel();
				}
			});

		}

	}

	class SignInAsy extends
			AsyncTask<Void, Void, com.solvivo.app.entity.Result> {

		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在签到...");
			super.onPreExecute();
		}

		@Override
		protected com.solvivo.app.entity.Result doInBackground(Void... arg0) {
			com.solvivo.app.entity.Result result = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", userinfo.userid);
			// The mood sent is emotions[emotion_position], the same index saved locally on
			// success.
			map.put("emotion", emotions[emotion_position]);

			try {
				// A failed request is logged and yields null, after which onPostExecute only
				// dismisses the dialog.
				result = HttpApi
						.getBeanByPullXml("66.aspx", map,
								com.solvivo.app.entity.Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(com.solvivo.app.entity.Result result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				// 4100 is the success code here; any other code shows the server message and
				// disables the button.
				if (result.result.equals("4100")) {
					mApp.getSettingManager().setEmotion(emotion_position, userinfo.userid);
					setEmotion();
					isfirstgetstatus = false;
					if(iszygw) {
						Utils.showToast(mContext,"签到成功!\n已获得50积分!");
					} else {
						Utils.showToast(mContext,"签到成功!");
					}
					share.setStringForShare("signintime" + userinfo.userid,
							userinfo.userid,
							getCurrentDate("yyyy-MM-dd HH:mm:ss"));
					// Set before the status refresh below so that refresh takes its post-sign-in
					// branch.
					isSignState = true;
					new FristInSignInAsy().execute();
					new GetSignInfoAsy().execute();
					final long startTime = System.currentTimeMillis();
					// tv_score shows the returned token until the timer below puts indexText back.
					tv_score.setText(result.token);
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Date date = new Date(startTime);
							Date date1 = new Date(System.currentTimeMillis());
							// Compares only the seconds fields of the two times: it fires once the
							// difference passes 10, or when the current seconds value is lower
							// because the minute rolled over; e.g. started at :20, it fires at
							// :31, and started at :55, it fires at :00 of the next minute since 0
							// < 55.
							if (date1.getSeconds() - date.getSeconds() > 10
									|| date1.getSeconds() < date.getSeconds()) {
								// sendMsg hands the update to the UI-thread handler because this
								// runs on the timer's thread.
								sendMsg(0, "");
								timer.cancel();
							}

						}
					}, 0, 1000);

				} else {
					tv_score.setText(result.message);
					btn_signin.setEnabled(false);
				}

			}
		}
	}

	class GetApproveHouseAsy extends
			AsyncTask<Void, Void, ApproveProjname> {

		@Override
		protected void onPreExecute() {
			// Uses the activity-level dialog field, which FristInSignInAsy dismisses if it is
			// still showing.
			dialog = Utils.showProcessDialog(mContext, "请稍候...");
			super.onPreExecute();
		}

		@Override
		protected ApproveProjname doInBackground(Void... params) {
			ApproveProjname aProjname = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("newcode", approve_house);
			try {
				aProjname = HttpApi.getBeanByPullXml("70.aspx", map,
						ApproveProjname.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return aProjname;
		}

		@Override
		protected void onPostExecute(ApproveProjname result) {
			super.onPostExecute(result);
			if (result != null) {

				// Any code but 4500, including a missing one, closes the screen with the server
				// message.
				if (result.result == null
						|| !result.result.equals("4500")) {
					finish();
					toast(result.message);
				}
			} else {
				toast("获取认证楼盘失败");
				if (!Utils.isNetworkAvailable(mContext)) {
					toast("网络不可用，请检查网络再签到");
				} else {
					toast("获取信息失败不能签到");
				}
				finish();
			}
		}
	}

	class GetSignInfoAsy extends
			AsyncTask<Void, Void, SignInfo> {

		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			if(isfirstgetstatus){
				dialog = Utils.showProcessDialog(mContext, "正在加载数据...");
			}
			super.onPreExecute();
		}

		
		@Override
		protected SignInfo doInBackground(Void... params) {
			SignInfo sinfo = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("newcode", approve_house);
			map.put("userid", userinfo.userid);
			try {
				
				sinfo = HttpApi.getBeanByPullXml("67.aspx", map,
						SignInfo.class);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sinfo;
		}

		@Override
		protected void onPostExecute(SignInfo result) {
			super.onPostExecute(result);
			if(isfirstgetstatus) {
				dialog.dismiss();
			}
			ll_all.setVisibility(View.VISIBLE);
			// Any code other than 4200 closes the screen; a null result shows a network or a
			// general message, chosen by network availability, before closing.
			if (result != null) {

				if (!result.result.equals("4200")) {
					toast("获取信息失败不能签到");
					finish();
				}
			} else {

				if (!Utils.isNetworkAvailable(mContext)) {
					toast("网络不可用，请检查网络再签到");
				} else {
					toast("获取信息失败不能签到");
				}
				finish();
			}
		}
	}

	class FristInSignInAsy extends
			AsyncTask<Void, Void, com.solvivo.app.entity.Result> {

		@SuppressWarnings("static-access")
		@Override
		protected com.solvivo.app.entity.Result doInBackground(Void... arg0) {
			com.solvivo.app.entity.Result sinfo = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", userinfo.userid);
			try {

				sinfo = HttpApi.getBeanByPullXml("79.aspx", map,
						com.solvivo.app.entity.Result.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return sinfo;
		}

		@Override
		protected void onPostExecute(com.solvivo.app.entity.Result result) {
			super.onPostExecute(result);
			// Dismisses the activity-level dialog set by GetApproveHouseAsy, if that dialog is
			// showing.
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			ll_all.setVisibility(View.VISIBLE);
			if (result != null) {

				// Only code 4700 updates the button; other codes and null leave it as is, though
				// isSignState is still reset below.
				if (result.result.equals("4700")) {
					if (!isSignState) {
						// An empty allowdate shows the already-signed state with the saved mood.
						if (StringUtils.isNullOrEmpty(result.allowdate)) {
							btn_signin.setEnabled(false);
							btn_signin
									.setBackgroundResource(R.drawable.iv_have_sigined);
							btn_signin.setText("已签到");
							setEmotion();
						} else if (result.allowdate.contains(getCurrentDate("yyyy-MM-dd"))) {
							share.setStringForShare("notice" + userinfo.userid,
									userinfo.userid, notice ? "1" : "0");
							btn_signin.setBackgroundResource(R.drawable.btn_sigin);
						}
						// The hint is kept in indexText so the handler can restore it after the
						// score message.
						indexText=result.hint1+"\n\n";
						tv_score.setText(indexText);
					} else {
						// Post-sign-in branch: tv_score keeps the score text, and a non-empty
						// allowdate enables the button again.
						if (StringUtils.isNullOrEmpty(result.allowdate)) {
							btn_signin.setEnabled(false);
							btn_signin
									.setBackgroundResource(R.drawable.iv_have_sigined);
							btn_signin.setText("已签到");
							setEmotion();
						} else {
							btn_signin.setEnabled(true);
							btn_signin.setBackgroundResource(R.drawable.btn_sigin);
						}
					}
				}

			}
			isSignState = false;

		}
	}

	/**
	 * Builds a Message with what = flag and obj = text and queues it on handler; only flag 0 is
	 * handled, and the handler does not read text.
	 */
	private void sendMsg(int flag, String text) {
		Message msg = new Message();
		msg.what = flag;
		msg.obj = text;
		handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					tv_score.setText(indexText);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Hides the gallery and shows the saved mood as a larger picture and label; the stored index
	 * follows the images order (0 sad to 4 surprise), and -1 shows the same happy picture as 3,
	 * while any other value leaves the previous picture in place.
	 */
	private void setEmotion(){
		int emotion = mApp.getSettingManager().getEmotion(userinfo.userid);
        imageView1.setVisibility(View.GONE);
        iv_expression.setVisibility(View.VISIBLE);
        tv_expression.setVisibility(View.VISIBLE);
        galleryFlow.setVisibility(View.GONE);
		if(emotion==-1){
			iv_expression.setBackgroundResource(R.drawable.happy_b);
			tv_expression.setText("开心");	
		}else if(emotion==1){
			iv_expression.setBackgroundResource(R.drawable.born_b);
			tv_expression.setText("无聊");
		}else if(emotion==2){
			iv_expression.setBackgroundResource(R.drawable.depress_b);
			tv_expression.setText("郁闷");
		}else if(emotion==3){
			iv_expression.setBackgroundResource(R.drawable.happy_b);
			tv_expression.setText("开心");
		}else if(emotion==4){
			iv_expression.setBackgroundResource(R.drawable.suprise_b);
			tv_expression.setText("惊喜");
		}else if(emotion==0){
			iv_expression.setBackgroundResource(R.drawable.sad_b);
			tv_expression.setText("难过");
		}
		
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getCurrentDate(String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
}
