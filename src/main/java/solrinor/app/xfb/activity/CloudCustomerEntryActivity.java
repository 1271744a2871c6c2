/*
 * Collects a new customer order on a form, checks it, and submits it to the server through a chain
 * of AsyncTasks that share the `info` object and the progress dialogs. onCreate reads intent
 * extras, binds views, preloads the project list and SMS template, and fills the form either from
 * the extras or, when flag is 2, from client data fetched by phone. Saving runs isValid, then
 * IsBindInfoAsy, then either SureCodeAsy followed by SaveDetailAsy or SaveDetailAsy alone,
 * depending on the result code and on whether a verification code was typed. A successful save may
 * send the SMS text, then finishes with result 2. The code button requests a verification code and
 * runs a countdown on `handler`.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrinor.app.xfb.entity.ClientInfo;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.Projname;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.RegisterContents;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.SolvivoDialog;
import solrinor.app.xfb.widget.wheel.OnWheelChangedListener;
import solrinor.app.xfb.widget.wheel.OnWheelScrollListener;
import solrinor.app.xfb.widget.wheel.WheelView;
import solrinor.app.xfb.widget.wheel.adapter.ArrayWheelAdapter;

/**
 * 录入客户页面
 * 
 */
public class CloudCustomerEntryActivity extends BaseActivity {

	private LinearLayout ll_sex, ll_huxing, ll_error, ll_yixiang,
			ll_customer_from, ll_projname, ll_scrollview, ll_price;
	private RelativeLayout rl_msg;
	private Button btn_sure_code;
	private EditText et_name, et_phone, et_sure_code, et_remark, et_msg_content;
	private TextView tv_sex, tv_yixiang, tv_huxing, tv_projname,
			tv_customer_from, tv_price;
	private LinearLayout ll_header_right;
	private WheelView wv_room, wv_hall, wv_toilet;
	/**
	 * Choice arrays loaded from resources in initData; showDialog shows them as single-choice
	 * lists and writes the picked string into the matching TextView.
	 */
	private String[] choose_sex, choose_customer_from,
			choose_customer_intent;
	private String[] choose_type1, choose_type2, choose_type3, choose_huxing;
	/**
	 * Last confirmed room, hall and bathroom picks; showProjectDialog uses them to preselect its
	 * wheels, and only its OK button overwrites them.
	 */
	private String CHOOSE_TYPE1 = "1室";
	private String CHOOSE_TYPE2 = "1厅";
	private String CHOOSE_TYPE3 = "1卫";
	/**
	 * Progress dialog shared by most tasks: each onPreExecute replaces it and the matching
	 * onPostExecute dismisses it, so only the newest one is tracked.
	 */
	private Dialog prodialog;
	private TextView tv_hometype_pop;
	private float density = 1;
	private PopupWindow popupWindow;
	private int statusbarHeight = 0;
	/**
	 * Separate progress dialog used by GetPriceAsy and GetBeanMsgAsy, dismissed in their
	 * onPostExecute and in onDestroy.
	 */
	private Dialog dialog;
	private ScrollView sv_body = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Maps a customer source label to the code sent as order_from; a label missing from the map is
	 * sent unchanged.
	 */
	private HashMap<String, String> fromMap = new HashMap<String, String>();
	/**
	 * Accumulates the form values for the request tasks; created lazily either by isValid or by
	 * the code button, whichever runs first.
	 */
	private MyCustomerInfo info;
	private GetLouppanListAsy getLouAsy = null;
	/**
	 * listprojs and arrayprojs are parallel: arrayprojs[i] is the projName of listprojs.get(i), so
	 * an index picked in the dialog maps straight back to the list entry.
	 */
	private ArrayList<ProjnameList> listprojs = null;
	private String[] arrayprojs = null;
	/**
	 * Index into listprojs of the chosen project, written only by the project dialog; -1 until a
	 * project is picked.
	 */
	private int isSelect = -1;
	private String contactid;
	private CheckBox check_kaiguan = null;

	private String fromStr = null;
	private String nameStr = null;
	private String sexStr = null;
	private String phoneStr = null;
	/**
	 * Intent mode: 1 keeps prefilled source, name and phone editable; 2 makes onCreate fetch the
	 * client data from the server before filling the form.
	 */
	private int flag = -1;

	private String total_price = null;
	private String huxing = null;
	private String remark = null;
	private String intention = null;// 购房意向强度
	/**
	 * Sent as intent_id, but only when a passport id is present in SaveDetailAsy.
	 */
	private String cid = null;
	private String gender;
	private GetPriceAsy getPriceAsy = null;

