/*
 * Drives the app's watch listener service through a fake Wearable layer with two connected
 * watches, feeding it messages by hand and then checking the screens, the database and the
 * replies. The service is found through the package manager, so the tests cover its manifest
 * registration as well as its handler. Replies go out on another thread, so the helpers wait for
 * them by polling, and the main looper is idled so that posted screen updates land before the
 * asserts.
 */
package telvetro.helper.watch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import abc.toolboxfree.R;
import telvetro.toolbox.heartrate.activity.HeartrateAct;
import telvetro.toolbox.heartrate.db.HeartrateDBAdapter;
import telvetro.toolbox.stopwatch.activity.StopwatchAct;

@RunWith(RobolectricTestRunner.class)
public class WearToMobileListenerServiceTest {
	private WearableListenerService service;
	/**
	 * Number of messages fed through fromWatch, used as the number of replies to wait for before
	 * the next one.
	 */
	private int sent = 0;

	@Before
	public void pairWatch() throws Exception {
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
		Wearable.reset();
		Wearable.connectNode("watch-1");
		Wearable.connectNode("watch-2");
		// Play services finds the app's listener by the action that the manifest registers it for.
		Application app = RuntimeEnvironment.getApplication();
		String name = app.getPackageManager().queryIntentServices(new Intent("com.google.android.gms.wearable.BIND_LISTENER")
				.setPackage(app.getPackageName()), 0).get(0).serviceInfo.name;
		// Takes the first match, so at least one service must be registered for that action in the
		// app's package.
		service = Robolectric.setupService(Class.forName(name).asSubclass(WearableListenerService.class));
	}

	/** A message from the first watch, once the reply to the one before has gone. */
	private void fromWatch(String path, String data) throws InterruptedException {
		// Waits for the replies to all earlier messages, so replies arrive in message order and
		// the counts stay predictable.
		replies(sent);
		service.onMessageReceived(Wearable.newMessage("watch-1", path, data.getBytes()));
		sent++;
		// Runs what the service posted to the main thread, so screen updates are visible to the
		// asserts that follow.
		ShadowLooper.idleMainLooper();
	}

	/** The replies the first watch got, once the reply thread has sent them. */
	private static List<MessageEvent> replies(int count) throws InterruptedException {
		// Polls every 10 ms for about a second at most, then returns whatever has arrived, so a
		// short list fails the caller's asserts instead of hanging.
		for (int i = 0; i < 100 && Wearable.sentTo("watch-1").size() < count; i++) Thread.sleep(10);
		return Wearable.sentTo("watch-1");
	}

	private static int rows(android.app.Activity act, int listId) {
		return ((ListView) act.findViewById(listId)).getAdapter().getCount();
	}

	/** A heart-rate reading appears in the open heart-rate screen, newest first, and the sending watch alone is told "success"; the reading a delete dialog shows is the one deleted. */
	@Test
	public void heartRateStoredShownAnsweredAndDeleted() throws Exception {
		HeartrateAct act = Robolectric.setupActivity(HeartrateAct.class);
		// The reading comes before the colon and a time after it; the later time makes 80 the
		// newest.
		fromWatch(WearToMobileListenerService.WEAR_TO_MOBILE_HEART, "72:1700000000000");
		fromWatch(WearToMobileListenerService.WEAR_TO_MOBILE_HEART, "80:1700000060000");
		ListView list = (ListView) act.findViewById(R.id.heartrate_act_lv_readings);
		assertEquals(2, list.getAdapter().getCount());
		// Newest first: 80 was sent second, yet it is row 0.
		assertTrue(((String) list.getAdapter().getItem(0)).endsWith("80 bpm"));
		List<MessageEvent> replies = replies(2);
		assertEquals(WearToMobileListenerService.MOBILE_TO_WEAR_HEART, replies.get(0).getPath());
		assertEquals("success", new String(replies.get(0).getData()));
		// The second watch gets nothing, so the reply goes only to the sender.
		assertEquals(0, Wearable.sentTo("watch-2").size());

		list.performItemClick(null, 0, 0); // 80, and a 75 arrives while the dialog is open
		fromWatch(WearToMobileListenerService.WEAR_TO_MOBILE_HEART, "75:1700000120000");
		// Confirms after the list has changed under the dialog; the 75 is now row 0, yet the 80
		// the dialog showed must be the one removed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Three readings less the one deleted leaves two: 75 as the newest, then 72.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(((String) list.getAdapter().getItem(0)).endsWith("75 bpm"));
		assertTrue(((String) list.getAdapter().getItem(1)).endsWith("72 bpm"));
	}

	/** Without Play services a reading from the watch is still stored, and the listener goes on to the next message. */
	@Test
	public void withoutPlayServicesTheReadingIsStored() throws Exception {
		// Play services is reported missing for this test only; @Before set it to success.
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
		// Runs the handler on its own daemon thread so that a blocking call cannot hang the test
		// run.
		Thread listener = new Thread(() -> service.onMessageReceived(Wearable.newMessage("watch-1",
				WearToMobileListenerService.WEAR_TO_MOBILE_HEART, "72:1700000000000".getBytes())));
		listener.setDaemon(true);
		listener.start();
		listener.join(5000);
		// A thread still alive after 5 s means the handler blocked.
		assertFalse(listener.isAlive());
		// Reads the database directly, since no screen is open to show the reading.
		assertEquals(1, new HeartrateDBAdapter(service).open().fetchAllHeartrateList().size());
	}

	/** Stopwatch records and a clear from the watch reach the open stopwatch screen; an open message starts it. */
	@Test
	public void stopwatchRecordClearAndOpen() throws Exception {
		StopwatchAct act = Robolectric.setupActivity(StopwatchAct.class);
		// Each lap record carries four colon-separated numbers; the test checks only that each one
		// adds a row.
		fromWatch(WearToMobileListenerService.WEAR_TO_MOBILE_STOPWATCH_RECORD, "1500:1000:2500:1500");
		fromWatch(WearToMobileListenerService.WEAR_TO_MOBILE_STOPWATCH_RECORD, "3000:2500:4000:1500");
		assertEquals(2, rows(act, R.id.stopwatch_act_lv_laps));
		fromWatch(WearToMobileListenerService.WEAR_TO_MOBILE_STOPWATCH_CLEAR, "");
		assertEquals(0, rows(act, R.id.stopwatch_act_lv_laps));
		// The third reply, the one to the clear, must use the stopwatch reply path.
		assertEquals(WearToMobileListenerService.MOBILE_TO_WEAR_STOPWATCH, replies(3).get(2).getPath());

		fromWatch(WearToMobileListenerService.WEAR_TO_MOBILE_STOPWATCH_OPEN, "");
		// The open message must make the service start StopwatchAct, which shows up as its next
		// started activity.
		assertEquals(StopwatchAct.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
	}
}
