/*
 * Lets the user pick entries from the private contact list and remove them. Removal either first
 * copies their private SMS and call logs back to the system stores, or skips that and deletes them
 * outright. onCreate starts an ImportTask that loads the contacts off the UI thread and binds them
 * to a PrivacySpaceDeleteBlockListAdapter, and row taps or the Select All / Deselect All menu flip
 * each Contact's selected flag. The Delete button opens a two-step confirmation whose second
 * dialog starts RestoreTask or DeleteTask. Each of these walks mContactsList, acts on selected
 * entries, reloads the list and returns to PrivacySpaceBlockListActivity. All tasks share mDialog
 * and mContactsList, and onPause flags every started task as canceled before finishing.
 */
package com.torteren.privacy.ui.activity.privatespace.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.R;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.database.observer.SMSObserver;
import com.torteren.privacy.database.util.CallLogUtil;
import com.torteren.privacy.database.util.IntactSMS;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceBlockListActivity;

import java.util.ArrayList;
import java.util.List;

public class PrivacySpaceDeleteBlockListActivity extends Activity {
	protected static final String TAG = PrivacySpaceDeleteBlockListActivity.class.getSimpleName();

	/**
	 * Holds the loaded private contacts; each task's background step reassigns it from a fresh
	 * query, and selection lives on each Contact object rather than in the adapter.
	 */
	private List<Contact> mContactsList = new ArrayList<Contact>();
	private ListView mListView;
	/**
	 * One progress dialog shared by all three tasks; each onPreExecute replaces it and each
	 * onPostExecute dismisses whichever one is current.
	 */
	private ProgressDialog mDialog;
	private Button mBtnDelete;
	private Button mBtnCancel;
	/**
	 * Kept in step by the tap handler and the menu; the Delete button only checks it against zero
	 * to choose between the "choose number" prompt and the confirmation.
	 */
	private int mCountSelected;
	/**
	 * The last started task of each kind is kept so the excute methods can refuse a second
	 * concurrent run and ensureCancelAllTask can flag it.
	 */
	private ImportTask mImportTask = null;
	private RestoreTask mRestoreTask = null;
	private DeleteTask mDeleteTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_space_delete_blocklist);

		mCountSelected = 0;
		mListView = (ListView) findViewById(R.id.MyListView);
		// A zero (transparent) cache colour hint stops the list from painting a solid background
		// behind rows while scrolling.
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				PrivacySpaceDeleteBlockListAdapter privacyEraserAdapter = (PrivacySpaceDeleteBlockListAdapter) parent
						.getAdapter();
				Contact entity = (Contact) parent.getItemAtPosition(position);
				// Toggle first, then count from the new state: with 2 selected, tapping an
				// unselected row gives 3, and tapping it again brings it back to 2.
				entity.setSelected(!entity.isSelected());

				// The adapter reads isSelected in getView, so this redraw is what updates the
				// checkbox.
				privacyEraserAdapter.notifyDataSetChanged();
				if (entity.isSelected()) {
					mCountSelected++;
					LogHelper.e(TAG, "mCountSelected ="	+ mCountSelected);
				} else {
					mCountSelected--;
					LogHelper.e(TAG, "mCountSelected ="	+ mCountSelected);
				}

			}
		});
		
		// The list has no adapter until ImportTask's onPostExecute sets one.
		excuteImportTask();
		
		mBtnDelete = (Button) findViewById(R.id.del);
		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (0 == mCountSelected) {
					AlertDialog.Builder build = new AlertDialog.Builder(PrivacySpaceDeleteBlockListActivity.this);
					build.setMessage(R.string.str_choose_number);
					build.setPositiveButton(R.string.str_ok, null);
					build.show();
				} else {
					AlertDialog.Builder build = new AlertDialog.Builder(
							PrivacySpaceDeleteBlockListActivity.this);

					build.setTitle(R.string.str_menu_item_del);
					build.setMessage(R.string.str_sure_to_del);
					build.setPositiveButton(R.string.str_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Second dialog: its positive button restores messages and call
								// logs before deleting, while its negative button still deletes,
								// just without restoring; it does not abort.
								AlertDialog.Builder build = new AlertDialog.Builder(
										PrivacySpaceDeleteBlockListActivity.this);
								build.setTitle(R.string.str_restore_history);
								build.setMessage(R.string.str_del_contacts_txt);
								build.setPositiveButton(R.string.str_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											
											excuteRestoreTask();
										}
									});
								build.setNegativeButton(R.string.str_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											excuteDeleteTask();
										}
									});
								build.show();
							}
						});
					build.setNegativeButton(R.string.str_cancel, null);
					build.show();
				}
			}

		});

		mBtnCancel = (Button) findViewById(R.id.cancelBtn);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
			Intent intent = new Intent(PrivacySpaceDeleteBlockListActivity.this,
						PrivacySpaceBlockListActivity.class);
				// CLEAR_TOP removes any activities above an existing PrivacySpaceBlockListActivity
				// in the task instead of stacking a new one on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onPause() {
		// Every task is flagged canceled and the screen finishes, so any way of leaving it ends
		// it; RestoreTask and DeleteTask stop their loops on that flag before the next contact.
		ensureCancelAllTask();
		finish();
		LogHelper.d(TAG, "pause ...");

		super.onPause();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back explicitly starts the block-list activity and finishes this one; returning true
		// keeps the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(PrivacySpaceDeleteBlockListActivity.this,
					PrivacySpaceBlockListActivity.class);
			startActivity(intent);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private class ImportTask extends AsyncTask<Integer, String, Boolean> {

		private final String TAG = ImportTask.class.getSimpleName();

		private boolean isCanceled = false;
		/**
		 * Read from the UI thread by excuteImportTask, hence the synchronized accessors.
		 */
		private boolean isRunning = false;

		public synchronized void setCancel(boolean b) {
			this.isCanceled = b;
		}

		public synchronized void setRunning(boolean b) {
			this.isRunning = b;
		}

		public synchronized boolean isRunning() {
			return this.isRunning;
		}

		@Override
		protected void onPreExecute() {
			setCancel(false);
			setRunning(true);

			mDialog = new ProgressDialog(PrivacySpaceDeleteBlockListActivity.this);
			mDialog.setMessage(PrivacySpaceDeleteBlockListActivity.this.getText(R.string.str_loading));
			// Not cancelable, so the list cannot be touched while contacts load.
			mDialog.setCancelable(false);
			mDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			mContactsList = ContactManager.getInstance().queryPrivacyContacts();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// dismiss can throw IllegalArgumentException when the dialog's window is no longer
			// attached; it is caught and logged so the adapter is still set.
			try {
				if (null != mDialog) {
					mDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			// The adapter wraps the same list instance, so selection changes on its Contacts are
			// seen by the tasks that walk mContactsList.
			mListView.setAdapter(new PrivacySpaceDeleteBlockListAdapter(PrivacySpaceDeleteBlockListActivity.this,
					mContactsList));

			setCancel(false);
			setRunning(false);
			super.onPostExecute(result);
		}

	}

	private void ensureCancelAllTask() {
		cancelImportTask();
		cancelRestoreTask();
		cancelDeleteTask();
	}

	private void cancelImportTask() {
		if (null != mImportTask) {
			mImportTask.setCancel(true);
		}
	}

	private void cancelRestoreTask() {
		if (null != mRestoreTask) {
			mRestoreTask.setCancel(true);
		}
	}

	private void cancelDeleteTask() {
		if (null != mDeleteTask) {
			mDeleteTask.setCancel(true);
		}
	}

	private void excuteImportTask() {
		// At most one import runs at a time; a request while one is running is only logged.
		if (null != mImportTask && mImportTask.isRunning()) {
			LogHelper.i(TAG, "Last ImportTask is...RUNNING");
		} else {
			mImportTask = new ImportTask();
			mImportTask.execute();
			LogHelper.i(TAG, "New ImportTask is...START");
		}
	}

	private void excuteRestoreTask() {
		if (null != mRestoreTask && mRestoreTask.isRunning()) {
			LogHelper.i(TAG, "Last DeleteTask is...RUNNING");
		} else {
			mRestoreTask = new RestoreTask();
			mRestoreTask.execute();
			LogHelper.i(TAG, "New DeleteTask is...START");
		}
	}
	
	private void excuteDeleteTask() {
		if (null != mDeleteTask && mDeleteTask.isRunning()) {
			LogHelper.i(TAG, "Last DeleteTask is...RUNNING");
		} else {
			mDeleteTask = new DeleteTask();
			mDeleteTask.execute();
			LogHelper.i(TAG, "New DeleteTask is...START");
		}
	}

	private class RestoreTask extends AsyncTask<Integer, String, Boolean> {

		private final String TAG = RestoreTask.class.getSimpleName();

		/**
		 * volatile because setCancel runs on the UI thread while doInBackground polls the flag
		 * without taking the lock.
		 */
		private volatile boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean b) {
			this.isCanceled = b;

			// The same flag is also handed to SystemManager.setCancelInsertCalllogs, and resetting
			// it to false clears that setting too.
			SystemManager.getInstance().setCancelInsertCalllogs(b);
		}

		public synchronized void setRunning(boolean b) {
			this.isRunning = b;
		}

		public synchronized boolean isRunning() {
			return this.isRunning;
		}

		@Override
		protected void onPreExecute() {
			setCancel(false);
			setRunning(true);

			mDialog = new ProgressDialog(PrivacySpaceDeleteBlockListActivity.this);
			mDialog.setMessage(PrivacySpaceDeleteBlockListActivity.this.getText(R.string.str_restoring));
			mDialog.setCancelable(false);
			mDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// SMS watching is paused for the whole loop and again around each
			// restorePrivateSmsToSystemSms call, then resumed after each call and once more after
			// the loop.
			SMSObserver.stopWatching();
			for (Contact entity : mContactsList) {
				String str;
				if (isCanceled) {
					LogHelper.d(TAG, "isCacneled, interrupt loop.");
					break;
				}

				if (entity.isSelected()) {
					str = entity.getNumberFormatted();

					SMSObserver.stopWatching();
					// Cancel is checked again just before the SMS restore, so a contact whose
					// restore has not begun is skipped entirely.
					if (isCanceled) {
						LogHelper.d(TAG, "isCacneled, interrupt loop.");
						break;
					}
					SmsUtil.getInstance().restorePrivateSmsToSystemSms(str);
					SMSObserver.startWatching();

					// Restoring SMS and call logs comes before deleting the contact, its private
					// SMS and its call logs, so private copies are removed only after they have
					// been written back.
					CallLogUtil.getInstance().restorePrivateCallLogToSystemCallLog(str);

					ContactManager.getInstance().deleteContact(entity);

					IntactSMS.getInstance().deleteSmsByFormattedNumber(str);

					CallLogManager.getInstance().deleteCallLog(str);
				}
			}
			SMSObserver.startWatching();
			mContactsList = ContactManager.getInstance().queryPrivacyContacts();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (null != mDialog) {
					mDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			LogHelper.d(TAG, "[RestoreTask] OVER ...");

			// When canceled (as from onPause) the activity is already finishing, so navigation is
			// skipped.
			if (!isCanceled) {
				Intent intent = new Intent(PrivacySpaceDeleteBlockListActivity.this,
						PrivacySpaceBlockListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}

			// Flags are reset so a later excuteRestoreTask can start a new task; this also clears
			// the SystemManager cancel setting.
			setCancel(false);
			setRunning(false);

			super.onPostExecute(result);
		}

	}


	private class DeleteTask extends AsyncTask<Integer, String, Boolean> {

		private final String TAG = DeleteTask.class.getSimpleName();

		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean b) {
			this.isCanceled = b;
		}

		public synchronized void setRunning(boolean b) {
			this.isRunning = b;
		}

		public synchronized boolean isRunning() {
			return this.isRunning;
		}

		@Override
		protected void onPreExecute() {
			setCancel(false);
			setRunning(true);

			mDialog = new ProgressDialog(PrivacySpaceDeleteBlockListActivity.this);
			mDialog.setMessage(PrivacySpaceDeleteBlockListActivity.this.getText(R.string.str_delete));
			mDialog.setCancelable(false);
			mDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Same walk as RestoreTask but without restoring: each selected contact, its private
			// SMS by formatted number and its call logs are deleted.
			for (Contact entity : mContactsList) {
				String str;
				if (isCanceled) {
					LogHelper.d(TAG, "isCacneled, interrupt loop.");
					break;
				}

				if (entity.isSelected()) {
					str = entity.getNumberFormatted();

					ContactManager.getInstance().deleteContact(entity);

					IntactSMS.getInstance().deleteSmsByFormattedNumber(str);
					
					CallLogManager.getInstance().deleteCallLog(str);
				}
			}

			mContactsList = ContactManager.getInstance().queryPrivacyContacts();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (null != mDialog) {
					mDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			
			setCancel(false);
			setRunning(false);

				// Unlike RestoreTask, this navigates back whether or not the task was canceled.
				Intent intent = new Intent(PrivacySpaceDeleteBlockListActivity.this,
						PrivacySpaceBlockListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
	

			super.onPostExecute(result);
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 and 3 are the cases matched in onOptionsItemSelected.
		menu.add(0, 2, 1, R.string.str_select_all);
		menu.add(0, 3, 1, R.string.str_deselect_all);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PrivacySpaceDeleteBlockListAdapter adapter = (PrivacySpaceDeleteBlockListAdapter) mListView.getAdapter();
		switch (item.getItemId()) {
		case 2: {// Select All
			// Rows are read through the list view up to the list size, and the count is set
			// directly: with 5 contacts, Select All leaves mCountSelected at 5 and Deselect All at
			// 0.
			for (int i = 0; i < mContactsList.size(); i++) {
				Contact aPrivateSpaceContact = (Contact) mListView.getItemAtPosition(i);
				aPrivateSpaceContact.setSelected(true);
			}
			adapter.notifyDataSetChanged();
			mCountSelected = mContactsList.size();
			LogHelper.e(TAG, "mCountSelected ="	+ mCountSelected);
			break;
		}
		case 3: {// Deselect All
			for (int i = 0; i < mContactsList.size(); i++) {
				Contact aPrivateSpaceContact = (Contact) mListView.getItemAtPosition(i);
				aPrivateSpaceContact.setSelected(false);
			}
			adapter.notifyDataSetChanged();
			mCountSelected = 0;
			LogHelper.e(TAG, "mCountSelected ="	+ mCountSelected);
			break;
		}
		}

		return false;
	}
	

}
