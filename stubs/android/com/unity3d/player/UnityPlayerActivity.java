package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's player activity (the AR scan scene): it only makes the player
 * whose view the subclass places in its layout.
 */
public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's own activity also sets the player as its content view and focuses it; here the
        // subclass places it.
        mUnityPlayer = new UnityPlayer(this);
    }
}
