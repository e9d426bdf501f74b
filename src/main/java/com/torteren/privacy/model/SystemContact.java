/*
 * Plain holder of a phone contact's id, name, number and email, plus a selection flag; it has no
 * logic, so how several numbers are joined is up to the code that fills it.
 */
package com.torteren.privacy.model;

/**
 * A contact of the phone's address book: its numbers joined by commas in a backup, one number per
 * entry in the pickers.
 */
public class SystemContact {

	/**
	 * Stays 0 until set.
	 */
	private int id;
	private String name;
	private String phoneNumber;
	private String email;
	/**
	 * Kept apart from the contact data; it starts false and changes only through setSelected.
	 */
	private boolean isSelected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
