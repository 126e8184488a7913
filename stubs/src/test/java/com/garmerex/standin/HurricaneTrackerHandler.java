package com.garmerex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the hurricane tracker of tiles-service.example: /v2.0/hurricanes/(region)/ answers the trackers
 * loaded for that region at start (a JSON list of {"past", "forecast", "cone"}), and 404 for a region it does not
 * hold.
 */
public class HurricaneTrackerHandler implements HttpHandler
{
	private final Map<String, JsonArray> trackers = new ConcurrentHashMap<>();

	/**
	 * Holds the trackers of a region; throws if the text is not a JSON list
	 */
	public HurricaneTrackerHandler load(String region, String json)
	{
		trackers.put(region, JsonParser.parseString(json).getAsJsonArray());
		return this;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		JsonArray region = path.matches("/v2\\.0/hurricanes/[^/]+/?")
				? trackers.get(path.replaceAll("^/v2\\.0/hurricanes/|/$", "")) : null;
		if (region == null)
		{
			StandInServer.send(exchange, 404, "text/plain", "No trackers for " + path);
		}
		else
		{
			StandInServer.send(exchange, 200, "application/json", region.toString());
		}
	}
}
