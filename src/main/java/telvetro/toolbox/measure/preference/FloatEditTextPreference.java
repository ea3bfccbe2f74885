/*
 * Converts the text field's string to a float on the way into storage and back to a string on the
 * way out, so the stored key holds a float rather than text.
 */
package telvetro.toolbox.measure.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A text field preference that stores its value as a float, for keys that the tool reads with
 * getFloat. Text that is not a number is not stored.
 */
public class FloatEditTextPreference extends EditTextPreference {

	public FloatEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// A null default reads as 0; a default that is not a number would throw
		// NumberFormatException here.
		float defaultValue = defaultReturnValue == null ? 0f : Float.parseFloat(defaultReturnValue);
		return String.valueOf(getPersistedFloat(defaultValue));
	}

	@Override
	protected boolean persistString(String value) {
		try {
			// Text such as "abc" fails to parse and false is returned, so nothing is stored and
			// the old value stays.
			return persistFloat(Float.parseFloat(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
