/*
 * String keys naming the id, display name, phone and email of a contact.
 */
package com.torteren.privacy.model.backup;

public class ContactsField {
	public static final String ID="id";
	public static final String NAME="display_name";
	public static final String PHONE="phone";
	public static final String EMAIL="email";
}
