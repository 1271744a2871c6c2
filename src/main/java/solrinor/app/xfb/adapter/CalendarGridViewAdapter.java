/*
 * Builds a six-week month grid for a GridView: the two-argument constructor moves the given
 * Calendar back to the start of the grid and collects 42 consecutive dates. getView draws each
 * date with its day number and a label from CalendarUtils. It colours the cell from
 * CalendarRemindActivity's static selected date and date map. The month and year recorded while
 * the grid is built decide which cells are drawn as days of the previous or next month.
 */
package solrinor.app.xfb.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import solrinor.app.xfb.activity.CalendarRemindActivity;
import solrinor.app.xfb.utils.CalendarUtils;

public class CalendarGridViewAdapter extends BaseAdapter {

	/**
	 * Holds the very Calendar passed to the two-argument constructor, so building the grid moves
	 * the caller's instance as well.
	 */
	private Calendar calStartDate = Calendar.getInstance();// 当前显示的日历
	/**
	 * Month and year of the displayed month, captured before calStartDate is rewound; getView
	 * compares each cell against them.
	 */
	private int iMonthViewCurrentMonth = 0,
	iMonthViewCurrentYear = 0;
	private Activity activity;
	Resources resources;
	ArrayList<Date> titles;

	public CalendarGridViewAdapter(Activity activity) {
		this.activity = activity;
		this.resources = activity.getResources();
	}

	public CalendarGridViewAdapter(Activity activity, Calendar cal) {
		this.calStartDate = cal;
		this.activity = activity;
		this.resources = activity.getResources();
		titles = getMonthDates();
	}

	/**
	 * Rewinds calStartDate to the Sunday just before the Monday on or before the 1st; with
	 * iFirstDayOfWeek fixed to MONDAY only the first branch runs. Example: the 1st is a Wednesday
	 * (DAY_OF_WEEK 4), so iDay = 4 - 2 = 2, back two days to Monday, then one more to Sunday. A
	 * 1st on Sunday gives -1, replaced by 6, so the whole first row shows the previous month.
	 */
	private void UpdateStartDateForMonth() {
		calStartDate.set(Calendar.DATE, 1);
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
		// 以星期一为第一天，还是以星期日为第一天
		int iDay = 0;
		int iFirstDayOfWeek = Calendar.MONDAY;
		if (iFirstDayOfWeek == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		if (iFirstDayOfWeek == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
		calStartDate.add(Calendar.DAY_OF_MONTH, -1);
	}

	/**
	 * 获取日历中各天数据集合
	 */
	private ArrayList<Date> getMonthDates() {
		UpdateStartDateForMonth();
		ArrayList<Date> alArrayList = new ArrayList<Date>();
		// 42 cells make six rows of seven, enough for any month; calStartDate ends 42 days past
		// the grid start.
		for (int i = 1; i <= 42; i++) {
			alArrayList.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);
		}
		return alArrayList;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder = null;
		if (convertView == null) {
			holder = new GridHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.xfb_calendar_gridview_item, null);
			holder.ll_gridview = (LinearLayout) convertView.findViewById(R.id.ll_gridview);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		// Gives each cell an id of its position plus 1000, reset on every bind because views are
		// recycled.
		holder.ll_gridview.setId(position + 1000);
		// 本日期是日历中的日期
		Date myDate = (Date) getItem(position);
		// 日历时间
		java.util.Calendar calCalendar = java.util.Calendar.getInstance();
		calCalendar.setTime(myDate);
		holder.text1.setText(String.valueOf(myDate.getDate()));

		// The key format must match the keys of CalendarRemindActivity.map; a non-null entry
		// selects the marked background.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		String dateKey = sdf.format(myDate);

		// The selected day wins over a marked day, which wins over the plain background; the text
		// colours set here are overridden below for days outside the displayed month.
		if (equalsDate(CalendarRemindActivity.calSelectedYY.getTime(), myDate)) {
			holder.ll_gridview.setBackgroundDrawable(resources.getDrawable(R.drawable.xfb_calendar_selectedday_bg));
			holder.text1.setTextColor(resources.getColor(R.color.item_text_color));
			holder.text2.setTextColor(resources.getColor(R.color.item_text_color));
		} else if(CalendarRemindActivity.map.get(dateKey)!=null){
			holder.ll_gridview.setBackgroundDrawable(resources.getDrawable(R.drawable.xfb_calendar_sanjiao_new1));
			holder.text1.setTextColor(resources.getColor(R.color.six_three));
			holder.text2.setTextColor(resources.getColor(R.color.select_key_one));
		}else{
			holder.ll_gridview.setBackgroundColor(resources.getColor(R.color.calendar_background));
			holder.text1.setTextColor(resources.getColor(R.color.six_three));
			holder.text2.setTextColor(resources.getColor(R.color.select_key_one));
		
		}
		holder.text1.setTag(myDate);

		// If CalendarUtils throws, the trace is printed and text2 keeps whatever text the recycled
		// view held.
		try {
			CalendarUtils calendar = new CalendarUtils(calCalendar);
			holder.text2.setText(calendar.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 判断这个日期是否是该月份的日期
		int iMonth = calCalendar.get(Calendar.MONTH);
		int iYear = calCalendar.get(Calendar.YEAR);
		// Year is compared first, so December of the previous year counts as earlier despite its
		// larger month number; earlier days get noMonth, later days 0xffcccccc, and in-month days
		// keep the colours set above.
		if(iYear < iMonthViewCurrentYear){
			holder.text1.setTextColor(resources.getColor(R.color.noMonth));
			holder.text2.setTextColor(resources.getColor(R.color.noMonth));
		}else if (iYear == iMonthViewCurrentYear && iMonth<iMonthViewCurrentMonth){
			holder.text1.setTextColor(resources.getColor(R.color.noMonth));
			holder.text2.setTextColor(resources.getColor(R.color.noMonth));
		}else if (iYear == iMonthViewCurrentYear && iMonth > iMonthViewCurrentMonth){
			holder.text1.setTextColor(0xffcccccc);
			holder.text2.setTextColor(0xffcccccc);
		}else if (iYear > iMonthViewCurrentYear){
			holder.text1.setTextColor(0xffcccccc);
			holder.text2.setTextColor(0xffcccccc);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * True for the same calendar day in the default time zone, ignoring the time of day, using the
	 * Date getters for year, month and day of month.
	 */
	private Boolean equalsDate(Date date1, Date date2) {
		if (date1.getYear() == date2.getYear()
				&& date1.getMonth() == date2.getMonth()
				&& date1.getDate() == date2.getDate())
			return true;
		else
			return false;
	}

	
	public class GridHolder{
		public TextView text1;
		public TextView text2;
		public LinearLayout ll_gridview;
	}
	
}
