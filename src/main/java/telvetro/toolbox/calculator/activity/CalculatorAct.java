/*
 * Runs a four-function calculator screen with memory, percent, square root, square and sign keys,
 * and shows one number on a display view. Digit, dot, sign and backspace keys edit the typed
 * string mInputText. Operator and Eq keys pass it to calculate(), which folds it into the running
 * total mResult using the pending operation id mCurrentCalId and the previous one mLastCalId.
 * Every click listener shares these fields, so each handler depends on what the previous key left
 * behind: "0" in mInputText means nothing typed, and mCalFlag and mPushCal record what the last
 * key was. onCreate wires views and listeners once, and onResume reapplies preferences, sizes,
 * backgrounds and margins each time the screen returns.
 */
package telvetro.toolbox.calculator.activity;

import abc.toolboxfree.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.drawable.BGDrawable;
import telvetro.helper.view.setting.ViewSetting;
import telvetro.toolbox.calculator.helper.CalculatorPublic;

/**
 * Calculator Activity
 */

public class CalculatorAct extends Activity {
	// Constant
	private final String TAG = getClass().getSimpleName();

	// Main Layout
	private LinearLayout llMain;
	private LinearLayout llPanel;
	private LinearLayout llInfoPanel;
	/**
	 * Layouts without keys; in this code they only receive margins in setMargins, which keeps them
	 * aligned with the key rows.
	 */
	private LinearLayout llBlank1;
	private LinearLayout llBlank2;
	private LinearLayout llBlank3;

	/**
	 * Built in onCreate instead of found in the layout; shows the icon of the pending operation,
	 * or the Eq icon after Eq and AC.
	 */
	private ImageView ivCalIcon;
	/**
	 * Shows "M" after M+ or M- and is emptied by MC.
	 */
	private TextView tvMemIndex;
	private TextView tvLcdNum;
	private TextView tvEQ;
	private TextView tvPlus;
	private TextView tvMinus;
	private TextView tvTimes;
	private TextView tvDiv;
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
	private TextView tvDot;
	private TextView tvAC;
	private TextView tvC;
	private TextView tvBack;
	private TextView tvMC;
	private TextView tvMR;
	private TextView tvMminus;
	private TextView tvMadd;
	private TextView tvRoot;
	private TextView tvPer;
	private TextView tvSign;
	private TextView tvSQ;

	// Calculator Math Tool
	private CalculatorPublic mCP = new CalculatorPublic();

	// Operation ids: 0 none, 1 plus, 2 minus, 3 times, 4 division
	private void calculate() {
		// Take the typed input as the current operand
		if (!mInputText.equals("0")) {
			Log.d(TAG, "if 3");
			mCurrent = Double.parseDouble(mInputText);
		} else if (mCurrentCalId != 0) {
			// If nothing is typed but an operation is pending, as when + is pressed twice, the
			// operand is 0. If no operation is pending, the old mCurrent is kept, and that is what
			// lets a repeated Eq reuse the last operand.
			mCurrent = 0.0;
		}
		Log.d(TAG, "mResult1 = " + mResult + "  mCurrent1 = " + mCurrent);

		// The % key only raises the flag, and it takes effect here. For plus and minus the typed
		// number becomes a share of the result: 200 + 10 % gives mCurrent 200*10/100 = 20 and a
		// result of 220. For times and division the number is only divided by 100, so 200 × 10 %
		// multiplies by 0.1. With no operation pending the flag is cleared and mCurrent is left as
		// it is.
		if (mPercentFlag) {
			switch (mCurrentCalId) {
				case 1:
					mCurrent = mResult * mCurrent / 100;
					break;
				case 2:
					mCurrent = mResult * mCurrent / 100;
					break;
				case 3:
					mCurrent = mCurrent / 100;
					break;
				case 4:
					mCurrent = mCurrent / 100;
					break;
			}
			mPercentFlag = false;
		}

		// In the normal case the operation chosen by the last operator key is applied to mResult
		// and the new operand. For 5 + 3 Eq, the + key stores 5 through case 0, and Eq then finds
		// both ids at 1 and gives 8.
		if (mCurrentCalId == mLastCalId) {
			switch (mCurrentCalId) {
				case 0:
					// mCalFlag is false only after Eq while no digit has been typed since, so a
					// later Eq or operator in that state leaves the result alone instead of
					// overwriting it with the old operand.
					if (mCalFlag) {
						mResult = mCurrent;
					}
					break;
				case 1:
					mResult = mCP.plus(mResult, mCurrent);
					break;
				case 2:
					mResult = mCP.minus(mResult, mCurrent);
					break;
				case 3:
					mResult = mCP.times(mResult, mCurrent);
					break;
				case 4:
					mResult = mCP.division(mResult, mCurrent);
					break;
			}
		}

		// After Eq (no pending operation) the last operation is repeated on the result.
		else switch (mLastCalId) {
			// Continuing 5 + 3 Eq = 8: a second Eq finds mCurrentCalId 0 and mLastCalId 1, with
			// mCurrent still 3, and gives 11.
			case 1:
				mResult = mCP.plus(mResult, mCurrent);
				break;
			case 2:
				mResult = mCP.minus(mResult, mCurrent);
				break;
			case 3:
				mResult = mCP.times(mResult, mCurrent);
				break;
			case 4:
				mResult = mCP.division(mResult, mCurrent);
				break;
		}

		Log.d(TAG, "mCurrentCalId = " + mCurrentCalId + "  mLastCalId = " + mLastCalId);
		// Clearing the typed string makes the next digit start a new operand and marks that
		// nothing is typed for the next calculate().
		mInputText = "0";
		Log.d(TAG, "mResult2 = " + mResult + "  mCurrent2 = " + mCurrent);

		// ----output Result
		if (mResult != Double.NEGATIVE_INFINITY && mResult != Double.POSITIVE_INFINITY) {
			// Infinite values skip the decimal formatter and appear as Java's text for them,
			// Infinity or -Infinity.
			tvLcdNum.setText(mCP.formatChangeToDecimal(String.valueOf(mResult)));
		} else {
			tvLcdNum.setText(String.valueOf(mResult));
		}
	}

