/*
 * Renders each loaded system contact as a row with its name, number and a checkbox that shows its
 * selected flag. The adapter wraps the activity's own list, so selection changes made on those
 * objects appear after notifyDataSetChanged.
 */
package com.torteren.privacy.ui.activity.privatespace.contact;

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

public class PrivacySpaceAddFromContactsAdapter extends ArrayAdapter<SystemContact> {

    private final LayoutInflater mInflater;
    private final PrivacySpaceAddFromContactsActivity mActivity;

    public PrivacySpaceAddFromContactsAdapter(PrivacySpaceAddFromContactsActivity activity, List<SystemContact> objects) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(activity, 0, objects);
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewCache;

        SystemContact current = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.privacy_space_addfrom_cantacts_item, null);
        }

        // The ViewHolder is kept in the row's tag, so recycled rows skip the findViewById lookups;
        // only a row without a holder gets a new one.
        viewCache = (ViewHolder) convertView.getTag();

        if (viewCache == null) {
            viewCache = new ViewHolder();
            viewCache.photo = (ImageView) convertView.findViewById(R.id.photo);
            viewCache.name = (TextView) convertView.findViewById(R.id.name);
            viewCache.phoneNumber = (TextView) convertView.findViewById(R.id.phoneNumber);
            viewCache.select = (CheckBox) convertView.findViewById(R.id.select);
        }

        viewCache.name.setText(current.getName());
        viewCache.phoneNumber.setText(current.getPhoneNumber());
        viewCache.select.setChecked(current.isSelected());

        convertView.setTag(viewCache);

        return convertView;
    }

    private class ViewHolder {
        public CheckBox select;
        public TextView name;
        public TextView phoneNumber;
        public ImageView photo;

    }
}
