package ua.milaren.wta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ZoomControls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Plots speed over time for every segment. Half the scroll view's width is left before and after
 * the track, so its first and last points can scroll to the middle.
 */
public class PlotTrack extends Plot {
    static int confirmedFullWidth;                  // размер поля графика треков, согласованный с измерительной линейкой
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // кисть для рисования линии скорости
    // отформатированное время вдоль оси x
    SimpleDateFormat hhmi = new SimpleDateFormat("HH:mm", Locale.getDefault()); //24H - enforced !?
    SimpleDateFormat hhmiss = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    SimpleDateFormat hhmissS = new SimpleDateFormat("HH:mm:ss.S", Locale.getDefault());
    SimpleTimeZone tz = new SimpleTimeZone(0, "Astronomical time"); // UTC hack
    protected static float[] lat, lon;              // координаты точек, соответствующие пикселям графика
    int newPlotWidth;                               // при зуммировании
    HorizontalScrollView hsv;                       // при зуммировании
    float newScroll;                                // при зуммировании

    float kX;                                       // соотношение пикселы/сек по оси времени

    // конструктор
    public PlotTrack(Context context, AttributeSet Attrs) {
        super(context, Attrs);
        // A view has no width yet in its constructor, so this is 0 until onDraw replaces it.
        confirmedFullWidth = getWidth();
        paint.setStrokeWidth(2);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        font.setTextSize(getResources().getDimension(R.dimen.text_size_12dp));
        font.setColor(Color.DKGRAY);
    }

    protected float GetTrackLengthSec() {
        Track T = MainActivity.T;
        // Seconds from the first to the last point of the track, or 0 when no track is ready.
        return ((T != null) && (T.dataReady) && (T.firstLoc != null) && (T.lastLoc != null)) ?
                (T.lastLoc.date.getTime() - T.firstLoc.date.getTime()) / 1000 : 0;
    }

    // зафиксировать размер
    public void setPlotWidth(int newWidth) {
        // The total width is the plot plus one scroll-view width, split as the two half-width
        // margins.
        confirmedFullWidth = FragmentMain.hsv.getWidth() + newWidth;
        setMinimumWidth(confirmedFullWidth); // длина в пикселах
        resetKX();
    }

    public void resetKX() {
        // Pixels per second, e.g. a 1000-px plot over 3600 s gives 0.278.
        if (FragmentMain.hsv != null)
            kX = getPlotWidth() / GetTrackLengthSec(); // соотношение пикселы/сек (При этом ширин FragmentMain == ширине FragmentMap, иначе ...)!
    }

    /**
     * Width of the plot alone, without the margins. It is 0 until FragmentMain has its scroll
     * view.
     */
    public static int getPlotWidth() {
        return FragmentMain.hsv != null ? (confirmedFullWidth - FragmentMain.hsv.getWidth()) : 0;
    }

    // рисовать
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fills in the width the constructor could not know.
        if (confirmedFullWidth == 0) confirmedFullWidth = getWidth();

        int W = getPlotWidth(), // ширина в пикселах
                H = getHeight(); // высота в пикселах (где ноль скорости)

        // границы
        canvas.drawRect(0, 0, getWidth(), H, border); // не W

