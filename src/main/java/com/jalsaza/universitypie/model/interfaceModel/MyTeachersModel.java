/*
 * Response listing the user's teachers together with opening records. Each MyTeacherModel holds
 * teacher, room and time strings plus nested teacher info and user activity lists.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class MyTeachersModel extends InterfaceResponseBase{
	/**
	 * 老师与开通信息
	 */
	public List<MyTeacherModel> res;

	public static class MyTeacherModel{
		/**
		 * Defaults to -1 when nothing assigns it; unlike the other fields it is a long.
		 */
		public long lastTime=-1;
		public String teacher_id;
		public String expire_time;
		public String start_time;
		public String id;
		public String user_id;
		public String room_id;
		public String active;
		public List<TeacherListModel> teacher_info;
		public List<UserActiveModel> user_active;
	}
	
	public static class UserActiveModel{
		public String expire_day;
		public String expire_time;
		public String start_time; 
		public String user_id;
	}
}
