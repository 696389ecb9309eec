// Stand-in for the place data behind Baidu's search and location servers (com.baidu.mapapi.search,
// com.baidu.location): a small fixed list that PoiSearch, GeoCoder and LocationClient search.
// Area codes as in assets/areacode.txt: 内蒙古自治区 150000, 呼和浩特市 150100 (新城区 150102,
// 回民区 150103, 玉泉区 150104, 赛罕区 150105); 北京市 110000, 北京市 110100 (东城区 110101, 朝阳区 110105).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Arrays;
import java.util.List;

public class Places {

    /** Farther than this from every place, a point has no known address. */
    private static final double NEAR_METRES = 50000;

    public static class Place {
        public final String name, address, province, city, district;
        public final double lat, lng;

        Place(String name, String address, String province, String city, String district, double lat, double lng) {
            this.name = name;
            this.address = address;
            this.province = province;
            this.city = city;
            this.district = district;
            this.lat = lat;
            this.lng = lng;
        }

        /** Province, city and street address, e.g. 内蒙古自治区呼和浩特市新城区东二环路 (北京市 once for Beijing). */
        public String fullAddress() {
            return (province.equals(city) ? "" : province) + city + address;
        }
    }

    public static final List<Place> ALL = Arrays.asList(
            new Place("呼和浩特东站", "新城区东二环路", "内蒙古自治区", "呼和浩特市", "新城区", 40.8558, 111.7389),
            new Place("新城区仓储中心", "新城区成吉思汗大街", "内蒙古自治区", "呼和浩特市", "新城区", 40.8532, 111.6905),
            new Place("回民区货运市场", "回民区中山西路", "内蒙古自治区", "呼和浩特市", "回民区", 40.8346, 111.6582),
            new Place("玉泉区建材市场", "玉泉区南二环路", "内蒙古自治区", "呼和浩特市", "玉泉区", 40.8127, 111.6713),
            new Place("赛罕区物流园", "赛罕区南二环路", "内蒙古自治区", "呼和浩特市", "赛罕区", 40.8151, 111.7346),
            new Place("赛罕区货运中心", "赛罕区东二环路", "内蒙古自治区", "呼和浩特市", "赛罕区", 40.8405, 111.7473),
            new Place("东城区货运站", "东城区东直门外大街", "北京市", "北京市", "东城区", 39.9412, 116.4335),
            new Place("朝阳区物流中心", "朝阳区建国路", "北京市", "北京市", "朝阳区", 39.9087, 116.4702));

    /** The place nearest to the point, or null when none is within NEAR_METRES. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestDistance = NEAR_METRES;
        for (Place p : ALL) {
            double d = DistanceUtil.getDistance(new LatLng(lat, lng), new LatLng(p.lat, p.lng));
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }
}
