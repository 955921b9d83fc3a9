package com.pgyersdk.b.c;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for the crash/feedback SDK's screen drawer: draws the given views (or, with none, the
 * activity's window) into one bitmap covering them, placed as on screen; null on failure.
 */
public class d {

    public static Bitmap a(Activity activity, View[] views) {
        if (views == null || views.length == 0) {
            views = new View[]{activity.getWindow().getDecorView()};
        }
        Rect bounds = new Rect();
        int[] location = new int[2];
        for (View view : views) {
            if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                view.getLocationInWindow(location);
                bounds.union(location[0], location[1],
                        location[0] + view.getWidth(), location[1] + view.getHeight());
            }
        }
        if (bounds.isEmpty()) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View view : views) {
                if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                    view.getLocationInWindow(location);
                    canvas.save();
                    canvas.translate(location[0] - bounds.left, location[1] - bounds.top);
                    view.draw(canvas);
                    canvas.restore();
                }
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
