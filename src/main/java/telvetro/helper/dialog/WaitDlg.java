/*
 * start and stop both post to the same main-thread handler, so they run in the order called. A
 * stop right after start still finds the dialog shown and dismisses it.
 */
package telvetro.helper.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A "please wait" dialog that may be started and stopped from a worker thread: the dialog itself
 * is shown and dismissed on the main thread.
 */
public class WaitDlg {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Context mCtx;
	private final String mMessage;
	private ProgressDialog mDialog;

	public WaitDlg(Context ctx, String message) {
		mCtx = ctx;
		mMessage = message;
	}

	public void start() {
		mHandler.post(new Runnable() {
			public void run() {
				// The dialog is indeterminate and has no title. mDialog is only set and read on
				// the main thread.
				mDialog = ProgressDialog.show(mCtx, null, mMessage, true);
			}
		});
	}

	public static void stop(final WaitDlg dlg) {
		if (dlg == null) return;
		dlg.mHandler.post(new Runnable() {
			public void run() {
				if (dlg.mDialog != null && dlg.mDialog.isShowing()) dlg.mDialog.dismiss();
			}
		});
	}
}
