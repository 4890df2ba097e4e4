/*
 * Groups task data: task_process lists progress entries as ExtendModel_1_Task_Process, while
 * recommend_task lists full DayTaskBean objects with their own nested progress.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * Name:ExtendModel_1_content
 * describe:每日任务扩展大类
 */

public class ExtendModel_1_content {

    public String show_task;
    public UserTaskInfoBean user_task_info;
    public String post_id;
    public List<ExtendModel_1_Task_Process> task_process;
    public List<DayTaskBean> recommend_task;

}
