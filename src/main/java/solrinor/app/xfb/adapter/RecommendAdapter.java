/*
 * Binds a list of ApartmentInfo records into list rows and runs the row actions. getView builds
 * each row's text: a title from room counts, the area, a total price scaled to units of 10,000, an
 * image and one time label. curTag picks the row mode. In mode 0 the row button sends a refresh
 * request. In any other mode it asks for confirmation and then re-publishes the item. Both
 * requests run as AsyncTasks through HttpApi with userid, the item's hid and pinfo.newcode, then
 * report back through toasts and Callback_activity.changeToDown. setUserid, setPinfo,
 * setDownApartment and setCallback_acitivty must be called before users tap, because click
 * handlers and task results use those fields without null checks.
 */
package solrinor.app.xfb.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.activity.ApartmentAddActivity;
import solrinor.app.xfb.activity.ApartmentDetailActivity;
import solrinor.app.xfb.entity.ApartmentInfo;
import solrinor.app.xfb.entity.Projname;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Callback_activity;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.view.SolvivoDialog;

public class RecommendAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Row mode. 0 gives the refresh button and the "off" request; any other value gives the
	 * publish button and the "on" request. It is read when a handler runs, not when the row is
	 * bound, so update() changes the behaviour of rows already on screen.
	 */
	private int curTag = 0;
	private List<ApartmentInfo> mValues = new ArrayList<ApartmentInfo>();
	private String pingfangStr = "㎡";
	private String wanStr = "万";
	/**
	 * Parse pattern used by compareAllTime; timestamps in any other layout fail to parse there.
	 */
	private SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat sdft = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Menu labels for showSelectDialog; the menu's item indexes map to the switch cases in order.
	 */
	private String[] str_online = { "查看详情", "编辑户型", "下架户型", "取消" };
	private String[] str_down_line = { "查看详情", "编辑户型", "取消" };
	View header_bar;
	View mView;
	/**
	 * Both heights are set by setDownApartment and forwarded to Utils.showWidthToast when a task
	 * succeeds.
	 */
	private int header_bar_height = 0;
	private int statusbarHeight = 0;
	private  String userid = null;
	/**
	 * Select-dialog state. Every handled menu choice and cancel resets both fields so that the
	 * next showSelectDialog call builds a new builder.
	 */
	private AlertDialog.Builder ab_select = null;
	private int item_show = -1;
	/**
	 * Supplies newcode to both request tasks; it must be set through setPinfo first.
	 */
	private ProjnameList pinfo = null;
	String[] packageNames = new String[] { "com.sina.weibo",
			"com.tencent.WBlog", "com.qzone", "com.tencent.mm",
			"com.tencent.mm", "sms" };
	/**
	 * Receives taps on the recommend controls; the other callback field further down receives task
	 * results.
	 */
	private Callback_activity callback_acitivty = null;
	
	/**
	 * curTag sets the initial row mode; header_bar is only stored here.
	 */
	public RecommendAdapter(Context context, int curTag ,View header_bar) {
		this.curTag = curTag;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.header_bar = header_bar;
	}
	public void setUserid(String userid){
		this.userid = userid;
	}
	public void setPinfo(ProjnameList pinfo){
		this.pinfo = pinfo;
	}
	
	/**
	 * 提交修改户型状态,下架户型,重新发布户型
	 */
	private void showSubmitDialog(String tip,final int item_position) {
		// Confirmation step before SubmitApartmentStateAsy. Only the positive button starts the
		// request. The request direction is decided later from curTag, not from the tip text.
		SolvivoDialog.Builder ab_tip = new SolvivoDialog.Builder(mContext);
		ab_tip.setCancelable(true);
		ab_tip.setMessage(tip);
		ab_tip.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ab_tip.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The hid is read by position when the user confirms. If update() replaced the
				// list in the meantime, the position indexes the new contents.
				new SubmitApartmentStateAsy().execute("143.aspx",mValues.get(item_position).hid);
				Analytics.trackEvent("新房帮app-2.6.1-户型推荐", "点击", "发布");
			}
		});
		ab_tip.show();
	}

	/**
	 * A new builder is created when none is held or when item_show is -1. Every listener branch
	 * below restores that state so that the following call rebuilds the menu with its own items
	 * and position.
	 */
	private void showSelectDialog(String[] items, final int item_position) {
		if (ab_select == null
				|| ab_select.show() == null
				|| item_show==-1) {
			ab_select = new AlertDialog.Builder(mContext);
			ab_select.setCancelable(true);
			ab_select.setItems(items,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Indexes 1 and 2 act only when curTag is 0. In other modes they leave
							// ab_select and item_show unchanged.
							switch (which) {
							case 0:
								// 查看户型详情
								Intent intent = new Intent();
								intent.setClass(mContext,
										ApartmentDetailActivity.class);
								intent.putExtra("title", "户型详情");
								intent.putExtra("currentTag", curTag);
								intent.putExtra("hid",mValues.get(item_position).hid);
								startActivity(intent);
								
								ab_select = null;
								item_show = -1;
								break;
							case 1:
								// 编辑户型
								if(curTag == 0){
									Intent intent_edit = new Intent();
									intent_edit.setClass(mContext,ApartmentAddActivity.class);
									intent_edit.putExtra("title", "编辑户型");
									intent_edit.putExtra("currentTag", curTag);
									// The cast requires ApartmentInfo to implement Serializable,
									// otherwise putExtra cannot receive it and a
									// ClassCastException is thrown.
									intent_edit.putExtra("apartment", (Serializable)mValues.get(item_position));
									startActivity(intent_edit);
									ab_select = null;
									item_show = -1;
								}
								break;
							case 2:
								if(curTag == 0){
									//下架户型
									showSubmitDialog("确定下架该户型?",item_position);
									ab_select = null;
									item_show = -1;
								}
								break;
							default:
								ab_select = null;
								item_show = -1;
								break;
							}
						}
					});
			ab_select.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					ab_select = null;
					item_show = -1;
				}
			});
			ab_select.show();
		}
	}
	
	@Override
	public int getCount() {
		return mValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable across update() calls.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.xfb_recommend_apartment_list_item, null);
			viewHolder.tv_apartment_name = (TextView) convertView.findViewById(R.id.tv_apartment_name);
			viewHolder.tv_apartment_pingfang = (TextView) convertView.findViewById(R.id.tv_apartment_pingfang);
			viewHolder.tv_apartment_money = (TextView) convertView.findViewById(R.id.tv_apartment_money);
			viewHolder.tv_apartment_refresh_time = (TextView) convertView.findViewById(R.id.tv_apartment_refresh_time);
			viewHolder.tv_apartment_line = (TextView) convertView.findViewById(R.id.tv_apartment_line);
			
			viewHolder.btn_apartment_refresh = (Button) convertView.findViewById(R.id.btn_apartment_refresh);
			viewHolder.riv_apartment_icon = (RemoteImageView) convertView.findViewById(R.id.riv_apartment_icon);
			
			viewHolder.ll_apartment_refresh = (LinearLayout) convertView.findViewById(R.id.ll_apartment_refresh);
			viewHolder.ll_apartment_recommend = (LinearLayout) convertView.findViewById(R.id.ll_apartment_recommend);
			viewHolder.ll_apartment_all = (LinearLayout) convertView.findViewById(R.id.ll_apartment_all);
			viewHolder.btn_apartment_recommend = (Button) convertView.findViewById(R.id.btn_apartment_recommend);
			
			viewHolder.iv_wechat_friends= (ImageView) convertView.findViewById(R.id.iv_wechat_friends);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final ApartmentInfo info = mValues.get(position);
		// Missing counts become "0". For example, title "A", room "3", empty hall, toilet "2" and
		// kitchen "1" give "A3室0厅2卫1厨".
		String title = (StringUtils.isNullOrEmpty(info.title)? "" : info.title) + 
				(StringUtils.isNullOrEmpty(info.room)? "0" : info.room) + "室" +
				(StringUtils.isNullOrEmpty(info.hall)? "0" : info.hall) + "厅" + 
				(StringUtils.isNullOrEmpty(info.toilet)? "0" : info.toilet)  + "卫"+ 
				(StringUtils.isNullOrEmpty(info.kitchen)? "0" : info.kitchen) + "厨";
		viewHolder.tv_apartment_name.setText(title);
		
		viewHolder.tv_apartment_pingfang.setText(StringUtils.isNullOrEmpty(info.buildingarea) ? "": info.buildingarea + pingfangStr);
		
		// price_num is multiplied by buildingarea to get a total. Both must parse as decimals,
		// because Double.valueOf throws on other text and nothing here catches it. For example,
		// 15000 × 89.5 = 1342500, which formatDoubleMoney turns into "134.25" before the unit is
		// added.
		if(!StringUtils.isNullOrEmpty(info.price_num) && !StringUtils.isNullOrEmpty(info.buildingarea)){
			double price = Double.valueOf(info.price_num.trim()) * Double.valueOf(info.buildingarea.trim());
			viewHolder.tv_apartment_money.setText(formatDoubleMoney(price, 2) + wanStr);
			viewHolder.tv_apartment_line.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_apartment_money.setText("");
			viewHolder.tv_apartment_line.setVisibility(View.GONE);
		}
		
		// The prefix test accepts both http and https. Any other value shows the default drawable,
		// which also replaces the image left on a recycled row.
		if(!StringUtils.isNullOrEmpty(info.url) && info.url.startsWith("http")){
			viewHolder.riv_apartment_icon.setNewImage(info.url,true);
		}else{
			viewHolder.riv_apartment_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.xfb_apartment_default));
		}
		
		// Mode 0 labels the newest of four timestamps as an update time. Other modes label
		// showofftime as a take-down time.
		if(curTag == 0){//刷新时间
			final String  refresh_time = compareAllTime(info);
			if(StringUtils.isNullOrEmpty(refresh_time)){
				viewHolder.tv_apartment_refresh_time.setText("");
			}else{
				String str_refresh_time = StringUtils.getStringForDate(refresh_time);
				viewHolder.tv_apartment_refresh_time.setText(str_refresh_time + "更新");
			}
		}else{
			try{
				if(StringUtils.isNullOrEmpty(info.showofftime)){
					viewHolder.tv_apartment_refresh_time.setText("");
				}else{
					String str_off_time = StringUtils.getStringForDate(info.showofftime);
					viewHolder.tv_apartment_refresh_time.setText(str_off_time + "下架");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		if(curTag == 0){
			
			// setCompoundDrawables draws nothing unless bounds are set, so bounds are taken from
			// the drawable's minimum size first.
			Drawable drawable_top = mContext.getResources().getDrawable(R.drawable.xfb_btn_apartment_refresh_bg);
			drawable_top.setBounds(0, 0, drawable_top.getMinimumWidth(),
					drawable_top.getMinimumHeight());
			viewHolder.btn_apartment_refresh.setCompoundDrawables(drawable_top, null, null, null);
			viewHolder.btn_apartment_refresh.setText("刷新");
			
		}else{
			
			Drawable drawable_top = mContext.getResources().getDrawable(R.drawable.xfb_btn_apartment_pulish_bg);
			drawable_top.setBounds(0, 0, drawable_top.getMinimumWidth(), drawable_top.getMinimumHeight());
			viewHolder.btn_apartment_refresh.setCompoundDrawables(drawable_top, null, null, null);
			viewHolder.btn_apartment_refresh.setText("发布");
		}
		// The container and the button get identical handlers, so tapping either one has the same
		// effect. curTag and mValues are read at click time.
		viewHolder.ll_apartment_refresh.setOnClickListener(new View.OnClickListener() {// 刷新
					@Override
					public void onClick(View v) {
						if(curTag == 1){//户型在下架状态
							
							showSubmitDialog("确定重新发布此户型",position);
							
						}else{
							Analytics.trackEvent("新房帮app-2.6.1-户型推荐", "点击", "刷新");
							new RefreshApartmentAsy().execute("144.aspx",mValues.get(position).hid);
						}
					}
				});
		viewHolder.btn_apartment_refresh.setOnClickListener(new View.OnClickListener() {// 刷新
					@Override
					public void onClick(View v) {
						if(curTag == 1){//户型在下架状态
							showSubmitDialog("确定重新发布此户型",position);
						}else{
							Analytics.trackEvent("新房帮app-2.6.1-户型推荐", "点击", "刷新");
							new RefreshApartmentAsy().execute("144.aspx",mValues.get(position).hid);
						}
					}
				});
		//点赞
		viewHolder.ll_apartment_recommend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is sent as a string together with the hid and newcode
						// captured at bind time. callback_acitivty must already be set.
						callback_acitivty.callback_peerComment(position+"", info.hid, info.newcode);
					}
				});
		viewHolder.btn_apartment_recommend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback_acitivty.callback_peerComment(position+"", info.hid, info.newcode);
					}
				});
		// A tap on the whole row opens the detail screen with the hid captured when the row was
		// bound, not re-read from the list.
		convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.trackEvent("新房帮app-2.6.1-户型推荐", "点击", "户型");
						Intent intent_detail = new Intent();
						intent_detail.setClass(mContext,ApartmentDetailActivity.class);
						intent_detail.putExtra("title", "户型详情");
						intent_detail.putExtra("currentTag", curTag);
						intent_detail.putExtra("hid",info.hid);
						startActivity(intent_detail);
					}
				});
		return convertView;
	}

	/**
	 * Replaces the list contents with the given items and switches the mode, then redraws. A null
	 * list throws from addAll after the old contents are already cleared.
	 */
	public void update(ArrayList<ApartmentInfo> arrayList,int tag) {
		this.curTag = tag;
		if (mValues != null)
			mValues.clear();
		mValues.addAll(arrayList);
		notifyDataSetChanged();
	}
	
	/**
	 * Cache of one row's child views, stored as the row's tag by getView.
	 */
	public class ViewHolder {
		TextView tv_apartment_name;
		TextView tv_apartment_pingfang;
		TextView tv_apartment_money;
		TextView tv_apartment_refresh_time;
		TextView tv_apartment_line;
		
		LinearLayout ll_apartment_all;
		LinearLayout ll_apartment_refresh;
		LinearLayout ll_apartment_recommend;
		
		Button btn_cancel_share;	
		Button btn_apartment_refresh;
		Button btn_apartment_recommend;
		
		RemoteImageView riv_apartment_icon;
		ImageView iv_wechat_friends;
		ImageView iv_email;
	}
	
	private Callback_activity callback = null;
	
	/**
	 * Stores the callback that both tasks call on success, plus the heights for the success toast.
	 * It must be called before any request can return a success code.
	 */
	public void setDownApartment(Callback_activity callback,int height,int statusbarHeight) {
		this.callback = callback;
		this.header_bar_height = height;
		this.statusbarHeight = statusbarHeight;
	}

	/**
	 * mContext must be an Activity. When that activity is hosted inside a parent activity, the
	 * launch and the slide transition run on the parent, so the animation applies to the visible
	 * window.
	 */
	private void startActivity(Intent intent) {
		if (intent != null) {
			Activity parent = ((Activity) mContext).getParent();
			if (parent != null) {
				parent.startActivity(intent);
				parent.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	
	/**
	 * Divides by 10,000, then rounds HALF_UP to dotNum decimals by dividing by one at that scale.
	 * DecimalFormat then drops trailing zeros and adds locale grouping. For example, 1200000 gives
	 * 120.00, shown as "120"; 12345678 gives 1234.57, shown as "1,234.57" in comma-grouping
	 * locales.
	 */
	private String formatDoubleMoney(double money, int dotNum) {
		double db = 10000d;
		BigDecimal bd = new BigDecimal(money / db);
		BigDecimal bd1 = new BigDecimal(1.0);
		String afterStr = bd.divide(bd1, dotNum, RoundingMode.HALF_UP).toString();
		Double afterDouble = Double.valueOf(afterStr);
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(dotNum);
		return String.valueOf(df.format(afterDouble));
	}
	
	
	/**
	 * 根据 addtime updatetime showontime last_shuatime 取当前户型最新的更新时间
	 * @param info
	 * @return 最新的时间字符串,都为空时返回 null
	 */
	private String compareAllTime(ApartmentInfo info) {
		// Returns null only when all four fields are empty, which the caller shows as a blank
		// label.
		if (StringUtils.isNullOrEmpty(info.addtime)
				&& StringUtils.isNullOrEmpty(info.updatetime)
				&& StringUtils.isNullOrEmpty(info.showontime)
				&& StringUtils.isNullOrEmpty(info.last_shuatime)) {
			return null;
		}
		// max_index tracks the latest entry so far. An empty current candidate is replaced by the
		// next entry, and empty later entries are skipped. For example, with addtime empty,
		// updatetime T1, showontime T2 later than T1 and last_shuatime empty, i=1 moves the index
		// to 1, i=2 moves it to 2 and i=3 is skipped, so T2 is returned.
		String[] time_arry = { info.addtime, info.updatetime, info.showontime,info.last_shuatime };
		String temp_a = null;
		String temp_b = null;
		int max_index = 0;
		String max_date_str = null;
		if (time_arry.length > 0) {
			int len = time_arry.length;
			for (int i = 1; i < len; i++) {
				temp_a = time_arry[max_index];
				temp_b = time_arry[i];
				if (StringUtils.isNullOrEmpty(temp_a)) {
					max_index = i;
					continue;
				}
				if (StringUtils.isNullOrEmpty(temp_b)) {
					continue;
				}
				long date_a = 0;
				long date_b = 0;
				try {
					date_a = sdff.parse(temp_a).getTime();
					date_b = sdff.parse(temp_b).getTime();
					if (date_a < date_b) {
						max_index = i;
						max_date_str = temp_b;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure clears max_date_str but keeps max_index, so the fallback
					// below still returns the entry currently judged newest.
					max_date_str = null;
				}
			}
		}
		// max_date_str is set only when a later entry beats the current one. Otherwise the entry
		// at max_index is returned, for instance the only non-empty field.
		if (max_date_str == null) {
			try {
				max_date_str = time_arry[max_index];
				return max_date_str;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return max_date_str;
		}
		return null;
	}
	
	
	/**
	 * Sends the refresh request: params[0] is the endpoint and params[1] the hid. A null result,
	 * caused by missing params, cancellation or any exception including a null pinfo, shows the
	 * network-error toast.
	 */
	class RefreshApartmentAsy extends AsyncTask<String, Void, Projname> {
		private boolean isCancel;
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Projname doInBackground(String... params) {
			// Callers in this class always pass exactly two strings, so indexes 0 and 1 exist.
			if(params!=null && params[0] != null && params[1] != null){
				if(isCancel){
					return null;
				}
				Projname flag_result = null;
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userid", userid);
					map.put("hid", params[1]);
					map.put("newcode", pinfo.newcode);
					flag_result = (Projname) HttpApi.getBeanByPullXml(params[0], map, Projname.class);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				return flag_result;
			}else{
				return null;
			}		
		}
		
		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			if ( result != null) {
				// Only this result code counts as success. It triggers changeToDown with true; any
				// other code shows the server's message.
				if ( result.result.equals("6300")) {
					Utils.showWidthToast(mContext, "刷新成功",header_bar_height,statusbarHeight);
					callback.changeToDown(curTag,true);
				}else{
					Utils.toast(mContext, result.message,true);
				}
			}else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}
	
	/**
	 * 上架或下架户型
	 *
	 */
	class SubmitApartmentStateAsy extends AsyncTask<String, Void, Projname> {
		private boolean isCancel;
		private Dialog dialog;
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
			cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据提交中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// When onPostExecute dismisses the dialog the task has already finished, so
					// this cancel has no effect then. It only stops a request that is still
					// running.
					SubmitApartmentStateAsy.this.cancel(true);//取消网络请求
				}
			});
		}

		@Override
		protected Projname doInBackground(String... params) {
			if(params!=null && params[0] != null && params[1] != null){
				if(isCancel){
					return null;
				}
				Projname project = null;
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userid", userid);
					map.put("hid", params[1]);
					map.put("newcode", pinfo.newcode);
					// curTag is read on the background thread when the request is built, so a mode
					// change made after confirmation changes the direction sent.
					if(curTag == 0){
						map.put("do", "off");
					}else{
						map.put("do", "on");
					}
					project = (Projname) HttpApi.getBeanByPullXml(params[0], map, Projname.class);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				return project;
			}else{
				return null;
			}		
		}
		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			// The dialog is closed before the result is handled, on success and on failure.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			if ( result != null) {
				if ( result.result.equals("6200")) {
					if(curTag == 0){
						Utils.showWidthToast(mContext, "户型下架成功",header_bar_height,statusbarHeight);
					}else{
						Utils.showWidthToast(mContext, "户型发布成功",header_bar_height,statusbarHeight);
					}
					// Unlike the refresh task, this passes false as the second argument after the
					// state change succeeds.
					callback.changeToDown(curTag,false);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					Utils.toast(mContext, result.message);
				}
			}else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", 1000);
			}
		}

	}
	
	/**
	 * Must be set before taps on the recommend controls, which call this callback directly.
	 */
	public void setCallback_acitivty(Callback_activity callback_acitivty){
		this.callback_acitivty = callback_acitivty;
	}
	private PopupWindow popupWindow;
	private static boolean isPyq = false;
}
