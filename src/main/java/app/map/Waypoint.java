/*
 * A named place made of a location, a name and an address. The copy constructor copies those three
 * references from another Waypoint, and clear sets all three to null.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;

public class Waypoint {
    public String address;
    public LatLng location;
    public String name;

    public Waypoint() {
        clear();
    }

    public void clear() {
        this.location = null;
        this.name = null;
        this.address = null;
    }

    public Waypoint(LatLng location, String name, String address) {
        this.location = location;
        this.name = name;
        this.address = address;
    }

    public Waypoint(Waypoint other) {
        this.location = other.location;
        this.name = other.name;
        this.address = other.address;
    }
}
