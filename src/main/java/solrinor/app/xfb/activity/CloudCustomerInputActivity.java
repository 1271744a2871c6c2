/*
 * Shows one customer's record in a form and saves only the fields the user changed. onCreate
 * checks the login, then finds the views, wires the click handlers and calls initData, which loads
 * the choice lists and either shows a passed MyCustomerInfo or fetches the record with
 * GetDetailAsy. setData fills the views and keeps the record in info as the baseline. Pickers
 * write their choice into TextViews and set isChange. On save, SaveDetailAsy compares each view
 * with info and sends the differing fields through getBeanByPullXml and buildUrl, which signs the
 * query. The isClick extra decides whether any field can be edited, and prodialog is shared by
 * every background task.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.Dfylinfo;
import solrinor.app.xfb.entity.ListBeanResult;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.Projname;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.RemindInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.SolvivoDialog;
import solrinor.app.xfb.view.WuxiaoDialog;
import solrinor.app.xfb.widget.wheel.OnWheelChangedListener;
import solrinor.app.xfb.widget.wheel.OnWheelScrollListener;
import solrinor.app.xfb.widget.wheel.WheelView;
import solrinor.app.xfb.widget.wheel.adapter.ArrayWheelAdapter;

/**
 * Most fields hold views, choice arrays or request state. The background tasks are inner classes,
 * so they read and write these fields directly from doInBackground and onPostExecute.
 */
public class CloudCustomerInputActivity extends BaseActivity {

	/**
	 * Layout rows that act as click targets. Their ids select the case in onClick.
	 */
	private LinearLayout ll_sex, ll_error, ll_more, ll_room_Structure,
			ll_area, ll_motivation, ll_pay, ll_care_center, ll_scrollview,
			ll_more_content, ll_yixiang, ll_work,ll_huxing;
	private LinearLayout ll_header_right;
	private EditText et_name, et_sleep_place;
	private TextView tv_sex, tv_huxing, tv_phone, tv_yixiang, tv_area,
			tv_room_Structure, tv_more, tv_motivation, tv_care_center, tv_pay,
			tv_projname;
	private TextView tv_yixiang_quyu, tv_yetai_type, tv_customer_from,
			tv_price_min, tv_work,tv_hukou, tv_income, tv_qualification;
	private RelativeLayout rl_hukou,rl_yixiang_quyu, rl_yetai_type,rl_income,rl_qualification,
			rl_customer_from, rl_yixing_totalprice;
	private ImageView iv_more;
	/**
	 * Choice lists loaded from resources in initData. showDialog shows one of them and writes the
	 * chosen string into the matching TextView.
	 */
	private String[] choose_sex, choose_huxing, choose_yixiang_area,choose_wuxiao,choose_income,choose_qualification,
			choose_room_Structure, choose_know_path, choose_motivation,
			choose_care_center, choose_pay, choose_type1,
			choose_type2, choose_type3, choose_yetai, choose_frome, choose_count_price, choose_work_type;
	private String[] choose_hukou;
	private String[] array_yixiang = null;
	private Display display;
	/**
	 * name and gender are captured by isValid or isChanged and read later by SaveDetailAsy.
	 * SaveDetailAsy also overwrites price_min with the normalized price range.
	 */
	private String name, gender, contactid, mainid, price_min;
	private WheelView wv_room, wv_hall, wv_toilet;
	private TextView tv_hometype_pop;
	private Dialog prodialog;
	/**
	 * The current room, hall and toilet selection for showProjectDialog. The OK button updates
	 * them, so the next opening starts at the previous choice.
	 */
	private String CHOOSE_TYPE1 = "1室";
	private String CHOOSE_TYPE2 = "1厅";
	private String CHOOSE_TYPE3 = "1卫";
	private String CHOOSE_1 = "室";
	private String CHOOSE_2 = "厅";
	private String CHOOSE_3 = "卫";
	/**
	 * Stays 1.0 until initData reads the display metrics. It scales the 300-unit width of the
	 * house-type dialog.
	 */
	private float density = 1.0f;
	/**
	 * Kept so requestData can cancel a running fetch before it starts a new one.
	 */
	private GetDetailAsy dataAsy = null;
	/**
	 * The record as last loaded. The save and change checks compare the current view text against
	 * it field by field.
	 */
	private MyCustomerInfo info;
	/**
	 * Passed to the success toast for positioning. onWindowFocusChanged fills it in.
	 */
	private int statusbarHeight=0;
	private ScrollView sv_body=null;
	/**
	 * Set by every picker callback. isChanged returns it when name, gender and living area match
	 * the baseline.
	 */
	private boolean isChange=false;//数据是否已修改
	/**
	 * When non-empty and the customer has a mobile number, a successful save offers to send this
	 * text by SMS instead of finishing at once.
	 */
	private String messageinfo=null;//短信内容
	/**
	 * Comes from the "isClick" extra, which defaults to true. When false, the pickers do nothing,
	 * the save button stays hidden and the phone number is masked.
	 */
	private Boolean isClick;
	private View[] views = new View[7];
	private View dilaogView = null;
	/**
	 * Shared by the focus multi-select and the invalid-reason picker. Each one clears it before
	 * use, so one picker's selections never carry into the other.
	 */
	private HashSet<String> choiceSet = new HashSet<String>();
	private GetPriceAsy getPriceAsy;
	private PopupWindow popupWindow;
	private HashMap<String, String> fromMap = new HashMap<String, String>();
	private String[] str_arr_source = null;
	
	//客户来源名称与提交代码的对应关系
	public CloudCustomerInputActivity(){
		// Keys must match the source names shown in tv_customer_from. For example, "外呼" is sent as
		// "appluru_wh".
		fromMap.put("朋友介绍", "appluru_pyjs");
		fromMap.put("外呼", "appluru_wh");
		fromMap.put("看房团", "appluru_kft");
		fromMap.put("外拓", "appluru_wt");
		fromMap.put("走近", "appluru_zj");
		fromMap.put("IM咨询", "appluru_im");
		fromMap.put("潜客推荐", "appluru_qktj");
		fromMap.put("其他", "appluru_qt");
	}
	
