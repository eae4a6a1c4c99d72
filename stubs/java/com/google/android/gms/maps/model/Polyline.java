// Stand-in for Google Maps SDK (play-services-maps) Polyline: a line on the stand-in GoogleMap that
// keeps its points, colour, width and zIndex; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final String id;
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private int color;
    private float width;
    private float zIndex;
    private boolean removed;

    /** Made by the stand-in GoogleMap.addPolyline; owner is the map's polyline list. */
    public Polyline(String id, PolylineOptions options, List<Polyline> owner) {
        this.id = id;
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.zIndex = options.getZIndex();
    }

    public String getId() { return id; }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    public float getWidth() { return width; }

    public void setWidth(float width) { this.width = width; }

    public float getZIndex() { return zIndex; }

    public void setZIndex(float zIndex) { this.zIndex = zIndex; }

    public void remove() {
        removed = true;
        owner.remove(this);
    }

    /** Stand-in only (for tests): true once remove() was called. */
    public boolean isRemoved() { return removed; }
}
