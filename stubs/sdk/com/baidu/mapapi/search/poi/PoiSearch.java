// Stand-in for Baidu's place search (com.baidu.mapapi.search.poi.PoiSearch): searches the place list
// of core.Places by city and keyword (in the name or address) and answers on the main thread, as the
// SDK does; a keyword found only in other cities answers AMBIGUOUS_KEYWORD with no places.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchInCity(PoiCitySearchOption option) {
        final PoiResult result = new PoiResult();
        result.pois = new ArrayList<PoiInfo>();
        int skip = option.pageNum * option.pageCapacity;
        boolean elsewhere = false;
        for (Places.Place p : Places.ALL) {
            // The city may be given with or without its 市.
            boolean inCity = p.city.equals(option.city) || p.city.equals(option.city + "市");
            boolean matches = p.name.contains(option.keyword) || p.address.contains(option.keyword);
            elsewhere |= matches && !inCity;
            if (inCity && matches) {
                if (skip > 0) {
                    skip--;
                } else if (result.pois.size() < option.pageCapacity) {
                    PoiInfo info = new PoiInfo();
                    info.name = p.name;
                    info.address = p.address;
                    info.city = p.city;
                    info.location = new LatLng(p.lat, p.lng);
                    result.pois.add(info);
                }
            }
        }
        if (result.pois.isEmpty()) {
            result.error = elsewhere ? SearchResult.ERRORNO.AMBIGUOUS_KEYWORD : SearchResult.ERRORNO.RESULT_NOT_FOUND;
            result.pois = null;
        } else {
            result.error = SearchResult.ERRORNO.NO_ERROR;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
