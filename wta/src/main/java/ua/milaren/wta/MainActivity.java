/*
 * Opens the track whose URI the starting intent carries, parses it into the static Track T, slides
 * four averaging windows over each segment's legs and turns the results into label and value pairs
 * in lvStrList, which FragmentMain displays. All state is static, so it outlives the activity and
 * is read by the fragment and the tests. Settings are loaded before any parse, and again in
 * onResume once PrefActivity sets prefChanged. A change that sets needReset brings a full reparse;
 * any other change only rebuilds the lines in the new unit.
 */
package ua.milaren.wta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Opens the track it is started with, analyses it and shows the results in FragmentMain
 */
public class MainActivity extends FragmentActivity {
    static Track T;                                         // the open track, null until one is open
    static Uri trackUri;                                    // where the open track is read from
    static ArrayList<String> lvStrList = new ArrayList<>(); // lines of the results grid: label, value
    static AveragingWindow[] windows;                       // top speeds of the open track
    static int speedTopListSize = 5;                        // records each averaging window keeps

    static int unit = 1;                                    // pref_dist_unit: 1 km, 2 nautical miles, 3 miles
    static float kDist = 1;                                 // km and km/h to the unit
    static int maxPossibleSpeedKmH = 65;                    // legs faster than this are GPS errors
    static int planningSpeedKmH = 15;
    static int redSpeedKmH = 45;                            // the colour scale is red from here
    static int runSpeed = 5;                                // km/h, threshold of Track.track_length5kmh
    static int minPlotSpeed = 5, maxPlotSpeed = 50;         // km/h range of the speed distribution plot
    static float maxSpeed;                                  // top speed of the open track, km/h

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AddressResolver reads this static context, so it is set before parseTrack runs; the
        // application context outlives this activity.
        AddressResolver.context = getApplicationContext();
        loadSettings();
        // A null bundle means a first start; on recreation nothing is parsed or added again, and
        // the static fields still hold the last results.
        if (savedInstanceState == null) {
            if (getIntent().getData() != null) {
                trackUri = getIntent().getData();
                parseTrack();
            }
            // Runs with or without a track: with none, T stays null and the grid is empty.
            showResults();
        }
    }

    // shown again, as after PrefActivity
    @Override
    protected void onResume() {
        super.onResume();
        if (PrefActivity.prefChanged) {
            // Cleared before the work, so the next resume does nothing unless PrefActivity changes
            // a setting again.
            PrefActivity.prefChanged = false;
            loadSettings();
            // A reparse needs a track to read; without trackUri, or for a change that needs no new
            // analysis, fillResults rewrites the lines with the new kDist and unit names.
            if (PrefActivity.needReset && trackUri != null)
                parseTrack();
            else
                fillResults();
            showResults();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, PrefActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void loadSettings() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Settings are stored as strings, and parseInt throws on a non-number; the defaults match
        // the field initializers.
        unit = Integer.parseInt(sp.getString("pref_dist_unit", "1"));
        kDist = getkDist(unit);
        maxPossibleSpeedKmH = Integer.parseInt(sp.getString("pref_sanity_speed", "65"));
        planningSpeedKmH = Integer.parseInt(sp.getString("pref_planning_speed", "15"));
        redSpeedKmH = Integer.parseInt(sp.getString("pref_redspeed", "45"));
    }

    // a new Track, parsed and run through the averaging windows
    void parseTrack() {
        T = new Track();
        InputStream stream = null;
        // For a file URI no stream is opened here: the parser gets a null stream plus the track's
        // filePath and fileName. Any other scheme goes through the content resolver.
        if ("file".equals(trackUri.getScheme())) {
            File f = new File(trackUri.getPath());
            T.filePath = f.getParent();
            T.fileName = f.getName();
        } else {
            T.fileName = trackUri.getLastPathSegment();
            try {
                stream = getContentResolver().openInputStream(trackUri);
            } catch (Exception e) {
                // A failed open marks the track, so the parser is skipped and fillResults shows
                // only the Error line with this text.
                T.parsedWithError = true;
                T.parseErrorText = e.toString();
            }
        }
        if (!T.parsedWithError)
            new TrackParser().parseGPXorTCX(T, stream);
        // fillResults divides ms5 by 5 for "Top speed, 5 points", so this is km/h: 20 legs at 36
        // km/h give 36.
        maxSpeed = T.ms5 / 5;

        // Each window's label names its one limit: the third argument is seconds and the second is
        // metres (1852 m is one nautical mile).
        windows = new AveragingWindow[]{
                new AveragingWindow(0, 0, 2, "2 s"),
                new AveragingWindow(0, 0, 10, "10 s"),
                new AveragingWindow(0, 500, 0, "500 m"),
                new AveragingWindow(0, 1852, 0, "1 nautical mile")};
        // Each window runs over every segment separately, so no window spans the gap between two
        // trksegs, while its topRecords collect the best of all segments. windEnd takes in one
        // more leg each step; once processWindow reports the window full, the start moves up by
        // one.
        if (T.trackSegmList != null)
            for (AveragingWindow w : windows)
                for (ArrayList<TrackLeg> segm : T.trackSegmList) {
                    int windStart = 0;
                    for (int windEnd = 0; windEnd < segm.size(); windEnd++)
                        if (w.processWindow(windStart, windEnd, segm))
                            windStart++;
                    // Without this call, a maximum reached in a segment's last legs, with no
                    // slower leg after it, would be lost.
                    w.processWindow(segm.size() + 1, segm.size(), segm); // ends the segment's last local maximum
                }
        fillResults();
    }

    // the lines of the results grid, in the unit of the settings
    void fillResults() {
        // Cleared first, so a call without a track leaves the grid empty instead of showing the
        // last file.
        lvStrList.clear();
        if (T == null)
            return;
        if (T.parsedWithError) {
            addLine("Error", T.parseErrorText);
            return;
        }
        // unit runs from 1 to 3 and indexes the array from 0; distances are kept in metres,
        // divided by 1000 here and scaled by kDist in format.
        String d = getResources().getStringArray(R.array.pref_distance)[unit - 1];
        String v = getSpeedUnit();
        addLine("File", T.fileName);
        addLine("Start", String.valueOf(T.firstLoc.date));
        addLine("Track length", format(T.track_length / 1000, d));
        // The threshold is shown in the chosen unit: 5 km/h in knots is 5 / 1.852 = 2.7, rounded
        // to 3.
        addLine("Length above " + Math.round(runSpeed * kDist) + " " + v, format(T.track_length5kmh / 1000, d));
        addLine("Planing length", format(T.track_planning / 1000, d));
        addLine("Planing runs", String.valueOf(T.planning_count));
        // The duration is divided by 1000, so it is kept in milliseconds and shown in whole
        // seconds.
        addLine("Longest planing run", format(T.max_planning_run_length / 1000, d)
                + String.format(Locale.US, ", %.0f s", T.max_planning_run_duration / 1000));
        addLine("Top speed, 3 points", format(T.ms3 / 3, v));
        addLine("Top speed, 5 points", format(T.ms5 / 5, v));
        addLine("Farthest from start", format(T.max_distance / 1000, d));
        addLine("Points: all, good, planing", T.pt_count + ", " + T.pt_count_good + ", " + T.pt_count_planning);
        if (T.lastAddress != null)
            addLine("Address", T.lastAddress);
        for (AveragingWindow w : windows) {
            StringBuilder speeds = new StringBuilder();
            // Empty slots are null and skipped, and with no record at all the value is the unit
            // name alone. Speeds are kept in km/h, so two records at 54 and 45 km/h read "54.0
            // 45.0 km/h".
            for (SpeedRecord r : w.topRecords)
                if (r != null)
                    speeds.append(String.format(Locale.US, "%.1f ", r.avgSpeed * kDist));
            addLine("Top " + w.name, speeds + v);
        }
    }

    private static void addLine(String label, String value) {
        lvStrList.add(label);
        lvStrList.add(value);
    }

    private static String format(float kmOrKmh, String unitName) {
        // Locale.US keeps a dot as the decimal sign on any device; for example, 0.2 km in nautical
        // miles is 0.2 × 0.54 = 0.108, shown as "0.11".
        return String.format(Locale.US, "%.2f %s", kmOrKmh * kDist, unitName);
    }

    void showResults() {
        // replace drops the fragment now in the content view, so repeated calls don't stack
        // fragments, and the new one reads the updated statics.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentMain()).commit();
    }

    static float getkDist(int unit) {
        // Factor from km or km/h to the unit: 36 km/h in knots is 36 / 1.852 = 19.44; any unit
        // other than 2 or 3 counts as kilometres.
        switch (unit) {
            case 2:
                return 1 / 1.852F;
            case 3:
                return 1 / 1.609344F;
            default:
                return 1;
        }
    }

    static String getSpeedUnit() {
        switch (unit) {
            case 2:
                return "kn";
            case 3:
                return "mph";
            default:
                return "km/h";
        }
    }

    // the plots' colour scale: green at 0, red at the red speed and above
    static int MapSpeedToColor(float kmh) {
        // Hue falls linearly from 120 at 0 km/h to 0 at redSpeedKmH: with the default 45, 22.5
        // km/h gives hue 60.
        float hue = kmh >= redSpeedKmH ? 0 : 120 * (1 - kmh / redSpeedKmH);
        return Color.HSVToColor(new float[]{hue, 1, 0.8F});
    }

    static boolean filenameFilter(File dir, String name) {
        // A fixed locale lower-cases the same way on every device, so ".GPX" and ".TCX" match too.
        String n = name.toLowerCase(Locale.ENGLISH);
        return n.endsWith(".gpx") || n.endsWith(".tcx");
    }
}
