/*
 * Part of the stand-in for the app's web service (see ReplacementServer): one request as the
 * endpoints read it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parameters come from the query string, a URL-encoded form body and the text parts of a
 * multipart/form-data body alike; a repeated name keeps every value in order. File parts are saved
 * into the server's folder and kept only when an endpoint hands them to Store.keep.
 */
public class Request {
	public final String method;
	public final String path;
	public final Map<String, List<String>> params = new LinkedHashMap<>();
	public final Map<String, List<Upload>> uploads = new LinkedHashMap<>();
	public final Map<String, String> cookies = new HashMap<>();
	/** The user whose JSESSIONID came with the request, or null. */
	public User user;

	/** A file part of a multipart body, saved under a name unique in the server's folder. */
	public static class Upload {
		public final String fileName;
		public final String contentType;
		public final File file;

		Upload(String fileName, String contentType, File file) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.file = file;
		}
	}

	Request(HttpExchange exchange, File dir) throws IOException {
		method = exchange.getRequestMethod();
		path = exchange.getRequestURI().getPath();
		addEncoded(exchange.getRequestURI().getRawQuery());
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String pair : cookie.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0) cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0) return;
		if (type.startsWith("application/x-www-form-urlencoded")) {
			addEncoded(new String(body, StandardCharsets.UTF_8));
		} else if (type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) addMultipart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), dir);
		}
	}

	/** The first value of the parameter, or "" when it wasn't sent. */
	public String param(String name) {
		List<String> values = params.get(name);
		return values == null ? "" : values.get(0);
	}

	/** Every value of the parameter, in the order sent. */
	public List<String> params(String name) {
		return params.getOrDefault(name, Collections.emptyList());
	}

	/** The parameter as a whole number, or otherwise when it is absent or not one. */
	public int number(String name, int otherwise) {
		return parse(param(name), otherwise);
	}

	/** The text as a whole number, or otherwise when it is not one. */
	public static int parse(String value, int otherwise) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	/** The first file part of this name that has content, or null. */
	public Upload upload(String name) {
		List<Upload> list = uploads.get(name);
		return list == null ? null : list.get(0);
	}

	public String cookie(String name) {
		return cookies.get(name);
	}

	private void add(String name, String value) {
		params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	private void addEncoded(String encoded) {
		if (encoded == null || encoded.isEmpty()) return;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) add(decode(pair), "");
			else add(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
	}

	/** The app sends some query strings unencoded, so a value that isn't valid encoding is kept as sent. */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void addMultipart(byte[] body, byte[] boundary, File dir) throws IOException {
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersStart = start + boundary.length + 2;
			if (headersStart > body.length || body[start + boundary.length] == '-') break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = indexOf(body, boundary, headersEnd);
			if (headersEnd < 0 || next < 0) break;
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = header(headers, "(?:^|;)\\s*name=\"([^\"]*)\"");
			String fileName = header(headers, "filename=\"([^\"]*)\"");
			if (fileName == null) {
				add(name, new String(content, StandardCharsets.UTF_8));
			} else if (content.length > 0) {
				String contentType = header(headers, "(?i)content-type:\\s*([^\\r\\n]+)");
				File file = File.createTempFile("upload", "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_"), dir);
				Files.write(file.toPath(), content);
				uploads.computeIfAbsent(name, k -> new ArrayList<>()).add(new Upload(fileName, contentType, file));
			}
			start = next;
		}
	}

	private static String header(String headers, String regex) {
		Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
