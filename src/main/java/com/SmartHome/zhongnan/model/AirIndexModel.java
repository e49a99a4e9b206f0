/*
 * Holds one air-conditioner state as seven plain int fields with getters and setters; no setter
 * checks the range of its value.
 */
package com.SmartHome.zhongnan.model;

public class AirIndexModel {

	private int c_onoff;//0=关闭 1=打开
	private int c_mode;//0=自动 1=制冷 2=制热 3=送风 4=除湿
	private int c_temp;
	private int c_wind;
	private int c_winddir;
	private int c_key;
	private int temp_f;

	/**
	 * A new instance is off (c_onoff 0) in mode 1 with c_temp 8, and c_wind, c_winddir, c_key and
	 * temp_f are all 0; by the field comments above, mode 1 is cooling.
	 */
	public AirIndexModel() {
		this.c_onoff = 0;
		this.c_mode = 1;
		this.c_temp = 8;
		this.c_wind = 0;
		this.c_winddir = 0;
		this.c_key = 0;
		this.temp_f = 0;
	}

	public int getC_onoff() {
		return c_onoff;
	}

	public void setC_onoff(int c_onoff) {
		this.c_onoff = c_onoff;
	}

	public int getC_mode() {
		return c_mode;
	}

	public void setC_mode(int c_mode) {
		this.c_mode = c_mode;
	}

	public int getC_temp() {
		return c_temp;
	}

	public void setC_temp(int c_temp) {
		this.c_temp = c_temp;
	}

	public int getC_wind() {
		return c_wind;
	}

	public void setC_wind(int c_wind) {
		this.c_wind = c_wind;
	}

	public int getC_winddir() {
		return c_winddir;
	}

	public void setC_winddir(int c_winddir) {
		this.c_winddir = c_winddir;
	}

	public int getC_key() {
		return c_key;
	}

	public void setC_key(int c_key) {
		this.c_key = c_key;
	}

	public int getTemp_f() {
		return temp_f;
	}

	public void setTemp_f(int temp_f) {
		this.temp_f = temp_f;
	}
}
