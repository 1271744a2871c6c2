/*
 * Records one follow-up on a customer: the user picks a stage, fills in that stage's fields,
 * attaches photos and an optional voice note, and saves. initData reads the customer from the
 * intent and initView picks the starting stage, which may first fetch the stage's record
 * (GetRenGouInfoAsy) or the on-site staff list. Switching stages goes through GetGenJinStatusAsy,
 * which keeps the chosen stage in tempPage until initMyPage or initPage commits it to currentPage.
 * Saving runs isValid, which copies the form into rengouGenjin. It then uploads pictures in a
 * chain (UploadTepiTask, then UploadTask for evidence and for confirmation slips), fills the
 * shared url buffers, and finally calls saveDate, whose SaveDetailAsy posts everything. A voice
 * note is recorded while the button is held, uploaded by sendMessage, and its server path in
 * voiceNetPath replaces the typed text on save.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Display;
import android.view.View;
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
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import solrinor.app.xfb.entity.AnCahangInfo;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.Dfylinfo;
import solrinor.app.xfb.entity.GenjintagInfo;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.ListGenjintagInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.view.PopWindow;
import solrinor.app.xfb.view.PopWindow_5s;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.widget.wheel.OnWheelChangedListener;
import solrinor.app.xfb.widget.wheel.OnWheelScrollListener;
import solrinor.app.xfb.widget.wheel.WheelView;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import com.solvivo.fileoption.FilePostDown;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.solrinor.R;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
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
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.SolvivoDialog;
import solrinor.app.xfb.widget.wheel.adapter.ArrayWheelAdapter;
import solrinor.app.xfb.widget.wheel.adapter.NumericWheelAdapter;

/** 
 * 跟进客户类
 * 描述 : 客户跟进
 * 
 */
public class CloudCustomerGenJinActivity extends BaseActivity {
	// 跟进页面所处的状态：状态标记和显示文字
	enum CurrentState {
		/**
		 * Each constant pairs the salestatus tag sent to the server with the label shown to the
		 * user. QIANYUE and CHENGJIAO share tag "5", so a tag alone cannot tell them apart and
		 * getCurrentpage turns "5" into QIANYUE. NOT holds null for both fields, so any code that
		 * calls a method on the tag or label must first rule NOT out.
		 */
		NOT(null,null), CHANGGUI("0","常规跟进"), DAOFANG("2","到访"), RENGOU("4","认购"), TUIRENGOU("8","退认购"), QIANYUE("5","签约"), CHENGJIAO("5","成交");
		private String tag;
		private String statutStr;

