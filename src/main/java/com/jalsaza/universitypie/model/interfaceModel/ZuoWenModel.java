/*
 * The essay summary shared by the index, list and search models; ZuoWenDetailModel repeats these
 * fields.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class ZuoWenModel {
    public String cid;
    public String tag;
    public String title;
    public String intro;
    public String id;

}
