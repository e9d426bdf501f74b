/*
 * Exercises the private-space contact list and the screens that add, edit and remove private
 * contacts. Contacts can be added by hand or from the phone's contacts, call logs or SMS. Each add
 * asks for a handling choice and then whether to move the existing history into the app, and
 * removal asks whether to give the history back to the system providers. pick chooses an item in
 * the latest list dialog and Ui.answer presses a button on the latest alert, so picks and answers
 * must follow the order in which the screens open their dialogs.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.privacy.broadcast.PrivateNotificationReceiver;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceAddPeopleActivity;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceBlockListActivity;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceSettingActivity;
import com.torteren.privacy.ui.activity.privatespace.calllog.PrivacySpaceAddFromCalllogsActivity;
import com.torteren.privacy.ui.activity.privatespace.calllog.PrivacySpaceCalllogConversationActivity;
import com.torteren.privacy.ui.activity.privatespace.contact.PrivacySpaceAddFromContactsActivity;
import com.torteren.privacy.ui.activity.privatespace.contact.PrivacySpaceDeleteBlockListActivity;
import com.torteren.privacy.ui.activity.privatespace.contact.PrivacySpaceEditContactActivity;
import com.torteren.privacy.ui.activity.privatespace.sms.PrivacySpaceAddFromSmsActivity;
import com.torteren.privacy.ui.activity.privatespace.sms.PrivacySpaceSmsConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class PrivateSpaceTest {

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static String started() {
		// Consumes the next activity started from the application, so each check matches exactly
		// one launch.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	private static void pick(int item) {
		// Clicks an item in the latest dialog and idles so the choice is applied before the next
		// step.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Phone.idle();
	}

	@Test
	public void theListShowsEachContactsCountsAndItsMenusAct() {
		NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// A private notification is posted first so that launching the list can be shown to cancel
		// it.
		notifications.notify(PrivateNotificationReceiver.NOTIFICATION_ID, new Notification());
		Seed.privateContact("5550003", "Carol", 0);
		Seed.privateContact("5550004", "Dave", 0);
		Seed.keptSms(2, "5550003", "secret", 1000);
		Seed.keptCall(2, "5550003", 3, 1000);
		PrivacySpaceBlockListActivity space = Ui.launch(PrivacySpaceBlockListActivity.class, null);

		assertEquals("Long press a contact for more options", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(notifications).getNotification(PrivateNotificationReceiver.NOTIFICATION_ID));
		ListView list = Ui.list(space);
		View carol = list.getChildAt(0);
		assertEquals("Carol", Ui.text(carol, R.id.name));
		// Carol's row shows her one stored message, and her calls count is drawn in the focused
		// colour.
		assertEquals("1", Ui.text(carol, R.id.sms));
		assertEquals(context().getResources().getColor(R.color.focused),
				((TextView) carol.findViewById(R.id.calllogs)).getCurrentTextColor());
		carol.findViewById(R.id.gotosms).performClick();
		assertEquals(PrivacySpaceSmsConversationActivity.class.getName(), started());
		carol.findViewById(R.id.gotocall).performClick();
		assertEquals(PrivacySpaceCalllogConversationActivity.class.getName(), started());

		Ui.contextClick(list, 0, "Edit");
		assertEquals(PrivacySpaceEditContactActivity.class.getName(), started());
		Ui.contextClick(list, 0, "Call");
		assertEquals("tel:5550003", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		// Delete asks twice: the first positive confirms removal, the second moves her history
		// back, so the message and call reappear in the system providers and the app table is
		// empty.
		Ui.contextClick(list, 0, "Delete");
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(-1, ContactManager.getInstance().getContactBelongType("5550003"));
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, "body = 'secret'"));
		assertEquals(1, Seed.count(Calls.CONTENT_URI, "number = '5550003'"));
		assertEquals(0, Seed.count(Seed.app("sms"), null));

		space.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
		assertEquals(PrivacySpaceDeleteBlockListActivity.class.getName(), started());
		space.onOptionsItemSelected(new RoboMenuItem(R.id.add));
		// The add menu opens a list of sources, and item 3 leads to the hand-entry screen.
		pick(3);
		assertEquals(PrivacySpaceAddPeopleActivity.class.getName(), started());
		space.onOptionsItemSelected(new RoboMenuItem(R.id.setting));
		assertEquals(PrivacySpaceSettingActivity.class.getName(), started());
		space = Ui.launch(PrivacySpaceBlockListActivity.class, null);
		space.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(PrivacyManagerActivity.class.getName(), started());
	}

	@Test
	public void addingFromThePhonesListsTakesTheHandlingAndOptionallyTheHistory() {
		Phone.addContact("Carol", "5550003");
		Phone.addSms("5550003", "hi carol", 1, true);
		// Carol has one SMS and one incoming call, 5550005 only a missed call and Eve is
		// black-listed with one SMS, so each add screen has a known first row.
		Phone.addCall("5550003", Calls.INCOMING_TYPE, 1000);
		Phone.addCall("5550005", Calls.MISSED_TYPE, 2000);
		Seed.blackList("5550006", "Eve", 2);
		Phone.addSms("5550006", "spam", 1, true);

		PrivacySpaceAddFromContactsActivity contacts = Ui.launch(PrivacySpaceAddFromContactsActivity.class, null);
		contacts.findViewById(R.id.add).performClick();
		assertEquals("Please choose a number first.", Ui.dialogMessage());
		shadowOf(Ui.list(contacts)).performItemClick(0);
		contacts.findViewById(R.id.add).performClick();
		// pick(2) sets handling 2, and the positive answer moves Carol's message and call into the
		// app, leaving none in the system call log.
		pick(2);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		Contact carol = ContactManager.getInstance().getContactByFormattedNumber("5550003");
		assertEquals(2, carol.getBelong());
		assertEquals(2, carol.getHangdingType());
		assertEquals(1, Seed.count(Seed.app("sms"), "belong = 2 AND body = 'hi carol'"));
		assertEquals(1, Seed.count(Seed.app("calls"), "belong = 2 AND number = '5550003'"));
		assertEquals(0, Seed.count(Calls.CONTENT_URI, "number = '5550003'"));

		PrivacySpaceAddFromCalllogsActivity calls = Ui.launch(PrivacySpaceAddFromCalllogsActivity.class, null);
		// With Carol's call moved out, the first call-log row is 5550005; the negative answer
		// keeps its call in the system log while still adding it with handling 1.
		shadowOf(Ui.list(calls)).performItemClick(0);
		calls.findViewById(R.id.add).performClick();
		pick(1);
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, ContactManager.getInstance().getContactByFormattedNumber("5550005").getHangdingType());
		assertEquals(1, Seed.count(Calls.CONTENT_URI, "number = '5550005'"));

		PrivacySpaceAddFromSmsActivity sms = Ui.launch(PrivacySpaceAddFromSmsActivity.class, null);
		shadowOf(Ui.list(sms)).performItemClick(0);
		// Tapping a black-listed number shows a message and does not select it, so the add button
		// still finds nothing chosen.
		assertEquals("5550006 is in the black list.", Ui.dialogMessage());
		sms.findViewById(R.id.add_btn).performClick();
		assertEquals("Please choose a number first.", Ui.dialogMessage());
	}

	@Test
	public void selectAllLeavesOutNumbersAlreadyListed() {
		Seed.listedAndNewCallers();
		PrivacySpaceAddFromCalllogsActivity calls = Ui.launch(PrivacySpaceAddFromCalllogsActivity.class, null);
		// Menu id 2 selects all here; the SMS screen uses Menu.FIRST + 1, which is also 2.
		calls.onOptionsItemSelected(new RoboMenuItem(2));
		calls.findViewById(R.id.add).performClick();
		pick(0);
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		// Select all adds only numbers not yet listed, and 5550005 ends up with belong type 2.
		assertEquals(2, ContactManager.getInstance().getContactBelongType("5550005"));

		PrivacySpaceAddFromSmsActivity sms = Ui.launch(PrivacySpaceAddFromSmsActivity.class, null);
		sms.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		sms.findViewById(R.id.add_btn).performClick();
		// Every SMS number is already listed, so select all chooses none, and the black-listed
		// number keeps belong type 1.
		assertEquals("Please choose a number first.", Ui.dialogMessage());
		Seed.assertEachCallerListedOnce();
		assertEquals(1, ContactManager.getInstance().getContactBelongType("5550001"));
	}

	@Test
	public void addingByHandChecksTheNumber() {
		Seed.blackList("5550006", "Eve", 2);
		Seed.privateContact("5550004", "Dave", 0);
		Phone.addSms("5550007", "hello", 1, true);
		PrivacySpaceAddPeopleActivity add = Ui.launch(PrivacySpaceAddPeopleActivity.class, null);
		EditText number = (EditText) add.findViewById(R.id.number);

		add.findViewById(R.id.savebtn).performClick();
		assertEquals("The number cannot be empty.", Ui.dialogMessage());
		number.setText("5550006");
		add.findViewById(R.id.savebtn).performClick();
		assertEquals("5550006 is in the black list.", Ui.dialogMessage());
		number.setText("5550004");
		add.findViewById(R.id.savebtn).performClick();
		assertEquals("5550004 is already in the private space.", Ui.dialogMessage());
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// Confirming the duplicate dialog clears the number field for a new entry.
		assertEquals("", number.getText().toString());

		number.setText("5550007");
		((EditText) add.findViewById(R.id.name)).setText("Fay");
		add.findViewById(R.id.handingbtn).performClick();
		pick(1);
		// Item 1 shows its label, "Close ringtone", in handingtv and is saved as handling 1.
		assertEquals("Close ringtone", Ui.text(add.getWindow().getDecorView(), R.id.handingtv));
		add.findViewById(R.id.savebtn).performClick();
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		Contact fay = ContactManager.getInstance().getContactByFormattedNumber("5550007");
		assertEquals("Fay", fay.getName());
		assertEquals(1, fay.getHangdingType());
		// The positive answer moves the number's existing SMS from the system provider into the
		// app.
		assertEquals(1, Seed.count(Seed.app("sms"), "belong = 2 AND body = 'hello'"));
		assertEquals(0, Seed.count(Telephony.Sms.CONTENT_URI, null));
	}

	@Test
	public void aNumberTypedWithSeparatorsIsCaughtAsADuplicate() {
		Seed.privateContact("5550109", "Dave", 0);
		PrivacySpaceAddPeopleActivity add = Ui.launch(PrivacySpaceAddPeopleActivity.class, null);
		((EditText) add.findViewById(R.id.number)).setText("555-0109");
		add.findViewById(R.id.savebtn).performClick();
		// "555-0109" matches the stored "5550109", so the duplicate check ignores separators,
		// while the message repeats the number as typed.
		assertEquals("555-0109 is already in the private space.", Ui.dialogMessage());
	}

	@Test
	public void editingAndTheDeleteListUpdateThePrivateContacts() {
		Seed.privateContact("5550003", "Carol", 0);
		Seed.privateContact("5550004", "Dave", 0);
		Seed.keptSms(2, "5550003", "secret", 1000);
		Intent intent = new Intent(context(), PrivacySpaceEditContactActivity.class);
		intent.putExtra("privateSpaceContact", ContactManager.getInstance().getContactByFormattedNumber("5550004"));
		PrivacySpaceEditContactActivity edit = Ui.launch(PrivacySpaceEditContactActivity.class, intent);

		((EditText) edit.findViewById(R.id.name)).setText("");
		edit.findViewById(R.id.savebtn).performClick();
		// An empty name is refused with a toast, not a dialog.
		assertEquals("The name cannot be empty.", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.name)).setText("David");
		edit.findViewById(R.id.handbtn).performClick();
		pick(2);
		edit.findViewById(R.id.savebtn).performClick();
		Phone.idle();
		Contact dave = ContactManager.getInstance().getContactByFormattedNumber("5550004");
		assertEquals("David", dave.getName());
		assertEquals(2, dave.getHangdingType());

		PrivacySpaceDeleteBlockListActivity delete = Ui.launch(PrivacySpaceDeleteBlockListActivity.class, null);
		delete.findViewById(R.id.del).performClick();
		assertEquals("Please choose a number first.", Ui.dialogMessage());
		// Item 0 is Carol; two positives remove her and give her message back to the system SMS
		// provider.
		shadowOf(Ui.list(delete)).performItemClick(0);
		delete.findViewById(R.id.del).performClick();
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(-1, ContactManager.getInstance().getContactBelongType("5550003"));
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, "body = 'secret'"));

		delete = Ui.launch(PrivacySpaceDeleteBlockListActivity.class, null);
		shadowOf(Ui.list(delete)).performItemClick(0);
		delete.findViewById(R.id.del).performClick();
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// Dave is removed even with a negative second answer, and once the last contact is gone
		// the screen returns to the private-space list.
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ContactManager.getInstance().queryPrivacyContacts().isEmpty());
		assertEquals(PrivacySpaceBlockListActivity.class.getName(), started());
	}
}
