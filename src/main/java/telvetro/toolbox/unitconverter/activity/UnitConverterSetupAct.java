/*
 * Shows the unit converter's settings as a preference screen; the framework keeps each value under
 * its XML key, so no other code is needed here.
 */
package telvetro.toolbox.unitconverter.activity;

import abc.toolboxfree.R;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen built from the converter_setup XML; the converter screens read its keys when
 * they load.
 */
public class UnitConverterSetupAct extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.converter_setup);
	}
}
