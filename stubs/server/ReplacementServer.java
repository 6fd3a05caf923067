/*
 * Stands in for the app's web service: the hosts www.service-host.example, www.socialhub.example,
 * www.service.example, the MemoApi host, www.grabshare.example, www.grabboard.example and
 * m.youtube.com, which the app calls over https. Here they are one small server on 127.0.0.1
 * (JDK com.sun.net.httpserver) with its state in memory: the hosts differ only by name, and the
 * system property api.url (read by ApiHttpClient) sends every request here. Every reply is
 * computed from what earlier requests stored.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * start() brings it up on a free port; url() is its base URL (the value for api.url); store() holds
 * its state. Each endpoint area is a class that implements Area and registers its routes with
 * on(path, handler).
 */
public class ReplacementServer {
	public interface Area {
		void register(ReplacementServer server);
	}

	public interface Handler {
		void handle(Request req, Response res) throws Exception;
	}

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Store store = new Store();
	private final File dir;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Handler> prefixes = new HashMap<>();

	private ReplacementServer(int port) throws Exception {
		dir = Files.createTempDirectory("replacement-server").toFile();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(executor);
		onPrefix("/files/", (req, res) -> {
			Request.Upload file = store.files.get(req.path.substring("/files/".length()));
			if (file == null) res.status(404);
			else res.file(file.file, file.contentType);
		});
		for (Area area : new Area[] { new AccountEndpoints(), new GrabEndpoints(), new CommunityEndpoints(),
				new PeopleEndpoints(), new UploadEndpoints(), new PushEndpoints(), new ProfileEndpoints(), new ShareEndpoints() }) {
			area.register(this);
		}
		http.start();
	}

	public static ReplacementServer start() throws Exception {
		return start(0);
	}

	public static ReplacementServer start(int port) throws Exception {
		return new ReplacementServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public Store store() {
		return store;
	}

	/** The URL this server serves a kept upload under. */
	public String fileUrl(Request.Upload file) {
		return url() + "/files/" + file.file.getName();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		try (Stream<Path> paths = Files.walk(dir.toPath())) {
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
		}
	}

	/** Answers requests for this path, whatever the method. */
	public void on(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Answers requests for paths starting with prefix that no exact route takes; the longest prefix wins. */
	public void onPrefix(String prefix, Handler handler) {
		prefixes.put(prefix, handler);
	}

	private Handler route(String path) {
		if (routes.containsKey(path)) return routes.get(path);
		String best = null;
		for (String prefix : prefixes.keySet()) {
			if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
		}
		return best == null ? null : prefixes.get(best);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Response res = new Response();
		try {
			Request req = new Request(exchange, dir);
			Handler handler = route(req.path);
			if (handler == null) {
				res.status(404);
			} else {
				synchronized (store) {
					req.user = store.signedIn(req.cookie("JSESSIONID"));
					handler.handle(req, res);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			res.status(500);
		}
		if (res.status != 200) System.err.println("[server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + res.status);
		res.send(exchange);
	}

	/** Runs the server on the port given (or a free one) and prints its URL. */
	public static void main(String[] args) throws Exception {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
	}
}
