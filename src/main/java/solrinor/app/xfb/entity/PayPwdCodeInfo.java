/*
 * Holds the four strings Message, Password, Content and ServerTime, with nothing parsed or
 * checked.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 支付密码返回初始数据
 * 
 * 
 */
public class PayPwdCodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String Message, Password, Content, ServerTime;
}
