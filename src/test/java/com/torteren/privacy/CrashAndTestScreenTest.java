/*
 * Checks two paths. First, an uncaught exception on the main thread leads to the crash report
 * screen, whose dialog builds a mail carrying the stack trace. Second, the test screen's buttons
 * send messages and place calls, log stored messages, add and delete contacts, fake calls and
 * switch the ringer. The crash test replays the hand-off the runtime makes: it catches what the
 * looper rethrows and passes it to the default uncaught handler. The second test uses one screen
 * in a fixed order, because later steps need the line number and blacklist entry set earlier.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.telnotra.module.crashreport.CrashReportActivity;
import com.telnotra.util.SharedPreferencesUtils;
import com.test.UnitTestingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class CrashAndTestScreenTest {

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void aCrashOnTheMainThreadBringsUpTheReportDialogWhichMailsTheTrace() {
		// The main screen is set up first; the default handler used below is whichever one is in
		// place after that setup.
		Robolectric.buildActivity(PrivacyManagerActivity.class).setup();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				throw new IllegalStateException("boom");
			}
		});
		// While idling, Robolectric rethrows the exception from the posted runnable instead of
		// ending the process. The test therefore forwards it to the default handler itself.
		try {
			Phone.idle();
		} catch (IllegalStateException crash) {
			// the runtime hands what the main thread threw to the default handler
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);
		}

		// The handler starts the report screen with FLAG_ACTIVITY_NEW_TASK set, which the next
		// lines check.
		Intent crashed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CrashReportActivity.class.getName(), crashed.getComponent().getClassName());
		assertTrue((crashed.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		CrashReportActivity report = Robolectric.buildActivity(CrashReportActivity.class, crashed).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Privacy Manager has stopped", String.valueOf(shadowOf(dialog).getTitle()));
		// The report dialog hides its neutral button.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

		// Accepting starts an intent whose EXTRA_INTENT is the mail: its subject holds the app
		// name and version, and its text holds the exception's trace. The report screen then
		// finishes.
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		Intent mail = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:crash-report@torteren.com", mail.getDataString());
		assertEquals("Privacy Manager 1.0 crash report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.IllegalStateException: boom"));
		assertTrue(report.isFinishing());
	}

	@Test
	public void theTestScreenSendsCallsPrintsAddsAndDeletesContactsFakesACallAndSilencesTheRinger() {
		UnitTestingActivity screen = Robolectric.buildActivity(UnitTestingActivity.class).setup().get();
		// The line number set here is the destination the self buttons send to and call.
		shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550100");
		screen.findViewById(R.id.sendout).performClick();
		// sendout and callout always target the fixed number 10010.
		assertEquals("10010", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		screen.findViewById(R.id.sendself).performClick();
		assertEquals("5550100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		screen.findViewById(R.id.callout).performClick();
		assertEquals("tel:10010", Ui.nextStarted().getDataString());
		screen.findViewById(R.id.callself).performClick();
		Intent call = Ui.nextStarted();
		// callself uses ACTION_CALL, which places the call directly instead of opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());

		// Three inbox messages, two of them from the typed number. The print action must log
		// exactly two lines carrying that number's prefix and skip the third message.
		Phone.addSms("5550011", "one", 1, true);
		Phone.addSms("5550011", "two", 1, true);
		Phone.addSms("5550012", "other", 1, true);
		((EditText) screen.findViewById(R.id.number)).setText("5550011");
		screen.findViewById(R.id.call_out).performClick();
		int printed = 0;
		for (ShadowLog.LogItem line : ShadowLog.getLogsForTag(UnitTestingActivity.class.getSimpleName())) {
			printed += line.msg.startsWith("[printSysSms]5550011:") ? 1 : 0;
		}
		assertEquals(2, printed);

		((EditText) screen.findViewById(R.id.number)).setText("Gina");
		((EditText) screen.findViewById(R.id.body)).setText("5550010");
		// For add contact, the number field holds the name and the body field holds the phone
		// number. The result is one contact and one email row.
		screen.findViewById(R.id.addcontact).performClick();
		assertEquals(1, Seed.count(ContactsContract.Contacts.CONTENT_URI, "display_name = 'Gina'"));
		assertEquals(1, Seed.count(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null));
		((EditText) screen.findViewById(R.id.number)).setText("1");
		// With 1 typed in the number field, delete contact leaves no contacts.
		screen.findViewById(R.id.deletecontact).performClick();
		assertEquals(0, Seed.count(ContactsContract.Contacts.CONTENT_URI, null));

		AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// sms_in switches the ringer to silent, and sms_out switches it back to normal.
		screen.findViewById(R.id.sms_in).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		screen.findViewById(R.id.sms_out).performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		// With the blocked-call ringtone option on and 10010 blacklisted, call_in fakes an
		// incoming call that silences the ringer. Hanging up and Phone.afterCall bring back the
		// normal mode.
		SharedPreferencesUtils.enableBlockCallsRingtone(context(), true);
		Seed.blackList("10010", "Operator", 1);
		screen.findViewById(R.id.call_in).performClick();
		Phone.idle();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		screen.findViewById(R.id.Hangup_call).performClick();
		Phone.afterCall();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}
}
