/*
 * Returns one major's details in res, including a focus flag, salary, rank and study time, all as
 * strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class MajorQuerDetailInfoResponsModel extends InterfaceResponseBase {

    public MajorQueryDetailBasicModel res;

    public static class MajorQueryDetailBasicModel {

        public String major_id;
        public String major_name;
        public String degree;
        public String intro;
        /**
         * is_focus is a string, so checking the flag means comparing text, not a boolean.
         */
        public String is_focus;
        public String salary_avg;
        public String employ_rank;
        public String study_time;

    }
}
