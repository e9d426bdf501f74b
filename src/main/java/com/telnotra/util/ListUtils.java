/*
 * Removes duplicates from lists of SMS records, backup SMS items and keyword rules. The three
 * merge methods dedupe through a HashSet, so equality comes from each model's equals and hashCode.
 * They lose the original order, and they empty the passed-in list as a side effect.
 * removeDuplicateWithOrder instead keeps first-seen order and leaves its input untouched.
 */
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
	public static final List<SystemSMS> mergeTempSystemSMSList(List<SystemSMS> tempList){
		Set<SystemSMS> set = new HashSet<SystemSMS>(tempList);
		// Clearing happens only after the set is built, so the elements still reach the returned
		// list even though the caller's list is now empty.
		tempList.clear();
		return new ArrayList<SystemSMS>(set);
	}
	
	public static final List<SmsItem> mergeTempSmsItemList(List<SmsItem> tempList){
		Set<SmsItem> set = new HashSet<SmsItem>(tempList);
		tempList.clear();
		return new ArrayList<SmsItem>(set);
	}



	public static List<BlockSMSKeyword> mergeTempBlockSmsRuleList(
			List<BlockSMSKeyword> tempList) {
		Set<BlockSMSKeyword> set = new HashSet<BlockSMSKeyword>(tempList);
		tempList.clear();
		return new ArrayList<BlockSMSKeyword>(set);
	}
	
     /**
      * Returns a new list without duplicate elements, keeping the first
      * occurrence of each element in its original order.
      * @param list
      */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List removeDuplicateWithOrder(List list) {
		 Set set  = new HashSet();
		 List newList = new ArrayList();
		 for (Iterator iter = list.iterator(); iter.hasNext();) {
		   Object element = iter.next();
		   // Set.add returns false for an element already seen, so later duplicates are skipped.
		   // For example, [a, b, a, c] becomes [a, b, c].
		   if (set.add(element))
		    newList.add(element);
		 }
		 return newList;  
		}
}
