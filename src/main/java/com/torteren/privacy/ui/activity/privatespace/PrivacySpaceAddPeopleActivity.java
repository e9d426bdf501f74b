/*
 * Collects a phone number, a name and an incoming-call handling choice, then stores them as a
 * privacy-space contact through ContactManager. On save, the formatted number is looked up first:
 * a blacklisted or already private number only raises an alert. A new number prompts whether to
 * import history, which runs AddContactWithHistoryTask (it also copies system SMS and call logs)
 * or AddSpaceContactsTask. Both tasks read mPrivateSpaceContact and mHangdingIndex, which the save
 * handler sets, and they return to PrivacySpaceBlockListActivity. onPause cancels the tasks and
 * finishes the activity.
 */
package com.torteren.privacy.ui.activity.privatespace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotra.util.ConstantsUtils;
import com.telnotra.util.LogHelper;
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.util.CallLogUtil;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.model.type.BelongType;

public class PrivacySpaceAddPeopleActivity extends Activity {
    
    public static final String TAG = PrivacySpaceAddPeopleActivity.class.getSimpleName();
    
    /**
     * Progress dialog shared with AddContactWithHistoryTask. That task's onPreExecute creates it
     * and its onPostExecute dismisses it; AddSpaceContactsTask never uses it.
     */
    private ProgressDialog mDialog;
    
    /**
     * Chosen call-handling value, one of the ConstantsUtils handling constants. It starts as
     * PICK_UP_AND_ANSWER, only the choice dialog changes it, and both tasks copy it into the
     * contact they store.
     */
    private int mHangdingIndex;
    /**
     * Contact assembled by the save handler before either task is executed. The tasks copy its
     * fields into a fresh Contact on their background thread, so it must be set before execute is
     * called.
     */
    private Contact mPrivateSpaceContact;
    
