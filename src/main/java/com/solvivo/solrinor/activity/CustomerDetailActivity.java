/*
 * Shows one customer taken from the launching Intent and lets the user add follow-up notes, text
 * or call the customer, open the reminder editor or chat, and edit or delete the customer. Both
 * onCreate and onResume run initData, initView, registerListener and setData in that order, so
 * each return to the foreground re-reads the customer from the Intent and rebuilds the screen. A
 * follow-up is saved as a CustomerLog row and copied onto the Customer row, and addView then
 * redraws the list from the database. When the customer has a user_key that is missing from the
 * chat list, initData inserts a placeholder chat with a fixed messagetime, and setData hides the
 * chat button while the last chat still carries that marker.
 */
package com.solvivo.solrinor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.app.db.DB;
import com.solvivo.app.entity.Customer;
import com.solvivo.app.entity.CustomerLog;
import com.solvivo.app.utils.Riqitoxiqi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.chat.ChatActivity;
import com.solvivo.solrinor.chatManager.tools.Chat;
import com.solvivo.solrinor.chatManager.tools.ChatDbManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 客户详情页
 */
public class CustomerDetailActivity extends BaseActivity {
	private TextView tv_content, tv_sex, tv_phone, tv_name, tv_genjicom,
			project_type, tv_floor, tv_sell_price, tv_customerstatus,
			wuye_type;
	private ImageView iv_tixing, iv_genjin, iv_phone, iv_chat, iv_message,iv_genjin_tu,
			iv_header_right;
	private LinearLayout llb_genjin, ll_genjin, ll_message, ll_phone,
			ll_tixing, ll_chat,ll_header_left;
	/**
	 * Read from the "customer" Intent extra in initData; it must be non-null, because initData and
	 * setData read customer.user_key before any null check.
	 */
	private Customer customer;
	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static Activity activity;
	private DB db;
	private String form;
	protected LayoutInflater mInflater;

	private int butt_state = 1;// 页面状态
	// 1表示在浏览 customerinfo的状态
	// 4跳到chatactivity的状态
	// 5 跳到提醒编辑页面的状态

	private ChatDbManager chatdb;
	private boolean isClickable = true;

