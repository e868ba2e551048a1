/*
 * Renders one tracked position as a map marker: a 30dp speech-bubble outline with a tip at the
 * bottom centre, plus a "!" or "STOP" label or an arrow bitmap. Each constructor works out how
 * many minutes have passed since the last alarm and the last GPS fix. From those ages it picks one
 * of four states and parses speed and heading, then builds the arrow or icon bitmap once. The data
 * can come from either a Movil or an AwccPosicionGPS. draw() then chooses a branch from GPS
 * staleness, speed and heading, and colours the bubble by state.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccPosicionGPS;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;

import java.util.Date;

public class MovilDrawable extends Drawable {

    /**
     * Arrow or icon bitmap built once in procesarRumbo, already rotated by rumbo. Its size is read
     * in draw() to centre it.
     */
    private Bitmap bm;
    private int rumbo = 0;
    private int velocidad = 0;
    private Movil movil;
    private AwccPosicionGPS markerConfig;
    /**
     * Minutes since the last alarm, and below, minutes since the last GPS fix. Both are truncated
     * by integer division, so 119 seconds counts as 1 minute.
     */
    private long ageAlarma = 0;
    private long ageGps = 0;
    private final long ONE_MINUTE = 1000 * 60;
    /**
     * Marker width and height in dp; getScaled converts it to pixels for both draw() and the
     * intrinsic size.
     */
    private final int SIZE = 30; // always the same
    private final int TEXT_SIZE = 12; // always the same
    /**
     * The four marker states are assigned by DefineState or its inline copy and switched on in
     * draw(). Every switch there handles all four, so a new state needs a case in each.
     */
    private final int ESTADO_DEFAULT = 0;
    private final int ESTADO_ALERT = 1;
    private final int ESTADO_ACTIVE = 2;
    private final int ESTADO_RED = 3;
    private int estado = ESTADO_DEFAULT;
    private Paint paint;
    private Paint textPaint;
    private int redColor;
    private int greenColor;
    private int orangeColor;
    private Rect rect;
    private Context context;
    /**
     * Both thresholds are in minutes. tiempoVidaAlarma is compared with ageAlarma to choose the
     * state, and tiempoGPS with ageGps to decide whether the fix is stale.
     */
    private int tiempoVidaAlarma;
    private int tiempoGPS;
    /**
     * When true, draw() skips the stale-GPS branch, so historic positions are drawn by speed and
     * heading regardless of their age.
     */
    private boolean history = false;
    /**
     * 1 selects the departure icon, 2 the arrival icon, anything else the heading arrow. The Movil
     * constructors leave it at 0.
     */
    private int bandIconType;

    public MovilDrawable(AwccPosicionGPS markerConfig, Context c, int tiempoGPS, int tiempoVidaAlarma, boolean alarm, int bandIconType) {
        this.tiempoGPS = tiempoGPS;
        this.tiempoVidaAlarma = tiempoVidaAlarma;
        this.markerConfig = markerConfig;
        this.context = c;
        this.bandIconType = bandIconType;
        Date current = new Date();

        long currentDateInMillis = current.getTime();

        redColor = ContextCompat.getColor(c, R.color.redRenvaTro);
        greenColor = ContextCompat.getColor(c, R.color.greenRenvaTro);
        orangeColor = ContextCompat.getColor(c, R.color.orange);

        // With no alarm date, the age becomes minutes since the epoch. That is far beyond any
        // normal lifetime, so the state resolves to ACTIVE or DEFAULT rather than RED or ALERT.
        if(markerConfig.getDateFechaHoraUltimaAlarma() != null){
            long date = markerConfig.getDateFechaHoraUltimaAlarma().getTime();
            ageAlarma = (currentDateInMillis - date) / ONE_MINUTE;
        }else{
            ageAlarma = currentDateInMillis / ONE_MINUTE;
        }

        if(markerConfig.getDateFechaHoraGPS() != null){
            long date = markerConfig.getDateFechaHoraGPS().getTime();
            ageGps = (currentDateInMillis - date) / ONE_MINUTE;
        }else{
            ageGps = currentDateInMillis / ONE_MINUTE;
        }

        // The state must be known before procesarRumbo, because it decides whether the black arrow
        // is used.
        estado = DefineState(alarm);

        try {
            // A speed that is not a plain integer string, such as "12.5", or that is null, falls
            // back to 0. The marker is then drawn as stopped.
            this.velocidad = Integer.parseInt(markerConfig.getVelocidad());
        } catch (Exception e) {
            velocidad = 0;
        }
        procesarRumbo(estado);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);

        textPaint.setTextSize(getScaled(TEXT_SIZE));
        textPaint.setAntiAlias(true);
    }

    public MovilDrawable(Movil m, Context c, int tiempoGPS, int tiempoVidaAlarma, boolean alarm) {
        this.tiempoGPS = tiempoGPS;
        this.tiempoVidaAlarma = tiempoVidaAlarma;
        this.movil = m;
        this.context = c;
        Date current = new Date();
        long currentDateInMillis = current.getTime();

        redColor = ContextCompat.getColor(c, R.color.redRenvaTro);
        greenColor = ContextCompat.getColor(c, R.color.greenRenvaTro);
        orangeColor = ContextCompat.getColor(c, R.color.orange);

        if(m.getFechaHoraUltimaAlarma() != null){
            long date = m.getFechaHoraUltimaAlarma().getTime();
            ageAlarma = (currentDateInMillis - date) / ONE_MINUTE;
        }else{
            ageAlarma = currentDateInMillis / ONE_MINUTE;
        }

        if(m.getFechaHoraGPS() != null){
            long date = m.getFechaHoraGPS().getTime();
            ageGps = (currentDateInMillis - date) / ONE_MINUTE;
        }else{
            ageGps = currentDateInMillis / ONE_MINUTE;
        }

        // Same decision as DefineState, inlined. Example with tiempoVidaAlarma 10: an alarm aged 3
        // minutes gives RED, aged 15 gives ACTIVE. With alarm false, aged 3 gives ALERT, and
        // otherwise the state stays DEFAULT.
        if (alarm) {
            if (ageAlarma < tiempoVidaAlarma) {
                estado = ESTADO_RED;
            } else {
                estado = ESTADO_ACTIVE;
            }
        } else {
            if (ageAlarma < tiempoVidaAlarma) {
                estado = ESTADO_ALERT;
            }
        }

        try {
            this.velocidad = Integer.parseInt(m.getVelocidad());
        } catch (Exception e) {
            velocidad = 0;
        }
        // markerConfig is null in this path, so procesarRumbo reads the heading from the Movil.
        procesarRumbo(estado);
        Log.d("MovilDrawable", m.getNombre() + " - " + ageGps + " - " + ageAlarma + " - " + tiempoGPS + " - " + tiempoVidaAlarma + " - vel:" + m.getVelocidad() + " - rmb " + m.getRumbo() + " - state: " + estado);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);

        textPaint.setTextSize(getScaled(TEXT_SIZE));
        textPaint.setAntiAlias(true);
    }

    public MovilDrawable(Movil m, Context c, boolean history, int tiempoGPS, int tiempoVidaAlarma, boolean alarm) {
        // history is assigned only after the delegated constructor has built the bitmap. This is
        // fine, because only draw() reads it.
        this(m, c, tiempoGPS, tiempoVidaAlarma, alarm);
        this.history = history;
    }

    public MovilDrawable(AwccPosicionGPS markerConfig, Context c, boolean history, int tiempoGPS, int tiempoVidaAlarma, boolean alarm, int bandIconType) {
        this(markerConfig, c, tiempoGPS, tiempoVidaAlarma, alarm, bandIconType);
        this.history = history;
    }

    /**
     * Alarm lifetime rule: within tiempoVidaAlarma minutes an alarm is RED and a non-alarm is
     * ALERT. Past it, an alarm becomes ACTIVE and a non-alarm stays DEFAULT.
     */
    private int DefineState(boolean alarm) {
        int state = ESTADO_DEFAULT;

        if (alarm) {
            if (ageAlarma < tiempoVidaAlarma) {
                state = ESTADO_RED;
            } //después del tiempo de vida de la alarma
            else {
                state = ESTADO_ACTIVE;
            }
        } else {
            if (ageAlarma < tiempoVidaAlarma) {
                state = ESTADO_ALERT;
            }
        }

        return state;
    }

    /**
     * Also stores rumbo for draw(). A heading that fails to parse becomes 0, which keeps the arrow
     * upright and makes a moving marker show "!" instead.
     */
    private void procesarRumbo(int state) {

        Matrix matrix = new Matrix();

        try {
            this.rumbo = Integer.parseInt(markerConfig != null ? markerConfig.getRumbo() : movil.getRumbo());
        }catch (Exception e){
            this.rumbo = 0;
        }
        int icon = R.drawable.map_arrow_2;

        // Departure and arrival icons take priority and are never rotated, even when a heading
        // exists.
        if(bandIconType == 1){ //salida
            icon = R.drawable.icon_salida;
        }else if(bandIconType == 2){
            icon = R.drawable.icon_llegada;
        }else if (rumbo > 0) {
            matrix.postRotate(rumbo);

            // In alarm states the bubble interior is white, so the black arrow variant is used to
            // stay visible.
            if (state == ESTADO_RED || state == ESTADO_ACTIVE) {
                icon = R.drawable.map_arrow_black_2;
            }
        }

        Bitmap imageOriginal = BitmapFactory.decodeResource(RenvaTroApplication.getAppContext().getResources(), icon);
        // The decoded resource is copied to a mutable ARGB_8888 bitmap before the rotated version
        // is created from it.
        bm = imageOriginal.copy(Bitmap.Config.ARGB_8888, true);

        // Rotating by a non-multiple of 90 enlarges the bitmap to hold the turned image. The
        // bitmap is resized to fit, which is why draw() centres it by its own width and height.
        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Example at density 2: size 60px and half 30. The body spans centre ±30 horizontally and
        // runs from centreY−30 to centreY+22, with the tip at centreY+30.
        int height = getScaled(SIZE);
        int width = getScaled(SIZE);

        int halfWidth = width / 2;
        int halfHeight = height / 2;

        // corners of the bubble outline, drawn in this order
        Point top = new Point(getBounds().centerX() + halfWidth, getBounds().centerY() - halfHeight);
        Point upperleft = new Point(getBounds().centerX() - halfWidth, getBounds().centerY() - halfHeight);
        Point lowerleft = new Point(getBounds().centerX() - halfWidth, getBounds().centerY() + halfHeight - getScaled(4));
        Point dentleft = new Point(getBounds().centerX() - getScaled(4), getBounds().centerY() + halfHeight - getScaled(4));
        Point point = new Point(getBounds().centerX(), getBounds().centerY() + halfHeight);
        Point dentright = new Point(getBounds().centerX() + getScaled(4), getBounds().centerY() + halfHeight - getScaled(4));
        Point lowerright = new Point(getBounds().centerX() + halfWidth, getBounds().centerY() + halfHeight - getScaled(4));

        // A stale fix wins over speed and heading and always shows "!". Alarm states draw a white
        // filled bubble and then a coloured outline over it.
        if (ageGps > tiempoGPS && !history) { //el GPS envió la última posición hace mucho
            // In DEFAULT and ALERT the text colour is not set here, so it keeps whatever value
            // textPaint last had, initially white.
            switch (estado) {
                case ESTADO_DEFAULT:
                    paint.setColor(Color.BLACK);
                    drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                    drawText("!", canvas);
                    break;
                case ESTADO_ALERT:
                    paint.setColor(redColor);
                    drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                    drawText("!", canvas);
                    break;
                case ESTADO_ACTIVE:
                    paint.setColor(Color.WHITE);
                    drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                    paint.setColor(Color.BLACK);
                    drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, false);
                    textPaint.setColor(Color.BLACK);
                    drawText("!", canvas);
                    break;
                case ESTADO_RED:
                    paint.setColor(Color.WHITE);
                    drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                    paint.setColor(redColor);
                    drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, false);
                    textPaint.setColor(redColor);
                    drawText("!", canvas);
                    break;
            }
        } else {
            if (velocidad == 0) { //la velocidad está en 0
                // The smaller 8dp size lets "STOP" fit inside the bubble. It is set on the shared
                // textPaint, so it remains in effect for later text drawn with it.
                if(bandIconType == 0) {
                    textPaint.setTextSize(getScaled(8));
                }
                switch (estado) {
                    case ESTADO_DEFAULT:
                        paint.setColor(orangeColor);
                        drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                        if(bandIconType == 0){
                            drawText("STOP", canvas);
                        }
                        break;
                    case ESTADO_ALERT:
                        paint.setColor(redColor);
                        drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                        if(bandIconType == 0){
                            drawText("STOP", canvas);
                        }
                        break;
                    case ESTADO_ACTIVE:
                        paint.setColor(Color.WHITE);
                        drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                        paint.setColor(orangeColor);
                        drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, false);
                        textPaint.setColor(orangeColor);
                        if(bandIconType == 0){
                            drawText("STOP", canvas);
                        }
                        break;
                    case ESTADO_RED:
                        paint.setColor(Color.WHITE);
                        drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                        paint.setColor(redColor);
                        drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, false);
                        textPaint.setColor(redColor);
                        if(bandIconType == 0){
                            drawText("STOP", canvas);
                        }
                        break;
                }
                // With a departure or arrival icon, no text is drawn and the icon is shown in
                // place of "STOP".
                if(bandIconType != 0) {
                    int x = getBounds().centerX() - (bm.getWidth() / 2);
                    // The 2dp upward shift moves the bitmap off centre toward the bubble body,
                    // away from the tip.
                    int y = getBounds().centerY() - (bm.getHeight() / 2) - getScaled(2);

                    canvas.drawBitmap(bm, x, y, new Paint()); //draw the pointer
                }
            } else { //la velocidad del movil no es 0
                // Only a positive heading gets the rotated arrow. A heading of 0 falls through to
                // the "!" marker, even though 0 could be a valid bearing.
                if (rumbo > 0) {
                    switch (estado) {
                        case ESTADO_DEFAULT:
                            paint.setColor(greenColor);
                            drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                            break;
                        case ESTADO_ALERT:
                            paint.setColor(redColor);
                            drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                            break;
                        case ESTADO_ACTIVE:
                            paint.setColor(Color.WHITE);
                            drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                            paint.setColor(Color.BLACK);
                            drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, false);
                            textPaint.setColor(Color.BLACK);
                            break;
                        case ESTADO_RED:
                            paint.setColor(Color.WHITE);
                            drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                            paint.setColor(redColor);
                            drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, false);
                            textPaint.setColor(redColor);
                            break;
                    }
                    int x = getBounds().centerX() - (bm.getWidth() / 2);
                    int y = getBounds().centerY() - (bm.getHeight() / 2) - getScaled(2);

                    canvas.drawBitmap(bm, x, y, new Paint()); //draw the pointer
                } else { //la posición es nueva, y sin rumbo
                    switch (estado) {
                        case ESTADO_DEFAULT:
                            paint.setColor(Color.BLACK);
                            drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                            drawText("!", canvas);
                            break;
                        case ESTADO_ALERT:
                            paint.setColor(redColor);
                            drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                            drawText("!", canvas);
                            break;
                        case ESTADO_ACTIVE:
                            paint.setColor(Color.WHITE);
                            drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                            paint.setColor(Color.BLACK);
                            drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, false);
                            textPaint.setColor(Color.BLACK);
                            drawText("!", canvas);
                            break;
                        case ESTADO_RED:
                            paint.setColor(Color.WHITE);
                            drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, true);
                            paint.setColor(redColor);
                            drawBubble(canvas, top, upperleft, lowerleft, dentleft, point, dentright, lowerright, paint, false);
                            textPaint.setColor(redColor);
                            drawText("!", canvas);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Centres the label horizontally from its measured width. Placing the baseline a third of the
     * text height below centre roughly centres it vertically. Example: bounds 20×12 at centre
     * (50,50) draws at x=40, baseline y=54.
     */
    private void drawText(String text, Canvas c) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        c.drawText(text, getBounds().centerX() - (bounds.width() / 2), getBounds().centerY() + (bounds.height() / 3), textPaint);
    }

    /**
     * Traces the outline clockwise on screen: top-right, top-left, down the left side, in to the
     * left dent, to the tip, out to the right dent, up the right side, and back. Fill mode paints
     * the interior and the edge. Outline mode strokes only the edge, drawn over an earlier white
     * fill for the alarm states.
     */
    private void drawBubble(Canvas c, Point top, Point upperleft, Point lowerleft, Point dentleft, Point point, Point dentright, Point lowerright, Paint paint, boolean fill) {
        Path bubble = new Path();
        if (fill) {
            bubble.setFillType(Path.FillType.EVEN_ODD);
        }

        paint.setStyle(fill ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);

        // The stroke is centred on the path, so a 2dp stroke reaches 1dp beyond the outline. The
        // filled bubble is therefore slightly larger than the nominal size.
        paint.setStrokeWidth(getScaled(2));

        bubble.moveTo(top.x, top.y);
        bubble.lineTo(upperleft.x, upperleft.y);
        bubble.lineTo(lowerleft.x, lowerleft.y);
        bubble.lineTo(dentleft.x, dentleft.y);
        bubble.lineTo(point.x, point.y);
        bubble.lineTo(dentright.x, dentright.y);
        bubble.lineTo(lowerright.x, lowerright.y);
        bubble.lineTo(top.x, top.y);
        bubble.close();

        c.drawPath(bubble, paint);
    }

    /**
     * Empty: alpha requested by the host has no effect, and the paints keep their own opaque
     * colours.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the area outside the bubble outline is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Converts dp to pixels with rounding to nearest. Example: 12dp at density 2.625 is 31.5, plus
     * 0.5 gives 32px. The application context is used, so no Context instance is needed.
     */
    int getScaled(int s) {
        float density = RenvaTroApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) ((s * density) + 0.5f);
    }

    @Override
    public int getIntrinsicHeight() {
        // Width and height are equal, giving square bounds whose centre draw() uses as the
        // bubble's centre.
        return getScaled(SIZE);
    }

    @Override
    public int getIntrinsicWidth() {
        return getScaled(SIZE);
    }

}
