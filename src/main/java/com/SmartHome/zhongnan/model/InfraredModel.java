/*
 * Holds an id, a format-id string and a rank, with plain accessors. With no declared constructor,
 * Java supplies a no-argument one that leaves the fields at 0, null and 0.
 */
package com.SmartHome.zhongnan.model;

public class InfraredModel {

	private int id;
	private String mFormatId;
	private int mRank;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getmFormatId() {
		return mFormatId;
	}
	public void setmFormatId(String mFormatId) {
		this.mFormatId = mFormatId;
	}
	public int getmRank() {
		return mRank;
	}
	public void setmRank(int mRank) {
		this.mRank = mRank;
	}
}
