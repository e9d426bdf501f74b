/*
 * Shows the call log of one contact, passed in the launching intent under "aPrivateSpaceContact",
 * and lets the user call the contact, open an SMS conversation for an entry, delete one entry or
 * clear the whole log. onResume builds the layout, reads the contact and starts ImportTask, which
 * loads the entries in the background and installs a PrivacySpaceCalllogConversationAdapter on the
 * list. DeleteTask and DeleteAllTask change the database the same way, then update that adapter
 * instead of reloading. All three tasks share the myDialog and listView fields: each shows a
 * non-cancelable progress dialog in onPreExecute and dismisses it in onPostExecute. onPause
 * finishes the activity, so each instance is shown only once.
 */
package com.torteren.privacy.ui.activity.privatespace.calllog;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.R;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.model.CallLog;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceBlockListActivity;
import com.torteren.privacy.ui.activity.privatespace.sms.PrivacySpaceSmsConversationActivity;

import java.util.ArrayList;
import java.util.List;

public class PrivacySpaceCalllogConversationActivity extends Activity {

	private final String TAG = "PrivacySpaceCalllogConversationActivity";
	/**
	 * Options-menu id 0 for clear-all; the context-menu ids below start at Menu.FIRST (1), giving
	 * 1, 2 and 3, so the two sets never collide.
	 */
	private static final int CLEAR_ALL_CALLLOG = 0;
	private static final int CALL = Menu.FIRST;
	private static final int SEND_MESSAGE = Menu.FIRST + 1;
	private static final int DELETE = Menu.FIRST + 2;

	/**
	 * Set in setTitle from the intent extra and later read by the call button, ImportTask and
	 * DeleteAllTask.
	 */
	private Contact aPrivateSpaceContact;

	/**
	 * Replaced by ImportTask; the adapter is built over this same list, so ArrayAdapter removals
	 * also change it and context-menu positions keep matching the rows shown.
	 */
	private List<CallLog> myList = new ArrayList<CallLog>();

	private ListView listView;

	/**
	 * Each task is kept so its excute method can refuse to start a second one while it runs, and
	 * so onPause can flag it.
	 */
	private ImportTask mImportTask = null;
	private DeleteTask mDeleteTask = null;
	private DeleteAllTask mDeleteAllTask = null;

	/**
	 * Shared by all three tasks; whichever started last overwrites it.
	 */
	private ProgressDialog myDialog;
	private String mName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * setTitle must run before initListView, because initListView starts ImportTask, whose
	 * background work reads aPrivateSpaceContact.
	 */
	protected void onResume() {
		setContentView(R.layout.privacy_space_calllogs_list);
		setTitle();
		initListView();
		hangdingCallBtn();

		super.onResume();
	}

