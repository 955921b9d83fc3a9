package com.pgyersdk.b.b;

import android.graphics.Bitmap;

/**
 * Stand-in for the crash/feedback SDK's capture listener (the SDK's caller hands it in):
 * capture started, the captured bitmap, or the error.
 */
public interface a {
    void a();

    void a(Bitmap bitmap);

    void a(com.pgyersdk.b.a.b error);
}
