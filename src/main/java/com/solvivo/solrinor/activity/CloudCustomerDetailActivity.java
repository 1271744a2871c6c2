/*
 * Shows one customer order: it loads the record from the server, fills the screen, and routes taps
 * to calling, messaging, chat, editing and follow-up screens. Each onResume calls requestData,
 * which replaces any running GetDetailAsy. That task parses the reply into the shared lists
 * genjinList, finishedList, unfinishedList and genjinTagList, plus dfylinfo, and then calls
 * setData to bind the views and both adapters. In the channel e-commerce mode, when the order has
 * a mallid, a second task, GetJinrongAsy, reads the info that setData stored and may reveal the
 * loan panel. onCreate has to run initData, initView and registerListener in that order, because
 * each step uses what the one before it built.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.app.activity.adapter.CustomerGenJinAdapter;
import com.solvivo.app.activity.adapter.CustomerTixingAdapter;
import com.solvivo.app.db.DB;
import com.solvivo.app.entity.CloudGenjinInfo;
import com.solvivo.app.entity.DaibanCustomerInfo;
import com.solvivo.app.entity.Dfylinfo;
import com.solvivo.app.entity.ExitResult;
import com.solvivo.app.entity.GenjintagInfo;
import com.solvivo.app.entity.ListBeanResult;
import com.solvivo.app.entity.ListGenjintagInfo;
import com.solvivo.app.entity.MyCustomerInfo;
import com.solvivo.app.entity.QueryResult;
import com.solvivo.app.entity.RemindInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Util;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.UtilsVar;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.chat.ChatActivity;
import com.solvivo.solrinor.chatManager.tools.ChatDbManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云           客户——订单详情页面
 */
