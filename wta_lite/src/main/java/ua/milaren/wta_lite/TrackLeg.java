package ua.milaren.wta_lite;

import java.util.Date;

// Data structure for single leg of track
class TrackLeg{
	/**
	 * -1 marks speed and length as not yet known.
	 */
	float speed=-1,		// speed on segment in m/sec
	length=-1,				// lenfth of segment
	duration=0;			// duration in seconds ?
	Date date=null; 			// end date
	/**
	 * 360 is outside any real latitude or longitude, so it marks a point not yet set.
	 */
	float lon=360, lat=360;		// coordinates

	float prevLon=360, prevLat=360; Date prevDate=null;
	TrackLeg(float lat, float lon, Date date, float prevLat, float prevLon, Date prevDate, float speed,float length, float duration){
		setTrackLeg(lat, lon, date, prevLat, prevLon, prevDate, speed, length, duration);
	}
	
	public void setTrackLeg(float lat, float lon, Date date,
			float prevLat, float prevLon, Date prevDate, 
			float speed, float length, float duration){
		this.lon=lon;
		this.lat=lat;
		this.date=date;
		this.prevLon=prevLon;
		this.prevLat=prevLat;
		this.prevDate=prevDate;
		this.speed=speed;
		this.length=length;
		this.duration=duration;
	}
	
	
	/**
	 * The segment starts at the previous fix and ends at this one.
	 */
	public Loc getSegmStartLoc(){
		Loc loc=new Loc(prevLat, prevLon, prevDate);
		return loc;
	}
	public Loc getSegmEndLoc(){
		Loc loc=new Loc(this.lat, this.lon, date);
		return loc;
	}
	
}
