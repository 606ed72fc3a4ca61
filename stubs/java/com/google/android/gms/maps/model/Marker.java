// Stand-in for Google Maps' Marker (see MapView).
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    private String title;
    private boolean visible = true;

    /**
     * Public here, while real Google Maps markers come only from GoogleMap.addMarker.
     */
    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
