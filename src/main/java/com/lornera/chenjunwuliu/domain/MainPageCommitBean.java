/*
 * Mutable holder for an order that is about to be published. It stores the origin and destination
 * (each with coordinates, address, city and code), the shipping time, the pricing fields, the car
 * and cargo details, several yes/no service flags and the receiver's name and address. It has only
 * getters and setters and does no checking. Unset strings and time are null, coordinates are 0.0
 * and flags are false.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 发布订单的提交对象
 * 
 */
public class MainPageCommitBean {
	/**
	 * Car, load and price values are all Strings, so this class enforces no number format, unit or
	 * rounding; whatever the caller sets is kept as it is.
	 */
	private String car_id;
	private String car_loads;
	/**
	 * The coordinates are primitive doubles, so a point that was never set reads as 0.0, 0.0
	 * instead of null.
	 */
	private double from_lat;
	private double from_lon;
	private String from_address;
	private String from_city;
	private String from_code;
	private double to_lat;
	private double to_lon;
	private String to_address;
	private String to_city;
	private String to_code;
	/**
	 * This is a boxed Long, so it stays null until set. Callers that unbox it to a long must check
	 * for null first.
	 */
	private Long time;// 发货时间
	private String price_type; // 价格类型
	private String price;
	private String remark; // 备注
	private String car_model; // 模式
	private String car_price; // 价格
	private String total_price;// 运费总价
	private String loads;// 货物吨数
	private String price_daishou;
	/**
	 * The three flags below default to false, so an order built without setting them asks for none
	 * of these services.
	 */
	private boolean is_daishouhuokuan;
	private boolean isneed_huidan;
	private boolean isneed_banyun;// 是否需要搬运
	private String shouhuo_address;// 收货人地址
	private String shouhuo_name;// 收货人姓名

	/**
	 * This is a separate field from total_price. Nothing here links the two, so each one has to be
	 * set on its own.
	 */
	private String total_commit_price;// 总运费
	// 总路程
	private String total_commit_distance;

	public String getTotal_commit_distance() {
		return total_commit_distance;
	}

	public void setTotal_commit_distance(String total_commit_distance) {
		this.total_commit_distance = total_commit_distance;
	}

	public String getTotal_commit_price() {
		return total_commit_price;
	}

	public void setTotal_commit_price(String total_commit_price) {
		this.total_commit_price = total_commit_price;
	}

	public String getShouhuo_name() {
		return shouhuo_name;
	}

	public void setShouhuo_name(String shouhuo_name) {
		this.shouhuo_name = shouhuo_name;
	}

	public String getShouhuo_address() {
		return shouhuo_address;
	}

	public void setShouhuo_address(String shouhuo_address) {
		this.shouhuo_address = shouhuo_address;
	}

	/**
	 * The boolean getters keep the raw field names (isneed_banyun(), not isIsneed_banyun()). Any
	 * tool that maps bean properties by getter name sees these names.
	 */
	public boolean isneed_banyun() {
		return isneed_banyun;
	}

	public void setIsneed_banyun(boolean isneed_banyun) {
		this.isneed_banyun = isneed_banyun;
	}

	public boolean isneed_huidan() {
		return isneed_huidan;
	}

	public void setIsneed_huidan(boolean isneed_huidan) {
		this.isneed_huidan = isneed_huidan;
	}

	public boolean is_daishouhuokuan() {
		return is_daishouhuokuan;
	}

	public void setIs_daishouhuokuan(boolean is_daishouhuokuan) {
		this.is_daishouhuokuan = is_daishouhuokuan;
	}

	public String getPrice_daishou() {
		return price_daishou;
	}

	public void setPrice_daishou(String price_daishou) {
		this.price_daishou = price_daishou;
	}

	public String getLoads() {
		return loads;
	}

	public void setLoads(String loads) {
		this.loads = loads;
	}

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	public String getCar_id() {
		return car_id;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}

	public String getCar_loads() {
		return car_loads;
	}

	public void setCar_loads(String car_loads) {
		this.car_loads = car_loads;
	}

	public double getFrom_lat() {
		return from_lat;
	}

	public void setFrom_lat(double from_lat) {
		this.from_lat = from_lat;
	}

	public double getFrom_lon() {
		return from_lon;
	}

	public void setFrom_lon(double from_lon) {
		this.from_lon = from_lon;
	}

	public String getFrom_address() {
		return from_address;
	}

	public void setFrom_address(String from_address) {
		this.from_address = from_address;
	}

	public String getFrom_city() {
		return from_city;
	}

	public void setFrom_city(String from_city) {
		this.from_city = from_city;
	}

	public String getFrom_code() {
		return from_code;
	}

	public void setFrom_code(String from_code) {
		this.from_code = from_code;
	}

	public double getTo_lat() {
		return to_lat;
	}

	public void setTo_lat(double to_lat) {
		this.to_lat = to_lat;
	}

	public double getTo_lon() {
		return to_lon;
	}

	public void setTo_lon(double to_lon) {
		this.to_lon = to_lon;
	}

	public String getTo_address() {
		return to_address;
	}

	public void setTo_address(String to_address) {
		this.to_address = to_address;
	}

	public String getTo_city() {
		return to_city;
	}

	public void setTo_city(String to_city) {
		this.to_city = to_city;
	}

	public String getTo_code() {
		return to_code;
	}

	public void setTo_code(String to_code) {
		this.to_code = to_code;
	}

	/**
	 * Returns null if setTime was never called.
	 */
	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getPrice_type() {
		return price_type;
	}

	public void setPrice_type(String price_type) {
		this.price_type = price_type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCar_model() {
		return car_model;
	}

	public void setCar_model(String car_model) {
		this.car_model = car_model;
	}

	public String getCar_price() {
		return car_price;
	}

	public void setCar_price(String car_price) {
		this.car_price = car_price;
	}

}
