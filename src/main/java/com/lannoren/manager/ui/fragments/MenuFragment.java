/*
 * Shows the main menu by inflating its layout without attaching it to the container, since the
 * fragment manager adds the view; it holds no state.
 */
package com.lannoren.manager.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoren.manager.R;

public class MenuFragment extends Fragment {

    public MenuFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);

        return rootView;
    }

}
