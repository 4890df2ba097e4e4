/*
 * School tool page response. res holds a list of tool live items and a list of university entries
 * with title, intro, link and image. It also holds an int purchase flag. All nested classes are
 * inner.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class SchoolIndexModel extends InterfaceResponseBase {
	public SchoolRes res;
	public class SchoolRes {
		public List<ToolLiveList> tool_live_list;
		public List<UniversityList> university_list;
		
		public int is_buy_chooseuniversity;
	}
	
	public class UniversityList {
		public String id;
		public String title;
		public String intro;
		public String url;
		public String img;
	}
	
	public class ToolLiveList {
		public String title = "";
		public String id = "";
	}
	
}
