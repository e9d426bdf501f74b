/*
 * Shows the blacklisted contacts in a list and lets the user add, edit, call, message or remove
 * them. Each onResume sets the layout, wires the add row and the list, and starts importTask. That
 * task loads the contacts from ContactManager on a background thread and installs a
 * BlackListShowAdapter over blackContactList. A context-menu delete stores the chosen contact in
 * mBlockContact, then asks whether its blocked logs go back to the system. Yes runs RestoreTask
 * and no runs DeleteTask; both read mBlockContact in the background and open the blacklist tab
 * when done.
 */
package com.torteren.privacy.ui.activity.block.contact;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.telnotra.util.UIUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.observer.SMSObserver;
import com.torteren.privacy.database.util.CallLogUtil;
import com.torteren.privacy.database.util.IntactSMS;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;
import com.torteren.privacy.ui.activity.block.sms.BlockSmsConversationActivity;

import java.util.ArrayList;
import java.util.List;

public class BlackListShowActivity extends Activity {

	public static final String TAG = BlackListShowActivity.class
			.getSimpleName();
	/**
	 * Progress dialog of importTask, created in its onPreExecute and dismissed in its
	 * onPostExecute. DeleteTask and RestoreTask declare their own field of the same name, which
	 * shadows this one inside them.
	 */
	private ProgressDialog myDialog;
	private ListView mListView;
	/**
	 * Replaced wholesale by importTask's background load. Both the shown adapter and the
	 * context-menu lookups index into it, so positions only match once the load has finished.
	 */
	private List<Contact> blackContactList = new ArrayList<Contact>();

	public static final String KEY_BLOCK_CONTACT = "keyBlockContact";
	/**
	 * Contact picked from the context menu. DeleteTask and RestoreTask read it on their worker
	 * threads, so it must be set before either starts, which onContextItemSelected does.
	 */
	private Contact mBlockContact;

	/**
	 * Options-menu ids. DELETE shares the value Menu.FIRST + 1 with DELETE2, and the context menu
	 * also adds its delete item under DELETE.
	 */
	private static final int ADD_NUMBER = Menu.FIRST;
	private static final int DELETE = Menu.FIRST + 1;

	/**
	 * Context-menu ids. EDIT has the same value as ADD_NUMBER, but the two menus are handled in
	 * separate callbacks.
	 */
	private static final int EDIT = Menu.FIRST;
	private static final int DELETE2 = Menu.FIRST + 1;
	private static final int CALL = Menu.FIRST + 2;
	private static final int SEND_MESSAGE = Menu.FIRST + 3;

	/**
	 * Last task of each kind. It is kept so that a second request is skipped while one runs, and
	 * so that onPause can flag it.
	 */
	private importTask mImportTask = null;
	private DeleteTask mDeleteTask = null;
	private RestoreTask mRestoreTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * The layout and list are rebuilt on every resume, not only in onCreate, so returning from an
	 * add or edit screen reloads the blacklist from ContactManager.
	 */
	@Override
	protected void onResume() {

		setContentView(R.layout.blacklist_show_list);

		hangdingAddBtn();

		hangdingListView();

		// Registered after hangdingListView has assigned mListView, since the registration needs
		// that view object.
		registerForContextMenu(mListView);
		super.onResume();
	}

