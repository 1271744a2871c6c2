/*
 * Shows the user's recommended floor plans in a paged list with two tabs, online (tag 0) and taken
 * down (tag 1), which the user switches from a popup under the header. Each tab keeps its own page
 * counter, server total, loaded rows and loading flags in arrays indexed by the tab tag.
 * reloadData or loadData start GetRecommendListAsy, whose result replaces or extends that tab's
 * rows before they are handed to RecommendAdapter. MyOnScrollListener asks for the next page when
 * the list rests on its last row and holds fewer rows than the server total. The add buttons run
 * GetApartmentPicAsy to fetch the bound project's room types and open ApartmentAblumListActivity
 * for the one picked. onResume reloads the list and refreshes the approved project through
 * GetApproveHouseAsy.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solrinor.app.xfb.adapter.RecommendAdapter;
import solrinor.app.xfb.entity.ApartmentInfo;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.RoomInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Callback_activity;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommenApartmentdActivity extends BaseActivity {
	/**
	 * Number of tabs; it sizes every per-tab array below and bounds the setup loop in initView.
	 */
	private int length = 2;
	private ListView lv_detail = null;
	/**
	 * Loaded rows per tab tag. Both entries start as the same empty list from initView; a page-1
	 * response replaces the entry, and later pages append to it.
	 */
	private Map<Integer, ArrayList<ApartmentInfo>> map = new HashMap<Integer, ArrayList<ApartmentInfo>>();
	private int currentTag = 0;// 在线0 已下架1
	/**
	 * Next page to request per tab. reloadData resets it to 1, and each non-empty response sets it
	 * from the server's page and then adds one.
	 */
	private int[] currentPage = new int[length];
	/**
	 * Header titles, indexed by tag.
	 */
	private String[] currentTitle = { "户型推荐", "已下架户型" };
	private RecommendAdapter adapter = null;
	/**
	 * Row total reported by the server per tab; scroll loading stops once the adapter holds this
	 * many rows. It starts at 20 until the first response arrives.
	 */
	private long[] totalcount = new long[length];
	private LinearLayout ll_nodata = null;

	private View header_bar;
	private ImageView iv_header_left;
	private ImageView iv_header_right;// 下架列表没有添加房源的按钮
	private LinearLayout ll_header_middle;
	private ImageView iv_header_up;
	private TextView tv_header_middle;
	private TextView tv_listview_tip;
	private Button btn_apartment_add;
	private LinearLayout ll_head;
	private ImageView iv_online;
	private ImageView iv_down;
	private RelativeLayout rl_online;
	private RelativeLayout rl_down;
	private TextView tv_nodata;
	private LinearLayout ll_error;
	private FrameLayout fl_recommend_pop_bg;

	/**
	 * Per tab, whether the last list row is on screen; onScroll writes it and onScrollStateChanged
	 * reads it.
	 */
	Boolean[] isLastRow = new Boolean[length];
	/**
	 * Per tab, true while a page request is in flight; onPreExecute sets it and only the non-empty
	 * success branch clears it.
	 */
	private boolean[] isLoading = new boolean[length];
	/**
	 * The single list request in flight; every new request cancels this one first.
	 */
	private GetRecommendListAsy dataTask = null;
	private View pop_me;
	private PopupWindow mPopView;
	private int screenHeight;
	private LayoutInflater mInflater;
	/**
	 * Makes sure the adapter callback in onWindowFocusChanged is installed only once.
	 */
	private boolean isLoad = true;
	private boolean isRefresh = false;
	/**
	 * Today's refresh count and remaining refreshes from the last successful list response, shown
	 * in tv_listview_tip.
	 */
	private String shuaCount = "0";
	private String shuaRest = "10";
	/** 楼盘户型列表 */
	private List<RoomInfo> itemlist = null;
	/**
	 * Room types whose num equals num_added, rebuilt together with itemlist on each room query.
	 */
	private List<RoomInfo> tempItemlist = null;
	/**
	 * Current room picker builder; it is set back to null when an item is chosen or the dialog is
	 * cancelled.
	 */
	private AlertDialog.Builder ab_select = null;
	private GetApartmentPicAsy dataAsy = null;
	/**
	 * 状态栏高度
	 */
	private int statusbarHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_apartment_list);
		Analytics.showPageView("新房帮app-2.4.0-户型推荐页");
		initView();
		// initView must find every view, including iv_header_right, before listeners are attached
		// to them here.
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the page, so the current tab reloads from page 1, for example
		// after the user comes back from adding a floor plan.
		reloadData(currentTag);
		new GetApproveHouseAsy().execute();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The top of the visible frame is the status bar height; popups and toasts are placed at
		// header height plus this offset.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusbarHeight = frame.top;
		// A zero top falls back to 48 pixels.
		if (statusbarHeight == 0) {
			statusbarHeight = 48;
		}

		// The header height is only known after layout, so the adapter gets it here on the first
		// focus change rather than in onCreate.
		if (isLoad) {
			isLoad = false;
			adapter.setDownApartment(new Callback_activity() {
				@Override
				public void changeToDown(int position, boolean isRefresh) {
					// The adapter reports a change with a tab position, and the page reloads that
					// tab from page 1.
					reloadData(position);
				}

				@Override
				public void callback_peerComment(String userid, String tid) {
				}

				@Override
				public void callback_peerComment(String cstid, String content, String touser) {
				}
			}, header_bar.getHeight(), statusbarHeight);
		}
	}

	/**
	 * 设置监听器
	 */
	private void registerListener() {
		iv_header_left.setOnClickListener(this);
		iv_header_right.setOnClickListener(this);
		btn_apartment_add.setOnClickListener(this);
		ll_header_middle.setOnClickListener(this);
		ll_head.setOnClickListener(this);
		rl_online.setOnClickListener(this);
		rl_down.setOnClickListener(this);
		ll_error.setOnClickListener(this);
		lv_detail.setOnScrollListener(new MyOnScrollListener());
	}

	/**
	 * Puts the green check on the popup row of the current tab and clears it from the other row.
	 */
	private void checkBg() {
		if (currentTag == 0) {
			iv_online.setBackgroundResource(R.drawable.checked_green_bg);
			iv_down.setBackgroundDrawable(null);
		} else {
			iv_down.setBackgroundResource(R.drawable.checked_green_bg);
			iv_online.setBackgroundDrawable(null);
		}
	}

	/**
	 * 点击控件时,触发的回调函数
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_head:
			showPop();// 点击弹出pop
			break;
		case R.id.ll_error:
			// Tapping the error panel retries the current tab.
			reloadData(currentTag);
			break;
		case R.id.iv_header_right:// 我有户型
		case R.id.btn_apartment_add:// 添加户型
			addApartment();
			break;
		case R.id.ll_header_middle:
			showPop();// 点击弹出pop
			break;
		case R.id.pop_header:
			showPop();// 点击弹出pop
			break;
		case R.id.rl_apartment_online:
			Analytics.trackEvent("新房帮app-2.4.0-户型推荐", "点击", "户型推荐");
			// Switches tab through reloadData; the showPop call that follows then closes the open
			// popup.
			reloadData(0);
			showPop();
			break;
		case R.id.rl_apartment_down:
			Analytics.trackEvent("新房帮app-2.4.0-户型推荐", "点击", "已下架");
			reloadData(1);
			showPop();
			break;
		default:
			break;
		}
	}

	private void addApartment() {
		Analytics.trackEvent("新房帮app-2.4.0-户型推荐", "点击", "添加");
		requestAdapterPic();
	}

	/**
	 * Switches to the given tab and restarts it at page 1. The right header button is shown only
	 * on the online tab. Cancelling the running task stops a late response for the old tab from
	 * reaching onPostExecute and overwriting the new tab.
	 */
	private void reloadData(int tag) {
		currentTag = tag;
		tv_header_middle.setText(currentTitle[currentTag]);
		currentPage[currentTag] = 1;
		if (currentTag == 0) {
			iv_header_right.setVisibility(View.VISIBLE);
		} else {
			iv_header_right.setVisibility(View.GONE);
		}
		if (dataTask != null) {
			dataTask.cancel(true);
		}
		dataTask = new GetRecommendListAsy();
		dataTask.execute("142.aspx");
	}

	/**
	 * 获取数据，交给异步线程处理
	 */
	public void loadData() {
		// Unlike reloadData, this keeps currentPage, so the task requests the next page of the
		// current tab.
		if (dataTask != null) {
			dataTask.cancel(true);
		}
		dataTask = new GetRecommendListAsy();
		dataTask.execute("142.aspx");
	}

	/**
	 * Same toggle as showPop, but it uses a non-focusable popup and sets no touch interceptor.
	 */
	public void showPop1() {
		checkBg();

		if (mPopView == null) {
			mPopView = new PopupWindow(pop_me, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
			mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			mPopView.setOutsideTouchable(true);
			mPopView.showAtLocation(header_bar, Gravity.TOP, 0, header_bar.getHeight() + statusbarHeight);
			mPopView.update();
			fl_recommend_pop_bg.setVisibility(View.VISIBLE);
			iv_header_up.setBackgroundResource(R.drawable.icon_up);
		} else if (mPopView.isShowing()) {
			mPopView.dismiss();
			mPopView = null;
		} else {
			mPopView = null;
			mPopView = new PopupWindow(pop_me, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
			mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopView.setOutsideTouchable(true);
			mPopView.showAtLocation(header_bar, Gravity.TOP, 0, header_bar.getHeight() + statusbarHeight);
			mPopView.update();
			fl_recommend_pop_bg.setVisibility(View.VISIBLE);
			iv_header_up.setBackgroundResource(R.drawable.icon_up);
		}
		if (mPopView != null) {
			mPopView.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					fl_recommend_pop_bg.setVisibility(View.GONE);
					iv_header_up.setBackgroundResource(R.drawable.icon_down);
				}
			});
		}
	}

	public void showPop() {
		// Toggles the tab popup. With no popup or a hidden one, it builds a new focusable popup
		// just below the header bar and shows the dim layer and the up arrow. With one showing, it
		// dismisses it and drops the reference. checkBg runs first so the check mark follows
		// currentTag.
		checkBg();

		if (mPopView == null) {
			mPopView = new PopupWindow(pop_me, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			mPopView.setOutsideTouchable(true);
			mPopView.showAtLocation(header_bar, Gravity.TOP, 0, header_bar.getHeight() + statusbarHeight);
			mPopView.update();
			fl_recommend_pop_bg.setVisibility(View.VISIBLE);
			iv_header_up.setBackgroundResource(R.drawable.icon_up);
		} else if (mPopView.isShowing()) {
			mPopView.dismiss();
			iv_header_up.setBackgroundResource(R.drawable.icon_down);
			mPopView = null;
		} else {
			mPopView = null;
			mPopView = new PopupWindow(pop_me, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopView.setOutsideTouchable(true);
			mPopView.showAtLocation(header_bar, Gravity.TOP, 0, header_bar.getHeight() + statusbarHeight);
			mPopView.update();
			fl_recommend_pop_bg.setVisibility(View.VISIBLE);
			iv_header_up.setBackgroundResource(R.drawable.icon_up);
		}
		if (mPopView != null) {
			// 弹窗打开时，把标题栏左右按钮上的点击转交给按钮本身
			mPopView.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean is_Contain = false;
					// Coordinates are relative to the popup, which sits below the header, so a y
					// of 0 or less means the touch lies in the header row above it. For example, a
					// tap on the back icon arrives with a negative y and an x inside that icon's
					// left/right span.
					float tempPositionX = event.getX();
					float tempPositionY = event.getY();

					int mLeft = iv_header_left.getLeft();
					int mRigth = iv_header_left.getRight();
					if (tempPositionX >= mLeft && tempPositionX <= mRigth) {
						if (tempPositionY <= 0) {
							iv_header_left.performClick();
							mPopView.dismiss();
							is_Contain = true;
							return is_Contain;
						}
					}
					// The right icon is visible only on the online tab, so a touch over it counts
					// only then.
					if (currentTag == 0) {
						mLeft = iv_header_right.getLeft();
						mRigth = iv_header_right.getRight();

						if (tempPositionX >= mLeft && tempPositionX <= mRigth) {
							if (tempPositionY <= 0) {
								iv_header_right.performClick();
								mPopView.dismiss();
								is_Contain = true;
								return is_Contain;
							}
						}
					}
					// Returning false lets the popup handle the touch as usual.
					return is_Contain;
				}
			});
			// Any dismissal, including an outside tap, hides the dim layer and restores the down
			// arrow.
			mPopView.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					fl_recommend_pop_bg.setVisibility(View.GONE);
					iv_header_up.setBackgroundResource(R.drawable.icon_down);
				}
			});
		}
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		header_bar = findViewById(R.id.header_bar);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);// 返回
		ll_header_middle = (LinearLayout) findViewById(R.id.ll_header_middle);
		iv_header_up = (ImageView) findViewById(R.id.iv_header_up);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);// 标题
		tv_listview_tip = (TextView) findViewById(R.id.tv_listview_tip);
		tv_listview_tip.setVisibility(View.GONE);
		btn_apartment_add = (Button) findViewById(R.id.btn_apartment_add);// 添加户型
		// The popup content is inflated on its own, so its rows and check icons are looked up in
		// pop_me rather than in the activity layout.
		pop_me = mInflater.inflate(R.layout.dialog_item_r, null);
		fl_recommend_pop_bg = (FrameLayout) findViewById(R.id.fl_recommend_pop_bg);
		rl_online = (RelativeLayout) pop_me.findViewById(R.id.rl_apartment_online);
		rl_down = (RelativeLayout) pop_me.findViewById(R.id.rl_apartment_down);
		iv_online = (ImageView) pop_me.findViewById(R.id.iv_apartment_online);
		iv_down = (ImageView) pop_me.findViewById(R.id.iv_apartment_down);
		ll_head = (LinearLayout) pop_me.findViewById(R.id.ll_head);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		lv_detail = (ListView) findViewById(R.id.lv_detail);
		ArrayList<ApartmentInfo> detailslist = new ArrayList<ApartmentInfo>();
		adapter = new RecommendAdapter(mContext,currentTag,header_bar);
		adapter.setUserid(mApp.getUserInfo().userid);
		// 户型刷新和上下架按店铺楼盘提交
		adapter.setPinfo(mApp.getShop_projname(mApp.getUserInfo()));
		// Each tab starts at page 1 with a provisional total of 20 and the shared empty list.
		for (int i = 0; i < length; i++) {
			totalcount[i] = 20;
			currentPage[i] = 1;
			map.put(i, detailslist);
		}
		adapter.update(map.get(currentTag), currentTag);
		lv_detail.setAdapter(adapter);
		checkBg();
		tv_header_middle.setText(currentTitle[currentTag]);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		// iv_header_right is found only here; registerListener and reloadData use it, and both run
		// after initView.
		iv_header_right = (ImageView) findViewById(R.id.iv_header_right);
	}

	/**
	 * 弹出dialog，选择楼的户型添加图片
	 * 
	 * @param roomItems
	 *            选房/楼 的实体类数组
	 */
	private void showPicDialog(final RoomInfo[] roomItems) {
		// Builds the dialog entries, one per room plus a trailing cancel entry at index length.
		// For 3 rooms, items holds 4 entries and index 3 means cancel.
		int length = roomItems.length;
		String[] items = new String[length + 1];
		for (int i = 0; i < length; i++) {
			items[i] = roomItems[i].display;
		}
		items[length] = "取消";
		if (ab_select == null || ab_select.show() == null) {
			ab_select = new AlertDialog.Builder(mContext);
			ab_select.setCancelable(false);
			ab_select.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// Any index other than the cancel index opens the album page for that room,
					// passing its param_room, its display name, a title and request code 1000.
					if (which != roomItems.length) {// 选择的楼/户型
						Intent intent = new Intent(mContext, ApartmentAblumListActivity.class);
						intent.putExtra("selectRoom", roomItems[which].param_room);
						intent.putExtra("selectRoomName", roomItems[which].display);
						intent.putExtra("title", "添加户型");
						intent.putExtra("request_code", 1000);
						startActivityForAnima(intent);
					}
					ab_select = null;
				}
			});
			ab_select.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					ab_select = null;
				}
			});
			ab_select.show();
		}
	}

	/**
	 * 没有户型数据时弹出提示
	 */
	private void showNoDateDialog() {
		// Shown when the project has no usable room type; confirming closes this page.
		SolvivoDialog.Builder dialog = new SolvivoDialog.Builder(mContext);
		dialog.setMessage("亲，本楼盘还没有户型图哦，您可以通知示例网工作人员及时发布，谢谢！");
		dialog.setCancelable(false);

		dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	private void requestAdapterPic() {
		// Only one room query runs at a time; starting a new one cancels the previous one.
		if (dataAsy != null) {
			dataAsy.cancel(true);
		}
		dataAsy = new GetApartmentPicAsy();
		dataAsy.execute("168.aspx");

	}

	/**
	 * 根据楼盘获取所有的户型
	 */
	class GetApartmentPicAsy extends AsyncTask<String, Void, QueryResult<RoomInfo>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Dismissing the progress dialog before the result arrives cancels the task, so
			// onPostExecute then does not run.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					cancel(true);
				}
			});
		}

		@Override
		protected QueryResult<RoomInfo> doInBackground(String... params) {
			QueryResult<RoomInfo> queryResult = null;
			// The query sends the user id and the bound project's newcode and parses each room
			// element into RoomInfo. Any exception leaves the result null, which onPostExecute
			// reports as no network.
			if (params != null && params[0] != null) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userid", mApp.getUserInfo().userid);
					map.put("newcode", mApp.getUserInfo().bindnewcode);
					queryResult = HttpApi.getQueryResultByPullXml(params[0], map, "room", RoomInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return queryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<RoomInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// Only code 8600 is handled as a room list; any other code shows the server's
				// message.
				if (result.result.equals("8600")) {
					ArrayList<RoomInfo> roomItemArrayList = result.getList();
					if (roomItemArrayList != null) {
						itemlist = new ArrayList<RoomInfo>();
						tempItemlist = new ArrayList<RoomInfo>();
						for (RoomInfo temp : roomItemArrayList) {
							if (!"0".equals(temp.num)) {// 剔除掉有问题的户型，即数量0
								// Rooms with num "0" are skipped entirely; among the rest, those
								// whose num equals num_added also go into tempItemlist.
								if (temp.num.equals(temp.num_added)) {
									// 将上传的加进去
									tempItemlist.add(temp);
								}
								itemlist.add(temp);
							}
						}
					} else {
						itemlist = null;
						tempItemlist = null;
					}
					// A non-empty list opens the picker and an empty one opens the no-data dialog
					// that ends the page; a null list shows nothing.
					if (itemlist != null && itemlist.size() != 0) {
						showPicDialog(itemlist.toArray(new RoomInfo[0]));
					} else if (itemlist != null && itemlist.size() == 0) {
						showNoDateDialog();
					}
				} else {
					itemlist = null;
					tempItemlist = null;
					Utils.toast(mContext, result.message, true);
				}
			} else {
				itemlist = null;
				tempItemlist = null;
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	/**
	 * 获取当前楼盘
	 */
	class GetApproveHouseAsy extends AsyncTask<Void, Void, QueryResult<ProjnameList>> {
		/**
		 * These fields hold the last matching project; if several entries are flagged, the last
		 * one in the list wins.
		 */
		String approve_house;
		String approve_house_name;
		JSONObject object = new JSONObject();

		@Override
		protected QueryResult<ProjnameList> doInBackground(Void... params) {
			QueryResult<ProjnameList> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo().userid);
			try {
				result = HttpApi.getQueryResultByPullXml("50.aspx", map, "usernewcode", ProjnameList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			// Only code 2500 updates state. Each entry with is_zygw_house "1" is written into the
			// app and into the user info as the bound project.
			if (result != null && result.result.equals("2500")) {
				for (ProjnameList p : result.getList()) {
					if (p != null && !StringUtils.isNullOrEmpty(p.is_zygw_house) && p.is_zygw_house.equals("1")) {
						approve_house = p.newcode;
						approve_house_name = p.projname;
						mApp.setApprove_house(approve_house);
						mApp.setApprove_house_name(approve_house_name);
						UserInfo info = mApp.getUserInfo();
						info.bindprojname = approve_house_name;
						info.bindnewcode = approve_house;
						mApp.setUserInfo(info);
					}
				}
				// The pair is stored as JSON, prefixed by the current date string and "<=>", under
				// a key made of user id plus city, and then reloaded with initDetail1. If no entry
				// matched, both values are still null here.
				try {
					object.put("approve_house", approve_house);
					object.put("approve_house_name", approve_house_name);
					String lasttime = StringUtils.getStringDate();
					mApp.setDetail1(mApp.getUserInfo().userid + mApp.getUserInfo().city, lasttime + "<=>" + object.toString());
					mApp.initDetail1(mApp.getUserInfo().userid + mApp.getUserInfo().city);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取推荐的户型列表
	 */
	class GetRecommendListAsy extends AsyncTask<String, Void, QueryResult<ApartmentInfo>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The blocking progress dialog appears only for the first page; later pages load
			// without it while the user scrolls.
			if (currentPage[currentTag] == 1) {
				dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						dialog.dismiss();
					}
				});
			}
			isLoading[currentTag] = true;
		}

		@Override
		protected QueryResult<ApartmentInfo> doInBackground(String... params) {
			QueryResult<ApartmentInfo> queryResult = null;
			if (params != null && params[0] != null) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userid", mApp.getUserInfo().userid);
					// Requests a page of 20 for the current tab; type is on for tag 0 and off for
					// tag 1.
					map.put("page", String.valueOf(currentPage[currentTag]));
					if (currentTag == 0) {
						map.put("type", "on");
					} else {
						map.put("type", "off");
					}
					map.put("pagesize", "20");
					queryResult = HttpApi.getQueryResultByPullXml(params[0], map, "one", ApartmentInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return queryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<ApartmentInfo> result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				ll_error.setVisibility(View.GONE);
				if (result.result.equals("6100")) {
					// 成功
					UtilsLog.e("size", (result.getList() == null ? 0 : result.getList().size()) + "");
					// The server's count and page drive paging. Example: with count 45 and page 1,
					// the tab's rows are replaced by 20 items and currentPage becomes 2. Scrolling
					// to the end loads page 2 (40 rows, page 3) and then page 3 (45 rows), after
					// which adapter.getCount() is no longer below 45 and loading stops.
					totalcount[currentTag] = Long.valueOf(result.count);
					currentPage[currentTag] = Integer.valueOf(result.page);
					shuaRest = result.shuaRest;
					shuaCount = result.shuaCount;
					tv_listview_tip.setText("今日已经刷新：" + shuaCount + "条   还可刷新：" + shuaRest + "条");
					if (result.getList() != null && result.getList().size() > 0) {
						lv_detail.setVisibility(View.VISIBLE);
						ll_nodata.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.GONE);
						if (currentTag == 0) {
							// 在线信息 要显示头部view
							tv_listview_tip.setVisibility(View.VISIBLE);
						} else {
							// 已下架咨询
							tv_listview_tip.setVisibility(View.GONE);
						}
						// Page 1 replaces the tab's list; later pages append to it.
						if (currentPage[currentTag] != 1) {
							ArrayList<ApartmentInfo> tmpList = map.get(currentTag);
							tmpList.addAll(result.getList());
							map.put(currentTag, tmpList);
						} else {
							map.put(currentTag, result.getList());
						}
						adapter.update(map.get(currentTag),currentTag);
						currentPage[currentTag]++;
						// This is the only place the loading flag is cleared, so a new page can be
						// requested only after a non-empty page has arrived.
						isLoading[currentTag] = false;
						if (isRefresh) {
							Utils.showWidthToast(mContext, "刷新成功", header_bar.getHeight(), statusbarHeight);
							isRefresh = false;
						}
					} else {
						// 没有数据
						if (currentTag == 0) {
							// 在线信息
							tv_listview_tip.setVisibility(View.GONE);
							lv_detail.setVisibility(View.GONE);
							ll_nodata.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
						} else {
							// 已下架咨询
							tv_listview_tip.setVisibility(View.GONE);
							lv_detail.setVisibility(View.GONE);
							ll_nodata.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Any code other than 6100 shows the same empty state as an empty list: the
					// layout panel on the online tab, the text on the taken-down tab.
					lv_detail.setVisibility(View.GONE);
					if (currentTag == 0) {
						// 在线信息
						ll_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setVisibility(View.GONE);
					} else {
						// 已下架咨询
						ll_nodata.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// 超时
				toast("网络连接超时，请稍后再试!");
				ll_error.setVisibility(View.VISIBLE);
				lv_detail.setVisibility(View.GONE);
				tv_listview_tip.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.GONE);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * 监听listview的滚动变化状态
	 */
	public final class MyOnScrollListener implements OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more only when scrolling has stopped on the last row, no request is in flight
			// for this tab, and the adapter holds fewer rows than the server total.
			if (isLastRow[currentTag] && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isLoading[currentTag] && adapter.getCount() < totalcount[currentTag]) {
					loadData();
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The last row counts as reached when the visible window touches the end; for example,
			// first item 30 with 10 visible and 40 in total gives 40 >= 40.
			isLastRow[currentTag] = false;
			if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
				isLastRow[currentTag] = true;
			}
		}
	}
}
