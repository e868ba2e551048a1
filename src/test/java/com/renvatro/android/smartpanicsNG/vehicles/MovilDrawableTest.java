/*
 * Tests the marker drawn for a position or vehicle by drawing it into RecordingCanvas, which
 * writes each path, text and bitmap it receives into a string. That string is then compared with
 * the expected sequence. draw builds a position JSON whose GPS time is gpsAgeMin minutes ago and
 * whose last-alert time is alarmAgeMin minutes ago, or absent when that is negative. It binds the
 * JSON with Gson and draws the marker with 100 by 100 bounds.
 */
package com.renvatro.android.smartpanicsNG.vehicles;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccPosicionGPS;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.view.MovilDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The marker that the track map draws for each position: its colours and text by state. */
@RunWith(RobolectricTestRunner.class)
public class MovilDrawableTest {

    /** Records what the marker draws: bubble colours (fill or outline) and texts. */
    static class RecordingCanvas extends Canvas {
        /**
         * Entries are separated by single spaces; draw trims the trailing one.
         */
        final StringBuilder drawn = new StringBuilder();

        @Override
        public void drawPath(Path path, Paint paint) {
            // Only STROKE counts as "line"; FILL and FILL_AND_STROKE both record "fill". Colours
            // are hex ARGB as Integer.toHexString prints them, so opaque white is ffffffff.
            drawn.append(paint.getStyle() == Paint.Style.STROKE ? "line:" : "fill:").append(Integer.toHexString(paint.getColor())).append(' ');
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.append(text).append(':').append(Integer.toHexString(paint.getColor())).append(' ');
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // The bitmap itself is not inspected, only that one was drawn.
            drawn.append("arrow ");
        }
    }

    private static String draw(String speed, String heading, long gpsAgeMin, long alarmAgeMin, boolean history, boolean alarm) {
        long now = System.currentTimeMillis();
        // GPS time uses a millisecond pattern, while the alert time uses
        // AwccPosicionGPS.dateFormat2.
        String json = "{\"gps_iVelocidad\":\"" + speed + "\",\"gps_iRumbo\":\"" + heading + "\",\"gps_isofechahora\":\""
                + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date(now - gpsAgeMin * 60000)) + "\""
                + (alarmAgeMin < 0 ? "" : ",\"sta_dFechaUltimaAlerta\":\""
                + new SimpleDateFormat(AwccPosicionGPS.dateFormat2, Locale.US).format(new Date(now - alarmAgeMin * 60000)) + "\"") + "}";
        MovilDrawable marker = new MovilDrawable(new Gson().fromJson(json, AwccPosicionGPS.class),
                RenvaTroApplication.getAppContext(), history, 5, 10, alarm, 0);
        // Without bounds the marker would have no area to draw into.
        marker.setBounds(0, 0, 100, 100);
        RecordingCanvas canvas = new RecordingCanvas();
        marker.draw(canvas);
        return canvas.drawn.toString().trim();
    }

    private static String hex(int colour) {
        // Resolves a colour resource into the same hex form the canvas records.
        return Integer.toHexString(ContextCompat.getColor(RenvaTroApplication.getAppContext(), colour));
    }

    @Test
    public void markerStateFollowsAlarmAgeSpeedAndHeading() {
        String white = Integer.toHexString(Color.WHITE), black = Integer.toHexString(Color.BLACK);
        // Traced cases: stopped with no alert gives an orange fill with white STOP; stopped with
        // the alarm flag and an alert 2 minutes old gives a white fill, red outline and red STOP;
        // moving with a 2-minute alert gives a red fill and arrow, and with a 30-minute alert a
        // green fill; a 60-minute-old fix drawn outside history with the alarm flag gives a white
        // fill, black outline and black "!".
        assertEquals("fill:" + hex(R.color.orange) + " STOP:" + white, draw("0", "0", 0, -1, true, false));
        assertEquals("fill:" + white + " line:" + hex(R.color.redRenvaTro) + " STOP:" + hex(R.color.redRenvaTro),
                draw("0", "0", 0, 2, true, true));
        assertEquals("fill:" + hex(R.color.redRenvaTro) + " arrow", draw("40", "90", 0, 2, true, false));
        assertEquals("fill:" + hex(R.color.greenRenvaTro) + " arrow", draw("40", "90", 0, 30, true, false));
        assertEquals("fill:" + white + " line:" + black + " !:" + black, draw("40", "90", 60, 30, false, true));

        // The Movil overload, with speed 40 and no dates, draws a green fill and arrow.
        MovilDrawable vehicle = new MovilDrawable(new Gson().fromJson("{\"gps_iVelocidad\":\"40\",\"gps_iRumbo\":\"90\"}", Movil.class),
                RenvaTroApplication.getAppContext(), true, 5, 10, false);
        vehicle.setBounds(0, 0, 100, 100);
        RecordingCanvas canvas = new RecordingCanvas();
        vehicle.draw(canvas);
        assertEquals("fill:" + hex(R.color.greenRenvaTro) + " arrow", canvas.drawn.toString().trim());
    }
}
