/*
 * Loads one customer record, shows it as an editable form, and saves only the fields the user
 * changed. GetDetailAsy fetches the record, setData fills the form, and each field is then edited
 * through a dialog built from a resource array. On save, SaveDetailAsy compares the form with the
 * loaded record and sends the differences through getBeanByPullXml, which signs the query with
 * buildUrl. Picking intensity 无 instead opens an invalid-reason dialog, which leads to
 * SetInvalidCustomerAsy, then to GetTxListAsy rewriting local reminder rows, and closes the
 * screen. The loaded record in info is the baseline for every change check, and the save button
 * stays hidden until the detail request returns result 13500.
 */
package com.solvivo.solrinor.activity;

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

import com.solvivo.app.db.DB;
import com.solvivo.app.entity.CloudGenjinInfo;
import com.solvivo.app.entity.DaibanCustomerInfo;
import com.solvivo.app.entity.Dfylinfo;
import com.solvivo.app.entity.ListBeanResult;
import com.solvivo.app.entity.MyCustomerInfo;
import com.solvivo.app.entity.QueryResult;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.entity.RemindInfo;
import com.solvivo.app.manager.XmlParserManager;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.net.NetConstants;
import com.solvivo.app.net.NetManager;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.view.SolvivoDialog;
import com.solvivo.app.view.WuxiaoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.chatManager.tools.ChatDbManager;
import com.solvivo.solrinor.widget.wheel.OnWheelChangedListener;
import com.solvivo.solrinor.widget.wheel.OnWheelScrollListener;
import com.solvivo.solrinor.widget.wheel.WheelView;
import com.solvivo.solrinor.widget.wheel.adapter.ArrayWheelAdapter;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudCustomerInputActivity extends BaseActivity{
	/**
	 * Record as last loaded from the server. Every save and every isChanged call compares the form
	 * against it field by field. It stays null until the detail request succeeds, which is why the
	 * back handlers check it before calling isChanged.
	 */
	private MyCustomerInfo info;
	private LinearLayout ll_sex,ll_huxing,ll_header_right,ll_yixiang,ll_error,ll_more;
	private LinearLayout ll_area,ll_care_center,ll_motivation,ll_pay,ll_scrollview,ll_work;
	private EditText  et_name ,et_sleep_place;
	private String gender ,name,contactid ,mallid,mainid;
	private TextView tv_sex,tv_huxing,tv_phone,tv_yixiang,tv_projname;
	private TextView tv_area,tv_care_center,tv_customer_from,tv_hukou,tv_income,tv_more,tv_motivation,tv_pay,
	tv_price_min,tv_qualification,tv_room_Structure,tv_work,tv_yetai_type,tv_yixiang_quyu;
	private RelativeLayout rl_customer_from,rl_hukou,rl_income,rl_qualification,rl_yetai_type,rl_yixiang_quyu,
	rl_yixing_totalprice;
	private ImageView iv_more;
	private ScrollView sv_body = null;
	private LinearLayout ll_more_content;
	private PopupWindow popupWindow;
	private WheelView wv_room, wv_hall, wv_toilet;

	/**
	 * Last confirmed room, hall and bathroom labels from the wheel picker. showProjectDialog opens
	 * each wheel on the entry equal to these labels, so they must be spelled exactly like entries
	 * of the loupan_type arrays.
	 */
	private String CHOOSE_TYPE1 = "1室";
	private String CHOOSE_TYPE2 = "1厅";
	private String CHOOSE_TYPE3 = "1卫";

	private String[] choose_type1, choose_type2, choose_type3;
	private String CHOOSE_1 = "室";
	private String CHOOSE_2 = "厅";
	private String CHOOSE_3 = "卫";
	private String price_min;
	/**
	 * Screen density read in initData, used to turn the picker width of 300 into pixels; for
	 * example, density 2.0 gives a 600-pixel dialog.
	 */
	private float density = 1;

	private Display display;
	private String[] choose_sex ,array_yixiang,choose_yixiang_area;
	private String[] choose_care_center,choose_count_price,choose_frome,choose_hukou,choose_huxing,choose_income,
	choose_know_path,choose_motivation,choose_pay,choose_qualification,choose_room_Structure,choose_work_type,
	choose_wuxiao,choose_yetai;
	/**
	 * The detail request in flight, kept so requestData can cancel it before starting a new one
	 * when the error row is tapped.
	 */
	private GetDetailAsy dataAsy = null;
	/**
	 * Top of the visible window frame, measured on focus change and passed to the save-success
	 * toast for placement; 48 is used when the frame reports 0.
	 */
	private int statusbarHeight = 0;
	/**
	 * Progress dialog shared by GetDetailAsy, SaveDetailAsy and SetInvalidCustomerAsy. Each task
	 * overwrites it in onPreExecute, so onDestroy only dismisses the newest one.
	 */
	private Dialog prodialog;
	/**
	 * Sticky dirty flag. Pickers set it when they write a value, and isChanged returns it after
	 * its own direct field checks; no shown code sets it back to false.
	 */
	private boolean isChange = false;
	private String messageinfo = null;
	private LinearLayout ll_room_Structure = null;
	private View[] views = new View[7];
	private boolean isMultChoice = false;
	/**
	 * Selection set passed to WuxiaoDialog. The care-center dialog and the invalid-reason dialog
	 * both reuse it and clear it before each opening.
	 */
	private HashSet<String> choiceSet = new HashSet<String>();
	/**
	 * Values from the loaded record's comma-separated deny_source; if one of them matches the
	 * current customer source, the source row is locked.
	 */
	private String[] str_arr_source = null;

	// 客户来源与接口参数的对应关系
	private HashMap<String, String> fromMap = new HashMap<String, String>();
	{
		// Filled by an instance initializer, so the map is ready before any dialog runs. The keys
		// must match the entries of the customer_from array exactly, because SaveDetailAsy looks
		// up the displayed source text here.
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
	 * Callback through which WuxiaoDialog reports the chosen text. isRefresh tells the receiver
	 * whether to apply it.
	 */
	public static interface CallbackListener{
		public void updateTextview(boolean isRefresh, String chociceStr);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// If the activity is brought forward after the session has ended, it opens the login
		// screen, passes the last username when one is known, and closes itself.
		if (!mApp.isLogined()) {
			Intent intent2 = new Intent(mContext, LoginActivity.class);
			intent2.putExtra("date", "2");
			if (mApp.getUserInfo() != null)
				intent2.putExtra("username", mApp.getUserInfo().username);
			startActivity(intent2);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters. initData reads the ids and loads the choice arrays, initView must
		// find the views before registerListener attaches handlers, and requestData runs last
		// because its result is written into those views.
		setView(R.layout.cloud_customer_input, 1);
		setTitle("返回", "修改订单","保存");
		db = mApp.getDb();
		initData();
		initView();
		registerListener();
		// Keeps the keyboard hidden on entry and resizes the window when the keyboard opens, so
		// the scrolling form stays reachable.
		getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		requestData();
	}

	private void initData() {
		contactid = getIntent().getStringExtra("contactid");
		mallid = getIntent().getStringExtra("mallid");
		mainid = getIntent().getStringExtra("mainid");
		// When mApp.isQudaoDianShang() is true, either mainid or contactid is enough; otherwise
		// contactid is required. A missing id shows a retry message and closes the screen.
		if (mApp.isQudaoDianShang()) {
			if (StringUtils.isNullOrEmpty(mainid) && StringUtils.isNullOrEmpty(contactid)) {
				toast("数据请求失败，请重试！");
				finish();
				return;
			}
		} else if (StringUtils.isNullOrEmpty(contactid)) {
			toast("数据请求失败，请重试！");
			finish();
			return;
		}

		choose_sex = getResources().getStringArray(R.array.sex_1);
		choose_yixiang_area = getResources().getStringArray(R.array.yixiang_area);
		choose_room_Structure= getResources().getStringArray(R.array.choose_room_Structure);
		choose_know_path = getResources().getStringArray(R.array.choose_know_path);
		choose_motivation = getResources().getStringArray(R.array.choose_motivation);
		choose_care_center = getResources().getStringArray(R.array.choose_care_center);
		choose_pay = getResources().getStringArray(R.array.choose_pay);
		choose_type1 = getResources().getStringArray(R.array.loupan_type_1);
		choose_type2 = getResources().getStringArray(R.array.loupan_type_2);
		choose_type3 = getResources().getStringArray(R.array.loupan_type_3);
		choose_yetai = this.getResources().getStringArray(R.array.yetai_type);
		choose_frome= this.getResources().getStringArray(R.array.customer_from);

		choose_count_price = this.getResources().getStringArray(R.array.yixiang_count_price);
		choose_work_type = this.getResources().getStringArray(R.array.work_type);
		choose_wuxiao = this.getResources().getStringArray(R.array.choose_wuxiao);
		choose_huxing = this.getResources().getStringArray(R.array.wanttype);
		choose_hukou = this.getResources().getStringArray(R.array.choose_hukou);
		choose_income = this.getResources().getStringArray(R.array.choose_income);
		choose_qualification = this.getResources().getStringArray(R.array.choose_qualification);


		DisplayMetrics metric = new DisplayMetrics();
		display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metric);
		density = metric.density;
	}

	private void setData(MyCustomerInfo info) {
		// Runs once per successful detail load and replaces the baseline record. Empty server
		// values become blank text so later trimmed comparisons start from the empty string.
		this.info = info;
		if(info!=null){
			// Only records whose contact_type is qdds get a fourth intensity choice, 无, and only
			// that choice leads showDialog into the invalid-customer flow.
			if("qdds".equals(info.contact_type)){
				array_yixiang = new String[4];
				array_yixiang[3]="无";
			}else{
				array_yixiang = new String[3];
			}
			array_yixiang[0] = "强";
			array_yixiang[1] = "中";
			array_yixiang[2] = "弱";

			if(StringUtils.isNullOrEmpty(info.realname))et_name.setText("");
			else et_name.setText(info.realname);

			// Stored gender codes are shown as labels: 1 becomes 男, 0 becomes 女, and anything else
			// is blank. The trim accepts padded codes.
			if(info.gender != null && "1".equals(info.gender.trim()))tv_sex.setText("男");
			else if(info.gender != null && "0".equals(info.gender.trim()))tv_sex.setText("女");
			else tv_sex.setText("");

			if(StringUtils.isNullOrEmpty(info.mobile))tv_phone.setText("");
			else tv_phone.setText(info.mobile);

			if(StringUtils.isNullOrEmpty(info.require_projname))tv_projname.setText("");
			else tv_projname.setText(info.require_projname);

			if(StringUtils.isNullOrEmpty(info.customer_intent))tv_yixiang.setText("");
			else tv_yixiang.setText(info.customer_intent);

			tv_huxing.setText(info.require_huxing);

			String temp = null;
			// Each bound falls back to 0 when it is null or not a number, because Float.valueOf
			// throws and the catch swallows the exception.
			Float price_min=0f;
			try {
				price_min = Float.valueOf( info.require_price_min );
			} catch (Exception e) {
				e.printStackTrace();
			}
			Float price_max=0f;
			try {
				price_max = Float.valueOf( info.require_price_max );
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The label depends on which bounds are nonzero. Bounds 30 and 50 give 30-50万, 30
			// alone gives 30万以上, 50 alone gives 50万以下, and both zero leave temp null so the text
			// is cleared.
			if (price_min != 0 && price_max != 0) {
				temp = info.require_price_min + "-"+ info.require_price_max + "万";
			} else if ( price_min != 0) {
				temp = info.require_price_min + "万以上";
			} else if (price_max != 0) {
				temp = info.require_price_max + "万以下";
			}
			tv_price_min.setText(temp);

			if(StringUtils.isNullOrEmpty(info.intent_area))tv_area.setText("");
			else tv_area.setText(info.intent_area);

			if(StringUtils.isNullOrEmpty(info.family_structure))tv_room_Structure.setText("");
			else tv_room_Structure.setText(info.family_structure);

			tv_work.setText(info.profession);

			if(StringUtils.isNullOrEmpty(info.live_area))et_sleep_place.setText("");
			else et_sleep_place.setText(info.live_area);

			if(StringUtils.isNullOrEmpty(info.buy_motive))tv_motivation.setText("");
			else tv_motivation.setText(info.buy_motive);

			if(StringUtils.isNullOrEmpty(info.pay_ability))tv_pay.setText("");
			else tv_pay.setText(info.pay_ability);

			if(StringUtils.isNullOrEmpty(info.focus))tv_care_center.setText("");
			else tv_care_center.setText(info.focus);

			tv_yixiang_quyu.setText(info.intent_circle);
			String source_str = info.customer_source;
			tv_customer_from.setText(source_str);

			// The row is re-enabled first so that a reload starts unlocked. It is then locked if
			// the current source appears in deny_source, ignoring case; for example, deny_source
			// 外呼,其他 with source 外呼 makes the row unclickable.
			rl_customer_from.setClickable(true);
			if (!StringUtils.isNullOrEmpty(info.deny_source)) {
				str_arr_source = info.deny_source.split("\\,");
				for (String string : str_arr_source) {
					if(string.equalsIgnoreCase(source_str)){
						rl_customer_from.setClickable(false);
						break;
					}
				}
			}

			tv_yetai_type.setText(info.house_pattern);

			// The household, income and qualification rows are shown only when isQudaoDianShang is
			// true. SaveDetailAsy reads their text views in either mode.
			if(mApp.isQudaoDianShang()){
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
	};

	@Override
	protected void onResume() {
		super.onResume();
		ll_scrollview.postInvalidate();
		// When the screen was opened with a user_key extra, each resume updates that key's chat
		// database entry using the purpose extra.
		String user_key = getIntent().getStringExtra("user_key");
		String purpose = getIntent().getStringExtra("purpose");
		if(!StringUtils.isNullOrEmpty(user_key)){
			new ChatDbManager(this).updateState_Secretary(user_key, purpose);
		}
	}

	private void requestData(){
		// Cancelling the previous task first means repeated retries never leave two detail
		// requests writing to the form.
		if (dataAsy != null) {
			dataAsy.cancel(true);
			dataAsy = null;
		}
		dataAsy = new GetDetailAsy();
		dataAsy.execute("243.aspx");
	}

	private void registerListener() {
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
		rl_hukou.setOnClickListener(this);
		rl_income.setOnClickListener(this);
		rl_qualification.setOnClickListener(this);
	}

	private void initView() {
		et_name =(EditText) findViewById(R.id.et_name);

		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_huxing = (TextView) findViewById(R.id.tv_huxing);
		tv_phone =(TextView) findViewById(R.id.tv_phone);
		tv_projname =(TextView) findViewById(R.id.tv_projname);
		tv_yixiang = (TextView)findViewById(R.id.tv_yixiang);
		ll_sex =(LinearLayout) findViewById(R.id.ll_sex);
		ll_huxing=(LinearLayout) findViewById(R.id.ll_huxing);
		ll_header_right =(LinearLayout) findViewById(R.id.ll_header_right);
		ll_yixiang = (LinearLayout)findViewById(R.id.ll_yixiang);
		ll_error = (LinearLayout)findViewById(R.id.ll_error);
		ll_more_content = (LinearLayout)findViewById(R.id.ll_more_content);
		ll_more = (LinearLayout)findViewById(R.id.ll_more);
		ll_room_Structure = (LinearLayout)findViewById(R.id.ll_room_Structure);
		ll_area = (LinearLayout)findViewById(R.id.ll_area);
		ll_motivation = (LinearLayout)findViewById(R.id.ll_motivation);
		ll_pay = (LinearLayout)findViewById(R.id.ll_pay);
		ll_care_center = (LinearLayout)findViewById(R.id.ll_care_center);

		et_sleep_place = (EditText)findViewById(R.id.et_sleep_place);

		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_room_Structure = (TextView) findViewById(R.id.tv_room_Structure);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_motivation = (TextView) findViewById(R.id.tv_motivation);
		tv_care_center = (TextView) findViewById(R.id.tv_care_center);
		tv_pay = (TextView) findViewById(R.id.tv_pay);

		iv_more = (ImageView) findViewById(R.id.iv_more);
		ll_scrollview = (LinearLayout) findViewById(R.id.ll_scrollview);
		sv_body = (ScrollView) findViewById(R.id.sv_body);

		rl_yixiang_quyu=(RelativeLayout) findViewById(R.id.rl_yixiang_quyu);
		tv_yixiang_quyu = (TextView) findViewById(R.id.tv_yixiang_quyu);
		rl_yetai_type = (RelativeLayout) findViewById(R.id.rl_yetai_type);
		tv_yetai_type= (TextView) findViewById(R.id.tv_yetai_type);

		rl_customer_from = (RelativeLayout) findViewById(R.id.rl_customer_from);
		tv_customer_from= (TextView) findViewById(R.id.tv_customer_from);
		rl_yixing_totalprice = (RelativeLayout) findViewById(R.id.rl_yixing_totalprice);
		tv_price_min = (TextView) findViewById(R.id.tv_price_min);
		ll_work = (LinearLayout) findViewById(R.id.ll_work);
		tv_work = (TextView) findViewById(R.id.tv_work);

		rl_hukou = (RelativeLayout) findViewById(R.id.rl_hukou);
		tv_hukou = (TextView) findViewById(R.id.tv_hukou);
		rl_income = (RelativeLayout) findViewById(R.id.rl_income);
		tv_income= (TextView) findViewById(R.id.tv_income);
		rl_qualification = (RelativeLayout) findViewById(R.id.rl_qualification);
		tv_qualification= (TextView) findViewById(R.id.tv_qualification);

		// The form and the save button start hidden and appear only after GetDetailAsy loads the
		// record; the extra section starts collapsed.
		sv_body.setVisibility(View.GONE) ;
		ll_header_right.setVisibility(View.GONE);
		ll_more_content.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_error:
			requestData();
			break;
		case R.id.iv_header_left:
			// Asks for confirmation before leaving only when a record has loaded and isChanged
			// reports an edit.
			if (info != null && isChanged()) {
				simpleDialog("数据未保存，是否确认离开此页？");
			} else {
				handleHeaderEvent(0);
			}
			break;
		case R.id.ll_header_right:
			// isValid also copies the trimmed name and the displayed gender into fields that
			// SaveDetailAsy reads, so it must run before the task starts.
			if(isValid()){
				new SaveDetailAsy().execute("261.aspx");
			}
			break;
		case R.id.ll_sex:
			showDialog("请选择性别", choose_sex, tv_sex );
			break;
		case R.id.ll_yixiang:
			this.showDialog("请选择意向强度", array_yixiang, tv_yixiang);
			break;
		case R.id.ll_huxing:
			showDialog("请选择意向户型", choose_huxing, tv_huxing);
			break;
		case R.id.ll_area:
			showDialog("请选择意向面积", choose_yixiang_area, tv_area);
			break;
		case R.id.rl_yixiang_quyu:
			// The form is marked dirty as soon as the area picker opens, even if the user returns
			// without picking. Request code 104 is matched in onActivityResult.
			isChange = true;
			Intent intent = new Intent(CloudCustomerInputActivity.this,CloudLocationCityListActivity.class);
			startActivityForResultAndAnima(intent, 104);
			break;
		case R.id.rl_yetai_type:
			showDialog("请选择业态类型", choose_yetai, tv_yetai_type);
			break;
		case R.id.rl_yixing_totalprice:
			this.showDialog("请选择意向总价", choose_count_price, tv_price_min);
			break;
		case R.id.ll_room_Structure:
			this.showDialog("请选择家庭结构", choose_room_Structure, this.tv_room_Structure);
			break;
		case R.id.ll_work:
			showDialog("请选择职业", choose_work_type, tv_work);
			break;
		case R.id.rl_customer_from:
			showDialog("请选择客户来源", choose_frome, tv_customer_from);
			break;
		case R.id.ll_motivation:
			showDialog("请选择置业动机", choose_motivation, tv_motivation);
			break;
		case R.id.ll_pay:
			showDialog("请选择支付方式", choose_pay, tv_pay);
			break;
		case R.id.ll_care_center:
			// Seeds the multi-select with the current comma-separated text; for example, A,B
			// preselects A and B. The callback writes the joined choice back only when isRefresh
			// is true.
			final String  str=  tv_care_center.getText().toString();
			if (choiceSet == null) {
				choiceSet = new HashSet<String>();
			} else {
				choiceSet.clear();
			}
			if(!StringUtils.isNullOrEmpty(str)){
				String[] split = str.split("\\,");
				for (String temp : split) {
					choiceSet.add(temp);
				}
			}
			WuxiaoDialog posDialog = new WuxiaoDialog(this, R.style.MyDialog,
					Arrays.asList(choose_care_center), choiceSet, true, new CallbackListener() {
				@Override
				public void updateTextview(boolean isRefresh,String chociceStr) {
					if (isRefresh) {
						tv_care_center.setText(chociceStr);
						isChange = true;
					}
				}
			});
			posDialog.setTitle("请选择关注重点");
			posDialog.show();
			break;
		case R.id.rl_hukou:
			showDialog("请选择户口", choose_hukou, tv_hukou);
			break;
		case R.id.rl_income:
			showDialog("请选择年收入情况", choose_income, tv_income);
			break;
		case R.id.rl_qualification:
			showDialog("请选择购房资格", choose_qualification, tv_qualification);
			break;
		case R.id.ll_more:
			// The label text itself holds the expanded or collapsed state, so the two label
			// strings must stay exactly as written here.
			if (tv_more.getText().toString().equals("查看更多")) {
				tv_more.setText("收起");
				iv_more.setBackgroundResource(R.drawable.arrow_up_light);
				ll_more_content.setVisibility(View.VISIBLE);
			}else {
				tv_more.setText("查看更多");
				iv_more.setBackgroundResource(R.drawable.arrow_down_light);
				ll_more_content.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private boolean isValid() {
		boolean vali = false;
		// Valid means a non-empty trimmed name that passes StringUtils.isChineseNumChar with
		// bounds 2 and 16. Only in that case is gender copied, and true returned.
		name = et_name.getText().toString().trim();
		if(StringUtils.isNullOrEmpty(name)){
			toast("请填写姓名！");
		}else if(!StringUtils.isChineseNumChar(name, 2, 16)){
			toast("姓名的格式为2~16个汉字英文或者数字！");
		}else{
			gender = tv_sex.getText().toString();
			vali = true;
		}
		return vali;
	}

	private boolean isChanged() {
		name = et_name.getText().toString().trim();
		// Only the name, gender and living area are compared directly; picker fields are tracked
		// through isChange. The method returns at the first difference and leaves the flag set, so
		// later calls keep reporting a change. It reads info, so callers must check that info is
		// not null.
		if(!name.equals(info.realname)){
			isChange =true;
			return isChange;
		}
		gender = tv_sex.getText().toString();
		if("".equals(gender) && !gender.equals(info.gender)){
			isChange =true;
			return isChange;
		}
		// The displayed labels 男 and 女 are compared against the stored codes 1 and 0.
		if("男".equals(gender)&&!"1".equals(info.gender)){
			isChange =true;
			return isChange;
		}
		if("女".equals(gender)&&!"0".equals(info.gender)){
			isChange =true;
			return isChange;
		}
		String sleep_place = et_sleep_place.getText().toString().trim();
		if(!sleep_place.equals(info.live_area)){
			isChange =true;
			return isChange;
		}
		return isChange;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 104 with data carries the chosen area, in the nexe_city extra; any
		// other result leaves the area text unchanged.
		if(requestCode==104&&resultCode==104&&data!=null){
			String queyu = data.getStringExtra("nexe_city");
			tv_yixiang_quyu.setText(queyu);
		}
	}


	private void showDialog(String title, String[] arr, TextView tv) {
		// Hides the keyboard, then preselects the entry equal to the current text. Blank text, or
		// a value not found in the array, falls back to the first entry.
		Utils.hideSoftKeyBoard(this);
		String s = tv.getText().toString();
		int position;
		if(StringUtils.isNullOrEmpty(s)){
			position = 0;
		}else {
			position = getItemPosition(arr, s);
		}
		if(position == -1){
			position = 0;
		}
		showDialog(title, arr, tv, position);
	}


	/**
	 * Exact-match linear search. It returns the first index whose entry equals s, 0 for empty s,
	 * and -1 when arr is null or s is not found; for example, {男,女} with 女 gives 1.
	 */
	public static int getItemPosition(String[] arr, String s) {
		int position = -1;
		if (arr != null) {
			if (!StringUtils.isNullOrEmpty(s)) {
				for (int i=0; i < arr.length; i++) {
					if (s.equals(arr[i])) {
						position = i;
						break;
					}
				}
			} else {
				position = 0;
			}
		}
		return position;
	}

	private void showDialog(String title, final String[] arr, final TextView tv,
			int which) {
		new AlertDialog.Builder(mContext)
		.setTitle(title)
		.setSingleChoiceItems(arr, which,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				// A pick writes the chosen entry to tv and sets the dirty flag; whatever happens,
				// the dialog is dismissed afterwards.
				if (which > -1 ) {
					Object tag = tv.getTag();
					// Picking 无 in the view tagged yixiang does not change its text. It asks for
					// an invalid reason instead, and only a confirmed reason starts
					// SetInvalidCustomerAsy, whose success path sets the text to 无.
					if(tag!=null && "yixiang".equals(tag.toString()) && "无".equals(arr[which])){
						Utils.toast(
								mContext,
								"强度为无客户将会流转哦，请选择无效原因。");
						tv_care_center.getText().toString();
						if (choiceSet == null) {
							choiceSet = new HashSet<String>();
						} else {
							choiceSet.clear();
						}
						WuxiaoDialog posDialog = new WuxiaoDialog(CloudCustomerInputActivity.this, R.style.MyDialog,
								Arrays.asList(choose_wuxiao), choiceSet,
								false, new CallbackListener() {
							@Override
							public void updateTextview(boolean isRefresh,String reason) {
								if (isRefresh) {
									isChange = true;
									new SetInvalidCustomerAsy(reason).execute("250.aspx");
								} else {
									toast("请选择无效原因！");
								}
							}
						});
						posDialog
						.setTitle("请选择无效原因");
						posDialog.show();
					}else{
						isChange = true;
						tv.setText(arr[which]);
					}
				}
				dialog.dismiss();
			}
		})
		.show();

	}


	private View dilaogView = null;
	private DB db = null;
	private String newcode;
	private String mobile;
	//意向户型弹出框
	protected void showProjectDialog() {
		// Finds each wheel's starting index from the last confirmed label. A missing label starts
		// the wheel at 0, and a label that appears twice starts it at the later index.
		int cur_item_tag1 = 0;
		for (int i = 0; i < choose_type1.length; i++) {
			if (CHOOSE_TYPE1.equals(choose_type1[i])) {
				cur_item_tag1 = i;
			}
		}
		int cur_item_tag2 = 0;
		for (int i = 0; i < choose_type2.length; i++) {
			if (CHOOSE_TYPE2.equals(choose_type2[i])) {
				cur_item_tag2 = i;
			}
		}
		int cur_item_tag3 = 0;
		for (int i = 0; i < choose_type3.length; i++) {
			if (CHOOSE_TYPE3.equals(choose_type3[i])) {
				cur_item_tag3 = i;
			}
		}
		Utils.hideSoftKeyBoard(this);

		LayoutInflater systemService = LayoutInflater.from(mContext);

		final View popView = systemService.inflate(R.layout.hometype_picker, null);
		tv_hometype_pop = (TextView) popView
		.findViewById(R.id.tv_homeType_pop);
		wv_room = (WheelView) popView.findViewById(R.id.wheel_room);
		wv_hall = (WheelView) popView.findViewById(R.id.wheel_hall);
		wv_toilet = (WheelView) popView.findViewById(R.id.wheel_toilet);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);

		// All three wheels share the same listeners, so a change on any wheel rebuilds the preview
		// from all three.
		initProjectWheel(wv_room, choose_type1, cur_item_tag1);
		initProjectWheel(wv_hall, choose_type2, cur_item_tag2);
		initProjectWheel(wv_toilet, choose_type3, cur_item_tag3);

		tv_hometype_pop.setText(CHOOSE_TYPE1 + CHOOSE_TYPE2+CHOOSE_TYPE3);
		// OK copies the three wheel positions back into CHOOSE_TYPE1 to 3 and tv_huxing, so 2室, 1厅
		// and 1卫 become 2室1厅1卫. Cancel discards the wheel state.
		final	Dialog	dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				CHOOSE_TYPE2 = choose_type2[wv_hall.getCurrentItem()];
				CHOOSE_TYPE1 = choose_type1[wv_room.getCurrentItem()];
				CHOOSE_TYPE3 = choose_type3[wv_toilet.getCurrentItem()];
				tv_huxing.setText(CHOOSE_TYPE1 + CHOOSE_TYPE2 + CHOOSE_TYPE3);
				isChange = true;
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
		WindowManager systemService2 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The dialog width is a fixed 300 scaled by density, so it does not follow the screen
		// width.
		int windowsWidth = (int)(300 * density);
		lp.width = windowsWidth;
		dialogWindow.setAttributes(lp);
		dialog.show();

	}

	/**
	 * Each wheel is non-cyclic and gets both listeners, so the preview label updates while
	 * dragging and again when scrolling stops.
	 */
	private void initProjectWheel(WheelView wv, String[] items, int selectItem) {
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, items));
		wv.setCurrentItem(selectItem);
		wv.addChangingListener(changedProjectListener);
		wv.addScrollingListener(scrolledProjectListener);
		wv.setCyclic(false);
	}

	private OnWheelChangedListener changedProjectListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateProjectPopText(wheel);
		}
	};

	private TextView tv_hometype_pop;
	OnWheelScrollListener scrolledProjectListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			updateProjectPopText(wheel);
		}
	};

	protected void updateProjectPopText(WheelView wheel) {
		// Reads all three wheels every time, whichever one moved. The wheels must be set up in
		// showProjectDialog before any listener fires.
		tv_hometype_pop.setText(choose_type1[wv_room.getCurrentItem()]
				+ choose_type2[wv_hall.getCurrentItem()] + choose_type3[wv_toilet.getCurrentItem() ]);
		// The popup is refreshed only when it exists and is showing; otherwise only the label
		// changes.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.update();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		// The visible frame's top edge gives the status bar height. It can read 0 before layout,
		// which is why a fixed 48 is substituted.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusbarHeight = frame.top;
		if (statusbarHeight == 0)
			statusbarHeight = 48;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops the dialog from outliving its activity's window.
		if (prodialog != null&&prodialog.isShowing()) {
			prodialog.dismiss();
			prodialog=null;
		}
	}

	/**
	 * 判断字符串中是否含有特殊字符
	 * 
	 * @param str
	 * @return
	 */
	public boolean stringFilter(String str) {
		// Returns true when any single character from this class appears anywhere in str; for
		// example, a@b returns true. The class mixes ASCII and full-width punctuation.
		String regEx = "[`@#$%^&*()+=|{}':;',\\[\\].<>/@#￥%……&*（）——+|{}【】‘；：”“’]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}

	//########------------------修改明细-----------------#######################
	/**
	 * 保存数据
	 * 
	 */
	class SaveDetailAsy extends AsyncTask<String, Void, QueryScoreResult> {

		/**
		 * isCancel is set in onCancelled and checked only before the request starts. isNoChange
		 * records that no field differed from the loaded record.
		 */
		boolean isCancel=false;
		private boolean isNoChange = false;
		@Override
		protected void onCancelled() {
			super.onCancelled();
			prodialog.dismiss();
			cancel(true);
			isCancel=true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prodialog = Utils.showProcessDialog(mContext, "数据保存中,请稍候...");
			// Dismissing the progress dialog, whether by the user or from onCancelled, cancels
			// this task.
			prodialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					SaveDetailAsy.this.cancel(true);
				}
			});
		};

		@Override
		protected QueryScoreResult doInBackground(String... arg0) {
			if (arg0 == null || arg0[0] == null)
				return null;
			if (isCancel) {
				return null;
			}
			QueryScoreResult result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Builds a diff map: a field is added only when its trimmed form value differs
				// from the loaded record. Several fields are also skipped when blank.
				if (!name.equals(info.realname)) {
					map.put("realname", name);
				}
				if ("男".equals(gender) && !"1".equals(info.gender)) {
					map.put("gender", "1");
				} else if ("女".equals(gender) && !"0".equals(info.gender)) {
					map.put("gender", "0");
				}
				String huxing = tv_huxing.getText().toString().trim();
				if(!huxing.equals(info.require_huxing) && !"".equals(huxing)){
					map.put("huxing", huxing);
				}
				// Turns the price label back into a min-max pair. 30-50万 becomes 30-50, 30万以上
				// becomes 30-0.00, and 50万以下 becomes 0.00-50. The result is stored in the
				// price_min field.
				price_min = tv_price_min.getText().toString().trim();
				if(!StringUtils.isNullOrEmpty(price_min)){
					if(price_min.contains("万以上")){
						price_min = price_min.replace("万以上","-0.00");
					}
					if(price_min.contains("万以下")){
						price_min = price_min.replace("万以下","");
						price_min = "0.00-"+price_min;
					}
					if(price_min.contains("万")){
						price_min = price_min.replaceAll("万","");
					}
				}
				String[] split2 = null;
				if(!StringUtils.isNullOrEmpty(price_min)){
					split2 = price_min.split("\\-");
					// A side equal to 0 or 0.00 is not sent when the stored bound is empty;
					// otherwise a side is sent only when it differs. A value without a dash has no
					// split2[1], and the resulting exception ends up as a null result.
					if (StringUtils.isNullOrEmpty(info.require_price_min) && ("0.00".equals(split2[0]) || "0".equals(split2[0]))) {
						;
					}else if(!split2[0].equals(info.require_price_min)){
						map.put("pricemin",split2[0]);
					}

					if (StringUtils.isNullOrEmpty(info.require_price_max) && ("0.00".equals(split2[1]) || "0".equals(split2[1]))) {
						;
					}else if(!split2[1].equals(info.require_price_max)){
						map.put("pricemax",split2[1]);
					}
				}

				String area = tv_area.getText().toString().trim();
				if(!area.equals(info.intent_area)&&!"".equals(area)){
					map.put("intentarea", area);
				}
				String room_Structure = tv_room_Structure.getText().toString().trim();
				if(!room_Structure.equals(info.family_structure)){
					map.put("familystructure", room_Structure);
				}
				String work = tv_work.getText().toString().trim();
				if(!work.equals(info.profession)&&!"".equals(work)){
					map.put("profession", work);
				}
				String sleep_place = et_sleep_place.getText().toString().trim();
				if(!sleep_place.equals(info.live_area)){
					map.put("livearea", sleep_place);
				}
				String motivation = tv_motivation.getText().toString().trim();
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
				String yixinag= tv_yixiang.getText().toString().trim();
				if(!yixinag.equals(info.customer_intent)){
					map.put("customerintent", yixinag);
				}
				String yixiang_quyu = tv_yixiang_quyu.getText().toString().trim();
				if(!yixiang_quyu.equals(info.intent_circle)){
					map.put("intent_circle", yixiang_quyu);
				}
				String yetai_type =tv_yetai_type.getText().toString().trim();
				if(!yetai_type.equals(info.house_pattern)){
					map.put("house_pattern", yetai_type);
				}
				String customer_from = tv_customer_from.getText().toString().trim();
				if(!customer_from.equals(info.customer_source) && !"".equals(customer_from)){
					// Translates the displayed source label into its parameter code; for example,
					// 朋友介绍 is sent as appluru_pyjs.
					customer_from =fromMap.get(customer_from);
					map.put("customer_source", customer_from);
				}


				String hukou = tv_hukou.getText().toString().trim();
				if (!hukou.equals(info.hukou)) {
					// Known household labels are sent as codes, 外地户口 as 2 and 本地户口 as 1; any other
					// text is sent as it is.
					if("外地户口".equals(hukou)){
						hukou = "2";
					}
					if("本地户口".equals(hukou)){
						hukou = "1";
					}
					map.put("hukou",hukou);
				}

				String income = tv_income.getText().toString().trim();
				String min_income = "";
				String max_income ="";
				if(!StringUtils.isNullOrEmpty(income)){
					// Turns the income label into bounds. 20万以上 sets min 20, 10万以下 sets max 10,
					// and 10-20万 becomes 10-20, which the split below turns into min 10 and max
					// 20.
					if(income.contains("万以上")){
						min_income= income.replace("万以上","");
					}
					if(income.contains("万以下")){
						max_income= income.replace("万以下","");
					}
					if(income.contains("万")){
						income= income.replaceAll("万","");
					}
				}
				if(!StringUtils.isNullOrEmpty(income) && income.contains("-")){
					String[] split = income.split("\\-");
					if(split.length>0)min_income = split[0];
					if(split.length>1)max_income = split[1];
				}
				// Each bound is compared with income_max or income_min. A one-sided label
				// therefore sends the other bound as an empty string whenever the stored one is
				// not an empty string.
				if(!max_income.equals(info.income_max)){
					map.put("max_income",max_income);
				}
				if(!min_income.equals(info.income_min)){
					map.put("min_income",min_income);
				}

				String qualification=tv_qualification.getText().toString().trim();
				if (!qualification.equals(info.qualification)) {
					// 有 is sent as 2 and 无 as 1; any other text is sent unchanged.
					if("有".equals(qualification)){
						qualification = "2";
					}
					if("无".equals(qualification)){
						qualification = "1";
					}
					map.put("qualification",qualification);
				}

				// With nothing changed, no request is made. An empty result object is returned so
				// that onPostExecute reports no change instead of the network message.
				if(map.size()==0){
					isNoChange =true ;
					result = new QueryScoreResult();
				}else{
					// The identity parameters are added after the size check so they never count
					// as changes.
					map.put("userid", mApp.getUserInfo().userid);
					map.put("contactid", info.contactid);
					map.put("mainid",info.mainid);
					result = getBeanByPullXml(arg0[0], map,QueryScoreResult.class);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult result) {
			super.onPostExecute(result);
			if (prodialog!=null&&prodialog.isShowing()) {
				prodialog.dismiss();
			}
			if (result != null ) {
				// On result 14700, the SMS prompt is shown only when messageinfo and the
				// customer's mobile are both non-empty. Otherwise the task shows a toast, sets the
				// result, and closes.
				if(result.result!=null&&"14700".equals(result.result)){
					if(!StringUtils.isNullOrEmpty(messageinfo)&&!StringUtils.isNullOrEmpty(info.mobile)){
						showSendMsgDialog(messageinfo);
					}else{
						Utils.showWidthToast(mContext, "保存成功", baseLayout.header_bar.getHeight(), statusbarHeight);
						Intent data = new Intent();
						// A plain save gives the caller result code 1000 with selectplace set to
						// 1.
						data.putExtra("selectplace", 1);
						setResult(1000,data);
						finish();
					}
				} else if (isNoChange) {
					isNoChange = false;
					Utils.toast(mContext, "数据不能修改为空或不修改进行提交！", true);
				}else {
					// The server message is used when present; a blank one falls back to a generic
					// retry text.
					Utils.toast(mContext, StringUtils.isNullOrEmpty(result.message) ? "保存失败请重试！" : result.message, true);
				}
			} else {
				// A null result comes from a missing endpoint, a failed request or an exception in
				// doInBackground, and all of them show the network message.
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}


	// 无效客户信息提交
	class SetInvalidCustomerAsy extends AsyncTask<String, Void, QueryScoreResult> {
		boolean isCancel;
		private String reason =null;

		public SetInvalidCustomerAsy(String reason){
			// The reason is the text returned by the invalid-reason dialog, sent unchanged as the
			// reason parameter.
			this.reason = reason;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			prodialog.dismiss();
			SetInvalidCustomerAsy.this.cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prodialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Back cannot dismiss this progress dialog; dismissing it in code still cancels the
			// task through the listener.
			prodialog.setCancelable(false);
			prodialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog2) {
					SetInvalidCustomerAsy.this.cancel(true);
				}
			});
		};

		@Override
		protected QueryScoreResult doInBackground(String... params) {

			if (params == null || params[0] == null)
				return null;
			if (isCancel)
				return null;
			QueryScoreResult result = null;

			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// This request uses HttpApi directly rather than this class's getBeanByPullXml,
				// and it sends the contactid from the launching intent.
				map.put("zygwid", mApp.getUserInfo().userid);
				map.put("contactid", contactid);
				map.put("reason", reason);
				result = HttpApi.getBeanByPullXml(params[0], map,
						QueryScoreResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult result) {
			super.onPostExecute(result);
			if (prodialog != null && prodialog.isShowing())
				prodialog.dismiss();
			if (result != null ) {
				// On result 13900, GetTxListAsy starts before the screen finishes with result 100.
				// That task keeps running after finish and writes to the database when it returns.
				if("13900".equals(result.result)){
					Utils.toast(mContext, "设置无效成功！",true);
					tv_yixiang.setText("无");
					new GetTxListAsy().execute("263.aspx");
					setResult(100);
					finish();
				}else{
					Utils.toast(mContext, result.message, true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}



	//################-------------获取明细------------######################
	/**
	 * 获取客户明细数据信息
	 * 
	 */
	class GetDetailAsy extends AsyncTask<String, Void, ListBeanResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Unlike the other two tasks, dismissing this dialog does not cancel the request.
			prodialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			prodialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		};

		@Override
		protected ListBeanResult doInBackground(String... arg0) {
			if (arg0 == null || arg0[0] == null)
				return null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo().userid);
				map.put("contactid", contactid);
				// mainid is sent only when isQudaoDianShang is true, which matches the id check in
				// initData.
				if (mApp.isQudaoDianShang()) {
					map.put("mainid", mainid);
				}
				// Each tag name sits at the same index as the object passed for it, so the two
				// arrays must be reordered together.
				String[] root={"trail_one","unfinished","finished","dfyl_info"};
				Object[]obj={new CloudGenjinInfo(),new RemindInfo(),new RemindInfo(),new Dfylinfo()};
				return HttpApi.getCustomerPullXml(arg0[0], map,root,obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ListBeanResult result) {
			super.onPostExecute(result);
			if (result != null ) {
				ll_error.setVisibility(View.GONE);
				MyCustomerInfo myCusomter = result.getMyCusomter();
				// Only result 13500 reveals the form and fills it. Any other code, or a missing
				// customer, shows the error row, which retries through requestData when tapped.
				if(myCusomter != null && myCusomter.result.equals("13500")){
					sv_body.setVisibility(View.VISIBLE) ;
					ll_header_right.setVisibility(View.VISIBLE);
					setData(myCusomter);
					if(prodialog!=null && prodialog.isShowing())
						prodialog.dismiss();
				}else{
					if(prodialog!=null && prodialog.isShowing())
						prodialog.dismiss();
					ll_error.setVisibility(View.VISIBLE);
					ll_header_right.setVisibility(View.GONE);
					sv_body.setVisibility(View.GONE);
					if(myCusomter != null){
						Utils.toast(mContext, myCusomter.message, true);
					}else{
						Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
					}
				}
			} else {
				if(prodialog!=null && prodialog.isShowing())
					prodialog.dismiss();
				ll_error.setVisibility(View.VISIBLE);
				sv_body.setVisibility(View.GONE);
				ll_header_right.setVisibility(View.GONE);
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}


	/**
	 * 信息查询列表
	 */
	class GetTxListAsy extends AsyncTask<String, Void, QueryResult<DaibanCustomerInfo>> {

		@Override
		protected QueryResult<DaibanCustomerInfo> doInBackground(String... arg0) {
			// Fetches the user's list from endpoint 263 using only the userid; parsing reads the
			// list element into DaibanCustomerInfo items.
			if (arg0 == null || arg0[0] == null)
				return null;
			try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userid", mApp.getUserInfo().userid);
					QueryResult<DaibanCustomerInfo> parserXml = HttpApi.getQueryResultByPullXml(arg0[0], map,
							"list",DaibanCustomerInfo.class);
					return parserXml;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryResult<DaibanCustomerInfo> result) {
			super.onPostExecute(result);
			// Rows are rewritten only when the result is 14900 and the list is non-empty. Any
			// other outcome takes the retry branch.
			if (result != null && result.result.equals("14900") && result.getList() != null && result.getList().size()!=0) {
				ArrayList<DaibanCustomerInfo> daibanbean = result.getList();
				try {
					// Replaces this user's reminder rows instead of merging. All of them are
					// deleted first, then one row is added for each entry whose finished is not y.
					// An exception partway through keeps the rows added so far.
					db.delete(RemindInfo.class, "userid = '" + mApp.getUserInfo().userid + "'");
					for (DaibanCustomerInfo bean : daibanbean) {
						if("y".equals(bean.finished))continue;
						RemindInfo rbean = new RemindInfo();
						rbean.userid=mApp.getUserInfo().userid;
						rbean.sid = bean.sid;
						rbean.finished = bean.finished;
						rbean.contactid = bean.contactid;
						String src = bean.msgtime;
						// The timestamp is reformatted from second to minute precision before it
						// is stored.
						String des = StringUtils.getStringFormatString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
								new SimpleDateFormat("yyyy-MM-dd HH:mm"), src);
						rbean.msgtime = des;
						String content = "客户 "+ " 意向楼盘：｛"+bean.projname+"｝，提醒内容：｛" + 
								bean.content + "｝，点击查看更多";
						rbean.content = content;
						db.add(rbean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Retries once. count is an activity field that is never reset, so across the
				// activity's lifetime at most one retry happens.
				if(count == 0){
					count ++;
					new GetTxListAsy().execute("263.aspx");
				}
			} 
		}
	}

	private int count =0;


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here. The screen either asks first or finishes directly, so the default
		// back handling never runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (info != null && isChanged()) {
				simpleDialog("数据未保存，是否确认离开此页？");
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void simpleDialog(String text) {
		// Confirm discards the edits and closes the screen; cancel only closes the prompt.
		SolvivoDialog.Builder ab = new SolvivoDialog.Builder(mContext)
		.setTitle("提示").setMessage(text)
		.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				finish();
			}
		}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		ab.create().show();
	}

	private void showSendMsgDialog(final String text) {
		// This prompt cannot be cancelled, and both buttons close the screen, so after a
		// successful save the user must choose one of the two paths.
		SolvivoDialog.Builder ab = new SolvivoDialog.Builder(mContext)
		.setMessage("保存成功！是否发短信请该客户下订单？");
		ab.setCancelable(false);
		ab.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				// Opens the messaging app addressed to the customer's mobile, with the given text
				// prefilled as the body.
				Uri uri = Uri.parse("smsto:"+info.mobile);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri); 
				intent.putExtra("sms_body", text);
				startActivityForAnima(intent);
				finish();
			}
		}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				// Declining opens ChannelCustomerActivity with selectplace 1 instead of returning
				// a result.
				Intent intent = new Intent(mContext, ChannelCustomerActivity.class);
				intent.putExtra("selectplace", 1);
				startActivityForAnima(intent);
				finish();
			}
		});
		ab.create().show();
	}


	@SuppressWarnings("unchecked")
	public <T> T getBeanByPullXml(String url, Map<String, String> params,Class<T> t) throws Exception {
		// Runs on the background thread. It builds the full signed URL, performs a GET, reads the
		// body as a string, and parses it into an instance of t. A null body gives null.
		NetManager manager=null;
		try {
			manager = new NetManager();
			if (StringUtils.isNullOrEmpty(url))
				return null;
			// The base address is chosen from the testUrl preference flag and written into the
			// static NetConstants.HTTP_URL_XF, so other code that reads that field sees the same
			// choice.
			boolean isShareTest = new ShareUtils(MyApplication.getSelf()).getBooleanForShare("testUrl", "isShareTest");
			if (isShareTest) {
				NetConstants.HTTP_URL_XF = "http://test-api.example/";
			} else {
				NetConstants.HTTP_URL_XF = "https://api.example/service/";	
			}
			url = NetConstants.HTTP_URL_XF + url;
			if (params != null) {
				url += buildUrl(params);
			}
			InputStream is = manager.createGetRequest(url);
			String packinfo = manager.getContentByString(is);
			if (packinfo == null)
				return null;

			return (T)XmlParserManager.getBean(packinfo, t);
		} finally {
			// The manager is closed whether parsing succeeds or throws; any exception still
			// reaches the caller.
			manager.close();
		}
	}

	public String buildUrl(Map<String, String> paramValues) {
		// Builds ?k=v&k=v in HashMap iteration order and UTF-8-encodes non-empty values; null or
		// empty values are appended as they are. An empty map yields an empty string with no
		// signature.
		StringBuilder base = new StringBuilder();
		try {
			if (paramValues.size() > 0) {
				base.append("?");
				for (Map.Entry<String, String> value : paramValues.entrySet()) {
					String key = value.getValue();
					if (!StringUtils.isNullOrEmpty(key)) {
						key = URLEncoder.encode(key,"UTF-8");
					}
					base.append(value.getKey()).append("=").append(key)
					.append("&");
					UtilsLog.i("param", value.getKey() + "-" + key);

				}
				// Removes the trailing ampersand left by the loop.
				base.deleteCharAt(base.length() - 1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 参数串加盐后取MD5作为校验码
		if(!StringUtils.isNullOrEmpty(base.toString()) || base.toString().length()>0){
			// The leading question mark is dropped before hashing, so the signed text is exactly
			// the pairs in their sent order. For example, {userid=5} signs userid=5 and returns
			// ?userid=5&wirelesscode= followed by the hash.
			String pairs =base.toString().substring(1,base.toString().length());
			pairs = StringUtils.getMD5Str(pairs + "YOUR_SIGN_SALT");
			base.append("&wirelesscode="+pairs);
		}
		return base.toString();
	}

}
