/*
 * Lets the user pick blocked-call log entries and delete them. onCreate starts an import task that
 * fills blockCalllogsList off the UI thread and then binds a BlockCalllogsDeleteListAdapter over
 * that list. Row taps, Select all and Deselect all flip each CallLog's selected flag and keep
 * selecCount in step. The delete button, after a confirm dialog, starts a delete task that walks
 * the same list, removes the selected numbers and then returns to the block list's call tab. Both
 * tasks share one progress dialog field, and onPause raises their cancel flags.
 */
package com.torteren.privacy.ui.activity.block.calllog;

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
import android.widget.Toast;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.R;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.model.CallLog;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;

import java.util.ArrayList;
import java.util.List;

public class BlockCalllogsDeleteListActivity extends Activity{
	private static final String TAG = BlockCalllogsDeleteListActivity.class.getSimpleName();
	/**
	 * Shared by both tasks: each onPreExecute replaces it, and each onPostExecute dismisses
	 * whichever dialog was stored last.
	 */
	private ProgressDialog myDialog;
	
	private ListView list;
	/**
	 * Holds the rows on screen. The import task replaces it with a new list, and the adapter, the
	 * selection helpers and the delete task all work on that same object, so the flags set here
	 * are what the delete loop reads.
	 */
	private List<CallLog> blockCalllogsList = new ArrayList<CallLog>();
	/**
	 * Running count of selected rows, read only to gate the delete button. A tap moves it by one;
	 * Select all sets it to the list size; Deselect all and a confirmed delete set it to 0.
	 */
	private int selecCount = 0;
	
