/*
 * Holds one customer and task pairing with mobile, name, sex and start time.
 */
package solrinor.app.xfb.entity;

/**
 * 直招任务列表
 * 
 */
public class TaskInfo{
	private static final long serialVersionUID =1L;
	
	public String CustomerID;
	public String UserMobile;
	public String UserName;
	public String TaskID;
	public String Sex;
	public String EffectStartTime;

}
