/*
 * Holds one dynamic entry's time, pictures, content, id and title as strings.
 */
package solrinor.app.xfb.entity;

/**
 *个人和公司的动态实体类
 *
 *
 */
public class MyShopDynamicInfo {
    public String add_time, pics, content, dtid, title;
}
