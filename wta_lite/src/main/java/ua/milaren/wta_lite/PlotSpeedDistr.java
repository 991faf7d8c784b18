/*
 * Draws the track's speed histogram as a step outline over a horizontal speed ruler, with count
 * labels on the right. The horizontal range runs from MainActivity.minPlotSpeed to upperSpeed.
 * upperSpeed is 55 without data, and otherwise the larger of speedDistribution5 and maxPlotSpeed.
 * The tallest bin reaches 85% of the height.
 */
package ua.milaren.wta_lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public class PlotSpeedDistr extends Plot{
	Paint plotPaint=new Paint();
	Path path = new Path();
	public PlotSpeedDistr(Context context, AttributeSet Attrs) {
		super(context, Attrs);
		plotPaint.setColor(Color.RED);
		plotPaint.setStrokeWidth(3);
		plotPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Track T=MainActivity.T;
		int minPlotSpeed=MainActivity.minPlotSpeed;

		int upperSpeed=55;
		int maxPlotSpeed=MainActivity.maxPlotSpeed;
		float W = getWidth(), H=getHeight();
		//Border and axes
		canvas.drawRect(0f,0f,W,H,border);			//border

		if (T!=null && T.dataReady){
			// Data reads index up to upperSpeed in speedDistribution, so upperSpeed must stay
			// below that array's length.
			upperSpeed = Math.max(T.speedDistribution5, maxPlotSpeed);
			}

		//Scale Grid
		font.setTextSize(getResources().getDimension(R.dimen.text_size));

		// Example: W=400, minPlotSpeed=5, upperSpeed=55 gives w=7.6px per bin. With kDist=1,
		// maxRuleSpeed=53 and ticks run 5..55, with speed 55 at x=380.
		float w = 0.95f*W/(upperSpeed-minPlotSpeed);					// speed rectangle width in px
		int maxRuleSpeed=Math.round(MainActivity.kDist*W/w);			// max speed on the ruler
		for(int s=5; s<=maxRuleSpeed+5; s+=5){
			float x = (s-minPlotSpeed)*w/MainActivity.kDist;
			// Multiples of 10 get full-height tick lines, and other multiples of 5 get an H/8 stub
			// at top and bottom. Labels are drawn for every multiple of 10, even below
			// minPlotSpeed, where x is negative.
			float f =  (s%10==0) ? H/1 : H/8;		//Higher tick mark for 10 increment
			if (s>=minPlotSpeed) {
				axis.setColor(MainActivity.MapSpeedToColor(s));
				canvas.drawLine(x, 1, x, f+1, axis);
				canvas.drawLine(x, H-1, x, H-f-1, axis);
			}
			if (s%10==0){
				font.setColor(MainActivity.MapSpeedToColor(s));
				canvas.drawText(String.valueOf(s), 2+x, font.getTextSize(), font);
			}
		}		
		float kH=0.85f;

		int maxValue;
		if (T==null || !T.dataReady) maxValue=(int)H;
		else maxValue=T.speedDistributionMaxValue;

		// Vertical scale
		int step=(maxValue<=150) ? 10 : 100;	int s = Math.round(maxValue/step)*step; s=s/5; 
		// The label step is rounded with integer division, then split into fifths. Example:
		// maxValue=237 gives step 100, s=200/5=40, and labels 40..200 placed on the same
		// 0.85H/maxValue scale as the bars.
		double h=(kH*H)/maxValue;
		float shift =0f*W/50;
		font.setColor(Color.BLACK);

		// Все же лучше этот размер шрифта указать в настройках шрифта в attrs
		// ... по умолчанию буду использовать тот же размер. 
		// Равно как и W-shift-tW можно расчитать W-shift-measureText("00000")-3 ...
		font.setTextSize(getResources().getDimension(R.dimen.text_size_small));
		float tW=font.measureText("000");
		for (int i=1; i<5f+1; i++) {
			float y = (float) (H-i*s*h);
			canvas.drawText(""+(i*s), W-shift-tW, font.getTextSize()/2-2+y, font);
		}
		
		// Plot data
		if (T!=null && T.dataReady && T.speedDistribution5>0){
			double  h1 = (kH*H)/T.speedDistributionMaxValue;
			path.reset();
			// The outline starts at x=0 at the first bin's height. Each bin adds a flat step from
			// i·w to (i+1)·w, and the final segment drops back to the baseline.
			path.moveTo(0, H - (int)Math.round(T.speedDistribution[0+minPlotSpeed]*h1));
			for (int i = 0; i<(upperSpeed+1-minPlotSpeed); i++){
				int dY=(int)Math.round(T.speedDistribution[i+minPlotSpeed]*h1);
				path.lineTo(i*w, 		H - dY);
				path.lineTo((i+1)*w, 	H - dY);
			}
			path.lineTo((upperSpeed+1-minPlotSpeed)*(w), 		H);
			canvas.drawPath(path, plotPaint);
			
		}
	}		

}
