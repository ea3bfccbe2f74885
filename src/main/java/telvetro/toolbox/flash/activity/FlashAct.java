/*
 * Turns the camera torch on and off from one button; setLight is the only place that changes the
 * light, the camera and the service binding. Turning on opens the camera, sets torch mode, starts
 * the preview and binds FlashService, which is told to start once connected. Turning off reverses
 * this and tells the service to close before unbinding. A receiver registered for the activity's
 * whole life lets the turn-off action reach setLight even while this screen is in the background.
 */
package telvetro.toolbox.flash.activity;

import abc.toolboxfree.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

import com.google.android.gms.ads.AdSize;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.toast.ToastManager;
import telvetro.toolbox.flash.service.FlashService;

/**
 * The flashlight: a button turns the camera's torch on and off. While the light is on, FlashService
 * keeps a notification whose "turn off" sends telvetro.toolbox.flash.TURNOFF, which turns it off here.
 */
public class FlashAct extends Activity {
	public static final String ACTION_TURN_OFF = "telvetro.toolbox.flash.TURNOFF";

	private Button btnLight;
	private Camera mCamera;
	/**
	 * True only while mCamera is open with its torch on; setLight keeps the two in step.
	 */
	private boolean isLightOn = false;
	/**
	 * Set when the binding connects and cleared on disconnect or turn-off; send does nothing while
	 * it is null.
	 */
	private Messenger mService;
	private BannerAdController bac;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			// The start message waits for the connection, because bindService returns before the
			// service is connected.
			send(FlashService.MSG_START);
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	private BroadcastReceiver mTurnOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setLight(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_act);

		if (Static.getVersionName(this).contains("F")) {
			bac = new BannerAdController(this);
			bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
		}

		btnLight = (Button) findViewById(R.id.flash_act_btn_light);
		btnLight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setLight(!isLightOn);
			}
		});

		IntentFilter filter = new IntentFilter(ACTION_TURN_OFF);
		// The overload with RECEIVER_NOT_EXPORTED exists from API 33, so older versions use the
		// plain call.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mTurnOffReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mTurnOffReceiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bac != null) bac.resumeAd();
	}

	@Override
	protected void onPause() {
		if (bac != null) bac.pauseAd();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (bac != null) bac.destroyAd();
		// Frees the camera if the light is still on; when the light is already off, setLight
		// returns at once.
		setLight(false);
		unregisterReceiver(mTurnOffReceiver);
		super.onDestroy();
	}

	/** Opens the back camera with its torch on, or turns the torch off and frees the camera. */
	private void setLight(boolean on) {
		// A request for the current state does nothing, which also keeps the off branch away from
		// a null camera.
		if (on == isLightOn) return;
		if (on) {
			try {
				// Camera.open gives the first back-facing camera, or null when there is none. It
				// throws when the camera can't be opened, and both cases end in the no-torch toast
				// below.
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				mCamera = null;
			}
			// Without a torch in the camera's flash modes the light can't go on: say so and stay off.
			List<String> modes = mCamera == null ? null : mCamera.getParameters().getSupportedFlashModes();
			if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				if (mCamera != null) mCamera.release();
				mCamera = null;
				ToastManager.makeToast(this, R.string.toast_no_exflash, Toast.LENGTH_LONG);
				return;
			}
			Camera.Parameters params = mCamera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			mCamera.setParameters(params);
			mCamera.startPreview();
			bindService(new Intent(this, FlashService.class), mConnection, Context.BIND_AUTO_CREATE);
		} else {
			Camera.Parameters params = mCamera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(params);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			// The close message goes before unbinding, while the messenger still reaches the
			// service; if the service never connected, send skips it.
			send(FlashService.MSG_CLOSE);
			unbindService(mConnection);
			mService = null;
		}
		isLightOn = on;
		btnLight.setText(on ? R.string.flash_act_btn_off : R.string.flash_act_btn_on);
	}

	private void send(int what) {
		if (mService == null) return;
		try {
			mService.send(Message.obtain(null, what));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!Static.getVersionName(this).contains("T"))
			menu.add(0, Constant.MENU_MORE_APPS, 0, R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);
		menu.add(0, Constant.MENU_HELP, 0, R.string.menu_help).setIcon(R.drawable.help_icon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Constant.MENU_MORE_APPS:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
			break;
		case Constant.MENU_HELP:
			startActivity(new Intent(this, FlashHelpAct.class));
			break;
		}
		return false;
	}
}
