/*
 * Shows orders and customers on one screen, switched by two header tabs. The order list is loaded
 * page by page by getMyCustomerAsy, or by SearchCustomerAsy for channel e-commerce accounts
 * (isSFDS); the customer list is loaded by CustomerListAsy. Filter bars open one shared
 * PopupWindow, and an item click stores the chosen row index (orderFlag for orders, the static
 * flag array for customers), turns it into a request value, relabels the bars through setOrderKS
 * or setKS, and reloads from page 1. One scroll listener on both lists requests the next page once
 * scrolling stops at the last row. For isSFDS users a drawer swaps OrderFragmentMenu and
 * OrderFragmentItem fragments around seniorSelectInfo, and confirming copies its values into the
 * fields SearchCustomerAsy sends.
 */
package com.solvivo.solrinor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.solvivo.app.activity.adapter.CustomerListAdapter;
import com.solvivo.app.activity.adapter.MySelectAdapter;
import com.solvivo.app.activity.adapter.RobCustomerAdapter;
import com.solvivo.app.entity.CustomerEntity;
import com.solvivo.app.entity.MyCustomerInfo;
import com.solvivo.app.entity.ProjectInfo;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.OrderFragmentItem;
import com.solvivo.app.view.OrderFragmentMenu;
import com.solvivo.app.view.PullToRefreshListView;
import com.solvivo.app.view.SlideListView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的订单
 *
 */
