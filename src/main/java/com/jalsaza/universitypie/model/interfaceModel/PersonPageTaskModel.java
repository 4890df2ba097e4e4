/*
 * One task summary on the personal page, with id, name, gold, exp and target strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class PersonPageTaskModel {
	public String id; // 任务id
	public String name; // 任务名称
	public String gold;
	public String exp;
	public String target;
}
