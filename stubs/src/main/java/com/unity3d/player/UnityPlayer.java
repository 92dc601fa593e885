// Stand-in for the Unity engine's player, so that the plug-in builds and runs without Unity.
// It is kept out of the plug-in's jar: in the game, Unity's own class is used.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    /** The game's activity; the host sets it. */
    public static Activity currentActivity;

    /** Logs the message that Unity would hand to the game object's method. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
