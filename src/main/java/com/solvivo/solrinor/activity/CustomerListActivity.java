/*
 * Shows the current user's customer records from the local database as a paged list. Four dropdown
 * filters (room count, property type, client state, sort order), a keyword returned from a search
 * screen, and a "more" menu for bulk SMS, backup and adding customers narrow or act on that list.
 * Each filter choice is stored in the static flag array and the static customerinfo template, then
 * empties clientInfos, resets page to 1 and starts CustomerInfosAsyncTask. That task counts and
 * queries one page; its onPostExecute appends the rows, and setData refreshes the header count and
 * the empty-state views. onResume reloads from page 1, MyOnScrollListener requests the next page
 * at the bottom of the list, and one PopupWindow field is shared by every dropdown and the more
 * menu.
 */
package com.solvivo.solrinor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.app.db.DB;
import com.solvivo.app.entity.Customer;
import com.solvivo.app.entity.CustomerLog;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户管理列表
 */
public class CustomerListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Room dropdown labels, indexed by flag[0]. A nonzero position is stored as digits in
	 * customerinfo.room, e.g. position 2 gives room "2"; position 5 also makes doInBackground set
	 * attributeScope to "room" instead of adding room to attributeNames.
	 */
	public static String[] ROOM = new String[] { "不限", "一室", "两室", "三室", "四室", "四室以上" };
	/**
	 * Type dropdown labels, indexed by flag[1]; positions 1 to 4 copy the same text into
	 * customerinfo.category.
	 */
	public static String[] CATEGORY = new String[] { "不限", "住宅", "别墅", "写字楼", "商铺" };
	/**
	 * State dropdown labels, indexed by flag[2]; positions 1 to 4 copy the same text into
	 * customerinfo.userstate.
	 */
	public static String[] CLIENT = new String[] { "不限", "有效", "暂缓", "成交", "无效" };
	/**
	 * Sort dropdown labels; position 0 sorts on column str3 and position 1 on input_time, through
	 * attributeTimeName.
	 */
	public static String[] PAIXU = new String[] { "更新时间倒序", "录入时间倒序" };
	/**
	 * Selected position in each of the four dropdowns, where 0 means no filter. It is static and
	 * so outlives an instance, which is why onCreate swaps in a fresh zeroed array.
	 */
	public static int flag[] = new int[4];
	public static boolean returnBol = false;
	private InputMethodManager imm;
	/**
	 * Carries the room, category and userstate values picked in the dropdowns into the queries.
	 * Picking position 0 leaves the old field value in place, but that flag is then 0, so the
	 * field's name is not added to attributeNames.
	 */
	public static Customer customerinfo = new Customer();
	private TextView tv_header_middle, et_keyword, tv_none,
			tv_CATEGORY_bg, tv_TYPE_bg, tv_CLIENT_bg, tv_PAIXU_bg;
	private ImageView iv_header_left, iv_tu, iv_pop1, iv_pop2, iv_pop3;

	private RelativeLayout header_bar, rl_CATEGORY_bg, rl_TYPE_bg,
			rl_CLIENT_bg, rl_PAIXU_bg, rl_parent_customer, rl_search;
	private LinearLayout ll_header_right, ll_hasCustomer;
	private View ll_noneCustomer;
	private ListView list_client;
	private String keyword = "";

	/**
	 * The one popup shared by the four filter dropdowns and the more menu; null when none is held,
	 * so each showPop call toggles it.
	 */
	private PopupWindow mPopView;
	// 客户列表
	private int pageSize = 20, page = 1;
	/**
	 * Total matching rows from getCountForcomplex. It is shown in the header and compared with the
	 * adapter count to decide whether another page exists, and it is set to 0 when a page comes
	 * back empty or fails.
	 */
	private long anyTotal = 0;
	/**
	 * Rows gathered across pages. The adapter keeps this same list reference, so clearing or
	 * appending here followed by notifyDataSetChanged is enough to redraw.
	 */
	private ArrayList<Customer> clientInfos = null;
	private CustomerListAdapter adapter;
	/**
	 * Set true before a scroll-triggered load and back to false at the end of setData.
	 */
	private boolean isLoading = false;
	/**
	 * When true, the next scroll-triggered load restarts from page 1 through reloadData, which
	 * also clears it.
	 */
	private boolean isDelete = false;
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Set by onScroll once the last row is visible and consumed by onScrollStateChanged when
	 * scrolling stops.
	 */
	Boolean isLastRow = false;
	Boolean isAdd = false;
	/**
	 * Last name returned by the search screen under request code 104.
	 */
	public String keyworkStatic = "";
	private DB dcm;

	private ListView lv_custmer_pop_room, lv_custmer_pop_floor,
			lv_custmer_pop_state, lv_custmer_pop_order;

	/**
	 * Sort column passed to both queries; it stays last_fllow_time until the sort dropdown is
	 * used.
	 */
	private String attributeTimeName = "last_fllow_time";
	/**
	 * Together with attributeName2 and atttributeValue, this is set to "name", "phone" and the
	 * keyword when the keyword box has text, and all three are null otherwise.
	 */
	private String attributeName1 = null;
	private String attributeName2 = null;
	private String attributeScope;
	private String atttributeValue = null;
	/**
	 * Names of the customerinfo fields the query filters on; it is rebuilt from flag on every
	 * load.
	 */
	private List<String> attributeNames = new ArrayList<String>();
	private View custmer_pop_room, custmer_pop_floor, custmer_pop_state,
			custmer_pop_order;
	DisplayMetrics metric;
	/**
	 * One past the last visible row, from onScroll; setData scrolls to lastItem - 1 after a page
	 * is appended.
	 */
	int lastItem;
	private View moreView, pop_me;
	private int statusbarHeight = 48;// 默认值，onWindowFocusChanged 中更新为实际状态栏高度
	/**
	 * Set when the search screen returns a name so the next onResume keeps the keyword; cleared
	 * once that load finishes.
	 */
	private boolean fromSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-客户管理页");
		setContentView(R.layout.customer_list_activity);
		mContext = this;
		// The static flag would otherwise keep selections from an earlier instance of this screen.
		flag = new int[4];
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The keyword box never takes typing (its input type is set to TYPE_NULL later), so the
		// keyboard is kept hidden; tapping it opens the search screen instead.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Views must exist before listeners are attached; initData supplies the database and
		// clientInfos before the first load in onResume.
		initView();
		initData();
		registerLister();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect rect = new Rect();
		// rect.top is the top of the visible window area and is taken as the status bar height;
		// showPop() uses it to place the more menu below the header.
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		statusbarHeight = rect.top;
	}

	/**
	 * 再次进入Activity时，未登录则跳到登录页面
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 登录后才能查看该页面
		if (!mApp.isLogined()) {
			Intent loginIntent = new Intent(mContext, LoginActivity.class);
			loginIntent.putExtra("date", "2");
			if (mApp.getUserInfo() != null) {
				loginIntent.putExtra("username", mApp.getUserInfo().username);
			}
			startActivity(loginIntent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UtilsLog.e("CustomerListActivity", "CustomerListActivity onresume");
		rl_parent_customer.postInvalidateDelayed(1000L);
		// A dropdown or more menu left open is closed on return so the shared mPopView starts from
		// a hidden state.
		if (mPopView != null && mPopView.isShowing()) {
			mPopView.dismiss();
		}
		// The keyword survives a resume only right after a search result; otherwise it is cleared,
		// while the dropdown selections in flag are kept.
		if (!fromSearch) {
			et_keyword.setText("");
		}
		setKS();
		// Every resume restarts from page 1, so customers added or edited in other screens show
		// up.
		reloadData();
	}

	private void initData() {
		dcm = mApp.getDb();
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		// The list is created once; the adapter later wraps this same instance.
		if (clientInfos == null) {
			clientInfos = new ArrayList<Customer>();
		}
	}

	/**
	 * 根据筛选条件设置筛选栏的文字
	 */
	private void setKS() {
		// Each bar shows the chosen option's label, or its default caption when the flag is 0.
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
		// The sort bar shows the same caption whichever sort option is chosen.
		if (flag[3] != 0) {
			tv_PAIXU_bg.setText("排序");
		} else {
			tv_PAIXU_bg.setText("排序");
		}
	}

	private void initView() {
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rl_parent_customer = (RelativeLayout) findViewById(R.id.rl_parent_customer);
		moreView = mInflater.inflate(R.layout.more, null);
		header_bar = (RelativeLayout) findViewById(R.id.header_bar);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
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

		list_client = (ListView) findViewById(R.id.list_client);
		et_keyword = (TextView) findViewById(R.id.et_keyword);
		tv_none = (TextView) findViewById(R.id.tv_none);
		iv_tu = (ImageView) findViewById(R.id.iv_tu);

		custmer_pop_room = LayoutInflater.from(this).inflate(
				R.layout.custmer_pop_room,
				null);
		// The type dropdown inflates the same layout as the state dropdown; they are separate view
		// trees, each with its own list found below.
		custmer_pop_floor = LayoutInflater.from(this).inflate(R.layout.custmer_pop_state, null);
		custmer_pop_state = LayoutInflater.from(this).inflate(R.layout.custmer_pop_state, null);
		custmer_pop_order = LayoutInflater.from(this).inflate(R.layout.custmer_pop_order, null);
		lv_custmer_pop_room = (ListView) custmer_pop_room
				.findViewById(R.id.lv);
		lv_custmer_pop_floor = (ListView) custmer_pop_floor
				.findViewById(R.id.lv);
		lv_custmer_pop_state = (ListView) custmer_pop_state
				.findViewById(R.id.lv);
		lv_custmer_pop_order = (ListView) custmer_pop_order
				.findViewById(R.id.lv);

		lv_custmer_pop_room.setAdapter(new ArrayAdapter<String>(this,
				R.layout.customer_pop_item, ROOM));
		lv_custmer_pop_floor.setAdapter(new ArrayAdapter<String>(this,
				R.layout.customer_pop_item, CATEGORY));
		lv_custmer_pop_state.setAdapter(new ArrayAdapter<String>(this,
				R.layout.customer_pop_item, CLIENT));
		lv_custmer_pop_order.setAdapter(new ArrayAdapter<String>(this,
				R.layout.customer_pop_item, PAIXU));
		// more内控件
		pop_me = mInflater.inflate(R.layout.pop_me, null);
		iv_pop1 = (ImageView) pop_me.findViewById(R.id.iv_pop1);
		iv_pop2 = (ImageView) pop_me.findViewById(R.id.iv_pop2);
		iv_pop3 = (ImageView) pop_me.findViewById(R.id.iv_pop3);

	}

	/**
	 * Toggles the shared popup under an anchor, 10 px to the right. With no popup it creates and
	 * shows one; if one is showing it dismisses it and nulls the field; if one exists but is
	 * hidden it builds a new one with outside touches off. For example, tapping a filter bar opens
	 * the dropdown, and the item handler's own call to showPop then closes it. Tapping a second
	 * bar while a dropdown is open only closes the first one.
	 */
	private void showPop(View view, View AnchorView) {
		if (mPopView == null) {
			mPopView = new PopupWindow(view,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			mPopView.showAsDropDown(AnchorView, 10, 0);
			mPopView.update();
		} else if (mPopView != null && mPopView.isShowing()) {
			mPopView.dismiss();
			mPopView = null;
		} else {
			mPopView = null;
			mPopView = new PopupWindow(view,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(false);
			mPopView.showAsDropDown(AnchorView, 10, 0);
			mPopView.update();
		}
	}

	private void registerLister() {
		iv_header_left.setOnClickListener(this);
		iv_tu.setOnClickListener(this);
		// more内
		iv_pop1.setOnClickListener(this);
		iv_pop2.setOnClickListener(this);
		iv_pop3.setOnClickListener(this);

		ll_header_right.setOnClickListener(this);
		list_client.setOnScrollListener(new MyOnScrollListener());

		rl_CATEGORY_bg.setOnClickListener(this);
		rl_TYPE_bg.setOnClickListener(this);
		rl_CLIENT_bg.setOnClickListener(this);
		rl_PAIXU_bg.setOnClickListener(this);

		et_keyword.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		// With no input type, the box shows text but never opens a keyboard; the keyword is
		// entered in SelectClientNameActivity.
		et_keyword.setInputType(InputType.TYPE_NULL);
		registerpop();
	}

	private void registerpop() {
		// Each item handler follows the same order: empty the list, reset the page, close the
		// dropdown, record the flag, update the template, relabel the bars and load.
		lv_custmer_pop_room
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "户型");
						// Removing the list from itself empties it; the adapter is only notified
						// later, in setData.
						clientInfos.removeAll(clientInfos);
						page = 1;
						// The dropdown is showing at this point, so this call dismisses it.
						showPop(custmer_pop_room, (View) rl_CATEGORY_bg);
						flag[0] = position;
						// Position 3 stores room "3"; position 0 leaves the old value, which the
						// query ignores because flag[0] is 0.
						if (position != 0) {
							customerinfo.room = String.valueOf(position);
						}
						rl_parent_customer.postInvalidateDelayed(200L);
						setKS();
						loadData();
					}
				});
		lv_custmer_pop_floor
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "类型");
						clientInfos.removeAll(clientInfos);
						page = 1;
						showPop(custmer_pop_floor, (View) rl_TYPE_bg);
						flag[1] = position;
						// The stored text matches the CATEGORY label at the same index.
						if (position == 1) {
							customerinfo.category = "住宅";
						} else if (position == 2) {
							customerinfo.category = "别墅";
						} else if (position == 3) {
							customerinfo.category = "写字楼";
						} else if (position == 4) {
							customerinfo.category = "商铺";
						}
						rl_parent_customer.postInvalidateDelayed(200L);
						setKS();
						loadData();
					}
				});
		lv_custmer_pop_state
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "状态");
						clientInfos.removeAll(clientInfos);
						page = 1;
						showPop(custmer_pop_state, (View) rl_CLIENT_bg);
						flag[2] = position;
						if (position == 1) {
							customerinfo.userstate = "有效";
						} else if (position == 2) {
							customerinfo.userstate = "暂缓";
						} else if (position == 3) {
							customerinfo.userstate = "成交";
						} else if (position == 4) {
							customerinfo.userstate = "无效";
						}
						rl_parent_customer.postInvalidateDelayed(200L);
						setKS();
						loadData();
					}
				});
		lv_custmer_pop_order
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "排序");
						clientInfos.removeAll(clientInfos);
						page = 1;
						showPop(custmer_pop_order, (View) rl_PAIXU_bg);
						flag[3] = position;
						// str3 is filled from last_fllow_time by the adapter when empty, so
						// sorting on it covers rows that were never updated.
						if (position == 0) {
							attributeTimeName = "str3";
						} else if (position == 1) {
							attributeTimeName = "input_time";
						}
						rl_parent_customer.postInvalidateDelayed(200L);
						setKS();
						loadData();
					}
				});
	}

	/**
	 * Handles the header, filter bars, search box, more-menu items and the message and phone
	 * buttons in list rows; the adapter registers this activity as the listener for those row
	 * buttons.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The chosen name comes back through onActivityResult under request code 104.
		case R.id.rl_search:
		case R.id.et_keyword:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "搜索框");
			intent = new Intent();
			intent.setClass(mContext, SelectClientNameActivity.class);
			startActivityForResultAndAnima(intent, 104);
			break;
		// The image in the empty-customer view opens the customer input screen.
		case R.id.iv_tu:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "你还没有添加客户，快添加");
			intent = new Intent();
			intent.setClass(mContext, CustomerInputActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_CATEGORY_bg:
			showPop(custmer_pop_room, (View) rl_CATEGORY_bg);
			break;
		case R.id.rl_TYPE_bg:
			showPop(custmer_pop_floor, (View) rl_TYPE_bg);
			break;
		case R.id.rl_CLIENT_bg:
			showPop(custmer_pop_state, (View) rl_CLIENT_bg);
			break;
		case R.id.rl_PAIXU_bg:
			showPop(custmer_pop_order, (View) rl_PAIXU_bg);
			break;
		case R.id.iv_header_left:
			finish();
			break;
		case R.id.ll_header_right:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "更多");
			showPop();
			break;
		case R.id.ll_message:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "短信");
			// The adapter tags each row button with that row's Customer.
			Customer info = (Customer) v.getTag();
			// A null phone becomes "", so the single check below covers both a null and an empty
			// number.
			String phoneNum = info.phone == null ? "" : info.phone;
			if (phoneNum != null && !"".equals(phoneNum)) {
				Uri uri = Uri.parse("smsto:" + phoneNum);
				intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body", "");
				startActivityForAnima(intent);
			} else {
				Toast.makeText(this, "该客户没有电话", 2000).show();
			}
			break;
		case R.id.ll_phone:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "打电话");
			// 打电话
			info = (Customer) v.getTag();
			phoneNum = info.phone == null ? "" : info.phone;
			if (phoneNum != null && !"".equals(phoneNum)) {
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ phoneNum));
				startActivityForAnima(intent);
			} else {
				Toast.makeText(this, "该客户没有电话", 2000).show();
			}
			break;
		case R.id.iv_pop1:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-更多", "点击", "群发短信");
			// The more menu is showing when its item is tapped, so this call closes it before
			// leaving.
			showPop();
			intent = new Intent();
			intent.setClass(this, AllMessageCustomerListActivity.class);
			// Passes the current keyword text to the bulk-SMS screen.
			intent.putExtra("keyworkStatic", et_keyword.getText().toString());
			startActivityForAnima(intent);
			break;
		case R.id.iv_pop2:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-更多", "点击", "客户备份");
			showPop();
			// The first test needs isApproved to be non-empty, so it holds only when isApproved
			// equals "Y". When it is "N", an approveStatus of "approving" gets the review-pending
			// message and anything else gets the verification prompt; any other isApproved value,
			// or no user at all, also gets the prompt.
			if (mApp.getUserInfo() != null) {
				if ((!StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved))
						&& (StringUtils.isNullOrEmpty(mApp.getUserInfo()
								.isApproved) || mApp.getUserInfo()
								.isApproved.equals("Y"))) {
					Intent intent2 = new Intent();
					intent2.setClass(this, BackUpActivity.class);
					startActivityForAnima(intent2);
				} else if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved)
						&& mApp.getUserInfo().isApproved.equals("N")) {
					if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().approveStatus)) {
						if (mApp.getUserInfo().approveStatus.equals("approving")) {
							Utils.toast(mContext, "身份认证审核中，请耐心等待！",
									10000);
						} else {
							Utils.toast(
									mContext,
									"客户备份功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核",
									10000);
						}
					} else {
						Utils.toast(
								mContext,
								"客户备份功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核",
								10000);
					}
				} else {
					Utils.toast(
							mContext,
							"客户备份功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核",
							10000);
				}
			} else {
				toast("客户备份功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核");
			}
			break;	
		case R.id.iv_pop3:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-更多", "点击", "添加客户");
			showPop();
			intent = new Intent();
			intent.setClass(this, CustomerInputActivity.class);
			startActivityForResultAndAnima(intent, 100);

		default:
			break;
		}
	}

	/**
	 * Notifying right after clearing empties the visible list at once, before the new page
	 * arrives.
	 */
	private void reloadData() {
		page = 1;
		clientInfos.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		isDelete = false;
		loadData();
	}

	private void loadData() {
		// A new task is created on each call because an AsyncTask instance runs only once.
		new CustomerInfosAsyncTask().execute();
	}

	/**
	 * 转义 SQL 字符串字面量中的单引号
	 */
	private static String escapeSql(Object value) {
		// For example, O'Neil becomes O''Neil; String.valueOf turns null into the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	private void setData() {
		// The first call binds the adapter to clientInfos. Later calls redraw and scroll to
		// lastItem - 1; after a first page of 20 rows, lastItem is 20 and the selection goes to
		// row 19.
		if (adapter == null) {
			adapter = new CustomerListAdapter(this, clientInfos);
			list_client.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();

			list_client.setSelection(lastItem - 1);
		}
		// The header shows anyTotal, the full count, not the number of rows loaded so far.
		tv_header_middle.setText("客户(" + anyTotal + ")");
		if (clientInfos != null && clientInfos.size() >= 1) {
			list_client.invalidate();
			ll_hasCustomer.setVisibility(View.VISIBLE);
			tv_none.setVisibility(View.GONE);
			ll_noneCustomer.setVisibility(View.GONE);
			list_client.setVisibility(View.VISIBLE);
		}
		// 加载为空显示为空
		else {
			list_client.setVisibility(View.GONE);
			// With no filter, sort choice or keyword, an empty result shows the add-customer view;
			// otherwise it shows the no-match message inside the list area.
			if (flag[0] == 0 && flag[1] == 0 && flag[2] == 0 && flag[3] == 0
					&& StringUtils.isNullOrEmpty(et_keyword.getText()
							.toString())) {
				ll_noneCustomer.setVisibility(View.VISIBLE);
				ll_hasCustomer.setVisibility(View.GONE);
			} else {
				ll_noneCustomer.setVisibility(View.GONE);
				ll_hasCustomer.setVisibility(View.VISIBLE);
				tv_none.setVisibility(View.VISIBLE);
				tv_none.setText("没有符合条件的用户，你可以更改搜索条件试试！");
			}
		}
		isLoading = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs before onResume. Code 104 sets the keyword and zeroes every flag, so the reload in
		// onResume filters by keyword alone.
		switch (requestCode) {
		// 模糊搜索查找
		case 104:
			if (data != null) {
				et_keyword.setText(data.getStringExtra("CLIENTNAME"));
				keyworkStatic = data.getStringExtra("CLIENTNAME");
				fromSearch = true;
				flag[0] = 0;
				flag[1] = 0;
				flag[2] = 0;
				flag[3] = 0;
				setKS();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Same toggle as showPop(view, anchor), but for the more menu, placed at the top right 16 px
	 * from the edge. Its y offset is header height + statusbarHeight + 12, e.g. 96 + 48 + 12 = 156
	 * px.
	 */
	public void showPop() {
		if (mPopView == null) {

			mPopView = new PopupWindow(pop_me,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			mPopView.showAtLocation(ll_header_right, Gravity.TOP | Gravity.RIGHT, 16, header_bar.getHeight()+statusbarHeight+12);
			mPopView.update();
		} else if (mPopView != null && mPopView.isShowing()) {
			mPopView.dismiss();
			mPopView = null;
		} else {
			mPopView = null;
			mPopView = new PopupWindow(pop_me,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(false);
			mPopView.showAtLocation(ll_header_right, Gravity.TOP | Gravity.RIGHT, 16, header_bar.getHeight()+statusbarHeight+12);
			mPopView.update();
		}
		UtilsLog.e("statusbarHeight", statusbarHeight+"");
	}

	/**
	 * Treats msg.what as a dialog button id and msg.obj as that button's listener, calling onClick
	 * with the stored dialog; any other what value is ignored.
	 */
	class ButtonHandler extends Handler {
		private DialogInterface mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DialogInterface.BUTTON_NEUTRAL:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_POSITIVE:
				((DialogInterface.OnClickListener) msg.obj).onClick(mDialog, msg.what);
				break;
			default:
				break;
			}
		}
	}

	// -------------------------------------------------------------------------------------------
	// 内部类
	private final class CustomerInfosAsyncTask extends
			AsyncTask<Void, Void, List<Customer>> {

		/**
		 * Holds the exception from doInBackground, which then returns null; onPostExecute treats
		 * that as an empty page.
		 */
		private Exception mException;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Builds the query from flag, the keyword and the sort column, then runs a count and a
		 * single page query. For example, flag {2,1,0,0} with no keyword gives attributeNames
		 * [room, category], a template with room "2" and category "住宅", a null scope and sorting
		 * on last_fllow_time.
		 */
		@Override
		protected List<Customer> doInBackground(Void... params) {
			List<Customer> customers = null;
			try {
				// Only the last room option (index 5) uses the scope argument; positions 1 to 4
				// filter through attributeNames below.
				if (flag[0] > 4) {
					attributeScope = "room";
				} else {
					attributeScope = null;
				}
				if (StringUtils.isNullOrEmpty(et_keyword.getText().toString())) {
					attributeName1 = null;
					attributeName2 = null;
					atttributeValue = null;
				} else {
					attributeName1 = "name";
					attributeName2 = "phone";
					atttributeValue = et_keyword.getText().toString();
				}
				attributeNames.clear();
				if (flag[0] <= 4 && flag[0] > 0) {
					attributeNames.add("room");
				}
				if (flag[1] != 0) {
					attributeNames.add("category");
				}
				if (flag[2] != 0) {
					attributeNames.add("userstate");
				}
				UserInfo userinfo = mApp.getUserInfo();
				// flag[3] is left out of this check because sorting goes through
				// attributeTimeName. With the first three flags at 0, the template and names are
				// passed as null, so only the keyword, the scope and the sort apply.
				if (flag[0] == 0 && flag[1] == 0 && flag[2] == 0) {
					anyTotal = dcm.getCountForcomplex(Customer.class, null,
							null, attributeScope, attributeTimeName, true,
							atttributeValue, attributeName1, attributeName2,
							userinfo);
					customers = dcm
							.queryAllForPagination(Customer.class, null, null,
									attributeScope, attributeTimeName, true,
									atttributeValue, attributeName1,
									attributeName2, pageSize, page, userinfo);
				} else {
					// The count runs before the page query so anyTotal matches the same filters
					// used for this page.
					anyTotal = dcm.getCountForcomplex(Customer.class,
							customerinfo, attributeNames, attributeScope,
							attributeTimeName, true, atttributeValue,
							attributeName1, attributeName2, userinfo);
					customers = dcm
							.queryAllForPagination(Customer.class,
									customerinfo, attributeNames,
									attributeScope, attributeTimeName, true,
									atttributeValue, attributeName1,
									attributeName2, pageSize, page, userinfo);
				}
			} catch (Exception e) {
				mException = e;
				return null;
			}
			return customers;

		}

		@Override
		protected void onPostExecute(List<Customer> result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (result != null && result.size() > 0) {
					List<Customer> list = new ArrayList<Customer>();
					if (mApp.getUserInfo()==null) {
						for (Customer customer : result) {
							if (customer.userid == null) {
								list.add(customer);
							}
						}
					} else {
						if (mApp.getUserInfo() != null && mApp.getUserInfo().userid == null) {
							for (Customer customer : result) {
								if (customer.userid == null) {
									list.add(customer);
								}
							}
						} else {
							list = result;
						}
					}
					clientInfos.addAll(list);
					page = page + 1;
				} else {
					// Both a failed query (null) and an empty page land here, so the header then
					// reads a count of 0.
					anyTotal = 0;
				}
				setData();
				// The keyword from a search is kept only for this one load.
				fromSearch = false;
			}
		}

	}

	/**
	 * Binds the activity's clientInfos list by reference, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	class CustomerListAdapter extends BaseAdapter {
		private CustomerLog customerLog;
		private Context context;
		private ArrayList<Customer> list;

		public CustomerListAdapter(Context context, ArrayList<Customer> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int posi) {
			return posi;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Inflates and caches the row's child views once; reused rows take them back from the
			// tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.customer_list_item, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.ll_message = (LinearLayout) convertView
						.findViewById(R.id.ll_message);
				holder.ll_phone = (LinearLayout) convertView
						.findViewById(R.id.ll_phone);
				holder.ll_follow_tag = (LinearLayout) convertView
						.findViewById(R.id.ll_follow_tag);

				holder.line1 = (View) convertView.findViewById(R.id.line1);
				holder.line2 = (View) convertView.findViewById(R.id.line2);
				holder.line3 = (View) convertView.findViewById(R.id.line3);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final Customer ci = (Customer) list.get(position);
			handle(convertView, holder, ci, position);
			// context is this activity, so row button taps reach its onClick through the
			// ll_message and ll_phone cases.
			holder.ll_message.setOnClickListener((View.OnClickListener) context);
			holder.ll_phone.setOnClickListener((View.OnClickListener) context);

			holder.ll_message.setTag(ci);
			holder.ll_phone.setTag(ci);

			if (StringUtils.isNullOrEmpty(ci.name)) {
				holder.tv_name.setText("暂无");
			} else {
				holder.tv_name.setText(ci.name);
			}

			String price_min = ci.price_min;

			String price_max = ci.price_max;
			// The time comes from str3 when present. Otherwise last_fllow_time is shown and also
			// written into str3, so the str3 sort finds it next time. That row is matched by _id
			// when customerID is null, and by customerID otherwise.
			if (!StringUtils.isNullOrEmpty(ci.str3)) {
				holder.tv_time.setText(StringUtils.getStringForDate(ci.str3));
				holder.tv_time.setVisibility(View.VISIBLE);
			} else {
				holder.tv_time.setText(StringUtils
						.getStringForDate(ci.last_fllow_time));
				holder.tv_time.setVisibility(View.VISIBLE);
				if (ci.customerID == null) {
					dcm.updateData("update Customer set str3 = '"
							+ escapeSql(ci.last_fllow_time) + "' where _id = '" + escapeSql(ci._id)
							+ "'");
				} else {
					dcm.updateData("update Customer set str3 = '"
							+ escapeSql(ci.last_fllow_time) + "' where customerID = '"
							+ escapeSql(ci.customerID) + "'");
				}
			}
			if (!StringUtils.isNullOrEmpty(ci.follow)) {
				String cc = ci.follow;
			} else {
				// With no follow text, the newest CustomerLog for this customer is fetched, keyed
				// the same way as the update above.
				if (ci.customerID == null) {
					customerLog = dcm.queryObj(CustomerLog.class,
							"CustomerLog", "_id = '" + escapeSql(ci._id)
									+ "' order by _id desc limit (1)");
				} else {
					customerLog = dcm.queryObj(CustomerLog.class,
							"CustomerLog", "customerID = '" + escapeSql(ci.customerID)
									+ "' order by _id desc limit (1)");
				}
				if (customerLog != null) {
					String content = customerLog.content;

				}
			}
			UtilsLog.e("position", position + "");
			return convertView;
		}

		private void handle(View convertView, Holder holder,
				final Customer customerInfo, int position) {
			// Replaces the row's click listener on every bind so a reused row opens the customer
			// currently shown in it.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.trackEvent("新房帮app-2.6.1-客户管理", "点击", "客户列表");
					Intent intent = new Intent();
					// The row's Customer object travels to CustomerDetailActivity as the
					// "customer" extra.
					intent.putExtra("customer", customerInfo);
					intent.setClass(CustomerListActivity.this,
							CustomerDetailActivity.class);
					startActivityForAnima(intent, null);
				}
			});
		}

		/**
		 * Cached child views of one row, stored in the row view's tag.
		 */
		class Holder {
			LinearLayout ll_message;
			LinearLayout ll_phone;
			LinearLayout ll_follow_tag;
			TextView tv_name;
			TextView tv_time;
			View line1, line2, line3;

		}
	}

	/**
	 * 列表滚动监听，用于分页加载
	 */
	public final class MyOnScrollListener implements AbsListView.OnScrollListener {
		/**
		 * 滑动到底部并停止滚动时，若尚未加载全部数据则加载下一页；数据有删除时重新加载。
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Loads only while fewer rows are held than anyTotal. For example, with anyTotal
				// 45 and 40 rows loaded, page 3 is fetched; isLastRow is then cleared so the next
				// load waits until onScroll sees the bottom again.
				if (adapter.getCount() < anyTotal) {
					isLoading = true;
					if (isDelete) {// 如果数据有添加删除，列表变化重新加载
						reloadData();
					} else {
						loadData();
					}
					isLastRow = false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// lastItem is one past the last visible row and feeds the scroll position that setData
			// restores.
			lastItem = firstVisibleItem + visibleItemCount;
			int i = totalItemCount / pageSize;
			// 如果滑动到最底部
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& totalItemCount > 0) {
				// The check that totalItemCount is above 0 keeps an empty list from counting as
				// reaching the bottom.
				isLastRow = true;
			}
		}
	}
}
