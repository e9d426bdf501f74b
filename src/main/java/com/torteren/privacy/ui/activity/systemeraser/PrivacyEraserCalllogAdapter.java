/*
 * Shows one row per grouped number from the list it is given, with name, number, call count, a
 * tick box, and an icon and colour that mark numbers with unlooked missed calls. Rows are changed
 * through the ArrayAdapter base, so removals change the caller's list as well; the activity's
 * delete tasks call removeBySelect and removeAll after SystemManager has erased the entries.
 */
package com.torteren.privacy.ui.activity.systemeraser;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.privacy.R;
import com.torteren.privacy.model.SystemCallLog;

import java.util.ArrayList;
import java.util.List;

public class PrivacyEraserCalllogAdapter extends ArrayAdapter<SystemCallLog>{

	 private static final String TAG = PrivacyEraserCalllogAdapter.class.getSimpleName();
	 /**
	  * Used only to look up colours for the call count.
	  */
	 private final PrivacyEraserCalllogActivity mActivity;
	 private class ViewHolder {		 
		 public CheckBox select;
		 public ImageView photo;
		 public TextView name;	
		 public TextView number;	
		 public ImageView phoneImage;	
		 public TextView callogCount;	
		 public boolean hasUnread;
	 }
	 public PrivacyEraserCalllogAdapter(
			PrivacyEraserCalllogActivity context,List<SystemCallLog> objects){
		 // Resource id 0 is passed because getView inflates its own row layout.
		 super(context, 0, objects);
		 mActivity = context;
		 mInflater = LayoutInflater.from(context);
	 }
	 private final LayoutInflater mInflater;
	 
	 @Override
	public View getView(int position, View convertView,
			ViewGroup parent) {		 
		 	SystemCallLog data = getItem(position);	 
		 ViewHolder holder;
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.list_item, null);
	        }
	        // A reused row carries its ViewHolder as its tag; a fresh row gets a new holder, which
	        // is stored on it at the end of getView.
	        holder = (ViewHolder) convertView.getTag();
	        if (holder == null) {
	            holder = new ViewHolder();
	            holder.photo = (ImageView) convertView.findViewById(R.id.phone);
	            holder.name = (TextView) convertView.findViewById(R.id.name);
	            holder.number  = (TextView) convertView.findViewById(R.id.number);
	            holder.phoneImage = (ImageView) convertView.findViewById(R.id.phoneimage);
	            holder.callogCount = (TextView) convertView.findViewById(R.id.totalcalllogs);
	            holder.select = (CheckBox) convertView.findViewById(R.id.check);
	        }
	        
	        // Any missed count above 0, say 2, picks the highlight colour and the unlooked-call
	        // icon; 0 picks white and the plain icon. Both branches set both, so a reused row
	        // never keeps the previous look.
	        holder.hasUnread =  data.getSumMissedCalllogs() > 0;
			holder.name.setText(data.getName());
			holder.number.setText(data.getNumber());
			holder.callogCount.setText(String.valueOf(data.getSumCalllogs()));
			holder.select.setChecked(data.isSelected());
			if (holder.hasUnread) {
				holder.callogCount.setTextColor(mActivity.getResources().getColor(R.color.focused));
				holder.phoneImage
						.setBackgroundResource(R.drawable.icon_for_private_space_unlooked_call);
			}else{
				holder.callogCount.setTextColor(mActivity.getResources().getColor(R.color.white));
				holder.phoneImage
						.setBackgroundResource(R.drawable.icon_for_eraser_and_private_space_call);
			}
			convertView.setTag(holder);	
	        return convertView;
	 }
	 
	 /**
	  * Matches are gathered first and removed after, so removing does not shift the indexes the
	  * scan reads; TextUtils.equals also lets a null number match a null number.
	  */
	 public void removeByNumber(String number){
		 int count = getCount();
	     List<SystemCallLog> rcl = new ArrayList<SystemCallLog>();
	     int i;
	     for (i = 0; i < count; i++) {
	     	SystemCallLog temp = getItem(i);
	     	
	     	if (TextUtils.equals(temp.getNumber(), number)) {
	     		rcl.add(temp);
	     	}
	     }	     
	     int s = rcl.size();
	     for (i = 0; i < s; i++) {
	    	 SystemCallLog removed = rcl.get(i);
	          this.remove(removed);
	     }
	     this.notifyDataSetChanged();
	 }
	 
	 public void removeAll(){
		 this.clear();
	 }
	 
	 /**
	  * Same two-pass removal as removeByNumber, keyed on each row's selection flag.
	  */
	 public void removeBySelect(){
		 int count = getCount();
		 List<SystemCallLog> rcl = new ArrayList<SystemCallLog>();
		 int i;
		 for(i=0; i<count;i++){
			 SystemCallLog temp = getItem(i);
			 if(temp.isSelected()){
				 rcl.add(temp);
			 }
		 }
		 int s = rcl.size();
		 for(i=0; i<s;i++){
			 SystemCallLog removed = rcl.get(i);
			 this.remove(removed);
		 }
		 this.notifyDataSetChanged();
	 }
}
