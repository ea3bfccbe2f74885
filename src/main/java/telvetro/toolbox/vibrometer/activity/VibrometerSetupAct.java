/*
 * Shows the vibrometer's settings as a preference screen; the framework keeps each value under its
 * XML key, so no other code is needed here.
 */
package telvetro.toolbox.vibrometer.activity;

import abc.toolboxfree.R;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen built from the vibrometer_setup XML; the tool reads its keys on each resume.
 */
public class VibrometerSetupAct extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.vibrometer_setup);
	}
}
