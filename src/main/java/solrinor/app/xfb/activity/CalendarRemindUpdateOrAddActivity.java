/*
 * Lets the user create or edit one calendar reminder and write it to the local store through
 * CalendarRemindInfoDbManager. initData picks the mode from the intent: a CalendarRemindInfo extra
 * means edit, and its absence means add, which may be linked to a Customer extra. A dialog of five
 * WheelViews sets the date and time shown in tv_date_time. Its listeners keep the day wheel's
 * range matched to the month and year and mirror each change into the dialog's own label. Template
 * buttons insert their label text at the cursor within MaxInputLength. The header save action
 * builds or updates the record from tv_date_time and the edit box, and delete removes it by
 * eventId.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import solrinor.app.xfb.entity.CalendarRemindInfo;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.manager.CalendarRemindInfoDbManager;
import solrinor.app.xfb.utils.CalendarUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.SolvivoDialog;
import solrinor.app.xfb.widget.wheel.OnWheelChangedListener;
import solrinor.app.xfb.widget.wheel.OnWheelScrollListener;
import solrinor.app.xfb.widget.wheel.WheelView;
import solrinor.app.xfb.widget.wheel.adapter.NumericWheelAdapter;

/**
 * Clicks on btn_set_time and btn_delete come through BaseActivity's onClick, which this class
 * overrides, and the header buttons arrive in handleHeaderEvent.
 */
public class CalendarRemindUpdateOrAddActivity extends BaseActivity {
	private TextView tv_date_time, tv_week_chinesedate;
	private Button btn_set_time, btn_interview, btn_telephone, btn_sign_contract, btn_look_house, btn_meet_customer,
			btn_delete;
	private EditText et_input_content;
	/**
	 * dateAndTime is a date part, a space and a time part. showDialog later re-reads this text
	 * from tv_date_time by splitting on space, '-' and ':', so any value put here must keep that
	 * shape or the parse there throws.
	 */
	String dateAndTime, getCurrentTime, getCalSelectDate;
	private TextView tv_input_content;

	TextView tv_set_time_pop = null;
	WheelView wheel_year = null;
	WheelView wheel_month = null;
	WheelView wheel_day = null;
	WheelView wheel_hour = null;
	WheelView wheel_minute = null;
	private boolean wheelScrolled = false;
	/**
	 * Built as year, 年, month, 月, day, 日 and handed to CalendarUtils.getChineseDate to set
	 * calStartDate. It is rebuilt both in initData and when the dialog's OK is pressed.
	 */
	String remindChineseDate;
	/**
	 * Character limit shared by the TextWatcher on et_input_content and by all five template
	 * buttons.
	 */
	private final int MaxInputLength = 500;
	private CalendarRemindInfoDbManager dcm;

	private CalendarRemindInfo infos;
	/**
	 * Starts as the moment the activity object is built. It only receives the reminder's day,
	 * which feeds the weekday label; wheel hours and minutes are never copied into it.
	 */
	private Calendar calStartDate = Calendar.getInstance();
	/**
	 * Year wheel item 0 is START_YEAR, so a year of 2024 sits at item 34, and the OK button adds
	 * START_YEAR back.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	String parten = "00";
	/**
	 * Pads numbers to two digits, so 5 formats as "05" and 12 as "12". This keeps the time text in
	 * the shape showDialog splits.
	 */
	DecimalFormat decimal = new DecimalFormat(parten);
	String[] months_big = new String[] { "1", "3", "5", "7", "8", "10", "12" };
	/**
	 * Month numbers are stored as strings and matched with String.valueOf(month). February is in
	 * neither list, so it falls through to the leap-year test.
	 */
	String[] months_little = new String[] { "4", "6", "9", "11" };

