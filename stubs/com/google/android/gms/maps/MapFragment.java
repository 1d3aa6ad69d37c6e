/* Stand-in for Google Play services' MapFragment: a platform Fragment whose view is a blank map
 * surface. A tap or a long press reaches the map's click or long-click listener with the LatLng
 * under the finger, by a linear projection around the camera's target and zoom. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View surface = new View(getActivity());
        final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (map.clickListener != null) map.clickListener.onMapClick(project(surface, e));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.longClickListener != null) map.longClickListener.onMapLongClick(project(surface, e));
            }
        });
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        return surface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pending) callback.onMapReady(map);
        pending.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }

    /** At zoom z a 256-pixel world spans 360 degrees 2^z times over. */
    private LatLng project(View surface, MotionEvent e) {
        double degreesPerPixel = 360 / (256 * Math.pow(2, map.getCameraZoom()));
        LatLng target = map.getCameraTarget();
        return new LatLng(target.latitude - (e.getY() - surface.getHeight() / 2f) * degreesPerPixel,
                target.longitude + (e.getX() - surface.getWidth() / 2f) * degreesPerPixel);
    }
}
