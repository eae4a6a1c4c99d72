// Stand-in for Google Maps SDK (play-services-maps) Polygon: a filled shape on the stand-in
// GoogleMap that keeps its points and zIndex (its colours are taken and dropped); remove() takes it
// off its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final String id;
    private final List<Polygon> owner;
    private final List<LatLng> points;
    private final float zIndex;
    private boolean removed;

    /** Made by the stand-in GoogleMap.addPolygon; owner is the map's polygon list. */
    public Polygon(String id, PolygonOptions options, List<Polygon> owner) {
        this.id = id;
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.zIndex = options.getZIndex();
    }

    public String getId() { return id; }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public void setFillColor(int color) { }

    public void setStrokeColor(int color) { }

    public float getZIndex() { return zIndex; }

    public void remove() {
        removed = true;
        owner.remove(this);
    }

    /** Stand-in only (for tests): true once remove() was called. */
    public boolean isRemoved() { return removed; }
}
