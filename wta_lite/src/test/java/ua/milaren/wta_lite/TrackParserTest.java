/*
 * Checks TrackParser's coordinate and time readers, and what parseTrackSAX fills into a Track from
 * the GPX and TCX texts built by MainActivityTest.track. The track tests count points, good
 * points, segments and length, and check which timestamps and positions reach the Track.
 */
package ua.milaren.wta_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ua.milaren.wta_lite.MainActivityTest.speeds;
import static ua.milaren.wta_lite.MainActivityTest.track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** The rules of the SAX parser and its GPXhandler that WTA Lite's results rest on. */
@RunWith(RobolectricTestRunner.class)
public class TrackParserTest {
    /**
     * Parses from bytes in memory, so no file name or folder is set on the Track.
     */
    static Track parse(String text) {
        Track t = new Track();
        new TrackParser().parseTrackSAX(t, new ByteArrayInputStream(text.getBytes()));
        return t;
    }

    @Test
    public void readsCoordinatesWithAPeriod() {
        assertEquals(46.4700123F, TrackParser.parseLocFloat("46.4700123"), 0);
        assertEquals(-12.25F, TrackParser.parseLocFloat("-12.25"), 0);
        // A leading space and a plus sign are skipped.
        assertEquals(30.76F, TrackParser.parseLocFloat(" +30.76"), 0);   // heading trash
        assertEquals(7F, TrackParser.parseLocFloat("7"), 0);
        // Digits past the eighth decimal are dropped: 0.1234567891234 reads as 0.12345678.
        assertEquals(0.12345678F, TrackParser.parseLocFloat("0.1234567891234"), 0);  // eight decimals
    }

    @Test
    public void readsTimesDayByDay() throws Exception {
        TrackParser p = new TrackParser();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        assertEquals(f.parse("2026-07-12 10:20:30"), p.parseISO8601time("2026-07-12T10:20:30Z"));
        // The millisecond form, and the next day just after midnight, must both give the plain
        // calendar time.
        assertEquals(f.parse("2026-07-12 23:59:59"), p.parseISO8601time("2026-07-12T23:59:59.000Z"));
        assertEquals(f.parse("2026-07-13 00:00:01"), p.parseISO8601time("2026-07-13T00:00:01Z"));
    }

    @Test
    public void takesTheTimesOfTrackPointsOnly() throws Exception {
        // A time in the metadata must not become the first point's date.
        String gpx = track(false, speeds(4, 36)).replace("<trk>", "<metadata><time>2026-07-12T09:00:00Z</time></metadata><trk>");
        Track t = parse(gpx);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse("2026-07-12 10:00"), t.firstLoc.date);
        // Four legs of 10 m give 40 m over five points.
        assertEquals(40, t.track_length, 0.1);
        assertEquals(5, t.pt_count);
    }

    @Test
    public void readsTcxPositionsAndSegments() {
        String tcx = track(true, speeds(4, 36));
        // A copy of every trackpoint, one hour later, becomes a second Track element and so a
        // second segment.
        String later = tcx.substring(tcx.indexOf("<Trackpoint>"), tcx.indexOf("</Track>")).replace("T10:00:", "T11:00:");
        Track t = parse(tcx.replace("</Track>", "</Track><Track>" + later + "</Track>"));
        assertEquals(2, t.trackSegmentCount);
        assertEquals(0.1F, t.firstLoc.lat, 0);
        // The second segment repeats the same positions, so the farthest point from the start is
        // at the end, where lastLoc is.
        assertEquals(t.lastLoc.lon, t.maxDistLoc.lon, 0);
        assertEquals(10, t.pt_count);
        // Each segment has four good legs; the gap between segments makes no leg.
        assertEquals(8, t.pt_count_good);                    // no leg across the gap
        // 8 legs of 10 m give 80 m.
        assertEquals(80, t.track_length, 0.1);
        assertTrue(t.dataReady);
    }
}
