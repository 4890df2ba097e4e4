/*
 * Returns a list of AlbumBean in res; FmDetailResponseModel uses the same type for its album list.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class FMAlbumResponseModel extends InterfaceResponseBase {

    public List<AlbumBean> res;

}
