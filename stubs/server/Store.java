/*
 * Part of the stand-in for the app's web service (see ReplacementServer): everything it holds, in
 * memory. Tests read it through ReplacementServer.store().
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Requests are handled one at a time while holding this object's lock. An area with state of its
 * own keeps it in a class of its own, reached through area(Class).
 */
public class Store {
	public final List<User> users = new ArrayList<>();
	/** JSESSIONID to user. */
	public final Map<String, User> sessions = new HashMap<>();
	/** Kept uploads by the name they are served under (ReplacementServer.fileUrl). */
	public final Map<String, Request.Upload> files = new LinkedHashMap<>();
	/** Grabs and their folders, oldest first; a grab or folder's idx is its place in the list + 1. */
	public final List<Folder> folders = new ArrayList<>();
	public final List<Grab> grabs = new ArrayList<>();
	/** Every reply, to grabs and to messages, oldest first (for their idx). */
	public final List<Reply> replies = new ArrayList<>();
	/** Mails the server sent, oldest first. */
	public final List<Mail> mails = new ArrayList<>();
	private final Map<Class<?>, Object> areas = new HashMap<>();

	public static class Mail {
		public final String to;
		public final String subject;
		public final String text;

		Mail(String to, String subject, String text) {
			this.to = to;
			this.subject = subject;
			this.text = text;
		}
	}

	/** The user with this id, or null. */
	public User user(String id) {
		for (User user : users) {
			if (user.id.equals(id)) return user;
		}
		return null;
	}

	/** Adds the user with the next index. */
	public User add(User user) {
		user.idx = users.size() + 1;
		users.add(user);
		return user;
	}

	/** Adds the folder with the next index. */
	public Folder add(Folder folder) {
		folder.idx = folders.size() + 1;
		folders.add(folder);
		return folder;
	}

	/** Adds the grab with the next index and its permalink code. */
	public Grab add(Grab grab) {
		grab.idx = grabs.size() + 1;
		grab.encIdx = Integer.toString(grab.idx * 7919 + 100000, 36);
		grabs.add(grab);
		return grab;
	}

	/** Adds the reply with the next index. */
	public Reply add(Reply reply) {
		reply.idx = replies.size() + 1;
		replies.add(reply);
		return reply;
	}

	/** Opens a session for the user and returns its JSESSIONID. */
	public String newSession(User user) {
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(id, user);
		return id;
	}

	public User signedIn(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	/** Keeps the upload so that the server serves it; returns it. */
	public Request.Upload keep(Request.Upload upload) {
		files.put(upload.file.getName(), upload);
		return upload;
	}

	public void mail(String to, String subject, String text) {
		mails.add(new Mail(to, subject, text));
	}

	/** The state object of an area, made with its no-argument constructor on first use. */
	public synchronized <T> T area(Class<T> type) {
		return type.cast(areas.computeIfAbsent(type, t -> {
			try {
				return t.getConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
	}
}
