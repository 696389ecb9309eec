// Stand-in for Baidu's search SDK (com.baidu.mapapi.search.poi.PoiDetailResult): the stand-in makes
// no detail searches, so none is ever handed out.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
