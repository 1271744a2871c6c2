/*
 * Builds the intents for taking or picking a photo and launches the dialler, mail and share
 * screens. Every launch goes through start, which adds the new-task flag for non-activity contexts
 * and turns a missing handler into a toast. appendLine joins the non-empty text parts of a share
 * with newlines.
 */
package solrinor.app.xfb.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 常用 Intent: 拍照、相册、拨号、邮件和分享。
 */
public class IntentUtils {

	/**
	 * Camera intent that writes the photo to file (the caller reads it back in onActivityResult).
	 */
	public static Intent createShotIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera app saves the photo to this file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * Picks one picture from the gallery; the result's data is its content Uri.
	 */
	public static Intent createAlbumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Opens the dialler with the number filled in; the user places the call.
	 */
	public static void dialPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		start(context, intent);
	}

	/**
	 * Opens a mail app with the address (may be empty), body and subject filled in.
	 */
	public static void sendEmail(Context context, String to, String content, String subject) {
		// SENDTO with a mailto address limits the handlers to mail apps. A null address becomes a
		// bare "mailto:", so the user fills in the recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		start(context, Intent.createChooser(intent, "发送邮件"));
	}

	/**
	 * Shares to one platform. platform is "sms" or an app package, optionally with the share
	 * slot after ";" (the WeChat entries come as "com.tencent.mm;3" for a friend and
	 * "com.tencent.mm;4" for moments; both go to that app's share screen, where the user picks).
	 * For SMS the whole message is content. For an app the text is title, content and url, one a
	 * line, skipping empty parts; imageUrl (the picture's address) is added when given. When the
	 * app is not installed the user is told so.
	 */
	public static void shareUtil(Context context, String platform, String title, String content, String imageUrl,
			String url) {
		String pkg = platform;
		// Only the part before ';' is used: "com.tencent.mm;4" gives the package "com.tencent.mm",
		// and the slot number is ignored.
		int sep = platform.indexOf(';');
		if (sep >= 0) {
			pkg = platform.substring(0, sep);
		}
		if ("sms".equals(pkg)) {
			// Title, url and imageUrl are not sent by SMS; only content goes into sms_body.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", content);
			start(context, intent);
			return;
		}
		StringBuilder text = new StringBuilder();
		appendLine(text, title);
		appendLine(text, content);
		appendLine(text, url);
		// Parts join in this order, one per line: title "T", empty content and url "u" give
		// "T\nu".
		appendLine(text, imageUrl);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(pkg);
		if (!StringUtils.isNullOrEmpty(title)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		// The check runs before starting so that a missing app gets its own message instead of
		// start's generic one. setPackage limits resolution to that package alone.
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			Utils.toast(context, "您还没有安装该客户端，无法分享");
			return;
		}
		start(context, intent);
	}

	/**
	 * Lets the user pick any app that takes shared text; chooserTitle heads the list (null for
	 * the system's). Messaging and mail apps get msgContent, every other app gets content; both
	 * get the picture's address imageUrl on a line of its own when given, and title as subject.
	 */
	public static void getShareTargets(Context context, String title, String msgContent, String content,
			String imageUrl, String chooserTitle) {
		Intent probe = new Intent(Intent.ACTION_SEND);
		probe.setType("text/plain");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> targets = pm.queryIntentActivities(probe, 0);
		if (targets == null || targets.isEmpty()) {
			Utils.toast(context, "没有可以分享的应用");
			return;
		}
		List<Intent> intents = new ArrayList<Intent>();
		for (ResolveInfo info : targets) {
			String pkg = info.activityInfo.packageName;
			// This is a plain substring test on the package name, so any package containing "mms",
			// "sms" or "mail" gets msgContent.
			boolean message = pkg.contains("mms") || pkg.contains("sms") || pkg.contains("mail");
			StringBuilder text = new StringBuilder();
			appendLine(text, message ? msgContent : content);
			appendLine(text, imageUrl);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// Each activity gets its own explicit intent, so each app can receive its own text.
			intent.setClassName(pkg, info.activityInfo.name);
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, text.toString());
			intents.add(intent);
		}
		// The first intent becomes the chooser's target and the rest are offered as extra entries.
		// Removing it first keeps it from being listed twice. The list cannot be empty here
		// because of the check above.
		Intent chooser = Intent.createChooser(intents.remove(0), chooserTitle);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Intent[intents.size()]));
		start(context, chooser);
	}

	private static void appendLine(StringBuilder sb, String part) {
		if (!StringUtils.isNullOrEmpty(part)) {
			// A newline goes only between parts and never before the first, so skipped parts leave
			// no blank lines.
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(part);
		}
	}

	private static void start(Context context, Intent intent) {
		// Starting an activity from a non-activity context, such as the application or a service,
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Utils.toast(context, "没有可以打开的应用");
		}
	}
}
