package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.voicerecord.VoiceEncoder;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.PopWindow;
import solrinor.app.xfb.view.PopWindow_5s;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.widget.wheel.OnWheelChangedListener;
import solrinor.app.xfb.widget.wheel.OnWheelScrollListener;
import solrinor.app.xfb.widget.wheel.WheelView;
import solrinor.app.xfb.widget.wheel.adapter.NumericWheelAdapter;

public class CloudCustomerGenJinRengouInputActivity extends BaseActivity {
	private TextView tv_customer_sex, tv_customer_name,
			tv_customer_status_icon, tv_genjin_status_tip,
			tv_cloud_genjin_msg_num;// 基础状态
	private TextView tv_customer_proname_tip;// 客户意向
	private TextView tv_first_pay;// 收取首付款
	private TextView tv_allowance;// 优惠情况
	private TextView tv_commission;// 收取佣金
	private TextView tv_rengou_time;// 认购成交时间
	private TextView tv_unit;// 购买单元
	private TextView tv_genjin_remark;// 认购备注
	private TextView tv_projname;// 成交楼盘
	private TextView tv_pic_tip;
	private TextView tv_pic_title;// 认购、签约凭证
	private TextView tv_set_time_pop;
	private Button btn_video_submit;// 提交
	private RelativeLayout rl_genjin_select;
	private RelativeLayout rl_projname_input;// 成交楼盘
	private RelativeLayout rl_house_num_input;// 成交房号
	private RelativeLayout rl_louceng_input;// 成交楼层
	private RelativeLayout rl_unit_input;
	private RelativeLayout rl_genjin_first_money;// 收取金额
	private RelativeLayout rl_genjin_remark;// 认购备注
	private RelativeLayout rl_genjin_title;
	private TextView tv_house_num, tv_louceng;// 房号、楼层
	private LinearLayout ll_allowance, ll_commission, ll_rengou_time,
			ll_real_allowance;
	private LinearLayout ll_projname, ll_house_num, ll_louceng;// 成交楼盘、房号、楼层
	private LinearLayout ll_unit;// 购买单元
	private LinearLayout ll_genjin_rengou;
	private EditText et_cloud_genjin;// 跟进内容
	private EditText et_current_price;// 成交单价
	private EditText et_sure_money;
	private EditText et_real_allowance;// 实际优惠情况
	private EditText et_projname;// 楼盘
	private EditText et_area; // 成交面积
	private EditText et_house_num;// 房号
	private EditText et_louceng;// 楼层
	private EditText et_unit;// 单元
	private LinearLayout ll_pic_content;// 凭证图片
	private ScrollView sv_body;
	private String mallid;
	private int screenW;
	private MyCustomerInfo info;
	private LinearLayout.LayoutParams params;
	private int pic_width, pic_heigth;
	private CloudGenjinInfo genjinInfo;
	private RemoteImageView[] imagPicArr;
	private ImageView[] imagDelArr;
	private LinearLayout ll_header_right;
	private ImageView iv_header_left;
	private ImageView iv_fail;
	private Bitmap bitmap;
	private Dialog dialog;
	private String[] images;
	private String[] pay_method;
	private int state;
	private Integer time;
	private String TAG = "bai";
	private int statusbarHeight = 0;
	private String genjin = null;
	private Display display = null;
	
	//语音
	private ImageView iv_chat_list_voice;
	private TextView tv_chat_list_voice_time;
	private ProgressBar pb_chat_list_voice;
	private LinearLayout ll_chat_list_voice, ll_chat_list_voice_play;
	
	private Thread threadTouch;
	private UpdateTimeThreadTouch updateTimeThreadTouch;
    float Y1;
    float Y2;
    long tup;
    long tdown=0;
    private boolean issend = false;
    private boolean longTouch = true;
    int iTouch = 60;
    boolean closeThreadTouch = true;
    private Dialog mProcessDialog;

	public static final int C_SEND_FAIL = 1;// 语音发送失败
	public static final int DONGHUA = 10000;// 控制动画
	public static final int SHENGYIN = 10001;// 控制声音
	public static final int AUTOSEND = 10005;// 自动发送语音

	public File tempFile;
	private String imagePath;
	private LinearLayout ll_text_content;
	private PopWindow mPopWindow = null;
	private PopWindow_5s mPopWindow_5s = null;
	private float scal;
	private VoiceEncoder voiceEncoder = null;
	private String cVoiceFilePath = null;
	private int viiceSize = 0;
	private int voiceTime = 0;
	private FilePostUpload filePostUpload = null;
	private String voiceNetPath = null;
	private boolean isFail = false;
	private int size = 1;
	BitmapFactory.Options options = new BitmapFactory.Options();
	private VoiceDecoder voiceDecoder;
	
	
	private Error error = null;

	StringBuffer urlsBuilder = new StringBuffer();
	private UploadTask uploadtask = null;

