/*
 * Shows one calendar reminder read-only by hiding the edit widgets of the shared layout and
 * filling a text view with the date, weekday and title. When the linked customer is known, its
 * name becomes a tappable link. initData runs at creation and again on every resume, so changes
 * made in the update screen show up on return. The reminder is loaded from the database by the
 * "eventId" extra, or taken from the "message" extra when that id is absent or unknown. Header
 * event mode 1 opens the update screen with the current reminder.
 */
package solrinor.app.xfb.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.Calendar;

import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.CalendarRemindInfo;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.manager.CalendarRemindInfoDbManager;
import solrinor.app.xfb.utils.CalendarUtils;
import solrinor.app.xfb.utils.DESUtil;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

public class CalenderRemindDetailActivity extends BaseActivity {

	private TextView tv_date_time, tv_week_chinesedate, tv_input_content;
	private EditText et_input_content;
	private Button btn_set_time;
	private LinearLayout ll_buttom_buttons;
	String remindChineseDate, eventId;
	private DB db;

	float density = 1;
	private Calendar calStartDate = Calendar.getInstance();

	String getCalSelectDate;
	/**
	 * Set to true when the reminder came from the "message" extra instead of the database.
	 */
	private Boolean isFromNotify = false;
	private CalendarRemindInfoDbManager dcm;
	public static Activity activity;
	CalendarRemindInfo infos;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_update_add_calender_remder, 1);
		setTitle("返回", "内容详情", "编辑");
		initView();
		initData();
	}

	/**
	 * Hides the time button, the input box and the bottom buttons, so the add/update layout acts
	 * as a detail view.
	 */
	private void initView() {
		tv_date_time = (TextView) findViewById(R.id.tv_date_time);
		tv_week_chinesedate = (TextView) findViewById(R.id.tv_week_chinesedate);
		tv_input_content = (TextView) findViewById(R.id.tv_input_content);
		et_input_content = (EditText) findViewById(R.id.et_input_content);

		btn_set_time = (Button) findViewById(R.id.btn_set_time);
		ll_buttom_buttons = (LinearLayout) findViewById(R.id.ll_buttom_buttons);

		btn_set_time.setVisibility(View.GONE);
		et_input_content.setVisibility(View.GONE);
		ll_buttom_buttons.setVisibility(View.GONE);
		tv_input_content.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		dcm = new CalendarRemindInfoDbManager(mContext);
		// May be null or empty; in that case the database lookup is skipped and the fallback below
		// applies.
		eventId = (String) getIntent().getSerializableExtra("eventId");
		db = mApp.getDb_Xfb();
		activity = this;

		if (!StringUtils.isNullOrEmpty(eventId))
			infos = dcm.queryForEventId(eventId);

		// Also reached when an id was given but nothing matched it. The "message" extra must then
		// be present, because its eventId is read straight away.
		if (infos == null) {
			isFromNotify = true;
			infos = (CalendarRemindInfo) getIntent().getSerializableExtra(
					"message");

			eventId = infos.eventId;
		}
		// Queries again with the resolved id so that a stored copy, which may have been edited
		// since the extra was built, replaces the extra.
		CalendarRemindInfo queried = dcm.queryForEventId(eventId);
		if (queried != null)
			infos = queried;

		/**
		 * 日程增加 客户名称
		 */
		if (!StringUtils.isNullOrEmpty(infos.customerId)) {
			// sqlEscapeString quotes the id so it can be joined into the where clause.
			Customer cus = mApp.getDb_Xfb().queryObj(Customer.class,
					"customerID=" + DatabaseUtils.sqlEscapeString(infos.customerId));
			if (cus != null) {
				infos.customerName = cus.name;
			}
		}

		tv_input_content.setText(infos.content + "");

		// beginDate is taken as a date, a space, then a time, with the date as year, month and day
		// separated by hyphens. The three parts are rebuilt with 年, 月 and 日 for
		// CalendarUtils.getChineseDate.
		getCalSelectDate = infos.beginDate.split(" ")[0];
		if (!StringUtils.isNullOrEmpty(getCalSelectDate))
			remindChineseDate = getCalSelectDate.split("-")[0] + "年"
					+ getCalSelectDate.split("-")[1] + "月"
					+ getCalSelectDate.split("-")[2] + "日";
		// If parsing fails, the stack trace is printed and calStartDate keeps the current time, so
		// the weekday shown is today's.
		try {
			calStartDate.setTime(CalendarUtils.getChineseDate(remindChineseDate));
		} catch (Exception e) {
			e.printStackTrace();
		}

		tv_date_time.setText(infos.beginDate);

		tv_week_chinesedate.setText(CalendarUtils
				.getCurrentWeekChineseDay(calStartDate));

		if (infos.customerName != null) {
			// The prefix is four characters plus two spaces, so the name starts at index 6. A
			// three-character name gets all three spans over 6 to 9.
			SpannableString sp = new SpannableString("预约客户  "
					+ infos.customerName + "\n" + infos.title);
			sp.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					Customer customer = db.queryObj(
							Customer.class,
							"customerID=" + DatabaseUtils.sqlEscapeString(infos.customerId.toString()));
					// The customer is not in the local table, so the id is decrypted with DESUtil
					// and the cloud detail screen opens; an empty id just returns.
					if (customer == null) {

						String customerId = infos.customerId;
						if (StringUtils.isNullOrEmpty(customerId))
							return;

						DESUtil desUtils = new DESUtil("abcdefgh");
						Intent intent = new Intent(CalenderRemindDetailActivity.this,
								CloudCustomerDetailActivity.class);
						intent.putExtra("contactid",
								desUtils.decryptStr(customerId));
						startActivityForAnima(intent);
						return;
					}
					// Counts rows for the same id. A match opens the local detail screen with the
					// queried customer; otherwise a toast says the customer was deleted.
					if (db.getCount(Customer.class, "customerID = "
							+ DatabaseUtils.sqlEscapeString(infos.customerId)) > 0) {
						Intent intent = new Intent(CalenderRemindDetailActivity.this,
								CustomerDetailActivity.class);
						intent.putExtra("customer", customer);
						startActivityForAnima(intent);
					} else {
						Utils.toast(CalenderRemindDetailActivity.this, "此客户已被删除", 1000);
					}
				}
			}, 6, 6 + infos.customerName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.calendar_nongli_textcolor)), 6,
					6 + infos.customerName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new RelativeSizeSpan(1.1f), 6,
					6 + infos.customerName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_input_content.setText(sp);
			// LinkMovementMethod is required for the ClickableSpan to receive taps.
			tv_input_content.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			tv_input_content.setText(infos.title);
		}
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		switch (mode) {
		// Request code 100 marks the update screen. When it returns, onResume reloads the reminder
		// from the database.
		case 1:
			Intent i = new Intent(CalenderRemindDetailActivity.this,
					CalendarRemindUpdateOrAddActivity.class);
			i.putExtra("calendarRemindInfo", infos);
			startActivityForResult(i, 100);
			break;

		}

	}

}
