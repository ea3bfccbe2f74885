/*
 * Runs a measuring screen that switches between drawing-only modes, camera-preview modes and
 * accelerometer modes, with MeasureView doing the drawing. setMode is the hub: the lifecycle,
 * surface, mode-dialog and permission-result callbacks all call it, and it shows or hides the
 * preview, starts or closes the camera, saves the mode and turns the sensors on or off. The camera
 * starts only when the permission flag and hasSurface are both true, and its setup finishes on
 * mHandler after startCamera posts a message. Accelerometer events either build up a sweep
 * distance or give a tilt angle from a ten-sample average. Calibration values and the ruler scale
 * are stored in the default shared preferences and read back by resetPreference.
 */
package telvetro.toolbox.measure.activity;

import abc.toolboxfree.R;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.hardware.Camera;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.cameraconfig.CameraManager;
import telvetro.helper.cameraconfig.CameraPreviewHandler;
import telvetro.helper.sensorcontroller.SensorController;
import telvetro.helper.toast.ToastManager;
import telvetro.toolbox.measure.views.MeasureView;
import telvetro.wheel.widget.OnWheelChangedListener;
import telvetro.wheel.widget.WheelView;
import telvetro.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Serves as its own accelerometer listener and its own preview-surface callback, so sensor events
 * and surface events arrive here directly; SensorController receives this activity when it is
 * built in onCreate.
 */
public class MeasureAct extends Activity implements SensorEventListener, SurfaceHolder.Callback {

    private final String TAG = getClass().getSimpleName();

    private final int DLG_NO_SENSOR = 102;
    /**
     * Request code for the setup screen; onActivityResult only forwards to super, so the code is
     * never checked.
     */
    private final int INTENT_ID_1 = 1000;
    /**
     * Dialog ids for onCreateDialog, used beside Constant.MENU_MODE and DLG_NO_SENSOR, so they
     * must not clash with those values.
     */
    private final int MENU_SENSOR_CAL_DIALOG = 100;
    private final int MENU_WRONG_CAL_DIALOG = 101;
    /**
     * Message codes handled by mHandler; startCamera posts the literal 0, which equals
     * MESSAGE_START_CAMERA.
     */
    private final int MESSAGE_PREVIEW_CALLBACK = 1;
    private final int MESSAGE_START_CAMERA = 0;
    /**
     * Only entry 0 is checked, both in checkPermissions and in onRequestPermissionsResult.
     */
    private final String[] NEED_PERMISSIONS = {Manifest.permission.CAMERA};

    // App
    private ActionBar actionbar;                /* Action bar */
    private BannerAdController   bac;               /* 廣告控制器 */
    private SensorController       sc;              /* 感測控制器 */
    private SharedPreferences    pref;              /* 設定檔指標 */
    private SharedPreferences.Editor editor;        /* 設定檔編輯器 */
    private WheelView mWheelView;                   /* 虛擬轉盤控制器 */

    // Camera
    private Camera   mCamera;
    private Camera.Parameters mParameters;

    // UI Controller
    private Button btnCalIncrease;          /* 尺規比例校正量加 */
    private Button btnCalDecrease;          /* 尺規比例校正量減 */
    private Button btnCalOK;                /* 尺規比例校正完成 */
    private ImageButton ibAutoFocus;        /* 觸發自對焦 */
    private ImageButton ibFlashOnOff;       /* 切換閃光燈 */
    private ImageButton ibPause;
    private ImageView    ivCapture;          /* 快照顯示 */
    private LinearLayout llUpper;           /* 放取景器的Layout */
    private LinearLayout llCamCtrl;         /* 取景器的控制項Layout */
    private LinearLayout llScaleCtrl;       /* 調校Layout */
    private MeasureView measureView;        /* 繪圖引擎 */
    private SeekBar      sbZoomControl;     /* 放大控制拉桿 */
    private SurfaceHolder surfaceHolder;    /* 取景器的Holder */
    private SurfaceView   surfaceView;      /* 取景器 */

    // 共用狀態
    private boolean isGetCameraPermission;  /* 相機權限 True:有權限,False:禁用 */
    private boolean hasSurface;             /* 是否已有Surface True:已有,False:尚未 */
    /**
     * Set in initControl, and true only when the camera lists FLASH_MODE_TORCH; setFlashOnOff will
     * not turn the torch on without it.
     */
    private boolean mExFlashOk;             /* 是否支援閃光燈 */
    private boolean mIsFlashOn;             /* 閃光燈狀態 */
    /**
     * True while the preview is frozen on a snapshot; setMode reads it to decide whether ivCapture
     * stays visible after a mode change.
     */
    private boolean mIsPaused;              /* 快照狀態 */
    private boolean mKeepScreenOn;
    private boolean mTouchIndex;            /* 觸摸螢幕的標記值 */
    private Bitmap captureImg;              /* 相機預覽快照影像 */
    private CameraPreviewHandler pvHandler; /* 相機預覽執行緒 */
    /**
     * Last zoom chosen on the seek bar; the MESSAGE_START_CAMERA handler applies it again each
     * time the camera reopens.
     */
    private int mZoomLevel;                 /* Camera View焦距倍率 */
    private int mMaxZoomLevel;              /* 最大放大鏡倍率 */
    private int mMode;                      /* 目前模式 */
    /**
     * Mode to return to if the camera permission is refused after a mode pick; it stays 0 until
     * the mode dialog sets it.
     */
    private int mModeTemp;                  /* 取得模式暫存 */
    private int actionBarHeight;            /* 記錄actionBar的高度 */

