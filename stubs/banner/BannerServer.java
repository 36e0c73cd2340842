// Stand-in for the banner (ad) server, which is not rebuilt here. It serves on 127.0.0.1 as the
// HTTP proxy of this JVM (http.proxyHost/http.proxyPort), so the app keeps its own address, and
// answers every request with one banner page whose buttons call the page's JsObject.
package banner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class BannerServer {
	private static final String PAGE = "<html><body>"
			+ "<button onclick=\"JsObject.ActivityClose()\">Close</button>"
			+ "<button onclick=\"JsObject.SettingOpen()\">Set as wallpaper</button>"
			+ "<button onclick=\"JsObject.BillingOpen('subscriptions001')\">Buy</button>"
			+ "</body></html>";

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