	/**
	 * Shared by the seven views wired in registerListener and dispatched on the clicked view's id.
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isClickable) {
				switch (v.getId()) {
				case R.id.ll_header_left:
					finish();
					break;
				case R.id.iv_header_right:
					showFunctions();
					break;
				case R.id.llb_genjin:
					// Runs when the follow-up dialog is confirmed. It inserts a CustomerLog for
					// this customer, fills in its fid, stamps the Customer row with the time and
					// text, then redraws the list.
					MyDialog.OnSureClickListener listener = new MyDialog.OnSureClickListener() {
						@Override
						public void getText(String followText) {
							Analytics.trackEvent("新房帮app-2.4.0-客户管理详情页", "点击", "添加跟进");
							CustomerLog clientGenjin = new CustomerLog();
							clientGenjin.content = followText;
							Date date = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");

							String newDate = sdf.format(date);
							clientGenjin.createtime = newDate;
							// 把得到的字符串转成date，以便转星期
							Riqitoxiqi ri = new Riqitoxiqi();
							try {
								// The part before the space is the yyyy-MM-dd date, which
								// Riqitoxiqi turns into the week text. On IOException the week
								// stays unset and the log is still saved.
								ri.input(newDate.split(" ")[0]);
								ri.CalcDay();
								clientGenjin.week = ri.output();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Customers without a server customerID are keyed by their local _id.
							// addView and deleteDialog make the same choice, so changing it here
							// would orphan the log from its customer.
							clientGenjin.customerID = customer.customerID == null ? customer._id
									: customer.customerID;
							if (customer.userid != null) {
								clientGenjin.userID = customer.userid;
							}
							db.addNoThread(clientGenjin, "CustomerLog");
							// The row returned by queryFirst is treated as the one just inserted,
							// and its _id is written into its own fid column.
							CustomerLog lastCustomer = db
									.queryFirst(CustomerLog.class);
							clientGenjin.fid = lastCustomer._id;
							String sql = "update "
									+ clientGenjin.getClass().getSimpleName()
									+ " set fid='" + lastCustomer._id
									+ "' where _id=" + lastCustomer._id;
							UtilsLog.i("msg", "sql:" + sql);
							db.updateData(sql);
							// 转义单引号，避免拼接SQL出错
							String safeText = followText == null ? null : followText.replace("'", "''");
							// Any failure of the Customer update is swallowed, so addView still
							// runs and shows the new log.
							try {
								// A local-only customer is matched by numeric _id; otherwise the
								// quoted customerID is matched, escaped through sqlLiteral.
								if (customer.customerID == null) {
									db.updateData("update Customer set last_fllow_time='"
											+ newDate
											+ "', follow='"
											+ safeText
											+ "' where  _id ="
											+ customer._id);
								} else {
									db.updateData("update Customer set last_fllow_time='"
											+ newDate
											+ "', follow='"
											+ safeText
											+ "' where customerID ='"
											+ sqlLiteral(customer.customerID)
											+ "'");
								}

							} catch (Exception e) {
							}
							addView();
						}
					};
					MyDialog genjinDialog = new MyDialog(mContext, listener);
					// The window feature has to be requested before show(), so the dialog appears
					// without a title bar.
					genjinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					genjinDialog.show();
					break;
				case R.id.ll_message:
					// 发短信
					Analytics.trackEvent("新房帮app-2.4.0-详情页-客户详情页", "点击", "发短信");
					// A null phone becomes "", so a single empty check covers both null and empty.
					// Either case shows a toast and returns without opening the messaging app.
					String phone = customer.phone == null ? "": customer.phone;
					if (phone == null || "".equals(phone)) {
						Toast.makeText(CustomerDetailActivity.this,
								"该客户没有电话", 2000).show();
						return;
					}
					// 接收短信的手机号码
					Uri uri = Uri.parse("smsto:" + phone);
					// An ACTION_SENDTO with a smsto: URI opens a messaging app addressed to the
					// phone, with an empty body.
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", "");
					startActivity(it);
					break;
				case R.id.ll_phone:
					// 打电话
					Analytics.trackEvent("新房帮app-2.4.0-详情页-客户详情页", "点击",
							"打电话");

					String telePhone;
					if (customer.phone == null) {
						telePhone = "";
					} else {
						telePhone = customer.phone;
					}
					if (telePhone == null || "".equals(telePhone)) {
						Toast.makeText(CustomerDetailActivity.this,
								"该客户没有电话", 2000).show();
						return;
					}
					// ACTION_DIAL only fills the number into the dialer; the user still has to
					// place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + telePhone));
					startActivity(intent);
					break;
				case R.id.ll_tixing:
				// 跳入提醒页面
					Analytics.trackEvent("新房帮app-2.4.0-详情页-客户详情页", "点击",
							"提醒");
					// Reminders need a logged-in user whose isApproved is "Y". For example, with
					// isApproved "N" and approveStatus "approving" the toast says verification is
					// under review. Any other status, or an empty one, asks the user to verify
					// first.
					if (mApp.isLogined()) {
						if (StringUtils.isNullOrEmpty(mApp.getUserInfo()
								.isApproved)){
							Utils.toast(mContext, "请先进行身份认证");
						}else{
							if (mApp.getUserInfo().isApproved.equals("Y")) {
								butt_state = 5;
								Intent tixing = new Intent(
										CustomerDetailActivity.this,
										CalendarRemindUpdateOrAddActivity.class);
								tixing.putExtra("customer", customer);
								startActivity(tixing);
							}else if(!StringUtils.isNullOrEmpty(mApp.getUserInfo().approveStatus)){
								if (mApp.getUserInfo().approveStatus.equals("approving")) {
									Utils.toast(mContext, "身份认证审核中...");
								}else{
									Utils.toast(mContext, "请先进行身份认证");
								}
							}else{
								Utils.toast(mContext, "请先进行身份认证");
							}
						}
					} else {
						Utils.toast(mContext, "登录后才可使用日程提醒功能");
					}
					break;
				case R.id.ll_chat:
					// 跳入聊天页面
					if (mApp.isLogined()) {
						Analytics.trackEvent("新房帮app-2.4.0-详情页-客户详情页", "点击",
								"聊天");
						butt_state = 4;
						Intent intent2 = new Intent(CustomerDetailActivity.this,
								ChatActivity.class);
						// A local ChatDbManager is used here rather than the chatdb field. The
						// chat extra can be null when nothing is stored for user_key, since
						// setData null-checks the same call.
						ChatDbManager chatdb = new ChatDbManager(mContext);
						intent2.putExtra("form", form);
						Chat chat = chatdb.getLastFromChat(customer.user_key);
						intent2.putExtra("message", chat);
						startActivity(intent2);
					} else {
						Utils.toast(mContext, "登录后才可使用日程提醒功能");
					}
					break;
				default:
					break;
				}
				isClickable = true;
			}

		}
	};

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.4.0-详情页-客户详情页");
		setContentView(R.layout.customer_detail);
		activity = CustomerDetailActivity.this;
		initData();
		initView();
		registerListener();
		setData();
	}

	/**
	 * Because onCreate and onResume both run, the first launch does the full setup twice. On the
	 * second pass isAddChat finds the placeholder chat already stored, so no duplicate is
	 * inserted.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		initData();
		initView();
		registerListener();
		setData();

	}

	/**
	 * Returns true only when no chat in the list has user_key equal to messageID. For example,
	 * with stored keys [a, b] and messageID c it returns true. messageID must be non-null;
	 * initData calls this only after checking that it is not empty.
	 */
	private boolean isAddChat(List<Chat> chats, String messageID) {
		for (Chat chat : chats) {
			if (messageID.equals(chat.user_key)) {
				return false;
			}
		}
		return true;
	}

