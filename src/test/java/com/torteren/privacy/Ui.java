package com.torteren.privacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.Adapter;
import android.widget.ListView;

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
}
