/*
 * Plain holder of four String fields with no methods.
 */
package solrinor.app.xfb.entity;

public class AttentionInfo {
	private static final long serialVersionUID = -3689337682020920334L;
	public String projname;
	public String registdate;
	public String newcode;
	public String count;
	
}
