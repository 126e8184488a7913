package com.garmerex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for Flickr's photo service (api.flickr.com), which can't be had here. It holds the geotagged photos of a
 * JSON file given at its start ([{"id", "title", "latitude", "longitude"}, ...]).
 * GET /services/rest/?method=flickr.photos.search&api_key=k&lat=y&lon=x&radius=km (5 by default) answers, in Flickr's
 * JSON form, the photos within the radius of the point, nearest first, each with its id, title and url_z, the address
 * of its image; without an api_key it answers Flickr's "Invalid API Key" failure, and another method gets 400.
 * GET /photos/&lt;id&gt;.png answers a 640x480 PNG it draws, the same picture for each photo it holds (a sand-coloured
 * ground with a green hill and a sun), 404 for an unknown id.
 */
public class FlickrHandler implements HttpHandler
{
	private static final Pattern IMAGE = Pattern.compile("/photos/([^/]+)\\.png");
	private static final double EARTH_RADIUS_KM = 6371;

	private final Map<String, JsonObject> photos = new HashMap<>();

	/**
	 * @param photosFile A JSON array of geotagged photos: id, title, latitude and longitude
	 */
	public FlickrHandler(Path photosFile) throws IOException
	{
		try (Reader reader = Files.newBufferedReader(photosFile))
		{
			for (JsonElement photo : JsonParser.parseReader(reader).getAsJsonArray())
			{
				photos.put(photo.getAsJsonObject().get("id").getAsString(), photo.getAsJsonObject());
			}
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Matcher image = IMAGE.matcher(path);
		if (!"GET".equals(exchange.getRequestMethod()))
		{
			StandInServer.send(exchange, 405, "text/plain", "GET only");
		}
		else if (path.equals("/services/rest/"))
		{
			search(exchange);
		}
		else if (image.matches() && photos.containsKey(image.group(1)))
		{
			StandInServer.send(exchange, 200, "image/png", draw());
		}
		else
		{
			StandInServer.send(exchange, 404, "text/plain", "No photo at " + path);
		}
	}

	private void search(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			String[] parts = pair.split("=", 2);
			query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}

		// Only the method, api_key, lat, lon and radius arguments are read. Format and
		// nojsoncallback are ignored, and the answer is always bare JSON, unlike Flickr, which
		// answers XML unless format=json is asked, wrapped in jsonFlickrApi() unless
		// nojsoncallback=1 is given.
		if (!"flickr.photos.search".equals(query.get("method")))
		{
			// An unknown method gets HTTP 400 here, unlike Flickr, which answers 200 with a stat
			// fail body.
			StandInServer.send(exchange, 400, "text/plain", "Unknown method " + query.get("method"));
			return;
		}
		if (query.getOrDefault("api_key", "").isEmpty())
		{
			StandInServer.send(exchange, 200, "application/json", "{\"stat\":\"fail\",\"code\":100,\"message\":\"Invalid API Key\"}");
			return;
		}
		if (!query.containsKey("lat") || !query.containsKey("lon"))
		{
			StandInServer.send(exchange, 400, "text/plain", "lat and lon are needed");
			return;
		}

		double lat = Double.parseDouble(query.get("lat"));
		double lon = Double.parseDouble(query.get("lon"));
		double radius = Double.parseDouble(query.getOrDefault("radius", "5"));
		List<JsonObject> near = new ArrayList<>();
		for (JsonObject photo : photos.values())
		{
			if (distance(lat, lon, photo) <= radius)
			{
				near.add(photo);
			}
		}
		near.sort(Comparator.comparingDouble(photo -> distance(lat, lon, photo)));

		JsonArray found = new JsonArray();
		for (JsonObject photo : near)
		{
			JsonObject item = new JsonObject();
			item.addProperty("id", photo.get("id").getAsString());
			item.addProperty("title", photo.get("title").getAsString());
			item.addProperty("url_z", "https://api.flickr.com/photos/" + photo.get("id").getAsString() + ".png");
			found.add(item);
		}
		JsonObject page = new JsonObject();
		page.addProperty("total", found.size());
		page.add("photo", found);
		JsonObject answer = new JsonObject();
		answer.add("photos", page);
		answer.addProperty("stat", "ok");
		StandInServer.send(exchange, 200, "application/json", answer.toString());
	}

	/**
	 * @return the great-circle distance in km from the point to the photo (haversine)
	 */
	private static double distance(double lat, double lon, JsonObject photo)
	{
		double lat1 = Math.toRadians(lat);
		double lat2 = Math.toRadians(photo.get("latitude").getAsDouble());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(photo.get("longitude").getAsDouble() - lon);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
	}

	private static byte[] draw() throws IOException
	{
		int width = 640;
		int height = 480;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(0xe8d4a0));
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(new Color(0x5a9e4b));
		graphics.fillOval(-width / 4, height / 2, width * 3 / 2, height);
		graphics.setColor(new Color(0xf0a030));
		graphics.fillOval(width * 3 / 4 - 40, height / 5 - 40, 80, 80);
		graphics.dispose();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
