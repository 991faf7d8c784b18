/*
 * Checks AveragingWindow's top list on hand-made legs. slide feeds one segment through
 * processWindow as MainActivity.parseTrack does, but without the closing call; the tests then read
 * topRecords, and processWindow's answer while the window is not yet full.
 */
package ua.milaren.wta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;

/** The top speed list of an averaging window. */
public class AveragingWindowTest {
    static ArrayList<TrackLeg> legs(float... kmh) {
        // One leg per speed given in km/h; the eighth argument is that speed in m/s.
        ArrayList<TrackLeg> legs = new ArrayList<>();
        for (float s : kmh)                                  // leg i runs from latitude i to i + 1
            legs.add(new TrackLeg(legs.size() + 1, 0, new Date(), legs.size(), 0, new Date(), s, s / 3.6F, 1000));
        return legs;
    }

    static AveragingWindow slide(AveragingWindow w, ArrayList<TrackLeg> legs) {
        int windStart = 0;
        // With no closing call, only a maximum followed by a slower leg is recorded, so the tracks
        // below end on a slow leg.
        for (int windEnd = 0; windEnd < legs.size(); windEnd++)
            if (w.processWindow(windStart, windEnd, legs))
                windStart++;
        return w;
    }

    @Test
    public void keepsTheBestLocalMaximaInOrder() {
        AveragingWindow w = slide(new AveragingWindow(1, 0, 0, "1 point"), legs(10, 30, 10, 50, 10, 40, 10, 20, 10, 60, 55, 45, 10));
        float[] top = {60, 50, 40, 30, 20};                  // 55 and 45 only slow down from 60
        assertEquals(MainActivity.speedTopListSize, w.topRecords.length);
        for (int i = 0; i < top.length; i++)
            assertEquals(top[i], w.topRecords[i].avgSpeed, 0);
        // The two-point averages here are 45, 54 and 45, so the best window is the middle pair.
        w = slide(new AveragingWindow(2, 0, 0, "2 points"), legs(36, 54, 54, 36));
        assertEquals(1, w.topRecords[0].startLoc.lat, 0);    // the best window: legs 1 and 2
        assertEquals(3, w.topRecords[0].endLoc.lat, 0);
    }

    @Test
    public void needsMoreLegsUntilTheWindowIsFull() {
        ArrayList<TrackLeg> legs = legs(36, 36, 36);
        AveragingWindow w = new AveragingWindow(0, 15, 0, "15 m");
        assertFalse(w.processWindow(0, 0, legs));            // 10 m
        assertTrue(w.processWindow(0, 1, legs));             // 20 m
        // A window with no limit counts as full from its first leg.
        assertTrue(new AveragingWindow(0, 0, 0, "no limit").processWindow(0, 0, legs));
        assertNull(w.topRecords[0]);                         // no maximum while the speed stays
    }
}
