// Stand-in for the maker's library com.lornera.elementlib: the base of the app's services (ElementService).
package com.lornera.elementlib.view.activity;

import android.app.Service;

import com.lornera.elementlib.model.ServerDataManager;

public abstract class ElementService extends Service {
    protected ServerDataManager serverDataManager;
}
