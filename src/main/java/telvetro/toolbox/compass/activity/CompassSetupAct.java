/*
 * Opens the compass settings screen, built wholly from the compass_setup preference XML, and
 * publishes the key strings those settings use.
 */
package telvetro.toolbox.compass.activity;

import abc.toolboxfree.R;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class CompassSetupAct extends PreferenceActivity {
	/**
	 * Code that reads these settings looks them up by these strings, so each must equal a key in
	 * the preference XML or the lookup finds no stored value.
	 */
	public static final String PREF_COMPASS_SHOW_INFO = "pref_compass_show_info";
	public static final String PREF_COMPASS_SHOW_ADDRESS = "pref_compass_show_address";	
	public static final String PREF_COMPASS_LOCATION_CONFIRM = "pref_compass_location_confirm";
	public static final String PREF_COMPASS_KEEP_SCREEN_ON = "pref_compass_keep_screen_on";
	public static final String PREF_COMPASS_ROTATE_NEEDLE = "pref_compass_rotate_needle";
	public static final String PREF_COMPASS_NORTH_MODE = "pref_compass_north_mode";
	public static final String PREF_COMPASS_MODE = "pref_compass_mode";
	public static final String PREF_COMPASS_MODE_NIGHT_COLOR = "pref_compass_mode_night_color";
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.compass_setup);
    }
}
