/*
 * Personal page data: gold-purchase icon links and task summaries, wrapped as res by
 * PersonPageResponseModel.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class PersonPageModel {
	public List<PersonPageBuygoldModel> buygold_icon;
	public List<PersonPageTaskModel> mytask_list;
	
	public static class PersonPageBuygoldModel{
		public String tip_icon;
		public String url; 
	}

	
}
