package com.pgyersdk.b.c;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pgyersdk.f.f;

/**
 * Captures the given views on the Activity's UI thread and sends the bitmap
 * to the handler, or a message without one when the capture fails.
 */

public final class e {

    public static void a(final Activity activity,
                         final View[] views, final Handler handler) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    final Bitmap bmp = d.a(activity, views);
                    if (bmp == null) {
                        throw new com.pgyersdk.b.a.c_2();
                    }
                    // 截屏成功,发送消息
                    Message msg = new Message();
                    msg.obj = bmp;
                    msg.what = 0;
                    handler.sendMessage(msg);

                } catch (com.pgyersdk.b.a.c_2 e) {
                    f.a("PgyerSDK", e.getMessage(), e);
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }

            }
        });

    }
}
