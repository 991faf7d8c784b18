/*
 * Holds one track leg from a previous point to the current one, with speed, length and duration in
 * seconds. The constructor delegates to setTrackLeg, which can also refill an existing instance,
 * and each getter wraps one end in a new Loc.
 */
package ua.milaren.wta;

import java.util.Date;

class TrackLeg {
	float prevLat = 360.0F, prevLon = 360.0F;
	Date prevDate = null;
	float lat = 360.0F, lon = 360.0F;
	Date date = null;

	float speed = -1, length = -1;
	float duration = 0;				// s

	/**
	 * Arguments list the current point before the previous one; all values are stored as given,
	 * without checks.
	 */
	public void setTrackLeg(float lat, float lon, Date date, float prevLat, float prevLon, Date prevDate, float speed, float length, float duration) {
		this.lon = lon;
		this.lat = lat;
		this.date = date;
		this.prevLat = prevLat;
		this.prevLon = prevLon;
		this.prevDate = prevDate;
		this.speed = speed;
		this.length = length;
		this.duration = duration;
	}

	public Loc getSegmStartLoc() {
		return new Loc(prevLat, prevLon, prevDate);
	}

	public Loc getSegmEndLoc() {
		return new Loc(lat, lon, date);
	}

	TrackLeg(float lat, float lon, Date date, float prevLat, float prevLon, Date prevDate,
			 float speed,
			 float length,
			 float duration) {
		setTrackLeg(lat, lon, date, prevLat, prevLon, prevDate, speed, length, duration);
	}
}
