/*
 * Address record with area code, detail text, coordinates and creation time. Through its methods,
 * id can only be read and createTime can only be written.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 常用地址解析实体，同时是本地最近地址的数据表
 */
public class AddressParserBean {
	private int id;
	private String areaCode;
	private String detail;
	private double lat;
	private double lng;
	private long createTime;

	public int getId() {
		return id;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

}
