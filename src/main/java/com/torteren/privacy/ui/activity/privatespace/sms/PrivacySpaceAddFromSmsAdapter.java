/*
 * Draws one row per SMS conversation with name, message count, body, date, time and a check box
 * that shows the entry's selected flag. The adapter wraps the caller's list, so flag changes made
 * elsewhere appear after notifyDataSetChanged.
 */
package com.torteren.privacy.ui.activity.privatespace.sms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telnotra.util.DateUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.model.SystemSMS;

import java.util.List;

public class PrivacySpaceAddFromSmsAdapter extends ArrayAdapter<SystemSMS> {
    private final LayoutInflater mInflater;
    @SuppressWarnings("unused")
    private final PrivacySpaceAddFromSmsActivity mActivity;

    public PrivacySpaceAddFromSmsAdapter(PrivacySpaceAddFromSmsActivity context,
                                         List<SystemSMS> aPrivateSpaceSMS) {
        // Resource id 0 is passed because getView inflates its own row layout and never uses
        // ArrayAdapter's default view.
        super(context, 0, aPrivateSpaceSMS);
        mActivity = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SystemSMS current = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.privacy_space_addfrom_sms_item, null);
        }

        // The holder travels in the view's tag. A new row gets one built here, and it is stored at
        // the end of getView.
        ViewHolder viewCache = (ViewHolder) convertView.getTag();
        if (viewCache == null) {
            viewCache = new ViewHolder();
            viewCache.name = (TextView) convertView.findViewById(R.id.name);
            viewCache.count = (TextView) convertView.findViewById(R.id.count);
            viewCache.body = (TextView) convertView.findViewById(R.id.body);
            viewCache.date = (TextView) convertView.findViewById(R.id.date);
            viewCache.time = (TextView) convertView.findViewById(R.id.time);
            viewCache.select = (CheckBox) convertView.findViewById(R.id.select);
        }

        String address1 = current.getAddress();
        String address2 = current.getAddress();
        // The same address is passed as both arguments of the name lookup.
        String name = SystemManager.getInstance().getNameByNumber(
                address1, address2);
        viewCache.name.setText(name);

        // The message count is queried by thread id each time a row is drawn, including when a
        // recycled row is reused.
        int count = SystemManager.getInstance().getSmsCount(
                current.getThreadId());
        viewCache.count.setText(String.valueOf(count));
        viewCache.body.setText(current.getBody());

        // convertDate returns an array whose first element fills the date field and whose second
        // fills the time field.
        String[] date = DateUtils.convertDate(current.getDate());
        viewCache.date.setText(date[0]);
        viewCache.time.setText(date[1]);
        // Set from the model on every bind so a recycled row never keeps the previous entry's
        // check state.
        viewCache.select.setChecked(current.isSelected());

        convertView.setTag(viewCache);
        return convertView;
    }

    private class ViewHolder {
        public TextView name;
        public TextView count;
        public TextView body;
        public TextView date;
        public TextView time;
        public CheckBox select;
    }
}
