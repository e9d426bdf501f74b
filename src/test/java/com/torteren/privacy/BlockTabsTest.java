/*
 * Checks the block tabs screen. An intent with tab_index 1 opens it on the blocked calls tab and
 * cancels the block notification. Top bar views found by tag switch between tabs, and Back starts
 * PrivacyManagerActivity and finishes the tabs.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.torteren.privacy.broadcast.BlockNotificationReceiver;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;
import com.torteren.privacy.ui.activity.block.calllog.BlockCallListActivity;
import com.torteren.privacy.ui.activity.block.sms.BlockSmsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class BlockTabsTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void opensOnTheNamedTabSwitchesClearsTheNotificationAndGoesHome() {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted under the receiver's id before launch, so its absence
		// afterwards shows the tabs screen cancelled it.
		notifications.notify(BlockNotificationReceiver.NOTIFICATION_ID, new Notification());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockListTabActivity.class);
		intent.putExtra("tab_index", 1);
		BlockListTabActivity tabs = Ui.launch(BlockListTabActivity.class, intent);

		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof BlockCallListActivity);
		assertNull(shadowOf(notifications).getNotification(BlockNotificationReceiver.NOTIFICATION_ID));
		Ui.assertTextsReadable(tabs.findViewById(R.id.gvTopBar));
		// Top bar children are found by tag: tag 0 selects the SMS list and tag 1 the call list.
		tabs.findViewById(R.id.gvTopBar).findViewWithTag(0).performClick();
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof BlockSmsListActivity);
		tabs.findViewById(R.id.gvTopBar).findViewWithTag(1).performClick();
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof BlockCallListActivity);

		// Back starts PrivacyManagerActivity and finishes this screen.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(PrivacyManagerActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tabs.isFinishing());
	}
}
