// Stand-in for the publisher SDK's Facebook helper: sign-in through the stand-in sign-in screen; a
// share is posted at once, and an invite is sent to nobody (there is nobody to pick here).
package com.ngames.game321sdk.facebook;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;
import com.ngames.game321sdk.sdk.LoginActivity;
import com.ngames.game321sdk.sdk.NgamesSdk;

import java.util.ArrayList;

public class FacebookSocialHelper {

	public static void facebookLogin(Activity activity) {
		LoginActivity.start(activity, NgamesSdk.FACEBOOK);
	}

	public void share(String url, String quote, FacebookCallback<Sharer.Result> callback) {
		callback.onSuccess(new Sharer.Result(NgamesSdk.nextId()));
	}

	public void invite(FacebookCallback<GameRequestDialog.Result> callback, String title, String message) {
		callback.onSuccess(new GameRequestDialog.Result(NgamesSdk.nextId(), new ArrayList<String>()));
	}
}
