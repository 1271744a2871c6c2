/*
 * Holds a project's newcode, name and address, plus operastion and its operastion_cn counterpart.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class OfProjectInfoTishi implements Serializable {
	private static final long serialVersionUID = 1L;
	public String newcode, address, operastion_cn, operastion, projname;
}
