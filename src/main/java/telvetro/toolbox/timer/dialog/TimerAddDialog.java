/*
 * One constructor builds the whole form in code: a title field, then three equal-width pickers in
 * a row. The given total seconds are split into the pickers, and getTimerData joins their values
 * back into total seconds. The dialog only reads values; buttons and what happens on confirm are
 * left to the caller.
 */
package telvetro.toolbox.timer.dialog;

import abc.toolboxfree.R;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import telvetro.toolbox.timer.object.TimerData;

/**
 * The form for a new timer, or for editing one: its title, and hours, minutes and seconds.
 */
public class TimerAddDialog extends AlertDialog {
	private EditText etTitle;
	private NumberPicker npHour, npMin, npSec;

	public TimerAddDialog(Context ctx) {
		// A new timer starts with an empty title and 0:00:00.
		this(ctx, "", 0);
	}

	public TimerAddDialog(Context ctx, String title, int totalSec) {
		super(ctx);
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		etTitle = new EditText(ctx);
		etTitle.setHint(R.string.timer_add_dlg_title_hint);
		etTitle.setText(title);
		ll.addView(etTitle);
		LinearLayout llTime = new LinearLayout(ctx);
		// 3725 seconds splits into 1 hour, 2 minutes and 5 seconds; hours go up to 99.
		npHour = picker(ctx, llTime, 99, totalSec / 3600);
		npMin = picker(ctx, llTime, 59, totalSec / 60 % 60);
		npSec = picker(ctx, llTime, 59, totalSec % 60);
		ll.addView(llTime);
		setView(ll);
	}

	private static NumberPicker picker(Context ctx, LinearLayout parent, int max, int value) {
		NumberPicker np = new NumberPicker(ctx);
		np.setMaxValue(max);
		np.setValue(value);
		// Zero width with weight 1 gives the three pickers equal shares of the row.
		parent.addView(np, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		return np;
	}

	/** The entered timer, with its full time remaining; 0 seconds is returned as it is. */
	public TimerData getTimerData() {
		// 1 h 2 min 5 s gives 3725 seconds.
		int totalSec = npHour.getValue() * 3600 + npMin.getValue() * 60 + npSec.getValue();
		return new TimerData(etTitle.getText().toString(), totalSec, false);
	}
}
