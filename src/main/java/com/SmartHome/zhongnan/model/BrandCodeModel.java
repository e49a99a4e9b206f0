/*
 * Holds a code string and a kfid string; both are null until their setters are called.
 */
package com.SmartHome.zhongnan.model;

public class BrandCodeModel {

	private String code;
	private String kfid;
	public BrandCodeModel() {
		super();
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getKfid() {
		return kfid;
	}
	public void setKfid(String kfid) {
		this.kfid = kfid;
	}
	
	
	
}
