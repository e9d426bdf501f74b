/*
 * Draws each SystemContact as a row showing its name, its number and a checkbox that mirrors its
 * selected flag. A newly inflated row gets a ViewHolder tag that caches its child views, so reused
 * rows skip the lookups. The checkbox only displays the flag; the activity's click handler changes
 * it and then calls notifyDataSetChanged.
 */
package com.torteren.privacy.ui.activity.block.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.privacy.R;
import com.torteren.privacy.model.SystemContact;

import java.util.List;

public class BlackListAddFromContactsAdapter extends ArrayAdapter<SystemContact> {

    private final BlackListAddFromContactsActivity mActivity;
    private final LayoutInflater mInflater;

    public BlackListAddFromContactsAdapter(BlackListAddFromContactsActivity activity, List<SystemContact> objects) {
        // Resource id 0 because getView inflates its own row layout.
        super(activity, 0, objects);
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SystemContact current = getItem(position);
        View retval = convertView;
        if (retval == null) {
            retval = mInflater.inflate(R.layout.blacklist_addfrom_cantacts_item, null);
        }
        // The tag is set at the end of getView, so a recycled row already carries its holder and a
        // fresh row has none.
        ViewHolder viewCache = (ViewHolder) retval.getTag();

        if (viewCache == null) {
            viewCache = new ViewHolder();
            viewCache.photo = (ImageView) retval.findViewById(R.id.photo);
            viewCache.name = (TextView) retval.findViewById(R.id.name);
            viewCache.phoneNumber = (TextView) retval.findViewById(R.id.phoneNumber);
            viewCache.select = (CheckBox) retval.findViewById(R.id.select);

        }
        viewCache.name.setText(current.getName());
        viewCache.phoneNumber.setText(current.getPhoneNumber());

        // Set on every bind so a recycled row does not keep the previous contact's tick.
        viewCache.select.setChecked(current.isSelected());
        retval.setTag(viewCache);
        return retval;
    }

    private class ViewHolder {

        public ImageView photo;
        public TextView name;
        public TextView phoneNumber;
        public CheckBox select;
    }

}
