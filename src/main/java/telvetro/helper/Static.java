/*
 * Shared static helpers for the toolbox screens: rotating and mirroring bitmaps, formatting
 * numbers and two-digit fields, inverting colors, getting an angle from sine and cosine, resolving
 * an implicit service intent to one explicit service, and building launcher shortcut intents for
 * each tool. The class keeps one piece of shared state, the context cntx. getVersionName stores
 * it, and the abacus branch of makeShortcutIntent reads it to create and load an interstitial ad,
 * so getVersionName has to run before that branch. The bitmap methods take ownership of the bitmap
 * passed in: when they make a new bitmap, they recycle the input.
 */
package telvetro.helper;

import abc.toolboxfree.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

import telvetro.toolbox.abacus.activity.AbacusAct;
import telvetro.toolbox.altimeter.activity.AltimeterAct;
import telvetro.toolbox.calculator.activity.CalculatorAct;
import telvetro.toolbox.compass.activity.CompassAct;
import telvetro.toolbox.counter.CounterAct;
import telvetro.toolbox.flash.activity.FlashAct;
import telvetro.toolbox.heartrate.activity.HeartrateAct;
import telvetro.toolbox.leveler.activity.LevelerAct;
import telvetro.toolbox.magdetector.activity.MagDetectorAct;
import telvetro.toolbox.magnifier.MagnifierAct;
import telvetro.toolbox.measure.activity.MeasureAct;
import telvetro.toolbox.metronome.MetronomeAct;
import telvetro.toolbox.mirror.MirrorAct;
import telvetro.toolbox.protractor.activity.ProtractorAct;
import telvetro.toolbox.roulette.activity.RouletteAct;
import telvetro.toolbox.scoreboard.activity.ScoreAct;
import telvetro.toolbox.stopwatch.activity.StopwatchAct;
import telvetro.toolbox.timer.activity.TimerListAct;
import telvetro.toolbox.tuner.activity.TunerAct;
import telvetro.toolbox.unitconverter.activity.UnitConverterAct;
import telvetro.toolbox.vibrometer.activity.VibrometerAct;

// ===========================================================================
// This class contains globally used static methods and values
// ===========================================================================


public class Static {
	/**
	 * Log tag for the out-of-memory messages and the service match count.
	 */
	private static final String TAG = Static.class.getSimpleName();
	
 	private InterstitialAd mInterstitialAd;
    
    /**
     * Only getVersionName assigns this. It stays null until that call, and makeShortcutIntent's
     * abacus case needs it to build the ad.
     */
    public static Context cntx;

