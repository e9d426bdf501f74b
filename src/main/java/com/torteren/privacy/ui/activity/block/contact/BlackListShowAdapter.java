/*
 * Renders each blacklisted Contact as a row with its name, its number, and call and SMS icons
 * chosen by its block type. Row views are recycled, and a ViewHolder stored in each view's tag
 * means the child views are looked up once per inflated row.
 */
package com.torteren.privacy.ui.activity.block.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.privacy.R;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.model.type.BlockType;

import java.util.List;

public class BlackListShowAdapter extends ArrayAdapter<Contact> {

	private final LayoutInflater mInflater;
	private final BlackListShowActivity mActivity;

	public BlackListShowAdapter(BlackListShowActivity activity,
			List<Contact> objects) {
		super(activity, 0, objects);
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Contact current = getItem(position);

		// Inflated with a null parent, so layout parameters from the list are not applied to the
		// row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.blacklist_show_list_item,
					null);
		}

		// A recycled row already carries its holder; only a freshly inflated row reaches the
		// findViewById calls.
		ViewHolder viewCache = (ViewHolder) convertView.getTag();
		if (viewCache == null) {
			viewCache = new ViewHolder();
			viewCache.name = (TextView) convertView.findViewById(R.id.name);
			viewCache.number = (TextView) convertView.findViewById(R.id.number);
			viewCache.phone = (ImageView) convertView
					.findViewById(R.id.calllog);
			viewCache.sms = (ImageView) convertView.findViewById(R.id.sms);
		}

		viewCache.name.setText(current.getName());
		viewCache.number.setText(current.getNumber());

		int blockType = current.getBlockType();
		// BLOCK_SMS shows only the message icon, BLOCK_CALL only the phone icon, and BLOCK_ALL
		// both. Any other value has no case, so a recycled row keeps the icon visibility it had
		// for its previous contact.
		switch (blockType) {
		case BlockType.BLOCK_SMS:
			viewCache.sms.setVisibility(View.VISIBLE);
			viewCache.phone.setVisibility(View.INVISIBLE);
			viewCache.sms.setBackgroundResource(R.drawable.icon_for_blacklist_message_red);
			break;
		case BlockType.BLOCK_CALL:
			viewCache.phone.setVisibility(View.VISIBLE);
			viewCache.sms.setVisibility(View.INVISIBLE);
			viewCache.phone.setBackgroundResource(R.drawable.icon_for_blacklist_calls_red);
			break;
		case BlockType.BLOCK_ALL:
			viewCache.sms.setVisibility(View.VISIBLE);
			viewCache.phone.setVisibility(View.VISIBLE);
			viewCache.sms.setBackgroundResource(R.drawable.icon_for_blacklist_message_red);
			viewCache.phone.setBackgroundResource(R.drawable.icon_for_blacklist_calls_red);
			break;
		}
		convertView.setTag(viewCache);
		return convertView;
	}

	private class ViewHolder {

		public TextView name;
		public TextView number;
		public ImageView phone;
		public ImageView sms;
	}
}
