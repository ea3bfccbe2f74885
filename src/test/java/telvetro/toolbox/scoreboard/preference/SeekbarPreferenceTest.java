/*
 * Drives SeekbarPreference's dialog callbacks directly: a drag then Cancel, then OK, must leave
 * the stored volume at 80, while a drag then OK stores the new value.
 */
package telvetro.toolbox.scoreboard.preference;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import telvetro.toolbox.scoreboard.activity.ScoreSetupAct;

@RunWith(RobolectricTestRunner.class)
public class SeekbarPreferenceTest {

	/** A value dragged and then cancelled is not saved by a later OK; a value dragged and OK'd is. */
	@Test
	public void cancelDropsTheDraggedValue() {
		ScoreSetupAct setup = Robolectric.setupActivity(ScoreSetupAct.class);
		SeekbarPreference volume = (SeekbarPreference) setup.findPreference(ScoreSetupAct.PREF_SCORE_SET_VOLUME);
		View dialogView = volume.onCreateDialogView();
		// The seek bar is the dialog view's second child; the callbacks are called with a null
		// dialog.
		SeekBar bar = (SeekBar) ((android.view.ViewGroup) dialogView).getChildAt(1);
		volume.onProgressChanged(bar, 30, true);
		volume.onClick(null, DialogInterface.BUTTON_NEGATIVE);
		volume.onClick(null, DialogInterface.BUTTON_POSITIVE);
		// OK after a cancelled drag still stores 80, not the dragged 30.
		assertEquals(80, PreferenceManager.getDefaultSharedPreferences(setup).getInt(ScoreSetupAct.PREF_SCORE_SET_VOLUME, 0));
		volume.onProgressChanged(bar, 30, true);
		volume.onClick(null, DialogInterface.BUTTON_POSITIVE);
		assertEquals(30, PreferenceManager.getDefaultSharedPreferences(setup).getInt(ScoreSetupAct.PREF_SCORE_SET_VOLUME, 0));
	}
}
