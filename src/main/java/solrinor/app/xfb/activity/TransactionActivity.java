package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

import solrinor.app.xfb.entity.AddTransactionResult;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.TransactionInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;

/**
 *成交认证
 */
public class TransactionActivity extends BaseActivity{
	/**
	 * Labels for the bound project name, the chosen deal date, a hint line and the contract upload
	 * hint; the hint views are hidden once the form becomes read-only.
	 */
	private TextView tv_pro_name,tv_datetime,tv_tishi,tv_contract_tishi;//项目名称，时间选择，提示文字,电子合同上传提示
	private EditText et_name,et_phonenum,et_price,et_contract_num,et_room_num;//客户姓名，客户手机号，价格，合同编号，房号
	private RelativeLayout rl_date,rl_contract;//日期选择框，客户的新增浏览图片
	private Button btn_submit;//提交按钮
	private Customer customer;  //客户
	private UserInfo userInfo;
	/**
	 * Holds a local picture path until UploadTask finishes, then the uploaded address or an empty
	 * string; dosubmit treats an empty value as no contract picture.
	 */
	private String imagePath = "";
	Bitmap bitmap;
	private Error error = null;
	/**
	 * Sample size shared by every decode loop; each OutOfMemoryError raises it by one and each
	 * successful decode puts it back to 1.
	 */
	private int size = 1;
	/**
	 * A single Options instance is reused by the camera, album and preview decodes, so
	 * inSampleSize is set again before each decode.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options();
	private File tempFile;
	/**
	 * Decides what a tap on the contract area does: false opens the camera/album chooser, true
	 * opens PicBrowseActivity with picpath.
	 */
	private boolean isBrowsePic = false;
	/**
	 * Set only after a successful submit, so GetOrderDetailAsy shows the QR code loading message
	 * instead of the detail loading message.
	 */
	private boolean isgetQRcode=false;
	private String orderno;
	private LinearLayout ll_top;
	private ImageView iv_triangle,iv_encoding,triangle1;//日期选择三角，二维码
	private ImageView iv_contract;//电子合同图片
	private TransactionInfo info;	//客户交易信息
	/**
	 * Path given to PicBrowseActivity; UploadTask sets it to the local file, and the order detail
	 * replaces it with the server's contract_pic when that is non-empty.
	 */
	private String picpath;
	public static final int COMERA = 0;//拍照返回码
	public static final int ALBUM = 1;//相册返回码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views are looked up before listeners are registered and before initdatas fills them,
		// so this order must be kept.
		setView(R.layout.xfb_transaction, 1);
		setTitle("返回", "成交认证", "");
		
