/*
 * Shows one housing unit's summary in a list header filled from intent extras, then fetches
 * matching contacts in the background and lists them below it with actions to open a detail page,
 * chat, text or dial. onCreate must run initView before filling the header, because the header's
 * text and image views only exist once initView has inflated them. The activity's data list is
 * shared: the adapter wraps it and HouseResourceDetailAsy appends the server rows to it before
 * notifying the adapter. The adapter shows at most three of those rows.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.entity.HouseResourceDetail;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.RemoteImageView;

public class HouseResourceDetailActivity extends BaseActivity {

	private ListView lv_list;
	private TextView tv_house_area, tv_content, tv_jiaqian;
	private RemoteImageView riv_loupan;

	/**
	 * Default to empty strings so the header text built below shows blanks rather than the word
	 * null when an extra is missing; picurl has no default and stays null without a Picurl extra.
	 */
	private String projname = "";
	private String loupanhouse = "";
	private String picurl;

	/**
	 * These stay null when their extras are missing or empty, and doInBackground then leaves the
	 * matching request parameter out.
	 */
	private String newcode;
	private String mprice;
	private String marea;
	private String mhuxing = "";
	private String direction = "";
	private String jianzhumianji = "";
	private String unitprice = "";

	private View house_detail;
	private String totalPrice = "";
	private HouseResourceDetailAdapter adapter;
	/**
	 * The same list instance is handed to the adapter in initView, so rows the task adds here
	 * become visible after notifyDataSetChanged.
	 */
	private List<HouseResourceDetail> data = new ArrayList<HouseResourceDetail>();
	/**
	 * Sent unchanged as the auto parameter of every request.
	 */
	private String auto = "y";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		setView(R.layout.xfb_house_resource_detail, 1);
		setTitle("返回", "房源详情", "");
		initView();

		// Each extra is used only when non-empty; otherwise the field keeps its default. Display
		// fields get labels and spacing: Direction "南" becomes "朝向南  ", and Jianzhumianji "89"
		// gives marea "89" for the request and jianzhumianji "建筑面积89平" for the header.
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("Newcode"))) {
			newcode = getIntent().getStringExtra("Newcode");
		}
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("TotalPrice"))) {
			mprice = getIntent().getStringExtra("TotalPrice");
		}
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("Jianzhumianji"))) {
			marea = getIntent().getStringExtra("Jianzhumianji");
		}
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("Room"))) {
			mhuxing = getIntent().getStringExtra("Room");
		}
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("Unitprice"))) {
			// The two trailing spaces separate the unit price from totalPrice when both are joined
			// in tv_jiaqian.
			unitprice = getIntent().getStringExtra("Unitprice") + "  ";
		}
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("Price"))) {
			// The displayed total comes from the Price extra, while the price sent to the server
			// (mprice) comes from TotalPrice.
			totalPrice = getIntent().getStringExtra("Price");
		}
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("Direction"))) {
			direction = "朝向" + getIntent().getStringExtra("Direction") + "  ";
		}
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("Jianzhumianji"))) {
			jianzhumianji = "建筑面积" + getIntent().getStringExtra("Jianzhumianji") + "平";
		}
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("Projname"))) {
			projname = getIntent().getStringExtra("Projname");
		}
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("Loupanhouse"))) {
			loupanhouse = getIntent().getStringExtra("Loupanhouse");
		}
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("Picurl"))) {
			picurl = getIntent().getStringExtra("Picurl");
		}

		// With projname "A" and loupanhouse "3-201" the first header line reads "A  3-201"; empty
		// fields leave only the separating spaces.
		tv_house_area.setText(projname + "  " + loupanhouse);
		tv_content.setText(mhuxing + "  " + direction + jianzhumianji);
		tv_jiaqian.setText(unitprice + totalPrice);
		riv_loupan.setNewImage(picurl, false);

		// Started once per onCreate, after the header is filled; until it finishes the list below
		// the header is empty.
		new HouseResourceDetailAsy().execute();
	}

	private void initView() {
		// Inflated without a parent and attached through addHeaderView before setAdapter, an order
		// older Android releases require.
		house_detail = LayoutInflater.from(mContext).inflate(R.layout.xfb_house_res_head_list, null);
		tv_house_area = (TextView) house_detail.findViewById(R.id.tv_house_area);
		tv_content = (TextView) house_detail.findViewById(R.id.tv_content);
		tv_jiaqian = (TextView) house_detail.findViewById(R.id.tv_jiaqian);
		riv_loupan = (RemoteImageView) house_detail.findViewById(R.id.riv_loupan);
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setVisibility(View.VISIBLE);
		lv_list.addHeaderView(house_detail);
		adapter= new HouseResourceDetailAdapter(this, data);
		lv_list.setAdapter(adapter);
		
	}

	// 房源相似方案
	class HouseResourceDetailAsy extends AsyncTask<Void, Void, QueryResult<HouseResourceDetail>> {

		/**
		 * Stays null if the activity was already finishing when the task started, which
		 * onPostExecute checks before dismissing.
		 */
		private Dialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (HouseResourceDetailActivity.this != null && !HouseResourceDetailActivity.this.isFinishing()) {
				mDialog = Utils.showProcessDialog(mContext, "数据加载中...");
			}
		}

		@Override
		protected QueryResult<HouseResourceDetail> doInBackground(Void... params) {
			// The adviser id, taken from the logged-in user, and auto are always sent; newcode,
			// price, area and huxing are added only when non-empty.
			Map<String, String> param = new HashMap<String, String>();
			String methodName = "388.aspx";
			param.put("zygwid", mApp.getUserInfo_Xfb().userid);// 顾问ID

			if (!StringUtils.isNullOrEmpty(newcode)) {
				param.put("newcode", newcode);// 项目编码
			}
			if (!StringUtils.isNullOrEmpty(mprice)) {
				param.put("price", mprice);// 总价
			}
			if (!StringUtils.isNullOrEmpty(marea)) {
				param.put("area", marea);// 建筑面积
			}
			if (!StringUtils.isNullOrEmpty(mhuxing)) {
				param.put("huxing", mhuxing);// 户型
			}
			
			param.put("auto", auto);
			QueryResult<HouseResourceDetail> result = null;
			// Any exception leaves result null, which onPostExecute reports with the network-error
			// toast.
			try {
				result = HttpApi.getQueryResultByPullXml(methodName, param, "contact", HouseResourceDetail.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<HouseResourceDetail> result) {
			super.onPostExecute(result);
			// Dismissed only if it was shown and the activity is still alive.
			if (mDialog != null && HouseResourceDetailActivity.this != null && !HouseResourceDetailActivity.this.isFinishing()) {
				mDialog.dismiss();
			}
			if (result != null) {
				// Rows are appended only when the result code string equals "19701" and the list
				// is non-empty; any other reply, including an empty list, shows the server's
				// message instead.
				if (!StringUtils.isNullOrEmpty(result.result) && "19701".equals(result.result) && result.getList() != null && result.getList().size()>0) {
					data.addAll(result.getList());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					toast(result.message);
				}
			} else {
				toast("网络连接异常，请检查网络...");
			}
		}
	}

	
	public class HouseResourceDetailAdapter extends BaseListAdapter<HouseResourceDetail> {
		
		public HouseResourceDetailAdapter(Context context, List<HouseResourceDetail> values) {
			super(context, values);
		}

		// 最多显示三条
		@Override
		public int getCount() {
			// Reads the activity's data list, the same one passed in as values. With 5 rows it
			// returns 3, with 2 rows 2, and with a null list 0.
			return data != null ? data.size() > 2 ? 3 : data.size() : 0;
		}

		@Override
		protected View getItemView(View convertView, int position) {

			ViewHolder viewHolder;
			// Inflates and caches child views only for a new row; recycled rows reuse the holder
			// stored in the tag.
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
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final HouseResourceDetail item = mValues.get(position);
			
			
			
			// Missing name, project and update time fall back to "暂无", while a missing status
			// hides its view, so recycled rows don't keep a previous row's values for those
			// fields.
			if (!StringUtils.isNullOrEmpty(item.realnames)) {
				viewHolder.tv_ll_realname.setText(item.realnames);
			}else {
				viewHolder.tv_ll_realname.setText("暂无");
			}
			if (!StringUtils.isNullOrEmpty(item.status)) {
				viewHolder.tv_ll_status.setVisibility(View.VISIBLE);
				viewHolder.tv_ll_status.setText(item.status);
			} else {
				viewHolder.tv_ll_status.setVisibility(View.GONE);
			}
			// The chat icon, and so its click handler, appears only when the contact has a chat
			// user name.
			if (!StringUtils.isNullOrEmpty(item.chatusername)) {
				viewHolder.iv_ll_list_Im.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_ll_list_Im.setVisibility(View.GONE);
			}
			// Both the SMS and the phone icon depend on mobile alone, so their handlers, which
			// trim mobile, run only for rows whose number is non-empty.
			if (!StringUtils.isNullOrEmpty(item.mobile)) {
				viewHolder.iv_ll_list_message.setVisibility(View.VISIBLE);
				viewHolder.iv_ll_list_phone.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_ll_list_message.setVisibility(View.GONE);
				viewHolder.iv_ll_list_phone.setVisibility(View.GONE);
			}

			if(!StringUtils.isNullOrEmpty(item.projname)){
				viewHolder.tv_ll_projname.setText(item.projname.trim());
			}else {
				viewHolder.tv_ll_projname.setText("暂无");
			}
			if (!StringUtils.isNullOrEmpty(item.updatetime)) {
				viewHolder.tv_ll_time.setText(StringUtils.getStringFormatDate(item.updatetime));
			} else {
				viewHolder.tv_ll_time.setText("暂无");
			}

			// Joins whichever parts exist, for example price "100万", area "89平" and huxing "3室"
			// give "100万  89平  3室".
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
				viewHolder.tv_ll_score.setText("匹配度 " + item.score);
			}

			// Tapping the row opens the customer detail page, passing the row's mainid and its cid
			// as contactid.
			viewHolder.ll_dingdan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(HouseResourceDetailActivity.this,CloudCustomerDetailActivity.class);
					in.putExtra("mainid", item.mainid);
					in.putExtra("contactid", item.cid);
					startActivityForAnima(in);
				}
			});
			viewHolder.iv_ll_list_Im.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Chat opens only when isApproved is "Y" and the contact's cid differs from
					// the user's own id; "N" shows the verification toast, and any other value, or
					// an empty one, does nothing. The chat user name is sent with the prefix "l:".
					String userid = mApp.getUserInfo_Xfb().userid;
					if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isApproved)) {
						if (mApp.getUserInfo_Xfb().isApproved.equals("Y")) {
							if (userid.equals(item.cid)) {
								Utils.toast(mContext, "不能和自己聊天啦！");
							} else {
								Intent intent = new Intent(mContext, ChatActivity.class);
								intent.putExtra("realname", item.realnames);
								intent.putExtra("username", "l:" + item.chatusername);
								startActivityForAnima(intent);
							}

						} else if (mApp.getUserInfo_Xfb().isApproved.equals("N")) {
							Utils.toast(mContext, "通过身份认证才可以聊天哦！");
						}
					}
				}
			});
			viewHolder.iv_ll_list_message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens an SMS composer addressed to the trimmed number with an empty body.
					Uri uri = Uri.parse("smsto:" + item.mobile.trim());
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body", "");
					startActivityForAnima(intent);
				}
			});
			viewHolder.iv_ll_list_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_DIAL only fills in the number in the dialer; the user still has to
					// place the call.
					Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.mobile.trim()));
					startActivityForAnima(in);
				}
			});

			return convertView;
		}

		class ViewHolder {
			public LinearLayout ll_dingdan;
			public TextView tv_ll_realname, tv_ll_status;
			public ImageView iv_ll_list_Im, iv_ll_list_message, iv_ll_list_phone;
			public TextView tv_ll_projname, tv_ll_time;
			public TextView tv_ll_content, tv_ll_score;
		}
	}

}
