// Stand-in for the banner (ad) server, which is not rebuilt here. It serves plain HTTP on 127.0.0.1;
// this JVM's https URLs are handed to it (no TLS in the stand-in), so the app keeps its own address,
// and it answers every request with one banner page whose buttons call the page's JsObject.
package banner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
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
		// the port sits in a system property, as each test sandbox loads this class anew
		if (System.getProperty("banner.port") == null) {
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					return new URL("http", "127.0.0.1", Integer.getInteger("banner.port"), url.getFile()).openConnection();
				}
			});
		}
		System.setProperty("banner.port", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
