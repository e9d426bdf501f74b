/*
 * Lets the user choose contacts, SMS and call logs to restore from local backup files, then runs
 * the restore off the UI thread. Tapping a row toggles its check box and the matching flag, but
 * only while that type's backup file exists. The start button checks that at least one flag is
 * set, may ask for confirmation, and starts a RestoreTask. The task reads the three flags on the
 * background thread, queries the privacy contact numbers once and passes them to RestoreManager
 * for each selected type in a fixed order, checking a cancel flag between stages. onPause requests
 * cancellation; on completion the task records restore times, clears the selection and marks
 * itself idle.
 */
package com.torteren.privacy.ui.activity.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.telnotra.util.DateUtils;
import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.business.restore.RestoreManager;
import com.torteren.privacy.business.storage.StorageManager;
import com.torteren.privacy.database.ContactManager;

import java.io.File;
import java.util.ArrayList;

/**
 * the class to activity about restore from local
 */
public class RestoreFromLocalActivity extends Activity {

    /**
     * RestoreTask declares its own TAG, so log lines from inside the task use the inner class name
     * rather than this one.
     */
    protected static final String TAG = RestoreFromLocalActivity.class.getSimpleName();

    /**
     * prompt dialog for show wait information
     */
    private ProgressDialog mDialog = null;

    /**
     * mark whether have selected contact
     */
    private boolean mflagContacts = false;

    /**
     * mark whether have selected sms
     */
    private boolean mflagSms = false;

    /**
     * mark whether have selected calllogs
     */
    private boolean mflagCalllogs = false;

    /**
     * select contact
     */
    private CheckBox mcheckBoxContacts = null;

    /**
     * select sms
     */
    private CheckBox mcheckBoxSms = null;

    /**
     * select calllogs
     */
    private CheckBox mcheckBoxCalllogs = null;

    /**
     * backup file of contacts
     */
    private File mbackupDestContactsFile = null;

    /**
     * backup file of sms
     */
    private File mbackupDestSmsFile = null;

    /**
     * backup file of call logs
     */
    private File mbackupDestCalllogFile = null;

    /**
     * layout of contact
     */
    private LinearLayout mcontactLayout = null;

    /**
     * layout of sms
     */
    private LinearLayout msmsLayout = null;

    /**
     * layout of calllogs
     */
    private LinearLayout mcalllogsLayout = null;

    /**
     * button of start
     */
    private Button mstartButton = null;

    /**
     * task for restore
     */
    private RestoreTask mRestoreTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set layout of activity
        setContentView(R.layout.restore_from_local);

