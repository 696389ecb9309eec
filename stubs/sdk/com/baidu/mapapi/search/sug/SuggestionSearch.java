// Stand-in for Baidu's suggestion search (com.baidu.mapapi.search.sug.SuggestionSearch): the app only
// makes one; it suggests nothing.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }
}
