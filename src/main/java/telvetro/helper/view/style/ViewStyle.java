/*
 * Colors an Activity's system bars: the status bar on API 21 and later, and the action bar's
 * background, icon and title text. Both methods cast ctx to Activity, so they need an Activity
 * context.
 */
package telvetro.helper.view.style;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class ViewStyle {
	private static final String TAG = ViewStyle.class.getSimpleName();
	
	public static void setStatusBarStyle(Context ctx, int bgColorId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Resources r = ctx.getResources();
            Window window = ((Activity) ctx).getWindow();
            // The status bar color is drawn only when the window draws system bar backgrounds and
            // the translucent status flag is off.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(r.getColor(bgColorId)); 
		}
	}
	
	public static void setActionBarStyle(Context ctx, int bgColorId, int iconResId, int textColorId) {
		Resources r = ctx.getResources();
		Activity activity = (Activity)ctx;
		ActionBar bar = activity.getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(r.getColor(bgColorId)));
		// An icon id of 0 keeps the current icon.
		if (iconResId != 0) bar.setIcon(iconResId);
		
		// action bar title text style
		int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (actionBarTitleId > 0) {
            TextView title = (TextView) activity.findViewById(actionBarTitleId);  
            if (title != null) {
                title.setTextColor(r.getColor(textColorId));  
            }  
        }
	}
}
