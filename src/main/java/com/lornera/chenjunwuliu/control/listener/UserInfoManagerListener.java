/*
 * Callback that is called once the user info manager has finished loading.
 */
package com.lornera.chenjunwuliu.control.listener;

/**
 * 用户信息管理器回调，用于接收加载完用户信息之后的回调
 */
public interface UserInfoManagerListener {
	public void OnLoadUserInfo();
}
