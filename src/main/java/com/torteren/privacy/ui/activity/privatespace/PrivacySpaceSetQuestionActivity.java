/*
 * Collects the password hint question and answer for the private space, stores both through
 * SharedPreferencesUtils and moves on to PrivacySpaceBlockListActivity. onCreate reads a tags
 * extra that marks where the screen was opened from, binds the views and the OK button, then adds
 * live length counters and a focus highlight to the two fields. The back key uses tags: when
 * opened from settings it returns there, otherwise it warns that no hint is set and offers to
 * skip. Every pause finishes the activity.
 */
package com.torteren.privacy.ui.activity.privatespace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.R;

public class PrivacySpaceSetQuestionActivity extends Activity {

    private EditText question;
    private EditText answer;
    private Button okBtn;
    /**
     * Marker read from the intent extras that says where this screen was opened from; on back it
     * is compared with the str_mysetup text.
     */
    private String tags;

    private TextView maxlen1, maxlen2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.privacy_space_set_question);
        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry extras, with this value keyed by the text of the
        // str_myhint_tags resource.
        tags = bundle.getString(this.getText(R.string.str_myhint_tags).toString());
        initContentView();
        // Must come after initContentView, which assigns okBtn.
        handingOkBtn();
        maxlen1 = (TextView) findViewById(R.id.ans_max_len1);
        maxlen2 = (TextView) findViewById(R.id.ans_max_len2);
        final LinearLayout q_ly = (LinearLayout) findViewById(R.id.q_q_lly);
        final LinearLayout a_ly = (LinearLayout) findViewById(R.id.q_a_lly);

        // Show the current length of the question and answer
        question.addTextChangedListener(new TextWatcher() {
            // Holds the text passed to onTextChanged, which runs before afterTextChanged, so it is
            // already set when the count is shown.
            private CharSequence temp;

            public void afterTextChanged(Editable s) {
                // Shows the question's current length; for example, typing "Who am I?" shows 9.
                maxlen1.setText(String.valueOf(temp.length()));
                LogHelper.d(temp + "", temp.length() + "");
            }

            public void beforeTextChanged(CharSequence s,
                    int start,
                    int count,
                    int after) {
            }

            public void onTextChanged(CharSequence s,
                    int start,
                    int before,
                    int count) {
                temp = s;
            }
        });

        answer.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            public void afterTextChanged(Editable s) {
                // Same live counter, for the answer.
                maxlen2.setText(String.valueOf(temp.length()));
                // Only the length is logged: the answer is the secret that opens the private space.
                LogHelper.d("answer", temp.length() + "");
            }

            public void beforeTextChanged(CharSequence s,
                    int start,
                    int count,
                    int after) {
            }

            public void onTextChanged(CharSequence s,
                    int start,
                    int before,
                    int count) {
                temp = s;
            }
        });

        // The focused field's layout gets the white border and the other layout turns transparent.
        // Padding is set back to 2 after each background change because setting a background can
        // replace the view's padding with the drawable's own.
        question.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (question.hasFocus()) {
                    q_ly.setBackgroundResource(R.drawable.border_white);
                    a_ly.setBackgroundColor(Color.TRANSPARENT);
                    q_ly.setPadding(2, 2, 2, 2);
                    a_ly.setPadding(2, 2, 2, 2);
                } else {
                    q_ly.setBackgroundColor(Color.TRANSPARENT);
                    q_ly.setPadding(2, 2, 2, 2);
                }
            }
        });

        answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (answer.hasFocus()) {
                    a_ly.setBackgroundResource(R.drawable.border_white);
                    q_ly.setBackgroundColor(Color.TRANSPARENT);
                    a_ly.setPadding(2, 2, 2, 2);
                    q_ly.setPadding(2, 2, 2, 2);
                } else {
                    a_ly.setBackgroundColor(Color.TRANSPARENT);
                    a_ly.setPadding(2, 2, 2, 2);

                }
            }
        });

    }

    public void initContentView() {
        okBtn = (Button) findViewById(R.id.set_answer);
        question = (EditText) findViewById(R.id.question);
        answer = (EditText) findViewById(R.id.anwser);
        question.setHint(R.string.str_questions_example);
        answer.setHint(R.string.str_answer_example);
    }

    public void handingOkBtn() {
        okBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both fields must be non-empty: a blank in either shows a message and stores
                // nothing, while text made only of spaces counts as filled.
                if (question.getText().toString().equals("")
                        || answer.getText().toString().equals("")) {
                    AlertDialog.Builder build = new AlertDialog.Builder(
                            PrivacySpaceSetQuestionActivity.this);
                    build.setMessage(R.string.str_empty_all);
                    build.setPositiveButton(R.string.str_ok, null);
                    build.show();
                } else {

                    // Save the password hint question and answer
                    SharedPreferencesUtils.setPasswordHintQuestion(
                        PrivacySpaceSetQuestionActivity.this,
                        question.getText().toString());
                    SharedPreferencesUtils.setPasswordHintAnswer(
                        PrivacySpaceSetQuestionActivity.this,
                        answer.getText().toString());
                    Intent intent = new Intent(PrivacySpaceSetQuestionActivity.this,
                            PrivacySpaceBlockListActivity.class);
                    startActivity(intent);
                    // Finishing keeps this screen out of the back stack once the hint is saved.
                    PrivacySpaceSetQuestionActivity.this.finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When opened from settings, back returns there. Otherwise a dialog asks whether to
            // leave without a hint: "set now" only closes it, while "not set" goes on to the block
            // list. In both cases the key is consumed.
            if (tags.equals(this.getText(R.string.str_mysetup).toString())) {
                Intent intent = new Intent(PrivacySpaceSetQuestionActivity.this,
                        PrivacySpaceSettingActivity.class);
                startActivity(intent);
            } else {
                AlertDialog.Builder build = new AlertDialog.Builder(this);
                build.setTitle(R.string.str_notset_hint);
                build.setMessage(R.string.str_notset_hint_tips);
                build.setPositiveButton(R.string.str_setnow, null);
                build.setNegativeButton(R.string.str_notset, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(PrivacySpaceSetQuestionActivity.this,
                                PrivacySpaceBlockListActivity.class);
                        startActivity(intent);
                    }
                });
                build.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Finishes on every pause, so starting any other activity from here, as the back dialog's
        // "not set" button does, also ends this screen.
        finish();
        LogHelper.d("Privacy Space", "pause ...");
        super.onPause();
    }
}
