/*
 * Turns a latitude and longitude given as strings into an address or an area code by sending one
 * Baidu reverse geocoding request and blocking the calling thread until the callback arrives or
 * ten seconds pass. Both public methods share reverseGeoCode, which passes the result from the
 * callback thread to the waiting thread through a one-slot array and a latch. A failed, empty or
 * late answer becomes null there, and an empty string in the public methods.
 */
package com.lornera.chenjunwuliu.common;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 逆地理编码：由经纬度取地址和区域编码。结果在主线程返回，所以只能在子线程调用
 */
public class LocationUtil {

    /**
     * 经纬度对应的地址，查不到时为 ""
     */
    public static String getCurrentAddress(String lat, String lng) {
        ReverseGeoCodeResult result = reverseGeoCode(lat, lng);
        return result == null ? "" : result.getAddress();
    }

    /**
     * 经纬度所在区县的区域编码（区县查不到时取城市的），查不到时为 ""
     */
    public static String getCurrentAreaCode(Context context, String lat, String lng) {
        ReverseGeoCodeResult result = reverseGeoCode(lat, lng);
        if (result == null) {
            return "";
        }
        // The district name is tried first, and a district with no entry in the area table falls
        // back to the city name.
        String code = Utility.getCodeFromCity(context, result.getAddressDetail().district);
        if (code == null) {
            code = Utility.getCodeFromCity(context, result.getAddressDetail().city);
        }
        return code == null ? "" : code;
    }

    /**
     * 等待逆地理编码的结果，最多 10 秒；没有结果时为 null
     */
    private static ReverseGeoCodeResult reverseGeoCode(String lat, String lng) {
        final ReverseGeoCodeResult[] answer = new ReverseGeoCodeResult[1];
        final CountDownLatch latch = new CountDownLatch(1);
        GeoCoder geoCoder = GeoCoder.newInstance();
        // The listener is attached before the request is sent, so the callback cannot arrive
        // unobserved. It counts down even for an error result, which releases the waiting thread
        // at once with null.
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    answer[0] = result;
                }
                latch.countDown();
            }
        });
        // parseDouble throws on a null or non-numeric lat or lng before any request is made.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng))));
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return answer[0];
    }
}
