/*
 * Part of the stand-in for the app's web service (see ReplacementServer): people lists and follow
 * state, as api/PeopleApi calls them (getPeopleList, getFriendList, changePeopleStatus).
 */
package server;

import static server.Response.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PeopleEndpoints implements ReplacementServer.Area {
	static final int FRIENDS = 10, FOLLOWING = 20, FOLLOWERS = 30, EVERYONE = 50;
	private Store store;

	@Override
	public void register(ReplacementServer server) {
		store = server.store();
		server.on("/web/social/people.do", this::people);
		server.on("/web/social/people/follow.do", this::follow);
	}

	/** The status of target as seen by user: 0 none, 1 following, 2 follower, 3 friend. */
	public static int status(User user, User target) {
		return (user.following.contains(target) ? 1 : 0) + (target.following.contains(user) ? 2 : 0);
	}

	public static List<User> followers(Store store, User user) {
		List<User> followers = new ArrayList<>();
		for (User other : store.users) {
			if (other.following.contains(user)) followers.add(other);
		}
		return followers;
	}

	public static List<User> friends(Store store, User user) {
		List<User> friends = new ArrayList<>();
		for (User other : user.following) {
			if (other.following.contains(user)) friends.add(other);
		}
		return friends;
	}

	/** One page of people as PeopleApi parses them, seen by the signed-in user. */
	public static Map<String, Object> page(Request req, List<User> people) {
		String keyword = req.param("keyword").toLowerCase();
		// Pages count from 1, as every caller sends them.
		int page = req.has("page") ? Math.max(Integer.parseInt(req.param("page")) - 1, 0) : 0;
		int limit = req.has("limit") ? Integer.parseInt(req.param("limit")) : people.size();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (User user : people) {
			if (!user.id.toLowerCase().contains(keyword) && !user.fullName.toLowerCase().contains(keyword)) continue;
			rows.add(obj("idx", String.valueOf(user.idx), "id", user.id, "fullName", user.fullName, "intro", user.intro,
					"fullPicHTTPS", user.picture, "friendStatus", req.user == null ? 0 : status(req.user, user)));
		}
		int from = Math.min(page * limit, rows.size());
		return obj("peopleCount", rows.size(), "peopleList", rows.subList(from, Math.min(from + limit, rows.size())));
	}

	// type 10 friends, 20 following, 30 followers, 50 everyone but the user; of targetIdx or the signed-in user.
	private void people(Request req, Response res) {
		User user = req.has("targetIdx") ? store.users.get(Integer.parseInt(req.param("targetIdx")) - 1) : req.user;
		if (user == null) {
			res.json(obj("result", 0, "peopleList", new ArrayList<>()));
			return;
		}
		List<User> people;
		switch (Integer.parseInt(req.param("type"))) {
		case FRIENDS: people = friends(store, user); break;
		case FOLLOWING: people = new ArrayList<>(user.following); break;
		case FOLLOWERS: people = followers(store, user); break;
		default:
			people = new ArrayList<>(store.users);
			people.remove(user);
		}
		res.json(page(req, people));
	}

	// Follows targetIdx, or stops following; replies the new status.
	private void follow(Request req, Response res) {
		int idx = req.has("targetIdx") ? Integer.parseInt(req.param("targetIdx")) : 0;
		if (req.user == null || idx < 1 || idx > store.users.size() || idx == req.user.idx) {
			res.json(obj("status", 0));
			return;
		}
		User target = store.users.get(idx - 1);
		if (!req.user.following.remove(target)) req.user.following.add(target);
		res.json(obj("status", status(req.user, target)));
	}
}
