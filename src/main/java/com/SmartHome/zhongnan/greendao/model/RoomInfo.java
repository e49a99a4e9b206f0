/*
 * Holds one room record as plain fields: a boxed Long id and nine strings that tie a room to a
 * family and to a mac, wifi, ir and camera id. It has no logic of its own; callers fill it either
 * through the ten-argument constructor or through the no-argument constructor followed by the
 * setters.
 */
package com.SmartHome.zhongnan.greendao.model;

public class RoomInfo {

	/**
	 * Boxed, so it can be null; the no-argument constructor leaves it null, and unboxing getId()
	 * into a long would then throw a NullPointerException.
	 */
	private Long id;
	private String family_id;
	private String room_id;
	private String room_name;
	private String is_main;
	private String room_img;
	private String mac;
	private String wifi_id;
	private String ir_id;
	private String camera_id;
	/**
	 * Arguments follow the field order, and all but id are Strings, so swapping two of them, say
	 * wifi_id and ir_id, still compiles.
	 */
	public RoomInfo(Long id,String family_id, String room_id, String room_name, String is_main,
			String room_img, String mac, String wifi_id, String ir_id,
			String camera_id) {
		super();
		this.id = id;
		this.family_id = family_id;
		this.room_id = room_id;
		this.room_name = room_name;
		this.is_main = is_main;
		this.room_img = room_img;
		this.mac = mac;
		this.wifi_id = wifi_id;
		this.ir_id = ir_id;
		this.camera_id = camera_id;
	}
	public RoomInfo(){
		
	}
	public Long getId() {
		return this.id;
	}
	public void setId(Long id) {

		this.id = id;
	}
	public String getFamily_id() {
		return family_id;
	}
	public void setFamily_id(String family_id) {
		this.family_id = family_id;
	}
	public String getRoom_id() {
		return room_id;
	}
	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}
	public String getRoom_name() {
		return room_name;
	}
	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}
	public String getIs_main() {
		return is_main;
	}
	public void setIs_main(String is_main) {
		this.is_main = is_main;
	}
	public String getRoom_img() {
		return room_img;
	}
	public void setRoom_img(String room_img) {
		this.room_img = room_img;
	}
	public String getIr_id() {
		return ir_id;
	}
	public void setIr_id(String ir_id) {
		this.ir_id = ir_id;
	}
	public String getCamera_id() {
		return camera_id;
	}
	public void setCamera_id(String camera_id) {
		this.camera_id = camera_id;
	}
	public String getWifi_id() {
		return wifi_id;
	}
	public void setWifi_id(String wifi_id) {
		this.wifi_id = wifi_id;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	
	
}
