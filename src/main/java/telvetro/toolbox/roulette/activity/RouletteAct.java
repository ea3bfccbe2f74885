/*
 * Keeps the wheel's angle and speed here and animates a spin with a runnable that the main-thread
 * Handler reposts every 20 ms. Each step adds the speed to the angle and multiplies the speed by
 * the friction, until the speed falls to the stop speed. The seek bar sets the sector count,
 * offset by the minimum. When RouletteView reports a tapped sector, a FingerDrawDialog opens and
 * its drawing is kept here and handed back to the wheel. RouletteView does the drawing; this class
 * feeds it the count, angle, spin state and images.
 */
package telvetro.toolbox.roulette.activity;

import abc.toolboxfree.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import java.util.Random;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.toolbox.roulette.dialog.FingerDrawDialog;
import telvetro.toolbox.roulette.views.RouletteView;

/**
 * The roulette: a wheel of 2 to 16 sectors. Spin turns it with a random push until it slows to a
 * stop, and the wheel marks the sector under the arrow. Tapping a sector draws its label with a
 * finger.
 */
public class RouletteAct extends Activity {
	/**
	 * Seek bar progress 0 stands for this many sectors.
	 */
	private static final int MIN_COUNT = 2;
	/**
	 * Each 20 ms step multiplies the speed by FRICTION, and the spin ends once the speed, in
	 * degrees per step, is no longer above STOP_SPEED.
	 */
	private static final float FRICTION = 0.97f, STOP_SPEED = 0.2f;

	private RouletteView mRouletteView;
	private TextView tvCount;
	private BannerAdController bac;
	private Handler mHandler = new Handler();
	private Random mRandom = new Random();
	/** The sector labels at the size they were drawn; the wheel keeps smaller copies. */
	private Bitmap[] mDrawings = new Bitmap[16];
	/**
	 * The angle is in degrees and kept below 360. The speed is in degrees per step, and a speed of
	 * 0 means the wheel is at rest.
	 */
	private float mSpinAngle = 0, mSpeed = 0;

	private Runnable mSpinStep = new Runnable() {
		public void run() {
			// At angle 350 and speed 25, the next angle is 375 % 360 = 15.
			mSpinAngle = (mSpinAngle + mSpeed) % 360;
			mSpeed *= FRICTION;
			mRouletteView.setSpinAngle(mSpinAngle);
			// A start at 10 degrees per step stops after about 129 steps, near 2.6 seconds, since
			// 10 × 0.97^n drops to 0.2 there. A start at 30 takes about 165 steps.
			if (mSpeed > STOP_SPEED) {
				mHandler.postDelayed(this, 20);
			} else {
				// The speed is set to exactly 0 so the spin button's guard lets a new spin start.
				mSpeed = 0;
				mRouletteView.setIsSpin(false);
				mRouletteView.invalidate();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roulette_act);

		if (Static.getVersionName(this).contains("F")) {
			bac = new BannerAdController(this);
			bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
		}

		mRouletteView = (RouletteView) findViewById(R.id.roulette_act_roulette_view);
		tvCount = (TextView) findViewById(R.id.roulette_act_tv_count);
		SeekBar sbCount = (SeekBar) findViewById(R.id.roulette_act_sb_count);

		mRouletteView.setOnRouletteSelectListener(new RouletteView.OnRouletteSelectListener() {
			public void onRouletteSelectListener(int rouletteId) {
				drawLabel(rouletteId);
			}
		});
		sbCount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is offset by MIN_COUNT, so progress 0 gives 2 sectors.
				setCount(progress + MIN_COUNT);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		findViewById(R.id.roulette_act_btn_spin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The speed stays above 0 while a spin is running, so taps during a spin are
				// ignored.
				if (mSpeed > 0) return;
				// The starting speed is random between 10 and 30 degrees per step, so the distance
				// turned and the stopping sector vary.
				mSpeed = 10 + mRandom.nextFloat() * 20;
				mRouletteView.setIsSpin(true);
				mHandler.post(mSpinStep);
			}
		});
		// The listener fires only on changes, so the starting count is set once here.
		setCount(sbCount.getProgress() + MIN_COUNT);
	}

	private void setCount(int count) {
		mRouletteView.setCount(count);
		tvCount.setText(String.valueOf(count));
	}

	/** Opens the drawing pad in the sector's colour; OK puts the drawing into that sector. */
	private void drawLabel(final int rouletteId) {
		// The earlier drawing for this sector, null the first time, is passed in so the pad starts
		// from it.
		final FingerDrawDialog dialog = new FingerDrawDialog(this, mDrawings[rouletteId],
				getString(R.string.roulette_act_dlg_draw_title, rouletteId),
				getResources().getColor(R.color.roulette_color_00 + rouletteId % 16));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				// The full drawing is kept here so a later edit of the same sector starts from it.
				mDrawings[rouletteId] = dialog.getBmpImage();
				mRouletteView.setBmpImage(mDrawings[rouletteId], rouletteId);
			}
		});
		// Cancel has no listener, so the dialog just closes and the old drawing stays.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), (DialogInterface.OnClickListener) null);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bac != null) bac.resumeAd();
	}

	@Override
	protected void onPause() {
		if (bac != null) bac.pauseAd();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (bac != null) bac.destroyAd();
		// Removing the pending step ends the spin loop so it does not run after the screen is
		// gone.
		mHandler.removeCallbacks(mSpinStep);
		super.onDestroy();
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
			startActivity(new Intent(this, RouletteHelpAct.class));
			break;
		}
		return false;
	}
}
