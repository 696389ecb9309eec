// Stand-in for the maker's library com.lornera.elementlib: the debug logger (Logger).
package com.lornera.elementlib.common;

import android.util.Log;

public class Logger {
    public static boolean islog = true;

    public static void I(String tag, String msg) {
        if (islog) {
            Log.i(tag, msg);
        }
    }
}
