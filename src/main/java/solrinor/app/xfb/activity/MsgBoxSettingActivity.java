/*
 * Lets the user switch message reminders on or off and choose a daily reminder window with two
 * hour spinners. initTime builds the 24 hour labels, restores the saved window and wires the
 * spinners so that start and end stay ordered. display then sets the switch from the stored
 * setting. The window is stored as "begin-end" hour text, such as "09-21". It is written whenever
 * the switch changes and on every pause, and parsed on the next start, so the writing and parsing
 * formats must match.
 */
package solrinor.app.xfb.activity;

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

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.utils.UtilsLog;

/**
 * 功    能：消息设置界面
 */
public class MsgBoxSettingActivity extends BaseActivity implements
		View.OnClickListener {

	AgentApp myApp;// 全局对象
	SharedPreferences preferences;
	private CheckBox cb_msg_set;// 提醒开关
	private RelativeLayout re_msg_set;// 打开提醒
	private Spinner beginTime, endTime;
	public static final int ALLDAY_MODEL = 0;
	public static final int SLEEP_MODEL = 1;
	public String timeStr;

	/**
	 * Filled in place by toArray in initTime. Its length of 24 equals the list size, so each index
	 * holds the label for that hour.
	 */
	String arrayTime[] = new String[24];
	/**
	 * Default positions (09:00 and 21:00) used when nothing is saved. After that, the spinner
	 * listeners overwrite these two flags with the current positions for their ordering checks.
	 */
	int beginFlag = 9;
	int endFlag = 21;

	private boolean isClickable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_msg_box_setting);

		initTime();
		intiView();
		registerListener();
		// Runs after registerListener, so if setChecked changes the box state the listener fires
		// and rewrites both the switch setting and the time window.
		display();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent=new Intent();
		// Sends a logged-out user to the login screen; this activity is not finished and stays
		// underneath.
		if(!mApp.isLogined()){
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		// 保存所选提醒时间段，格式为 "开始小时-结束小时"
		String begin = (String) beginTime.getSelectedItem();
		String end = (String) endTime.getSelectedItem();
		// Only the hour part is kept: "09:00" and "21:00" become "09-21", which initTime later
		// turns back into spinner indices 9 and 21.
		String timeRange = begin.split(":")[0] + "-" + end.split(":")[0];
		mApp.getSettingManager_Xfb().setMsgSetTime(timeRange);
		super.onPause();
		UtilsLog.e("tiem==============",mApp.getSettingManager_Xfb().getMsgSetTime());
	}

	/**
	 * 初始化界面
	 */
	private void intiView() {
		cb_msg_set = (CheckBox) findViewById(R.id.cb_msg_set);
		re_msg_set = (RelativeLayout) findViewById(R.id.re_msg_set);
	}

	/**
	 * 显示数据
	 */
	private void display() {
		boolean isMsgOn = mApp.getSettingManager_Xfb().isMsgBoxOn();
		cb_msg_set.setChecked(isMsgOn);
	}

	/**
	 * 监听事件
	 */
	private void registerListener() {
		cb_msg_set
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// 标记为打开消息盒子
							mApp.getSettingManager_Xfb().setMsgBox(true);
						} else {
							// 标记为关闭消息盒子
							mApp.getSettingManager_Xfb().setMsgBox(false);
						}
						boolean isOn = mApp.getSettingManager_Xfb()
								.isMsgBoxOn();
						UtilsLog.e("isMsgBoxOn", isOn + "");
						// The current window is saved along with the switch state, so toggling the
						// switch also stores any spinner change made so far.
						String begin = (String) beginTime.getSelectedItem();
						String end = (String) endTime.getSelectedItem();
						String timeRange = begin.split(":")[0] + "-"
								+ end.split(":")[0];
						mApp.getSettingManager_Xfb().setMsgSetTime(timeRange);
						UtilsLog.e("tiem==============",mApp.getSettingManager_Xfb().getMsgSetTime());
					}
				});
	}

	/**
	 * 设置提示时间段
	 */
	private void initTime() {
		// Null or empty means no window has been saved yet, so the default flags are used below.
		timeStr = mApp.getSettingManager_Xfb().getMsgSetTime();
		List<String> timeList = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			// Hours up to 9 get a leading zero, giving "00:00" through "23:00", so the hour text
			// of each label equals its list index.
			if (i <= 9) {
				timeList.add("0" + i + ":" + "00");
			} else {
				timeList.add(i + ":" + "00");
			}
		}
		timeList.toArray(arrayTime);
		beginTime = (Spinner) findViewById(R.id.beginTime);
		endTime = (Spinner) findViewById(R.id.endTime);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, arrayTime);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		beginTime.setAdapter(adapter);
		if (timeStr != null && timeStr.length() > 0) {
			// Integer.valueOf("09") gives 9, so the saved hour text maps straight to a spinner
			// position.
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
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking 23:00 as the start wraps the end to 00:00. Otherwise an end at or before
				// the start moves to one hour after it; for example, start 15 with end 10 sets the
				// end to 16.
				beginFlag = beginTime.getSelectedItemPosition();
				if (arrayTime.length - 1 == beginFlag && endFlag != 0) {
					endTime.setSelection(0);
				} else if (endFlag <= beginFlag
						&& arrayTime.length - 1 != beginFlag) {
					endFlag = beginFlag + 1;
					endTime.setSelection(endFlag);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		endTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				endFlag = endTime.getSelectedItemPosition();
				// An end of 00:00 forces the start to 23:00. Otherwise a start at or after the end
				// moves to one hour before it; for example, end 5 with start 8 sets the start to
				// 4, and the start listener then sees 4 before 5 and changes nothing.
				if (endFlag == 0) {
					beginTime.setSelection(arrayTime.length - 1);
				} else if (beginFlag >= endFlag) {
					beginFlag = endFlag - 1;
					beginTime.setSelection(beginFlag);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

}
