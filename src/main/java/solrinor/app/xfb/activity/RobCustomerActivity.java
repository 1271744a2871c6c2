/*
 * Shows the signed-in user a set of pending customer orders to grab, one per ViewPager page, along
 * with count-up totals and a clock of how long the current order has waited. onResume starts
 * getOrdersAsy. Its onPostExecute stores the orders and three target totals, builds one page per
 * order, and attaches MyPagerAdapter and MyOnPageChangeListener; those two set date_order from the
 * shown order. A Timer task ticks on the UI thread, moving the displayed totals toward their
 * targets and redrawing the clock from date_order. The rob button starts RobOrderAsy or
 * CancleOrderAsy; a failed grab posts handler message 1, which fetches the orders again two
 * seconds later.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import solrinor.app.xfb.entity.Projname;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.RobOrderInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RobCustomerDialog;

/**
 * 抢客户页面
 * 
 */
public class RobCustomerActivity extends BaseActivity {

	// 动画图片偏移量
	private int offset = 0;
	// 当前页卡编号
	private int currIndex = 0;
	// 动画图片宽度
	private int bmpW;

	/**
	 * One inflated page per order, in the same order as mRobOrderInfos, so a pager position
	 * indexes both lists; InitViewPager rebuilds it after every non-empty fetch.
	 */
	private List<View> listViews;// 存放pager的集合
	private ViewPager vPager;

	private LoadingView view_loading;

	private ImageView iv_header_left, iv_round_l, iv_round_s;

	public UserInfo userInfo;

	/**
	 * Contact id returned by a successful grab; "0" only produces a retry toast, any other value
	 * is sent to CloudCustomerDetailActivity by the success dialog.
	 */
	public String confirm_contactid;

	private LinearLayout ll_header_right, ll_waiting, ll_left, ll_right, ll_rob;

	private RelativeLayout rl_cus_info;

	private TextView tv_robRecord, tv_all_num, tv_yesterday_num, tv_my_num, tv_time_count;
	
	private FrameLayout fl_tishi;

	/**
	 * Copied from the current order on each rob tap; both grab tasks read mDeliid in the
	 * background, so it is set before execute is called.
	 */
	private String mOrderType, mDeliid, mContactId, mAgentName;

	LayoutInflater mInflater;

	private View view;

	/**
	 * Replaced as a whole by result.getList() on each "11700" fetch response; it is the data
	 * source for every page and for the rob button.
	 */
	private ArrayList<RobOrderInfo> mRobOrderInfos = new ArrayList<RobOrderInfo>();

	// 订单状态
	private String deliver_status;

	/**
	 * CircleThread adds 10 per step toward 500, so a full sweep is 50 steps; onResume, the
	 * load-complete listener and an empty fetch reset it to 0.
	 */
	private float curCount = 0, totalCount = 500;// 进度条内容变量

