/*
 * A serializable holder for a list of GenjintagInfo items, so the whole list travels as one
 * object.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 跟进小标签列表(页面间传递)
 */
public class ListGenjintagInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<GenjintagInfo> taglist;
}
