/*
 * String constants for analytics event categories, actions and labels, grouped under click and
 * slide actions.
 */
package solrinor.app.xfb.utils.analytics;

/**
 * 应用统计用 事件监测常量
 *
 */
public class AnalyticsConstant {

	/**
	 * 点击
	 */
	public static final String CLICKER = "点击";

	/**
	 * ASSESS differs from CATEGORY_ASSESS only in its last character, so the two are separate
	 * strings.
	 */
	public static final String ASSESS = "房产评估-1.0.0-小区展示";
	/**
	 * 小区展示页
	 */
	public static final String CATEGORY_ASSESS = "房产评估-1.0.0-小区展示页";
	/**
	 * 点击 分享小区
	 */
	public static final String CLICKER_SHARE = "分享小区";
	
	/**
	 * Click label text meaning "go on to a precise assessment".
	 */
	public static final String CLICKER_ACCURATE = "去进行精准评估";
	/**
	 * 滑动
	 */
	public static final String SLIDE = "滑动";
	/**
	 * 滑动 滑竿拖动
	 */
	public static final String SLIDE_SEEKBAR = "滑竿拖动";
	/**
	 * 滑动 滑竿增加
	 */
	public static final String CLICKER_SBR_ADD = "滑竿增加";
	/**
	 * 滑动 滑竿减小
	 */
	public static final String CLICKER_SBR_SUBTRACT = "滑竿减小";
}
