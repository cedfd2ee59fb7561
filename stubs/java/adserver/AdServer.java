/* Stand-in for the ad platform's servers (ad services cannot be had here): a small HTTP server on
 * this machine, at the address that ads.example resolves to (stubs/hosts), serving the data files
 * in stubs/resources/adserver (a path that names one is served as it is) and recording every
 * request so that a run can read them back. */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
	private static final Pattern AFP = Pattern.compile("\"afp\"\\s*:\\s*\"([^\"]*)\"");
	private static final List<String> requests = new ArrayList<String>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("ads.example"), 80), 0);
			server.createContext("/", AdServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static synchronized void clearRequests() {
		requests.clear();
	}

	/** Each request so far: "METHOD /path?query" and, for a POST, " body". */
	public static synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		synchronized (AdServer.class) {
			requests.add(ex.getRequestMethod() + " " + path + (query != null ? "?" + query : "")
					+ (body.isEmpty() ? "" : " " + body));
		}
		Map<String, String> params = params(query);
		params.putAll(params(body));
		byte[] answer = data(path.substring(1));
		if (path.equals("/instl/config")) {
			answer = encodeAfp(data("config_" + params.get("appid") + ".json"));
		} else if (path.equals("/ssp/getAd")) {
			answer = orElse(data("ssp_" + params.get("aid") + ".json"), "{\"res\":0,\"mg\":\"NO_AD\"}");
		} else if (path.equals("/fill/request")) {
			answer = orElse(data("fill_" + params.get("aid") + ".json"), "{\"res\":0}");
		} else if (path.startsWith("/nusoap/nusoap_agent1")) {
			Matcher app = Pattern.compile("<idApp>([^<]*)</idApp>").matcher(body);
			answer = orElse(app.find() ? data("ky_" + app.group(1) + ".xml") : null, "");
		} else if (answer == null && !path.startsWith("/img/")) {
			answer = "{\"res\":1}".getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(answer != null ? 200 : 404, answer != null ? answer.length : -1);
		try (OutputStream out = ex.getResponseBody()) {
			if (answer != null) {
				out.write(answer);
			}
		}
	}

	private static byte[] orElse(byte[] answer, String otherwise) {
		return (answer != null) ? answer : otherwise.getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> out = new HashMap<String, String>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					String value = pair.substring(eq + 1);
					try {
						value = URLDecoder.decode(value, StandardCharsets.UTF_8);
					} catch (IllegalArgumentException e) {
						// kept as sent
					}
					out.put(pair.substring(0, eq), value);
				}
			}
		}
		return out;
	}

	private static byte[] data(String name) throws IOException {
		try (InputStream in = AdServer.class.getResourceAsStream("/adserver/" + name)) {
			return (in != null) ? in.readAllBytes() : null;
		}
	}

	/** The config server sends "afp" Base64-encoded. */
	private static byte[] encodeAfp(byte[] config) {
		if (config == null) {
			return null;
		}
		Matcher m = AFP.matcher(new String(config, StandardCharsets.UTF_8));
		StringBuilder out = new StringBuilder();
		while (m.find()) {
			String encoded = Base64.getEncoder().encodeToString(m.group(1).getBytes(StandardCharsets.UTF_8));
			m.appendReplacement(out, "\"afp\":\"" + encoded + "\"");
		}
		m.appendTail(out);
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}
}
