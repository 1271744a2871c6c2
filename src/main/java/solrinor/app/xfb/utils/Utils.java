/*
 * Static helpers for the screen layer: toasts routed through the app's shared toast, progress
 * dialogs, keyboard control, network, storage and service checks, an animated activity start,
 * asset copying and a bitmap blur. toastLength maps any duration to one of the two Toast constants
 * before every display. fastblur alternates horizontal and vertical boxBlur passes between the
 * pixel array and a scratch array.
 */
package solrinor.app.xfb.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 常用工具: 提示、进度框、软键盘、网络和SD卡状态、服务状态。
 */
public class Utils {

	/**
	 * Toast durations are only short or long. A duration given in milliseconds (any value other
	 * than Toast.LENGTH_SHORT or Toast.LENGTH_LONG) counts as long from 3500 ms up.
	 */
	private static int toastLength(int duration) {
		// LENGTH_SHORT and LENGTH_LONG are 0 and 1 and pass through unchanged. 2000 becomes short
		// and 5000 becomes long.
		if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
			return duration;
		}
		return duration >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
	}

	/**
	 * Shown through the app's single toast (AgentApp.toastMgr) once the app is up, so a new text
	 * replaces the one on screen instead of queuing behind it. A null text shows nothing.
	 */
	public static void toast(Context context, String message, boolean isFront, int duration) {
		if (!isFront || message == null) {
			return;
		}
		// When AgentApp.getSelf() is null, a plain system toast is made from the given context
		// instead.
		if (AgentApp.getSelf() != null) {
			AgentApp.toastMgr.builder.display(message, toastLength(duration));
		} else {
			Toast.makeText(context, message, toastLength(duration)).show();
		}
	}

	/**
	 * isFront is the caller's "activity in front" flag; a screen in the background shows nothing.
	 */
	public static void toast(Context context, String message, boolean isFront) {
		toast(context, message, isFront, Toast.LENGTH_SHORT);
	}

	public static void toast(Context context, String message, int duration) {
		toast(context, message, true, duration);
	}

	public static void toast(Context context, String message) {
		toast(context, message, true, Toast.LENGTH_SHORT);
	}

	public static void toast(Context context, int resId, boolean isFront, int duration) {
		if (!isFront) {
			return;
		}
		if (AgentApp.getSelf() != null) {
			AgentApp.toastMgr.builder.display(resId, toastLength(duration));
		} else {
			Toast.makeText(context, resId, toastLength(duration)).show();
		}
	}

	public static void toast(Context context, int resId, boolean isFront) {
		toast(context, resId, isFront, Toast.LENGTH_SHORT);
	}

	/**
	 * A plain system toast, queued like any other.
	 */
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A screen-wide strip just below the title bar: headerHeight and statusbarHeight (both px) are
	 * added to place it under the header.
	 */
	public static void showWidthToast(Context context, String message, int headerHeight, int statusbarHeight) {
		TextView tv = new TextView(context);
		tv.setText(message);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(15);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(0xcc000000);
		// 10 dp of padding, converted with the screen density.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		Toast toast = new Toast(context);
		toast.setView(tv);
		toast.setDuration(Toast.LENGTH_SHORT);
		// FILL_HORIZONTAL stretches the strip to the screen width, and the y offset counts from
		// the top edge.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, headerHeight + statusbarHeight);
		toast.show();
	}

	public static Dialog showProcessDialog(Context context) {
		return showProcessDialog(context, "正在加载...");
	}

	/**
	 * Shows and returns a spinning progress dialog; the caller dismisses it. Back cancels it.
	 */
	public static Dialog showProcessDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		// A touch outside does not cancel the dialog; only Back does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Like showProcessDialog, but the dialog sits at the top of the screen, y px down (e.g. just
	 * under the header, over the picture being uploaded).
	 */
	public static Dialog showProcessPicDialog(Context context, String message, int y) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams params = window.getAttributes();
		// With the TOP gravity set above, y counts down from the top edge. The attributes are
		// applied before show, so the first layout already uses them.
		params.y = y;
		window.setAttributes(params);
		dialog.show();
		return dialog;
	}

	/**
	 * Hides the input method for whatever view of the activity holds the focus.
	 */
	public static void hideSoftKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With nothing focused, the decor view still supplies a window token, which
			// hideSoftInputFromWindow needs.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKeyBroad(Context context, EditText editText) {
		// The field must hold the focus for showSoftInput to open the keyboard for it.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftKeyBroad(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * For a field in a screen that is still being laid out: the keyboard is asked for after
	 * 300 ms, when the field can take the focus.
	 */
	public static void showKeyBoardLater(final Context context, final EditText editText) {
		// Posting to the main looper runs the request on the UI thread, whichever thread calls
		// this method.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftKeyBroad(context, editText);
			}
		}, 300);
	}

	/**
	 * className is the service's full class name, e.g. ChatService.class.getName().
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for the whole list rather than a capped number of entries.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			// Full class names are compared exactly, so a simple name such as "ChatService" never
			// matches.
			if (info.service != null && className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True while some network is connected; callers show their own message otherwise.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// An active network that is still connecting counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * "wifi" on Wi-Fi; on a mobile network the APN name in lower case (e.g. "cmnet"), or "mobile"
	 * when it has none; "" without a network.
	 */
	public static String getApnType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// On a mobile network the extra info holds the APN name. isNullOrEmpty also maps the text
		// "null" to "mobile".
		String extra = info.getExtraInfo();
		if (StringUtils.isNullOrEmpty(extra)) {
			return "mobile";
		}
		return extra.toLowerCase();
	}

	/** SD卡是否挂载 */
	public static boolean checkSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD卡是否可读(挂载或只读挂载) */
	public static boolean checkSDCardRead() {
		String state = Environment.getExternalStorageState();
		// Unlike checkSDCardPresent, this also counts read-only media as readable.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/** 文件是否存在 */
	public static boolean checkSDCardFile(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Starts the activity with the same slide-in used by BaseActivity.startActivityForAnima.
	 */
	public static void startAnimActivity(Intent intent, Activity activity) {
		// overridePendingTransition must come right after startActivity to apply to this
		// transition.
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Copies the asset fileName into the directory dirPath under the same name, replacing an
	 * older copy. Returns false if the copy failed.
	 */
	public static boolean retrieveApkFromAssets(String fileName, String dirPath, Context context) {
		InputStream is = null;
		OutputStream os = null;
		try {
			File dir = new File(dirPath);
			// Missing parent folders are created. If that fails, opening the output throws and the
			// method returns false.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			is = context.getAssets().open(fileName);
			// FileOutputStream truncates an existing file, which is how an older copy gets
			// replaced.
			os = new FileOutputStream(new File(dir, fileName));
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			// Data is flushed before reporting success; both streams are closed in finally on
			// every path.
			os.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Blurs a copy of the bitmap (the source is left as it is): three passes of a box blur of the
	 * given radius in each direction, which come close to a Gaussian blur. A radius below 1 or a
	 * null bitmap returns null.
	 */
	public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
		if (sentBitmap == null || radius < 1) {
			return null;
		}
		// The copy is a mutable ARGB_8888 bitmap, so setPixels can write back and every pixel has
		// four 8-bit channels to unpack.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Each pass blurs rows from pix into tmp, then columns from tmp back into pix, so pix
		// holds the latest result after every pass.
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * One box-blur pass along rows (horizontal) or columns, reading src and writing dst. Each
	 * channel is the mean over the window [i - r, i + r], edges clamped.
	 */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		// Rows are contiguous, stepping by 1 from line * w. Columns start at the column index and
		// step by w to reach the next row.
		int step = horizontal ? 1 : w;
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int base = horizontal ? line * w : line;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Primes the window for position 0 over offsets -r..r. Clamping repeats the edge pixel
			// for the offsets before the start.
			for (int i = -r; i <= r; i++) {
				int p = src[base + clamp(i, len) * step];
				// >>> keeps alpha unsigned, from 0 to 255, where >> would make it negative for
				// alpha of 128 and above.
				sa += (p >>> 24);
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// Writes the truncated mean, then slides the window by dropping the pixel at i - r
				// and adding the one at i + r + 1. With r = 1, a channel row of 0, 30, 60 gives
				// sums 30, 90, 150 and outputs 10, 30, 50.
				dst[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				int out = src[base + clamp(i - r, len) * step];
				int in = src[base + clamp(i + r + 1, len) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		// Out-of-range positions take the nearest edge, so the edge pixel stands in for the pixels
		// beyond it.
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
