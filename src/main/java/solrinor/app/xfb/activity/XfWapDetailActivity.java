/*
 * Shows a web page to a logged-in user in an in-app WebView, with back, forward and refresh
 * buttons and a share menu. onCreate sends a user who is not logged in to the login screen.
 * Otherwise it adds a scheme to xf_url if needed, picks the header title from the "from" extra,
 * and loads the page with user cookies and extra headers. Each finished page runs a script that
 * hands text from its soufunclient element to InJavaScriptLocalObj, which fills page_id and the
 * share fields. The header's right button opens a share popup that uses those fields, falling back
 * to the page title and URL. Links in the page go through shouldOverrideUrlLoading, which dials
 * phone links, opens a separate activity for one page, and loads all other links itself.
 */
package solrinor.app.xfb.activity;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.wxapi.WXEntryActivity;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import solrinor.app.xfb.manager.image.BitmapCacheUtils;
import solrinor.app.xfb.manager.image.BitmapManager;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.MyWebView;
import solrinor.app.xfb.view.SharePopupWindow;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * 活动页
 */
@SuppressLint("NewApi")
public class XfWapDetailActivity extends BaseActivity {

	Context mContext;
	/** url */
	String url;
	/** title */
	String title;
	/** 来源(zixun、chat等),决定标题 */
	private String from;
	/** 网络地址 */
	String xf_url;
	/** webview对象 */
	MyWebView wv_wap;
	/** 底部布局(前进后退) */
	RelativeLayout rlayout_bottom;

