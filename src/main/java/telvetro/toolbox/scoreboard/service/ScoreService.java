/*
 * A bound service that sends a client periodic ticks over Messenger messages. A client sends
 * MSG_START with its own Messenger in replyTo. The service then goes foreground with a
 * notification and starts a TimerThread that sends MSG_CHECK to that Messenger about every 100 ms.
 * MSG_STOP or a failed send clears the shared volatile isOn flag, which ends the loop, and the
 * foreground notification is removed.
 */
package telvetro.toolbox.scoreboard.service;

import abc.toolboxfree.R;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import telvetro.toolbox.scoreboard.activity.ScoreAct;

public class ScoreService extends Service {

    private final String TAG = getClass().getSimpleName();
    public static final int MSG_START = 1, MSG_STOP = 2, MSG_CHECK = 3;
    
    private volatile boolean isOn;
    /**
     * The Handler is built while the service is constructed, so incoming messages are handled on
     * the main thread's looper.
     */
    private Messenger mMessenger = new Messenger(new IncomingHandler());
    /** The client's Messenger, from MSG_START's replyTo; mMessenger stays the service's own. */
    private volatile Messenger mClient;
    /** The thread of the latest MSG_START; an older one ends at its next tick. */
    private volatile TimerThread mThread;
    
    @Override public void onCreate() {
        Log.d(TAG, "Remote Service onCreate");
    }

    @Override public void onDestroy() {
        Log.d(TAG, "RemoteService onDestroy");
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding hands the client the Messenger whose handler reads MSG_START and MSG_STOP.
        return mMessenger.getBinder();
    }

    public void onNotification() { 
        String[] notiText = getResources().getStringArray(R.array.score_notification_text);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_noti_score)
                .setWhen(System.currentTimeMillis())
                .setTicker(notiText[0])
                .setContentTitle(notiText[0])
                .setContentText(notiText[1])
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, ScoreAct.class), 0))
                .build();
        // startForeground shows the notification and keeps the service in the foreground. The
        // drawable id doubles as the notification id, and stopForeground(true) in offNotification
        // removes the notification.
        startForeground(R.drawable.ic_noti_stopwatch, notification);
    }
    
    public void offNotification() {
        stopForeground(true);
    }

    /**
     * Loops until isOn is cleared by MSG_STOP or by a failed send. Each MSG_START begins a new
     * thread, which the one before gives way to.
     */
    private class TimerThread extends Thread {

        @Override
        public void run() {
            while(isOn && mThread == this) {
                try {
                    // mClient is MSG_START's replyTo, so this tick goes to the client.
                    mClient.send(Message.obtain(null, MSG_CHECK, 0, 0));
                    try {
                        // The 100 ms sleep sets the tick rate at about ten MSG_CHECK messages a
                        // second.
                        Thread.sleep(100); }
                    catch (Exception e) { e.printStackTrace(); }
                } catch (RemoteException e) {
                    // When sending to the client fails, the service clears isOn, drops the
                    // notification and stops itself.
                    isOn = false;
                    e.printStackTrace();
                    offNotification();
                    stopSelf();
                    break; } 
            }
        }
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "service msg.what = "+msg.what);
            switch(msg.what) {
            case MSG_START:
                isOn = true;
                mClient = msg.replyTo;
                onNotification();
                mThread = new TimerThread();
                mThread.start();
                break;
            case MSG_STOP:
                // Clearing isOn stops the thread at its next loop check; the service itself keeps
                // running.
                isOn = false;
                offNotification();
                break;
            default:
                super.handleMessage(msg);
            }
        }
    }
}
