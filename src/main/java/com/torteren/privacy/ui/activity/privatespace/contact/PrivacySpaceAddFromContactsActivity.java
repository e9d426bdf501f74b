/*
 * Lets the user pick phone contacts and add them to the Privacy Space. onCreate starts ImportTask,
 * which loads the system contacts off the main thread behind a progress dialog and then attaches
 * them to the list. Taps toggle each row's selected flag and keep countSelected in step. The Add
 * button leads through two dialogs: a choice of incoming-call handling stored in mHangdingIndex,
 * then whether to import history, which picks AddContactsAndImportHistoryTask or AddContactsTask.
 * Both tasks walk the shared contact list, save each eligible selected entry and return to
 * PrivacySpaceBlockListActivity, while pausing the screen cancels every task and finishes it.
 */
package com.torteren.privacy.ui.activity.privatespace.contact;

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
import com.torteren.privacy.model.SystemContact;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceBlockListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title: PrivacySpaceAddFromContactsActivity <br>
 * Description: add system contacts to the Privacy Space <br>
 */
public class PrivacySpaceAddFromContactsActivity extends Activity {
    private final String TAG = PrivacySpaceAddFromContactsActivity.class.getSimpleName();

    private ListView mListView;

    private Button mAddBtn;
    private Button mCancelBtn;

    /**
     * Loaded contacts, replaced wholesale by ImportTask on its worker thread and then wrapped by
     * the adapter, so the selection flags set on rows are the same objects the add tasks read.
     */
    private List<SystemContact> mPrivateSpaceContactList = new ArrayList<SystemContact>();

    /**
     * Number of rows the user has selected; the Add button refuses to go on while it is 0. Taps
     * adjust it by one, while Select All and Deselect All overwrite it.
     */
    private int countSelected;
    
    /**
     * Incoming-call handling chosen in showmHangdingCallDialog and stored on every contact the add
     * tasks create; it starts as PICK_UP_AND_ANSWER.
     */
    private int mHangdingIndex;

    /**
     * One reference per task kind, so the excute methods can refuse a second run while one is
     * active and ensureCancelAllTask can reach each of them.
     */
    private ImportTask mImportTask = null;
    private AddContactsAndImportHistoryTask mAddContactsAndImportHistoryTask = null;
    private AddContactsTask mAddContactsTask = null;

