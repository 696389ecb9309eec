/*
 * One point of a track: latitude and longitude, read-only.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 轨迹点解析实体
 */
public class TrackHistoryBean {
	private double lat;
	private double lng;

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

}
