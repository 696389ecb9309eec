/*
 * Nested read-only tree for one order's detail reply. The top level holds the logistics and pay
 * states and nowDistance. Below it sit the waybill with its vehicle type and time price rule, the
 * transport order with its price, and the driver with vehicle and last location. Each nested
 * object is its own static class, so any part missing from the reply stays null and callers must
 * check it before reaching into it.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 运单详情解析实体
 */
public class OrderDetailParserBean {
	/**
	 * Both states stay raw strings; they are not converted to Utility's OrderState or PayStatus
	 * enums here.
	 */
	private String logisticsState;
	private String payStatus;
	private double nowDistance;
	private WaybillBean waybill;
	private TransportOrderBean transportOrder;
	private DriverBean driver;

	public String getLogisticsState() {
		return logisticsState;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public double getNowDistance() {
		return nowDistance;
	}

	public WaybillBean getWaybill() {
		return waybill;
	}

	public TransportOrderBean getTransportOrder() {
		return transportOrder;
	}

	public DriverBean getDriver() {
		return driver;
	}

	/**
	 * 运单
	 */
	public static class WaybillBean {
		private String id;
		private long publishTime;
		private String fromDetail;
		private String toDetail;
		private double distance;
		/**
		 * Waybill price; the transport order below carries its own separate price.
		 */
		private double discountPrice;
		private String payWay;
		private String consigneeName;
		private String consigneePhone;
		/**
		 * These boolean fields are named with an is prefix, which produces the doubled isIs getter
		 * names below. Renaming a field changes the key a field-based parser looks for.
		 */
		private boolean isCarry;
		private boolean isReceipt;
		private boolean isCollection;
		private double collectionAmount;
		private String remark;
		private String audioRecordFileName;
		private long audioRecordFileLength;
		private String closeReason;
		private VehicleTypeBean vehicleType;

		public String getId() {
			return id;
		}

		public long getPublishTime() {
			return publishTime;
		}

		public String getFromDetail() {
			return fromDetail;
		}

		public String getToDetail() {
			return toDetail;
		}

		public double getDistance() {
			return distance;
		}

		public double getDiscountPrice() {
			return discountPrice;
		}

		public String getPayWay() {
			return payWay;
		}

		public String getConsigneeName() {
			return consigneeName;
		}

		public String getConsigneePhone() {
			return consigneePhone;
		}

		public boolean isIsCarry() {
			return isCarry;
		}

		public boolean isIsReceipt() {
			return isReceipt;
		}

		public boolean isIsCollection() {
			return isCollection;
		}

		public double getCollectionAmount() {
			return collectionAmount;
		}

		public String getRemark() {
			return remark;
		}

		public String getAudioRecordFileName() {
			return audioRecordFileName;
		}

		public long getAudioRecordFileLength() {
			return audioRecordFileLength;
		}

		public String getCloseReason() {
			return closeReason;
		}

		public VehicleTypeBean getVehicleType() {
			return vehicleType;
		}

		/**
		 * 车型
		 */
		public static class VehicleTypeBean {
			private String name;
			private String picture;
			/**
			 * PriceTimeRuleBean adds no fields; its getPriceMileageRule and per-kilometre rule
			 * list come from CarInfoPriceParserBean.
			 */
			private PriceTimeRuleBean priceTimeRule;

			public String getName() {
				return name;
			}

			public String getPicture() {
				return picture;
			}

			public PriceTimeRuleBean getPriceTimeRule() {
				return priceTimeRule;
			}

			/**
			 * 时段计价规则，与发单时查询的车型计价规则同形
			 */
			public static class PriceTimeRuleBean extends CarInfoPriceParserBean {
			}
		}
	}

	/**
	 * 运输单
	 */
	public static class TransportOrderBean {
		private String id;
		private double price;

		public String getId() {
			return id;
		}

		public double getPrice() {
			return price;
		}

	}

	/**
	 * 司机
	 */
	public static class DriverBean {
		private String realName;
		private String phone;
		private VehicleBean vehicle;
		/**
		 * Holds the driver's reported coordinates with their own createTime, separate from the
		 * waybill's publishTime.
		 */
		private LocationBean location;

		public String getRealName() {
			return realName;
		}

		public String getPhone() {
			return phone;
		}

		public VehicleBean getVehicle() {
			return vehicle;
		}

		public LocationBean getLocation() {
			return location;
		}

		/**
		 * 司机的车辆
		 */
		public static class VehicleBean {
			private String plateNumber;

			public String getPlateNumber() {
				return plateNumber;
			}

		}

		/**
		 * 司机的位置
		 */
		public static class LocationBean {
			private double lat;
			private double lng;
			private long createTime;

			public double getLat() {
				return lat;
			}

			public double getLng() {
				return lng;
			}

			public long getCreateTime() {
				return createTime;
			}

		}
	}
}
