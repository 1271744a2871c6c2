/*
 * Builds a complete HTML page as a string that shows a user's counts in a table: a header row,
 * then rows for today, yesterday and all time, with columns filled from the blog, pic, tao and
 * score fields of UserInfo. The row height in the CSS is picked from the height argument, so the
 * table's size follows the screen.
 */
package com.solvivo.app.view;

import com.solvivo.app.entity.UserInfo;

import java.io.Serializable;

//我的 列表视图
public class MyTableView implements Serializable
{

	/**
	 * Default row height, used for 800 and for any height no branch below matches.
	 */
	private static String height_800 = "30.5px";

	private static String height_854 = "38px";

	private static String height_1280 = "45px";


	/**
	 * Only 800 and 854 match exactly, and any value above 1100 gets 45px; for example 900 or 1100
	 * falls back to 30.5px. The u argument is dereferenced, so it must not be null.
	 */
	public static String getHTML(UserInfo u,int height)
	{
		String h = height_800;

		if (height == 800) {
			h = height_800;
		}
		else if (height == 854) {
			h = height_854;
		}else if (height > 1100) {
			h = height_1280;
		}

		// The same h sets both th and td heights. In the today row only the first cell stays bold,
		// because the other cells override it with normal weight.
		String s = "<html><head><style type=\"text/css\">body{margin:0px;align:center;padding:0px;}th{height:" + h + ";border:0px;border-right:1px #dedede solid;border-bottom:1px #dedede solid;background:#d4d4d4;padding-top:0px;padding-bottom:0px;color:#313232;}td{height:" + h + ";border:0px;border-right:1px #dedede solid;border-bottom:1px #dedede solid;padding-top:3px;padding-bottom:3px;font-weight:bolder;color:#313232;}</style></head><body>"
				+ "<div style=\"height:1px;width:100%;background:#dedede;margin-bottom:1px;\"></div>"
				+ "<table cellspacing=\"0\" width=\"100%\" cellpadding=\"0\" style=\"border:0px;border-top:#d4d4d4 1px solid;margin:auto;border-left:#dedede 1px solid;;text-align:center;\">"
				+ "<tr><th width=\"20%\" >&nbsp;</th>" + "<th width=\"20%\">动态</th>" + "<th width=\"20%\" >图片</th>" + "<th width=\"20%\" >房源</th>" + "<th width=\"20%\" >积分</th></tr>"
				+ "<tr ><td width=\"20%\">今日</td><td width=\"20%\" style=\"font-weight:normal;\">" + u.blog_today + " </td><td width=\"20%\" style=\"font-weight:normal;\">" + u.pic_today + "</td><td width=\"20%\" style=\"font-weight:normal;\">" + u.tao_today + "</td><td width=\"20%\" style=\"font-weight:normal;\">" + u.score_today + "</td></tr>"
				+ "<tr ><td width=\"20%\" style=\"font-weight:normal;\">昨日</td><td width=\"20%\" style=\"font-weight:normal;\">" + u.blog_yesterday + "</td><td width=\"20%\" style=\"font-weight:normal;\">" + u.pic_yesterday + "</td><td width=\"20%\" style=\"font-weight:normal;\">" + u.tao_yesterday + "</td><td width=\"20%\" style=\"font-weight:normal;\">" + u.score_yesterday + "</td></tr>"
				+ "<tr><td width=\"20%\" style=\"font-weight:normal;\">全部</td><td width=\"20%\" style=\"font-weight:normal;\">" + u.blog_all + "</td><td width=\"20%\" style=\"font-weight:normal;\">" + u.pic_all + "</td><td width=\"20%\" style=\"font-weight:normal;\">" + u.tao_all + "</td><td width=\"20%\" style=\"font-weight:normal;\">" + u.score_all + "</td></tr></table></body></html>";
		return s;
	}
}