	final List<String> list_big = Arrays.asList(months_big);
	final List<String> list_little = Arrays.asList(months_little);
	public final int ADD = 1;
	public final int UPDATE = 2;
	public final int CUSTOMER = 3;
	private Customer customer;
	/**
	 * Starts as ADD. initData switches it to UPDATE only when an existing reminder arrives in the
	 * intent, and handleHeaderEvent branches on it.
	 */
	private int flag = ADD;
	PopupWindow popupWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_update_add_calender_remder, 1);
		setTitle("返回", "新建提醒", "保存");
		// The views must be looked up before registerListener and initData run, because both
		// dereference these fields straight away.
		initview();
		registerListener();
		initData();
	}

	/**
	 * Screen density set in initData. showDialog multiplies it by 300 to get the dialog width in
	 * pixels, so at density 2.0 the width is 600.
	 */
	float density = 1.0f;

	/**
	 * 编辑时返回的数据，新增时返回的数据
	 */
	private void initData() {
		// Only the add branch uses this, to take the current time of day.
		Date date = new Date();
		density = getResources().getDisplayMetrics().density;
		dcm = new CalendarRemindInfoDbManager(mContext);
		// A serialized reminder extra puts the screen in edit mode. A customer extra only matters
		// in add mode, where it links the new reminder to that customer.
		infos = (CalendarRemindInfo) getIntent().getSerializableExtra("calendarRemindInfo");
		customer = (Customer) getIntent().getSerializableExtra("customer");
		if (infos != null) {
			Analytics.showPageView("新房帮app-2.6.1-日程提醒-编辑日程页");
			flag = UPDATE;
			setTitle("返回", "编辑", "保存");
			et_input_content.setText(infos.content);
			btn_delete.setVisibility(View.VISIBLE);
			// beginDate is split on the space, so its date part must be '-' separated with three
			// fields. remindChineseDate then reuses the same three fields in order.
			getCalSelectDate = infos.beginDate.split(" ")[0];
			dateAndTime = infos.beginDate;
			remindChineseDate = new StringBuilder().append(getCalSelectDate.split("-")[0]).append("年")
					.append(getCalSelectDate.split("-")[1]).append("月").append(getCalSelectDate.split("-")[2])
					.append("日").toString();
			if (infos.customerName != null) {
				// The prefix is four characters plus two spaces, six in all, so both spans start
				// at index 6 and cover only the customer name, colouring it and enlarging it by
				// 1.1.
				SpannableString sp = new SpannableString("预约客户  " + infos.customerName);
				sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.calendar_nongli_textcolor)), 6,
						6 + infos.customerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new RelativeSizeSpan(1.1f), 6, 6 + infos.customerName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_input_content.setVisibility(View.VISIBLE);
				tv_input_content.setText(sp);
			}
			// The title replaces the content set a few lines above, so the edit box finally shows
			// the title. The cursor is then moved to the end of that text.
			et_input_content.setText(infos.title);
			CharSequence text = et_input_content.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		} else {
			Analytics.showPageView("新房帮app-2.6.1-日程提醒-添加日程页");
			flag = ADD;
			setTitle("返回", "新建提醒", "保存");
			btn_delete.setVisibility(View.GONE);
			getCurrentTime = CalendarUtils.getTime(date);
			// CalendarRemindActivity.calSelectDate is a static value set elsewhere. When it is
			// null, today is used instead.
			if (CalendarRemindActivity.calSelectDate == null) {
				getCalSelectDate = CalendarUtils.getDay(Calendar.getInstance());
			} else {
				getCalSelectDate = CalendarRemindActivity.calSelectDate;
			}
			if (customer != null && customer.name != null) {
				String content = customer.name;
				SpannableString sp = new SpannableString("预约客户  " + content);
				sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.calendar_nongli_textcolor)), 6,
						6 + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new RelativeSizeSpan(1.1f), 6, 6 + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_input_content.setVisibility(View.VISIBLE);
				tv_input_content.setText(sp);
				// A linked customer forces today's date, whatever day was selected on the calendar
				// screen.
				getCalSelectDate = CalendarUtils.getDay(Calendar.getInstance());
			}
			// A new reminder defaults to the selected day at the current time of day.
			dateAndTime = new StringBuilder(getCalSelectDate).append(" ").append(getCurrentTime).toString();
			remindChineseDate = new StringBuilder().append(getCalSelectDate.split("-")[0]).append("年")
					.append(getCalSelectDate.split("-")[1]).append("月").append(getCalSelectDate.split("-")[2])
					.append("日").toString();
		}
		// If parsing fails, the trace is printed and calStartDate keeps its earlier value, so the
		// weekday label then reflects that value instead.
		try {
			calStartDate.setTime(CalendarUtils.getChineseDate(remindChineseDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_date_time.setText(dateAndTime);
		tv_week_chinesedate.setText(CalendarUtils.getCurrentWeekChineseDay(calStartDate));
	}

	private void initview() {
		tv_date_time = (TextView) findViewById(R.id.tv_date_time);
		tv_week_chinesedate = (TextView) findViewById(R.id.tv_week_chinesedate);
		btn_set_time = (Button) findViewById(R.id.btn_set_time);
		btn_interview = (Button) findViewById(R.id.btn_interview);
		btn_telephone = (Button) findViewById(R.id.btn_telephone);
		btn_sign_contract = (Button) findViewById(R.id.btn_sign_contract);
		btn_look_house = (Button) findViewById(R.id.btn_look_house);
		btn_meet_customer = (Button) findViewById(R.id.btn_meet_customer);
		et_input_content = (EditText) findViewById(R.id.et_input_content);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		tv_input_content = (TextView) findViewById(R.id.tv_input_content);

	}

	/**
	 * The two action buttons go to this activity's onClick. Each template button gets its own
	 * listener instance, which holds no state of its own.
	 */
	private void registerListener() {
		btn_set_time.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_interview.setOnClickListener(new MyOnCheckedChangeListener());
		btn_telephone.setOnClickListener(new MyOnCheckedChangeListener());
		btn_sign_contract.setOnClickListener(new MyOnCheckedChangeListener());
		btn_look_house.setOnClickListener(new MyOnCheckedChangeListener());
		btn_meet_customer.setOnClickListener(new MyOnCheckedChangeListener());
		et_input_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Puts the cursor right after the changed text. When setText replaces everything,
				// start is 0 and count is the new length, so the cursor lands at the end until the
				// caller's own setSelection moves it.
				et_input_content.setSelection(start + count);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Keeps the text as it is before the change, and afterTextChanged tests its length
				// against MaxInputLength.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = et_input_content.getSelectionStart();
				selectionEnd = et_input_content.getSelectionEnd();
				// Past MaxInputLength (500), the characters over the limit are removed up to the
				// selection end (or from the end of the text when the cursor is too near the
				// start), and the cursor is put where the removed text was.
				if (temp.length() > MaxInputLength) {
					toast("最多可以输入1000字，您已超出范围！");
					// For example, with 503 characters and the cursor at 503, excess is 3, so
					// characters 500 to 503 go and the cursor ends at 500. With the cursor at 1, 1
					// < 3, so the last three characters are cut instead.
					int excess = s.length() - MaxInputLength;
					int end = selectionEnd >= excess ? selectionEnd : s.length();
					s.delete(end - excess, end);
					int tempSelection = end - excess;
					et_input_content.setText(s);
					et_input_content.setSelection(tempSelection);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's handling runs first. Ids other than the two below fall through with
		// nothing further done.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_set_time:
			Analytics.showPageView("新房帮app-2.6.1-时间设置");
			showDialog();

			break;
		case R.id.btn_delete:
			// The confirmation message is written into the inflated layout's view with id
			// et_pw_input, which becomes the dialog body.
			View dialogview = LayoutInflater.from(mContext).inflate(R.layout.xfb_dialog_return_input, null);
			TextView tvTittle = (TextView) dialogview.findViewById(R.id.et_pw_input);
			tvTittle.setText("确定要删除此日程？一经删除无法恢复！");
			new AlertDialog.Builder(mContext).setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean result = false;
					// Back both dismisses the dialog and closes this screen, while Cancel only
					// dismisses. Returning true consumes the key, and other keys return false to
					// keep default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						finish();
						result = true;
					}
					return result;
				}
			}).setTitle("提示").setView(dialogview)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row is removed by eventId. If CalenderRemindDetailActivity still
							// holds a static reference, that screen is finished.
							// CalendarRemindActivity.listAllRecords is then reloaded after the
							// delete, so the list screen sees the row gone.
							dcm.deleteRemind("eventId", String.valueOf(infos.eventId));
							if (CalenderRemindDetailActivity.activity != null) {
								CalenderRemindDetailActivity.activity.finish();
							}
							CalendarRemindActivity.listAllRecords = dcm.queryAllRecords();
							finish();
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		default:
			break;
		}
	}

	// 弹出时间选择对话框
	private void showDialog() {
		// The keyboard is hidden so it does not cover the picker. The wheels are then seeded by
		// parsing the current text of tv_date_time.
		Utils.hideSoftKeyBoard(this);
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		View popView = LayoutInflater.from(mContext).inflate(R.layout.xfb_calendar_type_picker, null);
		tv_set_time_pop = (TextView) popView.findViewById(R.id.tv_set_time_pop);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		tv_set_time_pop.setText(tv_date_time.getText().toString());
		String[] strings = tv_set_time_pop.getText().toString().split(" ");
		String yearMonthDay = strings[0];
		String hourMinute = strings[1];
		String yearStr = yearMonthDay.split("-")[0];
		String monthStr = yearMonthDay.split("-")[1];
		String dayStr = yearMonthDay.split("-")[2];
		String hourStr = hourMinute.split(":")[0];
		String minuteStr = hourMinute.split(":")[1];
		// month is made zero-based to serve as the month wheel's item index, so "05" becomes 4,
		// and the wheel, which runs from 1 to 12, shows 5.
		int year = Integer.valueOf(yearStr), month = Integer.valueOf(monthStr) - 1, day = Integer.valueOf(dayStr), hour = Integer
				.valueOf(hourStr), minute = Integer.valueOf(minuteStr);
		wheel_year = (WheelView) popView.findViewById(R.id.wheel_year);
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
		// The day range is chosen before the current item is set, so the index falls inside it. A
		// leap year is divisible by 4 but not by 100, or by 400, so 2000 gets 29 days and 1900
		// gets 28.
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
		// Day wheels start at 1, so day 1 is item 0.
		wheel_day.setCurrentItem(day - 1);
		// Day, hour and minute changes only refresh the label. Only the year and month listeners
		// rebuild the day wheel.
		wheel_day.addChangingListener(changedListener);
		wheel_day.addScrollingListener(scrolledListener);

		wheel_hour = (WheelView) popView.findViewById(R.id.wheel_hour);
		wheel_hour.setViewAdapter(new NumericWheelAdapter(mContext, 0, 23));
		wheel_hour.setCyclic(true);
		wheel_hour.setCurrentItem(hour);
		wheel_hour.addChangingListener(changedListener);
		wheel_hour.addScrollingListener(scrolledListener);

		wheel_minute = (WheelView) popView.findViewById(R.id.wheel_minute);
		// Only the minute wheel pads its labels to two digits; the hour adapter is given no
		// format.
		wheel_minute.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59, "%02d"));
		wheel_minute.setCyclic(true);
		wheel_minute.setCurrentItem(minute);
		wheel_minute.addChangingListener(changedListener);
		wheel_minute.addScrollingListener(scrolledListener);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wheel items are mapped back to values: year is item plus START_YEAR, month and
				// day are item plus 1, and hour and minute are the item itself, all padded by
				// decimal. For example, month item 4 gives "05".
				tv_date_time.setText(new StringBuilder()
						.append(wheel_year.getCurrentItem() + START_YEAR).append("-")
						.append(decimal.format(wheel_month.getCurrentItem() + 1)).append("-")
						.append(decimal.format(wheel_day.getCurrentItem() + 1)).append(" ")
						.append(decimal.format(wheel_hour.getCurrentItem())).append(":")
						.append(decimal.format(wheel_minute.getCurrentItem())));
				remindChineseDate = new StringBuilder().append(wheel_year.getCurrentItem() + START_YEAR).append("年")
						.append(decimal.format(wheel_month.getCurrentItem() + 1)).append("月")
						.append(decimal.format(wheel_day.getCurrentItem() + 1))
						.append("日").toString();
				Date dates;
				try {
					// The reminder day is reparsed into calStartDate. A ParseException leaves
					// calStartDate as it was.
					dates = CalendarUtils.getChineseDate(remindChineseDate);
					calStartDate.setTime(dates);
					CalendarUtils.getCurrentWeekChineseDay(calStartDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// If CalendarUtils returns null or empty text for the label, the date is parsed
				// once more and the label is set from that result either way.
				if (!StringUtils.isNullOrEmpty(CalendarUtils.getCurrentWeekChineseDay(calStartDate))) {
					tv_week_chinesedate.setText(CalendarUtils.getCurrentWeekChineseDay(calStartDate));
				} else {
					try {
						calStartDate.setTime(CalendarUtils.getChineseDate(remindChineseDate));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					tv_week_chinesedate.setText(CalendarUtils.getCurrentWeekChineseDay(calStartDate));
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
		// The width is 300 density-independent pixels converted to pixels. All other window
		// attributes stay as the theme sets them.
		lp.width = (int) (300 * density);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * Only February's length depends on the year, but the day adapter is rebuilt for every month.
	 * The month is read from the month wheel and the year from the new value.
	 */
	OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {

		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			int year_num = newValue + START_YEAR;

			if (list_big.contains(String.valueOf((wheel_month.getCurrentItem() + 1)))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31));
			} else if (list_little.contains(String.valueOf(wheel_month.getCurrentItem() + 1))) {
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30));
			} else {
				if (((year_num % 4 == 0) && (year_num % 100 != 0)) || (year_num % 400 == 0))
					wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29));
				else
					wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28));
			}
			updatePopText(wheel);
		}
	};

	/**
	 * Mirrors the year listener: the month comes from the new value, and the year is read off the
	 * year wheel to settle February.
	 */
	OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {

		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			int month_num = newValue + 1;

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
	 * Refreshes the label once a scroll settles, so the final wheel position always shows there.
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			updatePopText(wheel);
		}
	};

	// Wheel changed listener

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updatePopText(wheel);
		}
	};

	@Override
	protected void handleHeaderEvent(int mode) {
		switch (mode) {
		case 0:
			if (flag == UPDATE) {
				String title = "是否确认放弃当前编辑的内容";
				SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this).setMessage(title).setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();

							}
						}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				finish();
			}
			break;
		case 1:
			Analytics.showPageView("新房帮app-2.6.1-保存");
			if (flag == ADD) {
				// Agent, user and city come from the logged-in user's info. Begin and end are both
				// set to the one picked time, and title and content both take the edit box text.
				CalendarRemindInfo calendarRemindInfo = new CalendarRemindInfo();
				calendarRemindInfo.agentid = mApp.getUserInfo_Xfb().userid;
				calendarRemindInfo.username = mApp.getUserInfo_Xfb().username;
				calendarRemindInfo.beginDate = tv_date_time.getText().toString();
				calendarRemindInfo.enddate = tv_date_time.getText().toString();
				calendarRemindInfo.type = "1";
				calendarRemindInfo.city = mApp.getUserInfo_Xfb().city;
				calendarRemindInfo.content = et_input_content.getText().toString();
				if (customer != null) {
					calendarRemindInfo.customerId = customer.customerID;
					calendarRemindInfo.customerName = customer.name;
				}
				calendarRemindInfo.title = et_input_content.getText().toString();
				calendarRemindInfo.state = 1;
				// The random UUID becomes the eventId, which delete and update later use to find
				// this row.
				UUID uuid = UUID.randomUUID();
				calendarRemindInfo.setEventId(uuid.toString());
				// The record is built before the check, but an empty input only shows a toast and
				// keeps the screen open, with nothing inserted.
				if (StringUtils.isNullOrEmpty(et_input_content.getText().toString())) {
					toast("内容不能为空，请输入提醒内容!");
				} else {
					dcm.insert(calendarRemindInfo);
					toast("添加成功！");
					finish();
				}
			} else {
				// infos is changed in memory before the empty check. With empty text those changes
				// are not written and the screen stays open.
				infos.beginDate = tv_date_time.getText().toString();
				infos.enddate = tv_date_time.getText().toString();
				infos.title = et_input_content.getText().toString();
				infos.content = et_input_content.getText().toString();
				if (StringUtils.isNullOrEmpty(et_input_content.getText().toString())) {
					toast("内容不能为空，请输入提醒内容!");
				} else {
					// Overwrites the stored row whose eventId matches with the edited fields.
					dcm.updateRemind("eventId", String.valueOf(infos.eventId), infos);
					toast("编辑成功！");
					finish();
				}
			}

			break;
		}
	}

	/**
	 * 日期改变之后
	 * 
	 * @param wheel
	 */
	private void updatePopText(WheelView wheel) {
		// Reads all five wheels, whichever one changed, in the same padded format the OK button
		// writes to tv_date_time.
		tv_set_time_pop.setText(new StringBuilder().append(wheel_year.getCurrentItem() + START_YEAR).append("-")
				.append(decimal.format(wheel_month.getCurrentItem() + 1)).append("-")
				.append(decimal.format(wheel_day.getCurrentItem() + 1)).append(" ")
				.append(decimal.format(wheel_hour.getCurrentItem())).append(":")
				.append(decimal.format(wheel_minute.getCurrentItem())));

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.update();
		}
	}

	/**
	 * 快速模板选择下对应的选择做处理
	 */
	class MyOnCheckedChangeListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Analytics.trackEvent("新房帮appapp_version提醒列表页", "点击", "模板选择区");
			// Every case inserts that button's own label at the selection end. Text before it is
			// kept, then the label, then the rest. A selected range is therefore not replaced: the
			// label goes after it.
			switch (v.getId()) {

			case R.id.btn_interview: {
				StringBuffer content = new StringBuffer();
				// 当前光标所在位置
				int selection = et_input_content.getSelectionEnd();
				// 光标在文字最后方，后面直接加上文字
				if (selection == et_input_content.getText().toString().length()) {
					content.append(et_input_content.getText().toString());
					content.append(btn_interview.getText().toString());
					// 光标在中间，从光标到文字末尾有未选文字
				} else {
					content.append(et_input_content.getText().toString().substring(0, selection));
					content.append(btn_interview.getText().toString());
					content.append(et_input_content.getText().toString().substring(selection));
				}
				// Over the limit, nothing is inserted. Setting the text to itself fires the
				// TextWatcher, which moves the cursor to the end, so the next line puts it back
				// where it was.
				if (content.length() > MaxInputLength) {
					Utils.toast(CalendarRemindUpdateOrAddActivity.this, "最多可以输入1000字，您已超出范围！",
							Toast.LENGTH_SHORT);
					et_input_content.setText(et_input_content.getText());
					et_input_content.setSelection(selection);
				} else {
					et_input_content.setText(content);
					et_input_content.setSelection(selection + btn_interview.getText().toString().length());
				}
				break;
			}
			// Same insert-at-cursor steps as the interview case, using the telephone button's
			// label.
			case R.id.btn_telephone: {
				StringBuffer content = new StringBuffer();
				// 当前光标所在位置
				int selection = et_input_content.getSelectionEnd();
				// 光标在文字最后方，后面直接加上文字
				if (selection == et_input_content.getText().toString().length()) {
					content.append(et_input_content.getText().toString());
					content.append(btn_telephone.getText().toString());
					// 光标在中间，从光标到文字末尾有未选文字
				} else {
					content.append(et_input_content.getText().toString().substring(0, selection));
					content.append(btn_telephone.getText().toString());
					content.append(et_input_content.getText().toString().substring(selection));
				}
				if (content.length() > MaxInputLength) {
					Utils.toast(CalendarRemindUpdateOrAddActivity.this, "最多可以输入1000字，您已超出范围！",
							Toast.LENGTH_SHORT);
					et_input_content.setText(et_input_content.getText());
					et_input_content.setSelection(selection);
				} else {
					et_input_content.setText(content);
					et_input_content.setSelection(selection + btn_telephone.getText().toString().length());
				}
				break;
			}
			// Same steps again with the contract button's label. Its length sets how far the
			// cursor advances.
			case R.id.btn_sign_contract: {
				StringBuffer content = new StringBuffer();
				// 当前光标所在位置
				int selection = et_input_content.getSelectionEnd();
				// 光标在文字最后方，后面直接加上文字
				if (selection == et_input_content.getText().toString().length()) {
					content.append(et_input_content.getText().toString());
					content.append(btn_sign_contract.getText().toString());
					// 光标在中间，从光标到文字末尾有未选文字
				} else {
					content.append(et_input_content.getText().toString().substring(0, selection));
					content.append(btn_sign_contract.getText().toString());
					content.append(et_input_content.getText().toString().substring(selection));
				}
				if (content.length() > MaxInputLength) {
					Utils.toast(CalendarRemindUpdateOrAddActivity.this, "最多可以输入1000字，您已超出范围！",
							Toast.LENGTH_SHORT);
					et_input_content.setText(et_input_content.getText());
					et_input_content.setSelection(selection);
				} else {
					et_input_content.setText(content);
					et_input_content.setSelection(selection + btn_sign_contract.getText().toString().length());
				}
				break;
			}
			// Same steps with the house-viewing button's label, under the same MaxInputLength cap.
			case R.id.btn_look_house: {
				StringBuffer content = new StringBuffer();
				// 当前光标所在位置
				int selection = et_input_content.getSelectionEnd();
				// 光标在文字最后方，后面直接加上文字
				if (selection == et_input_content.getText().toString().length()) {
					content.append(et_input_content.getText().toString());
					content.append(btn_look_house.getText().toString());
					// 光标在中间，从光标到文字末尾有未选文字
				} else {
					content.append(et_input_content.getText().toString().substring(0, selection));
					content.append(btn_look_house.getText().toString());
					content.append(et_input_content.getText().toString().substring(selection));
				}
				if (content.length() > MaxInputLength) {
					Utils.toast(CalendarRemindUpdateOrAddActivity.this, "最多可以输入1000字，您已超出范围！",
							Toast.LENGTH_SHORT);
					et_input_content.setText(et_input_content.getText());
					et_input_content.setSelection(selection);
				} else {
					et_input_content.setText(content);
					et_input_content.setSelection(selection + btn_look_house.getText().toString().length());
				}
				break;
			}
			// Same steps with the meet-customer button's label. Over the limit, the text stays
			// unchanged and the cursor is restored.
			case R.id.btn_meet_customer: {
				StringBuffer content = new StringBuffer();
				// 当前光标所在位置
				int selection = et_input_content.getSelectionEnd();
				// 光标在文字最后方，后面直接加上文字
				if (selection == et_input_content.getText().toString().length()) {
					content.append(et_input_content.getText().toString());
					content.append(btn_meet_customer.getText().toString());
					// 光标在中间，从光标到文字末尾有未选文字
				} else {
					content.append(et_input_content.getText().toString().substring(0, selection));
					content.append(btn_meet_customer.getText().toString());
					content.append(et_input_content.getText().toString().substring(selection));
				}
				if (content.length() > MaxInputLength) {
					Utils.toast(CalendarRemindUpdateOrAddActivity.this, "最多可以输入1000字，您已超出范围！",
							Toast.LENGTH_SHORT);
					et_input_content.setText(et_input_content.getText());
					et_input_content.setSelection(selection);
				} else {
					et_input_content.setText(content);
					et_input_content.setSelection(selection + btn_meet_customer.getText().toString().length());
				}
				break;
			}
			}
		}

	}

}
