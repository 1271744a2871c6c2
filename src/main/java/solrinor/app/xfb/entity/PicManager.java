/*
 * Holds a picture type, its pictype_cn label, the first picture and the picture count as strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 图片管理信息实体类
 * 
 * 
 */
public class PicManager implements Serializable {
	private static final long serialVersionUID = 8414828176624567511L;
	public String pictype, firstpic, piccount, pictype_cn;
}
