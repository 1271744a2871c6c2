/*
 * Collects a new customer's details in a form and saves them either locally only or to the server
 * and then locally. Spinner-style choices (sex, status, category, house type) are picked through
 * dialogs and written back into TextViews, and every edit sets the isChange flag that back
 * navigation checks. The in-form button runs onSubmit, which fills the shared Customer and writes
 * it to the local DB on a background task. The header save button runs onHandSubmit, which copies
 * the form into fields that toXML then reads, posts the XML, and stores the customer locally only
 * after the server reports success. toXML therefore depends on onHandSubmit having run first.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.MessageInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.SolvivoDialog;
import solrinor.app.xfb.widget.wheel.OnWheelChangedListener;
import solrinor.app.xfb.widget.wheel.OnWheelScrollListener;
import solrinor.app.xfb.widget.wheel.WheelView;
import solrinor.app.xfb.widget.wheel.adapter.ArrayWheelAdapter;

/**
 * 客户信息录入（手工录入或从聊天进入）
 */
@SuppressWarnings("deprecation")
public class CustomerInputActivity extends BaseActivity {
	private EditText et_name, et_phone, et_mark, et_follow;// 姓名电话备注及 跟进
	private EditText et_price_min, et_price_max;// 价格范围
	private TextView tv_noname, tv_nophone, tv_sex, tv_geshu, tv_userstate,
			tv_category;// 没有名字 没有手机号
	private String name, sex, phone, note, follow, fid;// 客户字段
	private String week, date, time, month, year, day, hour, minute, second;// 系统时间
	private String user_key;// 聊天用户标识
	private Button btn_sub;
	private PopupWindow popupWindow;
	private TextView tv_type, tv_hometype_pop;
	/**
	 * Last confirmed house-type and category picks; they seed the header text in onCreate and the
	 * wheel start positions each time a picker opens, and change only when a picker's OK button is
	 * pressed.
	 */
	private String CHOOSE_TYPE1 = "1室", CHOOSE_TYPE2 = "1厅", CHOOSE_TYPE3 = "1卫";
	private String CHOOSE_TYPE4 = "住宅";
	private String[] choose_sex, choose_type1, choose_type2, choose_type3,
			choose_userstate, choose_category;
	private LinearLayout ll_type, ll_sex, ll_userstate, ll_category;
	private boolean wheelScrolled = false;
	private WheelView wv_room, wv_hall, wv_toilet;
	private String price_min, price_max;// 价格范围
	private TextView tv_content_long_1;// 备注字数过长
	/**
	 * Set by both TextWatchers and cleared in initData; back key and header back show a confirm
	 * dialog instead of finishing while it is true.
	 */
	private boolean isChange = false;// 是否修改过数据
	private DB db;
	private boolean isNull = true;// 判断编辑框是否为空
	/**
	 * Screen density from initData, used to turn the picker dialog widths (240 and 300) into
	 * pixels, e.g. 300 × 2.0 gives a 600 px wide dialog.
	 */
	private float density = 1;
	ShareUtils share = new ShareUtils(mContext);
	private UserInfo u;
	private String userid;// 经纪人ID
	/**
	 * Created lazily by whichever submit path runs first and then reused, so a second submit
	 * overwrites the same object before it is stored again.
	 */
	private Customer customer;
	private String status;// 客户状态，为空时提交 0
	/**
	 * 判断是从聊天进入还是从新建进入 1 为 聊天
	 */
	private String fromtype;
	private Chat chat;
	private String customerXML;// 录入保存客户的xml
	private String chatCustommerName;// 聊天客户名称
	private String clientID;// 客户ID号
	private String isBackup;// 值为1 表示此客户为 公司客户
	private String userstate;// 客户状态
	private String input_time;// 录入时间
	private String room, toilet, hall;// 房型字段 不包括 商铺和类型
	private String floor;// 楼盘
	private String category;// 客户类别
	private ChatDbManager chatDbManager;
	// 时间格式转换
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Watcher for the follow-up field only: marks the form changed on any edit, and for non-empty
	 * text also refreshes the character counter with the follow-up length.
	 */
	TextWatcher textWatcher1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			isChange = true;
			if (!StringUtils.isNullOrEmpty(s.toString())) {
				isNull = false;
				tv_geshu.setText(et_follow.getText().toString().length() + "");

			}
		}
	};
	/**
	 * Shared watcher for the other inputs and picker TextViews; any text change, including a
	 * picker writing its choice, marks the form as changed.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			isChange = true;
			if (!StringUtils.isNullOrEmpty(s.toString())) {
				isNull = false;

			}
		}
	};

	/**
	 * initData must run before initView and the prefill below because it loads the chat object,
	 * the entry type and the choice arrays.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_customer_input, 1);
		initData();
		setTitle("返回", "添加客户", "保存", "");
		Analytics.showPageView("新房帮app-2.6.1-发布页-添加客户页");
		initView();
		tv_category.setText(CHOOSE_TYPE4);
		tv_type.setText(CHOOSE_TYPE1 + CHOOSE_TYPE2 + CHOOSE_TYPE3);
		tv_userstate.setText("有效");
		// 从聊天进入 则填上聊天对象的名称
		if (!StringUtils.isNullOrEmpty(fromtype) && fromtype.equals("1")) {
			// With type "1" the chat extra is expected to be present; its agent name prefills the
			// name field with the cursor placed at the end.
			et_name.setText(chat.agentname);
			et_name.setSelection(chat.agentname.length());
		} else {
			// Without the chat entry, name, phone, sex and remark are taken from optional intent
			// extras, and empty extras leave the defaults.
			if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("name"))) {
				et_name.setText(getIntent().getStringExtra("name"));
				et_name.setSelection(getIntent().getStringExtra("name")
						.length());
			}
			if (!StringUtils
					.isNullOrEmpty(getIntent().getStringExtra("telephone"))) {
				et_phone.setText(getIntent().getStringExtra("telephone"));
			}
			if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("sex"))) {
				tv_sex.setText(getIntent().getStringExtra("sex"));
			}
			if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("remark"))) {
				et_mark.setText(getIntent().getStringExtra("remark"));
			}
		}
		// Listeners are attached last so the default and prefilled texts set above do not mark the
		// form as changed.
		registerListener();

	}

	/**
	 * Reads the display density, hides the keyboard on entry, reads the intent extras and loads
	 * the picker arrays from resources.
	 */
	private void initData() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		if (chatDbManager == null) {
			chatDbManager = new ChatDbManager(mContext);
		}

		density = metric.density;
		// Keeps the soft keyboard hidden when the page opens and lets the layout shrink when the
		// keyboard appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		chat = (Chat) getIntent().getSerializableExtra("message");
		fromtype = getIntent().getStringExtra("type");
		choose_sex = getResources().getStringArray(R.array.sex_1);
		choose_type1 = getResources().getStringArray(R.array.loupan_type_1);
		choose_type2 = getResources().getStringArray(R.array.loupan_type_2);
		choose_type3 = getResources().getStringArray(R.array.loupan_type_3);
		choose_userstate = getResources().getStringArray(R.array.user_state);
		choose_category = getResources().getStringArray(R.array.category);
		isChange = false;
	}

	/**
	 * Refreshes the DB handle and the logged-in user on every resume; userid is read straight from
	 * the returned user, so a user must be available here.
	 */
	@Override
	protected void onResume() {

		db = mApp.getDb_Xfb();
		u = mApp.getUserInfo_Xfb();
		userid = u.userid;
		super.onResume();
	}

	private void initView() {
		btn_sub = (Button) findViewById(R.id.btn_sub);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_userstate = (LinearLayout) findViewById(R.id.ll_userstate);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_category = (LinearLayout) findViewById(R.id.ll_category);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_mark = (EditText) findViewById(R.id.et_mark);
		et_follow = (EditText) findViewById(R.id.et_follow);
		tv_geshu = (TextView) findViewById(R.id.tv_geshu);
		et_price_min = (EditText) findViewById(R.id.et_price_min);
		et_price_max = (EditText) findViewById(R.id.et_price_max);
		tv_noname = (TextView) findViewById(R.id.tv_noname);
		tv_nophone = (TextView) findViewById(R.id.tv_nophone);
		tv_category = (TextView) findViewById(R.id.tv_category);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_userstate = (TextView) findViewById(R.id.tv_userstate);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_content_long_1 = (TextView) findViewById(R.id.tv_content_long_1);

	}

	/**
	 * Routes all clickable rows and the submit button through one click handler and attaches
	 * watchers to every field that counts as user data.
	 */
	private void registerListener() {
		btn_sub.setOnClickListener(onClicker);
		ll_sex.setOnClickListener(onClicker);
		ll_type.setOnClickListener(onClicker);
		ll_userstate.setOnClickListener(onClicker);
		ll_category.setOnClickListener(onClicker);
		tv_type.addTextChangedListener(textWatcher);
		tv_userstate.addTextChangedListener(textWatcher);
		tv_sex.addTextChangedListener(textWatcher);
		tv_category.addTextChangedListener(textWatcher);
		et_follow.addTextChangedListener(textWatcher1);
		et_price_min.addTextChangedListener(textWatcher);
		et_price_max.addTextChangedListener(textWatcher);
		et_mark.addTextChangedListener(textWatcher);
		et_phone.addTextChangedListener(textWatcher);
		et_name.addTextChangedListener(textWatcher);
	}

	/**
	 * Sex and status use a single-choice list dialog; category and house type open custom wheel
	 * dialogs.
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sub:
				onSubmit();
				break;
			case R.id.ll_sex:
				showDialog("请选择性别", choose_sex, tv_sex);
				break;
			case R.id.ll_userstate:
				showDialog("请选客户状态", choose_userstate, tv_userstate);
				break;
			case R.id.ll_category:
				showDialog1(v);
				break;
			case R.id.ll_type:
				showDialog(v);
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Scroll and change listeners for the three house-type wheels; both refresh the preview text,
	 * during scrolling and when it ends.
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			updatePopText(wheel);
		}
	};
	OnWheelScrollListener scrolledListener1 = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			updatePopText1(wheel);
		}
	};
	/**
	 * The plain listeners feed updatePopText (house type) and the "1" variants feed updatePopText1
	 * (category), matching initWheel and initWheel1.
	 */
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updatePopText(wheel);
		}
	};
	private OnWheelChangedListener changedListener1 = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updatePopText1(wheel);
		}
	};

	/**
	 * Preselects the item equal to the TextView's current text; a text not in the array gives -1,
	 * so no item is checked.
	 */
	private void showDialog(String title, final String[] arr, final TextView tv) {
		Utils.hideSoftKeyBoard(this);
		String s = tv.getText().toString();
		int which = getItemPosition(arr, s);
		// An empty TextView preselects the first item instead.
		if (StringUtils.isNullOrEmpty(s)) {
			which = 0;
		}
		showDialog(title, arr, tv, which);

	}

	/**
	 * Opens the category wheel dialog starting at CHOOSE_TYPE4, and the choice is committed only
	 * by OK.
	 */
	protected void showDialog1(View v) {
		int room = 0;
		// Linear search where the last match wins; if the value is not in the array the wheel
		// starts at index 0.
		for (int i = 0; i < choose_category.length; i++) {
			if (CHOOSE_TYPE4.equals(choose_category[i])) {
				room = i;
			}
		}
		Utils.hideSoftKeyBoard(this);
		View popView = LayoutInflater.from(mContext).inflate(
				R.layout.xfb_category, null);
		// These fields are shared with the house-type dialog, so whichever dialog opened last owns
		// wv_room and the preview TextView that the listeners update.
		tv_hometype_pop = (TextView) popView.findViewById(R.id.tv_homeType_pop);
		wv_room = (WheelView) popView.findViewById(R.id.wheel_room);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		initWheel1(wv_room, choose_category, room);

		tv_hometype_pop.setText(CHOOSE_TYPE4);
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel leaves CHOOSE_TYPE4 unchanged, so the next opening restores the
				// previously confirmed category.
				CHOOSE_TYPE4 = choose_category[wv_room.getCurrentItem()];
				tv_category.setText(CHOOSE_TYPE4);
				dialog.dismiss();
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
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		// Fixed width of 240 dp converted to pixels.
		lp.width = (int) (240 * density);
		dialogWindow.setAttributes(lp);
		dialog.show();

	}

	// 弹窗口
	protected void showDialog(View v) {
		// Finds the index of each stored part in its array to position the three wheels; a missing
		// value falls back to the first entry.
		int room = 0;
		for (int i = 0; i < choose_type1.length; i++) {
			if (CHOOSE_TYPE1.equals(choose_type1[i])) {
				room = i;
			}
		}
		int hall = 0;
		for (int i = 0; i < choose_type2.length; i++) {
			if (CHOOSE_TYPE2.equals(choose_type2[i])) {
				hall = i;
			}
		}
		int toilet = 0;
		for (int i = 0; i < choose_type3.length; i++) {
			if (CHOOSE_TYPE3.equals(choose_type3[i])) {
				toilet = i;
			}
		}
		Utils.hideSoftKeyBoard(this);
		View popView = LayoutInflater.from(mContext).inflate(
				R.layout.xfb_hometype_picker, null);
		tv_hometype_pop = (TextView) popView.findViewById(R.id.tv_homeType_pop);
		wv_room = (WheelView) popView.findViewById(R.id.wheel_room);
		wv_hall = (WheelView) popView.findViewById(R.id.wheel_hall);
		wv_toilet = (WheelView) popView.findViewById(R.id.wheel_toilet);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		// Wiring the plain listeners here makes each wheel movement rebuild the preview from all
		// three wheels.
		initWheel(wv_room, choose_type1, room);
		initWheel(wv_hall, choose_type2, hall);
		initWheel(wv_toilet, choose_type3, toilet);
		tv_hometype_pop.setText(CHOOSE_TYPE1 + CHOOSE_TYPE2 + CHOOSE_TYPE3);

		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On OK the three current items are stored and concatenated, e.g. "2室" + "1厅" +
				// "1卫" shows "2室1厅1卫" in tv_type.
				CHOOSE_TYPE1 = choose_type1[wv_room.getCurrentItem()];
				CHOOSE_TYPE2 = choose_type2[wv_hall.getCurrentItem()];
				CHOOSE_TYPE3 = choose_type3[wv_toilet.getCurrentItem()];
				tv_type.setText(CHOOSE_TYPE1 + CHOOSE_TYPE2 + CHOOSE_TYPE3);
				dialog.dismiss();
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
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		// The three-wheel dialog is wider, at 300 dp.
		lp.width = (int) (300 * density);
		dialogWindow.setAttributes(lp);
		dialog.show();

	}

	/**
	 * Binds the items, sets the starting index and makes the list stop at its ends instead of
	 * wrapping around.
	 */
	private void initWheel(WheelView wv, String[] items, int selectItem) {
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, items));
		wv.setCurrentItem(selectItem);
		wv.addChangingListener(changedListener);
		wv.addScrollingListener(scrolledListener);
		wv.setCyclic(false);// 设置item不循环滚动
	}

	/**
	 * Same setup as initWheel but with the category listeners, so updatePopText1 reads only
	 * wv_room.
	 */
	private void initWheel1(WheelView wv, String[] items, int selectItem) {
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, items));
		wv.setCurrentItem(selectItem);
		wv.addChangingListener(changedListener1);
		wv.addScrollingListener(scrolledListener1);
		wv.setCyclic(false);// 设置item不循环滚动
	}

	/**
	 * 显示对话框
	 * 
	 * @param title
	 * @param arr
	 * @param tv
	 * @param which
	 */
	private void showDialog(String title, final String[] arr,
			final TextView tv, int which) {
		// A tap writes the chosen string into the target TextView and closes the dialog
		// immediately, without needing an OK button.
		new AlertDialog.Builder(mContext).setTitle(title)
				.setSingleChoiceItems(arr, which, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Guards against a negative index before indexing the array.
						if (which > -1)
							tv.setText(arr[which]);
						dialog.dismiss();
					}
				}).show();
	}

	// 户型预览
	protected void updatePopText(WheelView wheel) {

		// Reads all three house-type wheels, so it needs wv_hall and wv_toilet to be bound to the
		// current house-type dialog.
		tv_hometype_pop.setText(choose_type1[wv_room.getCurrentItem()]
				+ choose_type2[wv_hall.getCurrentItem()]
				+ choose_type3[wv_toilet.getCurrentItem()]);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.update();
		}
	}

	/*
	 * 客户类别
	 */
	protected void updatePopText1(WheelView wheel) {
		// Preview for the category dialog; wv_room holds the category wheel while that dialog is
		// open.
		tv_hometype_pop.setText(choose_category[wv_room.getCurrentItem()]);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.update();
		}
	}

	/**
	 * Returns the first exact match, or -1 when either argument is null or nothing matches, e.g.
	 * "女" in {"男","女"} gives 1.
	 */
	public static int getItemPosition(String[] arr, String s) {
		if (arr == null || s == null)
			return -1;
		for (int i = 0; i < arr.length; i++) {
			if (s.equals(arr[i]))
				return i;
		}
		return -1;
	}

	/**
	 * 提交
	 */
	private void onSubmit() {
		// Local-only save path: validates, fills the Customer, then writes it through
		// SaveOrUpdateAsy without contacting the server.
		String price_min = et_price_min.getText().toString().trim();
		String price_max = et_price_max.getText().toString().trim();
		// The range is checked only when both bounds are given: max must be strictly greater and
		// min non-negative, e.g. 100–100 or -5–50 is rejected, and non-numeric text is rejected by
		// the catch.
		if (!StringUtils.isNullOrEmpty(price_max)
				&& !StringUtils.isNullOrEmpty(price_min)) {
			try {
				if (Integer.parseInt(price_max) <= Integer.parseInt(price_min)
						|| Integer.parseInt(price_min) < 0) {
					toast("价格范围有误");
					return;
				}
			} catch (NumberFormatException e) {
				toast("价格范围有误");

				return;
			}
		}
		// The name is required; an empty name shows the inline hint and focuses the field instead
		// of submitting.
		String name = et_name.getText().toString();
		if (StringUtils.isNullOrEmpty(name)) {
			tv_noname.setVisibility(View.VISIBLE);
			et_name.requestFocus();
		} else {
			tv_noname.setVisibility(View.GONE);
			String phone = et_phone.getText().toString();

			// The phone is optional on this path; when given it must be an 11-digit number or
			// match the landline pattern, otherwise the inline error is shown and the keyboard is
			// opened on the field.
			if (!StringUtils.isNullOrEmpty(phone)) {
				if (!StringUtils.isNullOrEmpty(phone)
						&& !isMobileNumber(phone) && !isTelMatchStr(phone)) {

					tv_nophone.setVisibility(View.VISIBLE);
					tv_nophone.setText("电话号码格式不正确");
					Utils.showKeyBoardLater(mContext, et_phone);
					et_phone.requestFocus();
					et_phone.setSelection(phone.length());
					return;
				}
				tv_nophone.setText("");
				tv_nophone.setVisibility(View.GONE);
			}
			// Remarks longer than 500 characters block the save and show the length warning.
			String content = et_mark.getText().toString();
			if (content != null && content.length() > 500) {
				tv_content_long_1.setVisibility(View.VISIBLE);
				tv_content_long_1.setText("內容不能多于500字");
				Utils.showKeyBoardLater(mContext, et_phone);
				et_mark.requestFocus();
				et_mark.setSelection(content.length());
			} else {
				tv_content_long_1.setVisibility(View.GONE);
				String sex = tv_sex.getText().toString().trim();
				String type = tv_type.getText().toString().trim();
				String userstate = tv_userstate.getText().toString().trim();
				String category = tv_category.getText().toString().trim();
				// The chat source is recorded only for entries from a chat, i.e. type "1".
				if (customer == null) {
					customer = new Customer();
				}
				customer.name = name;
				customer.sex = sex;
				customer.phone = phone;
				customer.follow = follow;
				// 从聊天进入时记录聊天来源
				if (!StringUtils.isNullOrEmpty(fromtype)
						&& fromtype.equals("1")) {
					customer.user_key = chat.user_key;
					customer.str1 = chat.form;
				}
				// parseInt normalises the price text, e.g. "0300" is stored as "300"; an empty
				// bound is stored unchanged, and a single non-numeric bound still aborts here.
				try {
					if (!StringUtils.isNullOrEmpty(price_max)) {
						customer.price_max = Integer.parseInt(price_max) + "";
					} else {
						customer.price_max = price_max;
					}
					if (!StringUtils.isNullOrEmpty(price_min)) {
						customer.price_min = Integer.parseInt(price_min) + "";
					} else {
						customer.price_min = price_min;
					}
				} catch (NumberFormatException e) {
					toast("价格范围有误");
					return;
				}
				customer.content = content;
				customer.floor = floor;
				customer.type = type;
				if (u != null && u.userid != null) {
					customer.userid = u.userid;
				}
				customer.category = category;
				customer.userstate = userstate;
				// The room count is taken as the first character of the house-type text, e.g.
				// "3室2厅1卫" gives "3".
				if (!StringUtils.isNullOrEmpty(customer.type)) {
					customer.room = customer.type.substring(0, 1);
				}
				// The DB write and timestamps happen on a background thread in SaveOrUpdateAsy.
				new SaveOrUpdateAsy().execute();
			}
		}
	}

	/**
	 * 对时间进行补零
	 * 
	 * @param s
	 * @return
	 */
	public String init(int s) {
		// Pads a single-digit value with a leading zero, e.g. 7 becomes "07" while 12 stays "12";
		// used for the follow-up date parts.
		String temple = s + "";
		if (temple.length() == 1) {
			temple = "0" + s;
		}
		return temple;
	}

	/**
	 * 获取星期
	 * 
	 * @return week
	 */
	public static String getWeek(Date date) {
		// Uses the given date, or now when it is null.
		String[] weekOfDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes the array
		// directly, e.g. Monday 2 gives 1 and "星期一".
		int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}

		return weekOfDays[w];
	}

	/**
	 * 保存跟新客户异步类
	 * 
	 */
	private class SaveOrUpdateAsy extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Reports only failure to the user; on success nothing is shown and the page stays open.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (!result)
				toast("保存失败!");

			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = true;
			try {
				// Input time, last follow-up time and str3 all get the same "yyyy-MM-dd HH:mm:ss"
				// timestamp.
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				customer.str3 = str;
				Analytics.trackEvent("新房帮app-2.6.1-添加客户页",
						"点击", "保存");
				customer.input_time = str;
				customer.last_fllow_time = str;
				// 为客户添加唯一ID
				customer.customerID = UUID.randomUUID().toString();
				// A fresh random UUID is assigned just before the write, so each save inserts a
				// customer with a new ID; any exception turns into a false result.
				db.addNoThread(customer);
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			return success;
		}

	}

	/**
	 * 验证是否为手机号码
	 * 
	 * @param mobiles
	 * @return
	 */
	private boolean isMobileNumber(String mobiles) {
		// Accepts only strings of exactly 11 characters that are all digits.
		boolean flag = false;
		if (mobiles.length() == 11) {
			Pattern p = Pattern.compile("[0-9]*");
			Matcher m = p.matcher(mobiles);
			if (m.matches()) {
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * 简单判断输入号码合法性
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isTelMatchStr(String mobiles) {
		// Optional area code of 0 plus 2–3 digits, then a number starting 2–9 with 6–7 more
		// digits, then an optional 1–4 digit extension, e.g. "01088886666" or "88886666" matches.
		Pattern p = Pattern
				.compile("^(0[0-9]{2,3})?([2-9][0-9]{6,7})+([0-9]{1,4})?$");// 电话号码(区号，电话，分机号)
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private void simpleDialog(String text) {
		CharSequence title = "提示";
		// OK finishes the activity and discards the input; Cancel only closes the dialog and keeps
		// the page.
		new SolvivoDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(text)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		// Mode 0 is the header back button and mode 1 the header save button, which uses the
		// server upload path.
		if (mode == 0) {
			if (isChange) {
				simpleDialog("数据未保存，是否确认离开此页？");
			} else {
				finish();
			}

		} else if (mode == 1) {

			onHandSubmit();
			Analytics.trackEvent("新房帮app-2.6.1-添加客户页",
					"点击", "保存");
		}
	}

	/**
	 * 返回键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, either finishing directly or asking for confirmation when
		// the form has changed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChange) {
				simpleDialog("数据未保存，是否确认离开此页？");
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 防止内容中的"]]>"提前结束CDATA段
	private static String escapeCdata(String s) {
		// Splits any "]]>" across two CDATA sections so the text survives, e.g. "a]]>b" becomes
		// "a]]]]><![CDATA[>b", which parses back to "a]]>b".
		return s.replace("]]>", "]]]]><![CDATA[>");
	}

	private String toXML() {
		// Builds the upload body from the fields set by onHandSubmit, so it must run after that
		// method; empty fields are written as empty CDATA elements.
		customerXML = "";
		customerXML += ("<?xml version='1.0' encoding='utf-8' ?><root>");
		customerXML += ("<list>");
		customerXML += ("<client>");
		// Child elements are always written in this fixed order, with values or empty CDATA.
		if (!StringUtils.isNullOrEmpty(clientID))
			customerXML += ("<clientId><![CDATA[" + clientID + "]]></clientId>");
		else
			customerXML += ("<clientId><![CDATA[" + "" + "]]></clientId>");
		if (!StringUtils.isNullOrEmpty(userid))
			customerXML += ("<addUserid><![CDATA[" + userid + "]]></addUserid>");
		else
			customerXML += ("<addUserid><![CDATA[" + "" + "]]></addUserid>");
		if (!StringUtils.isNullOrEmpty(follow))
			customerXML += ("<comments><![CDATA[" + escapeCdata(follow) + "]]></comments>");
		else
			customerXML += ("<comments><![CDATA[" + "" + "]]></comments>");
		if (!StringUtils.isNullOrEmpty(floor))
			customerXML += ("<floor><![CDATA[" + floor + "]]></floor>");
		else
			customerXML += ("<floor><![CDATA[" + "" + "]]></floor>");
		if (!StringUtils.isNullOrEmpty(price_max))
			customerXML += ("<maxHousePrice><![CDATA[" + price_max
					+ "]]></maxHousePrice>");
		else
			customerXML += ("<maxHousePrice><![CDATA[" + "" + "]]></maxHousePrice>");
		if (!StringUtils.isNullOrEmpty(price_min))
			customerXML += ("<minHousePrice><![CDATA[" + price_min
					+ "]]></minHousePrice>");
		else
			customerXML += ("<minHousePrice><![CDATA[" + "" + "]]></minHousePrice>");
		if (!StringUtils.isNullOrEmpty(phone))
			customerXML += ("<mobile><![CDATA[" + phone + "]]></mobile>");
		else
			customerXML += ("<mobile><![CDATA[" + "" + "]]></mobile>");
		if (!StringUtils.isNullOrEmpty(name))
			customerXML += ("<name><![CDATA[" + escapeCdata(name) + "]]></name>");
		else
			customerXML += ("<name><![CDATA[" + "" + "]]></name>");
		if (!StringUtils.isNullOrEmpty(note))
			customerXML += ("<note><![CDATA[" + escapeCdata(note) + "]]></note>");
		else
			customerXML += ("<note><![CDATA[" + "" + "]]></note>");
		if (!StringUtils.isNullOrEmpty(category))
			customerXML += ("<propertyType><![CDATA[" + category
					+ "]]></propertyType>");
		else
			customerXML += ("<propertyType><![CDATA[" + "" + "]]></propertyType>");
		if (!StringUtils.isNullOrEmpty(room))
			customerXML += ("<room><![CDATA[" + room + "]]></room>");
		else
			customerXML += ("<room><![CDATA[" + "" + "]]></room>");
		if (!StringUtils.isNullOrEmpty(sex))
			customerXML += ("<sex><![CDATA[" + sex + "]]></sex>");
		else
			customerXML += ("<sex><![CDATA[" + "" + "]]></sex>");
		if (!StringUtils.isNullOrEmpty(chatCustommerName))
			customerXML += ("<chatCustommerName><![CDATA[" + escapeCdata(chatCustommerName)
					+ "]]></chatCustommerName>");
		else
			customerXML += ("<chatCustommerName><![CDATA[" + ""
					+ "]]></chatCustommerName>");
		if (!StringUtils.isNullOrEmpty(user_key))
			customerXML += ("<messageID><![CDATA[" + user_key
					+ "]]></messageID>");
		else
			customerXML += ("<messageID><![CDATA[" + "" + "]]></messageID>");
		if (!StringUtils.isNullOrEmpty(userstate))
			customerXML += ("<cStatus><![CDATA[" + userstate + "]]></cStatus>");
		else
			customerXML += ("<cStatus><![CDATA[" + "" + "]]></cStatus>");
		if (!StringUtils.isNullOrEmpty(toilet))
			customerXML += ("<toilet><![CDATA[" + toilet + "]]></toilet>");
		else
			customerXML += ("<toilet><![CDATA[" + "" + "]]></toilet>");
		if (!StringUtils.isNullOrEmpty(hall))
			customerXML += ("<hall><![CDATA[" + hall + "]]></hall>");
		else
			customerXML += ("<hall><![CDATA[" + "" + "]]></hall>");
		if (!StringUtils.isNullOrEmpty(input_time))
			customerXML += ("<createTime><![CDATA[" + input_time
					+ "]]></createTime>");
		else
			customerXML += ("<createTime><![CDATA[" + "" + "]]></createTime>");
		// verifyTime repeats input_time without a null check, relying on onHandSubmit always
		// setting input_time.
		customerXML += ("<verifyTime><![CDATA[" + input_time
				+ "]]></verifyTime>");
		// isBackup and status fall back to "0" when empty, unlike the other fields, which fall
		// back to an empty string.
		if (!StringUtils.isNullOrEmpty(isBackup))
			customerXML += ("<isBackup><![CDATA[" + isBackup
					+ "]]></isBackup>");
		else
			customerXML += ("<isBackup><![CDATA[" + "0" + "]]></isBackup>");
		if (!StringUtils.isNullOrEmpty(status))
			customerXML += ("<status><![CDATA[" + status + "]]></status>");
		else
			customerXML += ("<status><![CDATA[" + "0" + "]]></status>");
		customerXML += ("</client>");
		// FollowList is always present but holds a follow-up record only when follow-up text was
		// entered.
		customerXML += ("<FollowList>");
		// The record carries the same client ID and user as the client element, plus the date
		// parts computed in onHandSubmit.
		if (!StringUtils.isNullOrEmpty(follow)) {
			// 跟进记录
			customerXML += ("<CustommerFollowUp>");
			if (!StringUtils.isNullOrEmpty(clientID))
				customerXML += ("<clientId><![CDATA[" + clientID
						+ "]]></clientId>");
			else
				customerXML += ("<clientId><![CDATA[" + "" + "]]></clientId>");
			if (!StringUtils.isNullOrEmpty(fid))
				customerXML += ("<fId><![CDATA[" + fid + "]]></fId>");
			else
				customerXML += ("<fId><![CDATA[" + "" + "]]></fId>");
			if (!StringUtils.isNullOrEmpty(follow))
				customerXML += ("<note><![CDATA[" + escapeCdata(follow) + "]]></note>");
			else
				customerXML += ("<note><![CDATA[" + "" + "]]></note>");
			if (!StringUtils.isNullOrEmpty(week))
				customerXML += ("<fWeek><![CDATA[" + week + "]]></fWeek>");
			else
				customerXML += ("<fWeek><![CDATA[" + "" + "]]></fWeek>");
			if (!StringUtils.isNullOrEmpty(date))
				customerXML += ("<fDate><![CDATA[" + date + "]]></fDate>");
			else
				customerXML += ("<fDate><![CDATA[" + "" + "]]></fDate>");
			if (!StringUtils.isNullOrEmpty(time))
				customerXML += ("<fTime><![CDATA[" + time + "]]></fTime>");
			else
				customerXML += ("<fTime><![CDATA[" + "" + "]]></fTime>");
			if (!StringUtils.isNullOrEmpty(year))
				customerXML += ("<fYear><![CDATA[" + year + "]]></fYear>");
			else
				customerXML += ("<fYear><![CDATA[" + "" + "]]></fYear>");
			if (!StringUtils.isNullOrEmpty(month))
				customerXML += ("<fMonth><![CDATA[" + month + "]]></fMonth>");
			else
				customerXML += ("<fMonth><![CDATA[" + "" + "]]></fMonth>");
			if (!StringUtils.isNullOrEmpty(day))
				customerXML += ("<fDay><![CDATA[" + day + "]]></fDay>");
			else
				customerXML += ("<fDay><![CDATA[" + "" + "]]></fDay>");

			if (!StringUtils.isNullOrEmpty(hour))
				customerXML += ("<fHour><![CDATA[" + hour + "]]></fHour>");
			else
				customerXML += ("<fHour><![CDATA[" + "" + "]]></fHour>");
			if (!StringUtils.isNullOrEmpty(minute))
				customerXML += ("<fMinute><![CDATA[" + minute + "]]></fMinute>");
			else
				customerXML += ("<fMinute><![CDATA[" + "" + "]]></fMinute>");
			if (!StringUtils.isNullOrEmpty(second))
				customerXML += ("<fSecond><![CDATA[" + second + "]]></fSecond>");
			else
				customerXML += ("<fSecond><![CDATA[" + "" + "]]></fSecond>");
			if (!StringUtils.isNullOrEmpty(userid))
				customerXML += ("<addUserid><![CDATA[" + userid
						+ "]]></addUserid>");
			else
				customerXML += ("<addUserid><![CDATA[" + "" + "]]></addUserid>");

			customerXML += ("</CustommerFollowUp>");

		}
		customerXML += ("</FollowList>");
		customerXML += ("</list>");
		customerXML += ("</root>");

		UtilsLog.e("customerXML", customerXML);
		return customerXML;
	}

	private void onHandSubmit() {
		// Server upload path: copies the form into fields that toXML reads, then starts
		// customerAndcustomerLogAsy.
		category = tv_category.getText().toString().trim();
		String huxing = tv_type.getText().toString().trim();
		// Assumes a one-character count followed by a one-character unit for each part, e.g.
		// "2室1厅1卫" gives room "2", hall "1" and toilet "1".
		if (!StringUtils.isNullOrEmpty(tv_type.getText().toString().trim())) {
			room = tv_type.getText().toString().substring(0, 1);
			hall = tv_type.getText().toString().substring(2, 3);
			toilet = tv_type.getText().toString().substring(4, 5);
		}
		// Same price-range rule as onSubmit, but the trimmed values are kept in fields for toXML.
		price_min = et_price_min.getText().toString().trim();
		price_max = et_price_max.getText().toString().trim();
		if (!StringUtils.isNullOrEmpty(price_max)
				&& !StringUtils.isNullOrEmpty(price_min)) {
			try {
				if (Integer.parseInt(price_max) <= Integer.parseInt(price_min)
						|| Integer.parseInt(price_min) < 0) {
					toast("价格范围有误");
					return;
				}
			} catch (NumberFormatException e) {
				toast("价格范围有误");
				return;
			}
		}
		// The note is trimmed here before the 500-character check, unlike onSubmit, which checks
		// the raw text.
		note = et_mark.getText().toString().trim();
		if (note != null && note.length() > 500) {
			tv_content_long_1.setVisibility(View.VISIBLE);
			tv_content_long_1.setText("內容不能多于500字");
			Utils.showKeyBoardLater(mContext, et_phone);
			et_mark.requestFocus();
			et_mark.setSelection(note.length());

		} else {
			tv_content_long_1.setVisibility(View.GONE);
			// Unlike onSubmit, this path reports a missing name or phone with a toast and requires
			// both.
			if (StringUtils.isNullOrEmpty(et_name.getText().toString().trim())) {
				toast("请填写姓名");
				return;
			} else {
				if (!StringUtils.isNullOrEmpty(et_name.getText().toString()
						.trim())) {
					name = et_name.getText().toString().trim();
				}
			}
			if (StringUtils.isNullOrEmpty(et_phone.getText().toString())) {
				toast("请填写电话");
				return;
			} else {
				phone = et_phone.getText().toString().trim();
				// The format rule is the same as in onSubmit: an 11-digit mobile number or the
				// landline pattern.
				if (!StringUtils.isNullOrEmpty(phone) && !isMobileNumber(phone)
						&& !isTelMatchStr(phone)) {
					toast("电话号码格式不正确");
					Utils.showKeyBoardLater(mContext, et_phone);
					et_phone.requestFocus();
					et_phone.setSelection(phone.length());
					return;
				}
				if (!StringUtils.isNullOrEmpty(tv_sex.getText().toString()
						.trim())) {
					sex = tv_sex.getText().toString().trim();
				} else {
					sex = "";
				}

			}
			if (!StringUtils.isNullOrEmpty(tv_userstate.getText().toString()
					.trim())) {
				userstate = tv_userstate.getText().toString().trim();
			}
			follow = et_follow.getText().toString().trim();

			// The follow-up text is stored both on the customer and in the follow field, which
			// also decides whether toXML writes a follow-up record.
			if (customer == null) {
				customer = new Customer();
			}
			customer.name = name;
			customer.sex = sex;
			customer.phone = phone;
			customer.follow = follow;
			// 用于标记 后台为公司客户
			customer.isback = "1";
			// Mirrored into isBackup so toXML sends "1" instead of the default "0".
			isBackup = customer.isback;
			// 从聊天进入时记录聊天来源
			if (!StringUtils.isNullOrEmpty(fromtype)
					&& fromtype.equals("1")) {
				customer.user_key = chat.user_key;
				customer.str1 = chat.form;
				user_key = chat.user_key;
				chatCustommerName = customer.str1;
			}
			// On a non-numeric bound the method returns before any upload, but the customer fields
			// set above stay changed.
			try {
				if (!StringUtils.isNullOrEmpty(price_max)) {
					customer.price_max = Integer.parseInt(price_max) + "";
				} else {
					customer.price_max = price_max;
				}
				if (!StringUtils.isNullOrEmpty(price_min)) {
					customer.price_min = Integer.parseInt(price_min) + "";
				} else {
					customer.price_min = price_min;
				}
			} catch (NumberFormatException e) {
				toast("价格范围有误");
				return;
			}
			customer.content = note;
			// Floor is always cleared on this path, so an empty floor element is sent.
			floor = "";
			customer.floor = floor;
			customer.type = huxing;
			if (u != null && u.userid != null) {
				customer.userid = u.userid;
			}
			customer.category = category;
			customer.userstate = userstate;
			if (!StringUtils.isNullOrEmpty(customer.type)) {
				customer.room = customer.type.substring(0, 1);
			}

			// One timestamp feeds the customer record, the XML createTime and verifyTime, and the
			// follow-up date parts, so they all agree.
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String str = formatter.format(curDate);
			customer.str3 = str;
			Analytics.trackEvent("新房帮app-2.6.1-添加客户页",
					"点击", "保存");
			customer.input_time = str;
			customer.last_fllow_time = str;
			// 为客户添加唯一ID
			customer.customerID = UUID.randomUUID().toString();
			// The client ID sent to the server is the same UUID stored locally after success.
			clientID = customer.customerID;
			input_time = formatter.format(curDate);
			week = CustomerInputActivity.getWeek(curDate);

			// Date getters use a zero-based month and a year offset by 1900, hence the +1 and
			// +1900 below, e.g. getMonth() 2 gives "03".
			date = init(curDate.getMonth() + 1) + "-"
					+ init(curDate.getDate());

			time = init(curDate.getHours()) + ":"
					+ init(curDate.getMinutes()) + ":"
					+ init(curDate.getSeconds());
			year = init(curDate.getYear() + 1900);
			month = init(curDate.getMonth() + 1);
			day = init(curDate.getDate());

			hour = init(curDate.getHours());
			minute = init(curDate.getMinutes());
			second = init(curDate.getSeconds());

			// The network call runs off the UI thread; the local DB write waits for the server
			// result.
			customerAndcustomerLogAsy log = new customerAndcustomerLogAsy();
			log.execute();
		}
	}

	/**
	 * 提交录入客户 拼接XML 上传
	 */
	class customerAndcustomerLogAsy extends AsyncTask<Void, Void, MessageInfo> {
		/**
		 * Progress dialog shown while uploading; it is created only if the activity is not
		 * finishing.
		 */
		private Dialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (CustomerInputActivity.this != null
					&& !CustomerInputActivity.this.isFinishing()) {
				mDialog = Utils.showProcessDialog(mContext, "正在提交保存...");
			}
		}

		@Override
		protected MessageInfo doInBackground(Void... params) {
			// Any exception, network or parsing, leaves info null, which onPostExecute reports as
			// a save failure.
			MessageInfo info = null;
			try {
				// 生成客户信息
				HashMap<String, String> map = new HashMap<String, String>();
				// The whole XML document is sent as the single "clientdata" form parameter.
				map.put("clientdata", toXML());
				NetManager manager = new NetManager();
				String xml = StringUtils
						.getStringByStream(manager.createPostRequest(NetConstants.HTTP_URL_XF + "362.aspx", map));
				UtilsLog.e("xml", xml);
				// The response XML is mapped onto MessageInfo, whose result and message fields
				// drive the outcome.
				info = XmlParserManager.getBean(xml, MessageInfo.class);
			} catch (Exception e) {
			}
			return info;
		}

		@Override
		protected void onPostExecute(final MessageInfo result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while the activity is still alive, to avoid touching a
			// window that is going away.
			if (mDialog != null && CustomerInputActivity.this != null
					&& !CustomerInputActivity.this.isFinishing()) {
				mDialog.dismiss();
			}
			if (result != null) {
				// Only result code "18001" counts as success; any other code shows the server's
				// message and keeps the page open for another try.
				if (!StringUtils.isNullOrEmpty(result.result)
						&& "18001".equals(result.result)) {
					toast(result.message, 3000);
					// 如果返回的是正确的，本地库也记录一份
					// 添加客户到本地
					db.addNoThread(customer);
					// After two seconds, enough for the three-second toast to be seen, the page
					// returns result code 3 to the caller and finishes.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							Intent in = new Intent(CustomerInputActivity.this,
									MyCustomersActivity.class);
							setResult(3, in);
							finish();
						}
					}, 2000);
				} else {
					toast(result.message);
				}
			} else {
				toast("保存失败！");
			}
		}
	}
}
