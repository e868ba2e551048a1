/*
 * Robolectric tests of the nearby-events screen. The first test opens the screen from the home
 * drawer's menu row with a GPS fix in place and passes it a GoogleMap backed by reflection
 * proxies. It checks three markers (the user's own position and two events), the width of the
 * camera bounds, and that images use at most one new Picasso dispatcher thread. The second test
 * shows the events while location permission is denied and the account search fails, and checks
 * that destroying the screen drops one GPS location request. The markers and cameraSizes fields
 * are filled only by the proxy handler that map and proxy create.
 */
package com.renvatro.android.smartpanicsNG.geo;

import static com.renvatro.android.smartpanicsNG.TestSupport.follow;
import static com.renvatro.android.smartpanicsNG.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestSupport;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.environment.EnvironmentActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

    /**
     * Filled from every addMarker call through a proxy of this instance; JUnit makes a new
     * instance per test, so each test starts with an empty list.
     */
    private final List<MarkerOptions> markers = new ArrayList<>();
    /**
     * Argument arrays of each newLatLngBoundsWithSize call; element 1 is compared with the
     * expected width.
     */
    private final List<Object[]> cameraSizes = new ArrayList<>();

    @Test
    @SuppressWarnings("unchecked")
    public void drawerRowShowsNearbyEventsAndMyPhotoOnTheMap() throws Exception {
        HomeActivity home = Geo.home().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.61);
        fix.setLongitude(-58.42);
        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // This fix becomes the first marker, which is asserted at latitude -34.61.
        Shadows.shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) ;
        RecyclerView menu = home.findViewById(R.id.menuList);
        // Binds each drawer row in turn to read its label, and clicks the row whose text matches
        // my_Environment, ignoring case.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = menu.getAdapter().createViewHolder(menu, menu.getAdapter().getItemViewType(i));
            ((RecyclerView.Adapter) menu.getAdapter()).bindViewHolder(row, i);
            TextView text = row.itemView.findViewById(R.id.text1);
            if (home.getString(R.string.my_Environment).equalsIgnoreCase(text.getText().toString())) row.itemView.findViewById(R.id.root).performClick();
        }
        // Counts the dispatcher threads before the screen opens, so the final check measures only
        // the threads this screen adds.
        long dispatchers = picassoDispatchers();
        EnvironmentActivity screen = (EnvironmentActivity) follow(home);
        // events reads the screen's private list; two events must arrive before the map is handed
        // over.
        waitUntil(() -> events(screen).size() == 2);
        // The proxy-backed map is passed to onMapReady directly, because no real map is created in
        // this test.
        screen.onMapReady(map());
        // Picasso hands its results over in batches a moment later
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            // Three markers are expected: the user's own position first, then the two events.
            return markers.size() == 3;
        });
        assertEquals(screen.getString(R.string.my_marker), markers.get(0).getTitle());
        assertEquals(-34.61, markers.get(0).getPosition().latitude, 1e-9);
        assertTrue(markers.get(1).getTitle().startsWith("Panico "));
        assertEquals(-58.421, markers.get(2).getPosition().longitude, 1e-9);
        waitUntil(() -> !cameraSizes.isEmpty());
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        // Expected width is the display width minus 20% of it, cut to an int; for example, a
        // 480-pixel display gives 480 - 96 = 384.
        assertEquals((int) (width - 0.2 * width), cameraSizes.get(0)[1]);
        // the three images share the app's one Picasso
        assertTrue(picassoDispatchers() - dispatchers <= 1);
    }

    @Test
    public void eventsShowWithoutLocationPermissionOrAccountAndLeavingStopsTheUpdates() throws Exception {
        Geo.home();
        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        // Denies both location permissions before the screen is built, so the events have to load
        // without them.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Makes the account search fail; the finally block heals it even when an assertion throws.
        TestSupport.server().fail("/rest/search/smartpaniccuenta");
        try {
            ActivityController<EnvironmentActivity> controller = Robolectric.buildActivity(EnvironmentActivity.class).setup();
            waitUntil(() -> events(controller.get()).size() == 2);
            // Fine location is granted only now, before the map is handed over.
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            controller.get().onMapReady(map());
            waitUntil(() -> {
                ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
                // Two markers (the events only) are expected, and the latest dialog must have been
                // dismissed.
                return markers.size() == 2 && !ShadowDialog.getLatestDialog().isShowing();
            });
            ShadowLocationManager locations = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            // Counts the GPS requests while the screen is live; destroying it must remove exactly
            // one.
            int requests = locations.getLocationRequests(LocationManager.GPS_PROVIDER).size();
            controller.pause().stop().destroy();
            assertEquals(requests - 1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        } finally {
            TestSupport.server().heal();
        }
    }

    /**
     * Reads the private field eventos by reflection and turns any reflection failure into an
     * AssertionError, so callers need no throws clause.
     */
    private static List<?> events(EnvironmentActivity screen) {
        try {
            Field events = EnvironmentActivity.class.getDeclaredField("eventos");
            events.setAccessible(true);
            return (List<?>) events.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts live threads named Picasso-Dispatcher across the whole JVM.
     */
    private static long picassoDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    /** A map as Google Play services would hand it over: it keeps the markers and camera updates the screen makes. */
    private GoogleMap map() throws Exception {
        // Calls each static one-argument method named zza on both factories with a proxy of its
        // interface type, so the factories' later calls reach the handler that records camera
        // sizes.
        for (Class<?> factory : new Class<?>[]{BitmapDescriptorFactory.class, CameraUpdateFactory.class}) {
            for (Method m : factory.getMethods()) {
                if (m.getName().equals("zza") && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInterface()) {
                    m.invoke(null, proxy(m.getParameterTypes()[0]));
                }
            }
        }
        // The map's delegate is also a proxy, so addMarker calls the screen makes end up in
        // markers.
        return new GoogleMap((IGoogleMapDelegate) proxy(IGoogleMapDelegate.class));
    }

    private Object proxy(Class<?> type) {
        // Records the calls of interest, then returns defaults for primitive return types, since
        // returning null from a proxy for a primitive return throws a NullPointerException.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            if (method.getName().equals("addMarker")) markers.add((MarkerOptions) args[0]);
            if (method.getName().equals("newLatLngBoundsWithSize")) cameraSizes.add(args);
            // Methods returning IObjectWrapper get a wrapper around their first argument, or
            // around an empty string when there are no arguments.
            if (method.getReturnType().getName().endsWith("IObjectWrapper")) return ObjectWrapper.wrap(args == null ? "" : args[0]);
            if (method.getReturnType() == boolean.class) return false;
            if (method.getReturnType() == int.class) return 0;
            if (method.getReturnType() == float.class) return 0f;
            return null;
        });
    }
}
