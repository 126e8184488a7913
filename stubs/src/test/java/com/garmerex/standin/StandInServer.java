package com.garmerex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls, which can't be had here. One server listens on 127.0.0.1:80 (http)
 * and 127.0.0.1:443 (https, with the keystore the build makes) and hands each request to the handler
 * registered for its Host header. The names are pointed at this machine by the hosts file stubs/hosts.
 */
public class StandInServer
{
	// Kept in the system properties, which all of Robolectric's sandbox class loaders share, so one server per JVM
	// serves the handlers that any test class registers.
	@SuppressWarnings("unchecked")
	private static final Map<String, HttpHandler> handlers =
		(Map<String, HttpHandler>)System.getProperties().computeIfAbsent("standin.handlers", key -> new ConcurrentHashMap<String, HttpHandler>());

	/**
	 * Starts the server once per JVM
	 */
	public static void start() throws Exception
	{
		synchronized (handlers)
		{
			if (System.getProperties().putIfAbsent("standin.started", "true") == null)
			{
				listen();
			}
		}
	}

	private static void listen() throws Exception
	{
		HttpHandler dispatcher = exchange -> dispatch(handlers, exchange);

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", dispatcher);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
		{
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", dispatcher);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
	}

	/**
	 * Serves the given host with the handler, in place of any earlier one
	 */
	public static void register(String host, HttpHandler handler)
	{
		handlers.put(host, handler);
	}

	private static void dispatch(Map<String, HttpHandler> handlers, HttpExchange exchange) throws IOException
	{
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		HttpHandler handler = handlers.get(host);

		try
		{
			if (handler == null)
			{
				send(exchange, 404, "text/plain", "No stand-in for " + host);
			}
			else
			{
				handler.handle(exchange);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
		finally
		{
			exchange.close();
		}
	}

	public static String body(HttpExchange exchange) throws IOException
	{
		try (InputStream in = exchange.getRequestBody())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static void send(HttpExchange exchange, int code, String type, String body) throws IOException
	{
		send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
