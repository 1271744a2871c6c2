/*
 * Runs a form for entering a house listing for sale or, when the "from" extra is 2 and a "houseid"
 * extra is given, for editing a listing fetched from the server. Text fields pass through input
 * watchers and then the ordered checks in publish, after which GetHousePubish sends every field
 * plus four comma-joined picture lists. Each of the four picture groups has up to five slots: a
 * tap records the group's flag and slot index, the chosen photo is shrunk and uploaded by
 * UploadTask, and the returned URL goes into that group's map, which the matching set*Photo method
 * redraws. Templates and presale license lists come from the server through AsyncTasks and are
 * reused from db for up to 24 hours for the same user and project. onCreate must set the layout
 * before views are looked up, and look up views before data and listeners are bound.
 */
package com.solvivo.solrinor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solrinor.app.xfb.adapter.TemplateListAdapter;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.HousePubish;
import solrinor.app.xfb.entity.LicenseInfo;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.TemplateInfo;
import solrinor.app.xfb.manager.RemoteImageManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity shared by three entry modes held in type: 0 (plain content view; on success it notifies
 * the parent MainActivity), 1 (header layout; it finishes on success) and 2 (header layout, edit
 * mode). It also serves as the right-button listener for MainActivity, where that button publishes
 * the form.
 */
