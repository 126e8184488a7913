package com.garmerex.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the crowdsourcing server (host crowdsourcing.example, http), which can't be had. It registers
 * devices and issues each its token, then takes device updates, location reports, event responses and user or
 * free-text events only with a token it issued ("Authorization: Local <token>"), and keeps them. It answers each
 * app's incident configuration, loaded at its start from a folder of "<appId>.json" files; asked with the
 * configuration's current sha1, it answers nothing new.
 */
public class CrowdsourcingHandler implements HttpHandler
{
	/**
	 * What a device sent to one of the report paths (path without the api version)
	 */
	public record Report(String path, JsonObject body) {}

	/** Registered devices, by the token issued to them */
	public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
	public final List<Report> reports = new CopyOnWriteArrayList<>();
	private final Map<String, JsonObject> configs = new HashMap<>();

	public CrowdsourcingHandler(File configFolder) throws IOException, NoSuchAlgorithmException
	{
		for (File file : configFolder.listFiles((dir, name) -> name.endsWith(".json")))
		{
			byte[] bytes = Files.readAllBytes(file.toPath());
			JsonObject config = JsonParser.parseString(new String(bytes, "UTF-8")).getAsJsonObject();
			config.addProperty("appId", file.getName().replaceFirst("\\.json$", ""));
			config.addProperty("sha1", String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes))));
			configs.put(config.get("appId").getAsString(), config);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String method = exchange.getRequestMethod();
		// The first segment is the api version
		String path = exchange.getRequestURI().getPath().replaceFirst("^/[^/]*/", "");

		if (method.equals("POST") && path.equals("devices"))
		{
			JsonObject device = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
			String token = UUID.randomUUID().toString();
			devices.put(token, device);
			JsonObject answer = new JsonObject();
			answer.add("deviceId", device.get("id"));
			answer.addProperty("token", token);
			answer.addProperty("created", OffsetDateTime.now().toString());
			StandInServer.send(exchange, 201, "application/json", answer.toString());
			return;
		}

		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String token = authorization == null ? null : authorization.replaceFirst("^Local ", "");
		JsonObject device = token == null ? null : devices.get(token);
		if (device == null)
		{
			StandInServer.send(exchange, 401, "text/plain", "Unknown device");
			return;
		}

		if (method.equals("PUT") && path.equals("devices/me"))
		{
			JsonObject update = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
			update.remove("authToken");
			devices.put(token, update);
			StandInServer.send(exchange, 204, "application/json", "");
		}
		else if (method.equals("POST") && path.matches("devices/me/location|events/[^/]+/response|events/(user|text)"))
		{
			JsonObject body = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
			reports.add(new Report(path, body));
			// A location report is answered with the stored location
			StandInServer.send(exchange, 201, "application/json", path.startsWith("devices") ? body.toString() : "");
		}
		else if (method.equals("GET") && path.matches("config/[^/]+(/[^/]+)?"))
		{
			String[] parts = path.split("/");
			JsonObject config = configs.get(parts[1]);
			if (config == null)
			{
				StandInServer.send(exchange, 404, "text/plain", "No configuration for " + parts[1]);
			}
			else if (parts.length == 3 && parts[2].equals(config.get("sha1").getAsString()))
			{
				StandInServer.send(exchange, 204, "application/json", "");
			}
			else
			{
				StandInServer.send(exchange, 200, "application/json", config.toString());
			}
		}
		else
		{
			StandInServer.send(exchange, 404, "text/plain", "No " + method + " " + path);
		}
	}
}