	/**
	 * The tag values do not follow the 1 to 6 numbering in the list below. QIANYUE and CHENGJIAO
	 * share tag "5", so a tag cannot be mapped back to a single state. NOT carries null for both
	 * tag and text.
	 */
	enum CurrentState {
		/**
		 * 1.常规：供销售在添加常规跟进记录时使用；
		 * 2.到访：供销售在添加到访记录时使用；
		 * 3.认购：供销售在添加认购记录时使用；
		 * 4.退认购：供销售在添加退认购记录时使用；
		 * 5.签约：供销售在添加签约记录时使用；
		 * 6.成交：供销售在添加成交记录时使用；
		 * */
		NOT(null, null), CHANGGUI("0", "常规跟进"), DAOFANG("2", "到访"), RENGOU("4",
				"认购"), TUIRENGOU("8", "退认购"), QIANYUE("5", "签约"), CHENGJIAO(
				"5", "成交");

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
	};

	/**
	 * The page opens in the subscription state unless it is changed later.
	 */
	private CurrentState currentPage = CurrentState.RENGOU;

	private int width;
	private LinearLayout ll_error;
	/**
	 * These are static and not final, so any change is shared by every instance. The year wheel
	 * index depends on START_YEAR.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	private final String OTHERSTR = "其他", CANLE = "取消";
	private ArrayList<ProjnameList> donglist = new ArrayList<ProjnameList>();
	private String[] dongarray = null;
	private String dongid = null;
	private String danyuan = null;
	private String danyuanStr = null;
	private String[] danyuanarray = null;
	private ArrayList<ProjnameList> loucenglist = new ArrayList<ProjnameList>();
	private String[] loucengarray = null;
	private String louceng = null;
	private String[] fanghaoarray = null;
	private String fanghao = null;
	private String[] arr = new String[2];
	/**
	 * Formats amounts with exactly two decimals, e.g. 12.5 becomes "12.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Same layout as dateFormat but with slashes, e.g. "2000/01/07 08:05:00" instead of
	 * "2000-01-07 08:05:00".
	 */
	private SimpleDateFormat dateFormat1 = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");
	WheelView wheel_year = null, wheel_month = null, wheel_day = null,
			wheel_hour = null, wheel_minute = null, wheel_second = null;
	PopupWindow popupWindow = null;
	String parten = "00";
	/**
	 * Pads wheel values to two digits, e.g. 7 becomes "07".
	 */
	DecimalFormat decimal = new DecimalFormat(parten);
	String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	String[] months_little = { "4", "6", "9", "11" };
	final List<String> list_big = Arrays.asList(months_big);
	final List<String> list_little = Arrays.asList(months_little);
	float density = 1;

	/**
	 * 各状态下的凭证图片数量
	 */
	private HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();

	{
		// Only these four states have an entry. A lookup for CHANGGUI, CHENGJIAO or NOT returns
		// null, and unboxing that null into an int throws.
		pic_map.put(CurrentState.DAOFANG, 5);
		pic_map.put(CurrentState.RENGOU, 5);
		pic_map.put(CurrentState.TUIRENGOU, 5);
		pic_map.put(CurrentState.QIANYUE, 7);
	}

	private HashMap<CurrentState, String> pic_tip_map;

