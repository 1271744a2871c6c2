/*
 * Shows the signed-in agent's customers as a paged list that can be filtered, searched and swiped
 * to delete rows. Four drop-down popups (layout, property type, status, sort) store the picked
 * index in flag and the request value in customerinfo. Each pick resets to page 1 and calls
 * loadData. loadData cancels any running CustomerInfosAsyncTask and starts a new one, which sends
 * the filters, search text and page to the server and fills clientInfos for CustomerListAdapter.
 * MyOnScrollListener raises page once the list is scrolled to its end and comes to rest, so the
 * next page is appended. The filter popups and the top-right menu share the one mPopView field, so
 * a tap while any of them is open only closes it.
 */
package solrinor.app.xfb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.CustomerEntity;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.SlideListView2;
import solrinor.app.xfb.view.SlideListView2.RemoveMode;

/**
 * 客户列表页
 */

public class CustomerListActivity extends BaseActivity {
	
	/**
	 * For ROOM, the picked index itself is sent as huxing. For example, "三室" at index 3 sends "3",
	 * so the order of entries matters. Index 0 of every array means no filter.
	 */
	private static String[] ROOM = {"不限","一室","两室","三室","四室","四室以上"};          //户型条件
	private static String[] CATEGORY = {"不限","住宅","别墅","写字楼","商铺"};          //类型条件
	/**
	 * Entries are turned into status codes by comparing their text in registerpop, not by index.
	 */
	private static String[] CLIENT = {"不限","有效","暂缓","成交","无效"};    //状态条件
	private static String[] PAIXU = {"更新时间倒序","录入时间倒序"};    //排序条件
	/**
	 * Holds the picked index per filter: [0] ROOM, [1] CATEGORY, [2] CLIENT, [3] PAIXU. A value of
	 * 0 makes setKS show the bar's default caption.
	 */
	private int flag[] = new int[4];
	public static boolean returnBol = false;
	private ListView lv_custmer_pop_room, lv_custmer_pop_floor,
			lv_custmer_pop_state,lv_custmer_pop_order;
	private View custmer_pop_room, custmer_pop_floor, custmer_pop_state, custmer_pop_order;
	private int pageSize = 20;
	/**
	 * Page numbers start at 1, and each request asks for pageSize rows. For example, page 3 covers
	 * rows 41 to 60 of the server's result.
	 */
	private int page = 1;
	private View moreView;
	/**
	 * Set true from onPreExecute until onPostExecute of the load task. While it is set, onScroll
	 * will not mark the end of the list, so no second page is requested during a load.
	 */
	private boolean isLoading = false;
	int lastItem;
	Context mContext;
	/**
	 * Set by onScroll when the last item is visible, and consumed by onScrollStateChanged once
	 * scrolling stops.
	 */
	Boolean isLastRow = false;// 判断加载到最后一条
	public String keyworkStatic = "";
	/**
	 * Used only as a holder for the current filter values that CustomerInfosAsyncTask copies into
	 * the request. A null field means that filter is off.
	 */
	private CustomerEntity customerinfo;
	/**
	 * Backing list of the adapter. A page-1 result replaces this object and later pages are
	 * appended to it, so the adapter must read the field on every call rather than keep a
	 * reference.
	 */
	private ArrayList<CustomerEntity> clientInfos = new ArrayList<CustomerEntity>();
	private SlideListView2 list_client;
	private LinearLayout  ll_hasCustomer;
	private View ll_noneCustomer;
	private TextView tv_CATEGORY_bg,tv_TYPE_bg,tv_CLIENT_bg, tv_PAIXU_bg;
	private RelativeLayout rl_CATEGORY_bg,rl_TYPE_bg,rl_CLIENT_bg,rl_PAIXU_bg, rl_parent_customer;
	private TextView tv_more_text;
	LayoutInflater mInflater;
	DisplayMetrics metric ;
	private PopupWindow mPopView;
	private View pop_me;
	/**
	 * Starts at 48 until onWindowFocusChanged measures the real value. It is used to place the
	 * top-right menu below the header.
	 */
	private int statusbarHeight = 48;//状态栏高度
	private ImageView iv_tu, iv_header_left, iv_pop1, iv_pop3;
	private RelativeLayout rl_customer_search_one, rl_customer_search_two, header_bar;
	private TextView et_customer_search, tv_customer_cancle;
	private LinearLayout ll_error,ll_header_right;
	private TextView tv_none;
	/**
	 * True while the search box holds text. It stops the blocking loading dialog so typing is not
	 * interrupted, and onPostExecute clears it after each load.
	 */
	private boolean isSearch = false;//客户条件搜索
	/**
	 * Keeps the most recent load so that a newer request can cancel it.
	 */
	private CustomerInfosAsyncTask loadTask;
	/**
	 * Parsed from the server's count. It is compared with page*pageSize and with the adapter count
	 * to decide whether more pages remain.
	 */
	private int totalCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-客户管理页");
		setContentView(R.layout.xfb_customer_list_activity);
		mContext = this;
		flag = new int[4];
		
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The keyboard starts hidden, and the window resizes when it opens so the list is not
		// covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		// initView must run before registerLister, because the listeners are attached to the views
		// and popups it creates.
		initView();
		initData();
		
		
		registerLister();
	}
	
	 @Override
	public  void onWindowFocusChanged(boolean hasFocus) {
		//获取状态栏高度
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// With the content drawn below the status bar, the top of the visible frame equals the
		// status bar's height.
		statusbarHeight = frame.top;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		rl_parent_customer.postInvalidateDelayed(1000);
		// Closes a popup left open when another screen came to the front, so that the toggle in
		// showPop starts from a closed state.
		if (mPopView!=null&&mPopView.isShowing()) {
			mPopView.dismiss();
		}
		// onResume also runs after onCreate, so this is the first load. Every later return to the
		// screen relabels the bars and reloads from page 1, so changes made on other screens
		// appear.
		setKS();
		reloadData();
	}

	private void initData() {
		customerinfo = new CustomerEntity();
		//获得当前手机参数
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		if (clientInfos == null) {
			clientInfos = new ArrayList<CustomerEntity>();
		}
	}

	/**
	 * A nonzero index shows the picked option's text, and 0 shows the bar's caption. ROOM fills
	 * tv_CATEGORY_bg and CATEGORY fills tv_TYPE_bg, matching the popups that onClick opens from
	 * those bars.
	 */
	private void setKS() {
			if (flag[0] != 0) {
				tv_CATEGORY_bg.setText(ROOM[flag[0]]);
			} else {
				tv_CATEGORY_bg.setText("户型");
			}
			if (flag[1] != 0) {
				tv_TYPE_bg.setText(CATEGORY[flag[1]]);
			} else {
				tv_TYPE_bg.setText("类型");
			}
			if (flag[2] != 0) {
				tv_CLIENT_bg.setText(CLIENT[flag[2]]);
			} else {
				tv_CLIENT_bg.setText("状态");
			}
			if (flag[3] != 0) {
				tv_PAIXU_bg.setText(PAIXU[flag[3]]);
			} else {
				tv_PAIXU_bg.setText("排序");
			}
	}

	private void initView() {
		rl_customer_search_one = (RelativeLayout) findViewById(R.id.rl_customer_search_one);
		rl_customer_search_two = (RelativeLayout) findViewById(R.id.rl_customer_search_two);
		rl_parent_customer = (RelativeLayout)findViewById(R.id.rl_parent_customer);
		// A single footer view, added and removed as pages remain, and reused for "上滑加载更多" and
		// "加载中..." text.
		moreView = mInflater.inflate(R.layout.xfb_more, null);
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		header_bar = (RelativeLayout) findViewById(R.id.header_bar);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		rl_CATEGORY_bg = (RelativeLayout) findViewById(R.id.rl_CATEGORY_bg);
		rl_TYPE_bg = (RelativeLayout) findViewById(R.id.rl_TYPE_bg);
		rl_CLIENT_bg = (RelativeLayout) findViewById(R.id.rl_CLIENT_bg);
		rl_PAIXU_bg = (RelativeLayout) findViewById(R.id.rl_PAIXU_bg);
		tv_CATEGORY_bg = (TextView) findViewById(R.id.tv_CATEGORY_bg);
		tv_TYPE_bg = (TextView) findViewById(R.id.tv_TYPE_bg);
		tv_CLIENT_bg = (TextView) findViewById(R.id.tv_CLIENT_bg);
		tv_PAIXU_bg = (TextView) findViewById(R.id.tv_PAIXU_bg);
		ll_hasCustomer = (LinearLayout) findViewById(R.id.ll_hasCustomer);
		ll_noneCustomer = (View) findViewById(R.id.ll_noneCustomer);
		list_client = (SlideListView2) findViewById(R.id.list_client);
		et_customer_search = (TextView) findViewById(R.id.et_customer_search);
		tv_customer_cancle = (TextView) findViewById(R.id.tv_customer_cancle);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		tv_none= (TextView) findViewById(R.id.tv_none);
		// Swiping a row reveals a right-side layout a quarter of the row's width. It holds the
		// delete button bound in getView.
		list_client.setMode(RemoveMode.RIGHT_LAYOUT);
		list_client.setRightLayoutWidthRatio(0.25f);
		iv_tu = (ImageView) findViewById(R.id.iv_tu);
		custmer_pop_room = LayoutInflater.from(this).inflate(R.layout.xfb_custmer_pop_room, null);
		// The type popup inflates the same layout as the status popup, but each inflate gives its
		// own ListView, so the two adapters stay separate.
		custmer_pop_floor = LayoutInflater.from(this).inflate(R.layout.xfb_custmer_pop_state, null);
		custmer_pop_state = LayoutInflater.from(this).inflate(R.layout.xfb_custmer_pop_state, null);
		custmer_pop_order = LayoutInflater.from(this).inflate(R.layout.xfb_custmer_pop_order, null);
		lv_custmer_pop_room = (ListView) custmer_pop_room.findViewById(R.id.lv);
		lv_custmer_pop_floor = (ListView) custmer_pop_floor.findViewById(R.id.lv);
		lv_custmer_pop_state = (ListView) custmer_pop_state.findViewById(R.id.lv);
		lv_custmer_pop_order = (ListView) custmer_pop_order.findViewById(R.id.lv);
		lv_custmer_pop_room.setAdapter(new ArrayAdapter<String>( this, R.layout.xfb_customer_pop_item, ROOM));
		lv_custmer_pop_floor.setAdapter(new ArrayAdapter<String>( this, R.layout.xfb_customer_pop_item, CATEGORY));
		lv_custmer_pop_state.setAdapter(new ArrayAdapter<String>( this, R.layout.xfb_customer_pop_item, CLIENT));
		lv_custmer_pop_order.setAdapter(new ArrayAdapter<String>( this, R.layout.xfb_customer_pop_item, PAIXU));
		pop_me = mInflater.inflate(R.layout.xfb_pop_me, null);
		iv_pop1 = (ImageView) pop_me.findViewById(R.id.iv_pop1);
		iv_pop3 = (ImageView) pop_me.findViewById(R.id.iv_pop3);
		adapter = new CustomerListAdapter();
		list_client.setAdapter(adapter);
	}

	
	/**
	 * Toggles a drop-down under the tapped filter bar, 10 px to the right. With no window it
	 * builds and shows one. If any popup is showing, including the top-right menu, the tap only
	 * closes it. Otherwise a new window replaces the closed one.
	 */
	private void showPop(View view, View v) {
		if (mPopView == null) {
			mPopView = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
			// A transparent background is set so the focusable window can react to touches outside
			// it and close.
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			mPopView.showAsDropDown(v,10,0);
			mPopView.update();
		} else if (mPopView.isShowing()) {
			mPopView.dismiss();
			// Clearing the field makes the next tap take the first branch and build a fresh
			// window.
			mPopView = null;
		} else {
			mPopView = null;
			mPopView = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(false);
			mPopView.showAsDropDown(v,10,0);
			mPopView.update();
		}
	}

	/**
	 * The activity itself handles clicks for the header, filter bars, search bar, error panel and
	 * menu items. onClick chooses the action by view id.
	 */
	private void registerLister() {
		iv_header_left.setOnClickListener(this);
		iv_tu.setOnClickListener(this);
		iv_pop1.setOnClickListener(this);
		iv_pop3.setOnClickListener(this);
		ll_header_right.setOnClickListener(this);
		list_client.setOnScrollListener(new MyOnScrollListener());
		rl_CATEGORY_bg.setOnClickListener(this);
		rl_TYPE_bg.setOnClickListener(this);
		rl_CLIENT_bg.setOnClickListener(this);
		rl_PAIXU_bg.setOnClickListener(this); 
		rl_customer_search_one.setOnClickListener(this);
		tv_customer_cancle.setOnClickListener(this);
		ll_error.setOnClickListener(this);
		//筛选条件监听
		registerpop();
		// Every edit of the search box reloads from page 1. Because loadData cancels the earlier
		// task, only the request for the latest text completes.
		et_customer_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals("")) {
					isSearch = false;
				}else {
					isSearch = true;
				}
			reloadData();
			}
		});

	}

	/** 设置筛选条件点击事件*/
	private void registerpop() {
		// Every filter handler keeps the same order: close the popup, empty the list, go back to
		// page 1, record the index, set the request field, then relabel and load.
		lv_custmer_pop_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						mPopView.dismiss();
						if (!clientInfos.isEmpty()) {
							clientInfos.clear();
						}
						page=1;
						flag[0] = position;
						if (position != 0) {
							// Index 0 ("不限") sends null so the server applies no layout filter.
							customerinfo.huxing = Integer.toString(position);
						} else {
							customerinfo.huxing = null;
						}
						setKS();// 设置标签筛选条件
						loadData();
					}
				});
		lv_custmer_pop_floor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						mPopView.dismiss();
						if (!clientInfos.isEmpty()) {
							clientInfos.clear();
						}
						page = 1 ;
						flag[1] = position;
						if (position != 0) {
							// The type filter sends the label text itself, so index 2 sends "别墅".
							customerinfo.purpose = CATEGORY[position];
						} else {
							customerinfo.purpose = null;

						}
						setKS();
						loadData();
					}
				});
		lv_custmer_pop_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						mPopView.dismiss();
						if (!clientInfos.isEmpty()) {
							clientInfos.clear();
						}
						page = 1;
						flag[2] = position;

						// Matching is on text: "有效"→"1", "暂缓"→"2", "成交"→"3", "无效"→"0", and
						// "不限"→null.
						if (CLIENT[position].equals("有效")) {
							customerinfo.status = "1";
						}else if (CLIENT[position].equals("暂缓")) {
							customerinfo.status = "2";
						}else if (CLIENT[position].equals("成交")) {
							customerinfo.status = "3";
						}else if (CLIENT[position].equals("无效")) {
							customerinfo.status = "0";
						}else if (CLIENT[position].equals("不限")) {
							customerinfo.status = null;
						}
						loadData();
						setKS();
					}
				});

					lv_custmer_pop_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							mPopView.dismiss();
							if (!clientInfos.isEmpty()) {
								clientInfos.clear();
							}
							page = 1;
							flag[3] = position;
							// Index 0 sorts by "update_time" and index 1 by "add_time".
							if (position == 0) {
								customerinfo.addtime = "update_time";
							}else if (position == 1) {
								customerinfo.addtime = "add_time";
							}else {
								customerinfo.addtime = null;
							}
							loadData();
							setKS();
						}
					});
				}

	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		switch (v.getId()) {
		case R.id.iv_header_left:
			finish();
			break;
		case R.id.iv_tu:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "你还没有添加客户，快添加");
			Intent intent =new Intent();
			intent.setClass( mContext,CustomerInputActivity.class);
			startActivityForAnima(intent);
			break;

		case R.id.rl_CATEGORY_bg:
			showPop(custmer_pop_room, rl_CATEGORY_bg);
			break;
		case R.id.rl_TYPE_bg:
			showPop(custmer_pop_floor, rl_TYPE_bg);
			break;
		 case R.id.rl_CLIENT_bg:
			 showPop(custmer_pop_state, rl_CLIENT_bg);
			 break;
		 case R.id.rl_PAIXU_bg:
			 showPop(custmer_pop_order, rl_PAIXU_bg); 
			 break;
		 case R.id.ll_error:
			 reloadData();
			 break;
		 case R.id.ll_header_right:
			 Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "更多");
			 // Opens or closes the top-right menu through the same mPopView used by the filter
			 // popups.
			 showPop(); 
			 break;
			 
		 case R.id.ll_message:
			 Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "短信");
			 Customer info = (Customer) v.getTag();
				String phoneNum;
			 	if (info.phone == null) {
					phoneNum = "";
				}else {
					phoneNum = info.phone;
				}
				//短信
				if (phoneNum == null|| "".equals(phoneNum)) {
					Toast.makeText(this, "该客户没有电话", 2000).show();
					break;
				}
				// ACTION_SENDTO with an smsto: URI opens a message composer addressed to the
				// number, with an empty body.
				Uri uri = Uri.parse("smsto:" + phoneNum);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", "");
				startActivityForAnima(it);
				 break;
			 
		 case R.id.ll_phone:
			 Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "打电话");
			 Customer informa = (Customer) v.getTag();
			 String phoneNum1;
			 if (informa.phone == null) {
				 phoneNum1 = "";
			 }else {
				 phoneNum1 = informa.phone;
			 }
				//打电话
				if (phoneNum1 == null|| "".equals(phoneNum1)) {
					Toast.makeText(this, "该客户没有电话", 2000).show();
					break;
				}
				
				// ACTION_DIAL only fills in the dialer, and the user still has to place the call.
				Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ phoneNum1));
				startActivityForAnima(intent1);
				 break;

		// Swaps the search placeholder for the editable search bar and brings up the keyboard.
		case R.id.rl_customer_search_one:
			rl_customer_search_two.setVisibility(View.VISIBLE);
			rl_customer_search_one.setVisibility(View.GONE);
			et_customer_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_customer_search.setFocusable(true);
			break;
		case R.id.rl_customer_search_two:
			rl_customer_search_two.setVisibility(View.GONE);
			rl_customer_search_one.setVisibility(View.VISIBLE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.tv_customer_cancle:
			// Clearing the text fires afterTextChanged, which sets isSearch false and reloads the
			// unfiltered first page.
			et_customer_search.setText("");
			rl_customer_search_two.setVisibility(View.GONE);
			rl_customer_search_one.setVisibility(View.VISIBLE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			break;
		case R.id.iv_pop1:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-更多", "点击", "群发短信");
			// The menu is showing here, so this call closes it before the next screen starts.
			showPop();
			Intent intent3 = new Intent();
			intent3.setClass(CustomerListActivity.this, AllMessageCustomerListActivity.class);
			startActivityForAnima(intent3);
			break;
		case R.id.iv_pop3:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-更多", "点击", "添加客户");
			showPop();
			Intent intent2 =new Intent();
			intent2.setClass( CustomerListActivity.this,CustomerInputActivity.class);
			// Started for a result with request code 100.
			startActivityForResultAndAnima(intent2,100);
			break;
		default:
			break;
		}
	}

	/**
	 * Empties the list and refreshes the adapter at once, so old rows disappear while the first
	 * page is fetched.
	 */
	private void reloadData() {
		page = 1;
		clientInfos.clear();
		adapter.notifyDataSetChanged();
		loadData();
	}

	/**
	 * cancel(true) interrupts the old task's background thread, and that task then gets
	 * onCancelled instead of onPostExecute. The new task reads page, filters and search text as
	 * they are when it runs.
	 */
	private void loadData() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new CustomerInfosAsyncTask();
		loadTask.execute();
	}
	/**右上角更多弹出框*/

	public void showPop() {
		if (mPopView == null) {
			mPopView = new PopupWindow(pop_me, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			mPopView.showAtLocation(ll_header_right, Gravity.RIGHT|Gravity.TOP, 16, header_bar.getHeight()+statusbarHeight+12);
			mPopView.update();
		} else if (mPopView.isShowing()) {
			mPopView.dismiss();
			mPopView = null;
		} else {
			mPopView = null;
			mPopView = new PopupWindow(pop_me, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(false);
			mPopView.showAtLocation(ll_header_right, Gravity.RIGHT|Gravity.TOP, 16, header_bar.getHeight()+statusbarHeight+12);
			mPopView.update();
		}
	}

	/**
	 * Deletes one customer on the server. On success it removes the row at the position captured
	 * when that row's delete button was bound.
	 */
	class CustomerDeleteAsy extends AsyncTask<String, Void, QueryScoreResult>{ 
		
		private Dialog dialog = null;
		
		private int position = 0;
		
		private String clientId = null;

		public CustomerDeleteAsy(int position,String clientId) {
			super();
			this.position = position;
			this.clientId = clientId;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在删除...");

			super.onPreExecute();
		}
		
		@Override
		protected QueryScoreResult doInBackground(String... params) {
			QueryScoreResult beanByPullXml = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("cid", clientId);
			map.put("zygwid", AgentApp.getSelf().getUserInfo_Xfb().userid);
			try {
				// Any exception is printed and leaves the result null, which onPostExecute reports
				// as "网络错误".
				beanByPullXml = HttpApi.getBeanByPullXml(
						364 + ".aspx", map,QueryScoreResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return beanByPullXml;
		}
		@Override
		protected void onPostExecute(QueryScoreResult result) {
			if (dialog !=null && dialog.isShowing()) {
				// The dialog is dismissed only while the activity is not finishing.
				if (mContext != null && !((Activity) mContext).isFinishing()) {
					dialog.dismiss();
				}
			}
			if (result !=null) {
				// Only "18101" counts as success; any other code shows "删除失败".
				if (result.result.equals("18101")) {
					// Keeps the shared customer count in MyCustomersActivity in step with the
					// removal.
					MyCustomersActivity.customerCount--;
					clientInfos.remove(position);
					list_client.scrollBack();
					adapter.notifyDataSetChanged();
					// After the last row is removed, the list is hidden and tv_none shows the
					// empty message.
					if ( clientInfos.size()== 0) {
						list_client.setVisibility(View.GONE);
						tv_none.setVisibility(View.VISIBLE );
						tv_none.setText("客户都走了，快去添加吧~");
					}
				}else {
					Utils.toast(mContext, "删除失败");
				}
			}else {
				Utils.toast(mContext, "网络错误");
			}
			super.onPostExecute(result);
		}
		
	}

	/**
	 * Fetches one page of customers for the current filters, search text and page. Its result
	 * decides which of the list, empty, no-match and error views is shown.
	 */
	private final class CustomerInfosAsyncTask extends
			AsyncTask<Void, Void, QueryScoreResult<CustomerEntity>> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			// The blocking dialog is used only for the first page when no search text is present.
			// Later pages rely on the footer text instead.
			if (page == 1 && !isSearch) {
				dialog = Utils.showProcessDialog(mContext, "正在加载...");
			}
			ll_error.setVisibility(View.GONE);
			isLoading = true;
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			// A cancelled task never reaches onPostExecute, so it has to close its own dialog
			// here.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected QueryScoreResult<CustomerEntity> doInBackground(
				Void... params) {
			QueryScoreResult<CustomerEntity> msg = null;
			Map<String, String> map = new HashMap<String, String>();
			String et_search_text = et_customer_search.getText().toString().trim();
			// The trimmed search text is sent as nameormobile only when it is not empty.
			if (!StringUtils.isNullOrEmpty(et_search_text)) {
				map.put("nameormobile", et_search_text);
			}
			map.put("huxing", customerinfo.huxing);
			map.put("purpose", customerinfo.purpose);
			map.put("status", customerinfo.status);
			map.put("sort", customerinfo.addtime);
			// Page values go out as decimal strings, for example "2" and "20".
			map.put("page", page + "");
			map.put("pagesize", pageSize + "");
			map.put("zygw_id", mApp.getUserInfo_Xfb().userid);
			try {
				msg = HttpApi.getQueryScoreResultByPullXml(363 + ".aspx", map,
						"clientlist", CustomerEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return msg;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<CustomerEntity> result) {
			// The dialog can only exist for page 1, so it is checked only then.
			if (page == 1) {
				if (dialog != null && dialog.isShowing()){
					if (CustomerListActivity.this != null && !CustomerListActivity.this.isFinishing()) {
						dialog.dismiss();
					}
				}
			} 
			if (result !=null) {
				// "18402" is handled as a page of data.
				if (result.result.equals("18402")) {
					if (!StringUtils.isNullOrEmpty(result.count)) {
						// Integer.valueOf throws NumberFormatException if count is not a whole
						// number.
						totalCount = Integer.valueOf(result.count);
					}
					if (page == 1) {
						// Page 1 takes over the response's list object, and later pages append to
						// the current one.
						clientInfos = result.getList();
					}else {
						clientInfos.addAll(result.getList());
					}
					if (clientInfos == null || clientInfos.size() == 0){
						ll_hasCustomer.setVisibility(View.GONE);
						ll_noneCustomer.setVisibility(View.VISIBLE);
					}else {
						{
							list_client.setVisibility(View.VISIBLE);
							ll_hasCustomer.setVisibility(View.VISIBLE);
							ll_noneCustomer.setVisibility(View.GONE);
							tv_none.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
							// The footer stays while totalCount > page*pageSize. For example, with
							// totalCount 45, page 2 gives 45 > 40 so the footer stays, and page 3
							// gives 45 ≤ 60 so it is removed.
							if (totalCount > page*pageSize) {
								if (list_client.getFooterViewsCount() == 0) {
									list_client.addFooterView(moreView);
									tv_more_text.setText("上滑加载更多");
								}
							} else {
								if(list_client.getFooterViewsCount()>0){
									list_client.removeFooterView(moreView);
								}
							}
						} 
					}
				}else if (result.result.equals("18401")) {
					adapter.notifyDataSetChanged();
					ll_hasCustomer.setVisibility(View.VISIBLE);
					list_client.setVisibility(View.GONE);
					// This local flag is separate from the field of the same name. It is true when
					// any entry of flag is nonzero.
					boolean isSearch = false;
					for (int i = 0; i < flag.length; i++) {
						if (flag[i] != 0) {
							isSearch = true;
						}
					}
					if (isSearch ||!StringUtils.isNullOrEmpty(et_customer_search.getText().toString())) {
						//用于筛选条件下客户无数据
						tv_none.setVisibility(View.VISIBLE);
						tv_none.setText("没有符合条件的用户，你可以更改搜索条件试试！");
					}else {
						tv_none.setVisibility(View.GONE);
						ll_noneCustomer.setVisibility(View.VISIBLE);
					}
				}else {
					// Any other code shows the error panel, which reloads when tapped, along with
					// the server's message.
					ll_hasCustomer.setVisibility(View.VISIBLE);
					list_client.setVisibility(View.GONE);
					tv_none.setVisibility(View.GONE );
					ll_error.setVisibility(View.VISIBLE);
					toast(result.message);
				}
			}else {
				// A null result, from an exception or no response, hides both content areas and
				// shows the error panel.
				ll_hasCustomer.setVisibility(View.GONE);
				ll_noneCustomer.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
				toast("网络错误");
			}
			// Clearing isLoading lets onScroll mark the end of the list again for the next page.
			isLoading = false;
			isSearch = false;
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads the clientInfos field on every call, so it follows both the replaced list and appended
	 * pages.
	 */
	class CustomerListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return clientInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return clientInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row gets its swipe layouts from initLeftAndRightView once. Index [1] of the
			// returned views is the right layout holding the delete button, and the holder caches
			// the lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_customer_list_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_telphone_number = (TextView) convertView.findViewById(R.id.tv_telphone_number);
				holder.tv_house_type = (TextView) convertView.findViewById(R.id.tv_house_type);
				holder.ll_message = (LinearLayout) convertView.findViewById(R.id.ll_message);
				holder.ll_phone = (LinearLayout) convertView.findViewById(R.id.ll_phone);
				holder.rl_customer_info = (RelativeLayout) convertView.findViewById(R.id.rl_customer_info);
				holder.ll_chat = (LinearLayout) convertView.findViewById(R.id.ll_chat);
				holder.right_btn1 = (Button) list_client.initLeftAndRightView(convertView, R.layout.xfb_item_left, R.layout.xfb_item_right)[1].findViewById(R.id.right_btn1);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			// ci and position are captured each time a row is bound, and all listeners are set
			// again. A recycled row therefore acts on the customer it now shows.
			final CustomerEntity ci = clientInfos.get(position);
			if (StringUtils.isNullOrEmpty(ci.realname)) {
				holder.tv_name.setText("暂无");
			} else {
				holder.tv_name.setText(ci.realname);
			}
			// Shows the update time when present, and the add time otherwise.
			if (!StringUtils.isNullOrEmpty(ci.updatetime)) {
				holder.tv_time.setText(StringUtils.getStringForDate(ci.updatetime));
				holder.tv_time.setVisibility(View.VISIBLE);
			}else {
				holder.tv_time.setText(StringUtils.getStringForDate(ci.addtime));
				holder.tv_time.setVisibility(View.VISIBLE);
			}
			if (!StringUtils.isNullOrEmpty(ci.mobile)) {
				holder.tv_telphone_number.setText(ci.mobile);
			}else {
				holder.tv_telphone_number.setText("暂无");
			}
			if (!StringUtils.isNullOrEmpty(ci.huxing)) {
				holder.tv_house_type.setText(ci.huxing);
			}else {
				holder.tv_house_type.setText(ci.huxing);
			}
			
			holder.rl_customer_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "客户列表");
					Intent intent = new Intent();
					intent.putExtra("cid",ci.clientid);
					intent.putExtra("im_username",ci.im_username);
					intent.setClass(CustomerListActivity.this, CustomerDetailActivity.class);
					startActivityForAnima(intent, null);
				}});
			
			//会话
			if (StringUtils.isNullOrEmpty(ci.im_username)) {
				holder.ll_chat.setVisibility(View.GONE);
			}else {
				holder.ll_chat.setVisibility(View.VISIBLE);
			}
			holder.ll_chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfo mUserInfo = AgentApp.getSelf().getUserInfo_Xfb();
					// Chat opens only when isApproved is "Y" and the customer's clientid differs
					// from the user's userid. "N" shows a toast, and an empty or other value does
					// nothing.
					if (!StringUtils.isNullOrEmpty(mUserInfo.isApproved)) {
						if (mUserInfo.isApproved.equals("Y")) {
							if(mUserInfo.userid.equals(ci.clientid)){
								Utils.toast(mContext, "不能和自己聊天啦！");
								return;
							}
							Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "聊天");
							Intent intent = new Intent(mContext, ChatActivity.class);
							intent.putExtra("realname", ci.realname);
							intent.putExtra("username", ci.im_username);
							startActivityForAnima(intent);
						}else if (mUserInfo.isApproved.equals("N")) {
							Utils.toast(mContext, "通过身份认证才可以聊天哦！");
						}
					}
				}});
			//短信
			holder.ll_message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户",
							"点击", "短信");
					String phoneNum;
					if (ci.mobile == null) {
						phoneNum = "";
					}else {
						phoneNum = ci.mobile;
					}
					//短信
					if (phoneNum == null|| "".equals(phoneNum)) {
						Toast.makeText(mContext, "该客户没有电话", 2000).show();
						return;
					}
					Uri uri = Uri.parse("smsto:" + phoneNum);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", "");
					startActivityForAnima(it);
				}
			});
			//电话
			holder.ll_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户",
							"点击", "打电话");
					String phoneNum1;
					if (ci.mobile == null) {
						phoneNum1 = "";
					}else {
						phoneNum1 = ci.mobile;
					}
					//打电话
					if (phoneNum1 == null|| "".equals(phoneNum1)) {
						Toast.makeText(mContext, "该客户没有电话", 2000).show();
						return;
					}
					
					Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ phoneNum1));
					startActivityForAnima(intent1);	
				}
			});
			
			holder.right_btn1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the position captured at bind time, which is the index
					// CustomerDeleteAsy removes on success.
					new CustomerDeleteAsy(position,ci.clientid).execute();
				}
			});
			return convertView;
		}

		class Holder {
			TextView tv_name;
			TextView tv_time;
			TextView tv_telphone_number;
			TextView tv_house_type;
			LinearLayout ll_message;
			LinearLayout ll_phone;
			RelativeLayout rl_customer_info;
			LinearLayout ll_chat;
			Button right_btn1;
		}
	}
	
	private CustomerListAdapter adapter;

	/**
	 * Loads the next page in two steps. onScroll marks that the end is visible, and
	 * onScrollStateChanged fetches once scrolling stops and the adapter holds fewer than
	 * totalCount rows.
	 */
	public final class MyOnScrollListener implements OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
				if (adapter.getCount() < totalCount) {
					if (list_client.getFooterViewsCount() == 0) {
						list_client.addFooterView(moreView);
						tv_more_text.setText("加载中...");
					}
					// page must go up before loadData, because the task reads it when it runs.
					// Resetting isLastRow means one scroll to the end loads only one page.
					page++;
					isLastRow = false;
					loadData();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// One past the index of the last visible item.
			lastItem = firstVisibleItem + visibleItemCount;

			// totalItemCount includes the footer. For example, 20 rows plus the footer make 21,
			// and with first visible 9 and 12 visible, 9 + 12 = 21 marks the end.
			if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && !isLoading) {
				isLastRow = true;
			}

		}

	}
}
