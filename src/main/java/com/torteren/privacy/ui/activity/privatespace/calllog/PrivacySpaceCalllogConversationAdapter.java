/*
 * Renders each CallLog as a list row showing a direction icon, the number, and a date and time,
 * reusing recycled rows through a ViewHolder stored in the row's tag. The activity creates it in
 * ImportTask and, after database deletions, calls removeById or removeAll to update the rows
 * without reloading.
 */
package com.torteren.privacy.ui.activity.privatespace.calllog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnotra.util.DateUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.model.CallLog;
import com.torteren.privacy.model.type.CallLogLookedType;

import java.util.ArrayList;
import java.util.List;

public class PrivacySpaceCalllogConversationAdapter extends ArrayAdapter<CallLog> {


	private final PrivacySpaceCalllogConversationActivity mActivity;
	private final LayoutInflater mInflater;

	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		public ImageView type;
		public TextView number;
		public TextView date;
		public TextView time;

	}

	public PrivacySpaceCalllogConversationAdapter(PrivacySpaceCalllogConversationActivity activity,
			List<CallLog> objects) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(activity, 0, objects);
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CallLog current = getItem(position);

		View view = convertView;
		if (view == null) {
			// Inflated without a parent, so the row is created only when no recycled view is
			// offered.
			view = mInflater.inflate(R.layout.privacy_space_calllogs_list_item, null);
		}

		ViewHolder viewCache = (ViewHolder) view.getTag();
		if (viewCache == null) {
			viewCache = new ViewHolder();
			viewCache.type = (ImageView) view.findViewById(R.id.type);
			viewCache.number = (TextView) view.findViewById(R.id.number);
			viewCache.date = (TextView) view.findViewById(R.id.date);
			viewCache.time = (TextView) view.findViewById(R.id.time);
		}

		// Anything other than received or dialed shows as missed.
		if (current.getType() == CallLogLookedType.INCOMING_TYPE) {
			viewCache.type
					.setBackgroundResource(R.drawable.icon_for_block_and_private_space_call_reveived);
		} else if (current.getType() == CallLogLookedType.OUTGOING_TYPE) {
			viewCache.type
					.setBackgroundResource(R.drawable.icon_for_block_and_private_space_call_dialed);
		} else {
			viewCache.type
					.setBackgroundResource(R.drawable.icon_for_block_and_private_space_call_missed);
		}

		viewCache.number.setText(current.getNumber());
		// Element 0 holds the date text and element 1 the time text.
		String cd[] = DateUtils.convertDate(current.getDate());
		viewCache.date.setText(cd[0]);
		viewCache.time.setText(cd[1]);

		// Stores the holder so the next reuse of this row finds it in the tag.
		view.setTag(viewCache);

		return view;
	}

	/**
	 * Matches are collected before removal so removing does not shift the index loop; with id 7 at
	 * positions 2 and 3, removing at 2 inside the loop would move the other match to 2 and skip
	 * it.
	 */
	public void removeById(long id) {
		int all = getCount();
		List<CallLog> preparedList = new ArrayList<CallLog>();
		for (int i = 0; i < all; i++) {
			CallLog current = getItem(i);
			if (current.getId() == id) {
				preparedList.add(current);
			}
		}

		for (int i = 0; i < preparedList.size(); i++) {
			CallLog current = preparedList.get(i);
			remove(current);
		}
		notifyDataSetChanged();
	}

	public void removeAll() {
		// ArrayAdapter.clear empties the shared list and notifies the list view.
		clear();
	}
}
