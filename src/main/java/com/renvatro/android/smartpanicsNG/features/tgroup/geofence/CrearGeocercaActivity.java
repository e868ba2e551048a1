/*
 * Lets the user draw or edit a geofence on an osmdroid map and sends it to the server. A circle
 * fence is centred on a long press, an address search, or the device's last reported position, and
 * its radius comes from a seek bar. A polygon fence arrives complete as a JSON PATH extra and is
 * only displayed. onCreate reads the intent extras to choose create or edit and circle or polygon,
 * findAndInitViews wires the map and controls, and the accept button leads to generarGeocerca.
 * That method sends a Geocerca over direct HTTP when an IMEI is known, and otherwise a
 * GeocercaMovil through Rx use cases, which for pets is followed by an association request;
 * success returns RESULT_OK and finishes.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.geofence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.domain.GeocercaMovil;
import com.renvatro.android.smartpanicsNG.domain.GeocercaPet;
import com.renvatro.android.smartpanicsNG.domain.PosicionSeguimiento;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.movil.MovilCreateGeocercaUseCase;
import com.renvatro.android.smartpanicsNG.features.common.movil.MovilEditGeocercaUseCase;
import com.renvatro.android.smartpanicsNG.features.common.pet.AsociarMascotaUseCase;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.SearchAddressActivity;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.Geometry;
import com.renvatro.android.smartpanicsNG.location.CustomLocationManager;
import com.renvatro.android.smartpanicsNG.location.LocationManagerDelegate;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPutStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.EsriTileSource;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polygon;

public class CrearGeocercaActivity extends RenvaTroActivity implements LocationManagerDelegate {

    /**
     * Result extra key written only by continueFlowResultForMovil; the direct HTTP flows return
     * RESULT_OK without it.
     */
    public static final String IS_TG_GEOFENCE = "IS_TG_GEOFENCE";
    public static final String IS_PET = "IS_PET";
    /**
     * Set to true just before each use-case success path calls continueFlowResultForMovil, so the
     * extra it carries is true whenever that method runs.
     */
    private boolean isTrackGuardGeofence = false;
    static final String TAG = "@_" + CrearGeocercaActivity.class.getSimpleName();
    /**
     * Request code for SearchAddressActivity; its result recentres the map and moves the circle
     * fence.
     */
    private static final int SEARCH_ADDRESS_REQUEST = 1000;
    /**
     * onActivityResult answers this code by redrawing the PATH polygon.
     */
    private static final int SEARCH_ADDRESS_REQUEST_POLYGON = 1001;
    /**
     * Intent extra keys read in onCreate; the presence of NOMBRE alone switches the screen into
     * edit mode.
     */
    public static String ID = "ID";
    public static String NOMBRE = "NOMBRE";
    public static String LATITUD = "LATITUD";
    public static String LONGITUD = "LONGITUD";
    public static String RADIO = "RADIO";
    public static String ENABLED = "ENABLED";
    public static String IMEI = "IMEI";
    public static String CUENTA_ID = "CUENTA_ID";
    public static String GEOTYPE = "GEOTYPE";
    public static String TYPE = "TYPE";
    /**
     * "circle" by default or "polygon" from TYPE; any other value skips both setup branches in
     * onCreate.
     */
    private String geoFenceType;
    private RelativeLayout mLayLoading;
    AppCompatButton btnAgregar;
    AppCompatButton btnCancelar;
    AppCompatSpinner type_spinner;
    AppCompatEditText inputName;
    SwitchCompat checkEnabled;
    RelativeLayout active;
    RelativeLayout radioview;
    GeoPoint location;
    TextView labelDistance;
    TextView labelRadio;
    View separador;
    View separador2;
    Overlay pinOverlay;
    Overlay circleOverlay;
    Overlay touchOverlay;
    private MapView oMapView;
    /**
     * JSON array of objects with "lat" and "lng"; non-null means polygon mode, and the click
     * handler, long press and generarGeocerca test it rather than geoFenceType.
     */
    private String PATH = null;
    private ImageButton mBtnSearchAddress;
    /**
     * Initial zoom applied in findAndInitViews before any fence is drawn.
     */
    double zoom = 16;
    /**
     * Server id of the fence being edited; "-1" when creating.
     */
    String id = "-1";
    /**
     * Non-empty selects the direct HTTP Geocerca path in generarGeocerca; empty selects the
     * GeocercaMovil use cases.
     */
    String imei = "";
    /**
     * Read from CUENTA_ID only when no IMEI extra exists; when set, the enabled switch is locked
     * and it becomes the account in the pet association.
     */
    private int cuentaId = -1;
    /**
     * Entry/exit code "I", "E" or "X", which matches spinner positions 0, 1 and 2.
     */
    private String geoType = "X";
    boolean edit = false;
    AppCompatSeekBar seekBarDistance;
    /**
     * Seek bar mapping is value = minValue + position * stepValue, so position 0 means 200 m;
     * radio starts at that minimum.
     */
    int minValue = 200;
    /**
     * The layout's own maximum, read before it is capped at 400.
     */
    int maxPosition;
    /**
     * Current radius in meters, shared by the seek bar, the drawing code and both request
     * payloads.
     */
    long radio = minValue;
    int stepValue = 1;
    ImageView btnSatellite;

    /**
     * True while satellite tiles are shown; flipped by btnSatellite.
     */
    private boolean vistaMapaSatelite = false;
    /**
     * Coverage result; starting at "I" makes the first accept run the coverage check in
     * checkGeoFlag, which overwrites it.
     */
    private String geoFlag = "I";
    ScrollView scrollView;
    /**
     * Taken from IS_PET only when no IMEI extra exists; makes a successful create continue into
     * asociarPet.
     */
    private boolean isPet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Views are found before the extras are applied, because the extras handling writes
        // straight into the seek bar, switch, name field and spinner.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_geofence);

        Log.d(TAG, "onCreate");
        setBackgroundImage();

        // find views and initialize
        findAndInitViews();

        // With no extras at all imei stays empty and cuentaId -1, so a submit goes through the
        // GeocercaMovil path with an empty form.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey(NOMBRE)) { //solo se llena cuando es para editar
                edit = true;
            } else {
                // In create mode the IMEI is read first so getData can look up the device's last
                // position and centre the map there.
                imei = extras.getString(IMEI, "");
                getData();
            }

            // A missing TYPE falls back to a circle fence.
            geoFenceType = extras.getString(TYPE, "circle");
            switch (geoFenceType) {
                case "polygon":
                    // Polygons hide the radius and enabled rows and their separators, then PATH is
                    // drawn right away.
                    radioview.setVisibility(View.GONE);
                    labelRadio.setVisibility(View.GONE);
                    separador.setVisibility(View.GONE);
                    separador2.setVisibility(View.GONE);
                    active.setVisibility(View.GONE);
                    PATH = extras.getString("PATH");
                    imei = extras.getString(IMEI, "");
                    drawPolygonOnMapView();

                    // GEOTYPE and ID are read for both shapes so an edit keeps its server id and
                    // entry/exit type.
                    geoType = extras.getString(GEOTYPE, "X");
                    id = extras.getString(ID, "-1");
                    break;

                case "circle":
                    // getLong gives 0 when RADIO is missing, which the clamp below lifts to 200 m.
                    radio = extras.getLong(RADIO);
                    if (radio < minValue) {
                        radio = minValue;
                    }
                    // This programmatic call reaches onProgressChanged with fromUser false, so it
                    // only refreshes the label; radio 350 gives position 150.
                    seekBarDistance.setProgress(seekBarValueToPosition(radio));
                    // Edits restore and draw the saved centre; in create mode getData, a search or
                    // a long press supplies it later.
                    if (edit) {
                        location = new GeoPoint(extras.getDouble(LATITUD), extras.getDouble(LONGITUD));
                        drawCircleOnMapView();
                    }

                    // An IMEI extra means a device fence; without it the fence belongs to an
                    // account, possibly a pet's.
                    if (extras.containsKey(IMEI)) {
                        imei = extras.getString(IMEI);
                    } else {
                        cuentaId = extras.getInt(CUENTA_ID, -1);
                        isPet = extras.getBoolean(IS_PET, false);
                    }

                    geoType = extras.getString(GEOTYPE, "X");
                    id = extras.getString(ID, "-1");
                    break;
            }

            // getInt yields 0 when ENABLED is absent, which leaves the switch off.
            checkEnabled.setChecked(extras.getInt(ENABLED) == 1);
            inputName.setText(extras.getString(NOMBRE, ""));
            setSpinnerItemSelected();

            // Account fences keep the enabled switch read-only.
            if (cuentaId != -1) {
                checkEnabled.setEnabled(false);
            }
        }

        // The hint shows only on the first visit: the flag is committed synchronously before the
        // dialog opens, so closing the screen at once still prevents a repeat.
        SharedPreferences settings = getSharedPreferences("CONFIG", 0);
        if (!settings.getBoolean("GEOFENCE_HINT", false)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("GEOFENCE_HINT", true);
            editor.commit();

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.geofence_hint);
            alertDialog.setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.accept),
                            (dialog, which) -> {
                            });

            alertDialog.create().show();
        }
    }

    /**
     * Maps geoType to the spinner order built in findAndInitViews; any code other than "I" or "E"
     * selects both directions at position 2.
     */
    private void setSpinnerItemSelected() {
        switch (geoType) {
            case "I":
                type_spinner.setSelection(0);
                break;
            case "E":
                type_spinner.setSelection(1);
                break;
            default:
                type_spinner.setSelection(2);
                break;
        }
    }

    // Desplaza una coordenada "radio" metros en la dirección indicada
    private double addMeters(String direction, double lat, double latRef) {
        // Latitude shifts are radio times a fixed per-meter factor; longitude shifts divide that
        // amount by the cosine of latRef scaled by the second constant, so they widen away from
        // the equator. With radio 200, "+LAT" adds about 0.0017966 to lat. An unrecognised
        // direction returns 0 rather than the input.
        double newLat = 0;
        if (direction.equals("-LAT")) {
            newLat = lat + -radio * 8.983152841195216e-06;
        } else if (direction.equals("+LAT")) {
            newLat = lat + radio * 8.983152841195216e-06;
        } else if (direction.equals("-LNG")) {
            newLat = lat + -radio * 8.983152841195216e-06 / Math.cos(latRef * 0.017453292519943295);
        } else if (direction.equals("+LNG")) {
            newLat = lat + radio * 8.983152841195216e-06 / Math.cos(latRef * 0.017453292519943295);
        }

        return newLat;
    }

    /**
     * Draws pin and circle, then frames the map on the square around the circle, with P1 and P2 as
     * opposite corners. The offsets are symmetric, so both the mean centre and the animateTo
     * midpoint equal location. At (0,0) with radio 200 the corners sit about 0.0017966 off on each
     * axis, and zoomToSpan gets roughly 0.0035933 by 0.0035933.
     */
    private void drawCircleOnMapView() {
        dibujarPin(location, radio);

        // The latitude branches ignore latRef, so 0 is passed; the longitude branches need the
        // centre's latitude.
        GeoPoint P1 = new GeoPoint(addMeters("+LAT", location.getLatitude(), 0),
                addMeters("+LNG", location.getLongitude(), location.getLatitude()));
        GeoPoint P2 = new GeoPoint(addMeters("-LAT", location.getLatitude(), 0),
                addMeters("-LNG", location.getLongitude(), location.getLatitude()));

        List<GeoPoint> points = new ArrayList<>();
        points.add(P2);
        points.add(P1);

        GeoPoint centerPolygon = getCenter(points);

        Double minX = points.get(0).getLatitude();
        Double maxX = points.get(0).getLatitude();
        Double minY = points.get(0).getLongitude();
        Double maxY = points.get(0).getLongitude();

        // Finds the extreme latitudes and longitudes of the two corners for zoomToSpan.
        for (GeoPoint pt : points) {
            if (minX >= pt.getLatitude())
                minX = pt.getLatitude();

            if (minY >= pt.getLongitude())
                minY = pt.getLongitude();

            if (maxX <= pt.getLatitude())
                maxX = pt.getLatitude();

            if (maxY <= pt.getLongitude())
                maxY = pt.getLongitude();
        }

        //Update the map
        IMapController mapController = oMapView.getController();

        mapController.setCenter(centerPolygon);
        mapController.zoomToSpan(Math.abs(maxX - minX), Math.abs(maxY - minY));
        mapController.animateTo(new GeoPoint((maxX + minX) / 2, (maxY + minY) / 2));
    }

    /**
     * Replaces every overlay, including touchOverlay, with the PATH polygon, then centres on the
     * vertex mean and zooms to the polygon's own bounds. overlays.get(0) is the polygon because
     * the list was cleared just before it was added.
     */
    private void drawPolygonOnMapView() {
        Polygon polygon = new Polygon();
        List<GeoPoint> points = parsePath();
        GeoPoint centerPolygon = getCenter(points);

        polygon.setPoints(points);
        // Translucent red fill with a solid red outline, the same fill as the circle overlay.
        polygon.setFillColor(Color.argb(50, 255, 50, 50));
        polygon.setStrokeColor(Color.RED);
        polygon.setStrokeWidth(2);

        List<Overlay> overlays = oMapView.getOverlays();
        overlays.clear();
        overlays.add(polygon);

        Double maxLatitude = overlays.get(0).getBounds().getLatitudeSpan();
        Double maxLongitude = overlays.get(0).getBounds().getLongitudeSpanWithDateLine();

        IMapController mapController = oMapView.getController();
        mapController.setCenter(centerPolygon);
        mapController.zoomToSpan(maxLatitude, maxLongitude);
    }

    /**
     * Overlay que dibuja un círculo del radio indicado alrededor de un punto.
     */
    public class AccuracyCircleOverlay extends Overlay {

        /**
         * Centre and radius in meters are fixed at construction, so a new radius needs a new
         * overlay, which dibujarRango creates.
         */
        private GeoPoint coords;
        private float radius;

        public AccuracyCircleOverlay(Context ctx, GeoPoint coords, float radius) {
            super(ctx);
            this.coords = coords;
            this.radius = radius;
        }

        /**
         * Recomputed on every draw so the circle follows pans and zooms: the centre is projected
         * to screen pixels and the radius converted from meters to pixels at the current zoom,
         * using the activity's oMapView projection.
         */
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            Point point = new Point();
            mapView.getProjection().toPixels(coords, point);

            Paint innerCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
            innerCircle.setColor(Color.argb(50, 255, 50, 50));

            // Convert the radius in meters to pixels
            float circleRadius = oMapView.getProjection().metersToPixels(radius);
            canvas.drawCircle(point.x, point.y, circleRadius, innerCircle);
        }
    }

    /**
     * Wires every control once; onCreate calls it before reading extras, and later code relies on
     * touchOverlay, seekBarDistance and type_spinner already existing.
     */
    @Override
    protected void findAndInitViews() {
        mLayLoading = findViewById(R.id.view_loading);
        inputName = findViewById(R.id.inputName);
        checkEnabled = findViewById(R.id.checkEnabled);
        mBtnSearchAddress = findViewById(R.id.act_crea_geofence_btn_search_address);
        active = findViewById(R.id.active);
        radioview = findViewById(R.id.radio);
        labelRadio = findViewById(R.id.labelRadio);
        separador = findViewById(R.id.view_separador_lista_distance);
        separador2 = findViewById(R.id.view_separador_lista_enable);

        // Opens the address search; the chosen place comes back through onActivityResult with
        // SEARCH_ADDRESS_REQUEST.
        mBtnSearchAddress.setOnClickListener(v -> {
            Intent oIntent = new Intent(CrearGeocercaActivity.this, SearchAddressActivity.class);
            startActivityForResult(oIntent, SEARCH_ADDRESS_REQUEST);
        });

        oMapView = findViewById(R.id.fra_mov_mapview);
        // Zoom rounding keeps zoom levels whole, and multi-touch enables pinch zoom inside the
        // scroll view.
        oMapView.setZoomRounding(true);
        oMapView.setMultiTouchControls(true);
        oMapView.getController().setZoom(zoom);
        scrollView = findViewById(R.id.scrollMap);
        // Defino que hacer cuando el evento tocado es en el mapa
        oMapView.setOnTouchListener((v, motionEvent) -> {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Allow the parent to intercept touch events again.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Keep the parent from scrolling while the map is dragged.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
            }

            // Forwards the event to the map directly; the disallow flags only decide whether
            // ancestors such as the ScrollView may take over later events, since the request
            // travels up the view parents.
            return oMapView.onTouchEvent(motionEvent);
        });


        // Both callbacks do nothing and return false, leaving scroll and zoom events unhandled.
        oMapView.setMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent scrollEvent) {
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent zoomEvent) {
                return false;
            }
        });

        // A long press sets the fence centre; single taps return false and stay available to other
        // overlays.
        touchOverlay = new MapEventsOverlay(this, new MapEventsReceiver() {

            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                return false;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // Vibrate for 200 milliseconds
                vibrator.vibrate(200);
                // location changes even in polygon mode, but no pin is drawn for it there.
                location = p;
                if (PATH != null) {
                    return true;//no se agrega el pin para PATH
                }

                if (location != null) {
                    dibujarPin(location, radio);
                }
                return true;
            }

        });

        // The long press only works while touchOverlay is in this list, so every redraw that
        // clears the list adds it back.
        List<Overlay> overlays = oMapView.getOverlays();
        // Agrego el mapa touchOverlay
        overlays.clear();
        overlays.add(touchOverlay);

        // Geocerca Distance
        labelDistance = findViewById(R.id.labelDistance);
        labelDistance.setText(String.valueOf(radio + " m"));
        seekBarDistance = findViewById(R.id.seekBarDistance);
        // Caps the seek bar at 400 positions, which is 200 to 600 m; a layout maximum below 400 is
        // kept.
        maxPosition = seekBarDistance.getMax();
        if (maxPosition >= 400) {
            seekBarDistance.setMax(400);
        }
        seekBarDistance.setProgress(seekBarValueToPosition(radio));
        seekBarDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change radio; programmatic setProgress calls refresh the label
                // and circle with the radius already stored.
                if (fromUser) {
                    radio = seekbarPositionToValue(progress);
                }

                labelDistance.setText(String.valueOf(radio + " m"));
                // Rebuilds only the circle and reuses the pin overlay; nothing is drawn until a
                // centre exists.
                if (location != null)
                    dibujarRango(location, radio);
            }
        });

        // Setup cancel button
        btnCancelar = findViewById(R.id.btnCancelar);
        // Cancel leaves through the normal back handling without setting a result.
        btnCancelar.setOnClickListener(v -> {
            onBackPressed();
        });

        // Setup accept button
        btnAgregar = findViewById(R.id.btnAccept);
        // A name is required for both shapes. Polygons then submit without a location or coverage
        // check. Circles need a centre and go through checkGeoFlag, and a result of "I" asks for
        // confirmation first.
        btnAgregar.setOnClickListener(v -> {
            if (inputName.getText().toString().trim().equals("")) {
                Toast.makeText(this, R.string.complete_name, Toast.LENGTH_LONG).show();
                return;
            }

            if (PATH != null) {
                generarGeocerca();
                return;
            }

            if (location == null) {
                Toast.makeText(this, R.string.complete_location, Toast.LENGTH_LONG).show();
                return;
            }

            checkGeoFlag(location, radio);
            if (geoFlag.equals("I")) {
                alertGeofenceOutOfCoverage();
            } else {
                generarGeocerca();
            }
        });

        // Setup type_spinner.
        type_spinner = findViewById(R.id.type_spinner);
        // This order has to stay aligned with setSpinnerItemSelected, generarGeocerca and
        // getSpinnerItemSelected, which all map positions 0, 1 and 2 to "I", "E" and "X".
        List<String> spinnerArray = new ArrayList<>();
        spinnerArray.add(getString(R.string.geofence_enter));
        spinnerArray.add(getString(R.string.geofence_exit));
        spinnerArray.add(getString(R.string.geofence_both));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, spinnerArray);
        type_spinner.setAdapter(adapter);

        //Boton satelite
        btnSatellite = findViewById(R.id.act_crea_geofence_btn_satelite);
        // The zoom level is read before the tile source changes and reapplied after it, so the
        // view keeps its scale; the icon shows the mode the button switches to.
        btnSatellite.setOnClickListener(view -> {
            int zoomLevel = oMapView.getZoomLevel();
            if (!vistaMapaSatelite) {
                vistaMapaSatelite = true;
                oMapView.setTileSource(new EsriTileSource());
                oMapView.getController().setZoom(zoomLevel);
                btnSatellite.setImageResource(R.drawable.btn_map_calle);
            } else {
                vistaMapaSatelite = false;
                oMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                oMapView.getController().setZoom(zoomLevel);
                btnSatellite.setImageResource(R.drawable.btn_map_satelite);
            }
        });

        // Color.parseColor throws IllegalArgumentException if the text_color resource is not a
        // colour string such as #RRGGBB.
        findViewById(R.id.view_separador).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
        findViewById(R.id.view_separador_lista).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
        findViewById(R.id.view_separador_lista_distance).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
        findViewById(R.id.view_separador_lista_type).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
        findViewById(R.id.view_separador_lista_enable).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
    }

    /**
     * Position 150 gives 200 + 150 × 1 = 350 m; the position is widened to long before the
     * multiplication.
     */
    private long seekbarPositionToValue(int position) {
        return minValue + ((long) position * stepValue);
    }

    /**
     * Inverse of seekbarPositionToValue, so 350 m gives 150. The cast applies to the difference
     * before the division, and a value below 200 gives a negative position, which the seek bar
     * clamps.
     */
    private int seekBarValueToPosition(long value) {
        return (int) (value - minValue) / stepValue;
    }

    /**
     * Rebuilds the overlay list from nothing, ordered circle, touch overlay, pin, so the pin
     * paints over the circle; clear() also drops any polygon. The new pin and circle are stored in
     * fields so dibujarRango can reuse the pin. The radio parameter shadows the field.
     */
    protected void dibujarPin(GeoPoint location, long radio) {
        // Agrego el pin en la ubicación.
        Log.d("Crear Geocerca", location.toString());

        ArrayList<OverlayItem> items = new ArrayList<>();
        // Empty title and null snippet, since the item carries only a marker at the point.
        OverlayItem overlayItem = new OverlayItem("", null, location);
        Drawable pin = ContextCompat.getDrawable(CrearGeocercaActivity.this, R.drawable.map_pin);
        overlayItem.setMarker(pin);
        items.add(overlayItem);

        // Overlay del pin, sin foco al tocarlo.
        ItemizedOverlayWithFocus avisoOverlay = new ItemizedOverlayWithFocus
                (this, items, null);
        avisoOverlay.setFocusItemsOnTap(false);
        pinOverlay = avisoOverlay;

        circleOverlay = new AccuracyCircleOverlay(this, location, radio);

        List<Overlay> overlays = oMapView.getOverlays();
        // Agrego el mapa, pin, circulo
        overlays.clear();
        overlays.add(circleOverlay);
        overlays.add(touchOverlay);
        overlays.add(pinOverlay);

        // Forces a redraw with the new overlay list.
        oMapView.invalidate();
    }

    /**
     * Keeps the overlay order of dibujarPin but reuses the last pinOverlay and replaces only the
     * circle, so dragging the seek bar does not rebuild the marker.
     */
    protected void dibujarRango(GeoPoint location, long radio) {
        if (location != null) {
            circleOverlay = new AccuracyCircleOverlay(this, location, radio);
            List<Overlay> overlays = oMapView.getOverlays();
            // Agrego el mapa, pin, rango
            overlays.clear();
            overlays.add(circleOverlay);
            overlays.add(touchOverlay);
            overlays.add(pinOverlay);

            oMapView.invalidate();
        }
    }

    @Override
    public void locationManagerFinishedWithCoords(CustomLocationManager locationManager, Double longitude, Double latitude, float accuracy, String provider, float speed, float altitude) {
        // Centres on the device fix only while no centre has been chosen; once location is set the
        // map recentres on it instead. The fix never becomes the fence centre here.
        GeoPoint geoPoint = new GeoPoint(latitude, longitude);
        if (this.location != null)
            geoPoint = location;
        oMapView.getController().setCenter(geoPoint);
    }

    /**
     * Runs the create use case with work on the io scheduler and callbacks on the main thread, so
     * the observer may touch views. On success a pet fence continues into asociarPet with the raw
     * response; otherwise the activity finishes with a result. An error only shows a toast, so the
     * form stays open for another try.
     */
    private void crearGeocercaForMovil(GeocercaMovil geocercaMovil) {
        loading.show();

        DisposableObserver<String> observer = new DisposableObserver<String>() {
            @Override
            public void onNext(String jsonObject) {
                if (loading != null)
                    loading.hide();
                if (isPet) asociarPet(jsonObject);
                else {
                    isTrackGuardGeofence = true;
                    continueFlowResultForMovil(R.string.create_geofence_ok);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loading != null) loading.hide();
                Toast.makeText(CrearGeocercaActivity.this, getText(R.string.create_geofence_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
                // Nothing to do.
            }
        };

        MovilCreateGeocercaUseCase useCase = new MovilCreateGeocercaUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        useCase.setGeocercaMovil(geocercaMovil);
        useCase.execute(observer);
    }

    /**
     * Same flow as crearGeocercaForMovil without the pet step, using the edit use case and edit
     * messages.
     */
    private void editarGeocercaForMovil(GeocercaMovil geocercaMovil) {
        loading.show();

        DisposableObserver<String> observer = new DisposableObserver<String>() {
            @Override
            public void onNext(String jsonObject) {
                if (loading != null)
                    loading.hide();
                isTrackGuardGeofence = true;
                continueFlowResultForMovil(R.string.edit_geofence_ok);
            }

            @Override
            public void onError(Throwable e) {
                if (loading != null) loading.hide();
                Toast.makeText(CrearGeocercaActivity.this, getText(R.string.edit_geofence_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
                // Nothing to do.
            }
        };

        MovilEditGeocercaUseCase useCase = new MovilEditGeocercaUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        useCase.setGeocercaMovil(geocercaMovil);
        useCase.execute(observer);
    }

    /**
     * Second step for pet fences: reads the new fence's integer "Id" from the create response and
     * links it to cuentaId through AsociarMascotaUseCase. If the response is not JSON or lacks an
     * integer Id, geofenceId stays -1 and only the error toast appears.
     */
    private void asociarPet(String responseCreateGeofencePet) {
        int geofenceId = -1;
        try {
            JSONObject jsonObject = new JSONObject(responseCreateGeofencePet);
            geofenceId = jsonObject.getInt("Id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (geofenceId != -1) {
            GeocercaPet geocercaPet = new GeocercaPet();
            geocercaPet.setId(-1);
            geocercaPet.setGeoFenseId(geofenceId);
            geocercaPet.setCuentaId(cuentaId);
            geocercaPet.setName("");
            loading.show();
            DisposableObserver<JSONObject> observer = new DisposableObserver<JSONObject>() {
                @Override
                public void onNext(JSONObject jsonObject) {
                    if (loading != null)
                        loading.hide();
                    isTrackGuardGeofence = true;
                    continueFlowResultForMovil(R.string.create_geofence_ok);
                }

                @Override
                public void onError(Throwable e) {
                    if (loading != null) loading.hide();
                    Toast.makeText(CrearGeocercaActivity.this, getText(R.string.create_geofence_error), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {
                    // Nothing to do.
                }
            };

            AsociarMascotaUseCase useCase = new AsociarMascotaUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
            useCase.setAsociarMascotaRequest(geocercaPet);
            useCase.execute(observer);
        } else {
            Toast.makeText(this, getText(R.string.create_geofence_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the given message, returns RESULT_OK with IS_TG_GEOFENCE and closes the screen; each
     * caller sets isTrackGuardGeofence to true first.
     */
    private void continueFlowResultForMovil(int resultMessage) {
        Toast.makeText(this, getText(resultMessage), Toast.LENGTH_LONG).show();

        Intent oIntent = new Intent();
        oIntent.putExtra(IS_TG_GEOFENCE, isTrackGuardGeofence);
        setResult(RESULT_OK, oIntent);
        finish();
    }

    /**
     * PUTs the fence to the configured server with the user token and a body from toJsonPolygon.
     * Success finishes with RESULT_OK and no IS_TG_GEOFENCE extra; failure shows a toast and keeps
     * the form.
     */
    private void editarGeocercaPoligona(Geocerca geocerca) {
        loading.show();
        String puerto = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // With id 42 the URL is ip:port/rest/smarttrackgeofense/42 followed by the timestamp
        // parameter.
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + puerto + "/rest/smarttrackgeofense/" + geocerca.getId() + Util.getTimeStampParam(true);

        Log.d(TAG, "Geofence json: " + geocerca.toJson().toString());
        String userToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpPutStringRequest request = new HttpPutStringRequest(url, "application/json", geocerca.toJsonPolygon().toString(), userToken, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                if (loading != null)
                    loading.hide();

                if (success) {
                    Toast.makeText(CrearGeocercaActivity.this, getText(R.string.edit_geofence_ok), Toast.LENGTH_LONG).show();
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    Toast.makeText(CrearGeocercaActivity.this, getText(R.string.edit_geofence_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onProgressUpdated(int numberOfBytes) {
                // Nothing to do.
            }
        });

        request.execute();
    }

    /**
     * POSTs a new fence to the collection path, which has no id segment, with a body from toJson;
     * success finishes with RESULT_OK, failure shows a toast and stays.
     */
    private void crearGeocerca(Geocerca geocerca) {
        loading.show();
        String puerto = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();

        Log.d(TAG, "Geofence json: " + geocerca.toJson().toString());

        String userToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        // The timestamp parameter follows the trailing slash directly.
        String url = ip + ":" + puerto + "/rest/smarttrackgeofense/" + Util.getTimeStampParam(true);

        HttpPostStringRequest request = new HttpPostStringRequest(url, "application/json", geocerca.toJson().toString(), userToken, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                if (loading != null) loading.hide();

                if (success) {
                    Toast.makeText(CrearGeocercaActivity.this, getText(R.string.create_geofence_ok), Toast.LENGTH_LONG).show();
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    Toast.makeText(CrearGeocercaActivity.this, getText(R.string.create_geofence_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onProgressUpdated(int numberOfBytes) {
                // Nothing to do.
            }
        });
        request.execute();
    }

    /**
     * Same request shape as editarGeocercaPoligona, but the body comes from toJson;
     * generarGeocerca uses it for circle fences in the IMEI branch.
     */
    private void editarGeocerca(Geocerca geocerca) {
        loading.show();
        String puerto = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + puerto + "/rest/smarttrackgeofense/" + geocerca.getId() + Util.getTimeStampParam(true);

        Log.d(TAG, "Geofence json: " + geocerca.toJson().toString());

        String userToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpPutStringRequest request = new HttpPutStringRequest(url, "application/json", geocerca.toJson().toString(), userToken, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                if (loading != null)
                    loading.hide();

                if (success) {
                    Toast.makeText(CrearGeocercaActivity.this, getText(R.string.edit_geofence_ok), Toast.LENGTH_LONG).show();
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    Toast.makeText(CrearGeocercaActivity.this, getText(R.string.edit_geofence_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onProgressUpdated(int numberOfBytes) {
                // Nothing to do.
            }
        });

        request.execute();
    }

    /**
     * Makes the device's last reported position the fence centre and draws the circle at the
     * current radio; drawCircleOnMapView then reframes the map around it.
     */
    public void centerMapInCoord(PosicionSeguimiento posicion) {
        GeoPoint gp = new GeoPoint(posicion.getLatitud(), posicion.getLongitud());

        oMapView.getController().setCenter(gp);
        location = gp;
        drawCircleOnMapView();
    }

    /**
     * Asks the search endpoint for one row (start=0, limit=1) of positions filtered on sp_cIMEI
     * equal to imei, with the filter JSON URL-encoded. A usable row becomes the fence centre; a
     * failed request, unparsable body or empty result falls back to CustomLocationManager.
     */
    public void getData() {
        String puerto = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + puerto +
                "/Rest/search/p_posicionesSP?start=0&limit=1&filter=" +
                Uri.encode("[{\"property\":\"sp_cIMEI\",\"value\":\"" + imei + "\"}]");

        url += Util.getTimeStampParam(false);

        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        Log.i("UBICACION", url);

        HttpGetRequest request = new HttpGetRequest(url, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                if (success) {
                    ArrayList<PosicionSeguimiento> posicionesSeguimiento = parseResponse(response);

                    if (posicionesSeguimiento != null && posicionesSeguimiento.size() != 0) {
                        centerMapInCoord(posicionesSeguimiento.get(0));
                    } else {
                        CustomLocationManager.startRetrievingCurrentLocationWithDelegate(CrearGeocercaActivity.this, null);
                    }
                } else {
                    CustomLocationManager.startRetrievingCurrentLocationWithDelegate(CrearGeocercaActivity.this, null);
                }
            }

            @Override
            public void onProgressUpdated(int numberOfBytes) {
                // Nothing to do.
            }
        });

        request.execute();
    }

    /**
     * Expects an object with a "rows" array and keeps each row for which
     * PosicionSeguimiento.parseJson returns true. Any exception, such as a missing "rows" key or a
     * non-JSON body, returns null, which getData treats like an empty list.
     */
    ArrayList<PosicionSeguimiento> parseResponse(String response) {
        try {
            JSONObject jobject = new JSONObject(response);
            JSONArray jrows = jobject.getJSONArray("rows");
            ArrayList<PosicionSeguimiento> posicionesSeguimiento = new ArrayList<>();
            for (int i = 0; i < jrows.length(); i++) {
                PosicionSeguimiento posicionSeguimiento = new PosicionSeguimiento();
                boolean result = posicionSeguimiento.parseJson(jrows.getJSONObject(i));
                if (result) posicionesSeguimiento.add(posicionSeguimiento);
            }
            return posicionesSeguimiento;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The search returns the chosen place as Gson JSON in GEOMETRY. Without a viewport the map
        // centres on the place at zoom 20; with one it fits the north-east/south-west box.
        // drawCircleOnMapView then reframes the map around the circle at the current radius, so
        // that is the final view.
        if (requestCode == SEARCH_ADDRESS_REQUEST && resultCode == RESULT_OK) {
            // Any exception in this block, such as null data or a geometry without a location, is
            // dropped with no message to the user.
            try {
                String geometryString = data.getStringExtra("GEOMETRY");
                Gson gson = new Gson();
                Geometry geometry = gson.fromJson(geometryString, Geometry.class);

                if (geometry.getViewport() == null) {
                    oMapView.getController().setCenter(new GeoPoint(geometry.getLocation().getLatitude(), geometry.getLocation().getLongitude()));
                    oMapView.getController().setZoom(20);
                } else {
                    BoundingBox boundingBox = new BoundingBox(
                            geometry.getViewport().getNortheast().getLatitude(),
                            geometry.getViewport().getNortheast().getLongitude(),
                            geometry.getViewport().getSouthwest().getLatitude(),
                            geometry.getViewport().getSouthwest().getLongitude()
                    );
                    oMapView.zoomToBoundingBox(boundingBox, false);
                }
                location = new GeoPoint(geometry.getLocation().getLatitude(), geometry.getLocation().getLongitude());
                drawCircleOnMapView();
            } catch (Exception ignored) {
            }
        }
        // Redraws PATH as a black-filled polygon and centres it without changing the zoom; the
        // Paint only supplies the fill colour.
        if (requestCode == SEARCH_ADDRESS_REQUEST_POLYGON && resultCode == RESULT_OK) {
            Polygon polygon = new Polygon();

            List<GeoPoint> points = parsePath(); // PATH Coordinates to polygon
            GeoPoint centerPolygon = getCenter(points);

            polygon.setPoints(points);
            polygon.setFillColor(Color.BLACK);

            Paint innerCircle = new Paint();
            innerCircle.setColor(Color.BLACK);
            innerCircle.setStrokeWidth(2);
            polygon.setFillColor(innerCircle.getColor());

            List<Overlay> overlays = oMapView.getOverlays();
            overlays.clear();
            overlays.add(polygon);

            IMapController mapController = oMapView.getController();
            mapController.setCenter(centerPolygon);
        }
    }

    /**
     * Arithmetic mean of the points' latitudes and longitudes, not an area centroid: (10,20) and
     * (12,24) give (11,22). An empty list divides 0.0 by 0 and yields NaN coordinates.
     */
    private GeoPoint getCenter(List<GeoPoint> geoPoints) {
        int num = 0;
        Double lat, lon;
        Double sumx = 0.0, sumy = 0.0;
        for (GeoPoint geoPoint : geoPoints) {
            num = num + 1;
            lat = geoPoint.getLatitude();
            lon = geoPoint.getLongitude();
            sumx = sumx + lat;
            sumy = sumy + lon;
        }

        //              lat/x          lon/y
        return new GeoPoint(sumx / num, sumy / num);
    }

    /**
     * Converts PATH into GeoPoints in array order. A JSONException stops the loop and the points
     * read so far are returned, so a bad element shortens the polygon instead of failing the
     * caller.
     */
    private List<GeoPoint> parsePath() {
        List<GeoPoint> mapPoints = new ArrayList<>();

        try {
            JSONArray pathArray = new JSONArray(PATH);

            for (int i=0; i<pathArray.length(); i++ ) {
                GeoPoint geoPoint = new GeoPoint(pathArray.getJSONObject(i).getDouble("lat"),
                         pathArray.getJSONObject(i).getDouble("lng"));

                mapPoints.add(geoPoint);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mapPoints;
    }

    /**
     * Non-cancelable confirmation: Cancel only dismisses and keeps the form, while Accept submits
     * the fence anyway through generarGeocerca.
     */
    private void alertGeofenceOutOfCoverage() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.geofence_out_of_coverage_area);
        alertDialog.setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        alertDialog.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.accept),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                generarGeocerca();
                            }
                        });

        alertDialog.create().show();
    }

    /**
     * Picks the transport by imei: non-empty builds a Geocerca for the direct HTTP calls,
     * otherwise a GeocercaMovil for the use cases. Only circles get centre and radius, and in the
     * IMEI branch also the enabled flag. edit chooses update over create in both branches; in the
     * IMEI branch an edited polygon uses the polygon PUT and a new one goes through crearGeocerca.
     */
    private void generarGeocerca() {
        if (imei != null && !imei.isEmpty()) {
            Geocerca geocerca = new Geocerca();
            geocerca.setId(id);
            geocerca.setNombre(inputName.getText().toString());

            if (PATH == null) {
                geocerca.setLatitud(location.getLatitude());
                geocerca.setLongitud(location.getLongitude());
                geocerca.setRadio(radio);
                geocerca.setEnabled(checkEnabled.isChecked() ? 1 : 0);
            }

            geocerca.setImei(imei);
            // Same mapping as getSpinnerItemSelected, except that a position outside 0 to 2, such
            // as -1, leaves the type unset here.
            if (type_spinner.getSelectedItemPosition() == 0) {
                geocerca.setGeoType("I");
            } else if (type_spinner.getSelectedItemPosition() == 1) {
                geocerca.setGeoType("E");
            } else if (type_spinner.getSelectedItemPosition() == 2) {
                geocerca.setGeoType("X");
            }

            if (edit) {
                if (PATH != null) {
                    editarGeocercaPoligona(geocerca);
                } else {
                    editarGeocerca(geocerca);
                }
            } else {
                crearGeocerca(geocerca);
            }
        } else {
            GeocercaMovil geocercaMovil = new GeocercaMovil();
            geocercaMovil.setId(id);
            geocercaMovil.setName(inputName.getText().toString());
            // The dealer value comes from the app config's getCueCLine.
            geocercaMovil.setDealer(RenvaTroApplication.getAppConfigData().getCueCLine());
            geocercaMovil.setGeoType(getSpinnerItemSelected(type_spinner.getSelectedItemPosition()));

            if (PATH == null) {
                // Built by string concatenation: centre (10.5, -66.9) with radio 300 gives
                // {"Type":"circle","CenterLat":10.5,"CenterLng":-66.9,"Radius":300}; the doubles
                // use Java's default text form.
                String metaData = "{\"Type\":\"circle\",\"CenterLat\":" +
                        location.getLatitude() + ",\"CenterLng\":" + location.getLongitude() +
                        ",\"Radius\":" + radio + "}";
                geocercaMovil.setMetaData(metaData);
            }

            if (edit) {
                editarGeocercaForMovil(geocercaMovil);
            } else {
                crearGeocercaForMovil(geocercaMovil);
            }
        }
    }

    /**
     * Runs MapsUtils.isValidLocation on the centre and radius only while geoFlag is still "I" and
     * the geofence from getGeocercaDealer() has more than two coordinates; otherwise the flag
     * becomes "V". A result of "I" makes the accept button ask for confirmation. Once the flag
     * holds another value, later calls skip the test and set "V".
     */
    private void checkGeoFlag(GeoPoint location, long radio) {
        if (geoFlag.equals("I")
                && RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size() > 2) {
            geoFlag = MapsUtils.isValidLocation(location.getLatitude(), location.getLongitude(), radio);
        } else {
            geoFlag = "V";
        }
    }

    /**
     * Any position other than 0 or 1, including 2 and -1, yields "X".
     */
    private String getSpinnerItemSelected(int spinnerPosition) {
        String geoType = "X";
        if (spinnerPosition == 0) {
            geoType = "I";
        } else if (spinnerPosition == 1) {
            geoType = "E";
        }

        return geoType;
    }
}
