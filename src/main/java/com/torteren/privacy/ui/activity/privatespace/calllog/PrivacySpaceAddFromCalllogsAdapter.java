/*
 * Draws each call log entry as a row with the contact name, the call count for that number, a
 * direction icon, the number, date, time and a checkbox that mirrors the entry's selected flag.
 * Rows are reused through a ViewHolder kept in the view's tag. The activity changes the flags on
 * the items and calls notifyDataSetChanged to redraw the checkboxes.
 */
package com.torteren.privacy.ui.activity.privatespace.calllog;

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

public class PrivacySpaceAddFromCalllogsAdapter extends ArrayAdapter<SystemCallLog>{
	private final LayoutInflater mInflater;
	private final PrivacySpaceAddFromCalllogsActivity mActivity;

	public PrivacySpaceAddFromCalllogsAdapter(PrivacySpaceAddFromCalllogsActivity context,
			List<SystemCallLog> systemCallLoglist) {
		// Resource id 0 is passed because getView inflates its own row layout and ArrayAdapter's
		// default view creation is never used.
		super(context, 0, systemCallLoglist);
		mActivity = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemCallLog current = getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.privacy_space_addfrom_calllogs_item,
					null);
		} 
		
		// A reused row already holds its holder, so the findViewById lookups below run once per
		// inflated row.
		ViewHolder viewCache = (ViewHolder) convertView.getTag();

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

		// Name and call count are looked up by the raw number each time a row is drawn; they are
		// not stored on the item.
		String name = SystemManager.getInstance().getNameByAddr(current.getNumber());
		int count = SystemManager.getInstance().getCalllogCount(current.getNumber());
		viewCache.name.setText(name);
		
		// Each system call log type picks the matching direction icon.
		if(current.getType() == CallLogLookedType.MISSED_TYPE) {
			viewCache.type.setBackgroundResource(R.drawable.icon_for_block_and_private_space_call_missed);
		}
		if(current.getType() == CallLogLookedType.OUTGOING_TYPE) {
			viewCache.type.setBackgroundResource(R.drawable.icon_for_block_and_private_space_call_dialed);
		}
		if(current.getType() == CallLogLookedType.INCOMING_TYPE) {
			viewCache.type.setBackgroundResource(R.drawable.icon_for_block_and_private_space_call_reveived);
		}

		viewCache.phoneNumber.setText(current.getNumber());
		// Index 0 fills the date view and index 1 the time view, so convertDate must return at
		// least two elements.
		String [] date = DateUtils.convertDate(current.getDate());
		viewCache.date.setText(date[0]); 
		viewCache.time.setText(date[1]);
		// The checkbox only shows the item's flag; row taps are handled by the activity's item
		// click listener.
		viewCache.select.setChecked(current.isSelected());
		viewCache.count.setText(String.valueOf(count));
		
		// Storing the holder lets the next reuse of this view skip the lookups.
		convertView.setTag(viewCache);
		
		return convertView;
	}

	private class ViewHolder{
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
