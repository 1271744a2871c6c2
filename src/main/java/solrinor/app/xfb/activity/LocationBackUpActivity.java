/*
 * Exports the signed-in user's customers and follow-up logs to an encrypted file on external
 * storage, and imports that file back into the local database. onResume loads both lists in the
 * background; a tap opens a confirmation dialog built by comeOnDialog, and its OK button runs
 * either the export path (addJson, forSecret, saveNameToSdCard) or the import path
 * (ResetCustomerInfosAsyncTask, getNameWidthSdcard, resetJson, forGetSecret, then database
 * replacement). Every step reports through sendMsg to one Handler, which updates the dialog using
 * the shared isUp flag to pick export or import wording.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.CustomerLog;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.utils.DESUtil;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 类描述：功能描述 本地导入导出<br/>
 */
public class LocationBackUpActivity extends BaseActivity {

	private LinearLayout ll_location_up;
	private LinearLayout ll_location_dowm;
	private TextView last_location_reset;
	private Button btn_cancel, btn_ok, btn_success;
	private TextView text_message, tv_progressBar, tv_title;
	private ProgressBar progressBar;
	private AlertDialog dialog;
	private View view_divider;
	/**
	 * Backup file names are built by appending "cusbackup", the user id and ".dat" directly to
	 * this string, and the same expression is repeated in the writer, the reader and the success
	 * message, so all of them must change together.
	 */
	private String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xfbang";
	/**
	 * Set by the click handler before the dialog opens; the Handler and the OK button read it to
	 * choose between export and import behaviour.
	 */
	private boolean isUp = false;

	/**
	 * Filled by CustomerInfosAsyncTask on each onResume and refreshed after an import; the export
	 * button treats null or empty as having no customers.
	 */
	private List<Customer> customer;
	public List<CustomerLog> CustommerFollowUp;

	private DB db;
	private UserInfo u;
	ShareUtils share = new ShareUtils(this);
	
