/*
 * Tests the blocked SMS tab list, its per-thread context menu, its options menu and the separate
 * delete list screen. smsTab takes the current child of the block list tab host on tab 0, so each
 * test reads the live list after seeding kept messages. Dialogs are answered through Ui.
 * Ui.holdTasks and runHeldTasks let a test act between a confirmation and the background work it
 * starts. This checks which thread that work hits, and what the list shows when other actions come
 * first.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.util.IntactSMS;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;
import com.torteren.privacy.ui.activity.block.sms.BlockSmsConversationActivity;
import com.torteren.privacy.ui.activity.block.sms.BlockSmsDeleteListActivity;
import com.torteren.privacy.ui.activity.block.sms.BlockSmsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class BlockedSmsTest {

	/**
	 * Tab 0 of the block list host is the SMS list. Tests fetch it again after seeding more rows,
	 * so the list they read includes those rows.
	 */
	private static BlockSmsListActivity smsTab() {
		return (BlockSmsListActivity) Seed.tabs(0).getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void listShowsEachThreadAndItsMenuRestoresCallsAndDeletes() {
		Seed.blackList("5550001", "Alice", 2);
		Seed.keptSms(1, "5550001", "one", 1000);
		Seed.keptSms(1, "5550001", "two", 2000);
		ListView list = (ListView) smsTab().findViewById(R.id.MyListView);

		View row = list.getChildAt(0);
		assertEquals("Alice", ((TextView) row.findViewById(R.id.mname)).getText().toString());
		// The count column shows the thread's message total in brackets, (2) here, in the focused
		// color. The body column shows the newest message, two at 2000.
		TextView count = (TextView) row.findViewById(R.id.smsnumber);
		assertEquals("(2)", count.getText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.focused),
				count.getCurrentTextColor());
		assertEquals("two", ((TextView) row.findViewById(R.id.mbody)).getText().toString());

		// A row click opens the conversation screen and passes the row's IntactSMS under
		// aBlockSMS, the same key that screen reads.
		shadowOf(list).performItemClick(0);
		Intent open = Ui.nextStarted();
		assertEquals(BlockSmsConversationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("5550001", ((IntactSMS) open.getSerializableExtra("aBlockSMS")).getAddress());

		Ui.contextClick(list, 0, "Call");
		assertEquals("tel:5550001", Ui.nextStarted().getDataString());

		// Restore moves both messages into the system provider and clears the number from the
		// app's store. That leaves the list with no rows.
		Ui.contextClick(list, 0, "Restore to phone");
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, Seed.count(Telephony.Sms.CONTENT_URI, "address = ?", "5550001"));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, Seed.count(Seed.app("sms"), "address = ?", "5550001"));

		Seed.keptSms(1, "5550003", "three", 3000);
		list = (ListView) smsTab().findViewById(R.id.MyListView);
		// With only the newly seeded thread left, it is row 0. Its delete ends with a toast naming
		// the number.
		Ui.contextClick(list, 0, "Delete");
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Seed.count(Seed.app("sms"), "address = ?", "5550003"));
		assertEquals("Messages of 5550003 deleted", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The Delete confirmation is answered while background work is held. A Call on row 1 then
	 * happens before that work runs. The delete must still act on the address read from row 0
	 * beforehand, leaving exactly the other thread's one row.
	 */
	@Test
	public void aDeleteActsOnTheThreadPickedForItThoughAnotherIsPickedWhileItWaits() {
		Seed.keptSms(1, "5550001", "one", 1000);
		Seed.keptSms(1, "5550002", "two", 2000);
		ListView list = (ListView) smsTab().findViewById(R.id.MyListView);
		String picked = ((IntactSMS) list.getAdapter().getItem(0)).getAddress();

		Ui.holdTasks();
		Ui.contextClick(list, 0, "Delete");
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		Ui.contextClick(list, 1, "Call");
		Ui.runHeldTasks();
		assertEquals(0, Seed.count(Seed.app("sms"), "address = ?", picked));
		assertEquals(1, Seed.count(Seed.app("sms"), null));
	}

	/**
	 * The first add stores the sender with belong type 1. The second add only shows a toast, so
	 * the number is stored once.
	 */
	@Test
	public void addingTheSenderToTheBlackListStoresItOnce() {
		Seed.keptSms(1, "5550002", "spam", 1000);
		ListView list = (ListView) smsTab().findViewById(R.id.MyListView);

		Ui.contextClick(list, 0, "Add to black list");
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, ContactManager.getInstance().getContactBelongType("5550002"));
		Ui.contextClick(list, 0, "Add to black list");
		assertEquals("5550002 is already in the black list.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Options item 2 opens the delete list. Item 3 asks before deleting everything: a negative
	 * answer keeps both rows, and a positive one empties the store and the list.
	 */
	@Test
	public void optionsMenuDeletesAllAfterConfirmationOrOpensTheDeleteList() {
		Seed.keptSms(1, "5550001", "one", 1000);
		Seed.keptSms(1, "5550002", "two", 2000);
		BlockSmsListActivity tab = smsTab();

		shadowOf(tab).clickMenuItem(2);
		assertEquals(BlockSmsDeleteListActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());

		// The tab is fetched again after the delete list was started, before its menu is used.
		tab = smsTab();
		shadowOf(tab).clickMenuItem(3);
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, Seed.count(Seed.app("sms"), null));
		shadowOf(tab).clickMenuItem(3);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Seed.count(Seed.app("sms"), null));
		assertEquals(0, ((ListView) tab.findViewById(R.id.MyListView)).getAdapter().getCount());
	}

	@Test
	public void deleteListDeletesTheCheckedThreadsOnly() {
		Seed.keptSms(1, "5550001", "one", 1000);
		Seed.keptSms(1, "5550002", "two", 2000);
		BlockSmsDeleteListActivity delete = Ui.launch(BlockSmsDeleteListActivity.class, null);

		// Delete with nothing checked shows a toast and removes nothing.
		delete.findViewById(R.id.deletebtn).performClick();
		assertEquals("Please choose a message first.", ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) delete.findViewById(R.id.MyListView);
		// Checking row 0 deletes one thread, and the survivor is 5550001. So row 0 held the newer
		// thread, 5550002 at 2000, and rows run newest first.
		shadowOf(list).performItemClick(0);
		delete.findViewById(R.id.deletebtn).performClick();
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, Seed.count(Seed.app("sms"), null));
		assertEquals(1, Seed.count(Seed.app("sms"), "address = ?", "5550001"));
		// After a confirmed delete, the screen starts the block list tabs and finishes itself.
		Intent back = Ui.nextStarted();
		assertEquals(BlockListTabActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(delete.isFinishing());

		// With tasks held, the list load started by launch waits. Its dialog is cancelled and menu
		// item 2 is used before the load runs, and the list must still end up showing the one
		// remaining thread.
		Ui.holdTasks();
		delete = Ui.launch(BlockSmsDeleteListActivity.class, null);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(delete).clickMenuItem(2);
		Ui.runHeldTasks();
		assertEquals(1, ((ListView) delete.findViewById(R.id.MyListView)).getAdapter().getCount());
	}
}
