// Stand-in for the AccountKit result callback.
package com.facebook.accountkit;

public interface AccountKitCallback<T> {
	void onSuccess(T result);
	void onError(AccountKitError error);
}
