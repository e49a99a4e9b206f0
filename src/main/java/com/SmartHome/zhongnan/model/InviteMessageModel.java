/*
 * Holds one family invitation message: the inviting family's name and id, the parent's name,
 * number and picture, and a status and a time, all kept as strings.
 */
package com.SmartHome.zhongnan.model;

/**
 * ClassName	InviteMessageModel
 * Description	亲情邀请Model
 * 
 *
 */
public class InviteMessageModel extends BaseMessageModel {

	private String family_name;
	private String family_id;
	private String parent_name;
	private String parent_number;
	private String status;
	private String time;
	private String parent_head;

	/**
	 * Sets the inherited type to 0, which is the invitation kind according to the field comment in
	 * BaseMessageModel. The inherited id stays 0, and every string stays null until it is set.
	 */
	public InviteMessageModel() {
		this.type = 0;
	}

	public String getFamily_name() {
		return family_name;
	}

	public void setFamily_name(String family_name) {
		this.family_name = family_name;
	}

	public String getParent_number() {
		return parent_number;
	}

	public void setParent_number(String parent_number) {
		this.parent_number = parent_number;
	}

	public String getParent_name() {
		return parent_name;
	}

	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getParent_head() {
		return parent_head;
	}

	public void setParent_head(String parent_head) {
		this.parent_head = parent_head;
	}

	public String getFamily_id() {
		return family_id;
	}

	public void setFamily_id(String family_id) {
		this.family_id = family_id;
	}
}
