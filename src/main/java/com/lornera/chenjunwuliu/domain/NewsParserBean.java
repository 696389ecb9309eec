/*
 * One message with id, title, description, picture and a long time value, read-only to callers.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 消息解析实体
 */
public class NewsParserBean {
	private String id;
	private String title;
	private String description;
	private String picture;
	private long time;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPicture() {
		return picture;
	}

	public long getTime() {
		return time;
	}

}
