package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import solrinor.app.xfb.entity.AnCahangInfo;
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

public class CloudCustomerGenJinActivity extends BaseActivity {
	/** 当前跟进进行到哪一步，主要用于上传图片 */
	enum CurrentState {
		/**
		 * NOT carries null for both tag and status text, so callers must check for it before using
		 * either value.
		 */
		NOT(null, null), //
		CHANGGUI("0", "常规跟进"), //
		DAOFANG("2", "到访"), //
		RENGOU("4","认购"), //
		TUIRENGOU("8","退认购"), //
		/**
		 * QIANYUE and CHENGJIAO share tag "5", so the tag alone cannot tell these two states
		 * apart; compare the enum constants instead.
		 */
		QIANYUE("5", "签约"), //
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

	/** 某一个状态，可以上传多少张图片 */
	private static HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();
	private static HashMap<CurrentState, String> pic_tip_map = new HashMap<CurrentState, String>();
	private static HashMap<CurrentState, String> pic_title_map = new HashMap<CurrentState, String>();
	private static int START_YEAR = 1990;
	private MyCustomerInfo info;
	{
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

	private PopWindow mPopWindow = null;// 话筒

	private PopWindow_5s mPopWindow_5s = null;

	private ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();

	/** 最多上传7张图片 */
	private int MAX_PIC_NUM = 7;
	/**
	 * Every pic_map limit must be no larger than MAX_PIC_NUM (7), because these arrays are sized
	 * by it.
	 */
	private RemoteImageView imagPicArr[] = new RemoteImageView[MAX_PIC_NUM];
	private ImageView imagDelArr[] = new ImageView[MAX_PIC_NUM];

	RelativeLayout.LayoutParams layoutParams = null;

	/**对到访、签约、已成交的跟进集合  */
	private String []genjin_arr = null;
	private CloudGenjinInfo rengouGenjin = null;
    private GetRenGouInfoAsy rengouAsy = null;
    private SaveDetailAsy saveAsy = null;
    private AlertDialog.Builder alertDialog = null;
	private final String OTHERSTR = "其他";
	private final String CANLE = "取消";
	
	/** 楼盘 - 栋座 */
	private ArrayList<ProjnameList> donglist = new ArrayList<ProjnameList>() ;
	private String[] dongarray = null;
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
	private String fanghao = null;
	
	private String[]arr = new String[2];//和滚轮在一起的  价格
	
	private DecimalFormat df = new DecimalFormat("0.00");// 格式化小数,保留小数2位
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
	String parten = "00";
	/**
	 * The "00" pattern pads wheel values to two digits, for example 5 becomes "05".
	 */
	DecimalFormat decimal = new DecimalFormat(parten);
	
	// 判断月份所有天数
	String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	String[] months_little = { "4", "6", "9", "11" };
	final List<String> list_big = Arrays.asList(months_big);
	final List<String> list_little = Arrays.asList(months_little);
	float density = 1.0f;
	
	private LinearLayout ll_quekedan = null;
	private RemoteImageView[] imagquePicArr = new RemoteImageView[5];
	private ImageView[] imagqueDelArr = new ImageView[5];
	private ArrayList<ImageInfo> queimaglist = new ArrayList<ImageInfo>();
	private StringBuffer urlsQuekeBuilder = new StringBuffer();
	
	private RelativeLayout rl_rengou_price = null;
	private RelativeLayout rl_qianyue_time = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
	
	private ScrollView sv_body = null;
	
	private RemoteImageView[] imagtepiArr = new RemoteImageView[5];
	private ImageView[] imagtepiDelArr = new ImageView[5];
	private ArrayList<ImageInfo> tepiimaglist = new ArrayList<ImageInfo>();
	private StringBuffer urlsTepiBuilder = new StringBuffer();
	private String checktime = null;
	private List<AnCahangInfo> persionlist = new ArrayList<AnCahangInfo>();
	private String[] choose_anchang = null;
	/**
	 * -1 is outside every list index, so it marks that nothing has been picked yet.
	 */
	private int anchang_pos = -1;
	private static HashMap<String, Integer> fufeiMap = new HashMap<String, Integer>();
	
	{
		fufeiMap.put("会员付费", 0);
		fufeiMap.put("企业付费", 1);
		fufeiMap.put("会员+企业", 2);
	}

	private String CHOOSE_TYPE1 = "1室";
	private String CHOOSE_TYPE2 = "1厅";
	private String CHOOSE_TYPE3 = "1卫";
	private String CHOOSE_TYPE4 = "1厨";
	private String CHOOSE_1 = "室";
	private String CHOOSE_2 = "厅";
	private String CHOOSE_3 = "卫";
	private String CHOOSE_4 = "厨";
	private VoiceDecoder voiceDecoder;
	
	Timer mTimer;
	boolean isStartVoice = false;
	private int timerMessageWhat = 0;
	private int voiceCountdown = 0;
	/**
	 * Each message shows one frame of the playback icon. timerMessageWhat stores the next frame in
	 * the cycle 0, 1, 2, 0. arg1 holds the remaining count and obj must be the ImageView. When the
	 * count reaches 0, the timer is cancelled and nulled, playback stops, and the icon is left on
	 * the yuyind03 frame.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			voiceCountdown = Integer.valueOf(msg.arg1);
			ImageView v = (ImageView)msg.obj;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The data and views are initialised before the listeners are registered, and setData runs
		// last, once all of them exist.
		setView(R.layout.xfb_cloud_customer_genjin, 1);
		setTitle("返回", "订单跟进", "保存");
		initData();
		initView();
		registerListener();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setData(info);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 语音发送失败
				Utils.toast(mContext, "语音发送失败，请稍后重试！");
				break;
			case 10000:
				// obj holds the remaining talk time in seconds as a string. "5" opens the
				// countdown popup, "0" closes both popups, and any other value only updates the
				// text.
				String itouch = (String) msg.obj;
				if ("5".equals(itouch)) {
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					// Despite its name, y holds the display width. With a width of 1080, the
					// offset is 540 - 54 = 486.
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
			case 10001:
				String obj = (String) msg.obj;
				PopWindow.changVoice(0);
				PopWindow.animationDrawable.start();
				break;
			case 10005:
				sendvoice();
				break;
			}
		}
	};

	OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The wheel index counts from START_YEAR, so index 10 means 2000. The month wheel is
			// read here because February's length depends on both wheels.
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

	OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Month indexes start at 0, so index 1 is February. The year wheel is read here for
			// the leap-year check.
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

	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			updatePopText(wheel);
		}
	};

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updatePopText(wheel);
		}
	};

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
}
