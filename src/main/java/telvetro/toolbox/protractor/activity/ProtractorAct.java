/*
 * Drives a protractor screen that reads either the orientation sensor or the accelerometer,
 * smooths each reading over the last five samples, subtracts stored calibration offsets and passes
 * the result to ProtractorView, whose mode decides which sensor counts. The mode, theme,
 * keep-screen-on flag and offsets live in the default SharedPreferences; they are reread on every
 * resume and written back by the mode dialog and by calibration. In some modes a camera preview
 * can run behind the view, opened through CameraManager only when the user has asked for it,
 * camera permission is held and the preview surface exists. Freeze grabs a single preview frame
 * through a one-shot preview callback, rotates it and shows it in an image view by way of
 * mHandler. resetButtonState and resetFreezeButtonState recompute which buttons and zoom bars show
 * from the mode, camera, torch, zoom and pause state.
 */
package telvetro.toolbox.protractor.activity;

import abc.toolboxfree.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.cameraconfig.CameraManager;
import telvetro.helper.cameraconfig.CameraPreviewHandler;
import telvetro.helper.sensorcontroller.SensorController;
import telvetro.helper.view.SizeGetLinearLayout;
import telvetro.helper.view.setting.ViewSetting;
import telvetro.toolbox.protractor.views.ProtractorView;

/**
 * Implements SensorEventListener to receive readings and SurfaceHolder.Callback so that hasSurface
 * tracks whether the preview surface exists.
 */
@SuppressWarnings("deprecation")
public class ProtractorAct extends Activity implements SensorEventListener, SurfaceHolder.Callback{

	/**
	 * Shares the showDialog id space with Constant.MENU_MODE and Constant.MENU_CALIBRATE in
	 * onCreateDialog, so it must stay different from both.
	 */
	private final int DLG_NO_SENSOR = 100;
	/**
	 * Codes for mHandler: 0 is sent by startCamera once the camera is open, and 1 is sent by
	 * previewCallback once a frozen frame has been decoded.
	 */
	private final int MESSAGE_PREVIEW_CALLBACK = 1;
	private final int MESSAGE_START_CAMERA = 0;
	
	/**
	 * Every permission check reads only index 0, so this array is treated as holding the camera
	 * permission alone.
	 */
	private final String[] NEED_PERMISSIONS = { Manifest.permission.CAMERA };

	private final String TAG = this.getClass().getSimpleName();
	
	private ActionBar actionbar;
	
	private BannerAdController bac;

	private Bitmap captureImg;
	
	/**
	 * isCameraOn records what the user asked for, not whether a camera is open; the preview starts
	 * only when it, hasSurface and isGetCameraPermission are all true.
	 */
	private boolean isCameraOn;
	/**
	 * Current torch state, toggled through setFlashOnOff and reapplied when a camera is
	 * (re)started.
	 */
	private boolean isFlashOn;
	private boolean isFlashOK;
	/**
	 * True while a frozen frame is shown in ivCapture instead of the live preview.
	 */
	private boolean isPaused;
	private boolean isZoomOK;
	private boolean isGetCameraPermission;
	private boolean hasSurface;
	
	/**
	 * Accelerometer offsets loaded from preferences; each one is subtracted from the averaged
	 * reading before it reaches the view.
	 */
	private float mAccelCalX = 0f;
	private float mAccelCalY = 0f;
	private float mAccelCalZ = 0f;
	private float mAccelX = 0f;
	private float mAccelY = 0f;
	private float mAccelZ = 0f;
	/**
	 * Sliding window for sensorAverage: one row per axis, five samples per row, with index 0 the
	 * oldest and index 4 the newest; it starts as all zeros.
	 */
	private float [][] mAverage = new float [3][5];
	
	private int accSensorType;	
	/**
	 * Stays 0 when the theme does not resolve actionBarSize, in which case the upper layout gets
	 * no top padding.
	 */
	private int actionBarHeight;
	private int mMaxZoomLevel;
	private int mMode;
	private int oriSensorType;
	private int screenW;
	/**
	 * Changed only by the user dragging a zoom bar; it survives closing the camera and is
	 * reapplied each time the camera starts.
	 */
	private int mZoomLevel;
	
	private ImageView ivCapture;
	private ImageButton ibCamHori;
	private ImageButton ibCamVert;
	private ImageButton ibFlashHori;
	private ImageButton ibFlashVert;
	private ImageButton ibFocusHori;
	private ImageButton ibFocusVert;
	private ImageButton ibFreezeHori;
	private ImageButton ibFreezeVert;
	private ImageButton ibOriginHori;
	private ImageButton ibOriginVert;
	private LinearLayout llHori;
	private LinearLayout llVertUpper;
	private LinearLayout llVertLower;
	private LinearLayout llUpper;

	private Camera mCamera;
	private Camera.Parameters mParameters;
	private CameraPreviewHandler pvHandler;
	
	private String mTheme;
	
	private SensorController sc;
	
	private SeekBar sbVert;
	private SeekBar sbHori;
	private SizeGetLinearLayout sgllSeekbar;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	
	private SharedPreferences.Editor editor;
	private SharedPreferences pref;
	
	private ProtractorView protractorView;
	
