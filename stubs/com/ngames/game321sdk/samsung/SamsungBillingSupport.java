// Stand-in for the publisher SDK's Samsung billing: no Samsung store here, so every purchase fails.
package com.ngames.game321sdk.samsung;

import android.app.Activity;

import com.ngames.game321sdk.googlepay.BillingCallback;

public class SamsungBillingSupport {

	private final BillingCallback callback;

	private SamsungBillingSupport(BillingCallback callback) {
		this.callback = callback;
	}

	public static SamsungBillingSupport getInstance(Activity activity, BillingCallback callback) {
		return new SamsungBillingSupport(callback);
	}

	public void purchase(String productId, String userId, String roleName, String serverId, String serverName) {
		callback.onError(-1);
	}
}