	private LinearLayout ll_quekedan;
	/**
	 * Fixed at five slots, independent of MAX_PIC_NUM.
	 */
	private RemoteImageView[] imagquePicArr = new RemoteImageView[5];
	private ImageView[] imagqueDelArr = new ImageView[5];
	private ArrayList<ImageInfo> queimaglist = new ArrayList<ImageInfo>();
	private StringBuffer urlsQuekeBuilder = new StringBuffer();
	private String checktime = null;
	private String tid = null;
	private String t_status = null;
	OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The wheel index is an offset from START_YEAR, so index 10 is 2000. The day count
			// follows the month. February uses the Gregorian rule: 2000 gets 29 days, 2100 gets
			// 28.
			int year_num = newValue + START_YEAR;
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (list_big
					.contains(String.valueOf(wheel_month.getCurrentItem() + 1))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1,
						31));
			} else if (list_little.contains(String.valueOf(wheel_month
					.getCurrentItem() + 1))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1,
						30));
			} else {
				if (((year_num % 4 == 0) && year_num % 100 != 0)
						|| (year_num % 400 == 0)) {
					wheel_day.setViewAdapter(new NumericWheelAdapter(mContext,
							1, 29));
				} else {
					wheel_day.setViewAdapter(new NumericWheelAdapter(mContext,
							1, 28));
				}
			}
			updatePopText(wheel);
		}
	};
	OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The month wheel is zero-based. The month lists hold strings, so the number goes
			// through String.valueOf before the contains check.
			int month_num = newValue + 1;
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (list_big.contains(String.valueOf(month_num))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1,
						31));
			} else if (list_little.contains(String.valueOf(month_num))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1,
						30));
			} else {
				// This is the same leap-year test as the year listener, but it reads the year from
				// the wheel's current item.
				if ((wheel_year.getCurrentItem() + START_YEAR) % 4 == 0
						&& (wheel_year.getCurrentItem() + START_YEAR) % 100 != 0
						|| (wheel_year.getCurrentItem() + START_YEAR) % 400 == 0) {
					wheel_day.setViewAdapter(new NumericWheelAdapter(mContext,
							1, 29));
				} else {
					wheel_day.setViewAdapter(new NumericWheelAdapter(mContext,
							1, 28));
				}
			}
			updatePopText(wheel);
		}
	};
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			updatePopText(wheel);
		}
	};
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updatePopText(wheel);
		}
	};

	boolean isStartVoice = false;
	private int a = 0;
	private int b = 0;
	Timer mTimer;

	// 语音播放动画，msg.arg1 为 0 时停止播放
	private Handler mHandler = new Handler() {

		// msg.what selects one of three animation frames, and a holds the index of the next frame
		// (0 to 1, 1 to 2, 2 to 0). msg.obj must be the ImageView being animated.
		public void handleMessage(Message msg) {
			b = Integer.valueOf(msg.arg1);
			ImageView v = (ImageView) msg.obj;
			switch (msg.what) {
			case 0:
				a = 1;
				v.setImageResource(R.drawable.xfb_yuyind01);
				// An arg1 of 0 ends playback. mTimer must still be non-null at this point, because
				// it is cancelled and cleared without a check. The icon is then reset to the last
				// frame.
				if (b == 0) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					v.setImageResource(R.drawable.xfb_yuyind03);
				}

				break;
			case 1:
				a = 2;
				v.setImageResource(R.drawable.xfb_yuyind02);
				if (b == 0) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					v.setImageResource(R.drawable.xfb_yuyind03);
				}
				break;
			case 2:
				a = 0;
				v.setImageResource(R.drawable.xfb_yuyind03);
				if (b == 0) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					v.setImageResource(R.drawable.xfb_yuyind03);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * These are shared static strings that start at "0.0" until assigned.
	 */
	public static String LOCATION_X = "0.0";
	public static String LOCATION_Y = "0.0";

	/**
	 * Field initializers run before this body regardless of where they sit in the class, so
	 * pic_title_map is already created and MAX_PIC_NUM is already 5 here. Both arrays therefore
	 * get length 5.
	 */
	public CloudCustomerGenJinRengouInputActivity() {
		pic_tip_map = new HashMap<CloudCustomerGenJinRengouInputActivity.CurrentState, String>();
		pic_title_map.put(CurrentState.RENGOU, "上传认购协议书");
		imagPicArr = new RemoteImageView[MAX_PIC_NUM];
		imagDelArr = new ImageView[MAX_PIC_NUM];
	}

	private ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();// 保存上传图片资料
	/**
	 * This is read by the constructor to size the picture and delete-button arrays.
	 */
	private int MAX_PIC_NUM = 5;

	RelativeLayout.LayoutParams layoutParams = null;
	private HashMap<CurrentState, String> pic_title_map = new HashMap<CurrentState, String>();
	private GetRenGouInfoAsy rengouAsy = null;
	private SaveDetailAsy saveAsy = null;
	private AlertDialog.Builder alertDialog = null;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case C_SEND_FAIL:
				Utils.toast(mContext, "语音发送失败，请稍后重试！");
				break;
			case DONGHUA:
				String itouch = (String) msg.obj;
				// msg.obj carries the remaining seconds as a string. At "5" the countdown popup
				// appears; its offset is taken from the display width. For example, a width of
				// 1080 gives 540 - 54 = 486 px from center.
				if ("5".equals(itouch)) {
					WindowManager wm = (WindowManager) getSystemService(WindowManager.WINDOW_SERVICE);
					int y = wm.getDefaultDisplay().getWidth();
					if (mPopWindow_5s != null && !mPopWindow_5s.isShowing()) {
						mPopWindow_5s.showAtLocation(getWindow()
								.getDecorView(), Gravity.CENTER, 0, y / 2 - y
								/ 20);
						// The first update of the countdown text happens only when the popup is
						// newly shown. Later ticks reach the else branch below.
						mPopWindow_5s.tv_last_time.setText("剩余说话时间"
								+ itouch + "s");

					}
				} else if ("0".equals(itouch)) {
					// At "0" both the countdown popup and the recording popup are closed.
					if (mPopWindow_5s != null) {
						mPopWindow_5s.dismiss();
					}
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
				} else {
					if (mPopWindow_5s != null
							&& mPopWindow_5s.tv_last_time != null) {
						mPopWindow_5s.tv_last_time.setText("剩余说话时间"
								+ itouch + "s");
					}

				}

				break;
			case SHENGYIN:
				// The message payload is not used; the volume level is always set to 0.
				String obj = (String) msg.obj;
				PopWindow.changVoice(0);
				PopWindow.animationDrawable.start();
				break;
			case AUTOSEND:
				sendvoice();
				break;
			}
		}
	};
	private String quekeStr;
	private String last_time;

}
