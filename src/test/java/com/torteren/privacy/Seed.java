/*
 * Puts test data in place and reads it back. The blackList, privateContact, keptSms and keptCall
 * helpers each build a model, fill it and hand it to the ContactManager, SmsUtil or CallLogManager
 * singleton, setting the formatted number from FormatPhoneNumberUtils where the model has one.
 * listedAndNewCallers also writes calls and SMS into the phone's stores through Phone.
 * assertEachCallerListedOnce then checks the app's contacts for the same CALLERS. count queries
 * any content URI, and app builds one for a table of the app's DatabaseProvider.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;

import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.model.CallLog;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.model.SMS;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;

import org.robolectric.RuntimeEnvironment;

import phone.Phone;


/**
 * The app's own data as its screens leave it, phone data that tests share, and the rows of a store.
 */
final class Seed {

	/** A black-list contact (block type 0 SMS, 1 calls, 2 both). */
	static Contact blackList(String number, String name, int blockType) {
		Contact contact = new Contact();
		contact.setNumber(number);
		contact.setNumberFormatted(FormatPhoneNumberUtils.formatNumber(number));
		contact.setName(name);
		contact.setBlockType(blockType);
		ContactManager.getInstance().addBlackListContact(contact);
		return contact;
	}

	/** A private-space contact with its handling (0 answer, 1 silence, 2 hang up). */
	static Contact privateContact(String number, String name, int handling) {
		Contact contact = new Contact();
		contact.setNumber(number);
		contact.setNumberFormatted(FormatPhoneNumberUtils.formatNumber(number));
		contact.setName(name);
		contact.setHangdingType(handling);
		ContactManager.getInstance().addPrivacyContact(contact);
		return contact;
	}

	/** An unread SMS received from this number, kept by the app (belong 1 black list, 2 private). */
	static void keptSms(int belong, String number, String body, long date) {
		SMS sms = new SMS();
		sms.setAddress(number);
		sms.setBody(body);
		sms.setDate(date);
		// Type 1 is the inbox type, as in Phone.addSms, so the message counts as received rather
		// than sent.
		sms.setType(1);
		// Any belong other than 1, not only 2, files the message as private.
		if (belong == 1) {
			SmsUtil.getInstance().addSmsToBlackList(sms);
		} else {
			SmsUtil.getInstance().addSmsToPrivate(sms);
		}
	}

	/** A call from this number kept by the app (type 1 answered, 3 missed), not yet looked at. */
	static void keptCall(int belong, String number, int type, long date) {
		CallLog call = new CallLog();
		call.setNumber(number);
		call.setNumberFormatted(FormatPhoneNumberUtils.formatNumber(number));
		call.setType(type);
		call.setDate(date);
		call.setUnLooked(true);
		// As in keptSms, every belong except 1 goes to the private-space call log.
		if (belong == 1) {
			CallLogManager.getInstance().addBlackListCallLog(call);
		} else {
			CallLogManager.getInstance().addPrivacyCallLog(call);
		}
	}

	/** Calls and SMS in the phone from 5550001 (black list), 5550004 (private space) and 5550005. */
	static void listedAndNewCallers() {
		// Alice blocks both SMS and calls (type 2) and Dave's calls are answered (handling 0).
		// 5550005 is in neither list, so it is the new caller.
		blackList("5550001", "Alice", 2);
		privateContact("5550004", "Dave", 0);
		for (String number : CALLERS) {
			// Every caller, listed or not, gets one missed call dated 1000 ms after the epoch and
			// one read inbox SMS "hi" in the phone's stores.
			Phone.addCall(number, Calls.MISSED_TYPE, 1000);
			Phone.addSms(number, "hi", 1, true);
		}
	}

	/** Fails unless each of those callers stands once in the app's contacts. */
	static void assertEachCallerListedOnce() {
		for (String number : CALLERS) {
			// Matches number_formatted against the raw number and wants exactly one row, so a
			// caller added twice fails just as one left out does.
			assertEquals(1, count(app("contacts"), "number_formatted = ?", number));
		}
	}

	/**
	 * Shared by listedAndNewCallers and assertEachCallerListedOnce, so the seeding and the check
	 * always cover the same three numbers.
	 */
	private static final String[] CALLERS = { "5550001", "5550004", "5550005" };

	/** The block tab host, opened on a tab as the home screen opens it. */
	static BlockListTabActivity tabs(int index) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockListTabActivity.class);
		intent.putExtra("tab_index", index);
		return Ui.launch(BlockListTabActivity.class, intent);
	}

	/** The number of rows of a store that match. */
	static int count(Uri uri, String selection, String... args) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection,
				args.length == 0 ? null : args, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** The app's own table of this name. */
	static Uri app(String table) {
		return Uri.parse("content://com.torteren.privacy.DatabaseProvider/" + table);
	}
}
