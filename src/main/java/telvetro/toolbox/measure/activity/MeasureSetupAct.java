/*
 * Builds the preference screen from the measure_setup XML resource, and the framework saves each
 * change to the default shared preferences.
 */
package telvetro.toolbox.measure.activity;

import abc.toolboxfree.R;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen built from the measure_setup XML; the tool reads its keys on each resume.
 */
public class MeasureSetupAct extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.measure_setup);
	}
}