    /**
     * Progress dialog shared by all three tasks: each task creates its own in onPreExecute,
     * replacing the previous reference, and dismisses it in onPostExecute.
     */
    private ProgressDialog mDialogForAddContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.privacy_space_addfrom_contacts);

        // Resets the selection count and handling choice, then builds the list and buttons, which
        // also starts the contact import.
        initVarible();
        initContentView();
    }

    private void handListView() {

        mListView = (ListView) findViewById(R.id.MyListView);
        
        // The import starts before any adapter exists, so the list stays empty until ImportTask's
        // onPostExecute sets one.
        excuteImportTask();

        // A cache color hint of 0 makes the list draw with a transparent background while
        // scrolling.
        mListView.setCacheColorHint(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                PrivacySpaceAddFromContactsAdapter privacyEraserAdapter = (PrivacySpaceAddFromContactsAdapter) parent.getAdapter();
                SystemContact entity = (SystemContact) parent.getItemAtPosition(position);

                // The row is flipped and redrawn first, then a newly selected number is checked;
                // only a selection that passes the check counts toward countSelected.
                entity.setSelected(!entity.isSelected());
                privacyEraserAdapter.notifyDataSetChanged();

                if (entity.isSelected()) {
                    // Membership is looked up by the formatted number, the same key the add tasks
                    // use when they re-check each contact.
                    String formattedNumber = FormatPhoneNumberUtils.formatNumber(entity.getPhoneNumber());
                    int belong = ContactManager.getInstance().getContactBelongType(formattedNumber);
                    switch (belong) {
                    case BelongType.BELONG_BLACK_LIST: // already in the black list
                        AlertDialog.Builder buildDlg = new AlertDialog.Builder(PrivacySpaceAddFromContactsActivity.this);
                        buildDlg.setMessage(getString(R.string.str_add_private_in_blactlist, formattedNumber));
                        buildDlg.setPositiveButton(R.string.str_ok, null);
                        buildDlg.show();
                        // Undoes the selection so the contact is not added; countSelected stays
                        // unchanged because it was never incremented for this row.
                        entity.setSelected(!entity.isSelected());

                        LogHelper.d(TAG, "[handListView] is in black list...");
                        break;
                    case BelongType.BELONG_PRIVACY: // already in the Privacy Space
                        AlertDialog.Builder build = new AlertDialog.Builder(PrivacySpaceAddFromContactsActivity.this);
                        build.setMessage(PrivacySpaceAddFromContactsActivity.this.getText(R.string.str_add_yet));
                        build.setPositiveButton(R.string.str_ok, null);
                        build.show();
                        entity.setSelected(!entity.isSelected());
                        break;
                    default:
                        countSelected++;
                        break;
                    }

                } else {
                    // Deselecting a row undoes the increment made when that row was accepted.
                    countSelected--;
                }

            }
        });
    }

    private void initVarible() {
        countSelected = 0;
        mHangdingIndex = ConstantsUtils.PICK_UP_AND_ANSWER;
    }

    private void initContentView() {
        // --handle ListView
        handListView();

        clickAddBtnAndCancelBtn();

    }

    private void clickAddBtnAndCancelBtn() {
        // --click 'add' and 'cancel' Button
        mCancelBtn = (Button) findViewById(R.id.cancelBtn);
        mAddBtn = (Button) findViewById(R.id.add);
        mAddBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a hint dialog is shown and no task starts.
                if (countSelected == 0) {
                    AlertDialog.Builder build = new AlertDialog.Builder(PrivacySpaceAddFromContactsActivity.this);
                    build.setMessage(PrivacySpaceAddFromContactsActivity.this.getText(R.string.str_choose_number));
                    build.setPositiveButton(R.string.str_ok, null);
                    build.show();
                } else {
                    showmHangdingCallDialog();
                }
            }
        });

        mCancelBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrivacySpaceAddFromContactsActivity.this, PrivacySpaceBlockListActivity.class);
                // CLEAR_TOP closes the activities above an existing PrivacySpaceBlockListActivity
                // in the task instead of stacking a new one on top of them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Second step after the handling choice: OK copies history along with the contacts, Cancel
     * adds the contacts only. Both paths end this screen once their task finishes.
     */
    protected void importHistoryDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(R.string.str_import_history);
        build.setMessage(R.string.str_message);
        build.setPositiveButton(getText(R.string.str_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                excuteAddContactsAndImportHistoryTask();
            }

        });
        build.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the contact-only task when none has been created yet or the existing one
                // reports AsyncTask cancellation; otherwise it only logs.
                if (mAddContactsTask == null || mAddContactsTask.isCancelled()) {
                    LogHelper.w(TAG, "AddContactsTask...START");
                    excuteAddContactsTask();
                } else {
                    LogHelper.w(TAG, "mAddContactsTask is...RUNNING");
                }
            }

        });
        build.show();
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends it. The cancel flags stop the add loops before their next
        // contact, and ImportTask also forwards its flag to SystemManager's contact query.
        ensureCancelAllTask();
        finish(); // when onPause..then finish the activity
        LogHelper.d(TAG, "pause ...");
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the block list explicitly and consumes the key; unlike the Cancel button
        // and the task paths, it adds no CLEAR_TOP flag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(PrivacySpaceAddFromContactsActivity.this, PrivacySpaceBlockListActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void ensureCancelAllTask() {
        cancelImportTask();
        cancelAddContactsAndImportHistoryTask();
        cancelAddContactsTask();
    }

    private void cancelImportTask() {
        if (mImportTask != null) {
            mImportTask.setCancel(true);
        }
    }

    private void cancelAddContactsAndImportHistoryTask() {
        if (mAddContactsAndImportHistoryTask != null) {
            mAddContactsAndImportHistoryTask.setCancel(true);
        }
    }

    private void cancelAddContactsTask() {
        if (mAddContactsTask != null) {
            mAddContactsTask.setCancel(true);
        }
    }

    /**
     * An AsyncTask instance can run only once, so each start builds a new task; the isRunning
     * guard keeps two imports from overlapping. The other two excute methods follow the same
     * pattern.
     */
    private void excuteImportTask() {
        if (mImportTask == null || !mImportTask.isRunning()) {
            mImportTask = new ImportTask();
            mImportTask.execute();
            LogHelper.i(TAG, "New ImportTask is...START");
        } else {
            LogHelper.i(TAG, "Last ImportTask is...RUNNING");
        }
    }

    private void excuteAddContactsAndImportHistoryTask() {
        if (mAddContactsAndImportHistoryTask == null || !mAddContactsAndImportHistoryTask.isRunning()) {
            mAddContactsAndImportHistoryTask = new AddContactsAndImportHistoryTask();
            mAddContactsAndImportHistoryTask.execute();
            LogHelper.i(TAG, "New AddContactsAndImportHistoryTask is...START");
        } else {
            LogHelper.i(TAG, "Last AddContactsAndImportHistoryTask is...RUNNING");
        }
    }

    private void excuteAddContactsTask() {
        if (mAddContactsTask == null || !mAddContactsTask.isRunning()) {
            mAddContactsTask = new AddContactsTask();
            mAddContactsTask.execute();
            LogHelper.i(TAG, "New AddContactsTask is...START");
        } else {
            LogHelper.i(TAG, "Last AddContactsTask is...RUNNING");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids FIRST+1 and FIRST+2 are the values matched in onOptionsItemSelected.
        menu.add(Menu.NONE, Menu.FIRST + 1, 1, R.string.str_select_all);
        menu.add(Menu.NONE, Menu.FIRST + 2, 1, R.string.str_deselect_all);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PrivacySpaceAddFromContactsAdapter adapter = (PrivacySpaceAddFromContactsAdapter) mListView.getAdapter();

        switch (item.getItemId()) {
        case Menu.FIRST + 1:// Select All
            // Marks every loaded row without the black-list or Privacy Space check done on taps,
            // so the add tasks must skip such contacts later. The count becomes the full list
            // size.
            for (int i = 0; i < mPrivateSpaceContactList.size(); i++) {
                final SystemContact aPrivateSpaceContact = (SystemContact) mListView.getItemAtPosition(i);
                aPrivateSpaceContact.setSelected(true);
                
            }
            adapter.notifyDataSetChanged();
            countSelected = mPrivateSpaceContactList.size();
            break;

        case Menu.FIRST + 2:// Deselect all
            for (int i = 0; i < mPrivateSpaceContactList.size(); i++) {
                final SystemContact aPrivateSpaceContact = (SystemContact) mListView.getItemAtPosition(i);
                aPrivateSpaceContact.setSelected(false);
            }
            adapter.notifyDataSetChanged();
            countSelected = 0;
            break;
        }

        // Returning false lets normal menu processing continue; the selection changes above have
        // already been applied.
        return false;
    }
    
    private void showmHangdingCallDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(R.string.str_incoming_call_handing);
        // Item 0 starts checked. The tapped position is compared directly with the ConstantsUtils
        // values, so a position that matches none of them is stored as PICK_UP_AND_ANSWER; every
        // branch then opens the history dialog.
        build.setSingleChoiceItems(ConstantsUtils.HANDING, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case ConstantsUtils.PICK_UP_AND_ANSWER:
                    mHangdingIndex = ConstantsUtils.PICK_UP_AND_ANSWER;
                    importHistoryDialog();
                    break;
                case ConstantsUtils.CLOSE_RINGTONE:
                    mHangdingIndex = ConstantsUtils.CLOSE_RINGTONE;
                    importHistoryDialog();
                    break;
                case ConstantsUtils.PICK_UP_AND_HANG_UP:
                    mHangdingIndex = ConstantsUtils.PICK_UP_AND_HANG_UP;
                    importHistoryDialog();
                    break;
                default:
                    mHangdingIndex = ConstantsUtils.PICK_UP_AND_ANSWER;
                    importHistoryDialog();
                    break;
                }
                // Closes the choice dialog after the history dialog has already been shown.
                dialog.dismiss();
            }

        });
        build.show();
    }

    /**
     * Loads the system contacts in the background and attaches them to the list. Its cancel flag
     * is also passed to SystemManager through setCancelQuerySysContacts.
     */
    private class ImportTask extends AsyncTask<Integer, String, Boolean> {
        private final String TAG = ImportTask.class.getSimpleName();

        private boolean isCanceled = false;
        private boolean isRunning = false;

        public synchronized void setCancel(boolean cancel) {
            isCanceled = cancel;
            SystemManager.getInstance().setCancelQuerySysContacts(cancel);
        }

        public synchronized void setRunning(boolean running) {
            isRunning = running;
        }

        public synchronized boolean isRunning() {
            return isRunning;
        }

        @Override
        protected void onPreExecute() {
            // Clears any cancel left in SystemManager by an earlier task before querying, and
            // marks the task running so excuteImportTask will not start another.
            setCancel(false);
            setRunning(true);

            mDialogForAddContacts = new ProgressDialog(PrivacySpaceAddFromContactsActivity.this);
            mDialogForAddContacts.setMessage(PrivacySpaceAddFromContactsActivity.this.getText(R.string.str_loading));
            // Not cancelable, so the user cannot dismiss it and tap rows before the list exists.
            mDialogForAddContacts.setCancelable(false);
            mDialogForAddContacts.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Replaces the list field from the worker thread; the UI sees the new list only once
            // onPostExecute builds the adapter.
            mPrivateSpaceContactList = SystemManager.getInstance().querySysContacts();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // As in the add tasks: the activity finishes in onPause, and dismissing the dialog of
            // its gone window throws IllegalArgumentException, which is logged.
            try {
                mDialogForAddContacts.dismiss();
            } catch (IllegalArgumentException e) {
                LogHelper.w(TAG, e);
            }

            // Looks the view up again and binds a new adapter around the loaded list, so row
            // selection flags live in these same objects.
            mListView = (ListView) findViewById(R.id.MyListView);
            mListView.setAdapter(new PrivacySpaceAddFromContactsAdapter(PrivacySpaceAddFromContactsActivity.this, mPrivateSpaceContactList));

            setCancel(false);
            setRunning(false);

            super.onPostExecute(result);
        }

    }
    
    /**
     * Adds the selected contacts to the Privacy Space and copies each one's system SMS and call
     * log entries into private storage, then returns to the block list.
     */
    private class AddContactsAndImportHistoryTask extends AsyncTask<Integer, String, Boolean> {
        private final String TAG = AddContactsAndImportHistoryTask.class.getSimpleName();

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
        protected void onPreExecute() {
            setCancel(false);
            setRunning(true);

            mDialogForAddContacts = new ProgressDialog(PrivacySpaceAddFromContactsActivity.this);
            mDialogForAddContacts.setMessage(PrivacySpaceAddFromContactsActivity.this.getText(R.string.str_add_alert));
            mDialogForAddContacts.setCancelable(false);
            mDialogForAddContacts.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            // The cancel flag is checked before each contact, so a cancel stops at the next one
            // and contacts already saved stay saved. The loop then ends normally and onPostExecute
            // still runs.
            for (SystemContact entity : mPrivateSpaceContactList) {
                if (isCanceled) {
                    LogHelper.e(TAG, "isCacneled, interrupt loop.");
                    break;
                }
                if (entity.isSelected()) {
                    String formattedNumber = FormatPhoneNumberUtils.formatNumber(entity.getPhoneNumber());
                    int belong = ContactManager.getInstance().getContactBelongType(formattedNumber);
                    // Membership is checked again because Select All can mark black-listed or
                    // Privacy Space contacts; those are skipped with only a log line.
                    switch (belong) {
                    case BelongType.BELONG_BLACK_LIST:
                        LogHelper.d(TAG, "[AddTask] is in blacklist yet!");
                        break;
                    case BelongType.BELONG_PRIVACY:
                        LogHelper.d(TAG, "[AddTask] is in Private Space yet!");
                        break;
                    default:
                        Contact contact = new Contact();
                        contact.setBelong(BelongType.BELONG_PRIVACY);
                        contact.setName(entity.getName());
                        // The contact keeps both the raw and the formatted number, and history is
                        // copied by the raw number after the contact is saved.
                        contact.setNumber(entity.getPhoneNumber());
                        contact.setNumberFormatted(formattedNumber);
                        contact.setHangdingType(mHangdingIndex);
                        ContactManager.getInstance().addPrivacyContact(contact);
                        SmsUtil.getInstance().addSystemSmsToPrivateSms(entity.getPhoneNumber());
                        CallLogUtil.getInstance().addSystemCallLogToPrivateCallLog(entity.getPhoneNumber());
                        break;
                    }
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // The null check covers the shared dialog field being unset when this runs.
                if (mDialogForAddContacts != null) {
                    mDialogForAddContacts.dismiss();
                } else {
                    LogHelper.d(TAG, "mDialogForAddContacts is null");
                }
            } catch (IllegalArgumentException e) {
                LogHelper.w(TAG, e);
            }

            // The flags are reset before navigating, so a new task of this kind could be started
            // again.
            setCancel(false);
            setRunning(false);

            // Returns to the block list whether the loop finished or was cancelled.
            Intent intent = new Intent(PrivacySpaceAddFromContactsActivity.this, PrivacySpaceBlockListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            super.onPostExecute(result);
        }
    }

    /**
     * Same flow as AddContactsAndImportHistoryTask, but it saves the contacts only and leaves SMS
     * and call history untouched.
     */
    private class AddContactsTask extends AsyncTask<Integer, String, Boolean> {
        private final String TAG = AddContactsTask.class.getSimpleName();
        private static final int privatemodel = 1;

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
        protected void onPreExecute() {
            setCancel(false);
            setRunning(true);

            mDialogForAddContacts = new ProgressDialog(PrivacySpaceAddFromContactsActivity.this);
            mDialogForAddContacts.setMessage(PrivacySpaceAddFromContactsActivity.this.getText(R.string.str_add_alert));
            mDialogForAddContacts.setCancelable(false);
            mDialogForAddContacts.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            for (SystemContact entity : mPrivateSpaceContactList) {
                if (isCanceled) {
                    LogHelper.e(TAG, "isCacneled, interrupt loop.");
                    break;
                }
                if (entity.isSelected()) {
                    String formattedNumber = FormatPhoneNumberUtils.formatNumber(entity.getPhoneNumber());
                    // Same re-check as in the history task, so black-listed or already private
                    // numbers are not added a second time.
                    int belong = ContactManager.getInstance().getContactBelongType(formattedNumber);
                    switch (belong) {
                    case BelongType.BELONG_BLACK_LIST:
                        LogHelper.d(TAG, "[AddTask] is in blacklist yet!");
                        break;
                    case BelongType.BELONG_PRIVACY:
                        LogHelper.d(TAG, "[AddTask] is in Private Space yet!");
                        break;
                    default:
                        Contact contact = new Contact();
                        contact.setBelong(BelongType.BELONG_PRIVACY);
                        contact.setName(entity.getName());
                        contact.setNumber(entity.getPhoneNumber());
                        contact.setNumberFormatted(formattedNumber);
                        contact.setHangdingType(mHangdingIndex);
                        ContactManager.getInstance().addPrivacyContact(contact);

                        break;
                    }
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (mDialogForAddContacts != null) {
                    mDialogForAddContacts.dismiss();
                } else {
                    LogHelper.d(TAG, "mDialogForAddContacts is null");
                }
            } catch (IllegalArgumentException e) {
                LogHelper.w(TAG, e);
            }

            setCancel(false);
            setRunning(false);

            Intent intent = new Intent(PrivacySpaceAddFromContactsActivity.this, PrivacySpaceBlockListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            super.onPostExecute(result);
        }
    }

}
