/*
 * Part of the stand-in for the app's web service (see ReplacementServer): a grab shared with
 * friends or a group (MemoApi.shareMemo), which reaches them as messages of CommunityEndpoints,
 * and the grabs a shared mash-up binds (AppNavigator.shareMessage).
 */
package server;

import static server.Response.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareEndpoints implements ReplacementServer.Area {
	private Store store;

	/** The area's state: the grab each shared message carries, by message idx; the grabs each mash-up binds. */
	public static class State {
		public final Map<Integer, Grab> shared = new HashMap<>();
		public final Map<Grab, List<Grab>> binds = new HashMap<>();
	}

	@Override
	public void register(ReplacementServer server) {
		store = server.store();
		server.on("/web/share.do", this::share);
		server.on("/web/bind/grab/json.do", this::binds);
	}

	// memoidx (a grab the user may see), then each friend as id or one group as idx: every friend
	// gets a user message carrying the grab, the group a group message; result 1 when sent, else 0.
	private void share(Request req, Response res) {
		CommunityEndpoints.State community = store.area(CommunityEndpoints.State.class);
		Grab grab = req.user == null ? null : GrabEndpoints.grab(store, req.param("memoidx"), req.user);
		List<CommunityEndpoints.Message> messages = new ArrayList<>();
		for (String id : grab == null ? new ArrayList<String>() : req.params("id")) {
			User friend = store.user(id);
			if (friend != null) messages.add(message(grab, req.user, null, friend));
		}
		if (grab != null && req.params("idx").size() == 1) {
			int idx = Integer.parseInt(req.param("idx"));
			CommunityEndpoints.Group group = idx < 1 || idx > community.groups.size() ? null : community.groups.get(idx - 1);
			if (group != null && (group.type == 0 || group.members.contains(req.user))) messages.add(message(grab, req.user, group, null));
		}
		boolean sent = !messages.isEmpty() && messages.size() == req.params("id").size() + req.params("idx").size();
		if (sent) messages.forEach(m -> store.area(State.class).shared.put(community.add(m).idx, grab));
		res.json(obj("result", sent ? 1 : 0));
	}

	// action=list, reftype=2: the permalink of the mash-up that message pidx carries, and the grabs it binds.
	private void binds(Request req, Response res) {
		State state = store.area(State.class);
		Grab mashUp = req.param("reftype").equals("2") ? state.shared.get(Integer.valueOf(req.param("pidx"))) : null;
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Grab g : mashUp == null ? new ArrayList<Grab>() : state.binds.getOrDefault(mashUp, new ArrayList<>())) {
			rows.add(obj("pidx", String.valueOf(mashUp.idx), "idx", String.valueOf(g.idx), "type", g.type,
					"description", g.description, "linkcode", g.encIdx, "imgrawHTTPS", g.imgRaw));
		}
		res.json(obj("permaLink", mashUp == null ? "" : "https://www.grabboard.example/web/l/" + mashUp.encIdx, "bindList", rows));
	}

	private static CommunityEndpoints.Message message(Grab grab, User sender, CommunityEndpoints.Group group, User receiver) {
		CommunityEndpoints.Message m = new CommunityEndpoints.Message();
		m.sender = sender;
		m.group = group;
		m.receiver = receiver;
		m.type = grab.type;
		m.description = grab.description;
		m.siteUrl = grab.siteUrl;
		m.siteUrlTitle = grab.title;
		m.imgRaw = grab.imgRaw;
		m.imgThumb = grab.imgThumb;
		m.isOpen = grab.isOpen;
		return m;
	}
}
