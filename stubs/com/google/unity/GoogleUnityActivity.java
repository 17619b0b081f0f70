package com.google.unity;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the Google VR Unity activity, the host of the Unity player: a plain Activity that
 * makes itself the player's current activity, as the Unity player does when it starts.
 */
public class GoogleUnityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
