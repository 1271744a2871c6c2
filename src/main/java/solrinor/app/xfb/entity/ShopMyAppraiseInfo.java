/*
 * One type mixes per-comment fields such as author, time, is_good and content with list-level
 * count, page, pagesize and good and bad tallies.
 */
package solrinor.app.xfb.entity;

/** 客翼生活版块_》社区购物_》我的评论实体类 */

public class ShopMyAppraiseInfo {
	public String username;
	public String addtime;
	public String is_good;
	public String content;
	public String user_id;
	public String count;
	public String pagesize;
	public String page;
	public String good;
	public String bad;

	public ShopMyAppraiseInfo() {

	}

}
