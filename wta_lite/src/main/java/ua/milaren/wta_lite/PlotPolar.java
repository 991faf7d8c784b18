/*
 * Draws a polar (compass) chart of the shared MainActivity.T track in onDraw. It draws a ring with
 * N/S/W/E labels, then colored speed rings every 10 units, then three closed polar outlines built
 * from the track's per-bearing arrays: point count, average speed and maximum speed. Bearing 0
 * points up and angles grow clockwise, because x adds r·sin and y subtracts r·cos. The data
 * outlines appear only when T is non-null and dataReady; the rings always show, using a default
 * scale when there is no data.
 */
package ua.milaren.wta_lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public class PlotPolar extends Plot {
	private Path distrPath=new Path(), avgPath=new Path(),maxPath=new Path();
	Paint	paintDistr=new Paint(),
			paintAvg=new Paint(),
			paintMax=new Paint(),
			scaleFontPaint=new Paint(Paint.ANTI_ALIAS_FLAG);    // For MaxSpeed Scale
	public PlotPolar(Context context, AttributeSet Attrs) {
		super(context, Attrs);
		scaleFontPaint.setTextSize(getResources().getDimension(R.dimen.text_size_small));	//For MaxSpeed Scale
		scaleFontPaint.setStyle(Paint.Style.STROKE);

		font.setTextSize(getResources().getDimension(R.dimen.text_size));

		paintDistr.setColor(Color.DKGRAY);
		paintDistr.setAntiAlias(true);
		paintDistr.setTextSize(getResources().getDimension(R.dimen.text_size));

		paintAvg.setColor(Color.parseColor("#80ff0000"));
		paintAvg.setStrokeWidth(1);
		paintAvg.setAntiAlias(true);
		paintAvg.setTextSize(getResources().getDimension(R.dimen.text_size));
		paintAvg.setStyle(Paint.Style.FILL_AND_STROKE);
		
		paintMax.setColor(Color.parseColor("#40ff0000"));
		paintMax.setStrokeWidth(1);
		paintMax.setAntiAlias(true);
		paintMax.setTextSize(getResources().getDimension(R.dimen.text_size));
		paintMax.setStyle(Paint.Style.FILL_AND_STROKE);
		
		
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Track T=MainActivity.T;

		// Six pixels are taken off the width and cX adds 3 back, which keeps the center in the
		// middle. The radius also leaves room for one "W" label width on each side. Example: width
		// 406, height 500, "W" 20px gives W=400, R=round(360/2)=180, cX=203.
		int W = getWidth()-6, H=getHeight();
		float R = Math.round(Math.min(W-2*font.measureText("W"), H)/2);
		float cX = Math.round(W/2)+3;
		float cY = H/2;

		// plot circle
		canvas.drawCircle(cX, cY, R, border);
		
		//Border and axes
		canvas.drawLine(cX-R, cY, cX+R, cY, axis); //axe
		canvas.drawLine(cX, cY-R, cX, cY+R, axis); //axe
		canvas.drawText("N", cX-font.measureText("N")/2, cY-R-1, font);
		canvas.drawText("S", cX-font.measureText("S")/2, cY+R+font.getTextSize()-1, font);
		canvas.drawText("W", cX-R-font.measureText("W"), cY+font.getTextSize()/2-1, font);
		canvas.drawText("E", cX+R, cY+font.getTextSize()/2-1, font);
		
		// Plot data
		paintDistr.setStrokeWidth(3);
		paintDistr.setStyle(Paint.Style.STROKE);		
		// The Path fields are reused, so they are cleared on every draw to avoid stacking outlines
		// from earlier frames.
		distrPath.reset(); avgPath.reset(); maxPath.reset();
		
		/// Record speed used as scale speed to fit in plot
		float scaleSpeed;
		// Without data, a scale speed of 55 is used so the rings still appear.
		if (T!=null && T.dataReady)	scaleSpeed=T.bearingMaxSpeedMaxValue;
				else scaleSpeed=55;
		// kSpeed is pixels per displayed unit, so kDist·scaleSpeed lands exactly on R. Example:
		// kDist=1, scaleSpeed=55 gives s=1..5, rings labeled 10 to 50, and the 50 ring at 50/55 of
		// R.
		float kSpeed= R/(MainActivity.kDist*scaleSpeed);
		float dW = scaleFontPaint.measureText("10")/2;
		float dH = scaleFontPaint.getTextSize()/2.2f;
		
		for (int s=1; s<MainActivity.kDist*scaleSpeed/10; s++){
			axis.setColor(MainActivity.MapSpeedToColor(s*10));
			// Every fifth ring (50, 100, …) is drawn 3px wide.
			axis.setStrokeWidth(s%5==0? 3f:1f);
			canvas.drawCircle(cX, cY, 10*s*kSpeed, axis);
			
			scaleFontPaint.setColor(MainActivity.MapSpeedToColor(s*10));
			canvas.drawText(Integer.toString(s*10), cX-dW,  cY-10*s*kSpeed+dH, scaleFontPaint);
			canvas.drawText(Integer.toString(s*10), cX-dW,  cY+10*s*kSpeed+dH, scaleFontPaint);
		}
		// axis is a shared Paint from Plot, so its width goes back to 1 after the rings.
		axis.setStrokeWidth(1);
		
		if (T!=null && T.dataReady) {
			// Each series is scaled so its own maximum touches the circle. Both speed outlines
			// share the max-speed maximum, so at that speed they end on the same radius as the
			// outer scale.
			float kDistr= 1.0F*R/T.bearingDistribMaxValue;
			float kSpeed1= 1.0F*R/T.bearingMaxSpeedMaxValue;
			float kBearingResolution=T.bearingResolution/360.0F;
				
			
			for (int b=0; b<T.bearingResolution; b++){
				// b/kBearingResolution turns a bin index into degrees. With 90 bins,
				// kBearingResolution=0.25 and bin 1 is 4°.
				double a = Math.toRadians(b/kBearingResolution);
				double cosB=Math.cos(a), sinB=Math.sin(a);
				float x, y;
				
				//Direction distribution
				x=    (float) (cX+T.bearingDistribution[b]*kDistr*sinB);
				y=    (float) (cY-T.bearingDistribution[b]*kDistr*cosB);
				if (b==0) distrPath.moveTo(x, y); else distrPath.lineTo(x, y);
				
				//Average direction avg speed
				x=    (float) (cX+T.bearingAvgSpeed[b]*kSpeed1*sinB);
				y=    (float) (cY-T.bearingAvgSpeed[b]*kSpeed1*cosB);
				if (b==0) avgPath.moveTo(x, y); else avgPath.lineTo(x, y);
								
				//Max Speed
				x=    (float) (cX+T.bearingMaxSpeed[b]*kSpeed1*sinB);
				y=    (float) (cY-T.bearingMaxSpeed[b]*kSpeed1*cosB);
				if (b==0) maxPath.moveTo(x, y); else maxPath.lineTo(x, y);
				
			}
			// Closing joins the last bin back to bin 0. Drawing order puts the translucent max
			// fill at the bottom, the average fill above it, and the distribution outline on top.
			distrPath.close();
			avgPath.close();
			maxPath.close();
			canvas.drawPath(maxPath, paintMax);
			canvas.drawPath(avgPath, paintAvg);
			canvas.drawPath(distrPath, paintDistr);

		}		
	}
}