	/**
	 * Kept so that a second start is refused while one is running and so that onPause can flag it
	 * to stop; null until the first start.
	 */
	private importTask mImporTask = null;
	private DeleteTask mDeleteTask = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.block_calllogs_delete_list);     
         // Order matters: initListView starts the load, and the listeners are attached before the
         // adapter arrives from the task.
         initListView();
         handingListView();
         handingDelBtn();
         hangdingCancelBtn();
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	Intent intent = new Intent();
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		intent.setClass(BlockCalllogsDeleteListActivity.this, BlockListTabActivity.class);
    		intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLOCK_CALL);
            startActivity(intent);
            finish();
    	}
        return super.onKeyDown(keyCode, event);	
    }
    
    private void hangdingCancelBtn() {
    	Button cancelBtn = (Button) super.findViewById(R.id.cancelbtn);
    	// Goes to the call tab of the block list without finishing this screen and without
    	// changing any selection.
    	cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BlockCalllogsDeleteListActivity.this,BlockListTabActivity.class);
				intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLOCK_CALL);
				startActivity(intent);
			}
    	});
	}
    
    
    private void initListView(){
    	list = (ListView)findViewById(R.id.MyListView);
        // A cache colour hint of 0 makes the list draw its scrolling background as transparent.
        list.setCacheColorHint(0);
    	excuteImportTask();
    }
	
	@Override
	protected void onPause() {
		// Raising the flags before pausing lets a running delete loop stop at its next entry; the
		// load task only logs its flag.
		ensureCancelAllTask();	
		super.onPause();
	}
	
	
	private void ensureCancelAllTask(){
		cancelImportTask();
		cancelDeleteTask();
	}
	
	private void cancelImportTask(){
		if(mImporTask!=null){
			mImporTask.setCancel(true);
		}
	}
	
	private void cancelDeleteTask(){
		if(mDeleteTask!=null){
			mDeleteTask.setCancel(true);
		}
	}

	/**
	 * Starts a fresh load unless one still reports running. An AsyncTask can execute only once, so
	 * each start builds a new instance.
	 */
	private void excuteImportTask() {
		if(mImporTask!=null&&mImporTask.isRunning()){
			LogHelper.i(TAG, "Last importTask is...RUNNING");
		}else{
			mImporTask = new importTask();
			mImporTask.execute();
			LogHelper.i(TAG, "New importTask is...START");
		}
		
	}
	
	/**
	 * Same guard as the load: a start while a delete reports running is only logged.
	 */
	private void excuteDeleteTask() {
		if(mDeleteTask!=null&&mDeleteTask.isRunning()){
			LogHelper.i(TAG, "Last DeleteTask is...RUNNING");
		}else{
			mDeleteTask = new DeleteTask();
			mDeleteTask.execute();
			LogHelper.i(TAG, "New DeleteTask is...START");
		}
		
	}
	
    /**
     * Loads the blocked-number call logs in the background, shows a non-cancelable loading dialog
     * meanwhile, and binds a new adapter when done.
     */
    private class importTask extends AsyncTask<Integer, String, Boolean>{
		private final String TAG = importTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;
		
		public synchronized void setCancel(boolean isCancel){
			isCanceled = isCancel;
		}
		
		public synchronized void setRunning(boolean isRunning){
			this.isRunning = isRunning;
		}
		
		public synchronized boolean isRunning(){
			return isRunning;
		}

		@Override
		protected void onPreExecute() {
			// The flags are reset on the UI thread before doInBackground starts, so isRunning is
			// true for the whole run and excuteImportTask refuses overlapping loads.
			setCancel(false);
			setRunning(true);		
			myDialog = new ProgressDialog(BlockCalllogsDeleteListActivity.this);
			myDialog.setMessage(getText(R.string.str_loading));
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// The flag is only logged here; the query below runs regardless.
			if(isCanceled){
				LogHelper.d(TAG,"isCacneled, interrupt loop.");
			}
			
			// Runs on the worker thread and replaces the whole field; the adapter is built from it
			// only in onPostExecute, after this returns.
			blockCalllogsList = CallLogManager.getInstance().queryBlackListCallLogs();
			
			return true;
		}
			
		@Override
		protected void onPostExecute(final Boolean result) {
			// Dismissing a dialog whose window is gone can throw IllegalArgumentException, which
			// is logged here instead of crashing the activity.
			try{
				if (null != myDialog) {
					myDialog.dismiss();
				}else{
					LogHelper.d(TAG, "myDialog is null");
				}
			}
			catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			ListView list = (ListView) findViewById(R.id.MyListView);
			BlockCalllogsDeleteListAdapter adapter=new BlockCalllogsDeleteListAdapter(BlockCalllogsDeleteListActivity.this,blockCalllogsList);
			list.setAdapter(adapter);

			setCancel(false);
			setRunning(false);
			super.onPostExecute(result);
		}
	}
    

    
	private void handingListView() {
		list = (ListView) findViewById(R.id.MyListView);
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		public void onItemClick(AdapterView<?> parent,View view, int position,long id){
    			// Flips the tapped entry and redraws so its checkbox follows. selecCount then
    			// moves one step toward the new state, e.g. tapping an unselected row when the
    			// count is 2 gives 3.
    			BlockCalllogsDeleteListAdapter adapter=(BlockCalllogsDeleteListAdapter)parent.getAdapter();  
    			CallLog aBlockCalllog = (CallLog)parent.getItemAtPosition(position);

    			aBlockCalllog.setSelected( !aBlockCalllog.isSelected() );
    			adapter.notifyDataSetChanged();
    			
    			if( aBlockCalllog.isSelected() ){
    				selecCount++;
    			}
    			else{
    				selecCount--;
    			}		
    		}
    	});        
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Item ids 2 and 3 are the values onOptionsItemSelected switches on.
    	menu.add(0, 2, 1, R.string.str_select_all);
    	menu.add(0, 3, 1, R.string.str_deselect_all);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    
        switch (item.getItemId()) {
        case 2:
        	selectAll();
            // Every entry is now selected, so the count equals the list length.
            selecCount = blockCalllogsList.size();
        	break;
        case 3:
        	deSelectAll();
        	selecCount = 0;
        	break;
        }
        
        return false;
    }
    
    private void selectAll() {
    	
    	// Flags are set on the model objects the adapter shows, then one notify redraws every row.
    	BlockCalllogsDeleteListAdapter adapter=(BlockCalllogsDeleteListAdapter)list.getAdapter();  
    	
    	for(CallLog e:blockCalllogsList) {
    		e.setSelected(true);
    	}
    	adapter.notifyDataSetChanged();
    }
    
    private void deSelectAll() {
    	    	
    	BlockCalllogsDeleteListAdapter adapter=(BlockCalllogsDeleteListAdapter)list.getAdapter();  
    	
    	for(CallLog e:blockCalllogsList) {
    		e.setSelected(false);
    	}
    	adapter.notifyDataSetChanged();
    }
    
    private void handingDelBtn() {
    	Button deletebtn = (Button)findViewById(R.id.deletebtn);
    	deletebtn.setOnClickListener(new View.OnClickListener() {
		
    		public void onClick(View v) {
    			// With nothing counted as selected, a toast asks for a choice; otherwise a confirm
    			// dialog guards the delete.
    			if (selecCount <= 0) {
    				Toast.makeText(BlockCalllogsDeleteListActivity.this, R.string.str_select_calllog, Toast.LENGTH_SHORT).show();  	
    			}
    			else {

	    			AlertDialog.Builder build = new AlertDialog.Builder(BlockCalllogsDeleteListActivity.this);
	    			build.setTitle(R.string.str_menu_item_del);
	    			build.setMessage(BlockCalllogsDeleteListActivity.this.getText(R.string.str_del_alert2));
	    			build.setPositiveButton(R.string.str_menu_item_del,new DialogInterface.OnClickListener(){
	    				public void onClick(DialogInterface dialog, int which) {	
	    					
	    					// The delete task reads the selection flags, not the counter, so
	    					// resetting the counter right after starting it does not change which
	    					// entries are removed.
	    					excuteDeleteTask();
	
	    					selecCount = 0;   					    					
	    				}
	    			});   	
	    			build.setNegativeButton(R.string.str_cancel,null);
	    			build.show();
    			}
    		}
    	});
	}
    
    /**
     * Deletes the selected entries in the background under a non-cancelable progress dialog, then
     * reopens the block list's call tab and finishes this screen.
     */
    private class DeleteTask extends AsyncTask<Integer, String, Boolean>{
    	
		private final String TAG = importTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;
		
		public synchronized void setCancel(boolean isCancel){
			isCanceled = isCancel;
		}
		
		public synchronized void setRunning(boolean isRunning){
			this.isRunning = isRunning;
		}
		
		public synchronized boolean isRunning(){
			return isRunning;
		}
		
		@Override
		protected void onPreExecute() {
			setCancel(false);
			setRunning(true);		
			myDialog = new ProgressDialog(BlockCalllogsDeleteListActivity.this);
			myDialog.setMessage(getText(R.string.str_delete));
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {			
			// The cancel flag is checked before each entry, so a pause stops the loop with earlier
			// selected numbers already deleted and later ones kept.
			for(CallLog e : blockCalllogsList) {
				if(isCanceled){
					LogHelper.d(TAG,"isCacneled, interrupt loop.");
					break;
				}
				if (e.isSelected()) {
					// Deletion is requested by the entry's formatted number rather than by the
					// entry object.
					CallLogManager.getInstance().deleteCallLog(e.getNumberFormatted());
				}				
			}
			
			return true;
		}
			
		@Override
		protected void onPostExecute(final Boolean result) {
			try{
				if (null != myDialog) {
					myDialog.dismiss();
				}else{
					LogHelper.d(TAG, "myDialog is null");
				}
			}
			catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
	
			setCancel(false);
			setRunning(false);
			
			// The list is not reloaded here; the user is sent back to the block list's call tab
			// and this screen finishes.
			Intent intent = new Intent(BlockCalllogsDeleteListActivity.this,BlockListTabActivity.class);
			intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLOCK_CALL);
			startActivity(intent);
			finish();
			
			super.onPostExecute(result);
		}
	}
}
