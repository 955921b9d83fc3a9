package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat: the framework call it wraps.
 */
public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id, context.getTheme());
    }
}
