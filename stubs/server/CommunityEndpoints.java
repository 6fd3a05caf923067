/*
 * Part of the stand-in for the app's web service (see ReplacementServer): groups, group messages,
 * user messages (and SMS sends), their replies, likes and regrabs, as api/GroupApi, api/MessageApi
 * and api/ReplyApi call them.
 */
package server;

import static server.Response.obj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommunityEndpoints implements ReplacementServer.Area {
	private Store store;

	/** The area's state (Store.area): groups and messages, oldest first; an idx is the place in its list + 1. */
	public static class State {
		public final List<Group> groups = new ArrayList<>();
		public final List<Message> messages = new ArrayList<>();

		public Group add(Group group) {
			group.idx = groups.size() + 1;
			groups.add(group);
			return group;
		}

		public Message add(Message message) {
			message.idx = messages.size() + 1;
			messages.add(message);
			return message;
		}
	}

	public static class Group {
		public int idx;
		public User admin;
		public String title = "";
		public String description = "";
		public String icon = "";
		/** 0 open to everyone, 1 closed to all but its members (GroupApi reads it as "type"). */
		public int type;
		public final Set<User> members = new LinkedHashSet<>();
		public long created = System.currentTimeMillis();
	}

	/** A message to a group, to a user, or by SMS to a phone number; group and user messages share one idx. */
	public static class Message {
		public int idx;
		public User sender;
		public Group group;
		public User receiver;
		public String phone = "";
		/** Content type as AppConfig names them ("1" memo, "8" page, ...). */
		public String type = "1";
		public String description = "";
		public String comment = "";
		public String siteUrl = "";
		public String siteUrlTitle = "";
		public String imgRaw = "";
		public String imgThumb = "";
		public int isOpen = 1;
		public int regrabCount;
		public boolean read;
		/** A group message deleted by its sender is gone; a user message is gone from each side separately. */
		public boolean deletedBySender;
		public boolean deletedByReceiver;
		public final Set<User> likes = new LinkedHashSet<>();
		public final List<Reply> replies = new ArrayList<>();
		public long created = System.currentTimeMillis();
	}

	@Override
	public void register(ReplacementServer server) {
		store = server.store();
		server.on("/web/social/groups.do", this::groups);
		server.on("/web/social/groups/messages.do", this::groupMessages);
		server.on("/web/social/groups/messages/one.do", this::groupMessage);
		server.on("/web/social/messages.do", this::userMessages);
		server.on("/web/like/groupmessage/modify", this::like);
		server.on("/web/regrab/clone_message", this::regrab);
		server.on("/web/reply/groupmessage.do", this::replies);
	}

	private State state() {
		return store.area(State.class);
	}

	private Group group(String idx) {
		int i = Request.parse(idx, 0);
		return i < 1 || i > state().groups.size() ? null : state().groups.get(i - 1);
	}

	private Message message(String idx) {
		int i = Request.parse(idx, 0);
		return i < 1 || i > state().messages.size() ? null : state().messages.get(i - 1);
	}

	private static boolean readable(Group group, User user) {
		return group != null && (group.type == 0 || group.members.contains(user));
	}

	/** Whether the user may see the message: in a group it may read, or sent or received and not deleted by them. */
	private static boolean visible(Message m, User user) {
		if (m == null || user == null) return false;
		if (m.group != null) return !m.deletedBySender && readable(m.group, user);
		return m.sender == user && !m.deletedBySender || m.receiver == user && !m.deletedByReceiver;
	}

	private static boolean matches(String keyword, String... texts) {
		for (String text : texts) {
			if (text.toLowerCase().contains(keyword.toLowerCase())) return true;
		}
		return false;
	}

	/** One page (page from 1) of the rows; all rows when no page is asked for. */
	private static <T> List<T> page(Request req, List<T> rows) {
		if (!req.has("page")) return rows;
		int limit = req.number("limit", 0) > 0 ? req.number("limit", 0) : 10;
		int from = Math.min(Math.max(req.number("page", 0) - 1, 0) * limit, rows.size());
		return rows.subList(from, Math.min(from + limit, rows.size()));
	}

	private static Map<String, Object> user(User user) {
		return obj("id", user.id, "idx", String.valueOf(user.idx), "fullName", user.fullName, "fullPicHTTPS", user.picture);
	}

	private List<Message> groupMessages(Group group) {
		List<Message> list = new ArrayList<>();
		for (Message m : state().messages) {
			if (m.group == group && !m.deletedBySender) list.add(m);
		}
		return list;
	}

	// action opengroups (open groups), yourgroups (the user's) or members (a group's people).
	private void groups(Request req, Response res) {
		String action = req.param("action");
		if (action.equals("members")) {
			Group group = group(req.param("idx"));
			res.json(PeopleEndpoints.page(req, readable(group, req.user) ? new ArrayList<>(group.members) : new ArrayList<>()));
			return;
		}
		if (!action.equals("opengroups") && !action.equals("yourgroups")) {
			res.json(obj("result", 0));
			return;
		}
		List<Group> found = new ArrayList<>();
		for (Group group : state().groups) {
			boolean listed = action.equals("opengroups") ? group.type == 0 : group.members.contains(req.user);
			if (listed && matches(req.param("keyword"), group.title, group.description)) found.add(group);
		}
		if (req.param("order").equals("messages")) found.sort(Comparator.comparing(g -> -groupMessages(g).size()));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Group group : page(req, found)) {
			rows.add(obj("idx", String.valueOf(group.idx), "adminId", group.admin.id, "title", group.title,
					"description", group.description, "fullIconHTTPS", group.icon, "gmttimeZone", String.valueOf(group.created),
					"messagesCount", String.valueOf(groupMessages(group).size()), "memberCount", String.valueOf(group.members.size()),
					"type", group.type, "myGroups", group.members.contains(req.user)));
		}
		res.json(obj("groupsCount", found.size(), "groupsSize", rows.size(), "groupsList", rows));
	}

	private Map<String, Object> messageJson(Message m, User viewer) {
		Map<String, Object> json = obj("idx", String.valueOf(m.idx), "encodedIdx", Integer.toString(m.idx * 7919 + 100000, 36),
				"openMemoIdx", "0", "description", m.description, "comment", m.comment, "siteUrl", m.siteUrl,
				"siteUrlTitle", m.siteUrlTitle, "fullImgRawHTTPS", m.imgRaw, "fullImgThumbHTTPS", m.imgThumb,
				"gmttimeZone", String.valueOf(m.created), "type", m.type, "isOpen", m.isOpen, "cropCount", m.regrabCount,
				"user", user(m.sender));
		if (m.group != null) {
			json.putAll(obj("created", String.valueOf(m.created), "updated", String.valueOf(m.created),
					"replyCount", String.valueOf(m.replies.size()), "likeCount", String.valueOf(m.likes.size()),
					"likeFlag", m.likes.contains(viewer)));
		} else {
			json.putAll(obj("createdTime", String.valueOf(m.created), "isRead", m.read ? 1 : 0,
					"receiverId", m.receiver == null ? m.phone : m.receiver.id, "senderId", m.sender.id));
		}
		return json;
	}

	private List<Map<String, Object>> messagesJson(List<Message> messages, User viewer) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Message m : messages) rows.add(messageJson(m, viewer));
		return rows;
	}

	// A group's messages, newest first (GET idx, keyword, page, limit); a new one (POST description,
	// idx: the new idx as result); action=delete of the sender's own.
	private void groupMessages(Request req, Response res) {
		if (req.param("action").equals("delete")) {
			Message m = message(req.param("idx"));
			boolean own = m != null && m.group != null && m.sender == req.user && !m.deletedBySender;
			if (own) m.deletedBySender = true;
			res.json(obj("result", own ? 1 : 0));
			return;
		}
		Group group = group(req.param("idx"));
		if (req.method.equals("POST")) {
			if (req.user == null || !readable(group, req.user) || req.param("description").trim().isEmpty()) {
				res.json(obj("result", 0));
				return;
			}
			Message m = new Message();
			m.sender = req.user;
			m.group = group;
			m.description = req.param("description").trim();
			res.json(obj("result", state().add(m).idx));
			return;
		}
		List<Message> found = new ArrayList<>();
		if (req.user != null && readable(group, req.user)) {
			for (Message m : groupMessages(group)) {
				if (matches(req.param("keyword"), m.description, m.siteUrlTitle, m.comment)) found.add(0, m);
			}
		}
		res.json(obj("messageCount", found.size(), "messages", messagesJson(page(req, found), req.user)));
	}

	private void groupMessage(Request req, Response res) {
		Message m = message(req.param("idx"));
		if (!visible(m, req.user)) {
			res.json(obj("result", "0"));
			return;
		}
		res.json(obj("result", "1", "message", messageJson(m, req.user)));
	}

	// action inbox (received), history (with frd_id, both ways, paged) or delete (idx from the
	// type sendbox or inbox); a POST sends description to each id, or with type=sms to each sms
	// number: the last new idx as result.
	private void userMessages(Request req, Response res) {
		String action = req.param("action");
		User user = req.user;
		List<Message> found = new ArrayList<>();
		if (action.equals("inbox") || action.equals("history")) {
			User friend = store.user(req.param("frd_id"));
			for (Message m : state().messages) {
				if (m.group != null || !visible(m, user) || !matches(req.param("keyword"), m.description, m.siteUrlTitle, m.comment)) continue;
				if (action.equals("inbox") ? m.receiver == user : friend != null && (m.sender == friend || m.receiver == friend)) found.add(0, m);
			}
			List<Map<String, Object>> rows = messagesJson(page(req, found), user);
			if (action.equals("history")) found.forEach(m -> m.read |= m.receiver == user);
			res.json(obj("messagesList", rows));
		} else if (action.equals("delete")) {
			Message m = message(req.param("idx"));
			boolean sent = req.param("type").equals("sendbox");
			boolean own = visible(m, user) && m.group == null && (sent ? m.sender == user : m.receiver == user);
			if (own && sent) m.deletedBySender = true;
			else if (own) m.deletedByReceiver = true;
			res.json(obj("result", own ? 1 : 0));
		} else if (req.method.equals("POST") && user != null && !req.param("description").trim().isEmpty()) {
			boolean sms = req.param("type").equals("sms");
			int last = 0;
			for (String to : req.params(sms ? "sms" : "id")) {
				Message m = new Message();
				m.sender = user;
				m.receiver = sms ? null : store.user(to);
				m.phone = sms ? to : "";
				m.description = req.param("description").trim();
				if (sms || m.receiver != null) last = state().add(m).idx;
			}
			res.json(obj("result", last));
		} else {
			res.json(obj("result", 0));
		}
	}

	// Likes or unlikes the message for the user; the new count.
	private void like(Request req, Response res) {
		Message m = message(req.param("groupMessageIdx"));
		if (!visible(m, req.user)) {
			res.json(obj("result", "failure", "errorMsg", "no such message"));
			return;
		}
		boolean liked = m.likes.add(req.user) || !m.likes.remove(req.user);
		res.json(obj("result", "success", "data", obj("nowLikeCount", m.likes.size(), "operator", liked ? "+" : "-")));
	}

	// Keeps the message as a new grab in one of the user's folders.
	private void regrab(Request req, Response res) {
		Message m = message(req.param("messageIdx"));
		int folderIdx = req.number("categoryIdx", 0);
		Folder folder = folderIdx < 1 || folderIdx > store.folders.size() ? null : store.folders.get(folderIdx - 1);
		if (!visible(m, req.user) || folder == null || folder.owner != req.user) {
			res.json(obj("result", "failure"));
			return;
		}
		Grab grab = new Grab();
		grab.owner = req.user;
		grab.folder = folder;
		grab.type = m.type;
		grab.title = req.param("siteUrlTitle");
		grab.description = req.param("description");
		grab.siteUrl = m.siteUrl;
		grab.imgRaw = m.imgRaw;
		grab.imgThumb = m.imgThumb;
		grab.isOpen = req.number("isOpen", 0);
		store.add(grab);
		m.regrabCount++;
		res.json(obj("result", "success"));
	}

	// action=write (idx of the message, description: the reply idx as result), action=delete (idx
	// of the user's own reply), else the replies to message idx, oldest first.
	private void replies(Request req, Response res) {
		String action = req.param("action");
		if (action.equals("write")) {
			Message m = message(req.param("idx"));
			if (!visible(m, req.user) || req.param("description").trim().isEmpty()) {
				res.json(obj("result", 0));
				return;
			}
			Reply reply = new Reply();
			reply.user = req.user;
			reply.description = req.param("description").trim();
			m.replies.add(store.add(reply));
			res.json(obj("result", reply.idx));
		} else if (action.equals("delete")) {
			int removed = 0;
			for (Message m : state().messages) {
				if (m.replies.removeIf(r -> r.idx == req.number("idx", 0) && r.user == req.user)) removed = 1;
			}
			res.json(obj("result", removed));
		} else {
			Message m = message(req.param("idx"));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Reply reply : visible(m, req.user) ? m.replies : new ArrayList<Reply>()) {
				rows.add(obj("idx", String.valueOf(reply.idx), "description", reply.description,
						"created", String.valueOf(reply.created), "user", user(reply.user)));
			}
			res.json(obj("replyCount", rows.size(), "replyList", rows));
		}
	}
}
