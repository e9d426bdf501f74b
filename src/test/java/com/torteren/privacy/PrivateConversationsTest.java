/*
 * Opens the call-log and SMS conversation screens for one private contact and checks order, unread
 * counters, sending, menu actions and drafts. Each test seeds Carol through carol() and puts her
 * Contact into the screen's intent extra, "aPrivateSpaceContact" for calls and
 * "privateSpaceContact" for SMS. It then asserts against both the screen's views and the app's
 * tables.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.model.CallLog;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.ui.activity.privatespace.calllog.PrivacySpaceCalllogConversationActivity;
import com.torteren.privacy.ui.activity.privatespace.sms.PrivacySpaceSmsConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class PrivateConversationsTest {

	/**
	 * Seeds Carol as a private contact and reads her back by formatted number, so the extra
	 * carries the stored Contact.
	 */
	private static Contact carol() {
		Seed.privateContact("5550003", "Carol", 0);
		return ContactManager.getInstance().getContactByFormattedNumber("5550003");
	}

	private static String nextStarted() {
		// Reads the data URI of the next intent started from the application, where the screens'
		// dial actions end up.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
	}

	@Test
	public void callsOfAContactAreShownNewestFirstMarkedLookedAndDeletable() {
		Contact carol = carol();
		Seed.keptCall(2, "5550003", 1, 1000);
		Seed.keptCall(2, "5550003", 3, 2000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacySpaceCalllogConversationActivity.class);
		intent.putExtra("aPrivateSpaceContact", carol);
		PrivacySpaceCalllogConversationActivity calls = Ui.launch(PrivacySpaceCalllogConversationActivity.class, intent);

		assertEquals("Carol", ((TextView) calls.findViewById(R.id.name)).getText().toString());
		ListView list = (ListView) calls.findViewById(R.id.MyListView);
		// The call dated 2000 comes first, so calls are listed newest first; opening the screen
		// also leaves the unread private call count at 0.
		assertEquals(2000, ((CallLog) list.getAdapter().getItem(0)).getDate());
		assertEquals(0, CallLogManager.getInstance().getUnReadPrivateCallLogCount());
		calls.findViewById(R.id.callbtn).performClick();
		assertEquals("tel:5550003", nextStarted());

		// The context-menu Delete removes one call from both the table and the adapter; menu item
		// 0 with a confirm then removes the rest.
		Ui.contextClick(list, 0, "Delete");
		assertEquals(1, Seed.count(Seed.app("calls"), null));
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(calls).clickMenuItem(0);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Seed.count(Seed.app("calls"), null));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aLongReplyIsKeptWholeAndAnotherContactsSmsStaysOut() throws Exception {
		Contact carol = carol();
		Seed.privateContact("5550004", "Dave", 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacySpaceSmsConversationActivity.class);
		intent.putExtra("privateSpaceContact", carol);
		PrivacySpaceSmsConversationActivity sms = Ui.launch(PrivacySpaceSmsConversationActivity.class, intent);
		// Message bubbles are children of the first child of conversation_list, not of
		// conversation_list itself.
		ViewGroup bubbles = (ViewGroup) ((ViewGroup) sms.findViewById(R.id.conversation_list)).getChildAt(0);

		// 200 characters, more than a single 160-character SMS holds; the screen and the app table
		// must still show it as one bubble and one row.
		String text = "0123456789".repeat(20);
		((EditText) sms.findViewById(R.id.content_editor)).setText(text);
		sms.findViewById(R.id.btn_send).performClick();
		Phone.reportSent();
		assertEquals(1, bubbles.getChildCount());
		assertEquals(text, ((TextView) bubbles.getChildAt(0).findViewById(R.id.content)).getText().toString());
		assertEquals(1, Seed.count(Seed.app("sms"), "body = ?", text));

		Phone.receiveSms("5550004", "for dave");
		// A message from Dave, another private contact, must not add a bubble to Carol's open
		// thread.
		assertEquals(1, bubbles.getChildCount());
	}

	@Test
	public void smsWithAContactShowsTheThreadSendsRepliesAndKeepsADraft() throws Exception {
		Contact carol = carol();
		Seed.keptSms(2, "5550003", "one", 1000);
		Seed.keptSms(2, "5550003", "two", 2000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacySpaceSmsConversationActivity.class);
		intent.putExtra("privateSpaceContact", carol);
		PrivacySpaceSmsConversationActivity sms = Ui.launch(PrivacySpaceSmsConversationActivity.class, intent);
		ViewGroup bubbles = (ViewGroup) ((ViewGroup) sms.findViewById(R.id.conversation_list)).getChildAt(0);

		// Seeded messages appear oldest first with "one" on top, and opening the thread leaves the
		// unread private SMS count at 0.
		assertEquals(2, bubbles.getChildCount());
		assertEquals("one", ((TextView) bubbles.getChildAt(0).findViewById(R.id.content)).getText().toString());
		assertEquals(0, SMSManager.getInstance().getUnReadPrivateSmsCount());
		((EditText) sms.findViewById(R.id.content_editor)).setText("reply");
		sms.findViewById(R.id.btn_send).performClick();
		assertEquals("reply", Phone.reportSent());
		assertEquals(3, bubbles.getChildCount());
		assertEquals(1, Seed.count(Seed.app("sms"), "belong = 2 AND type = 2 AND body = 'reply'"));
		// A message Carol sends while the thread is open is added at once, making four bubbles.
		Phone.receiveSms("5550003", "three");
		assertEquals(4, bubbles.getChildCount());

		shadowOf(sms).clickMenuItem(4);
		assertEquals("tel:5550003", nextStarted());
		// Menu item 3 with a confirm moves the whole thread back to the system provider: all four
		// messages, sent and received, leave the app table and the screen.
		shadowOf(sms).clickMenuItem(3);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(4, Seed.count(Telephony.Sms.CONTENT_URI, "address = '5550003'"));
		assertEquals(0, Seed.count(Seed.app("sms"), null));
		assertEquals(0, bubbles.getChildCount());

		Seed.keptSms(2, "5550003", "again", 3000);
		sms = Ui.launch(PrivacySpaceSmsConversationActivity.class, intent);
		shadowOf(sms).clickMenuItem(2);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// Menu item 2 with a confirm empties the app table for this thread.
		assertEquals(0, Seed.count(Seed.app("sms"), null));
		((EditText) sms.findViewById(R.id.content_editor)).setText("later");
		// Leaving with text in the editor saves it as a draft in the system SMS provider (type 3).
		sms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, "type = 3 AND body = 'later'"));
	}
}
