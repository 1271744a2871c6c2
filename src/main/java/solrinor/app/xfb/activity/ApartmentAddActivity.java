/*
 * Add-or-edit form for one floor plan of the user's shop project. The "title" intent extra picks
 * create or edit mode, which sets the header text, the analytics calls and the submit endpoint.
 * Any "apartment" extra is shown in the form through setData. Tapping the picture row loads the
 * project's room list in GetApartmentPicAsy, offers it in a list dialog and opens the album screen
 * with request 110. That screen's result returns through onActivityResult into setData. Submitting
 * runs isvalid, which writes the form into the shared apartmentInfo field that SubmitApartmentAsy
 * then reads on a background thread.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.entity.ApartmentInfo;
import solrinor.app.xfb.entity.Projname;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.RoomInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.view.SolvivoDialog;
import solrinor.app.xfb.widget.wheel.OnWheelChangedListener;
import solrinor.app.xfb.widget.wheel.OnWheelScrollListener;
import solrinor.app.xfb.widget.wheel.WheelView;
import solrinor.app.xfb.widget.wheel.adapter.ArrayWheelAdapter;

public class ApartmentAddActivity extends BaseActivity {
	private View header_bar;// 标题栏
	private ImageView iv_header_left,iv_header_right;//头部左右按钮
	private TextView tv_header_middle;
	private RemoteImageView iv_apartment_pic;//户型图上传
	private RelativeLayout rl_apartment_jushi,rl_apartment_pic;//居室
	private ImageView iv_apartment_jushi; //居室后箭头
	private TextView tv_apartment_room,tv_apartment_total_price;//选择的居室
	private EditText et_apartment_name,et_apartment_unit_price,et_apartment_discount,et_apartment_square;//户型名字、抵扣
	private RadioButton rbtn_jingzhuang,rbtn_maopi;
	//属性
	private Intent intent=null;
	private String imagePath; //图片url
	private String localPath; //本地图片地址
	private PopupWindow popupWindow;
	/**
	 * Sample size for the decode retry loops in uploadImage; it is raised by one after each
	 * OutOfMemoryError and reset to 1 after a successful decode.
	 */
	private int size = 1;
	BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Last OutOfMemoryError caught by a decode loop; the do-while loops repeat while it is
	 * non-null.
	 */
	private Error error = null;
	private Bitmap bitmap;//用于存储图片
	public File tempFile;// 用于存放压缩过后的小图文件
	private String[] choose_type1, choose_type2, choose_type3, choose_type4;//房型类型
	/**
	 * Current room, hall, toilet and kitchen labels; isvalid sends only the first character of
	 * each, so "3室" is sent as "3".
	 */
	private String CHOOSE_TYPE1 = "1室",CHOOSE_TYPE2="1厅",CHOOSE_TYPE3="1卫",CHOOSE_TYPE4="1厨"; //户型参数
	private WheelView wv_room, wv_hall, wv_toilet, wv_kitchen; //四个条滚轮
	private float density = 1;
	private TextView tv_hometype_pop;//弹出的框
	/**
	 * Failed upload count for UploadTask; it is reset to 0 before each new upload and allows one
	 * retry.
	 */
	private int reuploadTime = 0;
	/**
	 * Form state shared by setData, isvalid, onActivityResult and SubmitApartmentAsy; isvalid
	 * creates it when it is null.
	 */
	private ApartmentInfo apartmentInfo = null;  //户型对象
	/**
	 * Both heights are measured in onWindowFocusChanged and used to place the success toast.
	 */
	private int statusbarHeight = 0;
	private int bar_height = 0;
	/**
	 * The unit-price watcher ignores its first afterTextChanged and only clears this flag. In edit
	 * mode that call comes from setData's setText; otherwise it is the user's first edit.
	 */
	private boolean isLoad1 = true;
	/**
	 * True only while the finished-decoration button is checked; isvalid maps it to is_jingzhuang
	 * "y", otherwise "n".
	 */
	private boolean isCheck = false;
	private LinearLayout ll_apartment_body = null;
	/**
	 * Null means the room list is not loaded, so a tap requests it; empty means it loaded with no
	 * rooms, so a tap shows the no-data dialog.
	 */
	private List<RoomInfo> itemlist = null;
	/**
	 * Rooms whose num equals num_added; these rooms also stay in itemlist.
	 */
	private List<RoomInfo> tempItemlist = null;
	/**
	 * Builder of the room picker; it is cleared when an item is picked or the dialog is cancelled,
	 * so the next tap builds a fresh one.
	 */
	private AlertDialog.Builder ab_select = null;
	private boolean isFirst = true;
	private GetApartmentPicAsy dataAsy = null;//户型图task
	private boolean isCreate = true;//判断添加还是编辑户型
	/**
	 * Supplies newcode to both the room-list request and the submit request.
	 */
	private ProjnameList projnameInfo=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens and resizes the window when the keyboard
		// is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.xfb_apartment_add);
		intent = getIntent();
		apartmentInfo = (ApartmentInfo) intent.getSerializableExtra("apartment");
		String title = intent.getStringExtra("title");
		// A missing title or the add title selects create mode; any other title selects edit mode.
		if (StringUtils.isNullOrEmpty(title) || "添加户型".equals(title)) {
			isCreate = true;
			Analytics.showPageView("新房帮app-2.6.1-添加户型");
		}else {
			isCreate = false;
		}
		// Must be set before any task runs, since both tasks read projnameInfo.newcode in the
		// background.
		projnameInfo=mApp.getShop_projname(mApp.getUserInfo_Xfb());
		initWheelData();
		// initView must run before registerListener and setData, which both use the views it looks
		// up.
		initView();
		registerListener();
		//从编辑进入 回显
		if (apartmentInfo != null) {
			// Runs after registerListener, so setData's setText calls already reach the watchers.
			// The area watcher computes the total here, and the price watcher uses up its
			// first-call skip.
			setData(apartmentInfo);
		}
	}
	/* 请求户型图数据信息 */
	private void requestAdapterPic() {
		// Cancels any earlier fetch so only one room-list request is in flight; a cancelled
		// AsyncTask does not run onPostExecute.
		if (dataAsy != null) {
			dataAsy.cancel(true);
		}
		dataAsy = new GetApartmentPicAsy();
		dataAsy.execute("168.aspx");
	}
	private void registerListener() {
		iv_header_left.setOnClickListener(this);
		iv_header_right.setOnClickListener(this);
		rl_apartment_pic.setOnClickListener(this);
		// isCheck follows this button's checked state in both directions.
		rbtn_jingzhuang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isCreate){
					Analytics.trackEvent("新房帮app-2.6.1-添加户型", "点击", "精装修");
				}
				isCheck = isChecked;
			}
		});
		// Only a check clears isCheck; unchecking this button leaves isCheck unchanged.
		rbtn_maopi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isCreate) {
					Analytics.trackEvent("新房帮app-2.6.1-添加户型", "点击","毛坯");
				}
				if (isChecked) {
					isCheck = false;
				}
			}
		});
		//建筑面积 
		et_apartment_square.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {
				// decimal may call setText on this same field, which calls this watcher again with
				// the tidied text. It writes only when the length changes, so the nested call
				// ends.
				decimal(s, et_apartment_square);
				// 建筑面积
				String square = et_apartment_square.getText().toString();
				// 单价
				String unit_price = et_apartment_unit_price.getText().toString();
				if (!StringUtils.isNullOrEmpty(square) && !StringUtils.isNullOrEmpty(unit_price)) {
					// The total is area times unit price; formatDoubleMoney divides it by 10000,
					// so 100 × 15000 = 1500000 is shown as "150万元".
					double total_price = Double.parseDouble(square)* Double.parseDouble(unit_price);
					tv_apartment_total_price.setText(formatDoubleMoney(total_price, 2) + "万元");
				} else {
					tv_apartment_total_price.setText("万元");
				}
			}
		});
		//单价
		et_apartment_unit_price.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {
				if (!isLoad1) {
					String unit_price = s.toString().trim();
					int reindex = -1;
					int index = -1;
					int templ = unit_price.length();
					int l = unit_price.length();
					// Finds the first non-zero character. For "0085" index ends at 2; for "000" it
					// reaches 3, which strips the whole string.
					for (int i = 0; i < l; i++) {
						char c = unit_price.charAt(i);
						if (c == '0') {
							index = i + 1;
						} else {
							if (c != '0') {
								index = i;
								break;
							}
						}
					}
					// Index 0 means the text has no leading zero, and -1 means the text is empty;
					// neither case rewrites the text.
					if (index != -1 && index != 0) {
						unit_price = unit_price.substring(index);
						templ = unit_price.length();
						reindex = 0;
					} else {
						reindex = -1;
					}
					// Writes back only when zeros were stripped; the nested watcher call sees no
					// leading zero, so the rewriting stops.
					if (templ != l) {
						et_apartment_unit_price.setText(unit_price);
					}
					// After stripping, the cursor goes to the start of the field; otherwise it
					// stays where it was.
					if (reindex == 0) {
						et_apartment_unit_price.setSelection(reindex);
					} else {
						et_apartment_unit_price.setSelection(et_apartment_unit_price.getSelectionStart());
					}
					// 建筑面积
					String square = et_apartment_square.getText().toString().trim();
					if (!StringUtils.isNullOrEmpty(square)
							&& !StringUtils.isNullOrEmpty(unit_price)) {
						// The catch covers partial input that Double cannot parse, such as a lone
						// dot, and shows a bare unit instead of a total.
						try {
							double total_price = Double
									.parseDouble(unit_price)
									* Double.parseDouble(square);
							tv_apartment_total_price.setText(formatDoubleMoney(
									total_price, 2) + "万元");
						} catch (NumberFormatException e) {
							tv_apartment_total_price.setText("万元");
						}
					} else {
						tv_apartment_total_price.setText("万元");
					}
				} else {
					isLoad1 = false;
				}
			}
		});
	}
	/** 将选择的户型字段复制到已有的户型对象中 */
	private ApartmentInfo copyToApartmentInfo(ApartmentInfo src, ApartmentInfo des) {
		des.title = src.title;
		des.added = src.added;
		des.hall = src.hall;
		des.room = src.room;
		des.kitchen = src.kitchen;
		des.toilet = src.toilet;
		des.buildingarea = src.buildingarea;
		des.url=src.url;
		return des;
	}
	/** 去掉输入中多余的前导0，小数最多保留两位 */
	private void decimal(CharSequence s, EditText et) {
		String temp = s.toString();
		String etstr = s.toString();
		int index = -1;
		int reindex = -1;
		String str = "";
		// A single character, including a lone "." or "0", is left as typed.
		if (!StringUtils.isNullOrEmpty(temp) && temp.contains(".")
				&& temp.length() > 1) {
			String tempstr = "";
			boolean isDox = false;
			String doublenum = temp;
			// String.split drops trailing empty strings, so "5." splits into one part; the
			// strs.length <= 1 branch then restores the trailing dot.
			String strs[] = doublenum.split("\\.");
			int l = strs[0].length();
			for (int i = 0; i < l; i++) {
				char c = strs[0].charAt(i);
				if (c == '0') {
					index = i + 1;
				} else {
					if (c != '0') {
						index = i;
						break;
					}
				}
			}
			if (index != -1 && index != 0) {
				strs[0] = strs[0].substring(index);
				reindex = 0;
			} else {
				reindex = -1;
			}
			if (strs[0].length() == 0) {
				strs[0] = "0";
				reindex = 1;
			}
			// Truncates the fraction and does not round, so "1.239" becomes "1.23".
			if (strs.length > 1 && strs[1].length() > 2) {
				strs[1] = strs[1].substring(0, 2);
				isDox = true;
			}
			if (strs.length <= 1) {
				tempstr = strs[0] + ".";
			} else {
				tempstr = strs[0] + "." + strs[1];
			}
			etstr = tempstr;
			str = etstr.toString();
			// Writes back only when the length changed, because setText calls the text watcher
			// again.
			if (str.length() != temp.length()) {
				et.setText(str);
			}
			// The cursor moves to the end after truncation or after zeros were stripped or filled
			// in; otherwise it is left alone.
			if (isDox) {
				et.setSelection(str.length());
			} else {
				if (reindex != -1) {
					et.setSelection(str.length());
				}
			}
		} else {
			if (!StringUtils.isNullOrEmpty(temp) && !temp.contains(".")
					&& temp.length() > 1) {
				String tempStr = temp;
				// Without a dot, the same leading-zero scan turns "0012" into "12" and "00" into
				// an empty string, then puts the cursor at position 0.
				int l = temp.length();
				for (int i = 0; i < l; i++) {
					char c = tempStr.charAt(i);
					if (c == '0') {
						index = i + 1;
					} else {
						if (c != '0') {
							index = i;
							break;
						}
					}
				}
				if (index != -1 && index != 0) {
					tempStr = tempStr.substring(index);
					reindex = 0;
				} else {
					reindex = -1;
				}
				etstr = tempStr;
				str = etstr.toString();
				if (str.length() != temp.length()) {
					et.setText(str);
				}
				if (reindex == 0) {
					et.setSelection(reindex);
				} else {
					if (reindex != -1) {
						et.setSelection(str.length());
					}
				}
			}
		}
	}
	
	private void initWheelData() {
		// Screen density scales the wheel dialog width in showWheelDialog.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density;
		// These arrays feed the four wheels. Their labels must match the CHOOSE_TYPE strings for
		// showWheelDialog to find the current positions.
		choose_type1 = getResources().getStringArray(R.array.loupan_type_1);
		choose_type2 = getResources().getStringArray(R.array.loupan_type_2);
		choose_type3 = getResources().getStringArray(R.array.loupan_type_3);
		choose_type4 = getResources().getStringArray(R.array.loupan_type_4);
	}
	private void initView(){
		ll_apartment_body = (LinearLayout) findViewById(R.id.ll_apartment_body);
		header_bar = (View) findViewById(R.id.header_bar);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		iv_header_right = (ImageView) findViewById(R.id.iv_header_right);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		iv_apartment_pic = (RemoteImageView) findViewById(R.id.iv_apartment_pic);
		tv_apartment_room = (TextView) findViewById(R.id.tv_apartment_jushi);
		rl_apartment_jushi = (RelativeLayout) findViewById(R.id.rl_apartment_jushi);
		rl_apartment_pic = (RelativeLayout) findViewById(R.id.rl_apartment_pic);
		et_apartment_square = (EditText) findViewById(R.id.et_apartment_square);
		et_apartment_unit_price = (EditText) findViewById(R.id.et_apartment_unit_price);
		tv_apartment_total_price = (TextView) findViewById(R.id.tv_apartment_total_price);
		et_apartment_name = (EditText) findViewById(R.id.et_apartment_name);
		et_apartment_discount = (EditText) findViewById(R.id.et_apartment_discount);
		rbtn_maopi = (RadioButton) findViewById(R.id.rbtn_maopi);
		rbtn_jingzhuang = (RadioButton) findViewById(R.id.rbtn_jingzhuang);
		iv_apartment_jushi = (ImageView) findViewById(R.id.iv_apartment_jushi);
		if (isCreate) {
			tv_header_middle.setText("添加户型");	
		}else {
			tv_header_middle.setText("编辑户型");
		}
		// Room type, name and area cannot be edited here; setData fills them from the passed-in
		// plan or from the album result.
		rl_apartment_jushi.setClickable(false);
		iv_apartment_jushi.setVisibility(View.INVISIBLE);
		et_apartment_name.setEnabled(false);
		et_apartment_square.setEnabled(false);
	}
	/**
	 * Heights read in onCreate would still be 0, so they are measured once the window has focus
	 * and layout has run.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		statusbarHeight = rect.top;// 状态栏的高度
		bar_height = header_bar.getHeight();// 标题栏的高度
	}
	/** 判断用户填写的字段是否合法 */
	private boolean isvalid() { 
		boolean valid = false;
		Drawable d = iv_apartment_pic.getDrawable();
		// The picture counts as set only if the view's drawable does not share its constant state
		// with the default placeholder drawable.
		if (d != null && !getResources().getDrawable(R.drawable.xfb_apartment_detail_default).getConstantState().equals(d.getConstantState())) {
			if (apartmentInfo == null) {
				apartmentInfo = new ApartmentInfo();
			}
			apartmentInfo.url = imagePath;
			if (StringUtils.isNullOrEmpty(tv_apartment_room.getText().toString().trim())) {
				toast("请选择居室");
			} else {
				apartmentInfo.room = CHOOSE_TYPE1.charAt(0)+"";
				apartmentInfo.hall = CHOOSE_TYPE2.charAt(0)+"";
				apartmentInfo.toilet = CHOOSE_TYPE3.charAt(0)+"";
				apartmentInfo.kitchen = CHOOSE_TYPE4.charAt(0)+"";
				if (StringUtils.isNullOrEmpty(et_apartment_square.getText().toString().trim())) {
					toast("请填写面积");
				} else {
					String square = et_apartment_square.getText().toString().trim();
					// Rejects an area with a leading or trailing dot, such as "5." or ".5".
					if (square.charAt(0) == '.' || square.charAt(square.length() - 1) == '.') {
						toast("面积填写的格式有误，请修改！");
					} else {
						apartmentInfo.buildingarea = et_apartment_square.getText().toString().trim();
						if (StringUtils.isNullOrEmpty(et_apartment_unit_price.getText().toString().trim())) {
							toast("请填写单价");
						} else {
							apartmentInfo.price_num = et_apartment_unit_price.getText().toString().trim();
							apartmentInfo.title = et_apartment_name.getText().toString().trim();// 可以为空
							apartmentInfo.intro = et_apartment_discount.getText().toString().trim();// 可以为空
							if (isCheck) {
								apartmentInfo.is_jingzhuang = "y";
							} else {
								apartmentInfo.is_jingzhuang = "n";
							}
							valid = true;
						}
					}
				}
			}
		} else {
			toast("请上传户型图");
		}
		return valid;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_left:
			// The back arrow asks whether to save; choosing cancel there closes the screen.
			submitDialog("是否保存？",true);
			break;
		case R.id.iv_header_right:
			if (isCreate) {
				Analytics.trackEvent("新房帮app-2.6.1-添加户型", "点击", "完成按钮");
			}
			// Validation runs here before the confirm dialog and again inside it, so the form is
			// checked again just before sending.
			if (isvalid()) {
				submitDialog("确定提交？",false);
			}
			break;
		case R.id.rl_apartment_pic:
			if (isCreate) {
				Analytics.trackEvent("新房帮app-2.6.1-添加户型", "点击", "户型图上传");
			}
			// Dispatches on the three itemlist states: rooms exist, loaded but empty, or not
			// loaded yet.
			if (itemlist != null && itemlist.size() != 0) {
				showPicDialog(itemlist.toArray(new RoomInfo[] {}));
			} else if (itemlist != null && itemlist.size() == 0) {
				showNoDateDialog();
			} else {
				requestAdapterPic();
			}
			break;
		case R.id.rl_apartment_jushi:
			showWheelDialog();
			break;
		default:
			break;
		}
	}
	/** 户型参数滚轮对话框 */
	protected void showWheelDialog() {
		int roomIndex = 0, hallIndex = 0, toiletIndex = 0, kitchenIndex = 0;
		for (int i = 0; i < choose_type1.length; i++) {
			if (CHOOSE_TYPE1.equals(choose_type1[i])) {
				roomIndex = i;
			}
		}
		for (int i = 0; i < choose_type2.length; i++) {
			if (CHOOSE_TYPE2.equals(choose_type2[i])) {
				hallIndex = i;
			}
		}
		for (int i = 0; i < choose_type3.length; i++) {
			if (CHOOSE_TYPE3.equals(choose_type3[i])) {
				toiletIndex = i;
			}
		}
		for (int i = 0; i < choose_type4.length; i++) {
			if (CHOOSE_TYPE4.equals(choose_type4[i])) {
				kitchenIndex = i;
			}
		}
		Utils.hideSoftKeyBoard(this);
		View layout = LayoutInflater.from(mContext).inflate( R.layout.xfb_hometype_picker_forth, null);
		tv_hometype_pop = (TextView) layout.findViewById(R.id.tv_homeType_pop);
		wv_room = (WheelView) layout.findViewById(R.id.wheel_room);
		wv_hall = (WheelView) layout.findViewById(R.id.wheel_hall);
		wv_toilet = (WheelView) layout.findViewById(R.id.wheel_toilet);
		wv_kitchen = (WheelView) layout.findViewById(R.id.wheel_kitchen);
		Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
		initWheel(wv_room, choose_type1, roomIndex);
		initWheel(wv_hall, choose_type2, hallIndex);
		initWheel(wv_toilet, choose_type3, toiletIndex);
		initWheel(wv_kitchen, choose_type4, kitchenIndex);
		tv_hometype_pop.setText(CHOOSE_TYPE1 + CHOOSE_TYPE2 + CHOOSE_TYPE3+ CHOOSE_TYPE4);
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// OK copies the wheel positions into the CHOOSE_TYPE labels and the room text;
				// Cancel leaves both unchanged.
				CHOOSE_TYPE1 = choose_type1[wv_room.getCurrentItem()];
				CHOOSE_TYPE2 = choose_type2[wv_hall.getCurrentItem()];
				CHOOSE_TYPE3 = choose_type3[wv_toilet.getCurrentItem()];
				CHOOSE_TYPE4 = choose_type4[wv_kitchen.getCurrentItem()];
				tv_apartment_room.setText(CHOOSE_TYPE1 + CHOOSE_TYPE2+ CHOOSE_TYPE3 + CHOOSE_TYPE4);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is 300 dp wide, converted to pixels with the density read in initWheelData.
		lp.width = (int) (300 * density);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	/**
	 * Rebuilds the preview from all four wheels, whichever wheel moved.
	 */
	protected void updatePopText(WheelView wheel1) {
		 tv_hometype_pop.setText(choose_type1[wv_room.getCurrentItem()]
				+ choose_type2[wv_hall.getCurrentItem()]
				+ choose_type3[wv_toilet.getCurrentItem()]
				+ choose_type4[wv_kitchen.getCurrentItem()]);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.update();
		}
	}
	
	/**
	 * 初始化滚轮
	 * 
	 * @param arr
	 *            参数数组
	 * @param index
	 *            wheel的默认选中的position
	 */
	private void initWheel(WheelView wv, String[] arr, int index) {
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, arr));
		wv.setCurrentItem(index);
		wv.addChangingListener(changedListener);
		wv.addScrollingListener(scrolledListener);
		wv.setCyclic(false);
	}
	/**
	 * Wheel scrolled listener
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}
		public void onScrollingFinished(WheelView wheel) {
			updatePopText(wheel);
		}
	};
	/**
	 * Wheel changed listener
	 */
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updatePopText(wheel);
		}
	};
	/** 上传户型图 */
	private void showPicDialog(final RoomInfo[] items) {
		// One slot is added for the cancel entry, so clicking index items.length means cancel and
		// opens nothing.
		String[] temp = new String[items.length + 1];
		int index = items.length;
		for (int i = 0; i < index; i++) {
			temp[i] = items[i].display;
		}
		temp[index] = "取消";
		// While a builder is still held, show() displays a dialog from it and no new builder is
		// made; a new builder is made only when none is held.
		if (ab_select == null || ab_select.show() == null) {
			ab_select = new AlertDialog.Builder(mContext);
			ab_select.setCancelable(false);
			ab_select.setItems(temp, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (which != items.length) {
						Intent intent = new Intent(mContext,
								ApartmentAblumListActivity.class);
						intent.putExtra("selectRoom", items[which].param_room);
						intent.putExtra("selectRoomName", items[which].display);
						// Request code 110 is the one onActivityResult accepts for the chosen
						// plan.
						startActivityForResultAndAnima(intent, 110);
					}
					ab_select = null;
				}
			});
			ab_select
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							ab_select = null;
						}
					});
			ab_select.show();
		}
	}
	/** 提交 */
	private void submitDialog(String str, final boolean isClose) {
		SolvivoDialog.Builder dialog = new SolvivoDialog.Builder(mContext);
		dialog.setMessage(str);
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isvalid()) {
							// 添加户型与编辑户型使用不同接口
							if (isCreate) {
								new SubmitApartmentAsy().execute("138.aspx");
							} else {
								new SubmitApartmentAsy().execute("141.aspx");
							}
						}
					}
				});
		dialog.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isClose) {
							finish();
						}
					}
				});
		dialog.show();
	}
	/** 楼盘没有户型图时弹出的对话框 */
	private void showNoDateDialog() {
		SolvivoDialog.Builder dialog = new SolvivoDialog.Builder(mContext);
		dialog.setMessage("亲，本楼盘还没有户型图哦，您可以通知搜房网工作人员及时发布，谢谢！");
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		dialog.show();
		return;
	}
	/** 所有户型都已发布时弹出的对话框 */
	private void showSelectedPicDialog() {
		SolvivoDialog.Builder dialog = new SolvivoDialog.Builder(mContext);
		dialog.setMessage("亲，您的所有户型都已发布，不能重复上传了哦！");
		dialog.setNegativeButton("确定",new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tempItemlist.clear();
						tempItemlist = null;
					}
				});
		dialog.show();
		return;
	}
	/** 返回的参数，获取 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a 110 result that carries an "apartment" extra is used; any other result is
		// ignored.
		if (requestCode == 110 && resultCode == 110
				&& data.hasExtra("apartment")) {
			ApartmentInfo temp = (ApartmentInfo) data.getSerializableExtra("apartment"); 
			// In edit mode the picked fields are merged into the existing record so its hid, price
			// and intro survive. In create mode the picked plan only fills the form, and isvalid
			// builds the record later.
			if (apartmentInfo != null && !isCreate) { 
				temp = copyToApartmentInfo(temp, apartmentInfo);
			}
			setData(temp);
		}
	}
	/** url压缩过后，得到url上传 */
	private void uploadImage( int requestCode, int resultCode, Intent data) {
		if (requestCode == 101) {  //拍照是101
			runOnUiThread(new Runnable() { 
				private String photourl;

				public void run() {
					bitmap = null;
					// When tempFile is null, its path is read back from shared preferences.
					if (tempFile == null) {
						photourl = new ShareUtils(mContext).getStringForShare("tempfilepath", "tempFiepath");
						tempFile = new File(photourl);
						UtilsLog.e("msg", tempFile.getAbsolutePath());
					}
					if (tempFile.length() > 0) {
						// Files over 1 MB are decoded at 1/n size, with n the size in MB rounded
						// up; for example 2.5 MB gives a sample size of 3.
						if (tempFile.length() > 1024 * 1024) {
							size = (int) Math.ceil(((float) tempFile.length())
									/ (1024 * 1024));
						}
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// An OutOfMemoryError raises the sample size and tries again. Other
						// exceptions leave error unchanged, so the loop stops when it was null.
						do {
							try {
								options.inSampleSize = size;
								AlbumAndComera.rotate90(tempFile
										.getAbsolutePath());
								bitmap = ImageUtils.fitSizeImg(tempFile
										.getAbsolutePath());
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
						try {
							// Overwrites the temp file with a quality-80 JPEG; the path is kept in
							// localPath for the retry upload.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
									new FileOutputStream(tempFile));
							imagePath = tempFile.getAbsolutePath();
							// 保存本地图片地址，如果上传失败的时候，使用
							localPath = imagePath;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else if (requestCode == 102) {  //选择图片
			if (data == null) {
				return;
			}
			ContentResolver cr = null;
			Uri uri;
			uri = data.getData();
			String img = uri.toString();
			// 验证图片格式
			if (!AlbumAndComera.isImage(img)) {
				Utils.toast(mContext, "图片格式不正确!");
				return;
			}
			String strpath = null;
			bitmap = null;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			do {
				try {
					cr = mContext.getContentResolver();
					// The picked stream is copied to a local file first, so size checks,
					// compression and the upload all work on a file path.
					strpath = AlbumAndComera.convertStream2File(cr
							.openInputStream(uri));
					if (new File(strpath).length() > 1024 * 1024) {
						size = (int) Math
								.ceil(((float) (new File(strpath)).length())
										/ (1024 * 1024));
					}
					options.inSampleSize = size;
					try {
						AlbumAndComera.compressForupload(strpath);
					} catch (IOException e) {
						e.printStackTrace();
					}
					bitmap = BitmapFactory.decodeFile(strpath, options);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
							new FileOutputStream(strpath));
					localPath = strpath;
					imagePath = strpath;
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
		}else if(requestCode == 110 && resultCode == 110){
			String string = data.getStringExtra("image");
			if (!StringUtils.isNullOrEmpty(string)) {
				imagePath = string;
			}
		}
		// A new upload starts with reuploadTime set to 0 so it gets its own single retry.
		if (!StringUtils.isNullOrEmpty(imagePath)) {
			if (requestCode == 101 || requestCode == 102) {
				reuploadTime = 0;
				new UploadTask().execute(imagePath);
			} else if (requestCode == 110) {
				iv_apartment_pic.setNewImage(imagePath, true);
			}
		}
	}
	
	private void setData(ApartmentInfo apartmentInfo) {
		// The URL becomes imagePath, so a later submit sends this picture unless a new one is
		// chosen.
		imagePath = apartmentInfo.url;
		iv_apartment_pic.setNewImage(imagePath, true);
		et_apartment_name.setText(StringUtils.isNullOrEmpty(apartmentInfo.title) ? ""
				: apartmentInfo.title);
		// An empty room count defaults to "1室", and the other three counts default to 0.
		if (StringUtils.isNullOrEmpty(apartmentInfo.room)) {
			CHOOSE_TYPE1 = "1室";
		} else {
			CHOOSE_TYPE1 = apartmentInfo.room+"室";
		}
		if (StringUtils.isNullOrEmpty(apartmentInfo.hall)) {
			CHOOSE_TYPE2 = "0厅";
		} else {
			CHOOSE_TYPE2 = apartmentInfo.hall+"厅";
		}
		if (StringUtils.isNullOrEmpty(apartmentInfo.toilet)) {
			CHOOSE_TYPE3 = "0卫";
		} else {
			CHOOSE_TYPE3 = apartmentInfo.toilet+"卫";
		}
		if (StringUtils.isNullOrEmpty(apartmentInfo.kitchen)) {
			CHOOSE_TYPE4 = "0厨";
		} else {
			CHOOSE_TYPE4 = apartmentInfo.kitchen+"厨";
		}
		tv_apartment_room.setText(CHOOSE_TYPE1 + CHOOSE_TYPE2+ CHOOSE_TYPE3 + CHOOSE_TYPE4);
		// The unit price is set only when present; otherwise the price watcher keeps its
		// first-call skip for the next edit.
		if (!StringUtils.isNullOrEmpty(apartmentInfo.price_num)) {
			// 设置单价
			et_apartment_unit_price.setText(apartmentInfo.price_num);
		}
		et_apartment_square.setText(StringUtils.isNullOrEmpty(apartmentInfo.buildingarea) ? ""
				: apartmentInfo.buildingarea);
		et_apartment_discount.setText(StringUtils.isNullOrEmpty(apartmentInfo.intro) ? ""
				: apartmentInfo.intro);
		if (!StringUtils.isNullOrEmpty(apartmentInfo.is_jingzhuang)) {// n为毛坯，y为精装修
			// "n" checks the bare-shell button and "y" the finished button, ignoring case. Any
			// other value checks neither, so isCheck stays false.
			if ("n".equalsIgnoreCase(apartmentInfo.is_jingzhuang)) {
				rbtn_maopi.setChecked(true);
			} else if ("y".equalsIgnoreCase(apartmentInfo.is_jingzhuang)) {
				rbtn_jingzhuang.setChecked(true);
			}
		} else {
			// 未设置装修情况时默认为毛坯
			rbtn_maopi.setChecked(true);
		}
	}
	/**
	 * 将金额换算为万元，保留 d 位小数，并去掉千分位逗号
	 */
	private String formatDoubleMoney(double money, int d) {
		// Converts to 万 by dividing by 10000, then rounds HALF_UP to d places by dividing by 1 at
		// that scale.
		BigDecimal m1 = new BigDecimal(money / 10000);
		BigDecimal m2 = new BigDecimal(1);
		String roundedMoney = m1.divide(m2, d, RoundingMode.HALF_UP).toString();
		Double filterMoney = Double.valueOf(roundedMoney);
		// 格式化filterMoney，格式化后带千分位逗号
		DecimalFormat formatter = new DecimalFormat();
		// 重置小数点后的位数 d 位
		formatter.setMaximumFractionDigits(d);
		// DecimalFormat drops trailing zeros and adds grouping commas, which are then removed. For
		// example 123456789 gives "12345.68" and 1500000 gives "150".
		String tempString = String.valueOf(formatter.format(filterMoney));
		if (tempString.contains(",")) {
			tempString = tempString.replaceAll(",", "");
		}
		return tempString;
	}
	
	/**
	 * Back is always consumed and opens the save dialog; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  //返回键
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			submitDialog("是否保存？", true);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/** 获取户型图片的数据 task */
	class GetApartmentPicAsy extends AsyncTask<String, Void, QueryResult<RoomInfo>> {

		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Dismissing the progress dialog cancels the task. onPostExecute also dismisses it,
			// and cancelling a task that has already finished has no effect.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
	

		@Override
		protected QueryResult<RoomInfo> doInBackground(String... params) {
			QueryResult<RoomInfo> querylist = null;
			// The request sends the user id and the project's newcode and parses "room" elements
			// into RoomInfo.
			if (params != null && params[0] != null) {
				try {
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					mHashMap.put("userid", mApp.getUserInfo_Xfb().userid);// 用户id
					mHashMap.put("newcode",projnameInfo.newcode);
					querylist = (QueryResult<RoomInfo>) HttpApi.getQueryResultByPullXml(params[0], mHashMap, "room",RoomInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return querylist;
		}

		@Override
		protected void onPostExecute(QueryResult<RoomInfo> result) {
			super.onPostExecute(result);
			// 关闭进度条
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			if (result != null) {
				// Only "8600" is handled as success; any other code clears both lists and shows
				// the server message.
				if (result.result.equals("8600")) {
					ArrayList<RoomInfo> temp = result.getList();
					if (temp != null) {
						itemlist = new ArrayList<RoomInfo>();
						tempItemlist = new ArrayList<RoomInfo>();
						for (RoomInfo i : temp) {
							// Rooms with num "0" are dropped. Rooms whose num equals num_added go
							// into tempItemlist and also stay in itemlist.
							if (!"0".equals(i.num)) {
								if (i.num.equals(i.num_added)) {
									tempItemlist.add(i);
								} 
								itemlist.add(i);
							}
						}
					} else {
						itemlist = null;
						tempItemlist = null;
					}
					// Same dispatch as onClick. A null list from the server leaves itemlist null,
					// so nothing is shown and the next tap requests again.
					if (itemlist != null && itemlist.size() != 0) {
						showPicDialog(itemlist.toArray(new RoomInfo[] {}));
					} else if (itemlist != null && itemlist.size() == 0) {
						showNoDateDialog();
					}
				} else {
					itemlist = null;
					tempItemlist = null;
					Utils.toast(mContext, result.message, true);  
				}
			} else {
				itemlist = null;
				tempItemlist = null;
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	/** 类描述：提交新添的户型 */
	class SubmitApartmentAsy extends AsyncTask<String, Void, Projname> {

		private Dialog dialog;
		private boolean isCancel;
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
			cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据提交中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected Projname doInBackground(String... params) {
			Projname result = null;
			if (params == null || params[0] == null) {
				return result;
			}
			// isCancel is checked once, before the request is sent.
			if (isCancel) {
				return result;
			}
			try {
				HashMap<String, String> mHashMap = new HashMap<String, String>();
				mHashMap.put("userid", mApp.getUserInfo_Xfb().userid);
				mHashMap.put("newcode",projnameInfo.newcode);
				mHashMap.put("title", apartmentInfo.title);
				mHashMap.put("room", apartmentInfo.room);
				mHashMap.put("hall", apartmentInfo.hall);
				mHashMap.put("toilet", apartmentInfo.toilet);
				mHashMap.put("kitchen", apartmentInfo.kitchen);
				mHashMap.put("buildingarea", apartmentInfo.buildingarea);
				mHashMap.put("price_num", apartmentInfo.price_num);
				mHashMap.put("intro", apartmentInfo.intro);
				mHashMap.put("url", apartmentInfo.url);
				mHashMap.put("is_jingzhuang", apartmentInfo.is_jingzhuang);
				if (!isCreate) {
					mHashMap.put("hid", apartmentInfo.hid);
				}
				result = HttpApi.getBeanByPullXml(params[0], mHashMap,Projname.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			// 关闭进度条
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			if (result != null) {
				if (result.result.equals("5700")) {
					Utils.showWidthToast(mContext, "户型发布成功", bar_height,statusbarHeight);
					try {
						// Pauses 100 ms before finish, after the success toast.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					finish();
				} else if (result.result.equals("6000")) {
					Utils.showWidthToast(mContext, "户型修改成功", bar_height,statusbarHeight);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					finish();
				} else {
					toast(result.message);
				}
			} else {
				toast("尚未连接网络，请确认网络连接!", 1000);
			}
		}
	}

	/** 类描述：上传图片 */
	private class UploadTask extends AsyncTask<String,Void, String> {
		private boolean isCancel;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (isCancel)
				return result;
			try {
				String url = params[0];
				HashMap<String, String> mHashMap = new HashMap<String, String>();
				mHashMap.put("city", mApp.getUserInfo_Xfb().city);
				mHashMap.put("agentid", mApp.getUserInfo_Xfb().userid);
				boolean isZip = false;// 是否使用zip压缩
				if (!StringUtils.isNullOrEmpty(url)) {
					File file = new File(url);
					if (file.length() > 512 * 1024) {
						isZip = true;
					}
				}
				result = HttpApi.uploadFile(mHashMap, url, isZip);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}

		private Dialog mProcessDialog;

		@Override
		protected void onPreExecute() {
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			// Results are ignored once the task was cancelled or the activity is finishing.
			if (isCancel || ApartmentAddActivity.this.isFinishing())
				return;
			if (result == null || result.equals("")) {
				reuploadTime++;
				// reuploadTime is 1 after the first failure, so exactly one retry runs before
				// giving up.
				if (reuploadTime <= 1) {
					new UploadTask().execute(localPath);
				} else {
					imagePath = "";
					Utils.toast(mContext, "上传图片失败");
				}
			} else {
				if (result.startsWith("http://")) {
					imagePath = result;
					Utils.toast(mContext, "上传图片成功");
					iv_apartment_pic.setNewImage(imagePath, true);
				} else {
					Utils.toast(mContext, "上传失败");
				}
			}
		}
	}
}
