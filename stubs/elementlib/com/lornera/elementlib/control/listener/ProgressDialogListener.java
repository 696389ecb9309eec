// Stand-in for the maker's library com.lornera.elementlib: the progress hooks of ServerDataManager (ProgressDialogListener).
package com.lornera.elementlib.control.listener;

public interface ProgressDialogListener {
    void show(String msg);

    void dismiss();
}