	private void initData() {
		// Keeps the keyboard hidden on entry and lets the layout resize when the keyboard does
		// appear.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		customer = (Customer) getIntent().getSerializableExtra("customer");
		db = mApp.getDb();
		chatdb = new ChatDbManager(mContext);
		form = getIntent().getStringExtra("form");
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 会话记录中没有该客户时，补一条占位会话
		if (!StringUtils.isNullOrEmpty(customer.user_key)) {
			List<Chat> chats = chatdb.getDistinctUser_New("");
			// A placeholder is inserted when the query returns null, or when the returned list
			// lacks this user_key. A non-null empty list inserts nothing.
			if (chats == null || chats.size() < 1) {
				if (chats == null) {
					Chat chat = new Chat();
					chat.user_key = customer.user_key;
					chat.form = customer.name;
					chat.tousername = customer.str1;
					chat.form = customer.str1;
					chat.isComMsg = 1;
					// This fixed sendtime/messagetime string is the marker that setData matches in
					// order to hide the chat button for placeholder-only conversations.
					chat.sendtime ="2000-00-00 15:39:11";
					chat.sendto = "x:"+mApp.getUserInfo().username;
					chat.username ="x:"+mApp.getUserInfo().username;
					chat.command ="chat";
					chat.port = "0";
					chat.messagetime ="2000-00-00 15:39:11";
					// The row is inserted with isComMsg 1, and then isComMsg is set to "0" on
					// every chat row with this user_key.
					chatdb.insertnew(chat);
					chatdb.updateColum("isComMsg", "0","user_key", chat.user_key);
				}
			} else {
				if (isAddChat(chats, customer.user_key)) {
					Chat chat = new Chat();
					chat.user_key = customer.user_key;
					chat.form = customer.name;
					chat.tousername = customer.str1;
					chat.form = customer.str1;
					chat.isComMsg = 1;
					chat.sendtime ="2000-00-00 15:39:11";
					chat.sendto = "x:"+mApp.getUserInfo().username;
					chat.username ="x:"+mApp.getUserInfo().username;
					chat.command ="chat";
					chat.port = "0";
					chat.messagetime ="2000-00-00 15:39:11";
					chatdb.insertnew(chat);
					chatdb.updateColum("isComMsg", "0","user_key", chat.user_key);

				}
			}
		}
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_content = (TextView) findViewById(R.id.tv_content);
		llb_genjin = (LinearLayout) findViewById(R.id.llb_genjin);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		ll_genjin = (LinearLayout) findViewById(R.id.ll_genjin);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_tixing = (LinearLayout) findViewById(R.id.ll_tixing);
		ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_genjin = (ImageView) findViewById(R.id.iv_genjin);
		iv_tixing = (ImageView) findViewById(R.id.iv_tixing);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_chat = (ImageView) findViewById(R.id.iv_chat);
		iv_genjin_tu = (ImageView) findViewById(R.id.iv_genjin_tu);
		tv_genjicom = (TextView) findViewById(R.id.tv_genjicom);
		project_type = (TextView) findViewById(R.id.project_type);
		tv_floor = (TextView) findViewById(R.id.tv_floor);
		tv_sell_price = (TextView) findViewById(R.id.tv_sell_price);
		tv_customerstatus = (TextView) findViewById(R.id.tv_customerstatus);
		wuye_type = (TextView) findViewById(R.id.wuye_type);
		iv_header_right = (ImageView) findViewById(R.id.iv_header_right);
		ll_header_left=(LinearLayout) findViewById(R.id.ll_header_left);
		 

	}

