/*
 * Robolectric tests of geofence creation. They run from the home screen's group tab (position 3),
 * from a vehicle's screen reached through the vehicles tab (position 2), and from the editor
 * opened directly. Each test checks the JSON bodies the test server received under the kinds
 * "geofence", "geofence-movil" and "pet", read through last. shows matches list rows by their
 * exact string, vehicleEditor and editor open the editor, and drag and longPress act on the seek
 * bar and the osmdroid map the way a user would.
 */
package com.renvatro.android.smartpanicsNG.geo;

import static com.renvatro.android.smartpanicsNG.TestSupport.follow;
import static com.renvatro.android.smartpanicsNG.TestSupport.server;
import static com.renvatro.android.smartpanicsNG.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.tgroup.GrupoFragment;
import com.renvatro.android.smartpanicsNG.features.tgroup.geofence.CrearGeocercaActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.MovilesFragment;
import com.renvatro.android.smartpanicsNG.utils.EsriTileSource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    @Test
    public void groupTabCreatesAGeofenceAtTheTrackedPositionAndReloads() throws Exception {
        HomeActivity home = Geo.home().get();
        GrupoFragment tab = Geo.tab(home, 3, GrupoFragment.class);
        ListView list = tab.getView().findViewById(R.id.list);
        waitUntil(() -> shows(list, "Casa"));
        String imei = RenvaTroApplication.getAppGlobalData().getImei();
        // Adds a tracked position for this device's IMEI, which the editor is expected to use as
        // the centre; the sent longitude -58.45 comes from it.
        server().add("trackPositions", "{\"sp_cIMEI\":\"" + imei + "\",\"sp_rLatitud\":-34.62,\"sp_rLongitud\":-58.45}");

        tab.getView().findViewById(R.id.button_action).performClick();
        Intent started = Shadows.shadowOf(home).peekNextStartedActivity();
        Activity editor = follow(home);
        // Confirms the alert the editor shows on opening, before the map is used.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapView map = editor.findViewById(R.id.fra_mov_mapview);
        // Waits for the map's three overlays before the name and radius are set.
        waitUntil(() -> map.getOverlays().size() == 3);
        ((EditText) editor.findViewById(R.id.inputName)).setText("Colegio");
        // Progress 150 becomes a radius of 350, because the editor reports the progress plus 200
        // metres (the last test's 400 also gives 600 m).
        drag(editor, 150);
        editor.findViewById(R.id.btnAccept).performClick();

        waitUntil(editor::isFinishing);
        JSONObject sent = new JSONObject(last("geofence"));
        assertEquals(imei, sent.getString("imei"));
        assertEquals("Colegio", sent.getString("nombre"));
        assertEquals(350, sent.getLong("radio"));
        assertEquals(-58.45, sent.getDouble("longitud"), 1e-9);
        // Robolectric does not deliver activity results on its own, so RESULT_OK is passed back to
        // the home screen for the started intent, which should reload the list.
        Shadows.shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent());
        waitUntil(() -> shows(list, "Colegio"));
    }

    @Test
    public void tappedPolygonIsSavedWithoutCentreOrRadius() throws Exception {
        HomeActivity home = Geo.home().get();
        ListView list = Geo.tab(home, 3, GrupoFragment.class).getView().findViewById(R.id.list);
        waitUntil(() -> shows(list, "Trabajo"));
        // The second row is the polygon geofence "Trabajo"; its position is also passed as the row
        // id.
        list.performItemClick(null, 1, 1);
        Activity editor = follow(home);
        assertFalse(editor.findViewById(R.id.radio).isShown());
        editor.findViewById(R.id.btnAccept).performClick();

        waitUntil(editor::isFinishing);
        JSONObject sent = new JSONObject(last("geofence"));
        assertEquals("502", sent.getString("id"));
        // A polygon is sent with its id and without a radius field.
        assertFalse(sent.has("radio"));
    }

    @Test
    public void vehicleScreensCreateAPetGeofenceOutOfCoverageAndAnAccountGeofence() throws Exception {
        Activity editor = vehicleEditor("Collar Toby");
        ((EditText) editor.findViewById(R.id.inputName)).setText("Plaza");
        // This point is outside the coverage area, so Accept must first ask for confirmation.
        longPress(editor, new GeoPoint(-34.40, -58.43));
        int before = server().received("geofence-movil").size();
        editor.findViewById(R.id.btnAccept).performClick();
        AlertDialog outside = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.geofence_out_of_coverage_area), Shadows.shadowOf(outside).getMessage().toString());
        // Comparing the count taken before Accept shows that nothing is sent until the dialog's
        // positive button is pressed.
        assertEquals(before, server().received("geofence-movil").size());
        outside.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(editor::isFinishing);
        // For a pet collar the saved metadata carries a radius of 200, and a pet request is also
        // sent with account 2003.
        assertTrue(new JSONObject(last("geofence-movil")).getString("metaData").contains("\"Radius\":200"));
        assertEquals(2003, new JSONObject(last("pet")).getInt("cuentaId"));
        assertTrue(Shadows.shadowOf(editor).getResultIntent().getBooleanExtra(CrearGeocercaActivity.IS_TG_GEOFENCE, false));

        int pets = server().received("pet").size();
        Activity account = vehicleEditor("Camioneta Ranger\nAC123BD");
        // On an account vehicle the enabled checkbox cannot be changed.
        assertFalse(account.findViewById(R.id.checkEnabled).isEnabled());
        ((EditText) account.findViewById(R.id.inputName)).setText("Taller");
        longPress(account, new GeoPoint(-34.61, -58.43));
        account.findViewById(R.id.btnAccept).performClick();
        waitUntil(account::isFinishing);
        JSONObject sent = new JSONObject(last("geofence-movil"));
        assertEquals("Taller", sent.getString("name"));
        assertEquals("DEALER1", sent.getString("dealer"));
        // The pet request count is unchanged, so an account vehicle sends no pet request.
        assertEquals(pets, server().received("pet").size());
    }

    @Test
    public void editorChecksNameCentreAndRadiusAndCentresOnAFoundAddress() throws Exception {
        Activity editor = editor(new Intent().putExtra("IMEI", "device-imei").putExtra("RADIO", 100L));
        TextView label = editor.findViewById(R.id.labelDistance);
        // With a RADIO extra of 100 the label still starts at 200 m.
        assertEquals("200 m", label.getText().toString());
        drag(editor, 400);
        assertEquals("600 m", label.getText().toString());
        editor.findViewById(R.id.btnAccept).performClick();
        // Accept checks the name first, then the centre, showing a toast for the first one
        // missing.
        assertEquals(editor.getString(R.string.complete_name), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.inputName)).setText("Feria");
        editor.findViewById(R.id.btnAccept).performClick();
        assertEquals(editor.getString(R.string.complete_location), ShadowToast.getTextOfLatestToast());
        MapView map = editor.findViewById(R.id.fra_mov_mapview);
        editor.findViewById(R.id.act_crea_geofence_btn_satelite).performClick();
        assertTrue(map.getTileProvider().getTileSource() instanceof EsriTileSource);

        editor.findViewById(R.id.act_crea_geofence_btn_search_address).performClick();
        Intent started = Shadows.shadowOf(editor).peekNextStartedActivity();
        Activity search = follow(editor);
        ((EditText) search.findViewById(R.id.edit_address)).setText("bolivar");
        search.findViewById(R.id.button_search).performClick();
        ListView found = search.findViewById(R.id.list);
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        // Passes the search screen's result intent back to the editor by hand, which sets the
        // centre the sent latitude of -34.6225 comes from.
        Shadows.shadowOf(editor).receiveResult(started, Activity.RESULT_OK, Shadows.shadowOf(search).getResultIntent());
        editor.findViewById(R.id.btnAccept).performClick();

        waitUntil(editor::isFinishing);
        JSONObject sent = new JSONObject(last("geofence"));
        assertEquals(-34.6225, sent.getDouble("latitud"), 1e-9);
        assertEquals(600, sent.getLong("radio"));
    }

    /**
     * Items are compared with equals, so a row matches only if its item is that exact string.
     */
    private static boolean shows(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) if (name.equals(list.getItemAtPosition(i))) return true;
        return false;
    }

    /** The new-geofence action of a vehicle's screen, opened from the home screen's vehicles tab. */
    private static Activity vehicleEditor(String row) {
        HomeActivity home = Geo.home().get();
        ListView list = Geo.tab(home, 2, MovilesFragment.class).getView().findViewById(R.id.list);
        waitUntil(() -> shows(list, row));
        // Clicks every row whose item equals the label, using the position as both position and
        // id.
        for (int i = 0; i < list.getCount(); i++) if (row.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        Activity vehicle = follow(home);
        vehicle.findViewById(R.id.button_new_geofence).performClick();
        return follow(vehicle);
    }

    private static Activity editor(Intent extras) {
        Geo.home();
        Intent intent = new Intent(RenvaTroApplication.getAppContext(), CrearGeocercaActivity.class).putExtras(extras);
        return Robolectric.buildActivity(CrearGeocercaActivity.class, intent).setup().get();
    }

    /**
     * Returns the newest body of that kind; an empty list throws IndexOutOfBoundsException.
     */
    private static String last(String kind) {
        List<String> list = server().received(kind);
        return list.get(list.size() - 1);
    }

    private static void drag(Activity editor, int position) {
        SeekBar bar = editor.findViewById(R.id.seekBarDistance);
        bar.setProgress(position);
        // The listener is called directly with fromUser true, the way a user's drag would report
        // it.
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, position, true);
    }

    /** A long press on the map, as osmdroid hands it to the screen's receiver. */
    private static void longPress(Activity editor, GeoPoint point) throws Exception {
        MapView map = editor.findViewById(R.id.fra_mov_mapview);
        // Reads the private mReceiver of the map's first overlay; the cast assumes that overlay is
        // the MapEventsOverlay.
        Field receiver = MapEventsOverlay.class.getDeclaredField("mReceiver");
        receiver.setAccessible(true);
        ((MapEventsReceiver) receiver.get(map.getOverlays().get(0))).longPressHelper(point);
    }
}
