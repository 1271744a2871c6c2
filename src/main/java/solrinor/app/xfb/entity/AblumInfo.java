/*
 * Groups images under one bucket name; count starts at 0 and nothing ties it to imageList's size.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;
import java.util.List;

public class AblumInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String bucketName;

	public List<ImageInfo> imageList;

	public int count = 0;

}