	/** webview-进进度条 */
	private ProgressBar progressBar3;
	/** 前进、后退、刷新 */
	ImageView iv_left, iv_right, iv_refresh;
	/**
	 * Set only in display(), when xf_url is non-empty. shouldOverrideUrlLoading reads it, so if
	 * display() skipped the load it stays 0 and links load without the extra headers.
	 */
	int sysVersion;
	private SharePopupWindow popupWindow;
	private Bitmap btm;
	/**
	 * Pieces of the last soufunclient text, split on '$'; their count decides which share fields
	 * showSource sets.
	 */
	private String[] soufunclient;
	/**
	 * onClick picks entries by index: 3 with suffix ";3", 4 with ";4", and 5 for SMS. Entries 3
	 * and 4 hold the same string, so the suffix and the other arguments tell those two shares
	 * apart.
	 */
	String[] packageNames = { "com.sina.weibo", "com.tencent.WBlog",
			"com.qzone", "com.tencent.mm", "com.tencent.mm", "sms" };
	/**
	 * Each scheduled task only posts a message, so the view changes happen in the handler, not on
	 * the timer thread.
	 */
	private Timer timer = new Timer();
	/**
	 * Set once progress reaches 90, so the end-of-load task is scheduled once per load. It is
	 * cleared again whenever progress is below 90, as at the start of the next load.
	 */
	private boolean isLoader_90 = false;
	/** 要分享的内容 */
	private String share_content = ""; // 必填
	/** 要分享的链接 */
	private String share_url = ""; // 必填
	/** 要分享的图片logo链接 */
	private String share_logourl = ""; // 图片地址可不填
	/** 咨询页加载的URL */
	private String load_url = "";
	/** 页面标识 */
	private String page_id = "";
	/** 当前跳转的URL */
	private String view_url = "";
	/**
	 * Popup width in pixels for showPopDialog. onCreate replaces it with the screen width minus
	 * 20dp: 1080 px at density 3 gives 1080 - 60 = 1020.
	 */
	private int width = 320;
	private float density = 1;
	/**
	 * Static, so it outlives this instance. It is set when the iv_pyquan share is tapped and is
	 * checked in onResume together with WXEntryActivity.isShared.
	 */
	private static boolean isPyq = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For a logged-out user, the login screen starts with these extras and this activity
		// finishes. The cookie code is only reached after a logged-in start.
		if (!mApp.isLogined()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("date", "2");
			if (null != mApp.getUserInfo_Xfb())
				intent.putExtra("username", mApp.getUserInfo_Xfb().username);
			startActivity(intent);
			finish();
		} else {
			Analytics.showPageView("新房帮app-2.6.1-活动页");
			width = getResources().getDisplayMetrics().widthPixels;
			density = getResources().getDisplayMetrics().density;
			// A width under 10 px is replaced by 300dp, which is 900 px at density 3.
			if (width < 10) {
				width = (int) (300 * density);
			} else {
				width = (int) ((width) - 20 * density);
			}
			setView(R.layout.xfb_xf_wap, 1);
			xf_url = getIntent().getStringExtra("xf_url");
			from = getIntent().getStringExtra("from");
			if (!StringUtils.isNullOrEmpty(from) && "zixun".equals(from)) {
				setTitle("返回", "资讯详情", "");
			} else if (!StringUtils.isNullOrEmpty(from) && "chat".equals(from)) {
				setTitle("返回", "链接详情", "");
			} else {
				setTitle("返回", "活动详情", "");
			}
			if (!StringUtils.isNullOrEmpty(xf_url) && !xf_url.contains("http://")
					&& !xf_url.contains("https://")) {
				xf_url = "http://" + xf_url;
			}
			title = "";
			mContext = this;
			initViews();
			registerListener();
			display();
		}
	}

	/** 处理未分享完成之前.操作其他页面,返回时,未及时显示状态. */
	@Override
	protected void onResume() {
		super.onResume();
		// The page reloads with a success flag only after an iv_pyquan share started here, only
		// when page_id is "1", and only once WXEntryActivity reports the share done. Both flags
		// are cleared first, so a later resume does not append the flag again.
		if (null != page_id && XfWapDetailActivity.isPyq) {
			if ("1".equals(page_id)) {
				if (WXEntryActivity.isShared) {
					isPyq = false;
					WXEntryActivity.isShared = false;
					// load_url is the last finished page: "…/draw?id=3" becomes
					// "…/draw?id=3&share=1".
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
			addCookie(load_url);
			// Same rule as display(), but it reads the SDK level from the string field instead of
			// sysVersion. Above level 8, the headers from Apn.getHeads() go with the request.
			if (Integer.parseInt(Build.VERSION.SDK) > 8) {
				Map<String, String> map = Apn.getHeads();
				wv_wap.loadUrl(load_url, map);
			} else {
				wv_wap.loadUrl(load_url);
			}
		}
	}

	/** 加载url */
	private void display() {

		if (!StringUtils.isNullOrEmpty(xf_url)) {
			addCookie(xf_url);
			sysVersion = Build.VERSION.SDK_INT;
			if (sysVersion > 8) {
				wv_wap.loadUrl(xf_url, Apn.getHeads());
			} else {
				wv_wap.loadUrl(xf_url);
			}
		}
	}

	/** 为Cookie添加前置参数 */
	private void addCookie(String url) {
		// The sync manager is created before CookieManager is used. sync() at the end pushes the
		// four cookies to storage before the caller starts the load.
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "APP_UserID="
				+ mApp.getUserInfo_Xfb().userid);
		cookieManager.setCookie(url, "APP_Username="
				+ mApp.getUserInfo_Xfb().username);
		cookieManager.setCookie(url, "APP_mobilephone="
				+ mApp.getUserInfo_Xfb().telephone);
		// The sign is the MD5 of userid, username and telephone joined by two fixed separators, so
		// the page can check the three cookies against it. Changing the order or the separators
		// changes every sign.
		String APP_sign = mApp.getUserInfo_Xfb().userid
				+ "YOUR_SIGN_SALT_1"
				+ mApp.getUserInfo_Xfb().username
				+ "YOUR_SIGN_SALT_2"
				+ mApp.getUserInfo_Xfb().telephone;
		APP_sign = StringUtils.getMD5Str(APP_sign);
		cookieManager.setCookie(url, "APP_sign=" + APP_sign);
		CookieSyncManager.getInstance().sync();
	}

	private void registerListener() {
		wv_wap.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				UtilsLog.e("msg", "onPageFinished");
				// The share fields are cleared on each finished page so values from the previous
				// page don't carry over. The script call below refills them; if no callback
				// arrives, the header share falls back to the page title and URL.
				share_content = null;
				share_url = null;

				// Sends the inner HTML of the first soufunclient element to showSource. The bridge
				// is registered only on level 17 and up, so on lower levels no callback arrives.
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('soufunclient')[0].innerHTML);");
				load_url = url;
				if (!StringUtils.isNullOrEmpty(from) && "zixun".equals(from)) {
					setTitle("返回", "资讯详情", "分享");
				} else if (!StringUtils.isNullOrEmpty(from)
						&& "chat".equals(from)) {
					setTitle("返回", "链接详情", "分享");
				} else {
					setTitle("返回", "活动详情", "分享");
				}
				UtilsLog.e("result", url + "");
				if (wv_wap.canGoBack()) {
					iv_left.setEnabled(true);
					iv_left.setImageResource(R.drawable.xfb_left);
				} else {
					iv_left.setEnabled(false);
					iv_left.setImageResource(R.drawable.xfb_left_liulan);
				}
				if (wv_wap.canGoForward()) {
					iv_right.setEnabled(true);
					iv_right.setImageResource(R.drawable.xfb_right);
				} else {
					iv_right.setEnabled(false);
					iv_right.setImageResource(R.drawable.xfb_right_liulan);
				}
			}

			// Every branch returns true, so the WebView never follows a link by itself; ordinary
			// links are loaded below with headers, and with cookies when the host matches.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view_url = url;
				UtilsLog.e("msg", url);
				UtilsLog.e("msg", "shouldOverrideUrlLoading");
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (url.startsWith("wtai:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url.replace("wtai://wp/mc;", "tel:")));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (url.contains("ChannelPage/Index.html")) {
					startActivityForAnima(new Intent(mContext,LoanWebViewActivity.class));
				}else {
					iv_refresh.setVisibility(View.GONE);
					progressBar3.setVisibility(View.VISIBLE);
					// Only when no "from" extra was given, src=client is added once. "p?id=5"
					// becomes "p?id=5&src=client" and "p" becomes "p?src=client". A URL already
					// holding "?src=client" or "?&src=client" is left unchanged.
					if (StringUtils.isNullOrEmpty(from)) {
						if (view_url.indexOf("?") > -1) {
							if (!(view_url.indexOf("?&src=client") > -1 || view_url
									.indexOf("?src=client") > -1)) {
								view_url += "&src=client";
							}
						} else {
							view_url += "?src=client";
						}
					}
					if (!StringUtils.isNullOrEmpty(view_url)
							&& !view_url.contains("http://")
							&& !view_url.contains("https://")) {
						view_url = "http://" + view_url;
					}
					UtilsLog.e("result", "====" + view_url);
					// User cookies go only to links on the same host as xf_url, compared ignoring
					// case. Links to other hosts, and URLs with no host, load without them.
					String host = Uri.parse(view_url).getHost();
					if (host != null && !StringUtils.isNullOrEmpty(xf_url)
							&& host.equalsIgnoreCase(Uri.parse(xf_url).getHost())) {
						addCookie(view_url);
					}
					if (sysVersion > 8) {
						Map<String, String> map = Apn.getHeads();
						wv_wap.loadUrl(view_url, map);
					} else {
						wv_wap.loadUrl(view_url);
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		wv_wap.setWebChromeClient(new WebChromeClient() {

			// The app dialog replaces the platform alert, and returning true tells the WebView the
			// alert is handled. The page stays blocked until result.confirm() runs, which both the
			// OK button and cancelling do.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext).setTitle("提示")
						.setMessage(message).setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
										dialog.cancel();
									}
								});
				builder.create();
				// 返回键关掉提示框时也交回网页
				builder.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.confirm();
					}
				});

				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 90% the page counts as loaded: 10 ms later the timer posts message 1, which
				// swaps the spinner for the refresh icon. The latch stops later callbacks between
				// 90 and 100 from scheduling more tasks.
				if (newProgress >= 90) {
					if (!isLoader_90) {
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								Message m = new Message();
								m.what = 1;
								{
									handler.sendMessage(m);
								}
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
		wv_wap.setDownloadListener(new DownloadListener() { // wap中下载
					@Override
					public void onDownloadStart(String url,
							String userAgent, String contentDisposition,
							String mimetype, long contentLength) {
						// Downloads are not handled in the WebView; the URL goes to whatever
						// activity views it.
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		iv_refresh.setOnClickListener(this);
	}

	/**
	 * Created as a field on the main thread, so messages from the timer thread update the views
	 * there. Message 1 ends the loading state; any other value shows the open-in-browser popup.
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
		};
	};

	/**
	 * The share buttons send share_content and share_url, which showSource or the header fallback
	 * filled before the popup opened, then dismiss the popup.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;
		case R.id.iv_wxhy:// 微信好友
			Analytics.trackEvent("新房帮app-2.6.1-活动页", "点击", "微信好友分享");
			IntentUtils.shareUtil(mContext, packageNames[3] + ";3", "新房帮",
					share_content, share_logourl, share_url);
			popupWindow.dismiss();
			break;
		case R.id.iv_pyquan:// 朋友圈
			// Lets onResume reload with the share flag once WXEntryActivity reports success.
			isPyq = true;
			Analytics.trackEvent("新房帮app-2.6.1-活动页", "点击", "微信朋友圈分享");
			IntentUtils.shareUtil(mContext, packageNames[4] + ";4", share_content,
					share_content, share_logourl, share_url);
			popupWindow.dismiss();
			break;
		case R.id.iv_share_sms:
			Analytics.trackEvent("新房帮app-2.6.1-活动页", "点击", "短信分享");
			// SMS gets the text and link joined into one body, with no title or image.
			IntentUtils.shareUtil(mContext, packageNames[5], "", share_content
					+ share_url, "", "");
			popupWindow.dismiss();
			break;
		case R.id.iv_copylink:
			Analytics.trackEvent("新房帮app-2.6.1-活动页", "点击", "复制链接");
			// 得到剪贴板管理器
			ClipboardManager cmb = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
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
			iv_refresh.setVisibility(View.GONE);
			progressBar3.setVisibility(View.VISIBLE);
			wv_wap.reload();
			break;
		}
	}

	/**
	 * Mode 0 (left) returns result 1234 and finishes; mode 1 (right) opens the share popup. The
	 * two checks are separate, so the log line runs for both modes.
	 */
	@Override
	protected void handleHeaderEvent(int mode) {
		// mode 0为左边点击事件，1为右边点击事件
		if (mode == 0) {
			Intent in = new Intent(this, MyCollectionPageActivity.class);
			setResult(1234, in);
			finish();
		}
		UtilsLog.e("msg", "handleHeaderEvent");
		if (mode == 1) {
			Analytics.trackEvent("新房帮app-2.6.1-活动页", "点击", "分享");
			// Title and URL are read at tap time as the fallback share text and link.
			title = wv_wap.getTitle();
			url = wv_wap.getUrl();
			if (!StringUtils.isNullOrEmpty(title)) {
				// Cuts the title at this suffix: "Open day_房产资讯-News" becomes "Open day". A title
				// without the suffix is kept whole.
				int index = title.indexOf("_房产资讯-");
				if (index > -1) {
					title = title.substring(0, index);
				}
			}

			// 分享布局
			popupWindow = new SharePopupWindow(this, this);
			popupWindow.showAtLocation(findViewById(R.id.frame),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popupWindow.setCopyLinkVisibility(View.VISIBLE);
			popupWindow.update();

			// 如果没有获得js传递的分享内容,则置为咨询页默认值
			if (StringUtils.isNullOrEmpty(share_content))
				share_content = title;
			if (StringUtils.isNullOrEmpty(share_url))
				share_url = url; // 分享链接url
			// When the page gave no image link, the app icon is written to external storage under
			// the hash of "share_logo". share_logourl is set before the write, so it stays
			// "share_logo" even if the write fails.
			if (StringUtils.isNullOrEmpty(share_logourl)) {
				btm = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.xfb_icon_new);
				try {
					share_logourl = "share_logo";
					// 存储到sd卡
					BitmapCacheUtils.saveImage(
							Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/xfbang/res/cache/pic_cache", String
									.valueOf(share_logourl.hashCode()), btm);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Popup that offers to open view_url, the last link passed to shouldOverrideUrlLoading, in an
	 * external browser. Because it has a background and is focusable and outside-touchable, a tap
	 * outside it closes it.
	 */
	private void showPopDialog() {
		final PopupWindow win = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.xfb_news_detail_pop, null);
		TextView tv_view = (TextView) view.findViewById(R.id.tv_view);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				win.dismiss();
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
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});
		win.setContentView(view);
		win.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.xfb_pop_window_bg));

		win.setOutsideTouchable(true);
		win.setFocusable(true);
		win.setTouchable(true);
		win.setWidth(width);
		win.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		win.setAnimationStyle(R.style.AnimBottom);
		// showAtLocation needs the frame view attached; any exception is swallowed and no popup
		// appears.
		try {
			win.showAtLocation(findViewById(R.id.frame), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, -100);
		} catch (Exception e) {
		}
	}

	/** UI控件 */
	private void initViews() {
		wv_wap = (MyWebView) findViewById(R.id.wv_wap);
		progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		rlayout_bottom = (RelativeLayout) findViewById(R.id.rlayout_bottom);

		// From level 17, only methods marked @JavascriptInterface are reachable from the page.
		// Below 17 the page's share data is never read.
		if (Build.VERSION.SDK_INT >= 17) {
			wv_wap.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		}
	}

	final class InJavaScriptLocalObj {
		@SuppressLint("NewApi")
		@JavascriptInterface
		public void showSource(String html) {
			// Strips the markup and decodes entities, then splits on a literal '$'. "1$text$link"
			// gives page_id "1", share_content "text" and share_url "link".
			String s = Html.fromHtml(html).toString();
			UtilsLog.i("result", "soufunclient-->" + s);
			soufunclient = s.split("\\$");
			if (null != soufunclient && "1".equals(soufunclient[0])) {
				Analytics.showPageView("搜房-5.3.1-抽奖结果页");
			}
			if (null != soufunclient && soufunclient.length != 0) {
				// Each extra piece sets one more field, in this order: page_id, share_content,
				// share_url, share_logourl. Five or more pieces set none of them.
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
				default:
					break;
				}
				// Requests share_logourl at 256 by 256 through BitmapManager. When the page gave
				// no image, this is whatever value the field held before. Failures are printed and
				// ignored.
				try { // for addCache
					BitmapManager bm = new BitmapManager(mContext);
					bm.loadBitmap(share_logourl, 256, 256, "", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
