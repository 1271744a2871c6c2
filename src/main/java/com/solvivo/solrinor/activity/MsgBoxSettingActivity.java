/*
 * Lets the user switch the message box on or off and pick a daily time window from two hour
 * spinners, saving both through the application's setting manager. onCreate runs initTime first
 * because the checkbox listener and display both depend on the spinners that initTime creates. The
 * window is stored as two hour strings joined by a dash. initTime reads it back to preselect the
 * spinners, and it is written again on every checkbox change and in onPause. Two selection
 * listeners keep the end hour after the begin hour, and choosing midnight as the end forces the
 * begin hour to 23.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.solvivo.app.utils.UtilsLog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;

public class MsgBoxSettingActivity extends BaseActivity implements
		View.OnClickListener {
	public static final int ALLDAY_MODEL = 0;
	public static final int SLEEP_MODEL = 1;
	private Spinner beginTime;
	private Spinner endTime;
	MyApplication myApp;
	SharedPreferences preferences;
	private RelativeLayout re_msg_set;
	private CheckBox cb_msg_set;
	public String timeStr;
	String[] arrayTime = new String[24];
	/**
	 * These are the spinner positions of the begin and end choices, which equal the hour. 9 and 21
	 * are the defaults used when no window has been saved, and both values are then updated by the
	 * selection listeners.
	 */
	int beginFlag = 9;
	int endFlag = 21;
	private boolean isClickable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_box_setting);
		initTime();
		intiView();
		registerListener();
		display();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent();
		// Whenever the activity comes back without a logged-in session, the user is sent to the
		// login screen. This activity is not finished, so it stays beneath the login screen.
		if (!mApp.isLogined()) {
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		String begin = (String) beginTime.getSelectedItem();
		String end = (String) endTime.getSelectedItem();
		// Only the hour before the colon is kept: begin "09:00" and end "21:00" give "09-21", the
		// format initTime parses back.
		String timeStr = begin.split(":")[0] + "-" + end.split(":")[0];
		mApp.getSettingManager().setMsgSetTime(timeStr);
		super.onPause();
		UtilsLog.e("tiem==============", mApp.getSettingManager()
				.getMsgSetTime());
	}

	/**
	 * 初始化控件
	 */
	private void intiView() {
		cb_msg_set = (CheckBox) findViewById(R.id.cb_msg_set);
		re_msg_set = (RelativeLayout) findViewById(R.id.re_msg_set);
	}

	private void display() {
		boolean isMsgOn = mApp.getSettingManager().isMsgBoxOn();
		// This runs after registerListener, so if the stored flag is true, checking the box fires
		// the listener. The listener writes the flag again and also saves the current time window.
		cb_msg_set.setChecked(isMsgOn);
	}

	private void registerListener() {

		cb_msg_set
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mApp.getSettingManager().setMsgBox(true);
						} else {
							mApp.getSettingManager().setMsgBox(false);
						}
						boolean isOn = mApp.getSettingManager().isMsgBoxOn();
						UtilsLog.e("isMsgBoxOn", isOn + "");
						// The time window is saved together with the on/off flag, so both settings
						// are written at the same moment.
						String begin = (String) beginTime.getSelectedItem();
						String end = (String) endTime.getSelectedItem();
						String timeStr = begin.split(":")[0] + "-"
								+ end.split(":")[0];
						mApp.getSettingManager().setMsgSetTime(timeStr);
						UtilsLog.e("tiem==============", mApp
								.getSettingManager().getMsgSetTime());
					}
				});

	}

	private void initTime() {
		timeStr = mApp.getSettingManager().getMsgSetTime();
		List<String> timeList = new ArrayList<String>();
		// Builds 24 labels from "00:00" to "23:00". Hours up to 9 get a leading zero so every
		// label has two digits, and each label's index equals its hour.
		for (int i = 0; i < 24; i++) {
			if (i <= 9) {
				timeList.add("0" + i + ":00");
			} else {
				timeList.add(i + ":00");
			}

		}
		timeList.toArray(arrayTime);
		beginTime = (Spinner) findViewById(R.id.beginTime);
		endTime = (Spinner) findViewById(R.id.endTime);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(
				this, android.R.layout.simple_spinner_item, arrayTime);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		beginTime.setAdapter(adapter);
		// A saved value such as "09-21" is split on the dash, and Integer.valueOf("09") yields 9,
		// the matching position. With no saved value, the defaults 9 and 21 are selected instead.
		if (timeStr != null && timeStr.length() > 0) {
			beginTime.setSelection(Integer.valueOf(timeStr.split("-")[0]));
		} else {
			beginTime.setSelection(beginFlag);
		}
		endTime.setAdapter(adapter);
		if (timeStr != null && timeStr.length() > 0) {
			endTime.setSelection(Integer.valueOf(timeStr.split("-")[1]));
		} else {
			endTime.setSelection(endFlag);
		}
		beginTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Picking 23 as begin moves the end to position 0 (midnight) unless it is already
				// 0. Otherwise, if the end is not after the begin, the end becomes begin + 1; for
				// example, begin 15 with end 10 sets the end to 16. A changed selection on the end
				// spinner then runs its own listener.
				beginFlag = beginTime.getSelectedItemPosition();
				if ((arrayTime.length - 1) == beginFlag && endFlag != 0) { // 当选择到最后一个时间时，截至时间只能选择到0点
					endTime.setSelection(0);
				} else if (endFlag <= beginFlag
						&& (arrayTime.length - 1) != beginFlag) { // 当截止时间小于开始时间的时候，截止时间自动比开始时间大一
					endFlag = beginFlag + 1;
					endTime.setSelection(endFlag);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		endTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Picking midnight as the end moves the begin to 23. Otherwise, if the begin is
				// not before the end, the begin becomes end − 1; for example, end 5 with begin 8
				// sets the begin to 4. endFlag is at least 1 in that branch, so end − 1 never
				// drops below 0.
				endFlag = endTime.getSelectedItemPosition();
				if (endFlag == 0) { // 当截止时间选择零点时，起始时间自动选到23点
					beginTime.setSelection(arrayTime.length - 1);
				} else if (beginFlag >= endFlag) { // 当开始时间大于截至时间时，自动选择起始时间小于截至时间
					beginFlag = endFlag - 1;
					beginTime.setSelection(beginFlag);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
}
