/*
 * Draws a 3×3 guide grid, two vertical and two horizontal thin lines, over the screen area above
 * the bottom bar of the camera activity layout. Each constructor stores the context and calls
 * init, which builds the one Paint that every draw reuses. On each draw, onDraw inflates that
 * layout and measures its bottom bar at full screen width. It subtracts the bar's height from the
 * screen height and draws lines at one third and two thirds of the remaining width and height.
 */
package com.brirora.ldz.shanghai.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.utils.Utils;

public class ReferenceLine extends View {

    private Paint mLinePaint;
    private Context context;

    public ReferenceLine(Context context) {

        super(context);
        this.context = context;
        init();
    }

    public ReferenceLine(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        init();
    }

    public ReferenceLine(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {

        // The color string is parsed in #AARRGGBB form, so its first byte sets the transparency; a
        // stroke width of 1 gives a one-pixel hairline.
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.parseColor("#45e0e0e0"));
        mLinePaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Measure the camera bottom bar so the grid covers only the area above it
        View bovView = LayoutInflater.from(context).inflate(R.layout.activity_camera, null);
        // A fresh, unattached copy of the layout is inflated on every draw, so the bar height
        // comes from measuring it here rather than from the live view tree.
        LinearLayout linearLayout = (LinearLayout) bovView.findViewById(R.id.bottomLayout);
        // Full screen width, height as the bar wants it
        linearLayout.measure(View.MeasureSpec.makeMeasureSpec(Utils.getScreenWH(getContext()).widthPixels,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The grid is sized from the screen metrics, not from this view's own bounds, and drawn
        // from the view's origin at (0,0).
        int width = Utils.getScreenWH(getContext()).widthPixels;
        // Example: a 1080×1920 screen with a bar measured at 240 gives height = 1680.
        int height = Utils.getScreenWH(getContext()).heightPixels - linearLayout.getMeasuredHeight();
        // Integer division: with width 1080 and height 1680, the steps are 360 and 560.
        int width2 = width / 3;
        int height2 = height / 3;
        int w = width2;
        // Exactly two passes, so lines fall at 360 and 720 for a 1080 width; the outer edges are
        // never drawn.
        for (int i = 0; i < 2; w += width2, i++) {

            // With a zero width the step is also 0, so this test skips both lines.
            if (w < width) {

                canvas.drawLine(w, 0, w, height, mLinePaint);
            }
        }

        int h = height2;
        // Same scheme on the vertical axis: for height 1680, horizontal lines go at y = 560 and
        // 1120, each spanning the full screen width.
        for (int i = 0; i < 2; h += height2, i++) {

            if (h < height) {

                canvas.drawLine(0, h, width, h, mLinePaint);
            }
        }
    }
}
