/*
 * Shows on an osmdroid map the GPS positions one vehicle reported between two user-chosen dates,
 * either all together or one at a time. Once the view is created, the range defaults to the last
 * 24 hours. Each date change from the picker goes through updateDates, which relabels the buttons
 * and calls updateTracking to fetch up to 100 positions from the server. The response is reversed
 * so index 0 is the oldest and drives a seek bar whose last step is the general view of every
 * marker and whose other steps select a single position. The fields locations, currentPosition and
 * pickingDateTo are shared between these callbacks and must be set before the methods that read
 * them run.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.detail;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.InfoWindowData;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccPosicionGPS;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.domain.awcc.ResultPosicionGPS;
import com.renvatro.android.smartpanicsNG.features.view.GenericInfoWindow;
import com.renvatro.android.smartpanicsNG.features.view.MovilDrawable;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class VehicleDetailMapFragment extends Fragment {

    /**
     * Argument keys read in onCreate; newInstance stores only the vehicle, so when built through
     * it both times stay 0.
     */
    public static final String EXTRA_MOVIL = "MOVIL";
    public static final String EXTRA_TIEMPO_GPS = "TIEMPO_GPS";
    public static final String EXTRA_TIEMPO_ALARMA = "TIEMPO_ALARMA";
    private static final String TAG = VehicleDetailMapFragment.class.getSimpleName();
    /**
     * Icon types passed through CreateMarker to MovilDrawable: START marks the oldest position and
     * FINISH the newest in the general view.
     */
    public static final int TYPE_ICON_DEFAULT = 0;
    public static final int TYPE_ICON_START = 1;
    public static final int TYPE_ICON_FINISH = 2;

    protected Movil movil;
    protected int tiempoGPS = 0;
    protected int tiempoVidaAlarma = 0;
    /**
     * Set by showPicker before the picker opens and read later by the listener to decide which end
     * of the range the chosen date replaces.
     */
    protected boolean pickingDateTo = false;

    /**
     * Positions ordered oldest first after the response is reversed; null until the first
     * successful response with rows.
     */
    private List<AwccPosicionGPS> locations;
    /**
     * Index into locations of the position shown alone; the seek bar progress maps to it directly.
     */
    private int currentPosition = 0;
    private MapView oMapView;
    private AppCompatSeekBar seekBarPosition;
    private TextView positionIndexText;

    /**
     * Zoom level used when centering on a single position.
     */
    double zoom = 19.0;
    /**
     * dateFormat writes the range into the server filter, while displayFormat is used for the
     * button labels and the info window date.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

    private AppCompatButton fromDateButton;
    private AppCompatButton toDateButton;
    private Date fromDate;
    private Date toDate;

    private RelativeLayout loading;
    private RelativeLayout mapContainer;

    /**
     * Flags for ClearMap: true wipes the map and hides the seek bar, false only empties the
     * indicator text.
     */
    private boolean NO_INFO = true;
    private boolean CLEAR_INFO = false;

    public static VehicleDetailMapFragment newInstance(Movil movil) {
        VehicleDetailMapFragment fragment = new VehicleDetailMapFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MOVIL, movil);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        if (getArguments() != null) {
            movil = (Movil) getArguments().getSerializable(EXTRA_MOVIL);
            // Default 0 when the key is absent.
            tiempoGPS = getArguments().getInt(EXTRA_TIEMPO_GPS,0);
            tiempoVidaAlarma = getArguments().getInt(EXTRA_TIEMPO_ALARMA,0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.moviles_detalle_mapa_fragments, viewGroup, false);
        oMapView = view.findViewById(R.id.fra_mov_mapview);
        seekBarPosition = view.findViewById(R.id.seek_bar_position);
        positionIndexText = view.findViewById(R.id.position_indicator_text);
        loading = view.findViewById(R.id.loading);
        mapContainer = view.findViewById(R.id.mapContainer);
        fromDateButton = view.findViewById(R.id.button_dateFrom);
        toDateButton = view.findViewById(R.id.button_dateTo);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        oMapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        oMapView.setMultiTouchControls(true);
        oMapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
        oMapView.setClickable(true);
        oMapView.setMaxZoomLevel(22.0);
        oMapView.getController().setZoom(3.5);

        // Inicializar fechas y botones
        toDate = new Date(); // now
        // Start of the range is exactly one day before now, so the first request covers the last
        // 24 hours.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1); // minus one day
        fromDate = cal.getTime();

        fromDateButton.setOnClickListener(v -> showPicker(false));
        toDateButton.setOnClickListener(v -> showPicker(true));

        // Also triggers the first server request, since updateDates always ends by calling
        // updateTracking.
        updateDates();
    }

    /*
     * DATE PICKING _______________________________________________________________________________
     */
    private void updateDates() {
        // Each label is the localized word followed by a newline and the date, e.g. the from text
        // followed by "05/03/2024 14:30".
        String fromText = String.format("%s:\n%s", getResources().getString(R.string.from), displayFormat.format(fromDate));
        String toText = String.format("%s:\n%s", getResources().getString(R.string.to), displayFormat.format(toDate));
        fromDateButton.setText(fromText);
        toDateButton.setText(toText);
        // Every relabel refetches, so changing either date reloads the whole track.
        updateTracking();
    }

    protected void showPicker(boolean toDatePicker) {
        pickingDateTo = toDatePicker;
        SlideDateTimePicker.Builder builder =
                new SlideDateTimePicker.Builder(getFragmentManager())
                        .setListener(listener)
                        .setInitialDate(pickingDateTo ? toDate : fromDate);

        // Configuramos los límites de selección
        if (pickingDateTo) {
            // La fecha final no puede ser menor a la inicial
            builder.setMinDate(fromDate);
        }

        // The start may not pass the current end, and the end is kept between the start and now,
        // so the range cannot invert or reach into the future.
        if (!pickingDateTo) {
            Calendar now = Calendar.getInstance();
            now.add(Calendar.HOUR, -1); // ahora menos una hora
            builder.setMaxDate(toDate);
        } else {
            // La fecha final no puede ser mayor a la fecha actual
            builder.setMaxDate(new Date());
        }

        builder.build().show();
    }

    private SlideDateTimeListener listener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            // Replaces only the end chosen in showPicker, then relabels and refetches; cancelling
            // changes nothing and sends no request.
            if (!pickingDateTo) {
                fromDate = date;
                updateDates();
            } else {
                toDate = date;
                updateDates();
            }
        }

        @Override
        public void onDateTimeCancel() {
            // Nada que hacer en este caso
        }
    };

    /*
     * MAP MANAGEMENT AND MARKER CREATION ____________________________________________________________________
     */

    private void updateTracking() {
        // The overlay stays visible until the response arrives, whether it succeeded or not.
        if (loading != null)
            loading.setVisibility(View.VISIBLE);

        // Server address and port come from the application's stored server data; the vehicle's
        // account id narrows the search.
        String puerto = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();
        String cuentaId = String.valueOf(movil.getCuentaId());

        // Preparar filtros
        String filterParams =
                "[{\"property\":\"fechaDesde\",\"value\":\"" + dateFormat.format(fromDate) + "\"},"
                        + "{\"property\":\"fechaHasta\",\"value\":\"" + dateFormat.format(toDate) + "\"},"
                        + "{\"property\":\"gps_idCuenta\",\"value\":\"" + cuentaId + "\"}]";

        // Usar Uri.encode() para proteger caracteres especiales
        String url = ip + ":" + puerto + "/Rest/Search/TGPosicionesGPS" +
                "?page=1&start=0&limit=100&filter=" + Uri.encode(filterParams) +
                "&sort=" + Uri.encode("[{\"property\":\"gps_tRawfechahora\",\"direction\":\"DESC\"}]") +
                Util.getTimeStampParam(false);

        // The user's token goes with the GET; the listener below runs once the request finishes.
        String authUserToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        HttpGetRequest getRequest = new HttpGetRequest(url, authUserToken, new HttpRequestListener() {
            // The response can arrive after the fragment left its activity, when its views and
            // resources are no longer usable, so it returns early.
            @Override
            public void onRequestFinished(boolean ok, String result) {
                // Fragment desacoplado del Activity
                if (getActivity() == null)
                    return;

                if (loading != null)
                    loading.setVisibility(View.GONE);

                if (ok) {
                    seekBarPosition.setVisibility(View.VISIBLE);
                    // Parsing errors, bad coordinates and an empty rows list all end in the catch:
                    // with zero rows LoadGeneralView fails on get(0), so the map shows the no-info
                    // state.
                    try {
                        Gson gson = new Gson();
                        ResultPosicionGPS resultPosicionGPS =
                                gson.fromJson(result, ResultPosicionGPS.class);

                        if (resultPosicionGPS.getRows() != null) {
                            locations = resultPosicionGPS.getRows();

                            // Invertir orden para tener posición 0 = más antigua (para el seekbar)
                            Collections.reverse(locations);

                            currentPosition = locations.size() - 1;
                            LoadGeneralView();

                            // The bar has size + 1 steps: with 3 positions, progress 0, 1 and 2
                            // show positions "1 / 3" to "3 / 3", and progress 3, where it starts,
                            // shows the general view.
                            seekBarPosition.setMax(locations.size());
                            seekBarPosition.setProgress(locations.size());
                            seekBarPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    // The top step is reserved for the general view; any other
                                    // value is used directly as an index into locations.
                                    if (progress == locations.size()) {
                                        LoadGeneralView();
                                    } else {
                                        currentPosition = progress;
                                        updatePosition();
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reached when the response could not be turned into markers; the map is
                        // emptied and the seek bar hidden again.
                        ClearMap(NO_INFO);
                    }
                } else {
                    ClearMap(NO_INFO);
                }
            }

            @Override
            public void onProgressUpdated(int bytes) {
                // Progreso omitido
            }
        });
        getRequest.execute();
    }

    // Obtengo todas las posiciones y las marco en el mapa
    private void LoadGeneralView() {
        // Collects marker positions for the bounding box computed further down.
        List<GeoPoint> points = new ArrayList<GeoPoint>();

        // Borro todos los marcadores
        oMapView.getOverlayManager().clear();
        oMapView.getOverlays().clear();
        InfoWindow.closeAllInfoWindowsOn(oMapView);

        // One default marker per position, drawn first so the start and finish markers added
        // afterwards sit on top of them.
        for (int i = 0; i < locations.size(); i++) {
            Marker marker = CreateMarker(locations.get(i), TYPE_ICON_DEFAULT);
            oMapView.getOverlays().add(marker);
            points.add(marker.getPosition());
        }

        // Pisamos los iconos de inicio y fin
        Marker marker = CreateMarker(locations.get(0), TYPE_ICON_START);
        oMapView.getOverlays().add(marker);
        points.set(0, marker.getPosition());

        // Pisamos el último
        marker = CreateMarker(locations.get(locations.size() - 1), TYPE_ICON_FINISH);
        oMapView.getOverlays().add(marker);
        points.set(locations.size() - 1, marker.getPosition());

        // Only clears the indicator text here, which is then replaced by the general view label.
        ClearMap(CLEAR_INFO);

        positionIndexText.setText(R.string.general_view);

        // Centramos el mapa en los puntos
        if (!points.isEmpty()) {
            // Calculo del bounding box inicial
            double north = -90, south = 90, west = 180, east = -180;
            for (GeoPoint point : points) {
                south = Math.min(point.getLatitude(), south);
                north = Math.max(point.getLatitude(), north);
                west = Math.min(point.getLongitude(), west);
                east = Math.max(point.getLongitude(), east);
            }

            // A 1.3 scale leaves a margin around the outermost markers.
            float factor = 1.3f;
            // Cuando el bounding box no tiene alto o ancho, lo ampliamos en 0.01 grados
            if (south == north || west == east) {
                factor = 1.0f;
                north += 0.01;
                south -= 0.01;
                west -= 0.01;
                east += 0.01;
            }

            Log.d(TAG, String.format("North %f, south %f, west %f, east %f",
                    north, south, west, east));

            // Arguments go in north, east, south, west order.
            BoundingBox boundingBox = new BoundingBox(north, east, south, west);

            oMapView.zoomToBoundingBox(boundingBox.increaseByScale(factor), true);
        }
    }

    /**
     * Called with NO_INFO when there is nothing to show and with CLEAR_INFO before the indicator
     * text is replaced.
     */
    private void ClearMap(boolean noInfo) {
        if (noInfo) {
            oMapView.getOverlayManager().clear();
            oMapView.getOverlays().clear();
            positionIndexText.setText(getString(R.string.no_info_to_show));
            seekBarPosition.setVisibility(View.GONE);
            // Zooms out to level 5 over 2.5 seconds so the emptied map does not stay at street
            // level.
            oMapView.getController().zoomTo(5, 2500L);
        } else {
            positionIndexText.setText("");
        }
    }

    private void updatePosition() {
        // currentPosition must be a valid index, which holds since the seek bar only passes values
        // below locations.size().
        AwccPosicionGPS location = locations.get(currentPosition);

        String direccion = location.getDireccion();

        String fecha = "";
        // The date is shown only when the GPS timestamp is present; if the raw value does not
        // match the ISO pattern the parse fails and the date stays empty.
        if (location.getFechaHoraGPS() != null && !location.getFechaHoraGPS().equals("")) {
            SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Date date = null;
            try {
                date = sdfSource.parse(location.getRawFechaHoraGPS());
                fecha = displayFormat.format(date);
            } catch (Exception ignored) {
            }
        }
        if (direccion != null && direccion.contains(","))
            direccion = direccion.substring(0, direccion.indexOf(","));

        ClearMap(CLEAR_INFO);

        // The indicator is one-based, e.g. index 0 of 12 reads "1 / 12".
        positionIndexText.setText((currentPosition + 1) + " / " + locations.size());

        Marker marker = CreateMarker(location, TYPE_ICON_DEFAULT);

        // The info window gets the formatted date and the speed with a "Km/h" suffix; its other
        // three fields stay empty.
        InfoWindowData infoWindowData = new InfoWindowData(
                fecha,
                location.getVelocidad() + "Km/h",
                "",
                "",
                ""
        );

        // Closes any window left open from a previously shown position before opening this one.
        InfoWindow.closeAllInfoWindowsOn(oMapView);

        GenericInfoWindow infoWindow = new GenericInfoWindow(R.layout.window_info_vehicle_detail, oMapView, infoWindowData);
        marker.setInfoWindow(infoWindow);
        marker.showInfoWindow();

        // Every other marker is removed, so only the selected position stays on the map; the
        // general view rebuilds them all later.
        oMapView.getOverlays().clear();
        oMapView.getOverlays().add(marker);

        IMapController imapController = oMapView.getController();
        imapController.setCenter(marker.getPosition());
        imapController.setZoom(zoom);

    }

    private Marker CreateMarker(AwccPosicionGPS posicion, int type) {
        // Coordinates come as strings; a non-numeric value throws NumberFormatException, which the
        // response handler catches when building the general view.
        GeoPoint point = new GeoPoint(Double.parseDouble(posicion.getLatitud()), Double.parseDouble(posicion.getLongitud()));
        Marker marker = new Marker(oMapView);
        marker.setPosition(point);
        // The icon is built from the position, the marker type and the two times read in onCreate.
        marker.setIcon(
                new MovilDrawable(posicion,this.getContext(),true,tiempoGPS,tiempoVidaAlarma,false,type)
        );
        // Anchors the icon at its bottom center so the tip of the pin sits on the coordinate.
        marker.setAnchor(0.5f, 1.0f);
        marker.setEnabled(true);
        // A custom listener replaces osmdroid's default tap handling, which would toggle the info
        // window; returning false leaves the tap unconsumed.
        marker.setOnMarkerClickListener((clickedMarker, mapView) -> false);
        return marker;
    }

}
