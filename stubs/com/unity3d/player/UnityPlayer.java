// Stand-in for the Unity engine's UnityPlayer: only what the module calls. Unity is not rebuilt here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Prints one line "object.method message": what the game's script would receive. */
	public static void UnitySendMessage(String object, String method, String message) {
		System.out.println(object + "." + method + " " + message);
	}
}
