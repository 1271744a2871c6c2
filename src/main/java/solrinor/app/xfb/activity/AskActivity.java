/*
 * Shows a question list split over three tabs, each loaded page by page from its own endpoint:
 * pending questions, high-reward questions and questions the user answered. A tab click or the
 * error panel calls requestData, which resets that tab's page counter, total and list, drops the
 * shared adapter and starts an AsyncTask. Scrolling to the bottom calls onrefresh instead, which
 * fetches the next page without resetting. Each task appends its page to its tab's list, builds or
 * updates ask_adapter only while that tab is still selected, and advances the page counter.
 * checked_position, ask_adapter and isLoading are shared by all tabs, and onResume reloads the
 * selected tab while isFirst is true.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.adapter.AskListAdapter;
import solrinor.app.xfb.entity.ListBeanResult;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.UnsolvedQuestion;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

public class AskActivity extends BaseActivity{
	/**
	 * One adapter serves whichever tab is showing; requestData sets it to null so the next result
	 * builds a fresh adapter bound to that tab's list instead of updating the previous tab's
	 * adapter.
	 */
	AskListAdapter ask_adapter;
	private UnsolvedQuestion commonInfo;
	private LayoutInflater mInflater;
	private LinearLayout ll_ask_list_bg,ll_askerror;
	private TextView tv_nodata,rl_ask_question,rl_My_answer,rl_Total_ask;
	private ListView lv_asklist;
	private View moreView;
	private TextView tv_more_text;
	/**
	 * Server-reported totals: allcount for tab 0 and askcount for tab 2; the scroll listener
	 * compares the adapter's row count against them to decide whether another page exists.
	 */
	private int allcount = 0,askcount = 0,allaskcount = 0;
	private int from;
	int lastItem;
	//待解决
	ArrayList<UnsolvedQuestion> unslove_list = new ArrayList<UnsolvedQuestion>();
	//我回答的
	ArrayList<UnsolvedQuestion> myanswer_list = new ArrayList<UnsolvedQuestion>();
	//所有问题
	ArrayList<UnsolvedQuestion> allquestion_list = new ArrayList<UnsolvedQuestion>();
    //高额悬赏
	ArrayList<UnsolvedQuestion> askInfo = new ArrayList<UnsolvedQuestion>();
	/**
	 * Next page to request per tab, starting at 1; requestData resets it to 1 and a task
	 * increments it only after a non-empty page, so an empty or failed page is asked for again
	 * next time.
	 */
	private int un_currentPage = 1;
	private int my_currentPage = 1;
	private int all_currentPage = 1;
	/**
	 * Only read in onScroll; the requests themselves send a literal page size of 20.
	 */
	private int pagesize = 20;
    /**
     * Selected tab, 0 to 2. It picks the request in requestData and onrefresh, the list read on
     * item clicks, and whether a finished task may touch the adapter.
     */
    private int checked_position = 0;
    private String city = "";
	private int backcode = 100;
	 UserInfo userInfo;
	/**
	 * Set by onScroll when the last row is visible and cleared once the scroll listener has
	 * handled it, so one stop at the bottom triggers at most one page load.
	 */
	Boolean isLastRow = false;
	/**
	 * Blocks overlapping next-page loads; set just before onrefresh and cleared at the start of
	 * each task's onPostExecute except GetAllAsk's.
	 */
	private boolean isLoading = false;
	
	//高额悬赏
	private String sort = "3";
	/**
	 * Page size, page number and server total for the high-reward request; page and highCount are
	 * reset by requestData, while sort, top and source are sent unchanged.
	 */
	private int top = 20;
	private int page = 1;
	private int highCount = 0;
	private String source = "5";
    /**
     * While true, onResume reloads the selected tab from page 1; onActivityResult switches it
     * according to the returned result code.
     */
    private Boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When not logged in, opens the login screen and finishes; finish() does not return, so
		// the rest of onCreate still runs.
		if(!mApp.isLogined()){
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("date", "2");
			if (mApp.getUserInfo_Xfb() != null) {
				intent.putExtra("username", mApp.getUserInfo_Xfb().username);
			}
			startActivity(intent);
			finish();
		}
		from = getIntent().getIntExtra("from", 0);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setView(R.layout.xfb_asklist, 1);
		setTitle("返回","问答","");
		// userInfo stays null when no user is stored; the pending and all-question requests then
		// send a fixed city, while the high-reward request reads userInfo.city directly.
		if (mApp.getUserInfo_Xfb() != null) {
			userInfo = mApp.getUserInfo_Xfb();
		}
		// Views must be looked up first, because the listeners, the default tab highlight and the
		// tab widths are all applied to them.
		initView();
		registerListener();
		// Only highlights the first tab; the first data load comes from onResume, which runs after
		// onCreate with isFirst still true.
		initDate();
		setTabWidth();
	   Analytics.showPageView("新房帮app-2.6.1-问答页");
	}
	
	/**
	 * Gives each of the three tab labels a third of the screen width less 30 pixels; a 1080-pixel
	 * display gives 1050 / 3 = 350 pixels each, with integer division dropping any remainder.
	 */
	private void setTabWidth(){
		DisplayMetrics dm  = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels  - 30;
		LinearLayout.LayoutParams context = new LinearLayout.LayoutParams(width/3, LinearLayout.LayoutParams.WRAP_CONTENT);
		rl_ask_question.setLayoutParams(context);
		rl_My_answer.setLayoutParams(context);
		rl_Total_ask.setLayoutParams(context);
	}
	
	private void initDate() {
		
		// 默认选中 "待解决"
		rl_ask_question.setBackgroundResource(R.drawable.xfb_iv_score_selected);
		UtilsLog.e("=====", "initDate");
		checked_position = 0;
	}
	
	private void initView() {
		lv_asklist=(ListView) findViewById(R.id.lv_asklist);
		tv_nodata=(TextView) findViewById(R.id.tv_nodata);
		ll_ask_list_bg=(LinearLayout) findViewById(R.id.ll_ask_list_bg);
		tv_nodata=(TextView) findViewById(R.id.tv_nodata);
		ll_askerror = (LinearLayout) findViewById(R.id.ll_askerror);
		rl_ask_question = (TextView) findViewById(R.id.rl_ask_question);
		rl_My_answer = (TextView) findViewById(R.id.rl_My_answer);
		rl_Total_ask = (TextView) findViewById(R.id.rl_Total_ask);
	}
	
	private void registerListener() {
		rl_ask_question.setOnClickListener(onClicker);
		rl_My_answer.setOnClickListener(onClicker);
		rl_Total_ask.setOnClickListener(onClicker);
		lv_asklist.setOnScrollListener(new MyOnScrollListener());
		
		// The error panel appears when a first page fails; a click restarts the selected tab from
		// page 1.
		ll_askerror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData(checked_position);
			}
		});
		
		lv_asklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				Analytics.trackEvent("新房帮app-2.6.1-问答", "点击", "问题列表");
				// A click on the footer view only changes its text and starts no request.
				if (v.equals(moreView)) {
					tv_more_text.setText("数据获取中,请稍候...");
				}else {
					Intent intent = new Intent(mContext,AnswerActivity.class);
					// Each tab passes AnswerActivity different extras read from its own list; the
					// size check rejects positions past the list's end, and in that case the
					// activity is still started, just without extras.
					if (checked_position == 0) {
						if (unslove_list != null && unslove_list.size() > 0 && unslove_list.size() > position) {
							UnsolvedQuestion info= unslove_list.get(position);
							if (info != null && !StringUtils.isNullOrEmpty(info.AskId)) {
								intent.putExtra("askId", info.AskId);
								intent.putExtra("postion", checked_position);
								intent.putExtra("title", info.Title);
								intent.putExtra("askname", info.AskUserName);
								intent.putExtra("askdate", info.AskDate);
								intent.putExtra("content", info.Content);
							}
						}
					}else if (checked_position == 1) {
						// Tab 1 reads from askInfo, the high-reward list, takes the asker from
						// AskUser instead of AskUserName, and adds isReward "1".
						if (askInfo != null && askInfo.size() > 0 && askInfo.size() > position) {
							UnsolvedQuestion info= askInfo.get(position);
							if (info != null && !StringUtils.isNullOrEmpty(info.AskId)) {
								intent.putExtra("askId", info.AskId);
								intent.putExtra("postion", checked_position);
								intent.putExtra("askname", info.AskUser);
								intent.putExtra("isReward", "1");
							}
						}
					}else if (checked_position == 2) {
						if (myanswer_list != null && myanswer_list.size() > 0 && myanswer_list.size() > position) {
							UnsolvedQuestion info= myanswer_list.get(position);
							if (info != null && !StringUtils.isNullOrEmpty(info.AskId)) {
								intent.putExtra("askId", info.AskId);
								intent.putExtra("postion", checked_position);
								intent.putExtra("askname", info.AskUserName);
							}
						}
					}
					// Request code 10 is not checked on return; onActivityResult looks only at the
					// result code.
					startActivityForResult(intent, 10);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every later resume while isFirst is true, each time discarding
		// the pages already loaded for the tab.
		if (isFirst){
			requestData(this.checked_position);
	    }
	}
	
	/**
	 * Starts the next-page request for a tab without clearing its list or counter, so the task
	 * appends the new page below the rows already shown; endpoints match requestData's.
	 */
	private void onrefresh(int click_position) {
		if (click_position == 0) {
			//待解决
			new GetAskQuestion().execute("77.aspx");
		} else if (click_position == 1) {
			//高额悬赏
			new GetHighReward().execute("408.aspx");
		} else if (click_position == 2) {
			//我的回答
			new GetMyAnswer().execute("75.aspx");
		}
	}

	
	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each case highlights its own tab, dims the other two, records the index and reloads
			// that tab from page 1. The rl_My_answer view maps to index 1, which loads the
			// high-reward list, and rl_Total_ask to index 2, which loads the answered list.
			switch (v.getId()) {
			//待解决
			case R.id.rl_ask_question:
				Analytics.trackEvent("新房帮app-2.6.1-问答", "点击", "待解决");
				rl_ask_question.setBackgroundResource(R.drawable.xfb_iv_score_selected);
				rl_My_answer.setBackgroundResource(R.drawable.xfb_iv_redpacket_n);
				rl_Total_ask.setBackgroundResource(R.drawable.xfb_iv_score_unselect);
				rl_ask_question.setTextColor(getResources().getColor(R.color.item_text_color));
				rl_My_answer.setTextColor(getResources().getColor(R.color.black_other));
				rl_Total_ask.setTextColor(getResources().getColor(R.color.black_other));
				checked_position = 0;
				requestData(checked_position);
				break;
			//我的回答
			case R.id.rl_My_answer:
				Analytics.trackEvent("新房帮app-2.6.1-问答", "点击", "我回答的");
				rl_ask_question.setBackgroundResource(R.drawable.xfb_iv_score_unselect1);
				rl_My_answer.setBackgroundResource(R.drawable.xfb_iv_redpacket_h);
				rl_Total_ask.setBackgroundResource(R.drawable.xfb_iv_score_unselect);
				rl_My_answer.setTextColor(getResources().getColor(R.color.item_text_color));
				rl_ask_question.setTextColor(getResources().getColor(R.color.black_other));
				rl_Total_ask.setTextColor(getResources().getColor(R.color.black_other));
				checked_position = 1;
				requestData(checked_position);
				break;
			//全部
			case R.id.rl_Total_ask:
				Analytics.trackEvent("新房帮app-2.6.1-问答", "点击", "全部");
				rl_ask_question.setBackgroundResource(R.drawable.xfb_iv_score_unselect1);
				rl_My_answer.setBackgroundResource(R.drawable.xfb_iv_redpacket_n);
				rl_Total_ask.setBackgroundResource(R.drawable.xfb_iv_score_selected1);
				rl_Total_ask.setTextColor(getResources().getColor(R.color.item_text_color));
				rl_ask_question.setTextColor(getResources().getColor(R.color.black_other));
				rl_My_answer.setTextColor(getResources().getColor(R.color.black_other));
				checked_position = 2;
				requestData(checked_position);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Restarts a tab from its first page: clears its total, page counter and list, and nulls the
	 * shared adapter so the finishing task binds a new one to the list view.
	 */
	private void requestData(int click_position) {
		if (click_position == 0) {
			//待解决
			allcount = 0;
			un_currentPage = 1;
			if (unslove_list != null) {
				unslove_list.clear();
			}
			ask_adapter = null;
			new GetAskQuestion().execute("77.aspx");
		} else if (click_position == 1) {
			//高额悬赏
			highCount = 0;
			page = 1;
			if (askInfo != null) {
				askInfo.clear();
			}
			ask_adapter = null;
			new GetHighReward().execute("408.aspx");
		} 
		else if(click_position==2){
			//我的回答
			ask_adapter = null;
		    askcount = 0;
			my_currentPage = 1;
			if (myanswer_list != null) {
				myanswer_list.clear();
			}    
			new GetMyAnswer().execute("75.aspx");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK keeps the loaded list on the coming onResume, code 20 makes onResume reload
		// the tab, and any other code leaves isFirst as it was. Android calls this before onResume
		// when the started activity returns.
		switch (resultCode) {
		case RESULT_OK:
			isFirst = false;
			break;
		case 20:
			isFirst = true;
			break;
		default:
			break;
		}
	}

	
	/**
	 * 自定义滚动监听器
	 */
	public final class MyOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Acts only once the list comes to rest after the last row became visible. Tabs 0 and 2
		 * load more only while the adapter holds fewer rows than the server total; for example 40
		 * rows shown of allcount 53 requests page 3. Tab 1 loads more whenever askInfo is
		 * non-empty.
		 */
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (checked_position == 0) {
					//待解决
					if (!isLoading && null != ask_adapter && ask_adapter.getCount()<allcount) {
						isLoading = true;
						onrefresh(checked_position);
					}
					isLastRow=false;
				}
				if (checked_position == 1) {
					//高额悬赏
					if (!isLoading && askInfo != null && askInfo.size()>0) {
						isLoading = true;
						onrefresh(checked_position);
					}
					isLastRow=false;
				}
				if (checked_position == 2) {
					//我的回答
					UtilsLog.e("=====", "ask_adapter_" + (ask_adapter == null ? 0 : ask_adapter.getCount()));
					UtilsLog.e("=====", "askcount_" + askcount);
					if (!isLoading && null != ask_adapter && ask_adapter.getCount()<askcount) {
						isLoading = true;
						onrefresh(checked_position);
					}
					isLastRow=false;
				}
			}
		}

		/**
		 * Marks isLastRow when the visible range reaches the final row, e.g. first visible 15 plus
		 * 5 visible equals 20 total; an empty list never sets it.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
			int countsize = totalItemCount / pagesize;
			if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
				isLastRow = true;
			}
		}

	}
	/**
	 * 全部问题请求数据
	 */
	private class GetAllAsk extends AsyncTask<String, Void, QueryResult<UnsolvedQuestion>> {
		/**
		 * The progress dialog exists only for the first page, and dismissing it cancels the task.
		 */
		Dialog dialog = null;
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing()&&AskActivity.this != null && !AskActivity.this.isFinishing()){
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (all_currentPage == 1) {
				dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						cancel(true);
					}
				});
			}
		}

		@Override
		protected QueryResult<UnsolvedQuestion> doInBackground(String... params) {

			// Requests page p of size 20 with cid "2" and the user's city, or a fixed city when
			// none is stored, parsing Ask elements into UnsolvedQuestion items; any exception
			// yields null.
			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("cid", "2");
				if(userInfo != null && !StringUtils.isNullOrEmpty(userInfo.city)){
					maps.put("city", userInfo.city);
				}else {
					maps.put("city", "北京");
				}
				maps.put("p", String.valueOf(all_currentPage));
				maps.put("size", "20");
				return HttpApi.getQueryResultByPullXml(params[0], maps,"Ask",UnsolvedQuestion.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(QueryResult<UnsolvedQuestion> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			// Clears the pending list, not this task's own list, before handling the result.
			if (unslove_list != null) {
				unslove_list.clear();
			}
			tv_nodata.setVisibility(View.GONE);
			ll_askerror.setVisibility(View.GONE);
			if (result != null) {
				lv_asklist.setVisibility(View.VISIBLE);
				if (!StringUtils.isNullOrEmpty(result.allcount)) {
					allaskcount = Integer.valueOf(result.allcount);
				}
				if (result.getList() != null && result.getList().size() > 0) {
		            // Because ask_adapter is set to null just before the check, every non-empty
		            // page creates and binds a new adapter over allquestion_list.
		            allquestion_list.addAll(result.getList());
		            ask_adapter = null;
					if (ask_adapter == null) {
						ask_adapter = new AskListAdapter(mContext, allquestion_list,0);
						lv_asklist.setAdapter(ask_adapter);
					} else {
						try {
							ask_adapter.update(allquestion_list);
						} catch (Exception e) {

						}
					}
					all_currentPage++;
				} else {
					if (all_currentPage == 1) {
						ll_askerror.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText("“暂时没有信息”。");
						lv_asklist.setVisibility(View.GONE);
					}
					toast(result.message);
				}
			} else {
				if (all_currentPage == 1) {
					ll_askerror.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
					lv_asklist.setVisibility(View.GONE);
				}
				toast("网络连接超时，请稍后再试！");	
			}
		}

	}
	/**
	 * 待解决请求数据
	 */
	private class GetAskQuestion extends AsyncTask<String, Void, QueryResult<UnsolvedQuestion>> {
		/**
		 * The progress dialog is shown only for page 1; later pages load with no dialog.
		 */
		Dialog dialog = null;
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Closes the dialog only while the activity is not finishing.
			if (dialog != null && dialog.isShowing()&&AskActivity.this != null && !AskActivity.this.isFinishing()){
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (un_currentPage == 1) {
				dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						cancel(true);
					}
				});
			}
		}

		@Override
		protected QueryResult<UnsolvedQuestion> doInBackground(String... params) {

			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("cid", "2");
				if(userInfo != null && !StringUtils.isNullOrEmpty(userInfo.city)){
					maps.put("city", userInfo.city);
				}else {
					maps.put("city", "北京");
				}
				// userid comes from mApp rather than userInfo; an exception here, like any during
				// the request, is caught and returns null, which onPostExecute reports as a
				// network timeout.
				maps.put("userid", mApp.getUserInfo_Xfb().userid);
	            maps.put("appversion", Apn.version);
				maps.put("source", "5");
				maps.put("s", "0");
				maps.put("page", String.valueOf(un_currentPage));
				maps.put("pagesize", "20");
				UtilsLog.e("======", "currentPage_dai"+un_currentPage);
				return HttpApi.getQueryResultByPullXml(params[0], maps,"Ask",UnsolvedQuestion.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(QueryResult<UnsolvedQuestion> result) {
			super.onPostExecute(result);
			// Cleared first so a later scroll to the bottom can request another page whatever this
			// result is.
			isLoading = false;
			if (dialog != null && dialog.isShowing()&&AskActivity.this != null && !AskActivity.this.isFinishing()){
				dialog.dismiss();
			}
			tv_nodata.setVisibility(View.GONE);
			ll_askerror.setVisibility(View.GONE);
			if (result != null) {
				lv_asklist.setVisibility(View.VISIBLE);
				if (!StringUtils.isNullOrEmpty(result.allcount)) {
					// allcount is only replaced when the response carries a total, otherwise the
					// previous value stays.
					allcount = Integer.valueOf(result.allcount);
				}
				if (result.getList() != null && result.getList().size() > 0) {
		            unslove_list.addAll(result.getList());
					// The page is appended even if the user switched tabs meanwhile, but the
					// adapter is created or updated only while tab 0 is selected, so another tab's
					// adapter is never pointed at this list.
					if (checked_position == 0 && ask_adapter == null) {
						ask_adapter = new AskListAdapter(mContext, unslove_list,0);
						lv_asklist.setAdapter(ask_adapter);
					} else if (checked_position == 0) {
						try {
							ask_adapter.update(unslove_list);
						} catch (Exception e) {

						}
					}
					// An empty page leaves the counter as it was; on page 1 it shows the no-data
					// text, on a later page only the server's message.
					un_currentPage++;
					UtilsLog.e("======", "un_currentPage_++dai"+un_currentPage);
				} else {
					if (un_currentPage == 1) {
						ll_askerror.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText("“暂时没有信息”。");
						lv_asklist.setVisibility(View.GONE);
					}
					toast(result.message);
				}
			} else {
				// A failed first page replaces the list with the retry panel; a failed later page
				// keeps the rows already shown and only shows a toast.
				if (un_currentPage == 1) {
					ll_askerror.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
					lv_asklist.setVisibility(View.GONE);
				}
				toast("网络连接超时，请稍后再试！");	
			}
		}

	}
	//我的回答
	 private class GetMyAnswer extends AsyncTask<String, Void, QueryResult<UnsolvedQuestion>>{
		 Dialog dialog = null;
			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (dialog != null && dialog.isShowing()&&AskActivity.this != null && !AskActivity.this.isFinishing()){
					dialog.dismiss();
				}
			}
			
		 @Override
		    protected void onPreExecute() { 
			 super.onPreExecute(); 
			 if (my_currentPage == 1) {
					dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							cancel(true);
						}
					});
				}
		    }

			@Override
			protected QueryResult<UnsolvedQuestion> doInBackground(String... params) {
				
				QueryResult<UnsolvedQuestion> qr = null;
				try {
					HashMap<String, String> m = new HashMap<String, String>();
					// Sends userid only when known, together with AskType "2" and the PageIndex
					// and PageSize parameter names this endpoint uses.
					if(userInfo != null && !StringUtils.isNullOrEmpty(userInfo.userid)){
						m.put("userid", userInfo.userid);
					}
					m.put("AskType", "2");
					m.put("PageIndex", String.valueOf(my_currentPage));
					m.put("PageSize", "20");
					qr = HttpApi.getQueryResultByPullXml(params[0], m,"Ask",UnsolvedQuestion.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return qr;
			}
			
			@Override
			protected void onPostExecute(QueryResult<UnsolvedQuestion> result) {
				super.onPostExecute(result);
				isLoading = false;
				if (dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// Clears the pending list here as well, before the answered-list result is
				// handled.
				if (unslove_list != null) {
					unslove_list.clear();
				}
				tv_nodata.setVisibility(View.GONE);
				ll_askerror.setVisibility(View.GONE);
				if(result!=null) {
					lv_asklist.setVisibility(View.VISIBLE);
					if(!StringUtils.isNullOrEmpty(result.AskCount)){
						// The total for this tab comes from AskCount rather than allcount.
						askcount = Integer.valueOf(result.AskCount);
					}
					if (result.getList() != null && result.getList().size() > 0) {
						myanswer_list.addAll(result.getList());
						// As with the pending task, the page is always appended but the adapter is
						// touched only while tab 2 is selected.
						if (checked_position == 2 && ask_adapter == null) {
							ask_adapter = new AskListAdapter(mContext,myanswer_list,0);
							lv_asklist.setAdapter(ask_adapter);
						} else if (checked_position == 2) {
							try {
								ask_adapter.update(myanswer_list);
							} catch (Exception e) {

							}
						}
						my_currentPage++;
					} else {
						// An empty first page shows a hint to pick questions from the pending
						// list; any empty page shows a toast.
						if (my_currentPage == 1) {
							tv_nodata.setVisibility(View.VISIBLE);
							tv_nodata.setText("“您还没有回答任何问题，请从待解决中挑选您知道答案的问题，回答问题有积分哦”。");
							lv_asklist.setVisibility(View.GONE);
						}
						toast("您还没有回答过问题" ,1000);	
					}
				}else {
					if (my_currentPage == 1) {
						ll_askerror.setVisibility(View.VISIBLE);
						tv_nodata.setVisibility(View.GONE);
						lv_asklist.setVisibility(View.GONE);
					}
					toast("网络连接超时，请稍后再试！");
				}
				
			}
	 }
	/**
	 * The response holds a Common section, whose first item carries the total in AskCount, and an
	 * Ask section with the page's questions.
	 */
	private class GetHighReward extends AsyncTask<String, Void, ListBeanResult<UnsolvedQuestion>> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (page == 1) {
				dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						cancel(true);
					}
				});
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing()&&AskActivity.this != null && !AskActivity.this.isFinishing()){
				dialog.dismiss();
			}
		}

		@Override
		protected ListBeanResult<UnsolvedQuestion> doInBackground(String... params) {
			ListBeanResult<UnsolvedQuestion> lbr = null;
			try {
				// Sends the stored user's city, the fixed sort, source, state and classid values,
				// top rows per page and the current page; any exception returns null.
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("cityname", userInfo.city);
				maps.put("sort", sort);
				maps.put("top", top + "");
				maps.put("page", page + "");
				maps.put("source", source);
				maps.put("state", "0");
				maps.put("classid", "-1");
				// HttpApi collects Common and Ask elements, each parsed as UnsolvedQuestion, into
				// the result map under those two names.
				lbr = HttpApi.getTByPullXml(params[0], maps, new String[]{"Common","Ask"}, new Object[]{new UnsolvedQuestion(),new UnsolvedQuestion()});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return lbr;
		}

		@Override
		protected void onPostExecute(ListBeanResult<UnsolvedQuestion> result) {
			super.onPostExecute(result);
			isLoading = false;
			if (dialog != null && dialog.isShowing()&&AskActivity.this != null && !AskActivity.this.isFinishing()){
				dialog.dismiss();
			}
			tv_nodata.setVisibility(View.GONE);
			ll_askerror.setVisibility(View.GONE);
			if (result != null) {
				lv_asklist.setVisibility(View.VISIBLE);
				ArrayList<UnsolvedQuestion> CommonList = (ArrayList<UnsolvedQuestion>)result.getMap().get("Common");
				if (CommonList != null && CommonList.size() > 0) {
					// highCount is set from the first Common item's AskCount when present; the
					// scroll listener does not read it.
					commonInfo = CommonList.get(0);
					if (commonInfo != null && !StringUtils.isNullOrEmpty(commonInfo.AskCount)) {
						highCount = Integer.valueOf(commonInfo.AskCount);
					}
				}
				ArrayList<UnsolvedQuestion> AskList = (ArrayList<UnsolvedQuestion>)result.getMap().get("Ask");
		        if (AskList != null && AskList.size() > 0) {
					askInfo.addAll(AskList);
					if (checked_position == 1 && ask_adapter == null) {
						// This tab builds its adapter with mode 1, where the other tabs pass 0.
						ask_adapter = new AskListAdapter(mContext, askInfo,1);
						lv_asklist.setAdapter(ask_adapter);
					} else if (checked_position == 1) {
						try {
							ask_adapter.update(askInfo);
						} catch (Exception e) {

						}
					}
					page++;
				} else if (page == 1) {
					tv_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setText("“暂时没有信息”。");
					lv_asklist.setVisibility(View.GONE);
				} 
			} else {
				if (page == 1) {
					ll_askerror.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
					lv_asklist.setVisibility(View.GONE);
				}
				toast("网络连接超时，请稍后再试！");
				
			}
		}
	}
}
