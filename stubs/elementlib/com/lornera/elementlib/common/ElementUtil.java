// Stand-in for the maker's library com.lornera.elementlib: screen and phone-number helpers (ElementUtil).
package com.lornera.elementlib.common;

import android.content.Context;

public class ElementUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }
}