	/**
	 * The listener reads the contact at click time, so it dials whatever contact setTitle loaded;
	 * for number 5551234 the URI is "tel:5551234".
	 */
	private void hangdingCallBtn() {
		Button callBtn = (Button) findViewById(R.id.callbtn);
		callBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + aPrivateSpaceContact.getNumber()));
				startActivity(callIntent);
			}
		});

	}

	private void initListView() {
		listView = ((ListView) findViewById(R.id.MyListView));
		// A cache color hint of 0 (transparent) lets the list background show while scrolling.
		listView.setCacheColorHint(0);
		// loads the call logs of this contact into the list
		excuteImportTask();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position,
					long id) {
				// no action on item click
			}

		});

		// Enables the long-press menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	}

	private void setTitle() {
		TextView nameTextView = (TextView) this.findViewById(R.id.name);
		// The caller must supply this extra; without it, the next line throws
		// NullPointerException.
		aPrivateSpaceContact = (Contact) getIntent().getSerializableExtra("aPrivateSpaceContact");
		// The displayed name comes from a lookup by formatted number, not from the passed
		// contact's own name.
		mName = ContactManager.getInstance().getContactNameByFormattedNumber(
				aPrivateSpaceContact.getNumberFormatted());
		nameTextView.setText(mName);

	}

	/**
	 * setCancel only records a flag on each running task; finishing here means leaving the screen
	 * always ends this activity.
	 */
	protected void onPause() {
		ensureCancelAllTask();
		finish();
		LogHelper.d(TAG, "pause ...");
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(
					PrivacySpaceCalllogConversationActivity.this, PrivacySpaceBlockListActivity.class);
			startActivity(intent);
			finish();

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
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

	private void excuteImportTask() {
		// AsyncTask instances can execute only once, so a new task is made each time, but only
		// when the previous one is not flagged running.
		if (mImportTask != null && mImportTask.isRunning()) {
			LogHelper.i(TAG, "Last importTask is...RUNNING");
			return;
		}

		// create new ..
		mImportTask = new ImportTask();
		mImportTask.execute();
		LogHelper.i(TAG, "New importTask is...START");
	}

	private void excuteDeleteTask(CallLog privateSpaceCallLog) {
		if (mDeleteTask != null && mDeleteTask.isRunning()) {
			LogHelper.i(TAG, "Last mDeleteTask is...RUNNING");
			return;
		}

		// create new ..
		mDeleteTask = new DeleteTask(privateSpaceCallLog);
		mDeleteTask.execute();
		LogHelper.i(TAG, "New mDeleteTask is...START");
	}

	private void excuteDeleteAllTask() {
		if (mDeleteAllTask != null && mDeleteAllTask.isRunning()) {
			LogHelper.i(TAG, "Last DeleteAllTask is...RUNNING");
			return;
		}

		// create new ..
		mDeleteAllTask = new DeleteAllTask();
		mDeleteAllTask.execute();
		LogHelper.i(TAG, "New DeleteAllTask is...START");
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Single item with id CLEAR_ALL_CALLLOG and order 1.
		menu.add(0, CLEAR_ALL_CALLLOG, 1, getText(R.string.str_clear_calllog).toString());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case CLEAR_ALL_CALLLOG:
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				build.setTitle(R.string.str_sure_del_cal);
				build.setMessage(R.string.str_sure_del_ok);
				build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						excuteDeleteAllTask();
					}
				});
				build.setNegativeButton(R.string.str_cancel, null);
				build.show();
				break;
		}
		return false;
	}

	public void onCreateContextMenu(
			ContextMenu menu,
			View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// A throwaway adapter over myList is used only to fetch the pressed entry by position for
		// the header name.
		PrivacySpaceCalllogConversationAdapter psblAdapter = new PrivacySpaceCalllogConversationAdapter(
				PrivacySpaceCalllogConversationActivity.this, myList);
		CallLog aPrivateSpaceCallLog = psblAdapter.getItem(info.position);
		String name = ContactManager.getInstance().getContactNameByFormattedNumber(
				aPrivateSpaceCallLog.getNumberFormatted());
		menu.setHeaderTitle(name);

		menu.add(0, CALL, 0, R.string.str_menu_item_call);
		menu.add(0, SEND_MESSAGE, 0, R.string.str_menu_item_sendsms);
		menu.add(0, DELETE, 0, R.string.str_menu_item_del);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Looks up the pressed entry the same way as onCreateContextMenu, through a temporary
		// adapter over myList.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		PrivacySpaceCalllogConversationAdapter psblAdapter = new PrivacySpaceCalllogConversationAdapter(
				PrivacySpaceCalllogConversationActivity.this, myList);
		CallLog aPrivateSpaceCallLog = psblAdapter.getItem(info.position);
		switch (item.getItemId()) {
			case CALL:
				Intent callIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + aPrivateSpaceCallLog.getNumber()));
				startActivity(callIntent);
				break;
			case SEND_MESSAGE:
				// Builds a Contact marked BELONG_PRIVACY from the entry's numbers and looked-up
				// name and passes it under "privateSpaceContact", then finishes this screen.
				Intent sendMessageIntent = new Intent(
						PrivacySpaceCalllogConversationActivity.this,
						PrivacySpaceSmsConversationActivity.class);
				Contact aPrivateSpaceContact = new Contact();
				aPrivateSpaceContact.setBelong(BelongType.BELONG_PRIVACY);
				aPrivateSpaceContact.setNumber(aPrivateSpaceCallLog.getNumber());
				aPrivateSpaceContact.setNumberFormatted(aPrivateSpaceCallLog.getNumberFormatted());
				String name = ContactManager.getInstance().getContactNameByFormattedNumber(
						aPrivateSpaceCallLog.getNumberFormatted());
				aPrivateSpaceContact.setName(name);
				LogHelper.e("PrivacySpaceCalllogConversationActivity",
						"aPrivateSpaceContact.getName()=" + mName);
				sendMessageIntent.putExtra("privateSpaceContact", aPrivateSpaceContact);
				startActivity(sendMessageIntent);
				finish();
				break;
			case DELETE:
				// Deletion is ignored while an earlier DeleteTask is still flagged running.
				excuteDeleteTask(aPrivateSpaceCallLog);
				break;
		}

		// Every item is reported as handled.
		return true;
	}

	/**
	 * Deletes every log of the contact's formatted number, then empties the adapter without
	 * reloading.
	 */
	private class DeleteAllTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = DeleteAllTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;
		public synchronized void setCancel(boolean value) {
			this.isCanceled = value;
		}

		public synchronized void setRunning(boolean value) {
			this.isRunning = value;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		protected void onPreExecute() {
			setCancel(false);
			// onPreExecute runs synchronously inside execute(), so the running flag is already set
			// when excuteDeleteAllTask checks it next time.
			setRunning(true);
			myDialog = new ProgressDialog(PrivacySpaceCalllogConversationActivity.this);
			myDialog.setMessage(getText(R.string.str_delete));
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			CallLogManager callLogManager = CallLogManager.getInstance();
			callLogManager.deleteCallLog(aPrivateSpaceContact.getNumberFormatted());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// dismiss can throw IllegalArgumentException when the dialog's window is no longer
			// attached; this is caught and logged.
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			// Relies on ImportTask having already installed the adapter on the list.
			PrivacySpaceCalllogConversationAdapter adapter = (PrivacySpaceCalllogConversationAdapter) listView
					.getAdapter();
			adapter.removeAll();
			setCancel(false);
			setRunning(false);
			super.onPostExecute(result);
		}

	}

	/**
	 * Deletes one log by id, then removes entries with that id from the adapter.
	 */
	private class DeleteTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = DeleteTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;
		private CallLog mPrivateSpaceCallLog;
		public DeleteTask(CallLog aPrivateSpaceCallLog) {
			mPrivateSpaceCallLog = aPrivateSpaceCallLog;
		}

		public synchronized void setCancel(boolean value) {
			this.isCanceled = value;
		}

		public synchronized void setRunning(boolean value) {
			this.isRunning = value;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		protected void onPreExecute() {
			setCancel(false);
			setRunning(true);
			myDialog = new ProgressDialog(PrivacySpaceCalllogConversationActivity.this);
			myDialog.setMessage(getText(R.string.str_delete));
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			CallLogManager.getInstance().deleteCallLog(mPrivateSpaceCallLog.getId());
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
			PrivacySpaceCalllogConversationAdapter psblAdapter = (PrivacySpaceCalllogConversationAdapter) listView
					.getAdapter();
			// Updates only the rows shown; the database row was removed in doInBackground.
			psblAdapter.removeById(mPrivateSpaceCallLog.getId());
			myDialog.dismiss();
			setCancel(false);
			setRunning(false);
			super.onPostExecute(result);
		}

	}

	/**
	 * Marks the contact's logs read, loads them, and installs a fresh adapter on the list.
	 */
	private class ImportTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = ImportTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean value) {
			this.isCanceled = value;
		}

		public synchronized void setRunning(boolean value) {
			this.isRunning = value;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		protected void onPreExecute() {
			setCancel(false);
			setRunning(true);
			myDialog = new ProgressDialog(PrivacySpaceCalllogConversationActivity.this);
			myDialog.setMessage(getText(R.string.str_loading_calllog));
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Runs before the query so the loaded entries already carry the updated read state.
			CallLogManager.getInstance().updateCalllogReadStatus(
					aPrivateSpaceContact.getNumberFormatted());
			// Assigned off the UI thread; AsyncTask makes it visible to onPostExecute, where the
			// adapter is built from it.
			myList = CallLogManager.getInstance().queryCallLogsByFormattedNumber(
					aPrivateSpaceContact.getNumberFormatted());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				}
				// A new adapter is installed each time, replacing any earlier one.
				listView.setAdapter(new PrivacySpaceCalllogConversationAdapter(
						PrivacySpaceCalllogConversationActivity.this, myList));
			} catch (IllegalArgumentException e) {
				LogHelper.w(TAG, e);
			}
			setCancel(false);
			setRunning(false);
			super.onPostExecute(result);
		}

	}

}
