// Stand-in for the AccountKit login result handed back in an Intent extra.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountKitLoginResult implements Parcelable {
	private final AccountKitError mError;
	private final boolean mCancelled;

	public AccountKitLoginResult(AccountKitError error, boolean cancelled) {
		mError = error;
		mCancelled = cancelled;
	}

	public AccountKitError getError() {
		return mError;
	}

	public boolean wasCancelled() {
		return mCancelled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcels only the error type and the cancel flag, where AccountKit's result also carries the
	 * access token or authorization code.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mError == null ? null : mError.getErrorType().name());
		out.writeInt(mCancelled ? 1 : 0);
	}

	public static final Parcelable.Creator<AccountKitLoginResult> CREATOR = new Parcelable.Creator<AccountKitLoginResult>() {
		public AccountKitLoginResult createFromParcel(Parcel in) {
			String type = in.readString();
			AccountKitError error = type == null ? null : new AccountKitError(AccountKitError.Type.valueOf(type));
			return new AccountKitLoginResult(error, in.readInt() != 0);
		}

		public AccountKitLoginResult[] newArray(int size) {
			return new AccountKitLoginResult[size];
		}
	};
}
