package com.jalsaza.universitypie.model.usuallyModel;

import java.io.Serializable;

/**
 * 类描述：推送通知头
 */
public class PushNotificationHeaderModel implements Serializable {
    /**
     * global_type : update_app
     */
    public String global_type;//是否强制更新app以及消息提示类型，例如更新应用的消息

}