	// 0: 初始化进度, 1: 更新进度, 2: 完成, -1: 失败
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Progress codes: case 0 sets the scale to 2000 steps. Case 1 maps a timer tick to
			// both bar and label, e.g. tick 1000 gives 1000/20.0 = 50.0%. Any tick above 2000 is
			// clamped to 100%.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					if (progressBar != null) {
						progressBar.setMax(2000);
					}
					break;
				case 1:
					if (progressBar != null && tv_progressBar != null) {
						int i = 1;
						// msg.obj is always a String here because sendMsg stores its String
						// argument; a non-numeric value would throw NumberFormatException on the
						// UI thread.
						i *= Integer.parseInt((String) msg.obj);
						if (i > 2000) {
							progressBar.setProgress(2000);
							tv_progressBar.setText("100%");
						} else {
							progressBar.setProgress(i);
							tv_progressBar.setText(i / 20.0 + "%");
						}
					}
					break;
				case 2:
					// Cases 2 and -1 touch the dialog views without null checks, so they rely on
					// comeOnDialog having run first.
					if (isUp)  {
						share.setStringForShare("lastlocationbackup" + u.userid, u.userid,getCurrentDate("yyyy-MM-dd HH:mm"));
						// 导出
						tv_title.setText("导出成功");
						// msg.obj carries the file length in bytes; it is shown in KB rounded to
						// two decimals, e.g. 2048 bytes gives 2.048 * 100 = 204.8, rounded to 205,
						// then 2.05 KB.
						float c_leng = Long.parseLong((String) msg.obj);
						text_message.setText("导出客户：" + customer.size() + "\n" + "文件体积：" +
								(float) (Math.round(c_leng / 1000f * 100f) / 100.0) + "KB" +
								"\n" + "存放位置：" + PATH + "cusbackup" + u.userid + ".dat");
						btn_success.setVisibility(View.VISIBLE);
						last_location_reset.setText("上次导出：" + getCurrentDate("yyyy-MM-dd HH:mm"));
					} else {
						text_message.setText("导入成功");
						tv_title.setText("提示");
						btn_success.setVisibility(View.VISIBLE);
						// On import the success button is re-laid out centred with a top margin,
						// since the OK and Cancel buttons beside it were hidden.
						LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						sp_params.setMargins(0, 28, 0, 0);
						sp_params.gravity = android.view.Gravity.CENTER;
						btn_success.setLayoutParams(sp_params);
					}
					progressBar.setVisibility(View.GONE);
					tv_progressBar.setVisibility(View.GONE);
					break;
				case -1:
					{
						// 错误
						LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						sp_params.setMargins(0, 28, 0, 0);
						sp_params.gravity = android.view.Gravity.CENTER;
						btn_success.setLayoutParams(sp_params);
						if (isUp) {
							tv_title.setText("导出失败");
						} else {
							tv_title.setText("导入失败");
						}
						progressBar.setVisibility(View.GONE);
						tv_progressBar.setVisibility(View.GONE);
						// The failure text is whatever sendMsg received, which is an empty string
						// when loadData catches an exception.
						text_message.setText(msg.obj.toString());
						btn_success.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;

				}

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-本地导入导出页");
		setView(R.layout.xfb_location_backup, 1);
		setTitle("返回", "本地导入导出", "");

		db = mApp.getDb_Xfb();
		u = mApp.getUserInfo_Xfb();

		initView();
		registerListener();

	}

	/** 设置监听事件 */
	private void registerListener() {
		ll_location_up.setOnClickListener(onClicker);
		ll_location_dowm.setOnClickListener(onClicker);
	};
	
	@Override
	protected void onResume() {
		// The stored export time is read again on every resume, so the label reflects an export
		// finished during the previous visit.
		String lastbackup = share.getStringForShare("lastlocationbackup" + u.userid, u.userid);
		if (!StringUtils.isNullOrEmpty(lastbackup)) {
			last_location_reset.setText("上次导出："+share.getStringForShare("lastlocationbackup" + u.userid, u.userid));
		} else {
			last_location_reset.setText("还没有导出过噢!");
		}
		
		// Both lists are reloaded each time the page resumes; until the customer query completes,
		// tapping export shows the "no customers" toast.
		new CustomerInfosAsyncTask().execute();
		new CustommerFollowUpAsy().execute();
		super.onResume();
	};

	/**
	 * Runs on the UI thread directly from the OK click. Any failure in JSON building, encryption
	 * or writing, including a null JSON result, is caught here and reported as case -1 with an
	 * empty message.
	 */
	private void loadData() {
		try {
			sendMsg(0, "");
			String json = addJson(customer, CustommerFollowUp);
			saveNameToSdCard(forSecret(json));
		} catch (Throwable e) {
			sendMsg(-1, "");
			e.printStackTrace();
		}
	}

	/** 加密 */
	private String forSecret(String customerXml) {
		// Encryption and decryption must use the same key string; otherwise no decrypted chunk
		// contains the end marker and forGetSecret drops all of them.
		String key = "abcdefgh";
		String secret = "";
		// 分块加密
		DESUtil des = new DESUtil(key);
		List<String> list = new ArrayList<String>();
		// 每块长度
		int num = 300;
		// Splits the text into 300-char chunks, e.g. 650 chars gives chunks of 300, 300 and 50. If
		// char 299 is a high surrogate the chunk is cut at 299, so a surrogate pair is never split
		// between two encryptions.
		while (customerXml.length() > 300) {
			num = Character.isHighSurrogate(customerXml.charAt(299)) ? 299 : 300;
			// The "<<<>>>" marker after each chunk lets forGetSecret find where the real text ends
			// once the chunk is decrypted.
			list.add(customerXml.substring(0, num) + "<<<>>>");
			customerXml = customerXml.substring(num);
		}
		list.add(customerXml + "<<<>>>");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			// Each encrypted chunk is followed by "|", so the output ends with a separator; the
			// reader relies on no encrypted chunk containing "|".
			sb.append(des.encryptStr(list.get(i)));
			// 用|来分割
			sb.append("|");
		}

		secret = sb.toString();

		return secret;
	}

	/** 解密 */
	private static String forGetSecret(String resultXml) {
		String secretKey = "abcdefgh";
		String decrypted = "";
		DESUtil des = new DESUtil(secretKey);
		String[] array = stringAnalytical(resultXml, "|");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			decrypted = des.decryptStr(array[i]);
			// Chunks whose decryption lacks the marker are dropped silently, so a damaged chunk
			// shortens the JSON rather than failing here; the JSON parse in resetJson then usually
			// fails.
			if (decrypted.indexOf("<<<>>>") != -1)
				sb.append(decrypted.substring(0, decrypted.indexOf("<<<>>>")));
		}
		resultXml = sb.toString();
		return resultXml;
	}

	public static String[] stringAnalytical(String string, String divisionChar) {
		// StringTokenizer skips empty tokens, so "a|b|" yields ["a", "b"] and the trailing
		// separator written by forSecret adds no empty chunk.
		StringTokenizer tokenizer = new StringTokenizer(string, divisionChar);
		String[] tokens = new String[tokenizer.countTokens()];
		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			tokens[i] = new String();
			tokens[i] = tokenizer.nextToken();
			i++;
		}
		return tokens;
	}

	protected void loadData_reset() {
		// Import runs in a background task, unlike export, which runs synchronously in loadData.
		new ResetCustomerInfosAsyncTask().execute();
	}

	/** 导出存储方法 */
	public void saveNameToSdCard(String name) throws Throwable {
		UtilsLog.e("加密后：", name);
		if (!Utils.checkSDCardPresent()) {
			sendMsg(-1, "没有 SD卡");
		} else if (!(Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED))) {
			sendMsg(-1, "SD卡 不可写");
		} else {
			// 进度定时器
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				int i = 1;

				public void run() {
					sendMsg(1, i++ + "");
					if (i > 2000) {
						// 销毁定时器
						timer.cancel();
					}
				}
			}, 0, 50);
			// 如果有文件 删除
			if (Utils.checkSDCardFile(PATH + "cusbackup" + u.userid + ".dat")) {
				File newFile = new File(PATH + "cusbackup" + u.userid+ ".dat");
				// Any previous backup is deleted first, so the append-mode FileWriter below starts
				// from an empty file and the new export replaces the old one.
				newFile.delete();
			}

			File newFile = new File(PATH + "cusbackup" + u.userid + ".dat");
			FileWriter write = new FileWriter(newFile, true);
			BufferedWriter bufferedWriter = new BufferedWriter(write);
			bufferedWriter.write(name);
			bufferedWriter.newLine();
			bufferedWriter.flush();
			// The length is taken after flush so it counts the bytes just written; case 2 turns it
			// into the KB figure.
			sendMsg(2, newFile.length() + "");
			write.close();
			bufferedWriter.close();
		}
	}

	/** 
	 * @param pattern
	 * 时间格式
	 * @return 当前时间
	 */
	public String getCurrentDate(String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * An empty map is returned when the card is missing or unreadable (an error message is already
	 * sent). If the file is missing, the FileNotFoundException is caught, the buffer stays empty,
	 * and resetJson returns null; the caller then shows the "no backup" message.
	 */
	public Map<String, Object> getNameWidthSdcard() {
		Map<String, Object> map ;
		if (!Utils.checkSDCardPresent()) {
			sendMsg(-1, "没有 SD卡");
			map = new HashMap<String, Object>();
		} else if (!Utils.checkSDCardRead()) {
			sendMsg(-1, "SD卡 不可读");
			map = new HashMap<String, Object>();
		} else {
			BufferedReader br = null;
			File file = new File(PATH +"cusbackup"+ u.userid + ".dat");
			StringBuffer reset = new StringBuffer((int) file.length());
			try {
				br = new BufferedReader(new FileReader(file));
				// 进度定时器
				final Timer timer = new Timer();
				// This progress timer ticks every 1 ms, so the bar fills about 50 times faster
				// than during export.
				timer.schedule(new TimerTask() {
					int i = 1;

					public void run() {
						sendMsg(1, i++ + "");
						if (i > 2000) {
							// 销毁定时器
							timer.cancel();
						}
					}
				}, 0, 1);
				String s = null;

				while ((s = br.readLine()) != null) {
					// Lines are trimmed and joined with no separator, which restores the single
					// encrypted line written by saveNameToSdCard without its trailing newline.
					reset.append(s.trim());
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
						br = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			map = resetJson(reset);
		}
		return map;

	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> resetJson(StringBuffer reset) {
		Map<String, Object> map = new HashMap<String, Object>();
		List<Customer> customer_reset = new ArrayList<Customer>();
		List<CustomerLog> fllow_reset = new ArrayList<CustomerLog>();
		try {
			// Decryption runs a second time for the log call below. Any missing key or malformed
			// JSON throws JSONException, which makes the method return null.
			JSONObject jsonObject = new JSONObject(forGetSecret(reset.toString()));
			UtilsLog.e("解密后", forGetSecret(reset.toString()));

			// getString throws when a field is absent, so a file lacking any listed field aborts
			// the whole import instead of skipping one record.
			JSONArray jsoncustomer = jsonObject.getJSONArray("Customer");
			for (int i = 0; i < jsoncustomer.length(); i++) {
				JSONObject o = (JSONObject) jsoncustomer.get(i);
				Customer customer = new Customer();

				customer.customerID = o.getString("customerID");
				customer.name = o.getString("name");
				customer.userid = o.getString("userid");
				customer.phone = o.getString("phone");
				customer.userstate = o.getString("userstate");
				customer.follow = o.getString("follow");
				customer.type = o.getString("type");
				customer.room = o.getString("room");
				customer.floor = o.getString("floor");
				customer.price_min = o.getString("price_min");
				customer.price_max = o.getString("price_max");
				customer.content = o.getString("content");
				customer.last_fllow_time = o.getString("last_fllow_time");
				customer.sex = o.getString("sex");
				customer.user_key = o.getString("user_key");
				customer.str1 = o.getString("str1");
				customer.input_time = o.getString("input_time");
				customer.category = o.getString("category");

				customer_reset.add(customer);
			}

			JSONArray jsonfllow = jsonObject.getJSONArray("CustomerLog");
			for (int i = 0; i < jsonfllow.length(); i++) {
				JSONObject o = (JSONObject) jsonfllow.get(i);
				CustomerLog fllow = new CustomerLog();

				fllow.createtime = o.getString("createtime");
				fllow.customerID = o.getString("customerID");
				fllow.week = o.getString("week");
				fllow.content = o.getString("content");
				fllow.userID = o.getString("userID");
				fllow.fid = o.getString("fid");

				fllow_reset.add(fllow);

			}

			// These map keys, "fllow" and "customer", must match the ones
			// ResetCustomerInfosAsyncTask reads.
			map.put("fllow", fllow_reset);
			map.put("customer", customer_reset);
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the JSON read back by resetJson: a "Customer" array and a "CustomerLog" array. Every
	 * null field is written as "", so the reader's getString calls always find a value.
	 */
	public String addJson(List<Customer> list, List<CustomerLog> fllow) {
		try {
			JSONObject objectALL = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (Customer c : list) {
				JSONObject object = new JSONObject();
				// Customers with a null userid are left out of the export entirely; the inner
				// userid null check can never take its else branch.
				if (c.userid != null) {
					if (c.customerID != null) {
						object.put("customerID", c.customerID);
					} else {
						object.put("customerID", "");
					}
					if( c.userid != null ){
						object.put("userid", c.userid);

					}else{
						object.put("userid", "");

					}
					
					if (c.name != null) {
						object.put("name", c.name);
					} else {
						object.put("name", "");
					}
					if (c.phone != null) {
						object.put("phone", c.phone);
					} else {
						object.put("phone", "");
					}
					if (c.userstate != null) {
						object.put("userstate", c.userstate);
					} else {
						object.put("userstate", "");
					}
					if (c.follow != null) {
						object.put("follow", c.follow);
					} else {
						object.put("follow", "");
					}
					if (c.input_time != null) {
						object.put("input_time", c.input_time);
					} else {
						object.put("input_time", "");
					}
					if (c.last_fllow_time != null) {
						object.put("last_fllow_time", c.last_fllow_time);
					} else {
						object.put("last_fllow_time", "");
					}
					if (c.content != null) {
						object.put("content", c.content);
					} else {
						object.put("content", "");
					}
					if (c.price_max != null) {
						object.put("price_max", c.price_max);
					} else {
						object.put("price_max", "");
					}
					if (c.price_min != null) {
						object.put("price_min", c.price_min);
					} else {
						object.put("price_min", "");
					}
					if (c.floor != null) {
						object.put("floor", c.floor);
					} else {
						object.put("floor", "");
					}
					if (c.room != null) {
						object.put("room", c.room);
					} else {
						object.put("room", "");
					}
					if (c.type != null) {
						object.put("type", c.type);
					} else {
						object.put("type", "");
					}
					if (c.sex != null) {
						object.put("sex", c.sex);
					} else {
						object.put("sex", "");
					}
					if (c.user_key != null) {
						object.put("user_key", c.user_key);
					} else {
						object.put("user_key", "");
					}
					if (c.str1 != null) {
						object.put("str1", c.str1);
					} else {
						object.put("str1", "");
					}
					if (c.category != null) {
						object.put("category", c.category);
					} else {
						object.put("category", "");
					}
					jsonArray.put(object);
				}
			}
			objectALL.put("Customer", jsonArray);

			// 跟进
			JSONArray fllowjson = new JSONArray();
			// A null or empty follow-up list still produces an empty "CustomerLog" array, which
			// resetJson requires.
			if( fllow != null && fllow.size() > 0){
				for (int i = 0; i < fllow.size(); i++) {
					JSONObject object = new JSONObject();
					if (fllow.get(i).customerID != null) {
						object.put("customerID", fllow.get(i).customerID);
					} else {
						object.put("customerID", "");
					}
					if (fllow.get(i).createtime != null) {
						object.put("createtime", fllow.get(i).createtime);
					} else {
						object.put("createtime", "");
					}
					if (fllow.get(i).content != null) {
						object.put("content", fllow.get(i).content);
					} else {
						object.put("content", "");
					}
					if (fllow.get(i).week != null) {
						object.put("week", fllow.get(i).week);
					} else {
						object.put("week", "");
					}
					if (fllow.get(i).userID != null) {
						object.put("userID", fllow.get(i).userID);
					} else {
						object.put("userID", "");
					}
					if (fllow.get(i).fid != null) {
						object.put("fid", fllow.get(i).fid);
					} else {
						object.put("fid", "");
					}
					fllowjson.put(object);
				}
			}
				objectALL.put("CustomerLog", fllowjson);
			UtilsLog.e("customerJSON", objectALL.toString());
			return objectALL.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only on JSONException; loadData then fails inside forSecret and reports case -1.
		return null;
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		ll_location_up = (LinearLayout) findViewById(R.id.ll_location_up);
		ll_location_dowm = (LinearLayout) findViewById(R.id.ll_location_dowm);
		last_location_reset = (TextView) findViewById(R.id.last_location_reset);
	}

	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.ll_location_up:
				Analytics.trackEvent("新房帮app-2.6.1-本地导入导出", "点击", "导出到存储卡");
				// Export is refused while the customer list is null or empty, which includes the
				// time before the onResume query finishes.
				if( customer == null || customer.size() == 0){
					toast("还没有客户，请先添加客户");
				}else{
					isUp = true;
					comeOnDialog();
					String lastbackup = share.getStringForShare("lastlocationbackup" + u.userid, u.userid);
					if (!StringUtils.isNullOrEmpty(lastbackup)) {
						// The prompt warns about overwriting because saveNameToSdCard deletes the
						// existing file before writing.
						text_message.setText("本次导出将会覆盖上次导出的数据文件。上次导出是在"+lastbackup+"进行的。继续导出？");
					}else {
						text_message.setText("还未导出过 。继续导出？");
					}
				}
				break;
			case R.id.ll_location_dowm:
				Analytics.trackEvent("新房帮app-2.6.1-本地导入导出", "点击", "从存储卡导入");
				isUp = false;
				comeOnDialog();
				text_message.setText("本次导入将会覆盖客户管理的数据，继续导入？");
				break;
			case R.id.btn_cancel:
				dialog.dismiss();
				break;
			case R.id.btn_ok:
				// OK and Cancel are hidden and the dialog becomes non-cancelable, so the user
				// cannot start a second run or dismiss the dialog until case 2 or -1 shows the
				// success button.
				btn_ok.setVisibility(View.GONE);
				btn_cancel.setVisibility(View.GONE);
				tv_title.setText("提示");
				view_divider.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				tv_progressBar.setVisibility(View.VISIBLE);
				dialog.setCancelable(false);
				if (isUp) {
					text_message.setText("正在导出客户列表");
					loadData();
				} else {
					text_message.setText("正在导入客户列表");
					loadData_reset();
				}
				break;
			case R.id.btn_success:
				dialog.dismiss();
				break;
			}
		}
	};

	/** 弹出对话框 */
	protected void comeOnDialog() {
		// Each call builds a new dialog and rebinds every dialog field, so the Handler always
		// updates the dialog opened most recently.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.xfb_backup_dialog,
				(ViewGroup) findViewById(R.id.dialog));

		// show() runs before setContentView, so the custom layout replaces the content of an
		// already visible dialog.
		dialog = new AlertDialog.Builder(mContext).show();

		 dialog.setContentView(layout, new ViewGroup.LayoutParams(
		 ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		text_message = (TextView) layout.findViewById(R.id.tv_message);
		view_divider = layout.findViewById(R.id.view_divider);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
		btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
		btn_ok = (Button) layout.findViewById(R.id.btn_ok);
		tv_progressBar = (TextView) layout.findViewById(R.id.tv_progressBar);
		btn_success = (Button) layout.findViewById(R.id.btn_success);
		tv_title = (TextView) layout.findViewById(R.id.tv_title);
		btn_cancel.setOnClickListener(onClicker);
		btn_ok.setOnClickListener(onClicker);
		btn_success.setOnClickListener(onClicker);

	}

	/**
	 * Posts to the Handler, which runs on the main thread, so timer threads and background tasks
	 * can report progress through it.
	 */
	private void sendMsg(int flag, String s) {
		Message msg = new Message();
		msg.what = flag;
		msg.obj = s;
		handler.sendMessage(msg);
	}

	private final class CustomerInfosAsyncTask extends
			AsyncTask<Void, Void, List<Customer>> {
		private Exception mException;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Customer> doInBackground(Void... params) {
			try {
				// The user id is concatenated into the where clause; the same "userid=" form is
				// used when import deletes and re-queries customers.
				return db.queryAll(Customer.class, "userid=" + u.userid);
			} catch (Exception e) {
				mException = e;
			}
			return null;

		}

		@Override
		protected void onPostExecute(List<Customer> result) {
			// A failed query leaves the previous list in place rather than clearing it; the stored
			// exception is not read.
			if (result != null) {
				try {
					customer = result;
				} catch (Throwable t) {
					t.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}
	}

	class CustommerFollowUpAsy extends AsyncTask<Void, Void, List<CustomerLog>> {
		private Exception mException;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<CustomerLog> doInBackground(Void... params) {
			try {
				// Follow-up logs are filtered on "userID", with a capital ID, unlike the customer
				// table's "userid".
				return db.queryAll(CustomerLog.class,
						"userID=" +  u.userid);
			} catch (Exception e) {
				mException = e;
			}
			return null;
		}

		protected void onPostExecute(List<CustomerLog> result) {
			if (result != null) {
				try {
					CustommerFollowUp = result;
				} catch (Throwable e) {
				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 *  读取备份文件并导入数据库
	 */
	private final class ResetCustomerInfosAsyncTask extends
			AsyncTask<Void, Void, Map<String, Object>> {
		private Exception mException;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			try {
				// The file is read and decrypted here off the UI thread; database writes happen
				// later in onPostExecute on the UI thread.
				return getNameWidthSdcard();
			} catch (Exception e) {
				mException = e;
			}
			return null;

		}

		protected void onPostExecute(Map<String, Object> result) {
			// A null result means no readable or parseable backup file. An empty map means the
			// card check already reported its own error, so nothing more is done.
			if (result == null) {
				sendMsg(-1, "你还没有备份过");
			} else if (result != null && result.size() > 0) {
				List<Customer> customer = (List<Customer>) result
						.get("customer");
				// The user's existing customers are deleted only when the file holds at least one,
				// so an empty backup never wipes the table. Success (case 2) is sent only in this
				// branch, so a file with logs but no customers shows no success message.
				if (customer != null && customer.size() > 0) {
					db.delete(Customer.class, "userid=" + u.userid);
					for (int i = 0; i < customer.size(); i++) {
						UtilsLog.e("customer", customer.get(i).toString());
						db.addNoThread(customer.get(i));
					}
					sendMsg(2, "");
					// Refreshes the activity's list so a later export in the same visit writes the
					// imported data.
					LocationBackUpActivity.this.customer = db.queryAll(
							Customer.class, "userid=" + u.userid);
				}

				List<CustomerLog> fllow = (List<CustomerLog>) result
						.get("fllow");
				if (fllow != null && fllow.size() > 0) {
					// Logs are replaced independently of customers: an empty log list keeps the
					// user's existing logs.
					db.delete(CustomerLog.class, "userID=" + u.userid);
					for (int i = 0; i < fllow.size(); i++) {
						UtilsLog.e("fllow", fllow.get(i).toString());
						db.addNoThread(fllow.get(i));
						// The list is re-queried after each insert, so once the loop ends the
						// field holds every log written.
						CustommerFollowUp = db.queryAll(CustomerLog.class,
								"userID=" + u.userid);
					}
				}
			}
			super.onPostExecute(result);
		}
	}

}
