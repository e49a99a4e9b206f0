/*
 * Plain data holder with getter and setter pairs for a code, name, seletct value, device id, key
 * file and key sequence; it has no logic beyond storing them.
 */
package com.SmartHome.zhongnan.model;

public class YkMatchModel {
	
	private String code;
	
	private int seletct;

	private String name;

	private String	device_id;

	private String	m_keyfile;

	/**
	 * Here this is an int, while YKModel.key_squency is a String, so moving the value between them
	 * needs conversion.
	 */
	private int	m_key_squency;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getSeletct() {
		return seletct;
	}

	public void setSeletct(int seletct) {
		this.seletct = seletct;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getM_keyfile() {
		return m_keyfile;
	}

	public void setM_keyfile(String m_keyfile) {
		this.m_keyfile = m_keyfile;
	}

	public int getM_key_squency() {
		return m_key_squency;
	}

	public void setM_key_squency(int m_key_squency) {
		this.m_key_squency = m_key_squency;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
