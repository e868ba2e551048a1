/*
 * Displays the details of one vehicle (Movil) taken from the fragment arguments. The details are
 * account name, speed, battery, odometer, position and last-alarm times, type, brand, model, year,
 * plate, colour and a photo. newInstance stores the Movil as a Serializable argument, and onCreate
 * reads it back together with two optional integer arguments. onViewCreated then fills each label,
 * or hides it together with its separator when the value is empty. When a photo name is present,
 * the photo is downloaded with Picasso from the gallery path of the app server.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.detail;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class VehicleDetailFragment extends Fragment {

    private static final String TAG = VehicleDetailFragment.class.getSimpleName();
    public static final String EXTRA_MOVIL = "MOVIL";
    /**
     * newInstance only sets EXTRA_MOVIL, so these two time keys fall back to 0 unless a caller
     * adds them to the arguments bundle itself.
     */
    public static final String EXTRA_TIEMPO_GPS = "TIEMPO_GPS";
    public static final String EXTRA_TIEMPO_ALARMA = "TIEMPO_ALARMA";
    protected Movil movil;
    protected int tiempoGPS = 0;
    protected int tiempoVidaAlarma = 0;
    private ScrollView detailsContainer;
    private RelativeLayout loading;

    /**
     * The vehicle travels in the arguments Bundle rather than a constructor, so the system can
     * recreate the fragment with the same data. That is also why the empty public constructor must
     * stay.
     */
    public static VehicleDetailFragment newInstance(Movil movil){
        VehicleDetailFragment fragment = new VehicleDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MOVIL, movil);
        fragment.setArguments(args);
        return fragment;
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Output pattern for both timestamps: day/month/year and 24-hour time, with seconds left out.
     */
    SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

    public VehicleDetailFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
        // Precondition for onViewCreated: movil must be set here, so the fragment has to be
        // created with arguments that hold EXTRA_MOVIL.
        if (getArguments() != null) {
            movil = (Movil) getArguments().getSerializable(EXTRA_MOVIL);
            tiempoGPS = getArguments().getInt(EXTRA_TIEMPO_GPS,0);
            // Missing time arguments give 0 instead of throwing.
            tiempoVidaAlarma = getArguments().getInt(EXTRA_TIEMPO_ALARMA,0);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_vehicle_detail, container, false);

        loading = view.findViewById(R.id.loading);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textCuenta = view.findViewById(R.id.textCuenta);
        ImageView textCuentaSeparador = view.findViewById(R.id.textCuentaSeparador);

        TextView textVelocidad = view.findViewById(R.id.textVelocidad);
        ImageView textVelocidadSeparador = view.findViewById(R.id.textVelocidadSeparador);

        TextView textBateria = view.findViewById(R.id.textBateria);
        ImageView textBateriaSeparador = view.findViewById(R.id.textBateriaSeparador);

        TextView textOdometro = view.findViewById(R.id.textOdometro);
        ImageView textOdometroSeparador = view.findViewById(R.id.textOdometroSeparador);

        TextView textFecha = view.findViewById(R.id.textFecha);
        ImageView textFechaSeparador = view.findViewById(R.id.textFechaSeparador);

        TextView textFechaUltimaAlarma = view.findViewById(R.id.textFechaUltimaAlarma);
        ImageView textFechaUltimaAlarmaSeparador = view.findViewById(R.id.textFechaUltimaAlarmaSeparador);

        TextView textTipo = view.findViewById(R.id.textTipo);
        ImageView textTipoSeparador = view.findViewById(R.id.textTipoSeparador);

        TextView textMarca = view.findViewById(R.id.textMarca);
        ImageView textMarcaSeparador = view.findViewById(R.id.textMarcaSeparador);

        TextView textModelo = view.findViewById(R.id.textModelo);
        ImageView textModeloSeparador = view.findViewById(R.id.textModeloSeparador);

        TextView textAnio = view.findViewById(R.id.textAnio);
        ImageView textAnioSeparador = view.findViewById(R.id.textAnioSeparador);

        TextView textMatricula = view.findViewById(R.id.textMatricula);
        ImageView textMatriculaSeparador = view.findViewById(R.id.textMatriculaSeparador);

        TextView textColor = view.findViewById(R.id.textColor);
        ImageView textColorSeparador = view.findViewById(R.id.textColorSeparador);

        ImageView imagePhoto = view.findViewById(R.id.imagePhoto);

        // Each block below follows one pattern: it shows "label: value", or it hides both the text
        // and its separator image so that no stray divider is left. Every string getter compared
        // with equals must return non-null, because only getPhoto is checked for null.
        if(!movil.getNombre().equals("")) {
            textCuenta.setText(getContext().getString(R.string.account)+": "+movil.getNombre());
        } else {
            textCuenta.setVisibility(View.GONE);
            textCuentaSeparador.setVisibility(View.GONE);
        }

        // Speed is hidden only for the exact text "0" or an empty string. A value such as "0.0"
        // does not match either test and is still shown.
        if(!movil.getVelocidad().equals("0") && !movil.getVelocidad().equals(""))  {
            textVelocidad.setText(getContext().getString(R.string.speed)+": "+movil.getVelocidad());
        } else {
            textVelocidad.setVisibility(View.GONE);
            textVelocidadSeparador.setVisibility(View.GONE);
        }

        // Battery uses the same two-value test as speed.
        if(!movil.getBateria().equals("0") && !movil.getBateria().equals("")) {
            textBateria.setText(getContext().getString(R.string.tg_battery_label)+": " + movil.getBateria());
        } else {
            textBateria.setVisibility(View.GONE);
            textBateriaSeparador.setVisibility(View.GONE);
        }

        if(!movil.getOdometro().equals("0") && !movil.getOdometro().equals("")) {
            textOdometro.setText(getContext().getString(R.string.tg_odometer_label)+": " + movil.getOdometro());
        } else {
            textOdometro.setVisibility(View.GONE);
            textOdometroSeparador.setVisibility(View.GONE);
        }

        // A null time hides the row. Otherwise format receives whatever getFechaHoraGPS returns,
        // and if formatting throws, the exception is swallowed and the row stays visible with its
        // layout text.
        if (movil.getFechaHoraGPS() != null) {
            try {
                textFecha.setText(getContext().getString(R.string.date_time_position)+": " + displayFormat.format(movil.getFechaHoraGPS()));
            } catch (Exception e) {

            }
        } else {
            textFecha.setVisibility(View.GONE);
            textFechaSeparador.setVisibility(View.GONE);
        }

        // Same handling as the GPS time, applied to the last alarm time.
        if (movil.getFechaHoraUltimaAlarma() != null) {
            try {
                textFechaUltimaAlarma.setText(getContext().getString(R.string.last_alarm)+": " + displayFormat.format(movil.getFechaHoraUltimaAlarma()));
            } catch (Exception e) {

            }
        } else {
            textFechaUltimaAlarma.setVisibility(View.GONE);
            textFechaUltimaAlarmaSeparador.setVisibility(View.GONE);
        }

        if(!movil.getVehicleType().equals("")) {
            textTipo.setText(getContext().getString(R.string.type)+": "+movil.getVehicleType());
        } else {
            textTipo.setVisibility(View.GONE);
            textTipoSeparador.setVisibility(View.GONE);
        }

        if(!movil.getVehicleBrand().equals("")) {
            textMarca.setText(getContext().getString(R.string.brand)+": "+movil.getVehicleBrand());
        } else {
            textMarca.setVisibility(View.GONE);
            textMarcaSeparador.setVisibility(View.GONE);
        }

        if(!movil.getModelName().equals("")) {
            textModelo.setText(getContext().getString(R.string.model)+": "+movil.getModelName());
        } else {
            textModelo.setVisibility(View.GONE);
            textModeloSeparador.setVisibility(View.GONE);
        }

        if(!movil.getYear().equals("")) {
            textAnio.setText(getContext().getString(R.string.year)+": "+movil.getYear());
        } else {
            textAnio.setVisibility(View.GONE);
            textAnioSeparador.setVisibility(View.GONE);
        }

        if(!movil.getPatente().equals("")) {
            textMatricula.setText(getContext().getString(R.string.domain)+": "+movil.getPatente());
        } else {
            textMatricula.setVisibility(View.GONE);
            textMatriculaSeparador.setVisibility(View.GONE);
        }

        if(!movil.getColour().equals("")) {
            textColor.setText(getContext().getString(R.string.color)+": "+movil.getColour());
        } else {
            textColor.setVisibility(View.GONE);
            textColorSeparador.setVisibility(View.GONE);
        }

        // A null or empty photo name only produces a log entry, and the image view keeps the state
        // given by the layout.
        if(movil.getPhoto() == null || movil.getPhoto().equals("")) {
            Log.i("@-IMAGEN","Vehiculo sin imagen");
        } else {
            String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            // URL shape: the server ip, a colon, the port, then /gallery/ followed by the photo
            // name, with the user's token as the Oauth_Token query parameter.
            String url = RenvaTroApplication.getAppServerData().getIp() +":"+ port +
                    "/gallery/" + movil.getPhoto()+
                    "?Oauth_Token=" + RenvaTroApplication.getAppContext().getAwccUserToken();

            // the URL carries the user token, so only the photo name is logged
            Log.i("@-IMAGEN","Imagen es "+movil.getPhoto());

            // Picasso loads the image asynchronously and runs the callback later on the main
            // thread. A successful load makes the image view visible, while a failed load only
            // logs.
            Picasso.with(getContext()).load(url).into(imagePhoto,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            imagePhoto.setVisibility(View.VISIBLE);
                            Log.i("@-IMAGEN","Abierta sin problemas");
                        }

                        @Override
                        public void onError() {
                            Log.i("@-IMAGEN","ERROR");
                        }
                    });
        }


    }

}
