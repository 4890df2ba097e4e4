/*
 * Response model for a school index request: `res` holds the function icons, the switchable top
 * news items and a list of school info; the top-news fields start as empty strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;

import java.util.List;

public class SchoolIndex20ResponseModel extends InterfaceResponseBase {
    public SchoolIndex20Model res;

    public class SchoolIndex20Model {
        public List<IndexResponseModel.ResBean.FunctionIconBean> function_icon;
        public List<SchoolTopNewModel> top_news;//首页可以切换的 头条
        public List<SchoolInfo> university_list;
    }


    public class SchoolTopNewModel {
        public String title = "";
        public String image = "";
        public String url = "";
        public String type = "";
    }


}
