/*
 * Reads the saved mode once at launch, defaulting to 0, and opens the list screen only for 1; any
 * other value opens the wheel screen. finish() takes this screen off the back stack, so Back from
 * the converter does not return here.
 */
package telvetro.toolbox.unitconverter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Opens the converter in the mode last chosen in either screen (pref_converter_mode: 0 the wheel
 * screen, 1 the list screen), then finishes.
 */
public class UnitConverterAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int mode = PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_converter_mode", 0);
		startActivity(new Intent(this, mode == 1 ? UnitConverterActListMode.class : UnitConverterActWheelMode.class));
		finish();
	}
}