	public static String getVersionName(Context context) {
		// This fallback is returned when the package lookup throws NameNotFoundException.
		String strVersionName = "AF";
		// Side effect that later calls depend on: the context is remembered for the ad in
		// makeShortcutIntent.
		cntx = context;
		try {
			strVersionName =
				context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return strVersionName;
	}
	
    public static String pad(int c) {
        // Values below 10 get a leading zero and the rest are unchanged, e.g. 7 gives "07" and 123
        // gives "123".
        if (c >= 10)
           return String.valueOf(c);
        else
           return "0" + String.valueOf(c);
    }

    public static int complementaryColor(int color) {
        // Each channel is flipped against 255 and alpha is not carried over, so the result is
        // opaque. For example, 0xFF3366CC gives rgb(204, 153, 51).
        return Color.rgb(255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    }

     //=================================================================
     // Function: Static Rotation Technique
     // Parameters : bitmap, angle
     // Return Value : rotatedBitmap
     //=================================================================
     public static Bitmap rotate(Bitmap bitmap, int angle){
         Bitmap rotatedBitmap = null;
    	 
         // With angle 0 or a null bitmap, no work is done and the argument comes back as is,
         // including null.
         if (angle != 0 && bitmap != null) {
		     Matrix matrix = new Matrix();
		     // The pivot is the center, e.g. (100, 50) for a 200x100 bitmap. createBitmap then
		     // shifts the result to fit its new bounds, so a 90 degree turn yields a 100x200
		     // bitmap.
		     matrix.setRotate(angle, (float) bitmap.getWidth() / 2,
		     (float) bitmap.getHeight() / 2);
		     try {
				 // Passing true as the last argument filters the pixels while they are
				 // transformed, which smooths the rotated edges.
				 rotatedBitmap = Bitmap.createBitmap(
				 bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		
				 // createBitmap can return the source object itself. Recycling only when a new
				 // bitmap was made keeps the returned bitmap usable. Once a new one exists, the
				 // caller must not use the bitmap it passed in.
				 if (bitmap != rotatedBitmap) {
					 bitmap.recycle();
					 bitmap = rotatedBitmap;
				 }
		     } catch (OutOfMemoryError e) {
		    	 // On OutOfMemoryError the original, unrecycled bitmap is returned unchanged.
		    	 Log.e(TAG, "Out of memory");
		     }
         }
         
         return bitmap;
     }
     
     //=================================================================
     // Function: Mirror Symmetry
     // Parameters : bitmap
     // Return Value : rotatedBitmap
     //=================================================================
     public static Bitmap mirrorSymmetry(Bitmap bitmap){
         Bitmap rotatedBitmap = null;
	     // The bitmap must not be null, because its size is read here with no check.
	     Matrix matrix = new Matrix();
	
	     // This row-major 3x3 matrix negates y only, turning (x, y) into (x, -y), which flips the
	     // image top to bottom.
	     float reflectionArray[] = {1, 0, 0, 0, -1, 0, 0, 0, 1};
	
	     matrix.setValues(reflectionArray);
	     // postRotate applies after the flip, and a -90 degree turn maps (x, y) to (y, -x).
	     // Together they send (x, y) to (-y, -x), a reflection across the anti-diagonal, so width
	     // and height swap.
	     matrix.postRotate(-90, (float) bitmap.getWidth() / 2,
	    		 (float) bitmap.getHeight() / 2);
	
	     try {
		     rotatedBitmap = Bitmap.createBitmap(
	    		 bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	
		     // This is the same ownership rule as in rotate. The input is recycled only when
		     // createBitmap returned a different object.
		     if (bitmap != rotatedBitmap) {
		    	 bitmap.recycle();
		    	 bitmap = rotatedBitmap;
		     }
	     } catch (OutOfMemoryError e) {
		    // If memory runs out, the caller gets back its own bitmap, not recycled.
		    Log.e(TAG, "Out of memory");
	     }
     
	     return bitmap;
     }
     
     //=================================================================
     // Function: formatChangeToDecimal(double)
     // Parameters : source value
     // Return Value : String
     //=================================================================
       public static String formatChangeToDecimal(double inputNum){
    	   DecimalFormatSymbols dfs = new  DecimalFormatSymbols();
    	   	DecimalFormat df = new DecimalFormat();
    	   	dfs.setGroupingSeparator(',');

    	   	dfs.setMinusSign('-');
    	   	df.setDecimalFormatSymbols(dfs);
    	   	
    	    // count ends up as the number of whole digits minus one. It is found by dividing by 10
    	    // while the quotient stays above 1, e.g. 1234.5 goes through 123.45, 12.345 and
    	    // 1.2345, giving count 3.
    	    double  temp = Math.abs(inputNum);
    	    DecimalFormat fmt;
    	    int count = 0;
    	    while(true){
		        // The test is strict, so exactly 10 gives count 0 and exactly 100 gives count 1.
		        if(temp/10 > 1){
		    	    count++;
		    	    temp = temp/10;
		        } else
		    	    break;
    	    }

    	    // Plain decimal output is used for positives between 1e-12 and 1e13 and for negatives
    	    // between -1e12 and -1e-11, both ends exclusive. Anything else except zero falls to
    	    // scientific notation.
    	    if(inputNum<10000000000000L && inputNum>0.000000000001 ||
     		   inputNum<-0.00000000001 && inputNum>-1000000000000L){
    	    	fmt = new DecimalFormat();
    	    	if(inputNum>0){
    	    		// The total number of digits is capped near 13. For 1234.5, count is 3, so 9
    	    		// fraction digits are allowed, and the largest in-range positive (count 12)
    	    		// allows 0.
    	    		fmt.setMaximumFractionDigits(12-count);
    	    	}
    	    	else{
    	    		// Negatives get one fraction digit fewer than positives of the same size,
    	    		// leaving room for the minus sign.
    	    		fmt.setMaximumFractionDigits(11-count);
    	    	}
    	    }else if(inputNum==0){
    	    	fmt = new DecimalFormat();
    	    	// For zero, count stays 0, so 12 fraction digits are allowed and the output is
    	    	// "0".
    	    	fmt.setMaximumFractionDigits(12-count);
    	    }
    	 	else{
    	 		// In scientific form, positives keep up to 9 mantissa fraction digits and
    	 		// negatives up to 8.
    	 		if(inputNum>0)
    	 			fmt = new DecimalFormat("0.#########E0");
    	 		else
    	 			fmt = new DecimalFormat("0.########E0");
    		}

    	    String output = fmt.format(inputNum);
     	
    		return output;
	}
       
  	//=================================================================
   	// Function: createExplicitFromImplicitIntent (Context, Intent)
   	// Parameters : Context = using context,
   	// 				Intent = Implicit intent that defines the service to find
   	// Return Value : Intent = explicit copy of the given intent,
   	//                         or null if not exactly one service matches
   	// Description : Will return a new explicit Intent
   	//               that will be used to call a service
   	//=================================================================   
      public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
    	   // Retrieve all services that can match the given intent
    	    PackageManager pm = context.getPackageManager();
    	    
    	    // Flag 0 asks for all services whose filters match the intent, with no extra
    	    // filtering.
    	    List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
    	   	Log.i(TAG, "resolveInfo.size() = "+resolveInfo.size());

    	    // Make sure only one match was found
    	    
    		Intent explicitIntent = null;
    		
    	    // Both no match and more than one match return null, so callers must handle null.
    	    if (resolveInfo == null || resolveInfo.size() != 1) {
    	        explicitIntent = null;
    	    }else{
	    	    // Get component info and create ComponentName
    		    ResolveInfo serviceInfo = resolveInfo.get(0);
    	
    		    // The single match supplies the package and class name of the service to target.
    		    ComponentName component = 
    		    		new ComponentName(serviceInfo.serviceInfo.packageName,
    		    				serviceInfo.serviceInfo.name);
    		    
    		    // The copy keeps the action, data and extras of the implicit intent, and only the
    		    // component is added.
    		    explicitIntent = new Intent(implicitIntent);
    		    
    	        // Set the component to be explicit
    		    explicitIntent.setComponent(component);
    	    }
    	    
    	    return explicitIntent;
      }
      
    /******************************************************************************************************
   	 * Function: getDegree(sinValue, cosValue)
   	 * Input: sinValue: value that we want to know degree whose sin equals this value
   	 *				cosValue: value that we want to know degree whose cos equals this value
   	 * Output: float type, degree whose sin equals sinValue and whose cos equals cosValue
   	 ******************************************************************************************************/
	public static float getDegree(float sinValue, float cosValue)
	{
		// atan2 uses the signs of both inputs to pick the quadrant and returns -180 to 180. For
		// example, (1, 0) gives 90, (0, -1) gives 180 and (-1, 0) gives -90. Only the ratio and
		// signs matter, so the inputs need not be normalized.
		return (float)Math.toDegrees(Math.atan2(sinValue, cosValue));
	}
	
	/**
	 * The string resource ID of a tool title selects the target screen, the label and the icon.
	 * These are wrapped in a launcher install-shortcut intent for the caller to send.
	 */
	public static Intent makeShortcutIntent(int resId, final Context ctx, Resources res) {
		// This must be final because the ad listener below reassigns its target class after the
		// method has returned.
		final Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		String shortcutName = null;
	    Parcelable iconResource = null;
	    
	    // A resId that matches no case leaves the intent with no target class, and with a null
	    // name and null icon.
	    switch (resId) {
	    case R.string.abacus_icon_title:
	    	shortcutIntent.setClass(ctx, AbacusAct.class);
	    	shortcutName = res.getString(resId);
	    	iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_abacus);

	        // This uses the cntx saved by getVersionName rather than ctx, so that call must have
	        // come first.
	        final InterstitialAd mInterstitialAd = new InterstitialAd(cntx);
	        // Defined in res/values/strings.xml
	        mInterstitialAd.setAdUnitId(cntx.getString(R.string.admob_interstitial));
	            
	        AdRequest adRequest1 = new AdRequest.Builder()
	        			.addTestDevice("YOUR_TEST_DEVICE_ID")
	        			.build();
            
	        // Loading is asynchronous. The listener attached below receives its result.
	        mInterstitialAd.loadAd(adRequest1);
	            
	        // The abacus target class is set above, so the request works whenever it is sent;
	        // these callbacks set the same class again once the ad closes or fails to load.
	        mInterstitialAd.setAdListener(new AdListener(){
	            	 
	            @Override
	            public void onAdLoaded() {
	            	super.onAdLoaded();
	            	// The interstitial is shown as soon as it has loaded.
	            	mInterstitialAd.show();
	            }
	                
	            @Override
	            public void onAdClosed() {
	            	super.onAdClosed();
					shortcutIntent.setClass(ctx, AbacusAct.class);
	            }
	                
	            @Override
	            public void onAdFailedToLoad(int errorCode) {
	                super.onAdFailedToLoad(errorCode);
					shortcutIntent.setClass(ctx, AbacusAct.class);
	            }
			});
			
			break;
		case R.string.altimeter_icon_title:
			shortcutIntent.setClass(ctx, AltimeterAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_altimeter);
			break;
		case R.string.calculator_icon_title:
			shortcutIntent.setClass(ctx, CalculatorAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_calculator);
			break;
		case R.string.compass_icon_title:
			shortcutIntent.setClass(ctx, CompassAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_compass);
			break;
		case R.string.converter_icon_title:
			shortcutIntent.setClass(ctx, UnitConverterAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_converter);
			break;
		case R.string.counter_icon_title:
			shortcutIntent.setClass(ctx, CounterAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_counter);
			break;
		case R.string.flash_icon_title:
			shortcutIntent.setClass(ctx, FlashAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_flash);
			break;
		case R.string.heartrate_icon_title:
			shortcutIntent.setClass(ctx, HeartrateAct.class);
			shortcutName = res.getString(resId);
    		iconResource = Intent.ShortcutIconResource.fromContext(
				ctx, R.drawable.ic_mobile_heartrate);
			
			break;
		case R.string.leveler_icon_title:
			shortcutIntent.setClass(ctx, LevelerAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_leveler);
			break;
		case R.string.mag_detector_icon_title:
			shortcutIntent.setClass(ctx, MagDetectorAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_mag);
			break;
		case R.string.magnifier_icon_title:
		    shortcutIntent.setClass(ctx, MagnifierAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_magnifier);
			break;
		case R.string.measure_icon_title:
		    shortcutIntent.setClass(ctx, MeasureAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_measure);
			break;
		case R.string.metronome_icon_title:
		    shortcutIntent.setClass(ctx, MetronomeAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_metronome);
			break;
		case R.string.mirror_icon_title:
			shortcutIntent.setClass(ctx, MirrorAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_mirror);
			break;
		case R.string.protractor_icon_title:
			shortcutIntent.setClass(ctx, ProtractorAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_protractor);
			break;
		case R.string.roulette_icon_title:
			shortcutIntent.setClass(ctx, RouletteAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_roulette);
			break;
		case R.string.score_icon_title:
			shortcutIntent.setClass(ctx, ScoreAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_score);
			break;
		case R.string.stopwatch_icon_title:
			shortcutIntent.setClass(ctx, StopwatchAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_stopwatch);
			break;
		case R.string.timer_icon_title:
 			shortcutIntent.setClass(ctx, TimerListAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_timer);
 			break;
		case R.string.tuner_icon_title:
			shortcutIntent.setClass(ctx, TunerAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_tuner);
			break;
		case R.string.vibrometer_icon_title:
			shortcutIntent.setClass(ctx, VibrometerAct.class);
			shortcutName = res.getString(resId);
			iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_mobile_vibrometer);
			break;
		}
		
		// The launcher action string is a broadcast request to place a home-screen shortcut. It
		// carries the target intent, the label and the icon as extras.
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		
		return intent;
	}
}
