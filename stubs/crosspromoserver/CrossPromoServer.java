package crosspromoserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the cross-promo server, which can't be had here. It serves over HTTP on this
 * machine the set of project wp-dogcaps at /crosspromo/wp-dogcaps (JSON with the lists "settings"
 * and "launcher" of items with title, url and ico_url), and the icons it names at
 * /icons/N.png: plain squares of one colour each. Any other path answers 404.
 * Run: mvn -q compile exec:java -Dexec.mainClass=crosspromoserver.CrossPromoServer [-Dexec.args=PORT]
 */
public class CrossPromoServer {
	public static final int PORT = 8089;
	static final String PROJECT = "/crosspromo/wp-dogcaps";
	static final String[] TITLES = { "Cat Hats", "Parrot Scarves", "Fish Bowties", "Hamster Helmets" };
	static final Color[] COLOURS = { Color.ORANGE, Color.CYAN, Color.MAGENTA, Color.YELLOW };

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
				byte[] body = null;
				if (path.equals(PROJECT)) {
					body = set(base).getBytes("UTF-8");
				} else if (path.matches("/icons/[1-" + TITLES.length + "]\\.png")) {
					body = icon(COLOURS[path.charAt(7) - '1']);
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				if (body != null)
					out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	/** The launcher lists every app, the settings screen the first two. */
	static String set(String base) {
		List<Map<String, String>> launcher = new ArrayList<Map<String, String>>();
		for (int i = 0; i < TITLES.length; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("title", TITLES[i]);
			item.put("url", "https://example.com/apps/" + TITLES[i].toLowerCase().replace(' ', '-'));
			item.put("ico_url", base + "/icons/" + (i + 1) + ".png");
			launcher.add(item);
		}
		Map<String, Object> set = new HashMap<String, Object>();
		set.put("launcher", launcher);
		set.put("settings", launcher.subList(0, 2));
		return new Gson().toJson(set);
	}

	static byte[] icon(Color colour) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 96; x++)
			for (int y = 0; y < 96; y++)
				image.setRGB(x, y, colour.getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("Cross-promo server on http://localhost:" + port + PROJECT);
	}
}
