package com.lanbedex.utils;

/**
 * Result of an asynchronous request. callId is the request code the caller passed in.
 */
public interface IFutureCallback<T> {
	void futureCallbackSuccess(int callId, T result);

	void futureCallbackError(int callId, int err, Object obj);
}
