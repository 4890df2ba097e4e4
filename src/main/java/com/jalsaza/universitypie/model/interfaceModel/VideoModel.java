package com.jalsaza.universitypie.model.interfaceModel;

import java.io.Serializable;
import java.util.List;

/**
 * #Description: 视频model
 */

public class VideoModel implements Serializable {
    public String id;
    /** 老师id*/
    public String teacher_id;
    /**群组id**/
    public String   group_id;
    /**课程开始时间**/
    public String start_date;
    /**课程结束时间**/
    public String  end_date;
    /**录像流地址**/
    public String  record_stream;
    /**标题**/
    public String name;
    /**课程说明**/
    public String desc;
    /**播放状态 0未直播 1直播中 2直播完毕**/
    public String play_status;
    /**图片**/
    public String img;
    /**
     * Teach_stat must stay Serializable, or serializing a VideoModel with entries fails.
     */
    public  List<TeacherListModel.Teach_stat>teach_stat;
    public String buy_num;
    public String discount_type;//0 都有 1提示 折扣 2 不提示
    /**
     * The codes are strings, so compare them as text.
     */
    public String permiss;//权限 0 无 1svip 2vip  3亲友卡
    public String permiss_alert;
    public String permiss_gold;
    public String svip_gold;
}
