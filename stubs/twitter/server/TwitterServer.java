// Stand-in for Twitter, a sign-in service that is not rebuilt: a plain in-memory server (JDK com.sun.net.httpserver) for
// what twitter4j sends when the app signs in and shares: the OAuth 1.0a request token, the authentication page, the
// access token, and statuses/update.json. Nobody is signed in on its authentication page unless a test's own call
// (signIn) says who is; only then does the page send the browser on to the callback with a verifier. Each posted
// status is kept. Tests start it on loopback and point twitter4j's settings (twitter4j.oauth.*URL, restBaseURL) at it.
package twitter.server;

import bucket.server.BucketServer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer implements HttpHandler
{
	private static final Pattern kOAuthParam = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private HttpServer http;
	private String signedIn; // screen name of the user signed in on the authentication page, or null
	private final Map<String, String> callbacks = new HashMap<String, String>(); // request token -> callback URL
	private final Map<String, String[]> verified = new HashMap<String, String[]>(); // request token -> {verifier, screen name}
	private final Map<String, String> accessTokens = new HashMap<String, String>(); // access token -> screen name
	private final List<String> statuses = new ArrayList<String>();
	private long nextId = 1;

	/** Starts on loopback; returns the base address (the REST API lies under base + "/1.1/"). */
	public String start(int port) throws IOException
	{
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this);
		http.start();
		return "http://localhost:" + http.getAddress().getPort();
	}

	public void stop()
	{
		http.stop(0);
	}

	/** A test's own call: the user signed in on the authentication page (null: nobody). */
	public synchronized void signIn(String screenName)
	{
		signedIn = screenName;
	}

	/** The texts of the statuses posted so far, oldest first. */
	public synchronized List<String> statuses()
	{
		return new ArrayList<String>(statuses);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String out;
		int code = 200;
		String type = "application/x-www-form-urlencoded";
		synchronized (this)
		{
			// the query's and the form's parameters, and the OAuth ones of the Authorization header
			Map<String, String> params = BucketServer.query(exchange.getRequestURI().getRawQuery());
			params.putAll(BucketServer.query(new String(BucketServer.readAll(exchange.getRequestBody()), "UTF-8")));
			params.putAll(oauth(exchange.getRequestHeaders().getFirst("Authorization")));
			String token = params.get("oauth_token");
			if (path.equals("/oauth/request_token") && params.containsKey("oauth_consumer_key"))
			{
				token = UUID.randomUUID().toString();
				callbacks.put(token, params.get("oauth_callback"));
				out = "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true";
			}
			else if (path.equals("/oauth/authenticate"))
			{
				type = "text/html; charset=utf-8";
				out = "<html><body>Sign in to Twitter</body></html>";
				if (callbacks.containsKey(token) && signedIn != null)
				{
					String verifier = UUID.randomUUID().toString();
					verified.put(token, new String[] {verifier, signedIn});
					exchange.getResponseHeaders().set("Location", callbacks.remove(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
					code = 302;
				}
			}
			else if (path.equals("/oauth/access_token") && verified.containsKey(token)
					&& verified.get(token)[0].equals(params.get("oauth_verifier")))
			{
				String screenName = verified.remove(token)[1];
				long userId = nextId++;
				String access = userId + "-" + UUID.randomUUID();
				accessTokens.put(access, screenName);
				out = "oauth_token=" + access + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=" + userId + "&screen_name=" + screenName;
			}
			else if (path.equals("/1.1/statuses/update.json") && accessTokens.containsKey(token))
			{
				String status = params.get("status");
				statuses.add(status);
				long id = nextId++;
				type = "application/json; charset=utf-8";
				out = new ObjectMapper().createObjectNode().put("id", id).put("id_str", String.valueOf(id)).put("text", status)
						.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date())).toString();
			}
			else
			{
				code = 401;
				type = "application/json; charset=utf-8";
				out = "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}";
			}
		}
		byte[] bytes = out.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The parameters of an "OAuth k="v", ..." Authorization header. */
	private static Map<String, String> oauth(String header) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		if (header != null)
			for (Matcher m = kOAuthParam.matcher(header); m.find(); )
				params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		return params;
	}
}
