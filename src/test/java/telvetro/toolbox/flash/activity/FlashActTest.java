/*
 * Exercises the flashlight screen through its light button and its turn-off broadcast. camera
 * reads the private mCamera by reflection so the torch mode and the release can be checked. The
 * first test turns the torch on and then off, including the notification posted under the
 * R.drawable.ic_noti_flash id and its removal. The second gives the back camera only an "off"
 * flash mode before the activity opens it.
 */
package telvetro.toolbox.flash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.Button;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import abc.toolboxfree.R;
import telvetro.toolbox.Phone;

@RunWith(RobolectricTestRunner.class)
public class FlashActTest {

	private static Camera camera(FlashAct act) throws Exception {
		Field f = FlashAct.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		return (Camera) f.get(act);
	}

	/** The button lights the torch and the flashlight's own service shows its notification; the notification's turn-off broadcast puts it out. */
	@Test
	public void torchOnNotificationAndTurnOff() throws Exception {
		Phone.setUp();
		FlashAct act = Robolectric.buildActivity(FlashAct.class).setup().get();
		Button light = (Button) act.findViewById(R.id.flash_act_btn_light);
		light.performClick();
		// Runs the queued main-thread work so the torch and the notification are in place before
		// they are read.
		ShadowLooper.idleMainLooper();
		Camera cam = camera(act);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(R.drawable.ic_noti_flash);
		assertNotNull(n);
		assertEquals(act.getString(R.string.flash_noti_action_turn_off), n.actions[0].title.toString());

		// setPackage makes the broadcast explicit to this app, and idling the looper delivers it
		// before the checks.
		act.sendBroadcast(new Intent(FlashAct.ACTION_TURN_OFF).setPackage(act.getPackageName()));
		ShadowLooper.idleMainLooper();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());
		// Turning off must set the flash mode off, release the camera, remove the notification and
		// return the button to its "on" label.
		assertTrue(shadowOf(cam).isReleased());
		assertNull(shadowOf(nm).getNotification(R.drawable.ic_noti_flash));
		assertEquals(act.getString(R.string.flash_act_btn_on), light.getText().toString());
	}

	/** A back camera without a torch: the press says so, the light stays off and the camera is freed. */
	@Test
	public void noTorchSaysSoAndStaysOff() throws Exception {
		Phone.setUp();
		Camera back = Camera.open(0);
		// Only the supported-modes list is changed. The camera is then released so the activity
		// can open it itself.
		back.getParameters().set("flash-mode-values", "off");
		back.release();
		FlashAct act = Robolectric.buildActivity(FlashAct.class).setup().get();
		Button light = (Button) act.findViewById(R.id.flash_act_btn_light);
		light.performClick();
		assertEquals(act.getString(R.string.toast_no_exflash), ShadowToast.getTextOfLatestToast());
		assertEquals(act.getString(R.string.flash_act_btn_on), light.getText().toString());
		// mCamera is expected to be null afterwards, so nothing holds the camera once the toast is
		// shown.
		assertNull(camera(act));
	}
}
