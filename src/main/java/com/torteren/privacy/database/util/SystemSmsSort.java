/*
 * Orders SystemSMS objects by date, comparing the decimal text of each date through a
 * Chinese-locale collator rather than numerically; every element must be a SystemSMS.
 */
package com.torteren.privacy.database.util;

import com.torteren.privacy.model.SystemSMS;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class SystemSmsSort implements Comparator {

	RuleBasedCollator collator = (RuleBasedCollator) Collator
			.getInstance(Locale.CHINA);

			@Override
			public int compare(Object lhs, Object rhs) {
				SystemSMS e0 = (SystemSMS) lhs;
				SystemSMS e1 = (SystemSMS) rhs;
        
        return collator.compare(String.valueOf(e0.getDate()), String.valueOf(e1.getDate()));
			}
}
