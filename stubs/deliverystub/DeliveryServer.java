// Stand-in for the ad delivery server, an outside ad service. It answers LGUDMPAdRequester's
// request with the JSON that adInfo.parse reads, from a data file of creatives by slot ID, serves
// the files under media/ beside that file, and answers every other path (the log URLs) with 200.
// Every request is recorded. Run it alone with: java stubs/deliverystub/DeliveryServer.java [port]
package deliverystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeliveryServer {
	public static final String AD_PATH = "/cd/cdNavi/retrieveAdnPortal.dmd";
	private static final Pattern CRTV_ID = Pattern.compile("\"crtvID\"\\s*:\\s*\"([^\"]*)\"");

	private final HttpServer server;
	private final File folder;
	private final Map<String, List<String[]>> creatives = new LinkedHashMap<String, List<String[]>>();
	private final Map<String, Integer> turns = new HashMap<String, Integer>();
	private final List<String> requests = new ArrayList<String>();
	private int devices = 0;

	/**
	 * Each data line is "slotID interval isFree illegalclick belimit bclimit resetCycle creative",
	 * the creative one JSON object in which {base} stands for this server's address. The settings
	 * of a line go out with its creative.
	 */
	public DeliveryServer(int port, File data) throws IOException {
		folder = data.getAbsoluteFile().getParentFile();
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] f = line.trim().split("\\s+", 8);
			if (!creatives.containsKey(f[0])) creatives.put(f[0], new ArrayList<String[]>());
			creatives.get(f[0]).add(f);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String deliveryURL() {
		return base() + AD_PATH;
	}

	/** The path and query of each request, oldest first. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		synchronized (this) {
			requests.add(query == null ? path : path + "?" + query);
		}
		if (AD_PATH.equals(path)) {
			Map<String, String> params = parse(query);
			String slot = params.get("var02");
			if (slot == null || !creatives.containsKey(slot)) {
				send(exchange, 330, "text/plain", "unknown slot".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=UTF-8", answer(slot, params).getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.startsWith("/media/")) {
			File file = new File(folder, path);
			if (file.isFile()) send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
			else send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The slot's creatives in turn, leaving out the excluded (var12) ones while others remain. */
	private synchronized String answer(String slot, Map<String, String> params) {
		List<String[]> list = creatives.get(slot);
		List<String> excluded = Arrays.asList(params.getOrDefault("var12", "").split(","));
		int turn = turns.getOrDefault(slot, 0);
		String[] s = list.get(turn % list.size());
		for (int i = 0; i < list.size(); i++) {
			String[] line = list.get((turn + i) % list.size());
			Matcher m = CRTV_ID.matcher(line[7]);
			if (!(m.find() && excluded.contains(m.group(1)))) {
				s = line;
				turn += i;
				break;
			}
		}
		turns.put(slot, turn + 1);
		String deviceId = params.getOrDefault("var09", "");
		if (deviceId.isEmpty()) deviceId = "DEV" + (++devices);
		return "{\"ads\":{\"version\":\"3.0\",\"resultCode\":\"200\",\"deviceId\":\"" + deviceId
				+ "\",\"illegalclick\":\"" + s[3] + "\",\"belimit\":\"" + s[4] + "\",\"bclimit\":\"" + s[5]
				+ "\",\"resetCycle\":\"" + s[6] + "\",\"ad\":{\"slotID\":\"" + slot + "\",\"interval\":\"" + s[1]
				+ "\",\"isFree\":\"" + s[2] + "\",\"contents\":[" + s[7].replace("{base}", base()) + "]}}}";
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null) return params;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/deliverystub/ads.txt");
		DeliveryServer server = new DeliveryServer(port, data);
		System.out.println("Delivery stand-in at " + server.deliveryURL());
	}
}
