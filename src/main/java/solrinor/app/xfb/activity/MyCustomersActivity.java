/*
 * Shows a paged list of orders and a paged list of customers for the logged-in user, in one of two
 * modes chosen in onCreate from mApp.isQudaoDianShang() and kept in isSFDS. In that mode both
 * lists load through SearchCustomerAsy, which posts to the endpoint passed to execute together
 * with every popup and drawer filter. In the other mode orders load through getMyCustomerAsy into
 * list_client and customers load through CustomerListAsy into the sliding expandable_listview.
 * Filter popups, the side drawer fragments, the search text watcher, pull-to-refresh and one
 * shared scroll listener write fields such as page, customerPage, orderFlag, flag and
 * seniorSelectInfo, reset the page counter to 1 and start a new task. Each task's onPostExecute
 * replaces the rows on page 1 or appends them on later pages, stores the total that decides
 * whether the load-more footer stays, and clears isLoading.
 */
package solrinor.app.xfb.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import solrinor.app.xfb.adapter.CustomerListAdapter;
import solrinor.app.xfb.adapter.MySelectAdapter;
import solrinor.app.xfb.adapter.RobCustomerAdapter;
import solrinor.app.xfb.entity.CustomerEntity;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.ProjectInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.OrderFragmentItem;
import solrinor.app.xfb.view.OrderFragmentMenu;
import solrinor.app.xfb.view.PullToRefreshListView;
import solrinor.app.xfb.view.SlideListView;

/**
 * Receives view clicks in onClick, which registerListener wires with this activity as the
 * listener. The two implemented interfaces let the drawer fragments report back through
 * onMenuItemSelected and onOrderItemClick.
 */
public class MyCustomersActivity extends BaseActivity implements OrderFragmentMenu.OrderFragmentMenuSelectListener, OrderFragmentItem.OrderFragmentItemListener {
	/**
	 * Order-row adapter built in initViews over mCustomers. It is refreshed through updateDatas
	 * whenever a task replaces or extends the list.
	 */
	private RobCustomerAdapter adapter;
	private ImageView maskView;// 打开侧滑栏之后的阴影view
	private EditText et_search, et_customer_search;
	private RelativeLayout rl_search, rl_customer_search;
	private RelativeLayout ll_search;
	private TextView tv_customer_cancle, tv_cancle, tv_none, tv_none_customer;
	private boolean isFirstScroll = true;// 是否是首次滑动
	/**
	 * Set true in onPreExecute of SearchCustomerAsy and CustomerListAsy and cleared in
	 * onPostExecute. While it is true, onScroll never flags the last row and the refresh listeners
	 * start no task, so one list never has two page loads in flight.
	 */
	public boolean isLoading;
	/**
	 * One-based page number for order requests and SearchCustomerAsy requests. getLoupanAsy also
	 * sends it. Every filter change, search edit or pull refresh resets it to 1 before starting a
	 * task.
	 */
	public int page = 1;
	/**
	 * Page counter for CustomerListAsy only. It moves independently of page, so switching tabs
	 * does not disturb the other list's position.
	 */
	public int customerPage = 1;// 客户的分页加载
	/**
	 * Rows per page. A footer stays while the total exceeds page * pagesize. For example, with a
	 * total of 45 the footer stays on page 2 (45 > 40) and is removed on page 3 (45 <= 60).
	 */
	public int pagesize = 20;
	private RelativeLayout ll_customer_search;
	private LinearLayout ll_error;
	private LinearLayout ll_saoma, ll_luru, ll_header_left, ll_header_right;// 添加按钮
	private ImageView iv_saoma, iv_luru;
	private TextView tv_saoma, tv_luru;
	/**
	 * One footer view shared by list_client and expandable_listview. The code removes it from one
	 * list before adding it to the other, because a single view instance cannot sit in two lists
	 * at once.
	 */
	private View moreView;
	private TextView tv_more_text;
	private LayoutInflater inflater;
	/**
	 * Set by onScroll when the last row is on screen and no load is running. onScrollStateChanged
	 * consumes it on the idle state and clears it once it starts a page load.
	 */
	Boolean isLastRow = false;
	/**
	 * firstItem holds the first visible position. The refresh listeners ignore a pull when it is
	 * not 0, so a refresh counts only at the top of the list.
	 */
	private int lastItem, firstItem = 0;
	private LinearLayout ll_customers, ll_hasCustomer;
	/**
	 * Order list, and also the customer list in the isSFDS mode. It is bound in addInflaterView
	 * from the inflated content view, not from the activity layout.
	 */
	private PullToRefreshListView list_client;
	/** 智业顾问listview */
	private SlideListView expandable_listview;
	/** 智业顾问adapter */
	private CustomerListAdapter customerListAdapter;
	private RelativeLayout rl_order_content;
	private LinearLayout rl_order_search_and_add;
	private RelativeLayout rl_loupan_bg, rl_yixiang_bg, rl_status_bg, rl_from_bg;
	private Button btn_customer_yun, btn_rob_customer, btn_pop_to_top;
	private DrawerLayout mDrawerLayout;
	private MySelectAdapter mySelectAdapter;// 弹出框
	private LinearLayout ll_main_fragment, ll_customers_one, ll_customers_normal;// 侧滑栏的fragment
	private TextView tv01, tv02, tv03, tv04;
	private EditTextListener mEditTextListener;// 编辑框监听
	private PopupWindow mPopView, mPopView_right;
	private View custmer_pop_floor, custmer_pop_room, custmer_pop_state, custmer_pop_order;
	private View customer_pop_floor, customer_pop_room, customer_pop_state, customer_pop_order;
	private View pop_customer; // 添加客户的弹出框
	/**
	 * Project-name options for the project popup, built by getLoupanAsy with the unrestricted
	 * entry at index 0. Index i therefore names projectInfos.get(i - 1). It stays null until that
	 * task succeeds, and the popup and drawer show a toast in that case.
	 */
	public static String[] LOUPAN;
	/**
	 * Sort options for the time popup. initOrderData resets it to two entries and initCustomerData
	 * to four, matching the add_time codes "1" and "2", or "1" to "4", that the time popup handler
	 * assigns by position.
	 */
	public static String[] TIME = { "下单时间排序", "修改时间排序" };
	public static String[] YIXIANG = { "不限", "强", "中", "弱" };
	/**
	 * Labels that setOrderKS shows for a chosen status index. The popup handlers map the same
	 * index to the numeric sale-status codes sent to the server.
	 */
	public static String[] STATUS = { "不限", "未到访", "订单", "到访", "办卡", "认购", "签约", "退认购" };
	public static String[] FROM = { "不限", "搜房经纪人", "搜房电商" };
	/**
	 * Four-entry source list. It is used for the source popup and its label unless
	 * mApp.isQudaoDianShang() is true, in which case the three-entry FROM is used.
	 */
	public static String[] FROM2 = { "不限", "搜房经纪人", "搜房电商", "搜房客户" };
	public static String[] ROOM = { "不限", "一室", "两室", "三室", "四室", "四室以上" };
	public static String[] CATEGORY = { "不限", "住宅", "别墅", "写字楼", "商铺" };
	public static String[] CLIENT = { "不限", "有效", "暂缓", "成交", "无效" };
	public static String[] PAIXU = { "更新时间倒序", "录入时间倒序" };
	/**
	 * Selected indices of the four customer-list popups (room, category, status, sort). setKS
	 * reads them and they are passed to MySelectAdapter as the checked item. Being static, they
	 * are shared by every instance and persist until onActivityResult code 3 zeroes them.
	 */
	public static int[] flag = new int[4];
	public static boolean isDeleteScroll = false;// 智业顾问中删除客户时加载更多时重复做加载不做刷新(isDeleteScroll)
	/**
	 * Backing list of the order rows. On page 1 a task replaces this reference with the new result
	 * list, so each adapter is handed the current list through updateDatas rather than relying on
	 * the list it was constructed with.
	 */
	private ArrayList<MyCustomerInfo> mCustomers = new ArrayList<MyCustomerInfo>();
	ArrayList<MyCustomerInfo> new_mCustomers = new ArrayList<MyCustomerInfo>();
	ArrayList<MyCustomerInfo> text_mCustomers = new ArrayList<MyCustomerInfo>();
	/**
	 * Rows for the sliding customer list. CustomerListAsy replaces this reference on page 1 and
	 * appends to it on later pages.
	 */
	private ArrayList<CustomerEntity> clientInfos = new ArrayList<CustomerEntity>();
	/**
	 * Total customers reported by CustomerListAsy. The idle scroll handler compares it with the
	 * adapter count before requesting another page.
	 */
	public static int customerCount = 0;
	/**
	 * Total rows reported by SearchCustomerAsy or getMyCustomerAsy, used for the footer and for
	 * the next-page check.
	 */
	public int count = 0;
	/**
	 * Static filter holder for CustomerListAsy. Its huxing, purpose, status and addtime fields are
	 * null when unrestricted and are copied into the request map as they are.
	 */
	public static CustomerEntity customerinfo = new CustomerEntity();
	/**
	 * Indices chosen in the four order popups: [0] project, [1] time (or status in the non-isSFDS
	 * mode), [2] status or intent, [3] source. setOrderKS turns them into chip labels.
	 */
	private int[] orderFlag = new int[4];
	private ArrayList<ProjectInfo> projectInfos = new ArrayList<ProjectInfo>();
	private int type = 0;// 用于区别排序方式
	private String ds_qrcode;
	private Intent intent;
	/**
	 * "1" selects orders and "2" selects customers. It is handed to every OrderFragmentMenu built
	 * for the drawer.
	 */
	private String orderORCustomer;// 判断是订单还是客户
	/**
	 * Reset to 0 by onNewIntent. onResume and the idle scroll handler use it to choose between
	 * order and customer loading.
	 */
	private int selectplace = 0;// 0，智业顾问，订单；1、智业顾问，客户
	/**
	 * onResume loads data only while this is true and then clears it. onActivityResult result
	 * codes 1 and 2 set it again, so the next resume reloads.
	 */
	private boolean isFirstIn = true;
	private boolean isIn;
	private WindowManager windowManager;
	// 通知栏高度
	private int statusbarHeight = 48;

