package solrinor.app.xfb.activity;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solvivo.voicerecord.VoiceEncoder;
import com.solvivo.solrinor.BaseActivity;
import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import solrinor.app.xfb.chatManager.tools.ChatFileCacheManager;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.PopWindow;
import solrinor.app.xfb.view.PopWindow_5s;
import solrinor.app.xfb.view.RemoteImageView;

public class CloudCustomerGenJinActivity extends BaseActivity {
	float Y1, Y2;
	/**
	 * These static values go into the voice payload as-is; "0.0" is used until they are assigned.
	 */
	public static String LOCATION_X = "0.0";
	public static String LOCATION_Y = "0.0";

	enum CurrentState {
		/**
		 * NOT has a null tag, so currentPage must never be NOT while the allowance watchers run:
		 * currentPage.getTag().equals(...) would throw.
		 */
		NOT(null, null),
		CHANGGUI("0", "常规跟进"),
		DAOFANG("2", "到访"),
		RENGOU("4", "认购"),
		TUIRENGOU("8", "退认购"),
		QIANYUE("5", "签约"),
		/**
		 * CHENGJIAO shares tag "5" with QIANYUE, so every getTag() comparison against QIANYUE also
		 * matches the CHENGJIAO page.
		 */
		CHENGJIAO("5", "成交");

		private String tag;
		private String statutStr;

		private CurrentState(String tag, String statutStr) {
			this.tag = tag;
			this.statutStr = statutStr;
		}

		public String getTag() {
			return tag;
		}

		public String getStatutStr() {
			return statutStr;
		}
	}

	/**
	 * The page starts as CHANGGUI.
	 */
	private CurrentState currentPage = CurrentState.CHANGGUI;
	private static HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();
	private Button btn_cloud_genjin_renchou, btn_cloud_genjin_comein, btn_cloud_genjin_qianyue, btn_video_submit;
	private LinearLayout ll_header_right, ll_projname, ll_louceng, ll_house_num, ll_unit, ll_allowance;
	private RelativeLayout rl_genjin_select, rl_genjin_money_path, rl_genjin_qianyue_price, rl_daofang_person, rl_rengou_time, rl_qianyue_time, rl_huxing, rl_commission, rl_qudao_qiye_yongjin, rl_huyuan_income;
	private EditText et_cloud_genjin, et_current_price, et_qianyue_total, et_sure_money, et_pay_money, et_real_allowance, et_huyuan_income, et_qudao_qiye_yongjin, et_area;
	private TextView tv_cloud_genjin_msg_num, tv_allowance, tv_commission, tv_real_income;
	RelativeLayout.LayoutParams layoutParams;
	private ImageView iv_fail;

	private int MAX_PIC_NUM;
	private RemoteImageView[] imagPicArr;
	private ImageView[] imagDelArr;
	private RemoteImageView[] imagquePicArr;
	private ImageView[] imagqueDelArr;
	private RemoteImageView[] imagtepiArr;
	private ImageView[] imagtepiDelArr;
	private CloudGenjinInfo rengouGenjin;
	private DecimalFormat df;

	private int state;
	private Thread threadTouch;
	private UpdateTimeThreadTouch updateTimeThreadTouch;
	private String TAG = "bai";
	long tdown = 0L;
	long tup;
	private boolean issend = false;
	private boolean longTouch = false;
	boolean closeThreadTouch = true;
	private PopWindow mPopWindow = null;
	private PopWindow_5s mPopWindow_5s = null;
	private VoiceEncoder voiceEncoder = null;
	private String cVoiceFilePath = null;
	private int viiceSize = 0;
	private int voiceTime = 0;

