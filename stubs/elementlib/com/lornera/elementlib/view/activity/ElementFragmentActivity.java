// Stand-in for the maker's library com.lornera.elementlib: the base of the app's fragment screens (ElementFragmentActivity).
package com.lornera.elementlib.view.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import com.lornera.elementlib.model.ServerDataManager;

public class ElementFragmentActivity extends FragmentActivity {
    protected String TAG = getClass().getSimpleName();
    protected ServerDataManager serverDataManager;
    protected Dialog progressDialog;

    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (progressDialog instanceof ProgressDialog) {
            ((ProgressDialog) progressDialog).setMessage(msg);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void cancelTag(Object tag) {
        if (serverDataManager != null) {
            serverDataManager.cancelTag(tag);
        }
    }

    protected void back() {
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }
}
