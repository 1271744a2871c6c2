/*
 * Android settings screen for a logged-in user's message notifications. It covers local switches
 * (push, vibrate, sound, reminder) and a daily push time window, both kept in the app's setting
 * manager, plus three server-side switches read and written through HttpApi. onCreate finds the
 * views, loads the saved local values, attaches the listeners, then starts Get tasks that fill the
 * server flag fields and button backgrounds. A click on a server switch flips its "1"/"0" flag and
 * starts a Set task to send it; if that fails, the task flips the flag back. The time window is
 * saved as two hour numbers joined by "-" on pause and after every checkbox change.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.solvivo.app.entity.AnswerSettingInfo;
import com.solvivo.app.entity.OnsaleProjSet;
import com.solvivo.app.entity.Result;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息通知
 */
public class MessageNotificationActivity extends BaseActivity {

	private Spinner beginTime;
	private Spinner endTime;
	/**
	 * Filled in initdata with the 24 labels "00:00" to "23:00", so an index here equals the hour;
	 * both spinners share it through one adapter.
	 */
	String[] arrayTime = new String[24];// 存放"00:00-"选中值的所有列表值
	/**
	 * Default begin position when no window is stored, then kept equal to the begin spinner's
	 * position by its listener.
	 */
	int beginFlag = 9;// 存放"00:00-"选中值在列表所在行,为了获得endTime变化的行
	/**
	 * Default end position when no window is stored; the end listener keeps it in step with the
	 * end spinner.
	 */
	int endFlag = 21;// 存放"-00:00"选中值在列表所在行,为了获得beginTime变化的行

