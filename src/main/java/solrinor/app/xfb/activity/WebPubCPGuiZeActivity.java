/*
 * Shows a fixed rules page in a web view, using the same layout as the on-sale detail activity.
 * The GuiZe extra only decides whether the header gets its fixed title; the URL never changes.
 * initData runs from onResume, so the page is loaded again each time the activity returns. The
 * header button and the back key step through web history before closing.
 */
package solrinor.app.xfb.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.Map;

import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.MyWebView;

public class WebPubCPGuiZeActivity extends BaseActivity {

	private MyWebView score_wap;

	private LinearLayout ll_load_error;

	private ImageView iv_header_left;

	private TextView tv_header_middle;

	private String from;
	
	/**
	 * The only page this activity loads.
	 */
	private String wapUrl = "http://www.portal.example/xinfangbang/mhelp/customer_rule.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_web_onsaleprodetail);
		initView();

		// 滚动条覆盖在内容内侧
		score_wap.setScrollBarStyle(0);
		// 不滚动时滚动条淡出
		score_wap.setScrollbarFadingEnabled(true);

		score_wap.setDrawingCacheEnabled(true);

		from = getIntent().getStringExtra("GuiZe");
		registerListener();
		initTitle();
	}

	private void initTitle() {
		score_wap.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this view; a URL containing /javascript_showBack also
				// closes the activity.
				view.loadUrl(url);
				if (url.contains("/javascript_showBack")) {
					finish();
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Once a page finishes, its own title replaces the header text set in initData.
				tv_header_middle.setText(view.getTitle());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void registerListener() {
		iv_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (score_wap.canGoBack()) {
					score_wap.goBack();
				} else {
					finish();
				}
			}
		});

	}

	private void initData() {
		if (Tools.isNetConn(mContext)) {
			score_wap.setVisibility(View.VISIBLE);
			ll_load_error.setVisibility(View.GONE);
			// The header title is set only when the GuiZe extra is present; without it a toast is
			// shown, but the page still loads.
			if (!StringUtils.isNullOrEmpty(from)) {
				tv_header_middle.setText("公客池规则");
			} else {
				toast("该页面不存在，发生错误了！");
			}

			int sysVersion = Build.VERSION.SDK_INT;
			// The extra headers from Apn.getHeads are passed only above SDK level 8.
			if (sysVersion > 8) {
				Map<String, String> map = Apn.getHeads();
				score_wap.loadUrl(wapUrl, map);
			} else {
				score_wap.loadUrl(wapUrl);
			}
		} else {
			score_wap.setVisibility(View.GONE);
			ll_load_error.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps through web history first, two entries at a time on file: pages, and
		// closes the activity when there is no history. Other keys go to the default handling.
		if (score_wap.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			if (score_wap.getUrl().startsWith("file:")) {
				score_wap.goBackOrForward(-2);
			} else {
				score_wap.goBack();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void initView() {
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		score_wap = (MyWebView) findViewById(R.id.score_wap);
		ll_load_error = (LinearLayout) findViewById(R.id.ll_load_error);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
	}

}
