/*
 * Serializable snapshot of loan calculator inputs for commerce, reserve and mixed loans. Amounts,
 * rate types, rates and years are strings, and the three loan types are ints.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class LoanDataSave implements Serializable {

	private static final long serialVersionUID = 1L;

	public String commerce_data;

	public String commerce_rate_type;

	public String commerce_rate;

	public String commerce_years;

	public String mix_data;
	public String mix_rate_s;
	public String mix_rate_g;
	public String mix_rate_type;
	public String mix_years;

	public String reserve_data;

	public String reserve_rate;

	public String reserve_years;

	public int s_loanType;

	public int g_loanType;

	public int m_loanType;

	/**
	 * Each month term starts at 240, which is 20 years, and keeps that value unless assigned.
	 */
	public int loanMonth_s = 240;
	public int loanMonth_g = 240;
	public int loanMonth_mix = 240;

}