	/**
	 * ll_genjin is not wired here; it is only the container that addView fills.
	 */
	private void registerListener() {
		llb_genjin.setOnClickListener(onClicker);
		ll_message.setOnClickListener(onClicker);
		ll_phone.setOnClickListener(onClicker);
		ll_tixing.setOnClickListener(onClicker);
		ll_chat.setOnClickListener(onClicker);
		iv_header_right.setOnClickListener(onClicker);
		ll_header_left.setOnClickListener(onClicker);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	

	public String getCurrentDate(String str) {
		SimpleDateFormat formatter = new SimpleDateFormat(str);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * The chat button is shown only when user_key is non-empty and the latest chat for it is not
	 * the placeholder inserted by initData.
	 */
	private void setData() {
		if (!StringUtils.isNullOrEmpty(customer.user_key)) {
			ll_chat.setVisibility(View.VISIBLE);
			Chat nodataChat = chatdb.getLastFromChat(customer.user_key);
			if (nodataChat != null && !StringUtils.isNullOrEmpty(nodataChat.messagetime)&& "2000-00-00 15:39:11".equals(nodataChat.messagetime)) {
				ll_chat.setVisibility(View.GONE);
			}
		}else {
			ll_chat.setVisibility(View.GONE);
		}
		if (customer != null) {
			if (StringUtils.isNullOrEmpty(customer.name)) {
				tv_name.setText("暂无");
			} else {
				tv_name.setText(customer.name);
			}
			if (StringUtils.isNullOrEmpty(customer.sex)) {
				tv_sex.setText("暂无");
			} else {
				tv_sex.setText(customer.sex);
			}
			if (StringUtils.isNullOrEmpty(customer.category)) {
				wuye_type.setText("暂无");
			} else {
				wuye_type.setText(customer.category);
			}
			if (StringUtils.isNullOrEmpty(customer.phone)) {
				tv_phone.setText("暂无");
			} else {
				tv_phone.setText(customer.phone);
			}
			if (StringUtils.isNullOrEmpty(customer.content)) {
				tv_content.setText("暂无");
			} else {
				tv_content.setText(customer.content);
			}
			if (StringUtils.isNullOrEmpty(customer.type)) {
				project_type.setText("暂无");
			} else {
				project_type.setText(customer.type);
			}

			if (StringUtils.isNullOrEmpty(customer.floor)) {
				tv_floor.setText("暂无");
			} else {
				tv_floor.setText(customer.floor);
			}
			// Price range text: min "100" with max "150" gives "100万 — 150万". When only one bound
			// is present it is shown with " 万", and with neither the text is "暂无".
			if (!StringUtils.isNullOrEmpty(customer.price_min)
					&& !StringUtils.isNullOrEmpty(customer.price_max)) {
				tv_sell_price.setText(customer.price_min + "万 — "
						+ customer.price_max + "万");
			} else if (!StringUtils.isNullOrEmpty(customer.price_min)
					&& StringUtils.isNullOrEmpty(customer.price_max)) {
				tv_sell_price.setText(customer.price_min + " 万");
			} else if (StringUtils.isNullOrEmpty(customer.price_min)
					&& !StringUtils.isNullOrEmpty(customer.price_max)) {
				tv_sell_price.setText(customer.price_max + " 万");
			} else {
				tv_sell_price.setText("暂无");
			}
			if (StringUtils.isNullOrEmpty(customer.userstate)) {
				tv_customerstatus.setText("暂无");
			} else {
				tv_customerstatus.setText(customer.userstate);
			}
			addView();
		}
	}

	/**
	 * Asks for confirmation before removing the customer. Confirming deletes the Customer row and
	 * its CustomerLog rows, clears customerName on linked CalendarRemindInfo rows, and then closes
	 * the page.
	 */
	private void deleteDialog() {
		new SolvivoDialog(mContext, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
		// 生成一个SoufunDialog.Builder对象
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext);
		// 设置对话框的标题
		builder.setTitle("提示信息")
				// 设置对话框显示的内容
				.setMessage("确定要删除客户吗？一经删除无法恢复！")
				// 设置对话框的按钮
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 删除本地保存，删除跟进，修改日程
						if (customer.customerID == null) {
							// The key is chosen the same way as when logs are written: the local
							// _id when customerID is null, otherwise the escaped customerID.
							db.delete(Customer.class, "_id=" + customer._id);
						} else {
							db.delete(Customer.class, "customerID='"
									+ sqlLiteral(customer.customerID) + "'");
						}

						if (customer.customerID == null) {
							// For a local-only customer, the CustomerLog customerID column holds
							// the _id as text, hence the quoted comparison.
							db.delete(CustomerLog.class, "customerID='" + customer._id + "'");
						} else {
							db.delete(CustomerLog.class, "customerID='"
									+ sqlLiteral(customer.customerID) + "'");
						}
						if (customer.customerID == null) {
							String sql = "update CalendarRemindInfo set customerName = null where customerId='"
									+ customer._id + "'";
							db.updateData(sql);
						} else {
							String sql = "update CalendarRemindInfo set customerName = null where customerId='"
									+ sqlLiteral(customer.customerID) + "'";
							db.updateData(sql);
						}
						Utils.toast(mContext, "删除成功！");
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				builder.setCancelable(true);

		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, not requestCode, so any child that returns 100 closes this
		// page. The edit screen is started with 100 from showFunctions.
		if (resultCode == 100) {
			finish();
		}
	};

	/**
	 * Loads up to 20 follow-ups for this customer, clears the container and inflates one
	 * genjin_item row for each. An empty result leaves the current rows and hint untouched; only a
	 * null result shows the "no follow-ups" hint.
	 */
	private void addView() {

		List<CustomerLog> genjinList = new ArrayList<CustomerLog>();
		if (customer.customerID == null) {
			// Without a customerID, follow-ups are matched by their customerID against the
			// customer's _id. At most 20 rows are loaded, from offset 0.
			genjinList = db.queryAll(CustomerLog.class, "customerID = '"
					+ customer._id + "'", 20, 0);
		} else {
			genjinList = db.queryAll(CustomerLog.class, "customerID = '"
					+ sqlLiteral(customer.customerID) + "'", 20, 0);
		}
		if (genjinList != null) {
			if (genjinList.size() > 0) {
				tv_genjicom.setVisibility(View.GONE);
				iv_genjin_tu.setVisibility(View.GONE);
				// 创建一个LayoutParams，宽度填充，高度自适应
				android.widget.LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ll_genjin.removeAllViews();
				for (int i = 0; i < genjinList.size(); i++) {
					// 获取主界面添加的组件id
					View childView = mInflater.inflate(R.layout.genjin_item,
							null);
					TextView tv_data = (TextView) childView
							.findViewById(R.id.tv_data);
					TextView tv_time = (TextView) childView
							.findViewById(R.id.tv_time);
					TextView tv_content = (TextView) childView
							.findViewById(R.id.tv_content);
					TextView tv_libai = (TextView) childView
							.findViewById(R.id.tv_libai);
					Date date = null;
					SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
					// createtime has the form yyyy-MM-dd HH:mm:ss: the part after the space is
					// shown as the time, and the part before it is parsed and shown again as
					// MM-dd.
					tv_time.setText(genjinList.get(i).createtime.split(" ")[1]
							.trim());
					try {
						 date = s.parse(genjinList.get(i).createtime
								.split(" ")[0].trim());
					} catch (ParseException e) {
						 e.printStackTrace();
					}
					s = new SimpleDateFormat("MM-dd");
					tv_data.setText(s.format(date));
					tv_libai.setText(genjinList.get(i).week);
					tv_content.setText(genjinList.get(i).content);
					// 将刚才定义的组件添加到主界面的布局中
					ll_genjin.addView(childView, llp);
				}
			}
		} else {
			iv_genjin_tu.setVisibility(View.VISIBLE);
			tv_genjicom.setVisibility(View.VISIBLE);
			tv_genjicom.setText("您还没有添加跟进信息" + "\n" + "请点击添加跟进按钮");
		}
	};

	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal; for example
	 * O'Neil becomes O''Neil. Null is returned unchanged.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Index 0 opens CustomerInputActivity for editing, with "from" false and request code 100.
	 * Index 1 opens the delete confirmation and index 2 just dismisses the menu.
	 */
	private void showFunctions() {
		final String[] citys = { "编辑", "删除", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle("请选择")
				.setItems(citys, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),
									CustomerInputActivity.class);
							intent.putExtra("customer", customer);
							// 用于判断是否是编辑
							intent.putExtra("from", false);
							startActivityForResult(intent, 100);
							break;
						case 1:
							deleteDialog();
							break;
						case 2:
							dialog.dismiss();
							break;

						default:
							break;
						}
					}
				});
		AlertDialog dig = builder.create();
		dig.show();
	}

}
