/*
 * Shows a web page inside the app in a WebView, choosing both the header text and the page address
 * from the "from" intent extra. onCreate first sends users who are not logged in to the login
 * screen, unless "from" is isregister or isfunction. Otherwise it sets up the header and WebView
 * settings and then calls setdata. setdata maps "from" to an address, stores the session cookie
 * for the payment and store pages, and loads the page when the network is up, or shows an error
 * layout when it is not. A WebViewClient keeps navigation inside the view and closes the activity
 * on a special link.
 */
package solrinor.app.xfb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.Map;

import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.MyWebView;

/**
 * 积分规则
 */
@SuppressLint("NewApi") public class ScoreRulesActivity extends BaseActivity {

	private MyWebView score_wap;
	private LinearLayout ll_load_error;
	/**
	 * Default page; it is still used when "from" is null or empty, because setdata then skips all
	 * of its branches.
	 */
	private String wapUrl = "http://xinfangbangjk.wap.fang.com/71.aspx";
	/**
	 * Read from the "flag" extra; it matters only in setdata's final fallback branch, where 1
	 * picks the alternate rules page.
	 */
	private int flag = 0;
	private String city, bindnewcode;
	private View header_bar;
	/**
	 * Drives both the header setup in onCreate and the address chosen in setdata, so a new page
	 * needs a case in both places.
	 */
	private String from;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The early return means nothing below runs, including setdata, so the WebView is never
		// created for this visit.
		if(!mApp.isLogined() && !"isregister".equals(getIntent().getStringExtra("from"))
				&& !"isfunction".equals(getIntent().getStringExtra("from"))){
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("date", "2");
			if(mApp.getUserInfo_Xfb() != null)
				intent.putExtra("username", mApp.getUserInfo_Xfb().username);
			startActivity(intent);
			finish();
			return;
		}
		from = getIntent().getStringExtra("from");
		// Only the "关闭新房帮" label takes the layout variant 0 and gets no header handling; a null or
		// empty "from" still takes variant 1.
		if (StringUtils.isNullOrEmpty(from) || !("关闭新房帮".equals(from))) {
			setView(R.layout.xfb_score_rule_wap, 1);
			// Looked up here because the title and visibility changes below happen before initView
			// runs.
			header_bar = findViewById(R.id.header_bar);
			if (!StringUtils.isNullOrEmpty(from)) {
				if ("isregister".equals(from)) {
					setTitle("返回", "搜房服务协议", "");
				} else if ("ishelp".equals(from)) {
					setTitle("返回", "使用帮助", "意见反馈");
				} else if ("常见问题".equals(from)) {
					setTitle("返回", "常见问题", "");
				} else if ("实名认证".equals(from)) {
					setTitle("返回", "实名认证", "");
				} else if ("忘记密码".equals(from)) {
					header_bar.setVisibility(View.GONE);
				} else if ("提现".equals(from)) {
					header_bar.setVisibility(View.GONE);
				} else if ("未实名认证".equals(from)) {
					header_bar.setVisibility(View.GONE);
				} else if ("修改支付密码".equals(from)) {
					header_bar.setVisibility(View.GONE);
				} else if ("设置支付密码".equals(from)) {
					header_bar.setVisibility(View.GONE);
				} else if ("银行卡管理".equals(from)) {
					header_bar.setVisibility(View.GONE);
				} else if ("添加银行卡".equals(from)) {
					header_bar.setVisibility(View.GONE);
				} else if ("isfunction".equals(from)) {
					setTitle("返回", "功能介绍", "");
				} else if ("hongbao".equals(from)) {
					setTitle("返回", "红包使用规则", "");
				} else if ("biddingeffect".equals(from)) {
					setTitle("返回", "竞标效果", "");
				} else if ("积分商城".equals(from)) {
					setTitle("返回", "积分商城", "");
				} else {
					setTitle("返回", "积分规则说明", "");
				}
			}
		} else {
			setView(R.layout.xfb_score_rule_wap, 0);
		}
		// city and bindnewcode are used only for the biddingeffect address; if they are missing,
		// the concatenation there yields the text "null".
		try {
			city = getIntent().getStringExtra("city");
			bindnewcode = getIntent().getStringExtra("bindnewcode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		flag = getIntent().getIntExtra("flag", 0);
		// Must follow setView, since findViewById needs the inflated layout.
		initView();
		// Style 0 is View.SCROLLBARS_INSIDE_OVERLAY.
		score_wap.setScrollBarStyle(0);
		WebSettings webSettings = score_wap.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 设置webview加载的页面的渲染优先级
		webSettings.setSupportMultipleWindows(true);// 设置webview是否支持多窗口
		score_wap.setScrollbarFadingEnabled(true);
		score_wap.setScrollBarStyle(0);
		score_wap.setDrawingCacheEnabled(true);
		setdata();
	}

	private void initView(){
		score_wap = (MyWebView) findViewById(R.id.score_wap);
		ll_load_error = (LinearLayout) findViewById(R.id.ll_load_error);
		header_bar = findViewById(R.id.header_bar);
	}

	/**
	 * Picks the address for the current "from", prepares cookies, and starts the load; the WebView
	 * clients are installed on both the online and offline paths.
	 */
	private void setdata(){
		if(Tools.isNetConn(mContext)){
			score_wap.setVisibility(View.VISIBLE);
			ll_load_error.setVisibility(View.GONE);
			if (!StringUtils.isNullOrEmpty(from)) {
				if ("isregister".equals(from)) {
					wapUrl = "http://passport.solvivo.com/serviceinfo.aspx";
				} else if ("ishelp".equals(from)) {
					wapUrl = "http://www.solvivo.com/xinfangbang/mhelp/xfbhelp.html";
				} else if ("常见问题".equals(from) || "实名认证".equals(from)) {
					wapUrl = "http://m.fang.com/my/?c=my&a=cjwt&city=bj&src=client";
				} else if ("提现".equals(from)) {
					// The payment branches below set the "sfut" cookie for their exact address
					// before loadUrl runs, so the page's first request already carries the
					// session.
					wapUrl = "https://payment.fang.com/m/withdraw.html?city="
							+ mApp.getUserInfo_Xfb().citysuo + "&from=xfb";
					CookieSyncManager.createInstance(mContext);
					CookieManager cookieManager = CookieManager.getInstance();

					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(wapUrl, "sfut="
							+ mApp.getUserInfo_Xfb().sfut_cookie);
					CookieSyncManager.getInstance().sync();
				} else if ("未实名认证".equals(from)) {
					wapUrl = "https://payment.fang.com/M/VerifyIndex.html?city="
							+ mApp.getUserInfo_Xfb().citysuo + "&jumpfrom=mymoney&from=xfb";
					CookieSyncManager.createInstance(mContext);
					CookieManager cookieManager = CookieManager.getInstance();

					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(wapUrl, "sfut="
							+ mApp.getUserInfo_Xfb().sfut_cookie);
					CookieSyncManager.getInstance().sync();
				} else if ("添加银行卡".equals(from)) {
					wapUrl = "https://payment.fang.com/m/bankcardadd.html?city="
							+ mApp.getUserInfo_Xfb().citysuo + "&from=xfb";
					CookieSyncManager.createInstance(mContext);
					CookieManager cookieManager = CookieManager.getInstance();

					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(wapUrl, "sfut="
							+ mApp.getUserInfo_Xfb().sfut_cookie);
					CookieSyncManager.getInstance().sync();
				} else if ("银行卡管理".equals(from)) {
					wapUrl = "https://payment.fang.com/m/bankcardcontrol.html?city="
							+ mApp.getUserInfo_Xfb().citysuo + "&from=xfb";
					CookieSyncManager.createInstance(mContext);
					CookieManager cookieManager = CookieManager.getInstance();

					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(wapUrl, "sfut="
							+ mApp.getUserInfo_Xfb().sfut_cookie);
					CookieSyncManager.getInstance().sync();
				} else if ("设置支付密码".equals(from)) {
					// Same address as the "忘记密码" branch; neither adds a city parameter.
					wapUrl = "https://payment.fang.com/M/PwdResetIndex.html?from=xfb";
					CookieSyncManager.createInstance(mContext);
					CookieManager cookieManager = CookieManager.getInstance();

					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(wapUrl, "sfut="
							+ mApp.getUserInfo_Xfb().sfut_cookie);
					CookieSyncManager.getInstance().sync();
				} else if ("修改支付密码".equals(from)) {
					wapUrl = "https://payment.fang.com/M/PwdIndex.html?city="
							+ mApp.getUserInfo_Xfb().citysuo + "&from=xfb";
					CookieSyncManager.createInstance(mContext);
					CookieManager cookieManager = CookieManager.getInstance();

					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(wapUrl, "sfut="
							+ mApp.getUserInfo_Xfb().sfut_cookie);
					CookieSyncManager.getInstance().sync();
				} else if ("忘记密码".equals(from)) {
					wapUrl = "https://payment.fang.com/M/PwdResetIndex.html?from=xfb";
					CookieSyncManager.createInstance(mContext);
					CookieManager cookieManager = CookieManager.getInstance();
					
					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(wapUrl, "sfut="
							+ mApp.getUserInfo_Xfb().sfut_cookie);
					CookieSyncManager.getInstance().sync();
				} else if ("积分商城".equals(from)) {
					wapUrl = "http://m.store.fang.com/index.html";
					CookieSyncManager.createInstance(mContext);  
	                CookieManager cookieManager = CookieManager.getInstance();  
	                
	                cookieManager.setAcceptCookie(true);
	                cookieManager.setCookie(wapUrl, "sfut=" + mApp.getUserInfo_Xfb().sfut_cookie);
	                CookieSyncManager.getInstance().sync();
				} else if ("isfunction".equals(from)) {
					wapUrl = "http://xinfangbangjk.wap.fang.com/386.aspx";
				} else if ("hongbao".equals(from)) {
					wapUrl = "http://www.fang.com/xinfangbang/moneyrules.html";
				} else if ("biddingeffect".equals(from)) {
					wapUrl = "http://m.fang.com/xf/" + city + "/" + bindnewcode
							+ ".html";
					UtilsLog.e("wapUrl", wapUrl);
				} else if ("关闭新房帮".equals(from)) {
					wapUrl = "file:///android_asset/scll.html";
				} else {
					// Reached only for a non-empty "from" that matched no case; for example, flag
					// 1 gives the jf help page and any other value the default page.
					if (flag == 1) {
						wapUrl = "http://www.fang.com/xinfangbang/mhelp/jf.html";
					} else {
						wapUrl = "http://xinfangbangjk.wap.fang.com/71.aspx";
					}
				}
			}
				
			int Version = android.os.Build.VERSION.SDK_INT;
			// Above SDK 8 the page is loaded with the headers from Apn.getHeads(); older versions
			// load it with no extra headers.
			if(Version > 8){
				Map<String, String> map = Apn.getHeads();
				score_wap.loadUrl(wapUrl,map);
			}else{
				score_wap.loadUrl(wapUrl);
			}
		} else {
			// With no network nothing is loaded, and the error layout takes the WebView's place.
			score_wap.setVisibility(View.GONE);
			ll_load_error.setVisibility(View.VISIBLE);
		}
		score_wap.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				Uri uri = Uri.parse(url);
				System.out.println("uri------"+uri);
				if (url.contains("/javascript_showBack")) {
					finish();
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Uri uri = Uri.parse(url);
				System.out.println("uri123---"+uri);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// Alerts fall through to the default WebChromeClient handling.
		score_wap.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(android.webkit.WebView view, String url,
					String message, android.webkit.JsResult result) {
				return super.onJsAlert(view, url, message, result);
			};
		});
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		if (mode == 1) {
			startActivityForAnima(new Intent(mContext, FeedbackActivity.class));
		}
	}
}
