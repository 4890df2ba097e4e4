/*
 * An id-and-name pair; TeacherListModel keeps a list of these as teach_point.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class UserCenterTeachPointModel {

        public  String id;
        public  String name;
}
