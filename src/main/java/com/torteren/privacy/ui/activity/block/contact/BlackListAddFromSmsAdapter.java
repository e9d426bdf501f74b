/*
 * Binds each SystemSMS to a row showing its name, the message count for its thread, the body, the
 * date, the time, and a checkbox. The checkbox only mirrors the entry's selected flag. The
 * activity changes that flag and calls notifyDataSetChanged to redraw the rows.
 */
package com.torteren.privacy.ui.activity.block.contact;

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

public class BlackListAddFromSmsAdapter extends ArrayAdapter<SystemSMS> {

	private final LayoutInflater mInflater;
	private final BlackListAddFromSmsActivity mActivity;

	public BlackListAddFromSmsAdapter(BlackListAddFromSmsActivity activity, List<SystemSMS> objects) {
		// The resource id is 0 because getView inflates its own row layout.
		super(activity, 0, objects);
		this.mActivity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemSMS current = getItem(position);

		// A recycled row view is reused and only inflated when none is given.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.blacklist_addfrom_sms_item, null);
		}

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

		// The count is queried from SystemManager by thread id each time a row is bound.
		int count = SystemManager.getInstance().getSmsCount(current.getThreadId());
		// [0]:date, [1]:time
		// last sms create date|time
		String[] date = DateUtils.convertDate(current.getDate());

		// The address is passed both as the number to look up and as the second argument.
		viewCache.name.setText(SystemManager.getInstance().getNameByNumber(current.getAddress(), current.getAddress()));
		viewCache.count.setText(String.valueOf(count));
		viewCache.body.setText(current.getBody());
		viewCache.date.setText(date[0]);
		viewCache.time.setText(date[1]);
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
