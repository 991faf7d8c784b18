package ua.milaren.wta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

public class PlotTrackYAxe extends Plot
{										   		// график скорости
	/**
	 * Fraction of the height that maxSpeed reaches. PlotTrack uses the same k, so their scales
	 * line up.
	 */
	static float k = 0.90f;						// насколько крутой строим график: 1: 90% vs 1: 95%

    // конструктор
    public PlotTrackYAxe(Context context, AttributeSet Attrs)
    {
        super(context, Attrs);
    }
	
	// рисовать
	@Override
	protected void onDraw(Canvas canvas)
	{
    	super.onDraw(canvas);

        int W = getWidth(),				// ширина в пикселах
            H = getHeight();			// высота в пикселах (где ноль скорости)

    	float maxSpeed;
    	// Same maximum as PlotTrack, for the same reason.
    	if ((MainActivity.T != null) && (MainActivity.T.dataReady))
    		maxSpeed = MainActivity.T.ms5 / 5;	// взять дня подстройки размеров фактическую скорость
    	else
    		maxSpeed = MainActivity.maxPossibleSpeedKmH;	// взять дня подстройки размеров возможную
        
		// ось y: скорость
        axis.setColor(Color.DKGRAY);
        axis.setStrokeWidth(2);
        canvas.drawLine(W / 2, 0, W / 2, H, axis);
        axis.setStrokeWidth(1);
    	
    	font.setTextSize(getResources().getDimension(R.dimen.text_size_15dp));
    	// Right-side labels are offset by the widest label, that of maxSpeed.
    	float tw = font.measureText(Integer.toString(Math.round(maxSpeed)));	// ширина самой длинной подписи
    	float ts = font.getTextSize() / 2;

    	// оцифрованные шкалы скоростей: 
		// по оба борта
        float s;
        float y;
		float kY = k * H / maxSpeed;	// соотношение пикселы/км/ч
        // Lines every 10 km/h. Labels show the speed in the display unit, truncated, e.g. 20 km/h
        // in knots shows 10.
        for (s = 10; s <= maxSpeed; s = s + 10)
        {
            y = H - s * kY;
            axis.setColor(MainActivity.MapSpeedToColor(s));
            canvas.drawLine(0, y, W, y, axis);

            float S = s * MainActivity.kDist;
            font.setColor(MainActivity.MapSpeedToColor(s));

            canvas.drawText(Integer.toString((int) S), 3, y - 4 + ts, font);
            canvas.drawText(Integer.toString((int) S), W - 3 - tw, y - 4 + ts, font);
        }

        // граница глиссирования
        
        s = MainActivity.planningSpeedKmH;
        // Marks the planing threshold from the settings.
        y = H - s * kY;
        axis.setColor(MainActivity.MapSpeedToColor(s));
        canvas.drawLine(0, y, W, y, axis);
        font.setTextSize(getResources().getDimension(R.dimen.text_size_12dp));
        font.setColor(axis.getColor());
        ts = font.getTextSize() / 2;
        String label = "planing";
        canvas.drawText(label, 3, y - 4 + ts, font);
        canvas.drawText(label, W - 3 - font.measureText(label), y - 4 + ts, font);

        // порог красного

        s = MainActivity.redSpeedKmH;          // км/ч, как и шкала
        // Marks the speed from which the colour scale is fully red.
        y = H - s * kY;
        axis.setColor(MainActivity.MapSpeedToColor(s));
        canvas.drawLine(0, y, W, y, axis);
	}
}
