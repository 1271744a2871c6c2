/*
 * Holds one on-sale entry's outcome strings, activity, subsidy and discount text, countdown,
 * picture, location and property details.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class OnSaleDetails implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id, outmessage, outcode, sure, activecontent, subsidizeinfo,
            favourableinfo, countdown, pictrue, dist, address, projname,
            remarks;
    public String propertytype, staypeople,newcode;
    /**
     * lastupdatetime is kept as plain text, so callers must parse it before comparing times.
     */
    public String lastupdatetime;
}
