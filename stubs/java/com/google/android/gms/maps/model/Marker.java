// Stand-in for Google Maps SDK (play-services-maps) Marker: a marker on the stand-in GoogleMap that
// keeps its position, title, snippet, visibility, draggable flag, rotation and zIndex; remove()
// takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final List<Marker> owner;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final float zIndex;
    private boolean draggable;
    private boolean visible = true;
    private float rotation;
    private boolean removed;

    /** Made by the stand-in GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.zIndex = options.getZIndex();
        this.draggable = options.isDraggable();
    }

    public String getId() { return id; }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng latlng) {
        if (latlng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = latlng;
    }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDraggable() { return draggable; }

    public void setDraggable(boolean draggable) { this.draggable = draggable; }

    public float getRotation() { return rotation; }

    public void setRotation(float rotation) { this.rotation = rotation; }

    public float getZIndex() { return zIndex; }

    public void hideInfoWindow() { }

    public void remove() {
        removed = true;
        owner.remove(this);
    }

    /** Stand-in only (for tests): true once remove() was called. */
    public boolean isRemoved() { return removed; }
}
