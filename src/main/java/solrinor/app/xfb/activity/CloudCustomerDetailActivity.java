/*
 * Shows one customer order's details and follow-up records, and reloads them from the server every
 * time the screen resumes. onCreate sends the user to login when no one is logged in; otherwise it
 * reads the ids from the intent, builds a list whose header view holds the customer fields, and
 * wires the click handlers. GetDetailAsy fetches the detail, fills the shared genjinList,
 * genjinTagList and dfylinfo, and then calls setData to render the header. When isQudaoDianShang()
 * is true it also starts GetJinrongAsy for the loan panel. Follow-up tags appear in a popup grid,
 * and picking one may check its status with GetGenJinStatusAsy before jump2Genjin opens the
 * follow-up screen.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.adapter.CustomerGenJinAdapter;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.DaibanCustomerInfo;
import solrinor.app.xfb.entity.Dfylinfo;
import solrinor.app.xfb.entity.ExitResult;
import solrinor.app.xfb.entity.GenjintagInfo;
import solrinor.app.xfb.entity.ListBeanResult;
import solrinor.app.xfb.entity.ListGenjintagInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.RemindInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Util;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.UtilsVar;
import solrinor.app.xfb.utils.analytics.Analytics;

public class CloudCustomerDetailActivity extends BaseActivity {
	private LinearLayout ll_error = null;
	private LinearLayout ll_phone, ll_message, ll_cloud_customer_agent,
			ll_agent_chat, ll_agent_phone, ll_bottom;
	private RelativeLayout rl_cloud_customer_detail = null, rl_jinrong = null,
			rl_orgin;
	/**
	 * The detail request that is currently running; requestData cancels it before replacing it,
	 * and GetDetailAsy.onCancelled compares itself against this field.
	 */
	private GetDetailAsy dataAsy = null;
	/**
	 * Customer returned by the last successful detail request; null until then, and later read by
	 * click handlers and by the jinrong, status and phone tasks.
	 */
	private MyCustomerInfo info = null;
	private RelativeLayout rl_body = null;
	private String contactid;
	private String mainid = "";
	private String mallid = "";
	private ListView listview_genjin = null;
	private CustomerGenJinAdapter adapter = null;
	private View headerView = null;
	private LayoutInflater mInflater = null;
	private TextView tv_customer_name = null, tv_customer_phone = null,
			tv_customer_status_icon = null, tv_huxing_msg = null;
	private TextView tv_genjin_msg = null;
	private TextView tv_customer_sex = null;
	private LinearLayout ll_no_genjin = null;
	private Button btn_genjin = null, btn_jinrong = null;
	private TextView tv_cloud_agent_name = null, tv_cloud_agent_company = null;
	private Display display = null;
	private Dialog progressdialog;
	/**
	 * Maps a tag's st_key to its icon for addImage2List; the empty-string key holds the default
	 * icon used for any key not listed.
	 */
	private static HashMap<String, Integer> statusMap = new HashMap<String, Integer>();
	static {
		statusMap.put("", R.drawable.xfb_btn_changgui);
		statusMap.put("2", R.drawable.xfb_btn_daofang);
		statusMap.put("4", R.drawable.xfb_btn_rengou);
		statusMap.put("8", R.drawable.xfb_btn_tuirengou);
		statusMap.put("5", R.drawable.xfb_btn_qianyue);
	}
	/**
	 * Maps the three pay-method labels that can arrive in info.yeji_type to the switch cases 0, 1
	 * and 2 in setData.
	 */
	private static HashMap<String, Integer> payMethodMap = new HashMap<String, Integer>();
	static {
		payMethodMap.put("会员收费", 0);
		payMethodMap.put("企业收费", 1);
		payMethodMap.put("会员+企业收费", 2);
	}
	private int count = 0;
	/**
	 * Scratch values used only by setData while it works out how much room the customer name may
	 * take.
	 */
	private int height, width;
	/**
	 * Follow-up records from the last detail response; cleared and refilled on each load and
	 * passed to the list adapter by setData.
	 */
	private List<CloudGenjinInfo> genjinList = new ArrayList<CloudGenjinInfo>();
	/**
	 * Tags from the last detail response; the popup grid's MyAdapter reads this list directly, and
	 * jump2Genjin passes it on.
	 */
	private List<GenjintagInfo> genjinTagList = new ArrayList<GenjintagInfo>();
	/**
	 * First entry of the response's dfyl_info list, reset to null on every load so a stale value
	 * is never passed on.
	 */
	private Dfylinfo dfylinfo = null;
	/**
	 * These texts serve both as button labels and as state: onClick compares btn_jinrong's current
	 * text with daikuan_str to pick the flag extra.
	 */
	private String daikuan_str = "查看贷款进度", shenqing_str = "申请贷款";
	private TextView tv_cloud_customer_orgin, tv_cloud_customer_yeji,
			tv_jinrong_yuexi, tv_jinrong_tip, tv_customer_daikuan;

	private LinearLayout ll_free_message;
	private RelativeLayout rl_yeji;
	private View popView;

	private GridView gridView;
	private PopupWindow mPopWindow;

	private ImageView iv_genjin_pop_close;

	private View view_orgin_line1;

	/**
	 * A reused instance can receive a new intent after logout, so the same login redirect as in
	 * onCreate runs here and this screen closes.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!mApp.isLogined()) {
			Intent intent1 = new Intent(mContext, LoginActivity.class);
			intent1.putExtra("date", "2");
			if (mApp.getUserInfo_Xfb() != null) {
				intent1.putExtra("username", mApp.getUserInfo_Xfb().username);
			}
			startActivity(intent1);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!mApp.isLogined()) {
			Intent intent1 = new Intent(mContext, LoginActivity.class);
			intent1.putExtra("date", "2");
			if (mApp.getUserInfo_Xfb() != null) {
				intent1.putExtra("username", mApp.getUserInfo_Xfb().username);
			}
			startActivity(intent1);
			finish();
		} else {

			// After the login check, setup must run in this order: initData reads the intent ids,
			// initView creates every view, and only then can registerListener attach listeners to
			// them.
			setView(R.layout.xfb_cloud_customer_detail, 1);
			setTitle("返回", "订单详情", "");
			getWindow().setSoftInputMode(19);
			initData();
			initView();
			registerListener();
			Analytics.showPageView("新房帮app-2.6.1-客户管理-我的订单-订单详情");
		}
	}

	/**
	 * Cancels any running detail request and dismisses its dialog before starting a new one, so
	 * that at most one GetDetailAsy updates the screen.
	 */
	private void requestData() {
		if (dataAsy != null) {
			dataAsy.cancel(true);
			dataAsy = null;
		}
		if (progressdialog != null && progressdialog.isShowing()) {
			progressdialog.dismiss();
		}
		dataAsy = new GetDetailAsy();
		dataAsy.execute("243.aspx");
	}

	/**
	 * In the qudao dianshang mode either mainid or contactid is enough; otherwise contactid is
	 * required. When both checks fail, finish() closes the screen, but this return does not stop
	 * onCreate, which still goes on to initView and registerListener.
	 */
	private void initData() {
		contactid = getIntent().getStringExtra("contactid");
		mallid = getIntent().getStringExtra("mallid");
		mainid = getIntent().getStringExtra("mainid");

		if (mApp.isQudaoDianShang()) {
			if (StringUtils.isNullOrEmpty(mainid)
					&& StringUtils.isNullOrEmpty(contactid)) {
				toast("数据请求失败，请重试！");
				finish();
				return;
			}
		} else {
			if (StringUtils.isNullOrEmpty(contactid)) {
				toast("数据请求失败，请重试！");
				finish();
				return;
			}
		}
		WindowManager m = getWindowManager();
		display = m.getDefaultDisplay();
	}

	/**
	 * Renders a successful detail response into the header views; a null info only clears the
	 * field and changes nothing on screen.
	 */
	private void setData(MyCustomerInfo info) {
		this.info = info;
		if (info != null) {
			if (mApp.isQudaoDianShang()) {
				ll_free_message.setVisibility(View.VISIBLE);
			} else {
				ll_free_message.setVisibility(View.GONE);
			}

			adapter.setQQDS(mApp.isQudaoDianShang());
			adapter.setCustomerInfo(this.info);
			if (StringUtils.isNullOrEmpty(info.orgin)) {
				rl_orgin.setVisibility(View.GONE);
				view_orgin_line1.setVisibility(View.GONE);
			} else {
				view_orgin_line1.setVisibility(View.VISIBLE);
				rl_orgin.setVisibility(View.VISIBLE);
				tv_cloud_customer_orgin.setText("来源-" + info.orgin);
			}

			// Only the liandong contact type shows the agent block, filled with name and company
			// or a placeholder; every other type hides it.
			if ("liandong".equals(info.contact_type)) {
				ll_cloud_customer_agent.setVisibility(View.VISIBLE);
				if (StringUtils.isNullOrEmpty(info.agent_realname)) {
					tv_cloud_agent_name.setText("暂无");
				} else {
					tv_cloud_agent_name.setText(info.agent_realname);
				}

				if (StringUtils.isNullOrEmpty(info.agent_company)) {
					tv_cloud_agent_company.setText("暂无");
				} else {
					tv_cloud_agent_company.setText(info.agent_company);
				}
			} else if ("ptds".equals(info.contact_type)
					|| "qdds".equals(info.contact_type)) {// 经纪人、渠道店商
				ll_cloud_customer_agent.setVisibility(View.GONE);
			} else {
				ll_cloud_customer_agent.setVisibility(View.GONE);
			}

			if (StringUtils.isNullOrEmpty(info.salestatus)) {
				tv_customer_status_icon.setText("");
				tv_customer_status_icon.setVisibility(View.GONE);
			} else {
				tv_customer_status_icon.setVisibility(View.VISIBLE);
				// The salestatus text is shown as it arrives, except that the value for a
				// completed deal is replaced with the signing label.
				tv_customer_status_icon.setText("成交".equals(info.salestatus) ? "签约"
						: info.salestatus);
			}

			if (info.gender != null && "1".equals(info.gender.trim())) {
				tv_customer_sex.setText("先生");
			} else if (info.gender != null && "0".equals(info.gender.trim())) {
				tv_customer_sex.setText("女士");
			} else {
				tv_customer_sex.setText("");
			}

			if (StringUtils.isNullOrEmpty(info.realname)) {
				tv_customer_name.setText("暂无");
			} else {
				tv_customer_name.setText(info.realname);
			}

			// The screen width comes from UtilsVar, or from the display metrics when that is 0,
			// and falls back to 640 when both give 0.
			width = UtilsVar.screenWidth;
			height = UtilsVar.screenHeight;
			if (width == 0) {
				DisplayMetrics metric = new DisplayMetrics();
				display.getMetrics(metric);
				width = metric.widthPixels;
				height = metric.heightPixels;
			}
			if (width == 0) {
				width = 640;
				height = 640;
			}

			// measure(0, 0) uses an unspecified measure spec, so each view reports its natural
			// width. Those widths, plus 55dp, are subtracted from the screen width to see whether
			// the name fits.
			tv_customer_status_icon.measure(0, 0);
			width = width - tv_customer_status_icon.getMeasuredWidth();
			tv_customer_sex.measure(0, 0);
			width = width - tv_customer_sex.getMeasuredWidth()
					- Util.dip2px(this, 55);
			tv_customer_name.measure(0, 0);
			width = width - tv_customer_name.getMeasuredWidth();
			if (!StringUtils.isNullOrEmpty(info.ishaveloan)) {
				tv_customer_daikuan.setVisibility(View.VISIBLE);
				tv_customer_daikuan.setText(info.ishaveloan);
				width = width - tv_customer_daikuan.getMeasuredWidth();
			} else {
				tv_customer_daikuan.setVisibility(View.GONE);
			}
			// When nothing is left, the name gets a max width of the screen minus the sex label,
			// the status icon and 55dp. Example: on a 720px screen with a 100px icon, a 60px sex
			// label and 55dp as 110px, that is 720-100-60-110 = 450px.
			if (width <= 0) {
				int w = UtilsVar.screenWidth == 0 ? 640
						: UtilsVar.screenWidth
								- tv_customer_sex.getMeasuredWidth()
								- tv_customer_status_icon.getMeasuredWidth()
								- Util.dip2px(this, 55);
				tv_customer_name.setMaxWidth(w);
			}
			if (StringUtils.isNullOrEmpty(info.mobile)) {
				tv_customer_phone.setText("暂无");
			} else {
				tv_customer_phone.setText(info.mobile);
			}

			StringBuffer msg = new StringBuffer();
			if (!StringUtils.isNullOrEmpty(info.require_projname)) {
				msg.append(info.require_projname);
			}
			if (!StringUtils.isNullOrEmpty(info.require_huxing)) {
				msg.append("|").append(info.require_huxing);
			}
			String temp = null;
			// A price that fails to parse leaves its bound at 0, which counts as absent. The text
			// reuses the original strings: min "100" and max "150" give "100-150万/套"; with only
			// min it is "100万以上/套", and with only max it is "150万以下/套".
			Float min = 0f, max = 0f;
			try {
				min = Float.valueOf(info.require_price_min);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				max = Float.valueOf(info.require_price_max);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (min != 0 && max != 0) {
				temp = new StringBuilder(info.require_price_min).append("-")
						.append(info.require_price_max).append("万/套")
						.toString();
			} else if (min != 0) {
				temp = new StringBuilder(info.require_price_min)
						.append("万以上/套").toString();
			} else if (max != 0) {
				temp = new StringBuilder(info.require_price_max)
						.append("万以下/套").toString();
			}
			if (!StringUtils.isNullOrEmpty(temp)) {
				msg.append("|总价:").append(temp);
			}
			if (!StringUtils.isNullOrEmpty(info.fangyuaninfo)) {
				msg.append("|").append(info.fangyuaninfo);
			}

			if (!StringUtils.isNullOrEmpty(info.huxing_desc)) {
				msg.append("|").append(info.huxing_desc);
			}
			tv_huxing_msg.setText(msg.toString());
			tv_genjin_msg.setText("跟进记录（" + info.trail_count + "） ");
			// The empty-record hint shows when trail_count is missing or "0"; otherwise the
			// adapter gets genjinList, which onPostExecute filled before calling this method.
			if (StringUtils.isNullOrEmpty(info.trail_count)
					|| "0".equals(info.trail_count)) {
				ll_no_genjin.setVisibility(View.VISIBLE);
			} else {
				ll_no_genjin.setVisibility(View.GONE);
				adapter.update(genjinList);
			}

			// In the qudao dianshang mode the same buffer is reused to build the performance text:
			// a status line, then the payment detail that payMethodMap selects for info.yeji_type.
			if (mApp.isQudaoDianShang()) {
				if (msg != null) {
					msg.delete(0, msg.length());
				} else {
					msg = new StringBuffer();
				}
				msg.append(
						StringUtils.isNullOrEmpty(info.yeji_status) ? ""
								: info.yeji_status).append("\n");
				if (!StringUtils.isNullOrEmpty(info.yeji_type)
						&& payMethodMap.get(info.yeji_type.trim()) != null) {
					int pattern = payMethodMap.get(info.yeji_type.trim());
					switch (pattern) {
					case 0:// 会员
						if (!StringUtils.isNullOrEmpty(info.yeji_paystatus)) {
							msg.append("会员服务费：" + info.yeji_paystatus);
						}
						break;
					case 1:// 企业
						if (!StringUtils.isNullOrEmpty(info.yeji_backstatus)) {
							msg.append("佣金回款：" + info.yeji_backstatus);
						}
						break;

					// For the combined method both values are joined with "/", and a missing one
					// becomes empty text; a missing pay status therefore leaves a trailing "/",
					// which is stripped below.
					case 2:// 会员+企业
						if (!StringUtils.isNullOrEmpty(info.yeji_backstatus)
								|| !StringUtils
										.isNullOrEmpty(info.yeji_paystatus)) {
							msg.append("佣金回款/会员服务费："
									+ (StringUtils
											.isNullOrEmpty(info.yeji_backstatus) ? ""
											: info.yeji_backstatus) + "/"
									+ (StringUtils
											.isNullOrEmpty(info.yeji_paystatus) ? ""
											: info.yeji_paystatus));
						}
						break;
					}
				}
				// The check looks at the trimmed text, but deleteCharAt removes the last character
				// of the untrimmed buffer.
				if (msg.toString().trim().endsWith("/")) {
					msg.deleteCharAt(msg.length() - 1);
				}
				if (StringUtils.isNullOrEmpty(msg.toString())) {
					rl_yeji.setVisibility(View.GONE);
				} else {
					rl_yeji.setVisibility(View.VISIBLE);
					tv_cloud_customer_yeji.setText("记业绩：" + msg.toString().trim());
				}
			} else {
				rl_yeji.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The detail is requested on every resume, so the screen refreshes after returning from the
	 * edit, follow-up or message screens. A user_key extra also updates the chat database state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		requestData();
		String user_key = getIntent().getStringExtra("user_key");
		String purpose = getIntent().getStringExtra("purpose");
		if (!StringUtils.isNullOrEmpty(user_key)) {
			new ChatDbManager(this).updateState_Secretary(user_key, purpose);
		}
	}

	private void registerListener() {
		ll_message.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		ll_error.setOnClickListener(this);
		ll_agent_chat.setOnClickListener(this);
		ll_agent_phone.setOnClickListener(this);
		rl_cloud_customer_detail.setOnClickListener(this);
		btn_jinrong.setOnClickListener(this);
		ll_free_message.setOnClickListener(this);
		btn_genjin.setOnClickListener(this);
		tv_genjin_msg.setOnClickListener(this);
		iv_genjin_pop_close.setOnClickListener(this);
	}

	/**
	 * Finds the layout views, inflates the list header and the tag popup, and hides every
	 * data-dependent area until the first response arrives.
	 */
	private void initView() {
		rl_body = (RelativeLayout) findViewById(R.id.rl_body);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_free_message = (LinearLayout) findViewById(R.id.ll_free_message);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		btn_genjin = (Button) findViewById(R.id.btn_genjin);
		listview_genjin = (ListView) findViewById(R.id.listview_genjin);
		adapter = new CustomerGenJinAdapter(this);
		adapter.update(new ArrayList<CloudGenjinInfo>());

		mInflater = LayoutInflater.from(this);
		headerView = mInflater.inflate(
				R.layout.xfb_cloud_customer_detail_header, null);
		tv_customer_name = (TextView) headerView
				.findViewById(R.id.tv_customer_name);
		tv_customer_sex = (TextView) headerView
				.findViewById(R.id.tv_customer_sex);
		tv_customer_status_icon = (TextView) headerView
				.findViewById(R.id.tv_customer_status_icon);
		tv_customer_phone = (TextView) headerView
				.findViewById(R.id.tv_customer_phone);
		tv_huxing_msg = (TextView) headerView.findViewById(R.id.tv_huxing_msg);
		ll_no_genjin = (LinearLayout) headerView
				.findViewById(R.id.ll_no_genjin);
		ll_cloud_customer_agent = (LinearLayout) headerView
				.findViewById(R.id.ll_cloud_customer_agent);
		ll_agent_chat = (LinearLayout) headerView
				.findViewById(R.id.ll_agent_chat);
		ll_agent_phone = (LinearLayout) headerView
				.findViewById(R.id.ll_agent_phone);
		tv_cloud_agent_name = (TextView) headerView
				.findViewById(R.id.tv_cloud_agent_name);
		tv_cloud_agent_company = (TextView) headerView
				.findViewById(R.id.tv_cloud_agent_company);
		rl_cloud_customer_detail = (RelativeLayout) headerView
				.findViewById(R.id.rl_cloud_customer_detail);
		tv_genjin_msg = (TextView) headerView.findViewById(R.id.tv_genjin_msg);

		rl_orgin = (RelativeLayout) headerView.findViewById(R.id.rl_orgin);
		tv_cloud_customer_orgin = (TextView) headerView
				.findViewById(R.id.tv_cloud_customer_orgin);

		view_orgin_line1 = headerView.findViewById(R.id.view_orgin_line1);

		rl_yeji = (RelativeLayout) headerView.findViewById(R.id.rl_yeji);
		tv_cloud_customer_yeji = (TextView) headerView
				.findViewById(R.id.tv_cloud_customer_yeji);
		rl_jinrong = (RelativeLayout) headerView.findViewById(R.id.rl_jinrong);
		btn_jinrong = (Button) headerView.findViewById(R.id.btn_jinrong);
		tv_jinrong_yuexi = (TextView) headerView
				.findViewById(R.id.tv_jinrong_yuexi);
		tv_jinrong_tip = (TextView) headerView.findViewById(R.id.tv_jinrong_tip);
		tv_customer_daikuan = (TextView) headerView
				.findViewById(R.id.tv_customer_daikuan);
		// The header must be added before setAdapter, because the customer fields live in the
		// header and scroll together with the follow-up records.
		listview_genjin.addHeaderView(headerView);
		listview_genjin.setAdapter(adapter);

		ll_bottom.setVisibility(View.GONE);
		ll_error.setVisibility(View.GONE);
		ll_cloud_customer_agent.setVisibility(View.GONE);
		rl_jinrong.setVisibility(View.GONE);
		ll_free_message.setVisibility(View.GONE);
		rl_yeji.setVisibility(View.GONE);

		rl_body.setVisibility(View.GONE);
		popView = mInflater.inflate(R.layout.xfb_cloud_customer_genjin_pop,
				null);
		gridView = (GridView) popView.findViewById(R.id.gridview_show_genjin);
		MyAdapter popAdapter = new MyAdapter();
		gridView.setAdapter(popAdapter);
		iv_genjin_pop_close = (ImageView) popView
				.findViewById(R.id.iv_genjin_pop_close);

		// getMaoboliBitmap relies on this: without the drawing cache enabled,
		// baseLayout.getDrawingCache() has nothing to return.
		baseLayout.setDrawingCacheEnabled(true);

	}

	/**
	 * The SMS and phone buttons act only after a detail has loaded and the customer has a mobile
	 * number.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_error:
			requestData();
			break;
		case R.id.ll_message:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-订单详情", "点击", "短信");
			if (info != null) {
				if (StringUtils.isNullOrEmpty(info.mobile)) {
					toast("该客户没有电话");
				} else {
					Uri uri = Uri.parse("smsto:" + info.mobile);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", "");
					startActivityForAnima(it);
				}
			}

			break;
		case R.id.ll_free_message:
			Intent intent = new Intent(this,
					CloudCustomerSendMsgActivity.class);
			intent.putExtra("info", info);
			startActivityForAnima(intent);
			break;
		case R.id.ll_phone:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-订单详情", "点击", "电话");
			if (info != null) {
				if (StringUtils.isNullOrEmpty(info.mobile)) {
					toast("该客户没有电话");
				} else {
					// When the logged-in user's guwen_channel is "dianshang", the call is also
					// reported to the server through ToPhoneAsy. That runs in the background, and
					// the dialer opens at once.
					if (mApp.getUserInfo_Xfb() != null
							&& !StringUtils.isNullOrEmpty(mApp
									.getUserInfo_Xfb().guwen_channel)
							&& "dianshang"
									.equals(mApp.getUserInfo_Xfb().guwen_channel)) {
						new ToPhoneAsy().execute("268.aspx");
					}
					Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ info.mobile));
					startActivityForAnima(it);
				}
			}
			break;
		// In the qudao dianshang mode, adding a follow-up goes through the tag popup; in other
		// modes it opens the follow-up input screen directly with the customer info.
		case R.id.btn_genjin:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-订单详情", "点击", "添加跟进");
			if (mApp.isQudaoDianShang()) {
				showGenjinPop();
			} else {
				Intent genjinIntent = new Intent(this,
						CloudCustomerGenJinActivity.class);
				genjinIntent.putExtra("info", info);
				startActivityForAnima(genjinIntent);
			}
			break;

		case R.id.rl_cloud_customer_detail:
			Analytics.trackEvent("新房帮app-2.6.1-客户管理-订单详情", "点击", "修改详情");
			Intent intentDetail = new Intent(this,
					CloudCustomerInputActivity.class);
			intentDetail.putExtra("contactid", contactid);
			intentDetail.putExtra("mainid", mainid);
			intentDetail.putExtra("mallid", mallid);
			// Request code 100 is matched in onActivityResult, where a result code of 100 closes
			// this screen as well.
			startActivityForResultAndAnima(intentDetail, 100);
			break;
		case R.id.ll_agent_chat:
			Intent intentChat = new Intent();
			intentChat.putExtra("realname", info.agent_realname);
			intentChat.putExtra("username", info.agent_username);
			intentChat.putExtra("isagent", "1");
			intentChat.setClass(mContext, ChatActivity.class);
			startActivityForAnima(intentChat);
			break;
		case R.id.ll_agent_phone:
			String agent_mobile = "";
			agent_mobile = null == info.agent_mobile ? "" : info.agent_mobile;
			if (StringUtils.isNullOrEmpty(agent_mobile)) {
				toast("该经纪人没有电话");
			} else {
				Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ agent_mobile));
				startActivityForAnima(it);
			}
			break;
		case R.id.btn_jinrong:
			String jinrong = btn_jinrong.getText().toString();
			Intent it = new Intent(this, CloudJinrongWebViewActivity.class);
			it.putExtra("info", info);
			// The button label set by GetJinrongAsy decides the mode: the loan-progress label
			// sends flag 1, and any other label sends flag 0.
			if (daikuan_str.equals(jinrong)) {
				it.putExtra("flag", 1);
			} else {
				it.putExtra("flag", 0);
			}
			startActivityForAnima(it);
			break;

		// The close icon toggles the popup, and since it only shows while the popup is open, this
		// dismisses it.
		case R.id.iv_genjin_pop_close:
			showGenjinPop();
			break;

		default:
			break;
		}
	}

	/**
	 * Top of the visible window frame, set in onWindowFocusChanged, with 48 as the fallback when
	 * the frame reports 0.
	 */
	private int statusbarHeight;

	/**
	 * Toggles the tag popup. The first call creates and shows it, a call while it is showing
	 * dismisses it and drops the reference, and a call while it exists but is hidden builds a
	 * fresh window. The white background at alpha 200 of 255 lets the screen behind show through
	 * partly.
	 */
	private void showGenjinPop() {
		if (mPopWindow == null) {
			mPopWindow = new PopupWindow(popView,
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			mPopWindow.getBackground().setAlpha(200);
			mPopWindow.showAtLocation(rl_body, Gravity.CENTER, 0, 0);
			mPopWindow.update();
		} else if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
			mPopWindow = null;
		} else {
			mPopWindow = null;
			mPopWindow = new PopupWindow(popView,
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			mPopWindow.getBackground().setAlpha(200);
			mPopWindow.showAtLocation(rl_body, Gravity.CENTER, 0, 0);
			mPopWindow.update();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusbarHeight = frame.top;
		if (statusbarHeight == 0) {
			statusbarHeight = 48;
		}
	}

	/**
	 * Stops any voice playback started by the follow-up adapter once the screen is no longer
	 * visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		adapter.stopVoice();
	}

	/**
	 * 添加图片资源
	 */
	private void addImage2List() {
		// Copies each tag's icon from statusMap into st_imagid, falling back to the empty-key
		// default. The tag with st_key "5" also gets its title replaced with the signing label.
		// The loop reads the array copy and the list at the same index, which hold the same
		// objects.
		GenjintagInfo[] array = genjinTagList.toArray(new GenjintagInfo[0]);
		GenjintagInfo info;
		int size = array.length;
		for (int i = 0; i < size; i++) {
			info = array[i];
			GenjintagInfo tagInfo = genjinTagList.get(i);
			Integer imagid = statusMap.get(info.st_key);
			tagInfo.st_imagid = imagid != null ? imagid : statusMap.get("");
			if ("5".equals(tagInfo.st_key)) {
				tagInfo.st_title = "签约";
			}
		}
	}

	/**
	 * 将空的st_key置为"0"，按原顺序返回列表
	 * 
	 * @param templist
	 * @return
	 */
	private ArrayList<GenjintagInfo> sortList(List<GenjintagInfo> templist) {

		// Returns a new list with the same elements in the same order. For lists of two or more,
		// every null or empty st_key becomes "0", because each element is checked either as x or
		// as y; a one-element list is returned unchanged.
		GenjintagInfo[] array = templist.toArray(new GenjintagInfo[0]);
		int i, j;

		GenjintagInfo x;

		int size = array.length;
		for (i = 0; i < size; i++) {
			x = array[i];
			for (j = i + 1; j < size; j++) {
				GenjintagInfo y = array[j];
				if (StringUtils.isNullOrEmpty(x.st_key))
					x.st_key = "0";
				if (StringUtils.isNullOrEmpty(y.st_key))
					y.st_key = "0";
				// Reassigning x changes only the local variable; the array is never rearranged.
				if (x.st_key.compareTo(y.st_key) == 1) {
					x = y;
				}

			}
		}

		ArrayList<GenjintagInfo> list = new ArrayList<GenjintagInfo>();
		for (GenjintagInfo a : array) {
			list.add(a);
		}

		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so it is not left attached to a window that has been destroyed.
		if (progressdialog != null && progressdialog.isShowing()) {
			progressdialog.dismiss();
			progressdialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == 100) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取详情
	 * 
	 */
	class GetDetailAsy extends AsyncTask<String, Void, ListBeanResult> {
		/**
		 * Set once the task has been cancelled; doInBackground checks it before sending the
		 * request.
		 */
		private boolean isCancel;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled task dismisses the dialog only while it is still the current dataAsy.
			// requestData has already swapped in a new task by the time this runs, so an old task
			// cannot close the new task's dialog.
			if (dataAsy == GetDetailAsy.this && progressdialog != null && progressdialog.isShowing()) {
				progressdialog.dismiss();
			}
			this.cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressdialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			progressdialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected ListBeanResult doInBackground(String... params) {
			ListBeanResult result = null;
			if (params != null && params[0] != null && !isCancel) {
				try {
					HashMap<String, String> pairs = new HashMap<String, String>();
					pairs.put("userid", mApp.getUserInfo_Xfb().userid);
					pairs.put("contactid", contactid);
					if (mApp.isQudaoDianShang()) {
						pairs.put("mainid", mainid);
					}
					String[] roots = { "trail_one", "unfinished", "finished",
							"dfyl_info", "st_one" };
					Object[] obj = { new CloudGenjinInfo(), new RemindInfo(),
							new RemindInfo(), new Dfylinfo(),
							new GenjintagInfo() };
					result = HttpApi
							.getCustomerPullXml(params[0], pairs, roots, obj);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ListBeanResult result) {
			super.onPostExecute(result);
			// The loan panel is hidden on every load, and only GetJinrongAsy can show it again.
			rl_jinrong.setVisibility(View.GONE);
			rl_body.setVisibility(View.VISIBLE);
			if (result != null) {
				ll_error.setVisibility(View.GONE);
				MyCustomerInfo myCusomter = result.getMyCusomter();
				// Only a result field equal to "13500" counts as success; any other value, or no
				// customer at all, goes to the error branch.
				if (myCusomter != null && "13500".equals(myCusomter.result)) {// 获取数据成功
					listview_genjin.setVisibility(View.VISIBLE);
					ll_bottom.setVisibility(View.VISIBLE);
					HashMap map = result.getMap();
					if (map != null) {
						Object obj = map.get("trail_one");
						// The shared lists are cleared before refilling, so repeated loads on
						// resume never duplicate records.
						genjinList.clear();
						if (obj != null) {
							genjinList.addAll((ArrayList<CloudGenjinInfo>) obj);
						}

						map.get("finished");

						obj = map.get("dfyl_info");
						dfylinfo = null;
						if (obj != null) {
							List<Dfylinfo> dfList = (ArrayList<Dfylinfo>) obj;
							if (dfList != null && dfList.size() > 0) {
								dfylinfo = dfList.get(0);
							}
						}

						obj = map.get("st_one");
						genjinTagList.clear();
						if (obj != null) {
							ArrayList<GenjintagInfo> list = new ArrayList<GenjintagInfo>();
							list.addAll((ArrayList<GenjintagInfo>) obj);
							genjinTagList.addAll(list);
							addImage2List();
						}
					}
					// setData runs after the lists are filled because it hands genjinList to the
					// adapter. It also sets the info field that GetJinrongAsy, started just below,
					// reads.
					setData(myCusomter);
					if (progressdialog != null && progressdialog.isShowing()) {
						progressdialog.dismiss();
					}

					if (mApp.isQudaoDianShang()
							&& !StringUtils.isNullOrEmpty(myCusomter.mallid)) {
						new GetJinrongAsy().execute("395.aspx");
					}
				} else {
					if (progressdialog != null && progressdialog.isShowing()) {
						progressdialog.dismiss();
					}
					ll_error.setVisibility(View.VISIBLE);
					ll_bottom.setVisibility(View.GONE);
					listview_genjin.setVisibility(View.GONE);
					if (myCusomter != null) {
						Utils.toast(
								mContext,
								StringUtils.isNullOrEmpty(myCusomter.message) ? "数据获取失败，请重试!"
										: myCusomter.message, true);
					} else {
						Utils.toast(mContext, "数据获取失败，请重试!", true);
					}
				}
			} else {
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
				ll_error.setVisibility(View.VISIBLE);
				listview_genjin.setVisibility(View.GONE);
				ll_bottom.setVisibility(View.GONE);
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}

		}
	}

	/**
	 * Asks the server for loan offers on the loaded order, sending the customer, project and order
	 * fields from info. It is started only after setData, so info is already set.
	 */
	class GetJinrongAsy extends AsyncTask<String, Void, ExitResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ExitResult doInBackground(String... params) {
			ExitResult entityResult = null;
			if (params != null && params[0] != null) {
				try {
					HashMap<String, String> pairs = new HashMap<String, String>();
					pairs.put("xfOrderID", info.mallid);
					pairs.put("city", mApp.getUserInfo_Xfb().city);
					pairs.put("louPanID", info.newcode);
					pairs.put("clientName", info.realname);
					pairs.put("clientPhoneNo", info.mobile);
					pairs.put("zygwID", mApp.getUserInfo_Xfb().userid);
					pairs.put("orderID", info.contact_type);
					entityResult = HttpApi.getBeanByPullXml(params[0], pairs,
							ExitResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return entityResult;
		}

		@Override
		protected void onPostExecute(ExitResult result) {
			super.onPostExecute(result);
			// A missing status or status "1" hides the panel. Status "2" shows the panel with the
			// loan-progress label and "3" with the apply label, while any other value hides it
			// again. The rate and bonus text are filled before that last check.
			if (result != null
					&& !StringUtils.isNullOrEmpty(result.Status)
					&& !"1".equals(result.Status)) {
				rl_jinrong.setVisibility(View.VISIBLE);

				tv_jinrong_yuexi.setText(result.Rate);
				tv_jinrong_tip.setText(result.Bonus);
				if ("2".equals(result.Status)) {
					btn_jinrong.setText(daikuan_str);
				} else if ("3".equals(result.Status)) {
					btn_jinrong.setText(shenqing_str);
				} else {
					rl_jinrong.setVisibility(View.GONE);
				}
			} else {
				rl_jinrong.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Feeds genjinTagList into the popup grid. Each cell shows the icon and title that
	 * addImage2List prepared.
	 */
	class MyAdapter extends BaseAdapter {

		private AbsListView.LayoutParams layoutParams = null;
		private int pic_width;

		public MyAdapter() {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			pic_width = dm.widthPixels;
			// Cells are a third of the screen width after 30dp of margins. Example: a 1080px
			// screen where 30dp converts to 90px gives (1080-90)/3 = 330px squares.
			pic_width = (pic_width - Util.dip2px(mContext, 2 * 15)) / 3;
			UtilsLog.e("blj", "genjin pic_width == " + pic_width);
			layoutParams = new AbsListView.LayoutParams(pic_width, pic_width);
		}

		@Override
		public int getCount() {
			return genjinTagList != null ? genjinTagList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return genjinTagList != null && genjinTagList.size() > position ? genjinTagList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.xfb_cloud_cusomter_genjin_pop_item, null);
				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final GenjintagInfo tagInfo = genjinTagList.get(position);

			holder.iv_icon.setImageResource(tagInfo.st_imagid);
			holder.tv_title.setText(tagInfo.st_title);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is open whenever a cell can be clicked, so this call closes it
					// before any request or navigation starts.
					showGenjinPop();
					if (!StringUtils.isNullOrEmpty(tagInfo.st_key)) {
						new GetGenJinStatusAsy(tagInfo).execute("374.aspx");
					} else {// 如果为空 直接跳转至跟进
						jump2Genjin(tagInfo);
					}
				}
			});
			return convertView;
		}

		class Holder {
			ImageView iv_icon;
			TextView tv_title;
		}
	}

	/**
	 * Checks with the server whether the chosen tag may be followed up, and opens the follow-up
	 * screen only when it answers "100".
	 */
	class GetGenJinStatusAsy extends AsyncTask<String, Void, QueryResult> {
		private GenjintagInfo tagInfo;

		public GetGenJinStatusAsy(GenjintagInfo tagInfo) {
			this.tagInfo = tagInfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressdialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			progressdialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Dismissing the progress dialog, for example with the back key,
							// cancels the request. Once onPostExecute dismisses it, cancel has no
							// effect on the finished task.
							GetGenJinStatusAsy.this.cancel(true);
						}
					});
		}

		@Override
		protected QueryResult doInBackground(String... params) {
			QueryResult rootBean = null;
			if (params != null && params[0] != null) {
				try {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("newcode", info.newcode);
					map.put("phone", info.mobile);
					map.put("mainid", info.mainid);

					rootBean = HttpApi.getBeanByPullXml(params[0], map,
							QueryResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return rootBean;
		}

		@Override
		protected void onPostExecute(QueryResult result) {
			super.onPostExecute(result);
			if (progressdialog != null && progressdialog.isShowing()) {
				progressdialog.dismiss();
			}
			if (result != null) {// 使用时注意空指针情况
				if ("100".equals(result.result)) {
					jump2Genjin(tagInfo);
				} else {
					// For "101" the server message is shown as given; for other codes an empty
					// message is replaced with the retry prompt.
					if ("101".equals(result.result)) {
						Utils.toast(mContext, result.message, true);
					} else {
						Utils.toast(
								mContext,
								StringUtils.isNullOrEmpty(result.message) ? "获取失败请重试！"
										: result.message, true);
					}
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	/**
	 * Reports a call to the customer to the server. There is no onPostExecute, so the result is
	 * ignored whether it succeeds or fails.
	 */
	class ToPhoneAsy extends AsyncTask<String, Void, QueryResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected QueryResult<DaibanCustomerInfo> doInBackground(
				String... params) {
			QueryResult rootBean = null;
			if (params != null && params[0] != null) {
				try {
					HashMap<String, String> pairs = new HashMap<String, String>();
					pairs.put("user_id", mApp.getUserInfo_Xfb().userid);
					pairs.put("newcode", info.newcode);
					pairs.put("mobile", info.mobile);
					pairs.put("type", "138");
					pairs.put("projname", info.projname);
					pairs.put("realname", info.realname);
					rootBean = HttpApi.getBeanByPullXml(params[0], pairs,
							QueryResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return rootBean;
		}
	}

	/**
	 * 跳转至查看跟进页面
	 * 
	 * @param tagInfo
	 */
	private void jump2Genjin(GenjintagInfo tagInfo) {
		Intent intent = new Intent(mContext,
				CloudCustomerGenjinWebActivity.class);
		if (dfylinfo != null) {
			intent.putExtra("dfylinfo", dfylinfo);
		}
		if (genjinTagList != null && genjinTagList.size() > 0) {
			ListGenjintagInfo list = new ListGenjintagInfo();
			list.taglist = genjinTagList;
			intent.putExtra("taglist", list);
		}

		intent.putExtra("info", info);

		if (tagInfo != null) {
			intent.putExtra("selPage", tagInfo.st_key);
		}
		startActivityForAnima(intent);
	}

	/**
	 * Takes the drawing cache of baseLayout, which initView enabled, and wraps Utils.fastblur's
	 * result with radius 25 in a drawable.
	 */
	private Drawable getMaoboliBitmap() {
		Bitmap bm = baseLayout.getDrawingCache();
		BitmapDrawable bd = new BitmapDrawable(getResources(),
				Utils.fastblur(bm, 25));
		return bd;
	}

}
