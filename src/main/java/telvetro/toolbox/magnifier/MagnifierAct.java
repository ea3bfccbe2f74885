/*
 * Runs a camera magnifier: a live preview on a SurfaceView that can be zoomed with a seek bar or a
 * two-finger pinch, lit with the torch, frozen into a still frame, and saved as a JPEG. Control
 * runs from surfaceCreated or onResume into startCamera, then initCamera, which opens the driver
 * through CameraManager, then initControl, which reads the camera's parameters. A
 * MESSAGE_START_CAMERA message then makes the UI-thread handler reapply the saved zoom and flash.
 * Freezing installs previewCallback for one frame; the frame lands in captureImg and a
 * MESSAGE_PREVIEW_CALLBACK message shows it. mCamera, mParameters, mZoomLevel and captureImg are
 * shared by all these paths.
 */
package telvetro.toolbox.magnifier;

import abc.toolboxfree.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.cameraconfig.CameraManager;
import telvetro.helper.cameraconfig.CameraPreviewHandler;
import telvetro.helper.toast.ToastManager;

public class MagnifierAct extends Activity implements SurfaceHolder.Callback {

    /**
     * Set only by checkPermissions or onRequestPermissionsResult; startCamera, initCamera and
     * initControl do nothing while it is false.
     */
    private boolean isGetCameraPermission;
    /**
     * Tracks whether the preview surface exists, so onResume and the permission result start the
     * camera only when there is a surface to draw on.
     */
    private boolean hasSurface;

    /**
     * The order matters: index 0 (camera) and index 1 (storage) are read by position throughout
     * the class.
     */
    private final String[] NEED_PERMISSIONS = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private ImageButton ibCapture, ibAutoFocus, ibFlashOnOff, ibPause;
    private ImageView ivCapture;
    private BannerAdController bac;
    private Bitmap captureImg;

    private SeekBar sbZoomControl;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera mCamera;
    private Camera.Parameters mParameters;
    private CameraPreviewHandler pvHandler;
    private MediaPlayer mTakePicSoundPlayer;
    private Handler mHandler;

    /**
     * isPaused means the view is frozen on a captured frame, not that the activity is paused.
     */
    private boolean mScreenOn, isPaused, mMultiTouchZoom, mTouchAutoFocus;
    /**
     * isFlashOn holds the torch state the user chose; setFlashOnOff takes the current state and
     * returns the new one.
     */
    private boolean mUseExFlash, isFlashOn, isOnShutterSound;
    /**
     * mUnitPixel is the finger-distance change, in pixels, that counts as one zoom step in a
     * pinch.
     */
    private int mScreenHeight, mZoomLevel, mMaxZoomLevel, mUnitPixel;
    /**
     * Baseline finger distance for the current pinch; 0 means no baseline yet.
     */
    private int mDistance;

    /**
     * The two what codes handled by mHandler; pvHandler gets its own code in doAutoFocus.
     */
    private final int MESSAGE_PREVIEW_CALLBACK = 1;
    private final int MESSAGE_START_CAMERA = 0;

