/*
 * Holds one daily task's display text, rewards and limits, with task_process nesting that task's
 * progress counters in a separate object.
 */
package com.jalsaza.universitypie.model.interfaceModel;

/**
 * Name:DayTaskBean
 * describe:每日任务详情接口数据模型
 */

public class DayTaskBean {

    public String id;
    public String name;
    public String img;
    public String desc;
    public String gold;
    public String exp;
    public String status;
    public String target;
    public String value;
    public String value_type;
    public String operate_action;
    public String period;
    /**
     * daymax is the only int among the task's own fields; every other value stays a String that
     * callers must parse before doing any math.
     */
    public int daymax;
    public String local_title;
    public String local_type;
    public String task_sort;
    public String task_type;
    public String getgold_time;

    public TaskProcessBean task_process;

    public static class TaskProcessBean {
        public String task_id;
        public String task_name;
        public String task_desc;
        public String task_gold;
        public String task_exp;
        public String task_type;
        public String csc;
        /**
         * done_times is an int while max_times is a String, so a comparison such as done_times 3
         * against "5" needs max_times parsed first.
         */
        public int done_times;
        public String max_times;   //任务最大次数
        public int complete_status;
    }
}
