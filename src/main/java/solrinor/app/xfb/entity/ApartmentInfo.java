/*
 * Serializable record made only of String fields; values such as price_num and room are held as
 * text, so any arithmetic needs parsing first.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime derives one from the members and
 * any field change alters it.
 */
public class ApartmentInfo implements Serializable {
	/**公寓详情
	 * 
	 */
    public String result; 
    public String message; 
    public String hid; 
    public String projname; 
    public String newcode; 
    public String url; 
    public String title; 
    public String price_num; 
    public String intro; 
    public String hall; 
    public String room; 
    public String toilet; 
    public String kitchen; 
    public String added; 
    public String buildingarea; 
    public String addtime; 
    public String updatetime; 
    public String is_jingzhuang; 
    public String last_shuatime; 
    public String shuaxin; 
    public String shuaxin_time; 
    public String youhui_desc; 
    public String showontime; 
    public String showofftime; 
}
