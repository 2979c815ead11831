// Stand-in for an AccountKit access token: a token string for an account id.
package com.facebook.accountkit;

public class AccessToken {
	private final String mToken;
	private final String mAccountId;

	public AccessToken(String token, String accountId) {
		mToken = token;
		mAccountId = accountId;
	}

	public String getToken() {
		return mToken;
	}

	public String getAccountId() {
		return mAccountId;
	}
}
