// Stand-in for Baidu's search SDK (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult): the address
// of a point, with its city and district.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String city;
        public String district;
    }

    String address;
    AddressComponent addressDetail;

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
