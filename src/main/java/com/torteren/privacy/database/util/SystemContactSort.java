/*
 * Orders SystemContact objects by name using a Chinese-locale collator; as a raw Comparator it
 * casts both arguments, so every element must be a SystemContact.
 */
package com.torteren.privacy.database.util;

import com.torteren.privacy.model.SystemContact;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class SystemContactSort implements Comparator {
	RuleBasedCollator collator = (RuleBasedCollator) Collator
			.getInstance(Locale.CHINA);
	@Override
	public int compare(Object lhs, Object rhs) {
		SystemContact e0 = (SystemContact) lhs;
		SystemContact e1 = (SystemContact) rhs;
		return collator.compare(e0.getName(), e1.getName());
	}



}
