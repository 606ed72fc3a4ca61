// Stand-in for Google Maps' Polyline (see MapView).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a copied point list and a visibility flag in fields only; unlike the Maps SDK Polyline,
 * setting them draws nothing on any map.
 */
public class Polyline {
    private List<LatLng> points;
    private boolean visible = true;

    public Polyline(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
