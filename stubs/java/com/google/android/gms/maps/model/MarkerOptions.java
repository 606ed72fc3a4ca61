// Stand-in for Google Maps' MarkerOptions (see MapView).
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public LatLng position;
    public String title;

    /**
     * Accepts null, unlike Google Maps, which throws.
     */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
