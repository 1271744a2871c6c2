/*
 * Lists two kinds of rows from one adapter: when selectPlace is 0 it shows RobOrderInfo orders
 * whose action button takes its label, background and clickability from order_type and
 * deliver_status, and otherwise it shows MyCustomerInfo entries with call, SMS and detail actions.
 * Tapping the button on a "delivered" order copies that row's fields into adapter fields and
 * starts RobOrderAsy or CancleOrderAsy, which read those fields in the background and in their
 * result handling. Because of this, one request's state is held at a time, and a second tap
 * overwrites it. A RobOrderAsy success leads to showDialog, and a CancleOrderAsy success opens the
 * input screen. Failure paths call mCallback, so setDownApartment must be called before a request
 * can fail. Every screen is launched through helpers that start it from the parent activity when
 * one exists.
 */
package com.solvivo.app.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.app.entity.Attest;
import com.solvivo.app.entity.CustomerLog;
import com.solvivo.app.entity.MyCustomerInfo;
import com.solvivo.app.entity.Projname;
import com.solvivo.app.entity.RobOrderInfo;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.Callback_activity;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.SolvivoDialog;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.CloudCustomerDetailActivity;
import com.solvivo.solrinor.activity.CloudCustomerDetailSubmitActivity;
import com.solvivo.solrinor.activity.CloudCustomerInputActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RobCustomerAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Rows used when selectPlace is 0; getView and showDialog also change these objects in place
	 * (is_clickable, deliver_status).
	 */
	private ArrayList<RobOrderInfo> morderInfos;
	/**
	 * Rows used when selectPlace is anything other than 0.
	 */
	private ArrayList<MyCustomerInfo> mCustomers;
	/**
	 * Mode switch read by getCount, getItem and getView; only the list that matches the mode is
	 * read.
	 */
	private int selectPlace;
	/**
	 * mPosition through mContactId are filled together by the button listener for a "delivered"
	 * order, and are read later by the async tasks and dialogs rather than being passed to them.
	 */
	private int mPosition;
	private String mDeliid;
	private Callback_activity mCallback;
	private String mOrderType;
	private String mAgentName;
	private String mContactId;
	/**
	 * Static, so every adapter instance shares it, and showChannelCustomerToast can cancel
	 * whichever toast was shown last.
	 */
	static Toast toast;
	/**
	 * Captured once at construction; its userid goes into every request map.
	 */
	private UserInfo userInfo;

	/**
	 * The context must be an Activity, because both start helpers cast mContext to Activity; the
	 * lists are kept by reference.
	 */
	public RobCustomerAdapter(Context context,
			ArrayList<RobOrderInfo> orderInfos,
			ArrayList<MyCustomerInfo> customers, int place) {
		mContext = context;
		morderInfos = orderInfos;
		mCustomers = customers;
		selectPlace = place;
		userInfo = MyApplication.getSelf().getUserInfo();
	}

	@Override
	public int getCount() {
		if (this.selectPlace == 0) {
			return morderInfos.size();
		} else {
			return mCustomers.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return selectPlace == 0 ? morderInfos.get(position)
				: mCustomers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("ShowToast")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// View holder pattern: inflate and look views up once, then reuse the cached holder from
		// the tag. Recycled rows keep the previous row's texts and visibilities, so each branch
		// below has to set what it shows.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.rob_customer_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_categoty = (TextView) convertView
					.findViewById(R.id.tv_categoty);
			holder.tv_room = (TextView) convertView.findViewById(R.id.tv_room);
			holder.tv_floor = (TextView) convertView
					.findViewById(R.id.tv_floor);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ll_message = (LinearLayout) convertView
					.findViewById(R.id.ll_message);
			holder.ll_phone = (LinearLayout) convertView
					.findViewById(R.id.ll_phone);
			holder.ll_follow_tag = (LinearLayout) convertView
					.findViewById(R.id.ll_follow_tag);
			holder.tv_follow = (TextView) convertView
					.findViewById(R.id.tv_follow);
			holder.line1 = convertView.findViewById(R.id.line1);
			holder.line2 = convertView.findViewById(R.id.line2);
			holder.line3 = convertView.findViewById(R.id.line3);
			holder.tv_order_type = (TextView) convertView
					.findViewById(R.id.tv_order_type);
			holder.ll_agent_info = (LinearLayout) convertView
					.findViewById(R.id.ll_agent_info);
			holder.tv_agent_info = (TextView) convertView
					.findViewById(R.id.tv_agent_info);
			holder.ll_yixiang = (LinearLayout) convertView
					.findViewById(R.id.ll_yixiang);
			holder.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			holder.tv_mobile = (TextView) convertView
					.findViewById(R.id.tv_mobile);
			holder.tv_message = (TextView) convertView
					.findViewById(R.id.tv_message);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tv_yixiang = (TextView) convertView
					.findViewById(R.id.tv_yixiang);
			holder.tv_time1 = (TextView) convertView
					.findViewById(R.id.tv_time1);
			holder.tv_project_name = (TextView) convertView
					.findViewById(R.id.tv_project_name);
			holder.ll_content = (LinearLayout) convertView
					.findViewById(R.id.ll_content);
			holder.ll_customerinfo = (LinearLayout) convertView
					.findViewById(R.id.ll_customerinfo);
			holder.ll_hide = (LinearLayout) convertView
					.findViewById(R.id.ll_hide);
			holder.btn_submit = (Button) convertView
					.findViewById(R.id.btn_submit);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.ll_info = (LinearLayout) convertView
					.findViewById(R.id.ll_info);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (this.selectPlace == 0) {
			holder.ll_content.setVisibility(View.VISIBLE);
			holder.ll_customerinfo.setVisibility(View.GONE);
			// Declared final so the click listener below captures this row's object.
			final RobOrderInfo orderInfo = morderInfos.get(position);
			holder.tv_phone.setText(orderInfo.mobile);
			holder.tv_username.setText(orderInfo.realname);
			// Joins the three messages with newlines when at least one is non-empty; for example
			// "", "A", "B" gives "\nA\nB", which becomes "A\nB" once the leading newline is
			// stripped.
			if (!StringUtils.isNullOrEmpty(orderInfo.discount_msg_1)
					|| !StringUtils.isNullOrEmpty(orderInfo.discount_msg_2)
					|| !StringUtils.isNullOrEmpty(orderInfo.discount_msg_3)) {
				String discount = orderInfo.discount_msg_1 + "\n"
						+ orderInfo.discount_msg_2 + "\n"
						+ orderInfo.discount_msg_3;
				// Stripped twice so that up to two empty leading messages leave no blank lines at
				// the top.
				if (discount.startsWith("\n")) {
					discount = discount.substring(1);
				}
				if (discount.startsWith("\n")) {
					discount = discount.substring(1);
				}
				holder.tv_yixiang.setText(discount);
			} else {
				holder.tv_yixiang.setText("");
			}
			// getDate drops the seconds from the order time, or gives "" if the time does not
			// parse.
			holder.tv_time1.setText(getDate(orderInfo.order_time));
			holder.tv_project_name.setText(orderInfo.projname);
			// Three layouts: "liandong", "qdds"/"ptds", and an empty order_type. Any other
			// non-empty type sets neither the labels nor is_clickable here.
			if (!StringUtils.isNullOrEmpty(orderInfo.order_type)) {
				if (orderInfo.order_type.equals("liandong")) {
					holder.ll_yixiang.setVisibility(View.GONE);
					holder.ll_agent_info.setVisibility(View.VISIBLE);
					if (!StringUtils.isNullOrEmpty(orderInfo.agent_realname)
							&& !StringUtils.isNullOrEmpty(orderInfo.agent_company)) {
						holder.tv_agent_info.setText(orderInfo.agent_realname
								+ "-" + orderInfo.agent_company);
					} else {
						holder.tv_agent_info.setText(orderInfo.agent_realname
								+ orderInfo.agent_company);
					}
					holder.tv_order_type.setText("搜房经纪人");
					// For this type only "delivered" leaves the button clickable. is_clickable is
					// stored on the model, and the click listener reads it from there.
					if (orderInfo.deliver_status.equals("delivered")) {
						holder.btn_submit.setText("抢客户");
						holder.btn_submit
								.setBackgroundResource(R.drawable.btn_submit_green);
						orderInfo.is_clickable = true;
					} else if (orderInfo.deliver_status.equals("confirmed_me")) {
						holder.btn_submit.setText("成功抢到");
						holder.btn_submit
								.setBackgroundResource(R.drawable.iv_recommended_s);
						orderInfo.is_clickable = false;
					} else if (orderInfo.deliver_status
							.equals("confirmed_other")) {
						holder.btn_submit.setText("客户已被抢");
						holder.btn_submit
								.setBackgroundResource(R.drawable.iv_recommended_s);
						orderInfo.is_clickable = false;
					} else if (orderInfo.deliver_status.equals("dead")) {
						holder.btn_submit.setText("已过期");
						holder.btn_submit
								.setBackgroundResource(R.drawable.iv_recommended_s);
						orderInfo.is_clickable = false;
					}
				} else if (orderInfo.order_type.equals("qdds")
						|| orderInfo.order_type.equals("ptds")) {
					holder.tv_order_type.setText("搜房电商");
					holder.ll_agent_info.setVisibility(View.GONE);
					// Only "qdds" shows the intent row; "ptds" hides it.
					if (orderInfo.order_type.equals("qdds")) {
						holder.ll_yixiang.setVisibility(View.VISIBLE);
					} else {
						holder.ll_yixiang.setVisibility(View.GONE);
					}
					if (orderInfo.deliver_status.equals("delivered")) {
						holder.btn_submit.setText("抢客户");
						holder.btn_submit
								.setBackgroundResource(R.drawable.btn_submit_green);
						orderInfo.is_clickable = true;
					} else if (orderInfo.deliver_status.equals("hold_me")) {
						holder.btn_submit.setText("立即确认");
						holder.btn_submit
								.setBackgroundResource(R.drawable.btn_recommended);
						orderInfo.is_clickable = true;
					} else if (orderInfo.deliver_status.equals("cancelled_me")) {
						holder.btn_submit.setText("非搜房渠道");
						holder.btn_submit
								.setBackgroundResource(R.drawable.iv_recommended_s);
						orderInfo.is_clickable = false;
					} else if (orderInfo.deliver_status
							.equals("cancelled_other")) {
						holder.btn_submit.setText("客户已被抢");
						holder.btn_submit
								.setBackgroundResource(R.drawable.iv_recommended_s);
						orderInfo.is_clickable = false;
					} else if (orderInfo.deliver_status.equals("hold_other")) {
						holder.btn_submit.setText("客户已被抢");
						holder.btn_submit
								.setBackgroundResource(R.drawable.iv_recommended_s);
						orderInfo.is_clickable = false;
					} else if (orderInfo.deliver_status.equals("confirmed_me")) {
						// The same status gets a different label for "qdds" and "ptds".
						if (orderInfo.order_type.equals("qdds"))
							holder.btn_submit.setText("搜房渠道");
						else
							holder.btn_submit.setText("成功抢到");
						holder.btn_submit
								.setBackgroundResource(R.drawable.iv_recommended_s);
						orderInfo.is_clickable = false;
					} else if (orderInfo.deliver_status
							.equals("confirmed_other")) {
						holder.btn_submit.setText("客户已被抢");
						holder.btn_submit
								.setBackgroundResource(R.drawable.iv_recommended_s);
						orderInfo.is_clickable = false;
					} else if (orderInfo.deliver_status.equals("dead")) {
						holder.btn_submit.setText("未确认");
						holder.btn_submit
								.setBackgroundResource(R.drawable.iv_recommended_s);
						orderInfo.is_clickable = false;
					}
				}
			} else {
				// An empty order_type is treated like "qdds": the intent row is visible and each
				// status gets the same label and clickability as in the "qdds" branch.
				holder.tv_order_type.setText("搜房电商");
				holder.ll_agent_info.setVisibility(View.GONE);
				holder.ll_yixiang.setVisibility(View.VISIBLE);
				if (orderInfo.deliver_status.equals("delivered")) {
					holder.btn_submit.setText("抢客户");
					holder.btn_submit
							.setBackgroundResource(R.drawable.btn_submit_green);
					orderInfo.is_clickable = true;
				} else if (orderInfo.deliver_status.equals("hold_me")) {
					holder.btn_submit.setText("立即确认");
					holder.btn_submit
							.setBackgroundResource(R.drawable.btn_recommended);
					orderInfo.is_clickable = true;
				} else if (orderInfo.deliver_status.equals("cancelled_me")) {
					holder.btn_submit.setText("非搜房渠道");
					holder.btn_submit
							.setBackgroundResource(R.drawable.iv_recommended_s);
					orderInfo.is_clickable = false;
				} else if (orderInfo.deliver_status.equals("cancelled_other")) {
					holder.btn_submit.setText("客户已被抢");
					holder.btn_submit
							.setBackgroundResource(R.drawable.iv_recommended_s);
					orderInfo.is_clickable = false;
				} else if (orderInfo.deliver_status.equals("hold_other")) {
					holder.btn_submit.setText("客户已被抢");
					holder.btn_submit
							.setBackgroundResource(R.drawable.iv_recommended_s);
					orderInfo.is_clickable = false;
				} else if (orderInfo.deliver_status.equals("confirmed_me")) {
					holder.btn_submit.setText("搜房渠道");
					holder.btn_submit
							.setBackgroundResource(R.drawable.iv_recommended_s);
					orderInfo.is_clickable = false;
				} else if (orderInfo.deliver_status.equals("confirmed_other")) {
					holder.btn_submit.setText("客户已被抢");
					holder.btn_submit
							.setBackgroundResource(R.drawable.iv_recommended_s);
					orderInfo.is_clickable = false;
				} else if (orderInfo.deliver_status.equals("dead")) {
					holder.btn_submit.setText("未确认");
					holder.btn_submit
							.setBackgroundResource(R.drawable.iv_recommended_s);
					orderInfo.is_clickable = false;
				}
			}

			// A new listener is set on every bind, so a recycled button always refers to its
			// current row.
			holder.btn_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.trackEvent("新房帮app-2.4.0-抢客户", "点击", "抢客户/立即确认");
					// Taps on non-clickable statuses are still tracked by analytics, but nothing
					// else happens.
					if (orderInfo.is_clickable) {
						// "delivered" sends a request; the other clickable status ("hold_me") goes
						// straight to the submit screen with this row's deliid.
						if (orderInfo.deliver_status.equals("delivered")) {
							mPosition = position;
							mDeliid = orderInfo.deliid;
							mOrderType = orderInfo.order_type;
							mAgentName = orderInfo.realname;
							mContactId = orderInfo.contact_id;
							// "qdds" or an empty type goes to RobOrderAsy, while "liandong" and
							// "ptds" go to CancleOrderAsy. Any other non-empty type starts
							// nothing, although the fields above are already overwritten.
							if (!StringUtils.isNullOrEmpty(mOrderType)) {
								if (mOrderType.equals("qdds")) {
									new RobOrderAsy().execute();
								} else if (mOrderType.equals("liandong")
										|| mOrderType.equals("ptds")) {
									new CancleOrderAsy()
											.execute("226.aspx");
								}
							} else {
								new RobOrderAsy().execute();
							}
						} else {
							Intent intent = new Intent(
									mContext,
									CloudCustomerDetailSubmitActivity.class);
							intent.putExtra("deliid", orderInfo.deliid);
							startActivityForResultAndAnima(intent, 1000);
						}
					}
				}
			});
		} else {
			holder.ll_content.setVisibility(View.GONE);
			holder.ll_customerinfo.setVisibility(View.VISIBLE);
			final MyCustomerInfo customerInfo = mCustomers.get(position);
			if (!StringUtils.isNullOrEmpty(customerInfo.realname)) {
				holder.tv_name.setText(customerInfo.realname);
			} else {
				holder.tv_name.setText("姓名暂无");
			}
			holder.tv_categoty.setText(customerInfo.require_purpose);
			if (StringUtils.isNullOrEmpty(customerInfo.require_huxing)) {
				holder.tv_room.setText("户型暂无");
			} else {
				holder.tv_room.setText(customerInfo.require_huxing);
			}

			// Empty or "0" counts as missing only in this first test. Example: min "0", max "0"
			// gives the placeholder; min "50", max "" gives "50万/套"; min "0", max "80" fails the
			// first three tests and gives "0-80万/套".
			if ((StringUtils.isNullOrEmpty(customerInfo.require_price_min) || customerInfo.require_price_min
					.equals("0"))
					&& (StringUtils.isNullOrEmpty(customerInfo.require_price_max) || customerInfo.require_price_max
							.equals("0"))) {
				holder.tv_price.setText("价格暂无");
			} else if (!StringUtils.isNullOrEmpty(customerInfo.require_price_min)
					&& StringUtils.isNullOrEmpty(customerInfo.require_price_max)) {
				holder.tv_price.setText(customerInfo.require_price_min + "万/套");
			} else if (StringUtils.isNullOrEmpty(customerInfo.require_price_min)
					&& !StringUtils.isNullOrEmpty(customerInfo.require_price_max)) {
				holder.tv_price.setText(customerInfo.require_price_max + "万/套");
			} else {
				holder.tv_price.setText(customerInfo.require_price_min + "-"
						+ customerInfo.require_price_max + "万/套");
			}
			holder.tv_time.setText(getDate(customerInfo.add_time));
			// The status label is hidden when there is no status, so a recycled row does not show
			// an old value.
			if (StringUtils.isNullOrEmpty(customerInfo.status)) {
				holder.tv_status.setVisibility(View.GONE);
			} else {
				holder.tv_status.setVisibility(View.VISIBLE);
				holder.tv_status.setText(customerInfo.status);
			}
			holder.ll_phone.setOnClickListener(new View.OnClickListener() {// 打电话
						@Override
						public void onClick(View v) {
							Analytics.trackEvent("新房帮app-2.4.0-抢客户", "点击", "打电话");
							// A null mobile becomes "", so the check below only has to test for
							// empty.
							String phone = customerInfo.mobile == null ? ""
									: customerInfo.mobile;
							if (phone == null || "".equals(phone)) {
								Toast.makeText(mContext, "该客户没有电话", 2000).show();
							} else {
								// ACTION_DIAL opens the dialer with the number filled in and does
								// not place the call itself.
								Intent intent = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + phone));
								startActivityForAnima(intent);
							}
						}

					});

			holder.ll_message.setOnClickListener(new View.OnClickListener() {// 发短信

						@Override
						public void onClick(View v) {
							Analytics.trackEvent("新房帮app-2.4.0-抢客户", "点击", "短信");
							String phone = customerInfo.mobile == null ? ""
									: customerInfo.mobile;
							if (phone == null || "".equals(phone)) {
								Toast.makeText(mContext, "该客户没有电话", 2000).show();
							} else {
								// The smsto: URI with ACTION_SENDTO opens a messaging app
								// addressed to the number, with an empty body.
								Uri uri = Uri.parse("smsto:" + phone);
								Intent intent = new Intent(
										Intent.ACTION_SENDTO, uri);

								intent.putExtra("sms_body", "");
								startActivityForAnima(intent);
							}

						}
					});

			holder.ll_customerinfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.trackEvent("新房帮app-2.4.0-抢客户", "点击", "客户列表");
					Intent intent = new Intent(mContext,
							CloudCustomerDetailActivity.class);
					intent.putExtra("contactid", customerInfo.contactid);
					// Launched with request code 1000, the same code used by every for-result
					// launch in this adapter.
					startActivityForResultAndAnima(intent, 1000);
				}

			});
		}
		return convertView;
	}

	/**
	 * Shows the server's failure message; confirming it calls mCallback.changeToDown(0, true),
	 * which requires setDownApartment to have been called.
	 */
	private void showErrorDialog(String mMessage) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext).setMessage(
				mMessage).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mCallback.changeToDown(0, true);
					}
				});
		builder.create().show();

	}

	/**
	 * Shown after a successful grab. "确定" opens the submit screen for mDeliid. "稍等" only marks the
	 * row at mPosition as "hold_me" locally and redraws it, so the row re-binds with the clickable
	 * confirm label and no further request is sent.
	 */
	private void showDialog() {

		SolvivoDialog.Builder dialog = new SolvivoDialog.Builder(mContext)
				.setMessage("恭喜你抢单成功，请尽快确认客户渠道。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(mContext,
								CloudCustomerDetailSubmitActivity.class);
						intent.putExtra("deliid", mDeliid);
						startActivityForResultAndAnima(intent, 1000);
					}
				})
				.setNegativeButton("稍等",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								UtilsLog.e("mPosition", mPosition + "");
								// mPosition indexes morderInfos as it is when the button is
								// pressed.
								morderInfos.get(mPosition).deliver_status = "hold_me";
								notifyDataSetChanged();
								dialog.dismiss();
							}
						});
		dialog.create().show();
	}

	/**
	 * Strips every backslash, parses the rest as a JSON array of log objects and returns the
	 * content of the first entry, or "" when nothing was parsed.
	 */
	private String getGenJin(String result) {
		// Removing backslashes lets text with escaped quotes, such as [{\"content\":...}], parse
		// as plain JSON.
		if (result.contains("\\")) {
			result = result.replace("\\", "");
		}
		ArrayList<CustomerLog> logs = new ArrayList<CustomerLog>();
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				CustomerLog log = new CustomerLog();
				log.content = object.getString("content");
				log.createtime = object.getString("monthDay");
				log.followTime = object.getString("followTime");
				log.week = object.getString("week");
				logs.add(log);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (logs == null || logs.size() == 0) {
			return "";
		}
		return logs.get(0).content;
	}

	@SuppressLint("SimpleDateFormat")
	private String getDate(String create_time) {
		String datestr = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date date = sdf.parse(create_time);
			datestr = sdf2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return datestr;
	}

	/**
	 * When the activity is nested inside a parent activity, the intent is started from the parent
	 * and the slide transition is applied there; otherwise mContext starts it.
	 */
	protected void startActivityForAnima(Intent intent) {
		Activity activity = null;
		if (intent != null) {
			activity = ((Activity) mContext).getParent();
			if (activity != null) {
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	/**
	 * Posts the user id and mDeliid to the endpoint named by the first parameter and parses the
	 * reply as a Projname. A progress dialog is shown while it runs.
	 */
	class CancleOrderAsy extends AsyncTask<String, Void, Projname> {
		private Dialog dialog;
		private boolean isCancel;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
			this.cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Dismissing the progress dialog, for example with the back key, cancels the task.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CancleOrderAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected Projname doInBackground(String... params) {
			// Without an endpoint, or once cancelled, the task returns null, and onPostExecute
			// shows the network toast if it runs.
			if (params == null || params[0] == null) {
				return null;
			}
			if (isCancel) {
				return null;
			}
			Projname projname = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", userInfo.userid);
				map.put("deliid", mDeliid);
				projname = HttpApi.getBeanByPullXml(params[0], map,
						Projname.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return projname;
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			if (result != null) {
				// On "11900" the row's contact id is used, falling back to the server's contactid
				// when the row has "0". If both are "0" the user is asked to retry; otherwise a
				// success toast is shown and the input screen opens with that id.
				if (result.result.equals("11900")) {
					String runDeliverContactId = mContactId;
					if ("0".equals(runDeliverContactId)) {
						runDeliverContactId = result.contactid;
					}
					if ("0".equals(runDeliverContactId)) {
						Utils.toast(mContext, "请重试!");
					} else {
						String text = "恭喜，您已抢客户成功！\n请做好案场接待工作\n客户：" + mAgentName;
						showChannelCustomerToast(mContext, text, true);
						Intent intent = new Intent(mContext,
								CloudCustomerInputActivity.class);
						intent.putExtra("contactid", runDeliverContactId);
						startActivityForResultAndAnima(intent, 1000);
					}

				} else {
					String text = "很遗憾，客户没抢到,\n下次还有机会！";
					showChannelCustomerToast(mContext, text, false);
					// The Handler is created in onPostExecute, which runs on the UI thread, so the
					// callback runs there after 2000 ms, once the failure toast has had time to
					// show.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mCallback.changeToDown(0, true);
						}
					}, 2000);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}

	}

	/**
	 * Replaces both lists and the mode together, then redraws; the lists are kept by reference, as
	 * in the constructor.
	 */
	public void updateDatas(ArrayList<RobOrderInfo> orderInfos,
			ArrayList<MyCustomerInfo> customers, int place) {
		this.mCustomers = customers;
		this.morderInfos = orderInfos;
		this.selectPlace = place;
		notifyDataSetChanged();
	}

	/**
	 * Same parent-or-self choice as startActivityForAnima. The result goes to the activity that
	 * made the call, which is the parent when one exists.
	 */
	protected void startActivityForResultAndAnima(Intent intent, int requestCode) {
		Activity activity = null;
		if (intent != null) {
			activity = ((Activity) mContext).getParent();
			if (activity != null) {
				activity.startActivityForResult(intent, requestCode);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				((Activity) mContext).startActivityForResult(intent,
						requestCode);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	/**
	 * Cancels the previous shared toast so messages do not queue, then shows a centered custom
	 * view with a success or failure icon above the text.
	 */
	public static void showChannelCustomerToast(Context context, String text,
			boolean isSuccess) {
		if (toast != null) {
			toast.cancel();
		}
		toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		View view = LayoutInflater.from(context).inflate(
				R.layout.toast_order_submit, null);
		TextView tv_bind = (TextView) view.findViewById(R.id.tv_bind);
		// success or failure icon above the text
		Drawable drawableTop;
		if (isSuccess) {
			drawableTop = context.getResources().getDrawable(
					R.drawable.toast_order_success);
		} else {
			drawableTop = context.getResources().getDrawable(
					R.drawable.toast_order_fail);
		}
		// setCompoundDrawables uses the drawable's own bounds, so they are set from its minimum
		// size first; without this the icon would have zero size.
		drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
				drawableTop.getMinimumHeight());
		tv_bind.setCompoundDrawables(null, drawableTop, null, null);
		tv_bind.setText(text);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Views looked up once per inflated row and reused through the tag on recycled rows.
	 */
	class Holder {
		TextView tv_name;
		TextView tv_categoty;
		TextView tv_room;
		TextView tv_floor;
		TextView tv_price;
		TextView tv_time;
		LinearLayout ll_message;
		LinearLayout ll_phone;
		LinearLayout ll_follow_tag;
		TextView tv_follow;
		View line1, line2, line3;
		TextView tv_order_type;

		LinearLayout ll_agent_info;
		TextView tv_agent_info;
		LinearLayout ll_yixiang;
		TextView tv_phone;
		public TextView tv_mobile;
		public TextView tv_message;
		TextView tv_username;
		TextView tv_yixiang;
		TextView tv_time1;
		TextView tv_project_name;
		LinearLayout ll_content;
		LinearLayout ll_customerinfo;
		LinearLayout ll_hide;
		Button btn_submit;

		TextView tv_status;

		LinearLayout ll_info;
	}

	/**
	 * Posts the user id and mDeliid to "225.aspx" and parses the reply as an Attest. On "11800" it
	 * shows showDialog, any other result shows showErrorDialog with the server message, and a null
	 * reply shows a network error toast.
	 */
	class RobOrderAsy extends AsyncTask<String, Void, Attest> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "请稍等...");
			super.onPreExecute();
		}

		@Override
		protected Attest doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", userInfo.userid);
			map.put("deliid", mDeliid);
			Attest instance = null;
			try {
				instance = HttpApi.getBeanByPullXml("225.aspx", map,
						Attest.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return instance;
		}

		@Override
		protected void onPostExecute(Attest result) {
			// The progress dialog is dismissed before any follow-up dialog or toast appears.
			dialog.dismiss();
			if (result != null) {
				if (result.result.equals("11800")) {
					showDialog();
				} else {
					showErrorDialog(result.message);
				}
			} else {
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Stores the callback used by showErrorDialog and the CancleOrderAsy failure path; it needs to
	 * be set before either can run.
	 */
	public void setDownApartment(Callback_activity down) {
		mCallback = down;
	}

}
