/*
 * Wraps the system crop activity for one Activity. startPhotoZoom picks a fresh output file and
 * launches the crop. The host activity must forward its onActivityResult here so the outcome
 * reaches the listener. cropPath is the state shared between the two calls, so only the most
 * recent crop is tracked.
 */
package com.lornera.chenjunwuliu.control.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lornera.chenjunwuliu.control.listener.OnPhotoChooseListener;
import com.lornera.elementlib.common.FileUtil;

import java.io.File;

/**
 * 图片裁剪：调用系统裁剪，把结果存到上传目录，再通过 OnPhotoChooseListener 回传文件路径
 */
public class PhotoChooseHelper {
    public static final int REQUEST_CODE_CROP = 3001;
    private Activity activity;
    private OnPhotoChooseListener listener;
    /**
     * true 时按 1:1 裁剪（头像）
     */
    private boolean isSquare;
    private String cropPath;

    public PhotoChooseHelper(Activity activity, OnPhotoChooseListener listener, boolean isSquare) {
        this.activity = activity;
        this.listener = listener;
        this.isSquare = isSquare;
    }

    /**
     * 裁剪图片
     */
    public void startPhotoZoom(Uri uri) {
        // A millisecond timestamp gives each crop its own file name.
        cropPath = FileUtil.getFilePath(activity, "/ChenjunWuliu/upload/") + "crop_" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        if (isSquare) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
        }
        // With return-data false, the crop is written to EXTRA_OUTPUT instead of coming back in
        // the result intent. That is why the result is checked by whether the file exists.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
        intent.putExtra("outputFormat", "JPEG");
        try {
            // If no app handles the crop action, startActivityForResult throws and the listener is
            // told at once.
            activity.startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (Exception e) {
            e.printStackTrace();
            listener.OnPhotoChooseFailure(REQUEST_CODE_CROP, "无法裁剪图片");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the crop answer is ours; a cancelled crop reports nothing.
        if (requestCode != REQUEST_CODE_CROP || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (cropPath != null && new File(cropPath).exists()) {
            listener.OnPhotoChooseSuccess(requestCode, cropPath);
        } else {
            listener.OnPhotoChooseFailure(requestCode, "裁剪图片失败");
        }
    }
}
