/*
 * Opens a web address from an intent extra inside MyWebView with JavaScript enabled. The extra
 * name and the starting title come from the protected fields urlExtra and pageTitle. A subclass's
 * field initializers set them before onCreate reads them. The title is then replaced by the loaded
 * page's own title when it has one. Links load in the same view with the Apn headers, tel: links
 * open the dialer, and Back walks the web history before closing the screen.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.MyWebView;

/**
 * 公告中的链接页：在应用内打开 xf_url;楼盘信息页(LoupanInfoWapActivity)同样打开自己的地址
 */
public class XfWapActivity extends BaseActivity {
	private MyWebView wv_wap;
	private LinearLayout ll_load_error;
	private String xf_url;
	/** 地址所在的 extra 和页面标题(楼盘信息页换成自己的) */
	protected String urlExtra = "xf_url";
	protected String pageTitle = "链接详情";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_wap, 1);
		setTitle("返回", pageTitle, "");
		// Read through urlExtra, so a subclass that changes only that field reads its own extra.
		xf_url = getIntent().getStringExtra(urlExtra);
		// 链接没有协议头时按http打开
		if (!StringUtils.isNullOrEmpty(xf_url) && !xf_url.contains("://")) {
			xf_url = "http://" + xf_url;
		}
		initView();
		display();
	}

	private void initView() {
		wv_wap = (MyWebView) findViewById(R.id.wv_wap);
		ll_load_error = (LinearLayout) findViewById(R.id.ll_load_error);
		WebSettings webSettings = wv_wap.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wv_wap.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv_wap.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Dial links go to the dialer, which only prefills the number and does not start a
				// call.
				if (url.startsWith("tel:")) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				} else {
					view.loadUrl(url, Apn.getHeads());
				}
				// Returning true after loading the URL ourselves keeps every navigation in this
				// view and sends the same headers each time.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Pages without a title keep the previous title.
				if (!StringUtils.isNullOrEmpty(view.getTitle())) {
					setTitle("返回", view.getTitle(), "");
				}
			}
		});
	}

	/** 有网络时加载,否则显示错误页 */
	private void display() {
		// With an empty address or no network, only the error layout shows and nothing is loaded.
		if (!StringUtils.isNullOrEmpty(xf_url) && Tools.isNetConn(mContext)) {
			wv_wap.setVisibility(View.VISIBLE);
			ll_load_error.setVisibility(View.GONE);
			wv_wap.loadUrl(xf_url, Apn.getHeads());
		} else {
			wv_wap.setVisibility(View.GONE);
			ll_load_error.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the page history first. It reaches super, and closes the screen, only
		// when there is no history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv_wap.canGoBack()) {
			wv_wap.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
