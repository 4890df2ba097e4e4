/*
 * Matches DayTaskBean.TaskProcessBean field for field, except that done_times and complete_status
 * are strings here where that class uses int.
 */
package com.jalsaza.universitypie.model.interfaceModel;

/**
 * Name:ExtendModel_1_Task_Process
 * describe: 每日任务,推荐任务接口的扩展数据模型
 */

public class ExtendModel_1_Task_Process {

        public String task_id;
        public String task_name;
        public String task_desc;
        public String task_gold;
        public String task_exp;
        public String task_type;
        public String csc;
        /**
         * done_times and max_times are both strings, so comparing them needs both parsed as
         * numbers.
         */
        public String done_times;
        public String max_times;
        public String complete_status;

}
