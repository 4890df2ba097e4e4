/*
 * Carries a list of majors. res holds a UserCenterMyMajorModel, whose major_list gives an id and a
 * name for each MyMajorModel.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class UserCenterMyMajorResponseModel extends InterfaceResponseBase {
    public UserCenterMyMajorModel res;

    public static class UserCenterMyMajorModel {
        public List<MyMajorModel> major_list;
    }

    public static class MyMajorModel {
        public String major_id;
        public String major_name;
    }
}
