/*
 * Holds the visit commission amount as text.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 到访佣金信息
 */
public class Dfylinfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String award;
}
