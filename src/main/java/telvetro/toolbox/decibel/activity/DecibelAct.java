/*
 * Reads the microphone at 44100 Hz in 4096-sample blocks while resumed, once the record permission
 * is held. Each block's level is posted to the main thread. There showValue puts it at the front
 * of a list capped at 51 readings and passes the list, with its maximum, minimum and average, to
 * DecibelView. Refusing the permission closes the screen with a message.
 */
package telvetro.toolbox.decibel.activity;

import abc.toolboxfree.R;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.sound.MicReader;
import telvetro.toolbox.decibel.object.DecibelData;
import telvetro.toolbox.decibel.views.DecibelView;

/**
 * The decibel meter: records the microphone, turns each block of samples into a sound level in
 * dB (20 log10 of the block's RMS, so full scale is about 90 dB and silence 0 dB) and shows it,
 * newest first, with the maximum, minimum and average of the readings shown.
 */
public class DecibelAct extends Activity {
	public static final int SAMPLE_RATE = 44100;
	/**
	 * At 4096 samples a block is about 0.093 s of sound, so 51 readings span roughly 4.7 s.
	 */
	private static final int BLOCK = 4096, SHOWN = 51;

	private DecibelView mDecibelView;
	private TextView tvValue;
	private BannerAdController bac;
	/**
	 * Created with the activity, so it posts to the main thread, where the views may be changed.
	 */
	private Handler mHandler = new Handler();
	private ArrayList<DecibelData> mValues = new ArrayList<DecibelData>();
	private MicReader mMic = new MicReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.decibel_act);

		if (Static.getVersionName(this).contains("F")) {
			bac = new BannerAdController(this);
			bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
		}
		mDecibelView = (DecibelView) findViewById(R.id.decibel_act_decibel_view);
		tvValue = (TextView) findViewById(R.id.decibel_act_tv_value);
		mDecibelView.setTheme("light");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bac != null) bac.resumeAd();
		if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			startRecording();
		} else {
			// Recording then starts from onRequestPermissionsResult once the permission is
			// granted.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 1);
		}
	}

	@Override
	protected void onPause() {
		if (bac != null) bac.pauseAd();
		// Stopped on every pause and restarted by onResume.
		mMic.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (bac != null) bac.destroyAd();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startRecording();
		} else {
			Toast.makeText(this, R.string.decibel_act_toast_need_record_permission, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void startRecording() {
		mMic.start(SAMPLE_RATE, BLOCK, new MicReader.OnBlockListener() {
			public void onBlock(short[] block) {
				// The level is computed on the thread that delivers the block; only the finished
				// value is posted.
				final float db = getDecibel(block, block.length);
				mHandler.post(new Runnable() {
					public void run() {
						showValue(db);
					}
				});
			}
		});
	}

	/** 20 log10 of the RMS of the samples; below an RMS of 1 (silence) it is 0 dB. */
	public static float getDecibel(short[] samples, int count) {
		double sum = 0;
		for (int i = 0; i < count; i++) sum += (double) samples[i] * samples[i];
		double rms = Math.sqrt(sum / count);
		return rms < 1 ? 0f : (float) (20 * Math.log10(rms));
	}

	private void showValue(float db) {
		// Newest first; at 52 entries the oldest, at index 51, is dropped.
		mValues.add(0, new DecibelData(db));
		if (mValues.size() > SHOWN) mValues.remove(SHOWN);
		// The average is taken over the list's current size, which is at least 1 here.
		float max = Float.MIN_VALUE, min = Float.MAX_VALUE, sum = 0;
		for (DecibelData d : mValues) {
			max = Math.max(max, d.decibel);
			min = Math.min(min, d.decibel);
			sum += d.decibel;
		}
		tvValue.setText(String.format("%.0f dB", db));
		mDecibelView.setValue(mValues, max, min, sum / mValues.size());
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
			startActivity(new Intent(this, DecibelHelpAct.class));
			break;
		}
		return false;
	}
}
