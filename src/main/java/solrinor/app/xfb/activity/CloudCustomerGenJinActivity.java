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

public class CloudCustomerGenJinActivity extends BaseActivity {
	// 跟进页面所处的状态：状态标记和显示文字
	enum CurrentState {
		/**
		 * Tags are not in declaration order (0, 2, 4, 8, 5), and QIANYUE and CHENGJIAO both carry
		 * "5", so a tag alone cannot tell those two apart. Any reverse lookup by tag has to settle
		 * that some other way. NOT has neither a tag nor display text.
		 */
		NOT(null,null), CHANGGUI("0","常规跟进"), DAOFANG("2","到访"), RENGOU("4","认购"), TUIRENGOU("8","退认购"), QIANYUE("5","签约"), CHENGJIAO("5","成交");
		private String tag;
		private String statutStr;

		/**
		 * The first argument is the status tag and the second is the text shown for it. Both are
		 * null only for NOT.
		 */
		private CurrentState(String statuts, String statutStr) {
			this.tag = statuts;
			this.statutStr = statutStr;
		}

		/**
		 * Returns null for NOT, so callers that send or compare the tag must handle that case.
		 */
		public String getTag() {
			return tag;
		}

		/**
		 * Returns null for NOT.
		 */
		public String getStatutStr() {
			return statutStr;
		}
	}
	public static final int                    C_SEND_FAIL                = 1;
	public static final int                    DONGHUA                    = 10000;
	public static final int                    SHENGYIN                   = 10001;
	public static final int                    AUTOSEND                   = 10005;
	public static String                       LOCATION_X                 = "0.0";                                 // 当前用户的经度
	/**
	 * Static and mutable, so every instance of this activity reads and writes the same value. It
	 * is held as a string and starts at "0.0" until something assigns it.
	 */
	public static String                       LOCATION_Y                 = "0.0";
	/**
	 * These three maps are static, so they are shared across instances and keyed by enum identity.
	 * A state with no entry makes get return null, which fails on unboxing when read into an int.
	 */
	private static HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();
	private static HashMap<CurrentState, String> pic_tip_map = new HashMap<CurrentState, String>();
	private static HashMap<CurrentState, String> pic_title_map = new HashMap<CurrentState, String>();
	/**
	 * Year bounds 1990 and 2100. If both ends are included, that gives 111 selectable years.
	 */
	private static int START_YEAR = 1990;
	private static int END_YEAR = 2100;
	/**
	 * Static, so entries put here persist across instances of the activity.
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
	private GenjintagInfo selPage;
	private String genjin = null;
	private ScrollView sv_body;
	private Button btn_cloud_genjin_renchou, btn_cloud_genjin_qianyue, btn_cloud_genjin_comein, btn_video_submit;
	private LinearLayout.LayoutParams params;
	private int screenW;
	private List<GenjintagInfo> taglist;                                         // 选择框的条目
	private int state;                                                           // 判断整个跟进所处的阶段
	private MyCustomerInfo info;                                                 // 跟进时，传递的参数
	private Display display = null;
	private Dfylinfo dfyInfo;
	private Dialog dialog;
	private String TAG = "dev";
	private String currentBtnTag = "";
	private String last_time;
	private String quekeStr;
	private String[] images;
	private String[] pay_method;
	private String[] choose_type1;
	private String[] choose_type2;
	private String[] choose_type3;
	private String[] choose_type4;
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
	private boolean issend = false;
	private boolean longTouch = false;
	private boolean isTouchBtn = false;
	private ImageView iv_chat_list_voice;
	private ProgressBar pb_chat_list_voice;
	int iTouch = 60;
	Timer mTimer;
	private Thread threadTouch;
	private UpdateTimeThreadTouch updateTimeThreadTouch;

	/**
	 * Starts true. Code that runs the touch thread has to clear it before relying on it.
	 */
	boolean closeThreadTouch = true;
	float Y1;
	float Y2;

	private PopWindow mPopWindow = null;
	private PopWindow_5s mPopWindow_5s = null;

	private VoiceEncoder voiceEncoder = null;

	private String cVoiceFilePath = null;
	private Bitmap bitmap;
	private String imagePath;
	private int viiceSize = 0;
	private int voiceTime = 0;

