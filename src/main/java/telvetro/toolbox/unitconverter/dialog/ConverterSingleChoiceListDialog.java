/*
 * Shows a single-choice list dialog built in code, where each row has an icon slot, a title, a red
 * subtitle and a radio that ignores clicks. The caller passes parallel lists of titles, subtitles
 * and icon resource ids, plus the row to mark as chosen. The row count comes from the title list,
 * so the subtitle list, and the icon list for category 301, must be at least that long. Tapping a
 * row passes its 0-based index to the listener and closes the dialog.
 */
package telvetro.toolbox.unitconverter.dialog;

import abc.toolboxfree.R;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ConverterSingleChoiceListDialog extends AlertDialog {
	private final String TAG = getClass().getSimpleName();
	private Context mCtx;
	private ListView mListView;
	private float dp;
	private ListAdapter la;
	private String mTitle;
	/**
	 * Category 301 is the only value that adds icons and wider text padding; mPosition is the
	 * which argument, marked as checked and scrolled to on open.
	 */
	private int mCategory, mPosition;
	private ArrayList<String> mMainUnit, mSubUnit;
	private ArrayList<Integer> mFlagId;
	
	
	public interface OnListSelectListener {
		void onListSelected(int id);
	}
	
	private OnListSelectListener mOnListSelectListener;

	public ConverterSingleChoiceListDialog(Context context, String title, int category, ArrayList<String> aMainUnit, 
			ArrayList<String> aSubUnit, ArrayList<Integer> flagId, int which) {
		super(context);
		mCtx = context;
		mTitle = title;	
		mCategory = category;
		mMainUnit = aMainUnit;
		mSubUnit = aSubUnit;
		mFlagId = flagId;
		mPosition = which;
		
		init();
	}
	
	public void setOnListSelectListener(OnListSelectListener l) {
		mOnListSelectListener = l;
	}
	
	private void init() {
		dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mCtx.getResources().getDisplayMetrics());
		
        getWindow().setFormat(PixelFormat.RGBA_8888);
        
        setUp();
	}
	
	private void setUp() {		
		// ListView
		mListView = new ListView(mCtx);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mListView.setLayoutParams(params);			
		la = new ListAdapter();
		mListView.setAdapter(la);	
		// Scrolls so the marked row is in view when the dialog opens.
		mListView.setSelection(mPosition);
		
		// setView
    	setView(mListView);
    	setTitle(mTitle);
	}
	
	/**
	 * Returns the which given to the constructor; nothing in this class reassigns it, so a tap
	 * does not change it.
	 */
	public int getSelectedRowPosition() {
		return mPosition;
	}
	
	class ListAdapter extends BaseAdapter {
		private ViewHolder holder;
		
		public class ViewHolder {
			ImageView img;
			TextView title;
			TextView subTitle;
			RadioButton radio;
			LinearLayout llSub;
			LinearLayout ll;
		}
		
		@Override
		public int getCount() {
			return mMainUnit.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are built only when none can be recycled, and found again later through the
			// ViewHolder stored as the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();

				holder.img = new ImageView(mCtx);
				holder.img.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (30 * dp)));
				holder.img.setAdjustViewBounds(true);
				holder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.img.setPadding(0, 0, (int) (5 * dp), 0);
				
				holder.title = new TextView(mCtx);
				holder.title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				holder.title.setTextSize(20);
				
				holder.subTitle = new TextView(mCtx);
				holder.subTitle.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				holder.subTitle.setTextColor(mCtx.getResources().getColor(R.color.red));
				
				holder.radio = new RadioButton(mCtx);
				holder.radio.setClickable(false);
				
				// Category 301 rows get 15 dp of left padding on both texts; every other category
				// gets 5 dp.
				if (mCategory == 301) {
					holder.title.setPadding((int) (15 * dp), 0, 0, 0);
					holder.subTitle.setPadding((int) (15 * dp), 0, 0, 0);
				} else {
					holder.title.setPadding((int) (5 * dp), 0, 0, 0);
					holder.subTitle.setPadding((int) (5 * dp), 0, 0, 0);
				}
				
				holder.llSub = new LinearLayout(mCtx);
				LinearLayout.LayoutParams paramsSub = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
				holder.llSub.setLayoutParams(paramsSub);
				holder.llSub.setOrientation(LinearLayout.VERTICAL);
				holder.llSub.addView(holder.title);
				holder.llSub.addView(holder.subTitle);
				
				holder.ll = new LinearLayout(mCtx);
				LayoutParams paramsMain = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				holder.ll.setLayoutParams(paramsMain);
				holder.ll.setPadding((int) (5 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));
				
				holder.ll.setOrientation(LinearLayout.HORIZONTAL);
				holder.ll.setGravity(Gravity.CENTER);
				holder.ll.addView(holder.img);
				holder.ll.addView(holder.llSub);
				holder.ll.addView(holder.radio);
												
				holder.ll.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final int index = position;
			
			// Only category 301 sets an image, read from mFlagId at the same position; in other
			// categories the ImageView is left empty.
			if(mCategory == 301) {
				holder.img.setImageResource(mFlagId.get(position));	
				
			}
			holder.title.setText(mMainUnit.get(position));	
			holder.subTitle.setText(mSubUnit.get(position));	
			
			// The radio is set both ways so a recycled row does not keep the check from the row it
			// showed before.
			if (mPosition == position) {
				holder.radio.setChecked(true);
			} else {
				holder.radio.setChecked(false);
			}
			
			// Set again on every bind so index is this row's; the listener gets the 0-based
			// position, not a unit code, and cancel closes the dialog even when no listener is
			// set.
			holder.ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnListSelectListener != null) {
						Log.d(TAG, "index = " + index);
						mOnListSelectListener.onListSelected(index);
					}
					cancel();
				}
			});
			
			return holder.ll;
		}
	}
}
