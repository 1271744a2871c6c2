/*
 * Holds one unit's building, floor, room, layout, commission and subsidy values. projName/projname
 * and newcode/newCode are distinct case-sensitive fields.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 楼盘码信息实体类
 * 
 * 
 */
public class ProjnameList implements Serializable {
	public String id, danyuan, dongid, butiemoney,is_zygw_house,is_zygw_house_approve,projName, projname, dongname,yongjin, fanghao, louceng, huXing, company,newcode,newCode, newcode_score, titlepic;
}
