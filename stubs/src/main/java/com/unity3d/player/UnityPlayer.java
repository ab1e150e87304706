// Stand-in for the Unity engine's player: UnitySendMessage logs each message under one tag
// instead of handing it to a game object's script.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "UnityPlayer";

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}
}
