/*
 * Shows a paged list of customers from a shared pool that the user can filter by project, area,
 * layout and state, or search by text, and opens a customer's detail screen on tap. Each resume
 * starts three background lookups: the rolling banner text, the area names in QUYU, and the
 * project names and codes in LOUPAN and LOUPAN1. The four filter popups read those arrays. Every
 * filter or search change calls refresh(), which cancels the running list task, clears the shared
 * data list, resets paging to page 1 and starts a new PublicCustomerPoolAsy. That task reads the
 * current filter fields when it runs, then either replaces the list or appends to it; scroll
 * callbacks from the list fetch the next page.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import java.util.List;

import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.adapter.MySelectAdapter;
import solrinor.app.xfb.adapter.XySelectAdapter;
import solrinor.app.xfb.entity.ProjectInfo;
import solrinor.app.xfb.entity.PublicCustomerPool;
import solrinor.app.xfb.entity.QuYuInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.RollPool;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.PullToRefreshListView;
import solrinor.app.xfb.view.RollTextView;

/**
 * 捞客客户池
 * 
 */
public class PublicCustomerPoolActivity extends BaseActivity implements PullToRefreshListView.UpDate {
	private PullToRefreshListView lv_list;
	private LinearLayout ll_linkerror;

	private View footer;
	private TextView tv_loading;
	private TextView tv_noshuju;

	private static PublicCustomerPoolAdapter adapter;
	
	/**
	 * Backing list that the adapter renders in place; refresh() empties it and
	 * PublicCustomerPoolAsy.onPostExecute fills it, so both must run on the UI thread.
	 */
	private ArrayList<PublicCustomerPool> data=new ArrayList<PublicCustomerPool>();
	
	/**
	 * Total record count reported by the server; it is only overwritten when the reply's counts
	 * parses as an int, so a bad value keeps the previous total.
	 */
	private int countNum = 0;
	/**
	 * Page the next list request will ask for; onPostExecute moves it past 1 only when more
	 * records remain, so a value other than 1 means another page can be loaded.
	 */
	private int CurrentPage = 1;// 当前页
	private int PageSize = 20;// 每页条数
	/**
	 * Set by upDateAction when the last row is on screen and a further page exists; upDateRefresh
	 * consumes it so one scroll starts only one request.
	 */
	private boolean isScroll = false;
	/**
	 * Stays true until a paged reply shows no records remain; while false, upDateRefresh loads
	 * nothing more and the footer shows its no-more text.
	 */
	private boolean page = true;
	/**
	 * Becomes true after the first search text edit and is read only when a reply carries no
	 * records.
	 */
	private boolean isChange = false;
	
	private Button btn_laokejilu;
	private Button btn_laokeguize;
	
	private View right_topView;
	private ImageView iv_header_left;
	private ImageView iv_header_right;
	private RelativeLayout rl_01;
	private RelativeLayout rl_02;
	private RelativeLayout rl_03;
	private RelativeLayout rl_04;
	private TextView tv_01;
	private TextView tv_02;
	private TextView tv_03;
	private TextView tv_04;
	/**
	 * Filled by LoupanAsy as parallel arrays: LOUPAN holds names for display and LOUPAN1 holds the
	 * matching codes sent as NewCode, with index 0 used as the "no limit" entry in both.
	 */
	private String[] LOUPAN;
	private String[] LOUPAN1;
	/**
	 * Filled by QuyuListAsy; index 0 is the "no limit" entry and every other entry is both the
	 * text shown and the live_area value sent.
	 */
	private String[] QUYU;// 区域
	private String[] strhuxing = { "不限", "一居", "两居", "三居", "四居", "五居", "五居以上" };// 户型
	/**
	 * Indexed by the position picked in the strState1 popup, so display entry i is sent as
	 * strState[i]; index 0 is empty, which leaves the state parameter out of the request.
	 */
	private String[] strState = { "", "1", "0", "2", "3", "4" };
	private String[] strState1 = { "不限", "未到访", "订单", "到访","办卡"};
	/**
	 * Indices into strhuxing and strState that the list request reads; both start at 0, the "no
	 * limit" entry.
	 */
	private int huxingnum = 0;
	private int num = 0;

