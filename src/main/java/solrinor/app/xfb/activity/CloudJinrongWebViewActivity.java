/*
 * Opens a lending web page in an embedded WebView and links it to the app. onCreate sets up the
 * view and registers a JavaScript object named "app". It builds the start URL from the intent's
 * flag and customer info plus the logged-in consultant's details, and shows a loading dialog. The
 * page calls back through that object: ready() hides the dialog and marks the page as running in
 * the app, and getUserInfo() writes consultant data into a page variable and then fires the page's
 * callback. The other calls dial a number or close the screen.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.MyWebView;

public class CloudJinrongWebViewActivity extends BaseActivity {
	// 测试包报单地址
	private String ceshi_baodanUri = "http://wap.test.lending.example//Declaration/Index.html";
	// 线上包报单地址
	private String baodanUri = "http://wap.lending.example//Declaration/Index.html";
	// 测试包进度查询地址
	private String ceshi_jinduUri = "http://wap.test.lending.example//QuerySchedule/Index.html";
	// 线上包进度查询地址
	private String jinduUri = "http://wap.lending.example//QuerySchedule/Index.html";
	/**
	 * Created right after the first load starts; ready() is the only place that dismisses it.
	 */
	private Dialog dialog;
	private String inputstr;
	private MyWebView wv;
	/**
	 * Selects the start page: 0 picks the declaration page, and any other value, including the -1
	 * default, picks the progress page.
	 */
	private int flag = -1;
	private String url = null;
	private MyCustomerInfo info = null;
	private String baodan_str = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_loanwebview, 0);
		wv = (MyWebView) findViewById(R.id.wv);
		wv.setScrollBarStyle(MyWebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setDrawingCacheEnabled(true);
		wv.setScrollbarFadingEnabled(true);
		// Makes the annotated methods of runJavaScript callable from page scripts as app.xxx(),
		// for example app.ready().
		wv.addJavascriptInterface(new runJavaScript(), "app");
		startThreadLoad();
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the clicked link in this same WebView; returning true keeps the system
				// from handing it to an external browser.
				view.loadUrl(url);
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

	private void startThreadLoad() {
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", -1);
		info = (MyCustomerInfo) intent.getSerializableExtra("info");
		// Shared by both URLs: ConsultantBelong is "2" when mApp.isQudaoDianShang() is true and
		// "1" otherwise.
		baodan_str = "&ConsultantBelong="
		+(mApp.isQudaoDianShang()?"2":"1")
		+
		"&ConsultantPhone="
		+ mApp.getUserInfo_Xfb().telephone;
		// Both branches read info.city, so the intent must carry an "info" extra. An empty or null
		// mallid is sent as mallid=0.
		if (flag == 0) {
			url = baodanUri+"?pageType=2&city="
					+ info.city
					+ "&loupanID="
					+ info.newcode
					+ "&loupanName="
					+ info.require_projname
					+ "&jkrName="
					+ info.realname
					+ "&jkrPhone="
					+ info.mobile
					+ "&ConsultantId="
					+ mApp.getUserInfo_Xfb().userid
					+ "&ConsultantName="
					+ mApp.getUserInfo_Xfb().username
					+ "&mallid="
					+ (StringUtils.isNullOrEmpty(info.mallid)?"0":info.mallid) + "&RealName=" + mApp.getUserInfo_Xfb().realname+baodan_str;
		} else {
			url = jinduUri+"?ConsultantId="
					+ mApp.getUserInfo_Xfb().userid
					+ "&ConsultantName="
					+ mApp.getUserInfo_Xfb().username
					+ "&city="
					+ info.city
					+ "&RealName=" + mApp.getUserInfo_Xfb().realname+baodan_str;
		}
		wv.loadUrl(url);
		dialog = Utils.showProcessDialog(mContext, "正在加载...");
	}

	/**
	 * Compares only the host, ignoring case, with the hosts of the four declaration and progress
	 * URLs; scheme and path are not checked. A null URL, or one whose host can't be parsed, gives
	 * false.
	 */
	private boolean isLendingPage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		String host = Uri.parse(pageUrl).getHost();
		if (host == null) {
			return false;
		}
		for (String base : new String[] { baodanUri, jinduUri, ceshi_baodanUri, ceshi_jinduUri }) {
			if (host.equalsIgnoreCase(Uri.parse(base).getHost())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and closes the screen only when there is none.
		// Either case consumes the key; other keys go to the superclass.
		if (wv.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			wv.goBack(); // 返回前一个页面
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	final class runJavaScript {
		// 拨打电话
		@JavascriptInterface
		public void dailPhone(String phone) {
			// ACTION_DIAL only opens the dialer with the number filled in, and the user places the
			// call.
			UtilsLog.e("msg", phone);
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phone));
			startActivity(intent);
		}

		// 关闭页面
		@JavascriptInterface
		public void showBack() {
			// Bridge methods run on a WebView background thread, so finish() and all view calls
			// are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UtilsLog.e("msg", "finish+" + wv.getUrl());
					finish();
				}
			});
		}

		// 传递置业顾问信息
		@JavascriptInterface
		public void getUserInfo() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Consultant data is sent only while the current page is on one of the lending
					// hosts.
					if (!isLendingPage(wv.getUrl())) {
						return;
					}
					JSONArray jsonArray = new JSONArray();
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("realname", mApp.getUserInfo_Xfb().realname);
						jsonObject.put("username", mApp.getUserInfo_Xfb().username);
						jsonObject.put("userid", mApp.getUserInfo_Xfb().userid);
						jsonObject.put("userphone", mApp.getUserInfo_Xfb().telephone);
						jsonObject.put("city", mApp.getUserInfo_Xfb().city);
						if(mApp.isQudaoDianShang()){
							jsonObject.put("ConsultantBelong","2");
						}else{
							jsonObject.put("ConsultantBelong","1");
						}
						jsonArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Strips the outer array brackets, so [{"realname":"A"}] becomes
					// {"realname":"A"}.
					UtilsLog.e(
							"msg",
							jsonArray.toString().substring(
									1,
									jsonArray.toString().length()
											- 1).toString());
					// Backslashes are doubled before quotes are escaped, so the backslashes added
					// for quotes are not doubled again; it's becomes it\'s inside the
					// single-quoted script string.
					inputstr = jsonArray.toString().substring(1,
							jsonArray.toString().length() - 1);
					// 转义后放入单引号字符串，传递数据
					wv.loadUrl("javascript:inputArgs='" + inputstr.replace("\\", "\\\\").replace("'", "\\'") + "'");
					// Runs after inputArgs is assigned, so the page's callback can already read
					// it.
					wv.loadUrl("javascript:appsub.userinfoGeted()");// 回调通知
				}
			});
		}

		@JavascriptInterface
		public void ready() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UtilsLog.e("msg", "ready()");
					if (dialog != null) {
						dialog.dismiss();
					}
					// Sets two page globals the page can test to detect it is inside the app, then
					// calls its ready handler.
					wv.loadUrl("javascript:IsOnAPP='adfasfa';IsAndroid='adfasfa';appsub.ready();");// 标记在App内并通知页面
				}
			});
		}
	}
}
