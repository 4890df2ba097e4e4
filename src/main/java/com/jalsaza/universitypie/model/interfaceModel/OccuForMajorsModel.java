/*
 * Response listing jobs linked to a field of study. res wraps a list of entries, each holding job
 * id, name and average salary as strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class OccuForMajorsModel extends InterfaceResponseBase{
	/**
	 * 该职业 主要有哪些专业
	 */
	public OccupationForMajorListResModel res;
	
	public class OccupationForMajorListResModel{
		public List<OccuForMajorinfo> list;
	}

	public class OccuForMajorinfo{
		public String job_id;
		public String job_name;
		public String salary_avg;
	}

}
