/*
 * Shows an account's address, city, phone, type and code by combining two sources: InfoCuenta
 * parsed from the INFO argument and DetalleCuenta fetched from /rest/cuenta/{id}. onViewCreated
 * parses the arguments, binds the views, then either parses the raw response saved across
 * recreation or calls getData. getData shows the loading view and sends an asynchronous GET; on
 * success the callback stores the raw body in restResponse and passes it to parseResponse, which
 * fills the text views and reveals the content. A failed request or a failed parse shows the retry
 * layout, whose button calls getData again.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.information;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.DetalleCuenta;
import com.renvatro.android.smartpanicsNG.domain.awcc.InfoCuenta;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

@SuppressLint("SetTextI18n")
public class InformacionCuentaFragment extends Fragment
{

	public static final String INFO = "INFO";
	public static final String ID_CUENTA = "ID_CUENTA";
	private ScrollView contentLayout;
	private RelativeLayout reintentarLayout;
	private AppCompatButton reintentarButton;
	private RelativeLayout loading;
	/**
	 * Raw body of the last successful fetch; a non-empty value lets onViewCreated skip the
	 * network.
	 */
	private String restResponse = "";
	String  id_cuenta;
	/**
	 * Stays null when no INFO argument was given; parseResponse then fails on it and shows the
	 * retry layout.
	 */
	InfoCuenta infoCuenta;
	TextView textViewAddress1,textViewCity,textViewPhone,textViewAccountType,textViewAccountCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.informacion_cuenta, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		if(getArguments() != null)
		{
			if(getArguments().containsKey(ID_CUENTA))
				id_cuenta = getArguments().getString(ID_CUENTA);

			if(getArguments().containsKey(INFO)){
				String infoString= getArguments().getString(INFO);
				Gson gson = new Gson();
				infoCuenta = gson.fromJson(infoString, InfoCuenta.class);
			}
		}

		contentLayout = view.findViewById(R.id.scrollView);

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

		loading = view.findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		textViewAddress1 = view.findViewById(R.id.textViewAddress1);
		textViewCity = view.findViewById(R.id.textViewCity);
		textViewPhone = view.findViewById(R.id.textViewPhone);
		textViewAccountType= view.findViewById(R.id.textViewAccountType);
		textViewAccountCode= view.findViewById(R.id.textViewAccountCode);

		view.findViewById(R.id.view_separador_lista_address1).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
		view.findViewById(R.id.view_separador_lista_city).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
		view.findViewById(R.id.view_separador_lista_phone).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
		view.findViewById(R.id.view_separador_lista_account_type).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
		view.findViewById(R.id.view_separador_lista_account_code).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));

		if(savedInstanceState != null && savedInstanceState.containsKey("response"))
			this.restResponse = savedInstanceState.getString("response");

		// getString can yield null for a null stored value, so null and empty both trigger a
		// fetch.
		if(this.restResponse != null && !this.restResponse.equals(""))
		{
			parseResponse(this.restResponse);
		}
		else
		{
			getData();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try{
			// Stores the raw server text, so a recreated fragment can parse it again without a
			// request; an empty value makes it fetch instead.
			outState.putString("response",restResponse);
		}catch(Exception ignored){}
		super.onSaveInstanceState(outState);
	}
	
	private void getData()
	{
		// Content stays hidden until parseResponse succeeds; loading stays visible until the
		// callback runs.
		reintentarLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);

		String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ipServidor = RenvaTroApplication.getAppServerData().getIp();
		String urlWithoutTimeStamp = ipServidor + ":" + port + "/rest/cuenta/"+id_cuenta;
		String urlEnd = urlWithoutTimeStamp + Util.getTimeStampParam(true);
		String awccToken  = RenvaTroApplication.getAppConfigData().getAwccUserToken();

		HttpGetRequest request = new HttpGetRequest(urlEnd, awccToken, new HttpRequestListener()
		{
			@Override
			public void onRequestFinished(boolean success, String response)
			{
				if(loading != null) loading.setVisibility(View.GONE);
				// After detachment getString and the views can no longer be used, so the response
				// is ignored.
				if(getActivity() == null) return;

				if(success)
				{
					restResponse = response;
					parseResponse(response);
				}
				else
				{
					// restResponse keeps its previous value on failure.
					contentLayout.setVisibility(View.GONE);
					reintentarLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onProgressUpdated(int progress) {}
		});
		request.execute();
	}

	void parseResponse(String response)
	{
		// Also guards the direct call from onViewCreated, since getString needs an attached
		// fragment.
		if(getActivity() == null) return;
		try
		{
			Gson gson = new Gson();
			// The fetched detail supplies phone, account name and status; the other fields come
			// from infoCuenta.
			DetalleCuenta detalleCuenta = gson.fromJson(response, DetalleCuenta.class);

			textViewAddress1.setText(getString(R.string.address)+":\n"+infoCuenta.getCalle());
			textViewPhone.setText(getString(R.string.phone_2_android)+"\n"+detalleCuenta.getTelefono());
			textViewAccountType.setText(getString(R.string.account_type_android)+"\n"+infoCuenta.getTipo());
			// Name and status are joined by three spaces, e.g. "X" and "Y" give the second line "X
			// Y".
			textViewAccountCode.setText(getString(R.string.account_code_android)+"\n"+detalleCuenta.getAccountName()+"   "+detalleCuenta.getSituacion());
			// Formats as locality, province, then postal code in parentheses, e.g. "Rosario, Santa
			// Fe (2000)".
			textViewCity.setText(getString(R.string.city)+":\n"+infoCuenta.getLocalidad()+", "+infoCuenta.getProvincia()+ " ("+infoCuenta.getCodigoPostal()+")");
			textViewAddress1.setTextColor(Color.parseColor(getString(R.string.text_color)));
			textViewPhone.setTextColor(Color.parseColor(getString(R.string.text_color)));
			textViewAccountType.setTextColor(Color.parseColor(getString(R.string.text_color)));
			textViewAccountCode.setTextColor(Color.parseColor(getString(R.string.text_color)));
			textViewCity.setTextColor(Color.parseColor(getString(R.string.text_color)));

			// Only reached once every field is set, so a half-filled screen is never shown.
			contentLayout.setVisibility(View.VISIBLE);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Any failure above, such as malformed JSON or a null infoCuenta or detalleCuenta,
			// ends with content hidden and retry shown.
			contentLayout.setVisibility(View.GONE);
			reintentarLayout.setVisibility(View.VISIBLE);
		}
	}
}
