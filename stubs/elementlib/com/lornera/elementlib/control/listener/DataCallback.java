// Stand-in for the maker's library com.lornera.elementlib: the answer callback of ServerDataManager (DataCallback).
package com.lornera.elementlib.control.listener;

public interface DataCallback<T> {
    void processData(int httpStatus, T parsed, String body);
}
