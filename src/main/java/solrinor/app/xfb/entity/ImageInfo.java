/*
 * Serializable image entry with a name, update time, id, image and thumbnail paths, and the
 * isSelected and isNetImage flags, which both start false.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String updateTime;
	public String imageId;
	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected = false;
	/** 是否已是网络图片(已上传) */
	public boolean isNetImage = false;
}