	/**
	 * Created with the activity, so its messages run on the thread that owns it; previewCallback
	 * and startCamera post here so that views are updated from that thread.
	 */
	private Handler mHandler = new Handler(){
		@SuppressLint("WrongConstant")
		public void handleMessage(android.os.Message msg){
			switch(msg.what){
			// Reapplies the saved zoom and torch state to a freshly opened camera. setFlashOnOff
			// takes the current state and flips it, so passing !isFlashOn re-sets the same state:
			// with isFlashOn true it is called with false and turns the torch on. The zoom bars
			// are moved only after initControl has set their max, so setProgress is not clamped to
			// an old max.
			case MESSAGE_START_CAMERA:
				setZoomLevel(mZoomLevel);
				setFlashOnOff(!isFlashOn);
				sbVert.setProgress(mZoomLevel);
				sbHori.setProgress(mZoomLevel);
				break;
			case MESSAGE_PREVIEW_CALLBACK:
				// Clearing the callback right after the first frame arrives makes the freeze
				// capture exactly one frame.
				mCamera.setPreviewCallback(null);
				ivCapture.setImageBitmap(captureImg);
				ivCapture.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
    /**
     * Loaded by resetPreference, which sets or clears the window's keep-screen-on flag to match.
     */
    private boolean mKeepScreenOn = false;
	
	/**
	 * Accelerometer modes calibrate at once; every other mode asks for confirmation first through
	 * the calibration dialog.
	 */
	View.OnClickListener mOnCalClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(mMode == ProtractorView.MODE_PLUMB
					|| mMode == ProtractorView.MODE_FRAME){
				doCalibration();
			}else{
				showDialog(Constant.MENU_CALIBRATE);
			}
		}
	};
	
	/**
	 * Below Android M the permission is granted at install time. On newer versions a missing
	 * permission is requested with code 2, and onRequestPermissionsResult then toggles the camera
	 * itself once it is granted.
	 */
	View.OnClickListener mOnCamClickListener = new View.OnClickListener() {
		
		@SuppressLint("WrongConstant")
		public void onClick(View v) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
				Log.i(TAG, "Permission is granted");
				cameraOnOff();
			}else{
				if(checkSelfPermission(NEED_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED){  
					Log.i(TAG, "All permissions are granted");
					cameraOnOff();
				}else{
					Log.i(TAG, "Some permissions are revoked");  
					ActivityCompat.requestPermissions(ProtractorAct.this, NEED_PERMISSIONS, 2);  
				}
			}
		}
	};
	
