/*
 * Builds PrefActivity under Robolectric and drives its change listeners through
 * MainActivityTest.change. The tests check which values are accepted, the dialog shown on refusal,
 * the prefChanged and needReset flags that MainActivity reads on resume, and a preference's
 * summary.
 */
package ua.milaren.wta_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ua.milaren.wta_lite.MainActivityTest.change;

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
     * JUnit creates a new instance for each test, so every test gets a fresh PrefActivity.
     */
    PrefActivity pref = Robolectric.buildActivity(PrefActivity.class).setup().get();

    Preference find(String key) {
        return pref.findPreference(key);
    }

    @Test
    public void refusesSpeedsOutOfRangeWithTheDialog() {
        // Values just outside the accepted sanity and planing ranges are refused.
        assertFalse(change(find("pref_sanity_speed"), "39"));
        assertFalse(change(find("pref_sanity_speed"), "121"));
        assertFalse(change(find("pref_planning_speed"), "7"));
        assertFalse(change(find("pref_planning_speed"), "31"));
        // Refused changes leave the flag that MainActivity checks in onResume unset.
        assertFalse(PrefActivity.prefChanged);
        assertEquals(pref.getString(R.string.pref_value_out_of_range),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void refusesAPlaningSpeedNotBelowTheSanitySpeed() {
        assertTrue(change(find("pref_sanity_speed"), "40"));
        // Changing only the sanity speed to 40 does not ask for the track to be parsed again.
        assertFalse(PrefActivity.needReset);
        assertTrue(change(find("pref_dist_unit"), "2"));     // now in knots
        assertFalse(change(find("pref_planning_speed"), "42"));  // 22.7 kn, not below 40 km/h
        assertTrue(change(find("pref_sanity_speed"), "80"));
        assertTrue(PrefActivity.needReset);                  // still, for the unit
        assertTrue(change(find("pref_planning_speed"), "35"));
        // The summary follows the accepted value.
        assertEquals("Planing from 35 km/h", find("pref_planning_speed").getSummary());
    }

    @Test
    public void refusesWhatIsNoNumberSilently() {
        // Text that is not a number is refused without any dialog.
        assertFalse(change(find("pref_planning_speed"), "slow"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
