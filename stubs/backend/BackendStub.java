/*
 * Stand-in for the app's REST back end and its blob host (AppSetting.API_URL_BUZZEBEES and
 * API_URL_BZBS_BLOB, copied into LibConst by AppSetting.InitialLibBuzzebeesConfig), which cannot be
 * had here. Written from the program's calls (the requests that the app and the library build, and
 * the beans that read the answers): it serves on 127.0.0.1 the endpoints that the app and the
 * library call, on in-memory data seeded from seed.json beside it, and does the work: a one-time
 * code sign-in issues tokens (with CanRedeem false for a number that the seed says may not redeem),
 * every call that sends a token has it checked, lists filter and page, redeeming takes points and
 * stock and is refused by the campaign's rules, vouchers are used and expire, draws close when a
 * campaign ends, reviews, comments, likes, notifications and the profile change what later reads
 * show, and the badges that the seed names are awarded once each on their action. Errors come back
 * as {"error":{"message","code","type"}}.
 *
 * Start: BackendStub.start() (tests, in-process) or the main method; baseUrl() and blobUrl() are the
 * two values to give AppSetting.API_URL_BUZZEBEES / API_URL_BZBS_BLOB (or LibConst's pair).
 * The version block of api/auth/device_resume and api/auth/ais_login comes from the public fields
 * allowUse, hasNewVersion, tokenNeedLogout and sendVersion (false leaves the block out).
 * The one-time code is not sent anywhere: otpFor(msisdn) gives it (main prints it).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {
	//--- Settings read on every call
	/** version.allow_use of device_resume and ais_login; false makes the app close. */
	public volatile boolean allowUse = true;
	/** version.has_new_version; true makes the app offer an update. */
	public volatile boolean hasNewVersion = false;
	/** version.token_need_logout; true makes the app sign out. */
	public volatile boolean tokenNeedLogout = false;
	/** version.is_show_shopping_basket_button_on_marketplace_buzzebees */
	public volatile boolean showShoppingBasket = false;
	/** false leaves the version block out of the answer (the app then shows its error dialog). */
	public volatile boolean sendVersion = true;
	/** true prints each one-time code on the console (the command-line server sets it). */
	public volatile boolean printOtp = false;

	/** Dates go out as Bangkok local time written as if it were UTC, as the app reads them. */
	static final long TZ = 7 * 3600;

	private HttpServer server;
	private String api, blob;
	private long clockOffset, t0;
	private JSONObject seed, settings;
	private int seq;
	private final Random random = new Random();

	private final Map<String, Category> categories = new LinkedHashMap<String, Category>();
	private final Map<String, Place> places = new LinkedHashMap<String, Place>();
	private final Map<Integer, Campaign> campaigns = new LinkedHashMap<Integer, Campaign>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> byMsisdn = new HashMap<String, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, Otp> otps = new HashMap<String, Otp>();
	private final List<Redemption> redemptions = new ArrayList<Redemption>();
	private final Map<String, List<Buzz>> partitions = new HashMap<String, List<Buzz>>();
	private final Map<String, Buzz> buzzByKey = new HashMap<String, Buzz>();

	static class Category {
		String cat, group, nameEn, nameTh;
	}

	static class Place {
		JSONObject seed;
		String id, locationId, name;
		double lat, lon;
	}

	static class Campaign {
		JSONObject seed;
		int id;
		String agency, cat, type, pointType, prefix;
		long points, quantity, limit, start, expire, voucherDays, minutesValid, winners;
		int pictures, sold;
		boolean drawn;
		final List<Place> places = new ArrayList<Place>();
		final Set<String> likes = new HashSet<String>();
	}

	static class User {
		String id, msisdn, name, helpCode = "";
		long points;
		boolean canRedeem = true;
		final Set<String> badges = new HashSet<String>();
		JSONObject profile = new JSONObject();
		final List<JSONObject> notis = new ArrayList<JSONObject>();
		final Set<String> sharedPosts = new HashSet<String>();
		byte[] picture;
	}

	static class Redemption {
		String key, serial, message, writeBack = "";
		User user;
		Campaign c;
		long date, usedDate, installedDate;
		boolean used, installed, winner;
	}

	static class Buzz {
		String partition, rowKey, key, message = "", sticker = "", placeId = "", placeName = "";
		User user;
		int rating;
		long created;
		byte[] photo;
		Buzz parent;
		final Set<String> likes = new HashSet<String>();
		final List<Buzz> comments = new ArrayList<Buzz>();
	}

	static class Otp {
		String msisdn, code, transactionId;
		long expires;
		int attempts;
	}

	static class ApiError extends RuntimeException {
		final int status;
		final String type;

		ApiError(int status, String message, String type) {
			super(message);
			this.status = status;
			this.type = type;
		}
	}

	static class Page {
		final String html;

		Page(String html) {
			this.html = html;
		}
	}

	// ------------------------------------------------------------------ start, stop, settings

	public static BackendStub start() throws IOException {
		return start(0);
	}

	/** Starts on 127.0.0.1; port 0 takes a free port. */
	public static BackendStub start(int port) throws IOException {
		final BackendStub s = new BackendStub();
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.api = "http://127.0.0.1:" + s.server.getAddress().getPort() + "/";
		s.blob = s.api + "blob/";
		try {
			s.load();
		} catch (JSONException e) {
			throw new IOException("backend seed: " + e.getMessage(), e);
		}
		s.server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				s.handle(ex);
			}
		});
		s.server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-stub");
				t.setDaemon(true);
				return t;
			}
		}));
		s.server.start();
		return s;
	}

	/** The API base, ending in '/': the value of AppSetting.API_URL_BUZZEBEES. */
	public String baseUrl() {
		return api;
	}

	/** The blob base, ending in '/': the value of AppSetting.API_URL_BZBS_BLOB. */
	public String blobUrl() {
		return blob;
	}

	public void stop() {
		server.stop(0);
	}

	/** Moves the stand-in's clock on, so that codes, vouchers and campaigns expire and draws close. */
	public synchronized void advanceClock(long seconds) {
		clockOffset += seconds;
	}

	/** The one-time code last sent to this number, or null. */
	public synchronized String otpFor(String msisdn) {
		for (Otp o : otps.values()) {
			if (o.msisdn.equals(digits(msisdn))) {
				return o.code;
			}
		}
		return null;
	}

	/** What the phone of this number last told of itself (update_device, device_resume, sign-in), e.g. "device_token"; "" if nothing. */
	public synchronized String deviceField(String msisdn, String field) {
		User u = byMsisdn.get(digits(msisdn));
		return u == null ? "" : u.profile.optString("device_" + field);
	}

	/**
	 * java -cp ... backend.BackendStub [port=N] [allow_use=false] [has_new_version=true]
	 * [token_need_logout=true] [version=false]
	 */
	public static void main(String[] args) throws Exception {
		int port = 0;
		for (String a : args) {
			if (a.startsWith("port=")) {
				port = Integer.parseInt(a.substring(5));
			}
		}
		BackendStub s = start(port);
		s.printOtp = true;
		for (String a : args) {
			String v = a.substring(a.indexOf('=') + 1);
			if (a.startsWith("allow_use=")) {
				s.allowUse = Boolean.parseBoolean(v);
			} else if (a.startsWith("has_new_version=")) {
				s.hasNewVersion = Boolean.parseBoolean(v);
			} else if (a.startsWith("token_need_logout=")) {
				s.tokenNeedLogout = Boolean.parseBoolean(v);
			} else if (a.startsWith("version=")) {
				s.sendVersion = Boolean.parseBoolean(v);
			}
		}
		System.out.println("Back-end stand-in: API_URL_BUZZEBEES=" + s.baseUrl() + " API_URL_BZBS_BLOB=" + s.blobUrl());
		new CountDownLatch(1).await();
	}

	// ------------------------------------------------------------------ seed

	private void load() throws IOException, JSONException {
		InputStream in = BackendStub.class.getResourceAsStream("seed.json");
		if (in == null) {
			in = new FileInputStream(new File("stubs/backend/seed.json"));
		}
		String text = new String(Wire.readAll(in), Wire.UTF8);
		in.close();
		seed = new JSONObject(text.replace("{API}", api).replace("{BLOB}", blob));
		settings = seed.getJSONObject("settings");
		t0 = now();
		JSONArray a = seed.getJSONArray("categories");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Category c = new Category();
			c.cat = j.getString("cat");
			c.group = j.getString("group");
			c.nameEn = j.getString("name_en");
			c.nameTh = j.getString("name_th");
			categories.put(c.cat, c);
		}
		a = seed.getJSONArray("places");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Place p = new Place();
			p.seed = j;
			p.id = j.getString("id");
			p.locationId = j.getString("LocationID");
			p.name = j.getString("name");
			p.lat = j.getDouble("latitude");
			p.lon = j.getDouble("longitude");
			places.put(p.id, p);
		}
		a = seed.getJSONArray("campaigns");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Campaign c = new Campaign();
			c.seed = j;
			c.id = j.getInt("ID");
			c.agency = j.getString("AgencyID");
			c.cat = j.getString("CategoryID");
			c.type = j.getString("Type");
			c.pointType = j.optString("PointType", "use");
			c.points = j.optLong("PointPerUnit");
			c.quantity = j.optLong("Quantity");
			c.limit = j.optLong("RedeemMostPerPerson");
			c.start = t0 + j.optLong("start_days") * 86400;
			c.expire = t0 + j.optLong("expire_days", 365) * 86400;
			c.voucherDays = j.optLong("voucher_days");
			c.minutesValid = j.optLong("minutes_valid");
			c.winners = j.optLong("winners", 1);
			c.prefix = j.optString("code_prefix", "C" + c.id);
			c.pictures = j.optInt("pictures", 1);
			JSONArray ps = j.optJSONArray("places");
			for (int k = 0; ps != null && k < ps.length(); k++) {
				c.places.add(places.get(ps.getString(k)));
			}
			campaigns.put(c.id, c);
		}
		a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			// a user with a number signs in as that user
			User u = j.has("msisdn") ? newUser(j.getString("msisdn"), j.getString("UserId")) : new User();
			u.id = j.getString("UserId");
			u.name = j.getString("Name");
			u.canRedeem = j.optBoolean("CanRedeem", true);
			users.put(u.id, u);
		}
		// oldest first, so that the row keys follow the time order
		List<JSONObject> reviews = new ArrayList<JSONObject>();
		a = seed.getJSONArray("reviews");
		for (int i = 0; i < a.length(); i++) {
			reviews.add(a.getJSONObject(i));
		}
		Collections.sort(reviews, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return Long.compare(y.optLong("days_ago"), x.optLong("days_ago"));
			}
		});
		for (JSONObject r : reviews) {
			Buzz b = newBuzz(r.getString("on"), users.get(r.getString("UserId")), t0 - r.optLong("days_ago") * 86400, null);
			b.message = r.optString("Message");
			b.rating = r.optInt("Rating");
			b.sticker = r.optString("Sticker");
			JSONArray cs = r.optJSONArray("comments");
			for (int k = 0; cs != null && k < cs.length(); k++) {
				JSONObject cj = cs.getJSONObject(k);
				newBuzz(b.key, users.get(cj.getString("UserId")), t0 - cj.optLong("days_ago") * 86400, b).message = cj.optString("Message");
			}
		}
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			Wire w = new Wire(ex);
			Object out;
			int status = 200;
			try {
				synchronized (this) {
					out = route(w);
				}
			} catch (ApiError e) {
				status = e.status;
				out = o("error", o("message", e.getMessage(), "code", e.status, "type", e.type));
			}
			if (out instanceof byte[]) {
				Wire.send(ex, status, "image/png", (byte[]) out);
			} else if (out instanceof Page) {
				Wire.send(ex, status, "text/html; charset=utf-8", ((Page) out).html.getBytes(Wire.UTF8));
			} else {
				Wire.send(ex, status, "application/json; charset=utf-8", String.valueOf(out).getBytes(Wire.UTF8));
			}
		} catch (Exception e) {
			String body = "{\"error\":{\"message\":" + JSONObject.quote(String.valueOf(e)) + ",\"code\":500,\"type\":\"ServerError\"}}";
			Wire.send(ex, 500, "application/json; charset=utf-8", body.getBytes(Wire.UTF8));
		} finally {
			ex.close();
		}
	}

	private Object route(Wire w) throws Exception {
		String[] s = w.path.split("/");
		if (s[0].equals("blob")) {
			return blobFile(w.path.substring(5));
		}
		for (String seg : s) {
			if (seg.startsWith("picture")) {
				return picture(w, s);
			}
		}
		if (s[0].equals("payment")) {
			return new Page("<html><body><p>Buying points is not available here.</p>"
					+ "<p><a href='" + api + "payment/bzbs_buy_return_url'>Back</a></p></body></html>");
		}
		if (s[0].equals("custom")) {
			return customPage(w, s);
		}
		if (s.length < 2 || !s[0].equals("api")) {
			throw err(404, "Not found", "NotFound");
		}
		String a = s[1], b = s.length > 2 ? s[2] : "", c = s.length > 3 ? s[3] : "";
		// Every call that sends a token has it checked here, but signing in needs none.
		User u = a.equals("auth") && (b.equals("otp") || b.equals("ais_login")) ? null : user(w);
		if (a.equals("auth")) {
			if (b.equals("otp")) {
				return sendOtp(w);
			} else if (b.equals("ais_login")) {
				return aisLogin(w);
			} else if (b.equals("device_resume")) {
				return deviceResume(w, need(u));
			} else if (b.equals("update_device")) {
				deviceFields(need(u), w);
				return o("result", true);
			} else if (b.equals("systime")) {
				return now();
			}
		} else if (a.equals("main")) {
			if (b.equals("dashboard")) {
				return dashboard(u);
			} else if (b.equals("log_verify")) {
				return logVerify(w);
			}
		} else if (a.equals("campaigncat")) {
			if (b.equals("full_menu_sponsor")) {
				return sponsorMenu(w, u);
			} else if (b.startsWith("full_menu")) {
				return typeMenu(w, u);
			}
		} else if (a.equals("campaign")) {
			if (b.equals("")) {
				return campaignList(w, u);
			}
			Campaign cp = campaign(b);
			if (c.equals("")) {
				return campaignJson(cp, u);
			} else if (c.equals("gallery")) {
				return pictures(cp);
			} else if (c.equals("redeem") && w.method.equals("POST")) {
				return redeem(w, need(u), cp);
			} else if (c.equals("use") && w.method.equals("POST")) {
				return use(latest(need(u), cp, true));
			} else if (c.equals("winner") && w.method.equals("POST")) {
				return winner(latest(need(u), cp, false));
			} else if (c.equals("verify") && w.method.equals("POST")) {
				return verify(need(u), cp);
			} else if (c.equals("likes")) {
				return likeCampaign(w, need(u), cp);
			} else if (c.equals("buzz")) {
				return buzzCalls(w, u, "campaign_" + cp.id);
			}
		} else if (a.equals("place") && c.equals("buzz")) {
			if (!places.containsKey(b)) {
				throw err(404, "Place not found", "NotFound");
			}
			return buzzCalls(w, u, "place_" + b);
		} else if (a.equals("place")) {
			return placeList(w, u);
		} else if (a.equals("redeem")) {
			if (b.equals("")) {
				return redeemList(w, need(u));
			} else if (c.equals("use") && w.method.equals("POST")) {
				return use(redemption(need(u), b));
			}
		} else if (a.equals("profile")) {
			return profileCalls(w, u, b, c);
		} else if (a.equals("buzz")) {
			return buzzKeyCalls(w, u, b, c);
		} else if (a.equals("noti")) {
			return b.equals("read") ? readNotifications(w, need(u)) : notifications(w, need(u));
		} else if (a.equals("stickerset")) {
			return stickers();
		} else if (a.equals("nfc")) {
			return nfc(w, u);
		} else if (a.equals("facebook")) {
			return socialShare(w, need(u));
		}
		throw err(404, "No such call: " + w.method + " " + w.path, "NotFound");
	}

	// ------------------------------------------------------------------ helpers

	static ApiError err(int status, String message, String type) {
		return new ApiError(status, message, type);
	}

	static JSONObject o(Object... kv) throws JSONException {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			j.put((String) kv[i], kv[i + 1]);
		}
		return j;
	}

	long now() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	static long local(long epoch) {
		return epoch == 0 ? 0 : epoch + TZ;
	}

	static String digits(String s) {
		return s.replaceAll("[^0-9]", "");
	}

	private String newKey(int length) {
		StringBuilder b = new StringBuilder();
		while (b.length() < length) {
			b.append(Integer.toHexString(random.nextInt(16)));
		}
		return b.toString();
	}

	private User user(Wire w) {
		String token = w.get("token");
		if (token.equals("")) {
			return null;
		}
		User u = tokens.get(token);
		if (u == null) {
			throw err(401, "Your session has expired, please sign in again.", "InvalidToken");
		}
		return u;
	}

	private static User need(User u) {
		if (u == null) {
			throw err(401, "Please sign in first.", "NotSignedIn");
		}
		return u;
	}

	private Campaign campaign(String id) {
		Campaign c = null;
		try {
			c = campaigns.get(Integer.valueOf(id));
		} catch (NumberFormatException e) {
			// falls to not found
		}
		if (c == null) {
			throw err(404, "Campaign not found.", "NotFound");
		}
		return c;
	}

	private static <T> JSONArray page(List<T> list, Wire w, int size, Mapper<T> m) throws JSONException {
		JSONArray out = new JSONArray();
		long skip = w.getLong("$skip", 0), top = w.getLong("$top", size);
		for (int i = (int) Math.max(0, skip); i < list.size() && out.length() < top; i++) {
			out.put(m.map(list.get(i)));
		}
		return out;
	}

	interface Mapper<T> {
		JSONObject map(T t) throws JSONException;
	}

	private int pageSize() {
		return settings.optInt("page_size", 25);
	}

	/** The buzzebees block: the points that the action gained and the seed's badges for it that the user gets first now (their points are added). */
	private JSONObject bz(User u, String action, long points) throws JSONException {
		JSONArray won = new JSONArray(), a = seed.getJSONArray("badges");
		for (int i = 0; i < a.length(); i++) {
			JSONObject b = new JSONObject(a.getJSONObject(i).toString());
			if (action.equals(b.remove("on")) && u.badges.add(b.getString("id"))) {
				u.points += b.optLong("points");
				won.put(b);
			}
		}
		return o("points", points, "badges", won);
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	private static double[] center(String s) {
		String[] p = s.split(",");
		try {
			return p.length == 2 ? new double[] {Double.parseDouble(p[0]), Double.parseDouble(p[1])} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double distance(Campaign c, double[] at) {
		double best = Double.MAX_VALUE;
		for (Place p : c.places) {
			best = Math.min(best, km(at[0], at[1], p.lat, p.lon));
		}
		return best;
	}

	private boolean thai(Wire w, User u) {
		String locale = w.get("device_locale");
		if (locale.equals("") && u != null) {
			locale = u.profile.optString("Locale", "1054");
		}
		return !locale.equals("1033");
	}

	// ------------------------------------------------------------------ sign-in and device

	private JSONObject sendOtp(Wire w) throws JSONException {
		String msisdn = digits(w.get("msisdn"));
		if (!msisdn.matches("0[689][0-9]{8}")) {
			throw err(400, "Please enter a 10-digit mobile number.", "InvalidMsisdn");
		}
		for (Iterator<Otp> it = otps.values().iterator(); it.hasNext();) {
			if (it.next().msisdn.equals(msisdn)) {
				it.remove();
			}
		}
		Otp o = new Otp();
		o.msisdn = msisdn;
		o.code = String.format("%06d", random.nextInt(1000000));
		o.transactionId = newKey(16);
		o.expires = now() + settings.optLong("otp_minutes", 5) * 60;
		otps.put(o.transactionId, o);
		if (printOtp) {
			System.out.println("One-time code for " + msisdn + ": " + o.code);
		}
		return o("transactionId", o.transactionId, "msisdn", masked(msisdn), "expire_in", o.expires - now());
	}

	private static String masked(String msisdn) {
		return msisdn.substring(0, 3) + "-xxx-" + msisdn.substring(6);
	}

	private JSONObject aisLogin(Wire w) throws JSONException {
		Otp o = otps.get(w.get("transactionId"));
		if (o == null || !o.msisdn.equals(digits(w.get("msisdn")))) {
			throw err(400, "Please ask for a new code.", "OtpNotRequested");
		}
		if (now() > o.expires) {
			otps.remove(o.transactionId);
			throw err(410, "The code has expired, please ask for a new one.", "OtpExpired");
		}
		if (!o.code.equals(w.get("otp"))) {
			if (++o.attempts >= settings.optInt("otp_attempts", 3)) {
				otps.remove(o.transactionId);
				throw err(429, "Too many wrong codes, please ask for a new one.", "OtpLocked");
			}
			throw err(401, "The code is not correct.", "OtpWrong");
		}
		otps.remove(o.transactionId);
		User u = byMsisdn.get(o.msisdn);
		if (u == null) {
			u = newUser(o.msisdn, String.valueOf(1000 + users.size()));
		}
		if (!w.get("locale").equals("")) {
			u.profile.put("Locale", w.get("locale"));
		}
		deviceFields(u, w);
		JSONObject out = profileJson(u, newToken(u));
		out.put("token", out.get("Token"));
		out.put("CanRedeem", u.canRedeem);
		out.put("msisdn", masked(o.msisdn));
		out.put("Carrier", w.get("carrier"));
		if (sendVersion) {
			out.put("version", version());
		}
		return out;
	}

	private User newUser(String msisdn, String id) throws JSONException {
		User u = new User();
		u.id = id;
		u.msisdn = msisdn;
		u.name = masked(msisdn);
		u.points = settings.optLong("new_user_points");
		u.profile = o("FirstName", "", "LastName", "", "ShippingFirstName", "", "ShippingLastName", "", "Gender", "",
				"BirthDate", "", "Contact_Number", msisdn, "Email", "", "Address", "", "NotificationEnable", true,
				"PostToFacebook", false, "Locale", "1054");
		JSONArray a = seed.getJSONArray("notifications");
		for (int i = 0; i < a.length(); i++) {
			JSONObject n = new JSONObject(a.getJSONObject(i).toString());
			long created = now() - n.optLong("hours_ago") * 3600;
			n.remove("hours_ago");
			n.put("PartitionKey", u.id);
			n.put("RowKey", "n" + (++seq));
			n.put("CreateTime", String.valueOf(created));
			n.put("Timestamp", String.valueOf(created));
			u.notis.add(n);
		}
		Collections.sort(u.notis, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return Long.compare(Long.parseLong(y.optString("CreateTime")), Long.parseLong(x.optString("CreateTime")));
			}
		});
		users.put(u.id, u);
		byMsisdn.put(msisdn, u);
		return u;
	}

	private String newToken(User u) {
		String t = newKey(32);
		tokens.put(t, u);
		return t;
	}

	private JSONObject version() throws JSONException {
		return o("allow_use", allowUse, "has_new_version", hasNewVersion, "token_need_logout", tokenNeedLogout,
				"is_show_shopping_basket_button_on_marketplace_buzzebees", showShoppingBasket);
	}

	private void deviceFields(User u, Wire w) throws JSONException {
		for (String k : new String[] {"uuid", "platform", "os", "client_version", "device_token", "device_noti_enable", "mac_address"}) {
			if (w.p.containsKey(k)) {
				u.profile.put("device_" + k, w.get(k));
			}
		}
	}

	private JSONObject deviceResume(Wire w, User u) throws JSONException {
		deviceFields(u, w);
		JSONObject out = o("token", newToken(u), "UserId", u.id, "Points", u.points);
		if (sendVersion) {
			out.put("version", version());
		}
		return out;
	}

	// ------------------------------------------------------------------ menus and dashboard

	private int activeCount(String group, String cat, String kind) {
		int n = 0;
		for (Campaign c : campaigns.values()) {
			if (active(c) && group.equals(groupOf(c)) && (cat == null || c.cat.equals(cat)) && (kind == null || inMode(c, kind))) {
				n++;
			}
		}
		return n;
	}

	private static String groupOf(Campaign c) {
		return c.agency.equals("149") ? "ais" : "bzbs";
	}

	private JSONArray sponsorMenu(Wire w, User u) throws JSONException {
		JSONArray out = new JSONArray();
		String group = w.get("sponsorId").equals("149") || w.get("sponsorId").equals("") ? "ais" : "bzbs";
		for (Category c : categories.values()) {
			if (c.group.equals(group)) {
				out.put(o("id", c.cat, "cat", c.cat, "mode", "cat", "name", thai(w, u) ? c.nameTh : c.nameEn,
						"name_en", c.nameEn, "name_th", c.nameTh, "count", activeCount(group, c.cat, null), "subcats", new JSONArray()));
			}
		}
		return out;
	}

	private JSONArray typeMenu(Wire w, User u) throws JSONException {
		JSONArray out = new JSONArray();
		out.put(o("id", "all", "mode", "all", "name", "All", "count", activeCount("bzbs", null, null)));
		out.put(o("id", "free_ads", "mode", "free", "name", "Free", "count", activeCount("bzbs", null, "free")));
		out.put(o("id", "draw", "mode", "draw", "name", "Draw", "count", activeCount("bzbs", null, "draw")));
		out.put(o("id", "deal", "mode", "deal", "name", "Deal", "count", activeCount("bzbs", null, "deal")));
		JSONArray subs = new JSONArray();
		for (Category c : categories.values()) {
			if (c.group.equals("bzbs")) {
				subs.put(o("id", c.cat, "cat", c.cat, "mode", "cat", "name", thai(w, u) ? c.nameTh : c.nameEn,
						"count", activeCount("bzbs", c.cat, null)));
			}
		}
		out.put(o("id", "cat", "mode", "cat", "name", "Category", "count", activeCount("bzbs", null, null), "subitems", subs));
		return out;
	}

	private JSONArray dashboard(User u) throws JSONException {
		JSONArray a = seed.getJSONArray("dashboard"), out = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			out.put(tile(new JSONObject(a.getJSONObject(i).toString())));
		}
		return out;
	}

	private JSONObject tile(JSONObject t) throws JSONException {
		Campaign c = campaigns.get(t.optInt("id", -1));
		if (c != null) {
			if (!t.has("line1")) {
				t.put("line1", c.seed.getString("Name"));
			}
			if (!t.has("line2")) {
				t.put("line2", c.seed.getString("AgencyName"));
			}
			t.put("campaigntype", c.type);
			t.put("campaignpoint", c.points);
			t.put("agency_id", c.agency);
			t.put("cat", c.cat);
		}
		JSONArray subs = t.optJSONArray("subcampaigndetails");
		for (int i = 0; subs != null && i < subs.length(); i++) {
			tile(subs.getJSONObject(i));
		}
		return t;
	}

	// ------------------------------------------------------------------ campaigns

	private boolean active(Campaign c) {
		return now() >= c.start && now() <= c.expire;
	}

	private static boolean inMode(Campaign c, String mode) {
		boolean get = c.pointType.equals("get");
		if (mode.equals("free")) {
			return !c.type.equals("0") && (c.points == 0 || get);
		} else if (mode.equals("draw")) {
			return c.type.equals("0");
		} else if (mode.equals("deal")) {
			return !c.type.equals("0") && c.points > 0 && !get;
		} else if (mode.equals("ads")) {
			return c.type.equals("5");
		} else if (mode.equals("nearby")) {
			return !c.places.isEmpty();
		} else if (mode.matches("[0-9]+")) {
			return c.agency.equals(mode);
		}
		return true;
	}

	private static boolean inConfig(Campaign c, String config) {
		if (config.startsWith("campaign_ais")) {
			return groupOf(c).equals("ais") && (!config.endsWith("_nearby") || !c.places.isEmpty());
		} else if (config.startsWith("campaign_bzbs")) {
			String kind = config.substring("campaign_bzbs".length()).replace("_", "");
			return groupOf(c).equals("bzbs") && (kind.equals("") || inMode(c, kind));
		}
		return true;
	}

	private JSONArray campaignList(Wire w, final User u) throws JSONException {
		String sponsor = w.get("sponsorId"), config = w.get("config"), mode = w.get("mode"), cat = w.get("cat");
		String q = w.get("q").toLowerCase(), location = w.get("location");
		long minPoint = w.getLong("min_point", -1);
		final double[] at = center(w.get("center"));
		boolean nearby = config.endsWith("_nearby") || mode.equals("nearby");
		List<Campaign> list = new ArrayList<Campaign>();
		for (Campaign c : campaigns.values()) {
			if (!active(c) || (!sponsor.equals("") && !sponsor.equals("0") && !c.agency.equals(sponsor))
					|| !inConfig(c, config) || !inMode(c, mode) || (!cat.equals("") && !c.cat.equals(cat))
					|| c.points < minPoint) {
				continue;
			}
			String text = (c.seed.optString("Name") + " " + c.seed.optString("AgencyName") + " " + c.seed.optString("Detail")).toLowerCase();
			if (!q.equals("") && !text.contains(q)) {
				continue;
			}
			if (!location.equals("")) {
				boolean found = false;
				for (Place p : c.places) {
					found |= p.id.equals(location) || p.locationId.equals(location);
				}
				if (!found) {
					continue;
				}
			}
			if (at != null && nearby && distance(c, at) > settings.optDouble("nearby_km", 10)) {
				continue;
			}
			list.add(c);
		}
		if (at != null) {
			Collections.sort(list, new Comparator<Campaign>() {
				public int compare(Campaign x, Campaign y) {
					return Double.compare(distance(x, at), distance(y, at));
				}
			});
		}
		return page(list, w, pageSize(), new Mapper<Campaign>() {
			public JSONObject map(Campaign c) throws JSONException {
				return campaignJson(c, u);
			}
		});
	}

	private String condition(Campaign c, User u) {
		if (now() < c.start) {
			return "This campaign has not started yet.";
		} else if (now() > c.expire) {
			return "This campaign has ended.";
		} else if (c.quantity > 0 && c.sold >= c.quantity) {
			return "Sorry, this campaign is sold out.";
		} else if (u != null && c.limit > 0 && redemptionsOf(u, c).size() >= c.limit) {
			return "You have already redeemed this campaign the most times allowed.";
		}
		return "";
	}

	private List<Redemption> redemptionsOf(User u, Campaign c) {
		List<Redemption> out = new ArrayList<Redemption>();
		for (Redemption r : redemptions) {
			if (r.user == u && (c == null || r.c == c)) {
				out.add(0, r);
			}
		}
		return out;
	}

	/** A draw closes when its campaign ends: the first entries, one a person, win. */
	private void settle(Campaign c) {
		if (!c.type.equals("0") || c.drawn || now() <= c.expire) {
			return;
		}
		c.drawn = true;
		Set<User> won = new HashSet<User>();
		for (Redemption r : redemptions) {
			if (r.c == c && won.size() < c.winners && won.add(r.user)) {
				r.winner = true;
				r.serial = serial(c);
				r.message = groupOf(c).equals("ais") ? r.serial : "Show the code <serial> at " + c.seed.optString("AgencyName") + ".";
			}
		}
	}

	private String serial(Campaign c) {
		return c.prefix + String.format("%06d", random.nextInt(1000000));
	}

	JSONObject campaignJson(Campaign c, User u) throws JSONException {
		settle(c);
		JSONObject o = new JSONObject();
		for (Iterator<String> it = c.seed.keys(); it.hasNext();) {
			String k = it.next();
			if (Character.isUpperCase(k.charAt(0))) {
				o.put(k, k.equals("Extra") ? c.seed.get(k).toString() : c.seed.get(k));
			}
		}
		Category cat = categories.get(c.cat);
		o.put("CategoryName", cat == null ? "" : (u != null && u.profile.optString("Locale").equals("1033") ? cat.nameEn : cat.nameTh));
		o.put("StartDate", local(c.start));
		o.put("ExpireDate", local(c.expire));
		o.put("DayRemain", Math.max(0, (c.expire - now() + 86399) / 86400));
		o.put("CreateDate", local(c.start));
		o.put("ModifyDate", String.valueOf(c.start));
		if (c.quantity > 0) {
			o.put("Qty", c.quantity - c.sold);
		}
		o.put("ItemCountSold", c.sold);
		o.put("PeopleLike", c.likes.size());
		o.put("Like", c.likes.size());
		o.put("IsLike", u != null && c.likes.contains(u.id));
		List<Buzz> reviews = reviews("campaign_" + c.id);
		o.put("Buzz", reviews.size());
		o.put("Score", score(reviews));
		List<Redemption> mine = u == null ? new ArrayList<Redemption>() : redemptionsOf(u, c);
		int used = 0;
		boolean winner = false;
		for (Redemption r : mine) {
			used += r.used ? 1 : 0;
			winner |= r.winner;
		}
		o.put("RedeemCount", mine.size());
		o.put("UseCount", used);
		o.put("IsUsed", !mine.isEmpty() && mine.get(0).used);
		String alert = condition(c, u);
		o.put("IsConditionPass", alert.equals(""));
		o.put("ConditionAlert", alert);
		o.put("VoucherExpireDate", c.voucherDays == 0 ? 0 : local(now() + c.voucherDays * 86400));
		o.put("MinutesValidAfterUsed", c.minutesValid);
		o.put("HasWinner", c.drawn);
		o.put("IsWinner", winner);
		o.put("Pictures", pictures(c));
		JSONArray locs = new JSONArray();
		for (Place p : c.places) {
			locs.put(o("LocationID", p.locationId, "PlaceKey", p.id, "Name", p.name, "Latitude", p.lat, "Longitude", p.lon));
		}
		o.put("Locations", locs);
		o.put("PlaceLocation", c.places.isEmpty() ? "" : c.places.get(0).name);
		return o;
	}

	private JSONArray pictures(Campaign c) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 1; i <= c.pictures; i++) {
			String url = api + "api/campaign/" + c.id + "/picture?n=" + i;
			out.put(o("ID", c.id * 100 + i, "CampaignID", c.id, "Caption", c.seed.getString("Name"), "ImageUrl", url, "FullImageUrl", url));
		}
		return out;
	}

	private JSONObject likeCampaign(Wire w, User u, Campaign c) throws JSONException {
		if (w.method.equals("DELETE") || w.get("method").equals("delete")) {
			c.likes.remove(u.id);
		} else {
			c.likes.add(u.id);
		}
		return o("Like", c.likes.size(), "PeopleLike", c.likes.size(), "IsLike", c.likes.contains(u.id), "buzzebees",
				bz(u, c.likes.contains(u.id) ? "like_campaign" : "", 0));
	}

	// ------------------------------------------------------------------ redeem, use, winner, verify

	private static boolean isTrue(String s) {
		return s.equalsIgnoreCase("true") || s.equals("1");
	}

	private static final Set<String> KNOWN = new HashSet<String>(java.util.Arrays.asList("token", "center", "carrier",
			"contact_number", "nfc", "redeem_media", "location_id", "info1", "format", "device_app_id"));

	private JSONObject redeem(Wire w, User u, Campaign c) throws JSONException {
		String alert = condition(c, u);
		if (!alert.equals("")) {
			throw err(409, alert, "ConditionNotPass");
		}
		if (c.seed.has("CustomInput")) {
			boolean filled = false;
			for (String k : w.p.keySet()) {
				filled |= !KNOWN.contains(k) && !w.get(k).equals("");
			}
			if (!filled) {
				throw err(400, "Please fill in the form of this campaign first.", "CustomInputRequired");
			}
		}
		JSONObject pr = u.profile;
		if (isTrue(c.seed.optString("Delivered")) && (pr.optString("Address").trim().equals("")
				|| (pr.optString("FirstName").trim().equals("") && pr.optString("ShippingFirstName").trim().equals("")))) {
			throw err(409, "Please fill in your name and shipping address first.", "AddressRequired");
		}
		boolean get = c.pointType.equals("get");
		if (!get && c.points > u.points) {
			throw err(409, "You do not have enough points.", "NotEnoughPoints");
		}
		long gained = 0;
		if (!get) {
			u.points -= c.points;
		} else if (!c.type.equals("6")) {
			gained = c.points;
			u.points += gained;
		}
		c.sold++;
		Redemption r = new Redemption();
		r.key = "R" + (++seq);
		r.user = u;
		r.c = c;
		r.date = now();
		r.serial = c.type.equals("0") ? "" : serial(c);
		r.message = c.type.equals("0") || r.serial.equals("") ? "" : (groupOf(c).equals("ais") ? r.serial
				: "Show the code <serial> at " + c.seed.optString("AgencyName") + ".");
		if (w.get("nfc").equals("write_back")) {
			r.writeBack = "RW:" + c.id + ":" + r.key;
		}
		redemptions.add(r);
		JSONObject out = o("buzzebees", bz(u, "redeem", gained), "RedeemKey", r.key, "Serial", r.serial, "PrivilegeMessage", r.message,
				"CurrentDate", local(now()), "RedeemDate", local(r.date), "ExpireIn", "", "Points", u.points);
		out.put("AdsMessage", c.seed.optString("AdsMessage"));
		if (!r.writeBack.equals("")) {
			out.put("NFCWriteBack", r.writeBack);
		}
		return out;
	}

	private Redemption latest(User u, Campaign c, boolean preferUnused) {
		List<Redemption> mine = redemptionsOf(u, c);
		if (mine.isEmpty()) {
			throw err(404, "You have not redeemed this campaign.", "NotRedeemed");
		}
		for (Redemption r : mine) {
			if (preferUnused && !r.used) {
				return r;
			}
		}
		return mine.get(0);
	}

	private Redemption redemption(User u, String key) {
		for (Redemption r : redemptions) {
			if (r.key.equals(key) && r.user == u) {
				return r;
			}
		}
		throw err(404, "Redemption not found.", "NotFound");
	}

	private Object expireIn(Redemption r) {
		if (r.c.minutesValid <= 0 || !r.used) {
			return "";
		}
		long left = r.usedDate + r.c.minutesValid * 60 - now();
		return left > 0 ? left : -1;
	}

	private JSONObject use(Redemption r) throws JSONException {
		settle(r.c);
		if (r.c.type.equals("0") && !r.winner) {
			throw err(409, r.c.drawn ? "Sorry, you did not win this draw." : "The draw has not closed yet.", "NotWinner");
		}
		if (r.c.voucherDays > 0 && now() > r.date + r.c.voucherDays * 86400) {
			throw err(410, "This voucher has expired.", "VoucherExpired");
		}
		if (!r.used) {
			r.used = true;
			r.usedDate = now();
		}
		return o("RedeemKey", r.key, "PrivilegeMessage", r.message, "Serial", r.serial, "ExpireIn", expireIn(r),
				"CurrentDate", local(now()), "IsUsed", true);
	}

	private JSONObject winner(Redemption r) throws JSONException {
		settle(r.c);
		if (!r.c.type.equals("0")) {
			throw err(400, "This campaign is not a draw.", "NotDraw");
		}
		boolean won = false;
		String serial = "";
		for (Redemption x : redemptionsOf(r.user, r.c)) {
			if (x.winner) {
				won = true;
				serial = x.serial;
			}
		}
		String message = !r.c.drawn ? "The draw has not closed yet." : won ? "Congratulations, you won! Your code is " + serial + "."
				: "Sorry, you did not win this time.";
		return o("HasWinner", r.c.drawn, "IsWinner", won, "Serial", serial, "WinnerMessage", message);
	}

	private JSONObject verify(User u, Campaign c) throws JSONException {
		if (!c.type.equals("6")) {
			throw err(400, "This campaign has no app to verify.", "NotInstallCampaign");
		}
		Redemption r = latest(u, c, false);
		if (r.installed) {
			throw err(409, "This app has already been verified.", "AlreadyVerified");
		}
		r.installed = true;
		r.installedDate = now();
		u.points += c.points;
		return o("buzzebees", bz(u, "verify", c.points), "Points", u.points);
	}

	/** encrypt = Base64 of {"campaign_id":..,"token":".."} with its last 5 characters moved to the front. */
	private JSONObject logVerify(Wire w) throws JSONException {
		String e = w.p.containsKey("encrypt") ? w.p.get("encrypt") : "";
		JSONObject j;
		try {
			String b64 = e.length() > 5 ? e.substring(5) + e.substring(0, 5) : e;
			j = new JSONObject(new String(java.util.Base64.getMimeDecoder().decode(b64.replaceAll("\\s", "")), Wire.UTF8));
		} catch (Exception ex) {
			throw err(400, "Cannot read the verification.", "BadRequest");
		}
		User u = tokens.get(j.optString("token"));
		if (u == null) {
			throw err(401, "Your session has expired, please sign in again.", "InvalidToken");
		}
		return verify(u, campaign(j.optString("campaign_id")));
	}

	private JSONArray redeemList(Wire w, final User u) throws JSONException {
		String sponsor = w.get("sponsorId"), mode = w.get("mode"), cat = w.get("cat"), q = w.get("q").toLowerCase();
		List<Redemption> list = new ArrayList<Redemption>();
		for (Redemption r : redemptionsOf(u, null)) {
			settle(r.c);
			if ((!sponsor.equals("") && !sponsor.equals("0") && !r.c.agency.equals(sponsor)) || (!cat.equals("") && !r.c.cat.equals(cat))
					|| (!q.equals("") && !r.c.seed.optString("Name").toLowerCase().contains(q))
					|| (mode.equals("uninstall") && (!r.c.type.equals("6") || r.installed))) {
				continue;
			}
			list.add(r);
		}
		return page(list, w, pageSize(), new Mapper<Redemption>() {
			public JSONObject map(Redemption r) throws JSONException {
				return purchasingJson(r);
			}
		});
	}

	private JSONObject purchasingJson(Redemption r) throws JSONException {
		JSONObject o = campaignJson(r.c, r.user);
		o.put("ID", r.c.id);
		o.put("RedeemKey", r.key);
		o.put("RedeemDate", local(r.date));
		o.put("CurrentDate", local(now()));
		o.put("Serial", r.serial);
		o.put("Barcode", r.serial);
		o.put("PrivilegeMessage", r.message);
		o.put("IsUsed", r.used);
		o.put("UsedDate", local(r.usedDate));
		o.put("ExpireIn", expireIn(r));
		o.put("VoucherExpireDate", r.c.voucherDays == 0 ? 0 : local(r.date + r.c.voucherDays * 86400));
		o.put("IsInstalledApp", r.installed);
		o.put("InstalledAppDate", local(r.installedDate));
		o.put("IsWinner", r.winner);
		o.put("IsShipped", false);
		o.put("ParcelNo", "");
		o.put("ShippingDate", 0);
		o.put("RefID", r.key);
		return o;
	}

	private JSONObject socialShare(Wire w, User u) throws JSONException {
		String post = w.get("post_id");
		if (post.equals("")) {
			throw err(400, "post_id is missing.", "BadRequest");
		}
		long gained = u.sharedPosts.add(post) ? 5 : 0;
		u.points += gained;
		return o("buzzebees", bz(u, "share", gained), "Points", u.points);
	}

	// ------------------------------------------------------------------ profile and points

	private Object profileCalls(Wire w, User u, String b, String c) throws JSONException {
		if (b.equals("me") && c.equals("updated_points")) {
			return o("points", need(u).points);
		} else if (c.equals("point")) {
			User who = b.equals("me") ? need(u) : users.get(b);
			if (who == null) {
				throw err(404, "User not found.", "NotFound");
			}
			return who.points;
		} else if (b.equals("me") && c.equals("help")) {
			need(u).helpCode = String.format("%06d", random.nextInt(1000000));
			return o("code", u.helpCode);
		} else if (b.equals("me") && (c.equals("") || c.equals("user"))) {
			need(u);
			if (w.method.equals("POST")) {
				updateProfile(w, u);
			}
			return profileJson(u, w.get("token"));
		}
		throw err(404, "No such call: " + w.path, "NotFound");
	}

	private static final String[][] PROFILE_FIELDS = {{"gender", "Gender"}, {"birthdate", "BirthDate"}, {"email", "Email"},
			{"firstname", "FirstName"}, {"lastname", "LastName"}, {"contact_number", "Contact_Number"},
			{"shippingfirstname", "ShippingFirstName"}, {"shippinglastname", "ShippingLastName"}, {"address", "Address"},
			{"locale", "Locale"}, {"notification", "NotificationEnable"}, {"post_to_facebook", "PostToFacebook"}};

	private void updateProfile(Wire w, User u) throws JSONException {
		Map<String, String> lower = new HashMap<String, String>();
		for (String k : w.p.keySet()) {
			lower.put(k.toLowerCase(), w.get(k));
		}
		for (String[] f : PROFILE_FIELDS) {
			String v = lower.get(f[0]);
			if (v == null) {
				continue;
			}
			if (f[0].equals("locale") && !v.equals("1033") && !v.equals("1054")) {
				throw err(400, "Unknown locale " + v + ".", "BadRequest");
			}
			u.profile.put(f[1], f[0].equals("notification") || f[0].equals("post_to_facebook") ? (Object) isTrue(v) : v);
		}
		// the name given is also the shipping name unless one is given apart
		for (String[] pair : new String[][] {{"firstname", "ShippingFirstName"}, {"lastname", "ShippingLastName"}}) {
			if (lower.containsKey(pair[0]) && !lower.containsKey(pair[1].toLowerCase())) {
				u.profile.put(pair[1], lower.get(pair[0]));
			}
		}
		if (w.files.containsKey("data")) {
			u.picture = w.files.get("data");
		}
	}

	private JSONObject profileJson(User u, String token) throws JSONException {
		JSONObject o = new JSONObject();
		for (Iterator<String> it = u.profile.keys(); it.hasNext();) {
			String k = it.next();
			if (!k.startsWith("device_")) {
				o.put(k, u.profile.get(k));
			}
		}
		o.put("UserId", u.id);
		o.put("Points", u.points);
		o.put("Token", token);
		return o;
	}

	// ------------------------------------------------------------------ reviews, comments, likes

	private Buzz newBuzz(String partition, User u, long created, Buzz parent) {
		Buzz b = new Buzz();
		b.partition = partition;
		b.rowKey = String.format("%010d", 9999999999L - (++seq));
		b.key = partition + "-" + b.rowKey;
		b.user = u;
		b.created = created;
		b.parent = parent;
		if (parent != null) {
			parent.comments.add(b);
		} else {
			reviews(partition).add(0, b);
		}
		buzzByKey.put(b.key, b);
		return b;
	}

	private List<Buzz> reviews(String partition) {
		List<Buzz> l = partitions.get(partition);
		if (l == null) {
			l = new ArrayList<Buzz>();
			partitions.put(partition, l);
		}
		return l;
	}

	private static double score(List<Buzz> reviews) {
		double sum = 0;
		int n = 0;
		for (Buzz b : reviews) {
			if (b.rating > 0) {
				sum += b.rating;
				n++;
			}
		}
		return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
	}

	private JSONObject buzzJson(Buzz b, User viewer) throws JSONException {
		return o("PartitionKey", b.partition, "RowKey", b.rowKey, "BuzzKey", b.key, "Timestamp", b.created,
				"CreatedTime", b.created, "UserId", b.user.id, "Name", b.user.name, "Message", b.message,
				"Rating", String.valueOf(b.rating), "PlaceId", b.placeId, "PlaceName", b.placeName, "PostId", "", "PhotoId", "",
				"ImageUrl", b.photo == null ? "" : api + "api/buzz/" + b.key + "/picture", "Height", b.photo == null ? 0 : 80,
				"Width", b.photo == null ? 0 : 120, "Likes", b.likes.size(), "IsLiked", viewer != null && b.likes.contains(viewer.id),
				"CommentCount", b.comments.size(), "Sticker", b.sticker);
	}

	/** Reviews of a campaign or place, and the help thread f-{userId}: list (newest first), post, delete. */
	private Object buzzCalls(Wire w, User u, String partition) throws JSONException {
		if (w.method.equals("POST")) {
			return postBuzz(w, need(u), partition, null);
		} else if (w.method.equals("DELETE")) {
			Buzz b = buzzByKey.get(partition + "-" + w.get("RowKey"));
			deleteBuzz(b, need(u));
			return o("result", true);
		}
		List<Buzz> list = new ArrayList<Buzz>();
		String last = w.get("lastRowKey");
		for (Buzz b : reviews(partition)) {
			if (last.equals("") || b.rowKey.compareTo(last) > 0) {
				list.add(b);
			}
		}
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.size() && i < w.getLong("$top", pageSize()); i++) {
			out.put(buzzJson(list.get(i), u));
		}
		return out;
	}

	private JSONObject postBuzz(Wire w, User u, String partition, Buzz parent) throws JSONException {
		String message = w.get("message");
		byte[] photo = w.files.get("source");
		if (message.equals("") && w.get("sticker").equals("") && photo == null) {
			throw err(400, "Please write something first.", "EmptyPost");
		}
		Buzz b = newBuzz(partition, u, now(), parent);
		b.message = message;
		b.sticker = w.get("sticker");
		b.rating = (int) Math.max(0, Math.min(5, w.getLong("rating", 0)));
		b.placeId = w.get("place");
		b.placeName = w.get("place_name");
		b.photo = photo;
		long gained = 0;
		if (parent == null) {
			gained = 10;
			u.points += gained;
		} else if (parent.user != u && parent.user.msisdn != null) {
			JSONObject n = o("ObjectType", "comment", "IsRead", false, "PartitionKey", parent.user.id, "RowKey", "n" + (++seq),
					"CreateTime", String.valueOf(now()), "Timestamp", String.valueOf(now()), "Object",
					o("BuzzKey", parent.key, "Message", message, "PartitionKey", parent.partition, "Type", "comment", "UserId", u.id));
			parent.user.notis.add(0, n);
		}
		JSONObject out = buzzJson(b, u);
		out.put("buzzebees", bz(u, parent == null ? "review" : "comment", gained));
		return out;
	}

	private void deleteBuzz(Buzz b, User u) {
		if (b == null) {
			throw err(404, "Review not found.", "NotFound");
		}
		if (b.user != u) {
			throw err(403, "Only the writer can delete this.", "Forbidden");
		}
		buzzByKey.remove(b.key);
		if (b.parent != null) {
			b.parent.comments.remove(b);
		} else {
			reviews(b.partition).remove(b);
		}
	}

	private Object buzzKeyCalls(Wire w, User u, String key, String c) throws JSONException {
		if (c.equals("list")) {
			return buzzCalls(w, u, key);
		} else if (c.equals("buzz")) {
			return postBuzz(w, need(u), key, null);
		}
		Buzz b = buzzByKey.get(key);
		if (b == null) {
			throw err(404, "Review not found.", "NotFound");
		}
		if (c.equals("")) {
			if (w.method.equals("DELETE")) {
				deleteBuzz(b, need(u));
				return o("result", true);
			}
			return buzzJson(b, u);
		} else if (c.equals("comments")) {
			if (w.method.equals("POST")) {
				return postBuzz(w, need(u), b.partition, b);
			}
			// The latest comments before lastRowKey (or the latest of all), oldest first.
			String last = w.get("lastRowKey");
			List<Buzz> older = new ArrayList<Buzz>();
			for (Buzz x : b.comments) {
				if (last.equals("") || x.rowKey.compareTo(last) > 0) {
					older.add(x);
				}
			}
			int n = (int) w.getLong("$top", settings.optInt("comment_page_size", 10));
			JSONArray out = new JSONArray();
			for (Buzz x : older.subList(Math.max(0, older.size() - n), older.size())) {
				out.put(buzzJson(x, u));
			}
			return out;
		} else if (c.equals("like")) {
			need(u);
			if (w.get("method").equals("delete") || w.method.equals("DELETE")) {
				b.likes.remove(u.id);
			} else {
				b.likes.add(u.id);
			}
			return o("result", true, "Likes", b.likes.size(), "IsLiked", b.likes.contains(u.id), "buzzebees",
					bz(u, b.likes.contains(u.id) ? "like" : "", 0));
		} else if (c.equals("likes")) {
			JSONArray out = new JSONArray();
			for (String id : b.likes) {
				User x = users.get(id);
				if (x.name.toLowerCase().contains(w.get("q").toLowerCase())) {
					out.put(o("UserId", x.id, "BuzzId", b.key, "RowKey", x.id, "Name", x.name));
				}
			}
			return out;
		}
		throw err(404, "No such call: " + w.path, "NotFound");
	}

	// ------------------------------------------------------------------ notifications, stickers, nfc

	private JSONArray notifications(Wire w, User u) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject n : u.notis) {
			if (w.get("mode").equals("new") && n.optBoolean("IsRead")) {
				continue;
			}
			JSONObject copy = new JSONObject(n.toString());
			if (copy.has("campaign")) {
				JSONObject obj = campaignJson(campaign(copy.getString("campaign")), u);
				copy.remove("campaign");
				copy.put("Object", obj);
			}
			out.put(copy);
		}
		return out;
	}

	private JSONObject readNotifications(Wire w, User u) throws JSONException {
		Set<String> ids = new HashSet<String>(java.util.Arrays.asList(w.get("ids").split(",")));
		int n = 0;
		for (JSONObject x : u.notis) {
			if (ids.contains(x.getString("RowKey")) && !x.optBoolean("IsRead")) {
				x.put("IsRead", true);
				n++;
			}
		}
		return o("result", true, "read", n);
	}

	private JSONArray stickers() throws JSONException {
		JSONArray a = new JSONArray(seed.getJSONArray("stickersets").toString());
		for (int i = 0; i < a.length(); i++) {
			JSONObject set = a.getJSONObject(i);
			set.put("PartitionKey", "stickerset");
			set.put("Timestamp", t0);
			JSONArray st = set.getJSONArray("Stickers");
			for (int k = 0; k < st.length(); k++) {
				st.getJSONObject(k).put("PartitionKey", set.getString("RowKey"));
				st.getJSONObject(k).put("Timestamp", t0);
			}
		}
		return a;
	}

	private JSONObject nfc(Wire w, User u) throws JSONException {
		JSONArray tags = seed.getJSONArray("nfc");
		for (int i = 0; i < tags.length(); i++) {
			if (tags.getJSONObject(i).getString("nfc_token").equals(w.get("nfc_token").replace("\"", ""))) {
				JSONObject out = new JSONObject(tags.getJSONObject(i).toString());
				out.remove("nfc_token");
				out.put("created_time", local(now()));
				JSONArray plans = out.getJSONArray("plans"), open = new JSONArray();
				for (int k = 0; k < plans.length(); k++) {
					JSONObject plan = plans.getJSONObject(k);
					Campaign c = campaigns.get(plan.optInt("CampaignId", -1));
					if (c == null || active(c)) {
						plan.put("StartTime", local(c == null ? t0 : c.start));
						plan.put("EndTime", local(c == null ? t0 + 365 * 86400 : c.expire));
						open.put(plan);
					}
				}
				out.put("plans", open);
				return out;
			}
		}
		throw err(404, "This tag is not known.", "UnknownTag");
	}

	// ------------------------------------------------------------------ places

	private JSONArray placeList(Wire w, User u) throws JSONException {
		final double[] at = center(w.get("center"));
		String mode = w.get("mode"), q = w.get("q").toLowerCase();
		List<Place> list = new ArrayList<Place>();
		if (!w.get("campaignId").equals("")) {
			list.addAll(campaign(w.get("campaignId")).places);
		} else {
			for (Place p : places.values()) {
				boolean deal = false;
				for (Campaign c : campaigns.values()) {
					deal |= active(c) && c.places.contains(p);
				}
				if ((mode.equals("nearby") && (at == null || km(at[0], at[1], p.lat, p.lon) > settings.optDouble("nearby_km", 10)))
						|| (mode.equals("deal") && !deal) || (mode.equals("review") && reviews("place_" + p.id).isEmpty())) {
					continue;
				}
				list.add(p);
			}
		}
		if (at != null) {
			Collections.sort(list, new Comparator<Place>() {
				public int compare(Place x, Place y) {
					return Double.compare(km(at[0], at[1], x.lat, x.lon), km(at[0], at[1], y.lat, y.lon));
				}
			});
		}
		JSONArray out = new JSONArray();
		long lastRank = w.getLong("lastRank", 0);
		for (int i = 0; i < list.size() && out.length() < pageSize(); i++) {
			Place p = list.get(i);
			if (i + 1 <= lastRank || (!q.equals("") && !p.name.toLowerCase().contains(q))) {
				continue;
			}
			JSONObject s = p.seed;
			List<Buzz> rv = reviews("place_" + p.id);
			out.put(o("id", p.id, "name", p.name, "category", s.optString("category"), "location", o("street", s.optString("street"),
					"city", s.optString("city"), "state", "", "zip", s.optString("zip"), "country", "Thailand", "latitude", p.lat,
					"longitude", p.lon), "checkins", 0, "were_here_count", 0, "talking_about_count", rv.size(),
					"isBuzzeBeesPlace", true, "rank", i + 1, "distance", at == null ? 0 : Math.round(km(at[0], at[1], p.lat, p.lon) * 1000),
					"rating", (int) Math.round(score(rv)), "buzz", rv.size()));
		}
		return out;
	}

	// ------------------------------------------------------------------ pictures and pages

	private Object picture(Wire w, String[] s) {
		if (s.length > 3 && s[1].equals("profile")) {
			User who = s[2].equals("me") ? tokens.get(w.get("token")) : users.get(s[2]);
			if (who != null && who.picture != null) {
				return who.picture;
			}
		} else if (s.length > 3 && s[1].equals("buzz")) {
			Buzz b = buzzByKey.get(s[2]);
			if (b != null && b.photo != null) {
				return b.photo;
			}
		}
		StringBuilder name = new StringBuilder();
		for (String seg : s) {
			if (seg.startsWith("picture")) {
				break;
			}
			name.append(seg).append('/');
		}
		return Wire.png(name.toString() + w.get("n"));
	}

	private Object blobFile(String name) {
		JSONObject pages = seed.optJSONObject("pages");
		if (pages != null && pages.has(name)) {
			return new Page(pages.optString(name));
		}
		if (name.endsWith(".htm") || name.endsWith(".html") || name.equals("")) {
			throw err(404, "Not found", "NotFound");
		}
		return Wire.png(name.replaceAll("-(thumbnail|small|large)", ""));
	}

	/** The form that a campaign's CustomInput opens; submitting it goes to return_url with the answers. */
	private Object customPage(Wire w, String[] s) {
		if (s.length > 1 && s[1].equals("input")) {
			String ret = w.get("return_url").equals("") ? "ais_return_url" : w.get("return_url");
			return new Page("<html><body><form method='get' action='" + ret + "'><p>Seat for campaign " + w.get("campaign_id")
					+ "</p><select name='seat'><option>A1</option><option>A2</option><option>B1</option></select>"
					+ "<input type='submit' value='OK'/></form><p><a href='" + w.get("cancel_url") + "'>Cancel</a></p></body></html>");
		}
		StringBuilder b = new StringBuilder("<html><body><ul>");
		for (Campaign c : campaigns.values()) {
			if (active(c)) {
				b.append("<li>").append(c.seed.optString("Name")).append("</li>");
			}
		}
		return new Page(b.append("</ul></body></html>").toString());
	}
}
