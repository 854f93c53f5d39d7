/*
 * Stand-in for the vendor's form-mail script (www.calcvendor.example/scripts/formmail/formmail.asp)
 * that ErrorLogDialog posts the error log to. It takes the post on a loopback port, keeps the
 * fields it got (and prints them) and answers as the script does when the mail is sent.
 * Run: java -cp target/classes soltevan.calculator.gui.FormMail PORT
 * and start the calculator with -Derrorlog.url=http://localhost:PORT/
 */
package soltevan.calculator.gui;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class FormMail {

	public static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				int idx = pair.indexOf('=');
				form.put(pair.substring(0, idx), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
			}
			received.add(form);
			System.out.println(form);
			byte[] reply = "soltevan success.".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
