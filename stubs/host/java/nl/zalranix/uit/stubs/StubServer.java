/*
 * Answers each request in handle from its Host header, with any port removed, and its path.
 * Festival files go to Festival, and API paths go to builders that write XML or HTML strings from
 * the rows of the data files. A null body becomes a 404, and any exception becomes a 500 with the
 * stack trace printed. allEvents expands each production over its comma-separated day offsets into
 * Ev entries with id production-day, sorted by start and then id. matches applies the query's
 * filters, events pages the result with start (default 0) and rows (default 20), and genres lists
 * the matching head genres once each, sorted. The synchronized start and stop share the static
 * server and executor, and set or clear the proxy properties.
 */
package nl.zalranix.uit.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the two servers the app calls, which can't be reached here: the guide's event API
 * (host api.uit-regio.example: regions, events, locations, genres, featured items, images, web
 * pages) and the festival update server (host www.festival-updates.example, /uitmarkt/iphone2/,
 * see Festival). It listens on 127.0.0.1 and start() points the JVM's HTTP proxy at it, so the app's
 * URLs stay as they are and each request is answered by its Host header and path. Every answer is
 * computed from the request and the text files in stubs/data, dates counted from the day it runs.
 */
public class StubServer {
	public static final String API_HOST = "api.uit-regio.example";
	public static final String FESTIVAL_HOST = "www.festival-updates.example";
	static final String API = "http://" + API_HOST + "/";
	static final File DATA = new File("stubs/data");

	private static final DateTimeFormatter GMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

	private static HttpServer server;
	private static ExecutorService executor;

	/**
	 * Starts the server once on a free port of 127.0.0.1, sets http.proxyHost and http.proxyPort to
	 * it and returns the port.
	 */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", StubServer::handle);
			executor = Executors.newCachedThreadPool();
			server.setExecutor(executor);
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		return port;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdown();
			server = null;
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = null;
			String type = "text/xml; charset=UTF-8";

			if (host.equals(FESTIVAL_HOST) && path.startsWith(Festival.PATH)) {
				String file = path.substring(Festival.PATH.length());
				type = file.endsWith(".png") ? "image/png" : file.endsWith(".zip") ? "application/zip" : type;
				body = Festival.file(file);
			} else if (host.equals(API_HOST)) {
				if (path.equals("/regions")) {
					body = utf8(regions());
				} else if (path.equals("/events")) {
					body = utf8(events(q));
				} else if (path.equals("/locations")) {
					body = utf8(locations(q));
				} else if (path.equals("/genres")) {
					body = utf8(genres(q));
				} else if (path.equals("/featured")) {
					body = utf8(featured(q));
				} else if (path.startsWith("/images/") && path.endsWith(".png")) {
					type = "image/png";
					body = png(path.substring("/images/".length()));
				} else if (path.startsWith("/pages/")) {
					type = "text/html; charset=UTF-8";
					String page = page(path.split("/"));
					body = page == null ? null : utf8(page);
				}
			}

