/*
 * Lets the user pick SMS conversations and add their numbers to the privacy space. On creation
 * ImportTask loads the system SMS threads into myList in the background and binds an adapter over
 * it. Row clicks and the options menu toggle each entry's selected flag and keep mCountSelected in
 * step. The add button opens a call-handling dialog, then an import-history dialog, whose answer
 * starts one of two tasks that save every selected number as a privacy contact and return to
 * PrivacySpaceBlockListActivity. All three tasks share myList and myDialog, and onPause flags
 * every task cancelled and finishes the activity.
 */
package com.torteren.privacy.ui.activity.privatespace.sms;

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
import com.torteren.privacy.model.SystemSMS;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceBlockListActivity;

import java.util.ArrayList;
import java.util.List;

public class PrivacySpaceAddFromSmsActivity extends Activity {
    private ListView mSmsListView;
    /**
     * Replaced as a whole by ImportTask's background step; the adapter and both add tasks read
     * whatever list it holds at that moment, and each entry's selected flag is the only record of
     * the user's choice.
     */
    private List<SystemSMS> myList = new ArrayList<SystemSMS>();
    /**
     * Shared by all three tasks: each onPreExecute overwrites it with a new dialog and each
     * onPostExecute dismisses whichever one it holds at that point.
     */
    private ProgressDialog myDialog;
    /**
     * Count of rows the user has selected; only its zero check in the add button matters, so it
     * must stay in step with the entries' flags.
     */
    private int mCountSelected;
    private static final String TAG = PrivacySpaceAddFromSmsActivity.class
            .getSimpleName();
    /**
     * Call-handling choice copied into every contact the add tasks save.
     */
    private int mHangdingIndex;

