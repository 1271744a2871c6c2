/*
 * Shows one outbound-call task's customer record, lets the user edit it, and sends the user's
 * call, invalid, invite and save actions to the server. onCreate quietly loads the city's project
 * list for the project picker and requests the task detail. A detail reply with code "100" fills
 * the form and stores CustomerID, which the call and save requests later send. Most fields are
 * filled by single-choice AlertDialog pickers; the focus field uses a multi-select WuxiaoDialog
 * that stores a comma-joined string. Invalid and invite each open a popup first; save, invite or
 * invalid success with code "100" finishes the activity.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import solrinor.app.xfb.entity.OutDetailInfo;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.WuxiaoDialog;

/**
 * The activity is its own click listener: registerListener points every clickable view at this,
 * and onClick picks the action by view id.
 */
public class OutCallDetailActivity extends BaseActivity{

	/**
	 * The same ScrollView anchors all three popups, and it is made visible when the detail request
	 * returns code "100".
	 */
	private ScrollView sc_top;
	
	/**顶部*/
	private TextView tv_customerid;
	/**
	 * Free-text name, sent as UserName on save and passed to the customer entry screen after a
	 * successful invite.
	 */
	private EditText et_customername;
	
	/**底部*/
	private LinearLayout ll_bottom;
	
	/**中部*/
	private TextView tv_sex;
	/**
	 * Each of these TextViews is filled by setData from the detail reply, written by a picker with
	 * the exact text of the chosen entry, and read back as plain text by the save and invite
	 * requests.
	 */
	private TextView tv_room_Structure;
	private TextView tv_work;
	private EditText et_livedistrict;
	private TextView tv_motivation;
	/**关注重点*/
	private TextView tv_care_center;
	/**
	 * Holds a projName taken from arrayprojs, not an id.
	 */
	private TextView tv_projname;
	private TextView tv_yixiang;
	private TextView tv_huxing;
	private TextView tv_area;
	private TextView tv_price_tip;
	private EditText et_notes;
	
	/**外呼、无效、邀约、保存*/
	private Button btn_outcall;
	private Button btn_wuxiao;
	private Button btn_order;
	private Button btn_save;
	/**
	 * Each bottom action has both a layout and a button, and onClick puts their two ids on the
	 * same case, so tapping either one runs the same action.
	 */
	private LinearLayout ll_outcall;
	private LinearLayout ll_wuxiao;
	private LinearLayout ll_order;
	private LinearLayout ll_save;
	
	/**
	 * Each row opens the picker that writes into the TextView with the matching name.
	 */
	private LinearLayout ll_sex;
	private LinearLayout ll_room_Structure;
	private LinearLayout ll_work;
	private LinearLayout ll_motivation;
	private LinearLayout ll_care_center;
	private LinearLayout ll_projname;
	private LinearLayout ll_yixiang;
	private LinearLayout ll_huxing;
	private LinearLayout ll_yixing_totalprice;
	private LinearLayout ll_area;
	
	
	/**popwindow窗口弹出层*/
	// 无效、添加无效原因弹出框
	private PopupWindow mPopView_Wuxiao;
	/**
	 * Popup content views are inflated once in initViews and reused each time a new PopupWindow is
	 * built around them.
	 */
	private View outcall_wuxiao_pop;
	private Button wuxiao_btn_ok;
	private LayoutInflater mInflater;
	
	// 编辑无效原因弹出框
	private PopupWindow mPopView_Wuxiao_Edit;
	private View outcall_editwuxiao_pop;
	private Button editwuxiao_btn_ok;
	/**
	 * Reason text for the invalid request; an empty value stops the submit with a toast.
	 */
	private EditText et_content;

	// 邀约弹出框
	private PopupWindow mPopView_Order;
	private View outcall_order_pop;
	private Button order_btn_ok;

	/**
	 * Shown when the detail request fails or returns a code other than "100"; tapping it runs the
	 * detail request again.
	 */
	private ImageView iv_error;
	// 对话框选择器
	private String[] choose_sex ;
	/**
	 * Picker choices loaded from resources in initData; a field's current text must equal an entry
	 * exactly for the picker to preselect it.
	 */
	private String[] choose_room_Structure ;
	private String[] choose_work_type ;
	private String[] choose_huxing ;
	private String[] choose_motivation ;
	private String[] choose_care_center ;
	private String[] choose_count_price ;
	/**
	 * Intent-level choices, built in code in initData with four fixed entries.
	 */
	private String[] array_yixiang ;
	private String[] choose_yixiang_area ;

