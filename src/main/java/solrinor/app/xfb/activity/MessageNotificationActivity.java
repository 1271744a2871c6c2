/*
 * Edits notification settings: four local switches and a daily push time window stored through the
 * settings manager, plus three switches kept on the server (peer consultation, answer requests and
 * on-sale project notices). Each server switch has a Get task that loads its state on open and a
 * Set task that sends it when the button is tapped. The string flags "1" (on) and "0" (off) are
 * shared by the click handlers and tasks: a click flips the flag, the Set task sends it, and on
 * failure the task flips it back. The time window is saved as start hour and end hour, for example
 * "09-21".
 */
package solrinor.app.xfb.activity;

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

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solrinor.app.xfb.entity.AnswerSettingInfo;
import solrinor.app.xfb.entity.OnsaleProjSet;
import solrinor.app.xfb.entity.Result;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

public class MessageNotificationActivity extends BaseActivity{

	private CheckBox cb_message_setting;
	private Button btn_peer;
	private CheckBox cb_remind;
	private CheckBox cb_shock;
	private CheckBox cb_sound;
	private Button btn_answer;
	private Spinner beginTime;
	private Spinner endTime;
	private Button btn_onsale_notify;
	private LinearLayout ll_onsale_notify;
	
	public String timeStr;
	/**
	 * Filled by initdata with 24 labels, so a spinner position equals its hour.
	 */
	String[] arrayTime = new String[24];
	/**
	 * Default start and end positions when no window is stored; the spinner listeners then keep
	 * them as the current selections.
	 */
	int beginFlag = 9,endFlag = 21;
	/**
	 * Each flag stays "1" until its Get task returns, so the buttons behave as on until then.
	 */
	private String sendflag = "1", peerflag = "1", onsaleflag = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_message_notification, 1);
		setTitle("返回","消息通知设置","");
		
		// initViews must run first because the next two calls use the view fields; initdata runs
		// before registerListener, so restoring checkbox states does not fire changeListener
		// writes or analytics.
		initViews();
		initdata();
		registerListener();
		// Both reads run in the background, and their onPostExecute overwrites the flags and the
		// button backgrounds.
		new GetAnswerAsy().execute();
		new GetPushStatusAsy().execute();
		
		// The on-sale row is shown and loaded only for this user type; otherwise onsaleflag keeps
		// its default.
		if(mApp.isQudaoDianShang()){
			ll_onsale_notify.setVisibility(View.VISIBLE); 
			new GetOnsaleProjAsy().execute();//获取对象
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The login screen is started on top while this activity stays in the back stack.
		Intent intent = new Intent();
		if (!mApp.isLogined()) {
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		}
	}
	@Override
	protected void onPause() {
		// Saving before super.onPause stores the window every time the screen leaves the
		// foreground, not only on selection changes.
		saveData();
		super.onPause();
		UtilsLog.e("tiem==============",mApp.getSettingManager_Xfb().getMsgSetTime());
	}
	
	private void saveData() {
		// Example: begin "09:00" and end "21:00" split at ':' give "09" and "21", stored as
		// "09-21".
		String begin = (String)beginTime.getSelectedItem();
		String end = (String)endTime.getSelectedItem();
		// This local timeStr shadows the field, so the field keeps the value read in initdata.
		String timeStr = begin.split(":")[0] +"-"+ end.split(":")[0];
		mApp.getSettingManager_Xfb().setMsgSetTime(timeStr);
	}

	//初始化数据
	private void initdata() {	
		timeStr = mApp.getSettingManager_Xfb().getMsgSetTime();
		List<String> timeList = new ArrayList<String>();
		for(int i=0;i<24;i++){
			// Hours up to 9 get a leading zero: i=9 gives "09:00", i=10 gives "10:00".
			if(i<=9){
				timeList.add("0"+ i +":00");
			}else{
				timeList.add(i +":00");
			}
		}
		// toArray copies into the preallocated 24-slot array, so arrayTime is filled in place.
		timeList.toArray(arrayTime);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>( this, android.R.layout.simple_spinner_item, arrayTime); 
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    // Both spinners share this one adapter and label array.
	    beginTime.setAdapter(adapter);
	    if(timeStr != null && timeStr.length() >0){
	    	// Integer.valueOf("09") is 9, the position of "09:00"; the stored string must have
	    	// both parts or the end lookup fails.
	    	beginTime.setSelection(Integer.valueOf(timeStr.split("-")[0]));
	    }else{
	    	beginTime.setSelection(beginFlag);
	    }
	    
	    endTime.setAdapter(adapter);
	    if(timeStr != null && timeStr.length() >0){
	    	endTime.setSelection(Integer.valueOf(timeStr.split("-")[1]));
	    }else{
	    	endTime.setSelection(endFlag);			
	    }
	    
	    //从配置文件中取出通知框的状态
		boolean isMsgOn = mApp.getSettingManager_Xfb().isMsgBoxOn();
		cb_message_setting.setChecked(isMsgOn);
		//从配置文件中取出摇动状态
		boolean isShakeOn = mApp.getSettingManager_Xfb().isMsgShakeOn();
		cb_shock.setChecked(isShakeOn);
		//从配置文件中取出提示音状态
		boolean isSoundOn = mApp.getSettingManager_Xfb().isMsgSoundOn();
		cb_sound.setChecked(isSoundOn);
		//从配置文件中取出提醒状态
		boolean isRemindOn = mApp.getSettingManager_Xfb().isRemindOn();
		cb_remind.setChecked(isRemindOn);
	}
	//初始化控件
	private void initViews() {
		cb_message_setting = (CheckBox) findViewById(R.id.cb_message_setting);
		cb_remind = (CheckBox) findViewById(R.id.cb_remind);
		cb_shock = (CheckBox) findViewById(R.id.cb_shock);
		cb_sound = (CheckBox) findViewById(R.id.cb_sound);
		
		btn_answer = (Button)findViewById(R.id.cb_answer);
		btn_onsale_notify = (Button)findViewById(R.id.cb_onsale_notify);
		beginTime = (Spinner)findViewById(R.id.beginTime);
		endTime = (Spinner)findViewById(R.id.endTime);
		ll_onsale_notify =(LinearLayout)findViewById(R.id.ll_onsale_notify);
		btn_peer = (Button)findViewById(R.id.btn_peer);
	}
	
	//事件监听
	private void registerListener() {
		// All four checkboxes share one listener, which picks its action by view id.
		cb_message_setting.setOnCheckedChangeListener(changeListener);
		cb_remind.setOnCheckedChangeListener(changeListener);
		cb_shock.setOnCheckedChangeListener(changeListener);
		cb_sound.setOnCheckedChangeListener(changeListener);

		//同行在线咨询
		btn_peer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exact "1" or "0" is flipped; any other value is sent unchanged.
				if("1".equals(peerflag)) {
					peerflag = "0";
				}else if("0".equals(peerflag)){
					peerflag = "1";
				}
				// The flag is flipped before the request; the button background changes only after
				// the server confirms, and a failure flips the flag back.
				new SetPushStatusAsy().execute();
			}
		});
		//应答请求
		btn_answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flip-then-send pattern as the peer button, with SetAnswerAsy undoing the
				// flip on failure.
				if("1".equals(sendflag)) {
					sendflag = "0";
				}else if("0".equals(sendflag)){
					sendflag = "1";
				}
				UtilsLog.e("sendflag", sendflag);
				new SetAnswerAsy().execute();
			}
		});
		//房屋调价
		btn_onsale_notify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern for the on-sale notice flag, sent and undone by SetOnsaleProjAsy.
				if("1".equals(onsaleflag)) {
					onsaleflag = "0";
				}else if("0".equals(onsaleflag)){
					onsaleflag = "1";
				}
				UtilsLog.e("onsaleflag", onsaleflag);
				new SetOnsaleProjAsy().execute();
			}
		});
		
		//推送时间段设置监听
		beginTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
				Analytics.trackEvent("新房帮app-2.6.1-消息通知设置", "点击","推送时间段");
				// The start keeps the end after it. If the start is 23 (last slot), the end jumps
				// to 0, a window that runs past midnight. If the end is earlier, it moves to
				// start+1: start 22 with end 21 becomes end 23. endFlag is only updated here in
				// the second case; in the first, the end listener records it when that selection
				// change arrives.
				beginFlag = beginTime.getSelectedItemPosition();
				if (arrayTime.length - 1 == beginFlag && endFlag != 0) {
					endTime.setSelection(0);
				} else if(endFlag < beginFlag && arrayTime.length - 1 != beginFlag){//当前选择大于上一个选择项
					endFlag = beginFlag +1;
					endTime.setSelection(endFlag);
				}
				// Saves on every start change, as well as on pause.
				saveData();
			}
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		endTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view,int position, long id) {
				Analytics.trackEvent("新房帮app-2.6.1-消息通知设置", "点击","推送时间段");
				// Mirror rule for the end: choosing 0 forces the start to 23; if the start is
				// later than the end, it moves to end-1, so start 9 with end 5 becomes start 4.
				endFlag = endTime.getSelectedItemPosition();
				if (endFlag == 0) {
					beginTime.setSelection(arrayTime.length - 1);
				} else if(beginFlag > endFlag) {
					beginFlag = endFlag - 1;
					beginTime.setSelection(beginFlag);
				}
				saveData();
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	/**
	 * Each switch case writes its setting, reads it back and logs it. After any case the time
	 * window is saved again.
	 */
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cb_remind:
				Analytics.trackEvent("新房帮app-2.6.1-消息通知设置", "点击","日程提醒");
				mApp.getSettingManager_Xfb().setRemindOn(isChecked);
				boolean isRemindOn = mApp.getSettingManager_Xfb().isRemindOn();
				UtilsLog.e("isRemindOn", isRemindOn + "");
				UtilsLog.e("提醒", isChecked + "");
				break;
			case R.id.cb_message_setting:
				Analytics.trackEvent("新房帮app-2.6.1-消息通知设置", "点击","推送开关");
				mApp.getSettingManager_Xfb().setMsgBox(isChecked);
				boolean isMsgOn = mApp.getSettingManager_Xfb().isMsgBoxOn();
				UtilsLog.e("isMsgBoxOn", isMsgOn + "");
				UtilsLog.e("推送开关", isChecked + "");
				break;
			case R.id.cb_shock:
				Analytics.trackEvent("新房帮app-2.6.1-消息通知设置", "点击","震动");
				mApp.getSettingManager_Xfb().setMsgShakeOn(isChecked);
				boolean isshakeOn = mApp.getSettingManager_Xfb().isMsgShakeOn();
				UtilsLog.e("isMsgShakeOn", isshakeOn + "");
				UtilsLog.e("震动", isChecked + "");
				break;
			case R.id.cb_sound:
				Analytics.trackEvent("新房帮app-2.6.1-消息通知设置", "点击","声音");
				mApp.getSettingManager_Xfb().setMsgSoundOn(isChecked);
				boolean issoundOn = mApp.getSettingManager_Xfb().isMsgSoundOn();
				UtilsLog.e("isMsgSoundOn", issoundOn + "");
				UtilsLog.e("声音", isChecked + "");
				break;
			case R.id.cb_answer:
				Analytics.trackEvent("新房帮app-2.6.1-消息通知设置", "点击","应答请求");
				if (isChecked) {
					sendflag = "1";
					UtilsLog.e("sendflag", "1");
				} else {
					sendflag = "0";
					UtilsLog.e("sendflag", "0");
				}
				new SetAnswerAsy().execute();
				break;
			default:
				break;
			}
			// Runs after every case, so any switch change also persists the current spinner
			// window.
			UtilsLog.e("tiem==============",mApp.getSettingManager_Xfb().getMsgSetTime());
	    	saveData();
		}
	};
	
	// 获取对象
	class GetOnsaleProjAsy extends AsyncTask<String, Void, OnsaleProjSet> {

		@Override
		protected OnsaleProjSet doInBackground(String... params) {
			// Sends only the user id to 371.aspx. A network or parse exception is caught and
			// yields null, which onPostExecute skips.
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			OnsaleProjSet reslut = null;
			try {
				reslut = HttpApi.getBeanByPullXml("371.aspx", map, OnsaleProjSet.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reslut;
		}

		@Override
		protected void onPostExecute(OnsaleProjSet result) {
			// Code "100" with "have" marks the notice off ("0"); code "101" with "no" marks it on
			// ("1"). Any other reply leaves the flag and background unchanged.
			if (!(result == null)) {
				if (result.outcode.equals("100")) {
					if (result.outmessage.equals("have")) {
						onsaleflag = "0";
						btn_onsale_notify
								.setBackgroundResource(R.drawable.xfb_checkpwd_n);
					}
				} else if (result.outcode.equals("101") && result.outmessage.equals("no")){
					onsaleflag = "1";
					btn_onsale_notify.setBackgroundResource(R.drawable.xfb_checkpwd_s);
				}
			}
			super.onPostExecute(result);
		}

	}
	//设置对象
	class SetOnsaleProjAsy extends AsyncTask<String, Void, OnsaleProjSet> {

		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, which always runs after
		 * doInBackground because exceptions are caught there.
		 */
		Dialog dialog = null;

		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在提交您的设置...");
			super.onPreExecute();
		}

		@Override
		protected OnsaleProjSet doInBackground(String... params) {
			OnsaleProjSet reslut = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("UserID", mApp.getUserInfo_Xfb().userid);
				// Sends the flag already flipped by the click: "1" sends Type 1, anything else
				// Type 0.
				if (onsaleflag.equals("1")) {
					map.put("Type", "1");
				} else {
					map.put("Type", "0");
				}
				reslut = HttpApi.getBeanByPullXml("370.aspx", map, OnsaleProjSet.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reslut;
		}

		@Override
		protected void onPostExecute(OnsaleProjSet result) {
			dialog.dismiss();
			// Only outcode "100" repaints the button. A failure reply or a null result flips the
			// flag back, so it again matches the unchanged background.
			if (!(result == null)) {
				if (!StringUtils.isNullOrEmpty(result.outcode)
						&& result.outcode.equals("100")) {
					toast("设置成功");
					if ("1".equals(onsaleflag)) {
						btn_onsale_notify.setBackgroundResource(R.drawable.xfb_checkpwd_s);
					} else if ("0".equals(onsaleflag)) {
						btn_onsale_notify.setBackgroundResource(R.drawable.xfb_checkpwd_n);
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
	//获取推送配置信息
	class GetPushStatusAsy extends AsyncTask<String, Void, Result> {

		@Override
		protected Result doInBackground(String... params) {
			// Reads the "tonghang_newmsg" item from 246.aspx; the reply code "11500" marks a valid
			// read.
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			map.put("itemname", "tonghang_newmsg");
			Result reslut = null;
			try {
				reslut = HttpApi.getBeanByPullXml("246.aspx", map,Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reslut;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (!(result == null) && result.result.equals("11500")) {
				// "y" means on ("1") and "n" off ("0"); other values leave the default flag and
				// background.
				if (result.configvalue.equals("y")) {
					peerflag = "1";
					btn_peer.setBackgroundResource(R.drawable.xfb_checkpwd_s);
				} else if(result.configvalue.equals("n")){
					peerflag = "0";
					btn_peer.setBackgroundResource(R.drawable.xfb_checkpwd_n);
				}
			}
			super.onPostExecute(result);
		}
	}
	//设置推送配置信息
	class SetPushStatusAsy extends AsyncTask<String, Void, Result> {

		Dialog dialog = null;

		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在提交您的设置...");
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(String... params) {
			Result reslut = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				map.put("itemname", "tonghang_newmsg");
				// The flag maps back to the server's y/n form: "1" sends "y", anything else "n".
				if (peerflag.equals("1")) {
					map.put("itemvalue", "y");
				} else {
					map.put("itemvalue", "n");
				}
				reslut = HttpApi.getBeanByPullXml("247.aspx", map,Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reslut;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if (!(result == null)) {
				// "11600" is the success code for this write; any other code or null reverts the
				// flag as the on-sale task does.
				if (result.result.equals("11600")) {
					toast("设置成功");
					if ("1".equals(peerflag)) {
						btn_peer.setBackgroundResource(R.drawable.xfb_checkpwd_s);
					} else if ("0".equals(peerflag)) {
						btn_peer.setBackgroundResource(R.drawable.xfb_checkpwd_n);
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
	//获取应答请求
	class GetAnswerAsy extends AsyncTask<Void, Void, AnswerSettingInfo> {
		@Override
		protected AnswerSettingInfo doInBackground(Void... params) {
			AnswerSettingInfo reslut = null;
			try {
				// No page name is passed here, unlike the numbered pages above; the request is
				// told apart by messagename "getConfig".
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				map.put("city", mApp.getUserInfo_Xfb().city);
				map.put("messagename", "getConfig");
				reslut = HttpApi.getBeanByPullXml(map, AnswerSettingInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reslut;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(AnswerSettingInfo result) {
			super.onPostExecute(result);
			if (!(result == null)) {
				// The server value is copied as is, and the background changes only when it is "1"
				// or "0".
				sendflag = result.sendflag;
				if ("1".equals(sendflag)) {
					btn_answer.setBackgroundResource(R.drawable.xfb_checkpwd_s);
				} else if ("0".equals(sendflag)) {
					btn_answer.setBackgroundResource(R.drawable.xfb_checkpwd_n);
				}
			}
		}
	}
	//设置应答请求
	class SetAnswerAsy extends AsyncTask<Void, Void, AnswerSettingInfo> {
		Dialog dialog = null;
		@Override
		protected AnswerSettingInfo doInBackground(Void... params) {
			AnswerSettingInfo reslut = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				// Sends the flag as already flipped by the click, together with the user's name
				// and city.
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				map.put("username", mApp.getUserInfo_Xfb().username);
				map.put("city", mApp.getUserInfo_Xfb().city);
				map.put("sendflag", sendflag);// 发送标志：1表示愿意接收用户发过来的应答请求，0表示不愿意接收
				map.put("messagename", "setConfig");
				reslut = HttpApi.getBeanByPullXml(map, AnswerSettingInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reslut;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog appears after super, and onPostExecute dismisses it.
			dialog = Utils.showProcessDialog(mContext, "正在提交您的设置,请稍等...");
		}

		@Override
		protected void onPostExecute(AnswerSettingInfo result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (!(result == null)) {
				// root "1" means success and repaints the button. root "0" flips the flag back
				// with a failure toast. Any other root keeps the flipped flag with no toast and no
				// repaint.
				if ("1".equals(result.root)) {
					toast("设置成功");
					if ("1".equals(sendflag)) {
						btn_answer.setBackgroundResource(R.drawable.xfb_checkpwd_s);
					} else if ("0".equals(sendflag)) {
						btn_answer.setBackgroundResource(R.drawable.xfb_checkpwd_n);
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
				// A null result, from a caught exception, also reverts the flag but shows a
				// network message instead.
				if (sendflag.equals("0")) {
					sendflag = "1";
				} else {
					sendflag = "0";
				}
				toast("请检查您的网络");
			}
		}
	}
}