    // 感測器數值狀態
    private float[][] mAverage = new float[3][10];  /* 平均器 */
    private float   mAccelX              = 0.0f;
    private float   mAccelY              = 0.0f;
    private float   mAccelZ              = 0.0f;
    /**
     * Calibration baseline taken from the accelerometer; x is subtracted in sweep mode, and z is
     * the divisor in angle mode.
     */
    private float   mCaliAccelX          = 0.0f;
    private float   mCaliAccelY          = 0.0f;
    private float   mCaliAccelZ          = 0.0f;
    /**
     * Replaced by the camera's horizontal view angle in initControl; 50 is used until then and
     * when that lookup throws.
     */
    private float   mCameraViewAngle     = 50.0f;   /* 相機視野角 */
    private float   mHeight;                        /* 高度 */
    private float   mLength;                        /* 位移長度 */
    private float   mRulerScaleFactor    = 1.0f;
    private float   mSweepLength;                   /* 位移量 */
    private float   mVelocity;                      /* 位移速度 */
    /**
     * Time of the previous integration step in milliseconds; 0 means no start time has been
     * recorded, so the next sample only sets it.
     */
    private long    swapMillTime         = 0;
    /**
     * 0 means the device lacks the needed sensor; sensorOnOff and the mode dialog both check for
     * this.
     */
    private int     sensorType;                     /* 感測器模組能力 0:不支援 */
    private String  mTheme;
    private String  mUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay feature has to be requested before setContentView, which is why it comes
        // first here.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.measure_act);

        /* 檢查此版本是否為免費版本。若是,則顯示廣告 */
        if (Static.getVersionName(this).contains("F")) {
            bac = new BannerAdController(this);
            bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
        }

        // Loads the preferences and creates editor before any listener or setMode call can write
        // through it.
        resetPreference();
        // May set isGetCameraPermission at once, or start an asynchronous request whose answer
        // arrives in onRequestPermissionsResult.
        checkPermissions();

        actionbar = getActionBar();
        // Calculate ActionBar height
        TypedValue tv = new TypedValue();
        // If the attribute does not resolve, actionBarHeight stays 0, and setMode then adds no top
        // padding in the non-camera modes.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    tv.data,getResources().getDisplayMetrics());
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 開啟/註冊感測器
        sc = new SensorController(this, (SensorManager) (getSystemService(SENSOR_SERVICE)));
        int temp = 1; sensorType = sc.checkSensorType(new int[]{temp});     /* 取得感測器支援狀況 */

        surfaceView = (SurfaceView) findViewById(R.id.measure_act_preview_view);
        surfaceHolder = surfaceView.getHolder();
        // The surface callbacks keep hasSurface up to date, and setMode will not start the camera
        // until that flag is true.
        surfaceHolder.addCallback(this);

        llUpper =  (LinearLayout) findViewById(R.id.upper_layout);
        llCamCtrl =  (LinearLayout) findViewById(R.id.measure_act_ll_cam_control);
        llScaleCtrl = (LinearLayout) findViewById(R.id.measure_act_ll_scale_control);

        mWheelView = (WheelView) findViewById(R.id.measure_act_wheel_calibrate);
        ivCapture = (ImageView) findViewById(R.id.measure_act_iv_capture);
        ibAutoFocus = (ImageButton) findViewById(R.id.measure_act_btn_auto_focus);
        ibFlashOnOff = (ImageButton) findViewById(R.id.measure_act_btn_flash);
        ibPause = (ImageButton) findViewById(R.id.measure_act_btn_pause);
        sbZoomControl = (SeekBar) findViewById(R.id.measure_act_sb_zoom_control);

        // One hundred identical dial items on a cyclic wheel, so positions wrap from 99 to 0; the
        // listeners and buttons below rely on that range.
        mWheelView.setViewAdapter(new WheelMeasureAdapter(this));
        mWheelView.setCyclic(true);
        mWheelView.setCurrentItem(0);
        mWheelView.setVisibleItems(30);

        btnCalIncrease = (Button) findViewById(R.id.measure_act_btn_calibrate_increase);
        btnCalDecrease = (Button) findViewById(R.id.measure_act_btn_calibrate_decrease);
        btnCalOK = (Button) findViewById(R.id.measure_act_btn_calibrate_ok);
        measureView = (MeasureView) findViewById(R.id.measure_view);

        btnCalIncrease.setTextColor(getResources().getColor(R.color.grey_800));
        btnCalDecrease.setTextColor(getResources().getColor(R.color.grey_800));
        btnCalOK.setTextColor(getResources().getColor(R.color.grey_800));

        pvHandler = null;
        hasSurface = false;

        // MeasureView gets the real pixel density of each axis; the drawing code can use it to
        // turn physical lengths into pixels.
        measureView.setDpi(metrics.xdpi, metrics.ydpi);
        measureView.setCameraViewAngle(mCameraViewAngle);
        measureView.setRulerScaleFactor(mRulerScaleFactor);
        measureView.invalidate();

