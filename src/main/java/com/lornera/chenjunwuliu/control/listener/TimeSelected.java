/*
 * Callback that receives the chosen time as a display label.
 */
package com.lornera.chenjunwuliu.control.listener;

/**
 * 时间选择回调
 * 
 */
public interface TimeSelected {
	public void timeSelected(String timeLabel);
}
