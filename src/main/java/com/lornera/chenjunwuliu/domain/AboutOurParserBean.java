/*
 * Holds the about page's picture and description text; the values are only read.
 */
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

	public String getDescription() {
		return description;
	}

}
