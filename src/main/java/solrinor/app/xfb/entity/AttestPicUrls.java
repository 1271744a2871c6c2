/*
 * Serializable holder of a single String field, tempFiepath.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class AttestPicUrls implements Serializable {

	/**
	 * 认证图片，需要临时保存后上传
	 */
	private static final long serialVersionUID = 1L;

	public String tempFiepath;
}
