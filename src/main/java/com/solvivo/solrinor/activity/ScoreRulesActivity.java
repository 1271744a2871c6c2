/*
 * Shows one web page inside this screen, and the "from" intent extra decides both the title bar
 * and which page is loaded. onCreate reads the extras, binds the views, sets the title or hides
 * the header, and configures the web view before calling setdata. setdata picks the URL, sets the
 * user's session cookie for billing pages, and loads the page. When there is no network, it shows
 * the error layout instead. The clients attached afterwards keep every navigation inside the web
 * view and close the screen on a marker URL.
 */
package com.solvivo.solrinor.activity;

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

import com.solvivo.app.net.Apn;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.view.MyWebView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.chatManager.tools.Tools;

import java.util.Map;

@SuppressLint("NewApi")
public class ScoreRulesActivity extends BaseActivity {
	/**
	 * Its visibility is always the opposite of ll_load_error; setdata switches the pair depending
	 * on network state.
	 */
	private MyWebView score_wap;
	private LinearLayout ll_load_error;
	/**
	 * This default is loaded only when "from" is null or empty, because every non-empty value is
	 * handled by a branch in setdata that overwrites it.
	 */
	private String wapUrl = "http://portal.example/71.aspx";
	private String from;
	private String city;
	private String bindnewcode;
	
