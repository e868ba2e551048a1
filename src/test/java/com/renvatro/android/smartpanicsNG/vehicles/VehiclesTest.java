/*
 * Robolectric tests for the vehicles tab, its state filter, the vehicle detail and the track map,
 * run on data from the test server after AcctSupport.login in setUp. Detail and map fragments are
 * placed alone in a bare AppCompatActivity by host. Loaded data is awaited with waitUntil, because
 * lists, photos and tracks arrive asynchronously. The map tests count overlays to know a track has
 * loaded, then step through positions with the SeekBar and change the date range through
 * AlertDialogs found with pick and searched by datePicker.
 */
package com.renvatro.android.smartpanicsNG.vehicles;

import static com.renvatro.android.smartpanicsNG.TestSupport.follow;
import static com.renvatro.android.smartpanicsNG.TestSupport.server;
import static com.renvatro.android.smartpanicsNG.TestSupport.visibleText;
import static com.renvatro.android.smartpanicsNG.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.accounts.AcctSupport;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.tvehicles.detail.VehicleDetailFragment;
import com.renvatro.android.smartpanicsNG.features.tvehicles.detail.VehicleDetailMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {

    @Before
    public void setUp() {
        AcctSupport.login();
    }

    private static Activity host(androidx.fragment.app.Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously into the content view, so its views exist when
        // host returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private static Movil movil(String json) {
        return new Gson().fromJson(json, Movil.class);
    }

    @Test
    public void vehiclesTabFiltersByStateAndOpensTheVehicle() {
        Activity home = AcctSupport.showTab(2);
        // The list loads asynchronously. A row shows the name and plate on separate lines.
        waitUntil(() -> visibleText(home).contains("Moto reparto"));
        assertTrue(visibleText(home).contains("Camioneta Ranger\nAC123BD") && visibleText(home).contains("Collar Toby"));

        home.findViewById(R.id.button_action).performClick();
        // The filter button's intent is kept, so the filter screen can be built from it and its
        // result fed back to home.
        Intent asked = Shadows.shadowOf(home).getNextStartedActivity();
        Activity filter = Robolectric.buildActivity(com.renvatro.android.smartpanicsNG.features.tvehicles.FiltroEstadoMovilesCuentaActivity.class, asked).setup().get();
        RecyclerView states = filter.findViewById(R.id.listMoviles);
        ((CheckBox) states.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.check)).performClick();
        filter.findViewById(R.id.buttonAccept).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(filter).getResultCode());
        // receiveResult hands the filter's result intent to home as if it came back from the asked
        // intent. Idling one second then lets home refresh, leaving the pickup and dropping the
        // motorbike.
        Shadows.shadowOf(home).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(visibleText(home).contains("Camioneta Ranger") && !visibleText(home).contains("Moto reparto"));

        // A second filter screen built from the same intent must report RESULT_CANCELED when
        // backed out of.
        Activity back = Robolectric.buildActivity(com.renvatro.android.smartpanicsNG.features.tvehicles.FiltroEstadoMovilesCuentaActivity.class, asked).setup().get();
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(back).getResultCode());

        // Clicking the first row of the filtered list must open a detail showing the plate and a
        // battery of 95.
        Shadows.shadowOf((ListView) home.findViewById(R.id.list)).performItemClick(0);
        Activity detail = follow(home);
        String text = visibleText(detail);
        assertTrue(text, text.contains("Camioneta Ranger") && text.contains("Patente: AC123BD") && text.contains("Batería: 95"));
    }

    @Test
    public void detailHidesEmptyAndZeroRowsAndShowsThePhoto() {
        // Speed "0", an empty battery and missing date and brand must each hide both the value row
        // and its separator. Odometer and plate stay visible.
        Activity shown = host(VehicleDetailFragment.newInstance(movil("{\"cue_cnombre\":\"Ranger\",\"gps_iVelocidad\":\"0\","
                + "\"mov_cbateria\":\"\",\"mov_codometro\":\"48211\",\"mov_cpatente\":\"AC123BD\",\"mov_cfoto\":\"movil2001.jpg\"}")));
        for (int id : new int[]{R.id.textVelocidad, R.id.textVelocidadSeparador, R.id.textBateria, R.id.textBateriaSeparador,
                R.id.textFecha, R.id.textFechaSeparador, R.id.textMarca, R.id.textMarcaSeparador}) {
            assertEquals(View.GONE, shown.findViewById(id).getVisibility());
        }
        String text = visibleText(shown);
        assertTrue(text, text.contains("Odómetro: 48211") && text.contains("Patente: AC123BD"));
        // The photo loads asynchronously. Each poll advances the main looper by 250 ms so posted
        // work can finish before the visibility check.
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return shown.findViewById(R.id.imagePhoto).getVisibility() == View.VISIBLE;
        });
    }

    private static AlertDialog pick(Activity screen, int button) {
        // Idling lets the click's dialog open before it is fetched as the latest one.
        screen.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static DatePicker datePicker(View view) {
        // Depth-first search that returns the first DatePicker in the view tree, or null if there
        // is none.
        if (view instanceof DatePicker) return (DatePicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker found = datePicker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void mapShowsTheTrackStepsThroughPositionsAndPicksDates() {
        Activity map = host(VehicleDetailMapFragment.newInstance(movil("{\"cue_iid\":\"2001\",\"cue_cnombre\":\"Ranger\"}")));
        TextView indicator = map.findViewById(R.id.position_indicator_text);
        MapView mapView = map.findViewById(R.id.fra_mov_mapview);
        SeekBar seek = map.findViewById(R.id.seek_bar_position);
        // Overlays equal positions plus two, so 5 means this account's three positions have
        // loaded. The SeekBar max equals the position count: progress i shows "i+1 / n" and
        // progress n shows the overview.
        waitUntil(() -> mapView.getOverlays().size() == 5);
        assertEquals("Vista general", indicator.getText().toString());
        assertEquals(3, seek.getMax());

        seek.setProgress(0);
        assertEquals("1 / 3", indicator.getText().toString());
        // A single-position step leaves one overlay on the map.
        assertEquals(1, mapView.getOverlays().size());
        seek.setProgress(3);
        assertEquals("Vista general", indicator.getText().toString());

        Date before = new Date();
        DatePicker to = datePicker(pick(map, R.id.button_dateTo).getWindow().getDecorView());
        // The to-date picker must end at now, within a minute, and start more than 86,000,000 ms,
        // about 23.9 hours, earlier.
        assertTrue(Math.abs(to.getMaxDate() - before.getTime()) < 60000 && to.getMinDate() < before.getTime() - 86000000L);
        // Closes the to-date dialog before opening the from-date one.
        ShadowDialog.getLatestDialog().dismiss();
        AlertDialog from = pick(map, R.id.button_dateFrom);
        DatePicker fromPicker = datePicker(from.getWindow().getDecorView());
        assertTrue(Math.abs(fromPicker.getMaxDate() - before.getTime()) < 60000);
        Calendar fourDaysAgo = Calendar.getInstance();
        fourDaysAgo.add(Calendar.DATE, -4);
        // Moving the start four days back and confirming reloads the track; the SeekBar max
        // growing to 4 shows a fourth position arrived. The from button must then show the chosen
        // date as dd/MM/yyyy.
        fromPicker.updateDate(fourDaysAgo.get(Calendar.YEAR), fourDaysAgo.get(Calendar.MONTH), fourDaysAgo.get(Calendar.DAY_OF_MONTH));
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> seek.getMax() == 4);
        assertTrue(((TextView) map.findViewById(R.id.button_dateFrom)).getText().toString()
                .contains(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(fourDaysAgo.getTime())));
    }

    @Test
    public void northSouthTrackWithoutMillisecondsFitsAndSteps() {
        // Positions are sent with times that have no milliseconds, 10 and 20 minutes old, at
        // latitudes -34.60 and -34.65 on the same longitude with heading 180, which makes a
        // north-south track.
        SimpleDateFormat noMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        for (int i = 0; i < 2; i++) {
            String at = noMillis.format(new Date(System.currentTimeMillis() - (i + 1) * 600000L));
            server().add("positions", "{\"gps_idCuenta\":2098,\"gps_rLatitud\":" + (-34.60 - i * 0.05) + ",\"gps_rLongitud\":-58.40,"
                    + "\"gps_iVelocidad\":30,\"gps_iRumbo\":180,\"gps_isofechahora\":\"" + at + "\",\"gps_isorawfechahora\":\"" + at
                    + "\",\"gps_tRawfechahora\":\"" + at + "\",\"sta_dFechaUltimaAlerta\":\"\"}");
        }
        Activity map = host(VehicleDetailMapFragment.newInstance(movil("{\"cue_iid\":\"2098\"}")));
        TextView indicator = map.findViewById(R.id.position_indicator_text);
        MapView mapView = map.findViewById(R.id.fra_mov_mapview);
        // Four overlays means both positions have loaded; idling five seconds lets the map finish
        // fitting before its bounds are read.
        waitUntil(() -> mapView.getOverlays().size() == 4);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        BoundingBox shown = mapView.getBoundingBox();
        // The visible box must cover both latitudes.
        assertTrue(shown.toString(), shown.getLatNorth() >= -34.60 && shown.getLatSouth() <= -34.65);
        ((SeekBar) map.findViewById(R.id.seek_bar_position)).setProgress(1);
        assertEquals("2 / 2", indicator.getText().toString());

        // Account 2099 has no positions, so the map must show the empty message and hide the
        // SeekBar.
        Activity none = host(VehicleDetailMapFragment.newInstance(movil("{\"cue_iid\":\"2099\"}")));
        TextView empty = none.findViewById(R.id.position_indicator_text);
        waitUntil(() -> empty.getText().toString().equals("No hay información para mostrar"));
        assertEquals(View.GONE, none.findViewById(R.id.seek_bar_position).getVisibility());
    }
}
