// Stand-in for Baidu's search SDK (com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener):
// only the reverse answer, the one the app asks for.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
