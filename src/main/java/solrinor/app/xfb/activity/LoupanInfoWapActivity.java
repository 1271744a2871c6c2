/*
 * The constructor sets the extra name and the title, so both are in place before any lifecycle
 * callback runs.
 */
package solrinor.app.xfb.activity;

/**
 * 我的楼盘信息页：打开服务端给出的楼盘地址 LoupanUrl,页面和公告链接页一样
 */
public class LoupanInfoWapActivity extends XfWapActivity {

	public LoupanInfoWapActivity() {
		urlExtra = "LoupanUrl";
		pageTitle = "楼盘信息";
	}
}
