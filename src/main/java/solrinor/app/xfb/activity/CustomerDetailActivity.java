/*
 * Shows one customer's record as fetched from the server, lets the user edit and save it, add a
 * follow-up note, dial or chat with the customer, and open that customer's orders. Each onResume
 * starts CustomerDetailAsy, whose result replaces the shared fields bean, orders and follows;
 * setData then copies bean into the customer object and the form, and addView lists the follow
 * entries. Saving runs submit, which validates the form and turns labels into codes;
 * CustomerDetailModificationAsy then posts them, and on the expected result code SaveOrUpdateAsy
 * rewrites the local Customer row. A follow-up is posted by CustomerGenjinDetailAsy, written into
 * local CustomerLog and Customer rows, and followed by a fresh detail fetch.
 */
package solrinor.app.xfb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.CustomerDetailStatus;
import solrinor.app.xfb.entity.CustomerLog;
import solrinor.app.xfb.entity.Follow;
import solrinor.app.xfb.entity.ListBeanCustomerDetail;
import solrinor.app.xfb.entity.ListBeanCustomerDetailResult;
import solrinor.app.xfb.entity.Order;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Riqitoxiqi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.MyListView;
import solrinor.app.xfb.view.SolvivoDialog;
import solrinor.app.xfb.widget.wheel.OnWheelChangedListener;
import solrinor.app.xfb.widget.wheel.OnWheelScrollListener;
import solrinor.app.xfb.widget.wheel.WheelView;
import solrinor.app.xfb.widget.wheel.adapter.ArrayWheelAdapter;

/**
 * The type parameter T is used only to type the ListBeanCustomerDetailResult that
 * CustomerDetailAsy returns; nothing else in the class depends on it.
 */
public class CustomerDetailActivity<T> extends BaseActivity{

	/**
	 * Set to the newest instance in onCreate, so it refers to the most recently created detail
	 * screen, not to every open one.
	 */
	public static Activity activity;
	/**
	 * initView binds ll_chat_buttom and iv_chat_ll_customer_detail_id to the same view id. It also
	 * binds ll_entry_buttom and order_entry_ll_customer_information to one id, so each pair names
	 * a single view.
	 */
	private LinearLayout ll_chat_buttom, ll_genjin_buttom,
			ll_genjin, ll_entry_buttom, order_form_form_customer_information,
			genjinLinearLayout, ll_phone_buttom, iv_chat_ll_customer_detail_id,
			order_entry_ll_customer_information, ll_genjin_customer_information,ll_header_left,ll_header_right;
	private View iv_chat_line_v;
	private ChatDbManager chatDbManager;
	private CustomerDetailAdapter customer_detail_adapter;
	private MyListView listview;
	private EditText et_name, tv_phone, et_price_min, et_price_max, et_content;
	private TextView tv_sex, tv_customerstatus, wuye_type, project_type;
	private RelativeLayout sexRelativeLayout, statusRelativeLayout,
			apartmentRelativeLayout, propertyTypesRelativeLayout;
	private String[] sexChoose, statusChoose, propertyTypeChoose, choose_type1,
			choose_type2, choose_type3;
	private Customer customer;
	/**
	 * chatdb is the ChatDbManager that chatData reads and writes; initData creates it separately
	 * from chatDbManager.
	 */
	private ChatDbManager chatdb;
	private DB db;
	/**
	 * customer_detail_cid comes from the "cid" extra and is sent as cid by both the detail fetch
	 * and the follow-up post. genjin_sql holds the last follow-up text and is never null once the
	 * dialog callback has run.
	 */
	private String customer_detail_cid , genjin_sql;
	/**
	 * Replaced by every completed fetch. setData runs only when the fetched bean is non-null, so
	 * its fields can be read there without a null check on bean itself.
	 */
	private ListBeanCustomerDetail bean = new ListBeanCustomerDetail();
	/**
	 * Checked at the top of onClicker.onClick and set back to true after each handled click.
	 */
	private boolean isClickable = true;
	/**
	 * CHOOSE_TYPE1..3 hold the last room, hall and toilet labels confirmed with OK in the layout
	 * wheel dialog. They pick the wheel start positions and change only on OK, not when setData
	 * loads a value.
	 */
	private String CHOOSE_TYPE1 = "1室";
	private String CHOOSE_TYPE2 = "1厅";
	private String CHOOSE_TYPE3 = "1卫";
	/**
	 * Screen density from initData; the wheel dialogs are sized as dp times density, e.g. 300 *
	 * 2.0 gives a 600 pixel wide layout dialog.
	 */
	private float density = 1.0f;
	/**
	 * Last property type confirmed in the single-wheel dialog; it chooses that wheel's starting
	 * row the next time the dialog opens.
	 */
	private String CHOOSE_PROPERTY_TYPE = "住宅";
	/**
	 * isNull and isChange are written by textWatcher; wheelScrolled is toggled by both scroll
	 * listeners while a wheel is moving.
	 */
	private boolean isNull = true;
	private boolean isChange = false;
	private boolean wheelScrolled = false;
	private ArrayList<Order> orders = new ArrayList<Order>();
	private ArrayList<Follow> follows = new ArrayList<Follow>();
	protected LayoutInflater mInflater;
	private WheelView wv_room, wv_hall, wv_toilet;
	private TextView tv_hometype_pop;
	private PopupWindow popupWindow;
	/**
	 * submit fills tall and toilet by splitting the layout text; they are sent as hall and toilet
	 * by CustomerDetailModificationAsy.
	 */
	private String room = null, tall = null, toilet = null;
	private boolean isAdd = true;
	/**
	 * Used by SaveOrUpdateAsy to stamp customer.str3 with the save time.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * im_username comes from the intent and controls the chat button. The two *_submit_number
	 * fields are the codes submit derives from the sex and status labels for the save request.
	 */
	private String im_username = null,status_submit_number = null,sex_submit_number = null;
	/**
	 * Set by setData when a local Customer row already has this customerID; SaveOrUpdateAsy
	 * updates the local table only when it is true.
	 */
	private Boolean query_judge_db = false;
	private RelativeLayout rl_nettwork_analyzing = null;
	private LinearLayout ll_error = null;
	/**
	 * The running detail fetch, kept so requestData can cancel it before starting another.
	 */
	private CustomerDetailAsy customerDetailAsy = null;
	/**
	 * true after a fetch that returned a bean, false after a failed one; the header save button
	 * only submits while it is true.
	 */
	private Boolean analyzing_save = true;

