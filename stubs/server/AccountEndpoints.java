/*
 * Part of the stand-in for the app's web service (see ReplacementServer): accounts, sign-in
 * sessions and countries, as api/AuthApi, api/CountryApi and their Retrofit forms (AuthRestApi,
 * AuthService) call them.
 */
package server;

import static server.Response.obj;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class AccountEndpoints implements ReplacementServer.Area {
	private ReplacementServer server;
	private Store store;

	@Override
	public void register(ReplacementServer server) {
		this.server = server;
		store = server.store();
		server.on("/web/mobile/membership/join", this::join);
		server.on("/web/mobile/login", this::login);
		server.on("/web/mobile/autologin", this::autoLogin);
		server.on("/web/membership/json.do", this::findInfo);
		server.on("/web/membership/country/totalnumber", this::countryCounts);
		server.on("/web/mobile/membership/country/code", this::countryCodes);
	}

	/** The password hash key kept for an account and sent as cookie wid. */
	public static String wid(String id, String password) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest((id + ":" + password).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : hash) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	/** Opens a session for the user and sets the cookies ApiHttpClient.loadCookies reads; replies success. */
	public static void signIn(Store store, Response res, User user) {
		Map<String, Object> cookies = obj("uid", user.id, "idx", String.valueOf(user.idx), "wid", user.wid,
				"pic", URLEncoder.encode(user.picture, StandardCharsets.UTF_8),
				"urn", URLEncoder.encode(user.fullName, StandardCharsets.UTF_8));
		cookies.forEach((name, value) -> res.cookie(name, (String) value));
		res.cookie("JSESSIONID", store.newSession(user));
		res.json(obj("result", "success", "userCookie", cookies));
	}

	private static void fail(Response res, String result, String message) {
		res.json(obj("result", result, "error", obj("code", result, "message", message)));
	}

	// Sign-up: "100" when the e-mail is taken, "200" when the id is.
	private void join(Request req, Response res) throws Exception {
		String id = req.param("id"), email = req.param("email");
		if (id.isEmpty() || req.param("password").isEmpty() || email.isEmpty()) {
			fail(res, "300", "id, password and email are required");
			return;
		}
		for (User user : store.users) {
			if (user.email.equalsIgnoreCase(email)) {
				fail(res, "100", "e-mail already in use");
				return;
			}
		}
		if (store.user(id) != null) {
			fail(res, "200", "id already in use");
			return;
		}
		User user = new User();
		user.id = id;
		user.wid = wid(id, req.param("password"));
		user.email = email;
		user.fullName = req.param("fullName").isEmpty() ? id : req.param("fullName");
		user.countryCode = req.param("countryCode");
		user.gender = req.param("gender");
		user.intro = req.param("intro");
		user.device = req.param("device");
		Request.Upload picture = req.upload("profileImg");
		if (picture != null) user.picture = server.fileUrl(store.keep(picture));
		signIn(store, res, store.add(user));
	}

	private void login(Request req, Response res) throws Exception {
		User user = store.user(req.param("id"));
		if (user == null || !user.wid.equals(wid(user.id, req.param("password")))) {
			fail(res, "failure", "id and password do not match");
			return;
		}
		user.device = req.param("device");
		signIn(store, res, user);
	}

	/**
	 * Social sign-in: the account is the one of providerId + fid, made on first use (failure when
	 * its id is already another account's); an existing one needs the same password. Without
	 * providerId or fid it is a sign-in with id and password.
	 */
	private void autoLogin(Request req, Response res) throws Exception {
		String providerId = req.param("providerId"), fid = req.param("fid");
		if (providerId.isEmpty() || fid.isEmpty()) {
			login(req, res);
			return;
		}
		User user = null;
		for (User u : store.users) {
			if (u.providerId.equals(providerId) && u.fid.equals(fid)) user = u;
		}
		if (user == null) {
			if (req.param("id").isEmpty() || store.user(req.param("id")) != null) {
				fail(res, "failure", "id already in use");
				return;
			}
			user = new User();
			user.id = req.param("id");
			user.wid = wid(user.id, req.param("password"));
			user.providerId = providerId;
			user.fid = fid;
			user.email = req.param("email");
			user.fullName = req.param("fullName").isEmpty() ? user.id : req.param("fullName");
			user.picture = req.param("profileImgUrl");
			user.countryCode = req.param("countryCode");
			user.intro = req.param("intro");
			user.gender = req.param("gender");
			store.add(user);
		} else if (!user.wid.equals(wid(user.id, req.param("password")))) {
			fail(res, "failure", "id and password do not match");
			return;
		}
		user.accessToken = req.param("accessToken");
		user.device = req.param("device");
		signIn(store, res, user);
	}

	// Find id (searchid) or reset the password (searchpw) of the accounts with the e-mail keyword:
	// the answer is mailed; result 1 when an account matches.
	private void findInfo(Request req, Response res) throws Exception {
		String action = req.param("action"), email = req.param("keyword");
		List<User> found = new ArrayList<>();
		for (User user : store.users) {
			if (!email.isEmpty() && user.email.equalsIgnoreCase(email)) found.add(user);
		}
		if (found.isEmpty() || !(action.equals("searchid") || action.equals("searchpw"))) {
			res.json(obj("result", 0));
			return;
		}
		StringBuilder text = new StringBuilder();
		for (User user : found) {
			if (action.equals("searchid")) {
				text.append("id: ").append(user.id).append('\n');
			} else {
				String password = String.format("pw%06d", new SecureRandom().nextInt(1000000));
				user.wid = wid(user.id, password);
				text.append("id: ").append(user.id).append(", new password: ").append(password).append('\n');
			}
		}
		store.mail(email, action.equals("searchid") ? "Your id" : "Your new password", text.toString());
		res.json(obj("result", 1));
	}

	// Users per country, most first.
	private void countryCounts(Request req, Response res) {
		Map<String, Integer> counts = new TreeMap<>();
		for (User user : store.users) {
			if (!user.countryCode.isEmpty()) counts.merge(user.countryCode, 1, Integer::sum);
		}
		List<Map<String, Object>> data = new ArrayList<>();
		counts.forEach((code, sum) -> data.add(obj("countryName", countryName(code), "countryCode", code, "sum", sum)));
		data.sort(Comparator.comparing(item -> -(Integer) item.get("sum")));
		res.json(obj("result", "success", "data", data));
	}

	// The signed-in user's country and the list of countries.
	private void countryCodes(Request req, Response res) {
		if (req.user == null) {
			fail(res, "failure", "not signed in");
			return;
		}
		List<Map<String, Object>> data = new ArrayList<>();
		for (String code : Locale.getISOCountries()) data.add(obj("countryName", countryName(code), "countryCode", code));
		data.sort(Comparator.comparing(item -> (String) item.get("countryName")));
		res.json(obj("result", "success", "myCountryCode", req.user.countryCode, "data", data));
	}

	private static String countryName(String code) {
		return new Locale("", code).getDisplayCountry(Locale.ENGLISH);
	}
}
