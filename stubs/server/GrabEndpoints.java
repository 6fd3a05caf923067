/*
 * Part of the stand-in for the app's web service (see ReplacementServer): grabs (memos), their
 * lists, folders, replies, likes, folder subscriptions, regrabs and reports, as api/MemoApi,
 * api/FolderApi and api/ReplyApi call them.
 */
package server;

import static server.Response.obj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GrabEndpoints implements ReplacementServer.Area {
	private Store store;

	/** What this area keeps beside the shared model: deleted grabs (idx stays their place) and reports. */
	public static class State {
		public final Set<Grab> deleted = new LinkedHashSet<>();
		public final List<Report> reports = new ArrayList<>();
	}

	public static class Report {
		public User user;
		/** TYPE as ReportActivity sends it: 0 a grab, 1 a message. */
		public String targetIdx, type, code, content;
	}

	@Override
	public void register(ReplacementServer server) {
		store = server.store();
		server.on("/web/memo/mine/json.do", this::list);
		server.on("/web/openmemo", this::open);
		server.on("/web/memo/json.do", this::memo);
		server.on("/web/favorite/storage/json.do", this::memo);
		server.on("/web/favorite/pagegrab/update/json.do", this::memo);
		server.on("/web/favorite/embedded/json.do", this::embedded);
		server.on("/web/like/selfservice/modify", this::like);
		server.on("/web/subscription/status.do", this::subscription);
		server.on("/web/subscription/insert_ajax.do", this::subscription);
		server.on("/web/subscription/delete_ajax.do", this::subscription);
		server.on("/web/subscription/list_json.do", this::subscriptions);
		server.on("/web/grab/category/json.do", this::folders);
		server.on("/web/regrab/clone", this::regrab);
		server.on("/web/report", this::report);
		server.on("/web/reply/memo.do", this::reply);
	}

	/** One grab as MemoApi parses it, in lists (getMemoList) and alone (getMemo), for this viewer. */
	public static Map<String, Object> memo(Grab g, User viewer) {
		Map<String, Object> user = obj("id", g.owner.id, "idx", String.valueOf(g.owner.idx), "fullName", g.owner.fullName,
				"fullPicHTTPS", g.owner.picture);
		String created = new SimpleDateFormat("yyyy-MM-dd").format(new Date(g.created));
		return obj("idx", String.valueOf(g.idx), "encIdx", g.encIdx,
				"categoryIdx", g.folder == null ? "" : String.valueOf(g.folder.idx),
				"categoryName", g.folder == null ? "" : g.folder.name, "description", g.description,
				"siteUrl", g.siteUrl, "siteUrlTitle", g.title, "imgRaw", g.imgRaw, "imgRawHTTPS", g.imgRaw,
				"imgThumbHTTPS", g.imgThumb, "rawText", g.rawText, "type", g.type, "contentType", g.type,
				"isOpen", g.isOpen, "isOpenAuth", g.folder == null ? 0 : g.folder.isOpenAuth,
				"replyCount", g.replies.size(), "likeCount", g.likes.size(), "likeFlag", g.likes.contains(viewer), "regrabCount", g.regrabCount, "cropCount", 0,
				"x1", g.x1, "y1", g.y1, "x2", g.x2, "y2", g.y2, "resolutionX", g.resolutionX, "resolutionY", g.resolutionY,
				"width", g.width, "height", g.height, "simpleCreated", created, "gmttimeZone", created,
				"createdTime", g.created, "updated", g.updated, "descriptionForList", g.description, "user", user);
	}

	/** The grab of this idx that the viewer may see, or null (deleted, or another's private grab). */
	public static Grab grab(Store store, String idx, User viewer) {
		int i;
		try {
			i = Integer.parseInt(idx.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (i < 1 || i > store.grabs.size()) return null;
		Grab g = store.grabs.get(i - 1);
		return visible(store, g, viewer) ? g : null;
	}

	static boolean visible(Store store, Grab g, User viewer) {
		return !store.area(State.class).deleted.contains(g) && (g.isOpen == 1 || g.owner == viewer);
	}

	/** The user's folder of this idx; else the user's first folder, made when the user has none. */
	public static Folder myFolder(Store store, User user, String idx) {
		Folder first = null;
		for (Folder f : store.folders) {
			if (f.owner != user) continue;
			if (String.valueOf(f.idx).equals(idx)) return f;
			if (first == null) first = f;
		}
		if (first != null) return first;
		first = new Folder();
		first.owner = user;
		first.name = "Grabs";
		return store.add(first);
	}

	private static Folder folder(Store store, String idx) {
		for (Folder f : store.folders) {
			if (String.valueOf(f.idx).equals(idx)) return f;
		}
		return null;
	}

	// action mine (own grabs), feed (of the people followed and own), subscription (of the
	// subscribed folders), popular (by likes), grabboard (someone's); filtered by category, someone,
	// keyword and ccode (the owner's country, for the lists of others); paged by start and limit.
	private void list(Request req, Response res) {
		String action = req.param("action"), someone = req.param("someone"), category = req.param("category");
		String keyword = req.param("keyword").toLowerCase(), ccode = req.param("ccode");
		User me = req.user;
		List<Grab> rows = new ArrayList<>();
		for (int i = store.grabs.size() - 1; i >= 0; i--) {
			Grab g = store.grabs.get(i);
			if (!visible(store, g, me)) continue;
			boolean in;
			switch (action) {
			case "mine": in = me != null && g.owner == me; break;
			case "feed": in = me != null && (g.owner == me || me.following.contains(g.owner)); break;
			case "subscription": in = me != null && g.folder != null && g.folder.subscribers.contains(me); break;
			case "popular": in = true; break;
			case "grabboard": in = g.owner.id.equals(someone.isEmpty() && me != null ? me.id : someone); break;
			default: in = false;
			}
			if (!action.equals("mine") && !someone.isEmpty() && !g.owner.id.equals(someone)) in = false;
			if (!category.isEmpty() && (g.folder == null || !String.valueOf(g.folder.idx).equals(category))) in = false;
			if (!action.equals("mine") && !ccode.isEmpty() && !ccode.equalsIgnoreCase(g.owner.countryCode)) in = false;
			if (!(g.title + "\n" + g.description + "\n" + g.siteUrl).toLowerCase().contains(keyword)) in = false;
			if (in) rows.add(g);
		}
		if (action.equals("popular")) rows.sort(Comparator.comparing(g -> -g.likes.size()));
		int start = Math.min(Math.max(req.number("start", 0), 0), rows.size());
		int end = Math.min(start + Math.max(req.number("limit", 10), 0), rows.size());
		List<Map<String, Object>> list = new ArrayList<>();
		for (Grab g : rows.subList(start, end)) list.add(memo(g, me));
		res.json(obj("result", "success", "totalCount", rows.size(), "memoList", list));
	}

	private void open(Request req, Response res) {
		Grab g = grab(store, req.param("idx"), req.user);
		res.json(g == null ? obj("result", "failure") : obj("result", "success", "data", obj("memo", memo(g, req.user))));
	}

	// write (a new text memo), modify (a text memo), edit (a page grab) and delete: result 1 or 0.
	private void memo(Request req, Response res) {
		User me = req.user;
		String action = req.param("action");
		if (me == null) {
			res.json(obj("result", 0));
			return;
		}
		if (action.equals("write")) {
			Grab g = new Grab();
			g.owner = me;
			g.folder = myFolder(store, me, req.param("categoryIdx"));
			g.title = req.param("siteUrlTitle");
			g.description = req.param("description");
			g.isOpen = req.number("isOpen", 1);
			store.add(g);
			res.json(obj("result", 1));
			return;
		}
		Grab g = grab(store, req.param("idx"), me);
		if (g == null || g.owner != me) {
			res.json(obj("result", 0));
			return;
		}
		if (action.equals("delete")) {
			store.area(State.class).deleted.add(g);
		} else if (action.equals("modify") || action.equals("edit")) {
			g.title = req.has("siteUrlTitle") ? req.param("siteUrlTitle") : req.param("title");
			g.description = req.param("description");
			g.isOpen = req.number("isOpen", g.isOpen);
			g.folder = myFolder(store, me, req.param(action.equals("edit") ? "category" : "categoryIdx"));
			g.updated = System.currentTimeMillis();
		} else {
			res.json(obj("result", 0));
			return;
		}
		res.json(obj("result", 1));
	}

	// The iframe code of an embedded grab: its site URL when that is one, else a frame of it.
	private void embedded(Request req, Response res) {
		Grab g = grab(store, req.param("idx"), req.user);
		String url = g == null ? "" : g.siteUrl;
		res.json(obj("result", g == null ? "failure" : "success",
				"codes", url.toLowerCase().contains("<iframe ") || url.isEmpty() ? url : "<iframe src=\"" + url + "\"></iframe>"));
	}

	// Likes the grab, or takes the like back; replies the new count and which it was.
	private void like(Request req, Response res) {
		Grab g = grab(store, req.param("selfServiceIdx"), req.user);
		if (req.user == null || g == null) {
			res.json(obj("result", "failure"));
			return;
		}
		boolean liked = g.likes.add(req.user) || !g.likes.remove(req.user);
		res.json(obj("result", "success", "data", obj("nowLikeCount", g.likes.size(), "operator", liked ? "+" : "-")));
	}

	// status.do (categoryIdx): 1 subscribed, 0 not; insert_ajax.do / delete_ajax.do (bookID) change it.
	// Only another user's open folder can be subscribed to.
	private void subscription(Request req, Response res) {
		boolean status = req.path.endsWith("status.do");
		Folder f = folder(store, req.param(status ? "categoryIdx" : "bookID"));
		if (req.user == null || f == null) {
			res.json(obj("result", "failure"));
		} else if (status) {
			res.json(obj("result", "success", "status", f.subscribers.contains(req.user) ? 1 : 0));
		} else if (req.path.endsWith("delete_ajax.do")) {
			res.json(obj("result", f.subscribers.remove(req.user) ? "success" : "failure"));
		} else {
			boolean ok = f.owner != req.user && f.isOpen == 1 && f.subscribers.add(req.user);
			res.json(obj("result", ok ? "success" : "failure"));
		}
	}

	// The signed-in user's subscribed folders, by folder or owner name; page from 1.
	private void subscriptions(Request req, Response res) {
		String keyword = req.param("keyword").toLowerCase();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Folder f : store.folders) {
			if (req.user == null || !f.subscribers.contains(req.user)) continue;
			if (!(f.name + "\n" + f.owner.fullName).toLowerCase().contains(keyword)) continue;
			rows.add(obj("idx", String.valueOf(f.idx), "bookID", String.valueOf(f.idx), "bookName", f.name,
					"ownerID", f.owner.id, "ownerName", f.owner.fullName, "ownerPic", f.owner.picture,
					"created", String.valueOf(f.created)));
		}
		int limit = Math.max(req.number("limit", 40), 0);
		int from = Math.min(Math.max(req.number("page", 1) - 1, 0) * limit, rows.size());
		res.json(obj("result", "success", "data", rows.subList(from, Math.min(from + limit, rows.size()))));
	}

	// action=list: the signed-in user's folders whose name has the keyword, with their grab counts.
	private void folders(Request req, Response res) {
		String keyword = req.param("keyword").toLowerCase();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Folder f : store.folders) {
			if (req.user == null || f.owner != req.user || !f.name.toLowerCase().contains(keyword)) continue;
			int count = 0;
			for (Grab g : store.grabs) {
				if (g.folder == f && visible(store, g, req.user)) count++;
			}
			rows.add(obj("bookid", String.valueOf(f.idx), "bookname", f.name, "count", count, "isOpenAuth", f.isOpenAuth,
					"isopen", String.valueOf(f.isOpen), "parentid", String.valueOf(f.parentId), "parentName", f.parentName));
		}
		res.json(obj("result", "success", "categoryList", rows));
	}

	// Copies a grab the user may see into one of the user's folders; the original counts the regrab.
	private void regrab(Request req, Response res) {
		Grab original = grab(store, req.param("originalIdx"), req.user);
		if (req.user == null || original == null) {
			res.json(obj("result", "failure"));
			return;
		}
		Grab g = new Grab();
		g.owner = req.user;
		g.folder = myFolder(store, req.user, req.param("categoryIdx"));
		g.original = original;
		g.type = original.type;
		g.title = req.param("siteUrlTitle");
		g.description = req.param("description");
		g.isOpen = req.number("isOpen", 1);
		g.siteUrl = original.siteUrl;
		g.imgRaw = original.imgRaw;
		g.imgThumb = original.imgThumb;
		g.rawText = original.rawText;
		store.add(g);
		original.regrabCount++;
		res.json(obj("result", "success"));
	}

	// Keeps a report of a grab (type 0) or anything else the app names by targetIdx and type.
	private void report(Request req, Response res) {
		String target = req.param("targetIdx"), type = req.param("type");
		if (req.user == null || target.isEmpty() || (type.equals("0") && grab(store, target, req.user) == null)) {
			res.json(obj("result", "failure", "errorCode", "400", "errorMsg", "Nothing to report"));
			return;
		}
		Report r = new Report();
		r.user = req.user;
		r.targetIdx = target;
		r.type = type;
		r.code = req.param("code");
		r.content = req.param("content");
		store.area(State.class).reports.add(r);
		res.json(obj("result", "success"));
	}

	// A grab's replies (idx, the list); action=write adds one (idx of the grab, description);
	// action=delete removes one of the user's own (idx of the reply).
	private void reply(Request req, Response res) {
		String action = req.param("action");
		if (action.equals("delete")) {
			boolean done = false;
			for (Grab g : store.grabs) {
				done |= g.replies.removeIf(r -> req.user != null && r.user == req.user && String.valueOf(r.idx).equals(req.param("idx")));
			}
			res.json(obj("result", done ? 1 : 0));
			return;
		}
		Grab g = grab(store, req.param("idx"), req.user);
		if (action.equals("write")) {
			if (req.user == null || g == null || req.param("description").trim().isEmpty()) {
				res.json(obj("result", 0));
				return;
			}
			Reply r = new Reply();
			r.user = req.user;
			r.description = req.param("description");
			g.replies.add(store.add(r));
			res.json(obj("result", 1));
			return;
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Reply r : g == null ? new ArrayList<Reply>() : g.replies) {
			rows.add(obj("idx", String.valueOf(r.idx), "description", r.description, "created", String.valueOf(r.created),
					"user", obj("id", r.user.id, "idx", String.valueOf(r.user.idx), "fullName", r.user.fullName,
							"fullPicHTTPS", r.user.picture)));
		}
		res.json(obj("result", g == null ? 0 : 1, "replyCount", rows.size(), "replyList", rows));
	}
}
