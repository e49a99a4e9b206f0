/*
 * Holds an int fid and a matchs string; fid is 0 and matchs is null until their setters are
 * called.
 */
package com.SmartHome.zhongnan.model;

public class InfraredFormats {

	private int fid;
	private String matchs;
	public InfraredFormats() {
		super();
	}
	public int getFid() {
		return fid;
	}
	public void setFid(int fid) {
		this.fid = fid;
	}
	public String getMatchs() {
		return matchs;
	}
	public void setMatchs(String matchs) {
		this.matchs = matchs;
	}
	
	
}
