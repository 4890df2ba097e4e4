/*
 * res wraps major_list, whose entries hold the id, name, average salary and employment rank as
 * strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class MajorListInfoResponseModel extends InterfaceResponseBase {

    public MajorListInfoModel res;

    public static class MajorListBasicInfoModel {

        public String major_id;
        public String major_name;
        /**
         * Sorting by salary_avg or employ_rank needs parsing, because string order puts "900"
         * after "1000".
         */
        public String salary_avg;
        public String employ_rank;

    }
    public static class MajorListInfoModel {

        public List<MajorListBasicInfoModel> major_list;

    }
}
