// Stand-in for the maker's library com.lornera.elementlib: one request to the server (RequestBean).
package com.lornera.elementlib.domain;

import android.content.Context;

import java.util.LinkedHashMap;

public class RequestBean {
    private Context context;
    private String requestUrl;
    private LinkedHashMap<String, Object> requestDataMap;
    private Class<?> parseClass;
    // httpType, needEncrypting and needSetCookie are kept only: no encryption is done, and
    // ServerDataManager stores the cookies of every answer.
    private int httpType;
    private boolean needEncrypting;
    private boolean needSetCookie;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public LinkedHashMap<String, Object> getRequestDataMap() {
        return requestDataMap;
    }

    public void setRequestDataMap(LinkedHashMap<String, Object> requestDataMap) {
        this.requestDataMap = requestDataMap;
    }

    public Class<?> getParseClass() {
        return parseClass;
    }

    public void setParseClass(Class<?> parseClass) {
        this.parseClass = parseClass;
    }

    public void setHttpType(int httpType) {
        this.httpType = httpType;
    }

    public void setNeedEncrypting(boolean needEncrypting) {
        this.needEncrypting = needEncrypting;
    }

    public void setNeedSetCookie(boolean needSetCookie) {
        this.needSetCookie = needSetCookie;
    }
}
