/*
 * Holds a result and message status plus title, pics, content and add_time; it is not
 * Serializable.
 */
package solrinor.app.xfb.entity;

/** 客翼生活版块_》社区购物_》内容实体类 */

public class ShopDetailsInfo {
	public String result;
	public String message;
	public String title;
	public String pics;
	public String content;
	public String add_time;

	/**
	 * The explicit no-arg constructor leaves every field null.
	 */
	public ShopDetailsInfo() {
	}

}
