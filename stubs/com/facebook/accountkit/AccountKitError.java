// Stand-in for an AccountKit error: a type with a message.
package com.facebook.accountkit;

public class AccountKitError {
	public enum Type {
		LOGIN_INVALIDATED("No verified account");

		private final String mMessage;

		Type(String message) {
			mMessage = message;
		}

		public String getMessage() {
			return mMessage;
		}
	}

	private final Type mType;

	public AccountKitError(Type type) {
		mType = type;
	}

	public Type getErrorType() {
		return mType;
	}
}
