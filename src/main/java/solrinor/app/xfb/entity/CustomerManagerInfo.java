/*
 * Serializable summary of result, message and thirteen further String fields.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class CustomerManagerInfo   implements Serializable {
    private static final long serialVersionUID = 100000L;

    public String result; 
    public String message; 
    
  
    /**
     * Both values are Strings, so parse them before comparing: as text "9" sorts after "10" but as
     * a number it is smaller.
     */
    public String currentcustomercount;
    public String limitcustomercount;
    public String jinrikehu;
    public String jinrifangqi;
    public String kehushu;
    public String yixiangruo;
    public String yixiangzhong;
    public String yixiangqiang ;
    public String daofangshu;
    public String rengoushu;
    public String qianyueshu;
    public String dingdanzongshu;
    public String dingdanshu;
   
}