    /**
     * Task references are kept so the excute methods can refuse to start a second copy while one
     * is running, and so onPause can flag them cancelled.
     */
    private ImportTask mImportTask = null;
    private AddContactsAndImportHistoryTask mAddContactsAndImportHistoryTask = null;
    private AddContactsTask mAddContactsTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_space_addfrom_sms);

        // Kept when the handling dialog reports a choice that matches none of the three cases it
        // recognises.
        mHangdingIndex = ConstantsUtils.PICK_UP_AND_ANSWER;
        mCountSelected = 0;

        // Must run before hangdingListView, which attaches its listener to the mSmsListView found
        // here.
        initListView();
        hangdingListView();
        handingAddBtn();

        // Goes back to the block list. The activity is not finished here, but onPause finishes it
        // once the new screen comes up.
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivacySpaceAddFromSmsActivity.this,
                        PrivacySpaceBlockListActivity.class);
                // CLEAR_TOP reuses an existing block-list activity in the task and removes
                // whatever sits above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    private void handingAddBtn() {
        Button addBtn = (Button) findViewById(R.id.add_btn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against starting the dialog chain with nothing selected.
                if (mCountSelected == 0) {
                    AlertDialog.Builder build = new AlertDialog.Builder(
                            PrivacySpaceAddFromSmsActivity.this);
                    build.setMessage(getText(R.string.str_choose_number));
                    build.setPositiveButton(R.string.str_ok, null);
                    build.show();
                } else {
                    showhangdingCallDialog();
                }
            }
        });
    }

    /**
     * OK starts the task that saves the contacts and imports their SMS and call-log history;
     * Cancel starts the one that only saves them. Dismissing the dialog any other way starts
     * neither task.
     */
    protected void importHistoryDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(R.string.str_import_history);
        build.setMessage(R.string.str_message);
        build.setPositiveButton(getText(R.string.str_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // add contacts and import their history
                        excuteAddContactsAndImportHistoryTask();
                    }
                });
        build.setNegativeButton(R.string.str_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // add contacts only
                        excuteAddContactsTask();
                    }
                });
        build.show();
    }

    /**
     * A click flips the entry's flag first and refreshes the list; it then checks the number's
     * belong type and flips the flag back if the number is already blacklisted or private.
     */
    private void hangdingListView() {
        mSmsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrivacySpaceAddFromSmsAdapter adapter = (PrivacySpaceAddFromSmsAdapter) parent
                        .getAdapter();
                SystemSMS entity = (SystemSMS) parent.getItemAtPosition(position);
                entity.setSelected(!entity.isSelected());
                adapter.notifyDataSetChanged();

                if (entity.isSelected()) {
                    // The lookup uses the formatted number, so different spellings of the same
                    // number find the same contact record.
                    String formattedNumber = FormatPhoneNumberUtils.formatNumber(entity.getAddress());
                    int belong = ContactManager.getInstance().getContactBelongType(formattedNumber);
                    switch (belong) {
                        case BelongType.BELONG_BLACK_LIST: {
                            AlertDialog.Builder buildDlg = new AlertDialog.Builder(
                                    PrivacySpaceAddFromSmsActivity.this);
                            buildDlg.setMessage(getString(R.string.str_add_private_in_blactlist,
                                    formattedNumber));
                            buildDlg.setPositiveButton(R.string.str_ok, null);
                            buildDlg.show();
                            // Unselects the entry again, so it is neither counted nor picked up by
                            // the add tasks, which save only selected entries.
                            entity.setSelected(!entity.isSelected());
                            LogHelper.d(TAG,
                                    "[hangdingListView] contact is in black list...");
                            break;
                        }
                        case BelongType.BELONG_PRIVACY: {
                            AlertDialog.Builder build = new AlertDialog.Builder(
                                    PrivacySpaceAddFromSmsActivity.this);
                            build.setMessage(getText(R.string.str_add_yet));
                            build.setPositiveButton(R.string.str_ok, null);
                            build.show();
                            entity.setSelected(!entity.isSelected());
                            break;
                        }
                        default: {
                            LogHelper.e(TAG, "selected"
                                    + entity.getName());
                            // Counted only here, after the belong-type checks pass. For example,
                            // selecting A makes 1, selecting blacklisted B leaves 1 because B is
                            // reverted, and deselecting A makes 0.
                            mCountSelected++;
                            LogHelper
                                    .e(TAG, "mCountSelected++,mCountSelected = "
                                            + mCountSelected);
                            break;
                        }
                    }
                } else {
                    // Reached only when a counted selection is undone, because the rejected cases
                    // leave their entries unselected.
                    mCountSelected--;
                    LogHelper
                            .e(TAG, "mCountSelected--,mCountSelected = "
                                    + mCountSelected);
                }
            }
        });
    }

    private void initListView() {
        mSmsListView = (ListView) findViewById(R.id.MyListView);
        mSmsListView.setCacheColorHint(0);
        // Loading starts as soon as the list view exists; the adapter is attached later by
        // ImportTask.onPostExecute.
        excuteImportTask();
    }

    @Override
    protected void onPause() {
        // Flags every task cancelled before finishing, so the add loops stop at their next entry
        // and the SMS query is told to stop. Whatever was saved before that stays saved.
        ensureCancelAllTask();
        // Finishing on every pause means this screen is never resumed; leaving it always discards
        // the selection.
        finish();

        LogHelper.d(TAG, "pause ...");
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rc = false;
        // Back opens the block list without CLEAR_TOP, finishes this screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, PrivacySpaceBlockListActivity.class);
            startActivity(intent);
            finish();
            rc = true;
        } else {
            rc = super.onKeyDown(keyCode, event);
        }
        return rc;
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

    private void excuteImportTask() {
        // Starts a new task only when there is no previous one or it no longer reports running;
        // otherwise the request is logged and dropped. The other two excute methods follow the
        // same pattern.
        if (mImportTask != null && mImportTask.isRunning()) {
            LogHelper.i(TAG, "Last ImportTask is...RUNNING");
        } else {
            mImportTask = new ImportTask();
            mImportTask.execute();
            LogHelper.i(TAG, "New ImportTask is...START");
        }
    }

    private void excuteAddContactsAndImportHistoryTask() {
        if (mAddContactsAndImportHistoryTask != null && mAddContactsAndImportHistoryTask.isRunning()) {
            LogHelper.i(TAG, "Last AddContactsAndImportHistoryTask is...RUNNING");
        } else {
            mAddContactsAndImportHistoryTask = new AddContactsAndImportHistoryTask();
            mAddContactsAndImportHistoryTask.execute();
            LogHelper.i(TAG, "New AddContactsAndImportHistoryTask is...START");
        }
    }

    private void excuteAddContactsTask() {
        if (mAddContactsTask != null && mAddContactsTask.isRunning()) {
            LogHelper.i(TAG, "Last AddContactsTask is...RUNNING");
        } else {
            mAddContactsTask = new AddContactsTask();
            mAddContactsTask.execute();
            LogHelper.i(TAG, "New AddContactsTask is...START");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // These ids must equal the case labels in onOptionsItemSelected, which repeat the same
        // Menu.FIRST + 1 and + 2 sums.
        final int MENU_SELECT_ALL = Menu.FIRST + 1;
        final int MENU_DISELECT_ALL = Menu.FIRST + 2;
        menu.add(Menu.NONE, MENU_SELECT_ALL, 1, R.string.str_select_all);
        menu.add(Menu.NONE, MENU_DISELECT_ALL, 1, R.string.str_deselect_all);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PrivacySpaceAddFromSmsAdapter adapter = (PrivacySpaceAddFromSmsAdapter) mSmsListView
                .getAdapter();
        switch (item.getItemId()) {
            case 1 + Menu.FIRST: {
                // Positions map one-to-one onto myList because the adapter wraps it. As with a row
                // click, numbers of belong type 1 or 2 stay unselected and uncounted.
                mCountSelected = 0;
                for (int i = 0; i < myList.size(); i++) {
                    SystemSMS aPrivateSpaceSMS = (SystemSMS) mSmsListView
                            .getItemAtPosition(i);
                    int belong = ContactManager.getInstance().getContactBelongType(
                            FormatPhoneNumberUtils.formatNumber(aPrivateSpaceSMS.getAddress()));
                    aPrivateSpaceSMS.setSelected(belong != BelongType.BELONG_BLACK_LIST && belong != BelongType.BELONG_PRIVACY);
                    if (aPrivateSpaceSMS.isSelected()) mCountSelected++;
                }
                adapter.notifyDataSetChanged();
                LogHelper.e(TAG,
                        "select all, mCountSelected ="
                                + mCountSelected);
                break;
            }
            // Clears every flag and resets the count to zero, with no belong-type check needed.
            case 2 + Menu.FIRST: {
                for (int i = 0; i < myList.size(); i++) {
                    SystemSMS aPrivateSpaceSMS = (SystemSMS) mSmsListView
                            .getItemAtPosition(i);
                    aPrivateSpaceSMS.setSelected(false);
                }
                adapter.notifyDataSetChanged();
                mCountSelected = 0;
                LogHelper.e(TAG, "mCountSelected = 0");
                break;
            }
        }
        // Both menu items report false, so the platform's normal menu handling still goes on after
        // this.
        return false;
    }

    private void showhangdingCallDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(R.string.str_incoming_call_handing);
        // Row 0 is preselected. Tapping any row stores the choice and opens the import dialog at
        // once, so the user confirms by tapping, not with a button.
        build.setSingleChoiceItems(ConstantsUtils.HANDING, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case ConstantsUtils.PICK_UP_AND_ANSWER:
                                mHangdingIndex = ConstantsUtils.PICK_UP_AND_ANSWER;
                                break;
                            case ConstantsUtils.CLOSE_RINGTONE:
                                mHangdingIndex = ConstantsUtils.CLOSE_RINGTONE;
                                break;
                            case ConstantsUtils.PICK_UP_AND_HANG_UP:
                                mHangdingIndex = ConstantsUtils.PICK_UP_AND_HANG_UP;
                                break;
                            // An unrecognised index leaves mHangdingIndex at its previous value.
                            default:
                                break;
                        }
                        importHistoryDialog();
                        dialog.dismiss();
                    }
                });
        build.show();
    }

    /**
     * Loads the SMS thread list off the main thread behind a non-cancelable progress dialog, then
     * binds the adapter.
     */
    private class ImportTask extends AsyncTask<Integer, String, Boolean> {
        private final String TAG = ImportTask.class.getSimpleName();

        private boolean isCanceled = false;
        private boolean isRunning = false;

        /**
         * Besides its own flag, it passes the cancel state to SystemManager so the SMS query can
         * stop. onPreExecute clears it again when a new load starts.
         */
        public synchronized void setCancel(boolean cancel) {
            isCanceled = cancel;
            SystemManager.getInstance().setCancelQueryAllSMS(cancel);
            LogHelper.d(TAG, "___________cancel:" + cancel);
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

            myDialog = new ProgressDialog(PrivacySpaceAddFromSmsActivity.this);
            myDialog.setMessage(getText(R.string.str_loading));
            myDialog.setCancelable(false);
            myDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // The new list is bound only in onPostExecute, so the list view does not show it
            // before then.
            myList = SystemManager.getInstance().getSysSmsThread();
            LogHelper.e(TAG, "myList SIZE =" + myList.size());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Catches the IllegalArgumentException that dismiss can throw when the dialog's window
            // is no longer attached, for example after the activity has gone.
            try {
                if (myDialog != null) {
                    myDialog.dismiss();
                } else {
                    LogHelper.d(TAG, "myDialog is null");
                }
            } catch (IllegalArgumentException e) {
                LogHelper.e(TAG, e.toString());
            }
            // The adapter wraps myList itself, so the menu's select and deselect loops change the
            // same objects the rows draw.
            mSmsListView.setAdapter(new PrivacySpaceAddFromSmsAdapter(
                    PrivacySpaceAddFromSmsActivity.this, myList));
            super.onPostExecute(result);
        }

    }

    /**
     * Saves each selected number as a privacy contact, then copies that number's system SMS and
     * call-log history into the private store.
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
            myDialog = new ProgressDialog(PrivacySpaceAddFromSmsActivity.this);
            myDialog.setMessage(getText(R.string.str_add));
            myDialog.setCancelable(false);
            myDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // The cancel flag is checked once per entry, so a cancel mid-loop still leaves the
            // contacts saved before it.
            for (SystemSMS aPrivateSpaceSMS : myList) {
                if (isCanceled) {
                    LogHelper.e(TAG,
                            "isCacneled, interrupt loop.");
                    break;
                }

                if (aPrivateSpaceSMS.isSelected()) {
                    Contact mBlockContact = new Contact();
                    String name = SystemManager.getInstance().getNameByAddr(
                            aPrivateSpaceSMS.getAddress());

                    mBlockContact.setName(name);
                    mBlockContact.setNumber(aPrivateSpaceSMS.getAddress());
                    mBlockContact.setNumberFormatted(FormatPhoneNumberUtils
                            .formatNumber(aPrivateSpaceSMS.getAddress()));
                    mBlockContact.setBelong(BelongType.BELONG_PRIVACY);
                    mBlockContact.setHangdingType(mHangdingIndex);
                    // Each contact carries both spellings of the number. The SMS history import
                    // below is matched on the raw address and the call-log import on the formatted
                    // one.
                    ContactManager.getInstance().addPrivacyContact(mBlockContact);

                    //import sms history
                    SmsUtil.getInstance().addSystemSmsToPrivateSms(mBlockContact.getNumber());
                    //import call log history
                    CallLogUtil.getInstance().addSystemCallLogToPrivateCallLog(mBlockContact.getNumberFormatted());

                    LogHelper.e(
                            TAG,
                            "AddContactsAndImportHistoryTask----already in PrivateSpaceContacts");
                }
            }
            return true;
        }

        /**
         * setCancel only sets a flag and does not cancel the AsyncTask, so this still runs after a
         * cancelled loop and still opens the block list.
         */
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

            Intent intent = new Intent(PrivacySpaceAddFromSmsActivity.this,
                    PrivacySpaceBlockListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            super.onPostExecute(result);
        }
    }

    /**
     * Same save loop as the history task, but it stops after saving the contacts and imports no
     * SMS or call-log history.
     */
    private class AddContactsTask extends AsyncTask<Integer, String, Boolean> {
        private final String TAG = AddContactsTask.class.getSimpleName();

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
            myDialog = new ProgressDialog(PrivacySpaceAddFromSmsActivity.this);
            myDialog.setMessage(getText(R.string.str_add_alert));
            myDialog.setCancelable(false);
            myDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            for (SystemSMS aPrivateSpaceSMS : myList) {
                if (isCanceled) {
                    LogHelper.d(TAG,
                            "isCacneled, interrupt loop.");
                    break;
                }

                // Only selected entries are saved; the rejected blacklisted or private numbers
                // were unselected at click time and are skipped here.
                if (aPrivateSpaceSMS.isSelected()) {
                    Contact mBlockContact = new Contact();
                    String name = SystemManager.getInstance().getNameByAddr(
                            aPrivateSpaceSMS.getAddress());

                    mBlockContact.setName(name);
                    mBlockContact.setNumber(aPrivateSpaceSMS.getAddress());
                    mBlockContact.setNumberFormatted(FormatPhoneNumberUtils
                            .formatNumber(aPrivateSpaceSMS.getAddress()));
                    mBlockContact.setBelong(BelongType.BELONG_PRIVACY);
                    mBlockContact.setHangdingType(mHangdingIndex);
                    ContactManager.getInstance().addPrivacyContact(mBlockContact);
                } else {
                    // Logged for every unselected entry, whatever the reason it is unselected.
                    LogHelper.e(
                            TAG,
                            "AddContactsTask----already in PrivateSpaceContacts");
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

            Intent intent = new Intent(PrivacySpaceAddFromSmsActivity.this,
                    PrivacySpaceBlockListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            super.onPostExecute(result);
        }
    }
}
