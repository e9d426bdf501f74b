/*
 * Plays the phone side of calls and SMS by broadcasting call-state and SMS_RECEIVED intents and
 * writing rows into PhoneProvider's stores, with the one current call kept in static fields.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;

/**
 * Stand-in for the phone's side of calls and SMS: a call rings, is answered or ends and leaves its
 * call-log row; an incoming SMS is an ordered SMS_RECEIVED broadcast, which the phone's SMS app at
 * the lowest priority files in the inbox unless a receiver aborted it; a sent SMS part is reported
 * sent. It also runs the services that the app started, as the phone would.
 */
public class Phone {

	/** The phone's telephony service, as the app reaches it: endCall() rejects the ringing call. */
	public static final ITelephony TELEPHONY = new ITelephony() {
		public boolean endCall() {
			// Only a ringing call ends here, and otherwise the method returns false, unlike the
			// platform's ITelephony.endCall, which also ends a call in progress.
			if (!TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				return false;
			}
			// the app asks from within its own receiver: the line goes idle after it returns
			addCall(number, Calls.MISSED_TYPE, start);
			setState(TelephonyManager.EXTRA_STATE_IDLE, null);
			return true;
		}
	};

	private static String state = TelephonyManager.EXTRA_STATE_IDLE;
	private static String number;
	private static boolean incoming;
	private static long start;

	/** A fresh phone: its stores emptied and registered, no call, its SD card in, its SMS app listening. */
	static void reset() {
		state = TelephonyManager.EXTRA_STATE_IDLE;
		number = null;
		PhoneProvider.register();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		filter.setPriority(IntentFilter.SYSTEM_LOW_PRIORITY);
		context().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// the parts of a long message are filed as one
				SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
				StringBuilder body = new StringBuilder();
				for (SmsMessage part : parts) {
					body.append(part.getMessageBody());
				}
				addSms(parts[0].getOriginatingAddress(), body.toString(), 1, false);
			}
		}, filter);
	}

	static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets the main thread handle what was posted to it. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An incoming call from this number starts ringing. */
	public static void ring(String from) {
		number = from;
		incoming = true;
		start = System.currentTimeMillis();
		setState(TelephonyManager.EXTRA_STATE_RINGING, from);
		idle();
		if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			afterCall();
		}
	}

	/** The user dials this number. */
	public static void dial(String to) {
		number = to;
		incoming = false;
		start = System.currentTimeMillis();
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		intent.putExtra(Intent.EXTRA_PHONE_NUMBER, to);
		context().sendBroadcast(intent);
		setState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		idle();
	}

	/** The ringing call is answered. */
	public static void answer() {
		setState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		idle();
	}

	/** The call ends; the phone writes its call-log row, then reports the line idle. */
	public static void hangUp() {
		addCall(number, !incoming ? Calls.OUTGOING_TYPE
				: TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) ? Calls.INCOMING_TYPE : Calls.MISSED_TYPE, start);
		setState(TelephonyManager.EXTRA_STATE_IDLE, null);
		afterCall();
	}

	/** Lets pass the seconds after a call in which the app waits for the call-log row. */
	public static void afterCall() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	private static void setState(String newState, String incomingNumber) {
		state = newState;
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, newState);
		if (incomingNumber != null) {
			intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, incomingNumber);
		}
		context().sendBroadcast(intent);
	}

	public static String callState() {
		return state;
	}

	/** An SMS from this number arrives, in one part or in the parts of a long one. */
	public static void receiveSms(String from, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = deliverPdu(from, parts[i]);
		}
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		intent.putExtra("pdus", pdus);
		intent.putExtra("format", SmsMessage.FORMAT_3GPP);
		// No permission is asked of receivers here, whereas the platform sends SMS_RECEIVED only
		// to holders of RECEIVE_SMS.
		context().sendOrderedBroadcast(intent, null);
		idle();
	}

	/** A GSM SMS-DELIVER PDU, its text in UCS-2. */
	private static byte[] deliverPdu(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER, no more messages
		String digits = from.replaceAll("[^0-9]", "");
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		writeSemiOctets(pdu, digits);
		pdu.write(0x00); // protocol
		pdu.write(0x08); // UCS-2
		Calendar now = Calendar.getInstance();
		writeSemiOctets(pdu, String.format("%02d%02d%02d%02d%02d%02d00", now.get(Calendar.YEAR) % 100,
				now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(text.length);
		pdu.write(text, 0, text.length);
		return pdu.toByteArray();
	}

	private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
		if (digits.length() % 2 == 1) {
			digits += "F";
		}
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
	}

	/** The network took the last SMS part the app sent: its sent intent is told RESULT_OK. */
	public static String reportSent() throws PendingIntent.CanceledException {
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		sent.getSentIntent().send(context(), Activity.RESULT_OK, null);
		idle();
		return sent.getText();
	}

	/** Creates and starts each service the app asked to start. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws ClassNotFoundException {
		Intent intent;
		while ((intent = shadowOf(context()).getNextStartedService()) != null) {
			Class<? extends Service> service = (Class<? extends Service>) Class
					.forName(intent.getComponent().getClassName());
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		}
	}

	/** A contact saved in the phone's contacts app; its raw contact id. */
	public static long addContact(String name, String phoneNumber) {
		ContentValues values = new ContentValues();
		Uri raw = context().getContentResolver().insert(RawContacts.CONTENT_URI, values);
		long id = ContentUris.parseId(raw);
		values.put(Data.RAW_CONTACT_ID, id);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.GIVEN_NAME, name);
		context().getContentResolver().insert(Data.CONTENT_URI, values);
		values.clear();
		values.put(Data.RAW_CONTACT_ID, id);
		values.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		values.put(CommonDataKinds.Phone.NUMBER, phoneNumber);
		values.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
		context().getContentResolver().insert(Data.CONTENT_URI, values);
		return id;
	}

	/** A message in the phone's SMS store (type 1 inbox, 2 sent, 4 outbox); its uri. */
	public static Uri addSms(String address, String body, int type, boolean read) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", type);
		values.put("read", read ? 1 : 0);
		values.put("date", System.currentTimeMillis());
		return context().getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
	}

	/** A row of the phone's call log (type 1 incoming, 2 outgoing, 3 missed). */
	public static Uri addCall(String callNumber, int type, long date) {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, callNumber);
		values.put(Calls.TYPE, type);
		values.put(Calls.DATE, date);
		values.put(Calls.NEW, type == Calls.MISSED_TYPE ? 1 : 0);
		return context().getContentResolver().insert(Calls.CONTENT_URI, values);
	}
}
