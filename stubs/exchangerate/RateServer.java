// Stand-in for the exchange-rate server that the unit converter downloads the day's rates from:
// the real server cannot be had here. It serves the rates of stubs/exchangerate/rates.txt as the
// XML that UnitConverterPublic.parseExchangeXML reads, dated today, for any language (the names
// are English). Run: java exchangerate.RateServer [port], or start(port) from a test.
package exchangerate;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

public class RateServer {
	public static final int PORT = 18765;

	public static HttpServer start(int port) throws IOException {
		final File rates = new File(System.getProperty("rates.file", "stubs/exchangerate/rates.txt"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/exchange_rate.xml", exchange -> {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<exchange_rates base=\"USD\" date=\""
					+ LocalDate.now() + "\">\n");
			for (String line : Files.readAllLines(rates.toPath(), StandardCharsets.UTF_8)) {
				if (line.startsWith("#") || line.trim().isEmpty()) continue;
				String[] f = line.split("\\|");
				xml.append("  <currency code=\"").append(f[0]).append("\" name=\"").append(f[2])
						.append("\" rate=\"").append(f[1]).append("\"/>\n");
			}
			byte[] body = xml.append("</exchange_rates>\n").toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
	}
}
