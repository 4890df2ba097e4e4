/*
 * Task page response. res bundles user task info, a task list and icon links for buying gold. The
 * task list holds four lists of DayTaskBean plus a total_gold string. UserTaskInfoBean and
 * DayTaskBean are defined outside this class.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class MyTaskResponseModel extends InterfaceResponseBase {
    public ResBean res;

    public static class ResBean {

        public UserTaskInfoBean user_task_info;
        public TaskListBean task_list;
        public List<BuygoldIconBean> buygold_icon;

        public static class TaskListBean {

            public String total_gold;
            /**
             * The same DayTaskBean type serves the daily, novice, recommended and reward lists.
             */
            public List<DayTaskBean> day_task;
            public List<DayTaskBean> novice_task;
            public List<DayTaskBean> recommend_task;
            public List<DayTaskBean> reward_task;
        }

        public static class BuygoldIconBean {

            public String tip_icon;
            public String url;
        }
    }
}