public class CSInputActivity extends BaseActivity implements MainActivity.OnClickRightBtnListener {
	private Button btn_choosetemplate, btn_publish, btn_pull_loudong, btn_pull_license, btn_pull_direction, btn_pull_sale;
	private EditText et_loudong_name, et_danyuan, et_nolicense, et_floor, et_allfloor, et_fanghao, et_room, et_hall,
			et_toilet, et_kitchen, et_price, et_buildarea, et_usearea, et_discribe;
	private RemoteImageView iv_huxing1, iv_huxing2, iv_huxing3, iv_huxing4, iv_huxing5, iv_shijing1, iv_shijing2,
			iv_shijing3, iv_shijing4, iv_shijing5, iv_yangban1, iv_yangban2, iv_yangban3, iv_yangban4, iv_yangban5;
	private RemoteImageView iv_zhoubian1, iv_zhoubian2, iv_zhoubian3, iv_zhoubian4, iv_zhoubian5;
	private ImageView iv_hx_delete1, iv_hx_delete2, iv_hx_delete3, iv_hx_delete4, iv_hx_delete5, iv_sj_delete1,
			iv_sj_delete2, iv_sj_delete3, iv_sj_delete4, iv_sj_delete5, iv_zb_delete1, iv_zb_delete2, iv_zb_delete3,
			iv_zb_delete4, iv_zb_delete5, iv_yb_delete1, iv_yb_delete2, iv_yb_delete3, iv_yb_delete4, iv_yb_delete5;
	private TextView tv_direction, tv_loudong_type, tv_loupan_name, tv_loupan_name2, tv_license;
	private TextView tv_loudong_noname, tv_nofloor, tv_nofanghao, tv_nohuxing, tv_noprice, tv_nobuildarea, tv_nousearea,
			tv_sale;
	private RelativeLayout rl_huxing1, rl_huxing2, rl_huxing3, rl_huxing4, rl_huxing5;
	private RelativeLayout rl_shijing1, rl_shijing2, rl_shijing3, rl_shijing4, rl_shijing5;
	private RelativeLayout rl_zhoubian1, rl_zhoubian2, rl_zhoubian3, rl_zhoubian4, rl_zhoubian5;
	private RelativeLayout rl_yangban1, rl_yangban2, rl_yangban3, rl_yangban4, rl_yangban5;
	private RelativeLayout rl_direction, rl_loudong_type, rl_license, rl_sale, ll_top;
	private LinearLayout ll_top2;
	/**
	 * Choice lists for the orientation, building-type and sale-state dialogs, loaded from
	 * string-array resources in initDatas; showDialog preselects the entry that equals the current
	 * text.
	 */
	private String[] item_direction, item_loudong_type, item_sale_state;
	private CheckBox cb_choosetemplate;
	private DisplayMetrics metrics;
	private String loudong_name, loudong_type, floor, allfloor, fanghao, room, hall, toilet, kitchen,
			usearea, buildarea, price, houseid;
	/**
	 * Price parsed in publish; it must be at least 1000 before area checks run, and GetHousePubish
	 * then sends the trimmed text in price, not this number.
	 */
	double price_s;
	/**
	 * Parsed building and usable areas, compared in publish so that the usable area never exceeds
	 * the building area.
	 */
	private Double uarea, barea;
	/**
	 * Target JPEG for the current camera shot; checkSDCard points it at a new timestamped file
	 * each time choosePhoto runs, and the camera branch of onActivityResult compresses the result
	 * back into this same file.
	 */
	private File tempFile;
	private ListView lv;
	private PopupWindow mPopView;
	private View pop_me;
	private TemplateListAdapter adapter;
	private DB db;
	private ArrayList<TemplateInfo> templateList;
	private ArrayList<String> licensenameList;
	private ArrayList<LicenseInfo> licenseList;
	/**
	 * Sent as the is_template parameter; the template checkbox switches it between "Y" and "N",
	 * and it starts as "N".
	 */
	private String is_template = "N";
	/**
	 * Entry mode from the "from" extra (0 by default); it selects the layout, the server message
	 * (edithouse for 2, addhouse otherwise), the maps uploads go into, and what happens after a
	 * successful publish.
	 */
	private int type;
	/**
	 * Static, so the values from the most recent initDatas are shared by every instance of this
	 * activity.
	 */
	public static int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type and houseid are read first because setTitle picks the layout from type, and edit
		// mode later passes houseid to GetDetailAsy.
		type = getIntent().getIntExtra("from", 0);
		houseid = getIntent().getStringExtra("houseid");
		// setTitle installs the layout, so it must run before initViews; findViewById would find
		// nothing earlier.
		setTitle();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initDatas uses views bound here (tv_loupan_name, ll_top) and, in edit mode, starts the
		// detail download, so views have to exist first.
		initViews();
		initDatas();
		registerListener();
	}

	/**
	 * Hides any validation hints each time the screen comes back to the front, so stale errors
	 * from an earlier publish attempt are not shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		hintView();
	}

	/**
	 * Modes 1 and 2 use the header layout with a back button and a right-hand publish button; mode
	 * 0 sets the bare layout without a header. Any other type sets no layout at all.
	 */
	private void setTitle() {
		if (type == 2) {
			setView(R.layout.cs_input, LAYOUT_TYPE_HEADER);
			setTitle("返回", "编辑房源", "发布");
			Analytics.showPageView("新房帮app-2.6.1-编辑页-编辑房源页");
		} else if (type == 1) {
			setView(R.layout.cs_input, LAYOUT_TYPE_HEADER);
			setTitle("返回", "录入出售房源", "发布");
			Analytics.showPageView("新房帮app-2.6.1-发布页-录入出售房源页");
		} else if (type == 0) {
			setContentView(R.layout.cs_input);
			Analytics.showPageView("新房帮app-2.6.1-发布页-录入出售房源页");
		}
	}

	/**
	 * Gathers the shared helpers and sizes, then in edit mode swaps the top banner and starts
	 * GetDetailAsy, whose result fills the form through setCSHouse.
	 */
	private void initDatas() {
		db = mApp.getDb();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		manager = new RemoteImageManager(mContext);
		metrics = this.getResources().getDisplayMetrics();
		density = metrics.density;
		// Image size requested from the server for thumbnails, in pixels: 200 by 180
		// density-independent units, e.g. 400 by 360 at a density of 2.0.
		imgWidth = (int) (200 * density);
		imgHeight = (int) (180 * density);
		// The "add" placeholder drawable; set*Photo draws its bitmap into the first empty slot of
		// each picture group.
		Drawable bd = getResources().getDrawable(R.drawable.houseinput_add);
		initbitmap = (BitmapDrawable) bd;
		item_direction = getResources().getStringArray(R.array.houseinput_direction_value);
		item_sale_state = getResources().getStringArray(R.array.houseinput_sale_state);
		item_loudong_type = getResources().getStringArray(R.array.houseinput_loudong_type);
		tv_loupan_name.setText("您当前编辑的楼盘：" + mApp.getUserInfo().projname);
		// Edit mode hides the normal banner (ll_top) and shows ll_top2, which setCSHouse fills
		// with the current project name.
		if (type == 2) {
			ll_top.setVisibility(View.GONE);
			ll_top2.setVisibility(View.VISIBLE);
			new GetDetailAsy().execute((Void) null);
		}
	}

	/**
	 * Every clickable view shares the one onClicker listener, which dispatches on the view id, so
	 * a new clickable view needs both a registration here and a case there.
	 */
	private void registerListener() {
		btn_publish.setOnClickListener(onClicker);
		btn_choosetemplate.setOnClickListener(onClicker);
		rl_loudong_type.setOnClickListener(onClicker);
		rl_license.setOnClickListener(onClicker);
		rl_direction.setOnClickListener(onClicker);
		rl_sale.setOnClickListener(onClicker);
		rl_huxing1.setOnClickListener(onClicker);
		rl_huxing2.setOnClickListener(onClicker);
		rl_huxing3.setOnClickListener(onClicker);
		rl_huxing4.setOnClickListener(onClicker);
		rl_huxing5.setOnClickListener(onClicker);
		iv_hx_delete1.setOnClickListener(onClicker);
		iv_hx_delete2.setOnClickListener(onClicker);
		iv_hx_delete3.setOnClickListener(onClicker);
		iv_hx_delete4.setOnClickListener(onClicker);
		iv_hx_delete5.setOnClickListener(onClicker);
		rl_shijing1.setOnClickListener(onClicker);
		rl_shijing2.setOnClickListener(onClicker);
		rl_shijing3.setOnClickListener(onClicker);
		rl_shijing4.setOnClickListener(onClicker);
		rl_shijing5.setOnClickListener(onClicker);
		iv_sj_delete1.setOnClickListener(onClicker);
		iv_sj_delete2.setOnClickListener(onClicker);
		iv_sj_delete3.setOnClickListener(onClicker);
		iv_sj_delete4.setOnClickListener(onClicker);
		iv_sj_delete5.setOnClickListener(onClicker);
		rl_zhoubian1.setOnClickListener(onClicker);
		rl_zhoubian2.setOnClickListener(onClicker);
		rl_zhoubian3.setOnClickListener(onClicker);
		rl_zhoubian4.setOnClickListener(onClicker);
		rl_zhoubian5.setOnClickListener(onClicker);
		iv_zb_delete1.setOnClickListener(onClicker);
		iv_zb_delete2.setOnClickListener(onClicker);
		iv_zb_delete3.setOnClickListener(onClicker);
		iv_zb_delete4.setOnClickListener(onClicker);
		iv_zb_delete5.setOnClickListener(onClicker);
		rl_yangban1.setOnClickListener(onClicker);
		rl_yangban2.setOnClickListener(onClicker);
		rl_yangban3.setOnClickListener(onClicker);
		rl_yangban4.setOnClickListener(onClicker);
		rl_yangban5.setOnClickListener(onClicker);
		iv_yb_delete1.setOnClickListener(onClicker);
		iv_yb_delete2.setOnClickListener(onClicker);
		iv_yb_delete3.setOnClickListener(onClicker);
		iv_yb_delete4.setOnClickListener(onClicker);
		iv_yb_delete5.setOnClickListener(onClicker);
		cb_choosetemplate.setOnClickListener(onClicker);
		btn_pull_loudong.setOnClickListener(onClicker);
		btn_pull_license.setOnClickListener(onClicker);
		btn_pull_direction.setOnClickListener(onClicker);
		btn_pull_sale.setOnClickListener(onClicker);
		// Only price and the two areas get the decimal watcher; the other fields are not limited
		// by this code.
		textChangedListener(et_price);
		textChangedListener(et_buildarea);
		textChangedListener(et_usearea);
		// Sets the keyboard "next" order so focus moves floor → total floors → room number, and
		// rooms → halls → toilets → kitchens.
		et_floor.setNextFocusDownId(R.id.et_allfloor);
		et_allfloor.setNextFocusDownId(R.id.et_fanghao);
		et_room.setNextFocusDownId(R.id.et_hall);
		et_hall.setNextFocusDownId(R.id.et_toilet);
		et_toilet.setNextFocusDownId(R.id.et_kitchen);

		// Picking a template closes the popup (it is showing at this point, so showPop dismisses
		// it), fills the form from the chosen entry and clears any validation hints.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				showPop();
				// info is shared with setCSHouse and the set*Photo methods; replacing it here
				// makes the form read from the template instead of a fetched listing.
				info = templateList.get(position);
				// With ishouseNum set to 1, setCSHouse leaves the room-number field alone, so a
				// template fills everything except the unit's own number.
				ishouseNum = 1;
				setCSHouse();
				hintView();
			}
		});
	}

	/**
	 * Uses cached templates when the first cached row belongs to the current user, is under 24
	 * hours old and matches the current project; any other case, including an empty or null list,
	 * downloads afresh through GetTemplateAsy.
	 */
	private void showTemplate() {
		templateList = db.queryAll(TemplateInfo.class);
		if (templateList != null && templateList.size() > 0) {
			// Only the first row's stamp is checked; GetTemplateAsy stamps every row with the same
			// time, user and project when it stores a download.
			long firstinserttime = Long.valueOf(templateList.get(0).insert_time);
			String username = templateList.get(0).username;
			String projname = templateList.get(0).projname;
			if (!username.equals(mApp.getUserInfo().username)) {
				new GetTemplateAsy().execute((Void) null);
			} else if (System.currentTimeMillis() - firstinserttime > 24 * 60 * 60 * 1000) {
				new GetTemplateAsy().execute((Void) null);
			} else if (!projname.equals(mApp.getUserInfo().projname)) {
				new GetTemplateAsy().execute((Void) null);
			} else {
				adapter.update(templateList);
				showPop();
			}
		} else {
			new GetTemplateAsy().execute((Void) null);
		}
	}

	/**
	 * Same caching rule as showTemplate, but the project is compared before the age and only when
	 * the cached project is non-empty. A fresh cache opens the license picker directly; otherwise
	 * GetLicenseAsy downloads the list and opens the picker itself.
	 */
	private void showLicense() {
		licensenameList = db.queryStrings("LicenseInfo", "content");
		licenseList = db.queryAll(LicenseInfo.class);
		if (licenseList != null && licenseList.size() > 0) {
			long firstinserttime = Long.valueOf(licenseList.get(0).insert_time);
			String username = licenseList.get(0).username;
			String projname = licenseList.get(0).projname;
			if (!username.equals(mApp.getUserInfo().username)) {
				new GetLicenseAsy().execute((Void) null);
			} else if (!StringUtils.isNullOrEmpty(projname) && !projname.equals(mApp.getUserInfo().projname)) {
				new GetLicenseAsy().execute((Void) null);
			} else if (System.currentTimeMillis() - firstinserttime > 24 * 60 * 60 * 1000) {
				new GetLicenseAsy().execute((Void) null);
			} else if ("自己填写".equals(licensenameList.get(0)) && licensenameList.size() == 1) {
				showDialog("请选择预售许可证", licensenameList.toArray(new String[licensenameList.size()]), tv_license);
			} else {
				// Appends the manual-entry choice to the cached names so it is always the last
				// item in the picker.
				licensenameList.add("自己填写");
				showDialog("请选择预售许可证", licensenameList.toArray(new String[licensenameList.size()]), tv_license);
			}
		} else {
			new GetLicenseAsy().execute((Void) null);
		}
	}

	/**
	 * Attaches a watcher that runs decimal on every change of the given field; only onTextChanged
	 * does work.
	 */
	private void textChangedListener(final EditText et) {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				decimal(s, et);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Toggles the template popup: with none it creates one that closes on an outside touch and
	 * drops it below the template button; when it is showing it dismisses it and drops the
	 * reference.
	 */
	private void showPop() {
		if (mPopView == null) {
			mPopView = new PopupWindow(pop_me, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopView.setOutsideTouchable(true);
			mPopView.showAsDropDown(btn_choosetemplate, 0, 0);
			mPopView.update();
		} else if (mPopView.isShowing()) {
			mPopView.dismiss();
			mPopView = null;
		} else {
			mPopView = null;
			mPopView = new PopupWindow(pop_me, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopView.setOutsideTouchable(false);
			mPopView.showAsDropDown(btn_choosetemplate, 0, 0);
			mPopView.update();
		}
	}

	/**
	 * Puts every field back to the defaults that isInputMessage compares against and empties the
	 * four picture maps, redrawing each group as a single placeholder. GetHousePubish calls it
	 * after a successful new listing.
	 */
	public void setMessageEmpty() {
		et_loudong_name.setText("");
		tv_loudong_type.setText("号楼");
		et_danyuan.setText("");
		et_floor.setText("");
		et_allfloor.setText("");
		et_fanghao.setText("");
		et_room.setText("");
		et_hall.setText("");
		et_toilet.setText("");
		et_kitchen.setText("");
		et_price.setText("");
		et_buildarea.setText("");
		et_usearea.setText("");
		tv_license.setText("请选择预售证（选填）");
		tv_direction.setText("东");
		tv_sale.setText("在售");
		et_discribe.setText("");
		hx_picsUrls.clear();
		sj_picsUrls.clear();
		zb_picsUrls.clear();
		yb_picsUrls.clear();
		sethxPhoto();
		setsjPhoto();
		setzbPhoto();
		setybPhoto();
	}

	/**
	 * Reports whether anything differs from the defaults set by setMessageEmpty: any non-empty
	 * text field, a building type other than "号楼", a chosen license, a sale state other than "在售",
	 * or any stored picture. Back navigation uses it to decide whether to ask before leaving.
	 */
	public Boolean isInputMessage() {
		if (!StringUtils.isNullOrEmpty(et_loudong_name.getText().toString())) {
			return true;
		} else if (!"号楼".equals(tv_loudong_type.getText().toString())) {
			return true;
		} else if (!StringUtils.isNullOrEmpty(et_danyuan.getText().toString())) {
			return true;
		} else if (!"请选择预售证（选填）".equals(tv_license.getText().toString())) {
			return true;
		} else if (!StringUtils.isNullOrEmpty(et_floor.getText().toString())) {
			return true;
		} else if (!StringUtils.isNullOrEmpty(et_allfloor.getText().toString())) {
			return true;
		} else if (!StringUtils.isNullOrEmpty(et_fanghao.getText().toString())) {
			return true;
		} else if (!StringUtils.isNullOrEmpty(et_room.getText().toString().trim())) {
			return true;
		} else if (!StringUtils.isNullOrEmpty(et_hall.getText().toString())) {
			return true;
		} else if (!StringUtils.isNullOrEmpty(et_kitchen.getText().toString().trim())) {
			return true;
		} else if (!StringUtils.isNullOrEmpty(et_toilet.getText().toString())) {
			return true;
		} else if (!StringUtils.isNullOrEmpty(et_price.getText().toString())) {
			return true;
		} else if (!"在售".equals(tv_sale.getText().toString())) {
			return true;
		} else if (!StringUtils.isNullOrEmpty(et_buildarea.getText().toString())) {
			return true;
		} else if (!StringUtils.isNullOrEmpty(et_usearea.getText().toString())) {
			return true;
		} else if (!StringUtils.isNullOrEmpty(et_discribe.getText().toString())) {
			return true;
		} else if (hx_picsUrls.size() > 0) {
			return true;
		} else if (sj_picsUrls.size() > 0) {
			return true;
		} else if (zb_picsUrls.size() > 0) {
			return true;
		} else if (yb_picsUrls.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Hides all seven validation hint views; their texts, which publish may have replaced, are not
	 * reset here.
	 */
	private void hintView() {
		tv_loudong_noname.setVisibility(View.GONE);
		tv_nofloor.setVisibility(View.GONE);
		tv_nofanghao.setVisibility(View.GONE);
		tv_nohuxing.setVisibility(View.GONE);
		tv_noprice.setVisibility(View.GONE);
		tv_nobuildarea.setVisibility(View.GONE);
		tv_nousearea.setVisibility(View.GONE);
	}

	/**
	 * Validates the fields in on-screen order and stops at the first failure, showing that field's
	 * hint and focusing it; only when all checks pass does it start GetHousePubish. The trimmed
	 * values are kept in fields because GetHousePubish reads them from its background thread.
	 */
	private void publish() {
		loudong_name = et_loudong_name.getText().toString().trim();
		floor = et_floor.getText().toString().trim();
		allfloor = et_allfloor.getText().toString().trim();
		fanghao = et_fanghao.getText().toString().trim();
		room = et_room.getText().toString().trim();
		hall = et_hall.getText().toString().trim();
		toilet = et_toilet.getText().toString().trim();
		kitchen = et_kitchen.getText().toString().trim();
		price = et_price.getText().toString().trim();
		buildarea = et_buildarea.getText().toString().trim();
		usearea = et_usearea.getText().toString().trim();

		// Each nested else hides the previous hint before the next check, so at most one hint from
		// this chain is left visible.
		if (StringUtils.isNullOrEmpty(loudong_name)) {
			tv_loudong_noname.setVisibility(View.VISIBLE);
			et_loudong_name.requestFocus();
		} else {
			tv_loudong_noname.setVisibility(View.GONE);
			if (StringUtils.isNullOrEmpty(floor)) {
				tv_nofloor.setVisibility(View.VISIBLE);
				et_floor.requestFocus();
			} else {
				tv_nofloor.setVisibility(View.GONE);
				if (StringUtils.isNullOrEmpty(allfloor)) {
					tv_nofloor.setVisibility(View.VISIBLE);
					tv_nofloor.setText("总楼层不能为空");
					et_allfloor.requestFocus();
				} else {
					tv_nofloor.setVisibility(View.GONE);
					// Both floor values are parsed only after the empty checks, so an empty string
					// never reaches Integer.valueOf here.
					int whichfloor = Integer.valueOf(floor);
					int totalfloor = Integer.valueOf(allfloor);
					// Floor 0 is rejected, but a higher floor than the total is caught only by the
					// next check: floor 12 with total 10 fails there, floor 10 with total 10
					// passes.
					if (whichfloor == 0) {
						tv_nofloor.setVisibility(View.VISIBLE);
						tv_nofloor.setText("楼层不能为0");
						et_floor.requestFocus();
					} else {
						tv_nofloor.setVisibility(View.GONE);
						// The cursor is moved to the end of the floor text so the user can correct
						// the number straight away.
						if (totalfloor < whichfloor) {
							tv_nofloor.setVisibility(View.VISIBLE);
							tv_nofloor.setText("楼层不能大于总楼层");
							et_floor.requestFocus();
							et_floor.setSelection(et_floor.getText().toString().length());
						} else {
							tv_nofloor.setVisibility(View.GONE);
							if (StringUtils.isNullOrEmpty(fanghao)) {
								tv_nofanghao.setVisibility(View.VISIBLE);
								et_fanghao.requestFocus();
							} else {
								tv_nofanghao.setVisibility(View.GONE);
								if (StringUtils.isNullOrEmpty(room)) {
									tv_nohuxing.setVisibility(View.VISIBLE);
									et_room.requestFocus();
								} else {
									tv_nohuxing.setVisibility(View.GONE);
									if (StringUtils.isNullOrEmpty(hall)) {
										tv_nohuxing.setVisibility(View.VISIBLE);
										et_hall.requestFocus();
									} else {
										tv_nohuxing.setVisibility(View.GONE);
										if (StringUtils.isNullOrEmpty(toilet)) {
											tv_nohuxing.setVisibility(View.VISIBLE);
											et_toilet.requestFocus();
										} else {
											tv_nohuxing.setVisibility(View.GONE);
											if (StringUtils.isNullOrEmpty(kitchen)) {
												tv_nohuxing.setVisibility(View.VISIBLE);
												et_kitchen.requestFocus();
											} else {
												tv_nohuxing.setVisibility(View.GONE);
												// Room count must not be the literal "0"; halls,
												// toilets and kitchens may be 0.
												if ("0".equals(room)) {
													tv_nohuxing.setVisibility(View.VISIBLE);
													et_room.requestFocus();
													tv_nohuxing.setText("室不能为0");
												} else {
													tv_nohuxing.setVisibility(View.GONE);
													if (StringUtils.isNullOrEmpty(price)) {
														tv_noprice.setVisibility(View.VISIBLE);
														et_price.requestFocus();
													} else {
														// A price of just "." cannot be parsed, so it
														// becomes "0" and then fails the 1000 minimum below.
														if (".".equals(price)) {
															price = "0";
														} else {
															tv_noprice.setVisibility(View.GONE);
														}
														// Example: "999.5" gives 999.5 and shows the
														// minimum-price hint; "1000" passes on to the
														// building-area checks.
														price_s = Double.valueOf(price);
														if (price_s < 1000) {
															tv_noprice.setVisibility(View.VISIBLE);
															tv_noprice.setText("单价不能小于1000");
															et_price.requestFocus();
														} else if (StringUtils.isNullOrEmpty(buildarea)) {
															tv_nobuildarea.setVisibility(View.VISIBLE);
															et_buildarea.requestFocus();
														} else if ("0".equals(buildarea) || ".".equals(buildarea)) {
															tv_nobuildarea.setVisibility(View.VISIBLE);
															tv_nobuildarea.setText("建筑面积不能为0");
															et_buildarea.requestFocus();
														} else {
															tv_nobuildarea.setVisibility(View.GONE);
															if (StringUtils.isNullOrEmpty(usearea)) {
																tv_nousearea.setVisibility(View.VISIBLE);
																et_usearea.requestFocus();
															} else if ("0".equals(usearea) || ".".equals(usearea)) {
																tv_nousearea.setVisibility(View.VISIBLE);
																tv_nousearea.setText("使用面积不能为0");
																et_usearea.requestFocus();
															} else {
																tv_nousearea.setVisibility(View.GONE);
																// Comparison example: building area "89.5" with
																// usable area "90" parses to 89.5 < 90, shows the
																// hint and returns before any request is sent.
																if (!".".equals(buildarea) && !".".equals(usearea)) {
																	barea = Double.valueOf(buildarea);
																	uarea = Double.valueOf(usearea);
																	if (barea < uarea) {
																		tv_nousearea.setVisibility(View.VISIBLE);
																		tv_nousearea.setText("使用面积不能大于建筑面积");
																		et_usearea.requestFocus();
																		return;
																	} else {
																		tv_nousearea.setVisibility(View.GONE);
																	}
																}
																// All checks passed; the request runs off the main
																// thread and reads the fields set above.
																GetHousePubish gt = new GetHousePubish();
																gt.execute((Void) null);
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Keeps numeric input within limits by rewriting the field. With a dot it keeps at most two
	 * decimals; without one it strips a leading zero and caps the length at 9 digits for price and
	 * 6 for the areas. Each setText fires onTextChanged again, so the rewrite repeats until the
	 * text is stable, e.g. "0012" → "012" → "12".
	 */
	private void decimal(CharSequence s, EditText v) {
		String str = s.toString();
		// A lone "." is skipped by the length test, so a user can start a decimal by typing the
		// dot.
		if (!StringUtils.isNullOrEmpty(str) && str.contains(".") && str.length() > 1) {
			String[] strs = str.split("\\.");
			int length = strs[0].length();
			// str becomes the part after the first dot: "12.345" has integer part "12" (length 2),
			// so str is "345", whose 3 digits exceed the limit.
			str = str.substring(length + 1);
			// keep at most two decimal places
			if (!"".equals(str) && str.length() > 2) {
				String text;
				if (StringUtils.isNullOrEmpty(strs[0])) {
					text = "0." + strs[1].substring(0, 2);
				} else {
					text = strs[0] + "." + strs[1].substring(0, 2);
				}
				v.setText(text);
				v.setSelection(text.length());
			}
		} else if (!StringUtils.isNullOrEmpty(str) && !str.contains(".")) {
			// Price: "0123" (length 4, under 10) loses its leading zero to become "123";
			// "1234567890" (10 digits) is cut to "123456789".
			if (v == et_price) {
				if (str.length() > 1 && '0' == str.charAt(0) && str.length() < 10) {
					str = str.substring(1, str.length());
					v.setText(str);
					v.setSelection(str.length());
				} else if (str.length() > 9) {
					v.setText(str.substring(0, 9));
					v.setSelection(str.substring(0, 9).length());
				}
			} else {
				// Areas: "0123" becomes "123"; "1234567" (7 digits) is cut to "123456". A 7-digit
				// value with a leading zero matches the first branch and loses only the zero.
				if (str.length() > 1 && '0' == str.charAt(0) && str.length() < 8) {
					str = str.substring(1, str.length());
					v.setText(str);
					v.setSelection(str.length());
				} else if (str.length() > 6) {
					v.setText(str.substring(0, 6));
					v.setSelection(str.substring(0, 6).length());
				}
			}
		}
	}

	/**
	 * Offers camera or gallery. The group flag and slot index must already be set by onClicker,
	 * because onActivityResult and UploadTask read them to decide where the uploaded URL goes.
	 */
	private void choosePhoto() {
		// Called first so each pick gets a fresh timestamped file; when no card is reported,
		// tempFile keeps its earlier value, which may be null.
		checkSDCard();
		String[] items = { "拍照", "相册" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("请选择").setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Both choices are refused while tempFile is null, even the gallery
							// path, which does not write to tempFile.
							if (tempFile == null) {
								Utils.toast(mContext, "sd卡不可用");
								break;
							}
							// Request code 101 marks a camera shot written to tempFile; 102 below
							// marks a gallery pick whose data holds the content URI.
							startActivityForResult(IntentUtils.createShotIntent(tempFile), 101);
							break;
						case 1:
							if (tempFile == null) {
								Utils.toast(mContext, "sd卡不可用");
								break;
							}
							startActivityForResult(IntentUtils.createAlbumIntent(), 102);
							break;
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Turns a camera shot or gallery pick into a JPEG of limited size, then starts UploadTask on
	 * the resulting file. Decode state (options, size, error) lives in fields, so retries within
	 * one call keep their sample size.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reset before the switch so that a cancelled or failed pick leaves it empty and nothing
		// is uploaded below.
		filePath = "";
		switch (requestCode) {
		case 101:
			if (resultCode == RESULT_OK) {
				bitmap = null;
				if (tempFile.length() > 0) {
					// Files over 1 MiB (1,048,576 bytes) are sampled down by the rounded-up size
					// in MiB: a 2.5 MiB shot gives inSampleSize 3. Smaller files use the current
					// size, which a previous success leaves at 1.
					if (tempFile.length() > 1 * 1024 * 1024) {
						size = (int) Math.ceil(1f * tempFile.length() / (1.0f * 1024 * 1024));
					}
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					// Retries until decoding succeeds: each OutOfMemoryError raises inSampleSize
					// by one, so the bitmap shrinks on every attempt.
					do {
						try {
							options.inSampleSize = size;
							filePath = tempFile.getAbsolutePath();
							// AlbumAndComera.rotate90 is called on the file before each decode
							// attempt, including retries.
							AlbumAndComera.rotate90(filePath);
							bitmap = BitmapFactory.decodeFile(filePath, options);
							// The decoded bitmap is re-encoded as JPEG at quality 80 over the same
							// file, so the file UploadTask sends is the sampled copy.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(tempFile));
							bitmap.recycle();
							error = null;
							// Clearing error ends the loop, and size goes back to 1 so the next
							// picture starts from full resolution.
							size = 1;
						} catch (OutOfMemoryError e) {
							error = e;
							// Raising the sample size makes the next decode use a quarter or less
							// of the memory, e.g. from 2 (half width) to 3 (a third of the width).
							size++;
						} catch (IOException e) {
							e.printStackTrace();
						}
					} while (error != null);
				}
			}
			break;
		case 102:
			if (data != null) {
				Uri uri = data.getData();
				// The URI text is checked before any copying; a rejected URI returns at once, so
				// filePath stays empty and nothing is uploaded.
				if (!isImage(uri.toString())) {
					Utils.toast(mContext, "图片格式不正确!");
					return;
				}
				bitmap = null;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				do {
					try {
						ContentResolver contentResolver = mContext.getContentResolver();
						// The picked image is copied to a local file first, so decoding and
						// re-encoding work on that copy. The copy is made again on each retry.
						filePath = AlbumAndComera.convertStream2File(contentResolver.openInputStream(uri));
						// The size is computed only while error is null, i.e. on the first
						// attempt; on retries after an OutOfMemoryError it keeps the incremented
						// value instead of being reset to the file-size estimate.
						if (error == null && new File(filePath).length() > 1 * 1024 * 1024) {
							size = (int) Math.ceil(1f * new File(filePath).length() / (1.0f * 1024 * 1024));
						}
						options.inSampleSize = size;
						AlbumAndComera.rotate90(filePath);
						bitmap = BitmapFactory.decodeFile(filePath, options);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(filePath));
						bitmap.recycle();
						error = null;
						size = 1;
					} catch (OutOfMemoryError e) {
						error = e;
						size++;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} while (error != null);
			} else {
				return;
			}
			break;
		}
		// filePath is cleared for each result, so only a picture prepared by this result is
		// uploaded.
		if (!StringUtils.isNullOrEmpty(filePath)) {
			new UploadTask().execute(filePath);
		}
	}

	/**
	 * Asks for confirmation and, on "确定", removes the picture at the recorded slot of whichever
	 * group's flag is set, repacks that map, clears the group's edit-mode map and redraws it.
	 */
	private void deletePhoto() {
		String message = "您确定要删除已上传的图片？";
		SolvivoDialog dialog = new SolvivoDialog.Builder(mContext).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The flag is still set while the set*Photo method runs, so in edit mode
						// it does not reload the server's picture list over the repacked map; the
						// flag is cleared afterwards.
						if (hx_flag) {
							hx_picsUrls = deletePicUrls(hx_photoNum + 1, hx_picsUrls);
							edit_hx_picsUrls.clear();
							sethxPhoto();
							hx_flag = false;
						} else if (sj_flag) {
							sj_picsUrls = deletePicUrls(sj_photoNum + 1, sj_picsUrls);
							edit_sj_picsUrls.clear();
							setsjPhoto();
							sj_flag = false;
						} else if (zb_flag) {
							zb_picsUrls = deletePicUrls(zb_photoNum + 1, zb_picsUrls);
							edit_zb_picsUrls.clear();
							setzbPhoto();
							zb_flag = false;
						} else if (yb_flag) {
							yb_picsUrls = deletePicUrls(yb_photoNum + 1, yb_picsUrls);
							edit_yb_picsUrls.clear();
							setybPhoto();
							yb_flag = false;
						}
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Removes the picture at the 1-based position and returns a new map keyed 0..n-1. Example:
	 * {0:a, 1:b, 2:c} with position 2 drops key 1, leaving {0:a, 2:c}; the loop collects a and c,
	 * giving {0:a, 1:c}. Contiguous keys matter because set*Photo, picSize* and GetHousePubish
	 * read keys 0..size-1.
	 */
	private Map<Integer, String> deletePicUrls(int position, Map<Integer, String> picsUrls) {
		ArrayList<String> urlList = new ArrayList<String>();
		// Nothing is removed when the position lies beyond the map's size; the map is still
		// rebuilt below.
		if (picsUrls.size() >= position) {
			picsUrls.remove(position - 1);
		}
		// The bound uses the size after removal, inclusive, so it reaches the highest old key:
		// deleting slot 1 from {0:a, 1:b} gives {1:b}, and i runs 0..1, skipping 0 and collecting
		// b.
		for (int i = 0; i <= picsUrls.size(); i++) {
			if (i != (position - 1)) {
				urlList.add(picsUrls.get(i));
			}
		}
		// A new HashMap is returned, so callers must store the result back in the group's field,
		// as deletePhoto does.
		Map<Integer, String> newPicsUrls = new HashMap<Integer, String>();
		for (int j = 0; j < urlList.size(); j++) {
			newPicsUrls.put(j, urlList.get(j));
		}
		return newPicsUrls;
	}

	/**
	 * Accepts a gallery URI if it is null, contains "images", or ends in ".jpg" or ".png";
	 * anything else makes onActivityResult show a format error.
	 */
	private boolean isImage(String url) {
		if (url == null || (url.indexOf("images") >= 0 || url.endsWith(".jpg") || url.endsWith(".png"))) {// androidm媒体库指向该图片
			return true;
		}
		return false;
	}

	/**
	 * Points tempFile at <external storage>/.solvivo/temp_file/<millis>.jpg and creates the
	 * folders. Without a card, tempFile keeps its previous value.
	 */
	private File checkSDCard() {
		if (Utils.checkSDCardPresent()) {
			File dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + ".solvivo"
					+ File.separator + TEMP_FILE_DIR);
			tempFile = new File(dirFile, System.currentTimeMillis() + ".jpg");
			if (!tempFile.getParentFile().exists()) {
				tempFile.getParentFile().mkdirs();
			}
		}
		return tempFile;
	}

	/**
	 * Hides the keyboard, then opens the single-choice dialog with the item matching the view's
	 * current text preselected (none when no item matches).
	 */
	private void showDialog(String title, String[] arr, TextView tv) {
		Utils.hideSoftKeyBoard(this);
		String s = tv.getText().toString();
		// Example: with items ["东", "南", "西", "北"] and current text "南", position is 1.
		int position = getItemPosition(arr, s);
		showDialog(title, arr, tv, position);
	}

	/**
	 * Writes the picked item into the target view and closes the dialog; picking the license
	 * manual-entry item "自己填写" also shows the free-text license field, and picking any other
	 * license hides it.
	 */
	private void showDialog(String title, final String[] arr, final TextView tv, int which) {
		new AlertDialog.Builder(mContext).setTitle(title)
				.setSingleChoiceItems(arr, which, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped item in arr, so it is checked to be
						// non-negative before indexing.
						if (which > -1) {
							tv.setText(arr[which]);
							// Only the license view controls et_nolicense; GetHousePubish sends
							// that field's text in place of the license when "自己填写" is chosen.
							if (tv == tv_license) {
								if ("自己填写".equals(tv_license.getText().toString().trim())) {
									et_nolicense.setVisibility(View.VISIBLE);
								} else {
									et_nolicense.setVisibility(View.GONE);
								}
							}
						}
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Returns the index of the first element equal to s, or -1 when arr or s is null or nothing
	 * matches; -1 makes the dialog open with no item checked.
	 */
	public static int getItemPosition(String[] arr, String s) {
		int position = -1;
		if (arr != null && s != null) {
			for (int i = 0; i < arr.length; i++) {
				if (s.equals(arr[i])) {
					position = i;
					break;
				}
			}
			return position;
		}
		return position;
	}

	/**
	 * Uploads one prepared image file and, on a URL reply, stores it at the recorded slot of the
	 * flagged group. A progress dialog is shown meanwhile; dismissing it cancels the task.
	 */
	private class UploadTask extends AsyncTask<String, Void, String> {
		private boolean isCancel;
		private Dialog mProcessDialog;

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			// isCancel is set only in onCancelled.
			if (!isCancel) {
				try {
					String filePath = params[0];
					HashMap<String, String> pairs = new HashMap<String, String>();
					pairs.put("city", mApp.getUserInfo().city);
					pairs.put("agentid", mApp.getUserInfo().userid);
					boolean isZip = false;

					if (!StringUtils.isNullOrEmpty(filePath)) {
						File file = new File(filePath);
						// Files over 512 KiB (524,288 bytes) are sent with isZip set to true, e.g.
						// a 600,000-byte JPEG.
						if (file.length() > 512 * 1024) {// 图片是否大于零点五兆
							isZip = true;
						}
					}
					s = HttpApi.uploadFile(pairs, filePath, isZip);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return s;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog's dismiss listener cancels this task.
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			// Results are ignored once the task was cancelled or the activity is finishing, so no
			// views are updated then.
			if (!isCancel && !isFinishing()) {
				if (result != null && !result.equals("")) {
					if (result.startsWith("http://")) {
						Utils.toast(mContext, "上传图片成功");
						// Edit mode puts the URL into the group's edit map, which set*Photo merges
						// over the server list; other modes put it straight into the group's map
						// at the tapped slot.
						if (hx_flag) {
							if (type == 2) {
								edit_hx_picsUrls.put(hx_photoNum, result);
							} else {
								hx_picsUrls.put(hx_photoNum, result);
							}
							sethxPhoto();
						} else if (sj_flag) {
							if (type == 2) {
								edit_sj_picsUrls.put(sj_photoNum, result);
							} else {
								sj_picsUrls.put(sj_photoNum, result);
							}
							setsjPhoto();
						} else if (zb_flag) {
							if (type == 2) {
								edit_zb_picsUrls.put(zb_photoNum, result);
							} else {
								zb_picsUrls.put(zb_photoNum, result);
							}
							setzbPhoto();
						} else if (yb_flag) {
							if (type == 2) {
								edit_yb_picsUrls.put(yb_photoNum, result);
							} else {
								yb_picsUrls.put(yb_photoNum, result);
							}
							setybPhoto();
						}
					} else {
						Utils.toast(mContext, "图片尺寸小于800x600像素，请重新上传");
					}
				} else {
					Utils.toast(mContext, "上传图片失败");
				}
				// All group flags are cleared after any finished upload, success or not, so the
				// next tap starts clean.
				hx_flag = false;
				sj_flag = false;
				zb_flag = false;
				yb_flag = false;
			}
		}

		/**
		 * Marks the task so that onPostExecute ignores any result.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}
	}

	/**
	 * Downloads presale license names for the user's project, caches them through db stamped with
	 * time, user and project, and always ends by opening the license picker with the manual-entry
	 * item last, even when the download fails.
	 */
	private class GetLicenseAsy extends AsyncTask<Void, Void, QueryResult<LicenseInfo>> {
		LicenseInfo licenseinfo = new LicenseInfo();
		private Dialog mProcessDialog;
		private ArrayList<LicenseInfo> licenseList;

		@Override
		protected QueryResult<LicenseInfo> doInBackground(Void... params) {
			QueryResult<LicenseInfo> result = null;
			try {
				Map<String, String> pairs = new HashMap<String, String>();
				pairs.put("messagename", "licenselist");// 接口名称
				pairs.put("userid", mApp.getUserInfo().userid);// 用户ID
				pairs.put("newcode", mApp.getUserInfo().newcode);// 楼盘ID
				result = HttpApi.getQueryResultByPullXml(pairs, "list", LicenseInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			et_nolicense.setVisibility(View.GONE);
			mProcessDialog = Utils.showProcessDialog(mContext, "正在获取预售许可证...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProcessDialog.dismiss();
		}

		@Override
		protected void onPostExecute(QueryResult<LicenseInfo> result) {
			super.onPostExecute(result);
			// isCancelled is read before the dialog is dismissed, because dismissing it triggers
			// the listener that calls cancel.
			if (!isCancelled()) {
				mProcessDialog.dismiss();
				licensenameList = new ArrayList<String>();
				if (result != null) {
					Utils.toast(mContext, result.message);
					// Names are collected and cached only when result.result equals "2300"; other
					// codes just toast the server message and then show a picker holding the
					// manual-entry item alone.
					if ("2300".equals(result.result)) {
						licenseList = new ArrayList<LicenseInfo>();
						licenseList = result.getList();
						if (licenseList != null && licenseList.size() > 0) {
							for (int i = 0; i < licenseList.size(); i++) {
								licensenameList.add(licenseList.get(i).content);
								licenseList.get(i).insert_time = String.valueOf(System.currentTimeMillis());
								licenseList.get(i).username = mApp.getUserInfo().username;
								licenseList.get(i).projname = mApp.getUserInfo().projname;
							}
							// The earlier cached rows go through db.delete before db.addList is
							// called with the new list.
							db.delete("LicenseInfo");
							db.addList(licenseList, "LicenseInfo");
						} else {
							// For an empty list a single "自己填写" row is cached, stamped with time
							// and user but no project; showLicense later detects this row and
							// shows it without appending another copy.
							licenseinfo.content = "自己填写";
							licenseinfo.insert_time = String.valueOf(System.currentTimeMillis());
							licenseinfo.username = mApp.getUserInfo().username;
							db.delete("LicenseInfo");
							db.add(licenseinfo, "LicenseInfo");
						}
					}
				} else {
					Utils.toast(mContext, "预售许可证获取失败，您可以自己填写");
				}
				// Added after the branches so the manual-entry item is last in every picker this
				// task opens.
				licensenameList.add("自己填写");
				showDialog("请选择预售许可证", licensenameList.toArray(new String[licensenameList.size()]), tv_license);
			}
		}
	}

	/**
	 * Edit mode only: fetches the listing named by houseid, and when result.result equals "1400"
	 * fills the form through setCSHouse. A null reply closes the screen after a network-failure
	 * toast.
	 */
	private class GetDetailAsy extends AsyncTask<Void, Void, TemplateInfo> {
		private Dialog mProcessDialog;

		@Override
		protected TemplateInfo doInBackground(Void... params) {
			try {
				Map<String, String> pairs = new HashMap<String, String>();
				pairs.put("messagename", "houseinfo");// 接口名称
				pairs.put("userid", mApp.getUserInfo().userid);// 用户ID
				pairs.put("houseid", houseid);
				// The reply is written straight into the shared info field from the background
				// thread and also returned.
				info = HttpApi.getBeanByPullXml(pairs, TemplateInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "获取房源详情...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProcessDialog.dismiss();
		}

		@Override
		protected void onPostExecute(TemplateInfo result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				mProcessDialog.dismiss();
				if (result != null) {
					info = result;
					// Any other code keeps the screen open with only the server message shown,
					// leaving the form empty.
					if ("1400".equals(info.result)) {
						setCSHouse();
					} else {
						Utils.toast(mContext, result.message);
					}
				} else {
					Utils.toast(mContext, "网络连接失败");
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		}
	}

	/**
	 * Downloads this user's templates for the current project (istpl "Y"), shows them in the
	 * popup, and caches them through db. When the download yields nothing it falls back to the
	 * list from db.queryAll if that list belongs to the current user.
	 */
	private class GetTemplateAsy extends AsyncTask<Void, Void, QueryResult<TemplateInfo>> {
		private Dialog mProcessDialog;

		@Override
		protected QueryResult<TemplateInfo> doInBackground(Void... params) {
			QueryResult<TemplateInfo> result = null;
			try {
				Map<String, String> pairs = new HashMap<String, String>();
				pairs.put("messagename", "houselist");// 接口名称
				pairs.put("userid", mApp.getUserInfo().userid);// 用户ID
				pairs.put("newcode", mApp.getUserInfo().newcode);// 楼盘ID
				// The listing request is reused here with istpl set to "Y", so the same
				// TemplateInfo fields describe both templates and fetched listings.
				pairs.put("istpl", "Y");
				result = HttpApi.getQueryResultByPullXml(pairs, "list", TemplateInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			et_nolicense.setVisibility(View.GONE);
			mProcessDialog = Utils.showProcessDialog(mContext, "正在获取房源模板...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProcessDialog.dismiss();
		}

		@Override
		protected void onPostExecute(QueryResult<TemplateInfo> result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				mProcessDialog.dismiss();
				if (result != null) {
					// Only when result.result equals "1300" are templates shown and cached; other
					// codes show nothing.
					if ("1300".equals(result.result)) {
						templateList = new ArrayList<TemplateInfo>();
						templateList = result.getList();
						if (templateList != null && templateList.size() > 0) {
							Utils.toast(mContext, "房源模板获取成功");
							adapter.update(templateList);
							showPop();
							for (int i = 0; i < templateList.size(); i++) {
								templateList.get(i).insert_time = String.valueOf(System.currentTimeMillis());
								templateList.get(i).username = mApp.getUserInfo().username;
								templateList.get(i).projname = mApp.getUserInfo().projname;
							}
							db.delete("TemplateInfo");
							db.addList(templateList, "TemplateInfo");
						} else {
							Utils.toast(mContext, "暂无房源模板");
						}
					}
				} else {
					// Fallback for a null reply: cached templates are offered regardless of age or
					// project, as long as the first row's user matches.
					templateList = db.queryAll(TemplateInfo.class);
					if (templateList != null && templateList.size() > 0) {
						String username = templateList.get(0).username;
						if (!username.equals(mApp.getUserInfo().username)) {
							Utils.toast(mContext, "房源模板获取失败，您可以在发布房源时保存模板");
						} else {
							adapter.update(templateList);
							showPop();
						}
					} else {
						Utils.toast(mContext, "房源模板获取失败，您可以在发布房源时保存模板");
					}

				}
			}
		}
	}

	/**
	 * Sends the validated form as an add (addhouse) or, in edit mode, an edit (edithouse with
	 * houseid). Each picture group is joined into one comma-separated string of "label|URL"
	 * entries. The reply code decides whether the screen closes or is cleared.
	 */
	private class GetHousePubish extends AsyncTask<Void, Void, HousePubish> {
		HousePubish housePubish;
		private Dialog mProcessDialog;
		int saleNum;

		@Override
		protected HousePubish doInBackground(Void... params) {
			try {
				// Sale state text maps to the sent number: "售完" → 0, "在售" → 10, "待售" → 20, any
				// other text → 30.
				String sale = tv_sale.getText().toString().trim();
				if ("售完".equals(sale)) {
					saleNum = 0;
				} else if ("在售".equals(sale)) {
					saleNum = 10;
				} else if ("待售".equals(sale)) {
					saleNum = 20;
				} else {
					saleNum = 30;
				}

				Map<String, String> pairs = new HashMap<String, String>();
				// Edit mode adds houseid so the server updates that listing; other modes send no
				// id.
				if (type == 2) {
					pairs.put("messagename", "edithouse");
					pairs.put("houseid", houseid);
				} else {
					pairs.put("messagename", "addhouse");
				}
				pairs.put("userid", mApp.getUserInfo().userid);
				pairs.put("newcode", mApp.getUserInfo().newcode);
				// The building name is sent with its type suffix, e.g. name "3" and type "号楼" give
				// "3号楼"; setCSHouse splits a received name the same way.
				pairs.put("buildname", loudong_name + tv_loudong_type.getText().toString().trim());
				pairs.put("buildcell", et_danyuan.getText().toString().trim());
				// preselling is taken from the manual field when "自己填写" is chosen, from the chosen
				// license otherwise, and left out while the placeholder text is still shown.
				if ("自己填写".equals(tv_license.getText().toString().trim())) {
					pairs.put("preselling", et_nolicense.getText().toString().trim());
				} else if (!"请选择预售证（选填）".equals(tv_license.getText().toString().trim())) {
					pairs.put("preselling", tv_license.getText().toString().trim());
				}
				pairs.put("floor", floor);
				pairs.put("allfloor", allfloor);
				pairs.put("roomnum", fanghao);
				pairs.put("room", room);
				pairs.put("hall", hall);
				pairs.put("toilet", toilet);
				pairs.put("kitchen", kitchen);
				pairs.put("forward", tv_direction.getText().toString().trim());
				pairs.put("price", price);
				pairs.put("salestatus", saleNum + "");
				pairs.put("buildingarea", buildarea);
				pairs.put("usablearea", usearea);
				pairs.put("content", et_discribe.getText().toString().trim());
				pairs.put("is_template", is_template);

				StringBuffer hx_urls=new StringBuffer();
				for (int i = 0; i < hx_picsUrls.size(); i++) {
					// A "|" means the entry already carries a label, as entries from the server's
					// picture lists may; picSize* strip that label again for display.
					if(hx_picsUrls.get(i).contains("|")){
						if(i==hx_picsUrls.size()-1){
							hx_urls.append(hx_picsUrls.get(i));
						}else{
						hx_urls.append(hx_picsUrls.get(i)+",");
						}
					}else{
						if (i == hx_picsUrls.size() - 1) {
							hx_urls.append("户型图|" + hx_picsUrls.get(i));
						} else {
							hx_urls.append("户型图|" + hx_picsUrls.get(i) + ",");
						}
					}

				}

				// Same joining for the second group, with the label "实景图|".
				StringBuffer sj_urls=new StringBuffer();
				for (int i = 0; i < sj_picsUrls.size(); i++) {
					if(sj_picsUrls.get(i).contains("|")){
						if (i == sj_picsUrls.size() - 1) {
							sj_urls.append(sj_picsUrls.get(i));
						} else {
							sj_urls.append(sj_picsUrls.get(i) + ",");
						}
					}else{
						if (i == sj_picsUrls.size() - 1) {
							sj_urls.append("实景图|" + sj_picsUrls.get(i));
						} else {
							sj_urls.append("实景图|" + sj_picsUrls.get(i) + ",");
						}
					}
				}

				// Same joining with the label "周边配套图|", which is six characters long; setzbPhoto
				// strips exactly six characters when displaying labelled entries.
				StringBuffer zb_urls=new StringBuffer();
				for (int i = 0; i < zb_picsUrls.size(); i++) {
					if(zb_picsUrls.get(i).contains("|")){
						if(i==zb_picsUrls.size()-1){
							zb_urls.append(zb_picsUrls.get(i));
						}else{
							zb_urls.append(zb_picsUrls.get(i) + ",");
						}
					}else{
						if (i == zb_picsUrls.size() - 1) {
							zb_urls.append("周边配套图|" + zb_picsUrls.get(i));
						} else {
							zb_urls.append("周边配套图|" + zb_picsUrls.get(i) + ",");
						}
					}
				}

				// Same joining with the label "样板图|"; like the first two labels it is four
				// characters, matching the substring(4) in picSize*.
				StringBuffer yb_urls=new StringBuffer();
				for (int i = 0; i < yb_picsUrls.size(); i++) {
					if(yb_picsUrls.get(i).contains("|")){
						if(i==yb_picsUrls.size()-1){
							yb_urls.append(yb_picsUrls.get(i));
						}else{
							yb_urls.append(yb_picsUrls.get(i) + ",");
						}
					}else{
						if (i == yb_picsUrls.size() - 1) {
							yb_urls.append("样板图|" + yb_picsUrls.get(i));
						} else {
							yb_urls.append("样板图|" + yb_picsUrls.get(i) + ",");
						}
					}
				}
				// Groups without pictures are sent as empty strings rather than omitted.
				pairs.put("hx_picurl", hx_urls.toString());
				pairs.put("sj_picurl", sj_urls.toString());
				pairs.put("zb_picurl", zb_urls.toString());
				pairs.put("yb_picurl", yb_urls.toString());
				housePubish = HttpApi.getBeanByPullXml(pairs, HousePubish.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return housePubish;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在提交...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProcessDialog.dismiss();
		}

		@Override
		protected void onPostExecute(HousePubish result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				mProcessDialog.dismiss();
				if (result != null) {
					// Edit mode treats result.result "1600" as success and returns RESULT_OK with
					// the "success" extra to the caller; new listings look for "1500" instead.
					if (type == 2) {
						if ("1600".equals(result.result)) {
							Utils.toast(mContext, "发布成功");
							setResult(RESULT_OK, new Intent().putExtra("success", "success"));
							finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						} else {
							Utils.toast(mContext, result.message);
						}
					} else {
						if ("1500".equals(result.result)) {
							Utils.toast(mContext, "发布成功");
							// Mode 1 closes the screen; mode 0 asks the parent MainActivity to
							// handle code 100 instead of finishing.
							if (type == 1) {
								finish();
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							} else {
								((MainActivity) getParent()).handlerWindow(100);
							}
							// After a successful new listing the form is cleared in both modes, so
							// an embedded form is ready for the next entry.
							setMessageEmpty();
						} else {
							Utils.toast(mContext, result.message);
						}
					}
				} else {
					Utils.toast(mContext, "网络连接失败");
				}
			}
		}
	}

	/**
	 * Copies info into the form: building name and type, unit, license, floors, room counts,
	 * orientation, price, sale state, areas and description, then redraws all four picture groups.
	 * It is used both for a fetched listing and for a picked template.
	 */
	private void setCSHouse() {
		tv_loupan_name2.setText("您当前编辑的楼盘：" + mApp.getUserInfo().projname);
		String dongname = info.dongname;
		// Example: "3号楼" has "号楼" at index 1, so the name is "3" and the type "号楼".
		int index1 = dongname.indexOf("号楼");
		if (index1 > -1) {
			loudong_name = dongname.substring(0, index1);
			loudong_type = dongname.substring(index1);
		} else {
			// Without that suffix the last character is taken as the type: "12X" gives name "12"
			// and type "X".
			loudong_name = dongname.substring(0, dongname.length() - 1);
			loudong_type = dongname.substring(dongname.length() - 1);
		}
		et_loudong_name.setText(loudong_name);
		tv_loudong_type.setText(loudong_type);
		et_danyuan.setText(info.danyuan);
		if (StringUtils.isNullOrEmpty(info.preselling)) {
			tv_license.setText("请选择预售证（选填）");
		} else {
			tv_license.setText(info.preselling);
		}
		et_floor.setText(info.louceng);
		et_allfloor.setText(info.totlefloor);
		// Skipped for templates (ishouseNum 1) so the user enters the room number for each unit.
		if (ishouseNum != 1) {
			et_fanghao.setText(info.fanghao);
		}
		et_room.setText(info.room);
		et_hall.setText(info.ting);
		et_toilet.setText(info.wei);
		et_kitchen.setText(info.chu);
		tv_direction.setText(info.direction);
		et_price.setText(info.price_s);
		tv_sale.setText(info.salestatus_cn);
		et_buildarea.setText(info.jianzhumianji);
		et_usearea.setText(info.shiyongmianji);
		et_discribe.setText(info.fydesc);
		sethxPhoto();
		setsjPhoto();
		setzbPhoto();
		setybPhoto();
	}

	/**
	 * Redraws the yangban picture group from yb_picsUrls; the zhoubian, shijing and huxing groups
	 * below follow the same pattern with their own views and maps.
	 */
	private void setybPhoto() {
		// In edit mode, while this group's flag is clear, the server's comma-separated list is put
		// back under keys 0..n-1, e.g. "u1,u2" → {0:u1, 1:u2}. The "暂无" marker and an empty string
		// add nothing.
		if (!yb_flag && type == 2 && !StringUtils.isNullOrEmpty(info.picture_yb)
				&& !"暂无".equals(info.picture_yb)) {
			String[] yb_urls = info.picture_yb.split(",");
			for (int i = 0; i < yb_urls.length; i++) {
				yb_picsUrls.put(i, yb_urls[i]);
			}
		}
		// Uploads made during editing overwrite the same slot keys from the server list, so
		// replacing slot 1 keeps the new URL.
		yb_picsUrls.putAll(edit_yb_picsUrls);
		if (yb_picsUrls != null) {
			// The count decides the layout: slots 1..n show pictures with delete icons, slot n+1
			// shows the add placeholder and is the only clickable slot, and later slots are
			// hidden.
			switch (yb_picsUrls.size()) {
			// Empty group: only the first slot is shown, holding the placeholder, and it accepts
			// taps.
			case 0:
				iv_yangban1.setImageBitmap(initbitmap.getBitmap());
				rl_yangban1.setClickable(true);
				rl_yangban2.setVisibility(View.GONE);
				iv_yb_delete1.setVisibility(View.GONE);
				break;
			// Case 1 explicitly hides slots 3 to 5 and their delete icons, which clears what a
			// larger count had shown before a deletion.
			case 1:
				picSize1(yb_picsUrls, iv_yangban1);
				rl_yangban2.setVisibility(View.VISIBLE);
				iv_yangban2.setImageBitmap(initbitmap.getBitmap());
				rl_yangban2.setClickable(true);
				rl_yangban1.setClickable(false);
				rl_yangban3.setClickable(false);
				rl_yangban4.setClickable(false);
				rl_yangban5.setClickable(false);
				iv_yb_delete1.setVisibility(View.VISIBLE);
				iv_yb_delete2.setVisibility(View.GONE);
				iv_yb_delete3.setVisibility(View.GONE);
				iv_yb_delete4.setVisibility(View.GONE);
				iv_yb_delete5.setVisibility(View.GONE);
				rl_yangban3.setVisibility(View.GONE);
				rl_yangban4.setVisibility(View.GONE);
				rl_yangban5.setVisibility(View.GONE);
				break;
			case 2:
				picSize2(yb_picsUrls, iv_yangban1, iv_yangban2);
				rl_yangban2.setVisibility(View.VISIBLE);
				rl_yangban3.setVisibility(View.VISIBLE);
				iv_yangban3.setImageBitmap(initbitmap.getBitmap());
				rl_yangban3.setClickable(true);
				rl_yangban1.setClickable(false);
				rl_yangban2.setClickable(false);
				rl_yangban4.setClickable(false);
				rl_yangban5.setClickable(false);
				iv_yb_delete1.setVisibility(View.VISIBLE);
				iv_yb_delete2.setVisibility(View.VISIBLE);
				iv_yb_delete3.setVisibility(View.GONE);
				iv_yb_delete4.setVisibility(View.GONE);
				iv_yb_delete5.setVisibility(View.GONE);
				rl_yangban4.setVisibility(View.GONE);
				rl_yangban5.setVisibility(View.GONE);
				break;
			case 3:
				picSize3(yb_picsUrls, iv_yangban1, iv_yangban2, iv_yangban3);
				rl_yangban2.setVisibility(View.VISIBLE);
				rl_yangban3.setVisibility(View.VISIBLE);
				rl_yangban4.setVisibility(View.VISIBLE);
				iv_yangban4.setImageBitmap(initbitmap.getBitmap());
				iv_yb_delete1.setVisibility(View.VISIBLE);
				iv_yb_delete2.setVisibility(View.VISIBLE);
				iv_yb_delete3.setVisibility(View.VISIBLE);
				iv_yb_delete4.setVisibility(View.GONE);
				iv_yb_delete5.setVisibility(View.GONE);
				rl_yangban1.setClickable(false);
				rl_yangban2.setClickable(false);
				rl_yangban3.setClickable(false);
				rl_yangban5.setClickable(false);
				rl_yangban4.setClickable(true);
				rl_yangban5.setVisibility(View.GONE);
				break;
			case 4:
				picSize4(yb_picsUrls, iv_yangban1, iv_yangban2, iv_yangban3, iv_yangban4);
				rl_yangban2.setVisibility(View.VISIBLE);
				rl_yangban3.setVisibility(View.VISIBLE);
				rl_yangban4.setVisibility(View.VISIBLE);
				rl_yangban5.setVisibility(View.VISIBLE);
				iv_yangban5.setImageBitmap(initbitmap.getBitmap());
				iv_yb_delete1.setVisibility(View.VISIBLE);
				iv_yb_delete2.setVisibility(View.VISIBLE);
				iv_yb_delete3.setVisibility(View.VISIBLE);
				iv_yb_delete4.setVisibility(View.VISIBLE);
				iv_yb_delete5.setVisibility(View.GONE);
				rl_yangban1.setClickable(false);
				rl_yangban2.setClickable(false);
				rl_yangban3.setClickable(false);
				rl_yangban4.setClickable(false);
				rl_yangban5.setClickable(true);
				break;
			// Five pictures fill every slot: no placeholder is drawn and no slot accepts taps, so
			// the only action left is deleting.
			case 5:
				picSize5(yb_picsUrls, iv_yangban1, iv_yangban2, iv_yangban3, iv_yangban4, iv_yangban5);
				iv_yb_delete1.setVisibility(View.VISIBLE);
				iv_yb_delete2.setVisibility(View.VISIBLE);
				iv_yb_delete3.setVisibility(View.VISIBLE);
				iv_yb_delete4.setVisibility(View.VISIBLE);
				iv_yb_delete5.setVisibility(View.VISIBLE);
				rl_yangban1.setClickable(false);
				rl_yangban2.setClickable(false);
				rl_yangban3.setClickable(false);
				rl_yangban4.setClickable(false);
				rl_yangban5.setClickable(false);
				rl_yangban2.setVisibility(View.VISIBLE);
				rl_yangban3.setVisibility(View.VISIBLE);
				rl_yangban4.setVisibility(View.VISIBLE);
				rl_yangban5.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Same layout rules as setybPhoto, with the downloads written inline instead of through
	 * picSize*.
	 */
	private void setzbPhoto() {
		if (!zb_flag && type == 2 && !StringUtils.isNullOrEmpty(info.picture_zb)
				&& !"暂无".equals(info.picture_zb)) {
			String[] zb_urls = info.picture_zb.split(",");
			for (int i = 0; i < zb_urls.length; i++) {
				zb_picsUrls.put(i, zb_urls[i]);
			}
		}
		zb_picsUrls.putAll(edit_zb_picsUrls);
		if (zb_picsUrls != null) {
			switch (zb_picsUrls.size()) {
			case 0:
				iv_zhoubian1.setImageBitmap(initbitmap.getBitmap());
				rl_zhoubian1.setClickable(true);
				rl_zhoubian2.setVisibility(View.GONE);
				iv_zb_delete1.setVisibility(View.GONE);
				break;
			case 1:
				// substring(6) drops the six-character label "周边配套图|" that GetHousePubish prepends
				// for this group.
				if(zb_picsUrls.get(0).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(0).substring(6), imgWidth, imgHeight), iv_zhoubian1, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(0), imgWidth, imgHeight), iv_zhoubian1, R.drawable.dynamic_default);
				}
				rl_zhoubian2.setVisibility(View.VISIBLE);
				iv_zhoubian2.setImageBitmap(initbitmap.getBitmap());
				rl_zhoubian2.setClickable(true);
				rl_zhoubian1.setClickable(false);
				rl_zhoubian3.setClickable(false);
				rl_zhoubian4.setClickable(false);
				rl_zhoubian5.setClickable(false);
				iv_zb_delete1.setVisibility(View.VISIBLE);
				iv_zb_delete2.setVisibility(View.GONE);
				iv_zb_delete3.setVisibility(View.GONE);
				iv_zb_delete4.setVisibility(View.GONE);
				iv_zb_delete5.setVisibility(View.GONE);
				rl_zhoubian3.setVisibility(View.GONE);
				rl_zhoubian4.setVisibility(View.GONE);
				rl_zhoubian5.setVisibility(View.GONE);
				break;
			case 2:
				if(zb_picsUrls.get(0).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(0).substring(6), imgWidth, imgHeight), iv_zhoubian1, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(0), imgWidth, imgHeight), iv_zhoubian1, R.drawable.dynamic_default);
				}

				if(zb_picsUrls.get(1).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(1).substring(6), imgWidth, imgHeight), iv_zhoubian2, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(1), imgWidth, imgHeight), iv_zhoubian2, R.drawable.dynamic_default);
				}

				rl_zhoubian2.setVisibility(View.VISIBLE);
				rl_zhoubian3.setVisibility(View.VISIBLE);
				iv_zhoubian3.setImageBitmap(initbitmap.getBitmap());
				rl_zhoubian3.setClickable(true);
				rl_zhoubian1.setClickable(false);
				rl_zhoubian2.setClickable(false);
				rl_zhoubian4.setClickable(false);
				rl_zhoubian5.setClickable(false);
				iv_zb_delete1.setVisibility(View.VISIBLE);
				iv_zb_delete2.setVisibility(View.VISIBLE);
				iv_zb_delete3.setVisibility(View.GONE);
				iv_zb_delete4.setVisibility(View.GONE);
				iv_zb_delete5.setVisibility(View.GONE);
				rl_zhoubian4.setVisibility(View.GONE);
				rl_zhoubian5.setVisibility(View.GONE);
				break;
			case 3:
				if(zb_picsUrls.get(0).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(0).substring(6), imgWidth, imgHeight), iv_zhoubian1, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(0), imgWidth, imgHeight), iv_zhoubian1, R.drawable.dynamic_default);
				}

				if(zb_picsUrls.get(1).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(1).substring(6), imgWidth, imgHeight), iv_zhoubian2, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(1), imgWidth, imgHeight), iv_zhoubian2, R.drawable.dynamic_default);
				}

				if(zb_picsUrls.get(2).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(2).substring(6), imgWidth, imgHeight), iv_zhoubian3, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(2), imgWidth, imgHeight), iv_zhoubian3, R.drawable.dynamic_default);
				}

				rl_zhoubian2.setVisibility(View.VISIBLE);
				rl_zhoubian3.setVisibility(View.VISIBLE);
				rl_zhoubian4.setVisibility(View.VISIBLE);
				iv_zhoubian4.setImageBitmap(initbitmap.getBitmap());
				iv_zb_delete1.setVisibility(View.VISIBLE);
				iv_zb_delete2.setVisibility(View.VISIBLE);
				iv_zb_delete3.setVisibility(View.VISIBLE);
				iv_zb_delete4.setVisibility(View.GONE);
				iv_zb_delete5.setVisibility(View.GONE);
				rl_zhoubian1.setClickable(false);
				rl_zhoubian2.setClickable(false);
				rl_zhoubian3.setClickable(false);
				rl_zhoubian5.setClickable(false);
				rl_zhoubian4.setClickable(true);
				rl_zhoubian5.setVisibility(View.GONE);
				break;
			case 4:
				if(zb_picsUrls.get(0).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(0).substring(6), imgWidth, imgHeight), iv_zhoubian1, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(0), imgWidth, imgHeight), iv_zhoubian1, R.drawable.dynamic_default);
				}

				if(zb_picsUrls.get(1).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(1).substring(6), imgWidth, imgHeight), iv_zhoubian2, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(1), imgWidth, imgHeight), iv_zhoubian2, R.drawable.dynamic_default);
				}

				if(zb_picsUrls.get(2).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(2).substring(6), imgWidth, imgHeight), iv_zhoubian3, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(2), imgWidth, imgHeight), iv_zhoubian3, R.drawable.dynamic_default);
				}

				if(zb_picsUrls.get(3).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(3).substring(6), imgWidth, imgHeight), iv_zhoubian4, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(3), imgWidth, imgHeight), iv_zhoubian4, R.drawable.dynamic_default);
				}
				rl_zhoubian2.setVisibility(View.VISIBLE);
				rl_zhoubian3.setVisibility(View.VISIBLE);
				rl_zhoubian4.setVisibility(View.VISIBLE);
				rl_zhoubian5.setVisibility(View.VISIBLE);
				iv_zhoubian5.setImageBitmap(initbitmap.getBitmap());
				iv_zb_delete1.setVisibility(View.VISIBLE);
				iv_zb_delete2.setVisibility(View.VISIBLE);
				iv_zb_delete3.setVisibility(View.VISIBLE);
				iv_zb_delete4.setVisibility(View.VISIBLE);
				iv_zb_delete5.setVisibility(View.GONE);
				rl_zhoubian1.setClickable(false);
				rl_zhoubian2.setClickable(false);
				rl_zhoubian3.setClickable(false);
				rl_zhoubian4.setClickable(false);
				rl_zhoubian5.setClickable(true);
				break;
			case 5:
				if(zb_picsUrls.get(0).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(0).substring(6), imgWidth, imgHeight), iv_zhoubian1, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(0), imgWidth, imgHeight), iv_zhoubian1, R.drawable.dynamic_default);
				}

				if(zb_picsUrls.get(1).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(1).substring(6), imgWidth, imgHeight), iv_zhoubian2, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(1), imgWidth, imgHeight), iv_zhoubian2, R.drawable.dynamic_default);
				}

				if(zb_picsUrls.get(2).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(2).substring(6), imgWidth, imgHeight), iv_zhoubian3, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(2), imgWidth, imgHeight), iv_zhoubian3, R.drawable.dynamic_default);
				}

				if(zb_picsUrls.get(3).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(3).substring(6), imgWidth, imgHeight), iv_zhoubian4, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(3), imgWidth, imgHeight), iv_zhoubian4, R.drawable.dynamic_default);
				}

				if(zb_picsUrls.get(4).contains("|")){
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(4).substring(6), imgWidth, imgHeight), iv_zhoubian5, R.drawable.dynamic_default);
				}else{
					manager.download(ImageUtils.getImgPath(zb_picsUrls.get(4), imgWidth, imgHeight), iv_zhoubian5, R.drawable.dynamic_default);
				}

				iv_zb_delete1.setVisibility(View.VISIBLE);
				iv_zb_delete2.setVisibility(View.VISIBLE);
				iv_zb_delete3.setVisibility(View.VISIBLE);
				iv_zb_delete4.setVisibility(View.VISIBLE);
				iv_zb_delete5.setVisibility(View.VISIBLE);
				rl_zhoubian1.setClickable(false);
				rl_zhoubian2.setClickable(false);
				rl_zhoubian3.setClickable(false);
				rl_zhoubian4.setClickable(false);
				rl_zhoubian5.setClickable(false);
				rl_zhoubian2.setVisibility(View.VISIBLE);
				rl_zhoubian3.setVisibility(View.VISIBLE);
				rl_zhoubian4.setVisibility(View.VISIBLE);
				rl_zhoubian5.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Same layout rules as setybPhoto for the shijing group, backed by sj_picsUrls and
	 * edit_sj_picsUrls.
	 */
	private void setsjPhoto() {
		if (!sj_flag && type == 2 && !StringUtils.isNullOrEmpty(info.picture_sj)
				&& !"暂无".equals(info.picture_sj)) {
			String[] sj_urls = info.picture_sj.split(",");
			for (int i = 0; i < sj_urls.length; i++) {
				sj_picsUrls.put(i, sj_urls[i]);
			}
		}
		sj_picsUrls.putAll(edit_sj_picsUrls);
		if (sj_picsUrls != null) {
			switch (sj_picsUrls.size()) {
			case 0:
				iv_shijing1.setImageBitmap(initbitmap.getBitmap());
				rl_shijing1.setClickable(true);
				rl_shijing2.setVisibility(View.GONE);
				iv_sj_delete1.setVisibility(View.GONE);
				break;
			case 1:
				picSize1(sj_picsUrls, iv_shijing1);
				rl_shijing2.setVisibility(View.VISIBLE);
				iv_shijing2.setImageBitmap(initbitmap.getBitmap());
				rl_shijing2.setClickable(true);
				rl_shijing1.setClickable(false);
				rl_shijing3.setClickable(false);
				rl_shijing4.setClickable(false);
				rl_shijing5.setClickable(false);
				iv_sj_delete1.setVisibility(View.VISIBLE);
				iv_sj_delete2.setVisibility(View.GONE);
				iv_sj_delete3.setVisibility(View.GONE);
				iv_sj_delete4.setVisibility(View.GONE);
				iv_sj_delete5.setVisibility(View.GONE);
				rl_shijing3.setVisibility(View.GONE);
				rl_shijing4.setVisibility(View.GONE);
				rl_shijing5.setVisibility(View.GONE);
				break;
			case 2:
				picSize2(sj_picsUrls, iv_shijing1, iv_shijing2);
				rl_shijing2.setVisibility(View.VISIBLE);
				rl_shijing3.setVisibility(View.VISIBLE);
				iv_shijing3.setImageBitmap(initbitmap.getBitmap());
				rl_shijing3.setClickable(true);
				rl_shijing1.setClickable(false);
				rl_shijing2.setClickable(false);
				rl_shijing4.setClickable(false);
				rl_shijing5.setClickable(false);
				iv_sj_delete1.setVisibility(View.VISIBLE);
				iv_sj_delete2.setVisibility(View.VISIBLE);
				iv_sj_delete3.setVisibility(View.GONE);
				iv_sj_delete4.setVisibility(View.GONE);
				iv_sj_delete5.setVisibility(View.GONE);
				rl_shijing4.setVisibility(View.GONE);
				rl_shijing5.setVisibility(View.GONE);
				break;
			case 3:
				picSize3(sj_picsUrls, iv_shijing1, iv_shijing2, iv_shijing3);
				rl_shijing2.setVisibility(View.VISIBLE);
				rl_shijing3.setVisibility(View.VISIBLE);
				rl_shijing4.setVisibility(View.VISIBLE);
				iv_shijing4.setImageBitmap(initbitmap.getBitmap());
				iv_sj_delete1.setVisibility(View.VISIBLE);
				iv_sj_delete2.setVisibility(View.VISIBLE);
				iv_sj_delete3.setVisibility(View.VISIBLE);
				iv_sj_delete4.setVisibility(View.GONE);
				iv_sj_delete5.setVisibility(View.GONE);
				rl_shijing1.setClickable(false);
				rl_shijing2.setClickable(false);
				rl_shijing3.setClickable(false);
				rl_shijing5.setClickable(false);
				rl_shijing4.setClickable(true);
				rl_shijing5.setVisibility(View.GONE);
				break;
			case 4:
				picSize4(sj_picsUrls, iv_shijing1, iv_shijing2, iv_shijing3, iv_shijing4);
				rl_shijing2.setVisibility(View.VISIBLE);
				rl_shijing3.setVisibility(View.VISIBLE);
				rl_shijing4.setVisibility(View.VISIBLE);
				rl_shijing5.setVisibility(View.VISIBLE);
				iv_shijing5.setImageBitmap(initbitmap.getBitmap());
				iv_sj_delete1.setVisibility(View.VISIBLE);
				iv_sj_delete2.setVisibility(View.VISIBLE);
				iv_sj_delete3.setVisibility(View.VISIBLE);
				iv_sj_delete4.setVisibility(View.VISIBLE);
				iv_sj_delete5.setVisibility(View.GONE);
				rl_shijing1.setClickable(false);
				rl_shijing2.setClickable(false);
				rl_shijing3.setClickable(false);
				rl_shijing4.setClickable(false);
				rl_shijing5.setClickable(true);
				break;
			case 5:
				picSize5(sj_picsUrls, iv_shijing1, iv_shijing2, iv_shijing3, iv_shijing4, iv_shijing5);
				iv_sj_delete1.setVisibility(View.VISIBLE);
				iv_sj_delete2.setVisibility(View.VISIBLE);
				iv_sj_delete3.setVisibility(View.VISIBLE);
				iv_sj_delete4.setVisibility(View.VISIBLE);
				iv_sj_delete5.setVisibility(View.VISIBLE);
				rl_shijing1.setClickable(false);
				rl_shijing2.setClickable(false);
				rl_shijing3.setClickable(false);
				rl_shijing4.setClickable(false);
				rl_shijing5.setClickable(false);
				rl_shijing2.setVisibility(View.VISIBLE);
				rl_shijing3.setVisibility(View.VISIBLE);
				rl_shijing4.setVisibility(View.VISIBLE);
				rl_shijing5.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Same layout rules as setybPhoto for the huxing group, backed by hx_picsUrls and
	 * edit_hx_picsUrls.
	 */
	private void sethxPhoto() {
		if (!hx_flag && type == 2 && !StringUtils.isNullOrEmpty(info.picture_hx)
				&& !"暂无".equals(info.picture_hx)) {
			String[] hx_urls = info.picture_hx.split(",");
			for (int i = 0; i < hx_urls.length; i++) {
				hx_picsUrls.put(i, hx_urls[i]);
			}
		}
		// As in the other groups, edit-mode uploads are merged after the server list so they win
		// on equal keys.
		hx_picsUrls.putAll(edit_hx_picsUrls);
		if (hx_picsUrls != null) {
			switch (hx_picsUrls.size()) {
			case 0:
				iv_huxing1.setImageBitmap(initbitmap.getBitmap());
				rl_huxing1.setClickable(true);
				rl_huxing2.setVisibility(View.GONE);
				iv_hx_delete1.setVisibility(View.GONE);
				break;
			case 1:
				picSize1(hx_picsUrls, iv_huxing1);
				rl_huxing2.setVisibility(View.VISIBLE);
				iv_huxing2.setImageBitmap(initbitmap.getBitmap());
				rl_huxing2.setClickable(true);
				rl_huxing1.setClickable(false);
				rl_huxing3.setClickable(false);
				rl_huxing4.setClickable(false);
				rl_huxing5.setClickable(false);
				iv_hx_delete1.setVisibility(View.VISIBLE);
				iv_hx_delete2.setVisibility(View.GONE);
				iv_hx_delete3.setVisibility(View.GONE);
				iv_hx_delete4.setVisibility(View.GONE);
				iv_hx_delete5.setVisibility(View.GONE);
				rl_huxing3.setVisibility(View.GONE);
				rl_huxing4.setVisibility(View.GONE);
				rl_huxing5.setVisibility(View.GONE);
				break;
			case 2:
				picSize2(hx_picsUrls, iv_huxing1, iv_huxing2);
				rl_huxing2.setVisibility(View.VISIBLE);
				rl_huxing3.setVisibility(View.VISIBLE);
				iv_huxing3.setImageBitmap(initbitmap.getBitmap());
				rl_huxing3.setClickable(true);
				rl_huxing1.setClickable(false);
				rl_huxing2.setClickable(false);
				rl_huxing4.setClickable(false);
				rl_huxing5.setClickable(false);
				iv_hx_delete1.setVisibility(View.VISIBLE);
				iv_hx_delete2.setVisibility(View.VISIBLE);
				iv_hx_delete3.setVisibility(View.GONE);
				iv_hx_delete4.setVisibility(View.GONE);
				iv_hx_delete5.setVisibility(View.GONE);
				rl_huxing4.setVisibility(View.GONE);
				rl_huxing5.setVisibility(View.GONE);
				break;
			case 3:
				picSize3(hx_picsUrls, iv_huxing1, iv_huxing2, iv_huxing3);
				rl_huxing2.setVisibility(View.VISIBLE);
				rl_huxing3.setVisibility(View.VISIBLE);
				rl_huxing4.setVisibility(View.VISIBLE);
				iv_huxing4.setImageBitmap(initbitmap.getBitmap());
				iv_hx_delete1.setVisibility(View.VISIBLE);
				iv_hx_delete2.setVisibility(View.VISIBLE);
				iv_hx_delete3.setVisibility(View.VISIBLE);
				iv_hx_delete4.setVisibility(View.GONE);
				iv_hx_delete5.setVisibility(View.GONE);
				rl_huxing1.setClickable(false);
				rl_huxing2.setClickable(false);
				rl_huxing3.setClickable(false);
				rl_huxing5.setClickable(false);
				rl_huxing4.setClickable(true);
				rl_huxing5.setVisibility(View.GONE);
				break;
			case 4:
				picSize4(hx_picsUrls, iv_huxing1, iv_huxing2, iv_huxing3, iv_huxing4);
				rl_huxing2.setVisibility(View.VISIBLE);
				rl_huxing3.setVisibility(View.VISIBLE);
				rl_huxing4.setVisibility(View.VISIBLE);
				rl_huxing5.setVisibility(View.VISIBLE);
				iv_huxing5.setImageBitmap(initbitmap.getBitmap());
				iv_hx_delete1.setVisibility(View.VISIBLE);
				iv_hx_delete2.setVisibility(View.VISIBLE);
				iv_hx_delete3.setVisibility(View.VISIBLE);
				iv_hx_delete4.setVisibility(View.VISIBLE);
				iv_hx_delete5.setVisibility(View.GONE);
				rl_huxing1.setClickable(false);
				rl_huxing2.setClickable(false);
				rl_huxing3.setClickable(false);
				rl_huxing4.setClickable(false);
				rl_huxing5.setClickable(true);
				break;
			case 5:
				picSize5(hx_picsUrls, iv_huxing1, iv_huxing2, iv_huxing3, iv_huxing4, iv_huxing5);
				iv_hx_delete1.setVisibility(View.VISIBLE);
				iv_hx_delete2.setVisibility(View.VISIBLE);
				iv_hx_delete3.setVisibility(View.VISIBLE);
				iv_hx_delete4.setVisibility(View.VISIBLE);
				iv_hx_delete5.setVisibility(View.VISIBLE);
				rl_huxing1.setClickable(false);
				rl_huxing2.setClickable(false);
				rl_huxing3.setClickable(false);
				rl_huxing4.setClickable(false);
				rl_huxing5.setClickable(false);
				rl_huxing2.setVisibility(View.VISIBLE);
				rl_huxing3.setVisibility(View.VISIBLE);
				rl_huxing4.setVisibility(View.VISIBLE);
				rl_huxing5.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * picSize1 to picSize5 load the first 1 to 5 entries of a map into the given views at the
	 * thumbnail size, with dynamic_default as the fallback drawable.
	 */
	private void picSize1(Map<Integer, String> picsUrls, ImageView imageView1) {
		if (picsUrls.get(0).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(0).substring(4), imgWidth, imgHeight),
					imageView1, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(0), imgWidth, imgHeight), imageView1,
					R.drawable.dynamic_default);
		}
	}

	private void picSize2(Map<Integer, String> picsUrls, ImageView imageView1, ImageView imageView2) {
		if (picsUrls.get(0).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(0).substring(4), imgWidth, imgHeight),
					imageView1, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(0), imgWidth, imgHeight), imageView1,
					R.drawable.dynamic_default);
		}
		if (picsUrls.get(1).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(1).substring(4), imgWidth, imgHeight),
					imageView2, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(1), imgWidth, imgHeight), imageView2,
					R.drawable.dynamic_default);
		}
	}

	private void picSize3(Map<Integer, String> picsUrls, ImageView imageView1, ImageView imageView2,
			ImageView imageView3) {
		if (picsUrls.get(0).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(0).substring(4), imgWidth, imgHeight),
					imageView1, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(0), imgWidth, imgHeight), imageView1,
					R.drawable.dynamic_default);
		}
		if (picsUrls.get(1).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(1).substring(4), imgWidth, imgHeight),
					imageView2, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(1), imgWidth, imgHeight), imageView2,
					R.drawable.dynamic_default);
		}
		if (picsUrls.get(2).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(2).substring(4), imgWidth, imgHeight),
					imageView3, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(2), imgWidth, imgHeight), imageView3,
					R.drawable.dynamic_default);
		}
	}

	private void picSize4(Map<Integer, String> picsUrls, ImageView imageView1, ImageView imageView2,
			ImageView imageView3, ImageView imageView4) {
		if (picsUrls.get(0).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(0).substring(4), imgWidth, imgHeight),
					imageView1, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(0), imgWidth, imgHeight), imageView1,
					R.drawable.dynamic_default);
		}
		if (picsUrls.get(1).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(1).substring(4), imgWidth, imgHeight),
					imageView2, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(1), imgWidth, imgHeight), imageView2,
					R.drawable.dynamic_default);
		}
		if (picsUrls.get(2).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(2).substring(4), imgWidth, imgHeight),
					imageView3, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(2), imgWidth, imgHeight), imageView3,
					R.drawable.dynamic_default);
		}
		if (picsUrls.get(3).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(3).substring(4), imgWidth, imgHeight),
					imageView4, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(3), imgWidth, imgHeight), imageView4,
					R.drawable.dynamic_default);
		}
	}

	private void picSize5(Map<Integer, String> picsUrls, ImageView imageView1, ImageView imageView2,
			ImageView imageView3, ImageView imageView4, ImageView imageView5) {
		if (picsUrls.get(0).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(0).substring(4), imgWidth, imgHeight),
					imageView1, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(0), imgWidth, imgHeight), imageView1,
					R.drawable.dynamic_default);
		}
		if (picsUrls.get(1).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(1).substring(4), imgWidth, imgHeight),
					imageView2, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(1), imgWidth, imgHeight), imageView2,
					R.drawable.dynamic_default);
		}
		if (picsUrls.get(2).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(2).substring(4), imgWidth, imgHeight),
					imageView3, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(2), imgWidth, imgHeight), imageView3,
					R.drawable.dynamic_default);
		}
		if (picsUrls.get(3).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(3).substring(4), imgWidth, imgHeight),
					imageView4, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(3), imgWidth, imgHeight), imageView4,
					R.drawable.dynamic_default);
		}
		if (picsUrls.get(4).contains("|")) {
			manager.download(ImageUtils.getImgPath(picsUrls.get(4).substring(4), imgWidth, imgHeight),
					imageView5, R.drawable.dynamic_default);
		} else {
			manager.download(ImageUtils.getImgPath(picsUrls.get(4), imgWidth, imgHeight), imageView5,
					R.drawable.dynamic_default);
		}
	}

	/**
	 * Handles the header buttons: left leaves the screen (in modes other than 2, after a
	 * confirmation when anything was entered), right publishes.
	 */
	@Override
	protected void handleHeaderEvent(int mode) {
		switch (mode) {
		case HEAD_LEFT: // left header button
			// Edit mode leaves without asking, even with unsaved changes.
			if (type == 2) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				if (isInputMessage()) {
					showDrop();
				} else {
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
			break;

		case HEAD_RIGHT: // right header button
			publish();
			break;
		}
	}

	/**
	 * Intercepts the back key so mode 1 can ask before leaving a partly filled form; in other
	 * cases it clears the picture flags and lets the default back handling run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the activity stays open until the user confirms
			// in showDrop.
			if (type == 1 && isInputMessage()) {
				showDrop();
				return true;
			}
			hx_flag = false;
			sj_flag = false;
			zb_flag = false;
			yb_flag = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirmation before leaving; "确定" finishes with the right-slide animation, "取消" only closes
	 * the dialog.
	 */
	private void showDrop() {
		String message = "确定放弃发布吗？";
		SolvivoDialog dialog = new SolvivoDialog.Builder(mContext).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CSInputActivity.this.finish();
						CSInputActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Binds every view of the layout set in setTitle, then inflates the template popup and
	 * attaches its adapter.
	 */
	private void initViews() {
		tv_loupan_name = (TextView) findViewById(R.id.tv_loupan_name);
		btn_choosetemplate = (Button) findViewById(R.id.btn_choosetemplate);
		et_loudong_name = (EditText) findViewById(R.id.et_loudong_name);
		tv_loudong_noname = (TextView) findViewById(R.id.tv_loudong_noname);
		rl_loudong_type = (RelativeLayout) findViewById(R.id.rl_loudong_type);
		tv_loudong_type = (TextView) findViewById(R.id.tv_loudong_type);
		et_danyuan = (EditText) findViewById(R.id.et_danyuan);
		rl_license = (RelativeLayout) findViewById(R.id.rl_license);
		tv_license = (TextView) findViewById(R.id.tv_license);
		et_nolicense = (EditText) findViewById(R.id.et_nolicense);
		et_floor = (EditText) findViewById(R.id.et_floor);
		et_allfloor = (EditText) findViewById(R.id.et_allfloor);
		tv_nofloor = (TextView) findViewById(R.id.tv_nofloor);
		et_fanghao = (EditText) findViewById(R.id.et_fanghao);
		et_room = (EditText) findViewById(R.id.et_room);
		et_hall = (EditText) findViewById(R.id.et_hall);
		et_toilet = (EditText) findViewById(R.id.et_toilet);
		et_kitchen = (EditText) findViewById(R.id.et_kitchen);
		tv_nohuxing = (TextView) findViewById(R.id.tv_nohuxing);
		rl_direction = (RelativeLayout) findViewById(R.id.rl_direction);
		tv_direction = (TextView) findViewById(R.id.tv_direction);
		et_price = (EditText) findViewById(R.id.et_price);
		tv_noprice = (TextView) findViewById(R.id.tv_noprice);
		rl_sale = (RelativeLayout) findViewById(R.id.rl_sale);
		tv_sale = (TextView) findViewById(R.id.tv_sale);
		et_buildarea = (EditText) findViewById(R.id.et_buildarea);
		tv_nobuildarea = (TextView) findViewById(R.id.tv_nobuildarea);
		et_usearea = (EditText) findViewById(R.id.et_usearea);
		tv_nousearea = (TextView) findViewById(R.id.tv_nousearea);
		et_discribe = (EditText) findViewById(R.id.et_discribe);
		rl_huxing1 = (RelativeLayout) findViewById(R.id.rl_huxing1);
		rl_huxing2 = (RelativeLayout) findViewById(R.id.rl_huxing2);
		rl_huxing3 = (RelativeLayout) findViewById(R.id.rl_huxing3);
		rl_huxing4 = (RelativeLayout) findViewById(R.id.rl_huxing4);
		rl_huxing5 = (RelativeLayout) findViewById(R.id.rl_huxing5);
		iv_huxing1 = (RemoteImageView) findViewById(R.id.iv_huxing1);
		iv_huxing2 = (RemoteImageView) findViewById(R.id.iv_huxing2);
		iv_huxing3 = (RemoteImageView) findViewById(R.id.iv_huxing3);
		iv_huxing4 = (RemoteImageView) findViewById(R.id.iv_huxing4);
		iv_huxing5 = (RemoteImageView) findViewById(R.id.iv_huxing5);
		iv_hx_delete1 = (ImageView) findViewById(R.id.iv_hx_delete1);
		iv_hx_delete2 = (ImageView) findViewById(R.id.iv_hx_delete2);
		iv_hx_delete3 = (ImageView) findViewById(R.id.iv_hx_delete3);
		iv_hx_delete4 = (ImageView) findViewById(R.id.iv_hx_delete4);
		iv_hx_delete5 = (ImageView) findViewById(R.id.iv_hx_delete5);
		rl_shijing1 = (RelativeLayout) findViewById(R.id.rl_shijing1);
		rl_shijing2 = (RelativeLayout) findViewById(R.id.rl_shijing2);
		rl_shijing3 = (RelativeLayout) findViewById(R.id.rl_shijing3);
		rl_shijing4 = (RelativeLayout) findViewById(R.id.rl_shijing4);
		rl_shijing5 = (RelativeLayout) findViewById(R.id.rl_shijing5);
		iv_shijing1 = (RemoteImageView) findViewById(R.id.iv_shijing1);
		iv_shijing2 = (RemoteImageView) findViewById(R.id.iv_shijing2);
		iv_shijing3 = (RemoteImageView) findViewById(R.id.iv_shijing3);
		iv_shijing4 = (RemoteImageView) findViewById(R.id.iv_shijing4);
		iv_shijing5 = (RemoteImageView) findViewById(R.id.iv_shijing5);
		iv_sj_delete1 = (ImageView) findViewById(R.id.iv_sj_delete1);
		iv_sj_delete2 = (ImageView) findViewById(R.id.iv_sj_delete2);
		iv_sj_delete3 = (ImageView) findViewById(R.id.iv_sj_delete3);
		iv_sj_delete4 = (ImageView) findViewById(R.id.iv_sj_delete4);
		iv_sj_delete5 = (ImageView) findViewById(R.id.iv_sj_delete5);
		rl_zhoubian1 = (RelativeLayout) findViewById(R.id.rl_zhoubian1);
		rl_zhoubian2 = (RelativeLayout) findViewById(R.id.rl_zhoubian2);
		rl_zhoubian3 = (RelativeLayout) findViewById(R.id.rl_zhoubian3);
		rl_zhoubian4 = (RelativeLayout) findViewById(R.id.rl_zhoubian4);
		rl_zhoubian5 = (RelativeLayout) findViewById(R.id.rl_zhoubian5);
		iv_zhoubian1 = (RemoteImageView) findViewById(R.id.iv_zhoubian1);
		iv_zhoubian2 = (RemoteImageView) findViewById(R.id.iv_zhoubian2);
		iv_zhoubian3 = (RemoteImageView) findViewById(R.id.iv_zhoubian3);
		iv_zhoubian4 = (RemoteImageView) findViewById(R.id.iv_zhoubian4);
		iv_zhoubian5 = (RemoteImageView) findViewById(R.id.iv_zhoubian5);
		iv_zb_delete1 = (ImageView) findViewById(R.id.iv_zb_delete1);
		iv_zb_delete2 = (ImageView) findViewById(R.id.iv_zb_delete2);
		iv_zb_delete3 = (ImageView) findViewById(R.id.iv_zb_delete3);
		iv_zb_delete4 = (ImageView) findViewById(R.id.iv_zb_delete4);
		iv_zb_delete5 = (ImageView) findViewById(R.id.iv_zb_delete5);
		rl_yangban1 = (RelativeLayout) findViewById(R.id.rl_yangban1);
		rl_yangban2 = (RelativeLayout) findViewById(R.id.rl_yangban2);
		rl_yangban3 = (RelativeLayout) findViewById(R.id.rl_yangban3);
		rl_yangban4 = (RelativeLayout) findViewById(R.id.rl_yangban4);
		rl_yangban5 = (RelativeLayout) findViewById(R.id.rl_yangban5);
		iv_yangban1 = (RemoteImageView) findViewById(R.id.iv_yangban1);
		iv_yangban2 = (RemoteImageView) findViewById(R.id.iv_yangban2);
		iv_yangban3 = (RemoteImageView) findViewById(R.id.iv_yangban3);
		iv_yangban4 = (RemoteImageView) findViewById(R.id.iv_yangban4);
		iv_yangban5 = (RemoteImageView) findViewById(R.id.iv_yangban5);
		iv_yb_delete1 = (ImageView) findViewById(R.id.iv_yb_delete1);
		iv_yb_delete2 = (ImageView) findViewById(R.id.iv_yb_delete2);
		iv_yb_delete3 = (ImageView) findViewById(R.id.iv_yb_delete3);
		iv_yb_delete4 = (ImageView) findViewById(R.id.iv_yb_delete4);
		iv_yb_delete5 = (ImageView) findViewById(R.id.iv_yb_delete5);
		cb_choosetemplate = (CheckBox) findViewById(R.id.cb_choosetemplate);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		btn_pull_loudong = (Button) findViewById(R.id.btn_pull_loudong);
		btn_pull_license = (Button) findViewById(R.id.btn_pull_license);
		btn_pull_direction = (Button) findViewById(R.id.btn_pull_direction);
		btn_pull_sale = (Button) findViewById(R.id.btn_pull_sale);
		tv_nofanghao = (TextView) findViewById(R.id.tv_nofanghao);
		tv_loupan_name2 = (TextView) findViewById(R.id.tv_loupan_name2);
		ll_top = (RelativeLayout) findViewById(R.id.ll_top);
		ll_top2 = (LinearLayout) findViewById(R.id.ll_top2);

		// The popup content is inflated once and reused; showPop wraps it in a new PopupWindow
		// each time.
		pop_me = LayoutInflater.from(this).inflate(R.layout.pop2, null);
		pop_me.setPadding(0, 0, screenWidth / 48, 0);
		lv = (ListView) pop_me.findViewById(R.id.lv);
		adapter = new TemplateListAdapter(mContext, templateList);
		lv.setAdapter(adapter);
	}

	/**
	 * Bitmap decoded in onActivityResult; it is recycled right after being compressed back to
	 * disk.
	 */
	Bitmap bitmap;

	/**
	 * One listener for all clickable views. Picture slots and delete icons first record the group
	 * flag and the 0-based slot index, which choosePhoto/onActivityResult/UploadTask and
	 * deletePhoto then read.
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_choosetemplate:
				Analytics.trackEvent("新房帮app-2.6.1-发布页-录入出售房源页", "点击", "选用模板");
				showTemplate();
				break;
			case R.id.rl_loudong_type:
				showDialog("请选择楼栋类型", item_loudong_type, tv_loudong_type);
				break;
			case R.id.btn_pull_loudong:
				showDialog("请选择楼栋类型", item_loudong_type, tv_loudong_type);
				break;
			case R.id.rl_license:
				showLicense();
				break;
			case R.id.btn_pull_license:
				showLicense();
				break;
			case R.id.rl_direction:
				showDialog("请选择朝向", item_direction, tv_direction);
				break;
			case R.id.btn_pull_direction:
				showDialog("请选择朝向", item_direction, tv_direction);
				break;
			case R.id.rl_sale:
				showDialog("请选择销售状态", item_sale_state, tv_sale);
				break;
			case R.id.btn_pull_sale:
				showDialog("请选择销售状态", item_sale_state, tv_sale);
				break;
			// Slot taps reach here only on the placeholder slot, because set*Photo turns off
			// clicking on filled slots.
			case R.id.rl_huxing1:
				hx_flag = true;
				hx_photoNum = 0;
				choosePhoto();
				break;
			// The delete icon sets the same flag and index as its slot, but leads to deletePhoto
			// instead of the picker.
			case R.id.iv_hx_delete1:
				hx_flag = true;
				hx_photoNum = 0;
				deletePhoto();
				break;
			case R.id.rl_huxing2:
				hx_flag = true;
				hx_photoNum = 1;
				choosePhoto();
				break;
			case R.id.iv_hx_delete2:
				hx_flag = true;
				hx_photoNum = 1;
				deletePhoto();
				break;
			case R.id.rl_huxing3:
				hx_flag = true;
				hx_photoNum = 2;
				choosePhoto();
				break;
			case R.id.iv_hx_delete3:
				hx_flag = true;
				hx_photoNum = 2;
				deletePhoto();
				break;
			case R.id.rl_huxing4:
				hx_flag = true;
				hx_photoNum = 3;
				choosePhoto();
				break;
			case R.id.iv_hx_delete4:
				hx_flag = true;
				hx_photoNum = 3;
				deletePhoto();
				break;
			case R.id.rl_huxing5:
				hx_flag = true;
				hx_photoNum = 4;
				choosePhoto();
				break;
			case R.id.iv_hx_delete5:
				hx_flag = true;
				hx_photoNum = 4;
				deletePhoto();
				break;
			case R.id.rl_shijing1:
				sj_flag = true;
				sj_photoNum = 0;
				choosePhoto();
				break;
			case R.id.iv_sj_delete1:
				sj_flag = true;
				sj_photoNum = 0;
				deletePhoto();
				break;
			case R.id.rl_shijing2:
				sj_flag = true;
				sj_photoNum = 1;
				choosePhoto();
				break;
			case R.id.iv_sj_delete2:
				sj_flag = true;
				sj_photoNum = 1;
				deletePhoto();
				break;
			case R.id.rl_shijing3:
				sj_flag = true;
				sj_photoNum = 2;
				choosePhoto();
				break;
			case R.id.iv_sj_delete3:
				sj_flag = true;
				sj_photoNum = 2;
				deletePhoto();
				break;
			case R.id.rl_shijing4:
				sj_flag = true;
				sj_photoNum = 3;
				choosePhoto();
				break;
			case R.id.iv_sj_delete4:
				sj_flag = true;
				sj_photoNum = 3;
				deletePhoto();
				break;
			case R.id.rl_shijing5:
				sj_flag = true;
				sj_photoNum = 4;
				choosePhoto();
				break;
			case R.id.iv_sj_delete5:
				sj_flag = true;
				sj_photoNum = 4;
				deletePhoto();
				break;
			case R.id.rl_zhoubian1:
				zb_flag = true;
				zb_photoNum = 0;
				choosePhoto();
				break;
			case R.id.iv_zb_delete1:
				zb_flag = true;
				zb_photoNum = 0;
				deletePhoto();
				break;
			case R.id.rl_zhoubian2:
				zb_flag = true;
				zb_photoNum = 1;
				choosePhoto();
				break;
			case R.id.iv_zb_delete2:
				zb_flag = true;
				zb_photoNum = 1;
				deletePhoto();
				break;
			case R.id.rl_zhoubian3:
				zb_flag = true;
				zb_photoNum = 2;
				choosePhoto();
				break;
			case R.id.iv_zb_delete3:
				zb_flag = true;
				zb_photoNum = 2;
				deletePhoto();
				break;
			case R.id.rl_zhoubian4:
				zb_flag = true;
				zb_photoNum = 3;
				choosePhoto();
				break;
			case R.id.iv_zb_delete4:
				zb_flag = true;
				zb_photoNum = 3;
				deletePhoto();
				break;
			case R.id.rl_zhoubian5:
				zb_flag = true;
				zb_photoNum = 4;
				choosePhoto();
				break;
			case R.id.iv_zb_delete5:
				zb_flag = true;
				zb_photoNum = 4;
				deletePhoto();
				break;
			case R.id.rl_yangban1:
				yb_flag = true;
				yb_photoNum = 0;
				choosePhoto();
				break;
			case R.id.iv_yb_delete1:
				yb_flag = true;
				yb_photoNum = 0;
				deletePhoto();
				break;
			case R.id.rl_yangban2:
				yb_flag = true;
				yb_photoNum = 1;
				choosePhoto();
				break;
			case R.id.iv_yb_delete2:
				yb_flag = true;
				yb_photoNum = 1;
				deletePhoto();
				break;
			case R.id.rl_yangban3:
				yb_flag = true;
				yb_photoNum = 2;
				choosePhoto();
				break;
			case R.id.iv_yb_delete3:
				yb_flag = true;
				yb_photoNum = 2;
				deletePhoto();
				break;
			case R.id.rl_yangban4:
				yb_flag = true;
				yb_photoNum = 3;
				choosePhoto();
				break;
			case R.id.iv_yb_delete4:
				yb_flag = true;
				yb_photoNum = 3;
				deletePhoto();
				break;
			case R.id.rl_yangban5:
				yb_flag = true;
				yb_photoNum = 4;
				choosePhoto();
				break;
			case R.id.iv_yb_delete5:
				yb_flag = true;
				yb_photoNum = 4;
				deletePhoto();
				break;
			// Updates is_template from the checkbox state after the click, so the value sent
			// follows what is shown.
			case R.id.cb_choosetemplate:
				if (type == 2) {
					Analytics.trackEvent("新房帮app-2.6.1-编辑页-编辑房源页", "点击", "勾选保存为房源模板");
				} else {
					Analytics.trackEvent("新房帮app-2.6.1-发布页-录入出售房源页", "点击", "勾选保存为房源模板");
				}
				if (cb_choosetemplate.isChecked()) {
					is_template = "Y";
				} else {
					is_template = "N";
				}
				break;
			case R.id.btn_publish:
				if (type == 2) {
					Analytics.trackEvent("新房帮app-2.6.1-编辑页-编辑房源页", "点击", "发布房源");
				} else {
					Analytics.trackEvent("新房帮app-2.6.1-发布页-录入出售房源页", "点击", "发布房源");
				}
				publish();
				break;
			}
		}
	};

	/**
	 * Thumbnail size in pixels passed to ImageUtils.getImgPath, set in initDatas from the display
	 * density.
	 */
	int imgWidth, imgHeight;
	/**
	 * 1 when the form was filled from a template; setCSHouse then keeps the room number field
	 * unchanged.
	 */
	private int ishouseNum;
	/**
	 * The listing or template being shown; set by GetDetailAsy or a template pick, and read by
	 * setCSHouse and, in edit mode, by set*Photo.
	 */
	TemplateInfo info;
	/**
	 * Placeholder image for the first empty slot of each picture group.
	 */
	private BitmapDrawable initbitmap;

	/**
	 * Picture URLs per group, keyed by slot index 0..4; keys must stay contiguous from 0, which
	 * deletePicUrls restores after each removal.
	 */
	private Map<Integer, String> hx_picsUrls = new HashMap<Integer, String>();
	private Map<Integer, String> sj_picsUrls = new HashMap<Integer, String>();
	private Map<Integer, String> zb_picsUrls = new HashMap<Integer, String>();
	private Map<Integer, String> yb_picsUrls = new HashMap<Integer, String>();

	/**
	 * Edit-mode uploads per group, keyed by slot; set*Photo merges them over the server list and
	 * deletePhoto clears them.
	 */
	private Map<Integer, String> edit_hx_picsUrls = new HashMap<Integer, String>();
	private Map<Integer, String> edit_sj_picsUrls = new HashMap<Integer, String>();
	private Map<Integer, String> edit_zb_picsUrls = new HashMap<Integer, String>();
	private Map<Integer, String> edit_yb_picsUrls = new HashMap<Integer, String>();

	/**
	 * 0-based slot index last tapped in each group, set by onClicker before a pick or a delete.
	 */
	private int hx_photoNum;
	private int sj_photoNum;
	private int zb_photoNum;
	private int yb_photoNum;

	/**
	 * Marks which group the pending pick, upload or delete belongs to; UploadTask and onKeyDown
	 * clear all four, and deletePhoto clears the one it used.
	 */
	private boolean hx_flag;
	private boolean sj_flag;
	private boolean zb_flag;
	private boolean yb_flag;
	RemoteImageManager manager;

	/**
	 * Called from MainActivity for its right header button; it runs the same validation and
	 * publish as the on-screen button.
	 */
	@Override
	public void handlerRightBtn() {
		publish();
	}

	@Override
	public void handlerRightBtn2() {

	}

	/**
	 * Decode options shared by both picture paths; RGB_565 uses half the memory of ARGB_8888 per
	 * pixel.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Holds the last OutOfMemoryError during decoding; non-null keeps the retry loop running, and
	 * the gallery path uses null to mean a first attempt.
	 */
	private Error error = null;
	/**
	 * Current inSampleSize; raised on each OutOfMemoryError and reset to 1 after a successful
	 * decode.
	 */
	private int size = 1;
	float density = 1;
	/**
	 * Path of the file prepared by the latest pick, cleared at the start of each onActivityResult.
	 */
	String filePath = "";
	String orientation = "";
	/**
	 * Folder name under "<external storage>/.solvivo" where checkSDCard creates camera target
	 * files.
	 */
	private final String TEMP_FILE_DIR = "temp_file";
}
