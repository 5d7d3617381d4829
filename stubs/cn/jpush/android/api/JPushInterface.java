// Stand-in for the JPush client's API: there is no push server here, so the tags are only printed.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static void setTags(Context context, int sequence, Set<String> tags) {
		System.out.println("push: tags " + sequence + " " + tags);
	}
}
