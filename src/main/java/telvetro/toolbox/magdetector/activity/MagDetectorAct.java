/*
 * Runs a magnetometer screen with two modes, a magnetic field tester and a metal detector, drawn
 * by MagDetectorView. Sensor events are smoothed in sensorAverage into mValue. Every 20 ms an
 * InvalidateThread posts to a main-thread handler that redraws the view with mValue and derives
 * the beep period from the view's detector percentage. A BeepIntervalThread sleeps for that period
 * and then posts a beep and vibration, which only play in metal detector mode. Preferences are
 * read in onCreate and on every onResume, and mode and scale are written back in onStop; the
 * sensor, player and vibrator are released in onStop and recreated in onResume, while both threads
 * loop until onDestroy sets mQuit.
 */
package telvetro.toolbox.magdetector.activity;

import abc.toolboxfree.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.sensorcontroller.SensorController;
import telvetro.toolbox.magdetector.views.MagDetectorView;

public class MagDetectorAct extends Activity implements SensorEventListener{
	/**
	 * These are the ids of the managed dialogs that onCreateDialog builds when showDialog is
	 * called.
	 */
	private final int DLG_NO_SENSOR = 100;
	private final int MENU_LIST_DIALOG_MAGNET_MODE = 1;
	private static final int INTENT_ID = 0;
	/**
	 * The vibration pattern waits 0 ms and then vibrates for 50 ms; it is passed with repeat -1,
	 * so it plays once per beep.
	 */
	private static final long sVibratePattern[] = {0, 50};
	private final String TAG = getClass().getSimpleName();
	
