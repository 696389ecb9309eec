// Stand-in for Baidu's map SDK (com.baidu.mapapi.map.MapPoi): a place drawn on the map; the stand-in
// draws none, so no tap ever hands one out.
package com.baidu.mapapi.map;

public class MapPoi {
}
