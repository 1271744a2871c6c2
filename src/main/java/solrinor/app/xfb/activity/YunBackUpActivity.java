/*
 * Backs up the signed-in user's customers and their follow-up records to a remote endpoint, and
 * restores them into the local database. onResume loads both lists through two AsyncTasks and
 * sends a "check" request. A tap on backup or restore opens a confirmation dialog through
 * comeOnDialog, and its OK button starts either loadData (serialize with toXML, chunk and encrypt
 * with forSecret, send "set") or loadData_reset (send "get"). ToYunAsy runs getTByPullXml off the
 * main thread; for a restore it decrypts the payload and parses it, then onPostExecute merges the
 * records into the database. Every visible state change goes through sendMsg and the handler,
 * which share the isUp/isReset flags and the dialog views with the click listener.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.CustomerLog;
import solrinor.app.xfb.entity.CustomerLogReset;
import solrinor.app.xfb.entity.CustomerReset;
import solrinor.app.xfb.entity.ListBean;
import solrinor.app.xfb.entity.ListBeanResult;
import solrinor.app.xfb.entity.ResultYun;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.GetList;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.utils.DESUtil;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

public class YunBackUpActivity<T> extends BaseActivity {
	private TextView text_message, tv_progressBar, tv_title;
	private Button btn_cancel, btn_ok, btn_success;
	private LinearLayout ll_yun_up, ll_yun_dowm;
	private AlertDialog dialog;
	private ProgressBar progressBar;
	private View view_divider;
	private TextView last_yun_backup;
	/**
	 * Follow-up records of the current user, filled by CustommerFollowUpAsy and refreshed after a
	 * restore; toXML serializes this field.
	 */
	public List<CustomerLog> CustommerFollowUp;
	/**
	 * Customers of the current user; null until CustomerInfosAsyncTask finishes, which the backup
	 * click treats the same as an empty list.
	 */
	private List<Customer>customer;
	private String customerXML;
	public  DB db;
	/**
	 * True while a backup is in progress; the OK button, the failure message and the success
	 * message use it to choose their branch, and handler case 2 clears it.
	 */
	protected boolean isUp;
	private UserInfo u;
	/**
	 * Static because the static getTByPullXml reads it to decide whether to decrypt the response;
	 * the restore click sets it and the backup click clears it.
	 */
	protected  static  boolean isReset;
	/**
	 * Backup time reported by the server in a "check" or "set" reply; used for the label only when
	 * no locally stored timestamp exists.
	 */
	private String lastbackup;
	/**
	 * Byte length of the plain XML from the last toXML call, shown in KB after a successful
	 * backup.
	 */
	private float fileSize;
	ShareUtils share =new ShareUtils(this);
	private ChatDbManager  chatdb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_yun_backup, 1);
		Analytics.showPageView("新房帮app-2.6.1-云备份页");
		setTitle("返回", "云备份", "");
		// The flag is static and would otherwise carry over from an earlier instance of this
		// screen.
		isReset =false;
		db = mApp.getDb_Xfb();
		chatdb=new ChatDbManager(mContext);
		u = mApp.getUserInfo_Xfb();
		initView();
		registerListener();
	}

	/**
	 * Holds null until toXML has run at least once.
	 */
	public String getCustomerXML() {
		return customerXML;
	}

	private void initView() {
		ll_yun_up = (LinearLayout)findViewById(R.id.ll_yun_up);
		ll_yun_dowm = (LinearLayout)findViewById(R.id.ll_yun_dowm);
		last_yun_backup = (TextView)findViewById(R.id.last_yun_backup);
		
	}
	
	
	/**
	 * 开始上传备份
	 */
	private void loadData() {
		// Must run first, because forSecret and the request parameters read customerXML, which
		// toXML rebuilds.
		toXML(customer,CustommerFollowUp);
		
		System.out.println(" 加密前： "+ customerXML);
		System.out.println(" 加密后： "+ forSecret(customerXML));
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Action", "set");
		params.put("UserID", u.userid);
		params.put("CustomerListXML", forSecret(customerXML));
		// Code 0 sets the progress maximum before the task begins sending progress ticks.
		sendMsg(0,"");
		new ToYunAsy().execute(params);
	}
	/*
	 * 加密
	 */
	private String forSecret(String xml) {
		// Uses the same key string as forGetSecret, so a backup can only be read back through that
		// method.
		DESUtil des = new DESUtil("abcdefgh");
		List<String> list=new ArrayList<>();
		/*
		 * 切割字符串
		 */
		while(xml.length()>300){
			// If index 299 is the first half of a surrogate pair, the cut moves one place left so
			// the pair stays whole; the next piece then starts with that high surrogate.
			int cut = Character.isHighSurrogate(xml.charAt(299)) ? 299 : 300;
			// The marker ends every plaintext piece so forGetSecret can find where the real text
			// ends after decryption.
			list.add(xml.substring(0,cut)+"<<<>>>");
			 xml= xml.substring(cut);
			}
		list.add(xml+"<<<>>>");
		StringBuilder sb=new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			// Each piece is encrypted on its own and followed by '|', so the output ends in a
			// separator, for example "A|B|C|" for three pieces.
			sb.append(des.encryptStr(list.get(i))).append("|");
		}
		return sb.toString();
	}
	/*
	 * 从云盘恢复
	 */
	private void loadData_reset() {
		HashMap<String, String>params2 =new HashMap<>();
		params2.put("UserID", u.userid);
		params2.put("Action", "get");
		sendMsg(0,"");
		new ToYunAsy().execute(params2);
	}
	
	/**
	 * 解密
	 * @param resultXml
	 * @return result
	 */
	private static String forGetSecret(String resultXml) {
		// Reverses forSecret: splits on '|', decrypts each piece and joins the text found before
		// each piece's first marker.
		DESUtil des = new DESUtil("abcdefgh");
		String[] array = stringAnalytical(resultXml, "|");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			String item = des.decryptStr(array[i]);
			// A decrypted piece without the marker adds nothing, so only pieces produced by
			// forSecret count toward the result.
			if(item.indexOf("<<<>>>")!=-1){sb.append(item.substring(0, item.indexOf("<<<>>>")));}
		}
		return sb.toString();
	}
	private void registerListener() {
		ll_yun_up.setOnClickListener(onClicker);
		ll_yun_dowm.setOnClickListener(onClicker);
	}

	/**
	 * StringTokenizer treats every char of divisionChar as a delimiter and skips empty tokens, so
	 * "A||B|" gives ["A","B"]; the array is sized by countTokens before any token is consumed.
	 */
	public static String[] stringAnalytical(String string, String divisionChar) {
		int i = 0;
		StringTokenizer tokenizer = new StringTokenizer(string, divisionChar);
		String[] str = new String[tokenizer.countTokens()];
		while (tokenizer.hasMoreTokens()) {
			str[i] = new String();
			str[i] = tokenizer.nextToken();
			i++;
		}
		return str;
	}

	/**
	 * One listener serves both the screen rows and the dialog buttons that comeOnDialog wires to
	 * it.
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_yun_up:
				Analytics.trackEvent("新房帮app-2.6.1-云备份", "点击", "备份");
				if (customer == null||customer.size()==0) {
					toast("还没有客户，请先添加客户");
					return;
				}
				
				isUp = true;
				isReset = false;
				// Must come before text_message is used, since comeOnDialog assigns the dialog's
				// view fields.
				comeOnDialog();
				// The locally stored time (written by handler case 2) takes priority over the
				// server's backtime.
				String lastsp=share.getStringForShare("lastyunbackup"+u.userid, u.userid);
				if (!StringUtils.isNullOrEmpty(lastsp)) {
					text_message.setText("本次备份将会覆盖上次备份的数据文件。上次备份是在"+lastsp+"进行的。继续备份？");
				}else if(!StringUtils.isNullOrEmpty(lastbackup)){
					text_message.setText("本次备份将会覆盖上次备份的数据文件。上次备份是在"+lastbackup+"进行的。继续备份？");
				}else{
				text_message.setText("还未备份过 。继续备份？");
				}
				break;
			case R.id.ll_yun_dowm:
				Analytics.trackEvent("新房帮app-2.6.1-云备份", "点击", "恢复");
				isUp = false;
				isReset =true;
				comeOnDialog();
				text_message.setText("本次恢复将会覆盖客户管理的数据，继续恢复？");
				break;
			// Turns the confirmation dialog into a progress dialog; making it non-cancelable keeps
			// Back from closing it while the request runs.
			case R.id.btn_ok:
				btn_ok.setVisibility(View.GONE);
				btn_cancel.setVisibility(View.GONE);
				tv_title.setText("提示");
				view_divider.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				tv_progressBar.setVisibility(View.VISIBLE);
				dialog.setCancelable(false);
				if (isUp) {
					text_message.setText("正在备份客户列表");
					loadData();
				}else{
					text_message.setText("正在恢复客户列表");
					loadData_reset();
				}
				break;
			case R.id.btn_cancel:
				dialog.dismiss();
				break;
			case R.id.btn_success:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 云备份接口请求（备份、恢复、检查）
	 *
	 */
	class ToYunAsy extends AsyncTask<HashMap<String, String>, Void, ListBeanResult<T>> {
		/**
		 * Remembers which request ("set", "get" or "check") this task sent, so onPostExecute can
		 * pick its branch.
		 */
		private String action;

		@Override
		protected ListBeanResult<T>doInBackground(HashMap<String, String> ... params) {
			action = params[0].get("Action");
			try {
				// Parallel arrays: each XML tag name at index i is parsed into the kind of object
				// at the same index of obj.
				String[] roots = {"client", "CustommerFollowUp"};
				Object[] obj = {new CustomerReset(), new CustomerLogReset()};
				
				// The progress display is driven by time, not by the transfer: it sends counts 1,
				// 2, 3… every millisecond to handler case 1 and cancels itself once the count
				// passes 2000.
				final Timer timer=new Timer();
				timer.schedule(new TimerTask() {
					int i=1;
					@Override
					public void run() {
						sendMsg(1, i++ +"");
						if(i>2000){timer.cancel();}
					}
				}, 0, 1);
				
				
				ListBeanResult<T>bean =getTByPullXml("80.aspx",params[0],roots,obj);
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(ListBeanResult<T>result) {
			// A null result shows a network toast when offline, and a failure state unless the
			// request was only a "check".
			if(result!=null){
				if("get".equals(action)){
					// The "000" bean is built by getTByPullXml when the server has no backup; its
					// message is shown through code -2.
					if(result.getBean()!=null&&result.getBean().result.equals("000")){
						sendMsg(-2, result.getBean().message);
					}else{
					// getTByPullXml stores each tag's list under the tag name, or leaves no entry
					// if that tag's parse failed, which gives null here.
					ArrayList<CustomerReset> customerReset =(ArrayList<CustomerReset>) result.getMap().get("client");
					
					if(customerReset!=null&& customerReset.size()>0){
					ArrayList<Customer> customer =toCustomer(customerReset);
					
					// A local customer whose customerID matches a restored one is deleted before
					// insertion, so the restored copy replaces it instead of sitting beside it.
					List<Customer>customers_current =db.queryAll(Customer.class, "userid="+u.userid);
					
					if(customers_current!=null&&customers_current.size()>0){
						for (int i = 0; i < customers_current.size(); i++) {
							for (int j = 0; j < customer.size(); j++) {
								if(customers_current.get(i).customerID!=null&&customer.get(j).customerID!=null&&customers_current.get(i).customerID.equals(customer.get(j).customerID)){
									if(customers_current.get(i).phone!=null&&customer.get(j).phone!=null&&customers_current.get(i).phone.equals(customer.get(j).phone)){
										// Single quotes are doubled so that an id or phone
										// containing ' stays inside the SQL string literal.
										db.delete(Customer.class, "userid="+u.userid+" and customerID='"+customers_current.get(i).customerID.replace("'", "''")+"' and phone='"+customers_current.get(i).phone.replace("'", "''")+"'");
									}else{
										db.delete(Customer.class, "userid="+u.userid+" and customerID='"+customers_current.get(i).customerID.replace("'", "''")+"'");	
									}
								}
							}
						}
					}
					// Inserted only after the deletions above, so each matched id ends up with
					// just the restored record.
					for (int i = 0; i < customer.size(); i++) {
							db.addNoThread(customer.get(i));
					}
					// Only queued: the handler runs after this onPostExecute returns, which is
					// after the follow-up records below are stored.
					sendMsg(2, "");
					// Refreshes the in-memory list so that a later backup includes the restored
					// customers.
					YunBackUpActivity.this.customer = db.queryAll(Customer.class, "userid="+u.userid);
					}else{sendMsg(-1, "尚未备份过");}
					
					// Follow-up records are merged the same way: logs of any matching customerID
					// are deleted, then the restored logs are inserted.
					ArrayList<CustomerLogReset> customerLogReset = (ArrayList<CustomerLogReset>) result.getMap().get("CustommerFollowUp");
					if(customerLogReset!=null&& customerLogReset.size()>0){
						ArrayList<CustomerLog> customerLog =toCustomerLog(customerLogReset);
						List<CustomerLog> customerlogs_current =db.queryAll(CustomerLog.class, "userid="+u.userid);
						if(customerlogs_current!=null&&customerlogs_current.size()>0){
							for (int i = 0; i < customerlogs_current.size(); i++) {
								for (int j = 0; j < customerLog.size(); j++) {
									if(customerlogs_current.get(i).customerID!=null&&customerLog.get(j).customerID!=null&& customerlogs_current.get(i).customerID.equals(customerLog.get(j).customerID)){
										db.delete(CustomerLog.class, "userid="+u.userid+" and customerID='"+customerlogs_current.get(i).customerID.replace("'", "''")+"'");
									}
								}
							}
						}
						
						for (int i = 0; i < customerLog.size(); i++) {
							db.addNoThread(customerLog.get(i));
							// Re-queried after each insert; once the loop ends, the field holds
							// the complete list.
							YunBackUpActivity.this.CustommerFollowUp =db.queryAll(CustomerLog.class, "userID="+u.userid);
						}
					}
					
					}
				}else{if(result.getBean().result.equals("1")){
					if("set".equals(action)){
					sendMsg(2, "");
					}
					lastbackup =result.getBean().backtime;
					last_yun_backup.setText("最近备份："+lastbackup);
					new ShareUtils(mContext).setBooleanForShare("backupinfo", mApp.getUserInfo_Xfb().userid + "isbackup", true);
				}else{
					// A failed "check" changes nothing on screen; only a failed backup shows the
					// failure state.
					if("set".equals(action)){
					sendMsg(-1, "");
					}
					}
				}
			}else{
				if(!Utils.isNetworkAvailable(mContext))
				toast("请检查网络");
				if(!"check".equals(action)){
					sendMsg(-1, "");
					}
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Loads the user's customers off the main thread and assigns them on the main thread; on a
	 * database error the field keeps its previous value.
	 */
	class CustomerInfosAsyncTask extends AsyncTask<Void,Void,List<Customer>>{
		private Exception mException;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Customer> doInBackground(Void... params){
			try {
				return  db.queryAll(Customer.class, "userid="+u.userid);
			} catch (Exception e) {
				mException = e;
			}
			return null;
		}
		@Override
		protected void onPostExecute(List<Customer> result) {
			try {
				if (result!=null) {
					customer = (result);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Same pattern as CustomerInfosAsyncTask, for the follow-up records of the current user.
	 */
	class CustommerFollowUpAsy extends AsyncTask<Void,Void,List<CustomerLog>>{
		private Exception mException;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<CustomerLog> doInBackground(Void... params){
			try {
				return  db.queryAll(CustomerLog.class, "userID="+u.userid);
			} catch (Exception e) {
				mException = e;
			}
			return null;
		}
		@Override
		protected void onPostExecute(List<CustomerLog> result) {
			try {
				if (result!=null) {
					CustommerFollowUp = (result);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds a new dialog on each call and rebinds every dialog view field, so the handler and
	 * onClicker always act on the latest dialog.
	 */
	protected void comeOnDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.xfb_backup_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		dialog = new AlertDialog.Builder(mContext).show();
		dialog.setContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		text_message = (TextView) layout.findViewById(R.id.tv_message);
		view_divider = layout.findViewById(R.id.view_divider);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
		btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
		btn_ok = (Button) layout.findViewById(R.id.btn_ok);
		tv_progressBar=(TextView)layout.findViewById(R.id.tv_progressBar);
		btn_success=(Button)layout.findViewById(R.id.btn_success);
		tv_title=(TextView)layout.findViewById(R.id.tv_title);
		btn_cancel.setOnClickListener(onClicker);
		btn_ok.setOnClickListener(onClicker);
		btn_success.setOnClickListener(onClicker);
	}

	/**
	 * 方便发送消息的方法
	 * 
	 * @param what
	 * @param obj
	 */
	private void sendMsg(int what, String obj) {
		// Lets the timer thread and task callbacks hand UI changes to the handler, which runs them
		// on the thread that created it, the main thread.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	/**
	 * Message codes: -1 failure (title chosen by isUp/isReset), -2 notice with the server's
	 * message, 0 set the progress maximum, 1 progress tick, 2 success.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case -1:
					if(isUp){
						tv_title.setText("备份失败");
						progressBar.setVisibility(View.GONE);
						tv_progressBar.setVisibility(View.GONE);
						btn_cancel.setVisibility(View.GONE);
						btn_ok.setVisibility(View.GONE);
						// Most callers send an empty string, so the message area is cleared for
						// those failures.
						text_message.setText(msg.obj.toString());
						btn_success.setVisibility(View.VISIBLE);
					}else if(isReset){
						tv_title.setText("恢复失败");
						btn_cancel.setVisibility(View.GONE);
						btn_ok.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						tv_progressBar.setVisibility(View.GONE);
						text_message.setText(msg.obj.toString());
						btn_success.setVisibility(View.VISIBLE);
					}
					break;
				case -2:
					tv_title.setText("提示");
					btn_cancel.setVisibility(View.GONE);
					btn_ok.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					tv_progressBar.setVisibility(View.GONE);
					text_message.setText(msg.obj.toString());
					btn_success.setVisibility(View.VISIBLE);
					break;
				case 0:
					if (progressBar != null) {
						// 20*100 = 2000 matches the count at which the timer in ToYunAsy stops.
						progressBar.setMax(20 * 100);
					}
					break;
				case 1:
					if (progressBar != null && tv_progressBar!=null) {
						// The tick count maps to a percent by dividing by 20; for example, tick
						// 1234 gives 61.7%, and anything above 2000 shows as 100%.
						int cuMax = Integer.parseInt((String)msg.obj);
						cuMax *= 1;
						if(cuMax>20*100){progressBar.setProgress(20*100);tv_progressBar.setText("100%");}
						else{
							progressBar.setProgress(cuMax);
							tv_progressBar.setText(cuMax/20.0 + "%");
						}
					}
					break;
				case 2:
					if(isUp){
					// The timestamp stored here is what onResume and the backup click show first.
					share.setStringForShare("lastyunbackup"+u.userid, u.userid,getCurrentDate("yyyy-MM-dd HH:mm"));
					tv_title.setText("备份成功");
					// Shows the size in KB rounded to two decimals; for example, 12340 bytes gives
					// 12.34.
					text_message.setText("备份客户："+customer.size()+"\n文件体积："+(float)(Math.round(fileSize/1000*100)/100.0)+"KB");
					btn_success.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					sp_params.setMargins(0, 20, 0, 0);
					sp_params.gravity = Gravity.CENTER;
					btn_success.setLayoutParams(sp_params);
					// SimpleDateFormat copies non-ASCII characters literally, so only the date
					// letters in this pattern are replaced.
					last_yun_backup.setText(getCurrentDate("最近备份：yyyy-MM-dd HH:mm"));
					// Cleared so that later messages for a restore are not handled as backup
					// messages.
					isUp = false;
					}else{
						text_message.setText("恢复成功");	
						tv_title.setText("提示");
						btn_success.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						sp_params.setMargins(0, 20, 0, 0);
						sp_params.gravity = Gravity.CENTER;
						btn_success.setLayoutParams(sp_params);
						isReset =false;
					}
					progressBar.setVisibility(View.GONE);
					tv_progressBar.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	public String getCurrentDate(String pattern){
		// Uses the default locale and time zone of the device.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);       
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		return formatter.format(curDate); 
	}
	
	
	  /**
	   * Label priority is the stored local timestamp, then the server backtime, then empty. It
	   * also reloads both lists and asks the server for the latest backup time.
	   */
	  protected void onResume() {
		  if(!StringUtils.isNullOrEmpty(share.getStringForShare("lastyunbackup"+u.userid, u.userid))){
			  last_yun_backup.setText("最近备份："+share.getStringForShare("lastyunbackup"+u.userid, u.userid));
		  }else if(!StringUtils.isNullOrEmpty(lastbackup)){
			  last_yun_backup.setText("最近备份："+lastbackup);
		  }else{
		  last_yun_backup.setText("");
		  }
		  new CustomerInfosAsyncTask().execute();
		  HashMap<String, String> params = new HashMap<String, String>();
		  new CustommerFollowUpAsy().execute();
		  params.put("UserID", u.userid);
		  params.put("Action", "check");
		  new ToYunAsy().execute(params);
		  super.onResume();
	  };
		
		/**
		 * Builds one XML string by concatenation: each Customer with a non-null userid becomes a
		 * client element with a fixed tag order, then each follow-up record becomes a
		 * CustommerFollowUp element. Missing fields become empty CDATA, so every element always
		 * carries the same set of tags.
		 */
		public void toXML(List<Customer> result,List<CustomerLog> custommerFollowUp2) {
			customerXML = "";

			customerXML += "<?xml version='1.0' encoding='utf-8' ?>" + "<root>";
			
			for (Customer c: result) {
				if (c.userid!=null) {
					customerXML += "<client>"; // 开始——存入数据
					
					if (!StringUtils.isNullOrEmpty(c.customerID))
						 customerXML += "<clientId>" + "<![CDATA[" + c.customerID + "]]>" + "</clientId>";
					else customerXML += "<clientId>" + "<![CDATA[" + "" + "]]>" + "</clientId>";
					
					if (!StringUtils.isNullOrEmpty(c.userid))
						customerXML += "<addUserid>" + "<![CDATA[" + c.userid + "]]>" + "</addUserid>";
					else customerXML += "<addUserid>" + "<![CDATA[" + "" + "]]>" + "</addUserid>";
					
					if (!StringUtils.isNullOrEmpty(c.follow))
						customerXML += "<comments>" + "<![CDATA[" + c.follow + "]]>" + "</comments>";
					else customerXML += "<comments>" + "<![CDATA[" + "" + "]]>" + "</comments>";
					
					if (!StringUtils.isNullOrEmpty(c.floor))
						customerXML += "<floor>" + "<![CDATA[" + c.floor + "]]>" + "</floor>";
					else customerXML += "<floor>" + "<![CDATA[" + "" + "]]>" + "</floor>";
					
					if (!StringUtils.isNullOrEmpty(c.price_max))
						customerXML += "<maxHousePrice>" + "<![CDATA[" + c.price_max + "]]>" + "</maxHousePrice>";
					else customerXML += "<maxHousePrice>" + "<![CDATA[" + "" + "]]>" + "</maxHousePrice>";
					
					if (!StringUtils.isNullOrEmpty(c.price_min))
						customerXML += "<minHousePrice>" + "<![CDATA[" + c.price_min + "]]>" + "</minHousePrice>";
					else customerXML += "<minHousePrice>" + "<![CDATA[" + "" + "]]>" + "</minHousePrice>";
					
					if (!StringUtils.isNullOrEmpty(c.phone))
						customerXML += "<mobile>" + "<![CDATA[" + c.phone + "]]>" + "</mobile>";
					else customerXML += "<mobile>" + "<![CDATA[" + "" + "]]>" + "</mobile>";
					
					if (!StringUtils.isNullOrEmpty(c.name))
						customerXML += "<name>" + "<![CDATA[" + c.name + "]]>" + "</name>";
					else customerXML += "<name>" + "<![CDATA[" + "" + "]]>" + "</name>";
					
					if (!StringUtils.isNullOrEmpty(c.content))
						customerXML += "<note>" + "<![CDATA[" + c.content + "]]>" + "</note>";
					else customerXML += "<note>" + "<![CDATA[" + "" + "]]>" + "</note>";
					
					if (!StringUtils.isNullOrEmpty(c.category))
						customerXML += "<propertyType>" + "<![CDATA[" + c.category + "]]>" + "</propertyType>";
					else customerXML += "<propertyType>" + "<![CDATA[" + "" + "]]>" + "</propertyType>";
					
					
					if (!StringUtils.isNullOrEmpty(c.room))
						customerXML += "<room>" + "<![CDATA[" + c.room + "]]>" + "</room>";
					else customerXML += "<room>" + "<![CDATA[" + "" + "]]>" + "</room>";
					
					if (!StringUtils.isNullOrEmpty(c.sex))
						customerXML += "<sex>" + "<![CDATA[" + c.sex + "]]>" + "</sex>";
					else customerXML += "<sex>" + "<![CDATA[" + "" + "]]>" + "</sex>";
					
					if (!StringUtils.isNullOrEmpty(c.str1))
						customerXML += "<chatCustommerName>" + "<![CDATA[" + c.str1 + "]]>" + "</chatCustommerName>";
					else customerXML += "<chatCustommerName>" + "<![CDATA[" + "" + "]]>" + "</chatCustommerName>";
					
					if (!StringUtils.isNullOrEmpty(c.user_key))
						customerXML += "<messageID>" + "<![CDATA[" + c.user_key + "]]>" + "</messageID>";
					else customerXML += "<messageID>" + "<![CDATA[" + "" + "]]>" + "</messageID>";
					
					if(!StringUtils.isNullOrEmpty(c.userstate)){
						customerXML += "<cStatus>" + "<![CDATA[" + c.userstate + "]]>" + "</cStatus>";
					}else customerXML += "<cStatus>" + "<![CDATA[" + "" + "]]>" + "</cStatus>";
					
					if(!StringUtils.isNullOrEmpty(c.type)){int i = c.type.length();}
					// Reads the layout string that toCustomer builds as
					// room+"室"+hall+"厅"+toilet+"卫": for example, "3室2厅1卫" (length 6) gives hall
					// "2" from index 2 and toilet "1" from index 4. Counts of two or more digits
					// would shift these indexes.
					if(!StringUtils.isNullOrEmpty(c.type)&&c.type.length()>=6){
						customerXML += "<toilet>" + "<![CDATA[" +  c.type.substring(4, 5) + "]]>" + "</toilet>";
						customerXML += "<hall>" + "<![CDATA[" +  c.type.substring(2, 3) + "]]>" + "</hall>";
						
					}else {
						customerXML += "<toilet>" + "<![CDATA[" + "" + "]]>" + "</toilet>";
						customerXML += "<hall>" + "<![CDATA[" + "" + "]]>" + "</hall>";
							
						}

					
					String time;
					// One try covers both times, so if createTime fails to parse, verifyTime is
					// also left out for this customer, while the closing tags are still written.
					try {
						
						if(!StringUtils.isNullOrEmpty(c.input_time)){
							 time=Util_LocalTimeToGMT(c.input_time);
							 customerXML += "<createTime>" + "<![CDATA[" + time + "]]>" + "</createTime>";
						}else{
						customerXML += "<createTime>" + "<![CDATA[" + "" + "]]>" + "</createTime>";
						}
						if(!StringUtils.isNullOrEmpty(c.last_fllow_time)){
							 time =Util_LocalTimeToGMT(c.last_fllow_time);
							 customerXML += "<verifyTime>" + "<![CDATA[" + time + "]]>" + "</verifyTime>";
						}else{
						customerXML += "<verifyTime>" + "<![CDATA[" + "" + "]]>" + "</verifyTime>";
						}
					} catch (ParseException e) {
					
						e.printStackTrace();
					}
					// Both flags are always written as "0".
					customerXML += "<isBackup>" + "<![CDATA[" + "0" + "]]>" + "</isBackup>";
					customerXML += "<status>" + "<![CDATA[" + "0" + "]]>" + "</status>";
					
					customerXML += "</client>"; // 结束——存入数据
				}
			}
			if (custommerFollowUp2 != null) {
				for (CustomerLog c :CustommerFollowUp) {
					if (c.userID!=null) {
						customerXML += "<CustommerFollowUp>"; // 开始——存入数据
						
						if (!StringUtils.isNullOrEmpty(c.customerID))
							 customerXML += "<clientId>" + "<![CDATA[" + c.customerID + "]]>" + "</clientId>";
						else customerXML += "<clientId>" + "<![CDATA[" + "" + "]]>" + "</clientId>";
						
						if (!StringUtils.isNullOrEmpty(c.fid))
							customerXML += "<fId>" + "<![CDATA[" + c.fid + "]]>" + "</fId>";
						else customerXML += "<fId>" + "<![CDATA[" + "" + "]]>" + "</fId>";
						
						if (!StringUtils.isNullOrEmpty(c.content))
							customerXML += "<note>" + "<![CDATA[" + c.content + "]]>" + "</note>";
						else customerXML += "<note>" + "<![CDATA[" + "" + "]]>" + "</note>";
						
						if (!StringUtils.isNullOrEmpty(c.week))
							customerXML += "<fWeek>" + "<![CDATA[" + c.week + "]]>" + "</fWeek>";
						else customerXML += "<fWeek>" + "<![CDATA[" + "" + "]]>" + "</fWeek>";
						
						if (!StringUtils.isNullOrEmpty(c.createtime)){
							try {
								// The time is converted to GMT and then split into fDate "MM-dd",
								// fTime "HH:mm:ss" and separate padded fields; for example,
								// 9:05:07 gives fTime "09:05:07". toCustomerLog rebuilds
								// fYear-fDate fTime from these.
								String time =Util_LocalTimeToGMT(c.createtime);
								
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
								Date gmtdate = formatter.parse(time);  
								// The deprecated Date getters read the default time zone, the same
								// zone the formatter used to parse, so the GMT wall-clock fields
								// come back unchanged.
								customerXML += "<fDate>" + "<![CDATA[" + init(gmtdate.getMonth()+1)+"-"+init((gmtdate.getDate()))+ "]]>" + "</fDate>";
								customerXML += "<fTime>" + "<![CDATA[" + init(gmtdate.getHours())+":"+init(gmtdate.getMinutes())+":"+init(gmtdate.getSeconds())+ "]]>" + "</fTime>";

								customerXML += "<fYear>" + "<![CDATA[" + init((gmtdate.getYear()+1900)) + "]]>" + "</fYear>";
								customerXML += "<fMonth>" + "<![CDATA[" + init((gmtdate.getMonth()+1)) + "]]>" + "</fMonth>";
								customerXML += "<fDay>" + "<![CDATA[" + init((gmtdate.getDate())) + "]]>" + "</fDay>";
								customerXML += "<fHour>" + "<![CDATA[" + init((gmtdate.getHours())) + "]]>" + "</fHour>";
								customerXML += "<fMinute>" + "<![CDATA[" + init((gmtdate.getMinutes())) + "]]>" + "</fMinute>";
								customerXML += "<fSecond>" + "<![CDATA[" + init((gmtdate.getSeconds())) + "]]>" + "</fSecond>";
								
							} catch (ParseException e) {
							}
						}
						else{customerXML += "<fDate>" + "<![CDATA[" + "" + "]]>" + "</fDate>";
							customerXML += "<fTime>" + "<![CDATA[" + "" + "]]>" + "</fTime>";
							customerXML += "<fMonth>" + "<![CDATA[" + "" + "]]>" + "</fMonth>";
							customerXML += "<fDay>" + "<![CDATA[" + "" + "]]>" + "</fDay>";
							customerXML += "<fHour>" + "<![CDATA[" + "" + "]]>" + "</fHour>";
							customerXML += "<fMinute>" + "<![CDATA[" + "" + "]]>" + "</fMinute>";
							customerXML += "<fSecond>" + "<![CDATA[" + "" + "]]>" + "</fSecond>";
							}
						
						if (!StringUtils.isNullOrEmpty(c.userID))
							customerXML += "<addUserid>" + "<![CDATA[" + c.userID + "]]>" + "</addUserid>";
						else customerXML += "<addUserid>" + "<![CDATA[" + "" + "]]>" + "</addUserid>";
						
						
						customerXML += "<isBackup>" + "<![CDATA[" + "0" + "]]>" + "</isBackup>";
						
						
						customerXML += "</CustommerFollowUp>"; // 结束——存入数据
					}
				}
			}
			customerXML += "</root>";
			// Counted with the default charset and used only for the size shown after a successful
			// backup.
			fileSize=customerXML.getBytes().length;
			UtilsLog.e("customerXML", customerXML);
		}
		
		/**
		 * Pads one-digit numbers to two places, for example 7 → "07"; 12 stays "12".
		 */
		public String init(int i){
			String i_= i+"";
			if(i_.length()==1){
				i_="0"+i;
			}
			return i_;
		}
		
		
		/**
		 * 
		 * @param _strLocal
		 *            当地时间
		 * @return 将当地时间转化成GMT时间
		 * @throws ParseException
		 */
		public static String Util_LocalTimeToGMT(String _strLocal)
				throws ParseException {
			// Parses the text as local time, reads its fields in a GMT calendar, and formats those
			// fields back as plain text; for example, with a UTC+8 default zone, "… 10:00:00"
			// becomes "… 02:00:00". Null input returns null.
			String strGMTTime = null;
			if (_strLocal != null) {
				// 需要转换为GMT的date对象
				SimpleDateFormat format1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date data = format1.parse(_strLocal);

				java.util.Calendar calendar = java.util.Calendar.getInstance();
				calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
				calendar.setTime(data);

				Calendar ca = new GregorianCalendar(TimeZone
						.getDefault());
			    ca.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
						calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
						calendar.get(Calendar.SECOND));
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				System.out.println("GMT time =" + format.format(ca.getTime()));
				strGMTTime = format.format(ca.getTime());
			}
			return strGMTTime;
		}

		/**
		 * 
		 * @param strGMTTime
		 *            GMT时间
		 * @return 将GMT时间转换为当地时间
		 * @throws ParseException
		 */
		public static String Util_GMTTimeToLocal(String strGMTTime) throws ParseException {
			// Inverse of Util_LocalTimeToGMT: for example, "… 02:00:00" becomes "… 10:00:00" in a
			// UTC+8 default zone. Null, empty or malformed input yields the current local time
			// instead of an exception.
			long result_time;
			SimpleDateFormat dspFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 如果gmt时间为null则返回当前时间
			if (strGMTTime == null) {
				result_time = System.currentTimeMillis();
				dspFmt.setTimeZone(TimeZone.getDefault());
				return dspFmt.format(result_time);
			}
			/* 将给定的gmt时间转换为特定时区格式时间 */
			else {
				try {
					// TimeZone.getTimeZone returns GMT for an ID it does not recognize, so the
					// parse is done in GMT.
					dspFmt.setTimeZone(TimeZone.getTimeZone("GMT00:00"));

					Date result_date = dspFmt.parse(strGMTTime);
					result_time = result_date.getTime();
					dspFmt.setTimeZone(TimeZone.getDefault());
				} catch (Exception e) {
					result_time = System.currentTimeMillis();
					dspFmt.setTimeZone(TimeZone.getDefault());
					return dspFmt.format(result_time);
				}
				dspFmt.setTimeZone(TimeZone.getDefault());
				return dspFmt.format(result_time);
			}

		}
		/**
		 * Copies the parsed follow-up fields into database records and rebuilds createtime from
		 * fYear, fDate and fTime as yyyy-MM-dd HH:mm:ss.
		 */
		public ArrayList<CustomerLog>toCustomerLog(ArrayList<CustomerLogReset> customerLogReset) {
			ArrayList<CustomerLog>customerLog =new ArrayList<>();
			for (CustomerLogReset cr : customerLogReset) {
				CustomerLog c= new CustomerLog();
				c.customerID=cr.clientId;
				c.userID =cr.addUserid;
				
				try {
					c.createtime =Util_GMTTimeToLocal(cr.fYear+"-"+cr.fDate+" "+cr.fTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				c.content =cr.note;
				c.week =cr.fWeek;
				c.fid =cr.fId;
				customerLog.add(c);
			}
			
			return customerLog;
		}

		/**
		 * Copies each restored client into a Customer. The room/hall/toilet layout text is rebuilt
		 * only when all three parts are present, and an empty or malformed time becomes the
		 * current time through Util_GMTTimeToLocal.
		 */
		public ArrayList<Customer> toCustomer(ArrayList<CustomerReset>customerReset) {
			ArrayList<Customer> customer = new ArrayList<>();
			for (CustomerReset cr : customerReset) {
				Customer c = new Customer();
				c.customerID = cr.clientId;
				c.userid = cr.addUserid;
				c.name = cr.name;
				c.phone = cr.mobile;
				c.sex = cr.sex;
				c.userstate = cr.cStatus;
				c.follow = cr.comments;
				if(!StringUtils.isNullOrEmpty(cr.room)&&!StringUtils.isNullOrEmpty(cr.hall)&&!StringUtils.isNullOrEmpty(cr.toilet))
				c.type =cr.room+"室"+cr.hall+"厅"+cr.toilet+"卫";
				else c.type="";
				c.user_key = cr.messageID;
				c.str1 = cr.chatCustommerName;
				if(!StringUtils.isNullOrEmpty(cr.messageID)){
					chatdb.getChatUserKeyInfo("chat_trust");
				}
				c.room = cr.room;
				c.category=cr.propertyType;
				c.floor = cr.floor;
				c.price_min = cr.minHousePrice;
				c.price_max = cr.maxHousePrice;
				c.content = cr.note;
				try {
					c.last_fllow_time = Util_GMTTimeToLocal(cr.verifyTime);
					c.input_time =Util_GMTTimeToLocal(cr.createTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				customer.add(c);
			}
			return customer;
		}
		/**
		 * Returns false as soon as any chat has the given user_key, true otherwise, including for
		 * an empty list.
		 */
		private boolean isAddChat(List<Chat> chats, String messageID) {
			for (Chat chat: chats) {
				if(chat.user_key.equals(messageID))
					return false;
			}
			return true;
		}

		/**
		 * 返回实体集合的方法
		 * 
		 * @param method
		 *            访问的接口
		 * @param pairs
		 *            用于访问接口需要的参数
		 * @param root
		 *            接口返回String xml的根（不是根标签，是第一个与实体相关标签）
		 * @return ListBeanResult<T>
		 * @throws Exception
		 */
		public  static <T> ListBeanResult<T>getTByPullXml(String method, Map<String, String> pairs, String[] root,  Object[] obj)
				throws Exception {
			// Posts the parameters to the method URL and reads the reply. Null is returned for an
			// empty method or no reply. root and obj must have the same length, and it must not be
			// zero, since a zero-thread pool cannot be created.
			NetManager manager = new NetManager(); // 网络连接类
			HashMap<String,ArrayList<T>>map =new HashMap<>();
			if (StringUtils.isNullOrEmpty(method))
				return null;
			// 一、连接网络
			String url = NetConstants.HTTP_URL_XF + method; // 接口地址
			UtilsLog.e("method", url);
			// 请求并读取流
			String xml = StringUtils.getStringByStream(manager.createPostRequest(url, pairs));
			if (xml == null)
				return null;
			
			// 实体数据放在result节点中，没有时直接解析返回值
			String resultXml;
			ResultYun resultYun = XmlParserManager.getBean(xml, ResultYun.class);
			// When the reply wraps a result, that text is the payload; otherwise the whole reply
			// is parsed.
			if(resultYun!=null&&resultYun.result!=null){
				resultXml =resultYun.result;
				//如果是恢复的接口，需要对返回值进行解密
				if(isReset){
					/*
					 * 先检查是不是000
					 */
					if("000".equals(resultYun.result)){
						ListBean bean2 =new ListBean();
						bean2.result="000";
						bean2.message="您还没有备份过客户哦！";
						ListBeanResult<T> result = new ListBeanResult<T>();
						result.setBean(bean2);
						return result;
					}
					resultXml =forGetSecret(resultXml);
					UtilsLog.e("解密后：", resultXml);
				}
			}else{
				resultXml =xml;
			}
			
			// 二、解析返回的String xml 解析出单个的实体
			int length = root.length;
			ListBeanResult<T> lbr = new ListBeanResult<T>();
			
			List<FutureTask<ArrayList<T>>> list = new ArrayList<FutureTask<ArrayList<T>>>();
			// Each tag is parsed by GetList in its own thread, while the status bean is parsed
			// from the raw reply on this thread.
			ExecutorService exec = Executors.newFixedThreadPool(length);
			for (int i = 0; i < length; i++) {
				FutureTask<ArrayList<T>> ft = new FutureTask<ArrayList<T>>(new GetList<T>(resultXml, root[i], obj[i], 1));
				list.add(ft);
				exec.submit(ft);
			}

			// 解析返回的基本信息bean
			ListBean bean = XmlParserManager.getBean(xml, ListBean.class);

			// 已发送请求的返回值构成的Future类型组，可以通过当前的Future类型方便的获取需要处理的结果
			for (int i = 0; i < length; i++) {
				try {
					FutureTask<ArrayList<T>> tempFt = list.get(i);
					// get() blocks until that tag's parse ends; a failed parse only leaves that
					// tag out of the map.
					map.put(root[i], tempFt.get());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			lbr.setBean(bean);
			lbr.setMap(map);

			// Shut down after every future has been read, so no task is still pending.
			exec.shutdown();

			// 返回含有值的bean

			return lbr;
		}
	
}
