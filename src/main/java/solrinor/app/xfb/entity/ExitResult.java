/*
 * Holds the status fields of an exit or withdrawal result.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 退出/提现返回结果
 */
public class ExitResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result, Status, Rate, Bonus;
}
