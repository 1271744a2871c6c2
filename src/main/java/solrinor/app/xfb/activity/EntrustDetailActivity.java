/*
 * Shows one entrustment record loaded from the server and lets the user text, call, or pass the
 * contact on to two other entry screens. onCreate binds the views, makes this activity the click
 * listener, then starts EntrustDetailAsy. That task's onPostExecute copies the response into the
 * String fields and fills the views through setData. The click handlers read those String fields,
 * so before the load succeeds they still hold null. Both the header back button and the hardware
 * back key set RESULT_OK before finishing.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.Map;

import solrinor.app.xfb.entity.EntrustDetail;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.SolvivoDialog;

public class EntrustDetailActivity extends BaseActivity {

	/**
	 * Value views filled by setData; each optional one has a matching ll_ row in the next field
	 * group that is hidden when its value is empty.
	 */
	private TextView tv_username, tv_gender, tv_telephone, tv_city, tv_district, tv_evelprice, tv_totalprice, tv_huxing,
			tv_area, tv_content, tv_orientention, tv_property_type, tv_commerce_circle, tv_projname;
	/**
	 * Row containers: the ll_ rows tied to optional values are set GONE when empty, and the ll_
	 * action rows act as larger tap targets that share handlers with the buttons.
	 */
	private LinearLayout ll_district, ll_evelprice, ll_totalprice, ll_huxing, ll_area, ll_content, ll_city_line,
			ll_orientention, ll_property_type, ll_commerce_circle, ll_projname, ll_customer, ll_phone, ll_order,
			ll_message;
	private Button iv_message, iv_phone, iv_customer, iv_order;
	/**
	 * Copies of the loaded record, set only on a successful response and read later by the click
	 * handlers and the phone dialog.
	 */
	private String phoneNum, name, sex, city, region, total_price, huxing, remark, average_price, area, intent_id,
			commerce_circle, orientention, property_type, intent_projname, customer_source;
	/**
	 * Loading dialog opened in onPreExecute and dismissed in onPostExecute; it stays null if the
	 * activity was already finishing.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-消息盒子-400委托详情");
		setView(R.layout.xfb_entrustdetail, 1);
		setTitle("返回", "新房委托-详情", "");
		initView();
		registerListener();
		// The fetch starts only after initView and registerListener, since onPostExecute writes
		// into the bound views.
		new EntrustDetailAsy().execute();
	}

	private void registerListener() {
		iv_message.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		iv_order.setOnClickListener(this);
		ll_order.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		iv_customer.setOnClickListener(this);
		ll_customer.setOnClickListener(this);
		baseLayout.head_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, and then each button and its row share one case
		// below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_header_left:
			// RESULT_OK is returned on every back path, here and in onKeyDown.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.ll_message:
		case R.id.iv_message:
			Analytics.trackEvent("新房帮app-2.6.1-消息盒子-400委托详情", "点击", "短信");
			// The smsto URI carries phoneNum as loaded, so a tap before the load finishes puts the
			// text "null" after the scheme.
			Uri uri = Uri.parse("smsto:" + phoneNum);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", "");
			startActivityForAnima(intent);
			break;
		case R.id.ll_phone:
		case R.id.iv_phone:
			Analytics.trackEvent("新房帮app-2.6.1-消息盒子-400委托详情", "点击", "电话");
			showPhoneDialog();
			break;
		case R.id.iv_customer:
		case R.id.ll_customer:
			Analytics.trackEvent("新房帮app-2.6.1-消息盒子-400委托详情", "点击", "客户");
			// Prefills the customer entry screen with the contact details, plus a summary of the
			// request passed as "remark".
			intent = new Intent(mContext, CustomerInputActivity.class);
			intent.putExtra("telephone", phoneNum);
			intent.putExtra("name", name);
			intent.putExtra("sex", sex);
			// Each non-empty field adds a labelled sentence in fixed order, and empty ones are
			// skipped; for example, city 北京 and huxing 三室 with every other field empty give
			// "城市北京。户型三室。".
			String comment = "";
			if (!StringUtils.isNullOrEmpty(city)) {
				comment += "城市" + city + "。";
			}
			if (!StringUtils.isNullOrEmpty(region)) {
				comment += "区域" + region + "。";
			}
			if (!StringUtils.isNullOrEmpty(commerce_circle)) {
				comment += "商圈" + commerce_circle + "。";
			}
			if (!StringUtils.isNullOrEmpty(intent_projname)) {
				comment += "楼盘" + intent_projname + "。";
			}
			if (!StringUtils.isNullOrEmpty(average_price)) {
				comment += "均价" + average_price + "。";
			}
			if (!StringUtils.isNullOrEmpty(total_price)) {
				comment += "总价" + total_price + "。";
			}
			if (!StringUtils.isNullOrEmpty(property_type)) {
				comment += "类型" + property_type + "。";
			}
			if (!StringUtils.isNullOrEmpty(huxing)) {
				comment += "户型" + huxing + "。";
			}
			if (!StringUtils.isNullOrEmpty(orientention)) {
				comment += "朝向" + orientention + "。";
			}
			if (!StringUtils.isNullOrEmpty(area)) {
				comment += "面积" + area + "。";
			}
			if (!StringUtils.isNullOrEmpty(remark)) {
				comment += "备注" + remark + "。";
			}
			intent.putExtra("remark", comment);
			startActivityForAnima(intent);
			break;
		case R.id.ll_order:
		case R.id.iv_order:
			Analytics.trackEvent("新房帮app-2.6.1-消息盒子-400委托详情", "点击", "订单");
			// The order screen receives the raw fields rather than the summary, and cid carries
			// the record's intent_id instead of the cid this screen was opened with.
			intent = new Intent(mContext, CloudCustomerEntryActivity.class);
			intent.putExtra("telephone", phoneNum);
			intent.putExtra("name", name);
			intent.putExtra("cid", intent_id);// 委托详情接口（368）中的intent_id
			intent.putExtra("sex", sex);
			intent.putExtra("total_price", total_price);
			intent.putExtra("huxing", huxing);
			intent.putExtra("remark", remark);
			// The server's customer_source is used when present; otherwise a fixed source label is
			// sent.
			if (!StringUtils.isNullOrEmpty(customer_source)) {
				intent.putExtra("from", customer_source);// 委托详情接口（368）中的customer_source
			} else {
				intent.putExtra("from", "新房委托");
			}
			startActivityForAnima(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the record off the UI thread and turns any failure into a null result, so
	 * onPostExecute has one failure path.
	 */
	class EntrustDetailAsy extends AsyncTask<Void, Void, EntrustDetail> {

		@Override
		protected void onPreExecute() {
			// Skips the dialog when the activity is already finishing, because showing one then
			// would have no live window.
			if (!isFinishing()) {
				mDialog = Utils.showProcessDialog(mContext, "正在加载...");
			}
			super.onPreExecute();
		}

		@Override
		protected EntrustDetail doInBackground(Void... params) {
			// Request parameters: the cid extra this activity was started with and the logged-in
			// user's id.
			Map<String, String> map = new HashMap<String, String>();
			map.put("cid", getIntent().getStringExtra("cid"));
			map.put("zygw_id", mApp.getUserInfo_Xfb().userid);
			EntrustDetail detailBean = null;
			// Every exception is swallowed, so a network or parse error yields null and leads to
			// the "网络异常" toast below.
			try {
				detailBean = HttpApi.getBeanByPullXml("368.aspx", map, EntrustDetail.class);
			} catch (Exception e) {

			}
			return detailBean;
		}

		@Override
		protected void onPostExecute(EntrustDetail result) {
			super.onPostExecute(result);
			// Dismisses only while the activity is alive, because dismissing after finish() can
			// fail on a window that has gone.
			if (mDialog != null && !isFinishing()) {
				mDialog.dismiss();
			}
			if (result != null) {
				// Only the result code "18700" counts as success; any other code shows the
				// server's message and closes the screen.
				if (!StringUtils.isNullOrEmpty(result.result) && "18700".equals(result.result)) {
					phoneNum = result.mobile;
					name = result.realname;
					sex = result.sex;
					total_price = result.total_price;
					huxing = result.house_pattern;
					remark = result.remark;
					city = result.city;
					region = result.region;
					average_price = result.average_price;
					area = result.area;
					intent_id = result.intent_id;
					commerce_circle = result.commerce_circle;
					intent_projname = result.intent_projname;
					orientention = result.orientention;
					property_type = result.property_type;
					customer_source = result.customer_source;
					// The fields are copied before setData, so the click handlers and the views
					// use the same values.
					setData(result);
				} else {
					toast(result.message);
					finish();
				}
			} else {
				toast("网络异常");
				finish();
			}
		}

	}

	/**
	 * Writes the record into the views: name, gender, the masked phone and city are always set,
	 * while each optional row is hidden when its value is null or empty.
	 */
	private void setData(EntrustDetail result) {
		tv_username.setText(result.realname);
		tv_gender.setText(result.sex);
		if (!StringUtils.isNullOrEmpty(result.mobile)) {
			// mask the middle digits of the phone number
			String phone = result.mobile.substring(0, 3);
			// With mobile "13812345678", the prefix is "138" and substring(7) is "5678", so the
			// screen shows "138****5678".
			String finalPhone = result.mobile.substring(7);
			tv_telephone.setText(phone + "****" + finalPhone);
		}
		tv_city.setText(result.city);
		// The pattern repeats for every optional field: the value is written when present, and
		// otherwise the row is hidden instead of shown blank.
		if (!StringUtils.isNullOrEmpty(result.region)) {
			tv_district.setText(result.region);
		} else {
			ll_district.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(result.average_price)) {
			tv_evelprice.setText(result.average_price);
		} else {
			ll_evelprice.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(result.total_price)) {
			tv_totalprice.setText(result.total_price);
		} else {
			ll_totalprice.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(result.house_pattern)) {
			tv_huxing.setText(result.house_pattern);
		} else {
			ll_huxing.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(result.area)) {
			tv_area.setText(result.area);
		} else {
			ll_area.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(result.remark)) {
			tv_content.setText(result.remark);
		} else {
			ll_content.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(result.orientention)) {
			tv_orientention.setText(result.orientention);
		} else {
			ll_orientention.setVisibility(View.GONE);
		}

		if (!StringUtils.isNullOrEmpty(result.commerce_circle)) {
			tv_commerce_circle.setText(result.commerce_circle);
		} else {
			ll_commerce_circle.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(result.property_type)) {
			tv_property_type.setText(result.property_type);
		} else {
			ll_property_type.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(result.intent_projname)) {
			tv_projname.setText(result.intent_projname);
		} else {
			ll_projname.setVisibility(View.GONE);
		}

		// ll_city_line is hidden only when all ten optional fields are empty, so it stays visible
		// while any optional row is shown.
		if (StringUtils.isNullOrEmpty(result.region) && StringUtils.isNullOrEmpty(result.average_price)
				&& StringUtils.isNullOrEmpty(result.total_price) && StringUtils.isNullOrEmpty(result.house_pattern)
				&& StringUtils.isNullOrEmpty(result.area) && StringUtils.isNullOrEmpty(result.remark)
				&& StringUtils.isNullOrEmpty(result.intent_projname)
				&& StringUtils.isNullOrEmpty(result.property_type)
				&& StringUtils.isNullOrEmpty(result.orientention)
				&& StringUtils.isNullOrEmpty(result.commerce_circle)) {
			ll_city_line.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks for confirmation before dialing and uses the unmasked phoneNum; only the positive
	 * button is set, with no negative button.
	 */
	private void showPhoneDialog() {
		SolvivoDialog.Builder b = new SolvivoDialog.Builder(this).setMessage("确认拨打电话？").setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials at once instead of opening the dialer, which is why
						// the confirmation comes first.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
						startActivityForAnima(intent);
					}
				});
		b.show();
	}

	/**
	 * Binds every view used by setData and registerListener; it must run after setView, or
	 * findViewById returns null.
	 */
	private void initView() {
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_district = (TextView) findViewById(R.id.tv_district);
		tv_evelprice = (TextView) findViewById(R.id.tv_evelprice);
		tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
		tv_huxing = (TextView) findViewById(R.id.tv_huxing);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_content = (TextView) findViewById(R.id.tv_content);

		ll_district = (LinearLayout) findViewById(R.id.ll_district);
		ll_evelprice = (LinearLayout) findViewById(R.id.ll_evelprice);
		ll_totalprice = (LinearLayout) findViewById(R.id.ll_totalprice);
		ll_huxing = (LinearLayout) findViewById(R.id.ll_huxing);
		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);

		iv_message = (Button) findViewById(R.id.iv_message);
		iv_phone = (Button) findViewById(R.id.iv_phone);
		iv_order = (Button) findViewById(R.id.iv_order);
		iv_customer = (Button) findViewById(R.id.iv_customer);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		ll_city_line = (LinearLayout) findViewById(R.id.ll_city_line);
		ll_customer = (LinearLayout) findViewById(R.id.ll_customer);

		ll_orientention = (LinearLayout) findViewById(R.id.ll_orientention);
		tv_orientention = (TextView) findViewById(R.id.tv_orientention);
		ll_property_type = (LinearLayout) findViewById(R.id.ll_property_type);
		tv_property_type = (TextView) findViewById(R.id.tv_property_type);
		ll_commerce_circle = (LinearLayout) findViewById(R.id.ll_commerce_circle);
		tv_commerce_circle = (TextView) findViewById(R.id.tv_commerce_circle);

		ll_projname = (LinearLayout) findViewById(R.id.ll_projname);
		tv_projname = (TextView) findViewById(R.id.tv_projname);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here, and it returns RESULT_OK like the header
		// button; repeats and other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
