/*
 * Inflates the bt_terms_config_fragment layout and nothing more; newInstance matches the implicit
 * constructor, since no arguments or saved state are involved.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;

public class TermsConfigFragment extends Fragment {

    public static TermsConfigFragment newInstance() {
        return new TermsConfigFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing true here would make inflate return container instead of the new view.
        return inflater.inflate(R.layout.bt_terms_config_fragment, container, false);
    }
}
