/*
 * Hosts a WebView page for following up a customer and bridges that page to native camera, album,
 * voice recording, sharing and dialing features. onCreate reads the customer and tag extras,
 * builds the page URL and loads it. The page calls back through the runJavaScript object
 * registered as "app". Native code answers by setting the page's inputArgs variable and then
 * calling an appsub function. Picked images go through UploadTask. Recorded voice goes through
 * FilePostUpload. A countdown thread posts ticks to the shared handler, which can end a recording
 * automatically.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.voicerecord.VoiceEncoder;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solrinor.app.xfb.chatManager.tools.ChatFileCacheManager;
import solrinor.app.xfb.entity.GenjintagInfo;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.ListGenjintagInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.MyWebView;
import solrinor.app.xfb.view.SharePopupWindow;

public class CloudCustomerGenjinWebActivity extends BaseActivity {
	private MyWebView wv;
	private Dialog mProcessDialog;
	String imagePath;
	Bitmap bitmap;
	private DisplayMetrics metrics;
	private SharePopupWindow popupWindow;
	String[] packageNames = { "com.sina.weibo", "com.tencent.WBlog", "com.qzone", "com.tencent.mm", "com.tencent.mm", "sms" };
	private String zhengshi_url = "http://m.channelsales.example/CustomerFollowUp/FollowUp.html?";
	private String ceshi_url = "http://m.channelsales.test.example/CustomerFollowUp/FollowUp.html?";
	private String share_content = "";
	private String share_url = "";
	private String share_logourl = "";
	private int picNum = 0;
	/**
	 * Images chosen by camera or album that are waiting for upload; UploadTask reads them through
	 * getUrls and clears them only after a successful upload.
	 */
	private ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
	public File tempFile;
	private Error error = null;
	BitmapFactory.Options options = new BitmapFactory.Options();
	float density = 1;
	/**
	 * Current inSampleSize for decoding the camera photo; it grows on OutOfMemoryError and is
	 * reset to 1 after a successful decode.
	 */
	private int size = 1;
	StringBuilder urlsBuilder;
	private MyCustomerInfo info = null;
	private String tagGenjin = "";
	private String tagGenjins = "";
	private Display display = null;
	private VoiceEncoder voiceEncoder = null;
	/**
	 * Path of the voice file being recorded. It is replaced each time a recording starts and is
	 * read again by playVoice and by the upload.
	 */
	private String cVoiceFilePath = null;
	private int viiceSize = 0;
	private int voiceTime = 0;

	private FilePostUpload filePostUpload = null;
	public static final int C_SEND_FAIL = 1;
	private Dialog dialog;
	private VoiceDecoder voiceDecoder;
	private Thread threadTouch;
	/**
	 * Countdown value for the recording thread; UpdateTimeThreadTouch resets it to 60 each time it
	 * starts.
	 */
	int iTouch = 60;
	/**
	 * Loop flag for UpdateTimeThreadTouch; setting it false lets the thread leave after its
	 * current one-second sleep.
	 */
	boolean closeThreadTouch = true;
	/**
	 * Time in milliseconds when getVoice set up the recording. It is taken before the 600 ms
	 * delayed start, so durations measured from it include that delay.
	 */
	long tdown = 0;
	long tup;
	public static final int DONGHUA = 10000;
	public static final int SHENGYIN = 10001;
	/**
	 * Read by sendvoice: 0 only dismisses the dialog later, 1 uploads the recording; the delayed
	 * start in getVoice sets it to 1.
	 */
	private int state;
	public static final int AUTOSEND = 10005;
	private String inputstr;
	private UpdateTimeThreadTouch updateTimeThreadTouch;
	/**
	 * Set once a recording has been handed to sendMessage, so a manual stop and the auto-send
	 * cannot both upload the same recording.
	 */
	private boolean issend = false;
	private String voiceNetPath = null;
	/**
	 * Coordinates appended to the voice message string as its last two fields; nothing in this
	 * class changes them from "0.0".
	 */
	public static String LOCATION_X = "0.0";
	public static String LOCATION_Y = "0.0";

	private String TAG = "dev_a";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_loanwebview, 0);
		// startThreadLoad reads fields of info without a null check, so the "info" extra must be
		// present.
		info = (MyCustomerInfo) getIntent().getSerializableExtra("info");
		tagGenjin = getIntent().getStringExtra("selPage");
		ListGenjintagInfo listGenjin = (ListGenjintagInfo) getIntent().getSerializableExtra("taglist");
		if (listGenjin != null && listGenjin.taglist != null) {
			for (GenjintagInfo temp : listGenjin.taglist) {
				// Joins every tag key with a trailing comma, e.g. keys a and b give "a,b,".
				tagGenjins += temp.st_key + ",";
			}
			// 去掉末尾的逗号
			if (!StringUtils.isNullOrEmpty(tagGenjins)) {
				// Removes that final comma, so "a,b," becomes "a,b"; an empty list leaves an empty
				// string.
				tagGenjins = tagGenjins.substring(0, tagGenjins
						.length() - 1);
			}

		}
		UtilsLog.e("dev_a", "tagGenjins = " + tagGenjins);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
			mProcessDialog = null;
		}
	}

	private void initView() {
		WindowManager wwm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wwm.getDefaultDisplay();
		wv = (MyWebView) findViewById(R.id.wv);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setScrollbarFadingEnabled(true);
		WebSettings webSettings = wv.getSettings();
		webSettings.setPluginsEnabled(true);
		// Methods of runJavaScript become callable from the page under the name app.
		wv.addJavascriptInterface(new runJavaScript(), "app");
		startThreadLoad();
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// Links on the same host as zhengshi_url stay in this WebView. Any other link goes
				// to an ACTION_VIEW intent, and a missing handler only prints the stack trace.
				if (uri.getHost() != null && uri.getHost().equals(Uri.parse(zhengshi_url).getHost())) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Returning true in every case means the WebView never loads a link on its own.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.requestFocus();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		wv.requestFocus();
		wv.setWebChromeClient(WebChromeClient);
	}

	/**
	 * 拼接客户跟进页面的参数并加载URL
	 */
	private void startThreadLoad() {
		String method = "";
		method = zhengshi_url;
		// Query values are appended in a fixed order: phone, newcode, an empty ordersource,
		// mainid, followuptype, userid, followuptypes and realname.
		method += "phone=" + info.mobile + "&newcode=" + info.newcode + "&ordersource=&mainid=" + info.mainid + "&followuptype=" + tagGenjin + "&userid=" + mApp.getUserInfo_Xfb().userid + "&followuptypes=" + tagGenjins + "&realname=" + mApp.getUserInfo_Xfb().realname + "";
		wv.loadUrl(method);
		UtilsLog.e("dev_a", "startThreadLoad");
	}

	WebChromeClient WebChromeClient = new WebChromeClient() {
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			window.destroyDrawingCache();
			window.destroy();
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Check if the key event was the Back button and if there's history
		if ((wv.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			// For a file: page the history moves back two entries instead of one.
			if (wv.getUrl().startsWith("file:")) {
				wv.goBackOrForward(-2);
				UtilsLog.e("msg", "goBackOrForward");
			} else {
				wv.goBack();
				UtilsLog.e("msg", "goBack");
			}
			result = true;
		} else { // If it wasn't the Back key or there's no web page history, bubble
			// up to the default
			// system behavior (probably exit the activity)
			UtilsLog.e("msg", "onKeyDown  else");
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_wxhy:// 微信好友
			// The index into packageNames plus a suffix selects the share target inside
			// IntentUtils.shareUtil; indexes 3 and 4 hold the same package and differ only by the
			// suffix.
			IntentUtils.shareUtil(mContext, packageNames[3] + ";3", "新房帮", share_content, share_logourl, share_url);
			popupWindow.dismiss();
			break;
		case R.id.iv_pyquan:// 微信朋友圈
			IntentUtils.shareUtil(mContext, packageNames[4] + ";4", share_content, share_content, share_logourl, share_url);
			popupWindow.dismiss();
			break;
		case R.id.iv_share_sms:
			// The SMS case puts the content and the URL together into the message body.
			IntentUtils.shareUtil(mContext, packageNames[5], "", share_content + share_url, "", "");
			popupWindow.dismiss();
			break;
		case R.id.iv_copylink:// 复制链接
			// Uses the older android.text ClipboardManager, which sets plain text through setText.
			ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(share_url);
			Utils.toast(mContext, "已复制链接");
			popupWindow.dismiss();
			break;
		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Bridge object registered as app. The WebView calls its methods on its own thread, so methods
	 * that touch views or the WebView post that work with runOnUiThread.
	 */
	final class runJavaScript {
		@JavascriptInterface
		public void showBack() {
			finish();
			UtilsLog.e("msg", "showBack");
		}

		/**
		 * 获取登录用户信息 JSON数组
		 */
		@JavascriptInterface
		public void getUserInfo() {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("realname", mApp.getUserInfo_Xfb().realname);
				jsonObject.put("username", mApp.getUserInfo_Xfb().username);
				jsonObject.put("userid", mApp.getUserInfo_Xfb().userid);
				jsonObject.put("userphone", mApp.getUserInfo_Xfb().telephone);
				jsonObject.put("city", mApp.getUserInfo_Xfb().city);
				if (mApp.isQudaoDianShang()) {
					// ConsultantBelong is "2" when mApp.isQudaoDianShang() is true and "1"
					// otherwise.
					jsonObject.put("ConsultantBelong", "2");
				} else {
					jsonObject.put("ConsultantBelong", "1");
				}
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UtilsLog.e("msg", jsonArray.toString().substring(1, jsonArray.toString().length() - 1) + "");
			// The array text is "[{...}]". Dropping the first and last characters leaves only the
			// object text, which is stored in inputstr.
			inputstr = jsonArray.toString().substring(1, jsonArray.toString().length() - 1);
			final String js = inputstr;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The page reads inputArgs first, so it must be set before userinfoGeted is
					// called.
					wv.loadUrl("javascript:inputArgs='" + js + "'");
					wv.loadUrl("javascript:appsub.userinfoGeted()");
				}
			});
		}

		/**
		 * 拍照上传图片
		 */
		@JavascriptInterface
		public void invokeCamera() {
			UtilsLog.e("msg", "invokeCamera");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					choosePicDialog();
				}
			});
		}

		@JavascriptInterface
		public void playVoice() {
			UtilsLog.e("msg", "playVoice");
			// Plays only the last recorded file. Any decoder that is already playing is stopped
			// and replaced first.
			if (Utils.checkSDCardPresent() && !StringUtils.isNullOrEmpty(cVoiceFilePath)) {
				UtilsLog.e("msg", "playVoice  " + cVoiceFilePath);
				if (voiceDecoder != null) {
					voiceDecoder.stopPlay();
				}
				voiceDecoder = null;
				voiceDecoder = new VoiceDecoder(cVoiceFilePath);
				voiceDecoder.startPlay();
			} else {
				Utils.toast(mContext, "手机无SD卡,该功能无法使用");
			}

		}

		/**
		 * 录音上传返回语音文件VoiceFileId
		 */
		@JavascriptInterface
		public void getVoice() {
			UtilsLog.e("msg", "getVoice");
			runOnUiThread(new Runnable() {
			@Override
			public void run() {
			// Closes any earlier recording dialog and stops playback before a new dialog is built.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (voiceDecoder != null) {
				voiceDecoder.stopPlay();
			}
			dialog = new Dialog(mContext, R.style.xfb_MyDialog);
			View dialogView = LayoutInflater.from(mContext).inflate(R.layout.xfb_cloud_genjin_voice_dialog, null);
			Button btn_video_submit = (Button) dialogView.findViewById(R.id.btn_video_submit);
			btn_video_submit.setText("结束录音");
			btn_video_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Thread.sleep(10);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// Stops the countdown loop before the encoder is stopped.
					closeThreadTouch = false;
					threadTouch = null;
					if (voiceEncoder != null) {
						try {
							voiceEncoder.stopRecord();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					tup = System.currentTimeMillis();
					// Recordings shorter than 600 ms by this clock are rejected with a toast and
					// are not uploaded.
					if ((tup - tdown) < 600) {
						Utils.toast(mContext, "录入时间过短");
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} else {
						// Skipped if the auto-send path has already uploaded this recording.
						if (!issend) {
							// Whole seconds with truncation; for example 12,700 ms gives 12.
							// Anything over 60 seconds is not sent from here.
							voiceTime = (int) ((tup - tdown) / 1000);
							if (voiceTime <= 60) {
								issend = true;
								File f = new File(cVoiceFilePath);
								// File size in whole kilobytes; for example 46,000 bytes gives 44.
								viiceSize = (int) (f.length() / 1024);
								StringBuffer sbuffer = new StringBuffer();
								sbuffer.append(viiceSize);
								sbuffer.append(";");
								sbuffer.append(voiceTime);
								sbuffer.append(";");
								String lan = LOCATION_X;
								String lng = LOCATION_Y;
								sbuffer.append(lan);
								sbuffer.append(";");
								sbuffer.append(lng);
								// The message has the form size;seconds;x;y, for example
								// 44;12;0.0;0.0.
								sendMessage(sbuffer.toString(), cVoiceFilePath);
							}
						}
					}
				}
			});
			dialog.setContentView(dialogView);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			if (!Utils.checkSDCardPresent()) {
				Utils.toast(mContext, "手机无SD卡,该功能无法使用");
			}
			// The start time is taken now, but recording itself begins only after the 600 ms delay
			// below.
			tdown = System.currentTimeMillis();
			// 设置为 倒计时
			Handler mhandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// Runs 600 ms later on the UI thread. It resets the send flags, starts the
					// countdown thread, creates a new voice file, shows the dialog and starts
					// recording.
					closeThreadTouch = true;
					issend = false;
					state = 1;
					updateTimeThreadTouch = new UpdateTimeThreadTouch();
					threadTouch = new Thread(updateTimeThreadTouch);
					threadTouch.start();

					String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
					cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;
					voiceEncoder = new VoiceEncoder(cVoiceFilePath);
					try {
						UtilsLog.e(TAG, "准备录制cVoiceFilePath=" + cVoiceFilePath);
						dialog.show();
						voiceEncoder.startRecord();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			});
			// The 600 ms delay before recording pairs with the 600 ms minimum length check in the
			// stop button.
			mhandler.sendEmptyMessageDelayed(0, 600);
			}
			});
		}

		@JavascriptInterface
		public void invokeShare(String outputArgs) {
			UtilsLog.e("msg", "invokeShare");
			UtilsLog.e("msg", "invokeShare=======" + outputArgs);
			String url = "", title = "";
			if (!StringUtils.isNullOrEmpty(outputArgs)) {
				// Expects "url;;title". With one part only the URL is used; with three or more
				// parts both values stay empty.
				String[] outputstrs = outputArgs.split(";;");
				if (outputstrs.length == 2) {
					url = outputstrs[0];
					title = outputstrs[1];
				} else if (outputstrs.length == 1) {
					url = outputstrs[0];
				}
			}
			share_url = url;
			share_content = title;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The popup passes its button clicks to this activity's onClick, which reads
					// share_url and share_content.
					popupWindow = new SharePopupWindow(CloudCustomerGenjinWebActivity.this, CloudCustomerGenjinWebActivity.this);
					popupWindow.showAtLocation(findViewById(R.id.frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					popupWindow.setCopyLinkVisibility(View.VISIBLE);
					popupWindow.update();
				}
			});
		}

		/**
		 * 页面已经准备好了
		 */
		@JavascriptInterface
		public void ready() {
			UtilsLog.e("msg", "ready()");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// Sets the page flags first and then calls appsub.ready() in the same script.
					wv.loadUrl("javascript:IsOnAPP='adfasfa';IsAndroid='adfasfa';appsub.ready();");
				}
			});
		}

		@JavascriptInterface
		public void dailPhone(String phone) {
			UtilsLog.e("msg", phone);
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			startActivity(intent);
		}
	}

	private void choosePicDialog() {
		String[] items = { "拍照", "相册" };
		new AlertDialog.Builder(mContext).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 拍照
					// The camera writes to tempFile, and onActivityResult reads that file back
					// under request code 101.
					tempFile = AlbumAndComera.getTempPath();
					if (tempFile == null) {
						Utils.toast(mContext, "sd卡不可用");
					} else {
						startActivityForResult(IntentUtils.createShotIntent(tempFile), 101);
					}
					break;
				case 1:// 相册
					// The album screen gets the current selection and count. Its result is
					// recognised in onActivityResult by result code 2, not by request code.
					Intent intent = new Intent(mContext, AblumsListActivity.class);
					intent.putExtra("picnum", picNum);
					intent.putExtra("picturelist", infos);
					intent.putExtra("isreselect", 1);
					intent.putExtra("speech", 1);
					startActivityForResult(intent, 1);
					break;
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UtilsLog.e("msg", resultCode + "");
		// A result code of 0 is a cancelled capture and is ignored.
		if (requestCode == 101 && resultCode != 0) {
			// onActivityResult already runs on the UI thread, so this Runnable runs at once, and
			// imagePath is set before the ImageInfo below reads it.
			runOnUiThread(new Runnable() {
				private String photourl;

				@Override
				public void run() {
					bitmap = null;
					if (tempFile == null) {
						// If tempFile was lost, for example when the activity was recreated, the
						// path is read back from shared preferences.
						photourl = new ShareUtils(mContext).getStringForShare("tempfilepath", "tempFiepath");
						tempFile = new File(photourl);
						UtilsLog.e("msg", tempFile.getAbsolutePath());
					}
					if (tempFile.length() > 0) {
						if (tempFile.length() > 1024 * 1024) {
							// Files over 1 MB are sampled down by whole megabytes, rounded up; a
							// 2.5 MB file gives inSampleSize 3.
							size = (int) Math.ceil(1.0F * tempFile.length() / (1024 * 1024));
						}
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// Retries the decode with a sample size one larger after each
						// OutOfMemoryError, and stops only after a decode that succeeds.
						while (true) {
							try {
								options.inSampleSize = size;
								try {
									AlbumAndComera.rotate90(tempFile.getAbsolutePath());
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
								// The bitmap from fitSizeImg is replaced by this decode, so only
								// the decode with options is kept.
								bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
								error = null;
								size = 1;
							} catch (OutOfMemoryError e) {
								error = e;
								size++;
							}
							if (error == null) {
								try {
									// Writes the decoded bitmap back over the same file as JPEG at
									// quality 80.
									bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(tempFile));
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
			// On a camera result this entry is added even if the photo was empty and imagePath was
			// never set.
			ImageInfo info = new ImageInfo();
			info.imagePath = imagePath;
			infos.add(info);
		} else if (resultCode == 2) {

			// The album result replaces the whole list rather than adding to it.
			infos = (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
		}
		if (infos != null && infos.size() > 0) {
			new UploadTask().execute();
		}

	}

	/**
	 * Uploads every path in infos with the user's city and id. The page then receives the returned
	 * URLs as inputArgs before appsub.cameraInvoked() is called.
	 */
	private class UploadTask extends AsyncTask<String, Void, ArrayList<String>> {
		private boolean isCancel;

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> list = null;
			if (!isCancel) {
				try {
					HashMap<String, String> pairs = new HashMap<String, String>();
					pairs.put("city", mApp.getUserInfo_Xfb().city);
					pairs.put("agentid", mApp.getUserInfo_Xfb().userid);
					// Any exception leaves list null, which onPostExecute reports as a failed
					// upload.
					list = HttpApi.uploadFiles(pairs, getUrls(), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!CloudCustomerGenjinWebActivity.this.isFinishing()) {
				mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
				// Dismissing the progress dialog cancels the task.
				mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						cancel(true);
					}
				});
			}

		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			boolean isAllsuccess = true;
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			// After a cancel, or while the activity is finishing, nothing is reported and infos is
			// left as it is.
			if (isCancel || CloudCustomerGenjinWebActivity.this.isFinishing()) {
				return;
			}
			if (result == null || result.equals("") || result.size() == 0) {
				mProcessDialog.dismiss();
				Utils.toast(mContext, "上传图片失败");
			} else {
				// Builds a JavaScript-style array; for example results u1 and u2 give ['u1','u2'].
				urlsBuilder = new StringBuilder();
				for (int i = 0; i < result.size(); i++) {
					if (!result.get(i).startsWith("http://")) {
						isAllsuccess = false;
					}
					if (i == 0) {
						urlsBuilder.append("[");
					}
					if (i == result.size() - 1) {
						urlsBuilder.append("'" + result.get(i) + "']");
					} else {
						urlsBuilder.append("'" + result.get(i) + "',");
					}
				}
				if (!isAllsuccess) {
					toast("图片上传失败");
					return;
				} else {
					inputstr = urlsBuilder.toString();
					// The array text is wrapped in double quotes, so the page receives it as a
					// string.
					wv.loadUrl("javascript:inputArgs=" + "\"" + inputstr + "\"");
					wv.loadUrl("javascript:appsub.cameraInvoked()");
					UtilsLog.e("msg", inputstr + "===" + result.size());
				}
			}
			infos.clear();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Marks the task so doInBackground skips the upload and onPostExecute reports nothing.
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * Returns the image paths in the same order as infos, and an empty list when infos is null.
	 */
	private ArrayList<String> getUrls() {
		ArrayList<String> urlsList = new ArrayList<String>();
		if (infos != null) {
			for (ImageInfo info : infos) {
				urlsList.add(info.imagePath);
			}
			return urlsList;
		} else {
			return urlsList;
		}
	}

	/**
	 * 录音倒计时，每秒向handler发送剩余秒数
	 */
	private class UpdateTimeThreadTouch implements Runnable {

		@Override
		public void run() {
			// Counts down from 60. The decrement comes before the first message, so the first tick
			// sent is 59.
			iTouch = 60;
			UtilsLog.e(TAG, " UpdateTimeThreadTouch  ");
			while (closeThreadTouch) {
				iTouch--;
				Message newMessage = new Message();
				newMessage.what = DONGHUA;
				// Ticks 5 to 1 are sent as DONGHUA, tick 0 as AUTOSEND and all other ticks as
				// SHENGYIN.
				if (iTouch == 5) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 4) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 3) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 2) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 1) {
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
				} else if (iTouch == 0) {
					newMessage.obj = String.valueOf(iTouch);
					newMessage.what = AUTOSEND;
					handler.sendMessage(newMessage);
					UtilsLog.e(TAG, " UpdateTimeThreadTouch  newMessage.what = AUTOSEND");
				} else {
					newMessage.what = SHENGYIN;
					newMessage.obj = String.valueOf(iTouch);
					handler.sendMessage(newMessage);
					UtilsLog.e(TAG, " UpdateTimeThreadTouch  newMessage.what = SHENGYIN");
				}

				try {
					// With one message per second, AUTOSEND arrives about 60 seconds after the
					// countdown starts.
					Thread.sleep(1000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called by AUTOSEND when the countdown ends. It does nothing once issend is set, for example
	 * after the user has already stopped and sent.
	 */
	private void sendvoice() {
		if (!issend) {

			// Stops the countdown loop so no more ticks follow this one.
			closeThreadTouch = false;
			threadTouch = null;
			if (voiceEncoder != null) {
				try {
					UtilsLog.e(TAG, " sendvoice  = stopRecord");
					voiceEncoder.stopRecord();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// With state 0 the dialog closes after 800 ms and nothing is uploaded.
			if (state == 0) {
				UtilsLog.e(TAG, " sendvoice  = state == 0");
				Handler handler = new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						UtilsLog.e(TAG, " sendvoice  = state == 0  Handler");
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						state = 1;
						return true;
					}
				});
				handler.sendEmptyMessageDelayed(0, 800);
			} else {
				if (state == 1) {
					UtilsLog.e(TAG, " sendvoice  = state == 1  cVoiceFilePath=" + cVoiceFilePath);
					issend = true;
					UtilsLog.e("dev_b", issend + "state=1");
					// An auto-sent recording is always reported as 60 seconds long, not measured.
					voiceTime = 60;
					File f = new File(cVoiceFilePath);
					viiceSize = (int) (f.length() / 1024);
					StringBuffer sbuffer = new StringBuffer();
					sbuffer.append(viiceSize);
					sbuffer.append(";");
					sbuffer.append(voiceTime);
					sbuffer.append(";");
					String lan = LOCATION_X;
					String lng = LOCATION_Y;
					sbuffer.append(lan);
					sbuffer.append(";");
					sbuffer.append(lng);
					sendMessage(sbuffer.toString(), cVoiceFilePath);
				}
				state = 1;
			}
		}
	}

	/**
	 * msg is only written to the log here. The upload sends the endpoint and the file path, and on
	 * success only the first callback argument and voiceTime reach the page.
	 */
	private void sendMessage(String msg, String cVoiceFilePath) {
		UtilsLog.e(TAG, "sendMessage  msg = " + msg);

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// No progress dialog is shown while the activity is finishing. It cannot be cancelled, so
		// it closes only from the upload callback.
		if (!isFinishing()) {
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传语音...");
			mProcessDialog.setCancelable(false);
		}
		filePostUpload = new FilePostUpload(new FileBackDataI() {

			@Override
			public void onPostBack(String arg0, boolean arg1, Object arg2) {
				if (mProcessDialog != null && mProcessDialog.isShowing()) {
					mProcessDialog.dismiss();
					mProcessDialog = null;
				}
				if (arg1) {
					UtilsLog.e(TAG, "录音成成   Path=" + arg0);
					UtilsLog.e(TAG, "录音成成   voiceTime=" + voiceTime);
					// Passes the first callback argument and voiceTime as "value|seconds", for
					// example "abc|12", before calling appsub.voiceGet().
					wv.loadUrl("javascript:inputArgs=" + "\"" + arg0 + "|" + voiceTime + "\"");
					wv.loadUrl("javascript:appsub.voiceGet()");
				} else {
					// Failure is sent through the handler, which shows the retry toast.
					handler.sendEmptyMessage(C_SEND_FAIL);
				}
			}
		}, Apn.getHeadsNoZip(), mApp.getUserInfo_Xfb().city);
		// The first element is the upload endpoint and the second is the local voice file.
		filePostUpload.execute(new String[] { "https://upload.example/xfappjk/267.aspx", cVoiceFilePath });
	}

	/**
	 * 消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is created with the activity on the main thread, so messages posted by
			// the countdown thread and the upload callback are handled on the UI thread.
			switch (msg.what) {
			case C_SEND_FAIL:
				UtilsLog.e(TAG, "handler  C_SEND_FAIL ");
				Utils.toast(mContext, "语音发送失败，请稍后重试！");
				break;
			case DONGHUA:
				String itouch = (String) msg.obj;
				UtilsLog.e(TAG, "handler  DONGHUA itouch= " + itouch);
				// Ticks 5 to 1 show the remaining seconds as a toast.
				if ("5".equals(itouch)) {// 提示他剩余时间
					Utils.toast(mContext, "剩余说话时间" + itouch + "s");
				} else if ("0".equals(itouch)) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} else {
					Utils.toast(mContext, "剩余说话时间" + itouch + "s");
				}

				break;
			case SHENGYIN:
				String itouchVoice = (String) msg.obj;
				UtilsLog.e(TAG, "handler  SHENGYIN itouchVoice= " + itouchVoice);
				break;
			// When the countdown reaches zero, sendvoice stops the recording and uploads it.
			case AUTOSEND:
				UtilsLog.e(TAG, "handler  AUTOSEND ");
				sendvoice();
				break;

			}
		}
	};
}
