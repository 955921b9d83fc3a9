package com.brirora.ldz.shanghai.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's dialogs: a framework Dialog in the theme given (R.style.DialogActivity).
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        // themeResId is passed on unchanged; 0 gives the default dialog theme.
        super(context, themeResId);
    }
}
