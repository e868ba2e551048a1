/*
 * Gson target for the geometry of an address search result. lat and lng are mapped through
 * SerializedName; location, viewport, northeast and southwest are mapped by their field names.
 */
package com.renvatro.android.smartpanicsNG.features.common.searchaddress.address;

import com.google.gson.annotations.SerializedName;

/** The geometry of an address search result: location{lat,lng}, viewport{northeast,southwest} (may be absent). */
public class Geometry {

    /**
     * Objects absent from the JSON stay null, so callers must check location and viewport before
     * use. An absent lat or lng reads as 0.0.
     */
    private Location location;
    private Viewport viewport;

    public Location getLocation() {
        return location;
    }

    public Viewport getViewport() {
        return viewport;
    }

    public static class Location {
        @SerializedName("lat")
        private double latitude;
        @SerializedName("lng")
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public static class Viewport {
        private Location northeast;
        private Location southwest;

        public Location getNortheast() {
            return northeast;
        }

        public Location getSouthwest() {
            return southwest;
        }
    }
}
