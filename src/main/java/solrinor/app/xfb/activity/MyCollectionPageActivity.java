/*
 * Shows the signed-in user's saved items in a ListView, loaded page by page from a server endpoint
 * using the search box text as the keyword, and lets the user check rows and delete them in one
 * request. onResume and every search edit reset currentPage to 1 and call refresh, which starts
 * MyCollectionAsy; its onPostExecute replaces or appends to mycollectioninfo, advances currentPage
 * and toggles the footer, and onScroll with onScrollStateChanged start each later page. isCheck
 * switches the adapter into checkbox mode; checked items go into checkedRows and their cid into
 * collectid, which MyCollectionDelAsy joins and sends before reloading from page 1. Text rows are
 * re-broken into at most three measured lines with URLs made clickable, and the other row types
 * open a detail screen whose result code sets isFirst for the next onResume.
 */
package solrinor.app.xfb.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.entity.MessageInfo;
import solrinor.app.xfb.entity.MyCollectionInfo;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Distance;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.MM_VideoImageView;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * Lists the user's saved chat items, with keyword search, paging and multi-select delete. isCheck
 * switches rows into selection mode, and collectid and checkedRows keep the checked rows across adapter
 * redraws.
 */
public class MyCollectionPageActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private TextView tv_header_left;
	private TextView tv_header_middle;
	private TextView tv_header_right;
	private TextView tv_del;
	/**
	 * Selection mode flag, read by getItemView on every redraw, so a change only shows on rows
	 * after notifyDataSetChanged.
	 */
	private boolean isCheck = false;
	private ListView lv_list;
	/**
	 * Created in initView; every caller null-checks it before notifying.
	 */
	static MyCollectionPageAdapter adapter;
	/**
	 * The same list instance is handed to the adapter, so clearing or appending here changes the
	 * rows shown at the next notifyDataSetChanged.
	 */
	private List<MyCollectionInfo> mycollectioninfo = new ArrayList<MyCollectionInfo>();
	/**
	 * Items whose checkbox is on; after a successful delete they are removed from
	 * mycollectioninfo.
	 */
	private Set<MyCollectionInfo> checkedRows = new HashSet<MyCollectionInfo>();
	/**
	 * Each successful list response's items are appended here.
	 */
	private ArrayList<MyCollectionInfo> data = new ArrayList<MyCollectionInfo>();
	/**
	 * cid of every checked row; getItemView restores checkbox state from it on recycled views, and
	 * Collectid joins it for the delete request.
	 */
	private Set<String> collectid = new HashSet<String>();
	/**
	 * Holds the last comma-joined id string built by Collectid; an empty set returns this previous
	 * value.
	 */
	private String cid;
	private ImageView iv_left;
	private LinearLayout ll_left;
	private RelativeLayout rl_search;
	private RelativeLayout lrl_search;
	private EditText et_search;
	private TextView tv_cancle;
	/**
	 * Set by search edits; when true, a non-success list response shows the short no-data text
	 * instead of the default label.
	 */
	private boolean isChange = false;
	private TextView tv_nodata;
	/**
	 * Only when true does the first-page load show a progress dialog; it starts true for the
	 * initial load and is cleared by search edits and after a successful delete.
	 */
	private Boolean isLoading = true;
	private TextView tv_loading;
	private TextView tv_noshuju;
	private View footer = null;
	/**
	 * Total count reported by the server; it is left unchanged when the response's count is
	 * missing or not an integer.
	 */
	private int countNum = 0; // 记录数
	/**
	 * After a page loads, onPostExecute increments this, so it names the next page to request
	 * rather than the one shown.
	 */
	private int currentPage = 1; // 当前页
	private int pageSize = 20; // 每页多少
	/**
	 * Set by onScroll when the last row is visible past page 1, and consumed by
	 * onScrollStateChanged to start the next page.
	 */
	private boolean isScroll = false;
	/**
	 * True while more pages may remain; refresh resets it and onPostExecute clears it once the
	 * last page has arrived.
	 */
	private boolean page = true;
	private LinearLayout rl_search_and_add;
	/**
	 * Newest list load; MyCollectionAsy.onPostExecute returns early when it is not this task, so
	 * responses from superseded searches or reloads are dropped.
	 */
	private MyCollectionAsy listTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_my_collection);
		// initView must run before registerListener because the listeners are attached to the
		// views it looks up.
		initView();
		registerListener();
		Analytics.showPageView("新房帮app-2.6.1-我的收藏");
	}

	/**
	 * When true, the next onResume clears the list and reloads from page 1; onActivityResult sets
	 * it from the returned result code.
	 */
	private boolean isFirst = true;// 先刷新下
	/**
	 * Written only by setLines, which stores the truncated text here.
	 */
	private String text_content;

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so with isFirst initially true this is the
		// first load.
		if (isFirst) {
			mycollectioninfo.clear();
			currentPage = 1;
			refresh();
		}
	}

	private void initView() {
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		tv_del = (TextView) findViewById(R.id.tv_del);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		tv_header_right = (TextView) findViewById(R.id.tv_header_right);
		tv_header_middle.setText("我的收藏");
		tv_header_right.setText("编辑");
		lv_list = (ListView) findViewById(R.id.lv_list);
		adapter = new MyCollectionPageAdapter(this, mycollectioninfo);
		lv_list.setAdapter(adapter);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		lrl_search = (RelativeLayout) findViewById(R.id.lrl_search);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		// The footer is inflated but not attached; refresh detaches it on page 1 and onPostExecute
		// attaches it while more pages remain.
		footer = LayoutInflater.from(mContext).inflate(R.layout.xfb_footer, null);
		tv_loading = (TextView) footer.findViewById(R.id.tv_loading);
		tv_noshuju = (TextView) footer.findViewById(R.id.tv_noshuju);
		rl_search_and_add = (LinearLayout) findViewById(R.id.rl_search_and_add);
	}

	private void registerListener() {
		// The activity itself handles clicks; onClick calls BaseActivity's handler first.
		rl_search.setOnClickListener(this);
		lrl_search.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		ll_left.setOnClickListener(this);
		tv_del.setOnClickListener(this);
		tv_header_left.setOnClickListener(this);
		tv_header_right.setOnClickListener(this);
		lv_list.setOnScrollListener(this);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both branches do the same thing, so every edit, including clearing the box,
				// restarts at page 1 with the new keyword and no dialog; typing three characters
				// starts three loads, and only the last one's result is applied because of the
				// listTask check.
				isLoading = false;
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					isChange = true;
					currentPage = 1;
					mycollectioninfo.clear();
					refresh();
				} else {
					isChange = true;
					currentPage = 1;
					mycollectioninfo.clear();
					refresh();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Obtained once per click and used by the search-open and cancel branches to show or hide
		// the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		// Swaps the collapsed search bar for the input field and raises the keyboard.
		case R.id.rl_search:// 搜索背景
			rl_search.setVisibility(View.GONE);
			lrl_search.setVisibility(View.VISIBLE);
			et_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_search.setFocusable(true);
			break;
		case R.id.tv_cancle:// 取消
			// Clearing the text fires afterTextChanged, which reloads the unfiltered list.
			et_search.setText("");
			rl_search.setVisibility(View.VISIBLE);
			lrl_search.setVisibility(View.GONE);
			et_search.requestFocus();
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			break;
		case R.id.tv_header_right:

			// Entering edit mode: the back area is disabled and the header gets a cancel label
			// until edit mode ends.
			Analytics.trackEvent("新房帮app-2.6.1-我的收藏", "点击", "编辑");
			tv_header_right.setText("删除");
			iv_left.setVisibility(View.GONE);
			tv_header_left.setVisibility(View.VISIBLE);
			tv_header_left.setText("取消");
			ll_left.setEnabled(false);
			isCheck = true;
			// The label was just set to this text, so the comparison matches and the delete button
			// replaces the right header button while the search row is hidden.
			if ("删除".equals(tv_header_right.getText().toString().trim())) {
				rl_search_and_add.setVisibility(View.GONE);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				tv_header_right.setVisibility(View.GONE);
				tv_del.setVisibility(View.VISIBLE);
				tv_del.setEnabled(true);
				tv_del.setTextColor(0xffffffff);
			}
			break;
		// Leaving edit mode restores the back icon and header, and the redraw hides the
		// checkboxes.
		case R.id.tv_header_left:
			iv_left.setVisibility(View.VISIBLE);
			ll_left.setEnabled(true);
			tv_header_left.setVisibility(View.GONE);
			tv_header_right.setText("编辑");
			isCheck = false;
			if ("编辑".equals(tv_header_right.getText().toString().trim())) {
				rl_search_and_add.setVisibility(View.VISIBLE);
				tv_header_right.setVisibility(View.VISIBLE);
				tv_del.setVisibility(View.GONE);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Emptying collectid keeps ids checked in this session out of a later delete
				// request.
				collectid.clear();
			}
			break;
		case R.id.ll_left:
			finish();
			break;
		case R.id.tv_del:
			// Deletion needs a non-empty list and at least one checked id; otherwise only a toast
			// is shown.
			if (mycollectioninfo != null && mycollectioninfo.size() > 0) {
				if (collectid != null && collectid.size() > 0) {
					isCheck = false;
					// The button is disabled and greyed while the delete request runs, so a second
					// tap cannot start another delete.
					tv_del.setEnabled(false);
					tv_del.setTextColor(getResources().getColor(R.color.gray));
					new MyCollectionDelAsy().execute();
					// After 2000 ms the header returns to normal mode whatever the delete result,
					// independent of when MyCollectionDelAsy finishes.
					tv_del.postDelayed(new Runnable() {

						@Override
						public void run() {
							iv_left.setVisibility(View.VISIBLE);
							ll_left.setEnabled(true);
							tv_header_left.setVisibility(View.GONE);
							tv_header_right.setText("编辑");
							rl_search_and_add.setVisibility(View.VISIBLE);
							tv_header_right.setVisibility(View.VISIBLE);
							tv_del.setVisibility(View.GONE);
						}
					}, 2000);

				} else {
					toast("你没有选择删除的收藏，请选择删除！");
				}
			} else {
				toast("亲，已经没有收藏了，请别点击删除了！");
			}

			break;
		default:
			break;
		}
	}

	// 是否为数字
	private boolean isInteger(String str) {
		// Integer.parseInt throws for null, empty, non-digit or out-of-range text such as
		// "3000000000", so each of those returns false; it guards the count parse in
		// onPostExecute.
		try {
			Integer.parseInt(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/*
	 * 连接字段
	 */
	public String Collectid(Set<String> sets) {
		// Joins the ids with commas and drops the trailing one: {"12","7"} gives "12,7" or "7,12",
		// since HashSet order is unspecified.
		StringBuffer strbuf = new StringBuffer();
		if (sets.size() > 0) {
			for (String setcolect : sets) {
				strbuf.append(setcolect + ",");
			}
			strbuf.deleteCharAt(strbuf.length() - 1);
			cid = strbuf.toString();
		}
		return cid;
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// Resets the paging flags so a new search or reload starts with more pages assumed and no
		// pending scroll trigger.
		isScroll = false;
		page = true;
		tv_noshuju.setVisibility(View.GONE);
		tv_loading.setVisibility(View.VISIBLE);
		// On page 1 the footer is detached so that onPostExecute attaches it again only when
		// another page exists.
		if (currentPage == 1) {
			if (footer != null) {
				lv_list.removeFooterView(footer);
			}
		}
		// The task is stored before execute so that any older task still running sees it is stale
		// when it finishes.
		listTask = new MyCollectionAsy();
		listTask.execute();
	}

	/**
	 * 收藏列表
	 * 
	 */
	class MyCollectionAsy extends AsyncTask<Void, Void, QueryResult<MyCollectionInfo>> {
		private Dialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog appears only for the first page and only while isLoading is true, so
			// later pages and search reloads load without it.
			if (MyCollectionPageActivity.this != null && !MyCollectionPageActivity.this.isFinishing() && currentPage == 1 && isLoading) {
				mDialog = Utils.showProcessDialog(mContext, "正在加载...");
			}
		}

		@Override
		protected QueryResult<MyCollectionInfo> doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Sends the user id, the page about to be fetched, the page size and the trimmed
			// search text as the keyword.
			map.put("userid", mApp.getUserInfo_Xfb().userid.trim());
			map.put("page", currentPage + "");
			map.put("pagesize", pageSize + "");
			map.put("keyword", et_search.getText().toString().trim());
			QueryResult<MyCollectionInfo> result = null;
			try {
				// Any exception leaves result null, which onPostExecute reports as a connection
				// problem.
				result = HttpApi.getQueryResultByPullXml("381.aspx", map, "collect", MyCollectionInfo.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<MyCollectionInfo> result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the stale check so a superseded task still closes its
			// own dialog.
			if (mDialog != null) {
				if (MyCollectionPageActivity.this != null && !MyCollectionPageActivity.this.isFinishing())
					mDialog.dismiss();
			}
			if (this != listTask) {
				return;
			}
			if (result != null) {
				// Success needs result code 19200 and a non-null list; any other code falls to the
				// no-data branch.
				if (!StringUtils.isNullOrEmpty(result.result) && "19200".equals(result.result) && result.getList() != null) {
					rl_search_and_add.setVisibility(View.VISIBLE);
					tv_header_right.setEnabled(true);
					tv_header_right.setTextColor(0xffffffff);

					data.addAll(result.getList());
					if (!StringUtils.isNullOrEmpty(result.count) && isInteger(result.count)) {
						countNum = Integer.parseInt(result.count);
					}

					// Single-page case: with count 15 and pageSize 20 the list is replaced
					// outright, and no footer is attached.
					if (null != result.getList() && countNum <= pageSize) {
						if (result.getList().size() > 0) {
							lv_list.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
							mycollectioninfo.clear();
							mycollectioninfo.addAll(result.getList());
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							lv_list.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
						}
					} else {
						// Multi-page case, traced with count 45: page 1 gives 45 > 20, so
						// currentPage becomes 2; page 2 gives 45 > 40, so it becomes 3; on page 3,
						// 45 > 60 fails, so page turns false and the footer switches to its
						// no-more text.
						if (currentPage == 1) {
							if (result.getList() != null && result.getList().size() <= 0) {
								lv_list.setVisibility(View.GONE);
								tv_nodata.setVisibility(View.VISIBLE);
							}
						}
						// 计算是否有最后一页，或者没有数据
						if (result.getList() != null && result.getList().size() > 0 && countNum > pageSize && countNum > currentPage * pageSize) {
							currentPage++;
						} else {
							page = false;
						}

						if (result.getList() != null) {
							lv_list.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
							// Appends rather than replaces, because refresh already emptied the
							// list before page 1 and later pages add to it.
							mycollectioninfo.addAll(result.getList());
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}

						if (page) {
							// The footer view is added only once, even though this branch runs for
							// every page.
							if (lv_list.getFooterViewsCount() == 0) {
								lv_list.addFooterView(footer);
								tv_loading.setVisibility(View.VISIBLE);
								tv_noshuju.setVisibility(View.GONE);
							}
						} else {
							tv_loading.setVisibility(View.GONE);
							tv_noshuju.setVisibility(View.VISIBLE);
						}
					}

				} else {
					// Failure or non-success code: edit mode is disabled and greyed, and the
					// no-data label replaces the list.
					tv_header_right.setEnabled(false);
					tv_header_right.setTextColor(getResources().getColor(R.color.gray));
					lv_list.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
					if (isChange) {
						tv_nodata.setText("暂无收藏");
					}
					// The search row is hidden only while the label still holds this prompt text,
					// not one of the texts set by this code.
					if ("你还没有收藏，快去试试吧。。。".equals(tv_nodata.getText().toString())) {
						rl_search_and_add.setVisibility(View.GONE);
					}
				}
			} else {
				lv_list.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
				tv_nodata.setText("请检查网络是否连接上....");
			}
		}
	}

	/**
	 * 收藏列表删除
	 */
	class MyCollectionDelAsy extends AsyncTask<String, Void, MessageInfo> {
		private Dialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (MyCollectionPageActivity.this != null && !MyCollectionPageActivity.this.isFinishing()) {
				// The delete dialog shows whenever the activity is not finishing, independent of
				// isLoading.
				mDialog = Utils.showProcessDialog(mContext, "删除中...");
			}
		}

		@Override
		protected MessageInfo doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid.trim());
			// All checked ids are sent in one comma-joined parameter built by Collectid.
			map.put("collectid", Collectid(collectid));
			MessageInfo info = null;
			try {
				info = HttpApi.getBeanByPullXml("379.aspx", map, MessageInfo.class);
			} catch (Exception e) {
			}
			return info;
		}

		@Override
		protected void onPostExecute(MessageInfo result) {
			super.onPostExecute(result);
			if (mDialog != null) {
				if (MyCollectionPageActivity.this != null && !MyCollectionPageActivity.this.isFinishing())
					mDialog.dismiss();
			}
			if (result != null) {
				// Result code 19000 is treated as success; the checked ids are cleared, and the
				// list is emptied and reloaded from page 1 without a dialog.
				if (!StringUtils.isNullOrEmpty(result.result) && "19000".equals(result.result)) {
					collectid.clear();
					isLoading = false;
					mycollectioninfo.removeAll(checkedRows);

					toast(result.message);
					mycollectioninfo.clear();
					currentPage = 1;
					refresh();
				} else {
					// Any other result shows the server's message and keeps the current list and
					// checked ids.
					toast(result.message);
				}
			} else {
				toast("删除失败了，请检查网络异常！");
			}

		}
	}

	public class MyCollectionPageAdapter extends BaseListAdapter<MyCollectionInfo> {

		/**
		 * The adapter reads rows from mValues, which is the activity's mycollectioninfo list
		 * passed in here.
		 */
		public MyCollectionPageAdapter(Context mContext, List<MyCollectionInfo> values) {
			super(mContext, values);
		}

		@SuppressLint("NewApi")
		@Override
		protected View getItemView(View convertView, final int position) {
			final ViewHolder viewHolder;
			// Child views are looked up once per inflated row and cached in a ViewHolder on the
			// view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_my_collection_items, null);
				viewHolder.ll_type = (LinearLayout) convertView.findViewById(R.id.ll_type);
				viewHolder.cb_del = (CheckBox) convertView.findViewById(R.id.cb_del);
				viewHolder.iv_headimg = (RemoteImageView) convertView.findViewById(R.id.iv_headimg);
				viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				viewHolder.tv_add_time = (TextView) convertView.findViewById(R.id.tv_add_time);
				viewHolder.tv_wenzi = (TextView) convertView.findViewById(R.id.tv_wenzi);
				viewHolder.rl_tupian = (RelativeLayout) convertView.findViewById(R.id.rl_tupian);
				viewHolder.iv_image = (RemoteImageView) convertView.findViewById(R.id.iv_image);
				viewHolder.ll_yuyin = (LinearLayout) convertView.findViewById(R.id.ll_yuyin);
				viewHolder.iv_yuyin = (ImageView) convertView.findViewById(R.id.iv_yuyin);
				viewHolder.tv_yuyinseconds = (TextView) convertView.findViewById(R.id.tv_yuyinseconds);
				viewHolder.tv_lianjie = (TextView) convertView.findViewById(R.id.tv_lianjie);
				viewHolder.fl_vi_video = (FrameLayout) convertView.findViewById(R.id.fl_vi_video);
				viewHolder.mm_viv_video = (MM_VideoImageView) convertView.findViewById(R.id.mm_viv_video);
				viewHolder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
				viewHolder.tv_video_time = (TextView) convertView.findViewById(R.id.tv_video_time);
				viewHolder.tv_video_desrinfo = (TextView) convertView.findViewById(R.id.tv_video_desrinfo);
				viewHolder.ll_chat_video_pb = (LinearLayout) convertView.findViewById(R.id.ll_chat_video_pb);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final MyCollectionInfo item = mValues.get(position);
			// In edit mode the checkbox replaces the avatar and the content views are disabled, so
			// taps on a row do not open detail screens.
			if (isCheck) {
				viewHolder.cb_del.setVisibility(View.VISIBLE);
				viewHolder.iv_headimg.setVisibility(View.GONE);
				viewHolder.ll_type.setEnabled(false);
				viewHolder.tv_wenzi.setEnabled(false);
				viewHolder.rl_tupian.setEnabled(false);
				viewHolder.ll_yuyin.setEnabled(false);
				viewHolder.mm_viv_video.setEnabled(false);
				viewHolder.tv_lianjie.setEnabled(false);
			} else {
				viewHolder.cb_del.setVisibility(View.GONE);
				viewHolder.iv_headimg.setVisibility(View.VISIBLE);
				viewHolder.ll_type.setEnabled(true);
				viewHolder.tv_wenzi.setEnabled(true);
				viewHolder.rl_tupian.setEnabled(true);
				viewHolder.ll_yuyin.setEnabled(true);
				viewHolder.mm_viv_video.setEnabled(true);
				viewHolder.tv_lianjie.setEnabled(true);
			}

			// The listener is replaced before setChecked, so the restore below calls this row's
			// listener with the current position rather than a stale one from a recycled view;
			// re-adding an existing id to the sets changes nothing.
			viewHolder.cb_del.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						checkedRows.add(mValues.get(position));
						collectid.add(mValues.get(position).cid);
					} else {
						checkedRows.remove(mValues.get(position));
						collectid.remove(mValues.get(position).cid);
					}
				}
			});
			// Checked state is restored from collectid because recycled views would otherwise keep
			// another row's state.
			viewHolder.cb_del.setChecked(collectid.contains(mValues.get(position).cid));

			viewHolder.iv_headimg.setNewImage(mValues.get(position).collectuserimg, false, true);
			if (!StringUtils.isNullOrEmpty(item.nickname))
				viewHolder.tv_nickname.setText(item.nickname);
			if (!StringUtils.isNullOrEmpty(item.add_time))
				viewHolder.tv_add_time.setText(item.add_time);
			// Each type shows its own content view and hides the others; the branch runs only when
			// content is non-empty.
			if ("text".equals(item.type)) {
				// 设置content
				if (!StringUtils.isNullOrEmpty(item.content)) {
					viewHolder.tv_wenzi.setVisibility(View.VISIBLE);
					viewHolder.rl_tupian.setVisibility(View.GONE);
					viewHolder.fl_vi_video.setVisibility(View.GONE);
					viewHolder.ll_yuyin.setVisibility(View.GONE);
					viewHolder.tv_lianjie.setVisibility(View.GONE);
					// Posted so it runs after layout, when tv_wenzi has a width for getTextSize to
					// measure; with width 0 the text is used unchanged.
					viewHolder.tv_wenzi.post(new Runnable() {

						@Override
						public void run() {
							final String text_content = getContentStr(item.content, viewHolder.tv_wenzi);
							Map<Integer, Integer> mapindex = new HashMap<Integer, Integer>();
							SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text_content);
							// Each URL match is stored as start to end index in mapindex; indexOf
							// finds the first occurrence, so a repeated URL maps to the same key
							// and gets one span.
							String regex = "(((?:https://)|(?:http://)|(?:www))[a-z|A-Z|0-9|\\.|-]+[a-zA-Z]{2,3}[x00-xff|/|.|%|&|\\-|=|\\#|\\!|\\d|\\+|a-z|A-Z|]*)";
							Pattern pattern1 = Pattern.compile(regex);
							Matcher m1 = pattern1.matcher(text_content);
							while (m1.find()) {
								mapindex.put(text_content.indexOf(m1.group()), text_content.indexOf(m1.group()) + m1.group().length());
							}

							Set<Map.Entry<Integer, Integer>> set = mapindex.entrySet();
							Iterator<Map.Entry<Integer, Integer>> i = set.iterator();
							while (i.hasNext()) {
								final Map.Entry<Integer, Integer> me = i.next();
								// Each span is blue without underline and opens the web detail
								// screen with the matched substring as xf_url.
								spannableStringBuilder.setSpan(new ClickableSpan() {

									@Override
									public void updateDrawState(TextPaint ds) {
										super.updateDrawState(ds);
										ds.setColor(Color.BLUE);
										ds.setUnderlineText(false);
									}

									@Override
									public void onClick(View widget) {
										Intent intent = new Intent(mContext, XfWapDetailActivity.class);
										intent.putExtra("from", "chat");
										intent.putExtra("xf_url", text_content.substring(me.getKey(), me.getValue()));
										startActivityForAnima(intent);
									}
								}, me.getKey(), me.getValue(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							viewHolder.tv_wenzi.setText(spannableStringBuilder);
							// LinkMovementMethod is what lets the ClickableSpan links receive
							// taps.
							viewHolder.tv_wenzi.setMovementMethod(LinkMovementMethod.getInstance());
						}
					});
				}
			} else if ("image".equals(item.type)) {
				if (!StringUtils.isNullOrEmpty(item.content)) {
					viewHolder.rl_tupian.setVisibility(View.VISIBLE);
					viewHolder.iv_image.setImage(item.content, R.drawable.xfb_chat_not_load_or_upload, true);
					viewHolder.tv_wenzi.setVisibility(View.GONE);
					viewHolder.fl_vi_video.setVisibility(View.GONE);
					viewHolder.ll_yuyin.setVisibility(View.GONE);
					viewHolder.tv_lianjie.setVisibility(View.GONE);
				}
			} else if ("video".equals(item.type)) {
				if (!StringUtils.isNullOrEmpty(item.content)) {
					viewHolder.fl_vi_video.setVisibility(View.VISIBLE);
					viewHolder.tv_wenzi.setVisibility(View.GONE);
					viewHolder.rl_tupian.setVisibility(View.GONE);
					viewHolder.ll_yuyin.setVisibility(View.GONE);
					viewHolder.tv_lianjie.setVisibility(View.GONE);
					String video = null;
					String videoInfoFlag = null;
					if (!StringUtils.isNullOrEmpty(item.content)) {
						// The text before the first semicolon is passed as the video source and
						// everything after it as the info string.
						video = item.content.split(";")[0];
						videoInfoFlag = item.content.substring(item.content.indexOf(";") + 1);
					}
					viewHolder.mm_viv_video.setImage(viewHolder, video, videoInfoFlag, new FileBackDataI() {
						@Override
						public void onPostBack(String data, boolean isSucess, Object o) {
							ViewHolder holder = (ViewHolder) o;
							if (isSucess) {
								UtilsLog.e("MM_VideoImageView", "下载完目录" + data);
								// Builds a thumbnail from the downloaded file path, falling back
								// to the placeholder image when none can be made.
								Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data, MediaStore.Video.Thumbnails.MINI_KIND);
								if (bitmap != null) {
									viewHolder.mm_viv_video.setImageBitmap(bitmap);
								} else {
									viewHolder.mm_viv_video.setImageResource(R.drawable.xfb_chat_not_load_or_upload);
								}
								String videoInfo = null;
								if (!StringUtils.isNullOrEmpty(item.content)) {
									videoInfo = item.content.substring(item.content.indexOf(";") + 1);
								}
								// The info string needs more than four semicolon fields: field 1
								// is seconds shown as 00:SS, so 7 gives "00:07" and 42 gives
								// "00:42"; fields 3 and 2 go to Distance.distance when both are
								// non-negative numbers.
								if (!StringUtils.isNullOrEmpty(videoInfo) && videoInfo.contains(";")) {
									String[] tempVideoInfo = videoInfo.split(";");
									if (tempVideoInfo.length > 4) {
										int videoTime = Integer.valueOf(tempVideoInfo[1]);
										if (videoTime >= 10) {
											viewHolder.tv_video_time.setText("00:" + videoTime);
										} else {
											viewHolder.tv_video_time.setText("00:0" + videoTime);
										}
										if (!StringUtils.isNullOrEmpty(tempVideoInfo[3]) && !StringUtils.isNullOrEmpty(tempVideoInfo[2])
												&& Double.valueOf(tempVideoInfo[3]) >= 0 && Double.valueOf(tempVideoInfo[2]) >= 0) {
											viewHolder.tv_video_desrinfo.setText(Distance.distance(tempVideoInfo[3], tempVideoInfo[2]));
										} else {
											viewHolder.tv_video_desrinfo.setVisibility(View.GONE);
										}
									}
								}
							} else {
								((View) viewHolder.tv_video_desrinfo.getParent()).setVisibility(View.GONE);
							}
						}
					});
				}
			} else if ("voice".equals(item.type)) {
				if (!StringUtils.isNullOrEmpty(item.content)) {
					viewHolder.ll_yuyin.setVisibility(View.VISIBLE);
					// Shows the third semicolon field as the duration, so content "a;b;12" shows
					// "12秒".
					viewHolder.tv_yuyinseconds.setText(item.content.split(";")[2] + "秒");
					viewHolder.tv_wenzi.setVisibility(View.GONE);
					viewHolder.rl_tupian.setVisibility(View.GONE);
					viewHolder.fl_vi_video.setVisibility(View.GONE);
					viewHolder.tv_lianjie.setVisibility(View.GONE);
				}
			} else if ("link".equals(item.type)) {// link
				if (!StringUtils.isNullOrEmpty(item.content)) {
					viewHolder.tv_lianjie.setVisibility(View.VISIBLE);
					viewHolder.tv_lianjie.setText(item.content);
					viewHolder.tv_wenzi.setVisibility(View.GONE);
					viewHolder.rl_tupian.setVisibility(View.GONE);
					viewHolder.ll_yuyin.setVisibility(View.GONE);
					viewHolder.fl_vi_video.setVisibility(View.GONE);
				}
			}

			// 点击事件
			viewHolder.tv_wenzi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("text".equals(item.type)) {
						if (!StringUtils.isNullOrEmpty(item.content)) {
							Intent in = new Intent(MyCollectionPageActivity.this, MyCollectionDetailActivity.class);
							in.putExtra("cid", mValues.get(position).cid.trim());
							in.putExtra("from", getIntent().getStringExtra("from"));
							in.putExtra("chat", (Chat) getIntent().getSerializableExtra("chat"));
							startActivityForResultAndAnima(in, 100);
							Analytics.trackEvent("新房帮app-2.6.1-我的收藏", "点击", "收藏列表");
						}
					}
				}
			});

			viewHolder.rl_tupian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("image".equals(item.type)) {
						if (!StringUtils.isNullOrEmpty(item.content)) {
							Intent in = new Intent(MyCollectionPageActivity.this, MyCollectionDetailActivity.class);
							in.putExtra("cid", mValues.get(position).cid.trim());
							in.putExtra("from", getIntent().getStringExtra("from"));
							in.putExtra("chat", (Chat) getIntent().getSerializableExtra("chat"));
							startActivityForResultAndAnima(in, 100);
							Analytics.trackEvent("新房帮app-2.6.1-我的收藏", "点击", "收藏列表");
						}
					}
				}
			});
			viewHolder.ll_yuyin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("voice".equals(item.type)) {
						if (!StringUtils.isNullOrEmpty(item.content)) {
							Intent in = new Intent(MyCollectionPageActivity.this, MyCollectionDetailActivity.class);
							in.putExtra("cid", mValues.get(position).cid.trim());
							in.putExtra("from", getIntent().getStringExtra("from"));
							in.putExtra("chat", (Chat) getIntent().getSerializableExtra("chat"));
							startActivityForResultAndAnima(in, 100);
							Analytics.trackEvent("新房帮app-2.6.1-我的收藏", "点击", "收藏列表");
						}
					}
				}
			});
			viewHolder.mm_viv_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("video".equals(item.type)) {
						if (!StringUtils.isNullOrEmpty(item.content)) {
							Intent in = new Intent(MyCollectionPageActivity.this, MyCollectionDetailActivity.class);
							in.putExtra("cid", mValues.get(position).cid.trim());
							in.putExtra("from", getIntent().getStringExtra("from"));
							in.putExtra("chat", (Chat) getIntent().getSerializableExtra("chat"));
							startActivityForResultAndAnima(in, 100);
							Analytics.trackEvent("新房帮app-2.6.1-我的收藏", "点击", "收藏列表");
						}
					}
				}

			});
			// The row container opens the detail screen for every type except link.
			viewHolder.ll_type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!"link".equals(item.type)) {
						Intent in = new Intent(MyCollectionPageActivity.this, MyCollectionDetailActivity.class);
						in.putExtra("cid", mValues.get(position).cid.trim());
						in.putExtra("from", getIntent().getStringExtra("from"));
						in.putExtra("chat", (Chat) getIntent().getSerializableExtra("chat"));
						startActivityForResultAndAnima(in, 100);
						Analytics.trackEvent("新房帮app-2.6.1-我的收藏", "点击", "收藏列表");
					}
				}
			});
			// Link rows open the web detail screen with the whole content as the URL.
			viewHolder.tv_lianjie.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("link".equals(item.type)) {
						Intent intent = new Intent(mContext, XfWapDetailActivity.class);
						intent.putExtra("from", "chat");
						intent.putExtra("xf_url", item.content);
						startActivityForResultAndAnima(intent, 100);
						Analytics.trackEvent("新房帮app-2.6.1-我的收藏", "点击", "收藏列表");
					}
				}
			});

			return convertView;
		}

		/**
		 * Cached child views of one row; the video view also receives it in setImage and passes it
		 * back to the download callback.
		 */
		public class ViewHolder {
			public CheckBox cb_del;
			public LinearLayout ll_type;

			public RemoteImageView iv_headimg;
			public TextView tv_nickname;
			public TextView tv_add_time;

			public TextView tv_wenzi;

			public RelativeLayout rl_tupian;
			public RemoteImageView iv_image;

			public LinearLayout ll_yuyin;
			public ImageView iv_yuyin;
			public TextView tv_yuyinseconds;

			public TextView tv_lianjie;

			// 视频
			public FrameLayout fl_vi_video;
			public MM_VideoImageView mm_viv_video;
			public ImageView iv_video;
			public TextView tv_video_time;
			public TextView tv_video_desrinfo;
			public LinearLayout ll_chat_video_pb;

		}
	}

	// 设置一行多少 比较的 需要一个回调 不然 测量不了 测量要在布局之后
	public void setLines(final TextView tv) {
		ViewTreeObserver observer = tv.getViewTreeObserver();
		// Line counts exist only after layout, hence the global layout callback.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = tv.getViewTreeObserver();
				// The listener removes itself before setText, so the new text's layout pass does
				// not run it again.
				obs.removeGlobalOnLayoutListener(this);
				if (tv.getLineCount() > 3) {
					// Keeps text up to the end of the third line minus one character and appends
					// "...": a third-line end of 57 keeps 56 characters.
					int lineEndIndex = tv.getLayout().getLineEnd(2);
					text_content = tv.getText().toString().substring(0, lineEndIndex - 1) + "...";
					tv.setText(text_content);
					tv.requestLayout();// 重绘
				}
			}
		});
	}

	private final String newline = "\n";

	private String getContentStr(String content, TextView text) {
		StringBuffer sb = new StringBuffer();
		// Each non-null entry is "line,index" marking where the next line starts, and the last one
		// reads "line,index,...".
		String array[] = getTextSize(content, text, 3);
		String lineEnd1 = array[0];// 第一行内容
		String lineEnd2 = array[1];// 第二行内容
		String lineEnd3 = array[2];// 第三行内容

		// With fewer than two measured breaks, or no width yet, the content is returned unchanged.
		if (lineEnd1 != null && lineEnd2 != null) {

			String split1[] = lineEnd1.split("\\,");// index[1]
			String segment1 = content.substring(0, Integer.valueOf(split1[1]));
			sb.append(segment1);// 第一行数据

			String split2[] = lineEnd2.split("\\,");// index[1]
			String segment2 = content.substring(Integer.valueOf(split1[1]), Integer.valueOf(split2[1]));
			if (!StringUtils.isNullOrEmpty(segment2)) {
				// A newline is inserted between segments unless the segment already starts with
				// one, so each measured line shows on its own row.
				if (!segment2.startsWith(newline))
					sb.append(newline);
				sb.append(segment2);// 第二行数据
			}

			// With no third break the text fits in three lines, so the rest of the content becomes
			// the third segment without an ellipsis.
			if (lineEnd3 == null) {
				String segment3 = content.substring(Integer.valueOf(split2[1]), content.length());
				if (!segment3.startsWith(newline))
					sb.append(newline);
				sb.append(segment3);// 第三行数据
			} else {
				String split3[] = lineEnd3.split("\\,");// index[1]
				// For 100 characters with breaks at 30, 61 and 88 the result is [0,30) + newline +
				// [30,61) + newline + [61,88) + "...".
				String segment3 = content.substring(Integer.valueOf(split2[1]), Integer.valueOf(split3[1]));
				if (!StringUtils.isNullOrEmpty(segment3)) {
					if (!segment3.startsWith(newline))
						sb.append(newline);
					sb.append(segment3);// 第三行数据
					if (!StringUtils.isNullOrEmpty(split3[2])) {
						sb.append(split3[2]);
					}
				}
			}
		} else {
			sb.append(content);
		}
		return sb.toString();
	}

	// 返回新的字符串数组 第一行 第二行 第三行 第四行 。。。。。。。。。。。
	private String[] getTextSize(String str, TextView text, int lines) {
		// Unfilled slots stay null, which getContentStr reads as lines the text never reached.
		String[] array = new String[lines];
		Paint mPaint = text.getPaint();// 获取到你textview的画笔
		int w = text.getWidth();// 总宽度
		UtilsLog.e("test", "str = " + str);
		UtilsLog.e("test", "width = " + w);
		int sw = 0;
		int lw = 0;
		int line = 1;
		int size = 0;
		boolean is = false;
		if (w != 0) {
			size = str.length();
			for (int i = 0; i < size; i++) {
				char c = str.charAt(i);
				float[] widths = new float[1];
				String srt = String.valueOf(c);
				mPaint.getTextWidths(srt, widths);
				// Widths are summed per character after rounding each up, so the running total
				// never falls short of the drawn width.
				sw += (int) Math.ceil(widths[0]);
				if (line == lines) {// 总行数
					if (!is) {
						// The width of "..." is measured once, on the first character of the last
						// line, and reserved from that line's width.
						for (int k = 0; k < "...".length(); k++) {
							char c3 = "...".charAt(k);
							float[] widths3 = new float[1];
							String srt3 = String.valueOf(c3);
							mPaint.getTextWidths(srt3, widths3);
							lw += (int) Math.ceil(widths3[0]);
						}
						is = true;
					}
					// 接近一行的
					if (sw >= w - lw || "\n".equals(srt)) {// 加上特点的lw
						// The last line ends where the text plus the reserved ellipsis would reach
						// the width or at a newline, and measuring stops there.
						array[line - 1] = (line + "," + i + ",...");
						break;
					}
				} else {
					// Lines before the last break when the width is reached or at a newline; the
					// breaking character starts the next line, so its width seeds the new sum.
					if (sw >= w || "\n".equals(srt)) {
						sw = 0;
						array[line - 1] = (line + "," + i);
						line++;
						sw += (int) Math.ceil(widths[0]);
					}
				}
			}
		}
		return array;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when onScroll marked the bottom, more pages remain,
		// currentPage has moved past 1, and no list load is still running.
		if (currentPage != 1 && isScroll && page && (listTask == null || listTask.getStatus() == AsyncTask.Status.FINISHED)) {
			// isScroll is cleared before the task starts so a later scroll state change cannot
			// queue the same page twice.
			isScroll = false;
			listTask = new MyCollectionAsy();
			listTask.execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The count includes the footer, so 20 rows plus footer give 21, and the condition holds
		// once the footer is visible.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			// currentPage above 1 means onPostExecute found another page to fetch.
			if (currentPage != 1) {
				isScroll = true;
			} else {
				isScroll = false;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by result code, not request code: 1234 keeps the current list on
		// return, 4321 reloads it, and any other code leaves isFirst as it was.
		switch (resultCode) {
		case 1234:
			isFirst = false;
			break;
		case 4321:
			isFirst = true;
			break;
		default:
			break;
		}
	}
}
