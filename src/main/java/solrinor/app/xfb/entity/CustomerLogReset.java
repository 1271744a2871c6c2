package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * Serializable follow-up record that splits a moment into separate String parts (fYear through
 * fSecond) beside the whole fTime and fDate fields.
 */
public class CustomerLogReset implements Serializable {
	/**
	 * 客户跟进日志
	 */
	private static final long serialVersionUID = 1L;

	public String fId;
	public String fYear;
	public String fMonth;
	public String clientId;
	public String fTime;
	public String fDate;
	public String fDay;
	public String fHouer;
	public String fMinute;
	public String fSecond;
	public String fWeek;
	public String note;
	public String addUserid;
	public String isBakuo;

}
