/*
 * Part of the stand-in for the app's web service (see ReplacementServer): uploads and new grabs as
 * api/UploadApi calls them (www.grabshare.example /app/fileupload_dnd.do, /app/self.do,
 * /app/sidebar.do) and the YouTube watch page it reads (m.youtube.com /watch).
 */
package server;

import static server.Response.obj;

import java.util.LinkedHashMap;
import java.util.Map;

public class UploadEndpoints implements ReplacementServer.Area {
	private ReplacementServer server;
	private Store store;

	/** This area's state: files uploaded by the name the app gave them, and the videos /watch serves. */
	public static class State {
		public final Map<String, Request.Upload> uploads = new LinkedHashMap<>();
		/** Video id to {title, description}; a null description is a video without one. */
		public final Map<String, String[]> videos = new LinkedHashMap<>();
	}

	@Override
	public void register(ReplacementServer server) {
		this.server = server;
		store = server.store();
		server.on("/app/fileupload_dnd.do", this::upload);
		server.on("/app/self.do", this::self);
		server.on("/app/sidebar.do", this::sidebar);
		server.on("/watch", this::watch);
	}

	/** The signed-in user named by usersid, or null. */
	private User uploader(Request req) {
		User user = store.user(req.param("usersid"));
		return user != null && user == req.user ? user : null;
	}

	// Keeps the file part under the name the app gave it (query filename); submit 1 when kept.
	private void upload(Request req, Response res) {
		Request.Upload file = req.upload("file");
		if (uploader(req) == null || file == null || req.param("filename").isEmpty()) {
			res.json(obj("submit", 0));
			return;
		}
		store.area(State.class).uploads.put(req.param("filename"), store.keep(file));
		res.json(obj("submit", 1));
	}

	// Registers an uploaded file (previewimg) as a grab in the folder categoryidx: action add is an
	// image grab (type "8", its link linkurl unless "nositeurl"), addfile a file grab (type "3",
	// linked to the file).
	private void self(Request req, Response res) {
		User user = uploader(req);
		Request.Upload file = store.area(State.class).uploads.get(req.param("previewimg"));
		Folder folder = user == null ? null : GrabEndpoints.myFolder(store, user, req.param("categoryidx"));
		boolean image = req.param("action").equals("add");
		if (file == null || folder == null || !(image || req.param("action").equals("addfile"))) {
			res.json(obj("submit", 0));
			return;
		}
		Grab grab = new Grab();
		grab.owner = user;
		grab.folder = folder;
		grab.type = image ? "8" : "3";
		grab.title = req.param("title");
		grab.description = req.param("description");
		grab.imgRaw = grab.imgThumb = server.fileUrl(file);
		grab.siteUrl = !image ? grab.imgRaw : req.param("linkurl").equals("nositeurl") ? "" : req.param("linkurl");
		grab.isOpen = req.number("isopen", 0);
		grab.x1 = req.number("x1", 0);
		grab.y1 = req.number("y1", 0);
		grab.width = grab.x2 = req.number("x2", 0);
		grab.height = grab.y2 = req.number("y2", 0);
		grab.resolutionX = req.number("resolutionx", 0);
		grab.resolutionY = req.number("resolutiony", 0);
		store.add(grab);
		res.json(obj("submit", 1));
	}

	// A YouTube video grab (type "3"): the watch URL as its link, the preview image as its image.
	private void sidebar(Request req, Response res) {
		User user = uploader(req);
		Folder folder = user == null ? null : GrabEndpoints.myFolder(store, user, req.param("categoryidx"));
		if (folder == null || !req.param("action").equals("add") || req.param("codes").isEmpty()) {
			res.json(obj("submit", 0));
			return;
		}
		Grab grab = new Grab();
		grab.owner = user;
		grab.folder = folder;
		grab.type = "3";
		grab.title = req.param("linkurltitle");
		grab.description = req.param("description");
		grab.siteUrl = req.param("url");
		grab.imgRaw = grab.imgThumb = req.param("previewimg");
		grab.isOpen = req.number("isopen", 0);
		store.add(grab);
		res.json(obj("submit", 1));
	}

	// The watch page of a video this server holds, with the meta tags a watch page carries.
	private void watch(Request req, Response res) {
		String[] video = store.area(State.class).videos.get(req.param("v"));
		if (video == null) {
			res.status(404);
			return;
		}
		// A video without a description (null) has no description tag.
		String title = escape(video[0]);
		String description = video[1] == null ? "" : "<meta name=\"description\" content=\"" + escape(video[1]) + "\">";
		// This page holds only the title tag and the title and description meta tags, unlike a
		// YouTube watch page, which also carries scripts, player data and many more meta tags.
		res.body("text/html; charset=UTF-8", "<!DOCTYPE html><html><head><title>" + title + " - YouTube</title>"
				+ "<meta name=\"title\" content=\"" + title + "\">" + description + "</head><body></body></html>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
