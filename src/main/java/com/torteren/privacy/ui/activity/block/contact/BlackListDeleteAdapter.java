/*
 * Shows each blocked Contact as a row with its name, its number and a checkbox that mirrors the
 * contact's selected flag. Rows are inflated once and reused, and their child views are cached in
 * a ViewHolder kept as the row's tag. The activity flips the flags on tap and calls
 * notifyDataSetChanged, and getView then redraws the checkboxes from them.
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
import com.torteren.privacy.model.Contact;

import java.util.List;

public class BlackListDeleteAdapter extends ArrayAdapter<Contact> {

	private final BlackListDeleteActivity mActivity;
	private final LayoutInflater mInflater;
	
	public BlackListDeleteAdapter(BlackListDeleteActivity activity, List<Contact> objects) {
		super(activity, 0, objects);
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact currEnt = getItem(position);
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.blacklist_delete_item,null);
		}
		// A reused row already carries its holder, so only a newly inflated row has one built.
		ViewHolder viewCache = (ViewHolder) convertView.getTag();
		if(viewCache == null) {
			viewCache = new ViewHolder();
			viewCache.photo = (ImageView)convertView.findViewById(R.id.phone);
			viewCache.name = (TextView)convertView.findViewById(R.id.name);
			viewCache.number = (TextView)convertView.findViewById(R.id.number);
			viewCache.select = (CheckBox)convertView.findViewById(R.id.select);
		}
		viewCache.name.setText(currEnt.getName());
		viewCache.number.setText(currEnt.getNumber());
		// The checkbox is set from the model on every bind, so a reused row never keeps the
		// previous contact's check.
		viewCache.select.setChecked(currEnt.isSelected());
		convertView.setTag(viewCache);
		return convertView;
	}
	
	private class ViewHolder{
		public ImageView photo;
		public TextView name;
		public TextView number;
		public CheckBox select;
	}

}
