/*
 * Shows the private SMS conversation with one contact and lets the user send to, delete, restore
 * or call that contact. onCreate reads the contact from the launching intent and wires the editor
 * and send button. It then starts a background load that marks the thread read and fills the
 * ConversationListView, and registers a receiver for incoming-message broadcasts. Sending splits
 * the text with SmsManager, and the send-result receiver appends the message on success. Menu
 * actions run tasks that delete or restore the thread and then clear the list. All three tasks
 * share one ProgressDialog field, and onPause finishes the activity.
 */
package com.torteren.privacy.ui.activity.privatespace.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.R;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.database.SmsThreadManager;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.database.util.IntactSMS;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceBlockListActivity;
import com.torteren.privacy.ui.view.ConversationListView;

import java.util.ArrayList;
import java.util.List;

public class PrivacySpaceSmsConversationActivity extends Activity
{
    private final static String TAG = PrivacySpaceSmsConversationActivity.class
            .getSimpleName();
    private final static int TYPE_SEND = 2; // 短信类型为发送短信

    private ConversationListView mConversationListView;

    /**
     * Set from the "privateSpaceContact" extra in setTitle; loading, sending, deleting, restoring
     * and calling all use its numbers, so onCreate must call setTitle before initConversation and
     * before the send button is wired.
     */
    private Contact mSelectedPrivateSpaceContact;
    /**
     * Replaced in whole by LoadSMSTask on its background thread and read back in its
     * onPostExecute, which skips it when the store returned null.
     */
    List<IntactSMS> mPrivateSpaceSMSList = new ArrayList<IntactSMS>();

    private EditText mContentEditor;
    private Button mBtnSend;

    /**
     * Holds the message built last in sendSMS; the send-result receiver adds this object to the
     * list and private store.
     */
    private IntactSMS outSms; // 将要显示到短信Bubble中的短息
    private ProgressDialog myDialog;
    /**
     * One shared receiver instance: sendSMS registers it with the shared filter on each send, and
     * its onReceive unregisters it after the first result.
     */
    private sendReceiver receiver = new sendReceiver();
    /**
     * Shared by every send; sendSMS adds the same fixed action to it for each message part.
     */
    private IntentFilter filter = new IntentFilter();

