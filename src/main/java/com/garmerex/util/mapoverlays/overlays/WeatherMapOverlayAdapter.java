/*
 * Shows a weather layer as a Google Maps tile overlay. getData fetches a JSON index, finds the
 * layer named by getLayerName and stores its first series time in timeStamp. populateMap then
 * builds a WeatherTileProvider from that layer and time, so getData should succeed first or tiles
 * are requested with time 0. For each tile, the provider builds a quadkey URL from x, y and zoom
 * and downloads the image synchronously. It then redraws the image translucent and returns it to
 * the map as PNG bytes.
 */
package com.garmerex.util.mapoverlays.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.garmerex.util.map.DeferredMapFragment;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.SyncHttpClient;
import net.callumtaylor.asynchttp.response.JsonResponseHandler;
import net.callumtaylor.asynchttp.response.ResponseHandler;

public abstract class WeatherMapOverlayAdapter extends MapOverlayAdapter
{
	/**
	 * Key looked up under seriesInfo in the index response, and also the tile set segment of every
	 * tile URL.
	 */
	public abstract String getLayerName();

	@Override
	public String getOverlayName()
	{
		return "Weather";
	}

	/**
	 * Series time from the last successful getData; it stays 0 until one succeeds.
	 */
	private long timeStamp = 0;

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void populateMap(DeferredMapFragment map)
	{
		// The provider keeps its own copy of layer and time, so a later getData leaves an overlay
		// already added unchanged; populateMap must run again to show newer tiles.
		WeatherTileProvider prov = new WeatherTileProvider(getLayerName(), timeStamp);

		if (map != null)
		{
			map.getMap().addTileOverlay(new TileOverlayOptions().tileProvider(prov));
			// Passing null makes the map draw its default info windows again.
			map.getMap().setInfoWindowAdapter(null);
		}
	}

	@Override
	public void getData(Context context, final OnDataUpdateListener listener)
	{
		final String baseUrl = "http://weather.api.example/";
		final AsyncHttpClient client = new AsyncHttpClient(baseUrl);
		// Requests the base URL itself with an empty path; the JSON index is parsed in onSuccess.
		client.get("", new JsonResponseHandler()
		{
			@Override
			public void onSuccess()
			{
				// Cleared before parsing, so an index that throws part way through is reported as
				// failed in onFinish.
				hasData = false;
				JsonElement resp = getContent();
				if (resp != null) {
					try {
						// Reads seriesInfo.<layer>.series[0]["@attributes"].unixDate; a missing
						// key throws NullPointerException, which is dropped and leaves timeStamp
						// unchanged and hasData false.
						JsonObject layer = resp.getAsJsonObject().get("seriesInfo").getAsJsonObject().get(getLayerName()).getAsJsonObject();
						timeStamp = Long.parseLong(layer.get("series").getAsJsonArray().get(0).getAsJsonObject()
								.get("@attributes").getAsJsonObject().get("unixDate").getAsString());
						hasData = true;
					}
					catch (NullPointerException ignored) {}
				}
			}

			@Override
			public void onFinish(boolean failed)
			{
				// Success is reported only when the series gave a timestamp.
				if (!failed && hasData)
				{
					listener.onUpdate(WeatherMapOverlayAdapter.this, false);
				}
				else
				{
					listener.onFailed(WeatherMapOverlayAdapter.this);
					hasData = false;
				}
			}
		});
	}

	/**
	 * Each tile costs one blocking download, so getTile must run off the main thread.
	 */
	public static class WeatherTileProvider implements TileProvider
	{
		private String tileSet = "sat";
		private long timestamp = 0;

		public WeatherTileProvider(String tileSet, long timestamp)
		{
			this.tileSet = tileSet;
			this.timestamp = timestamp;
		}

