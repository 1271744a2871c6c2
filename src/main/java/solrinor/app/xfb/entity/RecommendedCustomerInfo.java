/*
 * Holds one recommended customer's times, send and answer flags, price, districts, projects,
 * device and operation values, positions, footprint and visit data. Numbered pairs such as
 * huxing_0 and huxing_1 are separate fields, and the class is not Serializable.
 */
package solrinor.app.xfb.entity;

/**
 * 推荐客户的实体类
 *
 *
 */
public class RecommendedCustomerInfo {
    public String id, add_time, user_price, user_district, user_projname,
            if_send, send_time, isonline, if_answer, answer_time, level,
            user_tempname, user_imei, user_operastion, zygw_newcode,
            zygw_projname , work_position, work_lng_lat, customer_footprint,
            live_lng_lat, live_position, visited_position, visited_position_new,
            visited_num,user_mobile,huxing_0,huxing_1,character_0,character_1
            ,user_projname2,district_1,district_0;

}
