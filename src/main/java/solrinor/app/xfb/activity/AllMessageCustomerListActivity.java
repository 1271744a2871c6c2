/*
 * Shows the signed-in advisor's customers in a paged list that can be filtered from four popup
 * menus (house type, property type, status, sort) and searched by name or mobile, lets the user
 * tick customers, and opens the SMS app addressed to every ticked mobile. Every filter or search
 * change goes through reloadData, which resets to page 1 and starts a CustomerInfosAsyncTask. That
 * task builds request parameters from customerinfo and the search box, then replaces or extends
 * clientInfos, merges new customers into allClientInfos by clientid, and calls setData to bind the
 * adapter and choose the empty views. Scrolling to the last row loads the next page while fewer
 * rows than the server total are shown. Ticked customers are kept as clientids in
 * setCheckCustomer, which filter changes do not clear. The static flag array holds the filter menu
 * positions across instances and is reset only by the header back button.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import solrinor.app.xfb.adapter.MySelectAdapter;
import solrinor.app.xfb.entity.CustomerEntity;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 全部群发信息页面
 */
public class AllMessageCustomerListActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView list_client;
	private CustomerListAdapter adapter;
	private ImageView iv_header_left, iv_allselect;
	private TextView tv_header_middle, tv_more_text, tv_none, et_keyword;;
	private LayoutInflater layoutInflater;
	private View moreView, header_bar, ll_header_left, ll_header_right,
			ll_header_right2;
	private Button btn_send;
	int firstItem;
	/**
	 * Set by onScroll to the index just past the last visible row.
	 */
	int lastItem;
	/**
	 * Page size sent as pagesize and used with page to decide whether the load-more footer is
	 * shown.
	 */
	private int pageSize = 20;
	/**
	 * One-based page number of the most recent request; reset to 1 by every reload and incremented
	 * only by the scroll listener.
	 */
	private int page = 1;
	/**
	 * Total number of matching customers, taken from the count field of each successful response.
	 */
	private long anyTotal = 0;
	/**
	 * Rows of the current query and the list the adapter binds to; page 1 replaces this object, so
	 * setData must then create a new adapter.
	 */
	private ArrayList<CustomerEntity> clientInfos = null;
	/**
	 * Every customer seen in any query on this screen, deduplicated by clientid; sending resolves
	 * mobiles from it, and unfiltered select-all uses it.
	 */
	private ArrayList<CustomerEntity> allClientInfos = null;
	/**
	 * Set when the last row, which can be the footer, becomes visible; cleared only after a
	 * next-page load starts.
	 */
	Boolean isLastRow = false;// 值为true是滑到最后一行
	Boolean isAdd = false;
	private PopupWindow mPopView;
	/**
	 * Client ids of ticked customers; rows read their checkbox state from it on every bind.
	 */
	private Set<String> setCheckCustomer = new HashSet<String>();
	/**
	 * Filter values sent as request parameters; a null field means that filter is off.
	 */
	private CustomerEntity customerinfo = new CustomerEntity();;
	private ListView lv_custmer_pop_room, lv_custmer_pop_floor,
			lv_custmer_pop_order;
	private ListView lv_custmer_pop_state;
	private View custmer_pop_room, custmer_pop_floor;
	private View custmer_pop_state, custmer_pop_order;
	DisplayMetrics metric;
	Context mContext;
	private RelativeLayout rl_CATEGORY_bg, rl_TYPE_bg, rl_CLIENT_bg,
			rl_PAIXU_bg;
	private TextView tv_CATEGORY_bg, tv_TYPE_bg, tv_CLIENT_bg, tv_PAIXU_bg,
			tv_cancel;
	private LinearLayout ll_hasCustomer, ll_allselect;
	/**
	 * When true, the next select-all tap selects rows; when false, the next tap clears every
	 * selection.
	 */
	private boolean isAll = true;
	private RelativeLayout ll_search, ll_bottom;
	private EditText et_search;
	private RelativeLayout rl_search;
	/**
	 * True while a load was started by typing in the search box; it hides the progress dialog and
	 * is reset after each response.
	 */
	private boolean is_search = false;
	// 筛选条件：0 户型、1 物业类型、2 客户状态、3 排序
	public static int[] flag = new int[4];
	private View ll_noneCustomer;

	/**
	 * Views must exist before listeners are registered, and initData must create clientInfos
	 * before reloadData reads its size.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-群发短信页");
		setContentView(R.layout.xfb_all_message_customer_list_activity);
		mContext = this;
		layoutInflater = LayoutInflater.from(mContext);
		// The keyboard starts hidden and the window resizes when the keyboard appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView();
		initData();
		registerLister();
		// The keyword passed by the caller is shown before setKS and the first load.
		et_keyword.setText(getIntent().getStringExtra("keyworkStatic"));
		setKS();
		reloadData();
	}

	private void initData() {
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		if (clientInfos == null) {
			clientInfos = new ArrayList<CustomerEntity>();
		}
		if (allClientInfos == null) {
			allClientInfos = new ArrayList<CustomerEntity>();
		}

	}

	/**
	 * Rebuilds the four tab labels from the static flag positions; for example flag[0] == 2 shows
	 * MyCustomersActivity.ROOM[2], and position 0 shows the default label; when flag[3] is 0 the
	 * sort label is left unchanged.
	 */
	private void setKS() {
		if (flag[0] != 0) {
			tv_CATEGORY_bg.setText(MyCustomersActivity.ROOM[flag[0]]);
		} else {
			tv_CATEGORY_bg.setText("户型");
		}
		if (flag[1] != 0) {
			tv_TYPE_bg.setText(MyCustomersActivity.CATEGORY[flag[1]]);
		} else {
			tv_TYPE_bg.setText("类型");
		}
		if (flag[2] != 0) {
			tv_CLIENT_bg.setText(MyCustomersActivity.CLIENT[flag[2]]);
		} else {
			tv_CLIENT_bg.setText("状态");
		}
		if (flag[3] != 0) {
			tv_PAIXU_bg.setText("排序");
		}
	}

	private void initView() {
		ll_allselect = (LinearLayout) findViewById(R.id.ll_allselect);
		btn_send = (Button) findViewById(R.id.btn_send);
		header_bar = findViewById(R.id.header_bar);
		header_bar.setVisibility(View.VISIBLE);
		ll_header_left = findViewById(R.id.ll_header_left);
		ll_header_right2 = findViewById(R.id.ll_header_right2);
		ll_header_right = findViewById(R.id.ll_header_right);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		ll_header_left.setVisibility(View.VISIBLE);
		ll_header_right2.setVisibility(View.GONE);
		ll_header_right.setVisibility(View.GONE);
		tv_header_middle.setText("选择联系人");
		iv_header_left.setBackgroundResource(R.drawable.xfb_btn_back);
		// Load-more footer view; onPostExecute adds or removes it depending on the remaining
		// total.
		moreView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.xfb_more, null);
		moreView.setBackgroundColor(getResources().getColor(R.color.white));
		tv_more_text = ((TextView) moreView.findViewById(R.id.tv_more_text));

		// 搜索，排序
		rl_CATEGORY_bg = (RelativeLayout) findViewById(R.id.rl_CATEGORY_bg);
		rl_TYPE_bg = (RelativeLayout) findViewById(R.id.rl_TYPE_bg);
		rl_CLIENT_bg = (RelativeLayout) findViewById(R.id.rl_CLIENT_bg);
		rl_PAIXU_bg = (RelativeLayout) findViewById(R.id.rl_PAIXU_bg);
		tv_CATEGORY_bg = (TextView) findViewById(R.id.tv_CATEGORY_bg);
		tv_TYPE_bg = (TextView) findViewById(R.id.tv_TYPE_bg);
		tv_CLIENT_bg = (TextView) findViewById(R.id.tv_CLIENT_bg);
		tv_PAIXU_bg = (TextView) findViewById(R.id.tv_PAIXU_bg);

		// 客户列表
		ll_hasCustomer = (LinearLayout) findViewById(R.id.ll_hasCustomer);
		ll_noneCustomer = findViewById(R.id.ll_noneCustomer);
		list_client = (ListView) findViewById(R.id.list_client);
		tv_none = (TextView) findViewById(R.id.tv_none);

		// 全选
		ll_bottom = (RelativeLayout) findViewById(R.id.ll_bottom);
		iv_allselect = (ImageView) findViewById(R.id.iv_allselect);
		et_keyword = (TextView) findViewById(R.id.et_message_keyword);

		rl_search = (RelativeLayout) findViewById(R.id.rl_message_search);
		ll_search = (RelativeLayout) findViewById(R.id.ll_message_search);
		et_search = (EditText) findViewById(R.id.et_message_search);
		tv_cancel = (TextView) findViewById(R.id.tv_message_cancel);

		// 户型
		custmer_pop_room = LayoutInflater.from(this).inflate(
				R.layout.xfb_custmer_pop_room, null);
		// 物业类型
		custmer_pop_floor = LayoutInflater.from(this).inflate(
				R.layout.xfb_custmer_pop_state, null);
		// 客户状态
		custmer_pop_state = LayoutInflater.from(this).inflate(
				R.layout.xfb_custmer_pop_state, null);
		// 排序
		custmer_pop_order = LayoutInflater.from(this).inflate(
				R.layout.xfb_custmer_pop_order, null);
		// 户型
		lv_custmer_pop_room = (ListView) custmer_pop_room.findViewById(R.id.lv);
		// 物业类型
		lv_custmer_pop_floor = (ListView) custmer_pop_floor.findViewById(R.id.lv);
		// 客户状态
		lv_custmer_pop_state = (ListView) custmer_pop_state.findViewById(R.id.lv);
		// 排序
		lv_custmer_pop_order = (ListView) custmer_pop_order.findViewById(R.id.lv);

		// setPadding takes pixels, so the list gets 80 raw pixels of bottom padding.
		list_client.setPadding(0, 0, 0, 80);
	}

	private void registerLister() {
		ll_header_left.setOnClickListener(this);
		ll_header_right.setOnClickListener(this);
		list_client.setOnScrollListener(new MyOnScrollListener());
		btn_send.setOnClickListener(this);
		rl_CATEGORY_bg.setOnClickListener(this);
		rl_TYPE_bg.setOnClickListener(this);
		rl_CLIENT_bg.setOnClickListener(this);
		rl_PAIXU_bg.setOnClickListener(this);
		et_keyword.setOnClickListener(this);
		// TYPE_NULL stops the keyboard from editing the keyword view; it only reacts to clicks.
		et_keyword.setInputType(InputType.TYPE_NULL);
		ll_allselect.setOnClickListener(this);
		iv_allselect.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		ll_search.setOnClickListener(this);

		registerpop();

	}

	private void registerpop() {
		// Each filter menu follows the same steps: close the popup, clear rows, remember the
		// position in flag, set the matching customerinfo field, relabel the tabs and reload as a
		// non-search request.
		lv_custmer_pop_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mPopView.dismiss();
						clientInfos.removeAll(clientInfos);
						page = 1;
						flag[0] = position;
						if (position != 0) {
							// The house type filter is sent as the position itself, for example
							// position 3 sends "3"; position 0 clears the filter.
							customerinfo.huxing = position + "";
						} else {
							customerinfo.huxing = null;
						}
						setKS();
						is_search = false;
						reloadData();
					}
				});
		lv_custmer_pop_floor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mPopView.dismiss();
						clientInfos.removeAll(clientInfos);
						page = 1;
						flag[1] = position;
						// Positions 1 to 4 map to fixed purpose names; any other position,
						// including 0, clears the filter.
						if (position == 1) {
							customerinfo.purpose = "住宅";
						} else if (position == 2) {
							customerinfo.purpose = "别墅";
						} else if (position == 3) {
							customerinfo.purpose = "写字楼";
						} else if (position == 4) {
							customerinfo.purpose = "商铺";
						} else {
							customerinfo.purpose = null;
						}
						setKS();
						is_search = false;
						reloadData();
					}
				});
		lv_custmer_pop_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mPopView.dismiss();
						clientInfos.removeAll(clientInfos);
						page = 1;
						flag[2] = position;
						// Positions 1 to 3 send the same digit, while position 4 sends "0"; any
						// other position clears the status filter.
						if (position == 1) {
							customerinfo.status = "1";
						} else if (position == 2) {
							customerinfo.status = "2";
						} else if (position == 3) {
							customerinfo.status = "3";
						} else if (position == 4) {
							customerinfo.status = "0";
						} else {
							customerinfo.status = null;
						}
						setKS();
						is_search = false;
						reloadData();
					}
				});

		lv_custmer_pop_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPopView.dismiss();
				clientInfos.removeAll(clientInfos);
				page = 1;
				flag[3] = position;
				// Position 0 sorts by update_time and 1 by add_time; any other position leaves the
				// previous sort value in place.
				if (position == 0) {
					customerinfo.addtime = "update_time";
				} else if (position == 1) {
					customerinfo.addtime = "add_time";
				}
				setKS();
				is_search = false;
				reloadData();
			}
		});
		/**
		 * 搜索框
		 */
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				page = 1;
				is_search = true;
				reloadData();
			}
		});

	}

	/**
	 * Keeps at most one popup in mPopView: the first call creates and shows one; later calls only
	 * close a showing popup without opening the new one, and otherwise build a new popup that does
	 * not close on outside touches.
	 */
	private void showPop(View v1, View v2) {
		if (mPopView == null) {
			mPopView = new PopupWindow(v1, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A transparent ColorDrawable(0) serves as the popup background.
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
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

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.rl_message_search:
			Log.e("rl_search", "rl_search");
			rl_search.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);
			et_search.requestFocus();
			// Toggling opens the keyboard for the search box, since the window starts with the
			// keyboard hidden.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_search.setFocusable(true);
			break;
		case R.id.ll_message_search:
			et_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_search.setFocusable(true);

			break;
		case R.id.tv_message_cancel:
			// Clearing the text fires the TextWatcher, which reloads the unsearched list.
			et_search.setText("");
			rl_search.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.GONE);
			et_search.requestFocus();
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}
			break;
		case R.id.rl_CATEGORY_bg:
			Analytics.trackEvent("新房帮app-2.6.1-群发短信", "点击", "户型");
			// A new adapter is built on each tap so the menu marks the option whose position is
			// stored in flag.
			lv_custmer_pop_room.setAdapter(new MySelectAdapter(mContext,
					MyCustomersActivity.ROOM, flag[0] + ""));
			showPop(custmer_pop_room, rl_CATEGORY_bg);
			break;
		case R.id.rl_TYPE_bg:
			Analytics.trackEvent("新房帮app-2.6.1-群发短信", "点击", "类型");
			lv_custmer_pop_floor.setAdapter(new MySelectAdapter(mContext,
					MyCustomersActivity.CATEGORY, flag[1] + ""));
			showPop(custmer_pop_floor, rl_TYPE_bg);
			break;
		case R.id.rl_CLIENT_bg:
			Analytics.trackEvent("新房帮app-2.6.1-群发短信", "点击", "状态");
			lv_custmer_pop_state.setAdapter(new MySelectAdapter(mContext,
					MyCustomersActivity.CLIENT, flag[2] + ""));
			showPop(custmer_pop_state, rl_CLIENT_bg);
			break;
		case R.id.rl_PAIXU_bg:
			Analytics.trackEvent("新房帮app-2.6.1-群发短信", "点击", "排序");
			lv_custmer_pop_order.setAdapter(new MySelectAdapter(mContext,
					MyCustomersActivity.PAIXU, flag[3] + ""));
			showPop(custmer_pop_order, rl_PAIXU_bg);
			break;
		// Select-all uses isAll to alternate between adding and clearing; an id already in the set
		// is not added twice.
		case R.id.ll_allselect:
		case R.id.iv_allselect:
			Analytics.trackEvent("新房帮app-2.6.1-群发短信", "点击", "全选");
			list_client.setVisibility(View.VISIBLE);
			if (isAll == true) {
				iv_allselect.setBackgroundResource(R.drawable.xfb_allselect_s);
				btn_send.setBackgroundResource(R.drawable.xfb_green_send);
				btn_send.setTextColor(Color.WHITE);
				// 全选
				if (flag[0] == 0 && flag[1] == 0 && flag[2] == 0
						&& flag[3] == 0
						&& StringUtils.isNullOrEmpty(et_search.getText().toString().trim())) {
					for (int i = 0; i < allClientInfos.size(); i++) {
						boolean isadd = true;
						for (int j = 0; j < setCheckCustomer.size(); j++) {
							if (setCheckCustomer.contains(allClientInfos.get(i).clientid)) {
								isadd = false;
							}
						}
						if (isadd) {
							setCheckCustomer.add(allClientInfos.get(i).clientid);
						}
					}
				} else {
					for (int i = 0; i < clientInfos.size(); i++) {
						boolean isadd = true;
						for (int j = 0; j < setCheckCustomer.size(); j++) {
							if (setCheckCustomer.contains(clientInfos.get(i).clientid)) {
								isadd = false;
							}
						}
						if (isadd) {
							setCheckCustomer.add(clientInfos.get(i).clientid);
						}
					}
				}
				isAll = false;
			} else {
				iv_allselect.setBackgroundResource(R.drawable.xfb_allselect_n);
				btn_send.setBackgroundResource(R.drawable.xfb_allselect_no_send);
				iv_allselect.setBackgroundResource(R.drawable.xfb_allselect_n);
				btn_send.setTextColor(0xffcbcbcb);
				// Clearing removes selections made under every filter, not only the visible rows.
				setCheckCustomer.clear();
				isAll = true;
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_send:
		case R.id.ll_header_right:
			Analytics.trackEvent("新房帮app-2.6.1-群发短信", "点击", "发送");
			// Mobiles are joined with ";" into one smsto URI; for ticked customers with mobiles A
			// and B it becomes "smsto:A;B", and ACTION_SENDTO opens the SMS app with those
			// recipients.
			if (setCheckCustomer.size() > 0) {
				// 群发逻辑;
				String smsto = "";
				if (!setCheckCustomer.isEmpty()) {
					// Looking up allClientInfos rather than clientInfos includes ticked customers
					// from earlier filters or pages.
					for (CustomerEntity mcuEntity : allClientInfos) {
						if (setCheckCustomer.contains(mcuEntity.clientid)) {

							if (StringUtils.isNullOrEmpty(smsto)) {
								smsto = mcuEntity.mobile;
							} else {
								smsto = smsto + ";" + mcuEntity.mobile;
							}
						}
					}
				}

				Uri uri = Uri.parse("smsto:" + smsto);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(intent);
			} else {
				Utils.toast(mContext, "请先选择要发送的联系人客户");
			}

			break;
		case R.id.ll_header_left:
			// The static filter state is reset so the next time this screen opens it starts
			// unfiltered.
			for (int i = 0; i < flag.length; i++) {
				flag[i] = 0;
			}
			finish();
			break;
		case R.id.iv_delete:
			et_keyword.setText("");
			reloadData();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes dialog button messages whose what is a DialogInterface button constant to the
	 * DialogInterface.OnClickListener carried in msg.obj, along with the stored dialog.
	 */
	class ButtonHandler extends Handler {
		private DialogInterface mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				((DialogInterface.OnClickListener) msg.obj).onClick(
						mDialog, msg.what);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Clearing and notifying before the request keeps the list from showing stale rows while the
	 * new page loads.
	 */
	private void reloadData() {
		page = 1;
		if (clientInfos.size() != 0) {
			clientInfos.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		loadData();
	}

	private void loadData() {
		new CustomerInfosAsyncTask().execute();

	}

	/**
	 * Creates a new adapter for the first page, reuses it for later pages, and switches between the
	 * list, the empty-result text and the no-customer view.
	 */
	private void setData() {
		// Later pages are appended to the same list object, so notifying the existing adapter is
		// enough.
		if (adapter == null || page == 1) {
			adapter = new CustomerListAdapter(this, clientInfos);
			list_client.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (clientInfos != null && clientInfos.size() >= 1) {
			list_client.invalidate();
			ll_hasCustomer.setVisibility(View.VISIBLE);
			tv_none.setVisibility(View.GONE);
			ll_noneCustomer.setVisibility(View.GONE);
			list_client.setVisibility(View.VISIBLE);
			ll_bottom.setVisibility(View.VISIBLE);
		} else {
			list_client.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
			// With no filters and an empty keyword, an empty result means the advisor has no
			// customers; otherwise a hint suggests changing the conditions.
			if (flag[0] == 0 && flag[1] == 0 && flag[2] == 0 && flag[3] == 0
					&& StringUtils.isNullOrEmpty(et_keyword.getText().toString())) {
				ll_noneCustomer.setVisibility(View.VISIBLE);
				ll_hasCustomer.setVisibility(View.GONE);
			} else {
				ll_noneCustomer.setVisibility(View.GONE);
				ll_hasCustomer.setVisibility(View.VISIBLE);
				tv_none.setVisibility(View.VISIBLE);
				tv_none.setText("没有符合条件的用户，你可以更改搜索条件试试！");
			}
		}
		adapter.notifyDataSetChanged();
	}

	private final class CustomerInfosAsyncTask extends
			AsyncTask<String, Void, QueryScoreResult<CustomerEntity>> {
		private Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			// The progress dialog appears only for page-1 loads not triggered by typing, so
			// searching and paging do not show it.
			if (page == 1) {
				if (!is_search) {
					dialog = Utils.showProcessDialog(mContext, "正在获取数据...");
				}
			}
			super.onPreExecute();
		}

		@Override
		protected QueryScoreResult<CustomerEntity> doInBackground(
				String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// 搜索关键字
			if (is_search || !StringUtils.isNullOrEmpty(et_search.getText().toString().trim())) {
				UtilsLog.e("dsfhkjs", et_search.getText().toString().trim());
				map.put("nameormobile", et_search.getText().toString().trim() + "");
			}
			// 户型
			map.put("huxing", customerinfo.huxing);
			// 物业类型
			map.put("purpose", customerinfo.purpose);
			// 客户状态
			map.put("status", customerinfo.status);
			// 排序
			map.put("sort", customerinfo.addtime);
			// 当前页 page
			map.put("page", page + "");
			// 页面大小 pagesize
			map.put("pagesize", pageSize + "");
			// 顾问id
			map.put("zygw_id", mApp.getUserInfo_Xfb().userid);
			QueryScoreResult<CustomerEntity> result = null;
			try {
				// Any exception during the request or XML parsing leaves result null, which
				// onPostExecute reports as a network error.
				result = HttpApi.getQueryScoreResultByPullXml("363.aspx", map,
						"clientlist", CustomerEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(QueryScoreResult<CustomerEntity> result) {
			if (page == 1) {
				// The dialog is dismissed only while the activity is not finishing.
				if (dialog != null && dialog.isShowing()) {
					if (AllMessageCustomerListActivity.this != null && !AllMessageCustomerListActivity.this.isFinishing()) {
						dialog.dismiss();
					}
				}
			}

			if (result != null) {
				String resultCode = result.result;
				// On 18402, page 1 replaces clientInfos with the returned list and later pages
				// append to it.
				if (resultCode.equals("18402")) {
					if (page == 1) {
						clientInfos = result.getList();
					} else {
						clientInfos.addAll(result.getList());
					}

					// Under a filter or keyword, new rows are merged into allClientInfos; if it is
					// empty, the whole page is added on the first pass and later passes find those
					// ids, so nothing is added twice.
					if (flag[0] != 0 || flag[1] != 0 || flag[2] != 0
							|| flag[3] != 0 || !StringUtils.isNullOrEmpty(et_keyword.getText().toString())) {//判断是不是条件搜索
						for (int i = 0; i < clientInfos.size(); i++) {
							boolean isadd = false;
							CustomerEntity clientEntity = clientInfos.get(i);
							if (allClientInfos.isEmpty() == false) {
								for (int j = 0; j < allClientInfos.size(); j++) {
									CustomerEntity client = allClientInfos.get(j);
									if (clientEntity.clientid
											.equals(client.clientid)) {
										isadd = false;
										break;
									} else {
										isadd = true;
									}
								}
							}else {
								allClientInfos.addAll(clientInfos);
							}
							if (isadd) {
								allClientInfos.add(clientEntity);
							}
						}
					} else {
						// Unfiltered pages are merged by clientid as well.
						for (CustomerEntity clientEntity : clientInfos) {
							boolean isadd = true;
							for (CustomerEntity client : allClientInfos) {
								if (clientEntity.clientid.equals(client.clientid)) {
									isadd = false;
									break;
								}
							}
							if (isadd) {
								allClientInfos.add(clientEntity);
							}
						}
					}

					setData();

					// For example count 45 gives anyTotal 45.
					if (!StringUtils.isNullOrEmpty(result.count)) {
						anyTotal = Integer.valueOf(result.count);
					}
					// 处理footerview消失显示
					if ((anyTotal) > page * pageSize) {
						if (list_client.getFooterViewsCount() == 0) {
							list_client.addFooterView(moreView);
							tv_more_text.setText("上滑加载更多");
						}
					} else {
						if (list_client.getFooterViewsCount() > 0)
							list_client.removeFooterView(moreView);
					}

				} else if (resultCode.equals("18401")) {// 返回数据为空
					list_client.setVisibility(View.GONE);
					tv_none.setVisibility(View.VISIBLE);
					// 判断是不是搜索状态 添加 还是显示没有客户
					if (flag[0] == 0 && flag[1] == 0 && flag[2] == 0
							&& flag[3] == 0
							&& StringUtils.isNullOrEmpty(et_search.getText().toString().trim())) {
						tv_none.setText("你还没有客户，快来添加吧~");
					} else {
						tv_none.setText("没有符合条件的用户，你可以更改搜索条件试试！");
					}

				} else {// 请求失败
					list_client.setVisibility(View.GONE);
					tv_none.setVisibility(View.VISIBLE);
					tv_none.setText("请求失败请重试！");
				}
			} else {// 网络错误
				toast("网络错误");
			}
			// Reset here so later non-search reloads show the progress dialog again.
			is_search = false;
			super.onPostExecute(result);
		}
	}

	/** 客户列表适配器 */
	class CustomerListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<CustomerEntity> list;

		/**
		 * Holds the caller's list by reference, so rows appended to it appear after
		 * notifyDataSetChanged.
		 */
		public CustomerListAdapter(Context context,
				ArrayList<CustomerEntity> list) {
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
		public long getItemId(int position) {
			// Item ids are row positions, not customer ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled rows reuse the Holder stored in the view tag to skip repeated lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.xfb_all_message_customer_list_item, null);
				holder.cb_push = (CheckBox) convertView.findViewById(R.id.cb_push);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_house_type = (TextView) convertView.findViewById(R.id.tv_house_type);
				holder.tv_telphone_number = (TextView) convertView.findViewById(R.id.tv_telphone_number);
				holder.ll_follow_tag = (LinearLayout) convertView
						.findViewById(R.id.ll_follow_tag);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			CustomerEntity ci = list.get(position);
			String cid = ci.clientid;
			// Checkbox state is rebuilt from setCheckCustomer on every bind because row views are
			// recycled.
			if (setCheckCustomer.contains(cid)) {
				holder.cb_push.setChecked(true);
			} else {
				holder.cb_push.setChecked(false);
			}
			// The listener is reattached on each bind so a recycled checkbox acts on its current
			// customer.
			registerListenerView(holder.cb_push, ci);
			if (StringUtils.isNullOrEmpty(ci.realname)) {
				holder.tv_name.setText("暂无");
			} else {
				holder.tv_name.setText(ci.realname);
			}
			if (StringUtils.isNullOrEmpty(ci.addtime)) {
				holder.tv_time.setText("暂无");
			} else {
				holder.tv_time.setText(StringUtils.getStringFormatDate(ci.addtime));
			}

			if (StringUtils.isNullOrEmpty(ci.mobile)) {
				holder.tv_telphone_number.setText("暂无");
			} else {
				holder.tv_telphone_number.setText(ci.mobile);
			}
			if (StringUtils.isNullOrEmpty(ci.huxing)) {
				holder.tv_house_type.setText("暂无");
			} else {
				holder.tv_house_type.setText(ci.huxing);
			}

			return convertView;
		}

		class Holder {
			public CheckBox cb_push;
			public TextView tv_name, tv_time, tv_house_type;
			private TextView tv_telphone_number;
			private LinearLayout ll_follow_tag;

		}

		private void registerListenerView(View view, final CustomerEntity info) {
			// A click listener is used because CheckBox toggles itself before calling it, so
			// isChecked gives the new state.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.trackEvent("新房帮app-2.6.1-群发短信", "点击",
							"选择联系人按钮");
					CheckBox checkBox = (CheckBox)v;
					if (checkBox.isChecked()) {
						setCheckCustomer.add(info.clientid);
					}else {
						setCheckCustomer.remove(info.clientid);
					}
					
					if (setCheckCustomer != null
							&& setCheckCustomer.size() > 0) {
						btn_send.setBackgroundResource(R.drawable.xfb_green_send);
						btn_send.setTextColor(Color.WHITE);
						// The select-all icon turns on when the ticked count equals the number of
						// current rows; for example 20 rows and 20 ticks selects it and makes the
						// next tap clear.
						if (clientInfos != null
								&& clientInfos.size() == setCheckCustomer
										.size()) {
							iv_allselect
									.setBackgroundResource(R.drawable.xfb_allselect_s);
							isAll = false;
						} else {
							iv_allselect
									.setBackgroundResource(R.drawable.xfb_allselect_n);

							isAll = true;
						}
					} else {
						btn_send.setBackgroundResource(R.drawable.xfb_allselect_no_send);
						iv_allselect.setBackgroundResource(R.drawable.xfb_allselect_n);
						btn_send.setTextColor(0xffcbcbcb);
						isAll = true;
					}
				}
			});
		}
	}

	/**
	 * ListView滑动监听事件
	 * */
	public final class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When the list stops scrolling at the last row and fewer rows than anyTotal are
			// shown, the next page loads; for example 20 rows of 45 requests page 2.
			if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
				if (adapter.getCount() < anyTotal) {
					page++;
					loadData();
					isLastRow = false;
				}

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
			int maxpage = totalItemCount / pageSize;
			// totalItemCount includes the footer, so reaching the footer row also counts as the
			// last row.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;
			}

		}
	}
}
