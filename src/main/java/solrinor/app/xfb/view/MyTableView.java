/*
 * Builds an HTML document string holding a statistics table for a UserInfo. The CSS row height is
 * picked from the width argument. The table has a header row, then rows for today, yesterday and
 * all time, each filling four columns from the user's blog_, pic_, tao_ and score_ fields.
 */
package solrinor.app.xfb.view;

import java.io.Serializable;

import solrinor.app.xfb.entity.UserInfo;

/**
 * h5表格生成器
 *
 */
public class MyTableView implements Serializable {
	/**
	 * Row heights keyed by width: 45px above 1100, 38px at exactly 854, and 30.5px otherwise.
	 */
	private static String height_1280 = "45px";
	private static String height_854 = "38px";
	private static String height_800 = "30.5px";
	public static String getHTML(UserInfo u,int width){
		
		// The default applies to any width not matched below: 1080 gives 30.5px, 1280 gives 45px
		// and 854 gives 38px.
		String height = height_800;
		if(width == 800){
			height = MyTableView.height_800;
		}else if(width == 854){
			height = MyTableView.height_854;
		}else if(width > 1100){
			height = MyTableView.height_1280;
		}
		
		// th and td share the chosen height; headers get a gray background, and td text is bold
		// except in cells styled normal, which leaves only the today label bold. Each column is
		// 20% wide.
		String s = "<html>"
			+ "<head>"
				+ "<style type=\"text/css\">"
				+ "body{margin:0px;align:center;padding:0px;}"
				+ "th{height:"+height
						+";border:0px;border-right:1px #dedede solid"
						+";border-bottom:1px #dedede solid;background:#d4d4d4"
						+";padding-top:0px;padding-bottom:0px;color:#313232;}"
				+ "td{height:"+height
						+";border:0px;border-right:1px #dedede solid"
						+";border-bottom:1px #dedede solid"
						+";padding-top:3px;padding-bottom:3px;font-weight:bolder;color:#313232;}</style>"
			+ "</head>"
			+ "<body><div style=\"height:1px;width:100%;background:#dedede;margin-bottom:1px;\"></div>"
			+ "<table cellspacing=\"0\" width=\"100%\" cellpadding=\"0\" style=\"border:0px;border-top:#d4d4d4 1px solid;margin:auto;border-left:#dedede 1px solid;;text-align:center;\">"
			+ "<tr><th width=\"20%\" >&nbsp;</th><th width=\"20%\">动态</th><th width=\"20%\" >图片</th><th width=\"20%\" >房源</th><th width=\"20%\" >积分</th></tr>"
			// 今日
			+ "<tr ><td width=\"20%\">今日</td><td width=\"20%\" style=\"font-weight:normal;\">"+u.blog_today+" </td><td width=\"20%\" style=\"font-weight:normal;\">"+u.pic_today+"</td><td width=\"20%\" style=\"font-weight:normal;\">"+u.tao_today+"</td><td width=\"20%\" style=\"font-weight:normal;\">"+u.score_today+"</td></tr>"
			// 昨日
			+ "<tr ><td width=\"20%\" style=\"font-weight:normal;\">昨日</td><td width=\"20%\" style=\"font-weight:normal;\">"+u.blog_yesterday+"</td><td width=\"20%\" style=\"font-weight:normal;\">"+u.pic_yesterday+"</td><td width=\"20%\" style=\"font-weight:normal;\">"+u.tao_yesterday+"</td><td width=\"20%\" style=\"font-weight:normal;\">"+u.score_yesterday+"</td></tr>"
			// 全部
			+ "<tr><td width=\"20%\" style=\"font-weight:normal;\">全部</td><td width=\"20%\" style=\"font-weight:normal;\">"+u.blog_all+"</td><td width=\"20%\" style=\"font-weight:normal;\">"+u.pic_all+"</td><td width=\"20%\" style=\"font-weight:normal;\">"+u.tao_all+"</td><td width=\"20%\" style=\"font-weight:normal;\">"+u.score_all+"</td></tr>"
			+ "</table></body></html>";
		
		
		return s;
	}
}
