/*
 * Builds the preference screen from the mag_detector_setup XML resource, and the framework stores
 * each change in the default shared preferences.
 */
package telvetro.toolbox.magdetector.activity;

import abc.toolboxfree.R;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen built from the mag_detector_setup XML; the tool reads its keys on each resume.
 */
public class MagDetectorSetupAct extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.mag_detector_setup);
	}
}
