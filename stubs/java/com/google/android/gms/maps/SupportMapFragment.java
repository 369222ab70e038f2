// Stand-in for com.google.android.gms.maps.SupportMapFragment, whose renderer needs the Play
// services app: a support Fragment with a plain view and a GoogleMap kept in memory.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFE5E3DF);
        map.setView(view);
        return view;
    }

    /** Posts the map to the callback on the main looper; each fragment has one map. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // This works from any thread, unlike the real method, which must be called on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
