/*
 * Send result: res is an untyped Object, and ext_1 holds entries with show_task, post_id and
 * task_process.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 社区发帖和回复帖子返回值类
 */
public class CommunitySendModel extends InterfaceResponseBase{

    public Object res;

    public List<ExtendModel_1_content> ext_1;
    /**
     * Inside this class the name refers to this nested type, which shadows any same-named type in
     * the package.
     */
    public class ExtendModel_1_content {
        public String show_task;
        public String post_id;
        public List<ExtendModel_1_Task_Process> task_process;
    }
}
