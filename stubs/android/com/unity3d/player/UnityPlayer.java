package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player; its view is empty (no engine runs here).
 */
public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public android.view.View getView() {
        return this;
    }
}
