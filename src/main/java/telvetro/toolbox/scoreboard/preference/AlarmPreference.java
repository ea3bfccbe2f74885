/*
 * Keeps the chosen sound in mAlert, which setAlert fills before the picker opens and each save
 * overwrites. The picker reads mAlert back as its current value, and a save also passes the URI to
 * the base class, which stores it.
 */
package telvetro.toolbox.scoreboard.preference;

import android.content.Context;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

/**
 * Picks an alarm sound from the ringtones of the set type and stores it under its key as a URI
 * string, "" for none. setAlert gives the sound chosen so far, which the picker marks.
 */
public class AlarmPreference extends RingtonePreference {
	private Uri mAlert;

	public AlarmPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAlert(Uri alert) {
		mAlert = alert;
	}

	@Override
	protected Uri onRestoreRingtone() {
		return mAlert;
	}

	@Override
	protected void onSaveRingtone(Uri ringtoneUri) {
		mAlert = ringtoneUri;
		super.onSaveRingtone(ringtoneUri);
	}
}
