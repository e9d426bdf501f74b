/*
 * Shows blocked SMS conversations as a checkable list and deletes the ones the user picks.
 * Creating the screen starts an importTask, which loads blockSMSList in the background behind a
 * progress dialog and then installs a BlockSmsDeleteListAdapter over it. Item taps and the
 * select-all and deselect-all menu items flip each entry's select flag and keep selecCount in
 * step. The delete button asks for confirmation and starts a DeleteTask, which deletes the
 * selected threads and then returns to the SMS tab of BlockListTabActivity. Both tasks share
 * myDialog, and onPause flags both as cancelled.
 */
package com.torteren.privacy.ui.activity.block.sms;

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
import com.torteren.privacy.database.util.IntactSMS;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;

import java.util.ArrayList;
import java.util.List;

public class BlockSmsDeleteListActivity extends Activity {
    private static final String TAG = BlockSmsDeleteListActivity.class.getSimpleName();
    private ListView list;
    /**
     * Replaced wholesale by importTask's background result; the adapter and DeleteTask both read
     * whatever list is held here, and each item's select flag is the selection state itself.
     */
    private List<IntactSMS> blockSMSList = new ArrayList<IntactSMS>();
    /**
     * Raised and lowered by item taps, set to the list size or zero by the menu, and reset after a
     * confirmed delete; the delete button only checks that it is above zero.
     */
    private int selecCount = 0;

    /**
     * Keeps the last started task so the excute methods can skip starting a second one while it
     * runs, and so onPause can flag it cancelled.
     */
    private importTask mImportTask = null;
    private DeleteTask mDeleteTask = null;

