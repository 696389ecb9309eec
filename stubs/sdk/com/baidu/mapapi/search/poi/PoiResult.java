// Stand-in for Baidu's search SDK (com.baidu.mapapi.search.poi.PoiResult): one page of places found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

public class PoiResult extends SearchResult {

    ArrayList<PoiInfo> pois;

    public ArrayList<PoiInfo> getAllPoi() {
        return pois;
    }
}
