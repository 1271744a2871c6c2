/*
 * Lists every reminder in beginDate order under the second tab. Each onResume calls
 * CalendarRemindActivity.loadRecords, which also refreshes the shared map used by the month view,
 * and copies listAllRecords into the adapter's list. Rows open the same detail screen as the month
 * view. onTodayButton scrolls to the first reminder from today onwards.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import solrinor.app.xfb.entity.CalendarRemindInfo;
import solrinor.app.xfb.manager.CalendarRemindInfoDbManager;
import solrinor.app.xfb.utils.CalendarUtils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 日程提醒-提醒列表(CalendarRemindTabActivity 的第二个标签)：全部提醒按时间排列
 */
public class CalendarRemindListActivty extends BaseActivity {
	private ListView lv_remind;
	private TextView tv_nodata;
	private Button btn_add_remind;
	/**
	 * Backing list for the shared RemindAdapter, created with showDate true so each row includes
	 * its date.
	 */
	private List<CalendarRemindInfo> list = new ArrayList<CalendarRemindInfo>();
	private CalendarRemindActivity.RemindAdapter adapter;
	private CalendarRemindInfoDbManager dcm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_calendar_remind_list, LAYOUT_TYPE_NORMAL);
		CalendarRemindTabActivity tab = CalendarRemindActivity.getTabActivity(this);
		// Registers this screen with the tab host when one is found.
		if (tab != null) {
			tab.calendarRemindListActivty = this;
		}
		dcm = new CalendarRemindInfoDbManager(mContext);
		lv_remind = (ListView) findViewById(R.id.lv_remind);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		btn_add_remind = (Button) findViewById(R.id.btn_add_remind);
		btn_add_remind.setOnClickListener(this);
		adapter = new CalendarRemindActivity.RemindAdapter(mContext, list, true);
		lv_remind.setAdapter(adapter);
		lv_remind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CalendarRemindActivity.openDetail(CalendarRemindListActivty.this, list.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		CalendarRemindActivity.loadRecords(dcm);
		list.clear();
		// The elements are copied into this screen's own list, so a later reload that replaces
		// listAllRecords does not change what is shown until the next onResume.
		list.addAll(CalendarRemindActivity.listAllRecords);
		adapter.notifyDataSetChanged();
		tv_nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_add_remind) {
			Analytics.trackEvent("新房帮app-2.6.1-日程提醒", "点击", "新建提醒");
			startActivityForAnima(new Intent(mContext, CalendarRemindUpdateOrAddActivity.class));
		}
	}

	/** “今天”按钮：滚到今天及以后的第一条提醒 */
	public void onTodayButton() {
		// Compares as text. A beginDate that starts with today's day text is longer than it and so
		// compares greater, meaning today's reminders match; this holds only when both use the
		// same layout.
		String today = CalendarUtils.getDay(Calendar.getInstance());
		for (int i = 0; i < list.size(); i++) {
			String begin = list.get(i).beginDate;
			if (begin != null && begin.compareTo(today) >= 0) {
				lv_remind.setSelection(i);
				return;
			}
		}
		// When every reminder is before today, the list scrolls to the last one.
		if (!list.isEmpty()) {
			lv_remind.setSelection(list.size() - 1);
		}
	}
}
