package com.garmerex.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the content server (content.example), which can't be had here. It answers the content updates of
 * the Storm replacement from the folder given at its start, which holds one bundle per environment (live/ and
 * test/: manifest.json, app.json, pages/, languages/, data/, content/):
 * GET /{version}/apps/{appId}/update?timestamp={seconds}&environment={live|test} answers a zip of the bundle's
 * files modified after the timestamp, or 204 when there are none. The test bundle needs the developer token
 * as the Authorization header. POST /{version}/push/token/ keeps the push token sent (appId, token, idiom and
 * location when given) and answers it.
 */
public class ContentHandler implements HttpHandler
{
	/** The push tokens posted, as sent */
	public final List<JsonObject> tokens = new CopyOnWriteArrayList<>();
	private final File folder;
	private final String testToken;

	public ContentHandler(File folder, String testToken)
	{
		this.folder = folder;
		this.testToken = testToken;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().matches("/[^/]+/push/token/"))
		{
			JsonObject token = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
			tokens.add(token);
			StandInServer.send(exchange, 201, "application/json", token.toString());
			return;
		}

		String query = exchange.getRequestURI().getQuery();
		if (!exchange.getRequestURI().getPath().matches("/[^/]+/apps/[^/]+/update") || query == null
			|| !query.matches("timestamp=\\d+&environment=(live|test)"))
		{
			StandInServer.send(exchange, 404, "text/plain", "Unknown request");
			return;
		}

		long timestamp = Long.parseLong(query.replaceAll("timestamp=(\\d+)&.*", "$1"));
		String environment = query.replaceAll(".*environment=", "");
		if (environment.equals("test") && !testToken.equals(exchange.getRequestHeaders().getFirst("Authorization")))
		{
			StandInServer.send(exchange, 401, "text/plain", "The test bundle needs the developer token");
			return;
		}

		Path root = new File(folder, environment).toPath();
		List<Path> changed;
		try (Stream<Path> files = Files.walk(root))
		{
			changed = files.filter(file -> Files.isRegularFile(file) && file.toFile().lastModified() / 1000 > timestamp)
				.collect(Collectors.toList());
		}

		if (changed.isEmpty())
		{
			StandInServer.send(exchange, 204, "application/zip", new byte[0]);
			return;
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			for (Path file : changed)
			{
				zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
		}

		StandInServer.send(exchange, 200, "application/zip", bytes.toByteArray());
	}
}
