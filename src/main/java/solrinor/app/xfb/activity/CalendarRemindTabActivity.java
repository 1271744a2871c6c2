/*
 * Hosts two tabs, a month calendar and a remind list, and gives each one its own activity through
 * an intent that carries this host as the "activity" extra, which is why the class is
 * Serializable. Two radio buttons switch between the tabs. The checked-change callback animates
 * the old view out, changes the tab and animates the new view in, while the click callback
 * recolours both buttons and records an analytics event. The today button passes the call to
 * whichever child matches the current tab, using public fields that this class never assigns. A
 * hint image appears until it is touched, and its dismissal is saved in the "hint" preferences.
 */
package solrinor.app.xfb.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.solvivo.solrinor.R;

import java.io.Serializable;

import solrinor.app.xfb.utils.analytics.Analytics;

public class CalendarRemindTabActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, Serializable {

	private static final long serialVersionUID = 1L;
	private RadioButton rbtn_month_view, rbtn_remind_list;
	private TabHost host;
	private Button btn_today;
	private ImageView iv_hint_remind;
	private Intent mIntent1, mIntent2;
	private Animation animationLeftOut, animationRightIn, animationRightOut,
			animationLeftIn;
	/**
	 * Read by onClick when the current tab is 0. This class never assigns it, so it must be set
	 * from elsewhere before the today button is pressed.
	 */
	public CalendarRemindActivity calendarRemindActivity;
	public CalendarRemindListActivty calendarRemindListActivty;
	/**
	 * Serves as both the tab tag and the indicator text. The index-based checks elsewhere depend
	 * on the order in which onCreate adds the tabs.
	 */
	public static final String TAB_MONTH_VIEW = "tab_month_view";
	public static final String TAB_REMIND_LIST = "tab_remind_list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_calendar_remind_tab);

		// Runs before the tabs are added, so the hint overlay's visibility is settled from
		// preferences during startup.
		setHintView();
		mIntent1 = new Intent(this, CalendarRemindActivity.class);
		mIntent1.putExtra("activity", this);

		mIntent2 = new Intent(this, CalendarRemindListActivty.class);
		mIntent2.putExtra("activity", this);

		// Order matters here: the month view becomes index 0 and the remind list index 1, and
		// onClick and onCheckedChanged both hard-code these indices.
		host = getTabHost();
		host.addTab(host.newTabSpec(TAB_MONTH_VIEW)
				.setIndicator(TAB_MONTH_VIEW).setContent(mIntent1));

		host.addTab(host.newTabSpec(TAB_REMIND_LIST)
				.setIndicator(TAB_REMIND_LIST).setContent(mIntent2));

		// Listeners are attached only after both tabs exist, because onCheckedChanged calls into
		// host at once.
		initView();
	}

	private void setHintView() {
		iv_hint_remind = (ImageView) findViewById(R.id.iv_hint_remind);
		// Touching the hint hides it and returns true, which consumes the event so the touch does
		// not reach the views underneath.
		iv_hint_remind.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				iv_hint_remind.setVisibility(View.GONE);
				setIsHintView();

				return true;
			}
		});
		SharedPreferences sp = getSharedPreferences("hint",
				Context.MODE_APPEND);
		// A missing key defaults to true, so the hint shows on first launch and stays hidden once
		// setIsHintView has stored false.
		boolean isCalendarRemindHint = sp.getBoolean("isCalendarRemindHint",
				true);
		if (!isCalendarRemindHint) {
			iv_hint_remind.setVisibility(View.GONE);
		} else {
			iv_hint_remind.setVisibility(View.VISIBLE);
		}

	}

	private void initView() {

		animationRightIn = AnimationUtils.loadAnimation(CalendarRemindTabActivity.this, R.anim.push_right_in);// 从右往左进入
		animationRightOut = AnimationUtils.loadAnimation(CalendarRemindTabActivity.this, R.anim.push_right_out);// 从右往左出去

		animationLeftIn = AnimationUtils.loadAnimation(CalendarRemindTabActivity.this, R.anim.push_left_in);// 从左往右进入
		animationLeftOut = AnimationUtils.loadAnimation(CalendarRemindTabActivity.this, R.anim.push_left_out);// 从左往右出去

		rbtn_month_view = (RadioButton) findViewById(R.id.rbtn_month_view);
		rbtn_month_view.setOnClickListener(this);
		rbtn_month_view.setOnCheckedChangeListener(this);

		rbtn_remind_list = (RadioButton) findViewById(R.id.rbtn_remind_list);
		rbtn_remind_list.setOnClickListener(this);
		rbtn_remind_list.setOnCheckedChangeListener(this);

		btn_today = (Button) findViewById(R.id.btn_today);
		btn_today.setOnClickListener(this);

	}

	/**
	 * Marks the hint as seen by writing false. commit writes synchronously, and later calls find
	 * false and do nothing.
	 */
	private void setIsHintView() {
		SharedPreferences sp = getSharedPreferences("hint",
				Context.MODE_APPEND);
		boolean isCalendarRemindHint = sp.getBoolean("isCalendarRemindHint",
				true);
		if (isCalendarRemindHint) {

			iv_hint_remind.setVisibility(View.VISIBLE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("isCalendarRemindHint", false);
			edit.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_today:
			Analytics.trackEvent("新房帮app-2.6.1-日程提醒", "点击", "今天");
			// Only tab indices 0 and 1 are forwarded; any other index makes the today button do
			// nothing.
			if (host.getCurrentTab() == 0) {

				calendarRemindActivity.onTodayButton();

			} else if(host.getCurrentTab() == 1){

				calendarRemindListActivty.onTodayButton();
			}
			break;
		case R.id.rbtn_month_view:
			Analytics.trackEvent("新房帮app-2.6.1-日程提醒", "点击", "月视图");
			// The colours are set on click rather than on checked-change, so the button styling
			// follows taps while the tab switch follows the checked state.
			rbtn_month_view.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.xfb_calendar_month_view_blue));
			rbtn_month_view.setTextColor(getResources().getColor(R.color.white));

			rbtn_remind_list
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.xfb_calendar_remind_list_gray));
			rbtn_remind_list.setTextColor(getResources().getColor(
					R.color.six_three));

			break;
		case R.id.rbtn_remind_list:
			Analytics.trackEvent("新房帮app-2.6.1-日程提醒", "点击", "提醒列表");
			rbtn_month_view.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.xfb_calender_month_view_gray));
			rbtn_month_view.setTextColor(getResources().getColor(
					R.color.six_three));
			rbtn_remind_list
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.xfb_calendar_remind_list_blue));
			rbtn_remind_list.setTextColor(getResources().getColor(
					R.color.white));

			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only the newly checked button acts here; its partner also fires with isChecked false and
		// is ignored.
		if (isChecked) {

			switch (buttonView.getId()) {
			case R.id.rbtn_month_view:
				// The out-animation starts on the current view before the switch, and afterwards
				// getCurrentView returns the new tab's view for the in-animation. For example,
				// choosing the month view from the list plays push_right_out on the list and
				// push_right_in on the month.
				host.getCurrentView().startAnimation(animationRightOut);
				host.setCurrentTab(0);
				host.getCurrentView().startAnimation(animationRightIn);
				break;
			case R.id.rbtn_remind_list:
				host.getCurrentView().startAnimation(animationLeftOut);
				host.setCurrentTab(1);
				host.getCurrentView().startAnimation(animationLeftIn);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When this activity is nested in a parent, the back key is handed to the parent and
		// reported as handled, so this host never finishes itself.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			getParent().onKeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
