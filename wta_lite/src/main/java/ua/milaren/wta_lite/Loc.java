package ua.milaren.wta_lite;

import java.util.Date;

/**
 * Loc class
 */
class Loc {
    /**
     * 360 is outside any latitude or longitude, so it cannot pass for a real position.
     */
    float lat = 360;
    float lon = 360;
    /**
     * null when the point has no time.
     */
    Date date = null;

    /**
     * Loc constructor
     *
     * @param inlat is latitude
     * @param inlon is longitude
     * @param indate is time
     */
    Loc(float inlat, float inlon, Date indate) {
        lon = inlon;
        lat = inlat;
        date = indate;
    }

    /**
     * Set location
     *
     * @param inlat is latitude
     * @param inlon is longitude
     * @param indate is time
     */
    public void setMyLocation(float inlat, float inlon, Date indate) {
        lat = inlat;
        lon = inlon;
        date = indate;
    }
}