	// 筛选条件
	private MyCustomerInfo<String> seniorSelectInfo;// 智业顾问订单筛选条件
	/**
	 * header_bar's height, plus statusbarHeight, sets the vertical offset of the right-hand add
	 * popup in showPop_right.
	 */
	private RelativeLayout header_bar, rl_TYPE_bg, rl_CATEGORY_bg, rl_CLIENT_bg, rl_PAIXU_bg;// 户型、类型、状态、排序
	private TextView tv_CATEGORY_bg, tv_TYPE_bg, tv_CLIENT_bg, tv_PAIXU_bg, tv_header_right;
	private ListView lv_custmer_pop_loupan, lv_custmer_pop_yixiang, lv_custmer_pop_state, lv_custmer_pop_from, lv_customer_pop_room, lv_customer_pop_floor, lv_customer_pop_state,
			lv_customer_pop_order;
	/**
	 * True while a customer list is shown. It selects the endpoint, the adapter and the request
	 * parameters in every task and handler.
	 */
	private boolean isCustomer = false;// 判断当前显示的是否是客户列表
	/**
	 * Chooses the empty-list message. True yields the "change your conditions" text and false
	 * yields the "no orders / no customers yet" text.
	 */
	private boolean isSeacher = false;// 判断当前的搜索出来的结果是否为空；
	/**
	 * Fixed at creation from mApp.isQudaoDianShang(). It decides which of the two loading flows
	 * and label sets the activity uses.
	 */
	private boolean isSFDS = false;// 是否是搜房电商
	/**
	 * Set by the time popup so that setOrderKS updates tv03 on that one call. setOrderKS then
	 * clears it, and other filter changes leave the time chip alone.
	 */
	private boolean isSFDSTime = false;// 智业顾问获取时间
	private String buy_motive;// 置业动机
	private String chargepattern;// 支持模式（按揭还是全款）
	private String family_structure;// 家庭状况
	private String focus;// 关注点
	private String profession;// 从事行业
	private String sale_status;// 销售状态
	private String customer_intent;// 顾问客户意向
	private String customer_from;// 客户来源
	private String customer_source;// 客户来源渠道
	private String deny_source;// 拒访来源渠道
	/**
	 * Project code taken from the drawer when the user confirms. SearchCustomerAsy sends it only
	 * while isOrderSure is true.
	 */
	private String newCode;
	/**
	 * Project code chosen in the project popup. It is sent while isOrderSure is false, and in the
	 * non-isSFDS mode only when non-empty.
	 */
	private String search_newcode;// 智业顾问搜索楼盘名字
	/**
	 * Last task started by a popup filter change. The handlers cancel it while it is still running
	 * before starting another. A cancelled AsyncTask delivers onCancelled instead of
	 * onPostExecute, so its older result is not drawn over the new one.
	 */
	private SearchCustomerAsy searchCustomerAsy;
	/**
	 * Gates the back-to-top button logic in onScroll.
	 */
	private boolean scrollFlag = true;
	private String projname;
	private String intent_circle;
	private String origin;
	private String customerIntent;
	private String require_huxing;
	private String intent_area;
	private String house_pattern;
	private String require_price;
	/**
	 * Copied from the launch intent in setZhiYeGuWenInitData. It is sent with every customer
	 * request built by diffenenceParameter.
	 */
	private String todayNewCustomer;// 是否为今日新增客户
	/**
	 * Set when the project chip is tapped. The next tap on the filter chip then rebuilds the
	 * drawer menu with require_projname cleared before opening it, and clears this flag.
	 */
	private boolean isClickLouPan = false;
	private String loupanposition;

	/**
	 * Scroll listener shared by both lists. onScroll marks that the end was reached, and
	 * onScrollStateChanged requests the next page once scrolling stops, so a fling past the end
	 * triggers only one load.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when the last row was reached and the list has come to rest.
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 是最后一条
				if (isSFDS) {
					if (!isCustomer) {
						// More rows exist only while the adapter holds fewer rows than the
						// reported total. The footer text changes to the loading message, page
						// advances, and isLastRow is cleared before the task starts, so the next
						// idle event does not request the same page again.
						if (adapter.getCount() < count) {
							if (list_client.getFooterViewsCount() == 0) {
								list_client.addFooterView(moreView);
								tv_more_text.setText("加载中...");
							}
							page++;
							isLastRow = false;
							new SearchCustomerAsy().execute("396.aspx");
						}

					} else {
						// The customer branch counts through zhiyeCustomerAdapter, the adapter
						// that initCustomerData put on list_client.
						if (zhiyeCustomerAdapter.getCount() < count) {
							if (list_client.getFooterViewsCount() == 0) {
								list_client.addFooterView(moreView);
								tv_more_text.setText("加载中...");
							}
							page++;
							isLastRow = false;
							new SearchCustomerAsy().execute("436.aspx");
						}
					}
				} else {
					if (!isCustomer) {
						if (adapter.getCount() < count) {
							if (list_client.getFooterViewsCount() == 0) {
								// Takes the footer off the sliding list first, since the same view
								// may still be attached there.
								expandable_listview.removeFooterView(moreView);
								list_client.addFooterView(moreView);
								tv_more_text.setText("加载中...");
							}
							page++;
							isLastRow = false;
							// Requests the next page only while the order tab is selected
							// (selectplace 0).
							if (selectplace == 0) {
								if (isSFDS) {
									new SearchCustomerAsy().execute("396.aspx");
								} else {
									new getMyCustomerAsy().execute();
								}
							}

						}
					} else {
						// Non-isSFDS customer list. An attached footer is the signal that
						// CustomerListAsy saw more pages. isDeleteScroll suppresses one such load
						// and is cleared right after, so only a single idle event is skipped.
						customerListAdapter.setCustomerInfoBackground();
						if (expandable_listview.getFooterViewsCount() != 0) {
							if (!isDeleteScroll) {
								if (customerListAdapter.getCount() < customerCount) {
									customerPage++;
									new CustomerListAsy().execute();
									isLastRow = false;
								}
							}
						}
						isDeleteScroll = false;
					}

				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// firstItem is later read by the pull-to-refresh listeners to decide whether the list
			// is at its top.
			lastItem = firstVisibleItem + visibleItemCount;
			firstItem = firstVisibleItem;
			if (isCustomer) {
				if (customerListAdapter != null && !customerListAdapter.isEmpty()) {
					customerListAdapter.setCustomerInfoBackground();
				}
			}

			// Example: the first visible row is 12 and 9 rows are visible, giving 21 >= 21 total
			// items, so the end is reached. The isLoading check keeps a running load from being
			// followed by a duplicate request.
			if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0 && !isLoading) {
				isLastRow = true;
				isDeleteScroll = false;
			}
			if (!isCustomer) {
				if (scrollFlag) {
					// Shows the button beyond row 15 and hides it below 15. At exactly 15 the
					// visibility is left unchanged.
					if (firstVisibleItem > 15) {
						btn_pop_to_top.setVisibility(View.VISIBLE);
					} else if (firstVisibleItem < 15) {
						btn_pop_to_top.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/**
	 * Activity-level spinner used by getMyCustomerAsy. The other two tasks declare their own
	 * dialog field, which shadows this one.
	 */
	Dialog dialog = null;

	/**
	 * Set when the drawer's confirm button is pressed. It makes SearchCustomerAsy send newCode
	 * instead of search_newcode. The project popup clears it, together with the drawer filters,
	 * once a specific project is picked.
	 */
	private boolean isOrderSure = false;

	/**
	 * Adapter for the isSFDS customer rows. It is built in initCustomerView with list_client and
	 * tv_none, and initCustomerData attaches it to list_client.
	 */
	private CustomerListAdapter zhiyeCustomerAdapter;

	private FragmentTransaction transaction = null;

	/**
	 * Sets the layout and reads the user flags before initViews, because initViews picks the
	 * container and the chip captions from isSFDS. registerListener needs the views that initViews
	 * binds. The list itself is first loaded by onResume. The project list is fetched here since
	 * projectInfos starts empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xfb_my_customers);
		// Resizes the window for the keyboard and keeps the keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Analytics.showPageView("新房帮app-2.6.1-客户管理");
		seniorSelectInfo = new MyCustomerInfo<String>();
		ds_qrcode = mApp.getUserInfo_Xfb().ds_qrcode;
		isSFDS = mApp.isQudaoDianShang();
		initViews();
		registerListener();
		if (projectInfos == null || projectInfos.size() == 0) {
			new getLoupanAsy().execute();
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Returning to this activity with a new intent selects the order branch for the next load
		// that onResume performs.
		super.onNewIntent(intent);
		selectplace = 0;
	}

	@Override
	protected void onResume() {
		// 重新登录
		if (!mApp.isLogined()) {
			// A logged-out user is sent to the login screen with the stored username, when one
			// exists, and this screen is finished.
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("date", "2");
			if (mApp.getUserInfo_Xfb() != null) {
				intent.putExtra("username", mApp.getUserInfo_Xfb().username);
			}
			startActivity(intent);
			finish();
		}

		// Loads on the first resume only, or after onActivityResult has set isFirstIn again.
		// Ordinary returns to the screen keep the current list.
		if (isFirstIn) {
			if (isSFDS) {
				setZhiYeGuWenInitData();
			} else {
				if (selectplace == 0) {
					page = 1;
					new getMyCustomerAsy().execute();
				} else {
					new CustomerListAsy().execute();
				}
				// 获取是否有搜房电商的激活码
				if (!StringUtils.isNullOrEmpty(ds_qrcode)) {
					if (ds_qrcode.equals("Y")) {
						ll_header_right.setVisibility(View.VISIBLE);
						ll_saoma.setBackgroundResource(R.drawable.xfb_index_pop_top);
						ll_luru.setBackgroundResource(R.drawable.xfb_index_pop_bottom);
					} else {
						ll_header_right.setVisibility(View.GONE);
					}
				}
			}
		}
		isFirstIn = false;
		super.onResume();
	}

	// 智业顾问数据初始化
	private void setZhiYeGuWenInitData() {
		// Chooses the first tab from the launch intent. An orderOrCustomer of "1" opens orders and
		// uses customerState as the order filter salestatus. Any other value, including none,
		// opens customers and copies customer_intent (also into origin, which SearchCustomerAsy
		// sends), customerState into saleStatus, and todayNewCustomer. Note that salestatus and
		// saleStatus are two different fields read by different request branches.
		intent = getIntent();
		orderORCustomer = intent.getStringExtra("orderOrCustomer");
		if (!StringUtils.isNullOrEmpty(orderORCustomer) && orderORCustomer.equals("1")) {
			if (!StringUtils.isNullOrEmpty(intent.getStringExtra("customerState"))) {
				seniorSelectInfo.salestatus = intent.getStringExtra("customerState");
			}
			initOrderData();
		} else {
			if (!StringUtils.isNullOrEmpty(intent.getStringExtra("customer_intent"))) {
				seniorSelectInfo.customer_intent = intent.getStringExtra("customer_intent");
				// 顾问通过意向判断
				origin = seniorSelectInfo.customer_intent;
			}
			if (!StringUtils.isNullOrEmpty(intent.getStringExtra("customerState"))) {
				seniorSelectInfo.saleStatus = intent.getStringExtra("customerState");
			}
			if (!StringUtils.isNullOrEmpty(intent.getStringExtra("todayNewCustomer"))) {
				todayNewCustomer = intent.getStringExtra("todayNewCustomer");
			}
			initCustomerData();
		}
	}

	/**
	 * Switches the isSFDS screen to orders. The list stays hidden until SearchCustomerAsy reveals
	 * it with results. The drawer is rebuilt so its menu reflects the order filters, and then page
	 * data is requested from the order endpoint.
	 */
	private void initOrderData() {
		isCustomer = false;
		TIME = new String[] { "下单时间排序", "修改时间排序" };
		list_client.setVisibility(View.GONE);
		ll_header_right.setVisibility(View.GONE);
		tv_header_right.setText("");
		tv_header_right.setBackgroundResource(R.drawable.xfb_btn_add);
		btn_rob_customer.setBackgroundResource(R.drawable.xfb_chat_list_title_left_select);
		btn_customer_yun.setBackgroundResource(R.drawable.xfb_chat_list_title_right);
		btn_rob_customer.setTextColor(getResources().getColor(R.color.chat_title_text));
		btn_customer_yun.setTextColor(getResources().getColor(R.color.white));
		tv02.setText("状态");
		list_client.setAdapter(adapter);
		showDrawLayout();
		new SearchCustomerAsy().execute("396.aspx");
	}

