/*
 * Shows the bid rules help page in a WebView when the device has a network connection, or an error
 * layout when it does not. onCreate records a page view, sets up the layout and WebView settings,
 * and then setdata picks which view to show.
 */
package solrinor.app.xfb.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.utils.analytics.Analytics;

public class BidAboutInfoActivity extends BaseActivity {
	private WebView wb_rule;
	private String wapUrl = "http://help.example/manager/help/bid_about.html";
	private LinearLayout ll_load_error;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The page view is recorded before super.onCreate runs.
		Analytics.showPageView("新房帮app-2.6.1-榜首竞标规则页");
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_bid_about_info, 1);
		setTitle("返回", "榜首竞标规则", "");
		initView();
		wb_rule.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = wb_rule.getSettings();
		// JavaScript is enabled so the help page's scripts run inside the WebView.
		webSettings.setJavaScriptEnabled(true);// 让webview能够执行javaScript
		webSettings.setGeolocationEnabled(true);// 启用地理定位
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		webSettings.setSupportMultipleWindows(true);
		 wb_rule.setScrollbarFadingEnabled(true);// 滚动条自动隐藏
		wb_rule.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，内部覆盖
		wb_rule.setDrawingCacheEnabled(true);
		setdata();
	}

	private void initView() {
		wb_rule = (WebView) findViewById(R.id.wb_rule);
		ll_load_error = (LinearLayout) findViewById(R.id.ll_load_error);
	}

	private void setdata() {
		// Connectivity is checked once at creation; the error layout stays visible until the
		// activity is opened again.
		if (Tools.isNetConn(mContext)) {
			wb_rule.setVisibility(View.VISIBLE);
			ll_load_error.setVisibility(View.GONE);
			wb_rule.loadUrl(wapUrl);
		}else{
			wb_rule.setVisibility(View.GONE);
			ll_load_error.setVisibility(View.VISIBLE);
		}
	}
}
