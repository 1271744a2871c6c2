/*
 * Binds a list of customers to swipeable rows, each with name, time, house type and phone, plus
 * touch targets to chat, text, call, open details or delete. getView fills a recycled row and
 * attaches touch listeners that capture that row's customer, so each action uses the customer
 * bound last. Every ACTION_DOWN sets the static MyCustomersActivity.isDeleteScroll, and the action
 * itself runs on ACTION_UP. Delete runs CustomerDeleteAsy, which posts the request off the main
 * thread and then updates the shared list, the list view, the static customer count and the local
 * DB rows on the main thread.
 */
package com.solvivo.app.activity.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.app.db.DB;
import com.solvivo.app.entity.Customer;
import com.solvivo.app.entity.CustomerEntity;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.SlideListView;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.CustomerDetailActivity;
import com.solvivo.solrinor.activity.MyCustomersActivity;
import com.solvivo.solrinor.activity.chat.ChatActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerListAdapter extends BaseAdapter {
	private Context mContext;
	private List<CustomerEntity> mCustomerList;
	private String im_username_deal;
	private TextView tv_noCustomer; // 顾问是否添加过客户
	private SlideListView listView;
	private UserInfo mUserInfo;
	private DB db;
	/**
	 * Reassigned on every getView call to the holder of the row being bound; the listeners never
	 * read it, so they do not depend on which row was bound last.
	 */
	Holder holder = null;

	/**
	 * Keeps the caller's list object itself, so the removal done after a successful delete also
	 * shows in the list the caller holds.
	 */
	public CustomerListAdapter(Context context,
			List<CustomerEntity> customer, SlideListView customer_list, TextView tv_noCustomer) {
		this.mContext = context;
		this.mCustomerList = customer;
		this.listView = customer_list;
		this.tv_noCustomer = tv_noCustomer;
		this.mUserInfo = MyApplication.getSelf().getUserInfo();
		this.db = MyApplication.getSelf().getDb();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCustomerList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCustomerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when an earlier row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: the holder is built once per inflated view and kept as its tag, and
		// later calls only rebind data and listeners.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.customer_list_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ll_message = (LinearLayout) convertView.findViewById(R.id.ll_message);
			holder.ll_phone = (LinearLayout) convertView.findViewById(R.id.ll_phone);
			holder.ll_follow_tag = (LinearLayout) convertView.findViewById(R.id.ll_follow_tag);
			holder.tv_house_type = (TextView) convertView.findViewById(R.id.tv_house_type);
			holder.tv_telphone_number = (TextView) convertView
					.findViewById(R.id.tv_telphone_number);
			holder.rl_customer_info = (RelativeLayout) convertView
					.findViewById(R.id.rl_customer_info);
			holder.ll_chat = (LinearLayout) convertView
					.findViewById(R.id.ll_chat);
			
			// The second element of the returned array is the view the delete button is looked up
			// in.
			View [] lr_views = listView.initLeftAndRightView(convertView, R.layout.item_left, R.layout.item_right);
			
			holder.right_btn1 = (Button) lr_views[1].findViewById(R.id.right_btn1);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Final so the listeners below capture this row's customer; rebinding a recycled row
		// attaches new listeners for the new customer.
		final CustomerEntity mcustomer = mCustomerList.get(position);
		holder.tv_name.setText(mcustomer.realname);
		
		String time;
		// An all-zero update time is treated as "never updated" and the add time is shown instead;
		// updatetime must be non-null here.
		if(!mcustomer.updatetime.equals("0000-00-00 00:00:00")){
			time = mcustomer.updatetime;
		}else{
			time = mcustomer.addtime;
		}
		holder.tv_time.setText(StringUtils.getStringForDate(time));
		holder.tv_house_type.setText(mcustomer.huxing);
		holder.tv_telphone_number.setText(mcustomer.mobile);
		final String cid = mcustomer.clientid;
		final String im_username = mcustomer.im_username;
		// The chat target is hidden when the customer has no chat user name, so it can't be
		// touched for such rows.
		if (StringUtils.isNullOrEmpty(im_username)) {
			holder.ll_chat.setVisibility(View.GONE);
		} else {
			holder.ll_chat.setVisibility(View.VISIBLE);
		}
		// Consumes every event by returning true; the chat screen opens only on ACTION_UP when the
		// current user is approved.
		holder.ll_chat.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MyCustomersActivity.isDeleteScroll = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The user id is read fresh from the application, while the approval flag
                        // comes from the copy taken in the constructor.
                        String userid = MyApplication.getSelf().getUserInfo().userid;
                        // A null or empty flag, or a value other than "Y" or "N", makes ACTION_UP
                        // do nothing.
                        if (!StringUtils.isNullOrEmpty(mUserInfo.isApproved)) {
                            if (mUserInfo.isApproved.equals("Y")) {
                                if (userid.equals(mcustomer.clientid)) {// 我的客户页跳转到该客户聊天页时，如果当前用户是经纪人，自己跟自己聊天的情况
                                    Utils.toast(mContext, "不能和自己聊天啦！");
                                    return true;
                                }
                                Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "聊天");
                                Intent intent = new Intent(mContext, ChatActivity.class);
                                intent.putExtra("realname", mcustomer.realname);
                                intent.putExtra("username", im_username + "");
                                startActivityForAnima(intent);
                            } else if (mUserInfo.isApproved.equals("N")) {
                                Utils.toast(mContext, "通过身份认证才可以聊天哦！");
                                return true;
                            }
                        }
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
		holder.ll_message.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MyCustomersActivity.isDeleteScroll = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "短信");
                        // A null mobile becomes "" so that one emptiness check covers both cases.
                        String phoneNum = mcustomer.mobile == null ? ""
                                : mcustomer.mobile;
                        if (phoneNum == null || "".equals(phoneNum)) {
                            Toast.makeText(mContext, "该客户没有电话", 2000).show();

                        } else {
                            // Opens an SMS composer addressed to the number, with an empty body.
                            Uri uri = Uri.parse("smsto:" + phoneNum);
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.putExtra("sms_body", "");
                            startActivityForAnima(intent);
                        }
                        break;
                }
                return true;
            }
        });
		holder.ll_phone.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false only on ACTION_UP when the customer has no phone; every other
				// event is consumed.
				boolean isTouch = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MyCustomersActivity.isDeleteScroll = true;
					break;
				case MotionEvent.ACTION_UP:
					Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "打电话");
					String phoneNum = mcustomer.mobile == null ? ""
							: mcustomer.mobile;
					if (phoneNum == null || "".equals(phoneNum)) {
						Toast.makeText(mContext, "该客户没有电话", 2000).show();
						isTouch = false;
					} else {
						// ACTION_DIAL fills in the dialer without placing the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + phoneNum));
						startActivityForAnima(intent);
					}
					break;
				}

				return isTouch;
			}
		});
		holder.right_btn1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MyCustomersActivity.isDeleteScroll = true;
					break;
				case MotionEvent.ACTION_UP:
					Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "删除");
					// Uses the list position captured when this row was bound; onPostExecute
					// removes that index.
					new CustomerDeleteAsy(position,cid,mcustomer.mobile).execute();
					break;
				}
				return true;
			}
		});
		// Passes this row's content view to the list and records it in view, so
		// setCustomerInfoBackground resets the row bound or touched most recently.
		listView.setBackground(holder.rl_customer_info);
		view = holder.rl_customer_info;
		holder.rl_customer_info.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Repeated on every event, so the touched row becomes the one view points to.
                listView.setBackground(v);
                view = v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MyCustomersActivity.isDeleteScroll = true;
                        // The pressed colour is set on ACTION_DOWN and switched back to the normal
                        // colour on ACTION_UP.
                        v.setBackgroundResource(R.color.list_item_selected);
                        break;
                    case MotionEvent.ACTION_UP:
                        Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "列表");
                        v.setBackgroundResource(R.color.list_item_normal);
                        String cid = mcustomer.clientid;
                        if (!StringUtils.isNullOrEmpty(cid)) {
                            Intent intent = new Intent(mContext, CustomerDetailActivity.class);
                            intent.putExtra("cid", cid);
                            intent.putExtra("im_username", im_username);
                            // Request code 3 goes through the parent activity when there is one.
                            startActivityForResultAndAnima(intent, 3);
                        }
                        break;
                }
                return true;
            }
        });
		
		return convertView;
	}
	
	/**
	 * Set by getView and by row touches; stays null until a row has been bound.
	 */
	private View view;

	/**
	 * Clears the pressed colour on the last bound or touched row.
	 */
	public void setCustomerInfoBackground() {
		view.setBackgroundResource(R.color.list_item_normal);
	}

	static class Holder {
		TextView tv_name;
		TextView tv_time;
		LinearLayout ll_message;
		LinearLayout ll_phone;
		LinearLayout ll_follow_tag;
		TextView tv_house_type;
		TextView tv_telphone_number;
		RelativeLayout rl_customer_info;
		LinearLayout ll_chat;
		Button right_btn1;
	}

	/**
	 * Swaps in a new list reference; later deletes remove from this list, not the old one.
	 */
	public void updateDatas(List<CustomerEntity> clientInfos) {
		mCustomerList = clientInfos;
		notifyDataSetChanged();
	}

	// 转义 SQL 字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Brien becomes O''Brien; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Shows a progress dialog, sends the delete request in the background, then updates the UI and
	 * the local DB from the result.
	 */
	class CustomerDeleteAsy extends AsyncTask<String, Void, QueryScoreResult> {
		private Dialog dialog = null;
		private int position = 0;
		private String clientId = null;
		private String mobile = null;

		public CustomerDeleteAsy(int position, String clientId, String mobile){
			this.position = position;
			this.clientId = clientId;
			this.mobile = mobile;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the dialog is visible while the
			// request is in flight.
			dialog = Utils.showProcessDialog(mContext, "正在删除...");
			super.onPreExecute();
		}

		@Override
		protected QueryScoreResult doInBackground(String... params) {
			// Stays null if the request throws, which onPostExecute reports as a network error.
			QueryScoreResult queryResult = null;
			Map<String, String> map = new HashMap<String, String>();
			// Sends the customer id as "cid" and the current user's id as "zygwid".
			map.put("cid", clientId);
			map.put("zygwid", mUserInfo.userid);
			try {
				queryResult = HttpApi.getBeanByPullXml("364.aspx", map,
						QueryScoreResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryResult;
		}

		@Override
		protected void onPostExecute(QueryScoreResult result) {
			// Dismisses only while the activity is still alive; mContext must be an Activity for
			// this cast.
			if (dialog != null && dialog.isShowing() && mContext != null
					&& !((Activity) (mContext)).isFinishing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if (result.result.equals("18101")) {//删除成功
					// After a success the static count goes down, the row is removed at its
					// captured index, the open swipe is closed and the list redraws.
					MyCustomersActivity.customerCount --;
					mCustomerList.remove(position);
					listView.scrollBack();
					notifyDataSetChanged();
					
					// When the last customer is removed, the list is hidden and the empty-state
					// text is shown in its place.
					if(mCustomerList.size()==0){
						listView.setVisibility(View.GONE);
						tv_noCustomer.setVisibility(View.VISIBLE);
						tv_noCustomer.setText("客户都走了，快去添加吧~");
					}
					// The clause is built by concatenation: clientId "12", mobile "138" and userid
					// 5 give customerID='12' and phone='138' and userid=5; a null mobile yields
					// phone='null'.
					db.delete(Customer.class,"customerID='"+escapeSql(clientId)+"' and phone='"+escapeSql(mobile)+"' and userid="+mUserInfo.userid);
				} else {
					Utils.toast(mContext, "删除失败");
				}
			} else {
				Utils.toast(mContext, "网络错误");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Inside a parent activity the activity is started from the parent and the slide-in transition
	 * is applied there; otherwise mContext, which must be an Activity, starts it. A null intent is
	 * ignored.
	 */
	protected void startActivityForAnima(Intent intent) {
		if (intent != null) {
			Activity parentAct = ((Activity)mContext).getParent();

			if (null != parentAct) {
				parentAct.startActivity(intent);
				parentAct.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	/**
	 * Same routing as startActivityForAnima, so when a parent exists the result goes to the
	 * parent, not to mContext.
	 */
	protected void startActivityForResultAndAnima(Intent intent, int code) {
		if (intent != null) {
			Activity parentAct = ((Activity)mContext).getParent();

			if (null != parentAct) {
				parentAct.startActivityForResult(intent, code);
				parentAct.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				((Activity)mContext).startActivityForResult(intent, code);
				((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
}
