/*
 * Builds the preference screen from the mirror_setup XML resource, and the framework saves changes
 * to the default shared preferences.
 */
package telvetro.toolbox.mirror;

import abc.toolboxfree.R;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen built from the mirror_setup XML; the tool reads its keys on each resume.
 */
public class MirrorSetupAct extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.mirror_setup);
	}
}
