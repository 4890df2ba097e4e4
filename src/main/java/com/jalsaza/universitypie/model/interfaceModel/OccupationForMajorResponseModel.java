/*
 * Response listing occupations. res wraps a list of entries, each with name, id, salary, intro and
 * a list of typical job strings. Both nested classes are inner, not static.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class OccupationForMajorResponseModel extends InterfaceResponseBase {
	public OccupationForMajorResModel res;
	public class OccupationForMajorResModel{
		public List<OccupationForMajorinfo> list;
	}
	
	
	public class OccupationForMajorinfo{
		public String name;	
		public String id;	
		public String salary;	
		/**典型工作*/
		public List<String> typical_job;
		public String intro; 
	}
	
	
}
