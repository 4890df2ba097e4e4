/*
 * One class video: its ids, name, dates, price, status codes and replay address, all held as
 * strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class ClassroomVideo {

    public String id;
    public String name;
    public String start_date; //开始时间（如果是单章，则是播放时间）
    public String end_date; //结束时间（用@分割，####表示空）
    public String desc; //介绍
    public String price;
    /**
     * The status is a string, so a live check compares play_status with "1", not with the int 1.
     */
    public String play_status; //直播的状态：0-回放录像，1-正在直播，2-未开始，3-已结束
    public String discount_type; //是否限时打折：0-否，1-是
    public String record_stream; //回放地址，无空
    public String teacher_id; //老师id
    public String buy_num;
}
