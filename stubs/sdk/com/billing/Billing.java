// Stand-in for the payment SDK that PayActivity pays through (Billing): no money moves here.
package com.billing;

import android.content.Context;

public class Billing {
    private static boolean paid = false;

    /** Answers whether the order counts as paid: unpaid unless a test called setPaid(true). */
    public static boolean pay(Context ctx, String orderId) {
        return paid;
    }

    /** Only for a test's own call. */
    public static void setPaid(boolean value) {
        paid = value;
    }
}
