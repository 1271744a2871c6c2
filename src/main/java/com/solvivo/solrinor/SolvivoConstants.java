/*
 * Holds process-wide state as interface constants, so each field is one shared instance that every
 * implementing screen reads and fills directly by its bare name. The references are implicitly
 * final; only the lists' contents change.
 */
package com.solvivo.solrinor;

import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.entity.ApartmentInfo;

/**
 * App-wide shared state (BaseActivity implements this interface, so screens may name the fields
 * without the prefix).
 */
public interface SolvivoConstants {
	/** 聊天数据库读写共用的锁 */
	Object chatObj = new Object();

	/** 楼盘户型列表, ApartmentAblumListActivity 填入, ApartmentAblumSelectActivity 读取 */
	List<ApartmentInfo> louPan = new ArrayList<ApartmentInfo>();

	/** 楼盘图片类别的中文名和类别代码, 两表同序 (PicManagerActivity 填入) */
	List<String> picTypeName = new ArrayList<String>();
	/**
	 * Entry i here is the code for entry i in picTypeName, so both lists must be filled together
	 * with the same length and order.
	 */
	List<String> picType = new ArrayList<String>();
}
