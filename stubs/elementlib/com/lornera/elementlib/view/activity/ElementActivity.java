// Stand-in for the maker's library com.lornera.elementlib: the base of the app's screens (ElementActivity).
package com.lornera.elementlib.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lornera.elementlib.model.ServerDataManager;

public class ElementActivity extends Activity {
    protected String TAG = getClass().getSimpleName();
    protected ServerDataManager serverDataManager;
    protected Dialog progressDialog;
    protected PopupWindow popupWindow;
    /** When true, Back must be pressed twice within 2 s to leave the screen. */
    protected boolean doExit = false;
    private long lastBackTime;

    public void showProgressDialog() {
        showProgressDialog("请稍候...");
    }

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

    public void showToastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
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
        if (doExit && SystemClock.uptimeMillis() - lastBackTime > 2000) {
            lastBackTime = SystemClock.uptimeMillis();
            showToastShort("再按一次退出程序");
            return;
        }
        back();
    }
}