	/**
	 * A reused instance repeats the login check. A logged-out user is sent to LoginActivity with
	 * the extra date "2" and the last username, if one is known, and this screen closes.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!mApp.isLogined()) {
			Intent intent1 = new Intent(mContext, LoginActivity.class);
			intent1.putExtra("date", "2");
			if(mApp.getUserInfo_Xfb()!=null){
			intent1.putExtra("username", mApp.getUserInfo_Xfb().username);
			}
			startActivity(intent1);
			finish();
		}
	}

	/**
	 * Finds the views, registers listeners and then loads data, in that order. initData may call
	 * setData or hide views, and registerListener needs the views to be non-null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!mApp.isLogined()) {
			Intent intent1 = new Intent(mContext, LoginActivity.class);
			intent1.putExtra("date", "2");
			if(mApp.getUserInfo_Xfb()!=null){
			intent1.putExtra("username", mApp.getUserInfo_Xfb().username);
			}
			startActivity(intent1);
			finish();
		} else {
			setView(R.layout.xfb_cloud_customer_input, 1);
			setTitle("返回", "客户资料", "保存");
			initView();
			registerListener();
			initData();
			// Keeps the keyboard hidden when the screen opens and resizes the window when the
			// keyboard appears, so the form stays reachable.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	/**
	 * Loads every choice list and the display density, then reads contactid, mainid, isClick and
	 * the optional record from the intent to decide how the record is obtained.
	 */
	private void initData() {
		choose_sex = getResources().getStringArray(R.array.sex_1);
		choose_yixiang_area = getResources().getStringArray(R.array.yixiang_area);
		choose_room_Structure = getResources().getStringArray(
				R.array.choose_room_Structure);
		choose_know_path = getResources().getStringArray(R.array.choose_know_path);
		choose_motivation = getResources().getStringArray(R.array.choose_motivation);
		choose_care_center = getResources().getStringArray(R.array.choose_care_center);
		choose_pay = getResources().getStringArray(R.array.choose_pay);
		choose_type1 = getResources().getStringArray(R.array.loupan_type_1);
		choose_type2 = getResources().getStringArray(R.array.loupan_type_2);
		choose_type3 = getResources().getStringArray(R.array.loupan_type_3);
		choose_yetai = getResources().getStringArray(R.array.yetai_type);
		choose_frome = getResources().getStringArray(R.array.customer_from);
		choose_work_type = getResources().getStringArray(R.array.work_type);//职业
		choose_wuxiao = getResources().getStringArray(R.array.choose_wuxiao);
		choose_huxing=getResources().getStringArray(R.array.xfb_wanttype);
		array_yixiang = getResources().getStringArray(R.array.choose_customer_intent);
		
		//渠道电商
		choose_hukou = getResources().getStringArray(R.array.choose_hukou);
		choose_income = getResources().getStringArray(R.array.choose_income);
		choose_qualification = getResources().getStringArray(R.array.choose_qualification);
		//end

		DisplayMetrics metric = new DisplayMetrics();
		display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metric);
		density = metric.density;

		Intent intent = getIntent();
		contactid = intent.getStringExtra("contactid");
		mainid = intent.getStringExtra("mainid");
		// An absent extra counts as editable.
		isClick = intent.getBooleanExtra("isClick", true);//当为false时，不能修改信息，当为true能修改

