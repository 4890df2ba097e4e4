/*
 * One medal entry in which every field, flags included, is a string.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class UserCenterMedal {
    public String id;
    public String name;
    public String img;
    public String is_get;
    public String type;
    public String uni_id;
    public String getday;
    public String getway;
    public String is_show;
    public String short_name;
    public String price;
        /**
         * A string flag, so compare it with "1" rather than treating it as a number or a boolean.
         */
        public String can_get;//0：当前不可获得 1：当前可获得
}
