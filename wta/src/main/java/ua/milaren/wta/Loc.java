/*
 * Geographic point with latitude, longitude and timestamp, overwritable in place via
 * setMyLocation.
 */
package ua.milaren.wta;

import java.util.Date;

class Loc{
	float lat = 360.0F;
	float lon = 360.0F;
	Date date = null;
	Loc(float _lat, float _lon, Date _date){
            lon = _lon;
            lat = _lat;
            date = _date;
	}
	public void setMyLocation(float _lat, float _lon, Date _date){
		lon = _lon; lat = _lat; date = _date;
	}
}
