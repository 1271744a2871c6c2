/*
 * Holds one returning-customer record as text.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 老客记录
 */
public class LaoKeJiLu implements Serializable {
	private static final long serialVersionUID = 1L;
	public String _newcode, realname, phone, projname, state, createtime;
}
