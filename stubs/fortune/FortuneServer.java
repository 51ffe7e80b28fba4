// Stand-in for the fortune web server, which can't be had here. It is no horoscope: each page only
// puts the request's own values (Can-Chi name, sex, years, the owner's age) into the div that its
// screen selects. Start it on port 8080 of this machine, after `mvn -B compile`, with
//   java -cp target/classes fortune.FortuneServer 8080
package fortune;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FortuneServer {

	public static void main(String[] args) throws IOException {
		start(new InetSocketAddress("localhost", Integer.parseInt(args[0])));
	}

	public static HttpServer start(InetSocketAddress address) throws IOException {
		HttpServer server = HttpServer.create(address, 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = new HashMap<String, String>();
				String rawQuery = exchange.getRequestURI().getRawQuery();
				if (rawQuery != null) {
					for (String pair : rawQuery.split("&")) {
						String[] keyValue = pair.split("=", 2);
						query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
					}
				}
				String page = page(exchange.getRequestURI().getPath(), query);
				if (page == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					byte[] body = page.getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static String page(String path, Map<String, String> query) {
		String canChi = query.get("canChi");
		String birthYear = query.get("namSinh");
		String sex = "1".equals(query.get("gioiTinh")) ? "Nữ" : "Nam";
		switch (path) {
		case "/xay-nha":
			String constructionYear = query.get("namXay");
			int age = Integer.parseInt(constructionYear) - Integer.parseInt(birthYear) + 1;
			return "<div class=\"tuvi\">Chủ nhà sinh năm " + birthYear + " (" + canChi + "), khởi công năm "
					+ constructionYear + " khi " + age + " tuổi.</div>";
		case "/tu-vi-nam":
			return "<div class=\"body-boi-ngay-sinh-theo-bai\">Tử vi năm của tuổi " + canChi + ", sinh năm "
					+ birthYear + ", " + sex + " mạng.</div>";
		case "/tu-vi-tron-doi":
			return "<div class=\"contentTitle\">Tử vi trọn đời tuổi " + canChi + "</div><div class=\"tuvi\">Tuổi "
					+ canChi + ", " + sex + " mạng.</div>";
		case "/van-han":
			return "<div class=\"body-boi-ngay-sinh-theo-bai\">Vận hạn của tuổi " + canChi + ", sinh năm "
					+ birthYear + ", " + sex + " mạng.</div>";
		default:
			return null;
		}
	}
}