	/**
	 * Customer counterpart of initOrderData. It offers four sort options, matching the four
	 * add_time codes, shows the give-up-record header button, and binds zhiyeCustomerAdapter
	 * before requesting the customer endpoint.
	 */
	private void initCustomerData() {
		isCustomer = true;
		TIME = new String[] { "绑定时间正序", "绑定时间倒序", "修改时间正序", "修改时间倒叙" };
		ll_header_right.setVisibility(View.VISIBLE);
		list_client.setVisibility(View.GONE);
		tv_header_right.setText("放弃记录");
		tv_header_right.setBackgroundColor(getResources().getColor(R.color.clock_text));
		btn_rob_customer.setBackgroundResource(R.drawable.xfb_chat_list_title_left);
		btn_customer_yun.setBackgroundResource(R.drawable.xfb_chat_list_title_right_select);
		btn_rob_customer.setTextColor(getResources().getColor(R.color.white));
		btn_customer_yun.setTextColor(getResources().getColor(R.color.chat_title_text));
		tv02.setText("意向");
		showDrawLayout();
		list_client.setAdapter(zhiyeCustomerAdapter);
		new SearchCustomerAsy().execute("436.aspx");
	}

	/**
	 * Replaces the drawer content with a fresh menu fragment carrying the current filter object
	 * and tab. commitAllowingStateLoss lets the commit go through even after the activity state
	 * has been saved, where a plain commit would throw.
	 */
	private void showDrawLayout() {
		OrderFragmentMenu orderFragmentMenu = new OrderFragmentMenu();
		Bundle bundle = new Bundle();
		bundle.putSerializable("myCustomerInfo", seniorSelectInfo);
		bundle.putString("orderORCustomer", orderORCustomer);
		orderFragmentMenu.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_main_fragment, orderFragmentMenu).commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result code 100 together reload the customer tab. Otherwise result codes 1
		// and 2 defer a reload to the next onResume, and 3 resets the customer-list filters and
		// reloads from page 1.
		if (100 == resultCode && 100 == requestCode) {
			initCustomerData();
		} else {
			switch (resultCode) {
			case 1:
			case 2:
				isFirstIn = true;
				break;
			case 3:
				// Zeroes every customer filter index so that setKS restores the default captions.
				for (int i = 0; i < flag.length; i++) {
					if (flag[i] != 0) {
						flag[i] = 0;
					}
				}
				// Clearing the order search text also fires mEditTextListener when it is attached,
				// which can start its own request.
				et_search.setText("");
				setKS();
				customerPage = 1;
				customerinfo.huxing = null;
				customerinfo.purpose = null;
				customerinfo.status = null;
				customerinfo.addtime = null;
				new CustomerListAsy().execute();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// The order of steps matters here. addInflaterView must bind tv01 to tv04, list_client and
		// tv_none before the captions below are set, and before initCustomerView passes
		// list_client and tv_none to zhiyeCustomerAdapter.
		header_bar = (RelativeLayout) findViewById(R.id.header_bar);
		/** 顾问添加客户 */
		tv_header_right = (TextView) findViewById(R.id.tv_header_right);
		// The add popup content is inflated once and reused by every showPop_right call.
		pop_customer = LayoutInflater.from(this).inflate(R.layout.xfb_pop_customer, null);
		ll_saoma = (LinearLayout) pop_customer.findViewById(R.id.ll_saoma);
		ll_saoma.setBackgroundResource(R.drawable.xfb_index_pop_middle);
		ll_luru = (LinearLayout) pop_customer.findViewById(R.id.ll_luru);
		ll_customers_one = (LinearLayout) findViewById(R.id.ll_customers_one);
		tv_saoma = (TextView) pop_customer.findViewById(R.id.tv_saoma);
		tv_luru = (TextView) pop_customer.findViewById(R.id.tv_luru);
		iv_saoma = (ImageView) pop_customer.findViewById(R.id.iv_saoma);
		iv_luru = (ImageView) pop_customer.findViewById(R.id.iv_luru);
		/** 普通经纪人 */
		ll_customers_normal = (LinearLayout) findViewById(R.id.ll_customers_normal);
		btn_rob_customer = (Button) findViewById(R.id.btn_rob_customer);
		btn_customer_yun = (Button) findViewById(R.id.btn_customer_yun);
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		ll_customers = (LinearLayout) findViewById(R.id.ll_customers);
		ll_main_fragment = (LinearLayout) findViewById(R.id.ll_main_fragment);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated once here and moved between the two lists by the tasks and the
		// scroll handler.
		moreView = inflater.inflate(R.layout.xfb_more, null);
		moreView.setBackgroundColor(getResources().getColor(R.color.white));
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		// The order content view is inflated once and placed in the isSFDS container or the normal
		// one. Its child views are bound before it is attached.
		View view = inflater.inflate(R.layout.xfb_my_order_content, null);
		addInflaterView(view);

		if (isSFDS) {
			ll_customers.addView(view);
		} else {
			ll_customers_normal.addView(view);
		}
		// 取消
		tv_customer_cancle = (TextView) findViewById(R.id.tv_customer_cancle);
		// 放弃搜索以外的区域
		rl_customer_search = (RelativeLayout) findViewById(R.id.rl_customer_search);
		et_customer_search = (EditText) findViewById(R.id.et_customer_search);
		ll_customer_search = (RelativeLayout) findViewById(R.id.ll_customer_search);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		ll_error.setVisibility(View.GONE);
		tv_none_customer = (TextView) findViewById(R.id.tv_none_customer);
		// The room and floor popups inflate the same layout twice, so each popup has its own list
		// instance that takes its own item listener.
		custmer_pop_room = LayoutInflater.from(this).inflate(R.layout.xfb_customer_pop_loupan, null);
		custmer_pop_floor = LayoutInflater.from(this).inflate(R.layout.xfb_customer_pop_loupan, null);
		custmer_pop_state = LayoutInflater.from(this).inflate(R.layout.xfb_customer_pop_status, null);
		custmer_pop_order = LayoutInflater.from(this).inflate(R.layout.xfb_customer_pop_from, null);
		lv_custmer_pop_loupan = (ListView) custmer_pop_room.findViewById(R.id.lv);
		// Single-choice mode marks one project row as chosen.
		lv_custmer_pop_loupan.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		lv_custmer_pop_yixiang = (ListView) custmer_pop_floor.findViewById(R.id.lv);
		lv_custmer_pop_state = (ListView) custmer_pop_state.findViewById(R.id.lv);
		lv_custmer_pop_from = (ListView) custmer_pop_order.findViewById(R.id.lv);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_customers);
		// Captions differ by mode. isSFDS shows status, time and filter chips. The other mode
		// shows intent, status and source, matching how setOrderKS reads orderFlag.
		if (isSFDS) {
			tv02.setText("状态");
			tv03.setText("时间");
			tv04.setText("筛选");
		} else {
			tv02.setText("意向");
			tv03.setText("状态");
			tv04.setText("来源");
		}

		initCustomerView();
		// In the isSFDS mode the adapter is not attached here. initOrderData or initCustomerData
		// sets the adapter for the tab.
		adapter = new RobCustomerAdapter(mContext, null, mCustomers, 1);
		if (!isSFDS) {
			list_client.setAdapter(adapter);
		}

	}

	private void addInflaterView(View view) {
		// Binds fields from the inflated order content view rather than from the activity layout,
		// because these views exist only inside that view.
		tv_cancle = (TextView) view.findViewById(R.id.tv_order_cancle);
		rl_search = (RelativeLayout) view.findViewById(R.id.rl_order_search);
		et_search = (EditText) view.findViewById(R.id.et_order_search);
		ll_search = (RelativeLayout) view.findViewById(R.id.ll_order_search);
		ll_hasCustomer = (LinearLayout) view.findViewById(R.id.ll_hasCustomer);
		rl_loupan_bg = (RelativeLayout) view.findViewById(R.id.rl_loupan_bg);
		rl_yixiang_bg = (RelativeLayout) view.findViewById(R.id.rl_yixiang_bg);

		rl_status_bg = (RelativeLayout) view.findViewById(R.id.rl_status_bg);
		rl_from_bg = (RelativeLayout) view.findViewById(R.id.rl_from_bg);

		rl_order_search_and_add = (LinearLayout) view.findViewById(R.id.rl_order_search_and_add);

		tv01 = (TextView) view.findViewById(R.id.tv01);
		tv02 = (TextView) view.findViewById(R.id.tv02);
		tv03 = (TextView) view.findViewById(R.id.tv03);
		tv04 = (TextView) view.findViewById(R.id.tv04);

		rl_order_content = (RelativeLayout) view.findViewById(R.id.rl_order_content);
		list_client = (PullToRefreshListView) view.findViewById(R.id.list_client);

		btn_pop_to_top = (Button) view.findViewById(R.id.btn_pop_to_top);
		tv_none = (TextView) view.findViewById(R.id.tv_none);

	}

	private void initCustomerView() {
		// The floor and state popups both inflate the state layout, as separate instances.
		// zhiyeCustomerAdapter is built last because it needs list_client and tv_none from
		// addInflaterView.
		customer_pop_room = LayoutInflater.from(this).inflate(R.layout.xfb_custmer_pop_room, null);
		customer_pop_floor = LayoutInflater.from(this).inflate(R.layout.xfb_custmer_pop_state, null);
		customer_pop_state = LayoutInflater.from(this).inflate(R.layout.xfb_custmer_pop_state, null);
		customer_pop_order = LayoutInflater.from(this).inflate(R.layout.xfb_custmer_pop_order, null);

		lv_customer_pop_room = (ListView) customer_pop_room.findViewById(R.id.lv);
		lv_customer_pop_floor = (ListView) customer_pop_floor.findViewById(R.id.lv);

		lv_customer_pop_state = (ListView) customer_pop_state.findViewById(R.id.lv);
		lv_customer_pop_order = (ListView) customer_pop_order.findViewById(R.id.lv);

		rl_CATEGORY_bg = (RelativeLayout) findViewById(R.id.rl_CATEGORY_bg);
		rl_TYPE_bg = (RelativeLayout) findViewById(R.id.rl_TYPE_bg);
		rl_CLIENT_bg = (RelativeLayout) findViewById(R.id.rl_CLIENT_bg);
		rl_PAIXU_bg = (RelativeLayout) findViewById(R.id.rl_PAIXU_bg);

		tv_CATEGORY_bg = (TextView) findViewById(R.id.tv_CATEGORY_bg);
		tv_TYPE_bg = (TextView) findViewById(R.id.tv_TYPE_bg);
		tv_CLIENT_bg = (TextView) findViewById(R.id.tv_CLIENT_bg);
		tv_PAIXU_bg = (TextView) findViewById(R.id.tv_PAIXU_bg);

		expandable_listview = (SlideListView) findViewById(R.id.expandable_listview);
		expandable_listview.setMode(SlideListView.RemoveMode.RIGHT_LAYOUT);
		// Swiping a row reveals a right-side action area a quarter of the row width wide.
		expandable_listview.setRightLayoutWidthRatio(0.25f);
		zhiyeCustomerAdapter = new CustomerListAdapter(this, mCustomers, list_client, tv_none);
	}

