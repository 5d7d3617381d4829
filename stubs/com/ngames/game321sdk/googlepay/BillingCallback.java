// Stand-in for the publisher SDK's BillingCallback: how a store answers a purchase.
package com.ngames.game321sdk.googlepay;

public interface BillingCallback {

	void onPurchased(String productId, String purchaseInfo);

	void onError(int errorCode);

	void onBillingInitialized();
}