	View.OnClickListener mOnFlashClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Stores the returned state, because setFlashOnOff returns the new torch state rather
			// than changing the field.
			isFlashOn = setFlashOnOff(isFlashOn);
		}
	};
	
	View.OnClickListener mOnFocusClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			doAutoFocus();
		}
	};
	
	/**
	 * Freezing only arms previewCallback; the live preview keeps running behind ivCapture.
	 * Unfreezing just clears the flag, and resetFreezeButtonState hides the captured image. The
	 * freeze path needs mCamera to be set, which happens in initControl.
	 */
	View.OnClickListener mOnFreezeClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(isPaused){
				isPaused = false;
			}else{
				mCamera.setPreviewCallback(previewCallback);
				isPaused = true;
			}
			resetFreezeButtonState();
		}
	};
	
	OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		// The fromUser guard keeps the handler's own setProgress calls from writing back to the
		// camera a second time.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(fromUser){
				mZoomLevel = progress;
				setZoomLevel(mZoomLevel);
			}
		}
	};
	
	/**
	 * Orientation offsets from preferences. mOrienX keeps the raw azimuth, while Y and Z hold
	 * averaged values.
	 */
	private float mOrienCalX = 0f;
	private float mOrienCalY = 0f;
	private float mOrienCalZ = 0f;
	private float mOrienX = 0f;
	private float mOrienY = 0f;
	private float mOrienZ = 0f;
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	private PreviewCallback previewCallback = new PreviewCallback() {
		
		// Runs once per freeze: converts the raw preview frame into a Bitmap, rotates it upright
		// for the current display and hands it to mHandler for display.
		public void onPreviewFrame(byte[] data, Camera camera) {
			Log.d(TAG, "onPreviewFrame()");
			int degrees = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Camera.Parameters parameters = camera.getParameters();
			int w = parameters.getPreviewSize().width;
			int h = parameters.getPreviewSize().height;
			int format = parameters.getPreviewFormat();
			Log.d(TAG, "width = "+w+"  height = " + h);
			// The frame is compressed to JPEG at quality 100 and decoded back, a round trip that
			// turns the preview-format bytes into a Bitmap using the preview's own width, height
			// and format.
			YuvImage yuv = new YuvImage(data, format, w, h, null);
			yuv.compressToJpeg(new Rect(0, 0, w, h), 100, baos);
			
			int rotation = getWindowManager().getDefaultDisplay()
					.getRotation();
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Camera id 0 matches the id that initCamera passes to openDriver, so the lens
			// orientation belongs to the camera in use.
			Camera.getCameraInfo(0, info);
			switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180: 
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}
			// Example: with a lens orientation of 90 and the display at ROTATION_270, result is
			// (90 - 270 + 360) % 360 = 180; at ROTATION_0 it is 90. Adding 360 keeps the value
			// non-negative before the modulo.
			Log.d(TAG, "degrees = "+ degrees);
			// Rotate the captured frame to match the camera lens and the screen rotation.
			int result = (info.orientation - degrees + 360) % 360;
			Log.d(TAG, "result = "+ result);
			
			// The bitmap is kept in a field because the handler shows it later, on its own thread.
			captureImg = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
			captureImg = Static.rotate(captureImg, result);
			Message msg = mHandler.obtainMessage();
			msg.what = MESSAGE_PREVIEW_CALLBACK;
			mHandler.sendMessage(msg);
		}
	};
	
    @SuppressLint("WrongConstant")
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // The action bar overlay feature has to be requested before setContentView, or the window
        // rejects it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.protractor_act);

		// Only when the app's version name contains "F" is a banner placed in bottom_layout;
		// otherwise bac stays null and every ad call is skipped.
		if(Static.getVersionName(this).contains("F")){
        	bac = new BannerAdController(this);
        	bac.bannerAdInLinearLayout(R.id.bottom_layout,AdSize.SMART_BANNER);
        }
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenW = metrics.widthPixels;
        
        // Loads the mode and offsets and creates the editor that the dialogs and calibration later
        // write through.
        resetPreference();
        // At startup a missing permission is requested with code 1, whose result only records the
        // answer and does not start the camera.
        checkPermissions();
		actionbar = getActionBar();
        
		// Finds the action bar height in pixels so that the upper layout can be padded below the
		// overlaid action bar.
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))  
		{  
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics()); 
		}
		
        //Initialize sensor
        sc = new SensorController(this, ((SensorManager)this.getSystemService(Context.SENSOR_SERVICE)));
        // A returned type of 0 is treated by onResume and by the mode dialog as meaning that
        // sensor is missing.
        oriSensorType = sc.checkSensorType(new int[]{ Sensor.TYPE_ORIENTATION });
        accSensorType = sc.checkSensorType(new int[]{ Sensor.TYPE_ACCELEROMETER });
        
        surfaceView = (SurfaceView) findViewById(R.id.protractor_act_preview_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        
        llUpper = (LinearLayout) findViewById(R.id.upper_layout);
        llUpper.setPadding(0, actionBarHeight, 0, 0);
        protractorView = (ProtractorView) findViewById(R.id.protractor_view);
        llVertUpper = (LinearLayout) findViewById(R.id.protractor_act_ll_vertical_btns_upper);
        llVertLower = (LinearLayout) findViewById(R.id.protractor_act_ll_vertical_btns_lower);
        llHori = (LinearLayout) findViewById(R.id.protractor_act_ll_horizontal_btns);
        sgllSeekbar = (SizeGetLinearLayout) findViewById(R.id.protractor_act_sgll_seekbar);
        ivCapture = (ImageView) findViewById(R.id.protractor_act_iv_capture);
        ibFreezeVert = (ImageButton) findViewById(R.id.protractor_act_ib_vertical_freeze);
        ibFlashVert = (ImageButton) findViewById(R.id.protractor_act_ib_vertical_flash);
        ibFocusVert = (ImageButton) findViewById(R.id.protractor_act_ib_vertical_focus);
        ibCamVert = (ImageButton) findViewById(R.id.protractor_act_ib_vertical_cam);
        ibOriginVert = (ImageButton) findViewById(R.id.protractor_act_ib_vertical_origin);
        ibFreezeHori = (ImageButton) findViewById(R.id.protractor_act_ib_horizontal_freeze);
        ibFlashHori = (ImageButton) findViewById(R.id.protractor_act_ib_horizontal_flash);
        ibFocusHori = (ImageButton) findViewById(R.id.protractor_act_ib_horizontal_focus);
        ibCamHori = (ImageButton) findViewById(R.id.protractor_act_ib_horizontal_cam);
        ibOriginHori = (ImageButton) findViewById(R.id.protractor_act_ib_horizontal_origin);
        sbVert = (SeekBar) findViewById(R.id.protractor_act_sb_vertical_zoom);
        sbHori = (SeekBar) findViewById(R.id.protractor_act_sb_horizontal_zoom);

        // The horizontal button bar is pushed down by 30% of the screen width; for example, a
        // width of 1080 px gives a top padding of 324 px.
        llHori.setPadding(0, (int)(screenW * 0.3f), 0, 0);
        
        ibCamVert.setOnClickListener(mOnCamClickListener);
        ibCamHori.setOnClickListener(mOnCamClickListener);
        ibOriginVert.setOnClickListener(mOnCalClickListener);
        ibOriginHori.setOnClickListener(mOnCalClickListener);
        ibFocusVert.setOnClickListener(mOnFocusClickListener);
        ibFocusHori.setOnClickListener(mOnFocusClickListener);
        ibFlashVert.setOnClickListener(mOnFlashClickListener);
        ibFlashHori.setOnClickListener(mOnFlashClickListener);
        ibFreezeHori.setOnClickListener(mOnFreezeClickListener);
        ibFreezeVert.setOnClickListener(mOnFreezeClickListener);
        sbVert.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        sbHori.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        
        // The preview handler is created lazily in initCamera, and hasSurface waits for
        // surfaceCreated.
        pvHandler = null;
        hasSurface = false;

        // Each time the seekbar container changes size, the horizontal zoom bar is resized to the
        // container's new height.
        sgllSeekbar.setOnSizeChangeListener(new SizeGetLinearLayout.OnSizeChangeListener() {
			
			public void onSizeChangeListener(int w, int h, int oldw, int oldh) {
				ViewSetting.setViewSizeInLinearLayout(sbHori, h, 0);
			}
		});
        Log.i(TAG, "onCreat()");
	}
    
    @SuppressLint("WrongConstant")
	protected void onResume() {          
    	if(bac!=null){
    		bac.resumeAd();
    	}
        super.onResume();
        sc.startSensor(oriSensorType, 1);
        sc.startSensor(accSensorType, 1);
        
        // Rereading preferences on every resume lets changes made in the setup activity take
        // effect on return, before the buttons and the view are rebuilt for the mode.
        resetPreference();
        resetButtonState();
        
        boolean isOnSensor = false;
        
        // Orientation modes need an orientation sensor and accelerometer modes need an
        // accelerometer; any other mode runs without a sensor. If the one required is missing, the
        // no-sensor dialog is shown, but the mode stays as it is.
        if(mMode == ProtractorView.MODE_INCLINATION
        		|| mMode == ProtractorView.MODE_PLANE_ANGLE_180
        		|| mMode == ProtractorView.MODE_PLANE_ANGLE_360){
        	if(oriSensorType != 0){
        		isOnSensor = true;
        	}
        }else if(mMode == ProtractorView.MODE_PLUMB
        		|| mMode == ProtractorView.MODE_FRAME){
        	if(accSensorType != 0){
        		isOnSensor = true;
        	}
        }else{
        	isOnSensor = true;
        }
        
        if(!isOnSensor)
        	showDialog(DLG_NO_SENSOR);
        
        protractorView.setTheme(mTheme);
        protractorView.setMode(mMode);
        protractorView.invalidate();
        // Either this method or surfaceCreated starts the camera, whichever one runs when both
        // isCameraOn and hasSurface hold. A frozen state is redrawn, but the captured image is not
        // captured again.
        if(isCameraOn && hasSurface){
        	startCamera();
        	if(isPaused)
        		resetFreezeButtonState();
        }
        Log.i(TAG, "onResume()");
    }
    
    /**
     * Only the camera is released here; readings keep arriving until onStop.
     */
    protected void onPause() {
    	if(bac!=null){
    		bac.pauseAd();
    	}
        super.onPause();
        closeCamera();
        Log.i(TAG, "onPause()");
    }
    
    protected void onStop() {
    	super.onStop();
        sc.stopSensor(oriSensorType);
        sc.stopSensor(accSensorType);
        Log.i(TAG, "onStop()");
    }
    
    /**
     * Stops the readings and closes the camera a second time; closeCamera catches the exception if
     * the driver is already closed.
     */
    protected void onDestroy() {
    	if(bac!=null){
    		bac.destroyAd();
    	}
        super.onDestroy();
        sc.stopSensor(oriSensorType);
        sc.stopSensor(accSensorType);
        closeCamera();
        Log.i(TAG, "onDestroy()");
    }
	
    @SuppressLint("WrongConstant")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	        switch (requestCode) {
	        case 1:
	        	if (checkSelfPermission(NEED_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED){  
	        		isGetCameraPermission = true;
	        	} else {
	        		isGetCameraPermission = false;
	        		Toast.makeText(this, R.string.protractor_act_toast_need_camera_permission, Toast.LENGTH_LONG).show();
	        	}
	        	break;
	        case 2:
	        	if (checkSelfPermission(NEED_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED){  
	        		isGetCameraPermission = true;
					cameraOnOff();
	        	} else {
	        		isGetCameraPermission = false;
	        		Toast.makeText(this, R.string.protractor_act_toast_need_camera_permission, Toast.LENGTH_LONG).show();
	        	}
	        	break;
	        }
        }
	}
    
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * Only events from the sensor that the current mode uses are applied; the touch modes ignore
	 * every reading, and events from the other sensor are dropped.
	 */
	public void onSensorChanged(SensorEvent event) {
		float[] value = new float[3];
		value[0] = 0f;
		value[1] = 0f;
		value[2] = 0f;
		if(mMode == ProtractorView.MODE_INCLINATION
        		|| mMode == ProtractorView.MODE_PLANE_ANGLE_180
        		|| mMode == ProtractorView.MODE_PLANE_ANGLE_360){
			if(event.sensor.getType() == Sensor.TYPE_ORIENTATION){
				float [] f = new float [3];
				f=sensorAverage(event.values[0],event.values[1],event.values[2]);
				// X is the raw azimuth, for the display and for calibration alike, and is not
				// averaged. Averaging across the 359/0 wrap would be misleading: samples 358, 359,
				// 0, 1 and 2 average to 144.
				mOrienX = event.values[0];
				mOrienY = f[1];
				mOrienZ = f[2];
				// The view receives the reading minus its offset; for example, if Y averages 3.0
				// at calibration and 10.0 later, the view is given 7.0. The mode is set again on
				// each event before the redraw.
				protractorView.setSensorValue(
						event.values[0]-mOrienCalX, 
						mOrienY-mOrienCalY, 
						mOrienZ-mOrienCalZ);
				protractorView.setMode(mMode);
				protractorView.invalidate();
			}
        }else if(mMode == ProtractorView.MODE_PLUMB
        		|| mMode == ProtractorView.MODE_FRAME){
        	// In accelerometer modes all three axes are averaged and offset, although calibration
        	// only ever updates the Y offset.
        	if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
        		float [] f = new float [3];
				f=sensorAverage(event.values[0],event.values[1],event.values[2]);
				mAccelX = f[0];
				mAccelY = f[1];
				mAccelZ = f[2];
        		
        		protractorView.setSensorValue(
        				mAccelX-mAccelCalX, 
        				mAccelY-mAccelCalY, 
        				mAccelZ-mAccelCalZ);
        		protractorView.setMode(mMode);
				protractorView.invalidate();
        	}
        }
	}
	
	/**
	 * The more-apps entry is left out when the version name contains "T". The method returns the
	 * superclass result rather than a fixed true.
	 */
	public boolean onCreateOptionsMenu(Menu menu){
		boolean result = false;
		result = super.onCreateOptionsMenu(menu);
		
		menu.add(0, Constant.MENU_SETUP, 0, R.string.menu_setup).setIcon(R.drawable.setup_icon);
		menu.add(0, Constant.MENU_MODE, 0, R.string.menu_mode).setIcon(R.drawable.protractor_mode);
		menu.add(0, Constant.MENU_CALIBRATE, 0, R.string.menu_calibrate).setIcon(R.drawable.level_calibrate);
		if(!Static.getVersionName(this).contains("T")){
			menu.add(0, Constant.MENU_MORE_APPS, 0, R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);
		}
		menu.add(0, Constant.MENU_HELP, 0, R.string.menu_help).setIcon(R.drawable.help_icon);
		
		return result;
	}
	
	/**
	 * The setup activity is started for a result, but onActivityResult does nothing with it;
	 * onResume's preference reload is what applies the changes.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		Intent i;
		switch(item.getItemId()){
		case Constant.MENU_SETUP:
			i = new Intent(this, ProtractorSetupAct.class);
			startActivityForResult(i, 0);
			break;
		case Constant.MENU_MODE:
			showDialog(Constant.MENU_MODE);
			break;
		case Constant.MENU_CALIBRATE:
			if(mMode == ProtractorView.MODE_PLUMB
					|| mMode == ProtractorView.MODE_FRAME){
				doCalibration();
			}else{
				showDialog(Constant.MENU_CALIBRATE);
			}
			break;
		case Constant.MENU_MORE_APPS:
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher"));
   			startActivity(i);
			break;
		case Constant.MENU_HELP:
			i = new Intent(this, ProtractorHelpAct.class);
			startActivity(i);
			break;
		default:
			break;
		}
		return false;
	}
	
	@SuppressLint("WrongConstant")
	protected Dialog onCreateDialog(int id){
		String [] modeList = getResources().getStringArray(R.array.protractor_mode_list);
		Dialog dlg = null;
		switch (id) {
		case Constant.MENU_MODE:
			dlg = new AlertDialog.Builder(this)
			.setTitle(R.string.dlg_mode_list_title)
			.setItems(modeList, new DialogInterface.OnClickListener() {
				
				@SuppressLint("WrongConstant")
				public void onClick(DialogInterface dialog, int which) {	
					boolean isOnSensor = false;
					// The tapped list position is compared against fixed numbers for the sensor
					// check and then stored as mMode, so the order of protractor_mode_list must
					// match ProtractorView's mode constants.
					if(which == 2
							|| which == 5
							|| which == 6){
			        	if(oriSensorType != 0){
			        		isOnSensor = true;
			        	}
			        }else if(which == 0
			        		|| which == 1){
			        	if(accSensorType != 0){
			        		isOnSensor = true;
			        	}
			        }else{
			        	isOnSensor = true;
			        }
					
					if(isOnSensor){
						// Set only after the sensor check passes; a rejected choice leaves the
						// previous mode and the camera untouched.
						mMode = which;
						// Changing mode always turns the camera off, whichever mode is chosen, and
						// drops a frozen frame.
						isCameraOn = false;
						isPaused = false;
						surfaceView.setVisibility(View.GONE);
						closeCamera();
						
						resetFreezeButtonState();
						resetButtonState();
					
						protractorView.setMode(mMode);
						protractorView.setCameraOn(isCameraOn);
						protractorView.setTheme(mTheme);
						protractorView.invalidate();
						
						// Saved at once, because resetPreference on the next resume would
						// otherwise restore the old mode.
						editor.putInt("pref_protractor_mode", which);
						editor.commit();
					}else{
						showDialog(DLG_NO_SENSOR);
					}
				}
			})
			.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		case Constant.MENU_CALIBRATE:
			dlg = new AlertDialog.Builder(this)
			.setTitle(R.string.dlg_calibration_title)
			.setMessage(R.string.dlg_calibration_message)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					doCalibration();
				}
			})
			.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		case DLG_NO_SENSOR:
			dlg = new AlertDialog.Builder(this)
			.setTitle(R.string.protractor_dlg_no_sensor_title)
			.setMessage(R.string.protractor_dlg_no_sensor_message)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		}
		
		return dlg;
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	
	/**
	 * Together with onResume, this starts the camera when the surface appears after the user has
	 * already switched the camera on.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated()");
        hasSurface = true;
    	if(isCameraOn){
        	startCamera();
        	if(isPaused)
        		resetFreezeButtonState();
        }
    }

    /**
     * 當surface的大小發生改變時會被呼叫
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	Log.i(TAG, "surfaceChanged");
    }

    /**
     * Only the flag is cleared here; the camera itself is released in onPause.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
    	hasSurface = false;
    	Log.d(TAG, "surfaceDestroyed()");
    }
    
    @SuppressLint("WrongConstant")
	private void checkPermissions(){
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			Log.i(TAG, "Permission is granted");
			isGetCameraPermission = true;
		}else{
			if(checkSelfPermission(NEED_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED){  
				Log.i(TAG, "All permissions are granted");
				isGetCameraPermission = true;
			}else{
				Log.i(TAG, "Some permissions are revoked");  
				ActivityCompat.requestPermissions(this, NEED_PERMISSIONS, 1);  
			}
		}
    }

	/**
	 * Each key falls back to a default: mode 0, the "light" theme, keep-screen-on off and all
	 * offsets 0. The editor is recreated on every call, and the screen-on flag is cleared as well
	 * as set, so turning the preference off takes effect.
	 */
	private void resetPreference(){
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        editor = pref.edit();
    	mMode = pref.getInt("pref_protractor_mode", 0);
    	mKeepScreenOn = pref.getBoolean("pref_protractor_keep_screen_on", false);
    	mOrienCalX = pref.getFloat("pref_protractor_cali_orien_x", 0f);
        mOrienCalY = pref.getFloat("pref_protractor_cali_orien_y", 0f);
        mOrienCalZ = pref.getFloat("pref_protractor_cali_orien_z", 0f);
        mAccelCalX = pref.getFloat("pref_protractor_cali_accel_x", 0f);
        mAccelCalY = pref.getFloat("pref_protractor_cali_accel_y", 0f);
        mAccelCalZ = pref.getFloat("pref_protractor_cali_accel_z", 0f);
        mTheme = pref.getString("pref_protractor_theme", "light");
        if(mKeepScreenOn)
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 
	}
	
	/**
	 * Uses the latest readings as the new zero, so right after calibrating the view shows close to
	 * zero on those axes.
	 */
	private void doCalibration(){
		// Orientation modes store the three orientation offsets. Accelerometer modes store only
		// accelerometer Y. Modes 3 and 4 store nothing, but commit still runs.
		if(mMode == ProtractorView.MODE_INCLINATION
        		|| mMode == ProtractorView.MODE_PLANE_ANGLE_180
        		|| mMode == ProtractorView.MODE_PLANE_ANGLE_360){
			// X comes from the raw azimuth kept by onSensorChanged, while Y and Z are the averaged
			// values.
			mOrienCalX = mOrienX;
			mOrienCalY = mOrienY;
			mOrienCalZ = mOrienZ;
			editor.putFloat("pref_protractor_cali_orien_x", mOrienCalX);
			editor.putFloat("pref_protractor_cali_orien_y", mOrienCalY);
			editor.putFloat("pref_protractor_cali_orien_z", mOrienCalZ);
		}else if(mMode == ProtractorView.MODE_PLUMB
        		|| mMode == ProtractorView.MODE_FRAME){
			mAccelCalY = mAccelY;
			editor.putFloat("pref_protractor_cali_accel_y", mAccelCalY);
		}
		// commit writes synchronously, so the offsets are stored before resetPreference can read
		// them back.
		editor.commit();
	}
	
	@SuppressLint("WrongConstant")
	private void cameraOnOff(){
		if(mMode == ProtractorView.MODE_TOUCH_180
				|| mMode == ProtractorView.MODE_TOUCH_360
				|| mMode == ProtractorView.MODE_PLUMB
				|| mMode == ProtractorView.MODE_FRAME){
			if(isCameraOn){
				// Turning the camera off also restores the action bar's solid background colour.
				actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange_500)));
				isCameraOn = false;
				surfaceView.setVisibility(View.GONE);
				ibCamVert.setImageResource(R.drawable.ib_icon_camera_on);
				ibCamHori.setImageResource(R.drawable.ib_icon_camera_on);
				closeCamera();
			}else{
				isCameraOn = true;
				if(isGetCameraPermission){
					surfaceView.setVisibility(View.VISIBLE);
					ibCamVert.setImageResource(R.drawable.ib_icon_camera_off);
					ibCamHori.setImageResource(R.drawable.ib_icon_camera_off);
					if(hasSurface)
						startCamera();
				}
			}
			protractorView.setCameraOn(isCameraOn);
			protractorView.invalidate();
		}
		resetButtonState();
	}
	
	@SuppressLint("WrongConstant")
	private void resetButtonState(){
		switch(mMode){
		case ProtractorView.MODE_PLUMB:
			llVertUpper.setVisibility(View.INVISIBLE);
			llVertLower.setVisibility(View.INVISIBLE);
			llHori.setVisibility(View.VISIBLE);
			// The plumb mode is the only mode that aligns the horizontal bar to the left.
			llHori.setGravity(Gravity.LEFT);
			if(isCameraOn){
				ibFreezeHori.setVisibility(View.VISIBLE);
				ibFocusHori.setVisibility(View.VISIBLE);
				if(isFlashOK)
					ibFlashHori.setVisibility(View.VISIBLE);
				else
					ibFlashHori.setVisibility(View.GONE);
				if(isZoomOK)
					sbHori.setVisibility(View.VISIBLE);
				else
					sbHori.setVisibility(View.GONE);
			}else{
				ibFreezeHori.setVisibility(View.INVISIBLE);
				ibFlashHori.setVisibility(View.INVISIBLE);
				ibFocusHori.setVisibility(View.INVISIBLE);
				sbHori.setVisibility(View.INVISIBLE);
			}
			ibCamHori.setVisibility(View.VISIBLE);
			ibOriginHori.setVisibility(View.VISIBLE);
			break;
		case ProtractorView.MODE_FRAME:
			llVertUpper.setVisibility(View.INVISIBLE);
			llVertLower.setVisibility(View.INVISIBLE);
			llHori.setVisibility(View.VISIBLE);
			llHori.setGravity(Gravity.RIGHT);
			if(isCameraOn){
				ibFreezeHori.setVisibility(View.VISIBLE);
				ibFocusHori.setVisibility(View.VISIBLE);
				if(isFlashOK)
					ibFlashHori.setVisibility(View.VISIBLE);
				else
					ibFlashHori.setVisibility(View.GONE);
				if(isZoomOK)
					sbHori.setVisibility(View.VISIBLE);
				else
					sbHori.setVisibility(View.GONE);
			}else{
				ibFreezeHori.setVisibility(View.INVISIBLE);
				ibFlashHori.setVisibility(View.INVISIBLE);
				ibFocusHori.setVisibility(View.INVISIBLE);
				sbHori.setVisibility(View.INVISIBLE);
			}
			ibCamHori.setVisibility(View.VISIBLE);
			ibOriginHori.setVisibility(View.VISIBLE);
			break;
		case ProtractorView.MODE_INCLINATION:
			llVertUpper.setVisibility(View.INVISIBLE);
			llVertLower.setVisibility(View.INVISIBLE);
			llHori.setVisibility(View.VISIBLE);
			llHori.setGravity(Gravity.RIGHT);
			ibFreezeHori.setVisibility(View.INVISIBLE);
			ibFlashHori.setVisibility(View.INVISIBLE);
			ibFocusHori.setVisibility(View.INVISIBLE);
			ibCamHori.setVisibility(View.INVISIBLE);
			ibOriginHori.setVisibility(View.VISIBLE);
			sbHori.setVisibility(View.INVISIBLE);
			break;
		case ProtractorView.MODE_TOUCH_180:
			llVertUpper.setVisibility(View.INVISIBLE);
			llVertLower.setVisibility(View.INVISIBLE);
			llHori.setVisibility(View.VISIBLE);
			llHori.setGravity(Gravity.RIGHT);
			if(isCameraOn){
				ibFreezeHori.setVisibility(View.VISIBLE);
				ibFocusHori.setVisibility(View.VISIBLE);
				if(isFlashOK)
					ibFlashHori.setVisibility(View.VISIBLE);
				else
					ibFlashHori.setVisibility(View.GONE);
				if(isZoomOK)
					sbHori.setVisibility(View.VISIBLE);
				else
					sbHori.setVisibility(View.GONE);
			}else{
				ibFreezeHori.setVisibility(View.INVISIBLE);
				ibFlashHori.setVisibility(View.INVISIBLE);
				ibFocusHori.setVisibility(View.INVISIBLE);
				sbHori.setVisibility(View.INVISIBLE);
			}
			ibCamHori.setVisibility(View.VISIBLE);
			// The touch modes hide the calibrate button, since calibration does nothing for them.
			ibOriginHori.setVisibility(View.GONE);
			break;
		case ProtractorView.MODE_TOUCH_360:
			// The 360° touch mode is the only camera mode that uses the vertical controls and
			// removes the horizontal bar.
			llVertUpper.setVisibility(View.VISIBLE);
			llVertLower.setVisibility(View.VISIBLE);
			llHori.setVisibility(View.GONE);
			if(isCameraOn){
				ibFreezeVert.setVisibility(View.VISIBLE);
				ibFocusVert.setVisibility(View.VISIBLE);
				if(isFlashOK)
					ibFlashVert.setVisibility(View.VISIBLE);
				else
					ibFlashVert.setVisibility(View.GONE);
				if(isZoomOK)
					sbVert.setVisibility(View.VISIBLE);
				else
					sbVert.setVisibility(View.GONE);
			}else{
				ibFreezeVert.setVisibility(View.INVISIBLE);
				ibFlashVert.setVisibility(View.INVISIBLE);
				ibFocusVert.setVisibility(View.INVISIBLE);
				sbVert.setVisibility(View.INVISIBLE);
			}
			ibCamVert.setVisibility(View.VISIBLE);
			ibOriginVert.setVisibility(View.GONE);
			break;
		case ProtractorView.MODE_PLANE_ANGLE_180:
			llVertUpper.setVisibility(View.INVISIBLE);
			llVertLower.setVisibility(View.INVISIBLE);
			llHori.setVisibility(View.VISIBLE);
			llHori.setGravity(Gravity.RIGHT);
			ibFreezeHori.setVisibility(View.INVISIBLE);
			ibFlashHori.setVisibility(View.INVISIBLE);
			ibFocusHori.setVisibility(View.INVISIBLE);
			ibCamHori.setVisibility(View.INVISIBLE);
			ibOriginHori.setVisibility(View.VISIBLE);
			sbHori.setVisibility(View.INVISIBLE);
			break;
		case ProtractorView.MODE_PLANE_ANGLE_360:
			// This case sets only four views and leaves every other control as an earlier call
			// left it.
			llVertUpper.setVisibility(View.VISIBLE);
			llVertLower.setVisibility(View.INVISIBLE);
			llHori.setVisibility(View.INVISIBLE);
			ibCamVert.setVisibility(View.INVISIBLE);
			ibOriginVert.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@SuppressLint("WrongConstant")
	private void resetFreezeButtonState(){
		// While paused, every camera control except freeze is hidden in both layouts. Unpausing
		// shows the controls that resetButtonState shows for the mode.
		if(isPaused){
			ibFreezeHori.setImageResource(R.drawable.ib_icon_start);
			ibFreezeVert.setImageResource(R.drawable.ib_icon_start);
			ibFocusHori.setVisibility(View.INVISIBLE);
			ibFocusVert.setVisibility(View.INVISIBLE);
			ibFlashHori.setVisibility(View.INVISIBLE);
			ibFlashVert.setVisibility(View.INVISIBLE);
			ibCamHori.setVisibility(View.INVISIBLE);
			ibCamVert.setVisibility(View.INVISIBLE);
			sbVert.setVisibility(View.INVISIBLE);
			sbHori.setVisibility(View.INVISIBLE);
		}else{
			ibFreezeHori.setImageResource(R.drawable.ib_icon_freeze);
			ibFreezeVert.setImageResource(R.drawable.ib_icon_freeze);
			ivCapture.setVisibility(View.GONE);
			ibFocusHori.setVisibility(View.VISIBLE);
			ibFocusVert.setVisibility(View.VISIBLE);
			ibFlashHori.setVisibility(View.VISIBLE);
			ibFlashVert.setVisibility(View.VISIBLE);
			ibCamHori.setVisibility(View.VISIBLE);
			ibCamVert.setVisibility(View.VISIBLE);
			sbVert.setVisibility(View.VISIBLE);
			sbHori.setVisibility(View.VISIBLE);
			// Hides again what this mode, or a camera without torch or zoom, leaves out.
			resetButtonState();
		}
	}
	
	/**
	 * Order matters: the camera is opened first, then initControl reads its parameters, and only
	 * then is MESSAGE_START_CAMERA posted to restore the zoom and torch.
	 */
	private void startCamera(){
		if(isGetCameraPermission){
			CameraManager.init(this);
			initCamera(surfaceHolder);
			// A camera that can't be opened (initCamera has said so) turns the camera view off.
			if (CameraManager.get().camera == null) {
				cameraOnOff();
				return;
			}
			initControl();
			Message msg = mHandler.obtainMessage();
			msg.what = MESSAGE_START_CAMERA;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * On an IOException a toast is shown and no camera is set, which startCamera then detects.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if(isGetCameraPermission){
			try {
				CameraManager.get().openDriver(surfaceHolder, 0);
				// The preview handler is reused across reopenings until closeCamera sets it back
				// to null.
				if (pvHandler == null) {
					pvHandler = new CameraPreviewHandler();
				}
			} catch (IOException ioe) {
				Log.w(TAG, ioe);
				Toast.makeText(this, R.string.toast_camera_fail, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@SuppressLint("WrongConstant")
	private void initControl(){	
		if(isGetCameraPermission){
			// Reads the camera that openDriver set on CameraManager; startCamera calls this only
			// when it is open.
			mCamera = CameraManager.get().camera;
			mParameters = mCamera.getParameters();
			
			mMaxZoomLevel = mParameters.getMaxZoom();
			isZoomOK = mParameters.isZoomSupported();
			
			//設定最大Level
			isFlashOK = false;
			// Without zoom support both zoom bars are removed from the layout, and their max is
			// left unchanged.
			if(isZoomOK){
				sbVert.setMax(mMaxZoomLevel);
				sbHori.setMax(mMaxZoomLevel);
			}else{
				sbVert.setVisibility(View.GONE);
				sbHori.setVisibility(View.GONE);
			}
			
			//設定Flash Mode
			List<String> flashModes = mParameters.getSupportedFlashModes();
			// A null list of flash modes leaves isFlashOK false; torch is the only mode that
			// counts, because setFlashOnOff switches between torch and off.
			if (flashModes != null) {
				for(int i=0;i<flashModes.size();i++){
					Log.i(TAG, "flashMode["+i+"] = " + flashModes.get(i));
					if(flashModes.get(i).equals(Parameters.FLASH_MODE_TORCH)){
						isFlashOK = true;
						Log.i(TAG, "There is Parameters.FLASH_MODE_TORCH!!!");
					}
				}
			}
		}
	}
	
	/**
	 * Stops the preview handler before releasing the camera and clears it, so the next initCamera
	 * builds a new one. The unconditional close that follows runs even when no handler existed,
	 * with any exception only printed.
	 */
	private void closeCamera() {
    	if (pvHandler != null) {
    		pvHandler.quitSynchronously();
    		CameraManager.get().closeDriver();
    		pvHandler = null;
    	}
    	try{
    		CameraManager.get().closeDriver();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	
	// Moving average over the last five sensor samples.
	private float[] sensorAverage(float x,float y,float z){
		float [][] swap=new float[3][5];
		float [] add=new float[3];
		float [] aver=new float[3];

		for(int i=0;i<5;i++){
			swap[0][i]=mAverage[0][i];
			swap[1][i]=mAverage[1][i];
			swap[2][i]=mAverage[2][i];
		}
		for(int i=0;i<4;i++){
			mAverage[0][i]=swap[0][i+1];
			mAverage[1][i]=swap[1][i+1];
			mAverage[2][i]=swap[2][i+1];
		}
		mAverage[0][4]=x;
		mAverage[1][4]=y;
		mAverage[2][4]=z;
		for(int i=0;i<5;i++){
			add[0]+=mAverage[0][i];
			add[1]+=mAverage[1][i];
			add[2]+=mAverage[2][i];
		}
		aver[0]=add[0]/5;
		aver[1]=add[1]/5;
		aver[2]=add[2]/5;
		return aver;
	}
	
	/**
	 * mParameters must already have been set by initControl. The updated camera is handed back to
	 * CameraManager after the parameters are applied.
	 */
	private void setZoomLevel(int level){
		mParameters.setZoom(level);
		if(mCamera != null){
			try{		        		
				mCamera.setParameters(mParameters);
			}catch(Exception e){
				e.printStackTrace();
			}
			CameraManager.get().setCamera(mCamera);
		}
	}
	
	/**
	 * The argument is the current state and the return value is the new state: true turns the
	 * torch off and returns false, and false turns it on and returns true. With no parameters yet,
	 * the input is returned unchanged and the icons are left alone.
	 */
	private boolean setFlashOnOff(boolean isFlashOn){
		if(isFlashOn){
			if(mParameters!=null){
				mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);//修改設定參數
				ibFlashVert.setImageResource(R.drawable.ib_icon_flash);
				ibFlashHori.setImageResource(R.drawable.ib_icon_flash);
				isFlashOn=false;
			}
		}else{
			if(mParameters!=null){
				mParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);//修改設定參數
				ibFlashVert.setImageResource(R.drawable.ib_icon_flash_off);
				ibFlashHori.setImageResource(R.drawable.ib_icon_flash_off);
				isFlashOn=true;
			}
		}
		if(mCamera!=null){
			try{
				mCamera.setParameters(mParameters);
			}catch(Exception e){
				e.printStackTrace();
			}
			CameraManager.get().setCamera(mCamera);
		}
    	return isFlashOn;
	}
	
	/**
	 * Hands message code 10 to the preview handler, so it needs pvHandler to exist, which is only
	 * the case while a camera opened by initCamera is running.
	 */
	private void doAutoFocus(){
		Message msg = new Message();
		msg.what = 10;
		pvHandler.sendMessage(msg);
		Log.i(TAG, "AutoFocusing");
	}
}
