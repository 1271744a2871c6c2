/*
 * Lets the user describe a property by total price, area, layout and district, then asks the
 * server for matching clients and shows at most three of them below the form. The form is inflated
 * separately and added as the list header, so the inputs and result rows scroll together in one
 * ListView. The match button copies the inputs into the mprice, marea, mhuxing and mdistrict
 * fields and checks them, then starts MyHouseResourceAsy, which reads those same fields on its
 * worker thread to build the request. The district comes back from a city list screen through
 * onActivityResult, using request and result code 104.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.entity.HouseResourceDetail;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.widget.wheel.OnWheelChangedListener;
import solrinor.app.xfb.widget.wheel.WheelView;
import solrinor.app.xfb.widget.wheel.adapter.ArrayWheelAdapter;

/**
 * 我有房源
 */
public class MyHouseResourceActivity extends BaseActivity {
	
	private View myhavehouse;
	private TextView tv_type, tv_district;
	private EditText et_price, et_area;
	private LinearLayout ll_huxing, ll_district;
	//匹配
	private Button bt_pipei;
	private ListView lv_list;
	/**
	 * Static, so each new instance of the activity replaces the adapter that any earlier instance
	 * stored here.
	 */
	private static MyHouseResourceAdapter adapter;
	/**
	 * Backing list for the result rows; getCount reads it directly, and it is refilled only by the
	 * match task.
	 */
	private List<HouseResourceDetail> data = new ArrayList<HouseResourceDetail>();
	/**
	 * Used only to count the filled-in criteria in onClick; the request itself is built from the
	 * m* fields.
	 */
	private List<String> list = new ArrayList<String>();
	private View lineTop, lineBottom;
	private RelativeLayout rl_tuijiankehu;
	//类别
	private String mprice, marea, mhuxing, mdistrict;
	/**
	 * Sent as the "auto" request parameter; the shown code never changes it from "n".
	 */
	private String auto = "n";
	private String[] choose_type1;
	private String[] choose_type2;
	private String[] choose_type3;
	/**
	 * CHOOSE_TYPE1 to CHOOSE_TYPE3 hold the last confirmed wheel values; they preselect the wheels
	 * and are overwritten only by the picker's OK button.
	 */
	private String CHOOSE_TYPE1 = "1室";
	private String CHOOSE_TYPE2 = "1厅";
	private String CHOOSE_TYPE3 = "1卫";
	private TextView tv_hometype_pop;
	private WheelView wv_room, wv_hall, wv_toilet;
	/**
	 * Stays 1 until initData reads the display metrics; it scales the picker dialog width.
	 */
	private float density = 1;
	private String[] select_huxing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_havehouses, 1);
		setTitle("返回", "我有房源", "");
		// initView must run before registerListener because it assigns the views that receive
		// click listeners; initData loads the arrays that both dialogs need.
		initView();
		initData();
		registerListener();
	}
	
	private void initData() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density;
		choose_type1 = getResources().getStringArray(R.array.loupan_type_1);
		choose_type2 = getResources().getStringArray(R.array.loupan_type_2);
		choose_type3 = getResources().getStringArray(R.array.loupan_type_3);
		// select_huxing feeds the single-choice layout dialog, while the three choose_type arrays
		// feed the wheel picker.
		select_huxing = getResources().getStringArray(R.array.xfb_wanttype);
	}
	
	private void registerListener() {
		ll_huxing.setOnClickListener(this);
		ll_district.setOnClickListener(this);
		bt_pipei.setOnClickListener(this);
	}
	
	
	private void initView() {
		// Inflated without a parent because the list adopts it as a header view.
		myhavehouse = LayoutInflater.from(mContext).inflate(R.layout.xfb_wyhavehourses_list, null);
		et_price = (EditText) myhavehouse.findViewById(R.id.et_price);
		et_price.requestFocus();
		et_price.setSelected(true);
		et_area = (EditText) myhavehouse.findViewById(R.id.et_area);
		tv_type = (TextView) myhavehouse.findViewById(R.id.tv_type);
		tv_district = (TextView) myhavehouse.findViewById(R.id.tv_district);
		ll_huxing = (LinearLayout) myhavehouse.findViewById(R.id.ll_huxing);
		ll_district = (LinearLayout) myhavehouse.findViewById(R.id.ll_district);
		bt_pipei = (Button) myhavehouse.findViewById(R.id.bt_pipei);
		lineTop = myhavehouse.findViewById(R.id.lineTop);
		lineBottom = myhavehouse.findViewById(R.id.lineBottom);
		rl_tuijiankehu = (RelativeLayout) myhavehouse.findViewById(R.id.rl_tuijiankehu);
		// The list comes from the activity layout, unlike the header views above.
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setVisibility(View.VISIBLE);
		// The header is added before setAdapter, which older Android versions require or they
		// throw.
		lv_list.addHeaderView(myhavehouse);
		adapter = new MyHouseResourceAdapter(this, data);
		lv_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_huxing:	// 户型
			showDialog("请选择户型", select_huxing, tv_type);
			break;
		case R.id.ll_district:	// 区域
			Intent in = new Intent(MyHouseResourceActivity.this, CloudLocationCityListActivity.class);
			in.putExtra("title", "区域");
			// Request code 104 must match the check in onActivityResult.
			startActivityForResultAndAnima(in,104);
			break;
		case R.id.bt_pipei:	// 匹配种子客户
			// Old results are cleared before validation, so a rejected input leaves the list
			// empty.
			data.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
			}
			list.clear();
			mprice = et_price.getText().toString().trim();
			marea = et_area.getText().toString().trim();
			mhuxing = tv_type.getText().toString();
			mdistrict = tv_district.getText().toString().toString();
			
			if (!StringUtils.isNullOrEmpty(mprice)) {
				// Rejects values whose first character is '0', e.g. "05" or "0.5"; break leaves
				// the switch, so no request is sent, and a bad price stops before the area is even
				// checked.
				if (mprice.substring(0, 1).equals("0")) {
					toast("总价格式有误，不能输入以0开头的数字！");
					break;
				}else {
					list.add(mprice);
				}
			}
			
			if (!StringUtils.isNullOrEmpty(marea)) {
				if (marea.substring(0, 1).equals("0")) {
					toast("面积格式有误，不能输入以0开头的数字！");
					break;
				}else {
					list.add(marea);
				}
			}
			
			// Layout and district come from TextViews, so they are added only once something has
			// been chosen.
			if (!StringUtils.isNullOrEmpty(mhuxing)) {
				list.add(mhuxing);
			}
			
			if (!StringUtils.isNullOrEmpty(mdistrict)) {
				list.add(mdistrict);
			}
			
			// The list serves only as a count; it is cleared right after execute because the task
			// reads the m* fields, not this list.
			if (list.size() > 0) {
				new MyHouseResourceAsy().execute();
				list.clear();
			}else {
				toast("请至少输入一个房源特征");
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * 获取匹配数据
	 */
	class MyHouseResourceAsy extends AsyncTask<Void, Void, QueryResult<HouseResourceDetail>>{

		/**
		 * Stays null when the activity was already finishing at start, which is why onPostExecute
		 * checks it.
		 */
		private Dialog mDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown only while the activity is not finishing.
			if (MyHouseResourceActivity.this != null && !MyHouseResourceActivity.this.isFinishing()) {
				mDialog = Utils.showProcessDialog(mContext, "正在匹配数据中...");
			}
		}
		
		@Override
		protected QueryResult<HouseResourceDetail> doInBackground(Void... params) {
			HashMap<String, String> map=new HashMap<String,String>();
			// The user id is always sent, and newcode only when it is non-empty after trimming;
			// each search criterion is added only when filled in.
			map.put("zygwid", mApp.getUserInfo_Xfb().userid.trim());
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().newcode.trim())) {
				map.put("newcode", mApp.getUserInfo_Xfb().newcode.trim());
			}
			if (!StringUtils.isNullOrEmpty(mprice)) {
				map.put("price", mprice);
			}
			if (!StringUtils.isNullOrEmpty(marea)) {
				map.put("area", marea);
			}
			if (!StringUtils.isNullOrEmpty(mhuxing)) {
				map.put("huxing", mhuxing);
			}
			if (!StringUtils.isNullOrEmpty(mdistrict)) {
				map.put("district", mdistrict);
			}
			map.put("auto", auto);
			
			QueryResult<HouseResourceDetail> result = null;
			try {
				// Any exception leaves result null, which onPostExecute reports as a network
				// error.
				result = HttpApi.getQueryResultByPullXml("388.aspx", map, "contact", HouseResourceDetail.class);
			} catch (Exception e) {
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(QueryResult<HouseResourceDetail> result) {
			super.onPostExecute(result);
			if (mDialog!=null&&MyHouseResourceActivity.this!=null&&!MyHouseResourceActivity.this.isFinishing()) {
				mDialog.dismiss();
			}
			
			if (result != null) {
				// Only result code "19701" with a non-empty list shows rows; otherwise the
				// recommended-clients section and its divider lines are hidden and the server
				// message is toasted.
				if (StringUtils.isNullOrEmpty(result.result)||!"19701".equals(result.result)
						||result.getList()==null||result.getList().size()<=0) {
					
					lineTop.setVisibility(View.GONE);
					lineBottom.setVisibility(View.GONE);
					rl_tuijiankehu.setVisibility(View.GONE);
					toast(result.message);
				}else {
					lineTop.setVisibility(View.VISIBLE);
					lineBottom.setVisibility(View.VISIBLE);
					rl_tuijiankehu.setVisibility(View.VISIBLE);
					// Appends to data, which was cleared when the button was tapped.
					data.addAll(result.getList());
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}else {
				toast("网络连接异常，请重试...");
			}
		}
		
	}
	
	/**
	 * 
	 * 推荐客户adapter
	 */
	public class MyHouseResourceAdapter extends BaseListAdapter<HouseResourceDetail> { 

		public MyHouseResourceAdapter(Context context, List<HouseResourceDetail> values) {
			super(context, values);
		}

		@Override
		public int getCount() {
			// Caps the visible rows at three: 5 results show 3, 2 results show 2, and a null list
			// shows none.
			return data != null ? (data.size() > 2 ? 3 : data.size()) : 0;
		}

		class ViewHolder {
			public LinearLayout ll_dingdan;
			public TextView tv_ll_realname, tv_ll_projname, tv_ll_time, tv_ll_content, tv_ll_score, tv_ll_status;
			public ImageView iv_ll_list_phone, iv_ll_list_message, iv_ll_list_Im;
		}

		/**
		 * Reuses rows through a ViewHolder kept in the view tag; listeners are set again on each
		 * bind so they refer to this position's item.
		 */
		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_recommend_clients_item, null);
				viewHolder.ll_dingdan = (LinearLayout) convertView.findViewById(R.id.ll_dingdan);
				viewHolder.tv_ll_realname = (TextView) convertView.findViewById(R.id.tv_ll_realname);
				viewHolder.tv_ll_status = (TextView) convertView.findViewById(R.id.tv_ll_status);
				viewHolder.iv_ll_list_Im = (ImageView) convertView.findViewById(R.id.iv_ll_list_Im);
				viewHolder.iv_ll_list_message = (ImageView) convertView.findViewById(R.id.iv_ll_list_message);
				viewHolder.iv_ll_list_phone = (ImageView) convertView.findViewById(R.id.iv_ll_list_phone);
				viewHolder.tv_ll_projname = (TextView) convertView.findViewById(R.id.tv_ll_projname);
				viewHolder.tv_ll_time = (TextView) convertView.findViewById(R.id.tv_ll_time);
				viewHolder.tv_ll_content = (TextView) convertView.findViewById(R.id.tv_ll_content);
				viewHolder.tv_ll_score = (TextView) convertView.findViewById(R.id.tv_ll_score);
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final HouseResourceDetail item = mValues.get(position);
			
			// Missing names, project names and times show "暂无" rather than keeping text from a
			// recycled row.
			if (!StringUtils.isNullOrEmpty(item.realnames)) {
				viewHolder.tv_ll_realname.setText(item.realnames);
			}else {
				viewHolder.tv_ll_realname.setText("暂无");		
			}
			
			if (!StringUtils.isNullOrEmpty(item.status)) {
				viewHolder.tv_ll_status.setVisibility(View.VISIBLE);
				viewHolder.tv_ll_status.setText(item.status);
			}else {
				viewHolder.tv_ll_status.setVisibility(View.GONE);
			}
			
			if (!StringUtils.isNullOrEmpty(item.chatusername)) {
				viewHolder.iv_ll_list_Im.setVisibility(View.VISIBLE);
			}else {
				viewHolder.iv_ll_list_Im.setVisibility(View.GONE);
			}
			
			if (!StringUtils.isNullOrEmpty(item.mobile)) {
				viewHolder.iv_ll_list_message.setVisibility(View.VISIBLE);
				viewHolder.iv_ll_list_phone.setVisibility(View.VISIBLE);
			}else {
				viewHolder.iv_ll_list_message.setVisibility(View.GONE);
				viewHolder.iv_ll_list_phone.setVisibility(View.GONE);
			}
			
			if (!StringUtils.isNullOrEmpty(item.projname)) {
				viewHolder.tv_ll_projname.setText(item.projname.trim());
			}else {
				viewHolder.tv_ll_projname.setText("暂无");
			}
			
			if (!StringUtils.isNullOrEmpty(item.updatetime)) {
				viewHolder.tv_ll_time.setText(StringUtils.getStringFormatDate(item.updatetime));
			}else {
				viewHolder.tv_ll_time.setText("暂无");
			}
			
			// Joins the non-empty parts with two spaces, e.g. price "100", area "90" and layout
			// "3室" give "100  90  3室".
			StringBuffer content = new StringBuffer();
			if (!StringUtils.isNullOrEmpty(item.price)) {
				content.append(item.price + "  ");
			}
			
			if (!StringUtils.isNullOrEmpty(item.area)) {
				content.append(item.area + "  ");
			}
			
			if (!StringUtils.isNullOrEmpty(item.huxing)) {
				content.append(item.huxing);
			}
			if (!StringUtils.isNullOrEmpty(content.toString())) {
				viewHolder.tv_ll_content.setText(content.toString());
			}
			
			if (!StringUtils.isNullOrEmpty(item.score)) {
				// The score is shown after a "匹配度 " prefix.
				viewHolder.tv_ll_score.setText("匹配度 "+item.score);
			}
			
			viewHolder.ll_dingdan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the client detail screen with the row's mainid and cid as "mainid" and
					// "contactid".
					Intent in = new Intent(MyHouseResourceActivity.this, CloudCustomerDetailActivity.class);
					in.putExtra("mainid", item.mainid);
					in.putExtra("contactid", item.cid);
					startActivityForAnima(in);
				}
			});
			viewHolder.iv_ll_list_Im.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Chat works only when isApproved is "Y". "N" shows a toast, and an empty or
					// other value does nothing. A row whose cid equals the user's own id is
					// refused.
					String userid = mApp.getUserInfo_Xfb().userid;
					if (StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isApproved)) {
						return;
					}else {
						if (mApp.getUserInfo_Xfb().isApproved.equals("Y")) {
							if (userid.equals(item.cid)) {
								Utils.toast(mContext, "不能和自己聊天啦！");
							}else {
								Intent intent = new Intent(mContext, ChatActivity.class);
								intent.putExtra("realname", item.realnames);
								// The chat username is the row's chatusername with an "l:" prefix.
								intent.putExtra("username", "l:" + item.chatusername);
								startActivityForAnima(intent);
							}
						} else if(mApp.getUserInfo_Xfb().isApproved.equals("N")){
							Utils.toast(mContext, "通过身份认证才可以聊天哦！");
							return;
						}
					}
				}
			});
			
			viewHolder.iv_ll_list_message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens an SMS composer addressed to the trimmed mobile number, with an empty
					// body.
					Uri uri = Uri.parse("smsto:" + item.mobile.trim());
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body", "");
					startActivityForAnima(intent);
				}
			});
			
			viewHolder.iv_ll_list_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only fills in the dialer; the user still places the call.
					Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.mobile.trim()));
					startActivityForAnima(in);
				}
			});
			
				
			return convertView;
		}

	}
	
	/**
	 * Preselects the entry that matches the TextView's current text, falling back to index 0 when
	 * the text is empty or not in arr.
	 */
	private void showDialog(String title, final String[] arr, final TextView tv) {
		Utils.hideSoftKeyBoard(MyHouseResourceActivity.this);
		
		String s = tv.getText().toString();
		int position;
		if (StringUtils.isNullOrEmpty(s)) {
			position = 0;
		} else {
			position = getItemPosition(arr, s);
		}
		if (position == -1) {
			position = 0;
		}
		
		showDialog(title, arr, tv, position);
	}
	
	/**
	 * Each tap writes the chosen entry into tv and closes the dialog at once, so there is no
	 * confirm step.
	 */
	private void showDialog(String title, final String[] arr, final TextView tv,
			int which) {

		new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setSingleChoiceItems(arr, which,
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								tv.setText(arr[which]);
								dialog.dismiss();
							}
						}).show();
	
	}
	
	/**
	 * Returns the index of the first exact match, -1 when nothing matches or arr is null, and 0
	 * for empty s; e.g. "b" in {"a","b"} gives 1.
	 */
	private int getItemPosition(String[] arr, String s) {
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
	
	
	
	
	// 户型
	protected void showDialog(View v) {
		// Finds the indexes of the confirmed CHOOSE_TYPE values so the wheels open on them; a
		// value not found keeps index 0.
		int index1 = 0, index2 = 0, index3 = 0;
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

		Utils.hideSoftKeyBoard(MyHouseResourceActivity.this);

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
		// The preview starts from the confirmed combination; changedListener then refreshes it as
		// the wheels move.
		tv_hometype_pop.setText(CHOOSE_TYPE1 + CHOOSE_TYPE2 + CHOOSE_TYPE3);
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK commits the wheel positions into the CHOOSE_TYPE fields and tv_type, so the
				// next opening starts there; Cancel discards changes.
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
		// Width is 300 density-independent pixels turned into pixels, e.g. density 2 gives 600 px.
		lp.width = (int) (300 * density);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * One listener shared by all three wheels; any wheel change rebuilds the whole preview.
	 */
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updatePopText(wheel);
		}
	};

	/**
	 * Wheels are set to non-cyclic, so scrolling stops at the first and last entries.
	 */
	private void initWheel(WheelView wv, String[] items, int selectItem) {
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, items));
		wv.setCurrentItem(selectItem);
		wv.addChangingListener(changedListener);
		wv.setCyclic(false);
	}

	/**
	 * Reads all three wheels, whatever wheel fired, so the preview always shows the full room,
	 * hall and bathroom combination.
	 */
	protected void updatePopText(WheelView wheel) {
		tv_hometype_pop.setText(choose_type1[wv_room.getCurrentItem()]
				+ choose_type2[wv_hall.getCurrentItem()]
				+ choose_type3[wv_toilet.getCurrentItem()]);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The district is updated only when both codes are 104 and the "nexe_city" extra is
		// non-empty; otherwise the previous choice stays.
		if (requestCode == 104 && resultCode == 104) {
			if (data != null && !StringUtils.isNullOrEmpty(data.getStringExtra("nexe_city"))) {
				mdistrict = data.getStringExtra("nexe_city");
				tv_district.setText(mdistrict);
			}
		}
	}
	
}
