// Stand-in for the publisher SDK's Google Play billing: it starts the store's purchase screen for a
// result and answers from that result. No store answers it here, so a purchase ends unpaid.
package com.ngames.game321sdk.googlepay;

import android.app.Activity;
import android.content.Intent;

public class GoogleBillingSupport {

	public static final int PURCHASE_REQUEST = 10001;

	private final Activity activity;
	private final BillingCallback callback;
	private String productId;

	private GoogleBillingSupport(Activity activity, BillingCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public static GoogleBillingSupport newBillingInstance(Activity activity, String licenseKey, BillingCallback callback) {
		return new GoogleBillingSupport(activity, callback);
	}

	public void purchase(String productId, String userId, String roleName, String serverId, String serverName) {
		this.productId = productId;
		Intent intent = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
		activity.startActivityForResult(intent.putExtra("productId", productId), PURCHASE_REQUEST);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST)
			return false;
		System.out.println("billing: purchase of " + productId + " ended with result " + resultCode);
		if (resultCode == Activity.RESULT_OK)
			callback.onPurchased(productId, data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA"));
		else
			callback.onError(resultCode);
		return true;
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
