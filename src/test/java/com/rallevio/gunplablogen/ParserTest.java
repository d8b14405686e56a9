/*
 * Feeds the parsers answers that the stub never gives, from a small local server or from a string.
 * It checks that broken items are skipped, or make the whole list null, and that each helper gives
 * null when its request fails.
 */
package com.rallevio.gunplablogen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.JsonReader;

import com.rallevio.gunplablogen.bean.YouTubeVo;
import com.rallevio.gunplablogen.helper.FlickrOpenApi;
import com.rallevio.gunplablogen.helper.GoogleOpenApiHelper;
import com.rallevio.gunplablogen.helper.ImageHelper;
import com.rallevio.gunplablogen.helper.YouTubeApiHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ParserTest extends AppTest {

	/** A server that answers every request with this body, for answers that the stub never gives. */
	static HttpServer answering(String body) throws Exception {
		// Port 0 lets the system pick a free port, and every request gets the same 200 answer.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// Points all the helper addresses at this server in place of the stub.
		useServices("http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	@Test
	public void malformedItemsAreSkipped() throws Exception {
		// The empty object is dropped and the unknown array is skipped over, so the first item has
		// title t.
		JsonReader posts = new JsonReader(new StringReader("[{}, {\"title\": \"t\", \"extra\": [1]}]"));
		assertEquals("t", GoogleOpenApiHelper.readBlogList(posts).get(0).title);

		// The item whose id has no videoId is dropped, which leaves one video.
		HttpServer server = answering("{\"items\": [{\"id\": {}}, {\"id\": {\"videoId\": \"v\"}, \"snippet\": "
				+ "{\"title\": \"t\", \"description\": \"d\", \"thumbnails\": {\"default\": {\"url\": \"u\"}}}}]}");
		ArrayList<YouTubeVo> videos = YouTubeApiHelper.getYouTubeListEx("zaku");
		assertEquals(1, videos.size());
		assertEquals("v", videos.get(0).id);
		server.stop(0);

		// An empty duration reads as 0.
		server = answering("<feed><entry><id>a</id><media:group><yt:duration/></media:group></entry></feed>");
		assertEquals(0, YouTubeApiHelper.getYouTubeList(null).get(0).duration);
		server.stop(0);

		// The second photo has no farm, server or secret, and that makes the whole list null.
		server = answering("<rsp><photos><photo id='1' farm='1' server='1' secret='s'/><photo id='2'/></photos></rsp>");
		assertNull(FlickrOpenApi.getImageList(1, "GUNPLA"));
		server.stop(0);
	}

	@Test
	public void failedRequestsGiveNull() {
		stub.addPhoto("1", "10", "p", "s", "GUNPLA");
		// A photo that the stub doesn't hold gives null.
		assertNull(ImageHelper.getImage(stub.url() + "/farm1/10/unknown_s_s.jpg"));
		// With the stub stopped, every fetch fails.
		stub.stop();
		assertNull(YouTubeApiHelper.getYouTubeListEx(null));
		assertNull(YouTubeApiHelper.getYouTubeList(null));
		assertNull(FlickrOpenApi.getImageList(1, "GUNPLA"));
		assertNull(ImageHelper.getImage(stub.url() + "/farm1/10/p_s_s.jpg"));
	}
}