	/**
	 * setView must come before initView, because findViewById needs the inflated layout.
	 * registerListener must follow initView, because it attaches to the views initView looked up.
	 * Data is not fetched here; onResume does that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-详情页-客户详情页");
		setView(R.layout.xfb_customer_detail, 1);
		setTitle("返回", "客户详情", "保存");
		activity = this;
		db = mApp.getDb_Xfb();
		initData();
		initView();
		registerListener();

	}

	@Override
	protected void onResume() {
		// Fetching on every resume reloads the form after returning from the order, chat or entry
		// screens. setData then rewrites every field, which replaces any edits that were not
		// saved.
		super.onResume();
		requestData();
	}

	/**
	 * Cancels a fetch still in flight so that only the newest one delivers a result. AsyncTask
	 * does not call onPostExecute for a cancelled task.
	 */
	private void requestData() {
		if (customerDetailAsy != null) {
			customerDetailAsy.cancel(true);
			customerDetailAsy = null;
		}
		customerDetailAsy = new CustomerDetailAsy();
		customerDetailAsy.execute(new String[] { "366.aspx" });
	}

	/**
	 * Returns false as soon as one chat already has messageID as its user_key, and true for an
	 * empty list or when there is no match; chatData uses true to decide whether to insert.
	 */
	private boolean isAddChat(List<Chat> chats, String messageID) {

		for (Chat c : chats) {
			if (messageID.equals(c.user_key))
				return false;
		}
		return true;
	}