	private void hangdingAddBtn() {

		final LinearLayout lly = (LinearLayout) findViewById(R.id.add_linearLayout);
		lly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				UIUtils.showAddContactsDialog(BlackListShowActivity.this,
						BlackListAddFromContactsActivity.class,
						BlackListAddFromCalllogsActivity.class,
						BlackListAddFromSmsActivity.class,
						AddBlackListActivity.class);
			}
		});
	}

	/**
	 * Binds the list and immediately starts a reload; rows appear only once importTask reaches
	 * onPostExecute.
	 */
	private void hangdingListView() {
		mListView = (ListView) findViewById(R.id.MyListView);
		// A cache colour hint of 0 is transparent, so the list keeps the layout background while
		// scrolling.
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contact blockContact = (Contact) parent
						.getItemAtPosition(position);

				Intent intent = new Intent(BlackListShowActivity.this,
						EditBlacklistActivity.class);
				intent.putExtra(KEY_BLOCK_CONTACT, blockContact);
				startActivity(intent);
			}
		});

		excuteImportTask();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// A throwaway adapter over blackContactList is used only to fetch the contact at the
		// long-pressed position; for example, position 2 gives blackContactList.get(2).
		BlackListShowAdapter psblAdapter = new BlackListShowAdapter(
				BlackListShowActivity.this, blackContactList);

		Contact blockContact = psblAdapter.getItem(info.position);

		menu.setHeaderTitle(blockContact.getName());
		menu.add(0, EDIT, 0, R.string.str_menu_item_edit);
		menu.add(0, DELETE, 0, R.string.str_menu_item_del);
		menu.add(0, CALL, 0, R.string.str_menu_item_call);
		menu.add(0, SEND_MESSAGE, 0, R.string.str_menu_item_sendsms);
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		BlackListShowAdapter psblAdapter = new BlackListShowAdapter(
				BlackListShowActivity.this, blackContactList);
		// Stored in a field rather than a local because the confirmation dialogs and the
		// background tasks run after this method has returned.
		mBlockContact = psblAdapter.getItem(info.position);
		Intent intent = new Intent();

		switch (item.getItemId()) {
		case EDIT:
			intent = new Intent(this, EditBlacklistActivity.class);
			intent.putExtra(KEY_BLOCK_CONTACT, mBlockContact);
			startActivity(intent);
			break;

		case DELETE:
			AlertDialog.Builder build = new AlertDialog.Builder(
					BlackListShowActivity.this);
			build.setTitle(getText(R.string.str_menu_item_del));
			build.setMessage(getText(R.string.str_remo_title).toString()
					+ mBlockContact.getName()
					+ getText(R.string.str_from).toString());
			// There are two confirmations: the first confirms removal and the second chooses
			// whether to restore logs. Cancel on the first dialog does nothing.
			build.setPositiveButton(getText(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Ask whether the blocked logs go back to the system before removal
							AlertDialog.Builder build = new AlertDialog.Builder(
									BlackListShowActivity.this);
							build.setTitle(getText(R.string.str_resotre_logs));
							build.setMessage(getString(R.string.str_res_alert,
									mBlockContact.getName()));
							build.setPositiveButton(
									getText(R.string.str_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Restores this contact's blocked SMS and call logs to
											// the system stores, then removes the contact and its
											// private records.
											excuteRestoreTask();
										}
									});
							build.setNegativeButton(
									getText(android.R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Cancel in the second dialog still removes the
											// contact, only without restoring anything; it runs
											// DeleteTask.
											excutemDeleteTask();
										}
									});
							build.show();
						}

					});
			build.setNegativeButton(getText(android.R.string.cancel), null);
			build.show();
			break;

		case CALL:
			// ACTION_CALL places the call directly instead of opening the dialer.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ mBlockContact.getNumber()));
			startActivity(intent);
			break;

		case SEND_MESSAGE:
			intent = new Intent(this, BlockSmsConversationActivity.class);
			intent.putExtra(KEY_BLOCK_CONTACT, mBlockContact);
			startActivity(intent);
			break;

		default:
			break;
		}

		// Returning true for every item, including unknown ids, marks the selection as consumed.
		return true;
	}

	@Override
	protected void onPause() {

		// Only sets each task's cancel flag; the AsyncTask itself is not cancelled by this.
		ensureCancelAllTask();
		super.onPause();
	}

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
	 * Loads the blacklisted contacts off the main thread. isRunning is set in onPreExecute and
	 * cleared in onPostExecute, and excuteImportTask reads it to avoid a second concurrent load.
	 * The accessors are synchronized because these flags are touched from both the main thread and
	 * the worker thread.
	 */
	private class importTask extends AsyncTask<Integer, String, Boolean> {

		private final String TAG = importTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean cancel) {

			isCanceled = cancel;
		}

		public synchronized void setRunning(boolean running) {

			isRunning = running;
		}

		public synchronized boolean isRunning() {

			return isRunning;
		}

		@Override
		protected void onPreExecute() {

			setCancel(false);
			setRunning(true);

			myDialog = new ProgressDialog(BlackListShowActivity.this);
			myDialog.setMessage(getText(R.string.str_loading));
			// Not cancelable, so the user waits on the dialog until onPostExecute dismisses it.
			myDialog.setCancelable(false);
			myDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}

			// Runs on the worker thread and swaps in a new list object. The main thread should not
			// index blackContactList until onPostExecute.
			blackContactList = ContactManager.getInstance()
					.queryBlockListContacts();

			LogHelper.e(TAG, "blockItemsList size=" + blackContactList.size());

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// dismiss can throw IllegalArgumentException when the dialog's window is no longer
			// attached, for example if the activity went away during the load. The exception is
			// logged and the rest of the method still runs.
			try {
				if (null != myDialog) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}

			setCancel(false);
			setRunning(false);

			// The list is looked up again rather than taken from mListView, and it is given a new
			// adapter over the freshly loaded list.
			ListView mlistView = (ListView) findViewById(R.id.MyListView);
			mlistView.setAdapter(new BlackListShowAdapter(
					BlackListShowActivity.this, blackContactList));
			super.onPostExecute(result);
		}
	}

	/**
	 * Starts a load unless the previous task still reports running. A finished task is replaced by
	 * a new instance, since an AsyncTask executes only once.
	 */
	private void excuteImportTask() {
		if (null != mImportTask && mImportTask.isRunning()) {
			LogHelper.i(TAG, "Last ImportTask is...RUNNING");
		} else {
			mImportTask = new importTask();
			mImportTask.execute();
			LogHelper.i(TAG, "New ImportTask is...START");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, ADD_NUMBER, 1, getText(R.string.str_black_addnumber));
		menu.add(0, DELETE, 1, getText(R.string.str_menu_item_del));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;
		switch (item.getItemId()) {
		case ADD_NUMBER:
			UIUtils.showAddContactsDialog(BlackListShowActivity.this,
					BlackListAddFromContactsActivity.class,
					BlackListAddFromCalllogsActivity.class,
					BlackListAddFromSmsActivity.class,
					AddBlackListActivity.class);
			break;
		case DELETE:
			intent = new Intent(this, BlackListDeleteActivity.class);
			startActivity(intent);
			break;
		}

		// Returning false lets normal menu processing continue after the item has been handled
		// here.
		return false;
	}

	/**
	 * Removes mBlockContact without restoring anything: first the contact entry, then the
	 * privately held SMS and call logs matched by its formatted number. When done it opens
	 * BlockListTabActivity on the blacklist tab and shows a toast.
	 */
	private class DeleteTask extends AsyncTask<Integer, String, Boolean> {

		private final String TAG = DeleteTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;
		ProgressDialog myDialog;

		public synchronized void setCancel(boolean cancel) {

			isCanceled = cancel;
		}

		public synchronized void setRunning(boolean running) {

			isRunning = running;
		}

		public synchronized boolean isRunning() {

			return isRunning;
		}

		@Override
		protected void onPreExecute() {

			setCancel(false);
			setRunning(true);

			myDialog = new ProgressDialog(BlackListShowActivity.this);
			myDialog.setMessage(getText(R.string.str_delete));
			myDialog.setCancelable(false);
			myDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}

			ContactManager.getInstance().deleteContact(mBlockContact);

			// The formatted number is the key that both private stores match on.
			String formattedNumber = mBlockContact.getNumberFormatted();

			IntactSMS.getInstance().deleteSmsByFormattedNumber(
					formattedNumber);
			CallLogManager.getInstance().deleteCallLog(formattedNumber);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				if (null != myDialog)
					myDialog.dismiss();
				else
					LogHelper.d(TAG, "myDialog is null");
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}

			setCancel(false);
			setRunning(false);

			// The blacklist tab is opened rather than the list being reloaded in place.
			Intent intent = new Intent(BlackListShowActivity.this,
					BlockListTabActivity.class);

			intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);

			startActivity(intent);

			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(BlackListShowActivity.this,
					getText(R.string.message_for_suc_erase_all_calllogs), 0)
					.show();
			super.onPostExecute(result);
		}
	}

	/**
	 * Same guard as excuteImportTask: the request is skipped while a DeleteTask is still running,
	 * otherwise a fresh instance is executed.
	 */
	private void excutemDeleteTask() {
		if (null != mDeleteTask && mDeleteTask.isRunning()) {
			LogHelper.i(TAG, "Last DeleteTask is...RUNNING");
		} else {
			mDeleteTask = new DeleteTask();
			mDeleteTask.execute();
			LogHelper.i(TAG, "New DeleteTask is...START");
		}

	}

	/**
	 * Works like DeleteTask, but first copies the contact's blocked SMS and call logs back to the
	 * system stores. Only after that does it delete the contact and the private copies for its
	 * number.
	 */
	private class RestoreTask extends AsyncTask<Integer, String, Boolean> {

		private final String TAG = RestoreTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;
		ProgressDialog myDialog;

		public synchronized void setCancel(boolean cancel) {

			isCanceled = cancel;
		}

		public synchronized void setRunning(boolean running) {

			isRunning = running;
		}

		public synchronized boolean isRunning() {

			return isRunning;
		}

		@Override
		protected void onPreExecute() {

			setCancel(false);
			setRunning(true);

			myDialog = new ProgressDialog(BlackListShowActivity.this);
			myDialog.setMessage(getText(R.string.str_restoring));
			myDialog.setCancelable(false);
			myDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			// Stopped for the whole restore and removal sequence, and started again only after the
			// last deletion.
			SMSObserver.stopWatching();

			String formattedNumber = mBlockContact.getNumberFormatted();

			SmsUtil.getInstance().restoreBlackListSmsToSystemSms(
					formattedNumber);
			CallLogUtil.getInstance().restoreBlackListCallLogToSystemCallLog(
					formattedNumber);

			ContactManager.getInstance().deleteContact(mBlockContact);

			IntactSMS.getInstance().deleteSmsByFormattedNumber(
					formattedNumber);
			CallLogManager.getInstance().deleteCallLog(formattedNumber);

			SMSObserver.startWatching();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				if (null != myDialog)
					myDialog.dismiss();
				else
					LogHelper.d(TAG, "myDialog is null");
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}

			setCancel(false);
			setRunning(false);

			Intent intent = new Intent(BlackListShowActivity.this,
					BlockListTabActivity.class);

			intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);

			startActivity(intent);

			Toast.makeText(BlackListShowActivity.this,
					getText(R.string.message_for_suc_erase_all_calllogs), 0)
					.show();
			super.onPostExecute(result);
		}
	}

	/**
	 * Skips the request while a RestoreTask is still running, otherwise executes a fresh instance.
	 */
	private void excuteRestoreTask() {
		if (null != mRestoreTask && mRestoreTask.isRunning()) {

			LogHelper.i(TAG, "Last RestoreTask is...RUNNING");
		} else {
			mRestoreTask = new RestoreTask();
			mRestoreTask.execute();
			LogHelper.i(TAG, "New RestoreTask is...START");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is not passed to the superclass handler; returning false reports it as
		// unhandled. All other keys go to super.
		if (keyCode == event.KEYCODE_BACK) {
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
