/*
 * Turns IntactSMS entries into rows for the delete list: each row shows the contact name, or the
 * formatted number when no name is found, plus the thread's message count, the message body and a
 * checkbox mirroring the entry's select flag. Row views are reused and their child lookups cached
 * in a ViewHolder tag. Every bind queries the ContactManager and SMSManager singletons.
 */
package com.torteren.privacy.ui.activity.block.sms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torteren.privacy.R;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.database.util.IntactSMS;

import java.util.List;

public class BlockSmsDeleteListAdapter extends ArrayAdapter<IntactSMS> {

    private final BlockSmsDeleteListActivity mActivity;
    private final LayoutInflater mInflater;

    public BlockSmsDeleteListAdapter(BlockSmsDeleteListActivity activity, List<IntactSMS> objects) {
        // Resource id 0 is passed because getView inflates its own layout; the base class supplies
        // getItem and the count from the given list.
        super(activity, 0, objects);
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        IntactSMS current = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.blocksms_delete_list_item, null);
        }
        // The holder is stored as the tag at the end of getView, so each row view runs
        // findViewById only on its first bind.
        ViewHolder viewCache = (ViewHolder) convertView.getTag();
        if (viewCache == null) {
            viewCache = new ViewHolder();
            viewCache.name = (TextView) convertView.findViewById(R.id.name);
            viewCache.smsNumber = (TextView) convertView.findViewById(R.id.smsnumber);
            viewCache.body = (TextView) convertView.findViewById(R.id.body);
            viewCache.select = (CheckBox) convertView.findViewById(R.id.select);
        }

        String name = ContactManager.getInstance().getContactNameByFormattedNumber(
                current.getFormattedNumber());

        // An empty lookup result falls back to showing the formatted number.
        if (name.equals("")) {
            viewCache.name.setText(current.getFormattedNumber());
        } else {
            viewCache.name.setText(name);
        }
        // The count is queried on every bind, including when rows are redrawn after
        // notifyDataSetChanged.
        int count = SMSManager.getInstance().getSmsCountByThreadId(current.getThreadId());
        viewCache.smsNumber.setText(String.valueOf(count));
        viewCache.body.setText(current.getBody());
        // The checkbox only reflects the model; taps are handled by the activity's item click
        // listener, which flips the flag and triggers this rebind.
        viewCache.select.setChecked(current.isSelect());
        convertView.setTag(viewCache);
        return convertView;
    }

    private class ViewHolder {
        public TextView name;
        public TextView smsNumber;
        public TextView body;
        public CheckBox select;
    }
}
