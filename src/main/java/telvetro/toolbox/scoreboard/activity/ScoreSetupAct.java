/*
 * Settings screen for the scoreboard, built from the score_setup preference XML. onCreate looks up
 * the preferences by the key constants and reads their stored values with defaults of 1 set, the
 * ringtone category, 80% volume, and sound and vibration on. It then fills in summaries, check
 * states, the chosen alert URI and the ringtone type before attaching change listeners. The
 * number-of-sets and sound-category listeners store the new value themselves and return false, and
 * setRingtoneCategory keeps the alert picker's ringtone type in step with the category summary.
 */
package telvetro.toolbox.scoreboard.activity;

import abc.toolboxfree.R;

import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import telvetro.toolbox.scoreboard.preference.AlarmPreference;
import telvetro.toolbox.scoreboard.preference.SeekbarPreference;

public class ScoreSetupAct extends PreferenceActivity {
	// SCORE board
	public static final String PREF_SCORE_SET_POINT						= "pref_score_set_point";
	public static final String PREF_SCORE_USE_DEUCE						= "pref_score_use_deuce";
	public static final String PREF_SCORE_COUNTING_RANGE			= "pref_score_counting_range";
	public static final String PREF_SCORE_BOARD_MODE					= "pref_score_board_mode";
	public static final String PREF_SCORE_KEEP_SCREEN_ON			= "pref_score_keep_screen_on";

	public static final String PREF_SCORE_NUMBER_OF_SETS			= "pref_score_number_of_sets";
	public static final String PREF_SCORE_TIME_COUNT_BACKWARD	= "pref_score_time_count_backward";
	public static final String PREF_SCORE_PERIOD_TIME					= "pref_score_period_time";
	public static final String PREF_SCORE_NUMBER_OF_PERIOD		= "pref_score_number_of_period";

	// alarm
	public static final String PREF_SCORE_SOUND_CATEGORY			= "pref_score_sound_category";
	public static final String PREF_SCORE_SET_VOLUME					= "pref_score_set_volume";
	public static final String PREF_SCORE_ALARM_SOUND					= "pref_score_alarm_sound";
	public static final String PREF_SCORE_SELECT_SOUND				= "pref_score_select_sound";
	public static final String PREF_SCORE_ALARM_VIBRATE				= "pref_score_alarm_vibrate";
	
	private SharedPreferences prefs;
	private Uri mAlert;
	private ListPreference mNumberOfSets, mCategoryPref;
	private CheckBoxPreference mSoundPref, mVibePref;
	private SeekbarPreference mVolumePref;
	private AlarmPreference mAlarmPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.score_setup);
		
		// Each cast assumes the XML declares that key with this preference type; a mismatch throws
		// ClassCastException.
		mNumberOfSets = (ListPreference) findPreference(PREF_SCORE_NUMBER_OF_SETS);
		mSoundPref = (CheckBoxPreference) findPreference(PREF_SCORE_ALARM_SOUND);
		mAlarmPref = (AlarmPreference) findPreference(PREF_SCORE_SELECT_SOUND);
		mCategoryPref = (ListPreference) findPreference(PREF_SCORE_SOUND_CATEGORY);
		mVibePref = (CheckBoxPreference) findPreference(PREF_SCORE_ALARM_VIBRATE);
		mVolumePref = (SeekbarPreference) findPreference(PREF_SCORE_SET_VOLUME);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// List values are stored as strings, so the numeric ones are parsed; a non-numeric stored
		// value would throw NumberFormatException.
		int nos = Integer.parseInt(prefs.getString(PREF_SCORE_NUMBER_OF_SETS, "1"));
		String alarm = prefs.getString(PREF_SCORE_SELECT_SOUND, "");
		int category = Integer.parseInt(prefs.getString(PREF_SCORE_SOUND_CATEGORY, "0"));
		int volume = prefs.getInt(PREF_SCORE_SET_VOLUME, 80);
		boolean sound = prefs.getBoolean(PREF_SCORE_ALARM_SOUND, true);
		boolean vibe = prefs.getBoolean(PREF_SCORE_ALARM_VIBRATE, true);

		mNumberOfSets.setSummary(getString(R.string.score_setup_title_number_of_sets) + " = " + nos);
		if (sound) {
			mSoundPref.setChecked(true);
		} else {
			mSoundPref.setChecked(false);
		}
		if (vibe) {
			mVibePref.setChecked(true);
		} else {
			mVibePref.setChecked(false);
		}

		// An empty stored string becomes a null URI rather than being parsed.
		if (alarm.equals("")) {
			mAlert = null;
		} else {
			mAlert = Uri.parse(alarm);
		}

		mVolumePref.setSummary(volume + " %");

		mAlarmPref.setAlert(mAlert);
		// This must run after the lookups above, since it sets both the alert picker and the
		// category summary.
		setRingtoneCategory(category);

		mNumberOfSets.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int value = Integer.parseInt((String) newValue);
				// Returning false below stops the framework from storing the value, so it is set,
				// summarised and committed here; commit writes synchronously.
				mNumberOfSets.setValue((String) newValue);
				mNumberOfSets.setSummary(getString(R.string.score_setup_title_number_of_sets) + " = " + value);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString(PREF_SCORE_NUMBER_OF_SETS, (String) newValue);
				edit.commit();
				return false;
			}
		});

		mCategoryPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int value = Integer.parseInt((String) newValue);
				// The stored value doubles as the entry index, so the list's entry values must be
				// 0 to 3 in entry order.
				mCategoryPref.setValueIndex(value);
				setRingtoneCategory(value);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString(PREF_SCORE_SOUND_CATEGORY, (String) newValue);
				edit.commit();
				return false;
			}
		});
	}

	/**
	 * Maps the category index to a RingtoneManager type for the alert picker and to the matching
	 * summary; values outside 0 to 3 change nothing.
	 */
	private void setRingtoneCategory(int prefValue) {
		switch (prefValue) {
		case 0:
			mAlarmPref.setRingtoneType(RingtoneManager.TYPE_RINGTONE);
			mCategoryPref.setSummary(R.string.score_setup_summary_sound_category_ringtone);
			break;
		case 1:
			mAlarmPref.setRingtoneType(RingtoneManager.TYPE_ALARM);
			mCategoryPref.setSummary(R.string.score_setup_summary_sound_category_alarm);
			break;
		case 2:
			mAlarmPref.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
			mCategoryPref.setSummary(R.string.score_setup_summary_sound_category_notification);
			break;
		case 3:
			mAlarmPref.setRingtoneType(RingtoneManager.TYPE_ALL);
			mCategoryPref.setSummary(R.string.score_setup_summary_sound_category_all);
			break;
		}
	}
}
