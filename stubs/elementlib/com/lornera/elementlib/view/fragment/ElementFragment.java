// Stand-in for the maker's library com.lornera.elementlib: the base of the app's fragments (ElementFragment).
package com.lornera.elementlib.view.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.lornera.elementlib.model.ServerDataManager;

public class ElementFragment extends Fragment {
    protected ServerDataManager serverDataManager;

    public void showToastShort(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
