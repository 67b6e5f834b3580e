// Stand-in for Unity's engine class, which is not rebuilt here: the host sets currentActivity,
// and UnitySendMessage prints each message and keeps it, in order, for tests to read.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Every message sent, as "gameObject.method message". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        System.out.println(line);
        messages.add(line);
    }
}
