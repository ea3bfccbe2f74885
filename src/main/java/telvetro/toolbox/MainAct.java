package telvetro.toolbox;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import telvetro.toolbox.views.MainView3D;

/**
 * The launcher screen: the 3D main menu. A tap on a row's front icon keeps that icon in front
 * for the next start and opens its tool.
 */
public class MainAct extends Activity implements MainView3D.OnIconClickListener {
	private static final String[] ROW_KEYS = { "pref_main_3d_1st_row_index",
			"pref_main_3d_2nd_row_index", "pref_main_3d_3rd_row_index" };
	private MainView3D mMainView3D;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(ROW_KEYS[row], index).apply();
	}
}
