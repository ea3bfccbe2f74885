/*
 * Runs the front-facing camera as a live mirror screen, with zoom by seek bar or two-finger pinch,
 * taps that cycle colour effect and white balance, a freeze mode that shows one still frame over
 * the preview, and saving of that frame as a JPEG. The camera starts only when the surface exists
 * and camera permission is known. startCamera then opens the front camera through CameraManager,
 * initControl reads its parameters and sizes the views, and a handler message applies the saved
 * zoom. Freezing installs a one-shot preview callback that turns the next frame into a bitmap and
 * posts it back through mHandler for display. Preferences are read on every resume, and the zoom
 * level is written back on stop.
 */
package telvetro.toolbox.mirror;

import abc.toolboxfree.R;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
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

/**
 * The SurfaceHolder callbacks only track whether a drawing surface exists. Camera start is tied to
 * that flag, so it happens in surfaceCreated or, when the surface outlived a pause, in onResume.
 */
public class MirrorAct extends Activity implements SurfaceHolder.Callback {
    /**
     * The order matters because other code reads these by index: index 0 is the camera permission
     * and index 1 is external-storage write.
     */
    private final String[] NEED_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final String TAG = this.getClass().getSimpleName();

    /**
     * These are the message codes for mHandler. START_CAMERA applies the stored zoom, and
     * PREVIEW_CALLBACK shows the frozen frame.
     */
    private static final int MESSAGE_START_CAMERA = 0;
    private static final int MESSAGE_PREVIEW_CALLBACK = 1;

