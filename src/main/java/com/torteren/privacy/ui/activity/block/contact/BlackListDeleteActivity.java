/*
 * Lets the user check blocked contacts in a list and remove them, optionally copying their held
 * messages and call logs back to the system stores first. onCreate starts importTask, which loads
 * the block list on a worker thread and binds it to the ListView through BlackListDeleteAdapter.
 * Row taps and the options menu flip each Contact's selected flag and keep selecCount in step. The
 * delete button asks for confirmation and then asks whether to restore: yes runs RestoreTask, no
 * runs DeleteTask. Both tasks read the shared blockItemsList and the shared progress dialog, and
 * when done they open the black-list tab and finish this activity.
 */
package com.torteren.privacy.ui.activity.block.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.R;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.observer.SMSObserver;
import com.torteren.privacy.database.util.CallLogUtil;
import com.torteren.privacy.database.util.IntactSMS;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;

import java.util.ArrayList;
import java.util.List;

public class BlackListDeleteActivity extends Activity {

	private static final String TAG = BlackListDeleteActivity.class.getSimpleName();
	/**
	 * Replaced by importTask on its worker thread, then read by the delete and restore tasks. The
	 * adapter is built over the same Contact objects, so a flag set from a row tap is the flag the
	 * tasks see.
	 */
	private List<Contact> blockItemsList = new ArrayList<Contact>();
	private ListView list;
	/**
	 * One progress dialog shared by all three tasks. Each onPreExecute replaces it, and each
	 * onPostExecute dismisses whatever it holds at that moment.
	 */
	private ProgressDialog myDialog;
	/**
	 * Count of checked rows, used only to choose between the prompt toast and the confirmation
	 * dialog. A row tap adds or subtracts one, select all sets it to the row count, and deselect
	 * all or the plain-delete path sets it to zero.
	 */
	private int selecCount = 0;
	/**
	 * Last task of each kind started. It is kept so a second start is skipped while one is
	 * running, and so onPause can flag it cancelled.
	 */
	private importTask mImportTask = null;
	private DeleteTask mDeleteTask = null;
	private RestoreTask mRestoreTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.blacklist_delete);
		// The load is asynchronous, so the list has no adapter and shows no rows until
		// importTask's onPostExecute sets one.
		excuteImportTask();
		hangdingListView();
		hangdingDeleteBtn();
	}

	private void hangdingDeleteBtn() {
		Button delbtn = (Button) findViewById(R.id.del);
		delbtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing checked, only a toast is shown and no dialog opens.
				if (selecCount == 0) {
					Toast.makeText(BlackListDeleteActivity.this,
							BlackListDeleteActivity.this.getText(R.string.str_sel_black_alert), Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder build = new AlertDialog.Builder(
								BlackListDeleteActivity.this);
					build.setTitle(BlackListDeleteActivity.this.getText(R.string.str_menu_item_del));
					build.setMessage(BlackListDeleteActivity.this.getText(R.string.str_remove_sel));
					build.setPositiveButton(
								BlackListDeleteActivity.this.getText(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									// Confirming opens a second dialog. Its positive button
									// restores the logs and then removes the contacts, and its
									// negative button removes them without restoring.
									public void onClick(DialogInterface dialog,
											int which) {
										// Ask whether the blocked logs go back to the system before removal
										AlertDialog.Builder build = new AlertDialog.Builder(
												BlackListDeleteActivity.this);
										build.setTitle(getText(R.string.str_resotre_logs));
										build.setMessage(getText(R.string.str_resotre_slert));
										build.setPositiveButton(
												BlackListDeleteActivity.this.getText(R.string.str_ok),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														excuteRestoreTask();
													}
												});
										build.setNegativeButton(
												BlackListDeleteActivity.this.getText(R.string.str_cancel),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														excutemDeleteTask();
														// The count is cleared once the delete starts, but
														// the contacts' own selected flags are left alone
														// because DeleteTask reads them.
														selecCount = 0;
													}
												});
										build.show();
									}
								});
					build.setNegativeButton(BlackListDeleteActivity.this.getText(android.R.string.cancel), null);
					build.show();
				}
			}
		});
		// Cancel does not finish this activity; it only starts the block-list tab screen on its
		// black-list page.
		Button canbtn = (Button) findViewById(R.id.cancelBtn);
		canbtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BlackListDeleteActivity.this, BlockListTabActivity.class);
				intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);
				startActivity(intent);
			}
		});

	}

	private void hangdingListView() {
		list = (ListView) this.findViewById(R.id.MyListView);
		list.setCacheColorHint(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each tap toggles the contact's flag, redraws so the checkbox follows it, and
				// moves selecCount by one in the same direction. For example, tapping one row
				// twice leaves the count where it started.
				BlackListDeleteAdapter aBlackListDeleteAdapter = (BlackListDeleteAdapter) parent.getAdapter();
				Contact entity = (Contact) parent.getItemAtPosition(position);
				entity.setSelected(!entity.isSelected());
				aBlackListDeleteAdapter.notifyDataSetChanged();
				if (entity.isSelected()) {
					selecCount++;
				} else {
					selecCount--;
				}
			}

		});
	}

	@Override
	protected void onPause() {
		// Cancellation only sets a flag on each task. RestoreTask checks it before each selected
		// contact and breaks out, while the import and delete tasks only log it.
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

	private void excuteImportTask() {
		// A new task object is created for each run because an AsyncTask instance can be executed
		// only once. The running flag is set in onPreExecute and cleared in onPostExecute, so a
		// task counts as running from just after execute until its result is handled.
		if (mImportTask != null && mImportTask.isRunning()) {
			LogHelper.i(TAG, "Last ImportTask is...RUNNING");
		} else {
			mImportTask = new importTask();
			mImportTask.execute();
			LogHelper.i(TAG, "New ImportTask is...START");
		}
	}

	private void excutemDeleteTask() {
		if (mDeleteTask != null && mDeleteTask.isRunning()) {
			LogHelper.i(TAG, "Last DeleteTask is...RUNNING");
		} else {
			mDeleteTask = new DeleteTask();
			mDeleteTask.execute();
			LogHelper.i(TAG, "New DeleteTask is...START");
		}
	}

	private void excuteRestoreTask() {
		if (mRestoreTask != null && mRestoreTask.isRunning()) {
			LogHelper.i(TAG, "Last RestoreTask is...RUNNING");
		} else {
			mRestoreTask = new RestoreTask();
			mRestoreTask.execute();
			LogHelper.i(TAG, "New RestoreTask is...START");
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 and 3 are the ones matched in onOptionsItemSelected.
		menu.add(0, 2, 1, getText(R.string.str_select_all));
		menu.add(0, 3, 1, getText(R.string.str_deselect_all));
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			selectAll();
			// After select all, the count equals the adapter's row count. For example, 5 blocked
			// contacts give selecCount 5, and a later tap that unchecks one row brings it to 4.
			selecCount = list.getAdapter().getCount();
			break;
		case 3:
			deSelectAll();
			selecCount = 0;
			break;
		}
		return false;
	}

	/**
	 * Flags are set on the same Contact objects the adapter shows, so notifyDataSetChanged is
	 * enough to redraw every checkbox.
	 */
	private void selectAll() {
		BlackListDeleteAdapter aBlackListDeleteAdapter = (BlackListDeleteAdapter) list
				.getAdapter();
		for (Contact ent : blockItemsList) {
			ent.setSelected(true);
		}
		aBlackListDeleteAdapter.notifyDataSetChanged();
	}

	private void deSelectAll() {
		BlackListDeleteAdapter aBlackListDeleteAdapter = (BlackListDeleteAdapter) list
				.getAdapter();
		for (Contact ent : blockItemsList) {
			ent.setSelected(false);
		}
		aBlackListDeleteAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads the block list off the UI thread behind a non-cancelable progress dialog, then
	 * installs a new adapter over the result.
	 */
	private class importTask extends AsyncTask<Integer, String, Boolean> {

		private final String TAG = importTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean canceled) {
			this.isCanceled = canceled;
		}

		public synchronized void setRunning(boolean running) {
			this.isRunning = running;
		}

		public synchronized boolean isRunning() {
			return this.isRunning;
		}

		@Override
		protected void onPreExecute() {
			setCancel(false);
			setRunning(true);
			myDialog = new ProgressDialog(BlackListDeleteActivity.this);
			myDialog.setMessage(BlackListDeleteActivity.this.getText(R.string.str_loading));
			myDialog.setCancelable(false);
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}
			// The field is written on the worker thread and only used by the UI in onPostExecute,
			// which runs after doInBackground returns.
			blockItemsList = ContactManager.getInstance().queryBlockListContacts();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (myDialog!= null) {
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
			list.setAdapter(new BlackListDeleteAdapter(BlackListDeleteActivity.this, blockItemsList));
			super.onPostExecute(result);
		}
	}

	/**
	 * Removes every selected contact from the block list, together with the messages and call logs
	 * stored under its formatted number, then returns to the black-list tab.
	 */
	private class DeleteTask extends AsyncTask<Integer, String, Boolean> {

		private final String TAG = DeleteTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean canceled) {
			this.isCanceled = canceled;
		}

		public synchronized void setRunning(boolean running) {
			this.isRunning = running;
		}

		public synchronized boolean isRunning() {
			return this.isRunning;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}
			// Each selected contact takes three calls in turn: its block-list entry first, then
			// its stored messages, then its call logs. The last two are keyed by the formatted
			// number.
			for (Contact ent : blockItemsList) {
				if (ent.isSelected()) {
					ContactManager.getInstance().deleteContact(ent);
					IntactSMS.getInstance().deleteSmsByFormattedNumber(ent.getNumberFormatted());
					CallLogManager.getInstance().deleteCallLog(ent.getNumberFormatted());
				}
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			setCancel(false);
			setRunning(true);
			myDialog = new ProgressDialog(BlackListDeleteActivity.this);
			myDialog.setMessage(BlackListDeleteActivity.this.getText(R.string.str_delete));
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (myDialog!= null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			setCancel(false);
			setRunning(false);
			// The tab screen is started and this activity is finished, so the user does not come
			// back to rows that were just removed.
			intentTo();
			Toast.makeText(BlackListDeleteActivity.this,
					BlackListDeleteActivity.this.getText(R.string.str_del_blackcon_success),
					Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		private void intentTo() {
			Intent intent = new Intent(BlackListDeleteActivity.this, BlockListTabActivity.class);
			intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Works like DeleteTask, but first copies each selected contact's held messages and call logs
	 * back to the system stores, then removes them from the block list.
	 */
	private class RestoreTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = RestoreTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean canceled) {
			this.isCanceled = canceled;
		}

		public synchronized void setRunning(boolean running) {
			this.isRunning = running;
		}

		public synchronized boolean isRunning() {
			return this.isRunning;
		}

		@Override
		protected void onPreExecute() {
			setCancel(false);
			setRunning(true);
			myDialog = new ProgressDialog(BlackListDeleteActivity.this);
			myDialog.setMessage(BlackListDeleteActivity.this.getText(R.string.str_restoring));
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			for (Contact aBlockItem : blockItemsList) {
				if (aBlockItem.isSelected()) {
					String blackListNumber = aBlockItem.getNumberFormatted();
					// The SMS observer is stopped while messages are written back to the system
					// store, and watching resumes right after, or on a cancel.
					SMSObserver.stopWatching();
					// The check comes after the observer is stopped, so the cancel path restarts
					// it before breaking. Contacts handled before the cancel stay removed, and
					// later ones are left untouched.
					if (isCanceled) {
						LogHelper.d(TAG, "isCacneled, interrupt loop.");
						SMSObserver.startWatching();
						break;
					}
					SmsUtil.getInstance().restoreBlackListSmsToSystemSms(blackListNumber);
					SMSObserver.startWatching();
					// Only the SMS write is bracketed by stopping and restarting the observer; the
					// call log restore runs after watching resumes.
					CallLogUtil.getInstance().restoreBlackListCallLogToSystemCallLog(blackListNumber);
					// Removal from the block stores comes only after both restore calls have
					// returned for this number.
					ContactManager.getInstance().deleteContact(aBlockItem);
					IntactSMS.getInstance().deleteSmsByFormattedNumber(blackListNumber);
					CallLogManager.getInstance().deleteCallLog(blackListNumber);
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (myDialog!= null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			setCancel(false);
			setRunning(false);
			intenTo();
			Toast.makeText(BlackListDeleteActivity.this,
					BlackListDeleteActivity.this.getText(R.string.message_for_suc_erase_all_calllogs),
					Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		private void intenTo() {
			Intent intent = new Intent(BlackListDeleteActivity.this, BlockListTabActivity.class);
			intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);
			startActivity(intent);
			finish();
		}
	}
}
