/*
 * Serializable container that pairs a ListBean header with a map from string keys to lists of T.
 * It also holds a MyCustomerInfo for the customer detail data, used as a raw type. Each part is
 * null until its setter runs.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ListBeanResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private ListBean bean;
	private HashMap<String, ArrayList<T>> map;
	// 客户详情整体数据(getCustomerPullXml)
	private MyCustomerInfo myCusomter;
	public MyCustomerInfo getMyCusomter() {
		return myCusomter;
	}
	public void setMyCusomter(MyCustomerInfo myCusomter) {
		this.myCusomter = myCusomter;
	}
	public ListBean getBean() {
		return bean;
	}
	public void setBean(ListBean bean) {
		this.bean = bean;
	}
	public HashMap<String, ArrayList<T>> getMap() {
		return map;
	}
	public void setMap(HashMap<String, ArrayList<T>> map) {
		this.map = map;
	}

}
