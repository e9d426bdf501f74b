/*
 * Renders each call log entry of the activity's list as one row: the looked-up name, the call
 * count for the number, an icon for missed, outgoing or incoming calls, the number, the date, the
 * time, and a checkbox that mirrors the entry's selected flag. Views are recycled and carry a
 * ViewHolder in their tag, so the child views are found once per view. Because it wraps the
 * activity's own list, a call to notifyDataSetChanged redraws the checkboxes after a selection
 * changes.
 */
package com.torteren.privacy.ui.activity.block.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnotra.util.DateUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.model.SystemCallLog;
import com.torteren.privacy.model.type.CallLogLookedType;

import java.util.List;

public class BlackListAddFromCalllogsAdapter extends
		ArrayAdapter<SystemCallLog> {
	private final LayoutInflater mInflater;

	private final BlackListAddFromCalllogsActivity mActivity;

	public BlackListAddFromCalllogsAdapter(
			BlackListAddFromCalllogsActivity mActivity,
			List<SystemCallLog> listCalllog) {
		// Resource id 0 is passed because getView inflates its own row layout and never relies on
		// ArrayAdapter's default view.
		super(mActivity, 0, listCalllog);
		this.mActivity = mActivity;
		this.mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemCallLog current = getItem(position);

		ViewHolder viewCache;

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.blacklist_addfrom_calllogs_item, null);

		}

		// A newly inflated view has no tag, so its holder is built here and stored at the end. A
		// recycled view brings back the holder it was given.
		viewCache = (ViewHolder) convertView.getTag();

		if (viewCache == null) {
			viewCache = new ViewHolder();
			viewCache.photo = (ImageView) convertView
					.findViewById(R.id.photo);
			viewCache.name = (TextView) convertView
					.findViewById(R.id.name);
			viewCache.count = (TextView) convertView
					.findViewById(R.id.count);
			viewCache.type = (ImageView) convertView
					.findViewById(R.id.type);
			viewCache.phoneNumber = (TextView) convertView
					.findViewById(R.id.number);
			viewCache.date = (TextView) convertView
					.findViewById(R.id.date);
			viewCache.time = (TextView) convertView
					.findViewById(R.id.time);
			viewCache.select = (CheckBox) convertView
					.findViewById(R.id.select);
		}

		// The name and the count are queried from SystemManager on every bind, once per row shown,
		// on the UI thread.
		String name = SystemManager.getInstance().getNameByAddr(
				current.getNumber());
		viewCache.name.setText(name);

		int count = SystemManager.getInstance().getCalllogCount(
				current.getNumber());
		viewCache.count.setText(String.valueOf(count));

		// Only missed, outgoing and incoming calls set an icon. Any other type shows none, not the icon of the row
		// the view was recycled from.
		viewCache.type.setBackgroundResource(0);
		if (CallLogLookedType.MISSED_TYPE == current.getType()) {
			viewCache.type
					.setBackgroundResource(R.drawable.icon_for_block_and_private_space_call_missed);
		}
		if (CallLogLookedType.OUTGOING_TYPE == current.getType()) {
			viewCache.type
					.setBackgroundResource(R.drawable.icon_for_block_and_private_space_call_dialed);
		}
		if (CallLogLookedType.INCOMING_TYPE == current.getType()) {
			viewCache.type
					.setBackgroundResource(R.drawable.icon_for_block_and_private_space_call_reveived);
		}

		viewCache.phoneNumber.setText(current.getNumber());
		// Element 0 goes to the date field and element 1 to the time field.
		String[] date = DateUtils.convertDate(current.getDate());
		viewCache.date.setText(date[0]);
		viewCache.time.setText(date[1]);

		// Set on every bind, so a recycled row shows its own entry's flag and not the tick of the
		// row it last displayed.
		viewCache.select.setChecked(current.isSelected());
		convertView.setTag(viewCache);

		return convertView;
	}

	private class ViewHolder {
		public ImageView photo;

		public TextView name;

		public TextView count;

		public ImageView type;

		public TextView phoneNumber;

		public TextView date;

		public TextView time;

		public CheckBox select;
	}

}
