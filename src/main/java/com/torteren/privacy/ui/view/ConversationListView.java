/*
 * Lays out an SMS conversation as a vertically scrolling column: each sent message becomes an
 * outgoing row and each received message an incoming row, showing its body and a date-time string.
 * The rows sit in one vertical LinearLayout inside the ScrollView, and mPrivateSpaceSMSList
 * mirrors them position for position, so updateConversation can turn a message into a row index.
 * addConversation appends to both, clearAllConversation empties both, and scrollToTheEnd is posted
 * so that it runs after pending layout.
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

public class ConversationListView extends ScrollView {

    private final String TAG = ConversationListView.class.getSimpleName();

    private LayoutInflater mLayoutInflater;

    private SimpleDateFormat mDateFormat;
    private final LinearLayout.LayoutParams PARAMS_FILL = new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    /**
     * Entry i is the message behind child i of mConversationFrame; messages of other types never
     * enter, so no row is left without a matching entry.
     */
    private final List<IntactSMS> mPrivateSpaceSMSList = new ArrayList<IntactSMS>();
    private LinearLayout mConversationFrame;

    public ConversationListView(Context context) {
        super(context);
        init(context);
    }

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConversationListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mDateFormat = new SimpleDateFormat("dd/MM,HH:mm");
        // This frame is the only child the ScrollView gets, so all rows are added here.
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
        // Deferred through post so the scroll happens after newly added rows have been laid out;
        // an immediate fullScroll would stop short of them.
        post(new Runnable() {
            public void run() {
                fullScroll(FOCUS_DOWN);
            }
        });
    }

    public void clearAllConversation() {
        mConversationFrame.removeAllViews();
        mPrivateSpaceSMSList.clear();
    }

    public void updateConversation(IntactSMS sms) {
        // The first equal message wins, so a message added twice has only its first row refreshed;
        // an unknown message gives -1 and the guard skips it, as it does an index past the last
        // row.
        int index = mPrivateSpaceSMSList.indexOf(sms);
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

        // The first element is shown as the date and the second as the time, with two spaces
        // between them.
        String[] date = DateUtils.convertDate(sms.getDate());

        dateView.setText(date[0] + "  " + date[1]);
    }

    /**
     * Types other than sent and received give null and are not recorded. A caller that adds the row itself
     * must add it to the frame to keep the indexes aligned.
     */
    public View generateConversationLine(IntactSMS sms) {
        View line = null;

        int type = sms.getType();
        if (type == Telephony.Sms.MESSAGE_TYPE_SENT) {
            line = mLayoutInflater.inflate(R.layout.conversation_out, null);
        } else if (type == Telephony.Sms.MESSAGE_TYPE_INBOX) {
            line = mLayoutInflater.inflate(R.layout.conversation_in, null);
        }

        if (line != null) {
            fillDataInLine(line, sms);
            mPrivateSpaceSMSList.add(sms);
        }
        return line;
    }
}