	/**
	 * When null or empty, a click on the price row asks the server for the list instead of opening
	 * the choice dialog.
	 */
	private String[] choose_count_price;
	// 意向户型
	private OnWheelChangedListener changedProjectListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateProjectPopText(wheel);
		}
	};

	OnWheelScrollListener scrolledProjectListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			updateProjectPopText(wheel);
		}
	};

	/**
	 * Several web, app and WAP labels share one code, so "新房委托" and "WEB专题页" both upload as
	 * "400delegate".
	 */
	public CloudCustomerEntryActivity() {
		// 客户来源与上传编码的对应关系
		fromMap.put("朋友介绍", "appluru_pyjs");
		fromMap.put("外呼", "appluru_wh");
		fromMap.put("看房团", "appluru_kft");
		fromMap.put("外拓", "appluru_wt");
		fromMap.put("走近", "appluru_zj");
		fromMap.put("IM咨询", "appluru_im");
		fromMap.put("潜客推荐", "appluru_qktj");
		fromMap.put("其他", "appluru_qt");
		fromMap.put("400委托", "400delegate");
		fromMap.put("新房委托", "400delegate");
		fromMap.put("WEB交易大厅", "400delegate");
		fromMap.put("WAP交易大厅", "400delegate");
		fromMap.put("APP交易大厅", "400delegate");
		fromMap.put("WEB控股买房", "400delegate");
		fromMap.put("WEB专题页", "400delegate");
		fromMap.put("APP专题页", "400delegate");
		fromMap.put("WAP专题页", "400delegate");
	}

	/**
	 * initData must run before initView and setData because setData reads the fields it fills from
	 * the intent, and initView must run before registerListener, which attaches listeners to the
	 * views it looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_cloud_customer_entry, 1);
		setTitle("返回", "录入订单", "保存");
		initData();

		initView();
		registerListener();
		// Keeps the soft keyboard hidden on entry and resizes the window when the keyboard does
		// appear.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 获取意向楼盘
		getLoupanList(false);
        // Loads the SMS template into et_msg_content, or hides the SMS panel when loading fails.
        new GetMsgInfoAsy().execute();
		// With flag 2, GetBeanMsgAsy calls one of the setData overloads once its data arrives; if
		// that request returns nothing, only a toast is shown and the form stays empty.
		if (flag == 2) {
			new GetBeanMsgAsy().execute("392.aspx");
		} else {
			setData();
		}
	}

	/**
	 * Fills the form from the intent values: source, name and phone are locked when they arrived
	 * non-empty, unless flag is 1. For example, fromStr "外呼" with flag -1 leaves the source row
	 * unclickable. Optional fields overwrite the view only when non-empty.
	 */
	private void setData() {
		if (StringUtils.isNullOrEmpty(fromStr) || flag == 1) {
			ll_customer_from.setClickable(true);
		} else {
			ll_customer_from.setClickable(false);
		}
		tv_customer_from.setText(fromStr);

		if (StringUtils.isNullOrEmpty(nameStr) || flag == 1) {
			et_name.setEnabled(true);
		} else {
			et_name.setEnabled(false);
		}
		et_name.setText(nameStr);

		if (StringUtils.isNullOrEmpty(phoneStr) || flag == 1) {
			et_phone.setEnabled(true);
		} else {
			et_phone.setEnabled(false);
		}
		et_phone.setText(phoneStr);

		tv_sex.setText(sexStr);
		if (!StringUtils.isNullOrEmpty(huxing)) {
			tv_huxing.setText(huxing);
		}
		if (!StringUtils.isNullOrEmpty(total_price)) {
			tv_price.setText(total_price);
		}

		if (!StringUtils.isNullOrEmpty(remark)) {
			et_remark.setText(remark);
		}
		if (!StringUtils.isNullOrEmpty(intention)) {
			tv_yixiang.setText(intention);
		}
	}

	/**
	 * Fills the form from a server client record; source and phone still come from the intent, and
	 * the source row is always locked.
	 */
	private void setData(ClientInfo cinfo) {

		tv_customer_from.setText(fromStr);
		ll_customer_from.setClickable(false);

		et_phone.setText(phoneStr);
		et_phone.setEnabled(true);

		et_name.setText(cinfo.realname);
		tv_sex.setText(cinfo.sex);
		tv_huxing.setText(cinfo.huxing);
		et_remark.setText(cinfo.remark);

		// Builds the price label from the range: min "100.00" and max "200.00" give
		// "100.00-200.00万", min only gives "100.00万以上", max only gives "100.00万以下". "0.00" counts
		// as unset, and with both unset the label is empty. isValid parses these same formats
		// back.
		String temp = "";
		if (!StringUtils.isNullOrEmpty(cinfo.price_min)
				&& !StringUtils.isNullOrEmpty(cinfo.price_max)
				&& !"0.00".equals(cinfo.price_min)
				&& !"0.00".equals(cinfo.price_max)) {
			temp = cinfo.price_min + "-" + cinfo.price_max + "万";
		} else if (!StringUtils.isNullOrEmpty(cinfo.price_min)
				&& !"0.00".equals(cinfo.price_min)) {
			temp = cinfo.price_min + "万以上";
		} else if (!StringUtils.isNullOrEmpty(cinfo.price_max)
				&& !"0.00".equals(cinfo.price_max)) {
			temp = cinfo.price_max + "万以下";
		}

		tv_price.setText(temp);
	}

	private void initData() {
		choose_sex = getResources().getStringArray(R.array.sex_1);
		choose_customer_from = getResources().getStringArray(R.array.customer_from);
		choose_customer_intent = getResources().getStringArray(R.array.choose_customer_intent);
		choose_type1 = getResources().getStringArray(R.array.loupan_type_1);
		choose_type2 = getResources().getStringArray(R.array.loupan_type_2);
		choose_type3 = getResources().getStringArray(R.array.loupan_type_3);
		choose_huxing = getResources().getStringArray(R.array.xfb_wanttype);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen density, used to size the room-type dialog in pixels.
		density = metric.density;

		Intent intent = getIntent();

		// Missing extras leave flag at -1 and the string fields null.
		flag = intent.getIntExtra("flag", -1);
		fromStr = intent.getStringExtra("from");
		phoneStr = intent.getStringExtra("telephone");
		nameStr = intent.getStringExtra("name");
		sexStr = intent.getStringExtra("sex");
		huxing = intent.getStringExtra("huxing");
		total_price = intent.getStringExtra("total_price");
		remark = intent.getStringExtra("remark");
		intention = intent.getStringExtra("IntentionRank");

		cid = intent.getStringExtra("cid");

	}

	/**
	 * Cancels any running price request before starting a new one, so at most one tracked task
	 * updates the view.
	 */
	private void getPriceList() {
		if (getPriceAsy != null) {
			getPriceAsy.cancel(true);
			getPriceAsy = null;
		}
		getPriceAsy = new GetPriceAsy();
		getPriceAsy.execute();
	}

	/**
	 * isShow decides whether the result opens the project dialog and shows toasts; the preload
	 * from onCreate passes false, so it stays silent.
	 */
	private void getLoupanList(boolean isShow) {
		if (getLouAsy != null) {
			getLouAsy.cancel(true);
			getLouAsy = null;
		}
		getLouAsy = new GetLouppanListAsy(isShow);
		getLouAsy.execute("309.aspx");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ll_scrollview.postInvalidate();
	}

	/**
	 * Row and button clicks go to this activity's onClick; the checkbox and text watcher are
	 * attached directly.
	 */
	private void registerListener() {
		// 录入客户页面
		ll_error.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_huxing.setOnClickListener(this);
		ll_projname.setOnClickListener(this);
		ll_customer_from.setOnClickListener(this);
		ll_yixiang.setOnClickListener(this);
		ll_price.setOnClickListener(this);
		btn_sure_code.setOnClickListener(this);

		check_kaiguan
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking the SMS switch locks the message text; SaveDetailAsy also
						// skips sending while it is unchecked.
						et_msg_content.setEnabled(isChecked);
					}
				});

		et_msg_content.addTextChangedListener(new TextWatcher() {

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
				// Trimmed text over 300 characters is cut to its first 300 and the cursor moved to
				// the end. The setText call re-enters this watcher, but the text is then at most
				// 300 long, so it does not loop.
				String msg = s.toString().trim();
				if (!StringUtils.isNullOrEmpty(msg)) {
					if (msg.length() > 300) {
						toast("短信内容最多可输入300字");
						et_msg_content.setText(msg.substring(0, 300));
						et_msg_content.setSelection(et_msg_content.length());
					}
				}

			}
		});
	}

	private void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_huxing = (TextView) findViewById(R.id.tv_huxing);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_sure_code = (EditText) findViewById(R.id.et_sure_code);
		et_remark = (EditText) findViewById(R.id.et_remark);
		tv_projname = (TextView) findViewById(R.id.tv_projname);
		tv_customer_from = (TextView) findViewById(R.id.tv_customer_from);
		tv_yixiang = (TextView) findViewById(R.id.tv_yixiang);

		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_huxing = (LinearLayout) findViewById(R.id.ll_huxing);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		ll_yixiang = (LinearLayout) findViewById(R.id.ll_yixiang);

		ll_customer_from = (LinearLayout) findViewById(R.id.ll_customer_from);
		ll_projname = (LinearLayout) findViewById(R.id.ll_projname);
		ll_scrollview = (LinearLayout) findViewById(R.id.ll_scrollview);

		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		tv_price = (TextView) findViewById(R.id.tv_price);

		btn_sure_code = (Button) findViewById(R.id.btn_sure_code);
        rl_msg= (RelativeLayout) findViewById(R.id.rl_msg);
		// The SMS panel starts visible; GetMsgInfoAsy hides it on failure, and a successful code
		// request hides it too.
		rl_msg.setVisibility(View.VISIBLE);
		et_msg_content=(EditText) findViewById(R.id.et_msg_content);
		check_kaiguan= (CheckBox) findViewById(R.id.check_kaiguan);
		// Checked by default, so after a save the SMS is sent unless the user turns the switch
		// off.
		check_kaiguan.setChecked(true);
		sv_body=(ScrollView) findViewById(R.id.sv_body);
 	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_header_left:
			handleHeaderEvent(0);
			break;
		case R.id.ll_header_right:
			// Only a form that passes isValid is checked against the server; the empty passport id
			// means no verified code yet.
			if (isValid()) {
				new IsBindInfoAsy("").execute("307.aspx");
			}
			break;
		case R.id.ll_projname:
			// If the list never loaded, reload it with isShow true so the dialog opens as soon as
			// the data arrives.
			if (listprojs == null || listprojs.size() == 0) {
				getLoupanList(true);
			} else {
				showDialog("请选择意向楼盘 ", arrayprojs, tv_projname, true);
			}

			break;
		case R.id.btn_sure_code:
			String phoneStr = et_phone.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(phoneStr)
					|| StringUtils.isNullOrEmpty(phoneStr)) {
				toast("请填写正确格式的手机号！");
			} else {
				if (!isMobileNO(phoneStr)) {
					toast("请输入正确手机号格式！");
				} else {
					// getSureCodeAsy reads info.mobile, so the number must be stored in info
					// before the task starts.
					if (info == null) {
						info = new MyCustomerInfo();
					}
					info.mobile = phoneStr;
					new getSureCodeAsy().execute("311.aspx");
				}
			}

			break;
		case R.id.ll_sex:
			showDialog("请选择性别", choose_sex, tv_sex, false);
			break;
		case R.id.ll_customer_from:
			showDialog("请选择客户来源", choose_customer_from, tv_customer_from,
					false);
			break;
		case R.id.ll_yixiang:
			showDialog("请选择意向强度", choose_customer_intent, tv_yixiang, false);
			break;
		case R.id.ll_huxing:
			showDialog("请选择意向户型", choose_huxing, tv_huxing, false);
			break;

		case R.id.ll_price:
			if (choose_count_price == null || choose_count_price.length == 0) {
				getPriceList();
			} else {
				showDialog("请选择意向总价", choose_count_price, tv_price, false);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Accepts exactly 11 digits starting with 1 followed by 3, 4, 5, 7 or 8: "13812345678"
	 * matches, while "12812345678", "1381234567" and "+8613812345678" do not.
	 */
	public boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^((1[34578]))\\d{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * Checks name, project, phone and source in that order and stops at the first failure with a
	 * toast. Values that pass are written into info as they go, so a failed call can leave info
	 * partly updated. Sex, room type, intent, remark and code are copied without checks.
	 */
	private boolean isValid() {
		boolean valid = true;
		if (info == null) {
			info = new MyCustomerInfo();
		}
		String name = et_name.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(name)) {
			toast("请填写姓名！");
			valid = false;
		} else if (!StringUtils.isChineseNumChar(name, 2, 16)) {
			toast("姓名的格式为2~16个汉字英文或者数字！");
			valid = false;
		} else {
			info.realname = name;

			String projname = tv_projname.getText().toString();
			if (StringUtils.isNullOrEmpty(projname)) {
				toast("请选择意向楼盘！");
				valid = false;
			} else {
				info.projname = projname;
				// tv_projname only receives text from the project dialog, which sets isSelect in
				// the same click, so a non-empty project name comes with a matching index.
				info.newcode = listprojs.get(isSelect).newCode;
				info.contactid = listprojs.get(isSelect).id;
				String phoneStr = et_phone.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(phoneStr)) {
					toast("请填写手机号！");
					valid = false;
				} else if (!isMobileNO(phoneStr)) {
					toast("请输入正确手机号格式！");
					valid = false;
				} else {
					info.mobile = phoneStr;
					String customer_from = tv_customer_from.getText()
							.toString();
					
					if (StringUtils.isNullOrEmpty(customer_from)) {
						toast("请选择客户来源！");
						valid = false;
					}else {
						info.orgin = customer_from;
						// Converts the price label back into "min-max": "100-200万" becomes
						// "100-200", "100万以上" becomes "100-0.00", and "50万以下" becomes "0.00-50".
						// "万以上" and "万以下" are replaced before the bare "万" is stripped, because
						// both contain it.
						String price_min=tv_price.getText().toString().trim();
						if(!StringUtils.isNullOrEmpty(price_min)){
							if(price_min.contains("万以上")){
								price_min=price_min.replace("万以上", "-0.00");
							}
							if(price_min.contains("万以下")){
								price_min=price_min.replace("万以下", "");
								price_min="0.00-"+price_min;
							}
							if(price_min.contains("万")){
								price_min=price_min.replaceAll("万", "");
							}
						}
						if (!StringUtils.isNullOrEmpty(price_min)) {
							// split[0] is the minimum and split[1] the maximum of the converted
							// range.
							String[] split = price_min.split("\\-");
							if (!split[0].equals(info.require_price_min)) {
								info.require_price_min = split[0];
							}
							if (!split[1].equals(info.require_price_max)) {
								info.require_price_max = split[1];
							}
						}
						info.gender= tv_sex.getText().toString().trim();
						info.require_huxing=tv_huxing.getText().toString().trim();
						info.customer_intent=tv_yixiang.getText().toString().trim();
						info.require_remark=et_remark.getText().toString().trim();
						// Holds the typed verification code; whether it is empty later decides if
						// the code is checked before saving.
						info.message=et_sure_code.getText().toString().trim();
 					}
				}
			}
		}
		return valid;
	}

	/**
	 * Preselects the entry equal to the view's current text and falls back to the first entry when
	 * the text is empty or not in the list.
	 */
	private void showDialog(String title, String[] arr, TextView tv,
			boolean isLou) {
		Utils.hideSoftKeyBoard(this);
		int position;
		String s = tv.getText().toString();
		if (StringUtils.isNullOrEmpty(s)) {
			position = 0;
		} else {
			position = getItemPosition(arr, s);
		}
		if (position == -1) {
			position = 0;
		}
		showDialog(title, arr, tv, position, isLou);
	}

	/**
	 * Returns the index of s in arr, 0 when s is empty, and -1 when arr is null or has no match.
	 * For example, {"男","女"} with "女" gives 1, and with "x" gives -1.
	 */
	public static int getItemPosition(String[] arr, String s) {
		int position = -1;
		if (arr != null) {
			if (!StringUtils.isNullOrEmpty(s)) {
				for (int i = 0; i < arr.length; i++) {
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

	private void showDialog(String title, final String[] arr, TextView tv,
			int which, final boolean isLou) {
		// No dialog is built once the activity is finishing, because a dialog shown over a closing
		// activity cannot attach to its window.
		if (!isFinishing()) {
			final TextView temp = tv;
			new AlertDialog.Builder(mContext)
					.setTitle(title)
					.setSingleChoiceItems(arr, which,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which > -1) {
										temp.setText(arr[which]);
									}
									dialog.dismiss();
									// Only the project dialog records its index, which isValid
									// uses to look up newCode and id.
									if (isLou) {
										isSelect = which;
									}
								}
							}).show();
		}
	}

	/**
	 * Opens a three-wheel room/hall/bathroom picker preset to the last confirmed picks, using
	 * index 0 for any pick not found in its array. OK stores the wheel positions into
	 * CHOOSE_TYPE1..3 and tv_huxing; Cancel changes nothing.
	 */
	protected void showProjectDialog() {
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
		Utils.hideSoftKeyBoard(this);
		View popView = LayoutInflater.from(mContext).inflate(
				R.layout.xfb_hometype_picker, null);
		tv_hometype_pop = (TextView) popView.findViewById(R.id.tv_homeType_pop);
		wv_room = (WheelView) popView.findViewById(R.id.wheel_room);
		wv_hall = (WheelView) popView.findViewById(R.id.wheel_hall);
		wv_toilet = (WheelView) popView.findViewById(R.id.wheel_toilet);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		initProjectWheel(wv_room, choose_type1, index1);
		initProjectWheel(wv_hall, choose_type2, index2);
		initProjectWheel(wv_toilet, choose_type3, index3);
		tv_hometype_pop.setText(CHOOSE_TYPE1 + CHOOSE_TYPE2 + CHOOSE_TYPE3);

		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				CHOOSE_TYPE2 = choose_type2[wv_hall.getCurrentItem()];
				CHOOSE_TYPE1 = choose_type1[wv_room.getCurrentItem()];
				CHOOSE_TYPE3 = choose_type3[wv_toilet.getCurrentItem()];
				tv_huxing.setText(CHOOSE_TYPE1 + CHOOSE_TYPE2 + CHOOSE_TYPE3);

			}

		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		dialog.setContentView(popView);
		// 设置弹出框的属性,并显示出来
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The width is given in dp and converted to pixels: at density 2.0, 300 becomes 600 px.
		lp.width = (int) (300 * density);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * Non-cyclic wheels, so scrolling stops at the first and last entries; both listeners keep the
	 * preview text in step with the wheels.
	 */
	private void initProjectWheel(WheelView wv, String[] items, int selectItem) {
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, items));
		wv.setCurrentItem(selectItem);
		wv.addChangingListener(changedProjectListener);
		wv.addScrollingListener(scrolledProjectListener);
		wv.setCyclic(false);
	}

	/**
	 * The preview is rebuilt from the current items of all three wheels, whichever one moved.
	 */
	protected void updateProjectPopText(WheelView wheel) {
		tv_hometype_pop.setText(choose_type1[wv_room.getCurrentItem()]
				+ choose_type2[wv_hall.getCurrentItem()]
				+ choose_type3[wv_toilet.getCurrentItem()]);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.update();
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Top of the visible frame, taken as the status bar height; 48 is used when the frame
		// reports 0.
		statusbarHeight = frame.top;

		if (statusbarHeight == 0) {
			statusbarHeight = 48;
		}
	}

	/**
	 * Dismisses any open progress dialog so it does not outlive the activity's window, and stops
	 * the countdown so it no longer updates the button after destroy.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (prodialog != null && prodialog.isShowing()) {
			prodialog.dismiss();
		}
		prodialog = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		// 验证码倒计时
		handler.removeCallbacks(myRunnable);
	}

	/**
	 * Asks for confirmation with the server's message; confirming takes the same path as result
	 * 16800 in IsBindInfoAsy, verifying the code first when one was typed.
	 */
	private void simpleDialog(String text, final String passort_id) {
		new SolvivoDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage(text)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (!StringUtils
										.isNullOrEmpty(info.message)) {
									new SureCodeAsy(info.message)
											.execute("312.aspx");
								} else {
									new SaveDetailAsy(passort_id)
									.execute("308.aspx");
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Sends project code, phone and user id before saving; the result code decides whether to
	 * continue, ask for confirmation, or stop. Any exception becomes a null result, which is
	 * reported as a network problem.
	 */
	class IsBindInfoAsy extends AsyncTask<String, Void, QueryResult<CloudGenjinInfo>> {

		private String passort_id = "";

		public IsBindInfoAsy(String passort_id) {
			this.passort_id = passort_id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prodialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Closing the progress dialog cancels the task; when onPostExecute dismisses it, the
			// task has already finished, so the cancel has no effect.
			prodialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					IsBindInfoAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected QueryResult<CloudGenjinInfo> doInBackground(String... params) {
			if (params == null || params[0] == null) {
				return null;
			}
			QueryResult<CloudGenjinInfo> result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("newcode", info.newcode);
				map.put("mobile", info.mobile);
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				result = HttpApi.getQueryResultByPullXml(params[0], map, "info",
						CloudGenjinInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<CloudGenjinInfo> result) {
			super.onPostExecute(result);
			if (prodialog != null && prodialog.isShowing()) {
				prodialog.dismiss();
			}
			if (result != null) {
				// 16800 continues to code check or save, 16803 asks the user first, and any other
				// code stops with the server message or a default text.
				if ("16800".equals(result.result)) {
					// 有验证码
					if (!StringUtils.isNullOrEmpty(info.message)) {
						new SureCodeAsy(info.message).execute("312.aspx");
					} else {
						// 没有验证码
						new SaveDetailAsy(passort_id).execute("308.aspx");
					}
				} else if ("16803".equals(result.result)) {
					simpleDialog(result.message, passort_id);
				} else {
					Utils.toast(
							mContext,
							StringUtils.isNullOrEmpty(result.message) ? "数据获取失败，请重试！"
									: result.message, true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!",
						true);
			}
		}
	}

	/*
	 * 保存录入客户
	 */
	class SaveDetailAsy extends AsyncTask<String, Void, QueryScoreResult> {

		private String passort_id;
		private boolean isCancel;

		/**
		 * The argument becomes the passport id, which decides hasCode and whether cid is sent.
		 */
		public SaveDetailAsy(String hascode) {
			this.passort_id = hascode;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			prodialog.dismiss();
			cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prodialog = Utils.showProcessDialog(mContext, "数据保存中,请稍候...");
			// The save dialog cannot be dismissed with Back, so the save request cannot be cut
			// short from the dialog.
			prodialog.setCancelable(false);
		}

		@Override
		protected QueryScoreResult doInBackground(String... params) {
			if (params == null || params[0] == null) {
				return null;
			}
			if (isCancel) {
				return null;
			}
			QueryScoreResult result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// 客户相关信息
				map.put("realname", info.realname);
				// "男" is sent as "1", "女" as "0" and "不详" as an empty string; any other text, such
				// as an empty sex field, adds no gender key.
				if ("不详".equals(info.gender)) {
					map.put("gender", "");
				} else if ("男".equals(info.gender)) {
					map.put("gender", "1");
				} else if ("女".equals(info.gender)) {
					map.put("gender", "0");
				}
				map.put("projname", info.projname);
				map.put("newcode", info.newcode);
				map.put("mobile", info.mobile);
				// 录入人相关信息
				map.put("passport_id", passort_id);
				map.put("order_zygwid", mApp.getUserInfo_Xfb().userid);
				map.put("hold_zygw_id", mApp.getUserInfo_Xfb().userid);
				map.put("order_time", sdf.format(new Date()));
				map.put("require_price_min", info.require_price_min);
				map.put("require_price_max", info.require_price_max);
				map.put("customer_intent", info.customer_intent);
				map.put("require_remark", info.require_remark);
				// "1" only when a passport id came in, which happens when SureCodeAsy verified a
				// code and passed on its userid.
				map.put("hasCode", StringUtils.isNullOrEmpty(passort_id) ? "0" : "1");
				map.put("order_from", StringUtils.isNullOrEmpty(fromMap.get(info.orgin)) ? info.orgin : fromMap
						.get(info.orgin));
				map.put("intent_id", StringUtils.isNullOrEmpty(passort_id) ? "" : cid);
				map.put("require_huxing", info.require_huxing);

				result = HttpApi.getBeanByPullXml(params[0], map, QueryScoreResult.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult result) {
			super.onPostExecute(result);
			if (prodialog != null && prodialog.isShowing()) {
				prodialog.dismiss();
			}
			if (result != null) {
				// On 16700 the SMS text is kept in info.city and sent only when the panel is
				// visible, the switch is on and the text is non-empty. Then the activity sets
				// result 2 and finishes without waiting for the SMS task.
				if (result.result != null && "16700".equals(result.result)) {
					
					Utils.toast(mContext, "保存成功", true);
					info.city=et_msg_content.getText().toString().trim();
					if (rl_msg.getVisibility() == View.VISIBLE
							&& check_kaiguan.isChecked()) {
						if(!StringUtils.isNullOrEmpty(info.city)){
							new SendMsgInfoAsy().execute();
						}
					}

					setResult(2);
					finish();

				} else {
					toast(StringUtils.isNullOrEmpty(result.message) ? "保存失败请重试！"
							: result.message);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!",
						true);
			}
		}
	}

	// 发送短信
	class SendMsgInfoAsy extends AsyncTask<String, Void, QueryResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected QueryResult<CloudGenjinInfo> doInBackground(String... params) {
			QueryResult<CloudGenjinInfo> result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// The SMS goes to the customer's phone with the project's id and code and the
				// current user as seller; "100" counts as sent.
				map.put("customerphone", info.mobile);
				map.put("content", info.city);
				map.put("aid", info.contactid);
				map.put("sellerid", mApp.getUserInfo_Xfb().userid);
				map.put("newcode", info.newcode);
				result = HttpApi.getBeanByPullXml("377.aspx", map,
						QueryResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult result) {
			super.onPostExecute(result);
			if (result != null && "100".equals(result.result)) {
				Utils.toast(mContext, "短信发送成功!", true);
			} else {
				Utils.toast(mContext, "网络异常，短信发送失败!", true);
			}
		}
	}

	// 获取验证码
	class getSureCodeAsy extends AsyncTask<String, Void, RegisterContents> {

		@Override
		protected RegisterContents doInBackground(String... params) {
			if (params == null || params[0] == null) {
				return null;
			}
			RegisterContents result = null;
			// Exceptions are dropped here, so a failed request returns null and shows the network
			// toast.
			Map<String, String> pairs = new HashMap<String, String>();
			pairs.put("mobilephone", info.mobile);
			pairs.put("city", mApp.getUserInfo_Xfb().city);

			try {
				result = HttpApi.getBeanByPullXml(params[0], pairs,
						RegisterContents.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prodialog = Utils.showProcessDialog(mContext, "正在获取验证码...");
			prodialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					getSureCodeAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(RegisterContents result) {
			super.onPostExecute(result);
			if (prodialog != null && prodialog.isShowing()) {
				prodialog.dismiss();
			}
			if (result == null) {
				toast("尚未连接网络，请确认网络连接!");
				return;
			}
			// On "100" the SMS panel is hidden and the button is disabled for a 60-second
			// countdown; any other value shows the server's error reason.
			if ("100".equals(result.return_result)) {
                rl_msg.setVisibility(View.GONE);
				time = 60;
				btn_sure_code.setClickable(false);
				btn_sure_code.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
				btn_sure_code.setText("60秒后重新发送");
				handler.postDelayed(myRunnable, 1000);
			} else {
				toast(result.error_reason);
			}
		}
	}

	private Handler handler = new Handler();
	/**
	 * Seconds left in the code countdown; -1 until a code request succeeds.
	 */
	private int time = -1;

	// 倒计时
	Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			if (time == 0) {
				handler.removeCallbacks(this);
				btn_sure_code.setText("重新发送");
				btn_sure_code.setClickable(true);
				btn_sure_code.setBackgroundResource(R.drawable.xfb_againsend_bg);
			} else {
				btn_sure_code.setBackgroundResource(R.drawable.xfb_againsend_time_bg);
				btn_sure_code.setTextColor(getResources().getColor(
						R.color.item_text_color));
				btn_sure_code.setText(--time
						+ String.valueOf(String.valueOf("秒后重新发送")));
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Loads the city's projects into listprojs and arrayprojs; when isShow is set, it opens the
	 * project dialog or explains the failure.
	 */
	class GetLouppanListAsy extends
			AsyncTask<String, Void, QueryResult<ProjnameList>> {

		boolean isShow = false;

		public GetLouppanListAsy(boolean isShow) {
			this.isShow = isShow;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prodialog = Utils.showProcessDialog(mContext, "正在加载，请稍等...");
		}

		@Override
		protected QueryResult<ProjnameList> doInBackground(String... params) {
			if (params == null || params[0] == null) {
				return null;
			}
			QueryResult<ProjnameList> result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("city", mApp.getUserInfo_Xfb().city);
				result = HttpApi.getQueryResultByPullXml(params[0], map,
						"projInfo", ProjnameList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if (prodialog != null && prodialog.isShowing()) {
				prodialog.dismiss();
			}
			if (result != null) {
				// An empty result, "-1" or "000" counts as failure; any other code with a
				// non-empty list replaces the stored list.
				if (!StringUtils.isNullOrEmpty(result.result)
						&& !"-1".equals(result.result)
						&& !"000".equals(result.result)) {
					if (result.getList() != null && result.getList().size() > 0) {
						listprojs = result.getList();
						int size = listprojs.size();
						arrayprojs = new String[size];
						for (int i = 0; i < size; i++) {
							arrayprojs[i] = listprojs.get(i).projName;
						}
						if (isShow) {
							showDialog("请选择意向楼盘 ", arrayprojs, tv_projname, true);
						}
					} else {
						if (isShow) {
							Utils.toast(mContext, "获取意向楼盘为空！", true);
						}
					}
				} else {
					if (isShow) {
						Utils.toast(mContext, StringUtils.isNullOrEmpty(result.message) ? "楼盘获取失败，请重试！"
								: result.message, true);
					}
				}
			} else {
				if (isShow) {
					Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
				}
			}
		}
	}
    // 获取短信消息
    class GetMsgInfoAsy extends AsyncTask<String, Void, QueryResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected QueryResult<CloudGenjinInfo> doInBackground(String... params) {

            QueryResult<CloudGenjinInfo> result = null;
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                result = HttpApi.getBeanByPullXml("375.aspx", map,
                        QueryResult.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(QueryResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if ("100".equals(result.result)) {
                    et_msg_content.setText(result.template);

				} else {
					rl_msg.setVisibility(View.GONE);
					Utils.toast(
							mContext,
							StringUtils.isNullOrEmpty(result.message) ? "短信获取失败!"
									: result.message, true);
				}
			} else {
				rl_msg.setVisibility(View.GONE);
				Utils.toast(mContext, "网络异常，短信获取失败!", true);
			}
		}
	}

	// 价格列表接口
	class GetPriceAsy extends AsyncTask<String, Void, Projname> {

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected Projname doInBackground(String... params) {
			Projname result = null;
			HashMap<String, String> paramsMap = new HashMap<String, String>();

			paramsMap.put("city", mApp.getUserInfo_Xfb().city);
			if (paramsMap.size() == 0) {
				return null;
			}
			try {
				result = HttpApi.getBeanByPullXml("454.aspx", paramsMap,
						Projname.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if (!StringUtils.isNullOrEmpty(result.pricerange)) {
					// The price ranges arrive as one string split on ";", so "x;y" gives the
					// options x and y; the dialog opens with them straight away.
					String[] choose_count_price = result.pricerange.split("\\;");
					showDialog("请选择意向总价", choose_count_price, tv_price, false);
				} else {
					Utils.toast(mContext, "获取失败，请重试！", true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	/**
	 * Verifies the typed code for the phone in info; on "100" it saves with the returned userid as
	 * passport id, so the save sends hasCode "1" and cid as intent_id.
	 */
	class SureCodeAsy extends AsyncTask<String, Void, RegisterContents> {

		private String code;

		public SureCodeAsy(String code) {
			this.code = code;
		}

		@Override
		protected RegisterContents doInBackground(String... params) {
			if (params == null || params[0] == null) {
				return null;
			}
			RegisterContents result = null;
			Map<String, String> pairs = new HashMap<String, String>();
			pairs.put("mobilephone", info.mobile);
			pairs.put("verificationcode", code);
			pairs.put("city", mApp.getUserInfo_Xfb().city);
			// Exceptions are dropped, so a failed check returns null and is reported as a network
			// problem.
			try {
				result = HttpApi.getBeanByPullXml(params[0], pairs,
						RegisterContents.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prodialog = Utils.showProcessDialog(mContext, "正在校验验证码...");
			prodialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					SureCodeAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(RegisterContents result) {
			super.onPostExecute(result);
			if (prodialog != null && prodialog.isShowing()) {
				prodialog.dismiss();
			}
			if (result == null) {
				toast("尚未连接网络，请确认网络连接!");
			} else if ("100".equals(result.return_result)) {
				new SaveDetailAsy(result.userid).execute("308.aspx");
			} else {
				toast(result.error_reason);
			}
		}
	}

	// 录入客户获取数据
	class GetBeanMsgAsy extends AsyncTask<String, Void, QueryScoreResult<ClientInfo>> {

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected QueryScoreResult<ClientInfo> doInBackground(String... params) {
			QueryScoreResult<ClientInfo> result = null;
			if (params == null || params[0] == null) {
				return null;
			}
			HashMap<String, String> paramsMap = new HashMap<String, String>();

			paramsMap.put("zygwid", mApp.getUserInfo_Xfb().userid);
			paramsMap.put("mobile", phoneStr);
			try {
				result = HttpApi.getQueryScoreResultByPullXml(params[0], paramsMap,
						"clientinfo", ClientInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<ClientInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// On 19901 with at least one record, the first record fills the form; any other
				// non-null result falls back to the intent values.
				if ("19901".equals(result.result) && result.getList() != null && result.getList().size() != 0) {
					ClientInfo clientInfo = result.getList().get(0);
					setData(clientInfo);
				} else {
					setData();
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}
}
