/*
 * Shows the 3D menu view, forwards resume and pause to it, and receives its icon taps. A tap saves
 * the tapped index under that row's preference key, then starts the tool class found at that row
 * and index in TOOLS. The options menu lists the SHORTCUT_TITLES by name. The picked title goes to
 * Static.makeShortcutIntent, and the intent it returns is sent as a broadcast.
 */
package telvetro.toolbox;

import abc.toolboxfree.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.toolbox.abacus.activity.AbacusAct;
import telvetro.toolbox.altimeter.activity.AltimeterAct;
import telvetro.toolbox.calculator.activity.CalculatorAct;
import telvetro.toolbox.compass.activity.CompassAct;
import telvetro.toolbox.counter.CounterAct;
import telvetro.toolbox.decibel.activity.DecibelAct;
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
import telvetro.toolbox.views.MainView3D;

/**
 * The launcher screen: the 3D main menu. A tap on a row's front icon keeps that icon in front
 * for the next start and opens its tool. The menu sends a launcher shortcut request for a tool.
 */
public class MainAct extends Activity implements MainView3D.OnIconClickListener {
	/**
	 * One preference key per menu row, indexed by the row number that MainView3D reports.
	 */
	private static final String[] ROW_KEYS = { "pref_main_3d_1st_row_index",
			"pref_main_3d_2nd_row_index", "pref_main_3d_3rd_row_index" };
	/** The tool of each slot, as MainView3D labels them; the tracker (row 0, 7) has none. */
	private static final Class<?>[][] TOOLS = {
			{ CompassAct.class, LevelerAct.class, MeasureAct.class, ProtractorAct.class, VibrometerAct.class,
					MagDetectorAct.class, AltimeterAct.class, null, HeartrateAct.class, DecibelAct.class },
			{ FlashAct.class, UnitConverterAct.class, MagnifierAct.class, CalculatorAct.class, AbacusAct.class,
					CounterAct.class, ScoreAct.class, RouletteAct.class, MirrorAct.class, TunerAct.class },
			{ StopwatchAct.class, TimerListAct.class, MetronomeAct.class } };
	/** The tools that Static.makeShortcutIntent makes a shortcut for. */
	private static final int[] SHORTCUT_TITLES = { R.string.compass_icon_title, R.string.leveler_icon_title,
			R.string.measure_icon_title, R.string.protractor_icon_title, R.string.vibrometer_icon_title,
			R.string.mag_detector_icon_title, R.string.altimeter_icon_title, R.string.heartrate_icon_title,
			R.string.flash_icon_title, R.string.converter_icon_title, R.string.magnifier_icon_title,
			R.string.calculator_icon_title, R.string.abacus_icon_title, R.string.counter_icon_title,
			R.string.score_icon_title, R.string.roulette_icon_title, R.string.mirror_icon_title,
			R.string.tuner_icon_title, R.string.stopwatch_icon_title, R.string.timer_icon_title,
			R.string.metronome_icon_title };
	private MainView3D mMainView3D;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is built in code rather than from a layout, and this activity takes its icon
		// taps.
		mMainView3D = new MainView3D(this);
		mMainView3D.setOnIconClickListener(this);
		setContentView(mMainView3D);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMainView3D.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMainView3D.onPause();
	}

	@Override
	public void onIconClickListener(int row, int index) {
		// The index is saved before the tool starts, and also for a slot with no tool: tapping the
		// tracker at row 0, index 7 stores 7 but opens nothing. apply writes in the background, so
		// the tap doesn't wait on storage.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(ROW_KEYS[row], index).apply();
		// An index past the row's length throws, for example index 3 on row 2, which holds three
		// tools.
		if (TOOLS[row][index] != null) startActivity(new Intent(this, TOOLS[row][index]));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single item; onOptionsItemSelected handles only this id and returns false for any
		// other.
		menu.add(0, Constant.MENU_SHORT_CUT, 0, R.string.menu_short_cut);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != Constant.MENU_SHORT_CUT) return false;
		String[] names = new String[SHORTCUT_TITLES.length];
		// Titles are read from resources each time the menu opens, so they follow the current
		// locale.
		for (int i = 0; i < names.length; i++) names[i] = getString(SHORTCUT_TITLES[i]);
		new AlertDialog.Builder(this).setTitle(R.string.menu_short_cut)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The abacus case builds its ad from Static.cntx, which getVersionName sets.
						Static.getVersionName(MainAct.this);
						// which is the list position, so it indexes SHORTCUT_TITLES directly:
						// picking the eighth entry sends the heartrate shortcut.
						sendBroadcast(Static.makeShortcutIntent(SHORTCUT_TITLES[which], MainAct.this, getResources()));
					}
				}).show();
		// true marks the item as handled once the dialog is up; the broadcast happens later, from
		// the dialog.
		return true;
	}
}
