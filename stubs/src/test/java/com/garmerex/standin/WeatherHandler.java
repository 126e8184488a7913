package com.garmerex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the weather layer servers: weather.api.example answers the times of the frames it holds for each
 * layer, latest first ({"seriesInfo":{layer:{"series":[{"@attributes":{"unixDate":"..."}}]}}}), and
 * gima.weather.com answers /TileServer/imgs/layer/u(time)/(quad key).png with a 256 px PNG made for that tile of a
 * held frame: the layer's colour, shaded by the tile's place, and the tile's border. Register it for both hosts.
 */
public class WeatherHandler implements HttpHandler
{
	private static final Pattern TILE = Pattern.compile("/TileServer/imgs/([^/]+)/u(\\d+)/([0-3]*)\\.png");
	private static final Map<String, Color> COLOURS = Map.of("radar", Color.GREEN, "sat", Color.GRAY,
			"clouds", Color.WHITE, "rain", Color.BLUE, "windspeed", Color.YELLOW, "snow", Color.CYAN);

	private final Map<String, List<Long>> frames = new TreeMap<>();

	/**
	 * Holds a frame of the layer made at the given time (seconds)
	 */
	public synchronized WeatherHandler addFrame(String layer, long unixDate)
	{
		frames.computeIfAbsent(layer, key -> new CopyOnWriteArrayList<>()).add(unixDate);
		return this;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		if (exchange.getRequestHeaders().getFirst("Host").startsWith("gima.weather.com"))
		{
			tile(exchange);
		}
		else
		{
			StandInServer.send(exchange, 200, "application/json", series());
		}
	}

	private synchronized String series()
	{
		JsonObject info = new JsonObject();
		for (Map.Entry<String, List<Long>> layer : frames.entrySet())
		{
			JsonArray series = new JsonArray();
			layer.getValue().stream().sorted((a, b) -> Long.compare(b, a)).forEach(time -> {
				JsonObject attributes = new JsonObject();
				attributes.addProperty("unixDate", String.valueOf(time));
				JsonObject frame = new JsonObject();
				frame.add("@attributes", attributes);
				series.add(frame);
			});
			JsonObject entry = new JsonObject();
			entry.add("series", series);
			info.add(layer.getKey(), entry);
		}
		JsonObject body = new JsonObject();
		body.add("seriesInfo", info);
		return body.toString();
	}

	private void tile(HttpExchange exchange) throws IOException
	{
		Matcher tile = TILE.matcher(exchange.getRequestURI().getPath());
		List<Long> times;
		synchronized (this)
		{
			times = tile.matches() ? frames.get(tile.group(1)) : null;
		}
		if (times == null || !times.contains(Long.parseLong(tile.group(2))))
		{
			StandInServer.send(exchange, 404, "text/plain", "No such frame");
			return;
		}

		// The quad key's digits hold one bit of x (1) and of y (2) per zoom level
		String key = tile.group(3);
		int x = 0;
		int y = 0;
		for (char digit : key.toCharArray())
		{
			x = x * 2 + ((digit - '0') & 1);
			y = y * 2 + ((digit - '0') >> 1);
		}
		int tiles = 1 << key.length();
		Color colour = COLOURS.getOrDefault(tile.group(1), Color.MAGENTA);
		float shade = 0.5f + 0.5f * (x + y + 1) / (2 * tiles);

		// Each tile is a flat square shaded by its position, not weather imagery. Any layer with a
		// held frame is served, and a layer without a set colour is drawn in magenta.
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color((int) (colour.getRed() * shade), (int) (colour.getGreen() * shade),
				(int) (colour.getBlue() * shade)));
		graphics.fillRect(0, 0, 256, 256);
		graphics.setColor(Color.BLACK);
		graphics.drawRect(0, 0, 255, 255);
		graphics.dispose();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		StandInServer.send(exchange, 200, "image/png", png.toByteArray());
	}
}
