/*
 * Settings screen built from the abacus_setup XML resource; the four key constants are shared with
 * AbacusAct, which reads them with default true on every resume.
 */
package telvetro.toolbox.abacus.activity;

import abc.toolboxfree.R;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class AbacusSetupAct extends PreferenceActivity {
	public static final String PREF_ABACUS_MAKE_SOUND = "pref_abacus_make_sound";
	public static final String PREF_ABACUS_MAKE_VIBRATE = "pref_abacus_make_vibrate";
	public static final String PREF_ABACUS_KEEP_SCREEN_ON = "pref_abacus_keep_screen_on";
	public static final String PREF_ABACUS_SHAKE_RESET = "pref_abacus_shake_reset";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.abacus_setup);
	}
}