	private View pop_01;
	private ListView lv_01;
	private View pop_02;
	private ListView lv_02;
	private View pop_03;
	private ListView lv_03;
	private View pop_04;
	private ListView lv_04;

	/**
	 * Popup positions kept as strings so the select adapters can mark the current choice; "0"
	 * means no filter for each one.
	 */
	private String huxingposition = "0";
	private String stateposition = "0";
	private String quyuposition = "0";
	private String loupanposition = "0";

	/**
	 * Paging values for the project lookup only; they stay at the first page of 20 projects.
	 */
	public int pagenum = 1;
	public int pagesize = 20;

	/**
	 * Single popup shared by all anchors; showPop and the item handlers set it to null once it
	 * closes, so the next tap builds a fresh one.
	 */
	private PopupWindow mPopView;

	private RelativeLayout rl_search;
	private RelativeLayout lrl_search;
	private EditText et_search;
	private TextView tv_cancle;

	/**
	 * Decides whether a first-page load shows the progress dialog: filter choices and a 102 result
	 * set it true, while search edits and opening a detail screen set it false.
	 */
	private Boolean isLoading = true;
	/**
	 * Kept so refresh() can cancel a request that is still running before it starts the next one.
	 */
	private PublicCustomerPoolAsy mPoolTask;
	
