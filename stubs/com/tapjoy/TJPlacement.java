// Stand-in for a Tapjoy placement: a request always fails as not connected, so no content is ever ready.
package com.tapjoy;

public class TJPlacement {
	private final String mName;
	private final TJPlacementListener mListener;

	public TJPlacement(String name, TJPlacementListener listener) {
		mName = name;
		mListener = listener;
	}

	public void requestContent() {
		if (mListener != null)
			mListener.onRequestFailure(this, new TJError(0, "not connected"));
	}

	public boolean isContentAvailable() {
		return false;
	}

	public boolean isContentReady() {
		return false;
	}

	public void showContent() {
	}
}
