// Stand-in for Google Maps SDK (play-services-maps) Polygon: a filled shape on the stand-in
// GoogleMap that keeps its points, colours, stroke width and zIndex; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final String id;
    private final List<Polygon> owner;
    private final List<LatLng> points;
    private int fillColor;
    private int strokeColor;
    private final float strokeWidth;
    private final float zIndex;
    private boolean removed;

    /** Made by the stand-in GoogleMap.addPolygon; owner is the map's polygon list. */
    public Polygon(String id, PolygonOptions options, List<Polygon> owner) {
        this.id = id;
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
        this.zIndex = options.getZIndex();
    }

    public String getId() { return id; }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public int getFillColor() { return fillColor; }

    public void setFillColor(int color) { this.fillColor = color; }

    public int getStrokeColor() { return strokeColor; }

    public void setStrokeColor(int color) { this.strokeColor = color; }

    public float getStrokeWidth() { return strokeWidth; }

    public float getZIndex() { return zIndex; }

    public void remove() {
        removed = true;
        owner.remove(this);
    }

    /** Stand-in only (for tests): true once remove() was called. */
    public boolean isRemoved() { return removed; }
}
