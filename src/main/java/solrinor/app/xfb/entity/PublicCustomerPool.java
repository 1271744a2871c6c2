/*
 * Holds one pooled customer's id, name, phone, layout, creation time, state, weekly call count,
 * project, living area and _newcode, all as unchecked strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 公共客户池模型
 *
 *
 */
public class PublicCustomerPool implements Serializable {
    private static final long serialVersionUID = 1L;

    public String customerid;

    public String huxing;

    public String createtime;

    public String state;

    /**
     * The count is stored as text, so parse it before comparing: as strings, "10" sorts before
     * "9".
     */
    public String oneweekcallcount;

    public String phone;

    public String realname;

    public String projname;

    public String live_area;

    public String _newcode;
}