        /* Action: 放大控制拉桿 */
        sbZoomControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progess, boolean fromUser) {
                // Only drags by the user change the zoom; the setProgress call in mHandler reports
                // fromUser false, so it does not apply the zoom a second time.
                if (fromUser){
                    mZoomLevel = progess;
                    setZoomLevel(mZoomLevel);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        /* Action: 觸發自對焦 */
        ibAutoFocus.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v) {
                doAutoFocus();
            }
        });

        /* Action: 切換閃光燈 */
        ibFlashOnOff.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v) {
                // setFlashOnOff returns the new state, and returns the old one unchanged when
                // there are no camera parameters or no torch mode.
                mIsFlashOn = setFlashOnOff(mIsFlashOn);
            }
        });

        /* Action: 暫停取景器 */
        ibPause.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v) {
                // Resuming hides the frozen frame and brings back the live controls. Pausing
                // installs previewCallback, which grabs one frame and hands it to mHandler for
                // display.
                if (mIsPaused) {
                    ibPause.setImageResource(R.drawable.ib_icon_freeze);
                    ivCapture.setVisibility(View.GONE);
                    ibAutoFocus.setVisibility(View.VISIBLE);
                    ibFlashOnOff.setVisibility(View.VISIBLE);
                    sbZoomControl.setVisibility(View.VISIBLE);
                    mIsPaused = false;
                } else {
                    ibPause.setImageResource(R.drawable.ib_icon_start);
                    ibAutoFocus.setVisibility(View.GONE);
                    ibFlashOnOff.setVisibility(View.GONE);
                    sbZoomControl.setVisibility(View.GONE);
                    // Depends on mCamera from initControl; the pause button is only visible in
                    // MODE_LENGTH_RATE, where setMode has started the camera.
                    mCamera.setPreviewCallback(previewCallback);
                    mIsPaused = true ;
                }
            }
        });

        /* Action: 校正 */
        mWheelView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Log.d(TAG, "old = " + oldValue + "  new = " + newValue);

                // Turning the wheel forward shrinks the scale by 0.1% per step, and backward
                // enlarges it by 0.1%. For example, ten forward steps from 1.0 give about 0.990.
                // Forward includes the wrap from 99 to 0.
                if ((newValue - oldValue + 100) % 100 < 50) {
                    mRulerScaleFactor *= 0.999f;
                } else {
                    mRulerScaleFactor *= 1.001f;
                }


                measureView.setRulerScaleFactor(mRulerScaleFactor);
                measureView.invalidate();
            }
        });

        /* Action: 直接校正值增加 */
        btnCalIncrease.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The wheel's changing listener applies the step (× 0.999) when the wheel moves
                // below. One increase followed by one decrease does not return exactly to the
                // start: 0.999 × 1.001 = 0.999999.
                measureView.setRulerScaleFactor(mRulerScaleFactor);
                measureView.invalidate();

                // Moves one position forward with the same wrap as the wheel's 100 items, so 99
                // becomes 0.
                int curPos = mWheelView.getCurrentItem();
                if (curPos == 99) {
                    curPos = 0;
                } else {
                    curPos++;
                }

                mWheelView.setCurrentItem(curPos, true);
            }});

        /* Action: 直接校正值減少 */
        btnCalDecrease.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The wheel's changing listener applies the step (× 1.001) when the wheel moves.
                measureView.setRulerScaleFactor(mRulerScaleFactor);
                measureView.invalidate();

                // Moves one position back, wrapping 0 to 99, so the listener sees a backward step.
                int curPos = mWheelView.getCurrentItem();
                if (curPos == 0) {
                    curPos = 99;
                } else {
                    curPos--;
                }

                mWheelView.setCurrentItem(curPos, true);
            }});

        /* Action: 離開校正模式 */
        btnCalOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the calibration panel and saves the factor, so later resetPreference calls
                // restore it.
                Animation outAni = AnimationUtils.loadAnimation(MeasureAct.this, R.anim.fade_out);
                llScaleCtrl.startAnimation(outAni);
                llScaleCtrl.setVisibility(View.GONE);
                measureView.setIsRulerCal(false);
                measureView.invalidate();

                editor.putFloat("pref_measure_ruler_scale_factor", mRulerScaleFactor);
                editor.commit();
            }});

        Log.i(TAG, "onCreat()");
    }

    /**
     * The ad is resumed before super.onResume; the preferences are then read again, because they
     * may have changed while the activity was away.
     */
    protected void onResume() {
        if (bac != null) {
            bac.resumeAd();
        }

        super.onResume();

        // Reloading replaces any unsaved wheel adjustment with the last saved scale factor, which
        // is why the calibration panel is hidden below as well.
        resetPreference();                  /* 重新讀取設定值 */
        measureView.setRulerScaleFactor(mRulerScaleFactor);
        // Restores the layout, the camera and the sensors for the saved mode; the camera only
        // starts if the surface already exists, and otherwise surfaceCreated starts it.
        setMode(mMode);
        measureView.setTheme(mTheme);       /* 設定主題 */
        measureView.setUnit(mUnit);         /* 設定單位 */
        measureView.setHeight(mHeight);     /* 設定高度 */
        llScaleCtrl.setVisibility(View.GONE);   /* 離開校正模式 */
        Log.i(TAG, "onResume()");
    }

    protected void onPause(){
        if (bac != null) {
            bac.pauseAd();
        }
        super.onPause();

        // The camera is released only when the permission flag is set, since without it the camera
        // was never opened.
        if (isGetCameraPermission) {
            closeCamera();
        }

        Log.i(TAG, "onPause()");
    }

    protected void onStop(){
        super.onStop();
        // Sensors are stopped here; onResume brings them back through setMode and sensorOnOff when
        // the mode needs them.
        sc.stopSensor(sensorType);
        Log.i(TAG, "onStop()");
    }

    protected void onDestroy(){
        if (bac != null) {
            bac.destroyAd();
        }

        super.onDestroy();
        sc.stopSensor(sensorType);
        Log.i(TAG, "onDestroy()");
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is read from the permission state itself, not from grantResults or
        // requestCode.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(NEED_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
                isGetCameraPermission = true;
                // Running setMode again for the chosen mode now starts the camera, because the
                // permission flag has just turned true.
                setMode(mMode);
            } else {
                isGetCameraPermission = false;
                // Goes back to the mode that was active before the dialog pick; when the request
                // came from onCreate, mModeTemp is still 0.
                setMode(mModeTemp);
                Toast.makeText(this, R.string.measure_act_toast_need_camera_permission, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        /* 長度量測模式 */
        if (mMode == MeasureView.MODE_SWEEP_LENGTH) {
            /* 加速度感測器 */
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                /* 當在螢幕的按住狀態時 */
                if (measureView.isOnTouch()) {
                    mAccelX = event.values[0];
                    mAccelY = event.values[1];
                    mAccelZ = event.values[2];

                    long timeStamp = Calendar.getInstance().getTimeInMillis();

                    // A dead zone of 0.3 around the calibrated x value. For example, with
                    // mCaliAccelX 0, a reading of 0.2 is skipped while 0.5 is integrated as 0.5.
                    if (Math.abs(mAccelX - mCaliAccelX) >= 0.3f) {
                        mSweepLength = calSweepLength(mAccelX - mCaliAccelX, mAccelY - mCaliAccelY, mAccelZ - mCaliAccelZ, timeStamp);
                    } else if (swapMillTime != 0) {
                        // The quiet sample still moves the timestamp, so the next interval
                        // starts here and not at the last integrated sample.
                        swapMillTime = timeStamp;
                    }


                    measureView.setLength(mSweepLength);
                    measureView.setMode(mMode);
                    measureView.invalidate();

                } else {
                    swapMillTime = 0;       /* 如果螢幕離開按壓狀態,則將記錄重製 */
                    mSweepLength = 0.0f;    /* 位移量設為0 */
                    mVelocity = 0.0f;       /* 將速度重設 */
                    mLength = 0.0f;         /* 將長度重設 */
                }
            }
        }

        /* 水平量測模式 */
        if (mMode == MeasureView.MODE_ANGLE_DISTANCE) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                /* 平衡算值 */
                float[] temp = new float[3];
                // DATA_X, DATA_Y and DATA_Z are the indices 0, 1 and 2 of event.values.
                temp = sensorAverage(event.values[SensorManager.DATA_X], event.values[SensorManager.DATA_Y], event.values[SensorManager.DATA_Z]);
                mAccelX = temp[0];
                mAccelY = temp[1];
                mAccelZ = temp[2];

                // For example, with the default calibration of 9.8 and an averaged z of 4.9, the
                // ratio is 0.5 and the angle is 30 degrees. The clamp keeps asin inside its domain
                // when z goes above the baseline.
                double ratio = mAccelZ / mCaliAccelZ;    /* z軸對校正值的比例 */
                if (ratio > 1.0) {
                    ratio = 1.0;
                }else if (ratio < -1.0) {
                    ratio = -1.0;
                }

                float angle = (float)Math.toDegrees(Math.asin(ratio));    /* 弧度轉角度 */

                Log.d(TAG, "angle = " + angle);
                measureView.setOrientationValue(0, 0, angle);
                measureView.setMode(mMode);
                measureView.setCameraViewAngle(mCameraViewAngle);
                measureView.setHeight(mHeight);
                measureView.invalidate();
            }
        }
    }

    /**
     * 製作Action Bar 選單
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items go in this order: setup, mode, calibrate, the optional more-apps entry, then help.
        boolean result = super.onCreateOptionsMenu(menu);
        MenuItem mi;

        /* Action Bar 顯示設定項目 */
        mi = menu.add(0, Constant.MENU_SETUP, 0, R.string.menu_setup);
        mi.setIcon(R.drawable.setup_icon);

        /* Action Bar 顯示模式選擇 */
        mi = menu.add(0, Constant.MENU_MODE, 0, R.string.menu_mode);
        mi.setIcon(R.drawable.measure_mode_icon);

        /* Action Bar 顯示校正 */
        mi = menu.add(0, Constant.MENU_CALIBRATE, 0, R.string.menu_calibrate);
        mi.setIcon(R.drawable.level_calibrate);

        /* 更多軟體 */
        if (!Static.getVersionName(this).contains("T")) {
            mi = menu.add(0, Constant.MENU_MORE_APPS, 0, R.string.menu_more_apps);
            mi.setIcon(R.drawable.more_apps_icon);
        }

        /* 操作說明 */
        mi = menu.add(0, Constant.MENU_HELP, 0, R.string.menu_help);
        mi.setIcon(R.drawable.help_icon);
        return result;
    }

    /**
     * Action Bar 選單事件處理
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;

        // Every branch falls through to return false.
        switch (item.getItemId()) {
            case Constant.MENU_SETUP: // Setting
                intent = new Intent(MeasureAct.this, MeasureSetupAct.class);
                startActivityForResult(intent, INTENT_ID_1);
                break;

            case Constant.MENU_MODE: // Show the list of measure-mode
                showDialog(Constant.MENU_MODE);
                break;

            case Constant.MENU_CALIBRATE: // Calibrate
                // The ruler modes calibrate on screen with the wheel panel, the two sensor modes
                // take an accelerometer baseline through a dialog, and every other mode shows an
                // explanation instead.
                if (mMode == MeasureView.MODE_RULER_LENGTH || mMode == MeasureView.MODE_MEASURING_TAPE || mMode == MeasureView.MODE_CROSS_RULER) {
                    Animation inAni = AnimationUtils.loadAnimation(MeasureAct.this, R.anim.fade_in);
                    llScaleCtrl.startAnimation(inAni);
                    llScaleCtrl.setVisibility(View.VISIBLE);
                    measureView.setIsRulerCal(true);
                    measureView.invalidate();
                } else if (mMode == MeasureView.MODE_SWEEP_LENGTH || mMode == MeasureView.MODE_ANGLE_DISTANCE){
                    showDialog(MENU_SENSOR_CAL_DIALOG);
                } else {
                    showDialog(MENU_WRONG_CAL_DIALOG);
                }
                break;

            case Constant.MENU_MORE_APPS: // More apps
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher"));
                startActivity(intent);
                break;

            case Constant.MENU_HELP: // Help
                intent = new Intent(MeasureAct.this, MeasureHelpAct.class);
                startActivity(intent);
                break;
        }
        return false;
    }

    /**
     * The built-in dialog management calls this once per id and keeps the dialog it returns, so
     * later showDialog calls reuse the same instance.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        /** 繪圖模式列表 */
        String[] modeList = getResources().getStringArray(R.array.measure_mode_list);
        switch (id) {
            case Constant.MENU_MODE:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dlg_mode_list_title);

                /* Press to select mode */
                builder.setItems(modeList, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        /* 模式3與5需要開啟相機功能 */
                        if (((which == 3) || (which == 5)) && !isGetCameraPermission) {
                            mModeTemp = mMode;
                            checkPermissions();
                        }

                        /* 模式4與5需要感測器支持 */
                        if ((which == 5 || which == 4) && sensorType == 0) {
                            showDialog(DLG_NO_SENSOR);
                        } else {
                            setMode(which);
                        }
                    }
                });
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                dialog = builder.create();
                break;

            case MENU_SENSOR_CAL_DIALOG:
                AlertDialog.Builder calibrationBuild = new AlertDialog.Builder(this);
                calibrationBuild.setTitle(R.string.dlg_calibration_title);
                calibrationBuild.setMessage(R.string.dlg_calibration_message);
                calibrationBuild.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The current readings become the zero reference: raw values in sweep
                        // mode, and ten-sample averages in angle mode.
                        if (mMode == MeasureView.MODE_SWEEP_LENGTH || mMode == MeasureView.MODE_ANGLE_DISTANCE) {
                            mCaliAccelX = mAccelX;
                            mCaliAccelY = mAccelY;
                            mCaliAccelZ = mAccelZ;
                            editor.putFloat("pref_measure_cali_accel_x", mCaliAccelX);
                            editor.putFloat("pref_measure_cali_accel_y", mCaliAccelY);
                            editor.putFloat("pref_measure_cali_accel_z", mCaliAccelZ);
                            editor.commit();
                        }
                    }
                });
                calibrationBuild.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                dialog = calibrationBuild.create();
                break;

            case MENU_WRONG_CAL_DIALOG:
                AlertDialog.Builder calibrationMsgBuild = new AlertDialog.Builder(this);
                calibrationMsgBuild.setTitle(R.string.dlg_calibration_title);
                calibrationMsgBuild.setMessage(R.string.measure_dlg_wrong_cal_message);
                calibrationMsgBuild.setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                dialog = calibrationMsgBuild.create();
                break;

            case DLG_NO_SENSOR: /* No Sensor */
                AlertDialog.Builder NoSensorBuild = new AlertDialog.Builder(this);
                NoSensorBuild.setTitle(R.string.measure_dlg_no_sensor_title);
                NoSensorBuild.setMessage(R.string.measure_dlg_no_sensor_message);
                NoSensorBuild.setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                /* User clicked ok button */
                            }
                        });
                dialog = NoSensorBuild.create();
                break;
        }
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.i(TAG, "surfaceCreated()");
        // Calling setMode here starts the camera for a camera mode now that the surface can hold
        // the preview.
        hasSurface = true;
        setMode(mMode);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.i(TAG, "surfaceDestroyed()");
        // Once the flag is false, setMode skips startCamera until a new surface is created.
        hasSurface = false;
    }

    /********************************************************************************************/
    /*                                 functional routines                                      */
    /********************************************************************************************/

    /**
     * 設定繪圖模式
     */
    private void setMode(int mode) {
        // Only these two modes use the camera preview; angle mode hides the pause button and the
        // snapshot.
        if (mode == MeasureView.MODE_LENGTH_RATE || mode == MeasureView.MODE_ANGLE_DISTANCE) {
            llUpper.setPadding(0, 0, 0, 0);                 /* 上方的空間要修改 */
            surfaceView.setVisibility(View.VISIBLE);        /* 暫存View要打開 */
            llCamCtrl.setVisibility(View.VISIBLE);          /* 控制項要打開 */
            if (mode == MeasureView.MODE_ANGLE_DISTANCE) {
                ivCapture.setVisibility(View.GONE);            /* 快照畫面關閉 */
                ibPause.setVisibility(View.GONE);              /* 暫停按鈕關閉 */
            } else {
                // Shows the snapshot again after a mode switch if the preview was frozen before
                // it.
                ivCapture.setVisibility(mIsPaused ? View.VISIBLE : View.GONE); /* 暫停時快照畫面打開 */
                ibPause.setVisibility(View.VISIBLE);           /* 暫停按鈕打開 */
            }

            if(hasSurface) {
                startCamera();
            }
        } else {
            // The action bar overlays the content, so the drawing-only modes pad the top by its
            // height.
            llUpper.setPadding(0, actionBarHeight, 0, 0);       /* 上方的空間要修改 */
            surfaceView.setVisibility(View.GONE);               /* 暫存View要關閉 */
            llCamCtrl.setVisibility(View.GONE);                 /* 控制項要關閉 */
            if (isGetCameraPermission) {
                closeCamera();
            }
        }

        // The mode is saved on every call, so resetPreference restores the most recent one.
        mMode = mode;
        editor.putInt("pref_measure_mode", mMode);
        editor.commit();
        // Has to run after mMode is updated, because sensorOnOff reads the field and not the
        // argument.
        sensorOnOff();                              /* 只有在模式4與5才讓感測器打開 */
        measureView.setMode(mode);
        measureView.setCameraViewAngle(mCameraViewAngle);
        measureView.invalidate();
    }

    private void checkPermissions () {
        // Before API 23 there are no runtime permissions, so install-time granting is enough.
        if (Build.VERSION.SDK_INT < 23) {
            Log.i(TAG, "Permission is granted");
            isGetCameraPermission = true;
        } else if (checkSelfPermission(NEED_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "All permissions are granted");
            isGetCameraPermission = true;
        } else {
            Log.i(TAG, "Some permissions are revoked");
            // Request code 1 is not checked by the result handler.
            ActivityCompat.requestPermissions(this, NEED_PERMISSIONS, 1);
        }
    }

    /**
     * 重設偏好設定
     */
    private void resetPreference(){
        // Both pref and a new editor are obtained on every call; the editor is then shared by all
        // the later writes.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        editor = pref.edit();

        mKeepScreenOn = pref.getBoolean("pref_measure_keep_screen_on", false);
        mCaliAccelX = pref.getFloat("pref_measure_cali_accel_x", 0.0f);
        mCaliAccelY = pref.getFloat("pref_measure_cali_accel_y", 0.0f);
        // The default z baseline of 9.8 approximates gravity, which gives sensible angles before
        // any calibration.
        mCaliAccelZ = pref.getFloat("pref_measure_cali_accel_z", 9.8f);
        mMode = pref.getInt("pref_measure_mode", 0);
        mHeight = pref.getFloat("pref_measure_input_height", 180.0f);
        mUnit = pref.getString("pref_measure_unit", "cm");
        mTheme = pref.getString("pref_measure_theme", "dark");
        mRulerScaleFactor = pref.getFloat("pref_measure_ruler_scale_factor", 1f);

        if (mKeepScreenOn) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    /**
     * 開啟相機
     */
    private void startCamera() {
        if (isGetCameraPermission) {
            // Initialises CameraManager, then opens the driver on the current surfaceHolder, then
            // reads the camera's abilities; the null check comes before initControl, which needs
            // the camera object.
            CameraManager.init(this);   /* 初始化相機管理員 */
            initCamera(surfaceHolder);  /* 開始此Activity的相機相關資訊 */
            // A camera that can't be opened (initCamera has said so) leaves no camera controls.
            if (CameraManager.get().camera == null) {
                llCamCtrl.setVisibility(View.GONE);
                return;
            }
            initControl();              /* 取得相機資訊 */
            /* 開啟取景器 */
            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 對相機進行設定
     * @param surfaceHolder 畫面控制器
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (isGetCameraPermission) {
            try {
                CameraManager.get().openDriver(surfaceHolder, 0);
                // pvHandler is created only once and is kept until closeCamera quits it and sets
                // it to null.
                if (pvHandler == null) {
                    pvHandler = new CameraPreviewHandler();
                }

            } catch (IOException ioe) {
                // An open failure is logged and shown as a toast; startCamera then finds no camera
                // and hides the controls.
                Log.w(TAG, ioe);
                ToastManager.makeToast(this, R.string.toast_camera_fail, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * 對相機顯示的東西進行設定
     */
    private void initControl(){
        if (isGetCameraPermission) {
            /* Need the camera */
            mCamera = CameraManager.get().camera;
            // mParameters is cached here; later zoom and flash changes edit it and write it back
            // with setParameters.
            mParameters = mCamera.getParameters();
            mMaxZoomLevel = mParameters.getMaxZoom();

            /* 取得支援的閃光燈模式 */
            List<String> modeList = mParameters.getSupportedFlashModes();
            mExFlashOk = false;
            if (modeList != null) {
                for (int i = 0; i < modeList.size(); i++) {
                    Log.i(TAG, "flashMode[" + i + "] = " + modeList.get(i));
                    // Only torch mode counts as flash support, because the flash button keeps the
                    // light on continuously.
                    if (modeList.get(i).equals(Camera.Parameters.FLASH_MODE_TORCH)){
                        mExFlashOk = true;
                        Log.i(TAG, "There is Parameters.FLASH_MODE_TORCH!!!");
                    }
                }
            }

            /* Get max ZoomLevel */
            if (mParameters.isZoomSupported()) {
                sbZoomControl.setMax(mMaxZoomLevel);
            } else {
                sbZoomControl.setVisibility(View.GONE);
            }

            if (!mExFlashOk) {
                ToastManager.makeToast(this, R.string.toast_no_exflash, Toast.LENGTH_LONG);
            }

            // A NullPointerException during the lookup falls back to the 50-degree default.
            try {
                mCameraViewAngle = mParameters.getHorizontalViewAngle();
            } catch (NullPointerException e) {
                mCameraViewAngle = 50.0f;
            }

        }
    }

    /**
     * 關閉相機
     */
    private void closeCamera() {
        // The preview handler is stopped before the driver closes; each step is skipped or its
        // error is caught, so closing twice is tolerated.
        if (pvHandler != null) {
            pvHandler.quitSynchronously();
            pvHandler = null;
        }
        try {
            CameraManager.get().closeDriver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 開啟或關閉閃光燈
     * 同時也進行UI的變更
     */
    private boolean setFlashOnOff(boolean isFlashOn) {

        /* 狀態切換 */

        if (isFlashOn){
            // Turning off needs only mParameters, while turning on also needs torch support.
            if (mParameters != null) {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                ibFlashOnOff.setImageResource(R.drawable.ib_icon_flash);
                isFlashOn = false;
            }
        } else {
            // Without torch mode (initControl has said so) the flash stays off.
            if (mParameters != null && mExFlashOk) {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                ibFlashOnOff.setImageResource(R.drawable.ib_icon_flash_off);
                isFlashOn = true;
            }
        }

        /* 設定燈光模式 */
        if (mCamera != null) {
            try {
                mCamera.setParameters(mParameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The changed camera is handed back to CameraManager after its parameters are written.
            CameraManager.get().setCamera(mCamera);
        }
        return isFlashOn;
    }

    /**
     * 執行自動對焦
     */
    private void doAutoFocus() {
        // Sends what 10 to the preview handler, which handles focusing.
        Message msg = new Message();
        msg.what = 10;
        pvHandler.sendMessage(msg);
        Log.i(TAG, "AutoFocusing");
    }

    /**
     * 設定放大焦距
     * @param level 放大倍率
     */
    private void setZoomLevel(int level) {
        // Relies on mParameters having been set by initControl.
        mParameters.setZoom(level);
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
     * 計算出長度量測的位移直
     */
    public float calSweepLength(float x, float y, float z, long millTime) {
        long timeInterval;  /* 時間間距 */

        /* 一開始時要將初始時間賦予,同時不進行下列運算 */
        if (swapMillTime == 0) {
            swapMillTime = millTime;
        } else {
            // Simple double integration with v += a·t and d += v·t. For example, x = 1.0 over a
            // 100 ms interval gives a velocity of 0.1 and adds 0.01 to mLength.
            timeInterval = millTime - swapMillTime;
            float time = timeInterval / 1000f;
            swapMillTime = millTime;


            /* 計算出速度與位移 */
            mVelocity += x * time;
            mLength += mVelocity * time;
        }

        // Multiplies by 100 and rounds to two decimals, so accelerometer metres come out as
        // centimetres. For example, mLength 0.012345 gives round(123.45) = 123 and then 1.23.
        return (Math.round(mLength * 10000f) / 100f);
    }

    /**
     * 感測器的變化感測開關。
     * 只有在模式4與5才會被打開
     */
    private void sensorOnOff() {
        // When sensorType is 0, nothing is started or stopped.
        if (sensorType != 0) {
            if (mMode == MeasureView.MODE_ANGLE_DISTANCE || mMode == MeasureView.MODE_SWEEP_LENGTH) {
                sc.startSensor(sensorType , SensorManager.SENSOR_DELAY_GAME);
            } else {
                sc.stopSensor(sensorType);
            }
        }
    }


    /**
     * 將感測器的量平均,盡量讓量測值變得穩定
     * @param x 傳入當下x
     * @param y 傳入當下y
     * @param z 傳入當下z
     * @return 回傳平均值
     */
    private float[] sensorAverage(float x, float y, float z) {
        // Shifts the window one place toward the oldest slot, puts the new sample in slot 9, and
        // returns the mean of all ten samples for each axis.
        float[][] tempArray = new float[3][10];
        float temp[] = new float[3];
        float average[] = new float[3];

        /* 備份原有的陣列 */
        for (int i = 0; i < 10; i++) {
            tempArray[0][i] = mAverage[0][i];
            tempArray[1][i] = mAverage[1][i];
            tempArray[2][i] = mAverage[2][i];
        }

        /* 將舊值往前推得到新陣列 */
        for (int i = 0; i < 9; i++) {
            mAverage[0][i] = tempArray[0][i + 1];
            mAverage[1][i] = tempArray[1][i + 1];
            mAverage[2][i] = tempArray[2][i + 1];
        }

        /* 將最新的加速值放在新陣列裡 */
        mAverage[0][9] = x;
        mAverage[1][9] = y;
        mAverage[2][9] = z;

        /* 計算 */
        for (int i = 0; i < 10; i++) {
            temp[0] += mAverage[0][i];
            temp[1] += mAverage[1][i];
            temp[2] += mAverage[2][i];
        }

        /* 取得 平均值 */
        average[0] = temp[0] / 10;
        average[1] = temp[1] / 10;
        average[2] = temp[2] / 10;

        return average;
    }

    /**
     * Created during construction on the main thread, so it runs camera setup and snapshot display
     * on the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_START_CAMERA:
                    setZoomLevel(mZoomLevel);   /* 初始預設放大倍率 */
                    // Passing the negation makes setFlashOnOff set the stored state again: false
                    // turns the torch off, and true turns it back on. The return value is ignored,
                    // so mIsFlashOn does not change.
                    setFlashOnOff(!mIsFlashOn); /* 預設將閃光燈關閉 */
                    sbZoomControl.setProgress(mZoomLevel);
                    break;
                case MESSAGE_PREVIEW_CALLBACK:
                    // Clearing the callback stops further frames from being captured, so the
                    // snapshot stays fixed.
                    mCamera.setPreviewCallback(null);
                    ivCapture.setImageBitmap(captureImg);
                    ivCapture.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        // Converts the preview frame to JPEG, decodes it into a Bitmap, rotates it upright, then
        // asks mHandler to show it.
        public void onPreviewFrame(byte[] data, final Camera camera) {
            Log.d(TAG, "onPreviewFrame()");
            Camera.Parameters parameters = camera.getParameters();
            int width = parameters.getPreviewSize().width;
            int height = parameters.getPreviewSize().height;

            int format = parameters.getPreviewFormat();



            Log.d(TAG, "width = " + width + "  height = " + height);

            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            YuvImage yuvImage = new YuvImage(data, format, width, height, null);
            // Encodes the full frame at JPEG quality 100.
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, output);

            Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(0, info);

            int degrees = 0;
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }
            Log.d(TAG, "degrees = " + degrees);

            // Turns the frame to match the display. For example, a sensor orientation of 90 with
            // the screen at ROTATION_0 gives 90, and at ROTATION_90 gives 0.
            int result = (info.orientation - degrees + 360) % 360;
            Log.d(TAG, "result = " + result);


            captureImg = BitmapFactory.decodeByteArray(output.toByteArray(), 0, output.size());
            captureImg = Static.rotate(captureImg, result);

            Message msg = mHandler.obtainMessage();
            msg.what = MESSAGE_PREVIEW_CALLBACK;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 顯示轉盤的adapter.
     */
    private class WheelMeasureAdapter extends AbstractWheelTextAdapter {
        /**
         * The context is kept so getItem can build new views.
         */
        private Context ctx;
        private ViewHolder holder;

        protected WheelMeasureAdapter(Context context) {
            super(context);
            this.ctx = context;
        }

        /**
         * Every position shows the same dial image; a recycled view already holds its ViewHolder
         * in its tag.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();

                holder.img= new ImageView(ctx);
                LinearLayout.LayoutParams imgPar = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.img.setLayoutParams(imgPar);
                holder.img.setAdjustViewBounds(true);
                holder.img.setImageResource(R.drawable.wheel_dial);
                holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.ll= new LinearLayout(ctx);
                AbsListView.LayoutParams llPar = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.ll.setLayoutParams(llPar);
                holder.ll.setOrientation(LinearLayout.VERTICAL);
                holder.ll.setGravity(Gravity.CENTER);
                holder.ll.addView(holder.img);
                holder.ll.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return holder.ll;
        }

        public class ViewHolder {
            ImageView img;
            LinearLayout ll;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Returns null because the items are images only and have no text.
            return null;
        }

        @Override
        public int getItemsCount() {
            // Fixes the 0 to 99 range that the calibration buttons and the listener's modulo 100
            // depend on.
            return 100;
        }
    }

}
