// Stand-in for the app's category service (get_app_cat.php) and upload service (upload_h2.php),
// run on this machine. A single-file JDK program:
//     java stubs/catserver/CategoryServer.java <port> [latestVersion] [startTable]
// It listens on 127.0.0.1:<port>. Uploads store package-to-spec pairs; queries answer, for each
// asked package, the spec stored most often for it among the asked specs. startTable is a plain
// text file with one "package##spec" per line; it is loaded at start and uploads are appended to it.
package catserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryServer {
	static final String BORDER = ":AAO_RESP:";

	private final int latestVersion;
	private final Path table;
	/** package -> spec -> how often it was stored; the first spec to reach the top count wins ties. */
	private final Map<String, Map<String, Integer>> counts = new HashMap<>();

	CategoryServer(int latestVersion, Path table) throws IOException {
		this.latestVersion = latestVersion;
		this.table = table;
		if (table != null && Files.exists(table)) {
			for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
				String[] pair = line.split("##", -1);
				if (pair.length == 2) {
					add(pair[0], pair[1]);
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java stubs/catserver/CategoryServer.java <port> [latestVersion] [startTable]");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		int version = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		Path table = args.length > 2 ? Paths.get(args[2]) : null;
		HttpServer server = start(port, version, table);
		System.out.println("category server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on 127.0.0.1:port (0 picks a free port). */
	public static HttpServer start(int port, int latestVersion, Path table) throws IOException {
		CategoryServer cs = new CategoryServer(latestVersion, table);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/autoapporganizer/upload_h2.php", ex -> cs.serve(ex, true));
		server.createContext("/autoapporganizer/get_app_cat.php", ex -> cs.serve(ex, false));
		server.start();
		return server;
	}

	private void serve(HttpExchange ex, boolean upload) throws IOException {
		try {
			Map<String, String> form = readForm(ex);
			reply(ex, 200, upload ? upload(form.get("x")) : query(form.get("l"), form.get("p")));
		} catch (RuntimeException e) {
			reply(ex, 400, "bad request: " + e.getMessage());
		}
	}

	/**
	 * x is "~~APPS~~\n", then per app "pack##name##use_ts##$spec1$spec2##$name1$name2\n", then
	 * "~~ENDAPPS~~\n". An app without a category has "$null". Answers "OK##version##".
	 */
	String upload(String x) throws IOException {
		List<String> stored = new ArrayList<>();
		for (String line : (x == null ? "" : x).split("\n")) {
			String[] f = line.split("##", -1);
			if (f.length < 5 || f[0].isEmpty()) {
				continue;
			}
			for (String spec : f[3].split("\\$")) {
				if (!spec.isEmpty() && !spec.equals("null")) {
					stored.add(f[0] + "##" + spec);
				}
			}
		}
		synchronized (this) {
			for (String pair : stored) {
				String[] p = pair.split("##", -1);
				add(p[0], p[1]);
			}
			if (table != null && !stored.isEmpty()) {
				try (Writer w = Files.newBufferedWriter(table, StandardCharsets.UTF_8,
						StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
					for (String pair : stored) {
						w.write(pair + "\n");
					}
				}
			}
		}
		return "OK##" + latestVersion + "##";
	}

	/**
	 * l and p are quoted, comma-separated lists ("'A','B'") of the asking app's specs and of the
	 * packages. Answers a "package##spec" line between two ":AAO_RESP:" lines for each asked package
	 * with a stored spec among the asked ones.
	 */
	synchronized String query(String l, String p) {
		List<String> specs = unquote(l);
		StringBuilder out = new StringBuilder(BORDER + "\n");
		for (String pack : unquote(p)) {
			String best = null;
			int bestCount = 0;
			for (Map.Entry<String, Integer> e : counts.getOrDefault(pack, Map.of()).entrySet()) {
				if (specs.contains(e.getKey()) && e.getValue() > bestCount) {
					best = e.getKey();
					bestCount = e.getValue();
				}
			}
			if (best != null) {
				out.append(pack).append("##").append(best).append("\n");
			}
		}
		return out.append(BORDER).append("\n").toString();
	}

	private void add(String pack, String spec) {
		counts.computeIfAbsent(pack, k -> new LinkedHashMap<>()).merge(spec, 1, Integer::sum);
	}

	private static List<String> unquote(String list) {
		List<String> out = new ArrayList<>();
		for (String s : (list == null ? "" : list).split(",")) {
			s = s.trim();
			if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) {
				s = s.substring(1, s.length() - 1);
			}
			if (!s.isEmpty()) {
				out.add(s);
			}
		}
		return out;
	}

	/** Reads an application/x-www-form-urlencoded body in the charset its Content-Type names. */
	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		Charset cs = StandardCharsets.UTF_8;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
		if (at >= 0) {
			cs = Charset.forName(type.substring(at + 8).split(";")[0].replace("\"", "").trim());
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> form = new HashMap<>();
		for (String kv : body.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int eq = kv.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), cs);
			form.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), cs));
		}
		return form;
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