		initViews();
		registerListener();
		initdatas();
	}
	/**
	 * 初始化控件
	 */
	private void initViews() {
		et_name=(EditText) findViewById(R.id.et_name);
		et_phonenum=(EditText) findViewById(R.id.et_phonenum);
		et_price = (EditText) findViewById(R.id.et_price);
		et_contract_num = (EditText) findViewById(R.id.et_contract_num);
		et_room_num = (EditText) findViewById(R.id.et_room_num);
		// Price takes plain digits only and phone takes dial characters; neither field gets any
		// further validation beyond being non-empty.
		et_price.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_phonenum.setInputType(InputType.TYPE_CLASS_PHONE);
		tv_datetime = (TextView) findViewById(R.id.tv_datetime);
		tv_tishi = (TextView) findViewById(R.id.tv_tishi);
		rl_date = (RelativeLayout) findViewById(R.id.rl_date);
		rl_contract = (RelativeLayout) findViewById(R.id.rl_contract);
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		iv_contract = (ImageView) findViewById(R.id.iv_contract);
		tv_pro_name = (TextView) findViewById(R.id.tv_pro_name);
		iv_encoding = (ImageView) findViewById(R.id.iv_encoding);
		triangle1 = (ImageView) findViewById(R.id.triangle1);
		iv_triangle = (ImageView) findViewById(R.id.iv_triangle);
		tv_contract_tishi= (TextView) findViewById(R.id.tv_contract_tishi);
	}
	/**
	 * 注册监听
	 */
	private void registerListener() {
		rl_date.setOnClickListener(onClicker);	//日期选择控件
		btn_submit.setOnClickListener(onClicker);//提交按钮
		rl_contract.setOnClickListener(onClicker);//电子合同图片
		//监听器
		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Each of the five watchers switches its field between a filled style and an empty
				// style whenever the text changes, including text set by initdatas.
				if(!StringUtils.isNullOrEmpty(s.toString())){
					changeTextSizeandColor(0,et_name);
				}else{
					changeTextSizeandColor(1,et_name);
				}
			}
		});
		et_contract_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(!StringUtils.isNullOrEmpty(s.toString())){
					changeTextSizeandColor(0,et_contract_num);
				}else{
					changeTextSizeandColor(1,et_contract_num);
				}
			}
		});
		et_phonenum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(!StringUtils.isNullOrEmpty(s.toString())){
					changeTextSizeandColor(0,et_phonenum);
					
				}else{
					changeTextSizeandColor(1,et_phonenum);
				}
			}
		});
		et_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(!StringUtils.isNullOrEmpty(s.toString())){
					changeTextSizeandColor(0,et_price);
				}else{
					changeTextSizeandColor(1,et_price);
				}
			}
		});
		et_room_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(!StringUtils.isNullOrEmpty(s.toString())){
					changeTextSizeandColor(0,et_room_num);
				}else{
					changeTextSizeandColor(1,et_room_num);
				}
			}
		});
	}
	/**
	 * 改变EditText字体颜色和大小
	 * @param type
	 * @param v
	 */
	private void changeTextSizeandColor(int type,EditText v){
		// Type 0 gives 17sp black for filled text; any other type gives 14sp gray, the look used
		// while a field is empty.
		if(type == 0){
			v.setTextSize(17);
			v.setTextColor(getResources().getColor(R.color.black_other));
		}else{
			v.setTextSize(14);
			v.setTextColor(getResources().getColor(R.color.gray_text));
		}
	}
	/**
	 * 拍照和相册返回码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or album changes nothing, so an uploaded picture is kept.
		if (resultCode != RESULT_OK) {
			return;
		}
		// onActivityResult runs on the UI thread, so runOnUiThread executes this Runnable
		// immediately and imagePath is set before the upload check at the end of the method.
		if (requestCode == COMERA) {//拍照返回码
			runOnUiThread(new Runnable() {
				private String photourl;
				@Override
				public void run() {
					bitmap = null;
					// After the activity has been recreated, tempFile is null, so the path saved
					// by choosePhoto is read back from shared preferences.
					if (tempFile == null) {
						photourl = new ShareUtils(mContext).getStringForShare("tempfilepath", "tempFiepath");
						tempFile = new File(photourl);
						UtilsLog.e("msg", tempFile.getAbsolutePath());
					}
					if (tempFile.length() > 0) {//解析图片，并生成bitmap
						// Files over 1 MiB get a sample size of the size in MiB rounded up; for
						// example, 2,621,440 bytes gives 2.5, which becomes 3.
						if (tempFile.length() > 1024 * 1024) {
							size = (int) Math.ceil(1.0F * tempFile.length()/ (1024 * 1024));
						}
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// Retries the decode with a larger sample size after each
						// OutOfMemoryError, then overwrites the captured file with a quality-80
						// JPEG of the decoded bitmap.
						while (true) {
							try {
								options.inSampleSize = size;
								bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
								bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(),
										options);
								error = null;
								size = 1;
							} catch (OutOfMemoryError e) {
								error = e;
								size++;
							}
							if (error == null) {
								try {
									bitmap.compress(Bitmap.CompressFormat.JPEG, 80,new FileOutputStream(tempFile));
									imagePath = tempFile.getAbsolutePath();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								break;
							}
						}
					}
				}
			});
		} else if (requestCode == ALBUM) {
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			// Album results are checked by their URI string; a rejected picture returns early and
			// leaves imagePath as it was.
			if (!AlbumAndComera.isImage(uri.toString())) {
				Utils.toast(mContext, "图片格式不正确!");
				return;
			}
			bitmap = null;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			while (true) {
				try {
					ContentResolver cr = mContext.getContentResolver();
					InputStream inputStream = cr.openInputStream(uri);
					// Copies the picked content into a file, so that the size check, compression
					// and re-encoding all work on a local path.
					String filePaths = AlbumAndComera
							.convertStream2File(inputStream);
					if (new File(filePaths).length() > 1024 * 1024) {
						// Math.max keeps a sample size that was already raised by an
						// OutOfMemoryError from being lowered again by the file size rule.
						size = Math.max(size, (int) Math.ceil(1.0F * new File(filePaths)
								.length() / (1024 * 1024)));
					}
					options.inSampleSize = size;
					try {
						AlbumAndComera.compressForupload(filePaths);
					} catch (IOException e) {
						e.printStackTrace();
					}
					bitmap = BitmapFactory.decodeFile(filePaths, options);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80,new FileOutputStream(filePaths));
					imagePath = filePaths;
					error = null;
					size = 1;
				} catch (OutOfMemoryError e) {
					error = e;
					size++;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (error == null) {
					break;
				}

			}
		}
		// Any non-empty imagePath at this point starts an upload, and the upload result then
		// replaces imagePath.
		if(!StringUtils.isNullOrEmpty(imagePath)){
			new UploadTask().execute(imagePath);
		}		
	}
	/**
	 * 重写点击方法
	 */
	View.OnClickListener onClicker=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// showDialog(1) goes through onCreateDialog; the id value is not inspected there.
			case R.id.rl_date:
				showDialog(1);//显示日历空间
				break;
			case R.id.btn_submit:
				dosubmit();//确认提交
				break;
			case R.id.rl_contract:
				//电子合同图片（三种情况，可以浏览可以经行拍照上传）
				if (!isBrowsePic) {
					choosePhoto();
				} else {
					Intent intent = new Intent(mContext,
							PicBrowseActivity.class);
					 UtilsLog.e("picpath", picpath+"..........");
					intent.putExtra("picpath", picpath);
					startActivity(intent);
				}
				break;
			}
		}
	};
	/**
	 * 拍照上传
	 */
	private void choosePhoto() {
		// tempFile is fetched before the chooser opens, and a null value blocks both the camera
		// and the album choice with a storage message.
		tempFile = AlbumAndComera.getTempPath();
		final String[] items = {"拍照","相册"};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							if (tempFile == null) {
								Utils.toast(mContext, "sd卡不可用");
							} else {
								// Stored for onActivityResult, in case the activity is recreated
								// while the camera is open.
								new ShareUtils(mContext).setStringForShare("tempfilepath", "tempFiepath", tempFile.getAbsolutePath());
								startActivityForResult(IntentUtils.createShotIntent(tempFile),
										COMERA);
							}
							break;
						case 1:
							if (tempFile == null) {
								Utils.toast(mContext, "sd卡不可用");
							} else {
								startActivityForResult(IntentUtils.createAlbumIntent(),
										ALBUM);
							}
							break;
						}
					}
				});
		builder.create().show();
	}
	/**
	 * 确认提交
	 */
	private void dosubmit() {
		// Checks run in a fixed order and only the first missing item is reported; the confirm
		// dialog appears only when every item is present.
		if (StringUtils.isNullOrEmpty(et_name.getText().toString())) {
			toast("请输入客户姓名");
		} else if (StringUtils.isNullOrEmpty(et_phonenum.getText().toString())) {
			toast("请输入手机号");
		}else if(tv_datetime.getText().toString().equals("请选择日期")){
			toast("请选择日期");
		} else if (StringUtils.isNullOrEmpty(et_room_num.getText().toString())) {
			toast("请输入房号");
		} else if (StringUtils.isNullOrEmpty(et_price.getText().toString())) {
			toast("请输入价格");
		} else if(StringUtils.isNullOrEmpty(et_contract_num.getText().toString())){
			toast("请输入合同编号");
		}else if (StringUtils.isNullOrEmpty(imagePath)) {
			toast("请上传购房合同图片");
		}else {
			showdialog();
		}
	}
	/**
	 * 购房认证年月日显示
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker opens on today's date; as a managed dialog it is created on the first
		// showDialog call and reused after that.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear starts at 0, so a picked month index of 2 shows as 3;
				// AddTransactionAsy later turns this text into a dash-separated date.
				tv_datetime.setText(year + "年" + (monthOfYear + 1) + "月"
						   + dayOfMonth + "日");
						tv_datetime.setTextSize(17);
						tv_datetime.setTextColor(getResources().getColor(R.color.black_other));				
			}
		};
		Dialog dialog = new DatePickerDialog(mContext,
				dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
		return dialog;
	}
	/**
	 * 确认提交
	 */
	private void showdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage("请确认认证信息准确无误,提交后将不能修改。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming is the only path to AddTransactionAsy; cancel only closes the
						// dialog.
						new AddTransactionAsy().execute();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}
	private void initdatas() {
		// Either extra may be absent; with no "data" extra the form stays editable for a new
		// entry.
		customer = (Customer) getIntent().getSerializableExtra("customer");
		userInfo = mApp.getUserInfo_Xfb();
		info = (TransactionInfo) getIntent().getSerializableExtra("data");
		if (info != null){
			// With existing data, the form shows stored values, blocks editing, shows the stored
			// contract picture, hides submit and then fetches the order detail for the QR code.
			isBrowsePic = true;
			et_name.setText(info.client_realname);
			et_phonenum.setText(info.client_telephone);
			et_contract_num.setText(info.contract_number);
			et_price.setText(info.deal_price);
			et_room_num.setText(info.room_number);
			tv_datetime.setText(info.deal_date);
            et_name.setClickable(false);
            et_name.setFocusable(false);
            et_phonenum.setClickable(false);
            et_phonenum.setFocusable(false);
            et_contract_num.setClickable(false);
            et_contract_num.setFocusable(false);
            et_price.setClickable(false);
            et_price.setFocusable(false);
            et_room_num.setClickable(false);
            et_room_num.setFocusable(false);
            rl_date.setClickable(false);
            iv_contract.setBackgroundDrawable(null);
			picpath = info.contract_pic;
			// Downloads the contract picture in the background; it shows once loaded.
			new ShowPicAsy(iv_contract).execute(info.contract_pic);
			btn_submit.setVisibility(View.GONE);
			tv_tishi.setVisibility(View.INVISIBLE);
			ll_top.setVisibility(View.VISIBLE);
			triangle1.setVisibility(View.GONE);
			iv_triangle.setVisibility(View.GONE);
			tv_contract_tishi.setVisibility(View.GONE);
			orderno = info.order_no;
			new GetOrderDetailAsy().execute();
		} 
		if(userInfo != null){
			tv_pro_name.setText(userInfo.bindprojname);
		}
		// This runs after the TransactionInfo block, so when both extras are present the
		// customer's name and phone overwrite the stored ones.
		if(customer != null){
			et_name.setText(customer.name);
			et_phonenum.setText(customer.phone);
		}
	}	
	/**
	 * Runs on ShowPicAsy's background thread; it returns null for a malformed URL, a failed
	 * connection or read, or a stream that doesn't decode.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (myFileUrl == null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * 下载并显示图片
	 */
	private class ShowPicAsy extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageView;
		ShowPicAsy(ImageView imageView) {
			this.imageView = imageView;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			return returnBitMap(params[0]);
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result from returnBitMap is passed on as is, so the view shows no bitmap.
			imageView.setImageBitmap(result);
			super.onPostExecute(result);
		}
	}
	private class AddTransactionAsy extends AsyncTask<String, Void, AddTransactionResult> {
		Dialog dialog = null;
		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在提交添数据，请稍等");
			super.onPreExecute();
		}
		@Override
		protected AddTransactionResult doInBackground(String... params) {
			// Turns the label text such as "X年3月5日" into "X-3-5"; month and day are not
			// zero-padded.
			String deal_date = tv_datetime.getText().toString().replace("年", "-").replace("月", "-").replace("日", "");
			HashMap<String, String> map = new HashMap<String, String>();
			// userInfo must be non-null here, and imagePath is expected to hold the address from
			// UploadTask, not a local path.
			map.put("userid", userInfo.userid);
			map.put("newcode", userInfo.bindnewcode);
			map.put("client_realname", et_name.getText().toString());
			map.put("client_telephone", et_phonenum.getText().toString());
			map.put("deal_date", deal_date);
			map.put("room_number", et_room_num.getText().toString());
			map.put("deal_price", et_price.getText().toString());
			map.put("contract_number", et_contract_num.getText().toString());
			map.put("contract_pic", imagePath);
			AddTransactionResult bean = null;

					try {
						bean = HttpApi.getBeanByPullXml("145.aspx", map,
								AddTransactionResult.class);
					} catch (Exception e) {
						e.printStackTrace();
					}

			return bean;
		}

		@Override
		protected void onPostExecute(AddTransactionResult result) {
			dialog.dismiss();
			if (result != null) {
				UtilsLog.e("result.result", result.result);
				// Only the result code "6400" counts as success; any other code shows the server's
				// message and leaves the form editable.
				if (result.result.equals("6400")) {
					toast("添加成功");
					// The success path locks the form in the same way initdatas does for existing
					// data, and then fetches the detail using the returned orderno.
					isBrowsePic = true;
					et_name.setClickable(false);
					et_name.setFocusable(false);
					et_phonenum.setClickable(false);
					et_phonenum.setFocusable(false);
					et_contract_num.setClickable(false);
					et_contract_num.setFocusable(false);
					et_price.setClickable(false);
					et_price.setFocusable(false);
					et_room_num.setClickable(false);
					et_room_num.setFocusable(false);
					rl_date.setClickable(false);
					btn_submit.setVisibility(View.GONE);
					tv_tishi.setVisibility(View.INVISIBLE);
					ll_top.setVisibility(View.VISIBLE);
					triangle1.setVisibility(View.GONE);
					iv_triangle.setVisibility(View.GONE);
					tv_contract_tishi.setVisibility(View.GONE);
					isgetQRcode = true;
					orderno = result.orderno;
					new GetOrderDetailAsy().execute();
				} else {
					toast(result.message);
				}
			} else {
				toast("网络连接错误，请检查您的网络");
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * 获取成交认证详情
	 */
	private class GetOrderDetailAsy extends AsyncTask<String, Void, TransactionInfo> {
		Dialog dialog = null;
		@Override
		protected void onPreExecute() {
			if (isgetQRcode) {
				dialog = Utils.showProcessDialog(mContext, "正在获取二维码图片，请稍等...");
			} else {
				dialog = Utils.showProcessDialog(mContext, "正在获取成交认证信息，请稍等");
			}
			super.onPreExecute();
		}

		@Override
		protected TransactionInfo doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", userInfo.userid);
			// Uses the orderno field, so it must be set before execute; both callers assign it
			// just before.
			map.put("orderno", orderno);
			TransactionInfo bean = null;
			try {
				bean = HttpApi.getBeanByPullXml("148.aspx", map, TransactionInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(TransactionInfo result) {
			dialog.dismiss();
			if (result != null) {
				// The QR code is loaded only when the detail carries one, and it goes into its own
				// view through a separate ShowPicAsy.
				if (!StringUtils.isNullOrEmpty(result.qrcode)) {
					new ShowPicAsy(iv_encoding).execute(result.qrcode);
				}
				if (!StringUtils.isNullOrEmpty(result.contract_pic)) {
					picpath = result.contract_pic;
				}
			} else {
				toast("网络连接错误，请检查您的网络");
			}
			super.onPostExecute(result);
		}
	}
	/**
	 *图片上传
	 */
	private class UploadTask extends AsyncTask<String, Void, String> {
		private Dialog mProcessDialog;
		private String filePath;
		private boolean isCancel;
		@Override
		protected String doInBackground(String... params) {
			String msg = null;
			if (!isCancel) {
				try {
					filePath = params[0];
					HashMap<String, String> pairs = new HashMap<String, String>();
					// User info is read again for each upload; city and agent id go with the file
					// as form pairs.
					pairs.put("city", mApp.getUserInfo_Xfb().city);
					pairs.put("agentid", mApp.getUserInfo_Xfb().userid);
					boolean isZip = false;
					if (!StringUtils.isNullOrEmpty(filePath)) {
						File file = new File(filePath);
						// Files over 512 KiB (524,288 bytes) are sent with isZip set to true.
						if (file.length() > 1024 * 512) {
							isZip = true;
						}
					}
					msg = HttpApi.uploadFile(pairs, filePath, isZip);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return msg;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
			// Any dismissal of the progress dialog requests cancellation of the task.
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			if (isCancel || isFinishing()) {
				return;
			}
			if (result != null && !result.equals("")) {
				imagePath = result.startsWith("http://") ? result : "";
				if (result.startsWith("http://")) {
					Utils.toast(mContext, "上传图片成功");
				} else {
					Utils.toast(mContext, "图片尺寸小于640x480像素，请重新上传");
				}
			} else {
				imagePath = "";
				Utils.toast(mContext, "上传图片失败");
			}
			// The local file is decoded for a preview whether or not the upload succeeded, with
			// the same OutOfMemoryError retry as onActivityResult.
			while (true) {
				try {
					options.inSampleSize = size;
					bitmap = BitmapFactory.decodeFile(filePath, options);
					picpath = filePath;
					error = null;
					size = 1;
				} catch (OutOfMemoryError e) {
					error = e;
					size++;
				}
				if (error == null) {
					break;
				}
			}
			// Scales the preview to iv_contract's current size and passes the flag that asks for
			// the source bitmap to be recycled.
			Bitmap extractThumbnail = ImageUtils.extractThumbnail(bitmap,
					iv_contract.getWidth(), iv_contract.getHeight(),
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			iv_contract.setImageBitmap(extractThumbnail);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}
}
