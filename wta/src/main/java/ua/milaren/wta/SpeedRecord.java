/*
 * Holds one speed result: average speed, distance, duration, start and end locations. The
 * constructor takes distance before duration.
 */
package ua.milaren.wta;

class SpeedRecord {
    float avgSpeed;
    float duration;
    float distance;

    Loc startLoc;
    Loc endLoc;

    SpeedRecord(float avgSpeed, float distance, float duration, Loc startLoc, Loc endLoc) {
        this.avgSpeed = avgSpeed;
        this.duration = duration;
        this.distance = distance;

        this.startLoc = startLoc;
        this.endLoc = endLoc;
    }
}
