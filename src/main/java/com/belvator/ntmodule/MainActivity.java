/*
 * Connects the Unity player activity to NtModule: on creation it stores a new analytics SDK in
 * NtModule's static field, and it forwards activity results, configuration changes, resume and
 * destroy to NtModule's statics.
 */
package com.belvator.ntmodule;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ngames.analytics.sdk.NgamesAnalyticsSdk;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: it creates the analytics SDK and hands its results and lifecycle to NtModule.
 */
public class MainActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NtModule.mAnalyticsSdk = new NgamesAnalyticsSdk(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// NtModule sees each result first, and the Unity player gets it only when NtModule returns
		// false.
		if (!NtModule.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		NtModule.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NtModule.onResume();
	}

	@Override
	protected void onDestroy() {
		// NtModule is told before super.onDestroy() tears the activity down.
		NtModule.onDestroy();
		super.onDestroy();
	}
}
