/*
 * Covers the privacy eraser's SMS and call log tabs, and the scan home and issues screens.
 * eraserTab launches the eraser tab host, optionally on a given tab_index, and returns the current
 * child screen. find idles and then locates a row by the text of one of its views, so checks do
 * not depend on row order. The erase tests check what leaves the system providers, which dialog
 * messages and toasts appear, and what an erase interrupted by pausing leaves behind. The scan
 * tests install packages with chosen flags and permissions to drive the issue count and the
 * permission filters.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.CallLog.Calls;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.privacy.ui.activity.backup.BackupActivity;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;
import com.torteren.privacy.ui.activity.password.PrivacySpaceActivity;
import com.torteren.privacy.ui.activity.scan.ScanHomeActivity;
import com.torteren.privacy.ui.activity.scan.ScanIssuesListActivity;
import com.torteren.privacy.ui.activity.systemeraser.PrivacyEraserCalllogActivity;
import com.torteren.privacy.ui.activity.systemeraser.PrivacyEraserSmsActivity;
import com.torteren.privacy.ui.activity.systemeraser.PrivacyEraserTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class EraserAndScanTest {

	/**
	 * A null index leaves tab_index out; the call log test shows that this opens the call log tab.
	 */
	private static Activity eraserTab(Integer index) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyEraserTabActivity.class);
		if (index != null) {
			intent.putExtra("tab_index", index);
		}
		PrivacyEraserTabActivity tabs = Ui.launch(PrivacyEraserTabActivity.class, intent);
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** The position of the row whose view of this id shows this text. */
	private static int find(ListView list, int id, String shown) {
		// Idles before searching, so rows from pending loads are laid out. It throws instead of
		// returning -1, so a missing row fails right here.
		Phone.idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only laid-out children are searched, so the wanted row must be on screen.
			if (Ui.text(list.getChildAt(i), id).equals(shown)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + shown);
	}

	/**
	 * Three messages from two numbers give two rows, one per sender. The saved contact's name
	 * replaces its number, and that row's total includes both of its messages.
	 */
	@Test
	public void smsTabListsSendersAndErasesTheCheckedThreads() {
		Phone.addContact("Carol", "5550003");
		Phone.addSms("5550003", "one", 1, true);
		Phone.addSms("5550003", "two", 1, false);
		Phone.addSms("5550004", "three", 1, true);
		PrivacyEraserSmsActivity sms = (PrivacyEraserSmsActivity) eraserTab(0);
		ListView list = (ListView) sms.findViewById(R.id.MyListView);

		assertEquals(2, list.getAdapter().getCount());
		View carol = list.getChildAt(find(list, R.id.name, "Carol"));
		assertTrue(Ui.text(carol, R.id.totalsms).contains("2"));
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.focused),
				((TextView) carol.findViewById(R.id.totalsms)).getCurrentTextColor());

		// Delete with nothing checked shows a dialog. After menu item 1, the confirmed delete
		// empties the provider, so that item checks every row.
		sms.findViewById(R.id.delete).performClick();
		assertEquals("Please choose a number first.", Ui.dialogMessage());
		shadowOf(sms).clickMenuItem(1);
		sms.findViewById(R.id.delete).performClick();
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Seed.count(Telephony.Sms.CONTENT_URI, null));
		assertEquals("Messages erased", ShadowToast.getTextOfLatestToast());

		// Once nothing is left, delete reports that there is nothing to erase.
		sms.findViewById(R.id.delete).performClick();
		assertEquals("There are no messages to erase.", Ui.dialogMessage());
	}

	/**
	 * Four calls from three numbers give three rows, newest first: 5550005, at 4000, heads the
	 * list.
	 */
	@Test
	public void callLogTabOpensByDefaultAndErasesCheckedNumbersOrEverything() {
		Phone.addCall("5550003", Calls.MISSED_TYPE, 1000);
		Phone.addCall("5550003", Calls.INCOMING_TYPE, 2000);
		Phone.addCall("5550004", Calls.OUTGOING_TYPE, 3000);
		Phone.addCall("5550005", Calls.OUTGOING_TYPE, 4000);
		PrivacyEraserCalllogActivity calls = (PrivacyEraserCalllogActivity) eraserTab(null);
		ListView list = (ListView) calls.findViewById(R.id.MyListView);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("5550005", Ui.text(list.getChildAt(0), R.id.number));

		// Checking that row and erasing removes only its single call, leaving 3 of the 4.
		shadowOf(list).performItemClick(0);
		calls.findViewById(R.id.delete).performClick();
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Seed.count(Calls.CONTENT_URI, "number = '5550005'"));
		assertEquals(3, Seed.count(Calls.CONTENT_URI, null));

		// Menu item 1 asks once and then erases every call, emptying the list as well.
		shadowOf(calls).clickMenuItem(1);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Seed.count(Calls.CONTENT_URI, null));
		assertEquals(0, list.getAdapter().getCount());
	}

	/**
	 * Runs the same steps on tab 0 (SMS) and tab 1 (call log). Each time the erase is confirmed
	 * with tasks held, the host is paused, and then the held work runs. The row must stay listed
	 * and in its provider, and neither success toast may appear.
	 */
	@Test
	public void anEraseStoppedByLeavingTheScreenShowsWhatIsLeftAndNoSuccess() {
		Phone.addSms("5550003", "one", 1, true);
		Phone.addCall("5550003", Calls.MISSED_TYPE, 1000);
		for (int tab = 0; tab < 2; tab++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyEraserTabActivity.class);
			intent.putExtra("tab_index", tab);
			ActivityController<PrivacyEraserTabActivity> tabs = Robolectric
					.buildActivity(PrivacyEraserTabActivity.class, intent).setup();
			// Idles so the list is loaded before row 0 is clicked.
			Phone.idle();
			Activity eraser = tabs.get().getLocalActivityManager().getCurrentActivity();
			ListView list = (ListView) eraser.findViewById(R.id.MyListView);
			shadowOf(list).performItemClick(0);

			Ui.holdTasks();
			eraser.findViewById(R.id.delete).performClick();
			Ui.answer(AlertDialog.BUTTON_POSITIVE);
			tabs.pause();
			Ui.runHeldTasks();
			assertEquals(1, list.getAdapter().getCount());
		}
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, null));
		assertEquals(1, Seed.count(Calls.CONTENT_URI, null));
		assertFalse(ShadowToast.showedToast("Messages erased"));
		assertFalse(ShadowToast.showedToast("Call logs erased"));
	}

	/**
	 * Registers a package with the shadow package manager, with the given flags and requested
	 * permissions. The label equals the package name, so rows can be found by it.
	 */
	private static void install(String name, int flags, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.flags = flags;
		info.applicationInfo.nonLocalizedLabel = name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Counting issues: the SMS and contacts packages count, while the system package and the
	 * internet-only one do not. The app itself adds one more unless it is a system app, so the
	 * usual total is 2 + 1 = 3.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scanCountsWhatNeedsAttentionAndEachRowOpensItsScreen() {
		install("com.example.sms", 0, Manifest.permission.READ_SMS);
		install("com.example.contacts", 0, Manifest.permission.WRITE_CONTACTS);
		install("com.example.system", ApplicationInfo.FLAG_SYSTEM, Manifest.permission.READ_SMS);
		install("com.example.none", 0, Manifest.permission.INTERNET);
		// One kept blocked call and no kept SMS give the (1) and (0) sums, and the blocked calls
		// icon is selected.
		Seed.keptCall(1, "5550001", 3, 1000);
		// A contact that exists with no backup made gives the changed-since-backup line.
		Phone.addContact("Carol", "5550003");
		ScanHomeActivity scan = Robolectric.buildActivity(ScanHomeActivity.class).setup().get();

		int self = RuntimeEnvironment.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM;
		assertEquals("(" + (self == 0 ? 3 : 2) + ")", ((TextView) scan.findViewById(R.id.issuesSum)).getText().toString());
		assertEquals("(1)", ((TextView) scan.findViewById(R.id.blcokCalllogsSum)).getText().toString());
		assertEquals("(0)", ((TextView) scan.findViewById(R.id.blcokSmsSum)).getText().toString());
		assertTrue(scan.findViewById(R.id.icon_blockedcalls).isSelected());
		assertEquals("Your contacts changed since the last backup",
				((TextView) scan.findViewById(R.id.diffSum)).getText().toString());
		assertEquals("No password set", ((TextView) scan.findViewById(R.id.private_space_tv)).getText().toString());
		Ui.assertTextsReadable(scan.getWindow().getDecorView());

		// rows and screens are parallel arrays, so each row must open the screen at the same
		// index. The two block rows open the same tab host: tab_index 1 for calls and 0 for SMS.
		int[] rows = { R.id.issues_linearlayout, R.id.call_linearlayout, R.id.sms_linearlayout,
				R.id.backup_linearlayout, R.id.private_space_linearlayout };
		Class<?>[] screens = { ScanIssuesListActivity.class, BlockListTabActivity.class, BlockListTabActivity.class,
				BackupActivity.class, PrivacySpaceActivity.class };
		for (int i = 0; i < rows.length; i++) {
			scan.findViewById(rows[i]).performClick();
			Intent opened = shadowOf(scan).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			if (i == 1 || i == 2) {
				assertEquals(i == 1 ? 1 : 0, opened.getIntExtra("tab_index", -1));
			}
		}
	}

	/**
	 * The list may hold apps other than the two installed here, so counts are checked against the
	 * first total.
	 */
	@Test
	public void issuesListFiltersByPermissionAndOpensTheAppsDetails() {
		install("com.example.sms", 0, Manifest.permission.READ_SMS);
		install("com.example.contacts", 0, Manifest.permission.READ_CONTACTS);
		ScanIssuesListActivity issues = Robolectric.buildActivity(ScanIssuesListActivity.class).setup().get();
		ListView list = (ListView) issues.findViewById(R.id.MyListView);
		int all = list.getAdapter().getCount();
		assertTrue(all >= 2);

		// The SMS filter click drops exactly one row. The contacts filter click leaves that count
		// unchanged, and a second SMS filter click brings the row back.
		issues.findViewById(R.id.ScanIssuesFileterSMSImageView).performClick();
		int contactsOnly = list.getAdapter().getCount();
		assertEquals(all - 1, contactsOnly);
		issues.findViewById(R.id.ScanIssuesFileterContactImageView).performClick();
		assertEquals(contactsOnly, list.getAdapter().getCount());
		issues.findViewById(R.id.ScanIssuesFileterSMSImageView).performClick();
		assertEquals(all, list.getAdapter().getCount());

		// The SMS-only package's row hides its contacts marker, and clicking it opens that
		// package's app details settings.
		int sms = find(list, R.id.name1, "com.example.sms");
		assertEquals(View.INVISIBLE, list.getChildAt(sms).findViewById(R.id.contacts1).getVisibility());
		shadowOf(list).performItemClick(sms);
		Intent details = shadowOf(issues).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.sms", details.getDataString());
	}
}
