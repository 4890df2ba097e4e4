/*
 * Carries an update notice in res: version, message, type and download, all strings with no checks
 * here.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class ForceUpdateResponseModel extends InterfaceResponseBase {

    public ForceUpdateModel res;

    public static class ForceUpdateModel {
        public String version;
        public String message;
        public String type;
        public String download;

    }
}
