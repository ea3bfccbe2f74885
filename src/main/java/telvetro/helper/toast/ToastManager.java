/*
 * Keeps the last toast in a static field so the next call can cancel it. The application context
 * keeps the toast from holding on to a screen.
 */
package telvetro.helper.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message replaces the one still showing instead of queueing
 * behind it.
 */
public class ToastManager {
	private static Toast mToast;

	public static void makeToast(Context ctx, String text, int duration) {
		if (mToast != null) mToast.cancel();
		mToast = Toast.makeText(ctx.getApplicationContext(), text, duration);
		mToast.show();
	}

	public static void makeToast(Context ctx, int resId, int duration) {
		makeToast(ctx, ctx.getString(resId), duration);
	}
}
