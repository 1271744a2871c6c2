/*
 * Runs the daily sign-in screen: the user picks a mood in a carousel, edits a message and submits
 * it, optionally syncing it to the peer circle. onResume sends the user to login if needed, then
 * FristInSignInAsy asks "79.aspx" for today's status and switches the button, editor and emotion
 * display. A tap on the sign-in button fills content and picture through setdefaultinfo. It then
 * either checks sync permission with SignForbidSpeech, which chains into SignInAsy, or starts
 * SignInAsy directly. Per-mood drafts live in stateMap: the TextWatcher writes them under the key
 * chosen by tag, and the gallery listener and setdefaultinfo read them back.
 */
package solrinor.app.xfb.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import solrinor.app.xfb.adapter.ImageAdapter;
import solrinor.app.xfb.entity.ApproveProjname;
import solrinor.app.xfb.entity.PeerInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.Result;
import solrinor.app.xfb.entity.SignInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.GalleryFlow;

public class SignInActivity extends BaseActivity {
	/**
	 * ll_all holds the main content, ll_error is shown when the status query returns nothing and
	 * re-runs it when tapped, and ll_tongbu toggles syncing.
	 */
	private LinearLayout ll_all, ll_error, ll_tongbu;
	/** 签到内容EditText */
	private EditText et_signin_content;
	/** 显示人数的TextView */
	private TextView tv_people;
	/** 显示已经赢得的积分的TextView */
	private TextView tv_score;
	/** 提醒我的ImageButton */
	private ImageButton ib_notcie;
	/** 通知状态提示 */
	private TextView tv_notice_tishi;
	/**
	 * Visible only when the user is not approved (iszygw false); tapping it opens
	 * AttestStatusActivity.
	 */
	private TextView tv_goto_attest;
	/** 立即签到 */
	public static Button btn_signin;
	
	private TextView tv_expression;
	public boolean isOk;
	/**
	 * Mirrors the stored reminder preference, true meaning reminders on; initData loads it and
	 * each tap on ib_notice flips and persists it.
	 */
	private boolean notice = true;

	/**
	 * The status hint1 plus two newlines; handler message 0 puts it back into tv_score after the
	 * token shown by a successful sign-in.
	 */
	public String indexText;
	String urls = "";

	UserInfo userinfo;

	HashMap<String, String> map_time = new HashMap<String, String>();
	HashMap<String, String> map_signed = new HashMap<String, String>();

	/**
	 * Stores per-user values under "notice"+userid ("1" or "0") and "signintime"+userid (a
	 * yyyy-MM-dd HH:mm:ss timestamp).
	 */
	ShareUtils share = new ShareUtils(this);

	/**
	 * Set true right after a successful sign-in so the status refresh it starts takes the
	 * post-sign branch; FristInSignInAsy clears it after every response.
	 */
	private boolean isSignState = false;
	/**
	 * True only when userinfo.isApproved equals "Y"; decides whether the attest link is hidden and
	 * whether the success toast carries the token.
	 */
	private boolean iszygw = true;

	/**
	 * Indexed by emotion_position in the same order as images and the stored emotion values, and
	 * sent as the "emotion" parameter.
	 */
	public static String[] emotions = { "sad", "bored", "unhappy", "happy",
			"surprised" };
	/**
	 * Mood index 0 to 4, starting at 2; the gallery listeners reduce the adapter position modulo 5
	 * to get it.
	 */
	public int emotion_position = 2;
	/**
	 * Comes from the "approve_house" intent extra, but a non-empty userinfo.bindnewcode replaces
	 * it; sent as "newcode".
	 */
	private String approve_house;
	/**
	 * Recreated before each reschedule, since java.util.Timer rejects a task that was already
	 * scheduled or cancelled with IllegalStateException.
	 */
	MytimerTask mytimerTask = new MytimerTask();
	/**
	 * GetSignInfoAsy shows and dismisses its dialog only while this is true; a successful sign-in
	 * clears it.
	 */
	private boolean isfirstgetstatus = true;
	/**
	 * Mood index of the last gallery selection; the TextWatcher uses it to pick the stateMap key
	 * for the current text.
	 */
	private int tag;
	private Boolean isfocus = false;
	/**
	 * Created on each reminder tap; MytimerTask cancels it once it has hidden the hint.
	 */
	Timer timer;

