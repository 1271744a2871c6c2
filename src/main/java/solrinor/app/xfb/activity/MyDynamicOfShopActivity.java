/*
 * Shows the user's shop posts in a paged pull-to-refresh list loaded from the "237.aspx" endpoint.
 * A background task sends userid, page, pagesize and newcode, then fills the list, appends a page,
 * or shows a no-data or error view. Scrolling to the end sets divide, and the list's refresh
 * callback then asks for the next page while more items remain. The header's publish button opens
 * a compose screen, and a result code 10 with a "send" extra resets to page one and reloads on the
 * next resume.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.adapter.MyShopDynamicAdapter;
import solrinor.app.xfb.entity.MyShopDynamicInfo;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.PullToRefreshListView;

/**
 * 我的动态
 */
public class MyDynamicOfShopActivity extends BaseActivity implements PullToRefreshListView.UpDate, View.OnClickListener {
	private PullToRefreshListView pullToRefreshListView;
	private ImageView iv_error;
	private TextView tv_nodata;
	/**
	 * Sent as "pagesize", and also used to decide whether another page exists.
	 */
	private int pageSize = 20;
	ArrayList<MyShopDynamicInfo> list = new ArrayList<MyShopDynamicInfo>();
	private MyShopDynamicAdapter adapter = null;
	/**
	 * Page number of the next request; it is advanced only after a page arrives and more items
	 * remain.
	 */
	private int currentPage = 1;
	/**
	 * Scroll state of the list, saved in onPause and restored in onResume.
	 */
	Parcelable state = null;
	private View footer = null;
	private int count;// 总数
	public boolean isLoading;
	/**
	 * Set once the list is scrolled to its end, and cleared after each load.
	 */
	private boolean divide = false;
	private String newcode;
	private ProjnameList shop_projname;
	/**
	 * Starts true so the first onResume loads page one.
	 */
	private boolean isSend=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_shop_mydynamicactivity, 1);
		setTitle("返回", "我的动态", "发布");
		initView();
		state = pullToRefreshListView.onSaveInstanceState();
		initData();
		registerListener();
		// newcode is set here, before onResume runs its first loadData, so the request carries it.
		shop_projname = mApp.getShop_projname(mApp.getUserInfo_Xfb());
		if (!StringUtils.isNullOrEmpty(shop_projname.newcode)) {
			newcode = shop_projname.newcode;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the scroll state saved in onCreate or onPause.
		pullToRefreshListView.onRestoreInstanceState(state);
		if(isSend){
			loadData();
			isSend=false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		state = pullToRefreshListView.onSaveInstanceState();
	}
	private void registerListener() {
		pullToRefreshListView.setUpDate(this);
		iv_error.setOnClickListener(this);
	}
	private void initData() {
		adapter = new MyShopDynamicAdapter(mContext, list);
		pullToRefreshListView.setAdapter(adapter);
	}

	public void initView() {
		iv_error = (ImageView) findViewById(R.id.iv_error);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		footer = LayoutInflater.from(this).inflate(R.layout.xfb_footer, null);
		pullToRefreshListView.addFooterView(footer);
		pullToRefreshListView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_error:
			// The error image is shown only after a failed load, so tapping it retries the same
			// page.
			loadData();
			break;

		default:
			break;
		}
	}

	private void loadData() {
		Log.i("MyDynamicOfShopActivity", "loadData()");
		new AsyncGetShopDynamic().execute("237.aspx");
	}
	
	@Override
	protected void handleHeaderEvent(int headRightId) {
		super.handleHeaderEvent(headRightId);
		// Header id 1 is the "发布" button; the compose screen is started with request code 1001.
		if (headRightId==1) {
			Analytics.trackEvent("新房帮app-2.6.1-我的动态页", "点击", "发布按钮");
			Intent mIntent = new Intent(MyDynamicOfShopActivity.this,
					ShopInfoSpeechActivity.class);
			startActivityForResultAndAnima(mIntent,1001);
		}
	}
	@Override
	public void upDateRefresh() {
		// Loads only if scrolled to the end, not busy, and a previous page set currentPage past 1.
		// The count check then stops requests once every item is loaded.
		if (divide && currentPage != 1 && !isLoading) {
			if (count > list.size()) {
				loadData();
			}
		}
	}

	@Override
	public void upDateAction(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The total includes the footer view, so this holds once the last row is visible.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			divide = true;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("MyDynamicOfShopActivity", "onActivityResult()");
		// Only result code 10 with "send" as the extra marks the list stale. Page one is then
		// reloaded in onResume, which runs after this callback.
		if (resultCode==10) {
			Log.i("MyDynamicOfShopActivity", "resultCode == 10");
			if(!StringUtils.isNullOrEmpty(data.getStringExtra("send"))){
				if("send".equals(data.getStringExtra("send"))){
					isSend=true;
					currentPage=1;
					Log.i("MyDynamicOfShopActivity", "isSend == "+isSend);
				}
			}
			
		}
	}
	class AsyncGetShopDynamic extends AsyncTask<String, Void, QueryScoreResult<MyShopDynamicInfo>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("MyDynamicOfShopActivity", "onPreExecute()");
			isLoading = true;
			// Only the first page shows a blocking progress dialog; later pages rely on the
			// footer.
			if (currentPage == 1) {
				dialog = Utils.showProcessDialog(mContext,
						"数据获取中,请稍候...");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
			}
		}

		@Override
		protected QueryScoreResult<MyShopDynamicInfo> doInBackground(String... params) {
			Log.i("MyDynamicOfShopActivity", " doInBackground()");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			map.put("page", currentPage + "");
			map.put("pagesize", pageSize + "");
			map.put("newcode", newcode);
			QueryScoreResult<MyShopDynamicInfo> result = null;
			try {
				// Any exception leaves result null, which onPostExecute treats as a network
				// failure.
				result = HttpApi.getQueryScoreResultByPullXml(params[0], map, "one",
						MyShopDynamicInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<MyShopDynamicInfo> result) {
			super.onPostExecute(result);
			Log.i("MyDynamicOfShopActivity", " onPostExecute()");
			isLoading = true;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// On failure the list is hidden and the tappable error image takes its place.
			if (result == null) {
				toast("获取数据失败，请检查网络！");
				iv_error.setVisibility(View.VISIBLE);
				pullToRefreshListView.setVisibility(View.GONE);
			} else {
				if (!StringUtils.isNullOrEmpty(result.result)) {
					// Result "000" shows the no-data text and returns before the refresh reset at
					// the end.
					if ("000".equals(result.result)) {
						tv_nodata.setText("暂无数据！");
						tv_nodata.setVisibility(View.VISIBLE);
						return;
					}
				}
				pullToRefreshListView.setVisibility(View.VISIBLE);
				iv_error.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.GONE);
				if (!StringUtils.isNullOrEmpty(result.result)) {
					if ("12900".equals(result.result)) {
						if (!StringUtils.isNullOrEmpty(result.count)) {
							if (result.getList() != null && result.getList().size() > 0) {
								pullToRefreshListView.setVisibility(View.VISIBLE);
								// A non-numeric count makes parseInt throw.
								count = Integer.parseInt(result.count);
								// Page one replaces the list with the returned one; later pages
								// append to it.
								if (currentPage == 1) {
									list.clear();
									list = result.getList();
								} else {
									list.addAll(result.getList());
								}
								adapter.upDate(list);
								// The footer is dropped and re-added only when more items remain,
								// so it marks that another page exists.
								if (pullToRefreshListView.getFooterViewsCount() > 0) {
									pullToRefreshListView.removeFooterView(footer);
								}
								// With count 45 and 20 per page, page one gives 20 items (45 >
								// 20), so page 2 is next. Page 2 gives 40 (45 > 40), so page 3 is
								// next. Page 3 gives 45, so there is no footer and currentPage
								// stays 3.
								if (count > list.size() && count > pageSize * currentPage) {
									pullToRefreshListView.addFooterView(footer);
									currentPage++;
								}
							} else {
								// Success with an empty list shows a prompt to publish instead.
								pullToRefreshListView.setVisibility(View.GONE);
								tv_nodata.setVisibility(View.VISIBLE);
								tv_nodata.setText("您还没有动态，赶快去发布吧，发布后网友可在您的个人店铺中看到哦！");
							}
						}
					}
				}

			}
			pullToRefreshListView.onRefreshComplete();
			isLoading = false;
			// divide is cleared so another scroll to the end is needed before the next page loads.
			divide = false;

		}
	}

}
