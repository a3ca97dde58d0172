package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the social networks that tellador.Fb_Tw_Activity calls at its fixed https URLs:
 * the Facebook Graph page feed (graph.facebook.com), Twitter's app-only token and user timeline
 * (api.twitter.com) and the tweets' profile images (pbs.twimg.com). The run maps those names to
 * 127.0.0.1 (-Djdk.net.hosts.file=.../tls/hosts) and trusts this server's self-signed
 * certificate (-Djavax.net.ssl.trustStore=.../tls/trust.p12); the server listens on
 * 127.0.0.1:443 in a JVM of its own, since Robolectric's Conscrypt breaks a TLS server inside
 * the test JVM. It answers from its stored apps, pages, users and posts (social/facebook.json,
 * social/twitter.json) and the bearer tokens it has issued.
 */
public final class SocialStandIn {

	private static final String STARTED = "standin.social.started";

	private final JSONObject facebook;
	private final JSONObject twitter;
	/** consumer key -> the bearer token issued to it (one per app, as Twitter does) */
	private final Map<String, String> tokens = new HashMap<String, String>();

	SocialStandIn(JSONObject facebook, JSONObject twitter) {
		this.facebook = facebook;
		this.twitter = twitter;
	}

	/** Starts the server in its own JVM, once per JVM; it ends when this JVM ends. */
	public static synchronized void start() {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		try {
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			final Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
					SocialStandIn.class.getName()).redirectErrorStream(true).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
			String line = out.readLine();
			if ("BUSY".equals(line)) {
				System.out.println("SocialStandIn: 127.0.0.1:443 is taken, using the stand-in already there");
			} else if (!"READY".equals(line)) {
				throw new IllegalStateException("social stand-in did not start: " + line);
			}
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			System.setProperty(STARTED, "true");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Own-JVM mode: serves on 127.0.0.1:443 until stdin closes. */
	public static void main(String[] args) throws Exception {
		SocialStandIn standIn = new SocialStandIn(new JSONObject(resource("social/facebook.json")),
				new JSONObject(resource("social/twitter.json")));
		HttpsServer server;
		try {
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (BindException e) {
			System.out.println("BUSY");
			return;
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(SocialStandIn.class.getClassLoader().getResourceAsStream("tls/server.p12"), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", standIn::handle);
		server.start();
		System.out.println("READY");
		System.out.flush();
		while (System.in.read() != -1) {
		}
		System.exit(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			if (host.equals("graph.facebook.com") && ex.getRequestMethod().equals("GET")) {
				graphFeed(ex, path, query);
			} else if (host.equals("api.twitter.com") && path.equals("/oauth2/token") && ex.getRequestMethod().equals("POST")) {
				token(ex);
			} else if (host.equals("api.twitter.com") && path.equals("/1.1/statuses/user_timeline.json")) {
				timeline(ex, query);
			} else if (host.equals("pbs.twimg.com") && path.startsWith("/profile_images/")) {
				InputStream in = SocialStandIn.class.getClassLoader()
						.getResourceAsStream("social/" + path.substring("/profile_images/".length()).replace("/", ""));
				if (in == null) {
					send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "image/png", in.readAllBytes());
				}
			} else {
				json(ex, 404, twitterError(34, "Sorry, that page does not exist."));
			}
		} catch (JSONException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** GET /{page-id}/feed?access_token={app-id}|{app-secret}: the page's posts, newest first. */
	private void graphFeed(HttpExchange ex, String path, Map<String, String> query) throws IOException, JSONException {
		JSONObject app = facebook.getJSONObject("app");
		if (!(app.getString("id") + "|" + app.getString("secret")).equals(query.get("access_token"))) {
			json(ex, 400, graphError("Invalid OAuth access token.", "OAuthException", 190));
			return;
		}
		String[] parts = path.split("/");
		JSONObject page = null;
		JSONArray pages = facebook.getJSONArray("pages");
		for (int i = 0; parts.length == 3 && parts[2].equals("feed") && i < pages.length(); i++) {
			if (pages.getJSONObject(i).getString("id").equals(parts[1])) {
				page = pages.getJSONObject(i);
			}
		}
		if (page == null) {
			json(ex, 404, graphError("Unsupported get request.", "GraphMethodException", 100));
			return;
		}
		List<JSONObject> posts = list(page.getJSONArray("posts"));
		posts.sort((a, b) -> b.optString("created_time").compareTo(a.optString("created_time")));
		JSONArray data = new JSONArray();
		for (JSONObject post : posts) {
			// Each post carries only created_time and message or story, and the response is a bare
			// data array; the Graph API feed also gives each post its id and adds a paging object,
			// neither of which this stub sends.
			JSONObject out = new JSONObject();
			out.put("created_time", post.getString("created_time"));
			for (String key : new String[] { "message", "story" }) {
				if (post.has(key)) {
					out.put(key, post.getString(key));
				}
			}
			data.put(out);
		}
		json(ex, 200, new JSONObject().put("data", data));
	}

	/** POST /oauth2/token, Basic consumer key:secret, grant_type=client_credentials: the app's bearer token. */
	private void token(HttpExchange ex) throws IOException, JSONException {
		Map<String, String> body = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
		String key = null;
		if (auth.startsWith("Basic ")) {
			try {
				String[] pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
				JSONObject consumer = twitter.getJSONObject("consumer");
				if (pair.length == 2 && URLDecoder.decode(pair[0], "UTF-8").equals(consumer.getString("key"))
						&& URLDecoder.decode(pair[1], "UTF-8").equals(consumer.getString("secret"))) {
					key = consumer.getString("key");
				}
			} catch (IllegalArgumentException e) {
				key = null;
			}
		}
		if (key == null || !"client_credentials".equals(body.get("grant_type"))) {
			json(ex, 403, twitterError(99, "Unable to verify your credentials"));
			return;
		}
		String token;
		synchronized (tokens) {
			token = tokens.get(key);
			if (token == null) {
				byte[] random = new byte[30];
				new SecureRandom().nextBytes(random);
				token = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
				tokens.put(key, token);
			}
		}
		// The body holds only access_token; Twitter's token endpoint also returns token_type set
		// to bearer, which this stub leaves out.
		json(ex, 200, new JSONObject().put("access_token", token));
	}

	/** GET /1.1/statuses/user_timeline.json?screen_name=..[&include_rts=1], Bearer token: newest first. */
	private void timeline(HttpExchange ex, Map<String, String> query) throws IOException, JSONException {
		String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
		synchronized (tokens) {
			if (!auth.startsWith("Bearer ") || !tokens.containsValue(auth.substring(7).trim())) {
				json(ex, 401, twitterError(89, "Invalid or expired token."));
				return;
			}
		}
		JSONObject user = null;
		JSONArray users = twitter.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("screen_name").equalsIgnoreCase(String.valueOf(query.get("screen_name")))) {
				user = users.getJSONObject(i);
			}
		}
		if (user == null) {
			json(ex, 404, twitterError(34, "Sorry, that page does not exist."));
			return;
		}
		boolean retweets = "1".equals(query.get("include_rts")) || "true".equals(query.get("include_rts"));
		List<JSONObject> tweets = list(twitter.getJSONArray("tweets"));
		tweets.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
		JSONArray out = new JSONArray();
		for (JSONObject tweet : tweets) {
			boolean retweet = tweet.has("retweet_of");
			if (!tweet.getString("user").equals(user.getString("screen_name")) || (retweet && !retweets)) {
				continue;
			}
			// Each tweet holds only created_at, text and the user's screen name and image URL, and
			// every matching tweet is returned; Twitter's user_timeline returns full tweet
			// objects, including id and id_str, and returns 20 tweets unless count asks for more,
			// up to 200.
			JSONObject t = new JSONObject();
			t.put("created_at", tweet.getString("created_at"));
			t.put("text", retweet ? "RT @" + tweet.getString("retweet_of") + ": " + tweet.getString("text") : tweet.getString("text"));
			t.put("user", new JSONObject().put("screen_name", user.getString("screen_name"))
					.put("profile_image_url_https", "https://pbs.twimg.com/profile_images/" + user.getString("profile_image")));
			out.put(t);
		}
		send(ex, 200, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject graphError(String message, String type, int code) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
	}

	private static JSONObject twitterError(int code, String message) throws JSONException {
		return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message)));
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static Map<String, String> form(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** One line of JSON, as the networks answer (Fb_Tw_Activity stops reading at the first empty line). */
	private static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
		send(ex, status, "application/json;charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static String resource(String name) throws IOException {
		return new String(SocialStandIn.class.getClassLoader().getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
	}
}