		private CurrentState(String statuts, String statutStr) {
			this.tag = statuts;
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
	 * What values handler understands: C_SEND_FAIL shows the upload-failure toast, DONGHUA drives
	 * the last-five-seconds popup, SHENGYIN restarts the volume animation each second, and
	 * AUTOSEND stops and sends the recording when the 60-second countdown reaches zero.
	 */
	public static final int                    C_SEND_FAIL                = 1;
	public static final int                    DONGHUA                    = 10000;
	public static final int                    SHENGYIN                   = 10001;
	public static final int                    AUTOSEND                   = 10005;
	/**
	 * Coordinates appended to the voice metadata string as its third and fourth ";" fields. They
	 * are static and start at "0.0", so a note recorded before anything assigns them carries
	 * "0.0;0.0".
	 */
	public static String                       LOCATION_X                 = "0.0";                                 // 当前用户的经度
	public static String                       LOCATION_Y                 = "0.0";
	/**
	 * Maximum number of evidence photos for each stage. States with no entry (NOT, CHANGGUI)
	 * return null, and the picture click handler checks for that null before comparing against the
	 * current count.
	 */
	private static HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();
	/**
	 * Hint shown under the photo grid, only for the signing stages; initPage hides the hint when
	 * the lookup returns null.
	 */
	private static HashMap<CurrentState, String> pic_tip_map = new HashMap<CurrentState, String>();
	/**
	 * Heading of the photo grid for each stage; stages without an entry get a null heading.
	 */
	private static HashMap<CurrentState, String> pic_title_map = new HashMap<CurrentState, String>();
	/**
	 * The year wheel shows START_YEAR..END_YEAR, so a wheel index is year minus START_YEAR: for a
	 * year 25 past the start the index is 25, and the reverse adds START_YEAR back.
	 */
	private static int START_YEAR = 1990;
	private static int END_YEAR = 2100;
	/**
	 * Maps the server's charge-pattern text to 0 (member-paid), 1 (enterprise-paid) or 2 (both);
	 * setRengouData switches on this value to decide which income rows to show.
	 */
	private static HashMap<String, Integer> fufeiMap = new HashMap<String, Integer>();
	// 成员变量
	private EditText     et_cloud_genjin, et_qianyue_total, et_sure_money, et_area, et_current_price, et_house_num, et_huyuan_income, et_louceng,
							et_pay_money, et_projname, et_qudao_qiye_yongjin, et_real_allowance, et_unit;
	private TextView     tv_cloud_genjin_msg_num, tv_customer_proname_tip, tv_customer_name, tv_customer_sex, tv_customer_status_icon, tv_genjin_status_tip,
							tv_genjin_remark, tv_genjin_money_tip, tv_first_pay, tv_real_income, tv_commission, tv_award,
							tv_daofang_person, tv_allowance, tv_rengou_time, tv_qianyue_time, tv_hometype_pop, tv_house_num, tv_huxing, tv_louceng,
							tv_pic_tip, tv_pic_title, tv_projname, tv_set_time_pop, tv_unit;
	private RelativeLayout rl_genjin_title, rl_rengou_price, rl_genjin_remark, rl_genjin_qianyue_price, rl_qianyue_time, rl_daofang_person, rl_genjin_select,
							rl_genjin_first_money, rl_real_income, rl_house_num_input, rl_projname_input, rl_louceng_input, rl_genjin_pay_money,
							rl_rengou_time, rl_commission, rl_unit_input, rl_huxing, rl_huyuan_income, rl_qudao_qiye_yongjin;
	private LinearLayout ll_genjin_status, ll_pic_content, ll_text_content, ll_house_num, ll_projname, ll_louceng, ll_unit;
	private LinearLayout ll_chat_list_voice, ll_chat_list_voice_play, ll_genjin_rengou, ll_tepizhengming, ll_real_allowance, ll_allowance;
	private LinearLayout ll_header_right;
	private RelativeLayout rl_genjin_money_path;
	private ImageView iv_header_left, iv_fail;
	private View view_line;
	/**
	 * Tag the caller asked to open on; when the intent has none, initView falls back to the first
	 * entry of taglist.
	 */
	private GenjintagInfo selPage;
	/**
	 * Follow-up text computed by isValid and handed to SaveDetailAsy as desc_text; isValid empties
	 * it whenever a voice note has been uploaded.
	 */
	private String genjin = null;
	private ScrollView sv_body;
	private Button btn_cloud_genjin_renchou, btn_cloud_genjin_qianyue, btn_cloud_genjin_comein, btn_video_submit;
	private LinearLayout.LayoutParams params;
	private int screenW;
	private List<GenjintagInfo> taglist;                                         // 选择框的条目
	/**
	 * Gesture state of the record button: 0 means the press was too short, 1 means recording or
	 * ready to send, 2 means the finger slid far enough up to cancel. ACTION_UP and sendvoice only
	 * send in state 1.
	 */
	private int state;                                                           // 判断整个跟进所处的阶段
	private MyCustomerInfo info;                                                 // 跟进时，传递的参数
	private Display display = null;
	private Dfylinfo dfyInfo;
	private Dialog dialog;
	private String TAG = "dev";
	/**
	 * Status picked with the bottom buttons: "" for none, or "2", "4" or "5". It is sent as
	 * salestatus only when currentPage is NOT, and onSaveInstanceState keeps it across recreation.
	 */
	private String currentBtnTag = "";
	/**
	 * Time text shown before the picker opened; when the confirmed time differs, commission and
	 * allowance are cleared because they were looked up for the old time.
	 */
	private String last_time;
	/**
	 * Raw "|"-separated urls of the customer's existing confirmation slips, taken from the intent;
	 * initData splits it into images.
	 */
	private String quekeStr;
	/**
	 * Confirmation-slip urls already on the server. Signing validation accepts them in place of
	 * newly picked slips.
	 */
	private String[] images;
	private String[] pay_method;
	/**
	 * Labels for the four floor-plan wheels (rooms, halls, bathrooms, kitchens); initData prepends
	 * "0室" to the room labels so zero rooms can be chosen.
	 */
	private String[] choose_type1;
	private String[] choose_type2;
	private String[] choose_type3;
	private String[] choose_type4;
	/**
	 * Thumbnail size in pixels, computed in initView from the screen width so three thumbnails fit
	 * across a row.
	 */
	private int pic_heigth;
	private int pic_width;
	private float scal;
	public File tempFile;

	// 户型选择
	private WheelView wv_hall;
	private WheelView wv_kitchen;
	private WheelView wv_room;
	private WheelView wv_toilet;

	// 语音功能用的参数
	long tdown = 0, tup;
	/**
	 * Set once a recording has been handed to sendMessage, so that ACTION_UP and the 60-second
	 * auto-send cannot both send the same file.
	 */
	private boolean issend = false;
	/**
	 * True while the record button is held; dispatchTouchEvent forwards every move to the button
	 * while it is set, and the delayed start only begins recording if it is still true.
	 */
	private boolean longTouch = false;
	private boolean isTouchBtn = false;
	private ImageView iv_chat_list_voice;
	private ProgressBar pb_chat_list_voice;
	/**
	 * Seconds left in the 60-second recording window; UpdateTimeThreadTouch counts it down once
	 * per second.
	 */
	int iTouch = 60;
	/**
	 * Timer behind the playback animation; switchPicture creates it and mHandler cancels it when
	 * the countdown reaches zero.
	 */
	Timer mTimer;
	private Thread threadTouch;
	private UpdateTimeThreadTouch updateTimeThreadTouch;

	/**
	 * Loop flag of UpdateTimeThreadTouch. A long press sets it to true and ACTION_UP or sendvoice
	 * set it to false, which ends the countdown loop on its next pass.
	 */
	boolean closeThreadTouch = true;
	/**
	 * Y1 is where the last touch went down anywhere on the screen (set in dispatchTouchEvent) and
	 * Y2 the latest y seen by the record button; a rise of more than 2.5 button heights between
	 * them arms cancellation.
	 */
	float Y1;
	float Y2;

	private PopWindow mPopWindow = null;
	private PopWindow_5s mPopWindow_5s = null;

	private VoiceEncoder voiceEncoder = null;

	/**
	 * Local file of the newest recording. The retry icon uploads this same file again, so it must
	 * stay set after a failed upload.
	 */
	private String cVoiceFilePath = null;
	private Bitmap bitmap;
	/**
	 * Path of the photo just taken with the camera; addPic and addQuePic add it to a list and then
	 * set it back to null so it cannot be added twice.
	 */
	private String imagePath;
	/**
	 * Size in whole kilobytes of the recorded file, sent as the first ";" field of the voice
	 * metadata.
	 */
	private int viiceSize = 0;
	/**
	 * Length of the recording in whole seconds; SaveDetailAsy sends it after the server path as
	 * "path|seconds".
	 */
	private int voiceTime = 0;

	private VoiceDecoder voiceDecoder;

	private Dialog mProcessDialog;
	private int width;

	private FilePostUpload filePostUpload = null;

	/**
	 * Server path returned by a successful voice upload. While it is set, isValid drops the typed
	 * text, and SaveDetailAsy sends the voice instead.
	 */
	private String voiceNetPath = null;
	private TextView tv_chat_list_voice_time;

	/**
	 * Set when the user retries a failed upload and cleared only when an upload succeeds; while it
	 * is set and the voice bar is visible, isValid refuses to save.
	 */
	private boolean isFail = false;

	/**
	 * Sample size for decoding a camera photo. It grows by one after each OutOfMemoryError and
	 * goes back to 1 after a successful decode.
	 */
	private int size = 1;
	BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Last OutOfMemoryError seen in the decode loop; the loop only retries while this is non-null.
	 */
	private Error error = null;

	private ListGenjintagInfo genjinTag = null;
	/**
	 * "|"-joined urls of the uploaded evidence photos, filled by createImage or UploadTask and
	 * sent by SaveDetailAsy as pic_url.
	 */
	StringBuffer urlsBuilder = new StringBuffer();
	private UploadTask uploadtask = null;
	private UploadTepiTask uploadTepiPic = null;
	/**
	 * currentPage is the stage the form is showing now. tempPage is the stage picked in the
	 * dialog, held while the server is asked about it; initMyPage commits it to currentPage and
	 * then sets it to null.
	 */
	private CurrentState currentPage = CurrentState.CHANGGUI;
	private CurrentState tempPage = null;

	/** 某一个状态，可以上传多少张图片 */
	{
		// Instance initializer: it runs each time the activity is constructed and re-puts the same
		// entries into the static maps. DAOFANG's 5 also sets the size of the confirmation-slip
		// grid, and the signing stages allow 7, which matches MAX_PIC_NUM.
		pic_map.put(CurrentState.DAOFANG, 5);
		pic_map.put(CurrentState.RENGOU, 5);
		pic_map.put(CurrentState.TUIRENGOU, 5);
		pic_map.put(CurrentState.QIANYUE, 7);
		pic_map.put(CurrentState.CHENGJIAO, 7);
		pic_tip_map.put(CurrentState.QIANYUE, "注：“购房合同”、“首付款发票或收据”、“成交合同“三选一（企业付费项目应有“成交确认清单”）");
		pic_tip_map.put(CurrentState.CHENGJIAO, "注：“购房合同”、“首付款发票或收据”、“成交合同“三选一（企业付费项目应有“成交确认清单”）");
		pic_title_map.put(CurrentState.DAOFANG, "上传到访凭证");
		pic_title_map.put(CurrentState.RENGOU, "上传认购协议书");
		pic_title_map.put(CurrentState.TUIRENGOU, "上传退认购凭证");
		pic_title_map.put(CurrentState.QIANYUE, "上传签约凭证");
		pic_title_map.put(CurrentState.CHENGJIAO, "上传签约凭证");
	}

	// 图片
	private ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();

	/** 最多上传7张图片 */
	private int MAX_PIC_NUM = 7;
	private RemoteImageView imagPicArr[] = new RemoteImageView[MAX_PIC_NUM];
	private ImageView imagDelArr[] = new ImageView[MAX_PIC_NUM];

	/**
	 * Width and height shared by every thumbnail slot, built once in initView with a 10 dp top
	 * margin.
	 */
	RelativeLayout.LayoutParams layoutParams = null;

	/**对到访、签约、已成交的跟进集合  */
	private String []genjin_arr = null;
	/**
	 * Record for the subscription and signing stages. GetRenGouInfoAsy loads it, isValid and
	 * isRengouTrue overwrite its fields from the form, and SaveDetailAsy reads it to build the
	 * request.
	 */
	private CloudGenjinInfo rengouGenjin = null;
    private GetRenGouInfoAsy rengouAsy = null;
    private SaveDetailAsy saveAsy = null;
    /**
     * Builder for the draft-or-submit choice. It is created once and reused, so its item listener
     * stays the one set the first time.
     */
    private AlertDialog.Builder alertDialog = null;
	private final String OTHERSTR = "其他";
	private final String CANLE = "取消";
	
	// 楼栋、单元、楼层、房号
	/** 楼盘 - 栋座 */
	private ArrayList<ProjnameList> donglist = new ArrayList<ProjnameList>() ;
	/**
	 * Building names followed by "其他" (Other) and "取消" (Cancel) as the last two items;
	 * showFangDialog relies on that order.
	 */
	private String[] dongarray = null;
	/**
	 * Id of the chosen building, or "" after Other. GetLoupInfoListAsy fetches buildings when it
	 * is empty and floors when both it and danyuan are set.
	 */
	private String dongid = null;
	
	/** 楼盘 - 栋座 - 单元*/
	private String danyuan = null;
	private String danyuanStr = null;
	private String[] danyuanarray = null;
	
	/** 楼盘 - 栋座 - 单元 - 楼层*/
	private ArrayList<ProjnameList> loucenglist = new ArrayList<ProjnameList>() ;
	private String[] loucengarray = null;
	private String louceng = null;
	
	/** 楼盘 - 栋座 - 单元 - 楼层 - 房号*/
	private String[] fanghaoarray = null;
	/**
	 * "|"-joined room numbers of the chosen floor; an empty value limits the room dialog to Other
	 * and Cancel.
	 */
	private String fanghao = null;
	
	/**
	 * Fallback options {"其他", "取消"} (Other, Cancel), filled in initView and shown when a level has
	 * no server list; they are also appended to the unit and room lists.
	 */
	private String[]arr = new String[2];//和滚轮在一起的  价格
	
	/**
	 * Formats amounts with exactly two decimals, for example 1234.5 becomes "1234.50"; used for
	 * request values and income sums.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");// 格式化小数,保留小数2位
	/**
	 * dateFormat is the dashed form shown and sent; dateFormat1 reads server values that use
	 * slashes, which setRengouData rewrites with dashes.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	// 时间选择器
	WheelView wheel_year = null;
	WheelView wheel_month = null;
	WheelView wheel_day = null;
	WheelView wheel_hour = null;
	WheelView wheel_minute = null;
	WheelView wheel_second = null;
	PopupWindow popupWindow = null;
	/**
	 * Pads date and time parts to two digits, so 5 becomes "05".
	 */
	String parten = "00";
	DecimalFormat decimal = new DecimalFormat(parten);
	
	// 判断月份所有天数
	String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	String[] months_little = { "4", "6", "9", "11" };
	final List<String> list_big = Arrays.asList(months_big);
	final List<String> list_little = Arrays.asList(months_little);
	/**
	 * Screen density, used to size the picker dialogs at 300 dp wide.
	 */
	float density = 1.0f;
	
	// 缺客单图片
	private LinearLayout ll_quekedan = null;
	/**
	 * Confirmation-slip slots, their delete icons, the picked slips, and the "|"-joined uploaded
	 * urls sent as pic_url or qkdimg.
	 */
	private RemoteImageView[] imagquePicArr = new RemoteImageView[5];
	private ImageView[] imagqueDelArr = new ImageView[5];
	private ArrayList<ImageInfo> queimaglist = new ArrayList<ImageInfo>();
	private StringBuffer urlsQuekeBuilder = new StringBuffer();
	
	/**
	 * Hour-precision format used by isTreekWeedIFromNow, so minutes and seconds are ignored when
	 * comparing.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
	
	// 特批证明图片
	private RemoteImageView[] imagtepiArr = new RemoteImageView[5];
	private ImageView[] imagtepiDelArr = new ImageView[5];
	private ArrayList<ImageInfo> tepiimaglist = new ArrayList<ImageInfo>();
	private StringBuffer urlsTepiBuilder = new StringBuffer();
	/**
	 * Deal time sent to the price-list screen; taken from the subscription time or the signing
	 * time depending on the stage.
	 */
	private String checktime = null;
	// 案场人员
	private List<AnCahangInfo> persionlist = new ArrayList<AnCahangInfo>();
	private String[] choose_anchang = null;
	private int anchang_pos = -1;
	
	{
		// Runs on each construction like the block above, re-putting the same three charge-pattern
		// keys.
		fufeiMap.put("会员付费", 0);
		fufeiMap.put("企业付费", 1);
		fufeiMap.put("会员+企业", 2);
	}

	/**
	 * Current floor-plan choices as "digit+unit" pairs. SaveDetailAsy sends the first character of
	 * each, so "3室","2厅","1卫","1厨" become "3,2,1,1".
	 */
	private String CHOOSE_TYPE1 = "1室";
	private String CHOOSE_TYPE2 = "1厅";
	private String CHOOSE_TYPE3 = "1卫";
	private String CHOOSE_TYPE4 = "1厨";
	private String CHOOSE_1 = "室";
	private String CHOOSE_2 = "厅";
	private String CHOOSE_3 = "卫";
	private String CHOOSE_4 = "厨";
	
	/**
	 * True while a playback animation runs; switchPicture uses it to toggle between start and
	 * stop.
	 */
	boolean isStartVoice = false;
	/**
	 * Index of the next playback frame, cycling 0, 1, 2; the TimerTask sends it as msg.what and
	 * mHandler advances it.
	 */
	private int timerMessageWhat = 0;
	private int voiceCountdown = 0;
	private int a;
	private int b;
	private Integer time ;
	/**
	 * Drives the playback animation on the main thread. Each tick shows one of three frames and,
	 * once arg1 reaches 0, cancels the timer, stops the decoder and shows the idle frame. For a
	 * 3-second note the task sends 4, 3, 2, 1, 0 at one-second steps, so playback stops after
	 * about four seconds.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			voiceCountdown = Integer.valueOf(msg.arg1);
			ImageView v = (ImageView)msg.obj;
			switch (msg.what) {
			// The three cases differ only in which frame they show and which frame comes next; the
			// stop block is repeated in each.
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
	 * Calls must run in this order: initData may call finish() and leave info null, and initView,
	 * registerListener and setData all dereference info, so the early return keeps them from
	 * running without a customer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_cloud_customer_genjin, 1);
		setTitle("返回", "订单跟进", "保存");
		initData();
		if (info == null) {
			return;
		}
		initView();
		registerListener();
		// Keeps the keyboard hidden on entry and lets the window shrink when it opens, so fields
		// near the bottom stay reachable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setData(info);
	}

	private Handler handler = new Handler() {
		// Receives countdown and upload messages from the worker thread and from the upload
		// callback, and does the popup and toast work on the main thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case C_SEND_FAIL:// 语音发送失败
				Utils.toast(mContext, "语音发送失败，请稍后重试！");
				break;
			case DONGHUA:
				String itouch = (String) msg.obj;
				// At five seconds left it shows the warning popup, offset by half the screen width
				// less a twentieth, and writes the remaining seconds into it.
				if ("5".equals(itouch)) {
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int y = wm.getDefaultDisplay().getWidth();
					if (mPopWindow_5s != null && !mPopWindow_5s.isShowing()) {
						mPopWindow_5s.showAtLocation(getWindow().getDecorView(),
								Gravity.CENTER, 0, y / 2 - y / 20);
						mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch
								+ "s");
					}

				} else if ("0".equals(itouch)) {
					if (mPopWindow_5s != null) {
						mPopWindow_5s.dismiss();
					}
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
				} else {
					if (mPopWindow_5s != null&& mPopWindow_5s.tv_last_time != null) {
						mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch+ "s");
					}
				}

				break;
			// Every other second resets the level image and restarts the recording animation.
			case SHENGYIN:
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

	/**
	 * Keeps the day wheel valid for the chosen year. Long and short months are fixed at 31 and 30.
	 * February gets 29 in a leap year (divisible by 4 but not by 100, or divisible by 400), so an
	 * index meaning 2000 gives 29 and one meaning 2100 gives 28.
	 */
	OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			int year_num = newValue + START_YEAR;
			// 按大小月和闰年确定当月天数
			if (list_big.contains(String.valueOf(wheel_month.getCurrentItem() + 1))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31));
			} else if (list_little.contains(String.valueOf(wheel_month.getCurrentItem() + 1))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30));
			} else if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29));
			} else {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28));
			}
			updatePopText(wheel);
		}
	};

	/**
	 * Same rule as the year listener, driven by the month: newValue 1 means month 2, which takes
	 * its length from the year wheel.
	 */
	OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			int month_num = newValue + 1;
			// 按大小月和闰年确定当月天数
			if (list_big.contains(String.valueOf(month_num))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31));
			} else if (list_little.contains(String.valueOf(month_num))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30));
			} else if (((wheel_year.getCurrentItem() + START_YEAR) % 4 == 0
					&& (wheel_year.getCurrentItem() + START_YEAR) % 100 != 0)
					|| (wheel_year.getCurrentItem() + START_YEAR) % 400 == 0) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29));
			} else {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28));
			}
			updatePopText(wheel);
		}
	};

	/**
	 * Refreshes the preview once a fling settles, in case the changing listener missed the last
	 * value.
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			updatePopText(wheel);
		}
	};

	/**
	 * Day, hour, minute and second wheels have no effect on other wheels, so they only refresh the
	 * preview.
	 */
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updatePopText(wheel);
		}
	};

	/**
	 * Any floor-plan wheel change rebuilds the preview text from all four wheels.
	 */
	private OnWheelChangedListener changedHuxingListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateHuxingPopText(wheel);
		}
	};

	OnWheelScrollListener scrolledHuxingListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			updateHuxingPopText(wheel);
		}
	};

	/**
	 * Reads the customer, the award info, the stage tags and the preselected tag from the intent.
	 * When the customer is missing it toasts and calls finish(), but the rest of the method still
	 * runs because none of it needs info. The room labels get a leading "0室": {"1室","2室"} becomes
	 * {"0室","1室","2室"}, which lets the floor-plan dialog treat index 0 as zero.
	 */
	private void initData() {
		try {
			Intent getIntent = getIntent();
			info = (MyCustomerInfo) getIntent.getSerializableExtra("info");
			dfyInfo = (Dfylinfo) getIntent.getSerializableExtra("dfylinfo");
			if (info != null) {
				quekeStr = info.qkdimg;
			} else {
				toast("请求失败请重试！");
				finish();
			}
			genjinTag = (ListGenjintagInfo) getIntent
					.getSerializableExtra("taglist");
			selPage = (GenjintagInfo) getIntent
					.getSerializableExtra("selPage");
			if (!StringUtils.isNullOrEmpty(quekeStr)) {
				images = quekeStr.split("\\|");
			}
			String[] temp = getResources().getStringArray(R.array.loupan_type_1);
			choose_type1 = new String[temp.length+1];
			for (int i = 0; i < ( temp.length+1 ); i++ ) {
				if (i==0) {
					choose_type1[i] = "0室";
				}else {
					choose_type1[i] = temp[i-1];
				}
			}
			choose_type2 = getResources().getStringArray(R.array.loupan_type_2);
			choose_type3 = getResources().getStringArray(R.array.loupan_type_3);
			choose_type4 = getResources().getStringArray(R.array.loupan_type_4);
		} catch (Exception e) {
			e.printStackTrace();
			toast("请求失败请重试！");
			finish();
		}

	}

	


	/**
	 * Cancels any save still running so that only one request posts at a time, then starts a new
	 * one with the genjin text that isValid has just computed. The draft flag is only sent on the
	 * subscription stage.
	 */
	private void saveDate(boolean isdraft) {
			
			if (saveAsy!=null) {
				saveAsy.cancel(true);
				saveAsy = null;
			}
			saveAsy = new SaveDetailAsy(genjin,isdraft);
			saveAsy.execute(new String[]{"244.aspx"});
	}


	/**
	 * Shows the name ("暂无" = none when empty), the title from gender ("1" gives Mr., "0" gives
	 * Ms., anything else blank), and the status badge, which shows "成交" as "签约". chageBtnState(-1)
	 * takes its default branch and greys all three bottom buttons.
	 */
	private void setData(MyCustomerInfo info){
		if (StringUtils.isNullOrEmpty(info.realname)) {
				tv_customer_name.setText("暂无");
		}else {
			tv_customer_name.setText(info.realname);
		}
		tv_cloud_genjin_msg_num.setText("0/200");
		if ("1".equals(info.gender.trim())) {
			tv_customer_sex.setText("先生");
		} else if ("0".equals(info.gender.trim())) {
			tv_customer_sex.setText("女士");
		} else {
			tv_customer_sex.setText("");
		}
		String str = info.salestatus;
		if (StringUtils.isNullOrEmpty(str)) {
			this.tv_customer_status_icon.setVisibility(View.GONE);
		}else{
			this.tv_customer_status_icon.setVisibility(View.VISIBLE);
			tv_customer_status_icon.setText("成交".equals(str)?"签约":str);
		}
		chageBtnState(-1);

	}
	
	/**
	 * Cuts a numeric field to at most maxInt whole digits and maxPoint decimals, writes the cut
	 * text back and moves the cursor to the end. With 11 and 2, "12.345" becomes "12.34". A second
	 * dot, as in "1.2.", is removed with a toast and null is returned. "123." is returned
	 * unchanged because split drops the empty part after the dot. setText fires the watcher again,
	 * and that second pass finds the text already valid.
	 */
	private String formatPoint(String str,int maxInt,int maxPoint,EditText text_edit){
		if (str.endsWith(".")) {
			int indexOf = str.indexOf(".");
			int lastindex = str.length()-1;
			if (indexOf != lastindex) {
				toast("请输入正确格式的数据");
				text_edit.setText(str.substring(0, lastindex));
				text_edit.setSelection(text_edit.getText().toString().length());
				str = null;
				return str;
			}
		}
		if (!StringUtils.isNullOrEmpty(str) && str.contains(".")) {
			String[] split = str.split("\\.");
			if (split.length>1) {
				if (split[1].length()>maxPoint||split[0].length()>maxInt) {
					StringBuilder sbtemp = new StringBuilder();
					if (split[0].length()>maxInt) {
						sbtemp.append(split[0].substring(0, maxInt));
					}else {
						sbtemp.append(split[0]);
					}
					if (split[1].length()>maxPoint) {
						sbtemp.append(".").append(split[1].substring(0, maxPoint));
					}else{
						sbtemp.append(".").append(split[1]);
					}
					text_edit.setText(sbtemp.toString());
					text_edit.setSelection(text_edit.getText().toString().length());
					str = sbtemp.toString();
				}
			}
		} else{
			if (str.length()>maxInt) {
				text_edit.setText(str.substring(0, maxInt));
				text_edit.setSelection(text_edit.getText().toString().length());
				str = text_edit.getText().toString();
			}
		}
		return str;
	}
	
	/**
	 * Shows the special-approval section on the signing stage when the expected and actual
	 * allowance disagree. The expected text ends in "元", so its last character is removed first
	 * ("500元" becomes "500"). With isOnline "1" any difference shows the section; with "0" only an
	 * actual amount above the expected one does; any other value hides it. Showing reloads
	 * rengouGenjin.special_img into the slots, and showNetPic clears the list before loading.
	 */
	private void isShowTepi(String yingbutieStr, String realbutieStr) {
		if (!(StringUtils.isNullOrEmpty(yingbutieStr)
				|| StringUtils.isNullOrEmpty(realbutieStr) || !currentPage.getTag()
				.equals(CurrentState.QIANYUE.getTag()))) {
			if (yingbutieStr.length()>1) {
				yingbutieStr = yingbutieStr.substring(0, yingbutieStr.length()-1);
			}
			UtilsLog.e("blj", "isShowTepi----------yingbutieStr ="+yingbutieStr);
			UtilsLog.e("blj", "isShowTepi----------realbutieStr ="+realbutieStr);
			if ("1".equals(rengouGenjin.isOnline)) {
				double yingdouble = Double.valueOf(yingbutieStr);
				double shijidouble = Double.valueOf(realbutieStr);
				if (yingdouble != shijidouble) {
					ll_tepizhengming.setVisibility(View.VISIBLE);
					String str = rengouGenjin.special_img;
					String[] image_arr = null;
					if (!StringUtils.isNullOrEmpty(str)) {
						image_arr = str.split("\\|");
					}
					showNetPic(image_arr, tepiimaglist, imagtepiArr,
							imagtepiDelArr, imagtepiArr.length,
							imagtepiArr.length);
				} else {
					ll_tepizhengming.setVisibility(View.GONE);
				}
			} else if ("0".equals(rengouGenjin.isOnline)) {
				double yingdouble = Double.valueOf(yingbutieStr);
				double shijidouble = Double.valueOf(realbutieStr);
				if (shijidouble > yingdouble) {
					ll_tepizhengming.setVisibility(View.VISIBLE);
					String str = rengouGenjin.special_img;
					String[] image_arr = null;
					if (!StringUtils.isNullOrEmpty(str)) {
						image_arr = str.split("\\|");
					}
					showNetPic(image_arr, tepiimaglist, imagtepiArr,
							imagtepiDelArr, imagtepiArr.length,
							imagtepiArr.length);
				} else {
					ll_tepizhengming.setVisibility(View.GONE);
				}
			} else {
				ll_tepizhengming.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends every clickable row to onClick. The number watchers below keep amounts in range and
	 * clear the looked-up commission and allowance whenever an input they depend on changes.
	 */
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
				// Deal price keeps 11 whole digits and 2 decimals; any change makes the commission
				// and allowance stale, so both are cleared to force a new lookup.
				formatPoint(s.toString(), 11, 2, et_current_price);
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
				// Deposit amount is only cut to 11 whole digits and 2 decimals; nothing else
				// depends on it.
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
				// Any change to the expected allowance, including the clearing done by other
				// watchers, reruns the special-approval check on the signing stage.
				UtilsLog.e("blj", "afterTextChanged----------isOnline =" + rengouGenjin.isOnline);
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
				// Uses the cut value that formatPoint returns; when the input had a second dot
				// that value is null, and isShowTepi then does nothing.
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
				// Floor area allows 5 whole digits and 4 decimals, then invalidates commission and
				// allowance like the price fields.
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

				// Actual income is member income plus enterprise commission when the enterprise
				// row is shown. For example 100 and 50.5 give 150.5, which df formats as "150.50".
				// If the other field is empty or not a number, this field's value is shown alone.
				String money = formatPoint(s.toString(), 11, 2, et_huyuan_income);

				if (rl_qudao_qiye_yongjin.getVisibility() == View.VISIBLE) {

					String qudao_money = et_qudao_qiye_yongjin.getText().toString();

					if (!StringUtils.isNullOrEmpty(qudao_money)) {
						try {
							double total_money = Double.valueOf(qudao_money.trim()) + (StringUtils.isNullOrEmpty(money) ? 0 : Double.valueOf(money));
							BigDecimal bigDecimal = new BigDecimal(df.format(total_money));

							tv_real_income.setText(bigDecimal.toString());
						} catch (NumberFormatException e) {
							tv_real_income.setText(money);
						}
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

				// Mirror of the member-income watcher: it adds the member income when that row is
				// visible.
				String money = formatPoint(s.toString(), 11, 2, et_qudao_qiye_yongjin);

				if (rl_huyuan_income.getVisibility() == View.VISIBLE) {

					String huiyuan_money = et_huyuan_income.getText().toString();
					if (!StringUtils.isNullOrEmpty(huiyuan_money)) {
						try {
							double total_money = Double.valueOf(huiyuan_money.trim()) + (StringUtils.isNullOrEmpty(money) ? 0 : Double.valueOf(money));
							BigDecimal bigDecimal = new BigDecimal(df.format(total_money));

							tv_real_income.setText(bigDecimal.toString());
						} catch (NumberFormatException e) {
							tv_real_income.setText(money);
						}
					} else {

						tv_real_income.setText(money);
					}

				} else {

					tv_real_income.setText(money);
				}

			}
		});

		// Wires all seven evidence slots, the five confirmation-slip slots (the count comes from
		// DAOFANG's limit) and the five special-approval slots, and gives each the shared
		// thumbnail size.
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
				// Counter shows the trimmed length against the 200 limit, for example "37/200";
				// empty text shows "0/200".
				if (!StringUtils.isNullOrEmpty(s.toString()))
					tv_cloud_genjin_msg_num.setText(s.toString().trim().length() + "/200");
				else
					tv_cloud_genjin_msg_num.setText("0/200");
			}
		});
		// Push-to-talk: a press longer than 600 ms records, release sends, and sliding up past 2.5
		// button heights cancels. state carries the outcome from ACTION_MOVE to ACTION_UP.
		btn_video_submit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Without external storage it only warns; the press is still handled below.
					if (!Utils.checkSDCardPresent()) {
						Utils.toast(mContext, "手机无SD卡,该功能无法使用");
					}

					UtilsLog.e(TAG, " ACTION_DOWN ");
					longTouch = true;
					UtilsLog.e("test", "-------------ACTION_DOWN--------- Y1=" + Y1);
					// Press time; ACTION_UP subtracts it from the release time to decide between
					// too short, send, and over 60 seconds.
					tdown = System.currentTimeMillis();

					// Recording starts only if the button is still held after the delay
					Handler handler = new Handler(new Handler.Callback() {

						public boolean handleMessage(Message msg) {
							// Runs after the 600 ms delay; if the finger was lifted in between,
							// ACTION_UP has already cleared longTouch and nothing starts.
							if (longTouch) {
								UtilsLog.e(TAG, "213" + " ACTION_DOWN handleMessage " + "longTouch" + mPopWindow);

								closeThreadTouch = true;
								issend = false;
								if (mPopWindow != null && !mPopWindow.isShowing()) {
									mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
								}
								UtilsLog.e(TAG, "223" + " ACTION_DOWN handleMessage" + " mPopWindow " + " show" + mPopWindow);
								// Marks the gesture as recording, resets the send guard, starts
								// the 60-second countdown thread and begins writing a new file in
								// the voice cache folder.
								state = 1;
								updateTimeThreadTouch = new UpdateTimeThreadTouch();
								threadTouch = new Thread(updateTimeThreadTouch);
								threadTouch.start();

								String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
								cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;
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
					handler.sendEmptyMessageDelayed(0, 600);
					// Returning false leaves the event to the button's own handling.
					return false;
				case MotionEvent.ACTION_UP:
					UtilsLog.e(TAG, "closeThreadTouch" + "_ACTION_UP2");
					// Stops the countdown loop and the encoder before anything is sent, so the
					// file is closed before its size is read.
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
					// Releases within 600 ms are the same presses whose delayed start never ran;
					// they show the "too short" image in the popup and set state to 0.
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
					if (state == 0) {

						// In the too-short case the popup stays up for 800 ms, then closes and the
						// normal image and state 1 are restored.
						Handler dismissHandler = new Handler(new Handler.Callback() {

							public boolean handleMessage(Message msg) {
								if (mPopWindow != null && mPopWindow.isShowing()) {
									mPopWindow.dismiss();
								}
								PopWindow.changeImg1();
								state = 1;
								return true;
							}

						});
						dismissHandler.sendEmptyMessageDelayed(0, 800);
						return false;
					} else if (state == 1) {
						if (issend) {
							return false;
						}
						voiceTime = (int) ((tup - tdown) / 1000);
						if (voiceTime > 60)
							return false;
						issend = true;// 防止连续发送
						File f = new File(cVoiceFilePath);
						// Metadata is "kilobytes;seconds;x;y", for example "12;5;0.0;0.0";
						// sendMessage reads the seconds from the second field.
						viiceSize = (int) (f.length() / 1024);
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
					// Whatever the outcome (sent, cancelled in state 2, or skipped), both popups
					// close, the image is reset and the next press starts from state 1.
					if (mPopWindow_5s != null) {

						mPopWindow_5s.dismiss();
						mPopWindow_5s.tv_last_time.setText("剩余说话时间5s");
					}
					if (mPopWindow != null && mPopWindow.isShowing()) {

						mPopWindow.dismiss();
					}
					PopWindow.changeImg1();
					state = 1;
					longTouch = false;
					return false;
				case MotionEvent.ACTION_MOVE:
					Y2 = event.getY();
					UtilsLog.e("test", "-------------ACTION_MOVE---------松开手指 取消发送" + " Y1=" + Y1 + "  Y2 =" + Y2);
					// Y1 is set on the activity's ACTION_DOWN; while the button is held, every
					// move arrives here through dispatchTouchEvent. Sliding back down below the
					// threshold restores state 1 and the normal image.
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

	/**
	 * 初始化页面基本view
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// Finds every view, sizes thumbnails and voice popups from the screen, and picks the
		// starting stage. For a 1080-pixel screen at density 3, a thumbnail is (1080 - 180) / 3 =
		// 300 wide and 300 - 45 = 255 high.
		sv_body = (ScrollView) findViewById(R.id.sv_body);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		width = dm.widthPixels;
		scal = dm.density;
		pic_width = (dm.widthPixels);
		pic_width = (int) ((pic_width - 60 * scal) / 3);
		pic_heigth = (int) (pic_width - 15 * scal);
		// Fallback option list for levels without server data: Other, then Cancel.
		arr[0] = "其他";
		arr[1] = "取消";
		et_cloud_genjin = (EditText) findViewById(R.id.et_cloud_genjin);
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		tv_cloud_genjin_msg_num = (TextView) findViewById(R.id.tv_cloud_genjin_msg_num);
		tv_pic_tip = (TextView) findViewById(R.id.tv_pic_tip);
		tv_customer_sex = (TextView) findViewById(R.id.tv_customer_sex);
		btn_cloud_genjin_qianyue = (Button) findViewById(R.id.btn_cloud_genjin_qianyue);
		btn_cloud_genjin_comein = (Button) findViewById(R.id.btn_cloud_genjin_comein);
		btn_cloud_genjin_renchou = (Button) findViewById(R.id.btn_cloud_genjin_renchou);
		btn_video_submit = (Button) findViewById(R.id.btn_video_submit);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		ll_genjin_status = (LinearLayout) findViewById(R.id.ll_genjin_status);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		ll_chat_list_voice_play = (LinearLayout) findViewById(R.id.ll_chat_list_voice_play);
		ll_text_content = (LinearLayout) findViewById(R.id.ll_text_content);
		ll_chat_list_voice = (LinearLayout) findViewById(R.id.ll_chat_list_voice);
		iv_chat_list_voice = (ImageView) findViewById(R.id.iv_chat_list_voice);
		iv_fail = (ImageView) findViewById(R.id.iv_fail);
		tv_chat_list_voice_time = (TextView) findViewById(R.id.tv_chat_list_voice_time);
		pb_chat_list_voice = (ProgressBar) findViewById(R.id.pb_chat_list_voice);
		ll_chat_list_voice.setVisibility(View.GONE);
		view_line = findViewById(R.id.view_line);
		WindowManager wwm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wwm.getDefaultDisplay();
		screenW = display.getWidth();
		// Both recording popups are sized from the screen width: the main one is half as wide, and
		// the five-second warning is half wide and a tenth high.
		mPopWindow = new PopWindow(this, null, screenW/2, screenW/2 - screenW/20);
		mPopWindow_5s = new PopWindow_5s(this, null, screenW/2, screenW/10);
		tv_award = (TextView) findViewById(R.id.tv_award);

		// ++++++++++跟进状态布局++++++++++
		ll_pic_content = (LinearLayout) findViewById(R.id.ll_pic_content);
		ll_pic_content.setVisibility(View.GONE);
		// Built before registerListener, which applies it to every slot.
		layoutParams = new RelativeLayout.LayoutParams(pic_width, pic_heigth);
		layoutParams.topMargin = Util.dip2px(this, 10);
		rl_genjin_title = (RelativeLayout) findViewById(R.id.rl_genjin_title);
		rl_genjin_select = (RelativeLayout) findViewById(R.id.rl_genjin_select);
		rl_genjin_first_money = (RelativeLayout) findViewById(R.id.rl_genjin_first_money);
		rl_genjin_money_path = (RelativeLayout) findViewById(R.id.rl_genjin_money_path);
		rl_genjin_pay_money = (RelativeLayout) findViewById(R.id.rl_genjin_pay_money);
		rl_genjin_remark = (RelativeLayout) findViewById(R.id.rl_genjin_remark);
		ll_genjin_rengou = (LinearLayout) findViewById(R.id.ll_genjin_rengou);
		tv_genjin_status_tip = (TextView) findViewById(R.id.tv_genjin_status_tip);
		tv_first_pay = (TextView) findViewById(R.id.tv_first_pay);
		tv_customer_status_icon = (TextView) findViewById(R.id.tv_customer_status_icon);
		tv_pic_title = (TextView) findViewById(R.id.tv_pic_title);
		tv_genjin_remark = (TextView) findViewById(R.id.tv_genjin_remark);


		tv_customer_proname_tip = (TextView) findViewById(R.id.tv_customer_proname_tip);
		tv_genjin_money_tip = (TextView) findViewById(R.id.tv_genjin_money_tip);
		imagPicArr[0] = (RemoteImageView) findViewById(R.id.iv_pull_pic1);
		imagPicArr[1] = (RemoteImageView) findViewById(R.id.iv_pull_pic2);
		imagPicArr[2] = (RemoteImageView) findViewById(R.id.iv_pull_pic3);
		imagPicArr[3] = (RemoteImageView) findViewById(R.id.iv_pull_pic4);
		imagPicArr[4] = (RemoteImageView) findViewById(R.id.iv_pull_pic5);
		imagPicArr[5] = (RemoteImageView) findViewById(R.id.iv_pull_pic6);
		imagPicArr[6] = (RemoteImageView) findViewById(R.id.iv_pull_pic7);
		imagDelArr[0] = (ImageView) findViewById(R.id.iv_pull_delete1);
		imagDelArr[1] = (ImageView) findViewById(R.id.iv_pull_delete2);
		imagDelArr[2] = (ImageView) findViewById(R.id.iv_pull_delete3);
		imagDelArr[3] = (ImageView) findViewById(R.id.iv_pull_delete4);
		imagDelArr[4] = (ImageView) findViewById(R.id.iv_pull_delete5);
		imagDelArr[5] = (ImageView) findViewById(R.id.iv_pull_delete6);
		imagDelArr[6] = (ImageView) findViewById(R.id.iv_pull_delete7);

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
		rl_commission = (RelativeLayout) findViewById(R.id.rl_commission);
		tv_commission = (TextView) findViewById(R.id.tv_commission);
		ll_allowance = (LinearLayout) findViewById(R.id.ll_allowance);
		tv_allowance = (TextView) findViewById(R.id.tv_allowance);
		ll_real_allowance = (LinearLayout) findViewById(R.id.ll_real_allowance);
		et_real_allowance = (EditText) findViewById(R.id.et_real_allowance);
		et_area = (EditText) findViewById(R.id.et_area);
		et_current_price = (EditText) findViewById(R.id.et_current_price);
		et_sure_money = (EditText) findViewById(R.id.et_sure_money);
		et_pay_money = (EditText) findViewById(R.id.et_pay_money);
		rl_genjin_qianyue_price = (RelativeLayout) findViewById(R.id.rl_genjin_qianyue_price);
		et_qianyue_total = (EditText) findViewById(R.id.et_qianyue_total);
		rl_rengou_time = (RelativeLayout) findViewById(R.id.rl_rengou_time);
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
		rl_rengou_price = (RelativeLayout) findViewById(R.id.rl_rengou_price);
		rl_qianyue_time = (RelativeLayout) findViewById(R.id.rl_qianyue_time);
		tv_qianyue_time = (TextView) findViewById(R.id.tv_qianyue_time);
		rl_daofang_person = (RelativeLayout) findViewById(R.id.rl_daofang_person);
		tv_daofang_person = (TextView) findViewById(R.id.tv_daofang_person);
		ll_tepizhengming = (LinearLayout) findViewById(R.id.ll_tepizhengming);
		imagtepiArr[0] = (RemoteImageView) findViewById(R.id.iv_tepi_pic1);
		imagtepiArr[1] = (RemoteImageView) findViewById(R.id.iv_tepi_pic2);
		imagtepiArr[2] = (RemoteImageView) findViewById(R.id.iv_tepi_pic3);
		imagtepiArr[3] = (RemoteImageView) findViewById(R.id.iv_tepi_pic4);
		imagtepiArr[4] = (RemoteImageView) findViewById(R.id.iv_tepi_pic5);
		imagtepiDelArr[0] = (ImageView) findViewById(R.id.iv_tepi_delete1);
		imagtepiDelArr[1] = (ImageView) findViewById(R.id.iv_tepi_delete2);
		imagtepiDelArr[2] = (ImageView) findViewById(R.id.iv_tepi_delete3);
		imagtepiDelArr[3] = (ImageView) findViewById(R.id.iv_tepi_delete4);
		imagtepiDelArr[4] = (ImageView) findViewById(R.id.iv_tepi_delete5);
		rl_huyuan_income = (RelativeLayout) findViewById(R.id.rl_huyuan_income);
		et_huyuan_income = (EditText) findViewById(R.id.et_huyuan_income);
		rl_qudao_qiye_yongjin = (RelativeLayout) findViewById(R.id.rl_qudao_qiye_yongjin);
		et_qudao_qiye_yongjin = (EditText) findViewById(R.id.et_qudao_qiye_yongjin);
		rl_real_income = (RelativeLayout) findViewById(R.id.rl_real_income);
		tv_real_income = (TextView) findViewById(R.id.tv_real_income);
		rl_huxing = (RelativeLayout) findViewById(R.id.rl_huxing);
		tv_huxing = (TextView) findViewById(R.id.tv_huxing);
		rl_daofang_person.setVisibility(View.GONE);
		// When isQudaoDianShang is false, the page is the simple form: bottom status buttons only,
		// no stage selector, and currentPage NOT, so isValid and SaveDetailAsy use currentBtnTag.
		if (!mApp.isQudaoDianShang()) {
			ll_genjin_status.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);
			rl_genjin_select.setVisibility(View.GONE);
			tv_customer_proname_tip.setVisibility(View.GONE);
			ll_genjin_rengou.setVisibility(View.GONE);
			rl_genjin_remark.setVisibility(View.GONE);
			ll_quekedan.setVisibility(View.GONE);
			ll_tepizhengming.setVisibility(View.GONE);
			rl_rengou_price.setVisibility(View.GONE);
			rl_genjin_money_path.setVisibility(View.GONE);
			rl_genjin_pay_money.setVisibility(View.GONE);
			rl_genjin_qianyue_price.setVisibility(View.GONE);
			rl_qianyue_time.setVisibility(View.GONE);
			rl_genjin_first_money.setVisibility(View.GONE);
			currentPage = CurrentState.NOT;
		} else {
			// Otherwise the stage comes from the intent's tags. For regular and visit tags the
			// stage is set at once. Subscription and signing tags first load their record, and
			// currentPage stays CHANGGUI until GetRenGouInfoAsy calls initMyPage.
			pay_method = getResources().getStringArray(R.array.pay_method);
			if (genjinTag != null)
				taglist = genjinTag.taglist;
			if (taglist != null && taglist.size() > 0) {
				if (selPage == null)
					selPage = taglist.get(0);
				// 当前界面状态
				tempPage = getCurrentpage(selPage.st_key);
				// Stages are matched by their label, not their tag, because the subscription and
				// signing stages must load data before they are shown.
				if (CurrentState.CHANGGUI.getStatutStr().equals(selPage.st_title)) {
					currentPage = tempPage;
				} else if (CurrentState.RENGOU.getStatutStr().equals(selPage.st_title)
						|| CurrentState.CHENGJIAO.getStatutStr().equals(selPage.st_title)
						|| CurrentState.QIANYUE.getStatutStr().equals(selPage.st_title)) {
					if (rengouAsy != null) {
						rengouAsy.cancel(true);
						rengouAsy = null;
					}
					rengouAsy = new GetRenGouInfoAsy();
					rengouAsy.execute("287.aspx");
				} else if (CurrentState.DAOFANG.getStatutStr().equals(selPage.st_title)) {
					currentPage = tempPage;
					new GetDaofangPersionListAsy().execute("372.aspx");
				}
				// Builds the labels for the stage dialog in tag order, showing "成交" as "签约".
				int size = taglist.size();
				genjin_arr = new String[size];
				for (int i = 0; i < size; i++) {
					String title = taglist.get(i).st_title;
					if (CurrentState.CHENGJIAO.getStatutStr().equals(title)) {
						genjin_arr[i] = CurrentState.QIANYUE.getStatutStr();
					} else
						genjin_arr[i] = taglist.get(i).st_title;
				}
			}
			initPage();
		}
	}
	/**
	 * Turns a server tag into a stage. Tag "5" gives QIANYUE, and a null or unknown tag gives
	 * CHANGGUI; onRestoreInstanceState also uses this to rebuild the page.
	 */
	private CurrentState getCurrentpage(String st_key) {
		CurrentState temp = CurrentState.CHANGGUI;
		if (CurrentState.DAOFANG.getTag().equals(st_key)) {
			temp = CurrentState.DAOFANG;
		} else if (CurrentState.RENGOU.getTag().equals(st_key)) {
			temp = CurrentState.RENGOU;
		} else if (CurrentState.TUIRENGOU.getTag().equals(st_key)) {
			temp = CurrentState.TUIRENGOU;
		} else if (CurrentState.QIANYUE.getTag().equals(st_key) || CurrentState.CHENGJIAO.getTag().equals(st_key)) {
			temp = CurrentState.QIANYUE;
		}
		return temp;
	}

	/**
	 * Shows either the stored text or a playable voice bar for a record loaded from the server.
	 */
	private void initVocieorText(CloudGenjinInfo genjinInfo) {
		if (StringUtils.isNullOrEmpty(genjinInfo.voice)) {
			ll_chat_list_voice.setVisibility(View.GONE);
			tv_chat_list_voice_time.setVisibility(View.GONE);
			ll_text_content.setVisibility(View.VISIBLE);
			et_cloud_genjin.setText(genjinInfo.remarks);
		} else {
			ll_text_content.setVisibility(View.GONE);
			ll_chat_list_voice.setVisibility(View.VISIBLE);
			ll_chat_list_voice_play.setVisibility(View.VISIBLE);// 语音调用
			tv_chat_list_voice_time.setVisibility(View.VISIBLE);
			iv_fail.setVisibility(View.GONE);
			pb_chat_list_voice.setVisibility(View.GONE);
			// voice must be "url|seconds". The last "|" splits it, so the url itself may contain
			// "|". Without a "|" the whole value is the url and the duration is 0; a non-integer
			// tail makes valueOf throw.
			int lastIndexOf = genjinInfo.voice.lastIndexOf("|");
			final String voiceNetUrl = lastIndexOf == -1 ? genjinInfo.voice : genjinInfo.voice.substring(0,
					lastIndexOf);
			time = lastIndexOf == -1 ? 0 : Integer
					.valueOf(genjinInfo.voice.substring(lastIndexOf + 1,
							genjinInfo.voice.length()));
			// Duration label uses two apostrophes, for example "12'' ".
			tv_chat_list_voice_time.setText(time + "'' ");
			// Bar width grows one step for every five seconds past the first, from half of the
			// width left after 90 dp. On a 1080-pixel screen at density 3: (1080 - 270) / 2 = 405,
			// plus (11 / 5) * (810 / 24) + 1 = 67 for a 12-second note, giving 472, which is
			// capped to 350 pixels.
			int voice_long = (width - (int) (scal * 90 + 0.5f)) / 2
					+ (Integer.valueOf(time - 1) / 5 * ((width - (int) (scal
							* 90 + 0.5f)) / 24) + 1);
			if (voice_long > 350) {
				voice_long = 350;
			}
			params = new LinearLayout.LayoutParams(voice_long,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_chat_list_voice_play.setLayoutParams(params);
			iv_chat_list_voice.setClickable(false);
			// Each tap downloads the note into a new cache file and plays it. The highlight
			// background is restored after 600 ms. A decoder that already exists is not replaced,
			// and switchPicture toggles the animation.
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
												.getDrawable(
														R.drawable.xfb_genjin_yuyin_bg));
							}
						}, 600);
						final String cVoiceName = ChatFileCacheManager
								.getInstance().createVoiceFile();
						final String cVoiceFilePath = ChatFileCacheManager
								.getInstance().getVoicePath()
								+ File.separator + cVoiceName;
						FilePostDown filePostDown = new FilePostDown(
								new FileBackDataI() {
									@Override
									public void onPostBack(String voicePath,
											boolean downResult, Object tagObj) {
										// After a successful download a new decoder is made only
										// when none is playing; switchPicture then starts or stops
										// the animation, so a second tap stops it.
										if (downResult == true) {
											if (voiceDecoder == null) {
												voiceDecoder = new VoiceDecoder(
														voicePath);
												voiceDecoder.startPlay();
											}
											switchPicture(iv_chat_list_voice,
													time, voicePath);
										} else {
											Utils.toast(mContext, "语音加载失败请重试!");
										}

									}

								});
						filePostDown.execute(voiceNetUrl, cVoiceFilePath);
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the form for currentPage. Every stage section is hidden first, then the ones the
	 * stage needs are shown. info must be set, and the subscription and signing stages also need
	 * rengouGenjin loaded, because they read its charge pattern and service money and
	 * setRengouData fills the fields from it. last_time is reset so the first time pick counts as
	 * a change.
	 */
	private void initPage() {
		last_time = null;
		ll_genjin_status.setVisibility(View.GONE);
		ll_quekedan.setVisibility(View.GONE);
		ll_tepizhengming.setVisibility(View.GONE);
		rl_rengou_price.setVisibility(View.GONE);
		rl_qianyue_time.setVisibility(View.GONE);
		view_line.setVisibility(View.GONE);
		ll_pic_content.setVisibility(View.VISIBLE);
		tv_customer_proname_tip.setVisibility(View.VISIBLE);
		tv_customer_proname_tip
				.setText(("意向楼盘：" + info.require_projname));
		rl_genjin_title.setVisibility(View.VISIBLE);
		rl_genjin_select.setVisibility(View.VISIBLE);
		tv_award.setVisibility(View.GONE);
		// The voice bar stays visible only if an uploaded note is waiting; otherwise the text box
		// is shown.
		if (StringUtils.isNullOrEmpty(voiceNetPath)) {
			ll_chat_list_voice.setVisibility(View.GONE);
			ll_text_content.setVisibility(View.VISIBLE);
		} else {
			ll_chat_list_voice.setVisibility(View.VISIBLE);
			ll_text_content.setVisibility(View.GONE);
		}
		rl_genjin_first_money.setVisibility(View.GONE);
		rl_genjin_money_path.setVisibility(View.GONE);
		rl_genjin_qianyue_price.setVisibility(View.GONE);
		rl_genjin_pay_money.setVisibility(View.GONE);
		ll_genjin_rengou.setVisibility(View.GONE);
		rl_genjin_remark.setVisibility(View.GONE);
		// Stages without a hint hide the hint line; stages without a heading get a null heading.
		String tipStr = pic_tip_map.get(currentPage);
		if (StringUtils.isNullOrEmpty(tipStr)) {
			tv_pic_tip.setVisibility(View.GONE);
		} else {
			tv_pic_tip.setVisibility(View.VISIBLE);
			tv_pic_tip.setText(tipStr);
		}
		tv_pic_title.setText(pic_title_map.get(currentPage));
		rl_genjin_remark.setVisibility(View.VISIBLE);
		tv_genjin_remark.setText("跟进内容和语音跟进必填其一");
		// Label of the stage row; it stays null for NOT, but initPage only runs for the full form,
		// where currentPage is never NOT.
		tv_genjin_status_tip.setText(currentPage.getStatutStr());
		String award;
		int before1;
		int afer;
		SpannableString styledText;
		switch (currentPage) {
		// Withdrawal only redraws the evidence grid from infos, with a limit of five.
		case TUIRENGOU:
			showPic(infos, imagPicArr, imagDelArr,
					pic_map.get(currentPage),MAX_PIC_NUM);
			break;
		case DAOFANG:
			// The award text is "到访奖金金额：<amount>元"; a missing dfyInfo or an award of "0" shows
			// 0.00.
			if (dfyInfo != null && !"0".equals(dfyInfo.award)) {
				award = "到访奖金金额：" + dfyInfo.award + "元";
			} else {
				award = "到访奖金金额：0.00元";
			}
			// Styles only the amount, from just after "：" up to the "元". In "到访奖金金额：50元" the colon
			// is at index 6, so the span is [7, 9), which covers "50".
			before1 = award.indexOf("：") + 1;
			int lastIndexOf = award.length() - 1;
			int change = lastIndexOf - before1;
			if ((change) > 0) {
				SpannableString styledText1 = new SpannableString(award);
				styledText1.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.dividerline2)), before1, lastIndexOf,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText1.setSpan(new AbsoluteSizeSpan(18, true),
						before1, lastIndexOf,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 
						before1,  lastIndexOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_award.setText(styledText1);
			} else {
				tv_award.setText(award);
			}
			tv_award.setVisibility(View.VISIBLE);
			// A visit has no evidence grid; it shows the confirmation-slip grid filled from the
			// customer's existing slips.
			ll_pic_content.setVisibility(View.GONE);
			ll_quekedan.setVisibility(View.VISIBLE);
			showNetPic(images, queimaglist, imagquePicArr,
					imagqueDelArr, pic_map.get(CurrentState.DAOFANG),pic_map.get(CurrentState.DAOFANG));
			break;
		case RENGOU:
		case QIANYUE:
		case CHENGJIAO:
			ll_genjin_rengou.setVisibility(View.VISIBLE);
			rl_genjin_remark.setVisibility(View.VISIBLE);
			ll_quekedan.setVisibility(View.VISIBLE);
			// Highlights the amount "0", found as the last "0" because the rest of the text has no
			// digits, and colours the "*" red.
			award = "会员付费佣金为0元\n其中*为必填项，跟进内容和语音跟进必填其一";

			before1 = award.lastIndexOf("0");
			afer = award.lastIndexOf("*");
			styledText = new SpannableString(award);
			styledText.setSpan(new ForegroundColorSpan(Color.RED), afer,
					afer + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.dividerline2)), before1, before1 + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new AbsoluteSizeSpan(16, true), before1,
					before1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), before1, before1
					+ 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_genjin_remark.setText(styledText);
			rl_genjin_first_money.setVisibility(View.VISIBLE);

			// Second line shows the charge pattern and the service fee (0 when empty); the span
			// runs from after the last "：" to before "元", so "3000元" highlights "3000".
			award = "付费方式：" + rengouGenjin.chargepattern + "\n"
					+ " 会员费：" +  (StringUtils.isNullOrEmpty(rengouGenjin.servicemoney)?"0":rengouGenjin.servicemoney) + "元";
			before1 = award.lastIndexOf("：");
			SpannableString styledText1 = new SpannableString(award);
			styledText1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dividerline2)),
					before1 + 1, award.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText1.setSpan(new AbsoluteSizeSpan(16, true), before1 + 1,
					award.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), before1 + 1,
					award.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_first_pay.setText(styledText1);
			// Signing and subscription reuse the customer's existing confirmation slips, then fill
			// all stage fields from rengouGenjin.
			showNetPic(images, queimaglist, imagquePicArr,
					imagqueDelArr, pic_map.get(CurrentState.DAOFANG),pic_map.get(CurrentState.DAOFANG));
			setRengouData(rengouGenjin);
			break;
		// CHANGGUI and NOT have no photo section.
		default:
			ll_pic_content.setVisibility(View.GONE);
			break;
		}
		sv_body.setFocusableInTouchMode(true);
		sv_body.setFocusable(true);
		// Scrolls to the top after layout, since setData and setRengouData may have moved focus
		// into a lower field.
		sv_body.post(new Runnable() {
			public void run() {
				sv_body.fullScroll(ScrollView.FOCUS_UP);// 滚动到顶部
			}
		});
	}

	/**
	 * Records the y of every touch-down for the slide-to-cancel test. While the record button is
	 * held, moves are sent straight to it and not dispatched normally, so the slide is still
	 * tracked after the finger leaves the button.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Y1 = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			UtilsLog.e(TAG, "dispatchTouchEvent...ACTION_MOVE  " + longTouch);
			if (longTouch == true) {
				btn_video_submit.dispatchTouchEvent(ev);
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;

		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * One handler for every click, switching on the view id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.iv_header_left:
			handleHeaderEvent(0);
			break;
		// 保存
		case R.id.ll_header_right:
			// isValid both checks the form and copies it into genjin and rengouGenjin, so it must
			// run before any upload or save.
			if (isValid(false)) {
				// How a save proceeds depends on the stage. Regular and simple follow-ups save
				// directly. Signing and withdrawal ask first because the record cannot be changed
				// afterwards. Subscription offers draft or submit. A visit uploads its photos
				// first. CHENGJIAO has no branch, because the stage dialog shows "成交" as "签约" and
				// so yields QIANYUE.
				if (currentPage == CurrentState.NOT || currentPage == CurrentState.CHANGGUI) {
					saveDate(false);
				} else if (currentPage == CurrentState.QIANYUE || currentPage == CurrentState.TUIRENGOU) {
					SolvivoDialog.Builder solvivoDb = new SolvivoDialog.Builder(this);
					solvivoDb.setMessage("保存后不可修改，是否继续保存");
					solvivoDb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Local evidence paths still to upload; when all are already on the
							// server, createImage has already written urlsBuilder.
							ArrayList<String> list = createImage(urlsBuilder, infos);
							// On signing with a visible special-approval section, local approval
							// images go up first, and UploadTepiTask then continues into
							// isUploadPic with the evidence list.
							if (currentPage == CurrentState.QIANYUE) {
								if (ll_tepizhengming.getVisibility() == View.VISIBLE) {
									ArrayList<String> list2 = createImage(urlsTepiBuilder,
											tepiimaglist);
									if (list2 != null && list2.size() > 0) {
										tepiiPicUpload(false, list, list2);
									} else {
										isUploadPic(false, list);
									}
								}else{
									isUploadPic(false, list);
								}
							} else {
								isUploadPic(false, list);
							}
						}
					});
					solvivoDb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					solvivoDb.show();
				} else if (currentPage == CurrentState.RENGOU) {
					showRengogDialog();
				} else if (currentPage == CurrentState.DAOFANG) {
					ArrayList<String> list = createImage(urlsBuilder, infos);
					isUploadPic(false, list);
				}

			}
			break;
		// 语音
		case R.id.iv_fail:
			UtilsLog.i(TAG, "iv fail path = " + cVoiceFilePath);
			// Retry needs the file from the last recording; without one only a hint is shown.
			if (StringUtils.isNullOrEmpty(cVoiceFilePath)) {
				toast("请点击叹号重新上传！");
				return;
			}
			isFail = true;
			// Resends as "size;seconds;" without coordinates; sendMessage only reads the seconds
			// field.
			StringBuffer sbuffer = new StringBuffer();
			sbuffer.append(viiceSize);
			sbuffer.append(";");
			sbuffer.append(voiceTime);
			sbuffer.append(";");
			sendMessage(sbuffer.toString(), cVoiceFilePath);
			break;
		// 楼盘选择
		case R.id.ll_projname:
			// Buildings are fetched once and cached in dongarray; later taps reuse the cached
			// list.
			if (dongarray == null || dongarray.length == 0) {
				new GetLoupInfoListAsy().execute("310.aspx");
			} else {
				showDialog("请选择楼栋", dongarray, tv_projname, rl_projname_input, 3);
			}
			break;
		// The three bottom status buttons toggle currentBtnTag.
		case R.id.btn_cloud_genjin_comein:
		case R.id.btn_cloud_genjin_renchou:
		case R.id.btn_cloud_genjin_qianyue:
			chageBtnState(view.getId());
			break;
		// 客户跟进
		case R.id.rl_genjin_select:
			// Opens the stage dialog; choosing a stage other than regular asks the server before
			// switching.
			setTitle("返回", "客户跟进", "保存");
			showDialog("请选择跟进状态", genjin_arr, tv_genjin_status_tip, null, 1);
			break;
		// On-site staff are fetched only when no list is cached; the plain dialog records the
		// chosen index in anchang_pos.
		case R.id.rl_daofang_person:
			if (choose_anchang == null || choose_anchang.length == 0) {
				new GetDaofangPersionListAsy().execute("372.aspx");
			} else {
				showDialog("请选择案场人员", choose_anchang, tv_daofang_person, null, 4);
			}
			break;
		case R.id.rl_genjin_money_path:
			showDialog("请选择付款方式", pay_method, tv_genjin_money_tip, null, 2);
			break;
		// 签约
		case R.id.rl_qianyue_time:
			// Remember the time before editing so that only a real change clears commission and
			// allowance.
			last_time = tv_qianyue_time.getText().toString();
			showTimeDialog(tv_qianyue_time);
			break;
		case R.id.ll_unit:// 单元
			if (StringUtils.isNullOrEmpty(tv_projname.getText().toString())) {
				toast("请先选择楼栋！");
				return;
			}
			// A building without units (or Other) offers only Other and Cancel. Otherwise its "|"
			// list gets those two appended: "1|2" becomes {"1","2","其他","取消"}.
			if (StringUtils.isNullOrEmpty(danyuanStr)) {
				showDialog("请选择单元", arr, tv_unit, rl_unit_input, 3);
			} else {
				String[] temparr = danyuanStr.split("\\|");
				int len = temparr.length;
				danyuanarray = new String[len + 2];
				for (int i = 0; i < len; i++) {
					danyuanarray[i] = temparr[i];
				}
				danyuanarray[len] = arr[0];
				danyuanarray[len + 1] = arr[1];
				showDialog("请选择单元", danyuanarray, tv_unit, rl_unit_input, 3);
			}

			break;
		case R.id.ll_louceng:// 楼层
			if (StringUtils.isNullOrEmpty(tv_unit.getText().toString())) {
				toast("请先选择单元！");
				return;
			}
			// Floors are fetched per unit each time; with no unit (Other chosen) only the fallback
			// pair is offered.
			if (StringUtils.isNullOrEmpty(danyuan)) {
				showDialog("请选择楼层", arr, tv_louceng, rl_louceng_input, 3);
			} else {
				new GetLoupInfoListAsy().execute("310.aspx");
			}

			break;
		case R.id.ll_house_num:
			if (StringUtils.isNullOrEmpty(tv_louceng.getText().toString())) {
				toast("请先选择楼层！");
				return;
			}
			// Room numbers come from the floor chosen or preselected in the floor dialog, split
			// and followed by Other and Cancel.
			if (StringUtils.isNullOrEmpty(fanghao)) {
				showDialog("请选择房号", arr, tv_house_num, rl_house_num_input, 3);
			} else {
				String[] temparr = fanghao.split("\\|");
				int len = temparr.length;
				fanghaoarray = new String[len + 2];
				for (int i = 0; i < len; i++) {
					fanghaoarray[i] = temparr[i];
				}
				fanghaoarray[len] = arr[0];
				fanghaoarray[len + 1] = arr[1];
				showDialog("请选择房号", fanghaoarray, tv_house_num, rl_house_num_input, 3);
			}
			break;
		case R.id.rl_huxing:
			showWheelDialog(tv_huxing);
			break;
		case R.id.rl_rengou_time:
			last_time = tv_rengou_time.getText().toString();
			showTimeDialog(tv_rengou_time);
			break;
		// Commission lookup needs price, deal time and area. The deal price comes from the
		// subscription or signing price field depending on the stage, and the list screen answers
		// through onActivityResult with request and result code 106 and flag "1".
		case R.id.rl_commission:// 跳转 查看户型价格 佣金
			String moneny;
			if (currentPage.getTag().equals(CurrentState.RENGOU.getTag())) {
				moneny = et_current_price.getText().toString().trim();
				checktime = tv_rengou_time.getText().toString();
			} else {
				moneny = et_qianyue_total.getText().toString().trim();
				checktime = tv_qianyue_time.getText().toString();
			}
			if (StringUtils.isNullOrEmpty(moneny)) {
				toast("请先输入成交价!");
				return;
			}
			if (StringUtils.isNullOrEmpty(checktime)) {
				toast("请先选择实际" + currentPage.getStatutStr() + "时间");
				return;
			}
			String area = et_area.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(area)) {
				toast("请先输入面积!");
				return;
			}
			Intent intent = new Intent(this, CloudCustomerGenjinhuxingListActivity.class);
			intent.putExtra("mallid", info.mallid);
			intent.putExtra("moneny", moneny);
			intent.putExtra("area", area);
			intent.putExtra("time", checktime);
			intent.putExtra("flag", "1");
			intent.putExtra("aid", info.aid);
			startActivityForResultAndAnima(intent, 106);
			break;
		// Allowance lookup sends service fee plus commission. The commission text ends in "元",
		// which is removed, so 3000 and "2000.00元" give 5000.0, sent as "5000.0". An empty
		// commission counts as 0, but only when its row is hidden.
		case R.id.ll_allowance:// 跳转 查看户型补贴
			if (currentPage.getTag().equals(CurrentState.RENGOU.getTag())) {
				checktime = tv_rengou_time.getText().toString();
			} else {
				checktime = tv_qianyue_time.getText().toString();
			}
			String moneny2 = tv_commission.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(moneny2) && rl_commission.getVisibility() == View.VISIBLE) {
				toast("请先选择佣金!");
				return;
			}
			if (StringUtils.isNullOrEmpty(checktime)) {
				toast("请先选择实际" + currentPage.getStatutStr() + "时间");
				return;
			}
			try {
				String serviceMoney = StringUtils.isNullOrEmpty(rengouGenjin.servicemoney) ? "0"
						: rengouGenjin.servicemoney;
				String allM = "0";
				if (!StringUtils.isNullOrEmpty(moneny2)) {
					allM = moneny2.substring(0, moneny2.length() - 1);
				}
				float money1 = Float.valueOf(serviceMoney);
				float money2 = Float.valueOf(allM);
				float totalMoney = money1 + money2;
				Intent intent2 = new Intent(this, CloudCustomerGenjinhuxingListActivity.class);
				intent2.putExtra("mallid", info.mallid);
				intent2.putExtra("moneny", "" + totalMoney);
				intent2.putExtra("time", checktime);
				intent2.putExtra("aid", info.aid);
				intent2.putExtra("flag", "2");
				startActivityForResultAndAnima(intent2, 106);
			} catch (Exception e) {
				e.printStackTrace();
				toast("请先重试!");
			}
			break;
		// 图片上传
		case R.id.iv_pull_pic1:
		case R.id.iv_pull_pic2:
		case R.id.iv_pull_pic3:
		case R.id.iv_pull_pic4:
		case R.id.iv_pull_pic5:
		case R.id.iv_pull_pic6:
		case R.id.iv_pull_pic7:
			// A new evidence photo is allowed only below the stage limit; stages without a limit
			// get the "limit reached" toast.
			if (infos != null && pic_map.get(currentPage) != null
					&& pic_map.get(currentPage) > infos.size()) {
				choosePicDialog(0);
			} else {
				toast("您选择的图片已经达到上限，请删除后在选择！");
			}
			break;
		// 图片删除
		case R.id.iv_pull_delete1:
		case R.id.iv_pull_delete2:
		case R.id.iv_pull_delete3:
		case R.id.iv_pull_delete4:
		case R.id.iv_pull_delete5:
		case R.id.iv_pull_delete6:
		case R.id.iv_pull_delete7:
			// Delete icons carry their 1-based slot number as a tag, so slot tag "3" removes index
			// 2 before the grid is redrawn.
			String numStr = view.getTag().toString();
			Integer num = Integer.valueOf(numStr);
			infos.remove(num - 1);
			showPic(infos, imagPicArr, imagDelArr, pic_map.get(currentPage), MAX_PIC_NUM);
			break;
		case R.id.iv_queke_pic1:
		case R.id.iv_queke_pic2:
		case R.id.iv_queke_pic3:
		case R.id.iv_queke_pic4:
		case R.id.iv_queke_pic5:
			// Confirmation slips use the visit limit of five on every stage.
			if (queimaglist != null && pic_map.get(CurrentState.DAOFANG) != null
					&& pic_map.get(CurrentState.DAOFANG) > queimaglist.size()) {
				choosePicDialog(1);
			} else {
				toast("您选择的图片已经达到上限，请删除后在选择！");
			}
			break;
		// 缺客上传删除图片
		case R.id.iv_queke_delete1:
		case R.id.iv_queke_delete2:
		case R.id.iv_queke_delete3:
		case R.id.iv_queke_delete4:
		case R.id.iv_queke_delete5:
			String numStr2 = view.getTag().toString();
			Integer num2 = Integer.valueOf(numStr2);
			queimaglist.remove(num2 - 1);
			showPic(queimaglist, imagquePicArr, imagqueDelArr, pic_map.get(CurrentState.DAOFANG),
					pic_map.get(CurrentState.DAOFANG));
			break;
		case R.id.iv_tepi_pic1:
		case R.id.iv_tepi_pic2:
		case R.id.iv_tepi_pic3:
		case R.id.iv_tepi_pic4:
		case R.id.iv_tepi_pic5:
			// Special-approval images are limited by the slot count, five.
			if (tepiimaglist != null && tepiimaglist.size() < imagtepiArr.length) {
				choosePicDialog(2);
			} else {
				toast("您选择的图片已经达到上限，请删除后在选择！");
			}
			break;
		case R.id.iv_tepi_delete1:
		case R.id.iv_tepi_delete2:
		case R.id.iv_tepi_delete3:
		case R.id.iv_tepi_delete4:
		case R.id.iv_tepi_delete5:
			String numStr3 = view.getTag().toString();
			Integer num3 = Integer.valueOf(numStr3);
			// Removes the approval image at the tagged slot and redraws that grid.
			tepiimaglist.remove(num3 - 1);
			showTepiPic();
			break;
		}
	}

	/********************* 图片上传显示方法 *************************/
	/**
	 * 创建图片数据：返回尚未上传的本地图片路径；全部已上传时把路径用“|”拼入 sb
	 * 
	 * @param sb
	 * @param list
	 */
	private ArrayList<String> createImage(StringBuffer sb, ArrayList<ImageInfo> list) {
		ArrayList<String> urls = new ArrayList<String>();
		for (ImageInfo im : list) {
			if (!im.imagePath.startsWith("http://")
					&& !StringUtils.isNullOrEmpty_Old(im.imagePath)) {
				urls.add(im.imagePath);
			}
		}
		if (urls.size() == 0) {
			sb.delete(0, sb.toString().length());
			int size = list.size();
			for (int i = 0; i < size; i++) {
				String imgUrl = list.get(i).imagePath;
				if (i == size - 1) {
					sb.append(imgUrl);
				} else {
					sb.append(imgUrl + "|");
				}
			}
			return urls;
		} else {
			return urls;
		}
	}

	/**
	 * 重新设置列表路径
	 * 
	 * @param urlBuilder
	 * @param list
	 */
	private StringBuffer resetPicList(StringBuffer urlBuilder, ArrayList<ImageInfo> list) {
		// Rewrites the buffer from every path in the list, joined by "|" with no trailing
		// separator; an empty or null list just clears it.
		urlBuilder.delete(0, urlBuilder.toString().length());
		if (list != null && list.size() > 0) {
			for (ImageInfo info : list) {
				urlBuilder.append(info.imagePath).append("|");
			}
			if (urlBuilder.length() > 0) {
				urlBuilder.deleteCharAt(urlBuilder.length() - 1);
			}
		} else {
			return urlBuilder;
		}
		return urlBuilder;
	}

	/**
	 * 是否上传图片
	 * 
	 * @param isDraft
	 * @param list
	 */
	private void isUploadPic(boolean isDraft, ArrayList<String> list) {
		// When evidence needs uploading, UploadTask uploads it and then the confirmation slips.
		// With nothing local but slips present, it uploads only the local slips, or saves when all
		// slips are already urls. With no slips at all, it clears their url buffer and saves.
		if (list.size() != 0) {
			ArrayList<String> mylist = createImage(urlsQuekeBuilder, queimaglist);
			uploadPic(isDraft, list, mylist, true, false);
		} else if (queimaglist != null && queimaglist.size() != 0) {
			ArrayList<String> mylist = createImage(urlsQuekeBuilder, queimaglist);
			if (mylist != null && mylist.size() > 0) {
				uploadPic(isDraft, list, mylist, true, true);
			} else {
				saveDate(isDraft);
			}
		} else {
			resetPicList(urlsQuekeBuilder, queimaglist);
			saveDate(isDraft);
		}
	}

	/**
	 * 上传多张图片。
	 * 
	 * @param list
	 *            上传列表
	 * @param isneedQue
	 *            是否需要上传缺客图片
	 * @param isDraft
	 *            是否是草稿
	 * @param quekelist
	 *            缺客列表
	 */
	private void uploadPic(boolean isDraft, ArrayList<String> list, ArrayList<String> quekelist,
			boolean isneedQue, boolean isQueke) {
		// Cancels an upload still running so that its result cannot overwrite the url buffers of
		// this one.
		if (uploadtask != null) {
			uploadtask.cancel(true);
			uploadtask = null;
		}
		uploadtask = new UploadTask(isDraft, list, quekelist, isneedQue, isQueke);
		uploadtask.execute();
	}

	private void tepiiPicUpload(boolean isTrue, ArrayList<String> list, ArrayList<String> list2) {
		// Same single-task rule for the special-approval upload.
		if (uploadTepiPic != null) {
			uploadTepiPic.cancel(true);
			uploadTepiPic = null;
		}
		uploadTepiPic = new UploadTepiTask(isTrue, list, list2);
		uploadTepiPic.execute();
	}

	/**
	 * 弹出单选框，选中项初始化为tv当前显示的值，找不到时为0
	 * 
	 * @param title
	 *            选择框标题
	 * @param arr
	 *            要显示的选项
	 * @param tv
	 *            显示选中的值
	 * @param goneView
	 *            选中"其他"时显示的输入区域
	 * @param isStatus
	 *            1跟进，2付款，3楼栋/单元/楼层，其余为普通选择
	 */
	private void showDialog(String title, final String[] arr, TextView tv,
			RelativeLayout goneView, int isStatus) {
		// The list opens on the option matching the field's current text; empty text or no match
		// starts at 0.
		Utils.hideSoftKeyBoard(this);
		String s = tv.getText().toString();
		int position = 0;
		if (StringUtils.isNullOrEmpty(s)) {
			position = 0;
		} else {
			position = CloudCustomerGenJinActivity.getItemPosition(arr, s);
		}
		if (position == -1) {
			position = 0;
		}
		// 1 is the stage dialog, 2 the payment dialog, 3 the building, unit and floor dialog; any
		// other value uses the plain dialog, which records anchang_pos.
		if (isStatus == 1) {
			showGenjinDialog(title, arr, tv, position);
		} else if (isStatus == 2) {
			showPayDialog(title, arr, tv, position);
		} else if (isStatus == 3) {
			if (goneView == null) {
				toast("请重试！");
			}
			showFangDialog(title, arr, tv, goneView, position);
		} else {
			showDialog(title, arr, tv, position);
		}
	}

	// 在数组里找到value的位置
	public static int getItemPosition(String[] arr, String value) {
		// Returns -1 for a null array or no match, and 0 for an empty value, so showDialog can
		// treat both "not found" and "nothing entered" as the first option.
		int position = -1;
		if (arr != null) {
			if (!StringUtils.isNullOrEmpty(value)) {
				for (int i = 0; i < arr.length; i++) {
					if (value.equals(arr[i])) {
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
	 * 我的跟进-选择楼栋、单元、楼层
	 */
	private void showFangDialog(String title, final String[] arr,
			final TextView tv, final RelativeLayout goneView,
			int position) {
		// Picking the last item (Cancel) changes nothing. Picking the second to last (Other)
		// clears the stored id or list and shows the input row. A real item stores its id and
		// units, or floor and rooms, and clears every level below it, so building, unit, floor and
		// room always agree.
		new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setSingleChoiceItems(arr, position,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which > -1 && which != arr.length -1) {
									tv.setText(arr[which]);
									String tag = tv.getTag().toString();

									// The text view's tag names which level this dialog edits:
									// "lounum", "danyuan" or "louceng".
									if ("lounum".equals(tag)) {
										if(which == arr.length -2){
											dongid = "";
											danyuanStr = "";
										}else{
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
										if(which == arr.length -2){
											danyuan = "";
										}else{
											danyuan = danyuanarray[which];
										}
										tv_louceng.setText("");
										et_louceng.setText("");
										rl_louceng_input.setVisibility(View.GONE);
										tv_house_num.setText("");
										et_house_num.setText("");
										rl_house_num_input.setVisibility(View.GONE);
									} else if ("louceng".equals(tag)) {
										if(which == arr.length -2){
											louceng = "";
											fanghao = "";
										}else{
											louceng = loucenglist.get(which).louceng;
											fanghao = loucenglist.get(which).fanghao;
										}
										tv_house_num.setText("");
										et_house_num.setText("");
										rl_house_num_input.setVisibility(View.GONE);
									}
									if ("其他".equals(arr[which])) {
										goneView.setVisibility(View.VISIBLE);
									} else {
										goneView.setVisibility(View.GONE);
									}
								}
								dialog.dismiss();
							}
						}).show();
		// The floor dialog also loads floor and room data for the preselected option, so the room
		// dialog works even if the user closes this dialog without choosing.
		String tag = tv.getTag().toString();
		if ("louceng".equals(tag)) {
			if(position == arr.length -2){
				louceng = "";
				fanghao = "";
			} else{
				louceng = loucenglist.get(position).louceng;
				fanghao = loucenglist.get(position).fanghao;
			}
		}

	}


	/**
	 * 我的跟进-选择跟进
	 */
	private void showGenjinDialog(String title, final String[] arr,
			final TextView tv, int position) {
		// The choice is kept in tempPage and any playback is stopped. Regular switches at once,
		// clearing photos, voice and text. Other stages first ask the server through
		// GetGenJinStatusAsy, which reads tempPage, so the staff row is hidden until that answer
		// arrives.
		new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setSingleChoiceItems(arr, position,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which > -1) {
									tempPage = chageText2enum(arr[which], null);
									if (voiceDecoder != null) {
										voiceDecoder.stopPlay();
									}
									if (tempPage.getStatutStr().equals(
											CurrentState.CHANGGUI.getStatutStr())) {
										clearPic();

										currentPage = tempPage;
										voiceNetPath = null;
										et_cloud_genjin.setText("");
										initPage();
									} else {// 请求后台获取跟进状态
										rl_daofang_person
												.setVisibility(View.GONE);
										new GetGenJinStatusAsy()
												.execute("374.aspx");
									}
								}
								dialog.dismiss();
							}
						}).show();
	}
	

	/**
	 * 选择付款
	 */
	private void showPayDialog(String title, final String[] arr, final TextView tv, int position) {
		// Choosing "贷款" (loan) shows the loan-amount row; any other method hides it.
		new AlertDialog.Builder(mContext)
		.setTitle(title)
		.setSingleChoiceItems(arr, position,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which > -1) {
							tv.setText(arr[which]);
							if("贷款".equals(arr[which])){
								rl_genjin_pay_money.setVisibility(View.VISIBLE);
							}else{
								rl_genjin_pay_money.setVisibility(View.GONE);
							}
						}
						dialog.dismiss();
					}
				}).show();
		
		
	}

	private void showDialog(String title, final String[] arr, final TextView tv, int position) {
			// Every plain dialog writes its index to anchang_pos; only the staff dialog's value is
			// later used by SaveDetailAsy.
			new AlertDialog.Builder(mContext)
					.setTitle(title)
					.setSingleChoiceItems(arr, position, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which > -1) {
										tv.setText(arr[which]);
										anchang_pos = which;
									}	
									dialog.dismiss();
								}
							}).show();
	}

	/**
	 * 将Text转变成状态
	 */
	private CurrentState chageText2enum(String str, String state) {
		// Matches a stage label back to its stage; unknown text gives NOT.
		CurrentState currentstate = null;
		if (CurrentState.CHANGGUI.getStatutStr().equals(str)) {
			currentstate = CurrentState.CHANGGUI;
		} else if (CurrentState.DAOFANG.getStatutStr().equals(str)) {
			currentstate = CurrentState.DAOFANG;
		} else if (CurrentState.RENGOU.getStatutStr().equals(str)) {
			currentstate = CurrentState.RENGOU;
		} else if (CurrentState.TUIRENGOU.getStatutStr().equals(str)) {
			currentstate = CurrentState.TUIRENGOU;
		} else if (CurrentState.QIANYUE.getStatutStr().equals(str)) {
			currentstate = CurrentState.QIANYUE;
		} else if (CurrentState.CHENGJIAO.getStatutStr().equals(str)) {
			currentstate = CurrentState.CHENGJIAO;
		} else {
			currentstate = CurrentState.NOT;
		}
		return currentstate;
	}

	// 改变底部按钮颜色
	private void chageBtnState(int fromwhere) {
		// Tapping the selected button clears the tag, and tapping another selects it and greys the
		// other two. The final check greys all three whenever the tag ends up empty, which also
		// covers the deselect branches that change no colours.
		switch (fromwhere) {
		case R.id.btn_cloud_genjin_renchou:
			if ("4".equals(currentBtnTag)) {
				currentBtnTag = "";
			} else {
				currentBtnTag = "4";
				btn_cloud_genjin_renchou
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
				btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
						R.color.white));

				btn_cloud_genjin_qianyue
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_comein
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_comein.setTextColor(getResources().getColor(
						R.color.gray_text));
			}
			break;
		case R.id.btn_cloud_genjin_qianyue:
			if ("5".equals(currentBtnTag)) {
				currentBtnTag = "";
			} else {
				currentBtnTag = "5";
				btn_cloud_genjin_renchou
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_qianyue
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
				btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
						R.color.white));

				btn_cloud_genjin_comein
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_comein.setTextColor(getResources().getColor(
						R.color.gray_text));
			}

			break;
		case R.id.btn_cloud_genjin_comein:
			if ("2".equals(currentBtnTag)) {
				currentBtnTag = "";
			} else {
				currentBtnTag = "2";
				btn_cloud_genjin_renchou
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_comein
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
				btn_cloud_genjin_comein.setTextColor(getResources().getColor(
						R.color.white));

				btn_cloud_genjin_qianyue
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
						R.color.gray_text));
			}
			break;
		default:
			currentBtnTag = "";
			btn_cloud_genjin_renchou
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
					R.color.gray_text));

			btn_cloud_genjin_qianyue
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
					R.color.gray_text));

			btn_cloud_genjin_comein
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_comein.setTextColor(getResources().getColor(
					R.color.gray_text));
			break;
		}
		if (StringUtils.isNullOrEmpty(currentBtnTag)) {
			btn_cloud_genjin_qianyue
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
					R.color.gray_text));

			btn_cloud_genjin_renchou
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
					R.color.gray_text));

			btn_cloud_genjin_comein
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_comein.setTextColor(getResources().getColor(
					R.color.gray_text));
		}
	}

	// 根据状态改变底部按钮颜色
	private void chageBtnState2(String curState) {
		// Restores button colours from a saved tag: "4", "5" or "2" highlight one button, an empty
		// tag greys all, and a non-numeric tag leaves them as they are.
		if (StringUtils.isNullOrEmpty(curState)) {
			btn_cloud_genjin_qianyue
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
					R.color.gray_text));

			btn_cloud_genjin_renchou
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
					R.color.gray_text));

			btn_cloud_genjin_comein
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_comein.setTextColor(getResources().getColor(
					R.color.gray_text));
		} else {
			int statu = 0;
			try {
				statu = Integer.valueOf(curState);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			switch (statu ) {
			case 4:
				btn_cloud_genjin_qianyue
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_renchou
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
				btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
						R.color.white));

				btn_cloud_genjin_comein
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_comein.setTextColor(getResources().getColor(
						R.color.gray_text));

				break;
			case 5:
				btn_cloud_genjin_renchou
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_qianyue
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
				btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
						R.color.white));

				btn_cloud_genjin_comein
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_comein.setTextColor(getResources().getColor(
						R.color.gray_text));
				break;
			case 2:
				btn_cloud_genjin_renchou
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_comein
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
				btn_cloud_genjin_comein.setTextColor(getResources().getColor(
						R.color.white));

				btn_cloud_genjin_qianyue
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
						R.color.gray_text));
				break;

			default:
				btn_cloud_genjin_renchou
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_qianyue
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_comein
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_comein.setTextColor(getResources().getColor(
						R.color.gray_text));
				break;
			}
		}

	}

	private boolean isValid(boolean isGiveup) {
		// Checks the form for currentPage, stores the follow-up text in genjin, and for
		// subscription and signing copies every field into rengouGenjin for SaveDetailAsy. A toast
		// explains each refusal. An uploaded voice note always wins over typed text.
		genjin = et_cloud_genjin.getText().toString();
		switch (currentPage) {
			case CHANGGUI:
				if (StringUtils.isNullOrEmpty(genjin)
						&& StringUtils.isNullOrEmpty(voiceNetPath)) {
					toast("跟进内容不能为空");
					return false;
				}
				if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
					genjin = "";
				}
				break;

			case DAOFANG:
				if (StringUtils.isNullOrEmpty(genjin)
						&& StringUtils.isNullOrEmpty(voiceNetPath)) {
					toast("跟进内容不能为空");
					return false;
				}
				if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
					genjin = "";
				}
				break;
			case RENGOU:
				if (rengouGenjin == null) {
					rengouGenjin = new CloudGenjinInfo();
				}
				// A subscription may instead reuse the voice stored on the server record, so text,
				// a new voice note or the stored voice is enough.
				if (StringUtils.isNullOrEmpty(genjin)
						&& StringUtils.isNullOrEmpty(voiceNetPath)
						&& StringUtils.isNullOrEmpty(rengouGenjin.voice)) {
					toast("跟进内容不能为空");
					return false;
				} else {
					if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
						genjin = "";
					}
					// isRengouTrue must pass before the time and price are stored; it fills the
					// address, floor plan and money fields.
					if (isRengouTrue()) {
						String rengou_time = tv_rengou_time.getText()
								.toString().trim();
						if (StringUtils.isNullOrEmpty(rengou_time)) {
							toast("您输入的信息不完整");
							return false;
						}
						rengouGenjin.rengou_time = rengou_time;
						String total = et_current_price.getText().toString()
								.trim();
						if (StringUtils.isNullOrEmpty(total)) {
							toast("您输入的信息不完整");
							return false;
						}
						rengouGenjin.total = total;
					} else {
						return false;
					}

				}

				break;
			case TUIRENGOU:
				if (StringUtils.isNullOrEmpty(genjin)
						&& StringUtils.isNullOrEmpty(voiceNetPath)) {
					toast("跟进内容不能为空");
					return false;
				}
				if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
					genjin = "";
				}
				// A withdrawal needs at least one evidence photo.
				if (infos != null && infos.size() == 0) {
					toast("至少上传一张图片");
					return false;
				}
				break;
			case QIANYUE:
			case CHENGJIAO:
				if (StringUtils.isNullOrEmpty(genjin)
						&& StringUtils.isNullOrEmpty(voiceNetPath)
						&& StringUtils.isNullOrEmpty(rengouGenjin.voice)) {
					toast("跟进内容不能为空");
					return false;
				}
				if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
					genjin = "";
				}
				if (infos != null && infos.size() == 0) {
					toast("请上传至少一张签约凭证");
					return false;
				}
				// Confirmation slips may come from the server (images) or be newly picked; signing
				// needs at least one from either.
				if ((images == null || images.length == 0)
						&& (queimaglist == null || queimaglist.size() == 0)) {
					toast("至少上传一张确客单图片");
					return false;
				}
				if (ll_tepizhengming.getVisibility() == View.VISIBLE
						&& (tepiimaglist == null || tepiimaglist.size() == 0)) {
					toast("至少上传一张特批证明");
					return false;
				}
				if (rengouGenjin == null) {
					rengouGenjin = new CloudGenjinInfo();
				}
                String paytype = tv_genjin_money_tip.getText().toString().trim();
				// Payment method becomes a code: "贷款" (loan) is "1" and also requires an amount,
				// "全款" (full payment) is "2", "分期" (instalments) is "3", and anything else is "0".
				if ("贷款".equals(paytype)) {
					rengouGenjin.paytype = "1";
					rengouGenjin.paymoney = et_pay_money.getText().toString()
							.trim();
					if (StringUtils.isNullOrEmpty(rengouGenjin.paymoney)) {
						rengouGenjin.paymoney = "";
						toast("您输入的信息不完整");
						return false;
					}
				} else if ("全款".equals(paytype)) {
					rengouGenjin.paytype = "2";
				} else if ("分期".equals(paytype)) {
					rengouGenjin.paytype = "3";
				} else {
					rengouGenjin.paytype = "0";
				}
				String dealmoney = et_qianyue_total.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(dealmoney)) {
					toast("您输入的信息不完整");
					return false;
				}
				rengouGenjin.dealmoney = dealmoney;
				String rengou_time = tv_qianyue_time.getText().toString()
						.trim();
				if (StringUtils.isNullOrEmpty(rengou_time)) {
					toast("您输入的信息不完整");
					return false;
				}
				rengouGenjin.qianyue_time = rengou_time;
				// Signing also runs isRengouTrue after its own checks, so the shared address and
				// money fields are checked last.
				if (!isRengouTrue()) {
					return false;
				}

				break;

			default:
				if (StringUtils.isNullOrEmpty(currentBtnTag)
						&& StringUtils.isNullOrEmpty(genjin)
						&& StringUtils.isNullOrEmpty(voiceNetPath)) {
					toast("跟进内容不能为空");
					return false;
				} else if (!StringUtils.isNullOrEmpty(currentBtnTag)) {
					genjin = info.realname + "购房状态变更";

				}
				if (!StringUtils.isNullOrEmpty(et_cloud_genjin.getText()
						.toString())) {
					genjin = et_cloud_genjin.getText().toString();
				}
				if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
					genjin = "";
				}
				break;
		}
		if (filePostUpload != null) {
			AsyncTask.Status status = filePostUpload.getStatus();
			UtilsLog.e("bai", "filePostUpload  status" + status);
			// Status names print in upper case, so the comparison ignores case; a voice upload
			// still running blocks saving.
			if ("running".equalsIgnoreCase(status.toString())) {
				toast("请上传完语音后在进行保存！");
				return false;
			}
		}
		// A failed upload whose bar is still shown also blocks saving until a retry succeeds.
		if (isFail && ll_chat_list_voice.getVisibility() == View.VISIBLE) {
			toast("请上传完语音后在进行保存！");
			return false;
		}
		return true;
	}

	/**
	 * 设置认购情况下界面显示的字段
	 * 
	 * @param tempInfo  查询到的数据源
	 */
	private void setRengouData(CloudGenjinInfo tempInfo) {
		// 设置语音 文本可见性
		initVocieorText(tempInfo);
		// Loads the record's voice or text, then its evidence photos into the current stage's
		// grid, and clears commission and allowance so they are looked up again.
		String imageStr = tempInfo.images;
		String[] myimages = null;
		if (!StringUtils.isNullOrEmpty(imageStr)) {
			myimages = imageStr.split("\\|");
		}
		showNetPic(myimages, infos, imagPicArr, imagDelArr,
				pic_map.get(currentPage), MAX_PIC_NUM);
		tv_commission.setText("");
		tv_allowance.setText("");
		// Subscription shows price and subscription time; signing shows payment, signing price and
		// signing time. Times written with slashes are reparsed with dateFormat1 and shown with
		// dashes, and unparsable text is shown as it came.
		if (CurrentState.RENGOU.getTag().equals(currentPage.getTag())) {
			rl_rengou_price.setVisibility(View.VISIBLE);
			rl_rengou_time.setVisibility(View.VISIBLE);
			rl_qianyue_time.setVisibility(View.GONE);
			et_current_price.setText(tempInfo.total);
			if (!StringUtils.isNullOrEmpty(tempInfo.rengou_time)
					&& tempInfo.rengou_time.contains("/")) {
				try {
					Date date = dateFormat1.parse(tempInfo.rengou_time);
					tv_rengou_time.setText(dateFormat.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
					tv_rengou_time.setText(tempInfo.rengou_time);
				}
			} else {
				tv_rengou_time.setText(tempInfo.rengou_time);
			}
			
		
		} else {
			rl_rengou_price.setVisibility(View.GONE);
			rl_rengou_time.setVisibility(View.GONE);
			rl_genjin_money_path.setVisibility(View.VISIBLE);
			rl_qianyue_time.setVisibility(View.VISIBLE);
			rl_genjin_qianyue_price.setVisibility(View.VISIBLE);
			et_qianyue_total.setText(rengouGenjin.dealmoney);

			// A signing with no stored time defaults to now and starts with an empty approval
			// grid; a stored one also reloads its special-approval images.
			if (StringUtils.isNullOrEmpty(rengouGenjin.qianyue_time)) {
				tv_qianyue_time.setText(dateFormat.format(new Date()));
				showPic(tepiimaglist, imagtepiArr, imagtepiDelArr,
						imagtepiArr.length, imagtepiArr.length);
			} else {
				if (rengouGenjin.qianyue_time.contains("/")) {
					try {
						Date date = dateFormat1.parse(rengouGenjin.qianyue_time);
						tv_qianyue_time.setText(dateFormat.format(date));
					} catch (ParseException e) {
						e.printStackTrace();
						tv_qianyue_time.setText(rengouGenjin.qianyue_time);
					}
				} else {
					tv_qianyue_time.setText(rengouGenjin.qianyue_time);
				}
				String special_imgStr = tempInfo.special_img;
				String[] special_images = null;
				if (!StringUtils.isNullOrEmpty(special_imgStr)) {
					special_images = special_imgStr.split("\\|");
				}
				showNetPic(special_images, tepiimaglist, imagtepiArr,
						imagtepiDelArr, imagtepiArr.length, imagtepiArr.length);
			}
			// Codes 2 and 3 select pay_method[1] and [2]; "1", anything else and non-numeric text
			// show pay_method[0].
			if (StringUtils.isNullOrEmpty(rengouGenjin.paytype)) {
				tv_genjin_money_tip.setText(pay_method[0]);
			} else {
				int paytype = 0;
				try {
					paytype = Integer.valueOf(rengouGenjin.paytype);
				} catch (Exception e) {
				}
				switch (paytype) {
					case 2:
					case 3:
						tv_genjin_money_tip.setText(pay_method[paytype - 1]);
						break;
					default:
						tv_genjin_money_tip.setText(pay_method[0]);
						break;
				}
			}
			if("贷款".equals(tv_genjin_money_tip.getText().toString().trim())){
				rl_genjin_pay_money.setVisibility(View.VISIBLE);
				et_pay_money.setText(rengouGenjin.paymoney);
			}else{
				rl_genjin_pay_money.setVisibility(View.GONE);
			}
			
		}
		// Each is* flag "1" means the value was typed under Other: the label shows "其他" and the
		// typed value goes into the input row. Otherwise the label shows the value and the input
		// is emptied.
		if ("1".equals(tempInfo.islounum)) {
			rl_projname_input.setVisibility(View.VISIBLE);
			et_projname.setText(tempInfo.lounum);
			tv_projname.setText("其他");
		} else {
			tv_projname.setText(tempInfo.lounum);
			rl_projname_input.setVisibility(View.GONE);
			et_projname.setText("");
		}
		et_projname.clearFocus();

		if ("1".equals(tempInfo.isdanyuan)) {
			rl_unit_input.setVisibility(View.VISIBLE);
			et_unit.setText(tempInfo.danyuan);
			tv_unit.setText("其他");
		} else {
			tv_unit.setText(tempInfo.danyuan);
			rl_unit_input.setVisibility(View.GONE);
			et_unit.setText("");
		}
		et_unit.clearFocus();
		if ("1".equals(tempInfo.islouceng)) {
			rl_louceng_input.setVisibility(View.VISIBLE);
			et_louceng.setText(tempInfo.louceng);
			tv_louceng.setText("其他");
		} else {
			tv_louceng.setText(tempInfo.louceng);
			rl_louceng_input.setVisibility(View.GONE);
			et_louceng.setText("");
		}
		et_louceng.clearFocus();
		if ("1".equals(tempInfo.isfangnum)) {
			rl_house_num_input.setVisibility(View.VISIBLE);
			et_house_num.setText(tempInfo.fangnum);
			tv_house_num.setText("其他");
		} else {
			tv_house_num.setText(tempInfo.fangnum);
			rl_house_num_input.setVisibility(View.GONE);
			et_house_num.setText("");
		}
		et_house_num.clearFocus();
		et_area.setText(tempInfo.area);
		et_area.clearFocus();
		et_real_allowance.setText(tempInfo.butie);
		et_real_allowance.clearFocus();
		et_sure_money.setText(tempInfo.rengoumoney);
		et_sure_money.clearFocus();
		String huxing = tempInfo.HuXing_Combo;
		tv_huxing.setText(huxing);
		// Takes the character before each marker as that wheel's choice: "3室2厅1卫1厨" yields "3室",
		// "2厅", "1卫", "1厨", which showWheelDialog then preselects.
		if (!StringUtils.isNullOrEmpty(huxing)) {
			if (huxing.contains(CHOOSE_1)) {
				CHOOSE_TYPE1 = huxing.substring(huxing.indexOf(CHOOSE_1) - 1,
						huxing.indexOf(CHOOSE_1) + 1);
			}
			if (huxing.contains(CHOOSE_2)) {
				CHOOSE_TYPE2 = huxing.substring(huxing.indexOf(CHOOSE_2) - 1,
						huxing.indexOf(CHOOSE_2) + 1);
			}
			if (huxing.contains(CHOOSE_3)) {
				CHOOSE_TYPE3 = huxing.substring(huxing.indexOf(CHOOSE_3) - 1,
						huxing.indexOf(CHOOSE_3) + 1);
			}
			if (huxing.contains(CHOOSE_4)) {
				CHOOSE_TYPE4 = huxing.substring(huxing.indexOf(CHOOSE_4) - 1,
						huxing.indexOf(CHOOSE_4) + 1);
			}
		}
		// Unknown or empty charge patterns hide all income rows. Member-paid shows member income
		// only. Enterprise-paid shows commission and enterprise income. Both shows commission and
		// enterprise income and sums the two: 100 and 50.5 display "150.50".
		if (StringUtils.isNullOrEmpty(tempInfo.chargepattern)
				|| fufeiMap.get(tempInfo.chargepattern.trim()) == null) {
			rl_huyuan_income.setVisibility(View.GONE);
			rl_qudao_qiye_yongjin.setVisibility(View.GONE);
			rl_real_income.setVisibility(View.GONE);
		} else {
			int pattern = fufeiMap.get(tempInfo.chargepattern.trim());

			switch (pattern) {
				case 0:
					rl_commission.setVisibility(View.GONE);
					rl_huyuan_income.setVisibility(View.VISIBLE);
					rl_qudao_qiye_yongjin.setVisibility(View.GONE);
					rl_real_income.setVisibility(View.VISIBLE);
					et_huyuan_income.setText(tempInfo.ChannelMemberIncome);
					tv_real_income.setText(tempInfo.ChannelMemberIncome);
					break;
				case 1:
					rl_commission.setVisibility(View.VISIBLE);
					rl_huyuan_income.setVisibility(View.GONE);
					rl_qudao_qiye_yongjin.setVisibility(View.VISIBLE);
					rl_real_income.setVisibility(View.VISIBLE);
					et_qudao_qiye_yongjin
							.setText(tempInfo.ChannelEnterpriseIncome);
					tv_real_income.setText(tempInfo.ChannelEnterpriseIncome);
					break;
				case 2:
					rl_commission.setVisibility(View.VISIBLE);
					rl_qudao_qiye_yongjin.setVisibility(View.VISIBLE);
					rl_real_income.setVisibility(View.VISIBLE);
					et_huyuan_income.setText(tempInfo.ChannelMemberIncome);
					et_qudao_qiye_yongjin
							.setText(tempInfo.ChannelEnterpriseIncome);
					Double income = 0.0;
					try {
						income = Double.valueOf(tempInfo.ChannelMemberIncome);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Double qiye = 0.0;
					try {
						qiye = Double.valueOf(tempInfo.ChannelEnterpriseIncome);
					} catch (Exception e) {
						e.printStackTrace();
					}
					BigDecimal bigDecimal = new BigDecimal(df.format(income
							+ qiye));
					tv_real_income.setText(bigDecimal.toString());
					break;
				default:
					break;
			}
		}
		// Reloads the building list so that GetLouListAsy can recover the building id and unit of
		// the saved address, which the floor lookup needs.
		new GetLouListAsy().execute(new String[] { "310.aspx" });

	}

	private boolean isRengouTrue() {
		// Each failed check toasts and breaks out of the labelled block, which ends in return
		// false; only reaching the end returns true.
		Tag: {
			// 联动公盘备案楼盘
			String lounum_tv = tv_projname.getText().toString().trim();
			String lounum = et_projname.getText().toString().trim();
			// Building: a label is required, and "其他" also needs typed text. The typed text is
			// stored with flag "1", otherwise the label with flag "0". Unit, floor and room below
			// follow the same rule.
			if (StringUtils.isNullOrEmpty(lounum_tv)) {
				toast("您输入的信息不完整");
				break Tag;
			} else if (!StringUtils.isNullOrEmpty(lounum_tv)) {
				if ("其他".equals(lounum_tv)) {
					if (StringUtils.isNullOrEmpty(lounum)) {
						toast("您输入的信息不完整");
						break Tag;
					}
				}
			}
			if ("其他".equals(lounum_tv)) {
				rengouGenjin.islounum = "1";
				rengouGenjin.lounum = lounum;
			} else {
				rengouGenjin.islounum = "0";
				rengouGenjin.lounum = lounum_tv;
			}

			String danyuan_tv = tv_unit.getText().toString().trim();
			String danyuan = et_unit.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(danyuan_tv)) {
				toast("您输入的信息不完整");
				break Tag;
			} else if (!StringUtils.isNullOrEmpty(danyuan_tv)) {
				if ("其他".equals(danyuan_tv)) {
					if (StringUtils.isNullOrEmpty(danyuan)) {
						toast("您输入的信息不完整");
						break Tag;
					}
				}
			}
			if ("其他".equals(danyuan_tv)) {
				rengouGenjin.isdanyuan = "1";
				rengouGenjin.danyuan = danyuan;
			} else {
				rengouGenjin.isdanyuan = "0";
				rengouGenjin.danyuan = danyuan_tv;
			}
			String louceng_tv = tv_louceng.getText().toString().trim();
			String louceng = et_louceng.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(louceng_tv)) {
				toast("您输入的信息不完整");
				break Tag;
			} else if (!StringUtils.isNullOrEmpty(louceng_tv)) {
				if ("其他".equals(louceng_tv)) {
					if (StringUtils.isNullOrEmpty(louceng)) {
						toast("您输入的信息不完整");
						break Tag;
					}
				}
			}
			if ("其他".equals(louceng_tv)) {
				rengouGenjin.islouceng = "1";
				rengouGenjin.louceng = louceng;
			} else {
				rengouGenjin.islouceng = "0";
				rengouGenjin.louceng = louceng_tv;
			}

			String fangnum_tv = tv_house_num.getText().toString()
					.trim();
			String fangnum = et_house_num.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(fangnum_tv)) {
				toast("您输入的信息不完整");
				break Tag;
			} else if (!StringUtils.isNullOrEmpty(fangnum_tv)) {
				if ("其他".equals(fangnum_tv)) {
					if (StringUtils.isNullOrEmpty(fangnum)) {
						toast("您输入的信息不完整");
						break Tag;
					}
				}
			}
			if ("其他".equals(fangnum_tv)) {
				rengouGenjin.isfangnum = "1";
				rengouGenjin.fangnum = fangnum;
			} else {
				rengouGenjin.isfangnum = "0";
				rengouGenjin.fangnum = fangnum_tv;
			}

			// 户型
			String huxing = tv_huxing.getText().toString().trim();
			// Floor plan and area are always required.
			if (StringUtils.isNullOrEmpty(huxing)) {
				toast("您输入的信息不完整");
				break Tag;
			} else
				rengouGenjin.HuXing_Combo = huxing;
				String area = et_area.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(area)) {
					toast("您输入的信息不完整");
					break Tag;
				} else {
					rengouGenjin.area = area;	
			}
			// Commission is required only while its row is shown; its trailing "元" is removed
			// before storing, so "2000.00元" is stored as "2000.00".
			String commission = tv_commission.getText().toString().trim();
			if(rl_commission.getVisibility()==View.VISIBLE&&StringUtils.isNullOrEmpty(commission)){
				toast("您输入的信息不完整");
				break Tag;
			}else
			{
				if(!StringUtils.isNullOrEmpty(commission)){
					rengouGenjin.commission = commission.substring(0, commission.length()-1);
				}
			}
			
			String butie = et_real_allowance.getText().toString().trim();
			if(StringUtils.isNullOrEmpty(butie)){
				toast("您输入的信息不完整");
				break Tag;
			}else rengouGenjin.butie = butie;
			
			// Expected allowance always ends in "元" here, and that last character is removed.
			String surebutie= tv_allowance.getText().toString().trim();
			if(StringUtils.isNullOrEmpty(surebutie)){
				toast("您输入的信息不完整");
				break Tag;
			}else rengouGenjin.ying_butie = surebutie.substring(0, surebutie.length()-1);
			
			
			String rengoumoney = et_sure_money.getText().toString().trim();
			if(StringUtils.isNullOrEmpty(rengoumoney)){
				toast("您输入的信息不完整");
				break Tag;
			}else
				
				rengouGenjin.rengoumoney = rengoumoney;
			
			/////渠道入会费
			String huiyuan_money = et_huyuan_income.getText().toString().trim();
			// Each income field is required only while its row is visible; hidden fields are
			// stored as whatever text they hold.
			if(rl_huyuan_income.getVisibility()==View.VISIBLE&&StringUtils.isNullOrEmpty(huiyuan_money)){
				toast("您输入的信息不完整");
				break Tag;
			}else
				
				rengouGenjin.ChannelMemberIncome = huiyuan_money;
			
			//渠道企业佣金
			String qudao_money = et_qudao_qiye_yongjin.getText().toString().trim();
			if(rl_qudao_qiye_yongjin.getVisibility()==View.VISIBLE&&StringUtils.isNullOrEmpty(qudao_money)){
				toast("您输入的信息不完整");
				break Tag;
			}else
				
				rengouGenjin.ChannelEnterpriseIncome = qudao_money;
			// Actual income is taken from the computed label, not recomputed.
			rengouGenjin.ChannelActualIncome = tv_real_income.getText().toString().trim();

			return true;
		}
		return false;
	}
	private boolean isTreekWeedIFromNow(String time, int days) {
		Date nowDate = null;
		boolean isIn = false;
		try {
			String str = StringUtils.getStringDate();
			nowDate = sdf.parse(str);
			Date parseDate = sdf.parse(time);
			// True when the time lies more than days whole days before now, compared at hour
			// precision: with 3 days, 73 hours ago is true and exactly 72 is false. Unparsable
			// input gives false.
			if (nowDate.getTime() - parseDate.getTime() > ((long) days * 24 * 60 * 60 * 1000)) {
				isIn = true;
			} else {
				isIn = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();

		}

		return isIn;

	}

	@Override
	protected void onDestroy() {
		// Stops playback and closes every popup and dialog so that none stays attached to the
		// destroyed window.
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
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the voice recording and upload state, the photo being captured, the status button
		// and the stage across recreation.
		super.onSaveInstanceState(outState);
		outState.putString("cVoiceFilePath", cVoiceFilePath); // 已录制的语音的路径
		outState.putInt("voiceTime", voiceTime); // 已录制的语音的时间
		outState.putString("voiceNetPath", voiceNetPath);// 已上传的文件的服务器路径
		outState.putInt("viiceSize", viiceSize);// 已录制的语音的大小
		outState.putString("imagePath", imagePath);// 当前的图片路径
		outState.putString("currentBtnTag", currentBtnTag); // 当前的回退标记
		outState.putString("currentPage", currentPage.getTag()); // 当前页面
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cVoiceFilePath = savedInstanceState.getString("cVoiceFilePath"); // 已录制的语音的路径
		voiceNetPath = savedInstanceState.getString("voiceNetPath");// 已上传的文件的服务器路径
		viiceSize = savedInstanceState.getInt("viiceSize");// 已录制的语音的大小
		voiceTime = savedInstanceState.getInt("voiceTime"); // 已录制的语音的时间

		imagePath = savedInstanceState.getString("imagePath");// 当前的图片路径
		currentBtnTag = savedInstanceState.getString("currentBtnTag"); // 当前的回退标记
		String current = savedInstanceState.getString("currentPage");// 获取当前页面
		// A missing stage restores as NOT, so the null tag saved for NOT round-trips; otherwise
		// the tag is mapped back through getCurrentpage, which turns "5" into QIANYUE.
		currentPage = current == null ? CurrentState.NOT : getCurrentpage(current);
		chageBtnState2(currentBtnTag);
	}

	private void showTipMsgDialog(String text) {
		// Shown when a visit save returns "16401". "是" (yes) validates again and saves with the
		// draft flag set; "否" (no) only shows a hint.
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext).setMessage(text);
		// 设置对话框不可取消
		builder.setCancelable(false);
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isValid(true)) {
					saveDate(true);
				}
				dialog.dismiss();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Utils.toast(mContext, "请客户验证搜房通行证后再跟进到访~！");

			}
		}).create().show();
	}

	/**
	 * Shows the new note at once with a progress spinner, then uploads the file. On success its
	 * server path goes into voiceNetPath and the failed flag is cleared. On failure a toast is
	 * posted through handler and the retry icon appears.
	 */
	private void sendMessage(String msg, final String cVoiceFilePath) {
		UtilsLog.i(TAG, "filePostUpload sendMessage = " + msg);

		ll_text_content.setVisibility(View.GONE);
		ll_chat_list_voice.setVisibility(View.VISIBLE);
		ll_chat_list_voice_play.setVisibility(View.VISIBLE);
		tv_chat_list_voice_time.setVisibility(View.VISIBLE);
		iv_fail.setVisibility(View.GONE);
		pb_chat_list_voice.setVisibility(View.GONE);
		// Field 1 of the "size;seconds;..." string is the duration; it labels the bar and sets the
		// width below.
		final String size = msg.split(";")[1];
		tv_chat_list_voice_time.setText(size + "\'\' ");
		// 语音条宽度随时长增加，最宽 350
		int voice_long_1 = (width - (int) (90 * scal + 0.5f)) / 2
				+ (Integer.valueOf(size).intValue() - 1) / 5
				* ((width - (int) (90 * scal + 0.5f)) / 24) + 1;
		// Same width rule as initVocieorText, grouped differently but giving the same result,
		// capped at 350 pixels.
		if (voice_long_1 > 350) {
			voice_long_1 = 350;
		}
		params = new LinearLayout.LayoutParams(voice_long_1, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_chat_list_voice_play.setLayoutParams(params);
		iv_chat_list_voice.setClickable(false);

		// Tapping plays the local file, not the uploaded copy, so playback also works before or
		// without a successful upload.
		ll_chat_list_voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_chat_list_voice_play.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.xfb_genjin_yuyin_bg_h));
				// Restores the normal bar background 600 ms after the tap highlight.
				new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						ll_chat_list_voice_play.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.xfb_genjin_yuyin_bg));
						return true;
					}
				}).sendEmptyMessageDelayed(0, 600);

				if (Utils.checkSDCardPresent()) {
					if (voiceDecoder == null) {
						voiceDecoder = new VoiceDecoder(cVoiceFilePath);
						voiceDecoder.startPlay();
					}
					switchPicture(iv_chat_list_voice, Integer.valueOf(size), cVoiceFilePath);
				} else {
					Utils.toast(mContext, "手机无SD卡,该功能无法使用");
				}
			}

		});

		pb_chat_list_voice.setVisibility(View.VISIBLE);

		filePostUpload = new FilePostUpload(new FileBackDataI() {

			@Override
			public void onPostBack(String filePath, boolean isSucess, Object data) {
				pb_chat_list_voice.setVisibility(View.GONE);

				UtilsLog.i(TAG, "filePostUpload voice = " + filePath + "|" + isSucess);
				if (isSucess) {
					voiceNetPath = filePath;
					if (isFail) {
						isFail = false;
					}
				} else {
					handler.sendEmptyMessage(C_SEND_FAIL);

					iv_fail.setVisibility(View.VISIBLE);
				}
			}
		}, Apn.getHeadsNoZip(), mApp.getUserInfo_Xfb().city);
		filePostUpload.execute(new String[] { "https://upload.example/xfappjk/267.aspx", cVoiceFilePath });
	}

	public void switchPicture(final ImageView mImageView, final int time, final String data) {
		// Toggles playback animation. Starting creates a timer that sends a frame message every
		// second, counting from time + 1 down to 0 so that mHandler stops the timer. Stopping
		// cancels timer and decoder and shows the idle icon.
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
			isStartVoice = false;
			if (voiceDecoder != null) {
				voiceDecoder.stopPlay();
			}
			voiceDecoder = null;
			mTimer.cancel();
			mTimer.purge();
			mImageView.setImageResource(R.drawable.xfb_res_yuyin01);
		}
	}

	/**
	 * Called by AUTOSEND at the end of the 60-second window. It stops the recording and, in state
	 * 1, sends it as exactly 60 seconds. issend is set first so the later ACTION_UP does not send
	 * again. State 0 only closes the popup after 800 ms.
	 */
	private void sendvoice() {
		if (!issend) {
			closeThreadTouch = false;
			threadTouch = null;
			if (voiceEncoder != null) {
				try {
					voiceEncoder.stopRecord();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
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
					issend = true;
					UtilsLog.e("bai", issend + "state=1");
					voiceTime = 60;
					File voiceFile = new File(cVoiceFilePath);
					viiceSize = (int) (voiceFile.length() / 1024);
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
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
				PopWindow.changeImg1();
				state = 1;
			}
		}

	}

	/**
	 * which 0 takes a photo with the camera into a temp file, allowed only below max; which 1
	 * opens the album screen with the current list, its size and the limit. requsetcode tells
	 * uploadImage which grid the result belongs to.
	 */
	private void toPic(ArrayList<ImageInfo> list, int max, int requsetcode, int which) {
		switch (which) {
		case 0: {
			if (list != null && list.size() < max) {
				tempFile = AlbumAndComera.getTempPath();
				if (tempFile == null) {
					Utils.toast(mContext, "sd卡不可用");
				} else {
					Intent intent = IntentUtils.createShotIntent(tempFile);
					startActivityForResult(intent, requsetcode);
				}
			} else {
				toast("您选择的图片已经达到上限，请删除后在选择！");
			}
			break;
		}
		case 1: {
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
	}

	/**
	 * Request codes are the base (101 camera, 102 album) times flag + 1: evidence uses 101 and
	 * 102, confirmation slips 202 and 204, special approval 303 and 306.
	 */
	private void choosePicDialog(final int flag) {
		String[] items = new String[] { "拍照", "相册"};
		new AlertDialog.Builder(mContext).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int recode = 102;
				if (which == 0) {
					recode = 101;
				}

				if (flag == 1) {
					toPic(queimaglist, pic_map.get(CurrentState.DAOFANG), (flag + 1) * recode, which);
				} else if(flag == 2){
					toPic(tepiimaglist, imagtepiArr.length, (flag + 1) * recode, which);
				}else {
					toPic(infos, pic_map.get(currentPage), (flag + 1) * recode, which);
				}
			}
		}).show();
	}
	private void uploadImage(final int requestCode, int resultCode, Intent data) {

		// Camera results are handled whatever the result code: the file is decoded, shrunk, and
		// written back as JPEG before being added to its grid.
		if (requestCode == 101 || requestCode == 202 || requestCode == 303) {
			runOnUiThread(new Runnable() {

				private String photourl;

				@Override
				public void run() {
					bitmap = null;
					// After the process was recreated tempFile is null, so the path is read back
					// from shared preferences.
					if (tempFile == null) {
						photourl = new ShareUtils(mContext).getStringForShare("tempfilepath", "tempFiepath");
						tempFile = new File(photourl);
					}
					if (tempFile.length() > 0) {
						// Files over 1 MB start with a sample size of whole megabytes rounded up,
						// for example 2.5 MB gives 3.
						if (tempFile.length() > 1048576) {
							size = (int) Math.ceil(1f * tempFile.length() / (1024 * 1024));
						}
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// Retries the decode with a larger sample after each OutOfMemoryError. A
						// successful pass resets the sample size and ends the loop, and other
						// exceptions end it when no OutOfMemoryError was seen before.
						while (true) {
							try {
								options.inSampleSize = size;
								AlbumAndComera.rotate90(tempFile.getAbsolutePath());
								bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
								bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
								error = null;
								size = 1;
								break;
							} catch (OutOfMemoryError e) {
								error = e;
								size++;
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (error == null) {
								break;
							}
						}
						try {
							// Overwrites the temp file with the compressed image and records its
							// path so addPic or addQuePic can add it.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(tempFile));
							imagePath = tempFile.getAbsolutePath();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					if (requestCode == 101) {
						addPic(true);
					} else if (requestCode == 202) {
						addQuePic(true, pic_map.get(CurrentState.DAOFANG), queimaglist, imagquePicArr, imagqueDelArr);
					} else if (requestCode == 303) {
						addQuePic(true, imagtepiArr.length, tepiimaglist,
								imagtepiArr, imagtepiDelArr);
					}
				}

			});

		} else if (resultCode == 2 // 判断拍照或选取图片界面是否调用成功
				|| resultCode == 11 || resultCode == 12
				|| resultCode == 20) {
			// Album results carry the whole selected list, which replaces the grid's list for the
			// request code.
			if (data != null && (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo") != null) {
				if (requestCode == 102) {
					infos = (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
					addPic(false);
				} else if (requestCode == 204) {
					queimaglist = (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
					addQuePic(false, pic_map.get(CurrentState.DAOFANG), queimaglist, imagquePicArr, imagqueDelArr);
				} else if (requestCode == 306) {
					tepiimaglist = (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
					addQuePic(false, imagtepiArr.length, tepiimaglist, imagtepiArr, imagtepiDelArr);
				}
			}
		}
	}
	/**
	 * Adds the photo just taken, if any, to list, then redraws that grid; the path is cleared so
	 * it cannot be added again.
	 */
	private void addQuePic(boolean isCarma, int desnum, ArrayList<ImageInfo> list, RemoteImageView[] picArr, ImageView[] delArr) {

		if (list == null) {
			list = new ArrayList<ImageInfo>();
		}
		if (isCarma && !StringUtils.isNullOrEmpty(imagePath)) {
			ImageInfo info = new ImageInfo();
			info.imagePath = imagePath;
			info.isSelected = true;
			list.add(info);
			imagePath = null;
		}
		showquekePic(desnum, list, picArr, delArr);
	}
	/**
	 * Same as addQuePic for the evidence grid, whose limit comes from the current stage.
	 */
	private void addPic(boolean isCarma) {
		if (infos == null) {
			infos = new ArrayList<ImageInfo>();
		}
		if (isCarma && !StringUtils.isNullOrEmpty(imagePath)) {
			ImageInfo info = new ImageInfo();
			info.imagePath = imagePath;
			info.isSelected = true;
			infos.add(info);
			imagePath = null;
		}
		showPic(infos, imagPicArr, imagDelArr, pic_map.get(currentPage), MAX_PIC_NUM);

	}

	/**
	 * Replaces list with one entry per non-empty url, marked as server images, then shows an add
	 * button after them and hides the rest. Two urls with desnum 5 and max 7 give images in slots
	 * 0 and 1, the add button in slot 2, and slots 3 to 6 hidden.
	 */
	private void showNetPic(String[] images, ArrayList<ImageInfo> list, RemoteImageView[] picArr, ImageView[] delArr,
			int desnum, int max) {
		int size = 0;
		if (images != null && images.length > 0) {
			size = images.length;
		}
		list.clear();
		for (int i = 0; i < size; i++) {
			ImageInfo imageInfo = new ImageInfo();
			String imageStr = images[i];
			if (!StringUtils.isNullOrEmpty_Old(imageStr)) {
				imageInfo.imagePath = imageStr;
				imageInfo.isNetImage = true;
				picArr[i].setNewImage(imageInfo.imagePath, false);
				picArr[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
				picArr[i].setVisibility(View.VISIBLE);
				delArr[i].setVisibility(View.VISIBLE);
				picArr[i].setLayoutParams(layoutParams);
				list.add(imageInfo);
				picArr[i].setClickable(false);
				delArr[i].setClickable(true);
			}

		}
		// 上传图片按钮
		if (size < desnum) {
			// The add button only appears while there is room; a full grid has none.
			picArr[size].setImageResource(R.drawable.xfb_riv_pull_pic);
			picArr[size].setLayoutParams(layoutParams);
			picArr[size].setVisibility(View.VISIBLE);
			delArr[size].setVisibility(View.GONE);
			picArr[size].setClickable(true);
			delArr[size].setClickable(true);
		}

		// 设置其他图片的视图为不可见
		for (int i = size + 1; i < max; i++) {
			picArr[i].setVisibility(View.GONE);
			delArr[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws a grid from list: server images load by url, local ones from disk. The add button
	 * goes after them while below desnum, and later slots up to desnum are hidden.
	 */
	private void showquekePic(int desnum, ArrayList<ImageInfo> list, RemoteImageView[] picArr, ImageView[] delArr) {
		int size = 0;
		if (list != null) {
			size = list.size();
		}
		for (int i = 0; i < size; i++) {
			ImageInfo imageInfo = list.get(i);
			if (imageInfo.isNetImage) {
				picArr[i].setNewImage(imageInfo.imagePath, false);
			} else {
				Bitmap bitmapFromSD = getBitmapFromSD(imageInfo);
				picArr[i].setImageBitmap(bitmapFromSD);
			}
			picArr[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			picArr[i].setVisibility(View.VISIBLE);
			delArr[i].setVisibility(View.VISIBLE);
			picArr[i].setLayoutParams(layoutParams);
			picArr[i].setClickable(false);
			delArr[i].setClickable(true);

		}
		// 上传图片按钮
		if (size < desnum) {
			picArr[size].setImageResource(R.drawable.xfb_riv_pull_pic);
			picArr[size].setVisibility(View.VISIBLE);
			delArr[size].setVisibility(View.GONE);
			picArr[size].setClickable(true);
			delArr[size].setClickable(true);
		}
		for (int i = size + 1; i < desnum; i++) {
			picArr[i].setVisibility(View.GONE);
			delArr[i].setVisibility(View.GONE);
		}

	}
	/**
	 * Same drawing rule for the special-approval grid, with all five slots as the limit.
	 */
	private void showTepiPic() {
		int size = tepiimaglist.size();
		int desnum = imagtepiArr.length;
		for (int i = 0; i < size; i++) {
			ImageInfo imageInfo = tepiimaglist.get(i);
			if (imageInfo.isNetImage) {
				imagtepiArr[i].setNewImage(imageInfo.imagePath, false);
			} else {
				Bitmap bitmapFromSD = getBitmapFromSD(imageInfo);
				imagtepiArr[i].setImageBitmap(bitmapFromSD);
			}
			imagtepiArr[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			imagtepiArr[i].setVisibility(View.VISIBLE);
			imagtepiDelArr[i].setVisibility(View.VISIBLE);
			imagtepiArr[i].setLayoutParams(layoutParams);
			imagtepiArr[i].setClickable(false);
			imagtepiDelArr[i].setClickable(true);

		}
		// 上传图片按钮
		if (size < desnum) {
			imagtepiArr[size].setImageResource(R.drawable.xfb_riv_pull_pic);
			imagtepiArr[size].setVisibility(View.VISIBLE);
			imagtepiDelArr[size].setVisibility(View.GONE);
			imagtepiArr[size].setClickable(true);
			imagtepiDelArr[size].setClickable(true);
		}
		for (int i = size + 1; i < desnum; i++) {
			imagtepiArr[i].setVisibility(View.GONE);
			imagtepiDelArr[i].setVisibility(View.GONE);
		}
	

	}
	/**
	 * Same drawing rule for the evidence grid, hiding slots up to max so that slots beyond a
	 * smaller stage limit also disappear.
	 */
	private void showPic(ArrayList<ImageInfo> list, RemoteImageView[] picArr, ImageView[] delArr, int desnum, int max) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ImageInfo imageInfo = list.get(i);
			if (imageInfo.isNetImage) {
				picArr[i].setNewImage(imageInfo.imagePath, false);
			} else {
				Bitmap bitmapFromSD = getBitmapFromSD(imageInfo);
				picArr[i].setImageBitmap(bitmapFromSD);
			}
			picArr[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			picArr[i].setVisibility(View.VISIBLE);
			delArr[i].setVisibility(View.VISIBLE);
			picArr[i].setLayoutParams(layoutParams);
			picArr[i].setClickable(false);
			delArr[i].setClickable(true);

		}
		// 上传图片按钮
		if (size < desnum) {
			picArr[size].setImageResource(R.drawable.xfb_riv_pull_pic);
			picArr[size].setVisibility(View.VISIBLE);
			delArr[size].setVisibility(View.GONE);
			picArr[size].setClickable(true);
			delArr[size].setClickable(true);
		}

		// 设置其他图片的视图为不可见
		for (int i = size + 1; i < max; i++) {
			picArr[i].setVisibility(View.GONE);
			delArr[i].setVisibility(View.GONE);
		}

	}
	/**
	 * Prefers the thumbnail file and falls back to a scaled decode of the source. It returns null
	 * when both paths are empty, and any decode error also leaves null.
	 */
	private Bitmap getBitmapFromSD(ImageInfo image) {
		Bitmap thumb = null;
		if (image != null) {
			String path;
			boolean isThumbPath;
			String thumbPath = image.thumbnailPath;
			String sourcePath = image.imagePath;
			if (!StringUtils.isNullOrEmpty(thumbPath)) {
				path = thumbPath;
				isThumbPath = true;
			} else {
				if (!StringUtils.isNullOrEmpty(sourcePath)) {
					path = sourcePath;
					isThumbPath = false;
				} else {
					return null;
				}
			}
			if (StringUtils.isNullOrEmpty(path)) {
				thumb = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.xfb_chat_not_load_or_upload));
			} else {
				try {
					if (isThumbPath) {
						thumb = BitmapFactory.decodeFile(thumbPath);
						if (thumb == null) {
							thumb = revitionImageSize(sourcePath);
						}
					} else {
						thumb = revitionImageSize(sourcePath);
					}
				} catch (Exception e) {
				}
			}
		} else {
			thumb = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.xfb_chat_not_load_or_upload));
		}
		return thumb;
	}

	/**
	 * 根据给定图片的路径按2的幂采样解码，使宽高均不超过256像素
	 *
	 * @return 图片Bitmap对象
	 */
	public Bitmap revitionImageSize(String path) throws IOException {
		// First reads only the size, then finds the smallest power of two that brings both sides
		// to 256 or less: 1000 x 600 needs 2 halvings (250 x 150), so the sample size is 4.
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
			i += 1;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0, i);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(in, null, options);
	}
	private void showRengogDialog() {
		// create() builds a new dialog each time it is called, so the shown-check and show() work
		// on separate dialog objects.
		if (alertDialog == null || !alertDialog.create().isShowing()) {
			if (alertDialog == null) {
				alertDialog = new AlertDialog.Builder(this);
				alertDialog.setCancelable(false);
				alertDialog.setItems(R.array.gengou_choice, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<String> list;
						switch (which) {
						// Item 0 saves a draft without further checks. Item 1 submits, and first
						// requires at least one subscription agreement and at least one
						// confirmation slip, from the server or newly picked.
						case 0:
							if (isValid(false)) {
								list = createImage(urlsBuilder, infos);
								isUploadPic(true, list);
							}
							break;
						case 1:
							if (isValid(false)) {
								if (infos != null && infos.size() == 0) {
									toast("上传认购协议后才可提交审核，请保存草稿");
									break;
								}
								if (images == null || images.length == 0) {
									if (queimaglist == null || queimaglist.size() == 0) {
										toast("至少上传一张确客单图片才可提交审核");
										break;
									}
								}
								list = createImage(urlsBuilder, infos);
								isUploadPic(false, list);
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
	 * Opens a date-time picker on the field's current value, or now when it is empty or
	 * unparsable. OK rejects future times, writes the value and clears commission and allowance if
	 * it changed.
	 */
	private void showTimeDialog(final TextView textView) {
		Utils.hideSoftKeyBoard(this);
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View popView = inflater.inflate(R.layout.xfb_calendar_type_picker,
				null);
		tv_set_time_pop = (TextView) popView.findViewById(R.id.tv_set_time_pop);
		TextView tv_title = (TextView) popView.findViewById(R.id.tv_title);
		tv_title.setTextSize(14);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);

		String time = textView.getText().toString();
		if (StringUtils.isNullOrEmpty(time)) {
			time = StringUtils.getCurrentFormatTime(dateFormat, new Date());
		}
		tv_set_time_pop.setText(time);
		tv_set_time_pop.setTextSize(14);
		Calendar cal = Calendar.getInstance();
		Date date = StringUtils.getStringToDate(dateFormat, time);
		if (date != null)
			cal.setTime(date);
		else
			cal.setTime(new Date());

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		wheel_year = (WheelView) popView.findViewById(R.id.wheel_year);
		wheel_year.setViewAdapter(new NumericWheelAdapter(mContext, START_YEAR,
				END_YEAR));
		wheel_year.setCyclic(true);
		// Wheels use zero-based items: the year index is year minus START_YEAR, month index 0 is
		// the first month, and day index 0 is the first day.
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
		// Opening day count follows the same month and leap-year rule as the wheel listeners.
		if (list_big.contains(String.valueOf(month + 1))) {
			wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30));
		} else {
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wheel_day
						.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29));
			else
				wheel_day
						.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28));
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
		wheel_minute.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59,
				"%02d"));
		wheel_minute.setCyclic(true);
		wheel_minute.setCurrentItem(minute);
		wheel_minute.addChangingListener(changedListener);
		wheel_minute.addScrollingListener(scrolledListener);

		wheel_second = (WheelView) popView.findViewById(R.id.wheel_second);
		wheel_second.setVisibility(View.VISIBLE);
		wheel_second.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59,
				"%02d"));
		wheel_second.setCyclic(true);
		wheel_second.setCurrentItem(second);
		wheel_second.addChangingListener(changedListener);
		wheel_second.addScrollingListener(scrolledListener);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds "yyyy-MM-dd HH:mm:ss" from the wheels: month index 2 and day index 4
				// become "03" and "05".
				String time = new StringBuilder()
						.append(wheel_year.getCurrentItem() + START_YEAR)
						.append("-")
						.append(decimal.format(wheel_month.getCurrentItem() + 1))
						.append("-")
						.append(decimal.format(wheel_day.getCurrentItem() + 1))
						.append(" ")
						.append(decimal.format(wheel_hour.getCurrentItem()))
						.append(":")
						.append(decimal.format(wheel_minute.getCurrentItem()))
						.append(":")
						.append(decimal.format(wheel_second.getCurrentItem()))
						.toString();
				if (!StringUtils.isNullOrEmpty(time)) {
					try {
						long rengou_long = dateFormat.parse(time).getTime();
						long now_long = new Date().getTime();
						// Deal times must not be in the future; the dialog stays open so the user
						// can fix it.
						if (rengou_long - now_long > 0) {
							toast("实际" + currentPage.getStatutStr()
									+ "时间要小于当前时间！");
						} else {
							textView.setText(time);
							// Only a real change clears the looked-up commission and allowance,
							// since those depend on the deal time.
							if (!time.equals(last_time)) {
								tv_commission.setText("");
								tv_allowance.setText("");
							}
							dialog.dismiss();
						}
					} catch (ParseException e) {

						e.printStackTrace();
						toast("您重新录入时间！");
					}

				} else {
					dialog.dismiss();
				}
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
		// Dialog is 300 dp wide whatever the layout asks for.
		lp.width = (int) (300.0f * density);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	// 更新显示
	private void updatePopText(WheelView wheel) {
		// Preview uses the same format as the OK handler, so the preview shows the value that OK
		// will save.
		tv_set_time_pop
				.setText(new StringBuilder()
						.append(wheel_year.getCurrentItem() + START_YEAR)
						.append("-")
						.append(decimal.format(wheel_month.getCurrentItem() + 1))
						.append("-")
						.append(decimal.format(wheel_day.getCurrentItem() + 1))
						.append(" ")
						.append(decimal.format(wheel_hour.getCurrentItem()))
						.append(":")
						.append(decimal.format(wheel_minute.getCurrentItem()))
						.append(":")
						.append(decimal.format(wheel_second.getCurrentItem()))
						.toString());
		tv_set_time_pop.setTextSize(14);
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.update();
	}

	protected void showWheelDialog(final TextView textview) {
		// Preselects each wheel at its stored choice, for example "2厅"; a choice missing from the
		// labels leaves index 0.
		int wv_type1 = 0, wv_type2 = 0, wv_type3 = 0, wv_type4 = 0;
		// 户型选择器 初始值
		for (int i = 0; i < choose_type1.length; i++) {
			if (CHOOSE_TYPE1.equals(choose_type1[i])) {
				wv_type1 = i;
			}
		}
		for (int i = 0; i < choose_type2.length; i++) {
			if (CHOOSE_TYPE2.equals(choose_type2[i])) {
				wv_type2 = i;
			}
		}
		for (int i = 0; i < choose_type3.length; i++) {
			if (CHOOSE_TYPE3.equals(choose_type3[i])) {
				wv_type3 = i;
			}
		}
		for (int i = 0; i < choose_type4.length; i++) {
			if (CHOOSE_TYPE4.equals(choose_type4[i])) {
				wv_type4 = i;
			}
		}
		Utils.hideSoftKeyBoard(this);
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		final View popView = inflater.inflate(
				R.layout.xfb_hometype_picker_forth, null);
		tv_hometype_pop = (TextView) popView.findViewById(R.id.tv_homeType_pop);
		wv_room = (WheelView) popView.findViewById(R.id.wheel_room);
		wv_hall = (WheelView) popView.findViewById(R.id.wheel_hall);
		wv_toilet = (WheelView) popView.findViewById(R.id.wheel_toilet);
		wv_kitchen = (WheelView) popView.findViewById(R.id.wheel_kitchen);

		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		// 设置滚轮初始值
		initWheel(wv_room, choose_type1, wv_type1);
		initWheel(wv_hall, choose_type2, wv_type2);
		initWheel(wv_toilet, choose_type3, wv_type3);
		initWheel(wv_kitchen, choose_type4, wv_type4);
		tv_hometype_pop.setText(new StringBuilder().append(CHOOSE_TYPE1)
				.append(CHOOSE_TYPE2).append(CHOOSE_TYPE3).append(CHOOSE_TYPE4)
				.toString());

		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four wheels at index 0 would mean an empty floor plan, so that choice is
				// refused.
				if (wv_room.getCurrentItem() == 0
						&& wv_hall.getCurrentItem() == 0
						&& wv_toilet.getCurrentItem() == 0
						&& wv_kitchen.getCurrentItem() == 0) {
					toast("至少选择一项不为0");
					return;
				}
				dialog.dismiss();
				// Stores the labels, which SaveDetailAsy reduces to their first characters, and
				// shows their concatenation.
				CHOOSE_TYPE1 = choose_type1[wv_room.getCurrentItem()];
				CHOOSE_TYPE2 = choose_type2[wv_hall.getCurrentItem()];
				CHOOSE_TYPE3 = choose_type3[wv_toilet.getCurrentItem()];
				CHOOSE_TYPE4 = choose_type4[wv_kitchen.getCurrentItem()];
				textview.setText(new StringBuilder().append(CHOOSE_TYPE1)
						.append(CHOOSE_TYPE2).append(CHOOSE_TYPE3)
						.append(CHOOSE_TYPE4).toString());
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
		lp.width = (int) (300.0f * density);
		dialogWindow.setAttributes(lp);
		dialog.show();

	}

	/**
	 * 处理滚动数值改变事件
	 */
	protected void updateHuxingPopText(WheelView wheel) {
		// Rebuilds the preview from the label at each wheel's index, for example "3室2厅1卫1厨".
		tv_hometype_pop.setText(new StringBuilder()
				.append(choose_type1[wv_room.getCurrentItem()])
				.append(choose_type2[wv_hall.getCurrentItem()])
				.append(choose_type3[wv_toilet.getCurrentItem()])
				.append(choose_type4[wv_kitchen.getCurrentItem()]).toString());
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.update();
	}

	/**
	 * 初始化滚轮默认值
	 */
	private void initWheel(WheelView wv, String[] items, int selectItem) {
		// Listeners are added each time; the wheels are new views on every dialog, so none pile
		// up.
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, items));
		wv.setCurrentItem(selectItem);
		wv.addChangingListener(changedHuxingListener);
		wv.addScrollingListener(scrolledHuxingListener);
		wv.setCyclic(false);
	}

	/* ********************************************************************************************* */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result 106 come from the price-list screen. Its "data" becomes the shown
		// amount with "元" appended, or "0.00" without "元" when empty, and "flag" says whether it
		// was a commission or an allowance lookup.
		if (requestCode == 106 && resultCode == 106) {
			if (data != null) {
				Bundle b = data.getExtras();
				String bundledate = b.getString("data");
				String b_date = (StringUtils.isNullOrEmpty(bundledate)) ? "0.00"
						: b.getString("data") + "元";
				String flag = b.getString("flag");
				String sel_huxing = b.getString("sel_huxing");
				String isOnline = b.getString("isOnline"); // 补佣是否线上
				// A new commission also clears the allowance, because the allowance lookup
				// included the old commission.
				if ("1".equals(flag)) {
					String str = tv_commission.getText().toString();
					rengouGenjin.com_huxing = sel_huxing;
					if (!b_date.equals(str)) {
						tv_commission.setText(b_date);
						tv_allowance.setText("");
					}
				} else if ("2".equals(flag)) {
					// isOnline decides the special-approval rule in isShowTepi; the allowance text
					// set here fires that check.
					rengouGenjin.isOnline = isOnline;
					tv_allowance.setText(b_date);
					rengouGenjin.butie_huxing = sel_huxing;
					UtilsLog.e("blj",
							"onActivityResult----------isOnline ="
									+ rengouGenjin.isOnline);
					// 当签约的时候选择补贴额为0，则不可修改房补
					try {
						et_real_allowance.setEnabled(true);
						// A zero allowance on signing copies 0 into the actual-allowance field and
						// locks it; the field is unlocked again before each new result.
						if (!StringUtils.isNullOrEmpty(b_date)
								&& currentPage == CurrentState.QIANYUE
								&& Float.valueOf(bundledate) == 0) {
							et_real_allowance.setText(bundledate);
							et_real_allowance.setEnabled(false);
							Utils.toast(mContext, "该时间段签约的订单无购房补贴", true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Every other result is a photo capture or album pick.
			uploadImage(requestCode, resultCode, data);
		}

	}

	private void clearPic() {
		// Empties all three image lists so that a stage switch starts without photos from the
		// previous stage.
		if (infos != null && infos.size() > 0) {
			infos.clear();
		}
		if (queimaglist != null && queimaglist.size() > 0) {
			queimaglist.clear();

		}
		if (tepiimaglist != null && tepiimaglist.size() > 0) {
			tepiimaglist.clear();

		}
	}

	/**
	 * Commits the pending stage after its record loaded, drops voice, text and photos, applies the
	 * record's Other flags, and rebuilds the form. The title button now reads "提交" (submit).
	 */
	private void initMyPage() {
		voiceNetPath = null;
		et_cloud_genjin.setText("");
		currentPage = tempPage;
		tempPage = null;
		setTitle("返回", "客户跟进", "提交");
		clearPic();
		// 判断是否跟进过楼盘 其他楼盘
		String str = rengouGenjin.is_other;
		// is_other uses the same "key:flag|key:flag" form that SaveDetailAsy sends, for example
		// "lounum:1|fangnum:0".
		if (!StringUtils.isNullOrEmpty(str)) {
			louOther(rengouGenjin, str);
		}
		initPage();
	}

	private void louOther(CloudGenjinInfo genjinInfo, String str) {
		String[] split = str.split("\\|");
		for (int i = 0, n = split.length; i < n; i++) {
			// Each pair splits at ":"; keys are matched by name, so their order does not matter.
			String[] split2 = split[i].split("\\:");
			if ("lounum".equals(split2[0])) {
				genjinInfo.islounum = split2[1];
			}
			if ("fangnum".equals(split2[0])) {
				genjinInfo.isfangnum = split2[1];
			}
			if ("louceng".equals(split2[0])) {
				genjinInfo.islouceng = split2[1];
			}
			if ("danyuan".equals(split2[0])) {
				genjinInfo.isdanyuan = split2[1];
			}
		}
	}
	/**
	 * Loads the on-site staff of this project. Dismissing the progress dialog cancels the task.
	 */
	class GetDaofangPersionListAsy extends
			AsyncTask<String, Void, QueryResult<AnCahangInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dlg) {
					GetDaofangPersionListAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected QueryResult<AnCahangInfo> doInBackground(String... params) {
			QueryResult<AnCahangInfo> result = null;
			if (params != null && params[0] != null) {
				try {
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("aid", info.aid);
					result = HttpApi.getQueryResultByPullXml(params[0], maps,
							"item", AnCahangInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(QueryResult<AnCahangInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// Result "100" with names fills choose_anchang in list order; an empty list, or
				// result "102", hides the staff row.
				if ("100".equals(result.result)) {
					if (null == result.getList() || result.getList().size() <= 0) {
						//隐藏选择到访人选行
						rl_daofang_person.setVisibility(View.GONE);
					} else {
						//有到访人选择行
						rl_daofang_person.setVisibility(View.VISIBLE);
						//处理到访人列表
						if (null != persionlist) {
							persionlist.clear();
						} else {
							persionlist = new ArrayList<AnCahangInfo>();
						}
						persionlist.addAll(result.getList());
						
						rl_daofang_person.setVisibility(View.VISIBLE);
						int length = persionlist.size();
						choose_anchang = new String[length];
						for (int i = 0; i < length; i++) {
							choose_anchang[i] = persionlist.get(i).RealName;
						}
					}
				} else if("102".equals(result.result)){
					//隐藏选择到访人选行
					rl_daofang_person.setVisibility(View.GONE);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	/**
	 * Loads buildings for an existing record and recovers the saved selection. The building whose
	 * name equals the saved building gives dongid and its units, and the unit equal to the saved
	 * unit gives danyuan, so the floor lookup can run without choosing again.
	 */
	class GetLouListAsy extends AsyncTask<String, Void, QueryResult<ProjnameList>> {
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected QueryResult<ProjnameList> doInBackground(String... params) {
			QueryResult<ProjnameList> result = null;
			if (params != null && params[0] != null) {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("newcode", info.newcode);
				maps.put("city", info.city);
				try {
					result = HttpApi.getQueryResultByPullXml(params[0], maps,
							"one", ProjnameList.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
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
					if (null == result.getList() || result.getList().size() <= 0) {
						if (donglist == null) {
							donglist = new ArrayList<ProjnameList>();
						} else if (donglist != null && donglist.size() > 0) {
							donglist.clear();
						}
						// An empty result still produces a two-item array so Other and Cancel can
						// be written at the end.
						dongarray = new String[2];
					} else {
						if (null != donglist) {
							donglist.clear();
						}
						donglist.addAll(result.getList());
						int length = donglist.size();
						dongarray = new String[length + 2];
						for (int i = 0; i < length; i++) {
							dongarray[i] = donglist.get(i).dongname;
							if (dongarray[i].equals(rengouGenjin.lounum)) {
								dongid = donglist.get(i).dongid;
								danyuanStr=donglist.get(i).danyuan;
							}
						}
						if(!StringUtils.isNullOrEmpty(danyuanStr)){
							String checkdanyuan[] = danyuanStr.split("\\|");
							int length2 = checkdanyuan.length;
							for (int i = 0; i < length2; i++) {
								if(checkdanyuan[i].trim().equals(rengouGenjin.danyuan.trim())){
									danyuan=checkdanyuan[i];
								}
							}
						}
					}
					// Other and Cancel always take the last two places, matching the index rule in
					// showFangDialog.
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
	
	// 楼栋信息
	class GetLoupInfoListAsy extends
			AsyncTask<String, Void, QueryResult<ProjnameList>> {
		/**
		 * Fetches the next address level. With no building id it loads buildings. With building
		 * and unit it loads that unit's floors. With a building but no unit, the result is not
		 * shown.
		 */
		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在加载，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected QueryResult<ProjnameList> doInBackground(String... params) {
			QueryResult<ProjnameList> data = null;
			if (params == null || params[0] == null) {
				return null;
			}

			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("newcode", info.newcode);
			maps.put("city", info.city);
			// The unit is only sent together with a building id, which is what asks the server for
			// floors.
			if(!StringUtils.isNullOrEmpty(dongid)){
				maps.put("dongid", dongid);
			}
			if(!StringUtils.isNullOrEmpty(dongid)&&!StringUtils.isNullOrEmpty(danyuan)){
				maps.put("danyuan", danyuan);
			}
			try {
				data = HttpApi.getQueryResultByPullXml(params[0], maps, "one",
						ProjnameList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;

		}

		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if ("100".equals(result.result)) {

					if (!StringUtils.isNullOrEmpty(dongid) && !StringUtils.isNullOrEmpty(danyuan)) {// 楼层列表
						if (null == result.getList() || result.getList().size() <= 0) {
							if (loucenglist == null) {
								loucenglist = new ArrayList<ProjnameList>();
							} else if (loucenglist != null
									&& loucenglist.size() > 0) {
								loucenglist.clear();
							}
							// Floors keep the same layout as buildings: the list, then Other, then
							// Cancel, so the floor and room lookups in showFangDialog index
							// correctly.
							loucengarray = new String[2];
						} else {
							if (null != loucenglist) {
								loucenglist.clear();
							}
							loucenglist.addAll(result.getList());
							int length = loucenglist.size();
							loucengarray = new String[length + 2];
							for (int i = 0; i < length; i++) {
								loucengarray[i] = loucenglist.get(i).louceng;
							}
						}
						loucengarray[loucenglist.size()] = "其他";
						loucengarray[loucenglist.size() + 1] = "取消";

						showDialog("请选择楼层", loucengarray, tv_louceng,
								rl_louceng_input, 3);

					} else if (StringUtils.isNullOrEmpty(dongid)) {// 楼栋列表
						if (null == result.getList() || result.getList().size() <= 0) {
							if (donglist == null) {
								donglist = new ArrayList<ProjnameList>();
							} else if (donglist != null && donglist.size() > 0) {
								donglist.clear();
							}
							dongarray = new String[2];
						} else {
							if (null != donglist) {
								donglist.clear();
							}
							donglist.addAll(result.getList());
							int length = donglist.size();
							dongarray = new String[length + 2];
							for (int i = 0; i < length; i++) {
								dongarray[i] = donglist.get(i).dongname;
							}
						}
						dongarray[donglist.size()] = "其他";
						dongarray[donglist.size() + 1] = "取消";
						
						showDialog("请选择楼栋", dongarray, tv_projname,rl_projname_input,3);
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
	 * Asks the server whether the customer can move to tempPage's stage. Dismissing the progress
	 * dialog cancels the task.
	 */
	class GetGenJinStatusAsy extends AsyncTask<String, Void, QueryResult> {
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dlg) {
					GetGenJinStatusAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected QueryResult doInBackground(String... params) {
			QueryResult result = null;
			if (params != null && params[0] != null) {
				try {
					HashMap<String, String> maps = new HashMap<String, String>();

					maps.put("newcode", info.newcode);
					maps.put("phone", info.mobile);
					maps.put("mainid", info.mainid);

					result = HttpApi.getBeanByPullXml(params[0], maps,
							QueryResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if ("100".equals(result.result)) {
					// On "100", subscription and signing stages load their record next
					// (GetRenGouInfoAsy switches the page when it arrives); other stages switch at
					// once, and a visit also loads the staff list. "101" and other codes only show
					// the server message.
					String tempState=tempPage.getStatutStr();
					if(CurrentState.RENGOU.getStatutStr().equals(tempState)||CurrentState.CHENGJIAO.getStatutStr().equals(tempState)||CurrentState.QIANYUE.getStatutStr().equals(tempState)){
						if (rengouAsy != null) {
							rengouAsy.cancel(true);
							rengouAsy = null;
						}
						rengouAsy = new GetRenGouInfoAsy();
						rengouAsy.execute("287.aspx");
					}else {
						clearPic();
						// 切换页面
						currentPage = tempPage;
						voiceNetPath = null;
						et_cloud_genjin.setText("");
						initPage();
						if (CurrentState.DAOFANG.getStatutStr().equals(tempState)) {// 获取到访人列表
							new GetDaofangPersionListAsy().execute("372.aspx");
						}
					}
				} else if ("101".equals(result.result)) {
					Utils.toast(mContext, result.message, true);
				} else {
					Utils.toast(mContext,
							StringUtils.isNullOrEmpty(result.message) ? "获取失败请重试！"
									: result.message, true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	// 获取认购成交
	class GetRenGouInfoAsy extends AsyncTask<String, Void, QueryResult<CloudGenjinInfo>> {

		/**
		 * Loads the record for tempPage's stage. Dismissing the progress dialog cancels the
		 * request.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected QueryResult<CloudGenjinInfo> doInBackground(String... arg0) {
			QueryResult<CloudGenjinInfo> queryResult = null;
			if (arg0 != null && arg0[0] != null) {
				try {
					HashMap<String, String> mapvalue = new HashMap<String, String>();
					mapvalue.put("newcode", info.newcode);
					mapvalue.put("phone",info.mobile);
					mapvalue.put("mainid", info.mainid);
					// The stage's tag is sent as salestatus; tempPage must be set, because it is
					// read here on the worker thread.
					mapvalue.put("salestatus", tempPage.getTag());
					queryResult = HttpApi.getQueryResultByPullXml(arg0[0], mapvalue, "info", CloudGenjinInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return queryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<CloudGenjinInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// "16500" with exactly one record stores it in rengouGenjin. A subscription also
				// needs is_rengou "100", otherwise the record's message is shown and the page
				// stays as it was.
				if ("16500".equals(result.result)) {
					if(result.getList() != null && result.getList().size() == 1){
						rengouGenjin = result.getList().get(0);
						if(CurrentState.RENGOU.getTag().equals(tempPage.getTag())){
							if("100".equals(rengouGenjin.is_rengou)){
								initMyPage();
							}else{
								Utils.toast(mContext, StringUtils.isNullOrEmpty(rengouGenjin.rengou_message)?"数据获取失败,请重试！":rengouGenjin.rengou_message,true);
							}
						}else{
							initMyPage();
						}
					}else{
						Utils.toast(mContext,"数据获取失败请重试",true);
					}
					
				} else {
					Utils.toast(mContext, result.message,true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!",true);
			}
		}

	}

	// 数据保存
	/**
	 * 保存跟进，获取返回的用于计算积分的数据
	 */
	class SaveDetailAsy extends AsyncTask<String, Void, QueryScoreResult> {
		/**
		 * isCancel stops a cancelled task from posting; genjin and isDraft are fixed when the task
		 * is created.
		 */
		private boolean isCancel, isDraft;
		private String genjin;
		public SaveDetailAsy(String genjin, boolean isDraft) {
			super();
			this.genjin = genjin;
			this.isDraft = isDraft;
		}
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
		protected QueryScoreResult doInBackground(String... arg0) {
			QueryScoreResult queryResult = null;
			// Builds the request from shared state: user id, text, voice as "path|seconds",
			// evidence urls, status, contact and stage fields. It posts to the base url plus the
			// endpoint name and parses the reply into a QueryScoreResult.
			if (arg0 != null && arg0[0] != null && !isCancel) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userid", mApp.getUserInfo_Xfb().userid);											
					params.put("desc_text", genjin);
					if(!StringUtils.isNullOrEmpty(voiceNetPath)){
						params.put("voice", voiceNetPath+"|"+voiceTime);
					}
					
					// Evidence urls are sent only outside the regular and simple stages, and only
					// when an upload filled the buffer.
					if(currentPage != CurrentState.NOT && currentPage != CurrentState.CHANGGUI){//在认购成交页面拍的照片
						if(urlsBuilder != null && urlsBuilder.length() > 0) {
							params.put("pic_url", urlsBuilder.toString());
						}
					}
					
					// NOT sends the bottom-button tag, which may be ""; the named stages send
					// their own tag; CHANGGUI sends no status.
					if(currentPage == CurrentState.NOT){
						params.put("salestatus", currentBtnTag);
					}else{
						if(currentPage == CurrentState.DAOFANG
								||currentPage == CurrentState.RENGOU
								||currentPage == CurrentState.QIANYUE
								||currentPage == CurrentState.CHENGJIAO 
								||currentPage == CurrentState.TUIRENGOU) {
							params.put("salestatus", currentPage.getTag());
						}
					}
							
					params.put("contactid", info.contactid);
					if(mApp.isQudaoDianShang()){
						params.put("mainid", info.mainid);
					}
					switch (currentPage) {
					case DAOFANG:
						
						// On a visit the confirmation-slip urls go under pic_url, replacing any
						// evidence urls put there above.
						if(urlsQuekeBuilder != null && urlsQuekeBuilder.length() > 0) {
							params.put("pic_url", urlsQuekeBuilder.toString());
						}
						
						// Staff fields are sent only for a valid chosen index.
						if(persionlist != null && persionlist.size() > 0 && anchang_pos < persionlist.size() && anchang_pos != -1){
							params.put("ac_email", persionlist.get(anchang_pos).Email);
							params.put("ac_userid", persionlist.get(anchang_pos).UserID);
						}
						
						break;
					case RENGOU:
						params.put("draft", isDraft ? "1" : "0");
						params.put("area", rengouGenjin.area);
	
						// Amounts go out with two decimals, so "1234.5" becomes "1234.50"; an
						// empty total is sent as "0.00".
						Double total = Double.valueOf(StringUtils.isNullOrEmpty(rengouGenjin.total)?"0":rengouGenjin.total);
						params.put("total",df.format(total));
	
						if(!StringUtils.isNullOrEmpty(rengouGenjin.commission)){
							Double comission = Double.valueOf(rengouGenjin.commission);
							params.put("commission", df.format(comission));
						}
						
						Double butie = Double.valueOf(rengouGenjin.butie);
						params.put("butie", df.format(butie));
						Double rengoumoney = Double.valueOf(rengouGenjin.rengoumoney);
						params.put("rengou", df.format(rengoumoney));
	
						params.put("danyuan",rengouGenjin.danyuan );
						params.put("louceng", rengouGenjin.louceng);
						params.put("fangnum", rengouGenjin.fangnum);
						params.put("lounum", rengouGenjin.lounum);
						
						Double ying_butie = Double.valueOf(rengouGenjin.ying_butie);
						params.put("ying_butie", df.format(ying_butie));
	
						// Records which address levels were typed under Other, in the form
						// louOther reads back.
						params.put("is_other", "lounum:"+rengouGenjin.islounum+"|fangnum:"+rengouGenjin.isfangnum+"|louceng:"+rengouGenjin.islouceng+"|danyuan:"+rengouGenjin.isdanyuan);
	
						params.put("rengoutime", rengouGenjin.rengou_time);
	
						if(urlsQuekeBuilder != null && urlsQuekeBuilder.length() > 0) {
							params.put("qkdimg", urlsQuekeBuilder.toString());
						}
	
						// A new voice note replaces the one stored on the record; otherwise the
						// stored one is sent again.
						if(!StringUtils.isNullOrEmpty(voiceNetPath)){
							params.put("voice", voiceNetPath+"|"+voiceTime);
						}else if(!StringUtils.isNullOrEmpty(rengouGenjin.voice )){
							params.put("voice", rengouGenjin.voice);
						}
	
						params.put("serviceMoney", rengouGenjin.servicemoney);
	
						params.put("com_huxing", rengouGenjin.com_huxing);
	
						params.put("butie_huxing", rengouGenjin.butie_huxing);
	
						
						// Sends the floor plan as four digits, for example "3,2,1,1".
						String hux = CHOOSE_TYPE1.charAt(0)+","+CHOOSE_TYPE2.charAt(0)+","+CHOOSE_TYPE3.charAt(0)+","+CHOOSE_TYPE4.charAt(0);
						
						params.put("HuXing_Combo", hux);
						params.put("ChannelMemberIncome", rengouGenjin.ChannelMemberIncome);
						params.put("ChannelEnterpriseIncome", rengouGenjin.ChannelEnterpriseIncome);
						params.put("ChannelActualIncome", rengouGenjin.ChannelActualIncome);
						
						break;
					// Withdrawal sends no extra fields; its photos already went out as pic_url.
					case TUIRENGOU:
						
						break;
					case QIANYUE:
					case CHENGJIAO:
						params.put("paytype", rengouGenjin.paytype);
						params.put("paymoney", rengouGenjin.paymoney);
						
						// Signing sends payment, deal price and signing time, plus the shared
						// address, money, voice and floor-plan fields; an empty allowance is sent
						// as "0.00".
						Double dealmoney = Double.valueOf(StringUtils.isNullOrEmpty(rengouGenjin.dealmoney)?"0":rengouGenjin.dealmoney);
						params.put("dealprice",df.format(dealmoney));
						
						params.put("qianyuetime", rengouGenjin.qianyue_time);
						params.put("area", rengouGenjin.area);
						if(!StringUtils.isNullOrEmpty(rengouGenjin.commission)){
							Double comission = Double.valueOf(rengouGenjin.commission);
							params.put("commission", df.format(comission));
						}
						
						
						Double butie17 = Double.valueOf(StringUtils.isNullOrEmpty(rengouGenjin.butie)?"0":rengouGenjin.butie);
						
						params.put("butie", df.format(butie17));
						Double rengoumoney17 = Double.valueOf(rengouGenjin.rengoumoney);
						params.put("rengou", df.format(rengoumoney17));
						
						params.put("danyuan",rengouGenjin.danyuan );
						params.put("louceng", rengouGenjin.louceng);
						params.put("fangnum", rengouGenjin.fangnum);
						params.put("lounum", rengouGenjin.lounum);
						Double ying_butie17 = Double.valueOf(rengouGenjin.ying_butie);
						params.put("ying_butie", df.format(ying_butie17));
						params.put("is_other", "lounum:"+rengouGenjin.islounum+"|fangnum:"+rengouGenjin.isfangnum+"|louceng:"+rengouGenjin.islouceng+"|danyuan:"+rengouGenjin.isdanyuan);
						
						if(urlsQuekeBuilder != null && urlsQuekeBuilder.length() > 0) {
							params.put("qkdimg", urlsQuekeBuilder.toString());
						}
						if(!StringUtils.isNullOrEmpty(voiceNetPath)){
							params.put("voice", voiceNetPath+"|"+voiceTime);
						}else if(!StringUtils.isNullOrEmpty(rengouGenjin.voice )){
							params.put("voice", rengouGenjin.voice);
						}
						
						params.put("serviceMoney", rengouGenjin.servicemoney);
						params.put("com_huxing", rengouGenjin.com_huxing);
						params.put("butie_huxing", rengouGenjin.butie_huxing);
						
						// Special-approval urls are sent only when some were uploaded.
						if(urlsTepiBuilder != null && urlsTepiBuilder.length() > 0) {
							params.put("special_img", urlsTepiBuilder.toString());
						}
						String hux1 = CHOOSE_TYPE1.charAt(0)+","+CHOOSE_TYPE2.charAt(0)+","+CHOOSE_TYPE3.charAt(0)+","+CHOOSE_TYPE4.charAt(0);
						params.put("HuXing_Combo", hux1);
						params.put("ChannelMemberIncome", rengouGenjin.ChannelMemberIncome);
						params.put("ChannelEnterpriseIncome", rengouGenjin.ChannelEnterpriseIncome);
						params.put("ChannelActualIncome", rengouGenjin.ChannelActualIncome);
						break;
					default:// 常规和其他
						break;
					}
					
					String url = NetConstants.HTTP_URL_XF + arg0[0];
					NetManager netManager = new NetManager();
					String xml = netManager.getContentByString(netManager.createPostRequest(url, params));
					queryResult = XmlParserManager.getBean(xml, QueryScoreResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return queryResult;
		}

	

		@Override
		protected void onPostExecute(QueryScoreResult result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if (result != null) {
				// "13600" is plain success and finishes the screen. A signing whose stage list
				// still offers the subscription label warns that subscription data is missing. A
				// submitted subscription for a customer with isbanka "0" warns about the card.
				if("13600".equals(result.result)){

					UtilsLog.e("blj", "currentPage  ="+currentPage.getStatutStr());
					List<String> asList = null;
					if(genjin_arr != null ){
						asList = Arrays.asList(genjin_arr);
						UtilsLog.e("blj", "asList  size="+asList.size() );
					}
					// 交易、签约和是认购就提示下
					if( (currentPage == CurrentState.QIANYUE || currentPage == CurrentState.CHENGJIAO) && (asList != null && asList.contains(CurrentState.RENGOU.getStatutStr()))){
						Utils.toast(mContext, "添加跟进成功！\n友情提示：该客户未认购，无认购信息将无法结算业绩，请尽快跟进！",true);
						// 认购客户，没有办卡 不是保存草稿
					}else if(currentPage == CurrentState.RENGOU && "0".equals(info.isbanka) && !isDraft ){
						Utils.toast(mContext, "添加跟进成功！\n友情提示：该客户还未办卡，请尽快跟进！",true);
					}else{
						Utils.toast(mContext, "添加跟进成功！",true);
					}
					finish();
				}else if ("13606".equals(result.result)){
						// "13606" also finishes, announcing that the visit award was sent. "16401"
						// asks whether to save without the award, and other codes show the server
						// message.
						Utils.toast(mContext, "保存成功，到访奖金已发送至客户账户！",true);
						finish();
				}else if ("16401".equals(result.result)) {
					showTipMsgDialog("该客户未注册或未验证示例网通行证，是否放弃到访奖？");
				}else{
					Utils.toast(mContext, StringUtils.isNullOrEmpty(result.message)?"操作失败!":result.message,true);
				}
			}else{
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!",true);
			}
		}
}
	
	/**
	 * Counts the 60-second recording window on a background thread, posting one message per second
	 * to handler. Values 5 down to 1 update the warning popup, 0 triggers the auto-send, and every
	 * other value restarts the volume animation. The loop ends once closeThreadTouch turns false.
	 */
	private class UpdateTimeThreadTouch implements Runnable {

		@Override
		public void run() {
			// Resets the window at each start, so every recording gets a full 60 seconds; the
			// first message, 59, goes out immediately.
			iTouch = 60;
			while (closeThreadTouch) {
				iTouch--;
				Message msg = new Message();
				msg.what = DONGHUA;
				if (iTouch == 5) {
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				} else if (iTouch == 4) {
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				} else if (iTouch == 3) {
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				} else if (iTouch == 2) {
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				} else if (iTouch == 1) {
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				} else if (iTouch == 0) {
					msg.obj = String.valueOf(iTouch);
					msg.what = AUTOSEND;
					handler.sendMessage(msg);
				} else {
					msg.what = SHENGYIN;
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

	/**
	 * 上传图片
	 */
	private class UploadTask extends AsyncTask<String, Void, ArrayList<String>> {

		/**
		 * isQueke picks which list goes up (confirmation slips or evidence). isneedQue says
		 * whether confirmation slips must follow the evidence before saving.
		 */
		private boolean isDraft;
		private ArrayList<String> list;
		private boolean isCancel;
		private ArrayList<String> quekelist;
		private boolean isneedQue;
		private boolean isQueke;

		/**
		 * 
		 * @param isTest
		 *            是否为草稿
		 * @param list
		 *            图片list
		 */
		public UploadTask(boolean isTest,ArrayList<String> list,ArrayList<String> quekelist, boolean isneedQue, boolean isQueke) {
			isDraft = isTest;
			this.list = list;
			this.quekelist = quekelist;
			this.isneedQue = isneedQue;
			this.isQueke = isQueke;
		}

		@Override
		protected ArrayList<String> doInBackground(String... arg0) {
			// Returns the urls from the upload helper, in the order of the uploaded paths; any
			// failure leaves the empty or null list that onPostExecute reports.
			ArrayList<String> listBack_UrlPic = null;

			if (!isCancel) {
				try {

					HashMap<String, String> amap = new HashMap<String, String>();

					amap.put("city", mApp.getUserInfo_Xfb().city);
					amap.put("agentid", mApp.getUserInfo_Xfb().userid);
					listBack_UrlPic = new ArrayList<String>();
					if (!isQueke) {
						// 上传到图片服务器，返回图片的url列表
						listBack_UrlPic = HttpApi.uploadFiles(amap, list, false);
					}else{
						listBack_UrlPic = HttpApi.uploadFiles(amap, quekelist, false);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			return listBack_UrlPic;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the progress dialog cancels the task, and onPostExecute then returns
			// without saving.
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
			mProcessDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);

			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}

			if (isCancel || isFinishing()) {
				return;
			}

			// Clears the url buffer this upload is about to rebuild.
			if (isQueke) {
				if (urlsQuekeBuilder==null) {
					urlsQuekeBuilder=new StringBuffer();
				}else{
					urlsQuekeBuilder.delete(0, urlsQuekeBuilder.toString().length());
				}
			}else{
				if (urlsBuilder==null) {
					urlsBuilder=new StringBuffer();
				}else{
					// 删除出整个list
					urlsBuilder.delete(0, urlsBuilder.toString().length());
				}
			}

			// 处理图片上传失败
			if (result != null && !result.equals("") && result.size() != 0) {
				 boolean isAllsuccess = true;
				for (int i = 0; i < result.size(); i++) {
					if(!result.get(i).startsWith("http://")){
						isAllsuccess = false;
					}
				}
				// 图片全部上传成功
				if(isAllsuccess){
					StringBuffer temp = new StringBuffer();
					int index = 0;// resultlist游标
					int size ;
					if (isQueke) {
						size = queimaglist.size();
					}else {
						size = infos.size();
					}
					for (int i = 0; i < size; i++) {
						String imgUrl = null;
						ImageInfo info;
						if (isQueke) {
							info = queimaglist.get(i);
						}else {
							info = infos.get(i);
						}
						
						if (info.imagePath.startsWith("http://")) {
							// 不是本地图片，拿到原来的上传路径
							imgUrl = info.imagePath;
						} else {
							if (index < result.size()) {
								imgUrl = result.get(index++);
							}
						}
						if (i == (size - 1)) {
							temp.append(imgUrl);
						} else {
							temp.append(imgUrl + "|");
						}
					}
					if (isQueke) {
						urlsQuekeBuilder.append(temp);
					}else {
						urlsBuilder.append(temp);
					}
					// Evidence-only uploads save at once. After evidence, any local slips are
					// uploaded next, or the slip buffer is rebuilt from the list and the record
					// saved. After the slips, the record is saved.
					if (!isneedQue) {
						// 不需要缺客户图片 直接保存
						saveDate(isDraft);
					}else {
						if (isneedQue&&!isQueke) {
							// 需要缺客户图片，且有缺客户图片可传 接着上传
							if (quekelist!=null&&quekelist.size()>0) {
								uploadPic(isDraft, null, quekelist, isneedQue, true);
							}else {
								// 需要缺客户图片 但是没有缺客户图片可传
								resetPicList(urlsQuekeBuilder,queimaglist);
								saveDate(isDraft);
							}
						}else if (isneedQue&&isQueke) {
							// 需要缺客户图片 缺客户图片也已经传完
							saveDate(isDraft);
						}
					}
				}else{
					// Partial success keeps the url buffer cleared and saves nothing.
					toast("图片上传失败");
				}
			} else {
				mProcessDialog.dismiss();
				imagePath = "";
				Utils.toast(mContext, "上传图片失败");

			}
		}

		@Override
		protected void onCancelled() {
			// Marks the task cancelled so doInBackground and onPostExecute skip their work.
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}
	
/**
* 上传图片
*/
private class UploadTepiTask extends AsyncTask<String, Void, ArrayList<String>> {

	/**
	 * isTrue is the draft flag and list the evidence paths that isUploadPic handles next; list2
	 * holds the special-approval images uploaded here.
	 */
	private boolean isTrue;
	private ArrayList<String> list;
	private boolean isCancel;
	private ArrayList<String> list2;
	
	/**
	 * 
	 * @param isTest
	 *            是否为草稿
	 * @param list
	 *            之后要上传的图片list
	 * @param list2
	 *            本次上传的图片list
	 */
	public UploadTepiTask(boolean isTest,ArrayList<String> list, ArrayList<String> list2) {
		isTrue = isTest;
		this.list = list;
		this.list2 = list2;
	}

	@Override
	protected ArrayList<String> doInBackground(String... arg0) {
		// Only the special-approval images are uploaded here; evidence and confirmation slips
		// follow through isUploadPic.
		ArrayList<String> listBack_UrlPic = null;

		if (!isCancel) {
			try {

				HashMap<String, String> amap = new HashMap<String, String>();

				amap.put("city", mApp.getUserInfo_Xfb().city);
				amap.put("agentid", mApp.getUserInfo_Xfb().userid);
				
				// 上传到图片服务器，返回图片的url列表
				listBack_UrlPic = HttpApi.uploadFiles(amap, list2, false);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return listBack_UrlPic;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
		mProcessDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				cancel(true);
			}
		});
	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {
		super.onPostExecute(result);

		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}

		// Stops the chain when the task was cancelled or the screen is closing, so nothing is
		// saved.
		if (isCancel || isFinishing()) {
			return;
		}

		// Clears the approval buffer before it is rebuilt from this result.
		if (urlsTepiBuilder==null) {
			urlsTepiBuilder=new StringBuffer();
		}else{
			// 删除出整个list
			urlsTepiBuilder.delete(0, urlsTepiBuilder.toString().length());
		}

		// 处理图片上传失败
		if (result != null && !result.equals("") && result.size() != 0) {
			boolean isAllsuccess = true;
			for (int i = 0; i < result.size(); i++) {
				if(!result.get(i).startsWith("http://")){
					isAllsuccess = false;
				}
			}
			// 图片全部上传成功
			if(isAllsuccess){
				// Merges server urls and new results in list order, by the same rule as
				// UploadTask, into urlsTepiBuilder.
				StringBuffer temp = new StringBuffer();
				int index = 0;// resultlist游标
				int size = 0 ;
				size = tepiimaglist.size();
				
				for (int i = 0; i < size; i++) {
					String imgUrl = null;
					ImageInfo info;
					info = tepiimaglist.get(i);
					if (info.imagePath.startsWith("http://")) {
						// 不是本地图片，拿到原来的上传路径
						imgUrl = info.imagePath;
					} else {
						if (index < result.size()) {
							imgUrl = result.get(index++);
						}
					}
					if (i == (size - 1)) {
						temp.append(imgUrl);
					} else {
						temp.append(imgUrl + "|");
					}
				}
				urlsTepiBuilder.append(temp);
				
				// Continues the save chain: evidence and confirmation slips are uploaded next,
				// then the record is saved.
				isUploadPic(isTrue, list);
			}else{
				toast("图片上传失败");
			}
		} else {
			mProcessDialog.dismiss();
			imagePath = "";
			Utils.toast(mContext, "上传图片失败");

		}
	}

	@Override
	protected void onCancelled() {
		// Marks the task cancelled so its result is ignored.
		super.onCancelled();
		cancel(true);
		isCancel = true;
	}

}
}
