/*
 * Builds the preference screen from the protractor_setup XML resource, and the framework stores
 * each change in the default shared preferences.
 */
package telvetro.toolbox.protractor.activity;

import abc.toolboxfree.R;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen built from the protractor_setup XML; the tool reads its keys on each resume.
 */
public class ProtractorSetupAct extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.protractor_setup);
	}
}
