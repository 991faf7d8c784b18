/*
 * Tracks a sliding window over track legs, limited by leg count, distance or time, and keeps the
 * fastest windows. Each processWindow call averages leg speeds backward from windEnd until a limit
 * is hit; when that average falls after rising, the previous window is stored as a local peak in
 * topRecords, sorted fastest first.
 */
package ua.milaren.wta;

import java.util.ArrayList;

class AveragingWindow{
	String name = null;
	/**
	 * Unset limits stay at MAX_VALUE and are never reached.
	 */
	private int points = Integer.MAX_VALUE; 
	private int meters = Integer.MAX_VALUE;
	private int seconds = Integer.MAX_VALUE;
	private float prevAvgSpeed = 0;
	private float prevLen = 0;
	private float prevDur = 0;
	private int prevWindStart = 0;
	private boolean rising = false;	// the previous window was no slower than the one before it

    public SpeedRecord[] topRecords;   // array containing primary result

    AveragingWindow(int points, int meters, int seconds, String name){
        this.name = name;
        if (points > 0)  this.points = points;
        if (meters > 0)  this.meters = meters;
        // Seconds are scaled by 1000 before being compared with summed leg durations.
        if (seconds > 0)  this.seconds = seconds * 1000;

        topRecords = new SpeedRecord[MainActivity.speedTopListSize];
    }

    public boolean processWindow(int windStart, int windEnd, ArrayList<TrackLeg> trackSegs){

    	if (points  == Integer.MAX_VALUE &&
            meters  == Integer.MAX_VALUE &&
    		seconds == Integer.MAX_VALUE) return true;
    	
    	if (windEnd > trackSegs.size()) return true;
    	
    	float sum = 0, len = 0, dur = 0;
    	int cnt = 0;

    	for (int i = windEnd; i > windStart - 1 ; --i){
    		++cnt;
    		TrackLeg trackLeg = trackSegs.get(i);
    		sum += trackLeg.speed;
    		len += trackLeg.length;
    		dur += trackLeg.duration;
    		
    		// Example: points 3, windStart 2, windEnd 5 sums legs 5, 4, 3 and stops.
    		if (cnt >= points || len >= meters || dur >= seconds){
    			break;
    		}
    	}
    	
    	// A window reaching no limit averages 0.
    	float avgSpeed = cnt >= points || len >= meters || dur >= seconds ? sum / cnt : 0;
    	// The previous window is a peak when it rose and this one fell; windEnd - 1 is taken as
    	// its end.
    	if (prevAvgSpeed > avgSpeed && rising){
    		processLocalMaximum(prevAvgSpeed, prevLen, prevDur, prevWindStart, windEnd - 1, trackSegs);
    	}
    	rising = avgSpeed >= prevAvgSpeed;
    	prevAvgSpeed = avgSpeed;
    	prevLen = len;
    	prevDur = dur;
    	prevWindStart = windStart;
    	
    	if (cnt >= points || len >= meters || dur >= seconds)
    		return true;
    	if (windEnd > trackSegs.size())
    		return true;
    	return false;
    }

    private void processLocalMaximum(float avgSpeed, float length, float duration, int windowStart, int windowEnd, ArrayList<TrackLeg> trackSeg){
    	boolean placed = false;
    	// Takes the first empty slot or the first record no faster than the new one, so ties go
    	// ahead; if none qualifies the peak is dropped.
    	for (int i = 0; i < MainActivity.speedTopListSize; i++){

    		if (topRecords[i] == null){
    			placed = true;
    		}
    		else if (avgSpeed >= topRecords[i].avgSpeed ){
    			if (i < MainActivity.speedTopListSize - 1){        // shift inferior results down
    				// E.g. [30, 25, null] plus 27 gives [30, 27, 25]; when the list is full the
    				// last record falls off.
    				for (int ii = MainActivity.speedTopListSize - 1; ii > i; ii--){
    					topRecords[ii] = topRecords[ii-1];
    				}
    			}
    			placed = true;
    		}

    		if (placed){
    			topRecords[i] = new SpeedRecord(avgSpeed, length, duration,
    												  trackSeg.get(windowStart).getSegmStartLoc(),
                                    				  trackSeg.get(windowEnd).getSegmEndLoc()
                                    );
    			break;
    		}
    	}
    	
    	return;
    }
}
