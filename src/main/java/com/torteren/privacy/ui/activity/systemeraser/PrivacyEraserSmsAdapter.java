/*
 * Binds each SystemSMS row to a list item showing name, address, message count, a read or unread
 * icon with a matching count colour, and a check box that mirrors the item's selected flag. Item
 * views are reused through convertView, with a ViewHolder kept as the view's tag so the child
 * lookups run once per inflated view. removeBySelect drops ticked items from the adapter's list.
 */
package com.torteren.privacy.ui.activity.systemeraser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.privacy.R;
import com.torteren.privacy.model.SystemSMS;

import java.util.ArrayList;
import java.util.List;

public class PrivacyEraserSmsAdapter extends ArrayAdapter<SystemSMS> {
	private final LayoutInflater mInflater;
	private final PrivacyEraserSmsActivity mActivity;

	public PrivacyEraserSmsAdapter(PrivacyEraserSmsActivity activity,
			List<SystemSMS> objects) {
		// Resource id 0 because getView inflates its own item layout.
		super(activity, 0, objects); 
		mActivity=activity;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemSMS item = getItem(position);
		
		ViewHolder viewCache;

		if (convertView == null) {
			// Inflated only when no reused view is passed in.
			convertView = mInflater.inflate(
					R.layout.privacy_eraser_log_list_item, null);
		}

		// A reused view carries the holder set at the end of an earlier call; a new one has none,
		// so its children are looked up once.
		viewCache = (ViewHolder) convertView.getTag();

		if (viewCache == null) {
			viewCache = new ViewHolder();
			viewCache.photo = (ImageView) convertView.findViewById(R.id.phone);
			viewCache.name = (TextView) convertView.findViewById(R.id.name);
			viewCache.number = (TextView) convertView.findViewById(R.id.number);
			viewCache.smsImage = (ImageView) convertView
					.findViewById(R.id.smsimage);
			viewCache.smsNumber = (TextView) convertView
					.findViewById(R.id.totalsms);
			viewCache.select = (CheckBox) convertView.findViewById(R.id.check);

		}
		
		// Both branches set both the icon and the colour, so a reused view never keeps another
		// row's read state.
		boolean result = item.isRead();
		if (!result) {
			viewCache.smsImage
					.setBackgroundResource(R.drawable.icon_for_eraser_and_private_space_unread_message);
			viewCache.smsNumber.setTextColor(mActivity.getResources().getColor(
					R.color.focused));
		} else {
			viewCache.smsImage
			.setBackgroundResource(R.drawable.icon_for_eraser_and_private_space_message);
			viewCache.smsNumber.setTextColor(mActivity.getResources().getColor(
					R.color.white));
		}

		String name = item.getName();
		viewCache.name.setText(name);
		viewCache.number.setText(item.getAddress());
		// smsCount
		viewCache.smsNumber.setText(String.valueOf(item.getSmsCount()));

		 // Set on every bind so a reused view does not show another item's tick.
		 viewCache.select.setChecked(item.isSelected());
		convertView.setTag(viewCache);
		return convertView;
	}

	private class ViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView number;
		public boolean isRead;
		public ImageView smsImage;
		public TextView smsNumber;
		public CheckBox select;
	}
	
	/**
	 * Copies the items first because remove() shifts positions while looping. Removes the ticked
	 * items from the shared list and returns how many it removed: 2 ticked of 5 rows give 2.
	 */
	public int removeBySelect() {
		int count = this.getCount();
		List<SystemSMS> tempList = new ArrayList<SystemSMS>();
		for (int i = 0; i < count; i++) {
			SystemSMS item = this.getItem(i);
			if (item.isSelected())
				tempList.add(item);
		}
		for (int i = 0; i < tempList.size(); i++) {
			SystemSMS item = tempList.get(i);
			this.remove(item);
		}
		this.notifyDataSetChanged();
		return tempList.size();
	}

}
