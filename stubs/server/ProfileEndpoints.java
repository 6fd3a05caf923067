/*
 * Part of the stand-in for the app's web service (see ReplacementServer): a user's profile and the
 * signed-in user's changes to it, as api/PeopleApi calls them (getProfileInfo, updateProfileInfo,
 * updateProfileImage, changePassword, changeEmail, checkMobile); and a plain stand-in for the
 * outside identity service's mobile check page, whose script hands the checked number to the app
 * through window.AndroidBridge.putNiceCheckResult.
 */
package server;

import static server.Response.obj;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ProfileEndpoints implements ReplacementServer.Area {
	private ReplacementServer server;
	private Store store;

	/** Mobile checks: the page's token to its user; per user the number checked and the number saved. */
	public static class Mobiles {
		final Map<String, User> pages = new HashMap<>();
		final Map<User, String[]> checked = new HashMap<>();
		final Map<User, String[]> saved = new HashMap<>();
	}

	@Override
	public void register(ReplacementServer server) {
		this.server = server;
		store = server.store();
		server.on("/web/social/people/profile.do", this::profile);
		server.on("/web/social/people/image.do", this::image);
		server.on("/web/social/people/password.do", this::password);
		server.on("/web/social/people/email.do", this::email);
		server.on("/web/social/people/mobile.do", this::mobile);
		server.on("/web/api/nice/checkplus.do", this::checkPage);
	}

	private static void refuse(Response res, Object result, String message) {
		res.json(obj("result", result, "errorMsg", message));
	}

	// GET: the profile of the user with the id (e-mail and mobile only to that user); POST: the
	// signed-in user's name, about, country, a newPic from image.do, and a mobile number with the
	// dupInfo of its check.
	private void profile(Request req, Response res) {
		Mobiles mobiles = store.area(Mobiles.class);
		if (req.method.equals("POST")) {
			User user = req.user;
			if (user == null) {
				refuse(res, 0, "not signed in");
				return;
			}
			if (!req.param("fullName").isEmpty()) user.fullName = req.param("fullName");
			user.intro = req.param("intro");
			if (!req.param("countryCode").isEmpty()) user.countryCode = req.param("countryCode");
			Request.Upload picture = store.files.get(req.param("newPic"));
			if (picture != null) user.picture = server.fileUrl(picture);
			String[] checked = mobiles.checked.get(user);
			if (checked != null && checked[1].equals(req.param("dupInfo"))) mobiles.saved.put(user, mobiles.checked.remove(user));
			res.json(obj("result", 1));
			return;
		}
		User user = store.user(req.param("id"));
		if (user == null) {
			res.json(obj("result", 0));
			return;
		}
		boolean own = user == req.user;
		String[] mobile = own ? mobiles.saved.getOrDefault(user, new String[]{"", ""}) : new String[]{"", ""};
		String prefix = server.url() + "/files/";
		res.json(obj("result", 1, "idx", String.valueOf(user.idx), "id", user.id, "fullName", user.fullName,
				"email", own ? user.email : "", "mobile", mobile[0], "intro", user.intro,
				"pic", user.picture.startsWith(prefix) ? user.picture.substring(prefix.length()) : "",
				"fullPicHTTPS", user.picture, "dupInfo", mobile[1],
				"friendCount", PeopleEndpoints.friends(store, user).size(), "followingCount", user.following.size(),
				"followerCount", PeopleEndpoints.followers(store, user).size()));
	}

	// Keeps the signed-in user's new picture; profile.do takes its name as newPic.
	private void image(Request req, Response res) {
		Request.Upload picture = req.upload("profileImg");
		if (req.user == null || picture == null) {
			res.json(obj("result", 0));
			return;
		}
		res.json(obj("result", 1, "pic", store.keep(picture).file.getName()));
	}

	private void password(Request req, Response res) throws Exception {
		User user = req.user;
		if (user == null || !user.wid.equals(AccountEndpoints.wid(user.id, req.param("nowPassWord")))) {
			refuse(res, 0, "The current password is not correct.");
		} else if (req.param("changePassword").isEmpty()) {
			refuse(res, 0, "Please enter a new password.");
		} else {
			user.wid = AccountEndpoints.wid(user.id, req.param("changePassword"));
			res.json(obj("result", 1, "errorMsg", ""));
		}
	}

	private void email(Request req, Response res) throws Exception {
		User user = req.user;
		String email = req.param("email");
		if (user == null || !user.wid.equals(AccountEndpoints.wid(user.id, req.param("password")))) {
			refuse(res, "0", "The password is not correct.");
			return;
		}
		for (User other : store.users) {
			if (other != user && other.email.equalsIgnoreCase(email)) {
				refuse(res, "0", "This e-mail address is already in use.");
				return;
			}
		}
		user.email = email;
		res.json(obj("result", "1", "errorMsg", ""));
	}

	// Starts a mobile check for the signed-in user: the URL of its page.
	private void mobile(Request req, Response res) {
		if (req.user == null) {
			res.json(obj("result", 0));
			return;
		}
		String token = UUID.randomUUID().toString();
		store.area(Mobiles.class).pages.put(token, req.user);
		res.json(obj("result", 1, "url", server.url() + "/web/api/nice/checkplus.do?EncodeData=" + token));
	}

	// The identity service's answer, once per check: the user's number and their duplicate-join key.
	private void checkPage(Request req, Response res) throws Exception {
		Mobiles mobiles = store.area(Mobiles.class);
		User user = mobiles.pages.remove(req.param("EncodeData"));
		if (user == null) {
			res.status(404);
			return;
		}
		String area = String.format("%04d", 1000 + user.idx), number = String.format("%04d", user.idx * 37 % 10000);
		String[] checked = {"010" + area + number, AccountEndpoints.wid("dupInfo", user.id)};
		mobiles.checked.put(user, checked);
		res.body("text/html; charset=UTF-8", String.format("<html><body><script>window.AndroidBridge.putNiceCheckResult("
				+ "'%s', '010', '%s', '%s', '%s');</script></body></html>", checked[0], area, number, checked[1]));
	}
}
