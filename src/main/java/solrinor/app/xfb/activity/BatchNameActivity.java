/*
 * Shows one call batch: a header with completion figures and a paged list of the batch's call
 * tasks, each row able to start an outbound call. BatchNameAsy fetches a page for batchId and the
 * current page number, fills the header, and merges rows into outboundtasks, which
 * BatchNameAdapter renders. The scroll listener raises page and starts another BatchNameAsy when
 * the user settles at the bottom and fewer rows are shown than count. The phone icon stores its
 * row in numberList before creating OutCallAsy, which reads that index when constructed, then
 * refreshes the list on success. isJudgeLoading is shared between the loader and the scroll
 * listener so only one page request is in flight.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.entity.OutDetailInfo;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.TaskInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.PullToRefreshListView;

//批次名称
public class BatchNameActivity extends BaseActivity{
	
	/**
	 * Holds both the header view and the optional "more" footer, so row positions are offset by
	 * headers in the click handler.
	 */
	private PullToRefreshListView pull_list_batch = null;//列表
	
	private BatchNameAdapter batchnameadapter = null;//适配器
	
	private String batchId = null;//批次id
    /**
     * Page 1 replaces this list and later pages append to it; the adapter and the click handlers
     * both index into it.
     */
    private ArrayList<TaskInfo> outboundtasks = new ArrayList<TaskInfo>();//外呼子任务实体类

    private ProgressBar pb_batch = null;//进度条
	private   TextView tv_show_batch = null;
    private  TextView tv_total_batch = null;
	private   TextView tv_starttime = null;
	private   TextView tv_endtime = null;
	private   TextView tv_mark_invalid = null;
	private   TextView tv_input_order = null;
	
	private View xfb_batch_name_header = null;//头部
	private LinearLayout ll_batch_name = null;//批次头部
	/**
	 * Index into outboundtasks of the row whose call button was tapped; -1 means none, which gives
	 * OutCallAsy a null task.
	 */
	private int numberList = -1;//判断点击的位置
	public int page = 1;//第几页
	public final int PAGESIZE = 20;//每页条数
	/**
	 * Server-reported total row count, compared with the adapter's size and with page * PAGESIZE
	 * to decide whether more pages exist.
	 */
	public int count = 0;//数据总条数
	public boolean isJudgeLoading = false;//是否已开始加载
    /**
     * Set by onScroll when the last item is visible, and consumed by onScrollStateChanged once
     * scrolling stops.
     */
    private boolean isLastRow = false;
    private LayoutInflater inflater = null;
    private View moreView = null;
    private TextView tv_more_text = null;
    private int lastItem = 0;
    private int firstItem = 0;
    
    private String batchName = null;
    private TextView tv_none_batch = null;//无数据提示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_activity_batchname, 1);
		
		initDatas();
		// The title uses the batch name passed in the intent, falling back to a fixed label when
		// it is absent or empty.
		if(!StringUtils.isNullOrEmpty(batchName)) {
			setTitle("返回", batchName, "");
		} else {
			setTitle("返回", "批次名称", "");
		}
		initViews();
		resgisterListener();
	}
	
	private void resgisterListener() {
		
		
		pull_list_batch.setOnScrollListener(onScrollListener);
		pull_list_batch.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// Positions 0 and 1 are not task rows, so position 2 maps to index 0; with 5
				// tasks, only positions 2 to 6 open a detail page.
				if (position>1&&position <= outboundtasks.size()+1) {
					Intent intent = new Intent(mContext,OutCallDetailActivity.class);
				 	intent.putExtra("batchId", outboundtasks.get(position-2).TaskID);
				 	intent.putExtra("UserMobile", outboundtasks.get(position-2).UserMobile);
					startActivity(intent);
				}
				
			}
			
		});
		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the detail page reloads whatever page number is
		// current.
		new BatchNameAsy().execute();
	}


	private void initDatas() {
		batchId = getIntent().getStringExtra("batchId");
		batchName = getIntent().getStringExtra("BatchName");
	}
	
	private void initViews() {
		xfb_batch_name_header = LayoutInflater.from(this).inflate(R.layout.xfb_batch_name_header, null);
		ll_batch_name = (LinearLayout) xfb_batch_name_header.findViewById(R.id.ll_batch_name);
		tv_show_batch = (TextView) xfb_batch_name_header.findViewById(R.id.tv_show_batch);
		tv_total_batch = (TextView) xfb_batch_name_header.findViewById(R.id.tv_total_batch);
		tv_starttime = (TextView) xfb_batch_name_header.findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) xfb_batch_name_header.findViewById(R.id.tv_endtime);
		tv_mark_invalid = (TextView) xfb_batch_name_header.findViewById(R.id.tv_mark_invalid);
		tv_input_order = (TextView) xfb_batch_name_header.findViewById(R.id.tv_input_order);
		pb_batch = (ProgressBar) xfb_batch_name_header.findViewById(R.id.pb_batch);
		
		//更多布局
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        moreView = inflater.inflate(R.layout.xfb_more, null);
        tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		
		pull_list_batch = (PullToRefreshListView) findViewById(R.id.pull_list_batch);
		
		tv_none_batch = (TextView) findViewById(R.id.tv_none_batch);
	}
	
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Ignoring scroll events while a request is running stops a second page request from
            // being queued.
            if(isJudgeLoading) return;
            if (isLastRow) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // For example, with count 45 and 40 rows loaded, loading continues; once 45
                    // rows are shown, nothing more is requested.
                    if (batchnameadapter.getCount() >= count) {
                        // ListView的显示元素的总条数不小于数据总条数则不加载。
                    } else {
                        page++;
                        // Cleared so the same idle event cannot trigger another page before
                        // onScroll sees the bottom again.
                        isLastRow = false;
                        if(pull_list_batch.getFooterViewsCount() == 0){
	                        pull_list_batch.addFooterView(moreView);
	                        tv_more_text.setText("加载中....");
                        }
                        new BatchNameAsy().execute();
                    }
                }
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            lastItem = firstVisibleItem + visibleItemCount;// 计算最后一个可看见的条目
            firstItem = firstVisibleItem;

            // 如果最后一个可看见条目索引等于数据集条目总数
            if ((firstVisibleItem + visibleItemCount) >= totalItemCount&& totalItemCount > 0 && !isJudgeLoading) {
                isLastRow = true;
            }
        }
    };
	
    public class BatchNameAsy extends AsyncTask<String, Void, QueryResult<TaskInfo>> {
    	Dialog dialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
			// Set before the background work starts and cleared first in onPostExecute, so the
			// scroll listener blocks paging for the whole request.
			isJudgeLoading = true;
		}

		@Override
		protected QueryResult<TaskInfo> doInBackground(String... params) {
			QueryResult<TaskInfo> queryResultByPullXml = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("userid", mApp.getUserInfo_Xfb().userid);
				pairs.put("page", page+"");
				pairs.put("batchId", batchId);
				// Sends userid, page and batchId; any exception leaves the result null, which
				// onPostExecute reports as a network error.
				queryResultByPullXml = HttpApi.getQueryResultByPullXml("444.aspx", pairs, "TaskInfo", TaskInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryResultByPullXml;
		}

		@Override
		protected void onPostExecute(QueryResult<TaskInfo> result) {
			isJudgeLoading = false;
			// Dismisses only while the dialog is showing and the activity is not finishing.
			if(dialog != null && dialog.isShowing() && BatchNameActivity.this !=null && !isFinishing()) {
				dialog.dismiss();
			}
			if(xfb_batch_name_header!=null){
				// The header is detached on every result and re-attached only on success, so it
				// never appears twice.
				pull_list_batch.removeHeaderView(xfb_batch_name_header);
			}
			if (result != null) {
				// Code 100 means data; 101 and 102 only toast; 103 hides the list and shows the
				// empty notice; anything else toasts a network error.
				if("100".equals(result.ResultCode)) {
					tv_none_batch.setVisibility(View.GONE);
					pull_list_batch.setVisibility(View.VISIBLE);
					if(!StringUtils.isNullOrEmpty(result.FinishedTaskCount)){
						tv_show_batch.setText(result.FinishedTaskCount);
					} else {
						tv_show_batch.setText("");

					}
					if(!StringUtils.isNullOrEmpty(result.TotalTaskCount)){
						tv_total_batch.setText(result.TotalTaskCount);
					} else {
						tv_total_batch.setText("");
					}

					//进度条
					if(!StringUtils.isNullOrEmpty(result.FinishedTaskCount) && !StringUtils.isNullOrEmpty(result.TotalTaskCount)) {
						// If TotalTaskCount does not parse, the bar keeps max 40 and progress 0;
						// if only FinishedTaskCount fails, progress stays 0.
						int max = 40;
						int progress = 0;
						try {
							max = Integer.valueOf(result.TotalTaskCount);
							progress = Integer.valueOf(result.FinishedTaskCount);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						pb_batch.setMax(max);
						pb_batch.setProgress(progress);
					}

					if(!StringUtils.isNullOrEmpty(result.EffectStartT)){
						tv_starttime.setText(result.EffectStartT);
					} else {
						tv_starttime.setText("");
					}
					if(!StringUtils.isNullOrEmpty(result.EffectEndTime)){
						tv_endtime.setText(result.EffectEndTime);
					} else {
						tv_endtime.setText("");
					}
					if(!StringUtils.isNullOrEmpty(result.MarkedNoEffectTaskCount)){
						tv_mark_invalid.setText(result.MarkedNoEffectTaskCount);
					} else {
						tv_mark_invalid.setText("");
					}
					if(!StringUtils.isNullOrEmpty(result.OrderedTaskCount)){
						tv_input_order.setText(result.OrderedTaskCount);
					} else {
						tv_input_order.setText("");
					}

					pull_list_batch.addHeaderView(xfb_batch_name_header);
					
					if(!StringUtils.isNullOrEmpty(result.TotalCount)) {
						try {
							// An unparsable TotalCount leaves count at its previous value.
							count = Integer.valueOf(result.TotalCount);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					if (page == 1)
						outboundtasks = result.getList();
					else 
						outboundtasks.addAll(result.getList());
					// More pages exist while count exceeds the rows requested so far, e.g. count
					// 45 on page 2 gives 45 > 40.
					if(count>page * PAGESIZE) {
	                    if(pull_list_batch.getFooterViewsCount() == 0){
			                pull_list_batch.addFooterView(moreView);
			                tv_more_text.setText("加载中...");
	                    }else if(pull_list_batch.getFooterViewsCount()>0){
	                    	pull_list_batch.removeFooterView(moreView);
	                    }
	                }else {
                        if(pull_list_batch.getFooterViewsCount()>0){
                        	pull_list_batch.removeFooterView(moreView);
                        }
	                }
					// The first result creates the adapter, which copies the list; later results
					// hand it the shared outboundtasks list itself.
					if(batchnameadapter == null) {
						batchnameadapter = new BatchNameAdapter(outboundtasks);
						pull_list_batch.setAdapter(batchnameadapter);
					} else {
						batchnameadapter.updateDatas(outboundtasks);
					}
					
				} else if("101".equals(result.ResultCode)) {
					toast("参数不完整");
					tv_none_batch.setVisibility(View.GONE);
				}
				 else if("102".equals(result.ResultCode)) {
					toast("密钥输入有误");
					tv_none_batch.setVisibility(View.GONE);
				}
				else if("103".equals(result.ResultCode)) {
					pull_list_batch.setVisibility(View.GONE);
					
					tv_none_batch.setVisibility(View.VISIBLE);
					toast("暂无分配批次信息");
				}
				 else {
					toast("网络连接错误，请检查您的网络");
					tv_none_batch.setVisibility(View.GONE);
				}
			} else {
				toast("网络连接错误，请检查您的网络");
			}
		}

    }

    
    
    /**
     * Renders each TaskInfo as a row with a masked phone number, customer name, start date and
     * time, a sex icon and a call button.
     */
    public class BatchNameAdapter extends BaseAdapter {
    	private ArrayList<TaskInfo> outboundtasks = new ArrayList<TaskInfo>();
 		private  String phone =  null;
 		public BatchNameAdapter(ArrayList<TaskInfo> outboundtasks) {
 			if (this.outboundtasks!=null)
 				this.outboundtasks.clear();
 			this.outboundtasks.addAll(outboundtasks);
 			this.phone = phone;
 		}

 		/**
 		 * Replaces the adapter's list reference instead of copying it, then redraws.
 		 */
 		public void updateDatas(ArrayList<TaskInfo> outboundtasks) {
 			this.outboundtasks= outboundtasks;
 			notifyDataSetChanged();
 		}

 		@Override
 		public int getCount() {
 			return outboundtasks.size();
 		}

 		@Override
 		public Object getItem(int position) {
 			return outboundtasks.get(position);
 		}

 		@Override
 		public long getItemId(int position) {
 			return position;
 		}

 		@Override
 		public View getView(final int position, View convertView, ViewGroup parent) {
 			ViewHolder holder = null;
 			if(convertView == null) {
 				holder = new ViewHolder();
 				convertView = View.inflate(mContext, R.layout.xfb_batchname_list_item, null);
 				holder.tv_list_phone = (TextView) convertView.findViewById(R.id.tv_list_phone);
 				holder.tv_batch_customername = (TextView) convertView.findViewById(R.id.tv_batch_customername);
 				holder.tv_batch_day_time = (TextView) convertView.findViewById(R.id.tv_batch_day_time);
 				holder.tv_batch_hour_time = (TextView) convertView.findViewById(R.id.tv_batch_hour_time);
 				holder.iv_list_phone = (ImageView) convertView.findViewById(R.id.iv_list_phone);
 				holder.iv_batch_sex = (ImageView) convertView.findViewById(R.id.iv_batch_sex);
 				convertView.setTag(holder);
 			} else {
 				holder = (ViewHolder) convertView.getTag();
 			}
 			final TaskInfo outboundTask = outboundtasks.get(position);
 			
 			// Keeps the first three and last four digits, e.g. 12345678901 becomes 123****8901;
 			// numbers shorter than 7 characters show nothing.
 			if (!StringUtils.isNullOrEmpty(outboundTask.UserMobile)&&outboundTask.UserMobile.length()>=7) {
 			holder.tv_list_phone.setText(outboundTask.UserMobile.substring(0, 3)+ "****" +outboundTask.UserMobile.substring(outboundTask.UserMobile.length()-4, outboundTask.UserMobile.length()));
 			}else {
 			holder.tv_list_phone.setText("");
 			}
 			if (!StringUtils.isNullOrEmpty(outboundTask.UserName)) {
 				holder.tv_batch_customername.setText(outboundTask.UserName);
 			} else {
 				holder.tv_batch_customername.setText("");
 			}
 			
 			if (!StringUtils.isNullOrEmpty(outboundTask.EffectStartTime)) {
 				// Splits the start time at a space: the first part goes to the day field and the
 				// second to the hour field.
 				holder.tv_batch_day_time.setText(outboundTask.EffectStartTime.split(" ")[0]);
 				holder.tv_batch_hour_time.setText(outboundTask.EffectStartTime.split(" ")[1]);
 			} else {
 				holder.tv_batch_day_time.setText("");
 				holder.tv_batch_hour_time.setText("");
 			}
 			
 		// Only the two recognised values get an icon; any other or empty value hides the icon
 		// view.
 		if(!StringUtils.isNullOrEmpty(outboundTask.Sex)) {
 			if ("男".equals(outboundTask.Sex)) {
 				holder.iv_batch_sex.setBackgroundResource(R.drawable.xfb_batch_man);
 			} else if ("女".equals(outboundTask.Sex)) {
 				holder.iv_batch_sex.setBackgroundResource(R.drawable.xfb_batch_women);
 			} else {
 				holder.iv_batch_sex.setVisibility(View.GONE);
 			}
 		} else {
 			holder.iv_batch_sex.setVisibility(View.GONE);
 		}	
 			
 			numberList = position;
 			
 			holder.iv_list_phone.setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					if(!StringUtils.isNullOrEmpty(outboundTask.UserMobile)) {
 						// Records the tapped row before creating OutCallAsy, whose task field
 						// reads numberList during construction.
 						numberList = position;
 						new OutCallAsy().execute();
 					} else {
 						toast("外呼失败");
 					}
 				}
 			});
 			
 			return convertView;
 		}
 		
 		public class ViewHolder {
 			public TextView tv_list_phone = null;
 			public ImageView iv_list_phone = null;
 			public TextView tv_batch_customername = null;
 			public ImageView iv_batch_sex = null;
 			public TextView tv_batch_day_time = null;
 			public TextView tv_batch_hour_time = null;
 		}
 	}
    
    /**
     * Places a call for the chosen task through the server and refreshes the batch list when the
     * server confirms it.
     */
    class OutCallAsy extends AsyncTask<String, Void, OutDetailInfo> { 

		Dialog dialog = null;
		/**
		 * Captured once, when the task object is created, so later changes to numberList do not
		 * affect this call.
		 */
		final TaskInfo task = numberList != -1 ? outboundtasks.get(numberList) : null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在外呼，请稍等...");
		}

		@Override
		protected void onPostExecute(OutDetailInfo result) {
			if(dialog != null && dialog.isShowing() && !isFinishing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if("100".equals(result.ResultCode)) {
					// The list reloads only when a success result also carries a message; a
					// success with an empty message does nothing visible.
					if(!StringUtils.isNullOrEmpty(result.ResultMsg)) {
						toast(result.ResultMsg);
						new BatchNameAsy().execute();
					}
				} else {
					toast("外呼失败");
				}
			} else {
				toast("网络连接错误，请检查您的网络");
			}
			super.onPostExecute(result);
		}

		@Override
		protected OutDetailInfo doInBackground(String... params) {
			OutDetailInfo outdetailinfo = null;
			HashMap<String, String> map = new HashMap<String, String>();
			// Missing customer phone, advisor phone or customer id are each sent as empty strings,
			// never left out of the map.
			if(task!=null&&!StringUtils.isNullOrEmpty(task.UserMobile)) {
				 map.put("CustomerPhone", task.UserMobile);
			} else {
				map.put("CustomerPhone", "");
			}
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().telephone)) {
			    map.put("AdvisorPhone", mApp.getUserInfo_Xfb().telephone);
			} else {
				map.put("AdvisorPhone", "");
			}
			if(task!=null&&!StringUtils.isNullOrEmpty(task.CustomerID)) {
				 map.put("CustomerID", task.CustomerID);
			} else {
				map.put("CustomerID", "");
			}
			try {
				outdetailinfo = HttpApi.getBeanByPullXml("439.aspx", map, OutDetailInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return outdetailinfo;
		}
	}
}
