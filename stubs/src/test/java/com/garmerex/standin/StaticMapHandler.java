package com.garmerex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the static map images of maps.googleapis.com: /maps/api/staticmap?center=lat,lng&zoom=z&size=WxH
 * &scale=s answers a PNG of W*s by H*s pixels drawn for that view in Web Mercator: a sea-blue ground, a parallel and
 * a meridian every 10 degrees, and a red dot at the centre. A request without a centre gets 400.
 */
public class StaticMapHandler implements HttpHandler
{
	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			String[] parts = pair.split("=", 2);
			query.put(parts[0], parts.length > 1 ? parts[1] : "");
		}

		String[] centre = query.getOrDefault("center", "").split(",");
		if (!exchange.getRequestURI().getPath().equals("/maps/api/staticmap") || centre.length != 2)
		{
			StandInServer.send(exchange, 400, "text/plain", "center=lat,lng is needed");
			return;
		}

		// Only center, zoom, scale and size are read, and other parameters such as markers or key
		// are ignored. Size falls back to 256x256, where Google's service requires it.
		double lat = Double.parseDouble(centre[0]);
		double lng = Double.parseDouble(centre[1]);
		int zoom = Integer.parseInt(query.getOrDefault("zoom", "10"));
		int scale = Integer.parseInt(query.getOrDefault("scale", "1"));
		String[] size = query.getOrDefault("size", "256x256").split("x");
		int width = Integer.parseInt(size[0]) * scale;
		int height = Integer.parseInt(size[1]) * scale;

		// World pixels at this zoom, and the view's top-left corner in them
		double world = 256 * Math.pow(2, zoom) * scale;
		double left = x(lng, world) - width / 2.0;
		double top = y(lat, world) - height / 2.0;

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(0xa0c8f0));
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(Color.DARK_GRAY);
		for (int degrees = -80; degrees <= 80; degrees += 10)
		{
			int row = (int) (y(degrees, world) - top);
			graphics.drawLine(0, row, width, row);
		}
		for (int degrees = -180; degrees <= 180; degrees += 10)
		{
			int column = (int) (x(degrees, world) - left);
			graphics.drawLine(column, 0, column, height);
		}
		graphics.setColor(Color.RED);
		graphics.fillOval(width / 2 - 6 * scale, height / 2 - 6 * scale, 12 * scale, 12 * scale);
		graphics.dispose();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		StandInServer.send(exchange, 200, "image/png", png.toByteArray());
	}

	private static double x(double lng, double world)
	{
		return (lng + 180) / 360 * world;
	}

	private static double y(double lat, double world)
	{
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}
}
