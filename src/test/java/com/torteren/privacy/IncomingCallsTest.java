/*
 * Drives calls through the PhoneRunner environment and checks where each one ends up: the system
 * call log, the app's own "calls" table or a notification. Each test turns on the preferences it
 * needs and seeds listed numbers through Seed. It then rings, dials, answers or hangs up through
 * Phone and asserts call state, row counts and the intent a notification tap would send. The
 * outcome depends on both the seeded handling value and the enabled preferences, so handling 1
 * hangs up in one test and only silences the ringer in another.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;

import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.broadcast.BlockNotificationReceiver;
import com.torteren.privacy.broadcast.PrivateNotificationReceiver;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;
import com.torteren.privacy.ui.activity.password.PrivacySpaceSecondEnterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class IncomingCallsTest {

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads the intent stored in the notification's content PendingIntent, so a test can check
	 * which screen a tap opens and with which extras.
	 */
	private static Intent tapOf(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private static AudioManager audio() {
		return (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
	}

	@Test
	public void aBlackListedCallIsHungUpMovedToTheBlockedCallsAndNotified() {
		SharedPreferencesUtils.enableCallBlockedNotify(context(), true);
		Seed.blackList("5550001", "Alice", 1);

		long start = System.nanoTime();
		Phone.ring("5550001");

		// the app waits for the call-log row without holding the main thread for those seconds
		assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(4));
		assertEquals(TelephonyManager.EXTRA_STATE_IDLE, Phone.callState());
		// A handled call must leave no row in the system call log; it is kept only in the app
		// table checked next.
		assertEquals(0, Seed.count(Calls.CONTENT_URI, null));
		assertEquals(1, Seed.count(Seed.app("calls"), "belong = 1 AND type = 3 AND is_looked = 1 AND number = ?",
				"5550001"));
		Intent tap = tapOf(Ui.notification(BlockNotificationReceiver.NOTIFICATION_ID));
		assertEquals(BlockListTabActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(1, tap.getIntExtra("tab_index", -1));
	}

	@Test
	public void theNotificationOfACallAfterAnSmsOpensTheCallsTab() {
		SharedPreferencesUtils.enableSmsBlockedNotify(context(), true);
		SharedPreferencesUtils.enableCallBlockedNotify(context(), true);
		Seed.blackList("5550001", "Alice", 2);

		Phone.receiveSms("5550001", "blocked");
		Phone.ring("5550001");

		// The SMS and the call post under the same notification id; the call comes last, so its
		// tab index 1 must replace whatever the SMS notification set.
		assertEquals(1, tapOf(Ui.notification(BlockNotificationReceiver.NOTIFICATION_ID)).getIntExtra("tab_index", -1));
	}

	@Test
	public void silencingKeepsTheCallRingingQuietAndAnSmsOnlyNumberRingsThrough() {
		SharedPreferencesUtils.enableBlockCallsRingtone(context(), true);
		Seed.blackList("5550001", "Alice", 1);
		Seed.blackList("5550002", "Bob", 0);
		audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		Phone.ring("5550001");
		assertEquals(TelephonyManager.EXTRA_STATE_RINGING, Phone.callState());
		// With the ringtone preference on, handling 1 leaves the call ringing but switches the
		// ringer to silent; hanging up must restore the mode it had before, NORMAL here.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
		Phone.hangUp();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
		assertEquals(1, Seed.count(Seed.app("calls"), "belong = 1 AND type = 3"));
		assertNull(Ui.notification(BlockNotificationReceiver.NOTIFICATION_ID));

		Phone.ring("5550002");
		// Handling 0 leaves the ringer alone, and once answered the call stays in the system log
		// as an incoming call (Calls type 1).
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
		Phone.answer();
		Phone.hangUp();
		assertEquals(1, Seed.count(Calls.CONTENT_URI, "number = ? AND type = 1", "5550002"));
	}

	@Test
	public void privateCallsFollowTheirHandlingAndMoveIntoThePrivateSpace() {
		SharedPreferencesUtils.enablePrivateNotify(context(), true);
		Seed.privateContact("5550003", "Carol", 2);
		Seed.privateContact("5550004", "Dave", 0);
		Seed.blackList("5550001", "Alice", 2);

		Phone.ring("5550003");
		// A private contact with handling 2 is hung up like a black-listed number, but its row
		// gets belong 2 and its notification opens the password screen, not the block list.
		assertEquals(TelephonyManager.EXTRA_STATE_IDLE, Phone.callState());
		assertEquals(1, Seed.count(Seed.app("calls"), "belong = 2 AND type = 3 AND number = ?", "5550003"));
		assertEquals(PrivacySpaceSecondEnterActivity.class.getName(),
				tapOf(Ui.notification(PrivateNotificationReceiver.NOTIFICATION_ID)).getComponent().getClassName());

		Phone.dial("5550004");
		Phone.hangUp();
		assertEquals(1, Seed.count(Seed.app("calls"), "belong = 2 AND type = 2 AND number = ?", "5550004"));

		// Outgoing calls are moved only for private contacts; the call to the black-listed number
		// stays in the system log as outgoing and adds no app row.
		Phone.dial("5550001");
		Phone.hangUp();
		assertEquals(1, Seed.count(Calls.CONTENT_URI, "number = ? AND type = 2", "5550001"));
		assertEquals(0, Seed.count(Seed.app("calls"), "belong = 1"));
	}
}
