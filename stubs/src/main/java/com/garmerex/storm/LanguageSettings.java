package com.garmerex.storm;

import android.content.Context;
import android.net.Uri;

import com.garmerex.storm.content.lib.factory.FileFactory;
import com.garmerex.storm.language.lib.manager.LanguageManager;
import com.garmerex.storm.util.lib.resolver.Resolver;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * The app's language: the default language file, with the fallback language's texts for the keys it lacks.
 * Built once by its Builder, then reached through getInstance().
 */
public class LanguageSettings
{
	@Getter private static LanguageSettings instance;

	private final Map<String, Resolver> uriResolvers = new HashMap<>();
	private Uri defaultLanguage;
	private Uri fallbackLanguage;
	@Getter private final LanguageManager languageManager = new LanguageManager();

	/**
	 * Reads the language files again, e.g. after new content was downloaded
	 */
	public void reloadLanguage(Context context)
	{
		languageManager.load(new FileFactory(context.getApplicationContext(), uriResolvers), fallbackLanguage, defaultLanguage);
	}

	public static class Builder
	{
		private final Context context;
		private final LanguageSettings settings = new LanguageSettings();

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder registerUriResolver(String scheme, Resolver resolver)
		{
			settings.uriResolvers.put(scheme, resolver);
			return this;
		}

		public Builder defaultLanguage(Uri language)
		{
			settings.defaultLanguage = language;
			return this;
		}

		public Builder fallbackLanguage(Uri language)
		{
			settings.fallbackLanguage = language;
			return this;
		}

		public LanguageSettings build()
		{
			settings.reloadLanguage(context);
			instance = settings;
			return settings;
		}
	}
}
