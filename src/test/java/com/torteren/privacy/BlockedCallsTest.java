/*
 * Checks the blocked calls tab and the screens it opens: the per-number list, adding a caller to
 * the black list, deleting all calls, reloading when a blocked call arrives, the per-number
 * conversation and the delete list. Calls are seeded straight into the app's calls table with
 * Seed.keptCall or arrive through Phone.ring. Results are read from CallLogManager,
 * ContactManager, list adapters and row counts of that table.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.model.CallLog;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;
import com.torteren.privacy.ui.activity.block.calllog.BlockCallListActivity;
import com.torteren.privacy.ui.activity.block.calllog.BlockCalllogConversationActivity;
import com.torteren.privacy.ui.activity.block.calllog.BlockCalllogsDeleteListActivity;
import com.torteren.privacy.ui.activity.block.sms.BlockSmsConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class BlockedCallsTest {

	/**
	 * Opens the block tabs on index 1 and casts the shown activity to the call list screen.
	 */
	private static BlockCallListActivity callsTab() {
		return (BlockCallListActivity) Seed.tabs(1).getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void listShowsOneRowPerNumberAndItsMenuActsOnThePressedRow() {
		// Alice has two calls and 5550002 has one, so the list shows two rows. Row 0 shows Alice's
		// name with the count (2), and row 1 shows the number itself.
		Seed.blackList("5550001", "Alice", 1);
		Seed.keptCall(1, "5550001", 3, 1000);
		Seed.keptCall(1, "5550001", 3, 3000);
		Seed.keptCall(1, "5550002", 1, 2000);
		ListView list = Ui.list(callsTab());

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Alice", Ui.text(list.getChildAt(0), R.id.name));
		assertEquals("(2)", Ui.text(list.getChildAt(0), R.id.smsnumber));
		assertEquals("5550002", Ui.text(list.getChildAt(1), R.id.name));

		// The click and the Call and Send SMS items each act on the row's number; the click and
		// Send SMS pass its CallLog under different extra keys.
		shadowOf(list).performItemClick(0);
		Intent open = Ui.nextStarted();
		assertEquals(BlockCalllogConversationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("5550001", ((CallLog) open.getSerializableExtra("aBlockCalllog")).getNumber());
		Ui.contextClick(list, 0, "Call");
		assertEquals("tel:5550001", Ui.nextStarted().getDataString());
		Ui.contextClick(list, 0, "Send SMS");
		open = Ui.nextStarted();
		assertEquals(BlockSmsConversationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("5550001", ((CallLog) open.getSerializableExtra("myBlockCalllog")).getNumber());

		// Deleting row 0 removes every call of that number and the list drops to one row, so the
		// next context click on row 0 acts on 5550002.
		Ui.contextClick(list, 0, "Delete");
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Seed.count(Seed.app("calls"), "number = ?", "5550001"));
		assertEquals(1, list.getAdapter().getCount());
		Ui.contextClick(list, 0, "Call");
		assertEquals("tel:5550002", Ui.nextStarted().getDataString());
	}

	@Test
	public void addToBlackListStoresAnUnlistedCallerOnly() {
		// After confirmation, an unlisted caller is added with belong 1 and block type 2. Asking
		// again only toasts that the number is already listed.
		Seed.keptCall(1, "5550003", 3, 1000);
		ListView list = Ui.list(callsTab());

		Ui.contextClick(list, 0, "Add to black list");
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Added to the black list", ShadowToast.getTextOfLatestToast());
		Contact added = ContactManager.getInstance().getContactByFormattedNumber("5550003");
		assertEquals(1, added.getBelong());
		assertEquals(2, added.getBlockType());
		Ui.contextClick(list, 0, "Add to black list");
		assertEquals("5550003 is already in the black list.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsMenuDeletesAllAfterConfirmationOrOpensTheDeleteList() {
		Seed.keptCall(1, "5550001", 3, 1000);
		BlockCallListActivity tab = callsTab();
		// Options item 1 opens the delete list. Item 2 asks first, then empties the table and the
		// shown list and toasts.
		shadowOf(tab).clickMenuItem(1);
		assertEquals(BlockCalllogsDeleteListActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());

		tab = callsTab();
		shadowOf(tab).clickMenuItem(2);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Seed.count(Seed.app("calls"), null));
		assertEquals(0, Ui.list(tab).getAdapter().getCount());
		assertEquals("Blocked calls deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listReloadsWhenABlockedCallArrives() {
		// Alice is listed but has no kept calls. A ring from her, once idled, adds a row to the
		// list already on screen, without reopening the tab.
		Seed.blackList("5550001", "Alice", 1);
		ListView list = Ui.list(callsTab());
		assertEquals(0, list.getAdapter().getCount());

		Phone.ring("5550001");
		Phone.idle();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aCallArrivingDuringADeleteLeavesNoDialogOpen() {
		Seed.blackList("5550001", "Alice", 1);
		Seed.keptCall(1, "5550002", 3, 1000);
		ListView list = Ui.list(callsTab());

		// Tasks are held while a delete is confirmed and a blocked call rings, then run together.
		// No dialog may be left showing, and row 0 afterwards is Alice's new call.
		Ui.holdTasks();
		Ui.contextClick(list, 0, "Delete");
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		Phone.ring("5550001");
		Ui.runHeldTasks();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		assertEquals("Alice", Ui.text(list.getChildAt(0), R.id.name));
	}

	@Test
	public void callsOfOneNumberAreShownNewestFirstMarkedLookedAndDeletable() {
		Seed.blackList("5550001", "Alice", 1);
		Seed.keptCall(1, "5550001", 1, 1000);
		Seed.keptCall(1, "5550001", 3, 2000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockCalllogConversationActivity.class);
		// The extra is the first grouped black-list call log, which here is Alice's.
		intent.putExtra("aBlockCalllog", CallLogManager.getInstance().queryBlackListCallLogs().get(0));
		BlockCalllogConversationActivity activity = Ui.launch(BlockCalllogConversationActivity.class, intent);

		assertEquals("Alice", ((TextView) activity.findViewById(R.id.name)).getText().toString());
		// Item 0 has type 3 although it was seeded second, so the list runs newest first. Opening
		// the screen also leaves no unread calls.
		ListView list = Ui.list(activity);
		assertEquals(3, ((CallLog) list.getAdapter().getItem(0)).getType());
		assertEquals(0, CallLogManager.getInstance().getUnReadCallLogCount());
		// On a number that is already listed, the add button only toasts.
		activity.findViewById(R.id.add_to_blacklist).performClick();
		assertEquals("5550001 is already in the black list.", ShadowToast.getTextOfLatestToast());

		// Context Delete removes one call. Options item 3 dials the number, and item 2, once
		// confirmed, deletes the rest.
		Ui.contextClick(list, 0, "Delete");
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, Seed.count(Seed.app("calls"), null));
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(activity).clickMenuItem(3);
		assertEquals("tel:5550001", Ui.nextStarted().getDataString());
		shadowOf(activity).clickMenuItem(2);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Seed.count(Seed.app("calls"), null));
	}

	@Test
	public void deleteListDeletesTheCheckedNumbersOnly() {
		Seed.keptCall(1, "5550001", 3, 1000);
		Seed.keptCall(1, "5550002", 3, 2000);
		BlockCalllogsDeleteListActivity delete = Robolectric.buildActivity(BlockCalllogsDeleteListActivity.class)
				.setup().get();
		Phone.idle();

		// Delete with nothing ticked only toasts. Ticking row 0 and confirming removes only
		// 5550001's calls, then the screen starts the tabs and finishes.
		delete.findViewById(R.id.deletebtn).performClick();
		assertEquals("Please choose a call log first.", ShadowToast.getTextOfLatestToast());
		shadowOf(Ui.list(delete)).performItemClick(0);
		delete.findViewById(R.id.deletebtn).performClick();
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, Seed.count(Seed.app("calls"), null));
		assertEquals(1, Seed.count(Seed.app("calls"), "number = ?", "5550001"));
		assertEquals(BlockListTabActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
		assertTrue(delete.isFinishing());
	}
}
