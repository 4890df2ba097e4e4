/*
 * Carries a list of universities in res, each with ids, name, province and several text fields, on
 * top of the status fields inherited from InterfaceResponseBase.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class EmploymentSchoolModels extends InterfaceResponseBase {

    /**
     * No initializer is given, so res stays null until it is filled in.
     */
    public List<University> res;

    public static class University {
        public String id;
        public String uni_id;
        public String uni_name;
        public String jiuyedengji;
        public String prov_name;
        public String zuiduochengshi;
        public String yuexin5year;
    }
}
