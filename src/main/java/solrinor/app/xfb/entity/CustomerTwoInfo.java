/*
 * One row in the customer detail order list; viewtype chooses which row layout is shown.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 客户详情中的订单(认购/签约)信息
 */
public class CustomerTwoInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String _id, dingdan_id, projname, huxing, sellername, state, aftertaxmoney, createtime, updatetime, qianyue_begintime, qianyue_endtime;
	/** 列表行类型 0:头部 1:订单 3:订单占位/底部 4:红包头部 5:红包 6:其他头部 7:其他 */
	public int viewtype;

	public CustomerTwoInfo() {
	}

	/**
	 * Used for header and footer rows, which carry only a viewtype.
	 */
	public CustomerTwoInfo(int viewtype) {
		this.viewtype = viewtype;
	}
}
