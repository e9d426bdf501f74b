/*
 * Lets the user tick phone contacts and add them to the block list. onCreate starts importTask,
 * which loads system contacts into mBlockContactsList and then shows them through
 * BlackListAddFromContactsAdapter. Row taps toggle each contact's selected flag and adjust
 * mSelectCount; numbers already in the block list or in private space get an alert and are left
 * unticked. The Add button runs AddTask over the same list. AddTask stores each ticked contact
 * that is still eligible as a blocked contact, copies its messages and call log, and then opens
 * the block list tab. onPause flags both tasks as canceled, and mDialogForContacts is shared by
 * the two tasks' progress dialogs.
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
import com.torteren.privacy.model.SystemContact;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.model.type.BlockType;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;

import java.util.ArrayList;
import java.util.List;

public class BlackListAddFromContactsActivity extends Activity {
    protected static final String TAG = BlackListAddFromContactsActivity.class.getSimpleName();

    private ListView mListView;
    /**
     * Replaced as a whole by importTask, then read by the click handler, AddTask and the menu;
     * each row's selected flag is the selection state.
     */
    private List<SystemContact> mBlockContactsList = new ArrayList<SystemContact>();

    private Button mAddBtn;
    /**
     * Count of accepted ticks; the Add button proceeds only when it is nonzero.
     */
    private int mSelectCount = 0;

    private Button mCancelBtn;

    /**
     * Each task's onPreExecute replaces this dialog, and its onPostExecute dismisses whichever
     * dialog is stored here at that time.
     */
    ProgressDialog mDialogForContacts;

    /**
     * Kept so onPause can flag the run as canceled and the excute methods can skip starting a
     * second run.
     */
    private importTask mImportTask = null;
    private AddTask mAddTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blacklist_addfrom_contacts);

        initListView();
        // Must follow initListView, which assigns mListView; otherwise the listener setup would
        // dereference null.
        hangdingListVew();

        handingAddBtn();
        handingCancelBtn();

    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.MyListView);

        // Until this task's onPostExecute sets an adapter, the list has none.
        excuteImportTask();
    }

    private void hangdingListVew() {

        mListView.setCacheColorHint(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                BlackListAddFromContactsAdapter privacyEraserAdapter = (BlackListAddFromContactsAdapter) a.getAdapter();
                SystemContact blockContact = (SystemContact) a.getItemAtPosition(position);
                // Toggled first so the test below sees the new state; rejected numbers are toggled
                // back inside the switch.
                blockContact.setSelected(!blockContact.isSelected());
                privacyEraserAdapter.notifyDataSetChanged();
                if (blockContact.isSelected()) {
                	// Formatted the same way AddTask formats numbers when storing, so the
                	// membership lookup uses the same key.
                	String formattedNumber = FormatPhoneNumberUtils.formatNumber(blockContact.getPhoneNumber());
                	int belong = ContactManager.getInstance().getContactBelongType(
                			formattedNumber);
                	// Example: tapping an unticked contact whose number is already blacklisted
                	// shows the exists alert and toggles it back, so mSelectCount is unchanged; an
                	// ordinary number falls to default and raises the count by one.
                	switch (belong) {
                	case BelongType.BELONG_BLACK_LIST:
                        AlertDialog.Builder build = new AlertDialog.Builder(
                                BlackListAddFromContactsActivity.this);
                        build.setMessage(getText(R.string.str_exist_alert));
                        build.setPositiveButton(R.string.str_ok, null);
                        build.show();
                        // Undo the toggle so the contact stays unselected and uncounted.
                        blockContact.setSelected(!blockContact.isSelected());
                		 break;
                	case BelongType.BELONG_PRIVACY:
                        AlertDialog.Builder buildDlg = new AlertDialog.Builder(
                                BlackListAddFromContactsActivity.this);
                        buildDlg.setMessage(getString(
                        		R.string.str_add_blacklist_in_private, formattedNumber));
                        buildDlg.setPositiveButton(R.string.str_ok, null);
                        buildDlg.show();
                        blockContact.setSelected(!blockContact.isSelected());
                        LogHelper.d(TAG, "[hangdingListVew] is in private space...");

                		 break;
        			default:
                        LogHelper.e(TAG, "selected" + blockContact.getName());
                        mSelectCount++;
        				break;
                	}
                } else {
                    LogHelper.e(TAG, blockContact.getName() + "canceled");
                    // Only ticks that reached the default branch were counted, because rejected
                    // ones are reverted before they can be unticked.
                    mSelectCount--;
                }
            }
        });
    }

    private void handingAddBtn() {

        mAddBtn = (Button) findViewById(R.id.add);
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The counter decides here, not the rows' flags; zero shows the selection alert
                // and returns without starting a task.
                if (mSelectCount == 0) {
                    AlertDialog.Builder build = new AlertDialog.Builder(BlackListAddFromContactsActivity.this);
                    build.setMessage(getText(R.string.str_sel_alert));
                    build.setPositiveButton(R.string.str_ok, null);
                    build.show();

                    return;
                }

                excuteAddTask();

                // Reset right after launch because the task runs asynchronously; a canceled run
                // recounts the ticked rows in AddTask's onPostExecute.
                mSelectCount = 0;

            }
        });
    }
    private void handingCancelBtn(){
    	mCancelBtn=(Button) findViewById(R.id.cancelBtn);
    	mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

    }

    @Override
    protected void onPause() {
    	// Only sets flags; AsyncTask.cancel is not called, so each task's onPostExecute still
    	// runs.
    	ensureCancelAllTask();
        super.onPause();
    }

    private void ensureCancelAllTask() {
        cancelImportTask();
        cancelAddTask();
    }

    private void cancelImportTask() {
    	if(mImportTask != null) {
    		mImportTask.setCancel(true);
    	}
    }
    private void cancelAddTask() {
    	if(mAddTask != null) {
    		mAddTask.setCancel(true);
    	}
	}

    private void excuteImportTask() {
        // A task still marked running is left alone; otherwise a fresh instance is made, since an
        // AsyncTask can execute only once.
        if (mImportTask != null && mImportTask.isRunning()) {
            LogHelper.i(TAG,"Last importTask is...RUNNING");
        } else {
            mImportTask = new importTask();
            mImportTask.execute(new Integer[0]);
            LogHelper.i(TAG, "New importTask is...START");
        }
    }
    private void excuteAddTask(){
        if (mAddTask != null && mAddTask.isRunning()) {
            LogHelper.i(TAG,"Last AddTask is...RUNNING");
        } else {
        	mAddTask = new AddTask();
        	mAddTask.execute(new Integer[0]);
            LogHelper.i(TAG, "New AddTask is...START");
        }
    }

    private class importTask extends AsyncTask<Integer, String, Boolean> {
        private final String TAG = importTask.class.getSimpleName();

        private boolean isCanceled = false;
        private boolean isRunning = false;

        /**
         * Also passes the flag to SystemManager through setCancelQuerySysContacts.
         */
        public synchronized void setCancel(boolean isCanceled) {
            this.isCanceled = isCanceled;
            SystemManager.getInstance().setCancelQuerySysContacts(isCanceled);
        }
        public synchronized void setRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }
        public synchronized boolean isRunning() {
            return isRunning;
        }
        @Override
        protected Boolean doInBackground(Integer... params) {

            // Only logs; the query below runs either way.
            if (isCanceled) {
                LogHelper.d(TAG, "isCacneled, interrupt loop.");
            }

            // Assigned on the worker thread and read on the UI thread in onPostExecute, after
            // doInBackground has returned.
            mBlockContactsList = SystemManager.getInstance().querySysContacts();

            return true;
        }

        @Override
        protected void onPreExecute() {
            // Clears any earlier cancel and marks the task running before the background work
            // starts; excuteImportTask checks that mark.
            setCancel(false);
            setRunning(true);
            mDialogForContacts = new ProgressDialog(BlackListAddFromContactsActivity.this);
            mDialogForContacts.setMessage(getText(R.string.str_loading));
            // set progress not cancelable
            mDialogForContacts.setCancelable(false);
            mDialogForContacts.setCancelable(false);
            mDialogForContacts.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached; it is caught so the adapter is still installed below.
            try {
                if (mDialogForContacts!=null){
                	mDialogForContacts.dismiss();
                }else{
                	LogHelper.e(TAG, " mDialogForContacts is null !");
                }
            } catch (IllegalArgumentException e) {
            	LogHelper.e(TAG, e.toString());
            }
            setCancel(false);
            setRunning(false);
            ListView mContactListView = (ListView) findViewById(R.id.MyListView);
            // A new adapter on each load, backed by the freshly queried list.
            mContactListView.setAdapter(new BlackListAddFromContactsAdapter(BlackListAddFromContactsActivity.this, mBlockContactsList));

            super.onPostExecute(result);
        }

    }

    private class AddTask extends AsyncTask<Integer, String, Boolean> {
        private final String TAG = AddTask.class.getSimpleName();

        private boolean isCanceled = false;
        public synchronized void setCancel(boolean isCanceled) {
            this.isCanceled = isCanceled;
        }

        private boolean isRunning = false;
        public synchronized void setRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }
        public synchronized boolean isRunning() {
            return isRunning;
        }
        @Override
        protected Boolean doInBackground(Integer... params) {

            for (SystemContact entity : mBlockContactsList) {
                // Checked before each contact, so a pause stops between contacts and the ones
                // already processed stay stored.
                if(isCanceled) {
                    LogHelper.d(TAG, "isCacneled, interrupt loop.");
                    break;
                }
            	if (entity.isSelected()) {
                	String formattedNumber = FormatPhoneNumberUtils.formatNumber(entity.getPhoneNumber());
                	// Membership is checked again at add time, so a number that joined either list
                	// after it was ticked is skipped.
                	int belong = ContactManager.getInstance().getContactBelongType(formattedNumber);
                	switch (belong) {
                	case BelongType.BELONG_BLACK_LIST:
                        LogHelper.d(TAG, "[AddTask] is in blacklist yet!");
                		break;
                	case BelongType.BELONG_PRIVACY:
                        LogHelper.d(TAG, "[AddTask] is in Private Space yet!");
                		break;
                	default:
                        // Example: a ticked contact in neither list becomes a Contact with
                        // BELONG_BLACK_LIST and BLOCK_ALL that holds both the raw and the
                        // formatted number.
                        Contact contact = new Contact();
                        contact.setBelong(BelongType.BELONG_BLACK_LIST);
                        contact.setName(entity.getName());
                        contact.setNumber(entity.getPhoneNumber());
                        contact.setNumberFormatted(formattedNumber);

                        contact.setBlockType(BlockType.BLOCK_ALL);

                		ContactManager.getInstance().addBlackListContact(contact);
                        // Existing messages and call log entries are copied using the raw number,
                        // not the formatted one.
                        SmsUtil.getInstance().addSystemSmsToBlackListSms(entity.getPhoneNumber());
                        CallLogUtil.getInstance().addSystemCallLogToBlackListCallLog(entity.getPhoneNumber());
                		break;
				}
            		
                }
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            setCancel(false);
            setRunning(true);
            mDialogForContacts = new ProgressDialog(BlackListAddFromContactsActivity.this);
            mDialogForContacts.setMessage(getText(R.string.str_add));
            // 不能取消
            mDialogForContacts.setCancelable(false);
            mDialogForContacts.setCancelable(false);
            mDialogForContacts.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (mDialogForContacts != null) {
                    mDialogForContacts.dismiss();
                } else {
                    LogHelper.e(TAG, " mDialogForContacts is null !");
                }
            } catch (IllegalArgumentException e) {
                LogHelper.e(TAG, e.toString());
            }
            // Read before setCancel(false) below clears it.
            if (isCanceled) {
                // A run stopped by onPause stays on this list with its rows still ticked and
                // counted; adding again skips the contacts already added.
                for (SystemContact entity : mBlockContactsList) {
                    if (entity.isSelected()) mSelectCount++;
                }
                ((BlackListAddFromContactsAdapter) mListView.getAdapter()).notifyDataSetChanged();
            } else {
                Intent intent = new Intent();
                intent.setClass(BlackListAddFromContactsActivity.this,
                		BlockListTabActivity.class);
                // The extra selects the black list tab in BlockListTabActivity.
                intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);
                startActivity(intent);
                // Finishing after the new activity starts means Back does not return to this
                // picker.
                finish();
                Toast.makeText(BlackListAddFromContactsActivity.this, BlackListAddFromContactsActivity.this.getText(R.string.str_import),
                        Toast.LENGTH_LONG).show();
            }
            setCancel(false);
            setRunning(false);

            super.onPostExecute(result);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // These ids, FIRST+1 and FIRST+2, are the cases matched in onOptionsItemSelected.
        menu.add(0, Menu.FIRST + 1, 1, getText( R.string.str_select_all));
        menu.add(0, Menu.FIRST + 2, 1, getText( R.string.str_deselect_all));

        return true;
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        BlackListAddFromContactsAdapter mBlackListAddFromContactsAdapter = (BlackListAddFromContactsAdapter) mListView.getAdapter();
        switch (item.getItemId()) {
        case Menu.FIRST + 1:
            // Rows are fetched from the ListView by position, which indexes the adapter backed by
            // mBlockContactsList.
            for (int i = 0; i < mBlockContactsList.size(); i++) {

                SystemContact aBlockItem = (SystemContact) mListView.getItemAtPosition(i);

                aBlockItem.setSelected(true);

            }
            mBlackListAddFromContactsAdapter.notifyDataSetChanged();
            mSelectCount = mBlockContactsList.size()+1;
            break;
        case Menu.FIRST + 2:
            for (int i = 0; i < mBlockContactsList.size(); i++) {

                SystemContact aBlockItem = (SystemContact) mListView.getItemAtPosition(i);
                aBlockItem.setSelected(false);
            }
            mBlackListAddFromContactsAdapter.notifyDataSetChanged();
            mSelectCount = 0;
            break;
        }
        return false;
    }

}
