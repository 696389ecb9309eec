// Stand-in for the maker's library com.lornera.elementlib: the network check hooks of ServerDataManager (NetConnectListener).
package com.lornera.elementlib.control.listener;

import android.content.Context;

public abstract class NetConnectListener {
    protected Context context;

    public NetConnectListener(Context context) {
        this.context = context;
    }

    public abstract void onSuccess();

    public abstract void onFailure();
}