    /**
     * Set by checkPermissions or onRequestPermissionsResult. startCamera, initCamera and
     * initControl all do nothing while it is false.
     */
    private boolean isGetCameraPermission;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume and the permission result start
     * the camera only when it is set, because the preview needs a surface.
     */
    private boolean hasSurface;
    private boolean isOnShutterSound;
    private boolean mScreenOn;
    /**
     * Finger distance at the last applied pinch step. Zero means no baseline yet; it is reset when
     * the last finger lifts.
     */
    private int mDistance;
    private int mMaxZoomLevel;
    /**
     * Pinch-distance change, in pixels, needed for one zoom step. It is computed in initControl
     * from screen height and maximum zoom.
     */
    private int mUnitPixel;
    /**
     * Current zoom step, from 0 to mMaxZoomLevel. It is loaded in resetPreference and saved in
     * savePreference.
     */
    private int mZoomLevel;
    private SurfaceHolder surfaceHolder;
    private BannerAdController bac;
    private CameraPreviewHandler pvHandler;
    private Camera mCamera;
    private Camera.Parameters mParameters;
    private ImageView ivCapture;
    /**
     * The last frozen frame after conversion. The capture button and the write-permission result
     * save it.
     */
    private Bitmap captureImg;
    private MediaPlayer mTakePicSoundPlayer;
    private ImageButton ibColorEffect, ibWhiteBalance, ibPause, ibCapture;
    private SeekBar sbZoomControl;
    private SurfaceView surfaceView;
    private boolean mMultiTouchZoom;
    /**
     * Freeze state. It is kept across onPause/onResume within the same instance, and
     * resetFreezeButtonState restores the matching buttons.
     */
    private boolean isPaused;
    /**
     * Positions in effectModes and whiteBalances. The check methods point them at "none" and
     * "auto", and each tap advances them by one.
     */
    private int ceIndex;
    private int wbIndex;
    private int mScreenHeight;
    private int mScreenWidth;
    private List<String> effectModes;
    private List<String> whiteBalances;
    /**
     * A Handler built without a Looper binds to the thread that creates the activity. Work posted
     * from the preview callback therefore touches views on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MESSAGE_START_CAMERA:
                    // Sent from startCamera only after initControl has filled mParameters, so the
                    // stored zoom reaches the camera and the seek bar together.
                    setZoomLevel(mZoomLevel);
                    sbZoomControl.setProgress(mZoomLevel);
                    break;

                case MESSAGE_PREVIEW_CALLBACK:
                    // Removing the callback here makes the freeze grab a single frame; later
                    // frames are not converted.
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
     * Installed only by the pause button. It converts the raw preview frame into a Bitmap by
     * compressing it to JPEG at quality 100 and decoding the result.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Log.d(TAG, "onPreviewFrame()");
            // Size and format are read from the camera at frame time, so they match the buffer
            // actually delivered.
            Camera.Parameters params = camera.getParameters();
            int w = params.getPreviewSize().width;
            int h = params.getPreviewSize().height;
            int format = params.getPreviewFormat();
            Log.d(TAG, "width = " + w + "  height = " + h);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A null strides argument lets YuvImage use its default row layout for the given
            // format and width.
            YuvImage image = new YuvImage(data, format, w, h, null);
            Rect area = new Rect(0, 0, w, h);
            image.compressToJpeg(area, 100, out);
            captureImg = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
            // The converted frame replaces captureImg, and the message below hands it to mHandler
            // for display.
            captureImg = Static.mirrorSymmetry(captureImg);
            Message msg = mHandler.obtainMessage();
            msg.what = MESSAGE_PREVIEW_CALLBACK;
            mHandler.sendMessage(msg);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreat()");
        // Window flags and requestFeature are set before setContentView; requestFeature has no
        // effect or fails once content is added.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.mirror_act);
        // The banner is created only when the version name contains "F". Every later ad call
        // checks bac for null.
        if (Static.getVersionName(this).contains("F")) {
            bac = new BannerAdController(this);
            bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
        }
        // May request permissions asynchronously. The camera then starts from
        // onRequestPermissionsResult instead of surfaceCreated.
        checkPermissions();
        // Screen size in pixels. It feeds the preview scaling in checkPreviewSize and the pinch
        // step size in initControl.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        mScreenHeight = display.getHeight();
        mScreenWidth = display.getWidth();
        Log.d(TAG, "mScreenHeight = " + mScreenHeight);
        surfaceView = (SurfaceView) findViewById(R.id.mirror_act_sv_preview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        ivCapture = (ImageView) findViewById(R.id.mirror_act_iv_capture);
        ibWhiteBalance = (ImageButton) findViewById(R.id.mirror_act_btn_white_balance);
        ibColorEffect = (ImageButton) findViewById(R.id.mirror_act_btn_effect);
        ibPause = (ImageButton) findViewById(R.id.mirror_act_btn_pause);
        ibCapture = (ImageButton) findViewById(R.id.mirror_act_btn_capture);
        sbZoomControl = (SeekBar) findViewById(R.id.mirror_act_sb_zoom_control);

        // Capture only makes sense on a frozen frame, so the button stays hidden until
        // resetFreezeButtonState shows it.
        ibCapture.setVisibility(View.GONE);
        pvHandler = null;
        hasSurface = false;

        sbZoomControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from the handler and from pinch zoom also fire this listener.
                // The fromUser check keeps those from applying the zoom a second time.
                if (fromUser) {
                    mZoomLevel = progress;
                    setZoomLevel(mZoomLevel);
                }
            }
        });

        ibWhiteBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWhiteBalance();
            }
        });

        ibColorEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorEffect();
            }
        });

        ibPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unfreezing only clears the flag; resetFreezeButtonState hides the still image so
                // the running preview shows again. Freezing installs the callback, so the next
                // frame becomes the still.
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
            @TargetApi(23)
            @Override
            public void onClick(View v) {
                // Below API 23 permissions are granted at install. Otherwise a missing write
                // permission is requested with code 2, and the save then happens in
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT < 23) {
                    Log.i(TAG, "Permission is granted");
                    saveCapturedImage(captureImg);
                } else {
                    if (MirrorAct.this.checkSelfPermission(NEED_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
                        saveCapturedImage(captureImg);
                    } else {
                        Log.i(TAG, "Some permissions are revoked");
                        ActivityCompat.requestPermissions(MirrorAct.this, NEED_PERMISSIONS, 2);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        if (bac != null) {
            bac.resumeAd();
        }
        super.onResume();
        // Preferences load before startCamera so that the START_CAMERA message applies this
        // resume's stored zoom.
        resetPreference();
        initSound();
        // If the surface survived the pause, surfaceCreated will not fire again, so the camera
        // must be started here.
        if (hasSurface) {
            startCamera();
            // initControl skips the control checks while frozen, so the frozen button layout is
            // rebuilt here.
            if (isPaused) {
                resetFreezeButtonState();
            }
        }
        Log.i(TAG, "onResume()");
    }

    @Override
    protected void onPause() {
        if (bac != null) {
            bac.pauseAd();
        }
        super.onPause();
        // The camera is released on every pause and reopened on resume through startCamera.
        closeCamera();
        Log.i(TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the zoom level is written back; the other preferences are changed by the setup
        // screen.
        savePreference();
        releaseSound();
        Log.i(TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        if (bac != null) {
            bac.destroyAd();
        }
        super.onDestroy();
        closeCamera();
        Log.i(TAG, "onDestroy()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(NEED_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
                isGetCameraPermission = true;
                if (hasSurface) {
                    startCamera();
                }
            } else {
                Toast.makeText(this, R.string.mirror_act_toast_need_camera_permission, Toast.LENGTH_LONG).show();
                finish();
            }
            switch (requestCode) {
                case 2:
                    // Code 2 means a save was waiting on the write permission.
                    if (checkSelfPermission(NEED_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
                        saveCapturedImage(captureImg);
                    } else {
                        Toast.makeText(this, R.string.mirror_act_toast_need_write_permission, Toast.LENGTH_LONG).show();
                    }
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Pinch zoom works in steps. For example, with a screen height of 1920 and a max zoom of 30,
     * mUnitPixel is 76. If the baseline is 300 and the fingers move to 460, the gap is 160, so the
     * shift is 160/76 = 2 by integer division. The zoom rises by two and the baseline becomes 460.
     * A step that would leave 0..mMaxZoomLevel keeps the old baseline.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointCount = event.getPointerCount();
        Log.d(TAG, "count point = " + pointCount);
        float[] multiTouchX = new float[pointCount];
        float[] multiTouchY = new float[pointCount];
        for (int i = 0; i < pointCount; i++) {
            multiTouchX[i] = event.getX(i);
            multiTouchY[i] = event.getY(i);
            Log.d(TAG, "point [" + i + "] : x = " + multiTouchX[i] + "    y = " + multiTouchY[i]);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mMultiTouchZoom) {
                    if (mParameters.isZoomSupported()) {
                        if (pointCount == 2) {
                            // mParameters holds the last zoom set by setZoomLevel, so each step
                            // builds on the applied level.
                            int currentZoomLevel = mParameters.getZoom();
                            int distance = (int) Math.sqrt(Math.pow((multiTouchX[0] - multiTouchX[1]), 2) + Math.pow((multiTouchY[0] - multiTouchY[1]), 2));
                            // The first two-finger move only sets the baseline, giving a gap of
                            // zero.
                            if (mDistance == 0) {
                                mDistance = distance;
                            }
                            int gap = distance - mDistance;
                            Log.d(TAG, "gap = " + gap);
                            if (Math.abs(gap) > mUnitPixel) {
                                int zoomShift = gap / mUnitPixel;
                                int newZoomLevel = currentZoomLevel + zoomShift;
                                Log.d(TAG, "zoomShift = " + zoomShift);
                                if (newZoomLevel <= mMaxZoomLevel && newZoomLevel >= 0) {
                                    sbZoomControl.setProgress(newZoomLevel);
                                    mZoomLevel = newZoomLevel;
                                    setZoomLevel(newZoomLevel);
                                    mDistance = distance;
                                }
                            }
                            Log.d(TAG, "distance = " + distance);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clearing the baseline makes the next pinch measure from its own starting
                // distance.
                mDistance = 0;
                break;
        }
        // All touches are consumed, even when zoom is off or unsupported.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, Constant.MENU_SETUP, Menu.NONE, R.string.menu_setup).setIcon(R.drawable.setup_icon);
        // The more-apps entry is left out when the version name contains "T".
        if (!Static.getVersionName(this).contains("T")) {
            menu.add(Menu.NONE, Constant.MENU_MORE_APPS, Menu.NONE, R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);
        }
        menu.add(Menu.NONE, Constant.MENU_HELP, Menu.NONE, R.string.menu_help).setIcon(R.drawable.help_icon);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Constant.MENU_SETUP:
                startActivityForResult(new Intent(this, MirrorSetupAct.class), 1);
                break;
            case Constant.MENU_MORE_APPS:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleApps"));
                startActivityForResult(intent, 5);
                break;
            case Constant.MENU_HELP:
                startActivityForResult(new Intent(this, MirrorHelpAct.class), 6);
                break;
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated()");
        hasSurface = true;
        startCamera();
        if (isPaused) {
            resetFreezeButtonState();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not closed here; onPause does that. Clearing the flag stops onResume from
        // starting a camera without a surface.
        hasSurface = false;
        Log.d(TAG, "surfaceDestroyed()");
    }

    @TargetApi(23)
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT < 23) {
            Log.i(TAG, "Permission is granted");
            isGetCameraPermission = true;
        } else {
            if (MirrorAct.this.checkSelfPermission(NEED_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
                    && MirrorAct.this.checkSelfPermission(NEED_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "All permissions are granted");
                isGetCameraPermission = true;
            } else {
                Log.i(TAG, "Some permissions are revoked");
                ActivityCompat.requestPermissions(this, NEED_PERMISSIONS, 1);
            }
        }
    }

    private void resetPreference() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        mScreenOn = pref.getBoolean("pref_mirror_keep_screen_on", true);
        mMultiTouchZoom = pref.getBoolean("pref_mirror_multitouch_zoom", true);
        // Defaults apply on first run: screen on, pinch zoom on, shutter sound on, zoom 0.
        mZoomLevel = pref.getInt("pref_mirror_last_zoom_level", 0);
        isOnShutterSound = pref.getBoolean("pref_mirror_shutter_sound", true);
        Log.d(TAG, "resetPreference() mZoomLevel = " + mZoomLevel);
        // onCreate always adds keep-screen-on, so this clears it when the preference is off.
        if (mScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void savePreference() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("pref_mirror_last_zoom_level", mZoomLevel);
        // commit writes synchronously before onStop returns.
        editor.commit();
        Log.d(TAG, "savePreference() mZoomLevel = " + mZoomLevel);
    }

    /**
     * Order is required: the CameraManager set-up, then opening the driver, then reading its
     * camera and parameters, then the message that applies zoom. If initCamera finished the
     * activity for lack of a front camera, the message is not sent.
     */
    private void startCamera() {
        if (isGetCameraPermission) {
            CameraManager.init(this);
            initCamera(surfaceHolder);
            initControl();
            android.os.Message msg = mHandler.obtainMessage();
            msg.what = MESSAGE_START_CAMERA;
            if (!isFinishing()) mHandler.sendMessage(msg);
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (isGetCameraPermission) {
            // -1 means no front camera was found. The loop takes the first front-facing camera.
            int camId = -1;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camId = i;
                    break;
                }
            }
            if (camId != -1) {
                try {
                    CameraManager.get().openDriver(surfaceHolder, camId);
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            } else {
                Toast.makeText(this, R.string.mirror_act_toast_no_facing_cam, Toast.LENGTH_LONG).show();
                finish();
            }
            // One preview handler is kept per open camera; closeCamera quits it and clears it so
            // the next start makes a new one.
            if (pvHandler == null) {
                pvHandler = new CameraPreviewHandler();
            }
        }
    }

