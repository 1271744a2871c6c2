/*
 * Drives one list that shows either orders that can be grabbed (selectPlace 0, RobOrderInfo rows)
 * or the user's customers (any other value, MyCustomerInfo rows). Order rows get a button whose
 * label, background and is_clickable come from order_type and deliver_status. Rows with deli_type
 * "1" instead get a five-minute countdown panel built by addTime, whose MyCount timers are kept in
 * map by position. A click first copies the order into the m* fields, then starts RobOrderAsy or
 * CancleOrderAsy, and their results show dialogs or toasts and ask the static mCallback to
 * refresh. Customer rows offer call, SMS, chat, reminder and a genjin action, which for qudao
 * users loads tags through GetGenjingAsy, shows them in a popup grid and may check
 * GetGenJinStatusAsy before jump2Genjin opens the web page.
 */
package solrinor.app.xfb.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solrinor.app.xfb.activity.CloudCustomerDetailActivity;
import solrinor.app.xfb.activity.CloudCustomerDetailSubmitActivity;
import solrinor.app.xfb.activity.CloudCustomerGenJinActivity;
import solrinor.app.xfb.activity.CloudCustomerGenjinWebActivity;
import solrinor.app.xfb.activity.CloudCustomerTixingActivity;
import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.entity.CustomerLog;
import solrinor.app.xfb.entity.Dfylinfo;
import solrinor.app.xfb.entity.GenjintagInfo;
import solrinor.app.xfb.entity.ListBeanResult;
import solrinor.app.xfb.entity.ListGenjintagInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.Projname;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.RobOrderInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Callback_activity;
import solrinor.app.xfb.utils.MyCount;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RobCustomerDialog;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * Adapter for both lists; mContext is cast to Activity throughout, so it must be an Activity, and
 * setDownApartment must have been called before any server result arrives because several handlers
 * call mCallback without a null check.
 */