        Track T = MainActivity.T;
        // если трек открыт...
        if ((T != null) && (T.dataReady) &&
                (T.firstLoc != null) && (T.lastLoc != null) &&
                (T.trackSegmList != null)) {

            // определить часовой сдвиг по долготе для последней точки трека (UTC hack)
            int track_timezone = Math.round(12 * T.lastLoc.lon / 180);
            // One hour per 15° of longitude, e.g. lon 30.5 gives round(2.03) = 2, which is +2 h.
            tz.setRawOffset(track_timezone * 3600 * 1000);
            // Starts each draw at minute resolution. The format can become finer further on and
            // then stays finer for the rest of this draw.
            SimpleDateFormat curTimeFormat = hhmi;   // формат минуты вдоль оси x
            curTimeFormat.setTimeZone(tz);

            float textHeight = font.getTextSize();

            // время старта маршрута
            long firstTime = T.firstLoc.date.getTime(); // милисекунды

            // ось x: время
            resetKX(); // установить масштаб по оси времени
            int halfWindow = FragmentMain.hsv.getWidth() / 2;

            // ось y: скорость
            float maxSpeed;
            if ((MainActivity.T != null) && (MainActivity.T.dataReady))
                maxSpeed = MainActivity.T.ms5 / 5; // взять дня подстройки размеров фактическую скорость
            else
                maxSpeed = MainActivity.maxPossibleSpeedKmH; // взять дня подстройки размеров возможную
            // Same formula as PlotTrackYAxe, so the speed line matches that scale when both views
            // have the same height.
            float kY = PlotTrackYAxe.k * H / maxSpeed;  // соотношение пикселы/км/ч

            //////////
            lat = new float[W + 1];
            // One slot per plot pixel, 0..W. Static, so a pixel on the plot can be mapped back to
            // a position. Pixels with no point stay 0.
            lon = new float[W + 1];

            // перечислить сегменты (на случай трек содержит разрывы)
            for (ArrayList<TrackLeg> trackSegm : T.trackSegmList) {
                if (trackSegm != null && trackSegm.size() >= 1) {

                    TrackLeg l;

                    l = trackSegm.get(0);
                    float t = (l.date.getTime() - firstTime) / 1000f;
                    int dd = 0;

                    canvas.drawLine(halfWindow, 0, halfWindow, H, axis);

                    String curTime = curTimeFormat.format(l.date);
                    String prevTime = curTime;
                    float halfTimeWidth = font.measureText(curTime) / 2;
                    canvas.drawText(curTime, halfWindow - halfTimeWidth, textHeight, font);

                    // The line starts from zero speed at the segment's first time, so every
                    // segment rises from the baseline.
                    float prevX = t * kX + halfWindow;
                    float prevY = H;

                    // перечислить точки трека
                    for (Iterator<TrackLeg> iterator = trackSegm.iterator(); iterator.hasNext(); ) {
                        l = iterator.next();

                        // точка трека
                        // координаты
                        t = (l.date.getTime() - firstTime) / 1000f;  // секунды

                        // пересчитать из времени и скорости в пикселы: x - время,  y - скорость
                        int x = Math.round(t * kX); // пикселы
                        // x never exceeds W, because t is at most the track length that kX was
                        // derived from.
                        float y = H - l.speed * kY;

                        lat[x] = l.lat;
                        lon[x] = l.lon;

                        float xx = x + halfWindow;
                        canvas.drawLine(prevX, prevY, xx, y, paint);

                        // A new grid line and label are drawn only once 1.5 label widths have
                        // passed since the last one.
                        if (dd > 3 * halfTimeWidth) {
                            canvas.drawLine(xx, 0, xx, H, axis);
                            curTime = curTimeFormat.format(l.date);
                            // A label equal to the previous one means the marks are closer than
                            // the format shows, so the format steps to seconds, then tenths.
                            if (curTime.equals(prevTime)) {
                                if (curTimeFormat == hhmissS) {
                                    // don't increase msec over predefined threshold
                                } else {
                                    // try more precise time format
                                    if (curTimeFormat == hhmi)
                                        curTimeFormat = hhmiss;
                                    else if (curTimeFormat == hhmiss)
                                        curTimeFormat = hhmissS;
                                    curTimeFormat.setTimeZone(tz);
                                    curTime = curTimeFormat.format(l.date);
                                    halfTimeWidth = font.measureText(curTime) / 2;
                                }
                            }
                            canvas.drawText(curTime, xx - halfTimeWidth, textHeight + 2, font);
                            prevTime = curTime;
                            dd = 0;
                        } else
                            dd += xx - prevX;
                        prevX = xx;
                        prevY = y;
                    } // всем точкам сегмента
                } // сегмент непуст
            } // всем сегментам
        } // T
    }

    public void zoomTrack(float zoom, HorizontalScrollView hsv, ZoomControls zoomControls) {
        this.hsv = hsv;
        // The scroll position is kept as a fraction of the width, e.g. 300 of 1200 is 0.25, which
        // becomes 600 at zoom 2.
        float oldPos = 1f * hsv.getScrollX() / getPlotWidth();
        newPlotWidth = Math.round(getPlotWidth() * zoom);
        // Width stays between one screen and 86400 px. The zoom button for the limit that was
        // reached is disabled.
        if (newPlotWidth <= hsv.getWidth()) {
            newPlotWidth = hsv.getWidth();
            if (zoomControls != null) {
                zoomControls.setIsZoomInEnabled(true);
                zoomControls.setIsZoomOutEnabled(false);
            }
        } else if (newPlotWidth >= 86400) {
            newPlotWidth = 86400;
            if (zoomControls != null) {
                zoomControls.setIsZoomInEnabled(false);
                zoomControls.setIsZoomOutEnabled(true);
            }
        } else if (zoomControls != null) {
            zoomControls.setIsZoomInEnabled(true);
            zoomControls.setIsZoomOutEnabled(true);
        }
        newScroll = newPlotWidth * oldPos;
        setMinimumWidth(newPlotWidth + hsv.getWidth()); // длина в пикселах

        // HorizontalScrollView clamps scrollTo to its current content width. When zooming in, the
        // scroll is therefore posted to run later on the UI thread, after the wider layout.
        if (zoom > 1) {
            // nasty trick to force horizontal scroller placed near new calculated position on screen //
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    PlotTrack.this.hsv.post(scrollAfterZoom);
                }
            });
            t.start();
        } else {
            hsv.scrollTo(Math.round(newScroll), 0);
            // The width is committed only together with the scroll, then redrawn with the new kX.
            confirmedFullWidth = newPlotWidth + hsv.getWidth();
            invalidate();
        }
    }

    // nasty trick to force horizontal scroller placed near new calculated position on screen //
    Runnable scrollAfterZoom = new Runnable() {
        @Override
        public void run() {
            hsv.scrollTo(Math.round(newScroll), 0);
            confirmedFullWidth = newPlotWidth + hsv.getWidth();
            invalidate();
        }
    };
}
