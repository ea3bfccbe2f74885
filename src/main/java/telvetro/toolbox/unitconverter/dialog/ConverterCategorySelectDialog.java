/*
 * Shows a dialog for picking a unit, built entirely in code: three category buttons above a list
 * of the units in the chosen category. A unit is identified by a code whose hundreds part is its
 * category (100, 200 or 300) and whose remainder is its 1-based row in that category; for example,
 * 203 is the third unit of category 200, shown at list position 2. A button click sets mCategory
 * and calls buttonClick, which loads that category's string array into mUnits, highlights the
 * button and refreshes the adapter. A row click reports category plus position plus one to the
 * listener and closes the dialog.
 */
package telvetro.toolbox.unitconverter.dialog;

import abc.toolboxfree.R;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

public class ConverterCategorySelectDialog extends AlertDialog {
	private final String TAG = getClass().getSimpleName();
	private Context mCtx;
	private Button btnG, btnE, btnL;
	private ListView mListView;
	/**
	 * Pixels per density-independent pixel, used to scale sizes and padding; where it is 2.0, 10 *
	 * dp gives 20 px.
	 */
	private float dp;
	private ListAdapter la;
	private String mTitle;
	/**
	 * mCurrentUnit is the code passed in and is never reassigned; mCategory is the category being
	 * shown, starting as the current unit's and then changed by the buttons.
	 */
	private int mCurrentUnit, mCategory;
	private String[] mUnits;
	
	public interface OnListSelectListener
	{
		/**
		 * Receives the code of the picked unit, in the same form as currentUnit.
		 */
		void onListSelected(int id);
	}
	
	private OnListSelectListener mOnListSelectListener;

	public ConverterCategorySelectDialog(Context context, String title, int currentUnit) {
		super(context);
		mCtx = context;
		mTitle = title;
		mCurrentUnit = currentUnit;
		
		init();
	}
	
	public void setOnListSelectListener(OnListSelectListener l)
	{
		mOnListSelectListener = l;
	}
	
	/**
	 * Called from the constructor after mCurrentUnit is stored, since setUp reads it to choose the
	 * starting category and row.
	 */
	private void init() {
		dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mCtx.getResources().getDisplayMetrics());
		
        getWindow().setFormat(PixelFormat.RGBA_8888);
        
