/*
 * Settings screen built from R.xml.pref_main. It shows each value in its summary and checks speed
 * entries before they are stored. kDist follows the selected distance unit, so entered speeds are
 * multiplied by it before range checks. The static prefChanged and needReset flags are cleared at
 * the end of onCreate and set by the change listeners. They record what changed while the screen
 * was open. An out-of-range entry is rejected, and the error dialog opens.
 */
package ua.milaren.wta_lite;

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
	/**
	 * Static, so these flags outlive this activity instance and other classes can read them.
	 */
	static boolean needReset, prefChanged;
	ListPreference unit_lp;
	float kDist=1;
	EditTextPreference sanity_lp,planning_lp, redspeed_lp;
	final int DIALOG_OUTOFRANGE = 1;
	CheckBoxPreference trackColored_cp;
	/**
	 * Stored unit values are 1-based; v indexes R.array.pref_distance at v-1. The call also
	 * refreshes kDist, which the speed checks depend on.
	 */
	private void refreshUnitSummary(Object newValue) {
		int v;
		if (newValue==null) 
			v=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_dist_unit", "1"));
		else v=Integer.parseInt(newValue.toString());
		unit_lp.setSummary(String.format(getResources().getString(R.string.pref_unit_summary),	    		
	    		getResources().getStringArray(R.array.pref_distance)[v-1]));
	    		kDist=MainActivity.getkDist(v);
	}

	private void refreshSanitySummary(Object newValue) {
		String d;		
		if (newValue==null) 
			 d = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_sanity_speed", String.valueOf(65));
		else d=newValue.toString();

		sanity_lp.setSummary(String.format(getResources().getString(R.string.pref_sanity_summary),	    		
	    		d));	    		
	}

	private void refreshPlanningSummary(Object newValue) {
		String d;		
		if (newValue==null) 
			 d = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_planning_speed", String.valueOf(15));
		else d=newValue.toString();

		planning_lp.setSummary(String.format(getResources().getString(R.string.pref_planing_summary),	    		
	    		d));	    		
	}
	private void refreshRedspeedSummary(Object newValue) {
		String d;		
		if (newValue==null) 
			 d = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_redspeed", String.valueOf(45));
		else d=newValue.toString();

		String s= getResources().getString(R.string.pref_redspeed_summary);
		redspeed_lp.setSummary(String.format(s, d));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_main);
	    	   
	    unit_lp = (ListPreference) findPreference("pref_dist_unit");   	
    	// Runs before any listener is attached so kDist already matches the saved unit when the
    	// first speed is validated.
    	refreshUnitSummary(null);    	
    	unit_lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    		@Override
    		public boolean onPreferenceChange(Preference preference, Object newValue) {
        		refreshUnitSummary(newValue); 
        		prefChanged=true;
        		needReset=true;
        		return true;
    		}    			    			
    	});
    	
    	sanity_lp = (EditTextPreference) findPreference("pref_sanity_speed");   	
    	refreshSanitySummary(null);    	
    	sanity_lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    		@Override
    		public boolean onPreferenceChange(Preference preference, Object newValue) {
    			int v;
    			// Text that is not an integer is rejected with no dialog, and returning false
    			// keeps the old value.
    			try {v = Integer.parseInt(newValue.toString());} catch (Exception e) { return false; }
    			// Example: v=50 with kDist=1 gives s=50 and passes; v=30 gives s=30, below 40, so
    			// the dialog shows and the value is rejected.
    			float s=v;
    			s=s*kDist;
    			//TODO check 40 and 120
    			if (s<40 || s>120) {
    				showDialog(DIALOG_OUTOFRANGE);
    				return false; }
        		refreshSanitySummary(newValue.toString()); 
        		prefChanged=true;
    			return true;
    		}    			    			
    	});


    	planning_lp = (EditTextPreference) findPreference("pref_planning_speed");   	
    	refreshPlanningSummary(null);    	
    	planning_lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    		@Override
    		public boolean onPreferenceChange(Preference preference, Object newValue) {
    			int v;
    			try {v = Integer.parseInt(newValue.toString());} 
				catch (Exception e) { return false; }
    			float s=v;
    			s *= kDist;
    			// Besides the 8..30 range, the value must be below the saved "pref_respeed" value
    			// (default 45) and the saved sanity speed (default 65). kDist multiplies both
    			// sides, so it cancels out of those two comparisons.
    			if (s<8 || s>30							// too low or too high
    					|| s>=kDist*Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(PrefActivity.this).getString("pref_respeed", "45"))
    					|| s>=kDist*Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(PrefActivity.this).getString("pref_sanity_speed", "65"))) {
    				showDialog(DIALOG_OUTOFRANGE);
        			return false;
    			}
        		refreshPlanningSummary(newValue.toString());
        		prefChanged=true;
        		// Only unit and planning changes set needReset; a sanity change sets only
        		// prefChanged.
        		needReset=true;
    			return true;
       		}    			    			
    	});

    	
    	// Listeners do not fire while the screen is being set up, so this leaves both flags false
    	// until the user edits something.
    	needReset=false;
    	prefChanged=false;		
		
	}

    /**
     * Finishes the activity only for a positive button. The error dialog's "Ok" is registered as
     * the negative button, so it falls to the default branch and the dialog just closes.
     */
    DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          switch (which) {
            // positive button pressed
          case DialogInterface.BUTTON_POSITIVE:finish();break;
          default: break;
          }
        }
    };

    /**
     * Only DIALOG_OUTOFRANGE is built here; any other id falls through to PreferenceActivity's
     * default.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
    	    AlertDialog.Builder adb = new AlertDialog.Builder(this);
    	    // установим сообщение в диалоге
    	    if (id==DIALOG_OUTOFRANGE){
        	    adb.setTitle("Error");
                adb.setMessage(getResources().getString(R.string.pref_value_out_of_range));
                adb.setIcon(android.R.drawable.ic_dialog_alert);
                adb.setNegativeButton("Ok", myClickListener);
    	
        	    dialog = adb.create();        	    
    	    }
    	    else
    	    	dialog=super.onCreateDialog(id);
            
    	    return dialog;
    }
	
}
