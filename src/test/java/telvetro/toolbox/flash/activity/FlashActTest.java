package telvetro.toolbox.flash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import abc.toolboxfree.R;
import telvetro.toolbox.Phone;
import telvetro.toolbox.flash.service.FlashService;

@RunWith(RobolectricTestRunner.class)
public class FlashActTest {

	/** The button lights the torch and the service shows its notification; the notification's turn-off broadcast puts it out. */
	@Test
	public void torchOnNotificationAndTurnOff() throws Exception {
		Phone.setUp();
		FlashService service = Robolectric.setupService(FlashService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(RuntimeEnvironment.getApplication(), FlashService.class), service.onBind(new Intent()));
		FlashAct act = Robolectric.buildActivity(FlashAct.class).setup().get();
		Button light = (Button) act.findViewById(R.id.flash_act_btn_light);
		light.performClick();
		ShadowLooper.idleMainLooper();
		java.lang.reflect.Field f = FlashAct.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera cam = (Camera) f.get(act);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertNotNull(n);
		assertEquals(act.getString(R.string.flash_noti_action_turn_off), n.actions[0].title.toString());

		act.sendBroadcast(new Intent(FlashAct.ACTION_TURN_OFF).setPackage(act.getPackageName()));
		ShadowLooper.idleMainLooper();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());
		assertTrue(shadowOf(cam).isReleased());
		assertTrue(shadowOf(service).isForegroundStopped());
		assertEquals(act.getString(R.string.flash_act_btn_on), light.getText().toString());
	}
}
