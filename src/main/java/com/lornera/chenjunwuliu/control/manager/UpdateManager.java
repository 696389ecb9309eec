/*
 * Decides from the server's UpdateParserBean whether to offer an update, and builds the dialog.
 * isNewer compares version codes. checkUpdate then shows either a toast or a dialog, and every
 * exit from that dialog runs the caller's cancel listener. When needUpdate is set, back and
 * outside touches cannot dismiss the dialog and there is no later button, so the only way out is
 * the update button.
 */
package com.lornera.chenjunwuliu.control.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import com.lornera.chenjunwuliu.domain.UpdateParserBean;

/**
 * 版本更新：比较服务器版本与当前版本，有新版本时弹出更新对话框
 */
public class UpdateManager {
    private Context context;
    private UpdateParserBean bean;

    public UpdateManager(Context context, UpdateParserBean bean) {
        this.context = context;
        this.bean = bean;
    }

    /**
     * @param inSilence 没有新版本时是否不提示
     * @param cancelListener 对话框取消时回调（强制更新时没有取消按钮）
     * @return 是否弹出了更新对话框
     */
    public boolean checkUpdate(boolean inSilence, DialogInterface.OnCancelListener cancelListener) {
        if (!isNewer()) {
            if (!inSilence) {
                Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + bean.getVersionName())
                .setMessage(bean.isNeedUpdate() ? "当前版本已不可用，请更新后使用" : "是否更新到最新版本？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl())));
                        // The caller's cancel listener decides what follows (Splash closes on a
                        // forced update, else goes on).
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(cancelListener)
                .setCancelable(!bean.isNeedUpdate());
        if (!bean.isNeedUpdate()) {
            // Calling cancel rather than dismiss makes this button reach the cancel listener too.
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        // Returns true as soon as the dialog is shown; the user's choice arrives later through the
        // listener.
        builder.show();
        return true;
    }

    /**
     * 服务器版本号大于当前 versionCode 时为新版本
     */
    private boolean isNewer() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Example: server 12 against installed 11 is newer; 12 against 12 is not. A failure
            // reading package info counts as not newer, so no dialog appears.
            return bean.getVersionCode() > info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
