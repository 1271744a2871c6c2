/*
 * Lets the user write a reminder for a customer handed over in the intent, pick one of six
 * reminder types, choose a date and time on five wheel pickers, and send it to the server.
 * onCreate runs initData, initView, registerListener and setData in that order; setData needs the
 * dateFormat that initView creates. The chosen type lives in currentBtn and the chosen time lives
 * only as text in tv_tixing_time, in the "yyyy年MM月dd日 HH:mm" pattern. Both the picker dialog and
 * the save task parse that text back. Saving runs SaveDetailAsy, which posts the reminder and, on
 * a success code, stores a summary RemindInfo in the local database and closes the screen.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.RemindInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.widget.wheel.OnWheelChangedListener;
import solrinor.app.xfb.widget.wheel.OnWheelScrollListener;
import solrinor.app.xfb.widget.wheel.WheelView;
import solrinor.app.xfb.widget.wheel.adapter.NumericWheelAdapter;

/**
 * 提醒页面  添加提醒
 */
public class CloudCustomerTixingActivity extends BaseActivity {
	// 时间选择器
	private static int START_YEAR = 1990, END_YEAR = 2100;
	private LinearLayout ll_header_right;
	private RelativeLayout rl_cloud_tixing_time;// 时间
	private TextView tv_tixing_time,// 显示当前时间
			tv_cloud_tixing_msg_num;// 输入字数

	private EditText et_cloud_tixing;// 提醒内容

	private Button btn_cloud_tixing_callin,// 来电回访
			btn_cloud_tixing_ziliao,// 资料准备
			btn_cloud_tixing_cuikuan,// 催款
			btn_cloud_tixing_hetong,// 合同
			btn_cloud_tixing_other,// 其他
			btn_cloud_tixing_yuecustomer;// 约看客户

	/**
	 * Customer read from the intent extra "info"; its contactid, realname and require_projname are
	 * read when saving and building the stored summary.
	 */
	private MyCustomerInfo info;// 上个页面的实体
	private int statusbarHeight = 0;
	/**
	 * Holds the label text of the last clicked type button, not its id; it is sent as the "status"
	 * parameter, and while it is empty isValid refuses to save.
	 */
	private String currentBtn = ""; // 点击后代表选中的状态
	/**
	 * Filled by isValid with the raw text of the content field, then handed to SaveDetailAsy.
	 */
	private String tixing = null; // 获得提醒内容空判断
	
	/**
	 * These five wheels are created again on every showDialog call; the listeners below read all
	 * five, so they only work once the dialog has set them all up.
	 */
	WheelView wheel_year = null;
	WheelView wheel_month = null;
	WheelView wheel_day = null;
	WheelView wheel_hour = null;
	WheelView wheel_minute = null;
	/**
	 * Holds the progress dialog shown by SaveDetailAsy; the time picker uses its own local
	 * variable of the same name, so this field never refers to the picker.
	 */
	private Dialog dialog;

	PopupWindow popupWindow = null;
	String parten = "00";
	/**
	 * The "00" pattern pads picker values to two digits, e.g. 7 becomes "07", so the built text
	 * matches the MM, dd, HH and mm fields that dateFormat parses.
	 */
	DecimalFormat decimal = new DecimalFormat(parten);

	String getCurrentTime;
	String getCalSelectDate;
	/**
	 * Month numbers are stored as strings and looked up with String.valueOf(month); February is in
	 * neither list, so it alone goes through the leap-year check.
	 */
	String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	String[] months_little = { "4", "6", "9", "11" };

