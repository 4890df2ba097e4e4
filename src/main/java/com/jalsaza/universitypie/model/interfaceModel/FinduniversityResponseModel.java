/*
 * Carries a list of category strings inside res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.io.Serializable;
import java.util.ArrayList;

public class FinduniversityResponseModel extends InterfaceResponseBase {

    public FinduniversityResModel res;

    /**
     * Non-static inner class, so each instance needs an enclosing FinduniversityResponseModel and
     * keeps a reference to it.
     */
    public class FinduniversityResModel implements Serializable {
        private static final long serialVersionUID = 4859283583615715051L;
        public ArrayList<String> cate_list;

    }

}