    private void initControl() {
        if (isGetCameraPermission) {
            mCamera = CameraManager.get().camera;
            if (mCamera != null) {
                mParameters = mCamera.getParameters();
                mMaxZoomLevel = mParameters.getMaxZoom();
                effectModes = mParameters.getSupportedColorEffects();
                whiteBalances = mParameters.getSupportedWhiteBalance();
                // The maximum zoom is spread over 1.2 screen heights of finger travel. With a max
                // zoom of 0 the float division gives infinity, the int cast gives
                // Integer.MAX_VALUE, and no pinch gap can exceed it.
                mUnitPixel = (int) (mScreenHeight * 1.2f / mMaxZoomLevel);
                checkPreviewSize();
                // While frozen the adjust controls stay hidden; resetFreezeButtonState decides
                // their visibility instead.
                if (!isPaused) {
                    checkColorEffect();
                    checkWhiteBalance();
                    checkZoom();
                }
            }
        }
    }

    private void closeCamera() {
        // The preview handler is stopped before the driver closes, and is cleared so a second call
        // skips it.
        if (pvHandler != null) {
            pvHandler.quitSynchronously();
            pvHandler = null;
        }
        if (mCamera != null) {
            CameraManager.get().closeDriver();
        }
    }

    /**
     * Width and height are swapped from the camera's preview size. Scaling happens only when the
     * preview is smaller than the screen in either dimension. For example, with a 640×480 preview
     * on a 1080×1920 screen, the ratio 640/480 = 1.33 is below 1920/1080 = 1.78. The factor is
     * therefore 1920/640 = 3, giving a 1440×1920 view that fills the height and overflows the
     * width. A preview at least as large as the screen on both sides keeps a factor of 1.
     */
    private void checkPreviewSize() {
        Camera.Size pvSize = mParameters.getPreviewSize();
        int pvWidth = pvSize.height;
        int pvHeight = pvSize.width;

        Log.d(TAG, "pvWidth = " + pvWidth + "   pvHeight = " + pvHeight);
        float scaleFactor = 1f;
        if (pvWidth < mScreenWidth || pvHeight < mScreenHeight) {
            Log.d(TAG, "pvHeight/pvWidth = " + (float) pvHeight / pvWidth);
            if ((float) pvHeight / pvWidth < (float) mScreenHeight / mScreenWidth) {
                scaleFactor = (float) mScreenHeight / pvHeight;
                Log.d(TAG, "scaleFactor 1");
            } else {
                scaleFactor = (float) mScreenWidth / pvWidth;
                Log.d(TAG, "scaleFactor 2");
            }
        }
        Log.d(TAG, "scaleFactor = " + scaleFactor);
        // Centred in the frame, so a preview wider than the screen is cut evenly on both sides.
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams((int) (pvWidth * scaleFactor), (int) (pvHeight * scaleFactor), Gravity.CENTER));
        // Same size and place as the preview, so the frozen image lies exactly over it.
        ivCapture.setLayoutParams(new FrameLayout.LayoutParams((int) (pvWidth * scaleFactor), (int) (pvHeight * scaleFactor), Gravity.CENTER));
        Log.d(TAG, "pvWidth * scaleFactor = " + pvWidth * scaleFactor + "   pvHeight * scaleFactor = " + pvHeight * scaleFactor);
    }

    /**
     * Points ceIndex at the "none" entry so the first tap moves to the next effect. If "none" is
     * absent, the index keeps its previous value. The button is shown only when the camera reports
     * a list.
     */
    private void checkColorEffect() {
        if (effectModes != null) {
            for (int i = 0; i < effectModes.size(); i++) {
                Log.i(TAG, "effectModes[" + i + "] = " + effectModes.get(i));
                if (effectModes.get(i).equals(Camera.Parameters.EFFECT_NONE)) {
                    ceIndex = i;
                }
            }
            ibColorEffect.setVisibility(View.VISIBLE);
        } else {
            ibColorEffect.setVisibility(View.GONE);
        }
    }

    /**
     * Same scheme as checkColorEffect, with "auto" as the starting entry.
     */
    private void checkWhiteBalance() {
        if (whiteBalances != null) {
            for (int i = 0; i < whiteBalances.size(); i++) {
                Log.i(TAG, "whiteBalances[" + i + "] = " + whiteBalances.get(i));
                if (whiteBalances.get(i).equals(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                    wbIndex = i;
                }
            }
            ibWhiteBalance.setVisibility(View.VISIBLE);
        } else {
            ibWhiteBalance.setVisibility(View.GONE);
        }
    }

    /**
     * The seek bar range is set to the camera's maximum, so its progress equals the zoom step.
     */
    private void checkZoom() {
        if (mParameters.isZoomSupported()) {
            sbZoomControl.setMax(mMaxZoomLevel);
            sbZoomControl.setVisibility(View.VISIBLE);
        } else {
            sbZoomControl.setVisibility(View.GONE);
        }
    }

    private void initSound() {
        // A pause that did not stop left the last player; it is released first.
        releaseSound();
        mTakePicSoundPlayer = MediaPlayer.create(this, R.raw.sound_camera_shutter);
        mTakePicSoundPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * The player is cleared after release, so a second call does nothing.
     */
    private void releaseSound() {
        if (mTakePicSoundPlayer != null) {
            mTakePicSoundPlayer.stop();
            mTakePicSoundPlayer.release();
            mTakePicSoundPlayer = null;
        }
    }

    private void saveCapturedImage(Bitmap bmp) {
        boolean saveSuccess = false;
        // The folder is created on first save under DCIM on external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/" + "Max Mirror");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The name comes from the current time to the second, with kk as the 1–24 hour. Two saves
        // in the same second use the same name.
        File file = new File(folder, DateFormat.format("yyyy-MM-dd_kk-mm-ss", System.currentTimeMillis()) + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            saveSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The media-scanner broadcast asks the gallery to index the file; it is sent whether or
        // not the write succeeded.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        sendBroadcast(intent);

        if (saveSuccess) {
            if (isOnShutterSound) {
                // The shutter sound plays only after a successful write, and only when its
                // preference is on.
                mTakePicSoundPlayer.start();
            }
            ToastManager.makeToast(MirrorAct.this, this.getResources().getString(R.string.mirror_act_toast_save_success) + " " + file.getPath(), Toast.LENGTH_LONG);
        } else {
            ToastManager.makeToast(MirrorAct.this, this.getResources().getString(R.string.mirror_act_toast_save_fail), Toast.LENGTH_LONG);
        }
    }

    /**
     * Cycles with wrap-around. With 4 modes, index 3 becomes 4, which exceeds 3, so it returns to
     * 0. If setParameters throws, the error is printed and the toast still names the chosen mode.
     */
    private void setColorEffect() {
        ceIndex++;
        if (ceIndex > effectModes.size() - 1) {
            ceIndex = 0;
        }
        mParameters.setColorEffect(effectModes.get(ceIndex));
        if (mCamera != null) {
            try {
                mCamera.setParameters(mParameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CameraManager.get().setCamera(mCamera);
        }
        ToastManager.makeToast(this, this.getResources().getString(R.string.mirror_act_color_effect) + " " + effectModes.get(ceIndex).toUpperCase(), Toast.LENGTH_SHORT);
    }

    private void setWhiteBalance() {
        wbIndex++;
        if (wbIndex > whiteBalances.size() - 1) {
            wbIndex = 0;
        }
        mParameters.setWhiteBalance(whiteBalances.get(wbIndex));
        if (mCamera != null) {
            try {
                mCamera.setParameters(mParameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CameraManager.get().setCamera(mCamera);
        }
        ToastManager.makeToast(this, this.getResources().getString(R.string.mirror_act_white_balance) + " " + whiteBalances.get(wbIndex).toUpperCase(), Toast.LENGTH_SHORT);
    }

    /**
     * mParameters keeps the new zoom even if the camera rejects it, and onTouchEvent reads its
     * next step from there.
     */
    private void setZoomLevel(int zoomLevel) {
        mParameters.setZoom(zoomLevel);
        if (mCamera != null) {
            try {
                mCamera.setParameters(mParameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CameraManager.get().setCamera(mCamera);
        }
    }

    /**
     * Frozen, only the capture button and resume icon show. Live, the still overlay is hidden and
     * the control checks run again, which also move ceIndex and wbIndex back to the "none" and
     * "auto" positions.
     */
    private void resetFreezeButtonState() {
        if (isPaused) {
            ibPause.setImageResource(R.drawable.ib_icon_start);
            ibCapture.setVisibility(View.VISIBLE);
            ibColorEffect.setVisibility(View.GONE);
            ibWhiteBalance.setVisibility(View.GONE);
            sbZoomControl.setVisibility(View.GONE);
        } else {
            ibPause.setImageResource(R.drawable.ib_icon_freeze);
            ivCapture.setVisibility(View.GONE);
            ibCapture.setVisibility(View.GONE);
            checkColorEffect();
            checkWhiteBalance();
            checkZoom();
        }
    }
}
