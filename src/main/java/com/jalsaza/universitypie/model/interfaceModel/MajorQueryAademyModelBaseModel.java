/*
 * Holds one school entry listed under a major: id, name, level and flag fields, all strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class MajorQueryAademyModelBaseModel {
	public String uni_id;
	public String uni_name;
	public String is_985;
	public String is_211;
	public String uni_level;
	public String is_focus;
}
