/*
 * Response with the user's volunteer history. res gives a total string and a list of Volunteer
 * entries, each with id, date, score and a list of school strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class MyVolunteers extends InterfaceResponseBase{
    /**
	 * 用户的历史志愿数据
	 */
	private static final long serialVersionUID = -7524822287547722234L;
	public VolunteerDatas res;
	
	public static class VolunteerDatas{ 
		public String total;
        public List<Volunteer> list; 
	}
	
	public static class Volunteer {
		public String id;
		public String date;
		public String score;
		public List<String> school;
	}
}
