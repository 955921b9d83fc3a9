/*
 * Keeps one loading dialog in a static field for the whole app. show builds a new dialog when none
 * exists or the context differs, and does nothing while one is showing; close cancels it and
 * always clears the field, so the next show builds a fresh one. Calls do not nest: two shows
 * followed by one close leave nothing showing.
 */
package com.brirora.ldz.shanghai.widget;

import android.content.Context;

import com.brirora.ldz.shanghai.R;

public class AppLoading {
    private static CustomDialog dialog;

    public static void show(Context context) {
        try {
            if (dialog == null || !dialog.isShowing()) {
                if(dialog == null || dialog.getContext() != context) {
                    dialog = new CustomDialog(context, R.style.DialogActivity);
                    dialog.setContentView(R.layout.dialog_loading);
                }
                dialog.show();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void close() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialog = null;
        }
    }
}
