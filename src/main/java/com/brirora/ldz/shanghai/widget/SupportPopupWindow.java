package com.brirora.ldz.shanghai.widget;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow for full-height drop-downs: from Android 7.0 a MATCH_PARENT popup shown as a
 * drop-down covers its anchor, so its height is cut to the space below the anchor.
 */
public class SupportPopupWindow extends PopupWindow {

    public SupportPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            // The anchor's visible bounds in window coordinates; rect.bottom is where the popup
            // starts.
            anchor.getGlobalVisibleRect(rect);
            // On a 1920 px screen with the anchor ending at 300, the height becomes 1620.
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        // Only this overload is adjusted; showAsDropDown with offsets keeps the height given.
        super.showAsDropDown(anchor);
    }
}
