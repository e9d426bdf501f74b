/*
 * Shows the device's SMS grouped by address in a checkable list and erases them through
 * SystemManager. On create, an import task loads the rows on a worker thread behind a modal
 * progress dialog and then sets a new adapter over mSystemSMSList. Taps flip an item's selected
 * flag and keep countSelected in step, and the options menu can select or clear every row. After
 * confirmation, the delete button starts a delete task that passes mSystemSMSList to
 * SystemManager, reloads, and shows the new list, or starts a fresh import if it was cancelled.
 * Both tasks share mSystemSMSList and mDialogForSMS, and onPause flags any started task as
 * cancelled.
 */
package com.torteren.privacy.ui.activity.systemeraser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.telnotra.util.UIUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.model.SystemSMS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PrivacyEraserSmsActivity extends Activity {
	public static final String TAG = PrivacyEraserSmsActivity.class
			.getSimpleName();
	/**
	 * Rows on screen; each new adapter wraps this list object, and the worker thread fills it
	 * through loadSystemSMS while the delete task replaces it.
	 */
	List<SystemSMS> mSystemSMSList = new ArrayList<SystemSMS>();
	/**
	 * Number of ticked rows, kept by the tap handler and by selectAll and deSelectAll; the delete
	 * button reads it to tell whether anything is chosen.
	 */
	private int countSelected;
	/**
	 * Row count of the list last shown, set only when a task ends; 0 empties the options menu and
	 * makes the delete button show the empty message.
	 */
	private int countSystemSMSListSize;
	private ListView mListView;
	private Button deleteBtn;
	private SystemSMS mSystemSMS;
	/**
	 * One dialog field for both tasks; each onPreExecute replaces it, and each onPostExecute
	 * dismisses whichever it holds then.
	 */
	private ProgressDialog mDialogForSMS;

	/**
	 * Option menu item ids; onOptionsItemSelected switches on them.
	 */
	private static final int SELECT_ALL = Menu.FIRST;
	private static final int DESELECT_ALL = Menu.FIRST + 1;
	
	/**
	 * Hold the last task started so onPause can flag it and the excute methods can skip a second
	 * start while one runs.
	 */
	private importTask 				mImportTask = null;
	private DeleteSelectedTask 		mDeleteTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_eraser_log_list);

		countSelected = 0;
		deleteBtn = (Button) findViewById(R.id.delete);
		mListView = (ListView) findViewById(R.id.MyListView);
		// add listview
		showListView();
		clickDeleteBtn();
	}

	private void showListView() {
		// A cache colour hint of 0 (transparent) lets the list background show while scrolling.
		mListView.setCacheColorHint(0);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The adapter is fetched on each tap because every finished load sets a
						// new one.
						PrivacyEraserSmsAdapter adapter = (PrivacyEraserSmsAdapter) parent
								.getAdapter();
						mSystemSMS = (SystemSMS) parent
								.getItemAtPosition(position);
						// The row's check box is drawn from isSelected, so notifyDataSetChanged
						// redraws the tick.
						mSystemSMS.setSelected(!mSystemSMS.isSelected());

						adapter.notifyDataSetChanged();
						// The counter follows the new state: a tick adds 1, an untick takes 1
						// away.
						if (mSystemSMS.isSelected()) {
							countSelected = countSelected + 1;

							LogHelper.e(TAG, "countSelected = "
									+ countSelected);
						} else {
							countSelected = countSelected - 1;

							LogHelper.e(TAG, "countSelected = "
									+ countSelected);
						}

					}
				});
		// The list has no adapter until this import ends and calls refreshListView.
		excuteImportTask();
	}

	private void refreshListView() {
		// A new adapter over the current mSystemSMSList, so a list replaced by the delete task is
		// the one shown.
		ListView mListView = (ListView) findViewById(R.id.MyListView);
		mListView.setAdapter(new PrivacyEraserSmsAdapter(this, mSystemSMSList));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		LogHelper.e(TAG, "countSystemSMSListSize = " + countSystemSMSListSize);
		// The menu is rebuilt each time it is prepared; with no rows, both items are dropped.
		if (countSystemSMSListSize != 0) {
			menu.clear();
			menu.add(0, SELECT_ALL, 1, R.string.str_select_all);
			menu.add(0, DESELECT_ALL, 1, R.string.str_select_all_no);
		} else {
			menu.clear();
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SELECT_ALL:
			selectAll();
			break;
		case DESELECT_ALL:
			deSelectAll();
			break;

		default:
			break;
		}

		// Returns false for every item, handled or not.
		return false;
	}

	private void selectAll() {
		// The menu offers this only once countSystemSMSListSize is nonzero, and that is set only
		// alongside a new adapter, so one exists here.
		PrivacyEraserSmsAdapter adapter = (PrivacyEraserSmsAdapter) mListView
				.getAdapter();

		for (SystemSMS aSystemSMS : mSystemSMSList) {
			aSystemSMS.setSelected(true);
		}
		// Every row is now ticked, so the count is the list size: 4 rows give 4.
		countSelected = mSystemSMSList.size();
		LogHelper.e(TAG, "countSelected = " + countSelected);
		adapter.notifyDataSetChanged();
	}

	private void deSelectAll() {
		PrivacyEraserSmsAdapter adapter = (PrivacyEraserSmsAdapter) mListView
				.getAdapter();
		for (SystemSMS aSystemSMS : mSystemSMSList) {
			aSystemSMS.setSelected(false);
		}
		countSelected = 0;
		LogHelper.e(TAG, "countSelected = " + countSelected);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		// Flagging does not stop the tasks at once; it also sets SystemManager's cancel flags so
		// its query and delete can stop early.
		ensureCancelAllTask();
		super.onPause();
	}
	private void ensureCancelAllTask() {
		cancelImportTask();
		cancelDeleteTask();
	}
	private void cancelImportTask() {
		if(mImportTask != null) {
			mImportTask.setCancel(true);
		}
	}
	private void cancelDeleteTask() {
		if(mDeleteTask != null) {
			mDeleteTask.setCancel(true);
		}
	}
	private void excuteImportTask() {
		// A second start while one runs is ignored, so only one import fills the shared list at a
		// time.
		if(mImportTask != null && mImportTask.isRunning()) {
			LogHelper.i(TAG, "Last ImportTask is...RUNNING");

		} else {
			mImportTask = new importTask();
			mImportTask.execute();
			LogHelper.i(TAG, "New ImportTask is...START");

		}
	}
	private void excutemDeleteTask() {
		if(mDeleteTask != null && mDeleteTask.isRunning()) {
			LogHelper.i(TAG, "Last DeleteSelectedTask is...RUNNING");

		} else {
			mDeleteTask = new DeleteSelectedTask();
			mDeleteTask.execute();
			LogHelper.i(TAG, "New DeleteSelectedTask is...START");

		}
	}
	/**
	 * Appends to mSystemSMSList without clearing it, so callers must clear it first or entries
	 * repeat. Runs on the worker thread of the import and delete tasks.
	 */
	private void loadSystemSMS() {
		
		// A copy of the raw per-message list, used below to count messages for each row.
		List<SystemSMS> tempSmsList = new ArrayList<SystemSMS>();
		
		List<SystemSMS> tempList = SystemManager.getInstance().queryAllSMS();
		SystemManager systemManager = SystemManager.getInstance();
		Iterator<SystemSMS> peopleInter = tempList.iterator();
		while (peopleInter.hasNext()) {
			
			SystemSMS aPeople = peopleInter.next();
			tempSmsList.add(aPeople);
		}
		LogHelper.e(TAG, "tempList SIZE =" + tempList.size());
	
		
		// The merged list gives one row per entry; its address, thread id and id are copied into a
		// new SystemSMS.
		List<SystemSMS> reallyList = SystemManager.getInstance()
				.mergeSMSListByNumber(tempList);
		Iterator<SystemSMS> reallyInter = reallyList.iterator();
		while (reallyInter.hasNext()) {
			
			SystemSMS aSystemSMS = reallyInter.next();
			
			// Counts raw messages with the row's address: with 3 messages from one address and 2
			// from another, the rows get counts 3 and 2.
			int count = 0;
			String address = aSystemSMS.getAddress();
			int threadId = aSystemSMS.getThreadId();
			long id = aSystemSMS.getId();
			String name = systemManager.getNameByNumber(address, address);
			
			Iterator<SystemSMS> tempSmsInter = tempSmsList.iterator();
			while (tempSmsInter.hasNext()) {
				
				SystemSMS mBlockSMS = tempSmsInter.next();
				if (mBlockSMS.getAddress().equals(address)) {
					count++;
				}
			}
			LogHelper.d(TAG, "number:" + address + "count:" + count + "threadid:"
					+ threadId);
			// A row is marked read only when its thread has no unread message.
			boolean result =SystemManager.getInstance().hasUnreadSMS(threadId);
			SystemSMS systemSMSLog = new SystemSMS();
			systemSMSLog.setId(id);
			systemSMSLog.setAddress(address);
			systemSMSLog.setName(name);
			systemSMSLog.setSmsCount(count);
			systemSMSLog.setThreadId(threadId);
			systemSMSLog.setRead(!result);
			
			// Rows are added one at a time, so a load that stops early leaves a partial list.
			mSystemSMSList.add(systemSMSLog);
			
			// Checked after each row is added, against either task's flag, since both tasks call
			// this.
			if(mImportTask != null && mImportTask.isCanceled) {
				LogHelper.d(TAG, "break load...");
				return;
			} else if (mDeleteTask != null && mDeleteTask.isCanceled) {
				LogHelper.d(TAG, "break load...");
				return;
			}
		}
		
	}
	/*
	 * Asks for confirmation on the delete button and then erases the SMS.
	 */
	private void clickDeleteBtn() {
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing loaded it shows the empty message; with rows but none ticked it
				// asks for a choice; otherwise it asks to confirm.
				if (countSystemSMSListSize != 0) {
					if (countSelected == 0) {
						AlertDialog.Builder build = new AlertDialog.Builder(
								PrivacyEraserSmsActivity.this);
						build.setMessage(R.string.str_choose_number);
						build.setPositiveButton(R.string.str_ok, null);
						build.show();
					} else {
						AlertDialog.Builder build = new AlertDialog.Builder(
								PrivacyEraserSmsActivity.this);
						build.setTitle(getText(R.string.str_clear_sys_sms));
						build.setMessage(getText(R.string.str_clear_sms_content));
						build.setPositiveButton(R.string.str_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										excutemDeleteTask();
										// The count is reset as soon as the task starts, not when
										// it ends.
										countSelected = 0;
									
									}
								});
						build.setNegativeButton(R.string.str_cancel, null);
						build.show();
					}
				} else {
					UIUtils.showAlertDialogWithOneBtn(PrivacyEraserSmsActivity.this, R.string.str_sms_empty_for_erase, R.string.str_ok);
				}
			}

		});

	}
	
	/**
	 * Deletes on a worker thread, then reads the SMS again and shows the new list; it follows the
	 * same flag pattern as the import task.
	 */
	private class DeleteSelectedTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = DeleteSelectedTask.class.getSimpleName();
		private boolean isCanceled  = false;
		private boolean isRunning = false;
		/**
		 * Also sets both of SystemManager's cancel flags, for the query and for the delete, so
		 * cancelling reaches work already inside those calls.
		 */
		public synchronized void setCancel(boolean value) {
			isCanceled = value;
			SystemManager.getInstance().setCancelQueryAllSMS(value);
			SystemManager.getInstance().setCancelDeleteSystemSms(value);
		}
		public synchronized void setRunning(boolean value) {
			isRunning = value;
		}
		public synchronized boolean isRunning() {
			return isRunning;
		}
		public synchronized boolean isCancel() {
			return isCanceled;
		}
		@Override
		protected void onPreExecute() {
			// Clears any cancel left from an earlier run, including SystemManager's flags, before
			// the work starts.
			setCancel(false);
			setRunning(true);
			
			mDialogForSMS = new ProgressDialog(
					PrivacyEraserSmsActivity.this);
			mDialogForSMS.setMessage(getText(R.string.str_delete));
			// Not cancelable by the user; only onPostExecute dismisses it.
			mDialogForSMS.setCancelable(false);
			mDialogForSMS.show();
			
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			SystemManager.getInstance().deleteSystemSms(mSystemSMSList);
			// A cancel set during the delete skips the reload; onPostExecute then starts an import
			// instead.
			if(isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
				return true;
			}
			// The list is read again here, off the main thread, into a new list: the one on
			// screen stays as it is until onPostExecute shows this one.
			mSystemSMSList = new ArrayList<SystemSMS>();
			loadSystemSMS();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// As in the import task, a dialog whose window is gone throws
			// IllegalArgumentException, which is logged.
			try {
				if ( mDialogForSMS!= null ) {
					mDialogForSMS.dismiss();
				} else {
					LogHelper.e(TAG, "mDialogForSMS is null!");
				}
			} catch(IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			// Read before setCancel(false) resets it, because the branch below needs this run's
			// value.
			boolean canceled = isCanceled;
			setCancel(false);
			setRunning(false);
			if (canceled) {
				// A cancelled run may have stopped part way, so the list is read again from the
				// store, into a new list, and no success is told.
				mSystemSMSList = new ArrayList<SystemSMS>();
				excuteImportTask();
			} else {
				// The list was read again in doInBackground. The size is updated before the new
				// adapter is set.
				countSystemSMSListSize = mSystemSMSList.size();
				refreshListView();
				Toast.makeText(PrivacyEraserSmsActivity.this,
						getText(R.string.str_suc_erase_sms), Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Loads the rows on a worker thread behind a progress dialog, then shows them in a new
	 * adapter.
	 */
	private class importTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = importTask.class.getSimpleName();
		private boolean isCanceled  = false;
		private boolean isRunning = false;
		public synchronized void setCancel(boolean value) {
			isCanceled = value;
			// Only the query flag is forwarded, since this task deletes nothing.
			SystemManager.getInstance().setCancelQueryAllSMS(value);
		}
		public synchronized void setRunning(boolean value) {
			isRunning = value;
		}
		public synchronized boolean isRunning() {
			return isRunning;
		}
		public synchronized boolean isCancel() {
			return isCanceled;
		}
		@Override
		protected void onPreExecute() {
			setCancel(false);
			setRunning(true);
			
			mDialogForSMS = new ProgressDialog(
					PrivacyEraserSmsActivity.this);
			mDialogForSMS.setMessage(getText(R.string.str_loading));
			mDialogForSMS.setCancelable(false);
			mDialogForSMS.show();
			
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Checked before and after the load; the load also checks between rows.
			if(isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
				return true;
			}
			// Appends to mSystemSMSList, which is empty on the first run and cleared by the delete
			// task before it starts one.
			loadSystemSMS();
			LogHelper.e(TAG, "mSystemSMSList SIZE ="
					+ mSystemSMSList.size());
			if(isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
				return true;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if ( mDialogForSMS!= null ) {
					mDialogForSMS.dismiss();
				} else {
					LogHelper.e(TAG, "mDialogForSMS is null!");
				}
			} catch(IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			setCancel(false);
			setRunning(false);
			if(isCanceled == false) {
				// The adapter and the size are both set on the UI thread, so the menu sees them
				// together.
				refreshListView();
				countSystemSMSListSize = mSystemSMSList.size();
			}
			super.onPostExecute(result);
		}
		
	}

}