public class RobCustomerAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Order rows, used when selectPlace is 0; getCount, getItem and getView pick between this and
	 * mCustomers the same way.
	 */
	private ArrayList<RobOrderInfo> morderInfos;
	/**
	 * mPosition through mContactId describe the order clicked most recently; click handlers fill
	 * them just before starting a task, and the tasks and dialogs read them later, so a second
	 * click before a task ends changes what the first task reports.
	 */
	private int mPosition;
	private String mDeliid;
	private String mAgentName;
	private String mContactId;
	private String mOrderType;
	/**
	 * Customer whose genjin action was last clicked; GetGenjingAsy, GetGenJinStatusAsy and
	 * jump2Genjin all read this object, and GetGenjingAsy writes server fields back into it.
	 */
	private MyCustomerInfo<String> myCoustomerInfo;
	private ArrayList<MyCustomerInfo> mCustomers;
	private int selectPlace;
	/**
	 * Toggle state for showPopwindow: null or not showing means the next call opens a window,
	 * showing means the next call closes it.
	 */
	private PopupWindow mPopWindow;
	/**
	 * Tags filled by GetGenjingAsy and read by the popup grid rows and by jump2Genjin; it is
	 * cleared at the start of each GetGenjingAsy result.
	 */
	private List<GenjintagInfo> genjinTagList = new ArrayList<GenjintagInfo>();
	/**
	 * Static, so shared by every adapter instance; maps a tag's st_key to an icon, with the "" key
	 * as the fallback used by addImage2List.
	 */
	private static HashMap<String, Integer> statusMap = new HashMap<String, Integer>();
	private List<Map<Integer, MyCount>> list_timer = new ArrayList<Map<Integer, MyCount>>();
	/**
	 * Countdown timers keyed by list position, filled by addTime and cancelled by cancelMycounts
	 * and a successful accept.
	 */
	private Map<Integer, MyCount> map = new HashMap<Integer, MyCount>();
	private String contactid;
	/**
	 * First Dfylinfo from the last successful GetGenjingAsy result.
	 */
	private Dfylinfo dfylinfo;
	private ListGenjintagInfo stOnelist;
	static Toast toast;
	/**
	 * Static, so the last adapter to call setDownApartment receives every refresh request,
	 * including those from the static handler.
	 */
	private static Callback_activity mCallback;
	//是否为抢单状态
	private boolean flag_accept=false;
	/**
	 * Set by the give-up button; CancleOrderAsy then sends zygwid instead of userid and clears it.
	 */
	private boolean flag_giveup=false;
	// 判断是否是渠道
	private boolean isQudao = false;
	private UserInfo userInfo;
	/**
	 * Created when the class is loaded, so it runs on that thread's looper; message 1 comes from
	 * showChannelCustomerToast's background thread and triggers the refresh there.
	 */
	static Handler handler=new	Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mCallback.changeToDown(0,true);
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Also refills the static icon map; repeated puts overwrite the same five keys, so building
	 * more adapters keeps exactly five entries.
	 */
	public RobCustomerAdapter(Context context,ArrayList<RobOrderInfo> aorderInfos,ArrayList<MyCustomerInfo> customers,int selectPlace) {
		statusMap.put("", R.drawable.xfb_btn_changgui);
		statusMap.put("2", R.drawable.xfb_btn_daofang);
		statusMap.put("4", R.drawable.xfb_btn_rengou);
		statusMap.put("8", R.drawable.xfb_btn_tuirengou);
		statusMap.put("5", R.drawable.xfb_btn_qianyue);
		
		mContext = context;
		morderInfos = aorderInfos;
		mCustomers = customers;
		this.selectPlace = selectPlace;
		// Qudao state and user info are captured here, so later changes in AgentApp are not seen
		// by isQudao or userInfo.
		isQudao=AgentApp.getSelf().isQudaoDianShang();
		userInfo=AgentApp.getSelf().getUserInfo_Xfb();
	}

	@Override
	public int getCount() {
		// Counts the list selected by selectPlace; the other list is not read and may be empty.
		int count = 0;
		if(selectPlace==0){
			count = morderInfos.size();
		}else{
			count = mCustomers.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if(selectPlace==0){
			obj = morderInfos.get(position);
		}else{
			obj = mCustomers.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// Row id is simply the position, so ids shift when the lists change.
		return position;
	}

	@SuppressLint("ShowToast")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_rob_customer_item, null);
			holder.ll_paidan = (LinearLayout) convertView.findViewById(R.id.ll_paidan);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_room_type = (TextView) convertView.findViewById(R.id.tv_room_type);
			holder.tv_huxing_desc = (TextView) convertView.findViewById(R.id.tv_huxing_desc);
			holder.tv_projname = (TextView) convertView.findViewById(R.id.tv_projname);
			holder.tv_buy_yixiang = (TextView) convertView.findViewById(R.id.tv_buy_yixiang);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ll_message = (LinearLayout) convertView.findViewById(R.id.ll_message);
			holder.ll_phone = (LinearLayout) convertView.findViewById(R.id.ll_phone);
			holder.ll_follow_tag = (LinearLayout) convertView.findViewById(R.id.ll_follow_tag);
			holder.line1 = convertView.findViewById(R.id.line1);
			holder.tv_order_type = (TextView) convertView.findViewById(R.id.tv_order_type);
			holder.ll_agent_info = (LinearLayout) convertView.findViewById(R.id.ll_agent_info);
			holder.tv_agent_info = (TextView) convertView.findViewById(R.id.tv_agent_info);
			holder.ll_yixiang = (LinearLayout) convertView.findViewById(R.id.ll_yixiang);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tv_yixiang = (TextView) convertView.findViewById(R.id.tv_yixiang);
			holder.tv_time1 = (TextView) convertView.findViewById(R.id.tv_time1);
			holder.tv_project_name = (TextView) convertView.findViewById(R.id.tv_project_name);
			holder.tv_project_type = (TextView) convertView.findViewById(R.id.tv_project_type);
			holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			holder.ll_customerinfo  = (LinearLayout) convertView.findViewById(R.id.ll_customerinfo);
			holder.ll_hide = (LinearLayout) convertView.findViewById(R.id.ll_hide);
			holder.btn_submit = (Button) convertView.findViewById(R.id.btn_submit);
			holder.tv_status1 = (TextView) convertView.findViewById(R.id.tv_status1);
			// Looks up the same id as ll_customerinfo, so rl_info and ll_customerinfo hold the
			// same view.
			holder.rl_info = (LinearLayout) convertView.findViewById(R.id.ll_customerinfo);
			holder.iv_list_message = (ImageView) convertView.findViewById(R.id.iv_list_message);
			holder.iv_list_phone = (ImageView) convertView.findViewById(R.id.iv_list_phone);
			holder.iv_list_Im = (ImageView) convertView.findViewById(R.id.iv_list_Im);
			holder.ll_list_genjin = (LinearLayout) convertView.findViewById(R.id.ll_list_genjin);
			holder.ll_list_tixing = (LinearLayout) convertView.findViewById(R.id.ll_list_tixing);
			holder.tv_list_genjin = (TextView) convertView.findViewById(R.id.tv_list_genjin);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		//抢单列表
		if (selectPlace==0) {
			// Grab-order mode: shows the order block and hides the customer block of the shared
			// layout.
			holder.ll_content.setVisibility(View.VISIBLE);
			holder.ll_customerinfo.setVisibility(View.GONE);
			
			final RobOrderInfo orderInfo = morderInfos.get(position);
			holder.tv_phone.setText(orderInfo.mobile);
			holder.tv_username.setText(orderInfo.realname);
			// Blank when all three discount messages are missing; otherwise they are joined one
			// per line.
			if (StringUtils.isNullOrEmpty(orderInfo.discount_msg_1)&& StringUtils.isNullOrEmpty(orderInfo.discount_msg_2)&& StringUtils.isNullOrEmpty(orderInfo.discount_msg_3)) {
				holder.tv_yixiang.setText("");
			} else {
				// Empty leading messages leave leading newlines, which the next two checks strip;
				// for messages "", "", "A" the text "\n\nA" becomes "A".
				String discount = orderInfo.discount_msg_1+"\n"+orderInfo.discount_msg_2+"\n"+orderInfo.discount_msg_3;
				// 去掉空行
				if (discount.startsWith("\n")) {
					discount = discount.substring(1);
				}
				if (discount.startsWith("\n")) {
					discount = discount.substring(1);
				}
				holder.tv_yixiang.setText(discount);
			}
			String time = orderInfo.order_time;
			// getDate returns its argument unchanged, so order_time is shown exactly as received.
			holder.tv_time1.setText(getDate(time));
			holder.tv_project_name.setText(orderInfo.projname);

			// 判断楼盘附加信息
			if (StringUtils.isNullOrEmpty(orderInfo.fangyuaninfo)) {
				// The extra property line and the huxing line are hidden when empty so recycled
				// rows do not keep old text.
				holder.tv_project_type.setVisibility(View.GONE);
			} else {
				holder.tv_project_type.setVisibility(View.VISIBLE);
				holder.tv_project_type.setText(orderInfo.fangyuaninfo);
			}
			// 判断户型描述
			if (StringUtils.isNullOrEmpty(orderInfo.huxing_desc)) {
				holder.tv_huxing_desc.setVisibility(View.GONE);
			} else {
				holder.tv_huxing_desc.setVisibility(View.VISIBLE);
				holder.tv_huxing_desc.setText("| " + orderInfo.huxing_desc);
			}
			// Both the submit button and the countdown panel start hidden; only a non-empty
			// deli_type shows one of them, so an order without deli_type shows neither.
			holder.btn_submit.setVisibility(View.GONE);
			holder.ll_paidan.setVisibility(View.GONE);
			// Trimmed deli_type "1" selects the countdown panel; any other non-empty value shows
			// the normal submit button.
			if(!StringUtils.isNullOrEmpty(orderInfo.deli_type)){
				if("1".equals(orderInfo.deli_type.trim())){
					holder.btn_submit.setVisibility(View.GONE);
					holder.ll_paidan.setVisibility(View.VISIBLE);
					// If delivered_time does not match yyyy-MM-dd HH:mm:ss the parse throws, the
					// panel is left with blank text, and the row still renders.
					try {
						addTime(position,holder,orderInfo.delivered_time,orderInfo);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else{
					holder.btn_submit.setVisibility(View.VISIBLE);
					holder.ll_paidan.setVisibility(View.GONE);
				}
			}
			// An empty order_type uses the channel table in the else branch; a non-empty type is
			// matched against liandong and the three channel types.
			if(!StringUtils.isNullOrEmpty(orderInfo.order_type)){
				// For liandong orders only "delivered" is clickable; the confirmed and dead states
				// grey the button.
				if (orderInfo.order_type.equals("liandong")) {
					holder.ll_yixiang.setVisibility(View.VISIBLE);
					// 判断是否加经纪人信息
					if (!StringUtils.isNullOrEmpty(orderInfo.agent_realname)
							&& !StringUtils.isNullOrEmpty(orderInfo.agent_company)) {
						// The dash is added only when both agent name and company exist; otherwise
						// the two are concatenated, so one missing part shows the other alone.
						holder.tv_agent_info.setText(orderInfo.agent_realname + "-"
								+ orderInfo.agent_company);
					} else {
						holder.tv_agent_info.setText(orderInfo.agent_realname
								+ orderInfo.agent_company);
					}
					// 判断渠道信息来源
					if (!StringUtils.isNullOrEmpty(orderInfo.origin)) {
						// The server's origin text wins; the fixed label is only a fallback.
						holder.tv_order_type.setText(orderInfo.origin);
					} else{
						holder.tv_order_type.setText("搜房经纪人");
					}
					if (orderInfo.deliver_status.equals("delivered")) {
						holder.btn_submit.setText("抢客户");
						holder.btn_submit
								.setBackgroundResource(R.drawable.xfb_btn_submit_green);
						orderInfo.is_clickable = true;
					} else if (orderInfo.deliver_status.equals("confirmed_me")) { // 状态不能点击
						holder.btn_submit.setText("成功抢到");
						holder.btn_submit
								.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
						orderInfo.is_clickable = false;
					} else if (orderInfo.deliver_status.equals("confirmed_other")) {
						holder.btn_submit.setText("客户已被抢");
						holder.btn_submit
								.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
						orderInfo.is_clickable = false;
					}else if(orderInfo.deliver_status.equals("dead")){
						holder.btn_submit.setText("已过期");
						holder.btn_submit
								.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
						orderInfo.is_clickable = false;
					}
				} else if (orderInfo.order_type.equals("qdds") || orderInfo.order_type.equals("ptds") || orderInfo.order_type.equals("ptyh")) {
					// For qdds, ptds and ptyh both "delivered" and "hold_me" are clickable;
					// hold_me opens the confirmation screen rather than grabbing again.
					holder.ll_yixiang.setVisibility(View.VISIBLE);
					// 判断渠道信息来源
					if(!StringUtils.isNullOrEmpty(orderInfo.origin)){
						holder.tv_order_type.setText(orderInfo.origin);
					}else{
						holder.tv_order_type.setText("搜房电商");
					}
					if (orderInfo.deliver_status.equals("delivered")) { 
						holder.btn_submit.setText("抢客户");
						holder.btn_submit.setBackgroundResource(R.drawable.xfb_btn_submit_green);
						orderInfo.is_clickable = true;
					} else if (orderInfo.deliver_status.equals("hold_me")) { 
						holder.btn_submit.setText("立即确认");
						holder.btn_submit.setBackgroundResource(R.drawable.xfb_btn_recommended);
						orderInfo.is_clickable = true;
					} else if (orderInfo.deliver_status.equals("cancelled_me")) { 
						holder.btn_submit.setText("非搜房渠道");
						holder.btn_submit.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
						orderInfo.is_clickable = false;
					}else if(orderInfo.deliver_status.equals("cancelled_other")){ 
						holder.btn_submit.setText("客户已被抢");
						holder.btn_submit.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
						orderInfo.is_clickable = false;
					} else if (orderInfo.deliver_status.equals("hold_other")) { 
						holder.btn_submit.setText("客户已被抢");
						holder.btn_submit
								.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
						orderInfo.is_clickable = false;
					} else if(orderInfo.deliver_status.equals("confirmed_me")){
						// A confirmed_me qdds order gets a different label from ptds and ptyh,
						// since only qdds reaches this state via the channel confirmation.
						if(orderInfo.order_type.equals("qdds")){
							holder.btn_submit.setText("搜房渠道");
						} else {
							holder.btn_submit.setText("成功抢到");
						}
						holder.btn_submit.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
						orderInfo.is_clickable = false;
					}  else if(orderInfo.deliver_status.equals("confirmed_other")){
						holder.btn_submit.setText("客户已被抢");
						holder.btn_submit.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
						orderInfo.is_clickable = false;
					} else if(orderInfo.deliver_status.equals("dead")){
						holder.btn_submit.setText("未确认");
						holder.btn_submit
								.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
						orderInfo.is_clickable = false;
					}	
				} 
			}else {
				// 判断渠道信息来源 
				if(!StringUtils.isNullOrEmpty(orderInfo.origin)){
					// Without order_type the row is handled like a qdds order, with the agent line
					// hidden.
					holder.tv_order_type.setText(orderInfo.origin);
				}else{
					holder.tv_order_type.setText("搜房电商");
				}
				holder.ll_agent_info.setVisibility(View.GONE);
				holder.ll_yixiang.setVisibility(View.VISIBLE);
				if (orderInfo.deliver_status.equals("delivered")) {
					holder.btn_submit.setText("抢客户");
					holder.btn_submit.setBackgroundResource(R.drawable.xfb_btn_submit_green);
					orderInfo.is_clickable = true;
				} else if (orderInfo.deliver_status.equals("hold_me")) { 
					holder.btn_submit.setText("立即确认");
					holder.btn_submit.setBackgroundResource(R.drawable.xfb_btn_recommended);
					orderInfo.is_clickable = true;
				} else if(orderInfo.deliver_status.equals("cancelled_me")){ 
					holder.btn_submit.setText("非搜房渠道");
					holder.btn_submit.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
					orderInfo.is_clickable = false;
				} else if(orderInfo.deliver_status.equals("cancelled_other")){ 
					holder.btn_submit.setText("客户已被抢");
					holder.btn_submit.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
					orderInfo.is_clickable = false;
				} else if(orderInfo.deliver_status.equals("hold_other")){ 
					holder.btn_submit.setText("客户已被抢");
					holder.btn_submit
							.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
					orderInfo.is_clickable = false;
				} else if (orderInfo.deliver_status.equals("confirmed_me")) {
					holder.btn_submit.setText("搜房渠道");
					holder.btn_submit
							.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
					orderInfo.is_clickable = false;
				} else if(orderInfo.deliver_status.equals("confirmed_other")){
					holder.btn_submit.setText("客户已被抢");
					holder.btn_submit.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
					orderInfo.is_clickable = false;
				}else if(orderInfo.deliver_status.equals("dead")){
					holder.btn_submit.setText("未确认");
					holder.btn_submit
							.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
					orderInfo.is_clickable = false;
				}
			}
			
			// The handler captures this row's orderInfo and position; is_clickable was set during
			// this bind from deliver_status, so the click follows what the row currently shows.
			holder.btn_submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Clearing the flag makes RobOrderAsy use the plain-grab branch, which shows
					// the success dialog instead of opening details directly.
					flag_accept=false;
					Analytics.trackEvent("新房帮app-2.6.1-抢客户", "点击","抢客户/立即确认");					
					if(orderInfo.is_clickable){
						// Only a delivered order is grabbed over the network; other clickable
						// states such as hold_me open the submit screen for this deliid with
						// request code 1000.
						if (orderInfo.deliver_status.equals("delivered")) {
							mPosition = position;
							mDeliid = orderInfo.deliid;
							mOrderType = orderInfo.order_type;
							mAgentName = orderInfo.realname;
							mContactId = orderInfo.contact_id;
							// qdds and an empty type call 225.aspx through RobOrderAsy; liandong,
							// ptds and ptyh call 226.aspx through CancleOrderAsy, whose success
							// code is 11900.
							if(!StringUtils.isNullOrEmpty(mOrderType)){
								if (mOrderType.equals("qdds")) {
									new RobOrderAsy().execute();
								} else if(mOrderType.equals("liandong") || mOrderType.equals("ptds") || mOrderType.equals("ptyh")){
									new CancleOrderAsy().execute("226.aspx");
								}
							}else {
								new RobOrderAsy().execute();
							}
						} else {
							Intent intent = new Intent(mContext, CloudCustomerDetailSubmitActivity.class);
							intent.putExtra("deliid", orderInfo.deliid);
							startActivityForResultAndAnima(intent, 1000);
						}
					}
					
				}
			});
		}else{//我的客户
			// Customer mode: shows the customer block and binds call, SMS, chat, reminder and
			// genjin actions for this customer.
			holder.ll_content.setVisibility(View.GONE);
			holder.ll_customerinfo.setVisibility(View.VISIBLE);
			final MyCustomerInfo customerInfo = mCustomers.get(position);
			holder.tv_projname.setText(customerInfo.projname + "");
			// The intent badge is shown only when customer_intent is set; values other than the
			// three recognised ones keep whatever background the view already had.
			if (!StringUtils.isNullOrEmpty(customerInfo.customer_intent)) {
				holder.tv_buy_yixiang.setVisibility(View.VISIBLE);
				holder.tv_buy_yixiang.setText(customerInfo.customer_intent + "");
				if (customerInfo.customer_intent.equals("强")) {
					holder.tv_buy_yixiang.setBackgroundResource(R.drawable.xfb_iv_ground_r);
				} else if (customerInfo.customer_intent.equals("中")) {
					holder.tv_buy_yixiang.setBackgroundResource(R.drawable.xfb_iv_ground_o);
				} else if (customerInfo.customer_intent.equals("弱")) {
					holder.tv_buy_yixiang.setBackgroundResource(R.drawable.xfb_iv_ground_b);
				}
			} else {
				holder.tv_buy_yixiang.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(customerInfo.realname)) {
				holder.tv_name.setText(customerInfo.realname);
			} else {
				holder.tv_name.setText("姓名暂无");
			}
			// 获取户型
			if (StringUtils.isNullOrEmpty(customerInfo.require_huxing)) {
				holder.tv_room_type.setText("暂无");
			} else {
				holder.tv_room_type.setText(customerInfo.require_huxing);
			}
			
			String c_username = customerInfo.c_username;
			// The chat icon appears only when the customer has a c_username, which the chat screen
			// needs.
			if (StringUtils.isNullOrEmpty(c_username)) {
				holder.iv_list_Im.setVisibility(View.GONE);
			} else {
				holder.iv_list_Im.setVisibility(View.VISIBLE);
			}
			final String phoneNum1 = customerInfo.mobile;
			
			holder.iv_list_message.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The SMS icon does nothing on a missing number, while the phone icon shows a
					// toast.
					if (StringUtils.isNullOrEmpty(phoneNum1)) {
						return;
					} else {
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum1));
						startActivityForAnima(intent);
					}
				}
			});

			holder.iv_list_phone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (StringUtils.isNullOrEmpty(phoneNum1)) {
						Toast.makeText(mContext, "拨打电话出错", 2000).show();
					} else {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum1));
						startActivityForAnima(intent);
					}
				}
			});
			holder.iv_list_Im.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Chat requires isApproved "Y"; "N" shows a toast, and an empty or other value
					// does nothing; chatting with yourself is blocked by comparing userid with
					// contactid.
					String userid = AgentApp.getSelf().getUserInfo_Xfb().userid;
					if(!StringUtils.isNullOrEmpty(userInfo.isApproved)){
						if (userInfo.isApproved.equals("Y")) {
							if (userid.equals(customerInfo.contactid)) {
								Utils.toast(mContext, "不能和自己聊天啦！");
							} else {
								Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的订单", "点击", "IM");
								Intent intent = new Intent(mContext, ChatActivity.class);
								intent.putExtra("realname", customerInfo.realname);
								// The chat screen gets the username with an "l:" prefix, while
								// realname is passed unchanged.
								intent.putExtra("username", "l:" + customerInfo.c_username);
								startActivityForAnima(intent);
							}
						} else if (userInfo.isApproved.equals("N")) {
							Utils.toast(mContext, "通过身份认证才可以聊天哦！");
						}
					}
				}
			});
			// 如果是渠道商，不显示提醒
			if(isQudao){
				// Qudao users get no reminder entry, so the genjin entry is padded and its text
				// enlarged to fill the row.
				holder.ll_list_tixing.setVisibility(View.GONE);
				holder.ll_list_genjin.setPadding(0,30, 0, 30);
				holder.tv_list_genjin.setTextSize(16);
			}
			holder.ll_list_genjin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Points myCoustomerInfo at the list item itself, so the copied
					// require_projname and salestatus values also change the row data used on the
					// next bind.
					myCoustomerInfo = customerInfo;
					myCoustomerInfo.require_projname = customerInfo.projname;
					myCoustomerInfo.salestatus = customerInfo.saleStatus;
					// 渠道商特殊处理
					if(AgentApp.getSelf().isQudaoDianShang()){
						// Qudao users first load the tag list from the server and pick a tag in
						// the popup; others open the genjin screen directly with the customer.
						new GetGenjingAsy(customerInfo.contactid).execute();
					}else{
						Intent intent = new Intent(mContext, CloudCustomerGenJinActivity.class);
						intent.putExtra("info", myCoustomerInfo);
						startActivityForAnima(intent);
					}
				}
			});
			
			// Copies projname into require_projname before passing the customer to the reminder
			// screen.
			holder.ll_list_tixing.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CloudCustomerTixingActivity.class);					
					customerInfo.require_projname = customerInfo.projname;					
					intent.putExtra("info", customerInfo);
					startActivityForAnima(intent);
				}
			});
			
			// 价格 处理
			String min = customerInfo.require_price_min;
			// "0.00" counts as no value, and "0" is also ignored when deciding whether any price
			// exists.
			String max = customerInfo.require_price_max;
			if (!StringUtils.isNullOrEmpty(min) && "0.00".equals(min)) {
				min = "";
			}
			if (!StringUtils.isNullOrEmpty(max) && "0.00".equals(max)) {
				max = "";
			}
			// Example: min "50", max "0.00" gives "50万以上/套"; min "0", max "80" passes through max
			// and, since neither side is empty, shows "0-80万/套"; both "0.00" shows "暂无".
			if ((!StringUtils.isNullOrEmpty(min) && !min.equals("0")) || (!StringUtils.isNullOrEmpty(max) && !max.equals("0"))) {
				if (!StringUtils.isNullOrEmpty(min) && StringUtils.isNullOrEmpty(max)) {
					holder.tv_price.setText(min+"万以上/套");
				} else if (StringUtils.isNullOrEmpty(min) && !StringUtils.isNullOrEmpty(max)) {
					holder.tv_price.setText(max+"万以下/套");
				} else {
					holder.tv_price.setText(min + "-" + max + "万/套");
				}
			} else {
				holder.tv_price.setText("暂无");
			}
			
			//跟进时间
			if (AgentApp.getSelf().isQudaoDianShang()){
				// Qudao users see createtime, others add_time, both formatted by
				// StringUtils.getStringForDate.
				holder.tv_time.setText(StringUtils.getStringForDate(customerInfo.createtime));
			}else{
				holder.tv_time.setText(StringUtils.getStringForDate(customerInfo.add_time));
			}
			
			//最新跟进状态
			if (!StringUtils.isNullOrEmpty(customerInfo.salestatus)){
				// salestatus is preferred and saleStatus is the fallback; the 成交 status is
				// displayed as 签约 in both cases.
				holder.tv_status1.setVisibility(View.VISIBLE);
				holder.tv_status1.setText(customerInfo.salestatus);
				if("成交".equals(customerInfo.salestatus)){
					holder.tv_status1.setText("签约");
				}
			}else{
				if (!StringUtils.isNullOrEmpty(customerInfo.saleStatus)){
					holder.tv_status1.setVisibility(View.VISIBLE);
					holder.tv_status1.setText(customerInfo.saleStatus);
					if("成交".equals(customerInfo.saleStatus)){
						holder.tv_status1.setText("签约");
					}
				}else{
					holder.tv_status1.setVisibility(View.GONE);
				}
			}
			// Same dial action as the phone icon but tracked in analytics; a null or empty mobile
			// shows a toast and stops.
			holder.ll_phone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.trackEvent("新房帮app-2.6.1-抢客户", "点击","打电话");
					String phoneNum = "";
					if (null == customerInfo.mobile) {
						phoneNum = "";
					} else {
						phoneNum = customerInfo.mobile;
					}

					if (phoneNum == null || "".equals(phoneNum)) {
						Toast.makeText(mContext, "该客户没有电话", 2000).show();
						return;
					}
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
					startActivityForAnima(intent);
				}
			});
			// Opens the SMS app with an empty body for the customer's number; a missing number
			// shows the same toast as the call action.
			holder.ll_message.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.trackEvent("新房帮app-2.6.1-抢客户", "点击","短信");
					String phoneNum = "";
					if (null == customerInfo.mobile) {
						phoneNum = "";
					} else {
						phoneNum = customerInfo.mobile;
					}
					if (phoneNum == null || "".equals(phoneNum)) {
						Toast.makeText(mContext, "该客户没有电话", 2000).show();
						return;
					}

					Uri uri = Uri.parse("smsto:" + phoneNum);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body", "");
					startActivityForAnima(intent);
				}
			});

			// Tapping the customer block opens the detail screen with request code 1000, passing
			// the ids it needs to load the customer.
			holder.ll_customerinfo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.trackEvent("新房帮app-2.6.1-抢客户", "点击","客户列表");
					Intent intent = new Intent(mContext, CloudCustomerDetailActivity.class);
					intent.putExtra("contactid", customerInfo.contactid);// 点击查看详情的时候传递
					intent.putExtra("newcode", customerInfo.newcode);
					intent.putExtra("mobile", customerInfo.mobile);
					intent.putExtra("mallid", customerInfo.mallid);
					intent.putExtra("mainid", customerInfo.mainid);
					startActivityForResultAndAnima(intent, 1000);
				}
			});

		}

		return convertView;
	}

	/**
	 * Identity function: the order time is displayed as the server sent it.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDate(String str) {
		return str;
	}

	// 倒计时方法
	private void addTime(final int position, Holder holder,String delidedtime,final RobOrderInfo orderInfo) throws ParseException {
		
		// Rebuilds the countdown panel on every bind, replacing ll_paidan's children, so a
		// recycled row never keeps another order's buttons or text; the time left is five minutes
		// after delivered_time.
		View view_paidan = LayoutInflater.from(mContext).inflate(R.layout.xfb_paidan, null);
		LinearLayout ll_time = (LinearLayout) view_paidan.findViewById(R.id.ll_time);
		final Button btn_giveup = (Button) view_paidan.findViewById(R.id.btn_giveup);
		final Button btn_accept = (Button) view_paidan.findViewById(R.id.btn_accept);
		LinearLayout ll_timer = (LinearLayout) view_paidan.findViewById(R.id.ll_timer);
		ll_timer.setGravity(Gravity.CENTER_HORIZONTAL);
		// 放弃抢单
		btn_giveup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPosition = position;
				mDeliid = orderInfo.deliid;
				mOrderType = orderInfo.order_type;
				mAgentName = orderInfo.realname;
				mContactId = orderInfo.contact_id;
				// 点击后设置状态
				flag_giveup=true;
				// Give-up posts to 317.aspx through CancleOrderAsy, which answers 14000 when the
				// order was dropped.
				new CancleOrderAsy().execute("317.aspx");
			}
		});
		// 抢单启动事件
		btn_accept.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				mPosition = position;
				mDeliid = orderInfo.deliid;
				mOrderType = orderInfo.order_type;
				mAgentName = orderInfo.realname;
				mContactId = orderInfo.contact_id;
				// Marks the grab as coming from the countdown panel, so a successful RobOrderAsy
				// opens the customer detail and stops all timers.
				flag_accept=true;
				new RobOrderAsy().execute();
			}
		});
		// The time and hint containers are cleared before new TextViews are added to them.
		LinearLayout ll_timeinfo = (LinearLayout) view_paidan.findViewById(R.id.ll_timeinfo);
		ll_time.removeAllViews();
		ll_timeinfo.removeAllViews();
		holder.ll_paidan.removeAllViews();
		holder.ll_paidan.addView(view_paidan);
		// 创建textview
		final TextView textView = new TextView(mContext);
		final TextView textView2 = new TextView(mContext);
		textView.setTextColor(mContext.getResources().getColor(
				R.color.clock_text));
		textView2.setTextColor(mContext.getResources().getColor(
				R.color.timeinfo));
		textView2.setTextSize(14);
		textView2.setGravity(Gravity.CENTER_HORIZONTAL);
		TextPaint tp = textView.getPaint();
		tp.setFakeBoldText(true);
		textView.setTextSize(18);
		ll_time.addView(textView);
		textView2.setText("友情提示：五分钟内不接单客户会流走哦~");
		ll_timeinfo.addView(textView2);
		// 设置倒计时格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Parsed with the device's default time zone and compared against
		// System.currentTimeMillis.
		long currtime = df.parse(delidedtime).getTime();
		long currnttime = System.currentTimeMillis();
		// Five minutes in milliseconds, 300000.
		long limetTime = 5 * 60 * 1000;

		btn_accept.setBackgroundResource(R.drawable.xfb_btn_submit_green);
		btn_giveup.setBackgroundResource(R.drawable.xfb_btn_submit_green);
		// 把倒计时的时间加入到textview
		if (currnttime - currtime < limetTime) {
			// Example: delivered at 10:00:00 and now 10:02:30 gives 150000 ms elapsed and 150000
			// ms left.
			long time = limetTime - (currnttime - currtime);
			// A delivered_time later than the device clock makes the remaining time exceed five
			// minutes, for example 330000 when 30 s ahead, so it is capped at 300000.
			if (time > 300000) {
				time = 300000;
			}
			// Ticks every second; onFinish greys and disables both buttons and sets the expiry
			// hint, giving the same final state as the expired branch below.
			final MyCount count = new MyCount(time, 1000, textView, position,btn_giveup, btn_accept) {
				@Override
				public void onFinish() {
					super.onFinish();
					if (textView != null) {
						textView.setText("00 : 00 : 00");
					}
					if(textView2!=null){
						textView2.setText("五分钟内未确认，客户已流走了哦，下次早点接受吧！");
					}					
					btn_accept.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
					btn_giveup.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
					btn_accept.setClickable(false);
					btn_giveup.setClickable(false);
				}
				@Override
				public void onTick(long millisUntilFinished, int percent) {
					super.onTick(millisUntilFinished, percent);
					// Splits the remaining time into hours, minutes and seconds using integer
					// division; 150000 ms gives "00 : 02 : 30", and 149999 ms gives "00 : 02 :
					// 29".
					long myhour = millisUntilFinished / 1000 / 3600;
					long myminute = (millisUntilFinished / 1000 - 60 * 60 * myhour) / 60;
					long mysecond = ((millisUntilFinished / 1000) - 60 * 60 * myhour - myminute * 60);
					String myhourStr = myhour + "";
					String myminuteStr = myminute + "";
					String mysecondStr = mysecond + "";
					if (myhour < 10) {
						myhourStr = "0" + myhour;
					}
					if (myminute < 10) {
						myminuteStr = "0" + myminute;
						
					}
					if (mysecond < 10) {
						mysecondStr = "0" + mysecond;
					}

					textView.setText(myhourStr + " : " + myminuteStr+ " : " + mysecondStr);
				}
			};
		      // Stores the timer for this position, replacing any earlier entry at the same key.
		      map.put(position,count);
		      // When more than five timers are stored, those whose key falls outside position±2
		      // are cancelled; only keys 0 to map.size()−1 are checked, so with six entries and
		      // position 10 the entries at keys 0 to 5 are cancelled.
		      if(map.size()>5){
		      for (int i = 0; i < map.size(); i++) {
				if(i<position-2||i>position+2){
					MyCount myCount = map.get(i);
					if(myCount!=null){
						myCount.cancel();
					}
				}
			}
		    }
			// 启动倒计时
			if (count != null) {
				// Cancel followed by start restarts the timer from the full remaining time.
				count.cancel();
				count.start();
			}
		} else {
				
				// Expired on arrival: no timer is created and the panel is shown finished, with
				// both buttons disabled.
				textView.setText("00 : 00 : 00");
				textView2.setText("五分钟内未确认，客户已流走了哦，下次早点接受吧！");
				btn_accept.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
				btn_giveup.setBackgroundResource(R.drawable.xfb_iv_recommended_s);
				btn_accept.setClickable(false);
				btn_giveup.setClickable(false);

		}
		
	}

	/**
	 * Confirming dismisses the dialog and then asks the host to refresh through mCallback.
	 */
	private void showErrorDialog(String message) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mCallback.changeToDown(0,true);
			}
		});
		builder.create().show();
	}

	// 提示抢单成功并确认渠道
	private void showDialog() {
		// Confirming opens the submit screen for the stored mDeliid; "稍等" marks the stored row
		// hold_me locally so the rebind shows the clickable confirm button.
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext).setMessage("恭喜你抢单成功，请尽快确认客户渠道。").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, CloudCustomerDetailSubmitActivity.class);
				intent.putExtra("deliid", mDeliid);
				startActivityForResultAndAnima(intent, 1000);
			}
		}).setNegativeButton("稍等", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				morderInfos.get(mPosition).deliver_status = "hold_me";
				notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * View cache for one row, stored in the row's tag; both modes share it, so every field belongs
	 * to the same inflated layout.
	 */
	class Holder {
		LinearLayout rl_info;
		View line1;
		LinearLayout ll_message;
		LinearLayout ll_phone;
		LinearLayout ll_hide;
		LinearLayout ll_yixiang;
		LinearLayout ll_agent_info;
		LinearLayout ll_follow_tag;
		LinearLayout ll_paidan;
		TextView tv_room_type;
		TextView tv_huxing_desc;  
		TextView tv_name;
		TextView tv_projname;
		TextView tv_buy_yixiang;
		TextView tv_price;
		TextView tv_time;
		TextView tv_follow;
		TextView tv_agent_info;
		TextView tv_order_type;
		TextView tv_phone;
		TextView tv_mobile;
		public TextView tv_message;
		TextView tv_username;
		TextView tv_yixiang;
		TextView tv_time1;
		TextView tv_project_name;
		TextView tv_project_type;
		Button btn_submit;// 抢客户
		TextView tv_status1;// 最新跟进状态
        TextView tv_showtime;//倒计时
		// 我的客户字段
		LinearLayout ll_content;
		LinearLayout ll_customerinfo;		
		ImageView iv_list_message;
		ImageView iv_list_phone;
		ImageView iv_list_Im;
		LinearLayout ll_list_tixing;
		/**整个跟进模块的父布局*/
		LinearLayout ll_list_genjin;
		/**第一个跟进tag的文字*/
		TextView tv_list_genjin;
	}


	/**
	 * Replaces both lists and the mode together, then rebinds, so getCount never mixes one mode
	 * with the other mode's list.
	 */
	public void updateDatas(ArrayList<RobOrderInfo> aorderInfos,ArrayList<MyCustomerInfo> customers,int selectPlace){
		this.mCustomers = customers;
		this.morderInfos = aorderInfos;
		this.selectPlace = selectPlace;
		notifyDataSetChanged();		
	}
	/**
	 * Grabs the order in mDeliid through 225.aspx; the reply's result 11800 means success.
	 */
	class RobOrderAsy extends AsyncTask<String, Void, Projname> {
		Dialog dialog = null;		
		@Override
		protected void onPreExecute() {		
			// The progress dialog is created on the UI thread before the request starts.
			dialog = Utils.showProcessDialog(mContext, "请稍等...");
			super.onPreExecute();
		}
		
		@Override
		protected Projname doInBackground(String... params) {
			Object obj = null;
			Map<String, String> map = new HashMap<String, String>();
			// The request sends only the current userid and the stored deliid.
			map.put("userid", userInfo.userid);
			map.put("deliid", mDeliid);
			try {
				obj = HttpApi.getBeanByPullXml("225.aspx", map, Projname.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception leaves obj null, which onPostExecute reports as a network error.
			return (Projname) obj;
		}

		@Override
		protected void onPostExecute(Projname result) {
			// The dialog is dismissed only while the Activity is still alive.
			if (dialog.isShowing() && dialog != null && mContext!=null && !((Activity) mContext).isFinishing()) {
				dialog.dismiss();
			}
			String message = "";
			if (result != null) {
				
				// On success, a countdown accept goes straight to the customer detail; a plain
				// grab shows the success dialog, and only when the reply carries a contactid.
				if(result.result.equals("11800")){
					if(flag_accept){
						Intent intent = new Intent(mContext, CloudCustomerDetailActivity.class);
						if (!StringUtils.isNullOrEmpty(result.contactid)) {
							intent.putExtra("contactid", result.contactid);
							intent.putExtra("mainid", result.mainid);
						}
						startActivityForResultAndAnima(intent, 1000);
						// 取消所有倒计时
						for (int i = 0; i < map.size(); i++) {
							// Stops timers at keys 0 to map.size()−1 so the countdown rows stop
							// ticking after the customer is taken.
							MyCount myCount = map.get(i);
							if(myCount!=null){
								myCount.cancel();
							}
						}
					}else{
						// A success without a contactid shows nothing and triggers no refresh.
						if (!StringUtils.isNullOrEmpty(result.contactid)) {
							showSuccessDialog(result.contactid);
						}
					}					
				}else{					
					// A failed countdown accept shows the server message or an empty text, while a
					// plain grab falls back to a fixed apology; the toast dialog then triggers a
					// refresh two seconds later.
					if(flag_accept){
						if (!StringUtils.isNullOrEmpty(result.message)) {
							message =  result.message;
						}
					}else{
						if (!StringUtils.isNullOrEmpty(result.message)) {						
							message  =   result.message;
						} else {
							message = "很遗憾，客户没抢到,\n下次还有机会！";
						}
					}
					if(!((Activity) mContext).isFinishing()){
						RobCustomerAdapter.showChannelCustomerToast(mContext, message, false);
					}
				}
			} else {
				// A null result, whether from an exception or an empty reply, is shown as a
				// network error.
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
			}
			// Reset after every result so the next grab starts in plain mode.
			flag_accept = false;
		}
	}
	/**
	 * Starts the intent through the parent Activity when this one is embedded in another, so the
	 * slide transition is applied to the window that is actually visible.
	 */
	protected void startActivityForAnima(Intent intent) {
		if (intent == null)
			return;

		Activity parent = ((Activity) mContext).getParent();
		if (parent != null) {
			parent.startActivity(intent);
			parent.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}


	/**
	 * Same routing as startActivityForAnima; when a parent exists, the result for requestCode goes
	 * to the parent rather than to mContext.
	 */
	protected void startActivityForResultAndAnima(Intent intent, int requestCode) {
		if (intent == null)
			return;

		Activity parent = ((Activity) mContext).getParent();
		if (parent != null) {
			parent.startActivityForResult(intent, requestCode);
			parent.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			((Activity) mContext).startActivityForResult(intent, requestCode);
			((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * Shows a dialog styled as a toast for two seconds; a background thread sleeps, dismisses it,
	 * then sends message 1 to the static handler, so every call also ends in one mCallback
	 * refresh.
	 */
	public static void showChannelCustomerToast(Context context, String message, boolean isSuccess) {
		View v = LayoutInflater.from(context).inflate(R.layout.xfb_toast_order_submit, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_bind);
		if (isSuccess) {
			// setCompoundDrawables draws nothing without bounds, so the icon is sized to its
			// minimum width and height first.
			Drawable drawable_top = context.getResources().getDrawable(R.drawable.xfb_toast_order_success);
			drawable_top.setBounds(0, 0, drawable_top.getMinimumWidth(), drawable_top.getMinimumHeight());
			tv.setCompoundDrawables(null, drawable_top, null, null);
		} else {
			Drawable drawable_top = context.getResources().getDrawable(R.drawable.xfb_toast_order_fail);
			drawable_top.setBounds(0, 0, drawable_top.getMinimumWidth(), drawable_top.getMinimumHeight());
			tv.setCompoundDrawables(null, drawable_top, null, null);
		}
		tv.setText(message);
		// A Dialog rather than a Toast is used so the custom layout keeps the given theme and a
		// fixed two-second lifetime.
		final Dialog dialog = new Dialog(context, R.style.Theme_Light_Dialog);
		dialog.setContentView(v);
		dialog.show();			
		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					dialog.dismiss();
					// If the sleep is interrupted, neither the dismiss nor the refresh runs.
					handler.sendEmptyMessageDelayed(1,0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
		}).start();
	}
	/**
	 * 通知界面刷新
	 * @param callback
	 */
	public void setDownApartment( Callback_activity callback) {
		// Stores the callback in a static field, replacing any callback set by another instance.
		mCallback = callback;
	}
	
	//提示抢单成功
	private void showSuccessDialog(final String contactid){
		// Confirming opens the customer detail for contactid with request code 1000; cancelling
		// asks the host to refresh.
		RobCustomerDialog.Builder dialog = new RobCustomerDialog.Builder(mContext);
		RobCustomerDialog customerDialog= dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); 
				Intent intent = new Intent(mContext, CloudCustomerDetailActivity.class);
				intent.putExtra("contactid", contactid);// 点击查看详情的时候传递
				startActivityForResultAndAnima(intent, 1000);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mCallback.changeToDown(0,true);		
			}
		}).create();
		customerDialog.show();
	}
	
	/**
	 * Posts userid or zygwid plus mDeliid to the endpoint passed as the first argument: 226.aspx
	 * from the order button or 317.aspx from give-up.
	 */
	class CancleOrderAsy extends AsyncTask<String, Void, Projname> {
		private Dialog dialog;	
		private boolean isCancel;		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog.isShowing() && dialog != null && mContext!=null && !((Activity) mContext).isFinishing()) {
				dialog.dismiss();
			}
			this.cancel(true);
			isCancel=true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Dismissing the progress dialog, for example with the back key, cancels the task; the
			// dismiss in onPostExecute also calls cancel, which has no effect once the task has
			// finished.
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CancleOrderAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected Projname doInBackground(String... params) {
			Projname bean = null;
			// A missing endpoint yields null, which onPostExecute reports as no network.
			if (params == null || params[0] == null){
				return bean;
			}
			if (isCancel) {
				return bean;
			}
			try {
				Map<String, String> map = new HashMap<String, String>();
				// Give-up requests identify the user as zygwid, others as userid; the flag is
				// cleared here on the background thread, so only one request uses it.
				if(flag_giveup){
					map.put("zygwid", userInfo.userid);
					flag_giveup= false;
				}else{
					map.put("userid",userInfo.userid);
				}
				map.put("deliid", mDeliid);
				// Exceptions are swallowed and the result stays null.
				bean = (Projname) HttpApi.getBeanByPullXml(params[0], map, Projname.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			if (dialog.isShowing() && dialog != null && mContext!=null && !((Activity) mContext).isFinishing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// 14000 means the order was given up: a toast is shown and the list refreshes at
				// once.
				if ("14000".equals(result.result)) {
					String  message = "订单已放弃";
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					mCallback.changeToDown(0,true);
					return;
				}else if(result.result.equals("11900")){
					String contactid=mContactId;
					if (!StringUtils.isNullOrEmpty(result.contactid)) {
						contactid=result.contactid;
					}
					// A contactid of "0" is treated as unusable and only asks the user to retry,
					// without opening the success dialog.
					if("0".equals(contactid)){
						Utils.toast(mContext, "请重试!");
						return;
					}
					showSuccessDialog(contactid);
				}else{
					// Any other code shows the server message or a fixed apology; together with
					// the refresh sent by showChannelCustomerToast, this path requests two
					// refreshes.
					String message = "很遗憾，客户没抢到,\n下次还有机会！";
					if (!StringUtils.isNullOrEmpty(result.message)) {

						message =  result.message;
					}
					if(!((Activity) mContext).isFinishing()){
						RobCustomerAdapter.showChannelCustomerToast(mContext, message, false);
					}
					// Created in onPostExecute, so the delayed refresh runs on the UI thread after
					// two seconds.
					new Handler().postDelayed(new Runnable() {						
						@Override
						public void run() {
							mCallback.changeToDown(0,true);		
						}
					}, 2000);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!",true);
			}
		}
	}
	
	
	
	
	
	/**
	 * 取消抢单倒计时
	 */
	public void cancelMycounts(){
		// Cancels the timers stored at keys 0 to map.size()−1; entries at higher keys are not
		// reached by this loop.
		if (map != null && map.size() > 0) {
            for (int i = 0; i < map.size(); i++) {
                MyCount myCount = map.get(i);
                if (null != myCount) {
                    myCount.cancel();
                }
            }
        }
	}
	/**
	 * 获得当前跟进记录
	 * @param record
	 * @return
	 */
	private String getGenJin(String record){
		// Removes every backslash before parsing, so an escaped JSON string such as
		// [{\"content\":...}] becomes parseable.
		if(record.contains("\\")){
			record = record.replace("\\", "");
		}
		ArrayList<CustomerLog> itemList = new ArrayList<CustomerLog>();
		JSONArray firstTimeRecordJsonArray;
		try {
			// Each element must have content, monthDay, followTime and week; a missing key throws
			// and stops the loop, keeping the items already parsed.
			firstTimeRecordJsonArray = new JSONArray(record);
			for (int i = 0; i < firstTimeRecordJsonArray.length(); i++) {
				JSONObject happenTraceObject = firstTimeRecordJsonArray.getJSONObject(i);
				CustomerLog item = new CustomerLog();
				item.content = happenTraceObject.getString("content");
				item.createtime = happenTraceObject.getString("monthDay");
				item.followTime = happenTraceObject.getString("followTime");
				item.week = happenTraceObject.getString("week");
				itemList.add(item);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Returns the first record's content, or "" when nothing was parsed.
		if (itemList == null || itemList.size() == 0) {
			return "";
		}
		return itemList.get(0).content;
	}
	
	/**
	 * Toggles the tag popup: a null or hidden window is replaced by a new one showing these tags,
	 * and a showing window is dismissed and dropped, while the new view built for that call is not
	 * used.
	 */
	private void showPopwindow(final List<GenjintagInfo> myGenjinList){
		
		View popView=LayoutInflater.from(mContext).inflate(R.layout.xfb_cloud_customer_genjin_pop, null);
		GridView gridView=(GridView) popView.findViewById(R.id.gridview_show_genjin);
		// addImage2List sets icons and titles on the same tag objects, so the shared list is
		// changed in place.
		MyAdapter popAdapter=new MyAdapter(addImage2List(myGenjinList));
		gridView.setAdapter(popAdapter);
		ImageView iv_genjin_pop_close=(ImageView) popView.findViewById(R.id.iv_genjin_pop_close);
		// The close icon calls showPopwindow again, which dismisses the showing window.
		iv_genjin_pop_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopwindow(myGenjinList);
			}
		});
		
		if(mPopWindow==null){
			mPopWindow=new PopupWindow(popView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			// White background drawn at alpha 200 of 255, so the screen behind shows through
			// slightly.
			mPopWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));		
			mPopWindow.getBackground().setAlpha(200);
			mPopWindow.showAtLocation(popView,Gravity.CENTER, 0,0);			
			mPopWindow.update();		
		}
		else if(mPopWindow.isShowing()){
			// Example: the first call shows the window, a second call while it is showing
			// dismisses it and sets mPopWindow to null, and a third call shows a new one.
			mPopWindow.dismiss();
			mPopWindow=null;
		}else{
			mPopWindow=null;
			mPopWindow=new PopupWindow(popView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			mPopWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
			mPopWindow.getBackground().setAlpha(200);
			mPopWindow.showAtLocation(popView,Gravity.CENTER, 0,0);			
			mPopWindow.update();			
		}
		
	}

	/** PopupWindow中的适配器 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Adapter for the popup grid; it keeps its own copy of the list, but getView reads rows
		 * from genjinTagList, which is the same list in the shown call path.
		 */
		List<GenjintagInfo> myGenjinList=new ArrayList<GenjintagInfo>();
		public MyAdapter(List<GenjintagInfo> myGenjinList) {
			if(this.myGenjinList!=null){
				this.myGenjinList.clear();
			}
			this.myGenjinList.addAll(myGenjinList);
		}
		@Override
		public int getCount() {
			return myGenjinList != null ? myGenjinList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return myGenjinList != null && myGenjinList.size()>position ? myGenjinList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_cloud_cusomter_genjin_pop_item, null);
				holder.iv_icon=(ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Row data comes from the shared genjinTagList, with the icon id already set by
			// addImage2List.
			final GenjintagInfo tagInfo=genjinTagList.get(position);
			holder.iv_icon.setImageResource(tagInfo.st_imagid);
			holder.tv_title.setText(tagInfo.st_title);
			convertView.setOnClickListener(new OnClickListener() {					
				
				@Override
				public void onClick(View v) {
					// Closes the popup first, because the window is showing and showPopwindow
					// toggles it off.
					showPopwindow(myGenjinList);
					// Tags with a st_key are checked through 374.aspx before opening; tags without
					// one open the genjin page directly.
					if (!StringUtils.isNullOrEmpty(tagInfo.st_key)) {
						new GetGenJinStatusAsy(tagInfo).execute("374.aspx");
					}else{

						jump2Genjin(tagInfo);
					}
				}
			});
			return convertView;
		}
		class Holder {
			ImageView iv_icon;
			TextView tv_title;
		}
	}
	/**
	 * Loads tags and extra customer data from 349.aspx for the customer in myCoustomerInfo; the
	 * parsed map holds lists under the root names "dfyl_info" and "st_one".
	 */
	class GetGenjingAsy extends AsyncTask<String, Void, ListBeanResult> {

		private Dialog dialog = null;
		private String contactid = "";

		public GetGenjingAsy(String contactid) {
			this.contactid = contactid;
		}

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在跳转,请稍等...");
			super.onPreExecute();
		}

		@Override
		protected ListBeanResult doInBackground(String... params) {
			ListBeanResult result = null;
			// The request combines the current user with the newcode, mobile and mainid of the
			// clicked customer, plus the contactid given to the constructor.
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", userInfo.userid);
			map.put("newcode",myCoustomerInfo.newcode);
			map.put("mobile", myCoustomerInfo.mobile);
			map.put("mainid", myCoustomerInfo.mainid);
			map.put("contactid", contactid);
			try {
				String[] roots = new String[] { "dfyl_info", "st_one" };
				Object[] objs = new Object[] { new Dfylinfo(),
						new GenjintagInfo() };
				// Exceptions leave result null, which onPostExecute reports as a network error.
				result = HttpApi.getCustomerPullXml("349.aspx", map, roots,
						objs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * The map values are cast to typed lists, hence the unchecked warning suppression.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ListBeanResult result) {
			if (dialog != null && dialog.isShowing() && mContext != null
					&& !((Activity) mContext).isFinishing()) {
				dialog.dismiss();
			}
			// The shared tag list is cleared even when the request fails, so a failed load leaves
			// no stale tags for jump2Genjin.
			if(genjinTagList != null){
				genjinTagList.clear();
			}
			if (result != null) {
				MyCustomerInfo info = result.getMyCusomter();
				// 13905 is the success code; the customer fields copied next travel with
				// myCoustomerInfo into the genjin page.
				if (info != null && "13905".equals(info.result)) {
					Map<String, Object> map = result.getMap();
					myCoustomerInfo.city = info.city;
					myCoustomerInfo.mallid = info.mallid;
					myCoustomerInfo.qkdimg = info.qkdimg;
					myCoustomerInfo.isbanka = info.isbanka;
					myCoustomerInfo.aid = info.aid;
					if(map!=null){
						Object object1 =  map.get("dfyl_info");
						if(object1!=null){
							List<Dfylinfo> dflist = (List<Dfylinfo>) object1;
							// Only the first Dfylinfo of the list is kept.
							if(dflist!=null && dflist.size()>0){
								dfylinfo = dflist.get(0);
							}
						}
						Object object =  map.get("st_one");
						if(object != null){
							List<GenjintagInfo> t_list=(List<GenjintagInfo>) object;
							genjinTagList.addAll(t_list);
						}
					}
									
					// The popup opens only while the Activity is alive, and it opens even when no
					// tags were returned.
					if(!((Activity) mContext).isFinishing()){
						if(genjinTagList!=null){
							showPopwindow(genjinTagList);
						}
					}
					
				}else {
					// Uses the server message when present, otherwise a fixed retry text, also
					// when info itself is null.
					Utils.toast(mContext,info == null || StringUtils.isNullOrEmpty(info.message)?"请求失败请重试！":info.message);
				}
			}else {
				Utils.toast(mContext, "网络异常，请重试！");
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sets each tag's icon from statusMap by st_key and returns the same list; the array and
	 * list.get(i) refer to the same objects.
	 */
	private List<GenjintagInfo> addImage2List(List<GenjintagInfo> list) {
		GenjintagInfo[] tags = list.toArray(new GenjintagInfo[] {});
		int size = tags.length;
		for (int i = 0; i < size; i++) {
			GenjintagInfo tag = tags[i];
			GenjintagInfo tag1 = list.get(i);
			// Unknown or null keys miss the map and fall back to the "" icon; for example st_key
			// "2" gets the daofang icon and "7" the changgui icon.
			Integer imagid = statusMap.get(tag.st_key);
			tag1.st_imagid = imagid != null ? imagid : statusMap.get("");
			// Tag key "5" is always titled 签约, whatever title the server sent.
			if("5".equals(tag1.st_key)){
				tag1.st_title = "签约";
			}
		}
		return list;
	}
	/**
	 * Asks 374.aspx whether the genjin page may be opened for this customer and tag; 100 opens it,
	 * 101 and anything else show a message.
	 */
	class GetGenJinStatusAsy extends AsyncTask<String, Void, QueryResult> {

		private Dialog dialog;
		boolean isCancel=true;
		private GenjintagInfo tagInfo;

		public GetGenJinStatusAsy(GenjintagInfo tagInfo) {
			this.tagInfo=tagInfo;
		}

		/**
		 * Closes the progress dialog when the task is cancelled.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog.isShowing() && dialog != null && mContext != null
					&& !((Activity) mContext).isFinishing()) {
				dialog.dismiss();
			}
			this.cancel(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing the progress dialog cancels the task, as in CancleOrderAsy.
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					GetGenJinStatusAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected QueryResult doInBackground(String... params) {
			QueryResult bean = null;
			if (params == null || params[0] == null){
				return bean;
			}
			try {
				Map<String, String> map = new HashMap<String, String>();
				// The check uses only the customer's newcode, phone and mainid, not the tag key.
				map.put("newcode", myCoustomerInfo.newcode);
				map.put("phone", myCoustomerInfo.mobile);
				map.put("mainid",myCoustomerInfo.mainid);
				bean = (QueryResult) HttpApi.getBeanByPullXml(params[0], map,
						QueryResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(QueryResult result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// Only result 100 continues to jump2Genjin; 101 shows the server message as is,
				// and other codes fall back to a fixed text when the message is empty.
				if ("100".equals(result.result)) {
					jump2Genjin(tagInfo);
				}else if ("101".equals(result.result)) {
					Utils.toast(mContext, result.message, true);
				}else{
					Utils.toast(mContext,StringUtils.isNullOrEmpty(result.message)?"获取失败请重试！":result.message,true);
				}				
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!",true);
			}
		}
	}
	/**
	 * 进入跟进页面
	 * @param tangInfo
	 */
	private void jump2Genjin(GenjintagInfo tangInfo){
		// Opens the genjin web page with the current customer and, when tags were loaded, the full
		// tag list wrapped in ListGenjintagInfo.
		Intent intent = new Intent(mContext ,CloudCustomerGenjinWebActivity.class);
		intent.putExtra("info", myCoustomerInfo);
		// The list is passed only when GetGenjingAsy loaded tags, since jump2Genjin is reached
		// both with and without a loaded list.
		if (genjinTagList != null && genjinTagList.size() > 0) {
			ListGenjintagInfo list = new ListGenjintagInfo();
			list.taglist = genjinTagList;
			intent.putExtra("taglist", list);
		}
		// selPage is the chosen tag's st_key, which is empty for tags that skipped the status
		// check.
		intent.putExtra("selPage", tangInfo.st_key);
		startActivityForAnima(intent);
	}
}
