/*
 * Shows every logged call for one number, taken from the "aBlockCalllog" intent extra, and lets
 * the user call it, open its message conversation, add it to the blacklist, delete one entry or
 * delete them all. Loading and deleting run in three AsyncTask subclasses that each show the
 * shared myDialog while working. The load and delete-all tasks build a fresh adapter from
 * blockCalllogsList. The list reloads on every onResume, and onPause raises every task's cancel
 * flag. Each task kind starts through an excute method that refuses a second run while the
 * previous one is still marked running.
 */
package com.torteren.privacy.ui.activity.block.calllog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.R;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.model.CallLog;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.ui.activity.block.contact.AddBlackListActivity;
import com.torteren.privacy.ui.activity.block.sms.BlockSmsConversationActivity;

import java.util.ArrayList;
import java.util.List;

public class BlockCalllogConversationActivity extends Activity {
	
	private static final String TAG = BlockCalllogConversationActivity.class.getSimpleName();
	
	/**
	 * Ids shared by both menus: in the options menu SEND_MESSAGE triggers delete-all and DELETE
	 * places a call, while the context menu uses each id for its named action.
	 */
	private static final int CALL = Menu.FIRST;	
	private static final int SEND_MESSAGE = Menu.FIRST + 1;	
	private static final int DELETE = Menu.FIRST + 2;
	
	private ListView listView;   
	
	/**
	 * Written on a worker thread by the load and delete-all tasks, then read on the UI thread in
	 * their onPostExecute to build a new adapter.
	 */
	private List<CallLog> blockCalllogsList = new ArrayList<CallLog>();	
	/**
	 * Assigned only in onCreateContextMenu, from whatever adapter the list holds then;
	 * onContextItemSelected and DeleteByIdTask rely on a context menu having been opened first.
	 */
	private BlockCalllogConversationAdapter psblAdapter; 	
	private ProgressDialog myDialog;
	/**
	 * Entry chosen from the context menu; DeleteByIdTask deletes by its id and then removes it
	 * from the adapter.
	 */
	private CallLog myBlockCalllog;
	/**
	 * The call log passed in the starting intent, re-read from the intent in onCreate, in the
	 * blacklist button handler and in the load task.
	 */
	private CallLog aBlockCalllog;
	
