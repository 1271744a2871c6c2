/*
 * Shows one customer's detail screen and runs the give-up workflow for that customer. The phone
 * and newcode extras from the launching Intent identify the customer. Every onResume sends them to
 * "434.aspx" through GetDetailAsy, which splits the reply into myinfo plus order, red-bag and
 * other-message lists. setData fills the header's attribute rows and numbers the visible ones in
 * viewMap, so that showCustomerInfo can fold every row after the sixth. makeList flattens the
 * three lists into allList, tagged with view-type codes for the adapter. Both background tasks
 * share progressdialog, and give-up replies from "435.aspx" decide which dialog opens next.
 */
package solrinor.app.xfb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solrinor.app.xfb.adapter.CustomerNewDetailAdapter;
import solrinor.app.xfb.entity.CustomerTwoInfo;
import solrinor.app.xfb.entity.GiveUpCustomerInfo;
import solrinor.app.xfb.entity.ListBeanResult;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.SolvivoDialog;
import solrinor.app.xfb.widget.wheel.WheelView;
import solrinor.app.xfb.widget.wheel.adapter.ArrayWheelAdapter;

/**
 * 新版意向客户详情
 */
public class CustomerNewDetailActivity extends BaseActivity {
	/**
	 * Header inflated in initView and added to the list, holding the name, phone, action buttons
	 * and all attribute rows that setData fills.
	 */
	private View headerView;
	/**
	 * Detail task in flight; requestData cancels it before starting another, so only one load at a
	 * time updates the screen.
	 */
	private GetDetailAsy dataAsy = null; // 初始数据
	private ImageView iv_more;
	private LinearLayout ll_error, ll_message, ll_phone, ll_free_message;
	/**
	 * Taken from the first "maininfo" entry of a successful load and null until then, which is why
	 * several click branches test it first.
	 */
	private MyCustomerInfo myinfo = null;
	private ListView listview_cusomter = null;
	private CustomerNewDetailAdapter adapter = null;
	/**
	 * Raw sections from the last load; makeList copies them, with view types, into allList, the
	 * only list the adapter is given.
	 */
	private List<CustomerTwoInfo> dingdanList = new ArrayList<CustomerTwoInfo>();
	private List<CustomerTwoInfo> redbagList = new ArrayList<CustomerTwoInfo>();
	private List<CustomerTwoInfo> otherList = new ArrayList<CustomerTwoInfo>();
	private List<CustomerTwoInfo> allList = new ArrayList<CustomerTwoInfo>();
	/**
	 * phone and newcode come from the Intent extras and are the two keys the detail request needs.
	 */
	private String mainid, contactid, phone, newcode;// 详情需要的参数
	private LinearLayout ll_customer_info, ll_list_giveup;
	/**
	 * Reason labels loaded from a string-array resource; the reason wheel's current index picks
	 * one of them.
	 */
	private String[] choose_reason;// 放弃客户原因
	/**
	 * Maps a 1-based display position to each attribute row that has content, in setData order;
	 * for example, if only projname, price and income are set, keys 1, 2 and 3 hold those three
	 * rows.
	 */
	private Map<Integer, RelativeLayout> viewMap = new HashMap<Integer, RelativeLayout>();
	private TextView tv_customer_name, tv_customer_phone, tv_give_up, tv_more;
	private LayoutInflater mInflater;
	private TextView tv_projname, tv_yixiang_quyu, tv_huxing, tv_area,
			tv_yetai_type, tv_room_structure;/* 客户行为 */
	private TextView tv_price, tv_work, tv_sleep_place, tv_customer_from,
			tv_motivation, tv_pay;/* 客户行为 */
	private TextView tv_care_center, tv_hukou, tv_income, tv_qualification;/* 客户行为 */
	private RelativeLayout rl_more;
	private RelativeLayout rl_customer_detail, rl_cutomer_projname,
			rl_cutomer_quyu, rl_cutomer_huxing, rl_cutomer_area,
			rl_cutomer_yetai_type;
	private RelativeLayout rl_cutomer_price, rl_cutomer_room, rl_cutomer_work,
			rl_cutomer_sleep, rl_cutomer_from, rl_cutomer_motivation,
			rl_cutomer_pay;
	private RelativeLayout rl_cutomer_care, rl_cutomer_hukou,
			rl_cutomer_income, rl_cutomer_qualification;
	private Dialog progressdialog;
	private TextView tv_hometype_pop;

