/*
 * Callback for picking a photo: it reports the saved file path on success, or a message on
 * failure, tagged with the request code.
 */
package com.lornera.chenjunwuliu.control.listener;

/**
 * 选取图片的回调，如果成功，返回被选图片保存的路径
 */
public interface OnPhotoChooseListener {
	public void OnPhotoChooseSuccess(int reqCode, String photoFilePath);

	public void OnPhotoChooseFailure(int reqCode, String msg);
}
