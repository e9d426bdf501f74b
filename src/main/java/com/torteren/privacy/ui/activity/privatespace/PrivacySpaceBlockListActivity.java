/*
 * Shows the private-space contact list and runs its database work on background tasks. Each
 * onResume starts an ImportTask that reloads mContactsList through ContactManager, and its
 * onPostExecute sets a fresh PrivacySpaceBlockListAdapter on the list view. The context menu's
 * delete path runs either a RestoreTask, which calls the SMS and call-log restore helpers before
 * deleting the contact's private data, or a DeleteTask, which deletes that data directly. All
 * three tasks share mDialog and mContactsList. A new task is skipped while an earlier task of the
 * same kind is still running. onPause sets every task's cancel flag and finishes the activity, so
 * leaving the screen ends it.
 */
package com.torteren.privacy.ui.activity.privatespace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.telnotra.util.UIUtils;
import com.torteren.privacy.PrivacyManagerActivity;
import com.torteren.privacy.R;
import com.torteren.privacy.broadcast.PrivateNotificationReceiver;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.database.observer.SMSObserver;
import com.torteren.privacy.database.util.CallLogUtil;
import com.torteren.privacy.database.util.IntactSMS;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.ui.activity.privatespace.calllog.PrivacySpaceAddFromCalllogsActivity;
import com.torteren.privacy.ui.activity.privatespace.contact.PrivacySpaceAddFromContactsActivity;
import com.torteren.privacy.ui.activity.privatespace.contact.PrivacySpaceDeleteBlockListActivity;
import com.torteren.privacy.ui.activity.privatespace.contact.PrivacySpaceEditContactActivity;
import com.torteren.privacy.ui.activity.privatespace.sms.PrivacySpaceAddFromSmsActivity;
import com.torteren.privacy.ui.activity.privatespace.sms.PrivacySpaceSmsConversationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单列表 Activity
 */
public class PrivacySpaceBlockListActivity extends Activity {

	private final String TAG = PrivacySpaceBlockListActivity.class
			.getSimpleName();

	/**
	 * Context-menu item ids. Menu.FIRST is 1, so CALL through DELETE are 1 to 4, and
	 * onContextItemSelected switches on these values.
	 */
	private static final int CALL = Menu.FIRST;
	private static final int SEND_MESSAGE = Menu.FIRST + 1;
	private static final int EDIT = Menu.FIRST + 2;
	private static final int DELETE = Menu.FIRST + 3;

	/**
	 * Rebuilt from mContactsList each time a context menu opens or an item is picked, only to map
	 * the clicked position to its Contact.
	 */
	private PrivacySpaceBlockListAdapter mAdapter;

	/**
	 * Holds the progress dialog of whichever task started last. Each task's onPreExecute
	 * overwrites it, and each onPostExecute dismisses whatever it holds at that moment.
	 */
	private ProgressDialog mDialog;
	private ListView mListView;
	private LinearLayout mLinearLayout;
	/**
	 * Replaced whole by each task's doInBackground on a background thread, then read on the UI
	 * thread by onPostExecute and the context-menu handlers.
	 */
	private List<Contact> mContactsList = new ArrayList<Contact>();

