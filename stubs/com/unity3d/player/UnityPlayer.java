package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player, which hosts the plug-ins and can't be had here. It keeps
 * every message sent to a Unity game object, in the order sent and from any thread, and prints it.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    private static final List<String[]> sMessages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sMessages) {
            sMessages.add(new String[] {gameObject, method, message});
        }
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }

    /**
     * The messages sent so far, each as {game object, method, message}.
     */
    public static List<String[]> getSentMessages() {
        synchronized (sMessages) {
            return new ArrayList<String[]>(sMessages);
        }
    }

    public static void clearSentMessages() {
        synchronized (sMessages) {
            sMessages.clear();
        }
    }
}
