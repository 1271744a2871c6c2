/*
 * Hosts a web page in a custom WebView and gives it a JavaScript bridge named "app", through which
 * the page asks for user details, the phone dialer, a share sheet and photos. Page calls come in
 * on the bridge thread and are posted to the UI thread. Results go back by loading javascript:
 * URLs that first set the global inputArgs and then call an appsub callback. Photos come from the
 * camera or an album screen, gather in infos, and UploadTask uploads them; the returned URLs reach
 * the page through appsub.cameraInvoked. Share text set by invokeShare is read later by onClick.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

import solrinor.app.xfb.entity.ImageInfo;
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

public class LoanWebViewActivity extends BaseActivity {
	private MyWebView wv;
	private Dialog dialog;
	private String inputstr;
	/**
	 * Indexes 3 and 4 hold the same package; onClick adds ";3" or ";4" to choose the share target,
	 * and index 5 selects SMS.
	 */
	String[] packageNames = { "com.sina.weibo", "com.tencent.WBlog",
			"com.qzone", "com.tencent.mm", "com.tencent.mm", "sms" };
	private SharePopupWindow popupWindow;
	/**
	 * Its host decides which links shouldOverrideUrlLoading keeps inside this WebView.
	 */
	private String url = "http://loan.example/ChannelPage/index.html";
	/**
	 * Stay empty until invokeShare fills them from the page.
	 */
	private String share_content = "", share_url = "", share_logourl = "";
	/**
	 * Passed unchanged to the album screen as "picnum".
	 */
	private int picNum = 0;
	/**
	 * Queue of local image paths to upload; an album result replaces the whole list, and a camera
	 * shot appends one entry.
	 */
	private ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
	StringBuilder urlsBuilder;
	public File tempFile;
	private DisplayMetrics metrics;
	/**
	 * Set by the decode loop in onActivityResult to decide between retrying and stopping.
	 */
	private Error error = null;
	BitmapFactory.Options options = new BitmapFactory.Options();
	Bitmap bitmap;
	String imagePath;

	float density = 1f;
	/**
	 * Sample size for decoding the camera photo; reset to 1 after each successful decode.
	 */
	private int size = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_loanwebview, 0);
		wv = (MyWebView) findViewById(R.id.wv);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setDrawingCacheEnabled(true);
		wv.setScrollbarFadingEnabled(true);
		// Registered before startThreadLoad calls loadUrl, because an interface added later only
		// shows up in the page after a reload.
		wv.addJavascriptInterface(new runJavaScript(), "app");
		startThreadLoad();

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 别的网站交给浏览器打开,不在带桥 "app" 的本页里打开
				Uri uri = Uri.parse(url);
				// Links with no host, or with the same host as url, load here; any other host goes
				// to an external ACTION_VIEW handler, and if none exists the exception is only
				// logged. Returning true stops the WebView from navigating on its own.
				if (uri.getHost() == null || uri.getHost().equalsIgnoreCase(Uri.parse(LoanWebViewActivity.this.url).getHost())) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				UtilsLog.e("url", url);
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
	}

	/**
	 * The loading dialog shown here is dismissed only when the page calls the bridge method
	 * ready().
	 */
	private void startThreadLoad() {
		url = "http://loan.example/ChannelPage/index.html";
		wv.loadUrl(url);
		dialog = Utils.showProcessDialog(mContext, "正在加载...");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, a file: page steps back two entries and any other page steps back one;
		// with no history, Back closes the activity; other keys go to the superclass.
		if (wv.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			if (wv.getUrl().startsWith("file:")) {
				wv.goBackOrForward(-2);
				UtilsLog.e("msg", "goBackOrForward");
			} else {
				wv.goBack();
				UtilsLog.e("msg", "goBack");
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			UtilsLog.e("msg", "finish");
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;
		case R.id.iv_wxhy:
			IntentUtils.shareUtil(mContext, packageNames[3] + ";3", "新房帮",
					share_content, share_logourl, share_url);
			popupWindow.dismiss();
			break;
		case R.id.iv_pyquan:
			IntentUtils.shareUtil(mContext, packageNames[4] + ";4",
					share_content, share_content, share_logourl, share_url);
			popupWindow.dismiss();
			break;
		// SMS puts content and link together in the message body.
		case R.id.iv_share_sms:
			IntentUtils.shareUtil(mContext, packageNames[5], "", share_content
					+ share_url, "", "");
			popupWindow.dismiss();
			break;
		case R.id.iv_copylink:
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(share_url);
			Utils.toast(mContext, "已复制链接");
			popupWindow.dismiss();
			break;

		}
	}

	/** 选择拍照或者相册照片 */
	private void choosePicDialog() {
		String[] ways = { "拍照", "相册" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("请选择").setItems(ways, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
				switch (index) {
				case 0:
					// A null temp file means no external storage, so no camera intent is sent.
					tempFile = AlbumAndComera.getTempPath();
					if (tempFile == null) {
						Utils.toast(mContext, "sd卡不可用");
						return;
					}

					// Request code 101 is what onActivityResult checks for a camera shot.
					startActivityForResult(IntentUtils.createShotIntent(tempFile), 101);
					break;

				case 1:
					// 自定义选择相册
					Intent intent = new Intent(mContext,
							AblumsListActivity.class);
					intent.putExtra("picnum", picNum);
					intent.putExtra("picturelist", infos);
					intent.putExtra("isreselect", 1);
					intent.putExtra("speech", 1);
					// The album screen answers with result code 2 and a list under "imageinfo".
					startActivityForResult(intent, 1);
					break;
				default:
					break;
				}

			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UtilsLog.e("code...", resultCode + "");
		// Any result other than 0 (RESULT_CANCELED) counts as a shot, including RESULT_OK, which
		// is -1.
		if (requestCode == 101 && resultCode != 0) {
			runOnUiThread(new Runnable() {
				private String photourl;

				@Override
				public void run() {
					bitmap = null;
					// When tempFile is null, the path is read back from the share store under
					// "tempfilepath".
					if (tempFile == null) {
						photourl = new ShareUtils(mContext).getStringForShare(
								"tempfilepath", "tempFiepath");
						tempFile = new File(photourl);
						UtilsLog.e("msg", tempFile.getAbsolutePath());
					}
					if (tempFile.length() > 0) {
						// Sample size is the file size in MiB, rounded up; a 2.5 MiB file gives 3.
						// Files up to 1 MiB keep the current size.
						if (tempFile.length() > 1024 * 1024)
							size = (int) Math
									.ceil((float) tempFile.length()
											/ (float) (1024 * 1024));
						// 解码内存不足时加大采样率重试
						while (true) {
							// An OutOfMemoryError raises size by one and retries; the loop ends
							// only after a decode finishes without one.
							try {
								options.inPreferredConfig = Bitmap.Config.RGB_565;
								options.inSampleSize = size;
								try {
									// Rotates the file in place before decoding; I/O failures are
									// logged and decoding goes on.
									AlbumAndComera.rotate90(tempFile
											.getAbsolutePath());
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								bitmap = ImageUtils.fitSizeImg(tempFile
										.getAbsolutePath());
								bitmap = BitmapFactory.decodeFile(
										tempFile.getAbsolutePath(), options);
								error = null;
								size = 1;
							} catch (OutOfMemoryError e) {
								error = e;
								size++;
							}
							if (error == null)
								break;
						}
						try {
							// Writes the decoded RGB_565 bitmap back over the same file as JPEG at
							// quality 80, so the smaller image is what gets uploaded.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
									new FileOutputStream(tempFile));
							imagePath = tempFile.getAbsolutePath();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			});
			ImageInfo info = new ImageInfo();
			info.imagePath = imagePath;
			infos.add(info);
		} else if (resultCode == 2) {
			infos = (ArrayList<ImageInfo>) data
					.getSerializableExtra("imageinfo");
		}
		// Upload starts only when at least one path is queued.
		if (infos != null && infos.size() > 0) {
			new UploadTask().execute();
		}
	}

	private class UploadTask extends AsyncTask<String, Void, ArrayList<String>> {
		private boolean isCancel;
		private Dialog mProcessDialog;

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> fail = null;
			if (!isCancel) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("city", mApp.getUserInfo_Xfb().city);
					map.put("agentid", mApp.getUserInfo_Xfb().userid);
					// Any exception leaves fail null, which onPostExecute reports as a failed
					// upload.
					fail = HttpApi.uploadFiles(map, getUrls(), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return fail;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
			// Dismissing the progress dialog, for example with Back, cancels the task.
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);

				}
			});
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			boolean isAllsuccess = true;
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			if (isCancel || isFinishing()) {
				return;
			} else if (result != null && !result.equals("") && result.size() != 0) {
				urlsBuilder = new StringBuilder();
				for (int i = 0; i < result.size(); i++) {
					if (!result.get(i).startsWith("http://")) {
						isAllsuccess = false;
					}
					if (i == 0){
						urlsBuilder.append("[");
					}
					if (i == result.size() - 1){
						urlsBuilder.append("'" + result.get(i) + "']");
					}else{
						urlsBuilder.append("'" + result.get(i) + "',");
					}
				}
				if (!isAllsuccess) {
					toast("图片上传失败");
					return;
				} else {
					inputstr = urlsBuilder.toString();
					// inputArgs must be set before cameraInvoked runs, because the callback reads
					// it.
					wv.loadUrl("javascript:inputArgs=\"" + inputstr + "\"");
					wv.loadUrl("javascript:appsub.cameraInvoked()");
					UtilsLog.e("msg", inputstr + "===" + result.size());
				}
			} else {
				mProcessDialog.dismiss();
				Utils.toast(mContext, "上传图片失败");
			}
			// Reached after a successful send or an empty result; both return paths above leave
			// infos as it is.
			infos.clear();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			// Checked by doInBackground and onPostExecute to skip the work.
			isCancel = true;
		}
	}

	/**
	 * Returns the queued file paths in order, or an empty list when infos is null.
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

	final class runJavaScript {

		@JavascriptInterface
		public void dailPhone(String phone) {
			UtilsLog.e("msg", phone);
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phone));
			startActivity(intent);
		}

		@JavascriptInterface
		public void showBack() {
			finish();
			UtilsLog.e("msg", "finish");
		}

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
				if (mApp.isQudaoDianShang())
					jsonObject.put("ConsultantBelong", "2");
				else
					jsonObject.put("ConsultantBelong", "1");
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			UtilsLog.e("msg",
					jsonArray.toString()
							.substring(1, jsonArray.toString().length() - 1));

			// Removes the array brackets, so [{"city":"x"}] becomes {"city":"x"}, which is then
			// wrapped in single quotes as a JavaScript string.
			inputstr = jsonArray.toString().substring(1,
					jsonArray.toString().length() - 1);
			// 页面在 JavaBridge 线程调用这些方法,WebView 和界面只能在主线程操作
			runOnUiThread(new Runnable() {
				public void run() {
					wv.loadUrl("javascript:inputArgs='" + inputstr + "'");
					wv.loadUrl("javascript:appsub.userinfoGeted()");
				}
			});
		}

		@JavascriptInterface
		public void invokeCamera() {
			UtilsLog.e("msg", "invokeCamera");
			runOnUiThread(new Runnable() {
				public void run() {
					choosePicDialog();
				}
			});
		}

		@JavascriptInterface
		public void invokeShare(String str) {
			UtilsLog.e("msg", "invokeShare");
			UtilsLog.e("msg", "invokeShare=======" + str);
			String link = "", title = "";
			if (!StringUtils.isNullOrEmpty(str)) {
				String[] strs = str.split(";;");
				if (strs.length == 2) {
					link = strs[0];
					title = strs[1];
				} else if (strs.length == 1) {
					link = strs[0];
				}
			}
			share_url = link;
			share_content = title;
			runOnUiThread(new Runnable() {
				public void run() {
					popupWindow = new SharePopupWindow(LoanWebViewActivity.this,
							LoanWebViewActivity.this);
					popupWindow.showAtLocation(LoanWebViewActivity.this
							.findViewById(R.id.frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					popupWindow.setCopyLinkVisibility(View.VISIBLE);
					popupWindow.update();
				}
			});
		}

		@JavascriptInterface
		public void ready() {
			UtilsLog.e("msg", "ready()");
			runOnUiThread(new Runnable() {
				public void run() {
					if (dialog != null) {
						dialog.dismiss();
					}
					wv.loadUrl("javascript:IsOnAPP='adfasfa';IsAndroid='adfasfa';appsub.ready();");
				}
			});
		}
	}
}
