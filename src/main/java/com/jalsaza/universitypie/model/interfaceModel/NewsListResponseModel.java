/*
 * Response for one news tab page, reusing NewsIndexResponseModel.NewsTabItemModel as res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class NewsListResponseModel extends InterfaceResponseBase {
	public NewsIndexResponseModel.NewsTabItemModel res;
}
