// Stand-in for an AccountKit phone number: country code, national number and country ISO.
package com.facebook.accountkit;

public class PhoneNumber {
	private final String mCountryCode;
	private final String mPhoneNumber;
	private final String mCountryIso;

	public PhoneNumber(String countryCode, String phoneNumber, String countryIso) {
		mCountryCode = countryCode;
		mPhoneNumber = phoneNumber;
		mCountryIso = countryIso;
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getCountryIso() {
		return mCountryIso;
	}

	@Override
	public String toString() {
		return "+" + digits(mCountryCode) + digits(mPhoneNumber);
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}
}
