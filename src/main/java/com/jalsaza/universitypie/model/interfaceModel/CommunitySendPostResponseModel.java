/*
 * Post send result: res is a string, and ext_1 uses its own nested ExtendModel_1_content, shaped
 * like the one in CommunitySendModel.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 社区发送帖子返回值类
 */
public class CommunitySendPostResponseModel  extends InterfaceResponseBase{

    public String res;

    public List<ExtendModel_1_content> ext_1;
    /**
     * A non-static inner class, so its instances need an enclosing response object.
     */
    public class ExtendModel_1_content {
        public String show_task;
        public String post_id;
        public List<ExtendModel_1_Task_Process> task_process;
    }
}
