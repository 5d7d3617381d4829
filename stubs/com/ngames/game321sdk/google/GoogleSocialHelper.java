// Stand-in for the publisher SDK's Google sign-in: starts the stand-in sign-in screen.
package com.ngames.game321sdk.google;

import android.app.Activity;

import com.ngames.game321sdk.sdk.LoginActivity;
import com.ngames.game321sdk.sdk.NgamesSdk;

public class GoogleSocialHelper {

	public static void googleLogin(Activity activity) {
		LoginActivity.start(activity, NgamesSdk.GOOGLE);
	}
}
