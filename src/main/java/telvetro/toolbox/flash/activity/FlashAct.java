package telvetro.toolbox.flash.activity;

import android.app.Activity;

/**
 * Declared so that the main screen and the launcher shortcut reach it; it opens with its title.
 */
public class FlashAct extends Activity {
}
