/*
 * Stand-in for the Qiniu storage cloud, which can't be had here: an HTTP server on this machine
 * that takes the Qiniu SDK's form upload (fields file, token and, when given, key), keeps the
 * bytes under their key (one it makes when none is given) and answers the key. An upload
 * without a token is refused with 401.
 */
package org.cocos2dx.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	public final HttpServer http;
	/** the bytes of each upload, by key */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final AtomicLong requestIds = new AtomicLong();

	/** Starts the server on 127.0.0.1 at a free port. */
	public UploadServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			Map<String, byte[]> form = new HashMap<String, byte[]>();
			if (type != null && type.contains("boundary=")) {
				try (InputStream in = exchange.getRequestBody()) {
					form = parts(in.readAllBytes(), type.substring(type.indexOf("boundary=") + 9));
				}
			}
			long requestId = requestIds.incrementAndGet();
			int status = 200;
			String body;
			if (!form.containsKey("token") || !form.containsKey("file")) {
				status = 401;
				body = "{\"error\":\"token not specified\"}";
			} else {
				byte[] data = form.get("file");
				String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : "upload" + requestId;
				files.put(key, data);
				body = "{\"key\":\"" + key + "\"}";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.getResponseHeaders().set("X-Reqid", "upload" + requestId);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		http.start();
	}

	/** host:port, the address for the SDK's zone */
	public String address() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	/** The fields of a multipart form by name. */
	private static Map<String, byte[]> parts(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int pos = indexOf(data, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int next = indexOf(data, delimiter, start);
			int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headersEnd < 0) {
				break;
			}
			Matcher name = NAME.matcher(new String(data, start, headersEnd - start, StandardCharsets.ISO_8859_1));
			if (name.find()) {
				parts.put(name.group(1), Arrays.copyOfRange(data, headersEnd + 4, next));
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
