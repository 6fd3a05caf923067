/*
 * Part of the stand-in for the app's web service (see ReplacementServer): the reply an endpoint
 * builds, sent when its handler returns.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class Response {
	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	int status = 200;
	private String type = "text/plain; charset=UTF-8";
	private byte[] body = new byte[0];
	private final Map<String, String> headers = new LinkedHashMap<>();
	private final Map<String, String> cookies = new LinkedHashMap<>();

	/** A JSON object from alternating keys and values, in that order. */
	public static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	public Response status(int status) {
		this.status = status;
		return this;
	}

	/** The body is value written by Gson (maps, lists, strings, numbers, JsonElements). */
	public Response json(Object value) {
		return body("application/json; charset=UTF-8", GSON.toJson(value));
	}

	public Response body(String type, String text) {
		this.type = type;
		body = text.getBytes(StandardCharsets.UTF_8);
		return this;
	}

	/** The body is the file's bytes; without a type, one is guessed from the file name. */
	public Response file(File file, String type) throws IOException {
		this.type = type != null ? type : URLConnection.guessContentTypeFromName(file.getName());
		if (this.type == null) this.type = "application/octet-stream";
		body = Files.readAllBytes(file.toPath());
		return this;
	}

	public Response header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	/** A session cookie for this server's host and every path; the value is sent as given. */
	public Response cookie(String name, String value) {
		cookies.put(name, value);
		return this;
	}

	void send(HttpExchange exchange) throws IOException {
		headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
		cookies.forEach((k, v) -> exchange.getResponseHeaders().add("Set-Cookie", k + "=" + v + "; Path=/"));
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
