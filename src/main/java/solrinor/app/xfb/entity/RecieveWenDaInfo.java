/*
 * Holds one received question's id, newcode, title, time, user_key, and the asking user's id, name
 * and city.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 收到的问题实体类
 * 
 * 
 */
public class RecieveWenDaInfo implements Serializable {
	private static final long serialVersionUID = -5385728304973925388L;
	public String askid, newcode, asktitle, user_key, asktime, askuserid, askusername,askcity;
}
