/*
 * Lets the user tick numbers from the system call log and add them to the black list. On create,
 * importTask loads every call log in the background behind a progress dialog and hands the list to
 * the adapter. Row taps and the select-all menu item tick entries and keep a running count,
 * refusing numbers already in the black list or the private space. The add button starts AddTask,
 * which turns each ticked entry into a black-list contact and then returns to the black-list tab.
 * Both tasks share myList, myDialog and selecCount with the activity, and onPause raises their
 * cancel flags.
 */
package com.torteren.privacy.ui.activity.block.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.database.util.CallLogUtil;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.model.SystemCallLog;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.model.type.BlockType;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BlackListAddFromCalllogsActivity extends Activity {
	public final static String NUMBER = "number";

	public final static String TYPE = "type";

	public static final String DATE = "date";

	public static final String DURATION = "duration";

	private ListView list;

	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new dialog, and the matching
	 * onPostExecute dismisses it.
	 */
	ProgressDialog myDialog;

	private final String TAG = BlackListAddFromCalllogsActivity.class
			.getSimpleName();

	/**
	 * Replaced whole by importTask. The adapter wraps this same list object, so selection flags
	 * set on its items are seen by the adapter, the menu handler and AddTask alike.
	 */
	List<SystemCallLog> myList = new ArrayList<SystemCallLog>();

	/**
	 * Number of ticked rows. The add button refuses to start when it is 0, and a cancelled AddTask
	 * recounts it from the flags.
	 */
	private int selecCount = 0;

	/**
	 * Kept so a second start can be refused while one is running, and so onPause can cancel it.
	 */
	private importTask mImportTask = null;
	
	private AddTask mAddTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist_addfrom_calllogs);
		// Must run before hangdingListView, which dereferences the list field that initListView
		// sets.
		initListView();
		hangdingListView();
		handingAddBtn();
		final Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the block list on tab index 2 and, as AddTask's finish path does,
				// closes this screen.
				Intent intent = new Intent();
				intent.setClass(BlackListAddFromCalllogsActivity.this,
						BlockListTabActivity.class);
				intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);
				BlackListAddFromCalllogsActivity.this.startActivity(intent);
				BlackListAddFromCalllogsActivity.this.finish();
			}
		});
	}

	private void initListView() {
		list = (ListView) this.findViewById(R.id.MyListView);
		// A cache colour hint of 0 is transparent, so the list does not paint a solid colour
		// behind rows while scrolling.
		list.setCacheColorHint(0);
		excuteImportTask();
	}

	private void handingAddBtn() {
		final Button addBtn = (Button) this.findViewById(R.id.add);
		addBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With nothing ticked, a dialog asks the user to choose a number and no task is
				// started.
				if (BlackListAddFromCalllogsActivity.this.selecCount == 0) {
					AlertDialog.Builder build = new AlertDialog.Builder(
							BlackListAddFromCalllogsActivity.this);
					build.setMessage(BlackListAddFromCalllogsActivity.this
							.getText(R.string.str_choose_number));
					build.setPositiveButton(R.string.str_ok, null);
					build.show();
				} else {
					excuteDeleteTask();
					// Reset as soon as the task is started. If AddTask is later cancelled, its
					// onPostExecute recounts the rows that are still ticked.
					BlackListAddFromCalllogsActivity.this.selecCount = 0;
				}
			}
		});
	}

	private void hangdingListView() {

		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				BlackListAddFromCalllogsAdapter adapter = (BlackListAddFromCalllogsAdapter) BlackListAddFromCalllogsActivity.this.list
						.getAdapter();

				SystemCallLog entity = (SystemCallLog) parent
						.getItemAtPosition(index);

				// The flag is flipped first and then checked. A refused tick is flipped back in
				// the black-list and private-space cases below, so it never reaches the count.
				entity.setSelected(!entity.isSelected());
				adapter.notifyDataSetChanged();
				if (entity.isSelected()) {
					String formattedNumber = FormatPhoneNumberUtils.formatNumber(entity.getNumber());
					// The belong type is looked up by the formatted number, the same form AddTask
					// stores as the formatted number.
					int belong = ContactManager.getInstance().getContactBelongType(formattedNumber);
					
					// Numbers already in the black list or in the private space cannot be selected
					switch (belong) {
					case BelongType.BELONG_BLACK_LIST:{
						AlertDialog.Builder build = new AlertDialog.Builder(
								BlackListAddFromCalllogsActivity.this);
						build
								.setMessage(BlackListAddFromCalllogsActivity.this
										.getText(R.string.str_exist_alert));
						build.setPositiveButton(R.string.str_ok, null);
						build.show();
						entity.setSelected(!entity.isSelected());
						break;
					}
					case BelongType.BELONG_PRIVACY: {
						AlertDialog.Builder buildDlg = new AlertDialog.Builder(
								BlackListAddFromCalllogsActivity.this);
						String inAddFail = BlackListAddFromCalllogsActivity.this.getString(
								R.string.str_add_blacklist_in_private, formattedNumber);
						buildDlg.setMessage(inAddFail);
						buildDlg.setPositiveButton(R.string.str_ok, null);
						buildDlg.show();
						entity.setSelected(!entity.isSelected());
						break;
					}
					default:
						LogHelper.e(TAG, "selected" + entity.getName());
						BlackListAddFromCalllogsActivity.this.selecCount++;
						break;
					}
				} else {
					// Only accepted ticks were counted, so each untick takes one off. Example:
					// tick A and B (count 2), untick A, and the count is 1.
					BlackListAddFromCalllogsActivity.this.selecCount--;
				}
			}
		});

	}
	
	@Override
	protected void onPause() {
		// Cancels before the activity pauses. AddTask checks the flag between entries, so the
		// entry being written still finishes.
		ensureCancelAllTask();
		super.onPause();
	}

	private void ensureCancelAllTask(){
		cancelImportTask();
		cancelAddTask();
	}

	private void cancelImportTask() {
		if (mImportTask != null) {
			// Only sets a flag. The task itself keeps running until it reads the flag.
			mImportTask.setCancel(true);
		}
	}
	
	private void cancelAddTask() {
		if (mAddTask != null) {
			mAddTask.setCancel(true);
		}
	}	

	private void excuteImportTask() {
		// A start while the previous run is still marked running is only logged, so at most one
		// import is tracked at a time.
		if (null != mImportTask && mImportTask.isRunning() == true) {
			LogHelper.i(TAG, "Last ImportTask is...RUNNING");
		} else {
			mImportTask = new importTask();
			mImportTask.execute();
			LogHelper.i(TAG, "New ImportTask is...START");
		}
	}

	/**
	 * Despite its name, this starts AddTask under the same one-at-a-time rule as the import.
	 */
	private void excuteDeleteTask() {
		if (null != mAddTask && mAddTask.isRunning() == true) {
			LogHelper.i(TAG, "Last DeleteTask is...RUNNING");
		} else {
			mAddTask = new AddTask();
			mAddTask.execute();
			LogHelper.i(TAG, "New DeleteTask is...START");
		}
	}

	/**
	 * Loads the call logs off the UI thread, then builds the adapter on the UI thread.
	 */
	private class importTask extends AsyncTask<Integer, String, Boolean> {

		private final String TAG = importTask.class.getSimpleName();

		private boolean isCanceled = false;

		private boolean isRunning = false;

		/**
		 * Synchronized so the flags are seen consistently between the UI thread that sets them and
		 * the worker thread.
		 */
		public synchronized void setCancel(boolean cancel) {
			this.isCanceled = cancel;
		}

		public synchronized void setRunning(boolean running) {
			this.isRunning = running;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		protected void onPreExecute() {
			this.setCancel(false);
			this.setRunning(true);
			// Not cancellable, so the dialog stays up until onPostExecute dismisses it.
			myDialog = new ProgressDialog(BlackListAddFromCalllogsActivity.this);
			myDialog.setMessage(getText(R.string.str_loading));
			myDialog.setCancelable(false);

			myDialog.setCancelable(false);
			myDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			// Runs on the worker thread. The new list replaces the old one, so selections made
			// earlier are dropped.
			myList = SystemManager.getInstance().queryAllCallLogs();

			LogHelper.e(TAG, "myList SIZE =" + myList.size());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// dismiss can throw IllegalArgumentException when the dialog's window is no longer
				// attached. The exception is logged so the list is still set up.
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}

			this.setCancel(false);
			this.setRunning(false);
			// This local shadows the field but resolves to the same view through findViewById.
			ListView list;
			list = (ListView) findViewById(R.id.MyListView);
			// The adapter wraps myList itself rather than a copy, which is why toggling an item's
			// flag and calling notifyDataSetChanged updates the checkbox.
			BlackListAddFromCalllogsAdapter ad = new BlackListAddFromCalllogsAdapter(
					BlackListAddFromCalllogsActivity.this, myList);
			list.setAdapter(ad);
			super.onPostExecute(result);
		}
	}

	/**
	 * Writes every ticked call log entry into the black list on the worker thread, then either
	 * stays on the list if cancelled or opens the black-list tab.
	 */
	private class AddTask extends AsyncTask<Integer, String, Boolean> {

		private final String TAG = importTask.class.getSimpleName();

		private boolean isCanceled = false;

		private boolean isRunning = false;

		public synchronized void setCancel(boolean cancel) {
			this.isCanceled = cancel;
		}

		public synchronized void setRunning(boolean running) {
			this.isRunning = running;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		protected void onPreExecute() {
			this.setCancel(false);
			this.setRunning(true);
			myDialog = new ProgressDialog(BlackListAddFromCalllogsActivity.this);
			myDialog.setMessage(getText(R.string.str_add));
			myDialog.setCancelable(false);
			myDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Walks the shared myList in order and checks the cancel flag before each entry.
			for (SystemCallLog aBlockCalllog : myList) {
				if (this.isCanceled) {
					LogHelper.d(TAG, "isCacneled, interrupt loop.");
					break;
				}
				
				if (aBlockCalllog.isSelected()) {
					Contact mBlockContact = new Contact();
					// The name is looked up from the system by the raw number, while the contact
					// keeps both the raw and the formatted number.
					String name = SystemManager.getInstance().getNameByAddr(
							aBlockCalllog.getNumber());
					mBlockContact.setName(name);
					mBlockContact.setNumber(aBlockCalllog.getNumber());
					mBlockContact.setNumberFormatted(FormatPhoneNumberUtils.formatNumber(aBlockCalllog.getNumber()));
					
					// Each added number blocks everything and is filed under the black list.
					mBlockContact.setBlockType(BlockType.BLOCK_ALL);
					mBlockContact.setBelong(BelongType.BELONG_BLACK_LIST);
					ContactManager.getInstance().addBlackListContact(
					 mBlockContact);
					
					// Existing system SMS are carried over by raw number, and call logs by
					// formatted number.
					SmsUtil.getInstance().addSystemSmsToBlackListSms(mBlockContact.getNumber());
					CallLogUtil.getInstance().addSystemCallLogToBlackListCallLog(mBlockContact.getNumberFormatted());
					// Unticked once added, so a cancelled run leaves ticked only the rows still to add.
					aBlockCalllog.setSelected(false);
				}

			}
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

			// Cancelled runs stay on this screen. Finished runs open the black-list tab, close
			// this screen and show a toast.
			if (this.isCanceled) {
				// A run stopped by onPause stays on this list, with the rows not yet added still
				// ticked and counted.
				for (SystemCallLog aBlockCalllog : myList) {
					if (aBlockCalllog.isSelected()) selecCount++;
				}
				((BlackListAddFromCalllogsAdapter) list.getAdapter()).notifyDataSetChanged();
			} else {
				Intent intent = new Intent();
				intent.setClass(BlackListAddFromCalllogsActivity.this,
						BlockListTabActivity.class);
				intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);
				BlackListAddFromCalllogsActivity.this.startActivity(intent);
				BlackListAddFromCalllogsActivity.this.finish();
				Toast.makeText(BlackListAddFromCalllogsActivity.this,
						BlackListAddFromCalllogsActivity.this
								.getText(R.string.str_import),
						Toast.LENGTH_LONG).show();
			}
			// Cleared last, so excuteDeleteTask can start a new run only after this one has fully
			// finished.
			this.setCancel(false);
			this.setRunning(false);
			super.onPostExecute(result);
		}
	}

	/**
	 * Removes duplicates as SystemCallLog's equals and hashCode define them, and does not keep the
	 * original order. The caller's list is emptied and a new list is returned, so with [A, B, A]
	 * the argument becomes [] and the result holds A and B.
	 */
	public List<SystemCallLog> mergeTempList(List<SystemCallLog> tempList) {
		Set<SystemCallLog> set = new HashSet<SystemCallLog>(tempList);
		tempList.clear();
		tempList = new ArrayList<SystemCallLog>(set);
		return tempList;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 and 3 are the cases handled in onOptionsItemSelected.
		menu.add(0, 2, 1, R.string.str_select_all);
		menu.add(0, 3, 1, R.string.str_deselect_all);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A placeholder only; each loop pass replaces it with the item at position i.
		SystemCallLog aBlockCalllog = new SystemCallLog();
		BlackListAddFromCalllogsAdapter adapter = (BlackListAddFromCalllogsAdapter) list
				.getAdapter();
		switch (item.getItemId()) {
		case 2:
			// Rebuilt from zero so the count equals exactly the rows this pass ticks.
			selecCount = 0;
			for (int i = 0; i < this.myList.size(); i++) {
				// Positions index the adapter that wraps myList, so 0 to myList.size() - 1 covers
				// every row.
				aBlockCalllog = (SystemCallLog) list.getItemAtPosition(i);
				// As with a click, numbers in the black list (1) or the private space (2) stay
				// unselected and uncounted.
				int belong = ContactManager.getInstance().getContactBelongType(
						FormatPhoneNumberUtils.formatNumber(aBlockCalllog.getNumber()));
				aBlockCalllog.setSelected(belong != BelongType.BELONG_BLACK_LIST && belong != BelongType.BELONG_PRIVACY);
				if (aBlockCalllog.isSelected()) selecCount++;
			}
			adapter.notifyDataSetChanged();
			break;
		case 3:
			for (int i = 0; i < this.myList.size(); i++) {
				aBlockCalllog = (SystemCallLog) list.getItemAtPosition(i);
				aBlockCalllog.setSelected(false);
			}
			adapter.notifyDataSetChanged();
			// Unticking every row leaves nothing selected, so the count goes straight back to 0.
			selecCount = 0;
			break;
		}

		// Returns false even when an item was handled.
		return false;
	}
}
