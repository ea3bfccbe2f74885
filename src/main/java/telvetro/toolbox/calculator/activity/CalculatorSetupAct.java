/*
 * Hosts the calculator's preference screen; the framework writes each change to the app's default
 * shared preferences as soon as it is made.
 */
package telvetro.toolbox.calculator.activity;

import abc.toolboxfree.R;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen built from the calculator_setup XML; the tool reads its keys on each resume.
 */
public class CalculatorSetupAct extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.calculator_setup);
	}
}
