/*
 * Shows the user's wallet balances and a live status for the bidding window, all taken from a
 * BiddingInfo held on mApp. The info comes either from the launching Intent or from GetBiddingAsy,
 * a background request run on create and on each resume. A successful reply is stored on mApp and
 * rendered by showData. A Timer ticking once a second re-reads the window times and refreshes the
 * status text on the UI thread, so showData and the timer share begin_time, end_time, df and the
 * millisecond fields. Two static helpers convert time strings between the default zone and GMT.
 */
package com.solvivo.solrinor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.entity.BiddingInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MyWalletActivity extends BaseActivity{
	private RelativeLayout  rl_recharge,rl_pick_cash,rl_topbid,rl_financial_details;
	private TextView tv_time,tv_cash_num,tv_total,tv_money_num,tv_red_pac_num;
	/**
	 * Runs timerTask; it is cancelled in onDestroy so the task stops posting updates to views
	 * after the activity is gone.
	 */
	Timer timer = new Timer();
	/**
	 * Epoch milliseconds of the window start, the window end and the last check; written by both
	 * showData and the timer task.
	 */
	private long begintime,endtime,currentTime;
	private SimpleDateFormat df;
	private ImageView iv_header_right,iv_header_left;
	/**
	 * True when the Intent already carried bidding info; GetBiddingAsy then shows no progress
	 * dialog and does not finish the activity on a failed load.
	 */
	private boolean isbidding=false;
	/**
	 * Cached "yyyy-MM-dd HH:mm:ss" strings; the timer refills them from mApp only while they are
	 * empty, while showData overwrites them on each call.
	 */
	String begin_time = "";
	String end_time = "";
	private BiddingInfo biddinginfo;
	private Double avaliable_money,frozen_money,avaliable_money_hb,frozen_money_hb;
	private LinearLayout ll_all,ll_mywallethead;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywallet);
		Analytics.showPageView("新房帮app-2.4.0-我的钱包");
		biddinginfo=(BiddingInfo) getIntent().getSerializableExtra("biddinginfo");
		initView();
		registerListener();
		// With info passed in, the screen renders at once without waiting for the network.
		if (biddinginfo!=null) {
			ll_all.setVisibility(View.VISIBLE);
			isbidding=true;
			mApp.setBiddingInfo(biddinginfo);
			showData();
		}else {
			new GetBiddingAsy().execute();
		}
		// First tick after one second, then every second until onDestroy cancels the timer.
		timer.schedule(timerTask, 1000, 1000);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A logged-out user is sent to the login screen, with the stored username when there is
		// one, and this screen is closed.
		if (!mApp.isLogined()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("date", "2");
			if (mApp.getUserInfo()!=null) {
				intent.putExtra("username", mApp.getUserInfo().username);
			}
			startActivity(intent);
			finish();
		}
		// Reloads on every resume, so the balances are fetched again each time the screen returns
		// to the front.
		new GetBiddingAsy().execute();
	}
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	//注册监听器
	private void registerListener() {
		rl_recharge.setOnClickListener(this);
		rl_topbid.setOnClickListener(this);
		iv_header_left.setOnClickListener(this);
		iv_header_right.setOnClickListener(this);
		rl_financial_details.setOnClickListener(this);
		rl_pick_cash.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent=null;
		switch (v.getId()) {
		case R.id.iv_header_left:
			Analytics.trackEvent("新房帮app-2.4.0-我的钱包",
			"点击", "返回");
			finish();
			break;
		// The header's right icon and rl_financial_details open the same FinancialListActivity
		// with the same analytics event.
		case R.id.iv_header_right:
			Analytics.trackEvent("新房帮app-2.4.0-我的钱包",
			"点击", "资金明细");
			intent=new Intent(mContext,FinancialListActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_recharge:
		    Analytics.trackEvent("新房帮app-2.4.0-我的钱包",
		    "点击", "充值");
			intent=new Intent(mContext,RechargeActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_pick_cash:
			intent=new Intent(mContext,CashActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_financial_details:
			Analytics.trackEvent("新房帮app-2.4.0-我的钱包",
			"点击", "资金明细");
			intent=new Intent(mContext,FinancialListActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_topbid:
			Analytics.trackEvent("新房帮app-2.4.0-我的钱包",
			"点击", "榜首竞标");
			intent=new Intent(mContext,BiddingActivity.class);
			startActivityForAnima(intent);
			break;
		default:
			break;
		}
	}
	private void initView() {
		rl_topbid = (RelativeLayout) findViewById(R.id.rl_topbid);
		rl_recharge = (RelativeLayout) findViewById(R.id.rl_recharge);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_money_num = (TextView) findViewById(R.id.tv_money_num);
		tv_red_pac_num = (TextView) findViewById(R.id.tv_red_pac_num);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		ll_mywallethead = (LinearLayout) findViewById(R.id.ll_mywallethead);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		iv_header_right = (ImageView) findViewById(R.id.iv_header_right);
		rl_financial_details = (RelativeLayout) findViewById(R.id.rl_financial_details);
		rl_pick_cash = (RelativeLayout) findViewById(R.id.rl_pick_cash);
		tv_cash_num = (TextView) findViewById(R.id.tv_cash_num);
	}
	/**
	 * Reads the four amounts from mApp's BiddingInfo and fills the three totals; an amount that
	 * fails to parse counts as 0.0. For example, available 100, frozen 20, red-packet available 5
	 * and red-packet frozen 0 give a total of "125.0", cash of "120.0" and red packet of "5.0".
	 */
	public void showData() {
		String whattimebegin = "";
		if (mApp.getBiddingInfo()!=null) {
			try {
				//可用金额
				avaliable_money=Double.valueOf(mApp.getBiddingInfo().myinfo_avaliable_money);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				avaliable_money= 0.0;
			}
			try {
				//冻结金额
				frozen_money=Double.valueOf(mApp.getBiddingInfo().myinfo_frozen_money);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				frozen_money = 0.0;
			}
			try {
				//可用红包金额
				avaliable_money_hb=Double.valueOf(mApp.getBiddingInfo().myinfo_avaliable_money_hb);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				avaliable_money_hb = 0.0;
			}
			try {
				//冻结红包金额
				frozen_money_hb=Double.valueOf(mApp.getBiddingInfo().myinfo_frozen_money_hb);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				frozen_money_hb = 0.0;
			}
			tv_total.setText(String.valueOf(avaliable_money+frozen_money+avaliable_money_hb+frozen_money_hb));
			tv_money_num.setText(String.valueOf(avaliable_money+frozen_money));
			tv_red_pac_num.setText(String.valueOf(avaliable_money_hb+frozen_money_hb));
			// Same pattern the timer uses, so both read the time strings alike.
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			begin_time=mApp.getBiddingInfo().bidBeginTime;
			end_time=mApp.getBiddingInfo().bidEndTime;
			// If either parse fails, the catch leaves begintime, endtime and currentTime at their
			// previous values, and whattimebegin stays empty.
			try {
				Date date  = df.parse(begin_time);
				begintime=date.getTime();
				Date date1  = df.parse(end_time);
				endtime=date1.getTime();
				Date date2 = new Date();
				currentTime=date2.getTime();
				SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
				Date date_begin = df.parse(mApp.getBiddingInfo().bidBeginTime);
				whattimebegin=df1.format(date_begin);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Past the end shows ended, strictly between shows in progress, and before the start
			// shows "HH:mm" plus the start label. A time exactly equal to begin or end matches no
			// branch and leaves the text unchanged.
			if (currentTime>endtime) {
				tv_time.setText("已结束");
			}else if (currentTime>begintime&&currentTime<endtime) {
				tv_time.setText("进行中");
			}else if (currentTime<begintime) {
				tv_time.setText(whattimebegin+"开始");
			}
		}
	}
	/**
	 * Runs on the Timer's background thread, so the view work is handed to runOnUiThread.
	 */
	TimerTask timerTask=new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mApp.getBiddingInfo()!=null)
					{
						currentTime=System.currentTimeMillis();
						// df is created here when the timer fires before showData has run.
						if(df==null)
							df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						if(StringUtils.isNullOrEmpty(begin_time))	
							begin_time=mApp.getBiddingInfo().bidBeginTime;
						if(StringUtils.isNullOrEmpty(end_time))	
							end_time=mApp.getBiddingInfo().bidEndTime;
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
						try {
							Date date  = df.parse(begin_time);
							begintime=date.getTime();
							Date date1  = df.parse(end_time);
							endtime=date1.getTime();
							if(currentTime>endtime){
								tv_time.setText("已结束");
							}else if (currentTime>begintime&&currentTime<endtime) {
								tv_time.setText("进行中");
							}else if (currentTime<begintime) {
								// The label is formatted from begintime; a begin_time ending in
								// "14:30:00" shows "14:30" followed by the start suffix.
								String whattimebegin=sdf.format(new Date(begintime));
								tv_time.setText(whattimebegin+"开始");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	};
	/**
	* 将本地日期转换成GMT日期
	* @param _strLocal
	*/
	public static String Util_LocalTimeToGMT(String _strLocal) throws ParseException { 
		// Parses the input in the default zone and reads its fields through a GMT calendar. It
		// then writes those fields into a default-zone calendar and formats that, so the output is
		// the GMT wall-clock time. With a UTC+8 default zone, 10:00:00 becomes 02:00:00. Null
		// input returns null, and unparsable input throws ParseException.
		String strGMTTime =null;  
		if(_strLocal != null){
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 			Date data = format1.parse(_strLocal);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			calendar.setTime(data);
			GregorianCalendar ca = new GregorianCalendar(TimeZone.getDefault()); 
			ca.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			System.out.println("GMT time ="+format.format(ca.getTime()));
			strGMTTime = format.format(ca.getTime());
		}
		return strGMTTime; 
	}
	/**
	* 将GMT时间转换为本地日期
	* @param strGMTTime
	*/
	public static String Util_GMTTimeToLocal(String strGMTTime) throws ParseException {  
		// Parses the input as GMT and formats it in the default zone; under UTC+8, 02:00:00 gives
		// 10:00:00. Null or unparsable input yields the current local time in the same pattern, so
		// a bad input does not surface as an exception.
		long result_time =0;
		SimpleDateFormat dspFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		if (strGMTTime == null) { 
			result_time = System.currentTimeMillis();  
		} else {  
			try {  
				dspFmt.setTimeZone(TimeZone.getTimeZone("GMT00:00"));  
				Date result_date = dspFmt.parse(strGMTTime); result_time = result_date.getTime();  
			} catch (Exception e) {  
				result_time = System.currentTimeMillis(); 
				dspFmt.setTimeZone(TimeZone.getDefault()); 
				return dspFmt.format(result_time);
			}  
		}  
		dspFmt.setTimeZone(TimeZone.getDefault());  
		return dspFmt.format(result_time);
	}

	/**
	 * Fetches bidding info for the logged-in user. On a reply whose result equals "5200", it
	 * stores the info on mApp and renders it; other results leave the screen as it is.
	 */
	class GetBiddingAsy extends AsyncTask<Void, Void, BiddingInfo> {
		private Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isbidding) {
				dialog = Utils.showProcessDialog(mContext, "正在加载..");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// A cancelled AsyncTask runs onCancelled instead of onPostExecute.
						GetBiddingAsy.this.cancel(true);
					}
				});
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (!isbidding) {
				// Skips dismissing while the activity is finishing.
				if (dialog != null
						&& dialog.isShowing()
						&& !((Activity) mContext)
								.isFinishing()) {
					dialog.dismiss();
				}
			}
		}

		@Override
		protected BiddingInfo doInBackground(Void... params) {
			BiddingInfo bidding;
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				// Missing user info throws here and is caught below, so the task returns null.
				map.put("userid",mApp.getUserInfo().userid );
				map.put("newcode", mApp.getUserInfo().bindnewcode);
				bidding = HttpApi.getBeanByPullXml("120.aspx", map,
						BiddingInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				bidding = null;
			}
			return bidding;
		}
		@Override
		protected void onPostExecute(BiddingInfo result) {
			super.onPostExecute(result);
			if (!isbidding) {
				if (dialog != null
						&& dialog.isShowing()
						&& !((Activity) mContext)
								.isFinishing()) {
					dialog.dismiss();
				}
			}
			// A null result closes the screen only when nothing was passed in through the Intent;
			// a non-null reply with another result code is ignored.
			if (result != null) {
				if (!StringUtils.isNullOrEmpty(result.result)&&result.result.equals("5200")) {
					mApp.setBiddingInfo(result);
					ll_all.setVisibility(View.VISIBLE);
					showData();
				}
			}else{
				if (!isbidding) {
					finish();
				}
			}
		}
	}
}
