// Stand-in for Google Maps (play-services-maps), which needs Google Play services: called members only.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/** A flat projection: one screen pixel per micro-degree, north up. */
public final class Projection {
    /**
     * Ignores camera and zoom, unlike the library's Mercator projection of the current view.
     */
    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(location.longitude * 1e6), (int) Math.round(-location.latitude * 1e6));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(-point.y / 1e6, point.x / 1e6);
    }
}