    private final String TAG = getClass().getSimpleName();

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so both messages are handled where views and the camera may be touched.
     */
    public MagnifierAct() {
        super();

        /**
         * 在此处可以对拍摄到的图片进行操作
         */
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case MESSAGE_START_CAMERA:
                        // Applies the saved zoom once the camera is open. setFlashOnOff toggles
                        // its argument, so passing !isFlashOn restores the stored state: with
                        // isFlashOn true it receives false and turns the torch on. The returned
                        // value is dropped, so the field stays unchanged.
                        setZoomLevel(mZoomLevel);
                        setFlashOnOff(!isFlashOn);
                        sbZoomControl.setProgress(mZoomLevel);
                        break;

                    case MESSAGE_PREVIEW_CALLBACK:
                        // Removing the callback limits the freeze to one frame; without it every
                        // later preview frame would overwrite captureImg.
                        mCamera.setPreviewCallback(null);

                        ivCapture.setImageBitmap(captureImg);
                        ivCapture.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreat()");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.magnifier_act);

        // The ad banner is added only when the version name contains F.
        if (Static.getVersionName(this).contains("F") ) {
            bac = new BannerAdController(this);
            bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
        }
        // On API 23 and up this may only start a request, whose answer arrives later in
        // onRequestPermissionsResult.
        checkPermissions();

        // Screen height is kept for initControl, which scales the pinch step to it.
        mScreenHeight = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        surfaceView = (SurfaceView) findViewById(R.id.magnifier_act_preview_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        ivCapture = (ImageView) findViewById(R.id.magnifier_act_iv_capture);
        ibAutoFocus = (ImageButton) findViewById(R.id.magnifier_act_btn_auto_focus);
        ibFlashOnOff = (ImageButton) findViewById(R.id.magnifier_act_btn_flash);
        ibPause = (ImageButton) findViewById(R.id.magnifier_act_btn_pause);
        ibCapture = (ImageButton) findViewById(R.id.magnifier_act_btn_capture);

        sbZoomControl = (SeekBar) findViewById(R.id.magnifier_act_sb_zoom_control);

        // The save button appears only while frozen; resetFreezeButtonState toggles it.
        ibCapture.setVisibility(View.GONE);

        // pvHandler is created lazily in initCamera and cleared in closeCamera; hasSurface waits
        // for surfaceCreated.
        pvHandler = null;
        hasSurface = false;

        sbZoomControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count; setProgress calls from the pinch code and from the start
                // message would otherwise apply the zoom a second time.
                if (fromUser) {
                    mZoomLevel = progress;
                    setZoomLevel(mZoomLevel);
                }
            }
        });

        ibAutoFocus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doAutoFocus();
            }
        });

        ibFlashOnOff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores the new state returned by setFlashOnOff.
                isFlashOn = setFlashOnOff(isFlashOn);
            }
        });

        ibPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unfreezing needs no camera call, because the callback was already removed after
                // the single captured frame.
                if (isPaused) {
                    isPaused = false;
                } else {
                    mCamera.setPreviewCallback(previewCallback);
                    isPaused = true;
                }
                resetFreezeButtonState();
            }
        });

        ibCapture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Below API 23 the storage permission counts as granted at install. Otherwise a
                // missing grant starts a request with code 2, and the save is retried in
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT < 23) {
                    Log.i(TAG, "Permission is granted");
                    saveCapturedImage(captureImg);
                } else {
                    // 判断申请的权限是否允许
                    if (checkSelfPermission(NEED_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
                        // 拍照后储存图片至sd卡
                        saveCapturedImage(captureImg);
                    } else {
                        Log.i(TAG, "Some permissions are revoked");
                        // 权限请求
                        ActivityCompat.requestPermissions(MagnifierAct.this, NEED_PERMISSIONS,2);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The ad resumes before the lifecycle call, and onPause and onDestroy stop it before
        // theirs.
        if (bac != null)
            bac.resumeAd();
        super.onResume();

        // Reloaded on every resume so settings changed in MagnifierSetupAct take effect on return.
        resetPreference();
        initSound();

        // When the surface survived the pause, the camera is reopened here. Otherwise
        // surfaceCreated does it. A frozen state is redrawn so the frozen controls stay hidden.
        if (hasSurface) {
            startCamera();
            if (isPaused) {
                resetFreezeButtonState();
            }
        }

        Log.i(TAG, "onResume()");
    }

    @Override
    protected void onPause() {
        if (bac != null)
            bac.pauseAd();
        super.onPause();

        // The camera is released on every pause so other apps can open it.
        closeCamera();

        Log.i(TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only the zoom level is written back; the other settings belong to the setup screen.
        savePreference();
        releaseSound();

        Log.i(TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        if (bac != null)
            bac.destroyAd();
        super.onDestroy();

        closeCamera();

        Log.i(TAG, "onDestroy()");
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera grant is checked whatever the request code, so a refusal from either request
        // closes the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 若无相机权限，则退出
            if (checkSelfPermission(NEED_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
                // The surface may already exist, having been created while the dialog was up, so
                // the camera starts here; otherwise surfaceCreated starts it.
                isGetCameraPermission = true;
                if (hasSurface) {
                    startCamera();
                }
            } else {
                Toast.makeText(this, R.string.magnifier_act_toast_need_camera_permission, Toast.LENGTH_LONG).show();
                finish();
            }

            // Code 2 comes from the save button; code 1 from checkPermissions needs nothing beyond
            // the camera check above.
            switch (requestCode) {
                case 2:
                    if (checkSelfPermission(NEED_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED)
                        saveCapturedImage(captureImg);
                    else
                        Toast.makeText(this, R.string.magnifier_act_toast_need_write_permission, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult()");
    }

    @Override
    public void onConfigurationChanged(Configuration config) {   // 畫面水平旋轉时触发
        super.onConfigurationChanged(config);
    }

    /**
     * Logs every pointer, then handles pinch zoom on moves and tap focus on release; all events
     * are consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        Log.d(TAG, "count point = "+ pointerCount);
        float[] multiTouchX = new float[pointerCount];
        float[] multiTouchY = new float[pointerCount];

        for (int i = 0; i < multiTouchX.length; i++) {
            multiTouchX[i] = event.getX(i);
            multiTouchY[i] = event.getY(i);
            Log.d(TAG, "point ["+ i +"] : x = " + multiTouchX[i] + "    y = " + multiTouchY[i]);
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
                // Pinch zoom needs the setting on and a camera that reports zoom support; exactly
                // two pointers are required.
                if (mMultiTouchZoom && mParameters.isZoomSupported()) {
                    if (pointerCount == 2) {
                        int currentZoomLevel = mParameters.getZoom();
                        // Euclidean distance between the two fingers, truncated to whole pixels.
                        int tmpDistance = (int)Math.sqrt(Math.pow(multiTouchX[0] - multiTouchX[1], 2) + Math.pow(multiTouchY[0] - multiTouchY[1], 2));

                        // The first move of a pinch only sets the baseline, so its gap is 0.
                        if (mDistance == 0) {
                            mDistance = tmpDistance;
                        }

                        int gap = tmpDistance - mDistance;
                        Log.d(TAG, "gap = " + gap);

                        if (Math.abs(gap) > mUnitPixel) {
                            // Integer division truncates toward zero. Example: unit 76, baseline
                            // 300, distance now 460 gives a gap of 160, a shift of +2, so zoom 5
                            // becomes 7; a gap of -160 gives -2.
                            int zoomShift = gap / mUnitPixel;
                            int newZoomLevel = currentZoomLevel + zoomShift;

                            Log.d(TAG, "zoomShift = " + zoomShift);

                            // A level outside 0..mMaxZoomLevel is ignored and the baseline is
                            // kept, so further spreading keeps asking for the same out-of-range
                            // level.
                            if (newZoomLevel <= mMaxZoomLevel && newZoomLevel >= 0) {
                                sbZoomControl.setProgress(newZoomLevel);
                                mZoomLevel = newZoomLevel;
                                setZoomLevel(newZoomLevel);
                                // Moving the baseline makes the next step count from here rather
                                // than from where the pinch began.
                                mDistance = tmpDistance;
                            }
                        }
                        Log.d(TAG, "distance = " + tmpDistance);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mTouchAutoFocus) {
                    doAutoFocus();
                }
                // Clearing the baseline lets the next pinch start fresh.
                mDistance = 0;
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, Constant.MENU_SETUP, Menu.NONE, R.string.menu_setup).setIcon(R.drawable.setup_icon);
        // The more-apps item is left out when the version name contains T.
        if (!Static.getVersionName(this).contains("T"))
            menu.add(Menu.NONE, Constant.MENU_MORE_APPS, Menu.NONE, R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);
        menu.add(Menu.NONE, Constant.MENU_HELP, Menu.NONE, R.string.menu_help).setIcon(R.drawable.help_icon);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case Constant.MENU_SETUP:
                // The request codes are not checked in onActivityResult; the settings take effect
                // because onResume reloads the preferences.
                startActivityForResult(new Intent(this,MagnifierSetupAct.class), Menu.FIRST + 0);
                break;

            case Constant.MENU_MORE_APPS:
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")), Menu.FIRST + 4);
                break;

            case Constant.MENU_HELP:
                startActivityForResult(new Intent(this,MagnifierHelpAct.class), Menu.FIRST + 5);
                break;

            default:
                break;
        }

        // Returns false for every item, including those it handled.
        return false;
    }

    private void checkPermissions() {
        // Below API 23 permissions are granted at install. Otherwise both must be granted for the
        // flag to be set at once; a single missing grant asks for both with request code 1.
        if (Build.VERSION.SDK_INT < 23) {
            Log.i(TAG, "Permission is granted");
            isGetCameraPermission = true;
        } else {
            // 判断申请的权限是否允许
            if (checkSelfPermission(NEED_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(NEED_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "All permissions are granted");
                isGetCameraPermission = true;
            } else {
                Log.i(TAG, "Some permissions are revoked");
                // 权限请求
                ActivityCompat.requestPermissions(MagnifierAct.this, NEED_PERMISSIONS,1);
            }
        }
    }

    private void resetPreference() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // The boolean settings default to true and the zoom to 0 when they have never been saved.
        mScreenOn = pref.getBoolean(MagnifierSetupAct.PREF_MAGNIFIER_KEEP_SCREEN_ON, true);
        mMultiTouchZoom = pref.getBoolean(MagnifierSetupAct.PREF_MAGNIFIER_MULTI_TOUCH_ZOOM, true);
        mTouchAutoFocus = pref.getBoolean(MagnifierSetupAct.PREF_MAGNIFIER_TOUCH_AUTO_FOCUS, true);
        mUseExFlash = pref.getBoolean(MagnifierSetupAct.PREF_MAGNIFIER_USE_EXFLASH, true);
        mZoomLevel = pref.getInt(MagnifierSetupAct.PREF_MAGNIFIER_LAST_ZOOM_LEVEL, 0);
        isOnShutterSound = pref.getBoolean(MagnifierSetupAct.PREF_MAGNIFIER_SHUTTER_SOUND, true);

        Log.d(TAG, "resetPreference() mZoomLevel = " + mZoomLevel);
        // This overrides the keep-screen-on flag set in onCreate, so the setting wins.
        if (mScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void savePreference() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        editor.putInt(MagnifierSetupAct.PREF_MAGNIFIER_LAST_ZOOM_LEVEL, mZoomLevel);
        // commit writes synchronously, so the value is on disk before onStop returns.
        editor.commit();

        Log.d(TAG, "savePreference() mZoomLevel = " + mZoomLevel);
    }

    /**
     * Opens the camera, reads its limits, and queues MESSAGE_START_CAMERA so the saved zoom and
     * flash are applied after initialization.
     */
    private void startCamera() {
        // 若无相机权限，则无法初始化相机
        if (isGetCameraPermission) {
            // CameraManager.init runs before CameraManager.get() is used in initCamera.
            CameraManager.init(this);
            initCamera(surfaceHolder);
            // Without a camera the magnifier can't work: initCamera has said so, and it closes.
            if (CameraManager.get().camera == null) {
                finish();
                return;
            }
            initControl();
            // Send a message
            mHandler.obtainMessage(MESSAGE_START_CAMERA).sendToTarget();
        }
    }

    private void closeCamera() {
        if (pvHandler != null) {
            // The preview handler is stopped before the driver is closed, so no queued work
            // reaches a released camera.
            pvHandler.quitSynchronously();
            pvHandler = null;
        }

        // The driver is closed only once a camera has been obtained through initControl.
        if (mCamera != null) {
            CameraManager.get().closeDriver();
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (isGetCameraPermission) {
            try {
                // An IOException leaves the camera unopened; the toast is the only report, and
                // startCamera then checks for a null camera.
                CameraManager.get().openDriver(surfaceHolder, 0);

                // Reused when it already exists; closeCamera sets it to null, so each reopen gets
                // a new one.
                if (pvHandler == null) {
                    pvHandler = new CameraPreviewHandler();
                }
            } catch (IOException ioe) {
                Log.w(TAG, ioe);
                ToastManager.makeToast(this, R.string.toast_camera_fail, Toast.LENGTH_LONG);
            }
        }
    }

    private void initControl() {
        if (isGetCameraPermission) {
            mCamera = CameraManager.get().camera;
            mParameters = mCamera.getParameters();
            mMaxZoomLevel = mParameters.getMaxZoom();
            // Float math, then truncation. Example: height 1920 and max zoom 30 give 2304 / 30 =
            // 76.8, so 76 px per step. A max of 0 makes the quotient infinite, and the cast gives
            // Integer.MAX_VALUE.
            mUnitPixel = (int)(1.2F * mScreenHeight / mMaxZoomLevel);

            boolean flashOK = false;
            List<String> flashModes = mParameters.getSupportedFlashModes();
            // A null list means the camera reports no flash modes, so the torch stays unavailable.
            if (flashModes != null) {
                for (int i = 0; i < flashModes.size(); i++) {
                    Log.i(TAG, "flashMode[" + i + "] = " + flashModes.get(i));
                    if (flashModes.get(i).equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        flashOK = true;
                        Log.i(TAG, "There is Parameters.FLASH_MODE_TORCH!!!");
                    }
                }
            }

            // The seek bar's range is 0..max zoom, the same range the pinch code accepts.
            if (mParameters.isZoomSupported())
                sbZoomControl.setMax(mMaxZoomLevel);
            else
                sbZoomControl.setVisibility(View.GONE);

            // The flash button shows only with torch support, the setting on and the view not
            // frozen.
            if (flashOK && mUseExFlash) {
                if (isPaused)
                    ibFlashOnOff.setVisibility(View.GONE);
                else
                    ibFlashOnOff.setVisibility(View.VISIBLE);
            } else {
                ibFlashOnOff.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns one raw preview frame into an upright Bitmap in captureImg, then hands display to the
     * UI thread.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Log.d(TAG, "onPreviewFrame()");
            // The size and format are read from the camera at capture time, so the buffer is
            // decoded with the geometry it was produced with.
            Camera.Parameters parameters = camera.getParameters();
            int width = parameters.getPreviewSize().width;
            int height = parameters.getPreviewSize().height;
            int format = parameters.getPreviewFormat();

            Log.d(TAG, "width = " + width + "  height = " + height);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A null strides argument lets YuvImage compute the default row strides for the
            // format.
            YuvImage img = new YuvImage(data, format, width, height, null);
            // Quality 100 on the full-frame rectangle, so nothing is cropped.
            img.compressToJpeg(new Rect(0, 0, width, height), 100, out);

            Camera.CameraInfo info =
                    new Camera.CameraInfo();
            // The orientation of camera 0, the same camera id passed to openDriver.
            Camera.getCameraInfo(0, info);
            int degrees = 0;

            switch (getWindowManager().getDefaultDisplay().getRotation()){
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
            Log.d(TAG, "degrees = " + degrees);
            // Adding 360 keeps the value non-negative before the modulo. Example: sensor 90 with
            // display rotation 0 gives 90; with rotation 270 it gives (90 - 270 + 360) % 360 =
            // 180.
            int result = ( info.orientation - degrees + 360 ) % 360 ;

            Log.d(TAG, "result = " + result);

            // JPEG round-trip: the compressed bytes are decoded back into a Bitmap.
            captureImg = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());

            // Rotated by the computed angle before display or saving.
            captureImg = Static.rotate(captureImg, result);
            // Views must be updated on the main thread, so display is posted to mHandler rather
            // than done here.
            Message msg = mHandler.obtainMessage();
            msg.what = MESSAGE_PREVIEW_CALLBACK ;
            mHandler.sendMessage(msg);
        }
    };

    private void initSound() {
        // A pause that did not stop left the last player; it is released first.
        releaseSound();
        mTakePicSoundPlayer = MediaPlayer.create(this, R.raw.sound_camera_shutter);
        mTakePicSoundPlayer.setVolume(1, 1);
    }

    /**
     * Safe to call twice: the field is nulled, so a second call does nothing.
     */
    private void releaseSound() {
        if (mTakePicSoundPlayer != null) {
            mTakePicSoundPlayer.stop();
            mTakePicSoundPlayer.release();
            mTakePicSoundPlayer = null;
        }
    }

    /**
     * Writes the bitmap as a JPEG under DCIM in external storage, asks the media scanner to index
     * it, and reports the outcome with a toast and an optional shutter sound.
     */
    private void saveCapturedImage(Bitmap bmp) {
        boolean saved;

        // mkdirs creates any missing parent folders too; its result is not checked, so a failure
        // shows up as an IOException below.
        File cFolder = new File(Environment.getExternalStorageDirectory(), "DCIM/Max Magnifier");
        if (!cFolder.exists()) {
            cFolder.mkdirs();
        }

        // The name is the current time down to the second, so two saves within one second use the
        // same path.
        File file = new File(cFolder,
                DateFormat.format("yyyy-MM-dd_kk-mm-ss", System.currentTimeMillis())
                        + ".jpg");

        // Quality 100 JPEG; an IOException from opening or writing marks the save as failed.
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            saved = true;
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        }

        // The scan request is sent whether or not the write succeeded.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        // The sound plays only on success and with the shutter setting on; the player comes from
        // initSound in onResume.
        if (saved) {
            if (isOnShutterSound) {
                mTakePicSoundPlayer.start();
            }
            ToastManager.makeToast(this, getResources().getString(R.string.magnifier_act_toast_save_success) + " " + file.getPath(), Toast.LENGTH_LONG);
        } else {
            ToastManager.makeToast(this, getResources().getString(R.string.magnifier_act_toast_save_fail), Toast.LENGTH_LONG);
        }

    }

    /**
     * Writes the level into the shared parameters and pushes them to the camera, then hands the
     * camera back to CameraManager.
     */
    private void setZoomLevel(int level) {
        mParameters.setZoom(level);

        if (mCamera != null) {
            try {
                mCamera.setParameters(mParameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // setParameters errors are printed and swallowed, so an unsupported level leaves the
            // previous zoom in place with no UI feedback.
            CameraManager.get().setCamera(mCamera);
        }
    }

    /**
     * The argument is the current state and the return value is the new one: true switches to off,
     * false to torch. With no parameters the state is returned unchanged.
     */
    private boolean setFlashOnOff(boolean isFlashOn) {
        if (isFlashOn) {
            if (mParameters != null) {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                ibFlashOnOff.setImageResource(R.drawable.ib_icon_flash);
                isFlashOn = false;
            }
        } else {
            if (mParameters != null) {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                ibFlashOnOff.setImageResource(R.drawable.ib_icon_flash_off);
                isFlashOn = true;
            }
        }

        // Pushes the changed flash mode, swallowing camera errors the same way setZoomLevel does.
        if (mCamera != null) {
            try {
                mCamera.setParameters(mParameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CameraManager.get().setCamera(mCamera);
        }

        // Returns the parameter's new value, not the field; the caller decides whether to store
        // it.
        return isFlashOn;
    }

    /**
     * Sends pvHandler a message with what code 10 and leaves the focus work to that handler.
     */
    private void doAutoFocus() {
        Message msg = new Message();
        msg.what = 10;
        pvHandler.sendMessage(msg);
        Log.i(TAG, "AutoFocusing");
    }

    /**
     * Freezing hides every live-only control and shows the save button. Unfreezing reverses that
     * and hides the captured image.
     */
    private void resetFreezeButtonState() {
        if (isPaused) {
            ibPause.setImageResource(R.drawable.ib_icon_start);
            ibCapture.setVisibility(View.VISIBLE);
            ibAutoFocus.setVisibility(View.GONE);
            ibFlashOnOff.setVisibility(View.GONE);
            sbZoomControl.setVisibility(View.GONE);
        } else {
            ibPause.setImageResource(R.drawable.ib_icon_freeze);
            ivCapture.setVisibility(View.GONE);
            ibCapture.setVisibility(View.GONE);
            ibAutoFocus.setVisibility(View.VISIBLE);
            ibFlashOnOff.setVisibility(View.VISIBLE);
            sbZoomControl.setVisibility(View.VISIBLE);
            // Hides again the flash and zoom that this camera or the settings leave out.
            initControl();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated()");
        // Set before startCamera so a permission result arriving later sees the surface.
        hasSurface = true;
        // Frozen controls are restored after the camera starts, because initControl may have made
        // the flash button visible again.
        startCamera();
        if (isPaused) {
            resetFreezeButtonState();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.d(TAG, "surfaceChanged()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; onPause already releases the camera.
        hasSurface = false;
        Log.d(TAG, "surfaceDestroyed()");
    }

}
