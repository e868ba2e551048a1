/*
 * Displays the bt_pre_pairing_fragment layout only; with no fields or arguments to save, the
 * screen comes back unchanged after the framework re-creates the fragment.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;

public class PrePairingFragment extends Fragment {

    public static PrePairingFragment newInstance() {
        return new PrePairingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container only lends layout params; attaching the view is left to the fragment manager.
        return inflater.inflate(R.layout.bt_pre_pairing_fragment, container, false);
    }
}
