package ua.milaren.wta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * Draws a compass with the distribution of bearings and the average and maximum speed for each
 * bearing.
 */
public class PlotPolar extends Plot {
    private Path distrPath = new Path();
    private Path avgPath = new Path();
    private Path maxPath = new Path();
    Paint paintDistr = new Paint();
    Paint paintAvg = new Paint();
    Paint paintMax = new Paint();
    Paint scaleFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // text color and size



    public PlotPolar(Context context, AttributeSet Attrs) {
        super(context, Attrs);
        scaleFontPaint.setTextSize (getResources().getDimension(R.dimen.text_size_small));
        scaleFontPaint.setStyle (Paint.Style.STROKE);
        font.setTextSize (getResources().getDimension(R.dimen.text_size));

        paintDistr.setColor(Color.DKGRAY);
        paintDistr.setAntiAlias(true);
        paintDistr.setTextSize (getResources().getDimension(R.dimen.text_size));

        paintAvg.setColor(Color.parseColor("#80FF0000"));
        paintAvg.setStrokeWidth(1);
        paintAvg.setAntiAlias(true);
        paintAvg.setTextSize (getResources().getDimension(R.dimen.text_size));
        paintAvg.setStyle(Paint.Style.FILL_AND_STROKE);

        paintMax.setColor(Color.parseColor("#40ff0000"));
        paintMax.setStrokeWidth(1);
        paintMax.setAntiAlias(true);
        paintMax.setTextSize(getResources().getDimension(R.dimen.text_size));
        paintMax.setStyle(Paint.Style.FILL_AND_STROKE);

    }

    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        Track T = MainActivity.T;

        int W = getWidth() - 6;
        int H = getHeight();
        // Room of one "W" width is left on each side for the W and E labels. Width loses 6 px, 3
        // on each side.
        float R = Math.round(Math.min(W - 2 * font.measureText("W"), H)/2); // R - radius of circle

        float cX = Math.round(W/2) + 3;
        float cY = H/2;			// X and Y coordinates of the center

        // draw background and main compass
        canvas.drawCircle(cX, cY, R, border);
        canvas.drawLine(cX - R, cY, cX + R, cY, axis);
        canvas.drawLine(cX, cY - R, cX, cY + R, axis);
        canvas.drawText("N", cX - font.measureText("N")/2, cY - R - 1, font);
        canvas.drawText("S", cX - font.measureText("S")/2, cY + R + font.getTextSize() - 1, font);
        canvas.drawText("W", cX - R - font.measureText("W"), cY + font.getTextSize()/2 - 1, font);
        canvas.drawText("E", cX + R, cY + font.getTextSize()/2 - 1, font);

        // legend
        float x, y;
        // paintDistr fills for the legend swatch here, and becomes a 3-px stroke below for the
        // path. Both settings are reapplied on every draw.
        paintDistr.setStrokeWidth(1);
        paintDistr.setStyle(Paint.Style.FILL_AND_STROKE);
        x = 3; y = 4; float Q = font.getTextSize();
        canvas.drawRect(x, y, x + Q, y + Q, paintDistr);
        canvas.drawText("directions distribution", x + Q + 3, y + Q, paintDistr);
        y += Q + 4;
        canvas.drawRect(x, y, x + Q, y + Q, paintAvg);
        canvas.drawText("avg speed", x + Q + 3, y + Q, paintAvg);
        y += Q + 4;
        canvas.drawRect(x, y, x + Q, y + Q, paintMax);
        canvas.drawText("max speed", x + Q + 3, y + Q, paintMax);
        paintDistr.setStrokeWidth(3);
        paintDistr.setStyle(Paint.Style.STROKE);


        // The paths are reused across draws, so they are emptied before rebuilding.
        distrPath.reset();
        avgPath.reset();
        maxPath.reset();

        // determining scaling factors for speed circles scale
        float scaleSpeed;
        float kSpeed; // PLot polar bearing speed scaling factor. Usually you want to draw distribution and speed factors to different size circles. You may configure optimal relative ratios and corresponding color scheme
        // Without track data the speed circles are scaled for 55 km/h.
        if (T != null && T.dataReady) scaleSpeed = T.bearingMaxSpeedMaxValue;    // scaling factor for bearing speed scale
        else scaleSpeed = 55;
        // Maps a speed in the display unit to pixels, so the radius R stands for scaleSpeed
        // converted by kDist.
        kSpeed = R /(MainActivity.kDist * scaleSpeed);

        // drawing speed scale
        float dW = scaleFontPaint.measureText("10")/2;
        float dH = scaleFontPaint.getTextSize()/2.2F;

        // e.g. 55 km/h in km/h draws circles 10 to 50. The 5th, at 50, is thicker.
        for (int s = 1; s < MainActivity.kDist * scaleSpeed / 10; s++){		// draw speed scale - concentric circles every 10 speed units
            axis.setColor(MainActivity.MapSpeedToColor(s * 10));
            axis.setStrokeWidth((s % 5 == 0)?3:1);							    // thicker line every 5th circle
            canvas.drawCircle(cX, cY, s*10*kSpeed,  axis);

            scaleFontPaint.setColor(MainActivity.MapSpeedToColor(s * 10));
            canvas.drawText(Integer.toString(s * 10), cX - dW, cY - s*10*kSpeed + dH, scaleFontPaint);
            canvas.drawText(Integer.toString(s * 10), cX - dW, cY + s*10*kSpeed + dH, scaleFontPaint);
        }

        axis.setStrokeWidth(1);

        if (T != null && T.dataReady){
            // Each layer is scaled on its own, so its largest value reaches the radius.
            float kDistr = 1.0F * R / T.bearingDistribMaxValue;             // PLot polar bearing distribution scaling factor. Distribution is scaled to the radius
            float kSpeed1 = 1.0F * R / T.bearingMaxSpeedMaxValue;        // PLot polar bearing speed scaling factor. Usually you want to draw distribution and speed factors to different size circles. You may configure optimal relative ratios and corresponding color scheme
            // Bins per degree. With 36 bins it is 0.1, so bin 9 maps to 90°, east.
            float kBearingResolution = T.bearingResolution / 360.0F;

            for (int b = 0; b < T.bearingResolution; b++){
                double a = Math.toRadians(b/kBearingResolution);
                double cosB = Math.cos(a);
                double sinB = Math.sin(a);
                // Bearings run clockwise from north, hence sin for x. y is negated because screen
                // y grows downward.
                x = (float)(cX + T.bearingDistribution[b] * kDistr * sinB);
                y = (float)(cY - T.bearingDistribution[b] * kDistr * cosB);
                if (b == 0)     distrPath.moveTo(x, y);
                else            distrPath.lineTo(x, y);

                x = (float)(cX + T.bearingAvgSpeed[b] * kSpeed1 * sinB);
                y = (float)(cY - T.bearingAvgSpeed[b] * kSpeed1 * cosB);
                if (b == 0)     avgPath.moveTo(x, y);
                else            avgPath.lineTo(x, y);

                x = (float)(cX + T.bearingMaxSpeed[b] * kSpeed1 * sinB);
                y = (float)(cY - T.bearingMaxSpeed[b] * kSpeed1 * cosB);
                if (b == 0)     maxPath.moveTo(x, y);
                else            maxPath.lineTo(x, y);
		    }

            distrPath.close();
            avgPath.close();
            maxPath.close();

            // Later paths draw over earlier ones, so the distribution outline stays visible above
            // both fills.
            canvas.drawPath(maxPath, paintMax);
            canvas.drawPath (avgPath, paintAvg );
            canvas.drawPath(distrPath, paintDistr);

		}

	}
}
