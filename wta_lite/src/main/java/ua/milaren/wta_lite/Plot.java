/*
 * Custom view that prepares the drawing styles for a plot: a text paint sized from the text_size
 * dimension, a translucent fill for borders and a dashed line style for axes. The paints are
 * configured once in the constructor and kept in fields.
 */
package ua.milaren.wta_lite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plot class is class for plot view
 */
class Plot extends View {
    Paint axis = new Paint();
    Paint border = new Paint();
    Paint font = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Plot constructor
     * @param context is view context
     * @param Attrs is view attributes
     */
    public Plot(Context context, AttributeSet Attrs) {
        super(context, Attrs);

        font.setTextSize(getResources().getDimension(R.dimen.text_size));
        font.setStyle(Paint.Style.STROKE);

        // 0x40 alpha makes this roughly 25 percent opaque black.
        border.setColor(Color.parseColor("#40000000"));
        border.setStyle(Paint.Style.FILL);

        // Dashes of 3 px drawn with 3 px gaps, starting 1 px into the pattern.
        DashPathEffect dashPath = new DashPathEffect(new float[] {3,3}, 1);
        axis.setColor(Color.DKGRAY);
        axis.setPathEffect(dashPath);
        axis.setAntiAlias(true);
        axis.setStrokeWidth(1);
        axis.setStyle(Paint.Style.STROKE);

    }
}
