package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the manga site and the Parse server, reached as an HTTP proxy. It serves a catalogue
 * folder: one folder a manga, one sub-folder a chapter, the page images inside in file-name order.
 * <ul>
 * <li>/_ml/&lt;name&gt;: a JSON array of the manga's chapter titles;</li>
 * <li>/_ml/&lt;name&gt;/&lt;chapter&gt;: a JSON array of the absolute URLs of its pages;</li>
 * <li>/_ml/&lt;name&gt;/&lt;chapter&gt;/&lt;page&gt;: the image bytes;</li>
 * <li>POST .../classes/_Installation and PUT .../classes/_Installation/&lt;id&gt;: keeps the body's
 * channels and answers objectId and createdAt, or updatedAt;</li>
 * <li>any other GET: a search for its last path segment, a JSON array of {name, total, photo}.</li>
 * </ul>
 * Usage: SiteServer &lt;catalogue folder&gt; &lt;port&gt;
 */
public class SiteServer {
	private static final Pattern CHANNELS = Pattern.compile("\"channels\"\\s*:\\s*(\\[[^\\]]*\\])");

	private final File catalogue;
	private final HttpServer server;
	/** The channels each installation saved last. */
	public final Map<String, String> channels = new HashMap<String, String>();
	/** While a test holds it, searches wait for their results. */
	public final ReentrantLock searchAnswer = new ReentrantLock();
	/** While a test holds it, page images wait. */
	public final ReentrantLock pageAnswer = new ReentrantLock();

	public SiteServer(File catalogue, int port) throws IOException {
		this.catalogue = catalogue;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		SiteServer server = new SiteServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("site stand-in on 127.0.0.1:" + server.port());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String path = uri.getRawPath();
			if (path.contains("/classes/_Installation")) {
				installation(exchange, path);
				return;
			}
			String base = (uri.getScheme() == null ? "http" : uri.getScheme()) + "://"
					+ (uri.getHost() == null ? exchange.getRequestHeaders().getFirst("Host") : uri.getRawAuthority());
			String[] segments = path.replaceAll("^/+", "").split("/");
			for (int i = 0; i < segments.length; i++) {
				segments[i] = URLDecoder.decode(segments[i], "UTF-8");
			}
			if (segments[0].equals("_ml") && segments.length == 4) {
				File page = new File(catalogue, segments[1] + "/" + segments[2] + "/" + segments[3]);
				send(exchange, page.isFile() ? 200 : 404, page.isFile() ? Files.readAllBytes(page.toPath()) : new byte[0], pageAnswer);
			} else if (segments[0].equals("_ml") && segments.length == 3) {
				sendJson(exchange, list(base, new File(catalogue, segments[1] + "/" + segments[2]), true));
			} else if (segments[0].equals("_ml") && segments.length == 2) {
				sendJson(exchange, list(base, new File(catalogue, segments[1]), false));
			} else {
				sendJson(exchange, search(base, path.endsWith("/") ? "" : segments[segments.length - 1]), searchAnswer);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, new byte[0]);
		}
	}

	private static String[] names(File folder) {
		String[] names = folder.list();
		if (names == null) return null;
		Arrays.sort(names);
		return names;
	}

	private static String url(String base, String... parts) throws IOException {
		StringBuilder url = new StringBuilder(base).append("/_ml");
		for (String part : parts) {
			url.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
		}
		return url.toString();
	}

	/** The chapter titles of a manga folder, or the page URLs of a chapter folder; null if none. */
	private String list(String base, File folder, boolean pages) throws IOException {
		String[] names = names(folder);
		if (names == null) return null;
		StringBuilder json = new StringBuilder("[");
		for (String name : names) {
			if (json.length() > 1) json.append(',');
			json.append(quote(pages ? url(base, folder.getParentFile().getName(), folder.getName(), name) : name));
		}
		return json.append(']').toString();
	}

	private String search(String base, String keyword) throws IOException {
		StringBuilder json = new StringBuilder("[");
		for (String name : names(catalogue)) {
			if (!name.toLowerCase().contains(keyword.toLowerCase())) continue;
			String[] chapters = names(new File(catalogue, name));
			String first = chapters[0];
			if (json.length() > 1) json.append(',');
			json.append("{\"name\":").append(quote(name))
					.append(",\"total\":").append(quote(Integer.toString(chapters.length)))
					.append(",\"photo\":").append(quote(url(base, name, first, names(new File(catalogue, name + "/" + first))[0])))
					.append('}');
		}
		return json.append(']').toString();
	}

	private void installation(HttpExchange exchange, String path) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String now = java.time.Instant.now().toString();
		boolean created = exchange.getRequestMethod().equals("POST");
		String id = created ? UUID.randomUUID().toString().substring(0, 10) : path.substring(path.lastIndexOf('/') + 1);
		Matcher matcher = CHANNELS.matcher(body);
		if (matcher.find()) {
			synchronized (channels) {
				channels.put(id, matcher.group(1));
			}
		}
		sendJson(exchange, created ? "{\"objectId\":" + quote(id) + ",\"createdAt\":" + quote(now) + "}"
				: "{\"updatedAt\":" + quote(now) + "}");
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void sendJson(HttpExchange exchange, String json) throws IOException {
		sendJson(exchange, json, null);
	}

	private static void sendJson(HttpExchange exchange, String json, ReentrantLock hold) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, json == null ? 404 : 200, (json == null ? "[]" : json).getBytes(StandardCharsets.UTF_8), hold);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		send(exchange, status, body, null);
	}

	/** The headers go out at once; the body waits while a test holds hold, if one is given. */
	private static void send(HttpExchange exchange, int status, byte[] body, ReentrantLock hold) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (hold != null) {
			hold.lock();
			hold.unlock();
		}
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
