/*
 * Gson-mapped record of one GPS reading, where each value, including the coordinates, speed and
 * both times, is a String under the JSON key in its annotation. id and time have setters but no
 * getters, so in Java they are write-only and are read back only when Gson serializes the object.
 */
package lk.ideahub.framework.android.model;

import com.google.gson.annotations.SerializedName;

public class GpsLocation {

	@SerializedName("id")
	private String id;


	@SerializedName("speed")
	private String speed;

	public String getSpeed() {
		return speed;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Latitude and longitude stay as raw strings; nothing here parses or range-checks them.
	 */
	@SerializedName("lati")
	private String lati;

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	@SerializedName("longi")
	private String longi;

	public String getLati() {
		return lati;
	}

	public void setLati(String lati) {
		this.lati = lati;
	}

	@SerializedName("gpsTime")
	private String gpsTime;

	public String getLongi() {
		return longi;
	}

	public void setLongi(String longi) {
		this.longi = longi;
	}

	@SerializedName("time")
	private String time;

	public void setTime(String time) {
		this.time = time;
	}
	
	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
	}

	public String getGpsTime() {
		return gpsTime;
	}
	
	
}
