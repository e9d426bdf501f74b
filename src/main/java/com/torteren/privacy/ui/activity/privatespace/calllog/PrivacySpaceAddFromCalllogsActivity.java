/*
 * Lets the user pick numbers from the system call log and add them as privacy contacts. On create,
 * a background task loads every call log into myList and binds it to the list through the adapter.
 * Each tap flips an entry's selected flag, unless its number is already blacklisted or private.
 * mCountSelected counts the selected entries. The Add button then opens two dialogs in turn, call
 * handling and then history import, and one of two background tasks writes the selected entries as
 * privacy contacts before returning to the block list. The three tasks share loadingDialog, and
 * onPause flags every task for cancel.
 */
package com.torteren.privacy.ui.activity.privatespace.calllog;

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

import com.telnotra.util.ConstantsUtils;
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
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceBlockListActivity;

import java.util.ArrayList;
import java.util.List;

public class PrivacySpaceAddFromCalllogsActivity extends Activity {
	private final String TAG = PrivacySpaceAddFromCalllogsActivity.class.getSimpleName();
	private ListView callLogListView;
	/**
	 * Replaced by ImportTask with the query result; the adapter wraps this same list, so selection
	 * flags set through the view are the ones the add tasks read.
	 */
	List<SystemCallLog> myList =  new ArrayList<SystemCallLog>();
	private Button mAddBtn;
	private Button mCancelBtn;
	/**
	 * Call-handling mode stored on every contact the add tasks create; initVariable sets the
	 * default and the single-choice dialog overwrites it.
	 */
	private int hangdingIndex;
	/**
	 * Count of entries the user has selected; the Add button goes on only when it is non-zero, and
	 * item clicks and the two menu actions keep it in step.
	 */
	private int mCountSelected;	
	public static final String NUMBER = "number";
	public static final String DATE = "date";
	public static final String DURATION = "duration";
	public static final String TYPE = "type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_space_addfrom_calllogs);
		// Defaults are set before the views are wired, so any dialog or task started afterwards
		// reads defined values.
		initVariable();
		initContentView();
	}

	private void initVariable() {
		hangdingIndex = ConstantsUtils.PICK_UP_AND_ANSWER;/** set default value */
		mCountSelected = 0;
	}

	private void initContentView() {
		mAddBtn = (Button) findViewById(R.id.add);
		mCancelBtn = (Button) findViewById(R.id.cancelBtn);
		
		initListView();
		clickListView();
		clickAddBtn();
		clickCancelBtn();
	}

	private void initListView() {
		callLogListView= (ListView) findViewById(R.id.MyListView);
		// A transparent cache colour hint keeps the list from drawing a solid background while it
		// scrolls.
		callLogListView.setCacheColorHint(0);
		
		// Loading runs off the UI thread; the list has no adapter until ImportTask.onPostExecute
		// sets one.
		excuteImportTask();
	}
	
    private void clickAddBtn() {
		mAddBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            // With nothing selected, a plain alert asks the user to choose a number and the
	            // dialog chain does not start.
	            if(mCountSelected == 0){	
					AlertDialog.Builder build = new AlertDialog.Builder(PrivacySpaceAddFromCalllogsActivity.this);
					build.setMessage(getText(R.string.str_choose_number));
					build.setPositiveButton(R.string.str_ok, null);
					build.show();
	            }else{
	            	// Starts the chain of call-handling choice, then the history question, which
	            	// in the end launches one of the add tasks.
	            	showhangdingCallDialog();
	            }
			}
		});
	}
    
	private void clickCancelBtn() {
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PrivacySpaceAddFromCalllogsActivity.this, PrivacySpaceBlockListActivity.class);
				// CLEAR_TOP brings an existing block list instance to the front and removes
				// activities above it; onPause then finishes this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
	/**
	 * Shared by all three tasks: each onPreExecute replaces it with a new dialog, and each
	 * onPostExecute dismisses whatever it holds at that moment.
	 */
	ProgressDialog loadingDialog;
	/**
	 * Kept so the excute methods can skip a duplicate start while a task runs, and so onPause can
	 * flag the tasks for cancel.
	 */
	private ImportTask mImportTask = null;
	private AddContactsAndImportHistoryTask mAddContactsAndImportHistoryTask = null;
	private AddContactsTask mAddContactsTask = null;

	private class ImportTask extends AsyncTask<Integer, String, Boolean>{
		private final String TAG = ImportTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		/**
		 * The flags are reached through synchronized methods, so writes from the UI thread are
		 * visible to the worker thread.
		 */
		public synchronized void setCancel(boolean isCancel) {
			isCanceled = isCancel;
		}
		
		public synchronized void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}
		
		public synchronized boolean isRunning() {
			return this.isRunning;
		}

		@Override
		protected void onPreExecute() {
			setCancel(false);
			// Set before the background work starts; excuteImportTask refuses a second start until
			// onPostExecute clears it.
			setRunning(true);
			
			loadingDialog = new ProgressDialog(PrivacySpaceAddFromCalllogsActivity.this);
			loadingDialog.setMessage(getText(R.string.str_loading));
			// Not cancelable, so Back cannot dismiss it while work is in progress.
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Runs on the worker thread and replaces the field; the UI reads myList only in
			// onPostExecute, which runs after this returns.
			myList=SystemManager.getInstance().queryAllCallLogs();
			LogHelper.e(TAG, "myList SIZE =" + myList.size());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// dismiss can throw IllegalArgumentException when the dialog's window is no longer
				// attached, for example after the activity has finished; the exception is logged
				// and handling goes on.
				if (null != loadingDialog) {
					loadingDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
				
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			setCancel(false);
			setRunning(false);
			
			// Finds the same view as callLogListView and binds a new adapter over the freshly
			// loaded myList, which item clicks and menu actions then work on.
			ListView list=(ListView)findViewById(R.id.MyListView);
			list.setAdapter(new PrivacySpaceAddFromCalllogsAdapter(PrivacySpaceAddFromCalllogsActivity.this, 
					myList));
			super.onPostExecute(result);
		}
	}	
    
	/**
	 * Creates a privacy contact for each selected call log entry, then returns to the block list.
	 */
	private class AddContactsTask extends AsyncTask<Integer, String, Boolean>{
		private final String TAG = AddContactsTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean isCancel) {
			isCanceled = isCancel;
		}
		
		public synchronized void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}
		
		public synchronized boolean isRunning() {
			return this.isRunning;
		}

		@Override
		protected void onPreExecute() {
			setCancel(false);
			setRunning(true);
			
			loadingDialog = new ProgressDialog(PrivacySpaceAddFromCalllogsActivity.this);
			loadingDialog.setMessage(getText(R.string.str_add_alert));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			for(SystemCallLog aPrivateSpaceCallLog : myList){
				
				// Checked once per entry, so a cancel from onPause stops the loop at the next
				// entry; contacts already added stay added.
				if (isCanceled) {
					LogHelper.e(TAG, "isCacneled, interrupt loop.");
					break;
				}				
				
				// Entries are handled one by one, so two selected entries with the same number
				// lead to two addPrivacyContact calls.
				if(aPrivateSpaceCallLog.isSelected() == true){
					Contact mBlockContact = new Contact();
					// The name is looked up by the raw number; the formatted number is made with
					// the same formatting that the click check uses.
					String name = SystemManager.getInstance().getNameByAddr(aPrivateSpaceCallLog.getNumber());
					mBlockContact.setName(name);
					mBlockContact.setNumber(aPrivateSpaceCallLog.getNumber());
					mBlockContact.setNumberFormatted(FormatPhoneNumberUtils.formatNumber(aPrivateSpaceCallLog.getNumber()));
					mBlockContact.setBelong(BelongType.BELONG_PRIVACY);
					// Read on the worker thread; the dialog set it before the task was started.
					mBlockContact.setHangdingType(hangdingIndex);
					
	                /** add the contact to the privacy contacts */
					ContactManager.getInstance().addPrivacyContact(mBlockContact);
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (null != loadingDialog) {
					loadingDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
				
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			setCancel(false);
			setRunning(false);
			
			// Returns to the block list and finishes this screen, so Back does not lead back to
			// the selection.
			Intent intent = new Intent(PrivacySpaceAddFromCalllogsActivity.this, PrivacySpaceBlockListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);				
			PrivacySpaceAddFromCalllogsActivity.this.finish();
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * For each selected entry, does what AddContactsTask does and also imports that number's
	 * messages and call logs into the private store.
	 */
	private class AddContactsAndImportHistoryTask extends AsyncTask<Integer, String, Boolean>{
		private final String TAG = AddContactsAndImportHistoryTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean isCancel) {
			isCanceled = isCancel;
		}
		
		public synchronized void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}
		
		public synchronized boolean isRunning() {
			return this.isRunning;
		}

		@Override
		protected void onPreExecute() {
			setCancel(false);
			setRunning(true);
			
			loadingDialog = new ProgressDialog(PrivacySpaceAddFromCalllogsActivity.this);
			loadingDialog.setMessage(getText(R.string.str_add));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			for(SystemCallLog aPrivateSpaceCallLog : myList){
				
				if (isCanceled) {
					LogHelper.e(TAG, "isCacneled, interrupt loop.");
					break;
				}				
				
				// The contact is added first; then messages are imported by the raw number and
				// call logs by the formatted number.
				if(aPrivateSpaceCallLog.isSelected() == true){
					Contact mBlockContact = new Contact();
					String name = SystemManager.getInstance().getNameByAddr(aPrivateSpaceCallLog.getNumber());
					mBlockContact.setName(name);
					mBlockContact.setNumber(aPrivateSpaceCallLog.getNumber());
					mBlockContact.setNumberFormatted(FormatPhoneNumberUtils.formatNumber(aPrivateSpaceCallLog.getNumber()));
					mBlockContact.setBelong(BelongType.BELONG_PRIVACY);
					mBlockContact.setHangdingType(hangdingIndex);
					
	                /** add the contact to the privacy contacts */
					ContactManager.getInstance().addPrivacyContact(mBlockContact);
					
					/** import all the sms of the number to the private sms */
					SmsUtil.getInstance().addSystemSmsToPrivateSms(mBlockContact.getNumber());
					
					/** import all the calllogs of the number to the private calllogs */
					CallLogUtil.getInstance().addSystemCallLogToPrivateCallLog(mBlockContact.getNumberFormatted());
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (null != loadingDialog) {
					loadingDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
				
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			setCancel(false);
			setRunning(false);
			
			Intent intent = new Intent(PrivacySpaceAddFromCalllogsActivity.this, PrivacySpaceBlockListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);				
			PrivacySpaceAddFromCalllogsActivity.this.finish();
			
			super.onPostExecute(result);
		}
	}

	/**
	 * OK starts the add-with-history task and Cancel starts the add-only task, so both buttons add
	 * contacts; closing the dialog with Back starts neither.
	 */
	protected void importHistoryDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(R.string.str_import_history);
		build.setMessage(R.string.str_message);
		build.setPositiveButton(getText(R.string.str_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PrivacySpaceAddFromCalllogsActivity.this.excuteAddContactsAndImportHistoryTask();
			}
		});
		build.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PrivacySpaceAddFromCalllogsActivity.this.excuteAddContactsTask();
			}
		});
		build.show();
	}
	
	@Override
	protected void onPause() {
		// Flags every task for cancel and finishes, so leaving the foreground, including for the
		// Cancel button's new activity, ends this screen and drops its selection.
		ensureCancelAllTask();
		finish();
		LogHelper.d(TAG, "pause ...");
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the block list without CLEAR_TOP, unlike the Cancel button, and finishes this
		// screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, PrivacySpaceBlockListActivity.class);
			startActivity(intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Only sets flags: the add loops check them at their next entry, and because AsyncTask.cancel
	 * is not called, each running task still reaches onPostExecute.
	 */
	private void ensureCancelAllTask() {
		cancelImportTask();
		cancelAddContactsAndImportHistoryTask();
		cancelAddContactsTask();
	}
	
	private void cancelImportTask() {
		if (null != mImportTask) {
			mImportTask.setCancel(true);
		}
	}

	private void cancelAddContactsAndImportHistoryTask() {
		if (null != mAddContactsAndImportHistoryTask) {
			mAddContactsAndImportHistoryTask.setCancel(true);
		}
	}	
	
	private void cancelAddContactsTask() {
		if (null != mAddContactsTask) {
			mAddContactsTask.setCancel(true);
		}
	}	
	
	/** execute import task */
	private void excuteImportTask() {
		// A new instance is made on each start because an AsyncTask can execute only once.
		if (null != mImportTask && mImportTask.isRunning()) {
			LogHelper.i(TAG, "Last ImportTask is..." + "RUNNING");
		} else {
			mImportTask = new ImportTask();
			mImportTask.execute();			
			LogHelper.i(TAG, "New ImportTask is..." + "START");
		}
	}

	/** execute add contacts and import history task */
	private void excuteAddContactsAndImportHistoryTask() {
		if (null != mAddContactsAndImportHistoryTask && mAddContactsAndImportHistoryTask.isRunning()) {
			LogHelper.i(TAG, "Last AddBlacklistTask is..." + "RUNNING");
		} else {
			mAddContactsAndImportHistoryTask = new AddContactsAndImportHistoryTask();
			mAddContactsAndImportHistoryTask.execute();			
			LogHelper.i(TAG, "New AddBlacklistTask is..." + "START");
		}
	}

	/** execute add contacts task */
	private void excuteAddContactsTask() {
		if (null != mAddContactsTask && mAddContactsTask.isRunning()) {
			LogHelper.i(TAG, "Last AddContactsTask is..." + "RUNNING");
		} else {
			mAddContactsTask = new AddContactsTask();
			mAddContactsTask.execute();			
			LogHelper.i(TAG, "New AddContactsTask is..." + "START");
		}
	}
	
    /** click listview */
    private void clickListView() {
    	callLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped entry is flipped and redrawn first; if it became selected, its
				// formatted number is checked against existing contacts.
				PrivacySpaceAddFromCalllogsAdapter adapter=(PrivacySpaceAddFromCalllogsAdapter) parent.getAdapter();
				SystemCallLog entity= (SystemCallLog) parent.getItemAtPosition(position); 
				  entity.setSelected(!entity.isSelected()); 
				  adapter.notifyDataSetChanged();
				 
				  if (entity.isSelected()) {
						
						String formattedNumber = FormatPhoneNumberUtils.formatNumber(entity.getNumber());
						
						// A blacklisted or private number gets an alert and the flip is undone, so
						// mCountSelected stays the same; any other value counts as a new
						// selection.
						int belong = ContactManager.getInstance().getContactBelongType(formattedNumber);
						switch (belong) {
						case BelongType.BELONG_BLACK_LIST:
						{
							/** 
							 *  The number is in the black list: inform the user with 
							 *  a pop window and unselect the number.
							 **/	
		    				AlertDialog.Builder buildDlg = new AlertDialog.Builder(PrivacySpaceAddFromCalllogsActivity.this);
		    				String alertString = getString(R.string.str_add_private_in_blactlist, formattedNumber);

		    				buildDlg.setMessage(alertString);
		    				buildDlg.setPositiveButton(R.string.str_ok, null);
							buildDlg.show();
							// Undoes the flip so that the add tasks skip this number.
							entity.setSelected(!entity.isSelected());
		    				LogHelper.d(TAG, "[clickListView]" + " This contact is in black list... ");
		    				 
						}
						break;	
						case BelongType.BELONG_PRIVACY:
							/** 
							 * The number was already added: inform the user 
							 * and unselect the number.
							 **/	

		    				AlertDialog.Builder build = new AlertDialog.Builder(PrivacySpaceAddFromCalllogsActivity.this);
		    				build.setMessage(getText(R.string.str_add_yet));
		    				build.setPositiveButton(R.string.str_ok, null);
		    				build.show();	
		    				entity.setSelected(!entity.isSelected());
							break;	
							
						default:
							mCountSelected++;
							LogHelper.e(TAG, "mCountSelected++," + "mCountSelected = " +mCountSelected);
							break;
					}					
				}else{
					// Reached when the tap deselected an entry: with three selected, tapping a
					// checked row leaves two.
					mCountSelected--;
					LogHelper.e(TAG, "mCountSelected--," + "mCountSelected = " +mCountSelected);
				}
			}
		});
    }
    
	/** create the options menu */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 and 3 are matched in onOptionsItemSelected.
		menu.add(0, 2, 1, R.string.str_select_all);	
		menu.add(0, 3, 1, R.string.str_deselect_all);
		return true;
	}	
	
	/** handle options menu operation */
	public boolean onOptionsItemSelected(MenuItem item) {
		PrivacySpaceAddFromCalllogsAdapter adapter=(PrivacySpaceAddFromCalllogsAdapter) callLogListView.getAdapter();
		switch (item.getItemId()) {
		
			case 2://select all
			// The count is rebuilt from zero: with five entries, one of them blacklisted, four end
			// up selected and the count is 4.
			mCountSelected = 0;
			for(int i=0;i<myList.size();i++){
				// Items come from the adapter, which wraps myList, so these are the objects the
				// add tasks read.
				SystemCallLog aPrivateSpaceCallLog=(SystemCallLog) callLogListView.getItemAtPosition(i); 
				// As with a click, numbers in the black list (1) or already added (2) stay unselected.
				int belong = ContactManager.getInstance().getContactBelongType(FormatPhoneNumberUtils.formatNumber(aPrivateSpaceCallLog.getNumber()));
				aPrivateSpaceCallLog.setSelected(belong != BelongType.BELONG_BLACK_LIST && belong != BelongType.BELONG_PRIVACY);
				if (aPrivateSpaceCallLog.isSelected()) mCountSelected++;
			}
			adapter.notifyDataSetChanged();
			LogHelper.e(TAG, "select all, mCountSelected =" + mCountSelected);
			break;
			
			case 3://deselect all
			for(int i=0;i<myList.size();i++){
				SystemCallLog aPrivateSpaceCallLog=(SystemCallLog) callLogListView.getItemAtPosition(i); 
				aPrivateSpaceCallLog.setSelected(false);
			}
			adapter.notifyDataSetChanged();
			// All flags are cleared above, so zero matches the list.
			mCountSelected = 0;
			LogHelper.e(TAG, "mCountSelected = 0");
			break;			
		}
		// Returning false lets the menu's normal handling go on.
		return false;
	}
	
	/**
	 * Ask how incoming calls from the selected numbers should be handled,
	 * then ask whether their history should be imported.
	 */
	private void showhangdingCallDialog() {
		// Option order fixes the which index sent to the listener; each case sets hangdingIndex
		// only when that index equals its constant.
		final String[] handing = {
				getText(R.string.str_pickup_and_answer).toString(), 
				getText(R.string.str_close_ringtone).toString(),
				getText(R.string.str_pickup_and_hangup).toString()};
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(R.string.str_incoming_call_handing);
		// Option 0 starts checked, but hangdingIndex changes only when an option is tapped; any
		// tap moves on to the history dialog at once.
		build.setSingleChoiceItems(handing, 0, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case ConstantsUtils.PICK_UP_AND_ANSWER:
					hangdingIndex = ConstantsUtils.PICK_UP_AND_ANSWER;
					break;
					
				case ConstantsUtils.CLOSE_RINGTONE:
					hangdingIndex = ConstantsUtils.CLOSE_RINGTONE;
					break;
					
				case ConstantsUtils.PICK_UP_AND_HANG_UP:
					hangdingIndex = ConstantsUtils.PICK_UP_AND_HANG_UP;
					break;

				default:
					break;
				}
				// Opens the history question before closing this dialog; tapping the option that
				// is already checked also moves on.
				importHistoryDialog();
				dialog.dismiss();
			}
			
		});
		build.show();
	}
}
