/*
 * Runs the list-mode unit converter: a keypad edits a number kept as raw text, and each shown unit
 * of the chosen category appears as a list row with that number converted from the current unit.
 * Loading happens in two steps. DataLoadAsyncTask first calls resetUnit on a worker thread to fill
 * the full unit, rate and flag arrays for tempCategory. Then, on the UI thread, it commits that
 * category to mCategory and calls resetViews, which reads the favourites and builds the row lists
 * that refreshResult and ListAdapter read. The category bar, favourite button, unit label and menu
 * open dialogs that change tempCategory, favorite or mCurrentUnit, save them and start another
 * load; onStop saves the same state to preferences.
 */
package telvetro.toolbox.unitconverter.activity;

import abc.toolboxfree.R;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import telvetro.helper.drawable.BtnBGDrawable;
import telvetro.helper.toast.ToastManager;
import telvetro.helper.view.SizeGetLinearLayout;
import telvetro.helper.view.setting.ViewSetting;
import telvetro.toolbox.unitconverter.dialog.ConverterCategorySelectDialog;
import telvetro.toolbox.unitconverter.dialog.ConverterMultiChoiceListDialog;
import telvetro.toolbox.unitconverter.dialog.ConverterSingleChoiceListDialog;
import telvetro.toolbox.unitconverter.helper.UnitConverterPublic;
import telvetro.toolbox.unitconverter.object.Currency;
import telvetro.toolbox.unitconverter.object.Flag;

/**
 * 以列表(List)模式執行單位轉換器應用程式之Activity。
 * 管理整個程式之生命週期，用以實現可以在不同畫面比例使用單位轉換功能。
 */
