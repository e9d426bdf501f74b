/*
 * Tests the home screen: its five-row list and counts, the defaults written on first launch, the
 * help pages, where each row and the scan button lead, and the options menu. rowDate reads a row's
 * date view, which carries counts or the backup state. clickRow clicks a row and returns the next
 * activity started. Each test launches a fresh home screen through Ui.launch.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.model.CallLog;
import com.torteren.privacy.model.SMS;
import com.torteren.privacy.ui.activity.backup.BackupActivity;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;
import com.torteren.privacy.ui.activity.password.PrivacySpaceActivity;
import com.torteren.privacy.ui.activity.password.PrivacySpaceSecondEnterActivity;
import com.torteren.privacy.ui.activity.scan.ScanHomeActivity;
import com.torteren.privacy.ui.activity.systemeraser.PrivacyEraserTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class HomeScreenTest {

	/**
	 * On rows 0 and 1 the date view shows a count; on row 2 it shows the backup state.
	 */
	private static String rowDate(PrivacyManagerActivity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.MyMainListView);
		return ((TextView) list.getChildAt(row).findViewById(R.id.date)).getText().toString();
	}

	/**
	 * Returns the next started intent. When clicks are checked one at a time, each call therefore
	 * reads the intent of its own click.
	 */
	private static Intent clickRow(PrivacyManagerActivity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.MyMainListView);
		shadowOf(list).performItemClick(row);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * One kept SMS and one kept blocked call, added through the managers before launch, show as
	 * "1" on rows 0 and 1. Row 0 leads to calls and row 1 to SMS.
	 */
	@Test
	public void startShowsTheFiveRowsWithTheirCounts() {
		SMS sms = new SMS();
		sms.setAddress("5551234");
		sms.setBody("hi");
		SMSManager.getInstance().addBlackListSMS(sms);
		CallLog call = new CallLog();
		call.setNumber("5551234");
		call.setNumberFormatted("5551234");
		call.setType(3);
		call.setUnLooked(true);
		CallLogManager.getInstance().addBlackListCallLog(call);

		PrivacyManagerActivity activity = Ui.launch(PrivacyManagerActivity.class, null);

		ListView list = (ListView) activity.findViewById(R.id.MyMainListView);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("1", rowDate(activity, 0));
		assertEquals("1", rowDate(activity, 1));
		assertEquals("No backup yet", rowDate(activity, 2));
		assertEquals("Private Space",
				((TextView) list.getChildAt(4).findViewById(R.id.name)).getText().toString());
	}

	/**
	 * The first launch clears the first-launch flag, writes the default alert text, turns the
	 * blocked-call notification on and opens on help page 1.
	 */
	@Test
	public void firstLaunchWritesDefaultsAndWalksTheHelpPages() {
		PrivacyManagerActivity activity = Ui.launch(PrivacyManagerActivity.class, null);
		assertFalse(SharedPreferencesUtils.isFirstLaunch(activity));
		assertEquals("You have new messages", SharedPreferencesUtils.getAlertText(activity));
		assertTrue(SharedPreferencesUtils.isCallBlockedNotifyEnable(activity));
		View page1 = activity.findViewById(R.id.helpmain);
		View page2 = activity.findViewById(R.id.helppage2);
		assertEquals(View.VISIBLE, page1.getVisibility());

		// next moves to page 2, Back returns to page 1 and thanks closes the help.
		activity.findViewById(R.id.next).performClick();
		assertEquals(View.GONE, page1.getVisibility());
		assertEquals(View.VISIBLE, page2.getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.VISIBLE, page1.getVisibility());
		activity.findViewById(R.id.thanks).performClick();
		assertEquals(View.GONE, page1.getVisibility());

		// With the help closed, the first Back only shows a toast, and a second Back finishes the
		// activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(activity.isFinishing());
	}

	/**
	 * While no password is set, start on help page 2 opens the password setup screen. Once a
	 * password is stored, the private space row opens the second-entry screen instead.
	 */
	@Test
	public void helpStartOpensThePasswordScreenFittingThePasswordState() {
		PrivacyManagerActivity activity = Ui.launch(PrivacyManagerActivity.class, null);
		activity.findViewById(R.id.next).performClick();
		activity.findViewById(R.id.start).performClick();
		assertEquals(PrivacySpaceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		SharedPreferencesUtils.setPassword(activity, "1234");
		assertEquals(PrivacySpaceSecondEnterActivity.class.getName(),
				clickRow(activity, 4).getComponent().getClassName());
	}

	/**
	 * Row 0 opens the block tabs on tab 1 and row 1 on tab 0. Rows 2 to 4 open backup, the eraser
	 * and private space, and scan opens the scan home.
	 */
	@Test
	public void rowsAndScanOpenTheirScreens() {
		PrivacyManagerActivity activity = Ui.launch(PrivacyManagerActivity.class, null);
		Intent calls = clickRow(activity, 0);
		assertEquals(BlockListTabActivity.class.getName(), calls.getComponent().getClassName());
		assertEquals(1, calls.getIntExtra("tab_index", -1));
		assertEquals(0, clickRow(activity, 1).getIntExtra("tab_index", -1));
		assertEquals(BackupActivity.class.getName(), clickRow(activity, 2).getComponent().getClassName());
		assertEquals(PrivacyEraserTabActivity.class.getName(), clickRow(activity, 3).getComponent().getClassName());
		assertEquals(PrivacySpaceActivity.class.getName(), clickRow(activity, 4).getComponent().getClassName());
		activity.findViewById(R.id.scan).performClick();
		assertEquals(ScanHomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuRatesSharesAndShowsHelp() {
		PrivacyManagerActivity activity = Ui.launch(PrivacyManagerActivity.class, null);
		activity.findViewById(R.id.thanks).performClick();

		// Without the store package installed, the rate item only shows a toast. Once it is
		// installed, the same item opens the app's market details link.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 11);
		assertEquals("Can't find Google Market Client.", ShadowToast.getTextOfLatestToast());
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
		shadowOf(activity).clickMenuItem(Menu.FIRST + 11);
		assertEquals("market://details?id=com.torteren.privacy",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// The share item starts a chooser wrapping a send intent with the share text; the help
		// item shows help page 1 again.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 10);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I protect my calls and messages with Privacy Manager.",
				send.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(activity).clickMenuItem(Menu.FIRST + 12);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.helpmain).getVisibility());
	}
}
