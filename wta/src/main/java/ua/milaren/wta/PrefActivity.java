/*
 * Settings screen built from pref_main for the distance unit, sanity speed, planning speed, red
 * speed and colored-track checkbox. Each summary shows the stored string, or the new value once a
 * change is accepted. The three speed edits are parsed, scaled by kDist and range-checked; a
 * rejected edit returns false and, for out-of-range numbers, shows the error dialog. The static
 * flags prefChanged and needReset are cleared at the end of onCreate and set by the listeners;
 * needReset is set only by unit and planning changes.
 */
package ua.milaren.wta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PrefActivity extends PreferenceActivity {
    ListPreference unit_lp;
    EditTextPreference sanity_lp;
    EditTextPreference planning_lp;
    CheckBoxPreference trackColored_cp;
    EditTextPreference redspeed_lp;

    static boolean needReset;
    static boolean prefChanged;

    /**
     * Unit factor from MainActivity.getkDist. It stays 1 until refreshUnitSummary runs, and each
     * entered speed is multiplied by it before the range checks.
     */
    float kDist = 1;
    final int DIALOG_OUTOFRANGE = 1;

    /**
     * Takes the unit index from newValue, or from stored pref_dist_unit (default "1") when null.
     * The index is 1-based, so v=2 picks the second entry of pref_distance.
     */
    private void refreshUnitSummary(Object newValue) {
        int v;
        if (newValue == null)
            v = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("pref_dist_unit", "1"));
        else
            v = Integer.parseInt(newValue.toString());
        unit_lp.setSummary(String.format(getResources().getString(R.string.pref_unit_summary),
                getResources().getStringArray(R.array.pref_distance)[v - 1]));
        kDist = MainActivity.getkDist(v);
    }
    /**
     * Uses newValue, or the stored string (default 65) when null, and inserts it into the summary
     * unchanged, without unit scaling.
     */
    private void refreshSanitySummary(Object newValue)
    {
    	String d;
    	if (newValue == null)
    		d = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("pref_sanity_speed", String.valueOf(65));
    	else
    		d = newValue.toString();
    	sanity_lp.setSummary(String.format(getResources().getString(R.string.pref_sanity_summary), d));

    }
    private void refreshPlanningSummary(Object newValue)
    {
    	String d;
    	if (newValue == null)
    		d = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("pref_planning_speed", String.valueOf(15));
    	else
    		d = newValue.toString();
    	planning_lp.setSummary(String.format(getResources().getString(R.string.pref_planing_summary), d));
    }
    /**
     * Same pattern as the sanity and planning summaries, with stored default 45.
     */
    private void refreshRedspeedSummary(Object newValue)
    {
    	String d;
    	if (newValue == null)
    		d = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("pref_redspeed", String.valueOf(45));
    	else
    		d = newValue.toString();
    	String s = getResources().getString(R.string.pref_redspeed_summary);
    	redspeed_lp.setSummary(String.format(s, d));
    }

	// конструктор    
    public PrefActivity()
    {
    	
    }
    
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_main);

        unit_lp = (ListPreference) findPreference("pref_dist_unit");
        // Runs before any listener can fire, so kDist already matches the stored unit when the
        // first speed edit is validated.
        refreshUnitSummary(null);
        unit_lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// Updates kDist for later checks on this screen; returning true lets the new value
				// be saved.
				refreshUnitSummary(newValue);
				prefChanged = true;
				needReset = true;
				return true;
			}
		});
        
        sanity_lp = (EditTextPreference) findPreference("pref_sanity_speed");
        refreshSanitySummary(null);
        sanity_lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				float s;
				try
				{
					// A non-integer entry makes the catch return false, so the old value stays and
					// no dialog is shown.
					s = Integer.parseInt(newValue.toString());
				}
				catch (Exception e)
				{
					return false;
				}
				// Worked example: with kDist 1, entering 30 stays 30, is below 40, shows the
				// dialog and is rejected; with kDist 2 it becomes 60 and passes.
				s = s * kDist;
				if ((s < 40) || (s > 120))
				{
					showDialog(DIALOG_OUTOFRANGE);
					return false;
				}
				refreshSanitySummary(newValue.toString());
				prefChanged = true;
				return true;
			}
		});
        
        planning_lp = (EditTextPreference) findPreference("pref_planning_speed");
        refreshPlanningSummary(null);
        planning_lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				float s;
				try
				{
					s = Integer.parseInt(newValue.toString());
				}
				catch (Exception e)
				{
					return false;
				}
				s = s * kDist;
				// Accepted only if the scaled value is within 8..30 and strictly below both the
				// stored red speed and the stored sanity speed, each also scaled by kDist. With
				// kDist 1 and red 45, entering 20 passes and 45 fails.
				if ((s < 8) || (s > 30) || (s >= kDist * Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(PrefActivity.this)
                        .getString("pref_redspeed", "45"))) || (s >= kDist * Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(PrefActivity.this)
                        .getString("pref_sanity_speed", "65"))))
				{
					showDialog(DIALOG_OUTOFRANGE);
					return false;
				}
				refreshPlanningSummary(newValue.toString());
				prefChanged = true;
				needReset = true;
				return true;
			}
		});

        trackColored_cp = (CheckBoxPreference) findPreference("pref_colored_track");
        // redspeed_lp is assigned further down, before any click can reach this listener, so the
        // reference is set by the time it runs.
        trackColored_cp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	@Override
        	public boolean onPreferenceClick(Preference preference)
        	{
        		redspeed_lp.setEnabled(trackColored_cp.isChecked());
        		prefChanged = true;
        		return true;
        	}
		});
        
        redspeed_lp = (EditTextPreference) findPreference("pref_redspeed");
        refreshRedspeedSummary(null);
        redspeed_lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				float s;
				try
				{
					s = Integer.parseInt(newValue.toString());
				}
				catch (Exception e)
				{
					return false;
				}
				s = s * kDist;
				// No fixed bounds here: the scaled value must be strictly above the stored
				// planning speed and strictly below the stored sanity speed. With kDist 1,
				// planning 15 and sanity 65, entering 45 passes, while 15 or 65 fails.
				if ((s <= kDist * Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(PrefActivity.this)
                        .getString("pref_planning_speed", "15"))) || (s >= kDist * Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(PrefActivity.this)
                        .getString("pref_sanity_speed", "65"))))
				{
					showDialog(DIALOG_OUTOFRANGE);
					return false;
				}
				refreshRedspeedSummary(newValue.toString());
				prefChanged = true;
				return true;
			}
		});

        // Sets the initial enabled state from the stored checkbox, since the click listener acts
        // only on later clicks.
        redspeed_lp.setEnabled(trackColored_cp.isChecked());

        // Cleared after setup, so only edits made on this screen raise the flags.
        needReset = false;
        prefChanged = false;
    }
    
    /**
     * Only BUTTON_POSITIVE leads to finish(); other buttons do nothing here.
     */
    DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which)
			{
			case Dialog.BUTTON_POSITIVE:
				finish();
				break;
			}
		}
	};
    
    /**
     * Builds the out-of-range alert for DIALOG_OUTOFRANGE and hands any other id to the default
     * handler.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	Dialog dialog = null;
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        if (id == DIALOG_OUTOFRANGE)
        {
            adb.setTitle("Error");
            adb.setMessage(getResources().getString(R.string.pref_value_out_of_range));
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setNegativeButton("Ok", myClickListener);
            dialog = adb.create();
        }
        else
        	dialog = super.onCreateDialog(id);
        return dialog;
    }
}
