package com.garmerex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the alerts API (host alerts.example), which can't be had here. It stores the users it is
 * sent with their devices and locations, and answers a user's alerts from the alerts loaded at its start:
 * those whose region meets one of the user's locations, each carrying the location it met, newest first,
 * paged by the Range header ("indices=a-b") with a Content-Range answer ("a-b/total").
 */
public class AlertsHandler implements HttpHandler
{
	private static final Pattern USER = Pattern.compile("/[^/]+/users/([^/]+)/(devices|locations|alerts)/");
	private static final Pattern ALERT = Pattern.compile("/[^/]+/alerts/([^/]+)/");
	private static final Pattern RANGE = Pattern.compile("indices=(\\d+)-(\\d+)");
	private static final double EARTH_RADIUS = 6371000;

	public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
	private final List<JsonObject> alerts = new ArrayList<>();

	/**
	 * @param alertsFile A JSON array of alerts in the API's form
	 */
	public AlertsHandler(Path alertsFile) throws IOException
	{
		try (Reader reader = Files.newBufferedReader(alertsFile))
		{
			for (JsonElement alert : JsonParser.parseReader(reader).getAsJsonArray())
			{
				alerts.add(alert.getAsJsonObject());
			}
		}
		alerts.sort(Comparator.comparingLong((JsonObject alert) -> time(alert, "effective")).reversed());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Matcher user = USER.matcher(path);
		Matcher alert = ALERT.matcher(path);

		if ("POST".equals(method) && path.matches("/[^/]+/users/"))
		{
			JsonObject created = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
			created.addProperty("id", UUID.randomUUID().toString());
			users.put(created.get("id").getAsString(), created);
			send(exchange, 200, created);
		}
		else if (user.matches() && users.containsKey(user.group(1)))
		{
			JsonObject stored = users.get(user.group(1));
			if ("PUT".equals(method) && !"alerts".equals(user.group(2)))
			{
				stored.add(user.group(2), JsonParser.parseString(StandInServer.body(exchange)));
				send(exchange, 200, stored.get(user.group(2)));
			}
			else if ("GET".equals(method) && "alerts".equals(user.group(2)))
			{
				sendAlerts(exchange, stored);
			}
			else
			{
				fail(exchange, 405, method + " " + path);
			}
		}
		else if ("GET".equals(method) && alert.matches() && find(alert.group(1)) != null)
		{
			send(exchange, 200, find(alert.group(1)));
		}
		else
		{
			fail(exchange, 404, "Not found: " + method + " " + path);
		}
	}

	private JsonObject find(String id)
	{
		for (JsonObject alert : alerts)
		{
			if (id.equals(alert.get("id").getAsString())) return alert;
		}
		return null;
	}

	/**
	 * Answers the alerts meeting the user's locations; with active=true only those in effect now (expired
	 * ones included: the app shows them in their own style), and with timestamp=<seconds> only those in
	 * effect by then
	 */
	private void sendAlerts(HttpExchange exchange, JsonObject user) throws IOException
	{
		String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
		Matcher timestamp = Pattern.compile("timestamp=(\\d+)").matcher(query);
		long until = timestamp.find() ? Long.parseLong(timestamp.group(1)) * 1000 : Long.MAX_VALUE;
		boolean active = query.contains("active=true");
		long now = System.currentTimeMillis();

		JsonArray matched = new JsonArray();
		for (JsonObject alert : alerts)
		{
			long effective = time(alert, "effective");
			if (effective > until || (active && effective > now)) continue;

			for (JsonElement location : user.has("locations") ? user.getAsJsonArray("locations") : new JsonArray())
			{
				if (meets(alert.getAsJsonObject("region"), location.getAsJsonObject().getAsJsonObject("region")))
				{
					JsonObject answer = alert.deepCopy();
					answer.add("location", location);
					matched.add(answer);
					break;
				}
			}
		}

		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher indices = RANGE.matcher(range == null ? "" : range);
		if (!indices.matches())
		{
			send(exchange, 200, matched);
			return;
		}

		int start = Integer.parseInt(indices.group(1));
		int end = Math.min(Integer.parseInt(indices.group(2)), matched.size() - 1);
		JsonArray page = new JsonArray();
		for (int index = start; index <= end; index++)
		{
			page.add(matched.get(index));
		}
		if (page.size() > 0)
		{
			exchange.getResponseHeaders().set("Content-Range", start + "-" + end + "/" + matched.size());
		}
		send(exchange, 200, page);
	}

	/**
	 * The time of one of the alert's timestamps in milliseconds; a missing one is taken as never
	 */
	private static long time(JsonObject alert, String name)
	{
		JsonObject timestamps = alert.getAsJsonObject("timestamps");
		if (timestamps == null || !timestamps.has(name)) return Long.MAX_VALUE;

		try
		{
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timestamps.get(name).getAsString()).getTime();
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Whether an alert's region (Point, Circle, Polygon or MultiPolygon) meets a location's region (Point or
	 * Circle). Distances are measured on a plane laid on the earth at the location's centre.
	 */
	private static boolean meets(JsonObject region, JsonObject location)
	{
		JsonArray centre = location.getAsJsonArray("coordinates");
		double radius = location.has("radius") ? location.get("radius").getAsDouble() : 0;
		JsonArray coordinates = region.getAsJsonArray("coordinates");

		switch (region.get("type").getAsString())
		{
			case "Point":
			case "Circle":
				double[] point = project(coordinates, centre);
				return Math.hypot(point[0], point[1]) <= radius + (region.has("radius") ? region.get("radius").getAsDouble() : 0);
			case "Polygon":
				return polygonMeets(coordinates, centre, radius);
			case "MultiPolygon":
				for (JsonElement polygon : coordinates)
				{
					if (polygonMeets(polygon.getAsJsonArray(), centre, radius)) return true;
				}
		}
		return false;
	}

	/**
	 * Whether the centre is inside the polygon's outer ring, or an edge of that ring is within the radius
	 */
	private static boolean polygonMeets(JsonArray rings, JsonArray centre, double radius)
	{
		JsonArray ring = rings.get(0).getAsJsonArray();
		boolean inside = false;
		for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++)
		{
			double[] a = project(ring.get(i).getAsJsonArray(), centre);
			double[] b = project(ring.get(j).getAsJsonArray(), centre);
			if ((a[1] > 0) != (b[1] > 0) && a[0] - a[1] * (b[0] - a[0]) / (b[1] - a[1]) > 0) inside = !inside;

			double dx = b[0] - a[0], dy = b[1] - a[1];
			double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, -(a[0] * dx + a[1] * dy) / (dx * dx + dy * dy)));
			if (Math.hypot(a[0] + t * dx, a[1] + t * dy) <= radius) return true;
		}
		return inside;
	}

	/**
	 * A [lng, lat] position in metres east and north of the centre
	 */
	private static double[] project(JsonArray position, JsonArray centre)
	{
		double lat = centre.get(1).getAsDouble();
		return new double[]{
			Math.toRadians(position.get(0).getAsDouble() - centre.get(0).getAsDouble()) * Math.cos(Math.toRadians(lat)) * EARTH_RADIUS,
			Math.toRadians(position.get(1).getAsDouble() - lat) * EARTH_RADIUS
		};
	}

	private static void send(HttpExchange exchange, int code, JsonElement json) throws IOException
	{
		StandInServer.send(exchange, code, "application/json", json.toString());
	}

	private static void fail(HttpExchange exchange, int code, String message) throws IOException
	{
		JsonObject error = new JsonObject();
		error.addProperty("error", message);
		send(exchange, code, error);
	}
}