	/** 图片id */
	public static int[] images = { R.drawable.xfb_sad, R.drawable.xfb_born,
			R.drawable.xfb_depress, R.drawable.xfb_happy,
			R.drawable.xfb_suprise };
	/**
	 * Mood carousel; setEmotion hides it and shows the static emotion image instead once the user
	 * has signed in.
	 */
	private GalleryFlow galleryFlow;
	private ImageView iv_expression;
	/** 用来存放签到内容 */
	private HashMap<String, String> stateMap = new HashMap<String, String>();
	/**
	 * The content sent as "content"; setdefaultinfo overwrites it right before every sign-in
	 * request.
	 */
	private String signContents;
	/**
	 * Fixed picture URL for the chosen mood, set by setdefaultinfo and sent as "pics".
	 */
	private String pics;
	private ImageView iv_tongbu, imageView1;
	private TextView tv_tongbu;
	/**
	 * 1 means syncing off and 0 means on, the inverse of synchronous; the ll_tongbu click keeps
	 * the two in step.
	 */
	private int tongbu = 1;
	/**
	 * "1" or "0" sent to "66.aspx"; SignForbidSpeech may replace it with the server's answer
	 * before signing in.
	 */
	private String synchronous = "0";
	private RelativeLayout rl_sign_tongbu;
	/**
	 * These five flags record whether each mood has been selected once; the first selection
	 * replaces the editor text with that mood's default phrase.
	 */
	private boolean boolsad;
	private boolean boolbored;
	private boolean boolunhappy;
	private boolean boolhappy;
	private boolean boolsurprised; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// userinfo and approve_house are read before the layout is set, and iszygw is computed
		// before initData, which reads it.
		super.onCreate(savedInstanceState);

		userinfo = mApp.getUserInfo_Xfb();
		approve_house = getIntent().getStringExtra("approve_house");
		if (userinfo != null && !StringUtils.isNullOrEmpty(userinfo.bindnewcode)) {
			approve_house = userinfo.bindnewcode;
		}

		// The layout must be set before initView, because findViewById only finds views of the
		// inflated layout.
		setView(R.layout.xfb_signin, 1);
		setTitle("返回", "签到", "");