	private View header_bar;
	/**
	 * Read from the intent with a default of 0; only the value 1 changes anything, selecting
	 * jf.html in the fallback branch of setdata.
	 */
	private int flag=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.score_rule_wap, 1);
		from = getIntent().getStringExtra("from");
		// If reading these extras throws, the trace is printed and both fields stay null; the
		// "biddingeffect" URL would then contain the text "null".
		try {
			city = getIntent().getStringExtra("city");
			bindnewcode = getIntent().getStringExtra("bindnewcode");
		} catch (Exception e) {
			e.printStackTrace();
		}
	    flag=getIntent().getIntExtra("flag",0);
		// Must run before the title chain below, which dereferences header_bar in its
		// hidden-header branches.
		initView();

		// With no "from", neither setTitle nor the header is touched. The values tested here
		// should stay in step with the matching chain in setdata, which picks the page.
		if (!StringUtils.isNullOrEmpty(from)) {
			if ("isregister".equals(from)) {
				setTitle("返回", "优居服务协议", "");
			} else {
				if ("ishelp".equals(from)) {
					setTitle("返回", "使用帮助", "意见反馈");
				} else {
					if ("常见问题".equals(from)) {
						setTitle("返回", "常见问题", "");
					} else if ("实名认证".equals(from)) {
						setTitle("返回", "实名认证", "");
					} else if ("忘记密码".equals(from)) {
						// For the billing pages the header is hidden and the page fills the
						// screen; the page can close the screen only through the
						// "/javascript_showBack" URL handled below.
						header_bar.setVisibility(View.GONE);
					}else if ("提现".equals(from)) {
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
					}	else if ("isfunction".equals(from)) {
						setTitle("返回", "功能介绍", "");
					}
					else if ("hongbao".equals(from)) {
						setTitle("返回", "红包使用规则", "");
					}
					else if ("biddingeffect".equals(from)) {
						setTitle("返回", "竞标效果", "");
					}
					else if ("积分商城".equals(from)) {
						setTitle("返回", "积分商城", "");
					} else {
						setTitle("返回", "积分规则说明", "");
					}

				}
			}
		}

		score_wap.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = score_wap.getSettings();
		// Scripts are enabled so the loaded pages can run, including any link they trigger toward
		// the showBack marker.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setSupportMultipleWindows(true);
		score_wap.setScrollbarFadingEnabled(true);
		score_wap.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		score_wap.setDrawingCacheEnabled(true);
		// Called last so the first load already uses the settings applied above.
		setdata();
	}

	private void initView() {
		score_wap = (MyWebView) findViewById(R.id.score_wap);
		ll_load_error = (LinearLayout) findViewById(R.id.ll_load_error);
		header_bar =  findViewById(R.id.header_bar);
		
		
	}

	/**
	 * When there is no connection, nothing is loaded and only the error layout shows. In both
	 * cases the web and chrome clients are installed afterwards.
	 */
	private void setdata() {
		if (Tools.isNetConn(mContext)) {
			score_wap.setVisibility(View.VISIBLE);
			ll_load_error.setVisibility(View.GONE);
			if (!StringUtils.isNullOrEmpty(from)) {
				if ("isregister".equals(from)) {
					wapUrl = "http://accounts.example/serviceinfo.aspx";
				} else {
					if ("ishelp".equals(from)) {
						wapUrl = "http://site-a.example/xinfangbang/mhelp/xfbhelp.html";
					} else {
						if ("常见问题".equals(from)) {
							wapUrl = "http://mobile.example/my/?c=my&a=cjwt&city=bj&src=client";
						} else if("实名认证".equals(from)){
							wapUrl = "http://mobile.example/my/?c=my&a=cjwt&city=bj&src=client";
						}
						else {
							if ("提现".equals(from)) {
								wapUrl = "https://billing.example/m/withdraw.html?city=" +mApp.getUserInfo().citysuo+"&from=xfb";
								CookieSyncManager.createInstance(mContext);
								CookieManager cookieManager = CookieManager.getInstance();
								cookieManager.setAcceptCookie(true);
								cookieManager.setCookie(wapUrl, "sfut="+mApp.getUserInfo().sfut_cookie);
								CookieSyncManager.getInstance().sync();
							}else if ("未实名认证".equals(from)) {
								wapUrl = "https://billing.example/M/VerifyIndex.html?city=" +mApp.getUserInfo().citysuo+"&jumpfrom=mymoney&from=xfb";
								CookieSyncManager.createInstance(mContext);
								CookieManager cookieManager = CookieManager.getInstance();
								cookieManager.setAcceptCookie(true);
								cookieManager.setCookie(wapUrl, "sfut="+mApp.getUserInfo().sfut_cookie);
								CookieSyncManager.getInstance().sync();
							}else if ("添加银行卡".equals(from)) {
								wapUrl = "https://billing.example/m/bankcardadd.html?city=" +mApp.getUserInfo().citysuo+"&from=xfb";
								CookieSyncManager.createInstance(mContext);
								CookieManager cookieManager = CookieManager.getInstance();
								cookieManager.setAcceptCookie(true);
								cookieManager.setCookie(wapUrl, "sfut="+mApp.getUserInfo().sfut_cookie);
								CookieSyncManager.getInstance().sync();
							}else if ("银行卡管理".equals(from)) {
								wapUrl = "https://billing.example/m/bankcardcontrol.html?city=" +mApp.getUserInfo().citysuo+"&from=xfb";
								CookieSyncManager.createInstance(mContext);
								CookieManager cookieManager = CookieManager.getInstance();
								cookieManager.setAcceptCookie(true);
								cookieManager.setCookie(wapUrl, "sfut="+mApp.getUserInfo().sfut_cookie);
								CookieSyncManager.getInstance().sync();
							}else if ("设置支付密码".equals(from)) {
								// Unlike the other billing pages, no city parameter is appended;
								// "忘记密码" builds the same URL.
								wapUrl = "https://billing.example/M/PwdResetIndex.html?from=xfb";
								CookieSyncManager.createInstance(mContext);
								CookieManager cookieManager = CookieManager.getInstance();
								cookieManager.setAcceptCookie(true);
								cookieManager.setCookie(wapUrl, "sfut="+mApp.getUserInfo().sfut_cookie);
								CookieSyncManager.getInstance().sync(); 
							}else if ("修改支付密码".equals(from)) {
								wapUrl = "https://billing.example/M/PwdIndex.html?city=" +mApp.getUserInfo().citysuo+"&from=xfb";
								CookieSyncManager.createInstance(mContext);
								CookieManager cookieManager = CookieManager.getInstance();
								cookieManager.setAcceptCookie(true);
								cookieManager.setCookie(wapUrl, "sfut="+mApp.getUserInfo().sfut_cookie);
								CookieSyncManager.getInstance().sync();
							}else if ("忘记密码".equals(from)) {
								wapUrl = "https://billing.example/M/PwdResetIndex.html?from=xfb";
								CookieSyncManager.createInstance(mContext);
								CookieManager cookieManager = CookieManager.getInstance();
								cookieManager.setAcceptCookie(true);
								cookieManager.setCookie(wapUrl, "sfut="+mApp.getUserInfo().sfut_cookie);
								CookieSyncManager.getInstance().sync();
							}else if ("积分商城".equals(from)) {
			        			    wapUrl = "http://shop.example/index.html";
			        				CookieSyncManager.createInstance(mContext);
			        				CookieManager cookieManager = CookieManager.getInstance();
			        				cookieManager.setAcceptCookie(true);
			        				cookieManager.setCookie(wapUrl, "sfut="+mApp.getUserInfo().sfut_cookie);
			        				CookieSyncManager.getInstance().sync();
		        			}
		        			else if ("isfunction".equals(from)) {
		        				// A stored boolean, key "isShareTest" in "testUrl", chooses
		        				// between the test and production host.
		        				boolean isShareTest = new ShareUtils(MyApplication.getSelf()).getBooleanForShare("testUrl", "isShareTest");
		        				if(isShareTest){
		        				    wapUrl = "http://portal-test.example/386.aspx";
		        				}else {
		        				    wapUrl = "http://portal.example/386.aspx";
		        				}
		        			}
		        			else if ("hongbao".equals(from)) {
		        				boolean isShareTest = new ShareUtils(MyApplication.getSelf()).getBooleanForShare("testUrl", "isShareTest");
		        				if(isShareTest){
		        				    wapUrl = "http://site-b.example/xinfangbang/moneyrules.html";
		        				}else {
		        				    wapUrl = "http://site-b.example/xinfangbang/moneyrules.html";
		        				}
		        			}
		        			else if ("biddingeffect".equals(from)) {
		        				boolean isShareTest = new ShareUtils(MyApplication.getSelf()).getBooleanForShare("testUrl", "isShareTest");
		        				if(isShareTest){
		        				    wapUrl = "http://mobile.example/xf/" + city + "/" + bindnewcode + ".html";
		        				    UtilsLog.e("wapUrl", wapUrl);
		        				}else {
		        				    wapUrl = "http://mobile.example/xf/" + city + "/" + bindnewcode + ".html";
		        				    UtilsLog.e("wapUrl", wapUrl);
		        				}
		        			}
		        			else {
		        				// Fallback for unmatched values. flag 1 gives jf.html whichever
		        				// host is chosen; any other flag gives 71.aspx on the test or
		        				// production portal.
		        				boolean isShareTest = new ShareUtils(MyApplication.getSelf()).getBooleanForShare("testUrl", "isShareTest");
		        				if(isShareTest){
		        				    if(flag==1){
		        				        wapUrl = "http://site-b.example/xinfangbang/mhelp/jf.html";
		        				    }else{
		        				    wapUrl = "http://portal-test.example/71.aspx";
		        				    }
		        				}else {
		        				    if(flag==1){
		        				        wapUrl = "http://site-b.example/xinfangbang/mhelp/jf.html";
		        				    }else{
		        				        wapUrl = "http://portal.example/71.aspx";
		        				    }
		        				}
		        			}
						}
					}
				}
			}
			int sysVersion = Build.VERSION.SDK_INT;
			// Above SDK level 8 the page is requested with the extra headers from Apn.getHeads();
			// level 8 and below load without them.
			if (sysVersion > 8) {
				Map<String, String> map = Apn.getHeads();
				score_wap.loadUrl(wapUrl,map);
			} else {
				score_wap.loadUrl(wapUrl);
			}
		} else {
			score_wap.setVisibility(View.GONE);
			ll_load_error.setVisibility(View.VISIBLE);
		}
		
		// Each clicked URL is reloaded in this same view and true is returned, so navigation never
		// leaves for an external browser.
		score_wap.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				System.out.println("uri------"+Uri.parse(url));
				// The marker URL has already been passed to loadUrl above, and then the activity
				// finishes.
				if (url.contains("/javascript_showBack")) {
					finish();
				}

				return true;
			}

			public void onPageStarted(WebView st, String url, Bitmap bitmap) {
				super.onPageStarted(st, url, bitmap);
				System.out.println("uri123---"+Uri.parse(url));
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		// Alerts are passed straight to the default handling, so pages show the standard dialog.
		score_wap.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}
		});
	}

	/** 
	 * 头部点击事件
	 * @param mode 点击的头部按钮
	 */
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// The base handling runs first. Mode 1 opens FeedbackActivity, which matches the "意见反馈"
		// label that only the "ishelp" title supplies.
		if (mode == 1) {
			startActivityForAnima(new Intent(mContext, FeedbackActivity.class));
		}
	}


}
