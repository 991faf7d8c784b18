package ua.milaren.wta_lite;

import java.util.ArrayList;

/**
 * Averaging window that tracks the top average speeds
 */
class AveragingWindow {

    String name = null;
    /**
     * Integer.MAX_VALUE means no limit of that kind.
     */
    private int points = Integer.MAX_VALUE;
    private int meters = Integer.MAX_VALUE;
    private int seconds = Integer.MAX_VALUE;
    private float prevAvgSpeed = 0;
    private float prevLen = 0;
    private float prevDur = 0;
    private int prevWindStart = 0;
    private boolean rising = false;   // the previous window was no slower than the one before it
    public SpeedRecord[] topRecords;


    /**
     * AveragingWindow constructor
     * @param p is points window size
     * @param m is meters window size
     * @param s is seconds window size
     * @param n is windows name
     */
    AveragingWindow(int p, int m, int s, String n) {
        name = n;
        if (p > 0)
            points = p;
        if (m > 0)
            meters = m;
        // Seconds are kept as milliseconds, e.g. 2 s gives 2000, since they are compared with
        // summed leg durations.
        if (s > 0)
            seconds = s * 1000;
        topRecords = new SpeedRecord[MainActivity.speedTopListSize];
    }


    /**
     * Calculate average speed for given window
     * @param windStart is array element at the beginning of window
     * @param windEnd is array element at the end of window
     * @param trackSegs is all track segment points
     * @return return 'true' if method finished or 'false' if more elements needed
     */
    public boolean processWindow(int windStart, int windEnd, ArrayList<TrackLeg> trackSegs) {
        // A window with no limit at all never averages anything.
        if (points == Integer.MAX_VALUE && meters == Integer.MAX_VALUE && seconds == Integer.MAX_VALUE)
            return true;
        if (windEnd > trackSegs.size())
           return true;

        float len = 0, dur = 0, sum = 0, avgSpeed = 0;
        TrackLeg trackLeg;
        int cnt = 0;

        // Walks back from windEnd and stops at the first limit reached, so the window is the
        // shortest run of legs ending at windEnd.
        for (int i = windEnd; i > windStart - 1; i--) {
            cnt++;
            trackLeg = trackSegs.get(i);
            sum += trackLeg.speed;
            len += trackLeg.length;
            dur += trackLeg.duration;
            if (cnt >= points || len >= meters || dur >= seconds)
                break;
        }
        // A mean of leg speeds, not length over time: legs at 10 and 20 give 15. A window that ran
        // out of legs before any limit averages to 0, so it can never be a record.
        avgSpeed = cnt >= points || len >= meters || dur >= seconds ? sum / cnt : 0;

        // The speed just dropped after rising, so the previous window was a local maximum. It
        // ended at windEnd - 1.
        if (prevAvgSpeed > avgSpeed && rising)
            processLocalMaximum(prevAvgSpeed, prevLen, prevDur, prevWindStart, windEnd - 1, trackSegs);
        // Equal speeds count as rising, so a plateau still ends in a stored maximum.
        rising = avgSpeed >= prevAvgSpeed;
        prevAvgSpeed = avgSpeed;
        prevLen = len;
        prevDur = dur;
        prevWindStart = windStart;

        // true means the window is full, and the caller then moves windStart on.
        return (cnt >= points || len >= meters || dur >= seconds || windEnd > trackSegs.size());
    }


    /**
     * Store processed averaging window's local maximum if it have to
     * @param avgSpeed is average speed in found window
     * @param windowStart is array element at the beginning of window
     * @param windowEnd is array element at the end of window
     */
    private void processLocalMaximum(float avgSpeed, float length, float duration, int windowStart, int windowEnd, ArrayList<TrackLeg> trackSeg) {
        // topRecords stays sorted fastest first, with nulls only at the end. A tie goes before the
        // existing equal record. Shifting drops the last record, and a speed slower than a full
        // list is not stored.
        for (int i = 0; i < MainActivity.speedTopListSize; i++) {
            if (topRecords[i] == null || avgSpeed >= topRecords[i].avgSpeed) {
                if (topRecords[i] != null && i < MainActivity.speedTopListSize-1) {
                    for (int ii = MainActivity.speedTopListSize-1; ii > i; ii--) { // trivial insertion to the top list
                        topRecords[ii] = topRecords[ii-1];
                    }
                }
                topRecords[i] = new SpeedRecord(avgSpeed, length, duration, trackSeg.get(windowStart).getSegmStartLoc(), trackSeg.get(windowEnd).getSegmEndLoc());
                break;
            }
        }
    }

}
