/*
 * Lets the user pick customers from a paged list and then opens the device's SMS composer
 * addressed to their mobile numbers. Four drop-down popups and a search box set filter values on a
 * shared CustomerEntity and in the static flag array. Each change resets to page 1 and starts
 * CustomerInfosAsyncTask, whose result goes through setData into CustomerListAdapter, and
 * scrolling to the bottom fetches and appends the next page. Checked client ids live in one set
 * that the row checkboxes, the select-all control and the send button all read and write.
 * clientInfos holds the rows shown now, while allClientInfos collects every distinct customer
 * loaded, and the send step looks up mobile numbers there.
 */
package com.solvivo.solrinor.activity;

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

import com.solvivo.app.activity.adapter.MySelectAdapter;
import com.solvivo.app.entity.CustomerEntity;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 类：AllMessageCustomerListActivity 功能：给多个客户发送短信
 */
public class AllMessageCustomerListActivity extends BaseActivity implements View.OnClickListener, MainActivity.OnClickRightBtnListener {
	/**
	 * Static, so the chosen filter indices outlive this activity instance and are read again by
	 * setKS in onCreate; the back button zeroes all four. Index 0 is room type, 1 category, 2
	 * status and 3 sort order. A value of 0 counts as "no choice" in the checks made by setData,
	 * onPostExecute and the select-all code.
	 */
	public static int[] flag = new int[4];
	private CustomerListAdapter adapter;
	private RelativeLayout ll_bottom;
	LayoutInflater layoutInflater;
	Context mContext;
	DisplayMetrics metric;
	private View header_bar, ll_header_left;
	private RelativeLayout ll_search;
	private ImageView iv_header_left;

	private LinearLayout ll_hasCustomer;
	private View ll_noneCustomer;
	private TextView tv_none;
	private ListView list_client, lv_custmer_pop_room, lv_custmer_pop_floor, lv_custmer_pop_state, lv_custmer_pop_order;
	private TextView tv_header_middle, et_keyword;
	private TextView tv_CATEGORY_bg, tv_TYPE_bg, tv_CLIENT_bg, tv_PAIXU_bg, tv_more_text;
	private EditText et_search;
	Dialog mProcessDialog;
	int firstItem;
	int lastItem;
	private boolean isLoading;
	private RelativeLayout rl_CATEGORY_bg, rl_TYPE_bg, rl_CLIENT_bg, rl_PAIXU_bg;
	private RelativeLayout rl_parent, rl_search;
	private TextView tv_header_right, tv_cancel;
	private LinearLayout ll_sift_top_bg, ll_allselect;
	private ImageView iv_allselect;
	private String keyword = "";
	/**
	 * Page size sent to the server and used to decide whether the "load more" footer stays; for
	 * example, page 2 covers records 21 to 40.
	 */
	private int pageSize = 20;
	/**
	 * One-based page number. Every reload and filter change sets it back to 1, and the scroll
	 * listener raises it by one per extra load.
	 */
	private int page = 1;
	/**
	 * Total record count reported by the server. The scroll listener compares it with the
	 * adapter's row count to decide whether another page exists.
	 */
	private long anyTotal = 0;
	/**
	 * Rows currently listed. On page 1 the list object is replaced by the server's list, so the
	 * adapter has to be rebuilt then.
	 */
	private ArrayList<CustomerEntity> clientInfos = null;
	/**
	 * Every distinct customer seen so far, matched by clientid. It is not cleared in this class,
	 * so it keeps growing across filter changes; the send step and unfiltered select-all read it.
	 */
	private ArrayList<CustomerEntity> allClientInfos = null;
	Boolean isLastRow = false;
	Boolean isAdd = false;
	private View moreView;
	private Button btn_send;
	private UserInfo userinfo;
	/**
	 * Checked client ids. Because it is a set, the same customer checked twice counts once. It is
	 * not cleared when filters change, so checks made under one filter remain after switching to
	 * another.
	 */
	private Set<String> setCheckCustomer = new HashSet<String>();
	/**
	 * Checked by the select-all branch; the only assignments set it to true.
	 */
	private boolean allAdd = true;
	private View custmer_pop_room;
	private View custmer_pop_floor;
	private View custmer_pop_state;
	private View custmer_pop_order;
	private View ll_header_right, ll_header_right2;
	private PopupWindow mPopView;
	/**
	 * Holds only the current filter values (huxing, purpose, status, and addtime used as the sort
	 * key), not a loaded customer. Fields left null are still put into the request map.
	 */
	private CustomerEntity customerinfo = new CustomerEntity();
	private List<String> attributeNames = new ArrayList<String>();
	/**
	 * Select-all toggle state: true means the next tap selects, false means it clears the
	 * selection. The row checkbox listener also updates it.
	 */
	private boolean isAll = true;
	private int type = 0;
	private boolean is_search = false; // 查询时隐藏进度提示框标志，默认为第一次加载

