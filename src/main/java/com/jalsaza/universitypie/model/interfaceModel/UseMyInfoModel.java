/*
 * Groups user info entries, gold-purchase icons and menu function entries. This class does not
 * extend InterfaceResponseBase; UseMyInfoResponseModel wraps it.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.io.Serializable;
import java.util.List;

public class UseMyInfoModel {
    public List<UserInfoModelNew> center;
    public List<UserInfoBuyGoldModelNew> buygold_icon;
    public List<IndexModelFunction> menu;

    /**
     * An inner class, not a static one, so each instance needs an enclosing UseMyInfoModel. The
     * same is true of IndexModelFunction.
     */
    public class UserInfoBuyGoldModelNew implements Serializable {
        public String url;
        public String tip_icon;

    }

    public class IndexModelFunction {
        public String id;
        public String title;
        public String icon_type;
        public String icon;
        public String show;
        public String open;
        public String tip;
        public String url;
    }
}
