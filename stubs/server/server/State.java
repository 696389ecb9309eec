// Stand-in for the app's HTTP server (its data and rules): accounts, codes, sessions, vehicle types
// with price rules, drivers, waybills with transport orders and tracks, addresses, news, files.
// Everything lives in memory and starts from the seed file seed.json.
package server;

import com.google.gson.Gson;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class State {
	/** Price rule windows are local times in China. */
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

	static class User {
		String accountName, realName, avatar;
		transient String password, areaCode;
		transient double lat, lng;
		transient long locationTime;
	}

	static class MileageRule {
		double startMileage, endMileage, pricePreKilometre;
	}

	static class TimeRule {
		String startTime, endTime;
		List<MileageRule> priceMileageRule = new ArrayList<>();
	}

	static class VehicleType {
		String id, name, picture;
		double loads;
		List<TimeRule> priceTimeRules = new ArrayList<>();
	}

	static class Driver {
		String id, realName, phone, plateNumber, vehicleTypeId, workState;
		double lat, lng;
		long locationTime;
	}

	static class News {
		String id, title, description, picture;
		long time;
	}

	static class About {
		String picture, description;
	}

	static class Version {
		int versionCode;
		String versionName, url;
		boolean needUpdate;
	}

	static class Address {
		int id;
		String areaCode, detail;
		double lat, lng;
		long createTime;
		transient String owner;
	}

	static class Waybill {
		String id, fromAreaCode, fromDetail, toAreaCode, toDetail, vehicleTypeId, vehicleTypeName;
		long publishTime;
		double fromLat, fromLng, toLat, toLng, distance, price, discountPrice, collectionAmount;
		String payWay, consigneeName, consigneePhone, remark, audioRecordFileName, publishWay;
		long audioRecordFileLength;
		boolean isCarry, isReceipt, isCollection;
		String assignDriverId, driverId, closeReason;
		String logisticsState = "inviting", payStatus = "no_pay";
		transient String owner;
		transient TransportOrder transportOrder;
	}

	static class Point {
		double lat, lng;
		long createTime;
	}

	static class TransportOrder {
		String id, waybillId, driverId;
		double price;
		long createTime;
		transient String signPictures = "";
		transient List<Point> track = new ArrayList<>();
	}

	static class Seed {
		String customerPhone, welcomePicture;
		About about;
		Version version;
		Map<String, Double> discounts;
		List<VehicleType> vehicleTypes;
		List<Driver> drivers;
		List<News> news;
	}

	final Seed seed;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> sessions = new LinkedHashMap<>();
	/** purpose + ":" + phone -> the one valid code. */
	final Map<String, String> codes = new LinkedHashMap<>();
	/**
	 * Maps a phone to its latest code of any purpose. Only StubServer.lastCode reads it, and
	 * checkCode never uses it up.
	 */
	final Map<String, String> lastCodes = new LinkedHashMap<>();
	final Map<String, Waybill> waybills = new LinkedHashMap<>();
	final Map<String, TransportOrder> transportOrders = new LinkedHashMap<>();
	final List<Address> addresses = new ArrayList<>();
	final Map<String, byte[]> files = new LinkedHashMap<>();
	final List<String> feedback = new ArrayList<>();
	long waybillSeq = 10000, orderSeq = 50000;
	int addressSeq = 0;

	/**
	 * Every seeded driver gets the start time as its location time, so the seed positions read as
	 * fresh. Positions change only through the driver/locate route.
	 */
	State(String seedJson) {
		seed = new Gson().fromJson(seedJson, Seed.class);
		long now = System.currentTimeMillis();
		for (Driver d : seed.drivers) {
			d.locationTime = now;
		}
	}

	VehicleType vehicleType(String id) {
		for (VehicleType v : seed.vehicleTypes) {
			if (v.id.equals(id)) {
				return v;
			}
		}
		return null;
	}

	Driver driver(String id) {
		for (Driver d : seed.drivers) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		return null;
	}

	/** A driver with a transport order not yet signed for is busy. */
	String workState(Driver d) {
		for (TransportOrder o : transportOrders.values()) {
			String s = waybills.get(o.waybillId).logisticsState;
			if (o.driverId.equals(d.id) && (s.equals("todepart") || s.equals("underway") || s.equals("signing"))) {
				return "busy";
			}
		}
		return d.workState;
	}

	/** The time rule whose daily window holds the time; a window may run past midnight. */
	static TimeRule timeRule(VehicleType v, long time) {
		LocalTime t = Instant.ofEpochMilli(time).atZone(ZONE).toLocalTime();
		for (TimeRule r : v.priceTimeRules) {
			LocalTime a = LocalTime.parse(r.startTime), b = LocalTime.parse(r.endTime);
			boolean in = a.isBefore(b) ? !t.isBefore(a) && t.isBefore(b) : !t.isBefore(a) || t.isBefore(b);
			if (in) {
				return r;
			}
		}
		return null;
	}

	/** The first rule is the flat start price up to its end mileage, the others a price per km in their range (end 0: no end). */
	static double price(TimeRule r, double km) {
		double sum = 0;
		for (int i = 0; i < r.priceMileageRule.size(); i++) {
			MileageRule m = r.priceMileageRule.get(i);
			if (i == 0) {
				sum += m.pricePreKilometre;
			} else if (km > m.startMileage) {
				double end = m.endMileage <= 0 ? km : Math.min(km, m.endMileage);
				sum += (end - m.startMileage) * m.pricePreKilometre;
			}
		}
		return round(sum);
	}

	double discount(String payWay) {
		Double d = seed.discounts.get(payWay);
		return d == null ? 1 : d;
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371.0088 * Math.asin(Math.sqrt(h));
	}

	static double trackDistance(List<Point> track) {
		double km = 0;
		for (int i = 1; i < track.size(); i++) {
			Point a = track.get(i - 1), b = track.get(i);
			km += distance(a.lat, a.lng, b.lat, b.lng);
		}
		return round(km);
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
