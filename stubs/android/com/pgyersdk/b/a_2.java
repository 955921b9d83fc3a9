package com.pgyersdk.b;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the crash/feedback SDK's activity keeper used by the screen capture (d's field `d`):
 * keeps the top activity and hands it back, or null once it is gone.
 */
public class a_2 {
    private WeakReference<Activity> a;

    public void a(Activity activity) {
        a = new WeakReference<>(activity);
    }

    public Activity a() {
        Activity activity = a == null ? null : a.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }
}
