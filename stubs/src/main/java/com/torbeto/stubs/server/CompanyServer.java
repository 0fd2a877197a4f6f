package com.torbeto.stubs.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Stands in for the company server the client logs in to (README.md "Stand-ins"):
 * wss://host:httpsPort/ucrm/cmd.ws and the https paths on the same port (TlsFront), and
 * http://host:httpPort/index.jsp (HttpPaths). Its data is stubs/server-data.json; its state lives in
 * memory (Store). It grants no licence.
 *
 * <pre>
 * java -cp target/classes:$(cat target/cp.txt) com.torbeto.stubs.server.CompanyServer \
 *      [--host 127.0.0.1] [--https 8443] [--http 8080] [--data stubs/server-data.json]
 * </pre>
 * The TLS key and the clients' trust store are made with keytool on the first start in
 * target/stand-in-tls, password "changeit".
 */
public final class CompanyServer {
	private final Store store;
	private final CommandSocket socket;
	private final HttpPaths http;
	private final TlsFront tls;

	private CompanyServer(String host, int httpsPort, int httpPort, Path dataFile) throws Exception {
		Path tlsDir = tlsDir();
		TlsFront.ensureKeys(tlsDir, host);
		store = new Store(dataFile);
		socket = new CommandSocket(store);
		socket.startAndWait();
		int[] https = {httpsPort};
		HttpPaths h = null;
		try {
			h = new HttpPaths(store, host, httpPort, https);
			tls = new TlsFront(tlsDir.resolve("server.p12"), host, httpsPort, new InetSocketAddress("127.0.0.1", socket.getPort()),
					h.server.getAddress());
		} catch (Exception e) { // a port in use: leave nothing running
			if (h != null) {
				h.server.stop(0);
			}
			socket.timer.shutdownNow();
			socket.stop(1000);
			throw e;
		}
		http = h;
		https[0] = tls.port();
	}

	/** Starts the server; port 0 takes any free port (see httpsPort() and httpPort()). */
	public static CompanyServer start(String host, int httpsPort, int httpPort, Path dataFile) throws Exception {
		return new CompanyServer(host, httpsPort, httpPort, dataFile);
	}

	public int httpsPort() {
		return tls.port();
	}

	public int httpPort() {
		return http.server.getAddress().getPort();
	}

	/** The trust store clients pass as javax.net.ssl.trustStore (password "changeit"). */
	public static Path trustStore() {
		return tlsDir().resolve("truststore.p12");
	}

	private static Path tlsDir() {
		return Path.of("target/stand-in-tls").toAbsolutePath();
	}

	/** Closes every port and connection; returns when they are closed. */
	public void stop() {
		try {
			socket.timer.shutdownNow();
			socket.stop(1000); // close frames go out through the TLS front before it closes
			tls.stop();
			http.server.stop(0);
		} catch (Exception e) {
			System.err.println("stand-in server stop: " + e);
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String host = "127.0.0.1";
		int https = 8443;
		int http = 8080;
		String data = "stubs/server-data.json";
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--host": host = args[i + 1]; break;
			case "--https": https = Integer.parseInt(args[i + 1]); break;
			case "--http": http = Integer.parseInt(args[i + 1]); break;
			case "--data": data = args[i + 1]; break;
			default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		CompanyServer server = start(host, https, http, Path.of(data));
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("stand-in company server: wss://" + host + ":" + server.httpsPort() + "/ucrm/cmd.ws, http://" + host + ":"
				+ server.httpPort() + "/index.jsp; trust store " + trustStore() + " (changeit). Type \"help\" for commands.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().equals("quit")) {
				server.stop();
				return;
			}
			System.out.println(server.command(line.trim()));
		}
		Thread.currentThread().join(); // no console (stdin closed): run until killed
	}

	/** One console command (see "help"), e.g. "ring carol 0227001234 8800 Winter campaign"; returns what it did. */
	public String command(String line) {
		return Console.run(socket, store, line);
	}
}
