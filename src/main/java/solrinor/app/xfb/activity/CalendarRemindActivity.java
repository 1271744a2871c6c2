/*
 * Month view of reminders. onResume reloads every reminder through loadRecords into the static
 * listAllRecords and map, grouped by the date part of beginDate. showMonth then rebuilds the grid
 * for calShowMonth and fills the list below it from map's entry for calSelectDate. Tapping a grid
 * day, the previous and next month arrows and onTodayButton all end in showMonth. The static
 * fields and loadRecords are shared with CalendarRemindListActivty and other screens.
 */
package solrinor.app.xfb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.adapter.CalendarGridViewAdapter;
import solrinor.app.xfb.entity.CalendarRemindInfo;
import solrinor.app.xfb.manager.CalendarRemindInfoDbManager;
import solrinor.app.xfb.utils.CalendarUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 日程提醒-月视图(CalendarRemindTabActivity 的第一个标签)：月历上标出有提醒的日子,
 * 点某天列出当天的提醒,可新建提醒
 */
public class CalendarRemindActivity extends BaseActivity {
	/** 选中的日子(yyyy-MM-dd),新建提醒默认用这天 */
	public static String calSelectDate;
	/** 选中的日子,月历上高亮 */
	public static Calendar calSelectedYY = Calendar.getInstance();
	/** 有提醒的日子(yyyy-MM-dd) -> 当天的提醒 */
	public static HashMap<String, List<CalendarRemindInfo>> map = new HashMap<String, List<CalendarRemindInfo>>();
	/** 全部提醒,提醒服务按它逐分钟检查 */
	public static List<CalendarRemindInfo> listAllRecords;

