/*
 * Drives MainActivity end to end under Robolectric. Each test writes a GPX or TCX file made by
 * track() into a temporary folder, starts the activity on its file URI, and reads the grid through
 * shown(), which also checks that FragmentMain's adapter holds every line. Plots are checked by
 * drawing views into bitmaps and counting or probing pixels. Settings go through PrefActivity's
 * own change listeners via change(), and a shadow geocoder stands in for the address lookup.
 */
package ua.milaren.wta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ZoomControls;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** WTA's jobs, each through MainActivity started with a track as a file manager starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void noTrackOpen() {
        // MainActivity keeps its results in static fields, which persist between tests in one JVM,
        // so each test begins with no track.
        MainActivity.T = null;
        MainActivity.trackUri = null;
        MainActivity.lvStrList.clear();
    }

    /** A track heading north-east from 0.1°N 0.1°E, one point a second, a leg at each speed (km/h). */
    static String track(boolean tcx, double... kmh) {
        StringBuilder sb = new StringBuilder(tcx
                ? "<TrainingCenterDatabase xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\"><Activities><Activity><Lap StartTime=\"2026-07-12T10:00:00Z\"><Track>"
                : "<?xml version=\"1.0\"?>\n<gpx xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><trkseg>");
        double lat = 0.1, lon = 0.1;
        // One point more than speeds, since n legs need n + 1 points: 20 speeds give the 21 points
        // counted below. Minutes and seconds come from i, so the times are valid while i stays
        // under 3600.
        for (int i = 0; i <= kmh.length; i++) {
            // TCX times carry milliseconds and GPX times don't; both end in Z.
            String time = String.format(Locale.US, "2026-07-12T10:%02d:%02d%s", i / 60, i % 60, tcx ? ".000Z" : "Z");
            sb.append(tcx
                    ? String.format(Locale.US, "<Trackpoint><Time>%s</Time><Position><LatitudeDegrees>%.9f</LatitudeDegrees>"
                    + "<LongitudeDegrees>%.9f</LongitudeDegrees></Position></Trackpoint>", time, lat, lon)
                    : String.format(Locale.US, "<trkpt lat=\"%.9f\" lon=\"%.9f\"><time>%s</time></trkpt>", lat, lon, time));
            if (i < kmh.length) {
                // Each leg lasts one second, so it covers kmh / 3.6 metres; dividing by √2 gives
                // equal shares to latitude and longitude, and dividing by 111194.93 metres per
                // degree turns them into degrees. Near 0.1° the two shares add up to that length:
                // 36 km/h gives 10 m, so 20 legs make the 200 m shown as "0.20 kilometres".
                double degrees = kmh[i] / 3.6 / Math.sqrt(2) / 111194.93;
                lat += degrees;
                lon += degrees;
            }
        }
        return sb.append(tcx ? "</Track></Lap></Activity></Activities></TrainingCenterDatabase>" : "</trkseg></trk></gpx>").toString();
    }

    static double[] speeds(int n, double kmh) {
        double[] s = new double[n];
        java.util.Arrays.fill(s, kmh);
        return s;
    }

    File write(String name, String text) throws Exception {
        File f = new File(folder.getRoot(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    static ActivityController<MainActivity> start(File track) {
        // A null file gives an intent without data, and setup() takes the activity through create,
        // start and resume, so the grid is filled when this returns.
        Intent intent = new Intent(Intent.ACTION_VIEW, track == null ? null : Uri.fromFile(track));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** the value that the results grid shows beside the label */
    static String shown(String label) {
        List<String> lines = MainActivity.lvStrList;
        // FragmentMain's adapter must show exactly the lines in lvStrList.
        assertEquals(lines.size(), FragmentMain.resultList.getAdapter().getCount());
        int i = lines.indexOf(label);
        // The value sits right after its label; a label not in the grid gives null.
        return i < 0 ? null : lines.get(i + 1);
    }

    static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static int count(Bitmap b, int color) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void startsWithEmptyScales() {
        MainActivity a = start(null).get();
        assertNull(MainActivity.T);
        assertEquals(0, FragmentMain.resultList.getAdapter().getCount());
        // Each view must have been laid out with a width, even without a track.
        for (View v : new View[]{a.findViewById(R.id.plot), a.findViewById(R.id.zoomControls), FragmentMain.hsv})
            assertTrue(v.getWidth() > 0);
        Bitmap screen = draw(a.getWindow().getDecorView());
        assertEquals(0, count(screen, Color.RED));      // no track drawn
    }

    @Test
    public void opensGpxTrack() throws Exception {
        start(write("run.gpx", track(false, speeds(20, 36))));
        assertEquals("run.gpx", shown("File"));
        assertEquals("0.20 kilometres", shown("Track length"));
        assertEquals("36.00 km/h", shown("Top speed, 5 points"));
        // 21 points and 20 good legs, all at 36 km/h, which is above the default planing speed of
        // 15.
        assertEquals("21, 20, 20", shown("Points: all, good, planing"));
        assertEquals("1", shown("Planing runs"));
    }

    @Test
    public void opensTcxTrack() throws Exception {
        // An upper-case extension is accepted too.
        start(write("run.TCX", track(true, speeds(20, 36))));
        assertEquals("0.20 kilometres", shown("Track length"));
        assertEquals("36.00 km/h", shown("Top speed, 3 points"));
        assertEquals("21, 20, 20", shown("Points: all, good, planing"));
    }

    @Test
    public void showsTheParsersMessageForBadInput() throws Exception {
        // The extension is judged before the content: valid GPX text in a .txt file is refused.
        start(write("run.txt", track(false, speeds(5, 36))));
        assertEquals("Track have to by GPX or TCX extention.", shown("Error"));
        start(write("page.gpx", "<html><body><p>not a track</p></body></html>"));
        assertEquals("Track nor GPX nor TCX format.", shown("Error"));
        // The fourth point's time is replaced, and the grid shows the unparsable text itself.
        start(write("time.gpx", track(false, speeds(5, 36)).replace("2026-07-12T10:00:03Z", "yesterday")));
        assertEquals("yesterday", shown("Error"));
        start(write("empty.gpx", "<gpx><trk><trkseg></trkseg></trk></gpx>"));
        assertEquals("Track is empty", shown("Error"));
    }

    @Test
    public void showsTopSpeedsOfTheWindows() throws Exception {
        // Twenty legs at 36 km/h, then five at 54 that end the track with no slower leg after
        // them, so only parseTrack's closing call records that maximum.
        double[] kmh = speeds(25, 36);
        java.util.Arrays.fill(kmh, 20, 25, 54);
        start(write("burst.gpx", track(false, kmh)));
        assertTrue(shown("Top 2 s").startsWith("54.0 "));    // the track's last windows count
        assertTrue(shown("Top 10 s").endsWith(" km/h"));
        assertEquals("km/h", shown("Top 1 nautical mile"));  // 250 m: no full window
        kmh = speeds(30, 36);
        java.util.Arrays.fill(kmh, 25, 30, 18);              // a slower second segment of 5 legs
        // The segment closes after the point at 10:00:25, the only time ending in 25Z, so the
        // first segment holds the 25 legs at 36 km/h and the best 2 s speed stays 36.
        start(write("two.gpx", track(false, kmh).replace("25Z</time></trkpt>", "25Z</time></trkpt></trkseg><trkseg>")));
        assertTrue(shown("Top 2 s").startsWith("36.0 "));
    }

    @Test
    public void drawsTheSpeedOverTimeAndZooms() throws Exception {
        MainActivity a = start(write("run.gpx", track(false, speeds(20, 36)))).get();
        PlotTrack plot = a.findViewById(R.id.plot);
        assertTrue(count(draw(plot), Color.RED) > 0);
        // lat holds one latitude per plot column; the column at the plot width shows the track's
        // last point.
        assertEquals(MainActivity.T.lastLoc.lat, PlotTrack.lat[PlotTrack.getPlotWidth()], 0);

        ZoomControls zoom = a.findViewById(R.id.zoomControls);
        int w = FragmentMain.hsv.getWidth();
        zoom.getChildAt(1).performClick();                   // zoom in
        // Zooming in doubles the plot's minimum width while the visible width w stays the same.
        assertEquals(2 * w, plot.getMinimumWidth());
        // Waits up to 400 × 5 ms = 2 s, running the main looper each time so that posted work gets
        // done.
        for (int i = 0; i < 400 && PlotTrack.getPlotWidth() != w; i++) {   // it scrolls from another thread
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(w, PlotTrack.getPlotWidth());
        zoom.getChildAt(0).performClick();                   // zoom out
        assertEquals(2 * w, plot.getMinimumWidth());
        assertEquals(w, PlotTrack.getPlotWidth());
    }

    @Test
    public void drawsTheSpeedDistribution() throws Exception {
        double[] kmh = new double[50];
        for (int i = 0; i < kmh.length; i++)
            kmh[i] = 20 + 5 * (i / 10);                      // ten legs at each of 20, 25, ... 40 km/h
        MainActivity a = start(write("run.gpx", track(false, kmh))).get();
        PlotSpeedDistr plot = find(a.getWindow().getDecorView(), PlotSpeedDistr.class);
        assertEquals(35, MainActivity.T.speedDistribution5);
        assertTrue(count(draw(plot), Color.RED) > 0);
    }

    @Test
    public void drawsThePolarPlot() throws Exception {
        MainActivity a = start(write("run.gpx", track(false, speeds(20, 36)))).get();
        PlotPolar polar = find(a.getWindow().getDecorView(), PlotPolar.class);
        Bitmap b = draw(polar);
        // The plot's geometry is rebuilt here: 6 pixels of width are set aside, and R is half the
        // smaller of the height and the width less two letter widths. The probe sits at half the
        // radius along bearing 44°: x grows with the sine from the centre, and y shrinks with the
        // cosine because screen y points down.
        int W = polar.getWidth() - 6, H = polar.getHeight();
        float R = Math.round(Math.min(W - 2 * polar.font.measureText("W"), H) / 2);
        double bearing = Math.toRadians(44);                  // north-east in the plot's 4° sectors
        int p = b.getPixel(Math.round(W / 2) + 3 + (int) Math.round(R / 2 * Math.sin(bearing)),
                Math.round(H / 2 - (float) (R / 2 * Math.cos(bearing))));
        assertEquals(255, Color.alpha(p));
        // The probed pixel must be opaque, with a red channel within 24 of dark grey.
        assertEquals(Color.red(Color.DKGRAY), Color.red(p), 24);
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V find(View v, Class<V> type) {
        // Depth-first search of the view tree that returns the first view of the type, or null.
        if (type.isInstance(v))
            return (V) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void appliesTheSettings() throws Exception {
        double[] kmh = speeds(20, 36);
        // Legs 10 to 14 run at 20 km/h: planing at the default 15, but not at the 25 set below, so
        // the planing count drops from 20 to 15.
        java.util.Arrays.fill(kmh, 10, 15, 20);
        ActivityController<MainActivity> main = start(write("run.gpx", track(false, kmh)));
        assertEquals("21, 20, 20", shown("Points: all, good, planing"));
        Track opened = MainActivity.T;

        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.settings));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PrefActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping here, then restarting and resuming below, follows a real switch to
        // the settings screen and back, and reaches onResume with prefChanged set.
        main.pause().stop();
        PrefActivity pref = Robolectric.buildActivity(PrefActivity.class, intent).setup().get();

        assertTrue(change(pref.findPreference("pref_dist_unit"), "2"));
        // 300 is outside the sanity speed's range, so the listener refuses it and shows the
        // out-of-range dialog.
        assertFalse(change(pref.findPreference("pref_sanity_speed"), "300"));
        assertEquals(pref.getString(R.string.pref_value_out_of_range),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(change(pref.findPreference("pref_redspeed"), "27"));         // above planing in knots too
        assertTrue(change(pref.findPreference("pref_sanity_speed"), "100"));
        assertFalse(change(pref.findPreference("pref_planning_speed"), "40"));  // not below red in knots
        // 25 lies below the red speed of 27, so it is accepted.
        assertTrue(change(pref.findPreference("pref_planning_speed"), "25"));

        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The unit change brought a new analysis, and 36 km/h in knots is 36 / 1.852 = 19.44.
        assertEquals("19.44 kn", shown("Top speed, 5 points"));
        assertEquals("21, 20, 15", shown("Points: all, good, planing"));
        assertTrue(opened != MainActivity.T);                 // analysed again
        Bitmap axe = draw(find(main.get().getWindow().getDecorView(), PlotTrackYAxe.class));
        for (int line : new int[]{25, 27}) {                 // the planing and red lines on the km/h scale
            // The axis is taken to put the top speed of 36 km/h at 0.9 of its height, so 25 km/h
            // falls at y = 0.375 × height and 27 at 0.325 × height; more than half of that row
            // must be drawn.
            int y = (int) (axe.getHeight() * (1 - 0.9F * line / 36)), n = 0;
            for (int x = 0; x < axe.getWidth(); x++)
                if (Color.alpha(axe.getPixel(x, y)) > 0) n++;
            assertTrue(n > axe.getWidth() / 2);
        }
        // Legs at 90 km/h stay under the new sanity speed of 100, so all ten are good; 90 / 1.852
        // = 48.60 kn.
        start(write("fast.gpx", track(false, speeds(10, 90))));
        assertEquals("48.60 kn", shown("Top speed, 3 points"));
        assertEquals("11, 10, 10", shown("Points: all, good, planing"));
        assertEquals("kn", MainActivity.getSpeedUnit());
        // MapSpeedToColor takes km/h: at 27 the hue is 0, so green is 0; at 26 the hue is 120 / 27
        // ≈ 4.4, which leaves some green.
        assertEquals(0, Color.green(MainActivity.MapSpeedToColor(27)));   // red from the new red speed
        assertTrue(Color.green(MainActivity.MapSpeedToColor(26)) > 0);
    }

    /** a change made in PrefActivity: kept when its listener accepts it */
    static boolean change(Preference p, String value) {
        // Calling the listener directly stores nothing, so an accepted value is written here, with
        // commit so that it is in place at once.
        if (!p.getOnPreferenceChangeListener().onPreferenceChange(p, value))
            return false;
        p.getSharedPreferences().edit().putString(p.getKey(), value).commit();
        return true;
    }

    /** a geocoder that finds one address, and keeps where it was asked */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Static so the test can read them after the app made its own Geocoder.
         */
        static double lat, lon;

        /**
         * Replaces Geocoder.getFromLocation in tests whose Config names this shadow, so no network
         * or geocoder service is needed.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            lat = latitude;
            lon = longitude;
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Lanzheron beach, Odesa");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void showsTheAddressOfTheLastPoint() throws Exception {
        start(write("run.gpx", track(false, speeds(20, 36))));
        assertEquals("Lanzheron beach, Odesa", shown("Address"));
        // The lookup is made for the track's last point.
        assertEquals(MainActivity.T.lastLoc.lat, OneAddressGeocoder.lat, 0);
        assertEquals(MainActivity.T.lastLoc.lon, OneAddressGeocoder.lon, 0);
    }
}
