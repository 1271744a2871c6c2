package solrinor.app.xfb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solvivo.voicerecord.VoiceEncoder;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import java.io.File;
import java.util.HashMap;

import solrinor.app.xfb.chatManager.tools.ChatFileCacheManager;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.PopWindow;
import solrinor.app.xfb.view.PopWindow_5s;
import solrinor.app.xfb.view.RemoteImageView;

public class CloudCustomerGenJinRengouInputActivity extends BaseActivity {
	private MyCustomerInfo info;
	//用来获取当前时间
	long tdown = 0;
	long tup;
	
	private boolean issend = false;
	// 语音用到的参数
	private boolean longTouch = true;
	float Y1;
	float Y2;
	boolean closeThreadTouch = true;
	private PopWindow mPopWindow = null;
	private PopWindow_5s mPopWindow_5s = null;
	private VoiceEncoder voiceEncoder = null;
	private String cVoiceFilePath = null;
	private int viiceSize = 0;
	private int voiceTime = 0;
	private Thread threadTouch;
	private UpdateTimeThreadTouch updateTimeThreadTouch;
	/**
	 * Voice state: 0 means the touch was too short, 1 means recording or idle, and 2 means slid up
	 * to cancel.
	 */
	private int state;
	private String TAG = "genjin";
	private String genjin = null;
	// 图片参数
	private HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();
	private int MAX_PIC_NUM;
	private RemoteImageView[] imagPicArr;
	private ImageView[] imagDelArr;
	private RemoteImageView[] imagquePicArr;
	private ImageView[] imagqueDelArr;
	RelativeLayout.LayoutParams layoutParams;
	private GetRenGouInfoAsy rengouAsy;
	private SaveDetailAsy saveAsy;

	private Button btn_video_submit;
	private EditText et_area;
	private EditText et_cloud_genjin;
	private EditText et_current_price;
	private EditText et_real_allowance;
	private EditText et_sure_money;
	private ImageView iv_fail;
	private LinearLayout ll_allowance;
	private LinearLayout ll_commission;
	private LinearLayout ll_header_right;
	private LinearLayout ll_house_num;
	private LinearLayout ll_louceng;
	private LinearLayout ll_projname;
	private LinearLayout ll_rengou_time;
	private LinearLayout ll_unit;
	private LinearLayout ll_error;
	private String[] pay_method;
	private RelativeLayout rl_genjin_select;
	private TextView tv_allowance;
	private TextView tv_cloud_genjin_msg_num;
	private TextView tv_commission;
	private TextView tv_customer_name;
	private TextView tv_customer_sex;
	private TextView tv_customer_status_icon;
	private String tid;
	private String t_status;

	/**
	 * These static defaults are shared by every instance and are appended as the position in each
	 * voice message.
	 */
	public static String LOCATION_X = "0.0";
	public static String LOCATION_Y = "0.0";
	
	/**
	 * QIANYUE and CHENGJIAO share the tag "5", so they cannot be told apart by tag alone. NOT has
	 * a null tag and a null text.
	 */
	enum CurrentState {
		NOT(null, null), CHANGGUI("0", "常规跟进"), DAOFANG("2", "到访"), RENGOU("4",
				"认购"), TUIRENGOU("8", "退认购"), QIANYUE("5", "签约"), CHENGJIAO(
				"5", "成交");
		private String tag;
		private String statutStr;

		private CurrentState(String t, String s) {
			tag = t;
			statutStr = s;
		}
		
		public String getTag() {
			return tag;
		}

		public String getStatutStr() {
			return statutStr;
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_cloud_customer_genjin_rengou_input, 1);
		setTitle("返回", "订单跟进", "提交");
		pay_method = getResources().getStringArray(R.array.pay_method);
		initData();
		// The keyboard stays hidden on open, and the layout resizes when it appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 请求网络
	 */
	private void loadData() {
		// Cancel any earlier request so that only one load is in flight.
		if (rengouAsy != null) {
			rengouAsy.cancel(true);
			rengouAsy = null;
		}
		rengouAsy = new GetRenGouInfoAsy();
		rengouAsy.execute(new String[]{"384.aspx"});
	}