	private WheelView wv_room;
	/**
	 * Last reason picked in the reason wheel; it starts empty and is shown in the popup text when
	 * the wheel opens again.
	 */
	private String CHOOSE_PROPERTY_TYPE = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setView(R.layout.xfb_customer_new_detail, 1);
		this.setTitle("返回", "客户详情", "");
		// 默认隐藏键盘，布局随键盘调整大小
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initView and registerListener run only when both extras are present; otherwise no view
		// is looked up at all.
		initData();
		

	}

	/**
	 * 获取详情数据
	 */
	private void requestData() {
		// Cancelling first means a reload started by onResume or by the error row replaces any
		// load still running.
		if (dataAsy != null) {
			dataAsy.cancel(true);
			dataAsy = null;
		}
		// This also guards onResume after a failed initData, when the views were never bound, so a
		// missing extra never reaches the network code.
		if (StringUtils.isNullOrEmpty(phone)
				|| StringUtils.isNullOrEmpty(newcode)) {
			return;
		}
		dataAsy = new GetDetailAsy();
		// The endpoint name travels as params[0] and is checked in doInBackground.
		dataAsy.execute("434.aspx");
	}

	private void initData() {
		Intent intent = this.getIntent();
		phone = intent.getStringExtra("phone");
		newcode = intent.getStringExtra("newcode");
		// On missing extras the screen stays empty after the toast; onResume's requestData returns
		// early for the same reason.
		if (StringUtils.isNullOrEmpty(phone)
				|| StringUtils.isNullOrEmpty(newcode)) {
			toast("数据获取失败，请重试！");
			return;
		}
		initView();
		registerListener();
	}

	/**
	 * 设置当前界面的信息
	 * 
	 * @param myinfo
	 */
	private void setData(MyCustomerInfo myinfo, boolean isCreate) {
		// A null myinfo changes nothing, so the header keeps whatever it last showed.
		if (myinfo != null) {
			// 有内容的条目数
			int currentCount = 0;
			// Numbering restarts on every call, so the keys always run 1..currentCount with no
			// gaps left by hidden rows.
			viewMap.clear();
			if (StringUtils.isNullOrEmpty(myinfo.realname)) {
				tv_customer_name.setText("暂无");
			} else {
				tv_customer_name.setText(myinfo.realname);
			}
			if (StringUtils.isNullOrEmpty(myinfo.mobile)) {
				tv_customer_phone.setText("暂无");
			} else {
				tv_customer_phone.setText(myinfo.mobile);
			}
			// Only "1" allows giving up; any other value, null included, shows the pending-review
			// label and makes the bar not clickable.
			if ("1".equals(myinfo.iscangiveup)) {
				ll_list_giveup.setClickable(true);
				ll_list_giveup.setBackgroundColor(getResources().getColor(
						R.color.xfb_gray_giveup));
				tv_give_up.setText("放弃客户");
			} else {
				ll_list_giveup.setClickable(false);
				ll_list_giveup.setBackgroundColor(getResources().getColor(
						R.color.xfb_gray_not_giveup));
				tv_give_up.setText("放弃客户审核中");
			}
			// Every attribute row follows this pattern: an empty value hides the row and clears
			// its text, and a value increments currentCount and stores the row under that number.
			if (StringUtils.isNullOrEmpty(myinfo.projname)) {
				rl_cutomer_projname.setVisibility(View.GONE);
				tv_projname.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_projname);
				rl_cutomer_projname.setVisibility(View.VISIBLE);
				tv_projname.setText(myinfo.projname);
				// The project name is also copied into require_projname on the shared myinfo
				// object.
				myinfo.require_projname = myinfo.projname;
			}
			if (StringUtils.isNullOrEmpty(myinfo.intent_circle)) {
				rl_cutomer_quyu.setVisibility(View.GONE);
				tv_yixiang_quyu.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_quyu);
				rl_cutomer_quyu.setVisibility(View.VISIBLE);
				tv_yixiang_quyu.setText(myinfo.intent_circle);
			}
			if (StringUtils.isNullOrEmpty(myinfo.require_huxing)) {
				rl_cutomer_huxing.setVisibility(View.GONE);
				tv_huxing.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_huxing);
				rl_cutomer_huxing.setVisibility(View.VISIBLE);
				tv_huxing.setText(myinfo.require_huxing);
			}
			if (StringUtils.isNullOrEmpty(myinfo.intent_area)) {
				rl_cutomer_area.setVisibility(View.GONE);
				tv_area.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_area);
				rl_cutomer_area.setVisibility(View.VISIBLE);
				tv_area.setText(myinfo.intent_area);
			}
			if (StringUtils.isNullOrEmpty(myinfo.house_pattern)) {
				rl_cutomer_yetai_type.setVisibility(View.GONE);
				tv_yetai_type.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_yetai_type);
				rl_cutomer_yetai_type.setVisibility(View.VISIBLE);
				tv_yetai_type.setText(myinfo.house_pattern);
			}
			String temp = null;
			// A null or non-numeric value throws inside Float.valueOf and leaves the bound at 0,
			// which counts as not set.
			Float price_min = 0.0f;
			try {
				price_min = Float.valueOf(myinfo.require_price_min);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Float price_max = 0.0f;
			try {
				price_max = Float.valueOf(myinfo.require_price_max);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Worked cases: min "80" and max "120" give "80-120万/套"; min "80" with max empty gives
			// "80万以上/套"; max "120" alone gives "120万以下/套"; both at 0 leave temp null, so the price
			// row is hidden.
			if (price_min != 0 && price_max != 0) {
				temp = myinfo.require_price_min + "-" + myinfo.require_price_max
						+ "万/套";
			} else if (price_min != 0) {
				temp = myinfo.require_price_min + "万以上" + "/套";
			} else if (price_max != 0) {
				temp = myinfo.require_price_max + "万以下" + "/套";
			}
			if (StringUtils.isNullOrEmpty(temp)) {
				rl_cutomer_price.setVisibility(View.GONE);
				tv_price.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_price);
				rl_cutomer_price.setVisibility(View.VISIBLE);
				tv_price.setText(temp);
			}
			if (StringUtils.isNullOrEmpty(myinfo.family_structure)) {
				rl_cutomer_room.setVisibility(View.GONE);
				tv_room_structure.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_room);
				rl_cutomer_room.setVisibility(View.VISIBLE);
				tv_room_structure.setText(myinfo.family_structure);
			}
			if (StringUtils.isNullOrEmpty(myinfo.profession)) {
				rl_cutomer_work.setVisibility(View.GONE);
				tv_work.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_work);
				rl_cutomer_work.setVisibility(View.VISIBLE);
				tv_work.setText(myinfo.profession);
			}
			if (StringUtils.isNullOrEmpty(myinfo.live_area)) {
				rl_cutomer_sleep.setVisibility(View.GONE);
				tv_sleep_place.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_sleep);
				rl_cutomer_sleep.setVisibility(View.VISIBLE);
				tv_sleep_place.setText(myinfo.live_area);
			}
			if (StringUtils.isNullOrEmpty(myinfo.customer_source)) {
				rl_cutomer_from.setVisibility(View.GONE);
				tv_customer_from.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_from);
				rl_cutomer_from.setVisibility(View.VISIBLE);
				tv_customer_from.setText(myinfo.customer_source);
			}
			if (StringUtils.isNullOrEmpty(myinfo.buy_motive)) {
				rl_cutomer_motivation.setVisibility(View.GONE);
				tv_motivation.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_motivation);
				rl_cutomer_motivation.setVisibility(View.VISIBLE);
				tv_motivation.setText(myinfo.buy_motive);
			}
			if (StringUtils.isNullOrEmpty(myinfo.pay_ability)) {
				rl_cutomer_pay.setVisibility(View.GONE);
				tv_pay.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_pay);
				rl_cutomer_pay.setVisibility(View.VISIBLE);
				tv_pay.setText(myinfo.pay_ability);
			}
			if (StringUtils.isNullOrEmpty(myinfo.focus)) {
				rl_cutomer_care.setVisibility(View.GONE);
				tv_care_center.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_care);
				rl_cutomer_care.setVisibility(View.VISIBLE);
				tv_care_center.setText(myinfo.focus);
			}
			if (StringUtils.isNullOrEmpty(myinfo.hukou)) {
				rl_cutomer_hukou.setVisibility(View.GONE);
				tv_hukou.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_hukou);
				rl_cutomer_hukou.setVisibility(View.VISIBLE);
				tv_hukou.setText(myinfo.hukou);
			}
			if (StringUtils.isNullOrEmpty(myinfo.income)) {
				rl_cutomer_income.setVisibility(View.GONE);
				tv_income.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_income);
				rl_cutomer_income.setVisibility(View.VISIBLE);
				tv_income.setText(myinfo.income);
			}
			if (StringUtils.isNullOrEmpty(myinfo.qualification)) {
				rl_cutomer_qualification.setVisibility(View.GONE);
				tv_qualification.setText("");
			} else {
				currentCount++;
				viewMap.put(currentCount, rl_cutomer_qualification);
				rl_cutomer_qualification.setVisibility(View.VISIBLE);
				tv_qualification.setText(myinfo.qualification);
			}
			// 如果是初始化的时候
			if (isCreate && tv_more != null) {
				tv_more.setText("查看更多");
				iv_more.setImageResource(R.drawable.xfb_arrow_down_light);
			}
			// The screen always starts collapsed after a data update: positions 1 to 6 are shown
			// and the rest are hidden.
			showCustomerInfo(1, currentCount, false);
		}
	}

	/**
	 * 只显示需要的数据
	 * 
	 * @param start
	 * @param end
	 * @param isShowAll
	 *            true:显示所有可以显示的数据 false:只显示6条，并且显示查看更多
	 */
	private void showCustomerInfo(int start, int end, boolean isShowAll) {
		// Relies on viewMap having every key from start to end, which setData guarantees for
		// 1..size; a gap would give a null row here.
		for (int i = start; i <= end; i++) {
			RelativeLayout temp = viewMap.get(i);
			// Expanding shows only the rows in the range; with start 7, rows 1 to 6 keep the
			// visibility the collapsed pass gave them.
			if (isShowAll) {
				temp.setVisibility(View.VISIBLE);
				temp.setClickable(false);
			} else {
				// 超过6条的都不显示
				if (i > 6) {
					temp.setVisibility(View.GONE);
				} else {
					temp.setVisibility(View.VISIBLE);
					temp.setClickable(false);
				}
			}
		}
		// The toggle row is needed only past six rows; because both the expand and the collapse
		// calls pass end = viewMap.size(), it stays visible in either state.
		if (end > 6) {
			rl_more.setVisibility(View.VISIBLE);
		} else {
			rl_more.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The data is reloaded on every resume, including the return from the detail-edit screen
		// opened with request code 100, so edits show up without extra handling.
		requestData();
	}

	
	/**
	 * Each view hands clicks to this activity's onClick, which dispatches on the view id.
	 */
	private void registerListener() {
		ll_message.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		ll_error.setOnClickListener(this);
		rl_customer_detail.setOnClickListener(this);
		ll_free_message.setOnClickListener(this);
		rl_more.setOnClickListener(this);
		ll_list_giveup.setOnClickListener(this);
	}

	private void initView() {
		// The reason list is loaded here so it is ready before any give-up reply can open the
		// reason wheel.
		choose_reason = mContext.getResources().getStringArray(
				R.array.giveup_customer_reason);
		ll_list_giveup = (LinearLayout) findViewById(R.id.ll_list_giveup);
		tv_give_up = (TextView) findViewById(R.id.tv_give_up);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		listview_cusomter = (ListView) findViewById(R.id.listview_cusomter);
		adapter = new CustomerNewDetailAdapter(this);
		// When the adapter reports an expand or collapse, the list is rebuilt with isShowAll =
		// isShow; isCreate is false, so setMore is not called again.
		adapter.setCallbackListener(new CustomerNewDetailAdapter.CallbackListener() {

			@Override
			public void updateView(boolean isShow, String chociceStr) {
				makeList(isShow, false);
			}
		});

		mInflater = LayoutInflater.from(this);
		// The header is inflated with no parent and then attached with addHeaderView, so its views
		// are found through headerView, not findViewById.
		headerView = mInflater.inflate(R.layout.xfb_customer_new_detail_header,
				null);

		tv_customer_name = (TextView) headerView
				.findViewById(R.id.tv_customer_name);
		tv_customer_phone = (TextView) headerView
				.findViewById(R.id.tv_customer_phone);
		ll_phone = (LinearLayout) headerView.findViewById(R.id.ll_phone);
		ll_free_message = (LinearLayout) headerView
				.findViewById(R.id.ll_free_message);
		ll_message = (LinearLayout) headerView.findViewById(R.id.ll_message);

		rl_more = (RelativeLayout) headerView.findViewById(R.id.rl_more);
		iv_more = (ImageView) headerView.findViewById(R.id.iv_more);
		tv_more = (TextView) headerView.findViewById(R.id.tv_more);
		rl_customer_detail = (RelativeLayout) headerView
				.findViewById(R.id.rl_customer_detail);
		ll_customer_info = (LinearLayout) headerView
				.findViewById(R.id.ll_customer_info);

		rl_cutomer_projname = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_projname);
		tv_projname = (TextView) headerView.findViewById(R.id.tv_projname);

		rl_cutomer_quyu = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_quyu);
		tv_yixiang_quyu = (TextView) headerView
				.findViewById(R.id.tv_yixiang_quyu);

		rl_cutomer_huxing = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_huxing);
		tv_huxing = (TextView) headerView.findViewById(R.id.tv_huxing);

		rl_cutomer_area = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_area);
		tv_area = (TextView) headerView.findViewById(R.id.tv_area);

		rl_cutomer_yetai_type = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_yetai_type);
		tv_yetai_type = (TextView) headerView.findViewById(R.id.tv_yetai_type);

		rl_cutomer_price = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_price);
		tv_price = (TextView) headerView.findViewById(R.id.tv_price);

		rl_cutomer_room = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_room);
		tv_room_structure = (TextView) headerView
				.findViewById(R.id.tv_room_structure);

		rl_cutomer_work = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_work);
		tv_work = (TextView) headerView.findViewById(R.id.tv_work);

		rl_cutomer_sleep = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_sleep);
		tv_sleep_place = (TextView) headerView.findViewById(R.id.tv_sleep_place);

		rl_cutomer_from = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_from);
		tv_customer_from = (TextView) headerView
				.findViewById(R.id.tv_customer_from);

		rl_cutomer_motivation = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_motivation);
		tv_motivation = (TextView) headerView.findViewById(R.id.tv_motivation);

		rl_cutomer_pay = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_pay);
		tv_pay = (TextView) headerView.findViewById(R.id.tv_pay);

		rl_cutomer_care = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_care);
		tv_care_center = (TextView) headerView.findViewById(R.id.tv_care_center);

		rl_cutomer_hukou = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_hukou);
		tv_hukou = (TextView) headerView.findViewById(R.id.tv_hukou);

		rl_cutomer_income = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_income);
		tv_income = (TextView) headerView.findViewById(R.id.tv_income);

		rl_cutomer_qualification = (RelativeLayout) headerView
				.findViewById(R.id.rl_cutomer_qualification);
		tv_qualification = (TextView) headerView
				.findViewById(R.id.tv_qualification);

		// 添加header
		listview_cusomter.addHeaderView(headerView);
		// 添加适配器
		listview_cusomter.setAdapter(adapter);
		// At first the adapter gets the empty allList; makeList refills the same list object after
		// a load.
		adapter.update(allList);

		// 强制设为不显示
		listview_cusomter.setVisibility(View.GONE);
		ll_error.setVisibility(View.GONE);
		ll_list_giveup.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		Uri uri;
		switch (v.getId()) {
		// The error row acts as a retry and goes through the same cancel-and-guard path as
		// onResume.
		case R.id.ll_error:// 出错重连
			requestData();
			break;
		case R.id.ll_message:// 发送短信
			// Nothing happens before a successful load, and a customer without a number gets a
			// toast instead of an SMS screen.
			if (myinfo != null) {
				if (StringUtils.isNullOrEmpty(myinfo.mobile)) {
					toast("该客户没有电话");
					return;
				}
				// An "smsto:" URI with ACTION_SENDTO opens an SMS composer addressed to the
				// customer, with an empty body.
				uri = Uri.parse("smsto:" + myinfo.mobile);
				intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body", "");
				startActivityForAnima(intent); // 启动短信界面
			}
			break;
		case R.id.ll_free_message:// 免费发短信
			intent = new Intent(this, CloudCustomerSendMsgActivity.class);
			intent.putExtra("info", myinfo);
			startActivityForAnima(intent);
			break;
		case R.id.ll_phone:// 打电话
			if (myinfo != null) {
				if (StringUtils.isNullOrEmpty(myinfo.mobile)) {
					toast("该客户没有电话");
					return;
				}
				uri = Uri.parse("tel:" + myinfo.mobile);
				// ACTION_DIAL only fills the dialer with the number; the user still has to place
				// the call.
				intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivityForAnima(intent); // 打电话
			}
			break;
		case R.id.ll_list_giveup:// 放弃客户

			if (myinfo != null) {
				// The first give-up request sends an empty reason, which makes the task send
				// checkState=1; the reply code then decides whether a confirm dialog or the reason
				// wheel follows.
				GiveUpCustomerAsy aasy = new GiveUpCustomerAsy();
				aasy.execute(myinfo.mobile, myinfo.newcode, "");
			}
			break;

		case R.id.rl_customer_detail:// 整个详情信息
			// Request code 100 opens the edit screen, and the data is refreshed by onResume after
			// it closes.
			Intent intent1 = new Intent(this, CloudCustomerInputActivity.class);
			intent1.putExtra("contactid", myinfo.contactid);
			intent1.putExtra("mainid", myinfo.mainid);
			startActivityForResultAndAnima(intent1, 100);
			break;
		case R.id.rl_more:
			// The state is read from the label text, so these strings must match the ones set in
			// setData and below, or the toggle stops switching.
			if (tv_more.getText().toString().equals("查看更多")) {
				tv_more.setText("收起");
				iv_more.setImageResource(R.drawable.xfb_arrow_up_light);
				// Only positions 7 and up need changing when expanding, because 1 to 6 are already
				// visible.
				showCustomerInfo(7, viewMap.size(), true);
			} else {
				tv_more.setText("查看更多");
				iv_more.setImageResource(R.drawable.xfb_arrow_down_light);
				showCustomerInfo(1, viewMap.size(), false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 生成List列表数据
	 */
	private void makeList(boolean isShowAll, boolean isCreate) {
		// allList is rebuilt from the start each time, and viewtype is rewritten on the shared
		// order objects, so a fold or expand never keeps stale types.
		allList.clear();
		// 0:头部 1:订单 3:订单占位/底部 4:红包头部 5:红包 6:其他头部 7:其他
		CustomerTwoInfo bean = new CustomerTwoInfo(0);
		allList.add(bean);
		int len = dingdanList.size();

		for (int i = 0; i < len; i++) {
			CustomerTwoInfo temp = dingdanList.get(i);
			// Orders are numbered 1, 2, 3... by position on every rebuild, overwriting any earlier
			// dingdan_id.
			temp.dingdan_id = String.valueOf(i + 1);
			if (isShowAll) {
				temp.viewtype = 1;
				allList.add(temp);
				//显示一个占位的
				if(i == len -1){
					CustomerTwoInfo temp2 = new CustomerTwoInfo(3);
					allList.add(temp2);
				}
			} else {
				// When collapsed, orders 0 to 2 are type 1 and the fourth becomes type 3 and stops
				// the loop; with 5 orders the types are 1,1,1,3, and with 3 or fewer no type 3 is
				// added.
				if (i == 3) {
					temp.viewtype = 3;
					allList.add(temp);
					break;
				}
				temp.viewtype = 1;
				allList.add(temp);
			}
		}

		// 红包信息
		if (redbagList != null && redbagList.size() > 0) {
			CustomerTwoInfo bean1 = new CustomerTwoInfo(4);
			allList.add(bean1);
			for (CustomerTwoInfo temp : redbagList) {
				temp.viewtype = 5;
				allList.add(temp);
			}
		}
		// 其他信息信息
		if (otherList != null && otherList.size() > 0) {
			CustomerTwoInfo bean1 = new CustomerTwoInfo(6);
			allList.add(bean1);
			for (CustomerTwoInfo temp : otherList) {
				temp.viewtype = 7;
				allList.add(temp);
			}
		}
		// setMore is passed true only on the initial build after a load; callback rebuilds leave
		// the adapter's flag as it was.
		if (isCreate) {
			adapter.setMore(isCreate);
		}
		adapter.update(allList);
	}

	/**
	 * 意向客户获取详情Asy
	 */
	class GetDetailAsy extends AsyncTask<String, Void, ListBeanResult> {

		/**
		 * Set in onCancelled and checked before the request is built, so a cancel that lands
		 * before doInBackground starts skips the network call.
		 */
		private boolean isCancel;

		@Override
		protected void onCancelled() {
			// Cancelling must also close the loading dialog, because onPostExecute, which normally
			// closes it, does not run for a cancelled task.
			super.onCancelled();
			if (progressdialog != null && progressdialog.isShowing()
					&& !CustomerNewDetailActivity.this.isFinishing()) {
				progressdialog.dismiss();
			}
			this.cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!CustomerNewDetailActivity.this.isFinishing()) {
				// The dialog goes into the shared progressdialog field, which both tasks'
				// callbacks and onDestroy dismiss.
				progressdialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
				progressdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
			}
		}

		@Override
		protected ListBeanResult doInBackground(String... params) {
			// A missing endpoint or an earlier cancel returns null, and onPostExecute treats that
			// as a network failure.
			if (params == null || params[0] == null || isCancel) {
				return null;
			}
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("NewCode", newcode);
				map.put("Phone", phone);

				// Each root element name pairs by index with the prototype in obj, so the four
				// arrays must stay in the same order and length.
				String[] roots = { "maininfo", "indent", "redbag",
						"othermessage" };
				Object[] obj = { new MyCustomerInfo(), new CustomerTwoInfo(),
						new CustomerTwoInfo(), new CustomerTwoInfo() };
				return HttpApi.getTByPullXml(params[0], map, roots, obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ListBeanResult result) {
			super.onPostExecute(result);

			// Three outcomes: null means no reply and shows the network message; result "100"
			// shows the data; any other code shows the error row with the server message, or a
			// default text.
			if (result != null) {
				ll_error.setVisibility(View.GONE);
				if (result.getBean() != null && "100".equals(result.getBean().result)) {
					listview_cusomter.setVisibility(View.VISIBLE);
					ll_list_giveup.setVisibility(View.VISIBLE);

					Map bean = result.getMap();
					if (bean != null) {
						Object objMain = bean.get("maininfo");
						if (objMain != null) {
							@SuppressWarnings("unchecked")
							List<MyCustomerInfo> mainList = (ArrayList<MyCustomerInfo>) objMain;
							// Only the first maininfo entry is used.
							myinfo = mainList.get(0);
						}

						Object objDing = bean.get("indent");
						// Each list is cleared before filling, so a section missing from the reply
						// shows as empty instead of keeping the previous load.
						dingdanList.clear();
						if (objDing != null) {
							@SuppressWarnings("unchecked")
							List<CustomerTwoInfo> ding = (ArrayList<CustomerTwoInfo>) objDing;
							dingdanList.addAll(ding);
						}
						Object objHong = bean.get("redbag");
						redbagList.clear();
						if (objHong != null) {
							@SuppressWarnings("unchecked")
							List<CustomerTwoInfo> redbag = (ArrayList<CustomerTwoInfo>) objHong;
							redbagList.addAll(redbag);
						}

						Object objOther = bean.get("othermessage");
						otherList.clear();
						if (objOther != null) {
							@SuppressWarnings("unchecked")
							List<CustomerTwoInfo> other = (ArrayList<CustomerTwoInfo>) objOther;
							otherList.addAll(other);
						}
					}

					if (myinfo != null) {
						// The phone from the Intent overwrites the returned mobile, and newcode is
						// taken from _newcode; the SMS, dial and give-up actions use these two
						// values.
						myinfo.mobile = phone;
						myinfo.newcode = myinfo._newcode;
						setData(myinfo, true);
						adapter.setContactid(myinfo.contactid);
					}
					// 初始化时订单最多显示前4条
					makeList(false, true);
					if (progressdialog != null && progressdialog.isShowing()
							&& !CustomerNewDetailActivity.this.isFinishing()) {
						progressdialog.dismiss();
					}
				} else {
					if (progressdialog != null && progressdialog.isShowing()
							&& !CustomerNewDetailActivity.this.isFinishing()) {
						progressdialog.dismiss();
					}
					ll_error.setVisibility(View.VISIBLE);
					listview_cusomter.setVisibility(View.GONE);
					ll_list_giveup.setVisibility(View.GONE);

					// A reply with no bean falls back to the connection message, the same text as
					// a null result.
					if (result.getBean() != null) {
						Utils.toast(
								mContext,
								StringUtils.isNullOrEmpty(result.getBean().message) ? "数据加载失败，请重试！"
										: result.getBean().message, true);
					} else {
						Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
					}
				}
			} else {
				if (progressdialog != null && progressdialog.isShowing()
						&& !CustomerNewDetailActivity.this.isFinishing()) {
					progressdialog.dismiss();
				}
				ll_error.setVisibility(View.VISIBLE);
				listview_cusomter.setVisibility(View.GONE);
				ll_list_giveup.setVisibility(View.GONE);
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);

			}

		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here only while it is still showing and the activity is not
		// marked as finishing.
		if (progressdialog != null && progressdialog.isShowing()
				&& !this.isFinishing()) {
			progressdialog.dismiss();
			progressdialog = null;
		}
	}

	/**
	 * 放弃客户显示dialog (带原因)
	 * 
	 * @param phone
	 * @param newCode
	 */
	protected void showDialog1(final String phone, final String newCode) {
		// The soft keyboard is hidden before the reason wheel opens.
		Utils.hideSoftKeyBoard((Activity) mContext);
		Activity activity = (Activity) mContext;
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.xfb_category, null);
		tv_hometype_pop = (TextView) view.findViewById(R.id.tv_homeType_pop);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("弃客户后该客户将和你解除绑定关系，请选择放弃原因");

		wv_room = (WheelView) view.findViewById(R.id.wheel_room);

		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		// The wheel always opens at the first reason, whatever was picked last time.
		initWheel1(wv_room, choose_reason, 0);
		tv_hometype_pop.setText(CHOOSE_PROPERTY_TYPE);
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				// The chosen label is sent as a non-empty reason, so this second request goes out
				// with sellerID and giveUpReason instead of checkState.
				CHOOSE_PROPERTY_TYPE = choose_reason[wv_room.getCurrentItem()];
				GiveUpCustomerAsy aasy = new GiveUpCustomerAsy();
				aasy.execute(phone, newCode, CHOOSE_PROPERTY_TYPE);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕宽度
		int width = wm.getDefaultDisplay().getWidth();
		// The dialog width is the screen width divided by 1.2; a 1080-pixel-wide screen gives 900
		// pixels.
		lp.width = (int) (width / 1.2); // 宽度为屏幕宽度的1/1.2
		dialogWindow.setAttributes(lp);
		// The dialog is shown only while the activity is not finishing.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	private void initWheel1(WheelView wv, String[] array, int select) {
		// Non-cyclic, so scrolling stops at the first and last reason instead of wrapping.
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, array));
		wv.setCurrentItem(select);
		wv.setCyclic(false);
	}

	/**
	 * 放弃客户asy (带原因)
	 */
	class GiveUpCustomerAsy extends
			AsyncTask<String, Void, GiveUpCustomerInfo> {
		/**
		 * Set on cancel and checked before the request map is built, so a cancelled submit sends
		 * nothing.
		 */
		private boolean isCancel;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressdialog != null && progressdialog.isShowing()
					&& !CustomerNewDetailActivity.this.isFinishing()) {
				progressdialog.dismiss();
			}
			this.cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!CustomerNewDetailActivity.this.isFinishing()) {
				progressdialog = Utils.showProcessDialog(mContext,
						"数据提交中,请稍候...");
				// The submit dialog cannot be cancelled with Back, so the user waits for the
				// server's answer.
				progressdialog.setCancelable(false);
				progressdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
			}
		}

		@Override
		protected GiveUpCustomerInfo doInBackground(String... params) {
			if (isCancel) {
				return null;
			}
			// Params are phone, newCode and reason, in that order; an empty reason marks the first
			// check request from the give-up bar.
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", params[0]);
			map.put("newCode", params[1]);
			if (StringUtils.isNullOrEmpty(params[2])) {
				map.put("checkState", "1");
			} else {
				// The seller id comes from the app's logged-in user and is sent only together with
				// a reason.
				map.put("sellerID", mApp.getUserInfo_Xfb().userid);
				map.put("giveUpReason", params[2]);
			}

			try {
				return HttpApi.getBeanByPullXml("435.aspx", map,
						GiveUpCustomerInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(GiveUpCustomerInfo result) {
			super.onPostExecute(result);
			// The submit dialog is dismissed before any result is handled, because the branches
			// below may open another dialog or close the screen.
			if (progressdialog != null && progressdialog.isShowing()
					&& !CustomerNewDetailActivity.this.isFinishing()) {
				progressdialog.dismiss();
			}
			if (result != null) {
				// "200" returns result code 100 to the caller and closes the screen; "301" asks
				// for confirmation and then the reason; "300" goes straight to the reason wheel;
				// any other code shows the server message or a default.
				if ("200".equals(result.result)) {
					setResult(100);
					finish();
				}
				else if("301".equals(result.result)) {
					giveUpDialog(myinfo.mobile, myinfo.newcode);
				} else if("300".equals(result.result)){
					showDialog1(myinfo.mobile, myinfo.newcode);
				}else {
					toast(StringUtils.isNullOrEmpty(result.message) ? "请求失败，请重试！"
							: result.message);
				}
			} else {
				toast("网络异常，请重试！");
			}
		}
	}

	/**
	 * 已认购客户放弃前的确认dialog，确定后再选择放弃原因
	 * 
	 * @param phone
	 * @param newCode
	 */
	private void giveUpDialog(final String phone, final String newCode) {
		// The builder dialog is created only while the activity is not finishing; confirming leads
		// on to the reason wheel, and cancelling just closes it.
		if (!isFinishing()) {
			SolvivoDialog.Builder dialog = new SolvivoDialog.Builder(mContext);
			dialog.setMessage("该客户已认购，放弃将导致客户无法领取红包/补贴，请确定是否放弃？");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showDialog1(phone, newCode);
						}
					});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			dialog.show();
		}
	}

}