	/**
	 * False only between Eq and the next digit. pushNum raises it again, and calculate() case 0
	 * copies mCurrent into mResult only while it is true.
	 */
	private boolean mCalFlag = true;

	/**
	 * Right-hand operand of the next operation; it is kept after calculate() so that a repeated Eq
	 * can reuse it.
	 */
	private Double mCurrent = 0.0;

	/**
	 * Operation id waiting for its second operand, numbered 0 to 4 as in calculate(); Eq sets it
	 * back to 0.
	 */
	private int mCurrentCalId;

	/**
	 * Text of the operand being typed, which may carry a leading "-" or a ".". "0" means nothing
	 * typed, and handlers test for it to decide whether to read the display or the stored values
	 * instead.
	 */
	private String mInputText = "0";

	/**
	 * Copy of the keep-screen-on preference, refreshed in resetPreference.
	 */
	private boolean mKeepScreenOn = false;

	/**
	 * Id of the last operator key. It survives Eq so that calculate() can repeat that operation.
	 */
	private int mLastCalId;

	// Memory Function
	private Double mMemory = 0.0;

	// Button Touch Listener
	// Numbers
	View.OnClickListener mNumBtnTouchListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Handles digits 1 to 9 only. Zero has its own listener because it redraws the display
			// so that zeros typed after the dot stay visible.
			switch (view.getId()) {
				case R.id.calculator_act_tv_1:
					pushNum("1");

					break;
				case R.id.calculator_act_tv_2:
					pushNum("2");
					break;
				case R.id.calculator_act_tv_3:
					pushNum("3");
					break;
				case R.id.calculator_act_tv_4:
					pushNum("4");
					break;
				case R.id.calculator_act_tv_5:
					pushNum("5");
					break;
				case R.id.calculator_act_tv_6:
					pushNum("6");
					break;
				case R.id.calculator_act_tv_7:
					pushNum("7");
					break;
				case R.id.calculator_act_tv_8:
					pushNum("8");
					break;
				case R.id.calculator_act_tv_9:
					pushNum("9");
					break;
			}
		}
	};

	// Advanced Calculation(percent, root and square)
	private boolean mPercentFlag = false;

	/**
	 * Set when an operator key was the last one pressed and cleared once a digit is typed;
	 * pushBasicCalculation resets the operation ids only while it is false.
	 */
	private boolean mPushCal = false;


	View.OnClickListener mAdvancedCalBtnTouchListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.calculator_act_tv_root:
					pushAdvancedCalculation(R.id.calculator_act_tv_root);
					break;
				case R.id.calculator_act_tv_square:
					pushAdvancedCalculation(R.id.calculator_act_tv_square);
					break;
				case R.id.calculator_act_tv_percent:
					// Only marks the percent; the conversion happens in the next calculate(), run
					// by an operator key or Eq.
					mPercentFlag = true;
					break;
			}
		}
	};

	View.OnClickListener mBasicCalBtnTouchListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
				// Each operator key passes its id, matching the numbering in calculate(), and the
				// icon shown in the info panel.
				case R.id.calculator_act_tv_plus:
					pushBasicCalculation(1,
							R.drawable.icon_plus);
					break;
				case R.id.calculator_act_tv_minus:
					pushBasicCalculation(2, R.drawable.icon_minus);
					break;
				case R.id.calculator_act_tv_times:
					pushBasicCalculation(3, R.drawable.icon_times);
					break;
				case R.id.calculator_act_tv_div:
					pushBasicCalculation(4, R.drawable.icon_div);
					break;

			}
		}
	};

	// Output Result
	private Double mResult = 0.0;

	/**
	 * Created only when the version name contains "F"; the lifecycle methods check it for null
	 * before use.
	 */
	private BannerAdController bac;
	/**
	 * Display width in pixels, read once in onCreate; setSizeMembers derives every size from it.
	 */
	private int screenW;
	private float inputTextSize;
	private float tvTextSize;
	private float textSizeM;
	/**
	 * Base spacing unit, one hundredth of the screen width, used for margins and passed to the
	 * background drawables.
	 */
	private int pad;
	private int imgSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator_act);
		// AD setting
		if (Static.getVersionName(this).contains("F")) {
			bac = new BannerAdController(this);
			bac.bannerAdInLinearLayout(R.id.calculator_bottom_layout, AdSize.SMART_BANNER);
		}

		// The width must be known before setSizeMembers, and the sizes must be set before
		// ivCalIcon gets its layout params a few lines below.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;

		setSizeMembers();

		llMain = (LinearLayout) findViewById(R.id.calculator_main_layout);
		llPanel = (LinearLayout) findViewById(R.id.calculator_ll_panel);
		llInfoPanel = (LinearLayout) findViewById(R.id.calculator_ll_info_panel);
		llBlank1 = (LinearLayout) findViewById(R.id.calculator_act_ll_black_1);
		llBlank2 = (LinearLayout) findViewById(R.id.calculator_act_ll_black_2);
		llBlank3 = (LinearLayout) findViewById(R.id.calculator_act_ll_black_3);
		// Icon and memory indicator are added to the info panel in this order, icon first, with
		// the indicator filling the rest of the row.
		ivCalIcon = new ImageView(this);
		ivCalIcon.setLayoutParams(new LinearLayout.LayoutParams(imgSize, imgSize));
		tvMemIndex = new TextView(this);
		tvMemIndex.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvMemIndex.setTextColor(Color.BLACK);
		tvMemIndex.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		llInfoPanel.addView(ivCalIcon);
		llInfoPanel.addView(tvMemIndex);
		
		tvLcdNum = (TextView) findViewById(R.id.calculator_tv_lcd_num);
		tvEQ = (TextView) findViewById(R.id.calculator_act_tv_eq);
		tvPlus = (TextView) findViewById(R.id.calculator_act_tv_plus);
		tvMinus = (TextView) findViewById(R.id.calculator_act_tv_minus);
		tvTimes = (TextView) findViewById(R.id.calculator_act_tv_times);
		tvDiv = (TextView) findViewById(R.id.calculator_act_tv_div);
		tv0 = (TextView) findViewById(R.id.calculator_act_tv_0);
		tv1 = (TextView) findViewById(R.id.calculator_act_tv_1);
		tv2 = (TextView) findViewById(R.id.calculator_act_tv_2);
		tv3 = (TextView) findViewById(R.id.calculator_act_tv_3);
		tv4 = (TextView) findViewById(R.id.calculator_act_tv_4);
		tv5 = (TextView) findViewById(R.id.calculator_act_tv_5);
		tv6 = (TextView) findViewById(R.id.calculator_act_tv_6);
		tv7 = (TextView) findViewById(R.id.calculator_act_tv_7);
		tv8 = (TextView) findViewById(R.id.calculator_act_tv_8);
		tv9 = (TextView) findViewById(R.id.calculator_act_tv_9);
		tvDot = (TextView) findViewById(R.id.calculator_act_tv_dot);
		tvAC = (TextView) findViewById(R.id.calculator_act_tv_ac);
		tvC = (TextView) findViewById(R.id.calculator_act_tv_c);
		tvBack = (TextView) findViewById(R.id.calculator_act_tv_back);
		tvPer = (TextView) findViewById(R.id.calculator_act_tv_percent);
		tvRoot = (TextView) findViewById(R.id.calculator_act_tv_root);
		tvSQ = (TextView) findViewById(R.id.calculator_act_tv_square);
		tvSign = (TextView) findViewById(R.id.calculator_act_tv_sign);
		tvMC = (TextView) findViewById(R.id.calculator_act_tv_mc);
		tvMR = (TextView) findViewById(R.id.calculator_act_tv_mr);
		tvMminus = (TextView) findViewById(R.id.calculator_act_tv_mdel);
		tvMadd = (TextView) findViewById(R.id.calculator_act_tv_madd);

		// Button Touch Listener setting
		// Basic Calculation
		tvPlus.setOnClickListener(mBasicCalBtnTouchListener);
		tvMinus.setOnClickListener(mBasicCalBtnTouchListener);
		tvTimes.setOnClickListener(mBasicCalBtnTouchListener);
		tvDiv.setOnClickListener(mBasicCalBtnTouchListener);
		// Numbers
		tv1.setOnClickListener(mNumBtnTouchListener);
		tv2.setOnClickListener(mNumBtnTouchListener);
		tv3.setOnClickListener(mNumBtnTouchListener);
		tv4.setOnClickListener(mNumBtnTouchListener);
		tv5.setOnClickListener(mNumBtnTouchListener);
		tv6.setOnClickListener(mNumBtnTouchListener);
		tv7.setOnClickListener(mNumBtnTouchListener);
		tv8.setOnClickListener(mNumBtnTouchListener);
		tv9.setOnClickListener(mNumBtnTouchListener);

		// Advanced Calculation
		tvPer.setOnClickListener(mAdvancedCalBtnTouchListener);
		tvRoot.setOnClickListener(mAdvancedCalBtnTouchListener);
		tvSQ.setOnClickListener(mAdvancedCalBtnTouchListener);

		// Button Click Listener setting
		// Memory Function
		tvMC.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMemory = 0.0;
				tvMemIndex.setText("");
			}
		});
		tvMR.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Memory is shown like a result: decimal-formatted unless it is infinite.
				if (mMemory != Double.NEGATIVE_INFINITY && mMemory != Double.POSITIVE_INFINITY) {
					tvLcdNum.setText(mCP.formatChangeToDecimal(String.valueOf(mMemory)));
				} else {
					tvLcdNum.setText(String.valueOf(mMemory));
				}
				// With no pending operation, the recalled value becomes both operand and running
				// result, so an operator or Eq continues from it.
				if (mCurrentCalId == 0) {
					mCurrent = mMemory;
					mResult = mMemory;
				} else {
					// The recalled value is the operand that calculate() reads, as a typed one.
					mCurrent = mMemory;
					// String.valueOf gives text such as "12.0", which calculate() parses back.
					mInputText = String.valueOf(mMemory);
				}
				Log.d(TAG, "mResult mem = " + String.valueOf(mResult) + "  mCurrent mem = " + String.valueOf(mCurrent));
			}
		});

		tvMminus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tvMemIndex.setText("M");
				// Adds or subtracts the number currently shown, read back from the display view,
				// so it works on a result as well as on typed input.
				mMemory -= mCP.getLcdNum(tvLcdNum);
				// Resetting the input makes the next digit start a new number instead of extending
				// the old one.
				mInputText = "0";
			}
		});
		tvMadd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tvMemIndex.setText("M");
				mMemory += mCP.getLcdNum(tvLcdNum);
				mInputText = "0";
			}
		});

		// Basic Calculation
		tvEQ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is lowered after calculating, so that a number typed before Eq becomes
				// the result, and a later Eq with nothing typed keeps it in case 0.
				// Afterwards mCurrentCalId is 0 while mLastCalId still holds the operation.
				calculate();
				mCalFlag = false;
				mCurrentCalId = 0;
				ivCalIcon.setImageResource(R.drawable.icon_eq);
			}
		});

		// Sign
		tvSign.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// pushed Sign after Eq operation, mInputText uses the displayed value.
				if (mCurrentCalId == 0) {
					Log.d(TAG, "sign");
					mInputText = mCP.getLcdString(tvLcdNum);
				}
				// Toggling strips the first character, which is the leading minus. "0" becomes
				// "-0" so that a negative number can be typed from scratch.
				if (mInputText.contains("-")) {
					mInputText = mInputText.substring(1, mInputText.length());
				} else if (mInputText.equals("0")) {
					mInputText = "-0";
				} else {
					mInputText = "-" + mInputText;
				}
				// Under 14 characters, a number with a dot is drawn in two parts: the integer part
				// formatted and the fraction appended as typed. For example, "-12.50" shows the
				// formatted "-12", then ".", then "50". Longer strings and strings without a dot
				// are formatted whole.
				if (mInputText.contains(".") && mInputText.length() < 14) {

					if (!mInputText.substring(mInputText.length() - 1).equals(".")) {
						String[] st;
						st = mInputText.split("\\.");
						// For a "-0" integer part, as in "-0.5", the minus is written out here in
						// front of the formatted part.
						if (st[0].equals("-0")) {
							tvLcdNum.setText("-" + mCP.formatChangeToDecimal(st[0]) + "." + st[1]);
						} else {
							tvLcdNum.setText(mCP.formatChangeToDecimal(st[0]) + "." + st[1]);
						}
					} else {
						// The text ends with the dot, as in "-12.": the digits before it are
						// formatted and the dot is put back after them.
						if (mInputText.contains("-0")) {
							tvLcdNum.setText("-" + (mCP.formatChangeToDecimal(mInputText)) + ".");
						} else {
							tvLcdNum.setText(mCP.formatChangeToDecimal(mInputText) + ".");
						}
					}
				} else {
					if (mInputText.equals("-0")) {
						tvLcdNum.setText("-0");
					} else {
						tvLcdNum.setText(mCP.formatChangeToDecimal(mInputText));
					}
				}
				Log.i(TAG, "inputText = " + mInputText);
				// With no operation pending, the toggled value also replaces the running result, so
				// Eq or an operator continues from it.
				if (mCurrentCalId == 0) mResult = Double.parseDouble(mInputText);
			}
		});

		// Zero
		tv0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// pushNum draws the formatted number first. When there is a fraction, the redraw
				// below replaces it so that typed zeros such as the last one in "1.50" stay
				// visible.
				pushNum("0");
				if (mInputText.contains(".") && mInputText.length() < 14) {

					String[] st;
					st = mInputText.split("\\.");
					if (st[0].equals("-0")) {
						tvLcdNum.setText("-" + mCP.formatChangeToDecimal(st[0]) + "." + st[1]);
					} else {
						tvLcdNum.setText(mCP.formatChangeToDecimal(st[0]) + "." + st[1]);
					}
				} else {
					tvLcdNum.setText(mCP.formatChangeToDecimal(mInputText));
				}
			}
		});

		// DOT
		tvDot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// From "0" the key gives "0." and shows it as is. A second dot is ignored. "-0"
				// gets a dot and is shown raw, and any other number gets a dot and is shown
				// formatted with the dot appended.
				if (mInputText.equals("0") || mInputText.contains(".")) {
					if (mInputText.equals("0")) {
						mInputText = mCP.addText(mInputText, "0.");
						tvLcdNum.setText(mInputText);
					}
				} else {
					if (mInputText.equals("-0")) {
						mInputText = mCP.addText(mInputText, ".");
						tvLcdNum.setText(mInputText);
					} else {
						mInputText = mCP.addText(mInputText, ".");
						tvLcdNum.setText((mCP.formatChangeToDecimal(mInputText)) + ".");
					}

				}

			}
		});

		// Clear
		tvAC.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// AC returns every piece of calculation state and every flag to its starting value
				// and redraws "0"; memory is kept.
				mCurrentCalId = 0;
				mLastCalId = 0;
				mInputText = "0";
				mCurrentCalId = 0;
				mLastCalId = 0;
				mResult = 0.0;
				mCurrent = 0.0;
				mCalFlag = true;
				mPercentFlag = false;
				mPushCal = false;
				tvLcdNum.setText ("0");
				ivCalIcon.setImageResource(R.drawable.icon_eq);
			}
		});

		tvC.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// C clears only the typed entry. The pending operation, result and memory stay, so
				// a mistyped operand can be typed again.
				mInputText = "0";
				tvLcdNum.setText ("0");
			}
		});

		// Back
		tvBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Backspace removes the last character and redraws with the same rules as the sign
				// key. For example, "-5" becomes "-" and then "0", "12.5" becomes "12." shown with
				// its dot, and a single nonzero digit becomes "0". A lone "0" is left as is.
				if (mInputText.length() > 1) {
					mInputText = mInputText.substring(0, mInputText.length() - 1);
					if (mInputText.equals("-")) {
						mInputText = "0";
						tvLcdNum.setText(mCP.formatChangeToDecimal(mInputText));
					} else if (mInputText.contains(".") && mInputText.length() < 14) {
						if (!mInputText.substring(mInputText.length() - 1).equals(".")) {
							String[] st;
							st = mInputText.split("\\.");
							if (st[0].equals("-0")) {
								tvLcdNum.setText("-" + mCP.formatChangeToDecimal(st[0]) + "." + st[1]);
							} else {
								tvLcdNum.setText(mCP.formatChangeToDecimal(st[0]) + "." + st[1]);
							}
						} else {
							if (mInputText.contains("-0")) {
								tvLcdNum.setText("-" + mCP.formatChangeToDecimal(mInputText) + ".");
							} else {
								tvLcdNum.setText(mCP.formatChangeToDecimal(mInputText) + ".");
							}

						}
					} else {
						if (mInputText.equals("-0")) {
							tvLcdNum.setText("-0");
						} else {
							tvLcdNum.setText(mCP.formatChangeToDecimal(mInputText));
						}
					}
				} else if (mInputText.length() == 1) {
					if (!mInputText.equals("0")) {
						mInputText = "0";
						tvLcdNum.setText(mCP.formatChangeToDecimal(mInputText));
					}

				}
			}
		});


	}

	/**
	 * Applies square root or square to the typed number, or to the displayed one when nothing is
	 * typed, and stores the result as if it had been typed. With an operation pending it becomes
	 * the operand, so 9 + 16 √ puts "4.0" in mInputText and Eq gives 13. With none pending it
	 * becomes the running result and the input is cleared.
	 */
	private void pushAdvancedCalculation(int advCalId) {
		if (!mInputText.equals("0")) {
			mCurrent = Double.parseDouble(mInputText);
		} else if (mInputText.equals("0")) {
			// no typed input: use the value shown on the display
			mCurrent = Double.parseDouble(mCP.getLcdString(tvLcdNum));
		}

		switch (advCalId) {
			case R.id.calculator_act_tv_root:
				mCurrent = mCP.root(mCurrent);
				break;
			case R.id.calculator_act_tv_square:
				mCurrent = mCP.sqare(mCurrent);
				break;
		}

		Log.d(TAG, "mCurrent = " + mCurrent);
		// A zero result is stored as "0", the nothing-typed marker, instead of "0.0".
		if (mCurrent == 0) {
			mInputText = "0";
		} else {
			mInputText = String.valueOf(mCurrent);
			if (mCurrent != Double.NEGATIVE_INFINITY && mCurrent != Double.POSITIVE_INFINITY) {
				tvLcdNum.setText(mCP.formatChangeToDecimal(mInputText));
			} else {
				tvLcdNum.setText(String.valueOf(mCurrent));
			}
		}

		Log.d(TAG, "mCurrentCalId = " + mCurrentCalId);
		// Without a pending operation the value is moved into mResult, so the next operator or Eq
		// works on it as a result.
		if (mCurrentCalId == 0) {
			mResult = mCurrent;
			mInputText = "0";
		}
	}

	private void pushBasicCalculation(int calculationID, int calIconID) {
		// A number was entered after Eq: start a fresh calculation
		if (!mPushCal && (mCurrentCalId != mLastCalId)) {
			mLastCalId = 0;
			mCurrentCalId = 0;
		}

		calculate();

		// mPushCal stays true until the next digit, so another operator pressed right away skips
		// the reset above.
		mCalFlag = true;
		mPushCal = true;
		mLastCalId = calculationID;
		mCurrentCalId = calculationID;
		ivCalIcon.setImageResource(calIconID);
	}

	/**
	 * Appends a digit to the typed text through addText and redraws the formatted number.
	 */
	private void pushNum(String pushedNum) {
		Log.d(TAG, "pushNum()   mCalFlag = " + mCalFlag);
		if (!mCalFlag) {
			// first number after Eq
			mCurrent = 0.0;
			// Raising mCalFlag again lets calculate() case 0 take the new number as the result.
			mCalFlag = true;
		}

		mInputText = mCP.addText(mInputText, pushedNum);
		mPushCal = false;
		tvLcdNum.setText(mCP.formatChangeToDecimal(mInputText));
	}

	/**
	 * Runs on every onResume, so a change made in the setup screen applies when the user comes
	 * back.
	 */
	private void resetPreference() {
		// Preference
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mKeepScreenOn = prefs.getBoolean("pref_calculator_keep_screen_on", false);
		if (mKeepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * For a screen 1080 px wide: pad 10, imgSize 64 (64.8 truncated), display text 118.8 px, key
	 * text 75.6 px and memory indicator text 70.2 px.
	 */
	private void setSizeMembers() {
		pad = (int) (screenW / 100f);
		imgSize = (int) (screenW * 0.06f);
		inputTextSize = screenW * 0.11f;
		tvTextSize = screenW * 0.07f;
		textSizeM = screenW * 0.065f;
	}


	/**
	 * Pixel units keep the text sizes tied to the width-based values instead of to the user's font
	 * scale.
	 */
	private void setTextSize() {
		tvLcdNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
		tv0.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tv6.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tv7.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tv8.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tv9.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvDot.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvAC.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvC.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvMC.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvMR.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvMminus.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvMadd.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvPer.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvRoot.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvSQ.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvSign.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvEQ.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvPlus.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvMinus.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvTimes.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvDiv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		tvMemIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
	}

	/**
	 * Keys are grouped by the third drawable passed: red for AC, C and Back, orange for the memory
	 * keys, green for function and operator keys, and the darker grey for digits and the dot. Each
	 * key gets its own state list, while the BGDrawable instances are shared between lists.
	 */
	private void setBGDrawable() {
		Resources r = getResources();
		BGDrawable bdBlack = new BGDrawable(r.getColor(R.color.grey_600), pad);
		BGDrawable bdGreyS = new BGDrawable(r.getColor(R.color.grey_400), pad);
		BGDrawable bdGreyB = new BGDrawable(r.getColor(R.color.grey_400), pad);
		BGDrawable bdOrangeS = new BGDrawable(r.getColor(R.color.orange_400), pad);
		BGDrawable bdOrangeB = new BGDrawable(r.getColor(R.color.orange_400), pad);
		BGDrawable bdRed = new BGDrawable(r.getColor(R.color.red_400), pad);
		BGDrawable bdGreen = new BGDrawable(r.getColor(R.color.green_400), pad);
		
		StateListDrawable sdAC = ViewSetting.makeStateListDrawable(bdGreyS, bdOrangeS, bdRed);
		StateListDrawable sdC = ViewSetting.makeStateListDrawable(bdGreyS, bdOrangeS, bdRed);
		StateListDrawable sdBack = ViewSetting.makeStateListDrawable(bdGreyS, bdOrangeS, bdRed);

		StateListDrawable sdMC = ViewSetting.makeStateListDrawable(bdGreyS, bdOrangeS, bdOrangeS);
		StateListDrawable sdMR = ViewSetting.makeStateListDrawable(bdGreyS, bdOrangeS, bdOrangeS);
		StateListDrawable sdMM = ViewSetting.makeStateListDrawable(bdGreyS, bdOrangeS, bdOrangeS);
		StateListDrawable sdMA = ViewSetting.makeStateListDrawable(bdGreyS, bdOrangeS, bdOrangeS);

		StateListDrawable sdPer = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdGreen);
		StateListDrawable sdRoot = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdGreen);
		StateListDrawable sdSq = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdGreen);
		StateListDrawable sdSign = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdGreen);
		StateListDrawable sdEq = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdGreen);

		StateListDrawable sdP = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdGreen);
		StateListDrawable sdM = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdGreen);
		StateListDrawable sdT = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdGreen);
		StateListDrawable sdD = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdGreen);

		StateListDrawable sd0 = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdBlack);
		StateListDrawable sd1 = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdBlack);
		StateListDrawable sd2 = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdBlack);
		StateListDrawable sd3 = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdBlack);
		StateListDrawable sd4 = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdBlack);
		StateListDrawable sd5 = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdBlack);
		StateListDrawable sd6 = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdBlack);
		StateListDrawable sd7 = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdBlack);
		StateListDrawable sd8 = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdBlack);
		StateListDrawable sd9 = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdBlack);
		StateListDrawable sdDot = ViewSetting.makeStateListDrawable(bdGreyB, bdOrangeB, bdBlack);

		// The panel background uses a fixed ARGB literal instead of a resource color.
		llPanel.setBackgroundDrawable(new BGDrawable(0xff8cc896, pad));
		tvAC.setBackgroundDrawable(sdAC);
		tvC.setBackgroundDrawable(sdC);
		tvBack.setBackgroundDrawable(sdBack);

		tvMC.setBackgroundDrawable(sdMC);
		tvMR.setBackgroundDrawable(sdMR);
		tvMminus.setBackgroundDrawable(sdMM);
		tvMadd.setBackgroundDrawable(sdMA);

		tvPer.setBackgroundDrawable(sdPer);
		tvRoot.setBackgroundDrawable(sdRoot);
		tvSQ.setBackgroundDrawable(sdSq);
		tvSign.setBackgroundDrawable(sdSign);
		tvEQ.setBackgroundDrawable(sdEq);

		tvPlus.setBackgroundDrawable(sdP);
		tvMinus.setBackgroundDrawable(sdM);
		tvTimes.setBackgroundDrawable(sdT);
		tvDiv.setBackgroundDrawable(sdD);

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
		tvDot.setBackgroundDrawable(sdDot);
	}
	
	/**
	 * The first key of each row gets pad*2 as its first value and the last key gets it as its
	 * third, while inner keys get pad on both sides. Two neighbouring keys therefore leave 2*pad
	 * between them, the same as at the outer edges.
	 */
	private void setMargins() {
		ViewSetting.setViewInRelativeLayoutMargin(llMain, 0, 0, 0, pad);

		ViewSetting.setViewInLinearLayoutMargin(llPanel, pad * 2, pad * 2, pad * 2, pad * 2);

		ViewSetting.setViewInLinearLayoutMargin(ivCalIcon, pad * 2, pad * 2, 0, 0);
		ViewSetting.setViewInLinearLayoutMargin(tvMemIndex, 0, 0, pad * 2, 0);
		ViewSetting.setViewInLinearLayoutMargin(tvLcdNum, pad * 2, 0, pad * 2, 0);
		ViewSetting.setViewInLinearLayoutMargin(tvAC, pad * 2, pad, pad, pad * 2);
		ViewSetting.setViewInLinearLayoutMargin(tvC, pad, pad, pad, pad * 2);
		ViewSetting.setViewInLinearLayoutMargin(llBlank1, pad, pad, pad, pad * 2);
		ViewSetting.setViewInLinearLayoutMargin(llBlank2, pad, pad, pad, pad * 2);
		ViewSetting.setViewInLinearLayoutMargin(llBlank3, pad, pad, pad * 2, pad * 2);
		
		ViewSetting.setViewInLinearLayoutMargin(tvMC, pad * 2, pad, pad, pad * 2);
		ViewSetting.setViewInLinearLayoutMargin(tvMR, pad, pad, pad, pad * 2);
		ViewSetting.setViewInLinearLayoutMargin(tvMminus, pad, pad, pad, pad * 2);
		ViewSetting.setViewInLinearLayoutMargin(tvMadd, pad, pad, pad, pad * 2);
		ViewSetting.setViewInLinearLayoutMargin(tvBack, pad, pad, pad * 2, pad * 2);

		ViewSetting.setViewInLinearLayoutMargin(tvPer, pad * 2, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tv7, pad, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tv8, pad, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tv9, pad, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tvDiv, pad, pad, pad * 2, pad);

		ViewSetting.setViewInLinearLayoutMargin(tvRoot, pad * 2, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tv4, pad, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tv5, pad, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tv6, pad, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tvTimes, pad, pad, pad * 2, pad);

		ViewSetting.setViewInLinearLayoutMargin(tvSQ, pad * 2, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tv1, pad, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tv2, pad, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tv3, pad, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tvMinus, pad, pad, pad * 2, pad);

		ViewSetting.setViewInLinearLayoutMargin(tvSign, pad * 2, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tv0, pad, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tvDot, pad, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tvEQ, pad, pad, pad, pad);
		ViewSetting.setViewInLinearLayoutMargin(tvPlus, pad, pad, pad * 2, pad);
	}

	@Override
	protected void onDestroy() {
		// The banner ad is released before the activity is torn down.
		if (bac != null) {
			bac.destroyAd();
		}
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, Constant.MENU_SETUP, Menu.NONE, R.string.menu_setup).setIcon(R.drawable.setup_icon);
		// The more-apps entry is left out when the version name contains "T".
		if (!Static.getVersionName(this).contains("T")) {
			menu.add(Menu.NONE, Constant.MENU_MORE_APPS, Menu.NONE, R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);
		}
		menu.add(Menu.NONE, Constant.MENU_HELP, Menu.NONE, R.string.menu_help).setIcon(R.drawable.help_icon);
		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case Constant.MENU_SETUP:
				// The setup screen edits the preferences read by resetPreference, which runs again
				// in onResume on return.
				startActivityForResult(new Intent(this, CalculatorSetupAct.class), 0);
				break;
			case Constant.MENU_MORE_APPS:
				// Opens a market search for the publisher's apps.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleDeveloper")));
				break;
			case Constant.MENU_HELP:
				startActivity(new Intent(this, CalculatorHelpAct.class));
				break;
		}
		// Returns false whichever item was chosen.
		return false;
	}

	@Override
	public void onPause() {
		if (bac != null) {
			bac.pauseAd();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (bac != null) {
			bac.resumeAd();
		}
		super.onResume();

		// Runs after onCreate has found the views and again on every return, so preference, size,
		// background and margin settings are all reapplied. setSizeMembers must come first because
		// the three calls after it use pad and the size values.
		resetPreference();
		setSizeMembers();
		setTextSize();
		setBGDrawable();
		setMargins();
		Log.i(TAG, "onResume()");
	}

}
