/*
 * Drives Robolectric's shadows the way a user would: it picks context-menu items and dialog
 * buttons, launches activities, and reads views, started intents and notifications. Each action
 * that can post work ends with Phone.idle, so whatever it triggered on the main looper has run
 * before the test checks. holdTasks and runHeldTasks share the held list: AsyncTasks queue there
 * until runHeldTasks switches to inline execution and drains it. assertTextsReadable walks a view
 * tree and checks each text's measured bounds against its view, the window and the other texts.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Layout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import phone.Phone;

/** What a user does on the screen that the tests need more than one line for. */
final class Ui {

	/** Long-presses a row of the list and picks the context-menu item with this title. */
	static void contextClick(ListView list, int position, String title) {
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible one: position 7 with first visible 5 long-presses child 2. The row must
		// therefore be on screen.
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		// Robolectric shows the list's context menu as an AlertDialog whose adapter items are the
		// MenuItems, hence the cast below.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = shadowOf(menu).getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// The first item whose title text equals the given title is clicked; later duplicates
			// are never reached.
			if (title.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
				shadowOf(menu).clickOnItem(i);
				// The item's handler may post work, so idling runs it before returning.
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

	/**
	 * Tasks queue here in submission order; the list is static, so anything left undrained stays
	 * into the next use.
	 */
	private static final List<Runnable> held = new ArrayList<>();

	/** From here on the app's background tasks wait, as on a busy phone, until runHeldTasks. */
	static void holdTasks() {
		// The executor only records each task, so neither its background work nor its completion
		// callbacks run until runHeldTasks.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
	}

	/** Runs the held background tasks, and those they start, each to its end. */
	static void runHeldTasks() {
		// Inline execution is switched on before draining, so tasks that a held task starts run at
		// once instead of joining the list.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		while (!held.isEmpty()) {
			held.remove(0).run();
			// Idling after each task runs the completion it posted to the main thread before the
			// next held task starts.
			Phone.idle();
		}
	}

	/** Opens a screen the way an intent (or none) starts it, and lets it load. */
	static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start, resume and becoming visible; idling
		// then runs what it posted while loading.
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

	/**
	 * Fails unless each text inside this view is laid out on the screen with a width, fits in its
	 * view and stands apart from the others (native graphics measure the text).
	 */
	static void assertTextsReadable(View group) {
		List<Rect> texts = new ArrayList<>();
		collectTexts(group, texts);
		for (int i = 0; i < texts.size(); i++) {
			for (int j = i + 1; j < texts.size(); j++) {
				Rect around = new Rect(texts.get(i));
				// Widening one rect by 2 px on each side counts texts less than 2 px apart as
				// touching: [10,50] becomes [8,52] and fails against a text starting at 51.
				around.inset(-2, 0);
				assertTrue("texts " + i + " and " + j + " touch", !Rect.intersects(around, texts.get(j)));
			}
		}
	}

	private static void collectTexts(View view, List<Rect> texts) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			TextView label = (TextView) view;
			Layout layout = label.getLayout();
			int[] at = new int[2];
			label.getLocationInWindow(at);
			View screen = label.getRootView();
			String what = label.getText().toString();
			// The view must have a width and lie wholly inside the root view, in window
			// coordinates.
			assertTrue(what + " is not laid out on the screen", label.getWidth() > 0 && at[0] >= 0
					&& at[0] + label.getWidth() <= screen.getWidth() && at[1] + label.getHeight() <= screen.getHeight());
			// Spans the leftmost line start and the rightmost line end over all lines, in layout
			// coordinates.
			int left = Integer.MAX_VALUE, right = 0;
			for (int line = 0; line < layout.getLineCount(); line++) {
				left = Math.min(left, (int) layout.getLineLeft(line));
				// The right edge is rounded up so a fractional glyph edge is never cut off.
				right = Math.max(right, (int) Math.ceil(layout.getLineRight(line)));
			}
			// Total left padding, which includes compound drawables, shifts layout x into the
			// view, and at[0] shifts that into the window. The height is the whole view.
			Rect text = new Rect(at[0] + label.getTotalPaddingLeft() + left, at[1],
					at[0] + label.getTotalPaddingLeft() + right, at[1] + label.getHeight());
			// The laid-out text must fit the view's width and its content height, the height minus
			// top and bottom total padding.
			assertTrue(what + " does not fit", text.left >= at[0] && text.right <= at[0] + label.getWidth()
					&& layout.getHeight() <= label.getHeight() - label.getTotalPaddingTop() - label.getTotalPaddingBottom());
			texts.add(text);
		}
	}
}
