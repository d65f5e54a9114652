package com.ralvatix.ice.details;

/**
 * <p>
 *  CurrentTrainAlarmPojo
 * </p>
 * <p>
 * This class contains fields of current train alarm setting record in current train station list.
 * </p>
 *
 */
public class CurrentTrainAlarmPojo {
 
	/**
	 * The station name and arrival_time stay null until set.
	 */
	private String stationName;
	/**
	 * The 5 km and 10 km flags are independent and both start false. Nothing here stops both being
	 * set.
	 */
	private boolean selected5Km=false;
	private boolean selected10Km=false;
	private String arrival_time;
	
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public boolean isSelected5Km() {
		return selected5Km;
	}
	public void setSelected5Km(boolean selected5Km) {
		this.selected5Km = selected5Km;
	}
	public boolean isSelected10Km() {
		return selected10Km;
	}
	public void setSelected10Km(boolean selected10Km) {
		this.selected10Km = selected10Km;
	}
	public String getArrival_time() {
		return arrival_time;
	}
	public void setArrival_time(String arrival_time) {
		this.arrival_time = arrival_time;
	}
	
	
	
}
