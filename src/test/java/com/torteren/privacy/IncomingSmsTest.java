/*
 * Feeds received and sent SMS through PhoneRunner and checks which messages leave the system SMS
 * provider for the app's "sms" table, and what notification and vibration follow. Messages from
 * the black list or from a private contact are stored by the app and, when their preferences are
 * on, notified. Others stay in the inbox, and so does a black-listed number whose handling lets
 * SMS through. Sent messages are moved only after PrivacyManagerActivity has started the
 * monitoring service.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.os.Vibrator;
import android.provider.Telephony;

import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.broadcast.BlockNotificationReceiver;
import com.torteren.privacy.broadcast.PrivateNotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class IncomingSmsTest {

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static String text(Notification notification) {
		// String.valueOf turns a missing EXTRA_TEXT into "null" instead of throwing, so a
		// notification without text fails the equality check.
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void smsAreKeptFromTheInboxForTheBlackListAndThePrivateSpaceOnly() {
		SharedPreferencesUtils.enableSmsBlockedNotify(context(), true);
		SharedPreferencesUtils.enableSmsBlockedVibrate(context(), true);
		SharedPreferencesUtils.enablePrivateNotify(context(), true);
		SharedPreferencesUtils.setAlertText(context(), "Psst");
		Seed.blackList("5550001", "Alice", 0);
		Seed.blackList("5550002", "Bob", 1);
		Seed.privateContact("5550003", "Carol", 0);
		// This stored call is why the block notification below reads "1 call"; its counts include
		// it as well as the new SMS.
		Seed.keptCall(1, "5550002", 3, 1000);

		Phone.receiveSms("5550001", "blocked");
		assertEquals(1, Seed.count(Seed.app("sms"), "belong = 1 AND read = 0 AND body = 'blocked'"));
		assertEquals(0, Seed.count(Telephony.Sms.CONTENT_URI, null));
		assertEquals("New: 1 SMS, 1 call", text(Ui.notification(BlockNotificationReceiver.NOTIFICATION_ID)));
		assertTrue(shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		Phone.receiveSms("5550003", "secret");
		assertEquals(1, Seed.count(Seed.app("sms"), "belong = 2 AND body = 'secret'"));
		assertEquals(0, Seed.count(Telephony.Sms.CONTENT_URI, null));
		Notification secret = Ui.notification(PrivateNotificationReceiver.NOTIFICATION_ID);
		// The private notification's ticker carries the alert text set above, not the message
		// body.
		assertEquals("Psst", String.valueOf(secret.tickerText));
		assertEquals("New: 1 SMS, 0 call", text(secret));

		Phone.receiveSms("5550002", "calls only");
		Phone.receiveSms("5550009", "hello");
		// Bob's handling 1 lets SMS through, so his message and the unlisted one both stay in the
		// system inbox unread (SMS type 1), and the app table keeps its two rows.
		assertEquals(2, Seed.count(Telephony.Sms.CONTENT_URI, "type = 1 AND read = 0"));
		assertEquals(2, Seed.count(Seed.app("sms"), null));

		// The two parts of a multipart message are joined into one row with the full body.
		Phone.receiveSms("5550001", "a long message ", "in two parts");
		assertEquals(1, Seed.count(Seed.app("sms"), "body = 'a long message in two parts'"));
		assertEquals(3, Seed.count(Seed.app("sms"), null));
	}

	@Test
	public void aNumberListedWithItsCountryCodeMatchesItsLocalForm() {
		// Each pair is a listed number with its country code and the form the SMS arrives in:
		// "+85223456789" must match a sender of "23456789", so the lookup has to compare without
		// the +852 prefix.
		String[][] listedAndLocal = { { "+85223456789", "23456789" }, { "+73432123456", "3432123456" },
				{ "+994121234567", "121234567" }, { "+38761123456", "61123456" } };
		for (String[] number : listedAndLocal) {
			Seed.blackList(number[0], "Caller", 0);
			Phone.receiveSms(number[1], "local");
		}
		assertEquals(0, Seed.count(Telephony.Sms.CONTENT_URI, null));
		assertEquals(4, Seed.count(Seed.app("sms"), null));
	}

	@Test
	public void noNotificationWhileItsSettingIsOff() {
		Seed.blackList("5550001", "Alice", 2);
		Seed.privateContact("5550003", "Carol", 0);
		Phone.receiveSms("5550001", "blocked");
		Phone.receiveSms("5550003", "secret");
		// With no notify or vibrate preference on, both messages are still moved out of the inbox,
		// just silently.
		assertNull(Ui.notification(BlockNotificationReceiver.NOTIFICATION_ID));
		assertNull(Ui.notification(PrivateNotificationReceiver.NOTIFICATION_ID));
		assertFalse(shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(2, Seed.count(Seed.app("sms"), null));
	}

	@Test
	public void sentSmsToAListedNumberMoveIntoTheAppOnceTheMonitorRuns() throws Exception {
		Seed.blackList("5550001", "Alice", 2);
		Seed.privateContact("5550003", "Carol", 0);
		// Setting up the activity starts the monitor service, and runStartedServices runs it so
		// later provider inserts are seen.
		Robolectric.buildActivity(PrivacyManagerActivity.class).setup();
		Phone.runStartedServices();

		// Each insert is followed by idle so the monitor handles it before the next one; only the
		// message to the unlisted number stays in the provider.
		Phone.addSms("5550001", "sent to alice", 4, true);
		Phone.idle();
		Phone.addSms("5550003", "sent to carol", 4, true);
		Phone.idle();
		Phone.addSms("5550009", "sent to eve", 4, true);
		Phone.idle();
		assertEquals(1, Seed.count(Seed.app("sms"), "belong = 1 AND type = 2 AND read = 1 AND body = 'sent to alice'"));
		assertEquals(1, Seed.count(Seed.app("sms"), "belong = 2 AND type = 2 AND body = 'sent to carol'"));
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, null));
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, "body = 'sent to eve'"));
	}
}