        setUp();
	}
	
	private void setUp() {
		// category = hundreds part of the unit code
		mCategory = (mCurrentUnit / 100) * 100;
		
		// main
		LinearLayout mainll = new LinearLayout(mCtx);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainll.setLayoutParams(params);
		mainll.setOrientation(LinearLayout.VERTICAL);
		
		// button
		LinearLayout buttonll = new LinearLayout(mCtx);
		params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		buttonll.setLayoutParams(params);
		buttonll.setOrientation(LinearLayout.HORIZONTAL);
	
		btnG = new Button(mCtx);
		params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		btnG.setLayoutParams(params);
		btnG.setText(abc.toolboxfree.R.string.converter_category_general);
		
		btnE = new Button(mCtx);
		params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		btnE.setLayoutParams(params);
		btnE.setText(abc.toolboxfree.R.string.converter_category_engineering);
		
		btnL = new Button(mCtx);
		params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		btnL.setLayoutParams(params);
		btnL.setText(abc.toolboxfree.R.string.converter_category_living);
		
		btnG.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets the shown category before buttonClick reloads, so later icons and row
				// clicks use the new category; the other two buttons do the same with 200 and 300.
				mCategory = 100;
				buttonClick(mCategory);
			}
		});
		
		btnE.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCategory = 200;
				buttonClick(mCategory);
			}
		});
		
		btnL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCategory = 300;
				buttonClick(mCategory);
			}
		});
		
		buttonll.addView(btnG);
		buttonll.addView(btnE);
		buttonll.addView(btnL);
		
		// ListView
		mListView = new ListView(mCtx);
		mListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Loads mUnits for the starting category before the adapter exists; la is still null here,
		// so buttonClick skips its refresh, and getCount can read mUnits once the adapter is
		// attached.
		buttonClick(mCategory);				
		la = new ListAdapter();
		mListView.setAdapter(la);	
		// Scrolls to the current unit's row, e.g. code 203 gives position 2.
		mListView.setSelection((mCurrentUnit % 100) - 1);
		
		// setView
		mainll.addView(buttonll);
		mainll.addView(mListView);
    	setView(mainll);
    	setTitle(mTitle);

	}
	
	class ListAdapter extends BaseAdapter {
		private ViewHolder holder;
		
		public class ViewHolder {
			ImageView img;
			TextView title;
			RadioButton radio;
			LinearLayout ll;
		}
		
		@Override
		public int getCount() {
			// Row count is the length of the shown category's array, which buttonClick replaces on
			// every switch.
			return mUnits.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is built only when the ListView has no view to recycle; the holder is stored
			// as its tag, so a recycled row reuses its child views and the shared holder field is
			// simply reassigned.
			if (convertView == null) {
				holder = new ViewHolder();
				
				holder.ll = new LinearLayout(mCtx);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				holder.ll.setLayoutParams(params);
				holder.ll.setPadding((int) (10 * dp), (int) (8 * dp), (int) (5 * dp), (int) (8 * dp));

				holder.img = new ImageView(mCtx);
				holder.img.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (35 * dp)));
				holder.img.setAdjustViewBounds(true);
				holder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.img.setPadding(0, 0, (int) (5 * dp), 0);
				
				holder.title = new TextView(mCtx);
				holder.title.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				holder.title.setTextSize(20);
				holder.title.setPadding((int) (15 * dp), 0, 0, 0);
				
				holder.radio = new RadioButton(mCtx);
				holder.radio.setClickable(false);
				
				holder.ll.setOrientation(LinearLayout.HORIZONTAL);
				holder.ll.setGravity(Gravity.CENTER);
				holder.ll.addView(holder.img);
				holder.ll.addView(holder.title);
				holder.ll.addView(holder.radio);
												
				holder.ll.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final int index = position;
			
			switch (mCategory) {
			case 100:
				// Icon id is a base drawable id plus the row position, so this relies on each
				// category's icons having consecutive resource ids in list order.
				holder.img.setImageResource(abc.toolboxfree.R.drawable.ic_angle + position);
				break;
			
			case 200:
				holder.img.setImageResource(abc.toolboxfree.R.drawable.ic_energy_enginnering + position);
				break;	
				
			case 300:
				holder.img.setImageResource(abc.toolboxfree.R.drawable.ic_area + position);
				break;
			}
			
			holder.title.setText(mUnits[position]);	
			
			// Checks the radio only when the shown category is the current unit's and the row
			// equals its remainder minus one; every other case unchecks, which also clears what a
			// recycled row showed.
			if (((mCurrentUnit / 100) * 100) != mCategory) {
				holder.radio.setChecked(false);
			} else {
				if (((mCurrentUnit % 100) - 1) == position) {
					holder.radio.setChecked(true);
				} else {
					holder.radio.setChecked(false);
				}
			}
			
			// Set again on every bind so the captured index is this row's even for a recycled
			// view; category 300, position 0 reports 301. cancel closes the dialog whether or not
			// a listener is set.
			holder.ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnListSelectListener != null) {
						mOnListSelectListener.onListSelected(mCategory + index + 1);
					}
					cancel();
				}
			});
			
			return holder.ll;
		}
	}
	
	private void buttonClick(int category) {
		switch (category) {
		case 100:
			mUnits = mCtx.getResources().getStringArray(abc.toolboxfree.R.array.unit_category_general);	
			btnG.setTextColor(mCtx.getResources().getColor(abc.toolboxfree.R.color.red_500));
			btnE.setTextColor(mCtx.getResources().getColor(abc.toolboxfree.R.color.grey_600));
			btnL.setTextColor(mCtx.getResources().getColor(abc.toolboxfree.R.color.grey_600));
			break;
		case 200:			
			mUnits = mCtx.getResources().getStringArray(abc.toolboxfree.R.array.unit_category_engineering);
			btnG.setTextColor(mCtx.getResources().getColor(abc.toolboxfree.R.color.grey_600));
			btnE.setTextColor(mCtx.getResources().getColor(abc.toolboxfree.R.color.red_500));
			btnL.setTextColor(mCtx.getResources().getColor(abc.toolboxfree.R.color.grey_600));
			break;
		case 300:					
			mUnits = mCtx.getResources().getStringArray(abc.toolboxfree.R.array.unit_category_living);
			btnG.setTextColor(mCtx.getResources().getColor(abc.toolboxfree.R.color.grey_600));
			btnE.setTextColor(mCtx.getResources().getColor(abc.toolboxfree.R.color.grey_600));
			btnL.setTextColor(mCtx.getResources().getColor(abc.toolboxfree.R.color.red_500));
			break;
		}
		
		// Skipped while la is null during setUp; after a switch it redraws the list from the new
		// array and scrolls to the current unit's row position.
		if (la != null) {
			la.notifyDataSetChanged();
			mListView.setSelection((mCurrentUnit % 100) - 1);
		}
	}
}
