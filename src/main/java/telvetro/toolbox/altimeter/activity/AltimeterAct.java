package telvetro.toolbox.altimeter.activity;

import android.app.Activity;

/**
 * Declared so that the main screen and the launcher shortcut reach it; it opens with its title.
 */
public class AltimeterAct extends Activity {
}
