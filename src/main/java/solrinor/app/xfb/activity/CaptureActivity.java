/*
 * Scan screen. On each resume, decodeFrame supplies the scanned text; non-empty text is trimmed
 * and passed to handleDecode. handleDecode picks the target screen from the text's prefix, copies
 * card fields into extras through putCardField, starts that screen and finishes this one, so going
 * back does not return here. Empty text leaves the viewfinder page showing.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.utils.StringUtils;

/**
 * 扫一扫：取景解码二维码,名片码转到扫描结果页(ScanActivity),其它内容转到详细资料页(ScanResultActivity)
 */
public class CaptureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_capture, 1);
		setTitle("返回", "扫一扫", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		String result = decodeFrame();
		if (!StringUtils.isNullOrEmpty(result)) {
			handleDecode(result.trim());
		}
	}

	/**
	 * 取景解码。摄像头是设备:这里由替身给出扫到的内容,即设置 solvivo.scan 的值;
	 * 没有内容时停在取景页。
	 */
	private String decodeFrame() {
		return System.getProperty("solvivo.scan");
	}

	/**
	 * 处理扫描结果。MECARD/VCARD 名片取姓名、电话、网址、公司;其它内容(网址或文字)交给详细资料页。
	 */
	private void handleDecode(String result) {
		Intent intent = new Intent();
		// The MECARD prefix is matched case-sensitively, while BEGIN:VCARD is matched in any case.
		if (result.startsWith("MECARD:")) {
			intent.setClass(mContext, ScanActivity.class);
			// MECARD:N:张三;TEL:138...;URL:...;ORG:...;;
			for (String field : result.substring(7).split(";")) {
				// substring(7) skips "MECARD:". Because split drops trailing empty strings,
				// "N:A;TEL:1;;" yields the fields "N:A" and "TEL:1".
				putCardField(intent, field);
			}
		} else if (result.toUpperCase().startsWith("BEGIN:VCARD")) {
			intent.setClass(mContext, ScanActivity.class);
			// Lines are split on both LF and CRLF.
			for (String line : result.split("\\r?\\n")) {
				// 去掉属性参数,如 TEL;TYPE=CELL:138... 取 TEL
				int colon = line.indexOf(':');
				if (colon > 0) {
					String key = line.substring(0, colon).split(";")[0].toUpperCase();
					// FN is treated as N, so whichever name line comes first fills "name". The key
					// is rejoined with the value, so "TEL;TYPE=CELL:123" becomes "TEL:123".
					putCardField(intent, ("FN".equals(key) ? "N" : key) + line.substring(colon));
				}
			}
		} else {
			intent.setClass(mContext, ScanResultActivity.class);
			// Any other text, a web address or plain words, is passed whole as the "url" extra.
			intent.putExtra("url", result);
		}
		startActivityForAnima(intent);
		finish();
	}

	/** 名片字段写入ScanActivity读取的extra,同名字段保留第一个 */
	private void putCardField(Intent intent, String field) {
		int colon = field.indexOf(':');
		// A field with no colon, or with the colon first and so an empty key, is ignored.
		if (colon < 1) {
			return;
		}
		String key = field.substring(0, colon).toUpperCase();
		// Semicolons inside a value become spaces, so a structured name "A;B;;;" becomes "A B"
		// after trimming.
		String value = field.substring(colon + 1).replace(";", " ").trim();
		String extra = null;
		if ("N".equals(key)) {
			extra = "name";
		} else if ("TEL".equals(key)) {
			extra = "phone";
		} else if ("URL".equals(key)) {
			extra = "url";
		} else if ("ORG".equals(key)) {
			extra = "org";
		}
		// Unknown keys and empty values are skipped, and a key already set keeps its first value.
		if (extra != null && !StringUtils.isNullOrEmpty(value) && intent.getStringExtra(extra) == null) {
			intent.putExtra(extra, value);
		}
	}
}
