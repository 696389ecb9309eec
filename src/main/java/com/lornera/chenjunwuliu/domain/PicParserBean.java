/*
 * Holds one welcome-screen picture reference, exposed read-only.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 欢迎图片解析实体
 */
public class PicParserBean {
	private String picture;

	public String getPicture() {
		return picture;
	}

}
