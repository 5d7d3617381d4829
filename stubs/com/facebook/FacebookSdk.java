// Stand-in for the Facebook SDK's FacebookSdk: the SDK starts itself with the app, so it is always initialised.
package com.facebook;

public final class FacebookSdk {

	public static boolean isInitialized() {
		return true;
	}
}
