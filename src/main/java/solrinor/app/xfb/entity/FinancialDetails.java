/*
 * Holds one funds detail entry as text fields.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 资金明细
 */
public class FinancialDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	public String type, money, addTime, orderNo;
}