	/**
	 * 注册监听事件
	 */
	private void registerListener() {
		// Sends every clickable view to onClick and shares one scroll listener between both lists.
		// mEditTextListener is attached to et_customer_search at once, but to et_search only when
		// the order search box opens in onClick.
		ll_saoma.setOnClickListener(this);
		ll_luru.setOnClickListener(this);

		btn_rob_customer.setOnClickListener(this);
		btn_customer_yun.setOnClickListener(this);

		rl_loupan_bg.setOnClickListener(this);
		rl_yixiang_bg.setOnClickListener(this);
		rl_status_bg.setOnClickListener(this);
		rl_from_bg.setOnClickListener(this);

		ll_header_left.setOnClickListener(this);
		ll_header_right.setOnClickListener(this);
		btn_pop_to_top.setOnClickListener(this);

		// 客户
		rl_CATEGORY_bg.setOnClickListener(this);
		rl_TYPE_bg.setOnClickListener(this);
		rl_CLIENT_bg.setOnClickListener(this);
		rl_PAIXU_bg.setOnClickListener(this);

		mEditTextListener = new EditTextListener();
		list_client.setOnScrollListener(onScrollListener);
		expandable_listview.setOnScrollListener(onScrollListener);

		ll_main_fragment.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		ll_search.setOnClickListener(this);

		et_customer_search.addTextChangedListener(mEditTextListener);
		tv_customer_cancle.setOnClickListener(this);
		ll_customer_search.setOnClickListener(this);
		rl_customer_search.setOnClickListener(this);
		ll_error.setOnClickListener(this);
		list_client.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// page is reset before the checks, even when the pull is then ignored. A pull away
			// from the top only ends the refresh animation.
			public void onRefresh() {
				Analytics.trackEvent("新房帮app-2.6.1-我的订单", "下滑", "刷新");
				page = 1;
				if (isSFDS) {
					if (firstItem != 0) {
						isLoading = false;
						list_client.onRefreshComplete();
					} else {
						if (!isLoading) {
							if (!isCustomer) {
								new SearchCustomerAsy().execute("396.aspx");
							} else {
								new SearchCustomerAsy().execute("436.aspx");
							}
						}
					}
				} else {
					// In the non-isSFDS mode list_client holds only orders, so a customer-tab pull
					// here does nothing.
					if (!isCustomer) {
						if (firstItem != 0) {
							isLoading = false;
							list_client.onRefreshComplete();
						} else {
							if (!isLoading) {
								new getMyCustomerAsy().execute();
							}
						}
					}
				}
			}
		});

		expandable_listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// Reloads page 1 of the sliding customer list, but only from the top and when no load
			// is running.
			public void onRefresh() {
				Analytics.trackEvent("新房帮app-2.6.1-我的客户", "下滑", "刷新");
				if (firstItem != 0) {
					isLoading = false;
					expandable_listview.onRefreshComplete();
				} else {
					if (!isLoading) {
						customerPage = 1;
						new CustomerListAsy().execute();
					}
				}
			}
		});

		// Time popup in the isSFDS mode and status popup otherwise. position 0 counts as no
		// search, which sets the empty message shown later.
		lv_custmer_pop_yixiang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopView.dismiss();
				isSFDSTime = true;
				type = 1;
				orderFlag[1] = position;
				if (position == 0) {
					isSeacher = false;
				} else {
					isSeacher = true;
				}
				if (isSFDS) {
					if (!isCustomer) {
						// Order sort codes are "1" for the first option and "2" for the second.
						// The customer branch below uses "1" to "4" for its four options.
						if (orderFlag[1] == 0) {
							seniorSelectInfo.add_time = "1";
						} else if (orderFlag[1] == 1) {
							seniorSelectInfo.add_time = "2";
						}
					} else {

						if (orderFlag[1] == 0) {
							seniorSelectInfo.add_time = "1";// 时间正序
						} else if (orderFlag[1] == 1) {
							seniorSelectInfo.add_time = "2";// 时间倒叙
						} else if (orderFlag[1] == 2) {
							seniorSelectInfo.add_time = "3";// 修改时间正序
						} else if (orderFlag[1] == 3) {
							seniorSelectInfo.add_time = "4";// 修改时间倒叙
						}
					}
					setOrderKS();
					// Any running filter request is cancelled before the new page-1 request
					// starts, so results arrive only for the latest choice.
					if (searchCustomerAsy != null && searchCustomerAsy.getStatus() == AsyncTask.Status.RUNNING) {
						searchCustomerAsy.cancel(true);
					}
					page = 1;
					searchCustomerAsy = new SearchCustomerAsy();
					if (!isCustomer) {
						searchCustomerAsy.execute("396.aspx");
					} else {
						searchCustomerAsy.execute("436.aspx");
					}
				} else {
					// Maps the popup row to the numeric sale_status code sent by getMyCustomerAsy,
					// for example position 5 gives "4". Code "0" from position 0 is left out of
					// the request.
					switch (position) {
					case 0:// 不限
						sale_status = "0";
						break;
					case 1:// 未到访
						sale_status = "6";
						break;
					case 2:// 到访
						sale_status = "7";
						break;
					case 3:// 订单
						sale_status = "2";
						break;
					case 4:// 办卡
						sale_status = "3";
						break;
					case 5:// 认购
						sale_status = "4";
						break;
					case 6:// 签约
						sale_status = "5";
						break;
					case 7:// 退认购
						sale_status = "8";
						break;
					default:
						break;
					}
					setOrderKS();
					page = 1;
					new getMyCustomerAsy().execute();
				}

			}
		});

		lv_custmer_pop_from.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopView.dismiss();
				type = 1;
				customer_from = String.valueOf(position);
				orderFlag[3] = position;
				if (position == 0) {
					isSeacher = false;
				} else {
					isSeacher = true;
				}
				if (mApp.isQudaoDianShang()) {
					if (!StringUtils.isNullOrEmpty(customer_from)) {
						tv04.setText(FROM[Integer.parseInt(customer_from)]);
					}
				} else {
					if (!StringUtils.isNullOrEmpty(customer_from)) {
						tv04.setText(FROM2[Integer.parseInt(customer_from)]);
					}
				}
				setOrderKS();
				page = 1;
				new getMyCustomerAsy().execute();

			}
		});

		lv_custmer_pop_loupan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopView.dismiss();
				type = 1;
				orderFlag[0] = position;
				if (position == 0) {
					isSeacher = false;
				} else {
					isSeacher = true;
				}
				if (isSFDS) {
					if (position != 0) {
						// Choosing a specific project after a drawer confirm discards the drawer
						// filters and clears isOrderSure, so that search_newcode is what
						// SearchCustomerAsy sends.
						if (isOrderSure) {
							setCustomerInfoEmpty();
							isOrderSure = false;
						}
						if (projectInfos != null && projectInfos.size() > 0) {
							search_newcode = projectInfos.get(position - 1).newcode;
						} else {
							search_newcode = mApp.getUserInfo_Xfb().bindprojname;
						}
					} else {
						search_newcode = "";
					}
					setOrderKS();
					if (searchCustomerAsy != null && searchCustomerAsy.getStatus() == AsyncTask.Status.RUNNING) {
						searchCustomerAsy.cancel(true);
					}
					page = 1;
					searchCustomerAsy = new SearchCustomerAsy();
					if (!isCustomer) {
						searchCustomerAsy.execute("396.aspx");
					} else {
						searchCustomerAsy.execute("436.aspx");
					}
				} else {
					if (position != 0) {
						if (projectInfos != null && projectInfos.size() > 0) {
							search_newcode = projectInfos.get(position - 1).newcode;
						} else {
							search_newcode = mApp.getUserInfo_Xfb().bindprojname;
						}
					} else {
						search_newcode = "";
					}
					page = 1;
					setOrderKS();
					new getMyCustomerAsy().execute();
				}

			}
		});

		lv_custmer_pop_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopView.dismiss();
				type = 1;
				orderFlag[2] = position;
				if (position == 0) {
					isSeacher = false;
				} else {
					isSeacher = true;
				}
				if (isSFDS) {
					if (isCustomer) {// 求客户意向
						if (orderFlag[2] == 0) {
							origin = "";
						} else if (orderFlag[2] == 1) {
							origin = "1";
						} else if (orderFlag[2] == 2) {
							origin = "2";
						} else if (orderFlag[2] == 3) {
							origin = "3";
						} else {
							origin = "";
						}
					} else {

						if (orderFlag[2] == 1) {
							seniorSelectInfo.salestatus = "6";// 未到访
						} else if (orderFlag[2] == 2) {
							seniorSelectInfo.salestatus = "7";// 到访
						} else if (orderFlag[2] == 3) {
							seniorSelectInfo.salestatus = "2";// 订单
						} else if (orderFlag[2] == 4) {
							seniorSelectInfo.salestatus = "3";// 办卡
						} else if (orderFlag[2] == 5) {
							seniorSelectInfo.salestatus = "4";// 认购
						} else if (orderFlag[2] == 6) {
							seniorSelectInfo.salestatus = "5";// 签约
						} else if (orderFlag[2] == 7) {
							seniorSelectInfo.salestatus = "8";// 退认购
						} else {
							seniorSelectInfo.salestatus = "";// 不限
						}

					}
					setOrderKS();
					if (searchCustomerAsy != null && searchCustomerAsy.getStatus() == AsyncTask.Status.RUNNING) {
						searchCustomerAsy.cancel(true);
					}
					page = 1;
					searchCustomerAsy = new SearchCustomerAsy();
					if (!isCustomer) {
						searchCustomerAsy.execute("396.aspx");
					} else {
						searchCustomerAsy.execute("436.aspx");
					}
				} else {
					if (orderFlag[2] == 0) {
						customer_intent = "";
					} else if (orderFlag[2] == 1) {
						customer_intent = "1";
					} else if (orderFlag[2] == 2) {
						customer_intent = "2";
					} else if (orderFlag[2] == 3) {
						customer_intent = "3";
					} else {
						customer_intent = "";
					}
					setOrderKS();
					page = 1;
					new getMyCustomerAsy().execute();
				}

			}
		});
		registerpop();
	}

	private void registerpop() {
		// 客户
		lv_customer_pop_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopView.dismiss();
				clientInfos.removeAll(clientInfos);
				customerPage = 1;
				flag[0] = position;
				if (position != 0) {
					// huxing is the row index as text, so the third room option (position 3) sends
					// "3". position 0 sends null.
					customerinfo.huxing = Integer.toString(position);
				} else {
					customerinfo.huxing = null;
				}

				setKS();
				new CustomerListAsy().execute();
			}
		});
		lv_customer_pop_floor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopView.dismiss();
				clientInfos.removeAll(clientInfos);
				customerPage = 1;
				flag[1] = position;
				if (position != 0) {
					// purpose sends the category label text itself, not an index.
					customerinfo.purpose = CATEGORY[position];
				} else {
					customerinfo.purpose = null;
				}
				setKS();
				new CustomerListAsy().execute();
			}
		});

		lv_customer_pop_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopView.dismiss();
				clientInfos.removeAll(clientInfos);
				customerPage = 1;
				flag[2] = position;
				// status is chosen by comparing the label text. Unrestricted gives null.
				if (CLIENT[position].equals("有效")) {
					customerinfo.status = "1";
				} else if (CLIENT[position].equals("暂缓")) {
					customerinfo.status = "2";
				} else if (CLIENT[position].equals("成交")) {
					customerinfo.status = "3";
				} else if (CLIENT[position].equals("无效")) {
					customerinfo.status = "0";
				} else if (CLIENT[position].equals("不限")) {
					customerinfo.status = null;
				}
				setKS();
				new CustomerListAsy().execute();
			}
		});
		lv_customer_pop_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopView.dismiss();
				clientInfos.removeAll(clientInfos);
				customerPage = 1;
				flag[3] = position;
				// Sort row 0 sends "update_time" and row 1 sends "add_time". Any other index sends
				// null.
				if (position == 0) {
					customerinfo.addtime = "update_time";// 时间排序
				} else if (position == 1) {
					customerinfo.addtime = "add_time";// 时间排序
				} else {
					customerinfo.addtime = null;
				}
				setKS();
				new CustomerListAsy().execute();
			}
		});

	}

	/**
	 * Rebuilds the order chip captions from orderFlag. Index 0 shows the chip's default caption,
	 * and other indices show the matching array entry. In the isSFDS mode tv03 changes only right
	 * after a time pick.
	 */
	private void setOrderKS() {
		if (orderFlag[0] == 0) {
			tv01.setText("楼盘");
		} else {
			tv01.setText(LOUPAN[orderFlag[0]]);
		}

		if (isSFDS) {
			if (isSFDSTime) {
				if (orderFlag[1] == 0) {
					tv03.setText(TIME[orderFlag[1]]);
				} else {
					tv03.setText(TIME[orderFlag[1]]);
				}
			}
			isSFDSTime = false;
			if (!isCustomer) {
				if (orderFlag[2] == 0) {
					tv02.setText("状态");
				} else {
					tv02.setText(STATUS[orderFlag[2]]);
				}
			} else {
				if (orderFlag[2] == 0) {
					tv02.setText("意向");
				} else {
					tv02.setText(YIXIANG[orderFlag[2]]);
				}
			}

		} else {
			// In the non-isSFDS mode orderFlag[1] drives the status chip tv03, [2] the intent chip
			// tv02 and [3] the source chip tv04.
			if (orderFlag[1] == 0) {
				tv03.setText("状态");
			} else {
				tv03.setText(STATUS[orderFlag[1]]);
			}
			if (orderFlag[2] == 0) {
				tv02.setText("意向");
			} else {
				tv02.setText(YIXIANG[orderFlag[2]]);
			}
			if (orderFlag[3] == 0) {
				tv04.setText("来源");
			} else {
				tv04.setText(FROM2[orderFlag[3]]);
			}
		}

	}

	private void setKS() {
		// Customer chip captions come from flag. The sort chip shows the same caption whatever is
		// selected.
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
			tv_PAIXU_bg.setText("排序");
		} else {
			tv_PAIXU_bg.setText("排序");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Fetched once here for the branches that show or hide the keyboard.
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {

		// 户型
		case R.id.rl_CATEGORY_bg:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "户型");
			// The current index is passed as a string so that MySelectAdapter can mark the
			// selected row.
			lv_customer_pop_room.setAdapter(new MySelectAdapter(mContext, ROOM, flag[0] + ""));
			showPop(customer_pop_room, rl_CATEGORY_bg);
			break;
		// 类型
		case R.id.rl_TYPE_bg:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "类型");
			lv_customer_pop_floor.setAdapter(new MySelectAdapter(mContext, CATEGORY, flag[1] + ""));
			showPop(customer_pop_floor, rl_TYPE_bg);
			break;
		// 状态
		case R.id.rl_CLIENT_bg:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "状态");
			lv_customer_pop_state.setAdapter(new MySelectAdapter(mContext, CLIENT, flag[2] + ""));
			showPop(customer_pop_state, rl_CLIENT_bg);
			break;
		// 排序
		case R.id.rl_PAIXU_bg:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "排序");
			lv_customer_pop_order.setAdapter(new MySelectAdapter(mContext, PAIXU, flag[3] + ""));
			showPop(customer_pop_order, rl_PAIXU_bg);
			break;
		// Retry for the error view, repeating the load that fits the current mode and tab.
		case R.id.ll_error:
			if (isSFDS) {
				if (!isCustomer) {
					new SearchCustomerAsy().execute("396.aspx");
				} else {
					new SearchCustomerAsy().execute("436.aspx");
				}
			} else {
				if (isCustomer) {
					new CustomerListAsy().execute();
				} else {
					new getMyCustomerAsy().execute();
				}
			}
			break;
		case R.id.ll_header_right:
			// In the isSFDS mode this opens the give-up records, but only on the customer tab.
			// Otherwise it toggles the add popup.
			if (isSFDS) {
				if (isCustomer) {
					Intent intent = new Intent(this, GiveUpCustomerActivity.class);// 放弃记录
					startActivityForAnima(intent);
				}
			} else {
				showPop_right();
			}
			break;
		// 头部返回按钮
		case R.id.ll_header_left:
			finish();
			break;
		case R.id.tv_customer_cancle:
			et_customer_search.setText("");
			rl_customer_search.setVisibility(View.VISIBLE);
			ll_customer_search.setVisibility(View.GONE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			break;
		case R.id.btn_rob_customer:
			// Switches to orders. Paging, scroll positions and all four order filter indices are
			// reset so the new list starts clean.
			isLoading = false;
			page = 1;
			rl_search.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.GONE);
			type = 0;
			lastItem = 0;
			firstItem = 0;
			selectplace = 0;
			isCustomer = false;
			for (int i = 0; i < orderFlag.length; i++) {
				orderFlag[i] = 0;
			}

			// Empties mCustomers when it has rows, and otherwise text_mCustomers.
			if (mCustomers.size() > 0) {
				mCustomers.removeAll(mCustomers);
			} else if (text_mCustomers.size() > 0) {
				text_mCustomers.removeAll(text_mCustomers);
			}

			if (isSFDS) {
				if (mDrawerLayout.isDrawerOpen(ll_main_fragment)) {
					mDrawerLayout.closeDrawer(ll_main_fragment);
				}
				// The watcher is detached before the text is cleared, so clearing the search box
				// does not start a second request alongside initOrderData's own.
				et_search.removeTextChangedListener(mEditTextListener);
				et_search.setText("");

				orderORCustomer = "1";
				tv01.setText("楼盘");
				tv03.setText("时间");
				setCustomerInfoEmpty();
				initOrderData();
			} else {
				if (!StringUtils.isNullOrEmpty(ds_qrcode)) {
					if (ds_qrcode.equals("Y")) {
						ll_header_right.setVisibility(View.VISIBLE);
						ll_saoma.setBackgroundResource(R.drawable.xfb_index_pop_top);
						ll_luru.setBackgroundResource(R.drawable.xfb_index_pop_bottom);
					} else {
						ll_header_right.setVisibility(View.GONE);
					}
				}

				btn_rob_customer.setBackgroundResource(R.drawable.xfb_chat_list_title_left_select);
				btn_customer_yun.setBackgroundResource(R.drawable.xfb_chat_list_title_right);
				btn_rob_customer.setTextColor(getResources().getColor(R.color.chat_title_text));
				btn_customer_yun.setTextColor(getResources().getColor(R.color.white));
				// Non-isSFDS orders reload here, and the add popup gets its order actions back:
				// text and icons for scan-to-order and manual entry.
				new getMyCustomerAsy().execute();
				tv_saoma.setVisibility(View.VISIBLE);
				tv_luru.setVisibility(View.VISIBLE);
				tv_saoma.setText("扫码下单");
				tv_luru.setText("录入订单");
				iv_saoma.setVisibility(View.VISIBLE);
				iv_luru.setVisibility(View.VISIBLE);
				iv_saoma.setImageResource(R.drawable.xfb_iv_qrcode_order);
				iv_luru.setImageResource(R.drawable.xfb_index_pop_info);
				ll_customers.setVisibility(View.VISIBLE);
				list_client.setVisibility(View.GONE);
				ll_customers_one.setVisibility(View.GONE);
				expandable_listview.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_customer_yun:
			for (int i = 0; i < orderFlag.length; i++) {
				orderFlag[i] = 0;
			}
			firstItem = 0;
			isLoading = false;

			// 编辑框重置
			if (isSFDS) {
				// In the isSFDS mode the drawer filters, search text and chip captions are reset
				// before initCustomerData requests the customer endpoint. The watcher is removed
				// first for the same reason as on the order tab.
				tv01.setText("楼盘");
				tv03.setText("时间");
				setCustomerInfoEmpty();
				if (mDrawerLayout.isDrawerOpen(ll_main_fragment)) {
					mDrawerLayout.closeDrawer(ll_main_fragment);
				}
				et_search.removeTextChangedListener(mEditTextListener);
				et_search.setText("");

				orderORCustomer = "2";// 为客户
				page = 1;
				rl_search.setVisibility(View.VISIBLE);
				ll_search.setVisibility(View.GONE);
				type = 0;
				lastItem = 0;
				selectplace = 0;
				ll_customers_one.setVisibility(View.GONE);
				if (mCustomers.size() > 0) {
					mCustomers.removeAll(mCustomers);
				}
				initCustomerData();
			} else {
				customerPage = 1;
				selectplace = 1;
				lastItem = 0;
				isCustomer = true;
				/** 普通经纪人 */
				ll_customers_normal.setVisibility(View.GONE);
				mDrawerLayout.setVisibility(View.GONE);

				rl_customer_search.setVisibility(View.VISIBLE);
				ll_customer_search.setVisibility(View.GONE);
				// A new adapter is built over clientInfos on each switch. CustomerListAsy later
				// replaces clientInfos and hands the new list to this adapter through updateDatas.
				customerListAdapter = new CustomerListAdapter(this, clientInfos, expandable_listview, tv_none_customer);
				expandable_listview.setAdapter(customerListAdapter);
				if (clientInfos.size() > 0) {
					clientInfos.clear();
				}
				new CustomerListAsy().execute();
				btn_rob_customer.setBackgroundResource(R.drawable.xfb_chat_list_title_left);
				btn_customer_yun.setBackgroundResource(R.drawable.xfb_chat_list_title_right_select);
				btn_rob_customer.setTextColor(getResources().getColor(R.color.white));
				btn_customer_yun.setTextColor(getResources().getColor(R.color.chat_title_text));
				// On the customer tab the add popup shows image backgrounds only, with its texts
				// and icons hidden.
				ll_saoma.setVisibility(View.VISIBLE);
				ll_saoma.setBackgroundResource(R.drawable.xfb_img_pop1);
				ll_luru.setBackgroundResource(R.drawable.xfb_img_pop3);
				tv_saoma.setVisibility(View.GONE);
				tv_luru.setVisibility(View.GONE);
				iv_saoma.setVisibility(View.GONE);
				iv_luru.setVisibility(View.GONE);
				ll_customers.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_customer_search:
			// Swaps the search placeholder for the input field, focuses it and brings up the
			// keyboard.
			rl_customer_search.setVisibility(View.GONE);
			ll_customer_search.setVisibility(View.VISIBLE);
			et_customer_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_customer_search.setFocusable(true);
			break;
		case R.id.ll_customer_search:
			et_customer_search.requestFocus();
			et_customer_search.setFocusable(true);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;

		// 搜索
		case R.id.rl_order_search:
			// Opening the order search attaches mEditTextListener, so from now on each edit
			// reloads page 1.
			rl_search.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);
			et_search.addTextChangedListener(mEditTextListener);
			et_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.ll_order_search:
			et_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.tv_order_cancle:
			// The text is cleared before the watcher is removed, so cancelling fires one reload of
			// the unfiltered list.
			isSeacher = false;
			et_search.setText("");
			et_search.removeTextChangedListener(mEditTextListener);
			rl_search.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.GONE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			break;

		// 切换筛选条件
		case R.id.rl_loupan_bg:// 楼盘
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的订单", "点击", "楼盘");
			// Without project data the popup does not open.
			if (LOUPAN == null || LOUPAN.length == 0) {
				toast("暂无楼盘数据");
			} else {
				mySelectAdapter = new MySelectAdapter(mContext, LOUPAN, orderFlag[0] + "");
				// With more than 8 projects the popup list gets a fixed height from resources, so
				// it scrolls instead of growing off screen.
				if (LOUPAN != null && LOUPAN.length > 8) {
					ViewGroup.LayoutParams lp = lv_custmer_pop_loupan.getLayoutParams();
					float dimension = getResources().getDimension(R.dimen.customer_height);
					lp.height = (int) dimension;
				}
				lv_custmer_pop_loupan.setAdapter(mySelectAdapter);
				showPop(custmer_pop_room, rl_loupan_bg);
			}
			isClickLouPan = true;
			break;
		case R.id.rl_yixiang_bg:// 时间或状态
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的订单", "点击", "时间");
			if (isSFDS) {
				mySelectAdapter = new MySelectAdapter(mContext, TIME, orderFlag[1] + "");
				lv_custmer_pop_yixiang.setAdapter(mySelectAdapter);
			} else {
				mySelectAdapter = new MySelectAdapter(mContext, STATUS, orderFlag[1] + "");
				lv_custmer_pop_yixiang.setAdapter(mySelectAdapter);
			}
			showPop(custmer_pop_floor, rl_yixiang_bg);
			break;
		case R.id.rl_status_bg:// 状态
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的订单", "点击", "状态");
			if (isSFDS) {
				if (isCustomer) {
					mySelectAdapter = new MySelectAdapter(mContext, YIXIANG, orderFlag[2] + "");
				} else {
					mySelectAdapter = new MySelectAdapter(mContext, STATUS, orderFlag[2] + "");
				}
			} else {
				mySelectAdapter = new MySelectAdapter(mContext, YIXIANG, orderFlag[2] + "");
			}
			lv_custmer_pop_state.setAdapter(mySelectAdapter);
			showPop(custmer_pop_state, rl_status_bg);
			break;
		case R.id.rl_from_bg:// 来源
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的订单", "点击", "筛选");
			// In the isSFDS mode this chip opens the side drawer. If the project chip was used
			// since the last opening, the menu is first rebuilt with require_projname cleared.
			if (isSFDS) {
				if (isClickLouPan) {
					OrderFragmentMenu orderFragmentMenu = new OrderFragmentMenu();
					Bundle bundle = new Bundle();
					seniorSelectInfo.require_projname = null;
					bundle.putSerializable("myCustomerInfo", seniorSelectInfo);
					bundle.putString("orderORCustomer", orderORCustomer);
					orderFragmentMenu.setArguments(bundle);
					transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.ll_main_fragment, orderFragmentMenu);
					transaction.commit();
				}
				mDrawerLayout.openDrawer(ll_main_fragment);
				isClickLouPan = false;
			} else {
				if (mApp.isQudaoDianShang()) {
					mySelectAdapter = new MySelectAdapter(mContext, FROM, orderFlag[3] + "");
				} else {
					mySelectAdapter = new MySelectAdapter(mContext, FROM2, orderFlag[3] + "");
				}

				lv_custmer_pop_from.setAdapter(mySelectAdapter);
				showPop(custmer_pop_order, rl_from_bg);
			}
			break;
		case R.id.btn_pop_to_top:// 回到顶部
			list_client.setSelection(1);
			break;

		// 扫码下单
		case R.id.ll_saoma:
			// The first popup row opens the scan-order screen on the order tab and the
			// group-message list on the customer tab. showPop_right then closes the popup because
			// it is showing.
			Intent intent;
			if (!isCustomer) {
				Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的订单", "点击", "扫码下单");
				intent = new Intent(mContext, QRcodeOrderActivity.class);
			} else {

				Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "群发短信");
				intent = new Intent();
				intent.setClass(this, AllMessageCustomerListActivity.class);
			}
			startActivityForAnima(intent);
			showPop_right();
			break;
		// 录入订单
		case R.id.ll_luru:
			Intent intent1;
			if (!isCustomer) {
				Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的订单", "点击", "订单录入");
				intent1 = new Intent(mContext, CloudCustomerEntryActivity.class);
			} else {
				Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "添加客户");
				intent1 = new Intent(mContext, CustomerInputActivity.class);
			}
			// Opens order entry or customer entry for a result under request code 1001.
			// onActivityResult acts on the returned result code.
			startActivityForResultAndAnima(intent1, 1001);
			showPop_right();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/** 打开弹出框 */
	private void showPop(View view, View v) {
		// Toggles a filter popup under its chip. The first call creates and shows it. A call while
		// it is showing dismisses it, so tapping the chip again closes it. Otherwise a fresh popup
		// is built for the given content. The item handlers dismiss without nulling the field,
		// which sends the next call to the third branch.
		if (mPopView == null) {
			mPopView = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.showAsDropDown(v, 0, 0);
			mPopView.update();
		} else if (mPopView.isShowing()) {
			mPopView.dismiss();
			mPopView = null;
		} else {
			mPopView = null;
			mPopView = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(false);
			mPopView.showAsDropDown(v, 0, 0);
			mPopView.update();
		}
	}

	private void diffenenceParameter(Map<String, String> map) {
		// Adds the parameters whose names differ by tab. Orders send userid, datetimeOrderType,
		// sale_status and realname. Customers send Sellerid, name, customerState, OrderBy and
		// todayNewCustomer. Empty values are sent as "". For example, add_time "2" goes out as
		// datetimeOrderType=2 on orders and OrderBy=2 on customers.
		if (!isCustomer) {
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			if (!StringUtils.isNullOrEmpty(seniorSelectInfo.add_time)) {
				map.put("datetimeOrderType", seniorSelectInfo.add_time);
			} else {
				map.put("datetimeOrderType", "");
			}

			if (!StringUtils.isNullOrEmpty(seniorSelectInfo.salestatus)) {
				map.put("sale_status", seniorSelectInfo.salestatus);
			} else {
				map.put("sale_status", "");
			}
			if (!StringUtils.isNullOrEmpty(et_search.getText().toString())) {
				map.put("realname", et_search.getText().toString() + "");
			} else {
				map.put("realname", "");
			}
		} else {
			// 搜房电商获取的客户
			map.put("Sellerid", mApp.getUserInfo_Xfb().userid);
			if (!StringUtils.isNullOrEmpty(et_search.getText().toString())) {
				map.put("name", et_search.getText().toString() + "");
			} else {
				map.put("name", "");
			}
			if (!StringUtils.isNullOrEmpty(seniorSelectInfo.saleStatus)) {
				map.put("customerState", seniorSelectInfo.saleStatus);
			} else {
				map.put("customerState", "");
			}
			if (!StringUtils.isNullOrEmpty(seniorSelectInfo.add_time)) {
				map.put("OrderBy", seniorSelectInfo.add_time);
			} else {
				map.put("OrderBy", "");
			}
			// 筛选时，是否为新增当日使用
			if (!StringUtils.isNullOrEmpty(todayNewCustomer)) {
				map.put("todayNewCustomer", todayNewCustomer);
			} else {
				map.put("todayNewCustomer", "");
			}
		}
	}

	public void showPop_right() {
		// Same toggle pattern as showPop, anchored to the top-right with a 16 px right margin. The
		// y offset is the header height plus statusbarHeight plus 6, so a 96 px header with a 48
		// px status bar places it at 150.
		if (mPopView_right == null) {
			mPopView_right = new PopupWindow(pop_customer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView_right.setBackgroundDrawable(new ColorDrawable(0));
			mPopView_right.setOutsideTouchable(true);
			mPopView_right.showAtLocation(ll_header_right, Gravity.TOP | Gravity.RIGHT, 16, header_bar.getHeight() + statusbarHeight + 6);
			mPopView_right.update();
		} else if (mPopView_right.isShowing()) {
			mPopView_right.dismiss();
			mPopView_right = null;
		} else {
			mPopView_right = null;
			mPopView_right = new PopupWindow(pop_customer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView_right.setBackgroundDrawable(new ColorDrawable(0));
			mPopView_right.setOutsideTouchable(false);
			mPopView_right.showAtLocation(ll_header_right, Gravity.TOP | Gravity.RIGHT, 16, header_bar.getHeight() + statusbarHeight + 6);
			mPopView_right.update();
		}
	}

	/**获取通知栏的高度**/
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Replaces the default status-bar height of 48 with the real top of the visible window
		// frame, which showPop_right uses for its offset.
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusbarHeight = frame.top;

	}

	/** 编辑框监听 **/
	class EditTextListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit starts a page-1 request, and isSeacher is set even when the text is
			// emptied. An empty keyword first hides the list and the empty message, and the result
			// then decides what shows.
			if (isSFDS) {
				isSeacher = true;
				String keyword = s.toString();
				if (!StringUtils.isNullOrEmpty(keyword)) {

					page = 1;
					type = 1;
					if (!isCustomer) {
						new SearchCustomerAsy().execute("396.aspx");
					} else {
						new SearchCustomerAsy().execute("436.aspx");
					}
				} else {
					page = 1;
					list_client.setVisibility(View.GONE);
					tv_none.setVisibility(View.GONE);
					if (!isCustomer) {
						new SearchCustomerAsy().execute("396.aspx");
					} else {
						new SearchCustomerAsy().execute("436.aspx");
					}
				}
			} else {
				if (!isCustomer) {
					isSeacher = true;
					String keyword = s.toString();
					if (!StringUtils.isNullOrEmpty(keyword)) {

						page = 1;
						type = 1;
						new getMyCustomerAsy().execute();
					} else {
						page = 1;
						list_client.setVisibility(View.GONE);
						tv_none.setVisibility(View.GONE);
						new getMyCustomerAsy().execute();
					}
				} else {
					// In the non-isSFDS mode a customer search restarts CustomerListAsy at page 1,
					// which reads et_customer_search itself.
					customerPage = 1;
					new CustomerListAsy().execute();
				}
			}

		}
	}

	class SearchCustomerAsy extends AsyncTask<String, Void, QueryScoreResult<MyCustomerInfo>> {

		/**
		 * Own spinner field, shadowing the activity's, so each task dismisses only the dialog it
		 * opened.
		 */
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			ll_customers_normal.setVisibility(View.GONE);
			ll_error.setVisibility(View.GONE);
			// The spinner appears only for a first page that the user is not currently typing for,
			// so loading more rows or searching shows no dialog.
			if (page == 1 && !et_search.isFocused()) {
				dialog = Utils.showProcessDialog(mContext, "正在获取数据...");
			}
			isLoading = true;
			super.onPreExecute();
		}

		@Override
		protected QueryScoreResult<MyCustomerInfo> doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			// params[0] is the endpoint, chosen by the caller from the tab. Tab-specific fields
			// are filled first and the shared drawer filters follow.
			diffenenceParameter(map);

			// Drawer confirm (isOrderSure) sends the drawer's newCode. Otherwise the popup's
			// search_newcode is sent. With neither, an empty value is sent.
			if (!StringUtils.isNullOrEmpty(newCode) && isOrderSure) {
				map.put("newcode", newCode);
			} else if (!StringUtils.isNullOrEmpty(search_newcode) && !isOrderSure) {
				map.put("newcode", search_newcode);
			} else {
				map.put("newcode", "");
			}
			if (!StringUtils.isNullOrEmpty(intent_circle)) {
				map.put("intent_circle", intent_circle);
			} else {
				map.put("intent_circle", "");
			}

			if (!StringUtils.isNullOrEmpty(origin)) {
				map.put("customer_intent", origin);
			} else {
				map.put("customer_intent", "");// 意向
			}

			if (!StringUtils.isNullOrEmpty(require_huxing)) {
				map.put("require_huxing", require_huxing);
			} else {
				map.put("require_huxing", "");// 户型
			}

			if (!StringUtils.isNullOrEmpty(intent_area)) {
				map.put("intent_area", intent_area);
			} else {
				map.put("intent_area", "");// 面积
			}

			if (!StringUtils.isNullOrEmpty(house_pattern)) {
				map.put("house_pattern", house_pattern);
			} else {
				map.put("house_pattern", "");// 户型
			}

			// Turns the price label into min and max. "100-200万" becomes min 100, max 200.
			// "300万以上" becomes "300-0.00", giving min 300 and an empty max. "100万以下" becomes
			// "0.00-100", giving min 0.00 and max 100. A value containing 全部 sends both empty.
			if (!StringUtils.isNullOrEmpty(require_price) && !require_price.contains("全部")) {// 点击重置时，不能传值
				String priceText = require_price;
				String[] priceRange;
				if (!StringUtils.isNullOrEmpty(priceText)) {
					if (priceText.contains("万以上")) {
						priceText = priceText.replace("万以上", "-0.00");

					}
					if (priceText.contains("万以下")) {
						priceText = priceText.replace("万以下", "");
						priceText = "0.00-" + priceText;
					}
					if (priceText.contains("万")) {
						priceText = priceText.replaceAll("万", "");
					}
				}

				if (!StringUtils.isNullOrEmpty(priceText)) {
					priceRange = priceText.split("\\-");
					map.put("require_price_min", priceRange[0]);
					if (!priceRange[1].equals("0.00")) {
						map.put("require_price_max", priceRange[1]);
					} else {
						map.put("require_price_max", "");
					}
				}

			} else {
				map.put("require_price_min", "");
				map.put("require_price_max", "");// 总价
			}

			if (!StringUtils.isNullOrEmpty(family_structure)) {
				map.put("family_structure", family_structure);
			} else {
				map.put("family_structure", "");// 家庭状况
			}

			if (!StringUtils.isNullOrEmpty(profession)) {
				map.put("profession", profession);
			} else {
				map.put("profession", "");// 从事行业
			}

			if (!StringUtils.isNullOrEmpty(deny_source)) {
				map.put("mediumFlag", deny_source);
			} else {
				map.put("mediumFlag", "");// 渠道来源
			}
			if (!StringUtils.isNullOrEmpty(buy_motive)) {
				map.put("buy_motive", buy_motive);
			} else {
				map.put("buy_motive", "");// 置业动机
			}
			if (!StringUtils.isNullOrEmpty(chargepattern)) {
				map.put("pay_ability", chargepattern);
			} else {
				map.put("pay_ability", "");// 支持模式
			}
			if (!StringUtils.isNullOrEmpty(focus)) {
				map.put("focus", focus);
			} else {
				map.put("focus", "");// 关注点
			}

			map.put("page", page + "");
			map.put("pagesize", pagesize + "");
			QueryScoreResult<MyCustomerInfo> rolist = null;
			try {
				// Any exception leaves the result null, which onPostExecute reports as a network
				// error.
				rolist = HttpApi.getQueryScoreResultByPullXml(params[0], map, "one", MyCustomerInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rolist;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<MyCustomerInfo> result) {

			// The dialog exists only for page 1, so it is dismissed only then and only while the
			// activity is not finishing.
			if (page == 1 && MyCustomersActivity.this != null && !MyCustomersActivity.this.isFinishing()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			ll_customers.setVisibility(View.VISIBLE);
			expandable_listview.setVisibility(View.GONE);
			if (result != null) {
				if (isCustomer) {
					ll_header_right.setVisibility(View.VISIBLE);
				}

				// Only these two result codes count as success. Any other code shows the server
				// message with the tap-to-retry error view.
				if (result.result.equals("12300") || result.result.equals("100")) {
					mDrawerLayout.setVisibility(View.VISIBLE);
					rl_order_search_and_add.setVisibility(View.VISIBLE);
					ll_hasCustomer.setVisibility(View.VISIBLE);
					if (page == 1) {
						// Page 1 replaces the list reference and later pages append to it.
						mCustomers = result.getList();
					} else {
						mCustomers.addAll(result.getList());
					}
					if (!StringUtils.isNullOrEmpty(result.count)) {
						count = Integer.valueOf(result.count);
					}
					if (mCustomers != null && mCustomers.size() != 0) {
						rl_order_content.setVisibility(View.VISIBLE);
						list_client.setVisibility(View.VISIBLE);
						ll_hasCustomer.setVisibility(View.VISIBLE);
						ll_customers_normal.setVisibility(View.VISIBLE);
						list_client.setVisibility(View.VISIBLE);
						// The footer is kept while rows remain. For example, a count of 25 on page
						// 1 (25 > 20) adds it with the swipe-up hint, and on page 2 (25 <= 40) it
						// is removed.
						if (count > page * pagesize) {
							if (list_client.getFooterViewsCount() == 0) {
								list_client.addFooterView(moreView);
								tv_more_text.setText("上滑加载更多");
							}
						} else {
							if (list_client.getFooterViewsCount() > 0) {
								list_client.removeFooterView(moreView);
							}
						}
						// The rows go to whichever adapter the current tab put on list_client.
						if (isCustomer) {
							ll_header_right.setVisibility(View.VISIBLE);
							zhiyeCustomerAdapter.updateDatas(mCustomers);
						} else {
							adapter.updateDatas(null, mCustomers, 1);
						}
						tv_none.setVisibility(View.GONE);
					} else {
						list_client.setVisibility(View.GONE);
						rl_order_content.setVisibility(View.GONE);
						ll_hasCustomer.setVisibility(View.VISIBLE);
						tv_none.setVisibility(View.VISIBLE);
						// An empty result picks its message from isSeacher and the tab.
						if (isSeacher) {
							if (!isCustomer) {
								tv_none.setText("没有符合条件的订单，你可以更改搜索条件试试！");
							} else {
								tv_none.setText("没有符合条件客户，你可以更改搜索条件试试！");
							}
						} else {
							if (!isCustomer) {
								tv_none.setText("你还没有订单，快去抢单吧~");
							} else {
								tv_none.setText("你还没有客户");
							}
						}
					}
				} else {
					rl_order_content.setVisibility(View.GONE);
					list_client.setVisibility(View.GONE);
					tv_none.setVisibility(View.GONE);
					toast(result.message);
					ll_error.setVisibility(View.VISIBLE);
				}
			} else {
				ll_header_right.setVisibility(View.GONE);
				mDrawerLayout.setVisibility(View.GONE);
				tv_none.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
				toast("网络错误");
			}
			// Every outcome clears isLoading and ends the pull-refresh animation, so the next
			// scroll or pull can load again.
			isLoading = false;
			list_client.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/** 智业顾问客户列表 */
	class CustomerListAsy extends AsyncTask<String, Void, QueryScoreResult<CustomerEntity>> {

		private Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			ll_error.setVisibility(View.GONE);
			if (customerPage == 1 && !et_customer_search.isFocused()) {
				dialog = Utils.showProcessDialog(mContext, "正在获取数据...");
			}
			isLoading = true;
			super.onPreExecute();
		}

		@Override
		protected QueryScoreResult<CustomerEntity> doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// The name or mobile filter is sent only when non-empty. The customerinfo filters are
			// put even when they are null.
			String et_search_text = et_customer_search.getText().toString().trim();
			if(!StringUtils.isNullOrEmpty(et_search_text)){
				map.put("nameormobile", et_search_text);
			}
			map.put("huxing", customerinfo.huxing);
			map.put("purpose", customerinfo.purpose);
			map.put("status", customerinfo.status);
			map.put("sort", customerinfo.addtime);
			map.put("page", customerPage + "");
			// The literal 20 matches pagesize, which onPostExecute uses for the footer check.
			map.put("pagesize", "20");
			map.put("zygw_id", mApp.getUserInfo_Xfb().userid);
			QueryScoreResult<CustomerEntity> json = null;
			try {
				json = HttpApi.getQueryScoreResultByPullXml("363.aspx", map, "clientlist", CustomerEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<CustomerEntity> result) {
			if(customerPage == 1 && dialog!=null && dialog.isShowing() && MyCustomersActivity.this != null && !MyCustomersActivity.this.isFinishing()){
				dialog.dismiss();
			}
			// This task always hides the order views and then shows or hides the sliding list
			// according to the result.
			ll_header_right.setVisibility(View.VISIBLE);
			list_client.setVisibility(View.GONE);
			ll_customers.setVisibility(View.GONE);
			tv_none.setVisibility(View.GONE);
			if (result != null) {
				String resultCode = result.result;
				if (resultCode.equals("18402")) {
					// 返回正常
					ll_customers_one.setVisibility(View.VISIBLE);
					expandable_listview.setVisibility(View.VISIBLE);
					// Page 1 replaces clientInfos and later pages append. The list is then given
					// to customerListAdapter.
					if (customerPage == 1) {
						clientInfos = result.getList();
					} else {
						clientInfos.addAll(result.getList());
					}
					if (!StringUtils.isNullOrEmpty(result.count)) {
						customerCount = Integer.valueOf(result.count);
					}
					if (clientInfos != null && clientInfos.size() != 0) {
						tv_none_customer.setVisibility(View.GONE);
						customerListAdapter.updateDatas(clientInfos);
						// An attached footer is what lets the idle scroll handler request the next
						// page. For example, 30 customers on page 1 (30 > 20) keep it, and on page
						// 2 (30 <= 40) it is removed.
						if (customerCount > customerPage * pagesize) {
							if (expandable_listview.getFooterViewsCount() == 0) {
								list_client.removeFooterView(moreView);
								expandable_listview.addFooterView(moreView);
								tv_more_text.setText("上滑加载更多");
							}
						} else {
							if (expandable_listview.getFooterViewsCount() > 0) {
								expandable_listview.removeFooterView(moreView);
							}
						}
					} else {
						// The empty-list text is set while its view stays hidden.
						tv_none_customer.setVisibility(View.GONE);
						tv_none_customer.setText("你还没有客户，快来添加吧~");
					}
				} else if (resultCode.equals("18401")) {// 空数据
					expandable_listview.setVisibility(View.GONE);
					tv_none.setVisibility(View.GONE);
					ll_error.setVisibility(View.GONE);
					tv_none_customer.setVisibility(View.VISIBLE);
					// With no filter and no search text the server's message is shown. Otherwise
					// the generic "change your conditions" text appears.
					if (StringUtils.isNullOrEmpty(customerinfo.huxing) &&
							StringUtils.isNullOrEmpty(customerinfo.purpose) &&
							StringUtils.isNullOrEmpty(customerinfo.status) &&
							StringUtils.isNullOrEmpty(customerinfo.addtime) &&
							StringUtils.isNullOrEmpty(et_customer_search.getText().toString())) {
						tv_none_customer.setText(result.message);
					} else {
						tv_none_customer.setText("没有符合条件的用户，你可以更改搜索条件试试！");
					}
				} else {
					// Any other code hides the list and shows the tap-to-retry error view with the
					// server message.
					expandable_listview.setVisibility(View.GONE);
					tv_none.setVisibility(View.GONE);
					tv_none_customer.setVisibility(View.GONE);
					ll_customers_one.setVisibility(View.GONE);
					ll_error.setVisibility(View.VISIBLE);
					toast(result.message);
				}
			} else {
				ll_customers_one.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
				toast("网络错误");
			}
			// Clears isLoading and ends the refresh animation for every outcome.
			isLoading = false;
			expandable_listview.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/*
	 * 订单接口
	 */
	class getMyCustomerAsy extends AsyncTask<String, Void, QueryScoreResult<MyCustomerInfo>> {

		@Override
		protected void onPreExecute() {
			ll_error.setVisibility(View.GONE);
			mDrawerLayout.setVisibility(View.GONE);
			if (page == 1 && !et_search.isFocused()) {
				dialog = Utils.showProcessDialog(mContext, "正在获取数据...");
			}
			super.onPreExecute();
		}

		@Override
		protected QueryScoreResult<MyCustomerInfo> doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			// realname is always sent, empty when nothing was typed. The project, status, intent
			// and source filters are omitted when empty or "0".
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			map.put("page", page + "");
			map.put("pagesize", pagesize + "");
			map.put("realname", et_search.getText().toString() + "");
			if (!StringUtils.isNullOrEmpty(search_newcode)) {
				map.put("newcode", search_newcode + "");
			}
			if (!StringUtils.isNullOrEmpty(sale_status) && !sale_status.equals("0")) {
				map.put("sale_status", sale_status);
			}

			if (!StringUtils.isNullOrEmpty(customer_intent) && !customer_intent.equals("0")) {
				map.put("customer_intent", customer_intent.trim() + "");
			}

			// 搜房电商参数
			if (!StringUtils.isNullOrEmpty(customer_from) && !customer_from.equals("0")) {
				map.put("customer_from", customer_from.trim() + "");
			}

			QueryScoreResult<MyCustomerInfo> rolist = null;
			try {
				rolist = HttpApi.getQueryScoreResultByPullXml("259.aspx", map, "one", MyCustomerInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rolist;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<MyCustomerInfo> result) {

			isIn = true;
			if (page == 1 && MyCustomersActivity.this != null && !MyCustomersActivity.this.isFinishing()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// The result is applied only while the order tab is showing. After a switch to
			// customers it is dropped entirely, including the isLoading reset and the refresh
			// completion.
			if (!isCustomer) {
				list_client.setVisibility(View.VISIBLE);
				ll_customers.setVisibility(View.VISIBLE);
				expandable_listview.setVisibility(View.GONE);
				if (result != null) {
					// Only this code counts as success. Any other code shows a load-failure text
					// in place of the list.
					if (result.result.equals("12300")) {
						ll_customers_normal.setVisibility(View.VISIBLE);
						if (page == 1) {
							mCustomers = result.getList();
						} else {
							mCustomers.addAll(result.getList());
						}
						if (!StringUtils.isNullOrEmpty(result.count)) {
							count = Integer.valueOf(result.count);
						}
						if (mCustomers != null && mCustomers.size() != 0) {
							rl_order_content.setVisibility(View.VISIBLE);
							list_client.setVisibility(View.VISIBLE);
							ll_hasCustomer.setVisibility(View.VISIBLE);
							ll_customers_normal.setVisibility(View.VISIBLE);
							tv_none.setVisibility(View.GONE);
							if (count > page * pagesize) {
								if (list_client.getFooterViewsCount() == 0) {
									// Takes the footer off the sliding list first, because the
									// view may still be attached there.
									expandable_listview.removeFooterView(moreView);
									list_client.addFooterView(moreView);
									tv_more_text.setText("上滑加载更多");
								}
							} else {
								if (list_client.getFooterViewsCount() > 0) {
									list_client.removeFooterView(moreView);
								}
							}
							adapter.updateDatas(null, mCustomers, 1);
							tv_none.setVisibility(View.GONE);
						} else {
							list_client.setVisibility(View.GONE);
							ll_hasCustomer.setVisibility(View.VISIBLE);
							tv_none.setVisibility(View.VISIBLE);
							rl_order_content.setVisibility(View.GONE);
							if (isSeacher) {
								tv_none.setText("没有符合条件的订单，你可以更改搜索条件试试！");
							} else {
								tv_none.setText("你还没有订单，快去抢单吧~");
							}
						}
					} else {
						rl_order_content.setVisibility(View.VISIBLE);
						list_client.setVisibility(View.GONE);
						tv_none.setVisibility(View.VISIBLE);
						tv_none.setText("数据加载失败");
					}
				} else {
					ll_customers_normal.setVisibility(View.GONE);
					tv_none.setVisibility(View.GONE);
					ll_error.setVisibility(View.VISIBLE);
					toast("网络错误");
				}
				isLoading = false;
				list_client.onRefreshComplete();
				super.onPostExecute(result);
			}
		}
	}

	class getLoupanAsy extends AsyncTask<String, Void, QueryScoreResult<ProjectInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tv_none.setVisibility(View.GONE);
			ll_error.setVisibility(View.GONE);
		}

		@Override
		protected QueryScoreResult<ProjectInfo> doInBackground(String... params) {
			// Sends the current page and pagesize. Called from onCreate, this fetches the first
			// page of projects.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			map.put("page", page + "");
			map.put("pagesize", pagesize + "");
			QueryScoreResult<ProjectInfo> rolist = null;
			try {
				rolist = HttpApi.getQueryScoreResultByPullXml("260.aspx", map, "one", ProjectInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rolist;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<ProjectInfo> result) {
			// On success, builds LOUPAN with the unrestricted entry first. Projects A and B give
			// {不限, A, B}, so popup position p names projectInfos.get(p - 1). An empty or failed
			// result leaves LOUPAN as it was.
			if (result != null) {
				if (result.result.equals("14800")) {
					projectInfos = result.getList();
					if (projectInfos.size() != 0) {
						LOUPAN = new String[projectInfos.size() + 1];
						LOUPAN[0] = "不限";
						for (int i = 0; i < projectInfos.size(); i++) {
							LOUPAN[i + 1] = projectInfos.get(i).projname;
						}
					}
				}
			}
		}
	}

	// 侧滑菜单点击回调
	@Override
	public void onMenuItemSelected(int tag) {
		// Drawer confirm copies the drawer filters into local fields, flags isOrderSure, and
		// reloads page 1 of the current tab with isSeacher set for the empty message. Cancel only
		// closes the drawer. Tags 1 to 14 open the matching detail fragment, and tag 1 also needs
		// the project list.
		if (tag == R.id.tv_order_senior_sure) {
			if (mDrawerLayout.isDrawerOpen(ll_main_fragment)) {
				mDrawerLayout.closeDrawer(ll_main_fragment);
			}
			setCustomerInfo();

			isOrderSure = true;
			page = 1;
			isSeacher = true;
			mCustomers.removeAll(mCustomers);
			if (!isCustomer) {
				new SearchCustomerAsy().execute("396.aspx");
			} else {
				new SearchCustomerAsy().execute("436.aspx");
			}

		} else if (tag == R.id.tv_order_senior_cancel) {
			if (mDrawerLayout.isDrawerOpen(ll_main_fragment)) {
				mDrawerLayout.closeDrawer(ll_main_fragment);
			}
		} else if (tag > 0 && tag <= 14) {
			OrderFragmentItem orderFragmentItem = new OrderFragmentItem();
			Bundle bundle = new Bundle();
			bundle.putInt("tag", tag);
			if (tag == 1) {
				bundle.putSerializable("loupan", projectInfos);
				if (LOUPAN == null || LOUPAN.length == 0) {
					toast("暂无楼盘信息");
				} else {
					bundle.putSerializable("myCustomerInfo", seniorSelectInfo);
					orderFragmentItem.setArguments(bundle);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.ll_main_fragment, orderFragmentItem);
					transaction.commit();
				}
			} else {
				bundle.putSerializable("myCustomerInfo", seniorSelectInfo);
				orderFragmentItem.setArguments(bundle);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.ll_main_fragment, orderFragmentItem);
				transaction.commit();
			}
		}
	}

	// 筛选条件改变提示回调
	@Override
	public void onOrderItemClick(int tag, int position) {
		// Coming back from a detail fragment resets the project chip and its index, then rebuilds
		// the drawer menu with the returned tag and the current filter object.
		tv01.setText("楼盘");
		orderFlag[0] = 0;
		OrderFragmentMenu orderFragmentMenu = new OrderFragmentMenu();
		Bundle bundle = new Bundle();
		bundle.putInt("tag", tag);
		bundle.putSerializable("myCustomerInfo", seniorSelectInfo);
		bundle.putString("orderORCustomer", orderORCustomer);
		orderFragmentMenu.setArguments(bundle);
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_main_fragment, orderFragmentMenu);
		transaction.commit();
	}

	/** 清空 seniorSelectInfo */
	private void setCustomerInfoEmpty() {
		// Clears the drawer filter object and, through clearCustomerInfo, the local copies, so the
		// next request sends every drawer filter empty.
		seniorSelectInfo.newcode = null;
		seniorSelectInfo.projname = null;// 楼盘名称
		seniorSelectInfo.intent_circle = null;
		seniorSelectInfo.customer_intent = null;// 顾问客户意向
		seniorSelectInfo.origin = null;
		seniorSelectInfo.require_huxing = null;// 求购户型
		seniorSelectInfo.intent_area = null;// 面积
		seniorSelectInfo.house_pattern = null;// 期望户型
		seniorSelectInfo.require_price = null;// 求购总价
		seniorSelectInfo.family_structure = null;// 家庭状况
		seniorSelectInfo.profession = null;// 从事行业
		seniorSelectInfo.customer_source = null;// 触电来源渠道
		seniorSelectInfo.deny_source = null;// 拒访来源渠道
		seniorSelectInfo.buy_motive = null;// 置业动机
		seniorSelectInfo.chargepattern = null;// 支持模式（按揭还是全款）
		seniorSelectInfo.focus = null;// 关注点
		seniorSelectInfo.saleStatus = null;
		seniorSelectInfo.salestatus = null;// 销售状态(子页面用的)
		clearCustomerInfo();

	}

	/** 清空本地参数 */
	public void clearCustomerInfo() {
		// Resets the local copies that SearchCustomerAsy reads, leaving seniorSelectInfo
		// untouched.
		newCode = null;
		intent_circle = null;
		customerIntent = null;// 顾问客户意向
		origin = null;
		require_huxing = null;// 求购户型
		intent_area = null;// 面积
		house_pattern = null;// 期望户型
		require_price = null;// 求购总价
		family_structure = null;// 家庭状况
		profession = null;// 从事行业
		customer_source = null;// 触电来源渠道
		deny_source = null;// 拒访来源渠道
		buy_motive = null;// 置业动机
		chargepattern = null;// 支持模式（按揭还是全款）
		focus = null;// 关注点
	}

	/** 设置并显示seniorSelectInfo */
	private void setCustomerInfo() {
		// Snapshots the drawer filters into the fields that SearchCustomerAsy reads, so drawer
		// edits take effect only on confirm. add_time, salestatus and saleStatus are read from
		// seniorSelectInfo directly in diffenenceParameter.
		newCode = seniorSelectInfo.newcode;
		projname = seniorSelectInfo.projname;// 楼盘名称
		intent_circle = seniorSelectInfo.intent_circle;
		customerIntent = seniorSelectInfo.customer_intent;// 顾问客户意向
		origin = seniorSelectInfo.origin;
		require_huxing = seniorSelectInfo.require_huxing;// 求购户型
		intent_area = seniorSelectInfo.intent_area;// 面积
		house_pattern = seniorSelectInfo.house_pattern;// 期望户型
		require_price = seniorSelectInfo.require_price;// 求购总价
		family_structure = seniorSelectInfo.family_structure;// 家庭状况
		profession = seniorSelectInfo.profession;// 从事行业
		customer_source = seniorSelectInfo.customer_source;// 触电来源渠道
		deny_source = seniorSelectInfo.deny_source;// 拒访来源渠道
		buy_motive = seniorSelectInfo.buy_motive;// 置业动机
		chargepattern = seniorSelectInfo.chargepattern;// 支持模式（按揭还是全款）
		focus = seniorSelectInfo.focus;// 关注点
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the right drawer when it is visible, without passing the key to the
		// superclass. Otherwise back goes to the superclass, and other keys return false.
		boolean result = false;
		// 判断按下的键是否是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("isDrawerVisible", mDrawerLayout.isDrawerVisible(Gravity.RIGHT) + "");
			// 右侧的侧滑栏是否可见
			if (mDrawerLayout.isDrawerVisible(Gravity.RIGHT)) {
				// 关闭DrawerLayout
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				result = super.onKeyDown(keyCode, event);
			}

		}

		return result;

	}
}
