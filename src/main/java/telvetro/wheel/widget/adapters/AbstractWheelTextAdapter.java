/*
 * Leaves a subclass only the item count and the text for each index; getItem builds a new centred
 * TextView on every call and ignores convertView, which fits WheelView because it never passes
 * one.
 */
package telvetro.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel adapter whose items are texts: by default each item is a centred TextView showing
 * getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getItemText(index));
		return tv;
	}
}
