/*
 * Holds one store review as text fields.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 店铺评价
 */
public class EvaluationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String username, content, addtime;
}