	final List<String> list_big = Arrays.asList(months_big); // 大月份
	final List<String> list_little = Arrays.asList(months_little); // 小月份
	TextView tv_set_time_pop = null; // 弹出框
	float density = 1f;
	/**
	 * Display pattern, created in initView and shared by setData, showDialog and the save task;
	 * sdf below is the pattern the time is converted to before it is sent.
	 */
	private SimpleDateFormat dateFormat = null;// 有天数
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 有天数
	private DB db = null;
	private RemindInfo remindInfo = null;// 提醒的实体类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_cloud_customer_tixing, 1);
		setTitle("返回", "添加提醒", "保存");
		initData();
		// initView must run before setData because it creates dateFormat, which setData uses to
		// format the current time.
		initView();
		registerListener();
		// The layout resizes when the keyboard opens, and the keyboard stays hidden when the
		// screen is entered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//进来进行赋值
		setData(info);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		try{
			// If the cast throws, the user sees a toast and finish() is called; the return only
			// leaves initData, so onCreate still goes on through initView and the other steps.
			info = (MyCustomerInfo) getIntent().getSerializableExtra("info");
		}catch (Exception e) {
			e.printStackTrace();
			toast("请求失败请重试！");
			finish();
			return;
		}
		density = getResources().getDisplayMetrics().density;
		// Local database handle, used only after a successful save to store the reminder.
		db = mApp.getDb_Xfb();
	}
	/**
	 * 初始化默认数据
	 * @param info
	 */
	private void setData(MyCustomerInfo info) {
		// The counter starts at "0/100", and chageBtnState(-1) clears every type button without
		// touching currentBtn, so no type counts as chosen yet.
		tv_cloud_tixing_msg_num.setText("0/100");
		chageBtnState(-1);//切换类型选择状态  -1全部未选中
		// The default time is the current moment in the display pattern, which gives showDialog a
		// parseable starting value.
		tv_tixing_time.setText(StringUtils.getCurrentFormatTime(dateFormat, new Date()));
	}

	/**
	 * 注册监听事件
	 */
	private void registerListener() {
		ll_header_right.setOnClickListener(this);// 保存按钮
		btn_cloud_tixing_callin.setOnClickListener(this);// 来电回访
		btn_cloud_tixing_ziliao.setOnClickListener(this);// 资料准备
		btn_cloud_tixing_cuikuan.setOnClickListener(this);// 催款
		btn_cloud_tixing_hetong.setOnClickListener(this);// 合同
		btn_cloud_tixing_yuecustomer.setOnClickListener(this);// 约看客户
		btn_cloud_tixing_other.setOnClickListener(this);// 其他

		rl_cloud_tixing_time.setOnClickListener(this);// 点击显示时间
		// 输入字数监听
		et_cloud_tixing.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter counts the trimmed text, so leading and trailing spaces are left
				// out; for example "  abc " shows "3/100".
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					tv_cloud_tixing_msg_num.setText(s.toString().trim().length() + "/100");
				} else {
					tv_cloud_tixing_msg_num.setText("0/100");
				}
			}
		});
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		et_cloud_tixing = (EditText) findViewById(R.id.et_cloud_tixing);
		tv_tixing_time = (TextView) findViewById(R.id.tv_tixing_time_1);
		tv_tixing_time.setTextColor(mContext.getResources().getColor(R.color.six_three));
		tv_cloud_tixing_msg_num = (TextView) findViewById(R.id.tv_cloud_tixing_msg_num);
		btn_cloud_tixing_callin = (Button) findViewById(R.id.btn_cloud_tixing_callin);
		btn_cloud_tixing_ziliao = (Button) findViewById(R.id.btn_cloud_tixing_ziliao);
		btn_cloud_tixing_cuikuan = (Button) findViewById(R.id.btn_cloud_tixing_cuikuan);
		btn_cloud_tixing_hetong = (Button) findViewById(R.id.btn_cloud_tixing_hetong);
		btn_cloud_tixing_yuecustomer = (Button) findViewById(R.id.btn_cloud_tixing_yuecustomer);
		btn_cloud_tixing_other = (Button) findViewById(R.id.btn_cloud_tixing_other);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		rl_cloud_tixing_time = (RelativeLayout) findViewById(R.id.rl_cloud_tixing_time);
		dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	}

	@Override
	public void onClick(View v) {
		// The save and time cases break and still reach super.onClick; the six type-button cases
		// return before it.
		switch (v.getId()) {
		case R.id.ll_header_right:// 保存提醒
			if (isValid()) {
				// The content read by isValid is copied into the task, and the task posts it to
				// the "256.aspx" endpoint.
				new SaveDetailAsy(tixing).execute("256.aspx");
			}
			break;
		case R.id.rl_cloud_tixing_time:// 时间选择器
			showDialog();
			break;
		case R.id.btn_cloud_tixing_other:// 其他
		case R.id.btn_cloud_tixing_yuecustomer:// 约看客户
		case R.id.btn_cloud_tixing_hetong:// 合同
		case R.id.btn_cloud_tixing_cuikuan:// 催款
		case R.id.btn_cloud_tixing_ziliao:// 资料准备
		case R.id.btn_cloud_tixing_callin:// 来电回访
			chageBtnState(v.getId());
			return;
		}
		super.onClick(v);
	}
	/**
	 * 切换点击提醒类型的状态
	 */
	private void chageBtnState(int selectid) {
		// -1 means reset only; for any other id the button's label becomes currentBtn.
		if(selectid!=-1){
			Button view = (Button) findViewById(selectid);  
			currentBtn = view.getText().toString();
		}
		// Each case gives exactly one button the selected background and white text, and puts the
		// other five back to the normal background and gray text; the default case, which -1
		// reaches, resets all six.
		switch (selectid) {
		case R.id.btn_cloud_tixing_yuecustomer:// 约看客户
			btn_cloud_tixing_yuecustomer.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
			btn_cloud_tixing_yuecustomer.setTextColor(getResources().getColor(R.color.white));
			btn_cloud_tixing_other.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_other.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_hetong.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_hetong.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_cuikuan.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_cuikuan.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_ziliao.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_ziliao.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_callin.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_callin.setTextColor(getResources().getColor(R.color.gray_text));
			break;
		case R.id.btn_cloud_tixing_other:// 其他
			btn_cloud_tixing_yuecustomer.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_yuecustomer.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_other.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
			btn_cloud_tixing_other.setTextColor(getResources().getColor(R.color.white));
			btn_cloud_tixing_hetong.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_hetong.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_cuikuan.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_cuikuan.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_ziliao.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_ziliao.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_callin.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_callin.setTextColor(getResources().getColor(R.color.gray_text));
			break;
		case R.id.btn_cloud_tixing_hetong:// 合同
			btn_cloud_tixing_yuecustomer.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_yuecustomer.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_other.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_other.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_hetong.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
			btn_cloud_tixing_hetong.setTextColor(getResources().getColor(R.color.white));
			btn_cloud_tixing_cuikuan.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_cuikuan.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_ziliao.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_ziliao.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_callin.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_callin.setTextColor(getResources().getColor(R.color.gray_text));
			break;
		case R.id.btn_cloud_tixing_cuikuan:// 催款
			btn_cloud_tixing_yuecustomer.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_yuecustomer.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_other.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_other.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_hetong.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_hetong.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_cuikuan.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
			btn_cloud_tixing_cuikuan.setTextColor(getResources().getColor(R.color.white));
			btn_cloud_tixing_ziliao.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_ziliao.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_callin.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_callin.setTextColor(getResources().getColor(R.color.gray_text));
			break;
		case R.id.btn_cloud_tixing_ziliao:// 资料准备
			btn_cloud_tixing_yuecustomer.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_yuecustomer.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_other.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_other.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_hetong.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_hetong.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_cuikuan.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_cuikuan.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_ziliao.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
			btn_cloud_tixing_ziliao.setTextColor(getResources().getColor(R.color.white));
			btn_cloud_tixing_callin.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_callin.setTextColor(getResources().getColor(R.color.gray_text));
			break;
		case R.id.btn_cloud_tixing_callin:// 来电回访
			btn_cloud_tixing_yuecustomer.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_yuecustomer.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_other.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_other.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_hetong.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_hetong.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_cuikuan.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_cuikuan.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_ziliao.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_ziliao.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_callin.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
			btn_cloud_tixing_callin.setTextColor(getResources().getColor(R.color.white));
			break;
		default :
			btn_cloud_tixing_yuecustomer.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_yuecustomer.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_other.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_other.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_hetong.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_hetong.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_cuikuan.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_cuikuan.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_ziliao.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_ziliao.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_tixing_callin.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_tixing_callin.setTextColor(getResources().getColor(R.color.gray_text));
			break;
		}
	}
	/**
	 * 判断非空
	 * @return
	 */
	private boolean isValid() {
		// Content is checked before type, and only the first missing item gets a toast; the result
		// is true only when both are present.
		boolean valid = false;
		tixing = et_cloud_tixing.getText().toString();
		if (StringUtils.isNullOrEmpty(tixing)) {
			toast("请输入提醒内容！");
		} else if (StringUtils.isNullOrEmpty(currentBtn)) {
			toast("请选择提醒类型！");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 得到状态栏的高度
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The top of the visible display frame is taken as the status bar height, with 48 used
		// when that top is 0.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusbarHeight = frame.top;
		if (statusbarHeight == 0) {
			statusbarHeight = 48;
		}
	}

	@Override
	protected void onDestroy() { // 移除dialog显示
		super.onDestroy();
		// Closes a progress dialog that is still showing, so it does not outlive the activity's
		// window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 显示时间对话框
	 */
	private void showDialog() {
		// The picker starts from whatever text is now in tv_tixing_time, so reopening it shows the
		// last confirmed time.
		Utils.hideSoftKeyBoard(this); // 打开弹出框，隐藏输入法键盘
		// A new dialog and layout are built on each call; this local variable hides the field that
		// holds the progress dialog.
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		View popView = LayoutInflater.from(mContext).inflate(R.layout.xfb_calendar_type_picker, null);
		tv_set_time_pop = (TextView) popView.findViewById(R.id.tv_set_time_pop);
		TextView tv_title = (TextView) popView.findViewById(R.id.tv_title);
		tv_title.setTextSize(14);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		String time = tv_tixing_time.getText().toString();
		tv_set_time_pop.setText(time);
		tv_set_time_pop.setTextSize(14);
		// 时间选择器
		Calendar cal = Calendar.getInstance();
		// If the text can't be parsed and null comes back, the picker falls back to the current
		// moment.
		Date date = StringUtils.getStringToDate(dateFormat, time);
		if (date != null) {
			cal.setTime(date);
		} else {
			cal.setTime(new Date()); // 到此时间
		}
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, the same as the month wheel's index, so it is passed to
		// setCurrentItem as is and item 0 shows 1.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		wheel_year = (WheelView) popView.findViewById(R.id.wheel_year);
		wheel_year.setViewAdapter(new NumericWheelAdapter(mContext, START_YEAR, END_YEAR));
		wheel_year.setCyclic(true);
		// The year wheel index is the year minus START_YEAR; for example 1995 gives index 5.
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
		// 判断各月份的天数
		if (list_big.contains(String.valueOf(month + 1))) {
			wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29));
			else
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28));
		}
		// Day d is item d-1, because the day adapter starts at 1.
		wheel_day.setCurrentItem(day - 1);
		// Each wheel's current item is set before its listeners are added, so setting up the
		// dialog never calls updatePopText while later wheels are still unassigned.
		wheel_day.addChangingListener(changedListener);
		wheel_day.addScrollingListener(scrolledListener);
		wheel_hour = (WheelView) popView.findViewById(R.id.wheel_hour);
		wheel_hour.setViewAdapter(new NumericWheelAdapter(mContext, 0, 23));
		wheel_hour.setCyclic(true);
		wheel_hour.setCurrentItem(hour);
		wheel_hour.addChangingListener(changedListener);
		wheel_hour.addScrollingListener(scrolledListener);

		wheel_minute = (WheelView) popView.findViewById(R.id.wheel_minute);
		// Minutes are shown with "%02d", so the wheel labels read 00 to 59.
		wheel_minute.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59, "%02d"));
		wheel_minute.setCyclic(true);
		wheel_minute.setCurrentItem(minute);
		wheel_minute.addChangingListener(changedListener);
		wheel_minute.addScrollingListener(scrolledListener);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK writes the wheel values back in the display pattern, e.g. hour 9 and minute 5
				// become "09:05"; the save task later converts this same text.
				tv_tixing_time.setText(wheel_year.getCurrentItem() + START_YEAR + "年" + decimal.format(wheel_month.getCurrentItem() + 1) + "月"
						+ decimal.format(wheel_day.getCurrentItem() + 1) + "日 " + decimal.format(wheel_hour.getCurrentItem()) + ":"
						+ decimal.format(wheel_minute.getCurrentItem()));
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
		WindowManager.LayoutParams lp;
		Window dialogWindow = dialog.getWindow();
		lp = dialogWindow.getAttributes();
		// The dialog width is 300 dp turned into pixels; for example a density of 2 gives 600 px.
		lp.width = (int) (300 * density);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	///////获取相应的时间////////////
	// 有天数
	OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// newValue is a wheel index; adding START_YEAR turns it into the year.
			int year_num = newValue + START_YEAR;
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (list_big.contains(String.valueOf(wheel_month.getCurrentItem() + 1))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31));
			} else if (list_little.contains(String.valueOf(wheel_month.getCurrentItem() + 1))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30));
			} else {
				if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
					wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29));
				else
					wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28));
			}
			updatePopText(wheel);
		}
	};

	/**
	 * Changing the month picks 31, 30, or the leap-year February length from the year wheel's
	 * current year, then refreshes the preview.
	 */
	OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			int month_num = newValue + 1;
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (list_big.contains(String.valueOf(month_num))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31));
			} else if (list_little.contains(String.valueOf(month_num))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30));
			} else {
				if (((wheel_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wheel_year.getCurrentItem() + START_YEAR) % 100 != 0)
						|| (wheel_year.getCurrentItem() + START_YEAR) % 400 == 0)
					wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29));
				else
					wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28));
			}
			updatePopText(wheel);
		}
	};

	/**
	 * Refreshes the preview once a scroll stops; the changing listeners also refresh it while
	 * values change.
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			updatePopText(wheel);
		};
	};
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updatePopText(wheel);
		}
	};


	/**
	 * 弹出框得到的时间
	 * @param wheel
	 */
	private void updatePopText(WheelView wheel) {
		// 年月日时分
		tv_set_time_pop.setText(wheel_year.getCurrentItem() + START_YEAR + "年" + decimal.format(wheel_month.getCurrentItem() + 1) + "月"
				+ decimal.format(wheel_day.getCurrentItem() + 1) + "日 " + decimal.format(wheel_hour.getCurrentItem()) + ":"
				+ decimal.format(wheel_minute.getCurrentItem()));
		// The preview above is rebuilt from all five wheels, not just the one that moved, in the
		// same pattern the OK button writes back.
		tv_set_time_pop.setTextSize(14);
		// 刷新视窗
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.update();
		}
	}
	
	
	//保存
	class SaveDetailAsy extends AsyncTask<String, Void, QueryScoreResult> {
		/**
		 * Set in onCancelled; doInBackground checks it before building the request and returns
		 * null if it is set.
		 */
		private boolean isCancel;
		private String tixing;
		public SaveDetailAsy(String tixing){
			this.tixing = tixing;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null) {
				dialog.dismiss();
			}
			cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing this dialog cancels the task through the listener below; when
			// onPostExecute dismisses it, the task has already finished, so that cancel call has
			// no effect.
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					SaveDetailAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected QueryScoreResult doInBackground(String... params) {
			QueryScoreResult queryScoreResult = null;
			// Returning null here without an endpoint leads onPostExecute to the network-error
			// toast.
			if (params == null || params[0] == null) {
				return null;
			}
			if (isCancel) {
				return null;
			}
			try {
				// One RemindInfo is kept on the activity and reused if saving runs again.
				if(remindInfo==null){
					remindInfo = new RemindInfo();
				}
				// Converts the display text with dateFormat into the sdf pattern "yyyy-MM-dd
				// HH:mm"; the same converted value goes both into remindInfo and into the request.
				String time = StringUtils.getStringFormatString(dateFormat, sdf, tv_tixing_time.getText().toString().trim());
				remindInfo.msgtime = time;
				remindInfo.content = tixing;
				HashMap<String, String> params1 = new HashMap<String, String>();
				// The request carries the user id, the customer's contactid, the type label, the
				// content and the converted time.
				params1.put("userid", mApp.getUserInfo_Xfb().userid);//（经纪人id）
				params1.put("contactid",info.contactid);//（客户id）
				params1.put("status", currentBtn);//（提醒类型）
				params1.put("content", tixing);//（提醒内容）
				params1.put("alerttime", time);//（提醒时间）
				// Any exception while parsing or requesting is caught and the result set to null,
				// which the user sees as the network-error toast.
				queryScoreResult = HttpApi.getBeanByPullXml(params[0],params1, QueryScoreResult.class);
			} catch (Exception e) {
				e.printStackTrace();
				queryScoreResult = null;
			}
			return queryScoreResult;
		}

		@Override
		protected void onPostExecute(QueryScoreResult result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if (result != null) {
				// The string "14400" counts as success; any other code shows the server's message
				// instead.
				if (result.result.equals("14400")) {
					Utils.toast(mContext, "添加提醒成功！", true);
					try {
						String name = info.realname;
						if(StringUtils.isNullOrEmpty(name)){
							name = "";
						}
						// Content longer than 20 characters is cut to its first 20 plus "......",
						// so a 25-character note keeps 20 characters; the summary then adds the
						// project name and the customer name, or "" when the name is empty.
						String temp_str = remindInfo.content;
						if(temp_str!=null&&temp_str.length()>20){
							temp_str = temp_str.substring(0, 20)+"......";
						}
						String content = info.require_projname + "的客户"+name+"有一条待办事项：" + temp_str+"，点击查看更多";
						remindInfo.content=content;
						remindInfo.userid=mApp.getUserInfo_Xfb().userid;
						remindInfo.contactid=info.contactid;
						remindInfo.sid=result.sid;
						
						// The reminder is stored under the class's simple name, "RemindInfo",
						// together with the sid from the server.
						db.add(remindInfo, remindInfo.getClass().getSimpleName());
						UtilsLog.i("bai", remindInfo.msgtime+"====添加提醒====="+remindInfo.content);
						// The screen closes only when the local store succeeds; if it throws, the
						// error is printed and the screen stays open even though the server
						// accepted the reminder.
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Utils.toast(mContext, result.message, true);
				}
			}else{
				// A null result covers a missing endpoint, cancellation and any caught exception,
				// and each of these gets this same network message.
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}
}
