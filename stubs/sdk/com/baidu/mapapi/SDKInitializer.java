// Stand-in for Baidu's map SDK (com.baidu.mapapi.SDKInitializer): keeps the application context,
// with which the map stand-in resolves the picture resources that markers name.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static Context context;

    public static void initialize(Context ctx) {
        // Only keeps the context; Baidu's version also starts its map engine.
        context = ctx.getApplicationContext();
    }
}
