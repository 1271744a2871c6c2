/*
 * Shows and edits one customer's subscription follow-up record and submits it as a draft or for
 * approval. onCreate calls initData, which reads the customer, tid and status from the Intent,
 * binds the views, fills the customer header and starts GetRenGouInfoAsy; only when that request
 * returns exactly one record do initPage and setRengouData fill the form and GetLouListAsy preload
 * the building list. Building, unit, floor and room are picked in cascade through showDialog,
 * backed by the ProjnameList requests. Commission and allowance come back from
 * CloudCustomerGenjinhuxingListActivity, and two picture groups (infos and queimaglist) fill from
 * the camera or album. Follow-up content is text or a press-and-hold voice clip that is uploaded
 * as soon as it is recorded. Submit runs isValid, then UploadTask for any local pictures (main
 * group first, then the second group), then SaveDetailAsy, which reads genjinInfo, voiceNetPath
 * and the two URL buffers those steps leave behind.
 */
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import com.solvivo.fileoption.FilePostDown;
import com.solvivo.interfaces.FileBackDataI;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;
import solrinor.app.xfb.chatManager.tools.ChatFileCacheManager;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Util;
import solrinor.app.xfb.utils.UtilsLog;

/**
 * 跟进输入框页面------认购跟进
 * 跟进添加认购
 * 添加跟进的文本
 * Screen for a customer follow-up record. The body starts hidden. initPage fills it from
 * genjinInfo and info, and only the RENGOU state gets the full form with fee text and two picture
 * groups.
 */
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
	/**
	 * Both arrays have five slots (sized in the constructor); slot i of imagPicArr pairs with
	 * delete button i of imagDelArr, and showNetPic/showPic draw the contents of infos into them.
	 */
	private RemoteImageView[] imagPicArr;
	private ImageView[] imagDelArr;
	private LinearLayout ll_header_right;
	private ImageView iv_header_left;
	private ImageView iv_fail;
	private Bitmap bitmap;
	private Dialog dialog;
	/**
	 * Second-group server picture URLs, split on "|"; assigned only in initPage and only when that
	 * string is non-empty, and read at submit to tell whether the second group has any picture.
	 */
	private String[] images;
	private String[] pay_method;
	/**
	 * Voice button state: 0 means the press was shorter than 600 ms, 1 means recording or ready to
	 * send, 2 means the finger slid far enough up to cancel; ACTION_UP sends only in state 1.
	 */
	private int state;
	/**
	 * Seconds of the stored voice clip, parsed in initPage from the text after the last "|" of
	 * genjinInfo.voice.
	 */
	private Integer time;
	private String TAG = "bai";
	private int statusbarHeight = 0;
	/**
	 * Follow-up text captured by isValid and passed to SaveDetailAsy as desc_text; isValid blanks
	 * it when a freshly uploaded voice URL exists.
	 */
	private String genjin = null;
	private Display display = null;
	
	//语音
	private ImageView iv_chat_list_voice;
	private TextView tv_chat_list_voice_time;
	private ProgressBar pb_chat_list_voice;
	private LinearLayout ll_chat_list_voice, ll_chat_list_voice_play;
	
	private Thread threadTouch;
	private UpdateTimeThreadTouch updateTimeThreadTouch;
    /**
     * Y1 is the touch-down height and Y2 the latest height; their difference decides the slide-up
     * cancel in ACTION_MOVE.
     */
    float Y1;
    float Y2;
    /**
     * Press and release timestamps in milliseconds; their difference decides the 600 ms
     * short-press rule and the recorded length in seconds.
     */
    long tup;
    long tdown=0;
    /**
     * Set once a recording has been sent, so ACTION_UP and the automatic send at the 60-second
     * limit cannot both send the same clip.
     */
    private boolean issend = false;
    /**
     * Cleared by a release within 600 ms, which makes the delayed start-recording message do
     * nothing.
     */
    private boolean longTouch = true;
    /**
     * Countdown from 60 kept by UpdateTimeThreadTouch; 5 to 1 drive the remaining-time popup and 0
     * triggers the automatic send.
     */
    int iTouch = 60;
    /**
     * Loop flag for UpdateTimeThreadTouch; setting it false on release or auto-send ends the
     * countdown thread after its current one-second sleep.
     */
    boolean closeThreadTouch = true;
    /**
     * Progress dialog owned by UploadTask; onDestroy dismisses it if still showing.
     */
    private Dialog mProcessDialog;

	/**
	 * Message codes handled by handler: a voice upload failure toast, remaining-time popup
	 * updates, recording level animation and the automatic send.
	 */
	public static final int C_SEND_FAIL = 1;// 语音发送失败
	public static final int DONGHUA = 10000;// 控制动画
	public static final int SHENGYIN = 10001;// 控制声音
	public static final int AUTOSEND = 10005;// 自动发送语音

	/**
	 * Target file for the camera; uploadImage falls back to a path stored with ShareUtils when
	 * this field is null on return.
	 */
	public File tempFile;
	/**
	 * Path of the last camera photo after recompression; addPic and addQuePic consume it and set
	 * it back to null so the same photo is not added twice.
	 */
	private String imagePath;
	private LinearLayout ll_text_content;
	private PopWindow mPopWindow = null;
	private PopWindow_5s mPopWindow_5s = null;
	private float scal;
	private VoiceEncoder voiceEncoder = null;
	/**
	 * Local file of the latest recording; also used by the retry icon to upload the same clip
	 * again.
	 */
	private String cVoiceFilePath = null;
	/**
	 * Recorded file size in whole kilobytes (length / 1024), sent as the first field of the voice
	 * message string.
	 */
	private int viiceSize = 0;
	/**
	 * Recorded length in whole seconds; sendvoice forces it to 60 for an automatic send, and
	 * SaveDetailAsy appends it to the voice URL.
	 */
	private int voiceTime = 0;
	private FilePostUpload filePostUpload = null;
	/**
	 * Server URL returned for the uploaded recording; when set it takes precedence over the stored
	 * voice in both isValid and SaveDetailAsy.
	 */
	private String voiceNetPath = null;
	/**
	 * Set when a retry upload starts and cleared on upload success; while set and the voice row is
	 * visible, isValid refuses to save.
	 */
	private boolean isFail = false;
	/**
	 * Sample size used when decoding a camera photo; grows by one after each OutOfMemoryError and
	 * resets to 1 after a successful decode.
	 */
	private int size = 1;
	BitmapFactory.Options options = new BitmapFactory.Options();
	private VoiceDecoder voiceDecoder;
	
	
	/**
	 * Holds the last OutOfMemoryError from decoding; the do-while in uploadImage repeats until a
	 * decode ends with it null.
	 */
	private Error error = null;

	/**
	 * Main-group picture URLs joined with "|", sent as pic_url; filled by createImage when every
	 * picture is already remote, otherwise by UploadTask.
	 */
	StringBuffer urlsBuilder = new StringBuffer();
	private UploadTask uploadtask = null;

	/**
	 * Follow-up kinds; tag is sent as salestatus in SaveDetailAsy and statutStr is the label shown
	 * on screen. This screen only ever sets RENGOU, and QIANYUE and CHENGJIAO share the tag "5".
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
	 * Kind of record being edited; it selects the branches in initPage, isValid and SaveDetailAsy
	 * and the limit for the main picture group in pic_map.
	 */
	private CurrentState currentPage = CurrentState.RENGOU;

	private int width;
	private LinearLayout ll_error;
	/**
	 * Year wheel offset: wheel index i stands for year START_YEAR + i, so the wheel spans END_YEAR
	 * - START_YEAR + 1 years.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	private final String OTHERSTR = "其他", CANLE = "取消";
	private ArrayList<ProjnameList> donglist = new ArrayList<ProjnameList>();
	/**
	 * Building names shown in the picker, followed by the two extra entries "其他" and "取消"; a null
	 * or empty array makes the building row fetch the list first.
	 */
	private String[] dongarray = null;
	/**
	 * Id of the chosen building, and danyuanStr its "|"-joined unit list; both come from donglist
	 * and are emptied when "其他" is picked.
	 */
	private String dongid = null;
	/**
	 * Chosen unit; together with dongid it makes GetLoupInfoListAsy ask for floors instead of
	 * buildings.
	 */
	private String danyuan = null;
	private String danyuanStr = null;
	private String[] danyuanarray = null;
	private ArrayList<ProjnameList> loucenglist = new ArrayList<ProjnameList>();
	/**
	 * Floor names plus "其他" and "取消"; louceng and fanghao hold the picked floor and its "|"-joined
	 * room numbers.
	 */
	private String[] loucengarray = null;
	private String louceng = null;
	/**
	 * Room options built from fanghao at click time, with the same two extra entries appended.
	 */
	private String[] fanghaoarray = null;
	private String fanghao = null;
	/**
	 * Fallback choice list holding only "其他" and "取消", filled in initView and used when no server
	 * options exist.
	 */
	private String[] arr = new String[2];
	/**
	 * Formats money for SaveDetailAsy with exactly two decimals, e.g. "1500" becomes "1500.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Dash pattern used for the on-screen subscription time and for parsing it in isValid and the
	 * time dialog.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Slash pattern; setRengouData uses it to read a stored time that contains "/" and rewrites it
	 * in the dash pattern.
	 */
	private SimpleDateFormat dateFormat1 = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");
	WheelView wheel_year = null, wheel_month = null, wheel_day = null,
			wheel_hour = null, wheel_minute = null, wheel_second = null;
	PopupWindow popupWindow = null;
	String parten = "00";
	/**
	 * Pads wheel numbers to two digits, e.g. month index 2 becomes "03" and minute 5 becomes "05".
	 */
	DecimalFormat decimal = new DecimalFormat(parten);
	/**
	 * Months with 31 and 30 days as strings; any month in neither list is February and gets 28 or
	 * 29 days.
	 */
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
		// Picture limits per kind. RENGOU bounds the main group and DAOFANG bounds the second
		// group; both are 5, matching the five-slot view arrays.
		pic_map.put(CurrentState.DAOFANG, 5);
		pic_map.put(CurrentState.RENGOU, 5);
		pic_map.put(CurrentState.TUIRENGOU, 5);
		pic_map.put(CurrentState.QIANYUE, 7);
	}

	/**
	 * Tips shown above the pictures; the map stays empty in the shown code, so initPage hides the
	 * tip view.
	 */
	private HashMap<CurrentState, String> pic_tip_map;

	private LinearLayout ll_quekedan;
	private RemoteImageView[] imagquePicArr = new RemoteImageView[5];
	private ImageView[] imagqueDelArr = new ImageView[5];
	/**
	 * Second-group pictures; entries are remote URLs from the record or local paths from camera or
	 * album, and deletions remove by slot.
	 */
	private ArrayList<ImageInfo> queimaglist = new ArrayList<ImageInfo>();
	/**
	 * Second-group URLs joined with "|", sent as qkdimg; written by createImage, resetPicList or
	 * UploadTask before SaveDetailAsy runs.
	 */
	private StringBuffer urlsQuekeBuilder = new StringBuffer();
	/**
	 * Subscription time read when opening the commission or allowance list, so those amounts are
	 * looked up for that time.
	 */
	private String checktime = null;
	/**
	 * Record id from the Intent; initData closes the screen when it is missing, and
	 * GetRenGouInfoAsy sends it to load the record.
	 */
	private String tid = null;
	private String t_status = null;
	/**
	 * Rebuilds the day wheel when the year changes, because February's length depends on the year;
	 * the month wheel is 0-based, so its item is shifted by one before the lookup.
	 */
	OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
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
				// Gregorian leap rule: 2000 passes through % 400 and gets 29 days, while 2100
				// fails % 100 and gets 28.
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
	/**
	 * Same day-count rule as the year listener, but keyed on the newly selected month and the
	 * current year wheel.
	 */
	OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			int month_num = newValue + 1;
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (list_big.contains(String.valueOf(month_num))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1,
						31));
			} else if (list_little.contains(String.valueOf(month_num))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1,
						30));
			} else {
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
	/**
	 * Refreshes the preview text when a wheel stops scrolling, so the shown value matches the
	 * wheels even after a fling.
	 */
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

	/**
	 * True while a clip is playing; switchPicture uses it to toggle between start and stop.
	 */
	boolean isStartVoice = false;
	/**
	 * Index of the next animation frame; mHandler advances it on each tick and switchPicture's
	 * timer copies it into msg.what.
	 */
	private int timerMessageWhat = 0;
	private int voiceCountdown = 0;
	Timer mTimer;

	// 语音播放动画，msg.arg1 为 0 时停止播放
	private Handler mHandler = new Handler() {

		// msg.what selects one of three animation frames, and timerMessageWhat holds the index of the next frame
		// (0 to 1, 1 to 2, 2 to 0). msg.obj must be the ImageView being animated.
		public void handleMessage(Message msg) {
			// arg1 is the countdown from switchPicture's timer; when it reaches 0 the timer is
			// cancelled, playback stopped and the icon reset, whatever frame was showing.
			voiceCountdown = Integer.valueOf(msg.arg1);
			ImageView v = (ImageView) msg.obj;
			switch (msg.what) {
			case 0:
				timerMessageWhat = 1;
				v.setImageResource(R.drawable.xfb_yuyind01);
				if (voiceCountdown == 0) {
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
				timerMessageWhat = 2;
				v.setImageResource(R.drawable.xfb_yuyind02);
				if (voiceCountdown == 0) {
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
				timerMessageWhat = 0;
				v.setImageResource(R.drawable.xfb_yuyind03);
				if (voiceCountdown == 0) {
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
	 * Coordinates appended as the last two fields of the voice message string "size;seconds;x;y";
	 * sendMessage reads only the seconds field.
	 */
	public static String LOCATION_X = "0.0";
	public static String LOCATION_Y = "0.0";

	/**
	 * Field initializers run before this body, so MAX_PIC_NUM is already 5 and pic_title_map
	 * exists when they are used here; the main group's title is set for RENGOU only.
	 */
	public CloudCustomerGenJinRengouInputActivity() {
		pic_tip_map = new HashMap<CloudCustomerGenJinRengouInputActivity.CurrentState, String>();
		pic_title_map.put(CurrentState.RENGOU, "上传认购协议书");
		imagPicArr = new RemoteImageView[MAX_PIC_NUM];
		imagDelArr = new ImageView[MAX_PIC_NUM];
	}

	/**
	 * Main-group pictures in slot order; a slot's delete button removes entry slot-1, and
	 * UploadTask walks the list to merge uploaded URLs in order.
	 */
	private ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();// 保存上传图片资料
	private int MAX_PIC_NUM = 5;

	RelativeLayout.LayoutParams layoutParams = null;
	private HashMap<CurrentState, String> pic_title_map = new HashMap<CurrentState, String>();
	private GetRenGouInfoAsy rengouAsy = null;
	private SaveDetailAsy saveAsy = null;
	private AlertDialog.Builder alertDialog = null;
	/**
	 * Runs recording messages on the main thread: C_SEND_FAIL shows a toast, DONGHUA drives the
	 * remaining-time popup from the countdown string, SHENGYIN restarts the level animation and
	 * AUTOSEND sends the clip at the 60-second limit.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case C_SEND_FAIL:
				Utils.toast(mContext, "语音发送失败，请稍后重试！");
				break;
			case DONGHUA:
				String itouch = (String) msg.obj;
				// At "5" the countdown popup opens and shows the first remaining value; values 4
				// to 1 only update its text, and "0" closes both popups.
				if ("5".equals(itouch)) {
					WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
					// The popup is offset from the center by y / 2 - y / 20 with y the display
					// width, e.g. 1080 px gives 540 - 54 = 486 px.
					int y = wm.getDefaultDisplay().getWidth();
					if (mPopWindow_5s != null && !mPopWindow_5s.isShowing()) {
						mPopWindow_5s.showAtLocation(getWindow()
								.getDecorView(), Gravity.CENTER, 0, y / 2 - y
								/ 20);
						mPopWindow_5s.tv_last_time.setText("剩余说话时间"
								+ itouch + "s");

					}
				} else if ("0".equals(itouch)) {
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
				// The message text is not used here; the level display is reset to 0 before the
				// animation restarts.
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
	/**
	 * Time shown when the time dialog opened; picking a different time clears commission and
	 * allowance, which were looked up for the old time.
	 */
	private String last_time;

	
	
	/**
	 * The layout must be set before initData, because initData looks up the views; the soft
	 * keyboard stays hidden until a field is tapped and the window resizes when it shows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_cloud_customer_genjin_rengou_input, 1);
		setTitle("返回", "订单跟进", "提交");
		pay_method = getResources().getStringArray(R.array.pay_method);
		initData();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 请求网络
	 */
	private void loadData() {
		// Any earlier load is cancelled first so only one request can fill genjinInfo; also used
		// by the error view to retry.
		if (rengouAsy != null) {
			rengouAsy.cancel(true);
			rengouAsy = null;
		}
		rengouAsy = new GetRenGouInfoAsy();
		rengouAsy.execute(new String[]{"384.aspx"});
	}

	/**
	 * tid is required; without it the screen closes. Any exception in the steps, such as a missing
	 * info extra dereferenced in setData, is caught and also closes the screen. initView must run
	 * before registerListener and setData, since both use the views it finds.
	 */
	private void initData() {
		try {
			info = (MyCustomerInfo) getIntent().getSerializableExtra("info");
			tid = getIntent().getStringExtra("tid");
			t_status = getIntent().getStringExtra("t_status");
			if (StringUtils.isNullOrEmpty(tid)) {
				toast("请求失败请重试！");
				this.finish();
			} else {
				initView();
				registerListener();
				setData(info);
				loadData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			toast("请求失败请重试！");
			this.finish();
		}
	}

	/**
	 * A new save cancels any running one; ishttp is passed on as the draft flag, and genjin must
	 * already have been set by isValid.
	 */
	private void saveDate(boolean ishttp) {
		if (saveAsy != null) {
			saveAsy.cancel(true);
			saveAsy = null;
		}
		saveAsy = new SaveDetailAsy(genjin, ishttp);
		saveAsy.execute(new String[]{"244.aspx"});
	}
	
	

	/**
	 * Fills the header from the customer: an empty name shows "暂无", and a gender other than "0" or
	 * "1" leaves the title blank.
	 */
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

		// A sales status equal to the CHENGJIAO label is shown with the QIANYUE label; any other
		// non-empty status is shown as is.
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
			// A trailing dot after an earlier dot is a second decimal point, so it is removed,
			// e.g. "12.3." becomes "12.3"; a single trailing dot such as "12." is allowed.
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
			// n limits the integer digits and m the decimal digits; with n=11 and m=2, "5.678"
			// becomes "5.67". Writing the text back calls afterTextChanged again, which then finds
			// nothing to trim.
			String[] split = arg0.split("\\.");
			if (split.length > 1) {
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
			// Without a dot only the length is bounded, e.g. n=5 turns "123456" into "12345".
			view_et_name.setText(arg0.substring(0, n));
			view_et_name.setSelection(view_et_name.getText().toString().length());
		}
	}

	/**
	 * Must run after initView, which fills the picture arrays and layoutParams used in the two
	 * loops below; the main-group loop runs MAX_PIC_NUM times and the second-group loop
	 * pic_map.get(DAOFANG) times, five each.
	 */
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

		for (int i = 0; i < MAX_PIC_NUM; i++) {
			imagDelArr[i].setOnClickListener(this);
			imagPicArr[i].setOnClickListener(this);
			imagPicArr[i].setLayoutParams(layoutParams);
		}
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
				// Commission and allowance were looked up for the old price, so a price change
				// clears both and the user has to pick them again.
				formatPoint(s.toString(), 11, 2,et_current_price);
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
				// The counter shows the trimmed length, e.g. "  ab " shows "2/200".
				if (!StringUtils.isNullOrEmpty(s.toString())) {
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
					// Without an SD card only a toast is shown; the press is still tracked below.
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
									

									// Runs 600 ms after the press; if the finger was lifted
									// sooner, longTouch is false and nothing starts. Otherwise it
									// shows the recording popup, starts the 60-second countdown
									// thread and starts recording into a new cache file.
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
					// The delay is what separates a tap from a hold; a release before it fires
					// takes the short-press branch of ACTION_UP.
					handlerTouch.sendEmptyMessageDelayed(0, 600);
				}
				break;
				case MotionEvent.ACTION_UP:
					UtilsLog.e("genjin", "closeThreadTouch_ACTION_UP2");
					// Stopping the countdown flag first ends UpdateTimeThreadTouch, so no AUTOSEND
					// arrives after this release.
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
							// A press under 600 ms records nothing: the popup shows the too-short
							// image and state 0 makes the branch below close it after 800 ms.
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
						// This break leaves the switch early, so the shared popup cleanup further
						// down is skipped here and done by the delayed handler instead.
						if (state == 0) {
							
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
							// issend already true means sendvoice sent this clip at the time
							// limit, so the release adds nothing.
							if (issend) {
								break;
							}
							// Length counts from press to release in whole seconds, including the
							// 600 ms wait, e.g. 3,700 ms gives 3.
							voiceTime = (int) ((tup - tdown) / 1000);
							
							if (voiceTime>60) {
								break;
							}
							issend = true;

								// Builds "size;seconds;x;y", e.g. a 12 KB, 3-second clip gives
								// "12;3;0.0;0.0".
								File f = new File(cVoiceFilePath);
								viiceSize = (int) (f.length() / 1024);
								StringBuffer sbuffer = new StringBuffer();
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
				// Sliding up more than 2.5 button heights marks the clip for cancel (e.g. 120 px
				// for a 48 px button); sliding back below restores state 1 and the normal image.
				case MotionEvent.ACTION_MOVE:
					Y2 = event.getY();
					float upDistance = Y1 - Y2;
					// 上滑超过按钮高度的2.5倍视为取消
					if (upDistance > v.getHeight()*2.5) {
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
				// Returning false leaves the event to the button's own handling, so its click
				// listener still runs.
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
				// Area allows up to 5 integer digits and 4 decimals, unlike the money fields' 11
				// and 2.
				formatPoint(s.toString(), 5, 4,et_area);
			}
		});

	}

	/**
	 * Binds the views; the body, error view and submit button start hidden and GetRenGouInfoAsy
	 * shows the right ones after the load. width and scal feed the voice bar length in initPage
	 * and sendMessage.
	 */
	private void initView() {
		density = getResources().getDisplayMetrics().density;
		arr[0] = "其他";
		arr[1] = "取消";

		sv_body = (ScrollView) findViewById(R.id.sv_body);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		sv_body.setVisibility(View.GONE);
		ll_error.setVisibility(View.GONE);
		ll_header_right.setVisibility(View.GONE);

		et_cloud_genjin = (EditText) findViewById(R.id.et_cloud_genjin);
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		tv_cloud_genjin_msg_num = (TextView) findViewById(R.id.tv_cloud_genjin_msg_num);
		tv_pic_tip = (TextView) findViewById(R.id.tv_pic_tip);
		tv_customer_sex = (TextView) findViewById(R.id.tv_customer_sex);
		

		btn_video_submit = (Button) findViewById(R.id.btn_video_submit);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);

		// 语音播放
		ll_chat_list_voice_play = (LinearLayout) findViewById(R.id.ll_chat_list_voice_play);
		ll_text_content = (LinearLayout) findViewById(R.id.ll_text_content);
		// 语音按钮
		ll_chat_list_voice = (LinearLayout) findViewById(R.id.ll_chat_list_voice);
		iv_chat_list_voice = (ImageView) findViewById(R.id.iv_chat_list_voice);
		iv_fail = (ImageView) findViewById(R.id.iv_fail);
		tv_chat_list_voice_time = (TextView) findViewById(R.id.tv_chat_list_voice_time);
		pb_chat_list_voice = (ProgressBar) findViewById(R.id.pb_chat_list_voice);
		ll_chat_list_voice.setVisibility(View.GONE);
		// 获取屏幕的宽度
		WindowManager m = getWindowManager();
		display = m.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Screen width in pixels and density, used for the voice bar length formula.
		width = dm.widthPixels;
		scal = dm.density;
		// 获取屏幕的宽度
		screenW = display.getWidth();
		// 实例化
		mPopWindow = new PopWindow(CloudCustomerGenJinRengouInputActivity.this,
				null, screenW / 2, screenW / 2 - screenW / 20);
		// Popups for recording: mPopWindow shows while holding and mPopWindow_5s shows the last
		// five seconds.
		mPopWindow_5s = new PopWindow_5s(
				CloudCustomerGenJinRengouInputActivity.this, null,
				screenW / 2, screenW / 10);

		ll_pic_content = (LinearLayout) findViewById(R.id.ll_pic_content);
		ll_pic_content.setVisibility(View.GONE);
		// 获取图片宽高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		pic_width = metric.widthPixels;// 屏幕宽度（像素）
		float density = metric.density;// 屏幕密度（0.75 / 1.0 / 1.5）
		// Three pictures per row after 60 dp of margins, e.g. 1080 px at density 3 gives (1080 -
		// 180) / 3 = 300 px wide and 300 - 45 = 255 px high.
		pic_width = (int) ((pic_width - 60 * density) / 3);// 每张图片的宽度
		pic_heigth = (int) (pic_width - 15 * density);// 每张图片的高度

		// Shared by every picture slot in both groups, with a 10 dp top margin.
		layoutParams = new RelativeLayout.LayoutParams(pic_width, pic_heigth);
		layoutParams.topMargin = Util.dip2px(this, 10);
		
		rl_genjin_title = (RelativeLayout) findViewById(R.id.rl_genjin_title);
		rl_genjin_select = (RelativeLayout) findViewById(R.id.rl_genjin_select);
		rl_genjin_first_money = (RelativeLayout) findViewById(R.id.rl_genjin_first_money);
		rl_genjin_remark = (RelativeLayout) findViewById(R.id.rl_genjin_remark);
		ll_genjin_rengou = (LinearLayout) findViewById(R.id.ll_genjin_rengou);
		tv_genjin_status_tip = (TextView) findViewById(R.id.tv_genjin_status_tip);
		tv_first_pay = (TextView) findViewById(R.id.tv_first_pay);
		tv_customer_status_icon = (TextView) findViewById(R.id.tv_customer_status_icon);
		tv_pic_title = (TextView) findViewById(R.id.tv_pic_title);
		tv_genjin_remark = (TextView) findViewById(R.id.tv_genjin_remark);
		tv_customer_proname_tip = (TextView) findViewById(R.id.tv_customer_proname_tip);

		imagPicArr[0] = (RemoteImageView) findViewById(R.id.iv_pull_pic1);
		imagPicArr[1] = (RemoteImageView) findViewById(R.id.iv_pull_pic2);
		imagPicArr[2] = (RemoteImageView) findViewById(R.id.iv_pull_pic3);
		imagPicArr[3] = (RemoteImageView) findViewById(R.id.iv_pull_pic4);
		imagPicArr[4] = (RemoteImageView) findViewById(R.id.iv_pull_pic5);
		
		imagDelArr[0] = (ImageView) findViewById(R.id.iv_pull_delete1);
		imagDelArr[1] = (ImageView) findViewById(R.id.iv_pull_delete2);
		imagDelArr[2] = (ImageView) findViewById(R.id.iv_pull_delete3);
		imagDelArr[3] = (ImageView) findViewById(R.id.iv_pull_delete4);
		imagDelArr[4] = (ImageView) findViewById(R.id.iv_pull_delete5);
		
		
		et_projname = (EditText) findViewById(R.id.et_projname);
		et_unit = (EditText) findViewById(R.id.et_unit);
		et_louceng = (EditText) findViewById(R.id.et_louceng);
		et_house_num = (EditText) findViewById(R.id.et_house_num);
		et_area = (EditText) findViewById(R.id.et_area);
		et_current_price = (EditText) findViewById(R.id.et_current_price);
		et_sure_money = (EditText) findViewById(R.id.et_sure_money);
		ll_projname = (LinearLayout) findViewById(R.id.ll_projname);
		rl_projname_input = (RelativeLayout) findViewById(R.id.rl_projname_input);
		tv_projname = (TextView) findViewById(R.id.tv_projname);
		et_projname = (EditText) findViewById(R.id.et_projname);

		ll_unit = (LinearLayout) findViewById(R.id.ll_unit);
		rl_unit_input = (RelativeLayout) findViewById(R.id.rl_unit_input);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		et_unit = (EditText) findViewById(R.id.et_unit);

		ll_louceng = (LinearLayout) findViewById(R.id.ll_louceng);
		rl_louceng_input = (RelativeLayout) findViewById(R.id.rl_louceng_input);
		tv_louceng = (TextView) findViewById(R.id.tv_louceng);
		et_louceng = (EditText) findViewById(R.id.et_louceng);

		ll_house_num = (LinearLayout) findViewById(R.id.ll_house_num);
		rl_house_num_input = (RelativeLayout) findViewById(R.id.rl_house_num_input);
		tv_house_num = (TextView) findViewById(R.id.tv_house_num);
		et_house_num = (EditText) findViewById(R.id.et_house_num);

		ll_commission = (LinearLayout) findViewById(R.id.ll_commission);
		tv_commission = (TextView) findViewById(R.id.tv_commission);

		ll_allowance = (LinearLayout) findViewById(R.id.ll_allowance);
		ll_real_allowance = (LinearLayout) findViewById(R.id.ll_real_allowance);
		tv_allowance = (TextView) findViewById(R.id.tv_allowance);
		et_real_allowance = (EditText) findViewById(R.id.et_real_allowance);

		ll_rengou_time = (LinearLayout) findViewById(R.id.ll_rengou_time);
		tv_rengou_time = (TextView) findViewById(R.id.tv_rengou_time);

		ll_quekedan = (LinearLayout) findViewById(R.id.ll_quekedan);
		imagquePicArr[0] = (RemoteImageView) findViewById(R.id.iv_queke_pic1);
		imagquePicArr[1] = (RemoteImageView) findViewById(R.id.iv_queke_pic2);
		imagquePicArr[2] = (RemoteImageView) findViewById(R.id.iv_queke_pic3);
		imagquePicArr[3] = (RemoteImageView) findViewById(R.id.iv_queke_pic4);
		imagquePicArr[4] = (RemoteImageView) findViewById(R.id.iv_queke_pic5);
		
		imagqueDelArr[0] = (ImageView) findViewById(R.id.iv_queke_delete1);
		imagqueDelArr[1] = (ImageView) findViewById(R.id.iv_queke_delete2);
		imagqueDelArr[2] = (ImageView) findViewById(R.id.iv_queke_delete3);
		imagqueDelArr[3] = (ImageView) findViewById(R.id.iv_queke_delete4);
		imagqueDelArr[4] = (ImageView) findViewById(R.id.iv_queke_delete5);

		ll_quekedan.setVisibility(View.GONE);
	}

	/**
	 * Needs genjinInfo and info set; GetRenGouInfoAsy calls it after a single record arrives. It
	 * shows text or the stored voice, then for RENGOU fills the fee text, both picture groups and
	 * the form through setRengouData.
	 */
	private void initPage() {
		last_time = null;
		ll_quekedan.setVisibility(View.GONE);

		ll_pic_content.setVisibility(View.VISIBLE);
		tv_customer_proname_tip.setVisibility(View.VISIBLE);
		tv_customer_proname_tip.setText("意向楼盘：" + info.require_projname);
		rl_genjin_title.setVisibility(View.VISIBLE);
		rl_genjin_select.setVisibility(View.VISIBLE);
		
		// An empty voice string means text content; otherwise the voice row replaces the text box.
		if (StringUtils.isNullOrEmpty(genjinInfo.voice)) {// 跟进内容是文字
			ll_chat_list_voice.setVisibility(View.GONE);
			tv_chat_list_voice_time.setVisibility(View.GONE);
			
			ll_text_content.setVisibility(View.VISIBLE);
			et_cloud_genjin.setText(genjinInfo.remarks);

		} else {
			ll_text_content.setVisibility(View.GONE);
			ll_chat_list_voice.setVisibility(View.VISIBLE);
			ll_chat_list_voice_play.setVisibility(View.VISIBLE);
			tv_chat_list_voice_time.setVisibility(View.VISIBLE);

			iv_fail.setVisibility(View.GONE);
			pb_chat_list_voice.setVisibility(View.GONE);
			// "|"索引
			final int length = genjinInfo.voice.lastIndexOf("|");
			// The stored voice has the form "url|seconds"; the part after the last "|" is the
			// length and the part before it the download URL.
			time = Integer.valueOf(genjinInfo.voice.substring(length + 1,
					genjinInfo.voice.length()));
			tv_chat_list_voice_time.setText(time + "\'\' ");

			// Bar length grows one step per five seconds and is capped at 350 px. With width 480
			// and scal 1.5 the base is 345; 12 seconds gives (12 - 1) / 5 = 2 and 172 + (2 * 14 +
			// 1) = 201 px.
			int long1 = Integer.valueOf(time - 1) / 5;
			int long2 = (width - (int) (90 * scal + 0.5f)) / 2 + (long1
					* ((width - (int) (90 * scal + 0.5f)) / 24) + 1);
			if (long2 > 350) {
				long2 = 350;
			}
			params = new LinearLayout.LayoutParams(long2,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_chat_list_voice_play.setLayoutParams(params);

			iv_chat_list_voice.setClickable(false);
			// Each tap downloads the clip into a new cache file and plays it once the download
			// reports success; switchPicture toggles the animation, so a second tap during
			// playback stops it.
			ll_chat_list_voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.checkSDCardPresent()) {

						ll_chat_list_voice_play
								.setBackgroundResource(R.drawable.xfb_genjin_yuyin_bg_h);
						ll_chat_list_voice_play.postDelayed(new Runnable() {
							@Override
							public void run() {
								ll_chat_list_voice_play
										.setBackgroundDrawable(mContext
												.getResources()
												.getDrawable(R.drawable.xfb_genjin_yuyin_bg));
							}
						}, 600);

						// 创建语音文件
						String cVoiceName = ChatFileCacheManager.getInstance()
								.createVoiceFile();

						String cVoiceFilePath = ChatFileCacheManager.getInstance()
								.getVoicePath() + File.separator + cVoiceName;

						FilePostDown f = new FilePostDown(new FileBackDataI() {

							@Override
							public void onPostBack(String postedPath,
									boolean isSuccess, Object obj) {

								if (isSuccess) {
									if (voiceDecoder == null) {
										voiceDecoder = new VoiceDecoder(
												postedPath);
										voiceDecoder.startPlay();
									}

									switchPicture(iv_chat_list_voice, time,
											postedPath);

								} else {
									Utils.toast(mContext, "语音加载失败请重试!");
								}

							}
						});

						// Only the URL part is downloaded, without the "|seconds" suffix.
						f.execute(genjinInfo.voice.substring(0, length),
								cVoiceFilePath);

					}
				}
			});
		}
		
		rl_genjin_first_money.setVisibility(View.GONE);
		ll_genjin_rengou.setVisibility(View.GONE);
		rl_genjin_remark.setVisibility(View.GONE);

		// No tip is stored for any kind in the shown code, so the tip view is hidden here.
		String tipStr = pic_tip_map.get(currentPage);
		if(StringUtils.isNullOrEmpty(tipStr)){
			tv_pic_tip.setVisibility(View.GONE);
		}else{
			tv_pic_tip.setVisibility(View.VISIBLE);
			tv_pic_tip.setText(tipStr);
		}
		tv_pic_title.setText(pic_title_map.get(currentPage));
		rl_genjin_remark.setVisibility(View.VISIBLE);
		
		switch (currentPage) {
		case RENGOU:
			tv_genjin_status_tip.setText(currentPage.getStatutStr());
			rl_genjin_remark.setVisibility(View.VISIBLE);
			// 认购
			String award = "会员付费佣金为0元\n其中*为必填项，跟进内容和语音跟进必填其一";
			// before points at the "0" of the fee amount and afer at "*"; each span covers just
			// that one character, red for the star and bold and larger for the amount.
			int before = award.lastIndexOf("0");
			int afer = award.lastIndexOf("*");
			SpannableString ss = new SpannableString(award);
			ss.setSpan(new ForegroundColorSpan(Color.RED), afer, afer + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.dividerline2)), before, before + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(16, true), before, before + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new StyleSpan(Typeface.BOLD), before, before + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_genjin_remark.setText(ss);
			
			if(genjinInfo != null){
				rl_genjin_first_money.setVisibility(View.VISIBLE);
				// The span runs from after the last full-width colon to one before the end, so
				// only the amount is styled and the trailing "元" is not; an empty fee shows "0".
				award = "付费方式：" + genjinInfo.chargepattern + "\n 会员费：" + (StringUtils.isNullOrEmpty(genjinInfo.servicemoney)?"0":genjinInfo.servicemoney) + "元";
				before = award.lastIndexOf("：");
				ss = new SpannableString(award);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.dividerline2)), before + 1, award.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(16, true), before + 1,
						award.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new StyleSpan(Typeface.BOLD), before + 1,
						award.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_first_pay.setText(ss);
			}
			
			ll_genjin_rengou.setVisibility(View.VISIBLE);

			ll_quekedan.setVisibility(View.VISIBLE);

			// The second group's stored URLs are "|"-separated; images keeps its previous value
			// when the string is empty.
			String quekeimageStr = genjinInfo.dangfangimages;
			if (!StringUtils.isNullOrEmpty(quekeimageStr)) {
				images = quekeimageStr.split("\\|");
			}
			// 拜访单
			showNetPic(images, queimaglist, imagquePicArr, imagqueDelArr, pic_map.get(CurrentState.DAOFANG), pic_map.get(CurrentState.DAOFANG));

			// Main-group pictures are shown up to the RENGOU limit with MAX_PIC_NUM slots to
			// clear.
			String imageStr = genjinInfo.rengouimages;
			String[] myimages = null;
			
			if (!StringUtils.isNullOrEmpty(imageStr)) {
				myimages = imageStr.split("\\|");
			}
			showNetPic(myimages, infos, imagPicArr, imagDelArr, pic_map.get(currentPage), MAX_PIC_NUM);
			
			// Runs after both picture groups are filled, so editing the price inside it does not
			// disturb them.
			setRengouData();
			break;
		default:
			// Kinds other than RENGOU only show their label and hide the pictures.
			tv_genjin_status_tip.setText(currentPage.getStatutStr());
			ll_pic_content.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Dispatches clicks from header, error view, pickers and picture slots; the pick-dependent
	 * rows check that the previous step was chosen first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_left:// 返回
			handleHeaderEvent(0);
			break;
		case R.id.ll_error:// 出错重新请求
			loadData();
			break;
		case R.id.ll_header_right:// 提交
			// The choice dialog opens only when every field passes validation.
			if (isValid() && currentPage == CurrentState.RENGOU) {
				showRengogDialog();
			}
			break;
		case R.id.iv_fail:
			UtilsLog.i(TAG, "iv fail path = " + cVoiceFilePath);
			if (StringUtils.isNullOrEmpty(cVoiceFilePath)) {
				toast("请点击叹号重新上传！");
				return;
			}

			// Retries the upload of the last recording; the message has only size and seconds,
			// which is enough because sendMessage reads just the seconds field.
			isFail = true;
			StringBuffer sbuffer = new StringBuffer();
			sbuffer.append(viiceSize).append(";").append(voiceTime).append(";");

			sendMessage(sbuffer.toString(), cVoiceFilePath);
			break;
		case R.id.ll_projname:
			// The building list is fetched on first use; later clicks reuse dongarray.
			if (dongarray == null || dongarray.length == 0) {
				new GetLoupInfoListAsy().execute("310.aspx");
			} else {
				showDialog("请选择楼栋", dongarray, tv_projname, rl_projname_input);
			}
			break;
		case R.id.ll_unit:

			if (StringUtils.isNullOrEmpty(tv_projname.getText().toString())) {
				toast("请先选择楼栋！");
				break;
			}
			// Without a unit list only "其他" and "取消" are offered. Otherwise, e.g. "1|2" becomes
			// ["1", "2", "其他", "取消"].
			if (StringUtils.isNullOrEmpty(danyuanStr)) {
				showDialog("请选择单元", arr, tv_unit, rl_unit_input);
			} else {
				String[] temparr = danyuanStr.split("\\|");
				int len = temparr.length;
				danyuanarray = new String[len + 2];
				for (int i = 0; i < len; i++) {
					danyuanarray[i] = temparr[i];
				}
				danyuanarray[len] = arr[0];
				danyuanarray[len + 1] = arr[1];

				showDialog("请选择单元", danyuanarray, tv_unit, rl_unit_input);
			}
			break;
		case R.id.ll_louceng:
			if (StringUtils.isNullOrEmpty(tv_unit.getText().toString())) {
				toast("请先选择单元！");
				break;
			}
			// With no unit chosen from the list only the two extra entries are offered; otherwise
			// the floors for dongid and danyuan are fetched and shown.
			if (StringUtils.isNullOrEmpty(danyuan)) {
				showDialog("请选择楼层", arr, tv_louceng, rl_louceng_input);
			} else {
				new GetLoupInfoListAsy().execute("310.aspx");
			}
			break;
		case R.id.ll_house_num:
			if (StringUtils.isNullOrEmpty(tv_louceng.getText().toString())) {
				toast("请先选择楼层！");
				break;
			}
			// Room numbers come from the floor's "|"-joined fanghao string, with "其他" and "取消"
			// appended.
			if (StringUtils.isNullOrEmpty(fanghao)) {
				showDialog("请选择房号", arr, tv_house_num, rl_house_num_input);
			} else {
				String[] temparr = fanghao.split("\\|");
				int len = temparr.length;
				fanghaoarray = new String[len + 2];
				for (int i = 0; i < len; i++) {
					fanghaoarray[i] = temparr[i];
				}
				fanghaoarray[len] = arr[0];
				fanghaoarray[len + 1] = arr[1];

				showDialog("请选择房号", fanghaoarray, tv_house_num, rl_house_num_input);
			}
			break;
		case R.id.ll_allowance:
			// Allowance needs commission and time first, because it is looked up from their sum at
			// that time.
			String moneny = tv_commission.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(moneny)) {
				toast("请先选择佣金!");
				break;
			}
			checktime = tv_rengou_time.getText().toString();
			if (StringUtils.isNullOrEmpty(checktime)) {
				toast("请先选择实际认购时间");
				break;
			}
			try {
				// 总的佣金
				String serviceMoney = StringUtils.isNullOrEmpty(genjinInfo.servicemoney) ? "0" : genjinInfo.servicemoney;
				// The trailing "元" of the commission is dropped before parsing. With service fee
				// "200" and commission "1500.00元" the list gets 1700.0; a non-numeric value ends
				// in the catch and a retry toast.
				String allM = moneny.substring(0, moneny.length() - 1);
				float money1 = Float.valueOf(serviceMoney);
				float money2 = Float.valueOf(allM);
				float totalMoney = money1 + money2;

				Intent intent = new Intent(CloudCustomerGenJinRengouInputActivity.this, CloudCustomerGenjinhuxingListActivity.class);
				intent.putExtra("mallid", info.mallid);
				intent.putExtra("moneny", totalMoney + "");
				intent.putExtra("flag", "2");
				intent.putExtra("time", checktime);
				intent.putExtra("aid", info.aid);
				startActivityForResult(intent, 106);
			} catch (Exception e) {
				e.printStackTrace();
				toast("请先重试!");
			}
			break;
		case R.id.iv_pull_pic1:
		case R.id.iv_pull_pic2:
		case R.id.iv_pull_pic3:
		case R.id.iv_pull_pic4:
		case R.id.iv_pull_pic5:
		case R.id.iv_pull_pic6:
		case R.id.iv_pull_pic7:
			// A slot opens the picker only while the main group has fewer pictures than the RENGOU
			// limit.
			if (infos != null && pic_map.get(currentPage) != null && pic_map.get(currentPage) > infos.size()) {
				choosePicDialog(true);
			} else {
				toast("您选择的图片已经达到上限，请删除后在选择！");
			}
			break;

		case R.id.iv_pull_delete1:
		case R.id.iv_pull_delete2:
		case R.id.iv_pull_delete3:
		case R.id.iv_pull_delete4:
		case R.id.iv_pull_delete5:
		case R.id.iv_pull_delete6:
		case R.id.iv_pull_delete7:

			// The delete button's tag holds its 1-based slot, e.g. "2" removes infos[1]; the slots
			// are then redrawn so later pictures shift left.
			String numStr = v.getTag().toString();
			Integer num = Integer.valueOf(numStr);
			infos.remove(num - 1);
			showPic(infos, imagPicArr, imagDelArr, pic_map.get(currentPage), MAX_PIC_NUM);
			break;

		case R.id.iv_queke_pic1:
		case R.id.iv_queke_pic2:
		case R.id.iv_queke_pic3:
		case R.id.iv_queke_pic4:
		case R.id.iv_queke_pic5:
			if (queimaglist != null && pic_map.get(CurrentState.DAOFANG) != null
					&& pic_map.get(CurrentState.DAOFANG) > queimaglist.size()) {
				choosePicDialog(false);
			} else {
				toast("您选择的图片已经达到上限，请删除后在选择！");
			}
			break;

		case R.id.iv_queke_delete1:// 针对到访界面
		case R.id.iv_queke_delete2:
		case R.id.iv_queke_delete3:
		case R.id.iv_queke_delete4:
		case R.id.iv_queke_delete5:
			// Same slot-based removal for the second group, redrawn with its own limit.
			String numStr1 = v.getTag().toString();
			Integer num1 = Integer.valueOf(numStr1);
			queimaglist.remove(num1 - 1);
			showPic(queimaglist, imagquePicArr, imagqueDelArr, pic_map.get(CurrentState.DAOFANG),
					pic_map.get(CurrentState.DAOFANG));
			break;
		case R.id.ll_rengou_time:
			// Remembers the current time so the dialog can tell whether a new pick changed it.
			last_time = tv_rengou_time.getText().toString();
			showTimeDialog();
			break;
		case R.id.ll_commission:
			// Commission needs the price and time; the list activity returns with request code 106
			// and flag "1".
			String moneny1 = et_current_price.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(moneny1)) {
				toast("请先输入认购成交价!");
				break;
			}
			checktime = tv_rengou_time.getText().toString();
			if (StringUtils.isNullOrEmpty(checktime)) {
				toast("请先选择实际认购时间");
				break;
			}
			Intent intent = new Intent(CloudCustomerGenJinRengouInputActivity.this, CloudCustomerGenjinhuxingListActivity.class);
			intent.putExtra("mallid", info.mallid);
			intent.putExtra("moneny", moneny1);
			intent.putExtra("time", checktime);
			intent.putExtra("flag", "1");
			intent.putExtra("aid", info.aid);
			startActivityForResult(intent, 106);
			break;
		}
	}
	/** 显示对话框 */
	private void showDialog(final String title, final String[] arr, final TextView tv,
			final RelativeLayout goneView) {
		// Preselects the entry equal to the row's current text, or the first entry when the text
		// is empty or not in the list.
		Utils.hideSoftKeyBoard(this);

		int position = 0;
		String s = tv.getText().toString();
		if (StringUtils.isNullOrEmpty(s)) {
			position = 0;
		} else {
			position = getItemPosition(arr, s);
		}

		if (position == -1) {// -1为不存在，默认选中第一项
			position = 0;
		}
		// A null row only adds a toast; the dialog is still shown.
		if (goneView == null) {
			toast("请重试！");
		}
		showFangDialog(title, arr, tv, goneView, position);
	}

	/** 查找 s 在 arr 中的位置，不存在返回 -1，s 为空返回 0 */
	public static int getItemPosition(String[] arr, String s) {
		// Returns -1 for a null list or an unmatched text and 0 for empty text, e.g. "B" in ["A",
		// "B"] gives 1.
		int position = -1;
		if (arr != null) {
			if (!StringUtils.isNullOrEmpty(s)) {
				for (int i = 0; i < arr.length; i++) {
					if (s.equals(arr[i])) {
						position = i;
						break;
					}
				}
			} else {
				position = 0;
			}
		}

		return position;
	}

	/**
	 * Single-choice dialog where the last entry is "取消" and the second to last "其他". The row's tag
	 * ("lounum", "danyuan" or "louceng") decides which later picks are reset.
	 */
	private void showFangDialog(String title, final String[] arr, final TextView tv, final RelativeLayout goneView,
			int checkedItem) {

		new AlertDialog.Builder(mContext).setTitle(title).setSingleChoiceItems(arr, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is -1 when nothing was chosen; the last entry only closes the dialog.
				if (which > -1 && which != arr.length - 1) {
					tv.setText(arr[which]);

					String tag = tv.getTag().toString();
					if ("lounum".equals(tag)) {
						// Picking "其他" for a building clears its id and unit list; any new
						// building clears unit, floor and room, since they belong to the old one.
						if (which == arr.length - 2) {
							dongid = "";
							danyuanStr = "";
						} else {
							dongid = donglist.get(which).dongid;
							danyuanStr = donglist.get(which).danyuan;
						}

						tv_unit.setText("");
						et_unit.setText("");
						rl_unit_input.setVisibility(View.GONE);

						tv_louceng.setText("");
						et_louceng.setText("");
						rl_louceng_input.setVisibility(View.GONE);

						tv_house_num.setText("");
						et_house_num.setText("");

						rl_house_num_input.setVisibility(View.GONE);
					} else if ("danyuan".equals(tag)) {
						if (which == arr.length - 2) {
							danyuan = "";
						} else {
							danyuan = danyuanarray[which];
						}
						tv_louceng.setText("");
						et_louceng.setText("");
						rl_louceng_input.setVisibility(View.GONE);

						tv_house_num.setText("");
						et_house_num.setText("");
						rl_house_num_input.setVisibility(View.GONE);
					} else if ("louceng".equals(tag)) {
						if (which == arr.length - 2) {
							louceng = "";
							fanghao = "";
						} else {
							louceng = loucenglist.get(which).louceng;
							fanghao = loucenglist.get(which).fanghao;
						}

						tv_house_num.setText("");
						et_house_num.setText("");
						rl_house_num_input.setVisibility(View.GONE);
					}

					// "其他" reveals the row's free-text input and any other pick hides it.
					if ("其他".equals(arr[which])) {
						goneView.setVisibility(View.VISIBLE);
					} else {
						goneView.setVisibility(View.GONE);
					}

				}
				dialog.dismiss();
			}

		}).show();

		// Runs right after show(), so louceng and fanghao match the preselected floor before any
		// pick; a pick in the dialog overwrites them.
		String tag = tv.getTag().toString();
		if ("louceng".equals(tag)) {
			if (checkedItem == arr.length - 2) {
				louceng = "";
				fanghao = "";
			} else {
				louceng = loucenglist.get(checkedItem).louceng;
				fanghao = loucenglist.get(checkedItem).fanghao;
			}
		}

	}
	/**
	 * Wheel date-time picker for the subscription time, seeded from the shown time or the current
	 * time.
	 */
	private void showTimeDialog() {
		Utils.hideSoftKeyBoard(this);
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View popView = inflater.inflate(R.layout.xfb_calendar_type_picker, null);
		tv_set_time_pop = (TextView) popView.findViewById(R.id.tv_set_time_pop);
		TextView tv_title = (TextView) popView.findViewById(R.id.tv_title);
		tv_title.setTextSize(14f);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);

		// An empty or unparsable text falls back to now.
		String time = tv_rengou_time.getText().toString();

		if (StringUtils.isNullOrEmpty(time)) {
			time = StringUtils.getCurrentFormatTime(dateFormat, new Date());
		}
		tv_set_time_pop.setText(time);
		tv_set_time_pop.setTextSize(14f);
		Calendar cal = Calendar.getInstance();
		Date date = StringUtils.getStringToDate(dateFormat, time);
		if (date != null) {
			cal.setTime(date);
		} else {
			cal.setTime(new Date());
		}
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		wheel_year = (WheelView) popView.findViewById(R.id.wheel_year);
		// The year wheel index is year minus START_YEAR, the month index is month minus one, and
		// the day index is day minus one.
		wheel_year.setViewAdapter(new NumericWheelAdapter(mContext, START_YEAR, END_YEAR));
		wheel_year.setCyclic(true);
		wheel_year.setCurrentItem(year - START_YEAR);
		wheel_year.addChangingListener(wheelListener_year);
		wheel_year.addScrollingListener(scrolledListener);
		wheel_month = (WheelView) popView.findViewById(R.id.wheel_month);
		wheel_month.setViewAdapter(new NumericWheelAdapter(mContext, 1, 12));
		wheel_month.setCyclic(true);
		wheel_month.setCurrentItem(month);
		wheel_month.addChangingListener(wheelListener_month);
		wheel_month.addScrollingListener(scrolledListener);
		wheel_day = (WheelView) popView.findViewById(R.id.wheel_day);
		wheel_day.setCyclic(true);
		// The day wheel starts with the right length for the seeded month; the year and month
		// listeners adjust it afterwards.
		if (list_big.contains(String.valueOf(month + 1))) {
			wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30));
		} else {
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29));
			else
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28));
		}
		wheel_day.setCurrentItem(day - 1);
		wheel_day.addChangingListener(changedListener);
		wheel_day.addScrollingListener(scrolledListener);
		wheel_hour = (WheelView) popView.findViewById(R.id.wheel_hour);
		wheel_hour.setViewAdapter(new NumericWheelAdapter(mContext, 0, 23));
		wheel_hour.setCyclic(true);
		wheel_hour.setCurrentItem(hour);
		wheel_hour.addChangingListener(changedListener);
		wheel_hour.addScrollingListener(scrolledListener);
		wheel_minute = (WheelView) popView.findViewById(R.id.wheel_minute);
		wheel_minute.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59, "%02d"));
		wheel_minute.setCyclic(true);
		wheel_minute.setCurrentItem(minute);
		wheel_minute.addChangingListener(changedListener);
		wheel_minute.addScrollingListener(scrolledListener);
		wheel_second = (WheelView) popView.findViewById(R.id.wheel_second);
		wheel_second.setVisibility(View.VISIBLE);
		wheel_second.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59, "%02d"));
		wheel_second.setCyclic(true);
		wheel_second.setCurrentItem(second);
		wheel_second.addChangingListener(changedListener);
		wheel_second.addScrollingListener(scrolledListener);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds "yyyy-MM-dd HH:mm:ss" from the wheels, e.g. month index 2 gives "03".
				String time = new StringBuilder().append(wheel_year.getCurrentItem() + START_YEAR).append("-").append(decimal.format((wheel_month.getCurrentItem() + 1))).append("-")
						.append(decimal.format((wheel_day.getCurrentItem() + 1))).append(" ").append(decimal.format(wheel_hour.getCurrentItem())).append(":")
						.append(decimal.format(wheel_minute.getCurrentItem() )).append(":")
						.append(decimal.format(wheel_second.getCurrentItem())).toString();
				if (StringUtils.isNullOrEmpty(time)) {
				} else {
					try {
						long rengou_long = dateFormat.parse(time).getTime();
						long now_long = new Date().getTime();
						// A time later than now is refused and the dialog stays open.
						if(rengou_long - now_long > 0){
							toast("实际"+currentPage.getStatutStr()+"时间要小于当前时间！");
							return;
						}
						tv_rengou_time.setText(time);
						// Commission and allowance are cleared only when the time really changed.
						if(!time.equals(last_time)){
							tv_commission.setText("");
							tv_allowance.setText("");
						}
						dialog.dismiss();
					} catch (ParseException e) {
						e.printStackTrace();
						toast("您重新录入时间！");
					}
				}
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(popView);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Dialog width fixed at 300 dp.
		lp.width = (int) (300 * density);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	/**
	 * Rewrites the preview with the same format as the OK button, from all six wheels.
	 */
	private void updatePopText(WheelView wheel) {
		tv_set_time_pop.setText(new StringBuilder().append(wheel_year.getCurrentItem() + START_YEAR).append("-").append(decimal.format(wheel_month.getCurrentItem() + 1)).append("-")
				.append(decimal.format(wheel_day.getCurrentItem() + 1)).append(" ").append(decimal.format(wheel_hour.getCurrentItem())).append(":").append(decimal.format(wheel_minute.getCurrentItem()))
				.append(":").append(decimal.format(wheel_second.getCurrentItem())).toString());

		tv_set_time_pop.setTextSize(14f);

		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.update();
	}
	/**
	 * 是否带图片，再进行下一步操作
	 *
	 * @param isDraft
	 *            是否存入草稿箱
	 */
	private void isUploadPic(boolean isDraft, ArrayList<String> mlist) {
		// mlist holds the main group's local paths; createImage also rebuilds urlsQuekeBuilder
		// when the second group has no local file. Local main pictures upload first and then chain
		// to the second group; with none, only the second group uploads; with no local file
		// anywhere the record is saved straight away.
		if (mlist.size() != 0) {
			ArrayList<String> mylist = createImage(urlsQuekeBuilder,
					queimaglist);
			uploadPic(isDraft, mlist, mylist, true, false);
		} else if (queimaglist != null && queimaglist.size() != 0) {
			ArrayList<String> mylist = createImage(urlsQuekeBuilder,
					queimaglist);
			if (mylist != null && mylist.size() > 0) {
				uploadPic(isDraft, mlist, mylist, true, true);
			} else {
				saveDate(isDraft);
			}

		} else {
			// No second-group pictures: the buffer is emptied so no stale qkdimg is sent.
			resetPicList(urlsQuekeBuilder, queimaglist);
			saveDate(isDraft);
		}
	}
	/**
	 * 重设列表
	 */
	private StringBuffer resetPicList(StringBuffer urlQuekeBuilder,
			ArrayList<ImageInfo> list) {
		// Clears the buffer and joins every imagePath with "|", e.g. paths A and B give "A|B"; an
		// empty or null list leaves it empty.
		urlQuekeBuilder.delete(0, urlQuekeBuilder.toString().length());
		if (list != null && list.size() > 0) {
			for (ImageInfo info : list) {
				urlQuekeBuilder.append(info.imagePath).append("|");
			}
			if (urlQuekeBuilder.length() > 0) {
				urlQuekeBuilder.deleteCharAt(urlQuekeBuilder.length() - 1);
			}
		}
		return urlQuekeBuilder;
	}

	/**
	 * 上传图片
	 * 
	 * @param isDraft
	 *            是否存入草稿箱
	 */
	private void uploadPic(boolean isDraft, ArrayList<String> mlist,
			ArrayList<String> mylist, boolean isneedQue, boolean isQueke) {
		// Only one upload chain runs at a time; a new one cancels the previous task.
		if (uploadtask != null) {
			uploadtask.cancel(true);
			uploadtask = null;
		}

		uploadtask = new UploadTask(isDraft, mlist, mylist, isneedQue, isQueke);
		uploadtask.execute();
	}

	/**
	 * Checks the RENGOU form and copies every field into genjinInfo for SaveDetailAsy, showing a
	 * toast and returning false at the first problem; it also blocks while a voice upload runs or
	 * has failed.
	 */
	private boolean isValid() {
		genjin = et_cloud_genjin.getText().toString();
		switch (currentPage) {
		case RENGOU:
			if (genjinInfo == null) {
				genjinInfo = new CloudGenjinInfo();
			}
			// Text, a new voice URL or a stored voice must exist.
			if (StringUtils.isNullOrEmpty(genjin)
					&& StringUtils.isNullOrEmpty(voiceNetPath)
					&& StringUtils.isNullOrEmpty(genjinInfo.voice)) {
				toast("跟进内容不能为空");
				return false;
			}
			// A new voice replaces the text as the follow-up content.
			if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
				genjin = "";
			}
			String lounum_tv = tv_projname.getText().toString().trim();
			String lounum = et_projname.getText().toString().trim();
			// Building, unit, floor and room use the same rule: the picker row must be set, "其他"
			// also needs typed text, and the is* flag becomes "1" with the typed value or "0" with
			// the picked value.
			if (StringUtils.isNullOrEmpty(lounum_tv)) {
				toast("您输入的信息不完整");
				return false;
			} else if(!StringUtils.isNullOrEmpty(lounum_tv)&&"其他".equals(lounum_tv)&&StringUtils.isNullOrEmpty(lounum)){
				toast("您输入的信息不完整");
				return false;
			}
			if ("其他".equals(lounum_tv)) {
				genjinInfo.islounum = "1";
				genjinInfo.lounum = lounum;
			} else {
				genjinInfo.islounum = "0";
				genjinInfo.lounum = lounum_tv;
			}
			
			String danyuan_tv = tv_unit.getText().toString().trim();
			String danyuan = et_unit.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(danyuan_tv)) {
				toast("您输入的信息不完整");
				return false;
			} else if(!StringUtils.isNullOrEmpty(danyuan_tv)&&"其他".equals(danyuan_tv)&&StringUtils.isNullOrEmpty(danyuan)){
				toast("您输入的信息不完整");
				return false;
			}
			if ("其他".equals(danyuan_tv)) {
				genjinInfo.isdanyuan = "1";
				genjinInfo.danyuan = danyuan;
			} else {
				genjinInfo.isdanyuan = "0";
				genjinInfo.danyuan = danyuan_tv;
			}
			
			
			String louceng_tv = tv_louceng.getText().toString().trim();
			String louceng = et_louceng.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(louceng_tv)) {
				toast("您输入的信息不完整");
				return false;
			} else if(!StringUtils.isNullOrEmpty(louceng_tv)&&"其他".equals(louceng_tv)&&StringUtils.isNullOrEmpty(louceng)){
				toast("您输入的信息不完整");
				return false;
			}
			if ("其他".equals(louceng_tv)) {
				genjinInfo.islouceng = "1";
				genjinInfo.louceng = louceng;
			} else {
				genjinInfo.islouceng = "0";
				genjinInfo.louceng = louceng_tv;
			}
			
			
			String fangnum_tv = tv_house_num.getText().toString().trim();
			String fangnum = et_house_num.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(fangnum_tv)) {
				toast("您输入的信息不完整");
				return false;
			} else if(!StringUtils.isNullOrEmpty(fangnum_tv)&&"其他".equals(fangnum_tv)&&StringUtils.isNullOrEmpty(fangnum)){
				toast("您输入的信息不完整");
				return false;
			}
			if ("其他".equals(fangnum_tv)) {
				genjinInfo.isfangnum = "1";
				genjinInfo.fangnum = fangnum;
			} else {
				genjinInfo.isfangnum = "0";
				genjinInfo.fangnum = fangnum_tv;
			}
			
			String area = et_area.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(area)) {
				toast("您输入的信息不完整");
				return false;
			} 
			genjinInfo.area = area;
			
			
			
			String total = et_current_price.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(total)) {
				toast("您输入的信息不完整");
				return false;
			}
			genjinInfo.total = total;
			
			String commission = tv_commission.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(commission)) {
				toast("您输入的信息不完整");
				return false;
			}
			// The shown commission ends in "元", so its last character is dropped, e.g. "1500.00元"
			// becomes "1500.00".
			genjinInfo.commission = commission.substring(0, commission.length()-1);
			
			String butie = et_real_allowance.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(butie)) {
				toast("您输入的信息不完整");
				return false;
			}
			genjinInfo.butie = butie;
			
			
			
			String surebutie = tv_allowance.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(surebutie)) {
				toast("您输入的信息不完整");
				return false;
			}
			// Same unit removal for the allowance.
			genjinInfo.ying_butie = surebutie.substring(0, surebutie.length()-1);
			
			String rengoumoney = et_sure_money.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(rengoumoney)) {
				toast("您输入的信息不完整");
				return false;
			}
			genjinInfo.rengoumoney = rengoumoney;
			
			String rengou_time = tv_rengou_time.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(rengou_time)) {
				toast("您输入的信息不完整");
				return false;
			} else {
				try {
					// A time later than now or not in the dash pattern is refused.
					long rengou_long = dateFormat.parse(rengou_time).getTime();
					long now_long = new Date().getTime();
					if(rengou_long - now_long > 0){
						toast("实际认购时间要小于当前时间！");
						return false;
					}
				} catch (ParseException e) {
					e.printStackTrace();
					toast("您重新录入时间！");
					return false;
				}
			}
			genjinInfo.rengou_time = rengou_time;
		default:
			break;
		}
		if (filePostUpload != null) {
			AsyncTask.Status status = filePostUpload.getStatus();
			UtilsLog.e("bai", "filePostUpload  status" + status);
			// AsyncTask.Status names are upper case, so the case-insensitive compare matches a
			// running voice upload.
			if ("running".equalsIgnoreCase(status.toString())) {
				toast("请上传完语音后在进行保存！");
				return false;
			}
		}
		// A failed retry leaves isFail set; saving waits until the clip is uploaded.
		if (isFail && ll_chat_list_voice.getVisibility() == View.VISIBLE) {
			toast("请上传完语音后在进行保存！");
			return false;
		}
		UtilsLog.i("bai", "genjin =" + genjin);
		return true;
	}
	/**
	 * Reverse of isValid: a flag of "1" shows "其他" with the typed value in the revealed input,
	 * otherwise the stored value goes into the picker row. Commission and allowance are cleared,
	 * so they must be picked again before submitting.
	 */
	private void setRengouData() {
		if ("1".equals(genjinInfo.islounum)) {
			rl_projname_input.setVisibility(View.VISIBLE);
			et_projname.setText(genjinInfo.lounum);

			tv_projname.setText("其他");
		} else {
			tv_projname.setText(genjinInfo.lounum);
		}

		if ("1".equals(genjinInfo.isdanyuan)) {
			rl_unit_input.setVisibility(View.VISIBLE);
			et_unit.setText(genjinInfo.danyuan);

			tv_unit.setText("其他");
		} else {
			tv_unit.setText(genjinInfo.danyuan);
		}

		if ("1".equals(genjinInfo.islouceng)) {
			rl_louceng_input.setVisibility(View.VISIBLE);
			et_louceng.setText(genjinInfo.louceng);

			tv_louceng.setText("其他");
		} else {
			tv_louceng.setText(genjinInfo.louceng);
		}

		if ("1".equals(genjinInfo.isfangnum)) {
			rl_house_num_input.setVisibility(View.VISIBLE);
			et_house_num.setText(genjinInfo.fangnum);

			tv_house_num.setText("其他");
		} else {
			tv_house_num.setText(genjinInfo.fangnum);
		}

		et_area.setText(genjinInfo.area);

		et_current_price.setText(genjinInfo.total);

		// 佣金，建议补贴
		tv_commission.setText("");
		tv_allowance.setText("");
		et_real_allowance.setText(genjinInfo.butie);

		// 认购金额
		et_sure_money.setText(genjinInfo.rengoumoney);

		// 认购时间
		if (genjinInfo.rengou_time.contains("/")) {
			// A stored time with "/" is read in the slash pattern and shown in the dash pattern;
			// if parsing fails it is shown unchanged.
			try {
				Date date = dateFormat1.parse(genjinInfo.rengou_time);
				tv_rengou_time.setText(dateFormat.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
				tv_rengou_time.setText(genjinInfo.rengou_time);
			}
		} else {
			tv_rengou_time.setText(genjinInfo.rengou_time);
		}
	}



	/**
	 * Stops playback and closes the popups and dialogs this screen opened.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (voiceDecoder != null) {
			voiceDecoder.stopPlay();
		}
		voiceDecoder = null;

		if (mPopWindow_5s != null && mPopWindow_5s.isShowing()) {
			mPopWindow_5s.dismiss();
		}
		mPopWindow_5s = null;

		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
		mPopWindow = null;

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;

		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
		mProcessDialog = null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Status bar height is the top of the visible frame, with 48 px as fallback when it reads
		// 0.
		statusbarHeight = frame.top;
		if (statusbarHeight == 0) {
			statusbarHeight = 48;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the voice and camera paths if the activity is recreated, e.g. while the camera app
		// is in front.
		outState.putString("cVoiceFilePath", cVoiceFilePath);
		outState.putInt("voiceTime", voiceTime);
		outState.putString("voiceNetPath", voiceNetPath);
		outState.putInt("viiceSize", viiceSize);
		outState.putString("imagePath", imagePath);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cVoiceFilePath = savedInstanceState.getString("cVoiceFilePath");
		voiceNetPath = savedInstanceState.getString("voiceNetPath");
		viiceSize = savedInstanceState.getInt("viiceSize");
		voiceTime = savedInstanceState.getInt("voiceTime");
		imagePath = savedInstanceState.getString("imagePath");
	}
	/**
	 * 将语言消息显示在列表中
	 * 
	 * @param msg
	 *            size;time;x;y
	 * @param cVoiceFilePath
	 *            语言的路径
	 */
	private void sendMessage(String msg, final String cVoiceFilePath) {
		// Shows the new clip in the voice row, then uploads the local file; success stores the URL
		// in voiceNetPath, failure shows the retry icon. Playback uses the local file, so it works
		// before the upload ends.
		UtilsLog.i(TAG, "filePostUpload sendMessage = " + msg);
		ll_text_content.setVisibility(View.GONE);
		ll_chat_list_voice.setVisibility(View.VISIBLE);
		ll_chat_list_voice_play.setVisibility(View.VISIBLE);
		tv_chat_list_voice_time.setVisibility(View.VISIBLE);
		iv_fail.setVisibility(View.GONE);
		pb_chat_list_voice.setVisibility(View.GONE);
		// 去播放的过程中
		final String size = msg.split(";")[1];
		// The second field of "size;seconds;x;y" is the length, so size here holds seconds.
		tv_chat_list_voice_time.setText(new StringBuilder(size).append("'' ")
				.toString());
		// Same bar length rule as in initPage: base/2 plus one step per five seconds, capped at
		// 350 px.
		int voice_long = width - (int) (90 * scal + 0.5f);
		int voice_long_1 = (voice_long / 2)
				+ ((Integer.valueOf(Integer.valueOf(size).intValue() - 1) / 5) * (voice_long / 24) + 1);
		if (voice_long_1 > 350) {// 设定上限
			voice_long_1 = 350;
		}
		// 进行上传部分
		// 开启子线程进行语言上传的过程
		params = new LinearLayout.LayoutParams(voice_long_1,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_chat_list_voice_play.setLayoutParams(params);
		iv_chat_list_voice.setClickable(false);
		// 添加点击方法
		ll_chat_list_voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_chat_list_voice_play
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.xfb_genjin_yuyin_bg_h));
				new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						ll_chat_list_voice_play
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.xfb_genjin_yuyin_bg));
						return true;
					}
				}).sendEmptyMessageDelayed(0, 600);
				if (Utils.checkSDCardPresent()) {
					if (voiceDecoder == null) {
						voiceDecoder = new VoiceDecoder(cVoiceFilePath);
						voiceDecoder.startPlay();
					}
					// 设置图片动画
					switchPicture(iv_chat_list_voice, Integer.valueOf(size),
							cVoiceFilePath);
				} else {
					Utils.toast(mContext, "手机无SD卡,该功能无法使用");
				}
			}
		});
		pb_chat_list_voice.setVisibility(View.VISIBLE);
		// The upload is built with the request headers and the user's city.
		filePostUpload = new FilePostUpload(new FileBackDataI() {
			@Override
			public void onPostBack(String arg0, boolean arg1, Object arg2) {
				pb_chat_list_voice.setVisibility(View.GONE);
				UtilsLog.i(TAG, "filePostUpload voice = " + arg0 + "|" + arg1);
				if (arg1) {
					// 上传成功
					voiceNetPath = arg0;
					if (isFail) {
						isFail = false;
					}
				} else {
					// 上传失败
					handler.sendEmptyMessage(C_SEND_FAIL);
					iv_fail.setVisibility(View.VISIBLE);
				}
			}
		}, Apn.getHeadsNoZip(), mApp.getUserInfo_Xfb().city);
		filePostUpload
				.execute(new String[] {
						"https://upload.example/xfappjk/267.aspx",
						cVoiceFilePath });
	}
	/**
	 * 开启或关闭动画问题
	 *
	 * @param mImageView
	 * @param time
	 * @param data
	 */
	public void switchPicture(final ImageView mImageView, final int time,
			String data) {
		// Toggles playback animation. The timer starts at time + 2 and decrements before each
		// send, so for 3 seconds it sends 4, 3, 2, 1, 0 one second apart, and mHandler stops
		// everything at 0.
		if (!isStartVoice) {
			isStartVoice = true;
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				int i = time + 2;
				@Override
				public void run() {
					i--;
					Message msg = new Message();
					msg.what = timerMessageWhat;
					msg.arg1 = i;
					msg.obj = mImageView;
					mHandler.sendMessage(msg);
				}
			};
			mTimer.schedule(mTimerTask, 0, 1000);
		} else {
			// A second call while playing stops the decoder and timer and resets the icon.
			isStartVoice = false;
			// 将动画播放关闭
			if (voiceDecoder != null) {
				voiceDecoder.stopPlay();
			}
			voiceDecoder = null;
			// 关闭动画
			mTimer.cancel();
			mTimer.purge();
			mImageView.setImageResource(R.drawable.xfb_res_yuyin01);
		}
	}

	/**
	 * 发送语音消息 1.将信息变成指定格式 2.传参数量 3.进行显示界面
	 */
	private void sendvoice() {
		// Called at the 60-second limit; when issend is already set, the release has sent the clip
		// and nothing is done.
		if (issend) {
			return;
		}
		closeThreadTouch = false;
		threadTouch = null;
		if (voiceEncoder != null) {
			try {
				voiceEncoder.stopRecord();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// State 0 only closes the popup after 800 ms.
		if (state == 0) {
			new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (mPopWindow != null && mPopWindow.isShowing()) {
						mPopWindow.dismiss();
					}
					PopWindow.changeImg1();
					state = 1;
					return true;
				}
			}).sendEmptyMessageDelayed(0, 800);
		} else {
			if (state == 1) {
				// In state 1 the clip is sent with its length forced to 60 seconds.
				issend = true;
				UtilsLog.e("rengou_input", new StringBuilder(String.valueOf(issend)).append(
						"state=1").toString());
				// 计算时间->关闭弹出框->图标变换->开始上传
				voiceTime = 60;
				File f = new File(cVoiceFilePath);
				viiceSize = (int) (f.length() / 1024);

				StringBuffer sbuffer = new StringBuffer();
				sbuffer.append(viiceSize);
				sbuffer.append(";");
				sbuffer.append(voiceTime);
				sbuffer.append(";");
				// 传递地理位置信息
				String lan = LOCATION_X;
				String lng = LOCATION_Y;
				// 拼接结束
				sbuffer.append(lan);
				sbuffer.append(";");
				sbuffer.append(lng);
				sendMessage(sbuffer.toString(), cVoiceFilePath);
			}
			if (mPopWindow_5s != null) {
				mPopWindow_5s.dismiss();
				mPopWindow_5s.tv_last_time.setText("剩余说话时间5s");
			}
			if (mPopWindow != null) {
				mPopWindow.dismiss();
			}
			PopWindow.changeImg1();
			state = 1;
		}
	}


	/**
	 * flag chooses the group: true for the main group, false for the second.
	 */
	private void choosePicDialog(final boolean flag) {
		String[] items = new String[] { "拍照", "相册" };
		new AlertDialog.Builder(mContext).setTitle("请选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Camera gives 101 and album 102; the second group doubles them to 202 and
						// 204, which uploadImage uses to route the result.
						int recode = 102;
						if (which == 0) {
							recode = 101;
						}
						if (flag) {
							toPic(infos,
									pic_map.get(currentPage),
									recode * 1, which);
						} else {
							toPic(queimaglist,
									pic_map.get(CurrentState.DAOFANG),
									recode * 2, which);
						}
					}
				}).show();
	}

	private void toPic(ArrayList<ImageInfo> list, int max, int requsetcode,
			int which) {
		switch (which) {
		case 0:
			// The camera opens only below the limit and needs a temporary file.
			if (list != null && list.size() < max) {
				tempFile = AlbumAndComera.getTempPath();
				if (tempFile == null) {
					Utils.toast(mContext, "sd卡不可用");
					return;
				}
				startActivityForResult(IntentUtils.createShotIntent(tempFile),
						requsetcode);
			} else {
				this.toast("您选择的图片已经达到上限，请删除后在选择！");
			}
			break;
		case 1:
			// The album gets the current count, the limit and the list so it can preselect and cap
			// the choice.
			Intent intent = new Intent(this, AblumsListActivity.class);
			intent.putExtra("isreselect", 1);
			if (list != null && list.size() > 0) {
				intent.putExtra("picnum", list.size());
			} else {
				intent.putExtra("picnum", 0);
			}
			intent.putExtra("maxpic", max);
			intent.putExtra("picturelist", list);
			startActivityForResult(intent, requsetcode);
			break;
		}
	}

	
	/**
	 * Camera codes 101 and 202 decode and recompress the photo, then add it to the main or second
	 * group; album results with codes 102 or 204 replace that group's list.
	 */
	private void uploadImage(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 101 || requestCode == 202) {
			runOnUiThread(new Runnable() {
				private String photourl;

				public void run() {
					bitmap = null;
					// Falls back to the path stored with ShareUtils when the field was lost.
					if (tempFile == null) {
						photourl = new ShareUtils(mContext).getStringForShare("tempfilepath", "tempFiepath");
						tempFile = new File(photourl);
					}
					if (tempFile.length() > 0) {
						// Files over 1 MiB start with a larger sample size, e.g. 2.5 MiB gives
						// ceil(2.5) = 3.
						if (tempFile.length() > 1048576) {
							size = (int) Math.ceil(tempFile.length() * 1f / 1048576f);
						}
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// Each OutOfMemoryError raises the sample size by one and decodes again.
						do {
							try {
								options.inSampleSize = size;
								AlbumAndComera.rotate90(tempFile.getAbsolutePath());
								bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
								bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
								error = null;
								size = 1;
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (OutOfMemoryError e) {
								error = e;
								size = size + 1;
							} catch (IOException e) {
								e.printStackTrace();
							}
						} while (error != null);
						// The decoded bitmap is written back over the same file as JPEG at quality
						// 80, and imagePath is set for addPic or addQuePic.
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
									new FileOutputStream(tempFile));
							imagePath = tempFile.getAbsolutePath();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					if (requestCode == 101) {
						addPic(true);
					} else if (requestCode == 202) {
						addQuePic(true,pic_map.get(CurrentState.DAOFANG),queimaglist,imagquePicArr,imagqueDelArr);
					}
				}
			});
		} else if ((resultCode == 2 || resultCode == 11 || resultCode == 12 || resultCode == 20) && intent != null) {
			// The album returns the full list, which replaces the current one.
			ArrayList<ImageInfo> infos2 = (ArrayList<ImageInfo>) intent.getSerializableExtra("imageinfo");
			if (infos2 != null) {
				if (requestCode == 102) {
					infos = infos2;
					addPic(false);
				} else if(requestCode == 204){
					queimaglist = infos2;
					addQuePic(false,pic_map.get(CurrentState.DAOFANG),queimaglist,imagquePicArr,imagqueDelArr);
				}
			}
		}	
	}
	
	/**
	 * A camera photo is appended to the second group, then the slots are redrawn with desnum as
	 * both limit and slot count.
	 */
	private void addQuePic(boolean isCarma,int desnum,ArrayList<ImageInfo> imgList,RemoteImageView[] imagArr, ImageView[] imagdelArr) {
		if(queimaglist == null){
			queimaglist = new ArrayList<ImageInfo>();
		}
		if(isCarma){
			if (!StringUtils.isNullOrEmpty(imagePath)) {
				ImageInfo imageInfo = new ImageInfo();
				imageInfo.imagePath = imagePath;
				imageInfo.isSelected = true;
				queimaglist.add(imageInfo);
				imagePath = null;
			}
		}
		showPic(imgList,imagArr,imagdelArr,desnum,desnum);
	}

	/**
	 * Appends a camera photo to the main group, then redraws the main slots up to the RENGOU
	 * limit.
	 */
	private void addPic(boolean isCarma) {
		if (infos == null) {
			infos = new ArrayList<ImageInfo>();
		}

		// 说明是拍照完成
		if(isCarma){
			if (!StringUtils.isNullOrEmpty(imagePath)) {
				ImageInfo imageInfo = new ImageInfo();
				imageInfo.imagePath = imagePath;
				imageInfo.isSelected = true;
				infos.add(imageInfo);
				imagePath = null;
			}
		}
		showPic(infos,imagPicArr,imagDelArr,pic_map.get(currentPage),MAX_PIC_NUM);
	}
	
	/**
	 * Shows remote URLs in the second group read-only: delete buttons are invisible and not
	 * clickable.
	 */
	private void showQuekePic(final String []images) {
		queimaglist.clear();
		int length = images.length;
		int desnum = pic_map.get(CurrentState.DAOFANG);
		for (int i = 0; i < length; i++) {
			String imageStr = images[i];
			imagquePicArr[i].setNewImage(imageStr, false);
			imagquePicArr[i].setVisibility(View.VISIBLE);
			imagqueDelArr[i].setVisibility(View.INVISIBLE);
			imagquePicArr[i].setLayoutParams(layoutParams);
			imagquePicArr[i].setClickable(false);
			imagqueDelArr[i].setClickable(false);
		}
		if (length < desnum) {
			imagquePicArr[length].setVisibility(View.GONE);
			imagqueDelArr[length].setVisibility(View.GONE);
		}		
	}
	/**
	 * Redraws the second group from queimaglist using local bitmaps, with an add slot after the
	 * last picture.
	 */
	private void showquekePic() {
		int desnum = pic_map.get(CurrentState.DAOFANG);
		int length = 0;
		if(queimaglist != null){
			length = queimaglist.size();
		}
		for (int i = 0; i < length; i++) {
			ImageInfo imageInfo = queimaglist.get(i);
			Bitmap bitmapFromSD = getBitmapFromSD(imageInfo);
			imagquePicArr[i].setVisibility(View.VISIBLE);
			imagqueDelArr[i].setVisibility(View.VISIBLE);
			imagquePicArr[i].setImageBitmap(bitmapFromSD);
			imagquePicArr[i].setLayoutParams(layoutParams);
			imagquePicArr[i].setClickable(true);
			imagqueDelArr[i].setClickable(true);
		}
		if (length < desnum) {
			RemoteImageView imagPic = imagquePicArr[length];
			imagPic.setImageResource(R.drawable.xfb_riv_pull_pic);
			imagPic.setVisibility(View.VISIBLE);
			imagqueDelArr[length].setVisibility(View.GONE);
			imagPic.setClickable(true);
			imagqueDelArr[length].setClickable(true);
		}
		for (int i = length+1; i < desnum; i++) {
			imagquePicArr[i].setVisibility(View.GONE);
			imagqueDelArr[i].setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds imgList from URLs and shows them. With 2 images and desnum 5, slots 0-1 show
	 * pictures, slot 2 becomes the add button and slots 3-4 are hidden.
	 */
	private void showNetPic(String[] images,ArrayList<ImageInfo> imgList,RemoteImageView[] imagPicArr,ImageView[] imagDelArr,
			int desnum,int maxnum) {
		int length = 0;
		if(images != null && images.length > 0){
			length = images.length;
		}
		imgList.clear();
		
		for (int i = 0; i < length; i++) {
			ImageInfo imageInfo = new ImageInfo();
			String imageStr = images[i];
			imageInfo.imagePath = imageStr;
			imageInfo.isNetImage = true;
			imagPicArr[i].setNewImage(imageInfo.imagePath, false);
			imagPicArr[i].setVisibility(View.VISIBLE);
			imagDelArr[i].setVisibility(View.VISIBLE);
			imagPicArr[i].setLayoutParams(layoutParams);
			imgList.add(imageInfo);
			imagPicArr[i].setClickable(false);
			imagDelArr[i].setClickable(true);
		}
		if (length < desnum) {
			RemoteImageView imagPic = imagPicArr[length];
			imagPic.setImageResource(R.drawable.xfb_riv_pull_pic);
			imagPic.setVisibility(View.VISIBLE);
			imagPic.setLayoutParams(layoutParams);
			imagDelArr[length].setVisibility(View.GONE);
			imagPic.setClickable(true);
			imagDelArr[length].setClickable(true);
		}
		// The slot at length is kept for the add button, so hiding starts at length + 1.
		for (int i = length+1; i < maxnum; i++) {
			imagPicArr[i].setVisibility(View.GONE);
			imagDelArr[i].setVisibility(View.GONE);
		}
	}


	/**
	 * Same layout as showNetPic, fixed to the main group and infos.
	 */
	private void showPic(final int length,String[] images) {
		infos.clear();
		int desnum = pic_map.get(currentPage);
		for (int i = 0; i < length; i++) {
			ImageInfo imageInfo = new ImageInfo();
			String imageStr = images[i];
			imageInfo.imagePath = imageStr;
			imageInfo.isNetImage = true;
			imagPicArr[i].setNewImage(imageInfo.imagePath, false);
			imagPicArr[i].setVisibility(View.VISIBLE);
			imagDelArr[i].setVisibility(View.VISIBLE);
			imagPicArr[i].setLayoutParams(layoutParams);
			infos.add(imageInfo);
			imagPicArr[i].setClickable(false);
			imagDelArr[i].setClickable(true);
		}
		if (length < desnum) {
			RemoteImageView imagPic = imagPicArr[length];
			imagPic.setImageResource(R.drawable.xfb_riv_pull_pic);
			imagPic.setVisibility(View.VISIBLE);
			imagDelArr[length].setVisibility(View.GONE);
			imagPic.setClickable(true);
			imagDelArr[length].setClickable(true);
		}
		for (int i = length+1; i < MAX_PIC_NUM; i++) {
			imagPicArr[i].setVisibility(View.GONE);
			imagDelArr[i].setVisibility(View.GONE);
		}
	
	}
	

	/**
	 * Redraws slots from the list: remote entries load by URL and local ones decode from storage,
	 * filled slots are not clickable except their delete button, and the next slot becomes the add
	 * button.
	 */
	private void showPic(ArrayList<ImageInfo> imgList,RemoteImageView[] imagPicArr,ImageView[] imagDelArr,
			int desnum,int maxnum) {
		int length = imgList.size();
		for (int i = 0; i < length; i++) {
			ImageInfo imageInfo = imgList.get(i);
			if(imageInfo.isNetImage){
				imagPicArr[i].setNewImage(imageInfo.imagePath, false);
			}else{
				Bitmap bitmapFromSD = getBitmapFromSD(imageInfo);
				imagPicArr[i].setImageBitmap(bitmapFromSD);
			}
			imagPicArr[i].setVisibility(View.VISIBLE);
			imagDelArr[i].setVisibility(View.VISIBLE);
			imagPicArr[i].setLayoutParams(layoutParams);
			imagPicArr[i].setClickable(false);
			imagDelArr[i].setClickable(true);
		}
		if (length < desnum) {
			RemoteImageView imagPic = imagPicArr[length];
			imagPic.setImageResource(R.drawable.xfb_riv_pull_pic);
			imagPic.setVisibility(View.VISIBLE);
			imagDelArr[length].setVisibility(View.GONE);
			imagPic.setClickable(true);
			imagDelArr[length].setClickable(true);
		}
		for (int i = length + 1; i < maxnum; i++) {
			imagPicArr[i].setVisibility(View.GONE);
			imagDelArr[i].setVisibility(View.GONE);
		}
	}


	/**
	 * Prefers the thumbnail and falls back to a reduced full image when the thumbnail does not
	 * decode; returns null when both paths are empty or decoding throws.
	 */
	private Bitmap getBitmapFromSD(ImageInfo image) {
		Bitmap bitmap = null;
		if(image != null){
			String thumbnailPath = image.thumbnailPath;
			String bigimagePath = image.imagePath;
			String finalPath = null;
			boolean isThumbnail = false;
			if (!StringUtils.isNullOrEmpty(thumbnailPath)) {
				isThumbnail = true;
				finalPath = thumbnailPath;
			} else if (!StringUtils.isNullOrEmpty(bigimagePath)) {
				isThumbnail = false;
				finalPath = bigimagePath;
			} else {
				return null;
			}
			if (StringUtils.isNullOrEmpty(finalPath)) {
				bitmap = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.xfb_chat_not_load_or_upload));
			} else {
				try {
					if (isThumbnail) {
						bitmap = BitmapFactory.decodeFile(thumbnailPath);
						if (bitmap == null) {
							bitmap = revitionImageSize(bigimagePath); 
						}
					} else {
						bitmap = revitionImageSize(bigimagePath); 
					}
				} catch (Exception e) {
				}
			}
		}else{
			bitmap = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.xfb_chat_not_load_or_upload));
		}
		return bitmap;
	}


	/**
	 * Reads the bounds first, then decodes with the smallest power-of-two sample that fits 256 x
	 * 256. A 1920 x 1080 photo: shift 2 gives 480, shift 3 gives 240 x 135, so inSampleSize is 8.
	 */
	public Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		while (true) {
			if ((options.outWidth >> i <= 256) && (options.outHeight >> i <= 256)) {
				break;
			}
			i++;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(in, null, options);
	}
	

	private ArrayList<String> createImage(StringBuffer urlsBuilder,ArrayList<ImageInfo> imageList) {
		ArrayList<String> imagarr = new ArrayList<String>();
		for (ImageInfo im : imageList) {
			if (!im.imagePath.startsWith("http://")) {
				imagarr.add(im.imagePath);
			}
		}
		if(imagarr.size() == 0){
			urlsBuilder.delete(0,urlsBuilder.toString().length());
			int size = imageList.size();
			for (int i = 0; i < size; i++) {
				ImageInfo imageInfo = imageList.get(i);
				String imgUrl = imageInfo.imagePath;
				if(i == size-1){
					urlsBuilder.append(imgUrl);
				}else{
					urlsBuilder.append(imgUrl+"|");
				}
			}
		}
		return imagarr;
	}
	
	/**
	 * The builder is created once and reused; option 0 saves a draft and option 1 submits for
	 * approval.
	 */
	private void showRengogDialog() {
		if(alertDialog == null || !alertDialog.create().isShowing()){
			if(alertDialog == null){
				alertDialog = new AlertDialog.Builder(this);
				alertDialog.setCancelable(false);
				alertDialog.setItems(R.array.gengou_choice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								// 保存草稿
								case 0:
									if(isValid()){
										ArrayList<String> imagaArr = createImage(urlsBuilder,infos);
										isUploadPic(true,imagaArr);
									}
									break;
								// 提交审核
								case 1:
									if(isValid()){
										// Submitting needs at least one main picture and a
										// second-group picture from the record or the list; drafts
										// skip these checks.
										if(infos == null || infos.size() == 0){
											toast("上传认购协议后才可提交审核，请保存草稿");
										} else if((images == null || images.length == 0) && (queimaglist == null || queimaglist.size() == 0)){
											toast("至少上传一张确客单图片才可提交审核");
										} else {
											ArrayList<String> imagaArr1 = createImage(urlsBuilder,infos);
											isUploadPic(false,imagaArr1);
										}
									}
									break;

								default:
									break;
								}
								dialog.dismiss();
							}
						});
			}
			alertDialog.show();
		}
	}
	
    /**
     * Request 106 is the commission or allowance list; everything else is a picture result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	if(requestCode == 106 && resultCode == 106){
    		if (intent != null) {
				Bundle extras = intent.getExtras();
				// A returned amount gets "元" appended; an empty amount becomes "0.00".
				String data = StringUtils.isNullOrEmpty(extras.getString("data")) ? "0.00" : extras.getString("data") + "元";
				String flag = extras.getString("flag");
				String sel_huxing = extras.getString("sel_huxing");
				if ("1".equals(flag)) {
					String str_com = tv_commission.getText().toString();
					genjinInfo.com_huxing = sel_huxing;
					// A changed commission clears the allowance, which depends on it.
					if (!data.equals(str_com)) {
						tv_commission.setText(data);
						tv_allowance.setText("");
					}
				} else if ("2".equals(flag)) {
					genjinInfo.butie_huxing = sel_huxing;
					tv_allowance.setText(data);
				}
			}
    	}else{
    		uploadImage(requestCode, resultCode, intent);
    	}
    }
    
	/**
	 * Parses "lounum:1|fangnum:0|louceng:0|danyuan:1" into the four is* flags, the same format
	 * SaveDetailAsy sends as is_other.
	 */
	private void louOther(CloudGenjinInfo info, String str) {
		String []arr = str.split("\\|");
		for (int i = 0, length = arr.length; i < length; i++) {
			String s = arr[i];
			String []value = s.split("\\:");
			if("lounum".equals(value[0])){
				info.islounum = value[1];
			}
			if("fangnum".equals(value[0])){
				info.isfangnum = value[1];
			}
			if("louceng".equals(value[0])){
				info.islouceng = value[1];
			}
			if("danyuan".equals(value[0])){
				info.isdanyuan = value[1];
			}
		}
	}
	class GetRenGouInfoAsy extends AsyncTask<String, Void, QueryResult<CloudGenjinInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Dismissing the progress dialog, e.g. with back, cancels the load.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					GetRenGouInfoAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected QueryResult<CloudGenjinInfo> doInBackground(String... params) {
			QueryResult<CloudGenjinInfo> result = null;
			if (params == null || params[0] == null) {
				return result;
			}
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("tid", tid);
				result = HttpApi.getQueryResultByPullXml(params[0], map, "userbehavior", CloudGenjinInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<CloudGenjinInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// The body appears only for this result code with exactly one record; anything
				// else shows the error view, whose click reloads.
				if ("19501".equals(result.result)) {
					if (result.getList() == null || result.getList().size()!=1) {
						Utils.toast(mContext,"数据获取失败请重试",true);
						ll_error.setVisibility(View.VISIBLE);
						sv_body.setVisibility(View.GONE);
						ll_header_right.setVisibility(View.GONE);
					}else {
						genjinInfo = result.getList().get(0);
						// Fee type and amount come from the customer passed in, not from the
						// record.
						genjinInfo.chargepattern=info.chargepattern;
						genjinInfo.servicemoney=info.servicemoney;
						ll_error.setVisibility(View.GONE);
						sv_body.setVisibility(View.VISIBLE);
						ll_header_right.setVisibility(View.VISIBLE);
						currentPage = CurrentState.RENGOU;
						String str = genjinInfo.is_other;
						if (!StringUtils.isNullOrEmpty(str)) {
							louOther(genjinInfo, str);
						}
						initPage();
						// Loaded after initPage so the stored building and unit can be matched to
						// ids, letting the floor picker work without a new building pick.
						new GetLouListAsy().execute(new String[]{"310.aspx"});
					}
				}else {
					Utils.toast(mContext,result.message,true);
					ll_error.setVisibility(View.VISIBLE);
					sv_body.setVisibility(View.GONE);
					ll_header_right.setVisibility(View.GONE);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
				ll_error.setVisibility(View.VISIBLE);
				sv_body.setVisibility(View.GONE);
				ll_header_right.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 已选楼栋和单元时获取楼层列表，未选楼栋时获取楼栋列表，并弹出选择框
	 * */
	class GetLoupInfoListAsy extends AsyncTask<String, Void, QueryResult<ProjnameList>> {

		@Override
		protected void onPreExecute() {
			dialog=Utils.showProcessDialog(mContext, "正在加载，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected QueryResult<ProjnameList> doInBackground(String... params) {
			QueryResult<ProjnameList> result = null;
			if (params == null || params[0] == null) {
				return null;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("newcode", info.newcode);
			map.put("city", info.city);
			// Floors are requested only with both dongid and danyuan; otherwise the request
			// returns buildings.
			if (!StringUtils.isNullOrEmpty(dongid)&&!StringUtils.isNullOrEmpty(danyuan)) {
					map.put("danyuan", danyuan);
					map.put("dongid", dongid);
			}
			try {
				result = HttpApi.getQueryResultByPullXml(params[0], map, "one", ProjnameList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if ("100".equals(result.result)) {
					// Floor names plus "其他" and "取消"; an empty result leaves only those two.
					if (!StringUtils.isNullOrEmpty(dongid)&&!StringUtils.isNullOrEmpty(danyuan)) {//楼层
						if (result.getList() != null && result.getList().size() > 0) {
							if (loucenglist != null) {
								loucenglist.clear();
							}
							loucenglist.addAll(result.getList());
							int size = loucenglist.size();
							loucengarray = new String[size + 2];
							for (int i = 0; i < size; i++) {
								loucengarray[i] = loucenglist.get(i).louceng;
							}
						} else {
							if (loucenglist == null) {
								loucenglist = new ArrayList<ProjnameList>();
							}
							if (loucenglist != null && loucenglist.size() > 0) {
								loucenglist.clear();
							}
							loucengarray = new String[2];
						}
						// The two extra entries go right after the last floor.
						loucengarray[loucenglist.size()] = "其他";
						loucengarray[loucenglist.size() + 1] = "取消";
						showDialog("请选择楼层", loucengarray, tv_louceng,rl_louceng_input);
					}else if (StringUtils.isNullOrEmpty(dongid)) {
						if (result.getList() != null && result.getList().size() > 0) {
							if (donglist != null) {
								donglist.clear();
							}
							donglist.addAll(result.getList());
							int size = donglist.size();
							dongarray = new String[size + 2];
							for (int i = 0; i < size; i++) {
								dongarray[i] = donglist.get(i).dongname;
							}
						} else {
							if (donglist == null) {
								donglist = new ArrayList<ProjnameList>();
							}
							if (donglist != null && donglist.size() > 0) {
								donglist.clear();
							}
							dongarray = new String[2];
						}
						dongarray[donglist.size()] = "其他";
						dongarray[donglist.size() + 1] = "取消";
						showDialog("请选择楼栋",  dongarray,tv_projname,rl_projname_input);
					}
				} else {
					Utils.toast(mContext, StringUtils.isNullOrEmpty(result.message) ? "信息获取失败，请重试！" : result.message, true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}
	/**
	 * 获取楼盘的所有楼栋
	 * */
	class GetLouListAsy extends AsyncTask<String, Void, QueryResult<ProjnameList>> {

		@Override
		protected void onPreExecute() {
			dialog=Utils.showProcessDialog(mContext, "楼栋数据获取中，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected QueryResult<ProjnameList> doInBackground(String... params) {
			QueryResult<ProjnameList> result = null;
			if (params == null || params[0] == null) {
				return null;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("newcode", info.newcode);
			map.put("city", info.city);
			try {
				result = HttpApi.getQueryResultByPullXml(params[0], map, "one", ProjnameList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if ("100".equals(result.result)) {
					if (result.getList() != null && result.getList().size() > 0) {
						if (donglist != null) {
							donglist.clear();
						}
						donglist.addAll(result.getList());
						int size = donglist.size();
						dongarray = new String[size + 2];
						for (int i = 0; i < size; i++) {
							dongarray[i] = donglist.get(i).dongname;

							// 与上次跟进的楼栋一致时，记下楼栋ID和单元字符串
							if (dongarray[i].equals(genjinInfo.lounum)) {
								dongid = donglist.get(i).dongid;
								danyuanStr = donglist.get(i).danyuan;
							}
						}
						// Also matches the stored unit, trimmed on both sides, so danyuan is set
						// as if it had been picked.
						if (!StringUtils.isNullOrEmpty(danyuanStr)) {
							String[] temparr = danyuanStr.split("\\|");
							int len = temparr.length;
							for (int i = 0; i < len; i++) {
								if (temparr[i].trim().equals(genjinInfo.danyuan.trim())) {
									danyuan = temparr[i];
								}
							}
						}
					} else {
						if (donglist == null) {
							donglist = new ArrayList<ProjnameList>();
						}
						if (donglist != null && donglist.size() > 0) {
							donglist.clear();
						}
						dongarray = new String[2];
					}
					// Fills the picker without opening it; the building row reuses this array.
					dongarray[donglist.size()] = "其他";
					dongarray[donglist.size() + 1] = "取消";
				} else {
					Utils.toast(mContext, StringUtils.isNullOrEmpty(result.message) ? "楼栋信息获取失败，请重试！" : result.message, true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}


    // 跟进异步任务
    class SaveDetailAsy extends AsyncTask<String, Void, QueryScoreResult> {
        /**
         * isDraft becomes the draft field; isCancel lets a cancelled task skip its request.
         */
        private boolean isDraft;
        private boolean isCancel;
        private String genjin;

        public SaveDetailAsy(String genjin, boolean isDraft) {
            this.genjin = genjin;
            this.isDraft = isDraft;
        }


        /**
         * Closes the progress dialog and marks the task cancelled.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
            cancel(true);
            isCancel = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
		}

		@Override
		protected QueryScoreResult doInBackground(String... params) {
			if (params == null || params[0] == null) {
				return null;
			}
			QueryScoreResult result = null;
			if (isCancel) {
			    return null;
			}
			try {
			    HashMap<String, String> map = new HashMap<String, String>();
			    map.put("userid", mApp.getUserInfo_Xfb().userid);
			    map.put("contactid", info.contactid);
			    map.put("desc_text", genjin);
			    // pic_url is sent for every kind except NOT and CHANGGUI.
			    if (currentPage != CurrentState.NOT
			            && currentPage != CurrentState.CHANGGUI
			            && urlsBuilder != null) {
			        map.put("pic_url", urlsBuilder.toString());
                }
			    switch (currentPage) {
			    // 认购
			    case RENGOU:
			        map.put("salestatus", currentPage.getTag());
			        if (!StringUtils.isNullOrEmpty(genjinInfo.mallid)) {
			            map.put("mallid", genjinInfo.mallid);
			        } else if (!StringUtils.isNullOrEmpty(info.mallid)) {
			            map.put("mallid", info.mallid);
			        }
			        // "1" saves as draft and "0" submits.
			        map.put("draft", isDraft ? "1" : "0");
			        map.put("area", genjinInfo.area);
			        // Money fields go out with two decimals; an amount that does not parse throws
			        // into the catch, the result stays null and onPostExecute shows the network
			        // toast.
			        Double total = Double.valueOf(genjinInfo.total);
			        map.put("total", df.format(total));
			        Double commission = Double.valueOf(genjinInfo.commission);
			        map.put("commission", df.format(commission));
			        Double butie = Double.valueOf(genjinInfo.butie);
			        map.put("butie", df.format(butie));
			        Double rengou = Double.valueOf(genjinInfo.rengoumoney);
			        map.put("rengou", df.format(rengou));
			        map.put("danyuan", genjinInfo.danyuan);
			        map.put("louceng", genjinInfo.louceng);
			        map.put("fangnum", genjinInfo.fangnum);
			        map.put("lounum", genjinInfo.lounum);

			        Double ying_butie = Double.valueOf(genjinInfo.ying_butie); //应返补贴
			        map.put("ying_butie", df.format(ying_butie));
			        // Sends the four "其他" flags in the form louOther reads.
			        map.put("is_other",  "lounum:" + genjinInfo.islounum  + "|fangnum:" + genjinInfo.isfangnum + "|louceng:" + genjinInfo.islouceng + "|danyuan:" + genjinInfo.isdanyuan);
			        map.put("rengoutime",  genjinInfo.rengou_time);

                    // 缺客图片
			        if (urlsQuekeBuilder != null && urlsQuekeBuilder.length() > 0) {
			            map.put("qkdimg", urlsQuekeBuilder.toString());
			        }
			        // A new upload is sent as "url|seconds"; otherwise the stored voice string is
			        // sent unchanged.
			        if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
			            map.put("voice", voiceNetPath + "|" + voiceTime);
			        } else if (!StringUtils.isNullOrEmpty(genjinInfo.voice)) {
			            map.put("voice", genjinInfo.voice);
			        }
			        map.put("serviceMoney", genjinInfo.servicemoney);
			        // 户型
			        map.put("com_huxing", genjinInfo.com_huxing);
			        map.put("butie_huxing", genjinInfo.butie_huxing);
			        break;

			    default:
			        break;
			    }
			    UtilsLog.i(TAG, "save voice = "+voiceNetPath + "|" + voiceTime);
			    // The endpoint name is appended to the base URL and the response is parsed with
			    // XmlParserManager.
			    String url = NetConstants.HTTP_URL_XF + params[0];
			    NetManager httpGet = new NetManager();
			    java.io.InputStream urlString = httpGet
			            .createPostRequest(url, map);
			    String jsonStr = httpGet.getContentByString(urlString);
			    result = XmlParserManager.getBean(
			            jsonStr, QueryScoreResult.class);
			   
			} catch (Exception e) {
			    e.printStackTrace();
			}
			return result;
		}

        @Override
        protected void onPostExecute(QueryScoreResult result) {
            super.onPostExecute(result);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
				// Only this result code finishes the screen; any other result shows the server
				// message.
				if (result.result.equals("13600")) {
					// 没有办卡且不是草稿时提示尽快办卡 [0:没有办卡]
					if ("0".equals(info.isbanka) && !isDraft) {
						Utils.toast(mContext, "添加跟进成功！\n友情提示：该客户还未办卡，请尽快跟进！", true);
					} else {
						Utils.toast(mContext, "添加跟进成功！", true);
					}
					finish();
				} else {
					Utils.toast(mContext, result.message, true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	/**
	 * 图片上传的异步任务
	 */
	private class UploadTask extends
			AsyncTask<String, Void, ArrayList<String>> {
		/**
		 * isQueke chooses which list this task uploads, and isneedQue says whether the second
		 * group follows the main one.
		 */
		private boolean isCancel;
		private boolean isQueke;// 是否是上传缺客图片
		private boolean isDraft; // 是否是保存到草稿(包括跟进)
		private ArrayList<String> list;
		private ArrayList<String> quekelist;// 认购跟进缺客图片
		private boolean isneedQue;

		/**
		 * list holds main-group local paths and quekelist second-group local paths.
		 */
		public UploadTask(boolean isDraft, ArrayList<String> list,
				ArrayList<String> quekelist, boolean isneedQue, boolean isQueke) {
			super();
			this.isDraft = isDraft;
			this.list = list;
			this.quekelist = quekelist;
			this.isneedQue = isneedQue;
			this.isQueke = isQueke;
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> list = null;
			if (isCancel) {
				return null;
			}
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("city", mApp.getUserInfo_Xfb().city);
				pairs.put("agentid", mApp.getUserInfo_Xfb().userid);
				// 认购跟进有可能缺客的图片
				if (isQueke) {
					// Only one list is uploaded per task; the other waits for the next task in the
					// chain.
					list = HttpApi.uploadFiles(pairs, quekelist, false);
				} else {
					list = HttpApi.uploadFiles(pairs, this.list, false);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
			mProcessDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					UploadTask.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			// A cancelled task or a closing screen stops the chain here.
			if (isCancel || isFinishing()) {
				return;
			}
			// 初始化str字段 (因为这里在异步执行保存的所述,因此必须先异步上传图片 图片上传以后方可提交参数)
			if (isQueke) {
				// The target buffer is emptied before the merged URLs are written.
				if (urlsQuekeBuilder == null) {
					urlsQuekeBuilder = new StringBuffer();
				} else {
					urlsQuekeBuilder.delete(0, urlsQuekeBuilder.toString().length());
				}
			} else {
				if (urlsBuilder == null) {
					urlsBuilder = new StringBuffer();
				} else {
					urlsBuilder.delete(0, urlsBuilder.toString().length());
				}
			}

			// An empty result means the upload failed; nothing is saved.
			if (result == null || result.equals("") || result.size() == 0) {
				mProcessDialog.dismiss();
				imagePath = "";
				Utils.toast(mContext, "上传图片失败");
			} else {
				boolean isAllsuccess = true;// 标识所有的图片是否都上传成功,(判断条件是地址返回是否其中一个不是以http打头)
				// 判断是否执行保存操作,是只有当所有的都成功的条件下而定的。
				for (int i = 0; i < result.size(); i++) {
					UtilsLog.e("bai", "upload img result = "+result.get(i));
					if (!result.get(i).startsWith("http://")) {
						isAllsuccess = false;
					}
				}
				if (isAllsuccess) {
					StringBuffer temp = new StringBuffer();// 临时的地址
					int position2 = 0;
					int size = 0;
					if (isQueke) {
						size = queimaglist.size();
					} else {
						size = infos.size();
					}
					// Keeps remote URLs in place and takes uploaded URLs in order for local
					// entries, e.g. [remote A, local B, local C] with results [U1, U2] gives
					// "A|U1|U2".
					for (int i = 0; i < size; i++) {
						ImageInfo info = null;
						if (isQueke) {
							info = queimaglist.get(i);
						} else {
							info = infos.get(i);
						}
						String tomp = null;
						if (info.imagePath.startsWith("http://")) {
							tomp = info.imagePath;
						} else if (position2 < result.size()) {
							tomp = result.get(position2);
							position2 = position2 + 1;
						}
						// 拼接str上传图片地址
						if (i == (size - 1)) {
							temp.append(tomp);
						} else {
							temp.append(tomp + "|");
						}
					}
					if (isQueke) {
						urlsQuekeBuilder.append(temp);
					} else {
						urlsBuilder.append(temp);
						UtilsLog.e("bai", "upload img urlsBuilder = "+urlsBuilder.toString());
					}

					// 如果不需要上传缺客图片 那么就直接保存。
					if (!isneedQue) {
						// Without a second group the record is saved; after the main upload, local
						// second-group pictures start a second task, otherwise its URLs are
						// rebuilt and the record saved; after the second-group upload it saves.
						saveDate(isDraft);
					} else {
						// 需要上传图片
						if (isneedQue && !isQueke) {
							if (quekelist != null && quekelist.size() > 0) {
								uploadPic(isDraft, null, quekelist, isneedQue, true);
							} else {
								resetPicList(urlsQuekeBuilder, queimaglist);
								saveDate(isDraft);
							}
						} else if (isneedQue && isQueke) {
							saveDate(isDraft);
						}
					}
				} else {
					toast("图片上传失败");
				}
			}
		}

		/**
		 * Marks the task cancelled so onPostExecute stops the chain.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * Counts down from 60 once per second while the button is held: 59 to 6 send SHENGYIN, 5 to 1
	 * send DONGHUA with the value, 0 sends AUTOSEND at about 59 seconds, later values send
	 * SHENGYIN again.
	 */
	private class UpdateTimeThreadTouch implements Runnable {
		@Override
		public void run() {
			iTouch = 60;
			while(closeThreadTouch){
				iTouch--;
				Message msg = new Message();
				msg.what = DONGHUA;
				if(iTouch==5){
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				}else if(iTouch==4){
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				}else if(iTouch==3){
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				}else if(iTouch==2){
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				}else if(iTouch==1){
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				}else if(iTouch==0){
					msg.obj = String .valueOf(iTouch);
					msg.what=AUTOSEND;
					handler.sendMessage(msg);
				}else{
					msg.what=SHENGYIN;
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
			
		}
	}
}