    /**
     * Shared by both tasks; each onPreExecute replaces it with a new dialog, which that task's
     * onPostExecute dismisses.
     */
    private ProgressDialog myDialog;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocksms_delete_list);
        initListView();
        handingListView();
        handingDelBtn();
        handingCancelBtn();
    }

    /**
     * Back opens the SMS tab of BlockListTabActivity and finishes this screen; every key, Back
     * included, still goes on to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            intent.setClass(this, BlockListTabActivity.class);
            intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLOCK_SMS);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 1. Initial the ListView
     */
    private void initListView() {
        list = (ListView) findViewById(R.id.MyListView);
        // A cache colour hint of 0 (transparent) keeps the list from painting a solid colour
        // behind its rows while scrolling.
        list.setCacheColorHint(0);
        // The list stays without an adapter until importTask.onPostExecute sets one, so it is
        // empty while loading.
        excuteImportTask();
    }

    /**
     * 2. handing events of ListView
     */
    private void handingListView() {
        list = (ListView) findViewById(R.id.MyListView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BlockSmsDeleteListAdapter adapter = (BlockSmsDeleteListAdapter) parent
                        .getAdapter();
                IntactSMS aBlockSMS = (IntactSMS) parent.getItemAtPosition(position);
                // The flag lives on the IntactSMS object, so the adapter's checkbox and DeleteTask
                // both see the change; notifyDataSetChanged makes the row rebind and show it.
                aBlockSMS.setSelect(!aBlockSMS.isSelect());

                adapter.notifyDataSetChanged();
                // The count follows the new state: tapping an unselected row moves it from 0 to 1,
                // and tapping the same row again moves it back to 0.
                if (aBlockSMS.isSelect()) {
                    selecCount++;
                } else {
                    selecCount--;
                }
            }

        });
    }

    /**
     * 3. handing events of select delete button
     */
    private void handingDelBtn() {
        Button deletebtn = (Button) findViewById(R.id.deletebtn);
        deletebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With nothing selected only a toast is shown and no dialog opens.
                if (selecCount <= 0) {
                    Toast.makeText(
                            BlockSmsDeleteListActivity.this,
                            R.string.str_select_smslog,
                            Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder build = new AlertDialog.Builder(BlockSmsDeleteListActivity.this);
                    build.setTitle(R.string.str_menu_item_del);
                    build.setMessage(BlockSmsDeleteListActivity.this.getText(R.string.str_delete_all_messages));
                    build.setPositiveButton(R.string.str_menu_item_del, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The count is reset right after the task is started, while the
                            // deletion itself still runs in the background.
                            BlockSmsDeleteListActivity.this.excutemDeleteTask();
                            selecCount = 0;
                        }
                    });
                    build.setNegativeButton(R.string.str_cancel, null);
                    build.show();
                }

            }
        });
    }

    /**
     * 4. handing events of cancel button
     */
    private void handingCancelBtn() {
        Button canCelBtn = (Button) findViewById(R.id.cancelbtn);
        canCelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same destination as the Back key, so both exits land on the blocked-SMS tab.
                Intent intent = new Intent(BlockSmsDeleteListActivity.this, BlockListTabActivity.class);
                intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLOCK_SMS);
                startActivity(intent);
                BlockSmsDeleteListActivity.this.finish();
            }
        });

    }

    @Override
    protected void onPause() {
        // The flag is the only stop signal; DeleteTask checks it before each entry, and the tasks'
        // onPostExecute still runs afterwards.
        ensureCancelAllTask();
        super.onPause();
    }

    private void ensureCancelAllTask() {
        cancelImportTask();
        cancelDeleteTask();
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

    private void excuteImportTask() {
        // isRunning is set in onPreExecute and cleared in onPostExecute, so a call made while a
        // load is still in progress is only logged.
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

    /**
     * Item ids 2 and 3 must match the cases in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 2, 1, R.string.str_select_all);
        menu.add(0, 3, 1, R.string.str_deselect_all);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2: {
                selectAll();
                // Every loaded entry is now selected, so the count equals the list size; with 5
                // threads loaded it becomes 5.
                selecCount = blockSMSList.size();
                break;
            }
            case 3: {
                deSelectAll();
                selecCount = 0;
                break;
            }

        }
        // Returns false whichever item was chosen.
        return false;
    }

    private void selectAll() {
        BlockSmsDeleteListAdapter adapter = (BlockSmsDeleteListAdapter) list.getAdapter();

        for (IntactSMS aBlockSMS : blockSMSList) {
            aBlockSMS.setSelect(true);
        }
        // No adapter yet while the list is still loading (its dialog can be dismissed).
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void deSelectAll() {
        BlockSmsDeleteListAdapter adapter = (BlockSmsDeleteListAdapter) list.getAdapter();
        for (IntactSMS aBlockSMS : blockSMSList) {
            aBlockSMS.setSelect(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the blocked SMS entries off the UI thread and binds them to the list once loading
     * finishes.
     */
    private class importTask extends AsyncTask<Integer, String, Boolean> {

        private final String TAG = importTask.class.getSimpleName();

        private boolean isCanceled = false;
        private boolean isRunning = false;

        /**
         * Synchronized so the flags can be written on the UI thread and read from the background
         * thread.
         */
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
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the task counts as running before
            // any work starts.
            setCancel(false);
            setRunning(true);
            myDialog = new ProgressDialog(BlockSmsDeleteListActivity.this);
            myDialog.setMessage(BlockSmsDeleteListActivity.this.getText(R.string.str_delete));
            myDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            if (isCanceled) {
                LogHelper.d(TAG, "isCacneled, interrupt loop.");
            }

            // Runs on the background thread; the new list is only handed to an adapter later, in
            // onPostExecute on the UI thread.
            blockSMSList = IntactSMS.getInstance().getBlackListSms();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Dismiss is wrapped because it can throw IllegalArgumentException once the
                // dialog's window is no longer attached.
                if (myDialog != null) {
                    myDialog.dismiss();
                } else {
                    LogHelper.d(TAG, "myDialog is null");
                }
            } catch (IllegalArgumentException e) {
                LogHelper.e(TAG, e.toString());
            }
            setCancel(false);
            setRunning(false);
            // This local variable shadows the field but finds the same view by its id.
            ListView list = (ListView) findViewById(R.id.MyListView);
            list.setAdapter(new BlockSmsDeleteListAdapter(
                    BlockSmsDeleteListActivity.this, blockSMSList));
            super.onPostExecute(result);
        }
    }

    /**
     * Deletes every selected thread in the background, then returns to the blocked-SMS tab.
     */
    private class DeleteTask extends AsyncTask<Integer, String, Boolean> {

        private final String TAG = DeleteTask.class.getSimpleName();

        /**
         * Volatile so the loop sees a cancel written on the UI thread without taking the lock.
         */
        private volatile boolean isCanceled = false;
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
        protected void onPreExecute() {
            setCancel(false);
            setRunning(true);
            myDialog = new ProgressDialog(BlockSmsDeleteListActivity.this);
            myDialog.setMessage(BlockSmsDeleteListActivity.this.getText(R.string.str_delete));
            myDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            // Only selected entries are acted on; with three entries of which only the second is
            // selected, deleteSmsByThreadId is called once, with that entry's thread id.
            for (IntactSMS aBlockSMS : blockSMSList) {
                // Checked before each entry, so a cancel stops before the next thread; threads
                // already deleted stay deleted.
                if (isCanceled) {
                    LogHelper.d(TAG, "isCacneled, interrupt loop.");
                    break;
                }
                if (aBlockSMS.isSelect()) {
                    IntactSMS.getInstance().deleteSmsByThreadId(
                            aBlockSMS.getThreadId());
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
            setCancel(false);
            setRunning(false);
            // Runs whether the loop finished or was cancelled; the screen is closed here rather
            // than reloaded.
            Intent intent = new Intent(BlockSmsDeleteListActivity.this, BlockListTabActivity.class);
            intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLOCK_SMS);
            startActivity(intent);
            BlockSmsDeleteListActivity.this.finish();
            super.onPostExecute(result);
        }
    }
}
