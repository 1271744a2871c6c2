/*
 * Shows the rules page for first-place bidding in a WebView with JavaScript, geolocation and
 * multiple windows enabled. setdata loads the page only when Tools.isNetConn reports a connection;
 * otherwise it hides the WebView and shows the error layout instead.
 */
package com.solvivo.solrinor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.chatManager.tools.Tools;

public class BidAboutInfoActivity extends BaseActivity {

	private WebView wb_rule;// 竞标规则内容
	private LinearLayout ll_load_error;
	private String wapUrl = "http://www.portal.example/mhelp/bid_about.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Analytics.showPageView("新房帮app-2.4.0-榜首竞标规则页");
		super.onCreate(savedInstanceState);
		setView(R.layout.bid_about_info, 1);
		setTitle("返回", "榜首竞标规则", "");
		initView();

		wb_rule.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = wb_rule.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setSupportMultipleWindows(true);
		wb_rule.setScrollbarFadingEnabled(true);
		wb_rule.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wb_rule.setDrawingCacheEnabled(true);

		setdata();
	}

	private void initView() {
		wb_rule = (WebView) findViewById(R.id.wb_rule);
		ll_load_error = (LinearLayout) findViewById(R.id.ll_load_error);

	}

	/**
	 * The connection is checked once, in onCreate, so no reload happens if the network comes back
	 * while the page is open.
	 */
	private void setdata() {
		if (Tools.isNetConn(mContext)) {
			wb_rule.setVisibility(View.VISIBLE);
			ll_load_error.setVisibility(View.GONE);
			wb_rule.loadUrl(wapUrl);
		} else {
			wb_rule.setVisibility(View.GONE);
			ll_load_error.setVisibility(View.VISIBLE);
		}
	}
}
