package com.renvatro.android.smartpanicsNG.vehicles;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccPosicionGPS;
import com.renvatro.android.smartpanicsNG.features.view.MovilDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovilDrawableTest {

    private static String ago(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** Draws the marker and returns {fill colour inside the bubble, colour of its left border}. */
    private static int[] draw(int alarmAge, int gpsAge, int speed, boolean alarm, boolean history) {
        AwccPosicionGPS position = new Gson().fromJson("{\"gps_iVelocidad\":\"" + speed + "\",\"gps_iRumbo\":\"90\",\"gps_isofechahora\":\""
                + ago(gpsAge) + "\",\"sta_dFechaUltimaAlerta\":\"" + (alarmAge < 0 ? "" : ago(alarmAge)) + "\"}", AwccPosicionGPS.class);
        MovilDrawable marker = new MovilDrawable(position, RenvaTroApplication.getAppContext(), history, 5, 10, alarm, 0);
        int size = marker.getIntrinsicWidth();
        Bitmap bitmap = Bitmap.createBitmap(size + 10, size + 10, Bitmap.Config.ARGB_8888);
        marker.setBounds(0, 0, size + 10, size + 10);
        marker.draw(new Canvas(bitmap));
        int edge = 5 + size / 10;
        return new int[]{bitmap.getPixel(edge + 3, edge + 3) | 0xFF000000, bitmap.getPixel(5, size / 2) | 0xFF000000};
    }

    @Test
    public void markerColourFollowsAlarmAgeSpeedAndStaleness() {
        Context c = RenvaTroApplication.getAppContext();
        int red = ContextCompat.getColor(c, R.color.redRenvaTro) | 0xFF000000;
        assertEquals(ContextCompat.getColor(c, R.color.greenRenvaTro) | 0xFF000000, draw(-1, 1, 40, false, true)[0]);
        assertEquals(ContextCompat.getColor(c, R.color.orange) | 0xFF000000, draw(-1, 1, 0, false, true)[0]);
        assertEquals(red, draw(2, 1, 40, false, true)[0]);
        int[] alarmed = draw(2, 1, 40, true, true);
        assertEquals(Color.WHITE, alarmed[0]);
        assertEquals(red, alarmed[1]);
        int[] oldAlarm = draw(60, 1, 40, true, true);
        assertEquals(Color.WHITE, oldAlarm[0]);
        assertEquals(Color.BLACK, oldAlarm[1]);
        assertEquals(Color.BLACK, draw(-1, 60, 40, false, false)[0]);
        assertEquals(ContextCompat.getColor(c, R.color.greenRenvaTro) | 0xFF000000, draw(-1, 60, 40, false, true)[0]);
    }
}
