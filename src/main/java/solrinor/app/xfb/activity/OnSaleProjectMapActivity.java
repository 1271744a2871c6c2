/*
 * Shows on-sale housing projects as tappable markers on a Baidu map, filtered by district,
 * property type, a "more" option and a typed project name. Each filter pick or search keystroke
 * starts AsyOnsaleList, which empties the markers and the parallel midlist, sends the current
 * filter fields to the server and, on success, hands the returned projects to markLocation.
 * markLocation centres the map and adds one marker per project with valid coordinates, appending
 * that project's mid to midlist in the same order. LocationOverlay.onTap relies on that order to
 * turn a marker index into a detail-page id. District names come from AsyQuyuList, run on every
 * onResume, which fills QUYU with "不限" at index 0.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.adapter.MySelectAdapter;
import solrinor.app.xfb.entity.OnsaleInfo;
import solrinor.app.xfb.entity.QuYuInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 在售楼盘地图
 */
public class OnSaleProjectMapActivity extends BaseActivity {
	MapView mMapView = null;
	private MapController mMapController = null;
	/**
	 * Single overlay holding every project marker; markLocation creates it lazily and later loads
	 * reuse it after removeAll.
	 */
	private LocationOverlay mOverlay = null;
	
	
	private PopupOverlay popOverlay = null;
	
	private OverlayItem mCurItem = null;
	
	

	private TextView tv_cancle;

	private ImageView iv_header_left = null;
	private ImageView iv_header_right = null;
	
	private TextView tv01;
	private TextView tv02;
	private TextView tv03;

	/**
	 * One popup shared by the three filter lists; showPop creates, closes or rebuilds it.
	 */
	private PopupWindow mPopView;

	/**
	 * Latest project list; replaced only when a successful response carries at least one entry.
	 */
	private List<OnsaleInfo> list = new ArrayList<OnsaleInfo>();
	/**
	 * Project ids in the same order as the markers added to mOverlay, so marker index i maps to
	 * midlist.get(i); an empty string stands in for a missing id, and it must be cleared whenever
	 * the overlay is emptied.
	 */
	private List<String> midlist = new ArrayList<String>();
	private MySelectAdapter mySelectAdapter;
	private View onsalepro_quyu_bg;
	private RelativeLayout rl_quyu_bg;
	private ListView lv_quyu;
	/**
	 * Selected district index as a string; "0" means no district filter, any other value indexes
	 * QUYU.
	 */
	private String quyuposition = "0";
	/**
	 * Null until AsyQuyuList succeeds, then "不限" followed by the district titles.
	 */
	private String[] QUYU;

	private View onsalepro_leixing_bg;
	private RelativeLayout rl_leixing_bg;
	private ListView lv_leixing;
	private RelativeLayout rl_search;
	private RelativeLayout ll_search;
	private EditText et_search;

	private String leixingposition = "0";// 类型选中项

	private View onsalepro_publish_bg;
	private RelativeLayout rl_publish_bg;
	private ListView lv_publish;
	private String publishposition = "0";// 更多选中项
	private int currentPage = 1;
	private boolean isChose = false;// 标记是否选择过筛选条件

	/**
	 * The selected index, not the label, is sent as PropertyType when it is not 0.
	 */
	private String[] LEIXING = new String[] { "不限", "刚需住宅", "改善住宅", "公寓",
			"写字楼/商铺", "旅游地产" };
	/**
	 * The selected index feeds both the Sort and mybind request fields.
	 */
	private String[] MORE = new String[] { "全部项目", "我的项目", "其他项目" };
	/**
	 * Search text; it is sent as ProjName only when non-empty.
	 */
	private String ProjName = null;
	private String city = null;
	private String userId = null;
	/**
	 * Becomes 1 once mOverlay has been added to the map's overlay list, so the same overlay is
	 * never added twice.
	 */
	private int judgeOverlays = 0;
	
