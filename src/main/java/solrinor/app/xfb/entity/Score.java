/*
 * Holds one points entry: action, score and points, with project, customer contact and two time
 * strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class Score implements Serializable{
	public  String action;
	public  String score;
	public  String points;
	public  String projname;
	public  String createtime;
	public  String telephone;
	public  String operatime;
	public  String operation;
	public  String custname;
}
