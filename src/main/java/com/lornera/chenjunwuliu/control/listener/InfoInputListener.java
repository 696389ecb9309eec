/*
 * Callback that hands entered text back to the module that requested it.
 */
package com.lornera.chenjunwuliu.control.listener;

/**
 * 输入信息时回传给所需要的模块
 */
public interface InfoInputListener {
	public void infoReturn(String info);
}