    /**
     * Keeps the send button enabled only while the editor holds at least one character; text of
     * spaces counts, since only length is checked.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                mBtnSend.setEnabled(true);
            } else {
                mBtnSend.setEnabled(false);
            }
        }
    };

    /**
     * The three task fields are assigned only by the matching excute method, and the cancel
     * methods reach only the instance held here.
     */
    private DeleteTask mDeleteTask = null;
    private LoadSMSTask mLoadSMSTask = null;
    private RestoreTask mRestoreTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_space_smslogs);

        // setTitle must run first, because the later steps read mSelectedPrivateSpaceContact.
        setTitle();
        initContentView();
        initConversation();
        handingSendBtn();
        registerSendResultReceiver();
    }

    @Override
    protected void onDestroy()
    {
        // Only the incoming-message receiver is unregistered here; the send receiver unregisters
        // itself when a result arrives.
        unregisterSendResultReceiver();
        super.onDestroy();
    }

    private void initContentView()
    {
        mConversationListView = (ConversationListView) findViewById(R.id.conversation_list);
        mContentEditor = (EditText) findViewById(R.id.content_editor);
        mBtnSend = (Button) findViewById(R.id.btn_send);

        mContentEditor.addTextChangedListener(mTextWatcher);
        // Setting empty text after the watcher is attached fires afterTextChanged with length 0,
        // so the send button starts disabled.
        mContentEditor.setText("");
    }

    private void handingSendBtn()
    {
        mBtnSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String smsContent = mContentEditor.getText().toString();
                // TextUtils.isEmpty does not trim, so whitespace-only text is still sent.
                if (!TextUtils.isEmpty(smsContent))
                {
                    sendSMS(mSelectedPrivateSpaceContact.getNumber(),smsContent);
                }
            }
        });

    }

    // 发送短信的方法
    public void sendSMS(String phonenumber, String smsContent)
    {
        // divideMessage splits the text into parts that each fit one SMS; a short text gives a
        // list of one, so the loop runs once.
        SmsManager smsManager = SmsManager.getDefault();
        List<String> messageList = smsManager.divideMessage(smsContent);
        for (int i = 0; i < messageList.size(); i++)
        {
            String msg = messageList.get(i);
            // A new IntactSMS per part, so every send refers to its own object. Each holds the
            // whole text: the first sent report shows and stores it once, then unregisters.
            outSms = new IntactSMS();
            outSms.setAddress(phonenumber);
            outSms.setBody(smsContent);
            outSms.setDate(System.currentTimeMillis());
            outSms.setType(TYPE_SEND);
            if (!outSms.isRead())
            {
                outSms.setRead(true);
            }
            String action = "com.pocketdigi";
            filter.addAction(action);
            // Registered once on every send, with its first part, because the receiver unregisters
            // itself after the first result.
            if (i == 0)
            {
                registerAppReceiver(receiver, filter);
            }
            // Every part uses the same action and request code 0, so PendingIntent.getBroadcast
            // hands back the same PendingIntent for each part, and each part's sent result arrives
            // as a broadcast of that action.
            Intent intent = new Intent(action);
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
            // No delivery intent is passed, so only the sent result is reported, not delivery to
            // the recipient.
            smsManager.sendTextMessage(phonenumber, null, msg, pi, null);

            // Stays disabled until sendReceiver sees a result and re-enables it.
            mBtnSend.setEnabled(false);
            Toast.makeText(this, getString(R.string.toast_sending_sms), Toast.LENGTH_LONG)
                    .show();
            LogHelper.d(TAG, "************2");
        }
        // Runs once, after all parts have been handed to SmsManager.
        closeSoftKeyboard();
    }

    private void closeSoftKeyboard()
    {
        // close soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContentEditor.getWindowToken(), 0);
    }

    /**
     * Reads the result code the platform sets on the sent broadcast: RESULT_OK means success, and
     * every other code takes the failure branch.
     */
    class sendReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    // 短息发送成功，将短息添加到显示view中
                    mConversationListView.addConversation(outSms);
                    mConversationListView.scrollToTheEnd();

                    SmsUtil.getInstance().addSendSmsToPrivateSms(outSms);

                    // The editor is cleared only on success, so failed text stays for another try;
                    // clearing disables the button through the watcher.
                    mContentEditor.setText("");
                    Toast toast = Toast.makeText(context,
                            getString(R.string.str_send_sms_success), Toast.LENGTH_LONG);
                    toast.show();
                    System.out.println("发送成功");
                    LogHelper.d(TAG, "************3");
                    break;

                default:
                    System.out.println("发送失败");
                    Toast toast1 = Toast.makeText(context,
                            getString(R.string.str_send_sms_error), Toast.LENGTH_LONG);
                    toast1.show();
                    break;
            }
            // Runs after the setText above, so after a success the button ends up enabled with an
            // empty editor.
            mBtnSend.setEnabled(true);
            // Unregistered through the broadcast's context after the first result; later results
            // of the same send find no registration until the next send.
            context.unregisterReceiver(receiver);
        }
    }

    private void initConversation()
    {
        // This instance is not stored in mLoadSMSTask, so cancelLoadSMSTask never reaches it.
        LoadSMSTask loadSMSTask = new LoadSMSTask();
        loadSMSTask.execute();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Item ids 2, 3 and 4 are the ones onOptionsItemSelected switches on; all share group 0
        // and order 1.
        menu.add(0, 2, 1, getText(R.string.str_menu_item_delall).toString());
        menu.add(0, 3, 1, getText(R.string.str_restore_to_phone).toString());
        menu.add(0, 4, 1, getText(R.string.str_menu_item_call).toString());

        return true;

    }

    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Built for every selection but used only by the delete and restore cases; the method
        // returns false whatever is chosen.
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        switch (item.getItemId())
        {

            case 2:
                build.setTitle(R.string.str_menu_item_del);
                build.setMessage(R.string.str_delete_all_messages);
                build.setPositiveButton(R.string.str_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                                int which)
                            {
                                // A fresh task is started straight from the dialog, not through
                                // excuteDeleteTask, so mDeleteTask is left unchanged.
                                new DeleteTask().execute();
                            }
                        });
                build.setNegativeButton(R.string.str_cancel, null);
                build.show();
                break;
            case 3:
                build.setTitle(R.string.str_restore_to_phone);
                build.setMessage(getText(R.string.str_resto_all_sms));
                build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        new RestoreTask().execute();
                    }
                });
                build.setNegativeButton(R.string.str_cancel, null);
                build.show();
                break;
            case 4:
                // ACTION_CALL with a tel: URI asks the system to place the call to the contact's
                // number instead of only opening the dialer.
                final Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mSelectedPrivateSpaceContact.getNumber()));
                startActivity(call);

                break;
        }
        return false;

    }

    @Override
    protected void onPause()
    {
        // Flags are set only on tasks held in the fields; the activity then finishes, so leaving
        // the screen for any reason ends it.
        ensureCancelAllTask();
        finish();
        LogHelper.d(TAG, "pause ...");
        super.onPause();
    }

    private void ensureCancelAllTask()
    {
        cancelDeleteTask();
        cancelLoadSMSTask();
        cancelRestoreTask();
    }

    private void cancelDeleteTask()
    {
        if (mDeleteTask != null)
        {
            mDeleteTask.setCancel(true);
        }
    }

    private void cancelLoadSMSTask()
    {
        if (mLoadSMSTask != null)
        {
            mLoadSMSTask.setCancel(true);
        }
    }

    private void cancelRestoreTask()
    {
        if (mRestoreTask != null)
        {
            mRestoreTask.setCancel(true);
        }
    }

    private void excuteDeleteTask()
    {
        // A new task starts only when none is held or the held one does not report running;
        // otherwise the call just logs.
        if (mDeleteTask != null && mDeleteTask.isRunning())
        {
            LogHelper.i(TAG, "Last DeleteTask is...RUNNING");
        }
        else
        {
            mDeleteTask = new DeleteTask();
            mDeleteTask.execute();
            LogHelper.i(TAG, "New DeleteTask is...START");
        }
    }

    private void excuteLoadSMSTask()
    {
        if (mLoadSMSTask != null && mLoadSMSTask.isRunning())
        {
            LogHelper.i(TAG, "Last LoadSMSTask is...RUNNING");
        }
        else
        {
            mLoadSMSTask = new LoadSMSTask();
            mLoadSMSTask.execute();
            LogHelper.i(TAG, "New LoadSMSTask is...START");
        }

    }

    private void excuteRestoreTask()
    {
        if (mRestoreTask != null && mRestoreTask.isRunning())
        {
            LogHelper.i(TAG, "Last RestoreTask is...RUNNING");
        }
        else
        {
            mRestoreTask = new RestoreTask();
            mRestoreTask.execute();
            LogHelper.i(TAG, "New RestoreTask is...START");
        }
    }

    private void registerSendResultReceiver()
    {
        IntentFilter filter = new IntentFilter();
        // Both actions are registered, but mSendResultReceiver acts only on the receive-result
        // action and ignores the other.
        filter.addAction("com.privacy.SMS_SEND_RESULT");
        filter.addAction("com.privacy.SMS_RECEIVE_RESULT");
        registerAppReceiver(mSendResultReceiver, filter);
    }

    private void registerAppReceiver(BroadcastReceiver br, IntentFilter intentFilter)
    {
        // From API 33 the receiver is registered as not exported, so other apps cannot send it
        // these actions; older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(br, intentFilter);
        }
    }

    private void unregisterSendResultReceiver()
    {
        unregisterReceiver(mSendResultReceiver);
    }

    private final BroadcastReceiver mSendResultReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            String action = intent.getAction();

            if ("com.privacy.SMS_RECEIVE_RESULT".equals(action))
            {
                // A missing SMSId extra gives 0. If no message is found for the id, or it is
                // another contact's, the broadcast is ignored.
                int message_id = intent.getIntExtra("SMSId", 0);
                IntactSMS incomingMessage = IntactSMS.getInstance()
                        .getSmsById(message_id);
                // Matching is by formatted number on both sides, so the same contact written in
                // different ways still matches.
                if (incomingMessage == null || !mSelectedPrivateSpaceContact.getNumberFormatted()
                        .equals(incomingMessage.getFormattedNumber()))
                {
                    return;
                }
                mConversationListView.addConversation(incomingMessage);
                if (!incomingMessage.isRead())
                {
                    // Only the flag on the in-memory object is set here; nothing is written back
                    // to the store in this method.
                    incomingMessage.setRead(true);
                }
                mConversationListView.scrollToTheEnd();
            }

        }
    };

    private void setTitle()
    {
        TextView nameTextView = (TextView) findViewById(R.id.name);
        // The extra must carry a Contact; setTitle calls getName on it straight away, and the rest
        // of the activity relies on it being set.
        mSelectedPrivateSpaceContact = ((Contact) getIntent()
                .getSerializableExtra("privateSpaceContact"));
        nameTextView.setText(mSelectedPrivateSpaceContact.getName());
        LogHelper.e(
                TAG,
                "mSelectedPrivateSpaceContact.getName()="
                        + mSelectedPrivateSpaceContact.getName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back saves any non-blank draft, trimmed, under the contact's number, opens the block
            // list screen and finishes; the key event still reaches super afterwards.
            case KeyEvent.KEYCODE_BACK:
            {
                String draftSMS = mContentEditor.getText().toString();
                if (draftSMS != null)
                {
                    draftSMS = draftSMS.trim();
                    if (!TextUtils.isEmpty(draftSMS))
                    {
                        SystemManager.getInstance().insertSMSToDraft(mSelectedPrivateSpaceContact.getNumber(),
                                draftSMS);
                    }
                }

                Intent intent = new Intent(this,
                        PrivacySpaceBlockListActivity.class);
                startActivity(intent);
                finish();
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finds the thread id for the contact's formatted number, deletes that thread's messages, then
     * empties the list; the result is always true and is not checked.
     */
    private class DeleteTask extends AsyncTask<Integer, String, Boolean>
    {
        private final String TAG = DeleteTask.class.getSimpleName();

        private boolean isCanceled = false;
        private boolean isRunning = false;

        /**
         * Cancel and running flags are guarded by the task's own lock, since the UI thread sets
         * them while the task may be working.
         */
        public synchronized void setCancel(boolean isCanncel)
        {
            this.isCanceled = isCanncel;
        }

        public synchronized void setRunning(boolean isRunning)
        {
            this.isRunning = isRunning;
        }

        public synchronized boolean isRunning()
        {
            return this.isRunning;
        }

        @Override
        protected void onPreExecute()
        {
            setCancel(false);
            setRunning(true);

            // Each task overwrites the shared myDialog, and its onPostExecute dismisses whatever
            // dialog that field holds at the time.
            myDialog = new ProgressDialog(PrivacySpaceSmsConversationActivity.this);
            myDialog.setMessage(getText(R.string.str_delete));
            myDialog.setCancelable(false);
            myDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params)
        {
            // The thread id is looked up on the background thread because it queries the thread
            // store.
            long threadId = SmsThreadManager.getInstance().getThreadIdByFormattedNumber(mSelectedPrivateSpaceContact.getNumberFormatted());
            IntactSMS.getInstance().deleteSmsByThreadId(threadId);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // The activity finishes in onPause; dismissing the dialog of its gone window throws
            // IllegalArgumentException, which is logged.
            try
            {
                myDialog.dismiss();
            }
            catch (IllegalArgumentException e)
            {
                LogHelper.w(TAG, e);
            }
            // The list is cleared whether or not the delete removed anything.
            mConversationListView.clearAllConversation();
            super.onPostExecute(result);
        }

    }

    /**
     * Marks the contact's thread read in the store, then reads its messages by formatted number
     * and adds each one to the list on the UI thread.
     */
    private class LoadSMSTask extends AsyncTask<Void, Void, Boolean>
    {

        private final String TAG = LoadSMSTask.class.getSimpleName();

        private boolean isCanceled = false;
        private boolean isRunning = false;

        public synchronized void setCancel(boolean isCanncel)
        {
            this.isCanceled = isCanncel;
        }

        public synchronized void setRunning(boolean isRunning)
        {
            this.isRunning = isRunning;
        }

        public synchronized boolean isRunning()
        {
            return this.isRunning;
        }

        @Override
        protected void onPreExecute()
        {
            setCancel(false);
            setRunning(true);

            myDialog = new ProgressDialog(PrivacySpaceSmsConversationActivity.this);
            myDialog.setMessage(getText(R.string.str_loading));
            myDialog.setCancelable(false);
            myDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            String formattedNumber = mSelectedPrivateSpaceContact.getNumberFormatted();
            long threadId = SmsThreadManager.getInstance().getThreadIdByFormattedNumber(formattedNumber);

            // Marking read comes before the read, so the loaded messages already carry the updated
            // state.
            SMSManager.getInstance().setPrivacySMSRead(threadId);

            // The list is looked up by formatted number, while the read marking above uses the
            // thread id derived from that number.
            mPrivateSpaceSMSList = IntactSMS.getInstance().getThreadSms(formattedNumber);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // The activity finishes in onPause; dismissing the dialog of its gone window throws
            // IllegalArgumentException, which is logged.
            try
            {
                myDialog.dismiss();
            }
            catch (IllegalArgumentException e)
            {
                LogHelper.w(TAG, e);
            }

            if (mPrivateSpaceSMSList != null)
            {
                for (IntactSMS smsItem : mPrivateSpaceSMSList)
                {
                    mConversationListView.addConversation(smsItem);
                }
            }

            // Runs even when no messages were loaded.
            mConversationListView.scrollToTheEnd();
        }
    }

    /**
     * Hands the contact's messages to SmsUtil's restore call, then deletes the thread from the
     * private store and clears the list.
     */
    private class RestoreTask extends AsyncTask<Integer, String, Boolean>
    {

        private final String TAG = RestoreTask.class.getSimpleName();

        private boolean isCanceled = false;
        private boolean isRunning = false;

        public synchronized void setCancel(boolean isCanncel)
        {
            this.isCanceled = isCanncel;
        }

        public synchronized void setRunning(boolean isRunning)
        {
            this.isRunning = isRunning;
        }

        public synchronized boolean isRunning()
        {
            return this.isRunning;
        }

        @Override
        protected void onPreExecute()
        {
            setCancel(false);
            setRunning(true);

            myDialog = new ProgressDialog(PrivacySpaceSmsConversationActivity.this);
            myDialog.setMessage(getText(R.string.str_restoring));
            myDialog.setCancelable(false);
            myDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params)
        {
            String formattedNumber = mSelectedPrivateSpaceContact.getNumberFormatted();
            long threadId = SmsThreadManager.getInstance().getThreadIdByFormattedNumber(formattedNumber);

            // The restore must run before the delete; the other order would remove the messages
            // before they could be copied out.
            SmsUtil.getInstance().restoreBlackListSmsToSystemSms(formattedNumber);
            IntactSMS.getInstance().deleteSmsByThreadId(threadId);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // The activity finishes in onPause; dismissing the dialog of its gone window throws
            // IllegalArgumentException, which is logged.
            try
            {
                myDialog.dismiss();
            }
            catch (IllegalArgumentException e)
            {
                LogHelper.w(TAG, e);
            }
            // The list is cleared whatever the restore did.
            mConversationListView.clearAllConversation();
            super.onPostExecute(result);
        }
    }
}
