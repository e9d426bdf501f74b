package com.telnotra.util;

import com.torteren.privacy.model.BlockSMSKeyword;
import com.torteren.privacy.model.SystemSMS;
import com.torteren.privacy.model.backup.SmsItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ListUtils {
	@SuppressWarnings({ "null", "unchecked" })
	public static final List<SystemSMS> mergeTempSystemSMSList(List<SystemSMS> tempList){
		@SuppressWarnings("rawtypes")
		Set set = new HashSet(tempList);
		tempList.clear();
		List<SystemSMS> tempList1 = new ArrayList<SystemSMS>(set);
		return tempList1;
	}
	
	@SuppressWarnings("unchecked")
public static final List<SmsItem> mergeTempSmsItemList(List<SmsItem> tempList){
		@SuppressWarnings("rawtypes")
		Set set = new HashSet(tempList);
		tempList.clear();
		List<SmsItem> tempList1 = new ArrayList<SmsItem>(set);
		return tempList1;
	}



	@SuppressWarnings("unchecked")
	public static List<BlockSMSKeyword> mergeTempBlockSmsRuleList(
			List<BlockSMSKeyword> tempList) {
		@SuppressWarnings("rawtypes")
		Set set = new HashSet(tempList);
		tempList.clear();
		List<BlockSMSKeyword> tempList1 = new ArrayList<BlockSMSKeyword>(set);
		return tempList1;
	}
	
     /**
      * Returns a new list without duplicate elements, keeping the first
      * occurrence of each element in its original order.
      * @param list
      */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List removeDuplicateWithOrder(List list) {
		 // Relies on equals/hashCode; a null element is kept once like any other.
		 Set set  = new HashSet();
		 List newList = new ArrayList();
		 for (Iterator iter = list.iterator(); iter.hasNext();) {
		   Object element = iter.next();
		   if (set.add(element))
		    newList.add(element);
		 }
		 return newList;  
		}
}