	private void registerListener() {
		ll_header_right.setOnClickListener(this);
		btn_cloud_genjin_renchou.setOnClickListener(this);
		btn_cloud_genjin_comein.setOnClickListener(this);
		btn_cloud_genjin_qianyue.setOnClickListener(this);
		btn_video_submit.setOnClickListener(this);
		rl_genjin_select.setOnClickListener(this);
		rl_genjin_money_path.setOnClickListener(this);
		rl_genjin_qianyue_price.setOnClickListener(this);
		rl_daofang_person.setOnClickListener(this);
		rl_rengou_time.setOnClickListener(this);
		rl_qianyue_time.setOnClickListener(this);
		ll_projname.setOnClickListener(this);
		ll_unit.setOnClickListener(this);
		ll_louceng.setOnClickListener(this);
		ll_house_num.setOnClickListener(this);
		ll_allowance.setOnClickListener(this);
		rl_commission.setOnClickListener(this);
		rl_huxing.setOnClickListener(this);
		et_current_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				formatPoint(s.toString(), 11, 2, et_current_price);
				// Editing the price clears the commission and allowance so a stale derived value
				// is not kept. The fields are cleared only when a commission is currently shown.
				if (!StringUtils.isNullOrEmpty(tv_commission.getText().toString().trim())) {
					tv_commission.setText("");
					tv_allowance.setText("");
				}

			}
		});
		et_qianyue_total.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				formatPoint(s.toString(), 11, 2, et_qianyue_total);
				if (!StringUtils.isNullOrEmpty(tv_commission.getText().toString().trim())) {
					tv_commission.setText("");
					tv_allowance.setText("");
				}
			}
		});
		et_sure_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				formatPoint(s.toString(), 11, 2, et_sure_money);
			}
		});
		tv_allowance.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// rengouGenjin must be set before the allowance text changes, since this log line
				// reads it.
				UtilsLog.e("blj", "afterTextChanged----------isOnline =" + rengouGenjin.isOnline);
				// Comparing by tag means this runs for both QIANYUE and CHENGJIAO.
				if (currentPage.getTag().equals(CurrentState.QIANYUE.getTag())) {
					String yingbutieStr = s.toString();
					String realbutieStr = et_real_allowance.getText().toString();
					isShowTepi(yingbutieStr, realbutieStr);
				}
			}
		});
		et_real_allowance.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The value returned by formatPoint is used here instead of the raw text.
				String msg = formatPoint(s.toString(), 11, 2, et_real_allowance);
				if (currentPage.getTag().equals(CurrentState.QIANYUE.getTag())) {
					String yingbutie = tv_allowance.getText().toString();
					isShowTepi(yingbutie, msg);
				}
			}
		});
		et_area.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				formatPoint(s.toString(), 5, 4, et_area);
				if (!StringUtils.isNullOrEmpty(tv_commission.getText().toString().trim())) {
					tv_commission.setText("");
					tv_allowance.setText("");
				}
			}
		});
		et_pay_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				formatPoint(s.toString(), 11, 2, et_pay_money);
			}
		});
		et_huyuan_income.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String money = formatPoint(s.toString(), 11, 2, et_huyuan_income);

				// The real income is the sum only while the channel commission row is visible.
				// Otherwise it is just this field's value.
				if (rl_qudao_qiye_yongjin.getVisibility() == View.VISIBLE) {

					String qudao_money = et_qudao_qiye_yongjin.getText().toString();

					if (!StringUtils.isNullOrEmpty(qudao_money)) {
						// Double.valueOf throws on text that is not a number. The sum goes through
						// df before BigDecimal, e.g. 1200.5 + 300.25 gives 1500.75 before
						// formatting.
						double total_money = Double.valueOf(qudao_money.trim()) + (StringUtils.isNullOrEmpty(money) ? 0 : Double.valueOf(money));
						BigDecimal bigDecimal = new BigDecimal(df.format(total_money));

						tv_real_income.setText(bigDecimal.toString());
					} else {

						tv_real_income.setText(money);
					}

				} else {

					tv_real_income.setText(money);

				}
			}
		});
		et_qudao_qiye_yongjin.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String money = formatPoint(s.toString(), 11, 2, et_qudao_qiye_yongjin);

				// This mirrors the member income watcher, so the total stays the same whichever of
				// the two fields is edited.
				if (rl_huyuan_income.getVisibility() == View.VISIBLE) {

					String huiyuan_money = et_huyuan_income.getText().toString();
					if (!StringUtils.isNullOrEmpty(huiyuan_money)) {
						double total_money = Double.valueOf(huiyuan_money.trim()) + (StringUtils.isNullOrEmpty(money) ? 0 : Double.valueOf(money));
						BigDecimal bigDecimal = new BigDecimal(df.format(total_money));

						tv_real_income.setText(bigDecimal.toString());
					} else {

						tv_real_income.setText(money);
					}

				} else {

					tv_real_income.setText(money);
				}

			}
		});

		// imagPicArr and imagDelArr must each have at least MAX_PIC_NUM entries.
		for (int i = 0; i < MAX_PIC_NUM; i++) {
			imagDelArr[i].setOnClickListener(this);
			imagPicArr[i].setOnClickListener(this);
			imagPicArr[i].setLayoutParams(layoutParams);
		}
		// pic_map must hold a DAOFANG entry, or unboxing the null count throws. The que arrays
		// must be at least that long.
		for (int i = 0; i < pic_map.get(CurrentState.DAOFANG); i++) {
			imagqueDelArr[i].setOnClickListener(this);
			imagquePicArr[i].setOnClickListener(this);
			imagquePicArr[i].setLayoutParams(layoutParams);
		}
		for (int i = 0; i < imagtepiArr.length; i++) {
			imagtepiArr[i].setOnClickListener(this);
			imagtepiDelArr[i].setOnClickListener(this);
			imagtepiArr[i].setLayoutParams(layoutParams);
		}
		et_cloud_genjin.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the trimmed length, so leading and trailing spaces are not
				// counted.
				if (!StringUtils.isNullOrEmpty(s.toString()))
					tv_cloud_genjin_msg_num.setText(s.toString().trim().length() + "/200");
				else
					tv_cloud_genjin_msg_num.setText("0/200");
			}
		});
		btn_video_submit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!Utils.checkSDCardPresent()) {
						Utils.toast(mContext, "手机无SD卡,该功能无法使用");
					}

					UtilsLog.e(TAG, " ACTION_DOWN ");
					longTouch = true;
					UtilsLog.e("test", "-------------ACTION_DOWN--------- Y1=" + Y1);
					tdown = System.currentTimeMillis();

					// Recording starts only if the button is still held after the delay
					Handler handler = new Handler(new Handler.Callback() {

						public boolean handleMessage(Message msg) {
							if (longTouch) {
								UtilsLog.e(TAG, "213" + " ACTION_DOWN handleMessage " + "longTouch" + mPopWindow);

								// A new recording cycle resets the flags and starts a fresh update
								// thread; ACTION_UP clears closeThreadTouch again.
								closeThreadTouch = true;
								issend = false;
								if (mPopWindow != null && !mPopWindow.isShowing()) {
									mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
								}
								UtilsLog.e(TAG, "223" + " ACTION_DOWN handleMessage" + " mPopWindow " + " show" + mPopWindow);
								state = 1;
								updateTimeThreadTouch = new UpdateTimeThreadTouch();
								threadTouch = new Thread(updateTimeThreadTouch);
								threadTouch.start();

								String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
								cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;
								// Each press records into a new file from the chat cache; that
								// path is the one sent on release.
								voiceEncoder = new VoiceEncoder(cVoiceFilePath);

								try {
									UtilsLog.e(TAG, "准备录制" + "cVoiceFilePath=" + cVoiceFilePath);
									voiceEncoder.startRecord();

								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							return true;
						}

					});
					// Recording starts only if longTouch is still true after 600 ms. A release
					// before then clears longTouch, so the delayed message does nothing.
					handler.sendEmptyMessageDelayed(0, 600);
					// Returning false leaves each event to the button's own handling, so its click
					// listener still gets the touch.
					return false;
				case MotionEvent.ACTION_UP:
					UtilsLog.e(TAG, "closeThreadTouch" + "_ACTION_UP2");
					closeThreadTouch = false;
					threadTouch = null;

					if (voiceEncoder != null)
						try {
							voiceEncoder.stopRecord();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					Y2 = event.getY();

					tup = System.currentTimeMillis();
					// This 600 ms threshold matches the delay before recording starts. Keep the
					// two equal, or a short press could start recording without being treated as
					// too short.
					if (tup - tdown < 600) // 录入时间过短
					{
						longTouch = false;
						PopWindow.changeImg();
						UtilsLog.e(TAG, "281" + " ACTION_UP handleMessage" + " mPopWindow " + "录入时间过短" + mPopWindow);
						state = 0;
						if (mPopWindow != null && !mPopWindow.isShowing()) {

							mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
							UtilsLog.e(TAG, "293" + " ACTION_UP handleMessage" + " mPopWindow" + " show" + mPopWindow);
						}
					}
					// State 0 means the press was too short. The popup is shown, then dismissed
					// 800 ms later, and state returns to 1.
					if (state == 0) {

						Handler handler = new Handler(new Handler.Callback() {

							public boolean handleMessage(Message msg) {
								if (mPopWindow != null && mPopWindow.isShowing()) {
									mPopWindow.dismiss();
								}
								PopWindow.changeImg1();
								state = 1;
								return true;
							}

						});
						handler.sendEmptyMessageDelayed(0, 800);
						return false;
					} else if (state == 1) {
						// issend blocks a second send for the same recording. It is reset only
						// when a new recording starts.
						if (issend) {
							return false;
						}
						// The duration is whole seconds, truncated, e.g. 2500 ms gives 2. Anything
						// over 60 s is not sent.
						voiceTime = (int) ((tup - tdown) / 1000);
						if (voiceTime > 60)
							return false;
						issend = true;// 防止连续发送
						File f = new File(cVoiceFilePath);
						// The size is whole kilobytes, truncated, e.g. 5000 bytes gives 4.
						viiceSize = (int) (f.length() / 1024);
						// The payload is "sizeKB;seconds;LOCATION_X;LOCATION_Y", e.g.
						// "4;2;0.0;0.0" with the default locations.
						StringBuffer sbuffer = new StringBuffer();
						sbuffer.append(viiceSize);
						sbuffer.append(";");
						sbuffer.append(voiceTime);
						sbuffer.append(";");
						String lan = LOCATION_X;
						String lng = LOCATION_Y;
						sbuffer.append(lan);
						sbuffer.append(";");
						sbuffer.append(lng);

						sendMessage(sbuffer.toString(), cVoiceFilePath);
					}
					if (mPopWindow_5s != null) {

						mPopWindow_5s.dismiss();
						mPopWindow_5s.tv_last_time.setText("剩余说话时间5s");
					}
					if (mPopWindow != null && mPopWindow.isShowing()) {

						mPopWindow.dismiss();
					}
					PopWindow.changeImg1();
					// Whatever branch ran, the touch cycle ends in state 1 with longTouch cleared,
					// ready for the next press.
					state = 1;
					longTouch = false;
					return false;
				case MotionEvent.ACTION_MOVE:
					Y2 = event.getY();
					UtilsLog.e("test", "-------------ACTION_MOVE---------松开手指 取消发送" + " Y1=" + Y1 + "  Y2 =" + Y2);
					// Cancel is armed when the finger rises more than 2.5 times the button height
					// above Y1, e.g. a 40 px button needs a drag of over 100 px. State 2 means
					// "release to cancel", and on ACTION_UP neither the state 0 nor the state 1
					// branch sends in that state.
					if (Y1 - Y2 > v.getHeight() * 2.5) {

						PopWindow.changeImg2();
						UtilsLog.e(TAG, "256 ACTION_MOVE handleMessage" + " mPopWindow " + " 松开手指 取消发送" + mPopWindow);
						state = 2;

					} else {
						if (state == 2) {
							PopWindow.changeImg1();
							UtilsLog.e(TAG, "261" + " ACTION_MOVE handleMessage" + " mPopWindow" + " 手指上滑" + " 取消发送" + mPopWindow);
						}
						state = 1;
					}
					return false;
				default:
					break;
				}
				return false;
			}
		});
		iv_fail.setOnClickListener(this);
	}

}
