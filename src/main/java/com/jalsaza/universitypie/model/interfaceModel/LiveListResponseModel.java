/*
 * Returns a list of LiveListModel entries in res, which is null unless it is filled in.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/*此类为直播列表类*/
@SuppressWarnings("CanBeFinal")
public class LiveListResponseModel extends InterfaceResponseBase {

    public List<LiveListModel> res;

}
