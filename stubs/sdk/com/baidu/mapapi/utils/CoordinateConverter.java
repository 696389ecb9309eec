// Stand-in for Baidu's map SDK (com.baidu.mapapi.utils.CoordinateConverter): keeps the coordinate
// type it is given; the stand-in map uses coordinates as they come.
package com.baidu.mapapi.utils;

public class CoordinateConverter {

    public enum CoordType {
        COMMON
    }

    private CoordType from;

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }
}
