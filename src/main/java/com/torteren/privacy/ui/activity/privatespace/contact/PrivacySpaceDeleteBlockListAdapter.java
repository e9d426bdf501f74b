/*
 * Binds each private Contact to a row showing its name, number and a checkbox mirroring its
 * selected flag. The activity flips that flag and calls notifyDataSetChanged, so every getView
 * redraws from the model. Rows are recycled through convertView, with a ViewHolder stored as the
 * view tag to avoid repeated findViewById lookups.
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
import com.torteren.privacy.model.Contact;

import java.util.List;

public class PrivacySpaceDeleteBlockListAdapter extends ArrayAdapter<Contact> {

	private final LayoutInflater mInflater;
	private final PrivacySpaceDeleteBlockListActivity mActivity;

	public PrivacySpaceDeleteBlockListAdapter(PrivacySpaceDeleteBlockListActivity activity,
			List<Contact> objects) {
		// Resource id 0 is passed because getView inflates its own row layout; the adapter is
		// backed by the given list.
		super(activity, 0, objects);
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact current = this.getItem(position);

		View view = convertView;
		if (null == view) {
			view = mInflater.inflate(R.layout.privacy_space_delete_blocklist_item, null);
		}

		// A freshly inflated view has no tag yet, so its holder is built here and attached below.
		ViewHolder viewCache = (ViewHolder) view.getTag();

		if (viewCache == null) {
			viewCache = new ViewHolder();
			viewCache.photo = (ImageView) view.findViewById(R.id.phone);
			viewCache.name = (TextView) view.findViewById(R.id.name);
			viewCache.number = (TextView) view.findViewById(R.id.number);
			viewCache.select = (CheckBox) view.findViewById(R.id.select);
		}

		String name = current.getName();

		viewCache.name.setText(name);

		String number = current.getNumber();
		viewCache.number.setText(number);
		// Set on every bind because a recycled row still shows the previous contact's checkbox
		// state.
		viewCache.select.setChecked(current.isSelected());
		view.setTag(viewCache);

		return view;

	}

	private class ViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView number;
		public CheckBox select;
	}
	
}
