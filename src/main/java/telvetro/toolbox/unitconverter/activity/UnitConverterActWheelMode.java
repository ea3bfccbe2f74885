/*
 * Runs the wheel-style unit converter screen: a keypad builds a number as a raw string, two wheels
 * pick the source and target unit, and the converted value is recomputed whenever the input text
 * or a wheel changes. A background task (resetUnit) loads unit names, rates and favorites for the
 * chosen category. After that, resetViews filters them down to the favorite units and rebuilds
 * both wheels. Currency rates come from a downloaded file, which needs storage permission on newer
 * platforms, while temperature and fuel use their own calculations. Category, wheel positions and
 * favorites are kept per category in the default shared preferences.
 */
package telvetro.toolbox.unitconverter.activity;

import abc.toolboxfree.R;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.dialog.WaitDlg;
import telvetro.helper.drawable.BGDrawable;
import telvetro.helper.toast.ToastManager;
import telvetro.helper.view.setting.ViewSetting;
import telvetro.toolbox.unitconverter.dialog.ConverterCategorySelectDialog;
import telvetro.toolbox.unitconverter.dialog.ConverterMultiChoiceListDialog;
import telvetro.toolbox.unitconverter.helper.UnitConverterPublic;
import telvetro.toolbox.unitconverter.object.Currency;
import telvetro.toolbox.unitconverter.object.Flag;
import telvetro.wheel.widget.OnWheelChangedListener;
import telvetro.wheel.widget.WheelView;
import telvetro.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A category switch flows through tempCategory: dialogs and permission results set it,
 * DataLoadAsyncTask loads it, and only a load that produced units copies it into mCategory.
 */
