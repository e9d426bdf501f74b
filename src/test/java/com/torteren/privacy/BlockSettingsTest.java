/*
 * Checks the block settings screens under Robolectric: the settings tab, the call back rule
 * screen, the notification settings and the keyword list. Tests click rows and dialog items, then
 * read the stored results through SharedPreferencesUtils or by counting rows of the app's
 * block_sms_keyword table. The last test feeds SMS through Phone.receiveSms to see keyword
 * blocking act on the platform provider and the app's sms table.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.Telephony;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.ui.activity.block.calllog.CallBackRuleActivity;
import com.torteren.privacy.ui.activity.block.contact.BlockSettingActivity;
import com.torteren.privacy.ui.activity.block.contact.NotificationActivity;
import com.torteren.privacy.ui.activity.block.sms.keyword.KeyWordSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class BlockSettingsTest {

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Clicks an item of the newest alert dialog, then idles so that whatever the choice stores can
	 * be read straight away.
	 */
	private static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Phone.idle();
	}

	@Test
	public void settingsTabStoresHowToBlockAndOpensItsScreens() {
		// The tab comes from index 3, and its choose row starts hidden.
		BlockSettingActivity tab = (BlockSettingActivity) Seed.tabs(3).getLocalActivityManager().getCurrentActivity();
		assertEquals(View.GONE, tab.findViewById(R.id.choose_linearLayout).getVisibility());

		// Item 1 of the how-to-block chooser turns the ringtone flag on, yet the call back rule
		// screen's ring checkbox still shows unchecked. Item 0 turns the flag off again.
		tab.findViewById(R.id.how_block_linearLayout).performClick();
		pick(1);
		assertTrue(SharedPreferencesUtils.isBlockCallsRingtoneEnable(context()));
		CallBackRuleActivity rule = Robolectric.buildActivity(CallBackRuleActivity.class).setup().get();
		assertFalse(((CheckBox) rule.findViewById(R.id.block_ring_select)).isChecked());
		tab.findViewById(R.id.how_block_linearLayout).performClick();
		pick(0);
		assertFalse(SharedPreferencesUtils.isBlockCallsRingtoneEnable(context()));

		// Each of these two rows opens its own screen.
		tab.findViewById(R.id.call_back_rule_linearLayout).performClick();
		assertEquals(CallBackRuleActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
		tab.findViewById(R.id.notification_linearLayout).performClick();
		assertEquals(NotificationActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
	}

	@Test
	public void callBackRuleSwitchesKeywordBlockingAndOpensTheKeywordsOnlyWhileOn() {
		CallBackRuleActivity rule = Robolectric.buildActivity(CallBackRuleActivity.class).setup().get();
		// The keyword row opens nothing while keyword blocking is off. Clicking the block SMS row
		// switches the checkbox and the stored flag together, after which the keyword row opens
		// the keyword screen. A second click on the block SMS row turns the flag off.
		rule.findViewById(R.id.keyword_set_linearLayout).performClick();
		assertNull(Ui.nextStarted());

		rule.findViewById(R.id.block_sms_linearLayout).performClick();
		assertTrue(((CheckBox) rule.findViewById(R.id.block_sms_select)).isChecked());
		assertTrue(SharedPreferencesUtils.isBlockSmsByKeywordEnable(context()));
		rule.findViewById(R.id.keyword_set_linearLayout).performClick();
		assertEquals(KeyWordSetActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());

		rule.findViewById(R.id.block_sms_linearLayout).performClick();
		assertFalse(SharedPreferencesUtils.isBlockSmsByKeywordEnable(context()));
	}

	@Test
	public void notificationSettingsAreStoredOnlyOnOk() {
		NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		// A choice is stored only when its dialog is confirmed. Item 0 followed by the negative
		// button leaves call notification off, while the same item confirmed through the add_btn11
		// row turns it on.
		notification.findViewById(R.id.call_block_linearLayout).performClick();
		pick(0);
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(SharedPreferencesUtils.isCallBlockedNotifyEnable(context()));
		notification.findViewById(R.id.add_btn11).performClick();
		pick(0);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(SharedPreferencesUtils.isCallBlockedNotifyEnable(context()));

		// Item 1 of the SMS chooser, once confirmed, turns SMS notification off and vibration on.
		notification.findViewById(R.id.sms_block_linearLayout).performClick();
		pick(1);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(SharedPreferencesUtils.isSmsBlockedNotifyEnable(context()));
		assertTrue(SharedPreferencesUtils.isSmsBlockedVibrateEnable(context()));
	}

	private static KeyWordSetActivity keywords() {
		return Ui.launch(KeyWordSetActivity.class, null);
	}

	/**
	 * Types into the latest dialog's view, which must be an EditText, presses its positive button
	 * and idles, so the keyword store is updated before the next step.
	 */
	private static void enter(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
	}

	/**
	 * getChildAt counts only rows that are shown, so this reads a row only while it is on screen.
	 */
	private static String keyword(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void keywordsAreAddedEditedAndDeletedInTheAppsStore() {
		// A blank keyword is refused and its dialog stays open. Both the add row and options item
		// 1 add a keyword.
		KeyWordSetActivity activity = keywords();
		activity.findViewById(R.id.add_keyword_linearLayout).performClick();
		enter("  ");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		enter("loan");
		shadowOf(activity).clickMenuItem(1);
		enter("win");

		// A fresh screen lists both keywords. A click edits row 0 in place, and Delete on row 1
		// removes it.
		ListView list = (ListView) keywords().findViewById(R.id.KeyWordListView);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		enter("loans");
		assertEquals("loans", keyword(list, 0));
		Ui.contextClick(list, 1, "Delete");
		assertEquals(1, list.getAdapter().getCount());

		// A third screen and the table both hold one keyword. Options item 3, once confirmed,
		// empties both.
		list = (ListView) keywords().findViewById(R.id.KeyWordListView);
		assertEquals("loans", keyword(list, 0));
		assertEquals(1, Seed.count(Seed.app("block_sms_keyword"), null));
		shadowOf((android.app.Activity) list.getContext()).clickMenuItem(3);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Seed.count(Seed.app("block_sms_keyword"), null));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aKeywordBlocksAnUnlistedSendersSmsWhileTheSwitchIsOn() {
		KeyWordSetActivity activity = keywords();
		shadowOf(activity).clickMenuItem(1);
		enter("loan");
		shadowOf(activity).clickMenuItem(1);
		enter("gift");

		// With loan and gift stored but the switch off, a matching SMS still reaches the platform
		// provider.
		Phone.receiveSms("5550008", "cheap loan today");
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, null));

		// With the switch on, the matching SMS goes to the app's table with belong = 1. An
		// unrelated SMS and the single word loans both reach the provider, making three there in
		// all.
		SharedPreferencesUtils.enableBlockSmsByKeyword(context(), true);
		Phone.receiveSms("5550008", "cheap loan today");
		Phone.receiveSms("5550009", "see you at lunch");
		Phone.receiveSms("5550009", "loans");
		assertEquals(1, Seed.count(Seed.app("sms"), "belong = 1 AND body = 'cheap loan today'"));
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, "body = 'see you at lunch'"));
		assertEquals(1, Seed.count(Telephony.Sms.CONTENT_URI, "body = 'loans'"));
		assertEquals(3, Seed.count(Telephony.Sms.CONTENT_URI, null));
	}
}
