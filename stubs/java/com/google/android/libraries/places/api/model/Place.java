// Stand-in for Google Places SDK (places) Place: a plain place value (name, address, LatLng),
// made with Place.builder().
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public abstract class Place {
    public abstract String getName();

    public abstract String getAddress();

    public abstract LatLng getLatLng();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only four fields are listed here, while the SDK's Place.Field has many more, such as
     * PHONE_NUMBER and RATING.
     */
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }

    public static class Builder {
        private String name;
        private String address;
        private LatLng latLng;

        Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Place build() {
            final String name = this.name;
            final String address = this.address;
            final LatLng latLng = this.latLng;
            return new Place() {
                @Override public String getName() { return name; }
                @Override public String getAddress() { return address; }
                @Override public LatLng getLatLng() { return latLng; }
                @Override public String toString() { return "Place{name=" + name + ", address=" + address + ", latLng=" + latLng + "}"; }
            };
        }
    }
}