public class UnitConverterActListMode extends Activity
{
	/** 儲存使用者權限需求 */
	private final String[] NEED_PERMISSIONS = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"
		};
	//	TAG
	private final String TAG = getClass().getSimpleName();

	//	Init Variable
	private ArrayList<Integer> aFlagId = new ArrayList<Integer>();
	/**
	 * Names of the shown units in full-list order, one per list row. aSubUnit, aRate, aFlagId and
	 * aResult follow the same row order, and mCurrentUnit is an index into these row lists, not
	 * into the full arrays.
	 */
	private ArrayList<String> aMainUnit = new ArrayList<String>();
	/**
	 * Per row, the parsed conversion rate. For fuel (302) it holds the unit's position in the full
	 * list as a double. For temperature (105) it stays empty, because those results are computed
	 * from row indexes alone.
	 */
	private ArrayList<Double> aRate = new ArrayList<Double>();
	/**
	 * Converted value per row, rebuilt by refreshResult from mInputText and the current unit;
	 * ListAdapter formats entry i for row i.
	 */
	private ArrayList<Double> aResult = new ArrayList<Double>();
	private ArrayList<String> aSubUnit = new ArrayList<String>();
	/**
	 * Flag entries built by refreshExRate; used only to look up each currency's flagId by drawable
	 * name.
	 */
	private ArrayList<Flag> aUCF = new ArrayList<Flag>();

	/**
	 * Full unit names of the loaded category, set by resetUnit or refreshExRate. favorite is sized
	 * from this array and the row lists are filtered from it.
	 */
	private String[] mainUnit;
	private String[] subUnit;
	/**
	 * Raw rate strings from resources, parsed into convertingRate by resetViews. resetUnit does
	 * not set them for temperature, fuel or exchange rates.
	 */
	private String[] convertRate;
	/**
	 * Parsed rates for the full list. For exchange rates, refreshExRate fills it directly from the
	 * parsed currency data.
	 */
	private double[] convertingRate;
	/**
	 * Flag drawable id per currency in the full list. It holds 0 where no flag name matched the
	 * currency code.
	 */
	private int[] flagId;
	/**
	 * One entry per unit in mainUnit telling whether that unit is shown. resetViews sets all
	 * entries true when fewer than two are set. It is null until the first load ends, which
	 * savePreference checks.
	 */
	private boolean[] favorite;

	/** 目前單位類別 */
	private int mCategory = 101;
	/** 目前輸入之數值 */
	private String mInputText = "0";
	/** 是否保持螢幕常亮 */
	private boolean mKeepScreenOn = false;
	/** 小鍵盤是否顯示 */
	private boolean mKeyPadOn = false;

	/** 小鍵盤數字1~9之點擊事件 */
	View.OnClickListener mNumClickListener = new View.OnClickListener()
	{
		// Appends the tapped digit through addText, redisplays the whole raw text through
		// formatChangeToDecimal and refreshes every row. The 0 key has its own listener because it
		// must keep zeros typed after a dot. A view with any other id leaves the text unchanged
		// but still triggers a redisplay and refresh.
		@Override
		public void onClick(View v)
		{
			switch( v.getId() )
			{
				case R.id.converter_act_list_mode_tv_1:
					mInputText = mUCP.addText(mInputText, "1");
					break;
				case R.id.converter_act_list_mode_tv_2:
					mInputText = mUCP.addText(mInputText, "2");
					break;
				case R.id.converter_act_list_mode_tv_3:
					mInputText = mUCP.addText(mInputText, "3");
					break;
				case R.id.converter_act_list_mode_tv_4:
					mInputText = mUCP.addText(mInputText, "4");
					break;
				case R.id.converter_act_list_mode_tv_5:
					mInputText = mUCP.addText(mInputText, "5");
					break;
				case R.id.converter_act_list_mode_tv_6:
					mInputText = mUCP.addText(mInputText, "6");
					break;
				case R.id.converter_act_list_mode_tv_7:
					mInputText = mUCP.addText(mInputText, "7");
					break;
				case R.id.converter_act_list_mode_tv_8:
					mInputText = mUCP.addText(mInputText, "8");
					break;
				case R.id.converter_act_list_mode_tv_9:
					mInputText = mUCP.addText(mInputText, "9");
					break;
				default:
					break;
			}
			// The display string is derived from mInputText each time. mInputText itself stays the
			// raw text that the conversions read.
			tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory));
			refreshResult();
		}
	};

	//	Define Views
	private BannerAdController bac;                                         //	廣告控制器
	private ImageView ivFavorite;                                           //	編輯常用單位按鈕
	private LinearLayout lAnimate;                                          //	動畫專用
	private LinearLayout lCategory;                                         //	類別選擇區域
	private ListAdapter la;                                                 //	清單轉接器
	private ListView mListView;                                             //	清單主體
	private SizeGetLinearLayout slAd;                                       //	顯示廣告區域
	private SizeGetLinearLayout slKeyPad;                                   //	顯示小鍵盤區域
	private TextView tInText;                                               //	輸入數值區域
	private TextView tUnitCategory;                                         //	單位類別名稱
	private ImageView tUnitCategoryIcon;                                    //	單位類別圖示
	private TextView tvUnit;                                                //	顯示現在從哪種單位轉換
	/** 小鍵盤 - 數字0 */
	private TextView tv0;
	/** 小鍵盤 - 數字1 */
	private TextView tv1;
	/** 小鍵盤 - 數字2 */
	private TextView tv2;
	/** 小鍵盤 - 數字3 */
	private TextView tv3;
	/** 小鍵盤 - 數字4 */
	private TextView tv4;
	/** 小鍵盤 - 數字5 */
	private TextView tv5;
	/** 小鍵盤 - 數字6 */
	private TextView tv6;
	/** 小鍵盤 - 數字7 */
	private TextView tv7;
	/** 小鍵盤 - 數字8 */
	private TextView tv8;
	/** 小鍵盤 - 數字9 */
	private TextView tv9;
	/** 小鍵盤 - 小數點 */
	private TextView tvDot;
	/** 小鍵盤 - 退格 */
	private TextView tvDel;
	/** 小鍵盤 - 歸零(AC) */
	private TextView tvAc;
	/** 小鍵盤 - 轉換正負號 */
	private TextView tvSign;
	/** 收起小鍵盤 */
	private TextView tvDown;
	//	Temp Variable
	private int screenW;
	private int screenH;
	private int adHeight;
	/**
	 * Heights in pixels reported by the size listeners. listHeight keeps the tallest list height
	 * seen, so the list can be restored to full height after it was shrunk above the keypad.
	 */
	private int listHeight;
	private int keyPadHeight;
	/**
	 * Row index of the unit converted from. It is saved per category under
	 * pref_converter_category_wheelin_ plus the category code.
	 */
	private int mCurrentUnit;
	/**
	 * Category that the next DataLoadAsyncTask loads. It is copied into mCategory only when that
	 * load returns 0 or 1, so a failed load leaves the shown category unchanged.
	 */
	private int tempCategory = 101;
	/**
	 * Screen width in dp, used only to pick a text-size bucket in onCreate.
	 */
	private int dpWidth;
	private float dp;
	private int pad;                                                            //  標準間距, 設定為整個寬度的百分之一
	private float valueTextSize;                                                //  數字文字尺寸
	private float titleTextSize;                                                //  單位文字尺寸
	private float categoryTextSize;                                             //  類別字型大小
	private float btnTextSize;                                                  //  按鈕文字大小
	/** 這是公用函數庫，存放運算與格式化相關運算內容 */
	private UnitConverterPublic mUCP = new UnitConverterPublic();

	/**
	 * Measures the screen, works out pixel sizes, inflates the layout, finds the views, wires
	 * their listeners and starts the first load. setSizeMembers runs before the adapter is built,
	 * because the adapter creates a drawable from pad when it is constructed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//   Get screen pixel density and width for settings
		DisplayMetrics metrics = new DisplayMetrics();
		Display mDisplay = this.getWindowManager().getDefaultDisplay();
		mDisplay.getMetrics(metrics);
		int screenH = metrics.heightPixels;
		// dpWidth below is screenW * 160 / densityDpi in integer arithmetic. For example, 1080 px
		// at 480 dpi gives 360 dp, and 1440 px at 560 dpi gives 411.
		screenW = metrics.widthPixels;
		//  get device density
		int screenDpi = metrics.densityDpi;
		//  size of 1dp in pixels
		dp = TypedValue
			.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics() );
		//  screen width in dp
		dpWidth = (screenW * 160) / screenDpi;

		//	Set Text Views And Padding
		setSizeMembers();

		//	Setup layout
		setContentView(R.layout.unit_converter_act_list_mode);

		//	Show banner ad when the version name contains "F"
		if( Static.getVersionName(this).contains("F") )
		{
			// A banner is placed only when the version name contains "F". Otherwise bac stays
			// null, which onResume, onPause and onDestroy check.
			bac = new BannerAdController(this);
			bac.bannerAdInLinearLayout(R.id.converter_act_list_mode_sl_ad, AdSize.SMART_BANNER);
		}

		//	Get Preference Value
		resetPreference();

		//	Find All Views
		lCategory = (LinearLayout) findViewById(R.id.converter_act_list_mode_ll_category);
		// By this point resetPreference has set mCategory, mCurrentUnit and tempCategory from
		// preferences. The load started at the end of onCreate reads tempCategory.
		lAnimate = (LinearLayout) findViewById(R.id.converter_act_list_mode_ll_animation);
		slAd = (SizeGetLinearLayout) findViewById(R.id.converter_act_list_mode_sl_ad);
		slKeyPad = (SizeGetLinearLayout) findViewById(R.id.converter_act_list_mode_sl_key_pad);
		tUnitCategory = (TextView) findViewById(R.id.converter_act_list_mode_tv_unit_category);
		tUnitCategoryIcon = (ImageView) findViewById(R.id.converter_act_list_mode_iv_unit_category);
		mListView = (ListView) findViewById(R.id.converter_act_list_mode_lv_result);
		tvUnit = (TextView) findViewById(R.id.converter_act_list_mode_tv_unit);
		tInText = (TextView) findViewById(R.id.converter_act_list_mode_tv_input);
		//  Add List Adapter
		la = new ListAdapter(this);
		// The adapter reads aMainUnit, aSubUnit, aResult and aFlagId directly, so it shows no rows
		// until resetViews fills them.
		mListView.setAdapter(la);
		mListView.setSelection(mCategory);

		//	Find All View Button in KeyPad
		tv0 = (TextView) findViewById(R.id.converter_act_list_mode_tv_0);
		tv1 = (TextView) findViewById(R.id.converter_act_list_mode_tv_1);
		tv2 = (TextView) findViewById(R.id.converter_act_list_mode_tv_2);
		tv3 = (TextView) findViewById(R.id.converter_act_list_mode_tv_3);
		tv4 = (TextView) findViewById(R.id.converter_act_list_mode_tv_4);
		tv5 = (TextView) findViewById(R.id.converter_act_list_mode_tv_5);
		tv6 = (TextView) findViewById(R.id.converter_act_list_mode_tv_6);
		tv7 = (TextView) findViewById(R.id.converter_act_list_mode_tv_7);
		tv8 = (TextView) findViewById(R.id.converter_act_list_mode_tv_8);
		tv9 = (TextView) findViewById(R.id.converter_act_list_mode_tv_9);
		tvDot = (TextView) findViewById(R.id.converter_act_list_mode_tv_dot);
		tvDel = (TextView) findViewById(R.id.converter_act_list_mode_tv_del);
		tvAc = (TextView) findViewById(R.id.converter_act_list_mode_tv_ac);
		tvSign = (TextView) findViewById(R.id.converter_act_list_mode_tv_sign);
		tvDown = (TextView) findViewById(R.id.converter_act_list_mode_tv_down);
		ivFavorite = (ImageView) findViewById(R.id.converter_act_list_mode_iv_favorite);
		//  add onClickListener
		tv1.setOnClickListener(mNumClickListener);
		tv2.setOnClickListener(mNumClickListener);
		tv3.setOnClickListener(mNumClickListener);
		tv4.setOnClickListener(mNumClickListener);
		tv5.setOnClickListener(mNumClickListener);
		tv6.setOnClickListener(mNumClickListener);
		tv7.setOnClickListener(mNumClickListener);
		tv8.setOnClickListener(mNumClickListener);
		tv9.setOnClickListener(mNumClickListener);

		//	Pick text sizes by screen width in dp
		if( dpWidth >= 800 )
		{
			// Buckets by dpWidth: 800 and up, 600 and up, 400 and up, below 360, and otherwise 360
			// to 399, where the screen's aspect ratio decides between the last two sets.
			setTextSizeForViews(46f, 56f, 20f, 56f, 44f);
		}
		else if( dpWidth >= 600 )
		{
			setTextSizeForViews(38f, 48f, 18f, 46f, 32f);
		}
		else if( dpWidth >= 400 )
		{
			setTextSizeForViews(26f, 34f, 14f, 34f, 26f);
		}
		else if( dpWidth < 360 )
		{
			// This branch is reached only for widths under 400 dp, and below 360 is tested before
			// the aspect ratio.
			setTextSizeForViews(22f, 28f, 12f, 26f, 22f);
		}
		else if( screenH / (float)screenW >= 1.5f )
		{
			// Worked case: 1080 x 1920 px at 480 dpi gives 360 dp. 1920 / 1080 is about 1.78,
			// which is at least 1.5, so this set applies; a 1080 x 1440 screen (ratio 1.33) would
			// get the set below.
			setTextSizeForViews(24f, 32f, 14f, 26f, 22f);
		}
		else
		{
			setTextSizeForViews(24f, 30f, 14f, 26f, 22f);
		}

		//	Check adHeight and listHeight in order to set full screen in List
		slAd.setOnSizeChangeListener(new SizeGetLinearLayout.OnSizeChangeListener()
		{
			@Override
			public void onSizeChangeListener(int w, int h, int oldw, int oldh)
			{
				// Whenever the ad area changes size, the list is resized to the space left. The ad
				// height is taken off listHeight, and so is the keypad height while the keypad is
				// up. With listHeight 1500, adHeight 150 and keyPadHeight 600, the list gets 750
				// px with the keypad up and 1350 px with it down.
				adHeight = h;
				// listHeight only grows, so a list that this code has already shrunk is not stored
				// as the full height.
				if( listHeight < mListView.getHeight() )
				{
					listHeight = mListView.getHeight();
				}
				if( mKeyPadOn )
				{
					ViewSetting.setViewSizeInFrameLayout(
						mListView, 0, listHeight - keyPadHeight - adHeight);
				}
				else
				{
					ViewSetting.setViewSizeInFrameLayout(
						mListView, 0, listHeight - adHeight);
				}
			}
		});

		//	Check keyPadHeight and translate it
		slKeyPad.setOnSizeChangeListener(new SizeGetLinearLayout.OnSizeChangeListener()
		{
			@Override
			public void onSizeChangeListener(int w, int h, int oldw, int oldh)
			{
				// The height is stored for animateKeyPad and for list sizing. While the keypad is
				// down, the animated layout is moved down by the new height at once (duration 0),
				// which hides the keypad on first layout and keeps it hidden when its height
				// changes.
				keyPadHeight = h;
				//	If keyPad not on, animate it down
				if( !mKeyPadOn )
				{
					ObjectAnimator pushDown = ObjectAnimator
						.ofFloat(lAnimate, "translationY", 0f, keyPadHeight)
						.setDuration(0);
					AnimatorSet mAnimationSet = new AnimatorSet();
					mAnimationSet.play(pushDown);
					mAnimationSet.start();
				}
			}
		});

		lCategory.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dialog 1 lists the categories; choosing one starts a load of it.
				showDialog(1);
			}
		});
		ivFavorite.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//	If it is temperature show dialog that forbid editing favorite
				if( mCategory == 105 )
				{
					showDialog(5);
				}
				else
				{
					showDialog(2);
				}
			}
		});
		tvUnit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(3);
			}
		});
		// Tapping the input, like the hide key below, toggles the keypad.
		tInText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				animateKeyPad();
			}
		});
		tvDown.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				animateKeyPad();
			}
		});
		tv0.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mInputText = mUCP.addText(mInputText, "0");
				// With no dot, or once the raw text reaches 12 characters, the whole text is
				// formatted. Otherwise only the integer part goes through formatChangeToDecimal
				// and the fraction is appended exactly as typed, so zeros such as those in 2.500
				// stay visible. A "-0" integer part gets its minus sign written in front by hand.
				if( !mInputText.contains(".") || mInputText.length() >= 12 )
				{
					tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory));
				}
				else
				{
					// The split is on a literal dot, so "-0.05" gives "-0" and "05". After the 0
					// key, the text never ends in a dot, so st[1] exists.
					String[] st = mInputText.split("\\.");
					if( st[0].equals("-0") )
					{
						tInText.setText("-" + mUCP.formatChangeToDecimal(st[0], mCategory) + "." + st[1]);
					}
					else
					{
						tInText.setText(mUCP.formatChangeToDecimal(st[0], mCategory) + "." + st[1]);
					}
				}
				refreshResult();
			}
		});
		tvDot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Text that already has a dot is left unchanged, though the rows are still
				// refreshed. "0" is passed to addText with "0." and "-0" gets a dot; both results
				// are shown raw. Any other text gets a dot and is shown as its formatted value
				// followed by ".".
				if( mInputText.equals("0") || mInputText.contains(".") )
				{
					if( mInputText.equals("0") )
					{
						mInputText = mUCP.addText(mInputText, "0.");
						tInText.setText(mInputText);
					}
				}
				else if( mInputText.equals("-0") )
				{
					mInputText = mUCP.addText(mInputText, ".");
					tInText.setText(mInputText);
				}
				else
				{
					mInputText = mUCP.addText(mInputText, ".");
					tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory) + ".");
				}
				refreshResult();
			}
		});
		tvDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Backspace works on the raw text: one character is dropped, and a lone "-" left
				// over becomes "0", so "-5" goes to "0". The redisplay follows the same rules as
				// the 0 key, plus a case for text that now ends in a dot.
				if( mInputText.length() > 1 )
				{
					mInputText = mInputText.substring(0, mInputText.length() - 1);
					if( mInputText.equals("-") )
					{
						mInputText = "0";
						tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory));
					}
					else if( mInputText.contains(".") && mInputText.length() < 12 )
					{
						// Text ending in a dot, such as "3.4" cut to "3.", is shown as its
						// formatted value with "." added. Otherwise the integer part is formatted
						// and the fraction is appended raw.
						if( !mInputText.substring(mInputText.length() - 1).equals(".") )
						{
							String[] st = mInputText.split("\\.");
							if( st[0].equals("-0") )
							{
								tInText.setText("-" + mUCP.formatChangeToDecimal(st[0], mCategory) + "." + st[1]);
							}
							else
							{
								tInText.setText(mUCP.formatChangeToDecimal(st[0], mCategory) + "." + st[1]);
							}
						}
						else
						{
							// "-0." gets its minus sign written by hand, as the split cases above
							// do for "-0".
							if( mInputText.contains("-0") )
							{
								tInText.setText("-" + mUCP.formatChangeToDecimal(mInputText, mCategory) + ".");
							}
							else
							{
								tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory) + ".");
							}
						}
					}
					else
					{
						// Reached with no dot, or with 12 characters or more. "-0" is shown
						// literally and anything else is formatted whole.
						if( mInputText.equals("-0") )
						{
							tInText.setText("-0");
						}
						else
						{
							tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory));
						}
					}
				}
				else if( mInputText.length() == 1 )
				{
					// A single character other than "0", such as "7", becomes "0". A lone "0"
					// stays as it is.
					if( !mInputText.equals("0") )
					{
						mInputText = "0";
						tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory));
					}
				}
				Log.i(TAG, "inputText = " + mInputText);
				refreshResult();
			}
		});
		tvAc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// AC resets the raw text to "0" and recomputes every row.
				mInputText = "0";
				tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory));
				Log.i(TAG, "inputText = " + mInputText);
				refreshResult();
			}
		});
		tvSign.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles the sign on the raw text. When the text holds a "-", its first character
				// is dropped. "0" becomes "-0", and any other text gets a "-" in front, so "12.5"
				// goes to "-12.5" and back.
				if( mInputText.contains("-") )
				{
					mInputText = mInputText.substring(1, mInputText.length());
				}
				else if( mInputText.equals("0") )
				{
					mInputText = "-0";
				}
				else
				{
					mInputText = "-" + mInputText;
				}

				// The display follows the 0 and delete keys: with no dot or at 12 characters or
				// more, the text is formatted whole, with "-0" kept literal. When a dot has digits
				// after it, the integer part is formatted and the fraction appended raw. When the
				// text ends in a dot, it is shown formatted plus ".".
				if( !mInputText.contains(".") || mInputText.length() >= 12 )
				{
					if( mInputText.equals("-0") )
					{
						tInText.setText("-0");
					}
					else
					{
						tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory));
					}
				}
				else if( !mInputText.substring(mInputText.length() - 1).equals(".") )
				{
					String[] st = mInputText.split("\\.");
					if( st[0].equals("-0") )
					{
						tInText.setText("-" + mUCP.formatChangeToDecimal(st[0], mCategory) + "." + st[1]);
					}
					else
					{
						tInText.setText(mUCP.formatChangeToDecimal(st[0], mCategory) + "." + st[1]);
					}
				}
				else
				{
					if( mInputText.contains("-0") )
					{
						tInText.setText("-" + mUCP.formatChangeToDecimal(mInputText, mCategory) + ".");
					}
					else
					{
						tInText.setText(mUCP.formatChangeToDecimal(mInputText, mCategory) + ".");
					}
				}
				Log.i(TAG, "inputText = " + mInputText);
				refreshResult();
			}
		});

		//	Initiation Member Variable
		new DataLoadAsyncTask().execute();
	}

	/**
	 * Part of Activity lifecycle
	 * will resume Advertisement
	 */
	@Override
	protected void onResume()
	{
		// The ad resumes before super.onResume. The text sizes, backgrounds, margins and paddings
		// are then reapplied on every resume from the pixel sizes that setSizeMembers worked out
		// in onCreate.
		if( bac != null )
		{
			bac.resumeAd();
		}
		super.onResume();

		//	Set Text Size, setBGDrawable, setMargins and setPaddings
		setTextSize();
		setBGDrawable();
		setMargins();
		setPaddings();
		Log.i(TAG, "onResume()");
	}

	/**
	 * Part of Activity lifecycle
	 * will pause Advertisement
	 */
	@Override
	public void onPause()
	{
		// Pauses the ad, when there is one, before the Activity pauses.
		if( bac != null )
		{
			bac.pauseAd();
		}
		super.onPause();
	}

	/** Back from the settings: keep screen on applies at once. */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes are not told apart; the only activity this class starts for a result is
		// the setup screen. resetPreference also rereads the category and unit, which onStop
		// normally saved when the setup screen covered this one.
		super.onActivityResult(requestCode, resultCode, data);
		resetPreference();
	}

	/**
	 * Part of Activity lifecycle
	 * will savePreference
	 */
	@Override
	protected void onStop()
	{
		// Saves the category, its current unit and its favourites each time the screen stops.
		// Before the first load ends, savePreference does nothing.
		super.onStop();
		savePreference();
		Log.i(TAG, "onStop()");
	}

	/**
	 * Part of Activity lifecycle
	 * will destroy Advertisement
	 */
	@Override
	protected void onDestroy()
	{
		// Destroys the ad, when one was created, before super.onDestroy.
		if( bac != null )
		{
			bac.destroyAd();
		}
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
	}

	/**
	 * 在大於API 23版本需要使用者獲取授權
	 * 確認權限要求結果
	 *
	 * @param requestCode  requestCode
	 * @param permissions  requestPermissions
	 * @param grantResults grantResults
	 */
	@Override
	public void onRequestPermissionsResult(
		int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// requestCode is not checked. The load runs only when both storage permissions are
		// granted. tempCategory is still 301 from the category dialog, so the load targets
		// exchange rates; refused, tempCategory goes back to the category shown.
		if( Build.VERSION.SDK_INT >= 23 )
		{
			// Both permissions are checked again here; grantResults is not read.
			if( checkSelfPermission(NEED_PERMISSIONS[0]) ==
				PackageManager.PERMISSION_GRANTED &&
				checkSelfPermission(NEED_PERMISSIONS[1]) ==
					PackageManager.PERMISSION_GRANTED )
			{
				Log.i(TAG, "All permissions are granted");
				//	all granted, perform task
				new DataLoadAsyncTask().execute();
			}
			else
			{
				Toast
					.makeText(
						this, R.string.converter_act_toast_need_write_permission, Toast.LENGTH_LONG)
					.show();
				// The category shown stays the one that later loads reload.
				tempCategory = mCategory;
			}
		}
	}

	/**
	 * While the keypad is up, any released key only hides it and the event is consumed. Otherwise
	 * normal handling, such as back, applies.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if( !mKeyPadOn )
		{
			return super.onKeyUp(keyCode, event);
		}
		else
		{
			//	dismiss KeyPad
			animateKeyPad();
			return true;
		}
	}

	/**
	 * Dialog ids: 0 mode choice, 1 category, 2 favourite units, 3 current unit, 4 too few
	 * favourites, 5 temperature favourites refused. Ids 0, 4 and 5 return a built dialog. Ids 1 to
	 * 3 build and show their own dialog from the current arrays, then reach the final return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Resources r = getResources();
		switch( id )
		{
			case 0:
				// Mode list
				AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.converter_dlg_list_mode_title)
					// Set the ListLV, specifying the attributes for listing
					.setItems(
						getResources().getStringArray(R.array.converter_mode_list),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								//	Save this mode to preference
								SharedPreferences.Editor editor =
									PreferenceManager.getDefaultSharedPreferences(UnitConverterActListMode.this)
										.edit();
								// The chosen mode is saved. Only choice 0 opens the wheel-mode
								// screen and finishes this one; any other choice stays on this
								// screen.
								editor.putInt("pref_converter_mode", which);
								editor.commit();
								//	Start which Mode now
								if( which == 0 )
								{
									startActivity(new Intent(
										UnitConverterActListMode.this, UnitConverterActWheelMode.class));
									finish();
								}
							}
						})
					// Set the negative/no button
					.setNegativeButton(
						R.string.btn_cancel,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1) {}
						})
					.create();
				return dialog;
			case 1:
				final ConverterCategorySelectDialog CCSDlg =
					new ConverterCategorySelectDialog(
						this, r.getString(R.string.converter_dlg_list_categoty_title), mCategory);
				CCSDlg.setOnListSelectListener(
					new ConverterCategorySelectDialog.OnListSelectListener()
					{
						@Override
						public void onListSelected(int which)
						{
							//	Save values to members and preference
							savePreference();
							tempCategory = which;
							//	Exchange rate needs storage permission, other categories load directly
							if( tempCategory != 301 )
							{
								new DataLoadAsyncTask().execute();
							}
							else
							{
								//	Exchange rate change, check permission first
								if( Build.VERSION.SDK_INT < 23 )
								{
									// Below API 23, storage permissions are granted at install, so
									// the load runs at once.
									new DataLoadAsyncTask().execute();
								}
								else if( checkSelfPermission(NEED_PERMISSIONS[0]) ==
									PackageManager.PERMISSION_GRANTED &&
									checkSelfPermission(NEED_PERMISSIONS[1]) ==
										PackageManager.PERMISSION_GRANTED )
								{
									Log.i(TAG, "All permissions are granted");
									//	all granted, perform task
									new DataLoadAsyncTask().execute();
								}
								else
								{
									Log.i(TAG, "Some permissions are revoked");
									ActivityCompat.requestPermissions(
										UnitConverterActListMode.this, NEED_PERMISSIONS, 1);
								}
							}
						}
					});
				CCSDlg
					.setButton(AlertDialog.BUTTON_NEGATIVE, r
						.getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
				CCSDlg.show();
				break;
			case 2:
				// The dialog gets the full unit arrays and favorite, so every unit can be ticked
				// whether or not it is shown now.
				final ConverterMultiChoiceListDialog MCLDlg =
					new ConverterMultiChoiceListDialog(
						this, r.getString(R.string.converter_dlg_list_favorite_title), mCategory,
						mainUnit, subUnit, flagId, favorite);
				MCLDlg.setButton(AlertDialog.BUTTON_POSITIVE, r
					.getString(R.string.btn_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// save arrangement
						boolean[] favoriteTemp = MCLDlg.getSelectedRowPosition();
						int counter = 0;
						for( boolean selected : favoriteTemp )
						{
							if( selected ) counter++;
						}
						//	make sure at least 2 units are selected
						if( counter > 1 )
						{
							favorite = favoriteTemp;
							savePreference();
							//	Start task
							new DataLoadAsyncTask().execute();
							//	cancel dialog
							MCLDlg.cancel();
						}
						else
						{
							//	show alert dialog that tell user to select more unit
							showDialog(4);
						}
					}
				});
				MCLDlg.setButton(AlertDialog.BUTTON_NEGATIVE, r
					.getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						MCLDlg.cancel();
					}
				});
				MCLDlg.show();
				break;
			case 3:
				// Lists only the shown rows, with mCurrentUnit marked. The chosen row index
				// becomes mCurrentUnit, is saved under the current category, and a reload of
				// tempCategory rebuilds the rows.
				final ConverterSingleChoiceListDialog SCLDlg =
					new ConverterSingleChoiceListDialog(
						this, r.getString(R.string.converter_dlg_list_unit_title), mCategory,
						aMainUnit, aSubUnit, aFlagId, mCurrentUnit);
				SCLDlg.setOnListSelectListener(
					new ConverterSingleChoiceListDialog.OnListSelectListener()
					{
						@Override
						public void onListSelected(int which)
						{
							//	Save values to members and preference
							mCurrentUnit = which;
							savePreference();
							//	Start task
							new DataLoadAsyncTask().execute();
						}
					});
				SCLDlg
					.setButton(AlertDialog.BUTTON_NEGATIVE, r
						.getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							SCLDlg.cancel();
						}
					});
				SCLDlg.show();
				break;
			case 4:
				// Retry reopens the favourite dialog through showDialog(2).
				return new AlertDialog.Builder(this)
					.setTitle(R.string.converter_dlg_alart_favorite_title)
					.setMessage(R.string.converter_dlg_alart_favorite_massage)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton) { }
					})
					.setNeutralButton(R.string.btn_retry, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							showDialog(2);
						}
					})
					.create();
			case 5:
				// Shown instead of the favourite editor while the temperature category (105) is
				// loaded.
				return new AlertDialog.Builder(this)
					.setTitle(R.string.converter_dlg_alart_temperature_title)
					.setMessage(R.string.converter_dlg_alart_temperature_massage)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton) { }
					})
					.create();
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		//	Create menu
		boolean result = super.onCreateOptionsMenu(menu);
		// Item ids come from Constant and are handled in onOptionsItemSelected. The more-apps item
		// is left out when the version name contains "T".
		menu.add(0, Constant.MENU_SETUP, 0, R.string.menu_setup).setIcon(R.drawable.setup_icon);
		menu.add(0, Constant.MENU_MODE, 0, R.string.menu_mode).setIcon(R.drawable.measure_mode_icon);
		if( !Static.getVersionName(this).contains("T") )
		{
			menu.add(0, Constant.MENU_MORE_APPS, 0, R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);
		}
		menu.add(0, Constant.MENU_HELP, 0, R.string.menu_help).setIcon(R.drawable.help_icon);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// check and execute function
		switch( item.getItemId() )
		{
			case Constant.MENU_SETUP:
				// Setup is started for a result, so onActivityResult can reapply its settings on
				// return.
				startActivityForResult(
					new Intent(UnitConverterActListMode.this, UnitConverterSetupAct.class), 0);
				break;
			case Constant.MENU_MODE:
				showDialog(0);
				break;
			case Constant.MENU_MORE_APPS:
				startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:Sampleware")));
				break;
			case Constant.MENU_HELP:
				startActivity(new Intent(
					UnitConverterActListMode.this, UnitConverterHelpAct.class));
				break;
			default:
				break;
		}
		// Returns false for every item, handled or not.
		return false;
	}

	/**
	 * 每種單位所轉換出來的結果，在切換單位、輸入數值時進行重新更新，
	 * 更新儲存內容後以notifyDataSetChanged()進行UI更新。
	 */
	private void refreshResult()
	{
		// Rebuilds aResult row by row from mInputText, converting from row mCurrentUnit to row i.
		// Temperature passes the two row indexes, fuel passes the full-list positions stored in
		// aRate, and every other category passes the two rates. Example for fuel: with shown full
		// positions 0, 2 and 3, aRate is 0, 2, 3, and current row 1 passes 2.
		Log.d(TAG, "refreshResult()");
		aResult.clear();
		for( int i = 0; i < aMainUnit.size(); i++ )
		{
			if( mCategory == 105 )
			{
				aResult.add(mUCP.calTemperatureResult(mInputText, mCurrentUnit, i));
			}
			else if( mCategory == 302 )
			{
				aResult.add(mUCP.calFuelResult(mInputText, aRate.get(mCurrentUnit).intValue(), aRate.get(i).intValue()));
			}
			else {
				aResult.add(mUCP.calResult(mInputText, aRate.get(mCurrentUnit),
					aRate.get(i)));
			}
		}
		// The adapter reads aResult directly, so this notify is what redraws the rows.
		la.notifyDataSetChanged();
	}

	/** 小鍵盤動畫 */
	private void animateKeyPad()
	{
		// mKeyPadOn is flipped before the animation starts, so the listener sees the new state.
		// When hiding, the list grows to full height as the 300 ms slide begins. When showing, the
		// list shrinks above the keypad only after the slide ends. The layout moves by
		// keyPadHeight, as last reported by the keypad's size listener.
		Log.d(TAG, "keyPadHeight = " + keyPadHeight);
		ObjectAnimator pushDown = ObjectAnimator
			.ofFloat(lAnimate, "translationY", 0f, keyPadHeight)
			.setDuration(300);
		ObjectAnimator pushUp   = ObjectAnimator
			.ofFloat(lAnimate, "translationY", keyPadHeight, 0f)
			.setDuration(300);
		final AnimatorSet animationSet = new AnimatorSet();
		animationSet.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				if( !mKeyPadOn )
				{
					//	If keyPad dismiss, set full screen in List
					ViewSetting.setViewSizeInFrameLayout(
						mListView, 0, listHeight - adHeight);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if( mKeyPadOn )
				{
					//	If keyPad shown, shrink the List above it
					ViewSetting.setViewSizeInFrameLayout(
						mListView, 0, listHeight - keyPadHeight - adHeight);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});
		if( mKeyPadOn )
		{
			mKeyPadOn = false;
			animationSet.play(pushDown);
			animationSet.start();
		}
		else
		{
			mKeyPadOn = true;
			animationSet.play(pushUp);
			animationSet.start();
		}
	}

	/** 從Preference讀取目前類別、單位與螢幕常亮設定 */
	private void resetPreference()
	{
		// Reads the saved category (101 if none) and that category's current unit, and sets
		// tempCategory to match so the next load targets it. Favourites are not read here, because
		// favorite is sized from mainUnit, which only a load fills.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		mCategory = pref.getInt("pref_converter_category", 101);
		mCurrentUnit = pref.getInt(
			"pref_converter_category_wheelin_" + mCategory, 0);
		mKeepScreenOn = pref.getBoolean(
			"pref_converter_keep_screen_on", false);
		tempCategory = mCategory;
		// The flag is set or cleared on every call, so a change made in setup takes effect on
		// return.
		if( mKeepScreenOn )
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * 從Preference讀取指定類別之目前單位與常用單位
	 *
	 * @param category Unit Category
	 */
	private void resetPreference(int category)
	{
		// Called from resetViews after resetUnit has filled mainUnit for this category. favorite
		// is rebuilt with one entry per unit from the colon-separated string that savePreference
		// writes. mCurrentUnit is read unchecked here; resetViews clamps it to the rows.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		mCategory = category;
		tempCategory = category;
		mCurrentUnit = pref.getInt(
			"pref_converter_category_wheelin_" + category, 0);
		String temp = pref.getString(
			UnitConverterPublic.getPrefKeyOfCategory(mCategory), null);
		if( temp != null )
		{
			String[] favor = temp.split(":");
			favorite = new boolean[mainUnit.length];
			for( int i = 0; i < favorite.length; i++ )
			{
				// Entries past the saved ones default to true. For example, with "true:false"
				// saved and four units, favorite becomes true, false, true, true.
				favorite[i] = i < favor.length ? Boolean.parseBoolean(favor[i]) : true;
			}
		}
		else
		{
			favorite = new boolean[mainUnit.length];
			for( int i = 0; i < favorite.length; i++ )
			{
				favorite[i] = true;
			}
		}
	}

	/**
	 * Joins favorite with colons, so true, false, true becomes "true:false:true", and stores it
	 * under the key from getPrefKeyOfCategory together with mCategory and its current unit.
	 * Everything is written under mCategory, so callers that switch category must save first.
	 */
	private void savePreference()
	{
		// Until the first load ends there is nothing of this screen's to save.
		if( favorite == null ) return;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		String temp = "";
		for( int i = 0; i < favorite.length; i++ )
		{
			if( i == (favorite.length - 1) )
			{
				temp += favorite[i];
			}
			else
			{
				temp += favorite[i] + ":";
			}
		}
		editor.putInt("pref_converter_category", mCategory);
		editor.putInt("pref_converter_category_wheelin_" + mCategory, mCurrentUnit);
		editor.putString(UnitConverterPublic.getPrefKeyOfCategory(mCategory), temp);
		editor.commit();
	}

	/**
	 * 依類別載入單位名稱與轉換率
	 *
	 * @param category 要載入的單位類別
	 * @return 結果代碼，0為成功
	 */
	public int resetUnit(int category)
	{
		// Runs on the DataLoadAsyncTask thread and fills mainUnit, subUnit and convertRate for the
		// category, or the arrays that refreshExRate builds for 301. Temperature (105) and fuel
		// (302) get no rate strings, because their results are computed without them. It returns
		// refreshExRate's code for 301 and 0 in every other case.
		int flag = 0;
		switch( category )
		{
			//	general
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
			//	engineering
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
			//	living
			case 301:
				flag = refreshExRate();
				break;
			case 302:
				mainUnit = getResources().getStringArray(R.array.fuel_main_unit_list);
				subUnit = getResources().getStringArray(R.array.fuel_sub_unit_list);
				break;
			// An unknown code falls back to length (101) and resets mCategory to it.
			default:
				mCategory = 101;
				mainUnit = getResources().getStringArray(R.array.length_main_unit_list);
				subUnit = getResources().getStringArray(R.array.length_sub_unit_list);
				convertRate = getResources().getStringArray(R.array.length_converting_rate_list);
				break;
		}
		return flag;
	}

	/**
	 * 若今天尚未下載、語言變更或檔案不存在，依照目前語言下載最新匯率，
	 * 再解析匯率檔案並建立單位、匯率與國旗資料
	 *
	 * @return 結果代碼：0成功，1下載失敗，2檔案解析失敗
	 */
	private int refreshExRate()
	{
		// Reads the last download date and language saved in preferences, then parses the stored
		// exchange file whether or not a download ran. The date and language are saved only after
		// a successful download, so a failed download is retried on the next load. Return codes: 0
		// when parsing succeeds, 1 when the download failed but parsing succeeded, 2 when parsing
		// yields nothing.
		int result = 0;
		Calendar c = Calendar.getInstance();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String lastLang = pref.getString(
			"pref_converter_last_language", "en");
		String lastDate = pref.getString(
			"pref_converter_last_download_date", "0");
		//	Update date (yyyy-MM-dd)
		String today    = (String) DateFormat.format("yyyy-MM-dd", c);
		//	Get current language
		String language = getResources().getConfiguration().locale.getLanguage();
		File file = new File(new File(
			Environment.getExternalStorageDirectory().getPath() +
				UnitConverterPublic.EXCHANGE_DIR) + "/" + UnitConverterPublic.EXCHANGE_FILE);
		// The default last date "0" never equals today's yyyy-MM-dd string, so the first run
		// downloads. Later runs download again only when the day changes, the app language
		// changes, or the file is gone.
		if( !lastDate.equals(today) || !lastLang.equals(language) || !file.exists() )
		{
			//	Initiation waitdlg
			WaitDlg dlg = new WaitDlg(
				this, getString(R.string.converter_waitdlg_load_file));
			dlg.start();
			try {
				Thread.sleep(200);
			} catch( InterruptedException e ) {}

			// The download uses the current app language. On failure, the file stored earlier, if
			// any, is still parsed below.
			boolean success = mUCP.downLoadExchangeXML(language);
			WaitDlg.stop(dlg);

			if( success )
			{
				//	Save change to preference
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("pref_converter_last_language", language);
				editor.putString("pref_converter_last_download_date", today);
				editor.commit();
				Log.d(TAG, "commit()");
			}
			else
			{
				result = 1;
			}
		}

		// An empty parse gives 2, overriding 1. A failed download followed by a successful parse
		// keeps 1, and the rates stored earlier load.
		ArrayList<Currency> aUCC = mUCP.parseExchangeXML();
		//	Initiation Arrays
		if( aUCC.size() <= 0 )
		{
			result = 2;
		}
		else
		{
			// The arrays are replaced only when parsing yields currencies, so with code 2 the
			// previous category's arrays stay in place.
			mainUnit       = new String[aUCC.size()];
			subUnit        = new String[aUCC.size()];
			convertingRate = new double[aUCC.size()];
			Log.d(TAG, "aUCC.size() = " + aUCC.size());
			aUCF.clear();
			//	Add values to Arrays
			for( int i = 0; i < aUCC.size(); i++ )
			{
				Flag ucf = new Flag();
				mainUnit[i] = aUCC.get(i).currencyName;
				subUnit[i] = aUCC.get(i).currencyCode;
				convertingRate[i] = aUCC.get(i).rateWithUSD;
				//	Find resource ID
				ucf.resourceId = R.drawable.flag_usd + i;
				ucf.flagName = getResources().getResourceEntryName(ucf.resourceId);
				aUCF.add(ucf);
			}
			flagId = new int[aUCC.size()];
			// Flags are matched by name, not by offset. Currency code "EUR" looks for a name
			// containing "flag_eur", and the last matching entry wins. A code with no match leaves
			// 0 in flagId.
			for( int i = 0; i < aUCC.size(); i++ )
			{
				for( int j = 0; j < aUCF.size(); j++ )
				{
					if( aUCF
						.get(j).flagName.contains("flag_" + subUnit[i].toLowerCase().trim()) )
					{
						flagId[i] = aUCF.get(j).resourceId;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 當切換到不同類組時，重新設定頁面的內容
	 *
	 * @param category 從Preference讀出來的現在類組，重新設定給Activity成員變數用
	 */
	public void resetViews(int category)
	{
		// Runs on the UI thread after resetUnit has filled the full arrays for the category. It
		// reads that category's favourites and unit, sets the title and icon, parses the rates and
		// filters the row lists. It then clamps mCurrentUnit and refreshes the results and the
		// unit label.
		resetPreference(category);
		//	Find arrays which need to add icon
		String[] unitG = getResources().getStringArray(R.array.unit_category_general);
		String[] unitE = getResources().getStringArray(R.array.unit_category_engineering);
		String[] unitL = getResources().getStringArray(R.array.unit_category_living);
		Drawable[] imageG = new Drawable[unitG.length];
		Drawable[] imageE = new Drawable[unitE.length];
		Drawable[] imageL = new Drawable[unitL.length];
		//	find image resource and add to Array
		int i;
		for( i = 0; i < imageG.length; i++ )
		{
			// Each group's icons sit at consecutive drawable ids from the group's first icon and
			// match the category name arrays by position.
			imageG[i] = getResources().getDrawable(R.drawable.general_icon_length + i);
		}
		for( i = 0; i < imageE.length; i++ )
		{
			imageE[i] = getResources().getDrawable(R.drawable.engineering_icon_electric_watt + i);
		}
		for( i = 0; i < imageL.length; i++ )
		{
			imageL[i] = getResources().getDrawable(R.drawable.living_icon_oil + i);
		}
		//	set text and icon when change Category
		switch( category / 100 * 100 )
		{
			// The hundreds pick the group and the remainder, less one, picks the entry. For
			// example, 203 gives group 200 and entry 2 of the engineering names and icons.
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

		//	Parse convertRate into convertingRate if category are not temperature, exchange rate or fuel
		if( !(category == 105 ||
			category == 301 ||
			category == 302) )
		{
			// Skipped for 105, 301 and 302: temperature and fuel have no rate strings, and for 301
			// refreshExRate has already set convertingRate.
			convertingRate = new double[convertRate.length];
			for( i = 0; i < convertRate.length; i++ )
			{
				convertingRate[i] = Double.parseDouble(convertRate[i]);
			}
		}
		//	Clear All Arrays
		aMainUnit.clear();
		aSubUnit.clear();
		aRate.clear();
		aFlagId.clear();
		//	Check favorite array, make sure at least 2 units selected
		int counter = 0;
		for( boolean selected : favorite )
		{
			if( selected ) counter++;
		}
		// With fewer than two shown units there is nothing to convert between, so every unit is
		// shown again. For example, favourites false, true, false become all true.
		if( counter < 2 )
		{
			for( i = 0; i < favorite.length; i++ )
			{
				favorite[i] = true;
			}
		}
		//	add values to Arrays
		for( i = 0; i < favorite.length; i++ )
		{
			// Only ticked units enter the row lists, in full-list order. Once a unit is hidden,
			// row positions differ from full positions: with favourites true, false, true, full
			// unit 2 becomes row 1.
			if( favorite[i] )
			{
				aMainUnit.add(mainUnit[i]);
				aSubUnit.add(subUnit[i]);
				// Exchange rates come from the convertingRate built in refreshExRate, so 301 is
				// not excluded here. Fuel converts by the unit's place in fuel_main_unit_list.
				if( category == 302 )
				{
					aRate.add((double) i);
				}
				else if( category != 105 )
				{
					aRate.add(convertingRate[i]);
				}
				if( category == 301 )
				{
					// flagId is filled only by refreshExRate, so flags are added only for exchange
					// rates.
					aFlagId.add(flagId[i]);
				}
			}
		}

		//	Make sure current unit in range
		if( aMainUnit.size() <= mCurrentUnit )
		{
			// The saved unit index can exceed the row count after the favourites shrink; it then
			// falls back to the first row.
			mCurrentUnit = 0;
		}
		// Results are rebuilt first, then the label is set. Both read mCurrentUnit as a row index,
		// which is now in range.
		refreshResult();
		tvUnit.setText(aSubUnit.get(mCurrentUnit));
	}

	/** 設定各元件之文字尺寸(sp) */
	private void setTextSizeForViews(
		float categorySize, float valueSize, float unitSize, float buttonSize, float downSize)
	{
		// Single-argument setTextSize takes scaled pixels (sp). categorySize is for the title,
		// valueSize for the input, unitSize for the unit label, buttonSize for the keys and
		// downSize for the hide key.
		tUnitCategory.setTextSize(categorySize);
		tInText.setTextSize(valueSize);
		tvUnit.setTextSize(unitSize);
		tv0.setTextSize(buttonSize);
		tv1.setTextSize(buttonSize);
		tv2.setTextSize(buttonSize);
		tv3.setTextSize(buttonSize);
		tv4.setTextSize(buttonSize);
		tv5.setTextSize(buttonSize);
		tv6.setTextSize(buttonSize);
		tv7.setTextSize(buttonSize);
		tv8.setTextSize(buttonSize);
		tv9.setTextSize(buttonSize);
		tvDot.setTextSize(buttonSize);
		tvDel.setTextSize(buttonSize);
		tvAc.setTextSize(buttonSize);
		tvSign.setTextSize(buttonSize);
		tvDown.setTextSize(downSize);
	}

	/** 設定許多元素尺寸的變數，都是以整個寬度的百分比來設定 */
	private void setSizeMembers()
	{
		// Every size scales with screenW in pixels. At 1080 px wide, pad is 10 (10.8 truncated),
		// the input text is 92.88 px, the labels and list unit names 43.2 px, and the category
		// title, keys and result numbers 75.6 px.
		pad = (int) (screenW / 100.0f);
		valueTextSize = screenW * 0.086f;
		titleTextSize = screenW * 0.04f;
		categoryTextSize = screenW * 0.07f;
		btnTextSize = screenW * 0.07f;
	}

	private void setTextSize()
	{
		// Pixel sizes from setSizeMembers, reapplied on every resume. The hide key shares the key
		// size.
		tInText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
		tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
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
		tvDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
	}

	/** 設定所有物件之BGDrawable */
	private void setBGDrawable()
	{
		// Fresh drawables are built on each resume from colour resources, each passed pad. Every
		// state list is made from three drawables by ViewSetting.makeStateListDrawable. The digit
		// keys differ from the function keys only in their third drawable, which is dark grey.
		Resources r = getResources();
		//  blank BGDrawable
		BGDrawable bdBlank = new BGDrawable(r.getColor(R.color.indigo_400), pad);
		//  filled BGDrawable
		BGDrawable bdIndigo = new BGDrawable(r.getColor(R.color.indigo_400), pad);
		//  filled grey BGDrawable
		BGDrawable bdGreyCat = new BGDrawable(r.getColor(R.color.grey_400), pad);
		BGDrawable bdGreyFav = new BGDrawable(r.getColor(R.color.grey_400), pad);
		BGDrawable bdOrangeCat = new BGDrawable(r.getColor(R.color.orange_400), pad);
		BGDrawable bdOrangeFaver = new BGDrawable(r.getColor(R.color.orange_400), pad);
		//  filled dark BGDrawable
		BGDrawable bdBlackS = new BGDrawable(r.getColor(R.color.grey_600), pad);
		BGDrawable bdBlackB = new BGDrawable(r.getColor(R.color.grey_600), pad);
		//  filled grey BGDrawable
		BGDrawable bdGreyS = new BGDrawable(r.getColor(R.color.grey_400), pad);
		BGDrawable bdGreyB = new BGDrawable(r.getColor(R.color.grey_400), pad);
		//  filled orange BGDrawable
		BGDrawable bdOrangeS = new BGDrawable(r.getColor(R.color.orange_400), pad);
		BGDrawable bdOrangeB = new BGDrawable(r.getColor(R.color.orange_400), pad);
		//  filled red BGDrawable
		BGDrawable bdRedS = new BGDrawable(r.getColor(R.color.red_400), pad);
		//  filled green BGDrawable
		BGDrawable bdGreen = new BGDrawable(r.getColor(R.color.green_400), pad);
		//  filled lime BGDrawable
		BGDrawable bdLime = new BGDrawable(r.getColor(R.color.light_green_400), pad);
		BGDrawable bdLightBlue = new BGDrawable(r.getColor(R.color.light_blue_400), pad);
		//  filled green BGDrawable for pressed state
		BGDrawable bdBlueS = new BGDrawable(r.getColor(R.color.green_400), pad);
		//  three-states BGDrawable for inText
		BtnBGDrawable sdInText = new BtnBGDrawable(
			r.getColor(R.color.grey_50), r.getColor(R.color.grey_50),
			r.getColor(R.color.grey_50), r.getColor(R.color.grey_800), pad);
		//  state list BGDrawable
		Drawable sdCategory =
			ViewSetting.makeStateListDrawable(bdGreyCat, bdBlueS, bdBlueS);
		Drawable sdFaver =
			ViewSetting.makeStateListDrawable(bdGreyFav, bdBlueS, bdIndigo);
		Drawable sdDel =
			ViewSetting.makeStateListDrawable(bdGreyS, bdBlueS, bdBlueS);
		Drawable sdAC =
			ViewSetting.makeStateListDrawable(bdGreyS, bdBlueS, bdBlueS);
		Drawable sdSign =
			ViewSetting.makeStateListDrawable(bdGreyS, bdBlueS, bdBlueS);
		Drawable sdDown =
			ViewSetting.makeStateListDrawable(bdGreyS, bdBlueS, bdGreen);
		Drawable sdDot =
			ViewSetting.makeStateListDrawable(bdGreyS, bdBlueS, bdBlueS);
		Drawable sd0 =
			ViewSetting.makeStateListDrawable(bdGreyB, bdBlueS, bdBlackB);
		Drawable sd1 =
			ViewSetting.makeStateListDrawable(bdGreyS, bdBlueS, bdBlackS);
		Drawable sd2 =
			ViewSetting.makeStateListDrawable(bdGreyS, bdBlueS, bdBlackS);
		Drawable sd3 =
			ViewSetting.makeStateListDrawable(bdGreyS, bdBlueS, bdBlackS);
		Drawable sd4 =
			ViewSetting.makeStateListDrawable(bdGreyS, bdBlueS, bdBlackS);
		Drawable sd5 =
			ViewSetting.makeStateListDrawable(bdGreyS, bdBlueS, bdBlackS);
		Drawable sd6 =
			ViewSetting.makeStateListDrawable(bdGreyS, bdBlueS, bdBlackS);
		Drawable sd7 =
			ViewSetting.makeStateListDrawable(bdGreyS, bdBlueS, bdBlackS);
		Drawable sd8 =
			ViewSetting.makeStateListDrawable(bdGreyS, bdBlueS, bdBlackS);
		Drawable sd9 =
			ViewSetting.makeStateListDrawable(bdGreyS, bdBlueS, bdBlackS);
		//	set BGDrawable
		lCategory.setBackgroundDrawable(sdCategory);
		ivFavorite.setBackgroundDrawable(sdFaver);
		tInText.setBackgroundDrawable(sdInText);
		// bdBlueS, built from green_400, is the second drawable of every state list and also the
		// unit label's background.
		tvUnit.setBackgroundDrawable(bdBlueS);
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
		tvDot.setBackgroundDrawable(sdDot);
		tvDown.setBackgroundDrawable(sdDown);
	}

	/** 設定所有物件之Margins */
	private void setMargins()
	{
		// Margins follow the key grid, row by row: 7 8 9 Del, 4 5 6 AC, 1 2 3 sign, then 0, dot
		// and hide. Every key gets a left and top pad; only the last key of a row gets a right
		// pad, and only the bottom row gets a bottom pad, so each gap between neighbours is one
		// pad wide.
		ViewSetting.setViewInLinearLayoutMargin(lCategory, pad, pad, 0, 0);
		ViewSetting.setViewInLinearLayoutMargin(ivFavorite, pad, pad, pad, 0);

		ViewSetting.setViewInLinearLayoutMargin(tInText, pad, pad, 0, pad);
		ViewSetting.setViewInLinearLayoutMargin(tvUnit, pad, pad, pad, pad);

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
		ViewSetting.setViewInLinearLayoutMargin(tvDown, pad, pad, pad, pad);
	}

	/** 設定所有物件之Paddings */
	private void setPaddings()
	{
		// Keys get pad above and below only. The input has extra right padding (2 pad) and the
		// category bar extra left padding (3 pad).
		lCategory.setPadding(pad * 3, pad * 2, pad, pad * 2);
		ivFavorite.setPadding(pad * 3, pad * 1, pad * 3, pad * 1);
		tUnitCategory.setPadding(pad * 2, 0, 0, 0);
		tInText.setPadding(0, pad, pad * 2, pad);
		tv0.setPadding(0, pad, 0, pad);
		tv1.setPadding(0, pad, 0, pad);
		tv2.setPadding(0, pad, 0, pad);
		tv3.setPadding(0, pad, 0, pad);
		tv4.setPadding(0, pad, 0, pad);
		tv5.setPadding(0, pad, 0, pad);
		tv6.setPadding(0, pad, 0, pad);
		tv7.setPadding(0, pad, 0, pad);
		tv8.setPadding(0, pad, 0, pad);
		tv9.setPadding(0, pad, 0, pad);
		tvDot.setPadding(0, pad, 0, pad);
		tvDel.setPadding(0, pad, 0, pad);
		tvAc.setPadding(0, pad, 0, pad);
		tvSign.setPadding(0, pad, 0, pad);
		tvDown.setPadding(0, pad, 0, pad);
	}

	/** ListAdapter */
	public class ListAdapter extends BaseAdapter
	{
		//	Declare Variable
		private Context ctx;
		/**
		 * Rows are built in code instead of being inflated. holder is a field that each getView
		 * call reassigns and uses only within that call.
		 */
		private ViewHolder holder;
		/**
		 * Created from pad when the adapter is constructed, so the adapter must be built after
		 * setSizeMembers has run.
		 */
		private Drawable bdBlack = new BGDrawable(
			getResources().getColor(R.color.grey_600), pad);

		/**
		 * Constructor for generate a adapter
		 *
		 * @param c current activity's context
		 */
		public ListAdapter(Context c)
		{
			ctx = c;
		}

		@Override
		public int getCount()
		{
			// The row count follows aMainUnit. refreshResult fills aResult to the same length
			// before it notifies the adapter.
			return aMainUnit.size();
		}

		@Override
		public Object getItem(int position)
		{
			// The position stands in for the item; the row data lives in the Activity's lists.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is built only when there is no view to recycle, and its holder is kept on
			// the root view's tag. Layout: the unit name on top, then a horizontal row with a
			// weight-3 part holding the flag and the result and a weight-1 unit code on dark grey.
			if( convertView == null )
			{
				//	Initiation sub views
				holder = new ViewHolder();
				//	mainUnit
				holder.mainUnit = new TextView(ctx);
				holder.mainUnit.setLayoutParams(
					new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				holder.mainUnit.setTextColor(ctx.getResources().getColor(R.color.red_500));
				//	flag image
				holder.flag = new ImageView(ctx);
				// The flag box is 12% by 9% of the screen width, which gives 129 x 97 px at 1080
				// px wide.
				holder.flag.setLayoutParams(
					new ViewGroup.LayoutParams(
						(int) (screenW * 0.12f),
						(int) (screenW * 0.09f)));
				holder.flag.setAdjustViewBounds(true);
				holder.flag.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				//	result
				holder.result = new TextView(ctx);
				holder.result.setLayoutParams(
					new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				holder.result.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				holder.result.setPadding(0, 0, pad, 0);
				//	subUnit
				holder.subUnit = new TextView(ctx);
				holder.subUnit.setLayoutParams(
					new LinearLayout.LayoutParams(
						0, FrameLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				holder.subUnit.setGravity(Gravity.CENTER);
				holder.subUnit.setBackgroundDrawable(bdBlack);
				holder.subUnit.setTextColor(ctx.getResources().getColor(R.color.grey_200));
				//	title
				holder.llTitle = new LinearLayout(ctx);
				holder.llTitle.setLayoutParams(
					new LinearLayout.LayoutParams( 0, FrameLayout.LayoutParams.WRAP_CONTENT, 3.0f));
				holder.llTitle.setOrientation(LinearLayout.HORIZONTAL);
				holder.llTitle.addView(holder.flag);
				holder.llTitle.addView(holder.result);
				//	lower part
				holder.llLower = new LinearLayout(ctx);
				holder.llLower.setLayoutParams(
					new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				holder.llLower.setOrientation(LinearLayout.HORIZONTAL);
				holder.llLower.setGravity(Gravity.CENTER_VERTICAL);
				holder.llLower.addView(holder.llTitle);
				holder.llLower.addView(holder.subUnit);
				//	Main Item
				holder.llMain = new LinearLayout(ctx);
				holder.llMain.setLayoutParams(
					new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				holder.llMain.setPadding(pad, 0, pad, pad);
				holder.llMain.setOrientation(LinearLayout.VERTICAL);
				holder.llMain.setGravity(Gravity.CENTER);
				holder.llMain.addView(holder.mainUnit);
				holder.llMain.addView(holder.llLower);

				//	set text size of sub views
				holder.mainUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
				// Results use the category title size and the unit names use the label size, all
				// in pixels from setSizeMembers.
				holder.result.setTextSize(TypedValue.COMPLEX_UNIT_PX, categoryTextSize);
				holder.subUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

				//	apply view holder
				holder.llMain.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			//	refresh values to each sub elements
			String mainUnit = aMainUnit.get(position);
			String subUnit  = aSubUnit.get(position);
			// Flags are shown only for exchange rates. Other categories set the flag to GONE, so a
			// recycled row does not keep an old flag.
			if( mCategory == 301 )
			{
				holder.flag.setImageResource(aFlagId.get(position));
				holder.flag.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.flag.setVisibility(View.GONE);
			}
			holder.mainUnit.setText(mainUnit);
			holder.subUnit.setText(subUnit);
			// The double result goes through String.valueOf first, so formatChangeToDecimal
			// receives the same kind of text as the input display.
			holder.result.setText(mUCP.formatChangeToDecimal(String.valueOf(aResult.get(position)), mCategory));

			return holder.llMain;
		}

		/** view holder for lv_result */
		public class ViewHolder
		{
			/**
			 * References to one row's views, so a recycled row is refilled without being rebuilt.
			 */
			ImageView flag;
			LinearLayout llLower;
			LinearLayout llMain;
			LinearLayout llTitle;
			TextView mainUnit;
			TextView result;
			TextView subUnit;
		}
	}

	/**
	 * Each user change starts a new task. doInBackground runs resetUnit on a worker thread, and
	 * onPostExecute applies the result on the UI thread.
	 */
	private class DataLoadAsyncTask extends AsyncTask<String, Integer, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			// tempCategory is read when the task runs, so the value set before execute is the one
			// that loads.
			return resetUnit(tempCategory);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// 0 and 1 (the rates stored earlier) commit tempCategory and rebuild the views. On 2,
			// mCategory and the shown lists stay as they were, and a toast is shown.
			switch( result )
			{
				// Case 1 has no break and falls into case 0: after the download-failure toast, the
				// stored rates are committed just as on success.
				case 1: // UPDATE_DOWNLOAD_FAIL
					ToastManager.makeToast(
						UnitConverterActListMode.this, R.string.converter_toast_download_fail,
						Toast.LENGTH_SHORT);
				case 0: // UPDATE_SUCCESS
					mCategory = tempCategory;
					resetViews(mCategory);
					break;
				case 2: // UPDATE_FILELOAD_FAIL
					ToastManager.makeToast(
						UnitConverterActListMode.this, R.string.converter_toast_fileload_fail,
						Toast.LENGTH_SHORT);
					// Nothing was loaded: the category shown before stays, or, when the screen
					// opened on this one, the first category loads.
					if( mCategory == tempCategory )
					{
						// 101 loads length, whose rates come from resources.
						tempCategory = 101;
						new DataLoadAsyncTask().execute();
					}
					else
					{
						tempCategory = mCategory;
					}
					break;
			}
		}
	}
}
