/*
 * Orders SMS objects by the decimal text of their dates, compared with a China-locale collator and
 * then reversed.
 */
package com.torteren.privacy.database.util;

import com.torteren.privacy.model.SMS;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class SMSSort implements Comparator {

    RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);

    public int compare(Object o1, Object o2) {
    	SMS c1 = (SMS) o1;
    	SMS c2 = (SMS) o2;
        // Example: dates 200 and 150 give a negative result, so 200 sorts first.
        return -collator.compare(String.valueOf(c1.getDate()), String.valueOf(c2.getDate()));
    }

}
