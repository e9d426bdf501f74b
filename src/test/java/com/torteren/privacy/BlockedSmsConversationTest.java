/*
 * Exercises the conversation screen for one blacklisted sender's kept messages, driven through
 * Robolectric. Each test seeds a blacklist entry and kept SMS rows through Seed. It then opens the
 * screen through open with one of three extras: a kept SMS thread, a blocked call log entry or a
 * blacklisted contact. It checks the header name, the rendered bubbles, the app's sms store and
 * the system SMS provider. Sending, arrivals, menu clicks and dialog answers go through the Phone,
 * Seed and Ui helpers, and bubble indexes follow the on-screen order.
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
import android.widget.TextView;

import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.database.util.IntactSMS;
import com.torteren.privacy.model.CallLog;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.ui.activity.block.contact.AddBlackListActivity;
import com.torteren.privacy.ui.activity.block.sms.BlockSmsConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class BlockedSmsConversationTest {

	/**
	 * Builds the screen with exactly one extra under the given key and runs setup, which covers
	 * create, start and resume. It then idles the phone before returning, so every check that
	 * follows sees the thread as loaded. The key decides which kind of entry the screen reads;
	 * these tests use aBlockSMS, myBlockCalllog and keyBlockContact.
	 */
	private static BlockSmsConversationActivity open(String key, Serializable entry) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockSmsConversationActivity.class);
		intent.putExtra(key, entry);
		BlockSmsConversationActivity activity = Robolectric.buildActivity(BlockSmsConversationActivity.class, intent)
				.setup().get();
		Phone.idle();
		return activity;
	}

	/**
	 * The conversation list's first child holds one view per message, so its child count is the
	 * number of bubbles shown.
	 */
	private static ViewGroup bubbles(BlockSmsConversationActivity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.conversation_list)).getChildAt(0);
	}

	/**
	 * Reads the content text of one bubble. Index 0 is the oldest message: with one at 1000 and
	 * two at 2000, index 0 holds one.
	 */
	private static String bubble(BlockSmsConversationActivity activity, int index) {
		return ((TextView) bubbles(activity).getChildAt(index).findViewById(R.id.content)).getText().toString();
	}

	/**
	 * Two kept messages show oldest first, and opening the thread leaves no unread SMS. A sent
	 * reply is appended as bubble 2 and a later arrival as bubble 3, both without reopening the
	 * screen.
	 */
	@Test
	public void showsTheThreadOldestFirstMarksItReadAndAddsRepliesAndArrivals() throws Exception {
		Seed.blackList("5550001", "Alice", 2);
		Seed.keptSms(1, "5550001", "one", 1000);
		Seed.keptSms(1, "5550001", "two", 2000);
		// getBlackListSms().get(0) is the only thread seeded above, so it is the thread handed
		// over under aBlockSMS.
		BlockSmsConversationActivity activity = open("aBlockSMS", IntactSMS.getInstance().getBlackListSms().get(0));

		assertEquals("Alice", ((TextView) activity.findViewById(R.id.name)).getText().toString());
		assertEquals(2, bubbles(activity).getChildCount());
		assertEquals("one", bubble(activity, 0));
		// Opening the conversation marks its messages read, so the unread count falls from 2 to 0.
		assertEquals(0, SMSManager.getInstance().getUnReadSmsCount());

		((EditText) activity.findViewById(R.id.content_editor)).setText("hello");
		activity.findViewById(R.id.btn_send).performClick();
		// The bubble and the stored copy are checked only after reportSent, which yields the body
		// the phone sent.
		assertEquals("hello", Phone.reportSent());
		assertEquals("hello", bubble(activity, 2));
		// The reply is stored once in the app's sms table as type 2, with the exact typed body.
		assertEquals(1, Seed.count(Seed.app("sms"), "type = 2 AND body = ?", "hello"));
		// The editor is emptied once the message has gone out.
		assertEquals("", ((EditText) activity.findViewById(R.id.content_editor)).getText().toString());

		// An arrival from the thread's own number lands as the fourth bubble while the screen
		// stays open.
		Phone.receiveSms("5550001", "three");
		assertEquals("three", bubble(activity, 3));
	}

	/**
	 * A 200-character reply (ten digits repeated 20 times) is longer than a single SMS can carry.
	 * It must still show as one bubble and be stored as one row holding the whole text.
	 */
	@Test
	public void aLongReplyIsKeptWholeAndAnotherNumbersSmsStaysOut() throws Exception {
		Seed.blackList("5550001", "Alice", 2);
		Seed.blackList("5550002", "Bob", 2);
		Seed.keptSms(1, "5550001", "one", 1000);
		BlockSmsConversationActivity activity = open("aBlockSMS", IntactSMS.getInstance().getBlackListSms().get(0));

		String text = "0123456789".repeat(20);
		((EditText) activity.findViewById(R.id.content_editor)).setText(text);
		activity.findViewById(R.id.btn_send).performClick();
		Phone.reportSent();
		assertEquals(text, bubble(activity, 1));
		assertEquals(1, Seed.count(Seed.app("sms"), "type = 2 AND body = ?", text));

		// A message from the other blacklisted number stays out of this thread. The count stays at
		// 2: the seeded message plus the reply.
		Phone.receiveSms("5550002", "for bob");
		assertEquals(2, bubbles(activity).getChildCount());
	}

	/**
	 * Menu item 4 dials the number, item 3 restores the thread to the phone and item 2 deletes it;
	 * the last two wait for a positive answer. Back with text in the editor saves it as a draft.
	 */
	@Test
	public void menuDeletesRestoresAndCallsAndBackKeepsADraft() {
		Seed.blackList("5550001", "Alice", 2);
		Seed.keptSms(1, "5550001", "one", 1000);
		BlockSmsConversationActivity activity = open("aBlockSMS", IntactSMS.getInstance().getBlackListSms().get(0));

		shadowOf(activity).clickMenuItem(4);
		assertEquals("tel:5550001", Ui.nextStarted().getDataString());
		shadowOf(activity).clickMenuItem(3);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// Restore copies the kept message into the system SMS provider, removes it from the app's
		// store and leaves no bubbles on screen.
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, "address = ? AND body = 'one'", "5550001"));
		assertEquals(0, Seed.count(Seed.app("sms"), null));
		assertEquals(0, bubbles(activity).getChildCount());

		Seed.keptSms(1, "5550001", "again", 2000);
		// The screen is reopened on a fresh kept message, so the delete path starts from one row.
		activity = open("aBlockSMS", IntactSMS.getInstance().getBlackListSms().get(0));
		shadowOf(activity).clickMenuItem(2);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// Delete only empties the app's store; nothing is checked in the system provider for this
		// path.
		assertEquals(0, Seed.count(Seed.app("sms"), null));

		((EditText) activity.findViewById(R.id.content_editor)).setText(" later ");
		// The draft is saved trimmed and as a draft-type row (type 3) under the thread's number: "
		// later " is stored as "later".
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, "type = 3 AND body = 'later' AND address = ?",
				"5550001"));
	}

	/**
	 * Opened from a blocked call or from a blacklisted contact, the screen resolves the same
	 * number. It shows the blacklisted name, and its call, restore and delete menu items act on
	 * that number.
	 */
	@Test
	public void openedFromABlockedCallOrContactActsOnThatNumber() {
		Contact alice = Seed.blackList("5550001", "Alice", 2);
		Seed.keptSms(1, "5550001", "one", 1000);
		// A call log entry with only the number and the formatted number set is enough for the
		// name lookup.
		CallLog call = new CallLog();
		call.setNumber("5550001");
		call.setNumberFormatted("5550001");

		BlockSmsConversationActivity activity = open("myBlockCalllog", call);
		assertEquals("Alice", ((TextView) activity.findViewById(R.id.name)).getText().toString());
		shadowOf(activity).clickMenuItem(4);
		assertEquals("tel:5550001", Ui.nextStarted().getDataString());
		shadowOf(activity).clickMenuItem(3);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, "address = ?", "5550001"));
		assertEquals(0, Seed.count(Seed.app("sms"), null));

		Seed.keptSms(1, "5550001", "two", 2000);
		activity = open("keyBlockContact", alice);
		assertEquals("Alice", ((TextView) activity.findViewById(R.id.name)).getText().toString());
		shadowOf(activity).clickMenuItem(2);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Seed.count(Seed.app("sms"), null));

		// After the delete, reopening shows an empty thread, and deleting again still leaves zero
		// bubbles.
		activity = open("keyBlockContact", alice);
		shadowOf(activity).clickMenuItem(2);
		assertEquals(0, bubbles(activity).getChildCount());
	}

	/**
	 * For a number not yet listed, the add button opens the add screen with a Contact carrying
	 * that number under keyBlockContact. Once the number is listed, the same button only shows a
	 * toast.
	 */
	@Test
	public void addToBlackListOpensTheAddScreenForAnUnlistedNumberOnly() {
		CallLog call = new CallLog();
		call.setNumber("5550002");
		call.setNumberFormatted("5550002");
		BlockSmsConversationActivity activity = open("myBlockCalllog", call);
		activity.findViewById(R.id.add_black_list).performClick();
		Intent add = Ui.nextStarted();
		assertEquals(AddBlackListActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("5550002", ((Contact) add.getSerializableExtra("keyBlockContact")).getNumber());

		// The number is listed after the screen was opened, yet the toast still appears. So the
		// check happens at click time, not when the screen loads.
		Seed.blackList("5550002", "Bob", 2);
		activity.findViewById(R.id.add_black_list).performClick();
		assertEquals("5550002 is already in the black list.", ShadowToast.getTextOfLatestToast());
	}
}
