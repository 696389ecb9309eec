// Stand-in for the maker's library com.lornera.elementlib: the exception logger (LogTool).
package com.lornera.elementlib.common;

import android.util.Log;

public class LogTool {
    public static void e(String tag, Exception e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
