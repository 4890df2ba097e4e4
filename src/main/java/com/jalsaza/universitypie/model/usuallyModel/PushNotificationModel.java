package com.jalsaza.universitypie.model.usuallyModel;

public class PushNotificationModel extends PushNotificationHeaderModel{

    /**
     * type : singleUpdate
     * value : ["2.6.9","update_app"]
     * title : 2.6.9
     * global_type : update_app
     * desc : 1. 图形化显示着迷排行榜 2. 问题评论支持拍照上传图片 3. 登陆按钮异常问题修复 4. 修复一些已知问题
     */

    public String type;//类型 singleUpdate:单次更新消息, none:无消息, repeat:多次更新消息(一直到成功更新1次为止)
    /**
     * The sample shows value as a two-item array, but the field is a single String.
     */
    public String value;
    public String title;//更新标题
    public String desc;//更新详情信息

}
