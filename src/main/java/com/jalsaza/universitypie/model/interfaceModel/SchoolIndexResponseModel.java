/*
 * Response with a school list and a rank list, using the shared SchoolInfo and SchoolRankItem
 * types.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitypie.model.usuallyModel.SchoolRankItem;

import java.util.List;

public class SchoolIndexResponseModel extends InterfaceResponseBase {
	public SchoolIndexListModel res;
	public static class SchoolIndexListModel {
		public List<SchoolInfo> school_list;
		public List<SchoolRankItem> rank_list;
	}
}
