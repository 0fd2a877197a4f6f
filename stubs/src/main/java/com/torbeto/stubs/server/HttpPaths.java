package com.torbeto.stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the company's web servers: the office probe page /index.jsp (naming /ucrm), the
 * enterprise-number check /ucds/mobileTenant/verifyNo, photos and logos, file upload and download.
 * It listens in plain HTTP on host:httpPort; TlsFront forwards the HTTPS requests of host:httpsPort
 * here. Photos are the uploaded ones, else blank; recordings and voice messages are tones as long
 * as the record's duration (milliseconds, as the client reads it).
 */
final class HttpPaths {
	private final Store store;
	private final String host;
	private final int[] httpsPort;
	final HttpServer server;

	HttpPaths(Store store, String host, int httpPort, int[] httpsPort) throws IOException {
		this.store = store;
		this.host = host;
		this.httpsPort = httpsPort;
		server = HttpServer.create(new InetSocketAddress(host, httpPort), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-http");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				q.putAll(query(new String(body, StandardCharsets.UTF_8)));
			} else if (type != null && type.startsWith("application/json") && body.length > 0) {
				JSONObject o = new JSONObject(new String(body, StandardCharsets.UTF_8));
				o.keySet().forEach(k -> q.put(k, String.valueOf(o.get(k))));
			}
			synchronized (store) {
				route(ex, path, q, type, body);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void route(HttpExchange ex, String path, Map<String, String> q, String type, byte[] body) throws IOException {
		JSONObject t = store.tenant;
		if (path.equals("/index.jsp") || path.equals("/")) {
			send(ex, 200, "text/html; charset=UTF-8", ("<html><head><title>" + t.getString("name") + "</title></head><body>"
					+ "<a href=\"/ucrm/\">/ucrm</a></body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/ucds/mobileTenant/verifyNo")) {
			String no = q.getOrDefault("no", "");
			JSONObject answer = new JSONObject();
			if (no.trim().equalsIgnoreCase(t.getString("no"))) {
				answer.put("returnCode", 0).put("returnInfo", "").put("returnData", new JSONObject().put("id", t.getLong("id"))
						.put("no", t.getString("no")).put("name", t.getString("name")).put("serverIp", host)
						.put("ucrmExternalIp", host).put("ucrmExternalPort", httpsPort[0]).put("serverIpList", host));
			} else {
				answer.put("returnCode", -1).put("returnInfo", "enterprise number " + no + " not found").put("returnData", JSONObject.NULL);
			}
			json(ex, answer);
		} else if (path.equals("/ucds/mobileAppVersion/getLastVersion")) {
			json(ex, new JSONObject().put("returnCode", 0).put("returnInfo", "").put("returnData",
					t.optJSONObject("latestClientVersion", new JSONObject())));
		} else if (path.equals("/ucrm/fileTransfer/uploadFile")) {
			Object[] file = multipartFile(type, body);
			if (file == null) {
				json(ex, new JSONObject().put("returnCode", -1).put("returnInfo", "no file part").put("returnData", JSONObject.NULL));
				return;
			}
			String key = "f" + store.newId();
			store.files.put(key, file);
			json(ex, new JSONObject().put("returnCode", 0).put("returnInfo", "").put("returnData", new JSONObject()
					.put("fileUrl", "https://" + host + ":" + httpsPort[0] + "/ucrm/file/downloadFile?k=" + key + "&type=f")
					.put("fileName", file[0]).put("fileSize", ((byte[]) file[2]).length)));
		} else if (path.equals("/ucrm/file/downloadFile")) {
			download(ex, q.getOrDefault("k", ""));
		} else if (path.equals("/ucrm/fax/downloadFaxDoc")) { // a fax document's file: a text naming it
			JSONObject doc = store.find("faxDocs", "id", q.getOrDefault("id", ""));
			send(ex, doc == null ? 404 : 200, "text/plain; charset=UTF-8", (doc == null ? "no fax document " + q.get("id")
					: "Fax " + doc.optString("fileName") + " from/to " + doc.optString("faxNumber")).getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("Photo") || path.endsWith("getIcon")) {
			photo(ex, path, q);
		} else {
			send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void download(HttpExchange ex, String key) throws IOException {
		Object[] file = store.files.get(key);
		if (file != null) {
			ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + file[0] + "\"");
			send(ex, 200, (String) file[1], (byte[]) file[2]);
			return;
		}
		String[] parts = key.split("-");
		if (parts.length == 3 && parts[0].equals("bulletin")) { // bulletin-<id>-<index>: attachment text of the data
			JSONObject b = store.find("bulletins", "id", parts[1]);
			if (b != null && b.optJSONArray("files") != null && Integer.parseInt(parts[2]) < b.getJSONArray("files").length()) {
				JSONObject f = b.getJSONArray("files").getJSONObject(Integer.parseInt(parts[2]));
				send(ex, 200, "text/plain; charset=UTF-8", f.optString("text", f.optString("fileName")).getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		for (String list : new String[] {"voiceMessages", "personalRecords", "contactRecords"}) {
			JSONObject r = store.find(list, "recordKey", key);
			if (r != null) {
				send(ex, 200, "audio/wav", tone(r.optInt("duration", 3000)));
				return;
			}
		}
		send(ex, 404, "text/plain", ("no file " + key).getBytes(StandardCharsets.UTF_8));
	}

	/** Photos and logos: uploaded bytes, else a blank (transparent) image for a record that exists. */
	private void photo(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		String[][] kinds = {{"/ucrm/employee/", "employees", "employeeId", "employee"}, {"/ucrm/tenant/", "tenant", "tenantId", "tenant"},
				{"/ucrm/contact/", "contacts", "contactId", "contact"}, {"/ucrm/apiUser/", "apiUsers", "id", "apiUser"},
				{"/ucrm/customer/", "customers", "customerId", "customer"}, {"/ucrm/bulletin/", "bulletins", "bulletinId", "bulletin"}};
		for (String[] k : kinds) {
			if (path.startsWith(k[0])) {
				String id = q.getOrDefault(k[2], "");
				Object[] own = store.files.get(k[3] + ":" + id);
				JSONObject r = k[1].equals("tenant") ? (id.equals(String.valueOf(store.tenant.get("id"))) ? store.tenant : null) : store.find(k[1], "id", id);
				if (own != null) {
					send(ex, 200, "image/png", (byte[]) own[2]);
				} else if (r != null) {
					send(ex, 200, "image/png", blank(path.contains("Big") ? 256 : 96));
				} else {
					send(ex, 404, "text/plain", ("no " + k[3] + " " + id).getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
		}
		send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] blank(int size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", out);
		return out.toByteArray();
	}

	/** A 8 kHz 16-bit mono WAV of a quiet 440 Hz tone, millis long (the records' "duration"; at most 30 s). */
	private static byte[] tone(int millis) {
		int samples = 8 * Math.max(1, Math.min(30000, millis));
		ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
		for (int i = 0; i < samples; i++) {
			b.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
		}
		return b.array();
	}

	/** {fileName, contentType, bytes} of the first multipart part that carries a filename. */
	static Object[] multipartFile(String contentType, byte[] body) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			int next = indexOf(body, boundary, pos + boundary.length);
			if (headEnd < 0 || next < 0) {
				return null;
			}
			String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
			int fn = head.indexOf("filename=\"");
			if (fn >= 0 && headEnd + 4 <= next - 2) {
				String name = head.substring(fn + 10, head.indexOf('"', fn + 10));
				String type = "application/octet-stream";
				for (String line : head.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:")) {
						type = line.substring(13).trim();
					}
				}
				byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
				return new Object[] {name, type, data};
			}
			pos = next;
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> out = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			if (!kv[0].isEmpty()) {
				out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return out;
	}

	private static void json(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
