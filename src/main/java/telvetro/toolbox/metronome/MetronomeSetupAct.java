/*
 * Shows the metronome settings screen from an XML preference resource and checks each new tempo
 * value before it is saved; the public constants name the preference keys.
 */
package telvetro.toolbox.metronome;

import abc.toolboxfree.R;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * 功能：节拍器画面 - 设置项
 */
public class MetronomeSetupAct extends PreferenceActivity{
    
	// SharedPreference keys
	public static final String PREF_METRONOME_MAIN_BEAT_NUM   = "pref_metronome_main_beat_num";
	public static final String PREF_METRONOME_MAIN_BEAT_DE    = "pref_metronome_main_beat_de";
	public static final String PREF_METRONOME_SUB_BEAT        = "pref_metronome_sub_beat";
	public static final String PREF_METRONOME_1ST_ACCENT      = "pref_metronome_1st_accent";
	public static final String PREF_METRONOME_BPM             = "pref_metronome_bpm";
	public static final String PREF_METRONOME_VOLUME          = "pref_metronome_volume";
	public static final String PREF_METRONOME_KEEP_SCREEN_ON  = "pref_metronome_keep_screen_on";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findPreference must run after this load, since it only finds preferences already added
        // from the XML.
        addPreferencesFromResource(R.xml.metronome_setup);
        // A tempo the screen can't play (empty, 0 or over three digits) is refused; the old one stays.
        findPreference(PREF_METRONOME_BPM).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            // String.matches needs the whole string to fit the pattern: "120" and "0120" pass
            // because leading zeros are allowed, while "0", "000" and "1000" fail; returning true
            // lets the new value be saved.
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return ((String) newValue).matches("0*[1-9][0-9]{0,2}");
            }
        });
    }
}
