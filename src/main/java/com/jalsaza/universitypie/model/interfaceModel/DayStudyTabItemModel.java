/*
 * Describes one study tab entry with display text, a link and an image, and child nests further
 * entries of this same type, so the entries form a tree of any depth.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class DayStudyTabItemModel {
    public String id;
    public String name;
    public String title;
    public String url;
    public String img;
    public String redirect_type;
    public List<DayStudyTabItemModel> child;
}