	/**
	 * Reads the display density, hides the soft keyboard on entry and lets the window resize for
	 * it, and takes the cid and im_username extras. It then loads the string arrays that back the
	 * sex, status and property type choices and the three layout wheels.
	 */
	private void initData() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		if (chatDbManager == null) {
			chatDbManager = new ChatDbManager(mContext);
		}
		density = metric.density;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		chatdb = new ChatDbManager(mContext);
		customer_detail_cid = getIntent().getStringExtra("cid");
		im_username = getIntent().getStringExtra("im_username");
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sexChoose = getResources().getStringArray(R.array.sex_1);
		statusChoose = getResources().getStringArray(R.array.user_state);
		propertyTypeChoose = getResources().getStringArray(R.array.category);
		choose_type1 = getResources().getStringArray(R.array.loupan_type_1);
		choose_type2 = getResources().getStringArray(R.array.loupan_type_2);
		choose_type3 = getResources().getStringArray(R.array.loupan_type_3);
		isChange = false;
	}

	/**
	 * Only looks up views; registerListener attaches behaviour afterwards.
	 */
	@SuppressLint("CutPasteId")
	private void initView() {
		ll_error=(LinearLayout)findViewById(R.id.ll_error);
		rl_nettwork_analyzing = (RelativeLayout) findViewById(R.id.rl_nettwork_analyzing);
		genjinLinearLayout = (LinearLayout) findViewById(R.id.genjin_show_ll_customer_information_id);
		et_content = (EditText) findViewById(R.id.remark_et_rl_ll_customer_detail_id);
		et_name = (EditText) findViewById(R.id.name_et_rl_ll_customer_detail_id);
		tv_sex = (TextView) findViewById(R.id.sex_input_tv_rl_ll_customer_detail_id);
		sexRelativeLayout = (RelativeLayout) findViewById(R.id.sex_input_rl_ll_customer_detail_id);
		tv_phone = (EditText) findViewById(R.id.phone_et_rl_ll_customer_detail_id);
		ll_genjin = (LinearLayout) findViewById(R.id.ll_genjin);
		iv_chat_line_v = (View) findViewById(R.id.iv_chat_line_v);
		iv_chat_ll_customer_detail_id = (LinearLayout) findViewById(R.id.iv_chat_ll_customer_detail_id);
		order_form_form_customer_information = (LinearLayout) findViewById(R.id.order_form_form_customer_information);
		ll_genjin_buttom = (LinearLayout) findViewById(R.id.iv_genjin_ll_customer_detail_id);
		ll_chat_buttom = (LinearLayout) findViewById(R.id.iv_chat_ll_customer_detail_id);
		ll_phone_buttom = (LinearLayout) findViewById(R.id.iv_phone_ll_customer_detail_id);
		ll_entry_buttom = (LinearLayout) findViewById(R.id.order_entry_ll_customer_information_id);
		order_entry_ll_customer_information = (LinearLayout) findViewById(R.id.order_entry_ll_customer_information_id);
		ll_genjin_customer_information = (LinearLayout) findViewById(R.id.ll_genjin_customer_information);
		et_price_min = (EditText) findViewById(R.id.et_price_min);
		et_price_max = (EditText) findViewById(R.id.et_price_max);
		project_type = (TextView) findViewById(R.id.apartment_input_tv_rl_ll_customer_detail_id);
		listview = (MyListView) findViewById(R.id.order_form_mylistview_customer_information);
		tv_customerstatus = (TextView) findViewById(R.id.status_input_tv_rl_ll_customer_detail_id);
		statusRelativeLayout = (RelativeLayout) findViewById(R.id.status_input_rl_ll_customer_detail_id);
		propertyTypesRelativeLayout = (RelativeLayout) findViewById(R.id.property_type_input_rl_ll_customer_detail_id);
		apartmentRelativeLayout = (RelativeLayout) findViewById(R.id.apartment_input_rl_ll_customer_detail_id);
		wuye_type = (TextView) findViewById(R.id.property_type_input_tv_rl_ll_customer_detail_id);
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
	}

	/**
	 * Every button shares onClicker and is dispatched by view id. The three picker-driven text
	 * views get textWatcher, so text set by setData or by a dialog also fires it.
	 */
	private void registerListener() {
		ll_error.setOnClickListener(onClicker);
		sexRelativeLayout.setOnClickListener(onClicker);
		statusRelativeLayout.setOnClickListener(onClicker);
		propertyTypesRelativeLayout.setOnClickListener(onClicker);
		apartmentRelativeLayout.setOnClickListener(onClicker);
		ll_genjin_buttom.setOnClickListener(onClicker);
		ll_chat_buttom.setOnClickListener(onClicker);
		ll_phone_buttom.setOnClickListener(onClicker);
		ll_entry_buttom.setOnClickListener(onClicker);
		tv_sex.addTextChangedListener(textWatcher);
		tv_customerstatus.addTextChangedListener(textWatcher);
		wuye_type.addTextChangedListener(textWatcher);
		ll_header_left.setOnClickListener(onClicker);
		ll_header_right.setOnClickListener(onClicker);
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Any change, including programmatic setText, marks the form changed. isNull only ever
		// turns false here, once some watched field holds non-empty text.
		@Override
		public void afterTextChanged(Editable s) {
			isChange = true;
			if (!StringUtils.isNullOrEmpty(s.toString())) {
				isNull = false;
			}
		}
	};
	View.OnClickListener onClicker = new View.OnClickListener() {
		@SuppressLint({ "ShowToast", "SimpleDateFormat" }) 
		@Override
		public void onClick(View v) {
			if (isClickable) {
				switch (v.getId()) {
				// The error view appears after a failed fetch; tapping it retries the same
				// request.
				case R.id.ll_error:
					requestData();
					break;
				// Saving needs a successful fetch, because submit writes into customer and relies
				// on the server ids copied in by setData.
				case R.id.ll_header_right: // 客户详情保存
					if(analyzing_save){
						submit();
					}else{
						toast("网络连接错误，请重新加载");
					}
					break;
				case R.id.ll_header_left:
					 finish();
					break;
				// Single-choice dialog; the chosen label is written into tv_sex, which textWatcher
				// then sees.
				case R.id.sex_input_rl_ll_customer_detail_id: //性别
					showDialog("请选择性别", sexChoose, tv_sex);
					break;
				case R.id.status_input_rl_ll_customer_detail_id: // 客户状态
					showDialog("请选择客户状态", statusChoose, tv_customerstatus);
					break;
				case R.id.property_type_input_rl_ll_customer_detail_id: // 物业类型
					// Property type uses a one-wheel dialog instead of an AlertDialog.
					showDialog1(v);
					break;
				case R.id.apartment_input_rl_ll_customer_detail_id: //户型设定弹出框
					// Opens the three-wheel room/hall/toilet dialog; the result is written to
					// project_type.
					showDialog(v);
					break;
				case R.id.order_entry_ll_customer_information_id: // 录入
					Analytics.trackEvent("新房帮app-2.6.1-详情页-客户详情页", "点击","录入订单");
					// Hands the customer's current phone, name and sex to the entry screen with
					// flag 1. These are the values setData or the last submit stored in customer,
					// not unsaved edits.
					Intent intentEntry = new Intent(
							CustomerDetailActivity.this,
							CloudCustomerEntryActivity.class);
					intentEntry.putExtra("telephone", customer.phone);
					intentEntry.putExtra("name", customer.name);
					intentEntry.putExtra("sex", customer.sex);
					intentEntry.putExtra("flag", 1);
					startActivity(intentEntry);
					break;
				case R.id.iv_genjin_ll_customer_detail_id: // 跟进
					// MyDialog calls getText with the entered text; null or empty becomes "",
					// which is still posted by CustomerGenjinDetailAsy.
					MyDialog.OnSureClickListener sureListener = new MyDialog.OnSureClickListener() {
						@Override
						public void getText(String text) {
							Analytics.trackEvent("新房帮app-2.6.1-客户管理详情页", "点击", "添加跟进");
							if (!StringUtils.isNullOrEmpty(text)) {
								genjin_sql = text;
							} else {
								genjin_sql = "";
							}
							new CustomerGenjinDetailAsy().execute();
						}
					};
					MyDialog genjinDialog = new MyDialog(mContext, sureListener);
					genjinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					genjinDialog.show();
					break;
				case R.id.iv_chat_ll_customer_detail_id: // 聊天
					// Chat needs a logged-in user and passes the realname and the IM username
					// taken from the intent.
					if (mApp.isLogined()) {
						Analytics.trackEvent("新房帮app-2.6.1-详情页-客户详情页", "点击", "聊天");
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("realname", customer.name);
						intent.putExtra("username", im_username);
						startActivityForAnima(intent);
					} else {
						Utils.toast(mContext, "登录后才可使用日程提醒功能");
					}
					break;
				case R.id.iv_phone_ll_customer_detail_id: //电话
					Analytics.trackEvent("新房帮app-2.6.1-详情页-客户详情页", "点击", "电话");
					// The number comes from the fetched bean.mobile, not from the editable phone
					// field, so an unsaved edit is not dialled.
					String phoneNum = "";
					if (bean.mobile == null) {
						phoneNum = "";
					} else {
						phoneNum = bean.mobile;
					}
					if (null != phoneNum && !"".equals(phoneNum)) {
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						Intent intentPhone = new Intent("android.intent.action.DIAL",
								Uri.parse("tel:" + phoneNum));
						startActivity(intentPhone);
					} else {
						Toast.makeText(CustomerDetailActivity.this, "该客户没有电话", 2000).show();
						// Returning here skips the isClickable reset below.
						return;
					}
					break;
				default:
					break;
				}
				isClickable = true;
			}
		}
		// Copies the trimmed form into customer, splits the layout text into parts, validates,
		// normalises empty values, then starts the server save.
		private void submit() {	
			customer.name = et_name.getText().toString().trim();
			customer.phone = tv_phone.getText().toString().trim();
			customer.sex = tv_sex.getText().toString().trim();
			customer.userstate = tv_customerstatus.getText().toString().trim();
			customer.category = wuye_type.getText().toString().trim();
				customer.type = project_type.getText().toString().trim();
			// For "3室2厅1卫": splitting on 室 gives ["3","2厅1卫"], so room is "3"; splitting "2厅1卫" on
			// 厅 gives tall "2"; splitting "1卫" on 卫 gives toilet "1". Text without these markers
			// throws at an index and is caught, leaving tall and toilet as they were.
			try {
				customer.room = customer.type.split("室")[0];
				tall = customer.type.split("室")[1].split("厅")[0];
				toilet = customer.type.split("室")[1].split("厅")[1].split("卫")[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
			customer.price_min = et_price_min.getText().toString().trim();
			customer.price_max = et_price_max.getText().toString().trim();
			customer.content = et_content.getText().toString().trim();	
			// Checks run in order: name present, legal characters, phone present, then phone
			// format. Only the first failing check shows its message.
			if(!StringUtils.isNullOrEmpty(customer.name)){
				if(!StringUtils.validateLegalString(customer.name)){
					toast("姓名不允许有非法字符哦");
				}else if(StringUtils.isNullOrEmpty(customer.phone)){
						toast("电话为必填项");
				}else if(!StringUtils.isNullOrEmpty(customer.phone)
									&&!isMobileNumber(customer.phone)
									&&!isTelMatchStr(customer.phone)){
						Utils.showKeyBoardLater(mContext, tv_phone);
						tv_phone.requestFocus();
						tv_phone.setSelection(customer.phone.length());
						toast("电话格式不正确");
				}else{
					// Prices are checked only when both are given. For example, min 200 with max
					// 100 is rejected, as is a negative min, and non-numeric text lands in the
					// catch. If either price is empty, both are sent as empty strings.
					if (!StringUtils.isNullOrEmpty(customer.price_max) && !StringUtils.isNullOrEmpty(customer.price_min)) {
						try {
							if (Integer.parseInt(customer.price_max) < Integer.parseInt(customer.price_min) || Integer.parseInt(customer.price_min) < 0) {
								toast("价格范围有误");
								return;
							}
						} catch (NumberFormatException e) {
							toast("价格范围有误");
							return;
						}
					}else{
						customer.price_min = "";
						customer.price_max = "";
					}
					if(StringUtils.isNullOrEmpty(customer.sex)){
						customer.sex = "";
					}
					// Sex labels become request codes: 男 is "0", 女 is "1", anything else "".
					if(customer.sex.equals("男")){
						sex_submit_number = "0";
					}else if(customer.sex.equals("女")){
						sex_submit_number = "1";
					}else{
						sex_submit_number = "";
					}
					if(StringUtils.isNullOrEmpty(customer.category)){
						customer.category = "";
					}
					if(StringUtils.isNullOrEmpty(customer.userstate)){
						customer.userstate = "";
					}
					// Status labels become the avaliable code: 无效 "0", 有效 "1", 暂缓 "2", 成交 "3",
					// otherwise "".
					if(customer.userstate.equals("无效")){
						status_submit_number = "0";
					}else if(customer.userstate.equals("有效")){
						status_submit_number = "1";
					}else if(customer.userstate.equals("暂缓")){
						status_submit_number = "2";
					}else if(customer.userstate.equals("成交")){
						status_submit_number = "3";
					}else{
						status_submit_number = "";
					}
					if(StringUtils.isNullOrEmpty(customer.content)){
						customer.content = "";
					}
					if(StringUtils.isNullOrEmpty(customer.room)){
						customer.room = "";
					}
					if(StringUtils.isNullOrEmpty(tall)){
						tall = "";
					}
					if(StringUtils.isNullOrEmpty(toilet)){
						toilet = "";
					}
					// By now every sent field is a non-null string, except tall and toilet, which
					// may still hold an earlier parse result.
					new CustomerDetailModificationAsy().execute();
				}
			}else{
				toast("姓名为必填项");
			}
			
		}
	};

	/**
	 * Each wheel starts at the position of the last confirmed label; if the label is not in the
	 * array, it starts at 0, and if it appears twice, the last match wins.
	 */
	@SuppressLint("InflateParams") protected void showDialog(View v) {
		int index1 = 0;
		int index2 = 0;
		int index3 = 0;
		for (int i = 0; i < choose_type1.length; i++) {
			if (CHOOSE_TYPE1.equals(choose_type1[i])) {
				index1 = i;
			}
		}
		for (int i = 0; i < choose_type2.length; i++) {
			if (CHOOSE_TYPE2.equals(choose_type2[i])) {
				index2 = i;
			}
		}
		for (int i = 0; i < choose_type3.length; i++) {
			if (CHOOSE_TYPE3.equals(choose_type3[i])) {
				index3 = i;
			}
		}
		// Hides the keyboard so it does not cover the dialog.
		Utils.hideSoftKeyBoard(this);
		View popView = LayoutInflater.from(mContext).inflate(
				R.layout.xfb_hometype_picker, null);
		tv_hometype_pop = (TextView) popView.findViewById(R.id.tv_homeType_pop);
		wv_room = (WheelView) popView.findViewById(R.id.wheel_room);
		wv_hall = (WheelView) popView.findViewById(R.id.wheel_hall);
		wv_toilet = (WheelView) popView.findViewById(R.id.wheel_toilet);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		initWheel(wv_room, choose_type1, index1);
		initWheel(wv_hall, choose_type2, index2);
		initWheel(wv_toilet, choose_type3, index3);
		// The preview starts from the stored labels, not from the wheel positions, and
		// updatePopText keeps it in step afterwards.
		tv_hometype_pop.setText(CHOOSE_TYPE1 + CHOOSE_TYPE2 + CHOOSE_TYPE3);
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirming stores the three wheel labels and writes them concatenated into
				// project_type, which submit later splits again.
				CHOOSE_TYPE2 = choose_type2[wv_hall.getCurrentItem()];
				CHOOSE_TYPE1 = choose_type1[wv_room.getCurrentItem()];
				CHOOSE_TYPE3 = choose_type3[wv_toilet.getCurrentItem()];
				project_type
						.setText(CHOOSE_TYPE1 + CHOOSE_TYPE2 + CHOOSE_TYPE3);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(popView);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		// The width is fixed in dp, independent of the display width read above.
		lp.width = (int) (300 * density); // 宽度
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * The popup views are new on each open, so each wheel gets exactly one pair of listeners.
	 * Wheels are non-cyclic, so scrolling stops at the first and last label.
	 */
	private void initWheel(WheelView wv, String[] items, int selectItem) {
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, items));
		wv.setCurrentItem(selectItem);
		wv.addChangingListener(changedListener);
		wv.addScrollingListener(scrolledListener);
		wv.setCyclic(false);
	}

	/**
	 * When a fling ends the preview is refreshed again, so the text shows the wheel's final row.
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			updatePopText(wheel);
		}
	};

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updatePopText(wheel);
		}
	};

	/**
	 * Rebuilds the preview from all three wheels whichever one moved, e.g. rows 2, 1, 0 give
	 * choose_type1[2] + choose_type2[1] + choose_type3[0]. It reads the wv_* and tv_hometype_pop
	 * fields, so these must belong to the open dialog.
	 */
	protected void updatePopText(WheelView wheel) {
		tv_hometype_pop.setText(choose_type1[wv_room.getCurrentItem()]
				+ choose_type2[wv_hall.getCurrentItem()]
				+ choose_type3[wv_toilet.getCurrentItem()]);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.update();
		}
	}

	/**
	 * Same pattern as showDialog(View) with one wheel of property types. It reuses the wv_room and
	 * tv_hometype_pop fields, so they always refer to whichever dialog opened last.
	 */
	@SuppressLint("InflateParams") protected void showDialog1(View v) {
		int index1 = 0;
		for (int i = 0; i < propertyTypeChoose.length; i++) {
			if (CHOOSE_PROPERTY_TYPE.equals(propertyTypeChoose[i])) {
				index1 = i;
			}
		}
		Utils.hideSoftKeyBoard(this);
		View popView = LayoutInflater.from(mContext).inflate(R.layout.xfb_category, null);
		tv_hometype_pop = (TextView) popView.findViewById(R.id.tv_homeType_pop);
		wv_room = (WheelView) popView.findViewById(R.id.wheel_room);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		initWheel1(wv_room, propertyTypeChoose, index1);
		tv_hometype_pop.setText(CHOOSE_PROPERTY_TYPE);
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only OK stores the choice; cancel leaves wuye_type and CHOOSE_PROPERTY_TYPE
				// unchanged.
				CHOOSE_PROPERTY_TYPE = propertyTypeChoose[wv_room
						.getCurrentItem()];
				wuye_type.setText(CHOOSE_PROPERTY_TYPE);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(popView);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		lp.width = (int) (240 * density); // 宽度
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * Identical to initWheel apart from the listener pair, which refreshes a single-label preview.
	 */
	private void initWheel1(WheelView wv, String[] items, int selectItem) {
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, items));
		wv.setCurrentItem(selectItem);
		wv.addChangingListener(changedListener1);
		wv.addScrollingListener(scrolledListener1);
		wv.setCyclic(false);
	}

	OnWheelScrollListener scrolledListener1 = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			updatePopText1(wheel);
		}
	};

	private OnWheelChangedListener changedListener1 = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updatePopText1(wheel);
		}
	};

	/**
	 * Shows only the label under the single property type wheel.
	 */
	protected void updatePopText1(WheelView wheel) {
		tv_hometype_pop.setText(propertyTypeChoose[wv_room.getCurrentItem()]);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.update();
		}
	}
	
	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("SimpleDateFormat") 
	public String getCurrentDate(String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * Creates customer on the first load only, so later fetches overwrite it field by field. Where
	 * bean has no value, the phone, layout, status and remark views still end up showing
	 * customer's earlier value, or null as empty text.
	 */
	private void setData() {
		if (customer == null) {
			customer = new Customer();
		}
		if (!StringUtils.isNullOrEmpty(bean.clientid)) {
			customer.customerID = bean.clientid;
			// The existence check is redone only when the server gave a clientid; otherwise the
			// previous result stays.
			query_judge_db = db.isExist(Customer.class, "customerID = '"+ quoteSql(customer.customerID) + "'");
		}
		if (!StringUtils.isNullOrEmpty(bean.zygwid)) {
			customer.userid = bean.zygwid;
		}
		if (bean != null) {
			if (StringUtils.isNullOrEmpty(bean.realname)) {
				et_name.setText("");
			} else {
				customer.name = bean.realname;
				et_name.setText(customer.name);
				// The cursor goes to the end of the name, capped at position 19, e.g. a 25
				// character name puts it at 19.
				if (customer.name.length()<19) {
					et_name.setSelection(customer.name.length());
				}else {
					et_name.setSelection(19);
				}
			}
			if (StringUtils.isNullOrEmpty(bean.gender)) {
				tv_sex.setText("");
			} else {
				customer.sex = bean.gender;
				tv_sex.setText(customer.sex);
			}
			if (StringUtils.isNullOrEmpty(bean.purpose)) {
				wuye_type.setText("");
			} else {
				customer.category = bean.purpose;
				wuye_type.setText(customer.category);
			}
			if (StringUtils.isNullOrEmpty(bean.mobile)) {
				tv_phone.setText("");
			} else {
				customer.phone = bean.mobile;
			}
			tv_phone.setText(customer.phone);
			if (StringUtils.isNullOrEmpty(bean.huxing)) {
				project_type.setText("");
			} else {
				customer.type = bean.huxing;
			}
			project_type.setText(customer.type);
			if (StringUtils.isNullOrEmpty(bean.price_min)) {
				et_price_min.setText("");
			} else {
				// Keeps the part before the decimal point, e.g. "150.00" becomes "150"; the dot is
				// escaped because split takes a regular expression.
				customer.price_min = bean.price_min.split("\\.")[0];
			}
			if (StringUtils.isNullOrEmpty(customer.price_min)) {
				et_price_min.setText("");
			} else {
				et_price_min.setText(customer.price_min);
			}
			if (StringUtils.isNullOrEmpty(bean.price_max)) {
				et_price_max.setText("");
			} else {
				customer.price_max = bean.price_max.split("\\.")[0];
			}
			if (StringUtils.isNullOrEmpty(customer.price_max)) {
				et_price_max.setText("");
			} else {
				et_price_max.setText(customer.price_max);
			}
			if (StringUtils.isNullOrEmpty(bean.status)) {
				tv_customerstatus.setText("");
			} else {
				customer.userstate = bean.status;
			}
			tv_customerstatus.setText(customer.userstate);
			if (StringUtils.isNullOrEmpty(bean.remark)) {
				et_content.setText("");
			} else {
				customer.content = bean.remark;
			}
			et_content.setText(customer.content);
			// The order entry button appears only when mApp.isQudaoDianShang() is true. The order
			// list appears only when the first order has both an orderno and a projname, and the
			// adapter gets the whole list.
			if (mApp.isQudaoDianShang()) {
				order_entry_ll_customer_information.setVisibility(View.VISIBLE);
				if (orders != null && !orders.isEmpty() && orders.get(0) != null && !StringUtils.isNullOrEmpty(orders.get(0).orderno) && !StringUtils.isNullOrEmpty(orders.get(0).projname)) {
					order_form_form_customer_information.setVisibility(View.VISIBLE);
					customer_detail_adapter = new CustomerDetailAdapter(this, orders);
					listview.setAdapter(customer_detail_adapter);
				}
			}
			// The chat button and its divider are shown only when an IM username came with the
			// intent; str1 keeps that name for the local save.
			if (!StringUtils.isNullOrEmpty(im_username)) {
				customer.str1 = im_username;
				iv_chat_line_v.setVisibility(View.VISIBLE);
				iv_chat_ll_customer_detail_id.setVisibility(View.VISIBLE);
			} else {
				customer.str1 = "";
			}
			addView();
		}
	}

	/**
	 * Inserts a placeholder chat row for customer.user_key when the distinct-user list lacks that
	 * key, or when the list is null; an empty non-null list inserts nothing. Both sender and
	 * recipient carry the "x:" prefix with the logged-in username, and the timestamps are fixed
	 * strings.
	 */
	private void chatData() {
		if (!StringUtils.isNullOrEmpty(customer.user_key)) {
			List<Chat> chats = chatdb.getDistinctUser_New("");

			if (chats != null && chats.size() >= 1) {
				if (isAddChat(chats, customer.user_key)) {
					Chat chat = new Chat();
					chat.user_key = customer.user_key;
					chat.form = customer.name;
					chat.tousername = customer.str1;
					chat.form = customer.str1;
					chat.isComMsg = 1;
					chat.sendtime = "2000-00-00 15:39:11";

					chat.sendto = "x:" + mApp.getUserInfo_Xfb().username;
					chat.username = "x:" + mApp.getUserInfo_Xfb().username;
					chat.command = "chat";
					chat.port = "0";
					chat.messagetime = "2000-00-00 15:39:11";
					chatdb.insertnew(chat);
					// The row is inserted with isComMsg 1, then that column is set to "0" for
					// every row with this user_key.
					chatdb.updateColum("isComMsg", "0", "user_key",
							chat.user_key);
				}
			} else if (chats == null) {
				Chat chat = new Chat();
				chat.user_key = customer.user_key;
				chat.form = customer.name;
				chat.tousername = customer.str1;
				chat.form = customer.str1;
				chat.isComMsg = 1;
				chat.sendtime = "2000-00-00 15:39:11";

				chat.sendto = "x:" + mApp.getUserInfo_Xfb().username;
				chat.username = "x:" + mApp.getUserInfo_Xfb().username;
				chat.command = "chat";
				chat.port = "0";
				chat.messagetime = "2000-00-00 15:39:11";
				chatdb.insertnew(chat);
				chatdb.updateColum("isComMsg", "0", "user_key",
						chat.user_key);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child returning result code 100 also closes this screen; showFunctions starts the edit
		// screen with request code 100.
		if (resultCode == 100) {
			finish();
		}
	}

	/**
	 * Pre-selects the current text in the list. Text not in the list gives -1, so nothing is
	 * checked, while empty text selects the first item.
	 */
	private void showDialog(String title, String[] arr, TextView tv) {
		Utils.hideSoftKeyBoard(this);
		String s = tv.getText().toString();
		int position = getItemPosition(arr, s);
		if (StringUtils.isNullOrEmpty(s))
			position = 0;
		showDialog(title, arr, tv, position);
	}

	private void showDialog(String title, final String[] arr, final TextView tv,
			int which) {
		new AlertDialog.Builder(mContext).setTitle(title)
				.setSingleChoiceItems(arr, which, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Guards against a negative index before reading the array.
						if (which > -1) {
							tv.setText(arr[which]);
						}
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Returns the index of the first exact match, or -1 when either argument is null or nothing
	 * matches, e.g. "b" in {"a","b","b"} gives 1.
	 */
	public static int getItemPosition(String[] arr, String s) {
		int position = -1;
		if (arr == null || s == null) {
			return position;
		}
		for (int i = 0; i < arr.length; i++) {
			if (s.equals(arr[i])) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Offers edit, delete and cancel as a plain item list; edit sends the whole customer to
	 * CustomerInputActivity and expects a result.
	 */
	private void showFunctions() {
		String[] functions = { "编辑", "删除", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle("请选择").setItems(functions,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:// 编辑
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											CustomerInputActivity.class);
									intent.putExtra("customer", customer);
									intent.putExtra("from", false);
									startActivityForResult(intent, 100);
									break;
								case 1:// 删除
									deleteDialog();
									break;
								case 2:// 取消
									dialog.dismiss();
									break;
								}
							}
						});
		builder.create().show();

	}

	/**
	 * On confirm, deletes the local Customer and CustomerLog rows and clears customerName on
	 * matching CalendarRemindInfo rows. Rows are matched by _id when customerID is null, otherwise
	 * by customerID, and always by the logged-in user. The success toast and finish run after the
	 * try block whether or not a statement threw.
	 */
	private void deleteDialog() {
		new SolvivoDialog(mContext, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});

		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext);
		builder.setTitle("提示信息")
				.setMessage("确定要删除客户吗？一经删除无法恢复！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {

							// quoteSql doubles single quotes in text values placed inside quoted
							// literals.
							if (customer.customerID == null) {

								db.delete(Customer.class, "_id="
										+ customer._id
										+ " and phone='"
										+ quoteSql(customer.phone)
										+ "' and userid="
										+ mApp.getUserInfo_Xfb().userid);
							} else {
								db.delete(
										Customer.class,
										"customerID='"
												+ quoteSql(customer.customerID)
												+ "' and phone='"
												+ quoteSql(customer.phone)
												+ "' and userid="
												+ mApp.getUserInfo_Xfb().userid);
							}

							if (customer.customerID == null) {

								db.delete(CustomerLog.class, "_id="
										+ customer._id
										+ " and userID="
										+ mApp.getUserInfo_Xfb().userid);
							} else {
								db.delete(
										CustomerLog.class,
										"customerID='"
												+ quoteSql(customer.customerID)
												+ "' and userID="
												+ mApp.getUserInfo_Xfb().userid);
							}

							if (customer.customerID == null) {

								String sql = "update CalendarRemindInfo set customerName = null where customerId="
										+ "'"
										+ customer._id
										+ "'"
										+ " and username="
										+ mApp.getUserInfo_Xfb().username;
								db.updateData(sql);

							} else {
								String sql = "update CalendarRemindInfo set customerName = null where customerId="
										+ "'"
										+ quoteSql(customer.customerID)
										+ "'"
										+ " and username="
										+ mApp.getUserInfo_Xfb().username;
								db.updateData(sql);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						Utils.toast(mContext, "删除成功！");
						dialog.dismiss();
						finish();

					}
				}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		builder.setCancelable(true);
		builder.show();

	}

	/**
	 * Row adapter for the order list; it keeps its own copy of the orders, so it shows the list as
	 * it was when setData created it.
	 */
	class CustomerDetailAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Order> list = new ArrayList<Order>();

		public CustomerDetailAdapter(Context context, ArrayList<Order> list) {
			this.context = context;
			if (this.list != null)
				this.list.clear();
			this.list.addAll(list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" }) 
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// A new row view is inflated on each call, so the Holder only groups lookups for this
			// call.
			Holder holder = new Holder();
			final View view = LayoutInflater.from(context).inflate(R.layout.xfb_customer_detail_item, null);
			holder.rl_ll = (RelativeLayout) view.findViewById(R.id.entry_rl_ll_customer_detail_item_id);
			holder.tv_orderno = (TextView) view.findViewById(R.id.entry1_tv_rl_ll_customer_detail_item_id);
			holder.tv_projname = (TextView) view.findViewById(R.id.entry3_tv_rl_ll_customer_detail_item_id);
			holder.v_line_h = (View) view.findViewById(R.id.line_h_customer_detail_item_id);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_customer_detail_item_id);
			Order order = list.get(position);
			// With no order number, a placeholder is shown and the arrow icon is hidden.
			if (StringUtils.isNullOrEmpty(order.orderno)) {
				holder.tv_orderno.setText("订单暂无");
				iv.setVisibility(View.GONE);
			} else {
				holder.tv_orderno.setText(order.orderno);
			}
			if (StringUtils.isNullOrEmpty(order.projname)) {
				holder.tv_projname.setText("[暂无]");
			} else {
				holder.tv_projname.setText("[" + order.projname + "]");
			}
			// The last row hides its divider line.
			if (position == list.size() - 1) {
				holder.v_line_h.setVisibility(View.GONE);
			}
			// Rows without an orderid are not clickable; others open CloudCustomerDetailActivity
			// with the orderid sent as contactid.
			if (!StringUtils.isNullOrEmpty(order.orderid)) {
				final String contactid = order.orderid;
				holder.rl_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.trackEvent("新房帮app-2.6.1-客户详情", "点击", "订单列表");
						Intent intent = new Intent(CustomerDetailActivity.this,	CloudCustomerDetailActivity.class);
						intent.putExtra("contactid", contactid);
						startActivityForAnima(intent);
					}
				});
			}
			return view;
		}
	}

	/**
	 * Plain holder for one order row's views.
	 */
	class Holder {
		TextView tv_orderno, tv_projname;
		View v_line_h;
		RelativeLayout rl_ll;
	}

	/**
	 * Shows a progress dialog and clears orders before the request. The background step sends
	 * zygwid and cid to the endpoint given as params[0], and onPostExecute either fills the screen
	 * or switches to the error layout.
	 */
	private class CustomerDetailAsy extends AsyncTask<String, Void, ListBeanCustomerDetailResult<T>> {
		Dialog dialog = null;

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍等");
			if (orders != null) {
				orders.clear();
			}
		}

		@SuppressWarnings("unchecked")
		protected ListBeanCustomerDetailResult<T> doInBackground(String... params) {
			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("zygwid", mApp.getUserInfo_Xfb().userid);
			pairs.put("cid", customer_detail_cid);
			// The roots array and the prototype objects are passed in the same order, and the
			// parsed lists are looked up in the result map by these same names.
			String[] roots = { "order","follow" };
			Object[] obj = new Object[] { new Order(),new Follow() };
			ListBeanCustomerDetailResult<T> tByPullXmlCustomerDetail;
			try {
				tByPullXmlCustomerDetail = HttpApi
						.getTByPullXmlCustomerDetail(params[0], pairs, roots,obj);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception becomes a null result, which onPostExecute treats as a network
				// failure.
				tByPullXmlCustomerDetail = null;
			}
			return tByPullXmlCustomerDetail;
		}

		@Override
		protected void onPostExecute(ListBeanCustomerDetailResult<T> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing() && CustomerDetailActivity.this != null && !CustomerDetailActivity.this.isFinishing())
				dialog.dismiss();
			if (result != null) {
				bean = result.getBean();
				// The lists are stored unchecked; if a key is missing they become null, and
				// addView and setData both check for null.
				follows = (ArrayList<Follow>) result.getMap().get("follow");
				orders = (ArrayList<Order>) result.getMap().get("order");
				// A result with no bean is handled like a failure. The header loses its save
				// button, the save gate closes, and the error view replaces the content.
				if (bean != null) {
					baseLayout.setButtonTypeAndInfo("返回", "客户详情", "保存");
					rl_nettwork_analyzing.setVisibility(View.VISIBLE);
					ll_error.setVisibility(View.GONE);
					analyzing_save = true;
					setData();
				} else {
					baseLayout.setButtonTypeAndInfo("返回", "客户详情");
					toast("网络连接错误，请检查您的网络");	
					analyzing_save = false;
					ll_error.setVisibility(View.VISIBLE);
					rl_nettwork_analyzing.setVisibility(View.GONE);
				}
			} else {
				baseLayout.setButtonTypeAndInfo("返回", "客户详情");
				toast("网络连接错误，请检查您的网络");	
				analyzing_save = false;
				ll_error.setVisibility(View.VISIBLE);
				rl_nettwork_analyzing.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs only after the server accepted the edit. It rewrites the local Customer row when one
	 * exists and reports success unless the update threw, so a missing local row still counts as a
	 * success.
	 */
	@SuppressLint("SimpleDateFormat") 
	private class SaveOrUpdateAsy extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				toast("保存成功!", 3000);
				// The screen finishes 2000 ms later with result code 3, so the success toast is
				// visible first.
				new Timer().schedule(new TimerTask() {
					public void run() {
						Intent in = new Intent(CustomerDetailActivity.this,
								MyCustomersActivity.class);
						CustomerDetailActivity.this.setResult(3, in);
						finish();
					}
				}, 2000);
			} else {
				toast("保存失败!");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = true;
			try {
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				customer.str3 = str;
				// Before this runs, submit ensures name is non-empty and content is non-null, so
				// these replaceAll calls have strings to work on.
				String name = customer.name.replaceAll("'", "''");
				String content = customer.content.replaceAll("'", "''");
				if (query_judge_db) {
					String sql = "update " + customer.getClass().getSimpleName()
							+ " set " + "name='" + name + "',sex='"
							+ quoteSql(customer.sex) + "',phone='" + quoteSql(customer.phone)
							+ "',content='" + content
							 + "',userstate='"
							+ quoteSql(customer.userstate) + "'," + "type='"
							+ quoteSql(customer.type) + "',price_min='" + quoteSql(customer.price_min)
							+ "',price_max='" + quoteSql(customer.price_max) + "',"
							+ "category='" + quoteSql(customer.category) + "',"
							+ "room='" + quoteSql(customer.room) + "',"
							+ "str1='" + quoteSql(customer.str1)
							+ "',str3='" + quoteSql(customer.str3)
							+ "' where customerID='"
							+ quoteSql(customer.customerID) + "'" + " and userid="
							+ customer.userid;
					db.updateData(sql);
				}
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
			}
			return success;
		}
	}

	/**
	 * Posts the edited fields with the customer's zygwid and cid. A successful response leads to
	 * the local save, and a null response shows a network error toast.
	 */
	private class CustomerDetailModificationAsy extends
			AsyncTask<Void, Void, CustomerDetailStatus> {
		private Dialog mDialog;

		protected void onPreExecute() {
			// The progress dialog is created only when the activity is not finishing, hence the
			// null check before dismissing it.
			if (CustomerDetailActivity.this != null
					&& !CustomerDetailActivity.this.isFinishing())
				mDialog = Utils.showProcessDialog(mContext, "正在提交保存...");
			super.onPreExecute();
		}

		@Override
		protected CustomerDetailStatus doInBackground(Void... params) {
			CustomerDetailStatus beanByPullXml;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("zygwid", customer.userid);
				pairs.put("cid", customer.customerID);
				pairs.put("realname", customer.name);
				pairs.put("mobile", customer.phone);
				pairs.put("gender", sex_submit_number);
				pairs.put("avaliable", status_submit_number);
				pairs.put("purpose", customer.category);
				pairs.put("room", customer.room);
				pairs.put("hall", tall);
				pairs.put("toilet", toilet);
				pairs.put("price_min", customer.price_min);
				pairs.put("price_max", customer.price_max);
				pairs.put("remark", customer.content);
				beanByPullXml = HttpApi.getBeanByPullXml("367.aspx",pairs, CustomerDetailStatus.class);
			} catch (Exception e) {
				e.printStackTrace();
				beanByPullXml = null;
			}
			return beanByPullXml;
		}

		@Override
		protected void onPostExecute(CustomerDetailStatus result) {
			if (mDialog != null && CustomerDetailActivity.this != null
					&& !CustomerDetailActivity.this.isFinishing())
				mDialog.dismiss();
			super.onPostExecute(result);
			Analytics.trackEvent("新房帮app-2.6.1-客户详情", "点击", "保存");
			if (result != null) {
				// Only the result "18201" continues to the local save; any other non-null result
				// ends here without a message.
				if (!StringUtils.isNullOrEmpty(result.result)
						&& result.result.equals("18201")) {
					new SaveOrUpdateAsy().execute();
				}
			} else {
				toast("网络连接失败");
			}

		}

	}

	/**
	 * Posts genjin_sql as the content for this cid. On the result "18501" the note is mirrored
	 * locally and the detail is fetched again.
	 */
	private class CustomerGenjinDetailAsy extends AsyncTask<Void, Void, CustomerDetailStatus> {
		private Dialog mDialog;

		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = Utils.showProcessDialog(mContext, "正在提交保存...");
		}

		@Override
		protected void onPostExecute(CustomerDetailStatus result) {
			super.onPostExecute(result);
			if (mDialog != null && CustomerDetailActivity.this != null	&& !CustomerDetailActivity.this.isFinishing()) {
				mDialog.dismiss();
			}
			if (result != null) {
				if (!StringUtils.isNullOrEmpty(result.result)
						&& result.result.equals("18501")) {
					toast("添加跟进成功!");
					setCustomerGenjin();
				}
			} else {
				toast("网络连接失败");
			}
		}
		@SuppressLint("SimpleDateFormat") 
		private void setCustomerGenjin() {
			CustomerLog clientGenjin = new CustomerLog();
			clientGenjin.content = genjin_sql;
			Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateStr = dateFormat.format(date);
			clientGenjin.createtime = dateStr;
			Riqitoxiqi ri = new Riqitoxiqi();
			String week = "";
			try {
				// The part before the space in a "yyyy-MM-dd HH:mm:ss" string is the date alone,
				// which ri takes as input; ri.output() becomes the week value.
				ri.input(dateStr.split(" ")[0]);
				ri.CalcDay();
				week = ri.output();
				clientGenjin.week = week;
			} catch (IOException e) {
				e.printStackTrace();
			}
			clientGenjin.customerID = customer.customerID;
			if (customer.userid != null)
				clientGenjin.userID = customer.userid;
			db.addNoThread(clientGenjin, "CustomerLog");
			CustomerLog lastCustomer = db.queryFirst(CustomerLog.class, "userID="+customer.userid);
			clientGenjin.fid = lastCustomer._id;
			String sql = "update " + clientGenjin.getClass().getSimpleName() + " set fid='" + lastCustomer._id + "'" + " where _id=" + lastCustomer._id + " and userID=" + mApp.getUserInfo_Xfb().userid;
			UtilsLog.i("msg", "sql:" + sql);
			db.updateData(sql);

			try {
				// 跟进内容写入 SQL 前转义单引号
				String follow = genjin_sql.replaceAll("'", "''");
				// Locates the Customer row by _id when there is no customerID, otherwise by
				// customerID, the same rule deleteDialog uses.
				if (customer.customerID == null) {
					sql = "update Customer set last_fllow_time='"+ dateStr  + "', follow='" + follow + "' where  _id =" + customer._id + " and userid=" + customer.userid;
					db.updateData(sql);
				} else {
					sql = "update Customer set last_fllow_time='"+ dateStr + "', follow='" + follow + "' where customerID ='"+ quoteSql(customer.customerID) + "' and userid="+ customer.userid;
					db.updateData(sql);
				}
			} catch (Exception e) {
			}
			// This fetch is started directly, so customerDetailAsy does not track it and
			// requestData cannot cancel it.
			new CustomerDetailAsy().execute(new String[] { "366.aspx" });
		}
		@Override
		protected CustomerDetailStatus doInBackground(Void... params) {
			CustomerDetailStatus beanByPullXml;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("zygwid", mApp.getUserInfo_Xfb().userid);
				pairs.put("cid", customer_detail_cid);
				pairs.put("content", genjin_sql);
				beanByPullXml = HttpApi.getBeanByPullXml("365.aspx",
						pairs, CustomerDetailStatus.class);
			} catch (Exception e) {
				e.printStackTrace();
				beanByPullXml = null;
			}
			return beanByPullXml;
		}
	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil; null passes through unchanged.
	 */
	private static String quoteSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Accepts exactly 11 characters that are all digits, e.g. "13800000000"; any other length
	 * returns false before the pattern runs.
	 */
	private boolean isMobileNumber(String mobiles) {
		if (mobiles.length() == 11) {
			Pattern pattern = Pattern.compile("[0-9]*");
			return pattern.matcher(mobiles).matches();
		}
		return false;
	}
	
	/**
	 * Accepts an optional 0 followed by 2 or 3 digits, then groups starting with 2-9 followed by 6
	 * or 7 digits, then an optional 1 to 4 digits. For example, "87654321" matches as 8 followed
	 * by 7 digits, and "07558765432" matches with 0755 in front.
	 */
	public static boolean isTelMatchStr(String mobiles){
		Pattern p = Pattern.compile("^(0[0-9]{2,3})?([2-9][0-9]{6,7})+([0-9]{1,4})?$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}


	/**
	 * Fills the follow section only when the first entry has an addtime, a week or a content. The
	 * old rows are removed first, so a refetch does not duplicate entries; otherwise the whole
	 * section is hidden.
	 */
	@SuppressLint({ "SimpleDateFormat", "InflateParams" }) 
	private void addView() {
		if (follows != null) {
			if ((follows.size() > 0
					&& follows.get(0) != null && !StringUtils.isNullOrEmpty(follows.get(0).addtime))
					|| (follows.size() > 0
					&& follows.get(0) != null && !StringUtils.isNullOrEmpty(follows.get(0).week))
					|| (follows.size() > 0
					&& follows.get(0) != null && !StringUtils.isNullOrEmpty(follows.get(0).content))) {
				// One shared set of layout params gives each row full width and its own content
				// height.
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				genjinLinearLayout.setVisibility(View.VISIBLE);
				ll_genjin.removeAllViews();
				for (int i = 0; i < follows.size(); i++) {
					View childView = mInflater.inflate(R.layout.xfb_genjin_item, null);
					TextView tv_data = (TextView) childView.findViewById(R.id.tv_data);
					TextView tv_time = (TextView) childView.findViewById(R.id.tv_time);
					TextView tv_content = (TextView) childView.findViewById(R.id.tv_content);
					TextView tv_libai = (TextView) childView.findViewById(R.id.tv_libai);

					SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
					if (follows.get(i) != null 
							&& !StringUtils.isNullOrEmpty(follows.get(i).addtime)) {
						// The time shown is the part after the space, e.g. "HH:mm:ss" from
						// "yyyy-MM-dd HH:mm:ss".
						tv_time.setText(follows.get(i).addtime.split(" ")[1].trim());
					}
					try {
						if (follows.get(i) != null && !StringUtils.isNullOrEmpty(follows.get(i).addtime)) {
							s.parse(follows.get(i).addtime.split(" ")[0].trim());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Missing week or content values are set to empty text explicitly.
					if (follows.get(i) != null && !StringUtils.isNullOrEmpty(follows.get(i).week)) {
						tv_libai.setText(follows.get(i).week);
					} else {
						tv_libai.setText("");
					}
					if (follows.get(i) != null && !StringUtils.isNullOrEmpty(follows.get(i).content)) {
						tv_content.setText(follows.get(i).content);
					} else {
						tv_content.setText("");
					}
					if (follows.get(i) != null 
							&& !StringUtils.isNullOrEmpty(follows.get(i).addtime)) {
						// The date label comes from StringUtils.getStringFormatDate2 applied to
						// the full addtime.
						tv_data.setText(StringUtils.getStringFormatDate2(follows
								.get(i).addtime));
					} else {
						tv_data.setText("");
					}
					ll_genjin.addView(childView, llp);
				}
				// Returning here skips the hide call below, which runs only when the first entry
				// has nothing to show.
				return;
			}
			genjinLinearLayout.setVisibility(View.GONE);
		} else {
			genjinLinearLayout.setVisibility(View.GONE);
		}
	}
}
