/*
 * Shows a web page in an embedded WebView, keeps navigation inside the two accepted domains, and
 * offers a share menu for the current page. display loads the intent's xf_url with headers from
 * Apn.getHeads. The WebViewClient then reloads site links through the same view with a src=client
 * parameter, dials tel and wtai links, and sends any other link to a popup that offers an outside
 * browser. When a page finishes, injected JavaScript passes the first soufunclient element to
 * InJavaScriptLocalObj, which fills page_id and the share fields that handleHeaderEvent and the
 * share buttons in onClick read later.
 */
package com.solvivo.solrinor.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.manager.image.BitmapCacheUtils;
import com.solvivo.app.manager.image.BitmapManager;
import com.solvivo.app.net.Apn;
import com.solvivo.app.utils.IntentUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.MyWebView;
import com.solvivo.app.view.SharePopupWindow;
import com.solvivo.app.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.wxapi.WXEntryActivity;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class XfWapDetailActivity extends BaseActivity {
	ImageView iv_left, iv_right, iv_refresh;
	RelativeLayout rlayout_bottom;
	MyWebView wv_wap;
	private String[] soufunclient;
	private Bitmap btm;
	String xf_url;
	Context mContext;
	String url;
	String title;
	/**
	 * onClick picks the target by index into this array, so its order must match the button cases
	 * there.
	 */
	String[] packageNames = { "com.sina.weibo", "com.tencent.WBlog",
			"com.qzone", "com.tencent.mm", "com.tencent.mm", "sms" };
	private Timer timer = new Timer();
	/**
	 * Records that progress has already reached 90, so the timer task is scheduled only once each
	 * time a load crosses that mark.
	 */
	private boolean isLoader_90 = false;
	private ProgressBar progressBar3;
	private String share_content = "";
	private String share_url = "";
	private String share_logourl = "";
	private String load_url = "";
	private SharePopupWindow popupWindow;
	private String page_id = "";
	/**
	 * Static, so the value is shared by every instance of this activity. The moment-share button
	 * sets it, and onResume reads it and clears it.
	 */
	private static boolean isPyq = false;
	private String view_url = "";
	int sysVersion;
	/**
	 * The default is replaced in onCreate. The result becomes the width of the popup built in
	 * showPopDialog.
	 */
	private int width = 320;
	private float density = 1;

	/**
	 * Created on the main thread, so the timer thread can change views by posting through it. A
	 * message with what 1 swaps the progress bar for the refresh icon. Any other message, such as
	 * the what-0 message sent for a foreign link, opens the browser popup.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				iv_refresh.setVisibility(View.VISIBLE);
				progressBar3.setVisibility(View.GONE);
			} else {
				showPopDialog();
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Analytics.showPageView("新房帮app-2.4.0-活动页");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		density = dm.density;

		// Leaves a margin of 10dp on each side. For example, a width of 1080 at density 3 gives
		// 1080 - 60 = 1020. If the screen reports a width under 10, the code falls back to 300dp,
		// which is 600px at density 2.
		if (width < 10) {
			width = (int) (300 * density);
		} else {
			width = (int) (width - 20 * density);
		}

		setView(R.layout.xf_wap, 1);
		setTitle("返回", "活动详情", "");
		xf_url = getIntent().getStringExtra("xf_url");
		title = "";
		mContext = this;
		// initViews must run first, because registerListener and display both use the views it
		// looks up.
		initViews();
		registerListener();
		display();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reload happens only when the page reported id "1" and a moment share was started.
		// Both static flags are cleared first, so it runs once. For example, "…?a=1" reloads as
		// "…?a=1&share=1".
		if (page_id != null&&isPyq) {
			if ("1".equals(page_id)) {
				if (WXEntryActivity.isShared) {// 表示分享成功
					isPyq=false;
					WXEntryActivity.isShared = false;
					load_url += "&share=1";
					UtilsLog.i("result", "分享成功后的URL--->" + load_url);
					display_Hot();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void display_Hot() {
		if (!StringUtils.isNullOrEmpty(load_url)) {
			// Extra request headers are sent only when the API level is above 8.
			if (Integer.parseInt(Build.VERSION.SDK) > 8) {
				Map<String, String> map = Apn.getHeads();
				wv_wap.loadUrl(load_url, map);
			} else {
				wv_wap.loadUrl(load_url);
			}
		}
	}

	private void display() {
		if (!StringUtils.isNullOrEmpty(xf_url)) {
			// sysVersion is set only here, and shouldOverrideUrlLoading reuses it. If xf_url is
			// empty it stays 0, and later link loads go out without headers.
			sysVersion = Build.VERSION.SDK_INT;
			if (sysVersion > 8) {
				Map<String, String> map = Apn.getHeads();
				wv_wap.loadUrl(xf_url, map);
			} else {
				wv_wap.loadUrl(xf_url);
			}
		}
	}
	private void registerListener() {
		wv_wap.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The share fields are cleared so values from the previous page do not carry over
				// until showSource refills them. share_logourl is not cleared here.
				share_content = null;
				share_url = null;
				// Calls the object registered as local_obj in initViews, passing the markup of the
				// page's first soufunclient element.
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('soufunclient')[0].innerHTML);");
				load_url = url;
				setTitle("返回", "活动详情", "分享");
				UtilsLog.e("result", url + "");

				// Keeps the back and forward arrows enabled, and their icons matched, to the
				// history of the WebView.
				if (wv_wap.canGoBack()) {
					iv_left.setEnabled(true);
					iv_left.setImageResource(R.drawable.left);
				} else {
					iv_left.setEnabled(false);
					iv_left.setImageResource(R.drawable.left_liulan);
				}

				if (wv_wap.canGoForward()) {
					iv_right.setEnabled(true);
					iv_right.setImageResource(R.drawable.right);
				} else {
					iv_right.setEnabled(false);
					iv_right.setImageResource(R.drawable.right_liulan);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every path returns true, so the WebView never loads a link by itself. Site links
				// are loaded again explicitly below.
				boolean r = true;
				view_url = url;
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (url.startsWith("wtai:")) {
					String u = url;
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(u.replace("wtai://wp/mc;", "tel:")));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (isSiteHost(view_url)) {
					iv_refresh.setVisibility(View.GONE);
					progressBar3.setVisibility(View.VISIBLE);
					// Adds src=client unless the query already starts with it. "…/a" becomes
					// "…/a?src=client", "…/a?id=5" becomes "…/a?id=5&src=client", and
					// "…/a?src=client" stays unchanged.
					if (view_url.indexOf("?") > -1) {
						if (view_url.indexOf("?&src=client") > -1) {

						} else if (view_url.indexOf("?src=client") > -1) {

						} else {
							view_url += "&src=client";
						}
					} else {
						view_url += "?src=client";
					}
					UtilsLog.e("result", "===="+view_url);
					if (sysVersion > 8) {
						Map<String, String> map = Apn.getHeads();
						wv_wap.loadUrl(view_url, map);
					} else {
						wv_wap.loadUrl(view_url);
					}
					r = true;
				} else {
					// A link outside the accepted domains stays in view_url, and a what-0 message
					// opens the popup that offers an outside browser.
					handler.obtainMessage().sendToTarget();
				}
				return r;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		wv_wap.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Shows the page's alert in a native dialog. confirm is called when the button is
				// tapped so the page's script can continue. Returning true marks the alert as
				// handled.
				SolvivoDialog.Builder builder = new SolvivoDialog.Builder(
						mContext).setTitle("提示").setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
										dialog.cancel();
									}
								});
				builder.create();
				builder.show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				int progress = newProgress;
				// Once progress reaches 90, a task posts what 1 after 10ms. The flag is reset
				// below 90, so the next load triggers the task again.
				if (progress >= 90) {
					if (!isLoader_90) {
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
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
				super.onProgressChanged(view, progress);
			}
		});

		wv_wap.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// A download is handed to whatever app handles ACTION_VIEW for that URL.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		iv_refresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The share buttons live in the SharePopupWindow that handleHeaderEvent creates with this
		// activity as its listener, so popupWindow is set before any of these cases can run.
		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;
		case R.id.iv_sina:// 微博
			Analytics.trackEvent("新房帮app-2.4.0-活动页", "点击", "新浪微博分享");
			IntentUtils.shareUtil(mContext, packageNames[0], "", share_content
					+ share_url, share_logourl, "");
			popupWindow.dismiss();
			break;
		case R.id.iv_txwb:
			Analytics.trackEvent("新房帮app-2.4.0-活动页", "点击", "腾讯微博分享");
			IntentUtils.shareUtil(mContext, packageNames[1], "", share_content
					+ share_url, share_logourl, "");
			popupWindow.dismiss();
			break;
		case R.id.iv_qzone:
			Analytics.trackEvent("新房帮app-2.4.0-活动页", "点击", "QQ空间分享");
			IntentUtils.shareUtil(mContext, packageNames[2], "", share_content
					+ share_url, share_logourl, "");
			popupWindow.dismiss();
			break;
		case R.id.iv_wxhy:// 微信
			Analytics.trackEvent("新房帮app-2.4.0-活动页", "点击", "微信好友分享");
			// The two chat targets pass a package name with a numeric suffix, plus separate title,
			// content, logo and URL arguments. The other targets join content and URL into one
			// text.
			IntentUtils.shareUtil(mContext, packageNames[3] + ";" + "3", "新房帮",
					share_content, share_logourl, share_url);
			popupWindow.dismiss();
			break;
		case R.id.iv_pyquan:
			// Set before sharing so that onResume, after returning, can tell that a moment share
			// took place.
			isPyq=true;
			Analytics.trackEvent("新房帮app-2.4.0-活动页", "点击", "微信朋友圈分享");
			IntentUtils.shareUtil(mContext, packageNames[4] + ";" + "4",
					share_content, share_content, share_logourl, share_url);
			popupWindow.dismiss();
			break;
		case R.id.iv_share_sms:
			Analytics.trackEvent("新房帮app-2.4.0-活动页", "点击", "短信分享");
			IntentUtils
					.shareUtil(mContext, packageNames[5], "", share_content
							+ share_url, "", "");
			popupWindow.dismiss();
			break;
		case R.id.iv_copylink:
			Analytics.trackEvent("新房帮app-2.4.0-活动页", "点击", "复制链接");
			ClipboardManager cmb = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies share_url, which falls back to the page URL when the page gave none.
			cmb.setText(share_url);
			Utils.toast(mContext, "已复制链接");
			popupWindow.dismiss();
			break;
		case R.id.iv_left:
			if (wv_wap.canGoBack()) {
				wv_wap.goBack();
			}
			break;
		case R.id.iv_right:
			if (wv_wap.canGoForward()) {
				wv_wap.goForward();
			}
			break;
		case R.id.iv_refresh:
			// The icon is hidden until the progress callback posts what 1 again.
			iv_refresh.setVisibility(View.GONE);
			progressBar3.setVisibility(View.VISIBLE);
			wv_wap.reload();
			break;
		}
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		UtilsLog.e("msg", "handleHeaderEvent");
		// Mode 1 opens the share menu for the page that is currently loaded.
		if (mode == 1) {
			Analytics.trackEvent("新房帮app-2.4.0-活动页", "点击", "分享");
			title = wv_wap.getTitle();
			url = wv_wap.getUrl();

			if (!StringUtils.isNullOrEmpty(title)) {
				// Cuts the title at the marker, so "Foo_房产资讯-Bar" becomes "Foo".
				int index = title.indexOf("_房产资讯-");
				if (index > -1) {
					title = title.substring(0, index);
				}
			}

			popupWindow = new SharePopupWindow(XfWapDetailActivity.this, this);
			popupWindow.showAtLocation(findViewById(R.id.frame), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			popupWindow.setCopyLinkVisibility(View.VISIBLE);
			popupWindow.update();

			// Fallbacks are filled after the popup appears but before any button can be tapped:
			// the page title for the content and the current URL for the link.
			if (StringUtils.isNullOrEmpty(share_content)) {
				share_content = title;
			}
			if (StringUtils.isNullOrEmpty(share_url)) {
				share_url = url;
			}

			// With no logo from the page, the bundled icon is saved to the external cache
			// directory. The file is named by the hashCode of the string that share_logourl now
			// holds.
			if (StringUtils.isNullOrEmpty(share_logourl)) {
				btm = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_new);
				try {
					share_logourl = "share_logo";
					BitmapCacheUtils.saveImage(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/xfbang/res/cache/pic_cache", share_logourl
							.hashCode()
							+ "", btm);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}
	}

	private void showPopDialog() {

		// Built fresh each time, with width from onCreate, and shown 100px above the bottom edge.
		final PopupWindow win = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.news_detail_pop, null);
		TextView tv_view = (TextView) view.findViewById(R.id.tv_view);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

		tv_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				win.dismiss();
				// view_url holds the last link seen by shouldOverrideUrlLoading, which is the one
				// that opened this popup.
				Uri u = Uri.parse(view_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, u);
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Utils.toast(mContext, "没有找到系统可用浏览器");
					e.printStackTrace();
				}
			}
		});

		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});

		win.setContentView(view);
		// 设置弹出窗体的背景
		win.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_window_bg));
		win.setOutsideTouchable(true);
		win.setFocusable(true);
		win.setTouchable(true);
		win.setWidth(width);
		win.setHeight(LayoutParams.WRAP_CONTENT);
		win.setAnimationStyle(R.style.AnimBottom);
		// Any failure to show the popup is swallowed.
		try {
			win.showAtLocation(findViewById(R.id.frame), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, -100);
		} catch (Exception e) {
		}

	}

	/**
	 * Exposed to the page as local_obj. Only showSource is callable from JavaScript.
	 */
	final class InJavaScriptLocalObj {
		@SuppressLint("NewApi")
		@JavascriptInterface
		public void showSource(String html) {
			html = Html.fromHtml(html).toString();
			UtilsLog.i("result", "soufunclient-->" + html);
			soufunclient = html.split("\\$");

			if (soufunclient != null && "1".equals(soufunclient[0])) {
				Analytics.showPageView("搜房-5.3.1-抽奖结果页");
			}
			// split never returns null. Empty text gives one empty part, so page_id becomes "".
			// More than four parts match no case and leave the fields unchanged.
			if (soufunclient != null && soufunclient.length != 0) {
				switch (soufunclient.length) {
				case 1:
					page_id = soufunclient[0];
					break;
				case 2:
					page_id = soufunclient[0];
					share_content = soufunclient[1];
					break;
				case 3:
					page_id = soufunclient[0];
					share_content = soufunclient[1];
					share_url = soufunclient[2];
					break;
				case 4:
					page_id = soufunclient[0];
					share_content = soufunclient[1];
					share_url = soufunclient[2];
					share_logourl = soufunclient[3];

					UtilsLog.e("result", "share_url~~~" + share_url);
					break;
				}
				// Preloads the logo at 256 by 256 through BitmapManager. Any failure is only
				// logged.
				try {
					BitmapManager b = new BitmapManager(mContext);
					b.loadBitmap(share_logourl, 256, 256, "", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Accepts a lower-cased host that equals either domain or ends with a dot followed by it. A
	 * host that merely ends with the domain text, without the dot, fails. A link with no host,
	 * such as a mailto link, returns false.
	 */
	private static boolean isSiteHost(String link) {
		String host = Uri.parse(link).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("solvivo.com") || host.endsWith(".solvivo.com")
				|| host.equals("fang.com") || host.endsWith(".fang.com");
	}

	private void initViews() {
		wv_wap = (MyWebView) findViewById(R.id.wv_wap);
		progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		rlayout_bottom = (RelativeLayout) findViewById(R.id.rlayout_bottom);

		// The bridge is added only on API 17 and above. Below that the injected call finds no
		// local_obj, and sharing relies on the fallbacks in handleHeaderEvent.
		if (Build.VERSION.SDK_INT >= 17) {
			wv_wap.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		}
	}
}