	private VoiceDecoder voiceDecoder;

	private Dialog mProcessDialog;
	private int width;

	private FilePostUpload filePostUpload = null;

	private String voiceNetPath = null;
	private TextView tv_chat_list_voice_time;

	private boolean isFail = false;
	float density;

	private int size = 1;
	/**
	 * One Options object serves the whole activity. Settings left on it by one decode carry over
	 * to the next unless they are reset.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options();
	private Error error = null;

	private ListGenjintagInfo genjinTag = null;
	StringBuffer urlsBuilder = new StringBuffer();
	private UploadTask uploadtask = null;
	private UploadTepiTask uploadTepiPic = null;
	/**
	 * The page starts in CHANGGUI rather than NOT. tempPage stays null until something assigns it.
	 */
	private CurrentState currentPage = CurrentState.CHANGGUI;
	private CurrentState tempPage = null;

	// 图片
	private ArrayList<ImageInfo> infos;
	private int MAX_PIC_NUM;
	private RemoteImageView[] imagPicArr;
	private ImageView[] imagDelArr;
	RelativeLayout.LayoutParams layoutParams;
	private String[] genjin_arr;
	private CloudGenjinInfo rengouGenjin;
	private GetRenGouInfoAsy rengouAsy;
	private SaveDetailAsy saveAsy;
	private AlertDialog.Builder alertDialog;
	/**
	 * Blank finals. Java requires every constructor to assign each of them exactly once, and the
	 * same applies to list_big and list_little.
	 */
	private final String OTHERSTR;
	private final String CANLE;

	// 楼栋、单元、楼层、房号
	private ArrayList<ProjnameList> donglist;
	private String[] dongarray;
	private String dongid;
	private String danyuan;
	private String danyuanStr;
	private String[] danyuanarray;
	private ArrayList<ProjnameList> loucenglist;
	private String[] loucengarray;
	private String louceng;
	private String[] fanghaoarray;
	private String fanghao;
	private String[] arr;
	private DecimalFormat df;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat dateFormat1;

	// 时间选择
	WheelView wheel_year;
	WheelView wheel_month;
	WheelView wheel_day;
	WheelView wheel_hour;
	WheelView wheel_minute;
	WheelView wheel_second;
	PopupWindow popupWindow;
	String parten;
	DecimalFormat decimal;
	String[] months_big;
	String[] months_little;
	/**
	 * The reference is final, but the list contents can still change.
	 */
	final List<String> list_big;
	final List<String> list_little;

	// 缺客单图片
	private LinearLayout ll_quekedan;
	private RemoteImageView[] imagquePicArr;
	private ImageView[] imagqueDelArr;
	private ArrayList<ImageInfo> queimaglist;
	private StringBuffer urlsQuekeBuilder;
	private RelativeLayout rl_rengou_price;
	private RelativeLayout rl_qianyue_time;
	private SimpleDateFormat sdf;

	// 特批证明图片
	private RemoteImageView[] imagtepiArr;
	private ImageView[] imagtepiDelArr;
	private ArrayList<ImageInfo> tepiimaglist;
	private StringBuffer urlsTepiBuilder;
	private String checktime;

	// 案场人员
	private List<AnCahangInfo> persionlist;
	private String[] choose_anchang;
	private int anchang_pos;
	private String CHOOSE_TYPE1;
	private String CHOOSE_TYPE2;
	private String CHOOSE_TYPE3;
	private String CHOOSE_TYPE4;
	private String CHOOSE_1;
	private String CHOOSE_2;
	private String CHOOSE_3;
	private String CHOOSE_4;
	boolean isStartVoice;
	private int a;
	private int b;
	private Handler mHandler;
	private Handler handler;
	
	OnWheelChangedListener wheelListener_year;
	OnWheelChangedListener wheelListener_month;
	OnWheelScrollListener scrolledListener;
	/**
	 * This is a boxed Integer, so it can be null. Unboxing it before it has been set throws
	 * NullPointerException.
	 */
	private Integer time ;
	private OnWheelChangedListener changedListener;
	private OnWheelChangedListener changedHuxingListener;
	OnWheelScrollListener scrolledHuxingListener;

}
