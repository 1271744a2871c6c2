/*
 * Shows a dashboard of customer-management data: a ring of current against limit customer counts,
 * four summary totals and a seven-cell grid, all filled from one server response. onCreate binds
 * views and click handlers. Each onResume starts CustomerManagerAsy, which hides the content and
 * fetches 437.aspx for the user id in mApp's Xfb user info. On result code 100 it stores the
 * counts in fields, and setCustomerData and setGridData push them to the views. A failed or
 * rejected load shows ll_error, whose click runs the task again. Most taps open
 * MyCustomersActivity with extras choosing an order or customer list, and the header's right
 * button toggles a popup of entry actions.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solrinor.app.xfb.entity.CustomerManagerInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RoundProgressBar;

/** 客户管理页面*/

	public class CustomerManagerActivity extends BaseActivity {
	

		/**header_bar*/
		private RelativeLayout rl_header_bar;
		private ImageView iv_header_left;
		private LinearLayout ll_header_right;
		
	    /**加载失败*/
		private LinearLayout ll_error;
		private ScrollView sl_customer;
		/** 进度条*/
		private RelativeLayout rl_customer_number;
		private RoundProgressBar roundProgressBar;
		/**四个item*/
		private RelativeLayout rl_customer_manager_myorder;
		private RelativeLayout rl_customer_manager_mycustomer;
		private RelativeLayout rl_customer_manager_wrap_customer;
		private RelativeLayout rl_customer_manager_unwrap_customer;
		
		private GridView gv_customer_select;
		private SimpleAdapter adapter;
		private List<HashMap<String, String>> itemList = new ArrayList<HashMap<String,String>>();
		
		/**
		 * Null until the first toggle and again after a toggle that closes it; showRightPopWindow
		 * uses null versus isShowing to decide whether to open or close.
		 */
		private PopupWindow mPopView_right;
		private View pop_view;
		private LinearLayout ll_saoma;
		private LinearLayout ll_luru;
		private LinearLayout ll_customer_address;

		private Dialog dialog;
		/**DS的二维码*/
		private String ds_qrcode;

		private TextView tv_customer_manager_myorder;
		private TextView tv_customer_manager_mycustomer;
		private TextView tv_customer_manager_wrap_customer;
		private TextView tv_customer_manager_unwrap_customer;
		private String orderCount;
		private String customerCount;
		private String todayWrapCustomer;
		private String todayUnwrapCustomer;
		/**
		 * Set on each successful load to seven values in the same order as itemName; setGridData
		 * pairs the two arrays by index.
		 */
		private String[] itemCount;
		/**
		 * The grid click handler relies on this order: positions 0 to 3 are order counts and 4 to
		 * 6 are the 强, 中 and 弱 cells.
		 */
		private String[] itemName = new String[]{"订单数","到访数","认购数","签约数","强","中","弱"};
		/**
		 * Fallback status bar height in pixels, used for the popup's vertical offset until
		 * onWindowFocusChanged measures the real one.
		 */
		private int statusbarHeight = 48;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.xfb_customer_manager);
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Analytics.showPageView("新房帮app-2.6.1-客户管理");
			ds_qrcode = mApp.getUserInfo_Xfb().ds_qrcode;
			initView();
			registerListener();
			super.onCreate(savedInstanceState);
		}


		@Override
		protected void onResume() {
			super.onResume();
			// Runs on every resume, not only the first, so the counts are fetched again after
			// returning from any list or entry screen this page opens.
			new CustomerManagerAsy().execute();
		}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is the space above the visible area taken by the status bar; it replaces the
		// default 48 and feeds the popup's y offset.
		statusbarHeight= frame.top;
	}

	private void initView() {
		rl_header_bar = (RelativeLayout) findViewById(R.id.header_bar);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		
		sl_customer = (ScrollView) findViewById(R.id.sl_customer);
		
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		
		rl_customer_number = (RelativeLayout) findViewById(R.id.rl_customer_number);
		roundProgressBar = (RoundProgressBar) findViewById(R.id.rp_customer_number);
		
		rl_customer_manager_myorder = (RelativeLayout) findViewById(R.id.rl_customer_manager_myorder);
		rl_customer_manager_mycustomer = (RelativeLayout) findViewById(R.id.rl_customer_manager_mycustomer);
		rl_customer_manager_wrap_customer = (RelativeLayout) findViewById(R.id.rl_customer_manager_wrap_customer);
		rl_customer_manager_unwrap_customer = (RelativeLayout) findViewById(R.id.rl_customer_manager_unwrap_customer);
		
		tv_customer_manager_myorder = (TextView) findViewById(R.id.tv_customer_manager_myorder);
		tv_customer_manager_mycustomer = (TextView) findViewById(R.id.tv_customer_manager_mycustomer);
		tv_customer_manager_wrap_customer = (TextView) findViewById(R.id.tv_customer_manager_wrap_customer);
		tv_customer_manager_unwrap_customer = (TextView) findViewById(R.id.tv_customer_manager_unwrap_customer);
		
		gv_customer_select = (GridView) findViewById(R.id.gv_customer_select);
		
		/**PopView*/
		pop_view = LayoutInflater.from(CustomerManagerActivity.this).inflate(R.layout.xfb_pop_customer, null);
		ll_saoma = (LinearLayout) pop_view.findViewById(R.id.ll_saoma);
		ll_luru = (LinearLayout) pop_view.findViewById(R.id.ll_luru);
		ll_customer_address = (LinearLayout) pop_view.findViewById(R.id.ll_customer_address);
		ll_customer_address.setVisibility(View.VISIBLE);
		// Content and error views start hidden; CustomerManagerAsy decides which one to show after
		// the load.
		sl_customer.setVisibility(View.GONE);
		ll_error.setVisibility(View.GONE);
	}
	
	/**四个item的数据*/
	private void setCustomerData() {
		// The four strings come from the last successful response; a null count shows as empty
		// text.
		tv_customer_manager_myorder.setText(orderCount);
		tv_customer_manager_mycustomer.setText(customerCount);
		tv_customer_manager_wrap_customer.setText(todayWrapCustomer);
		tv_customer_manager_unwrap_customer.setText(todayUnwrapCustomer);
	}

	private void setProgressBarData(int currentCount,int totalCount) {
		roundProgressBar.setRoundProgressColor(getResources().getColor(R.color.xfb_light_green_round));
		roundProgressBar.setRoundColor(getResources().getColor(R.color.xfb_light_gray_round));
		roundProgressBar.setBackTextColor(getResources().getColor(R.color.gray_text));
		roundProgressBar.setFrontTextColor(getResources().getColor(R.color.xfb_light_green_round));
		// Max is the customer limit and progress the current count, e.g. 30 current against a
		// limit of 50.
		roundProgressBar.setMax(totalCount);
		roundProgressBar.setProgress(currentCount);
	}
	
	/** 设置gridview数据 */
	private void setGridData() {
		// The list is rebuilt on each successful load, so clearing keeps the cells from doubling
		// on a refresh.
		if(!itemList.isEmpty())
			itemList.clear();
		// The loop runs over itemName, so itemCount must hold at least seven entries or this
		// throws ArrayIndexOutOfBoundsException.
		for(int i = 0;i<itemName.length;i++){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("number", itemCount[i]);
			map.put("name", itemName[i]);
			itemList.add(map);
		}
		
		// The keys number and name fill the number and label TextViews of each cell; a new adapter
		// is attached each time.
		adapter = new SimpleAdapter(this, itemList, R.layout.xfb_customer_manager_gv_item,
				new String[] { "number", "name"}, new int[] { R.id.tv_customer_manager_gv_number, R.id.tv_customer_manager_gv_item });
		gv_customer_select.setAdapter(adapter);
	}

	/** 注册所有监听器 */
	private void registerListener() {

		iv_header_left.setOnClickListener(this);
		ll_header_right.setOnClickListener(this);
		ll_saoma.setOnClickListener(this);
		ll_luru.setOnClickListener(this);
		ll_customer_address.setOnClickListener(this);
		ll_error.setOnClickListener(this);
		rl_customer_number.setOnClickListener(this);
		rl_customer_manager_myorder.setOnClickListener(this);
		rl_customer_manager_mycustomer.setOnClickListener(this);
		rl_customer_manager_wrap_customer.setOnClickListener(this);
		rl_customer_manager_unwrap_customer.setOnClickListener(this);
		
		gv_customer_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(mContext,MyCustomersActivity.class);
				// Positions 0 to 3 open the same list as the order total tile (orderOrCustomer 1),
				// filtered by a customerState code; e.g. position 1, 到访数, sends 2.
				if(position <= 3){
					intent.putExtra("orderOrCustomer", "1");
					switch (position) {
					case 0:
						intent.putExtra("customerState", "7");
						break;
					case 1:
						intent.putExtra("customerState", "2");
						break;
					case 2:
						intent.putExtra("customerState", "4");
						break;
					case 3:
						intent.putExtra("customerState", "5");
						break;
					default:
						break;
					}
				}else if(position >= 4 && position <= 6){
					intent.putExtra("orderOrCustomer", "2");
					switch (position) {
					case 4:
						intent.putExtra("customer_intent", "1");
						break;
					case 5:
						intent.putExtra("customer_intent", "2");
						break;
					case 6:
						intent.putExtra("customer_intent", "3");
						break;
					default:
						break;
					}
				}
				startActivityForAnima(intent);
			
			}
		});
	}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_header_left:
				finish();
				break;
			case R.id.ll_error:
				// Tapping the error panel retries the load; onPreExecute hides the panel again
				// while the request runs.
				new CustomerManagerAsy().execute();
				break;
			case R.id.ll_header_right:
				showRightPopWindow();
				break;
			case R.id.rl_customer_number://客户总数
				Intent intent = new Intent(mContext,MyCustomersActivity.class);
				intent.putExtra("orderOrCustomer", "2");
				intent.putExtra("customerState", "currentall");
				startActivityForAnima(intent);
				break;
			case R.id.rl_customer_manager_myorder://订单总数
				Intent intent_order = new Intent(mContext,MyCustomersActivity.class);
				intent_order.putExtra("orderOrCustomer", "1");
				startActivityForAnima(intent_order);
				break;
			case R.id.rl_customer_manager_mycustomer://我的客户
				Intent intent_customer = new Intent(mContext,MyCustomersActivity.class);
				intent_customer.putExtra("orderOrCustomer", "2");
				startActivityForAnima(intent_customer);
				break;
			case R.id.rl_customer_manager_wrap_customer://今日新增
				Intent intent_today_new = new Intent(mContext,MyCustomersActivity.class);
				intent_today_new.putExtra("orderOrCustomer", "2");
				intent_today_new.putExtra("todayNewCustomer", "1");
				startActivityForAnima(intent_today_new);
				break;
			case R.id.rl_customer_manager_unwrap_customer://今日放弃
				break;
			case R.id.ll_saoma://扫码登记
				Intent intent_saoma = new Intent(mContext,QRcodeOrderActivity.class);
				startActivityForAnima(intent_saoma);
				// The popup is showing when its rows are tapped, so this call takes the dismiss
				// branch and closes it after the new screen starts.
				showRightPopWindow();
				break;
			case R.id.ll_luru://录入客户
				Intent intent_ruluru  = new Intent(mContext,CloudCustomerEntryActivity.class);
				startActivityForAnima(intent_ruluru);
				showRightPopWindow();
				break;
			case R.id.ll_customer_address:
				Intent intent_customerlist = new Intent(mContext,CustomerListActivity.class);
				startActivityForAnima(intent_customerlist);
				showRightPopWindow();
				break;
			default:
				break;
			}
			
		}

		
		private void showRightPopWindow() {

			// An empty or missing QR code forces the scan row visible; nothing here hides it, so
			// its other state comes from the layout.
			if(StringUtils.isNullOrEmpty(ds_qrcode))
				ll_saoma.setVisibility(View.VISIBLE);
			
			// First call: builds a non-focusable popup that an outside touch can close, since a
			// background drawable is set.
			if (mPopView_right == null) {
				mPopView_right = new PopupWindow(pop_view, ViewGroup.LayoutParams.WRAP_CONTENT,	ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopView_right.setBackgroundDrawable(new ColorDrawable(0));
				mPopView_right.setOutsideTouchable(true);
				// Gravity puts it 16 px in from the right edge and below the header and status bar
				// plus 6 px; e.g. a 96 px header and a 48 px status bar give y = 150.
				mPopView_right.showAtLocation(ll_header_right, Gravity.TOP|Gravity.RIGHT, 16, rl_header_bar.getHeight()+statusbarHeight+6);
				mPopView_right.update();
			} else {
				// A showing popup is closed and dropped, so the next call rebuilds it. A popup
				// that is set but not showing, such as one closed by an outside touch, is replaced
				// by a focusable one with outside touch off.
				if (mPopView_right.isShowing()) {
					mPopView_right.dismiss();
					mPopView_right = null;
				}else{
					mPopView_right = null;
					mPopView_right = new PopupWindow(pop_view, ViewGroup.LayoutParams.WRAP_CONTENT,	ViewGroup.LayoutParams.WRAP_CONTENT, true);
					mPopView_right.setBackgroundDrawable(new ColorDrawable(0));
					mPopView_right.setOutsideTouchable(false);
					mPopView_right.showAtLocation(ll_header_right, Gravity.TOP|Gravity.RIGHT, 16, rl_header_bar.getHeight()+statusbarHeight+6);
					mPopView_right.update();
				}
			}
				
		}
		
		class CustomerManagerAsy extends AsyncTask<String, Void, CustomerManagerInfo>{

			@Override
			protected void onPreExecute() {
				// Skips the progress dialog if the activity is already finishing.
				if (CustomerManagerActivity.this!= null && !CustomerManagerActivity.this.isFinishing()) {
					dialog = Utils.showProcessDialog(CustomerManagerActivity.this, "正在加载...");
				}
				// All three regions hide while loading, so a retry or resume never shows old
				// content or the error panel behind the spinner.
				ll_header_right.setVisibility(View.GONE);
				sl_customer.setVisibility(View.GONE);
				ll_error.setVisibility(View.GONE);
				super.onPreExecute();
			}
			
			@Override
			protected CustomerManagerInfo doInBackground(String... params) {
				Map<String, String> map = new HashMap<String, String>();
				// The server takes the user id under the key Sellerid.
				map.put("Sellerid", mApp.getUserInfo_Xfb().userid);
				CustomerManagerInfo beanByPullXml;
				try {
					beanByPullXml = HttpApi.getBeanByPullXml("437.aspx", map, CustomerManagerInfo.class);
					return beanByPullXml;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(CustomerManagerInfo result) {
				super.onPostExecute(result);
				// dialog stays null if onPreExecute skipped it, hence the null check.
				if (dialog != null && CustomerManagerActivity.this != null && !CustomerManagerActivity.this.isFinishing()) {
					dialog.dismiss();
				}
				if(result != null){
					// The header action comes back for any parsed response, even one with an error
					// code.
					ll_header_right.setVisibility(View.VISIBLE);
					// Only code 100 counts as success; any other code shows the error panel and
					// the server's message.
					if(result.result.equals("100")){
						sl_customer.setVisibility(View.VISIBLE);
						// parseInt throws if either count is null or not an integer. The ring is then
						// left as it is.
						try {
							int currentCount = Integer.parseInt(result.currentcustomercount);
							int totalCount = Integer.parseInt(result.limitcustomercount);
							setProgressBarData(currentCount,totalCount);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						orderCount = result.dingdanzongshu;
						customerCount = result.kehushu;
						todayWrapCustomer = result.jinrikehu;
						todayUnwrapCustomer = result.jinrifangqi;
						// This order must match itemName: 订单数, 到访数, 认购数 and 签约数, then 强, 中 and 弱.
						itemCount = new String[]{result.dingdanshu,result.daofangshu,result.rengoushu,result.qianyueshu
								,result.yixiangqiang,result.yixiangzhong,result.yixiangruo};
						setCustomerData();
						setGridData();
					}else{
						ll_error.setVisibility(View.VISIBLE);
						toast(result.message);
					}
				}else{
					ll_error.setVisibility(View.VISIBLE);
					toast("网络错误");
				}
					
			}
			
		}
		
}
