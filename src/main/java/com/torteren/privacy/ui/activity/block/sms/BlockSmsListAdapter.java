/*
 * Binds blocked SMS entries to list rows, and each row shows the contact name, the message count
 * of its thread, the body and a split date and time. getView reuses recycled rows and caches their
 * views in a holder stored as the row's tag. On every bind it reads thread counts from the
 * SMSManager singleton and names from the ContactManager singleton. removeAll and removeByNumber
 * shrink the backing list in place.
 */
package com.torteren.privacy.ui.activity.block.sms;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telnotra.util.DateUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.database.util.IntactSMS;

import java.util.ArrayList;
import java.util.List;

public class BlockSmsListAdapter extends ArrayAdapter<IntactSMS> {
	private final BlockSmsListActivity mActivity;
	private final LayoutInflater mInflater;

	public BlockSmsListAdapter(BlockSmsListActivity activity,
			List<IntactSMS> objects) {
		super(activity, 0, objects);

		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IntactSMS current = getItem(position);

		SMSManager.getInstance();

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.block_sms_list_item, null);
		}

		// A recycled row already carries the holder from an earlier bind, so findViewById runs
		// only once per inflated row.
		ViewHolder viewCache = (ViewHolder) convertView.getTag();
		if (viewCache == null) {
			viewCache = new ViewHolder();
			viewCache.name = (TextView) convertView.findViewById(R.id.mname);
			viewCache.smsNumber = (TextView) convertView
					.findViewById(R.id.smsnumber);
			viewCache.body = (TextView) convertView.findViewById(R.id.mbody);
			viewCache.date = (TextView) convertView.findViewById(R.id.mdate);
			viewCache.time = (TextView) convertView.findViewById(R.id.mtime);
		}

		int smsCount = SMSManager.getInstance().getSmsCountByThreadId(
				current.getThreadId());

		int unReadSmsCount = SMSManager.getInstance()
				.getUnReadSmsCountByThreadId(current.getThreadId());

		// The count label takes the focused colour when any message in the thread is unread, and
		// the unfocuse colour otherwise. Both branches are needed, because a recycled row keeps
		// whatever colour it had before.
		if (unReadSmsCount > 0) {
			viewCache.smsNumber.setTextColor(mActivity.getResources().getColor(R.color.focused));
		} else {
			viewCache.smsNumber.setTextColor(mActivity.getResources().getColor(R.color.unfocuse));
		}

		String name = ContactManager.getInstance()
				.getContactNameByFormattedNumber(
						current.getFormattedNumber());

		viewCache.name.setText(name);
		viewCache.smsNumber.setText(mActivity.getString(R.string.number_for_blocked_sms,
				smsCount));
		viewCache.body.setText(current.getBody());
		// The returned array holds the date text at index 0 and the time text at index 1.
		String mdate[] = DateUtils.convertDate(current.getDate());
		viewCache.date.setText(mdate[0]);
		viewCache.time.setText(mdate[1]);

		convertView.setTag(viewCache);

		return convertView;
	}

	private class ViewHolder {
		public TextView name;

		public TextView smsNumber;

		public TextView body;

		public TextView date;

		public TextView time;

	}

	/**
	 * 清空SMS黑名单
	 * 
	 */

	public void removeAll() {
		clear();
	}

	/**
	 * 更新黑名单列表，即删除与 address 相关的 SMS
	 * 
	 * @param address
	 */

	public void removeByNumber(String address) {
		int count = getCount();
		List<IntactSMS> intactSMSs = new ArrayList<IntactSMS>();

		// Matches are gathered first and removed in a second pass, because removing while walking
		// by index would shift later items down and skip some. For addresses A, B, A and address
		// A, both A rows are collected and only the B row is left. TextUtils.equals treats two
		// nulls as equal.
		for (int i = 0; i < count; i++) {
			IntactSMS current = getItem(i);

			if (TextUtils.equals(current.getAddress(), address)) {
				intactSMSs.add(current);
			}
		}

		for (int i = 0; i < intactSMSs.size(); i++) {
			IntactSMS current = intactSMSs.get(i);

			remove(current);
		}

		notifyDataSetChanged();
	}
}
