/*
 * Shows one SMS conversation as a scrollable column of chat rows: received messages use the
 * incoming row layout and sent ones the outgoing layout, each filled with the body and a date-time
 * string. Rows live in a vertical LinearLayout that is the ScrollView's single child, and mSmsList
 * keeps the messages in the same order as the rows, so updateConversation can find a row by the
 * message's list position. addConversation appends to both and clearAllConversation empties both,
 * which keeps that pairing in step.
 */
package com.torteren.privacy.ui.view;

import android.content.Context;
import android.provider.Telephony;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnotra.util.DateUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.database.util.IntactSMS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BlockSmsConversationListView extends ScrollView {

    private final String TAG = BlockSmsConversationListView.class.getSimpleName();

    private LayoutInflater mLayoutInflater;

    private SimpleDateFormat mDateFormat;
    private final LinearLayout.LayoutParams PARAMS_FILL = new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    /**
     * Messages in row order: entry i is the message shown by child i of mConversationFrame.
     */
    private final List<IntactSMS> mSmsList = new ArrayList<IntactSMS>();
    private LinearLayout mConversationFrame;

    public BlockSmsConversationListView(Context context) {
        super(context);
        init(context);
    }

    public BlockSmsConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BlockSmsConversationListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mDateFormat = new SimpleDateFormat("dd/MM,HH:mm");
        // A ScrollView holds a single direct child, so every row goes into this frame rather than
        // into the view itself.
        mConversationFrame = new LinearLayout(context);
        mConversationFrame.setLayoutParams(PARAMS_FILL);
        mConversationFrame.setOrientation(LinearLayout.VERTICAL);
        mConversationFrame.setClickable(true);
        addView(mConversationFrame);
    }

    public void addConversation(IntactSMS sms) {
        View line = generateConversationLine(sms);
        if (line != null) {
            mConversationFrame.addView(line);
        }
    }

    public void scrollToTheEnd() {
        // Posting defers the scroll until queued layout has run, so rows just added are measured
        // and the scroll reaches the real bottom.
        post(new Runnable() {
            public void run() {
                fullScroll(FOCUS_DOWN);
            }
        });
    }

    public void clearAllConversation() {
        mConversationFrame.removeAllViews();
        mSmsList.clear();
    }

    public void updateConversation(IntactSMS sms) {
        // indexOf goes by IntactSMS equality and returns the first match, so if the same message
        // was added twice only its first row is refreshed; a message never added gives -1 and
        // nothing changes. The child-count check stops a list that has run ahead of the frame from
        // indexing a missing row.
        int index = mSmsList.indexOf(sms);
        if (index >= 0 && index < mConversationFrame.getChildCount()) {
            View childView = mConversationFrame.getChildAt(index);
            fillDataInLine(childView, sms);
            childView.invalidate();
        }
    }

    private void fillDataInLine(View line, IntactSMS sms) {
        TextView contentView = (TextView) line.findViewById(R.id.content);
        TextView dateView = (TextView) line.findViewById(R.id.date);

        contentView.setText(sms.getBody());

        // Index 0 of the result is used as the date and index 1 as the time; they are shown joined
        // by two spaces.
        String[] mDate = DateUtils.convertDate(sms.getDate());
        String date = mDate[0];
        String time = mDate[1];

        dateView.setText(date + "  " + time);
    }

    /**
     * Types other than received and sent give null and are not recorded. A caller other than addConversation
     * must add the returned row to the frame itself, or later indexes shift.
     */
    public View generateConversationLine(IntactSMS sms) {
        View line = null;

        int type = sms.getType();
        if (type == Telephony.Sms.MESSAGE_TYPE_INBOX) {
            line = mLayoutInflater.inflate(R.layout.conversation_in, null);
        } else if (type == Telephony.Sms.MESSAGE_TYPE_SENT) {
            line = mLayoutInflater.inflate(R.layout.conversation_out, null);
        }

        if (line != null) {
            fillDataInLine(line, sms);
            mSmsList.add(sms);
        }
        return line;
    }
}