	private void initData() {
		try {
			info = (MyCustomerInfo) getIntent().getSerializableExtra("info");
			tid = getIntent().getStringExtra("tid");
			t_status = getIntent().getStringExtra("t_status");
			// Without tid the screen cannot load, so it closes.
			if (StringUtils.isNullOrEmpty(tid)) {
				toast("请求失败请重试！");
				this.finish();
			} else {
				initView();
				registerListener();
				// setData needs non-null info and info.gender. Any exception thrown here ends in
				// the toast and finish below.
				setData(info);
				loadData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			toast("请求失败请重试！");
			this.finish();
		}
	}

	private void saveDate(boolean ishttp) {
		// The follow-up text in genjin is passed when the task is created, so later edits do not
		// reach this save.
		if (saveAsy != null) {
			saveAsy.cancel(true);
			saveAsy = null;
		}
		saveAsy = new SaveDetailAsy(genjin, ishttp);
		saveAsy.execute(new String[]{"244.aspx"});
	}
	
	

	private void setData(MyCustomerInfo info) {
		if (StringUtils.isNullOrEmpty(info.realname)) {
			tv_customer_name.setText("暂无");
		} else {
			tv_customer_name.setText(info.realname);
		}
		tv_cloud_genjin_msg_num.setText("0/200");
		/**
		 * 性别为0表示女，为1表示男
		 */
		if ("1".equals(info.gender.trim())) {
			tv_customer_sex.setText("先生");
		} else if ("0".equals(info.gender.trim())) {
			tv_customer_sex.setText("女士");
		} else {
			tv_customer_sex.setText("");
		}

		String str = info.salestatus;
		if (StringUtils.isNullOrEmpty(str)) {
			tv_customer_status_icon.setVisibility(View.GONE);
		} else {
			tv_customer_status_icon.setVisibility(View.VISIBLE);
			tv_customer_status_icon
					.setText(str.equals(CurrentState.CHENGJIAO.getStatutStr()) ? CurrentState.QIANYUE
							.getStatutStr() : str);
		}

	}

	// 对金额进行格式化
	private void formatPoint(String arg0, int n, int m, EditText view_et_name) {
		// 当最后一位字符为.时进行验证
		if (arg0.endsWith(".")) {
			// Text that ends with a dot which is not the first dot, such as "1.2.", has its
			// trailing dot removed, giving "1.2".
			int is_ = arg0.indexOf(".");
			int length = arg0.length() - 1;
			if (is_ != length) {
				toast("请输入正确格式的数据");
				view_et_name.setText(arg0.substring(0, length));
				view_et_name.setSelection(view_et_name.getText().toString().length());
				return;
			}
		}

		// 当字符串中包含小数点时进行验证
		if (!StringUtils.isNullOrEmpty(arg0) && arg0.contains(".")) {
			String[] split = arg0.split("\\.");
			if (split.length > 1) {
				// n limits the digits before the point and m limits the digits after it. For
				// example, with n=5 and m=4, "123456.78901" becomes "12345.7890". Calling setText
				// triggers afterTextChanged again, which then checks the already-trimmed text.
				if (split[1].length() > m || split[0].length() > n) {
					StringBuilder temp = new StringBuilder();
					if (split[0].length() > n) {
						temp.append(split[0].substring(0, n));
					} else {
						temp.append(split[0]);
					}
					if (split[1].length() > m) {
						temp.append(".").append(split[1].substring(0, m));
					} else {
						temp.append(".").append(split[1]);
					}
					view_et_name.setText(temp.toString());
					view_et_name.setSelection(view_et_name.getText().toString().length());
				}
			}
		}else if(arg0.length() > n) {   //字符串长度过长时进行验证
			view_et_name.setText(arg0.substring(0, n));
			view_et_name.setSelection(view_et_name.getText().toString().length());
		}
	}

	@SuppressWarnings("deprecation")
	private void registerListener() {
		
		ll_error.setOnClickListener(this);
		ll_header_right.setOnClickListener(this);
		btn_video_submit.setOnClickListener(this);
		rl_genjin_select.setOnClickListener(this);
		ll_rengou_time.setOnClickListener(this);
		ll_projname.setOnClickListener(this);
		ll_unit.setOnClickListener(this);
		ll_louceng.setOnClickListener(this);
		ll_house_num.setOnClickListener(this);
		ll_allowance.setOnClickListener(this);
		ll_commission.setOnClickListener(this);

		// Each picture and delete array needs at least MAX_PIC_NUM entries.
		for (int i = 0; i < MAX_PIC_NUM; i++) {
			imagDelArr[i].setOnClickListener(this);
			imagPicArr[i].setOnClickListener(this);
			imagPicArr[i].setLayoutParams(layoutParams);
		}
		// pic_map must hold a DAOFANG entry by now; a missing entry unboxes null and throws.
		for (int i = 0; i < pic_map.get(CurrentState.DAOFANG); i++) {
			imagqueDelArr[i].setOnClickListener(this);
			imagquePicArr[i].setOnClickListener(this);
			imagquePicArr[i].setLayoutParams(layoutParams);
		}
		
		et_current_price.addTextChangedListener(new TextWatcher() {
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
				formatPoint(s.toString(), 11, 2,et_current_price);
				// A changed price makes the commission and allowance shown here out of date, so
				// both are cleared.
				if (!StringUtils.isNullOrEmpty(tv_commission.getText().toString().trim())) {
					tv_commission.setText("");
					tv_allowance.setText("");
				}
			}
		});
		et_sure_money.addTextChangedListener(new TextWatcher() {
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
				formatPoint(s.toString(), 11, 2,et_sure_money);
				
			}
		});
		et_real_allowance.addTextChangedListener(new TextWatcher() {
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
				formatPoint(s.toString(), 11, 2,et_real_allowance);
				
			}
		});
		et_cloud_genjin.addTextChangedListener(new TextWatcher() {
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
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					// The counter shows the trimmed length, so text of only spaces reads "0/200".
					tv_cloud_genjin_msg_num.setText(new StringBuilder().append(s.toString().trim().length()).append("/200").toString());
				} else {
					tv_cloud_genjin_msg_num.setText("0/200");
				}
			}
		});
		/*********************************** 语音录制按钮 **************************************************************/
		btn_video_submit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				{
					// This only warns; the recording setup below still runs without an SD card.
					if (!Utils.checkSDCardPresent()) {
						Utils.toast(mContext, "手机无SD卡,该功能无法使用");
					}
					UtilsLog.e(TAG, " ACTION_DOWN ");
					longTouch = true;
					Y1 = event.getY();
					tdown = System.currentTimeMillis();
					// 按住超过600毫秒才开始录音
					final Handler handlerTouch = new Handler(
							new Handler.Callback() {

								@Override
								public boolean handleMessage(Message msg) {
									

									if (longTouch) {
										closeThreadTouch = true;
										issend = false;
										if (mPopWindow != null
												&& !mPopWindow.isShowing()) {
											mPopWindow.showAtLocation(
													getWindow().getDecorView(),
													Gravity.CENTER, 0, 0);
										}
										state = 1;
										updateTimeThreadTouch = new UpdateTimeThreadTouch();
										threadTouch = new Thread(
												updateTimeThreadTouch);
										threadTouch.start();
										
										String cVoiceName = ChatFileCacheManager
												.getInstance()
												.createVoiceFile();
										
										cVoiceFilePath = ChatFileCacheManager
												.getInstance().getVoicePath()
												+ File.separator + cVoiceName;
										voiceEncoder = new VoiceEncoder(
												cVoiceFilePath);
										try {
											UtilsLog.e(TAG, "准备录制cVoiceFilePath="+cVoiceFilePath);
											voiceEncoder.startRecord();
											
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									return true;
								}

								
							});
					// Recording starts only if the finger is still down after 600 ms. An ACTION_UP
					// before then clears longTouch, so this delayed message then does nothing.
					handlerTouch.sendEmptyMessageDelayed(0, 600);
				}
				break;
				case MotionEvent.ACTION_UP:
					UtilsLog.e("genjin", "closeThreadTouch_ACTION_UP2");
					closeThreadTouch = false;
					threadTouch = null;

						if (voiceEncoder != null) {
							try {
								voiceEncoder.stopRecord();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Y2 = event.getY();
						tup = System.currentTimeMillis();
						// 按下时间太短，不录音
						if (tup - tdown < 600) {
							longTouch= false;
							PopWindow.changeImg();
							state = 0;
							if (mPopWindow != null
									&& !mPopWindow.isShowing()) {
								mPopWindow.showAtLocation(
										getWindow().getDecorView(),
										Gravity.CENTER, 0, 0);
							}
						}
						if (state == 0) {
							
							// After a too-short touch, the popup stays up for 800 ms and then
							// resets to state 1. The break below leaves the switch before the
							// popup cleanup that follows it.
							final Handler handler = new Handler(
									new Handler.Callback() {
										@Override
										public boolean handleMessage(Message msg) {
											if (mPopWindow != null
													&& mPopWindow
															.isShowing()) {
												mPopWindow.dismiss();
											}
											PopWindow.changeImg1();
											state = 1;
											return true;
										}
									});
									handler.sendEmptyMessageDelayed(0, 800);
									break;
									
						} else if (state == 1) {
							// issend stops a second send for the same recording. It is reset only
							// when a new recording starts.
							if (issend) {
								break;
							}
							// Whole seconds, truncated, measured from the touch-down including the
							// 600 ms wait. For example, 2599 ms gives 2.
							voiceTime = (int) ((tup - tdown) / 1000);
							
							// Recordings longer than 60 s are not sent, and the switch exits
							// before the popup cleanup below.
							if (voiceTime>60) {
								break;
							}
							issend = true;

								File f = new File(cVoiceFilePath);
								// Size in whole kilobytes, truncated. For example, 5000 bytes
								// gives 4.
								viiceSize = (int) (f.length() / 1024);
								StringBuffer sbuffer = new StringBuffer();
								// The message body is "size;seconds;x;y", for example
								// "4;2;0.0;0.0".
								sbuffer.append(viiceSize).append(";")
										.append(voiceTime).append(";");// 大小+秒+..+..
								String lan = LOCATION_X;
								String lng = LOCATION_Y;
								sbuffer.append(lan).append(";").append(lng);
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
					state = 1;
					break;
				case MotionEvent.ACTION_MOVE:
					Y2 = event.getY();
					float temp1 = Y1 - Y2;
					// 上滑超过按钮高度的2.5倍视为取消
					if (temp1 > v.getHeight()*2.5) {
						PopWindow.changeImg2();
						state = 2;
					} else {
						if (state == 2) {
							PopWindow.changeImg1();
						}
						state = 1;
					}
					break;
				default:
					break;
				}
				// Returning false lets the button's own touch handling run, so the click listener
				// registered on it still receives clicks.
				return false;
			}

		});
		iv_fail.setOnClickListener(this);

		/*********************************** 语音录制按钮 **************************************************************/

		et_area.addTextChangedListener(new TextWatcher() {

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
				formatPoint(s.toString(), 5, 4,et_area);
			}
		});

	}

}
