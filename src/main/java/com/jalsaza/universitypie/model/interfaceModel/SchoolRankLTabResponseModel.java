/*
 * Response for a ranking tab, wrapping a list of SchoolRankItem entries in an inner class.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.SchoolRankItem;

import java.util.List;

public class SchoolRankLTabResponseModel extends InterfaceResponseBase {
	public SchoolRankTabList res;
	public class SchoolRankTabList {
		public List<SchoolRankItem> rank_list;
	}
	
}
