/*
 * Shows the timer settings screen built from the timer_setup XML and keeps its widgets in step
 * with the default SharedPreferences. onCreate reads the stored sound, vibrate, volume, alert URI
 * and sound category, and pushes them into the preference widgets. It then installs change
 * listeners for the timeout list and the category list. Both listeners return false, so the
 * framework does not store the raw value; each stores the value itself and refreshes its summary.
 * setRingtoneCategory is the shared step that maps a category number to a RingtoneManager type and
 * a matching summary.
 */
package telvetro.toolbox.timer.activity;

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

public class TimerSetupAct extends PreferenceActivity {
	
	private AlarmPreference mAlarmPref;
	private CheckBoxPreference mSoundPref;
	private CheckBoxPreference mVibePref;
	private SeekbarPreference mVolumePref;
	private ListPreference mCategoryPref;
	private SharedPreferences prefs;
	private Uri mAlert;
	private ListPreference soundTime;
	
	/**
	 * These keys are used both to find preferences in the XML screen and to read values from the
	 * default SharedPreferences.
	 */
	public static final String PREF_TIMER_SELECT_SOUND = "pref_timer_select_sound";
	public static final String PREF_TIMER_SOUND_CATEGORY = "pref_timer_sound_category";
	public static final String PREF_TIMER_ALARM_SOUND = "pref_timer_alarm_sound";
	public static final String PREF_TIMER_ALARM_VIBRATE = "pref_timer_alarm_vibrate";
	public static final String PREF_TIMER_KEEP_SCREEN_ON = "pref_timer_keep_screen_on";
	public static final String PREF_TIMER_SET_VOLUME = "pref_timer_set_volume";
	public static final String PREF_TIMER_TIMEOUT_SEC = "pref_timer_timeout_sec";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the findPreference calls below, which return null until the
		// hierarchy has been loaded.
		addPreferencesFromResource(R.xml.timer_setup);
		
		mAlarmPref = (AlarmPreference) findPreference(PREF_TIMER_SELECT_SOUND);
		mCategoryPref = (ListPreference) findPreference(PREF_TIMER_SOUND_CATEGORY);
		mSoundPref = (CheckBoxPreference) findPreference(PREF_TIMER_ALARM_SOUND);
		mVibePref = (CheckBoxPreference) findPreference(PREF_TIMER_ALARM_VIBRATE);
		mVolumePref = (SeekbarPreference) findPreference(PREF_TIMER_SET_VOLUME);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    String alarm = prefs.getString(PREF_TIMER_SELECT_SOUND, "");
	    // ListPreference stores its value as a String, so it is parsed here, and a non-numeric
	    // stored value would throw NumberFormatException. The default "0" selects the ringtone
	    // category.
	    int category = Integer.parseInt(prefs.getString(PREF_TIMER_SOUND_CATEGORY, "0"));
	    
	    // If no volume has been saved, the summary reads "80 %".
	    int volume = prefs.getInt(PREF_TIMER_SET_VOLUME, 80);
	    boolean sound = prefs.getBoolean(PREF_TIMER_ALARM_SOUND, true);
	    boolean vibe = prefs.getBoolean(PREF_TIMER_ALARM_VIBRATE, true);
	    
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
	    
	    // An empty stored string means no alert has been chosen, and null is what gets passed to
	    // setAlert.
	    if (alarm.equals("")) {
	    	mAlert = null;
	    } else {
	    	mAlert = Uri.parse(alarm);
	    }
	    
	    mVolumePref.setSummary(volume + " %");
	    
	    mAlarmPref.setAlert(mAlert);
	    setRingtoneCategory(category);
	    
	    soundTime = (ListPreference)findPreference(PREF_TIMER_TIMEOUT_SEC);
		// getValue is null until a timeout has been stored, and in that case the generic summary
		// text is shown instead.
		String time = soundTime.getValue();
		if (time == null) {
			soundTime.setSummary(R.string.timer_setup_summary_timeout_sec);
			
		} else {
			int second = Integer.parseInt(time);
			String[] times = getResources().getStringArray(R.array.timer_setup_timeout_sec);
			
			int index = 0;
			
			// Maps seconds to a position in the timer_setup_timeout_sec array, so that array must
			// list labels in the order 10, 30, 60, 180, 300, 600; for example, 180 gives index 3.
			// Any other value leaves index 0 and shows the first label.
			switch (second) {
				case 10:
					index = 0;
					break;
				case 30:
					index = 1;
					break;
				case 60:
					index = 2;
					break;
				case 180:
					index = 3;
					break;
				case 300:
					index = 4;
					break;
				case 600:
					index = 5;
					break;
			}
			
			soundTime.setSummary(times[index]);
		}
	    
		
		soundTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String[] times = getResources().getStringArray(R.array.timer_setup_timeout_sec);
				int index = 0;
				
				switch (Integer.parseInt(newValue.toString())) {
					case 10:
						index = 0;
						break;
					case 30:
						index = 1;
						break;
					case 60:
						index = 2;
						break;
					case 180:
						index = 3;
						break;
					case 300:
						index = 4;
						break;
					case 600:
						index = 5;
						break;
				}
				
				preference.setSummary(times[index]);
				((ListPreference)preference).setValueIndex(index);
				return false;
			}
		});
		
		mCategoryPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object obj) {
				
				// The chosen value is used directly as the entry index, so the category entry
				// values must be "0" to "3" in list order; for example, "2" selects index 2 and
				// the notification type.
				int value = Integer.parseInt((String)obj);
				
				mCategoryPref.setValueIndex(value);
				
				setRingtoneCategory(value);
				
				// The category is also committed to SharedPreferences under the same key. onCreate
				// reads it from there on the next launch.
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString(PREF_TIMER_SOUND_CATEGORY, (String)obj);
				edit.commit();
				
				return false;
			}
		});
	}
	
	/**
	 * Sets the ringtone type offered by the alarm preference and the category summary together.
	 * Values outside 0 to 3 change neither.
	 */
	public void setRingtoneCategory(int prefValue) {
		
		switch (prefValue) {
			case 0:
				mAlarmPref.setRingtoneType(RingtoneManager.TYPE_RINGTONE);
				mCategoryPref.setSummary(R.string.timer_setup_summary_sound_category_ringtone);
				break;
			case 1:
				mAlarmPref.setRingtoneType(RingtoneManager.TYPE_ALARM);
				mCategoryPref.setSummary(R.string.timer_setup_summary_sound_category_alarm);
				break;
			case 2:
				mAlarmPref.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
				mCategoryPref.setSummary(R.string.timer_setup_summary_sound_category_notification);
				break;
			case 3:
				mAlarmPref.setRingtoneType(RingtoneManager.TYPE_ALL);
				mCategoryPref.setSummary(R.string.timer_setup_summary_sound_category_all);
				break;
		}
	}
}
