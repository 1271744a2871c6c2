/*
 * Lets the user add a new customer or edit an existing one, and saves the result to the local
 * database. onCreate runs initData (intent extras, option arrays, screen density), then initView,
 * display and registerListener, in that order. Picker dialogs write the chosen labels into
 * TextViews and into the CHOOSE_TYPE fields, which seed the next opening of the same picker.
 * Saving goes through onSubmit's validation and then SaveOrUpdateAsy: its background step inserts
 * or updates the Customer row, and its UI-thread step records the follow-up note as a CustomerLog
 * and closes the screen. Any watched text change sets isChange, which makes Back ask before
 * leaving.
 */
package com.solvivo.solrinor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.db.DB;
import com.solvivo.app.entity.Customer;
import com.solvivo.app.entity.CustomerLog;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.utils.Riqitoxiqi;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.chatManager.tools.Chat;
import com.solvivo.solrinor.chatManager.tools.ChatDbManager;
import com.solvivo.solrinor.widget.wheel.OnWheelChangedListener;
import com.solvivo.solrinor.widget.wheel.OnWheelScrollListener;
import com.solvivo.solrinor.widget.wheel.WheelView;
import com.solvivo.solrinor.widget.wheel.adapter.ArrayWheelAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Form state lives in fields that the dialogs, the text watchers and the save task all share. db
 * and u are only assigned in onResume, so saving depends on onResume having run first.
 */
public class CustomerInputActivity<Sippner> extends BaseActivity{

	
	
	private Button btn_sub;
	private EditText 
		et_name,et_phone,et_mark,et_follow,et_price_min,et_price_max;
	private TextView 
		tv_noname,tv_nophone,tv_category,tv_sex,tv_floor,tv_userstate,tv_type,tv_content_long_1,tv_content_long_2;
	
	
	
	/**
	 * Option labels loaded from resources in initData. Picker OK handlers index these arrays with
	 * the wheel's getCurrentItem, so each array must be the same one given to its wheel adapter.
	 */
	private String[] choose_sex,
					choose_type1,choose_type2,choose_type3,
					choose_floor,choose_userstate,choose_category;
	private RelativeLayout rl_sex,rl_floor,
					rl_userstate,rl_type,rl_category;
	private DB db;
	private Chat chat;
	private ChatDbManager chatDbManager;
	private String fromtype;
	private PopupWindow popupWindow;
	private WheelView wv_room,wv_hall,wv_toilet;
	
	/**
	 * The last confirmed room, hall and bath labels. They preselect the wheels, are parsed out of
	 * customer.type when editing, and are replaced on OK. A value missing from its array leaves
	 * that wheel at position 0.
	 */
	private String CHOOSE_TYPE1 = "1室";
	private String CHOOSE_TYPE2 = "1厅";
	private String CHOOSE_TYPE3 = "1卫";
	
	/**
	 * Suffixes that display searches for in customer.type to split a stored layout string back
	 * into its three parts.
	 */
	private String CHOOSE_1="室";
	private String CHOOSE_2="厅";
	private String CHOOSE_3="卫";
	/**
	 * The current category label. Its default equals the text display puts into tv_category for a
	 * new customer, so the category wheel opens on it.
	 */
	private String CHOOSE_TYPE4= "住宅";
	private TextView tv_hometype_pop;
	private boolean wheelScrolled = false;
	/**
	 * True for a new customer. It comes from the "from" extra, which defaults to true when absent.
	 */
	private boolean isAdd = true;
	private Customer customer;
	private UserInfo u;
	/**
	 * Set by any watched text change. Back and header mode 0 read it to decide whether to confirm
	 * before leaving.
	 */
	private boolean isChange=false;
	/**
	 * Stays true until a watched field receives non-empty text. onSubmit uses it to reject an
	 * untouched add form.
	 */
	private boolean isNull=true;
	/**
	 * Multiplies dp sizes into pixels for the dialog widths. For example, 300 at density 2.0 gives
	 * a 600 px dialog.
	 */
	private float density = 1;
	ShareUtils share = new ShareUtils(mContext);
	