	/**
	 * The order matters: views must be found before data and listeners are set up, and et_keyword
	 * must be filled from the intent before reloadData so setData's empty-state check sees it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-群发短信页");
		setContentView(R.layout.all_message_customer_list_activity);
		mContext = this;
		userinfo = mApp.getUserInfo();
		layoutInflater = LayoutInflater.from(mContext);
		// Resizes the layout for the keyboard and keeps the keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		initData();
		registerLister();
		// Shows the keyword passed by the caller under the "keyworkStatic" extra. A missing extra
		// yields null, which clears the view.
		et_keyword.setText(getIntent().getStringExtra("keyworkStatic"));
		setKS();
		reloadData();
	}

	/**
	 * Captures the display metrics and creates the two row lists only when they are null, so lists
	 * that already exist are kept.
	 */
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
	 * Relabels the filter headers from the flag array. For example, flag[0] = 2 shows
	 * CustomerListActivity.ROOM[2], and 0 shows the default label. The sort header is only set
	 * when flag[3] is non-zero and is otherwise left as it is.
	 */
	private void setKS() {
		if (flag[0] != 0) {
			tv_CATEGORY_bg.setText(CustomerListActivity.ROOM[flag[0]]);
		} else {
			tv_CATEGORY_bg.setText("户型");
		}
		if (flag[1] != 0) {
			tv_TYPE_bg.setText(CustomerListActivity.CATEGORY[flag[1]]);
		} else {
			tv_TYPE_bg.setText("类型");
		}
		if (flag[2] != 0) {
			tv_CLIENT_bg.setText(CustomerListActivity.CLIENT[flag[2]]);
		} else {
			tv_CLIENT_bg.setText("状态");
		}
		if (flag[3] != 0) {
			tv_PAIXU_bg.setText("排序");
		}
	}

	/**
	 * Looks up every view once. The footer view and the four popup contents are inflated here so
	 * they can be reused; the type popup and the status popup share one layout but are separate
	 * instances, each with its own list.
	 */
	private void initView() {
		ll_allselect = (LinearLayout) findViewById(R.id.ll_allselect);
		btn_send = (Button) findViewById(R.id.btn_send);
		rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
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
		iv_header_left.setBackgroundResource(R.drawable.btn_back);

		ll_sift_top_bg = (LinearLayout) findViewById(R.id.ll_sift_top_bg);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once without a parent so the same footer can be added to and removed from the
		// list repeatedly in onPostExecute.
		moreView = inflater.inflate(R.layout.more, null);
		moreView.setBackgroundColor(getResources().getColor(R.color.white));
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		rl_CATEGORY_bg = (RelativeLayout) findViewById(R.id.rl_CATEGORY_bg);
		rl_TYPE_bg = (RelativeLayout) findViewById(R.id.rl_TYPE_bg);
		rl_CLIENT_bg = (RelativeLayout) findViewById(R.id.rl_CLIENT_bg);
		rl_PAIXU_bg = (RelativeLayout) findViewById(R.id.rl_PAIXU_bg);
		tv_CATEGORY_bg = (TextView) findViewById(R.id.tv_CATEGORY_bg);
		tv_TYPE_bg = (TextView) findViewById(R.id.tv_TYPE_bg);
		tv_CLIENT_bg = (TextView) findViewById(R.id.tv_CLIENT_bg);
		tv_PAIXU_bg = (TextView) findViewById(R.id.tv_PAIXU_bg);
		ll_hasCustomer = (LinearLayout) findViewById(R.id.ll_hasCustomer);
		ll_noneCustomer = findViewById(R.id.ll_noneCustomer);
		list_client = (ListView) findViewById(R.id.list_client);
		tv_none = (TextView) findViewById(R.id.tv_none);
		ll_bottom = (RelativeLayout) findViewById(R.id.ll_bottom);
		iv_allselect = (ImageView) findViewById(R.id.iv_allselect);
		et_keyword = (TextView) findViewById(R.id.et_message_keyword);
		rl_search = (RelativeLayout) findViewById(R.id.rl_message_search);
		ll_search = (RelativeLayout) findViewById(R.id.ll_message_search);
		et_search = (EditText) findViewById(R.id.et_message_search);
		tv_cancel = (TextView) findViewById(R.id.tv_message_cancel);
		custmer_pop_room = LayoutInflater.from(this).inflate(R.layout.custmer_pop_room, null);
		custmer_pop_floor = LayoutInflater.from(this).inflate(R.layout.custmer_pop_state, null);
		custmer_pop_state = LayoutInflater.from(this).inflate(R.layout.custmer_pop_state, null);
		custmer_pop_order = LayoutInflater.from(this).inflate(R.layout.custmer_pop_order, null);
		lv_custmer_pop_room = (ListView) custmer_pop_room.findViewById(R.id.lv);
		lv_custmer_pop_floor = (ListView) custmer_pop_floor.findViewById(R.id.lv);
		lv_custmer_pop_state = (ListView) custmer_pop_state.findViewById(R.id.lv);
		lv_custmer_pop_order = (ListView) custmer_pop_order.findViewById(R.id.lv);
		// Adds 80 px of bottom padding to the list, in pixels and not dp.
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
		// With TYPE_NULL the keyword view never brings up the keyboard and only acts as a click
		// target.
		et_keyword.setInputType(InputType.TYPE_NULL);
		ll_allselect.setOnClickListener(this);
		iv_allselect.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		registerpop();
	}

