package com.torbeto.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the company server's TLS port (8443): it ends TLS with the self-signed key made by
 * keytool and hands each connection, by its first request head, to the command socket (a WebSocket
 * upgrade) or to the HTTP paths (anything else), so wss:// and https:// share one port as the client
 * expects.
 */
final class TlsFront {
	static final String PASSWORD = "changeit";
	private final ServerSocket server;
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();

	TlsFront(Path keyStore, String host, int port, InetSocketAddress wsBackend, InetSocketAddress httpBackend) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStore)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName(host));
		daemon("stand-in-tls-accept", () -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					open.add(s);
					daemon("stand-in-tls", () -> serve(s, wsBackend, httpBackend));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() throws IOException {
		server.close();
		for (Socket s : open) {
			s.close();
		}
	}

	private void serve(Socket s, InetSocketAddress wsBackend, InetSocketAddress httpBackend) {
		Socket b = new Socket();
		try {
			s.setSoTimeout(30000);
			InputStream in = s.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) >= 0) {
				head.write(c);
				byte[] h = head.toByteArray();
				int n = h.length;
				if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n' || n > 65536) {
					break;
				}
			}
			s.setSoTimeout(0);
			boolean upgrade = head.toString(StandardCharsets.ISO_8859_1).toLowerCase().contains("upgrade: websocket");
			b.connect(upgrade ? wsBackend : httpBackend, 5000);
			open.add(b);
			b.getOutputStream().write(head.toByteArray());
			daemon("stand-in-tls-up", () -> pump(in, b));
			pump(b.getInputStream(), s);
		} catch (IOException e) {
			// the client or the backend went away
		} finally {
			for (Socket x : List.of(s, b)) {
				try {
					x.close();
				} catch (IOException ignore) {
				}
				open.remove(x);
			}
		}
	}

	private static void pump(InputStream from, Socket to) {
		byte[] buf = new byte[16384];
		try {
			OutputStream out = to.getOutputStream();
			for (int n; (n = from.read(buf)) >= 0;) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// closed
		}
		try {
			to.close();
		} catch (IOException ignore) {
		}
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Makes dir/server.p12 (key and self-signed certificate for host, 127.0.0.1 and localhost) and
	 * dir/truststore.p12 (the certificate alone) with the JDK's keytool, unless they exist.
	 */
	static void ensureKeys(Path dir, String host) throws Exception {
		Files.createDirectories(dir);
		try (FileChannel lock = FileChannel.open(dir.resolve(".lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
				FileLock held = lock.lock()) {
			if (!Files.exists(dir.resolve("truststore.p12"))) {
				makeKeys(dir, host);
			}
		}
	}

	private static void makeKeys(Path dir, String host) throws Exception {
		Path tmp = Files.createTempDirectory(dir, "new");
		String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		String san = "SAN=ip:127.0.0.1,dns:localhost" + (host.matches("[0-9.]+") ? ",ip:" : ",dns:") + host;
		run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + host, "-ext", san, "-keystore", tmp.resolve("server.p12").toString(), "-storetype", "PKCS12",
				"-storepass", PASSWORD, "-keypass", PASSWORD);
		run(keytool, "-exportcert", "-alias", "standin", "-keystore", tmp.resolve("server.p12").toString(), "-storepass", PASSWORD,
				"-file", tmp.resolve("server.cer").toString());
		run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", tmp.resolve("server.cer").toString(),
				"-keystore", tmp.resolve("truststore.p12").toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
		for (String f : new String[] {"server.p12", "server.cer", "truststore.p12"}) {
			Files.move(tmp.resolve(f), dir.resolve(f), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		}
		Files.delete(tmp);
	}

	private static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + out);
		}
	}
}
