/*
 * Holds one listing's area, URL, name, price, room, image and type as l-prefixed strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 推荐租房房源实体
 *
 *
 */
@SuppressWarnings("serial")
public class RecommendHouseSourse implements Serializable {
    public String larea, lurl, lname, lprice, lroom, limage, type;

}
