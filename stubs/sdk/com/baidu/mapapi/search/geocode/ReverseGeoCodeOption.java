// Stand-in for Baidu's search SDK (com.baidu.mapapi.search.geocode.ReverseGeoCodeOption): the point to
// find the address of.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
