/*
 * Backs a customer list in one of two row styles, picked once from an application-wide role flag.
 * One style is a swipeable row over CustomerEntity items with chat, SMS, call and delete actions.
 * The other is a card over MyCustomerInfo items that shows buying intent, price range and a
 * give-up button. Row actions open activities through helpers that go through the hosting
 * activity's parent when there is one. Delete and give-up run as AsyncTasks that post a parameter
 * map to a server page and parse XML, then change the backing list or entry and redraw. Give-up is
 * driven by the server's result code: a check request, an optional confirm dialog, then a reason
 * wheel and a second request carrying the reason.
 */
package solrinor.app.xfb.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solrinor.app.xfb.activity.CustomerDetailActivity;
import solrinor.app.xfb.activity.CustomerNewDetailActivity;
import solrinor.app.xfb.activity.MyCustomersActivity;
import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.CustomerEntity;
import solrinor.app.xfb.entity.GiveUpCustomerInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.PullToRefreshListView;
import solrinor.app.xfb.view.SlideListView;
import solrinor.app.xfb.view.SolvivoDialog;
import solrinor.app.xfb.widget.wheel.WheelView;
import solrinor.app.xfb.widget.wheel.adapter.ArrayWheelAdapter;

/**
 * 类描述：普通经纪人端：全部客户
 * 置业顾问端：我的客户
 */

@SuppressWarnings("deprecation")
public class CustomerListAdapter extends BaseAdapter {
    /**
     * Untyped because the two constructors pass different element types; each bind method casts
     * every item to the type its mode expects, so the list contents must match the role flag.
     */
    private List<?> mCustomerList;
    private Context mContext;
    private List<Integer> giveUpBTStatus = new ArrayList<Integer>();
    /**
     * Reassigned on every bind call, so it refers to the most recently bound row rather than to a
     * fixed row.
     */
    Holder holder = null;
    /**
     * True selects the card layout in getView; read once in initData and never changed afterwards.
     */
    private boolean isQuDao;
    private UserInfo mUserInfo;
    private DB db;
    /**
     * Reason labels for the give-up wheel; only the MyCustomerInfo constructor fills this, so
     * showDialog1 relies on the adapter having been built that way.
     */
    private String[] propertyTypeChoose;
    /**
     * Last reason picked in the wheel. It starts empty, so on the first dialog no label matches
     * and the wheel opens at index 0; later dialogs open on the previous pick.
     */
    private String CHOOSE_PROPERTY_TYPE = "";
    private WheelView wv_room;
    private TextView tv_hometype_pop;
    private TextView tv_title;
    private String[] giveup_customer_reason;

    /**
     * Set only by the CustomerEntity constructor; initCommonItem and the delete task both call
     * into it.
     */
    private SlideListView listView;
    /**
     * Set only by the MyCustomerInfo constructor.
     */
    private PullToRefreshListView pullToRefreshListView;
    private TextView tv_noCustomer;

    /**
     * Card-mode constructor; use it when the role flag is true, because the card layout casts
     * items to MyCustomerInfo.
     */
    public CustomerListAdapter(Context context, List<MyCustomerInfo> customer, PullToRefreshListView listview, TextView tv_noCustomer) {
        this.mContext = context;
        this.mCustomerList = customer;
        propertyTypeChoose = mContext.getResources().getStringArray(R.array.giveup_customer_reason);
        this.pullToRefreshListView = listview;
        this.tv_noCustomer = tv_noCustomer;
        initData();
    }

    /**
     * Swipe-mode constructor; use it when the role flag is false, since initCommonItem and
     * CustomerDeleteAsy call methods on listView and would fail if only the other constructor had
     * run.
     */
    public CustomerListAdapter(Context context, List<CustomerEntity> customer, SlideListView listview, TextView tv_noCustomer) {
        this.mContext = context;
        this.mCustomerList = customer;
        this.listView = listview;
        this.tv_noCustomer = tv_noCustomer;
        initData();
    }


