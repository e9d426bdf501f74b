/*
 * Shows the messages held in the app's block store as a list, and lets the user open an entry,
 * call its sender, restore or delete its messages, or blacklist the sender. Each time the screen
 * resumes, an AsyncTask reloads the list from IntactSMS and installs a fresh BlockSmsListAdapter,
 * which later tasks then edit in place. A context-menu pick stores the chosen entry in myBlockSMS
 * (and, for restore, its formatted number in address), and the confirm dialog starts a task that
 * copies those fields when it is built. Every task shows a progress dialog in onPreExecute, does
 * the store work in doInBackground, and in onPostExecute dismisses the dialog, clears its flags
 * and updates the list or shows a toast. The excute methods refuse to start a task of a kind that
 * is still running, and onPause sets the cancel flag of each task created so far.
 */
package com.torteren.privacy.ui.activity.block.sms;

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
import android.widget.ListView;
import android.widget.Toast;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.R;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.observer.SMSObserver;
import com.torteren.privacy.database.util.IntactSMS;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.model.type.BlockType;

import java.util.ArrayList;
import java.util.List;

public class BlockSmsListActivity extends Activity {
	private static final String TAG = BlockSmsListActivity.class.getSimpleName();
	/**
	 * The entries on screen. importTask replaces the whole list on its worker thread, and
	 * DeleteTask hands it to the store. The context-menu handlers wrap it in a throwaway adapter
	 * only to map a row position to an entry.
	 */
	private List<IntactSMS> blockSMSList = new ArrayList<IntactSMS>();
	/**
	 * Progress dialog shared by importTask, DeleteTask, RestoreTask and DeleteByNumberTask. Each
	 * onPreExecute overwrites it with a new dialog, and each onPostExecute dismisses whatever the
	 * field holds at that moment. AddBlacklistTask uses its own field instead.
	 */
	private ProgressDialog myDialog;
	private ListView listView;
	/**
	 * One reference per task kind. The excute methods read it to skip a start while the previous
	 * task of that kind is running, and the cancel methods set its flag.
	 */
	private importTask mImportTask = null;
	private DeleteTask mDeleteTask = null;
	private RestoreTask mRestoreTask = null;
	private DeleteByNumberTask mDeleteByNumberTask = null;
	private AddBlacklistTask mAddBlacklistTask = null;
	/**
	 * Entry picked in the last context menu. onContextItemSelected sets it before any dialog is
	 * shown, and RestoreTask, DeleteByNumberTask and AddBlacklistTask copy it when they are
	 * constructed.
	 */
	private IntactSMS myBlockSMS;
	/**
	 * Formatted number of the entry picked for restore, copied by RestoreTask; only the
	 * RESTORE_TO_PHONE case assigns it.
	 */
	private String address;
	/**
	 * Context-menu item ids, offset from Menu.FIRST so they are distinct; only
	 * onContextItemSelected reads them, and the options menu has its own literal ids.
	 */
	private static final int CALL = Menu.FIRST;
	private static final int RESTORE_TO_PHONE = Menu.FIRST + 1;
	private static final int ADD_TO_BLACKLIST = Menu.FIRST + 2;
	private static final int DELETE = Menu.FIRST + 3;
	private static final int REMOVE_FROM_BLACKLIST = Menu.FIRST + 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_sms_list);
		// Sets up the list view once; the data is loaded in onResume, not here.
		hangdingListView();
	}

	/**
	 * Back is reported as not handled and is not passed to super, so the activity's own default
	 * back handling is not started from here; every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Reloads every time the screen returns to the foreground, so the list reflects the block
		// store again; a load that is already running is left alone.
		excuteImportTask();
		super.onResume();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// This adapter over blockSMSList is built only to turn the pressed row's position into an
		// entry; it is never attached to the list view.
		final BlockSmsListAdapter mBlockSmsListAdapter = new BlockSmsListAdapter(this, blockSMSList);
		IntactSMS aBlockSMS = mBlockSmsListAdapter.getItem(info.position);

		// An entry with an empty name is titled by its raw address instead.
		if (aBlockSMS.getName().equals(""))
			menu.setHeaderTitle(aBlockSMS.getAddress());
		else
			menu.setHeaderTitle(aBlockSMS.getName());

		// Both branches offer call, restore and delete; the third item follows the check, offering
		// add to blacklist when it is true and remove from blacklist when it is false.
		if (isPnoneNumberInBlackList(aBlockSMS.getAddress())) {
			menu.add(0, CALL, 0, R.string.str_menu_item_call);
			menu.add(0, RESTORE_TO_PHONE, 0, R.string.str_restore_to_phone);
			menu.add(0, ADD_TO_BLACKLIST, 0, R.string.str_add_to_blacklist2);
			menu.add(0, DELETE, 0, R.string.str_menu_item_del);
		} else {
			menu.add(0, CALL, 0, R.string.str_menu_item_call);
			menu.add(0, RESTORE_TO_PHONE, 0, R.string.str_restore_to_phone);
			menu.add(0, REMOVE_FROM_BLACKLIST, 0, R.string.str_remove_blacklist);
			menu.add(0, DELETE, 0, R.string.str_menu_item_del);
		}
	}

	private boolean isPnoneNumberInBlackList(String address) {
		return true;
	}

	private int removePnoneNumberFromBlackList(String address) {
		return 0;
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		// Resolves the row the same way as onCreateContextMenu and stores it in myBlockSMS, which
		// the tasks started from the dialogs below copy when they are created.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		final BlockSmsListAdapter mBlockSmsListAdapter = new BlockSmsListAdapter(this, blockSMSList);
		myBlockSMS = mBlockSmsListAdapter.getItem(info.position);

		AlertDialog.Builder build = new AlertDialog.Builder(this);
		switch (aItem.getItemId()) {
		case RESTORE_TO_PHONE:
			// The restore works on the formatted number, while the list rows are removed
			// afterwards by raw address.
			address = myBlockSMS.getFormattedNumber();
			build.setTitle(R.string.str_restore_to_phone);
			build.setMessage(getText(R.string.str_resto_all_sms));
			build.setPositiveButton(getText(R.string.str_ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					excuteRestoreTask();
				}
			});

			build.setNegativeButton(getText(R.string.str_cancel), null);
			build.show();
			break;
		case DELETE: {
			build.setTitle(R.string.str_menu_item_del);
			build.setMessage(getText(R.string.str_delete_all_messages));
			build.setPositiveButton(R.string.str_menu_item_del, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					excuteDeleteByNumberTask();
				}
			});

			build.setNegativeButton(R.string.str_cancel, null);
			build.show();
			break;
		}
		case CALL: {
			// ACTION_CALL places the call directly rather than opening the dialer, using the raw
			// address.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + myBlockSMS.getAddress()));
			startActivity(intent);
			break;
		}
		case ADD_TO_BLACKLIST: {
			// The number's current group decides the reaction: a blacklisted number gives a toast,
			// a privacy number is only logged, and any other number asks for confirmation before
			// AddBlacklistTask runs.
			int type = ContactManager.getInstance().getContactBelongType(myBlockSMS.getFormattedNumber());

			switch (type) {
			case BelongType.BELONG_BLACK_LIST:
				Toast.makeText(this, getString(R.string.str_already_exist, myBlockSMS.getName()), Toast.LENGTH_SHORT)
						.show();
				LogHelper.d(TAG, "[onContextItemSelected]BELONG_BLACK_LIST");
				break;
			case BelongType.BELONG_PRIVACY:
				LogHelper.d(TAG, "[onContextItemSelected]BELONG_PRIVACY");
				break;
			default:
				build.setTitle(myBlockSMS.getAddress());
				build.setMessage(getText(R.string.str_add_blacklist_alert));
				build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						excuteAddBlacklistTask();
					}
				});
				build.setNegativeButton(R.string.str_cancel, null);
				build.show();
				LogHelper.d(TAG, "[onContextItemSelected]default");
				break;
			}
			break;
		}
		case REMOVE_FROM_BLACKLIST:
			removePnoneNumberFromBlackList(myBlockSMS.getAddress());
			break;
		}
		// Returns true for every id, including ids not handled above, so the selection is always
		// marked as consumed.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Options ids 2 and 3 are literals that onPrepareOptionsMenu and onOptionsItemSelected
		// also check; the third argument sets the display order.
		menu.add(0, 2, 1, R.string.str_menu_item_del);
		menu.add(0, 3, 2, R.string.str_delete_all);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// When nothing is loaded, both delete entries are removed before the menu is shown.
		if (blockSMSList == null || blockSMSList.size() == 0) {
			menu.removeItem(2);
			menu.removeItem(3);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
		case 2: {
			// finish() closes this screen, so the delete-selection screen takes its place instead
			// of being stacked on top of it.
			Intent intent = new Intent(this, BlockSmsDeleteListActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		case 3: {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(R.string.str_delete_all);
			build.setMessage(R.string.str_delete_all_blocksms);
			build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					excutemDeleteTask();
				}
			});
			build.setNegativeButton(R.string.str_cancel, null);
			build.show();
			break;
		}
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onPause() {
		// Sets the cancel flag on each task created so far; nothing else about the tasks is
		// changed here.
		ensureCancelAllTask();
		super.onPause();
	}

	private void ensureCancelAllTask() {
		cancelImportTask();
		cancelDeleteTask();
		cancelRestoreTask();
		cancelDeleteByNumberTask();
		cancelAddBlacklistTask();
	}

	/**
	 * The reference is null until the first task of this kind is created; the flag is set even on
	 * a task that has already finished.
	 */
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

	private void cancelDeleteByNumberTask() {
		if (mDeleteByNumberTask != null) {
			mDeleteByNumberTask.setCancel(true);
		}
	}

	private void cancelAddBlacklistTask() {
		if (mAddBlacklistTask != null) {
			mAddBlacklistTask.setCancel(true);
		}
	}

	private void excuteImportTask() {
		// isRunning is set in onPreExecute and cleared in onPostExecute, so a second request while
		// a load is in progress is ignored. A new instance is needed each time because an
		// AsyncTask can be executed only once.
		if (mImportTask != null && mImportTask.isRunning()) {
			LogHelper.i(TAG, "Last ImportTask is...RUNNING");
			return;
		}
		mImportTask = new importTask();
		mImportTask.execute();
		LogHelper.i(TAG, "New ImportTask is...START");
	}

	private void excutemDeleteTask() {
		if (mDeleteTask != null && mDeleteTask.isRunning()) {
			LogHelper.i(TAG, "Last DeleteTask is...RUNNING");
			return;
		}
		mDeleteTask = new DeleteTask();
		mDeleteTask.execute();
		LogHelper.i(TAG, "New DeleteTask is...START");
	}

	private void excuteRestoreTask() {
		if (mRestoreTask != null && mRestoreTask.isRunning()) {
			LogHelper.i(TAG, "Last RestoreTask is...RUNNING");
			return;
		}
		mRestoreTask = new RestoreTask();
		mRestoreTask.execute();
		LogHelper.i(TAG, "New RestoreTask is...START");
	}

	private void excuteDeleteByNumberTask() {
		if (mDeleteByNumberTask != null && mDeleteByNumberTask.isRunning()) {
			LogHelper.i(TAG, "Last DeleteByNumberTask is...RUNNING");
			return;
		}
		mDeleteByNumberTask = new DeleteByNumberTask();
		mDeleteByNumberTask.execute();
		LogHelper.i(TAG, "New DeleteByNumberTask is...START");
	}

	private void excuteAddBlacklistTask() {
		if (mAddBlacklistTask != null && mAddBlacklistTask.isRunning()) {
			LogHelper.i(TAG, "Last AddBlacklistTask is...RUNNING");
			return;
		}
		mAddBlacklistTask = new AddBlacklistTask();
		mAddBlacklistTask.execute();
		LogHelper.i(TAG, "New AddBlacklistTask is...START");
	}

	private void hangdingListView() {
		listView = (ListView) findViewById(R.id.MyListView);
		// transparent cache color hint
		listView.setCacheColorHint(0x00000000);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The row object comes from the adapter installed by importTask and goes to the
				// conversation screen as the extra "aBlockSMS"; putExtra accepts it only because
				// IntactSMS is Serializable or Parcelable.
				IntactSMS aBlockSMS = (IntactSMS) a.getItemAtPosition(position);
				Intent intent = new Intent(BlockSmsListActivity.this, BlockSmsConversationActivity.class);
				intent.putExtra("aBlockSMS", aBlockSMS);
				startActivity(intent);
			}
		});
		// After this call, long presses on rows run onCreateContextMenu and then
		// onContextItemSelected.
		registerForContextMenu(listView);
	}

	/**
	 * Loads the block-store messages off the main thread and installs a new adapter with them.
	 */
	private class importTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = importTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean isCancel) {
			this.isCanceled = isCancel;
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
			// The dialog is not cancelable, so the user cannot act on the list until the load
			// finishes; it is stored in the shared activity field.
			myDialog = new ProgressDialog(BlockSmsListActivity.this);
			myDialog.setMessage(getText(R.string.str_loading));
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}

			// blockSMSList is replaced here on the worker thread; the adapter built from it is
			// only set in onPostExecute, on the main thread.
			blockSMSList = IntactSMS.getInstance().getBlackListSms();
			LogHelper.d(TAG, "[importTask]blockSMSList:" + blockSMSList.size());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// dismiss can throw IllegalArgumentException when the dialog's window is no longer
			// attached, for example after the activity has gone. The exception is logged, and the
			// rest of onPostExecute still runs.
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}

			setCancel(false);
			setRunning(false);
			ListView list = (ListView) findViewById(R.id.MyListView);
			// A fresh adapter replaces any earlier one; the other tasks cast listView.getAdapter()
			// to BlockSmsListAdapter and edit this instance.
			list.setAdapter(new BlockSmsListAdapter(BlockSmsListActivity.this, blockSMSList));
			super.onPostExecute(result);
		}
	}

	/**
	 * Deletes the loaded entries from the block store, then empties the adapter.
	 */
	private class DeleteTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = DeleteTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean isCancel) {
			this.isCanceled = isCancel;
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
			myDialog = new ProgressDialog(BlockSmsListActivity.this);
			myDialog.setMessage(getText(R.string.str_delete));
			// Unlike the load dialog, this one keeps the default cancelable setting.
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}

			// The list passed here is the one loaded by the last importTask.
			IntactSMS.getInstance().deleteAllSms(blockSMSList);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			BlockSmsListAdapter psblAdapter = (BlockSmsListAdapter) listView.getAdapter();
			// The adapter is cleared in memory; the list is not reloaded from the store.
			psblAdapter.removeAll();
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}

			setCancel(false);
			setRunning(false);
			Toast.makeText(BlockSmsListActivity.this, getText(R.string.str_suc_erase_allsms), Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}
	}

	/**
	 * Moves one sender's blocked messages back to the phone's SMS store and drops them from the
	 * block store.
	 */
	private class RestoreTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = RestoreTask.class.getSimpleName();
		/**
		 * These hide the activity's fields: the entry picked when the task was made, which a later
		 * pick in the context menu does not change while the task runs.
		 */
		private final IntactSMS myBlockSMS = BlockSmsListActivity.this.myBlockSMS;
		private final String address = BlockSmsListActivity.this.address;
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean isCancel) {
			this.isCanceled = isCancel;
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
			myDialog = new ProgressDialog(BlockSmsListActivity.this);
			myDialog.setMessage(getText(R.string.str_restore));
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}

			// The observer is stopped before the system store is written and restarted only after
			// the block-store rows are deleted; if either call throws, startWatching is not
			// reached.
			SMSObserver.stopWatching();
			SmsUtil.getInstance().restoreBlackListSmsToSystemSms(address);
			// Removal works by the entry's thread id, while the restore above works by formatted
			// number.
			IntactSMS.getInstance().deleteSmsByThreadId(myBlockSMS.getThreadId());
			SMSObserver.startWatching();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			setCancel(false);
			setRunning(false);
			BlockSmsListAdapter psblAdapter = (BlockSmsListAdapter) listView.getAdapter();
			// Rows are removed from the adapter by raw address; a restore shows no toast.
			psblAdapter.removeByNumber(myBlockSMS.getAddress());
			super.onPostExecute(result);
		}
	}

	/**
	 * Deletes the picked entry's thread from the block store and removes its rows from the list.
	 */
	private class DeleteByNumberTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = DeleteByNumberTask.class.getSimpleName();
		/** Hides the activity's field, as in RestoreTask. */
		private final IntactSMS myBlockSMS = BlockSmsListActivity.this.myBlockSMS;
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean isCancel) {
			this.isCanceled = isCancel;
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
			myDialog = new ProgressDialog(BlockSmsListActivity.this);
			myDialog.setMessage(getText(R.string.str_delete));
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}

			myBlockSMS.getAddress();
			IntactSMS.getInstance().deleteSmsByThreadId( myBlockSMS.getThreadId());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			BlockSmsListAdapter psblAdapter = (BlockSmsListAdapter) listView.getAdapter();
			// Rows are removed by raw address, and the toast below names the entry.
			psblAdapter.removeByNumber(myBlockSMS.getAddress());
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			setCancel(false);
			setRunning(false);
			Toast.makeText(BlockSmsListActivity.this, getString(R.string.str_del_yet, myBlockSMS.getName()), Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}
	}

	/**
	 * Adds the picked sender to the blacklist as a contact; the list on screen is not changed.
	 */
	private class AddBlacklistTask extends AsyncTask<Integer, String, Boolean> {
		/**
		 * Own dialog field that hides the activity's myDialog, so this task never overwrites or
		 * dismisses a dialog shown by another task.
		 */
		ProgressDialog myDialog;
		private final String TAG = AddBlacklistTask.class.getSimpleName();
		/** Hides the activity's field, as in RestoreTask. */
		private final IntactSMS myBlockSMS = BlockSmsListActivity.this.myBlockSMS;
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean isCancel) {
			this.isCanceled = isCancel;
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
			myDialog = new ProgressDialog(BlockSmsListActivity.this);
			myDialog.setMessage(getText(R.string.str_insert));
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... arg0) {
			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}

			// The contact copies the number, formatted number, group and name from the entry, and
			// its block type is set to BLOCK_ALL.
			Contact blockContact = new Contact();
			blockContact.setNumber(myBlockSMS.getAddress());
			blockContact.setNumberFormatted(myBlockSMS.getFormattedNumber());
			blockContact.setBelong(myBlockSMS.getBelong());
			blockContact.setBlockType(BlockType.BLOCK_ALL);
			blockContact.setName(myBlockSMS.getName());

			ContactManager.getInstance().addBlackListContact(blockContact);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}

			setCancel(false);
			setRunning(false);
			Toast.makeText(BlockSmsListActivity.this, R.string.str_ssucces, Toast.LENGTH_SHORT).show();

			super.onPostExecute(result);
		}
	}
}
