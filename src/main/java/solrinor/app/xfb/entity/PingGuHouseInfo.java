package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 评估表新实体类
 * 
 */
@SuppressWarnings("serial")
public class PingGuHouseInfo implements  Serializable {
    //楼盘名
    public String projname;
    //房屋评估ID
    public String _id;
    //楼盘新编码
    public String newcode;
    //楼层
    public String floor;
    //所在楼盘
    public String currentproj;
    //房屋价格
    public String Price;
    //建面
    public String buildarea;
    //室
    public String room;
    //厅
    public String hall;
    //楼盘市场均价
    public String swatchprice;
    //景观
    public String landscape;
    //采光
    public String daylighting;
    //朝向
    public String forward;
    //车位个数
    public String parking;
    //建筑年代
    public String buildDate;
    //用途
    public String purpose;
    //是否有电梯
    public String havelift;
    //配套设施描述
    public String facilities;
    //更多描述
    public String more;
    //房源图片地址
    public String imgUrl;
    //总价格
    public String totalPric;
    //评估制定人
    public String mright;
    //评估日期
    public String Date;
    //楼盘地址
    public String projectAddress;
    //城市
    public String city;
    //评估来源
    public String fmoney;
    //评估时间
    public String ftime;
    //评估的楼盘 相同 楼盘的 数量
    public String sameProjectNum = "0";
    //评估的房源位于同价格区间的数量
    public String samePriceNum = "0";
    //楼盘区域
    public String area0;
    //楼盘地铁信息
    public String area1;

}
