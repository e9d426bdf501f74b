/*
 * Renders the call entries for one number as rows with a direction icon, the number, and the date
 * and time, and removes entries by id in place. Rows are recycled through a ViewHolder stored in
 * the view tag.
 */
package com.torteren.privacy.ui.activity.block.calllog;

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

public class BlockCalllogConversationAdapter extends ArrayAdapter<CallLog> {    
	
	private class ViewHolder {
    	public ViewHolder() {
            
        }
        public ImageView type;
        public TextView number;
        public TextView date;
        public TextView time;
    }
	
	private final LayoutInflater mInflater;
    private final BlockCalllogConversationActivity mActivity;
    
    public BlockCalllogConversationAdapter(BlockCalllogConversationActivity context, List<CallLog> c) {
        super(context, 0, c);        
        mActivity = context;
        mInflater = LayoutInflater.from(context);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
        CallLog b = getItem(position);		
		
		View view = convertView;
		
        if (view == null) {
            view = mInflater.inflate(R.layout.block_calllog_conversation_item, null);            
        }
        
        // A recycled view already carries its holder; a freshly inflated view gets one built here
        // and tagged below.
        ViewHolder holder = (ViewHolder)view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.type = (ImageView) view.findViewById(R.id.type);            
            holder.number = (TextView) view.findViewById(R.id.number);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.time = (TextView) view.findViewById(R.id.time);
        }			    
         
        // Incoming and outgoing types get their own icons; every other type value falls through to
        // the missed-call icon.
        if(b.getType() == CallLogLookedType.INCOMING_TYPE) {
        	holder.type.setBackgroundResource(R.drawable.icon_for_block_and_private_space_call_reveived);
        }else if(b.getType() == CallLogLookedType.OUTGOING_TYPE){
        	holder.type.setBackgroundResource(R.drawable.icon_for_block_and_private_space_call_dialed);
        }else {
        	holder.type.setBackgroundResource(R.drawable.icon_for_block_and_private_space_call_missed);
        }        
        
        holder.number.setText(b.getNumber());
        
        // convertDate's first element fills the date view and its second the time view.
        String[] mydate = DateUtils.convertDate(b.getDate());
        holder.date.setText(mydate[0]);
        holder.time.setText(mydate[1]);
        view.setTag(holder);
        
        return view;
				
	}
		
	/**
	 * Removes every entry whose id matches, collecting them first and removing them in a second
	 * pass, since removing inside the index loop would shift later items past the fixed count. For
	 * ids [5, 7, 5] and id 5, both 5s go, leaving [7]. An unknown id removes nothing.
	 */
	public void removeById(long id) {
		int count = getCount();		
		List<CallLog> deleteItemList = new ArrayList<CallLog>();
		for(int i = 0; i < count; i++){
			CallLog type = getItem(i);
			if(type.getId() == id){
				deleteItemList.add(type);
			}
		}		
		for(int i = 0; i < deleteItemList.size(); i++){
			CallLog type = deleteItemList.get(i);
			remove(type);	
		}	
		// Notifies even when nothing matched.
		notifyDataSetChanged();
	}

}
