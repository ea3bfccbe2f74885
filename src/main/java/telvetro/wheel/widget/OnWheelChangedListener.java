/*
 * Callback for WheelView, called after the new item is set and the rows are rebuilt.
 */
package telvetro.wheel.widget;

/**
 * Hears every change of a wheel's current item, by the user's drag or by setCurrentItem.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
