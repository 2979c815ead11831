// Stand-in for the AccountKit sign-in configuration passed to AccountKitActivity in an Intent extra.
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.accountkit.PhoneNumber;

public class AccountKitConfiguration implements Parcelable {
	private final LoginType mLoginType;
	private final AccountKitActivity.ResponseType mResponseType;
	private final PhoneNumber mInitialPhoneNumber;

	AccountKitConfiguration(LoginType loginType, AccountKitActivity.ResponseType responseType, PhoneNumber initialPhoneNumber) {
		mLoginType = loginType;
		mResponseType = responseType;
		mInitialPhoneNumber = initialPhoneNumber;
	}

	public PhoneNumber getInitialPhoneNumber() {
		return mInitialPhoneNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mLoginType.name());
		out.writeString(mResponseType.name());
		out.writeInt(mInitialPhoneNumber == null ? 0 : 1);
		if (mInitialPhoneNumber != null) {
			out.writeString(mInitialPhoneNumber.getCountryCode());
			out.writeString(mInitialPhoneNumber.getPhoneNumber());
			out.writeString(mInitialPhoneNumber.getCountryIso());
		}
	}

	public static final Parcelable.Creator<AccountKitConfiguration> CREATOR = new Parcelable.Creator<AccountKitConfiguration>() {
		public AccountKitConfiguration createFromParcel(Parcel in) {
			LoginType loginType = LoginType.valueOf(in.readString());
			AccountKitActivity.ResponseType responseType = AccountKitActivity.ResponseType.valueOf(in.readString());
			PhoneNumber phone = in.readInt() == 0 ? null : new PhoneNumber(in.readString(), in.readString(), in.readString());
			return new AccountKitConfiguration(loginType, responseType, phone);
		}

		public AccountKitConfiguration[] newArray(int size) {
			return new AccountKitConfiguration[size];
		}
	};

	public static class AccountKitConfigurationBuilder {
		private final LoginType mLoginType;
		private final AccountKitActivity.ResponseType mResponseType;
		private PhoneNumber mInitialPhoneNumber;

		public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
			mLoginType = loginType;
			mResponseType = responseType;
		}

		public AccountKitConfigurationBuilder setInitialPhoneNumber(PhoneNumber phoneNumber) {
			mInitialPhoneNumber = phoneNumber;
			return this;
		}

		public AccountKitConfiguration build() {
			return new AccountKitConfiguration(mLoginType, mResponseType, mInitialPhoneNumber);
		}
	}
}
