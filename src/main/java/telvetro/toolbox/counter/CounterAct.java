/*
 * Keeps a tally in mCount, which three buttons change through one shared listener that then
 * redraws the number. The count is put into the saved-instance bundle and read back in onCreate
 * before the first showCount, so it survives recreation such as rotation.
 */
package telvetro.toolbox.counter;

import abc.toolboxfree.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * A tally counter: one button adds one, one takes one away (never below zero), one resets.
 */
public class CounterAct extends Activity {
	private static final String KEY_COUNT = "count";
	private int mCount = 0;
	private TextView tvCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.counter_act);
		tvCount = (TextView) findViewById(R.id.counter_act_tv_count);
		if (savedInstanceState != null) mCount = savedInstanceState.getInt(KEY_COUNT);

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// Buttons are told apart by view id; any other id changes nothing but still
				// redraws.
				switch (v.getId()) {
				case R.id.counter_act_btn_plus:
					mCount++;
					break;
				case R.id.counter_act_btn_minus:
					if (mCount > 0) mCount--;
					break;
				case R.id.counter_act_btn_reset:
					mCount = 0;
					break;
				}
				showCount();
			}
		};
		findViewById(R.id.counter_act_btn_plus).setOnClickListener(listener);
		findViewById(R.id.counter_act_btn_minus).setOnClickListener(listener);
		findViewById(R.id.counter_act_btn_reset).setOnClickListener(listener);
		showCount();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_COUNT, mCount);
	}

	private void showCount() {
		tvCount.setText(String.valueOf(mCount));
	}
}
