/*
 * Robolectric tests run under PhoneRunner for the backup screens: the hub, backing up to local
 * files, and restoring from them. Each test clicks views by id through click, which then lets
 * Phone.idle run the work those clicks posted. It then checks the files named by StorageManager,
 * the system providers, the app's own tables and SharedPreferencesUtils. seedPhone puts two
 * contacts, two SMS and two calls on the fake phone. Tests that need a clean start delete the
 * three backup files first.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Data;
import android.provider.Telephony;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.business.storage.StorageManager;
import com.torteren.privacy.ui.activity.backup.BackupActivity;
import com.torteren.privacy.ui.activity.backup.BackupToLocalActivity;
import com.torteren.privacy.ui.activity.backup.RestoreFromLocalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class BackupTest {

	/**
	 * The Robolectric application, used for the content resolver and preferences.
	 */
	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks each id in order and then idles once, so work posted by the clicks is done before any
	 * assertion.
	 */
	private static void click(Activity activity, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
		Phone.idle();
	}

	/**
	 * Carol and Dave each get one SMS and one call; Carol's call is incoming, Dave's is missed.
	 */
	private static void seedPhone() {
		Phone.addContact("Carol", "5550003");
		Phone.addContact("Dave", "5550004");
		Phone.addSms("5550003", "hello carol", 1, true);
		Phone.addSms("5550004", "hello dave", 2, true);
		Phone.addCall("5550003", Calls.INCOMING_TYPE, 1000);
		Phone.addCall("5550004", Calls.MISSED_TYPE, 2000);
	}


	@Test
	public void hubShowsTheLastBackupAndRestoreTimesAndOpensBoth() throws Exception {
		// Without any backup file the hub must show its no-backup and no-restore texts.
		for (File file : new File[] { StorageManager.getFileForBackupContact(), StorageManager.getFileForBackupSMS(),
				StorageManager.getFileForBackupCallLog() }) {
			file.delete();
		}
		BackupActivity hub = Ui.launch(BackupActivity.class, null);
		assertEquals("No backup yet", text(hub, R.id.date_backup));
		assertEquals("No restore yet", text(hub, R.id.time_restore));
		// Each button must start its own screen; the started intent is read from the hub's shadow.
		click(hub, R.id.backup_to_local);
		assertEquals(BackupToLocalActivity.class.getName(),
				shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		click(hub, R.id.backup_from_local);
		assertEquals(RestoreFromLocalActivity.class.getName(),
				shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

		// An SMS backup file with a fixed modification time; the hub must show that time in the
		// default zone, with seconds.
		File sms = StorageManager.getFileForBackupSMS();
		Files.write(sms.toPath(), "<list size=\"0\"/>".getBytes());
		sms.setLastModified(1700000000000L);
		// The stored restore time must appear as stored, without reformatting.
		SharedPreferencesUtils.setLastRestoreTime(context(), "2024-01-02 03:04:05");
		hub = Ui.launch(BackupActivity.class, null);
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(1700000000000L)),
				text(hub, R.id.date_backup));
		assertEquals("2024-01-02 03:04:05", text(hub, R.id.time_restore));
	}

	@Test
	public void backupWritesTheTickedPartsAndAsksBeforeOverwriting() throws Exception {
		seedPhone();
		// Eve gets two email rows, which the contacts backup must join with a comma.
		long eve = Phone.addContact("Eve", "5550005");
		for (String email : new String[] { "eve@home.org", "eve@work.org" }) {
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, eve);
			values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
			values.put(Email.DATA, email);
			context().getContentResolver().insert(Data.CONTENT_URI, values);
		}
		StorageManager.getFileForBackupContact().delete();
		StorageManager.getFileForBackupSMS().delete();
		StorageManager.getFileForBackupCallLog().delete();
		BackupToLocalActivity backup = Ui.launch(BackupToLocalActivity.class, null);

		// Nothing is ticked yet, so start only raises the choose dialog.
		click(backup, R.id.start_backup);
		assertEquals("Please choose what to back up.", Ui.dialogMessage());
		// Contacts and SMS are ticked by clicking their rows; calls stay unticked, so no call file
		// may be written.
		click(backup, R.id.contactslinearLayout, R.id.smslinearLayout, R.id.start_backup);
		String contacts = new String(Files.readAllBytes(StorageManager.getFileForBackupContact().toPath()));
		assertTrue(contacts.contains("display_name=\"Carol\" phoneNumber=\"5550003\""));
		assertTrue(contacts.contains("email=\"eve@home.org,eve@work.org\""));
		assertTrue(new String(Files.readAllBytes(StorageManager.getFileForBackupSMS().toPath())).contains(
				"body=\"hello dave\""));
		assertFalse(StorageManager.getFileForBackupCallLog().exists());
		// After a backup the tick boxes are cleared.
		assertFalse(((CheckBox) backup.findViewById(R.id.contacts_select)).isChecked());
		assertTrue(StorageManager.getFileForBackupSMS().getParentFile().getName().equals("PrivacyManager"));

		// Ticking calls alone now brings up a confirmation starting "A backup from ", and only the
		// positive answer lets the call file be written.
		click(backup, R.id.calllogslinearLayout, R.id.start_backup);
		assertTrue(Ui.dialogMessage().startsWith("A backup from "));
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(new String(Files.readAllBytes(StorageManager.getFileForBackupCallLog().toPath())).contains(
				"number=\"5550004\""));

		// With storage removed, a backup only shows the not-ready toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(backup, R.id.smslinearLayout, R.id.start_backup);
		assertEquals("The SD card is not ready.", ShadowToast.getTextOfLatestToast());

		// A known SMS backup time, to check that a failed backup leaves it unchanged.
		SharedPreferencesUtils.setSmsBackupTime(context(), "2024-01-02 03:04:05");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Holding tasks lets storage be removed after the confirmation but before the backup work
		// runs, so the failure happens inside that work.
		Ui.holdTasks();
		click(backup, R.id.start_backup);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Ui.runHeldTasks();
		assertEquals("The SD card is not ready.", ShadowToast.getTextOfLatestToast());
		assertEquals("2024-01-02 03:04:05", SharedPreferencesUtils.getSmsBackupTime(context()));
	}

	@Test
	public void restoreBringsBackTheTickedPartsAndKeepsPrivateNumbersPrivate() {
		StorageManager.getFileForBackupContact().delete();
		StorageManager.getFileForBackupSMS().delete();
		StorageManager.getFileForBackupCallLog().delete();
		RestoreFromLocalActivity restore = Ui.launch(RestoreFromLocalActivity.class, null);
		// With no backup files, ticking SMS reports that there is none.
		click(restore, R.id.smslinearLayout);
		assertEquals("There is no backup of SMS.", Ui.dialogMessage());

		seedPhone();
		ContentValues duration = new ContentValues();
		duration.put(Calls.DURATION, 42);
		// Carol's call gets duration 42, so the restore must bring that column back as well.
		context().getContentResolver().update(Calls.CONTENT_URI, duration, "number = '5550003'", null);
		BackupToLocalActivity backup = Ui.launch(BackupToLocalActivity.class, null);
		// Backs up all three parts before parts of the phone's data are removed.
		click(backup, R.id.contactslinearLayout, R.id.smslinearLayout, R.id.calllogslinearLayout, R.id.start_backup);
		// Dave's SMS and every call are removed, and Dave's number is made private, so the restore
		// must route his items to the app's own tables.
		context().getContentResolver().delete(Telephony.Sms.CONTENT_URI, "address = '5550004'", null);
		context().getContentResolver().delete(Calls.CONTENT_URI, null, null);
		Seed.privateContact("5550004", "Dave", 0);

		restore = Ui.launch(RestoreFromLocalActivity.class, null);
		click(restore, R.id.start_restore);
		assertEquals("Please choose what to restore.", Ui.dialogMessage());
		click(restore, R.id.contactslinearLayout, R.id.smslinearLayout, R.id.calllogslinearLayout, R.id.start_restore);

		// Nothing is doubled: the two contacts and Carol's SMS, still on the phone, stay single.
		assertEquals(2, Seed.count(ContactsContract.Contacts.CONTENT_URI, null));
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, null));
		// Carol's call comes back to the system log with its duration; Dave's does not.
		assertEquals(1, Seed.count(Calls.CONTENT_URI, "number = '5550003' AND duration = 42"));
		assertEquals(0, Seed.count(Calls.CONTENT_URI, "number = '5550004'"));
		// Dave's SMS and call land in the app's tables with belong 2, the private value.
		assertEquals(1, Seed.count(Seed.app("sms"), "belong = 2 AND body = 'hello dave'"));
		assertEquals(1, Seed.count(Seed.app("calls"), "belong = 2 AND number = '5550004'"));
		assertFalse(SharedPreferencesUtils.getLastRestoreTime(context()).isEmpty());

		// Restoring a part again asks first.
		click(restore, R.id.smslinearLayout, R.id.start_restore);
		assertEquals("Restore again from the backup?", Ui.dialogMessage());
	}

	@Test
	public void aBrokenBackupRestoresNothing() throws Exception {
		// Every backup file holds cut-off XML, and the restore must then write nothing to any
		// store.
		for (File file : new File[] { StorageManager.getFileForBackupContact(), StorageManager.getFileForBackupSMS(),
				StorageManager.getFileForBackupCallLog() }) {
			Files.write(file.toPath(), "<list".getBytes());
		}
		RestoreFromLocalActivity restore = Ui.launch(RestoreFromLocalActivity.class, null);
		click(restore, R.id.contactslinearLayout, R.id.smslinearLayout, R.id.calllogslinearLayout, R.id.start_restore);
		assertEquals(0, Seed.count(ContactsContract.Contacts.CONTENT_URI, null));
		assertEquals(0, Seed.count(Telephony.Sms.CONTENT_URI, null));
		assertEquals(0, Seed.count(Calls.CONTENT_URI, null));
	}
}