		urlsBuilder = new StringBuilder();
		Analytics.showPageView("新房帮app-2.6.1-签到页");
		initView();
		registerListener();
		if (userinfo != null
				&& !StringUtils.isNullOrEmpty(userinfo.isApproved)
				&& userinfo.isApproved.equals("Y")) {
			iszygw = true;
		} else {
			iszygw = false;
		}
		// The window resizes around the keyboard, and the keyboard stays hidden when the screen
		// opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initData();

	}

	/**
	 * Every click goes through the single onClick listener, which switches on the view id; the
	 * editor gets the draft-saving watcher.
	 */
	private void registerListener() {
		btn_signin.setOnClickListener(onClick);
		ib_notcie.setOnClickListener(onClick);
		tv_goto_attest.setOnClickListener(onClick);
		et_signin_content.addTextChangedListener(watcher);
		ll_error.setOnClickListener(onClick);
		ll_tongbu.setOnClickListener(onClick);

	}

	@Override
	protected void onResume() {
		// Without a login this opens LoginActivity with extra "date"="2" and the known username,
		// then finishes this screen.
		if (!mApp.isLogined()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("date", "2");
			if (mApp.getUserInfo_Xfb() != null) {
				intent.putExtra("username", mApp.getUserInfo_Xfb().username);
			}
			startActivity(intent);
			finish();
		}
		// The status is queried again on every resume, so the screen also reflects sign-ins made
		// elsewhere.
		new FristInSignInAsy().execute();
		super.onResume();
	}

	private void initView() {
		et_signin_content = (EditText) findViewById(R.id.et_signin_content);
		tv_people = (TextView) findViewById(R.id.tv_people);
		tv_score = (TextView) findViewById(R.id.tv_score);
		ib_notcie = (ImageButton) findViewById(R.id.ib_notice);
		tv_notice_tishi = (TextView) findViewById(R.id.tv_notice_tishi);
		tv_goto_attest = (TextView) findViewById(R.id.tv_goto_attest);
		btn_signin = (Button) findViewById(R.id.btn_signin);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		iv_expression = (ImageView) findViewById(R.id.iv_expression);
		tv_expression = (TextView) findViewById(R.id.tv_expression);
		ll_tongbu = (LinearLayout) findViewById(R.id.ll_tongbu);
		iv_tongbu = (ImageView) findViewById(R.id.iv_tongbu);
		tv_tongbu = (TextView) findViewById(R.id.tv_tongbu);
		rl_sign_tongbu = (RelativeLayout) findViewById(R.id.rl_sign_tongbu);

		// The gallery starts at the adapter's middle position; position modulo the image count
		// maps any position to a mood, e.g. 7 % 5 = 2, the "unhappy" mood.
		ImageAdapter adapter = new ImageAdapter(this, images);
		galleryFlow = (GalleryFlow) findViewById(R.id.Gallery01);
		galleryFlow.setAdapter(adapter);
		// 设置Gallery的选中
		galleryFlow.setSelection(adapter.getCount() / 2);

		// 设置onItemClick监听，点击Item时的处理方法
		galleryFlow.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Same result as the modulo 5 in onItemSelected, because images has five entries.
				emotion_position = position % images.length;
			}
		});

		// 设置onItemSelected监听，选中Item后的处理方法
		galleryFlow.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// tag is set before any setText in each case below, because setText fires the
				// TextWatcher, which saves the text into stateMap under the key chosen by tag.
				emotion_position = position % 5;
				signContents = et_signin_content.getText().toString().trim();
				switch (emotion_position) {
				case 0:
					tag = 0;

					// A saved draft that differs from the default phrase is restored; otherwise
					// the default phrase is shown.
					if (!"今天怎么不开心".equals(stateMap.get("sad"))) {
						et_signin_content.setText(stateMap.get("sad"));

					} else {
						et_signin_content.setText("今天怎么不开心");
					}
					// Puts the cursor at the end of the trimmed text; the trimmed length never
					// exceeds the real length, so the index stays in range.
					et_signin_content
							.setSelection(et_signin_content.getText()
									.toString().trim().length());
					// 第一次选中该表情时填入默认内容

					if (!boolsad) {
						et_signin_content.setText("今天怎么不开心");
						boolsad = true;
					}
					break;
				case 1:
					tag = 1;
					if (!"吃饭睡觉冒泡泡".equals(stateMap.get("bored"))) {
						et_signin_content.setText(stateMap.get("bored"));

					} else {
						et_signin_content.setText("吃饭睡觉冒泡泡");
					}
					et_signin_content
							.setSelection(et_signin_content.getText()
									.toString().trim().length());

					if (!boolbored) {
						et_signin_content.setText("吃饭睡觉冒泡泡");
						boolbored = true;
					}
					et_signin_content
							.setSelection(et_signin_content.getText().toString()
									.trim().length());
					break;
				case 2:

					tag = 2;

					if (!"一只blue~blue~的鱼".equals(stateMap.get("unhappy"))) {
						et_signin_content.setText(stateMap.get("unhappy"));

					} else {
						et_signin_content.setText("一只blue~blue~的鱼");
					}
					et_signin_content
							.setSelection(et_signin_content.getText()
									.toString().trim().length());

					if (!boolunhappy) {
						et_signin_content.setText("一只blue~blue~的鱼");
						boolunhappy = true;
					}
					et_signin_content
							.setSelection(et_signin_content.getText().toString()
									.trim().length());
					break;
				case 3:

					tag = 3;

					if (!"大家好，快乐的一天开始了~".equals(stateMap.get("happy"))) {
						et_signin_content.setText(stateMap.get("happy"));

					} else {
						et_signin_content.setText("大家好，快乐的一天开始了~");
					}
					et_signin_content
							.setSelection(et_signin_content.getText()
									.toString().trim().length());

					if (!boolhappy) {
						et_signin_content.setText("大家好，快乐的一天开始了~");
						boolhappy = true;
					}
					et_signin_content
							.setSelection(et_signin_content.getText().toString()
									.trim().length());
					break;
				case 4:

					tag = 4;
					if (!"OMG！喜从天降~".equals(stateMap.get("surprised"))) {
						et_signin_content.setText(stateMap.get("surprised"));

					} else {
						et_signin_content.setText("OMG！喜从天降~");
					}
					et_signin_content
							.setSelection(et_signin_content.getText()
									.toString().trim().length());

					if (!boolsurprised) {
						et_signin_content.setText("OMG！喜从天降~");
						boolsurprised = true;
					}
					et_signin_content
							.setSelection(et_signin_content.getText().toString()
									.trim().length());
					break;

				default:
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	private void initData() {

		// Only a stored "0" means reminders off; a missing value or anything else counts as on.
		if (userinfo != null
				&& share.getStringForShare("notice" + userinfo.userid, userinfo.userid) != null
				&& share.getStringForShare("notice" + userinfo.userid,
						userinfo.userid).equals("0")) {
			ib_notcie.setBackgroundResource(R.drawable.xfb_iv_close_notice);
			tv_notice_tishi.setText("已关闭签到提醒");
			notice = false;
		} else {
			ib_notcie.setBackgroundResource(R.drawable.xfb_iv_open_notice);
			tv_notice_tishi.setText("已开启签到提醒");
			notice = true;
		}
		// Approved users don't need the attest link.
		if (iszygw) {
			tv_goto_attest.setVisibility(View.GONE);
		} else {
			tv_goto_attest.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Lets the sign-in timer, which runs on a Timer thread, update the UI through the main-thread
	 * handler; only what 0 is acted on, and str is not read.
	 */
	private void sendMsg(int flag, String str) {
		Message msg = new Message();
		msg.what = flag;
		msg.obj = str;
		handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:

					tv_score.setText(indexText);
					break;

				default:
					break;
				}

			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Reads the user's stored emotion and swaps the carousel for a static image and label;
	 * requires a non-null userinfo. The value -1 means nothing is stored and shows happy, like 3;
	 * 0 to 4 follow the order of emotions.
	 */
	private void setEmotion() {
		int emotion = mApp.getSettingManager_Xfb().getEmotion(
				userinfo.userid);
		imageView1.setVisibility(View.GONE);
		iv_expression.setVisibility(View.VISIBLE);
		tv_expression.setVisibility(View.VISIBLE);
		galleryFlow.setVisibility(View.GONE);

		if (emotion == -1) {// 默认为开心
			iv_expression.setBackgroundResource(R.drawable.xfb_happy_b);
			tv_expression.setText("开心");
		} else if (emotion == 1) {
			iv_expression.setBackgroundResource(R.drawable.xfb_born_b);
			tv_expression.setText("无聊");
		} else if (emotion == 2) {
			iv_expression.setBackgroundResource(R.drawable.xfb_depress_b);
			tv_expression.setText("郁闷");
		} else if (emotion == 3) {
			iv_expression.setBackgroundResource(R.drawable.xfb_happy_b);
			tv_expression.setText("开心");
		} else if (emotion == 4) {
			iv_expression.setBackgroundResource(R.drawable.xfb_suprise_b);
			tv_expression.setText("惊喜");
		} else if (emotion == 0) {
			iv_expression.setBackgroundResource(R.drawable.xfb_sad_b);
			tv_expression.setText("难过");
		}
	}

	@SuppressLint("SimpleDateFormat")
	public String getCurrentDate(String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * Chooses the content for the current mood from its stateMap draft, or the default phrase when
	 * the draft is null or empty, and sets that mood's fixed picture. For example, mood 3 with an
	 * empty "happy" draft gives "大家好，快乐的一天开始了~".
	 */
	private void setdefaultinfo() {
		System.out.println("--0--"+signContents);
		System.out.println("dddddd"+emotion_position);
		switch (emotion_position) {
		case 0:
			if (StringUtils.isNullOrEmpty(stateMap.get("sad"))) {
				signContents = "今天怎么不开心";
			} else {
				signContents = stateMap.get("sad");
			}
			pics = "http://img8.cdn.example/xfbang/2015_01/05/M08/02/E5/wKgEQlSp9sCIdjjqAAAp3BM7jG0AAEhoAJ8N3oAACn0181.jpg";
			break;
		case 1:
			if (StringUtils.isNullOrEmpty(stateMap.get("bored"))) {
				signContents = "吃饭睡觉冒泡泡";
			} else {
				signContents = stateMap.get("bored");
			}
			pics = "http://img8.cdn.example/xfbang/2015_01/05/M03/02/E5/wKgEQlSp95WIDXSMAAAj3dThQrMAAEhrwBXEngAACP1778.jpg";
			break;
		case 2:
			if (StringUtils.isNullOrEmpty(stateMap.get("unhappy"))) {
				signContents = "一只blue~blue~的鱼";
			} else {
				signContents = stateMap.get("unhappy");
			}
			pics = "http://img8.cdn.example/xfbang/2015_01/05/M06/02/E5/wKgEQFSp95OIP_3tAAAjp_-jERwAAEhsABhOe0AACO_049.jpg";
			break;
		case 3:
			if (StringUtils.isNullOrEmpty(stateMap.get("happy"))) {
				signContents = "大家好，快乐的一天开始了~";
			} else {
				signContents = stateMap.get("happy");
			}
			pics = "http://img8.cdn.example/xfbang/2015_01/05/M02/02/E5/wKgEQVSp95OIFBQIAAAiopLhZ4cAAEhtAER1ywAACK6484.jpg";
			break;
		case 4:
			if (StringUtils.isNullOrEmpty(stateMap.get("surprised"))) {
				signContents = "OMG！喜从天降~";
			} else {
				signContents = stateMap.get("surprised");
			}
			pics = "http://img8.cdn.example/xfbang/2015_01/05/M03/02/E5/wKgEQlSp90iIdqI-AAAjR9tPyTUAAEhrQLCiO4AACNf685.jpg";
			break;

		default:
			break;
		}
	}

	StringBuilder urlsBuilder;
	
	/**
	 * 获取签到信息
	 */
	class GetSignInfoAsy extends AsyncTask<Void, Void, SignInfo> {
		/**
		 * Own dialog, separate from the activity's dialog field.
		 */
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			// The dialog is shown only on the first load; onPostExecute dismisses it under the
			// same flag, so the flag must not change while the task runs.
			if (isfirstgetstatus) {
				dialog = Utils.showProcessDialog(mContext, "正在加载数据...");

			}
			super.onPreExecute();
		}

		@Override
		protected SignInfo doInBackground(Void... params) {
			SignInfo signInfo = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("newcode", approve_house);
				map.put("userid", userinfo.userid);
				signInfo = HttpApi.getBeanByPullXml("67.aspx", map,
						SignInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return signInfo;
		}

		@Override
		protected void onPostExecute(SignInfo result) {
			super.onPostExecute(result);
			if (isfirstgetstatus) {
				dialog.dismiss();
			}
			ll_all.setVisibility(View.VISIBLE);
			// Only result code "4200" allows signing in; any other code, or no response, closes
			// the screen. A missing response gets a network hint when no network is available.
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
	};

	/**
	 * Checks the approved project at "70.aspx"; unlike the other tasks it has no dialog field of
	 * its own and uses the activity's dialog.
	 */
	class GetApproveHouseAsy extends AsyncTask<Void, Void, ApproveProjname> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "请稍候...");
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();

				}
			});
		}

		@Override
		protected ApproveProjname doInBackground(Void... params) {
			ApproveProjname approve = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("newcode", approve_house);
				approve = HttpApi.getBeanByPullXml("70.aspx", map,
						ApproveProjname.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return approve;
		}

		@Override
		protected void onPostExecute(ApproveProjname result) {
			super.onPostExecute(result);
			if (result != null) {

				// Code "4500" means the project is accepted; a null or other code closes the
				// screen with the server's message.
				if (result.result == null || !result.result.equals("4500")) {

					finish();
					toast(result.message);
				}
			} else {

				// With no response, two toasts are shown: a generic one, then one for a missing
				// network or a general failure.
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

	/**
	 * 签到
	 */
	class SignInAsy extends AsyncTask<Void, Void, Result> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			// The dialog is created only while the activity is not finishing, so onPostExecute
			// checks it for null before dismissing.
			if (SignInActivity.this != null && !isFinishing()) {
				dialog = Utils.showProcessDialog(mContext, "正在签到...");
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
			}
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				/* String userid */
				map.put("userid", userinfo.userid);
				/* String emotion */
				map.put("emotion", emotions[emotion_position]);
				/* String channel 固定值：android */
				map.put("channel", "android");
				/* String content 签到内容 */
				map.put("content", signContents);
				/* String pics 默认图片 */
				map.put("pics", pics);
				map.put("synchronous", synchronous);
				result = HttpApi.getBeanByPullXml("66.aspx", map, Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing() && !isFinishing()) {
				dialog.dismiss();
			}
			// No response leaves the screen unchanged and shows no message.
			if (result == null) {
				return;
			}
			// On success ("4100") the mood is stored for setEmotion, the editor is replaced by the
			// static emotion, the sign-in time is saved and the status is refreshed with
			// isSignState set.
			if (result.result.equals("4100")) {

				mApp.getSettingManager_Xfb().setEmotion(emotion_position,
						userinfo.userid);
				et_signin_content.setVisibility(View.GONE);
				setEmotion();
				
				isfirstgetstatus = false;
				if (iszygw) {
					Utils.showToast(mContext, result.message + "\n"
							+ result.token);
				} else {
					Utils.showToast(mContext, result.message + "");
				}

				share.setStringForShare("signintime" + userinfo.userid,
						userinfo.userid,
						getCurrentDate("yyyy-MM-dd HH:mm:ss"));

				isSignState = true;
				new FristInSignInAsy().execute();
				// The token stays in tv_score until a 1-second timer sees more than 10 s of
				// seconds-of-minute difference or a smaller seconds value. For example, a start at
				// :05 triggers at :16 (16 - 5 = 11), and a start at :55 triggers at :00 because 0
				// < 55.
				final long startTime = System.currentTimeMillis();

				tv_score.setText(result.token);
				// 每隔1秒启动一次
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						Date date1 = new Date(startTime);// 开始时间
						Date date2 = new Date(System.currentTimeMillis());// 获取当前时间
						if (date2.getSeconds() - date1.getSeconds() > 10
								|| date2.getSeconds() < date1.getSeconds()) {
							sendMsg(0, "");
							timer.cancel(); // 让timer停止计时
						}
					}
				}, 0, 1 * 1000);

			} else {
				// On any other code the server message goes into tv_score and the button is
				// disabled.
				toast(result.message);
				tv_score.setText(result.message);
				btn_signin.setEnabled(false);
			}

		}

	}

	/**
	 * 第一次进入签到，判断是否签到和状态
	 */
	class FristInSignInAsy extends AsyncTask<Void, Void, Result> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			if (SignInActivity.this != null && !isFinishing()) {
				dialog = Utils.showProcessDialog(mContext, "正在加载...");
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
			}
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				/* String userid */
				map.put("userid", userinfo.userid);
				result = HttpApi.getBeanByPullXml("79.aspx", map, Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing() && !isFinishing()) {
				dialog.dismiss();
			}
			if (result != null) {
				ll_all.setVisibility(View.VISIBLE);
				ll_error.setVisibility(View.GONE);
				// "4700" is a valid status, "4702" closes the screen with the server message, and
				// any other code only shows the message.
				if (result.result.equals("4700")) {
					// This first branch is for a normal load; the else branch handles the refresh
					// started right after a successful sign-in.
					if (!isSignState) {

						// allowdate为空表示今天已签到
						if (StringUtils.isNullOrEmpty(result.allowdate)) {
							btn_signin.setEnabled(false);
							btn_signin
									.setBackgroundResource(R.drawable.xfb_iv_have_sigined);
							et_signin_content.setVisibility(View.GONE);
							btn_signin.setText("已签到");
							ll_tongbu.setClickable(false);
							rl_sign_tongbu.setVisibility(View.GONE);
							setEmotion();

						} else {
							// A non-empty allowdate that contains today's yyyy-MM-dd means signing
							// in is open today. The reminder preference is then stored as shown.
							if (result.allowdate.contains(getCurrentDate("yyyy-MM-dd"))) {
								share.setStringForShare("notice"
										+ userinfo.userid, userinfo.userid,
										notice ? "1" : "0");
								et_signin_content.setVisibility(View.VISIBLE);

								btn_signin
										.setBackgroundResource(R.drawable.xfb_btn_sigin);
							}

						}
						// hint1 goes into both tv_score and tv_people and is saved for the
						// handler; the post-sign branch keeps the previous text.
						indexText = result.hint1 + "\n\n";
						tv_score.setText(indexText);
						tv_people.setText(indexText);
					} else {
						// 刚刚签到后刷新状态
						if (StringUtils.isNullOrEmpty(result.allowdate)) {
							btn_signin.setEnabled(false);
							btn_signin
									.setBackgroundResource(R.drawable.xfb_iv_have_sigined);
							btn_signin.setText("已签到");
							ll_tongbu.setClickable(false);
							rl_sign_tongbu.setVisibility(View.GONE);
							et_signin_content.setVisibility(View.GONE);
							setEmotion();
						} else {
							et_signin_content.setVisibility(View.VISIBLE);
							btn_signin.setEnabled(true);
							btn_signin
									.setBackgroundResource(R.drawable.xfb_btn_sigin);
						}
					}

				} else if (result.result.equals("4702")) {
					finish();
					toast(result.message);
				} else {
					toast(result.message);
				}

			} else {
				// No response shows the retry layout; tapping it runs this task again.
				ll_all.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
				toast("网络异常，请稍候重试");
			}
			// Cleared after every response, so only the refresh started right after a sign-in sees
			// the post-sign state.
			isSignState = false;
		}
	};

	/**
	 * Runs on the Timer thread and moves to the UI thread to hide the reminder hint and cancel the
	 * activity's current timer.
	 */
	class MytimerTask extends TimerTask {

		@Override
		public void run() {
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

	// 查询同步权限后签到
	private class SignForbidSpeech extends
			AsyncTask<String, Void, QueryScoreResult<PeerInfo>> {

		@Override
		protected QueryScoreResult<PeerInfo> doInBackground(String... params) {
			QueryScoreResult<PeerInfo> queryScoreResult = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				queryScoreResult = HttpApi.getQueryScoreResultByPullXml(
						params[0], map, "info", PeerInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryScoreResult;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(QueryScoreResult<PeerInfo> result) {
			super.onPostExecute(result);
			if (result != null) {
				// "17301" signs in with syncing and "17300" without; any other code or a null
				// result starts no sign-in and shows nothing.
				if ("17301".equals(result.result)) {
					synchronous = "1";
					new SignInAsy().execute();
				} else if ("17300".equals(result.result)) {
					synchronous = "0";
					new SignInAsy().execute();
				}
			}
		}

	}

	OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.ll_error:
				new FristInSignInAsy().execute();
				break;
			// Each tap flips tongbu and synchronous together and shows the check image only while
			// syncing is selected.
			case R.id.ll_tongbu:
				Analytics.trackEvent("新房帮app-2.6.1-签到", "点击", "同步至同行圈");	
				if (tongbu == 1) {
					iv_tongbu.setVisibility(View.VISIBLE);
					synchronous = "1";
					tongbu = 0;
				} else if (tongbu == 0) {
					iv_tongbu.setVisibility(View.GONE);
					synchronous = "0";
					tongbu = 1;
				}
				break;
			// Flips the reminder, persists it as "1" or "0", and shows the hint, which a fresh
			// timer hides after 3000 ms.
			case R.id.ib_notice:
				Analytics.trackEvent("新房帮app-2.6.1-签到", "点击", "提醒我");	
				tv_notice_tishi.setVisibility(View.VISIBLE);
				if (notice) {
					ib_notcie.setBackgroundResource(R.drawable.xfb_iv_close_notice);
					share.setStringForShare("notice" + userinfo.userid,
							userinfo.userid, "0");
					tv_notice_tishi.setText("已关闭签到提醒");
					notice = false;
				} else {
					ib_notcie.setBackgroundResource(R.drawable.xfb_iv_open_notice);
					share.setStringForShare("notice" + userinfo.userid,
							userinfo.userid, "1");
					tv_notice_tishi.setText("已开启签到提醒");
					notice = true;
				}
				timer = new Timer();
				// The old task is cancelled so a pending hide from an earlier tap won't fire.
				if (mytimerTask != null) {
					mytimerTask.cancel();
					mytimerTask = new MytimerTask();
				}
				timer.schedule(mytimerTask, 3000);
				break;
			case R.id.tv_goto_attest:// 前往认证
				intent = new Intent(mContext, AttestStatusActivity.class);
				startActivityForAnima(intent);
				break;
			case R.id.btn_signin:
				Analytics.trackEvent("新房帮app-2.6.1-签到", "点击", "立即签到");	
				// 设置默认内容和图片
				setdefaultinfo();
				// tongbu 0 means the user chose to sync, so the server is asked first whether
				// syncing is allowed.
				if (tongbu == 0) {
					// 查看同步权限
					new SignForbidSpeech().execute("348.aspx");
				} else {
					new SignInAsy().execute();
				}
				break;
			default:
				break;
			}

		}
	};
	
	
	
	/**
	 * Keeps a trimmed draft per mood: every text change, including those from setText, is saved
	 * under the key matching tag. Before any gallery selection tag is 0, so text goes under "sad".
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			switch (tag) {
			case 0:
				stateMap.put("sad", et_signin_content.getText().toString()
						.trim());
				break;
			case 1:
				stateMap.put("bored", et_signin_content.getText().toString()
						.trim());
				break;
			case 2:
				stateMap.put("unhappy", et_signin_content.getText().toString()
						.trim());
				break;
			case 3:
				stateMap.put("happy", et_signin_content.getText().toString()
						.trim());
				break;
			case 4:
				stateMap.put("surprised", et_signin_content.getText()
						.toString().trim());
				break;
			}

		}
	};
	/**
	 * Shared dialog used by GetApproveHouseAsy.
	 */
	Dialog dialog;
	private Dialog mProcessDialog;
	Bitmap bitmap;
	String imagePath;

}
