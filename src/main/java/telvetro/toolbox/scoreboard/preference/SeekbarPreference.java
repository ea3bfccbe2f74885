/*
 * A dialog preference that edits one integer with a seek bar and stores it in the default shared
 * preferences under the preference's key. The constructor reads postfix, defaultValue and max from
 * the android attribute namespace. onCreateDialogView builds the label and the bar, and
 * onBindDialogView loads the stored value into the bar. Dragging updates mValue and the label.
 * onClick saves mValue on the positive button or reloads the stored value on the negative one.
 */
package telvetro.toolbox.scoreboard.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekbarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private static final String androidns = "http://schemas.android.com/apk/res/android";
    /**
     * These match DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE, which onClick receives as
     * which.
     */
    private static final int NEGATIVE_BUTTON = -2;
    private static final int POSITIVE_BUTTON = -1;

    private SeekBar mBar;
    private TextView mValueText;

    /**
     * mValue holds the bar's position between the dialog callbacks, and it is what the positive
     * button saves.
     */
    private int mDefault = 0, mMax = 100, mValue = 0;
    private String mPostfix;

    public SeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPostfix = attrs.getAttributeValue(androidns, "postfix");
        mDefault = attrs.getAttributeIntValue(androidns, "defaultValue", 0);
        // Without a max attribute the bar runs from 0 to 100.
        mMax = attrs.getAttributeIntValue(androidns, "max", 100);
        
        // The starting value comes from the shared preference under this preference's own key,
        // falling back to 80 when none is stored.
        mValue = PreferenceManager.getDefaultSharedPreferences(context).getInt(getKey(), 80);
    }

    @Override 
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        mValue = value;

        String valueText = String.valueOf(value);
        // The label shows the number with the postfix, or with "%" when no postfix is set:
        // progress 45 gives "45%", or "45 pt" for a postfix of " pt".
        mValueText.setText(mPostfix == null ? valueText + "%" : valueText + mPostfix);
        callChangeListener(value);
    }

    @Override public void onStartTrackingTouch(SeekBar seek) {}
    @Override public void onStopTrackingTouch(SeekBar seek) {}

    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 5, 10, 5);

        mValueText = new TextView(getContext());
        mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
        mValueText.setPadding(10, 5, 10, 5);
        mValueText.setTextSize(20);
        layout.addView(mValueText, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        mBar = new SeekBar(getContext());
        // The listener is attached and mValueText is created before setProgress below, so any
        // callback that setProgress triggers finds the label already in place.
        mBar.setOnSeekBarChangeListener(this);
        mBar.setPadding(10, 0, 10, 0);
        layout.addView(mBar, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mBar.setMax(mMax);
        mBar.setProgress(mValue);
        return layout; }

    @Override protected void onBindDialogView(View v) {
        super.onBindDialogView(v); 
        // Reapplied on every bind so each opening of the dialog starts from the stored value; a
        // value dragged and then dismissed (back key, a touch outside) is dropped.
        mValue = getPersistedInt(mValue);
        mBar.setMax(mMax);
        mBar.setProgress(mValue); 
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
        case POSITIVE_BUTTON:
            if (shouldPersist()) {
                persistInt(mValue);
                // The summary always uses " %" whatever mPostfix holds, so a value of 45 shows "45
                // %".
                this.setSummary(mValue+" %");
                }
            break;
        case NEGATIVE_BUTTON:
            // Cancel drops the dragged value, so a later OK does not save it.
            mValue = getPersistedInt(mDefault);
            break; }
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        // On restore the stored int is read, or mDefault when nothing is stored; a preference that
        // does not persist starts at 0.
        if (restore) mValue = shouldPersist() ? getPersistedInt(mDefault) : 0; 
        else         mValue = (Integer) defaultValue;
    }
}
