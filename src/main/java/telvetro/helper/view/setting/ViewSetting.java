/*
 * Static helpers that build a pressed/focused/default background drawable, edit a view's existing
 * layout params in place and apply them again, and switch a help section's visibility and subtitle
 * together.
 */
package telvetro.helper.view.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewSetting {
	private static final String TAG = ViewSetting.class.getSimpleName();
	public static StateListDrawable makeStateListDrawable(Drawable pressed, Drawable focused, Drawable norm) {
		StateListDrawable sld = new StateListDrawable();
		// States are matched in the order they are added, so pressed wins when a view is both
		// pressed and focused.
		sld.addState(new int[]{android.R.attr.state_pressed}, pressed);
		sld.addState(new int[]{android.R.attr.state_focused}, focused);
		// The empty state set matches every state, so it must stay last or it would hide the two
		// states above it.
		sld.addState(new int[]{}, norm);
		return sld;
	}
	public static void setViewSizeInLinearLayout(View v, int width, int height) {
		// The cast requires the parent to be a LinearLayout; params from any other parent throw
		// ClassCastException.
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) v.getLayoutParams();
		// Zero means keep the current value, so MATCH_PARENT and WRAP_CONTENT, being negative,
		// still apply, but a size of exactly 0 can't be set.
		if (width != 0) llp.width = width;
		if (height != 0) llp.height = height;
		// Setting the params back is what makes the view request a new layout with the edited
		// values.
		v.setLayoutParams(llp);
	}
	public static void setViewSizeInFrameLayout(View v, int width, int height) {
		FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) v.getLayoutParams();
		if (width != 0) llp.width = width;
		if (height != 0) llp.height = height;
		v.setLayoutParams(llp);
	}
	public static void setViewInLinearLayoutMargin(View v, int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) v.getLayoutParams();
		llp.setMargins(left, top, right, bottom);
		v.setLayoutParams(llp);
	}
	public static void setViewInRelativeLayoutMargin(View v, int left, int top, int right, int bottom) {
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		rlp.setMargins(left, top, right, bottom);
		v.setLayoutParams(rlp);
	}
	public static void setViewInFrameLayoutMargin(View v, int left, int top, int right, int bottom) {
		FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) v.getLayoutParams();
		rlp.setMargins(left, top, right, bottom);
		v.setLayoutParams(rlp);
	}
	public static void controlHelpVisibility(View v, boolean isVisible) {
		@SuppressLint("WrongConstant") int av = (isVisible) ? View.VISIBLE : View.GONE;
		v.setVisibility(av);
	}
	public static void controlHelpSubTitleText(Context ctx, TextView tv, boolean visible, int stringId) {
		// A hidden section shows its title with a leading "+ ", so "Tips" becomes "+ Tips", while
		// a visible one shows the bare string.
		if (visible) tv.setText(ctx.getResources().getString(stringId));
		else tv.setText("+ " + ctx.getResources().getString(stringId));
	}
}
