package ua.milaren.wta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public class PlotSpeedDistr extends Plot {
	Paint plotPaint = new Paint();
	
	Path path = new Path();
	
	public PlotSpeedDistr(Context context, AttributeSet Attrs) {
		super(context, Attrs);
		plotPaint.setColor(Color.RED);
		plotPaint.setStrokeWidth(3);
		plotPaint.setStyle(Paint.Style.STROKE);
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Track T = MainActivity.T;
		int minPlotSpeed = MainActivity.minPlotSpeed;
		int maxPlotSpeed = MainActivity.maxPlotSpeed;
		
		float W = getWidth();
		float H = getHeight();
		
		canvas.drawRect(0, 0, W, H, border);
		
		int upperSpeed = 55;
		// The x axis always reaches at least maxPlotSpeed.
		if (T != null && T.dataReady) upperSpeed = Math.max(T.speedDistribution5, maxPlotSpeed);
		font.setTextSize (getResources().getDimension(R.dimen.text_size));
		
		// 95% of the width is spread over the speed range, e.g. 1000 px over 50 - 5 km/h is 21.1
		// px per km/h.
		float w = 0.95F * W / (upperSpeed - minPlotSpeed);		// width of 1 speed unit

//		Draw speed scale
		int maxRuleSpeed = Math.round(MainActivity.kDist * W / w);
		for (int s = 5; s <= maxRuleSpeed+5; s+=5){
			// s counts in the display unit and is divided by kDist to land on the km/h axis, e.g.
			// 10 kn falls at 18.52 km/h.
			float x = (s - minPlotSpeed) * w / MainActivity.kDist;
			float h; // length of the line in the scale. Lines of 5kph are shorter that 10kph, and so on.
			// Ticks at multiples of 10 run the full height. Ticks at other multiples of 5 take an
			// eighth.
			if ((s % 10) == 0) h = H/1;			
			else               h = H/8;	

			if (s >= minPlotSpeed) {
				axis.setColor(MainActivity.MapSpeedToColor(s));
				canvas.drawLine(x, 1, x, h + 1, axis);
				canvas.drawLine(x, H-1, x, H-h-1, axis);        // draw same scale down
			}

			if ((s % 10) == 0){
				font.setColor(MainActivity.MapSpeedToColor(s));
				canvas.drawText(String.valueOf(s), 2+x, font.getTextSize(), font);
			}
		}

//		draw plot
		float kH = 0.85F;		// relative height of the plot in the window
		
		int maxValue= T != null && T.dataReady ? T.speedDistributionMaxValue : (int)H;
		// The Y step is a fifth of maxValue, rounded down to tens (or hundreds above 150), e.g.
		// 420 gives 400 / 5 = 80.
		int k = maxValue <= 150 ? 10 : 100;
		int h = (Math.round(maxValue/k) * k ) / 5;		// step of the Y axis scale, 5 divisions
		double Hfactor =  kH * H / maxValue;

		float shift = 0 * W / 50;		// shift on an axis "H" 
		font.setColor(Color.BLACK);
		font.setTextSize (getResources().getDimension(R.dimen.text_size_small));
		float tW = font.measureText("000");		// font width for plot Y axis scale numerals
		for (int i = 1; i < 6; i++){
			float y = (float)(H - i*h*Hfactor);
			canvas.drawText(""+i*h, W - shift - tW, font.getTextSize()/2 + y - 2, font);
		}
				
		if (T != null && T.dataReady && T.speedDistribution5 > 0){
			double h1 = kH * H / T.speedDistributionMaxValue;
			path.reset();
			// speedDistribution is indexed by whole km/h and read up to index upperSpeed, so it
			// needs upperSpeed + 1 entries.
			path.moveTo(0, (H - (int)Math.round(T.speedDistribution[0 + minPlotSpeed] * h1)));
			for (int s = 0; s < 1+upperSpeed-minPlotSpeed; s++){		// step line of the speed distribution
				int y = (int)Math.round(T.speedDistribution[s + minPlotSpeed] * h1);
				path.lineTo(s * w,          (H - y) );
				path.lineTo((s+1) * w,      (H - y) );
			}
			path.lineTo((1 + upperSpeed - minPlotSpeed) * w, H);

			canvas.drawPath(path, plotPaint);
		}
	}
}
