package catserver;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

/** The category server stores uploaded categorizations and answers queries from them. */
public class CategoryServerTest {
	/** Posts the fields the way the app does (DefaultHttpClient, UrlEncodedFormEntity's default charset). */
	private static String post(HttpServer server, String php, String... kv) throws IOException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			form.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		HttpPost post = new HttpPost("http://127.0.0.1:" + server.getAddress().getPort()
				+ "/autoapporganizer/" + php);
		post.setEntity(new UrlEncodedFormEntity(form));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			return EntityUtils.toString(client.execute(post).getEntity(), StandardCharsets.UTF_8);
		} finally {
			client.close();
		}
	}

	private static String upload(HttpServer server, String device, String apps) throws IOException {
		return post(server, "upload_h2.php", "d", device, "v", "1", "free", "FREE", "vnm", "1.0",
				"vnr", "10", "simloc", "na", "netloc", "na",
				"x", "~~APPS~~\n" + apps + "~~ENDAPPS~~\n");
	}

	private static String query(HttpServer server) throws IOException {
		return post(server, "get_app_cat.php", "d", "dev3", "l", "'GAMES','INTERNET','FUN'",
				"p", "'com.a','com.b','com.c','com.d'");
	}

	@Test
	public void uploadsAndStartTableAnswerTheMostFrequentAskedSpec() throws Exception {
		Path table = Files.createTempFile("cattable", ".txt");
		Files.write(table, "com.a##GAMES\ncom.a##TOOLS\ncom.c##TOOLS\ncom.d##GAMES\n".getBytes(StandardCharsets.UTF_8));
		// com.a: GAMES 1, TOOLS 3 (not asked), INTERNET 2, FUN 1 -> INTERNET; com.b has nothing,
		// com.c only a spec not asked for; com.d comes from the start table.
		String expected = ":AAO_RESP:\ncom.a##INTERNET\ncom.d##GAMES\n:AAO_RESP:\n";
		HttpServer server = CategoryServer.start(0, 57, table);
		try {
			assertEquals("OK##57##", upload(server, "dev1",
					"com.a##Äpp A##1700000000##$TOOLS$INTERNET##$Tools$Internet\n"
					+ "com.b##App B##1700000001##$null##$null\n"
					+ "com.c##App C##1700000002##$TOOLS##$Tools\n"));
			upload(server, "dev2", "com.a##App A##1700000003##$INTERNET$FUN$TOOLS##$Internet$Fun$Tools\n");
			assertEquals(expected, query(server));
		} finally {
			server.stop(0);
		}

		// A new server started on the same table finds the uploads appended to it.
		server = CategoryServer.start(0, 57, table);
		try {
			assertEquals(expected, query(server));
		} finally {
			server.stop(0);
			Files.delete(table);
		}
	}
}
