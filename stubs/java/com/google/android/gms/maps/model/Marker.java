// Stand-in for Google Maps SDK (play-services-maps) Marker: a marker on the stand-in GoogleMap that
// keeps its position, icon, anchor, title, snippet, visibility, draggable/flat flags, rotation and
// zIndex; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final List<Marker> owner;
    private LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final String title;
    private final String snippet;
    private final boolean flat;
    private final float zIndex;
    private boolean draggable;
    private boolean visible = true;
    private float rotation;
    private boolean infoWindowShown;
    private boolean removed;

    /** Made by the stand-in GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.flat = options.isFlat();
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
        if (!visible) infoWindowShown = false;
    }

    public boolean isDraggable() { return draggable; }

    public void setDraggable(boolean draggable) { this.draggable = draggable; }

    public boolean isFlat() { return flat; }

    public float getRotation() { return rotation; }

    public void setRotation(float rotation) { this.rotation = rotation; }

    public float getZIndex() { return zIndex; }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void hideInfoWindow() { infoWindowShown = false; }

    public void remove() {
        removed = true;
        infoWindowShown = false;
        owner.remove(this);
    }

    /** Stand-in only (for tests): the icon the marker was added with. */
    public BitmapDescriptor getIcon() { return icon; }

    /** Stand-in only (for tests): the anchor the marker was added with. */
    public float getAnchorU() { return anchorU; }

    /** Stand-in only (for tests): the anchor the marker was added with. */
    public float getAnchorV() { return anchorV; }

    /** Stand-in only (for tests): true once remove() was called. */
    public boolean isRemoved() { return removed; }
}
