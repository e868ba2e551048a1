/*
 * Robolectric tests for the screens of a single account: information, event images, historical
 * report and smart panic device detail. Each test logs in, then reaches a screen through
 * AccountsTest.openModule and TestSupport.follow, or launches it directly with open. Replies from
 * server() arrive asynchronously, so checks wait on the visible text rather than reading it at
 * once. Failure paths point the app at port 1 and later restore server().port(); server().add
 * queues a reply before the screen that reads it is opened.
 */
package com.renvatro.android.smartpanicsNG.accounts;

import static com.renvatro.android.smartpanicsNG.TestSupport.follow;
import static com.renvatro.android.smartpanicsNG.TestSupport.server;
import static com.renvatro.android.smartpanicsNG.TestSupport.visibleText;
import static com.renvatro.android.smartpanicsNG.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.taccount.DetalleSmartPanicCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.events.DetalleImagenEventoCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.events.images.ImagenesEventoCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.events.observations.ObservacionesEventoCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.information.InformacionCuentaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() {
        // login waits until the user token is set, so every request made by the screens below
        // already carries it.
        AcctSupport.login();
    }

    /**
     * Builds the Intent with ID_CUENTA, a fixed TITLE of "Cuenta" and INFO, then runs setup
     * (create, start, resume) so requests started in onCreate are already under way on return. id
     * and info may be null, which the device detail test uses to feed INFO alone.
     */
    private static Activity open(Class<? extends Activity> type, String id, String info) {
        Intent intent = new Intent(RenvaTroApplication.getAppContext(), type)
                .putExtra("ID_CUENTA", id).putExtra("TITLE", "Cuenta").putExtra("INFO", info);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void informationShowsAccountDataAndRetriesAfterAFailure() {
        // openModule(0) clicks the first module row; follow returns the activity that click
        // started, here the information screen.
        Activity info = follow(AccountsTest.openModule(0));
        waitUntil(() -> visibleText(info).contains("C-1001   Activa"));
        String text = visibleText(info);
        assertTrue(text, text.contains("Av. Rivadavia 4520") && text.contains("Caballito, Buenos Aires (1424)")
                && text.contains("Domicilio") && text.contains("1148001001"));

        // With port 1 the next load fails, which the wait below proves by the retry layout
        // appearing while the scroll view stays gone.
        RenvaTroApplication.getAppServerData().setPort(1);
        // Reusing the INFO of the screen that loaded makes the account id the only difference from
        // the successful case.
        Activity failed = open(InformacionCuentaActivity.class, "1002", info.getIntent().getStringExtra("INFO"));
        waitUntil(() -> failed.findViewById(R.id.layoutReintentar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, failed.findViewById(R.id.scrollView).getVisibility());
        // The port must be restored before the click, or the retried request would fail again and
        // the wait for account 1002 would time out.
        RenvaTroApplication.getAppServerData().setPort(server().port());
        failed.findViewById(R.id.buttonReintentar).performClick();
        waitUntil(() -> visibleText(failed).contains("C-1002   Activa"));
    }

    /**
     * Calls the refresh listener kept in SwipeRefreshLayout's private mListener field through
     * reflection, the same callback a swipe gesture ends in; renaming that field in the library
     * breaks this helper.
     */
    private static void pull(Activity screen) throws Exception {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeContainer);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void eventImagesListRefreshesAndOpensTheImage() throws Exception {
        Activity images = follow(AccountsTest.openModule(2));
        waitUntil(() -> visibleText(images).contains("cam1_0002"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SwipeRefreshLayout swipe = images.findViewById(R.id.swipeContainer);
        pull(images);
        // Right after the pull the adapter holds no rows, so the list is emptied before the new
        // reply arrives; the wait then needs the rows back and the spinner off.
        assertEquals(0, ((ListView) images.findViewById(R.id.list)).getAdapter().getCount());
        waitUntil(() -> visibleText(images).contains("cam1_0002") && !swipe.isRefreshing());

        // Row 0 is cam1_0001; %5C is the URL encoding of a backslash, so the expected URL carries
        // the folder video\1001\ev1 escaped.
        Shadows.shadowOf((ListView) images.findViewById(R.id.list)).performItemClick(0);
        Activity detail = follow(images);
        String url = detail.getIntent().getStringExtra(DetalleImagenEventoCuentaActivity.INFO);
        assertTrue(url, url.contains("Path=video%5C1001%5Cev1") && url.contains("filename=cam1_0001.jpg"));
        // Each check advances the main looper 250 ms so the image load can finish and hide the
        // progress view; no toast afterwards means the load raised no error.
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return detail.findViewById(R.id.progress).getVisibility() == View.GONE;
        });
        assertTrue(ShadowToast.getTextOfLatestToast() == null);
    }

    @Test
    public void eventImagesStopTheSpinnerOnABadReplyAndToastAFailure() throws Exception {
        // Queues one image, ok_1, for account 1008 so the first load of that screen has a known
        // row to wait for.
        server().add("eventImages", "{\"cue_iid\":\"1008\",\"ime_ccarpeta\":\"f\",\"ime_carchivo\":\"ok_1\",\"ime_tfechahora\":\"\"}");
        Activity images = open(ImagenesEventoCuentaActivity.class, "1008", null);
        waitUntil(() -> visibleText(images).contains("ok_1"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // In this reply ime_ccarpeta is an object instead of a string; the test only requires that
        // the refresh spinner still stops.
        server().add("eventImages", "{\"cue_iid\":\"1008\",\"ime_ccarpeta\":{\"bad\":1}}");
        pull(images);
        ShadowLooper.idleMainLooper();
        SwipeRefreshLayout swipe = images.findViewById(R.id.swipeContainer);
        waitUntil(() -> !swipe.isRefreshing());

        // With port 1, the images screen for account 1001 cannot connect and must report it
        // through the "Error de conexión" toast.
        RenvaTroApplication.getAppServerData().setPort(1);
        open(ImagenesEventoCuentaActivity.class, "1001", null);
        waitUntil(() -> "Error de conexión".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void historicalReportListsEventsByDayAndOpensObservations() {
        Activity report = follow(AccountsTest.openModule(3));
        waitUntil(() -> visibleText(report).contains("Apertura"));
        // recent is three hours ago and older 24 hours ago, both as dd/MM/yyyy. At 10:00 they are
        // today and yesterday, so the recent header must come before Panico and the older header
        // must sit between Panico and Apertura. At 01:00 both fall on yesterday and only the first
        // check applies.
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String recent = day.format(new Date(System.currentTimeMillis() - 3 * 3600000L));
        String older = day.format(new Date(System.currentTimeMillis() - 86400000L));
        String text = visibleText(report);
        // The list must not contain SMARTPANICS, and Panico must come before Apertura.
        int panico = text.indexOf("Panico"), apertura = text.indexOf("Apertura");
        assertTrue(text, text.indexOf(recent) < panico && panico < apertura && !text.contains("SMARTPANICS"));
        assertTrue(text, recent.equals(older) || (panico < text.indexOf(older) && text.indexOf(older) < apertura));

        ListView list = report.findViewById(R.id.list);
        // Row 1 opens an event with a stored observation; the last row opens one with none, where
        // the empty label shows and the recycler is hidden.
        Shadows.shadowOf(list).performItemClick(1);
        Activity observations = follow(report);
        assertTrue(observations instanceof ObservacionesEventoCuentaActivity);
        assertTrue(visibleText(observations).contains("Se llamo al titular, falsa alarma."));
        Shadows.shadowOf(list).performItemClick(list.getCount() - 1);
        Activity empty = follow(report);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.observaciones_is_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.rv_observaciones_evento).getVisibility());
    }

    @Test
    public void smartPanicDetailShowsTheDeviceSettingsAndClosesOnBadJson() {
        // The device detail starts only after a request completes, so the test waits for a started
        // activity instead of following at once.
        Activity cuenta = AccountsTest.openModule(4);
        waitUntil(() -> Shadows.shadowOf(cuenta).peekNextStartedActivity() != null);
        String text = visibleText(follow(cuenta));
        for (String shown : new String[]{"Ana Perez", "1155550000", "device-imei", "aperez", "Disponible (inactivo)",
                "500m", "15'", "Sí", "5", "Visible"}) {
            assertTrue(shown + " in " + text, text.contains(shown));
        }
        // A minimal INFO: trackingEnabled 2 must show "Disponible (activo)", groupEnabled 0 "No"
        // and btnHomePanico 0 "Oculto".
        String other = visibleText(open(DetalleSmartPanicCuentaActivity.class, null,
                "{\"nombre\":\"X\",\"trackingEnabled\":2,\"groupEnabled\":0,\"btnHomePanico\":0}"));
        assertTrue(other, other.contains("Disponible (activo)") && other.contains("No\n") && other.contains("Oculto"));
        // An INFO holding only trackingEnabled 0, and text that is not JSON, both leave the screen
        // finishing right after setup.
        assertTrue(open(DetalleSmartPanicCuentaActivity.class, null, "{\"trackingEnabled\":0}").isFinishing());
        assertTrue(open(DetalleSmartPanicCuentaActivity.class, null, "not json").isFinishing());
    }
}
