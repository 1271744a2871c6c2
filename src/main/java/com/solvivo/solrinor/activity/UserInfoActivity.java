/*
 * Lets a user view and edit a profile (name, phone, email, city, bound real-estate projects and
 * avatar) and sends the changes to server endpoints through AsyncTasks. onCreate finds the views,
 * splits the city list, fills the form from the app's UserInfo through display and then wires the
 * listeners. The header right button, the commit button and the MainActivity right button each run
 * isvalid, then FristCommitAsy for status 0 users or CommitAsy otherwise. A changed phone number
 * first goes through SendCodeAsy and IsRightCodeAyc, and IsRightCodeAyc starts the commit itself
 * once the code is accepted. Project rows live in mlistitem, names are mapped to codes in newcodes
 * from PromptAsy suggestions, and additions and removals build up in AddNewCodeList and
 * DelNewCodeList until a commit sends them.
 */
package com.solvivo.solrinor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.OfProjectInfoTishi;
import solrinor.app.xfb.entity.ProjectInfo;
import solrinor.app.xfb.entity.Projname;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基本资料
 */
public class UserInfoActivity extends BaseActivity implements MainActivity.OnClickRightBtnListener {
	/**
	 * Maps a project name to its code. It is filled from PromptAsy replies and insertData, and
	 * read when rows are added, deleted or committed. Only names present here can be added.
	 */
	HashMap<String, String> newcodes;
	private boolean CodeIsRight;
	/**
	 * Rows of the project list, each a map with a "tv" name and a "btn" label. The last row is the
	 * add row built by getData, with an empty name, and bound projects are inserted before it. So
	 * size() <= 1 means no project is bound.
	 */
	private List<Map<String, Object>> mlistitem;
	Button btn_proj;
	Button btn_cimmit;
	TextView tv_realname, tv_score, tv_grade;
	RemoteImageView iv_pic;
	RelativeLayout rl_pic;
	EditText tv_username, tv_phone, tv_email, tv_city;
	LinearLayout ll_code;
	Button btn_get_code;
	EditText tv_code;
	EditText tv_projname;
	ListView ll_projectInfos;
	/**
	 * Deduplicated project names from the latest PromptAsy reply, shown in ll_projectInfos_tishi.
	 */
	public ArrayList<String> Promptlist;// 提示列表
	ListView ll_projectInfos_tishi;// 提示
	View code_divider, item_divider;
	/**
	 * Screen height in pixels, read in initView to size the soft spacer.
	 */
	private int pingmuheight;
	private ProjectAdapter adapter;
	UserInfo u;
	/**
	 * Comes from the "from" extra. A value of 1 skips hiding the keyboard on submit and showing
	 * the spacer, and makes a successful CommitAsy finish instead of opening MainActivity.
	 */
	private int from = 0;
	private boolean cityisRight;
	private ListView ll_city_tishi;
	private ArrayAdapter tishiAdapter_city;
	TextView soft;
	private View city_divider;
	private String input_city;
	private String pre_city;
	/**
	 * Set when the user asks for a code. While it is true, isvalid skips the phone format and
	 * phone-changed checks. SendCodeAsy clears it on any reply other than "2600".
	 */
	private boolean GetCode = false;
	/**
	 * newcode, add and del are scratch values shared by the add and delete paths. AddNewCodeList
	 * and DelNewCodeList hold comma-joined codes sent with the next commit, e.g. "A1,B2".
	 */
	private String newcode, add, del, AddNewCodeList, DelNewCodeList;
	/**
	 * Allowed city names, split on commas into city by initData. The city field must equal one
	 * entry exactly, while city suggestions match by substring.
	 */
	private String CITY = "青岛,沈阳,天津,北京,深圳,上海,苏州,武汉,西安,南京,重庆,成都,长沙,广州,杭州,石家庄,长春,大连,济南,三亚,无锡,郑州,常州,东莞,"
			+ "海南,佛山,唐山,潍坊,烟台,威海,秦皇岛,聊城,廊坊,淄博,保定,济宁,衡水,福州,太原,昆山,呼和浩特,绍兴,厦门,嘉兴,泉州,湖州,舟山,漳州,宁波,扬州,"
			+ "徐州,南通,马鞍山,连云港,芜湖,镇江,泰州,蚌埠,盐城,江阴,淮安,合肥,珠海,惠州,汕头,赣州,宜昌,中山,江门,九江,襄阳,哈尔滨,南昌,兰州,"
			+ "乌鲁木齐,西宁,银川,鞍山,洛阳,包头,邯郸,大庆,吉林,贵阳,昆明,南宁,北海,柳州,湘潭,株洲,桂林,乐山,衡阳,岳阳";
	private String[] city;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the extra is absent, which is the normal page mode.
		from = getIntent().getIntExtra("from", 0);
		u = mApp.getUserInfo();
		setView(R.layout.userinfo, LAYOUT_TYPE_HEADER);
		setTitle("返回 ", "基本资料", "提交");
		// Status 3 only shows a toast; the form still opens and can be submitted again.
		if (u.UserStatus == 3) {
			toast("身份认证审核未通过，请重新提交资料，重新认证！");
		}
		// ADJUST_RESIZE shrinks the layout above the keyboard, and STATE_ALWAYS_HIDDEN keeps the
		// keyboard closed when the page opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		DB.getInstance(mContext);
		// Views must be found before registerListener and display use them. initData must also run
		// before display, which fills mlistitem and newcodes.
		initView();
		Analytics.showPageView("新房帮app-2.6.1-基本资料页");
		initData();
		registerListener();
		u = mApp.getUserInfo();
		// registerListener has already run, so setting tv_phone here fires the phone watcher. The
		// text equals u.telephone, so the watcher leaves the code button hidden.
		display();
	}

	/**
	 * Creates the shared collections and splits CITY; this runs once per onCreate.
	 */
	private void initData() {
		newcodes = new HashMap<String, String>();
		mlistitem = new ArrayList<Map<String, Object>>();
		if (mApp.isLogined()) {
			mApp.getUserInfo();
		}
		// Splits CITY into the exact-match list used by isvalid, the row focus check and
		// cityListener.
		city = getArray(CITY, ",");
	}
	/**
	 * StringTokenizer treats each character of the second argument as a delimiter and skips empty
	 * tokens, so countTokens sizes the array exactly. For example, "a,,b" gives {"a","b"}.
	 */
	private String[] getArray(String city, String string) {
		int i = 0;
		StringTokenizer tokenizer = new StringTokenizer(city, string);
		String result[] = new String[tokenizer.countTokens()];
		while (tokenizer.hasMoreTokens()) {
			result[i] = new String();
			result[i] = tokenizer.nextToken();
			i++;
		}
		return result;
	}
	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// HEAD_LEFT closes the page. HEAD_RIGHT submits the same way as the commit button, and
		// nothing is sent unless isvalid returns true.
		if (mode == HEAD_LEFT) {
			finish();
		} else if (mode == HEAD_RIGHT) {
			if (isvalid()) {
				if (u.UserStatus == 0) {
					new FristCommitAsy().execute();
				} else {
					new CommitAsy().execute();
				}
			}
		}
	}
	/**
	 * Returns true only when the form can be committed right away. Otherwise it shows a dialog for
	 * the first problem and returns false. If the phone changed and a code was typed, it starts
	 * IsRightCodeAyc and still returns false, because that task commits when the code is accepted.
	 */
	private boolean isvalid() {
		// 点击提交，隐藏键盘
		if (from != 1) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null)
				im.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Required fields are checked in the order username, phone, email, city. Only the first
		// empty one is reported.
		if (StringUtils.isNullOrEmpty(tv_username.getText().toString().trim()))
			simpleDialog("请填写用户名");
		else if (StringUtils.isNullOrEmpty(tv_phone.getText().toString().trim()))
			simpleDialog("请填写手机号");
		else if (StringUtils.isNullOrEmpty(tv_email.getText().toString().trim()))
			simpleDialog("请填写邮箱");
		else if (StringUtils.isNullOrEmpty(tv_city.getText().toString().trim()))
			simpleDialog("请填写城市");
		else {
			// Until a code has been requested, a valid phone that differs from the stored one
			// blocks submission and reveals the get-code button.
			if (!GetCode) {
				// "13800138000" passes this check. A 10-digit number, or any non-digit, falls
				// through to the format error.
				if (isMobileNumber(tv_phone.getText().toString())) {
					if (!u.telephone.equals(tv_phone.getText().toString())) {
						simpleDialog("手机号码变更，请获取验证码！");
						btn_get_code.setVisibility(View.VISIBLE);
						CodeIsRight = false;
						return false;
					}
				} else {
					simpleDialog("手机号码格式不正确");
					return false;
				}
			}
			if (isEmail(tv_email.getText().toString())) {
				cityisRight = false;
				// The trimmed city must equal an entry exactly. For example, "北京" passes and "北京市"
				// fails.
				for (String s : city) {
					if (s.equals(tv_city.getText().toString().trim())) {
						cityisRight = true;
						break;
					} else {
						cityisRight = false;
					}
				}
				if (!cityisRight) {
					simpleDialog("城市格式不正确，请重新输入或选择城市");
					return false;
				}
				// Text still typed in the add row's field counts as a pending addition. isAddSuc
				// records its code in AddNewCodeList but inserts no row.
				add = tv_projname.getText().toString();
				if (!StringUtils.isNullOrEmpty(add)) {
					if (isAddSuc(add)) {

					} else {
						return false;
					}
				}
				// One row is always the add row, so at least two rows are needed for a bound
				// project.
				if (mlistitem.size() <= 1) {
					simpleDialog("尚未绑定楼盘,请绑定楼盘");
					return false;
				}
				// For a changed phone, a non-empty code starts verification, and IsRightCodeAyc
				// commits on success. Returning false keeps the caller from committing now.
				if (!u.telephone.equals(tv_phone.getText().toString())) {
					if (!StringUtils.isNullOrEmpty(tv_code.getText()
							.toString())) {
						new IsRightCodeAyc()
								.execute(new String[] {});
						return false;
					} else {
						simpleDialog("请填写验证码！");
						return false;
					}
				}
				return true;
			} else {
				simpleDialog("邮箱格式不正确");
				return false;
			}
		}
		return false;
	}
	/**
	 * Succeeds only when the name is in newcodes and not yet bound, and then appends its code to
	 * AddNewCodeList: "A1" becomes "A1,B2". It reads the field add, not its parameter.
	 */
	private boolean isAddSuc(String s) {
		// 添加楼盘
		newcode = newcodes.get(add);
		if (newcode == null) {
			simpleDialog("不存在此楼盘");
			return false;
		} else {
			newcode = newcodes.get(add);
			if (newcode == null) {
				simpleDialog("不存在此楼盘");
				return false;
			} else {
				if (NoHas(add)) {// 添加楼盘
					if (StringUtils.isNullOrEmpty(AddNewCodeList)) {
						AddNewCodeList = newcode;
					} else {
						AddNewCodeList = AddNewCodeList + "," + newcode;
					}
					return true;
				} else {
					simpleDialog("楼盘已存在");
					return false;
				}
			}
		}
	}
	/**
	 * Checks every row except the trailing add row, and returns true when the name is not bound.
	 */
	private boolean NoHas(String projname) {
		for (int i = 0; i < mlistitem.size() - 1; i++) {
			if (mlistitem.get(i).get("tv").equals(projname)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Requires exactly 11 characters, all ASCII digits; no prefix is checked.
	 */
	public static boolean isMobileNumber(String mobiles) {

		if (mobiles.length() == 11) {
			Pattern p = Pattern.compile("[0-9]*");

			Matcher m = p.matcher(mobiles);
			return m.matches();
		}
		return false;
	}
	public static boolean isEmail(String strEmail) {
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

		Pattern p = Pattern.compile(strPattern);

		Matcher m = p.matcher(strEmail);

		for (int i = 0; i < strEmail.length(); i++) {
			String name = strEmail.substring(i, i + 1);
			if (name.matches("[\\u4e00-\\u9fa5]+")) {
				return false;
			}
		}

		return m.matches();
	}
	/**
	 * A one-button dialog that only closes itself.
	 */
	private void simpleDialog(String text) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage(text)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Besides finding views, it sizes the soft spacer to half the screen height, or 550 px if the
	 * display reports 0, unless from is 1. For example, a 1920 px screen gives 960.
	 */
	private void initView() {
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		iv_pic = (RemoteImageView) findViewById(R.id.iv_pic);
		rl_pic = (RelativeLayout) findViewById(R.id.rl_pic);
		tv_username = (EditText) findViewById(R.id.tv_username);
		tv_phone = (EditText) findViewById(R.id.tv_phone);
		tv_email = (EditText) findViewById(R.id.tv_email);
		btn_get_code = (Button) findViewById(R.id.get_code);
		btn_cimmit = (Button) findViewById(R.id.btn_commit);
		ll_code = (LinearLayout) findViewById(R.id.ll_code);
		tv_code = (EditText) findViewById(R.id.tv_code);
		tv_city = (EditText) findViewById(R.id.tv_city);
		ll_projectInfos = (ListView) findViewById(R.id.projectInfos);
		ll_projectInfos_tishi = (ListView) findViewById(R.id.projectInfos_tishi);
		ll_city_tishi = (ListView) findViewById(R.id.city_tishi);
		city_divider = findViewById(R.id.city_divider);
		code_divider = findViewById(R.id.code_divider);
		soft = (TextView) findViewById(R.id.soft);
		Display d = getWindowManager().getDefaultDisplay();
		pingmuheight = d.getHeight();
		if (from != 1) {
			soft.setVisibility(View.VISIBLE);
			if (pingmuheight == 0) {
				soft.setHeight(550);
			} else {
				soft.setHeight(pingmuheight / 2);
			}
		}
	}
	/**
	 * The commit button, the code button and the avatar area share onClick. The code field, the
	 * city field and the project list share UserInfoFocusListener.
	 */
	private void registerListener() {
		btn_cimmit.setOnClickListener(this);
		tv_code.setOnFocusChangeListener(UserInfoFocusListener);
		tv_city.setOnFocusChangeListener(UserInfoFocusListener);
		btn_get_code.setOnClickListener(this);
		rl_pic.setOnClickListener(this);
		ll_projectInfos.setOnFocusChangeListener(UserInfoFocusListener);
		// Tapping a suggestion only copies its text into the add row's field held by the adapter.
		// The add button must still be pressed to bind it.
		ll_projectInfos_tishi
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						String itemname = ((TextView) arg1).getText()
								.toString();
						adapter.getEditText().setText(itemname);
					}
				});
		ll_city_tishi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String itemname = ((TextView) arg1).getText()
						.toString();
				tv_city.setText(itemname);
			}
		});
		tv_phone.addTextChangedListener(new TextWatcher() {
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
				// A non-empty number that differs from the stored one shows the code button. An
				// emptied field prompts the user unless the status is 0. Restoring the original
				// number hides the button again.
				if (!u.telephone.equals(s.toString())
						&& !StringUtils.isNullOrEmpty(s.toString())) {
					btn_get_code.setVisibility(View.VISIBLE);
					btn_get_code.setFocusable(true);
				} else if (StringUtils.isNullOrEmpty(tv_phone.getText()
						.toString().trim()) && u.UserStatus != 0) {
					simpleDialog("请输入手机号码");
				} else if (u.telephone.equals(tv_phone.getText().toString()
						.trim())) {
					btn_get_code.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Shared focus handler switched on view id.
	 */
	View.OnFocusChangeListener UserInfoFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			// When the city field gains focus, it attaches cityListener and records pre_city. If
			// projects are bound, it asks for them to be deleted and moves focus to the project
			// field. When the city field loses focus, it hides the city suggestions and stores
			// input_city.
			case R.id.tv_city:
				if (hasFocus) {
					tv_city.addTextChangedListener(cityListener);
					cityisRight = false;
					pre_city = tv_city.getText().toString().trim();
					if (mlistitem.size() > 1) {
						simpleDialog("需要删除绑定楼盘");
						tv_projname.requestFocus();
					}
				}else{
					if (!hasFocus) {
						cityisRight = false;
						ll_city_tishi.setVisibility(View.GONE);
						city_divider.setVisibility(View.GONE);
						input_city = tv_city.getText().toString().trim();
					}
				}
				
				break;
			case R.id.tv_username:
				if (!hasFocus) {
					if (StringUtils.isNullOrEmpty(tv_username.getText()
							.toString().trim()))
						simpleDialog("请输入用户名");
				}

				break;
			// Focusing the project list with an empty city prompts the user to fill in the city
			// first.
			case R.id.projectInfos:
				if (hasFocus) {
					if (StringUtils.isNullOrEmpty(tv_city.getText().toString().trim())) {
						simpleDialog("请先填写您的楼盘所属城市");
					}
				}
				break;
			}

		}
	};
	/**
	 * Confirming runs delALL and then records the current city as pre_city. Cancelling changes
	 * nothing.
	 */
	private void deleteDialog(String s){
		new AlertDialog.Builder(mContext)
		.setMessage(s)
		.setTitle("温馨提示")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						delALL();
						pre_city = tv_city.getText().toString();
					}
				})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).create().show();
	}
	/**
	 * Appends the code of every bound row to DelNewCodeList, then removes rows from index size-2
	 * down to 0 so the add row stays. With 4 rows, it removes indices 2, 1 and 0. u.projectInfos
	 * is cleared only in memory; the server learns of the removal on the next commit.
	 */
	protected void delALL() {
		String delAll;
		if (mlistitem.size() > 1) {
			for (int i = 0; i < mlistitem.size() - 1; i++) {
				delAll = new String();
				delAll = mlistitem.get(i).get("tv").toString();
				if (StringUtils.isNullOrEmpty(DelNewCodeList)) {
					DelNewCodeList = newcodes.get(delAll);
				} else {
					DelNewCodeList = DelNewCodeList + ","
							+ newcodes.get(delAll);
				}
			}
			int ii = mlistitem.size();
			// Removing from the end first keeps the lower indices still to be removed valid.
			for (int i = ii - 2; i >= 0; i--) {
				mlistitem.remove(i);
				adapter.update(mlistitem);
			}
			u.projectInfos.clear();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_commit:// 提交
			if (isvalid()) {
				if (u.UserStatus == 0) {
					new FristCommitAsy().execute();
				} else {
					new CommitAsy().execute();
				}
			}
			break;
		case R.id.rl_pic:// 编辑头像
			Analytics.trackEvent("新房帮-1.0.0-基本资料页", "点击", "编辑头像");
			showSelectDialog();
			break;
		case R.id.get_code:// 获取验证码
			Analytics.trackEvent("新房帮-1.0.0-基本资料页", "点击", "获取验证码");
			if (!isMobileNumber(tv_phone.getText().toString().trim())) {
				simpleDialog("手机号码错误");
			} else {
				GetCode = true;
				new SendCodeAsy().execute();
			}
			break;
		}

	}
	/**
	 * Resets the code UI, rebuilds mlistitem with only the add row, fills the fields from u, and
	 * inserts each bound project before the add row.
	 */
	private void display() {
		btn_get_code.setVisibility(View.GONE);
		ll_code.setVisibility(View.GONE);
		tv_code.setText("");

		code_divider.setVisibility(View.GONE);
		// After the clear, the size is 0, so getData always adds a fresh add row here.
		mlistitem.clear();
		if (mlistitem.size() == 0)
			getData();
		// The name field shows realname when present, otherwise username.
		if (StringUtils.isNullOrEmpty(u.realname)) {
			tv_realname.setText(u.username);
			tv_username.setText(u.username);
		} else {
			tv_username.setText(u.realname);
			tv_realname.setText(u.realname);
		}
		// The adapter must exist before the insertData calls below, because insertData calls
		// adapter.update.
		adapter = new ProjectAdapter(this);
		ll_projectInfos.setAdapter(adapter);
		adapter.update(mlistitem);
		tv_score.setText(u.score);
		tv_grade.setText(u.level);
		// The avatar loads only when the stored URL is non-empty, with user_default as the
		// placeholder.
		if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().license_url))
			iv_pic.setImage(mApp.getUserInfo().license_url, R.drawable.user_default, 0.0f);
		tv_email.setText(u.email);
		tv_city.setText(u.city);
		tv_phone.setText(u.telephone);

		for (ProjectInfo s : u.projectInfos) {
			insertData(s.projname_, s.newcode_);
		}
		UtilsLog.i("city", u.city);
		for (int i = 0; i < u.projectInfos.size(); i++) {
			UtilsLog.i("msg111", "newcode:" + u.projectInfos.get(i).projname_);
		}
	}
	/**
	 * Needs the add row to exist already (size > 0) and the name to be absent from every row.
	 * Inserting at size()-1 keeps the add row last: [add] becomes [P, add], then [P, Q, add]. It
	 * also records name to code in newcodes.
	 */
	private void insertData(String projname, String projNewcode) {
		 if(mlistitem != null && mlistitem.size()>0 && isEmpty(projname)){
		 Map<String, Object> map = new HashMap<String, Object>();
		 map.put("tv", projname);
		 map.put("btn", "删除");
		 newcodes.put(projname, projNewcode);
		 mlistitem.add(mlistitem.size() - 1, map);
		 adapter.update(mlistitem);
		 }
	}
	/**
	 * Returns true when no row has this name. The add row is included; its name is "".
	 */
	private boolean isEmpty(String projname) {
		for (Map<String, Object> hm : mlistitem) {
			if (hm.get("tv").equals(projname)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Builds the trailing add row, with an empty name and the "添加" label that getView uses to make
	 * the row editable.
	 */
	private List<Map<String, Object>> getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tv", "");
		map.put("btn", "添加");
		mlistitem.add(map);
		return mlistitem;
	}
	/**
	 * Source choices; index 0 takes a photo, 1 opens the album, and 2 just closes the dialog.
	 */
	public static final String[] ITEM = { "拍照", "相册", "取消" };
	private void showSelectDialog() {
		new AlertDialog.Builder(mContext).setSingleChoiceItems(ITEM, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null temp path means no writable storage, so the camera choice toasts
						// and returns before dismissing.
						tempFile = AlbumAndComera.getTempPath();
						switch (which) {
						case 0:// 拍照
							if (tempFile == null) {
								Utils.toast(UserInfoActivity.this.mContext,
										"sd卡不可用");
								return;
							}
							startActivityForResult(
									IntentUtils.createShotIntent(tempFile), 101);
							break;
						case 1:// 相册
							startActivityForResult(
									IntentUtils.createAlbumIntent(), 102);
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				}).create().show();
	}
	private String imagePath;
	private File tempFile;
	Bitmap bitmap;
	/**
	 * Request 101 handles a camera shot written to tempFile, and 102 handles an album pick. Either
	 * path sets imagePath once an image has been recompressed, and a non-empty imagePath then
	 * starts UploadImgAsy.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		getWindow().getDecorView().invalidate();
		if (requestCode == 101) {// 拍照
			Runnable showImageRunnable = new Runnable() {
				private String photourl;
				@Override
				public void run() {
					bitmap = null;
					// If tempFile was lost, for example after the activity was recreated, the path
					// saved under "tempfilepath" is used instead.
					if (tempFile == null) {
						// 临时文件丢失时取保存的路径
						photourl = new ShareUtils(mContext).getStringForShare(
								"tempfilepath", "tempFiepath");
						tempFile = new File(photourl);
						UtilsLog.e("msg", tempFile.getAbsolutePath());
					}
					// A missing or empty file gives up. A file over 1 MiB gets a sample factor of
					// ceil(bytes / MiB), so 2.5 MiB gives 3.
					if (tempFile.length() <= 0) {// 不存在
						return;
					} else {
						if (tempFile.length() > 1024 * 1024) {
							size = (int) Math
									.ceil(1.0f * tempFile.length()
											/ (1024 * 1024));
						}
					}
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					// Only OutOfMemoryError sets error and raises size, which repeats the loop
					// with coarser sampling. After a successful decode, size is reset to 1 for the
					// next image.
					do {
						try {
							options.inSampleSize = size;
							AlbumAndComera.rotate90(tempFile.getAbsolutePath());
							bitmap = ImageUtils.fitSizeImg(tempFile
									.getAbsolutePath());
							// This decode with the sampling options replaces the bitmap returned
							// by fitSizeImg.
							bitmap = BitmapFactory.decodeFile(
									tempFile.getAbsolutePath(), options);
							error = null;
							size = 1;
							break;
						} catch (OutOfMemoryError e) {
							error = e;
							size++;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} while (error != null);
					// 保存压缩后的bitmap到文件
					if (bitmap == null) {
						return;
					}
					// Rewrites the same file as JPEG quality 80, and that file becomes the upload
					// path.
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
								new FileOutputStream(tempFile));
						imagePath = tempFile.getAbsolutePath();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			};
			// onActivityResult runs on the main thread, so the Runnable runs at once and sets
			// imagePath before the upload check below.
			runOnUiThread(showImageRunnable);
		} else if (requestCode == 102 && data != null) {// 相册选择图片
			Uri uri = data.getData();
			boolean flag = AlbumAndComera.isImage(uri.toString());
			if (!flag) {
				Utils.toast(UserInfoActivity.this.mContext, "图片格式不正确!");
				return;
			}
			bitmap = null;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			do {
				try {
					ContentResolver resolver = mContext.getContentResolver();
					String path = AlbumAndComera.convertStream2File(resolver
							.openInputStream(uri));
					File file = new File(path);
					if (file.length() > 1024 * 1024) {
						size = (int) Math.ceil(1.0f * new File(path).length()
								/ (1024 * 1024));
					}
					options.inSampleSize = size;
					try {
						AlbumAndComera.compressForupload(path);
					} catch (IOException e) {
						e.printStackTrace();
					}
					bitmap = BitmapFactory.decodeFile(path, options);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
							new FileOutputStream(path));
					imagePath = path;
					error = null;
					size = 1;
					break;
				} catch (OutOfMemoryError e) {
					error = e;
					size++;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} while (error != null);
		}
		if (!StringUtils.isNullOrEmpty(imagePath)) {
			new UploadImgAsy().execute();
		}
	}
	/**
	 * Decode state shared by both image branches. size is the inSampleSize and grows on
	 * OutOfMemoryError.
	 */
	private Error error = null;
	private int size = 1;
	BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Uploads the file at imagePath. Only when the returned path starts with "http" does it send
	 * userid and url to 38.aspx. A "2100" result shows the new avatar and updates u.license_url. A
	 * null result, from a failed upload or a request exception, shows the timeout toast.
	 */
	class UploadImgAsy extends AsyncTask<Void, Void, Projname> {
		private Dialog mDialog;
		private String path;
		@Override
		protected Projname doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			Projname json = null;
			path = HttpApi.uploadFile(imagePath);
			if (!StringUtils.isNullOrEmpty(path) && path.startsWith("http")) {
				map.put("userid", mApp.getUserInfo().userid);
				map.put("url", path);
				try {
					json = HttpApi.getBeanByPullXml("38.aspx", map,
							Projname.class);
				} catch (Exception e) {
				}
			}
			return json;
		}
		@Override
		protected void onPreExecute() {
			mDialog = Utils.showProcessDialog(mContext, "正在上传图片");
		}
		@Override
		protected void onPostExecute(Projname result) {
			mDialog.dismiss();
			if (!this.isCancelled())
				if (result != null) {
					if (result.result.equals("2100")) {
						iv_pic.setImage(path);
						u.license_url = path;
						toast("修改头像成功");
					} else {
						toast(result.message);
					}
				} else {
					toast("网络连接超时，请稍后再试!", 1000);
				}
		}
	}
	/**
	 * Rounds to the nearest pixel for positive values. For example, 48 dp at density 2.0 gives
	 * 96.5, which truncates to 96.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	/**
	 * Sets a fixed height with every row counted as 48 dp plus the divider, without measuring
	 * rows. For 3 rows at density 2.0 with a 1 px divider, that is 3 * (96 + 1) = 291 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ProjectAdapter listAdapter = (ProjectAdapter) listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		int list_child_item_height = 48;
		int getc = listAdapter.getCount();
		for (int i = 0; i < getc; i++) {
			totalHeight += Dp2Px(mContext, list_child_item_height)
					+ listView.getDividerHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}
	/**
	 * Same fixed-row sizing for the ArrayAdapter-backed suggestion lists.
	 */
	public void setListViewHeightBasedOnChildren2(ListView listView) {
		ArrayAdapter<String> listAdapter = (ArrayAdapter<String>) listView
				.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		int list_child_item_height = 48;
		int getc = listAdapter.getCount();
		for (int i = 0; i < getc; i++) {
			totalHeight += Dp2Px(mContext, list_child_item_height)
					+ listView.getDividerHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}
	/**
	 * Reads the activity's mlistitem directly. getView stores each row's widgets in the activity
	 * fields btn_proj, tv_projname and item_divider, so those fields point at the most recently
	 * built row.
	 */
	class ProjectAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		protected boolean isRegister;
		private EditText editText;
		public ProjectAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}
		/**
		 * Same tail-first removal as delALL, but records no codes.
		 */
		public void deleteAll() {
			int ii = mlistitem.size();
			for (int i = ii - 2; i >= 0; i--) {
				mlistitem.remove(i);
				adapter.update(mlistitem);
			}
		}
		@Override
		public int getCount() {
			return mlistitem.size();
		}
		public EditText getEditText() {
			return editText;
		}
		public void setEditText(EditText editText) {
			this.editText = editText;
		}
		@Override
		public Object getItem(int position) {
			return mlistitem.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is not reused; every call inflates a new row.
			View view = mInflater.inflate(R.layout.projecinfo_item, null);
			btn_proj = (Button) view.findViewById(R.id.btn_proj);
			tv_projname = (EditText) view.findViewById(R.id.tv_projname);
			item_divider = view.findViewById(R.id.itemdivider);
			tv_projname.setText((String) mlistitem.get(position).get("tv"));
			btn_proj.setText((String) mlistitem.get(position).get("btn"));
			final String text_btn = btn_proj.getText().toString().trim();
			// The button label sets the row mode. Bound rows labelled "删除" are read-only. The add
			// row labelled "添加" is editable, becomes the adapter's editText for suggestion taps,
			// and gets TextListener.
			if (text_btn.equals("删除")) {
				tv_projname.setEnabled(false);
			} else if (text_btn.equals("btn")) {
				tv_projname.setEnabled(false);
				btn_proj.setVisibility(View.GONE);
			} else if (text_btn.equals("添加")) {
				setEditText(tv_projname);
				tv_projname.setEnabled(true);
				tv_projname.setHint("请输入楼盘信息");
					tv_projname.addTextChangedListener(TextListener);
			}
			// The first row hides its divider.
			if (position == 0) {
				item_divider.setVisibility(View.GONE);
			}
			// The row position is kept in the tag and read back as i in the click handler.
			btn_proj.setTag(position);
			btn_proj.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int i = Integer.parseInt(v.getTag().toString());
					if (text_btn.equals("删除")) {
						new AlertDialog.Builder(mContext)
								.setTitle("你确认要删除麽")
								.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// On confirm, it looks up the row's code by name,
												// removes the row and appends the code to
												// DelNewCodeList, e.g. "A1" becomes "A1,B2".
												del = mlistitem.get(i).get("tv")
														.toString();// 楼盘名称
												newcode = newcodes.get(del);// 新code
												mlistitem.remove(i);
												update(mlistitem);// 变化
												if (StringUtils
														.isNullOrEmpty(DelNewCodeList)) {
													DelNewCodeList = newcode;// 删除楼盘的code
												} else {
													DelNewCodeList = DelNewCodeList
															+ ","
															+ newcode;
												}

											}
										}).setNegativeButton("取消", null).create()
								.show();
					} else if (text_btn.equals("添加")) {
						// Adding hides the suggestions. The name must be non-empty, present in
						// newcodes and not yet bound. The code is then appended to AddNewCodeList
						// and the row inserted before the add row.
						ll_projectInfos_tishi.setVisibility(View.GONE);
						add = tv_projname.getText().toString().trim();
						if (StringUtils.isNullOrEmpty(add)) {
							simpleDialog("楼盘为空");
						} else {
							newcode = newcodes.get(add);
							if (newcode == null) {
								simpleDialog("不存在此楼盘");
								return;
							} else {
								if (NoHas(add)) {// 添加楼盘
									if (StringUtils.isNullOrEmpty(AddNewCodeList)) {
										AddNewCodeList = newcode;
									} else {
										AddNewCodeList = AddNewCodeList + ","
												+ newcode;
									}
									insertData(add, newcodes.get(add));
								} else {
									simpleDialog("楼盘已存在");
								}
							}
						}
					}
				}
			});
			tv_projname
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// Focusing a row's field re-checks the city against the list. A city
							// not in the list offers deleteDialog, which clears bound projects on
							// confirm, and moves focus to the city field. An empty city only shows
							// a prompt.
							if (hasFocus) {
								if (!StringUtils.isNullOrEmpty(tv_city.getText()
										.toString().trim())) {
									for (String s : city) {
										if (s.equals(tv_city.getText()
												.toString().trim())) {
											cityisRight = true;
											break;
										}
										cityisRight = false;
									}
									if (!cityisRight) {
										deleteDialog("城市格式不正确，是否重新输入或选择城市");
										tv_city.requestFocus();
									}
								} else {
									simpleDialog("请先填写或选择您的楼盘所属城市");
								}
							} else {
								// Losing focus with an empty field clears the suggestion list and
								// collapses its view.
								if (!hasFocus
										&& (Promptlist != null
												&& Promptlist.size() > 0 && StringUtils
												.isNullOrEmpty(tv_projname
														.getText().toString()
														.trim()))) {
									Promptlist.clear();
									ll_projectInfos_tishi
											.setVisibility(View.GONE);
									setListViewHeightBasedOnChildren2(ll_projectInfos_tishi);
									tishiAdapter.notifyDataSetInvalidated();
									tishiAdapter.notifyDataSetChanged();
								}
							}
						}
					});
			return view;
		}
		/**
		 * The height is computed from getCount before the list is assigned. Callers here pass
		 * mlistitem itself, so the count already reflects the change.
		 */
		public void update(List<Map<String, Object>> list) {
			setListViewHeightBasedOnChildren(ll_projectInfos);
			mlistitem = list;
			notifyDataSetInvalidated();
			notifyDataSetChanged();
		}
		/**
		 * Builds every row through getView, measures it with unspecified specs, and sums the
		 * heights plus dividers. Building rows this way also rebinds the activity's row widget
		 * fields.
		 */
		public int getItemHeight() {
			View listItem;
			int len = adapter.getCount();
			int totalHeight = 0;
			int list_child_item_height = 0;
			for (int i = 0; i < len; i++) {
				listItem = adapter.getView(i, null, ll_projectInfos);
				listItem.measure(0, 0);
				list_child_item_height = listItem.getMeasuredHeight()
						+ ll_projectInfos.getDividerHeight();
				totalHeight += list_child_item_height;
			}
			return totalHeight;
		}
	}
	@Override
	public void handlerRightBtn2() {
		
	}
	@Override
	public void handlerRightBtn() {
		if (isvalid()) {
			if (u.UserStatus == 0) {
				new FristCommitAsy().execute();
			} else {
				new CommitAsy().execute();
			}
		}
	}
	/**
	 * Sends userid, the trimmed fields and any pending code lists to 40.aspx; an exception yields
	 * null. On "2700" it clears the pending lists, copies the form into u, and rebuilds
	 * u.projectInfos from the rows. It then finishes when from is 1, otherwise it opens
	 * MainActivity. Any other code shows the server's message.
	 */
	class CommitAsy extends AsyncTask<Void, Void, Projname> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Projname doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", u.userid);
			map.put("realname", tv_username.getText().toString().trim());
			map.put("telephone", tv_phone.getText().toString().trim());
			map.put("mail", tv_email.getText().toString().trim());
			map.put("city", tv_city.getText().toString().trim());
			if (!StringUtils.isNullOrEmpty(DelNewCodeList)) {
				map.put("DelNewCodeList", DelNewCodeList);
			}
			if (!StringUtils.isNullOrEmpty(AddNewCodeList)) {
				map.put("AddNewCodeList", AddNewCodeList);
			}
			Projname result = null;
			try {
				result = HttpApi.getBeanByPullXml("40.aspx", map, Projname.class);
			} catch (Exception e) {
			}
			return result;
		}
		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.result.equals("2700")) {
					toast("修改成功");
					AddNewCodeList = null;
					DelNewCodeList = null;
					u.city = tv_city.getText().toString().trim();
					u.email = tv_email.getText().toString().trim();
					u.realname = tv_username.getText().toString().trim();
					u.telephone = tv_phone.getText().toString().trim();
					// With no bound rows, u.projectInfos is left as it was. Otherwise the add row
					// is skipped because its name is empty.
					if (mlistitem != null && mlistitem.size() > 1) {
						u.projectInfos.clear();
						for (Map<String, Object> s : mlistitem) {
							ProjectInfo pro = new ProjectInfo();
							pro.projname_ = s.get("tv").toString();
							pro.newcode_ = newcodes.get(s.get("tv").toString());
							if (!StringUtils.isNullOrEmpty(pro.projname_)) {
								u.projectInfos.add(pro);
							}
						}
					}
					for (int i = 0; i < u.projectInfos.size(); i++) {
						UtilsLog.i("msg222",
								"newcode:" + u.projectInfos.get(i).projname_ + u);
					}
					UtilsLog.i("city2", "" + u.city);
					if (from == 1) {
						finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(mContext, MainActivity.class);
						startActivity(intent);
					}
				} else {
					toast(result.message);
				}
			} else {
				// With no reply, the page stays open so the changes can be sent again.
				toast("尚未连接网络，请确认网络连接!", 1000);
			}
		}
	}
	/**
	 * Used while UserStatus is 0. It also sends username and posts to 43.aspx. On "3400" it copies
	 * the form into u like CommitAsy, sets UserStatus to 1 so later submissions use CommitAsy, and
	 * opens MainActivity with switchId 2.
	 */
	class FristCommitAsy extends AsyncTask<Void, Void, Projname> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Projname doInBackground(Void... arg0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", u.userid);
			map.put("username", u.username);
			map.put("realname", tv_username.getText().toString().trim());
			map.put("telephone", tv_phone.getText().toString().trim());
			map.put("mail", tv_email.getText().toString().trim());
			map.put("city", tv_city.getText().toString().trim());
			if (!StringUtils.isNullOrEmpty(DelNewCodeList)) {
				map.put("DelNewCodeList", DelNewCodeList);
			}
			if (!StringUtils.isNullOrEmpty(AddNewCodeList)) {
				map.put("AddNewCodeList", AddNewCodeList);
			}
			Projname result = null;
			try {
				result = HttpApi.getBeanByPullXml("43.aspx", map, Projname.class);
			} catch (Exception e) {
			}
			return result;
		}
		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.result.equals("3400")) {
					toast("提交成功");
					u.city = tv_city.getText().toString().trim();
					u.email = tv_email.getText().toString().trim();
					u.realname = tv_username.getText().toString().trim();
					u.telephone = tv_phone.getText().toString().trim();
					if (mlistitem != null && mlistitem.size() > 1) {
						u.projectInfos.clear();
						for (Map<String, Object> s : mlistitem) {
							ProjectInfo pro = new ProjectInfo();
							pro.projname_ = s.get("tv").toString();
							pro.newcode_ = newcodes.get(s.get("tv").toString());
							if (!StringUtils.isNullOrEmpty(pro.projname_)) {
								u.projectInfos.add(pro);
							}
						}
					}
					for (int i = 0; i < u.projectInfos.size(); i++) {
						UtilsLog.i("msg222",
								"newcode:" + u.projectInfos.get(i).projname_ + u);
					}
					u.UserStatus = 1;
					Intent intent = new Intent();
					intent.putExtra("switchId", 2);
					intent.setClass(mContext, MainActivity.class);
					startActivity(intent);
				} else {
					toast(result.message);
				}
			} else {
				toast("尚未连接网络，请确认网络连接!", 1000);
			}
		}
	}
	/**
	 * Sends the typed code, userid, username and phone to 49.aspx, and dismissing the progress
	 * dialog cancels the task. On "2800" it hides and clears the code UI and commits directly,
	 * without running isvalid again.
	 */
	class IsRightCodeAyc extends AsyncTask<String, Void, Projname> {
		private Dialog mProcessDialog;
		@Override
		protected void onPreExecute() {
			mProcessDialog = Utils.showProcessDialog(mContext, "正在验证码,请稍后...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {// 隐藏

						@Override
						public void onDismiss(DialogInterface dialog) {
							cancel(true);
						}
					});
			super.onPreExecute();
		}
		@Override
		protected Projname doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("valcode", tv_code.getText().toString().trim());
			map.put("userid", u.userid);
			map.put("username", u.username);
			map.put("telephone", tv_phone.getText().toString().trim());
			Projname json = null;
			try {
				json = HttpApi.getBeanByPullXml("49.aspx", map, Projname.class);
			} catch (Exception e) {
			}
			return json;
		}
		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			if (result != null) {
				if (result.result.equals("2800")) {
					ll_code.setVisibility(View.GONE);
					tv_code.setText("");
					code_divider.setVisibility(View.GONE);
					btn_get_code.setVisibility(View.GONE);
					CodeIsRight = true;
					if (u.UserStatus == 0) {
						new FristCommitAsy().execute();
					} else {
						new CommitAsy().execute();
					}
				} else {
					CodeIsRight = false;
					simpleDialog(result.message);
				}
			} else {
				toast("网络连接超时，请稍后再试!", 1000);
			}
		}
	}
	/**
	 * Requests a code for the trimmed phone from 45.aspx. On "2600" it reveals the code input. Any
	 * other reply hides and clears the input and resets GetCode, so isvalid checks the phone
	 * again.
	 */
	class SendCodeAsy extends AsyncTask<Void, Void, Projname> {
		private Dialog mDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = Utils.showProcessDialog(mContext, "正在获取验证码");
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {// 隐藏
						public void onDismiss(DialogInterface dialog) {
							cancel(true);
						}
					});
		}
		@Override
		protected Projname doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", u.username);
			map.put("telephone", tv_phone.getText().toString().trim());
			Projname json = null;
			try {
				json = HttpApi.getBeanByPullXml("45.aspx", map, Projname.class);
			} catch (Exception e) {
			}
			return json;
		}
		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if (result != null) {
				if (result.result.equals("2600")) {
					toast("发送成功");
					ll_code.setVisibility(View.VISIBLE);
					code_divider.setVisibility(View.VISIBLE);
				} else {
					toast(result.message);
					ll_code.setVisibility(View.GONE);
					tv_code.setText("");
					GetCode = false;
					code_divider.setVisibility(View.GONE);
				}
			} else {
				toast("网络连接超时，请稍后再试!", 1000);
			}
		}
	}
	// 提示类-------------------------------------------------------------------------
	private ArrayAdapter tishiAdapter;
	/**
	 * Attached when the city field gains focus. Each non-empty change lists every city containing
	 * the text as a substring; for example, "南" lists 南京, 济南, 海南 and the other names containing
	 * it. No match, or empty text, hides the list.
	 */
	TextWatcher cityListener =new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!s.toString().equals("") && s != null) {
				List<String> cityList = new ArrayList<String>();
				for (String c : city) {
					if (c.contains(s.toString())) {
						cityList.add(c);
					}
				}
				tishiAdapter_city = new ArrayAdapter(mContext,
						R.layout.projecinfo_item_tishi, cityList);
				ll_city_tishi.setVisibility(View.VISIBLE);
				city_divider.setVisibility(View.VISIBLE);
				if (cityList.size() == 0) {//集合为空
					ll_city_tishi.setVisibility(View.GONE);
					city_divider.setVisibility(View.GONE);
				}
				ll_city_tishi.setAdapter(tishiAdapter_city);
				setListViewHeightBasedOnChildren2(ll_city_tishi);
				tishiAdapter_city.notifyDataSetInvalidated();
				tishiAdapter_city.notifyDataSetChanged();

			}
			if (StringUtils.isNullOrEmpty(s.toString())) {
				ll_city_tishi.setVisibility(View.GONE);
				city_divider.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Watches the add row's field. Empty text, or an empty last prompt list, hides the
	 * suggestions. Every non-empty change starts a new PromptAsy, so each keystroke sends one
	 * request.
	 */
	TextWatcher TextListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (StringUtils.isNullOrEmpty(s.toString())) {
				ll_projectInfos_tishi.setVisibility(View.GONE);
			} else if (Promptlist != null && Promptlist.size() == 0) {// 集合为空
				ll_projectInfos_tishi.setVisibility(View.GONE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (StringUtils.isNullOrEmpty(s.toString())) {
				ll_projectInfos_tishi.setVisibility(View.GONE);
			} else if (Promptlist != null && Promptlist.size() == 0) {
				ll_projectInfos_tishi.setVisibility(View.GONE);
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
			if (!s.toString().equals("") && s != null) {
				try {
					new PromptAsy().execute(s.toString());
				} catch (Exception e) {
				}
			}
			if (StringUtils.isNullOrEmpty(s.toString())) {
				ll_projectInfos_tishi.setVisibility(View.GONE);
			} else if (Promptlist != null && Promptlist.size() == 0) {
				ll_projectInfos_tishi.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Queries 36.aspx with the typed text, the current city and userid "0", and parses "house"
	 * items. Replies are used only when they are non-empty and the field still has text.
	 */
	class PromptAsy extends
			AsyncTask<String, Void, ArrayList<OfProjectInfoTishi>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ArrayList<OfProjectInfoTishi> doInBackground(String... sp) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", "0");
			map.put("pname", sp[0]);
			map.put("city", tv_city.getText().toString());
			ArrayList<OfProjectInfoTishi> list = null;
			try {
				list = HttpApi.getListByPullXml("36.aspx", map, "house",
						OfProjectInfoTishi.class);
			} catch (Exception e) {
			}
			return list;
		}
		@Override
		protected void onPostExecute(ArrayList<OfProjectInfoTishi> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0
					&& !StringUtils.isNullOrEmpty(tv_projname.getText().toString())) {
				Promptlist = new ArrayList<String>();
				for (OfProjectInfoTishi s : result) {
					// Within one reply, a duplicate name keeps the first code. Recording name to
					// code here is what lets the name be added later.
					if (!Promptlist.contains(s.projname)) {
						Promptlist.add(s.projname);
						newcodes.put(s.projname, s.newcode);
					}
				}
				tishiAdapter = new ArrayAdapter(mContext,
						R.layout.projecinfo_item_tishi, Promptlist);
				ll_projectInfos_tishi.setVisibility(View.VISIBLE);
				if (Promptlist == null) {
					ll_projectInfos_tishi.setVisibility(View.GONE);
				}
				ll_projectInfos_tishi.setAdapter(tishiAdapter);
				setListViewHeightBasedOnChildren2(ll_projectInfos_tishi);
			} else {
				return;
			}
		}
	}
}
