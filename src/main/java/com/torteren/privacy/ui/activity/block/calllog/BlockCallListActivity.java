/*
 * Lists the call log entries that CallLogManager reports as blocked. The list reloads on every
 * resume and on each incoming-call event from IncomingCallReceiver. From here the user can open an
 * entry's conversation, delete all entries, delete one number's entries, or add that number to the
 * black list. Each database action runs in its own AsyncTask subclass, started through an excute
 * method that skips starting another while the last one still reports isRunning. A long press
 * stores the chosen entry in myBlockCalllog, which AddBlacklistTask and DeleteByNumberTask read
 * later, so a context-menu choice must come before either task.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.R;
import com.torteren.privacy.broadcast.IncomingCallReceiver;
import com.torteren.privacy.broadcast.Interface.CallEventInterface;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.model.CallLog;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.model.type.BlockType;
import com.torteren.privacy.ui.activity.block.sms.BlockSmsConversationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CallEventInterface so IncomingCallReceiver can call onCallIncoming. The listener is
 * registered in onCreate and removed in onDestroy.
 */
public class BlockCallListActivity extends Activity  implements CallEventInterface
{
	private static final String TAG = BlockCallListActivity.class.getSimpleName();

	private ListView listView;
	/**
	 * Backs both the displayed adapter and the context-menu position lookups. importTask and
	 * DeleteByNumberTask replace it whole rather than editing it in place.
	 */
	private List<CallLog> blockCalllogsList = new ArrayList<CallLog>();
	/**
	 * The entry picked from the context menu. It is read later, when the confirmed task runs, not
	 * when the menu opens.
	 */
	private CallLog myBlockCalllog;
	private String blacklistName;
	/**
	 * Shared by DeleteTask and DeleteByNumberTask; each one overwrites it in onPreExecute and
	 * dismisses it in onPostExecute.
	 */
	private ProgressDialog myDialog;
	private importTask mImportTask = null;
	private DeleteTask mDeleteTask = null;
	private AddBlacklistTask mAddBlacklistTask = null;
	private DeleteByNumberTask mDeleteByNumberTask = null;
	
	
	/**
	 * Context-menu ids. They reuse values of the options-menu ids below, for example CALL and
	 * DELETE_2 are both 1, but separate callbacks handle the two menus.
	 */
	private static final int DELETE = 4;
	private static final int CALL = 1;
	private static final int SEND_MESSAGE = 2;
	private static final int ADD_TO_BLACKLIST = 3;
	private static final int REMOVE_FROM_BLACKLIST = 5;
	private static final int DELETE_2 = 1;
	private static final int DELETE_ALL = 2;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_call_list);
		initListView();
		hangdingListView();
		IncomingCallReceiver.addCallListener(this);
	}
	
	protected void onDestroy() 
    { 
		IncomingCallReceiver.removeCallListener(this);
		super.onDestroy();
    }
	
	/**
	 * Back returns false without calling super, so this child screen reports the key as unhandled
	 * and skips the default back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
		 return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onResume()
	{
		 // Runs on the first showing after onCreate as well as on later returns. If an earlier
		 // import is still running, it is left to finish and no second one starts.
		 excuteImportTask();
		super.onResume();
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, DELETE_2, 1, R.string.str_menu_item_del);
		menu.add(Menu.NONE, DELETE_ALL, 2, R.string.str_delete_all);
		return true;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// With no entries, neither delete item is offered.
		if(blockCalllogsList == null || blockCalllogsList.size() == 0)
		{
			menu.removeItem(DELETE_2);
			menu.removeItem(DELETE_ALL);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// Opens the multi-select delete screen and finishes this one.
			case DELETE_2:
				Intent intent = new Intent(this, BlockCalllogsDeleteListActivity.class);
				startActivity(intent);
				finish();
				break;
				
			case DELETE_ALL:
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				build.setTitle(R.string.str_delete_all);
				build.setMessage(getText(R.string.str_res_del));
				build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						excuteDeletetask();
					}
				});
				build.setNegativeButton(R.string.str_cancel, null);
				build.show();
				break;
		}
		// Returns false even after an item is handled.
		return false;
	}
	
	private void hangdingListView()
	{
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				 
				 // Takes the entry from the adapter at the tapped row and sends it to the
				 // conversation screen under the "aBlockCalllog" extra.
				 CallLog aBlockCalllog = (CallLog)parent.getItemAtPosition(position);
				 
				  LogHelper.d(TAG, "number:"+aBlockCalllog.getNumber());
				
				Intent intent = new Intent(BlockCallListActivity.this, BlockCalllogConversationActivity.class);
				intent.putExtra("aBlockCalllog", aBlockCalllog);
				startActivity(intent);
				
			}
		});
	}

	private void initListView()
	{
        listView = (ListView)this.findViewById(R.id.MyListView);
        // A cache colour hint of 0 makes the hint transparent, so the layout background stays
        // visible while the list scrolls.
        listView.setCacheColorHint(0);
        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);
	}

	
	private void refreshListView(List<CallLog> callLogList)
	{
        // Each refresh sets a new adapter over the given list rather than notifying the old one.
        listView.setAdapter(new BlockCallListAdapter(this,callLogList));
        
        LogHelper.d(TAG,"[refreshListView]"+callLogList.size());
	}
	
	public void onCallIncoming()
	{ 
		excuteImportTask();
	}

	
	public void onCallOutgoing()
	{
		
	}
	
	protected void onPause()
	{
		// The cancel flags set here are only logged in doInBackground. A task started before the
		// pause still runs its database call and its onPostExecute.
		ensureCancelAllTask();
		super.onPause();
	}
	
	private void ensureCancelAllTask()
	{
		cancelImportTask();
		cancelDeleteTask();
		cancelAddBlacklistTask();
		cancelDeleteByNumberTask();

	}
	
	private void cancelImportTask()
	{
		if(mImportTask != null)
			mImportTask.setCancel(true);
	}
	
	private void cancelDeleteTask()
	{
		if(mDeleteTask != null)
			mDeleteTask.setCancel(true);
	}
	
	private void cancelAddBlacklistTask()
	{
		if(mAddBlacklistTask != null)
			mAddBlacklistTask.setCancel(true);
	}
	private void cancelDeleteByNumberTask()
	{
		if(mDeleteByNumberTask!= null)
			mDeleteByNumberTask.setCancel(true);
	}

	
	/**
	 * Loads the blocked call entries on a background thread into blockCalllogsList. onPostExecute
	 * then rebuilds the list view on the UI thread.
	 */
	private class importTask extends AsyncTask<Integer, String, Boolean>
	{	
		private final String TAG = importTask.class.getSimpleName();
		private boolean isCanceled = false;
	    private boolean isRunning = false;
	    /**
	     * As in AddBlacklistTask, this hides the activity's shared myDialog: an import that an
	     * incoming call starts while a delete runs leaves the delete's dialog to the delete.
	     */
	    ProgressDialog myDialog;
	    
		public synchronized void setCancel(boolean isCancel)
		{
	    	this.isCanceled = isCancel;
	    }
	   
	    public synchronized void setRunning(boolean isRunning)
		{
	    	this.isRunning = isRunning;
	    }
	   
	    public synchronized boolean isRunning()
		{
	    	return isRunning;
	    }
	    
	    protected void onPreExecute()
	    {
	    	// isRunning stays true from here until onPostExecute clears it. excuteImportTask
	    	// checks this flag to avoid starting a second import.
	    	setCancel(false);
	    	setRunning(true);
	    	// This task's own dialog, not the one DeleteTask and DeleteByNumberTask share.
	    	myDialog = new ProgressDialog(BlockCallListActivity.this);
	    	myDialog.setMessage(getText(R.string.str_loading));
	    	myDialog.setCancelable(false);
	    	myDialog.setCancelable(false);
			myDialog.show();
	    	
	    	super.onPreExecute();
	    }
	    
		@Override
		protected Boolean doInBackground(Integer... params)
		{
		                 
			if (isCanceled)
			{
				LogHelper.d(TAG,"isCacneled, interrupt loop.");
			} 
			else 
			{
				LogHelper.v(TAG, "Not cacneled, coutinue...");
			}
			
			// Assigns the shared field from the background thread. The UI reads it only after
			// onPostExecute.
			blockCalllogsList = CallLogManager.getInstance().queryBlackListCallLogs();

			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			// dismiss can throw IllegalArgumentException if the dialog's window is already
			// detached. The exception is logged so the refresh below still happens.
			try 
			{
				if (myDialog != null) 
				{
					myDialog.dismiss();
				}
				else
				{
					LogHelper.d(TAG, "myDialog is null");
				}
			}
			catch (IllegalArgumentException e) 
			{
				LogHelper.e(TAG, e.toString());
			} 
			refreshListView(blockCalllogsList);
			LogHelper.d(TAG,"[ImportTask] refreshListView...");
			setCancel(false);
	    	setRunning(false);
	    	
			super.onPostExecute(result);
		}
	}
	
	private void excuteImportTask()
	{
		// For example, an incoming call during the resume-time import only logs "RUNNING". The
		// running import refreshes the list when it finishes.
		if (mImportTask != null && mImportTask.isRunning()) {
			LogHelper.i(TAG,"Last importTask is...RUNNING");
		} else {
			mImportTask = new importTask();
			mImportTask.execute();
			LogHelper.i(TAG,"New importTask is...START");
		}
	}
	
	
	/**
	 * Deletes every blocked call entry through the no-argument deleteCallLog, then empties the
	 * current adapter instead of querying again.
	 */
	private class DeleteTask extends AsyncTask<Integer, String, Boolean>
	{	
		private final String TAG = DeleteTask.class.getSimpleName();
		private boolean isCanceled = false;
	    private boolean isRunning = false;
	    
		public synchronized void setCancel(boolean isCancel)
		{
	    	this.isCanceled = isCancel;
	    }
	   
	    public synchronized void setRunning(boolean isRunning)
		{
	    	this.isRunning = isRunning;
	    }
	   
	    public synchronized boolean isRunning()
		{
	    	return isRunning;
	    }
	    
	    protected void onPreExecute()
	    {
	    	setCancel(false);
	    	setRunning(true);
			// Writes the activity-level dialog field, not a field of this task.
			myDialog = new ProgressDialog(BlockCallListActivity.this);
			myDialog.setMessage(getText(R.string.str_delete));
			myDialog.setCancelable(false);
			myDialog.show();
	    	super.onPreExecute();
	    }
	    
		@Override
		protected Boolean doInBackground(Integer... params)
		{
			if (isCanceled)
			{
				LogHelper.d(TAG,"isCacneled, interrupt loop.");
			} 
			else 
			{
				LogHelper.v(TAG, "Not cacneled, coutinue...");
			}
			
			CallLogManager.getInstance().deleteCallLog();

			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			// Uses the adapter that refreshListView set earlier. removeAll clears its rows;
			// blockCalllogsList is not reassigned here.
			BlockCallListAdapter psblAdapter = (BlockCallListAdapter) listView.getAdapter();
            psblAdapter.removeAll();
			try 
			{
				if (myDialog != null) 
				{
					myDialog.dismiss();
				}
				else
				{
					LogHelper.d(TAG, "myDialog is null");
				}
			}
			catch (IllegalArgumentException e) 
			{
				LogHelper.e(TAG, e.toString());
			} 
			Toast.makeText(BlockCallListActivity.this,getText(R.string.str_suc_del_calllogs),Toast.LENGTH_SHORT).show();
			setCancel(false);
	    	setRunning(false);
	    	
			super.onPostExecute(result);
		}
	}
	
	/**
	 * excute DeleteTask
	 */
	private void excuteDeletetask()
	{
		if (mDeleteTask != null && mDeleteTask.isRunning()) {
			LogHelper.i(TAG,"Last DeleteTask is...RUNNING");
		} else {
			mDeleteTask= new DeleteTask();
			mDeleteTask.execute();
			LogHelper.i(TAG,"New DeleteTask is...START");
		}
	}
	
	
	/**
	 * Adds myBlockCalllog's number to the black list with BLOCK_ALL, unless the number already
	 * belongs to the black list or the privacy list.
	 */
	private class AddBlacklistTask extends AsyncTask<Integer, String, Boolean>
	{	
		private final String TAG = AddBlacklistTask.class.getSimpleName();
		private boolean isCanceled = false;
	    private boolean isRunning = false;
	    ProgressDialog myDialog;
	    
		public synchronized void setCancel(boolean isCancel)
		{
	    	this.isCanceled = isCancel;
	    }
	   
	    public synchronized void setRunning(boolean isRunning)
		{
	    	this.isRunning = isRunning;
	    }
	   
	    public synchronized boolean isRunning()
		{
	    	return isRunning;
	    }
	    
	    protected void onPreExecute()
	    {
	    	setCancel(false);
	    	setRunning(true);
	    	myDialog = new ProgressDialog(BlockCallListActivity.this);
	    	myDialog.setMessage(getText(R.string.str_insert));
	    	myDialog.setCancelable(false);
		    myDialog.show();
	    	
	    	super.onPreExecute();
	    }
	    
		@Override
		protected Boolean doInBackground(Integer... params)
		{
			if (isCanceled)
			{
				LogHelper.d(TAG,"isCacneled, interrupt loop.");
			} 
			else 
			{
				LogHelper.v(TAG, "Not cacneled, coutinue...");
			}
			
			 
	    	// The membership check is repeated off the UI thread because the number may have been
	    	// listed after the menu check. A number found in either list is left untouched.
	    	int  contactBelong = ContactManager.getInstance().getContactBelongType(myBlockCalllog.getNumberFormatted());
			switch(contactBelong)
			{
			
				case BelongType.BELONG_BLACK_LIST:
					
					break;
				case BelongType.BELONG_PRIVACY:
					
					break;
				default:
					
					// The new contact keeps both the raw and formatted number. Its name comes from
					// a lookup by the formatted number.
					Contact blockContact = new Contact();
					blockContact.setNumber(myBlockCalllog.getNumber());
					blockContact.setNumberFormatted(myBlockCalllog.getNumberFormatted());
					blockContact.setBlockType(BlockType.BLOCK_ALL);
					blockContact.setName(ContactManager.getInstance().getContactNameByFormattedNumber(myBlockCalllog.getNumberFormatted()));
					ContactManager.getInstance().addBlackListContact(blockContact);
			 
					break;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			try 
			{
				if (myDialog != null) 
				{
					myDialog.dismiss();
				}
				else
				{
					LogHelper.d(TAG, "myDialog is null");
				}
			}
			catch (IllegalArgumentException e) 
			{
				LogHelper.e(TAG, e.toString());
			} 
			
			// The success toast shows for every branch above, including when nothing was added.
			Toast.makeText(BlockCallListActivity.this,R.string.str_ssucces,Toast.LENGTH_SHORT).show();
			setCancel(false);
	    	setRunning(false);
	    	
			super.onPostExecute(result);
		}
	}
	
	/**
	 * excute AddBlacklistTask
	 */
	private void excuteAddBlacklistTask()
	{
		if (mAddBlacklistTask != null && mAddBlacklistTask.isRunning()) {
			LogHelper.i(TAG,"Last AddBlacklistTask is...RUNNING");
		} else {
			mAddBlacklistTask = new AddBlacklistTask();
			mAddBlacklistTask.execute();
			LogHelper.i(TAG,"New AddBlacklistTask is...START");
		}
	}

	
	/**
	 * Deletes the entries for myBlockCalllog's formatted number, then re-queries and redraws the
	 * list.
	 */
	private class DeleteByNumberTask extends AsyncTask<Integer, String, Boolean>
	{	
		private final String TAG = DeleteByNumberTask.class.getSimpleName();
		private boolean isCanceled = false;
	    private boolean isRunning = false;
	    
		public synchronized void setCancel(boolean isCancel)
		{
	    	this.isCanceled = isCancel;
	    }
	   
	    public synchronized void setRunning(boolean isRunning)
		{
	    	this.isRunning = isRunning;
	    }
	   
	    public synchronized boolean isRunning()
		{
	    	return isRunning;
	    }
	    
	    protected void onPreExecute()
	    {
	    	setCancel(false);
	    	setRunning(true);
	    	myDialog = new ProgressDialog(BlockCallListActivity.this);
	    	myDialog.setMessage(getText(R.string.str_delete));
	    	myDialog.setCancelable(false);
		    myDialog.show();
	    	
	    	super.onPreExecute();
	    }
	    
		@Override
		protected Boolean doInBackground(Integer... params)
		{
			if (isCanceled)
			{
				LogHelper.d(TAG,"isCacneled, interrupt loop.");
			} 
			else 
			{
				LogHelper.v(TAG, "Not cacneled, coutinue...");
			}
			
			CallLogManager.getInstance().deleteCallLog(myBlockCalllog.getNumberFormatted());

			return true;
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			// This re-query runs on the UI thread because it sits in onPostExecute.
			blockCalllogsList = CallLogManager.getInstance().queryBlackListCallLogs();
			refreshListView(blockCalllogsList);

			try 
			{
				if (myDialog != null) 
				{
					myDialog.dismiss();
				}
				else
				{
					LogHelper.d(TAG, "myDialog is null");
				}
			}
			catch (IllegalArgumentException e) 
			{
				LogHelper.e(TAG, e.toString());
			} 
		
			// The message is formatted with the raw number of the deleted entry.
			Toast.makeText(BlockCallListActivity.this,getString(R.string.str_suc_erase_call,myBlockCalllog.getNumber()),Toast.LENGTH_SHORT).show();
			setCancel(false);
	    	setRunning(false);
	    	
			super.onPostExecute(result);
		}
	}
	
	/**
	 * excuteDeleteByNumberTask
	 */
	private void excuteDeleteByNumberTask()
	{
		if (mDeleteByNumberTask != null && mDeleteByNumberTask.isRunning()) {
			LogHelper.i(TAG,"Last DeleteByNumberTask is...RUNNING");
		} else {
			mDeleteByNumberTask = new DeleteByNumberTask();
			mDeleteByNumberTask.execute();
			LogHelper.i(TAG,"New DeleteByNumberTask is...START");
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) 
	{
		// A throwaway adapter over blockCalllogsList turns the long-pressed position into an
		// entry. This is correct only while that list matches what the list view shows.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
		 
		BlockCallListAdapter adapter = new BlockCallListAdapter(this,blockCalllogsList);
		
		myBlockCalllog = adapter.getItem(info.position);
		 
		String blacklistName = ContactManager.getInstance().getContactNameByFormattedNumber(myBlockCalllog.getNumberFormatted());
		// The header shows the contact name found by the formatted number.
		menu.setHeaderTitle(blacklistName);

		// When the check returns true, the menu offers add-to-blacklist; otherwise it offers
		// remove-from-blacklist. Call, send message and delete appear in both cases.
		if(isPnoneNumberInBlackList(myBlockCalllog.getNumber())) {
			menu.add(Menu.NONE, CALL, 0, R.string.str_menu_item_call);
			menu.add(Menu.NONE, SEND_MESSAGE, 0, R.string.str_menu_item_sendsms);
			menu.add(Menu.NONE, ADD_TO_BLACKLIST, 0, R.string.str_add_to_blacklist2);
			menu.add(Menu.NONE, DELETE, 0, R.string.str_menu_item_del);
		}else{
			menu.add(Menu.NONE, CALL, 0, R.string.str_menu_item_call);
			menu.add(Menu.NONE, SEND_MESSAGE, 0, R.string.str_menu_item_sendsms);
			menu.add(Menu.NONE, REMOVE_FROM_BLACKLIST, 0, R.string.str_remove_blacklist);
			menu.add(Menu.NONE, DELETE, 0, R.string.str_menu_item_del);
		}
	}
	
    private boolean isPnoneNumberInBlackList(String number){
   	  return true;
    }
    
    private int removePnoneNumberFromBlackList(String number){
       	return 0;  
     }
	
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();

		// The entry is looked up again from the item's position and myBlockCalllog is overwritten,
		// so later tasks use this selection.
		BlockCallListAdapter adapter = new BlockCallListAdapter(this,blockCalllogsList);

		myBlockCalllog = adapter.getItem(info.position);
		
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		
		switch(item.getItemId())
		{
			case CALL:
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+myBlockCalllog.getNumber()));
				startActivity(intent);
				
				return true;
			case SEND_MESSAGE:
				// Opens the SMS conversation screen with the entry under the "myBlockCalllog"
				// extra.
				Intent intent2 = new Intent(this,BlockSmsConversationActivity.class);
				intent2.putExtra("myBlockCalllog", myBlockCalllog);
				startActivity(intent2);
				
				return true;
			case ADD_TO_BLACKLIST:
				
				String blacklistName = ContactManager.getInstance().getContactNameByFormattedNumber(myBlockCalllog.getNumberFormatted());
				int contactBelong = ContactManager.getInstance().getContactBelongType(myBlockCalllog.getNumberFormatted());
		
				switch(contactBelong)
				{
					// A number already in the black list or the privacy list only gets a toast
					// naming the contact; no task starts.
					case BelongType.BELONG_BLACK_LIST:
						Toast.makeText(this,getString(R.string.str_already_exist,blacklistName),Toast.LENGTH_SHORT).show();
						removePnoneNumberFromBlackList(myBlockCalllog.getNumber());
						return true;
					case BelongType.BELONG_PRIVACY:
						Toast.makeText(this,getString(R.string.str_already_exist,blacklistName),Toast.LENGTH_SHORT).show();
						removePnoneNumberFromBlackList(myBlockCalllog.getNumber());
						return true;
					default:
						// Shows a confirmation dialog, and only OK starts AddBlacklistTask. The
						// task reads myBlockCalllog when it runs, so another long press before OK
						// changes which number is added.
						build.setTitle(blacklistName);
						build.setMessage(getText(R.string.str_add_blacklist_alert).toString());
						build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								excuteAddBlacklistTask();
							}   
						});
						build.setNegativeButton(R.string.str_cancel, null);
						build.show();
						removePnoneNumberFromBlackList(myBlockCalllog.getNumber());
						return true;
				}
			// Every branch of the inner switch returns, so ADD_TO_BLACKLIST never falls through
			// into this case.
			case REMOVE_FROM_BLACKLIST:
				removePnoneNumberFromBlackList(myBlockCalllog.getNumber());
				return true;
			case DELETE:
				// Delete asks for confirmation. OK then removes all entries for this entry's
				// formatted number through DeleteByNumberTask.
				build.setTitle(R.string.str_menu_item_del);
				build.setMessage(getText(R.string.str_del_alert2));
				build.setPositiveButton(R.string.str_menu_item_del, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						excuteDeleteByNumberTask();
					}   
				});
				build.setNegativeButton(R.string.str_cancel, null);
				build.show();
				
				return true;
		}
		return true;
	}
}