	/**
	 * Each popup's item listener follows the same order: dismiss the popup, empty the rows, reset
	 * to page 1, store the position in flag, map it to a filter value, relabel with setKS, clear
	 * is_search so the progress dialog appears, and reload.
	 */
	private void registerpop() {
		lv_custmer_pop_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopView.dismiss();
				// Removing the list from itself empties it; reloadData clears again and notifies
				// the adapter.
				clientInfos.removeAll(clientInfos);
				page = 1;
				flag[0] = position;
				if (position != 0) {
					// The room filter sends the position itself as text. For example, position 3
					// becomes "3", and position 0 removes the filter.
					customerinfo.huxing = String.valueOf(position);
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopView.dismiss();
				clientInfos.removeAll(clientInfos);
				page = 1;
				flag[1] = position;
				// Positions 1 to 4 map to four fixed property-use names; any other position,
				// including 0, removes the filter.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopView.dismiss();
				clientInfos.removeAll(clientInfos);
				page = 1;
				flag[2] = position;
				// Positions 1 to 3 send the same digit as status, position 4 sends "0", and any
				// other position sends null.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopView.dismiss();
				clientInfos.removeAll(clientInfos);
				page = 1;
				flag[3] = position;
				// Position 0 sorts by update_time and 1 by add_time. Any other position leaves the
				// previous sort key but is still stored in flag[3].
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
		// Every edit, including the clearing done by the cancel button, starts a fresh page-1 load
		// with is_search set, which suppresses the progress dialog; so each keystroke sends its
		// own request.
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
	 * Uses one shared popup reference. If a popup is already showing, the tap only dismisses it
	 * and drops the reference, so tapping another header while one is open closes it rather than
	 * opening the new one. Otherwise a new focusable popup is built around popView and shown below
	 * the anchor. The first popup is created outside-touchable; later ones are not.
	 */
	private void showPop(View popView, View anchorView) {
		if (mPopView == null) {
			mPopView = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopView.setOutsideTouchable(true);
			mPopView.showAsDropDown(anchorView, 0, 0);
			mPopView.update();
		} else {
			if (mPopView.isShowing()) {
				mPopView.dismiss();
				mPopView = null;
			} else {
				mPopView = null;
				mPopView = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				mPopView.setOutsideTouchable(false);
				mPopView.showAsDropDown(anchorView, 0, 0);
				mPopView.update();
			}
		}
	}

	/**
	 * A single click dispatcher for the header, the search bar, the filter headers, select-all and
	 * send, switched on the view id.
	 */
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.rl_message_search:
			Log.e("rl_search", "rl_search");
			// Swaps the collapsed search bar for the editable one and toggles the soft keyboard.
			rl_search.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);
			et_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_search.setFocusable(true);
			break;
		case R.id.ll_message_search:
			et_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_search.setFocusable(true);
			break;
		case R.id.tv_message_cancel:
			// Clearing the text fires the text watcher, which reloads the list without the
			// name-or-mobile term.
			et_search.setText("");
			rl_search.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.GONE);
			et_search.requestFocus();
			if (imm != null) {
				imm.hideSoftInputFromInputMethod(getWindow().getDecorView().getWindowToken(), 0);
			}
			break;
		case R.id.rl_CATEGORY_bg:
			Analytics.trackEvent("新房帮app-2.6.1-群发短信", "点击", "户型");
			// A fresh adapter is set each time the popup opens, and the current flag index, passed
			// as text, tells it which entry is chosen.
			lv_custmer_pop_room.setAdapter(new MySelectAdapter(mContext, MyCustomersActivity.ROOM, flag[0] + ""));
			showPop(custmer_pop_room, rl_CATEGORY_bg);
			break;
		case R.id.rl_TYPE_bg:
			Analytics.trackEvent("新房帮app-2.6.1-群发短信", "点击", "类型");
			lv_custmer_pop_floor.setAdapter(new MySelectAdapter(mContext, MyCustomersActivity.CATEGORY, flag[1] + ""));
			showPop(custmer_pop_floor, rl_TYPE_bg);
			break;
		case R.id.rl_CLIENT_bg:
			Analytics.trackEvent("新房帮app-2.6.1-群发短信", "点击", "状态");
			lv_custmer_pop_state.setAdapter(new MySelectAdapter(mContext, MyCustomersActivity.CLIENT, flag[2] + ""));
			showPop(custmer_pop_state, rl_CLIENT_bg);
			break;
		case R.id.rl_PAIXU_bg:
			Analytics.trackEvent("新房帮app-2.6.1-群发短信", "点击", "排序");
			lv_custmer_pop_order.setAdapter(new MySelectAdapter(mContext, MyCustomersActivity.PAIXU, flag[3] + ""));
			showPop(custmer_pop_order, rl_PAIXU_bg);
			break;
		// Select-all. With no filter and an empty search box it adds every id in allClientInfos,
		// which covers all customers loaded so far; otherwise it adds only the visible rows. For
		// example, after loading 40 customers and filtering down to 5, it adds 40 ids in the first
		// case and 5 in the second. A second tap clears the whole set, including ids checked under
		// other filters.
		case R.id.ll_allselect:
		case R.id.iv_allselect:
			Analytics.trackEvent("新房帮app-2.6.1-群发短信", "点击", "全选");
			list_client.setVisibility(View.VISIBLE);
			if (isAll) {
				iv_allselect.setBackgroundResource(R.drawable.allselect_s);
				btn_send.setBackgroundResource(R.drawable.green_send);
				btn_send.setTextColor(Color.WHITE);
				if (allAdd) {
					boolean add = true;
					if (flag[0] == 0 && flag[1] == 0 && flag[2] == 0 && flag[3] == 0 && StringUtils.isNullOrEmpty(et_search.getText().toString().trim())) {
						for (int i = 0; i < allClientInfos.size(); i++) {
							add = true;
							for (int j = 0; j < setCheckCustomer.size(); j++) {
								if (setCheckCustomer.contains(allClientInfos.get(i).clientid)) {
									add = false;
								}
							}
							if (add) {
								setCheckCustomer.add(allClientInfos.get(i).clientid);
							}
						}
					} else {
						for (int i = 0; i < clientInfos.size(); i++) {
							add = true;
							for (int j = 0; j < setCheckCustomer.size(); j++) {
								if (setCheckCustomer.contains(clientInfos.get(i).clientid)) {
									add = false;
								}
							}
							if (add) {
								setCheckCustomer.add(clientInfos.get(i).clientid);
							}
						}
					}
				} else {
					allAdd = true;
				}
				isAll = false;
			} else {
				iv_allselect.setBackgroundResource(R.drawable.allselect_n);
				btn_send.setBackgroundResource(R.drawable.allselect_no_send);
				iv_allselect.setBackgroundResource(R.drawable.allselect_n);
				btn_send.setTextColor(0xffcbcbcb);
				setCheckCustomer.clear();
				isAll = true;
			}
			adapter.notifyDataSetChanged();
			break;
		// Joins the mobiles of checked customers found in allClientInfos with semicolons; for
		// mobiles a and b the URI becomes "smsto:a;b". Rows that are shown are always merged into
		// allClientInfos in onPostExecute, so checked visible rows are found there.
		case R.id.btn_send:
		case R.id.ll_header_right:
			Analytics.trackEvent("新房帮app-2.6.1-群发短信", "点击", "发送");
			if (setCheckCustomer.size() > 0) {
				String smsto = "";
				if (!setCheckCustomer.isEmpty()) {
					for (CustomerEntity mcuEntity : allClientInfos) {
						if (setCheckCustomer.contains(mcuEntity.clientid)) {
							if (StringUtils.isNullOrEmpty(smsto)) {
								smsto = mcuEntity.mobile;
							} else {
								smsto += (";" + mcuEntity.mobile);
							}
						}
					}
				}
				Uri uri = Uri.parse("smsto:" + smsto);
				// ACTION_SENDTO with an smsto URI hands the recipients to the device's messaging
				// app; nothing is sent from this screen.
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(intent);
			} else {
				Utils.toast(mContext, "请先选择要发送的联系人客户");
			}
			break;
		case R.id.ll_header_left:
			// Resets the static filters so the next time this screen opens it starts unfiltered.
			for (int i = 0; i < flag.length; i++) {
				flag[i] = 0;
			}
			finish();
			break;
		case R.id.iv_delete:
			et_keyword.setText("");
			reloadData();
			break;
		}
	}

	/**
	 * Resets to page 1 and empties the rows, notifying the adapter so the list stops showing the
	 * old rows while the new request runs.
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
		// Creates a new task on every call, because an AsyncTask instance can execute only once.
		new CustomerInfosAsyncTask().execute();
	}

	/**
	 * Builds a new adapter for page 1 and keeps the current one for later pages. With no rows, the
	 * "no customers" view shows only when no filter and no keyword are set. Otherwise the "no
	 * match" hint shows.
	 */
	private void setData() {
		if (page == 1) {
			// A new adapter is needed on page 1 because onPostExecute has just replaced
			// clientInfos with a new list object. Later pages append to the same list, so
			// notifying the adapter is enough.
			adapter = new CustomerListAdapter(this, clientInfos);
			list_client.setAdapter(adapter);
		} else if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (clientInfos == null || clientInfos.size() < 1) {
			list_client.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
			if (flag[0] == 0 && flag[1] == 0 && flag[2] == 0 && flag[3] == 0 && StringUtils.isNullOrEmpty(et_keyword.getText().toString())) {
				ll_noneCustomer.setVisibility(View.VISIBLE);
				ll_hasCustomer.setVisibility(View.GONE);
			} else {
				ll_noneCustomer.setVisibility(View.GONE);
				ll_hasCustomer.setVisibility(View.VISIBLE);
				tv_none.setVisibility(View.VISIBLE);
				tv_none.setText("没有符合条件的用户，你可以更改搜索条件试试！");
			}
		} else {
			list_client.invalidate();
			ll_hasCustomer.setVisibility(View.VISIBLE);
			tv_none.setVisibility(View.GONE);
			ll_noneCustomer.setVisibility(View.GONE);
			list_client.setVisibility(View.VISIBLE);
			ll_bottom.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows clientInfos rows with a checkbox each. It keeps the list reference it was given, so
	 * changes made to that list appear after notifyDataSetChanged.
	 */
	class CustomerListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<CustomerEntity> list;

		public CustomerListAdapter(Context context, ArrayList<CustomerEntity> list) {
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
			return position;
		}

		/**
		 * Reuses recycled row views through the Holder tag. The checkbox state is taken from the
		 * checked-id set rather than from the view, because a recycled row still carries the
		 * previous row's state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.all_message_customer_list_item, null);
				holder.cb_push = (CheckBox) convertView.findViewById(R.id.cb_push);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_house_type = (TextView) convertView.findViewById(R.id.tv_house_type);
				holder.tv_telphone_number = (TextView) convertView.findViewById(R.id.tv_telphone_number);
				holder.ll_follow_tag = (LinearLayout) convertView.findViewById(R.id.ll_follow_tag);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			CustomerEntity ci = list.get(position);
			String cid = ci.clientid;
			holder.cb_push.setChecked(setCheckCustomer.contains(cid));
			// The listener is bound again on every call so that a click always refers to the
			// customer now shown in this row.
			registerListenerView(holder.cb_push, ci);
			if (StringUtils.isNullOrEmpty(ci.realname)) {
				// Empty or missing fields show the same placeholder text in each column.
				holder.tv_name.setText("暂无");
			} else {
				holder.tv_name.setText(ci.realname);
			}
			if (StringUtils.isNullOrEmpty(ci.addtime)) {
				holder.tv_time.setText("暂无");
			} else {
				holder.tv_time.setText(ci.addtime);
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

		/**
		 * The click arrives after the checkbox has already toggled, so isChecked gives the new
		 * state. The select-all icon turns on only when the number of checked ids equals the
		 * number of visible rows; for example, 20 rows with 20 checks turns it on. The comparison
		 * is by count only, so ids checked under another filter are counted too.
		 */
		private void registerListenerView(View view, final CustomerEntity info) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.trackEvent("新房帮app-2.6.1-群发短信", "点击", "选择联系人按钮");
					CheckBox checkBox = (CheckBox) v;
					if (checkBox.isChecked()) {
						setCheckCustomer.add(info.clientid);
					} else {
						setCheckCustomer.remove(info.clientid);
					}
					if (setCheckCustomer != null && setCheckCustomer.size() > 0) {
						btn_send.setBackgroundResource(R.drawable.green_send);
						btn_send.setTextColor(Color.WHITE);
						if (clientInfos != null && clientInfos.size() == setCheckCustomer.size()) {
							iv_allselect.setBackgroundResource(R.drawable.allselect_s);
							isAll = false;
						} else {
							iv_allselect.setBackgroundResource(R.drawable.allselect_n);
							isAll = true;
						}
					} else {
						btn_send.setBackgroundResource(R.drawable.allselect_no_send);
						iv_allselect.setBackgroundResource(R.drawable.allselect_n);
						btn_send.setTextColor(0xffcbcbcb);
						isAll = true;
					}
				}
			});
		}

		class Holder {
			CheckBox cb_push;
			LinearLayout ll_follow_tag;
			TextView tv_time, tv_house_type, tv_telphone_number, tv_name;

		}
	}

	/**
	 * Loads the next page when the list comes to rest at its last row and the server reported more
	 * records than the adapter holds.
	 */
	public final class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// For example, with anyTotal 45, a stop at row 20 loads page 2, a stop at row 40
				// loads page 3, and at row 45 nothing more is loaded. isLastRow is reset only when
				// a load starts.
				if (adapter.getCount() < anyTotal) {
					page++;
					loadData();
					isLastRow = false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer view, so reaching the footer counts as reaching
			// the last row.
			lastItem = firstVisibleItem + visibleItemCount;
			int total = totalItemCount / pageSize;
			if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
				isLastRow = true;
			}
		}
	}

	@Override
	public void handlerRightBtn() {
		Intent intent = new Intent();
		intent.setClass(this, CustomerInputActivity.class);
		startActivityForResult(intent, 100);
	}

	/**
	 * 查询客户列表 AsyncTask
	 */
	private final class CustomerInfosAsyncTask extends AsyncTask<String, Void, QueryScoreResult<CustomerEntity>> {
		/**
		 * Created only for a first-page load that was not triggered by typing in the search box,
		 * and dismissed in onPostExecute.
		 */
		private Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			// 若为第一页，显示进度提示框
			if (page == 1 && !is_search) {
				dialog = Utils.showProcessDialog(mContext, "正在获取数据...");
			}
			super.onPreExecute();
		}

		@Override
		protected QueryScoreResult<CustomerEntity> doInBackground(String... params) {
			// Builds the query. The name-or-mobile term is sent while is_search is set or the
			// search box holds text, the four filter values are sent even when null, and zygw_id
			// is the logged-in user's id.
			Map<String, String> map = new HashMap<String, String>();
			if (is_search || !StringUtils.isNullOrEmpty(et_search.getText().toString().trim())) {
				UtilsLog.e("dsfhkjs", et_search.getText().toString().trim());
				map.put("nameormobile", et_search.getText().toString().trim() + "");
			}
			map.put("huxing", customerinfo.huxing);
			map.put("purpose", customerinfo.purpose);
			map.put("status", customerinfo.status);
			map.put("sort", customerinfo.addtime);
			map.put("page", page + "");
			map.put("pagesize", pageSize + "");
			map.put("zygw_id", mApp.getUserInfo().userid);

			QueryScoreResult<CustomerEntity> result = null;
			try {
				// Requests 363.aspx and parses the "clientlist" elements into CustomerEntity
				// objects. Any exception is printed and leaves result null, which onPostExecute
				// reports as a network error.
				result = HttpApi.getQueryScoreResultByPullXml("363.aspx", map, "clientlist", CustomerEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<CustomerEntity> result) {
			// Dismisses the dialog only while the activity is not finishing.
			if (page == 1 && dialog != null && dialog.isShowing()) {
				if (AllMessageCustomerListActivity.this != null && !AllMessageCustomerListActivity.this.isFinishing()) {
					dialog.dismiss();
				}
			}
			if (result != null) {
				boolean isadd;
				String resultCode = result.result;
				// This result code fills the list: page 1 replaces clientInfos with the server's
				// list, and later pages append to it.
				if (resultCode.equals("18402")) {
					if (page == 1) {
						clientInfos = result.getList();
					} else {
						clientInfos.addAll(result.getList());
					}
					// When a filter or keyword is active, new rows are merged into allClientInfos
					// by clientid so repeated customers are not added twice. Without filters the
					// rows of this page are appended unless their clientid is already held.
					if (flag[0] != 0 || flag[1] != 0 || flag[2] != 0 || flag[3] != 0 || !StringUtils.isNullOrEmpty(et_keyword.getText().toString())) {
						for (int i = 0; i < clientInfos.size(); i++) {
							isadd = false;
							CustomerEntity clientEntity = clientInfos.get(i);
							if (!allClientInfos.isEmpty()) {
								for (int j = 0; j < allClientInfos.size(); j++) {
									CustomerEntity client = allClientInfos.get(j);
									if (clientEntity.clientid.equals(client.clientid)) {
										isadd = false;
										break;
									} else {
										isadd = true;
									}
								}
							} else {
								// When allClientInfos is empty, the whole of clientInfos is copied
								// on the first pass. isadd stays false so that row is not added
								// again, and the remaining rows then find themselves already
								// present. This branch walks all loaded rows, while the unfiltered
								// branch walks only the new page.
								allClientInfos.addAll(clientInfos);
							}
							if (isadd) {
								allClientInfos.add(clientEntity);
							}
						}
					} else {
						for (CustomerEntity clientEntity : result.getList()) {
							isadd = true;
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
					// A blank count keeps the previous anyTotal; a non-numeric count would throw
					// from Integer.valueOf.
					if (!StringUtils.isNullOrEmpty(result.count)) {
						anyTotal = Integer.valueOf(result.count);
					}
					// The footer stays while more records exist beyond the pages loaded. For
					// example, with a count of 45, on page 2 45 > 40 keeps it, and on page 3 45 >
					// 60 fails and removes it. The footer-count checks keep it from being added
					// twice.
					if (anyTotal > page * pageSize) {
						if (list_client.getFooterViewsCount() == 0) {
							list_client.addFooterView(moreView);
							tv_more_text.setText("上滑加载更多");
						}
					} else {
						if (list_client.getFooterViewsCount() > 0) {
							list_client.removeFooterView(moreView);
						}
					}

				} else if (resultCode.equals("18401")) {
					list_client.setVisibility(View.GONE);
					tv_none.setVisibility(View.VISIBLE);
					if (flag[0] == 0 && flag[1] == 0 && flag[2] == 0 && flag[3] == 0 && StringUtils.isNullOrEmpty(et_search.getText().toString().trim())) {
						tv_none.setText("你还没有客户，快来添加吧~");
					} else {
						tv_none.setText("没有符合条件的用户，你可以更改搜索条件试试！");
					}
				} else {
					// Any other result code hides the list and asks the user to retry.
					list_client.setVisibility(View.GONE);
					tv_none.setVisibility(View.VISIBLE);
					tv_none.setText("请求失败请重试！");
				}
			} else {
				toast("网络错误");
			}
			// is_search is reset after every result; later loads still send the name-or-mobile
			// query while the search box holds text.
			is_search = false;
			super.onPostExecute(result);
		}
	}

	/**
	 * Forwards a message whose what is BUTTON1, BUTTON2 or BUTTON3 to the
	 * DialogInterface.OnClickListener carried in obj, passing the dialog stored at construction.
	 * Other messages are ignored.
	 */
	class ButtonHandler extends Handler {
		private DialogInterface mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DialogInterface.BUTTON1:
			case DialogInterface.BUTTON2:
			case DialogInterface.BUTTON3:
				((DialogInterface.OnClickListener) msg.obj).onClick(mDialog, msg.what);
				break;
			}
		}
	}

	@Override
	public void handlerRightBtn2() {
	}

}
