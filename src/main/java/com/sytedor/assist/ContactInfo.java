package com.sytedor.assist;

/**
 * One contact found by GeneralUtility: its contact id, display name and first phone number.
 */
public class ContactInfo {
	public long id;
	public String name;
	public String number;

	public ContactInfo(long id, String name) {
		this.id = id;
		this.name = name;
	}
}
