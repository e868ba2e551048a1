/*
 * Shows the bt_pairing_fragment layout and holds no state or arguments, so a re-creation by the
 * framework through the implicit constructor gives the same screen as newInstance.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;

public class PairingFragment extends Fragment {

    public static PairingFragment newInstance() {
        return new PairingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false, because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.bt_pairing_fragment, container, false);
    }
}
