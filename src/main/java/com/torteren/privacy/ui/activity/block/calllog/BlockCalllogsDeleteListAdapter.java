/*
 * Binds each CallLog to a row showing the contact name, the call log count for that number, the
 * raw number, and a checkbox that mirrors the entry's selected flag. Rows are reused through
 * convertView, and a ViewHolder kept in each row's tag saves repeated view lookups.
 */
package com.torteren.privacy.ui.activity.block.calllog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.privacy.R;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.model.CallLog;

import java.util.List;

public class BlockCalllogsDeleteListAdapter extends ArrayAdapter<CallLog>{
	private final BlockCalllogsDeleteListActivity mActivity;
	private final LayoutInflater mInflater;
	
	
	public BlockCalllogsDeleteListAdapter(BlockCalllogsDeleteListActivity activity,List<CallLog> objects) {
		// Resource id 0 is passed because getView inflates its own layout. The adapter holds the
		// caller's list, so flag changes on its CallLogs show after notifyDataSetChanged.
		super(activity,0, objects);
		this.mActivity=activity;
		this.mInflater = LayoutInflater.from(activity);		
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallLog current=getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.block_calllogs_delete_list_item, null);
		}
		ViewHolder viewCache = (ViewHolder)convertView.getTag();
		if (viewCache == null) {
			viewCache = new ViewHolder();
			
			viewCache.photo=(ImageView)convertView.findViewById(R.id.phone);
			viewCache.name=(TextView)convertView.findViewById(R.id.name);
			viewCache.count=(TextView)convertView.findViewById(R.id.calllognumber);
			viewCache.number=(TextView)convertView.findViewById(R.id.number);;

			viewCache.select=(CheckBox)convertView.findViewById(R.id.select);

		} 
		
		// Name and count are looked up by formatted number on every bind, so they reflect the
		// managers' current data rather than anything stored in the CallLog.
		String name=ContactManager.getInstance().getContactNameByFormattedNumber(current.getNumberFormatted());
		int count=CallLogManager.getInstance().getCallLogCountByFormattedNumber(current.getNumberFormatted());
		viewCache.name.setText(name);
		viewCache.count.setText(String.valueOf(count));
		viewCache.number.setText(current.getNumber());
		// The checkbox is set from the model every time, because a reused row still carries the
		// previous entry's state.
		viewCache.select.setChecked(current.isSelected());

		convertView.setTag(viewCache);
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView photo;
		public TextView name;
		public TextView count;
		public TextView number;
		public CheckBox select;
		
		
	}

}