	/**
	 * Assigned only when the detail reply has code "100", so until then the call and save requests
	 * send whatever value it still holds, starting as null.
	 */
	private String CustomerID;
	/**
	 * Read from the launching Intent and sent as taskId or ID by the detail, invite, invalid and
	 * save requests.
	 */
	private String batchId;	// 任务编号
	/**
	 * Set in onClick just before OutCallWuxiaoAsy starts, and read by its background step.
	 */
	private String wuxiaoReason;	// 无效原因
	/**
	 * Read from the launching Intent; the call request sends it as CustomerPhone.
	 */
	private String UserMobile;	// 客户手机号
	
	/**
	 * Rebuilt from the focus field's current text each time the focus picker opens, so the dialog
	 * starts with the saved picks checked.
	 */
	private HashSet<String> choiceSet = new HashSet<String>();// 用于选择注重点哪一个
	
	/**
	 * listprojs and arrayprojs run in parallel: arrayprojs[i] is listprojs.get(i).projName. Both
	 * stay null until a list reply with at least one item arrives.
	 */
	private ArrayList<ProjnameList> listprojs = null;	// 意向楼盘返回的集合
	
	private String[] arrayprojs = null;	// 意向楼盘
	
	/**
	 * Holds at most one project-list task; getLoupanList cancels any earlier one before starting a
	 * new one.
	 */
	private GetLouppanListAsy getLouAsy = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_outcalldetail,1);
		setTitle("返回","外呼详情","");
		// The inflater has to exist before initViews, which uses it to build the three popup
		// views.
		mInflater =(LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		initData();
		initViews();
		// Must follow initViews, because every view it registers is looked up there.
		this.registerListener();
		
		// The first load passes false, so it shows the progress dialog but no toast or picker; the
		// user only sees the result later, when they open the project row.
		getLoupanList(false);
		
		// Loads the task detail; the form is filled in the task's onPostExecute.
		new OutCallDetailAsy().execute();
	}
	
	private void initData() {
		// getStringExtra returns null when the extra is absent, and that null is then sent in the
		// requests.
		batchId = getIntent().getStringExtra("batchId");
		UserMobile = getIntent().getStringExtra("UserMobile");
		
		// 对话框选择器
		choose_sex = getResources().getStringArray(R.array.sex_1);
		choose_room_Structure = getResources().getStringArray(R.array.choose_room_Structure);
		choose_work_type = getResources().getStringArray(R.array.work_type);
		choose_huxing = getResources().getStringArray(R.array.xfb_wanttype);
		choose_motivation = getResources().getStringArray(R.array.choose_motivation);
		choose_care_center = getResources().getStringArray(R.array.choose_care_center);
		choose_count_price = getResources().getStringArray(R.array.yixiang_count_price);
		choose_yixiang_area = getResources().getStringArray(R.array.yixiang_area);
		// 意向强度选择器
		array_yixiang = new String[4];
		array_yixiang[0] = "强";
		array_yixiang[1] = "中";
		array_yixiang[2] = "弱";
		array_yixiang[3] = "无";
	}
	
	/**给各个控件注册点击监听器*/
	private void registerListener() {
		ll_outcall.setOnClickListener(this);
		ll_wuxiao.setOnClickListener(this);
		ll_order.setOnClickListener(this);
		ll_save.setOnClickListener(this);
		
		btn_outcall.setOnClickListener(this);
		btn_wuxiao.setOnClickListener(this);
		btn_order.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		
		ll_sex.setOnClickListener(this);
		ll_room_Structure.setOnClickListener(this);
		ll_work.setOnClickListener(this);
		ll_motivation.setOnClickListener(this);
		ll_care_center.setOnClickListener(this);
		ll_projname.setOnClickListener(this);
		ll_yixiang.setOnClickListener(this);
		ll_huxing.setOnClickListener(this);
		ll_area.setOnClickListener(this);
		ll_yixing_totalprice.setOnClickListener(this);
		
		
		iv_error.setOnClickListener(this);
		
		// These buttons live inside the inflated popup views, not the activity layout, but they
		// are registered here so the same onClick handles them.
		wuxiao_btn_ok.setOnClickListener(this);
		order_btn_ok.setOnClickListener(this);
		editwuxiao_btn_ok.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The base activity sees each click before this switch does.
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.iv_error:	// 获取数据失败后里面会出现的图标，点击可以重新获取客户详情
			new OutCallDetailAsy().execute();
			break;
		case R.id.ll_projname:	// 意向楼盘
			// If the list has not arrived yet, it is requested again with isShow true, so the
			// picker opens once the data arrives instead of opening empty now.
			if(listprojs == null || listprojs.size() == 0)
			{
				getLoupanList(true);
				return;
			}
			showDialog("请选择意向楼盘 ", arrayprojs, tv_projname);
			break;
		case R.id.ll_sex:	// 性别
			showDialog("请选择性别", choose_sex, tv_sex);
			break;
		case R.id.ll_yixiang:	// 意向强度
			showDialog("请选择意向强度", array_yixiang, tv_yixiang);
			break;
		case R.id.ll_huxing:	// 意向户型
			showDialog("请选择意向户型", choose_huxing, tv_huxing);
			break;
		case R.id.ll_area:	// 购房面积
			showDialog("请选择意向面积", choose_yixiang_area, tv_area);
			break;
		case R.id.ll_room_Structure:	// 家庭结构
			showDialog("请选择家庭结构", choose_room_Structure, tv_room_Structure);
			break;
		case R.id.ll_work:	// 职业
			showDialog("请选择职业", choose_work_type, tv_work);
			break;
		case R.id.ll_motivation:	// 置业动机
			showDialog("请选择置业动机", choose_motivation, tv_motivation);
			break;
		case R.id.ll_care_center:	// 关注重点
			// The field holds the picks as one comma-joined string such as "A,B,C".
			String care = tv_care_center.getText().toString();
			// 需要把 tv_care_center 中已经选择好的项给dialog一份
			if (choiceSet == null) {// 初始化好内置的一份set
				choiceSet = new HashSet<String>();
			} else {
				choiceSet.clear();
			}
			if (!StringUtils.isNullOrEmpty(care)) {
				// For example, "A,B" splits into "A" and "B", and both go into choiceSet so the
				// dialog opens with them checked.
				String[] keeps = care.split("\\,");
				for (int i = 0, len = keeps.length; i < len; i++) {
					String k = keeps[i];
					choiceSet.add(k);
				}
			}
			// The dialog gets the full focus list and the set of current picks.
			WuxiaoDialog posDialog = new WuxiaoDialog(this,R.style.xfb_MyDialog,Arrays.asList(choose_care_center),choiceSet, true);
			posDialog.setCallbackListener(new WuxiaoDialog.CallbackListener() {
				@Override
				public void updateTextview(boolean isRefresh, String chociceStr) {
					// chociceStr 是choice里得到的值Str用于在页面显示,格式为 A,B,C.....
					if (isRefresh) {
						tv_care_center.setText(chociceStr);
					}
				}
			});
			posDialog.setTitle("请选择关注重点");
			posDialog.show();
			break;
		case R.id.ll_yixing_totalprice:	// 意向总价
			showDialog("请选择意向总价", choose_count_price, tv_price_tip);
			break;
			
		// Sends the customer phone, the logged-in user's telephone and CustomerID.
		case R.id.ll_outcall:	// 外呼
		case R.id.btn_outcall:
			new OutCallAsy().execute();
			break;
			
		case R.id.ll_wuxiao:	// 无效
		case R.id.btn_wuxiao:
			// Toggles the invalid popup: opens it if closed, closes it if open.
			showWuxiaoPop();
			break;
			
		case R.id.ll_order:	// 邀约
		case R.id.btn_order:
			showOrderPop();
			break;
			
		case R.id.ll_save:	// 保存 
		case R.id.btn_save: 
			new OutCallSaveAsy().execute();
			break;
			
		// With the first popup open, the toggle closes it and drops it, then the edit popup is
		// built and shown, so only one popup is on screen at a time.
		case R.id.wuxiao_btn_ok:	// 添加无效原因
			showWuxiaoPop();
			showEditWuxiaoPop();
			break;
		case R.id.editwuxiao_btn_ok: // 提交无效原因
			if(StringUtils.isNullOrEmpty(et_content.getText().toString()))
			{
				toast("请输入无效原因");
				return;
			}
			wuxiaoReason = et_content.getText().toString();
			// The edit popup is showing at this point, so the toggle closes it before the request
			// starts.
			showEditWuxiaoPop();	// 关闭选择窗口
			new OutCallWuxiaoAsy().execute();
			break;
			
		case R.id.order_btn_ok:	// 邀约
			// The request starts first; the toggle then closes the still-open invite popup.
			new OutCallOrderAsy().execute();
			showOrderPop();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Toggles the invite popup. With no window, it builds and shows one; with one showing, it
	 * dismisses it and drops it. With one that is already hidden (for example after an outside
	 * touch), it builds a new one. The first window is created with outside touch on, while
	 * rebuilt ones set it off.
	 */
	public void showOrderPop()
	{
		
		if (mPopView_Order == null) {
			// -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height; the last
			// argument makes the window focusable.
			mPopView_Order = new PopupWindow(outcall_order_pop, -2, -2, true);
			// Gives the window a transparent background drawable.
			mPopView_Order.setBackgroundDrawable(new ColorDrawable(0));
			// 返回键消散
			mPopView_Order.setOutsideTouchable(true);
			mPopView_Order.showAtLocation(sc_top, Gravity.CENTER,0, 0);
			mPopView_Order.update();
		} else {
			if (mPopView_Order.isShowing()) {
				mPopView_Order.dismiss();
				mPopView_Order = null;
			} else {
				mPopView_Order = null;
				mPopView_Order = new PopupWindow(outcall_order_pop, -2, -2,
						true);
				mPopView_Order.setBackgroundDrawable(new ColorDrawable(0));
				// 返回键消散
				mPopView_Order.setOutsideTouchable(false);
				mPopView_Order.showAtLocation(sc_top, Gravity.CENTER,
						0, 0);
				mPopView_Order.update();
			}
		}
	}
	
	/**
	 * Same toggle as showOrderPop, for the invalid popup.
	 */
	public void showWuxiaoPop()
	{
		
		if (mPopView_Wuxiao == null) {
			mPopView_Wuxiao = new PopupWindow(outcall_wuxiao_pop, -2, -2, true);
			mPopView_Wuxiao.setBackgroundDrawable(new ColorDrawable(0));
			// 返回键消散
			mPopView_Wuxiao.setOutsideTouchable(true);
			mPopView_Wuxiao.showAtLocation(sc_top, Gravity.CENTER, 0, 0);
			mPopView_Wuxiao.update();
		} else {
			if (mPopView_Wuxiao.isShowing()) {
				mPopView_Wuxiao.dismiss();
				mPopView_Wuxiao = null;
			} else {
				mPopView_Wuxiao = null;
				mPopView_Wuxiao = new PopupWindow(outcall_wuxiao_pop, -2, -2,
						true);
				mPopView_Wuxiao.setBackgroundDrawable(new ColorDrawable(0));
				// 返回键消散
				mPopView_Wuxiao.setOutsideTouchable(false);
				mPopView_Wuxiao.showAtLocation(sc_top, Gravity.CENTER, 0, 0);
				mPopView_Wuxiao.update();
			}
		}
	}
	
	/**编辑无效原因弹出框*/
	public void showEditWuxiaoPop()
	{

		if (mPopView_Wuxiao_Edit == null) {
			mPopView_Wuxiao_Edit = new PopupWindow(outcall_editwuxiao_pop, -2, -2, true);
			mPopView_Wuxiao_Edit.setBackgroundDrawable(new ColorDrawable(0));
			// 返回键消散
			mPopView_Wuxiao_Edit.setOutsideTouchable(true);
			mPopView_Wuxiao_Edit.showAtLocation(sc_top, Gravity.CENTER, 0, -60);
			mPopView_Wuxiao_Edit.update();
		} else {
			if (mPopView_Wuxiao_Edit.isShowing()) {
				mPopView_Wuxiao_Edit.dismiss();
				mPopView_Wuxiao_Edit = null;
			} else {
				mPopView_Wuxiao_Edit = null;
				mPopView_Wuxiao_Edit = new PopupWindow(outcall_editwuxiao_pop, -2, -2,
						true);
				mPopView_Wuxiao_Edit.setBackgroundDrawable(new ColorDrawable(0));
				// 返回键消散
				mPopView_Wuxiao_Edit.setOutsideTouchable(false);
				mPopView_Wuxiao_Edit.showAtLocation(sc_top, Gravity.CENTER, 0, -60);
				mPopView_Wuxiao_Edit.update();
			}
		}
	}
	
	/**
	 * Copies the reply fields into the form one by one. The id view gets a label prefix, so the
	 * save request sends CustomerID instead of reading that view.
	 */
	private void setData(OutDetailInfo result) {
		tv_customerid.setText("客户id："+result.UserSolvivoCardID);
		et_customername.setText(result.UserName);
		tv_sex.setText(result.Sex);
		tv_room_Structure.setText(result.FamilyStruct);
		tv_work.setText(result.Profession);
		et_livedistrict.setText(result.LivingArea);
		tv_motivation.setText(result.PurchaseMotive);
		tv_care_center.setText(result.AttentionFocus);
		tv_projname.setText(result.IntentionHouses);
		tv_yixiang.setText(result.IntentionRank);
		tv_huxing.setText(result.IntentionHouseType);
		tv_area.setText(result.IntentionAcreage);
		tv_price_tip.setText(result.IntentionTotalPrice);
		et_notes.setText(result.Remark);
	}
	
	/**
	 * Looks up the activity views, then inflates the three popup layouts with no parent and finds
	 * their buttons on those roots.
	 */
	private void initViews() {
		sc_top = (ScrollView) findViewById(R.id.sc_top);
		
		tv_customerid = (TextView) findViewById(R.id.tv_customerid);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_room_Structure = (TextView) findViewById(R.id.tv_room_Structure);
		tv_work = (TextView) findViewById(R.id.tv_work);
		et_livedistrict = (EditText) findViewById(R.id.et_livedistrict);
		tv_motivation = (TextView) findViewById(R.id.tv_motivation);
		tv_care_center = (TextView) findViewById(R.id.tv_care_center);
		tv_projname = (TextView) findViewById(R.id.tv_projname);
		tv_yixiang = (TextView) findViewById(R.id.tv_yixiang);
		tv_huxing = (TextView) findViewById(R.id.tv_huxing);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_price_tip = (TextView) findViewById(R.id.tv_price_tip);
		et_notes = (EditText) findViewById(R.id.et_notes);
		et_customername = (EditText) findViewById(R.id.et_customername);
		
		/**底部*/
		ll_outcall = (LinearLayout) findViewById(R.id.ll_outcall);
		ll_wuxiao = (LinearLayout) findViewById(R.id.ll_wuxiao);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		ll_save = (LinearLayout) findViewById(R.id.ll_save);
		
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		
		iv_error = (ImageView) findViewById(R.id.iv_error);
		
		/**底部*/
		btn_outcall = (Button) findViewById(R.id.btn_outcall);
		btn_wuxiao = (Button) findViewById(R.id.btn_wuxiao);
		btn_order = (Button) findViewById(R.id.btn_order);
		btn_save = (Button) findViewById(R.id.btn_save);
		
		/**最顶部*/
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_room_Structure = (LinearLayout) findViewById(R.id.ll_room_Structure);
		ll_work = (LinearLayout) findViewById(R.id.ll_work);
		ll_motivation = (LinearLayout) findViewById(R.id.ll_motivation);
		ll_care_center = (LinearLayout) findViewById(R.id.ll_care_center);
		ll_projname = (LinearLayout) findViewById(R.id.ll_projname);
		ll_yixiang = (LinearLayout) findViewById(R.id.ll_yixiang);
		ll_huxing = (LinearLayout) findViewById(R.id.ll_huxing);
		ll_yixing_totalprice = (LinearLayout) findViewById(R.id.ll_yixing_totalprice);
		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		
		/**无效、添加无效原因*/
		outcall_wuxiao_pop = mInflater.inflate(R.layout.xfb_outcall_wuxiao_pop,
				null);
		wuxiao_btn_ok = (Button) outcall_wuxiao_pop.findViewById(R.id.wuxiao_btn_ok);
		
		/**邀约*/
		outcall_order_pop = mInflater.inflate(R.layout.xfb_outcall_order_pop,
				null);
		order_btn_ok = (Button) outcall_order_pop.findViewById(R.id.order_btn_ok);
		
		/**编辑无效原因*/
		outcall_editwuxiao_pop = mInflater.inflate(
				R.layout.xfb_outcall_editwuxiao_pop, null);
		editwuxiao_btn_ok = (Button) outcall_editwuxiao_pop.findViewById(R.id.editwuxiao_btn_ok);
		et_content = (EditText) outcall_editwuxiao_pop.findViewById(R.id.et_content);
	}
	
	/**对话框选取数据*/
	private void showDialog(String title, String[] arr, final TextView tv) {
		// Hides the keyboard first, since one of the EditTexts may have focus when a picker opens.
		Utils.hideSoftKeyBoard(OutCallDetailActivity.this);
		String userCode = tv.getText().toString();
		int position;
		if (StringUtils.isNullOrEmpty(userCode)) {
			position = 0;
		} else {
			// For example, arr {"A","B","C"} with text "B" gives 1. Text "X" gives -1, which is
			// changed to 0 just below, so the first entry is checked.
			position = getItemPosition(arr, userCode);
		}
		if (position == -1) {
			position = 0;
		}
		
		showDialog(title, arr, tv, position);
	}
	
	/**
	 * Returns -1 for a null array and 0 for empty text. Otherwise it returns the index of the
	 * first entry equal to cText, or -1 when none matches.
	 */
	public static int getItemPosition(String[] arr, String cText){
		int index = -1;
		if (arr == null) {
			return index;
		}
		if (StringUtils.isNullOrEmpty(cText)) {
			return 0;
		}
		for (int i = 0; i < arr.length; i++) {
			String str = arr[i];
			if(cText.equals(str))
			{
				index = i;
				break;
			}
		}
		return index;
	}
	
	private void showDialog(String title, final String[] arr, final TextView tv, 
			int position){
		
		// Shows the list with the entry at position checked; picking an entry writes its text into
		// tv and closes the dialog right away, with no confirm button.
		new AlertDialog.Builder(mContext).setTitle(title)
		.setSingleChoiceItems(arr, position,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Guards against a negative index before reading arr.
						if (which > -1) {
							tv.setText(arr[which]);
						}
						dialog.dismiss();
					}
				}).show();
	}
	
	/**获取楼盘列表*/
	private void getLoupanList(boolean isShow)
	{
		// Cancelling the old task keeps it from delivering a late result through onPostExecute,
		// since AsyncTask calls onCancelled instead.
		if(getLouAsy != null)
		{
			getLouAsy.cancel(true);
			getLouAsy = null;
		}
		getLouAsy = new GetLouppanListAsy(isShow);
		// The endpoint name goes in as params[0].
		getLouAsy.execute("309.aspx");
	}
	
	/**获取该城市楼盘异步*/
	class GetLouppanListAsy extends AsyncTask<String, Void, QueryResult<ProjnameList>>
	{
		private Dialog prodialog;
		/**
		 * True only for loads the user started by tapping the project row; it decides whether the
		 * result opens the picker or shows toasts.
		 */
		boolean isShow = false;
		
		public GetLouppanListAsy(boolean isShow)
		{
			this.isShow = isShow;
		}
		@Override
		protected void onPreExecute() {
			prodialog = Utils.showProcessDialog(mContext, "正在加载，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected QueryResult<ProjnameList> doInBackground(String... params) {
			QueryResult<ProjnameList> result = null;
			// A missing endpoint returns null, which onPostExecute handles as a network failure.
			if(params == null || params[0] == null)
				return null;
			
			HashMap<String, String> map = new HashMap<String, String>();
			// The request is scoped by the city of the logged-in user.
			map.put("city", mApp.getUserInfo_Xfb().city);	// 传城市名
			try {
				
				// Any exception leaves result null.
				result = HttpApi.getQueryResultByPullXml(params[0], map, "projInfo", ProjnameList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if(prodialog != null && prodialog.isShowing())
			{
				prodialog.dismiss();
			}
			if(result != null)
			{
				// An empty code, "-1" or "000" counts as failure; any other code, such as "1",
				// counts as success.
				if(!StringUtils.isNullOrEmpty(result.result)&& !"-1".equals(result.result) && !"000".equals(result.result))
				{
					if(result.getList() != null && result.getList().size()>0)
					{
						// The fields are replaced only when the list has items, so an empty reply
						// keeps any earlier list.
						listprojs = result.getList();
						int len = listprojs.size();
						arrayprojs = new String[len];
						for(int i=0;i<len;i++)
						{
							arrayprojs[i] = listprojs.get(i).projName;
						}
						
						// Opens the picker only when the user asked for the load; a quiet load
						// just stores the data.
						if(isShow)
							showDialog("请选择意向楼盘 ", arrayprojs, tv_projname);
						
					}else
					{
						if(isShow)
							Utils.toast(mContext, "获取意向楼盘为空！", true);
					}
				}else
				{
					if(isShow)
					{
						if(StringUtils.isNullOrEmpty(result.message))
							Utils.toast(mContext, "楼盘获取失败，请重试！", true);
						else
							Utils.toast(mContext, result.message, true);
					}
				}
			}else
			{
				// A null result covers both exceptions and a missing endpoint, and it gets the
				// network message.
				if(isShow)
					Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}
	
	/**
	 * Places the call by sending the customer phone, the logged-in user's telephone and
	 * CustomerID. It only toasts the server message and never closes the screen.
	 */
	class OutCallAsy extends AsyncTask<String, Void, OutDetailInfo>
	{
		Dialog dialog = null;
		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在外呼，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected OutDetailInfo doInBackground(String... params) {
			OutDetailInfo result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("CustomerPhone", UserMobile);
			map.put("AdvisorPhone", mApp.getUserInfo_Xfb().telephone);
			map.put("CustomerID", CustomerID);
			try {
				
				result = HttpApi.getBeanByPullXml("439.aspx", map, OutDetailInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(OutDetailInfo result) {
			dialog.dismiss();
			if(result != null)
			{
				// When the code or message is empty, it returns without any toast.
				if (StringUtils.isNullOrEmpty(result.ResultCode) || StringUtils.isNullOrEmpty(result.ResultMsg)) {
					// 如果出错，返回什么都没拿到做的结果集
					return;
				}
				toast(result.ResultMsg);
			}else
			{
				toast("网络连接异常，请稍后重试！");
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Loads the task detail for the current user and batchId, and fills the form when the code is
	 * "100".
	 */
	class OutCallDetailAsy extends AsyncTask<String, Void, OutDetailInfo>
	{
		Dialog dialog = null;
		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected OutDetailInfo doInBackground(String... params) {
			OutDetailInfo result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", mApp.getUserInfo_Xfb().userid);
			map.put("taskId", batchId);
			try {
				
				result = HttpApi.getBeanByPullXml("445.aspx", map, OutDetailInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(OutDetailInfo result) {
			// Dismisses the dialog only while the activity is still running.
			if(dialog != null && dialog.isShowing() && OutCallDetailActivity.this != null && !OutCallDetailActivity.this.isFinishing())
				dialog.dismiss();
			if(result != null)
			{
				// 首先隐藏错误信息的icon
				iv_error.setVisibility(View.GONE);
				
				if (!StringUtils.isNullOrEmpty(result.ResultCode))
				{
					if("100".equals(result.ResultCode))	// 获取数据成功
					{
						sc_top.setVisibility(View.VISIBLE);
						ll_bottom.setVisibility(View.VISIBLE);
						
						// Stored before setData so the later call and save requests send this id.
						CustomerID = result.UserSolvivoCardID;
						setData(result);
					} else
					{
						toast(result.ResultMsg);
						iv_error.setVisibility(View.VISIBLE);
					}
				}

			}else
			{
				toast("网络连接异常，请稍后重试！");
				
				iv_error.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}
	
	// 邀约
	class OutCallOrderAsy extends AsyncTask<String, Void, OutDetailInfo>
	{
		/**
		 * Invite task: on code "100" it hands the form values to the customer entry screen.
		 */
		Dialog dialog = null;
		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在加载，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected OutDetailInfo doInBackground(String... params) {
			OutDetailInfo result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", mApp.getUserInfo_Xfb().userid);
			map.put("taskId", batchId);
			try {
				
				result = HttpApi.getBeanByPullXml("441.aspx", map, OutDetailInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(OutDetailInfo result) {
			if(dialog != null && dialog.isShowing() && OutCallDetailActivity.this != null && !OutCallDetailActivity.this.isFinishing())
				dialog.dismiss();
			if(result != null)
			{
				// When the code or message is empty, it returns without any toast and leaves the
				// screen open.
				if (StringUtils.isNullOrEmpty(result.ResultCode) || StringUtils.isNullOrEmpty(result.ResultMsg)) {
					// 如果出错，返回什么都没拿到做的结果集
					return;
				}
				
				if("100".equals(result.ResultCode))	// 邀约成功，进入添加客户页面
				{
					Intent intent = new Intent(mContext,
							CloudCustomerEntryActivity.class);
					// Only name, sex, total price, layout type, remark and intent level are
					// passed, plus a "from" marker.
					intent.putExtra("name", et_customername.getText().toString());
					intent.putExtra("sex", tv_sex.getText().toString());
					intent.putExtra("total_price", tv_price_tip.getText().toString());
					intent.putExtra("huxing", tv_huxing.getText().toString());
					intent.putExtra("remark", et_notes.getText().toString());
					intent.putExtra("from", "外呼");	// 标志来自外呼邀约
					intent.putExtra("IntentionRank", tv_yixiang.getText().toString());	// 意向强度
					startActivityForAnima(intent);
					
					// Finishing removes this screen, so going back from the entry screen skips
					// this screen.
					finish();
				}else
				{
					toast(result.ResultMsg);
				}

			}else
			{
				toast("网络连接异常，请稍后重试！");
			}
			super.onPostExecute(result);
		}
	}
	
	// 保存
	class OutCallSaveAsy extends AsyncTask<String, Void, OutDetailInfo>
	{
		/**
		 * Save task: posts every form field, and finishes on code "100".
		 */
		Dialog dialog = null;
		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在保存信息，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected OutDetailInfo doInBackground(String... params) {
			OutDetailInfo result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			
			// The keys match the OutDetailInfo field names that setData reads; ID carries batchId.
			map.put("SellerID", mApp.getUserInfo_Xfb().userid);
			map.put("ID", batchId);
			map.put("UserSolvivoCardID", CustomerID);
			map.put("UserName", et_customername.getText().toString());
			map.put("Sex", tv_sex.getText().toString());
			map.put("FamilyStruct", tv_room_Structure.getText().toString());
			map.put("Profession", tv_work.getText().toString());
			map.put("LivingArea", et_livedistrict.getText().toString());
			map.put("PurchaseMotive", tv_motivation.getText().toString());
			map.put("AttentionFocus", tv_care_center.getText().toString());
			map.put("IntentionHouses", tv_projname.getText().toString());
			map.put("IntentionRank", tv_yixiang.getText().toString());
			map.put("IntentionHouseType", tv_huxing.getText().toString());
			map.put("IntentionAcreage", tv_area.getText().toString());
			map.put("IntentionTotalPrice", tv_price_tip.getText().toString());
			map.put("Remark", et_notes.getText().toString());
			try {
				// Instead of HttpApi, it posts straight through NetManager, reads the stream into
				// a string, logs it and then parses it.
				NetManager nm = new NetManager();
				String url = NetConstants.HTTP_URL_XF + "442.aspx";
				InputStream is = nm.createPostRequest(url, map);
				String resultStr = StringUtils.getStringByStream(is);
				UtilsLog.e("xml", resultStr);
				result = XmlParserManager.getBean(resultStr, OutDetailInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(OutDetailInfo result) {
			if(dialog != null && dialog.isShowing() && OutCallDetailActivity.this != null && !OutCallDetailActivity.this.isFinishing())
				dialog.dismiss();
			if(result != null)
			{
				if (StringUtils.isNullOrEmpty(result.ResultCode) || StringUtils.isNullOrEmpty(result.ResultMsg)) {
					// 如果出错，返回什么都没拿到做的结果集
					return;
				}
				toast(result.ResultMsg);
				
				// The message is shown first, then the screen closes on success.
				if("100".equals(result.ResultCode))
					finish();
			}else
			{
				toast("网络连接异常，请稍后重试！");
			}
			super.onPostExecute(result);
		}
	}
	
	// 无效
	class OutCallWuxiaoAsy extends AsyncTask<String, Void, OutDetailInfo>
	{
		/**
		 * Invalid task: sends the stored reason with the task id, and finishes on code "100".
		 */
		Dialog dialog = null;
		
		
		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在加载，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected OutDetailInfo doInBackground(String... params) {
			OutDetailInfo result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", mApp.getUserInfo_Xfb().userid);
			map.put("taskId", batchId);
			// The reason was checked as non-empty in onClick before this task started.
			map.put("reason", wuxiaoReason);
			try {
				
				result = HttpApi.getBeanByPullXml("440.aspx", map, OutDetailInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(OutDetailInfo result) {
			if(dialog != null && dialog.isShowing() && OutCallDetailActivity.this != null && !OutCallDetailActivity.this.isFinishing())
				dialog.dismiss();
			if(result != null)
			{
				if (StringUtils.isNullOrEmpty(result.ResultCode) || StringUtils.isNullOrEmpty(result.ResultMsg)) {
					// 如果出错，返回什么都没拿到做的结果集
					return;
				}
				
				toast(result.ResultMsg);
				if("100".equals(result.ResultCode))
				{
					finish();
				}
				
			}else
			{
				toast("网络连接异常，请稍后重试！");
			}
			super.onPostExecute(result);
		}
	}
	
}
