/*
 * Draws a vertical speed color bar along the right edge, one band per speed unit colored by
 * MainActivity.MapSpeedToColor, with labels every 10 units and a rotated unit name below.
 */
package ua.milaren.wta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class PlotSpeedLegend extends View {
	public Paint plotPaint = new Paint();
	Paint fontPaint;
	
	public PlotSpeedLegend(Context context, AttributeSet Attrs) {
		super(context, Attrs);
		plotPaint.setStrokeWidth(1);
		plotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fontPaint.setTextSize(Math.round(getResources().getDimension(R.dimen.text_size_small)));
		fontPaint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
		fontPaint.setStyle (Paint.Style.STROKE);
		fontPaint.setColor(Color.LTGRAY);
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int W = getWidth();
		int H = getHeight();

		float maxSpeed = MainActivity.maxSpeed;
		// Below 50 the bar spans 55 units, so labels still reach 50.
		if (maxSpeed < 50) maxSpeed = 55;
		float bottom = Math.round(H * 2.0F / 5);    // lowest y to be filled
		float w  = fontPaint.measureText("10") + 8;      // color scale axis width

		// Example: height 500 gives bottom 200; with 55 units each band is about 3.6 px tall.
		float h = bottom / maxSpeed;    // speed to pixel scale
		for (int s = 0; s < maxSpeed; s++){
			plotPaint.setColor(MainActivity.MapSpeedToColor(s));
			canvas.drawRect(W - w, bottom - (s+1) * h, W, bottom - s * h, plotPaint);
		}

		float t = fontPaint.getTextSize()/2;    // half of height of text;
		int n = 10;
		for (int s = 1; s <= maxSpeed / n; s++){
			// Labels multiply the band speed by MainActivity.kDist.
			String tt = String.valueOf(Math.round(s * n * MainActivity.kDist));
			// This x puts the text centre at the bar's centre, W - w/2.
			canvas.drawText(tt, (W - (fontPaint.measureText(tt) + w)/2), bottom - s * n * h + t-1, fontPaint);
		}

		float y = bottom + fontPaint.measureText("km/h") + 5;
		float x = W - (w - fontPaint.getTextSize())/2;
		// Rotation comes last so it turns only the unit label, which reads upward.
		canvas.rotate(-90, x, y);
		canvas.drawText(MainActivity.getSpeedUnit(), x, y, fontPaint);
	}
}