	private CheckBox cb_message_setting, cb_shock, cb_sound, cb_remind;
	private LinearLayout ll_onsale_notify;// 在售楼盘提醒的区域
	private Button btn_answer;
	private Button btn_onsale_notify;// 在售楼盘提醒的状态图标
	private Button btn_peer;
	/**
	 * Sent as-is by SetAnswerAsy and overwritten by GetAnswerAsy with the server's value.
	 */
	private String sendflag = "1";// 等于1的时候可以接收同行询问的消息
	/**
	 * Holds the stored window read in initdata; onPause and the checkbox listener build their own
	 * local string of the same name and never write this field.
	 */
	public String timeStr;
	/**
	 * "1" is sent as itemvalue "y" and "0" as "n" by SetPushStatusAsy; GetPushStatusAsy sets it
	 * from the server.
	 */
	private String peerflag = "1";
	/**
	 * Sent as Type by SetOnsaleProjAsy; GetOnsaleProjAsy sets it from the server's reply.
	 */
	private String onsaleflag = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.message_notification, 1);
		setTitle("返回", "消息通知设置", "");
		initViews();
		initdata();
		registerListener();
		// Both fetches run on every create; the on-sale state is fetched only when its area is
		// shown.
		new GetAnswerAsy().execute();
		new GetPushStatusAsy().execute();
		if (mApp.isQudaoDianShang()) {
			ll_onsale_notify.setVisibility(View.VISIBLE);
			new GetOnsaleProjAsy().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent();
		// Opens the login screen without finishing this one, so it stays underneath and is resumed
		// again after login.
		if (!mApp.isLogined()) {
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		String begin = (String) beginTime.getSelectedItem();
		String end = (String) endTime.getSelectedItem();
		// Keeps only the hour part of each label, e.g. begin "09:00" and end "21:00" give "09-21".
		String timeStr = begin.split(":")[0] + "-" + end.split(":")[0];
		mApp.getSettingManager().setMsgSetTime(timeStr);
		super.onPause();
		UtilsLog.e("tiem==============", mApp.getSettingManager().getMsgSetTime());
	}

	// 初始化并选中相应的推送开关和时间段
	private void initdata() {
		timeStr = mApp.getSettingManager().getMsgSetTime();
		List<String> timeList = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			// Pads hours 0 to 9 to two digits, so every label has the form "HH:00".
			if (i <= 9) {
				timeList.add("0" + i + ":00");
			} else {
				timeList.add(i + ":00");
			}
		}
		// Copies the list into the preallocated 24-slot array that the adapter then displays.
		timeList.toArray(arrayTime);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				arrayTime);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 设置开始时间以可添加的数据源,数据源为数组
		beginTime.setAdapter(adapter);
		// Parses the stored "HH-HH" string back to positions, e.g. "09-21" gives
		// Integer.valueOf("09") = 9 for begin and 21 for end.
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
		// 推送开关
		boolean isMsgOn = mApp.getSettingManager().isMsgBoxOn();
		// These setChecked calls run before registerListener in onCreate, so loading the saved
		// states does not trigger the save-and-track listener.
		cb_message_setting.setChecked(isMsgOn);
		// 震动
		boolean isShakeOn = mApp.getSettingManager().isMsgShakeOn();
		cb_shock.setChecked(isShakeOn);
		// 声音
		boolean isSoundOn = mApp.getSettingManager().isMsgSoundOn();
		cb_sound.setChecked(isSoundOn);
		// 提醒
		boolean isRemindOn = mApp.getSettingManager().isRemindOn();
		cb_remind.setChecked(isRemindOn);
	}

	private void initViews() {
		cb_message_setting = (CheckBox) findViewById(R.id.cb_message_setting);
		cb_remind = (CheckBox) findViewById(R.id.cb_remind);
		cb_shock = (CheckBox) findViewById(R.id.cb_shock);
		cb_sound = (CheckBox) findViewById(R.id.cb_sound);
		btn_answer = (Button) findViewById(R.id.cb_answer);
		btn_onsale_notify = (Button) findViewById(R.id.cb_onsale_notify);
		beginTime = (Spinner) findViewById(R.id.beginTime);
		endTime = (Spinner) findViewById(R.id.endTime);
		ll_onsale_notify = (LinearLayout) findViewById(R.id.ll_onsale_notify);
		btn_peer = (Button) findViewById(R.id.btn_peer);
	}

	private void registerListener() {
		cb_message_setting.setOnCheckedChangeListener(changeListener);
		cb_remind.setOnCheckedChangeListener(changeListener);
		cb_shock.setOnCheckedChangeListener(changeListener);
		cb_sound.setOnCheckedChangeListener(changeListener);

		// The flag is flipped before the request; SetPushStatusAsy changes the button background
		// only on success and restores the old flag otherwise.
		btn_peer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("1".equals(peerflag)) {
					peerflag = "0";
				} else if ("0".equals(peerflag)) {
					peerflag = "1";
				}
				new SetPushStatusAsy().execute();

			}

		});

		// Same pattern as the peer button: flip sendflag now and let SetAnswerAsy confirm or undo
		// it.
		btn_answer.setOnClickListener(new View.OnClickListener() {// 同行询问收到的消息通知

					@Override
					public void onClick(View v) {
						if ("1".equals(sendflag)) {
							sendflag = "0";
						} else if ("0".equals(sendflag)) {
							sendflag = "1";
						}
						UtilsLog.e("sendflag", sendflag);
						new SetAnswerAsy().execute();

					}

				});

		// Flip onsaleflag and let SetOnsaleProjAsy confirm it by changing the background or undo
		// it.
		btn_onsale_notify.setOnClickListener(new View.OnClickListener() {// 在售楼盘消息提醒

					@Override
					public void onClick(View v) {
						if ("1".equals(onsaleflag)) {
							onsaleflag = "0";
						} else if ("0".equals(onsaleflag)) {
							onsaleflag = "1";
						}
						UtilsLog.e("onsaleflag", onsaleflag);
						new SetOnsaleProjAsy().execute();

					}

				});

		beginTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
				Analytics.trackEvent("新房帮app-2.6.1-消息通知设置", "点击", "推送时间段");
				// Keeps the window non-empty. Picking 23 as begin forces end to 0, giving
				// 23:00-00:00. Otherwise an end at or before the begin is moved one past it, e.g.
				// begin 15 with end 10 sets end to 16.
				beginFlag = beginTime.getSelectedItemPosition();
				// 选中最后一行"23:00-00:00"的时,"-00:00"只能选00:00
				if (arrayTime.length - 1 == beginFlag && endFlag != 0) {
					endTime.setSelection(0);
				} else if (endFlag <= beginFlag && arrayTime.length - 1 != beginFlag) {
					endFlag = beginFlag + 1;
					endTime.setSelection(endFlag);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		endTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
				Analytics.trackEvent("新房帮app-2.6.1-消息通知设置", "点击", "推送时间段");
				// Mirror of the begin rule. End 0 forces begin to 23. Otherwise a begin at or
				// after the end is moved one before it, e.g. end 5 with begin 8 sets begin to 4.
				endFlag = endTime.getSelectedItemPosition();
				// 选中第一行"一00:00"时,"00:00-"只能选择23:00
				if (endFlag == 0) {
					beginTime.setSelection(arrayTime.length - 1);
				} else if (beginFlag >= endFlag) {
					beginFlag = endFlag - 1;
					beginTime.setSelection(beginFlag);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Shared by the four checkboxes attached in registerListener; it chooses the action by view
	 * id.
	 */
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cb_message_setting:// 接受推送
				Analytics.trackEvent("新房帮app-2.6.1-消息通知设置", "点击", "推送开关");
				// Each local switch is written to the setting manager and read back only for
				// logging.
				mApp.getSettingManager().setMsgBox(isChecked);
				boolean isOn = mApp.getSettingManager().isMsgBoxOn();
				UtilsLog.e("isMsgBoxOn", isOn+"");
				UtilsLog.e("推送开关", isChecked+"");
				break;
			case R.id.cb_remind:// 提醒
				Analytics.trackEvent("新房帮app-2.6.1-消息通知设置", "点击", "日程提醒");
				mApp.getSettingManager().setRemindOn(isChecked);
				boolean isRemindOn = mApp.getSettingManager().isRemindOn();
				UtilsLog.e("isRemindOn", isRemindOn+"");
				UtilsLog.e("提醒", isChecked+"");
				break;
			case R.id.cb_answer:// 应答请求
				Analytics.trackEvent("新房帮app-2.6.1-消息通知设置", "点击", "应答请求");
				if (isChecked) {
					// Maps the checked state to sendflag and sends it at once through
					// SetAnswerAsy.
					sendflag="1";
					UtilsLog.e("sendflag", "1");
				}
				else
				{
					sendflag="0";
					UtilsLog.e("sendflag", "0");
				}
				
				new SetAnswerAsy().execute();// 设置是否可以发信息
				break;
			case R.id.cb_shock:// 震动
				Analytics.trackEvent("新房帮app-2.6.1-消息通知设置", "点击", "震动");
				mApp.getSettingManager().setMsgShakeOn(isChecked);
				boolean isshakeOn = mApp.getSettingManager().isMsgShakeOn();
				UtilsLog.e("isMsgShakeOn", isshakeOn+"");
				UtilsLog.e("震动", isChecked+"");
				break;
			case R.id.cb_sound:// 声音
				Analytics.trackEvent("新房帮app-2.6.1-消息通知设置", "点击", "声音");
				mApp.getSettingManager().setMsgSoundOn(isChecked);
				boolean issoundOn = mApp.getSettingManager().isMsgSoundOn();
				UtilsLog.e("isMsgSoundOn", issoundOn+"");
				UtilsLog.e("声音", isChecked+"");
				
				break;
			default:
				break;
			}

			UtilsLog.e("tiem==============", mApp.getSettingManager().getMsgSetTime());
			// After any switch change the current spinner window is saved again, in the same
			// "HH-HH" form as onPause.
			String begin = (String) beginTime.getSelectedItem();
			String end = (String) endTime.getSelectedItem();
			String timeStr = begin.split(":")[0] + "-" + end.split(":")[0];
			mApp.getSettingManager().setMsgSetTime(timeStr);
		}
	};

	/**
	 * 点击是否可以接收同行收到的询问的提醒
	 */
	class SetPushStatusAsy extends AsyncTask<String, Void, Result> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, so each run owns its own progress
		 * dialog.
		 */
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在提交您的设置...");
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(String... params) {
			Result result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo().userid);
				map.put("itemname", "tonghang_newmsg");
				// The server takes "y"/"n" for the tonghang_newmsg item, while the screen keeps
				// "1"/"0".
				if (peerflag.equals("1")) {
					map.put("itemvalue", "y");
				} else {
					map.put("itemvalue", "n");
				}
				// Any exception leaves result null, which onPostExecute handles as a network
				// failure.
				result = HttpApi.getBeanByPullXml("247.aspx", map, Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if (result != null) {
				// "11600" is the only reply code treated as success. On any other code, or on
				// null, the flag is flipped back to its value before the click, so the button and
				// flag agree again and the next click retries the same change.
				if (result.result.equals("11600")) {// 设置开关成功
					toast("设置成功");
					if ("1".equals(peerflag)) {
						btn_peer.setBackgroundResource(R.drawable.checkpwd_s);
					} else if ("0".equals(peerflag)) {
						btn_peer.setBackgroundResource(R.drawable.checkpwd_n);
					}
				} else {
					toast("设置失败");
					if (peerflag.equals("0")) {
						peerflag = "1";
					} else {
						peerflag = "0";
					}
				}
			} else {
				toast("网络连接失败");
				if (peerflag.equals("0")) {
					peerflag = "1";
				} else {
					peerflag = "0";
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 设置是否接收在售楼盘的提醒
	 */
	class SetOnsaleProjAsy extends AsyncTask<String, Void, OnsaleProjSet> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在提交您的设置...");
			super.onPreExecute();
		}

		@Override
		protected OnsaleProjSet doInBackground(String... params) {
			OnsaleProjSet se = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("UserID", mApp.getUserInfo().userid);
				// Type mirrors onsaleflag directly.
				if (onsaleflag.equals("1")) {
					map.put("Type", "1");
				} else {
					map.put("Type", "0");
				}
				se = HttpApi.getBeanByPullXml("370.aspx", map, OnsaleProjSet.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return se;
		}

		@Override
		protected void onPostExecute(OnsaleProjSet result) {
			dialog.dismiss();
			if (result != null) {
				// Success only when outcode is exactly "100"; an empty or other outcode, or a null
				// reply, restores the previous onsaleflag.
				if (!StringUtils.isNullOrEmpty(result.outcode) && result.outcode.equals("100")) {// 设置开关成功
					toast("设置成功");
					if ("1".equals(onsaleflag)) {
						btn_onsale_notify.setBackgroundResource(R.drawable.checkpwd_s);
					} else if ("0".equals(onsaleflag)) {
						btn_onsale_notify.setBackgroundResource(R.drawable.checkpwd_n);
					}
				} else {
					toast("设置失败");
					if (onsaleflag.equals("0")) {
						onsaleflag = "1";
					} else {
						onsaleflag = "0";
					}
				}
			} else {
				toast("网络连接失败");
				if (onsaleflag.equals("0")) {
					onsaleflag = "1";
				} else {
					onsaleflag = "0";
				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 获取是否可以接收同行收到的询问的提醒
	 */
	class GetPushStatusAsy extends AsyncTask<String, Void, Result> {

		@Override
		protected Result doInBackground(String... params) {
			Result result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo().userid);
				map.put("itemname", "tonghang_newmsg");
				// Fetches with the same user and item name that SetPushStatusAsy writes.
				result = HttpApi.getBeanByPullXml("246.aspx", map, Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (result != null) {
				// Only reply "11500" with configvalue "y" or "n" changes the state; any other
				// reply keeps the default "1" and leaves the background unchanged.
				if (result.result.equals("11500")) {
					if (result.configvalue.equals("y")) {
						peerflag = "1";
						btn_peer.setBackgroundResource(R.drawable.checkpwd_s);
					} else if (result.configvalue.equals("n")) {
						peerflag = "0";
						btn_peer.setBackgroundResource(R.drawable.checkpwd_n);
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 点击是否可以接收同行收到的询问的提醒
	 */
	class SetAnswerAsy extends AsyncTask<Void, Void, AnswerSettingInfo> {
		Dialog dialog = null;

		@Override
		protected AnswerSettingInfo doInBackground(Void... params) {
			AnswerSettingInfo settingInfo = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo().userid);
				map.put("username", mApp.getUserInfo().username);
				map.put("city", mApp.getUserInfo().city);
				map.put("sendflag", sendflag);
				map.put("messagename", "setConfig");
				// This overload takes no page name; messagename "setConfig" selects the operation.
				settingInfo = HttpApi.getBeanByPullXml(map, AnswerSettingInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return settingInfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在提交您的设置,请稍等...");
		}

		@Override
		protected void onPostExecute(AnswerSettingInfo result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				// Root "1" confirms the new flag and "0" undoes it. Any other non-null root
				// changes neither flag nor button and shows no toast.
				if ("1".equals(result.root)) {// 设置开关成功
					toast("设置成功");
					if ("1".equals(sendflag)) {
						btn_answer.setBackgroundResource(R.drawable.checkpwd_s);
					} else if ("0".equals(sendflag)) {
						btn_answer.setBackgroundResource(R.drawable.checkpwd_n);
					}
				} else if ("0".equals(result.root)) {
					if (sendflag.equals("0")) {
						sendflag = "1";
					} else {
						sendflag = "0";
					}
					toast("设置失败");
				}
			} else {
				// A null reply also undoes the optimistic flip done in the click handler.
				if (sendflag.equals("0")) {
					sendflag = "1";
				} else {
					sendflag = "0";
				}
				toast("请检查您的网络");
			}
		}
	}

	/**
	 * 获取是否可以接收同行询问的提醒
	 */
	class GetAnswerAsy extends AsyncTask<Void, Void, AnswerSettingInfo> {

		@Override
		protected AnswerSettingInfo doInBackground(Void... params) {
			AnswerSettingInfo settingInfo = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo().userid);
				map.put("city", mApp.getUserInfo().city);
				// Same request as SetAnswerAsy but with messagename "getConfig" and no sendflag.
				map.put("messagename", "getConfig");
				settingInfo = HttpApi.getBeanByPullXml(map, AnswerSettingInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return settingInfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(AnswerSettingInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// Adopts the server's sendflag as sent; the background changes only for "1" or
				// "0".
				sendflag = result.sendflag;
				if ("1".equals(sendflag)) {
					btn_answer.setBackgroundResource(R.drawable.checkpwd_s);
				} else if ("0".equals(sendflag)) {
					btn_answer.setBackgroundResource(R.drawable.checkpwd_n);
				}
			}
		}
	}

	/**
	 * 获取是否接收在售楼盘提醒
	 */
	class GetOnsaleProjAsy extends AsyncTask<String, Void, OnsaleProjSet> {

		@Override
		protected OnsaleProjSet doInBackground(String... params) {
			// Built outside the try, so only the request itself is guarded.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo().userid);

			OnsaleProjSet se = null;
			try {
				se = HttpApi.getBeanByPullXml("371.aspx", map, OnsaleProjSet.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return se;
		}

		@Override
		protected void onPostExecute(OnsaleProjSet result) {
			if (result != null) {
				// Outcode "100" with "have" turns the switch off ("0"), and "101" with "no" turns
				// it on ("1"). Any other pairing keeps the default "1" without changing the
				// background.
				if (result.outcode.equals("100")) {
					if (result.outmessage.equals("have")) {
						onsaleflag = "0";
						btn_onsale_notify.setBackgroundResource(R.drawable.checkpwd_n);
					}
				} else if (result.outcode.equals("101")) {
					if (result.outmessage.equals("no")) {
						onsaleflag = "1";
						btn_onsale_notify.setBackgroundResource(R.drawable.checkpwd_s);
					}
				}
			}
			super.onPostExecute(result);
		}
	}
}