		// A wrong extra type throws here. It is caught and info stays null, so the code falls
		// through to the request or finish branches below.
		try {
			info = (MyCustomerInfo) intent.getSerializableExtra("myInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// In channel mode a passed record is shown at once, a missing record with no ids closes
		// the screen, and otherwise the record is fetched. Outside channel mode only contactid is
		// required, and the record is always fetched.
		if (mApp.isQudaoDianShang()) {
			if (info == null && StringUtils.isNullOrEmpty(mainid)
					&& StringUtils.isNullOrEmpty(contactid)) {
				toast("数据请求失败，请重试！");
				finish();
			} else if (info != null) {
				ll_error.setVisibility(View.GONE);
				sv_body.setVisibility(View.VISIBLE);
				// A record passed in through the intent never shows the save button, even when
				// isClick is true.
				ll_header_right.setVisibility(View.GONE);
				setData(info);
			} else {
				requestData();
			}

		} else {
			if (StringUtils.isNullOrEmpty(contactid)) {
				toast("数据请求失败，请重试！");
				finish();
			} else {
				requestData();
			}
		}
	}

	/**
	 * 设置数据
	 */
	private void setData(MyCustomerInfo info) {
		// Stores the record before filling the views, so the later change checks compare against
		// exactly what was shown.
		this.info = info;
		if (info != null) {
			if (StringUtils.isNullOrEmpty(info.realname)) {
				et_name.setText("");
			} else {
				et_name.setText(info.realname);
			}
			// The name can be edited only when updatename is "1" and the screen is editable. Any
			// other value locks it.
			if ("1".equals(info.updatename) && isClick) {// 等于1且可编辑时，能改名字
				et_name.setEnabled(true);
				
			} else {// 等于0或其他状态
				et_name.setEnabled(false);
			}
			
			// Maps "1" to 男 and "0" to 女 after trimming, so " 1" also shows 男. Any other value
			// leaves the field blank.
			if(!StringUtils.isNullOrEmpty(info.gender)){
				if("1".equals(info.gender.trim())){
					tv_sex.setText("男");
				}else if("0".equals(info.gender.trim())){
					tv_sex.setText("女");
				}else{
					tv_sex.setText("");
				}
			}else{
				tv_sex.setText("");
			}
			
			if (StringUtils.isNullOrEmpty(info.mobile)) {
				tv_phone.setText("");
			} else {
				// In read-only mode the number is masked: the first three characters, then "****",
				// then everything from index 7. For example, "12345678901" becomes "123****8901".
				if (!isClick) {
					StringBuffer sb = new StringBuffer();
					sb.append(new StringBuilder(info.mobile.substring(0, 3))
							.append("****").append(
									info.mobile.substring(7, info.mobile.length()))
							.toString());
					tv_phone.setText(sb.toString());
				} else {
					tv_phone.setText(info.mobile);
				}
			}
			
			// Prefers require_projname and falls back to projname.
			if (!StringUtils.isNullOrEmpty(info.require_projname)) {
				tv_projname.setText(info.require_projname);
			} else if (!StringUtils.isNullOrEmpty(info.projname)) {
				tv_projname.setText(info.projname);
			} else {
				tv_projname.setText("");
			}
			if(StringUtils.isNullOrEmpty(info.customer_intent)){
				tv_yixiang.setText("");
			}else{
				tv_yixiang.setText(info.customer_intent);
			}
			tv_huxing.setText(info.require_huxing);
			
			// Builds the price label that SaveDetailAsy parses back. Min 100 and max 150 give
			// "100-150万", only 100 gives "100万以上", and only 150 gives "150万以下". If both are zero
			// or unparsable, the label is null. A value that fails to parse counts as 0.
			String temp=null;
			Float price_min=0.0f;
			try {
				price_min = Float.valueOf(info.require_price_min);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Float price_max=0.0f;
			try {
				price_max = Float.valueOf(info.require_price_max);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(price_min!=0.0f&&price_max!=0.0f){
				temp=new StringBuilder().append(info.require_price_min).append("-").append(info.require_price_max).append("万").toString();
			}else if(price_min!=0.0f){
				temp=new StringBuilder().append(info.require_price_min).append("万以上").toString();
			}else if(price_max!=0.0f){
				temp=new StringBuilder().append(info.require_price_max).append("万以下").toString();
			}
			
			tv_price_min.setText(temp);
			
			if(StringUtils.isNullOrEmpty(info.intent_area)){
				tv_area.setText("");
			}else{
				tv_area.setText(info.intent_area);
			}
			if(StringUtils.isNullOrEmpty(info.family_structure)){
				tv_room_Structure.setText("");
			}else{
				tv_room_Structure.setText(info.family_structure);
			}
			
			tv_work.setText(info.profession);
			if(StringUtils.isNullOrEmpty(info.live_area)){
				et_sleep_place.setText("");
			}else{
				et_sleep_place.setText(info.live_area);
			}
			
			// The living-area edit box follows isClick, because it is an EditText and not one of
			// the picker rows guarded in onClick.
			et_sleep_place.setEnabled(isClick);//根据是否可修改来确定是否可编辑
			
			if(StringUtils.isNullOrEmpty(info.buy_motive)){
				tv_motivation.setText("");
			}else{
				tv_motivation.setText(info.buy_motive);
			}
			if(StringUtils.isNullOrEmpty(info.pay_ability)){
				tv_pay.setText("");
			}else{
				tv_pay.setText(info.pay_ability);
			}
			if(StringUtils.isNullOrEmpty(info.focus)){
				tv_care_center.setText("");
			}else{
				tv_care_center.setText(info.focus);
			}
			
			tv_yixiang_quyu.setText(info.intent_circle);//意向区域
			String source_str=info.customer_source;//客户来源
			tv_customer_from.setText(source_str);
			//当来源有值的时候，客户来源不能修改
			if(!StringUtils.isNullOrEmpty(source_str)){
				rl_customer_from.setClickable(false);
			}
			tv_yetai_type.setText(info.house_pattern);//业态类型
			// The household registration, income and qualification rows appear only in channel
			// mode. The save task still compares them in both modes.
			if (mApp.isQudaoDianShang()) {
				rl_hukou.setVisibility(View.VISIBLE);
				rl_income.setVisibility(View.VISIBLE);
				rl_qualification.setVisibility(View.VISIBLE);
				tv_hukou.setText(info.hukou);
				tv_income.setText(info.income);
				tv_qualification.setText(info.qualification);
			}else{
				rl_hukou.setVisibility(View.GONE);
				rl_income.setVisibility(View.GONE);
				rl_qualification.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		// If the screen was opened with a user_key extra, every resume updates that entry's state
		// in ChatDbManager, passing the purpose extra along.
		super.onResume();
		ll_scrollview.postInvalidate();
		String user_key = getIntent().getStringExtra("user_key");
		String purpose = getIntent().getStringExtra("purpose");
		if (!StringUtils.isNullOrEmpty(user_key)) {
			ChatDbManager seDbManager = new ChatDbManager(CloudCustomerInputActivity.this);
			seDbManager.updateState_Secretary(user_key, purpose);
			
		} 
	}

	/**
	 * Cancels a fetch still in flight so two results cannot race into setData. The endpoint name
	 * is passed as the task parameter.
	 */
	private void requestData() {
		if (dataAsy != null) {
			dataAsy.cancel(true);
			dataAsy = null;
		}
		dataAsy = new GetDetailAsy();
		dataAsy.execute("243.aspx");
 
	}

	private void registerListener() {
		// The activity itself is the listener for every row, and onClick tells them apart by view
		// id.
		ll_error.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_huxing.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		ll_room_Structure.setOnClickListener(this);
		ll_area.setOnClickListener(this);
		ll_motivation.setOnClickListener(this);
		ll_pay.setOnClickListener(this);
		ll_care_center.setOnClickListener(this);
		ll_yixiang.setOnClickListener(this);
		rl_yixiang_quyu.setOnClickListener(this);
		rl_yixing_totalprice.setOnClickListener(this);
		ll_work.setOnClickListener(this);
		rl_customer_from.setOnClickListener(this);
		rl_yetai_type.setOnClickListener(this);
		//渠道电商
		rl_hukou.setOnClickListener(this);
		rl_income.setOnClickListener(this);
		rl_qualification.setOnClickListener(this);
		//end
	}

	/**
	 * Looks up every view, then hides the form body, save button and "more" section. They stay
	 * hidden until the data arrives.
	 */
	private void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_huxing=(TextView) findViewById(R.id.tv_huxing);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_projname = (TextView) findViewById(R.id.tv_projname);
		tv_yixiang = (TextView) findViewById(R.id.tv_yixiang);
		ll_sex=(LinearLayout)findViewById(R.id.ll_sex);
		ll_huxing=(LinearLayout)findViewById(R.id.ll_huxing);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		ll_yixiang=(LinearLayout)findViewById(R.id.ll_yixiang);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		ll_more_content = (LinearLayout) findViewById(R.id.ll_more_content);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_room_Structure = (LinearLayout) findViewById(R.id.ll_room_Structure);
		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		ll_motivation = (LinearLayout) findViewById(R.id.ll_motivation);
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		ll_care_center = (LinearLayout) findViewById(R.id.ll_care_center);
		et_sleep_place = (EditText) findViewById(R.id.et_sleep_place);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_room_Structure = (TextView) findViewById(R.id.tv_room_Structure);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_motivation = (TextView) findViewById(R.id.tv_motivation);
		tv_care_center = (TextView) findViewById(R.id.tv_care_center);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		ll_scrollview = (LinearLayout) findViewById(R.id.ll_scrollview);
		sv_body=(ScrollView) findViewById(R.id.sv_body);
		rl_yixiang_quyu = (RelativeLayout) findViewById(R.id.rl_yixiang_quyu);
		tv_yixiang_quyu = (TextView) findViewById(R.id.tv_yixiang_quyu);
		rl_yetai_type = (RelativeLayout) findViewById(R.id.rl_yetai_type);
		tv_yetai_type = (TextView) findViewById(R.id.tv_yetai_type);
		rl_customer_from = (RelativeLayout) findViewById(R.id.rl_customer_from);
		tv_customer_from = (TextView) findViewById(R.id.tv_customer_from);
		rl_yixing_totalprice = (RelativeLayout) findViewById(R.id.rl_yixing_totalprice);
		tv_price_min = (TextView) findViewById(R.id.tv_price_min);
		ll_work=(LinearLayout) findViewById(R.id.ll_work);
		tv_work=(TextView) findViewById(R.id.tv_work);
		//渠道电商
		rl_hukou = (RelativeLayout) findViewById(R.id.rl_hukou);
		tv_hukou = (TextView) findViewById(R.id.tv_hukou);
		rl_income = (RelativeLayout) findViewById(R.id.rl_income);
		tv_income = (TextView) findViewById(R.id.tv_income);
		rl_qualification = (RelativeLayout) findViewById(R.id.rl_qualification);
		tv_qualification = (TextView)findViewById(R.id.tv_qualification);
		//end
		sv_body.setVisibility(View.GONE);
		ll_header_right.setVisibility(View.GONE);
		ll_more_content.setVisibility(View.GONE);
	}

	/**
	 * Dispatches by view id. Apart from back, reload, save and the "more" toggle, each case acts
	 * only when isClick is true.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_left://返回
			// Leaving with unsaved edits asks for confirmation. Without a loaded record or in
			// read-only mode, the header event runs directly.
			if(info!=null && isChanged() && isClick){
				simpleDialog("数据未保存，是否确认离开此页？");
			}else{
				handleHeaderEvent(0);
			}
			break;
		case R.id.ll_error://重新加载数据
			requestData();
			break;
		case R.id.ll_header_right://保存
			// isValid also captures gender, which SaveDetailAsy reads. So validation must run
			// before the task starts.
			if(isValid()){
				new SaveDetailAsy().execute("261.aspx");
			}
			break;
		case R.id.ll_sex:
			if(isClick)
			showDialog("请选择性别", choose_sex, tv_sex);
			break;
		case R.id.ll_yixiang:
			if(isClick)
			showDialog("请选择意向强度", array_yixiang, tv_yixiang);
			break;
		case R.id.ll_huxing://意向户型
			if(isClick)
				showDialog("请选择意向户型", choose_huxing, tv_huxing);
			break;
		case R.id.ll_area:
			if(isClick)
			showDialog("请选择意向面积", choose_yixiang_area, tv_area);
			break;
		case R.id.rl_yixiang_quyu://意向区域
			if(isClick){
				// isChange is set as soon as the area list opens, before anything is chosen. The
				// chosen area returns through onActivityResult with request code 104.
				isChange=true;
				Intent intent=new Intent(CloudCustomerInputActivity.this,CloudLocationCityListActivity.class);
				startActivityForResultAndAnima(intent, 104);
				
			}
			break;
		case R.id.rl_yetai_type:
			if(isClick)
			showDialog("请选择业态类型", choose_yetai, tv_yetai_type);
			break;
		case R.id.rl_yixing_totalprice:
			// The else binds to the inner if, so both the fetch and the dialog run only when
			// isClick is true. The dialog itself is opened by GetPriceAsy after the fetch.
			if(isClick)
			if (choose_count_price == null || choose_count_price.length == 0) {
				getPriceList();
			} else {
				showDialog("请选择意向总价", choose_count_price, tv_price_min);
			}
			break;
		case R.id.ll_room_Structure:
			if(isClick)
			showDialog("请选择家庭结构", choose_room_Structure, tv_room_Structure);
			break;
		case R.id.ll_work:
			if(isClick)
			showDialog("请选择职业", choose_work_type, tv_work);
			break;
		case R.id.rl_customer_from:
			if(isClick)
			showDialog("请选择客户来源", choose_frome, tv_customer_from);
			break;
		case R.id.ll_motivation:
			if(isClick)
			showDialog("请选择置业动机", choose_motivation, tv_motivation);
			break;
		case R.id.ll_pay:
			if(isClick)
			showDialog("请选择支付方式", choose_pay, tv_pay);
			break;
		case R.id.ll_care_center:
			if(isClick){
				// Splits the current comma-separated text so the multi-select opens with those
				// items already checked. The callback writes the new selection back and marks the
				// form changed.
				String choiceStr = tv_care_center.getText().toString();
				if (choiceSet == null) {
					choiceSet = new HashSet<String>();
				} else {
					choiceSet.clear();
				}
				if (!StringUtils.isNullOrEmpty(choiceStr)) {
					String[] items = choiceStr.split("\\,");
					for (String item : items) {
						choiceSet.add(item);
					}
				}
				WuxiaoDialog posDialog = new WuxiaoDialog(CloudCustomerInputActivity.this,
						R.style.xfb_MyDialog, Arrays.asList(choose_care_center), choiceSet, true);
				posDialog.setCallbackListener(new WuxiaoDialog.CallbackListener() {// 点击确定后的回调监听

							@Override
							public void updateTextview(boolean isRefresh, String chociceStr) {
								if (isRefresh) {
									tv_care_center.setText(chociceStr);
									isChange=true;
								}
							}
						});
				posDialog.setTitle("请选择关注重点");
				posDialog.show();
			}
			
			break;
			
		//渠道电商
		case R.id.rl_hukou://户口
			if(isClick){
			showDialog("请选择户口",choose_hukou,tv_hukou);
			}
			break;
		case R.id.rl_income://收入
			if(isClick){
			showDialog("请选择年收入情况",choose_income,tv_income);
			}
			break;
		case R.id.rl_qualification://资质
			if(isClick){
			showDialog("请选择购房资格",choose_qualification,tv_qualification);
			}
			break;
		//end 
		case R.id.ll_more:
			// The toggle state is read from the label text, so it depends on the label being
			// exactly "查看更多".
			if (tv_more.getText().toString().equals("查看更多")) {
				tv_more.setText("收起");
				iv_more.setBackgroundResource(R.drawable.xfb_arrow_up_light);
				ll_more_content.setVisibility(View.VISIBLE);
			} else {
				tv_more.setText("查看更多");
				iv_more.setBackgroundResource(R.drawable.xfb_arrow_down_light);
				ll_more_content.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 姓名是否有效
	 * @return
	 */
	private boolean isValid() {
		// The name must be non-empty after trimming and pass isChineseNumChar with the limits 2
		// and 16. On success, the shown gender is captured for the save.
		boolean isvalid = false;
		name = et_name.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(name)) {
			toast("请填写姓名！");
		} else if (!StringUtils.isChineseNumChar(name, 2, 16)) {
			toast("姓名的格式为2~16个汉字英文或者数字！");
		} else {
			gender = tv_sex.getText().toString();
			isvalid=true;
		}
		return isvalid;
	}

	/**
	 * 数据是否进行修改
	 * @return
	 */
	private boolean isChanged(){
		// Reports a change if the name, gender or living area differ from the record, setting
		// isChange along the way. Otherwise it returns isChange as the pickers left it. Gender
		// compares codes: 男 against "1", 女 against "0", and blank text against a non-blank
		// original. For example, an original "1" shown as blank counts as changed. It also
		// overwrites the name and gender fields.
		boolean ischanged = false;
		name = et_name.getText().toString().trim();
		if(!name.equals(info.realname)){
			isChange=true;
			ischanged=isChange;
		}else{
			gender = tv_sex.getText().toString();
			if("".equals(gender) && !gender.equals(info.gender)){
				isChange=true;
				ischanged=isChange;
			}else if("男".equals(gender) && !"1".equals(info.gender)){
				isChange=true;
				ischanged=isChange;
			}else if("女".equals(gender) && !"0".equals(info.gender)){
				isChange=true;
				ischanged=isChange;
			}else{
				String sleep_place = et_sleep_place.getText().toString().trim();
				if(!sleep_place.equals(info.live_area)){
					isChange=true;
					ischanged=isChange;
				}else{
					ischanged=isChange;
				}
			}
		}
		return ischanged;
	}
	
	private void getPriceList() {
		// Cancels any earlier price fetch so only one dialog opens from the latest result.
		if (getPriceAsy != null) {
			getPriceAsy.cancel(true);
			getPriceAsy = null;
		}
		getPriceAsy = new GetPriceAsy();
		getPriceAsy.execute();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the area list's request 104, with result 104 and data present, updates the area
		// text from the "nexe_city" extra.
		if(requestCode==104 && resultCode==104 && data!=null){
			String queyu = data.getStringExtra("nexe_city");
			tv_yixiang_quyu.setText(queyu);
		}
	}
	
	//显示Dialog
	private void showDialog(String title, final String[] arr, final TextView tv) {
		// Hides the keyboard and preselects the item equal to the current text. Blank text or text
		// not in the list falls back to index 0, so the list always opens with an item checked.
		Utils.hideSoftKeyBoard(CloudCustomerInputActivity.this);
		int i=0;
		String s = tv.getText().toString();
		if (StringUtils.isNullOrEmpty(s)) {
			i = 0;
		} else {
			i = getItemPosition(arr, s);
		}
		
		//这里为了防止tv上有值得与arr数组上的位置不一致
		if(i==-1){
			i=0;
		}
		showDialog(title, arr, tv, i);
	}

	/**
	 * 取出某一个值在数组中的位置
	 */
	public static int getItemPosition(String[] arr, String s) {
		// Returns the first exact match. It returns 0 for an empty s and -1 when arr is null or
		// nothing matches. For example, {"男","女"} with "女" gives 1.
		int i = -1;
		if (arr != null) {
			if (!StringUtils.isNullOrEmpty(s)) {
				for (int n = 0; n < arr.length; n++) {
					if (s.equals(arr[n])) {
						i = n;
						break;
					}
				}
			} else {
				i = 0;
			}
		}
		return i;
	}

	/**
	 * A choice normally sets the text, marks the form changed and closes the list. For the field
	 * tagged "yixiang", choosing "无" does not set the text but opens the invalid-reason picker
	 * instead.
	 */
	private void showDialog(String title, final String[] arr, final TextView tv, int i) {
		AlertDialog.Builder abd = new AlertDialog.Builder(mContext)
		.setTitle(title)
		.setSingleChoiceItems(arr, i, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Guards against a negative index before arr is read.
						if(which > -1){
							Object tag = tv.getTag();
							if (tag != null && "yixiang".equals(tag.toString())) {
								if ("无".equals(arr[which])) {
									Utils.toast(mContext,"强度为无客户将会流转哦，请选择无效原因。");
									tv_care_center.getText().toString();
									if(choiceSet==null){
										choiceSet = new HashSet<String>();
									}else{
										choiceSet.clear();
									}
									// Opens with an empty selection. Confirming sends the chosen
									// reasons to the invalid-customer request, and the text
									// becomes "无" only after the server accepts.
									WuxiaoDialog posDialog = new WuxiaoDialog(CloudCustomerInputActivity.this,R.style.xfb_MyDialog, Arrays.asList(choose_wuxiao),choiceSet, false);
									posDialog.setCallbackListener(new WuxiaoDialog.CallbackListener() {// 点击确定后的回调监听
										@Override
										public void updateTextview(boolean isRefresh,String chociceStr) {
											if (isRefresh) {
												isChange=true;
												new SetInvalidCustomerAsy(chociceStr).execute("250.aspx");
											}else{
												toast("请选择无效原因！");
											}
										}
									});
									posDialog.setTitle("请选择无效原因");
									posDialog.show();
								}else{
									isChange=true;
									tv.setText(arr[which]);
								}
							} else {
								isChange=true;
								tv.setText(arr[which]);
							}
							}
						dialog.dismiss();
					}
				});
		abd.show();
	}

	/** 楼盘户型的弹框 **/
	protected void showProjectDialog() {
		// Finds each current selection in its wheel list. The loops don't stop at a match, so the
		// last match wins, and an unmatched value stays at index 0.
		int selectedPosition1 = 0, selectedPosition2 = 0, selectedPosition3 = 0;
		for (int i = 0; i < choose_type1.length; i++) {
			String cur_room = choose_type1[i];
			if (CHOOSE_TYPE1.equals(cur_room)) {
				selectedPosition1 = i;
			}
		}

		for (int i = 0; i < choose_type2.length; i++) {
			String cur_hall = choose_type2[i];
			if (CHOOSE_TYPE2.equals(cur_hall)) {
				selectedPosition2 = i;
			}
		}

		for (int i = 0; i < choose_type3.length; i++) {
			String cur_toilet = choose_type3[i];
			if (CHOOSE_TYPE3.equals(cur_toilet)) {
				selectedPosition3 = i;
			}
		}

		Utils.hideSoftKeyBoard(CloudCustomerInputActivity.this);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final View popView = inflater.inflate(R.layout.xfb_hometype_picker, null);
		tv_hometype_pop = (TextView) popView.findViewById(R.id.tv_homeType_pop);
		wv_room = (WheelView) popView.findViewById(R.id.wheel_room);
		wv_hall = (WheelView) popView.findViewById(R.id.wheel_hall);
		wv_toilet = (WheelView) popView.findViewById(R.id.wheel_toilet);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		initProjectWheel(wv_room, choose_type1, selectedPosition1);
		initProjectWheel(wv_hall, choose_type2, selectedPosition2);
		initProjectWheel(wv_toilet, choose_type3, selectedPosition3);
		tv_hometype_pop.setText(CHOOSE_TYPE1+ CHOOSE_TYPE2
				+ CHOOSE_TYPE3);
		// On OK the three wheel items are joined into tv_huxing. For example, "2室", "1厅" and "1卫"
		// give "2室1厅1卫". Cancel only closes the dialog.
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				CHOOSE_TYPE2 = choose_type2[wv_hall.getCurrentItem()];
				CHOOSE_TYPE1 = choose_type1[wv_room.getCurrentItem()];
				CHOOSE_TYPE3 = choose_type3[wv_toilet.getCurrentItem()];
				tv_huxing.setText(CHOOSE_TYPE1+CHOOSE_TYPE2+CHOOSE_TYPE3);
				isChange=true;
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

		WindowManager width = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The width is in pixels scaled by density. At density 2.0 the dialog is 600 pixels wide.
		lp.width = (int) (300 * density);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	private void initProjectWheel(WheelView wv, String[] items, int selectItem) {
		// The wheels don't wrap, and they share both listeners so the preview text follows every
		// move.
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, items));
		wv.setCurrentItem(selectItem);
		wv.addChangingListener(changedProjectListener);
		wv.addScrollingListener(scrolledProjectListener);
		wv.setCyclic(false);
	}

