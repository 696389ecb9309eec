// Stand-in for Baidu's route search (com.baidu.mapapi.search.route.RoutePlanSearch): the app only
// makes one; it plans no routes.
package com.baidu.mapapi.search.route;

public class RoutePlanSearch {

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }
}
