/*
 * Shows a three-tab question list (tabs 0, 1 and 2), each fed by its own paged XML request task
 * with its own row list, page counter and server-reported total. A tab click or onResume goes
 * through requestData, which resets that tab to page 1, empties its list and starts the matching
 * task. Scrolling to the last row and stopping goes through onrefresh instead, which fetches the
 * next page without clearing anything. Each task's onPostExecute appends rows, advances the page
 * and points the one shared adapter at its list only while its tab is still selected, so
 * checked_position and isLoading tie the click, scroll and task callbacks together.
 */
package com.solvivo.solrinor.activity;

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

import com.solvivo.app.activity.adapter.AskListAdapter;
import com.solvivo.app.entity.QueryResult;
import com.solvivo.app.entity.UnsolvedQuestion;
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

public class AskActivity extends BaseActivity {
	/**
	 * Set only when the application holds a user; GetMyAnswer sends its userid and leaves that
	 * parameter out when this is null or the id is empty.
	 */
	UserInfo userInfo;
	private ListView lv_asklist;
	private TextView tv_nodata; // 没有数据view
	private LinearLayout ll_askerror;
	
	private TextView rl_ask_question;
	private TextView rl_My_answer;
	private TextView rl_Total_ask;	
	
	/**
	 * Server-reported totals per tab; the scroll listener requests another page only while the
	 * adapter holds fewer rows than the selected tab's total, so a total of zero after a reset
	 * blocks paging until a response sets it.
	 */
	private int allcount = 0;  //待解决
	private int askcount = 0;  //我回答的
	private int allaskcount = 0;  //全部 
	
	private LinearLayout ll_ask_list_bg;

	/**
	 * Single adapter shared by all three tabs; the first task to return rows creates it over its
	 * own list, and later responses swap in their list through update.
	 */
	AskListAdapter ask_adapter;

	/**
	 * Row buffers per tab; the item click handler indexes them by row position to build the detail
	 * intent, so each must stay in the order the adapter shows.
	 */
	ArrayList<UnsolvedQuestion> unslove_list = new ArrayList<UnsolvedQuestion>();
	ArrayList<UnsolvedQuestion> myanswer_list = new ArrayList<UnsolvedQuestion>();	
	ArrayList<UnsolvedQuestion> allquestion_list = new ArrayList<UnsolvedQuestion>();
	

	/**
	 * Next page to request per tab; a value of 1 means the next response is a first page, which
	 * shows the blocking dialog and decides the empty and error layouts. Raised only after a
	 * response that carries rows.
	 */
	private int un_currentPage = 1;
	private int my_currentPage = 1;
	private int all_currentPage = 1;
	
	
	/**
	 * Read by onScroll; the request tasks send a literal size of 20 rather than this field.
	 */
	private int pagesize = 20;
	/**
	 * Selected tab, 0, 1 or 2; picks which list, total and task the listeners and the retry panel
	 * use.
	 */
	private int checked_position = 0;
	/**
	 * Sent with the tab 0 and tab 2 requests; a fixed city is used when the application has no
	 * info object.
	 */
	private String city = "";
	private int backcode = 100;
	private int from;
	
	private View moreView;
	private TextView tv_more_text;
	int lastItem;
	/**
	 * Set by onScroll when the last row is on screen and cleared only after onScrollStateChanged
	 * has made a paging decision.
	 */
	Boolean isLastRow = false;
	private LayoutInflater mInflater;
	/**
	 * Blocks a second next-page request while one is running; set just before onrefresh and
	 * cleared in each task's onPostExecute.
	 */
	private boolean isLoading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = getIntent().getIntExtra("from", 0);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setView(R.layout.asklist, 1);
		setTitle("返回", "问答", "");
		if (mApp.getInfo() != null) {
			city = mApp.getInfo().getCity();
		} else {
			city = "北京";
		}
		if (mApp.getUserInfo() != null) {
			userInfo = mApp.getUserInfo();
		}
		

