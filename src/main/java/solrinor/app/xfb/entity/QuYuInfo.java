/*
 * Holds only a title string and has no other state or behavior.
 */
package solrinor.app.xfb.entity;

/**
 * 大区域实体类
 * 
 * 
 */
public class QuYuInfo {
	public String title;
}
