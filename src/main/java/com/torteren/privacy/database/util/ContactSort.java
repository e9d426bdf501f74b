/*
 * A raw Comparator that casts both arguments to Contact, so any other element type throws
 * ClassCastException.
 */
package com.torteren.privacy.database.util;

import com.torteren.privacy.model.Contact;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders contacts by name under Chinese-locale collation, a missing name first.
 */
public class ContactSort implements Comparator {
	/**
	 * Each comparator instance has its own collator; the cast relies on Collator returning a
	 * RuleBasedCollator for this locale.
	 */
	RuleBasedCollator collator = (RuleBasedCollator) Collator
			.getInstance(Locale.CHINA);
	@Override
	public int compare(Object lhs, Object rhs) {
		Contact e0 = (Contact) lhs;
		Contact e1 = (Contact) rhs;
		// A null name is compared as "", so two contacts without names compare as equal.
		return collator.compare(String.valueOf(e0.getName() == null ? "" : e0.getName()),
				String.valueOf(e1.getName() == null ? "" : e1.getName()));
	}
}