	private SensorController sc;
	private Vibrator mVibrator;
	private MediaPlayer mMediaPlayer;
	private MagDetectorView mMagView;
	private Button mBtnMetalReset, mBtnMgFieldScale;
	private int screenW, sensorType, mMode, mMgFieldScale, mSensorSensitivity;
	/**
	 * Holds a rolling window per axis (x, y, z) of the last mSensorSensitivity readings; each
	 * resetPreference replaces it with a zero-filled array.
	 */
	private float[][] mAverage;
	private float mPossibility;
	private boolean mQuit, mOnSound, mOnVibrate;
	private BannerAdController bac;
	private RelativeLayout rl;
	private String mTheme;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mag_detector_act);
        // Ads are only set up when the version name contains "F"; otherwise bac stays null, which
        // is why every lifecycle method checks it.
        if(Static.getVersionName(this).contains("F")) {
        	bac = new BannerAdController(this);
    		bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
        }
        screenW = getResources().getDisplayMetrics().widthPixels;
        sc = new SensorController(this, (SensorManager)getSystemService(SENSOR_SERVICE));
        sensorType = sc.checkSensorType(new int[]{Sensor.TYPE_MAGNETIC_FIELD});
        // A result of 0 opens the no-sensor dialog, whose OK button finishes the activity; the
        // rest of the setup still runs meanwhile.
        if(sensorType == 0) {
        	showDialog(DLG_NO_SENSOR);
        }
        rl = (RelativeLayout)findViewById(R.id.mag_act_rl_main);
        mMagView = (MagDetectorView)findViewById(R.id.magView);
        mBtnMetalReset = (Button)findViewById(R.id.mag_act_btn_reset);
        mBtnMgFieldScale = (Button)findViewById(R.id.mag_act_btn_scale);
        
        // Button text scales with screen width: a 1080 px wide screen gives 64.8 px text.
        mBtnMetalReset.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW * 0.06f);
        mBtnMgFieldScale.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW * 0.06f);
        
        resetPreference();
        showButtonOnMode();
        initSoundVibe();
        
        // The threads are started once here and loop until mQuit; they only post messages, and the
        // handlers do the work on the main thread.
        mBIT.start();
        mIT.start();
        
        mBtnMetalReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the count back to 0 makes sensorAverage take a new baseline after the
				// next ten readings.
				mSensorValueInitIndex = 0;
			}
		});
        
        mBtnMgFieldScale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Advances the scale and redraws at once, instead of waiting for the next 20 ms
				// tick.
				mMgFieldScale = mgFieldScale(mMgFieldScale);
				updateDetectorView(mValue);
			}
		});
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the smoothed value is stored here; drawing happens in mInvalidateHandler.
		mValue = sensorAverage(event.values[0], event.values[1], event.values[2]);
	}

	@Override
	protected void onResume() {
		if(bac != null)
			bac.resumeAd();
		super.onResume();
		// Preferences are reread on every resume, so changes made in the setup screen take effect
		// here; this also resets the averaging window to zeros.
		resetPreference();
		resetBackColorState();
		initSoundVibe();
		mMagView.setTheme(mTheme);
		// The sensor only listens between onResume and onStop.
		sc.startSensor(sensorType, 1);
		Log.i(TAG, "onResume()");
	}
	
	@Override
	public void onPause() {
		if(bac != null)
			bac.pauseAd();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// stop() releases the player and vibrator, and initSoundVibe in onResume creates them
		// again. Mode and scale are saved so that resetPreference restores them.
		sc.stopSensor(sensorType);
		stop();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt("pref_mag_mode", mMode);
		editor.putInt("pref_mag_field_scale", mMgFieldScale);
		editor.commit();
		Log.i(TAG, "onStop()");
	}
	
	@Override
	protected void onDestroy() {
		if(bac != null)
			bac.destroyAd();
		super.onDestroy();
		// Setting this ends both thread loops once their current sleep finishes.
		mQuit = true;
		sc.stopSensor(sensorType);
		Log.i(TAG, "onDestroy()");
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
        menu.add(0, Constant.MENU_SETUP, 0, R.string.menu_setup).setIcon(R.drawable.setup_icon);
        menu.add(0, Constant.MENU_MODE, 0, R.string.menu_mode).setIcon(R.drawable.mag_mode);
        // The more-apps entry is left out when the version name contains "T".
        if(!Static.getVersionName(this).contains("T"))
        	menu.add(0, Constant.MENU_MORE_APPS, 0, R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);
        menu.add(0, Constant.MENU_HELP, 0, R.string.menu_help).setIcon(R.drawable.help_icon);
        return result;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case Constant.MENU_SETUP:
				startActivityForResult(new Intent(MagDetectorAct.this, MagDetectorSetupAct.class), INTENT_ID);
				break;
				
			case Constant.MENU_MODE:
				showDialog(MENU_LIST_DIALOG_MAGNET_MODE);
				break;
				
			case Constant.MENU_MORE_APPS:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
				break;
				
			case Constant.MENU_HELP:
		        startActivity(new Intent(this, MagDetectorHelpAct.class));
				break;
		}
        return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
    	AlertDialog dialog = null;
    	final String[] modeList = getResources().getStringArray(R.array.mag_mode_list);
    	switch(id){
    		case DLG_NO_SENSOR:
    			dialog = new AlertDialog.Builder(MagDetectorAct.this)
					.setTitle(R.string.mag_dlg_no_sensor_title)
    				.setMessage(R.string.mag_dlg_no_sensor_message)
    				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int whichButton){
    						MagDetectorAct.this.finish();
    					}
    				})
    				.create();
    			break;
            case MENU_LIST_DIALOG_MAGNET_MODE:
                dialog = new AlertDialog.Builder(this)
    			.setTitle(R.string.dlg_mode_list_title)
    			.setItems(modeList, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// Choosing the current mode again does nothing. A new mode restarts the
    					// baseline count, clears the view's stored list, redraws and swaps which
    					// button is visible.
    					if(mMode != which) {
    						mMode = which;
    						mSensorValueInitIndex = 0;
    						mMagView.setClearArrayList();
    						updateDetectorView(mValue);
    						showButtonOnMode();
    					}
    				}
    			})
    			.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener(){
    		    	public void onClick(DialogInterface dialog, int whichButton){}
    		    }).create();
                break;
    	}
        return dialog;
    }
	
	/**
	 * Each call shifts the window one slot left, dropping the oldest reading, stores x, y and z at
	 * the end and returns the mean per axis. With sensitivity 5 and an x window of [1,2,3,4,5], a
	 * new x of 6 gives [2,3,4,5,6] and a mean of 4. The window starts as zeros, so early means are
	 * pulled toward 0: a first x of 10 gives 2.
	 */
	public float[] sensorAverage(float x, float y, float z) {
		float[][] swap = new float[3][mSensorSensitivity];
		float[] sum = new float[3], average = new float[3];
		for(int i = 0; i < mSensorSensitivity; i++) {
			swap[0][i] = mAverage[0][i];
			swap[1][i] = mAverage[1][i];
			swap[2][i] = mAverage[2][i];
		}
		for(int i = 0; i < mSensorSensitivity - 1; i++) {
			mAverage[0][i] = swap[0][i + 1];
			mAverage[1][i] = swap[1][i + 1];
			mAverage[2][i] = swap[2][i + 1];
		}
		mAverage[0][mSensorSensitivity - 1] = x;
		mAverage[1][mSensorSensitivity - 1] = y;
		mAverage[2][mSensorSensitivity - 1] = z;
		for(int i = 0; i < mSensorSensitivity; i++) {
			sum[0] = sum[0] + mAverage[0][i];
			sum[1] = sum[1] + mAverage[1][i];
			sum[2] = sum[2] + mAverage[2][i];
		}
		average[0] = sum[0] / mSensorSensitivity;
		average[1] = sum[1] / mSensorSensitivity;
		average[2] = sum[2] / mSensorSensitivity;
		
		// The index counts from 0 to 10 over the first ten calls after a reset, so the baseline
		// reaches the view on the eleventh call. The index then stays at 11 until the reset button
		// or a mode change sets it back to 0.
		if(mSensorValueInitIndex == 10) {	//當輸入地磁平均次數足夠時，設定基準
			mSensorValueInitIndex = 11;
			mMagView.setScaleFactor(average);
		} else {
			if(mSensorValueInitIndex < 10)
				mSensorValueInitIndex++;
		}
		return average;
	}

	/**
	 * Any other mode value leaves both buttons as they are.
	 */
	public void showButtonOnMode(){
		switch(mMode){
			case MagDetectorView.MAGNET_MODE_MAGFIELD_TESTER :
				mBtnMgFieldScale.setVisibility(View.VISIBLE);
				mBtnMetalReset.setVisibility(View.GONE);
				break;
			case MagDetectorView.MAGNET_MODE_METAL_DETECTOR :
				mBtnMetalReset.setVisibility(View.VISIBLE);
				mBtnMgFieldScale.setVisibility(View.GONE);
				break;
		}
	}
	
	public void resetPreference(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		mMode = pref.getInt("pref_mag_mode", 0);
		mMgFieldScale = pref.getInt("pref_mag_field_scale", 1);
		// The sensitivity is stored as a string and parsed; it sets the window length, which
		// defaults to 5.
		mSensorSensitivity = Integer.parseInt(pref.getString("pref_mag_sensor_sensitivity", "5"));
		mOnSound = pref.getBoolean("pref_mag_make_sound", true);
		mOnVibrate = pref.getBoolean("pref_mag_make_vibrate", true);
		mKeepScreenOn = pref.getBoolean("pref_mag_keep_screen_on", false);
		mTheme = pref.getString("pref_mag_theme", "light");

		if(mKeepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else 
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
    	// The window is rebuilt here because its length depends on the sensitivity just read, so
    	// old readings are discarded.
    	mAverage = new float[3][mSensorSensitivity];
	}
	
	private void resetBackColorState() {
		if(mTheme.equals("dark"))
			rl.setBackgroundColor(getResources().getColor(R.color.grey_800));
		else
			rl.setBackgroundColor(getResources().getColor(R.color.grey_200));
	}
	
	public void initSoundVibe(){
		// A player made before (in onCreate, or before a pause that did not stop) is released
		// first.
		stop();
		mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        mMediaPlayer = MediaPlayer.create(this, R.raw.sound_beep);
	}
	
	/**
	 * Maps the detector percentage to a beep period: 100 or more gives 300 ms, 70 up to 100 gives
	 * 600 ms, 30 up to 70 gives 1000 ms, below 30 gives 1500 ms, and so does no reading yet (NaN).
	 */
	public long getThreadInterval(float percentage){
		long interval = 1500;
		if(percentage >= 100)
			interval = 300;
		if(percentage < 100 && percentage >= 70)
			interval = 600;
		if(percentage < 70 && percentage >= 30)
			interval = 1000;
		if(percentage < 30)
			interval = 1500;
		return interval;
	}
	
	/**
	 * Cycles 1 → 2 → 4 → 8 → 1; any value other than 1, 2 or 4, including 8, returns to 1.
	 */
	public int mgFieldScale(int currentScale){
		int scale = 1;
		switch(currentScale){
			case 1:
				scale = 2;
				break;
			case 2:
				scale = 4;
				break;
			case 4:
				scale = 8;
				break;
		}
		return scale;
	}

	private boolean mKeepScreenOn = false;
	/**
	 * Counts readings since the last reset, from 0 to 10; it is 11 once the baseline has been set.
	 */
	private int mSensorValueInitIndex = 0;
	/**
	 * Holds the beep period in ms that BeepIntervalThread reads; it is 2000 until the first
	 * invalidate tick replaces it through getThreadInterval.
	 */
	private long mThreadInterval = 2000;
	/**
	 * These threads are built with the activity but do nothing until onCreate starts them; the
	 * handler fields they post to are assigned during construction, before that start.
	 */
	private InvalidateThread mIT = new InvalidateThread();
	private BeepIntervalThread mBIT = new BeepIntervalThread();
	/**
	 * Holds the latest smoothed x, y and z; these are zeros until the first sensor event.
	 */
	private float mValue[] = new float[] {0.0f, 0.0f, 0.0f};
	
	/**
	 * Scale, value and mode are all set before invalidate, so the next draw uses all three.
	 */
	public void updateDetectorView(float[] value){
		mMagView.setMgFieldTesterScale(mMgFieldScale);
		mMagView.setSensorValue(value);
		mMagView.setMode(mMode);
		mMagView.invalidate();
	}
	
	/**
	 * Nulling the fields lets the beep handler's null checks skip sound and vibration until
	 * initSoundVibe runs again.
	 */
	public void stop(){
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if(mVibrator != null){
			mVibrator.cancel();
			mVibrator = null;
		}
	}
	
	class BeepIntervalThread extends Thread{
		public void run(){
			super.run();
			Message msg = new Message();
			while(!mQuit){
				try{
					// The interval is read again on each loop, so a new period takes effect after
					// the current sleep ends; an interrupt only cuts the sleep short.
					Thread.sleep(mThreadInterval);
				}catch(InterruptedException e){}
				mBeepIntervalHandler.sendMessage(mBeepIntervalHandler.obtainMessage());
			}
		}
	}
	
	class InvalidateThread extends Thread{
		public void run(){
			super.run();
			Message msg = new Message();
			while(!mQuit){
				try{
					Thread.sleep(20);
				}catch(InterruptedException e){}
				// This gives about 50 redraw requests per second.
				mInvalidateHandler.sendMessage(mInvalidateHandler.obtainMessage());
			}
		}
	}
	
	private Handler mInvalidateHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Redraws first, then reads the view's detector percentage and turns it into the next
			// beep period through getThreadInterval.
			updateDetectorView(mValue);
			mPossibility = mMagView.getPrecentOfMetalDetector();
			mThreadInterval = getThreadInterval(mPossibility);
		}
	};
	
	private Handler mBeepIntervalHandler = new Handler() {
		public void handleMessage(Message msg){
			// Beeps and vibrations happen only in metal detector mode and follow the sound and
			// vibrate preferences.
			if(mMode == MagDetectorView.MAGNET_MODE_METAL_DETECTOR){
				if(mOnSound && mMediaPlayer != null){
					
						mMediaPlayer.start();
				}
				if(mOnVibrate && mVibrator != null){
					mVibrator.vibrate(sVibratePattern, -1);
				}
			}
		}
	};
}
