/*
 * Holds one batch task's ids, name, task counts, effect start and end times, and user name, mobile
 * and sex. The counts are stored as strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class OutboundTask implements Serializable {
	private static final long serialVersionUID = 1L;
	public String TaskID, BatchID, BatchName, OrderedCount, FinishedTaskCount,EffectStartTime,
			TotalTaskCount, MarkedNoEffectCount, UserName, UserMobile, Sex,EffectEndTime;
}
