/*
 * Singleton that captures views of the current Activity into a bitmap and reports the result to
 * the field b. a(Activity) creates the instance or passes it a new Activity. a(View[]) installs a
 * main-thread handler and starts the capture through e.a. e.a posts a bitmap or an empty message,
 * which the handler turns into a callback.
 */
package com.pgyersdk.b;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.pgyersdk.b.a.b;
import com.pgyersdk.b.b.a;

public class d {
    /**
     * Single shared instance, published through double-checked locking in a(Activity).
     */
    private static volatile d c;
    public a b;
    private a_2 d = new a_2();
    private com.pgyersdk.b.c.c_2 e;

    /**
     * Set by a(View[]); b(View[]) passes it to the capture, so a(View[]) must run first.
     */
    private static Handler f;

    /**
     * Start time in milliseconds of the latest capture.
     */
    public static long a = 0;

    private d(Activity activity) {
        // Here d names the field of type a_2, because a variable takes precedence over the class
        // name, so this is not a recursive call.
        d.a(activity);
        e = b();
    }

    public static d a(Activity activity) {
        // If the instance already exists, only the activity is passed on to it.
        if (c == null) {
            synchronized (d.class) {
                if (c == null) {
                    c = new d(activity);
                } else {
                    c.b(activity);
                }
            }
        } else {
            c.b(activity);
        }
        return c;
    }

    protected d a(a listener) {
        this.b = listener;
        return c;
    }

    private void b(Activity activity) {
        d.a(activity);
    }

    private com.pgyersdk.b.c.c_2 b() {
        Activity topActivity = d.a();
        // Creating the instance fails when the field d yields no Activity.
        if (topActivity == null) {
            // 如果传入的Activity是空则抛出异常
            throw new IllegalArgumentException("Your Acticity may be destroyed");
        }
        return new com.pgyersdk.b.c.c_2();
    }

    public void a() {
        a((View[]) null);
    }

    public void a(View[] controlViews) {
        // A message whose obj is a bitmap leads to b.a(bitmap). An empty message has a null obj
        // and leads to an error object instead.
        f = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bitmap capture = (Bitmap) msg.obj;
                if (capture != null) {
                    if (b != null) {
                        b.a(capture);
                    }
                } else {
                    if (b != null) {
                        b.a(new b("Sorry,Capture is failed."));
                    }
                }
            }
        };
        b(controlViews);
    }

    public void b(final View[] captureViews) {
        a = System.currentTimeMillis();
        // The capture target is whatever the field d returns now, not the Activity given at
        // creation.
        final Activity topActivity = d.a();
        if (topActivity == null) {
            throw new com.pgyersdk.b.a.a("");
        }
        if (b != null) {
            // Notified before the capture starts.
            b.a();
        }

        try {
            // Here e is the c_2 field, so this goes through c_2 to class e, which captures on the
            // UI thread.
            e.a(topActivity, captureViews, f);
        } catch (com.pgyersdk.b.a.c_2 e) {
            e.printStackTrace();
            // 当截屏失败，返回一个错误对象
            b.a(new b("Sorry,Capture is failed."));
        } catch (Exception e) {
            e.printStackTrace();
            // 当截屏失败，返回一个错误对象
            b.a(new b("Sorry,Capture is failed."));
        }
    }

}
