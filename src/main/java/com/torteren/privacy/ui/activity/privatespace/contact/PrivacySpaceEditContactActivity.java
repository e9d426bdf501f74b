/*
 * Lets the user edit a privacy-space contact's name and incoming-call handling mode, then saves it
 * and returns to the block list. Each onResume reloads the contact passed in the Intent, fills the
 * fields, and wires the listeners. The save handler validates the text fields and builds a fresh
 * Contact with the original id. An AsyncTask then writes it through ContactManager and navigates
 * back. The index field keeps the handling choice shared between initContentView, the selection
 * dialog and the dialog's pre-checked item.
 */
package com.torteren.privacy.ui.activity.privatespace.contact;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Toast;

import com.telnotra.util.ConstantsUtils;
import com.telnotra.util.LogHelper;
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceBlockListActivity;

/**
 * 编辑指定的联系人
 *
 */
public class PrivacySpaceEditContactActivity extends Activity {

    /**
     * 指向用来编辑的联系人人
     */
    private Contact mPrivateSpaceContact;

    /**
     * Held as a TextView, so the save handler's empty check and the value saved come from whatever
     * text it shows rather than from an editable field.
     */
    private TextView numberEv;
    private EditText nameEv;
    private TextView handingTv;
    /**
     * Package-private, unlike its neighbours; the handling picker moves focus here so neither text
     * field keeps its highlight while the dialog is up.
     */
    LinearLayout null_lly;
    private LinearLayout number_lly;
    private LinearLayout name_lly;
    private LinearLayout hand_lly;
    /**
     * Checked position of the handling dialog and mirror of the contact's handling type. It starts
     * at 0 and is set by initContentView, then updated on each dialog pick.
     */
    private int index;
    /**
     * Contact read from the launching Intent; only its id is carried into the saved copy, and the
     * other values are taken from the on-screen fields.
     */
    private Contact aPrivateSpaceContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_space_edit_contact);
    }

    @Override
    protected void onResume() {
        // All setup runs here rather than in onCreate, so every resume reloads the Intent's
        // contact and overwrites the fields. initContentView must come first because the later
        // calls use the views it looks up.
        initContentView();
        hangbtnClick();
        hangtvClick();
        hangdingSaveBtn();
        hangdingCancelBtn();
        // Runs last and is the only place number_lly, name_lly and hand_lly are assigned.
        // hangdingSelect depends on them, which is safe only because the dialog can open only
        // after onResume returns.
        controlFocures();

        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back does not just pop: it starts the block list without CLEAR_TOP and finishes this
        // screen, so any further keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(PrivacySpaceEditContactActivity.this, PrivacySpaceBlockListActivity.class);
            startActivity(intent);
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onPause() {
        // Finishing on every pause means leaving the screen in any way, including the cancel
        // button's startActivity, ends this activity, and edits are lost unless saved first.
        finish();
        LogHelper.d("PrivacySpaceEdit..", "pause ...");
        super.onPause();
    }

    /**
     * 事件处理
     */
    private void hangdingCancelBtn() {
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrivacySpaceEditContactActivity.this, PrivacySpaceBlockListActivity.class);
                // CLEAR_TOP brings an existing block list instance forward and drops activities
                // above it. This one also finishes through onPause.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    private void hangdingSaveBtn() {
        Button savebtn = (Button) findViewById(R.id.savebtn);
        savebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validation order: an empty number is reported first, and the name is checked
                // only when a number is present. Whitespace-only text passes both checks.
                if (numberEv.getText().toString().equals("")) {
                    Toast.makeText(PrivacySpaceEditContactActivity.this, getText(R.string.str_num_null_alert), Toast.LENGTH_SHORT).show();
                } else {
                    if (nameEv.getText().toString().equals("")) {
                        Toast.makeText(PrivacySpaceEditContactActivity.this, getText(R.string.str_name_null_alert), Toast.LENGTH_SHORT)
                                .show();
                    } else {

                        long id = aPrivateSpaceContact.getId();
                        String number = numberEv.getText().toString();
                        String name = nameEv.getText().toString();
                        String handing = handingTv.getText().toString();
                        // The label shown in handingTv is mapped back to a constant by comparing
                        // it with the three string resources. If it matches none, the mode stays
                        // PICK_UP_AND_ANSWER.
                        int mHangding = ConstantsUtils.PICK_UP_AND_ANSWER;
                        if (handing.equals(getText(R.string.str_pickup_and_answer).toString())) {
                            mHangding = ConstantsUtils.PICK_UP_AND_ANSWER;
                        }
                        if (handing.equals(getText(R.string.str_close_ringtone).toString())) {
                            mHangding = ConstantsUtils.CLOSE_RINGTONE;
                        }
                        if (handing.equals(getText(R.string.str_pickup_and_hangup).toString())) {
                            mHangding = ConstantsUtils.PICK_UP_AND_HANG_UP;
                        }
                        // A new object replaces mPrivateSpaceContact and copies only id, belong,
                        // handling type, name, number and formatted number. Any other field of the
                        // original contact is not carried over.
                        mPrivateSpaceContact = new Contact();
                        mPrivateSpaceContact.setId(id);
                        mPrivateSpaceContact.setBelong(BelongType.BELONG_PRIVACY);
                        mPrivateSpaceContact.setHangdingType(mHangding);
                        mPrivateSpaceContact.setName(name);
                        mPrivateSpaceContact.setNumber(number);
                        String numberFormatted = FormatPhoneNumberUtils.formatNumber(number);
                        mPrivateSpaceContact.setNumberFormatted(numberFormatted);
                        // The database write happens off the main thread; UpdateTask reads
                        // mPrivateSpaceContact from the outer instance rather than taking
                        // parameters.
                        new UpdateTask().execute();
                    }
                }
            }

        });
    }

    private void hangbtnClick() {
        Button handbtn = (Button) findViewById(R.id.handbtn);
        handbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button and the label both open the same picker, so tapping either row
                // changes the handling mode.
                hangdingSelect();

            }
        });
    }

    private void hangtvClick() {
        handingTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hangdingSelect();
            }
        });
    }

    /**
     * Highlights the handling row with the white border and zero padding and clears the other two
     * rows before showing the picker.
     */
    private void hangdingSelect() {
        number_lly.setBackgroundColor(Color.TRANSPARENT);
        name_lly.setBackgroundColor(Color.TRANSPARENT);
        hand_lly.setBackgroundResource(R.drawable.border_white);
        number_lly.setPadding(2, 2, 2, 2);
        name_lly.setPadding(2, 2, 2, 2);
        hand_lly.setPadding(0, 0, 0, 0);
        null_lly.requestFocus();
        null_lly.setFocusableInTouchMode(true);

        String handing[] = {getText(R.string.str_pickup_and_answer).toString(), getText(R.string.str_close_ringtone).toString(),
                getText(R.string.str_pickup_and_hangup).toString()};
        AlertDialog.Builder build = new AlertDialog.Builder(PrivacySpaceEditContactActivity.this);
        build.setTitle(R.string.str_incoming_call_handing);

        // The items are built in the order answer, silence ringtone, hang up, and index pre-checks
        // one of them. The checks below treat the three ConstantsUtils values as these positions.
        // For example, which == ConstantsUtils.CLOSE_RINGTONE selects the second label and stores
        // that constant in index.
        build.setSingleChoiceItems(handing, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == ConstantsUtils.PICK_UP_AND_ANSWER) {
                    handingTv.setText(R.string.str_pickup_and_answer);
                    index = ConstantsUtils.PICK_UP_AND_ANSWER;
                }
                if (which == ConstantsUtils.CLOSE_RINGTONE) {
                    handingTv.setText(R.string.str_close_ringtone);
                    index = ConstantsUtils.CLOSE_RINGTONE;
                }
                if (which == ConstantsUtils.PICK_UP_AND_HANG_UP) {
                    handingTv.setText(R.string.str_pickup_and_hangup);
                    index = ConstantsUtils.PICK_UP_AND_HANG_UP;
                }
                // Each pick closes the dialog immediately; there is no confirm button, so choosing
                // an item is the whole interaction.
                dialog.dismiss();
            }
        });
        build.show();
    }

    /**
     * 加载contact
     */
    private void initContentView() {
        // Requires a Contact under the "privateSpaceContact" extra. Every following line and the
        // save handler dereference it.
        aPrivateSpaceContact = (Contact) getIntent().getSerializableExtra("privateSpaceContact");
        numberEv = (TextView) findViewById(R.id.number);
        nameEv = (EditText) findViewById(R.id.name);
        handingTv = (TextView) findViewById(R.id.handing);
        null_lly = (LinearLayout) findViewById(R.id.null_ly);

        numberEv.setText(aPrivateSpaceContact.getNumber());
        nameEv.setText(aPrivateSpaceContact.getName());
        int hangdingType = aPrivateSpaceContact.getHangdingType();
        // An unrecognised handling type matches no case, so the label keeps its layout text and
        // index keeps its previous value, 0 on a first load.
        switch (hangdingType) {
        case ConstantsUtils.PICK_UP_AND_ANSWER:
            handingTv.setText(R.string.str_pickup_and_answer);
            index = ConstantsUtils.PICK_UP_AND_ANSWER;
            break;
        case ConstantsUtils.CLOSE_RINGTONE:
            handingTv.setText(R.string.str_close_ringtone);
            index = ConstantsUtils.CLOSE_RINGTONE;
            break;
        case ConstantsUtils.PICK_UP_AND_HANG_UP:
            handingTv.setText(R.string.str_pickup_and_hangup);
            index = ConstantsUtils.PICK_UP_AND_HANG_UP;
            break;
        }

    }

    /**
     * 设置背景图片的定点改变
     */
    private void controlFocures() {
        // Starts with all three rows transparent, then swaps the white border onto whichever text
        // field is clicked or focused.
        number_lly = (LinearLayout) findViewById(R.id.number_ly);
        name_lly = (LinearLayout) findViewById(R.id.name_ly);
        hand_lly = (LinearLayout) findViewById(R.id.hand_ly);
        number_lly.setBackgroundColor(Color.TRANSPARENT);
        name_lly.setBackgroundColor(Color.TRANSPARENT);
        hand_lly.setBackgroundColor(Color.TRANSPARENT);
        numberEv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click highlights this row and clears both others, covering taps that do not
                // change focus and so never reach the focus listener.
                number_lly.setBackgroundResource(R.drawable.border_white);
                hand_lly.setBackgroundColor(Color.TRANSPARENT);
                number_lly.setPadding(2, 2, 2, 2);
                hand_lly.setPadding(2, 2, 2, 2);
                name_lly.setBackgroundColor(Color.TRANSPARENT);
                name_lly.setPadding(2, 2, 2, 2);
            }
        });
        numberEv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Uses numberEv.hasFocus() rather than the hasFocus argument; both describe the
                // same view here. Gaining focus clears only the handling row, leaving name_lly to
                // its own listener.
                if (numberEv.hasFocus()) {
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

        nameEv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                name_lly.setBackgroundResource(R.drawable.border_white);
                hand_lly.setBackgroundColor(Color.TRANSPARENT);
                name_lly.setPadding(2, 2, 2, 2);
                hand_lly.setPadding(2, 2, 2, 2);
                number_lly.setBackgroundColor(Color.TRANSPARENT);
                number_lly.setPadding(2, 2, 2, 2);
            }
        });
        nameEv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (nameEv.hasFocus()) {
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
    }

    /**
     * 更新Contact的任务
     */
    private class UpdateTask extends AsyncTask<Integer, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // The update result is not inspected; doInBackground reports true whatever the manager
            // does.
            ContactManager.getInstance().updatePrivacyContact(mPrivateSpaceContact);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Intent intent = new Intent(PrivacySpaceEditContactActivity.this, PrivacySpaceBlockListActivity.class);
            // After the write finishes, the block list is brought to front with CLEAR_TOP and this
            // screen finishes, so the list is shown after the save completes.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            super.onPostExecute(result);
        }

    }
}
