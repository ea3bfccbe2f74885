/*
 * Runs a bound service that puts a flash notification in the foreground on request. Clients bind
 * and receive the binder of a Messenger that wraps IncomingHandler. Sending MSG_START builds the
 * notification and calls startForeground, and sending MSG_CLOSE calls stopForeground to remove it.
 * The service keeps no flag of whether the notification is currently showing.
 */
package telvetro.toolbox.flash.service;

import abc.toolboxfree.R;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import telvetro.toolbox.flash.activity.FlashAct;

public class FlashService extends Service {

    /**
     * These are the Message.what values IncomingHandler acts on; any other value falls through to
     * the default Handler behaviour.
     */
    public static final int MSG_START = 1, MSG_CLOSE = 2;

	// Constant
	private final String TAG = this.getClass().getSimpleName();
	// Handler
	private Messenger mMessenger = new Messenger(new IncomingHandler());
	

	@Override
	public void onCreate() {
        Log.d(TAG, "Remote Service onCreate");
	}// onCreate

	@Override
	public void onDestroy() {
        Log.d(TAG, "RemoteService onDestroy");
	}// onDestroy

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}// onBind

	public void onNotification()
	{

        String[] notiText = this.getResources().getStringArray(R.array.flash_notification_text);

        // Pending intent
        Intent launchIntent = new Intent(this, FlashAct.class);
        PendingIntent piLaunch = PendingIntent.getActivity(this, 0, launchIntent, 0);

        // Broadcast that turns the flash off
        Intent intent = new Intent();
        // The turn-off action only sends a broadcast carrying this action string; whatever
        // receives it, not this service, switches the flash off.
        intent.setAction(FlashAct.ACTION_TURN_OFF);
        PendingIntent piTurnOff = PendingIntent.getBroadcast(this, 0, intent, 0);

        // Both launch intents target FlashAct with request code 0 and flags 0, so they are equal
        // and resolve to the same PendingIntent: the content tap and the go-to action open the
        // same activity.
        Intent goToIntent = new Intent(this, FlashAct.class);
        // Pending intent
        PendingIntent piGoTo = PendingIntent.getActivity(this, 0, goToIntent, 0);

        Resources resources = this.getResources();

        // Build the notification
        Notification noti = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_noti_flash)
                .setWhen(System.currentTimeMillis())
                .setTicker(notiText[0])
                .setContentTitle(notiText[0])
                .setContentText(notiText[1])
                .setContentIntent(piLaunch)
                .addAction(R.drawable.ic_flash_off_white_24dp, resources.getString(R.string.flash_noti_action_turn_off), piTurnOff)
                .addAction(R.drawable.ic_launch_white_24dp, resources.getString(R.string.flash_noti_action_go_to_flash), piGoTo)
                .build();

        // The icon's resource id doubles as the notification id; stopForeground(true) in
        // offNotification both leaves the foreground state and removes this notification.
        startForeground(R.drawable.ic_noti_flash, noti);
	}

	public void offNotification()
	{
        stopForeground(true);
	}// offNotification

	class IncomingHandler extends Handler { // Handler of incoming messages from clients.

        @Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "service msg.what = " + msg.what);
            switch (msg.what) {
                case MSG_START:
                    onNotification();
                    break;
                case MSG_CLOSE:
                    offNotification();
                    break;
                default:
                    super.handleMessage(msg);
            }
		}
	}// IncomingHandler
}// Main Class