			if (body == null) {
				send(ex, 404, "text/plain", utf8("Not found: " + host + path));
			} else {
				send(ex, 200, type, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", utf8(e.toString()));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	/**
	 * The lines of a data file split at '|', leaving out blank lines and '#' comments.
	 */
	static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(DATA, file).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	/**
	 * A plain placeholder PNG in one colour taken from the name.
	 */
	static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(480, 240, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[480 * 240];
		Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
		image.setRGB(0, 0, 480, 240, pixels, 0, 480);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static String attr(String name, String value) {
		return " " + name + "=\"" + esc(value) + "\"";
	}

	private static void el(StringBuilder x, String name, String text) {
		if (text.isEmpty()) {
			x.append('<').append(name).append("/>");
		} else {
			x.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
		}
	}

	// regions.txt: id|name|colour|lat|long|lastminute|hashtag|lmts start|lmts fixed|lmts text
	private static String regions() throws IOException {
		StringBuilder x = new StringBuilder("<regions>");
		for (String[] r : rows("regions.txt")) {
			String pages = API + "pages/" + r[0] + "/";
			x.append("<region").append(attr("id", r[0])).append(attr("name", r[1])).append(attr("color", r[2]))
					.append(attr("lat", r[3])).append(attr("long", r[4]))
					.append(attr("url-about", pages + "about.html")).append(attr("url-tickets", pages + "tickets.html"))
					.append(attr("url-featured", API + "featured?region=" + r[0])).append(attr("url-colofon", pages + "colofon.html"))
					.append(attr("lastminute", r[5])).append(attr("hashtag", r[6]))
					.append(attr("share-event-url-prefix", "http://www.uit-regio.example/event/")).append(attr("tickets-title", "Over Uit " + r[1])).append('>');
			if (!r[9].isEmpty()) {
				x.append("<lmts").append(attr("search-start-time", r[7])).append(attr("search-use-fixed-start-time", r[8]))
						.append(attr("url-more-info", pages + "lmts.html")).append(attr("background-retina", API + "images/lmts-" + r[0] + ".png"))
						.append('>').append(esc(r[9])).append("</lmts>");
			}
			x.append("</region>");
		}
		return x.append("</regions>").toString();
	}

	private static Map<String, String[]> locationsById() throws IOException {
		Map<String, String[]> locations = new HashMap<>();
		for (String[] l : rows("locations.txt")) {
			locations.put(l[0], l);
		}
		return locations;
	}

	/**
	 * One play date of a production in events.txt.
	 */
	private static class Ev {
		String id;
		String[] p;
		String[] location;
		ZonedDateTime start;
		ZonedDateTime end;
	}

	// events.txt: production|location|type|days|start|minutes|title|artist|head|sub|price|status|lastminute|description
	private static List<Ev> allEvents() throws IOException {
		Map<String, String[]> locations = locationsById();
		List<Ev> events = new ArrayList<>();
		for (String[] p : rows("events.txt")) {
			for (String day : p[3].split(",")) {
				Ev e = new Ev();
				e.id = p[0] + "-" + day;
				e.p = p;
				e.location = locations.get(p[1]);
				e.start = LocalDate.now().plusDays(Integer.parseInt(day)).atTime(LocalTime.parse(p[4])).atZone(ZoneId.systemDefault());
				e.end = e.start.plusMinutes(Long.parseLong(p[5]));
				events.add(e);
			}
		}
		events.sort(Comparator.comparing((Ev e) -> e.start).thenComparing(e -> e.id));
		return events;
	}

	private static boolean matches(Ev e, Map<String, String> q) {
		String v;
		if ((v = q.get("region")) != null && !e.location[1].equals(v)) {
			return false;
		}
		if ((v = q.get("genre")) != null && !e.p[8].equals(v)) {
			return false;
		}
		if ((v = q.get("location")) != null && !e.location[0].equals(v)) {
			return false;
		}
		if ((v = q.get("from")) != null) {
			ZonedDateTime from = v.contains("T") ? LocalDateTime.parse(v).atZone(ZoneId.systemDefault())
					: LocalDate.parse(v).atStartOfDay(ZoneId.systemDefault());
			if (e.start.isBefore(from)) {
				return false;
			}
		}
		if ("1".equals(q.get("lastminute")) && !e.p[12].equals("1")) {
			return false;
		}
		if ((v = q.get("production")) != null && !e.p[0].equals(v)) {
			return false;
		}
		if ((v = q.get("ids")) != null && !Arrays.asList(v.split(",")).contains(e.id)) {
			return false;
		}
		if ((v = q.get("q")) != null) {
			String text = String.join(" ", e.p[6], e.p[13], e.p[7], e.location[2], e.p[8], e.p[9]).toLowerCase(Locale.ROOT);
			for (String word : v.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
				if (!text.contains(word)) {
					return false;
				}
			}
		}
		return true;
	}

	private static String events(Map<String, String> q) throws IOException {
		List<Ev> found = new ArrayList<>();
		for (Ev e : allEvents()) {
			if (matches(e, q)) {
				found.add(e);
			}
		}
		int start = Integer.parseInt(q.getOrDefault("start", "0"));
		int rows = Integer.parseInt(q.getOrDefault("rows", "20"));
		StringBuilder x = new StringBuilder("<response><events").append(attr("start", "" + start)).append(attr("rows", "" + rows))
				.append(attr("numfound", "" + found.size())).append('>');
		for (int i = start; i < Math.min(found.size(), start + rows); i++) {
			event(x, found.get(i));
		}
		return x.append("</events></response>").toString();
	}

	// locations.txt: cidn|region|name|type|street|number|addition|zip|city|lat|long|phone|website
	private static void event(StringBuilder x, Ev e) {
		String[] p = e.p;
		String[] l = e.location;
		x.append("<event").append(attr("eventcidn", e.id)).append(attr("productioncidn", p[0])).append(attr("eventtype", p[2])).append('>');
		x.append("<location").append(attr("locationcidn", l[0])).append('>');
		el(x, "title", l[2]);
		el(x, "sortname", sortName(l[2]));
		el(x, "type", l[3]);
		el(x, "shortdescription", "");
		el(x, "longdescription", "");
		el(x, "url", "http://" + l[12]);
		x.append("<address><physical><street").append(attr("number", l[5])).append(attr("addition", l[6])).append('>').append(esc(l[4])).append("</street>");
		el(x, "zipcode", l[7]);
		el(x, "city", l[8]);
		x.append("<geocode>");
		el(x, "latitude", l[9]);
		el(x, "longitude", l[10]);
		x.append("</geocode></physical></address><contactinfo>");
		el(x, "overall", l[11]);
		x.append("</contactinfo><media/></location>");
		x.append("<medewerkers><medewerker position=\"gezelschappen\"").append(attr("lastName", p[7])).append("/></medewerkers>");
		x.append("<calendar>");
		el(x, "startdatetime", GMT.format(e.start));
		el(x, "enddatetime", GMT.format(e.end));
		x.append("</calendar><eventdetail>");
		el(x, "title", p[6]);
		int dot = p[13].indexOf(". ");
		el(x, "shortdescription", dot < 0 ? p[13] : p[13].substring(0, dot + 1));
		el(x, "longdescription", p[13]);
		el(x, "notes", "");
		x.append("<media><medium type=\"afbeelding\">");
		el(x, "hlink", API + "images/" + p[0] + ".png");
		el(x, "title", p[6]);
		el(x, "description", "");
		x.append("</medium></media></eventdetail><eventcategories><genres><genre>");
		el(x, "headgenre", p[8]);
		el(x, "subgenre", p[9]);
		x.append("</genre></genres></eventcategories><pricetags>");
		if (!p[10].isEmpty()) {
			String[] price = p[10].split("-");
			priceTag(x, "Regulier", price[0], price[price.length - 1]);
			if (p[12].equals("1")) {
				String half = String.format(Locale.US, "%.2f", Double.parseDouble(price[0]) / 2);
				priceTag(x, "Last minute", half, half);
			}
		}
		x.append("</pricetags>");
		el(x, "status", p[11]);
		x.append("</event>");
	}

	private static void priceTag(StringBuilder x, String name, String lower, String upper) {
		x.append("<pricetag>");
		el(x, "name", name);
		el(x, "lower", lower);
		el(x, "upper", upper);
		x.append("<info/><ticketInfo/><contact-number/></pricetag>");
	}

	private static String sortName(String name) {
		return name.replaceFirst("^(De|Het) ", "");
	}

	private static String locations(Map<String, String> q) throws IOException {
		StringBuilder x = new StringBuilder("<locations>");
		for (String[] l : rows("locations.txt")) {
			if (q.get("region") != null && !l[1].equals(q.get("region"))) {
				continue;
			}
			x.append("<location>");
			el(x, "cidn", l[0]);
			el(x, "type", l[3]);
			el(x, "telephone", l[11]);
			x.append("<language locale=\"nl_NL\">");
			el(x, "name", l[2]);
			el(x, "sortname", sortName(l[2]));
			x.append("<short-description/><description/></language>");
			el(x, "url", l[12]);
			el(x, "latitude", l[9]);
			el(x, "longitude", l[10]);
			el(x, "postal-code", l[7]);
			x.append("<street>");
			el(x, "name", l[4]);
			el(x, "number", l[5]);
			el(x, "addition", l[6]);
			x.append("</street>");
			el(x, "city", l[8]);
			x.append("</location>");
		}
		return x.append("</locations>").toString();
	}

	private static String genres(Map<String, String> q) throws IOException {
		Set<String> genres = new TreeSet<>();
		for (Ev e : allEvents()) {
			if (matches(e, q)) {
				genres.add(e.p[8]);
			}
		}
		StringBuilder x = new StringBuilder("<genres>");
		for (String genre : genres) {
			el(x, "genre", genre);
		}
		return x.append("</genres>").toString();
	}

	// featured.txt: region|production|title|subtitle|button label|description
	private static String featured(Map<String, String> q) throws IOException {
		StringBuilder x = new StringBuilder("<featured>");
		for (String[] f : rows("featured.txt")) {
			if (q.get("region") != null && !f[0].equals(q.get("region"))) {
				continue;
			}
			x.append("<event").append(attr("productioncidn", f[1])).append("><featuredetail>");
			el(x, "title", f[2]);
			el(x, "subtitle", f[3]);
			el(x, "description", f[5]);
			el(x, "buttonlabel", f[4]);
			el(x, "image", API + "images/featured-" + f[1] + ".png");
			x.append("</featuredetail></event>");
		}
		return x.append("</featured>").toString();
	}

	/**
	 * /pages/REGION/KIND.html: about, tickets, colofon, or lmts (the last-minute sale points).
	 */
	private static String page(String[] path) throws IOException {
		String[] region = null;
		for (String[] r : rows("regions.txt")) {
			if (path.length == 4 && r[0].equals(path[2])) {
				region = r;
			}
		}
		if (region == null) {
			return null;
		}
		String kind = path[3].replace(".html", "");
		StringBuilder list = new StringBuilder("<ul>");
		for (String[] l : rows("locations.txt")) {
			if (l[1].equals(region[0])) {
				list.append("<li>").append(esc(l[2] + ", " + l[4] + " " + l[5] + l[6] + ", " + l[11])).append("</li>");
			}
		}
		list.append("</ul>");
		String title;
		String text;
		if (kind.equals("about")) {
			title = "Over Uit in " + region[1];
			text = "<p>Alles wat er te doen is in " + esc(region[1]) + ": theater, muziek, film en meer.</p>";
		} else if (kind.equals("tickets")) {
			title = "Tickets in " + region[1];
			text = "<p>Kaartjes koop je bij de locaties zelf:</p>" + list;
		} else if (kind.equals("colofon")) {
			title = "Colofon";
			text = "<p>Uit in " + esc(region[1]) + " is een uitgave van de uitburo's van de regio.</p>";
		} else if (kind.equals("lmts")) {
			title = "Last minute verkooppunten in " + region[1];
			text = "<p>Last minute kaartjes voor vandaag koop je bij:</p>" + list;
		} else {
			return null;
		}
		return "<html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + text + "</body></html>";
	}
}
