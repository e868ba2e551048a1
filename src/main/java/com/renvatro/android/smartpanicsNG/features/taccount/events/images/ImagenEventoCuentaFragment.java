/*
 * Shows a pull-to-refresh list of one account's event images, loaded from the server's
 * AWCC_ImagenesDeEventos search, and opens a detail screen with a download URL for the tapped
 * image. onViewCreated wires the views, then either calls getData or rebuilds the list from JSON
 * saved in onSaveInstanceState. getData sends an asynchronous GET whose callback passes the body
 * to parseResponse, which replaces lista and installs a new adapter. lista is read by the adapter,
 * the item click handler and the state save, so it is always replaced together with a fresh
 * adapter. The retry button and the swipe gesture both lead back to getData.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events.images;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccImagenEvento;
import com.renvatro.android.smartpanicsNG.domain.awcc.ImagenesEventoResult;
import com.renvatro.android.smartpanicsNG.features.taccount.events.DetalleImagenEventoCuentaActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ImagenEventoCuentaFragment extends Fragment
{
 
    private final static String TAG = ImagenEventoCuentaFragment.class.getSimpleName();

    public static String ID_CUENTA = "ID_CUENTA";
    /**
     * Bundle key for the JSON array of lista written by onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String REST_RESPONSE = "REST_RESPONSE";
    String id_cuenta;
    /**
     * Item clicks index into this list by position, so it must hold the same rows the current
     * adapter was built from.
     */
    private List<AwccImagenEvento> lista = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;
    private ListView listView;
    /**
     * Holds either the last successful raw body from getData or the saved list JSON; onViewCreated
     * checks only whether it is empty to choose between fetching and restoring.
     */
    private String restResponse = "";
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;
    private RelativeLayout loading;
    /**
     * Set to true when getData starts and back to false when its request callback finishes.
     */
    boolean loadingItems = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        Log.d(TAG,"onCreate");
        return inflater.inflate(R.layout.account_event_image_fragments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(ID_CUENTA)) {
            id_cuenta = getArguments().getString(ID_CUENTA);
        }

        // Lookup the swipe container view
        swipeContainer = view.findViewById(R.id.swipeContainer);

        reintentarLayout = view.findViewById(R.id.layoutReintentar);
        reintentarButton = view.findViewById(R.id.buttonReintentar);
        reintentarButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getData();
            }
        });

        listView = view.findViewById(R.id.list);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Valid because every adapter set on listView is built from the current lista.
                AwccImagenEvento imagen = lista.get(position);

                String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
                String ipServidor = RenvaTroApplication.getAppServerData().getIp();
                // Path is "video\" plus the folder, URL-encoded, so the backslash becomes %5C;
                // filename gets ".jpg" appended, e.g. folder "A1" and file "cam 3" give
                // Path=video%5CA1 and filename=cam%203.jpg. The token is appended last so the log
                // line below can cut the URL at it.
                String urlEnd = ipServidor + ":" + port + "/rest/upload/get?search=RenvatroMiscFile&download=false&Path="+ Uri.encode("video\\" +imagen.getCarpeta())+"&mimetype=image%2Fjpeg&filename="+Uri.encode(imagen.getArchivo() + ".jpg")+"&Oauth_Token="+RenvaTroApplication.getAppContext().getAwccUserToken();
                // Log the URL without the token
                Log.d("Image URL",urlEnd.substring(0, urlEnd.indexOf("&Oauth_Token=")));

                // The detail screen receives the full URL, token included, under its INFO key.
                Intent in = new Intent(getActivity(), DetalleImagenEventoCuentaActivity.class);
                in.putExtra(DetalleImagenEventoCuentaActivity.INFO, urlEnd);
                startActivity(in);
            }
        });

        // Present after a configuration change; it holds list JSON, not the raw server response.
        if(savedInstanceState!= null && savedInstanceState.containsKey(REST_RESPONSE)){
            restResponse = savedInstanceState.getString(REST_RESPONSE);
        }

        loading = view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                reloadList();
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro,
                R.color.grayRenvaTro,
                R.color.darkGrayRenvaTro,
                R.color.black);

        // An empty value means this instance has never loaded or restored data, so a fetch is
        // needed.
        if (restResponse.equals(""))
        {
            getData();
        } else {
            // With saved state, restResponse is the saved list JSON and is parsed with the same
            // ArrayList type used to save it. Without saved state, a non-empty restResponse means
            // this same fragment instance is recreating its view, so the fields still hold the
            // rows and lista is reused as is.
            if(savedInstanceState!=null){
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<AwccImagenEvento>>(){}.getType();
                lista = gson.fromJson(restResponse, listType);
                listView.setAdapter(new ImagenEventoCuentaAdapter(getActivity(),lista));
            } else {
                listView.setAdapter(new ImagenEventoCuentaAdapter(getActivity(),lista));
            }
        }
    }

    /**
     * Clearing the list first removes the old rows while the refresh runs; if the request then
     * fails, the list stays empty and the retry layout appears.
     */
    private void reloadList()
    {
        lista = new ArrayList<>();
        listView.setAdapter(new ImagenEventoCuentaAdapter(getActivity(),lista));
        getData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the parsed rows rather than restResponse, so a restore skips both the network and
        // the ImagenesEventoResult wrapper.
        Gson gson = new Gson();
        String responseJson = gson.toJson(lista);
        outState.putString(REST_RESPONSE, responseJson);
        super.onSaveInstanceState(outState);
    }

    public void getData()
    {
        loadingItems = true;

        reintentarLayout.setVisibility(View.GONE);

        // Posted to the view's queue so the spinner is set after the container has been laid out.
        swipeContainer.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeContainer.setRefreshing(true);
            }
        });

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ipServidor = RenvaTroApplication.getAppServerData().getIp();
        // Asks for the first page only, up to 50 rows; no later page is requested anywhere in this
        // class.
        String urlWithoutTimeStamp = ipServidor + ":" + port + "/rest/search/AWCC_ImagenesDeEventos?cue_iid="+id_cuenta+"&page=1&start=0&limit=50";
        String urlEnd = urlWithoutTimeStamp + Util.getTimeStampParam(false);
        String awccToken  = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpGetRequest request = new HttpGetRequest(urlEnd, awccToken, new HttpRequestListener()
        {
            @Override
            public void onRequestFinished(boolean success, String response)
            {
                // Responses that arrive after the fragment has left its activity are dropped
                // before any view is touched.
                if(getActivity() == null) return;
                if(loading != null) loading.setVisibility(View.GONE);

                if(success)
                {
                    restResponse = response;
                    parseResponse(response);
                }
                else
                {
                    // On failure, lista and the adapter are left as they were and only the retry
                    // layout is added.
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    swipeContainer.setRefreshing(false);
                    reintentarLayout.setVisibility(View.VISIBLE);
                }
                loadingItems = false;
            }

            @Override
            public void onProgressUpdated(int progress) {}
        });
        request.execute();
    }

    /**
     * On malformed JSON the exception is printed, the spinner stops and the previously shown list
     * stays in place.
     */
    void parseResponse(String response)
    {
        try
        {
            Gson gson = new Gson();
            // The body is an object wrapper; only its rows become the displayed list.
            ImagenesEventoResult result = gson.fromJson(response,ImagenesEventoResult.class);
            lista = result.getRows();
            listView.setAdapter(new ImagenEventoCuentaAdapter(getActivity(),lista));
            swipeContainer.setRefreshing(false);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            swipeContainer.setRefreshing(false);
        }
    }
}
