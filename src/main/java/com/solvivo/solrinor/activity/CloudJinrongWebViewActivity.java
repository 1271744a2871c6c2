/*
 * Shows a loan declaration page or a loan-progress page inside a WebView, and lets that page call
 * back into the app through a JavaScript bridge named "app". onCreate sets up the view and
 * registers the bridge. startThreadLoad then builds the page URL from intent extras and the
 * logged-in user, loads it and shows a loading dialog. The page's ready() call closes that dialog
 * and calls back into the page. The WebViewClient stores each started page URL in pageUrl, and the
 * dialer and user-info bridge methods act only when isLoanPage matches that URL's host against the
 * built url.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvivo.app.entity.MyCustomerInfo;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.view.MyWebView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudJinrongWebViewActivity extends BaseActivity {	
	private MyWebView wv;
	private Dialog dialog;
	private String ceshi_baodanUri = "http://loan.test.example//Declaration/Index.html";
	private String baodanUri = "http://loan.example//Declaration/Index.html";
	private String ceshi_jinduUri = "http://loan.test.example//QuerySchedule/Index.html";
	private String jinduUri = "http://loan.example//QuerySchedule/Index.html";
	/**
	 * 0 selects the declaration page; any other value, including the default -1, selects the
	 * progress page.
	 */
	private int flag = -1;
	private String url = null;
	private MyCustomerInfo info = null;
	private String baodan_str = null;
	/**
	 * Written on the UI thread by onPageStarted and read by bridge methods on another thread, so
	 * it is volatile for visibility.
	 */
	private volatile String pageUrl = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.loanwebview, 0);
		wv = (MyWebView)findViewById(R.id.wv);

		wv.setScrollBarStyle(wv.SCROLLBARS_INSIDE_OVERLAY);
		wv.setDrawingCacheEnabled(true);
		wv.setScrollbarFadingEnabled(true);
		// Registered before the first load in startThreadLoad, so the loaded page can already call
		// app.ready().
		wv.addJavascriptInterface(new runJavaScript(), "app");
		startThreadLoad();
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this same WebView; returning true stops the default handling
				// after the manual load.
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
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

		});
		wv.requestFocus();
	}	
	
	private void startThreadLoad(){
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", -1);
		// info is dereferenced in both branches below, so the launching intent must supply it.
		info = (MyCustomerInfo) intent.getSerializableExtra("info");
		boolean isShareTest = new ShareUtils(MyApplication.getSelf()).getBooleanForShare("testUrl", "isShareTest");
		// ConsultantBelong is "2" when isQudaoDianShang() is true, else "1"; this suffix is
		// appended to both page types.
		baodan_str = "&ConsultantBelong="+(mApp.isQudaoDianShang()?"2":"1")+"&ConsultantPhone="+mApp.getUserInfo().telephone;
		// The shared test flag only swaps the host; the query strings match the production
		// branches.
		if (isShareTest) {
			if(flag == 0){
				// An empty or null mallid is sent as "0".
				url = ceshi_baodanUri+"?pageType=2&city="+info.city+"&loupanID="+info.newcode+"&loupanName="+info.require_projname+"&jkrName="+info.realname+"&jkrPhone="+info.mobile
				+"&ConsultantId="+mApp.getUserInfo().userid+"&ConsultantName="+mApp.getUserInfo().username+"&mallid="+(StringUtils.isNullOrEmpty(info.mallid)?"0":info.mallid)
				+"&RealName="+mApp.getUserInfo().realname+baodan_str;
			}else{
				url = ceshi_jinduUri+"?ConsultantId="+mApp.getUserInfo().userid+"&ConsultantName="+mApp.getUserInfo().username+"&city="+info.city
						+"&RealName="+mApp.getUserInfo().realname+baodan_str;
			}
		} else {
			if(flag == 0){
				url = baodanUri+"?pageType=2&city="+info.city+"&loupanID="+info.newcode+"&loupanName="+info.require_projname+"&jkrName="+info.realname+"&jkrPhone="+info.mobile
				+"&ConsultantId="+mApp.getUserInfo().userid+"&ConsultantName="+mApp.getUserInfo().username+"&mallid="+(StringUtils.isNullOrEmpty(info.mallid)?"0":info.mallid)	
				+"&RealName="+mApp.getUserInfo().realname+baodan_str;
			}else{
				url = jinduUri+"?ConsultantId="+mApp.getUserInfo().userid+"&ConsultantName="+mApp.getUserInfo().username+"&city="+info.city
						+"&RealName="+mApp.getUserInfo().realname+baodan_str;
			}
		}
		wv.loadUrl(url);
		// The dialog stays up until the page calls ready() on the bridge.
		dialog = Utils.showProcessDialog(mContext, "正在加载...");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and closes the activity only when there is
		// none; other keys get the default handling.
		if (wv.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			wv.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Holds the last payload built by getUserInfo, for the UI-thread runnable to read.
	 */
	private String inputstr;

	/**
	 * True only when the current page host equals the host of the launch url, ignoring case. False
	 * if either URL is unknown or the page has no host. For example, a page on loan.example with a
	 * launch url on loan.example passes, and a page on any other host fails.
	 */
	private boolean isLoanPage() {
		String current = pageUrl;
		if (current == null || url == null) {
			return false;
		}
		String host = Uri.parse(current).getHost();
		String expected = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(expected);
	}

	// Bridge exposed to page scripts as "app"
	final class runJavaScript {
		@JavascriptInterface
		public void ready() {
			UtilsLog.e("msg", "ready()");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog != null) {
						dialog.dismiss();
					}
					// Sets two page globals, then calls the page's own appsub.ready().
					wv.loadUrl("javascript:IsOnAPP='adfasfa';IsAndroid='adfasfa';appsub.ready();");
				}
			});
		}

		@JavascriptInterface
		public void dailPhone(String phone) {
			UtilsLog.e("msg", phone);
			if (!isLoanPage()) {
				return;
			}
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + phone));
			startActivity(intent);
		}

		@JavascriptInterface
		public void showBack() {
			// finish() is posted to the UI thread because bridge calls arrive on another thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UtilsLog.e("msg", "finish+"+wv.getUrl());
					finish();
				}
			});
		}

		@JavascriptInterface
		public void getUserInfo() {
			if (!isLoanPage()) {
				return;
			}
			// The object goes into a one-element array, and the outer brackets are stripped below
			// to leave the object's JSON text. For example, [{"realname":"A"}] becomes
			// {"realname":"A"}.
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("realname", mApp.getUserInfo().realname);
				jsonObject.put("username", mApp.getUserInfo().username);
				jsonObject.put("userid", mApp.getUserInfo().userid);
				jsonObject.put("userphone", mApp.getUserInfo().telephone);
				jsonObject.put("city", mApp.getUserInfo().city);
				if(mApp.isQudaoDianShang()){
					jsonObject.put("ConsultantBelong", "2");	
				}else{
					jsonObject.put("ConsultantBelong", "1");
				}
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UtilsLog.e("msg",
					(jsonArray.toString().substring(1,
							jsonArray.toString().length() - 1)) + "");
			inputstr = jsonArray.toString().substring(1,jsonArray.toString().length() - 1);
			// escape for embedding inside a single-quoted JS string
			// bridge calls arrive on the JavaBridge thread; WebView is used on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// inputArgs is set before userinfoGeted() is invoked, so the page can read the
					// new value in that callback.
					wv.loadUrl("javascript:inputArgs='" + inputstr.replace("\\", "\\\\").replace("'", "\\'") + "'");
					wv.loadUrl("javascript:appsub.userinfoGeted()");
				}
			});
		}

	}
}
