/*
 * Builds an alert dialog around a list view whose adapter draws one row for each main unit,
 * reading the unit, sub-unit and flag arrays by the same position. Each tap on a row flips that
 * position in the dialog's own selection array and sets that row's check box to match. No buttons
 * are set here; the result is read through getSelectedRowPosition.
 */
package telvetro.toolbox.unitconverter.dialog;

import abc.toolboxfree.R;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The favourite units of a category: each unit (with its flag for currencies) and a check box that
 * a tap toggles. It works on a copy of the favourites, so Cancel leaves the caller's untouched.
 */
public class ConverterMultiChoiceListDialog extends AlertDialog {
	private Context mCtx;
	private int mCategory;
	private String[] mMainUnit, mSubUnit;
	private int[] mFlagId;
	private boolean[] mSelected;

	/**
	 * mainUnit, subUnit and, when flags are shown, flagId must line up by position and be at least
	 * as long as mainUnit, whose length sets the row count.
	 */
	public ConverterMultiChoiceListDialog(Context context, String title, int category, String[] mainUnit,
			String[] subUnit, int[] flagId, boolean[] favorite) {
		super(context);
		mCtx = context;
		mCategory = category;
		mMainUnit = mainUnit;
		mSubUnit = subUnit;
		mFlagId = flagId;
		// mSelected must be as long as mMainUnit, since getView indexes both arrays by the same
		// position.
		mSelected = favorite.clone();

		ListView listView = new ListView(mCtx);
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView.setAdapter(new ListAdapter());
		setView(listView);
		setTitle(title);
	}

	/**
	 * Returns the live array, not a fresh one, so later taps still change what the caller holds;
	 * before any tap it equals the favourites passed in.
	 */
	public boolean[] getSelectedRowPosition() {
		return mSelected;
	}

	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMainUnit.length;
		}

		@Override
		public Object getItem(int position) {
			// The position stands for the item; rows are built from the arrays, never from
			// getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 5 dp in pixels: on a 2x density screen pad is 10 px, and the flag is then 60 px
			// high.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mCtx.getResources().getDisplayMetrics());
			// A new row is built on every call and convertView is never reused, so each row's
			// listener and check box belong to that one position.
			LinearLayout row = new LinearLayout(mCtx);
			row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			row.setPadding(pad, pad, pad, pad);
			row.setGravity(Gravity.CENTER);
			// Category 301 with a flag array gets a flag image at the start of the row; every
			// other case gets only the labels and the check box.
			if (mCategory == 301 && mFlagId != null) {
				ImageView flag = new ImageView(mCtx);
				flag.setImageResource(mFlagId[position]);
				flag.setPadding(0, 0, pad, 0);
				row.addView(flag, new LayoutParams(LayoutParams.WRAP_CONTENT, pad * 6));
			}
			LinearLayout labels = new LinearLayout(mCtx);
			labels.setOrientation(LinearLayout.VERTICAL);
			TextView title = new TextView(mCtx);
			title.setTextSize(20);
			title.setText(mMainUnit[position]);
			TextView subTitle = new TextView(mCtx);
			subTitle.setTextColor(mCtx.getResources().getColor(R.color.red));
			subTitle.setText(mSubUnit[position]);
			labels.addView(title);
			labels.addView(subTitle);
			// Zero width with weight 1 lets the labels take whatever space the flag and check box
			// leave.
			row.addView(labels, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			final CheckBox check = new CheckBox(mCtx);
			// The check box ignores taps itself, so the row's listener is the one place the
			// selection flips, which keeps the box and the array in step.
			check.setClickable(false);
			check.setChecked(mSelected[position]);
			row.addView(check);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mSelected[position] = !mSelected[position];
					check.setChecked(mSelected[position]);
				}
			});
			return row;
		}
	}
}
