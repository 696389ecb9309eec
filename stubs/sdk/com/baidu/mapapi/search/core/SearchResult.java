// Stand-in for Baidu's search SDK (com.baidu.mapapi.search.core.SearchResult): the error of an answer.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
    }

    public ERRORNO error;
}
