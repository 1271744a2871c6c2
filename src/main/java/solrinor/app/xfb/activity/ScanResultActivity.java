/*
 * Shows the content behind a scanned code. If the intent's "url" extra is not an http or https
 * address, it appears as plain text in a TextView; otherwise it loads as a web page in MyWebView.
 * The WebViewClient intercepts every navigation: tel: and wtai: links go to the dialer, and other
 * links are reloaded by the code itself so that, on SDK levels above 8, headers from
 * Apn.getHeads() go with each request. The WebChromeClient and the Timer plus Handler pair share
 * isLoader_90 to swap the progress bar back to the refresh icon once loading passes 90 percent.
 * The back, forward and refresh buttons drive the web view's history.
 */
package solrinor.app.xfb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.Timer;
import java.util.TimerTask;

import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.MyWebView;

public class ScanResultActivity extends BaseActivity {

	MyWebView wv_wap;
	TextView tv_wap;
	Context mContext;
	ImageView iv_left, iv_right, iv_refresh;
	private ProgressBar progressBar3;
	String url;
	/**
	 * True while the current load is at or above 90 percent, so the progress callback schedules
	 * the icon swap once per rise past 90 rather than on every later progress event.
	 */
	private boolean isLoader_90 = false;
	private Timer timer = new Timer();
	private String last_url = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_scan_result_new, 1);
		setTitle("返回", "详细资料", "");
		mContext = this;
		initViews();
		// May be null or empty; then no view's visibility is changed and no page is loaded, though
		// the download, click and chrome listeners are still set.
		url = getIntent().getStringExtra("url");
		tv_wap = (TextView) findViewById(R.id.tv_wap);
		wv_wap = (MyWebView) findViewById(R.id.wv_wap);
		if (!StringUtils.isNullOrEmpty(url)) {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				tv_wap.setVisibility(View.VISIBLE);
				tv_wap.setText(url);
				wv_wap.setVisibility(View.GONE);
			} else {
				tv_wap.setVisibility(View.GONE);
				wv_wap.setVisibility(View.VISIBLE);
			}
		}

		wv_wap.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);

			}
		});
		if (!StringUtils.isNullOrEmpty(url)) {
			// Build.VERSION.SDK is a string, so it is parsed; only levels above 8 send the header
			// map with the request.
			int sysVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
			UtilsLog.d("url", url);
			if (sysVersion > 8) {
				wv_wap.loadUrl(url, Apn.getHeads());
			} else {
				wv_wap.loadUrl(url);
			}
			wv_wap.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url1) {
					UtilsLog.i("result", "shouldOverrideUrlLoading-->" + url1);

					if (url1.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse(url1));
						startActivity(intent);
					} else if (url1.startsWith("wtai:")) {
						url1 = url1.replace("wtai://wp/mc;", "tel:");
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse(url1));
						startActivity(intent);
					} else if ("soufunandroid://solvivo.a".equals(url1.trim())) {
						// this scheme is swallowed without loading anything
					}else {
						
						// Same swap as the refresh button: the spinner stays until the progress
						// handler restores the icon.
						iv_refresh.setVisibility(View.GONE);
						progressBar3.setVisibility(View.VISIBLE);
						int sysVersion = Integer
								.parseInt(android.os.Build.VERSION.SDK);
						if (sysVersion > 8) {
							view.loadUrl(url1, Apn.getHeads());
						} else {
							view.loadUrl(url1);
						}
					}
					// Returning true for every link means the web view never navigates on its own;
					// each load goes through the branches above.
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					UtilsLog.i("result", "onPageFinished-->" + url);
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

				
			});
		}

		View.OnClickListener OnListener1 = new OnListener();
		iv_left.setOnClickListener(OnListener1);
		iv_right.setOnClickListener(OnListener1);
		iv_refresh.setOnClickListener(OnListener1);
		
		wv_wap.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Example: progress 50, 95, 100 schedules one task at 95; a later load that drops
				// below 90 clears the flag, so its next crossing schedules again.
				if (newProgress >= 90) {
					if (!isLoader_90) {
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								// The Timer runs its task on its own thread, so the view change is
								// posted to handler instead of touching views here.
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						}, 10);
					}
					isLoader_90 = true;
				} else {
					isLoader_90 = false;
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	private void initViews(){
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);
	}
	
	private class OnListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left:
				if(wv_wap.canGoBack()){
					wv_wap.goBack();
				}
				break;
			case R.id.iv_right:
				wv_wap.goForward();
				break;
			case R.id.iv_refresh:
				iv_refresh.setVisibility(View.GONE);
				progressBar3.setVisibility(View.VISIBLE);
				wv_wap.reload();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created during field initialization with the no-argument constructor, so it is bound to the
	 * looper of the thread building the activity; only what == 1 is handled.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				iv_refresh.setVisibility(View.VISIBLE);
				progressBar3.setVisibility(View.GONE);
			}
		}
	};
	
}
