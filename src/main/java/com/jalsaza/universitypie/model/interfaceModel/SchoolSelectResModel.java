/*
 * One school entry on the selection page. It holds ids, name, level, rank and tips, and flags such
 * as is_985 and is_211 are kept as strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class SchoolSelectResModel {
	public String is_focus;
	public String have_graduate_school;
	public String is_self_enroll;
	public String is_211;
	public String rank_num;
	public String is_985;
	public String tips;
	public String uni_name;
	public String uni_id;
	public String uni_level;
	public String id;
	public String have_nat_def_stu;
	public String have_excell_plan;
}
