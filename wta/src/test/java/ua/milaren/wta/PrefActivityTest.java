/*
 * Checks PrefActivity's change listeners through MainActivityTest.change, which stores a value
 * only when the listener accepts it. Refused numbers raise the out-of-range dialog, while refused
 * non-numbers don't. Accepted changes set the static prefChanged, and a unit or planing speed
 * change sets needReset, the flags MainActivity.onResume reads. The red and planing speeds are
 * checked against each other and against the sanity speed, so the order of changes decides what is
 * accepted.
 */
package ua.milaren.wta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ua.milaren.wta.MainActivityTest.change;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ranges that PrefActivity keeps the settings in. */
@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a newly set up PrefActivity.
     */
    PrefActivity pref = Robolectric.buildActivity(PrefActivity.class).setup().get();

    Preference find(String key) {
        return pref.findPreference(key);
    }

    @Test
    public void refusesSpeedsOutOfRangeWithTheDialog() {
        // 39 and 121 are refused while 40 and 100 are accepted elsewhere, so the sanity speed
        // starts at 40 and stays below 121.
        assertFalse(change(find("pref_sanity_speed"), "39"));
        assertFalse(change(find("pref_sanity_speed"), "121"));
        assertFalse(change(find("pref_planning_speed"), "7"));
        assertFalse(change(find("pref_planning_speed"), "31"));
        assertFalse(change(find("pref_redspeed"), "15"));    // not above planing
        assertFalse(change(find("pref_redspeed"), "65"));    // not below sanity
        // Nothing was accepted, so the flag stays down.
        assertFalse(PrefActivity.prefChanged);
        assertEquals(pref.getString(R.string.pref_value_out_of_range),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void refusesAPlaningSpeedNotBelowRedAndSanity() {
        assertTrue(change(find("pref_sanity_speed"), "40"));
        assertTrue(change(find("pref_redspeed"), "25"));
        // The planing speed must be below the red speed: 25 against a red speed of 25 is refused,
        // and 24 passes.
        assertFalse(change(find("pref_planning_speed"), "25"));
        assertTrue(change(find("pref_planning_speed"), "24"));
        assertTrue(PrefActivity.needReset);
    }

    @Test
    public void enablesTheRedSpeedWithTheColouredTrack() {
        CheckBoxPreference coloured = (CheckBoxPreference) find("pref_colored_track");
        // The red speed stays disabled until the coloured track is checked.
        assertFalse(find("pref_redspeed").isEnabled());
        coloured.setChecked(true);
        // setChecked doesn't run the click listener, so the test calls it as a tap would.
        assertTrue(coloured.getOnPreferenceClickListener().onPreferenceClick(coloured));
        assertTrue(find("pref_redspeed").isEnabled());
        assertTrue(PrefActivity.prefChanged);
    }

    @Test
    public void refusesWhatIsNoNumberSilently() {
        assertFalse(change(find("pref_sanity_speed"), "fast"));
        // A non-number is refused without the dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void keepsTheNewAnalysisThatTheUnitAsks() {
        assertTrue(change(find("pref_dist_unit"), "3"));
        assertTrue(PrefActivity.needReset);
        assertEquals("Distances and speeds in miles", find("pref_dist_unit").getSummary());
        // Red 50 lies above the default planing speed of 15 and below sanity 65; later changes
        // leave needReset set.
        assertTrue(change(find("pref_redspeed"), "50"));
        assertTrue(change(find("pref_sanity_speed"), "70"));
        assertTrue(PrefActivity.needReset);
        assertTrue(PrefActivity.prefChanged);
    }
}