	private RollTextView tv_roll_info;
	private LinearLayout ll_roll;
	private TextView tv_nodata;
	private LinearLayout rl_search_and_add;
	private LinearLayout ll_shaixuan;
	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_publiccustomerpool);
		initView();
		registerListener();
	}

	/**
	 * Runs on first show and on every return from another screen; the three lookups run each time,
	 * while the list reloads only when isRefresh allows it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new RollPoolAsy().execute();
		new QuyuListAsy().execute();
		new LoupanAsy().execute();

		// isRefresh starts true, so the first resume loads page 1; after a detail screen it
		// follows the result code handled in onActivityResult.
		if (isRefresh) {
			refresh();
		}

	}

	private void initView() {
		rl_01 = (RelativeLayout) findViewById(R.id.rl_01);
		rl_02 = (RelativeLayout) findViewById(R.id.rl_02);
		rl_03 = (RelativeLayout) findViewById(R.id.rl_03);
		rl_04 = (RelativeLayout) findViewById(R.id.rl_04);

		tv_01 = (TextView) findViewById(R.id.tv_01);
		tv_02 = (TextView) findViewById(R.id.tv_02);
		tv_03 = (TextView) findViewById(R.id.tv_03);
		tv_04 = (TextView) findViewById(R.id.tv_04);

		// Inflated here but attached to the list only when a paged reply needs the loading footer.
		footer = LayoutInflater.from(mContext).inflate(R.layout.xfb_footer,
				null);
		tv_loading = (TextView) footer.findViewById(R.id.tv_loading);
		tv_noshuju = (TextView) footer.findViewById(R.id.tv_noshuju);

		lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);

		adapter = new PublicCustomerPoolAdapter(mContext,data);
		lv_list.setAdapter(adapter);

		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		iv_header_right = (ImageView) findViewById(R.id.iv_header_right);

		ll_roll=(LinearLayout) findViewById(R.id.ll_roll);
		tv_roll_info = (RollTextView) findViewById(R.id.tv_roll_info);
		tv_roll_info.startScroll();

		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		lrl_search = (RelativeLayout) findViewById(R.id.lrl_search);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		
		tv_nodata=(TextView) findViewById(R.id.tv_nodata);
		rl_search_and_add=(LinearLayout) findViewById(R.id.rl_search_and_add);
		ll_shaixuan=(LinearLayout) findViewById(R.id.ll_shaixuan);
		ll_linkerror = (LinearLayout) findViewById(R.id.ll_linkerror);

		right_topView = LayoutInflater.from(this).inflate(
				R.layout.xfb_pcp_top, null);
		btn_laokejilu = (Button) right_topView.findViewById(R.id.btn_laokejilu);
		btn_laokeguize = (Button) right_topView
				.findViewById(R.id.btn_laokeguize);

		pop_01 = LayoutInflater.from(this).inflate(R.layout.xfb_pop_01, null);
		lv_01 = (ListView) pop_01.findViewById(R.id.lv_01);

		pop_02 = LayoutInflater.from(this).inflate(R.layout.xfb_pop_02, null);
		lv_02 = (ListView) pop_02.findViewById(R.id.lv_02);

		pop_03 = LayoutInflater.from(this).inflate(R.layout.xfb_pop_03, null);
		lv_03 = (ListView) pop_03.findViewById(R.id.lv_03);

		pop_04 = LayoutInflater.from(this).inflate(R.layout.xfb_pop_04, null);
		lv_04 = (ListView) pop_04.findViewById(R.id.lv_04);
	}

	/**
	 * Branches on the result code, not the request code: 101 skips the reload on the next resume,
	 * and 102 forces one with the progress dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 101:
			isRefresh = false;
			break;
		case 102:
			isRefresh = true;
			isLoading = true;
			break;

		default:
			break;
		}
	}
	
	private void registerListener() {
		btn_laokejilu.setOnClickListener(this);
		btn_laokeguize.setOnClickListener(this);

		rl_01.setOnClickListener(this);
		rl_02.setOnClickListener(this);
		rl_03.setOnClickListener(this);
		rl_04.setOnClickListener(this);
		ll_linkerror.setOnClickListener(this);

		iv_header_left.setOnClickListener(this);
		iv_header_right.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		lv_list.setUpDate(this);

		// Popup positions line up with LOUPAN indices because LOUPAN[0] is the "no limit" entry;
		// the same position later selects the code in LOUPAN1.
		lv_01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
				}

				loupanposition = position + "";

				isLoading = true;

				// LOUPAN stays null until LoupanAsy completes, so the label is only updated once
				// names exist; the position is still stored and used by the request.
				if (LOUPAN != null && LOUPAN.length > 0)
					tv_01.setText(LOUPAN[Integer.parseInt(loupanposition)]);

				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
					mPopView = null;
				}
				refresh();
			}
		});

		// Same flow as the project popup, using QUYU for both the label and the live_area value
		// sent.
		lv_02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
				}

				quyuposition = position + "";

				isLoading = true;

				if (QUYU != null && QUYU.length > 0)
					tv_02.setText(QUYU[Integer.parseInt(quyuposition)]);

				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
					mPopView = null;
				}
				refresh();
			}
		});

		lv_03.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The layout choice is stored as both a string for the popup's marker and an int
				// index that doInBackground reads.
				huxingposition = position + "";

				isLoading = true;

				if (strhuxing != null && strhuxing.length > 0) {
					tv_03.setText(strhuxing[Integer.parseInt(huxingposition)]);
					huxingnum = Integer.parseInt(huxingposition);
				}
				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
					mPopView = null;
				}
				refresh();
			}
		});

		lv_04.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes strState1 for the label and, through num, strState for the
				// value sent.
				stateposition = position + "";

				isLoading = true;

				if (strState1 != null && strState1.length > 0) {
					tv_04.setText(strState1[Integer.parseInt(stateposition)]);
					num = Integer.parseInt(stateposition);
				}

				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
					mPopView = null;
				}

				refresh();
			}
		});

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
				// Any edit, including the clear done by the cancel button, reloads page 1 with no
				// progress dialog so typing is not interrupted.
				isLoading = false;
				isChange = true;
				refresh();
			}
		});

	}

	/**
	 * One handler serves every view registered in registerListener; the input method manager is
	 * fetched up front for the two search cases.
	 */
	public void onClick(View v) {
		super.onClick(v);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.iv_header_left:
			finish();
			break;
		case R.id.iv_header_right:
			showPop(right_topView, iv_header_right);
			break;
		case R.id.rl_search:
			rl_search.setVisibility(View.GONE);
			lrl_search.setVisibility(View.VISIBLE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_search.requestFocus();
			et_search.setFocusable(true);
			et_search.setSelected(true);
			break;
		case R.id.tv_cancle:
			// Clearing the text fires the TextWatcher, so cancelling a search also reloads the
			// unfiltered list.
			et_search.setText("");
			rl_search.setVisibility(View.VISIBLE);
			lrl_search.setVisibility(View.GONE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}
			break;
		case R.id.btn_laokejilu:
			Intent in = new Intent(mContext, LaoKeRecordActivity.class);
			startActivityForAnima(in);
			if (mPopView != null && mPopView.isShowing()) {
				mPopView.dismiss();
				mPopView = null;
			}
			break;
		case R.id.btn_laokeguize:
			Intent guize = new Intent(mContext, WebPubCPGuiZeActivity.class);
			guize.putExtra("GuiZe", "规则");
			startActivityForAnima(guize);
			if (mPopView != null && mPopView.isShowing()) {
				mPopView.dismiss();
				mPopView = null;
			}
			break;

		case R.id.rl_01:
			// A new adapter is built on each open so the current loupanposition is marked; LOUPAN
			// can still be null if the project lookup has not returned.
			XySelectAdapter adapter1 = new XySelectAdapter(this, LOUPAN,
					loupanposition);
					// With more than eight projects the list height is set to the customer_height
					// dimension; the layout params object is changed in place, so the height stays
					// set for later openings.
					if (LOUPAN!=null&&LOUPAN.length > 8) {
					  ViewGroup.LayoutParams layoutParams = lv_01.getLayoutParams();
					  float dimension =getResources().getDimension(R.dimen.customer_height); 
					  layoutParams.height = (int) dimension; }
					 
			lv_01.setAdapter(adapter1);
			showPop(pop_01, rl_01);
			break;
		case R.id.rl_02:
			XySelectAdapter adapter2 = new XySelectAdapter(this, QUYU,
					quyuposition);
					if (QUYU!=null&&QUYU.length>7) {
						ViewGroup.LayoutParams layoutParams = lv_02.getLayoutParams();
						  float dimension =getResources().getDimension(R.dimen.customer_height); 
						  layoutParams.height = (int) dimension;
					}
					// The list is narrowed to customer_width only when no area name is longer than
					// five characters; one longer name keeps the wrap-content width.
					boolean isOk=false;
                      if(QUYU!=null&&QUYU.length>0){
                    	  for (int i = 0; i < QUYU.length; i++) {
                    		  
                    		  if(QUYU[i].length()>5){
                    			  isOk=true;
                    		  }
                    	  }
                    	  if(!isOk){
                    		  ViewGroup.LayoutParams layoutParams = lv_02.getLayoutParams();
    						  float dimension =getResources().getDimension(R.dimen.customer_width); 
    						  layoutParams.width = (int) dimension;
                        	  
                          }
                      }
			lv_02.setAdapter(adapter2);
			showPop(pop_02, rl_02);
			
			break;
		case R.id.rl_03:
			MySelectAdapter adapter3 = new MySelectAdapter(this, strhuxing,
					huxingposition);
			lv_03.setAdapter(adapter3);
			showPop(pop_03, rl_03);
			break;
		case R.id.rl_04:
			MySelectAdapter adapter4 = new MySelectAdapter(this, strState1,
					stateposition);
			lv_04.setAdapter(adapter4);
			showPop(pop_04, rl_04);
			break;
		case R.id.ll_linkerror:
			refresh();
			break;
		}
	}

	/**
	 * Works as a toggle on the shared popup: when none exists it builds one for v1 below v2; when
	 * one is showing it only closes it, so a second tap closes the menu; otherwise it rebuilds it.
	 */
	private void showPop(View v1, View v2) {

		if (mPopView == null) {
			mPopView = new PopupWindow(v1, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			// A background drawable is set so that touches outside the focusable popup can close
			// it.
			mPopView.setBackgroundDrawable(new ColorDrawable(0));

			mPopView.setOutsideTouchable(true);

			mPopView.showAsDropDown(v2, 0, 0);

			mPopView.update();

		} else if (mPopView.isShowing()) {
			mPopView.dismiss();
			mPopView = null;
		} else {
			// This branch builds the popup with outside touches turned off, unlike the first
			// branch.
			mPopView = null;
			mPopView = new PopupWindow(v1, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			mPopView.setBackgroundDrawable(new ColorDrawable(0));

			mPopView.setOutsideTouchable(false);

			mPopView.showAsDropDown(v2, 0, 0);

			mPopView.update();

		}
		if (mPopView != null) {
			// Clears the field on every dismissal, whether from outside touches, back or the item
			// handlers, so the next showPop call takes the create branch.
			mPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mPopView = null;
				}

			});
		}
	}
	
	/**
	 * Read by onResume to decide whether to reload the list; starts true so the first resume
	 * loads.
	 */
	private boolean isRefresh = true;

	/**
	 * Canceling first stops a slower earlier reply from being appended after the list is cleared;
	 * the clear and notify empty the screen at once, and the paging flags are reset to page 1.
	 */
	private void refresh(){
	    if (mPoolTask != null) {
	        mPoolTask.cancel(true);
	    }
	    data.clear();
	    adapter.notifyDataSetChanged();
	    CurrentPage = 1;
	    isScroll = false;
	    page = true;
	    tv_noshuju.setVisibility(View.GONE);
	    tv_loading.setVisibility(View.VISIBLE);
		// CurrentPage was just set to 1, so the footer is always removed here; onPostExecute adds
		// it back only when more pages exist.
		if (CurrentPage == 1 && footer != null) {
			lv_list.removeFooterView(footer);
		}
		mPoolTask = new PublicCustomerPoolAsy();
		mPoolTask.execute();
	}
	
	
	/**
	 * Binds each PublicCustomerPool row through a ViewHolder stored as the row's tag, so recycled
	 * rows skip the findViewById lookups.
	 */
	public class PublicCustomerPoolAdapter extends BaseListAdapter<PublicCustomerPool>{
		public PublicCustomerPoolAdapter(Context context,List<PublicCustomerPool> values) {
			super(context, values);
		}
		@Override
		protected View getItemView(View convertView, final int position) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder=new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_publiccustomerpool_item, null);
				viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_state=(TextView) convertView.findViewById(R.id.tv_state);
				viewHolder.tv_loupan=(TextView) convertView.findViewById(R.id.tv_loupan);
				viewHolder.tv_area=(TextView) convertView.findViewById(R.id.tv_area);
				viewHolder.tv_huxing=(TextView) convertView.findViewById(R.id.tv_huxing);
				viewHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);  
			}else{
				viewHolder=(ViewHolder) convertView.getTag();  
			}
			
			PublicCustomerPool item = mValues.get(position);
			if(!StringUtils.isNullOrEmpty(item.realname)){
				viewHolder.tv_name.setText(item.realname);
			}
			if(!StringUtils.isNullOrEmpty(item.state)){
				viewHolder.tv_state.setVisibility(View.VISIBLE);
				viewHolder.tv_state.setText(item.state);
			}else{
				viewHolder.tv_state.setVisibility(View.GONE);
			}
			if(!StringUtils.isNullOrEmpty(item.projname)){
				viewHolder.tv_loupan.setVisibility(View.VISIBLE);
				viewHolder.tv_loupan.setText(item.projname);
			}else{
				viewHolder.tv_loupan.setVisibility(View.GONE);
			}
			// Area and layout fall back to fixed placeholder text when empty, so a reused row
			// never keeps another customer's value in these two fields.
			if(!StringUtils.isNullOrEmpty(item.live_area)){
				viewHolder.tv_area.setText(item.live_area);
			}else{
				viewHolder.tv_area.setText("不详");
			}
			if(!StringUtils.isNullOrEmpty(item.huxing)){
				viewHolder.tv_huxing.setText(item.huxing);
			}else{
				viewHolder.tv_huxing.setText("暂无");
			}
			if(!StringUtils.isNullOrEmpty(item.createtime)){
				viewHolder.tv_time.setText(StringUtils.getStringForDateHm(item.createtime));
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(mContext,ScoopUpCustomerDetailActivity.class);
					// The click reads from the outer data list by position; it is the same list
					// passed to the adapter, so the indices match.
					in.putExtra("Projname", data.get(position).projname);
					in.putExtra("State", data.get(position).state);
					in.putExtra("Newcode", data.get(position)._newcode);
					in.putExtra("Phone", data.get(position).phone);
					in.putExtra("Customerid", data.get(position).customerid);
					startActivityForResultAndAnima(in, 100);
					// Request code 100 returns through onActivityResult; clearing isLoading means
					// a reload after this screen shows no progress dialog unless a 102 result sets
					// it back.
					isLoading = false;
				}
			});
			return convertView;
		}
		
		class ViewHolder {  
			public TextView tv_name;
	        public TextView tv_state;
	        public TextView tv_loupan;
	        public TextView tv_area;
	        public TextView tv_huxing;
	        public TextView tv_time;
		}
	}
	
	 /**
	  * Loads one page of the pool with the current filters; refresh() starts it for page 1 and
	  * upDateRefresh for later pages.
	  */
	 class PublicCustomerPoolAsy extends AsyncTask<Void, Void, QueryScoreResult<PublicCustomerPool>> {
		private Dialog mDialog;
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog appears only for a first-page load while isLoading is true, so loading
			// more pages and search-driven reloads stay quiet.
			if(PublicCustomerPoolActivity.this != null && !PublicCustomerPoolActivity.this.isFinishing()&&CurrentPage == 1&&isLoading){
				mDialog = Utils.showProcessDialog(mContext, "数据获取中，请稍等...");
				
			}
		}

		/**
		 * When refresh() cancels this task, onPostExecute does not run, so the dialog is closed
		 * here instead.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mDialog != null && !PublicCustomerPoolActivity.this.isFinishing()) {
				mDialog.dismiss();
			}
		}
	  
		/**
		 * Builds the query from the activity's fields as they are when the task runs; a "0"
		 * position for project or area is sent as an empty value.
		 */
		@Override
		protected QueryScoreResult<PublicCustomerPool> doInBackground(Void... params) {
			QueryScoreResult<PublicCustomerPool> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("city", mApp.getUserInfo_Xfb().city == null ? "" : mApp.getUserInfo_Xfb().city.trim());
			map.put("CurrentPage", CurrentPage + "");
			map.put("PageSize", PageSize + "");
			if (!StringUtils.isNullOrEmpty(loupanposition)) {
				if("0".equals(loupanposition)){
					map.put("NewCode", "");
				}else{
					// The popup position indexes the code array, not the name array; for projects
					// A and B, picking position 2 sends LOUPAN1[2], B's code.
					map.put("NewCode", LOUPAN1[Integer.parseInt(loupanposition)]);
				}
			}
			if (!StringUtils.isNullOrEmpty(quyuposition)) {
				if("0".equals(quyuposition)){
					map.put("live_area", "");
				}else{
					map.put("live_area", QUYU[Integer.parseInt(quyuposition)]);
				}
			}
			// "不限" is strhuxing[0], so the default choice sends an empty huxing and any other
			// choice sends its label text.
			if (!StringUtils.isNullOrEmpty(strhuxing[huxingnum])) {
				if(strhuxing[huxingnum].equals("不限")){
					 map.put("huxing","");
				}else{
					map.put("huxing", strhuxing[huxingnum]);
				}
				
			}
			// For num 0 the entry is empty and no state key is sent; for num 1 "1" is sent,
			// matching the second label in strState1.
			if (!StringUtils.isNullOrEmpty(strState[num])) {
				map.put("state", strState[num]);
			}
			map.put("Message", et_search.getText().toString().trim());

			// Any failure in the request or parsing is swallowed and yields null, which
			// onPostExecute shows as the link error view.
			try {
				result = HttpApi.getQueryScoreResultByPullXml(
						"431.aspx", map, "maininfo",
						PublicCustomerPool.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<PublicCustomerPool> result) {
			super.onPostExecute(result);
			if(mDialog != null&&PublicCustomerPoolActivity.this != null && !PublicCustomerPoolActivity.this.isFinishing()){
				mDialog.dismiss();
			}
			// A non-null reply means the request itself worked, so the error view is hidden and
			// the search bar and filter row are shown again.
			if(result != null) {
				ll_linkerror.setVisibility(View.GONE);
				rl_search_and_add.setVisibility(View.VISIBLE);
				ll_shaixuan.setVisibility(View.VISIBLE);
				// if 这个返回值 result=100，执行以下业务逻辑
				if (!StringUtils.isNullOrEmpty(result.result) && "100".equals(result.result)&&result.getList()!=null) {

					if (!StringUtils.isNullOrEmpty(result.counts)&&IsInteger(result.counts)) {
						countNum = Integer.parseInt(result.counts);
					}
					// When the total fits in one page of 20, the reply replaces the list and no
					// footer is added; an empty reply shows the no-data text instead.
					if (result.getList() == null || countNum <= PageSize) {
						if (result.getList().size() > 0) {
							lv_list.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
							data.clear();
							data.addAll(result.getList());
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
							 
						} else {
							lv_list.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
						}
					} else {  
						if(CurrentPage == 1&& result.getList() != null && result.getList().size()<=0){
							lv_list.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
						}
						// Worked example with 45 records: page 1 moves CurrentPage to 2, page 2
						// moves it to 3 because 45 > 40, and page 3 fails 45 > 60, so page becomes
						// false.
						if(result.getList() != null &&result.getList().size()>0&& countNum > PageSize&&countNum > CurrentPage * PageSize){
							CurrentPage = CurrentPage+1;
						}else{
							page= false;
						}
						if (result.getList() != null) {
							lv_list.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
							data.addAll(result.getList());
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
						}
						// The footer is added only when none is attached, so later pages reuse it;
						// once page is false it switches to its no-more-data text.
						if (page) {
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
					// A reply whose result is not "100", or that has no list, shows the no-records
					// text.
					lv_list.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
					 if(isChange){
						 tv_nodata.setText("暂无记录");
					 }else{
						 tv_nodata.setText("暂无记录");
					 }
				}
			}else{
				// A null reply hides the list, the search bar and the filter row and shows the
				// error view; tapping that view calls refresh() again.
				lv_list.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.GONE);
				ll_linkerror.setVisibility(View.VISIBLE);
			    rl_search_and_add.setVisibility(View.GONE);
			    ll_shaixuan.setVisibility(View.GONE);
			}
		}
	}
	 
	 
	 /**
	  * Returns true only if str parses as an int; null, non-digit text and values outside the int
	  * range all return false.
	  */
	 private boolean IsInteger(String str) {
			boolean flag = false;
			try {
				Integer.parseInt(str);
				flag = true;
			} catch (Exception e) {

			}
			return flag;
		}
	 
	 
	/**
	 * Called through PullToRefreshListView.UpDate; loads the next page only when a further page is
	 * pending and upDateAction has marked the end of the list as reached.
	 */
	@Override
	public void upDateRefresh() {
		if (CurrentPage != 1) {
			if (isScroll && page) {
				isScroll = false;
				mPoolTask = new PublicCustomerPoolAsy();
				mPoolTask.execute();
			}
		}
	}

	/**
	 * Marks the end of the list as reached when the last visible row index reaches the total row
	 * count, but only if a further page exists, which CurrentPage past 1 shows.
	 */
	@Override
	public void upDateAction(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			if (CurrentPage != 1) {
				isScroll = true;
			} else {
				isScroll = false;
			}
		}
	}
	
	//滚动更新数据
	 class RollPoolAsy extends AsyncTask<Void, Void, QueryScoreResult<RollPool>> {

			/**
			 * Asks for recent pool activity in the user's city; a null city is sent as an empty
			 * string.
			 */
			@Override
			protected QueryScoreResult<RollPool> doInBackground(Void... params) {
				QueryScoreResult<RollPool> result = null;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("city", mApp.getUserInfo_Xfb().city == null ? "" : mApp.getUserInfo_Xfb().city.trim());

				try {
					result = HttpApi.getQueryScoreResultByPullXml(
							"432.aspx", map, "maininfo",
							RollPool.class);
				} catch (Exception e) {
				}
				return result;
			}

			@Override
			protected void onPostExecute(QueryScoreResult<RollPool> result) {
				super.onPostExecute(result);
				// Only the first entry is shown, as name plus time and a fixed notice; the banner
				// is hidden only when the request fails.
				if(result != null) {
					// if 这个返回值 result=100，执行以下业务逻辑
					if (!StringUtils.isNullOrEmpty(result.result)
							&& "100".equals(result.result)&&result.getList()!=null&&result.getList().size()>0) {
						ll_roll.setVisibility(View.VISIBLE);
						StringBuffer buf=new StringBuffer();
						if(!StringUtils.isNullOrEmpty(result.getList().get(0).realname)){
							buf.append(result.getList().get(0).realname+"于");
						}
						if(!StringUtils.isNullOrEmpty(result.getList().get(0).createtime)){
							buf.append(StringUtils.getStringForDateHm(result.getList().get(0).createtime)+" 捞到了一个新客户！");
						}
						tv_roll_info.setText(buf.toString());
					}
				}else{
					ll_roll.setVisibility(View.GONE);
				}
			}
		}


	 
	 /**
	  * Fetches the user's projects to fill the project popup; the list is taken from the "one"
	  * element of the reply.
	  */
	 class LoupanAsy extends AsyncTask<String, Void, QueryScoreResult<ProjectInfo>> {

			@Override
			protected QueryScoreResult<ProjectInfo> doInBackground(String... arg0) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				map.put("page", pagenum + "");
				map.put("pagesize", pagesize + "");
				QueryScoreResult<ProjectInfo> result = null;
				try {
					result = HttpApi.getQueryScoreResultByPullXml(
							"260.aspx", map, "one",
							ProjectInfo.class);
				} catch (Exception e) {

				}
				return result;
			}

			@Override
			protected void onPostExecute(QueryScoreResult<ProjectInfo> result) {
				if (result != null) {
					if (result != null && result.getList().size() > 0) {
						ArrayList<ProjectInfo> list1 = result.getList();
						// Both arrays are one longer than the reply so index 0 can hold the "no
						// limit" entry and popup positions map straight to indices.
						LOUPAN = new String[list1.size() + 1];
						LOUPAN1 = new String[list1.size() + 1];
						LOUPAN[0] = "不限";
						LOUPAN1[0] = "不限";
						for (int i = 0; i < list1.size(); i++) {
							LOUPAN[i + 1] = list1.get(i).projname;
							LOUPAN1[i + 1] = list1.get(i).newcode;
						}
					}
				}
			}
		}


	 /**
	  * Fetches the area names for the user's city to fill the area popup.
	  */
	 class QuyuListAsy extends AsyncTask<Void, Void, QueryScoreResult<QuYuInfo>> {

			@Override
			protected QueryScoreResult<QuYuInfo> doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("city", mApp.getUserInfo_Xfb().city);
				QueryScoreResult<QuYuInfo> result = null;
				try {
					result = HttpApi.getQueryScoreResultByPullXml(
							"333.aspx", map, "one",
							QuYuInfo.class);
				} catch (Exception e) {
				}
				return result;
			}

			@Override
			protected void onPostExecute(QueryScoreResult<QuYuInfo> result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result != null && result.getList().size() > 0) {
						ArrayList<QuYuInfo> list2 = result.getList();
						// Same layout as the project arrays: two areas give a three-entry array
						// with "不限" first.
						QUYU = new String[list2.size() + 1];
						QUYU[0] = "不限";
						for (int i = 0; i < list2.size(); i++) {
							QUYU[i + 1] = list2.get(i).title;
						}
					}
				}
			}

		}
}
