package com.lornera.chenjunwuliu.domain;

/**
 * 关于我们解析实体
 */
public class AboutOurParserBean {
	private String picture;
	private String description;

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