public class MyCustomersActivity extends BaseActivity implements OrderFragmentMenu.OrderFragmentMenuSelectListener,
        OrderFragmentItem.OrderFragmentItemListener {
    /**
     * The two header tabs: the first switches the screen to the order list and the second to the
     * customer list, both handled in onClick.
     */
    private Button btn_rob_customer, btn_customer_yun;

    /**
     * Adapter of the order list list_client; each order load pushes the current mCustomers into it
     * through updateDatas, so replacing mCustomers alone does not change what is shown.
     */
    private RobCustomerAdapter adapter;
    private boolean isFirstScroll = true;
    /**
     * Index just past the last visible row, written by onScroll and reset to 0 whenever a tab is
     * selected.
     */
    private int lastItem;
    /**
     * First visible row from onScroll; both pull-to-refresh handlers only reload when this is 0,
     * meaning the list sits at its top.
     */
    private int firstItem = 0;
    /**
     * True from onPreExecute to onPostExecute of the three list tasks; while set, onScroll does
     * not mark the last row and pull-to-refresh does not start another load. getLoupanAsy does not
     * touch it.
     */
    public boolean isLoading;
    /**
     * These four, together with the fields from customerIntent to customer_source below, hold
     * advanced-filter values copied from seniorSelectInfo by setCustomerInfo and reset by
     * clearCustomerInfo; SearchCustomerAsy turns most of them into request parameters.
     */
    private String deny_source;
    private String buy_motive;
    private String chargepattern;
    private String focus;
    /**
     * Full-screen guide image that customerMarkWarn adds straight to the window manager and the
     * click handler in firstInCustomerMarkWarn removes again.
     */
    private ImageView iv_maskview;
    private WindowManager windowManager;
    /**
     * Preferences file that records, under the key isfirst, whether the guide mask has already
     * been dismissed.
     */
    private SharedPreferences prefer;
    /**
     * Becomes true once getMyCustomerAsy has delivered a result; until then, dismissing the guide
     * mask opens a progress dialog.
     */
    private boolean isIn;
    /**
     * One-based page of the order list. Every filter change, search or refresh resets it to 1 and
     * the scroll listener increments it; getLoupanAsy also sends it, which is 1 when that request
     * starts from onCreate.
     */
    public int page = 1;
    /**
     * Rows per page, shared by both lists for the footer decision. With count 45, page 2 gives 45
     * > 40 and keeps the load-more footer; page 3 gives 45 > 60, false, so the footer is removed.
     */
    public int pagesize = 20;
    /**
     * Order rows on screen. On page 1 the response list replaces this reference, and on later
     * pages the response is appended to it.
     */
    private ArrayList<MyCustomerInfo> mCustomers = new ArrayList<MyCustomerInfo>();
    /**
     * Total number of orders reported by the last successful order response; the scroll listener
     * only pages while the adapter holds fewer rows than this.
     */
    public int count = 0;
    private SearchCustomerAsy seCustomerAsy;

    /**
     * Popup contents for the four customer filter bars, inflated in initCustomerView and shown by
     * showPop below their bar.
     */
    private View customer_pop_floor, customer_pop_room, customer_pop_state,
            customer_pop_order;
    private ListView lv_customer_pop_floor, lv_customer_pop_room, lv_customer_pop_state,
            lv_customer_pop_order;
    /**
     * Customer filter bar labels that setKS rewrites from the static flag array.
     */
    private TextView tv_PAIXU_bg, tv_CATEGORY_bg, tv_TYPE_bg, tv_CLIENT_bg;
    private RelativeLayout rl_CATEGORY_bg, rl_TYPE_bg, rl_CLIENT_bg,
            rl_PAIXU_bg;

    private String customerIntent;
    private String newCode;
    private String projname;
    private String intent_circle;
    private String origin;
    private String require_huxing;
    private String intent_area;
    private String house_pattern;
    private String require_price;
    private String family_structure;
    private String profession;
    private String customer_source;
    /**
     * mPopView is the single dropdown shared by every filter bar; mPopView_right is the header
     * menu holding the scan and entry rows. showPop and showPop_right toggle them.
     */
    private PopupWindow mPopView, mPopView_right;
    /**
     * Content of the header menu; its two rows get new text, icons and backgrounds each time a tab
     * is selected.
     */
    private View pop_customer;
    private LinearLayout ll_luru, ll_saoma;

    private LinearLayout ll_header_left, ll_header_right;

    /**
     * Set to 1 when an order filter or the order search changes and back to 0 when the order tab
     * is pressed.
     */
    private int type = 0;
    /**
     * 0 while the order tab is current and 1 on the customer tab; onResume and the scroll listener
     * pick the load task from it, and onNewIntent resets it to 0.
     */
    private int selectplace = 0;
    private LinearLayout ll_customers_normal;
    private LinearLayout ll_customers_one;

    /**
     * Customer rows on screen, bound to customerListAdapter. A customer filter change empties it;
     * page 1 of CustomerListAsy replaces the reference and later pages append to it.
     */
    private ArrayList<CustomerEntity> clientInfos = new ArrayList<CustomerEntity>();

    /**
     * Pull-to-refresh order list, found inside the inflated order content by addInflaterView.
     */
    private PullToRefreshListView list_client;
    private RelativeLayout rl_customer_search;
    private EditText et_customer_search;
    private RelativeLayout ll_customer_search;
    private TextView tv_customer_cancle;
    private RelativeLayout header_bar;
    private TextView tv_none, tv_none_customer;
    /**
     * Customer list whose rows expose a right-side swipe layout a quarter of the row wide, as set
     * up in initCustomerView.
     */
    private SlideListView expandable_listview;
    private LinearLayout ll_error;
    /**
     * Customer-list adapter, created anew each time the customer tab is pressed and told about new
     * rows through updateDatas.
     */
    private CustomerListAdapter customerListAdapter;
    /**
     * Filled by getLoupanAsy; entry i is shown as LOUPAN[i + 1], so popup position p maps back to
     * projectInfos.get(p - 1).
     */
    private ArrayList<ProjectInfo> projectInfos = new ArrayList<ProjectInfo>();// 楼盘Name集合
    /**
     * onResume only starts a load while this is true: on the first resume, and after
     * onActivityResult sees result code 1 or 2.
     */
    private boolean isFirstIn = true;
    private LayoutInflater inflater;
    /**
     * Project names for the project popup, built by getLoupanAsy with "不限" (any) at index 0. It
     * stays null until a non-empty project list arrives, and being static it outlives the activity
     * instance.
     */
    public static String[] LOUPAN;
    /**
     * Time sort labels of the isSFDS time popup; position 0 stores add_time "1" and position 1
     * stores "2".
     */
    public static String[] TIME = {"下单时间排序", "修改时间排序"};
    /**
     * Intent-level labels of the non-isSFDS intent popup; positions 1 to 3 are sent as
     * customer_intent "1" to "3", and position 0 sends nothing.
     */
    public static String[] YIXIANG = {"不限", "强", "中", "弱"};
    /**
     * Status labels. In the non-isSFDS status popup and in the isSFDS status popup, each position
     * above 0 becomes a status code; for example position 1, "未到访", becomes "6".
     */
    public static String[] STATUS = {"不限", "未到访", "订单", "到访", "办卡", "认购", "签约",
            "退认购"};
    /**
     * Source labels; FROM is used for isQudaoDianShang accounts and FROM2 otherwise. The chosen
     * position itself is sent as customer_from.
     */
    public static String[] FROM = {"不限", "搜房经纪人", "搜房电商"};
    public static String[] FROM2 = {"不限", "搜房经纪人", "搜房电商", "搜房客户"};

    /**
     * Layout labels for the customer filter; the position is sent as huxing, so "三室" at position 3
     * becomes "3".
     */
    public static String[] ROOM = {"不限", "一室", "两室", "三室", "四室", "四室以上"};
    /**
     * Category labels for the customer filter; the label text itself, not its position, is sent as
     * purpose.
     */
    public static String[] CATEGORY = {"不限", "住宅", "别墅", "写字楼", "商铺"};
    /**
     * Customer state labels, converted by label to status: "有效" to "1", "暂缓" to "2", "成交" to "3",
     * "无效" to "0", and "不限" to null.
     */
    public static String[] CLIENT = {"不限", "有效", "暂缓", "成交", "无效"};
    /**
     * Sort labels for customers; position 0 sends sort=update_time and position 1 sends
     * sort=add_time.
     */
    public static String[] PAIXU = {"更新时间倒序", "录入时间倒序"};
    /**
     * Public and static, so it can be set from outside this class. While true, stopping at the
     * last customer row does not load another page; it is cleared after each such check and
     * whenever onScroll reaches the last row.
     */
    public static boolean isDeleteScroll = false;
    /**
     * Total customers reported by the last customer response, compared with the adapter size
     * before paging further.
     */
    public static int customerCount = 0;

    /**
     * Starts at 48 and is replaced by the measured top of the visible frame in
     * onWindowFocusChanged; it sets the vertical offset of the header menu.
     */
    private int statusbarHeight = 48;// 状态栏高度
    private boolean isCustomer = false;// 用来判断当前点击的是什么界面
    /**
     * True shows the "no matching orders" text when a load returns no rows, and false shows the
     * "no orders yet" text.
     */
    private boolean isSeacher = false;// 用来判断当前楼盘是不是抢购订单或是搜索状态
    private boolean isSFDS = false;// 判断是渠道电商
    private boolean isSFDSTime = false;// 判断是否选择了时间
    private boolean isClickLouPan = false;// 判断是否点击楼盘
    private boolean scrollFlag = true;// 标记是否相应上下滑动

    /**
     * Collapsed (rl_search) and expanded (ll_search) states of the order search bar; onClick
     * toggles their visibility.
     */
    private RelativeLayout rl_search, ll_search;
    private EditText et_search;
    private TextView tv_cancle;

    private TextView tv_saoma, tv_luru;
    private TextView tv01, tv02, tv03, tv04;

    /**
     * Drawer holding the isSFDS advanced filter. getMyCustomerAsy hides it while loading, and a
     * successful SearchCustomerAsy shows it.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Drawer content container whose fragment is replaced by showDrawLayout, onMenuItemSelected
     * and onOrderItemClick.
     */
    private LinearLayout ll_main_fragment;
    private LinearLayout ll_hasCustomer;

    private MySelectAdapter mySelectAdapter;

    ArrayList<MyCustomerInfo> new_mCustomers = new ArrayList<MyCustomerInfo>();
    ArrayList<MyCustomerInfo> text_mCustomers = new ArrayList<MyCustomerInfo>();
    /**
     * One-based page of the customer list, reset to 1 on every customer filter, search or refresh.
     */
    public int customerPage = 1;

    /**
     * Selected row of each order filter bar: [0] project, [1] time for isSFDS or status otherwise,
     * [2] status for isSFDS or intent otherwise, [3] source. The popups mark these rows and
     * setOrderKS labels the bars from them.
     */
    private int[] orderFlag = new int[4];
    /**
     * Set by onScroll when the last row is visible; onScrollStateChanged only pages while it is
     * true and clears it once a page is requested.
     */
    Boolean isLastRow = false;

    private RelativeLayout rl_order_content;

    private FragmentTransaction transaction = null;

    /**
     * Activity-level progress dialog used by getMyCustomerAsy and the guide mask; the other two
     * list tasks keep their own.
     */
    Dialog dialog = null;
    /**
     * Last isSFDS search started from a filter popup. A new popup choice cancels it if it is still
     * running, because a cancelled AsyncTask gets onCancelled instead of onPostExecute, so the
     * older result never reaches the list.
     */
    private SearchCustomerAsy searchCustomerAsy;

    /**
     * Shared holder of isSFDS filter state. The time and status popups write add_time and
     * salestatus into it, SearchCustomerAsy reads those directly, and it is passed to the drawer
     * fragments under the key myCustomerInfo.
     */
    private MyCustomerInfo<String> seniorSelectInfo;
    /**
     * Shortcut back to the top of the order list, shown by onScroll once more than 15 rows have
     * scrolled past.
     */
    private Button btn_pop_to_top;
    /**
     * Load-more footer shared by both lists; tv_more_text switches between the load-more hint and
     * the loading text.
     */
    private View moreView;
    private TextView tv_more_text;
    /**
     * Popup contents of the order filter bars. custmer_pop_room holds the project list,
     * custmer_pop_floor the time or status list, custmer_pop_state the status or intent list, and
     * custmer_pop_order the source list.
     */
    private View custmer_pop_room, custmer_pop_floor, custmer_pop_state,
            custmer_pop_order;
    private ListView lv_custmer_pop_loupan, lv_custmer_pop_yixiang,
            lv_custmer_pop_state, lv_custmer_pop_from;
    /**
     * Order filter bars, whose clicks open the popups above.
     */
    private RelativeLayout rl_loupan_bg, rl_yixiang_bg, rl_status_bg,
            rl_from_bg;

    /**
     * QR-order flag of the user: "Y" shows the header menu button, any other non-empty value hides
     * it, and an empty or null value leaves it as it is.
     */
    private String ds_qrcode;

    private ImageView iv_saoma, iv_luru;
    private LinearLayout ll_customers;
    // 判断是否订单筛选
    private boolean isOrderSure = false;

    // 搜索使用
    private String search_newcode;
    /**
     * Non-isSFDS order filter values sent by getMyCustomerAsy; null, empty or "0" means the
     * parameter is left out.
     */
    private String sale_status;
    private String customer_intent;
    private String customer_from;

    // 列表滑动：到底部时加载下一页
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acts only when scrolling has come to rest with the last row visible.
            if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (!isCustomer) {
                    // Order tab: another page is requested only while fewer rows are loaded than
                    // the server total; the footer is added first so its loading text shows during
                    // the request.
                    if (adapter.getCount() < count) {
                        if (list_client.getFooterViewsCount() == 0) {
                            list_client.addFooterView(moreView);
                            tv_more_text.setText("加载中...");
                        }
                        page++;
                        isLastRow = false;
                        // The request goes to SearchCustomerAsy for isSFDS accounts and to
                        // getMyCustomerAsy otherwise, matching the task that loaded the earlier
                        // pages.
                        if (selectplace == 0) {
                            if (isSFDS)
                                new SearchCustomerAsy().execute();
                            else
                                new getMyCustomerAsy().execute();
                        }
                    }
                } else {
                    // Customer tab: refreshes row backgrounds, then pages only if the footer is
                    // present, no row delete is in progress, and fewer rows are loaded than
                    // customerCount.
                    customerListAdapter.setCustomerInfoBackground();
                    if (expandable_listview.getFooterViewsCount() != 0 && !isDeleteScroll
                            && customerListAdapter.getCount() < customerCount) {
                        customerPage++;
                        new CustomerListAsy().execute();
                        isLastRow = false;
                    }
                    isDeleteScroll = false;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The last row counts as reached when first plus visible covers the total; for example
            // rows 10 to 19 of 20 give 10 + 10 >= 20. The total includes a footer if one is
            // attached, and nothing is marked while a load runs or while the list is empty.
            lastItem = firstVisibleItem + visibleItemCount;
            firstItem = firstVisibleItem;
            if (isCustomer && customerListAdapter != null && !customerListAdapter.isEmpty()) {
                customerListAdapter.setCustomerInfoBackground();
            }
            if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0 && !isLoading) {
                isLastRow = true;
                isDeleteScroll = false;
            }
            // The top button shows past row 15 and hides below it; at exactly row 15 its
            // visibility stays as it was, which avoids flicker at the boundary.
            if (!isCustomer && scrollFlag) {
                if (firstVisibleItem > 15) {
                    btn_pop_to_top.setVisibility(View.VISIBLE);
                } else if (firstVisibleItem < 15) {
                    btn_pop_to_top.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard closed on entry and resizes the layout when it opens, so the search
        // fields stay visible.
        setContentView(R.layout.my_customers);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Analytics.showPageView("新房帮app-2.6.1-客户管理");
        seniorSelectInfo = new MyCustomerInfo<String>();
        // ds_qrcode and isSFDS must be read before initViews, because initViews picks the order
        // container and the bar labels from isSFDS.
        ds_qrcode = mApp.getUserInfo().ds_qrcode;
        isSFDS = mApp.isQudaoDianShang();
        initViews();
        registerListener();
        // projectInfos starts as an empty list, so each new activity instance fetches the projects
        // once here.
        if (projectInfos == null || projectInfos.size() == 0) {
            new getLoupanAsy().execute();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes the order tab current for later paging and for the next load in onResume; the
        // on-screen tab itself is not switched here.
        selectplace = 0;
    }

    @Override
    protected void onResume() {
        // Rebuilds the drawer menu on every resume while the order tab is current, so it reflects
        // the current seniorSelectInfo.
        if (!isCustomer) {
            showDrawLayout();
        }
        if (!StringUtils.isNullOrEmpty(ds_qrcode)) {
            if (ds_qrcode.equals("Y"))
                ll_header_right.setVisibility(View.VISIBLE);
            else
                ll_header_right.setVisibility(View.GONE);
        }
        // Loads only on the first resume or after onActivityResult asked for it, so returning from
        // other screens does not reload the list each time.
        if (isFirstIn) {
            if (selectplace == 0) {
                page = 1;
                if (isSFDS)
                    new SearchCustomerAsy().execute();
                else
                    new getMyCustomerAsy().execute();
            } else {
                new CustomerListAsy().execute();
            }
        }
        isFirstIn = false;
        super.onResume();
    }

    /**
     * Puts a fresh OrderFragmentMenu into the drawer with seniorSelectInfo as its argument;
     * commitAllowingStateLoss does not throw if the activity state has already been saved.
     */
    private void showDrawLayout() {
        // 初始化
        orderFragmentMenu = new OrderFragmentMenu();
        // Bundle传递值
        Bundle bundle = new Bundle();
        bundle.putSerializable("myCustomerInfo", seniorSelectInfo);
        orderFragmentMenu.setArguments(bundle);
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.replace(R.id.ll_main_fragment, orderFragmentMenu).commitAllowingStateLoss();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code returned by the child screen rather than on the request
        // code.
        switch (resultCode) {
            case 1:
            case 2:
                isFirstIn = true;
                break;
            case 3:
                // Result 3 resets every customer filter to "any", relabels the bars and reloads
                // customers from page 1. Clearing et_search also fires EditTextListener, which
                // starts its own load for the current tab.
                for (int i = 0; i < flag.length; i++) {
                    if (flag[i] != 0) {
                        flag[i] = 0;
                    }
                }
                et_search.setText("");
                setKS();
                customerPage = 1;
                customerinfo.huxing = null;
                customerinfo.purpose = null;
                customerinfo.status = null;
                customerinfo.addtime = null;
                new CustomerListAsy().execute();
                break;
        }
    }

    private void initViews() {
        header_bar = (RelativeLayout) findViewById(R.id.header_bar);
        // Header menu content is inflated without a parent because it lives inside mPopView_right,
        // not in the layout.
        pop_customer = LayoutInflater.from(this).inflate(R.layout.pop_customer, null);
        ll_saoma = (LinearLayout) pop_customer.findViewById(R.id.ll_saoma);
        ll_luru = (LinearLayout) pop_customer.findViewById(R.id.ll_luru);
        ll_customers_one = (LinearLayout) findViewById(R.id.ll_customers_one);
        tv_saoma = (TextView) pop_customer.findViewById(R.id.tv_saoma);
        tv_luru = (TextView) pop_customer.findViewById(R.id.tv_luru);
        iv_saoma = (ImageView) pop_customer.findViewById(R.id.iv_saoma);
        iv_luru = (ImageView) pop_customer.findViewById(R.id.iv_luru);
        ll_customers_normal = (LinearLayout) findViewById(R.id.ll_customers_normal);
        btn_rob_customer = (Button) findViewById(R.id.btn_rob_customer);// 抢单
        btn_customer_yun = (Button) findViewById(R.id.btn_customer_yun);// 客户
        ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
        ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
        ll_customers = (LinearLayout) findViewById(R.id.ll_customers);
        ll_main_fragment = (LinearLayout) findViewById(R.id.ll_main_fragment);

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Footer view shared by both lists, given a white background so it does not show through.
        moreView = inflater.inflate(R.layout.more, null);
        moreView.setBackgroundColor(getResources().getColor(R.color.white));
        tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
        // 订单
        View inflaterView = inflater.inflate(R.layout.my_order_content, null);
        // Must run before the labels below are set, because tv01 to tv04 and list_client come from
        // this inflated view.
        addInflaterView(inflaterView);
        if (isSFDS)
            ll_customers.addView(inflaterView);
        else
            ll_customers_normal.addView(inflaterView);
        // 客户界面使用
        tv_customer_cancle = (TextView) findViewById(R.id.tv_customer_cancle);
        rl_customer_search = (RelativeLayout) findViewById(R.id.rl_customer_search);
        et_customer_search = (EditText) findViewById(R.id.et_customer_search);
        ll_customer_search = (RelativeLayout) findViewById(R.id.ll_customer_search);
        ll_error = (LinearLayout) findViewById(R.id.ll_error);
        ll_error.setVisibility(View.GONE);
        tv_none_customer = (TextView) findViewById(R.id.tv_none_customer);
        // 订单的筛选弹窗
        custmer_pop_room = LayoutInflater.from(this).inflate(
                R.layout.customer_pop_loupan, null);
        custmer_pop_floor = LayoutInflater.from(this).inflate(
                R.layout.customer_pop_loupan, null);
        custmer_pop_state = LayoutInflater.from(this).inflate(
                R.layout.customer_pop_status, null);
        custmer_pop_order = LayoutInflater.from(this).inflate(
                R.layout.customer_pop_from, null);
        lv_custmer_pop_loupan = (ListView) custmer_pop_room
                .findViewById(R.id.lv);
        // Single-choice mode lets the project list mark one selected row.
        lv_custmer_pop_loupan.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_custmer_pop_yixiang = (ListView) custmer_pop_floor
                .findViewById(R.id.lv);
        lv_custmer_pop_state = (ListView) custmer_pop_state.findViewById(R.id.lv);
        lv_custmer_pop_from = (ListView) custmer_pop_order.findViewById(R.id.lv);
        // 订单的高级筛选界面
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_customers);
        // The middle bars change meaning by account type: isSFDS shows status, time and advanced
        // filter, while other accounts show intent, status and source. orderFlag[1] and
        // orderFlag[2] follow this meaning.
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
        // The order adapter starts on the same mCustomers list and receives replacements through
        // updateDatas.
        adapter = new RobCustomerAdapter(mContext, null, mCustomers, 1);
        list_client.setAdapter(adapter);
    }

    /**
     * Looks up ids through the given view because it is called before that view is added to the
     * layout, when the activity's findViewById could not reach them yet.
     */
    private void addInflaterView(View view) {
        tv_cancle = (TextView) view.findViewById(R.id.tv_order_cancle);
        rl_search = (RelativeLayout) view.findViewById(R.id.rl_order_search);
        et_search = (EditText) view.findViewById(R.id.et_order_search);
        ll_search = (RelativeLayout) view.findViewById(R.id.ll_order_search);
        ll_hasCustomer = (LinearLayout) view.findViewById(R.id.ll_hasCustomer);// 筛选界面是否显示
        rl_loupan_bg = (RelativeLayout) view.findViewById(R.id.rl_loupan_bg);// 楼盘
        rl_yixiang_bg = (RelativeLayout) view.findViewById(R.id.rl_yixiang_bg);// 时间
        rl_status_bg = (RelativeLayout) view.findViewById(R.id.rl_status_bg);// 状态
        rl_from_bg = (RelativeLayout) view.findViewById(R.id.rl_from_bg);// 来源
        tv01 = (TextView) view.findViewById(R.id.tv01);// 楼盘
        tv02 = (TextView) view.findViewById(R.id.tv02);// 意向
        tv03 = (TextView) view.findViewById(R.id.tv03);// 状态
        tv04 = (TextView) view.findViewById(R.id.tv04);// 来源
        rl_order_content = (RelativeLayout) view.findViewById(R.id.rl_order_content);// 底下内容
        list_client = (PullToRefreshListView) view
                .findViewById(R.id.list_client);
        btn_pop_to_top = (Button) view.findViewById(R.id.btn_pop_to_top);
        tv_none = (TextView) view.findViewById(R.id.tv_none);
    }

    /**
     * The type popup reuses the custmer_pop_state layout; each popup exposes its list under the
     * same id lv, so the lookups go through each inflated view.
     */
    private void initCustomerView() {
        customer_pop_room = LayoutInflater.from(this).inflate(
                R.layout.custmer_pop_room, null);
        customer_pop_floor = LayoutInflater.from(this).inflate(
                R.layout.custmer_pop_state, null);

        customer_pop_state = LayoutInflater.from(this).inflate(
                R.layout.custmer_pop_state, null);
        customer_pop_order = LayoutInflater.from(this).inflate(
                R.layout.custmer_pop_order, null);
        lv_customer_pop_room = (ListView) customer_pop_room
                .findViewById(R.id.lv);
        lv_customer_pop_floor = (ListView) customer_pop_floor
                .findViewById(R.id.lv);
        lv_customer_pop_state = (ListView) customer_pop_state
                .findViewById(R.id.lv);
        lv_customer_pop_order = (ListView) customer_pop_order
                .findViewById(R.id.lv);

        // 客户筛选事件
        rl_CATEGORY_bg = (RelativeLayout) findViewById(R.id.rl_CATEGORY_bg);
        rl_TYPE_bg = (RelativeLayout) findViewById(R.id.rl_TYPE_bg);
        rl_CLIENT_bg = (RelativeLayout) findViewById(R.id.rl_CLIENT_bg);
        rl_PAIXU_bg = (RelativeLayout) findViewById(R.id.rl_PAIXU_bg);
        tv_CATEGORY_bg = (TextView) findViewById(R.id.tv_CATEGORY_bg);
        tv_TYPE_bg = (TextView) findViewById(R.id.tv_TYPE_bg);
        tv_CLIENT_bg = (TextView) findViewById(R.id.tv_CLIENT_bg);
        tv_PAIXU_bg = (TextView) findViewById(R.id.tv_PAIXU_bg);
        expandable_listview = (SlideListView) findViewById(R.id.expandable_listview);
        // Rows reveal a right-side layout a quarter of the row wide when swiped.
        expandable_listview.setMode(SlideListView.RemoveMode.RIGHT_LAYOUT);
        expandable_listview.setRightLayoutWidthRatio((float) 0.25);

    }

    /**
     * 第一次进入显示蒙版
     */
    private void firstInCustomerMarkWarn() {
        // isfirst defaults to true, so the mask appears until a tap on it stores false.
        prefer = getSharedPreferences("firstInCustomer", Context.MODE_PRIVATE);
        boolean isFirst = prefer.getBoolean("isfirst", true);
        if (isFirst) {
            customerMarkWarn();
            iv_maskview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Analytics.trackEvent("新房帮app-2.6.1-我的客户", "蒙版", "");
                    // Removes the overlay from the window manager it was added to. If no order
                    // result has arrived yet (isIn false), it then shows the progress dialog the
                    // mask was covering. commit writes the preference synchronously.
                    windowManager.removeView(iv_maskview);
                    if (!isIn)
                        dialog = Utils.showProcessDialog(mContext, "正在获取数据...");
                    SharedPreferences.Editor editor = prefer.edit();
                    editor.putBoolean("isfirst", false);
                    editor.commit();
                }
            });
        }
    }

    /**
     * 加载蒙版
     */
    private void customerMarkWarn() {
        // Adds the guide image as its own window of TYPE_PHONE type, sized to the full display
        // width and height and anchored top-left, so it covers the whole screen above the
        // activity.
        windowManager = getWindowManager();
        iv_maskview = new ImageView(this);
        iv_maskview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        iv_maskview.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_maskview.setImageResource(R.drawable.guide);
        iv_maskview.setFocusable(true);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        params.height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        windowManager.addView(iv_maskview, params);
    }

    /**
     * The activity itself handles every click, in onClick, which branches on the view id.
     */
    private void registerListener() {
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
        // 客户界面使用
        rl_CATEGORY_bg.setOnClickListener(this);
        rl_TYPE_bg.setOnClickListener(this);
        rl_CLIENT_bg.setOnClickListener(this);
        rl_PAIXU_bg.setOnClickListener(this);

        // One watcher serves both search fields; it decides what to load from isCustomer, not from
        // which field changed.
        mEditTextListener = new EditTextListener();
        list_client.setOnScrollListener(onScrollListener);
        expandable_listview.setOnScrollListener(onScrollListener);
        ll_main_fragment.setOnClickListener(this);

        et_search.addTextChangedListener(mEditTextListener);

        rl_search.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        et_customer_search.addTextChangedListener(mEditTextListener);
        tv_customer_cancle.setOnClickListener(this);
        ll_customer_search.setOnClickListener(this);
        rl_customer_search.setOnClickListener(this);
        ll_error.setOnClickListener(this);
        list_client.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Analytics.trackEvent("新房帮app-2.6.1-我的订单", "下滑", "刷新");
                page = 1;
                // On the order tab, a pull away from the top ends the refresh at once; at the top
                // a page 1 load starts unless one is already running.
                if (!isCustomer) {
                    if (firstItem != 0) {
                        isLoading = false;
                        list_client.onRefreshComplete();
                    } else {
                        if (!isLoading) {
                            if (isSFDS)
                                new SearchCustomerAsy().execute();
                            else
                                new getMyCustomerAsy().execute();
                        }
                    }
                }
            }
        });

        // 客户界面使用
        expandable_listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Analytics.trackEvent("新房帮app-2.6.1-我的客户", "下滑", "刷新");
                // Same rule for the customer list: only a pull from the top row reloads page 1.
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

        // 订单筛选
        lv_custmer_pop_yixiang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In isSFDS mode this list is the time sort and sets add_time; otherwise it is the
                // status filter and sets sale_status. Both reload from page 1.
                mPopView.dismiss();
                isSFDSTime = true;
                type = 1;
                orderFlag[1] = position;
                if (position == 0)
                    isSeacher = false;
                else
                    isSeacher = true;
                if (isSFDS) {
                    // Time positions map to add_time "1" or "2", sent by SearchCustomerAsy as
                    // datetimeOrderType.
                    if (orderFlag[1] == 0)
                        seniorSelectInfo.add_time = "1";
                    else if (orderFlag[1] == 1) {
                        seniorSelectInfo.add_time = "2";
                    }
                    setOrderKS();
                    if (searchCustomerAsy != null) {
                        if (searchCustomerAsy.getStatus() == AsyncTask.Status.RUNNING) {
                            searchCustomerAsy.cancel(true);
                        }
                    }
                    page = 1;
                    searchCustomerAsy = new SearchCustomerAsy();
                    searchCustomerAsy.execute();
                } else {
                    // Status position to sale_status code; for example position 3, "订单", becomes
                    // "2". Position 0 stores "0", which getMyCustomerAsy leaves out of the
                    // request.
                    switch (position) {
                        case 0:
                            sale_status = "0";
                            break;
                        case 1:
                            sale_status = "6";
                            break;
                        case 2:
                            sale_status = "7";
                            break;
                        case 3:
                            sale_status = "2";
                            break;
                        case 4:
                            sale_status = "3";
                            break;
                        case 5:
                            sale_status = "4";
                            break;
                        case 6:
                            sale_status = "5";
                            break;
                        case 7:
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
                // The raw position is the source value; 0 means any and is not sent by
                // getMyCustomerAsy.
                customer_from = String.valueOf(position);
                orderFlag[3] = position;
                if (position == 0)
                    isSeacher = false;
                else
                    isSeacher = true;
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
                if (position == 0)
                    isSeacher = false;

                else
                    isSeacher = true;
                // For isSFDS, picking a project after confirming drawer filters clears them and
                // resets isOrderSure, so SearchCustomerAsy uses search_newcode instead of the
                // drawer's newCode.
                if (isSFDS) {
                    if (position != 0) {
                        if (isOrderSure) {
                            setCustomerInfoEmpty();
                            isOrderSure = false;
                        }
                        if (projectInfos != null && projectInfos.size() > 0) {
                            // Position p skips LOUPAN's leading "any" row: p = 2 takes
                            // projectInfos.get(1). Without a project list, the user's bound
                            // project name is used instead.
                            search_newcode = projectInfos.get(position - 1).newcode;
                        } else
                            search_newcode = mApp.getUserInfo().bindprojname;
                    } else
                        search_newcode = "";
                    setOrderKS();
                    if (searchCustomerAsy != null) {
                        if (searchCustomerAsy.getStatus() == AsyncTask.Status.RUNNING) {
                            searchCustomerAsy.cancel(true);
                        }
                    }
                    page = 1;
                    searchCustomerAsy = new SearchCustomerAsy();
                    searchCustomerAsy.execute();
                } else {
                    if (position != 0) {
                        if (projectInfos != null && projectInfos.size() > 0) {
                            search_newcode = projectInfos.get(position - 1).newcode;
                        } else
                            search_newcode = mApp.getUserInfo().bindprojname;
                    } else
                        search_newcode = "";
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
                if (position == 0)
                    isSeacher = false;
                else
                    isSeacher = true;
                if (isSFDS) {
                    // isSFDS status positions map to the same codes as the non-isSFDS status
                    // switch; position 0 leaves salestatus empty, which is sent as an empty
                    // sale_status.
                    if (orderFlag[2] == 1) {
                        seniorSelectInfo.salestatus = "6";
                    } else if (orderFlag[2] == 2) {
                        seniorSelectInfo.salestatus = "7";
                    } else if (orderFlag[2] == 3) {
                        seniorSelectInfo.salestatus = "2";
                    } else if (orderFlag[2] == 4) {
                        seniorSelectInfo.salestatus = "3";
                    } else if (orderFlag[2] == 5) {
                        seniorSelectInfo.salestatus = "4";
                    } else if (orderFlag[2] == 6) {
                        seniorSelectInfo.salestatus = "5";
                    } else if (orderFlag[2] == 7) {
                        seniorSelectInfo.salestatus = "8";
                    } else
                        seniorSelectInfo.salestatus = "";
                    setOrderKS();
                    if (searchCustomerAsy != null) {
                        if (searchCustomerAsy.getStatus() == AsyncTask.Status.RUNNING) {
                            searchCustomerAsy.cancel(true);
                        }
                    }
                    page = 1;
                    searchCustomerAsy = new SearchCustomerAsy();
                    searchCustomerAsy.execute();
                } else {
                    // Non-isSFDS intent: positions 1 to 3 pass through as strings, and everything
                    // else becomes empty and is not sent.
                    if (orderFlag[2] == 0) {
                        customer_intent = "";
                    } else if (orderFlag[2] == 1) {
                        customer_intent = "1";
                    } else if (orderFlag[2] == 2) {
                        customer_intent = "2";
                    } else if (orderFlag[2] == 3) {
                        customer_intent = "3";
                    } else
                        customer_intent = "";
                    setOrderKS();
                    page = 1;
                    new getMyCustomerAsy().execute();
                }
            }
        });
        registerpop();
    }

    /**
     * Each customer filter follows the same steps: close the popup, empty the list, return to page
     * 1, store the position in flag, set the matching customerinfo field, relabel, and reload.
     */
    private void registerpop() {
        lv_customer_pop_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                mPopView.dismiss();
                // removeAll with the list itself as argument leaves it empty.
                clientInfos.removeAll(clientInfos);
                customerPage = 1;
                flag[0] = position;
                if (position != 0) {
                    // Layout position is sent as its number, with null meaning any.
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
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                mPopView.dismiss();
                clientInfos.removeAll(clientInfos);
                customerPage = 1;
                flag[1] = position;
                if (position != 0) {
                    // The category label itself becomes purpose.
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
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                mPopView.dismiss();
                clientInfos.removeAll(clientInfos);
                customerPage = 1;
                flag[2] = position;
                // Status is matched by label text rather than position, so reordering CLIENT keeps
                // the mapping.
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
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                mPopView.dismiss();
                clientInfos.removeAll(clientInfos);
                customerPage = 1;
                flag[3] = position;
                // Sort position 0 sorts by update time and 1 by add time.
                if (position == 0) {
                    customerinfo.addtime = "update_time";
                } else if (position == 1) {
                    customerinfo.addtime = "add_time";
                } else {
                    customerinfo.addtime = null;
                }
                setKS();
                new CustomerListAsy().execute();
            }
        });
    }

    /**
     * Customer filter positions; being static, they and customerinfo keep the last filter across
     * activity instances until onActivityResult result 3 resets them.
     */
    public static int[] flag = new int[4];
    public static CustomerEntity customerinfo = new CustomerEntity();

    /**
     * 订单参数存储
     */
    private void setOrderKS() {
        // Position 0 shows the bar's title instead of a value. A non-zero project position needs
        // LOUPAN loaded, which the project popup guarantees, because it only opens when LOUPAN has
        // entries.
        if (orderFlag[0] == 0) {
            tv01.setText("楼盘");
        } else {
            tv01.setText(LOUPAN[orderFlag[0]]);
        }

        if (isSFDS) {
            // The isSFDS time label changes only right after a time choice, which sets isSFDSTime;
            // the flag is then cleared so other popups leave that label alone.
            if (isSFDSTime) {
                if (orderFlag[1] == 0) {
                    tv03.setText(TIME[orderFlag[1]]);
                } else {
                    tv03.setText(TIME[orderFlag[1]]);
                }
            }
            isSFDSTime = false;
            if (orderFlag[2] == 0) {
                tv02.setText("状态");
            } else {
                tv02.setText(STATUS[orderFlag[2]]);
            }
        } else {
            // Non-isSFDS labels: orderFlag[1] is shown from STATUS on tv03, orderFlag[2] from
            // YIXIANG on tv02, and orderFlag[3] from FROM2 on tv04.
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

    // 客户参数存储
    private void setKS() {
        // A zero position restores the bar's title: layout, type or status.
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
        Intent intent = null;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            // 客户
            case R.id.rl_CATEGORY_bg:
                Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "户型");
                // Each popup gets a new adapter built from the current position as a string, so
                // the selected row is marked when it opens.
                lv_customer_pop_room.setAdapter(new MySelectAdapter(mContext, ROOM, flag[0] + ""));
                showPop(customer_pop_room, rl_CATEGORY_bg);
                break;
            case R.id.rl_TYPE_bg:
                Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "类型");
                lv_customer_pop_floor.setAdapter(new MySelectAdapter(mContext, CATEGORY, flag[1] + ""));
                showPop(customer_pop_floor, rl_TYPE_bg);
                break;
            case R.id.rl_CLIENT_bg:
                Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "状态");
                lv_customer_pop_state.setAdapter(new MySelectAdapter(mContext, CLIENT, flag[2] + ""));
                showPop(customer_pop_state, rl_CLIENT_bg);
                break;
            case R.id.rl_PAIXU_bg:
                Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "排序");
                lv_customer_pop_order.setAdapter(new MySelectAdapter(mContext, PAIXU, flag[3] + ""));
                showPop(customer_pop_order, rl_PAIXU_bg);
                break;
            // 点击重新加载
            case R.id.ll_error:
                // The retry on the error view repeats the load of whichever tab is current.
                if (isCustomer) {
                    new CustomerListAsy().execute();
                } else {
                    if (isSFDS) {
                        new SearchCustomerAsy().execute();
                    } else
                        new getMyCustomerAsy().execute();
                }
                break;
            // 扫码入单、客户录入
            case R.id.ll_header_right:
                showPop_right();
                break;
            case R.id.ll_header_left:
                finish();
                break;
            // 抢单
            case R.id.btn_rob_customer:
                // Order tab: resets paging, search bar and scroll positions, clears the rows,
                // starts a page 1 load, then restyles the tabs and the header menu rows for
                // orders.
                if (!StringUtils.isNullOrEmpty(ds_qrcode)) {
                    if (ds_qrcode.equals("Y"))
                        ll_header_right.setVisibility(View.VISIBLE);
                    else
                        ll_header_right.setVisibility(View.GONE);
                }
                isLoading = false;
                page = 1;
                rl_search.setVisibility(View.VISIBLE);
                ll_search.setVisibility(View.GONE);
                type = 0;
                lastItem = 0;
                firstItem = 0;
                selectplace = 0;

                isCustomer = false;
                if (mCustomers.size() > 0) {
                    mCustomers.clear();
                } else if (text_mCustomers.size() > 0) {
                    text_mCustomers.clear();
                }
                if (isSFDS)
                    new SearchCustomerAsy().execute();
                else
                    new getMyCustomerAsy().execute();
                // Zeroing orderFlag makes every order popup open with its first row marked; the
                // stored filter strings are not changed here.
                for (int i = 0; i < orderFlag.length; i++) {
                    orderFlag[i] = 0;
                }

                btn_rob_customer.setBackgroundResource(R.drawable.chat_list_title_left_select);
                btn_customer_yun.setBackgroundResource(R.drawable.chat_list_title_right);
                btn_rob_customer.setTextColor(getResources().getColor(R.color.chat_title_text));
                btn_customer_yun.setTextColor(getResources().getColor(R.color.white));
                ll_saoma.setBackgroundResource(R.drawable.index_pop_top);
                ll_luru.setBackgroundResource(R.drawable.index_pop_bottom);
                tv_saoma.setVisibility(View.VISIBLE);
                tv_luru.setVisibility(View.VISIBLE);
                tv_saoma.setText("扫码下单");
                tv_luru.setText("录入订单");
                iv_saoma.setVisibility(View.VISIBLE);
                iv_luru.setVisibility(View.VISIBLE);
                iv_saoma.setImageResource(R.drawable.iv_qrcode_order);
                iv_luru.setImageResource(R.drawable.index_pop_info);
                ll_customers.setVisibility(View.VISIBLE);
                list_client.setVisibility(View.GONE);
                ll_customers_one.setVisibility(View.GONE);
                expandable_listview.setVisibility(View.GONE);
                break;
            // 客户
            case R.id.btn_customer_yun:
                // Customer tab: binds a new adapter to clientInfos, hides the order containers,
                // loads page 1, and switches the header menu rows to image-only backgrounds.
                selectplace = 1;
                lastItem = 0;
                firstItem = 0;
                isCustomer = true;
                ll_customers_normal.setVisibility(View.GONE);
                mDrawerLayout.setVisibility(View.GONE);
                rl_customer_search.setVisibility(View.VISIBLE);
                ll_customer_search.setVisibility(View.GONE);
                ll_header_right.setVisibility(View.VISIBLE);
                customerListAdapter = new CustomerListAdapter(this, clientInfos, expandable_listview, tv_none_customer);
                expandable_listview.setAdapter(customerListAdapter);
                if (clientInfos.size() > 0) {
                    clientInfos.clear();
                }

                customerPage = 1;
                isLoading = false;
                new CustomerListAsy().execute();
                btn_rob_customer.setBackgroundResource(R.drawable.chat_list_title_left);
                btn_customer_yun.setBackgroundResource(R.drawable.chat_list_title_right_select);

                btn_rob_customer.setTextColor(getResources().getColor(R.color.white));
                btn_customer_yun.setTextColor(getResources().getColor(R.color.chat_title_text));

                ll_saoma.setBackgroundResource(R.drawable.img_pop1);
                ll_luru.setBackgroundResource(R.drawable.img_pop3);
                tv_saoma.setVisibility(View.GONE);
                tv_luru.setVisibility(View.GONE);
                iv_saoma.setVisibility(View.GONE);
                iv_luru.setVisibility(View.GONE);
                ll_customers.setVisibility(View.GONE);
                break;
            // 客户搜索
            case R.id.rl_customer_search:
                rl_customer_search.setVisibility(View.GONE);
                ll_customer_search.setVisibility(View.VISIBLE);
                et_customer_search.requestFocus();
                // Shows the keyboard right after expanding the search bar and focusing the field.
                imm.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN);
                et_customer_search.setFocusable(true);
                break;
            case R.id.ll_customer_search:
                et_customer_search.requestFocus();
                et_customer_search.setFocusable(true);
                imm.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN);
                break;
            case R.id.tv_customer_cancle:
                // Clearing the text fires EditTextListener, so cancelling a search reloads the
                // unfiltered list.
                et_customer_search.setText("");
                rl_customer_search.setVisibility(View.VISIBLE);
                ll_customer_search.setVisibility(View.GONE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                break;
            // 订单搜索
            case R.id.rl_order_search:
                rl_search.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);
                et_search.requestFocus();
                imm.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN);
                et_search.setFocusable(true);
                break;
            case R.id.ll_order_search:
                et_search.requestFocus();
                imm.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN);
                et_search.setFocusable(true);
                break;
            case R.id.tv_order_cancle:
                isSeacher = false;
                et_search.setText("");
                rl_search.setVisibility(View.VISIBLE);
                ll_search.setVisibility(View.GONE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                break;
            // 楼盘
            case R.id.rl_loupan_bg:
                Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的订单", "点击", "楼盘");
                if (LOUPAN != null && LOUPAN.length != 0) {
                    mySelectAdapter = new MySelectAdapter(mContext, LOUPAN, orderFlag[0] + "");
                    // More than 8 projects caps the popup list to the customer_height dimension so
                    // it does not run off the screen.
                    if (LOUPAN != null && LOUPAN.length > 8) {
                        ViewGroup.LayoutParams layoutParams = lv_custmer_pop_loupan
                                .getLayoutParams();
                        float dimension2 = getResources().getDimension(
                                R.dimen.customer_height);
                        layoutParams.height = (int) dimension2;
                    }
                    lv_custmer_pop_loupan.setAdapter(mySelectAdapter);
                    showPop(custmer_pop_room, rl_loupan_bg);
                } else {
                    toast("暂无楼盘数据");
                }
                // Records the project click even when there is no data, so the next
                // advanced-filter open rebuilds its menu.
                isClickLouPan = true;
                break;
            case R.id.rl_yixiang_bg:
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
            case R.id.rl_status_bg:
                Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的订单", "点击", "状态");
                if (isSFDS) {
                    mySelectAdapter = new MySelectAdapter(mContext, STATUS, orderFlag[2] + "");
                } else {
                    mySelectAdapter = new MySelectAdapter(mContext, YIXIANG, orderFlag[2] + "");
                }
                lv_custmer_pop_state.setAdapter(mySelectAdapter);
                showPop(custmer_pop_state, rl_status_bg);
                break;
            case R.id.rl_from_bg:
                Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的订单", "点击", "筛选");
                // isSFDS uses this bar for the drawer. If a project was picked since the last
                // open, the menu is rebuilt with require_projname cleared before the drawer opens.
                if (isSFDS) {
                    if (isClickLouPan) {
                        OrderFragmentMenu orderFragmentMenu = new OrderFragmentMenu();
                        Bundle bundle = new Bundle();
                        seniorSelectInfo.require_projname = null;
                        bundle.putSerializable("myCustomerInfo", seniorSelectInfo);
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
            case R.id.btn_pop_to_top:
                // Jumps to position 1 of the order list.
                list_client.setSelection(1);
                break;
            case R.id.ll_saoma:
                if (!isCustomer) {
                    Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的订单", "点击", "扫码下单");
                    intent = new Intent(mContext, QRcodeOrderActivity.class);
                } else {
                    Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "群发短信");
                    intent = new Intent();
                    intent.setClass(MyCustomersActivity.this, AllMessageCustomerListActivity.class);
                }
                // Called while the header menu is showing, so this call closes it.
                startActivityForAnima(intent);
                showPop_right();
                break;
            case R.id.ll_luru:
                if (!isCustomer) {
                    Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的订单", "点击", "订单录入");
                    intent = new Intent(mContext, CloudCustomerEntryActivity.class);
                } else {
                    Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "添加客户");
                    intent = new Intent(mContext, CustomerInputActivity.class);
                }
                // Request code 1001; onActivityResult reacts only to the returned result code.
                startActivityForResultAndAnima(intent, 1001);
                showPop_right();
                break;
        }
        super.onClick(v);
    }

    private void showPop(View v1, View v2) {
        // Works as a toggle: when a popup is showing, this call only dismisses it and the next
        // call opens one. The popup takes content v1, drops down under v2, and a transparent
        // ColorDrawable(0) gives it a background.
        if (mPopView == null) {
            mPopView = new PopupWindow(v1, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopView.setBackgroundDrawable(new ColorDrawable(0));
            mPopView.showAsDropDown(v2, 0, 0);
            mPopView.update();
        } else {
            if (mPopView.isShowing()) {
                mPopView.dismiss();
                mPopView = null;
            } else {
                mPopView = null;
                mPopView = new PopupWindow(v1, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mPopView.setBackgroundDrawable(new ColorDrawable(0));
                mPopView.setOutsideTouchable(false);
                mPopView.showAsDropDown(v2, 0, 0);
                mPopView.update();
            }
        }
    }


    public void showPop_right() {
        // The scan row is shown whenever the user has any QR-order flag value.
        if (!StringUtils.isNullOrEmpty(ds_qrcode)) {
            ll_saoma.setVisibility(View.VISIBLE);
        }
        if (mPopView_right == null) {
            mPopView_right = new PopupWindow(pop_customer, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopView_right.setBackgroundDrawable(new ColorDrawable(0));
            mPopView_right.setOutsideTouchable(true);
            // Pinned to the top right, 16 px from the edge and just under the header. With a 96 px
            // header and a 48 px status bar the offset is 96 + 48 + 6 = 150 px.
            mPopView_right.showAtLocation(ll_header_right, Gravity.RIGHT
                    | Gravity.TOP, 16, header_bar.getHeight() + statusbarHeight + 6);
            mPopView_right.update();
        } else {
            if (mPopView_right.isShowing()) {
                mPopView_right.dismiss();
                mPopView_right = null;
            } else {
                mPopView_right = null;
                mPopView_right = new PopupWindow(pop_customer,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
                mPopView_right.setBackgroundDrawable(new ColorDrawable(0));
                mPopView_right.setOutsideTouchable(false);
                mPopView_right.showAtLocation(ll_header_right, Gravity.RIGHT
                        | Gravity.TOP, 16, header_bar.getHeight() + statusbarHeight + 6);
                mPopView_right.update();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame equals the status bar height and feeds the header menu
        // offset.
        statusbarHeight = frame.top;

    }

    private Fragment orderFragmentMenu;

    @Override
    public void onMenuItemSelected(int tag) {
        // Confirm copies the drawer filters from seniorSelectInfo into fields, sets isOrderSure so
        // SearchCustomerAsy sends newCode, clears the rows and searches from page 1.
        if (tag == R.id.tv_order_senior_sure) {
            if (mDrawerLayout.isDrawerOpen(ll_main_fragment)) {
                mDrawerLayout.closeDrawer(ll_main_fragment);
            }
            setCustomerInfo();
            isOrderSure = true;
            page = 1;
            isSeacher = true;
            mCustomers.removeAll(mCustomers);
            new SearchCustomerAsy().execute();
        } else if (tag == R.id.tv_order_senior_cancel) {
            if (mDrawerLayout.isDrawerOpen(ll_main_fragment)) {
                mDrawerLayout.closeDrawer(ll_main_fragment);
            }
        } else if (tag > 0 && tag <= 13) {
            OrderFragmentItem orderFragmentItem = new OrderFragmentItem();
            Bundle bundle = new Bundle();
            bundle.putInt("tag", tag);
            // 关键词楼盘
            if (tag == 1) {
                bundle.putSerializable("loupan", projectInfos);
                if (LOUPAN != null && LOUPAN.length != 0) {
                    bundle.putSerializable("myCustomerInfo", seniorSelectInfo);
                    orderFragmentItem.setArguments(bundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.ll_main_fragment, orderFragmentItem);
                    transaction.commit();
                } else {
                    toast("暂无楼盘信息");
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

    @Override
    public void onOrderItemClick(int tag, int position) {
        // A choice made in the drawer resets the project bar to "any" and then returns the drawer
        // to the menu, passing the tag.
        tv01.setText("楼盘");
        orderFlag[0] = 0;
        OrderFragmentMenu orderFragmentMenu = new OrderFragmentMenu();
        Bundle bundle = new Bundle();
        bundle.putInt("tag", tag);
        bundle.putSerializable("myCustomerInfo", seniorSelectInfo);
        orderFragmentMenu.setArguments(bundle);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ll_main_fragment, orderFragmentMenu);
        transaction.commit();
    }

    /**
     * Clears the drawer values in seniorSelectInfo and in the copied fields, so the next search
     * sends none of them.
     */
    private void setCustomerInfoEmpty() {
        seniorSelectInfo.newcode = null;
        seniorSelectInfo.projname = null;
        seniorSelectInfo.intent_circle = null;
        seniorSelectInfo.customer_intent = null;
        seniorSelectInfo.origin = null;
        seniorSelectInfo.require_huxing = null;
        seniorSelectInfo.intent_area = null;
        seniorSelectInfo.house_pattern = null;
        seniorSelectInfo.require_price = null;
        seniorSelectInfo.family_structure = null;
        seniorSelectInfo.profession = null;
        seniorSelectInfo.customer_source = null;
        seniorSelectInfo.deny_source = null;
        seniorSelectInfo.buy_motive = null;
        seniorSelectInfo.chargepattern = null;
        seniorSelectInfo.focus = null;
        clearCustomerInfo();
    }

    // 清空订单筛选的参数
    public void clearCustomerInfo() {
        newCode = null;
        intent_circle = null;
        customerIntent = null;
        origin = null;
        require_huxing = null;
        intent_area = null;
        house_pattern = null;
        require_price = null;
        family_structure = null;
        profession = null;
        customer_source = null;
        deny_source = null;
        buy_motive = null;
        chargepattern = null;
        focus = null;
    }

    /**
     * Snapshot of seniorSelectInfo taken on confirm; SearchCustomerAsy reads these fields, so
     * drawer edits only apply after confirm.
     */
    private void setCustomerInfo() {
        newCode = seniorSelectInfo.newcode;
        projname = seniorSelectInfo.projname;
        intent_circle = seniorSelectInfo.intent_circle;
        customerIntent = seniorSelectInfo.customer_intent;
        origin = seniorSelectInfo.origin;
        require_huxing = seniorSelectInfo.require_huxing;
        intent_area = seniorSelectInfo.intent_area;
        house_pattern = seniorSelectInfo.house_pattern;
        require_price = seniorSelectInfo.require_price;
        family_structure = seniorSelectInfo.family_structure;
        profession = seniorSelectInfo.profession;
        customer_source = seniorSelectInfo.customer_source;
        deny_source = seniorSelectInfo.deny_source;
        buy_motive = seniorSelectInfo.buy_motive;
        chargepattern = seniorSelectInfo.chargepattern;
        focus = seniorSelectInfo.focus;
    }

    // 客户
    class CustomerListAsy extends AsyncTask<String, Void, QueryScoreResult<CustomerEntity>> {
        /**
         * Per-task progress dialog, shown only for page 1.
         */
        private Dialog dialog = null;

        @Override
        protected void onPreExecute() {
            ll_error.setVisibility(View.GONE);
            // No dialog while the customer search field has focus, so searches fired on each
            // keystroke run without one.
            if (customerPage == 1 && !et_customer_search.isFocused()) {
                dialog = Utils.showProcessDialog(mContext, "正在获取数据...");
            }
            isLoading = true;
            super.onPreExecute();
        }

        @Override
        protected QueryScoreResult<CustomerEntity> doInBackground(String... params) {
            QueryScoreResult<CustomerEntity> clientInfo = null;
            Map<String, String> map = new HashMap<String, String>();
            // Search text is sent as nameormobile only when non-empty. Unset filters are put in
            // the map as null.
            String et_search_text = et_customer_search.getText().toString().trim();
            if (!StringUtils.isNullOrEmpty(et_search_text))
                map.put("nameormobile", et_search_text);
            map.put("huxing", customerinfo.huxing);
            map.put("purpose", customerinfo.purpose);
            map.put("status", customerinfo.status);
            map.put("sort", customerinfo.addtime);
            map.put("page", customerPage + "");
            map.put("pagesize", "20");
            map.put("zygw_id", mApp.getUserInfo().userid);
            // A failed request is logged and leaves null, which onPostExecute shows as a network
            // error with the retry view.
            try {
                clientInfo = HttpApi.getQueryScoreResultByPullXml("363.aspx", map, "clientlist", CustomerEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return clientInfo;
        }

        @Override
        protected void onPostExecute(QueryScoreResult<CustomerEntity> clientInfo) {
            // Only page 1 created a dialog, so only page 1 dismisses one, and only while the
            // activity is not finishing.
            if (customerPage == 1) {
                if (dialog != null && dialog.isShowing() && MyCustomersActivity.this != null
                        && !MyCustomersActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
            }
            list_client.setVisibility(View.GONE);
            ll_customers.setVisibility(View.GONE);
            tv_none.setVisibility(View.GONE);
            if (clientInfo != null) {
                String msg = clientInfo.result;
                // On 18402 the list is shown: page 1 replaces clientInfos, later pages append, and
                // the footer stays while customerCount exceeds customerPage * pagesize.
                if (msg.equals("18402")) {
                    ll_customers_one.setVisibility(View.VISIBLE);
                    expandable_listview.setVisibility(View.VISIBLE);
                    if (customerPage == 1) {
                        clientInfos = clientInfo.getList();
                    } else {
                        clientInfos.addAll(clientInfo.getList());
                    }
                    if (!StringUtils.isNullOrEmpty(clientInfo.count))
                        customerCount = Integer.valueOf(clientInfo.count);
                    if (clientInfos != null && clientInfos.size() != 0) {
                        tv_none_customer.setVisibility(View.GONE);
                        customerListAdapter.updateDatas(clientInfos);
                        if (customerCount > customerPage * pagesize) {
                            if (expandable_listview.getFooterViewsCount() == 0) {
                                expandable_listview.addFooterView(moreView);
                                tv_more_text.setText("上滑加载更多");
                            }
                        } else {
                            if (expandable_listview.getFooterViewsCount() > 0)
                                expandable_listview.removeFooterView(moreView);
                        }
                    } else {
                        tv_none_customer.setVisibility(View.GONE);
                        tv_none_customer.setText("你还没有客户，快来添加吧~");
                    }
                } else if (msg.equals("18401")) {
                    expandable_listview.setVisibility(View.GONE);
                    tv_none.setVisibility(View.GONE);
                    tv_none_customer.setVisibility(View.VISIBLE);
                    if (StringUtils.isNullOrEmpty(customerinfo.huxing)
                            && StringUtils.isNullOrEmpty(customerinfo.purpose)
                            && StringUtils.isNullOrEmpty(customerinfo.status)
                            && StringUtils.isNullOrEmpty(customerinfo.addtime)
                            && StringUtils.isNullOrEmpty(et_customer_search.getText().toString())) {
                        tv_none_customer.setText("你还没有客户，快来添加吧~");
                    } else {
                        tv_none_customer.setText("没有符合条件的用户，你可以更改搜索条件试试！");
                    }
                } else {
                    expandable_listview.setVisibility(View.GONE);
                    tv_none.setVisibility(View.GONE);
                    tv_none_customer.setVisibility(View.GONE);
                    ll_customers_one.setVisibility(View.GONE);
                    ll_error.setVisibility(View.VISIBLE);
                }
            } else {
                ll_customers_one.setVisibility(View.GONE);
                ll_error.setVisibility(View.VISIBLE);
                toast("网络错误");
            }
            // Runs on every outcome, so paging and refresh are unblocked even after an error.
            isLoading = false;
            expandable_listview.onRefreshComplete();
            super.onPostExecute(clientInfo);
        }
    }

    /**
     * Listener
     */
    private EditTextListener mEditTextListener;

    /**
     * Each edit restarts loading from page 1 for the current tab. An empty order search first
     * hides the list and then reloads the unfiltered orders.
     */
    class EditTextListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!isCustomer) {
                // Any order-search edit, including clearing, marks the list as searched, which
                // picks the "no matching orders" text.
                isSeacher = true;
                if (!StringUtils.isNullOrEmpty(s.toString())) {
                    page = 1;
                    type = 1;
                    if (isSFDS)
                        new SearchCustomerAsy().execute();
                    else
                        new getMyCustomerAsy().execute();
                } else {
                    page = 1;
                    list_client.setVisibility(View.GONE);
                    tv_none.setVisibility(View.GONE);
                    if (isSFDS)
                        new SearchCustomerAsy().execute();
                    else
                        new getMyCustomerAsy().execute();
                }
            } else {
                customerPage = 1;
                new CustomerListAsy().execute();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the drawer if it is visible and is consumed. Back otherwise goes
            // to the superclass, and any other key returns false.
            Log.e("isDrawerVisible", mDrawerLayout.isDrawerVisible(5) + "");
            if (mDrawerLayout.isDrawerVisible(5)) {
                mDrawerLayout.closeDrawer(5);
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    // 渠道电商获取订单数据
    class SearchCustomerAsy extends AsyncTask<String, Void, QueryScoreResult<MyCustomerInfo>> {
        Dialog dialog = null;

        @Override
        protected void onPreExecute() {
            // Hides the normal order container while searching; a successful result makes it
            // visible again.
            ll_customers_normal.setVisibility(View.GONE);
            ll_error.setVisibility(View.GONE);
            if (page == 1 && !et_search.isFocused()) {
                dialog = Utils.showProcessDialog(mContext, "正在获取数据...");
            }
            isLoading = true;
            super.onPreExecute();
        }

        @Override
        protected QueryScoreResult<MyCustomerInfo> doInBackground(String... params) {
            QueryScoreResult<MyCustomerInfo> seInfo = null;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userid", mApp.getUserInfo().userid);
            // newcode comes from the confirmed drawer filter when isOrderSure, else from the
            // project popup, else it is empty. Every parameter is sent, with an empty string when
            // unset.
            if (!StringUtils.isNullOrEmpty(newCode) && isOrderSure) {
                map.put("newcode", newCode);
            } else if (!StringUtils.isNullOrEmpty(search_newcode) && !isOrderSure) {
                map.put("newcode", search_newcode);
            } else {
                map.put("newcode", "");
            }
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
            if (!StringUtils.isNullOrEmpty(intent_circle)) {
                map.put("intent_circle", intent_circle);
            } else {
                map.put("intent_circle", "");
            }
            if (!StringUtils.isNullOrEmpty(origin)) {
                // The drawer's origin value is what is sent as customer_intent.
                map.put("customer_intent", origin);
            } else {
                map.put("customer_intent", "");
            }
            if (!StringUtils.isNullOrEmpty(require_huxing)) {
                map.put("require_huxing", require_huxing);
            } else {
                map.put("require_huxing", "");
            }
            if (!StringUtils.isNullOrEmpty(intent_area)) {
                map.put("intent_area", intent_area);
            } else {
                map.put("intent_area", "");
            }
            if (!StringUtils.isNullOrEmpty(house_pattern)) {
                map.put("house_pattern", house_pattern);
            } else {
                map.put("house_pattern", "");
            }
            // 价格区间转换为 最小值-最大值，0.00 表示不限
            if (!StringUtils.isNullOrEmpty(require_price) && !require_price.contains("全部")) {
                String price = require_price;
                if (!StringUtils.isNullOrEmpty(price)) {
                    if (price.contains("万以上")) {
                        price = price.replace("万以上", "-0.00");
                    }
                    if (price.contains("万以下")) {
                        price = price.replace("万以下", "");
                        price = "0.00-" + price;
                    }
                    if (price.contains("万")) {
                        price = price.replaceAll("万", "");
                    }
                }
                if (!StringUtils.isNullOrEmpty(price)) {
                    String[] split = price.split("\\-");
                    map.put("require_price_min", split[0]);
                    // A max of 0.00 means no upper bound and is sent empty.
                    if (!split[1].equals("0.00")) {
                        map.put("require_price_max", split[1]);
                    } else {
                        map.put("require_price_max", "");
                    }
                }
            } else {
                map.put("require_price_min", "");
                map.put("require_price_max", "");
            }
            if (!StringUtils.isNullOrEmpty(family_structure)) {
                map.put("family_structure", family_structure);
            } else {
                map.put("family_structure", "");
            }
            if (!StringUtils.isNullOrEmpty(profession)) {
                map.put("profession", profession);
            } else {
                map.put("profession", "");
            }
            if (!StringUtils.isNullOrEmpty(deny_source)) {
                // deny_source is sent as mediumFlag and chargepattern as pay_ability.
                map.put("mediumFlag", deny_source);
            } else {
                map.put("mediumFlag", "");
            }
            if (!StringUtils.isNullOrEmpty(buy_motive)) {
                map.put("buy_motive", buy_motive);
            } else {
                map.put("buy_motive", "");
            }
            if (!StringUtils.isNullOrEmpty(chargepattern)) {
                map.put("pay_ability", chargepattern);
            } else {
                map.put("pay_ability", "");
            }
            if (!StringUtils.isNullOrEmpty(focus)) {
                map.put("focus", focus);
            } else {
                map.put("focus", "");
            }
            map.put("page", page + "");
            map.put("pagesize", pagesize + "");
            map.put("realname", et_search.getText().toString() + "");
            try {
                seInfo = HttpApi.getQueryScoreResultByPullXml("396.aspx", map, "one", MyCustomerInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return seInfo;
        }

        @Override
        protected void onPostExecute(QueryScoreResult<MyCustomerInfo> seInfo) {
            // Only page 1 showed a dialog, so only page 1 dismisses it.
            if (page == 1 && MyCustomersActivity.this != null && !MyCustomersActivity.this.isFinishing()
                    && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The result is applied only while the order tab is current.
            if (!isCustomer) {
                ll_customers.setVisibility(View.VISIBLE);
                expandable_listview.setVisibility(View.GONE);
                if (seInfo != null) {
                    // On 12300 the drawer is shown and the rows are replaced on page 1 or appended
                    // on later pages. Any other code hides the list and shows the retry view.
                    if (seInfo.result.equals("12300")) {
                        mDrawerLayout.setVisibility(View.VISIBLE);
                        if (page == 1) {
                            mCustomers = seInfo.getList();
                        } else {
                            mCustomers.addAll(seInfo.getList());
                        }
                        if (!StringUtils.isNullOrEmpty(seInfo.count))
                            count = Integer.valueOf(seInfo.count);
                        if (mCustomers != null && mCustomers.size() != 0) {
                            rl_order_content.setVisibility(View.VISIBLE);
                            list_client.setVisibility(View.VISIBLE);
                            ll_hasCustomer.setVisibility(View.VISIBLE);
                            ll_customers_normal.setVisibility(View.VISIBLE);
                            // The footer stays while the server total exceeds the rows requested
                            // so far, page * pagesize.
                            if (count > page * pagesize) {
                                if (list_client.getFooterViewsCount() == 0) {
                                    list_client.addFooterView(moreView);
                                    tv_more_text.setText("上滑加载更多");
                                }
                            } else {
                                if (list_client.getFooterViewsCount() > 0)
                                    list_client.removeFooterView(moreView);
                            }
                            adapter.updateDatas(null, mCustomers, 1);
                            tv_none.setVisibility(View.GONE);
                        } else {
                            list_client.setVisibility(View.GONE);
                            rl_order_content.setVisibility(View.GONE);
                            ll_hasCustomer.setVisibility(View.VISIBLE);
                            tv_none.setVisibility(View.VISIBLE);
                            if (isSeacher)
                                tv_none.setText("没有符合条件的订单，你可以更改搜索条件试试！");
                            else
                                tv_none.setText("你还没有订单，快去抢单吧~");
                        }
                    } else {
                        rl_order_content.setVisibility(View.GONE);
                        list_client.setVisibility(View.GONE);
                        tv_none.setVisibility(View.GONE);
                        ll_error.setVisibility(View.VISIBLE);
                    }
                } else {
                    mDrawerLayout.setVisibility(View.GONE);
                    tv_none.setVisibility(View.GONE);
                    ll_error.setVisibility(View.VISIBLE);
                    toast("网络错误");
                }
                isLoading = false;
                list_client.onRefreshComplete();
                super.onPostExecute(seInfo);
            }
        }
    }

    // 获取订单数据
    class getMyCustomerAsy extends AsyncTask<String, Void, QueryScoreResult<MyCustomerInfo>> {

        @Override
        protected void onPreExecute() {
            // Hides the drawer during the load; this task does not show it again.
            ll_error.setVisibility(View.GONE);
            mDrawerLayout.setVisibility(View.GONE);
            Log.e("tag", !et_search.isFocusable() + "");
            // Page 1 shows the shared activity dialog unless the search field has focus.
            if (page == 1) {
                if (!et_search.isFocused()) {
                    dialog = Utils.showProcessDialog(mContext, "正在获取数据...");
                }
            }
            isLoading = true;
            super.onPreExecute();
        }

        @Override
        protected QueryScoreResult<MyCustomerInfo> doInBackground(String... params) {
            QueryScoreResult<MyCustomerInfo> seInfo = null;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userid", mApp.getUserInfo().userid);
            map.put("page", page + "");
            map.put("pagesize", pagesize + "");
            map.put("realname", et_search.getText().toString() + "");
            // Only filters that are set and not "0" are added; an unfiltered request carries just
            // user, page, page size and name.
            if (!StringUtils.isNullOrEmpty(search_newcode)) {
                map.put("newcode", search_newcode + "");
            }
            if (!StringUtils.isNullOrEmpty(sale_status) && !sale_status.equals("0")) {
                map.put("sale_status", sale_status);
            }
            // 意向程度，客户来源
            if (!StringUtils.isNullOrEmpty(customer_intent) && !customer_intent.equals("0")) {
                map.put("customer_intent", customer_intent.trim() + "");
            }
            if (!StringUtils.isNullOrEmpty(customer_from) && !customer_from.equals("0")) {
                map.put("customer_from", customer_from.trim() + "");
            }
            try {
                seInfo = HttpApi.getQueryScoreResultByPullXml("259.aspx", map, "one", MyCustomerInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return seInfo;
        }

        @Override
        protected void onPostExecute(QueryScoreResult<MyCustomerInfo> seInfo) {
            // Marks that an order result has arrived, so dismissing the guide mask no longer opens
            // a progress dialog.
            isIn = true;
            if (page == 1) {
                if (dialog != null && dialog.isShowing() && MyCustomersActivity.this != null
                        && !MyCustomersActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
            }
            if (!isCustomer) {

                list_client.setVisibility(View.VISIBLE);
                ll_customers.setVisibility(View.VISIBLE);
                expandable_listview.setVisibility(View.GONE);
                if (seInfo != null) {
                    // Same success handling as SearchCustomerAsy. Other result codes keep the
                    // content area and show a load-failure text rather than the retry view.
                    if (seInfo.result.equals("12300")) {
                        ll_customers_normal.setVisibility(View.VISIBLE);
                        if (page == 1) {
                            mCustomers = seInfo.getList();
                        } else {
                            mCustomers.addAll(seInfo.getList());
                        }
                        if (!StringUtils.isNullOrEmpty(seInfo.count))
                            count = Integer.valueOf(seInfo.count);
                        if (mCustomers != null && mCustomers.size() != 0) {
                            rl_order_content.setVisibility(View.VISIBLE);
                            list_client.setVisibility(View.VISIBLE);
                            ll_hasCustomer.setVisibility(View.VISIBLE);
                            ll_customers_normal.setVisibility(View.VISIBLE);
                            tv_none.setVisibility(View.GONE);
                            if (count > page * pagesize) {
                                if (list_client.getFooterViewsCount() == 0) {
                                    list_client.addFooterView(moreView);
                                    tv_more_text.setText("上滑加载更多");
                                }
                            } else {
                                if (list_client.getFooterViewsCount() > 0)
                                    list_client.removeFooterView(moreView);
                            }
                            adapter.updateDatas(null, mCustomers, 1);
                            tv_none.setVisibility(View.GONE);
                        } else {
                            list_client.setVisibility(View.GONE);
                            rl_order_content.setVisibility(View.GONE);
                            ll_hasCustomer.setVisibility(View.VISIBLE);
                            tv_none.setVisibility(View.VISIBLE);
                            if (isSeacher)
                                tv_none.setText("没有符合条件的订单，你可以更改搜索条件试试！");
                            else
                                tv_none.setText("你还没有订单，快去抢单吧~");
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
                super.onPostExecute(seInfo);
            }
        }
    }


    // 访问楼盘
    class getLoupanAsy extends AsyncTask<String, Void, QueryScoreResult<ProjectInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tv_none.setVisibility(View.GONE);
        }

        @Override
        protected QueryScoreResult<ProjectInfo> doInBackground(String... params) {
            QueryScoreResult<ProjectInfo> projectInfo = null;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userid", mApp.getUserInfo().userid);
            // Uses the current page and page size; from onCreate page is still 1, so only the
            // first 20 projects are requested.
            map.put("page", page + "");
            map.put("pagesize", pagesize + "");
            try {
                projectInfo = HttpApi.getQueryScoreResultByPullXml("260.aspx", map, "one", ProjectInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return projectInfo;
        }

        @Override
        protected void onPostExecute(QueryScoreResult<ProjectInfo> projectInfo) {
            if (projectInfo != null) {
                // On 14800 with a non-empty list, LOUPAN is rebuilt as "不限" followed by each
                // projname, one longer than projectInfos. Otherwise LOUPAN keeps its old value and
                // the project bar reports no data.
                if (projectInfo.result.equals("14800")) {
                    projectInfos = projectInfo.getList();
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
}
