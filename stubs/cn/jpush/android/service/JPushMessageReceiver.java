// Stand-in for the JPush client's message receiver: prints each push broadcast it gets.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JPushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("push: " + intent.getAction() + " " + intent.getExtras());
	}
}