	/**
	 * The month on screen, kept apart from the selected day; only its year and month are used.
	 */
	private Calendar calShowMonth = Calendar.getInstance();
	private TextView tv_month, tv_nodata;
	private ImageView iv_prev_month, iv_next_month;
	private GridView gv_calendar;
	private ListView lv_day_remind;
	private Button btn_add_remind;
	/**
	 * The adapter's backing list; it is refilled in place so the adapter keeps pointing at it.
	 */
	private List<CalendarRemindInfo> dayList = new ArrayList<CalendarRemindInfo>();
	private RemindAdapter dayAdapter;
	private CalendarRemindInfoDbManager dcm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_calendar_remind, LAYOUT_TYPE_NORMAL);
		// Registers this screen with its tab host, found by getTabActivity; nothing is registered
		// when there is no host.
		CalendarRemindTabActivity tab = getTabActivity(this);
		if (tab != null) {
			tab.calendarRemindActivity = this;
		}
		dcm = new CalendarRemindInfoDbManager(mContext);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		iv_prev_month = (ImageView) findViewById(R.id.iv_prev_month);
		iv_next_month = (ImageView) findViewById(R.id.iv_next_month);
		gv_calendar = (GridView) findViewById(R.id.gv_calendar);
		lv_day_remind = (ListView) findViewById(R.id.lv_day_remind);
		btn_add_remind = (Button) findViewById(R.id.btn_add_remind);
		iv_prev_month.setOnClickListener(this);
		iv_next_month.setOnClickListener(this);
		btn_add_remind.setOnClickListener(this);
		dayAdapter = new RemindAdapter(mContext, dayList, false);
		lv_day_remind.setAdapter(dayAdapter);
		lv_day_remind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDetail(CalendarRemindActivity.this, dayList.get(position));
			}
		});
		gv_calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid adapter's items are Date objects, including days from the neighbouring
				// months.
				Date date = (Date) parent.getItemAtPosition(position);
				selectDay(date);
			}
		});
		// Each creation resets the selection to today. Lookups in map only hit when
		// CalendarUtils.getDay returns the same text as the date part of beginDate.
		calSelectedYY = Calendar.getInstance();
		calSelectDate = CalendarUtils.getDay(calSelectedYY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 编辑、新建、删除后回来都重新读库
		loadRecords(dcm);
		showMonth();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_prev_month:
			// Calendar.add rolls the year, so stepping back from January shows December of the
			// previous year.
			calShowMonth.add(Calendar.MONTH, -1);
			showMonth();
			break;
		case R.id.iv_next_month:
			calShowMonth.add(Calendar.MONTH, 1);
			showMonth();
			break;
		case R.id.btn_add_remind:
			Analytics.trackEvent("新房帮app-2.6.1-日程提醒", "点击", "新建提醒");
			// No result is expected; the onResume that follows on return reloads the new reminder.
			startActivityForAnima(new Intent(mContext, CalendarRemindUpdateOrAddActivity.class));
			break;
		}
	}

	/** “今天”按钮：回到本月并选中今天 */
	public void onTodayButton() {
		// Switches to the current month before selecting, so selectDay finds the months equal and
		// only redraws.
		calShowMonth = Calendar.getInstance();
		selectDay(new Date());
	}

	private void selectDay(Date date) {
		calSelectedYY = Calendar.getInstance();
		calSelectedYY.setTime(date);
		calSelectDate = CalendarUtils.getDay(calSelectedYY);
		// 点了上月或下月的日子时翻到那个月
		if (calSelectedYY.get(Calendar.MONTH) != calShowMonth.get(Calendar.MONTH)
				|| calSelectedYY.get(Calendar.YEAR) != calShowMonth.get(Calendar.YEAR)) {
			// Shows the month of the tapped day; the grid is rebuilt from it in showMonth.
			calShowMonth.setTime(date);
		}
		showMonth();
	}

	private void showMonth() {
		// Calendar.MONTH is zero-based, so a MONTH value of 2 is shown as "3月".
		tv_month.setText(calShowMonth.get(Calendar.YEAR) + "年" + (calShowMonth.get(Calendar.MONTH) + 1) + "月");
		// 适配器会移动传入的日历,所以给它一份拷贝
		gv_calendar.setAdapter(new CalendarGridViewAdapter(this, (Calendar) calShowMonth.clone()));
		dayList.clear();
		// A day without reminders has no entry, so the list is left empty and the no-data text is
		// shown.
		List<CalendarRemindInfo> day = map.get(calSelectDate);
		if (day != null) {
			dayList.addAll(day);
		}
		dayAdapter.notifyDataSetChanged();
		tv_nodata.setVisibility(dayList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 读出全部提醒,按开始时间排序,并按日子分组到 map
	 */
	static void loadRecords(CalendarRemindInfoDbManager dcm) {
		List<CalendarRemindInfo> all = dcm.queryAllRecords();
		// A null query result becomes an empty list, so later readers never see null.
		listAllRecords = all == null ? new ArrayList<CalendarRemindInfo>() : all;
		// Sorts by text. This follows time order only when every beginDate has the same
		// zero-padded layout; a null beginDate sorts as the text "null".
		Collections.sort(listAllRecords, new Comparator<CalendarRemindInfo>() {
			@Override
			public int compare(CalendarRemindInfo a, CalendarRemindInfo b) {
				return String.valueOf(a.beginDate).compareTo(String.valueOf(b.beginDate));
			}
		});
		// map is rebuilt from the sorted list, so each day's list keeps time order.
		map.clear();
		for (CalendarRemindInfo info : listAllRecords) {
			// Reminders without a begin date stay in listAllRecords but get no day, so only the
			// list tab shows them.
			if (StringUtils.isNullOrEmpty(info.beginDate)) {
				continue;
			}
			// The day key is the text before the first space; a beginDate without a space is used
			// whole.
			String day = info.beginDate.split(" ")[0];
			List<CalendarRemindInfo> list = map.get(day);
			if (list == null) {
				list = new ArrayList<CalendarRemindInfo>();
				map.put(day, list);
			}
			list.add(info);
		}
	}

	/** 标签页里的子页面:取宿主 CalendarRemindTabActivity(它把自己放在 activity 里传进来) */
	static CalendarRemindTabActivity getTabActivity(BaseActivity child) {
		// The host passed in the "activity" extra is preferred, then the parent activity; null
		// when neither is a CalendarRemindTabActivity.
		Object host = child.getIntent().getSerializableExtra("activity");
		if (host instanceof CalendarRemindTabActivity) {
			return (CalendarRemindTabActivity) host;
		}
		return child.getParent() instanceof CalendarRemindTabActivity ? (CalendarRemindTabActivity) child.getParent() : null;
	}

	/** 打开提醒详情 */
	static void openDetail(BaseActivity from, CalendarRemindInfo info) {
		Intent intent = new Intent(from, CalenderRemindDetailActivity.class);
		// The detail screen gets only the eventId.
		intent.putExtra("eventId", info.eventId);
		from.startActivity(intent);
	}

	/**
	 * 提醒列表行：时间、内容、预约客户;showDate 时时间前带日期
	 */
	static class RemindAdapter extends BaseAdapter {
		private Context context;
		private List<CalendarRemindInfo> list;
		private boolean showDate;

		RemindAdapter(Context context, List<CalendarRemindInfo> list, boolean showDate) {
			this.context = context;
			this.list = list;
			this.showDate = showDate;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated without a parent and their child views are looked up again on
				// every call.
				convertView = LayoutInflater.from(context).inflate(R.layout.xfb_calendar_remind_list_item, null);
			}
			CalendarRemindInfo info = list.get(position);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_customer = (TextView) convertView.findViewById(R.id.tv_customer);
			String begin = info.beginDate == null ? "" : info.beginDate;
			// Without showDate the text up to the first space is dropped, so "X 09:30" shows
			// "09:30"; text with no space is shown whole.
			tv_time.setText(showDate || begin.indexOf(' ') < 0 ? begin : begin.substring(begin.indexOf(' ') + 1));
			tv_title.setText(info.title);
			// The customer line is hidden when the reminder has no customer, so recycled rows do
			// not keep a previous name.
			if (StringUtils.isNullOrEmpty(info.customerName)) {
				tv_customer.setVisibility(View.GONE);
			} else {
				tv_customer.setVisibility(View.VISIBLE);
				tv_customer.setText("预约客户  " + info.customerName);
			}
			return convertView;
		}
	}
}
