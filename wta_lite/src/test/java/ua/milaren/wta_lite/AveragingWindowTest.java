package ua.milaren.wta_lite;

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
        ArrayList<TrackLeg> legs = new ArrayList<>();
        for (float s : kmh)
            legs.add(new TrackLeg(0, 0, new Date(), 0, 0, new Date(), s, s / 3.6F, 1000));
        return legs;
    }

    @Test
    public void keepsTheBestLocalMaximaInOrder() {
        ArrayList<TrackLeg> legs = legs(10, 30, 10, 50, 10, 40, 10, 20, 10, 60, 10, 45, 10);
        AveragingWindow w = new AveragingWindow(1, 0, 0, "1 point");
        int windStart = 0;
        for (int windEnd = 0; windEnd < legs.size(); windEnd++)
            if (w.processWindow(windStart, windEnd, legs))
                windStart++;
        float[] top = {60, 50, 45, 40, 30};
        assertEquals(MainActivity.speedTopListSize, w.topRecords.length);
        for (int i = 0; i < top.length; i++)
            assertEquals(top[i], w.topRecords[i].avgSpeed, 0);
    }

    @Test
    public void needsMoreLegsUntilTheWindowIsFull() {
        ArrayList<TrackLeg> legs = legs(36, 36, 36);
        AveragingWindow w = new AveragingWindow(0, 15, 0, "15 m");
        assertFalse(w.processWindow(0, 0, legs));            // 10 m
        assertTrue(w.processWindow(0, 1, legs));             // 20 m
        assertTrue(new AveragingWindow(0, 0, 0, "no limit").processWindow(0, 0, legs));
        assertNull(w.topRecords[0]);                         // no maximum while the speed stays
    }
}
