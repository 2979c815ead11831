// Stand-in for an AccountKit account: an id and its verified phone number.
package com.facebook.accountkit;

public class Account {
	private final String mId;
	private final PhoneNumber mPhoneNumber;

	public Account(String id, PhoneNumber phoneNumber) {
		mId = id;
		mPhoneNumber = phoneNumber;
	}

	public String getId() {
		return mId;
	}

	public PhoneNumber getPhoneNumber() {
		return mPhoneNumber;
	}
}