	/**
	 * True after the user types in the search box; it suppresses the progress dialog and toasts,
	 * and opening any filter popup resets it.
	 */
	private boolean isSearch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The map manager must exist and be initialised before setContentView inflates the
		// MapView; it lives on the application, so only the first screen to get here creates it.
		AgentApp app = (AgentApp)this.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init(new AgentApp.XFBMyGeneralListener());
		}
		
		setContentView(R.layout.xfb_activity_onsaleprojectmap);
		
		
		mMapView = (MapView)findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		// Starting zoom until markLocation recentres on the first project.
		mMapController.setZoom(9);
		mMapView.setBuiltInZoomControls(true);
		// initViews must run first because registerLintener attaches listeners to the views it
		// finds.
		initViews();
		registerLintener();
		// 获得city地址
		UserInfo userInfo = mApp.getUserInfo_Xfb();
		if (userInfo != null) {
			city = userInfo.city;
			userId = userInfo.userid;
		}
		// The first load uses the default "0" filters; without user info City is left out and
		// AdviserId is null.
		new AsyOnsaleList().execute();
		
		
	}
	/**
	 *标注在售楼盘
	 */
	private void markLocation() {
		// First pass centres the map on the first project whose coordinates parse. coord_y is
		// latitude and coord_x longitude, each scaled by 1E6 into GeoPoint microdegrees, e.g. 31.2
		// becomes 31200000. A parse failure moves on to the next project.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null) {
					if (!StringUtils.isNullOrEmpty(list.get(i).coord_y)
							&& !StringUtils.isNullOrEmpty(list.get(i).coord_x)) {
						try {
							GeoPoint liveCenter = new GeoPoint((int) (Double
									.valueOf(list.get(i).coord_y) * 1E6), (int) (Double
									.valueOf(list.get(i).coord_x) * 1E6));
							mMapController.setCenter(liveCenter);
							break;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Second pass adds one marker per project whose coordinates parse and lie in range.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// Created on the first iteration; markLocation is only called with a non-empty
				// list, so mOverlay is non-null by the time it is added to the map below.
				if (mOverlay == null) {
					mOverlay = new LocationOverlay(getResources()
							.getDrawable(R.drawable.xfb_ol_mark), mMapView);
				}
				if (list.get(i) != null) {
					if (!StringUtils.isNullOrEmpty(list.get(i).coord_y)
							&& !StringUtils.isNullOrEmpty(list.get(i).coord_x)) {
						// 181.0 lies outside every valid coordinate; it survives only when parsing
						// fails, so that project is skipped.
						Double latitude = 181.0;
						Double longitude = 181.0;
						String coord_y = list.get(i).coord_y;
						String coord_x = list.get(i).coord_x;
						try {
							latitude = Double.valueOf(list.get(i).coord_y);
							longitude = Double.valueOf(list.get(i).coord_x);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (latitude.compareTo(181.0) == 0
								|| longitude.compareTo(181.0) == 0) {
							continue;
						}
						// Only longitudes in [-180, 180] and latitudes in [-90, 90] get a marker;
						// skipped projects add nothing to midlist, which keeps it aligned with the
						// overlay items.
						if (longitude.compareTo(180.0) <= 0
								&& longitude.compareTo(-180.0) >= 0) {
							if (latitude.compareTo(90.0) <= 0
									&& latitude.compareTo(-90.0) >= 0) {
							} else {
								continue;
							}
						} else {
							continue;
						}

						int latE6 = (int) (latitude * 1E6);
						int lngE6 = (int) (longitude * 1E6);

						
						GeoPoint liveGeoPoint = new GeoPoint(
								(int) (Double.valueOf(list.get(i).coord_y) * 1E6),
								(int) (Double.valueOf(list.get(i).coord_x) * 1E6));
						OverlayItem liveOverlayItem = new OverlayItem(liveGeoPoint,
								"", "");
						liveOverlayItem.setMarker(getResources().getDrawable(
								R.drawable.xfb_ol_mark));
						mOverlay.addItem(liveOverlayItem);
						// Appended right after addItem so marker index and midlist index stay
						// equal.
						if (!StringUtils.isNullOrEmpty(list.get(i).mid)) {
							midlist.add(list.get(i).mid);
						} else {
							midlist.add("");
						}

					}
				}

			}
		
		}
			// The overlay object is registered with the map only once; later reloads just change
			// its items.
			if (judgeOverlays==0) {
			
				mMapView.getOverlays().add(mOverlay);
				
				judgeOverlays =1;
			}
			
			// Redraws the map so the new markers appear.
			mMapView.refresh();
	}

	@Override
	protected void onDestroy() {
		// Releases the map view before the activity is torn down.
		mMapView.destroy();

		super.onDestroy();
	}

	
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	

	
	
	

	/**
	 * 注册事件
	 */
	private void registerLintener() {
		// The activity's own onClick handles these taps.
		tv_cancle.setOnClickListener(this);
		iv_header_left.setOnClickListener(this);
		iv_header_right.setOnClickListener(this);
		// 区域选择
		rl_quyu_bg.setOnClickListener(this);
		// 类型选择
		rl_leixing_bg.setOnClickListener(this);
		// 更多
		rl_publish_bg.setOnClickListener(this);

		ll_search.setOnClickListener(this);
		rl_search.setOnClickListener(this);

		// 区域选择
		lv_quyu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The popup is closed before reloading so the list does not stay over the map.
				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
				}

				// The list position equals the QUYU index because the adapter is built from QUYU,
				// so the header label shows the chosen district.
				quyuposition = position + "";
				currentPage = 1;
				isChose = true;

				if (QUYU != null && QUYU.length > 0) {
					tv01.setText(QUYU[Integer
							.parseInt(quyuposition)]);
				}

				// Each pick starts a fresh request carrying all current filter values.
				new AsyOnsaleList().execute();
			}

		});

		// 类型选择
		lv_leixing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
				}
				// Same flow as the district list, with the index kept for PropertyType.
				leixingposition = position+"";
				currentPage = 1;
				isChose = true;
				if (LEIXING != null && LEIXING.length > 0) {
					tv02.setText(LEIXING[Integer
							.parseInt(leixingposition)]);
				}
				new AsyOnsaleList().execute();
			}
		});

		// 更多
		lv_publish.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
				}
				// This one value drives both the Sort and mybind request fields.
				publishposition = position + "";
				currentPage = 1;
				isChose = true;

				if (MORE != null && MORE.length > 0) {
					tv03.setText(MORE[Integer
							.parseInt(publishposition)]);
				}
				new AsyOnsaleList().execute();

			}

		});

		// 模糊搜索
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
				// Typing switches to silent search mode; empty text clears ProjName, so the next
				// request omits it and returns unfiltered results.
				isSearch = true;
				currentPage = 1;
				if (!StringUtils.isNullOrEmpty(s.toString())) {

					ProjName = s.toString();

					new AsyOnsaleList().execute();

				} else {
					ProjName = "";
					new AsyOnsaleList().execute();
				}
			}

		});

	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		
		
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv01 = (TextView) findViewById(R.id.tv01);
		tv02 = (TextView) findViewById(R.id.tv02);
		tv03 = (TextView) findViewById(R.id.tv03);
		
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		iv_header_right = (ImageView) findViewById(R.id.iv_header_right);

		onsalepro_quyu_bg = LayoutInflater.from(this).inflate(
				R.layout.xfb_onsalepro_quyu_bg, null);
		onsalepro_leixing_bg = LayoutInflater.from(this).inflate(
				R.layout.xfb_onsalepro_leixing_bg, null);
		onsalepro_publish_bg = LayoutInflater.from(this).inflate(
				R.layout.xfb_onsalepro_publish_bg, null);

		lv_quyu = (ListView) onsalepro_quyu_bg.findViewById(R.id.lv);
		lv_leixing = (ListView) onsalepro_leixing_bg.findViewById(R.id.lv);
		lv_publish = (ListView) onsalepro_publish_bg.findViewById(R.id.lv);

		rl_quyu_bg = (RelativeLayout) this.findViewById(R.id.rl_quyu_bg);
		rl_leixing_bg = (RelativeLayout) this
				.findViewById(R.id.rl_leixing_bg);
		rl_publish_bg = (RelativeLayout) this
				.findViewById(R.id.rl_publish_bg);
		ll_search = (RelativeLayout) this.findViewById(R.id.ll_search);
		rl_search = (RelativeLayout) this.findViewById(R.id.rl_search);

		et_search = (EditText) this.findViewById(R.id.et_search);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏软件盘
		switch (v.getId()) {
		case R.id.iv_header_left:
			finish();
			break;
		case R.id.iv_header_right:
			Intent intent = new Intent(mContext,OnSaleProjectActivity.class);
			startActivity(intent);
			break;
		// Swaps the search bar into edit mode, focuses the field and shows the keyboard.
		case R.id.rl_search:
			Analytics.trackEvent("新房帮app-2.6.1-在售项目列表", "点击", "搜索");

			rl_search.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);
			et_search.setFocusable(true);
			// 请求获得焦点
			et_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.tv_cancle:
			rl_search.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.GONE);
			// Clearing the text fires afterTextChanged, which reloads with an empty ProjName.
			et_search.setText("");
			et_search.requestFocus();
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}
			break;
		case R.id.rl_quyu_bg:

			Analytics.trackEvent("新房帮app-2.6.1-在售项目地图", "点击", "区域");

			// Leaving search mode brings back the progress dialog and result toasts.
			isSearch =false; 
			
			MySelectAdapter adapter = new MySelectAdapter(this, QUYU,
					quyuposition);


			// With more than 7 districts the list height is capped at the customer_height
			// dimension.
			if (QUYU != null && QUYU.length > 7) {
				ViewGroup.LayoutParams layoutParams = lv_quyu.getLayoutParams();
				float dimension = getResources().getDimension(
						R.dimen.customer_height);
				layoutParams.height = (int) dimension;
			}
			// If no district name is longer than 5 characters, the list is narrowed to the
			// customer_width dimension.
			if (QUYU != null && QUYU.length > 0) {
				boolean flag = false;
				for (int i = 0; i < QUYU.length; i++) {
					if (QUYU[i].length() > 5) {
						flag = true;
					}
				}
				if (!flag) {
					ViewGroup.LayoutParams layoutParams = lv_quyu.getLayoutParams();
					float dimension = getResources().getDimension(
							R.dimen.customer_width);
					layoutParams.width = (int) dimension;
				}

			}
			lv_quyu.setAdapter(adapter);

			showPop(onsalepro_quyu_bg, rl_quyu_bg);

			break;
		case R.id.rl_leixing_bg:
			Analytics.trackEvent("新房帮app-2.6.1-在售项目列表", "点击", "类型");
			isSearch =false; 
			mySelectAdapter = new MySelectAdapter(this, LEIXING,
					leixingposition);

			lv_leixing.setAdapter(mySelectAdapter);

			showPop(onsalepro_leixing_bg, rl_leixing_bg);

			break;

		case R.id.rl_publish_bg:

			isSearch =false; 
			mySelectAdapter = new MySelectAdapter(this, MORE,
					publishposition);

			lv_publish.setAdapter(mySelectAdapter);

			
			showPop(onsalepro_publish_bg, rl_publish_bg);
			break;

		default:
			break;

		}
	}

	/**
	 * 列表筛选弹出popwindow
	 * 
	 * @param v1
	 *            弹出布局文件view
	 * @param v2
	 *            弹出来源view
	 */
	@SuppressWarnings("deprecation")
	private void showPop(View v1, View v2) {
		// Three states: no popup creates one anchored under v2, a showing popup is dismissed and
		// dropped so a second tap on a header closes it, and a hidden popup (closed by an item
		// pick) is rebuilt with the new content v1.
		if (mPopView == null) {
			mPopView = new PopupWindow(v1, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A transparent background, together with setOutsideTouchable, lets a touch outside
			// the popup dismiss it.
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);

			mPopView.showAsDropDown(v2, 0, 0);
			mPopView.update();
		} else if (mPopView.isShowing()) {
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

	/**
	 * Loads projects for the current filters and redraws the markers; the dialog exists only
	 * outside search mode.
	 */
	class AsyOnsaleList
			extends AsyncTask<Void, Void, QueryScoreResult<OnsaleInfo>> {
		private Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isSearch){
				dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			}
			// Markers and ids are emptied before the request so a tap during loading cannot use
			// stale ids.
			if (mOverlay != null) {
				if (mOverlay.size() > 0) {
					mOverlay.removeAll();
					mMapView.refresh();
				}
			}
			// 与覆盖物一一对应，需随覆盖物一起清空
			midlist.clear();
		}

		@Override
		protected QueryScoreResult<OnsaleInfo> doInBackground(Void... params) { 
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Always page 1 with 1000 rows, so every matching project arrives in one response.
				map.put("pageindex", 1 + "");
				map.put("pagecount", 1000 + "");
				if (!StringUtils.isNullOrEmpty(quyuposition)) {
					// "0" sends an empty Dist; any other index sends the district name from QUYU.
					if ("0".equals(quyuposition)) {
						map.put("Dist", "");
					} else {
						map.put("Dist",
								QUYU[Integer.parseInt(quyuposition)]);
					}

				}
				if (!StringUtils.isNullOrEmpty(leixingposition)) {
					if ("0".equals(leixingposition)) {
						map.put("PropertyType", "");
					} else {
						map.put("PropertyType", leixingposition);
					}

				}
				if (!StringUtils.isNullOrEmpty(publishposition)) {
					if ("0".equals(publishposition)) {
						map.put("Sort", "");
					} else {
						map.put("Sort", (publishposition)+ "");
					}
				}
				if (!StringUtils.isNullOrEmpty(ProjName)) {
					map.put("ProjName", ProjName);
				}
				if (!StringUtils.isNullOrEmpty(city)) {
					map.put("City", city);
				}
				// userId may be null when no user info was found in onCreate.
				map.put("AdviserId", userId);
				if (!StringUtils.isNullOrEmpty(publishposition)) {
					map.put("mybind", publishposition);
				} else {
					map.put("mybind", "0");
				}
				// Parses the XML response into OnsaleInfo items under the "mallprojinfo" element;
				// any exception returns null, which onPostExecute reports as a network error.
				return HttpApi.getQueryScoreResultByPullXml("329.aspx", map,
						"mallprojinfo", OnsaleInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<OnsaleInfo> result) {
			// isFinishing is checked so the dialog is not dismissed while the activity is closing.
			if (dialog != null && dialog.isShowing()
					&& !isFinishing()) {
				dialog.dismiss();
			}
			// Cleared again because another request may have drawn markers since this one started.
			if (mOverlay != null && mOverlay.size() > 0) {
				mOverlay.removeAll();
				mMapView.refresh();
			}
			midlist.clear();
			if (result != null) {
				if (result.getList() == null) {
					return;
				}
				
				// Outcode "100" means success: a non-empty list is drawn, an empty one shows
				// "暂无数据" and leaves the map blank. Other outcodes show the server message or a
				// generic network error, and only outside search mode.
				if("100".equals(result.outcode)){
					if(result.getList().size()>0){
						list = result.getList();
						markLocation();
					}else {
						if (!isSearch) {
							toast("暂无数据");
						}
					}
				}else if (result != null && !StringUtils.isNullOrEmpty(result.message)) {
					if (!isSearch) {
						toast(result.message);
					}
				} else {
					if (!isSearch) {
						
						toast("网络连接错误，请检查您的网络..");
					}
				}
			
			} else if (!isSearch) {
					toast("网络连接错误，请检查您的网络...");
				
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();

		// Districts reload on every resume so QUYU follows the current user's city.
		new AsyQuyuList().execute();

		
		
	}

	class AsyQuyuList extends AsyncTask<Void, Void, QueryScoreResult<QuYuInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected QueryScoreResult<QuYuInfo> doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			UserInfo userInfo = mApp.getUserInfo_Xfb();
			// Without user info the district list is left as it was.
			if (userInfo == null) {
				return null;
			}
			map.put("city", userInfo.city);
			QueryScoreResult<QuYuInfo> queryScoreResultByPullXml = null;
			try {
				queryScoreResultByPullXml = HttpApi.getQueryScoreResultByPullXml("333.aspx", map,
						"one", QuYuInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryScoreResultByPullXml;

		}

		@Override
		protected void onPostExecute(QueryScoreResult<QuYuInfo> result) {

			super.onPostExecute(result);

			// QUYU is rebuilt only for a non-empty result; e.g. 3 districts give a length-4 array
			// with "不限" at index 0, matching quyuposition "0" as no filter.
			if (result != null && result.getList().size() > 0) {
				ArrayList<QuYuInfo> list = result.getList();
				QUYU = new String[list.size() + 1];
				QUYU[0] = "不限";

				for (int i = 0; i < list.size(); i++) {
					QUYU[i + 1] = list.get(i).title;
				}
			} 
		}

	}
	
	/**
	 * Item indexes follow the order markLocation added markers, which matches midlist.
	 */
	public class LocationOverlay extends ItemizedOverlay {
		public LocationOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		/**
		 * index is the tapped marker's position; its mid, or "" if empty, is passed as "id" to the
		 * project detail screen.
		 */
		@Override
		protected boolean onTap(int index) {


			Intent intent = new Intent(mContext, WebOnSaleProDetailsActivity.class);
			if (!StringUtils.isNullOrEmpty(midlist.get(index))) {
				intent.putExtra("id", midlist.get(index));
			} else {
				intent.putExtra("id", "");
			}
			startActivityForAnima(intent);

			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			

			return false;
		}

	}
}
