/*
 * Wraps a list of AlbumBean entries under the list key.
 */
package com.jalsaza.universitypie.model.usuallyModel;

import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;

import java.util.List;

public class RecentlyFMBean {
    public List<AlbumBean> list;
}
