/*
 * Shows the events near this device on a map, along with a marker for the account's own position.
 * The work runs as a chain of callbacks. onCreate starts a last-location lookup, and
 * GetEnvironments fills eventos and then requests the map. onMapReady resolves a GPS position and
 * calls getData, which loads the account image into targetAccount. That target adds the own marker
 * and calls createBitmapList. From there, targetEvent loads one event icon at a time, using count
 * as the shared cursor, until every event has a marker and the camera frames the collected bounds.
 */
package com.renvatro.android.smartpanicsNG.features.environment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.CuentaEnviroment;
import com.renvatro.android.smartpanicsNG.domain.awcc.DetalleEvento;
import com.renvatro.android.smartpanicsNG.domain.awcc.Evento;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.view.SmartPanicDrawable;
import com.renvatro.android.smartpanicsNG.helper.ImageHelper;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.CircleTransform;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnvironmentActivity extends RenvaTroActivity implements OnMapReadyCallback, LocationListener {
    private static final String TAG = EnvironmentActivity.class.getSimpleName();
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Holds the last fix read from either the fused client or the GPS provider; accountLocation is
     * built from these values.
     */
    private double latitude;
    private double longitude;
    private MarkerOptions iMarker;
    /**
     * Events from the environment request, in server order; count indexes into this list while
     * their icons load.
     */
    private ArrayList<DetalleEvento> eventos = new ArrayList<>();
    private String url = "";
    private ProgressDialog progressDialog;
    private GoogleMap mMap = null;
    /**
     * Collects every drawn marker position so the final camera move can frame all of them;
     * onMapReady replaces it with a fresh builder.
     */
    private LatLngBounds.Builder bounds = new LatLngBounds.Builder();
    private LatLng actual;
    /**
     * Shared by both targets: each onBitmapLoaded sets it, and the account target's failure path
     * reads it as it was last left.
     */
    boolean isBitmap = false;
    /**
     * Index of the event whose icon is loading; it advances only after that event's marker has
     * been added.
     */
    private int count = 0;
    /**
     * Position for the own marker; if no location was obtained it stays null and no own marker is
     * drawn.
     */
    private LatLng accountLocation;

    /**
     * Kept in a field because Picasso holds a Target only weakly, so a local one could be
     * collected before the image arrives.
     */
    Target targetAccount = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            isBitmap = false;
            Bitmap bitmapFinal = null;
            if (bitmap != null) {
                isBitmap = true;
                // Scales a 105 px size at 320 dpi to the screen density, e.g. at 480 dpi 105 * 480
                // / 320 = 157 px.
                int anchoTarget = 105 * getResources().getDisplayMetrics().densityDpi / 320;
                int altoTarget = 105 * getResources().getDisplayMetrics().densityDpi / 320;
                bitmapFinal = ImageHelper.resize(bitmap, anchoTarget, altoTarget);
            }
            // The own marker needs a position; without one, only the event markers are shown.
            if (accountLocation != null) {
                bounds.include(accountLocation);
                iMarker = DrawMyPoint(bitmapFinal, isBitmap);
                mMap.addMarker(iMarker);
            }
            // Event icons start loading only after the account image settles, whether it succeeded
            // or failed, so one request runs at a time.
            createBitmapList();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (accountLocation != null) {
                bounds.include(accountLocation);
                // Draws the marker without a downloaded image, passing the shared isBitmap flag as
                // it stands.
                iMarker = DrawMyPoint(null, isBitmap);
                mMap.addMarker(iMarker);
            }
            createBitmapList();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    Target targetEvent = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            isBitmap = false;
            if (bitmap != null) {
                isBitmap = true;
                // Event icons use a fixed 115 x 115 px size, not scaled to screen density.
                float ancho = 115;
                float alto = 115;
                bitmap = ImageHelper.resize(bitmap, (int) ancho, (int) alto);
            }

            // Coordinates arrive as strings and must parse as numbers; parseDouble throws on
            // anything else.
            double latitud = Double.parseDouble(eventos.get(count).getGpsLatitud());
            double longitud = Double.parseDouble(eventos.get(count).getGpsLongitud());
            actual = new LatLng(latitud, longitud);
            bounds.include(actual);
            mMap.addMarker(new MarkerOptions()
                    .position(actual)
                    .title(eventos.get(count).getCodDescripcion() + " " + eventos.get(count).getRecFechaHora())
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
            // Advancing here, after the marker is added, keeps count pointing at the event the
            // next load belongs to.
            count++;
            // All events are done; at least this event's position was included, so build() has a
            // point to frame.
            if (eventos.size() <= count) {
                setBackgroundImage();
                hideLoading();
                LatLngBounds llbounds = bounds.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // Frames the bounds in an area 80% of the screen in each direction, e.g. a width
                // of 1080 px gives 1080 - 216 = 864 px, with 1 px padding.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(llbounds, (int) (width - (0.20 * width)), (int) (height - (0.20 * height)), 1));
            } else {
                // Loads the next icon, whose callback draws the next marker, so icons are fetched
                // strictly one after another.
                getEventIconFromBackEnd(obtenerUrl(eventos.get(count)));
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Same steps as onBitmapLoaded, but the marker uses the bundled default icon so a
            // failed download still shows the event.
            double latitud = Double.parseDouble(eventos.get(count).getGpsLatitud());
            double longitud = Double.parseDouble(eventos.get(count).getGpsLongitud());
            actual = new LatLng(latitud, longitud);
            bounds.include(actual);
            mMap.addMarker(new MarkerOptions()
                    .position(actual)
                    .title(eventos.get(count).getCodDescripcion() + " " + eventos.get(count).getRecFechaHora())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.defaulticonentorno)));
            count++;
            if (eventos.size() <= count) {
                setBackgroundImage();
                hideLoading();
                LatLngBounds llbounds = bounds.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;

                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(llbounds, (int) (width - (0.20 * width)), (int) (height - (0.20 * height)), 1));

            } else {
                getEventIconFromBackEnd(obtenerUrl(eventos.get(count)));
            }

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.environment_activity);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Without a location permission the events still load; onMapReady asks for the permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The last location arrives asynchronously and overwrites accountLocation whenever it
            // comes; if it lands after the own marker is drawn, that marker keeps its earlier
            // position.
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // GPS location to latitude and longitude
                    if (location != null) {
                        longitude = location.getLongitude();
                        latitude = location.getLatitude();
                        accountLocation = new LatLng(latitude, longitude);
                    }
                }
            });
        }
        setBackgroundImage();
        findAndInitViews();
    }

    /**
     * Fetches the events around this device's IMEI with the user token, appends each row to
     * eventos, then asks for the map. The map is requested whether or not the request or parsing
     * succeeded. An empty list therefore still leads to a map with only the own marker and a
     * no-info toast.
     */
    public void GetEnvironments() {

        String authUserToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        String imei = ToolBox.getDeviceImei(this);
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/rest/search/getEventosMiEntorno?imei=" + imei;
        HttpGetRequest httpGetRequest = new HttpGetRequest(url, authUserToken, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String body) {
                if (success) {
                    try {
                        Evento result = new Gson().fromJson(body, Evento.class);
                        // If getRows() returns null, the size() call throws, and the exception is
                        // caught below, leaving eventos as it was.
                        for (int i = 0; i < result.getRows().size(); i++) {
                            eventos.add(result.getRows().get(i));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                // The map is requested only after eventos is filled, so onMapReady can start
                // drawing at once.
                mapFragment.getMapAsync(EnvironmentActivity.this::onMapReady);
            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        });
        httpGetRequest.execute();
    }

    @Override
    protected void findAndInitViews() {
        GetEnvironments();
    }


    @Override
    public void onBackPressed() {
        // Closes the screen directly rather than going through the default back handling.
        finish();
    }

    /**
     * Starts the sequential icon chain from the current count. When eventos is empty, it instead
     * tells the user there is nothing to show and hides the dialog.
     */
    private void createBitmapList() {
        setBackgroundImage();
        if (eventos.size() < 1) {
            Toast.makeText(this, getString(R.string.no_info_to_show), Toast.LENGTH_LONG).show();
            hideLoading();
        } else {
            getEventIconFromBackEnd(obtenerUrl(eventos.get(count)));
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Creates the progress dialog that hideLoading later dismisses; every path that ends
        // loading starts here.
        showLoading();
        mMap = googleMap;
        // Discards any positions collected before the map existed.
        bounds = new LatLngBounds.Builder();

        try {

            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Uses request code 101. The result is not awaited, so the check below sees the
                // permission as it was before the prompt.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Requests updates every 30000 ms with no minimum distance; the listener callbacks
            // below are empty, so no update changes any field.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, this);

            if (Build.VERSION.SDK_INT > 27) {
                Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    // A fused location from onCreate that already arrived takes priority over this
                    // GPS fix.
                    if (accountLocation == null) accountLocation = new LatLng(latitude, longitude);
                }
            }
        }

        // getData runs after the position is resolved, because its image callback places the own
        // marker at accountLocation.
        getData();

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Caching is off for both reads and writes, so each icon is downloaded every time. The result
     * always goes to targetEvent, which continues the chain.
     */
    public void getEventIconFromBackEnd(String ruta) {
        Picasso.with(this)
                .load(ruta)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(targetEvent);
        Log.d(TAG, "loading image: " + ruta);

    }

    /**
     * Crops the account image to a circle before targetAccount resizes it and draws the own
     * marker.
     */
    public void getImageFromBackEnd(String ruta) {
        Picasso.with(this)
                .load(ruta)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .transform(new CircleTransform())
                .into(targetAccount);
        Log.d(TAG, "loading image: " + ruta);
    }

    /**
     * Fetches up to 1000 accounts filtered by group and account id, then picks the row whose Imei
     * matches this device and takes its image name. A failed request skips the account image and
     * goes straight to the event icons.
     */
    public void getData() {

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port;
        String endpoint = "/rest/search/smartpaniccuenta?";
        // The filter is a JSON array of property/value pairs, URL-encoded as a single query value.
        String query = Uri.encode("[{\"property\":\"GrupoId\",\"value\":" + RenvaTroApplication.getAppConfigData().getGrupoId() + "},{\"property\":\"CuentaId\",\"value\":" + RenvaTroApplication.getAppConfigData().getAccountId() + "}]");
        endpoint += TextUtils.concat("limit=1000&", "filter=", query);
        url += endpoint;

        url += Util.getTimeStampParam(false);

        HttpGetRequest httpGetRequest = new HttpGetRequest(url, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String body) {
                if (success) {
                    CuentaEnviroment enviroment = new CuentaEnviroment();
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONArray jsonArray = jsonObject.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Only the first matching row is used; if none match, the image name
                            // stays as the new CuentaEnviroment had it.
                            if (RenvaTroApplication.getAppGlobalData().getImei().equals(jsonArray.getJSONObject(i).getString("Imei"))) {
                                enviroment.setImgName(jsonArray.getJSONObject(i).getString("usu_cimagen"));
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when parsing failed, so the account target still fires and
                    // continues on to the event icons.
                    getImageFromBackEnd(obtenerUrl(enviroment));
                } else {
                    createBitmapList();
                }
            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        }, TokenType.HYBRID);
        httpGetRequest.execute();
    }

    private String obtenerUrl(DetalleEvento event) {
        // The event icon path is keyed by the event's alarm code, e.g. code X becomes
        // /images/codala/X.png on the image handler.
        return RenvaTroApplication.getAppServerData().getIp() + ":" + RenvaTroApplication.getAppServerData().getPort() + "/" + "handler/getImage?u=/images/codala/" + event.getRecAlarma() + ".png";
    }

    private String obtenerUrl(CuentaEnviroment cuenta) {
        // The account image comes from the gallery path, under the image name chosen in getData.
        return RenvaTroApplication.getAppServerData().getIp() + ":" + RenvaTroApplication.getAppServerData().getPort() + "/" + "gallery/" + cuenta.getImgName();
    }

    /**
     * Builds the own marker at accountLocation, centred on the point, so callers must check that
     * accountLocation is not null. With an image, it is resized to 115 px, rounded, bordered and
     * rounded again. Otherwise, a drawable showing the account name is rendered to a bitmap.
     */
    private MarkerOptions DrawMyPoint(Bitmap bitmap, boolean isBitmap) {

        if (isBitmap) {
            float ancho = 115;
            float alto = 115;

            bitmap = ImageHelper.getRoundedCornerBitmap(ImageHelper.resize(bitmap, (int) ancho, (int) alto), true);
            bitmap = ImageHelper.addBorder(bitmap, 0, Color.BLACK);
            bitmap = ImageHelper.getRoundedCornerBitmap(bitmap, true);

            return new MarkerOptions()
                    .position(accountLocation)
                    .title(getString(R.string.my_marker))
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .anchor(0.5F, 0.5F);
        } else {
            SmartPanicDrawable drawable = new SmartPanicDrawable(RenvaTroApplication.getAppConfigData().getAccountName(), this, null, 0);
            bitmap = ImageHelper.drawableToBitmap(drawable);
            return new MarkerOptions()
                    .position(accountLocation)
                    .title(getString(R.string.my_marker))
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .anchor(0.5F, 0.5F);
        }
    }

    private void hideLoading() {

        // Requires showLoading to have run first; progressDialog is null until onMapReady.
        progressDialog.dismiss();
    }

    private void showLoading() {
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // The dialog cannot be dismissed by touching outside it, so it stays up until the loading
        // chain ends.
        progressDialog.setMessage(getString(R.string.loading_icons));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
