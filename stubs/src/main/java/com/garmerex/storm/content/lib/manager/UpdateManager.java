package com.garmerex.storm.content.lib.manager;

import android.os.Handler;
import android.os.Looper;

import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.util.lib.debug.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * Fetches content from the content server in the background:
 * GET {contentBaseUrl}{contentVersion}/apps/{appId}/update?timestamp={seconds}&environment={live|test}, with the
 * authorisation token (if any) as the Authorization header. The server answers 200 with a zip of the bundle's files
 * changed since the timestamp (entry names are paths in the bundle), or 204 when nothing changed. The files are
 * written under the storage path, then the update listener is told on the main thread.
 */
public class UpdateManager
{
	private final ContentSettings settings;

	public UpdateManager(ContentSettings settings)
	{
		this.settings = settings;
	}

	/**
	 * Downloads the whole bundle: every file changed since the epoch
	 */
	public void checkForBundle()
	{
		checkForUpdates(0);
	}

	public void checkForUpdates(final long timestamp)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (download(timestamp) > 0 && settings.getUpdateListener() != null)
					{
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								settings.getUpdateListener().onUpdateDownloaded();
							}
						});
					}
				}
				catch (IOException e)
				{
					Debug.out(e);
				}
			}
		}).start();
	}

	/**
	 * @return the number of files written
	 */
	private int download(long timestamp) throws IOException
	{
		URL url = new URL(settings.getContentBaseUrl() + settings.getContentVersion() + "/apps/" + settings.getAppId()
			+ "/update?timestamp=" + timestamp + "&environment=" + settings.getContentEnvironment().name().toLowerCase(Locale.US));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		if (settings.getAuthorizationToken() != null)
		{
			connection.setRequestProperty("Authorization", settings.getAuthorizationToken());
		}

		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			Debug.out("No content update: " + connection.getResponseCode() + " from " + url);
			connection.disconnect();
			return 0;
		}

		int count = 0;
		byte[] buffer = new byte[8192];
		try (ZipInputStream zip = new ZipInputStream(connection.getInputStream()))
		{
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
			{
				File file = new File(settings.getStoragePath(), entry.getName());
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file))
				{
					for (int read = zip.read(buffer); read != -1; read = zip.read(buffer))
					{
						out.write(buffer, 0, read);
					}
				}
				count++;
			}
		}

		return count;
	}
}
