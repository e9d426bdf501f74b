/*
 * Lets the user edit one blacklisted contact's number, name and blocking mode, then save it
 * through ContactManager. onCreate reads the Contact passed in the launching intent and turns its
 * block type into a label and a dialog position. initContentView fills the fields and wires the
 * mode picker, Save and Cancel. controlIsFocus wires the border that marks the row being edited.
 * The chosen mode is carried as the text of handingTv: the picker writes a label there, and Save
 * maps that label back to a BlockType.
 */
package com.torteren.privacy.ui.activity.block.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotra.util.LogHelper;
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.model.type.BlockType;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;

public class EditBlacklistActivity extends Activity {
    
    private static final String TAG = EditBlacklistActivity.class.getSimpleName();
    
    /**
     * Contact that UpdateTask passes to updateBlackListContact; the save path in initContentView
     * builds its own Contact instead.
     */
    Contact mBlockContact;
    /**
     * Holds a BlockType constant. It starts as the incoming contact's value and is overwritten on
     * Save only when the label matches one of the three mode strings.
     */
    private int mBlockType;
    /**
     * Name and number as received; number is later compared with the edited number to decide
     * whether a duplicate check is needed.
     */
    private String name;
    private String number;
    /**
     * Label of the current blocking mode. Save compares it by string equality with the three
     * resource strings, so it must be one of those exact texts.
     */
    private String handing;
    /**
     * Database id of the contact being edited, copied into the rebuilt Contact so the update
     * targets the same entry.
     */
    private long id;
    private EditText numberEv;
    private EditText nameEv;
    private TextView handingTv;
    /**
     * Positions of the three entries in the picker dialog; they must match the order of
     * items[0..2] built in the mode button's listener.
     */
    private static final int CALL_SMS = 0;
    private static final int CALL = 1;
    private static final int SMS = 2;
    /**
     * Row containers found in controlIsFocus; null_lly is an empty layout used only to take focus
     * away from the two text fields.
     */
    private LinearLayout number_lly,name_lly,hand_lly,null_lly;
    /**
     * Checked position for the picker dialog. If the incoming block type matches none of the three
     * cases, index stays 0 and handing stays null.
     */
    private int index = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_blacklist);        
        // Callers must put a Contact under "keyBlockContact"; every field below is read from it.
        Contact blockContact = (Contact)(this.getIntent().getSerializableExtra("keyBlockContact"));
        this.name = blockContact.getName();
        this.number = blockContact.getNumber();
        this.id= blockContact.getId();
        mBlockType = blockContact.getBlockType();
        // index is the dialog item position
        switch (mBlockType)  {
        
            // Example: BLOCK_CALL gives the str_call label and index 1, so the dialog opens with
            // its second entry checked.
            case BlockType.BLOCK_ALL:
                handing = getText(R.string.str_call_sms).toString();
                index = CALL_SMS;
                break;
            case BlockType.BLOCK_CALL:
                handing = getText(R.string.str_call).toString();
                index = CALL;
                break;
            case BlockType.BLOCK_SMS:
                handing = getText(R.string.str_sms).toString();
                index = SMS;
                break;
            default:
                break;
        }
        
        // initContentView must run first because controlIsFocus attaches listeners to nameEv,
        // numberEv and handingTv, which initContentView looks up.
        initContentView();
        controlIsFocus();
        
    }
    
    private void initContentView() {
        numberEv = (EditText)findViewById(R.id.number);
        nameEv = (EditText)findViewById(R.id.name);
        handingTv = (TextView)findViewById(R.id.handing);
        Button handbtn = (Button)findViewById(R.id.handbtn);
        
        numberEv.setText(number);
        // Puts the cursor after the last digit of the prefilled number.
        numberEv.setSelection(numberEv.length());
        nameEv.setText(name);
        handingTv.setText(handing); 
        
        handbtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Labels in the same order as CALL_SMS, CALL and SMS, so a dialog position can be
                // used directly as one of those constants.
                final String[] items = new String[3];
                
                items[0] = getText(R.string.str_call_sms).toString();
                items[1] = getText(R.string.str_call).toString();
                items[2] = getText(R.string.str_sms).toString();  
                AlertDialog.Builder build = new AlertDialog.Builder(EditBlacklistActivity.this);
                build.setTitle(getText(R.string.str_my_blo_op));
                
                
                LogHelper.e(TAG, "index = " +index);
                // Passing index preselects the last chosen mode, so reopening the dialog shows the
                // current choice.
                build.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Gives the same highlight as tapping the mode label: the name and number
                        // rows lose their border, the mode row gets it, and focus moves to
                        // null_lly so neither text field stays active.
                        number_lly.setBackgroundColor(0);
                        name_lly.setBackgroundColor(0);
                        hand_lly.setBackgroundResource(R.drawable.border_white);
                        number_lly.setPadding(2, 2, 2, 2);
                        name_lly.setPadding(2, 2, 2, 2);
                        hand_lly.setPadding(0, 0, 0, 0);
                        null_lly.requestFocus();
                        null_lly.setFocusableInTouchMode(true);
                        // Only the label text matters for saving; index is kept in step so the
                        // next dialog opens on the same entry.
                        switch (which) {
                        case CALL_SMS:
                            handingTv.setText(getText(R.string.str_call_sms).toString());    
                            index = CALL_SMS;
                            LogHelper.e(TAG, "set index = 0;");
                            break;
                            
                        case CALL:
                            handingTv.setText(getText(R.string.str_call).toString());    
                            index = CALL;
                            LogHelper.e(TAG, "set index = 1;");
                            break;
                            
                        case SMS:
                            handingTv.setText(getText(R.string.str_sms).toString());    
                            index = SMS;
                            LogHelper.e(TAG, "set index = 2;");
                            break;
                            
                        default:
                            break;
                        }  
                        dialog.dismiss();
                    }
                });
             
                build.show();
            }
        });
        
        
        Button savebtn = (Button)findViewById(R.id.savebtn);
        Button cancelbtn = (Button)findViewById(R.id.cancelbtn);
    
        
        savebtn.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                
                // Checks run in order, number first, then name. Each failure shows an OK-only
                // alert and keeps the screen open. Only a completely empty field is rejected.
                if (numberEv.getText().toString().equals("")) {
                    AlertDialog.Builder build = new AlertDialog.Builder(
                            EditBlacklistActivity.this);
                    build.setMessage(getText(R.string.str_num_null_alert));
                    build.setPositiveButton(getText(R.string.str_ok), null);
                    build.show();

                } else if (nameEv.getText().toString().equals("")) {
                    AlertDialog.Builder build = new AlertDialog.Builder(
                            EditBlacklistActivity.this);
    
                    build.setMessage(getText(R.string.str_name_null_alert));
                    build.setPositiveButton(getText(R.string.str_ok), null);
                    build.show();
                } else {
                    String newNumber = numberEv.getText().toString();
                    String newName = nameEv.getText().toString();
              
                    // Turns the label back into a BlockType. If the label matches none of the
                    // three strings, mBlockType keeps the value read in onCreate.
                    handing = handingTv.getText().toString();
                    if (handing.equals(getText(R.string.str_call_sms).toString())) {
                        mBlockType = BlockType.BLOCK_ALL;
                    }
                    if (handing.equals(getText(R.string.str_call).toString())) {
                        mBlockType = BlockType.BLOCK_CALL;
                    }
                    if (handing.equals(getText(R.string.str_sms).toString())) {
                        mBlockType = BlockType.BLOCK_SMS;
                    }
                    // If the edited number matches the original by matchNumber, it is saved
                    // directly. Otherwise the new number is first checked against the existing
                    // lists.
                    if (FormatPhoneNumberUtils.matchNumber(number, newNumber)) {
                        LogHelper.d("",
                                "ID is:" + id);
                        // Rebuilds the entry with the original id, the edited name and number, the
                        // formatted number, the blacklist membership and the chosen block type.
                        Contact blockContact = new Contact();
                        blockContact.setId(id);
                        blockContact.setName(newName);
                        blockContact.setNumber(newNumber);
                        blockContact.setNumberFormatted(
                                FormatPhoneNumberUtils
                                        .formatNumber(newNumber));
                        blockContact.setBelong(BelongType.BELONG_BLACK_LIST);
                        blockContact.setBlockType(mBlockType);
                        ContactManager.getInstance().updateBlackListContact(
                                blockContact);
                        Intent intent = new Intent(EditBlacklistActivity.this,
                                BlockListTabActivity.class);
                        intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);

                        // Closes this screen after the update, returning to whatever activity is
                        // below it.
                        finish();

                    } else {
                        // The membership lookup uses the formatted form, the same form stored
                        // through setNumberFormatted.
                        String formattedNumber = FormatPhoneNumberUtils
                                .formatNumber(newNumber);
                        int belong = ContactManager.getInstance()
                                .getContactBelongType(formattedNumber);
                        switch (belong) {
                        // The new number is already blacklisted, so the edit is refused with an
                        // alert and the screen stays open.
                        case BelongType.BELONG_BLACK_LIST:

                            AlertDialog.Builder build = new AlertDialog.Builder(
                                    EditBlacklistActivity.this);
                            build.setMessage(getText(R.string.str_exist_alert));
                            build.setPositiveButton(R.string.str_ok, null);
                            build.show();

                            break;
                        // The new number belongs to the privacy list; the alert names the
                        // formatted number and nothing is saved.
                        case BelongType.BELONG_PRIVACY:
                            final AlertDialog.Builder buildDlg = new AlertDialog.Builder(
                                    EditBlacklistActivity.this);
                            buildDlg.setMessage(getString(
                                    R.string.str_add_blacklist_in_private,
                                    formattedNumber));
                            buildDlg.setPositiveButton(R.string.str_ok, null);
                            buildDlg.show();
                            LogHelper
                                    .d(TAG,
                                            "[hangdingListVew] is in private space...");
                            break;
                        // The number belongs to neither list, so it is saved exactly as in the
                        // matching-number branch.
                        default:
                            LogHelper.d("",
                                    "ID is:" + id);
                            Contact blockContact = new Contact();
                            blockContact.setId(id);
                            blockContact.setName(newName);
                            blockContact.setNumber(newNumber);
                            blockContact.setNumberFormatted(
                                    FormatPhoneNumberUtils
                                            .formatNumber(newNumber));
                            blockContact.setBelong(BelongType.BELONG_BLACK_LIST);
                            blockContact.setBlockType(mBlockType);
                            ContactManager.getInstance()
                                    .updateBlackListContact(
                                            blockContact);
                            Intent intent = new Intent(
                                    EditBlacklistActivity.this,
                                    BlockListTabActivity.class);
                            intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);
                            finish();
                            break;
                        }

                    }

                }
            }
        });
        
        // Cancel discards the edits, opens the block list tab screen on its blacklist tab, and
        // closes this screen.
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EditBlacklistActivity.this, BlockListTabActivity.class);
                intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);
                startActivity(intent);  
                finish();
            }
        });
        
    }
    
    /**
     * Looks up the four row layouts and installs click and focus listeners that draw border_white
     * around the row in use and clear the others. Padding is set again after every background
     * change so the rows keep fixed insets.
     */
    void controlIsFocus() {
        
        name_lly = (LinearLayout)findViewById(R.id.name_ly);
        number_lly = (LinearLayout)findViewById(R.id.num_ly);
        hand_lly = (LinearLayout)findViewById(R.id.hand_ly);
        null_lly = (LinearLayout)findViewById(R.id.null_ly);
        // Starts with no row highlighted.
        number_lly.setBackgroundColor(0);
        name_lly.setBackgroundColor(0);
        hand_lly.setBackgroundColor(0);
        // Click and focus listeners both update the border. The click case also clears the number
        // row, so it covers taps on a field that already has focus.
        nameEv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                name_lly.setBackgroundResource(R.drawable.border_white);
                hand_lly.setBackgroundColor(0);
                name_lly.setPadding(2, 2, 2, 2);
                hand_lly.setPadding(2, 2, 2, 2);
                number_lly.setBackgroundColor(0);
                number_lly.setPadding(2, 2, 2, 2);
            }
        });
        
        numberEv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number_lly.setBackgroundResource(R.drawable.border_white);
                hand_lly.setBackgroundColor(0);
                number_lly.setPadding(2, 2, 2, 2);
                hand_lly.setPadding(2, 2, 2, 2);
                name_lly.setBackgroundColor(0);
                name_lly.setPadding(2, 2, 2, 2);
            }
        });
        
       
        
        // Tapping the label only highlights its row and parks focus on null_lly; the mode itself
        // is chosen through handbtn.
        handingTv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                number_lly.setBackgroundColor(0);
                name_lly.setBackgroundColor(0);
                hand_lly.setBackgroundResource(R.drawable.border_white);
                number_lly.setPadding(2, 2, 2, 2);
                name_lly.setPadding(2, 2, 2, 2);
                hand_lly.setPadding(0, 0, 0, 0);
                null_lly.requestFocus();
                null_lly.setFocusableInTouchMode(true);
        
            }
        });

        // Gaining focus borders the name row and clears the mode row. Losing focus clears only the
        // name row, leaving the number row to its own listener.
        nameEv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (nameEv.hasFocus()) {
                    name_lly.setBackgroundResource(R.drawable.border_white);
                    hand_lly.setBackgroundColor(0);
                    name_lly.setPadding(2, 2, 2, 2);
                    hand_lly.setPadding(2, 2, 2, 2);

                } else {
                    name_lly.setBackgroundColor(0);
                    name_lly.setPadding(2, 2, 2, 2);
                }
            }
        });

        // Same scheme as the name field, applied to the number row.
        numberEv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (numberEv.hasFocus()) {
                    number_lly.setBackgroundResource(R.drawable.border_white);
                    hand_lly.setBackgroundColor(0);
                    number_lly.setPadding(2, 2, 2, 2);
                    hand_lly.setPadding(2, 2, 2, 2);

                } else {
                    number_lly.setBackgroundColor(0);
                    number_lly.setPadding(2, 2, 2, 2);
                }
            }
        });
    }
    /**
     * Runs updateBlackListContact for mBlockContact off the main thread, then on the main thread
     * closes the screen once the call returns.
     */
    private class UpdateTask extends AsyncTask<Integer, String, Boolean> {        
        @Override
        protected Boolean doInBackground(Integer... args) {

            ContactManager.getInstance().updateBlackListContact(mBlockContact);
            return true;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            Intent intent = new Intent(EditBlacklistActivity.this, BlockListTabActivity.class);
            intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);
            finish();
            super.onPostExecute(result);
        }
    }
   
}