public class UnitConverterActWheelMode extends Activity {
    /**
     * Both storage permissions are checked together before currency category 301 loads on API 23
     * and up, and they also form the request whose answer onRequestPermissionsResult handles.
     */
    private final String[] NEED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final String TAG = getClass().getSimpleName();
    /**
     * Favorite-filtered unit data, rebuilt by resetViews. Position k in each list is the unit
     * shown at wheel position k, so the wheel indexes read all of these lists directly. aFlagId is
     * filled only for category 301.
     */
    private ArrayList<Integer> aFlagId = new ArrayList<Integer>();
    private ArrayList<String> aMainUnit = new ArrayList<String>();
    /**
     * Value per favorite unit: the factor from convertingRate for ordinary categories, the unit's
     * original index for fuel (302), and nothing at all for temperature (105).
     */
    private ArrayList<Double> aRate = new ArrayList<Double>();
    private ArrayList<String> aSubUnit = new ArrayList<String>();
    /**
     * One Flag per parsed currency, rebuilt by refreshExRate and searched by resource name to pick
     * each currency's flag.
     */
    private ArrayList<Flag> aUCF = new ArrayList<Flag>();
    /**
     * Stays null unless the version name contains "F", which is why every lifecycle call on it is
     * null-checked.
     */
    private BannerAdController bac;
    /**
     * Flag drawable id per currency, set only by refreshExRate and copied into aFlagId for the
     * favorite units.
     */
    private int[] flagId;
    /**
     * Rate strings read from resources; resetViews parses them into convertingRate. resetUnit does
     * not assign it for 105, 301 or 302.
     */
    private String[] convertRate;
    /**
     * Numeric rate per unit: parsed from convertRate, or for 301 filled straight from the parsed
     * currency list.
     */
    private double[] convertingRate;
    /**
     * Full, unfiltered arrays for the loaded category. Index i of mainUnit, subUnit, favorite,
     * convertingRate and (for 301) flagId all describe the same unit.
     */
    private String[] mainUnit;
    private String[] subUnit;
    /**
     * One flag per entry of mainUnit; null until the first resetPreference(int) runs.
     */
    private boolean[] favorite;
    private float btnTextSize;
    private float categoryTextSize;
    private float titleTextSize;
    private float valueTextSize;
    /**
     * Category code: the hundreds digit selects the group (1 general, 2 engineering, 3 living) and
     * the remainder is the 1-based position within it, so 204 is the fourth engineering entry.
     */
    private int mCategory = 101;
    /**
     * One percent of the screen width in pixels, the base unit for margins, paddings, backgrounds
     * and wheel rows.
     */
    private int pad;
    private int screenH;
    private int screenW;
    private ImageView ivFavorite;
    private ImageView tInFlag;
    private ImageView tOutFlag;
    private ImageView tUnitCategoryIcon;
    /**
     * Re-applies both saved wheel positions with animation. onPostExecute sends it a message 100
     * ms after it has rebuilt the wheels.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Moves to the stored indexes, which resetViews may have reset to 0 when they were out
            // of range.
            mWheelIn.setCurrentItem(mWheelInIndex, true);
            mWheelOut.setCurrentItem(mWheelOutIndex, true);
        }
    };
    private LinearLayout lCategoryLayout;
    private LinearLayout llWheel;
    /**
     * Raw number being typed, e.g. "-12.5", and always the value fed to the calculations; tInText
     * only shows a formatted copy. It starts as "0" and returns to "0" on clear.
     */
    private String mInputText = "0";
    /**
     * Loaded from preferences and turned into FLAG_KEEP_SCREEN_ON by resetPreference().
     */
    private boolean mKeepScreenOn = false;
    /**
     * Shared by keys 1–9: each appends its digit through addText and redraws tInText, whose
     * watcher then recomputes the output. Key 0 and the dot key have their own handlers for the
     * decimal cases.
     */
    View.OnClickListener mNumClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.converter_act_wheel_mode_tv_1:
                    mInputText = mUCP.addText(mInputText, "1");
                    break;
                case R.id.converter_act_wheel_mode_tv_2:
                    mInputText = mUCP.addText(mInputText, "2");
                    break;
                case R.id.converter_act_wheel_mode_tv_3:
                    mInputText = mUCP.addText(mInputText, "3");
                    break;
                case R.id.converter_act_wheel_mode_tv_4:
                    mInputText = mUCP.addText(mInputText, "4");
                    break;
                case R.id.converter_act_wheel_mode_tv_5:
                    mInputText = mUCP.addText(mInputText, "5");
                    break;
                case R.id.converter_act_wheel_mode_tv_6:
                    mInputText = mUCP.addText(mInputText, "6");
                    break;
                case R.id.converter_act_wheel_mode_tv_7:
                    mInputText = mUCP.addText(mInputText, "7");
                    break;
                case R.id.converter_act_wheel_mode_tv_8:
                    mInputText = mUCP.addText(mInputText, "8");
                    break;
                case R.id.converter_act_wheel_mode_tv_9:
                    mInputText = mUCP.addText(mInputText, "9");
                    break;
            }

            // The whole raw string is formatted here, without the split at the dot that the 0,
            // sign and delete keys use.
            tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory));
        }
    };
    private TextView tInMainUnitText;
    private TextView tInSubUnitText;
    private TextView tInText;
    private TextView tOutMainUnitText;
    private TextView tOutSubUnitText;
    private TextView tOutText;
    private TextView tUnitCategory;
    private TextView tv0;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private TextView tv7;
    private TextView tv8;
    private TextView tv9;
    private TextView tvAc;
    private TextView tvDel;
    private TextView tvDot;
    private TextView tvSign;
    private TextView tvSwap;
    /**
     * Provides the text editing, formatting, download, parsing and conversion helpers used
     * throughout.
     */
    private UnitConverterPublic mUCP = new UnitConverterPublic();
    private WheelView mWheelIn;
    private WheelView mWheelOut;
    /**
     * Replaced in resetPreference(int) by the stored setting, whose default there is false.
     */
    private boolean mWheelCyclic = true;
    /**
     * Category being switched to; it differs from mCategory only while a load or a permission
     * request is pending.
     */
    private int tempCategory = 101;
    /**
     * Current wheel positions. They index the favorite lists, not mainUnit.
     */
    private int mWheelInIndex;
    private int mWheelOutIndex;

    /**
     * Stores the input wheel's new position, then refreshes labels, flags and the result for the
     * new pair.
     */
    OnWheelChangedListener wheelInChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            Log.d(TAG, "old = " + oldValue + "  new = " + newValue);
            mWheelInIndex = newValue;
            resetFocusedValue();
        }
    };
    /**
     * Same as the input listener, for the output wheel's position.
     */
    OnWheelChangedListener wheelOutChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            Log.d(TAG, "old = " + oldValue + "  new = " + newValue);
            mWheelOutIndex = newValue;
            resetFocusedValue();
        }
    };

    /**
     * Measures the screen before setSizeMembers, since every size derives from screenW, then reads
     * preferences, binds views and handlers, and starts the first load. At that moment mCategory
     * equals tempCategory, so a first load that yields nothing falls back to category 101 in
     * onPostExecute.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        setSizeMembers();
        setContentView(R.layout.unit_converter_act_wheel_mode);
        // Ads appear only on builds whose version name contains "F".
        if (Static.getVersionName(this).contains("F")) {
            bac = new BannerAdController(this);
            bac.bannerAdInLinearLayout(R.id.unit_converter_act_wheel_mode_lower_layout, AdSize.SMART_BANNER);
        }
        // Must run before the load task starts, because it sets mCategory and tempCategory, which
        // DataLoadAsyncTask reads.
        resetPreference();
        lCategoryLayout = (LinearLayout) findViewById(R.id.converter_act_wheel_mode_ll_category);
        llWheel = (LinearLayout) findViewById(R.id.converter_act_wheel_mode_ll_wheel);
        tUnitCategory = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_unit_category);
        tUnitCategoryIcon = (ImageView) findViewById(R.id.converter_act_wheel_mode_iv_unit_category);
        tInFlag = (ImageView) findViewById(R.id.converter_act_wheel_mode_iv_input_flag);
        tInText = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_input_text);
        tInMainUnitText = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_input_main_unit);
        tInSubUnitText = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_input_sub_unit);
        tOutFlag = (ImageView) findViewById(R.id.converter_act_wheel_mode_iv_out_flag);
        tOutText = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_output_text);
        tOutMainUnitText = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_output_main_unit);
        tOutSubUnitText = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_output_sub_unit);
        ivFavorite = (ImageView) findViewById(R.id.converter_act_wheel_mode_iv_favorite);
        tv0 = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_0);
        tv1 = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_1);
        tv2 = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_2);
        tv3 = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_3);
        tv4 = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_4);
        tv5 = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_5);
        tv6 = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_6);
        tv7 = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_7);
        tv8 = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_8);
        tv9 = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_9);
        tvDot = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_dot);
        tvDel = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_del);
        tvAc = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_ac);
        tvSign = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_sign);
        tvSwap = (TextView) findViewById(R.id.converter_act_wheel_mode_tv_swap);
        tv1.setOnClickListener(mNumClickListener);
        tv2.setOnClickListener(mNumClickListener);
        tv3.setOnClickListener(mNumClickListener);
        tv4.setOnClickListener(mNumClickListener);
        tv5.setOnClickListener(mNumClickListener);
        tv6.setOnClickListener(mNumClickListener);
        tv7.setOnClickListener(mNumClickListener);
        tv8.setOnClickListener(mNumClickListener);
        tv9.setOnClickListener(mNumClickListener);
        // Tapping the category bar opens the category dialog (id 1).
        lCategoryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(1);
            }
        });
        ivFavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Temperature has no favorites editor, so it shows alert 5 instead.
                if (mCategory == 105) showDialog(5);
                else showDialog(2);
            }
        });
        // With a dot and under 12 characters, only the part before the dot is formatted and the
        // part after it is appended as typed. For example, "3.10" is shown as
        // formatChangeToDecimal("3") followed by ".10".
        tv0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mInputText = mUCP.addText(mInputText, "0");
                if (mInputText.contains(".") && mInputText.length() < 12) {
                    String[] st = mInputText.split("\\.");
                    // For a "-0" integer part the handler writes its own minus in front of
                    // formatChangeToDecimal("-0"). For example, "-0.05" becomes "-" + that
                    // formatted text + ".05".
                    if (st[0].equals("-0")) {
                        tInText.setText("-" + mUCP.formatChangeToDecimal(st[0], mCategory) + "." + st[1]);
                    } else {
                        tInText.setText(mUCP.formatChangeToDecimal(st[0], mCategory) + "." + st[1]);
                    }
                } else {
                    tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory));
                }
            }
        });
        // A second dot is ignored: when the input already contains one and is not "0", neither
        // branch changes anything. "0" and "-0" are shown raw once the dot is added, and any other
        // number shows its formatted integer part plus a trailing dot.
        tvDot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mInputText.equals("0") || mInputText.contains(".")) {
                    if (mInputText.equals("0")) {
                        mInputText = mUCP.addText(mInputText, "0.");
                        tInText.setText(mInputText);
                    }
                } else {
                    if (mInputText.equals("-0")) {
                        mInputText = mUCP.addText(mInputText, ".");
                        tInText.setText(mInputText);
                    } else {
                        mInputText = mUCP.addText(mInputText, ".");
                        tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory) + ".");
                    }
                }
            }
        });
        // Backspace on the raw string. A lone "-" left over becomes "0" (e.g. "-5" → "-" → "0"), a
        // single non-zero digit becomes "0", and "0" itself is left alone. The redisplay cases
        // mirror those of the sign key.
        tvDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mInputText.length() > 1) {
                    // Drops the last character. For example, "12.5" becomes "12.", which then
                    // takes the trailing-dot branch below.
                    mInputText = mInputText.substring(0, mInputText.length() - 1);
                    if (mInputText.equals("-")) {
                        mInputText = "0";
                        tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory));
                    } else if (mInputText.contains(".") && mInputText.length() < 12) {
                        if (!mInputText.substring(mInputText.length() - 1).equals(".")) {
                            String[] st = mInputText.split("\\.");
                            if (st[0].equals("-0")) {
                                tInText.setText("-" + mUCP.formatChangeToDecimal(st[0], mCategory) + "." + st[1]);
                            } else {
                                tInText.setText(mUCP.formatChangeToDecimal(st[0], mCategory) + "." + st[1]);
                            }
                        } else {
                            if (mInputText.contains("-0")) {
                                tInText.setText("-" + mUCP.formatChangeToDecimal(mInputText, mCategory) + ".");
                            } else {
                                tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory) + ".");
                            }
                        }
                    } else {
                        // Plain "-0" is shown literally instead of being formatted.
                        if (mInputText.equals("-0")) {
                            tInText.setText("-0");
                        } else {
                            tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory));
                        }
                    }
                } else if (mInputText.length() == 1) {
                    if (!mInputText.equals("0")) {
                        // Any single non-zero digit clears to "0"; "0" needs no change and is not
                        // redrawn.
                        mInputText = "0";
                        tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory));
                    }
                }
                Log.i(TAG, "inputText = " + mInputText);
            }
        });
        // Clears the input to "0" and redraws it, which also recomputes the output through the
        // watcher.
        tvAc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mInputText = "0";
                tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory));
                Log.i(TAG, "inputText = " + mInputText);
            }
        });
        // Toggles the sign by adding or removing a leading minus: "0" becomes "-0", and "-0"
        // returns to "0" through the first branch. For example, "12.5" becomes "-12.5", which is
        // split at the dot into "-12" and "5" and shown as formatted "-12" followed by ".5".
        tvSign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removes the first character, which is where the else branch places the minus.
                if (mInputText.contains("-")) {
                    mInputText = mInputText.substring(1, mInputText.length());
                } else {
                    if (mInputText.equals("0")) {
                        mInputText = "-0";
                    } else {
                        mInputText = "-" + mInputText;
                    }
                }
                // Values of 12 or more characters skip the split and are formatted whole.
                if (mInputText.contains(".") && mInputText.length() < 12) {
                    if (!mInputText.substring(mInputText.length() - 1).equals(".")) {
                        String[] st = mInputText.split("\\.");
                        if (st[0].equals("-0")) {
                            tInText.setText("-" + mUCP.formatChangeToDecimal(st[0], mCategory) + "." + st[1]);
                        } else {
                            tInText.setText(mUCP.formatChangeToDecimal(st[0], mCategory) + "." + st[1]);
                        }
                    } else {
                        if (mInputText.contains("-0")) {
                            tInText.setText("-" + mUCP.formatChangeToDecimal(mInputText, mCategory) + ".");
                        } else {
                            tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory) + ".");
                        }
                    }
                } else {
                    if (mInputText.equals("-0")) {
                        tInText.setText("-0");
                    } else {
                        tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory));
                    }
                }
                Log.i(TAG, "inputText = " + mInputText);
            }
        });
        // Swaps the units by moving each wheel to the other's position. The change listeners then
        // store the new indexes and redraw the result.
        tvSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWheelIn.setCurrentItem(mWheelOutIndex, true);
                mWheelOut.setCurrentItem(mWheelInIndex, true);
            }
        });
        // Central recalculation, triggered by every setText on tInText. It reads the raw
        // mInputText rather than the displayed text and picks the formula by category: temperature
        // by wheel positions, fuel by the unit indexes kept in aRate, and everything else by the
        // two rate factors.
        tInText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                double result;
                if (mCategory == 105) {
                    result = mUCP.calTemperatureResult(mInputText, mWheelInIndex, mWheelOutIndex);
                } else if (mCategory == 302) {
                    // intValue turns the stored index back into an integer, e.g. 2.0 becomes unit
                    // 2 of fuel_main_unit_list.
                    result = mUCP.calFuelResult(mInputText, aRate.get(mWheelInIndex).intValue(), aRate.get(mWheelOutIndex).intValue());
                } else {
                    result = mUCP.calResult(mInputText, aRate.get(mWheelInIndex), aRate.get(mWheelOutIndex));
                }
                // The double becomes a string through String.valueOf before formatting, e.g. 0.5
                // gives "0.5".
                tOutText.setText(mUCP.formatChangeToDecimal(String.valueOf(result), mCategory));
            }
        });

        // First load, for the category that resetPreference() read from preferences.
        new DataLoadAsyncTask().execute();
    }

    /**
     * Sizes, backgrounds, margins and paddings are reapplied on every resume; they depend only on
     * screenW and pad from onCreate.
     */
    protected void onResume() {
        if (bac != null) bac.resumeAd();
        super.onResume();
        setTextSize();
        setBGDrawable();
        setMargins();
        setPaddings();
        Log.i(TAG, "onResume()");
    }

    public void onPause() {
        if (bac != null) bac.pauseAd();
        super.onPause();
    }

    /** Back from the settings: keep screen on and the wheels' wrapping apply at once. */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the category and its wheel indexes from preferences, then rebuilds with the unit
        // arrays already in memory, so no new load task runs.
        super.onActivityResult(requestCode, resultCode, data);
        resetPreference();
        resetViews(mCategory);
    }

    /**
     * Saves the category, wheel positions and favorites every time the screen stops.
     */
    protected void onStop() {
        super.onStop();
        savePreference();
        Log.i(TAG, "onStop()");
    }

    protected void onDestroy() {
        if (bac != null) bac.destroyAd();
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both permissions are rechecked directly instead of reading grantResults. Only when both
        // are granted does the pending tempCategory (301) load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(NEED_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(NEED_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "All permissions are granted");
                // Loads the currency category still held in tempCategory.
                new DataLoadAsyncTask().execute();
            } else {
                Toast.makeText(this, R.string.converter_act_toast_need_write_permission, Toast.LENGTH_LONG).show();
                // Refused: the category shown stays the one that later loads reload.
                tempCategory = mCategory;
            }
        }
    }

    /**
     * Builds dialogs by id: 0 mode choice, 1 category, 2 favorites, 4 too-few-favorites alert, 5
     * temperature alert. Dialogs returned from here are kept by the activity and reused on later
     * showDialog calls. Ids 1 and 2 instead build and show a fresh dialog each time from the
     * current category and favorites, then return null.
     */
    protected Dialog onCreateDialog(int id) {
        Resources r = getResources();
        switch (id) {
            case 0:
                return new AlertDialog.Builder(UnitConverterActWheelMode.this)
                        .setTitle(R.string.converter_dlg_list_mode_title)
                        .setItems(
                                getResources().getStringArray(R.array.converter_mode_list),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The chosen index is stored as pref_converter_mode. Index
                                        // 1 opens the list-mode screen and closes this one; any
                                        // other index stays here.
                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(UnitConverterActWheelMode.this).edit();
                                        editor.putInt("pref_converter_mode", which);
                                        editor.commit();
                                        if (which == 1) {
                                            startActivity(new Intent(UnitConverterActWheelMode.this, UnitConverterActListMode.class));
                                            finish();
                                        }
                                    }
                                }
                        )
                        .setNegativeButton(R.string.btn_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                }
                        )
                        .create();
            case 1:
                ConverterCategorySelectDialog CCSDlg = new ConverterCategorySelectDialog(this, r.getString(R.string.converter_dlg_list_categoty_title), mCategory);
                CCSDlg.setOnListSelectListener(new ConverterCategorySelectDialog.OnListSelectListener() {
                    @Override
                    public void onListSelected(int which) {
                        // Saves the category being left before tempCategory changes, because
                        // savePreference writes under mCategory.
                        savePreference();
                        tempCategory = which;
                        // Only currency (301) needs storage access. Below API 23 it loads
                        // directly; from API 23 the permissions are checked, or requested, leaving
                        // the load to onRequestPermissionsResult.
                        if (tempCategory != 301) {
                            new DataLoadAsyncTask().execute();
                        } else {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                new DataLoadAsyncTask().execute();
                            } else {
                                if (checkSelfPermission(NEED_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED &&
                                        checkSelfPermission(NEED_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
                                    Log.i(TAG, "All permissions are granted");
                                    new DataLoadAsyncTask().execute();
                                } else {
                                    Log.i(TAG, "Some permissions are revoked");
                                    // Request code 1; onRequestPermissionsResult does not inspect
                                    // the code and reacts to any answer.
                                    ActivityCompat.requestPermissions(UnitConverterActWheelMode.this, NEED_PERMISSIONS, 1);
                                }
                            }
                        }
                    }
                });
                CCSDlg.setButton(DialogInterface.BUTTON_NEGATIVE, r.getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                CCSDlg.show();
                break;
            case 2:
                // Edits the favorites of the loaded category, listing the full unit arrays with
                // their current ticks.
                final ConverterMultiChoiceListDialog MCLDlg = new ConverterMultiChoiceListDialog(
                        this, r.getString(R.string.converter_dlg_list_favorite_title), mCategory, mainUnit, subUnit, flagId, favorite
                );
                MCLDlg.setButton(DialogInterface.BUTTON_POSITIVE, r.getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                boolean[] favoriteTemp = MCLDlg.getSelectedRowPosition();
                                int counter = 0;
                                // Counts the ticked units; at least two are needed for the choice
                                // to be kept.
                                for (boolean selected : favoriteTemp) {
                                    if (selected) {
                                        counter++;
                                    }
                                }
                                if (counter > 1) {
                                    // Adopts and stores the new selection, then reloads through
                                    // DataLoadAsyncTask so resetViews rebuilds the wheels with
                                    // only the ticked units.
                                    favorite = favoriteTemp;
                                    savePreference();
                                    new DataLoadAsyncTask().execute();
                                    MCLDlg.cancel();
                                } else {
                                    // Too few ticked: favorite stays as it was, and alert 4 offers
                                    // a retry.
                                    showDialog(4);
                                }
                            }
                        });
                MCLDlg.setButton(DialogInterface.BUTTON_NEGATIVE, r.getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MCLDlg.cancel();
                            }
                        });
                MCLDlg.show();
                break;
            case 4:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.converter_dlg_alart_favorite_title)
                        .setMessage(R.string.converter_dlg_alart_favorite_massage)
                        .setPositiveButton(R.string.btn_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }
                        )
                        .setNeutralButton(R.string.btn_retry,
                                new DialogInterface.OnClickListener() {
                                    // Retry reopens the favorites dialog.
                                    public void onClick(DialogInterface dialog, int which) {
                                        showDialog(2);
                                    }
                                }
                        )
                        .create();
            case 5:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.converter_dlg_alart_temperature_title)
                        .setMessage(R.string.converter_dlg_alart_temperature_massage)
                        .setPositiveButton(R.string.btn_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }
                        )
                        .create();
            default:
                // Unknown ids produce no dialog.
                return null;
        }
        return null;
    }

    /**
     * The more-apps entry is left out of builds whose version name contains "T".
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, Constant.MENU_SETUP, Menu.NONE, R.string.menu_setup).setIcon(R.drawable.setup_icon);
        menu.add(Menu.NONE, Constant.MENU_MODE, Menu.NONE, R.string.menu_mode).setIcon(R.drawable.measure_mode_icon);
        if (!Static.getVersionName(this).contains("T")) {
            menu.add(Menu.NONE, Constant.MENU_MORE_APPS, Menu.NONE, R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);
        }
        menu.add(0, Constant.MENU_HELP, 0, R.string.menu_help).setIcon(R.drawable.help_icon);
        return result;
    }

    /**
     * Setup is started for a result so that onActivityResult can apply changed settings when it
     * returns.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Constant.MENU_SETUP:
                startActivityForResult(new Intent(this, UnitConverterSetupAct.class), 0);
                break;
            case Constant.MENU_MODE:
                showDialog(0);
                break;
            case Constant.MENU_MORE_APPS:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleVendor")));
                break;
            case Constant.MENU_HELP:
                startActivity(new Intent(this, UnitConverterHelpAct.class));
                break;
        }
        return false;
    }

    /**
     * Loads unit names and rate strings for a category from resources into mainUnit, subUnit and
     * convertRate. Temperature (105) and fuel (302) set only the names. Currency (301) delegates
     * to refreshExRate, whose code becomes the return value, and every other category returns 0.
     * It is called from the background step of DataLoadAsyncTask.
     */
    public int resetUnit(int category) {
        int errorCode = 0;
        switch (category) {
            case 101:
                mainUnit = getResources().getStringArray(R.array.length_main_unit_list);
                subUnit = getResources().getStringArray(R.array.length_sub_unit_list);
                convertRate = getResources().getStringArray(R.array.length_converting_rate_list);
                break;
            case 102:
                mainUnit = getResources().getStringArray(R.array.area_main_unit_list);
                subUnit = getResources().getStringArray(R.array.area_sub_unit_list);
                convertRate = getResources().getStringArray(R.array.area_converting_rate_list);
                break;
            case 103:
                mainUnit = getResources().getStringArray(R.array.volume_main_unit_list);
                subUnit = getResources().getStringArray(R.array.volume_sub_unit_list);
                convertRate = getResources().getStringArray(R.array.volume_converting_rate_list);
                break;
            case 104:
                mainUnit = getResources().getStringArray(R.array.weight_main_unit_list);
                subUnit = getResources().getStringArray(R.array.weight_sub_unit_list);
                convertRate = getResources().getStringArray(R.array.weight_converting_rate_list);
                break;
            case 105:
                mainUnit = getResources().getStringArray(R.array.temp_main_unit_list);
                subUnit = getResources().getStringArray(R.array.temp_sub_unit_list);
                break;
            case 106:
                mainUnit = getResources().getStringArray(R.array.angle_main_unit_list);
                subUnit = getResources().getStringArray(R.array.angle_sub_unit_list);
                convertRate = getResources().getStringArray(R.array.angle_converting_rate_list);
                break;
            case 107:
                mainUnit = getResources().getStringArray(R.array.speed_main_unit_list);
                subUnit = getResources().getStringArray(R.array.speed_sub_unit_list);
                convertRate = getResources().getStringArray(R.array.speed_converting_rate_list);
                break;
            case 108:
                mainUnit = getResources().getStringArray(R.array.number_main_unit_list);
                subUnit = getResources().getStringArray(R.array.number_sub_unit_list);
                convertRate = getResources().getStringArray(R.array.number_converting_rate_list);
                break;
            case 109:
                mainUnit = getResources().getStringArray(R.array.fraction_main_unit_list);
                subUnit = getResources().getStringArray(R.array.fraction_sub_unit_list);
                convertRate = getResources().getStringArray(R.array.fraction_converting_rate_list);
                break;
            case 201:
                mainUnit = getResources().getStringArray(R.array.data_main_unit_list);
                subUnit = getResources().getStringArray(R.array.data_sub_unit_list);
                convertRate = getResources().getStringArray(R.array.data_converting_rate_list);
                break;
            case 202:
                mainUnit = getResources().getStringArray(R.array.pressure_main_unit_list);
                subUnit = getResources().getStringArray(R.array.pressure_sub_unit_list);
                convertRate = getResources().getStringArray(R.array.pressure_converting_rate_list);
                break;
            case 203:
                mainUnit = getResources().getStringArray(R.array.force_main_unit_list);
                subUnit = getResources().getStringArray(R.array.force_sub_unit_list);
                convertRate = getResources().getStringArray(R.array.force_converting_rate_list);
                break;
            case 204:
                mainUnit = getResources().getStringArray(R.array.e_current_main_unit_list);
                subUnit = getResources().getStringArray(R.array.e_current_sub_unit_list);
                convertRate = getResources().getStringArray(R.array.e_current_converting_rate_list);
                break;
            case 205:
                mainUnit = getResources().getStringArray(R.array.energy_main_unit_list);
                subUnit = getResources().getStringArray(R.array.energy_sub_unit_list);
                convertRate = getResources().getStringArray(R.array.energy_converting_rate_list);
                break;
            case 301:
                // The only category that can return a non-zero code.
                errorCode = refreshExRate();
                break;
            case 302:
                mainUnit = getResources().getStringArray(R.array.fuel_main_unit_list);
                subUnit = getResources().getStringArray(R.array.fuel_sub_unit_list);
                break;
            default:
                // An unknown code loads length units and sets mCategory to 101.
                mCategory = 101;
                mainUnit = getResources().getStringArray(R.array.length_main_unit_list);
                subUnit = getResources().getStringArray(R.array.length_sub_unit_list);
                convertRate = getResources().getStringArray(R.array.length_converting_rate_list);
                break;
        }
        return errorCode;
    }

    /**
     * Returns 0 on success, 1 when a needed download failed (the stored rates load), and 2 when
     * the parsed list is empty.
     * On 2 the unit arrays and flag ids are left unchanged.
     */
    private int refreshExRate() {
        // Starts as success; a failed download sets it to 1, and an empty parse overwrites it with
        // 2.
        int result = 0;
        Calendar c = Calendar.getInstance();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String lastLang = pref.getString("pref_converter_last_language", "en");
        String lastDate = pref.getString("pref_converter_last_download_date", "0");
        // Today's date as yyyy-MM-dd, compared with the stored download date as plain strings.
        String today = (String) DateFormat.format("yyyy-MM-dd", c);
        String language = getResources().getConfiguration().locale.getLanguage();
        // The rates file lives in a fixed folder on external storage, which is the reason category
        // 301 needs the storage permissions.
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + UnitConverterPublic.EXCHANGE_DIR);
        File file = new File(dir + "/" + UnitConverterPublic.EXCHANGE_FILE);
        // Downloads again when the last download was on another day or for another language, or
        // when the file is missing. A second load on the same day, in the same language and with
        // the file present, parses the stored file without downloading.
        if (!lastDate.equals(today) || !lastLang.equals(language) || !file.exists()) {
            WaitDlg dlg = new WaitDlg(this, getString(R.string.converter_waitdlg_load_file));
            dlg.start();
            try {
                // Short pause after the wait dialog starts and before the blocking download; an
                // interruption just ends the pause.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            boolean success = mUCP.downLoadExchangeXML(language);
            WaitDlg.stop(dlg);
            // Date and language are recorded only after a successful download, so a failure leads
            // to a new attempt on the next load.
            if (success) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("pref_converter_last_language", language);
                editor.putString("pref_converter_last_download_date", today);
                editor.commit();
                Log.d(TAG, "commit()");
            } else {
                result = 1;
            }
        }
        // The file is parsed whether or not the download succeeded.
        ArrayList<Currency> aUCC = mUCP.parseExchangeXML();
        if (aUCC.size() <= 0) {
            result = 2;
        } else { // after a failed download, the rates stored earlier
            mainUnit = new String[aUCC.size()];
            subUnit = new String[aUCC.size()];
            // Currency rates are stored directly as doubles here, and resetViews does not parse
            // convertRate for 301.
            convertingRate = new double[aUCC.size()];
            Log.d(TAG, "aUCC.size() = " + aUCC.size());
            aUCF.clear();
            for (int i = 0; i < aUCC.size(); i++) {
                Flag ucf = new Flag();
                mainUnit[i] = aUCC.get(i).currencyName;
                subUnit[i] = aUCC.get(i).currencyCode;
                convertingRate[i] = aUCC.get(i).rateWithUSD;
                // flag drawables are taken as consecutive resource ids
                ucf.resourceId = R.drawable.flag_usd + i;
                ucf.flagName = getResources().getResourceEntryName(ucf.resourceId);
                aUCF.add(ucf);
            }
            // Every flag whose resource name contains "flag_" plus the lowercased, trimmed
            // currency code counts as a match, and the last match wins; for example, code " EUR "
            // looks for "flag_eur". With no match, the entry keeps the array's default of 0.
            flagId = new int[aUCC.size()];
            for (int i = 0; i < aUCC.size(); i++) {
                for (int j = 0; j < aUCF.size(); j++) {
                    if (aUCF.get(j).flagName.contains("flag_" + subUnit[i].toLowerCase().trim())) {
                        flagId[i] = aUCF.get(j).resourceId;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the screen for a category whose unit arrays resetUnit has already loaded. It reads
     * the stored wheel positions and favorites, sets the category title and icon, builds the
     * favorite lists, recreates both wheels and refreshes the labels and result. It must follow
     * resetUnit, because resetPreference(int) sizes favorite from mainUnit.
     */
    public void resetViews(int category) {
        resetPreference(category);
        String[] unitG = getResources().getStringArray(R.array.unit_category_general);
        String[] unitE = getResources().getStringArray(R.array.unit_category_engineering);
        String[] unitL = getResources().getStringArray(R.array.unit_category_living);
        Drawable[] imageG = new Drawable[unitG.length];
        Drawable[] imageE = new Drawable[unitE.length];
        Drawable[] imageL = new Drawable[unitL.length];
        // category icons are taken as consecutive resource ids
        for (int i = 0; i < imageG.length; i++) {
            imageG[i] = getResources().getDrawable(R.drawable.general_icon_length + i);
        }
        for (int i = 0; i < imageE.length; i++) {
            imageE[i] = getResources().getDrawable(R.drawable.engineering_icon_electric_watt + i);
        }
        for (int i = 0; i < imageL.length; i++) {
            imageL[i] = getResources().getDrawable(R.drawable.living_icon_oil + i);
        }
        // Group from the hundreds and position from the remainder: 204 takes case 200 and
        // unitE[204 % 100 - 1], which is unitE[3].
        switch ((category / 100) * 100) {
            case 100:
                tUnitCategory.setText(unitG[category % 100 - 1]);
                tUnitCategoryIcon.setImageDrawable(imageG[category % 100 - 1]);
                break;
            case 200:
                tUnitCategory.setText(unitE[category % 100 - 1]);
                tUnitCategoryIcon.setImageDrawable(imageE[category % 100 - 1]);
                break;
            case 300:
                tUnitCategory.setText(unitL[category % 100 - 1]);
                tUnitCategoryIcon.setImageDrawable(imageL[category % 100 - 1]);
                break;
        }
        Log.d(TAG, "image[category] = " + category);

        // these categories need special calculation, so ignore
        if (category != 105 && category != 301 && category != 302) {
            // Rate strings become doubles index for index, e.g. a string "0.001" gives 0.001.
            convertingRate = new double[convertRate.length];
            for (int i = 0; i < convertRate.length; i++) {
                convertingRate[i] = Double.parseDouble(convertRate[i]);
            }
        }
        // add favorite units
        aMainUnit.clear();
        aSubUnit.clear();
        aRate.clear();
        aFlagId.clear();
        // Fewer than two favorites are treated as none, and every unit becomes a favorite again.
        // For example, with only unit 3 ticked, all entries are set to true.
        int counter = 0;
        for (boolean selected : favorite) {
            if (selected) {
                counter++;
            }
        }
        if (counter < 2) {
            for (int i = 0; i < favorite.length; i++) {
                favorite[i] = true;
            }
        }
        // Copies the favorite units in order. For example, favorite [true,false,true] copies units
        // 0 and 2, so wheel position 1 stands for unit 2.
        for (int i = 0; i < favorite.length; i++) {
            if (favorite[i]) {
                aMainUnit.add(mainUnit[i]);
                aSubUnit.add(subUnit[i]);
                // 105 is calculated from wheel indexes, so aRate stays empty for it; fuel (302)
                // converts by the unit's place in fuel_main_unit_list, kept in aRate.
                if (category == 302) {
                    aRate.add((double) i);
                } else if (category != 105) {
                    aRate.add(convertingRate[i]);
                }
                if (category == 301) {
                    aFlagId.add(flagId[i]);
                }
            }
        }

        // Stored positions beyond the new favorite count reset both wheels to the first unit. For
        // example, 4 favorites and a stored input index of 6 give 0 for both wheels.
        if (aMainUnit.size() <= mWheelInIndex || aMainUnit.size() <= mWheelOutIndex) {
            mWheelOutIndex = 0;
            mWheelInIndex = 0;
        }
        // The wheels are recreated rather than updated, each with a fresh adapter over the lists
        // just filled. Width 0 with weight 1 splits the row evenly between them.
        llWheel.removeAllViews();
        mWheelIn = new WheelView(this);
        mWheelIn.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Listeners are attached before initWheel sets the starting positions.
        mWheelIn.addChangingListener(wheelInChangeListener);
        mWheelOut = new WheelView(this);
        mWheelOut.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mWheelOut.addChangingListener(wheelOutChangeListener);
        initWheel(mWheelIn, mWheelInIndex);
        initWheel(mWheelOut, mWheelOutIndex);
        llWheel.addView(mWheelIn);
        llWheel.addView(mWheelOut);
        // Requires at least one favorite entry and both indexes in range, which the steps above
        // provide.
        resetFocusedValue();
    }

    /**
     * Shows the names of the two selected units (and, for currency, their flags) and recomputes
     * the result with the same formulas as the input watcher. It runs after every wheel change and
     * at the end of resetViews.
     */
    public void resetFocusedValue() {
        tInMainUnitText.setText(aMainUnit.get(mWheelInIndex));
        tInSubUnitText.setText(aSubUnit.get(mWheelInIndex));
        tOutMainUnitText.setText(aMainUnit.get(mWheelOutIndex));
        tOutSubUnitText.setText(aSubUnit.get(mWheelOutIndex));
        if (mCategory == 301) {
            tInFlag.setVisibility(View.VISIBLE);
            tOutFlag.setVisibility(View.VISIBLE);
            tInFlag.setImageResource(aFlagId.get(mWheelInIndex));
            tOutFlag.setImageResource(aFlagId.get(mWheelOutIndex));
        } else {
            tInFlag.setVisibility(View.GONE);
            tOutFlag.setVisibility(View.GONE);
            // The flag images are set to R.drawable.nothing as well as hidden.
            tInFlag.setImageResource(R.drawable.nothing);
            tOutFlag.setImageResource(R.drawable.nothing);
        }
        double result;
        if (mCategory == 105) {
            result = mUCP.calTemperatureResult(mInputText, mWheelInIndex, mWheelOutIndex);
        } else if (mCategory == 302) {
            result = mUCP.calFuelResult(mInputText, aRate.get(mWheelInIndex).intValue(), aRate.get(mWheelOutIndex).intValue());
        } else {
            result = mUCP.calResult(mInputText, aRate.get(mWheelInIndex), aRate.get(mWheelOutIndex));
        }
        tOutText.setText(mUCP.formatChangeToDecimal(String.valueOf(result), mCategory));
    }

    /**
     * Reads the saved category with its wheel positions and the keep-screen-on setting, and
     * applies the window flag at once. It does not touch favorites or wheel wrapping;
     * resetPreference(int) handles those.
     */
    private void resetPreference() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        mCategory = pref.getInt("pref_converter_category", 101);
        // Wheel positions are stored per category, e.g. key pref_converter_category_wheelin_204
        // for category 204.
        mWheelInIndex = pref.getInt("pref_converter_category_wheelin_" + mCategory, 0);
        mWheelOutIndex = pref.getInt("pref_converter_category_wheelout_" + mCategory, 0);
        mKeepScreenOn = pref.getBoolean("pref_converter_keep_screen_on", false);
        tempCategory = mCategory;
        // Applied on every call, so turning the setting off clears the flag as well.
        if (mKeepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Per-category state read just before the wheels are rebuilt: it sets mCategory and
     * tempCategory, the wheel positions, the wrapping setting and favorite. favorite always gets
     * mainUnit's length, whatever was stored.
     */
    private void resetPreference(int category) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        mCategory = category;
        tempCategory = category;
        mWheelInIndex = pref.getInt("pref_converter_category_wheelin_" + category, 0);
        mWheelOutIndex = pref.getInt("pref_converter_category_wheelout_" + category, 0);
        // Wrapping is read here rather than in resetPreference(), so a changed setting takes
        // effect when resetViews next runs.
        mWheelCyclic = pref.getBoolean("pref_converter_wheel_cyclic", false);
        String temp = pref.getString(UnitConverterPublic.getPrefKeyOfCategory(mCategory), null);
        if (temp != null) {
            // Favorites are stored as booleans joined by ":". Missing entries default to true and
            // extra ones are ignored; for example, "true:false" with 4 units gives
            // [true,false,true,true].
            String[] favor = temp.split(":");
            favorite = new boolean[mainUnit.length];
            for (int i = 0; i < favorite.length; i++) {
                favorite[i] = i < favor.length ? Boolean.parseBoolean(favor[i]) : true;
            }
        } else {
            favorite = new boolean[mainUnit.length];
            for (int i = 0; i < favorite.length; i++) {
                favorite[i] = true;
            }
        }
    }

    /**
     * Stores the current category, its wheel positions and its favorites, all under mCategory's
     * keys.
     */
    private void savePreference() {
        // Until the first load ends there is nothing of this screen's to save.
        if (favorite == null) return;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        String temp = "";
        // Joins the favorites with ":" and no trailing separator, e.g. [true,false,true] becomes
        // "true:false:true", the format resetPreference(int) splits.
        for (int i = 0; i < favorite.length; i++) {
            if (i == favorite.length - 1) {
                temp += favorite[i];
            } else {
                temp += favorite[i] + ":";
            }
        }
        editor.putInt("pref_converter_category", mCategory);
        editor.putInt("pref_converter_category_wheelin_" + mCategory, mWheelInIndex);
        editor.putInt("pref_converter_category_wheelout_" + mCategory, mWheelOutIndex);
        editor.putString(UnitConverterPublic.getPrefKeyOfCategory(mCategory), temp);
        editor.commit();
    }

    /**
     * Gives a wheel a new adapter, the wrapping mode, a visible row count and its starting
     * position. Builds whose version name contains "AF" show 3 or 4 rows, others 4 or 5. The
     * smaller count applies at heights of 480 px or less, or when height/width is under 1.5. For
     * example, 1080 × 1920 gives a ratio of 1.78, so 5 rows on other builds.
     */
    private void initWheel(WheelView wheel, int initValue) {
        int itemLines;
        int height;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        int width = dm.widthPixels;
        if (Static.getVersionName(this).contains("AF")) {
            if (height <= 480) {
                itemLines = 3;
            } else {
                if ((float) height / width >= 1.5f) {
                    itemLines = 4;
                } else {
                    itemLines = 3;
                }
            }
        } else {
            if (height <= 480) {
                itemLines = 4;
            } else {
                if ((float) height / width >= 1.5f) {
                    itemLines = 5;
                } else {
                    itemLines = 4;
                }
            }
        }

        wheel.setViewAdapter(new WheelUnitAdapter(this));
        wheel.setCyclic(mWheelCyclic);
        wheel.setVisibleItems(itemLines);
        wheel.setCurrentItem(initValue, true);
    }

    /**
     * All sizes scale with the screen width in pixels. For example, 1080 px gives pad 10, value
     * 60.48, title 43.2, category 75.6 and button 70.2.
     */
    private void setSizeMembers() {
        pad = (int) (screenW / 100f);
        valueTextSize = screenW * 0.056f;
        titleTextSize = screenW * 0.040f;
        categoryTextSize = screenW * 0.070f;
        btnTextSize = screenW * 0.065f;
    }

    /**
     * Applies the sizes as raw pixels (COMPLEX_UNIT_PX), so they follow the screen width rather
     * than the font-scale setting.
     */
    private void setTextSize() {
        tInText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        tOutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        tInMainUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tInSubUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tOutMainUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tOutSubUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tUnitCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, categoryTextSize);
        tv0.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tv6.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tv7.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tv8.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tv9.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tvDot.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tvDel.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tvAc.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tvSign.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tvSwap.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
    }

    /**
     * Gives the category bar, the favorite icon and every key a state-list background made of
     * three BGDrawable colours built with pad. Keys 1–9 share the same three drawables, and the
     * red drawable appears in most of the lists.
     */
    private void setBGDrawable() {
        Resources r = this.getResources();
        Drawable bdIndigoB = new BGDrawable(r.getColor(R.color.indigo_400), pad);
        Drawable bdIndigo = new BGDrawable(r.getColor(R.color.indigo_400), pad);
        Drawable bdGreyCat = new BGDrawable(r.getColor(R.color.grey_400), pad);
        Drawable bdGreyFav = new BGDrawable(r.getColor(R.color.grey_400), pad);
        Drawable bdOrangeCat = new BGDrawable(r.getColor(R.color.orange_400), pad);
        Drawable bdOrangeWheel = new BGDrawable(r.getColor(R.color.orange_400), pad);

        Drawable bdBlack = new BGDrawable(r.getColor(R.color.grey_600), pad);
        Drawable bdBlackB = new BGDrawable(r.getColor(R.color.grey_600), pad);
        Drawable bdGreyS = new BGDrawable(r.getColor(R.color.grey_400), pad);
        Drawable bdGreyB = new BGDrawable(r.getColor(R.color.grey_400), pad);
        Drawable bdOrangeClear = new BGDrawable(r.getColor(R.color.orange_400), pad);
        Drawable bdOrangeB = new BGDrawable(r.getColor(R.color.orange_400), pad);
        Drawable bGDrawable = new BGDrawable(r.getColor(R.color.red_400), pad);

        Drawable bdGreen = new BGDrawable(r.getColor(R.color.green_400), pad);
        Drawable bdLGreen = new BGDrawable(r.getColor(R.color.light_green_400), pad);
        Drawable bdLBlue = new BGDrawable(r.getColor(R.color.light_blue_400), pad);

        Drawable sdCate = ViewSetting.makeStateListDrawable(bdGreyCat, bdOrangeCat, bdIndigoB);
        Drawable sdFaver = ViewSetting.makeStateListDrawable(bdGreyFav, bGDrawable, bdIndigo);
        Drawable sdDel = ViewSetting.makeStateListDrawable(bdGreyS, bGDrawable, bGDrawable);
        Drawable sdAC = ViewSetting.makeStateListDrawable(bdGreyS, bGDrawable, bGDrawable);
        Drawable sdSign = ViewSetting.makeStateListDrawable(bdGreyS, bGDrawable, bdLGreen);
        Drawable sdSwap = ViewSetting.makeStateListDrawable(bdGreyS, bGDrawable, bdGreen);
        Drawable sdDot = ViewSetting.makeStateListDrawable(bdGreyS, bGDrawable, bdLBlue);
        Drawable sd0 = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdBlackB);
        Drawable sd1 = ViewSetting.makeStateListDrawable(bdGreyS, bGDrawable, bdBlack);
        Drawable sd2 = ViewSetting.makeStateListDrawable(bdGreyS, bGDrawable, bdBlack);
        Drawable sd3 = ViewSetting.makeStateListDrawable(bdGreyS, bGDrawable, bdBlack);
        Drawable sd4 = ViewSetting.makeStateListDrawable(bdGreyS, bGDrawable, bdBlack);
        Drawable sd5 = ViewSetting.makeStateListDrawable(bdGreyS, bGDrawable, bdBlack);
        Drawable sd6 = ViewSetting.makeStateListDrawable(bdGreyS, bGDrawable, bdBlack);
        Drawable sd7 = ViewSetting.makeStateListDrawable(bdGreyS, bGDrawable, bdBlack);
        Drawable sd8 = ViewSetting.makeStateListDrawable(bdGreyS, bGDrawable, bdBlack);
        Drawable sd9 = ViewSetting.makeStateListDrawable(bdGreyS, bGDrawable, bdBlack);
        lCategoryLayout.setBackgroundDrawable(sdCate);
        ivFavorite.setBackgroundDrawable(sdFaver);
        tv0.setBackgroundDrawable(sd0);
        tv1.setBackgroundDrawable(sd1);
        tv2.setBackgroundDrawable(sd2);
        tv3.setBackgroundDrawable(sd3);
        tv4.setBackgroundDrawable(sd4);
        tv5.setBackgroundDrawable(sd5);
        tv6.setBackgroundDrawable(sd6);
        tv7.setBackgroundDrawable(sd7);
        tv8.setBackgroundDrawable(sd8);
        tv9.setBackgroundDrawable(sd9);
        tvDel.setBackgroundDrawable(sdDel);
        tvAc.setBackgroundDrawable(sdAC);
        tvSign.setBackgroundDrawable(sdSign);
        tvSwap.setBackgroundDrawable(sdSwap);
        tvDot.setBackgroundDrawable(sdDot);
    }

    /**
     * Margins in multiples of pad: the right-hand column (delete, AC, sign, swap) gets pad as its
     * third value and the bottom row (0, dot, swap) as its fourth, alongside the category bar and
     * favorite icon.
     */
    private void setMargins() {
        ViewSetting.setViewInLinearLayoutMargin(lCategoryLayout, pad, pad * 2, 0, pad);
        ViewSetting.setViewInLinearLayoutMargin(ivFavorite, pad, pad * 2, pad, pad);
        ViewSetting.setViewInLinearLayoutMargin(tv7, pad, pad, 0, 0);
        ViewSetting.setViewInLinearLayoutMargin(tv8, pad, pad, 0, 0);
        ViewSetting.setViewInLinearLayoutMargin(tv9, pad, pad, 0, 0);
        ViewSetting.setViewInLinearLayoutMargin(tvDel, pad, pad, pad, 0);
        ViewSetting.setViewInLinearLayoutMargin(tv4, pad, pad, 0, 0);
        ViewSetting.setViewInLinearLayoutMargin(tv5, pad, pad, 0, 0);
        ViewSetting.setViewInLinearLayoutMargin(tv6, pad, pad, 0, 0);
        ViewSetting.setViewInLinearLayoutMargin(tvAc, pad, pad, pad, 0);
        ViewSetting.setViewInLinearLayoutMargin(tv1, pad, pad, 0, 0);
        ViewSetting.setViewInLinearLayoutMargin(tv2, pad, pad, 0, 0);
        ViewSetting.setViewInLinearLayoutMargin(tv3, pad, pad, 0, 0);
        ViewSetting.setViewInLinearLayoutMargin(tvSign, pad, pad, pad, 0);
        ViewSetting.setViewInLinearLayoutMargin(tv0, pad, pad, 0, pad);
        ViewSetting.setViewInLinearLayoutMargin(tvDot, pad, pad, 0, pad);
        ViewSetting.setViewInLinearLayoutMargin(tvSwap, pad, pad, pad, pad);
    }

    /**
     * Paddings in multiples of pad for the category bar, favorite icon and category title.
     */
    private void setPaddings() {
        lCategoryLayout.setPadding(pad * 3, pad, pad, pad);
        ivFavorite.setPadding(pad * 3, pad * 3, pad * 3, pad * 3);
        tUnitCategory.setPadding(pad * 3, 0, 0, 0);
    }

    /**
     * Draws each wheel row from the outer activity's favorite lists, read at draw time, so
     * getItemsCount follows aMainUnit. Each row has the main unit name above a line holding the
     * flag, which is shown only for 301, and the sub unit.
     */
    private class WheelUnitAdapter extends AbstractWheelTextAdapter {
        private Context ctx;
        private ViewHolder holder;

        protected WheelUnitAdapter(Context context) {
            super(context);
            ctx = context;
        }

        public int getItemsCount() {
            return aMainUnit.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Returns null because getItem is overridden and builds the row views itself.
            return null;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // A new row is built only when there is no view to reuse. Its ViewHolder is stored as
            // the tag so that a reused row can recover its children.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.img = new ImageView(ctx);
                // The flag size comes from screen width, e.g. 1080 px gives 64 × 43 px.
                holder.img.setLayoutParams(new ViewGroup.LayoutParams((int) (screenW * 0.06f), (int) (screenW * 0.04f)));
                holder.img.setAdjustViewBounds(true);
                holder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.title = new TextView(ctx);
                holder.title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.title.setTextColor(ctx.getResources().getColor(R.color.grey_800));
                holder.title.setGravity(Gravity.RIGHT);
                holder.title.setLines(1);
                holder.subTitle = new TextView(ctx);
                holder.subTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.subTitle.setTextColor(ctx.getResources().getColor(R.color.red_500));
                holder.subTitle.setGravity(Gravity.RIGHT);
                holder.llSub = new LinearLayout(ctx);
                holder.llSub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                holder.llSub.setOrientation(LinearLayout.HORIZONTAL);
                holder.llSub.addView(holder.img);
                holder.llSub.addView(holder.subTitle);
                holder.ll = new LinearLayout(ctx);
                holder.ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.ll.setOrientation(LinearLayout.VERTICAL);
                holder.ll.setGravity(Gravity.CENTER);
                holder.ll.addView(holder.title);
                holder.ll.addView(holder.llSub);
                // Padding and text sizes are pixels scaled by screenW, like the rest of the
                // screen.
                holder.ll.setPadding(pad, pad, pad, pad);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW * 0.045f);
                holder.subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW * 0.038f);
                holder.ll.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Visibility and image are set on every call because a reused row keeps whatever it
            // showed last.
            if (mCategory == 301) {
                holder.img.setVisibility(View.VISIBLE);
            } else {
                holder.img.setVisibility(View.GONE);
            }
            holder.title.setText(aMainUnit.get(index));
            holder.subTitle.setText(aSubUnit.get(index));
            if (mCategory == 301) {
                holder.img.setImageResource(aFlagId.get(index));
            } else {
                holder.img.setImageResource(R.drawable.nothing);
            }
            return holder.ll;
        }

        /**
         * The child views of one row, kept in its tag.
         */
        public class ViewHolder {
            ImageView img;
            LinearLayout ll;
            LinearLayout llSub;
            TextView subTitle;
            TextView title;
        }
    }

    /**
     * Loads the category held in tempCategory: resetUnit runs in the background, and onPostExecute
     * applies the outcome on the UI thread.
     */
    private class DataLoadAsyncTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer doInBackground(String... params) {
            // Runs off the UI thread and loads units for tempCategory, the category being switched
            // to. mCategory is only replaced in onPostExecute when units were loaded (0 or 1). On
            // 2 the old category's views stay on screen.
            return resetUnit(tempCategory);
        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
                case 1:
                    ToastManager.makeToast(UnitConverterActWheelMode.this, R.string.converter_toast_download_fail, Toast.LENGTH_SHORT);
                    // The rates stored earlier were loaded, and show as the day's would.
                case 0:
                    mCategory = tempCategory;
                    resetViews(mCategory);
                    // After the rebuild, mHandler re-applies the saved positions to the new wheels
                    // 100 ms later.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(), 100);
                    break;
                case 2:
                    ToastManager.makeToast(UnitConverterActWheelMode.this, R.string.converter_toast_fileload_fail, Toast.LENGTH_SHORT);
                    // Nothing was loaded: the category shown before stays, or, when the screen
                    // opened on this one, the first category loads.
                    if (mCategory == tempCategory) {
                        tempCategory = 101;
                        new DataLoadAsyncTask().execute();
                    } else {
                        tempCategory = mCategory;
                    }
                    break;
            }
        }
    }
}
