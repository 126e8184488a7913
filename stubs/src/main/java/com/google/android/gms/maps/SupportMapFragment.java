package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the maps SDK's SupportMapFragment (the real play-services-maps is not on the build, and no served
 * version has getMap()): a support Fragment with a plain view, whose getMap() gives the GoogleMap of that view once
 * it exists.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A blank frame; the SDK's fragment shows a drawn map here.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    /**
     * Null until the view exists
     */
    public GoogleMap getMap() {
        if (map == null && getView() != null) {
            map = new GoogleMap(getView());
        }
        return map;
    }
}