        // Order matters: setContentView must come before init, because init looks views up by id,
        // and init must come before the two click methods, because they attach listeners to the
        // views init stores.
        init();
        clickLayout();
        clickStartBtn();
    }

    /**
     * click the layout
     */
    private void clickLayout() {
        //click contact layout
        mcontactLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Existence is checked on every tap rather than once in onCreate, so a file
                // removed after the screen opened is still caught here. When the file is missing,
                // neither the check box nor the flag changes.
                if(mbackupDestContactsFile.exists()) {
                    //reverse the status of select
                    mcheckBoxContacts.setChecked(!mcheckBoxContacts.isChecked());
                    // The flag mirrors the check box after the toggle, e.g. unchecked becomes
                    // checked and mflagContacts becomes true. RestoreTask reads only the flags,
                    // not the check boxes.
                    if(mcheckBoxContacts.isChecked()) {
                        mflagContacts = true;
                    } else {
                        mflagContacts = false;
                    }
                } else {
                    LogHelper.e(TAG, "destContacts.xml does not exist!");
                    AlertDialog.Builder build = new AlertDialog.Builder(RestoreFromLocalActivity.this);
                    // The generic missing-file message is filled with the contact type name. The
                    // dialog has only an OK button, so dismissing it leaves the selection
                    // unchanged.
                    build.setMessage(getString(R.string.alert_for_no_restore_file, getString(R.string.arg_contact)));
                    build.setPositiveButton(R.string.str_ok, null);
                    build.show();
                }
            }
        });

        //click sms layout
        msmsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as for contacts: the SMS flag is toggled only while the SMS backup
                // file exists.
                if(mbackupDestSmsFile.exists()) {
                    //reverse the status of select
                    mcheckBoxSms.setChecked(!mcheckBoxSms.isChecked());
                    if(mcheckBoxSms.isChecked()) {
                        mflagSms = true;
                    } else {
                        mflagSms = false;
                    }
                } else {
                    LogHelper.e(TAG, "destSms.xml does not exist!");
                    AlertDialog.Builder build = new AlertDialog.Builder(RestoreFromLocalActivity.this);
                    build.setMessage(getString(R.string.alert_for_no_restore_file, getString(R.string.arg_sms)));
                    build.setPositiveButton(R.string.str_ok, null);
                    build.show();
                }
            }
        });

        //click calllogs layout
        mcalllogsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule again for call logs, using the call log backup file.
                if(mbackupDestCalllogFile.exists()) {
                    //reverse the status of select
                    mcheckBoxCalllogs.setChecked(!mcheckBoxCalllogs.isChecked());
                    if(mcheckBoxCalllogs.isChecked()) {
                        mflagCalllogs = true;
                    } else {
                        mflagCalllogs = false;
                    }
                } else {
                    LogHelper.e(TAG, "destCalllogs.xml does not exist!");
                    AlertDialog.Builder build = new AlertDialog.Builder(RestoreFromLocalActivity.this);
                    build.setMessage(getString(R.string.alert_for_no_restore_file, getString(R.string.arg_calllogs)));
                    build.setPositiveButton(R.string.str_ok, null);
                    build.show();
                }
            }
        });
    }

    /**
     * click start btn to restore the data of contact,sms,call logs
     */
    private void clickStartBtn() {
        //click start button
        mstartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing selected, no task is started and only a tip dialog is shown.
                if(!mflagContacts && !mflagSms && !mflagCalllogs) {
                    AlertDialog.Builder build = new AlertDialog.Builder(RestoreFromLocalActivity.this);
                    build.setMessage(R.string.str_tips_empty);
                    build.setNegativeButton(R.string.str_ok, null);
                    build.show();
                } else {
                    // When the preference reports a first-time restore, the task starts straight
                    // away. Otherwise the user must confirm first, and Cancel starts nothing.
                    if(SharedPreferencesUtils.isFirstTimeRestore(RestoreFromLocalActivity.this) == true) {
                        excuteRestoreTask();
                        LogHelper.d(TAG, "First time to restore");
                    } else {
                        AlertDialog.Builder build = new AlertDialog.Builder(RestoreFromLocalActivity.this);
                        build.setTitle(R.string.str_restore_dlg_title);
                        build.setMessage(getText(R.string.str_restore_dlg_msg1));
                        build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                excuteRestoreTask();
                            }
                        });
                        build.setNegativeButton(R.string.str_cancel, null);
                        build.show();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Cancellation only raises flags. The background work stops at its next cancel check or
        // wherever RestoreManager honours its own flags, so it may still finish after the activity
        // pauses.
        ensureCancelAllTask();
        super.onPause();
    }

    /**
     * cancel the task to restore forcibly
     */
    private void ensureCancelAllTask() {
        cancelRestoreTask();
    }

    /**
     * cancel the task to restore
     */
    private void cancelRestoreTask() {
        // mRestoreTask stays null until the first restore is started, so pausing before any
        // restore does nothing.
        if (mRestoreTask != null) {
            mRestoreTask.setCancel(true);
        }
    }

    /**
     * execute the task to restore
     */
    private void excuteRestoreTask() {
        // Blocks a second concurrent restore. isRunning becomes true in onPreExecute, which runs
        // on the UI thread inside execute(), so a quick second tap already sees it. A finished
        // AsyncTask cannot be executed again, hence a fresh instance for every run.
        if (mRestoreTask != null && mRestoreTask.isRunning()) {
            LogHelper.i(TAG, "Last RestoreTask is...RUNNING");
            return;
        } else {
            //if the task is not running or has not been created, recreate it
            mRestoreTask = new RestoreTask();
            mRestoreTask.execute();
            LogHelper.i(TAG, "New RestoreTask is...START");
        }
    }

    /**
     * init the layout and class
     */
    private void init() {
        mcheckBoxContacts = (CheckBox)findViewById(R.id.contacts_select);
        mcheckBoxSms = (CheckBox)findViewById(R.id.sms_select);
        mcheckBoxCalllogs = (CheckBox)findViewById(R.id.calllogs_select);
        mcontactLayout = (LinearLayout)findViewById(R.id.contactslinearLayout);
        msmsLayout = (LinearLayout)findViewById(R.id.smslinearLayout);
        mcalllogsLayout = (LinearLayout)findViewById(R.id.calllogslinearLayout);
        mstartButton = (Button)findViewById(R.id.start_restore);

        // Only the File objects are taken here. Whether they exist is checked later, on each tap
        // and in onPreExecute.
        mbackupDestContactsFile = StorageManager.getFileForBackupContact();
        mbackupDestSmsFile = StorageManager.getFileForBackupSMS();
        mbackupDestCalllogFile = StorageManager.getFileForBackupCallLog();

        // Must run after the check boxes are found, because initSelect calls setChecked on them.
        initSelect();
    }

    /**
     * after restoring the data, save the date in shared preferences
     */
    public void pushRestoreDate() {
        // One timestamp is taken and formatted once, so every selected type and the last-restore
        // entry get the same value.
        long restoreTime = System.currentTimeMillis();
        String sysCurrentTime = DateUtils.FormatDateForBackup(restoreTime);

        if(mflagContacts) {
            LogHelper.d("RestoreContactTime", sysCurrentTime);
            SharedPreferencesUtils.setContactRestoreTime(RestoreFromLocalActivity.this, sysCurrentTime);
        }
        if(mflagSms) {
            LogHelper.d("RestoreSmsTime", sysCurrentTime);
            SharedPreferencesUtils.setSmsRestoreTime(RestoreFromLocalActivity.this, sysCurrentTime);
        }
        if(mflagCalllogs) {
            LogHelper.d("RestoreCalllogTime", sysCurrentTime);
            SharedPreferencesUtils.setCalllogRestoreTime(RestoreFromLocalActivity.this, sysCurrentTime);
        }

        // The last-restore time is written on every call, whichever types were selected.
        SharedPreferencesUtils.setLastRestoreTime(RestoreFromLocalActivity.this, sysCurrentTime);

    }

    /**
     * reset the selection flags and check boxes
     */
    private void initSelect() {
        // Used both at startup and after every finished task, so each restore starts from an empty
        // selection.
        mflagContacts = false;
        mflagSms = false;
        mflagCalllogs = false;
        mcheckBoxContacts.setChecked(false);
        mcheckBoxSms.setChecked(false);
        mcheckBoxCalllogs.setChecked(false);
    }

    /**
     * the class to task about restore task
     */
    private class RestoreTask extends AsyncTask<Integer, String, Boolean> {
        // TAG for debugging
        private final String TAG = RestoreTask.class.getSimpleName();

        //mark whether cancel the task
        private volatile boolean isCanceled = false;

        // mark whether task is running now
        private boolean isRunning = false;

        /**
         * cancel the task
         *
         * @param bCancel: true to cancel the task; false to running the task normally
         */
        public synchronized void setCancel(boolean bCancel) {
            // isCanceled is volatile because the background thread reads it. RestoreManager is a
            // shared instance, so its three cancel flags outlive this task until something resets
            // them.
            isCanceled = bCancel;
            RestoreManager.getInstance().setCancelRestoreContactToSystem(bCancel);
            RestoreManager.getInstance().setCancelRestoreSMSToSystem(bCancel);
            RestoreManager.getInstance().setCancelRestoreCallLogToSystem(bCancel);
        }

        /**
         * set the value of isRunning
         *
         * @param bIsRunning, true for task is running
         */
        public synchronized void setRunning(boolean bIsRunning) {
            isRunning = bIsRunning;
        }

        /**
         * return the status of isRunning
         *
         * @return true if the task is running
         */
        public synchronized boolean isRunning() {
            return isRunning;
        }

        @Override
        protected void onPreExecute() {

            // Clears any cancel flags RestoreManager still holds from an earlier pause, which
            // would otherwise stop this run at once, and marks the task running before execute()
            // returns.
            setCancel(false);
            setRunning(true);

            // Unselected types keep an empty string, so the progress message lists only the chosen
            // ones; with only SMS selected, the contact and call log slots are blank.
            String calllogMsg = "";
            String smsMsg = "";
            String contactMsg = "";

            if(mflagCalllogs) {
                calllogMsg = getString(R.string.arg_calllogs);
            }
            if(mflagSms) {
                smsMsg = getString(R.string.arg_sms);
            }
            if(mflagContacts) {
                contactMsg = getString(R.string.arg_contact);
            }

            // The wait dialog appears only if at least one selected type still has its backup
            // file.
            if ((mflagContacts && mbackupDestContactsFile.exists()) || (mflagSms && mbackupDestSmsFile.exists()) || (mflagCalllogs && mbackupDestCalllogFile.exists())) {
                mDialog = new ProgressDialog(RestoreFromLocalActivity.this);
                mDialog.setTitle(R.string.str_wait);
                mDialog.setMessage(getString(R.string.message_for_restore, contactMsg, smsMsg, calllogMsg));
                // Not cancelable, so the back key cannot dismiss the dialog while the restore
                // runs.
                mDialog.setCancelable(false);
                mDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            ArrayList<String> phoneNums = new ArrayList<String>();
            boolean isSuccess = true;

            // The number list is fetched once and handed to all three restore stages.
            phoneNums = (ArrayList<String>) ContactManager.getInstance().queryPrivacyContactsNumber();

            // Cancellation is checked before each stage. A cancelled run returns the same value as
            // a full one, since isSuccess is true on every path.
            if (isCanceled) {
                LogHelper.d(TAG, "isCacneled, interrupt loop.");
                return isSuccess;
            }

            // Stages run in a fixed order: contacts, then SMS, then call logs; unselected ones are
            // skipped.
            if (mflagContacts) {
                RestoreManager.getInstance().restoreContactToSystem(phoneNums);
            }

            if (isCanceled) {
                LogHelper.d(TAG, "isCacneled, interrupt loop.");
                return isSuccess;
            }

            if (mflagSms) {
                RestoreManager.getInstance().restoreSMSToSystem(phoneNums);
            }

            if (isCanceled) {
                LogHelper.d(TAG, "isCacneled, interrupt loop.");
                return isSuccess;
            }

            if (mflagCalllogs) {
                RestoreManager.getInstance().restoreCallLogToSystem(phoneNums);
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // An IllegalArgumentException from dismiss is caught and logged, so the time
                // recording, reset and state clearing below still run.
                if(mDialog != null) {
                    mDialog.dismiss();
                } else {
                    LogHelper.d(TAG, "myDialog is null");
                }
            } catch(IllegalArgumentException e) {
                LogHelper.e(TAG, e.toString());
            }
            // Record the restore time before initSelect() runs below, because initSelect() clears
            // the flags that decide which types get a time. A cancelled run, whose stages may
            // have been skipped, records none.
            if (!isCanceled) {
                pushRestoreDate();
            }

            //restore the layout set
            initSelect();

            // The success dialog is shown only for a run that was not cancelled; its title and
            // message use the same string.
            if(!isCanceled) {
                AlertDialog.Builder build = new AlertDialog.Builder(RestoreFromLocalActivity.this);
                build.setTitle(getText(R.string.str_my_restore_suc));
                build.setMessage(getText(R.string.str_my_restore_suc));
                build.setPositiveButton(R.string.str_ok, null);
                build.show();
            }

            // Resets RestoreManager's cancel flags and marks the task idle, which lets
            // excuteRestoreTask start a new run on the next tap.
            setCancel(false);
            setRunning(false);

            super.onPostExecute(result);
        }

    }
}
