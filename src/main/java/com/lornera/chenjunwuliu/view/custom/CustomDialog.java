/*
 * Builds and shows AlertDialogs from a stored Context: a two-button message box and a one-line
 * text prompt. Both show at once and overwrite the single dialog field. isShowing and dismiss
 * therefore act only on the dialog that was built most recently. Button taps reach the caller
 * either as View clicks, through toDialogListener, or as trimmed text passed to an
 * InfoInputListener.
 */
package com.lornera.chenjunwuliu.view.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.lornera.chenjunwuliu.control.listener.InfoInputListener;

/**
 * 通用对话框：提示对话框和单行输入对话框
 */
public class CustomDialog {
    private Context context;
    /**
     * Null until the first show call. The null checks in isShowing and dismiss cover that case.
     */
    private AlertDialog dialog;

    public CustomDialog(Context context) {
        this.context = context;
    }

    /**
     * 提示对话框，左右两个按钮，点击回调由调用者处理
     */
    public void showNormalDialog(String msg, String left, String right,
                                 View.OnClickListener leftClick, View.OnClickListener rightClick) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setNegativeButton(left, toDialogListener(leftClick))
                .setPositiveButton(right, toDialogListener(rightClick))
                .show();
    }

    /**
     * 输入对话框，点击确定把输入内容交给 listener
     */
    public Dialog setInfo(String title, final InfoInputListener listener) {
        // The dialog has only a positive button, so leaving it by back or an outside tap never
        // calls the listener.
        final EditText et = new EditText(context);
        et.setSingleLine(true);
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Surrounding spaces are removed, so input of only spaces arrives as an
                        // empty string.
                        listener.infoReturn(et.getText().toString().trim());
                    }
                })
                .show();
        return dialog;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The dialog's buttons answer the caller's View listeners with the button that was tapped.
     */
    private DialogInterface.OnClickListener toDialogListener(final View.OnClickListener l) {
        // A null listener still gives a working button. The dialog closes, as AlertDialog buttons
        // do, but nothing is called back.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (l != null) {
                    // `which` is the button constant, such as BUTTON_POSITIVE. getButton turns it
                    // into the Button view, so callers can treat it like an ordinary view click.
                    l.onClick(((AlertDialog) d).getButton(which));
                }
            }
        };
    }
}
