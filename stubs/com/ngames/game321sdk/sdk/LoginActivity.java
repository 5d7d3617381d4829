// Stand-in for the publisher SDK's sign-in screen: signs a new account in at once and finishes with LOGIN_OK.
package com.ngames.game321sdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoginActivity extends Activity {

	public static void start(Activity activity, int accountType) {
		Intent intent = new Intent(activity, LoginActivity.class).putExtra("accountType", accountType);
		activity.startActivityForResult(intent, NgamesSdk.LOGIN_REQUEST);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int accountType = getIntent().getIntExtra("accountType", NgamesSdk.GOOGLE);
		setResult(NgamesSdk.LOGIN_OK, new Intent().putExtra("LOGIN_USER", NgamesSdk.newAccount(accountType, "signed in")));
		finish();
	}
}
