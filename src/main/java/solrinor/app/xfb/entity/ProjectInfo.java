/*
 * Keeps newcode and projname twice, with and without a trailing underscore, as separate fields;
 * titlepic_ sits alongside them.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 楼盘信息实体类
 * 
 * 
 */
@SuppressWarnings("serial")
public class ProjectInfo implements Serializable {
	public String newcode_, projname_, titlepic_, projname, newcode;
}
