/*
 * One feedback category with its name and whether it is currently selected; both can be changed.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 意见反馈的类型选项
 */
public class FeedBackBean {
	private String name;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
