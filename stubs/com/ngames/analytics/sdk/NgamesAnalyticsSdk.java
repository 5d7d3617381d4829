// Stand-in for the analytics SDK: prints what it would send instead of sending it.
package com.ngames.analytics.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class NgamesAnalyticsSdk {

	public NgamesAnalyticsSdk(Activity activity) {
	}

	public void recordPurchaseEvent(String productId, String currencyName, float price, String currency, String serverId) {
		System.out.println("analytics: purchase " + productId + " " + currencyName + " " + price + " " + currency + " server " + serverId);
	}

	public void recordEvent(String name, Map<String, String> params) {
		System.out.println("analytics: event " + name + " " + params);
	}

	public void setUserId(String userId) {
		System.out.println("analytics: user " + userId);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("analytics: activity result " + requestCode + " " + resultCode);
	}
}