public class CloudCustomerDetailActivity extends BaseActivity {
    /**
     * Error panel. It is shown when a load fails or the server rejects it, and tapping it calls
     * requestData again to retry.
     */
    private LinearLayout ll_error = null;
    /**
     * Holds the detail load that is currently running. requestData cancels it before starting a
     * new one, and GetDetailAsy.onCancelled compares itself to this field so that a cancelled task
     * cannot close the dialog of its replacement.
     */
    private GetDetailAsy dataAsy = null;
    private ScrollView sv_body = null;
    /**
     * Loan panel. Every detail result hides it, and only GetJinrongAsy shows it again, when Status
     * is "2" or "3".
     */
    private RelativeLayout rl_jinrong;
    private ListView listview_genjin = null;
    /**
     * Follow-up list adapter. It can play voice audio, so stopVoice is called in onStop and when
     * the user switches to the reminder tab.
     */
    private CustomerGenJinAdapter adapter = null;
    private ExpandableListView exlistview_tixing = null;
    private CustomerTixingAdapter exadapter = null;
    /**
     * Reminder group titles, always two of them: the finished group first, then the unfinished
     * one. Each title includes its count, and the same string is used as the key into childMap, so
     * setData clears and rebuilds both together.
     */
    private List<String> grouplist = new ArrayList<String>();
    private Map<String, List<RemindInfo>> childMap =new HashMap<String, List<RemindInfo>>(); ;
    private TextView tv_customer_name, tv_customer_sex, tv_customer_status_icon, tv_customer_phone, tv_huxing_msg,
            tv_genjin_msg, tv_tixing_msg;
    private LinearLayout ll_phone, ll_message, ll_no_genjin, ll_customer_input, ll_customer_genjin, ll_customer_delete,
            ll_agent_chat, ll_agent_phone, ll_free_message;
    private LinearLayout ll_cloud_customer_agent = null, ll_bottom = null;
    private TextView tv_cloud_agent_name, tv_cloud_agent_company;
    /**
     * Order identifiers read from the launch Intent. They are sent with the detail request and
     * forwarded unchanged to the edit screen.
     */
    private String contactid, mainid, mallid;
    private Button btn_jinrong, btn_genjin, btn_tixing;
    private RelativeLayout rl_apartment_detail = null; // 编辑按钮、楼盘详情
    private TextView tv_jinrong_yuexi, tv_jinrong_tip;
    private View pop_view;
    private TextView tv_cloud_customer_orgin;
    private View view_orgin_line, view_orgin_line1, view_free_msg_line;
    private LayoutInflater mInflater;
    /**
     * The last customer record that was loaded. It stays null until the first successful load, so
     * the click handlers guard on it or run only from panels that appear after a load.
     */
    private MyCustomerInfo info = null;
    private FrameLayout fl_recommend_pop_bg;
    private int currentTag = 0;// 0:显示跟进列表；1显示提醒列表
    /**
     * Number of reminders in both groups together, recomputed from scratch in each setData call.
     */
    private int tixing_count = 0;
    private Display display = null;
    private int count = 0;
    private DB db = null;
    /**
     * These lists are refilled in place on every load rather than replaced. finishedList and
     * unfinishedList are stored by reference in childMap, so the reminder adapter reads these same
     * objects.
     */
    private List<CloudGenjinInfo> genjinList = new ArrayList<CloudGenjinInfo>();
    private List<RemindInfo> unfinishedList = new ArrayList<RemindInfo>();
    private List<RemindInfo> finishedList = new ArrayList<RemindInfo>();
    private List<GenjintagInfo> genjinTagList = new ArrayList<GenjintagInfo>();
    /**
     * First element of the dfyl_info section, reset to null on every load. It is passed to the
     * add-follow-up screen only when present.
     */
    private Dfylinfo dfylinfo = null;
    /**
     * Loading dialog created in GetDetailAsy.onPreExecute. Every outcome branch of onPostExecute
     * dismisses it, and so do requestData and onDestroy.
     */
    private Dialog progressdialog;
    /**
     * These two labels also act as state: onClick compares the loan button's current text with
     * daikuan_str to choose which loan page to open.
     */
    private String daikuan_str = "查看贷款进度", shenqing_str = "申请贷款";

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		 if (!mApp.isLogined()) {
		 Intent intent1 = new Intent(mContext, LoginActivity.class);
		 intent1.putExtra("date", "2");
		 if(mApp.getUserInfo()!=null)
				intent1.putExtra("username", mApp.getUserInfo().username);
		 startActivity(intent1);
		 this.finish();
		 }
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.cloud_customer_detail, 1);
        setTitle("返回", "订单详情", "");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        db = mApp.getDb();
        initData();
        initView();
        registerListener();
        Analytics.showPageView("新房帮app-2.6.1-客户管理-我的订单-订单详情");
    }

    /**
     * 异步请求详细数据
     */
    private void requestData() {
        // Cancelling the old task means AsyncTask calls its onCancelled instead of onPostExecute.
        // As a result, only the newest request ever writes to the shared lists and views.
        if (dataAsy != null) {
            dataAsy.cancel(true);
            dataAsy = null;
        }
        // The field is overwritten by the new task's onPreExecute, so a dialog still showing would
        // otherwise lose its only reference and stay on screen.
        if (progressdialog != null && progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
        dataAsy = new GetDetailAsy();
        // The endpoint name travels as params[0]; doInBackground returns null if it is missing.
        dataAsy.execute("243.aspx");
    }

    /**
     * 初始化获取传入参数
     */
    private void initData() {
        // contactid may be absent in the channel e-commerce mode, as long as mainid is present.
        contactid = getIntent().getStringExtra("contactid");// 联系人id
        mallid = getIntent().getStringExtra("mallid");
        mainid = getIntent().getStringExtra("mainid");
        // In channel e-commerce mode, either mainid or contactid is enough: mainid "m1" with no
        // contactid passes. In the other mode, contactid alone is required, and a missing one
        // toasts an error and finishes the screen.
        if (mApp.isQudaoDianShang()) {
            if (StringUtils.isNullOrEmpty(mainid) && StringUtils.isNullOrEmpty(contactid)) {
                toast("数据请求失败，请重试！");
                finish();
                return;
            }
        } else {
            if (StringUtils.isNullOrEmpty(contactid)) {
                toast("数据请求失败，请重试！");
                finish();
                return;
            }
        }

        // The default display is kept as the second fallback for screen width in setData.
        WindowManager m = this.getWindowManager();
        display = m.getDefaultDisplay(); // 为获取屏幕宽、高
    }

    /**
     * 给控件设置数据
     */
    private void setData(MyCustomerInfo info1) {
        // The argument is stored even when it is null; in that case no view is touched, and the
        // click handlers that check info do nothing.
        info = info1;
        if (info != null) {
            // 渠道电商客户才能发送短信
            if (mApp.isQudaoDianShang()) {
                ll_free_message.setVisibility(View.VISIBLE);
                view_free_msg_line.setVisibility(View.VISIBLE);
            } else {
                ll_free_message.setVisibility(View.GONE);
                view_free_msg_line.setVisibility(View.GONE);
            }
            // 跟进
            adapter.setQQDS(mApp.isQudaoDianShang());
            adapter.setCustomerInfo(info);// 必须在update方法之前

            // 客户来源
            if (StringUtils.isNullOrEmpty(info.orgin)) {
                tv_cloud_customer_orgin.setVisibility(View.GONE);
                view_orgin_line.setVisibility(View.GONE);
                view_orgin_line1.setVisibility(View.GONE);
            } else {
                view_orgin_line.setVisibility(View.VISIBLE);
                view_orgin_line1.setVisibility(View.VISIBLE);
                tv_cloud_customer_orgin.setVisibility(View.VISIBLE);
                tv_cloud_customer_orgin.setText("来源-" + info.orgin);
            }
            // 联动客户显示对应经纪人信息
            if ("liandong".equals(info.contact_type)) {
                // Only the "liandong" contact type shows the agent panel, using "暂无" for an empty
                // agent name or company. Every other type, including ptds and qdds, hides it.
                ll_cloud_customer_agent.setVisibility(View.VISIBLE);
                if (StringUtils.isNullOrEmpty(info.agent_realname)) {
                    tv_cloud_agent_name.setText("暂无");
                } else {
                    tv_cloud_agent_name.setText(info.agent_realname);

                }
                if (StringUtils.isNullOrEmpty(info.agent_company)) {
                    tv_cloud_agent_company.setText("暂无");
                } else {
                    tv_cloud_agent_company.setText(info.agent_company);
                }
            } else if ("ptds".equals(info.contact_type) || "qdds".equals(info.contact_type)) {
                ll_cloud_customer_agent.setVisibility(View.GONE);
            } else {
                ll_cloud_customer_agent.setVisibility(View.GONE);
            }

            // 客户状态
            if (StringUtils.isNullOrEmpty(info.salestatus)) {
                tv_customer_status_icon.setText("");
                tv_customer_status_icon.setVisibility(View.GONE);
            } else {
                tv_customer_status_icon.setVisibility(View.VISIBLE);
                // A status of "成交" is displayed as "签约"; any other non-empty status is shown as it
                // is.
                tv_customer_status_icon.setText("成交".equals(info.salestatus) ? "签约" : info.salestatus);
            }
            // 客户性别
            if (info.gender != null && "1".equals(info.gender.trim())) {
                // The gender code is trimmed before matching: "1" gives 先生, "0" gives 女士, and null
                // or any other value leaves the text empty.
                tv_customer_sex.setText("先生");
            } else if (info.gender != null && "0".equals(info.gender.trim())) {
                tv_customer_sex.setText("女士");
            } else {
                tv_customer_sex.setText("");
            }
            // 客户名字
            if (StringUtils.isNullOrEmpty(info.realname)) {
                tv_customer_name.setText("暂无");
            } else {
                tv_customer_name.setText(info.realname);
            }

            // The screen width falls back in three steps: UtilsVar.screenWidth, then the display
            // metrics, then 640 if both give 0.
            int width = UtilsVar.screenWidth;
            if (width == 0) {
                DisplayMetrics metric = new DisplayMetrics();
                display.getMetrics(metric);
                width = metric.widthPixels; // 屏幕宽度（像素）
            }
            UtilsLog.e("bai", "width  =" + width);
            if (width == 0) {
                width = 640;
            }
            // measure(0, 0) passes an unspecified size, so each text reports its natural width.
            // For example, width 1080 minus status 120, sex 90 and a 165 px allowance leaves 705;
            // a name measuring 800 then gets a width cap.
            tv_customer_status_icon.measure(0, 0);
            width = width - tv_customer_status_icon.getMeasuredWidth();
            tv_customer_sex.measure(0, 0);
            width = width - tv_customer_sex.getMeasuredWidth() - Util.dip2px(this, 55);
            tv_customer_name.measure(0, 0);
            if (width - tv_customer_name.getMeasuredWidth() <= 0) {
                int i = 0;
                // The cap is based on UtilsVar.screenWidth alone, not the fallback width above.
                // When that value is 0, the cap is a flat 640.
                if (UtilsVar.screenWidth == 0) {
                    i = 640;
                } else {
                    i = UtilsVar.screenWidth - tv_customer_sex.getMeasuredWidth()
                            - tv_customer_status_icon.getMeasuredWidth() - Util.dip2px(this, 55);
                }
                tv_customer_name.setMaxWidth(i);
            }

            // 客户电话
            if (StringUtils.isNullOrEmpty(info.mobile)) {
                tv_customer_phone.setText("暂无");
            } else {
                tv_customer_phone.setText(info.mobile);
            }
            // 客户户型信息
            StringBuffer msg = new StringBuffer();
            if (!StringUtils.isNullOrEmpty(info.require_projname)) {
                msg.append(info.require_projname);
            }
            if (!StringUtils.isNullOrEmpty(info.require_huxing)) {
                msg.append("|").append(info.require_huxing);
            }
            String temp = null;
            Float price_min = 0f, price_max = 0f;
            try {
                // Float.valueOf throws on null or non-numeric text; the catch then leaves the
                // price at 0, which the checks below treat as not given.
                price_min = Float.valueOf(info.require_price_min);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                price_max = Float.valueOf(info.require_price_max);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The original strings, not the parsed floats, are printed. With min "0" and max
            // "300", only the max is non-zero, so the text is "300万以下/套".
            if (price_min != 0 && price_max != 0) {
                temp = info.require_price_min + "-" + info.require_price_max + "万/套";
            } else if (price_min != 0) {
                temp = info.require_price_min + "万以上/套";
            } else if (price_max != 0) {
                temp = info.require_price_max + "万以下/套";
            }
            if (!StringUtils.isNullOrEmpty(temp)) {
                msg.append("|总价:").append(temp);
            }
            if (!StringUtils.isNullOrEmpty(info.fangyuaninfo)) {
                msg.append("|").append(info.fangyuaninfo);
            }
            tv_huxing_msg.setText(msg.toString());
            // 跟进次数
            tv_genjin_msg.setText("跟进记录（" + info.trail_count + "） ");
            // The selected tab survives reloads. The follow-up list is fed new data unless it is
            // the visible tab and trail_count is empty or "0".
            if (currentTag == 0) {
                exlistview_tixing.setVisibility(View.GONE);
                if (StringUtils.isNullOrEmpty(info.trail_count) || "0".equals(info.trail_count)) {
                    ll_no_genjin.setVisibility(View.VISIBLE);
                    listview_genjin.setVisibility(View.GONE);
                } else {
                    ll_no_genjin.setVisibility(View.GONE);
                    listview_genjin.setVisibility(View.VISIBLE);
                    adapter.update(genjinList);
                }
            } else {
                ll_no_genjin.setVisibility(View.GONE);
                listview_genjin.setVisibility(View.GONE);
                exlistview_tixing.setVisibility(View.VISIBLE);
                adapter.update(genjinList);
            }
            // 提醒分组：已完成、未完成
            grouplist.clear();
            // Titles contain counts, so the map must be cleared; otherwise a key such as
            // "已完成（共2位）" from an earlier load would remain beside the new one.
            childMap.clear();
            tixing_count = 0;

            // An empty or missing group still gets a title with 0 and a fresh empty list. For
            // example, 2 finished and 0 unfinished give "已完成（共2位）", "未完成（共0位）" and a count of 2.
            if (finishedList != null && finishedList.size() != 0) {
                grouplist.add("已完成（共" + finishedList.size() + "位）");
                childMap.put("已完成（共" + finishedList.size() + "位）", finishedList);
                tixing_count = finishedList.size();
            } else {
                grouplist.add("已完成（共0位）");
                childMap.put("已完成（共0位）", new ArrayList<RemindInfo>());
            }

            if (unfinishedList != null && unfinishedList.size() != 0) {
                grouplist.add("未完成（共" + unfinishedList.size() + "位）");
                childMap.put("未完成（共" + unfinishedList.size() + "位）", unfinishedList);
                tixing_count = tixing_count + unfinishedList.size();
            } else {
                grouplist.add("未完成（共0位）");
                childMap.put("未完成（共0位）", new ArrayList<RemindInfo>());
            }

            tv_tixing_msg.setText("提醒（" + tixing_count + "）");
            // The adapter receives the same grouplist and childMap instances it was created with,
            // now refilled.
            exadapter.updateData(grouplist, childMap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestData();
        // When the screen was opened from a chat notification carrying user_key, the chat database
        // state for that key and purpose is updated on every resume.
        String user_key = this.getIntent().getStringExtra("user_key");
        String purpose = this.getIntent().getStringExtra("purpose");

        if (!StringUtils.isNullOrEmpty(user_key)) {
            ChatDbManager chatManager = new ChatDbManager(this);
            chatManager.updateState_Secretary(user_key, purpose);
        }
    }

    /**
     * 注册监听
     */
    private void registerListener() {
        // Every listener is this activity, so all taps go to onClick. The three entries from
        // pop_view have no case there and reach only super.onClick.
        ll_message.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_error.setOnClickListener(this);
        ll_customer_input.setOnClickListener(this);
        ll_customer_genjin.setOnClickListener(this);
        ll_customer_delete.setOnClickListener(this);
        ll_agent_chat.setOnClickListener(this);
        ll_agent_phone.setOnClickListener(this);
        rl_apartment_detail.setOnClickListener(this);
        btn_jinrong.setOnClickListener(this);
        ll_free_message.setOnClickListener(this);
        btn_genjin.setOnClickListener(this);
        btn_tixing.setOnClickListener(this);
        tv_genjin_msg.setOnClickListener(this);
        tv_tixing_msg.setOnClickListener(this);

    }

    /**
     * 初始化view视图
     */
    private void initView() {
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        tv_customer_sex = (TextView) findViewById(R.id.tv_customer_sex);
        tv_customer_status_icon = (TextView) findViewById(R.id.tv_customer_status_icon);
        tv_customer_phone = (TextView) findViewById(R.id.tv_customer_phone);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_message = (LinearLayout) findViewById(R.id.ll_message);
        ll_no_genjin = (LinearLayout) findViewById(R.id.ll_no_genjin);

        ll_error = (LinearLayout) findViewById(R.id.ll_error);
        sv_body = (ScrollView) findViewById(R.id.sv_body);

        mInflater = LayoutInflater.from(this);
        // Inflated with no parent, so its three rows are looked up in pop_view and are not part of
        // the activity layout.
        pop_view = mInflater.inflate(R.layout.cloud_detial_more, null);
        ll_customer_input = (LinearLayout) pop_view.findViewById(R.id.ll_customer_input);
        ll_customer_genjin = (LinearLayout) pop_view.findViewById(R.id.ll_customer_genjin);
        ll_customer_delete = (LinearLayout) pop_view.findViewById(R.id.ll_customer_delete);

        ll_cloud_customer_agent = (LinearLayout) findViewById(R.id.ll_cloud_customer_agent);
        ll_agent_chat = (LinearLayout) findViewById(R.id.ll_agent_chat);
        ll_agent_phone = (LinearLayout) findViewById(R.id.ll_agent_phone);

        tv_cloud_agent_name = (TextView) findViewById(R.id.tv_cloud_agent_name);
        tv_cloud_agent_company = (TextView) findViewById(R.id.tv_cloud_agent_company);
        rl_apartment_detail = (RelativeLayout) findViewById(R.id.rl_apartment_detail);

        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        btn_genjin = (Button) findViewById(R.id.btn_genjin);
        btn_tixing = (Button) findViewById(R.id.btn_tixing);
        tv_huxing_msg = (TextView) findViewById(R.id.tv_huxing_msg);
        tv_genjin_msg = (TextView) findViewById(R.id.tv_genjin_msg);
        tv_tixing_msg = (TextView) findViewById(R.id.tv_tixing_msg);
        // Shows "提醒（0）" before the first load finishes.
        tv_tixing_msg.setText("提醒（" + tixing_count + "）");
        // Body, bottom bar, error panel and agent panel all start hidden until the first
        // GetDetailAsy result decides which to show.
        sv_body.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.GONE);
        ll_error.setVisibility(View.GONE);
        ll_cloud_customer_agent.setVisibility(View.GONE);

        listview_genjin = (ListView) findViewById(R.id.listview_genjin);
        adapter = new CustomerGenJinAdapter(this);
        // The adapter is given an empty list so it has data before the list view is attached and
        // before any load.
        adapter.update(new ArrayList<CloudGenjinInfo>());
        listview_genjin.setAdapter(adapter);
        exlistview_tixing = (ExpandableListView) findViewById(R.id.exlistview_tixing);
        exadapter = new CustomerTixingAdapter(this);
        // The reminder adapter is created with the shared group list and map, which setData later
        // refills in place.
        exadapter.updateData(grouplist, childMap);
        exlistview_tixing.setAdapter(exadapter);

        tv_cloud_customer_orgin = (TextView) findViewById(R.id.tv_cloud_customer_orgin);
        view_orgin_line = findViewById(R.id.view_orgin_line);
        view_orgin_line1 = findViewById(R.id.view_orgin_line1);

        rl_jinrong = (RelativeLayout) findViewById(R.id.rl_jinrong);
        btn_jinrong = (Button) findViewById(R.id.btn_jinrong);
        tv_jinrong_yuexi = (TextView) findViewById(R.id.tv_jinrong_yuexi);
        tv_jinrong_tip = (TextView) findViewById(R.id.tv_jinrong_tip);
        // Hidden until GetJinrongAsy returns a Status of "2" or "3".
        rl_jinrong.setVisibility(View.GONE);

        ll_free_message = (LinearLayout) findViewById(R.id.ll_free_message);
        view_free_msg_line = findViewById(R.id.view_free_msg_line);
        // Shown by setData only in channel e-commerce mode.
        ll_free_message.setVisibility(View.GONE);
        view_free_msg_line.setVisibility(View.GONE);
    }

    /**
     * 计算提醒ExpandableListView 总高度
     */
    private void caluteExListview() {
        ExpandableListAdapter listAdapter = exlistview_tixing.getExpandableListAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                View listItem = listAdapter.getGroupView(i, true, null, exlistview_tixing);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View child = listAdapter.getChildView(i, j, false, null, exlistview_tixing);
                    child.measure(0, 0);
                    totalHeight += child.getMeasuredHeight();
                }
                totalHeight = totalHeight + exlistview_tixing.getDividerHeight() * (listAdapter.getChildrenCount(i));
            }

            ViewGroup.LayoutParams params = exlistview_tixing.getLayoutParams();
            params.height = totalHeight + exlistview_tixing.getDividerHeight() * (listAdapter.getGroupCount() - 1);
            exlistview_tixing.setLayoutParams(params);
        }
    }

    /**
     * 计算跟进记录ListView 总高度
     */
    private void caluteListview() {
        ListAdapter listAdapter = listview_genjin.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listview_genjin);
                if (listItem != null) {
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                }
            }

            ViewGroup.LayoutParams params = listview_genjin.getLayoutParams();
            params.height = totalHeight + listview_genjin.getDividerHeight() * (listAdapter.getCount() - 1);
            listview_genjin.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        // The return statements for a missing customer or phone number exit before super.onClick;
        // every other case reaches it after the switch.
        switch (v.getId()) {
            case R.id.ll_error:// 加载失败
                requestData();
                break;
            case R.id.ll_message:// 短信
                Analytics.trackEvent("新房帮app-2.6.1-客户管理-订单详情", "点击", "短信");
                // Before the first successful load info is null, so a tap on SMS is ignored.
                if (info != null) {
                    if (StringUtils.isNullOrEmpty(info.mobile)) {
                        toast("该客户没有电话");
                        return;
                    } else {
                        // ACTION_SENDTO with an smsto URI opens a messaging app addressed to the
                        // customer, with an empty body.
                        Uri uri = Uri.parse("smsto:" + info.mobile);
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        it.putExtra("sms_body", "");
                        startActivityForAnima(it);
                    }
                } else {
                    return;
                }
                break;
            case R.id.rl_apartment_detail:// 楼盘详情
                Analytics.trackEvent("新房帮app-2.6.1-客户管理-订单详情", "点击", "修改详情");
                // The edit screen uses request code 100; onActivityResult closes this screen when
                // it answers with result code 100.
                Intent intent0 = new Intent(this, CloudCustomerInputActivity.class);// 修改界面
                intent0.putExtra("contactid", contactid);
                intent0.putExtra("mainid", mainid);
                intent0.putExtra("mallid", mallid);
                startActivityForResultAndAnima(intent0, 100);
                break;
            case R.id.ll_free_message: {
                // 发送短信
                Intent intent = new Intent(this, CloudCustomerSendMsgActivity.class);
                // Passes the current record, which is still null if the load has not finished.
                intent.putExtra("info", info);
                startActivityForAnima(intent);
            }
            break;
            case R.id.ll_phone:
                Analytics.trackEvent("新房帮app-2.6.1-客户管理-订单详情", "点击", "电话");
                if (info != null) {
                    if (StringUtils.isNullOrEmpty(info.mobile)) {
                        toast("该客户没有电话");
                        return;
                    } else {
                        // 判断如果是店商用户
                        if (mApp.getUserInfo() != null
                                && !StringUtils.isNullOrEmpty(mApp.getUserInfo().guwen_channel)
                                && "dianshang".equals(mApp.getUserInfo().guwen_channel)) {
                            // 通知服务器拨打了客户电话
                            new ToPhoneAsy().execute("268.aspx");
                        }

                        // ACTION_DIAL only pre-fills the number in the dialer; the user still
                        // places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.mobile));
                        startActivityForAnima(intent);
                    }
                } else {
                    return;
                }
                break;

            case R.id.ll_agent_chat:
                // This panel is visible only for liandong customers after a load, so info has been
                // set by the time it can be tapped.
                Intent intentChat = new Intent();
                intentChat.putExtra("realname", info.agent_realname);
                intentChat.putExtra("username", info.agent_username);
                intentChat.putExtra("isagent", "1");
                intentChat.setClass(mContext, ChatActivity.class);
                startActivityForAnima(intentChat);
                break;
            case R.id.ll_agent_phone:
                // A null agent mobile becomes an empty string, which then triggers the "no phone"
                // toast.
                String phoneNum = info.agent_mobile == null ? "" : info.agent_mobile;
                if (StringUtils.isNullOrEmpty(phoneNum)) {
                    toast("该经纪人没有电话");
                    return;
                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                    startActivityForAnima(intent);
                }
                break;
            case R.id.btn_jinrong:
                // The button text, set by GetJinrongAsy, selects the flag: 1 when it reads the
                // progress label, and 0 for the apply label.
                String jinrong = btn_jinrong.getText().toString();
                Intent intent2 = new Intent(CloudCustomerDetailActivity.this, CloudJinrongWebViewActivity.class);
                intent2.putExtra("info", info);
                if (daikuan_str.equals(jinrong)) {
                    intent2.putExtra("flag", 1);
                } else {
                    intent2.putExtra("flag", 0);
                }
                startActivityForAnima(intent2);
                break;
            case R.id.tv_genjin_msg:
                // Acts only when the reminder tab is selected. It hides all three views, then
                // shows the empty placeholder or the list depending on trail_count; the list keeps
                // the data setData last gave it.
                if (currentTag != 0) {
                    Analytics.trackEvent("新房帮app-2.6.1-客户管理-订单详情", "点击", "跟进记录");
                    tv_genjin_msg.setBackgroundResource(R.drawable.bg_genjin_titile_sel);
                    tv_tixing_msg.setBackgroundResource(R.drawable.bg_genjin_title);
                    exlistview_tixing.setVisibility(View.GONE);
                    ll_no_genjin.setVisibility(View.GONE);
                    listview_genjin.setVisibility(View.GONE);
                    if (StringUtils.isNullOrEmpty(info.trail_count) || "0".equals(info.trail_count)) {
                        ll_no_genjin.setVisibility(View.VISIBLE);
                    } else {
                        listview_genjin.setVisibility(View.VISIBLE);
                    }
                    currentTag = 0;
                }
                break;
            case R.id.tv_tixing_msg:
                if (currentTag != 1) {
                    Analytics.trackEvent("新房帮app-2.6.1-客户管理-订单详情", "点击", "提醒");
                    // Stops any follow-up audio before the follow-up list is hidden.
                    adapter.stopVoice();
                    tv_genjin_msg.setBackgroundResource(R.drawable.bg_genjin_title);
                    tv_tixing_msg.setBackgroundResource(R.drawable.bg_genjin_titile_sel);
                    ll_no_genjin.setVisibility(View.GONE);
                    listview_genjin.setVisibility(View.GONE);
                    exlistview_tixing.setVisibility(View.VISIBLE);
                    currentTag = 1;
                }
                break;
            case R.id.btn_genjin:
                Analytics.trackEvent("新房帮app-2.6.1-客户管理-订单详情", "点击", "添加跟进");
                // The tag list is wrapped in ListGenjintagInfo and attached only when it is
                // non-empty, and dfylinfo is attached only when it was present in the last load.
                Intent intent3 = new Intent(this, CloudCustomerGenJinActivity.class);
                if (dfylinfo != null) {
                    intent3.putExtra("dfylinfo", dfylinfo);
                }
                if (genjinTagList != null && genjinTagList.size() > 0) {
                    ListGenjintagInfo list = new ListGenjintagInfo();
                    list.taglist = genjinTagList;
                    intent3.putExtra("taglist", list);
                }
                intent3.putExtra("info", info);
                startActivityForAnima(intent3);
                break;
            case R.id.btn_tixing:
                // The reminder screen gets the current record; the new reminder shows up here on
                // the reload that onResume triggers.
                Intent intent4 = new Intent(this, CloudCustomerTixingActivity.class);
                intent4.putExtra("info", info);
                startActivityForAnima(intent4);
                break;
        }
        super.onClick(v);
    }

    private int statusbarHeight;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusbarHeight = frame.top;
        if (statusbarHeight == 0) {
            statusbarHeight = 48;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops voice playback whenever the screen leaves the foreground.
        adapter.stopVoice();
    }

    private ArrayList<GenjintagInfo> sortList(List<GenjintagInfo> templist) {
        Object[] temparray = templist.toArray(new GenjintagInfo[] {});
        int size = temparray.length;
        for (int i = 0; i < size; i++) {
            GenjintagInfo oi = (GenjintagInfo) temparray[i];
            for (int j = i + 1; j < size; j++) {
                GenjintagInfo oj = (GenjintagInfo) temparray[j];
                if (StringUtils.isNullOrEmpty(oi.st_key)) {
                    oi.st_key = "0";
                }
                if (StringUtils.isNullOrEmpty(oj.st_key)) {
                    oj.st_key = "0";
                }

                if (oi.st_key.compareTo(oj.st_key) == 1) {
                    oi = oj;
                }
            }
        }
        ArrayList<GenjintagInfo> list = new ArrayList<GenjintagInfo>();
        for (Object object : temparray) {
            list.add((GenjintagInfo) object);
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the loading dialog if a load is still running when the activity is destroyed.
        if (progressdialog != null && progressdialog.isShowing()) {
            progressdialog.dismiss();
            progressdialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 with result 100 from the edit screen closes this screen. Any other
        // result continues, and the following onResume reloads the record.
        if (requestCode == 100 && resultCode == 100) {
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the order detail. onPreExecute shows the dialog, doInBackground parses the reply
     * into a ListBeanResult, and onPostExecute either shows the error panel or fills the shared
     * lists and calls setData.
     */
    class GetDetailAsy extends AsyncTask<String, Void, ListBeanResult> {
        /**
         * Set by onCancelled. doInBackground checks it once before the request starts.
         */
        private boolean isCancel;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // requestData has already pointed dataAsy at the new task by the time this runs on the
            // main thread. The check therefore stops a replaced task from dismissing its
            // successor's dialog.
            if (dataAsy == GetDetailAsy.this && progressdialog != null && progressdialog.isShowing()) {
                progressdialog.dismiss();
            }
            cancel(true);
            isCancel = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stores the new dialog in the shared field, which the other dismissal paths read.
            progressdialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
            progressdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }

        @Override
        protected ListBeanResult doInBackground(String... params) {
            ListBeanResult result = null;
            if (params != null && params[0] != null && !isCancel) {
                try {
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    // mainid is added only in channel e-commerce mode, matching the rule in
                    // initData.
                    paramsMap.put("userid", mApp.getUserInfo().userid);
                    paramsMap.put("contactid", contactid);
                    if (mApp.isQudaoDianShang()) {
                        paramsMap.put("mainid", mainid);
                    }

                    // Root names and prototype objects are paired by position. onPostExecute reads
                    // the parsed map under these names and casts each value to a list of the
                    // matching type; both reminder groups use RemindInfo.
                    String roots[] = {
                            "trail_one", "unfinished", "finished", "dfyl_info", "st_one"
                    };
                    Object objs[] = new Object[] {
                            new CloudGenjinInfo(), new RemindInfo(), new RemindInfo(), new Dfylinfo(),
                            new GenjintagInfo()
                    };
                    // Any exception is printed and leaves the result null, which onPostExecute
                    // shows as the network error.
                    result = HttpApi.getCustomerPullXml(params[0], paramsMap, roots, objs);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(ListBeanResult result) {
            super.onPostExecute(result);

            // Hides any loan panel from an earlier load; GetJinrongAsy may show it again for this
            // order.
            rl_jinrong.setVisibility(View.GONE);

            if (result != null) {
                ll_error.setVisibility(View.GONE);
                MyCustomerInfo myCusomter = result.getMyCusomter();
                // "13500" is the only result accepted as success. A missing customer shows the
                // network toast, and a customer with another code shows the server's message.
                if (myCusomter == null || !"13500".equals(myCusomter.result)) {
                    if (progressdialog != null && progressdialog.isShowing()) {
                        progressdialog.dismiss();
                    }
                    ll_error.setVisibility(View.VISIBLE);
                    ll_bottom.setVisibility(View.GONE);
                    sv_body.setVisibility(View.GONE);
                    if (myCusomter != null) {
                        Utils.toast(mContext, myCusomter.message, true);
                    } else {
                        Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
                    }
                } else {
                    sv_body.setVisibility(View.VISIBLE);
                    ll_bottom.setVisibility(View.VISIBLE);
                    HashMap<String, Object> map = result.getMap();
                    if (map != null) {
                        Object genjin_object = map.get("trail_one");
                        // Each list is cleared before it is filled, so a section missing from the
                        // reply leaves that list empty instead of stale.
                        genjinList.clear();
                        if (genjin_object != null) {
                            genjinList.addAll((ArrayList<CloudGenjinInfo>) genjin_object);
                        }

                        // 已完成
                        Object finished_object = map.get("finished");
                        finishedList.clear();
                        if (finished_object != null) {
                            finishedList.addAll((ArrayList<RemindInfo>) finished_object);
                        }
                        // 未完成
                        Object unfinished_object = map.get("unfinished");
                        unfinishedList.clear();
                        if (unfinished_object != null) {
                            unfinishedList.addAll((ArrayList<RemindInfo>) unfinished_object);
                        }
                        // 贷款信息
                        Object object = map.get("dfyl_info");
                        // Only the first loan entry is kept; an empty or missing section leaves
                        // the field null.
                        dfylinfo = null;
                        if (object != null) {
                            List<Dfylinfo> dfList = (ArrayList<Dfylinfo>) object;
                            if (dfList != null && dfList.size() > 0) {
                                dfylinfo = dfList.get(0);
                            }
                        }
                        // 标签列表
                        Object object1 = map.get("st_one");
                        genjinTagList.clear();
                        if (object1 != null) {
                            ArrayList<GenjintagInfo> list = new ArrayList<GenjintagInfo>();
                            list.addAll((ArrayList<GenjintagInfo>) object1);
                            genjinTagList.addAll(list);
                        }
                    }

                    // setData reads the lists filled above, so it has to run after them.
                    setData(myCusomter);
                    if (progressdialog != null && progressdialog.isShowing()) {
                        progressdialog.dismiss();
                    }

                    // The loan lookup reads the info fields that setData just stored, so it starts
                    // only after setData and only when the order has a mallid.
                    if (mApp.isQudaoDianShang() && !StringUtils.isNullOrEmpty(myCusomter.mallid)) {
                        new GetJinrongAsy().execute("395.aspx");
                    }
                }
            } else {
                if (progressdialog != null && progressdialog.isShowing()) {
                    // A null result, from an exception or a missing endpoint, shows the error
                    // panel and hides the body and bottom bar.
                    progressdialog.dismiss();
                }
                ll_error.setVisibility(View.VISIBLE);
                sv_body.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
                Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
            }
        }

    }

    /**
     * Asks the loan service about this order and shows the rate and bonus panel with a button
     * label that matches the loan's state.
     */
    class GetJinrongAsy extends AsyncTask<String, Void, ExitResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ExitResult doInBackground(String... params) {
            ExitResult bean = null;
            if (params != null && params[0] != null) {
                try {
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    // info is non-null here, because this task starts only after setData received
                    // a customer that passed the success check.
                    paramsMap.put("xfOrderID", info.mallid);
                    paramsMap.put("city", mApp.getUserInfo().city);
                    paramsMap.put("louPanID", info.newcode);
                    paramsMap.put("clientName", info.realname);
                    paramsMap.put("clientPhoneNo", info.mobile);
                    paramsMap.put("zygwID", mApp.getUserInfo().userid);
                    paramsMap.put("orderID", info.contact_type);
                    bean = HttpApi.getBeanByPullXml(params[0], paramsMap, ExitResult.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ExitResult result) {
            super.onPostExecute(result);
            // Status "1", an empty Status or a null result hides the panel. "2" shows the progress
            // label and "3" the apply label; any other value fills the texts but hides the panel
            // again.
            if (result != null && !StringUtils.isNullOrEmpty(result.Status) && !"1".equals(result.Status)) {
                rl_jinrong.setVisibility(View.VISIBLE);
                tv_jinrong_yuexi.setText(result.Rate);
                tv_jinrong_tip.setText(result.Bonus);
                if ("2".equals(result.Status)) {
                    // 有贷款进度的跳转到进度查询
                    btn_jinrong.setText(daikuan_str);
                } else if ("3".equals(result.Status)) {
                    // 没有贷款进度的跳转新建贷款表单
                    btn_jinrong.setText(shenqing_str);
                } else {
                    rl_jinrong.setVisibility(View.GONE);
                }
            } else {
                rl_jinrong.setVisibility(View.GONE);
            }

        }
    }

    class GetTxListAsy extends AsyncTask<String, Void, QueryResult<DaibanCustomerInfo>> {

        @Override
        protected QueryResult<DaibanCustomerInfo> doInBackground(String... params) {
            QueryResult<DaibanCustomerInfo> result = null;
            if (params != null && params[0] != null) {
                try {
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("userid", mApp.getUserInfo().userid);
                    result = HttpApi.getQueryResultByPullXml(params[0], paramsMap, "list", DaibanCustomerInfo.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(QueryResult<DaibanCustomerInfo> result) {
            super.onPostExecute(result);

            if (result != null && result.result.equals("14900") && result.getList() != null) {
                ArrayList<DaibanCustomerInfo> list = result.getList();
                try {
                    db.delete(RemindInfo.class, "userid = '" + mApp.getUserInfo().userid + "'");// 更新前删除旧的
                    for (DaibanCustomerInfo bean : list) {
                        // 只存未完成的
                        if (!"y".equals(bean.finished)) {
                            RemindInfo rbean = new RemindInfo();
                            rbean.userid = mApp.getUserInfo().userid;
                            rbean.sid = bean.sid;
                            rbean.finished = bean.finished;
                            rbean.contactid = bean.contactid;

                            String src = bean.msgtime;// yyyy-MM-dd HH:mm:ss
                            String des = StringUtils.getStringFormatString(
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm"), src);
                            rbean.msgtime = des;

                            String content = "客户  " + "意向楼盘：｛" + bean.projname + "｝，" + "提醒内容：｛" + bean.content
                                    + "｝，"
                                    + "点击查看更多";
                            rbean.content = content;
                            db.add(rbean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 服务器没有给相应数据时，再请求一次
            else {
                if (count == 0) {
                    count++;
                    new GetTxListAsy().execute("263.aspx");
                }
            }
        }
    }

    /**
     * Tells the server that the customer's number was dialed, sending the user, project and
     * customer fields. There is no onPostExecute, so the parsed result is dropped.
     */
    class ToPhoneAsy extends AsyncTask<String, Void, QueryResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected QueryResult<DaibanCustomerInfo> doInBackground(String... params) {
            QueryResult bean = null;
            if (params != null && params[0] != null) {
                try {
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("user_id", mApp.getUserInfo().userid);
                    paramsMap.put("newcode", info.newcode);
                    paramsMap.put("mobile", info.mobile);
                    paramsMap.put("type", "138");
                    paramsMap.put("projname", info.projname);
                    paramsMap.put("realname", info.realname);

                    bean = HttpApi.getBeanByPullXml(params[0], paramsMap, QueryResult.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bean;
        }
    }
}
