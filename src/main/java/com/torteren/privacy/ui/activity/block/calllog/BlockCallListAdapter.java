/*
 * Renders each blocked call log entry as a list row showing the contact name, the number, the date
 * and time, and a count of logged calls for that number. Each getView call makes two
 * CallLogManager queries (total and unread counts for the row's formatted number) and one
 * ContactManager lookup for the name. Rows are recycled through a ViewHolder stored as the view's
 * tag.
 */
package com.torteren.privacy.ui.activity.block.calllog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnotra.util.DateUtils;
import com.telnotra.util.LogHelper;
import com.torteren.privacy.R;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.model.CallLog;

import java.util.List;

public class BlockCallListAdapter extends ArrayAdapter<CallLog> {    
	
	/**
	 * Caches the child views of one row so a recycled row skips the findViewById lookups; photo is
	 * looked up but never filled in this adapter.
	 */
	private class ViewHolder {
    	public ViewHolder() {
            
        }
        public TextView name;
        public TextView number;
        public TextView smsNumber;
        public TextView date;
        public TextView time;
        private ImageView photo;
    }
	
	private final LayoutInflater mInflater;
    private final BlockCallListActivity mActivity;
    
    public BlockCallListAdapter(BlockCallListActivity context, List<CallLog> c) {
        super(context, 0, c);        
        mActivity = context;      
        mInflater = LayoutInflater.from(context);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
        CallLog b = getItem(position);		
		CallLogManager mCallLogManager = CallLogManager.getInstance();
		// Total number of logged calls for this formatted number; it ends up in the smsNumber view
		// through a formatted string resource.
		int count = mCallLogManager.getCallLogCountByFormattedNumber(b.getNumberFormatted());
		
		View view = convertView;
		
        if (view == null) {
            view = mInflater.inflate(R.layout.block_call_list_item, null);            
        }
        ViewHolder holder = (ViewHolder)view.getTag();
        // A recycled view already carries the holder tagged at the end of an earlier call; a
        // freshly inflated view has no tag yet.
        if (holder == null) {
            holder = new ViewHolder();
            holder.photo = (ImageView) view.findViewById(R.id.phone);       
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.smsNumber = (TextView) view.findViewById(R.id.smsnumber);
            holder.number = (TextView) view.findViewById(R.id.number);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.time = (TextView) view.findViewById(R.id.time);
        }
        
		mCallLogManager = CallLogManager.getInstance();
		int unRead = mCallLogManager.getUnReadCallLogCountByFormattedNumber(b.getNumberFormatted());
		
		LogHelper.d("Adapter:", "UnReadCount:" + unRead + "Num:" + b.getNumber());
		
		// Any unread call for the number highlights the count: an unread count of 2 gives the
		// focused color, 0 the unfocused one.
		if (unRead > 0) {
			holder.smsNumber.setTextColor(mActivity.getResources().getColor(R.color.focused));
		}else {
			holder.smsNumber.setTextColor(mActivity.getResources().getColor(R.color.unfocuse));
		}
        
		ContactManager mContactManager = ContactManager.getInstance();
        String name = mContactManager.getContactNameByFormattedNumber(b.getNumberFormatted());
        
        holder.name.setText(name);
        holder.number.setText(b.getNumber());
        
        // convertDate yields an array whose first element fills the date view and whose second
        // fills the time view.
        String[] mydate = DateUtils.convertDate(b.getDate());
        holder.date.setText(mydate[0]);
        holder.time.setText(mydate[1]);
        holder.smsNumber.setText(mActivity.getString(R.string.number_for_blocked_calllogs, count));
        // Tagging the holder lets the next reuse of this view skip the lookups above.
        view.setTag(holder);
        
        return view;
				
	}
	
	/**
	 * Empties the backing list through ArrayAdapter.clear, which also refreshes the attached list
	 * under the default notify-on-change setting.
	 */
	public void removeAll(){
		clear();
    }

}
