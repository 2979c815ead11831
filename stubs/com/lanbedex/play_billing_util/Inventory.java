// Stand-in for an in-app billing inventory: the purchases the store holds.
package com.lanbedex.play_billing_util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	private final List<Purchase> mPurchases;

	public Inventory(List<Purchase> purchases) {
		mPurchases = new ArrayList<>(purchases);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<>(mPurchases);
	}
}
