/*
 * Drives the black list screens end to end under Robolectric: the list tab, the add chooser, the
 * three add-from screens, the by-hand add and edit screens, and the delete list. Each test seeds
 * the app's store and the phone's providers through Seed and Phone, then clicks views, context
 * items or dialog buttons. It checks the outcome by reading ContactManager and by counting rows in
 * the platform SMS and call log providers against the app's own sms and calls tables. Several
 * tests hold background tasks with Ui.holdTasks, pause the screen, and only then release them with
 * Ui.runHeldTasks, to check what a screen does when its work finishes after it has left the front.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.service.SentSMSMonitorService;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;
import com.torteren.privacy.ui.activity.block.contact.AddBlackListActivity;
import com.torteren.privacy.ui.activity.block.contact.BlackListAddFromCalllogsActivity;
import com.torteren.privacy.ui.activity.block.contact.BlackListAddFromContactsActivity;
import com.torteren.privacy.ui.activity.block.contact.BlackListAddFromSmsActivity;
import com.torteren.privacy.ui.activity.block.contact.BlackListDeleteActivity;
import com.torteren.privacy.ui.activity.block.contact.BlackListShowActivity;
import com.torteren.privacy.ui.activity.block.contact.EditBlacklistActivity;
import com.torteren.privacy.ui.activity.block.sms.BlockSmsConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class BlackListTest {

	/**
	 * Opens the block tabs on index 2 and returns whatever activity the local activity manager
	 * shows; the cast throws if that is not the black list screen. Tests call it again after a
	 * change instead of reusing an earlier screen.
	 */
	private static BlackListShowActivity blackListTab() {
		return (BlackListShowActivity) Seed.tabs(2).getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Replaces the whole text of the view with the given id; the cast throws ClassCastException if
	 * the id names a view that is not an EditText.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void listShowsEachContactWithItsBlockIconsAndItsMenuActs() {
		// Alice is seeded with 2 and Bob with 0. Alice also gets one kept SMS and one kept call,
		// Bob only one kept SMS, so the restore answer later shows up in both providers for Alice
		// and in the SMS provider alone for Bob.
		Seed.blackList("5550001", "Alice", 2);
		Seed.blackList("5550002", "Bob", 0);
		Seed.keptSms(1, "5550001", "one", 1000);
		Seed.keptCall(1, "5550001", 3, 1000);
		Seed.keptSms(1, "5550002", "two", 2000);
		BlackListShowActivity tab = blackListTab();
		ListView list = Ui.list(tab);

		// Rows follow the seeding order: row 0 is Alice and row 1 is Bob.
		View bob = list.getChildAt(1);
		assertEquals("Bob", ((TextView) bob.findViewById(R.id.name)).getText().toString());
		// The call log icon is hidden on Bob's row, seeded with 0, and shown on Alice's, seeded
		// with 2.
		assertEquals(View.INVISIBLE, bob.findViewById(R.id.calllog).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.calllog).getVisibility());

		// A plain click opens the edit screen, while the context items Call, Send SMS and Delete
		// each start their own intent; each one is checked in turn before the next click.
		shadowOf(list).performItemClick(0);
		assertEquals(EditBlacklistActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
		Ui.contextClick(list, 0, "Call");
		assertEquals("tel:5550001", Ui.nextStarted().getDataString());
		Ui.contextClick(list, 0, "Send SMS");
		Intent sms = Ui.nextStarted();
		assertEquals(BlockSmsConversationActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("Alice", ((Contact) sms.getSerializableExtra("keyBlockContact")).getName());

		// Delete asks twice: first to confirm, then whether to restore the history. Yes to both
		// puts Alice's one SMS and one call back into the platform providers, leaves none of her
		// rows in the app's tables, and reopens the tabs on index 2. Her belong type then reads
		// -1.
		Ui.contextClick(list, 0, "Delete");
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Restore the blocked messages and calls of Alice to the phone?", Ui.dialogMessage());
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(-1, ContactManager.getInstance().getContactBelongType("5550001"));
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, "address = ?", "5550001"));
		assertEquals(1, Seed.count(Calls.CONTENT_URI, "number = ?", "5550001"));
		assertEquals(0, Seed.count(Seed.app("sms"), "address = ?", "5550001"));
		// The whole calls table is counted here, which is enough because only Alice had a kept
		// call.
		assertEquals(0, Seed.count(Seed.app("calls"), null));
		assertEquals(2, Ui.nextStarted().getIntExtra("tab_index", -1));

		// The screen is fetched again, so row 0 is now Bob. Answering no to the restore question
		// drops his SMS: it ends up in neither the platform provider nor the app's table.
		list = Ui.list(blackListTab());
		Ui.contextClick(list, 0, "Delete");
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(-1, ContactManager.getInstance().getContactBelongType("5550002"));
		assertEquals(0, Seed.count(Telephony.Sms.CONTENT_URI, "address = ?", "5550002"));
		assertEquals(0, Seed.count(Seed.app("sms"), null));
	}

	@Test
	public void addChooserOpensEachSourceOrSaysItIsEmpty() {
		BlackListShowActivity tab = blackListTab();
		// Options item 2 opens the delete list.
		shadowOf(tab).clickMenuItem(2);
		assertEquals(BlackListDeleteActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());

		// The add bar opens a chooser. On an empty phone, item 0 only reports that there are no
		// contacts. After that message is dismissed, the chooser is still the latest dialog, so
		// its item 3 opens the by-hand add screen.
		tab.findViewById(R.id.add_linearLayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("There are no contacts.", Ui.dialogMessage());
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(AddBlackListActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());

		// Once the phone holds a contact, a call and an SMS for one number, options item 1 opens
		// the same chooser. Items 0, 1 and 2 lead to the contacts, call log and SMS screens in
		// that order.
		Phone.addContact("Carol", "5550003");
		Phone.addCall("5550003", Calls.INCOMING_TYPE, 1000);
		Phone.addSms("5550003", "hi", 1, true);
		Class<?>[] screens = { BlackListAddFromContactsActivity.class, BlackListAddFromCalllogsActivity.class,
				BlackListAddFromSmsActivity.class };
		for (int source = 0; source < 3; source++) {
			shadowOf(tab).clickMenuItem(1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
			assertEquals(screens[source].getName(), Ui.nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void addingFromThePhonesListsMovesTheCheckedNumbersHistory() {
		Phone.addContact("Carol", "5550003");
		Phone.addContact("Dave", "5550004");
		Phone.addSms("5550003", "hi", 1, true);
		Phone.addCall("5550003", Calls.INCOMING_TYPE, 1000);
		// Dave is seeded as a private contact, so the contacts screen has to refuse him.
		Seed.privateContact("5550004", "Dave", 0);

		BlackListAddFromContactsActivity contacts = Ui.launch(BlackListAddFromContactsActivity.class, null);
		// Add with nothing ticked only warns. Row 1 is Dave and is refused on the tick itself,
		// before Add is pressed; row 0 is Carol.
		contacts.findViewById(R.id.add).performClick();
		assertEquals("Please choose a contact first.", Ui.dialogMessage());
		ListView list = Ui.list(contacts);
		shadowOf(list).performItemClick(1);
		assertEquals("5550004 is in the private space and cannot be blocked.", Ui.dialogMessage());
		shadowOf(list).performItemClick(0);
		contacts.findViewById(R.id.add).performClick();
		// Idling lets the add work finish before the store and the providers are read.
		Phone.idle();

		// Carol is stored with block type 2. Her one SMS and one call leave the platform providers
		// for the app's tables with belong = 1, and the screen then returns to the tabs with a
		// toast.
		Contact carol = ContactManager.getInstance().getContactByFormattedNumber("5550003");
		assertEquals("Carol", carol.getName());
		assertEquals(2, carol.getBlockType());
		assertEquals(0, Seed.count(Telephony.Sms.CONTENT_URI, null));
		assertEquals(0, Seed.count(Calls.CONTENT_URI, null));
		assertEquals(1, Seed.count(Seed.app("sms"), "address = ? AND belong = 1", "5550003"));
		assertEquals(1, Seed.count(Seed.app("calls"), "number = ? AND belong = 1", "5550003"));
		assertEquals(BlockListTabActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
		assertEquals("Added to the black list", ShadowToast.getTextOfLatestToast());

		// On a fresh contacts screen Carol is refused on the tick alone, because she is now
		// listed.
		list = Ui.list(Ui.launch(BlackListAddFromContactsActivity.class, null));
		shadowOf(list).performItemClick(0);
		assertEquals("This number is already in the black list.", Ui.dialogMessage());

		// The call log and SMS screens move history the same way: the new missed call leaves the
		// platform call log, and the new SMS ends up in the app's table.
		Phone.addCall("5550005", Calls.MISSED_TYPE, 2000);
		BlackListAddFromCalllogsActivity calls = Ui.launch(BlackListAddFromCalllogsActivity.class, null);
		shadowOf(Ui.list(calls)).performItemClick(0);
		calls.findViewById(R.id.add).performClick();
		assertEquals(1, ContactManager.getInstance().getContactBelongType("5550005"));
		assertEquals(0, Seed.count(Calls.CONTENT_URI, null));

		Phone.addSms("5550006", "hello", 1, false);
		BlackListAddFromSmsActivity sms = Ui.launch(BlackListAddFromSmsActivity.class, null);
		shadowOf(Ui.list(sms)).performItemClick(0);
		sms.findViewById(R.id.add_btn).performClick();
		assertEquals(1, ContactManager.getInstance().getContactBelongType("5550006"));
		assertEquals(1, Seed.count(Seed.app("sms"), "address = ?", "5550006"));
	}

	@Test
	public void selectAllLeavesOutNumbersAlreadyListed() {
		// Some of the seeded callers are already listed, and options item 2 is used on both add
		// screens to tick every row. The call log screen adds 5550005. On the SMS screen the same
		// step leaves nothing to add, so Add asks for a number. The final checks confirm that no
		// caller got a second entry and that 5550004 keeps belong type 2.
		Seed.listedAndNewCallers();
		BlackListAddFromCalllogsActivity calls = Ui.launch(BlackListAddFromCalllogsActivity.class, null);
		calls.onOptionsItemSelected(new RoboMenuItem(2));
		calls.findViewById(R.id.add).performClick();
		Phone.idle();
		assertEquals(1, ContactManager.getInstance().getContactBelongType("5550005"));

		BlackListAddFromSmsActivity sms = Ui.launch(BlackListAddFromSmsActivity.class, null);
		sms.onOptionsItemSelected(new RoboMenuItem(2));
		sms.findViewById(R.id.add_btn).performClick();
		assertEquals("Please choose a number first.", Ui.dialogMessage());
		Seed.assertEachCallerListedOnce();
		assertEquals(2, ContactManager.getInstance().getContactBelongType("5550004"));
	}

	@Test
	public void anAddStoppedByLeavingTheScreenKeepsItsRowsTicked() {
		Phone.addContact("Carol", "5550003");
		Phone.addSms("5550006", "hello", 1, false);
		Phone.addCall("5550007", Calls.MISSED_TYPE, 1000);
		// The three add screens are built and shown together, each over one waiting number:
		// Carol's contact, the SMS from 5550006 and the missed call from 5550007.
		ActivityController<?>[] screens = { Robolectric.buildActivity(BlackListAddFromContactsActivity.class).setup(),
				Robolectric.buildActivity(BlackListAddFromSmsActivity.class).setup(),
				Robolectric.buildActivity(BlackListAddFromCalllogsActivity.class).setup() };
		Phone.idle();
		int[] addButtons = { R.id.add, R.id.add_btn, R.id.add };
		String[] numbers = { "5550003", "5550006", "5550007" };
		// On each screen, row 0 is ticked and Add is clicked while tasks are held, and the screen
		// is paused before they run. That must stop the add: the screen stays open and the number
		// stays unlisted with belong type -1. The row is not ticked again, so the second Add after
		// resume shows the tick survived, and that add lists the number.
		for (int i = 0; i < 3; i++) {
			Activity screen = (Activity) screens[i].get();
			shadowOf(Ui.list(screen)).performItemClick(0);
			Ui.holdTasks();
			screen.findViewById(addButtons[i]).performClick();
			screens[i].pause();
			Ui.runHeldTasks();
			assertFalse(screen.isFinishing());
			assertEquals(-1, ContactManager.getInstance().getContactBelongType(numbers[i]));

			screens[i].resume();
			screen.findViewById(addButtons[i]).performClick();
			Phone.idle();
			assertEquals(1, ContactManager.getInstance().getContactBelongType(numbers[i]));
		}
	}

	@Test
	public void addingByHandChecksTheNumberAndMovesItsHistory() {
		// Alice is already listed and Dave is private; 5550007 has one SMS in the platform
		// provider.
		Seed.blackList("5550001", "Alice", 2);
		Seed.privateContact("5550004", "Dave", 0);
		Phone.addSms("5550007", "hi", 1, true);
		AddBlackListActivity add = Ui.launch(AddBlackListActivity.class, null);

		// Save checks in order: an empty number, then a listed number, then a private one.
		// Dismissing the duplicate message also clears the number field.
		add.findViewById(R.id.savebtn).performClick();
		assertEquals("Please enter a number.", Ui.dialogMessage());
		type(add, R.id.number, "5550001");
		add.findViewById(R.id.savebtn).performClick();
		assertEquals("5550001 is already in the black list.", Ui.dialogMessage());
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", ((EditText) add.findViewById(R.id.number)).getText().toString());
		type(add, R.id.number, "5550004");
		add.findViewById(R.id.savebtn).performClick();
		assertEquals("5550004 is in the private space and cannot be blocked.", Ui.dialogMessage());

		// The handling button opens a choice dialog, and item 2 stores block type 0 for Eve. The
		// save still moves 5550007's SMS into the app's table.
		type(add, R.id.number, "5550007");
		type(add, R.id.name, "Eve");
		add.findViewById(R.id.handingbtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		add.findViewById(R.id.savebtn).performClick();
		Phone.idle();
		Contact added = ContactManager.getInstance().getContactByFormattedNumber("5550007");
		assertEquals("Eve", added.getName());
		assertEquals(0, added.getBlockType());
		assertEquals(0, Seed.count(Telephony.Sms.CONTENT_URI, null));
		assertEquals(1, Seed.count(Seed.app("sms"), "address = ?", "5550007"));
	}

	@Test
	public void aNumberTypedWithSeparatorsIsBlockedAndCaughtAsADuplicate() {
		AddBlackListActivity add = Ui.launch(AddBlackListActivity.class, null);
		// The number is typed with a dash. An SMS later received from the bare digits is still
		// kept out of the platform provider, and typing the bare digits again is refused as a
		// duplicate.
		type(add, R.id.number, "555-0204");
		add.findViewById(R.id.savebtn).performClick();
		Phone.idle();
		Phone.receiveSms("5550204", "blocked");
		assertEquals(0, Seed.count(Telephony.Sms.CONTENT_URI, null));

		add = Ui.launch(AddBlackListActivity.class, null);
		type(add, R.id.number, "5550204");
		add.findViewById(R.id.savebtn).performClick();
		assertEquals("5550204 is already in the black list.", Ui.dialogMessage());
	}

	@Test
	public void editingChecksTheFieldsAndSaves() {
		Contact alice = Seed.blackList("5550001", "Alice", 2);
		// The contact is read back from ContactManager instead of using the seeded object, so the
		// edit screen gets the contact in the form ContactManager returns.
		alice = ContactManager.getInstance().getContactByFormattedNumber("5550001");
		Seed.blackList("5550002", "Bob", 2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditBlacklistActivity.class);
		intent.putExtra("keyBlockContact", alice);
		EditBlacklistActivity edit = Ui.launch(EditBlacklistActivity.class, intent);

		// Save first refuses an empty name, then refuses a number that is already listed for Bob.
		type(edit, R.id.name, "");
		edit.findViewById(R.id.savebtn).performClick();
		assertEquals("The name cannot be empty.", Ui.dialogMessage());
		type(edit, R.id.name, "Alice B");
		type(edit, R.id.number, "5550002");
		edit.findViewById(R.id.savebtn).performClick();
		assertEquals("This number is already in the black list.", Ui.dialogMessage());

		// With a fresh number and item 1 from the handling dialog, the save stores the edit under
		// 5550009 with block type 1, and 5550001 is no longer listed. Changing the number
		// therefore replaces the entry instead of adding a second one.
		type(edit, R.id.number, "5550009");
		edit.findViewById(R.id.handbtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		edit.findViewById(R.id.savebtn).performClick();
		Phone.idle();
		Contact saved = ContactManager.getInstance().getContactByFormattedNumber("5550009");
		assertEquals("Alice B", saved.getName());
		assertEquals(1, saved.getBlockType());
		assertEquals(-1, ContactManager.getInstance().getContactBelongType("5550001"));
	}

	@Test
	public void deleteListRemovesTheCheckedContactsWithOrWithoutTheirHistory() {
		Seed.blackList("5550001", "Alice", 2);
		Seed.blackList("5550002", "Bob", 2);
		Seed.keptSms(1, "5550001", "one", 1000);
		Seed.keptSms(1, "5550002", "two", 2000);
		BlackListDeleteActivity delete = Ui.launch(BlackListDeleteActivity.class, null);

		// When nothing is ticked, the delete list warns by toast, not by dialog.
		delete.findViewById(R.id.del).performClick();
		assertEquals("Please choose a contact first.", ShadowToast.getTextOfLatestToast());
		// Row 0 is Alice. Confirming and then choosing restore puts her SMS back in the platform
		// provider.
		shadowOf(Ui.list(delete)).performItemClick(0);
		delete.findViewById(R.id.del).performClick();
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(-1, ContactManager.getInstance().getContactBelongType("5550001"));
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, "address = ?", "5550001"));

		// A new delete list now has Bob on row 0. Declining the restore drops his SMS, and
		// afterwards no listed contact remains.
		delete = Ui.launch(BlackListDeleteActivity.class, null);
		shadowOf(Ui.list(delete)).performItemClick(0);
		delete.findViewById(R.id.del).performClick();
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(-1, ContactManager.getInstance().getContactBelongType("5550002"));
		assertEquals(0, Seed.count(Telephony.Sms.CONTENT_URI, "address = ?", "5550002"));
		assertEquals("Removed from the black list", ShadowToast.getTextOfLatestToast());
		assertFalse(ContactManager.getInstance().queryBlockListContacts().iterator().hasNext());
	}

	@Test
	public void aRestoreStoppedByLeavingTheDeleteListLeavesSentSmsWatched() throws Exception {
		Seed.blackList("5550001", "Alice", 2);
		Seed.blackList("5550002", "Bob", 2);
		// The sent-SMS monitor is started, and its service run, before the delete list is built,
		// so it is running while the restore happens.
		SentSMSMonitorService.start(RuntimeEnvironment.getApplication());
		Phone.runStartedServices();
		ActivityController<BlackListDeleteActivity> delete = Robolectric.buildActivity(BlackListDeleteActivity.class)
				.setup();
		Phone.idle();

		shadowOf(Ui.list(delete.get())).performItemClick(0);
		delete.get().findViewById(R.id.del).performClick();
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// Tasks are held across the restore answer, and the screen is paused before they run, so
		// the restore's work runs only after the delete list has left the front.
		Ui.holdTasks();
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		delete.pause();
		Ui.runHeldTasks();

		// Bob was never ticked. An SMS added for him with 4 must still reach the app's sms table,
		// which shows the monitor keeps watching after the interrupted restore.
		Phone.addSms("5550002", "sent to bob", 4, true);
		Phone.idle();
		assertEquals(1, Seed.count(Seed.app("sms"), "body = 'sent to bob'"));
	}
}
