// Stand-in for the AccountKit sign-in service: remembers the last phone number verified in the stand-in AccountKitActivity.
package com.facebook.accountkit;

import java.util.UUID;

public class AccountKit {
	private static AccessToken sAccessToken;
	private static Account sAccount;

	public static AccessToken getCurrentAccessToken() {
		return sAccessToken;
	}

	public static void getCurrentAccount(AccountKitCallback<Account> callback) {
		if (sAccount != null)
			callback.onSuccess(sAccount);
		else
			callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
	}

	// Called by the stand-in AccountKitActivity when the user verifies a number.
	public static void verified(PhoneNumber phoneNumber) {
		String id = phoneNumber.toString().substring(1);
		sAccount = new Account(id, phoneNumber);
		sAccessToken = new AccessToken(UUID.randomUUID().toString(), id);
	}
}
