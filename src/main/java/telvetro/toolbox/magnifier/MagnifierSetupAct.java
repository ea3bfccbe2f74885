/*
 * Shows the magnifier settings screen, built from an XML preference resource, in a full-screen
 * window; the public constants name its preference keys.
 */
package telvetro.toolbox.magnifier;

import abc.toolboxfree.R;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 功能：放大镜画面 - 设置项
 */
public class MagnifierSetupAct extends PreferenceActivity {
    
	// SharedPreference keys
	public static final String PREF_MAGNIFIER_KEEP_SCREEN_ON    = "pref_magnifier_keep_screen_on";
	public static final String PREF_MAGNIFIER_TOUCH_AUTO_FOCUS = "pref_magnifier_touch_auto_focus";
	public static final String PREF_MAGNIFIER_SHUTTER_SOUND     = "pref_magnifier_shutter_sound";
	public static final String PREF_MAGNIFIER_USE_EXFLASH       = "pref_magnifier_use_exflash";
	public static final String PREF_MAGNIFIER_LAST_ZOOM_LEVEL   = "pref_magnifier_last_zoom_level";
	public static final String PREF_MAGNIFIER_MULTI_TOUCH_ZOOM  = "pref_magnifier_multitouch_zoom";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the list from R.xml.magnifier_setup; changes are stored in the default shared
        // preferences under each preference's key.
        addPreferencesFromResource(R.xml.magnifier_setup);
        
        Window wm = getWindow();
        // FLAG_FULLSCREEN hides the status bar while this screen is shown; it is added after the
        // preferences are loaded.
        wm.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
