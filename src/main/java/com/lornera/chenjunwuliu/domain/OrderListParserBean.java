/*
 * Parsed entry of an order list. It holds the price and discount price, the origin and destination
 * area codes with their details, the publish time, the distance, the vehicle type name and the
 * driver, all behind plain getters and setters.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 订单列表解析实体类
 */
public class OrderListParserBean {

	/**
	 * The prices are primitive doubles, so a price that was never set reads as 0.0 rather than
	 * null.
	 */
	private double discountPrice;
	private double price;
	private String id;
	private String fromAreaCode;
	private String fromDetail;
	private String toAreaCode;
	private String toDetail;
	/**
	 * Declared as Object, so any value, including null, can be stored here. Callers must check its
	 * actual type before casting.
	 */
	private Object driverId;
	/**
	 * A primitive long that stays 0 when never set; its time unit isn't fixed by this class.
	 */
	private long publishTime;
	/**
	 * Also declared as Object, like driverId. The distance's type and unit are decided by whoever
	 * sets it, so check them before using it as a number.
	 */
	private Object distance;
	private String vehicleTypeName;

	public double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFromAreaCode() {
		return fromAreaCode;
	}

	public void setFromAreaCode(String fromAreaCode) {
		this.fromAreaCode = fromAreaCode;
	}

	public String getFromDetail() {
		return fromDetail;
	}

	public void setFromDetail(String fromDetail) {
		this.fromDetail = fromDetail;
	}

	public String getToAreaCode() {
		return toAreaCode;
	}

	public void setToAreaCode(String toAreaCode) {
		this.toAreaCode = toAreaCode;
	}

	public String getToDetail() {
		return toDetail;
	}

	public void setToDetail(String toDetail) {
		this.toDetail = toDetail;
	}

	public Object getDriverId() {
		return driverId;
	}

	public void setDriverId(Object driverId) {
		this.driverId = driverId;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public Object getDistance() {
		return distance;
	}

	public void setDistance(Object distance) {
		this.distance = distance;
	}

	public String getVehicleTypeName() {
		return vehicleTypeName;
	}

	public void setVehicleTypeName(String vehicleTypeName) {
		this.vehicleTypeName = vehicleTypeName;
	}
}