	/**
	 * The last instance of each task kind, or null until the first start. The excute* methods
	 * check it so they can skip a start while a task runs, and ensureCancelAllTask flags it.
	 */
	private ImportTask mImportTask = null;
	private RestoreTask mRestoreTask = null;
	private DeleteTask mDeleteTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_space_blocklist);
		// The hint toast shows only on the first entry, and the flag is cleared right away so
		// later launches skip it.
		if (SharedPreferencesUtils.isFirstEnterPrivateSpace(this)) {
			Toast.makeText(this, R.string.str_private_toast_text,
					Toast.LENGTH_LONG).show();
			SharedPreferencesUtils.setFirstEnterPrivateSpace(this, false);
		}
	}

	@Override
	protected void onResume() {
		// Clears any notification posted under PrivateNotificationReceiver.NOTIFICATION_ID once
		// this screen is shown.
		NotificationManager notificationManger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManger.cancel(PrivateNotificationReceiver.NOTIFICATION_ID);

		// Runs on every resume, so the list reloads each time the screen returns to the front.
		// registerForContextMenu must follow initListView, which is what sets mListView.
		initListView();
		registerForContextMenu(mListView);
		hangdingAddContactLinearlayout();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Only sets flags and then finishes, so this screen does not stay behind another activity.
		// Returning to it goes through onCreate again.
		ensureCancelAllTask();
		finish();

		LogHelper.d(TAG, "pause ...");
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Finds the list view and starts loading. The adapter is attached later, in
	 * ImportTask.onPostExecute. A zero cache color hint makes the list draw on a transparent
	 * background while scrolling.
	 */
	private void initListView() {
		mListView = (ListView) findViewById(R.id.MyListView);
		mListView.setCacheColorHint(0);

		excuteImportTask();
	}

	/**
	 * The add bar and the options menu's add item open the same chooser with the same four source
	 * activities.
	 */
	private void hangdingAddContactLinearlayout() {
		mLinearLayout = (LinearLayout) findViewById(R.id.add_linearLayout);
		mLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIUtils.showAddContactsDialog(PrivacySpaceBlockListActivity.this,
						PrivacySpaceAddFromContactsActivity.class,
						PrivacySpaceAddFromCalllogsActivity.class,
						PrivacySpaceAddFromSmsActivity.class,
						PrivacySpaceAddPeopleActivity.class);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// info.position is the long-pressed row. A throwaway adapter over mContactsList maps it to
		// its Contact, whose name becomes the menu title.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		mAdapter = new PrivacySpaceBlockListAdapter(PrivacySpaceBlockListActivity.this, mContactsList);
		final Contact entity = mAdapter.getItem(info.position);
		menu.setHeaderTitle(entity.getName());
		menu.add(0, CALL, 0, R.string.str_menu_item_call);
		menu.add(0, SEND_MESSAGE, 0, R.string.str_menu_item_sendsms);
		menu.add(0, EDIT, 0, R.string.str_menu_item_edit);
		menu.add(0, DELETE, 0, R.string.str_menu_item_del);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info carries the same position as in onCreateContextMenu, so the Contact is
		// looked up again the same way.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		mAdapter = new PrivacySpaceBlockListAdapter(PrivacySpaceBlockListActivity.this, mContactsList);
		final Contact entity = mAdapter.getItem(info.position);
		switch (item.getItemId()) {
		case CALL:
			// ACTION_CALL dials at once with no confirmation screen and needs the CALL_PHONE
			// permission. The raw stored number is used here, not the formatted one.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + entity.getNumber()));
			startActivity(intent);
			break;
		case SEND_MESSAGE:
			Intent smsIntent = new Intent(this, PrivacySpaceSmsConversationActivity.class);
			// The Contact is passed under the key privateSpaceContact, the same key the adapter
			// uses for this conversation screen.
			smsIntent.putExtra("privateSpaceContact", entity);
			startActivity(smsIntent);
			break;
		case EDIT:
			Intent editIntent = new Intent(this, PrivacySpaceEditContactActivity.class);
			editIntent.putExtra("privateSpaceContact", entity);
			startActivity(editIntent);
			break;
		case DELETE:
			// Deleting takes two dialogs. After OK, a second dialog offers to restore history: OK
			// there runs RestoreTask and Cancel runs DeleteTask, so both answers remove the
			// contact.
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(R.string.str_menu_item_del);
			build.setMessage(R.string.str_sure_to_del);
			build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					AlertDialog.Builder build = new AlertDialog.Builder(
							PrivacySpaceBlockListActivity.this);
					build.setTitle(R.string.str_restore_history);
					build.setMessage(R.string.str_del_contacts_txt);
					build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							excuteRestoreTask(entity);
						}
					});
					build.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 删除记录
							excuteDeletetask(entity);
						}
					});
					build.show();
				}
			});
			// A null listener makes Cancel just close the first dialog, which leaves the contact
			// in place.
			build.setNegativeButton(R.string.str_cancel, null);
			build.show();
			break;
		default:
			break;
		}
		// Returns true for every id, unknown ones included, so the event is always consumed here.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for every item. The setting item also finishes this screen after launching
		// the settings activity.
		switch (item.getItemId()) {
		case R.id.add:
			UIUtils.showAddContactsDialog(this, PrivacySpaceAddFromContactsActivity.class,
					PrivacySpaceAddFromCalllogsActivity.class,
					PrivacySpaceAddFromSmsActivity.class, PrivacySpaceAddPeopleActivity.class);
			break;
		case R.id.delete:
			Intent intent = new Intent(this, PrivacySpaceDeleteBlockListActivity.class);
			startActivity(intent);
			break;
		case R.id.setting:
			Intent intent1 = new Intent(this, PrivacySpaceSettingActivity.class);
			startActivity(intent1);
			finish();
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens PrivacyManagerActivity explicitly and finishes, instead of returning to the
		// previous activity. Other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(PrivacySpaceBlockListActivity.this, PrivacyManagerActivity.class);
			startActivity(i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets each task's own cancel flag rather than calling AsyncTask.cancel. DeleteTask checks its
	 * flag before doing any work, and RestoreTask also forwards its flag to SystemManager.
	 */
	private void ensureCancelAllTask() {
		cancelImportTask();
		cancelDeleteTask();
		cancelRestoreTask();
	}

	private void cancelImportTask() {
		if (mImportTask != null) {
			mImportTask.setCancel(true);
		}
	}

	private void cancelDeleteTask() {
		if (mDeleteTask != null) {
			mDeleteTask.setCancel(true);
		}
	}

	private void cancelRestoreTask() {
		if (mRestoreTask != null) {
			mRestoreTask.setCancel(true);
		}
	}

	/**
	 * If the previous import is still running, the request is only logged and dropped. Otherwise a
	 * new instance is built, because an AsyncTask instance can execute only once.
	 */
	private void excuteImportTask() {
		if (mImportTask != null && mImportTask.isRunning()) {
			LogHelper.i(TAG, "Last mImportTask is...RUNNING");
		} else {
			mImportTask = new ImportTask();
			mImportTask.execute();
			LogHelper.i(TAG, "New mImportTask is...START");
		}
	}

	/**
	 * Uses the same single-runner guard as excuteImportTask: a delete requested while another is
	 * running is dropped, not queued.
	 */
	private void excuteDeletetask(final Contact aPrivateSpaceContact) {
		if (mDeleteTask != null && mDeleteTask.isRunning()) {
			LogHelper.i(TAG, "Last mDeleteTask is...RUNNING");
		} else {
			mDeleteTask = new DeleteTask(aPrivateSpaceContact);
			mDeleteTask.execute();
			LogHelper.i(TAG, "New mDeleteTask is...START");
		}
	}

	/**
	 * Uses the same guard for restores. The Contact picked from the menu is captured in the new
	 * task.
	 */
	private void excuteRestoreTask(final Contact aPrivateSpaceContact) {
		if (mRestoreTask != null && mRestoreTask.isRunning()) {
			LogHelper.i(TAG, "Last mRestoreTask is...RUNNING");
		} else {
			mRestoreTask = new RestoreTask(aPrivateSpaceContact);
			mRestoreTask.execute();
			LogHelper.i(TAG, "New mRestoreTask is...START");
		}
	}

	/**
	 * Restores and then deletes one contact's private data on a background thread, behind a
	 * progress dialog the user cannot cancel.
	 */
	private class RestoreTask extends AsyncTask<Integer, String, Boolean> {

		private final String TAG = RestoreTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		private final Contact aPrivateSpaceContact;

		public RestoreTask(Contact aPrivateSpaceContact) {
			this.aPrivateSpaceContact = aPrivateSpaceContact;
		}

		/**
		 * Also pushes the flag into the SystemManager singleton through setCancelInsertCalllogs,
		 * so a cancel reaches code outside this task.
		 */
		public synchronized void setCancel(boolean isCancel) {
			isCanceled = isCancel;
			SystemManager.getInstance().setCancelInsertCalllogs(isCancel);
		}

		public synchronized void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		protected void onPreExecute() {

			// Clearing the flag here also clears the SystemManager value, which an earlier
			// ensureCancelAllTask may have left set to true.
			setCancel(false);
			setRunning(true);

			// setCancelable(false) keeps Back from closing the dialog, so it stays until
			// onPostExecute dismisses it.
			mDialog = new ProgressDialog(PrivacySpaceBlockListActivity.this);
			mDialog.setMessage(getText(R.string.str_restore));
			mDialog.setCancelable(false);
			mDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			// The SMS observer is stopped for the two restore calls and started again before the
			// private copies are deleted.
			SMSObserver.stopWatching();

			// The formatted number is the key for every restore and delete call below, while
			// deleteContact takes the Contact itself.
			String contactNumber = aPrivateSpaceContact.getNumberFormatted();

			SmsUtil.getInstance().restorePrivateSmsToSystemSms(contactNumber);
			CallLogUtil.getInstance().restorePrivateCallLogToSystemCallLog(
					contactNumber);

			SMSObserver.startWatching();

			// Deletion starts only after both restore calls have returned.
			ContactManager.getInstance().deleteContact(aPrivateSpaceContact);
			IntactSMS.getInstance().deleteSmsByFormattedNumber(contactNumber);
			CallLogManager.getInstance().deleteCallLog(contactNumber);

			// Re-queried so that onPostExecute can show the list without the removed contact.
			mContactsList = ContactManager.getInstance().queryPrivacyContacts();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// mDialog is shared by all three tasks. This dismisses whichever dialog the most
			// recently started task created. As in DeleteTask, a dialog whose window is gone after
			// the activity finished throws IllegalArgumentException, which is logged.
			try {
				mDialog.dismiss();
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			// Finds the list view again and gives it a new adapter over the refreshed list rather
			// than updating the old adapter.
			ListView listView = (ListView) findViewById(R.id.MyListView);
			listView.setAdapter(new PrivacySpaceBlockListAdapter(PrivacySpaceBlockListActivity.this, mContactsList));

			// Clearing isRunning lets the next excuteRestoreTask start a new task, and
			// setCancel(false) also resets the SystemManager flag.
			setCancel(false);
			setRunning(false);

			super.onPostExecute(result);
		}
	}

	/**
	 * Deletes one contact together with its private messages and call logs, without restoring
	 * anything to the system stores.
	 */
	private class DeleteTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = DeleteTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		private final Contact aPrivateSpaceContact;

		public DeleteTask(Contact aPrivateSpaceContact) {
			this.aPrivateSpaceContact = aPrivateSpaceContact;
		}

		public synchronized void setCancel(boolean isCancel) {
			isCanceled = isCancel;
		}

		public synchronized void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		protected void onPreExecute() {

			setCancel(false);
			setRunning(true);

			mDialog = new ProgressDialog(PrivacySpaceBlockListActivity.this);
			mDialog.setMessage(getText(R.string.str_delete));
			mDialog.setCancelable(false);
			mDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Skip the deletion when the task was cancelled before it started
			if (isCanceled) {
				// A delete cancelled before it starts still reaches onPostExecute, which rebinds
				// the unchanged list.
				return true;
			}

			// The same three deletions and the re-query as in RestoreTask, here without stopping
			// the SMS observer.
			String contactNumber = aPrivateSpaceContact.getNumberFormatted();

			ContactManager.getInstance().deleteContact(aPrivateSpaceContact);
			IntactSMS.getInstance().deleteSmsByFormattedNumber(contactNumber);
			CallLogManager.getInstance().deleteCallLog(contactNumber);

			mContactsList = ContactManager.getInstance().queryPrivacyContacts();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// Unlike RestoreTask, this checks for a null dialog and logs it rather than
				// failing.
				if (mDialog != null) {
					mDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			ListView listView = (ListView) findViewById(R.id.MyListView);
			listView.setAdapter(new PrivacySpaceBlockListAdapter(PrivacySpaceBlockListActivity.this, mContactsList));

			setCancel(false);
			setRunning(false);

			super.onPostExecute(result);
		}
	}

	/**
	 * Only loads the contact list. It writes nothing, so it takes no Contact and never reads its
	 * cancel flag.
	 */
	private class ImportTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = ImportTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean isCancel) {
			isCanceled = isCancel;
		}

		public synchronized void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		protected void onPreExecute() {

			setCancel(false);
			setRunning(true);

			mDialog = new ProgressDialog(PrivacySpaceBlockListActivity.this);
			mDialog.setMessage(getText(R.string.str_loading));
			mDialog.setCancelable(false);
			mDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Runs off the UI thread, and the list it returns is wrapped in a new adapter in
			// onPostExecute.
			mContactsList = ContactManager.getInstance().queryPrivacyContacts();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (mDialog != null) {
					mDialog.dismiss();
				} else {
					LogHelper.d(TAG, "mDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			ListView listView = (ListView) findViewById(R.id.MyListView);
			listView.setAdapter(new PrivacySpaceBlockListAdapter(PrivacySpaceBlockListActivity.this, mContactsList));

			setCancel(false);
			setRunning(false);

			super.onPostExecute(result);
		}
	}
}
