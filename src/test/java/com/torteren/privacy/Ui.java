package com.torteren.privacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import phone.Phone;

/** What a user does on the screen that the tests need more than one line for. */
final class Ui {

	/** Long-presses a row of the list and picks the context-menu item with this title. */
	static void contextClick(ListView list, int position, String title) {
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = shadowOf(menu).getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
				shadowOf(menu).clickOnItem(i);
				Phone.idle();
				return;
			}
		}
		throw new AssertionError("no context-menu item " + title);
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog on the screen. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Phone.idle();
	}

	/** The message of the dialog on the screen. */
	static String dialogMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Opens a screen the way an intent (or none) starts it, and lets it load. */
	static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Phone.idle();
		return activity;
	}

	/** The screen's list. */
	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.MyListView);
	}

	/** The text that a view of this id shows inside this view. */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The next screen the app asked to open. */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The notification posted under this id, or null. */
	static Notification notification(int id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(id);
	}
}