	/**
	 * The thread clears this field itself once flag is false, which lets onResume create and post
	 * a new one.
	 */
	private CircleThread circleThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Not logged in: super.onCreate runs first, then LoginActivity is started with extra
		// "date" = "2" (plus the known username, if any) and this screen finishes without building
		// its views.
		if (!mApp.isLogined()) {
			super.onCreate(savedInstanceState);
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("date", "2");
			if (mApp.getUserInfo_Xfb() != null) {
				intent.putExtra("username", mApp.getUserInfo_Xfb().username);
			}
			startActivity(intent);
			finish();
		} else {
			// Logged-in path: views are looked up before listeners are registered and before
			// circleThread is posted to view_loading; super.onCreate is called last here.
			setView(R.layout.xfb_rob_customer, 1);
			setTitle("返回", "抢客户", "抢客记录");
			Analytics.showPageView("新房帮app-2.6.1-抢客户页");
			userInfo = mApp.getUserInfo_Xfb();
			initViews();
			registerListener();

			// 圆形进度条变量
			circleThread = new CircleThread();
			// Started as a thread and also posted to view_loading after 500 ms, so run steps there
			// and reposts itself; every run checks flag first.
			circleThread.start();
			view_loading.postDelayed(circleThread, 500);
			// Runs timerTask with a 1 ms period after a 1 s delay. The count-up treats one
			// tick as one millisecond.
			timer.schedule(timerTask, 1000, 1);
			super.onCreate(savedInstanceState);
		}
	}

	/**
	 * Shows the tip overlay according to the stored per-user setting; called only when a fetch
	 * returns orders. Tapping the overlay stores false, so it stays hidden for that userid.
	 */
	private void setdata() {
		istishi = mApp.getSettingManager_Xfb().getIsTishi(userInfo.userid);
		if (istishi) {
			fl_tishi.setVisibility(View.VISIBLE);
		} else {
			fl_tishi.setVisibility(View.GONE);
		}
	}

	// 初始化
	private void initViews() {
		vPager = (ViewPager) findViewById(R.id.vPager);
		ll_waiting = (LinearLayout) findViewById(R.id.ll_waiting);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		view_loading = (LoadingView) findViewById(R.id.view_loading);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		tv_all_num = (TextView) findViewById(R.id.tv_all_nums);
		tv_yesterday_num = (TextView) findViewById(R.id.tv_yesterday_num);
		tv_my_num = (TextView) findViewById(R.id.tv_my_num);
		rl_cus_info = (RelativeLayout) findViewById(R.id.rl_cus_info);
		ll_rob = (LinearLayout) findViewById(R.id.ll_rob);
		iv_round_l = (ImageView) findViewById(R.id.iv_round_l);
		iv_round_s = (ImageView) findViewById(R.id.iv_round_s);
		tv_time_count = (TextView) findViewById(R.id.tv_time_count);
		fl_tishi = (FrameLayout) findViewById(R.id.fl_tishi);

		// On load completion the sweep is zeroed and the view reset, so the next updateView starts
		// from an empty circle.
		view_loading.setOnLoadCompleteListener(new LoadingView.OnLoadComplete() {

			@Override
			public void onComplete() {
				curCount = 0;
				view_loading.reset();

			}
		});

		// 跳转抢客记录
		ll_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RobRecordActivity.class);
				startActivityForAnima(intent);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// With flag false, the next CircleThread run interrupts and clears itself instead of
		// reposting.
		flag = false;
	}

	@Override
	protected void onResume() {
		// flag is set before a new thread is made so it will animate; the order list is fetched
		// again on every resume, including the first one after onCreate.
		flag = true;
		curCount = 0;
		if (circleThread == null) {
			circleThread = new CircleThread();
			circleThread.start();
			view_loading.postDelayed(circleThread, 500);
		}
		// 数据请求
		new getOrdersAsy().execute();
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Stops timer ticks that would touch views, drops a pending refetch message and cancels a
		// handler-started fetch; the fetch started from onResume is not kept in ordersAsy.
		timer.cancel();
		timerTask.cancel();
		mydialog = null;
		if (handler != null) {
			handler.removeMessages(1);
		}
		if (null != ordersAsy) {
			ordersAsy.cancel(true);
		}
		UtilsLog.e("onDestroy-", "关闭timer");
		super.onDestroy();
	}

	private void registerListener() {
		iv_header_left.setOnClickListener(this);
		ll_left.setOnClickListener(this);
		ll_right.setOnClickListener(this);
		ll_rob.setOnClickListener(this);
		fl_tishi.setOnClickListener(this);
	}

	/**
	 * The arrows move currIndex only within 0..size-1 and then page the ViewPager;
	 * MyOnPageChangeListener sets currIndex again to the selected page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_left:
			setResult(100);
			finish();
			break;

		case R.id.ll_right:
			if (null != mRobOrderInfos && mRobOrderInfos.size() != 0 && currIndex < mRobOrderInfos.size() - 1) {
				currIndex = currIndex + 1;
				vPager.setCurrentItem(currIndex);
			}
			break;

		case R.id.ll_left:
			if (currIndex > 0) {
				currIndex = currIndex - 1;
				vPager.setCurrentItem(currIndex);
			}
			break;

		// Only orders with status "delivered" proceed. Type "qdds" or a blank type uses
		// RobOrderAsy; "liandong", "ptds" and "ptyh" use CancleOrderAsy on "226.aspx"; any other
		// type does nothing. Example: order_type "ptds" leads to CancleOrderAsy.
		case R.id.ll_rob:
			deliver_status = mRobOrderInfos.get(currIndex).deliver_status;
			mOrderType = mRobOrderInfos.get(currIndex).order_type;
			mDeliid = mRobOrderInfos.get(currIndex).deliid;
			mContactId = mRobOrderInfos.get(currIndex).contact_id;
			mAgentName = mRobOrderInfos.get(currIndex).agent_realname;
			if (deliver_status.equals("delivered")) {
				if (!StringUtils.isNullOrEmpty(mOrderType)) {
					if (mOrderType.equals("qdds")) {
						new RobOrderAsy().execute();
					} else if (mOrderType.equals("liandong") || mOrderType.equals("ptds") || mOrderType.equals("ptyh")) {// 如果是联动单或普通单
						new CancleOrderAsy().execute("226.aspx");
					}
				} else {
					new RobOrderAsy().execute();
				}
			}
			break;
		// Dismissing the tip stores false for this userid, so setdata keeps it hidden afterwards.
		case R.id.fl_tishi:
			mApp.getSettingManager_Xfb().setIsTishi(false, userInfo.userid);
			fl_tishi.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Every click, handled here or not, is also passed on to BaseActivity.onClick.
		super.onClick(v);
	}

	// 初始化ViewPager
	private void InitViewPager() {
		// A new list is made on every call, so an empty order list leaves an empty page list.
		// Pages are inflated without a parent, and their texts are filled later by the adapter.
		listViews = new ArrayList<View>();
		if (null == mRobOrderInfos || mRobOrderInfos.size() == 0)
			return;
		for (int i = 0; i < mRobOrderInfos.size(); i++) {

			mInflater = getLayoutInflater();
			view = mInflater.inflate(R.layout.xfb_robcustomer_item, null);
			listViews.add(view);
		}
	}

	/**
	 * Jumps the pager to the fixed index given at construction.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			vPager.setCurrentItem(index);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed once when the listener is constructed, from offset and bmpW at that moment; for
		 * example offset 10 and bmpW 80 give one = 100 and two = 200.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// currIndex still holds the previous page here, because it is updated only further
			// down.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}

			// count is the server's order total from the last fetch, a string parsed on each
			// selection; it decides the right-arrow visibility, for example count "3" at position
			// 2 hides the right arrow.
			int ordercount = Integer.valueOf(count);
			UtilsLog.e("当前页", position + "");
			UtilsLog.e("总页数", ordercount + "");

			if (position == 0)
				ll_left.setVisibility(View.INVISIBLE);
			else
				ll_left.setVisibility(View.VISIBLE);
			if (position == ordercount - 1)
				ll_right.setVisibility(View.INVISIBLE);
			else
				ll_right.setVisibility(View.VISIBLE);

			// From here on the rob button and arrows act on the page the user swiped to.
			currIndex = position;

			View view = listViews.get(currIndex);
			UtilsLog.e("arg1===", currIndex + "");
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name); // 姓名
			TextView tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);// 电话
			TextView tv_projname = (TextView) view.findViewById(R.id.tv_projname); // 楼盘名称
			TextView tv_from = (TextView) view.findViewById(R.id.tv_from); // 客户来源
			TextView tv_customer_num = (TextView) view.findViewById(R.id.tv_customer_num); // 客户几单
			tv_name.setText(mRobOrderInfos.get(currIndex).realname);
			tv_mobile.setText(mRobOrderInfos.get(currIndex).mobile);
			tv_projname.setText(mRobOrderInfos.get(currIndex).projname);
			tv_from.setText(mRobOrderInfos.get(currIndex).origin);
			// Formatting now and parsing it back drops milliseconds. On a ParseException the
			// previous date_now and date_order are kept, so the clock keeps the earlier order's
			// time.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String now = format.format(new Date());
			try {
				date_now = format.parse(now);
				date_order = format.parse(mRobOrderInfos.get(currIndex).delivered_time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Elapsed milliseconds since this order was delivered. The timer recomputes it.
			// "now" is formatted and parsed again, so both dates are cut to whole seconds.
			elapsedMillis = date_now.getTime() - date_order.getTime();
			// Shows the same fetch-wide count on every page, not a per-order number.
			tv_customer_num.setText(count);
			UtilsLog.e("当前页数", currIndex + "");

		}
	}

	/**
	 * 普通布局
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public int mCount;
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Only detaches the view; it stays in mListViews and is reattached when the page is
		 * instantiated again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Fills the page from mRobOrderInfos at the same position, relying on both lists lining
		 * up. Only position 0 sets date_order, so the clock shows the first order's age before any
		 * swipe.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			View view = mListViews.get(position);
			UtilsLog.e("arg1===", position + "");
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
			TextView tv_projname = (TextView) view.findViewById(R.id.tv_projname);
			TextView tv_from = (TextView) view.findViewById(R.id.tv_from);
			TextView tv_customer_num = (TextView) view.findViewById(R.id.tv_customer_num);
			tv_name.setText(mRobOrderInfos.get(position).realname);
			tv_mobile.setText(mRobOrderInfos.get(position).mobile);
			tv_projname.setText(mRobOrderInfos.get(position).projname);
			tv_from.setText(mRobOrderInfos.get(position).origin);
			if (position == 0) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String now = format.format(new Date());
				try {
					date_now = format.parse(now);
					date_order = format.parse(mRobOrderInfos.get(0).delivered_time);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				elapsedMillis = date_now.getTime() - date_order.getTime();
				tv_customer_num.setText(count);
			}
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity test, since instantiateItem returns the page view itself as the key.
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; pages are rebuilt from the next fetch.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
	}

	// 自定义转圈progressbar
	class CircleThread extends Thread {
		/**
		 * Each step draws curCount/totalCount, then adds 10 and reposts itself after a random 0–99
		 * ms delay until the total is reached. Example: at 490 it draws 490 and moves to 500; the
		 * next run draws 500/500 and stops reposting.
		 */
		@Override
		public void run() {
			Log.i("==RobCustomerActivity", "run()");
			if (!flag) {
				if (circleThread != null) {
					circleThread.interrupt();
					circleThread = null;
				}
			} else {

				DecimalFormat decimalFormat = new DecimalFormat("0");
				view_loading.updateView(curCount, totalCount);

				if (curCount >= totalCount) {

				} else {

					curCount += 10;
					view_loading.postDelayed(this, (long) (100 * Math.random()));
				}
			}

		}
	}

	// 计时器
	private Timer timer = new Timer();

	/**
	 * Shared by the page-binding code and the timer. While date_order is null the timer keeps the
	 * last elapsedMillis, initially 0, and shows "00:00:00".
	 */
	Date date_now, date_order = null;
	long elapsedMillis = 0;
	/**
	 * Order total string from the last successful fetch, shown on the pages and parsed by the page
	 * listener.
	 */
	private String count = "";
	private boolean istishi = true;

	// 计时器到时处理
	TimerTask timerTask = new TimerTask() {
		// Timer runs on its own thread, so all view work for a tick is posted to the UI thread.
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Counting speed depends on the target. Under 50 it steps once per 100 ticks,
					// from 50 to 299 once per 10 ticks, from 300 to 5000 once per tick, and above
					// 5000 by 20 per tick. Example: a target of 40 is reached after about 4000
					// ticks.
					if (confirmed_total_count < confirmed_count_total) {
						if (confirmed_count_total < 50) {
							if (time_count % 100 == 0) {
								confirmed_total_count++;
							}
						} else if (confirmed_count_total >= 50 && confirmed_count_total < 300) {
							if (time_count % 10 == 0) {
								confirmed_total_count++;
							}
						} else if (confirmed_count_total >= 300 && confirmed_count_total <= 5000) {
							confirmed_total_count++;
						} else {
							confirmed_total_count = confirmed_total_count + 20;
						}
					}
					// Same scheme for the user's own total. For targets of 300 or more the earlier
					// ">= 300" branch applies, so the count steps by one per tick.
					if (confirmed_me_count < confirmed_count_me) {
						if (confirmed_count_me < 50) {
							if (time_count % 100 == 0) {
								confirmed_me_count++;
							}
						} else if (confirmed_count_me >= 50 && confirmed_count_me < 300) {
							if (time_count % 10 == 0) {
								confirmed_me_count++;
							}
						} else if (confirmed_count_me >= 300)
							confirmed_me_count++;
						else if (confirmed_count_me >= 300 && confirmed_count_me <= 5000) {
							confirmed_me_count++;
						} else {
							confirmed_me_count = confirmed_me_count + 10;
						}
					}
					// Same scheme for yesterday's total, again stepping one per tick from 300 up.
					if (confirmed_yes_count < confirmed_count_yesterday) {
						if (confirmed_count_yesterday < 50) {
							if (time_count % 100 == 0)
								confirmed_yes_count++;
						} else if (confirmed_count_yesterday >= 50 && confirmed_count_yesterday < 300) {
							if (time_count % 10 == 0) {
								confirmed_yes_count++;
							}
						} else if (confirmed_count_yesterday >= 300)
							confirmed_yes_count++;
						else if (confirmed_count_yesterday >= 300 && confirmed_count_yesterday <= 5000) {
							confirmed_yes_count++;
						} else {
							confirmed_yes_count = confirmed_yes_count + 10;
						}
					}
					tv_all_num.setText(confirmed_total_count + "");
					tv_my_num.setText(confirmed_me_count + "");
					tv_yesterday_num.setText(confirmed_yes_count + "");
					// After 1000 ticks, the thousands of time_count cycle by 3. A quotient of 1
					// shows the small ring, 2 also shows the large one, and 0 hides both. Example:
					// tick 4500 gives 4 % 3 = 1, so the small ring shows.
					time_count++;
					if (time_count >= 1000) {
						if (time_count / 1000 % 3 == 1)
							iv_round_s.setVisibility(View.VISIBLE);
						else if (time_count / 1000 % 3 == 2)
							iv_round_l.setVisibility(View.VISIBLE);
						else if (time_count / 1000 % 3 == 0) {
							iv_round_l.setVisibility(View.GONE);
							iv_round_s.setVisibility(View.GONE);
						}
					}
					// Each timer tick recomputes the elapsed time from the delivery time. For
					// example, elapsedMillis = 3,723,000 gives day 0, hour 1, min 2, s 3 and shows
					// "01:02:03".
					if (date_order != null)
						elapsedMillis = System.currentTimeMillis() - date_order.getTime();
					long day = elapsedMillis / (24 * 60 * 60 * 1000);
					long hour = (elapsedMillis / (60 * 60 * 1000) - day * 24);
					long min = ((elapsedMillis / (60 * 1000)) - day * 24 * 60 - hour * 60);
					long s = (elapsedMillis / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

					// Whole days fold into the hour field, so the display never shows days. For
					// example, elapsedMillis = 90,061,000 gives day 1, hour 1, which becomes "25:01:01".
					hour = day == 0 ? hour : hour + day * 24;
					// Each field is zero-padded to two digits only; hours can grow past two
					// digits, for example 100 hours shows "100:00:00".
					String countdown = "";
					if (hour < 10)
						countdown += "0" + hour + ":";
					else
						countdown += hour + ":";
					if (min < 10)
						countdown += "0" + min + ":";
					else
						countdown += min + ":";

					if (s < 10)
						countdown += "0" + s;
					else
						countdown += s;
					tv_time_count.setText(countdown);
				}
			});
		}
	};
	/**
	 * Created with the activity on the main thread. Message 1 starts a fresh fetch and keeps it in
	 * ordersAsy so onDestroy can cancel it; both grab tasks send it 2 s after a failed grab.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ordersAsy = new getOrdersAsy();
				ordersAsy.execute();
			}
		};
	};

	/**
	 * Static, so each call cancels the toast shown by the previous call before showing a new one.
	 */
	private static Toast toast;

	/**
	 * Targets parsed from the fetch; the timer moves the displayed counters below toward them.
	 */
	private int time_count = 0, confirmed_count_me = 0, confirmed_count_total = 0,
			confirmed_count_yesterday = 0;

	/**
	 * Displayed counter values, reset to 0 when a fetch returns no orders so they count up again.
	 */
	int confirmed_me_count = 0, confirmed_total_count = 0, confirmed_yes_count = 0;

	/**
	 * Set by onResume and cleared by onPause; CircleThread reads it to decide whether to keep
	 * running.
	 */
	private boolean flag = true;

	/**
	 * Builds a centered custom toast with a success or fail icon above the text. setBounds is
	 * required because setCompoundDrawables draws using the drawable's bounds.
	 */
	public static void showChannelCustomerToast(Context context, String text, boolean isSuccess) {
		if (toast != null) {
			toast.cancel();
		}
		toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);

		View v = LayoutInflater.from(context).inflate(R.layout.xfb_toast_order_submit, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_bind);
		if (isSuccess) {
			Drawable drawable_top = context.getResources().getDrawable(R.drawable.xfb_toast_order_success);
			drawable_top.setBounds(0, 0, drawable_top.getMinimumWidth(), drawable_top.getMinimumHeight());
			tv.setCompoundDrawables(null, drawable_top, null, null);
		} else {
			Drawable drawable_top = context.getResources().getDrawable(R.drawable.xfb_toast_order_fail);
			drawable_top.setBounds(0, 0, drawable_top.getMinimumWidth(), drawable_top.getMinimumHeight());
			tv.setCompoundDrawables(null, drawable_top, null, null);
		}
		tv.setText(text);

		toast.setView(v);
		toast.show();
	}

	/**
	 * Confirm opens the customer detail for confirm_contactid with request code 1000; cancel
	 * fetches the orders again so the next customer appears.
	 */
	private void showSuccessDialog() {
		RobCustomerDialog.Builder builder = new RobCustomerDialog.Builder(mContext);
		RobCustomerDialog dialog = builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, CloudCustomerDetailActivity.class);
				intent.putExtra("contactid", confirm_contactid);
				startActivityForResultAndAnima(intent, 1000);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new getOrdersAsy().execute();
			}
		}).create();
		dialog.show();
	}

	/**
	 * Progress dialog of the latest getOrdersAsy; a newer fetch overwrites it before the older one
	 * finishes.
	 */
	Dialog mydialog = null;

	/**
	 * Posts the userid to "254.aspx"; any exception becomes a null result, which onPostExecute
	 * reports as a network error.
	 */
	class getOrdersAsy extends AsyncTask<String, Void, QueryScoreResult<RobOrderInfo>> {

		@Override
		protected void onPreExecute() {
			mydialog = Utils.showProcessDialog(mContext, "正在获取订单...");
			super.onPreExecute();
		}

		@Override
		protected QueryScoreResult<RobOrderInfo> doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			QueryScoreResult<RobOrderInfo> result = null;
			try {
				result = HttpApi.getQueryScoreResultByPullXml("254.aspx", map, "one", RobOrderInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<RobOrderInfo> result) {
			// Dismissed before the result checks, so the dialog closes on every path.
			if (mydialog != null && mydialog.isShowing())
				mydialog.dismiss();
			if (null != result) {
				// Only result code "11700" updates the screen; other codes leave it as it was.
				// max_did is stored under the userid + "max_did" key in "qiangdaninfo". Each total
				// is parsed separately, and a bad value keeps the previous target.
				if (result.result.equals("11700")) {
					ShareUtils sUtils = new ShareUtils(RobCustomerActivity.this);
					sUtils.setStringForShare("qiangdaninfo", mApp.getUserInfo_Xfb().userid + "max_did",
							result.max_did);

					mRobOrderInfos = result.getList();
					try {
						confirmed_count_me = Integer.valueOf(result.confirmed_count_me);
					} catch (Exception e) {

					}
					try {
						confirmed_count_total = Integer.valueOf(result.confirmed_count_total);
					} catch (Exception e) {

					}
					try {
						confirmed_count_yesterday = Integer.valueOf(result.confirmed_count_yesterday);
					} catch (Exception e) {

					}
					// With orders, the left arrow hides on page 0 and the right arrow hides for a
					// single order, then the pager is rebuilt at index 0. With none, the waiting
					// view shows and the displayed counters and progress reset, while the targets
					// keep their parsed values.
					if (mRobOrderInfos != null && mRobOrderInfos.size() != 0) {
						setdata();
						ll_left.setVisibility(View.INVISIBLE);
						if (mRobOrderInfos.size() == 1)
							ll_right.setVisibility(View.INVISIBLE);
						rl_cus_info.setVisibility(View.VISIBLE);
						ll_waiting.setVisibility(View.GONE);
						ll_rob.setVisibility(View.VISIBLE);
						count = result.count;
						currIndex = 0;
						InitViewPager();
						vPager.setAdapter(new MyPagerAdapter(listViews));// 绑定适配器
						vPager.setCurrentItem(0);// 设置初始值
						vPager.setOnPageChangeListener(new MyOnPageChangeListener());// 设置监听事件
					} else {
						rl_cus_info.setVisibility(View.GONE);
						ll_waiting.setVisibility(View.VISIBLE);
						ll_rob.setVisibility(View.GONE);
						curCount = 0;
						confirmed_total_count = 0;
						confirmed_me_count = 0;
						confirmed_yes_count = 0;
						view_loading.reset();
					}
				}
			} else {
				toast("网络错误");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Posts the userid and mDeliid to "225.aspx". Code "11800" with a contactid other than "0"
	 * opens the success dialog, "0" asks for a retry, and other codes show the failure toast and
	 * refetch after 2 s.
	 */
	class RobOrderAsy extends AsyncTask<String, Void, Projname> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "请稍等...");
			super.onPreExecute();
		}

		@Override
		protected Projname doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			map.put("deliid", mDeliid);
			Projname result = null;
			try {
				result = HttpApi.getBeanByPullXml("225.aspx", map, Projname.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Projname result) {
			// The progress dialog created in onPreExecute is closed first on every result.
			dialog.dismiss();
			if (result != null) {
				if (result.result.equals("11800")) {

					confirm_contactid = result.contactid;
					if ("0".equals(confirm_contactid)) {
						Utils.toast(mContext, "请重试!");
						return;
					} else {
						showSuccessDialog();
					}
				} else {
					String text = "很遗憾，客户没抢到,\n下次还有机会！";
					RobCustomerActivity.showChannelCustomerToast(mContext, text, false);
					handler.sendEmptyMessageDelayed(1, 2000);
				}
			} else {
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Same flow as RobOrderAsy, but the endpoint comes from params[0] and success is "11900";
	 * dismissing the progress dialog for any reason cancels the task.
	 */
	class CancleOrderAsy extends AsyncTask<String, Void, Projname> {
		private Dialog dialog;
		private boolean isCancel;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
			this.cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CancleOrderAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected Projname doInBackground(String... params) {
			// A missing endpoint returns null, which onPostExecute reports as no network
			// connection.
			if (params == null || params[0] == null) {
				return null;
			}
			if (isCancel) {
				return null;
			}
			Projname result = null;
			try {
				HashMap<String, String> paramss = new HashMap<String, String>();
				paramss.put("userid", userInfo.userid);
				paramss.put("deliid", mDeliid);
				result = HttpApi.getBeanByPullXml(params[0], paramss, Projname.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			// This dismiss also fires the dismiss listener, so cancel(true) is called after the
			// result has been handled.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if (result.result.equals("11900")) {

					confirm_contactid = result.contactid;
					if ("0".equals(confirm_contactid)) {
						Utils.toast(mContext, "请重试!");
					} else {
						showSuccessDialog();
					}
				} else {
					String text = "很遗憾，客户没抢到,\n下次还有机会！";
					RobCustomerActivity.showChannelCustomerToast(mContext, text, false);
					handler.sendEmptyMessageDelayed(1, 2000);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			timer.cancel();
			timerTask.cancel();
			setResult(100);
			UtilsLog.e("onKeyDown-", "关闭timer");
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds only the fetch started from handler message 1.
	 */
	getOrdersAsy ordersAsy;

}
