/*
 * Pairs the customer detail bean with per-node lists, which a caller sets and later reads back
 * through the accessors.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户详情:整体数据和各根节点对应的列表
 */
public class ListBeanCustomerDetailResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private ListBeanCustomerDetail bean;
	/**
	 * Keyed by node name, with each key holding that node's list of T items. It stays null until
	 * setMap is called.
	 */
	private HashMap<String, ArrayList<T>> map;
	public ListBeanCustomerDetail getBean() {
		return bean;
	}
	public void setBean(ListBeanCustomerDetail bean) {
		this.bean = bean;
	}
	public HashMap<String, ArrayList<T>> getMap() {
		return map;
	}
	public void setMap(HashMap<String, ArrayList<T>> map) {
		this.map = map;
	}

}
