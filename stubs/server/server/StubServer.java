// Stand-in for the app's HTTP server (R.string.host_url): the JDK's HttpServer on 127.0.0.1
// serving the paths the screens build, both as "api/x" and "x". Answers are computed from the
// in-memory State; codes are printed, not sent. The "driver/..." and "pay/..." routes stand in for
// the driver's app and the payment provider, for tries and tests only.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {
	private static StubServer running;

	private final HttpServer http;
	private final State st;
	private final Gson gson = new Gson();
	private final Random random = new Random();

	/** A failure answered as {"message": ...} with its status. */
	private static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One request: method, path without "api/", query and body fields, session user. */
	private class Req {
		String method, path;
		String[] seg;
		Map<String, String> q = new LinkedHashMap<>();
		JsonObject body = new JsonObject();
		byte[] raw;
		String contentType, session;

		String str(String k) {
			if (q.containsKey(k)) {
				return q.get(k);
			}
			JsonElement e = body.get(k);
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}

		double num(String k) {
			String v = str(k);
			return v == null || v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim());
		}

		int num(String k, int dflt) {
			String v = str(k);
			return v == null ? dflt : (int) Double.parseDouble(v);
		}

		boolean bool(String k) {
			return "true".equals(str(k));
		}

		State.User user() {
			String phone = session == null ? null : st.sessions.get(session);
			if (phone == null) {
				throw new Fail(401, "请先登录");
			}
			return st.users.get(phone);
		}

		boolean is(String m, String p) {
			return method.equals(m) && path.equals(p);
		}

		/** Method and path shape, "*" standing for one segment. */
		boolean like(String m, String p) {
			String[] ps = p.split("/");
			if (!method.equals(m) || ps.length != seg.length) {
				return false;
			}
			for (int i = 0; i < ps.length; i++) {
				if (!ps[i].equals("*") && !ps[i].equals(seg[i])) {
					return false;
				}
			}
			return true;
		}
	}

	private StubServer(int port) throws IOException {
		st = new State(new String(read("seed.json"), StandardCharsets.UTF_8));
		// The files the seed names ship beside it and start the file store.
		List<String> names = new ArrayList<>(List.of(st.seed.welcomePicture, st.seed.about.picture,
				st.seed.version.url.substring("file/".length())));
		for (State.News n : st.seed.news) {
			names.add(n.picture);
		}
		for (String name : names) {
			st.files.put(name, read(name));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		http.start();
	}

	public static synchronized StubServer start(int port) {
		if (running == null) {
			try {
				running = new StubServer(port);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return running;
	}

	public static void main(String[] a) {
		start(8765);
		System.out.println("stub server on http://127.0.0.1:8765/");
	}

	/** The latest code sent to the phone (login, sign-up or reset), or null. */
	public synchronized String lastCode(String phone) {
		return st.lastCodes.get(phone);
	}

	private static byte[] read(String name) throws IOException {
		InputStream in = StubServer.class.getClassLoader().getResourceAsStream(name);
		if (in == null) {
			return Files.readAllBytes(new File("stubs/server/" + name).toPath());
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			Req r = parse(ex);
			Object res;
			// All routing runs under one lock, so two requests never touch State's plain maps and
			// counters at once. lastCode takes the same lock.
			synchronized (this) {
				res = route(r, ex);
			}
			if (res instanceof byte[]) {
				out = (byte[]) res;
				type = Files.probeContentType(new File(r.path).toPath());
				type = type == null ? "application/octet-stream" : type;
			} else if (res instanceof String) {
				out = ((String) res).getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
			} else {
				out = gson.toJson(res).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail f) {
			status = f.status;
			out = message(f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 400;
			out = message("请求有误");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		}
		ex.close();
	}

	private byte[] message(String m) {
		JsonObject o = new JsonObject();
		o.addProperty("message", m);
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "").replaceFirst("^api/", "");
		r.path = decode(r.path).replaceFirst("/+$", "");
		r.seg = r.path.split("/");
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					r.q.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
				}
			}
		}
		try (InputStream in = ex.getRequestBody()) {
			r.raw = in.readAllBytes();
		}
		r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
		if (r.contentType == null || !r.contentType.startsWith("multipart/")) {
			String text = new String(r.raw, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				r.body = JsonParser.parseString(text).getAsJsonObject();
			}
		}
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				if (c.trim().startsWith("SESSION=")) {
					r.session = c.trim().substring(8);
				}
			}
		}
		return r;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private Object route(Req r, HttpExchange ex) {
		String[] s = r.seg;
		// ---- open routes
		if (r.is("GET", "version")) {
			// The url is answered as the full address of the file on this server.
			JsonObject v = gson.toJsonTree(st.seed.version).getAsJsonObject();
			v.addProperty("url", "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/" + st.seed.version.url);
			return v;
		}
		if (r.is("GET", "auth/system/welcome")) {
			return obj("picture", st.seed.welcomePicture);
		}
		if (r.is("GET", "system/about")) {
			return st.seed.about;
		}
		if (r.is("GET", "customer-phone")) {
			return st.seed.customerPhone;
		}
		if (r.is("GET", "vehicle")) {
			List<JsonObject> list = new ArrayList<>();
			for (State.VehicleType v : st.seed.vehicleTypes) {
				list.add(obj("id", v.id, "name", v.name, "picture", v.picture, "loads", v.loads));
			}
			return list;
		}
		if (r.is("GET", "advert")) {
			List<State.News> news = new ArrayList<>(st.seed.news);
			news.sort((a, b) -> Long.compare(b.time, a.time));
			return page(news, r);
		}
		if (r.like("GET", "advert/*")) {
			for (State.News n : st.seed.news) {
				if (n.id.equals(s[1])) {
					return n;
				}
			}
			throw new Fail(404, "消息不存在");
		}
		if (r.like("POST", "auth/*/captcha") || r.like("POST", "auth/password/reset/captcha")) {
			return sendCode(s[1].equals("password") ? "reset" : s[1], r.str("phone"), r.str("way"));
		}
		if (r.is("POST", "auth")) {
			return login(r, ex);
		}
		if (r.is("POST", "auth/sign-up")) {
			String phone = r.str("accountName");
			if (st.users.containsKey(phone)) {
				throw new Fail(400, "该手机号已注册");
			}
			checkCode("sign-up", phone, r.str("captcha"));
			State.User u = new State.User();
			u.accountName = phone;
			u.password = r.str("password");
			u.areaCode = r.str("areaCode");
			st.users.put(phone, u);
			newSession(phone, ex);
			return u;
		}
		if (r.is("POST", "auth/password/reset")) {
			State.User u = st.users.get(r.str("accountName"));
			if (u == null) {
				throw new Fail(400, "该手机号未注册");
			}
			checkCode("reset", u.accountName, r.str("captcha"));
			u.password = r.str("password");
			return new JsonObject();
		}
		if (r.is("POST", "file")) {
			return upload(r);
		}
		if (r.like("GET", "file/*")) {
			byte[] b = st.files.get(s[1]);
			if (b == null) {
				throw new Fail(404, "文件不存在");
			}
			return b;
		}
		// ---- driver's app and payment provider (tries and tests only)
		if (r.like("POST", "driver/*/*")) {
			return driverSide(r);
		}
		if (r.like("POST", "pay/*")) {
			// This marks the bill paid with no amount, payWay or caller check, unlike a payment
			// provider, which collects the money first. The order id alone is enough, with no
			// session.
			State.Waybill w = byOrder(s[1], null);
			if (w.transportOrder == null || w.logisticsState.equals("closed")) {
				throw new Fail(400, "运单不能付款");
			}
			w.payStatus = "pay";
			return new JsonObject();
		}
		// ---- routes for a logged-in shipper
		State.User u = r.user();
		if (r.is("GET", "profile")) {
			return u;
		}
		if (r.is("POST", "profile")) {
			if (r.str("realName") != null) {
				u.realName = r.str("realName");
			}
			if (r.str("avatar") != null) {
				u.avatar = r.str("avatar");
			}
			return u;
		}
		if (r.is("POST", "profile/password")) {
			if (u.password == null || !u.password.equals(r.str("oldPassword"))) {
				throw new Fail(400, "原密码错误");
			}
			u.password = r.str("newPassword");
			return new JsonObject();
		}
		if (r.is("GET", "driver")) {
			return drivers(r);
		}
		if (r.is("POST", "track/location")) {
			u.lat = r.num("lat");
			u.lng = r.num("lng");
			u.locationTime = System.currentTimeMillis();
			return new JsonObject();
		}
		if (r.like("GET", "track/*")) {
			return byOrder(s[1], u).transportOrder.track;
		}
		if (r.is("GET", "address")) {
			List<State.Address> list = new ArrayList<>();
			String key = r.str("q");
			for (State.Address a : st.addresses) {
				if (a.owner.equals(u.accountName) && (key == null || a.detail.contains(key))) {
					list.add(0, a);
				}
			}
			return list;
		}
		if (r.is("POST", "address")) {
			State.Address a = new State.Address();
			a.id = ++st.addressSeq;
			a.owner = u.accountName;
			a.areaCode = r.str("areaCode");
			a.detail = r.str("detail");
			a.lat = r.num("lat");
			a.lng = r.num("lng");
			a.createTime = System.currentTimeMillis();
			st.addresses.add(a);
			return a;
		}
		if (r.like("DELETE", "address/*")) {
			if (!st.addresses.removeIf(a -> a.owner.equals(u.accountName) && String.valueOf(a.id).equals(s[1]))) {
				throw new Fail(404, "地址不存在");
			}
			return new JsonObject();
		}
		if (r.is("GET", "report")) {
			double price = 0, km = 0;
			int deals = 0;
			for (State.Waybill w : st.waybills.values()) {
				if (w.owner.equals(u.accountName) && w.logisticsState.equals("completed")) {
					price += w.transportOrder.price;
					km += w.distance;
					deals++;
				}
			}
			return obj("price", State.round(price), "dealCount", deals, "dealDistance", State.round(km));
		}
		if (r.is("GET", "report/noPay")) {
			int n = 0;
			for (State.Waybill w : st.waybills.values()) {
				n += isBill(w, u) && w.payStatus.equals("no_pay") ? 1 : 0;
			}
			return String.valueOf(n);
		}
		if (r.is("POST", "feedback")) {
			st.feedback.add(u.accountName + " [" + r.str("mode") + "] " + r.str("content"));
			System.out.println("意见反馈 " + st.feedback.get(st.feedback.size() - 1));
			return new JsonObject();
		}
		if (s[0].equals("waybill")) {
			return waybill(r, u);
		}
		throw new Fail(404, "接口不存在");
	}

	private Object sendCode(String purpose, String phone, String way) {
		if (phone == null || !phone.matches("\\d{11}")) {
			throw new Fail(400, "手机号码格式错误");
		}
		if (purpose.equals("sign-up") && st.users.containsKey(phone)) {
			throw new Fail(400, "该手机号已注册");
		}
		if (purpose.equals("reset") && !st.users.containsKey(phone)) {
			throw new Fail(400, "该手机号未注册");
		}
		// The code is a random six-digit number padded with zeros, so 42 becomes 000042. A newer
		// code for the same purpose and phone replaces the older one.
		String code = String.format("%06d", random.nextInt(1000000));
		st.codes.put(purpose + ":" + phone, code);
		st.lastCodes.put(phone, code);
		System.out.println("验证码 " + purpose + " " + ("call".equals(way) ? "语音" : "短信") + " " + phone + ": " + code);
		return new JsonObject();
	}

	/** The code must be the latest one sent for this purpose; it is used up. */
	private void checkCode(String purpose, String phone, String code) {
		String key = purpose + ":" + phone;
		if (code == null || !code.equals(st.codes.get(key))) {
			throw new Fail(400, "验证码错误");
		}
		st.codes.remove(key);
	}

	private Object login(Req r, HttpExchange ex) {
		String phone = r.str("username"), pass = r.str("password");
		State.User u = st.users.get(phone);
		// The password field here also accepts the latest login code. A phone with no account is
		// signed up on the spot with no password, so it can later log in only by code.
		if (u == null || u.password == null || !u.password.equals(pass)) {
			checkCode("login", phone, pass);
		}
		if (u == null) {
			u = new State.User();
			u.accountName = phone;
			st.users.put(phone, u);
		}
		newSession(phone, ex);
		return u;
	}

	/**
	 * Tokens are never removed or timed out here, and one phone may hold any number of them.
	 */
	private void newSession(String phone, HttpExchange ex) {
		String token = UUID.randomUUID().toString().replace("-", "");
		st.sessions.put(token, phone);
		ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Path=/; HttpOnly");
	}

	/** Stores the multipart part "file" under a new name, keeping its extension. */
	private Object upload(Req r) {
		String ct = r.contentType == null ? "" : r.contentType;
		int bi = ct.indexOf("boundary=");
		if (bi < 0) {
			throw new Fail(400, "没有文件");
		}
		// The body is read as ISO-8859-1 text, which maps each byte to one char, so string offsets
		// equal byte offsets in raw. Only the first part whose headers contain name="file" is
		// kept, and a part with no blank line or closing boundary ends the search.
		String boundary = "--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
		String text = new String(r.raw, StandardCharsets.ISO_8859_1);
		for (int at = text.indexOf(boundary); at >= 0; at = text.indexOf(boundary, at + 1)) {
			int headEnd = text.indexOf("\r\n\r\n", at);
			int next = text.indexOf("\r\n" + boundary, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = text.substring(at, headEnd);
			if (head.contains("name=\"file\"")) {
				int fi = head.indexOf("filename=\"");
				String fname = fi < 0 ? "" : head.substring(fi + 10, head.indexOf('"', fi + 10));
				String ext = fname.lastIndexOf('.') < 0 ? "" : fname.substring(fname.lastIndexOf('.'));
				String name = UUID.randomUUID().toString().replace("-", "") + ext;
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(r.raw, headEnd + 4, next - headEnd - 4);
				st.files.put(name, b.toByteArray());
				return name;
			}
		}
		throw new Fail(400, "没有文件");
	}

	private Object drivers(Req r) {
		String key = r.str("searchField");
		List<JsonObject> list = new ArrayList<>();
		for (State.Driver d : st.seed.drivers) {
			if (key == null || d.realName.contains(key) || d.plateNumber.toUpperCase().contains(key.toUpperCase())) {
				State.VehicleType v = st.vehicleType(d.vehicleTypeId);
				list.add(obj("id", d.id, "realName", d.realName, "phone", d.phone, "plateNumber", d.plateNumber,
						"workState", st.workState(d), "lat", d.lat, "lng", d.lng, "vehicleTypeId", d.vehicleTypeId,
						"vehicleTypeName", v.name, "vehicleTypePicture", v.picture));
			}
		}
		return page(list, r);
	}

	private Object waybill(Req r, State.User u) {
		String[] s = r.seg;
		if (r.is("GET", "waybill")) {
			List<State.Waybill> list = new ArrayList<>();
			String state = r.str("logisticsState"), pay = r.str("payStatus");
			for (State.Waybill w : st.waybills.values()) {
				if (w.owner.equals(u.accountName) && (state == null || state.equals(w.logisticsState))
						&& (pay == null || isBill(w, u) && pay.equals(w.payStatus))) {
					list.add(0, w);
				}
			}
			return page(list, r);
		}
		if (r.is("POST", "waybill")) {
			State.Waybill w = new State.Waybill();
			State.VehicleType v = vehicleTypeOf(r.str("vehicleTypeId"));
			w.publishTime = (long) r.num("publishTime");
			w.fromAreaCode = r.str("fromAreaCode");
			w.fromDetail = r.str("fromDetail");
			w.fromLat = r.num("fromLat");
			w.fromLng = r.num("fromLng");
			w.toAreaCode = r.str("toAreaCode");
			w.toDetail = r.str("toDetail");
			w.toLat = r.num("toLat");
			w.toLng = r.num("toLng");
			w.vehicleTypeId = v.id;
			w.vehicleTypeName = v.name;
			w.payWay = r.str("payWay");
			w.consigneeName = r.str("consigneeName");
			w.consigneePhone = r.str("consigneePhone");
			w.isCarry = r.bool("isCarry");
			w.isReceipt = r.bool("isReceipt");
			w.isCollection = r.bool("isCollection");
			w.collectionAmount = r.num("collectionAmount");
			w.remark = r.str("remark");
			w.audioRecordFileName = r.str("audioRecordFileName");
			w.audioRecordFileLength = (long) r.num("audioRecordFileLength");
			w.publishWay = r.str("publishWay");
			w.assignDriverId = r.str("assignDriverId");
			if (w.assignDriverId != null && st.driver(w.assignDriverId) == null) {
				throw new Fail(400, "司机不存在");
			}
			double[] p = price(v, w.publishTime, w.fromLat, w.fromLng, w.toLat, w.toLng, w.payWay);
			w.distance = p[0];
			w.price = p[1];
			w.discountPrice = p[2];
			w.owner = u.accountName;
			w.id = String.valueOf(++st.waybillSeq);
			st.waybills.put(w.id, w);
			return w;
		}
		if (r.like("GET", "waybill/signPicture/*")) {
			return byOrder(s[2], u).transportOrder.signPictures;
		}
		if (r.like("POST", "waybill/cancel/*")) {
			State.Waybill w = own(s[2], u);
			if (!w.logisticsState.equals("inviting")) {
				throw new Fail(400, "运单当前状态不能撤销");
			}
			w.logisticsState = "closed";
			w.closeReason = r.str("closeReason");
			return new JsonObject();
		}
		if (r.like("POST", "waybill/*/price")) {
			double[] p = price(vehicleTypeOf(s[1]), (long) r.num("publishTime"), r.num("fromLat"), r.num("fromLng"),
					r.num("toLat"), r.num("toLng"), r.str("payWay"));
			return obj("distance", p[0], "price", p[1], "discountPrice", p[2]);
		}
		if (r.like("POST", "waybill/*/depart")) {
			State.Waybill w = byOrder(s[1], u);
			move(w, "todepart", "underway");
			return new JsonObject();
		}
		if (r.like("GET", "waybill/*/*")) {
			State.TimeRule t = State.timeRule(vehicleTypeOf(s[1]), Long.parseLong(s[2]));
			if (t == null) {
				throw new Fail(404, "该时段没有计价规则");
			}
			return t;
		}
		if (r.like("GET", "waybill/*")) {
			return detail(own(s[1], u));
		}
		if (r.like("POST", "waybill/*")) {
			State.Waybill w = byOrder(s[1], u);
			if (w.logisticsState.equals("signing") && w.payWay.equals("on_line") && w.payStatus.equals("no_pay")) {
				throw new Fail(400, "请先付款");
			}
			move(w, "signing", "completed");
			if (!w.payWay.equals("on_line")) {
				w.payStatus = "pay";
			}
			return new JsonObject();
		}
		throw new Fail(404, "接口不存在");
	}

	private Object detail(State.Waybill w) {
		JsonObject o = obj("logisticsState", w.logisticsState, "payStatus", w.payStatus);
		JsonObject wb = gson.toJsonTree(w).getAsJsonObject();
		State.VehicleType v = st.vehicleType(w.vehicleTypeId);
		JsonObject vt = obj("id", v.id, "name", v.name, "picture", v.picture);
		vt.add("priceTimeRule", gson.toJsonTree(State.timeRule(v, w.publishTime)));
		wb.add("vehicleType", vt);
		o.add("waybill", wb);
		State.TransportOrder t = w.transportOrder;
		o.addProperty("nowDistance", t == null ? 0 : State.trackDistance(t.track));
		if (t != null) {
			o.add("transportOrder", gson.toJsonTree(t));
			State.Driver d = st.driver(t.driverId);
			JsonObject dj = obj("id", d.id, "realName", d.realName, "phone", d.phone);
			dj.add("vehicle", obj("plateNumber", d.plateNumber, "vehicleTypeId", d.vehicleTypeId));
			dj.add("location", obj("lat", d.lat, "lng", d.lng, "createTime", d.locationTime));
			o.add("driver", dj);
		}
		return o;
	}

	/** distance km, price, discount price for the rule in force at the time. */
	private double[] price(State.VehicleType v, long time, double fromLat, double fromLng, double toLat, double toLng, String payWay) {
		State.TimeRule t = State.timeRule(v, time);
		if (t == null) {
			throw new Fail(400, "该时段没有计价规则");
		}
		double km = State.round(State.distance(fromLat, fromLng, toLat, toLng));
		double price = State.price(t, km);
		return new double[]{km, price, State.round(price * st.discount(payWay))};
	}

	/**
	 * These routes stand in for the driver's app. take uses a waybill id and a driverId and prices
	 * the order at the given price, or else at discountPrice. locate and signing use a transport
	 * order id. Track points are added only while the waybill is underway.
	 */
	private Object driverSide(Req r) {
		String[] s = r.seg;
		if (s[1].equals("take")) {
			State.Waybill w = st.waybills.get(s[2]);
			State.Driver d = st.driver(r.str("driverId"));
			if (w == null || d == null) {
				throw new Fail(404, "运单或司机不存在");
			}
			if (w.assignDriverId != null && !w.assignDriverId.equals(d.id)) {
				throw new Fail(400, "该运单已指定其他司机");
			}
			if (st.workState(d).equals("busy")) {
				throw new Fail(400, "司机忙碌");
			}
			if (!w.logisticsState.equals("inviting")) {
				throw new Fail(400, "运单状态不对");
			}
			State.TransportOrder t = new State.TransportOrder();
			t.id = String.valueOf(++st.orderSeq);
			t.waybillId = w.id;
			t.driverId = d.id;
			t.price = r.str("price") == null ? w.discountPrice : r.num("price");
			t.createTime = System.currentTimeMillis();
			st.transportOrders.put(t.id, t);
			w.transportOrder = t;
			w.driverId = d.id;
			w.logisticsState = "todepart";
			return t;
		}
		State.Waybill w = byOrder(s[2], null);
		if (s[1].equals("locate")) {
			State.Driver d = st.driver(w.transportOrder.driverId);
			d.lat = r.num("lat");
			d.lng = r.num("lng");
			d.locationTime = System.currentTimeMillis();
			if (w.logisticsState.equals("underway")) {
				State.Point p = new State.Point();
				p.lat = d.lat;
				p.lng = d.lng;
				p.createTime = d.locationTime;
				w.transportOrder.track.add(p);
			}
			return obj("nowDistance", State.trackDistance(w.transportOrder.track));
		}
		if (s[1].equals("signing")) {
			move(w, "underway", "signing");
			w.transportOrder.signPictures = r.str("pictures") == null ? "" : r.str("pictures");
			return new JsonObject();
		}
		throw new Fail(404, "接口不存在");
	}

	private void move(State.Waybill w, String from, String to) {
		if (!w.logisticsState.equals(from)) {
			throw new Fail(400, "运单状态不对");
		}
		w.logisticsState = to;
	}

	private State.VehicleType vehicleTypeOf(String id) {
		State.VehicleType v = id == null ? null : st.vehicleType(id);
		if (v == null) {
			throw new Fail(400, "车型不存在");
		}
		return v;
	}

	private State.Waybill own(String id, State.User u) {
		State.Waybill w = st.waybills.get(id);
		if (w == null || !w.owner.equals(u.accountName)) {
			throw new Fail(404, "运单不存在");
		}
		return w;
	}

	/** The waybill of a transport order; with a user, only the user's own. */
	private State.Waybill byOrder(String orderId, State.User u) {
		State.TransportOrder t = st.transportOrders.get(orderId);
		if (t == null) {
			throw new Fail(404, "运单不存在");
		}
		return u == null ? st.waybills.get(t.waybillId) : own(t.waybillId, u);
	}

	/** A bill: the user's waybill taken by a driver and not closed. */
	private static boolean isBill(State.Waybill w, State.User u) {
		return w.owner.equals(u.accountName) && w.transportOrder != null && !w.logisticsState.equals("closed");
	}

	private static <T> List<T> page(List<T> all, Req r) {
		// Pages count from 1, and the size defaults to 20. Values below 1 are raised to 1, and a
		// page past the end gives an empty list. For example, page 3 with size 20 over 45 items
		// gives items 40 to 44.
		int page = Math.max(1, r.num("page", 1)), size = Math.max(1, r.num("size", 20));
		int from = Math.min(all.size(), (page - 1) * size);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
		}
		return o;
	}
}
