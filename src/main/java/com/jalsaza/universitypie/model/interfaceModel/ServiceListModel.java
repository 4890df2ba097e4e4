/*
 * Holds a list of service records in public fields. ServiceData is a non-static inner class, so
 * creating one needs an enclosing ServiceListModel instance.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class ServiceListModel {
    public List<ServiceData> res;
    public class ServiceData{
        public String id;
        public String service_name;
        public int service_type;
        public int service_sec_type;
        public String status;
        public String create_time;
    }
}
