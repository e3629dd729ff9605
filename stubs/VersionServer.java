import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for TextScript's update server, which cannot be had here. Every GET of
 * /TextScript/VersionCheck.php is answered with the version text given at the start. The client
 * reaches it as its HTTP proxy: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
 */
public class VersionServer {

	/** Starts serving text on port (0 for any free one) and returns the running server. */
	public static HttpServer start(int port, final String text) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/TextScript/VersionCheck.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = (text + "\n").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.out.println("Usage: java VersionServer PORT TEXT");
			return;
		}
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Serving \"" + args[1] + "\" on port " + args[0]);
	}
}
