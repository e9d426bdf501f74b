/*
 * Binds each private-space Contact to a list row that shows its name, its number and counts of its
 * call logs and messages, and lets the row's message and call areas open the matching conversation
 * screen. For every row, getView counts call logs by formatted number through CallLogManager. It
 * maps the same number to an SMS thread id through SmsThreadManager and counts that thread's
 * messages through SMSManager. Colors and icons switch when anything is unread. Rows are recycled
 * through a ViewHolder stored as the view's tag.
 */
package com.torteren.privacy.ui.activity.privatespace;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.R;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.database.SmsThreadManager;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.ui.activity.privatespace.calllog.PrivacySpaceCalllogConversationActivity;
import com.torteren.privacy.ui.activity.privatespace.sms.PrivacySpaceSmsConversationActivity;

import java.util.List;

public class PrivacySpaceBlockListAdapter extends ArrayAdapter<Contact> {

	public static final String TAG = PrivacySpaceBlockListAdapter.class
			.getSimpleName();

	private final PrivacySpaceBlockListActivity mActivity;
	private final LayoutInflater mInflater;

	/**
	 * Scratch fields, not per-row state: each getView and each click overwrites them, and
	 * getViewCache returns whichever holder was bound last.
	 */
	Contact current;
	ViewHolder viewCache;

	public PrivacySpaceBlockListAdapter(PrivacySpaceBlockListActivity activity,
			List<Contact> objects) {
		// Resource id 0 is passed because getView inflates rows itself. ArrayAdapter keeps the
		// given list for getItem and getCount.
		super(activity, 0, objects);
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		current = getItem(position);

		if (convertView == null) {
			// Inflating with a null parent means the list does not supply layout params for the
			// item's root.
			convertView = mInflater.inflate(
					R.layout.privacy_space_blocklist_item, null);
		}

		// A recycled view already carries its holder in the tag, so the findViewById lookups run
		// only for newly inflated rows.
		viewCache = (ViewHolder) convertView.getTag();
		if (viewCache == null) {
			viewCache = new ViewHolder();
			viewCache.photo = (ImageView) convertView.findViewById(R.id.phone);
			viewCache.name = (TextView) convertView.findViewById(R.id.name);
			viewCache.number = (TextView) convertView
					.findViewById(R.id.number);
			viewCache.callogNumber = (TextView) convertView
					.findViewById(R.id.calllogs);
			viewCache.smsNumber = (TextView) convertView.findViewById(R.id.sms);
			viewCache.gotosmsLayout = (LinearLayout) convertView
					.findViewById(R.id.gotosms);
			viewCache.gotocallLayout = (LinearLayout) convertView
					.findViewById(R.id.gotocall);
			viewCache.smsImageView = (ImageView) convertView.findViewById(R.id.sms_img);
			viewCache.callImageView = (ImageView) convertView.findViewById(R.id.call_img);
		}

		// Four database queries run on the UI thread for every row bound: total and unread call
		// logs by formatted number, then total and unread messages by thread id.
		int count = CallLogManager.getInstance()
				.getCallLogCountByFormattedNumber(
						current.getNumberFormatted());

		int unlooked = CallLogManager.getInstance()
				.getUnReadCallLogCountByFormattedNumber(
						current.getNumberFormatted());
		// The long thread id is cast to int before it is used for both message counts.
		int threadId = (int) SmsThreadManager.getInstance()
				.getThreadIdByFormattedNumber(current.getNumberFormatted());
		int countSms = SMSManager.getInstance().getSmsCountByThreadId(threadId);
		int unreadSmsCount = SMSManager.getInstance().getUnReadSmsCountByThreadId(threadId);
		// Each branch sets both the color and the icon, because a recycled row may still show the
		// previous contact's unread state.
		if (unreadSmsCount > 0) {
			viewCache.smsNumber.setTextColor(mActivity.getResources().getColor(R.color.focused));
			viewCache.smsImageView.setBackgroundResource(R.drawable.icon_for_eraser_and_private_space_unread_message);
		} else {
			viewCache.smsImageView.setBackgroundResource(R.drawable.icon_for_eraser_and_private_space_message);
			viewCache.smsNumber.setTextColor(mActivity.getResources().getColor(R.color.white));
		}
		if (unlooked > 0) {
			viewCache.callogNumber.setTextColor(mActivity.getResources().getColor(R.color.focused));
			viewCache.callImageView.setBackgroundResource(R.drawable.icon_for_private_space_unlooked_call);
		} else {
			viewCache.callogNumber.setTextColor(mActivity.getResources().getColor(R.color.white));
			viewCache.callImageView.setBackgroundResource(R.drawable.icon_for_eraser_and_private_space_call);
		}
		viewCache.name.setText(current.getName());
		viewCache.number.setText(current.getNumber());
		viewCache.smsNumber.setText(String.valueOf(countSms));
		viewCache.callogNumber.setText(String.valueOf(count));

		// New listeners are set on every bind so that a recycled row's click areas point at its
		// current position.
		viewCache.gotosmsLayout.setOnClickListener(new lvButtonListener(
				position));
		viewCache.gotocallLayout.setOnClickListener(new lvButtonListener(
				position));

		// Needed the first time a row is built. For a recycled row the tag already holds the same
		// holder.
		convertView.setTag(viewCache);

		return convertView;
	}

	@Override
	public Contact getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	public ViewHolder getViewCache() {
		return viewCache;
	}

	private class ViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView number;
		public TextView smsNumber;
		public TextView callogNumber;
		public LinearLayout gotosmsLayout;
		public LinearLayout gotocallLayout;
		public ImageView smsImageView;
		public ImageView callImageView;
	}

	/**
	 * Both click areas share one listener class, which tells them apart by view id.
	 */
	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// The contact is read again by position at click time, from the adapter's current
			// list.
			current = getItem(position);
			int vid = v.getId();

			// viewCache is the last holder bound, not necessarily this row's. Every row inflates
			// the same layout, so the ids compared are the same.
			if (vid == viewCache.gotosmsLayout.getId()) {
				{
					LogHelper.d(TAG, position + " 进入smsConversationActivity");
					Intent i = new Intent(mActivity, PrivacySpaceSmsConversationActivity.class);
					i.putExtra("privateSpaceContact", current);
					mActivity.startActivity(i);
				}
			}

			if (vid == viewCache.gotocallLayout.getId()) {
				LogHelper.d(TAG, position + " 进入CalllogConversationActivity");
				Intent i = new Intent(mActivity, PrivacySpaceCalllogConversationActivity.class);
				// The call-log screen gets the contact under the key aPrivateSpaceContact, while
				// the message screen uses privateSpaceContact.
				i.putExtra("aPrivateSpaceContact", current);
				mActivity.startActivity(i);

			}
		}
	}
}
