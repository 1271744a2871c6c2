/*
 * Holds one on-sale listing's name, picture, discount times, room info, coordinates, average price
 * and distance.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class OnsaleInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String mid, projname, picture, discountetime, discountbtime,
            roominfo, mybind;
    /**
     * coord_x and coord_y are strings and must be parsed before any map math.
     */
    public String coord_x, coord_y, averageprice, dist, propertytype,newcode;

}