		initView();
		registerListener();
		initDate();
		setTabWidth();
		Analytics.showPageView("新房帮app-2.4.0-问答页");
		
	}


	/**
	 * Splits the screen width minus 30 pixels evenly across the three tab views, e.g. 1080 px
	 * gives (1080 - 30) / 3 = 350 px each; integer division drops any remainder. One LayoutParams
	 * object is shared by all three views.
	 */
	private void setTabWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dm_width = dm.widthPixels - 30;
		int width = dm_width / 3;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rl_ask_question.setLayoutParams(lp);
		rl_My_answer.setLayoutParams(lp);
		rl_Total_ask.setLayoutParams(lp);

	}

	/**
	 * Marks tab 0 as selected, both in its background and in checked_position; it requests no data
	 * itself.
	 */
	private void initDate() {
		rl_ask_question.setBackgroundResource(R.drawable.iv_score_selected);
		UtilsLog.e("=====", "initDate");
		checked_position = 0;
	}

	View.OnClickListener onClicker = new View.OnClickListener() {

		// Each case restyles all three tabs so one looks selected, stores the tab index, then
		// calls requestData, which reloads from page 1 even if that tab was already showing.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_ask_question:
				Analytics.trackEvent("新房帮app-2.4.0-问答", "点击", "待解决");
				rl_ask_question.setBackgroundResource(R.drawable.iv_score_selected);
				rl_My_answer.setBackgroundResource(R.drawable.iv_redpacket_n);
				rl_Total_ask.setBackgroundResource(R.drawable.iv_score_unselect);

				rl_ask_question.setTextColor(getResources().getColor(R.color.item_text_color));
				rl_My_answer.setTextColor(getResources().getColor(R.color.black_other));
				rl_Total_ask.setTextColor(getResources().getColor(R.color.black_other));
				checked_position = 0;
				requestData(checked_position);
				break;
				
			case R.id.rl_My_answer:
				Analytics.trackEvent("新房帮app-2.4.0-问答", "点击", "我回答的");
				rl_ask_question.setBackgroundResource(R.drawable.iv_score_unselect1);
				rl_My_answer.setBackgroundResource(R.drawable.iv_redpacket_h);
				rl_Total_ask.setBackgroundResource(R.drawable.iv_score_unselect);

				rl_My_answer.setTextColor(getResources().getColor(R.color.item_text_color));
				rl_ask_question.setTextColor(getResources().getColor(R.color.black_other));
				rl_Total_ask.setTextColor(getResources().getColor(R.color.black_other));
				checked_position = 1;
				requestData(checked_position);

				break;
				
			case R.id.rl_Total_ask:
				Analytics.trackEvent("新房帮app-2.4.0-问答", "点击", "全部");
				rl_ask_question.setBackgroundResource(R.drawable.iv_score_unselect1);
				rl_My_answer.setBackgroundResource(R.drawable.iv_redpacket_n);
				rl_Total_ask.setBackgroundResource(R.drawable.iv_score_selected1);
				rl_Total_ask.setTextColor(getResources().getColor(R.color.item_text_color));
				rl_ask_question.setTextColor(getResources().getColor(R.color.black_other));
				rl_My_answer.setTextColor(getResources().getColor(R.color.black_other));
				checked_position = 2;
				requestData(checked_position);
				break;

			}
		}
	};
	
	private void initView() {

		lv_asklist = (ListView) findViewById(R.id.lv_asklist);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_ask_list_bg = (LinearLayout) findViewById(R.id.ll_ask_list_bg);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_askerror = (LinearLayout) findViewById(R.id.ll_askerror);
		
		rl_ask_question = (TextView) findViewById(R.id.rl_ask_question);
		rl_My_answer = (TextView) findViewById(R.id.rl_My_answer);
		rl_Total_ask = (TextView) findViewById(R.id.rl_Total_ask);
	}

	private void registerListener() {
		
		rl_ask_question.setOnClickListener(onClicker);
		rl_My_answer.setOnClickListener(onClicker);
		rl_Total_ask.setOnClickListener(onClicker);
		
		MyOnScrollListener m = new MyOnScrollListener();
		lv_asklist.setOnScrollListener(m);

		// Tapping the error panel retries the selected tab from page 1.
		ll_askerror.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestData(checked_position);
			}

		});


		// The row position indexes the selected tab's list; the size checks keep the lookup inside
		// the list, and when a check fails the intent is started with no extras. Tab 0 passes
		// title, date and content as well, tabs 1 and 2 only the id, tab and asker name. The tab
		// is sent under the key spelled postion, which a reader must match exactly.
		lv_asklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Analytics.trackEvent("新房帮app-2.4.0-问答", "点击", "问题列表");
				// A tap on the footer view only changes its text; no page is requested from here.
				if (v.equals(moreView)) {
					tv_more_text.setText("数据获取中,请稍候...");
				} else {
					Intent i = new Intent(mContext,
							com.solvivo.solrinor.activity.AnswerActivity.class);

					if (checked_position == 0) {
						if (unslove_list != null && unslove_list.size() > 0
								&& unslove_list.size() > position) {
							UnsolvedQuestion uslove_info = unslove_list.get(position);
							if (uslove_info != null) {
								if (!StringUtils
										.isNullOrEmpty(uslove_info.AskId)) {
									i.putExtra("askId", uslove_info.AskId);
									i.putExtra("postion", checked_position);
									i.putExtra("title", uslove_info.Title);
									i.putExtra("askname", uslove_info.AskUserName);
									i.putExtra("askdate", uslove_info.AskDate);
									i.putExtra("content", uslove_info.Content);
								}
							}
						}

					} else if (checked_position == 1) {
						if (myanswer_list != null && myanswer_list.size() > 0
								&& myanswer_list.size() > position) {
							UnsolvedQuestion uslove_info = myanswer_list.get(position);
							if (uslove_info != null) {
								if (!StringUtils
										.isNullOrEmpty(uslove_info.AskId)) {
									i.putExtra("askId", uslove_info.AskId);
									i.putExtra("postion", checked_position);
									i.putExtra("askname", uslove_info.AskUserName);
								}
							}
						}

					} else if (checked_position == 2) {
						if (allquestion_list != null
								&& allquestion_list.size() > position) {
							UnsolvedQuestion uslove_info = allquestion_list.get(position);
							if (uslove_info != null) {
								if (!StringUtils
										.isNullOrEmpty(uslove_info.AskId)) {
									i.putExtra("askId", uslove_info.AskId);
									i.putExtra("postion", checked_position);
									i.putExtra("askname", uslove_info.AskUserName);
								}
							}
						}
					}

					// Runs whenever the tapped row is not the footer, whether or not any extras
					// were added.
					startActivityForAnima(i);
				}
			}

		});

	}

	/**
	 * Runs after onCreate and on every return to this screen, so each return drops the selected
	 * tab's loaded pages and refetches page 1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		requestData(checked_position);
	}

	/**
	 * Next-page path: unlike requestData it keeps the list and page counter, so the task appends
	 * the following page to the rows already shown. Values other than 0 to 2 start nothing.
	 */
	private void onrefresh(int click_position) {

		if (click_position == 0) {
			new GetAskQuestion().execute("77.aspx");
		} else if (click_position == 1) {
			new GetMyAnswer().execute("75.aspx");
		} else if (click_position == 2) {

			new GetAllAsk().execute("73.aspx");
		}

	}
	/**
	 * Reset path: zeroes the tab's total, sets its page to 1 and clears its list, then pushes the
	 * empty list to the adapter so old rows vanish while the request runs. With the page at 1, the
	 * task shows the blocking dialog.
	 */
	private void requestData(int click_position) {

		if (click_position == 0) {
			
			allcount = 0;
			un_currentPage = 1;
			if (unslove_list != null) {
				unslove_list.clear();
				
			}
			if (ask_adapter != null) {
				ask_adapter.update(unslove_list);
			}
			new GetAskQuestion().execute("77.aspx");
		} else if (click_position == 1) {
		
			askcount = 0;
			my_currentPage = 1;
			if (myanswer_list != null) {
				myanswer_list.clear();
			}
			if (ask_adapter != null) {
				ask_adapter.update(myanswer_list);
			}
			
			new GetMyAnswer().execute("75.aspx");
			
			
		} else if (click_position == 2) {
			allaskcount = 0;
			all_currentPage = 1;
			if (allquestion_list != null) {
				allquestion_list.clear();
			}
			if (ask_adapter != null) {
				ask_adapter.update(allquestion_list);
			}
			new GetAllAsk().execute("73.aspx");
		}

	}
	
	/**
	 * Loads one page of tab 0 rows and merges it into unslove_list; GetMyAnswer and GetAllAsk
	 * follow the same pattern for tabs 1 and 2.
	 */
	private class GetAskQuestion extends AsyncTask<String, Void, QueryResult<UnsolvedQuestion>> {
		Dialog dialog = null;
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a first-page load shows the progress dialog; dismissing it cancels this task,
			// and onCancelled then closes the dialog instead of onPostExecute running.
			if (un_currentPage == 1) {
				dialog = Utils.showProcessDialog(mContext,
						"数据获取中，请稍候...");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						GetAskQuestion.this.cancel(true);
					}
				});
			}
		}

		@Override
		protected QueryResult<UnsolvedQuestion> doInBackground(String... value) {
			QueryResult<UnsolvedQuestion> result = null;
			try {
				// The page number is read from un_currentPage on the background thread when the
				// request is built. Any exception is printed and turns into a null result, which
				// onPostExecute treats as a connection failure.
				HashMap<String, String> maprach = new HashMap<String, String>();
				maprach.put("cid", "2");
				maprach.put("city", city);
				maprach.put("s", "0");
				maprach.put("p", String.valueOf(un_currentPage));
				maprach.put("size", "20");
				UtilsLog.e("======", "currentPage_dai"+un_currentPage);
				result = HttpApi.getQueryResultByPullXml(value[0], maprach,
						"Ask", UnsolvedQuestion.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<UnsolvedQuestion> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		
			isLoading = false;
			tv_nodata.setVisibility(View.GONE);
			ll_askerror.setVisibility(View.GONE);
			
			// Three outcomes: null shows the retry panel (first page only) and a timeout toast; a
			// result with no rows shows the empty message (first page only) and toasts the server
			// message; otherwise rows are appended and the page advances.
			if (result != null) {
				lv_asklist.setVisibility(View.VISIBLE);
				if (!StringUtils.isNullOrEmpty(result.allcount)) {
					// The total is replaced only when the response carries one, so an empty count
					// string keeps the previous value.
					allcount = Integer.valueOf(result.allcount);
				}

				if (result != null && result.getList() != null
						&& (result.getList().size()) > 0) {
					unslove_list.addAll(result.getList());

					// After the adapter exists, it is switched to this list only if tab 0 is still
					// selected, so a response arriving after a tab change fills unslove_list
					// without changing what is shown.
					if (ask_adapter == null) {
						ask_adapter = new AskListAdapter(mContext, unslove_list);
						lv_asklist.setAdapter(ask_adapter);
					} else if (checked_position == 0) {
						try {
							ask_adapter.update(unslove_list);
						} catch (Exception e) {
							
						}
					}

					// Example: a fresh load asks for page 1, gets 20 rows and sets the page to 2;
					// the next scroll-driven load asks for page 2 and appends to the same 20 rows.
					un_currentPage = un_currentPage + 1;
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
				if (un_currentPage == 1) {
					ll_askerror.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
					lv_asklist.setVisibility(View.GONE);
				}
				toast("网络连接超时，请稍后再试！");
			}
		
		}
	}

	/**
	 * Tab 1 task: same flow as GetAskQuestion, but with parameters named PageIndex and PageSize,
	 * an optional userid, and the total taken from AskCount rather than allcount.
	 */
	private class GetMyAnswer extends
			AsyncTask<String, Void, QueryResult<UnsolvedQuestion>> {
		Dialog dialog = null;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (my_currentPage == 1) {
				dialog = Utils.showProcessDialog(mContext,
						"数据获取中，请稍候...");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						GetMyAnswer.this.cancel(true);
					}
				});
			}
		}

		@Override
		protected QueryResult<UnsolvedQuestion> doInBackground(String... value) {
			QueryResult<UnsolvedQuestion> result = null;

			try {
				HashMap<String, String> maprach = new HashMap<String, String>();
				if (userInfo != null
						&& !StringUtils.isNullOrEmpty(userInfo.userid)) {
					maprach.put("userid", userInfo.userid);
				}

				maprach.put("AskType", "2");
				maprach.put("PageIndex", String.valueOf(my_currentPage));
				maprach.put("PageSize", "20");
				result = HttpApi.getQueryResultByPullXml(value[0], maprach,
						"Ask", UnsolvedQuestion.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<UnsolvedQuestion> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (unslove_list != null) {
				unslove_list.clear();
			}
			tv_nodata.setVisibility(View.GONE);
			ll_askerror.setVisibility(View.GONE);
			isLoading = false;
			if (result != null) {
				lv_asklist.setVisibility(View.VISIBLE);
				// Fills askcount, the total the scroll listener checks while tab 1 is selected.
				if (!StringUtils.isNullOrEmpty(result.AskCount)) {
					askcount = Integer.valueOf(result.AskCount);
				}

				if (result != null && result.getList() != null
						&& (result.getList().size()) > 0) {
					myanswer_list.addAll(result.getList());

					if (ask_adapter == null) {
						ask_adapter = new AskListAdapter(mContext, myanswer_list);
						lv_asklist.setAdapter(ask_adapter);
					} else if (checked_position == 1) {
						try {
							ask_adapter.update(myanswer_list);
						} catch (Exception e) {
							
						}
					}

					my_currentPage = my_currentPage + 1;
				} else {
					// On an empty first page an explanatory message replaces the list; the short
					// toast is shown on every empty page, not only the first.
					if (my_currentPage == 1) {
						tv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText("“您还没有回答任何问题，请从待解决中挑选您知道答案的问题，回答问题有积分哦”。");
						lv_asklist.setVisibility(View.GONE);
					}
					
					toast("您还没有回答过问题",1000);
				}

			} else {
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
	 * Tab 2 task: same flow and parameters as the tab 0 request except that it sends no s value,
	 * and it stores its total in allaskcount.
	 */
	private class GetAllAsk extends AsyncTask<String, Void, QueryResult<UnsolvedQuestion>> {
		Dialog dialog = null;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (all_currentPage == 1) {
				dialog = Utils.showProcessDialog(mContext,
						"数据获取中，请稍候...");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						GetAllAsk.this.cancel(true);
					}
				});
			}
		}

		@Override
		protected QueryResult<UnsolvedQuestion> doInBackground(String... value) {
			QueryResult<UnsolvedQuestion> result = null;

			try {

				HashMap<String, String> maprach = new HashMap<String, String>();
				maprach.put("cid", "2");
				maprach.put("city", city);
				maprach.put("p", String.valueOf(all_currentPage));
				maprach.put("size", "20");
				result = HttpApi.getQueryResultByPullXml(value[0], maprach,
						"Ask", UnsolvedQuestion.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<UnsolvedQuestion> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (unslove_list != null) {
				unslove_list.clear();
			}
		
			tv_nodata.setVisibility(View.GONE);
			ll_askerror.setVisibility(View.GONE);
			isLoading = false;
			if (result != null) {
				lv_asklist.setVisibility(View.VISIBLE);
				// Fills allaskcount, the total the scroll listener checks while tab 2 is selected.
				if (!StringUtils.isNullOrEmpty(result.allcount)) {
					allaskcount = Integer.valueOf(result.allcount);
				}

				if (result != null && result.getList() != null
						&& (result.getList().size()) > 0) {
					allquestion_list.addAll(result.getList());

					// As in the other tasks, the adapter is repointed only while tab 2 is
					// selected, so late responses do not replace another tab's rows on screen.
					if (ask_adapter == null) {
						ask_adapter = new AskListAdapter(mContext, allquestion_list);
						lv_asklist.setAdapter(ask_adapter);
					} else if (checked_position == 2) {
						try {
							ask_adapter.update(allquestion_list);
						} catch (Exception e) {
							
						}
					}

					all_currentPage = all_currentPage + 1;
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
	 * Paging trigger in two steps: onScroll records that the last row is visible, and
	 * onScrollStateChanged, once scrolling stops, starts the next page for the selected tab if
	 * nothing is loading and the adapter holds fewer rows than that tab's total.
	 */
	public final class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			// Example: total 45 with 40 rows shown starts the next page; with 45 rows shown
			// nothing is requested, but isLastRow is still cleared so another scroll to the end is
			// needed before checking again.
			if (isLastRow && !isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (checked_position == 0) {
					if (ask_adapter.getCount() < allcount) {
						isLoading = true;
						onrefresh(checked_position);
					}
					isLastRow = false;
				}
				if (checked_position == 1) {
					UtilsLog.e("=====", "ask_adapter_"+ask_adapter.getCount());
					UtilsLog.e("=====", "askcount_"+askcount);
					if (ask_adapter.getCount() < askcount) {
						isLoading = true;
						onrefresh(checked_position);
					}
					isLastRow = false;
				}
				if (checked_position == 2) {
					if (ask_adapter.getCount() < allaskcount) {
						isLoading = true;
						onrefresh(checked_position);
					}
					isLastRow = false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
			int pageCount = totalItemCount / pagesize;
			// The last row counts as visible when the first visible index plus the visible count
			// reaches the item total; requiring a non-zero total keeps an empty list from counting
			// as scrolled to the end. The flag is never cleared here.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;
			}
		}
	}


}
