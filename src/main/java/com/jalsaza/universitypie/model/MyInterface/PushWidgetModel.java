package com.jalsaza.universitypie.model.MyInterface;

/**
 * Every field is a String, even counts, ids, years and type codes.
 */
public class PushWidgetModel {

    /**
     * dayart_title : 国家法定假日有哪些,你知道吗
     * dayart_date : 2月17日
     * fm_title : 国家法定假日有哪些,你知道吗
     * days : 2
     * shop_title :
     * fm_id : 111
     * live_title :
     * shop_url :
     * live_end_time :
     * live_start_time :
     * live_type : 0
     * live_id :
     * global_type : 1
     * current_year : 2019
     */

    public String dayart_title;
    public String dayart_date;
    public String fm_title;
    /**
     * Numeric values such as days arrive as text, e.g. "2"; parse before comparing.
     */
    public String days;
    public String shop_title;
    public String fm_id;
    public String live_title;
    public String shop_url;
    public String live_end_time;
    public String live_start_time;
    /**
     * Type codes are strings too, so compare with "0", not 0.
     */
    public String live_type;
    public String live_id;
    public String global_type;
    public String current_year;
}
