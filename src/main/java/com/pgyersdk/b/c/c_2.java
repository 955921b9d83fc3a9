/*
 * Passes the activity, views and handler to e.a, which performs the capture.
 */
package com.pgyersdk.b.c;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public class c_2 {
    public c_2() {
    }

    public void a(Activity activity, View[] views, Handler handler) {
        e.a(activity, views, handler);

    }
}
