package com.solvivo.app.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ListBeanResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * bean and map stay null until set. getMap returns the stored map itself, so changes made by a
	 * caller alter this result.
	 */
	private ListBean bean;
	private HashMap<String, ArrayList<T>> map;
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
