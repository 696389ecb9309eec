/*
 * One driver row: identity, phone, plate, work state, coordinates, and the vehicle type as flat
 * id, name and picture fields. Everything is read-only, and workState is kept as a raw string.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 司机列表解析实体
 */
public class MyDriverParserBean {
	private String id;
	private String realName;
	private String phone;
	private String plateNumber;
	private String workState;
	private double lat;
	private double lng;
	private String vehicleTypeId;
	private String vehicleTypeName;
	private String vehicleTypePicture;

	public String getId() {
		return id;
	}

	public String getRealName() {
		return realName;
	}

	public String getPhone() {
		return phone;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public String getWorkState() {
		return workState;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getVehicleTypeId() {
		return vehicleTypeId;
	}

	public String getVehicleTypeName() {
		return vehicleTypeName;
	}

	public String getVehicleTypePicture() {
		return vehicleTypePicture;
	}

}
