/*
 * Opens one screen under Robolectric and reports what it shows. Phone.setUp runs after the intent
 * is chosen but before the activity is built. A screen that finishes by starting another is
 * followed once. GLHost and Phone.surfaces stand in for the GL thread and the window system, and
 * then the main looper idles so their posted work runs. Visible texts, and any dialog that is
 * showing, are printed before the decor view is drawn into a PNG and the activity is torn down.
 */
package telvetro.toolbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import telvetro.toolbox.views.MainView3D;

/**
 * Starts the app under Robolectric as a phone would: the launcher activity of the manifest, or
 * with -Dtool=NAME that tool's screen. Prints what the screen shows and writes target/NAME.png.
 * Run: mvn test -Dtest=Start [-Dtool=compass]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		String tool = System.getProperty("tool", "");
		// A property left as an unexpanded ${...} placeholder counts as no tool, so the launcher
		// screen opens.
		if (tool.startsWith("${")) tool = "";
		Intent intent = tool.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: Phone.toolIntent(tool);
		Phone.setUp();
		// Starts a RateServer on its PORT only for tool names that contain "onverter"; it is
		// stopped after teardown.
		com.sun.net.httpserver.HttpServer rates = tool.contains("onverter") ? exchangerate.RateServer.start(exchangerate.RateServer.PORT) : null;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
		Activity act = screen.get();
		Intent next = org.robolectric.Shadows.shadowOf(act).getNextStartedActivity();
		// Follows only one hand-on; if the second screen also hands on, the second screen is the
		// one reported.
		if (act.isFinishing() && next != null) { // a screen that hands on to another, as the converter's
			@SuppressWarnings("unchecked")
			Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			cls = nextCls;
			screen = Robolectric.buildActivity(cls, next).setup();
			act = screen.get();
		}
		View decor = act.getWindow().getDecorView();
		View content = act.findViewById(android.R.id.content);
		// Only a screen whose first content child is a MainView3D gets a GLHost. The host is not
		// kept, since its constructor has already drawn the first frame.
		if (content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) instanceof MainView3D) {
			new GLHost((MainView3D) ((ViewGroup) content).getChildAt(0), content.getWidth(), content.getHeight());
		}
		// Runs after setup, so the views have their laid-out sizes; the looper idle that follows
		// runs whatever the surface callbacks posted.
		Phone.surfaces(decor);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();

		System.out.println("Screen: " + cls.getName());
		System.out.println("Title: " + act.getTitle());
		printTexts(decor);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
		// The decor's size follows the Config qualifiers: 360x640 dp at xhdpi, twice the base
		// density, gives 720x1280 pixels.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// The path is relative to the working directory, and the target folder must already exist,
		// or FileOutputStream throws.
		File png = new File("target", (tool.isEmpty() ? "main" : tool) + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
		screen.pause().stop().destroy();
		if (rates != null) rates.stop(0);
	}

	private static void printTexts(View v) {
		// A hidden or gone view leaves its whole subtree out of the print.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("Text: " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
		}
	}
}
