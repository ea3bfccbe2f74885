package telvetro.toolbox.timer.service;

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

import telvetro.toolbox.timer.activity.TimerListAct;

/**
 * Foreground service that, once started by a client, sends MSG_COUNT ticks back to that client
 * until told to stop. The service only supplies the pace.
 */
public class TimerService extends Service {
	private final String TAG = getClass().getSimpleName();		
	private volatile boolean isCount;
	/**
	 * Pause between ticks in milliseconds. MSG_FAST sets it to 50 and MSG_SLOW sets it to 100.
	 */
	private volatile long refreshTime = 50;
	public static final int MSG_START = 1;
	public static final int MSG_STOP  = 2;
	public static final int MSG_COUNT = 3;
	public static final int MSG_FAST  = 4;
	public static final int MSG_SLOW  = 5;	
	 
	private Messenger mMessenger = new Messenger(new IncomingHandler()); // 持有对象处理消息的句柄   
	/** The client's Messenger, from MSG_START's replyTo; mMessenger stays the service's own. */
	private volatile Messenger mClient;
	/** The thread of the latest MSG_START; an older one ends at its next tick. */
	private volatile TimerThread mThread;
	    
	@Override
    public void onCreate() {
        Log.d(TAG, "Remote Service onCreate" );
    }
    
    @Override
    public void onDestroy() {
        isCount = false;
        Log.d(TAG, "Remote Service onDestroy" );
    }
    
    // 处理客户端消息的句柄
    class IncomingHandler extends Handler {   
        @Override   
        public void handleMessage(Message msg) {   
        	Log.d(TAG, "service msg.what = " + msg.what);
            switch (msg.what) {   
            case MSG_START:
            	// From here on every MSG_COUNT goes to the Messenger in replyTo.
            	mClient = msg.replyTo; // 拿到客户端的Messenger对象，这样，服务器可以通过这个Messenger给客户端发消息
            	
            	isCount = true;
            	mThread = new TimerThread();
            	mThread.start();
                break;
            case MSG_STOP:
            	isCount = false;
                break;
            case MSG_FAST:
                refreshTime = 50;                                
                break;
            case MSG_SLOW:
                refreshTime = 100;
                break;
            default:   
                super.handleMessage(msg);   
            }   
        }   
    }
	    
    @Override   
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();  // 通过服务端的Messenger获取Binder对象
    }
    
    private class TimerThread extends Thread {
    	public void run() {
    		onNotification();
        	
    		// The loop ends once isCount is cleared by MSG_STOP, by onDestroy or by a failed send,
    		// or once a later MSG_START has started another thread.
    		while (isCount && mThread == this) {
    			try {
    			    mClient.send(Message.obtain(null, MSG_COUNT, 0, 0));
    			    
                } catch (RemoteException e) {
                	// A RemoteException means the client can no longer be reached, so ticking
                	// stops and the service stops itself.
                	isCount = false;
                	e.printStackTrace();
                	stopSelf();
    			}
    			
    			// The interval is read on each pass, so MSG_FAST or MSG_SLOW takes effect from the
    			// next pause.
    			long Deltatime = refreshTime;
    			
    			try {
					Thread.sleep(Deltatime);
				} catch (Exception e) {
					e.printStackTrace();
				}	        			
    		}
    		
    		// The notification is removed and the service stopped only after the loop has ended,
    		// and not under a thread that has taken over.
    		if (mThread == this) offNotification();	           		       		
    	}
    }
    
    /**
     * Needs timer_notification_text to hold at least two entries: index 0 is the ticker and title,
     * and index 1 is the body.
     */
    public void onNotification() {
    	String[] notiText = getResources().getStringArray(R.array.timer_notification_text);
    	
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		    .setSmallIcon(R.drawable.ic_noti_timer)
		    .setWhen(System.currentTimeMillis())
		    .setTicker(notiText[0])
		    .setContentTitle(notiText[0])
		    .setContentText(notiText[1]);		 

		Intent intent = new Intent(this, TimerListAct.class);
		PendingIntent contentIntent = PendingIntent.getActivity(
				this, 
				0, 
				intent, 
				0);
		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();
		    	
		// The icon's resource id also serves as the notification id, and startForeground needs it
		// to be nonzero.
		startForeground(R.drawable.ic_noti_timer, notification);
    }
    
    public void offNotification() {
    	// Passing true also removes the notification posted in onNotification.
    	stopForeground(true);
    	stopSelf();
    }
}
