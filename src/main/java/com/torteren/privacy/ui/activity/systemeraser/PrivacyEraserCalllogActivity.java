/*
 * Lists call-log entries grouped by phone number and lets the user tick rows, then erase the
 * ticked entries or the whole call log. onCreate wires row taps and the delete button, then starts
 * importTask, which fills myList in the background and, back on the UI thread, binds it to a
 * PrivacyEraserCalllogAdapter and stores its size in countSystemCallLogListSize. That size decides
 * whether the options menu offers clearing all and whether the delete button goes on.
 * DeleteSelectedTask and DeleteAllTask ask SystemManager to delete, then trim the adapter, which
 * works on myList itself, so the stored size follows. All three tasks share one progress dialog
 * field and are flagged as cancelled in onPause.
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
import com.torteren.privacy.model.SystemCallLog;

import java.util.ArrayList;
import java.util.List;

public class PrivacyEraserCalllogActivity extends Activity {

	public static final String TAG = PrivacyEraserCalllogActivity.class.getSimpleName();
	/**
	 * Rows shown in the list, one per number; importTask appends to it and the adapter is built on
	 * this same list, so adapter removals shrink it too.
	 */
	private List<SystemCallLog> myList = new ArrayList<SystemCallLog>();
	private SystemCallLog mySystemCallLog;
	public static final String SMS_URI_ALL = "content://sms/";
	/**
	 * Number of ticked rows, kept by the tap handler; it is only compared with zero before a
	 * selective delete and is reset to 0 once one is confirmed.
	 */
	private int countSelected;
	/**
	 * Progress dialog shared by all three tasks: each task's onPreExecute replaces it and its
	 * onPostExecute dismisses it.
	 */
	private ProgressDialog myDialog;
	private ListView list;
	private static final int CLEAR_CALLLOG = 1;
	private Button deleteBtn;
	private importTask mImportTask = null;
	private DeleteSelectedTask mDeleteTask = null;
	private DeleteAllTask mDeleteAllTask = null;
	/**
	 * Row count after the last import or delete; zero hides the clear-all menu item and makes the
	 * delete button show the empty notice instead.
	 */
	private int countSystemCallLogListSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog_sms_logs_eraser);
		countSelected = 0;
		deleteBtn = (Button) findViewById(R.id.delete);

		list = (ListView) findViewById(R.id.MyListView);
		list.setCacheColorHint(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PrivacyEraserCalllogAdapter adapter = ((PrivacyEraserCalllogAdapter) parent
						.getAdapter());
				mySystemCallLog = (SystemCallLog) parent.getItemAtPosition(position);
				// The row's own flag is what getView reads to tick its checkbox, so the adapter
				// must be told to redraw after toggling it.
				mySystemCallLog.setSelected(!mySystemCallLog.isSelected());
				adapter.notifyDataSetChanged();
				if (mySystemCallLog.isSelected()) {
					countSelected++;
					LogHelper.e(TAG, "countSelected = " + countSelected);
				} else {
					countSelected--;
					LogHelper.e(TAG, "countSelected = " + countSelected);
				}
			}
		});
		// Loading starts at once, and the delete button's handler sees countSystemCallLogListSize
		// as 0 until the import has finished.
		excuteImportTask();
		clickDeleteBtn();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		LogHelper.e(TAG, "countSystemCallLogListSize = " + countSystemCallLogListSize);
		// Rebuilt each time the menu is about to show, so the clear item appears only while there
		// are rows.
		if(countSystemCallLogListSize != 0){
			menu.clear();
			menu.add(Menu.NONE, CLEAR_CALLLOG, 1, R.string.str_clear_calllog);
		}else{
			menu.clear();
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case CLEAR_CALLLOG: {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(R.string.str_sure_del_cal);
			build.setMessage(R.string.str_sure_del_ok);
			build.setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Every row is ticked first so the list shows all rows as chosen; the
							// task itself calls deleteAllCalllogs, which takes no list.
							selectAll();
							excutemDeleteAllTask();
						}
					});
			build.setNegativeButton(R.string.str_cancel, null);
			build.show();
			break;
		}
		}
		return false;
	}

	private void selectAll() {
		PrivacyEraserCalllogAdapter psblAdapter = ((PrivacyEraserCalllogAdapter) list
				.getAdapter());
		for(SystemCallLog mSystemCallLog : myList){
			mSystemCallLog.setSelected(true);
		}
		psblAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		// Only flags are set here and no task thread is stopped; DeleteSelectedTask also passes
		// its flag to SystemManager and is the only task that acts on it when it finishes.
		ensureCancelAllTask();
		super.onPause();
	}

	private void ensureCancelAllTask() {
		cancelImportTask();
		cancelDeleteTask();
		cancelDeleteAllTask();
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
	
	private void cancelDeleteAllTask() {
		if (mDeleteAllTask != null) {
			mDeleteAllTask.setCancel(true);
		}
	}
	

	/**
	 * An AsyncTask can execute only once, so each start makes a new instance; a start while the
	 * last one is still running is dropped with a log line.
	 */
	private void excuteImportTask() {
		if (mImportTask == null || !mImportTask.isRunning()) {
			mImportTask = new importTask();
			mImportTask.execute();
			LogHelper.i(TAG, "New ImportTask is...START");
		} else {
			LogHelper.i(TAG, "Last ImportTask is...RUNNING");
		}
	}
	
	/**
	 * Same guard as excuteImportTask, for the selective delete.
	 */
	private void excutemDeleteTask() {
		if (mDeleteTask == null || !mDeleteTask.isRunning()) {
			mDeleteTask = new DeleteSelectedTask();
			mDeleteTask.execute();
			LogHelper.i(TAG, "New DeleteSelectedTask is...START");
		} else {
			LogHelper.i(TAG, "Last DeleteSelectedTask is...RUNNING");
		}
	}
	
	private void excutemDeleteAllTask() {
		if (mDeleteAllTask == null || !mDeleteAllTask.isRunning()) {
			mDeleteAllTask = new DeleteAllTask();
			mDeleteAllTask.execute();
			LogHelper.i(TAG, "New mDeleteAllTask is...START");
		} else {
			LogHelper.i(TAG, "Last mDeleteAllTask is...RUNNING");
		}
	}

	private void clickDeleteBtn() {
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three outcomes: no rows shows the empty notice, rows with none ticked asks the
				// user to pick, otherwise a confirm dialog starts the selective delete.
				if(countSystemCallLogListSize != 0){
					if (countSelected == 0) {
						AlertDialog.Builder build = new AlertDialog.Builder(
								PrivacyEraserCalllogActivity.this);
						build.setMessage(R.string.str_choose_number);
						build.setPositiveButton(R.string.str_ok, null);
						build.show();
	
					} else {
						AlertDialog.Builder build = new AlertDialog.Builder(
								PrivacyEraserCalllogActivity.this);
						build.setTitle(R.string.str_sure_del_cal);
						build.setMessage(R.string.str_sure_del_ok);
						build.setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {										
										excutemDeleteTask();
										// Cleared as soon as the delete is confirmed, before the
										// task has run.
										countSelected = 0;
									}
								});
						build.setNegativeButton(R.string.str_cancel, null);
						build.show();
					}
				}else{
					UIUtils.showAlertDialogWithOneBtn(PrivacyEraserCalllogActivity.this, R.string.str_calllog_empty_for_erase, R.string.str_ok);
				}
			}
		});
	}
	
	/**
	 * Builds myList from the system call log; its flag setters and isRunning are synchronized on
	 * the task instance.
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
		protected Boolean doInBackground(Integer... params) {
			List<SystemCallLog> tempList = new ArrayList<SystemCallLog>();
			List<SystemCallLog> mergeTempList = new ArrayList<SystemCallLog>();
			List<SystemCallLog> copyTempList = new ArrayList<SystemCallLog>();

			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}

			// copyTempList holds the raw entries apart from tempList, which is handed to
			// mergeCallLogListByNumber; the per-number counts below read the copy.
			tempList = SystemManager.getInstance().queryAllCallLog();
			for (SystemCallLog calllog : tempList) {
				copyTempList.add(calllog);
			}

			LogHelper.e(TAG, "tempList SIZE =" + tempList.size());
			mergeTempList = SystemManager.getInstance().mergeCallLogListByNumber(tempList);
			// One row per merged entry: num counts raw entries with the same number, so three
			// calls from one number and one from another give two rows with 3 and 1; count is that
			// number's unlooked missed calls.
			for (SystemCallLog mergeCallLog : mergeTempList) {
				String name = mergeCallLog.getName();
				String number = mergeCallLog.getNumber();
				int num = 0;
				for (SystemCallLog mSystemCallLog : copyTempList) {
					if (mSystemCallLog.getNumber().equals(number)) {
						num++;
					}
				}
				LogHelper.e(TAG, number + "has" + num + "calllogs");

				int count = SystemManager.getInstance().queryUnlookedMissedCallsCount(number);
				SystemCallLog mSystemCallLog = new SystemCallLog();
				mSystemCallLog.setName(name);
				mSystemCallLog.setNumber(number);
				mSystemCallLog.setSumCalllogs(num);
				mSystemCallLog.setSumMissedCalllogs(count);
				// myList is filled from this background thread; an adapter is only built on it in
				// onPostExecute.
				myList.add(mSystemCallLog);
			}
			LogHelper.e(TAG, "myList SIZE =" + myList.size());
			return true;
		}

		@Override
		protected void onPreExecute() {
			setCancel(false);
			setRunning(true);

			// Shown before loading starts; onPostExecute catches and logs an
			// IllegalArgumentException from dismiss so the list still gets bound.
			myDialog = new ProgressDialog(PrivacyEraserCalllogActivity.this);
			myDialog.setMessage(PrivacyEraserCalllogActivity.this
					.getText(R.string.str_loading));
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.e(TAG, "myDialog is null!");
				}

			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			setCancel(false);
			setRunning(false);

			// A new adapter on myList each time, so after a re-import the list shows the fresh
			// rows.
			ListView list = (ListView) findViewById(R.id.MyListView);
			list.setAdapter(new PrivacyEraserCalllogAdapter(
					PrivacyEraserCalllogActivity.this, myList));
			countSystemCallLogListSize = myList.size();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Hands the whole of myList to SystemManager.deleteCalllogs, then, unless cancelled, drops the
	 * ticked rows from the adapter.
	 */
	private class DeleteSelectedTask extends AsyncTask<Integer, String, Boolean>{
		private final String TAG = DeleteSelectedTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean cancel) {
			isCanceled = cancel;
			// The flag is also passed to SystemManager, and onPreExecute clears it there before
			// each new run.
			SystemManager.getInstance().setCancelDeleteCalllogs(cancel);
		}

		public synchronized void setRunning(boolean running) {
			isRunning = running;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}
			SystemManager.getInstance().deleteCalllogs(myList);
			return true;
		}
		
		@Override
		protected void onPreExecute() {
			setCancel(false);
			setRunning(true);

			myDialog = new ProgressDialog(PrivacyEraserCalllogActivity.this);
			myDialog.setMessage(PrivacyEraserCalllogActivity.this.getText(R.string.str_delete));
			myDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.e(TAG, "myDialog is null!");
				}

			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			// Read before setCancel(false) below resets it, otherwise the cancel branch could
			// never be taken.
			boolean canceled = isCanceled;
			setCancel(false);
			setRunning(false);

			if (canceled) {
				// A cancelled delete may have stopped part way, so the list is read again from the
				// call log, into a new list, and no success is told.
				myList = new ArrayList<SystemCallLog>();
				excuteImportTask();
			} else {
				PrivacyEraserCalllogAdapter psblAdapter = ((PrivacyEraserCalllogAdapter) list.getAdapter());
				psblAdapter.removeBySelect();
				Toast.makeText(PrivacyEraserCalllogActivity.this,
						PrivacyEraserCalllogActivity.this.getText(R.string.str_suc_erase_call).toString(),Toast.LENGTH_SHORT).show();
				// myList has already shrunk through removeBySelect, since the adapter works on
				// that list.
				countSystemCallLogListSize = myList.size();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Erases the whole call log through SystemManager and empties the list; unlike
	 * DeleteSelectedTask it has no cancelled branch.
	 */
	private class DeleteAllTask extends AsyncTask<Integer, String, Boolean>{
		
		private final String TAG = DeleteAllTask.class.getSimpleName();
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
		protected Boolean doInBackground(Integer... params) {
			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}
			SystemManager.getInstance().deleteAllCalllogs();
			return true;
		}
		
		@Override
		protected void onPreExecute() {

			setCancel(false);
			setRunning(true);

			myDialog = new ProgressDialog(PrivacyEraserCalllogActivity.this);
			myDialog.setMessage(PrivacyEraserCalllogActivity.this
					.getText(R.string.str_delete));
			myDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.e(TAG, "myDialog is null!");
				}

			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			setCancel(false);
			setRunning(false);

			PrivacyEraserCalllogAdapter psblAdapter = ((PrivacyEraserCalllogAdapter) list.getAdapter());
			// Clearing the adapter clears myList with it, so the size stored below is 0.
			psblAdapter.removeAll();
			Toast.makeText(PrivacyEraserCalllogActivity.this,
					PrivacyEraserCalllogActivity.this.getText(R.string.message_for_suc_erase_all_calllogs),
					Toast.LENGTH_SHORT).show();
			countSystemCallLogListSize = myList.size();
			super.onPostExecute(result);
		}
		
	}

}
