/*
 * Vehicle type with id, name, picture and load capacity, exposed through getters only.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 车型解析实体
 */
public class MainpageCarParserBean {
	private String id;
	private String name;
	private String picture;
	private double loads;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public double getLoads() {
		return loads;
	}

}
