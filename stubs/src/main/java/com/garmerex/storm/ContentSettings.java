package com.garmerex.storm;

import android.content.Context;

import com.garmerex.storm.content.lib.Environment;
import com.garmerex.storm.content.lib.builder.BundleBuilder;
import com.garmerex.storm.content.lib.factory.FileFactory;
import com.garmerex.storm.content.lib.listener.UpdateListener;
import com.garmerex.storm.content.lib.manager.FileManager;
import com.garmerex.storm.content.lib.manager.UpdateManager;
import com.garmerex.storm.content.lib.resolver.CacheResolver;
import com.garmerex.storm.util.lib.resolver.Resolver;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * Where the app's content comes from (the content server, its version, app id, environment and token) and
 * where it is kept: the bundled assets, shadowed by downloaded files under the storage path (the app's files
 * directory). Built once by its Builder, then reached through getInstance().
 */
@Getter
public class ContentSettings
{
	@Getter private static ContentSettings instance;

	private String appId;
	private String contentBaseUrl;
	private String contentVersion;
	@Setter private Environment contentEnvironment = Environment.LIVE;
	@Setter private String authorizationToken;
	private UpdateListener updateListener;

	private final String storagePath;
	private final Map<String, Resolver> uriResolvers = new HashMap<>();
	private final FileFactory fileFactory;
	private final BundleBuilder bundleBuilder;
	private final FileManager fileManager = new FileManager();
	private final UpdateManager updateManager = new UpdateManager(this);

	private ContentSettings(Context context)
	{
		storagePath = context.getFilesDir().getAbsolutePath();
		uriResolvers.put("cache", new CacheResolver(storagePath));
		fileFactory = new FileFactory(context, uriResolvers);
		bundleBuilder = new BundleBuilder(fileFactory);
	}

	public static class Builder
	{
		private final ContentSettings settings;

		public Builder(Context context)
		{
			settings = new ContentSettings(context.getApplicationContext());
		}

		public Builder appId(String appId)
		{
			settings.appId = appId;
			return this;
		}

		public Builder contentBaseUrl(String contentBaseUrl)
		{
			settings.contentBaseUrl = contentBaseUrl;
			return this;
		}

		public Builder contentVersion(String contentVersion)
		{
			settings.contentVersion = contentVersion;
			return this;
		}

		public Builder contentEnvironment(Environment environment)
		{
			settings.contentEnvironment = environment;
			return this;
		}

		public Builder updateListener(UpdateListener updateListener)
		{
			settings.updateListener = updateListener;
			return this;
		}

		public ContentSettings build()
		{
			instance = settings;
			return settings;
		}
	}
}
