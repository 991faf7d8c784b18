package ua.milaren.wta_lite;

// Data structure for leg of track record
class SpeedRecord{
	float avgSpeed, distance, duration;
	Loc startLoc, endLoc;
	/**
	 * Arguments go avgSpeed, distance, duration, so distance is passed before duration.
	 */
	SpeedRecord(float avgSpeed, float distance, float duration, Loc startLoc, Loc endLoc){
		this.avgSpeed=avgSpeed;
		this.duration=duration;
		this.distance=distance;
		this.startLoc=startLoc;
		this.endLoc=endLoc;
	}
}