	/**
	 * Updates the preview on every step of a wheel change, and scrolledProjectListener updates it
	 * again when scrolling stops.
	 */
	OnWheelChangedListener changedProjectListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateProjectPopText(wheel);
		}

	};

	OnWheelScrollListener scrolledProjectListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			updateProjectPopText(wheel);
		}
	};

	/**
	 * 户型跟着滚轮而改变
	 * 
	 * @param wheel
	 *            所处的wheel
	 */
	protected void updateProjectPopText(WheelView wheel) {
		// Reads all three wheels, not only the one that moved, so the preview always shows the
		// full combination. The popup is refreshed only if it is showing.
		tv_hometype_pop.setText(choose_type1[wv_room.getCurrentItem()]
				+ choose_type2[wv_hall.getCurrentItem()]
				+ choose_type3[wv_toilet.getCurrentItem()]);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.update();
		}
	}

	/**
	 * 记录状态栏高度
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The top of the visible frame gives the status bar height. If it reads 0, the height
		// falls back to 48.
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		statusbarHeight = rect.top;
		if (statusbarHeight == 0) {
			statusbarHeight = 48;
		}
	}

	/**
	 * 获取详细信息
	 * 
	 */
	class GetDetailAsy extends AsyncTask<String, Void, ListBeanResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stores the dialog in the shared prodialog field, so whichever task started last owns
			// it. The dismiss listener does nothing.
			prodialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			prodialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected ListBeanResult doInBackground(String... params) {
			ListBeanResult lbr = null;
			try {
				// Sends userid and contactid, plus mainid in channel mode only. The four element
				// names are paired by position with the bean objects handed to getCustomerPullXml.
				if (params != null && params[0] != null) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", mApp.getUserInfo_Xfb().userid);
					map.put("contactid", contactid);
					if(mApp.isQudaoDianShang()){
						map.put("mainid", mainid);
					}
					String[] root = new String[] { "trail_one", "unfinished",
							"finished", "dfyl_info" };
					Object[] bean = new Object[] { new CloudGenjinInfo(),
							new RemindInfo(), new RemindInfo(), new Dfylinfo() };
					lbr = HttpApi.getCustomerPullXml(params[0], map, root, bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return lbr;
		}

		protected void onPostExecute(ListBeanResult olbs) {
			super.onPostExecute(olbs);
			if (olbs != null) {
				ll_error.setVisibility(View.GONE);
				MyCustomerInfo bean = olbs.getMyCusomter();
				// The save button appears only when the screen is editable. The progress dialog is
				// closed on every branch.
				if(bean!=null && bean.result.equals("13500")){
					sv_body.setVisibility(View.VISIBLE);
					if(isClick){
						ll_header_right.setVisibility(View.VISIBLE);
					}else{
						ll_header_right.setVisibility(View.GONE);
					}
					setData(bean);
					if (prodialog != null && prodialog.isShowing()) {
						prodialog.dismiss();
					}
				}else{
					if (prodialog != null && prodialog.isShowing()) {
						prodialog.dismiss();
					}
					ll_error.setVisibility(View.VISIBLE);
					ll_header_right.setVisibility(View.GONE);
					sv_body.setVisibility(View.GONE);
					if (bean != null) {
						Utils.toast(mContext, bean.message, true);
					} else {
						Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
					}
				}
			} else {
				if (prodialog != null && prodialog.isShowing()) {
					prodialog.dismiss();
				}
				ll_error.setVisibility(View.VISIBLE);
				sv_body.setVisibility(View.GONE);
				ll_header_right.setVisibility(View.GONE);
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	/**
	 * 客户信息修改保存
	 */
	class SaveDetailAsy extends AsyncTask<String, Void, QueryScoreResult> {
		/**
		 * Set when the map is empty. The empty result then lacks the success code, and
		 * onPostExecute shows the no-change message instead of a server message.
		 */
		private boolean isNoChange=false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prodialog = Utils.showProcessDialog(mContext, "数据保存中,请稍候...");
			// The dialog cannot be cancelled, so the user cannot close the progress dialog while
			// the save runs.
			prodialog.setCancelable(false);
		}
		private boolean isCancel;//是否取消加载

		@Override
		protected void onCancelled() {
			super.onCancelled();
			prodialog.dismiss();
			cancel(true);
			isCancel = true;
		}
		
		@Override
		protected QueryScoreResult doInBackground(String... params) {
			QueryScoreResult saveBean = null;
			if(params==null || params[0]==null){
				return saveBean;
			}
			if (isCancel) {
				return saveBean;
			}
			try {
				Map<String, String> map = new HashMap<String, String>();
				if(!name.equals(info.realname)){
					map.put("realname", name);
				}
				// Gender is sent only for 男 or 女, so clearing the gender never sends a value.
				if ("男".equals(gender) && !"1".equals(info.gender)) {
					map.put("gender", "1");
				} else if ("女".equals(gender) && !"0".equals(info.gender)) {
					map.put("gender", "0");
				}
				String huxing = tv_huxing.getText().toString().trim();
				// Household type, area and profession are sent only when non-empty and different.
				// The other fields below are sent even when cleared.
				if(!huxing.equals(info.require_huxing) && !"".equals(huxing)){
					map.put("huxing", huxing);
				}
				// Turns the label back into "min-max". "100-150万" becomes "100-150", "100万以上"
				// becomes "100-0.00", and "150万以下" becomes "0.00-150". The 以上 and 以下 forms must be
				// replaced before 万 is stripped.
				price_min = tv_price_min.getText().toString().trim();
				if (!StringUtils.isNullOrEmpty(price_min)) {
					if(price_min.contains("万以上")){
						price_min = price_min.replace("万以上", "-0.00");
					}
					if(price_min.contains("万以下")){
						price_min = price_min.replace("万以下", "");
						price_min="0.00-"+price_min;
					}
					if(price_min.contains("万")){
						price_min = price_min.replaceAll("万", "");
					}
				}
				if (!StringUtils.isNullOrEmpty(price_min)) {
					String[] split = price_min.split("\\-");
					// Each bound is sent when it differs from the record and either the record had
					// a value or the new bound isn't zero. So a zero bound is not sent over an
					// empty original.
					if (!StringUtils.isNullOrEmpty(info.require_price_min) || !("0.00".equals(split[0]) || "0".equals(split[0]))) {
						if (!split[0].equals(info.require_price_min)) {
							map.put("pricemin", split[0]);
						}
					}
					if (!StringUtils.isNullOrEmpty(info.require_price_max) || !("0.00".equals(split[1]) || "0".equals(split[1]))) {
						if (!split[1].equals(info.require_price_max)) {
							map.put("pricemax", split[1]);
						}
					}
				}
				String area=tv_area.getText().toString().trim();
				if(!area.equals(info.intent_area) && !"".equals(area)){
					map.put("intentarea", area);
				}
				String room_Structure=tv_room_Structure.getText().toString().trim();
				if(!room_Structure.equals(info.family_structure)){
					map.put("familystructure", room_Structure);
				}
				String work=tv_work.getText().toString().trim();
				if(!work.equals(info.profession) && !"".equals(work)){
					map.put("profession", work);
				}
				String sleep_place = et_sleep_place.getText().toString().trim();
				if(!sleep_place.equals(info.live_area)){
					map.put("livearea", sleep_place);
				}
				String motivation=tv_motivation.getText().toString().trim();
				if(!motivation.equals(info.buy_motive)){
					map.put("buymotive", motivation);
				}
				String pay = tv_pay.getText().toString().trim();
				if(!pay.equals(info.pay_ability)){
					map.put("payability", pay);
				}
				String care_center = tv_care_center.getText().toString().trim();
				if(!care_center.equals(info.focus)){
					map.put("focus", care_center);
				}
				String yixinag = tv_yixiang.getText().toString().trim();
				if(!yixinag.equals(info.customer_intent)){
					map.put("customerintent", yixinag);
				}
				String yixiang_quyu=tv_yixiang_quyu.getText().toString().trim();
				if(!yixiang_quyu.equals(info.intent_circle)){
					map.put("intent_circle", yixiang_quyu);
				}
				String yetai_type=tv_yetai_type.getText().toString().trim();
				if(!yetai_type.equals(info.house_pattern)){
					map.put("house_pattern", yetai_type);
				}
				String customer_from=tv_customer_from.getText().toString().trim();
				if(!customer_from.equals(info.customer_source) && !"".equals(customer_from)){
					// The shown name is sent as its code from fromMap; an empty name is not sent. A
					// name not in the map gives null, which buildUrl then writes as "null".
					map.put("customer_source", fromMap.get(customer_from));
				}
				//渠道电商条件
				String hukou = tv_hukou.getText().toString().trim();
				if(!hukou.equals(info.hukou)){
					if("外地户口".equals(hukou)){
						hukou="2";
					} 
					if("本地户口".equals(hukou)){
						hukou="1";
					}
					map.put("hukou", hukou);
				}
				String income = tv_income.getText().toString().trim();
				String min_income = "";
				String max_income = "";
				// Splits the income label into bounds. "20万以上" gives min "20", "10万以下" gives max
				// "10", and "10-20万" loses 万 and splits into min "10" and max "20".
				if (!StringUtils.isNullOrEmpty(income)) {
					if(income.contains("万以上")){
						min_income = income.replace("万以上", "");
					}
					if(income.contains("万以下")){
						max_income = income.replace("万以下", "");
					}
					if(income.contains("万")){
						income = income.replaceAll("万", "");
					}
				}
				
				if (!StringUtils.isNullOrEmpty(income)) {
					if(income.contains("-")){
						String[] strings = income.split("\\-");
						if(strings.length>0){
							min_income=strings[0];
						}
						if(strings.length>1){
							max_income=strings[1];
						}
					}
				}
				if (!max_income.equals(info.income_max)) {
					map.put("max_income", max_income);
				}
				if (!min_income.equals(info.income_min)) {
					map.put("min_income", min_income);
				}
				String qualification = tv_qualification.getText().toString().trim();
				if(!qualification.equals(info.qualification)){
					// 有 is sent as "2" and 无 as "1". Other text is sent unchanged.
					if("有".equals(qualification)){
						qualification="2";
					}
					if("无".equals(qualification)){
						qualification="1";
					}
					map.put("qualification", qualification);
				}
				//end
				if(map.size()==0){
					isNoChange=true;
					saveBean=new QueryScoreResult();
				}else{
					map.put("userid", mApp.getUserInfo_Xfb().userid);
					map.put("contactid", info.contactid);
					map.put("mainid", info.mainid);
					saveBean = getBeanByPullXml(params[0], map,QueryScoreResult.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return saveBean;
		}

		protected void onPostExecute(QueryScoreResult result) {
			super.onPostExecute(result);
			if (prodialog != null && prodialog.isShowing()) {
				prodialog.dismiss();
			}
			if (result != null) {
				// On "14700" the screen either offers the SMS or returns result 1000 with
				// selectplace 1 and finishes.
				if (result.result != null && "14700".equals(result.result)) {// 保存成功
					if (!StringUtils.isNullOrEmpty(messageinfo) && !StringUtils.isNullOrEmpty(info.mobile)) {// 弹窗提示发送客户信息
						showSendMsgDialog(messageinfo);
					} else {
						Utils.showWidthToast(mContext, "保存成功", baseLayout.header_bar.getHeight(), statusbarHeight);
						Intent intent = new Intent();
						intent.putExtra("selectplace", 1);
						setResult(1000, intent);
						finish();
					}
				} else {//保存失败
					if(isNoChange){
						// Resets the flag so a later save failure shows the server message.
						isNoChange=false;
						Utils.toast(mContext, "数据不能修改为空或不修改进行提交！", true);
					}else{
						Utils.toast(mContext, StringUtils.isNullOrEmpty(result.message) ? "保存失败请重试！" : result.message, true);
					}
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	/**
	 * 设置无效客户
	 */
	class SetInvalidCustomerAsy extends
			AsyncTask<String, Void, QueryScoreResult> {
		
		/**
		 * The reasons chosen in the invalid-reason picker, sent as the "reason" parameter.
		 */
		private String reason=null;
		
		public SetInvalidCustomerAsy(String reason) {
			this.reason=reason;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prodialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			prodialog.setCancelable(false);
			// Dismissing the progress dialog cancels the task. Once the task has finished, this
			// cancel has no effect.
			prodialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							cancel(true);
						}
					});
		}

		private boolean isCancel;//是否取消加载

		@Override
		protected void onCancelled() {
			super.onCancelled();
			prodialog.dismiss();
			cancel(true);
			isCancel = true;
		}
		
		@Override
		protected QueryScoreResult doInBackground(String... params) {
			QueryScoreResult detelebean = null;
			if(params==null || params[0]==null){
				return detelebean;
			}
			if (isCancel) {
				return detelebean;
			}
			try {
				Map<String, String> map = new HashMap<String, String>();
				// The user id is sent as zygwid, and contactid comes from the intent rather than
				// from the loaded record.
				map.put("zygwid", mApp.getUserInfo_Xfb().userid);
				map.put("contactid", contactid);
				map.put("reason", reason);
				detelebean = HttpApi.getBeanByPullXml(params[0], map,
						QueryScoreResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return detelebean;
		}

		protected void onPostExecute(QueryScoreResult result) {
			super.onPostExecute(result);
			if (prodialog != null && prodialog.isShowing()) {
				prodialog.dismiss();
			}
			if (result != null) {
				// Only "13900" counts as success. Then the intent text becomes "无", the screen
				// returns result 100 and closes.
				if ("13900".equals(result.result)) {
					Utils.toast(mContext, "设置无效成功！", true);
					tv_yixiang.setText("无");
					setResult(100);
					finish();
				} else {
					Utils.toast(mContext, result.message, true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}
	/**
	 * 获取总价数据
	 */
	class GetPriceAsy extends AsyncTask<String, Void, Projname> {

		@Override
		protected void onPreExecute() {
			// The progress dialog is stored in the shared field, and onPostExecute dismisses it
			// before showing the price list.
			prodialog = Utils.showProcessDialog(mContext, "数据获取中，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected Projname doInBackground(String... params) {
			Projname pNames = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("city", mApp.getUserInfo_Xfb().city);
				if (map.size() == 0) {
					return pNames;
				}
				// Requests the price ranges for the user's city.
				pNames = HttpApi.getBeanByPullXml("454.aspx", map,Projname.class);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pNames;
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			if (prodialog != null && prodialog.isShowing()) {
				prodialog.dismiss();
			}
			if (result != null) {
				if (!StringUtils.isNullOrEmpty(result.pricerange)) {
					// Splits the ranges on ";" into list items. For example, "50-80万;80-100万"
					// gives two choices. They are not stored in choose_count_price, so each tap on
					// the row fetches again.
					String[] strings = result.pricerange.split("\\;");
					showDialog("请选择意向总价", strings, tv_price_min);
				} else {
					Utils.toast(mContext, "获取失败，请重试！", true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}
	
	/**
	 * 保存成功后询问是否给客户发送短信
	 * @param str 短信内容
	 */
	private void showSendMsgDialog(final String str) {
		// The dialog can't be cancelled, so the user must choose. Confirm opens the SMS app
		// addressed to the customer's number with the text, and cancel opens
		// ChannelCustomerActivity with selectplace 1. Both close this screen.
		SolvivoDialog.Builder ab = new SolvivoDialog.Builder(mContext).setMessage("保存成功！是否发短信请该客户下订单？");
		ab.setCancelable(false);
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Uri uri = Uri.parse("smsto:" + info.mobile);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", str);
				startActivityForAnima(it);
				finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, ChannelCustomerActivity.class);
				intent.putExtra("selectplace", 1);
				startActivityForAnima(intent);
				finish();
			}
		});
		ab.create().show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a progress dialog still showing so it does not outlive this activity's window.
		if (prodialog != null && prodialog.isShowing()) {
			prodialog.dismiss();
			prodialog = null;
		}
	}
	
	public boolean stringFilter(String str) {
		// find() succeeds on any single occurrence, so the result is true if the text contains at
		// least one of the listed symbols. For example, "a@b" gives true.
		String regEx = "[`@#$%^&*()+=|{}':;',\\[\\].<>/@#￥%……&*（）——+|{}【】‘；：”“’]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so the default handling never runs. Unlike the header back
        // button, it checks for changes even in read-only mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(info!=null && isChanged()){
				simpleDialog("数据未保存，是否确认离开此页？");
			}else{
				finish();
			}
			return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	private void simpleDialog(String str) {
		// Confirm closes the screen without saving, and cancel only closes the dialog.
		new SolvivoDialog.Builder(mContext).setTitle("提示").setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
    
    /**
     * Appends the signed query to NetConstants.HTTP_URL_XF plus api, sends a GET request, reads
     * the body as a string and parses it into clas. An empty api or a null body gives null.
     * Exceptions propagate to the caller, and the manager is closed in all cases.
     */
    public <T> T getBeanByPullXml(String api, Map<String, String> pairs,Class<T> clas) throws Exception {
		T b = null;
		NetManager manager = null;
		try {
			manager = new NetManager();
			if (StringUtils.isNullOrEmpty(api)) {
				return b;
			}
			String realurl = null;
			realurl = NetConstants.HTTP_URL_XF + api;
			if (pairs != null) {
				realurl += buildUrl(pairs);
			}
			InputStream ins = manager.createGetRequest(realurl);
			String xmlStr = manager.getContentByString(ins);
			if (xmlStr == null) {
				return b;
			}
			b = XmlParserManager.getBean(xmlStr, clas);
					return b;
		} finally {
			manager.close();
		}
	}
    
    /**
     * Builds "?key=value&..." with non-empty values URL-encoded as UTF-8, then drops the trailing
     * "&". For example, {userid:"5"} gives "?userid=5". An empty map gives "" with no signature.
     */
    public String buildUrl(Map<String, String> map) {
    	StringBuilder sb = new StringBuilder();
		try {
			if (map.size() > 0) {
				sb.append("?");
				for (Map.Entry<String, String> entry : map.entrySet()) {
					String value = entry.getValue();
					if (!StringUtils.isNullOrEmpty(value)) {
						value = URLEncoder.encode(value, "UTF-8");
					}
					sb.append(entry.getKey()).append("=").append(value).append("&");
					// Logs each pair with its encoded value.
					UtilsLog.i("xfb",entry.getKey() + "-" + value);
				}
				sb.deleteCharAt(sb.length() - 1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(!StringUtils.isNullOrEmpty(sb.toString()) || sb.toString().length()>0){
			// Hashes the query without its leading "?", joined with a fixed suffix, and appends
			// the MD5 as wirelesscode. Because the values are encoded first, the hash covers the
			// encoded text, in the same order as the map's iteration.
			String str=sb.toString().substring(1,sb.toString().length());//去掉第一个"?"
			str = StringUtils.getMD5Str(str+ "SIGN_SALT_PLACEHOLDER");
			sb.append("&wirelesscode=" + str);
		}
		return sb.toString();
	}

}
