/*
 * Checks TrackParser's rules on tracks from MainActivityTest.track, where a leg at v km/h covers v
 * / 3.6 m in one second. Legs over the sanity speed are dropped, planing runs start and end with
 * hysteresis, ms3 and ms5 divided by 3 and 5 give the top averages, and each trkseg makes a
 * segment. parse hands the text to the parser as a byte stream.
 */
package ua.milaren.wta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ua.milaren.wta.MainActivityTest.speeds;
import static ua.milaren.wta.MainActivityTest.track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/** The rules of the analysis that WTA's results rest on. */
@RunWith(RobolectricTestRunner.class)
public class TrackParserTest {
    static Track parse(String text) {
        Track t = new Track();
        new TrackParser().parseGPXorTCX(t, new ByteArrayInputStream(text.getBytes()));
        return t;
    }

    static double[] join(double[]... parts) {
        return java.util.Arrays.stream(parts).flatMapToDouble(java.util.Arrays::stream).toArray();
    }

    @Test
    public void leavesOutLegsOverTheSanitySpeed() {
        // Eleven legs make 12 points, and dropping the 100 km/h leg leaves 10 good legs of 10 m
        // each, 100 m in all.
        Track t = parse(track(false, join(speeds(5, 36), speeds(1, 100), speeds(5, 36))));
        assertEquals(12, t.pt_count);
        assertEquals(10, t.pt_count_good);
        assertEquals(100, t.track_length, 0.1);
    }

    @Test
    public void countsPlaningRunsWithHysteresis() {
        // Planing points are only the 13 legs at 20 km/h; the 10 km/h legs end the first run, and
        // the last three at 20 make the second.
        Track t = parse(track(false, join(speeds(5, 20), speeds(5, 13), speeds(5, 20), speeds(5, 10), speeds(3, 20))));
        assertEquals(2, t.planning_count);                   // 13 km/h is not 3 below 15: the run goes on
        assertEquals(13, t.pt_count_planning);
        // The longest run is the first: its 10 legs at 20 km/h cover 10 × 20 / 3.6 = 55.6 m, while
        // the 13 km/h legs between them add no length.
        assertEquals(100 / 3.6 * 2, t.max_planning_run_length, 0.1);
        assertEquals(16, parse(track(false, speeds(16, 16))).pt_count_planning);
        assertEquals(0, parse(track(false, speeds(16, 16))).planning_count);   // 16 km/h is planing, but starts no run
    }

    @Test
    public void keepsTheTopThreeAndFivePointSpeeds() {
        Track t = parse(track(true, join(speeds(5, 20), speeds(3, 40), speeds(5, 20))));
        // The best three legs are all at 40; the best five are three at 40 and two at 20, so (120
        // + 40) / 5 = 32.
        assertEquals(40, t.ms3 / 3, 0.01);
        assertEquals(32, t.ms5 / 5, 0.01);
        assertEquals(t.track_length, t.max_distance, 0.5);    // a straight track ends farthest from its start
    }

    @Test
    public void startsASegmentForEachTrkseg() {
        String one = track(false, speeds(3, 36));
        // later repeats the first segment's points an hour later and goes in as a second trkseg.
        String later = one.substring(one.indexOf("<trkpt"), one.indexOf("</trkseg>")).replace("T10:00:", "T11:00:");
        Track t = parse(one.replace("</trkseg>", "</trkseg><trkseg>" + later + "</trkseg>"));
        assertEquals(2, t.trackSegmentCount);
        assertEquals(2, t.trackSegmList.size());
        // Four points per segment make three legs.
        assertEquals(3, t.trackSegmList.get(0).size());
        assertEquals(6, t.pt_count_good);                    // no leg across the gap
        assertEquals(60, t.track_length, 0.1);
    }

    @Test
    public void failsOnInputThatIsNoXml() {
        Track t = parse("");
        // Empty text can't be parsed, and the track is left with no address.
        assertTrue(t.parsedWithError);
        assertNull(t.lastAddress);
    }
}