    /*context views*/
    private TextView mHandingIndexTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_space_add_people);
        
        mHangdingIndex = ConstantsUtils.PICK_UP_AND_ANSWER;
        
        LinearLayout null_lly = (LinearLayout)findViewById(R.id.null_ly);
        final LinearLayout number_lly = (LinearLayout)findViewById(R.id.number_ly);
        final LinearLayout name_lly = (LinearLayout)findViewById(R.id.name_ly);
        final LinearLayout hand_lly = (LinearLayout)findViewById(R.id.hand_ly);
        // All three rows start without a highlight. The handlers below move the white border to
        // whichever row is active.
        number_lly.setBackgroundColor(Color.TRANSPARENT);
        name_lly.setBackgroundColor(Color.TRANSPARENT);
        hand_lly.setBackgroundColor(Color.TRANSPARENT);
        
        Button handingbtn = (Button)findViewById(R.id.handingbtn);
        Button savebtn = (Button)findViewById(R.id.savebtn);
        Button cancelbtn = (Button)findViewById(R.id.cancelbtn);
        
        mHandingIndexTextView = (TextView)findViewById(R.id.handingtv);
        
        final EditText numberet = (EditText)findViewById(R.id.number);
        final EditText nameet = (EditText)findViewById(R.id.name);
        
        
        // Tapping the handling label highlights its row the same way the handling button does, but
        // it does not open the choice dialog.
        mHandingIndexTextView.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View view)
            {
                number_lly.setBackgroundColor(Color.TRANSPARENT);
                name_lly.setBackgroundColor(Color.TRANSPARENT);
                // Padding is set after the background because setting a background drawable can
                // replace the view's padding with the drawable's own. The highlighted handling row
                // gets 0 padding, while the other rows keep 2.
                hand_lly.setBackgroundResource(R.drawable.border_white);
                number_lly.setPadding(2, 2, 2, 2);
                name_lly.setPadding(2, 2, 2, 2);
                hand_lly.setPadding(0, 0, 0, 0);
                
                // Requesting focus on the otherwise empty row draws focus off the edit texts, and
                // their focus listeners then clear their own highlight.
                null_lly.requestFocus();
                null_lly.setFocusableInTouchMode(true);
            }
        });
        
        //number edittext focus
        numberet.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, the number row takes the border and the handling row loses it.
                // On losing focus, only the number row is cleared, and the name row is left to its
                // own listener.
                if (numberet.hasFocus()) {
                    number_lly.setBackgroundResource(R.drawable.border_white);
                    hand_lly.setBackgroundColor(Color.TRANSPARENT);
                    number_lly.setPadding(2, 2, 2, 2);
                    hand_lly.setPadding(2, 2, 2, 2);
                } else {
                    number_lly.setBackgroundColor(Color.TRANSPARENT);
                    number_lly.setPadding(2, 2, 2, 2);
                }
            }
        });
        //number edittext click
        numberet.setOnClickListener(new EditText.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click repeats the focus highlighting and also clears the name row. This covers
                // a tap on a field that already has focus, where no focus change fires.
                number_lly.setBackgroundResource(R.drawable.border_white);
                hand_lly.setBackgroundColor(Color.TRANSPARENT);
                number_lly.setPadding(2, 2, 2, 2);
                hand_lly.setPadding(2, 2, 2, 2);
                name_lly.setBackgroundColor(Color.TRANSPARENT);
                name_lly.setPadding(2, 2, 2, 2);
            }
        });
        //name edittext focus
        nameet.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the number row's focus handling for the name row.
                if (nameet.hasFocus()) {
                    name_lly.setBackgroundResource(R.drawable.border_white);
                    hand_lly.setBackgroundColor(Color.TRANSPARENT);
                    name_lly.setPadding(2, 2, 2, 2);
                    hand_lly.setPadding(2, 2, 2, 2);
                } else {
                    name_lly.setBackgroundColor(Color.TRANSPARENT);
                    name_lly.setPadding(2, 2, 2, 2);
                }
            }
        });
        //name edittext click
        nameet.setOnClickListener(new EditText.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("edittext", "click");
                // Mirrors the number row's click handling: the name row takes the border, and the
                // number and handling rows are cleared.
                name_lly.setBackgroundResource(R.drawable.border_white);
                hand_lly.setBackgroundColor(Color.TRANSPARENT);
                name_lly.setPadding(2, 2, 2, 2);
                hand_lly.setPadding(2, 2, 2, 2);
                number_lly.setBackgroundColor(Color.TRANSPARENT);
                number_lly.setPadding(2, 2, 2, 2);
            }
        });
        handingbtn.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View view)
            {
                number_lly.setBackgroundColor(Color.TRANSPARENT);
                name_lly.setBackgroundColor(Color.TRANSPARENT);
                hand_lly.setBackgroundResource(R.drawable.border_white);
                number_lly.setPadding(2, 2, 2, 2);
                name_lly.setPadding(2, 2, 2, 2);
                hand_lly.setPadding(0, 0, 0, 0);
                
                null_lly.requestFocus();
                null_lly.setFocusableInTouchMode(true);
                
                // The row is highlighted and focus is moved before the choice dialog opens, so the
                // highlight stays on the handling row behind the dialog.
                showhangdingCallDialog();
            }
        });
        savebtn.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View view)
            {
                // An empty number stops the save with an alert. Nothing is built or stored, and
                // the screen stays open.
                if (numberet.getText().toString().equals("")) {
                    AlertDialog.Builder build = new AlertDialog.Builder(PrivacySpaceAddPeopleActivity.this);
                    build.setMessage(R.string.str_number_uempty);
                    build.setPositiveButton(R.string.str_ok, null);
                    build.show();
                } else {
                    // An empty name is filled with the number, so entering 12345 with no name
                    // saves a contact named 12345.
                    if (nameet.getText().toString().equals("")) {
                        nameet.setText(numberet.getText());
                    }
                    
                    // The contact keeps both the trimmed input and its FormatPhoneNumberUtils
                    // form. The list lookup below uses the formatted form.
                    String formatNumber = numberet.getText().toString().trim();
                    String name = nameet.getText().toString().trim();
                    mPrivateSpaceContact = new Contact();
                    mPrivateSpaceContact.setBelong(BelongType.BELONG_PRIVACY);
                    mPrivateSpaceContact.setHangdingType(mHangdingIndex);
                    mPrivateSpaceContact.setName(name);
                    mPrivateSpaceContact.setNumber(formatNumber);
                    mPrivateSpaceContact.setNumberFormatted(FormatPhoneNumberUtils.formatNumber(formatNumber));
                    
                    // The belong type picks the path. Blacklisted and already private numbers are
                    // rejected with an alert, and any other value falls to default, which offers
                    // to add the contact.
                    int belong = ContactManager.getInstance().getContactBelongType(FormatPhoneNumberUtils.formatNumber(formatNumber));
                    switch (belong) {
                        case BelongType.BELONG_BLACK_LIST:
                            // number is already in the black list
                            AlertDialog.Builder buildDlg = new AlertDialog.Builder(PrivacySpaceAddPeopleActivity.this);
                            buildDlg.setMessage(getString(R.string.str_add_private_in_blactlist, formatNumber));
                            buildDlg.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing the number leaves the screen open so another number
                                    // can be entered.
                                    numberet.setText("");                                    
                                }
                            });
                            buildDlg.show();
                            LogHelper.d(TAG, "[savebtn] contact is in black list...");
                            break;
                        case BelongType.BELONG_PRIVACY:
                            // number is already in the private list
                            AlertDialog.Builder build = new AlertDialog.Builder(PrivacySpaceAddPeopleActivity.this);
                            build.setTitle(getText(R.string.str_add_by_input));
                            // The typed number is passed as the format argument, so the alert
                            // names the duplicate number.
                            build.setMessage(getString(R.string.alert_for_private_space_input_number, formatNumber));
                            build.setPositiveButton(R.string.btn_edit_again_for_private_space_input_number, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    numberet.setText(""); 
                                }
                            });
                            build.setNegativeButton(getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel abandons the entry and closes this screen instead of
                                    // editing.
                                    PrivacySpaceAddPeopleActivity.this.finish();
                                }
                            });
                            build.show();
                            break;
                        default:
                            AlertDialog.Builder buildAdd = new AlertDialog.Builder(PrivacySpaceAddPeopleActivity.this);
                            // Import-history prompt. OK adds the contact and copies its history;
                            // Cancel still adds the contact, just without history.
                            buildAdd.setTitle(R.string.str_import_history);
                            buildAdd.setMessage(R.string.str_message);
                            buildAdd.setPositiveButton(getText(R.string.str_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {                       
                                    excuteAddContactWithHistoryTask();
                                }
                            });
                            buildAdd.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    excuteAddSpaceContactsTask();
                                }
                            });
                            buildAdd.show();
                            break;
                    }
                }
            }
        });
        cancelbtn.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View view)
            {
                // The block list is brought forward with CLEAR_TOP, and this activity is not
                // finished here. The onPause that follows from starting another activity finishes
                // it.
                Intent intent = new Intent(PrivacySpaceAddPeopleActivity.this, PrivacySpaceBlockListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
    
    @Override
    protected void onPause() {
        // Cancelling first means a task that ends after this point opens no block list. Finishing
        // here closes the screen however it is left, including by pressing home.
        ensureCancelAllTask();
        finish();
        LogHelper.d(TAG, "pause ...");
        
        super.onPause();
    }  
    
    @Override
    public boolean onKeyDown(int keyCode,final KeyEvent event) {
        
        boolean returnFlag = true; 
        // Back opens the block list without CLEAR_TOP and closes this screen. It returns true so
        // the system does not also handle the key; every other key goes to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(PrivacySpaceAddPeopleActivity.this, PrivacySpaceBlockListActivity.class);
            startActivity(intent);
            finish();
        } else {
            returnFlag = super.onKeyDown(keyCode, event);
        }
        return returnFlag;
    }
    
    private void ensureCancelAllTask() {
        cancelAddContactWithHistoryTask();
        cancelAddSpaceContactsTask();
    }
    
    /**
     * Handle to the latest history task. It is kept so a repeated save does not start a second
     * task while one runs, and so onPause can cancel it.
     */
    AddContactWithHistoryTask mAddContactWithHistoryTask = null;
    private void excuteAddContactWithHistoryTask() {        
        // A task counts as running from its onPreExecute until the end of its onPostExecute,
        // tracked by its own isRunning flag rather than the AsyncTask status.
        if (mAddContactWithHistoryTask != null && mAddContactWithHistoryTask.isRunning()) {
            LogHelper.w(TAG, "Last mAddContactWithHistoryTask is...RUNNING");
        } else {
            mAddContactWithHistoryTask = new AddContactWithHistoryTask();
            mAddContactWithHistoryTask.execute();
            LogHelper.w(TAG, "New mAddContactWithHistoryTask is...START");
        }
    }
    private void cancelAddContactWithHistoryTask() {
        if (mAddContactWithHistoryTask != null) {
            // Cancelling only sets the task's flag. It does not interrupt the background thread.
            mAddContactWithHistoryTask.setCancel(true);
        }
    }
    /**
     * Adds the contact, then copies its existing system SMS and call-log history into private
     * storage, behind a modal progress dialog.
     */
    private class AddContactWithHistoryTask extends AsyncTask<Integer, String, Boolean> {
        private final String TAG = AddContactWithHistoryTask.class.getSimpleName();
        
        private boolean isCancel = false;
        private boolean isRunning = false;
        
        public void setCancel(boolean isCancel) {
            this.isCancel = isCancel;
        }
        public void setRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }
        public boolean isRunning() {
            return this.isRunning;
        }
        @Override
        protected void onPreExecute() {
            // The flags are reset on the UI thread before doInBackground starts. The progress
            // dialog is not cancelable, so the user cannot leave it by pressing Back while the
            // copy runs.
            setCancel(false);
            setRunning(true);
            mDialog = new ProgressDialog(PrivacySpaceAddPeopleActivity.this);
            mDialog.setMessage(getText(R.string.str_loading));
            mDialog.setCancelable(false);
            mDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... arg0) {
            // The cancel flag is checked once, before any write. A cancel that arrives after this
            // check does not stop the three writes below.
            if (isCancel) {
                return true;
            }
            Contact contact = new Contact();
            contact.setName(mPrivateSpaceContact.getName());
            contact.setNumber(mPrivateSpaceContact.getNumber());
            contact.setNumberFormatted(mPrivateSpaceContact.getNumberFormatted());
            contact.setBelong(mPrivateSpaceContact.getBelong());
            // The handling type is read from the activity field, not from mPrivateSpaceContact.
            contact.setHangdingType(mHangdingIndex);
            ContactManager.getInstance().addPrivacyContact(contact);
            // SMS history is looked up by the number as typed, while call-log history is looked up
            // by its formatted form.
            SmsUtil.getInstance().addSystemSmsToPrivateSms(mPrivateSpaceContact.getNumber());
            CallLogUtil.getInstance().addSystemCallLogToPrivateCallLog(mPrivateSpaceContact.getNumberFormatted());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dismiss is guarded because the activity may already be finishing after onPause.
            // Dismissing a dialog whose window is gone can throw IllegalArgumentException, which
            // is logged here.
            try {
                if (mDialog != null) {
                    mDialog.dismiss();
                }  else {
                    LogHelper.d(TAG, "mDialog is null");
                }
            } catch (IllegalArgumentException e) {
                LogHelper.e(TAG, e.toString());
            }
            
            // A task cancelled by onPause opens no screen over the one the user went to.
            if (!isCancel) {
                Intent intent = new Intent(PrivacySpaceAddPeopleActivity.this, PrivacySpaceBlockListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // The activity is finished whether or not the task was cancelled. The flags are
            // cleared afterwards, so a later execute call can start a new task.
            PrivacySpaceAddPeopleActivity.this.finish();
            setCancel(false);
            setRunning(false);
            
            super.onPostExecute(result);
        }
    }
    
    /**
     * Handle to the latest contact-only task, used for the same single-run and cancel checks as
     * the history task.
     */
    AddSpaceContactsTask mAddSpaceContactsTask = null;
    private void excuteAddSpaceContactsTask() {        
        if (mAddSpaceContactsTask != null && mAddSpaceContactsTask.isRunning()) {
            LogHelper.w(TAG, "Last mAddSpaceContactsTask is...RUNNING");
        } else {
            mAddSpaceContactsTask = new AddSpaceContactsTask();
            mAddSpaceContactsTask.execute();
            LogHelper.w(TAG, "New mAddSpaceContactsTask is...START");
        }
    }
    private void cancelAddSpaceContactsTask() {
        if (mAddSpaceContactsTask != null) {
            mAddSpaceContactsTask.setCancel(true);
        }
    }
    /**
     * Same flag handling as AddContactWithHistoryTask, but it stores only the contact and shows no
     * progress dialog.
     */
    private class AddSpaceContactsTask extends AsyncTask<Integer, String, Boolean> {
        private final String TAG = AddContactWithHistoryTask.class.getSimpleName();        
        private boolean isCancel = false;
        private boolean isRunning = false;
        
        public void setCancel(boolean isCancel) {
            this.isCancel = isCancel;
        }
        public void setRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }
        public boolean isRunning() {
            return this.isRunning;
        }
        @Override
        protected void onPreExecute() {
            // The flags are reset on the UI thread before doInBackground reads them.
            setCancel(false);
            setRunning(true);
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(Integer... arg0) {
            // As in the history task, a cancel is only seen before the single write below.
            if (isCancel) {
                return true;
            }
            Contact contact = new Contact();
            contact.setName(mPrivateSpaceContact.getName());
            contact.setNumber(mPrivateSpaceContact.getNumber());
            contact.setNumberFormatted(mPrivateSpaceContact.getNumberFormatted());
            contact.setBelong(mPrivateSpaceContact.getBelong());
            contact.setHangdingType(mHangdingIndex);
            ContactManager.getInstance().addPrivacyContact(contact);
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled task skips opening the block list, so it does not bring that screen back
            // after the user has left.
            if (!isCancel) {
                Intent intent = new Intent(PrivacySpaceAddPeopleActivity.this, PrivacySpaceBlockListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // The activity is finished either way.
            PrivacySpaceAddPeopleActivity.this.finish();
            
            super.onPostExecute(result);
        }
    }
   
    private void showhangdingCallDialog() {
        // The dialog preselects the first item each time it opens.
        int index = 0;
        
        String[] handing = { 
                getText(R.string.str_pickup_and_answer).toString(),                
                getText(R.string.str_close_ringtone).toString(),
                getText(R.string.str_pickup_and_hangup).toString()             
        };
        
        AlertDialog.Builder build = new AlertDialog.Builder(PrivacySpaceAddPeopleActivity.this);
        build.setTitle(R.string.str_incoming_call_handing);
        // which is the tapped item's position. The case labels therefore have to equal the array
        // positions of answer, silence ringtone and hang up; a position matching no label falls to
        // default and only closes the dialog.
        build.setSingleChoiceItems(handing, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case ConstantsUtils.PICK_UP_AND_ANSWER:
                        mHandingIndexTextView.setText(R.string.str_pickup_and_answer);
                        mHangdingIndex = ConstantsUtils.PICK_UP_AND_ANSWER;
                        break;
                    case ConstantsUtils.CLOSE_RINGTONE:
                        mHandingIndexTextView.setText(R.string.str_close_ringtone);
                        mHangdingIndex = ConstantsUtils.CLOSE_RINGTONE;
                        break;
                    case ConstantsUtils.PICK_UP_AND_HANG_UP:
                        mHandingIndexTextView.setText(R.string.str_pickup_and_hangup);
                        mHangdingIndex = ConstantsUtils.PICK_UP_AND_HANG_UP;
                        break;
                    default:
                        break;
                }
                // Dismissing after any tap makes the single-choice list act as a one-tap picker.
                dialog.dismiss();
            }
        }); 
        build.show();
    }
}
