/*
 * Receives messages from a paired watch, acts on each one by its path, and replies "success" to
 * the node that sent it. Heart rate and stopwatch payloads are stored in the matching database and
 * broadcast within the process to the open screen, the open path brings up the stopwatch screen,
 * and any other path goes to the base class. When Play Services are available, each message first
 * builds and connects a new client and blocks until onConnected or onConnectionFailed clears
 * isWaiting. The reply thread, or the fallback branch, then disconnects that client.
 */
package telvetro.helper.watch.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import telvetro.toolbox.heartrate.activity.HeartrateAct;
import telvetro.toolbox.heartrate.db.HeartrateDBAdapter;
import telvetro.toolbox.stopwatch.activity.StopwatchAct;
import telvetro.toolbox.stopwatch.db.StopwatchDBAdapter;

public class WearToMobileListenerService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Replaced on every message when Play Services are available; otherwise the previous client,
	 * or null, stays.
	 */
	private GoogleApiClient	googleClient;
	/**
	 * Read by the polling loop and cleared from the connection callbacks; volatile makes the
	 * cleared value visible to the loop.
	 */
	private volatile boolean	isWaiting = true;
	/**
	 * Set from each handled message before its reply thread is created, so the reply goes back to
	 * the node that sent that message.
	 */
	private String			sourceNodeId;
	
	/**
	 * Shared by the stopwatch paths; the heart path uses its own local adapter of the same name.
	 */
	private StopwatchDBAdapter dbHelper;
	
	// To Wear
	public static final String MOBILE_TO_WEAR_HEART = "/mobile_to_wear_heart";
	public static final String MOBILE_TO_WEAR_STOPWATCH = "/mobile_to_wear_stopwatch";
	
	// From Wear
	public static final String WEAR_TO_MOBILE_HEART = "/wear_to_mobile_heart";
	public static final String WEAR_TO_MOBILE_STOPWATCH_CLEAR = "/wear_to_mobile_stopwatch_clear";
	public static final String WEAR_TO_MOBILE_STOPWATCH_RECORD = "/wear_to_mobile_stopwatch_record";
	public static final String WEAR_TO_MOBILE_STOPWATCH_OPEN = "/wear_to_mobile_stopwatch_open";
	
	@SuppressLint("WrongConstant")
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		Log.d(TAG, "onMessageReceived() on handset side!!!!");
		if (checkPlayServices()) {
			googleClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
            		.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
            		.build();
		}
		// True only when a client exists and is not yet connected. With no client the wait is
		// skipped, and the later reply sees a null client and sends nothing.
		isWaiting = googleClient != null && !googleClient.isConnected();
		if (isWaiting) googleClient.connect();
		
		// Blocks this callback in 10 ms steps until the client connects or fails to.
		while (isWaiting) {
			Log.d(TAG, "isWaiting !!!");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The payload bytes are decoded with the platform default charset, the same one getBytes
		// uses for the reply.
		String message = new String(messageEvent.getData());

		Log.v(TAG, "Message path received on watch is: " + messageEvent.getPath());
		Log.v(TAG, "Message path received on watch ID is: " + messageEvent.getSourceNodeId());
		Log.v(TAG, "Message received on watch is: " + message);
		if (messageEvent.getPath().equals(WEAR_TO_MOBILE_HEART)) {
			Log.v(TAG, "Message received on watch is: " + message);

			sourceNodeId = messageEvent.getSourceNodeId();
			
			// The heart payload is "bpm:millis", so "72:60000" gives bpm 72 and millis 60000; a
			// missing part or a non-number throws.
			String[] data = message.split(":");
			int bpm = Integer.parseInt(data[0]);
			long millis = Long.parseLong(data[1]);
			
			HeartrateDBAdapter dbHelper = new HeartrateDBAdapter(this);
			dbHelper.open();
			dbHelper.insertHeartrateRow(millis, bpm);
			dbHelper.close();

			Intent messageIntent = new Intent();
			// Receivers registered for this action in the same process get the raw payload under
			// the "message" extra.
			messageIntent.setAction(HeartrateAct.WEAR_DATA_ACTION);
			messageIntent.putExtra("message", message);
			LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
			new SendToDataLayerThread(MOBILE_TO_WEAR_HEART, "success").start();
			
		} else if (messageEvent.getPath().equals(WEAR_TO_MOBILE_STOPWATCH_CLEAR)) {
			Log.v(TAG, "Message received on watch is: " + message);
			sourceNodeId = messageEvent.getSourceNodeId();
			
			dbHelper = new StopwatchDBAdapter(this);
			dbHelper.open();
			dbHelper.deleteAllStopwatchRow();
			dbHelper.close();
			
			Intent messageIntent = new Intent();
			messageIntent.setAction(StopwatchAct.WEAR_DATA_ACTION);
			messageIntent.putExtra("message", message);
			LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
			new SendToDataLayerThread(MOBILE_TO_WEAR_STOPWATCH, "success").start();
			
		} else if (messageEvent.getPath().equals(WEAR_TO_MOBILE_STOPWATCH_RECORD)) {
			Log.v(TAG, "Message received on watch is: " + message);
			sourceNodeId = messageEvent.getSourceNodeId();
			
			// The record payload holds colon-separated longs, so "1:2:3:4" fills value[0] to
			// value[3]. Only the first four are stored, and fewer than four throws
			// ArrayIndexOutOfBoundsException.
			String[] data = message.split(":");
			long[] value = new long[data.length];
			for (int i = 0; i < data.length; i++)
				value[i] = Long.parseLong(data[i]);
			dbHelper = new StopwatchDBAdapter(this);
			dbHelper.open();
			dbHelper.insertStopwatchRow(value[0], value[1], value[2], value[3]);
			dbHelper.close();
			
			Intent messageIntent = new Intent();
			messageIntent.setAction(StopwatchAct.WEAR_DATA_ACTION);
			messageIntent.putExtra("message", message);
			LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
			new SendToDataLayerThread(MOBILE_TO_WEAR_STOPWATCH, "success").start();
			
		} else if (messageEvent.getPath().equals(WEAR_TO_MOBILE_STOPWATCH_OPEN)) {
			Log.v(TAG, "Message received on watch is: " + message);
			sourceNodeId = messageEvent.getSourceNodeId();
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			// Acquiring and at once releasing a full wake lock with ACQUIRE_CAUSES_WAKEUP turns
			// the screen on, and ON_AFTER_RELEASE keeps it on briefly afterwards.
			PowerManager.WakeLock sWakeLock = pm.newWakeLock(
					PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
					PowerManager.ON_AFTER_RELEASE, "M");
			sWakeLock.acquire();
			sWakeLock.release();
			Intent intent = new Intent(this, StopwatchAct.class);
			// Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			new SendToDataLayerThread(MOBILE_TO_WEAR_STOPWATCH, "success").start();
		} else {
			// Unknown paths get no reply thread, so the client is disconnected here instead.
			if (googleClient != null && googleClient.isConnected()) {
				googleClient.disconnect();
			 }
			 super.onMessageReceived(messageEvent);
		}
	}
	
	@Override
    public void onConnected(Bundle bundle){
		Log.d(TAG, "onConnected()");
		// Ends the polling loop in onMessageReceived.
		isWaiting = false;
    }

    @Override
    public void onConnectionSuspended(int i){
    	Log.d(TAG, "onConnectionSuspended()");
    }
    
    @Override
    public void onConnectionFailed (ConnectionResult connectionResult){
    	Log.d(TAG, "onConnectionFailed()");
    	// This also ends the loop, so the message is still handled, but its reply then finds the
    	// client unconnected and sends nothing.
    	isWaiting = false;
    }
    
    private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	    	return false;
	    } else {
	    	return true;
	    }
	}
    
    /**
     * Runs on its own thread because await() blocks. It sends msg on path only to the node that
     * matches sourceNodeId, through the client of its own message, both taken when it is made.
     */
    private class SendToDataLayerThread extends Thread {
        String path;
        String msg;
        final GoogleApiClient googleClient = WearToMobileListenerService.this.googleClient;
        final String sourceNodeId = WearToMobileListenerService.this.sourceNodeId;
        // Constructor for sending information to the Data Layer
        SendToDataLayerThread(String p, String msg) {
            path = p;
            this.msg = msg;
        }
        public void run() {
        	Log.d(TAG, "Run SendToDataLayerThread()");
			if (googleClient != null && googleClient.isConnected()) {
				NodeApi.GetConnectedNodesResult nodes =
	                    Wearable.NodeApi.getConnectedNodes(googleClient).await();
	            if (nodes.getNodes().size() > 0) {
					for (Node node : nodes.getNodes()) {
						// Only the node that sent the triggering message gets the reply; if it is
						// no longer connected, nothing is sent.
						if (node.getId().equals(sourceNodeId)) {
							Log.d(TAG, "node.getId() = " + node.getId());
							Log.d(TAG, "node.isNearby() = " + node.isNearby());
							Log.d(TAG, "path = " + path);
							Wearable.MessageApi.sendMessage(googleClient, node.getId(),
									path, msg.getBytes()).await();
						}
					}
	            }
				
			} else
				Log.d(TAG, "googleClient disconnected");
				
			// The message's client is disconnected whether or not a node matched.
			if (googleClient != null && googleClient.isConnected())
				googleClient.disconnect();
        }
    }
}