	private ImportTask mImportTask = null;
	private DeleteTask mDeleteTask = null;  	
	private DeleteByIdTask mDeleteByIdTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_calllog_conversation);		
		listView = (ListView)findViewById(R.id.MyListView);		
        // Requires the intent to carry the "aBlockCalllog" extra; without it, getNumberFormatted
        // is called on null.
        initNameTv();
        hangdingAddToBlacklistBtn();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		// Reloading here rebuilds the list each time the activity returns to the foreground, for
		// example after AddBlackListActivity closes.
		initListView();		
	}
	
	private void hangdingAddToBlacklistBtn(){
		Button addToBlacklistBtn = (Button)findViewById(R.id.add_to_blacklist);
		addToBlacklistBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BlockCalllogConversationActivity.this, AddBlackListActivity.class);
				aBlockCalllog = (CallLog)getIntent().getSerializableExtra("aBlockCalllog");
				int type = ContactManager.getInstance().getContactBelongType(aBlockCalllog.getNumberFormatted());		
				// Only a number that is neither blacklisted nor in the private space opens
				// AddBlackListActivity; a blacklisted number shows a toast and a private one is
				// only logged.
				switch(type){
					case BelongType.BELONG_BLACK_LIST:
			    		Toast.makeText(BlockCalllogConversationActivity.this, BlockCalllogConversationActivity.this.getString(R.string.str_already_exist, aBlockCalllog.getNumberFormatted()), Toast.LENGTH_SHORT).show();
						break;
					case BelongType.BELONG_PRIVACY:	
			    		LogHelper.v(TAG, "Is in private space yet...");
						break;
					default:
			    		intent.putExtra("aBlockCalllog", aBlockCalllog);
			    		startActivity(intent);
			    		break;
				}
			}    		            	
        });
	}

	@Override
	protected void onPause() {
		// Raising the flags does not stop the tasks: they read the flag once at the start of
		// doInBackground, and their onPostExecute still runs.
		ensureCancelAllTask();		
		super.onPause();
	}
	
	private void initListView(){
		listView.setCacheColorHint(0);		
		excuteImportTask();
	}
	
	/**
	 * A null reference means that task kind was never started, so there is nothing to flag.
	 */
	private void ensureCancelAllTask() {
		cancelImportTask();
		cancelDeleteTask();
		cancelDeleteByIdTask();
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
	
	private void cancelDeleteByIdTask() {
		if (mDeleteByIdTask != null) {
			mDeleteByIdTask.setCancel(true);
		}
	}		
	
	private void excuteImportTask() {
		// isRunning is set in onPreExecute and cleared in onPostExecute, so a request made in
		// between is dropped. Otherwise a new instance is created, since an AsyncTask instance can
		// execute only once.
		if (mImportTask != null && mImportTask.isRunning()) {
			LogHelper.i(TAG, "Last ImportTask is...RUNNING");
		} else {
			mImportTask = new ImportTask();
			mImportTask.execute();
			LogHelper.i(TAG, "New ImportTask is...START");
		}
	}
	
	private void excuteDeleteTask() {
		// Same guard as the load: a second delete-all request is ignored while one is in progress.
		if (mDeleteTask != null && mDeleteTask.isRunning()) {
			LogHelper.i(TAG, "Last DeleteTask is...RUNNING");
		} else {
			mDeleteTask = new DeleteTask();
			mDeleteTask.execute();
			LogHelper.i(TAG, "New DeleteTask is...START");
		}
	}
	
	private void excuteDeleteByIdTask() {
		// Same guard for single deletes; a request made while one is running is dropped without a
		// message to the user.
		if (mDeleteByIdTask != null && mDeleteByIdTask.isRunning()) {
			LogHelper.i(TAG, "Last DeleteByIdTask is...RUNNING");
		} else {
			mDeleteByIdTask = new DeleteByIdTask();
			mDeleteByIdTask.execute();
			LogHelper.i(TAG, "New DeleteByIdTask is...START");
		}
	}
			

	private void initNameTv(){
		aBlockCalllog = (CallLog)getIntent().getSerializableExtra("aBlockCalllog");
		TextView nameTv = (TextView)findViewById(R.id.name);
		String contactName = ContactManager.getInstance().getContactNameByFormattedNumber(aBlockCalllog.getNumberFormatted());
		nameTv.setText(contactName);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, SEND_MESSAGE, 1, R.string.str_delete_all);	
		menu.add(Menu.NONE, DELETE, 1, R.string.str_menu_item_call);
		return true;						
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {					
		switch (item.getItemId()) {		
			case SEND_MESSAGE:	
				// Confirmation is asked only when the loaded list has entries; with an empty list
				// the item does nothing.
				int total = blockCalllogsList.size();
				if(total > 0){
					AlertDialog.Builder b= new AlertDialog.Builder(BlockCalllogConversationActivity.this);
			        b.setTitle(R.string.str_menu_item_del);
			        b.setMessage(getText(R.string.str_del_alert2));
			        b.setPositiveButton(R.string.str_menu_item_del,  new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {            		
			            	excuteDeleteTask();                
			            }
			        });
			        b.setNegativeButton(R.string.str_cancel, null);
		        	b.show();	        	
				}        
				break;
			case DELETE:
				// Calls the number from the intent extra; ACTION_CALL places the call directly
				// instead of opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+aBlockCalllog.getNumber()));
				startActivity(intent);
				break;					
		}   	 
	  	// Returns false even for the items handled above.
	  	return false; 
	} 
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;		
		// Caches the adapter so onContextItemSelected and DeleteByIdTask can map the menu position
		// back to a row and update it.
		psblAdapter = (BlockCalllogConversationAdapter) listView.getAdapter();
		CallLog b = psblAdapter.getItem(info.position);		
		ContactManager mContactManager = ContactManager.getInstance();
	    String name = mContactManager.getContactNameByFormattedNumber(b.getNumberFormatted());
		menu.setHeaderTitle(name);		
		menu.add(0, CALL, 0, R.string.str_menu_item_call);
		menu.add(0, SEND_MESSAGE, 0, R.string.str_menu_item_sendsms);
		menu.add(0, DELETE, 0, R.string.str_menu_item_del);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = 
			(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position is the row that was long-pressed to open this menu.
		myBlockCalllog = psblAdapter.getItem(info.position);
		switch (item.getItemId()) {
			case CALL:
				// Like the options menu, this calls the number from the intent extra rather than
				// the selected entry's number.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+aBlockCalllog.getNumber()));
				startActivity(intent);
				break;
			case SEND_MESSAGE:
				Intent intent2 = new Intent(BlockCalllogConversationActivity.this, BlockSmsConversationActivity.class);
				// Hands the chosen entry to the message screen and finishes this one, so going
				// back does not return here.
				intent2.putExtra("myBlockCalllog", myBlockCalllog);
				startActivity(intent2);
				finish();
				break;
			case DELETE:
				AlertDialog.Builder b= new AlertDialog.Builder(BlockCalllogConversationActivity.this);
		        b.setTitle(R.string.str_menu_item_del);
		        b.setMessage(getText(R.string.str_del_alert));
		        b.setPositiveButton(R.string.str_menu_item_del,  new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {            		
		            	excuteDeleteByIdTask();        		            		                
		            }
		        });
		        b.setNegativeButton(R.string.str_cancel, null);
	        	b.show();
				break;						
		}
		
		return true;
	}
	
	/**
	 * Updates the read status of the number's calls, loads them off the UI thread, and then
	 * installs a new adapter.
	 */
	private class ImportTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = ImportTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;
		
		/**
		 * The flag accessors are synchronized because the UI thread sets the flags while
		 * doInBackground reads them on a worker thread.
		 */
		public synchronized void setCancel(boolean canceled) {
			isCanceled = canceled;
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
			// A non-cancelable dialog stays up until onPostExecute; it replaces myDialog, which
			// all three tasks share.
			myDialog = new ProgressDialog(BlockCalllogConversationActivity.this);
			myDialog.setMessage(getText(R.string.str_loading));
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			
			// The flag only chooses a log message; the load below runs either way.
			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			} else {
				LogHelper.v(TAG, "Not cacneled, coutinue...");
			}
			aBlockCalllog = (CallLog)getIntent().getSerializableExtra("aBlockCalllog");	
			
			// The read status is updated before the query, so the list is loaded after that write.
			CallLogManager.getInstance().updateCalllogReadStatus(aBlockCalllog.getNumberFormatted());
			
			blockCalllogsList = CallLogManager.getInstance().queryCallLogsByFormattedNumber(aBlockCalllog.getNumberFormatted());	
			
			return true;
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			// dismiss can throw IllegalArgumentException when the dialog's window is no longer
			// attached; that is logged and the adapter is still replaced.
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			// A new adapter is built on every load rather than updating the old one, which is why
			// onCreateContextMenu reads the adapter back from the list.
			listView.setAdapter(new BlockCalllogConversationAdapter(BlockCalllogConversationActivity.this, blockCalllogsList));
			setCancel(false);
			// Clearing isRunning here lets excuteImportTask start the next load.
			setRunning(false);
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Deletes by the screen's formatted number in the background and rebuilds the list from a new
	 * query.
	 */
	private class DeleteTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = DeleteTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;
		
		public synchronized void setCancel(boolean canceled) {
			isCanceled = canceled;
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
			myDialog = new ProgressDialog(BlockCalllogConversationActivity.this);
			myDialog.setMessage(getText(R.string.str_delete));
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			
			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			} else {
				LogHelper.v(TAG, "Not cacneled, coutinue...");
			}	
			
			// Uses the same formatted number the list was loaded with, then queries again so the
			// rebuilt list shows whatever remains.
			String formatted = aBlockCalllog.getNumberFormatted();
			CallLogManager.getInstance().deleteCallLog(formatted);	
			blockCalllogsList = CallLogManager.getInstance().queryCallLogsByFormattedNumber(formatted);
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
			listView.setAdapter(new BlockCalllogConversationAdapter(BlockCalllogConversationActivity.this, blockCalllogsList));
			setCancel(false);
			setRunning(false);
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Deletes the single entry in myBlockCalllog by id and updates the existing adapter instead of
	 * reloading.
	 */
	private class DeleteByIdTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = DeleteByIdTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;
		
		public synchronized void setCancel(boolean canceled) {
			isCanceled = canceled;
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
			myDialog = new ProgressDialog(BlockCalllogConversationActivity.this);
			myDialog.setMessage(getText(R.string.str_delete));
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			
			// Unlike the other two tasks, a raised cancel flag here skips the delete.
			if (isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			} else {
				CallLogManager.getInstance().deleteCallLog(myBlockCalllog.getId());
			}		
			return true;
		}
		
	
		@Override
		protected void onPostExecute(Boolean result) {
			try {				
				// Drops the row from the adapter in place instead of reloading the whole list, once
				// it was deleted (a cancelled run deleted nothing).
				if (!isCanceled) {
					psblAdapter.removeById(myBlockCalllog.getId());
				}
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}	
			// Resetting both flags lets excuteDeleteByIdTask start another delete.
			setCancel(false);
			setRunning(false);
			super.onPostExecute(result);
		}
	}
	
}
