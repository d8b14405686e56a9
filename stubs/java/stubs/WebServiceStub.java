/*
 * Stand-in for the web services that the app reads and that can't be reached here: the blog
 * search, the YouTube search and its older video feed, the Flickr photo search, and the hosts of
 * the Flickr photos and the video thumbnails. One server on 127.0.0.1 holds the posts, videos and
 * photos that its caller gives it, finds those whose text holds every word of a query (case
 * aside), pages them as asked, and makes the images that the addresses ask for.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class WebServiceStub {

	/** Results on one page of the blog search. */
	static final int BLOG_PAGE_SIZE = 8;

	final HttpServer server;
	// title, content, author, blogUrl, postUrl, publishedDate
	final List<String[]> posts = new ArrayList<String[]>();
	// id, title, description, author, seconds; added later is newer
	final List<String[]> videos = new ArrayList<String[]>();
	// farm, server, id, secret, title
	final List<String[]> photos = new ArrayList<String[]>();
	// image addresses less their size part
	final Set<String> images = new HashSet<String>();

	public WebServiceStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				answer(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	/** The server's address, such as http://127.0.0.1:40000 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** publishedDate is yyyyMMddHHmm, as the blog search gave it. */
	public synchronized void addPost(String title, String content, String author, String blogUrl,
			String postUrl, String publishedDate) {
		posts.add(new String[] { title, content, author, blogUrl, postUrl, publishedDate });
	}

	public synchronized void addVideo(String id, String title, String description, String author,
			int seconds) {
		videos.add(new String[] { id, title, description, author, String.valueOf(seconds) });
		images.add("/vi/" + id);
	}

	public synchronized void addPhoto(String farm, String serverId, String id, String secret,
			String title) {
		photos.add(new String[] { farm, serverId, id, secret, title });
		images.add("/farm" + farm + "/" + serverId + "/" + id + "_" + secret);
	}

	/** Answers one request at a time, holding this object: a caller that holds it holds the answers back. */
	synchronized void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		if (path.endsWith("/search/blogs")) {
			send(exchange, 200, "application/json", blogs(query).getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/youtube/v3/search")) {
			send(exchange, 200, "application/json", videoSearch(query).getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/feeds/api/videos")) {
			send(exchange, 200, "application/atom+xml", videoFeed(query).getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/services/rest/")) {
			send(exchange, 200, "text/xml", photoSearch(query).getBytes(StandardCharsets.UTF_8));
		} else {
			byte[] image = image(path);
			if (image == null) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, "image/jpeg", image);
			}
		}
	}

	String blogs(Map<String, String> query) throws JSONException {
		List<String[]> found = find(posts, query.get("q"), 0, 2);
		int start = Integer.parseInt(query.get("start"));
		JSONArray results = new JSONArray();
		for (int i = start; i < found.size() && i < start + BLOG_PAGE_SIZE; i++) {
			String[] post = found.get(i);
			results.put(new JSONObject().put("title", post[0]).put("content", post[1])
					.put("author", post[2]).put("blogUrl", post[3]).put("postUrl", post[4])
					.put("publishedDate", post[5]));
		}
		return new JSONObject().put("responseData", new JSONObject().put("results", results))
				.put("responseStatus", 200).toString();
	}

	String videoSearch(Map<String, String> query) throws JSONException {
		// The real YouTube search orders results by relevance unless asked otherwise. Here only
		// title and description are matched, matches come newest first, and every parameter except
		// q and maxResults is ignored.
		List<String[]> found = newestFirst(find(videos, query.get("q"), 1, 3));
		int max = Integer.parseInt(query.get("maxResults"));
		JSONArray items = new JSONArray();
		for (int i = 0; i < found.size() && i < max; i++) {
			String[] video = found.get(i);
			JSONObject thumbnail = new JSONObject().put("url", thumbnailUrl(video[0]));
			items.put(new JSONObject().put("id", new JSONObject().put("videoId", video[0]))
					.put("snippet", new JSONObject().put("title", video[1]).put("description", video[2])
							.put("thumbnails", new JSONObject().put("default", thumbnail))));
		}
		return new JSONObject().put("items", items).toString();
	}

	String videoFeed(Map<String, String> query) {
		List<String[]> found = newestFirst(find(videos, query.get("q"), 1, 3));
		int max = Integer.parseInt(query.get("max-results"));
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
				+ "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'"
				+ " xmlns:yt='http://gdata.youtube.com/schemas/2007'>");
		for (int i = 0; i < found.size() && i < max; i++) {
			String[] video = found.get(i);
			xml.append("<entry><id>").append(esc(video[0])).append("</id><title>").append(esc(video[1]))
					.append("</title><content>").append(esc(video[2]))
					.append("</content><link rel='alternate' href='")
					.append(esc("http://www.youtube.com/watch?v=" + video[0]))
					.append("'/><author><name>").append(esc(video[3]))
					.append("</name></author><media:group><media:thumbnail url='")
					.append(esc(thumbnailUrl(video[0]))).append("'/><yt:duration seconds='")
					.append(video[4]).append("'/></media:group></entry>");
		}
		return xml.append("</feed>").toString();
	}

	String photoSearch(Map<String, String> query) {
		// Flickr's text search also matches descriptions and tags, and by default sorts by newest
		// posted. Here only the title is matched, and matches keep the order they were added in.
		List<String[]> found = find(photos, query.get("text"), 4, 5);
		int page = Integer.parseInt(query.get("page"));
		int perPage = Integer.parseInt(query.get("per_page"));
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8'?><rsp stat='ok'>"
				+ "<photos page='" + page + "' perpage='" + perPage + "' total='" + found.size() + "'>");
		for (int i = (page - 1) * perPage; i < found.size() && i < page * perPage; i++) {
			String[] photo = found.get(i);
			xml.append("<photo id='").append(esc(photo[2])).append("' secret='").append(esc(photo[3]))
					.append("' server='").append(esc(photo[1])).append("' farm='").append(esc(photo[0]))
					.append("' title='").append(esc(photo[4])).append("'/>");
		}
		return xml.append("</photos></rsp>").toString();
	}

	/** A made image of the size that the address's last part asks for, or null for an unknown one. */
	byte[] image(String path) throws IOException {
		int cut = Math.max(path.lastIndexOf('_'), path.lastIndexOf('/'));
		String size = path.substring(cut + 1);
		int width, height;
		if ("s.jpg".equals(size)) {
			width = 75;
			height = 75;
		} else if ("z.jpg".equals(size)) {
			// Flickr's z size is 640 on its longest side, so its height follows the photo. Here
			// every z image is 640 by 480.
			width = 640;
			height = 480;
		} else if ("default.jpg".equals(size)) {
			width = 120;
			height = 90;
		} else {
			return null;
		}
		if (!images.contains(path.substring(0, cut))) {
			return null;
		}
		// Real hosts serve the photo or thumbnail itself. Here every image is one flat colour
		// taken from the path's hash, so the same address always gives the same picture.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int color = path.hashCode() & 0xFFFFFF;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, color);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	String thumbnailUrl(String videoId) {
		return url() + "/vi/" + videoId + "/default.jpg";
	}

	/** The items whose fields from..to-1 hold every word of the query, in the order given. */
	static List<String[]> find(List<String[]> items, String query, int from, int to) {
		List<String> wanted = words(query);
		List<String[]> found = new ArrayList<String[]>();
		for (String[] item : items) {
			List<String> text = words(String.join(" ", Arrays.copyOfRange(item, from, to)));
			if (text.containsAll(wanted)) {
				found.add(item);
			}
		}
		return found;
	}

	static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		for (String word : (text == null ? "" : text).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		return words;
	}

	static List<String[]> newestFirst(List<String[]> items) {
		List<String[]> list = new ArrayList<String[]>(items);
		Collections.reverse(list);
		return list;
	}

	static Map<String, String> parse(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	static String esc(String text) {
		return (text == null ? "" : text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