	/**
	 * Timestamp format for str3, input_time and last_fllow_time, written in doInBackground.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.customer_input, 1);	
		// Must run before setTitle, because isAdd is read from the intent here and decides the
		// title and page-view event.
		initData();
		if(isAdd){
			setTitle("返回", "添加客户", "保存", "");
			Analytics.showPageView("新房帮app-2.4.0-发布页-添加客户页");
		}else{
			setTitle("返回", "编辑客户", "保存", "");
			Analytics.showPageView("新房帮app-2.4.0-编辑页-编辑客户页");
		}
		// Views must be bound before display fills them.
		initView();
		
		display();
		// Listeners are registered after display, so the prefilled text does not set isChange or
		// clear isNull.
		registerListener();
		
	}

	private void initData() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		 if(chatDbManager==null){
			 chatDbManager = new ChatDbManager(mContext);
		 }
		 // Kept for converting dialog widths from dp to pixels.
		 this.density = metric.density;
		// Starts with the keyboard hidden, and resizes the window when the keyboard is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// false in "from" means edit mode. When "type" equals "1", the code reads name, user_key
		// and form from the "message" Chat, so that extra must be present in that case.
		isAdd = getIntent().getBooleanExtra("from", true);
		chat = (Chat) getIntent().getSerializableExtra("message");
		fromtype = getIntent().getStringExtra("type");
		
		// 客户端-性别选择
		choose_sex = this.getResources().getStringArray(R.array.sex);
		// 楼盘户型1
		choose_type1 = this.getResources().getStringArray(
				R.array.loupan_type_1);
		// 楼盘户型2
		choose_type2 = this.getResources().getStringArray(
				R.array.loupan_type_2);
		// 楼盘户型3
		choose_type3 = this.getResources().getStringArray(
				R.array.loupan_type_3);
		// 客户楼层
		choose_floor = this.getResources().getStringArray(R.array.floor1);
		//客户状态
		choose_userstate = this.getResources().getStringArray(R.array.user_state);
		//物业类别
		choose_category = this.getResources().getStringArray(R.array.category);
		// Starts the screen as unmodified.
		isChange = false;
	}
	
	@Override
	protected void onResume() {
		// Fetched on each resume, so the save task and the user id use the application's current
		// database and user.
		db = mApp.getDb();
		u = mApp.getUserInfo();
		super.onResume();
	}

	private void initView() {
		// 控件实例化
		btn_sub = (Button) findViewById(R.id.btn_sub);
		// 获取性别、楼盘楼层、客户状态、楼盘户型、物业类别布局
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		
		rl_floor = (RelativeLayout) findViewById(R.id.rl_floor);
		rl_userstate = (RelativeLayout) findViewById(R.id.rl_userstate);
		rl_type = (RelativeLayout) findViewById(R.id.rl_type);
		rl_category=(RelativeLayout) findViewById(R.id.rl_category);
		
		// 客户姓名、联系方式、备注、跟进内容、最低价格、最高价格
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_mark = (EditText) findViewById(R.id.et_mark);
		et_follow = (EditText) findViewById(R.id.et_follow);
		et_price_min = (EditText) findViewById(R.id.et_price_min);
		et_price_max = (EditText) findViewById(R.id.et_price_max);

		
		// tv_nophone, tv_content_long_1 and tv_content_long_2 are error labels that onSubmit shows
		// or hides.
		tv_noname = (TextView) findViewById(R.id.tv_noname);
		tv_nophone = (TextView) findViewById(R.id.tv_nophone);
		tv_category = (TextView) findViewById(R.id.tv_category);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_floor = (TextView) findViewById(R.id.tv_floor);
		tv_userstate = (TextView) findViewById(R.id.tv_userstate);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_content_long_1 = (TextView) findViewById(R.id.tv_content_long_1);
		tv_content_long_2 = (TextView) findViewById(R.id.tv_content_long_2);
	}

	private void registerListener() {
		// One click listener serves the submit button and all picker rows, dispatching by view id.
		btn_sub.setOnClickListener(onClicker);
		rl_sex.setOnClickListener(onClicker);
		rl_type.setOnClickListener(onClicker);
		rl_floor.setOnClickListener(onClicker);
		rl_userstate.setOnClickListener(onClicker);
		rl_category.setOnClickListener(onClicker);
		et_follow.setOnFocusChangeListener(onFocus);
		et_mark.setOnFocusChangeListener(onFocus);
		
		// The display TextViews are watched too, so a choice made in a picker counts as a change
		// just like typing does.
		tv_floor.addTextChangedListener(textWatcher);
		tv_type.addTextChangedListener(textWatcher);
		tv_userstate.addTextChangedListener(textWatcher);
		tv_sex.addTextChangedListener(textWatcher);
		tv_category.addTextChangedListener(textWatcher);
		et_follow.addTextChangedListener(textWatcher);
		et_price_min.addTextChangedListener(textWatcher);
		et_price_max.addTextChangedListener(textWatcher);
		et_mark.addTextChangedListener(textWatcher);
		et_phone.addTextChangedListener(textWatcher);
		et_name.addTextChangedListener(textWatcher);
		
		
	}

	
	/**
	 * Clears the hint while a field has focus and puts it back on blur, so the hint never overlaps
	 * the caret.
	 */
	View.OnFocusChangeListener onFocus = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.et_mark:
				if(hasFocus){
					et_mark.setHint("");
				}else{
					et_mark.setHint("500字以内");
				}
				break;
			case R.id.et_follow:
				if(hasFocus){
					et_follow.setHint("");
				}else{
					et_follow.setHint("请输入跟进内容");
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Preselects the entry matching the current text. Text not found in arr gives -1, so nothing
	 * is checked. Empty text forces 0, so the first entry is checked. For example, an empty tv_sex
	 * opens with item 0 marked.
	 */
	private void showDialog(String title, final String[] arr,
			final TextView tv) {
		Utils.hideSoftKeyBoard(CustomerInputActivity.this);
		int which = getItemPosition(arr, tv.getText().toString());
		String s = tv.getText().toString();
		if(StringUtils.isNullOrEmpty(s)){
			which=0;
		}
		showDialog(title, arr, tv, which);
	}
	
	/** 显示户型选择对话框 */
	protected void showDialog(View v) {
		// These loops have no break, so the last matching index wins. If nothing matches, the
		// position stays 0.
		int  position1 = 0, position2 = 0, position3 = 0;
		for(int i=0;i<choose_type1.length;i++) {
			if(CHOOSE_TYPE1.equals(choose_type1[i])){
				position1 = i;
			}
		}
		for(int i=0;i<choose_type2.length;i++) {
			if(CHOOSE_TYPE2.equals(choose_type2[i])){
				position2 = i;
			}
		}
		for(int i=0;i<choose_type3.length;i++) {
			if(CHOOSE_TYPE3.equals(choose_type3[i])){
				position3 = i;
			}
		}

		Utils.hideSoftKeyBoard(CustomerInputActivity.this);
		LayoutInflater inflater = LayoutInflater.from(mContext);

        View popView = inflater.inflate(R.layout.hometype_picker, null);
       
		// The preview label and wheels are kept in fields, because the shared change and scroll
		// listeners read them through updatePopText.
		tv_hometype_pop = (TextView) popView.findViewById(R.id.tv_homeType_pop);

		wv_room = (WheelView) popView.findViewById(R.id.wheel_room);
		
		wv_hall = (WheelView) popView.findViewById(R.id.wheel_hall);
		wv_toilet = (WheelView) popView.findViewById(R.id.wheel_toilet);
		
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		
        // Each call inflates a fresh layout, so listeners added by initWheel do not pile up across
        // openings.
        initWheel(wv_room, choose_type1, position1);
        initWheel(wv_hall, choose_type2, position2);
        initWheel(wv_toilet, choose_type3, position3);
        
		// The preview starts from the stored labels, not from the wheels. The two agree only when
		// the stored labels exist in the arrays.
		tv_hometype_pop.setText(CHOOSE_TYPE1+CHOOSE_TYPE2+CHOOSE_TYPE3);
		// Declared final so the button handlers below can dismiss this dialog.
		final Dialog dialog=new Dialog(mContext, R.style.Theme_Light_Dialog);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The stored labels and tv_type change only on OK; Cancel leaves them as they
				// were. Setting tv_type fires the watcher and marks the form changed.
				CHOOSE_TYPE2 = choose_type2[wv_hall.getCurrentItem()];
				CHOOSE_TYPE1 = choose_type1[wv_room.getCurrentItem()];
				CHOOSE_TYPE3 = choose_type3[wv_toilet.getCurrentItem()];
				tv_type.setText(CHOOSE_TYPE1+CHOOSE_TYPE2+CHOOSE_TYPE3);
				
				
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
		    WindowManager.LayoutParams lp=dialogWindow.getAttributes();
		    WindowManager m = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		    m.getDefaultDisplay().getWidth();
		    // Fixed 300 dp width, converted to pixels with the screen density.
		    lp.width = (int) (300*density);
		    dialogWindow.setAttributes(lp);
		dialog.show();
	}
	//物业类别选择对话框
	protected void showDialog1(View v) {
		int  position1= 0;
		for(int i=0;i<choose_category.length;i++) {
			// Same last-match-wins search as the layout picker, with position 0 when the category
			// is not in the list.
			if(choose_category[i].equals(CHOOSE_TYPE4)){
				position1 = i;
			}
		}
		Utils.hideSoftKeyBoard(CustomerInputActivity.this);
		LayoutInflater inflater = LayoutInflater.from(mContext);

        View popView = inflater.inflate(R.layout.category, null);
       
		// Reuses the same preview and wheel fields as the layout picker. updatePopText1 reads only
		// wv_room, which now points at this dialog's wheel.
		tv_hometype_pop = (TextView) popView.findViewById(R.id.tv_homeType_pop);

		wv_room = (WheelView) popView.findViewById(R.id.wheel_room);
		
		
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		
        initWheel1(wv_room, choose_category, position1);
       
		tv_hometype_pop.setText(CHOOSE_TYPE4);
		final Dialog dialog=new Dialog(mContext, R.style.Theme_Light_Dialog);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				// Commits the category only on OK, and keeps it in CHOOSE_TYPE4 so the next
				// opening preselects it.
				CHOOSE_TYPE4 = choose_category[wv_room.getCurrentItem()];
				tv_category.setText(CHOOSE_TYPE4);
				
				
				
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
		    WindowManager.LayoutParams lp=dialogWindow.getAttributes();
		    WindowManager m = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		    m.getDefaultDisplay().getWidth();
		    // The category dialog is narrower, at 240 dp converted to pixels.
		    lp.width = (int) (240*density);
		    dialogWindow.setAttributes(lp);
		dialog.show();
	}
	
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			// Refreshes the preview once scrolling stops, in addition to the per-step refresh from
			// changedListener.
			updatePopText(wheel);
		}
	};
	
	OnWheelScrollListener scrolledListener1 = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			// The same as scrolledListener, but refreshes the single-wheel category preview.
			updatePopText1(wheel);
		}
	};
	/** Initializes wheel */
	private void initWheel(WheelView wv, String[] types, int position) {
		// 设置adapter
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, types));
		// 设置当前项
		wv.setCurrentItem(position);
		// 设置监听
		wv.addChangingListener(changedListener);
		// Both listeners call updatePopText, which reads all three layout wheels, so this variant
		// is only for the room-hall-bath dialog.
		wv.addScrollingListener(scrolledListener);
		// Non-cyclic, so getCurrentItem stays between 0 and types.length-1 and the OK handlers
		// index safely into the arrays.
		wv.setCyclic(false);
	}
	
	/** Initializes wheel */
	private void initWheel1(WheelView wv,String[] types,int position) {
		// 设置adapter
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, types));
		// 设置当前项
		wv.setCurrentItem(position);
		// 设置监听
		wv.addChangingListener(changedListener1);
		// Ties the wheel to updatePopText1, which reads only wv_room and choose_category.
		wv.addScrollingListener(scrolledListener1);
		wv.setCyclic(false);
	}
	/** 单选列表对话框 */
	private void showDialog(String title, final String[] arr, final TextView tv,
			int position) {
		// There is no OK button: tapping an entry sets tv and closes at once. The which > -1 check
		// skips a negative index.
		new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setSingleChoiceItems(arr, position,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which > -1) {
									tv.setText(arr[which]);
								}
								dialog.dismiss();
							}
						}).show();
	}
	
	// 滚轮改变监听
		private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Fires on every position change during a scroll, so the preview follows the wheel
				// live.
				updatePopText(wheel);
				
			}
		};
		
		// 滚轮改变监听
		private OnWheelChangedListener changedListener1 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updatePopText1(wheel);
			}
		};
		/** 更新 popuwindow中的文本 */
		protected void updatePopText(WheelView wheel) {
			// 每个参数的取值
			tv_hometype_pop.setText(choose_type1[wv_room.getCurrentItem()]
						+ choose_type2[wv_hall.getCurrentItem()]
								+ choose_type3[wv_toilet.getCurrentItem()]);
		
			// 更新popupwindow
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.update();
			}
		}
		
		/** 更新 popuwindow中的文本 */
		protected void updatePopText1(WheelView wheel) {
			// 每个参数的取值
			tv_hometype_pop.setText(choose_category[wv_room.getCurrentItem()]);
			
			// 更新popupwindow
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.update();
			}
		}
		
	// 得到s在arr数组中的index
	public static int getItemPosition(final String[] arr, String s) {
		// Returns the index of the first entry equal to s, or -1 when there is no match or either
		// argument is null. For example, s "b" in {"a","b","b"} gives 1.
		int j = -1;
		if (arr == null || s == null) {
			return j;
		}
		for (int i = 0; i < arr.length; i++) {
			if (s.equals(arr[i])) {
				j = i;
				break;
			}
		}
		return j;
	}
	
	private void display() {

		if (!isAdd) {
			// Edit mode takes the record from the "customer" extra. If it is missing, an empty
			// Customer is used, so the fields below show no values.
			customer = (Customer) getIntent().getSerializableExtra("customer");      
			if (customer == null) {
				customer = new Customer();
			}
			et_name.setText(customer.name);
			et_phone.setText(customer.phone);
			if(!StringUtils.isNullOrEmpty(customer.content)){
				et_mark.setText(customer.content);
			}
			et_price_min.setText(customer.price_min);
			et_price_max.setText(customer.price_max);
				
			//客户意向
			String huxing=customer.type;
			tv_type.setText(huxing);
			if(!StringUtils.isNullOrEmpty(huxing)){
				// Takes the single character before each suffix together with the suffix. For
				// example, "3室2厅1卫" has 室 at index 1, so substring(0,2) gives "3室". This assumes
				// every suffix has a character before it.
				if(huxing.contains(CHOOSE_1))
				CHOOSE_TYPE1=huxing.substring(huxing.indexOf(CHOOSE_1)-1, huxing.indexOf(CHOOSE_1)+1);
				if(huxing.contains(CHOOSE_2))
				CHOOSE_TYPE2=huxing.substring(huxing.indexOf(CHOOSE_2)-1, huxing.indexOf(CHOOSE_2)+1);
				if(huxing.contains(CHOOSE_3))
				CHOOSE_TYPE3=huxing.substring(huxing.indexOf(CHOOSE_3)-1, huxing.indexOf(CHOOSE_3)+1);
			}
			tv_floor.setText(customer.floor);
			tv_userstate.setText(customer.userstate);
			tv_sex.setText(customer.sex);
			tv_category.setText(customer.category);
			// Lets the category wheel open on the stored category.
			CHOOSE_TYPE4=customer.category;
		} else {
			// The default category for a new customer. The text watchers are not registered yet,
			// so this does not count as a change.
			tv_category.setText("住宅");//首次默认选择住宅
			if(!StringUtils.isNullOrEmpty(fromtype)&&fromtype.equals("1")){
				String str_name = chat.agentname;
				// Strips a leading "x:" from the agent name. For example, "x:abc" becomes "abc",
				// while "ab x:c" is left as it is.
				if(!StringUtils.isNullOrEmpty(str_name)&&str_name.contains("x:")){
					if(str_name.startsWith("x:"))
					str_name = str_name.substring(2);
				}
				et_name.setText(str_name);
			}
		}
	}
	private void onSubmit() {
		// Rejects an add form in which no watched field has ever held text. Forms opened from a
		// chat (type "1") skip this check because the name is prefilled.
		if(isNull&&isAdd){
			if(StringUtils.isNullOrEmpty(fromtype)||!fromtype.equals("1")){
			toast("请填写姓名、电话");
			return;
			}
		}
		if (StringUtils.isNullOrEmpty(et_name.getText().toString())) {
			toast("请填写姓名");
			return;
		}
		if (StringUtils.isNullOrEmpty(et_phone.getText().toString())) {
			toast("请填写电话");
			return;
		}
		String price_min = et_price_min.getText().toString().trim();
		String price_max = et_price_max.getText().toString().trim();
		// Checked only when both prices are given. Both must parse as int, max must be greater
		// than min, and min must not be negative. For example, 100 and 100 fails, and 80 and 120
		// passes.
		if (!StringUtils.isNullOrEmpty(price_max)
				&& !StringUtils.isNullOrEmpty(price_min)) {
			try{
			if (Integer.parseInt(price_max) <= Integer.parseInt(price_min)
					|| Integer.parseInt(price_min) < 0 ) {
				toast("价格范围有误");
				return;
			}
			}catch(NumberFormatException e){
				toast("价格范围有误");
				return;
			}
		}

		String name = et_name.getText().toString();
		//手机和固话的格式
		String phone = et_phone.getText().toString();
		// A phone passes if it is exactly 11 digits or matches the landline pattern. Otherwise the
		// error label is shown, focus moves to the phone field with the caret at the end, and
		// saving stops.
		if (!StringUtils.isNullOrEmpty(phone)) {
			if (!StringUtils.isNullOrEmpty(phone)&&!isMobileNumber(phone)&&!isTelMatchStr(phone)) {
				tv_nophone.setVisibility(View.VISIBLE);
				tv_nophone.setText("电话号码格式不正确");
				Utils.showKeyBoardLater(mContext, et_phone);
				et_phone.requestFocus();
				et_phone.setSelection(phone.length());
				return;
			}else{
				tv_nophone.setText("");
				tv_nophone.setVisibility(View.GONE);
			}
		}
		
		String content=et_mark.getText().toString();
		// A remark over 500 characters shows the error and focuses the remark field. Because the
		// save is in the else branch, nothing is stored.
		if(content!=null&&content.length()>500){
			tv_content_long_1.setVisibility(View.VISIBLE);
			tv_content_long_1.setText("內容不能多于500字");
			Utils.showKeyBoardLater(mContext, et_phone);
			et_mark.requestFocus();
			et_mark.setSelection(content.length());
			
		}else{
			tv_content_long_1.setVisibility(View.GONE);
			
			// The follow-up text is trimmed before the 100-character check and before it is saved.
			String follow=et_follow.getText().toString().trim();
			if(follow!=null&&follow.length()>100){
				tv_content_long_2.setVisibility(View.VISIBLE);
				tv_content_long_2.setText("內容不能多于100字");
				Utils.showKeyBoardLater(mContext, et_phone);
				et_follow.requestFocus();
				et_follow.setSelection(follow.length());
			}else{
				tv_content_long_2.setVisibility(View.GONE);
				String sex = tv_sex.getText().toString().trim();
				String type = tv_type.getText().toString().trim();
								
								String floor = tv_floor.getText().toString().trim();
								String userstate = tv_userstate.getText().toString().trim();
								String category = tv_category.getText().toString().trim();
								
								// In add mode there is no Customer yet, so one is created here. In
								// edit mode the loaded object is updated in place.
								if (customer == null) {
									customer = new Customer();
								}
								customer.name = name;
								customer.sex = sex;
								customer.phone = phone;
								customer.follow = follow;
								// Records from a chat carry the chat's user_key, and its form
								// value goes into str1.
								if(!StringUtils.isNullOrEmpty(fromtype)&&fromtype.equals("1")){
									customer.user_key = chat.user_key;
									customer.str1 = chat.form;

								}
								
								// Re-parsing normalizes the digits. For example, "0080" is stored
								// as "80", and an empty price stays empty. A single non-numeric
								// price, which the pair check above skips, is caught here.
								try{
								if(!StringUtils.isNullOrEmpty(price_max)){
									customer.price_max = (Integer.parseInt(price_max)+"");
								}else{
									customer.price_max=price_max;
								}
								if(!StringUtils.isNullOrEmpty(price_min)){
									customer.price_min = (Integer.parseInt(price_min)+"");
								}else{
									customer.price_min=price_min;
								}
								}catch(NumberFormatException e){
									toast("价格范围有误");
									return;
								}
								customer.content = content;
								customer.floor = floor;
								customer.type = type;
								// The owner id is set only when user info with an id is available.
								if (u != null&&u.userid!=null) {
									customer.userid = u.userid;
								}
								customer.category = category;
								customer.userstate = userstate;
								//取户型的首字符（室数）
								if(!StringUtils.isNullOrEmpty(customer.type)){
									customer.room = customer.type.substring(0,1);
								}
								// Database writes start off the UI thread. The task's
								// onPostExecute then finishes the activity on success.
								new SaveOrUpdateAsy().execute();
			}
		}
	}

	/**
	 * 验证手机格式
	 */
	private boolean isMobileNumber(String mobiles) {
		// True only for exactly 11 characters that are all digits, since matches() tests the whole
		// string.
		String telRegex = "[0-9]*";
		if(mobiles.length()==11){
			Pattern pattern = Pattern.compile(telRegex);
			return pattern.matcher(mobiles).matches();			
		}
		return false;
	}
					// 固话
		public static boolean isTelMatchStr(String mobiles) {
		// An optional area code (0 plus 2–3 digits), then a 7–8 digit number starting with 2–9,
		// then an optional 1–4 digit extension. For example, "0218765432" matches, and "12345"
		// does not because it starts with 1.
		Pattern p = Pattern.compile("^(0[0-9]{2,3})?([2-9][0-9]{6,7})+([0-9]{1,4})?$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	    }
	
	/**
	 * 提示框
	 */
	private void simpleDialog(String text) {
		// Confirm closes the screen without saving; Cancel only dismisses the dialog and keeps the
		// input.
		new SolvivoDialog.Builder(mContext).setTitle("提示").setMessage(text)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CustomerInputActivity.this.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		// Mode 0 leaves the screen, confirming first if anything changed. Mode 1 runs the same
		// save path as the submit button.
		if (mode == 0) {
			if(isChange){
				simpleDialog("数据未保存，是否确认离开此页？");
			}else{
				finish();
			}
		} else if (mode == 1) {
			onSubmit();
			Analytics.trackEvent("新房帮app-2.4.0-添加客户页", "点击", "保存");
		}
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles single quotes so a value stays inside its quoted SQL literal. For example,
		// "O'Neil" becomes "O''Neil". A null result is concatenated as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * doInBackground writes the Customer row and reports success. onPostExecute, on the UI thread,
	 * writes the follow-up log and finishes the activity.
	 */
	private class SaveOrUpdateAsy extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				toast("保存成功!");
				Analytics.trackEvent("新房帮app-2.4.0-编辑客户页", "点击", "保存");
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				// Updates only the in-memory object. The database row is changed further down, and
				// only when there is follow-up text.
				customer.last_fllow_time=str;				
				if (!isAdd) {
					// Result code 100 tells the caller that an edited customer was saved.
					setResult(100,null);
				}
				//跟进内容
				CustomerLog clientGenjin = new CustomerLog();
				clientGenjin.content = customer.follow;
				Date date = new Date();
				SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateStr = sdfTime.format(date);
				clientGenjin.createtime = dateStr;
				Riqitoxiqi ri = new Riqitoxiqi();
				try {
					ri.input(dateStr.split(" ")[0]);
					ri.CalcDay();
					clientGenjin.week = ri.output();
				} catch (IOException e) {
					e.printStackTrace();
				}
				clientGenjin.customerID = customer.customerID;
				if(customer.userid != null){
					clientGenjin.userID = customer.userid;
				}
				// A log row is inserted and last_fllow_time is updated only when follow-up text
				// was entered. The row is matched by _id when customerID is null, and by
				// customerID otherwise.
				if(!StringUtils.isNullOrEmpty(customer.follow))
				{
					
					db.addNoThread(clientGenjin,"CustomerLog");
					
					CustomerLog lastCustomer = db.queryFirst(CustomerLog.class);
					clientGenjin.fid = lastCustomer._id;
					String sql = "update "+clientGenjin.getClass().getSimpleName()+" set fid='"+lastCustomer._id+"' where _id="+lastCustomer._id;
					UtilsLog.i("msg","sql:"+sql);
					if(customer.customerID==null){
						db.updateData("update Customer set last_fllow_time = '"+escapeSql(dateStr)+"' where _id = '"+escapeSql(String.valueOf(customer._id))+"'");
					}else{
						db.updateData("update Customer set last_fllow_time = '"+escapeSql(dateStr)+"' where customerID = '"+escapeSql(String.valueOf(customer.customerID))+"'");
					}
				}				
				
				// The screen closes after a successful save, whether or not a log was written.
				CustomerInputActivity.this.finish();
				
			} else {
				toast("保存失败!");
			}
			super.onPostExecute(result);
		}

		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Any exception thrown during the writes below makes the task report failure, which
			// shows the failure toast.
			boolean bool = false;
			try {
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				// str3 is stamped on every save. Add mode also sets input_time and last_fllow_time
				// to the same moment.
				customer.str3 = str;
				if(isAdd){
					Analytics.trackEvent("新房帮app-2.4.0-添加客户页", "点击", "保存");
					customer.input_time = str;
					customer.last_fllow_time = str;
					// After insertion, the row returned by queryFirst supplies an _id. That value
					// is written into the row's customerID column and also kept on the object.
					db.addNoThread(customer);
					Customer lastCustomer = db.queryFirst(Customer.class);
					customer.customerID = lastCustomer._id;
					String sql = "update "+customer.getClass().getSimpleName()+" set customerID='"+lastCustomer._id+"' where _id="+lastCustomer._id;
					UtilsLog.i("msg","sql:"+sql);
					db.updateData(sql);
				}else{
					Analytics.trackEvent("新房帮app-2.4.0-编辑客户页", "点击", "保存");
					// Edit mode rewrites every listed column. It matches by _id when the record
					// has no customerID, and by customerID otherwise.
					if(customer.customerID==null){
						String sql = "update "+customer.getClass().getSimpleName()+" set name='"+escapeSql(customer.name)+"',sex='"+escapeSql(customer.sex)+"',phone='"+escapeSql(customer.phone)+"',content='"+escapeSql(customer.content)+"',userstate='"+escapeSql(customer.userstate)+"',follow='"+escapeSql(customer.follow)+"',type='"+escapeSql(customer.type)+"',floor='"+escapeSql(customer.floor)+"',price_min='"+escapeSql(customer.price_min)+"',price_max='"+escapeSql(customer.price_max)+"',last_fllow_time='"+escapeSql(customer.last_fllow_time)+"',input_time='"+escapeSql(customer.input_time)+"',category='"+escapeSql(customer.category)+"',room='"+escapeSql(customer.room)+"',str3='"+escapeSql(customer.str3)+"' where _id='"+escapeSql(String.valueOf(customer._id))+"'";
						UtilsLog.i("msg","sql:"+sql);
						db.updateData(sql);
					}else{
						String sql = "update "+customer.getClass().getSimpleName()+" set name='"+escapeSql(customer.name)+"',sex='"+escapeSql(customer.sex)+"',phone='"+escapeSql(customer.phone)+"',content='"+escapeSql(customer.content)+"',userstate='"+escapeSql(customer.userstate)+"',follow='"+escapeSql(customer.follow)+"',type='"+escapeSql(customer.type)+"',floor='"+escapeSql(customer.floor)+"',price_min='"+escapeSql(customer.price_min)+"',price_max='"+escapeSql(customer.price_max)+"',last_fllow_time='"+escapeSql(customer.last_fllow_time)+"',input_time='"+escapeSql(customer.input_time)+"',category='"+escapeSql(customer.category)+"',room='"+escapeSql(customer.room)+"',str3='"+escapeSql(customer.str3)+"' where customerID='"+escapeSql(String.valueOf(customer.customerID))+"'";
						UtilsLog.i("msg","sql:"+sql);
						db.updateData(sql);
					}
				}
				
					bool = true;
			} catch (Exception e) {
				bool = false;
				e.printStackTrace();
			}
			return bool;
		}
	}

			TextWatcher textWatcher = new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {
					// Any change marks the form dirty. isNull only goes from true to false, so
					// clearing a field afterwards does not restore it.
					isChange = true;
					if(!StringUtils.isNullOrEmpty(s.toString())){
						isNull=false;
					}

					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}
				
			};
			
			View.OnClickListener onClicker = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Routes each picker row to its dialog type: single-choice lists for sex,
					// floor and status, and wheel dialogs for layout and category.
					switch (v.getId()) {
					case R.id.rl_sex:
						CustomerInputActivity.this.showDialog("请选择性别",choose_sex,tv_sex);
						break;
					case R.id.btn_sub:
						onSubmit();
						break;
					case R.id.rl_category:
						CustomerInputActivity.this.showDialog1(v);
						break;
					case R.id.rl_type:
						CustomerInputActivity.this.showDialog(v);
						break;
					case R.id.rl_floor:
						CustomerInputActivity.this.showDialog("请选择楼层",choose_floor,tv_floor);
						break;
					case R.id.rl_userstate:
						CustomerInputActivity.this.showDialog("请选客户状态",choose_userstate,tv_userstate);
						break;
						default:
							break;
					}
				}
				
			};
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Intercepts Back so unsaved changes need confirmation. Returning true stops the
				// default handling from closing the activity.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(isChange){
						simpleDialog("数据未保存，是否确认离开此页？");
					}else{
						finish();
					}
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
	
}
