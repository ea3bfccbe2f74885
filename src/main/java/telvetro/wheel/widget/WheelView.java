/*
 * Keeps only the current index and rebuilds every visible row from the adapter whenever the
 * adapter, cyclic mode, row count or current item changes, with the current item in the middle
 * row. Touch moves turn drag distance into whole-item steps that go through setCurrentItem, so
 * range checks, wrapping and listeners apply to drags just as to calls. Animated changes are
 * posted to a main-looper handler and run later.
 */
package telvetro.wheel.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import telvetro.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical picker wheel: shows visibleItems items with the current one in the middle. A drag
 * up or down moves the current item by one for each item height dragged; a cyclic wheel wraps
 * around at both ends. Every change of the current item is told to the changing listeners.
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter viewAdapter;
	private boolean isCyclic = false;
	/**
	 * An odd count centres the current item; with an even count there is one more row above it
	 * than below, e.g. 4 shows offsets -2 to +1.
	 */
	private int visibleItems = 5;
	private int currentItem = 0;
	/**
	 * Y of the last point that produced a step; it moves by whole item heights, so leftover drag
	 * carries into the next move.
	 */
	private float lastTouchY;
	/**
	 * Bound to the main looper, so animated changes run on the UI thread whichever thread
	 * setCurrentItem is called from.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rebuildItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuildItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Not animated: the change and its listener calls happen before this returns.
	 */
	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the items wraps on a cyclic wheel and is ignored on another. An animated
	 * change takes effect after the call returns, as a scroll would.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) return;
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) return;
			// Wraps both ways: with 10 items, -1 becomes 9 and 12 becomes 2.
			index = ((index % count) + count) % count;
		}
		final int newItem = index;
		if (animated) {
			// Posted, so the change and the listener calls happen on a later pass of the main
			// loop.
			handler.post(new Runnable() {
				public void run() {
					changeItem(newItem);
				}
			});
		} else {
			changeItem(newItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeItem(int index) {
		// An unchanged index means no rebuild and no listener call, so setting the same item again
		// does nothing.
		if (index == currentItem) return;
		int old = currentItem;
		currentItem = index;
		// Rows are rebuilt before the listeners run, so a listener sees the wheel already showing
		// the new item.
		rebuildItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private void rebuildItems() {
		// Every rebuild throws away all rows and asks the adapter for fresh views, passing none to
		// reuse.
		removeAllViews();
		if (viewAdapter == null) return;
		int count = viewAdapter.getItemsCount();
		for (int i = -(visibleItems / 2); i < visibleItems - visibleItems / 2; i++) {
			int index = currentItem + i;
			// A cyclic wheel wraps each row's index: with 10 items, 5 rows and item 0 current, the
			// two rows above show 8 and 9.
			if (isCyclic && count > 0) index = ((index % count) + count) % count;
			// A row before the first item or after the last is an item row kept invisible, so that
			// it takes an item's height.
			boolean inRange = index >= 0 && index < count;
			// An empty adapter has no item 0 to borrow, so plain empty views hold the rows'
			// places.
			View item = count > 0 ? viewAdapter.getItem(inRange ? index : 0, null, this) : new View(getContext());
			if (!inRange) item.setVisibility(INVISIBLE);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// Keeps parents such as scroll views from taking over the drag once it has started.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Item height is the view's height split over the visible rows, at least 1 px so the
			// division stays finite before layout.
			float itemHeight = Math.max(1f, (float) getHeight() / visibleItems);
			// Dragging up is positive and moves to later items; the cast truncates toward zero, so
			// 130 px up with 50 px items is 2 steps and 30 px stays pending.
			int steps = (int) ((lastTouchY - event.getY()) / itemHeight);
			if (steps != 0) {
				lastTouchY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			break;
		}
		// Consuming every event keeps the move events coming after the down.
		return true;
	}
}