    /**
     * Pulls the role flag, the current user and the local database from the application singleton,
     * then redraws so an attached list picks up the chosen mode.
     */
    private void initData() {
        isQuDao = AgentApp.getSelf().isQudaoDianShang();
        mUserInfo = AgentApp.getSelf().getUserInfo_Xfb();
        db = AgentApp.getSelf().getDb_Xfb();
        giveup_customer_reason = mContext.getResources().getStringArray(R.array.giveup_customer_reason);
        notifyDataSetChanged();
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
        // Position doubles as the id, so ids of later rows shift down by one after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The mode is fixed for the adapter's life, so every recycled convertView carries the
        // Holder layout of the same mode.
        return !isQuDao ? initCommonItem(convertView, position) : initPropertyItem(convertView, position);
    }


    /**
     * Last row content view bound or touched in swipe mode; setCustomerInfoBackground resets its
     * highlight.
     */
    private View view;

    /**
     * 初始化普通经纪人端
     */
    private View initCommonItem(View convertView, int position) {
        // Views are inflated and looked up only for new rows; recycled rows get the cached Holder
        // back from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_customer_list_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.ll_message = (LinearLayout) convertView.findViewById(R.id.ll_message);
            holder.ll_phone = (LinearLayout) convertView.findViewById(R.id.ll_phone);
            holder.ll_follow_tag = (LinearLayout) convertView.findViewById(R.id.ll_follow_tag);
            holder.tv_house_type = (TextView) convertView.findViewById(R.id.tv_house_type);
            holder.tv_telphone_number = (TextView) convertView.findViewById(R.id.tv_telphone_number);
            holder.rl_customer_info = (RelativeLayout) convertView.findViewById(R.id.rl_customer_info);
            holder.ll_chat = (LinearLayout) convertView.findViewById(R.id.ll_chat);

            // The swipe list wraps the row with side panels; index 1 of the returned array is the
            // right panel, which holds the delete button.
            View[] lr_views = listView.initLeftAndRightView(convertView, R.layout.xfb_item_left, R.layout.xfb_item_right);

            holder.right_btn1 = (Button) lr_views[1].findViewById(R.id.right_btn1);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final CustomerEntity mcustomer = (CustomerEntity) mCustomerList.get(position);

        holder.tv_name.setText(mcustomer.realname);
        String time = "";

        // When updatetime equals the zeroed placeholder the add time is shown instead; updatetime
        // must not be null or equals throws.
        if (!mcustomer.updatetime.equals("0000-00-00 00:00:00")) {
            time = mcustomer.updatetime;
        } else {
            time = (mcustomer.addtime);
        }
        holder.tv_time.setText(StringUtils.getStringForDate(time));

        holder.tv_house_type.setText(mcustomer.huxing);

        holder.tv_telphone_number.setText(mcustomer.mobile);
        final String cid = mcustomer.clientid;
        String im_username = mcustomer.im_username;
        // The chat entry is shown only when the customer has an IM username.
        if (StringUtils.isNullOrEmpty(im_username)) {
            holder.ll_chat.setVisibility(View.GONE);
        } else {
            holder.ll_chat.setVisibility(View.VISIBLE);
        }
        // Each action listener consumes the gesture by returning true, so ACTION_UP reaches it and
        // runs the action. ACTION_DOWN sets the static isDeleteScroll flag in MyCustomersActivity.
        holder.ll_chat.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        String userid = AgentApp.getSelf().getUserInfo_Xfb().userid;
                        // Chat needs the approval flag "Y"; "N" shows a toast, and an empty or any
                        // other value does nothing.
                        if (!StringUtils.isNullOrEmpty(mUserInfo.isApproved)) {
                            if (mUserInfo.isApproved.equals("Y")) {

                                // Blocks chat when the current user id equals the customer's
                                // clientid; break leaves the switch and the touch is still
                                // consumed.
                                if (userid.equals(mcustomer.clientid)) {
                                    Utils.toast(mContext, "不能和自己聊天啦！");
                                    break;
                                }

                                Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "聊天");
                                Intent intent = new Intent(mContext, ChatActivity.class);
                                intent.putExtra("realname", mcustomer.realname);//增加针对聊天时传递用户真实姓名功能
                                intent.putExtra("username", "" + im_username);
                                startActivityForAnima(intent);
                            } else if (mUserInfo.isApproved.equals("N")) {
                                Utils.toast(mContext, "通过身份认证才可以聊天哦！");
                            }

                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        MyCustomersActivity.isDeleteScroll = true;
                        break;
                }
                return true;
            }
        });

        holder.ll_message.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "短信");
                        // A null mobile becomes empty so that the check below shows a toast
                        // instead of building an smsto: URI with no number.
                        String phoneNum = mcustomer.mobile == null ? "" : mcustomer.mobile;
                        if (phoneNum != null && !"".equals(phoneNum)) {
                            Uri uri = Uri.parse("smsto:" + phoneNum);
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.putExtra("sms_body", "");
                            startActivityForAnima(intent);
                        } else {
                            Toast.makeText(mContext, "该客户没有电话", 2000).show();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        MyCustomersActivity.isDeleteScroll = true;
                        break;
                }
                return true;
            }
        });

        holder.ll_phone.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "打电话");
                        String phoneNum = mcustomer.mobile == null ? "" : mcustomer.mobile;
                        if (phoneNum != null && !"".equals(phoneNum)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                    .parse("tel:" + phoneNum));
                            startActivityForAnima(intent);
                        } else {
                            Toast.makeText(mContext, "该客户没有电话", 2000).show();
                            // Only this listener returns false when there is no number, leaving
                            // that gesture unconsumed.
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        MyCustomersActivity.isDeleteScroll = true;
                        break;
                }
                return true;
            }
        });

        holder.right_btn1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "删除");
                        // Position, id and mobile are captured at bind time; on success the task
                        // removes the item at that index and matches the local cache row on the id
                        // and mobile.
                        new CustomerDeleteAsy(position, cid, mcustomer.mobile).execute();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        MyCustomersActivity.isDeleteScroll = true;
                        break;
                }
                return true;
            }
        });

        // Registers the bound row's content view with the swipe list and records it in view for a
        // later highlight reset.
        listView.setBackground(holder.rl_customer_info);

        view = holder.rl_customer_info;

        holder.rl_customer_info.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch re-registers the touched row, so view always points at the last row
                // handled.
                listView.setBackground(v);
                view = v;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "列表");
                        // Pressed colour goes on at ACTION_DOWN and comes off at ACTION_UP;
                        // setCustomerInfoBackground can also clear it from outside.
                        v.setBackgroundResource(R.color.list_item_normal);
                        String cid = mcustomer.clientid;
                        if (!StringUtils.isNullOrEmpty(cid)) {
                            Intent intent = new Intent(mContext,
                                    CustomerDetailActivity.class);
                            intent.putExtra("cid", cid);
                            intent.putExtra("im_username", im_username);
                            // Request code 3 lets the receiving activity tell detail returns apart
                            // from the card mode's code 100.
                            startActivityForResultAndAnima(intent, 3);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        MyCustomersActivity.isDeleteScroll = true;
                        v.setBackgroundResource(R.color.list_item_selected);
                        break;
                }
                return true;
            }
        });
        return convertView;
    }

    /**
     * Clears the highlight on the last bound or touched row; at least one swipe-mode row must have
     * been bound first, otherwise view is null.
     */
    public void setCustomerInfoBackground() {
        view.setBackgroundResource(R.color.list_item_normal);
    }

    /**
     * 初始化Property置业顾问端
     */
    private View initPropertyItem(View convertView, int position) {
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_customer_zhiyeguwen_item, null);
            holder.ll_zhiye_customer = (LinearLayout) convertView.findViewById(R.id.ll_zhiye_customer);
            holder.ll_zhiye = (LinearLayout) convertView.findViewById(R.id.ll_zhiye);
            holder.ll_zhiye_giveup = (LinearLayout) convertView.findViewById(R.id.ll_zhiye_giveup);
            holder.tv_give_up = (TextView) convertView.findViewById(R.id.tv_give_up);
            holder.tv_zhiye_name = (TextView) convertView.findViewById(R.id.tv_zhiye_name);
            holder.tv_zhiye_buy_yixiang = (TextView) convertView.findViewById(R.id.tv_zhiye_buy_yixiang);
            holder.tv_zhiye_price = (TextView) convertView.findViewById(R.id.tv_zhiye_price);
            holder.tv_zhiye_projname = (TextView) convertView.findViewById(R.id.tv_zhiye_projname);
            holder.tv_zhiye_room_type = (TextView) convertView.findViewById(R.id.tv_zhiye_room_type);
            holder.tv_zhiye_time = (TextView) convertView.findViewById(R.id.tv_zhiye_time);
            holder.iv_list_zhiye_message = (ImageView) convertView.findViewById(R.id.iv_list_zhiye_message);
            holder.iv_list_zhiye_phone = (ImageView) convertView.findViewById(R.id.iv_list_zhiye_phone);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Empty name and project fall back to fixed placeholder labels; empty intent or room type
        // hide their views.
        final MyCustomerInfo mZhiYeCustomer = (MyCustomerInfo) mCustomerList.get(position);
        if (!StringUtils.isNullOrEmpty(mZhiYeCustomer.realname)) {
            holder.tv_zhiye_name.setText(mZhiYeCustomer.realname);
        } else {
            holder.tv_zhiye_name.setText("暂无姓名");
        }
        if (!StringUtils.isNullOrEmpty(mZhiYeCustomer.projname)) {
            holder.tv_zhiye_projname.setText(mZhiYeCustomer.projname);
        } else {
            holder.tv_zhiye_projname.setText("暂无");
        }
        // Only the three intent values shown get a colour; any other non-empty value keeps the
        // background the recycled view already has.
        if (!StringUtils.isNullOrEmpty(mZhiYeCustomer.customer_intent)) {
            holder.tv_zhiye_buy_yixiang.setVisibility(View.VISIBLE);
            if (mZhiYeCustomer.customer_intent.equals("强")) {
                holder.tv_zhiye_buy_yixiang.setBackgroundResource(R.drawable.xfb_iv_ground_r);
            } else if (mZhiYeCustomer.customer_intent.equals("中")) {
                holder.tv_zhiye_buy_yixiang.setBackgroundResource(R.drawable.xfb_iv_ground_o);
            } else if (mZhiYeCustomer.customer_intent.equals("弱")) {
                holder.tv_zhiye_buy_yixiang.setBackgroundResource(R.drawable.xfb_iv_ground_b);
            }
            holder.tv_zhiye_buy_yixiang.setText(mZhiYeCustomer.customer_intent);
        } else {
            holder.tv_zhiye_buy_yixiang.setVisibility(View.GONE);
        }
        if (!StringUtils.isNullOrEmpty(mZhiYeCustomer.require_huxing)) {
            holder.tv_zhiye_room_type.setVisibility(View.VISIBLE);
            holder.tv_zhiye_room_type.setText(mZhiYeCustomer.require_huxing);
        } else {
            holder.tv_zhiye_room_type.setVisibility(View.GONE);
        }
        String price_min = "", price_max = "";
        if (StringUtils.isNullOrEmpty(mZhiYeCustomer.require_price_min) || !"0.00".equals(mZhiYeCustomer.require_price_min)) {
            price_min = mZhiYeCustomer.require_price_min;
        }
        if (StringUtils.isNullOrEmpty(mZhiYeCustomer.require_price_max) || !"0.00".equals(mZhiYeCustomer.require_price_max)) {
            price_max = mZhiYeCustomer.require_price_max;
        }
        // Example: min "50", max "0.00" leaves max empty and shows "50万以上/套"; min "0", max "100"
        // passes through the else branch and shows "0-100万/套".
        if ((!StringUtils.isNullOrEmpty(price_min) && !price_min.equals("0")) || (!StringUtils.isNullOrEmpty(price_max) && !price_max.equals("0"))) {
            holder.tv_zhiye_price.setVisibility(View.VISIBLE);
            if (!StringUtils.isNullOrEmpty(price_min) && StringUtils.isNullOrEmpty(price_max)) {
                holder.tv_zhiye_price.setText(price_min + "万以上/套");
            } else if (StringUtils.isNullOrEmpty(price_min) && !StringUtils.isNullOrEmpty(price_max)) {
                holder.tv_zhiye_price.setText(price_max + "万以下/套");
            } else {
                holder.tv_zhiye_price.setText(price_min + "-" + price_max + "万/套");
            }
        } else {
            holder.tv_zhiye_price.setVisibility(View.GONE);
        }
        holder.tv_zhiye_time.setText(StringUtils.getStringForDate2(mZhiYeCustomer.bindtime));
        //如果属于不可放弃状态和已经是放弃状态的客户，按钮灰色
        if (!StringUtils.isNullOrEmpty(mZhiYeCustomer.iscangiveup) && mZhiYeCustomer.iscangiveup.equals("0")) {
            if (holder.ll_zhiye_giveup.isClickable()) {
                holder.ll_zhiye_giveup.setClickable(false);
            }
            holder.ll_zhiye.setClickable(false);
            holder.tv_give_up.setText("放弃客户审核中");
            holder.ll_zhiye_giveup.setBackgroundResource(R.color.xfb_gray_not_giveup);
        } else {
            holder.tv_give_up.setText("放弃客户");
            holder.ll_zhiye_giveup.setClickable(true);
            holder.ll_zhiye.setClickable(true);
            holder.ll_zhiye_giveup.setBackgroundResource(R.color.xfb_gray_giveup);
            holder.ll_zhiye_giveup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First request carries phone, newCode and checkState "1"; the server's result
                    // code picks the next step in GiveUpCustomerAsy.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("phone", mZhiYeCustomer.mobile);
                    map.put("newCode", mZhiYeCustomer.newcode);
                    map.put("checkState", "1");
                    new GiveUpCustomerAsy(holder.ll_zhiye_giveup, mZhiYeCustomer, map).execute();
                }
            });
        }
        // Opens the detail page with request code 100, routed through the parent activity when
        // nested.
        holder.ll_zhiye_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CustomerNewDetailActivity.class);
                intent.putExtra("newcode", mZhiYeCustomer.newcode);
                intent.putExtra("phone", mZhiYeCustomer.mobile);
                intent.putExtra("realname", mZhiYeCustomer.realname);
                startActivityForResultAndAnima(intent, 100);
            }
        });
        holder.iv_list_zhiye_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "短信");
                String phoneNum = mZhiYeCustomer.mobile == null ? "" : mZhiYeCustomer.mobile;
                if (phoneNum == null || "".equals(phoneNum)) {
                    Toast.makeText(mContext, "该客户没有电话", 2000).show();
                }
                Uri uri = Uri.parse("smsto:" + phoneNum);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", "");
                startActivityForAnima(intent);
            }
        });
        holder.iv_list_zhiye_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("新房帮app-2.6.1-客户管理-我的客户", "点击", "打电话");
                String phoneNum = mZhiYeCustomer.mobile == null ? "" : mZhiYeCustomer.mobile;
                if (phoneNum == null || "".equals(phoneNum)) {
                    Toast.makeText(mContext, "该客户没有电话", 2000).show();
                }
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + phoneNum));
                startActivityForAnima(intent);
            }
        });
        return convertView;
    }

    /**
     * Stores the caller's list reference and redraws; the element type must match the mode, and
     * later deletes remove from this same list object.
     */
    public void updateDatas(List<?> clientInfos) {
        this.mCustomerList = clientInfos;
        this.notifyDataSetChanged();
    }

    /**
     * mContext must be an Activity. When it is nested in a parent, the parent starts the intent so
     * the slide transition plays on the window that is actually shown.
     */
    protected void startActivityForAnima(Intent intent) {
        if (intent == null) {
            return;
        }
        Activity parent = ((Activity) mContext).getParent();
        if (parent != null) {
            parent.startActivity(intent);
            parent.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * When nested, the parent activity starts the request, so the result is delivered to the
     * parent's onActivityResult rather than to mContext.
     */
    protected void startActivityForResultAndAnima(Intent intent, int requestCode) {
        if (intent == null) {
            return;
        }
        Activity parent = ((Activity) mContext).getParent();
        if (parent != null) {
            parent.startActivityForResult(intent, requestCode);
            parent.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * 弹出放弃原因选择dialog
     */
    protected void showDialog1(final View v, final MyCustomerInfo info) {
        // Finds the index of the previously chosen reason; with duplicate labels the last match
        // wins, and with no match the index stays 0.
        int index1 = 0;
        for (int i = 0; i < propertyTypeChoose.length; i++) {
            if (CHOOSE_PROPERTY_TYPE.equals(propertyTypeChoose[i])) {
                index1 = i;
            }
        }
        Utils.hideSoftKeyBoard((Activity) mContext);
        Activity parent = (Activity) mContext;
        while (parent.getParent() != null) {
            parent = parent.getParent();
        }
        LayoutInflater lif = LayoutInflater.from(mContext);
        View popView = lif.inflate(R.layout.xfb_category, null);
        tv_title = (TextView) popView.findViewById(R.id.tv_title);
        tv_title.setText("放弃客户后该客户将和你解除绑定关系，请选择放弃原因");
        tv_hometype_pop = (TextView) popView.findViewById(R.id.tv_homeType_pop);
        tv_hometype_pop.setVisibility(View.GONE);
        wv_room = (WheelView) popView.findViewById(R.id.wheel_room);
        Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
        initWheel1(wv_room, propertyTypeChoose, index1);
        // The dialog is built on mContext, and the wheel and title are kept in fields shared with
        // the ok handler.
        final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // The reason is read from the wheel's current item at confirm time and remembered
                // for the next time the dialog opens.
                CHOOSE_PROPERTY_TYPE = propertyTypeChoose[wv_room.getCurrentItem()];
                Map<String, String> map = new HashMap<String, String>();
                // The second request swaps checkState for sellerID and giveUpReason and goes to
                // the same page through the same task.
                map.put("sellerID", mUserInfo.userid);
                map.put("phone", info.mobile);
                map.put("newCode", info.newcode);
                map.put("giveUpReason", CHOOSE_PROPERTY_TYPE);
                new GiveUpCustomerAsy(v, info, map).execute();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(popView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The dialog takes the screen width divided by 1.2, truncated; for example, 1080 px gives
        // 900 px.
        lp.width = (int) (width / 1.2);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * 构建选择wheel
     *
     * @param wv
     * @param items      选项
     * @param selectItem 默认选中项
     */
    private void initWheel1(WheelView wv, String[] items, int selectItem) {
        // Not cyclic, so scrolling stops at the first and last reason instead of wrapping.
        wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, items));
        wv.setCurrentItem(selectItem);
        wv.setCyclic(false);
    }

    /**
     * 转义SQL字符串中的单引号，null保持原样
     */
    private static String escapeSqlValue(String value) {
        // Doubles every single quote so the value stays inside its quoted literal in the delete
        // condition; for example, O'Neil becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Caches child views for both layouts; each mode fills and reads only its own fields.
     */
    class Holder {
        TextView tv_name;
        TextView tv_time;
        LinearLayout ll_chat;
        LinearLayout ll_message;
        LinearLayout ll_phone;
        LinearLayout ll_follow_tag;
        TextView tv_house_type;
        TextView tv_telphone_number;
        RelativeLayout rl_customer_info;
        Button right_btn1;
        LinearLayout ll_zhiye_customer, ll_zhiye, ll_zhiye_giveup;
        TextView tv_give_up, tv_zhiye_name, tv_zhiye_buy_yixiang, tv_zhiye_price, tv_zhiye_projname, tv_zhiye_room_type, tv_zhiye_time;
        ImageView iv_list_zhiye_message, iv_list_zhiye_phone;
    }

    /**
     * Deletes one customer: shows a progress dialog, posts the client id and the current user id,
     * and on result code 18101 removes the row locally and from the database.
     */
    class CustomerDeleteAsy extends AsyncTask<String, Void, QueryScoreResult> {
        private Dialog dialog = null;

        private int position = 0;
        private String clientId = null;
        private String mobile = null;

        public CustomerDeleteAsy(int position, String cid, String mobile) {
            super();
            this.position = position;
            this.clientId = cid;
            this.mobile = mobile;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the progress dialog is up while
            // the request is in flight.
            dialog = Utils.showProcessDialog(mContext, "正在删除...");
            super.onPreExecute();
        }

        @Override
        protected QueryScoreResult doInBackground(String... arg0) {
            QueryScoreResult result = null;

            Map<String, String> map = new HashMap<String, String>();
            map.put("cid", clientId);
            map.put("zygwid", mUserInfo.userid);

            // Any exception leaves result null, which onPostExecute reports as a network error
            // toast.
            try {
                result = HttpApi.getBeanByPullXml("364.aspx", map, QueryScoreResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(QueryScoreResult result) {
            // Dismisses only while the activity is still alive, because dismissing over a
            // finishing activity's window can throw.
            if (dialog != null && dialog.isShowing() && mContext != null
                    && !((Activity) mContext).isFinishing()) {
                dialog.dismiss();
            }

            if (result != null) {
                // result.result must be non-null here; any code other than 18101 shows a failure
                // toast.
                if (result.result.equals("18101")) {
                    // Keeps the static customer count in MyCustomersActivity in step with the
                    // removal.
                    MyCustomersActivity.customerCount--;
                    mCustomerList.remove(position);
                    // Closes the swiped-open row before the redraw so no side panel stays open on
                    // the row that moves into this slot.
                    listView.scrollBack();

                    notifyDataSetChanged();

                    // Once the last customer is gone, the list is hidden and the empty-state text
                    // is shown in its place.
                    if (mCustomerList.size() == 0) {
                        listView.setVisibility(View.GONE);
                        tv_noCustomer.setVisibility(View.VISIBLE);
                        tv_noCustomer.setText("客户都走了，快去添加吧~");
                    }

                    // The local cache row is removed only after the server accepted, matched on
                    // customer id, phone and current user id with quotes escaped.
                    db.delete(Customer.class, "customerID='" + escapeSqlValue(clientId) + "' and phone='" + escapeSqlValue(mobile) + "' and userid" + "='" + escapeSqlValue(mUserInfo.userid) + "'");
                } else {
                    Utils.toast(mContext, "删除失败");
                }
            } else {
                Utils.toast(mContext, "网络错误");
            }
            super.onPostExecute(result);
        }
    }


    //放弃
    class GiveUpCustomerAsy extends AsyncTask<String, Void, GiveUpCustomerInfo> {
        private Dialog dialog;
        private View view;
        private MyCustomerInfo info;
        Map<String, String> map;

        public GiveUpCustomerAsy(View view, MyCustomerInfo info, Map<String, String> map) {
            this.info = info;
            this.map = map;
            this.view = view;
        }

        @Override
        protected void onPreExecute() {
            dialog = Utils.showProcessDialog(mContext, "放弃进行中...");
            super.onPreExecute();
        }


        @Override
        protected GiveUpCustomerInfo doInBackground(String... params) {
            GiveUpCustomerInfo result = null;
            try {
                // Exceptions are swallowed and return null, which shows the network error toast.
                result = HttpApi.getBeanByPullXml("435.aspx", map, GiveUpCustomerInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(GiveUpCustomerInfo result) {
            if (dialog != null && dialog.isShowing() && mContext != null
                    && !((Activity) mContext).isFinishing()) {
                dialog.dismiss();
            }
            if (result != null) {

                // Code 200 marks the entry pending and redraws; 301 asks for confirmation first;
                // 300 goes straight to the reason wheel if the activity is alive; anything else
                // shows the server's message.
                if (result.result.equals("200")) {
                    info.iscangiveup = "0";
                    notifyDataSetChanged();
                } else if (result.result.equals("301")) {
                    giveUpDialog(view, info);
                } else if (result.result.equals("300")) {
                    if (!((Activity) mContext).isFinishing()) {
                        showDialog1(view, info);
                    }
                } else {
                    Utils.toast(mContext, result.message);
                }
            } else {
                Utils.toast(mContext, "网络异常");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Confirmation step before the reason wheel: the positive button closes this dialog and opens
     * showDialog1 for the same row and entry, while the negative button only closes it.
     */
    private void giveUpDialog(final View view, final MyCustomerInfo info) {
        final SolvivoDialog.Builder dialog = new SolvivoDialog.Builder(mContext);
        dialog.setMessage("该客户已认购，放弃将导致客户无法领取红包/补贴，请确定是否放弃？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                showDialog1(view, info);
            }
        });

        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

}