		/*
	     * (non-Javadoc)
	     *
	     * @see com.google.android.gms.maps.model.TileProvider#getTile(int,
	     * int, int)
	     */
		@Override
		public Tile getTile(int x, int y, int zoom)
		{
			URL url = getTileUrl(x, y, zoom);
			final SyncHttpClient<Bitmap> client = new SyncHttpClient<>(url.toExternalForm());
			Bitmap tileBitmap = client.get(new ResponseHandler<Bitmap>()
			{
				// Created on the first progress callback, so a response that never calls back
				// leaves it null and getContent returns null.
				private ByteArrayOutputStream byteBuffer;

				@Override
				public void onPublishedDownloadProgress(byte[] chunk, int chunkLength, long totalProcessed, long totalLength)
				{
					if (byteBuffer == null)
					{
						byteBuffer = new ByteArrayOutputStream(8192);
					}

					if (chunk != null)
					{
						byteBuffer.write(chunk, 0, chunkLength);
					}
				}

				// Left empty: decoding is done when getContent is called.
				@Override
				public void generateContent()
				{

				}

				@Override
				public Bitmap getContent()
				{
					// An empty body, or one that is no image (such as an error page), gives no tile.
					Bitmap bitmap = byteBuffer == null ? null : BitmapFactory.decodeByteArray(byteBuffer.toByteArray(), 0, byteBuffer.size(), null);
					if (bitmap == null)
					{
						return null;
					}
					// ARGB_8888 has an alpha channel, so the translucency drawn below is kept.
					Bitmap translucent = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

					// redraw the tile semi-transparent
					Canvas canvas = new Canvas(translucent);
					Paint paint = new Paint();
					// 180 of 255 leaves the tile about 70 percent opaque.
					paint.setAlpha(180);
					canvas.drawBitmap(bitmap, 0, 0, paint);
					// Only the translucent copy is returned, so the decoded original is freed at
					// once.
					bitmap.recycle();

					try
					{
						byteBuffer.close();
					}
					catch (Exception e)
					{
					}
					return translucent;
				}
			});

			// No tile now: the map asks for it again later.
			if (tileBitmap == null)
			{
				return null;
			}

			// Starts at the raw ARGB size, four bytes per pixel, so a 256 by 256 tile begins with
			// 262144 bytes.
			ByteArrayOutputStream stream = new ByteArrayOutputStream(tileBitmap.getWidth() * tileBitmap.getHeight() * 4);
			// PNG keeps the alpha channel; Android ignores the quality value for this lossless
			// format.
			tileBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();

			try
			{
				stream.close();
			}
			catch (Exception e)
			{

			}

			return new Tile(tileBitmap.getWidth(), tileBitmap.getHeight(), byteArray);
		}

		/**
		 * return the URL used to get the Tile from the server
		 *
		 * @param x    horizontal coordinate
		 * @param y    vertical coordinate
		 * @param zoom zoom level
		 * @return URL, or null if it could not be built
		 */
		public URL getTileUrl(int x, int y, int zoom)
		{
			URL url = null;

			try
			{
				url = new URL(createTileUrl(x, y, zoom));
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}

			return url;
		}

		/**
		 * Bits of i, most significant first, with no leading zeros: 5 gives "101", and 0 or a
		 * negative value gives "".
		 */
		private String intToBinary(int i)
		{
			StringBuilder sb = new StringBuilder();

			while (i > 0)
			{
				sb.insert(0, (i & 1) == 1 ? "1" : "0");
				i >>= 1;
			}
			return sb.toString();
		}

		/**
		 * Example: x 3, y 5, zoom 3 gives "11" and "101", interleaved "100111", and quadkey "213".
		 */
		private String createTileUrl(int x, int y, int zoomLevel)
		{
			String xStr = intToBinary(x);
			String yStr = intToBinary(y);
			String interleaved = interleaveBinary(xStr, yStr);
			String quadKey = createQuadKeyFromInterleaved(interleaved, zoomLevel);

			return "http://gima.weather.com/TileServer/imgs/" + tileSet + "/u" + timestamp + "/" + quadKey + ".png";
		}

		private String createQuadKeyFromInterleaved(String interleaved, int zoomLevel)
		{
			// Parses the interleaved bits back to a long, which holds the two bits per zoom level of
			// every zoom the map offers.
			long r = 0;
			for (int i = 0; i < interleaved.length(); i++)
			{
				r = r * 2 + ((interleaved.charAt(i) == '1') ? 1 : 0);
			}

			int base = 4;

			StringBuilder sb = new StringBuilder();

			// Emits zoomLevel base-4 digits, most significant first: r 39 at zoom 3 gives 39/16 =
			// 2, then 7/4 = 1, then 3. Tile 0,0 gives only zeros.
			for (int i = zoomLevel - 1; i > -1; i--)
			{
				int decimal = (int) (r / Math.pow(base, i));
				r %= (long) Math.pow(base, i);
				sb.append(decimal);
			}
			return sb.toString();
		}

		private String interleaveBinary(String x, String y)
		{
			StringBuilder sb = new StringBuilder();

			// The shorter string is left-padded with zeros so that both strings have the same
			// length before pairing.
			if (x.length() - y.length() > 0)
			{
				int i = x.length() - y.length();
				for (int j = 0; j < i; j++)
				{
					y = "0" + y;
				}
			}
			else if (y.length() - x.length() > 0)
			{
				int i = y.length() - x.length();
				for (int j = 0; j < i; j++)
				{
					x = "0" + x;
				}
			}

			// Putting the y bit before the x bit makes each pair the base-4 digit 2y + x.
			for (int i = 0; i < x.length(); i++)
			{
				sb.append(y.charAt(i));
				sb.append(x.charAt(i));
			}

			return sb.toString();
		}
	}
}
